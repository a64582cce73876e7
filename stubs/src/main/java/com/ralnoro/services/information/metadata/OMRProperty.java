/* Stand-in for the platform's smart object of a property: its name and value. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Property;

import java.rmi.RemoteException;

public class OMRProperty extends MetadataSmartObject
{
    public OMRProperty( Property entity)
    {
        super( entity);
    }

    /** The property's name (its PropertyName, else its Name). */
    public String getName()
    {
        try
        {
            Property p = (Property) getEntity();
            return p.getPropertyName().length() > 0 ? p.getPropertyName() : p.getName();
        }
        catch (RemoteException ex)
        {
            throw new IllegalStateException( ex.getMessage());
        }
    }

    /** The property's value (its DefaultValue). */
    public String getValue()
    {
        try
        {
            return ((Property) getEntity()).getDefaultValue();
        }
        catch (RemoteException ex)
        {
            throw new IllegalStateException( ex.getMessage());
        }
    }
}
