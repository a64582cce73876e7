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
 * Implementation of the IModel interface that serves as the base class for any Model
 * implementation.
 */
public class BaseModel implements IModel {

    /** Model event type fired when editability has changed */
    public static final String EDITABLE_CHANGED = "BaseModel:EditableChanged";

    /** Factory used to create objects for this model */
    private IObjectFactory m_factoryObject;

    /** Main persistable object */
    private IPersistableObject m_objMain;

    /** Map of unique IDs for all objects in the model, to object */
    private Map m_mapObjects;

    /** List of model change listeners */
    private List m_lModelListeners;

    /** Enable or disable model change notification */
    private boolean m_bModelEventsEnabled;

    /** Allow or prevent undo/redo functionality */
    private boolean m_bUndoSupported;

    /** True while an undo/redo operation is in progress */
    private boolean m_bUndoing;

    /** Undo support for any undoable operations */
    private UndoManager m_mgrUndo;

    /**
     * Compound undoable support. All undoable edits are added a compound edit with any
     * linked edits.
     */
    private CompoundEdit m_undoCompound;

    /** Compound edit nesting level */
    private int m_nCompoundNesting;

    /**
     * True while the model is being written to the OMR.
     */
    private boolean m_bSaving;

    /** True to allow model objects to be edited */
    private boolean m_bEditable;

    /** Debug information used for diagnostics/logging, contains model name */
    private String m_sDebugName;

    /** Name store for authorization tab */
    private MdObjectStore m_store;

    /** Character used in newly created object IDs */
    private static final char NEW_ID_CHARACTER = '$';

    /** Length of the repository part of an object ID */
    private static final int REPOSITORY_ID_LENGTH = 8;

	/** List of objects deleted from the model, i.e. removed and not put back */
	private List m_lstDeletedObjects;

    /**
     * Create an empty model with a generic object factory.
     */
    public BaseModel()
    {
        this(null);
    }

    /**
     * Create an empty model with the provided object factory.
     */
    public BaseModel(ObjectFactory factoryObject)
    {
        // A null factory is replaced by a default ObjectFactory bound to this model.
        m_factoryObject = (factoryObject == null) ? new ObjectFactory(this) : factoryObject;
        m_bModelEventsEnabled = true;
        m_mapObjects = new HashMap();

		m_lstDeletedObjects = new ArrayList();
    }

    /**
     * Get the object factory used by this model. It can be used to create any objects
     * which belong to this model.
     * 
     * @return object factory for this model
     */
    public IObjectFactory getObjectFactory()
    {
        return m_factoryObject;
    }

    /**
     * Set the main object in the model.
     * 
     * @param objMain main object for the model
     */
    public void setMainObject(IPersistableObject objMain)
    {
        m_objMain = objMain;
    }

    /**
     * Get the main object in the model.
     * 
     * @return main object for the model
     */
    public IPersistableObject getMainObject()
    {
        return m_objMain;
    }

    /**
     * Enable ability to edit of the model objects.
     * 
     * @param bEditable true to allow editing
     */
    public void setEditable(boolean bEditable)
    {
        // No event is fired when the value does not change.
        if (m_bEditable == bEditable)
            return;
        m_bEditable = bEditable;
        fireModelEvent(null, EDITABLE_CHANGED, null);
    }

    /**
     * Is editing allowed for objects in this model?
     * 
     * @return true if objects in this model allow editing
     */
    public boolean isEditable()
    {
        return m_bEditable;
    }

    /**
     * Set the debug name of this model.
     * 
     * @param sDebugName the new debug name
     */
    public void setDebugName(String sDebugName)
    {
        m_sDebugName = sDebugName;
    }

    /**
     * Get the debug name of this model.
     * 
     * @return the debug name for this model
     */
    public String getDebugName()
    {
        return m_sDebugName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(m_sDebugName)
            .append(" Model:MainObject=")
            .append(m_objMain)
            .append(",Editable=")
            .append(m_bEditable);
        return buffer.toString();
    }

