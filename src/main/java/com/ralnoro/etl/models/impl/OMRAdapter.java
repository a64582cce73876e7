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
* This class is responsible for storing information about where and how to store objects.
* An instances of this class gets passed around to objects so they know how to load from/save
* to the MetadataStore.
* 
*/
public class OMRAdapter {

	private IModel m_model;
	private MdFactory m_factory;
	private MdObjectStore m_store;
	private Map m_mapNewIDs;
	
	public OMRAdapter(IModel model, MdFactory factory, String sDebugName) throws RemoteException{
		m_model = model;
		setOMRFactory(factory);
		// setOMRFactory must run first because the store is created from m_factory. The debug name
		// only labels the store.
		setOMRStore(m_factory.createObjectStore(null, "OMRAdapter:" + sDebugName));
		m_mapNewIDs = new HashMap();
	}
	
	/**
	 * The previous store is disposed before it is replaced. A remote failure there goes to the
	 * workspace handler, and the new store is still set.
	 */
	public void setOMRStore(MdObjectStore store){
		if (this.m_store != null)
			try {
				m_store.dispose();
			} catch (RemoteException ex) {
				Workspace.handleRemoteException(ex);
			}
		this.m_store = store; 
	}
	public void setOMRFactory(MdFactory factory){ this.m_factory = factory; }
	
	public MdFactory getOMRFactory(){ return m_factory; }
	public MdObjectStore getOMRStore(){ return m_store; }
	
	/**
	 * Loads an object from Metadata into this object.
	 * @param obj
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void populateFor(IOMRPersistable obj) throws MdException, RemoteException{
		Root mdo = (Root)m_factory.createComplexMetadataObject(m_store,"",obj.getOMRType(),obj.getID());
		String sTemplate = convertAssociationMapToTemplates(obj.getOMRLoadTemplateMap());
		int fFlags = 524620;
		m_factory.getOMIUtil().getMetadataAllDepths(mdo,null,null,sTemplate,fFlags);
	}


	/**
	 * Loads the given metadata object using the object factory's load template.
	 * @param mdo
	 * @throws MdException
	 * @throws RemoteException
	 */
	void populateFor(Root mdo) throws MdException, RemoteException {
		String sTemplate = m_model.getObjectFactory().getLoadFromOMRTemplate();
		int fFlags = 524620;
		m_factory.getOMIUtil().getMetadataAllDepths(mdo,null,null,sTemplate,fFlags);
	}

	
	/**
	 * If this typemanager contains an IOMRPersistable for the OMRObject, this will return that IOMRPersistable.
	 * Otherwise, it returns null.
	 * @param mdo
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public IOMRPersistable getObject(Root mdo) throws MdException, RemoteException{
		// Returns null when the model holds no object under mdo's FQID.
		return (IPersistableObject)m_model.getObject(mdo.getFQID());
	}
	
	/**
	 * This creates a new IOMRPersistable object such that it hooks up the references to other objects,
	 * based on the associations.
	 * This should be used instead of directly calling the constructor for IOMRPersistable objects, since this
	 * method ensures that the type manager which is passed into the constructor is set correctly.
	 * @return
	 */
	public IOMRPersistable createObjectFromOMRObject(Root mdo) throws MdException, RemoteException{
		return (IOMRPersistable)m_model.getObjectFactory().createObjectFromOMRObject(mdo); 
	}
	
