package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation whose loader is kept when its target link is deleted. */
public interface TransformNoDeleteLoaderInterface extends TransformInterface
{
}
