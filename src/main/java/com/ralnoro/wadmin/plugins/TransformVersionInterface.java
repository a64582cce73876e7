package com.ralnoro.wadmin.plugins;

/** A palette transformation whose steps carry the version of the transformation that made them. */
public interface TransformVersionInterface extends TransformInterface
{
    int getVersionNumber();
}
