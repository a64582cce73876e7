package com.ralnoro.wadmin.visuals.properties;

import com.ralnoro.metadata.remote.Root;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The properties a property sheet shows: for each (by index) its name, value, renderer, whether it
 * is editable and its editor; listeners hear of changed values.
 */
public interface PropertiesModel
{
	int getNumberOfProperties();

	String getPropertyName( int iProperty );

	Object getPropertyValue( int iProperty );

	void setPropertyValue( int iProperty, Object value );

	TableCellRenderer getPropertyRenderer( int iProperty );

	boolean isPropertyValueEditable( int iProperty );

	TableCellEditor getPropertyEditor( int iProperty );

	Root getMetadataObject();

	void setMetadataObject( Root mdoObject );

	void addPropertyChangeListener( PropertyChangeListener l );

	void removePropertyChangeListener( PropertyChangeListener l );
}
