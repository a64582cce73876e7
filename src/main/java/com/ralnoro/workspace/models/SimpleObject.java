package com.ralnoro.workspace.models;

/**
 * An object the workspace shows and hands around by its id and name (a job, a table, a
 * mining result ...).
 */
public interface SimpleObject
{
    String getID();

    String getName();

    /** The object's public type ("Table", "Job", "Document" ...). */
    String getPublicType();

    /** Whether the object is a public (user-visible, registered) object of its type. */
    boolean isPublicObject();
}
