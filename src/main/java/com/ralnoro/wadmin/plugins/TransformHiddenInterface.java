package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation not shown in the palette. */
public interface TransformHiddenInterface extends TransformInterface
{
}
