package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IObjectFactory;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Base of the model objects kept in the metadata repository. It holds the id, name and
 * description, registers the object in its model, fires model and notify events, records undoable
 * edits through the model, keeps the objects deleted from it until it is saved, and offers the
 * helpers subclasses use to keep options, properties and object lists in the repository.
 * <p>
 * Properties are kept in property sets of the object's repository object (a set named by its
 * role; an empty set name keeps the property directly on the object); the "kind" argument the
 * helpers take tells where the caller means the property to live, and is kept in the property's
 * role when the caller gives none.
 */
public abstract class AbstractPersistableObject implements IPersistableObject, INotifyListener, com.ralnoro.workspace.models.SimpleObject
{
    /** Set name used by the option helpers that take no set name. */
    public static final String OPTIONS_SET_NAME = "OPTIONS";

    /** Set of the user properties. */
    private static final String USER_PROPERTIES_SET_NAME = "UserProperties";

    private String m_sID;
    private IModel m_model;
    private String m_sName;
    private String m_sDescription;
    private boolean m_bChanged;
    private List m_lNotifyListeners;
    private List m_lDeletedObjects;
    private Map m_mapUserProperties;

    /**
     * Creates the object and puts it into its model under its id, so that the model and the
     * OMRAdapter find it.
     */
    public AbstractPersistableObject(String sID, IModel model)
    {
        m_sID = sID;
        m_model = model;
        m_sName = "";
        m_sDescription = "";
        m_lDeletedObjects = new ArrayList();
        // A new object has never been saved, so it counts as changed.
        m_bChanged = isNew();
        if (m_model != null && m_sID != null)
        {
            m_model.putObject(this);
        }
    }

    // ------------------------------------------------------------------ identity

    public String getID()
    {
        return m_sID;
    }

    /** Gives the object another id; the model then holds it under the new one. */
    public void setID(String sID)
    {
        if (sID == null ? m_sID == null : sID.equals(m_sID))
        {
            return;
        }
        if (m_model != null && m_sID != null && m_model.getObject(m_sID) == this)
        {
            m_model.removeObject(this);
            m_sID = sID;
            m_model.putObject(this);
        }
        else
        {
            m_sID = sID;
        }
    }

    public IModel getModel()
    {
        return m_model;
    }

    public IObjectFactory getObjectFactory()
    {
        return m_model == null ? null : m_model.getObjectFactory();
    }

    /** The version of the object's layout in the repository. */
    public UsageVersion getArchitectureVersionNumber()
    {
        return new UsageVersion(1, 0);
    }

    /** The public type the object has in the repository; null when it has none. */
    public String getPublicType()
    {
        return null;
    }

    /** Whether the object is a public object of the repository (one with a public type). */
    public boolean isPublicObject()
    {
        return getPublicType() != null;
    }

    /** The name a new object gets. */
    protected String getDefaultName()
    {
        return "";
    }

    public String getName()
    {
        return m_sName;
    }

    public void setName(String sName)
    {
        if (sName == null ? m_sName == null : sName.equals(m_sName))
        {
            return;
        }
        String sOld = m_sName;
        m_sName = sName;
        fireModelChangedEvent("Object:NameChanged", sName, sOld);
        if (isUndoSupported())
        {
            undoableEditHappened(new SetNameUndoable(sOld, sName));
        }
    }

    public String getDescription()
    {
        return m_sDescription;
    }

    public void setDescription(String sDescription)
    {
        if (sDescription == null ? m_sDescription == null : sDescription.equals(m_sDescription))
        {
            return;
        }
        String sOld = m_sDescription;
        m_sDescription = sDescription;
        fireModelChangedEvent("Object:DescriptionChanged", sDescription, sOld);
        if (isUndoSupported())
        {
            undoableEditHappened(new SetDescriptionUndoable(sOld, sDescription));
        }
    }

    public String toString()
    {
        return getClass().getName() + "[" + m_sID + "," + m_sName + "]";
    }

    // ------------------------------------------------------------------ user properties

    /** A property the user (or a transform) keeps on the object; null when it is not set. */
    public String getUserProperty(String sName)
    {
        return m_mapUserProperties == null ? null : (String) m_mapUserProperties.get(sName);
    }

