package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms;

import java.util.List;

import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;

/** The adapter of a transformation's node: its ports change as the transformation's inputs and outputs do. */
public interface ITransformNodeAdapter extends IDiagramNodeAdapter
{
    ITransform getTransform();

    /** Whether the transformation joins the job's control flow when added. */
    boolean isAutomaticAddToControlFlow();

    /** The description of the input port added for the object (the model event's data), or null. */
    IPortDescription addInputPortDescription(Object additionalInfo);

    IPortDescription addOutputPortDescription(Object additionalInfo);

    /** The index of the input port removed for the object, or -1. */
    int deleteInputPort(Object additionalInfo);

    int deleteOutputPort(Object additionalInfo);

    /** The ports (index, description pairs) changed for the object, or null. */
    List updateInputPort(Object additionalInfo);

    List updateOutputPort(Object additionalInfo);

    /** Reads the indicator buttons again. */
    void updateIndicatorButtons();
}
