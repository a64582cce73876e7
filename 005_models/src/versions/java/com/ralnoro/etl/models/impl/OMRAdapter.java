package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.IReflectiveObject;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clas to handle conversions between OMR and model.
 * 
 * There are two operations possible between the OMR and model objects: updates
 * and acquiring. Updates occur for existing metadata objects.
 * <br>
 * Example of a loadFromOMR on an IActor: <br>
 * 
 * <pre>
 * public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
 * {
 *     super.loadFromOMR(omr);
 *     m_key = (ActorKey)omr.acquireObjectUsingTemplate(m_mdoActor.getKeyField());
 * }
 * </pre>
 *
 * <br>
 * Example of a saveToOMR for an IActor : <br>
 * <pre>
 * public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
 * {
 *     super.saveToOMR(omr);
 *     m_mdoActor.setLoginDefn(omr.acquireOMRObject(m_key));
 * }
 * </pre>
 *
 * 
 */
public class OMRAdapter
{
    /** Model being processed. */
    private IModel m_model;

    /** OMI template is being processed against. */
    private MdFactory m_factory;

    /** Store to store temporary objects. */
    private MdObjectStore m_store;

    /** Mapping of new ids. */
    private Map m_mapNewIDs;

    /**
     * Create a OMRAdapter for the specified model with the specified
     * factory.
     * 
     * @param model
     *            The model this OMR adapter is associated with.
     * @param factory
     *            The to use with this OMR adapter.
     * @param sDebugName
     *            The name used in debugging to identify this object store.
     * @throws RemoteException
     *             If remote errors occur.
     */
    public OMRAdapter(IModel model, MdFactory factory, String sDebugName)
    throws RemoteException
    {
        m_model = model;
        // The factory is set first because the store is created from it.
        setOMRFactory(factory);
        setOMRStore(m_factory.createObjectStore(
            null, "OMRAdapter:" + sDebugName));
        m_mapNewIDs = new HashMap();
    }

    /**
     * Set the object store to store the metadata objects that are created.
     * 
     * @param store
     *            The object store this adapter will use.
     */
    public void setOMRStore(MdObjectStore store)
    {
        //need to clean up old one.
        if (m_store != null) {
            try {
                // The old store is disposed before it is replaced. A RemoteException goes to the
                // workspace handler, and the new store is still installed.
                m_store.dispose();
            }
            catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
        }
        m_store = store;
    }

    /**
     * Set the OMR factory information.
     * 
     * @param factory The MdFactory being used.
     */
    public void setOMRFactory(MdFactory factory)
    {
        m_factory = factory;
    }

    /**
     * Get the OMI template factory for use generating templates.
     * 
     * @return The OMI factory.
     */
    public MdFactory getOMRFactory()
    {
        return m_factory;
    }

    /**
     * Get the OMR object store being used by this adapater.
     * 
     * @return The OMRObjectStore being used.
     */
    public MdObjectStore getOMRStore()
    {
        return m_store;
    }

    /**
     * Populate the metadata object for the model object using the template
     * map of the model object.
     * 
     * @param obj The IModel object that is populated from the omr.
     * @throws MdException If error accessing OMR.
     * @throws RemoteException If remote error occurs.
     */
    public void populateFor(IOMRPersistable obj)
    throws MdException, RemoteException
    {
        // The metadata object is created in this adapter's store from the object's type and ID. It
        // is then filled using templates built from the object's load template map. A null map
        // gives an empty template string.
        Root mdo = (Root)m_factory.createComplexMetadataObject(
            m_store, "", obj.getOMRType(), obj.getID());
        String sTemplate = convertAssociationMapToTemplates(
            obj.getOMRLoadTemplateMap());

        // load flags for getMetadataAllDepths
        int fFlags = 524620;
        m_factory.getOMIUtil().getMetadataAllDepths(mdo, null, null,
            sTemplate, fFlags);
    }

