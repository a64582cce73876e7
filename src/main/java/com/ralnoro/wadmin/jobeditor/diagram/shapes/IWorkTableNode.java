package com.ralnoro.wadmin.jobeditor.diagram.shapes;

/** A node of a work table, which belongs to the transformation node that makes it. */
public interface IWorkTableNode extends IDataNode
{
    String getTransformNodeId();

    void setTransformNodeId(String sTransformNodeId);
}
