package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation that keeps older rows (archives) when loading. */
public interface TransformArchiveInterface extends TransformInterface
{
}