    /**
     *  Populate the om object using the default template information.
     *
     * @param mdo The metadata object to populate.
     * @throws MdException If error accessing OMR.
     * @throws RemoteException If remote error occurs.
     */
    void populateFor(Root mdo) throws MdException, RemoteException
    {
        // This uses the object factory's default load template instead of a per-object map.
        String sTemplate = m_model.getObjectFactory().getLoadFromOMRTemplate();
        // load flags for getMetadataAllDepths
        int fFlags = 524620;
        m_factory.getOMIUtil().getMetadataAllDepths(mdo, null, null,
            sTemplate, fFlags);
    }

    /**
     * Create a new model object using the IOMRPersistable object that
     * corresponds to the metadatobject and calls loadFromOMR on it. If the
     * model already has an object with the same id, that object is returned.
     * 
     * @param obj The metadata object that needs to be converted to a model object.
     * @return The IModelObject converted.
     */
    public IOMRPersistable acquireObject(Root obj)
    throws MdException, RemoteException
    {
        // The lookup by FQID comes first so that each metadata ID maps to one model instance,
        // which ModelList.loadFromOMR relies on when comparing by identity. Only newly created
        // objects are loaded.
        IOMRPersistable objNew = (IPersistableObject)m_model.getObject(obj.getFQID());
        if (objNew != null) {
            return objNew;
        }

        objNew =
            (IOMRPersistable)m_model.getObjectFactory().createObjectFromOMRObject(obj);
        objNew.loadFromOMR(this);

        return objNew;
    }

    /**
     * Create a new model object using the IOMRPersistable object acquired via
     * the model factory that corresponds to the metadatobject and call
     * loadFromOMR on it. The metadata object is first populated using the
     * default template. If the model already has an object with the same id,
     * that object is returned.
     * 
     * @param mdo The metadata object that needs to be converted to a model object.
     * @return The IModelObject converted.
     */
    public IOMRPersistable acquireObjectUsingTemplate(Root mdo)
    throws MdException, RemoteException
    {
        // check if the object already exist in the model.
        IOMRPersistable obj = (IPersistableObject)m_model.getObject(mdo.getFQID());
        if (obj != null) {
            return obj;
        }

        //need to change the oject store if the metadata is not in the proper one
        if (mdo.getObjectStore() != m_store) {
            // A metadata object from another store is replaced by one created in this store with
            // the same FQID and type. Population then acts on this adapter's store.
            ModelLogger.getDefaultLogger().debug(
                "Error in usage:metadata object passed in is not in adapter's store.");
            mdo = acquireOMRObject(
                mdo.getFQID(), mdo.getCMetadataType());

        }

        // Populate it
        populateFor(mdo);

        // creates the object using the default template associated with the factory
        obj = (IOMRPersistable)m_model.getObjectFactory().createObjectFromOMRObject(mdo);
        // Undo is turned off while loading, so filling the object records no undoable edits. The
        // previous setting is restored even if loading fails.
        boolean bUndo = m_model.isUndoSupported();
        m_model.setUndoSupported(false);

        try {
            obj.loadFromOMR(this);
        } finally {
            m_model.setUndoSupported(bUndo);
        }

        return obj;
    }

    /**
     * Connvert an IOMRPersistable object to a transient metadata object
     * using the ID of the object.
     * @param obj The persistable object to convert.
     * @return The acquisted OMR object.
     * @throws RemoteException Any remote exception that happens duing conversion.
     */
    public Root acquireOMRObject(IOMRPersistable obj)
    throws RemoteException
    {
        // Reflective objects are resolved to their underlying OMR object before the lookup.
        if (obj instanceof IReflectiveObject) {
            obj = ((IReflectiveObject)obj).getOMRObject();
        }

        // The store's existing object for the ID is reused, so repeated calls for one model object
        // return the same metadata object.
        Root mdo = ((Root)m_store.getObject(obj.getID()));
        if (mdo == null) {
            mdo = acquireOMRObject(obj.getID(), obj.getOMRType());
        }
        return mdo;
    }

