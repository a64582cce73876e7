package com.ralnoro.wadmin.plugins;

/** A palette transformation whose targets may be views. */
public interface TransformViewInterface extends TransformInterface
{
    /** How many targets may be views. */
    int getNumberOfTargetViewsSupported();

    /** The member type ("DATA" or "VIEW") a new target gets. */
    String getMemberTypeTargetDefault();

    /** The step property holding the targets' member type. */
    String getViewPropertyName();
}
