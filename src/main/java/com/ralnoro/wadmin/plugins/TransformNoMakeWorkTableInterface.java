package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation that gets no work table made for its output. */
public interface TransformNoMakeWorkTableInterface extends TransformInterface
{
}
