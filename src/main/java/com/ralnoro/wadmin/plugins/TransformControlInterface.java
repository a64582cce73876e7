package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation that controls the flow (no data of its own). */
public interface TransformControlInterface extends TransformInterface
{
}
