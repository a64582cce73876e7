package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IFilter;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A utility class used to implement collections of metadata objects.
 */
public class ModelList implements List
{
    /**
     * Save by owner of list. (so it does nothing as the owner is the one
     * responsible for saving)
     */
    public final static int SAVE_BY_OWNER = 0;

    /**
     * Save references only.
     */
    public final static int SAVE_REFERENCES_ONLY = 1;

    /**
     * Save changed objects but do not delete removed objects.
     */
    public final static int SAVE_CHANGED_OBJECTS = 2;

    /**
     * Save changed objects and delete removed objects when new list is saved to
     * OMR.
     */
    public final static int SAVE_AS_OWNER_OF_OBJECTS = 3;

    /** Objects in the list. */
    private List m_lObjects;

    /** Owner of list. */
    private AbstractPersistableObject m_owner;

    /** Values from constants. */
    private boolean m_bDeleteRemovedObjects;

    /** Values from constants. */
    private boolean m_bSaveChangedObjects;

    /** Whether changes to the list fire events. */
    private boolean m_bEventsEnabled;

    /**
     * Whether the owner is notified of an object in the list being changed.
     */
    private boolean m_bNotifyOwner;

    /** Allowed type(s) of objects to be in list. Null allows any object. */
    private Class[] m_aAllowedTypes;

    /**
     * Are the event ids. in the event ids the first is an add event, the 2th
     * one must be a remove event. If a third id is provided, it is used as
     * event id for move events. Otherwise a move fires a remove event followed
     * by an add event.
     */
    private String[] m_aEventIDs;

    /** Name of list. */
    private String m_sName;

    /** Filter to decide if an object can be deleted or not. */
    private IFilter m_filterDelete;

    /** Filter to decide if an object can be added or not. */
    private IFilter m_filterAdd;

    /** true if the list is in an add or delete from an undo or redo. */
    private boolean m_bInUndoOrRedo;

    /**
     * true if the list is loading from the OMR.
     */
    private boolean m_bInLoadFromOMR;

    /**
     * Constructor that does not allow removed objects to be deleted in the OMR.
     * 
     * @param owner
     *            The owner of this list.
     * @param eventIDs
     *            The two event ids for the add and delete events.
     */
    public ModelList(AbstractPersistableObject owner, String[] eventIDs)
    {
        // SAVE_BY_OWNER leaves both persistence flags false. This list therefore never saves
        // changed objects. The default delete filter also never queues removed objects in the
        // owner's deleted objects.
        this(owner, eventIDs, SAVE_BY_OWNER);
    }

    /**
     * Constructor.
     * 
     * @param owner
     *            The owner of this list.
     * @param eventIDs
     *            The two event ids for the add and delete events or 3 if an
     *            event for move is also provided.
     * @param ePersistenceType
     *            Specifies deletion, and object notification option.
     */
    public ModelList(AbstractPersistableObject owner, String[] eventIDs, int ePersistenceType)
    {
        if ( eventIDs.length < 2 && 3 < eventIDs.length ) {
            throw new IllegalArgumentException("event ids must have two or three ids");
        }

        m_owner = owner;
        // SAVE_BY_OWNER and SAVE_REFERENCES_ONLY both leave both flags false, so they behave the
        // same within this class. Types 2 and above save changed objects. Only type 3 also deletes
        // removed objects.
        m_bSaveChangedObjects = (ePersistenceType >= SAVE_CHANGED_OBJECTS);
        m_bDeleteRemovedObjects = (ePersistenceType == SAVE_AS_OWNER_OF_OBJECTS);
        m_bEventsEnabled = true;
        m_aEventIDs = eventIDs;
        m_lObjects = new ArrayList();
        // The default filters read m_aAllowedTypes and m_bDeleteRemovedObjects each time they run.
        // A later setAllowedTypes call therefore takes effect without replacing the filter.
        m_filterAdd = new DefaultAddFilter();
        m_filterDelete = new DefaultDeleteFilter();
    }

