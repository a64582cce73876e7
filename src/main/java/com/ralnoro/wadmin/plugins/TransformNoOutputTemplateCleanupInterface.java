package com.ralnoro.wadmin.plugins;

/** Marks a palette transformation whose output templates are kept when a target goes. */
public interface TransformNoOutputTemplateCleanupInterface extends TransformInterface
{
}
