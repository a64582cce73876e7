package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.visuals.TransformationType;

/**
 * A plug-in that gives the designer the transformation types of the palette and the diagram
 * node adapters of its transformations.
 */
public interface TransformationVisualsFactoryPluginInterface
{
    void initPlugin();

    void dispose();

    TransformationType[] getTransformationTypes();

    /** The adapter showing the transformation in a diagram, or null when it is not this plug-in's. */
    IDiagramNodeAdapter createNodeAdapter(ITransform transform);
}