    /**
     * Constructor - specify the allowed type of object in the list.
     * 
     * @param owner
     *            The owner of this list.
     * @param eventIDs
     *            The two event ids for the add and delete events or 3 if an
     *            event for move is also provided.
     * @param ePersistenceType
     *            Specifies deletion, and object notification option.
     * @param clsAllowedType
     *            Type of objects allowed into list.
     */
    public ModelList(AbstractPersistableObject owner, String[] eventIDs, int ePersistenceType,
        Class clsAllowedType)
    {
        this(owner, eventIDs, ePersistenceType);
        // A single allowed type. An object must be an instance of it to pass the default add
        // filter.
        setAllowedTypes(new Class[] { clsAllowedType });
    }

    /**
     * Set the type of objects that can be in the list.
     * 
     * @param aAllowedTypes
     *            The classes of objects. Must implement IObject.
     */
    public void setAllowedTypes(Class[] aAllowedTypes)
    {
        // Every type is checked before any is stored, so a rejected array leaves the previous
        // allowed types in place. Null allows any object. An empty array makes the default add
        // filter reject every object.
        if ( aAllowedTypes != null ) {
            for ( int iType = 0; iType < aAllowedTypes.length; iType++ ) {
                if ( !IObject.class.isAssignableFrom(aAllowedTypes[iType]) ) {
                    throw new IllegalArgumentException(
                        "class of contained objects must implement IObject: "
                        + aAllowedTypes[iType].getName());
                }
            }
        }
        m_aAllowedTypes = aAllowedTypes;
    }

    /**
     * Return an array of the types of objects allowed in this list.
     * 
     * @return The allowed types of objects.
     * @see ModelList#setAllowedTypes(Class[])
     */
    public Class[] getAllowedTypes()
    {
        return m_aAllowedTypes;
    }

    /**
     * Set the name of the list. Not required for this name to be unique.
     * 
     * @param sName
     *            The new name of the list.
     * @see #getName()
     */
    public void setName(String sName)
    {
        m_sName = sName;
    }

    /**
     * Get the name of the list.
     * 
     * @return The name of the list.
     * @see #setName(String)
     */
    public String getName()
    {
        return m_sName;
    }

    /**
     * Sets the Filter used to determine if the object can be deleted or not.
     * The default filter passes all objects if m_bDeleteRemovedObjects is
     * true.
     * 
     * @param filter
     *            The new delete filter.
     * @see IFilter
     */
    public void setDeleteFilter(IFilter filter)
    {
        // Null is refused because addImpl and removeImpl call the delete filter without a null
        // check.
        if ( filter == null ) {
            throw new NullPointerException("DeleteFilter cannot be null!");
        }
        m_filterDelete = filter;
    }

    /**
     * Get the filter used to determine if objects can be deleted.
     * 
     * @return The filter used to delete objects.
     */
    public IFilter getDeleteFilter()
    {
        return m_filterDelete;
    }

    /**
     * Set the filter used to determine if an object can be added to the list.
     * The default filter checks the allowed types.
     * 
     * @param filter
     *            The new add filter.
     * @see IFilter
     */
    public void setAddFilter(IFilter filter)
    {
        // Null is refused because add calls the add filter without a null check.
        if ( filter == null ) {
            throw new NullPointerException("AddFilter cannot be null!");
        }
        m_filterAdd = filter;
    }

    /**
     * Get the filter used to determine if objects can be added to the list.
     * 
     * @return The add filter.
     */
    public IFilter getAddFilter()
    {
        return m_filterAdd;
    }

    /**
     * Sets whether changes to this list fire events. Default is true;
     * 
     * @param bEventsEnabled
     *            true to enable events, false to disable them.
     */
    public void setEventsEnabled(boolean bEventsEnabled)
    {
        m_bEventsEnabled = bEventsEnabled;
    }

    /**
     * Returns whether changes to this list fire events.
     * 
     * @return true is events are enabled, false if they are not.
     */
    public boolean areEventEnabled()
    {
        return m_bEventsEnabled;
    }

