package com.ralnoro.wadmin.jobeditor.diagram.shapes;

import java.awt.Point;

import com.ralnoro.etl.models.IObject;

/** A node of a data transformation: collapsible, with its port indexes by object. */
public interface IDataTransformNode extends ITransformNode
{
    boolean isCollapsed();

    void setCollapsed(boolean bCollapsed);

    boolean isForceShowPorts();

    void setForceShowPorts(boolean bShow);

    boolean isDatabasePushDown();

    void setDatabasePushDown(boolean bPushDown);

    int[] getInputPortIndexes(IObject obj);

    int[] getOutputPortIndexes(IObject obj);

    Point getUpperLeftPoint();
}
