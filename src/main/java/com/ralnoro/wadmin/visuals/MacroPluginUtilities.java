package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;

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

    /**
     * Removes the object's link to the association properties (ports) of the step's prototype:
     * the object leaves the prototypes of each association property that names it. A step
     * without a prototype is left as it is.
     */
    public static void removeLinkToAssociationProperty(TransformationStep step, CMetadata object) throws RemoteException
    {
        Root prototype = step.getUsingPrototype();
        if (!(prototype instanceof Prototype))
            return;
        List lProperties = ((Prototype) prototype).getPrototypeProperties();
        for (int i = 0; i < lProperties.size(); i++)
        {
            if (lProperties.get(i) instanceof AssociationProperty)
                ((AssociationProperty) lProperties.get(i)).getUsingPrototypes().remove(object);
        }
    }
}