    /**
     * Sets whether the owner object is notified of changes to objects in this
     * list. This should be true when this is a list of nodes, for example. Some
     * things, such as status, effect the job.
     * 
     * @param bNotifyOwner
     *            notification enabled if true, false to disabled.
     */
    public void setOwnerNotified(boolean bNotifyOwner)
    {
        m_bNotifyOwner = bNotifyOwner;
    }

    /**
     * Whether the owner is notified when objects in this list are modified.
     * 
     * @return true if notification is enabled, false if it is not.
     */
    public boolean isOwnerNotified()
    {
        return m_bNotifyOwner;
    }

    /**
     * Move object to index iTo.
     * 
     * @param obj
     *            The object to be moved
     * @param iTo
     *            The index to move to
     * @throws IllegalArgumentException
     *             If the object is not found in the list.
     */
    public void move(Object obj, int iTo)
    {
        // The object is found by equals, not identity. iTo is an index into the list after the
        // object is taken out, so it must be between 0 and size()-1. For [A,B,C], move(A,2) first
        // gives [B,C], then [B,C,A].
        int iFrom = m_lObjects.indexOf(obj);
        if ( iFrom == -1 ) {
            throw new IllegalArgumentException("Object not found in list");
        }
        // A move skips the add filter, the duplicate check, the deleted-objects bookkeeping, the
        // owner listener and the pre/post hooks. It produces only events and an undoable edit.
        m_lObjects.remove(iFrom);
        m_lObjects.add(iTo, obj);

        if ( m_bEventsEnabled ) {
            // Without a third event id, listeners see a remove followed by an add of the same
            // object.
            if ( m_aEventIDs.length >= 3 )
                m_owner.fireModelChangedEvent(m_aEventIDs[2], obj);
            else {
                m_owner.fireModelChangedEvent(m_aEventIDs[1], obj);
                m_owner.fireModelChangedEvent(m_aEventIDs[0], obj);
            }
        }

        if ( m_owner.isUndoSupported() ) {
            // Both indexes are kept so that undo can move the object back to iFrom and redo can
            // move it to iTo again.
            m_owner.undoableEditHappened(new MoveUndoable(obj, iFrom, iTo));
        }
    }

    /**
     * @return Returns the size of the list.
     * 
     * @see java.util.List#size()
     */
    public int size()
    {
        return m_lObjects.size();
    }

    /**
     * @return Returns whether the list is empty or not.
     * 
     * @see java.util.List#isEmpty()
     */
    public boolean isEmpty()
    {
        return m_lObjects.isEmpty();
    }

