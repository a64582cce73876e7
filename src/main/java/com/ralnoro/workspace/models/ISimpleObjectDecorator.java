package com.ralnoro.workspace.models;

/** Adds decorations to the icon of a simple object (a view, a web stream, parameters ...). */
public interface ISimpleObjectDecorator
{
    /** Decorates the icon when the decoration applies to the object; true when it did. */
    boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject);
}