    /**
     * Get an OMR object with the specified FQID of the specified type.
     * 
     * @param sFQID The FQID of the object to convert.
     * @param sType The metadata type of the object to convert.
     * @return The converted model object.
     * @throws RemoteException If remote exception occurs.
     */
    public Root acquireOMRObject(String sFQID, String sType)
    throws RemoteException
    {
        return (Root)m_factory.createComplexMetadataObject(m_store, "", sType, sFQID);
    }

    /**
     * Delete the OMR object with the specified FQID of the specified type.
     * 
     * @param sFQID The FQID of the object to delete.
     * @param sType The metadata type of the object to delete.
     * @throws RemoteException If a remote exception occurs.
     */
    public void deleteOMRObject(String sFQID, String sType) throws RemoteException
    {
        CMetadata mdo = m_factory.createComplexMetadataObject(
            m_store, "", sType, sFQID);
        m_store.deleteObject(mdo);
    }

    /**
     * Convert the association template map into an XML string.
     * 
     * @param mapTemplate A map of templates where the key is the metadata object
     *      type and the value is a list of association names.
     * @return The template map as an XML String.
     */
    private String convertAssociationMapToTemplates(Map mapTemplate)
    {
        if (mapTemplate == null) {
            return "";
        }
        // Example: key "TypeA" with ["Assoc1","Assoc2"] gives
        // "<Templates><TypeA><Assoc1/><Assoc2/></TypeA></Templates>". Types follow the map's
        // iteration order, and each value must be a List of String names.
        StringBuffer sbTemplates = new StringBuffer("<Templates>");
        Iterator iterKeys = mapTemplate.keySet().iterator();
        while (iterKeys.hasNext()) {
            String sType = (String)iterKeys.next();
            sbTemplates.append("<");
            sbTemplates.append(sType);
            sbTemplates.append(">");
            List lAssociations = (List)mapTemplate.get(sType);
            for (int iAssociation = 0;
                iAssociation < lAssociations.size(); iAssociation++) {
                String sAssociation = (String)lAssociations.get(iAssociation);
                sbTemplates.append("<");
                sbTemplates.append(sAssociation);
                sbTemplates.append("/>");
            }
            sbTemplates.append("</");
            sbTemplates.append(sType);
            sbTemplates.append(">");
        }
        sbTemplates.append("</Templates>");
        return sbTemplates.toString();
    }

    /**
     * Clean up references and object stores,
     */
    public void dispose()
    {
        // After this the store and factory are null. A new store and factory must be set before
        // the adapter is used again.
        if (m_store != null) {
            try {
                m_store.dispose();
            }
            catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
            m_store = null;
        }
        if (m_factory != null) {
            m_factory = null;
        }
    }

    /**
     * Persist the metadata to the omr
     * @throws MdException If metadata error
     * @throws RemoteException If any othe remote error occurs.
     * 
     */
    public void save() throws MdException, RemoteException
    {
        //get the new objects so we can update the ids after the save
        List lNewObjects = m_store.getNewObjects();
        // IDs are captured before the save because the save can give new objects different FQIDs,
        // and the old values would otherwise be lost.
        String[] saNewObjectIDs = new String[lNewObjects.size()];
        for (int iNewObject = 0; iNewObject < lNewObjects.size(); iNewObject++) {
            Root mdo = (Root)lNewObjects.get(iNewObject);
            saNewObjectIDs[iNewObject] = mdo.getFQID();
        }
        
        //do the save
        m_store.updatedMetadataAll();
        
        //tell model about the changed ids
        m_mapNewIDs.clear();
        // Each key is a new object's ID before the save, and each value is its ID after. The map
        // is rebuilt on every save.
        for (int iNewObject = 0; iNewObject < lNewObjects.size(); iNewObject++) {
            Root mdo = (Root)lNewObjects.get(iNewObject);
            m_mapNewIDs.put(saNewObjectIDs[iNewObject], mdo.getFQID());
        }
        m_model.updateIDs(m_mapNewIDs);
    }

    /**
     * Returns the map filled by the last save. It is cleared and refilled on the next save.
     */
    public Map getNewObjectIDsMap()
    {
        return m_mapNewIDs;
    }
}
