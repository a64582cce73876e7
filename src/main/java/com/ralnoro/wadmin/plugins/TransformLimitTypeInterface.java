package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation whose tables are limited to certain types. */
public interface TransformLimitTypeInterface extends TransformInterface
{
}
