package com.ralnoro.wadmin.jobeditor.diagram.adapters;

/** What a node's port is: its type (0 data, 1 control), text (tip), name, link limit and connection types. */
public interface IPortDescription
{
    int getType();

    String getText();

    String getName();

    int getMaximumConnections();

    /** The connection types ("Table:Consumer" ...); ports join only on a common type. */
    String[] getConnectionTypes();
}