    public void setUserProperty(String sName, String sValue)
    {
        if (m_mapUserProperties == null)
        {
            m_mapUserProperties = new HashMap();
        }
        Object old = m_mapUserProperties.put(sName, sValue);
        if (sValue == null ? old != null : !sValue.equals(old))
        {
            fireModelChangedEvent("Object:UserPropertyChanged", sName, sValue);
        }
    }

    public void removeUserProperty(String sName)
    {
        if (m_mapUserProperties != null && m_mapUserProperties.containsKey(sName))
        {
            m_mapUserProperties.remove(sName);
            fireModelChangedEvent("Object:UserPropertyChanged", sName, null);
        }
    }

    // ------------------------------------------------------------------ state

    public boolean isChanged()
    {
        return m_bChanged;
    }

    public void setChanged(boolean bChanged)
    {
        m_bChanged = bChanged;
    }

    /** True when the object has not been saved yet (its id is a new-object id of the model). */
    public boolean isNew()
    {
        return m_model != null && m_sID != null && m_sID.length() > 9 && m_model.isNewObjectID(m_sID);
    }

    /** True when the id is one the model gave a new object. */
    protected boolean isNewObjectID(String sID)
    {
        return m_model != null && sID != null && sID.length() > 9 && m_model.isNewObjectID(sID);
    }

    /** Makes an id for a new object in the repository of this object. */
    public String createIDForNewObject()
    {
        return m_model.createIDForNewObject(m_sID);
    }

    public boolean isComplete()
    {
        return true;
    }

    public List getReasonsIncomplete()
    {
        return new ArrayList();
    }

    public boolean hasWarnings()
    {
        return !getWarnings().isEmpty();
    }

    public List getWarnings()
    {
        return new ArrayList();
    }

    // ------------------------------------------------------------------ undo

    public boolean isUndoSupported()
    {
        return m_model != null && m_model.isUndoSupported();
    }

    public void undoableEditHappened(UndoableEdit edit)
    {
        if (m_model != null)
        {
            m_model.undoableEditHappened(edit);
        }
    }

    public void startCompoundUndoable()
    {
        if (m_model != null)
        {
            m_model.startCompoundUndoable();
        }
    }

    public void endCompoundUndoable()
    {
        if (m_model != null)
        {
            m_model.endCompoundUndoable();
        }
    }

    // ------------------------------------------------------------------ events

    /**
     * The object changed: it is marked changed, the model fires the event to its listeners, and
     * the notify listeners get a type 1 notify event carrying it.
     */
    public void fireModelChangedEvent(String sType, Object data)
    {
        fireModelChangedEvent(sType, data, null);
    }

    public void fireModelChangedEvent(String sType, Object data, Object additionalData)
    {
        setChanged(true);
        ModelEvent ev = new ModelEvent(m_model, this, sType, data, additionalData);
        if (m_model != null)
        {
            m_model.fireModelEvent(ev);
        }
        fireNotifyEvent(1, ev);
    }

    public void addNotifyListener(INotifyListener listener)
    {
        if (m_lNotifyListeners == null)
        {
            m_lNotifyListeners = new ArrayList();
        }
        if (!m_lNotifyListeners.contains(listener))
        {
            m_lNotifyListeners.add(listener);
        }
    }

    public void removeNotifyListener(INotifyListener listener)
    {
        if (m_lNotifyListeners != null)
        {
            m_lNotifyListeners.remove(listener);
        }
    }

    public void fireNotifyEvent(int eType)
    {
        fireNotifyEvent(eType, null);
    }

    public void fireNotifyEvent(int eType, ModelEvent ev)
    {
        fireNotifyEvent(new NotifyEvent(this, eType, ev));
    }

    public void fireNotifyEvent(NotifyEvent ev)
    {
        if (m_lNotifyListeners == null || m_lNotifyListeners.isEmpty())
        {
            return;
        }
        // A copy, so listeners may remove themselves while being told.
        Object[] aListeners = m_lNotifyListeners.toArray();
        for (int i = 0; i < aListeners.length; i++)
        {
            ((INotifyListener) aListeners[i]).notify(ev);
        }
    }

    /** Events of the objects this one listens to; subclasses react to those they care about. */
    public void notify(NotifyEvent ev)
    {
    }

    // ------------------------------------------------------------------ life cycle