	/**
	 * This returns an IOMRPersistable object, creating and loading it from the OMRObject if it does not already
	 * exist within the ITypeManager.
	 * @param mdo
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public IOMRPersistable acquireObject(Root mdo) throws MdException, RemoteException{
		// An object the model already holds is returned as is. Otherwise mdo is used without
		// reloading, so it must already carry the associations loadFromOMR reads. Undo stays on
		// here, unlike in acquireObjectUsingTemplate.
		IOMRPersistable obj = (IPersistableObject)m_model.getObject(mdo.getFQID());
		if (obj != null){
			return obj;
		}
		obj = (IOMRPersistable)m_model.getObjectFactory().createObjectFromOMRObject(mdo);
		obj.loadFromOMR(this);
		return obj;
	}
	
	/**
	 * This method is like acquireObject(mdo) except that this version will ensure that
	 * the metadata object is loaded with the correct association hierarchy, rather
	 * than assuming that the metadata-object passed into the method has the correct
	 * association loaded.
	 * 
	 * This should always be called when one gets an OMR initiated notification, because
	 * then it is guaranteed that the metadata-object will not have the correct association
	 * hierarchy loaded.
	 * @param mdo
	 * @return
	 * @throws MdException
	 * @throws RemoteException
	 */
	public IOMRPersistable acquireObjectUsingTemplate(Root mdo) throws MdException, RemoteException{
		IOMRPersistable obj = (IPersistableObject)m_model.getObject(mdo.getFQID());
		if (obj != null){
			return obj;
		}
		
		//Getting the OMRObject from the adapter's store, since the metadata structure of the
		//passed in mdo will not be correctly populated for getting the metadata.
		if (mdo.getObjectStore() != m_store){
			ModelLogger.getDefaultLogger().debug("Error in usage:metadata object passed in is not in adapter's store.");
			// Populating must work on an object in this adapter's store, so an equivalent object
			// is fetched from m_store by ID and type.
			mdo = acquireOMRObject(mdo.getFQID(),mdo.getCMetadataType());
		}
		// Associations are loaded before the factory builds the model object, so creation and
		// loadFromOMR see them.
		populateFor(mdo);
		obj = (IOMRPersistable)m_model.getObjectFactory().createObjectFromOMRObject(mdo);
		// turn off undo support while acquiring the object.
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
	 * This method is similar to getOMRObject, except that if the object does not exist in the 
	 * adapter's store, then it creates it -- it will not return null if the object does not exist.
	 * If the object exists in a different store, those changes will be lost.
	 * @param obj
	 * @return
	 * @throws RemoteException
	 */
	public Root acquireOMRObject(IOMRPersistable obj) throws RemoteException{
		// A reflective object is replaced by the OMR object it returns, and that object's ID and
		// type are used for the lookup.
		if (obj instanceof IReflectiveObject){
			obj = ((IReflectiveObject)obj).getOMRObject();
		}
		// An object already in this store is reused. Only when it is missing is a new one made in
		// this store.
		Root mdo = (Root)m_store.getObject(obj.getID());
		if (mdo != null){
			return mdo;
		}
		return acquireOMRObject(obj.getID(),obj.getOMRType());
	}
	
	/**
	 * This method is like acquireOMRObject(obj) except that there is no guarantee that the
	 * mdo will be loaded into the correct association hierarch.
	 * @param sFQID
	 * @param sType
	 * @return
	 * @throws RemoteException
	 */
	public Root acquireOMRObject(String sFQID, String sType) throws RemoteException{
		return (Root)m_factory.createComplexMetadataObject(m_store,"",sType,sFQID);
	}
	
	/**
	 * This method deletes an object in the Metadata according to its type.
	 * It creates the metadata object using the store and the ID, and then does deleteObject in that
	 * store.
	 * This is useful for removing objects from the metadata store.
	 * @param sFQID
	 * @param sType
	 * @throws RemoteException
	 */
	public void deleteOMRObject(String sFQID, String sType) throws RemoteException{
		// The deletion is made through this adapter's store, on an object built from the ID and
		// type alone.
		CMetadata mdo = m_factory.createComplexMetadataObject(m_store,"",sType,sFQID);
		m_store.deleteObject(mdo);
	}	

	/**
	 * Builds one element per type with an empty child per association. Example: {"Job":
	 * ["Steps","Notes"]} gives "<Templates><Job><Steps/><Notes/></Job></Templates>". A null map
	 * gives "".
	 */
	private String convertAssociationMapToTemplates(Map mapTemplate){
		if (mapTemplate == null) return "";
		StringBuffer sbTemplates = new StringBuffer("<Templates>");
		Iterator iterKeys = mapTemplate.keySet().iterator();
		while (iterKeys.hasNext()){
			String sType = (String)iterKeys.next();
			sbTemplates.append("<");
			sbTemplates.append(sType);
			sbTemplates.append(">");
			
			List lAssociations = (List)mapTemplate.get(sType);
			for (int iAssociation = 0; iAssociation < lAssociations.size(); iAssociation++){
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
	 * Disposes the store once and clears both references. After this, methods that use the store
	 * or factory must not be called.
	 */
	public void dispose(){
		if (m_store != null){
			try {
				m_store.dispose();
			} catch (RemoteException ex) {
				Workspace.handleRemoteException(ex);
			}
			m_store = null;
		}

		if (m_factory != null){
			m_factory = null;
		}
	}

	/**
	 * When a new object is created, the ID it is assigned must be updated here and in the
	 * model.
	 * So that references to other objects (this should happen in the other objects), can be updated.
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void save() throws MdException, RemoteException{
		// The IDs of new objects are read before updatedMetadataAll because the update can change
		// them. Both loops walk the same list by position, so entry i pairs the ID before the
		// update with the ID after. Example: an object listed as "A$1" that comes back as "A.123"
		// maps "A$1" to "A.123".
		List lNewObjects = m_store.getNewObjects();
		String[] saNewObjectIDs = new String[lNewObjects.size()];
		for (int iNewObject = 0; iNewObject < lNewObjects.size(); iNewObject++){
			Root mdo = (Root)lNewObjects.get(iNewObject);
			saNewObjectIDs[iNewObject] = mdo.getFQID();
		}
		m_store.updatedMetadataAll();
		// The map holds only the objects made new by the latest save. getNewObjectIDsMap hands out
		// this same map, so a caller's reference changes on every save.
		m_mapNewIDs.clear();
		for (int iNewObject = 0; iNewObject < lNewObjects.size(); iNewObject++){
			Root mdo = (Root)lNewObjects.get(iNewObject);
			m_mapNewIDs.put(saNewObjectIDs[iNewObject],mdo.getFQID());
		}
		m_model.updateIDs(m_mapNewIDs);
	}
	
	public Map getNewObjectIDsMap(){ return m_mapNewIDs; }
}
