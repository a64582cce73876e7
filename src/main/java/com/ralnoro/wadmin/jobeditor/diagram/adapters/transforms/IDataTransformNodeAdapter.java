package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;

/** The adapter of a data transformation's node: ports are added and removed at an index too. */
public interface IDataTransformNodeAdapter extends ITransformNodeAdapter
{
    IPortDescription addInputPortDescription(Object additionalInfo, int iPortIndex);

    IPortDescription addOutputPortDescription(Object additionalInfo, int iPortIndex);

    int deleteInputPort(Object additionalInfo, int iPortIndex);

    int deleteOutputPort(Object additionalInfo, int iPortIndex);

    /** The input ports the object is connected to. */
    int[] getInputPortIndexes(com.ralnoro.etl.models.IObject obj);

    int[] getOutputPortIndexes(com.ralnoro.etl.models.IObject obj);

    /** Whether the transformation's SQL is pushed down to the database. */
    boolean isDatabasePushDown();

    void setDatabasePushDown(boolean bPushDown);
}
