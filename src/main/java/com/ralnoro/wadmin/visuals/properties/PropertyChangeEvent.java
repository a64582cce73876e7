package com.ralnoro.wadmin.visuals.properties;

import java.util.EventObject;

/** A property of a properties model (the source) changed: its index and its new value. */
public class PropertyChangeEvent extends EventObject
{
	private final int m_iProperty;
	private final Object m_newValue;

	public PropertyChangeEvent( Object source, int iProperty, Object newValue )
	{
		super( source );
		m_iProperty = iProperty;
		m_newValue = newValue;
	}

	public int getProperty()
	{
		return m_iProperty;
	}

	public Object getNewValue()
	{
		return m_newValue;
	}
}
