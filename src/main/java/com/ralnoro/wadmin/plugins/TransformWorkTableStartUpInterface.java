package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation whose work tables are made when it is dropped. */
public interface TransformWorkTableStartUpInterface extends TransformInterface
{
}