    /** Deletes the object: listeners get a type 0 event, and the model drops it. */
    public void delete()
    {
        fireNotifyEvent(0, null);
        if (m_model != null && m_model.getObject(m_sID) == this)
        {
            m_model.removeObject(this);
        }
    }

    public void dispose()
    {
        m_lNotifyListeners = null;
        m_lDeletedObjects = new ArrayList();
    }

    /** Replaces the id of this object when the map gives it a new one (old id to new id). */
    public void updateIDs(Map mapIDs)
    {
        if (mapIDs != null && m_sID != null && mapIDs.containsKey(m_sID))
        {
            setID((String) mapIDs.get(m_sID));
        }
    }

    /** The new id the map gives for an id this object keeps of a subordinate, or the id itself. */
    public String updateSubordinateID(String sID, Map mapIDs)
    {
        if (sID != null && mapIDs != null && mapIDs.containsKey(sID))
        {
            return (String) mapIDs.get(sID);
        }
        return sID;
    }

    // ------------------------------------------------------------------ deleted objects

    /** An object removed from this one: it is deleted from the repository when this one is saved. */
    public void addToDeletedObjects(IPersistableObject obj)
    {
        if (obj != null && !m_lDeletedObjects.contains(obj))
        {
            m_lDeletedObjects.add(obj);
        }
    }

    public void removeFromDeletedObjects(IPersistableObject obj)
    {
        m_lDeletedObjects.remove(obj);
    }

    public List getDeletedObjects()
    {
        return m_lDeletedObjects;
    }

