package com.ralnoro.wadmin.jobeditor.diagram.shapes;

/** A node of a data object (a table, file, library ...), which can show its columns. */
public interface IDataNode extends IDiagramNode
{
    String getObjectId();

    boolean isShowColumns();

    void setShowColumns(boolean bShow);
}
