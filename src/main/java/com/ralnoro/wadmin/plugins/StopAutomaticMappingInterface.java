package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation whose columns are never mapped automatically. */
public interface StopAutomaticMappingInterface extends TransformInterface
{
}
