package com.ralnoro.etl.models;

import com.ralnoro.etl.models.impl.ModelEvent;

/**
 * An event a persistable object sends to its notify listeners: type 0 when the object is deleted,
 * type 1 when it changed (the model event tells what changed), other types as objects define them.
 */
public class NotifyEvent
{
	private IObject m_source;
	private int m_eType;
	private ModelEvent m_modelEvent;

	public NotifyEvent(IObject source, int eType, ModelEvent modelEvent)
	{
		m_source = source;
		m_eType = eType;
		m_modelEvent = modelEvent;
	}

	public IObject getSource()
	{
		return m_source;
	}

	public int getType()
	{
		return m_eType;
	}

	public ModelEvent getModelEvent()
	{
		return m_modelEvent;
	}

	public String toString()
	{
		return "NotifyEvent:" + m_eType + " from " + m_source + (m_modelEvent != null ? " (" + m_modelEvent.getType() + ")" : "");
	}
}
