package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IModel;

/**
 * A plug-in that creates the model of a transform type. The object factory asks each loaded
 * plug-in of this kind for the transforms it does not know itself.
 */
public interface JobModelTransformPluginInterface
{
    /** The transform type (class id) whose models this plug-in creates. */
    String getTransformModelTypeID();

    /** The model of a transform of the type; null for another type. */
    ITransform createTransformModel(String sTypeID, String sID, IModel containingModel);
}
