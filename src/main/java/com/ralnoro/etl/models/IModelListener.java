package com.ralnoro.etl.models;

import com.ralnoro.etl.models.impl.ModelEvent;

/**
 * Listens to the events of a model.
 */
public interface IModelListener
{
	void modelChanged(ModelEvent ev);
}
