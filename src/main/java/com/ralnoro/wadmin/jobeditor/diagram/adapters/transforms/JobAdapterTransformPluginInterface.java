package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms;

import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;

/** A plug-in that makes the job editor's node adapter of the transformations of its type. */
public interface JobAdapterTransformPluginInterface
{
    /** The adapter of the transformation of the type id, or null when it is not this plug-in's type. */
    IDiagramNodeAdapter createTransformAdapter(String sTypeID, ITransform transform);
}
