package com.ralnoro.wadmin.jobeditor.diagram;

import com.ralnoro.etl.models.IModel;

/** A diagram model over a model of objects (the job model its nodes stand for). */
public interface IPFDModel
{
    /** The model of objects the diagram shows (undo goes there), or null before one is set. */
    IModel getObjectModel();
}
