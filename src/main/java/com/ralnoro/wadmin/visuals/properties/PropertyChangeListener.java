package com.ralnoro.wadmin.visuals.properties;

import java.util.EventListener;

/** Hears of a property of a properties model changing (its value or whether it can be edited). */
public interface PropertyChangeListener extends EventListener
{
	void propertyChange( PropertyChangeEvent ev );
}
