package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation whose inputs are used in their order. */
public interface TransformOrderMattersInterface extends TransformInterface
{
}