    /**
     * @param obj
     *            The object to check for.
     * @return Returns whether the list contains the object.
     * 
     * @see java.util.List#contains(java.lang.Object)
     */
    public boolean contains(Object obj)
    {
        return m_lObjects.contains(obj);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#indexOf(java.lang.Object)
     */
    public int indexOf(Object obj)
    {
        return m_lObjects.indexOf(obj);
    }

    /**
     * Return an iterator over the list.
     * 
     * @return An iterator over the list.
     * 
     * @see java.util.List#iterator()
     */
    public Iterator iterator()
    {
        return m_lObjects.iterator();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#listIterator()
     */
    public ListIterator listIterator()
    {
        return m_lObjects.listIterator();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#listIterator(int)
     */
    public ListIterator listIterator(int index)
    {
        return m_lObjects.listIterator(index);
    }

    /**
     * @param collection
     *            The collection to check for containment.
     * @return Returns if all elements of collection exist in the list.
     * 
     * @see java.util.List#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection collection)
    {
        return m_lObjects.containsAll(collection);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#get(int)
     */
    public Object get(int iObject)
    {
        return m_lObjects.get(iObject);
    }

    /**
     * Return an array containing the objects in the list.
     * 
     * @return The list of objects.
     * 
     * @see java.util.List#toArray()
     */
    public Object[] toArray()
    {
        return m_lObjects.toArray();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#toArray(java.lang.Object[])
     */
    public Object[] toArray(Object[] aObjects)
    {
        return m_lObjects.toArray(aObjects);
    }

    /**
     * Add object object to the end of the list.
     * 
     * @param object
     *            The object to add to the list.
     * @return True if the object was added, false if it was not.
     * @throws NullPointerException
     *             If the object is null.
     * @throws IllegalArgumentException
     *             If the object is already in the list.
     * 
     * @see java.util.List#add(java.lang.Object)
     */
    public boolean add(Object object)
    {
        // add(int, Object) throws on every rejection, so this always returns true.
        add(m_lObjects.size(), object);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#remove(java.lang.Object)
     */
    public boolean remove(Object object)
    {
        // The object is found by equals. An absent object returns false rather than throwing.
        int iObject = indexOf(object);
        if ( iObject == -1 ) {
            return false;
        }

        remove(iObject);
        return true;
    }

    /**
     * Add object to specified position in the list and update the owner. Added
     * objects are removed from the list of deleted objects in the owner.
     * 
     * @param iObj
     *            The index at which the specified element is to be inserted.
     * @param obj
     *            The object to be stored at the specified position.
     * @throws NullPointerException
     *             If the object is null.
     * @throws IllegalArgumentException
     *             If the object is already in the list.
     * 
     * @see java.util.List#add(int, java.lang.Object)
     */
    public void add(int iObj, Object obj)
    {
        if ( obj == null ) {
            throw new NullPointerException("null can not be added to a model list");
        }
        // During loadFromOMR the duplicate check is skipped. If the metadata list names the same
        // object twice, the list holds it twice.
        if ( !m_bInLoadFromOMR && m_lObjects.contains(obj) ) {
            throw new IllegalArgumentException("object is already in model list: " + obj);
        }

        // The add filter runs after the null and duplicate checks. With the default filter, an
        // object matching none of the allowed types is refused.
        if ( !m_filterAdd.pass(obj) ) {
            throw new IllegalArgumentException("object does not pass the add filter");
        }

        addImpl(iObj, obj);
    }

    /**
     * Add the object to the list. Added objects are removed from the list of
     * deleted objects.
     * 
     * @param iObj
     *            Index of object to be added to list.
     * @param obj
     *            The object to be added to list.
     */
    protected void addImpl(int iObj, Object obj)
    {
        // The compound edit groups this add with any undoable edits made by the hooks or the
        // owner, so a single undo reverses them all. The finally keeps start and end paired when a
        // step throws.
        m_owner.startCompoundUndoable();

        try {
            // The hooks run only for direct calls, not when an undo or redo replays the add.
            if ( !m_bInUndoOrRedo )
                preAdd(obj);

            // The object leaves the owner's deleted objects before it is inserted, so an object
            // removed and then added back is not deleted when the owner saves. With the default
            // filter this happens only in SAVE_AS_OWNER_OF_OBJECTS mode.
            if ( m_filterDelete.pass(obj) ) {
                m_owner.removeFromDeletedObjects((IPersistableObject)obj);
            }
            m_lObjects.add(iObj, obj);

            // The owner listens to an object only while it is in the list. removeImpl drops the
            // listener again.
            if ( m_bNotifyOwner ) {
                if ( obj instanceof IPersistableObject ) {
                    ((IPersistableObject)obj).addNotifyListener(m_owner);
                }
            }

            if ( m_bEventsEnabled ) {
                m_owner.fireModelChangedEvent(m_aEventIDs[0], obj);
            }
            if ( m_owner.isUndoSupported() ) {
                // The insert index is recorded, so undo removes by position. This relies on the
                // list being in the state it had right after this add.
                m_owner.undoableEditHappened(new AddUndoable(iObj, obj));
            }

            if ( !m_bInUndoOrRedo )
                postAdd(obj);
        } finally {
            m_owner.endCompoundUndoable();
        }
    }

    /**
     * Called before the object is added.
     * 
     * @param obj the object being added.
     */
    protected void preAdd(Object obj)
    {
    }

    /**
     * Called after the object is added.
     * 
     * @param obj the object that was just added.
     */
    protected void postAdd(Object obj)
    {
    }

    /**
     * @param iObject The index of the object.
     * @return The object.
     * 
     * @see java.util.List#remove(int)
     */
    public Object remove(int iObject)
    {
        // Removal by index, remove(Object), clear and the undoables all go through removeImpl.
        // Overriding it covers every removal path.
        return removeImpl(iObject);
    }

    /**
     * Called before the object is removed.
     * 
     * @param obj the object being removed.
     */
    protected void preRemove(Object obj)
    {
    }

    /**
     * Called after the object is removed.
     * 
     * @param obj the object was just removed.
     */
    protected void postRemove(Object obj)
    {
    }

    /**
     * Remove object from list. Objects removed are added to the list of deleted
     * objects in the owner.
     * 
     * @param iObject
     *            The index of the object to remove.
     * @return The object.
     */
    protected Object removeImpl(int iObject)
    {
        // The object is fetched before the compound edit starts, so a bad index throws
        // IndexOutOfBoundsException with no edit begun. Every element is expected to be an
        // IObject.
        IObject object = (IObject)m_lObjects.get(iObject);

        m_owner.startCompoundUndoable();
        try {
            if ( !m_bInUndoOrRedo )
                preRemove(object);

            // The owner listener is dropped before the object leaves the list, mirroring addImpl.
            if ( m_bNotifyOwner ) {
                if ( object instanceof IPersistableObject ) {
                    ((IPersistableObject)object).removeNotifyListener(m_owner);
                }
            }

            m_lObjects.remove(iObject);
            // Only persistable objects can be queued in the owner's deleted objects. With the
            // default filter this happens only in SAVE_AS_OWNER_OF_OBJECTS mode.
            if ( m_filterDelete.pass(object) ) {
                if ( object instanceof IPersistableObject ) {
                    m_owner.addToDeletedObjects((IPersistableObject)object);
                }
            }
            if ( m_bEventsEnabled ) {
                m_owner.fireModelChangedEvent(m_aEventIDs[1], object);
            }

            if ( m_owner.isUndoSupported() ) {
                // The index the object came from is stored, so undo reinserts it at the same
                // position.
                m_owner.undoableEditHappened(new RemoveUndoable(iObject, object));
            }

            if ( !m_bInUndoOrRedo )
                postRemove(object);
        } finally {
            m_owner.endCompoundUndoable();
        }

        return object;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#clear()
     */
    public void clear()
    {
        // Elements are removed from the front one by one. Each removal fires its own remove event
        // and may queue a deleted object. The enclosing compound edit lets one undo restore them
        // all. An empty list fires nothing.
        m_owner.startCompoundUndoable();
        try {
            while ( !m_lObjects.isEmpty() ) {
                remove(0);
            }
        } finally {
            m_owner.endCompoundUndoable();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#addAll(java.util.Collection)
     */
    public boolean addAll(Collection collection)
    {
        // Bulk and replacing operations are refused, so every change passes through add, remove or
        // move and gets their checks, events and undo.
        throw new UnsupportedOperationException("addAll is not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int iObject, Collection collection)
    {
        throw new UnsupportedOperationException("addAll is not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection collection)
    {
        throw new UnsupportedOperationException("removeAll is not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection collection)
    {
        throw new UnsupportedOperationException("retainAll is not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#set(int, java.lang.Object)
     */
    public Object set(int iObject, Object object)
    {
        throw new UnsupportedOperationException("set is not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(Object object)
    {
        throw new UnsupportedOperationException("lastIndexOf is not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.List#subList(int, int)
     */
    public List subList(int iFromBegin, int iToEnd)
    {
        throw new UnsupportedOperationException("subList is not supported");
    }

    /**
     * @return The string representation.
     */
    public String toString()
    {
        return m_lObjects.toString();
    }

    /**
     * Return true if this list saves changed objects and any of the contained
     * objects have been changed locally.
     * 
     * @return Whether the object has been changed.
     * @see IPersistableObject#isChanged
     */
    public boolean isChanged()
    {
        // Only lists that save changed objects report changes. Every element must be an
        // IPersistableObject or the cast throws.
        if ( m_bSaveChangedObjects ) {
            for ( int iObject = 0; iObject < m_lObjects.size(); iObject++ ) {
                IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
                if ( object.isChanged() ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return true if the all of the objects in the list are complete.
     * 
     * @return true if all objects are complete.
     * @see IPersistableObject#isComplete
     */
    public boolean isComplete()
    {
        // An empty list counts as complete.
        for ( int iObject = 0; iObject < m_lObjects.size(); iObject++ ) {
            IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
            if ( !object.isComplete() ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the reasons why the objects in the list are incomplete.
     * 
     * @return A list of reasons.
     * @see IPersistableObject#getReasonsIncomplete()
     */
    public List getReasonsIncomplete()
    {
        // Reasons are gathered in list order. An empty list yields an empty result.
        List reasons = new ArrayList();
        for ( int iObject = 0; iObject < m_lObjects.size(); iObject++ ) {
            IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
            reasons.addAll(object.getReasonsIncomplete());
        }
        return reasons;
    }

    /**
     * Persist the list of objects into the OMR.
     * 
     * @param omr The adapter to use to get objects.
     * @param lAssociation List to fill with objects for the association.
     * @throws MdException If error accessing the OMR.
     * @throws RemoteException If a remote exception occurs.
     * @see #loadFromOMR(OMRAdapter, List)
     */
    public void saveToOMR(OMRAdapter omr, List lAssociation) throws MdException, RemoteException
    {
        // The association is rebuilt from scratch, so it ends up holding exactly this list's
        // objects in list order.
        lAssociation.clear();
        for ( int iObject = 0; iObject < m_lObjects.size(); iObject++ ) {
            IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
            if ( m_bSaveChangedObjects ) {
                // Each object is saved before its metadata object is acquired, so the association
                // refers to the saved state.
                object.saveToOMR(omr);
            }
            Root mdoObject = omr.acquireOMRObject(object);
            lAssociation.add(mdoObject);
        }
    }

    /**
     * Load the objects in this list from the OMR using the specified omr
     * adapter. Existing objects are kept and updated. If the objects exist as
     * objects but are move or removed then these events are fired. If an object
     * in the list of OMR objects is not an object in this list an add even is
     * fired.
     * 
     * @param omr
     *            The adapter to use to convert objects.
     * @param loMDObjects
     *            List of metadata objects that need to be converted.
     * @throws MdException
     *             If error accessing the OMR.
     * @throws RemoteException
     *             If a remote exception occurs.
     * @see #saveToOMR(OMRAdapter,java.util.List)
     */
    public void loadFromOMR(OMRAdapter omr, List loMDObjects) throws MdException, RemoteException
    {
        // While this flag is set, add skips its duplicate check. The finally clears the flag even
        // if loading fails.
        m_bInLoadFromOMR = true;
        try {
            IPersistableObject object;
            int nObjects = loMDObjects.size();

            // go through the list and
            // 1. check that each object at each index is the same as the objects
            // and if not then either add a new object or move the existing
            // object.
            ((ArrayList)m_lObjects).ensureCapacity(nObjects);
            // This loop reorders the list in place to match loMDObjects. For current [A,B,C] and
            // metadata [B,D], B moves from 1 to 0, giving [B,A,C]. D is then added at 1, giving
            // [B,D,A,C]. The tail A and C is removed last, leaving [B,D].
            for ( int iObject = 0; iObject < nObjects; iObject++ ) {
                Root mdoObject = (Root)loMDObjects.get(iObject);
                // acquireObject returns the model's existing instance for a known ID. That is what
                // lets the identity comparison below recognise objects already in the list.
                object = (IPersistableObject)omr.acquireObject(mdoObject);
                // Entries before iObject are already in place, so only later positions are
                // searched for an existing copy.
                if ( (iObject >= m_lObjects.size()) || (m_lObjects.get(iObject) != object) ) {
                    // new object or moved object
                    int iCurrent = nextIndexOf(iObject + 1, object);
                    if ( iCurrent == -1 ) {
                        add(iObject, object);
                    } else {
                        move(object, iObject);
                    }
                }
            }
            // 2. remove extra objects at the end of the list
            while ( nObjects < m_lObjects.size() ) {
                // Extra objects go through removeImpl. They fire remove events and may be queued
                // in the owner's deleted objects.
                remove(nObjects);
            }
        } finally {
            m_bInLoadFromOMR = false;
        }
    }

    /**
     * Find the index of the object, comparing by identity, starting at iStart.
     * 
     * @param iStart
     *            The index to start searching at.
     * @param object
     *            The object to find.
     * @return The index of the object or -1 if it is not found.
     */
    private int nextIndexOf(int iStart, Object object)
    {
        // The comparison is by identity, unlike indexOf, which uses equals.
        for ( int iObject = iStart; iObject < m_lObjects.size(); iObject++ ) {
            if ( m_lObjects.get(iObject) == object ) {
                return iObject;
            }
        }
        return -1;
    }

    /**
     * Delete the objects, just telling the object they are deleted.
     * @see IModel#delete
     * @see #deleteFromOMR(OMRAdapter)
     */
    public void delete()
    {
        // must just tell objects they are being deleted.
        if ( !m_bDeleteRemovedObjects ) {
            // Only a list that owns its objects, created with SAVE_AS_OWNER_OF_OBJECTS, may delete
            // them.
            throw new UnsupportedOperationException(
                "Delete a model list that is not the owner of the contained objects");
        }
        // The objects are told they are deleted but stay in the list.
        for ( int iObject = 0; iObject < m_lObjects.size(); iObject++ ) {
            IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
            object.delete();
        }
    }

    /**
     * Delete the objects, deleting them from the metadata repository.
     * 
     * @throws MdException
     *             If an error occurs while accessing the om
     * @throws RemoteException
     *             If a remote exception occurs.
     * @see IModel#deleteFromOMR(OMRAdapter)
     * @see #delete()
     */
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if ( !m_bDeleteRemovedObjects ) {
            // The same ownership rule as delete applies before anything is removed from the
            // repository.
            throw new UnsupportedOperationException(
                "Delete from OMR of a model list that is not the owner of the contained objects");
        }
        for ( int iObject = 0; iObject < m_lObjects.size(); iObject++ ) {
            IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
            object.deleteFromOMR(omr);
        }
    }

    /**
     * Undoable for moving an object right or left.
     * @see AbstractUndoableEdit
     * 
     */
    private class MoveUndoable extends AbstractUndoableEdit
    {
        /** The object that was moved. */
        private Object m_object;

        /** The index the object was moved to. */
        private int m_iTo;

        /** The index the object was moved from. */
        private int m_iFrom;

        /**
         * Constructor.
         * 
         * @param object
         *            The object that was moved.
         * @param iFrom
         *            The index the object was moved from.
         * @param iTo
         *            The index the object was moved to.
         */
        public MoveUndoable(Object object, int iFrom, int iTo) 
        {
            m_object = object;
            m_iTo = iTo;
            m_iFrom = iFrom;
        }

        /**
         * Undoes the move by moving the object to the index it was moved
         * from.
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo()
        {
            super.undo();
            move(m_object, m_iFrom);
        }

        /**
         * Redoes the move by moving the object to the index it was moved
         * to.
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo()
        {
            super.redo();
            move(m_object, m_iTo);
        }

        /** Releases the object so the reference can be garbage collected. @see javax.swing.undo.AbstractUndoableEdit#die() */
        public void die()
        {
            m_object = null;
        }
    }

    /**
     * Undoable for removing an object from the list.
     * @see AbstractUndoableEdit
     * 
     */
    private class RemoveUndoable extends AbstractUndoableEdit
    {
        /** The index the object was removed from. */
        private int m_iObject;

        /** The object that was removed. */
        private Object m_object;

        /**
         * Constructor.
         * 
         * @param iObject
         *            The index the object was removed from.
         * @param object
         *            The object that was removed.
         */
        public RemoveUndoable(int iObject, Object object) 
        {
            m_iObject = iObject;
            m_object = object;
        }

        /**
         * Undoes a removal by adding the object again.
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo()
        {
            super.undo();
            // The flag makes addImpl skip preAdd and postAdd. The finally resets it even if the
            // add throws.
            m_bInUndoOrRedo = true;
            try {
                // This goes through add, so the null, duplicate and add-filter checks apply again.
                add(m_iObject, m_object);
            } finally {
                m_bInUndoOrRedo = false;
            }
        }

        /**
         * Redoes the removal of the object from the list.
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo()
        {
            super.redo();
            m_bInUndoOrRedo = true;
            try {
                remove(m_iObject);
            } finally {
                m_bInUndoOrRedo = false;
            }
        }

        /** Releases the object so the reference can be garbage collected. @see javax.swing.undo.AbstractUndoableEdit#die() */
        public void die()
        {
            m_object = null;
        }
    }

    /**
     * Undoable for adding an object. Undo removes it by index, and redo inserts it again at the
     * same index.
     */
    private class AddUndoable extends AbstractUndoableEdit
    {
        /** The index the object was added. */
        private int m_iObject;

        /** The object that was added. */
        private Object m_object;

        /**
         * Constructor.
         * 
         * @param iObject
         *            The index the object was added at.
         * @param object
         *            The object that was added.
         */
        public AddUndoable(int iObject, Object object) 
        {
            m_iObject = iObject;
            m_object = object;
        }

        /**
         * Undoes an add by removing the object.
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo()
        {
            super.undo();
            m_bInUndoOrRedo = true;
            try {
                // The object is removed by its stored index, not by identity, so the list must be
                // in the state it had right after the add.
                ModelList.this.remove(m_iObject);
            } finally {
                m_bInUndoOrRedo = false;
            }
        }

        /**
         * Redoes the add with the object and index.
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo()
        {
            super.redo();
            m_bInUndoOrRedo = true;
            try {
                ModelList.this.add(m_iObject, m_object);
            } finally {
                m_bInUndoOrRedo = false;
            }
        }

        /** Removes the reference to the object so it can be garbage collected. @see javax.swing.undo.AbstractUndoableEdit#die() */
        public void die()
        {
            m_object = null;
        }
    }

    /**
     * Default implementation of the add filter checks to see if the object
     * is of the allowed type.
     * 
     */
    private class DefaultAddFilter implements IFilter
    {
        /**
         * Default implementation of the pass method checks if the object
         * is of the allowed type. If no allowed types are set, every object
         * passes.
         * 
         * @param obj the object to check.
         * @return true if the object is the type allowed.
         */
        public boolean pass(Object obj)
        {
            // An object passes when it is an instance of any allowed type. Null allowed types pass
            // everything, and an empty array passes nothing.
            if ( m_aAllowedTypes != null ) {
                for ( int iAllowedType = 0; iAllowedType < m_aAllowedTypes.length; iAllowedType++ ) {
                    if ( m_aAllowedTypes[iAllowedType].isInstance(obj) ) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

    }

    /**
     * Default filter used for deletion. By default we try to delete objects
     * when removing from a list unless other isntructions are set. We do this
     * by calling the default behavior of returning the value of
     * <code>m_bDeleteRemovedObjects</code>
     * @see IFilter
     * 
     */
    private class DefaultDeleteFilter implements IFilter
    {
        /**
         * Filter the deleting of the objects by delagating it to the 
         * value of <code>m_bDeleteRemovedObjects</code>
         * 
         * @param obj The object to check.
         * @return true unless we are set to not delete removed objects.
         */
        public boolean pass(Object obj)
        {
            // The object is ignored. The result depends only on the persistence type given to the
            // constructor.
            return m_bDeleteRemovedObjects;
        }
    };

}
