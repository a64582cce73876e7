package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IObjectFactory;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.metadata.WsMetadataUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Default implementation of IModel.
 */
public class BaseModel
    implements IModel
{
    /**
     * Constants.
     */
    public static final String EDITABLE_CHANGED = "BaseModel:EditableChanged";
    
    /**
     * The object factory of this model.
     */
    private IObjectFactory m_factoryObject;
    
    /**
     * The main object being modeled.  It provides access to all
     * child objects.
     */
    private IPersistableObject m_objMain;

    /**
     * All objects currently known about in our settings.
     */
    private Map m_mapObjects;
    
    /**
     * The listeners to notify.
     */
    private List m_lModelListeners;
    
    /**
     * Fire model events if true.
     */
    private boolean m_bModelEventsEnabled;
    
    /**
     * Whether undo is supported.
     */
    private boolean m_bUndoSupported;
    
    /**
     * Whether we are currently doing an undo.
     */
    private boolean m_bUndoing;
    
    /**
     * The UndoManager to use.
     */
    private UndoManager m_mgrUndo;
    
    /**
     * The compound edit being constructed.
     */
    private CompoundEdit m_undoCompound;
    
    /**
     * The nesting count of nested compound edits.
     */
    private int m_nCompoundNesting;
    
    /**
     * Whether we are in the process of saving.
     */
    private boolean m_bSaving;
    

    /**
     * Whether this model is editable.
     */
    private boolean m_bEditable;
    
    /**
     * A string used for debugging.  This is used to give this
     * model an id for logging.
     */
    private String m_sDebugName;
    
    /* 
     * Metadata object store shared amongst the objects that use this
     * model.  See method getOMRObject()
     */
    private MdObjectStore m_store;
    
    /** Character marking the id of a new object. */
    private static final char NEW_ID_CHARACTER = '$';
    
    /** Length of repository id, e.g., "A0000001". */
    private static final int REPOSITORY_ID_LENGTH = 8;
    
    /**
     * List of deleted objects
     */
    private List m_lstDeletedObjects;
    
    
    /**
     * Whether or not to use web streams
     */
    private boolean m_bUseWebStreams;
    
    /**
     * Creates an empty model.
     */
    public BaseModel()
    {
        this( null);
    }
    
    /**
     * Creates an empty model.  The factory creates new instances of 
     * all IModel objects.
     */
    public BaseModel( ObjectFactory factoryObject)
    {
        // A null factory is replaced by a default factory bound to this model. The model starts
        // out not editable.
        m_factoryObject = factoryObject == null 
            ? ObjectFactory.createFactory( this)
            : factoryObject;
        m_bModelEventsEnabled = true;
        m_mapObjects = new HashMap();
        m_lstDeletedObjects = new ArrayList();
        m_bUseWebStreams = false;
    }
    
    public IObjectFactory getObjectFactory()
    {
        return m_factoryObject;
    }


    
    public boolean isUsingWebStreams()
    {
        return m_bUseWebStreams;
    }
    
    
    public void setUseWebStreams( boolean useWebstreams)
    {
        m_bUseWebStreams = useWebstreams;
    }
    
    public void setMainObject( IPersistableObject objMain)
    {
        m_objMain = objMain;
    }
    
    public IPersistableObject getMainObject()
    {
        return m_objMain;
    }
    
    public void setEditable( boolean bEditable)
    {
        // No event is fired when the value does not change.
        if (m_bEditable == bEditable)
        {
            return;
        }
        m_bEditable = bEditable;
        fireModelEvent( (IObject) null, EDITABLE_CHANGED, null);
    }
    
    public boolean isEditable()
    {
        return m_bEditable;
    }
    
    public void setDebugName( String sDebugName)
    {
        m_sDebugName = sDebugName;
    }
    
    public String getDebugName()
    {
        return m_sDebugName;
    }
    
    public String toString()
    {
        return m_sDebugName + " Model:MainObject=" + m_objMain + ",Editable=" + m_bEditable;
    }
    
    /**
     * Returns a metadata object for the given object, created in a
     * MdObjectStore shared amongst all the objects using this model.
     * The side effect of using this is that all the objects are 
     * getting the same store so changes made in one area will
     * be shared among others.  
     * The store is disposed when the model is disposed.
     * @param obj the object 
     * @param factory the factory
     * @return the metadata object 
     */
    public Root getOMRObject( IPersistableObject obj, MdFactory factory)
    throws java.rmi.RemoteException
    {
        if( m_store == null)
        {
            // The store is created once, on first use, from the given factory. Later calls reuse
            // it and ignore their factory argument. dispose() releases it.
            m_store = factory.createObjectStore( null, this.getDebugName() + " Authorization Tab Hack Store");
        }
        return (Root)m_store.getFactory().createComplexMetadataObject( m_store, obj.getName(), obj.getOMRType(), obj.getID());
    }
    
    public String createIDForNewObject( String sContainerID)
    {
        // If the container ID starts with "A0000001", the repository id is everything from index 9
        // on. Otherwise it is the first 8 characters, so "B1234567xyz" gives "B1234567". The
        // container ID must not be null and, in the second case, must have at least 8 characters.
        String sRepositoryID = (sContainerID.startsWith( "A0000001")
            ? sContainerID.substring( "A0000001 ".length())
            : sContainerID.substring( 0, REPOSITORY_ID_LENGTH));
        try
        {
            return Workspace.getMdFactory().makeID( sRepositoryID);
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException( ex);
            // The remote error is rethrown unchecked after the workspace handles it, so callers
            // never receive a null id.
            throw new RuntimeException( ex);
        }
    }
    
    public boolean isNewObjectID( String sID)
    {
        // The character at index 9, just past the 8-character repository id and one more
        // character, marks a new object when it is '$'. IDs shorter than 10 characters throw
        // StringIndexOutOfBoundsException.
        return sID.charAt( REPOSITORY_ID_LENGTH + 1) == NEW_ID_CHARACTER;
    }

    public void setModelEventsEnabled( boolean bEnabled)
    {
        if (m_bModelEventsEnabled == bEnabled)
        {
            return;
        }
        m_bModelEventsEnabled = bEnabled;
        // Events suppressed while disabled are lost, so re-enabling fires one generic change
        // event. Disabling fires nothing.
        if (bEnabled)
        {
            fireModelEvent( (IObject) null, "ModelController:UnknownChanges", null);
        }
    }
    
    public boolean isModelEventsEnabled()
    {
        return m_bModelEventsEnabled;
    }
    
    public void addModelListener( IModelListener lsnr)
    {
        if (m_lModelListeners == null)
        {
            m_lModelListeners = new ArrayList();
        }
        m_lModelListeners.add( lsnr);
    }
    
    public void removeModelListener( IModelListener lsnr)
    {
        if (m_lModelListeners != null)
        {
            m_lModelListeners.remove( lsnr);
        }
    }
    
    public void fireModelEvent( ModelEvent ev)
    {
        if (!m_bModelEventsEnabled)
        {
            return;
        }
        // The listener list is created lazily, so null means no listeners.
        if (m_lModelListeners == null)
        {
            return;
        }
        fireModelEventImpl( ev);
    }
    
    public void fireModelEvent( IObject modelObject, String sType, Object data)
    {
        if (!m_bModelEventsEnabled)
        {
            return;
        }
        if (m_lModelListeners == null)
        {
            return;
        }
        fireModelEventImpl( new ModelEvent( this, modelObject, sType, data));
    }
    
    public void fireModelEvent( IObject modelObject, String sType, Object data, Object additionalData)
    {
    	if (!m_bModelEventsEnabled)
        {
            return;
        }
        if (m_lModelListeners == null)
        {
            return;
        }
        fireModelEventImpl( new ModelEvent( this, modelObject, sType, data, additionalData));
    }
    
    private void fireModelEventImpl( ModelEvent ev)
    {
        logModelEvent( ev);
        // Listeners are called in the order they were added. The size is read on every pass, so a
        // listener added during dispatch also receives this event.
        for (int iListener = 0; iListener < m_lModelListeners.size(); iListener++)
        {
            ((IModelListener)m_lModelListeners.get( iListener)).modelChanged( ev);
        }
    }
    
    /**
     * Emits a message to the logger about the model event.
     * @param ev the event to log
     */
    private void logModelEvent( ModelEvent ev)
    {
        // A null model object is logged as "model". Data is appended in parentheses only when it
        // is not null.
        String sObject = (ev.getModelObject() != null ? ev.getModelObject().toString() : "model");
        String sData = (ev.getData() != null ? ev.getData().toString() : null);
        String sExtra = (sData != null ? " (" + sData + ")" : "");
        ModelLogger.getDefaultLogger().debug( "ModelEvent:" + ev.getType() + " from " 
            + sObject + sExtra);
    }
    
    public void setUndoSupported( boolean bSupported)
    {
        m_bUndoSupported = bSupported;
    }

    public boolean isUndoSupported()
    {
        return m_bUndoSupported;
    }
    
    public boolean isUndoing()
    {
        return m_bUndoing;
    }

    public void startCompoundUndoable()
    {
        if (!m_bUndoSupported)
        {
            return;
        }
        // The first start opens the compound. Nested starts only raise the count, so all edits
        // gather in the outermost compound.
        if (m_undoCompound == null)
        {
            m_undoCompound = new CompoundEdit();
        }
        else
        {
            m_nCompoundNesting++;
        }
    }

    public void endCompoundUndoable()
    {
        if (!m_bUndoSupported)
        {
            return;
        }
        // Only the end that matches the outermost start closes the compound. Inner ends just
        // decrement the count. A start must come first, or the edit here is null.
        if (m_nCompoundNesting == 0)
        {
            CompoundEdit edit = m_undoCompound;
            m_undoCompound = null;
            edit.end();
            // An empty compound, or one holding only insignificant edits, is dropped rather than
            // offered for undo.
            if (edit.isSignificant())
            {
                // The field is cleared before this call so the finished compound goes to the undo
                // manager instead of being added into itself.
                undoableEditHappened( edit);
            }
        }
        else
        {
            m_nCompoundNesting--;
        }
    }

    public void discardCompoundUndoable()
    {
        if (!m_bUndoSupported)
        {
            return;
        }
        // An inner discard only decrements the count. The outermost discard ends the compound and
        // kills every edit it collected.
        if (m_nCompoundNesting > 0)
        {
            m_nCompoundNesting--;
        }
        else
        {
            if (m_undoCompound == null)
            {
                throw new IllegalStateException( 
                    "discardCompoundUndoable called while no compound undo is in progress");
            }
            m_undoCompound.end();
            m_undoCompound.die();
            m_undoCompound = null;
        }
    }

    /**
     * Given an undoable edit, wrap it and send it along to the underlying
     * undo manager.  When we get the undo event, disable undo updates while
     * the edit is undone.  If no undo manager has been set, nothing happens.
     * This edit may be aggregated with other edits if a compound edit is
     * in progress.
     * 
     * @param edit the edit that happened.
     */
    public void undoableEditHappened( UndoableEdit edit)
    {
        // Edits are silently dropped when undo is off or no manager is set.
        if (!m_bUndoSupported || m_mgrUndo == null)
        {
            return;
        }
        if (m_undoCompound== null)
        {
            // Only top-level edits are wrapped. Edits inside a compound are added as they are, and
            // the compound is wrapped when it is finished.
            m_mgrUndo.addEdit( new DisableUndoWrapper( edit));
        }
        else
        {
            m_undoCompound.addEdit( edit);
        }
    }

    public void setUndoManager( UndoManager mgrUndo)
    {
        m_mgrUndo = mgrUndo;
    }

    public UndoManager getUndoManager()
    {
        return m_mgrUndo;
    }

    /**
     * Puts an object into the model.  If there is an existing object
     * with the same id, it is replaced.
     * 
     * @param obj the object, cannot be null.
     */
    public void putObject( IObject obj)
    {
    	// remove from deleted list
    	if( m_lstDeletedObjects != null && m_lstDeletedObjects.contains( obj))
    	{
    		// An object that is re-added comes off the deleted list, so it is never disposed twice
    		// by disposeAllObjects.
    		m_lstDeletedObjects.remove( obj);
    	}
        // An existing object with the same id is replaced in the map without being disposed.
        m_mapObjects.put( obj.getID(), obj);
        fireModelEvent( obj, "ModelController:ObjectAdded", null);
    }
    
    /**
     * Removes an object from the model.  Also it stores the deleted object.
     */
    public void removeObject( IObject obj)
    {
    	// Removed objects are kept, once each, so clear() and dispose() can still dispose them.
    	if( m_lstDeletedObjects != null && !m_lstDeletedObjects.contains( obj))
    	{
    		m_lstDeletedObjects.add( obj);
    	}
        m_mapObjects.remove( obj.getID());
        fireModelEvent( obj, "ModelController:ObjectRemoved", null);
    }
    
    public IObject getObject( String sID)
    {
        return (IObject) m_mapObjects.get( sID);
    }
    
    public IObject[] getAllObjects()
    {
        Collection values = m_mapObjects.values();
        return (IObject[]) values.toArray( new IObject[ values.size()]);
    }
    
 
    protected List getDeletedObjects()
    {
    	return m_lstDeletedObjects;
    }
    
	/**
	 * Removes all objects from this model.  
	 */
	public void clear()
	{
		// Objects are disposed before the map is cleared, because disposal reads the map.
		disposeAllObjects();
        m_mapObjects.clear();
        
        m_lstDeletedObjects.clear();
	}

	/**
	 * Disposes the model.  No more usage of the model should be done
	 * after this method has been called.
	 */
	public void dispose()
	{
        try
        {
            // A remote error from the store is passed to the workspace and does not stop the rest
            // of disposal.
            if( m_store != null)
            {
                m_store.dispose();
                m_store = null;
            }
        }
        catch( RemoteException ex)
        {
            Workspace.handleRemoteException( ex);
        }
		clear();
		// From here on, methods that use the map throw NullPointerException.
		m_mapObjects = null;
		m_objMain = null;
		m_factoryObject = null;
		m_mgrUndo = null;
	}
    
    private void disposeAllObjects()
    {
        // The objects are copied first so that dispose calls which change the map do not disturb
        // the loop.
        List lObjects = new ArrayList(m_mapObjects.values());
       
        for (int iObject = 0; iObject < lObjects.size(); iObject++)
        {
            ((IObject)lObjects.get( iObject)).dispose();
        }
        
        List lDeleted = getDeletedObjects();
        
        if(lDeleted != null)
	    {
        	for (int iObject = 0; iObject < lDeleted.size(); iObject++)
        	{
        		((IObject)lDeleted.get( iObject)).dispose();
        	}
	    }
    }
	
    public void updateIDs( Map mapIDs)
    {
        Set setKeys = m_mapObjects.keySet();
        // The keys are copied so the loop does not walk the live key set while objects update
        // their ids.
        String[] aKeys = (String[]) setKeys.toArray( new String[ setKeys.size()]);
        for (int iKey = 0; iKey < aKeys.length; iKey++)
        {
            String sKey = aKeys[ iKey];
            Object obj = m_mapObjects.get( sKey);
            if (obj instanceof IPersistableObject)
            {
                ((IPersistableObject)obj).updateIDs( mapIDs);
            }
        }
    }
    
    public void saveToOMR( MdFactory factory)
        throws MdException, RemoteException
    {
        saveToOMR( m_objMain, factory);
    }
    
    public void saveToOMR( IOMRPersistable obj, MdFactory factory)
        throws MdException, RemoteException
    {
        // The saving flag stays set for the whole save and is reset even if the save fails. The
        // adapter is disposed before the flag is cleared.
        setSaving( true);
        try
        {
            OMRAdapter omr = new OMRAdapter( this, factory, "save");
            try
            {
                obj.saveToOMR( omr);
                Root mdObject = omr.acquireOMRObject( obj);
                // The modified-by information is updated after the objects write, and before the
                // adapter commits.
                WsMetadataUtil.updateModifiedByFor(mdObject);
                omr.save();
            }
            finally
            {
                omr.dispose();
            }
        }
        finally
        {
           setSaving( false);
        }
    }
    
    protected void setSaving( boolean bSaving)
    {
        m_bSaving = bSaving;
    }
    
    public boolean isSaving()
    {
        return m_bSaving;
    }
    
    public void loadFromOMR( MdFactory factory)
    	throws MdException, RemoteException
    {
        loadFromOMR( m_objMain, factory);
    }
    
    public void loadFromOMR( IOMRPersistable obj, MdFactory factory)
    	throws MdException, RemoteException
    {
        boolean bUndo = isUndoSupported();
        // no undo edits while loading
        setUndoSupported(false);
        OMRAdapter omr = new OMRAdapter( this, factory, "load");
        try
        {
            ModelLogger.getDefaultLogger().debug( "load start");
            // The store is populated with the object's metadata before the objects read from it.
            omr.populateFor( omr.acquireOMRObject( obj));
            Workspace.getDefaultLogger().debug( "load store populated");
            obj.loadFromOMR( omr);
            
            Workspace.getDefaultLogger().debug( "load complete");
        }
        finally
        {
            omr.dispose();
            setUndoSupported( bUndo);
        }
    }
    
    public void deleteFromOMR( MdFactory factory)
    	throws MdException, RemoteException
    {
        deleteFromOMR( m_objMain, factory);
    }
    
    public void deleteFromOMR( IOMRPersistable obj, MdFactory factory)
    	throws MdException, RemoteException
    {
        OMRAdapter omr = new OMRAdapter( this, factory, "delete");
        try
        {
            // The object marks its deletions, and save() then commits them.
            obj.deleteFromOMR( omr);
            omr.save();
        }
        finally
        {
            omr.dispose();
        }
    }
    
    
    /**
     * Private wrapper class that wraps an undoable edit and captures the fact
     * that its undo was called.  We disable undo while it goes out so that
     * a new edit is not added to the undo manager.
     */
    private class DisableUndoWrapper
        extends AbstractUndoableEdit
    {
        private UndoableEdit m_undo;
        
        public DisableUndoWrapper( UndoableEdit undo)
        {
            super();
            m_undo = undo;
        }
        
        public void undo()
        {
            // Calling super first lets it reject an edit that cannot be undone before any state
            // changes.
            super.undo();
            // Only undo sets this flag; redo does not.
            m_bUndoing = true;
            try
            {
                // Undo is turned off so the changes made while undoing are not recorded as new
                // edits. Afterwards it is set back to true, not to its earlier value.
                setUndoSupported( false);
                m_undo.undo();
            }
            finally
            {
                setUndoSupported( true);
                m_bUndoing = false;
            }
        }
        
        public void redo()
        {
            super.redo();
            try
            {
                setUndoSupported( false);
                m_undo.redo();
            }
            finally
            {
                setUndoSupported( true);
            }
        }
        
    }
    
}