    /** Deletes from the repository the objects removed from this one, new ones excepted. */
    protected void deleteDeletedObjectsFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        Object[] aDeleted = m_lDeletedObjects.toArray();
        for (int i = 0; i < aDeleted.length; i++)
        {
            IPersistableObject obj = (IPersistableObject) aDeleted[i];
            if (!obj.isNew())
            {
                obj.deleteFromOMR(omr);
            }
        }
        m_lDeletedObjects.clear();
    }

    // ------------------------------------------------------------------ persistence

    public Map getOMRLoadTemplateMap()
    {
        Map map = new HashMap();
        List lAssociations = new ArrayList();
        lAssociations.add("PropertySets");
        lAssociations.add("Properties");
        map.put(getOMRType(), lAssociations);
        return map;
    }

    public Map getOMRCheckOutTemplateMap()
    {
        return getOMRLoadTemplateMap();
    }

    public Map getOMRCopyTemplateMap()
    {
        return getOMRLoadTemplateMap();
    }

    public Map getOMRExportTemplateMap()
    {
        return getOMRLoadTemplateMap();
    }

    /** Reads the name and description; subclasses read the rest after calling this. */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        Root mdo = omr.acquireOMRObject(this);
        String sName = mdo.getName();
        String sDesc = mdo.getDesc();
        m_sName = sName == null ? "" : sName;
        m_sDescription = sDesc == null ? "" : sDesc;
        m_lDeletedObjects.clear();

        // The user properties are the properties of their set.
        m_mapUserProperties = null;
        PropertySet setUser = findPropertySet(mdo, USER_PROPERTIES_SET_NAME);
        if (setUser != null)
        {
            m_mapUserProperties = new HashMap();
            List lProperties = setUser.getSetProperties();
            for (int i = 0; i < lProperties.size(); i++)
            {
                Property prop = (Property) lProperties.get(i);
                m_mapUserProperties.put(prop.getPropertyName(), prop.getDefaultValue());
            }
        }
        setChanged(false);
    }

    /** Writes the name and description and deletes the objects removed from this one. */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        Root mdo = omr.acquireOMRObject(this);
        // An object never named is saved under the name a new object gets (its default name),
        // which the plug-ins read to know the kind of a subordinate object.
        mdo.setName(m_sName == null || m_sName.length() == 0 ? getDefaultName() : m_sName);
        mdo.setDesc(m_sDescription == null ? "" : m_sDescription);
        if (m_mapUserProperties != null)
        {
            for (java.util.Iterator it = m_mapUserProperties.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();
                savePropertyToOMR(omr, mdo, USER_PROPERTIES_SET_NAME, (String) entry.getKey(), (String) entry.getKey(),
                    "UserProperty", (String) entry.getValue(), java.sql.Types.VARCHAR, 0);
            }
            List lProperties = findPropertyList(mdo, USER_PROPERTIES_SET_NAME, false, omr);
            for (int i = lProperties == null ? -1 : lProperties.size() - 1; i >= 0; i--)
            {
                Property prop = (Property) lProperties.get(i);
                if (!m_mapUserProperties.containsKey(prop.getPropertyName()))
                {
                    lProperties.remove(i);
                    omr.deleteOMRObject(prop.getFQID(), "Property");
                }
            }
        }
        deleteDeletedObjectsFromOMR(omr);
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (isNew())
        {
            return;
        }
        deletePropertiesAndPropertySetsFromOMR(omr);
        omr.deleteOMRObject(getID(), getOMRType());
    }

    // ------------------------------------------------------------------ property helpers

    /** The property set of the object with the given role or name; null when there is none. */
    public PropertySet findPropertySet(Root mdo, String sSetName) throws RemoteException
    {
        List lSets = mdo.getPropertySets();
        for (int i = 0; i < lSets.size(); i++)
        {
            PropertySet set = (PropertySet) lSets.get(i);
            if (sSetName.equals(set.getSetRole()) || sSetName.equals(set.getName()))
            {
                return set;
            }
        }
        return null;
    }

    /** The property set of the given role or name on the repository object, as findProperty finds sets. */
    public PropertySet findPropertySet(OMRAdapter omr, Root mdo, String sSetName, int eKind)
        throws MdException, RemoteException
    {
        return findPropertySet(mdo, sSetName);
    }

    /** The properties a set name stands for: those of the set, or those of the object for "". */
    private List findPropertyList(Root mdo, String sSetName, boolean bCreate, OMRAdapter omr)
        throws RemoteException
    {
        if (sSetName == null || sSetName.length() == 0)
        {
            return mdo.getProperties();
        }
        PropertySet set = findPropertySet(mdo, sSetName);
        if (set == null)
        {
            if (!bCreate)
            {
                return null;
            }
            set = (PropertySet) omr.acquireOMRObject(createIDForNewObject(), "PropertySet");
            set.setName(sSetName);
            set.setSetRole(sSetName);
            mdo.getPropertySets().add(set);
        }
        return set.getSetProperties();
    }

    private static Property findPropertyIn(List lProperties, String sPropertyName) throws RemoteException
    {
        if (lProperties == null)
        {
            return null;
        }
        for (int i = 0; i < lProperties.size(); i++)
        {
            Property prop = (Property) lProperties.get(i);
            if (sPropertyName.equals(prop.getPropertyName()))
            {
                return prop;
            }
        }
        return null;
    }

    /** The property of the given set and name on the repository object; null when it is missing. */
    public Property findProperty(OMRAdapter omr, Root mdo, String sSetName, String sPropertyName, int eKind)
        throws MdException, RemoteException
    {
        return findPropertyIn(findPropertyList(mdo, sSetName, false, omr), sPropertyName);
    }

    /** Writes a property on this object's repository object (see the 9-argument form). */
    public void savePropertyToOMR(OMRAdapter omr, String sSetName, String sName, String sPropertyName,
        String sPropertyRole, String sValue, int iSQLType, int eKind) throws MdException, RemoteException
    {
        savePropertyToOMR(omr, omr.acquireOMRObject(this), sSetName, sName, sPropertyName, sPropertyRole,
            sValue, iSQLType, eKind);
    }

    /**
     * Writes a property: the property named sPropertyName (sName when that is empty) of the set
     * sSetName gets the value, creating the set, the property and its type when they are missing.
     */
    public void savePropertyToOMR(OMRAdapter omr, Root mdo, String sSetName, String sName, String sPropertyName,
        String sPropertyRole, String sValue, int iSQLType, int eKind) throws MdException, RemoteException
    {
        String sPropName = (sPropertyName == null || sPropertyName.length() == 0) ? sName : sPropertyName;
        List lProperties = findPropertyList(mdo, sSetName, true, omr);
        Property prop = findPropertyIn(lProperties, sPropName);
        if (prop == null)
        {
            prop = (Property) omr.acquireOMRObject(createIDForNewObject(), "Property");
            prop.setPropertyName(sPropName);
            PropertyType type = (PropertyType) omr.acquireOMRObject(createIDForNewObject(), "PropertyType");
            type.setName(sPropName);
            type.setSQLType(iSQLType);
            prop.setOwningType(type);
            lProperties.add(prop);
        }
        prop.setName(sName == null || sName.length() == 0 ? sPropName : sName);
        prop.setPropertyRole(sPropertyRole == null || sPropertyRole.length() == 0
            ? String.valueOf(eKind) : sPropertyRole);
        prop.setDefaultValue(sValue == null ? "" : sValue);
    }

    /** Reads a property of this object's repository object; the default when it is missing. */
    public String loadPropertyFromOMR(OMRAdapter omr, String sSetName, String sPropertyName, String sDefault,
        int eKind) throws MdException, RemoteException
    {
        return loadPropertyFromOMR(omr, omr.acquireOMRObject(this), sSetName, sPropertyName, sDefault, eKind);
    }

    public String loadPropertyFromOMR(OMRAdapter omr, Root mdo, String sSetName, String sPropertyName,
        String sDefault, int eKind) throws MdException, RemoteException
    {
        Property prop = findProperty(omr, mdo, sSetName, sPropertyName, eKind);
        if (prop == null || prop.getDefaultValue() == null)
        {
            return sDefault;
        }
        return prop.getDefaultValue();
    }

    /** Removes a property of a set from this object's repository object, if it is there. */
    public void deletePropertyFromOMR(OMRAdapter omr, String sSetName, String sPropertyName)
        throws MdException, RemoteException
    {
        Root mdo = omr.acquireOMRObject(this);
        List lProperties = findPropertyList(mdo, sSetName, false, omr);
        Property prop = findPropertyIn(lProperties, sPropertyName);
        if (prop != null)
        {
            lProperties.remove(prop);
            omr.deleteOMRObject(prop.getFQID(), "Property");
        }
    }

    /** Removes every property and property set of this object's repository object. */
    protected void deletePropertiesAndPropertySetsFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        Root mdo = omr.acquireOMRObject(this);
        List lSets = new ArrayList(mdo.getPropertySets());
        for (int i = 0; i < lSets.size(); i++)
        {
            PropertySet set = (PropertySet) lSets.get(i);
            List lProps = new ArrayList(set.getSetProperties());
            for (int j = 0; j < lProps.size(); j++)
            {
                omr.deleteOMRObject(((Property) lProps.get(j)).getFQID(), "Property");
            }
            omr.deleteOMRObject(set.getFQID(), "PropertySet");
        }
        mdo.getPropertySets().clear();
        List lProps = new ArrayList(mdo.getProperties());
        for (int j = 0; j < lProps.size(); j++)
        {
            omr.deleteOMRObject(((Property) lProps.get(j)).getFQID(), "Property");
        }
        mdo.getProperties().clear();
    }

    // ------------------------------------------------------------------ option helpers

    public void saveStringOptionToOMR(OMRAdapter omr, String sName, String sValue)
        throws MdException, RemoteException
    {
        saveStringOptionToOMR(omr, OPTIONS_SET_NAME, sName, sValue);
    }

    public void saveStringOptionToOMR(OMRAdapter omr, String sSetName, String sName, String sValue)
        throws MdException, RemoteException
    {
        savePropertyToOMR(omr, sSetName, sName, sName, sName, sValue, java.sql.Types.VARCHAR, 2);
    }

    public String loadStringOptionFromOMR(OMRAdapter omr, String sName, String sDefault)
        throws MdException, RemoteException
    {
        return loadStringOptionFromOMR(omr, OPTIONS_SET_NAME, sName, sDefault);
    }

    public String loadStringOptionFromOMR(OMRAdapter omr, String sSetName, String sName, String sDefault)
        throws MdException, RemoteException
    {
        return loadPropertyFromOMR(omr, sSetName, sName, sDefault, 2);
    }

    public void saveBooleanOptionToOMR(OMRAdapter omr, String sName, boolean bValue)
        throws MdException, RemoteException
    {
        saveBooleanOptionToOMR(omr, OPTIONS_SET_NAME, sName, bValue);
    }

    public void saveBooleanOptionToOMR(OMRAdapter omr, String sSetName, String sName, boolean bValue)
        throws MdException, RemoteException
    {
        saveStringOptionToOMR(omr, sSetName, sName, bValue ? "true" : "false");
    }

    public boolean loadBooleanOptionFromOMR(OMRAdapter omr, String sName, boolean bDefault)
        throws MdException, RemoteException
    {
        return loadBooleanOptionFromOMR(omr, OPTIONS_SET_NAME, sName, bDefault);
    }

    public boolean loadBooleanOptionFromOMR(OMRAdapter omr, String sSetName, String sName, boolean bDefault)
        throws MdException, RemoteException
    {
        String sValue = loadStringOptionFromOMR(omr, sSetName, sName, null);
        if (sValue == null || sValue.length() == 0)
        {
            return bDefault;
        }
        return "true".equalsIgnoreCase(sValue) || "yes".equalsIgnoreCase(sValue) || "1".equals(sValue);
    }

    public void saveIntOptionToOMR(OMRAdapter omr, String sName, int iValue)
        throws MdException, RemoteException
    {
        saveStringOptionToOMR(omr, OPTIONS_SET_NAME, sName, Integer.toString(iValue));
    }

    public int loadIntOptionFromOMR(OMRAdapter omr, String sName, int iDefault)
        throws MdException, RemoteException
    {
        String sValue = loadStringOptionFromOMR(omr, OPTIONS_SET_NAME, sName, null);
        if (sValue == null || sValue.trim().length() == 0)
        {
            return iDefault;
        }
        try
        {
            return Integer.parseInt(sValue.trim());
        }
        catch (NumberFormatException ex)
        {
            return iDefault;
        }
    }

    // ------------------------------------------------------------------ object list helpers

    /** The custom associations of the given name on a repository object. */
    public List findAllCustomAssociations(OMRAdapter omr, Root mdo, String sName) throws MdException, RemoteException
    {
        List lFound = new ArrayList();
        List lAssociations = mdo.getCustomAssociations();
        for (int i = 0; i < lAssociations.size(); i++)
        {
            CustomAssociation ca = (CustomAssociation) lAssociations.get(i);
            if (sName.equals(ca.getName()))
            {
                lFound.add(ca);
            }
        }
        return lFound;
    }

    /** The custom association of the name on a repository object, created when it has none. */
    public CustomAssociation findCustomList(OMRAdapter omr, Root mdo, String sName) throws MdException, RemoteException
    {
        List lFound = findAllCustomAssociations(omr, mdo, sName);
        if (!lFound.isEmpty())
        {
            return (CustomAssociation) lFound.get(0);
        }
        CustomAssociation ca = (CustomAssociation) omr.acquireOMRObject(createIDForNewObject(), "CustomAssociation");
        ca.setName(sName);
        mdo.getCustomAssociations().add(ca);
        return ca;
    }

    /** Keeps a list of objects on this object's repository object, in a custom association. */
    public void saveCustomListToOMR(OMRAdapter omr, String sName, IPersistableObject[] aObjects)
        throws MdException, RemoteException
    {
        saveCustomListToOMR(omr, omr.acquireOMRObject(this), sName, aObjects);
    }

    public void saveCustomListToOMR(OMRAdapter omr, Root mdo, String sName, IPersistableObject[] aObjects)
        throws MdException, RemoteException
    {
        List lFound = findAllCustomAssociations(omr, mdo, sName);
        CustomAssociation ca;
        if (lFound.isEmpty())
        {
            ca = (CustomAssociation) omr.acquireOMRObject(createIDForNewObject(), "CustomAssociation");
            ca.setName(sName);
            mdo.getCustomAssociations().add(ca);
        }
        else
        {
            ca = (CustomAssociation) lFound.get(0);
        }
        List lObjects = ca.getAssociatedObjects();
        lObjects.clear();
        if (aObjects != null)
        {
            for (int i = 0; i < aObjects.length; i++)
            {
                lObjects.add(omr.acquireOMRObject(aObjects[i]));
            }
        }
    }

    public IPersistableObject[] loadCustomListFromOMR(OMRAdapter omr, String sName)
        throws MdException, RemoteException
    {
        return loadCustomListFromOMR(omr, omr.acquireOMRObject(this), sName);
    }

    public IPersistableObject[] loadCustomListFromOMR(OMRAdapter omr, Root mdo, String sName)
        throws MdException, RemoteException
    {
        List lObjects = new ArrayList();
        List lFound = findAllCustomAssociations(omr, mdo, sName);
        for (int i = 0; i < lFound.size(); i++)
        {
            List lAssociated = ((CustomAssociation) lFound.get(i)).getAssociatedObjects();
            for (int j = 0; j < lAssociated.size(); j++)
            {
                lObjects.add(omr.acquireObject((Root) lAssociated.get(j)));
            }
        }
        return (IPersistableObject[]) lObjects.toArray(new IPersistableObject[lObjects.size()]);
    }

    /** Keeps a list of objects as a property (the custom list named after the property). */
    public void saveObjectListPropertyToOMR(OMRAdapter omr, String sSetName, String sName, String sPropertyName,
        String sPropertyRole, IPersistableObject[] aObjects, int iSQLType, int eKind)
        throws MdException, RemoteException
    {
        saveObjectListPropertyToOMR(omr, omr.acquireOMRObject(this), sSetName, sName, sPropertyName,
            sPropertyRole, aObjects, iSQLType, eKind);
    }

    public void saveObjectListPropertyToOMR(OMRAdapter omr, Root mdo, String sSetName, String sName,
        String sPropertyName, String sPropertyRole, IPersistableObject[] aObjects, int iSQLType, int eKind)
        throws MdException, RemoteException
    {
        String sPropName = (sPropertyName == null || sPropertyName.length() == 0) ? sName : sPropertyName;
        StringBuffer sbIDs = new StringBuffer();
        for (int i = 0; aObjects != null && i < aObjects.length; i++)
        {
            if (i > 0)
            {
                sbIDs.append(' ');
            }
            sbIDs.append(aObjects[i].getID());
        }
        savePropertyToOMR(omr, mdo, sSetName, sName, sPropName, sPropertyRole, sbIDs.toString(), iSQLType, eKind);
        saveCustomListToOMR(omr, mdo, sSetName + "." + sPropName, aObjects);
    }

    public IPersistableObject[] loadObjectListPropertyFromOMR(OMRAdapter omr, String sSetName,
        String sPropertyName, int eKind) throws MdException, RemoteException
    {
        return loadObjectListPropertyFromOMR(omr, omr.acquireOMRObject(this), sSetName, sPropertyName, eKind);
    }

    public IPersistableObject[] loadObjectListPropertyFromOMR(OMRAdapter omr, Root mdo, String sSetName,
        String sPropertyName, int eKind) throws MdException, RemoteException
    {
        return loadCustomListFromOMR(omr, mdo, sSetName + "." + sPropertyName);
    }

    /** An option whose value goes with a list of objects (an upload library, say). */
    public void saveOptionWithCustomListToOMR(OMRAdapter omr, String sSetName, String sName, String sValue,
        IPersistableObject[] aObjects) throws MdException, RemoteException
    {
        saveStringOptionToOMR(omr, sSetName, sName, sValue);
        saveCustomListToOMR(omr, sSetName + "." + sName, aObjects);
    }

    public IPersistableObject[] loadOptionWithCustomListFromOMR(OMRAdapter omr, String sSetName, String sName,
        String sDefault) throws MdException, RemoteException
    {
        return loadCustomListFromOMR(omr, sSetName + "." + sName);
    }

    // ------------------------------------------------------------------ undoables

    private class SetNameUndoable extends AbstractUndoableEdit
    {
        private String m_sOld;
        private String m_sNew;

        SetNameUndoable(String sOld, String sNew)
        {
            m_sOld = sOld;
            m_sNew = sNew;
        }

        public void undo()
        {
            super.undo();
            setName(m_sOld);
        }

        public void redo()
        {
            super.redo();
            setName(m_sNew);
        }
    }

    private class SetDescriptionUndoable extends AbstractUndoableEdit
    {
        private String m_sOld;
        private String m_sNew;

        SetDescriptionUndoable(String sOld, String sNew)
        {
            m_sOld = sOld;
            m_sNew = sNew;
        }

        public void undo()
        {
            super.undo();
            setDescription(m_sOld);
        }

        public void redo()
        {
            super.redo();
            setDescription(m_sNew);
        }
    }
}
