package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms;

/** The adapter of a control transformation's node. */
public interface IControlTransformNodeAdapter extends ITransformNodeAdapter
{
}
