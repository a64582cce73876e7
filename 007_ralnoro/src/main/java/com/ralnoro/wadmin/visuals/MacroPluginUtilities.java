package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Property;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Helpers for the generated (macro) transformations: a generated transformation's prototype
 * names its transformation class, a GUID, in its "Class" property.
 */
public class MacroPluginUtilities
{
    private MacroPluginUtilities()
    {
    }

    /**
     * The GUID of a generated transformation's prototype: the default value of its "Class"
     * property; null when it has none.
     */
    public static String getGuid(Prototype prototype) throws RemoteException
    {
        List lProperties = prototype.getProperties();
        for (int i = 0; i < lProperties.size(); i++)
        {
            Property property = (Property) lProperties.get(i);
            if ("Class".equals(property.getPropertyName()))
                return property.getDefaultValue();
        }
        return null;
    }
}
