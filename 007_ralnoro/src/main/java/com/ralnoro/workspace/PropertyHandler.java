package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Reads the properties of a metadata object: those of its property set of a role (e.g. the
 * "OPTIONS" of a transformation step), or, while no set role is given, the object's own
 * properties. A property is found by its PropertyName; its value is its DefaultValue.
 */
public class PropertyHandler
{
    private final Root m_owner;
    private final boolean m_bLoad;
    private String m_sSetRole;

    /**
     * @param owner the object whose properties are read
     * @param bLoad whether the owner's property sets are read from the repository
     */
    public PropertyHandler(Root owner, boolean bLoad)
    {
        m_owner = owner;
        m_bLoad = bLoad;
    }

    public PropertyHandler(Root owner, String sSetRole, boolean bLoad)
    {
        this(owner, bLoad);
        m_sSetRole = sSetRole;
    }

    /** The role of the property set read from now on (null: the owner's own properties). */
    public void setSetRole(String sSetRole)
    {
        m_sSetRole = sSetRole;
    }

    private List getPropertyList() throws RemoteException
    {
        if (m_sSetRole == null)
            return m_owner.getProperties(m_bLoad);
        List lSets = m_owner.getPropertySets(m_bLoad);
        for (int i = 0; i < lSets.size(); i++)
        {
            PropertySet set = (PropertySet) lSets.get(i);
            if (m_sSetRole.equalsIgnoreCase(set.getSetRole()))
                return set.getSetProperties();
        }
        return null;
    }

    /** The property of the name, or null when there is none. */
    public Property getSpecificProperty(String sName) throws MdException, RemoteException
    {
        List lProperties = getPropertyList();
        for (int i = 0; lProperties != null && i < lProperties.size(); i++)
        {
            Property property = (Property) lProperties.get(i);
            if (sName.equals(property.getPropertyName()))
                return property;
        }
        return null;
    }

    /** The value of the property of the name, or null when there is no such property. */
    public String getSpecificOptionValue(String sName) throws MdException, RemoteException
    {
        Property property = getSpecificProperty(sName);
        return property == null ? null : property.getDefaultValue();
    }

    /**
     * A property value read as a flag: "1", "true", "yes" and "Y" (in any case) are true, other
     * text false; a missing or empty value gives the default.
     */
    public boolean stringToBoolean(String sValue, boolean bDefault)
    {
        if (sValue == null || sValue.trim().length() == 0)
            return bDefault;
        String s = sValue.trim();
        return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("Y");
    }
}
