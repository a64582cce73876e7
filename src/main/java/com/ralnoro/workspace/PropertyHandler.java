package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the properties of a metadata object: those of its property set of a role (e.g. the
 * "OPTIONS" of a transformation step), or, while no set role is given, the object's own
 * properties. A property is found by its PropertyName; its value is its DefaultValue. A property
 * whose value is metadata objects holds their ids (apart by blanks), the objects themselves being
 * the owner's list named "set role.property name" (a custom association), as the models keep them.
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

    /** Makes the objects (of the store) the value of the property of the name. */
    public void setPropertyMetadataObjects(MdObjectStore store, String sName, ArrayList lObjects) throws MdException, RemoteException
    {
        Property property = getSpecificProperty(sName);
        if (property == null)
            throw new MdException("No property " + sName + " on " + m_owner.getName());
        StringBuffer sbIDs = new StringBuffer();
        for (int i = 0; i < lObjects.size(); i++)
            sbIDs.append(i > 0 ? " " : "").append(((CMetadata) lObjects.get(i)).getFQID());
        property.setDefaultValue(sbIDs.toString());

        String sList = m_sSetRole + "." + sName;
        CustomAssociation list = null;
        List lLists = m_owner.getCustomAssociations(m_bLoad);
        for (int i = 0; list == null && i < lLists.size(); i++)
        {
            if (sList.equals(((CustomAssociation) lLists.get(i)).getName()))
                list = (CustomAssociation) lLists.get(i);
        }
        if (list == null)
        {
            if (lObjects.isEmpty())
                return;
            list = (CustomAssociation) store.getFactory().createComplexMetadataObject(store, sList, "CustomAssociation",
                m_owner.getFQID().substring(0, 8));
            lLists.add(list);
        }
        list.getAssociatedObjects().clear();
        list.getAssociatedObjects().addAll(lObjects);
    }

    /** Makes the object (of the store; null for none) the value of the property of the name. */
    public void setPropertyMetadataObject(MdObjectStore store, String sName, CMetadata object) throws MdException, RemoteException
    {
        ArrayList lObjects = new ArrayList();
        if (object != null)
            lObjects.add(object);
        setPropertyMetadataObjects(store, sName, lObjects);
    }
}
