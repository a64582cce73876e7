package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation that loads a target table. */
public interface TransformLoaderInterface extends TransformInterface
{
}