    /**
     * Get the remote OMR object that corresponds to the specified persistable object.
     * 
     * @param obj persistable object to find OMR object for
     * @param factory MD factory to use for protocol
     * @return the OMR remote object that corresponds to the specified persistable object
     * @throws RemoteException if there is a protocol error
     */
    public Root getOMRObject(IPersistableObject obj, MdFactory factory)
        throws RemoteException
    {
        // The store is created on the first call, reused by later calls, and released in
        // dispose().
        if (m_store == null)
        {
            m_store = factory.createObjectStore(
                null,
                getDebugName()
                    + " Authorization Tab Hack Store");
        }
        return (Root)m_store.getFactory().createComplexMetadataObject(
            m_store,
            obj.getName(),
            obj.getOMRType(),
            obj.getID());
    }

    /**
     * Create an ID that can be used for any new object being created in the model.
     * 
     * @param sContainerID ID of container for this new object
     * @return a new ID which has never been associated with an OMR object
     */
    public String createIDForNewObject(String sContainerID)
    {
        // Container IDs that begin with the "A0000001" prefix carry the repository part after the
        // ninth character, that is, after the prefix and one separator; any other ID takes its
        // first REPOSITORY_ID_LENGTH (8) characters. A null ID throws NullPointerException, and an
        // ID shorter than 8 characters throws StringIndexOutOfBoundsException.
        String sRepositoryID = sContainerID.startsWith("A0000001")
            ? sContainerID.substring(9)
            : sContainerID.substring(0, REPOSITORY_ID_LENGTH);
        try
        {
            return Workspace.getMdFactory().makeID(sRepositoryID);
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
            // The remote failure is reported first and then rethrown unchecked, so a caller never
            // receives a null ID.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Does the ID represent an object that was just created in the model?
     * 
     * @param sID ID to test
     * @return true if the ID is a newly created object
     */
    public boolean isNewObjectID(String sID)
    {
        // Checks index 9 (REPOSITORY_ID_LENGTH + 1), the character after the repository part and
        // one separator. The ID must be at least 10 characters long, or this throws
        // StringIndexOutOfBoundsException.
        return sID.charAt(REPOSITORY_ID_LENGTH + 1) == NEW_ID_CHARACTER;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#setModelEventsEnabled(boolean)
     */
    public void setModelEventsEnabled(boolean bEnabled)
    {
        if (m_bModelEventsEnabled == bEnabled)
            return;
        // Events fired while notification was off were dropped and not queued. Re-enabling
        // therefore sends one "UnknownChanges" event so listeners can resynchronize.
        m_bModelEventsEnabled = bEnabled;
        if (bEnabled)
            fireModelEvent(null, "ModelController:UnknownChanges", null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#isModelEventsEnabled()
     */
    public boolean isModelEventsEnabled()
    {
        return m_bModelEventsEnabled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#addModelListener(com.ralnoro.etl.models.IModelListener)
     */
    public void addModelListener(IModelListener lsnr)
    {
        if (m_lModelListeners == null)
            m_lModelListeners = new ArrayList();
        m_lModelListeners.add(lsnr);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#removeModelListener(com.ralnoro.etl.models.IModelListener)
     */
    public void removeModelListener(IModelListener lsnr)
    {
        if (m_lModelListeners == null)
            return;
        m_lModelListeners.remove(lsnr);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#fireModelEvent(com.ralnoro.etl.models.ModelEvent)
     */
    public void fireModelEvent(ModelEvent ev)
    {
        // With events off or no listeners registered, the event is discarded and is not logged.
        if (!m_bModelEventsEnabled)
            return;
        if (m_lModelListeners == null)
            return;

        fireModelEventImpl(ev);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#fireModelEvent(com.ralnoro.etl.models.IObject,
     * java.lang.String, java.lang.Object)
     */
    public void fireModelEvent(IObject modelObject, String sType, Object data)
    {
        if (!m_bModelEventsEnabled)
            return;
        if (m_lModelListeners == null)
            return;

        fireModelEventImpl(new ModelEvent(this, modelObject, sType, data));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralnoro.etl.models.IModel#fireModelEvent(com.ralnoro.etl.models.IObject,java.lang.String,
     * java.lang.Object,java.lang.Object)
     */
    public void fireModelEvent(
        IObject modelObject,
        String sType,
        Object data,
        Object additionalData)
    {
        if (!m_bModelEventsEnabled)
            return;
        if (m_lModelListeners == null)
            return;

        fireModelEventImpl(new ModelEvent(this, modelObject, sType, data, additionalData));
    }

    /**
     * Fire the specified model event to all registered model listeners.
     * 
     * @param ev event to send to listeners
     */
    private void fireModelEventImpl(ModelEvent ev)
    {
        logModelEvent(ev);
        // The indexed loop reads the size on every pass, so a listener added during dispatch also
        // gets this event, and no ConcurrentModificationException is thrown.
        for (int iListener = 0; iListener < m_lModelListeners.size(); ++iListener)
        {
            IModelListener lsnr = (IModelListener)m_lModelListeners.get(iListener);
            lsnr.modelChanged(ev);
        }
    }

    private void logModelEvent(ModelEvent ev)
    {
        // Model-level events with no object are logged as "model". Data is appended in parentheses
        // only when it is present.
        String sObject = (ev.getModelObject() != null) ? ev.getModelObject().toString() : "model";
        String sData = (ev.getData() != null) ? ev.getData().toString() : null;
        String sExtra = (sData != null) ? " (" + sData + ")" : "";
        ModelLogger.getDefaultLogger().debug(
            "ModelEvent:" + ev.getType() + " from " + sObject + sExtra);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#setUndoSupported(boolean)
     */
    public void setUndoSupported(boolean bSupported)
    {
        m_bUndoSupported = bSupported;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#isUndoSupported()
     */
    public boolean isUndoSupported()
    {
        return m_bUndoSupported;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#isUndoing()
     */
    public boolean isUndoing()
    {
        return m_bUndoing;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#startCompoundUndoable()
     */
    public void startCompoundUndoable()
    {
        if (!m_bUndoSupported)
            return;

        // The first start opens the compound edit, and each later start only raises the nesting
        // count. For example, start, start, end, end moves the count 0, 1, 0, and only the second
        // end closes the edit.
        if (m_undoCompound == null)
        {
            m_undoCompound = new CompoundEdit();
        }
        else
            ++m_nCompoundNesting;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#endCompoundUndoable()
     */
    public void endCompoundUndoable()
    {
        if (!m_bUndoSupported)
            return;

        // Each call must pair with an earlier startCompoundUndoable. At nesting 0 this closes the
        // outermost compound edit. The field is cleared before the edit is passed on, so
        // undoableEditHappened sends it to the undo manager and not back into itself.
        if (m_nCompoundNesting == 0)
        {
            CompoundEdit edit = m_undoCompound;
            m_undoCompound = null;
            edit.end();

            // An edit that holds no significant edits is dropped and never reaches the undo
            // manager.
            if (edit.isSignificant())
                undoableEditHappened(edit);
        }
        else
        {
            --m_nCompoundNesting;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#discardCompoundUndoable()
     */
    public void discardCompoundUndoable()
    {
        if (!m_bUndoSupported)
            return;

        if (m_nCompoundNesting > 0)
            --m_nCompoundNesting;
        else
        {
            if (m_undoCompound == null)
            {
                throw new IllegalStateException(
                    "discardCompoundUndoable called while no compound undo is in progress");
            }
            // The compound is ended and then killed, so none of the edits collected in it can be
            // undone or redone.
            m_undoCompound.end();
            m_undoCompound.die();
            m_undoCompound = null;
        }
    }

    /**
     * Record an undoable edit, either in the current compound edit or in the undo manager.
     * 
     * @param edit the edit that happened
     */
    public void undoableEditHappened(UndoableEdit edit)
    {
        // Edits are silently dropped when undo is off or no undo manager is set. Edits inside a
        // compound are added unwrapped, because the whole compound is wrapped once it reaches the
        // manager.
        if (!m_bUndoSupported || m_mgrUndo == null)
            return;

        if (m_undoCompound == null)
            m_mgrUndo.addEdit(new DisableUndoWrapper(edit));
        else
        {
            m_undoCompound.addEdit(edit);
        }
    }

    /**
     * Set the UndoManager for this model. The undo manager should also be used by other
     * workspace UI components, as a form of global undo.
     * 
     * @param mgrUndo UndoManager to use for tracking model actions
     */
    public void setUndoManager(UndoManager mgrUndo)
    {
        m_mgrUndo = mgrUndo;
    }

    /**
     * Get the UndoManager for this model. The undo manager should also be used by other
     * workspace UI components, as a form of global undo.
     * 
     * @return UndoManager to use for tracking model actions
     */
    public UndoManager getUndoManager()
    {
        return m_mgrUndo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#putObject(com.ralnoro.etl.models.IObject)
     */
    public void putObject(IObject obj)
    {
		// If the object was deleted, remove it from the delete list.
		if ( m_lstDeletedObjects != null && m_lstDeletedObjects.contains(obj)
			)
		{
			m_lstDeletedObjects.remove(obj);
		}

        m_mapObjects.put(obj.getID(), obj);
        fireModelEvent(obj, "ModelController:ObjectAdded", null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#removeObject(com.ralnoro.etl.models.IObject)
     */
    public void removeObject(IObject obj)
    {
		// The contains check keeps each removed object in the deleted list only once, so it is
		// disposed only once in disposeAllObjects.
		if ( m_lstDeletedObjects != null && !m_lstDeletedObjects.contains(obj) )
			m_lstDeletedObjects.add(obj);
        m_mapObjects.remove(obj.getID());
        fireModelEvent(obj, "ModelController:ObjectRemoved", null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#getObject(java.lang.String)
     */
    public IObject getObject(String sID)
    {
        return (IObject)m_mapObjects.get(sID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModel#getAllObjects()
     */
    public IObject[] getAllObjects()
    {
        Collection values = m_mapObjects.values();
        // The returned array is a snapshot in HashMap order, not in insertion order.
        return (IObject[])values.toArray(new IObject[values.size()]);
    }

	protected List getDeletedObjects()
	{
		return m_lstDeletedObjects;
	}



    /**
     * Objects must be disposed before the map and the deleted list are cleared, because
     * disposeAllObjects reads both.
     */
    public void clear()
    {
        disposeAllObjects();
        m_mapObjects.clear();
        m_lstDeletedObjects.clear();
    }

    public void dispose()
    {
        try
        {
            if (m_store != null)
            {
                m_store.dispose();
                m_store = null;
            }
        }
        catch (RemoteException ex)
        {
            // A failure to dispose the store is reported, and cleanup still goes on.
            Workspace.handleRemoteException(ex);
            // just continue
        }

        // After dispose, the object map is null, so any later put, get or clear throws
        // NullPointerException.
        clear();

        m_mapObjects = null;
        m_objMain = null;
        m_factoryObject = null;
        m_mgrUndo = null;
    }

    private void disposeAllObjects()
    {

        // The values are copied so that the map can change while objects are disposed without
        // disturbing the loop.
        List lObjects = new ArrayList(m_mapObjects.values());
        for (int iObject = 0; iObject < lObjects.size(); ++iObject)
        {
            IObject obj = (IObject)lObjects.get(iObject);
            obj.dispose();
        }

		List lDeleted = getDeletedObjects();
		if ( lDeleted != null )
		{
			for ( int iObject=0; iObject<lDeleted.size(); ++iObject )
			{
		            IObject obj = (IObject)lDeleted.get(iObject);
		            obj.dispose();
			}
		}
    }

    public void updateIDs(Map mapIDs)
    {
        Set setKeys = m_mapObjects.keySet();
        // The keys are copied to an array so that the map can change during the loop. The map keys
        // themselves are not re-keyed here.
        String[] aKeys = (String[])setKeys.toArray(new String[setKeys.size()]);
        for (int iKey = 0; iKey < aKeys.length; ++iKey)
        {
            String sKey = aKeys[iKey];
            Object obj = m_mapObjects.get(sKey);
            if (obj instanceof IPersistableObject)
            {
                IPersistableObject objPersist = (IPersistableObject)obj;
                objPersist.updateIDs(mapIDs);
            }
        }
    }

    public void saveToOMR(MdFactory factory) throws MdException, RemoteException
    {
        saveToOMR(m_objMain, factory);
    }

    public void saveToOMR(IOMRPersistable obj, MdFactory factory) throws MdException, RemoteException
    {
        // The saving flag covers the whole write and is cleared in the finally block, even when
        // the save fails.
        setSaving(true);
        try
        {
            OMRAdapter omr = new OMRAdapter(this, factory, "save");
            try
            {
                // The order matters: the object graph is written into the adapter first, then the
                // main object's modified-by is updated, and only then does omr.save() commit.
                obj.saveToOMR(omr);

                // Update the modified by for the main object.
                WsMetadataUtil.updateModifiedByFor(omr.acquireOMRObject(obj));

                omr.save();
            }
            finally
            {
                omr.dispose();
            }
        }
        finally
        {
            setSaving(false);
        }
    }

    protected void setSaving(boolean bSaving)
    {
        m_bSaving = bSaving;
    }

    public boolean isSaving()
    {
        return m_bSaving;
    }

    public void loadFromOMR(MdFactory factory) throws MdException, RemoteException
    {
        loadFromOMR(m_objMain, factory);
    }

    public void loadFromOMR(IOMRPersistable obj, MdFactory factory)
        throws MdException,
               RemoteException
    {
        // Undo is switched off during the load so that building the model is not recorded as
        // undoable edits. The caller's previous setting is restored in the finally block. Model
        // events still fire.
        boolean bUndo = isUndoSupported();
        setUndoSupported(false);

        OMRAdapter omr = new OMRAdapter(this, factory, "load");
        try
        {
            ModelLogger.getDefaultLogger().debug("load start");

            // The adapter's store is populated for the object before loadFromOMR reads from it.
            omr.populateFor(omr.acquireOMRObject(obj));

            Workspace.getDefaultLogger().debug("load store populated");

            obj.loadFromOMR(omr);

            Workspace.getDefaultLogger().debug("load complete");
        }
        finally
        {
            omr.dispose();
            setUndoSupported(bUndo);
        }
    }

    public void deleteFromOMR(MdFactory factory) throws MdException, RemoteException
    {
        deleteFromOMR(m_objMain, factory);
    }

    public void deleteFromOMR(IOMRPersistable obj, MdFactory factory)
        throws MdException,
               RemoteException
    {
        OMRAdapter omr = new OMRAdapter(this, factory, "delete");
        try
        {
            obj.deleteFromOMR(omr);
            // Deletions recorded by the object are committed only by this save.
            omr.save();
        }
        finally
        {
            omr.dispose();
        }
    }

    /**
     * Wrapper for UndoableEdit objects which are added to the undo manager. The wrapper
     * disables undo events while a undoing or redoing to avoid re-entrance.
     */
    private class DisableUndoWrapper extends AbstractUndoableEdit
    {
        private UndoableEdit m_undo;

        public DisableUndoWrapper(UndoableEdit undo)
        {
            m_undo = undo;
        }

        public void undo()
        {
            // The superclass checks canUndo(), throws CannotUndoException when undo is not
            // allowed, and updates the edit's state before the wrapped edit runs.
            super.undo();

            m_bUndoing = true;
            try
            {
                // While the wrapped edit runs, undo support is off, so the model changes it makes
                // are not recorded as new edits. Undo support is set back to true afterwards.
                setUndoSupported(false);
                m_undo.undo();
            }
            finally
            {
                setUndoSupported(true);
                m_bUndoing = false;
            }
        }

        public void redo()
        {
            // Unlike undo, redo does not set m_bUndoing, so isUndoing() reports only undo
            // operations.
            super.redo();
            try
            {
                setUndoSupported(false);
                m_undo.redo();
            }
            finally
            {
                setUndoSupported(true);
            }
        }
    }

}
