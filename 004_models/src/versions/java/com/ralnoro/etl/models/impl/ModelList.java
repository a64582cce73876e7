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
 * ModelList - generic list implementation for extension model classes.
 * <br>
 * This list implementation has only a subset of the full List
 * implementation - those methods not supported operations will throw
 * UnsupportedOperationExceptions.  This subset of <code>List</code>
 * functionality is all that is really required in most extension models.
 * <br>
 * The list notifies it's owner when the list has been changed (objects
 * have been added or removed).  The contained objects are treated as
 * <code>IPersistableObject</code>s when the list is asked for its
 * changed, complete, and reasons incomplete state.
 * <br>
 * A list also handles saves of the contained objects.  Lists are used
 * to contain metadata/meta-object associations when simple
 * <code>OMRAdapter.acquireObject</code> operations are not used.
 * <br>
 * Lists will fire ModelChangedEvents through an owning model when
 * elements of the list are added, removed and moved.
 * <br>
 * If the list is the owner of the contained objects, the contained
 * objects are deleted when the list is deleted.  Furthermore they are
 * deleted from the OMR when the list itself is deleted from the OMR.
 */
public class ModelList implements List {
	/**
	 * Constants for saving the objects in a list to the OMR:
	 * <br>
	 * SAVE_BY_OWNER -       Owner will decide whether or not to call
	 *                       <code>saveToOMR</code> on the contained
	 *                       objects during an <code>Resource.saveToOMR</code>
	 *                       operation.
	 * <br>
	 * SAVE_REFERENCES_ONLY -  Will not call <code>saveToOMR</code> on
	 *                         the contained objects during an
	 *                         <code>Resource.saveToOMR</code>, will
	 *                         always acquire meta-objects for contained
	 *                         objects when constructing an OMR
	 *                         associations.
	 * <br>
	 * SAVE_CHANGED_OBJECTS -  Will call <code>saveToOMR</code> on the
	 *                         contained objects during an
	 *                         <code>Resource.saveToOMR</code> operation,
	 *                         always acquire meta-objects for contained
	 *                         objects when constructing an OMR
	 *                         associations.
	 * <br>
	 * SAVE_AS_OWNER_OF_OBJECTS - Always save changed objects, and delete
	 *                            removed objects from the OMR.                    
	 */
	public final static int SAVE_BY_OWNER = 0;
	/**
	 * The numeric order matters: the constructor compares these with >= and ==.
	 */
	public final static int SAVE_REFERENCES_ONLY = 1;
	public final static int SAVE_CHANGED_OBJECTS = 2;
	public final static int SAVE_AS_OWNER_OF_OBJECTS = 3;
	
	/**
	 * Internal collection of objects.
	 */
	private List m_lObjects;
	
	/**
	 * Reference to owner.
	 */
	private AbstractPersistableObject m_owner;
	
	/**
	 * Will removed objects be deleted from the OMR.
	 */
	private boolean m_bDeleteRemovedObjects;

	/**
	 * Will changed objects in this collection be pre-saved to the OMR on
	 * a <code>Resource.saveToOMR</code> operation
	 */
	private boolean m_bSaveChangedObjects;
	
	/**
	 * Will ModelChanged events be fired when objects are added to and
	 * removed from this list.
	 */
	private boolean m_bEventsEnabled;
	
	/**
	 * Will the owner be notified when persistable objects contained in
	 * this list send notification events.
	 */
	private boolean m_bNotifyOwner;
	
	/**
	 * Array of allowed classes for contained objects.
	 */
	private Class[] m_aAllowedTypes;
	
	/**
	 * Event ids for added objects, removed objects and, optionally,
	 * moved objects.
	 */
	private String[] m_aEventIDs;
	
	/**
	 * Name of list used to help distinguish multiple lists in the same
	 * model object.
	 */
	private String m_sName;
	
	/**
	 * Filter for objects to removed from the OMR
	 */
	private IFilter m_filterDelete;
	
	/**
	 * Filter for objects to be added to a list.
	 */
	private IFilter m_filterAdd;
	
	/**
	 * Are we handling an undo or redo operation
	 */
	private boolean m_bInUndoOrRedo;
	
	/**
	 * Set only while loadFromOMR runs. It lets add accept an object already present in the list.
	 */
	private boolean m_bInLoadFromOMR;

	/**
	 * Class object of IObject, resolved on first use.
	 */
	static Class iObjectClass;

	/**
	 * Constructs a model list that will fire model changed events to the
	 * specified model.  The add and remove event ids specify the event
	 * id to use for adds and removes from the list.
	 * 
	 * @param owner The model root that will own this list and fire
	 *                  the model changed events.
	 * @param aEventIDs An array containing the id for added events, removed
	 *                  events, and moved events.
	 */
	public ModelList(AbstractPersistableObject owner, String[] aEventIDs) 
	{
		// SAVE_BY_OWNER leaves both saving and deleting of contained objects off.
		this(owner, aEventIDs, SAVE_BY_OWNER);
	}

	/**
	 * Constructs a model list that will fire model changed events to the
	 * specified model.  The add and remove event ids specify the event
	 * id to use for adds and removes from the list.
	 * If the event id has more then one value, the first one will be
	 * used for model changed events triggered by additions.  The second
	 * will be used for removals.  If the event id has a third value, the
	 * third element will be used for moves.
	 * 
	 * @param owner The model root that will own this list and fire
	 *                  the model changed events.
	 * @param aEventIDs An array containing the id for added events, removed
	 *                  events, and moved events.
	 * @param ePersistenceType The type of persistence operation to be
	 *         performed for contained objects during a saveToOMR call.
	 */
	public ModelList(AbstractPersistableObject owner, 
		             String[] aEventIDs,
		             int ePersistenceType) 
	{
		if((aEventIDs.length >= 2) || (aEventIDs.length <= 3))
		{
			m_owner = owner;
			// This relies on the constants' order. Both SAVE_CHANGED_OBJECTS (2) and
			// SAVE_AS_OWNER_OF_OBJECTS (3) save contained objects, while only 3 deletes removed
			// ones.
			m_bSaveChangedObjects = ePersistenceType >= SAVE_CHANGED_OBJECTS;
			m_bDeleteRemovedObjects = ePersistenceType == SAVE_AS_OWNER_OF_OBJECTS;
			m_bEventsEnabled = true;
			m_aEventIDs = aEventIDs;
			m_lObjects = new ArrayList();
			m_filterAdd = new DefaultAddFilter();
			m_filterDelete = new DefaultDeleteFilter();
		}
		else
		{
			throw new IllegalArgumentException("event ids must have two or three ids");
		}
	}
	
	/**
	 * Constructs a model list that will fire model changed events to the
	 * specified model.  The add and remove event ids specify the event
	 * id to use for adds and removes from the list.
	 * If the event id has more then one value, the first one will be
	 * used for model changed events triggered by additions.  The second
	 * will be used for removals.  If the event id has a third value, the
	 * third element will be used for moves.  A list can only contain
	 * objects that are of the specified type passed in.
	 * 
	 * @param owner The model root that will own this list and fire
	 *                  the model changed events.
	 * @param aEventIDs An array containing the id for added events, removed
	 *                  events, and moved events.
	 * @param ePersistenceType The type of persistence operation to be
	 *         performed for contained objects during a saveToOMR call.
	 * @param clsAllowedType The type that objects must be of in order
	 *        to exist in this list
	 */
	public ModelList(AbstractPersistableObject owner, 
			         String[] aEventIDs,
			         int ePersistenceType,
			         Class clsAllowedType)
	{
		this(owner,aEventIDs,ePersistenceType);
		this.setAllowedTypes(new Class[] {clsAllowedType});
	}
	
	/**
	 * Sets the allowed list of types of objects contained in this 
	 * collection.
	 * 
	 * @param aAllowedTypes The classed allowed in this collection.
	 */
	public void setAllowedTypes(Class[] aAllowedTypes) 
	{
		if(aAllowedTypes != null)
		{
			for(int iType = 0; iType < aAllowedTypes.length; iType++)
			{
				// The IObject class is looked up by name once and cached in the static field.
				if((iObjectClass == null ? (iObjectClass = ModelList.classForName("com.ralnoro.etl.models.IObject")) : iObjectClass).isAssignableFrom(aAllowedTypes[iType]) == false)
				{
					throw new IllegalArgumentException("class of contained objects must implement IObject: " +
				 	                               aAllowedTypes[iType].getName());
				}
			}
		}
		// A null array lifts the type restriction, so the default add filter passes everything. An
		// empty array makes the default add filter reject every object.
		m_aAllowedTypes = aAllowedTypes;
	}
	
	/**
	 * Gets types of allowed by the list.
	 */
	public Class[] getAllowedTypes() {
		return m_aAllowedTypes;
	}
	
	/**
	 * Sets the name of the list.  This is used to help distinguish
	 * multiple lists in the same owning model object.
	 * 
	 * @param sName the name of the list.
	 */
	public void setName(String sName) 
	{
		m_sName = sName;
	}
	
	/**
	 * Gets the name of the list to help distinguish multiple lists
	 * in the same owning model object.
	 * 
	 * @return the name of the list
	 */
	public String getName() 
	{
		return m_sName;
	}
	
	/**
	 * Sets the filter used by the list to determine objects that will be
	 * deleted from the OMR when removed from the List.
	 * 
	 * @param filter The filter use to determine objects to be deleted from
	 *               the OMR.
	 */
	public void setDeleteFilter(IFilter filter)
	{
		if(filter == null)
		{
			throw new NullPointerException("DeleteFilter cannot be null!");
		}
		m_filterDelete = filter;
	}
	
	/**
	 * Gets the filter used by this list to determine objects to be
	 * deleted from the OMR.
	 * 
	 * @return The filter used to determine objects to be deleted from
	 *         the OMR
	 */
	public IFilter getDeleteFilter()
	{
		return m_filterDelete;
	}
	
	/**
	 * Sets the filter used by the list to determine objects to be added
	 * to the list.
	 * 
	 * @param filter add filter to use for this list
	 */
	public void setAddFilter(IFilter filter)
	{
		if(filter == null)
		{
			throw new NullPointerException("AddFilter cannot be null!");
		}
		m_filterAdd = filter;
	}
	
	/**
	 * Gets the filter used by this list to determine objects that may be
	 * added to the list.
	 * 
	 * @return The filter used by internal addition logic.
	 */
	public IFilter getAddFilter()
	{
		return m_filterAdd;
	}
	
	/**
	 * Turn listening on or off for ModelChangedEvents when
	 * objects are added to and removed from this list.  By default this
	 * value is true.  It may be useful in various situations to turn
	 * off events.  Such as when loading from an OMR.
	 * 
	 * @param bEventsEnabled - whether to enable ModelChangedEvents
	 */
	public void setEventsEnabled(boolean bEventsEnabled)
	{
		m_bEventsEnabled = bEventsEnabled;
	}
	
	/**
	 * Are ModelChangedEvents enabled for adds and removes from
	 * this list.
	 * 
	 * @return true if ModelChangedEvents are enabled, false otherwise.
	 */
	public boolean areEventEnabled()
	{
		return m_bEventsEnabled;
	}
	
	/**
	 * Sets whether or not list will notify it's owner through a
	 * model changed event when objects are persistable objects
	 * in the list change during the course of this list's lifetime.
	 * 
	 * @param bNotifyOwner notify the owner on notification events from
	 *        the persistable objects in this list.
	 */
	public void setOwnerNotified(boolean bNotifyOwner)
	{
		m_bNotifyOwner = bNotifyOwner;
	}
	
	/**
	 * Is this list going to pass iPersistableObject notifications onto
	 * the owner.
	 * 
	 * @return true, owner notification is on, false, owner notification
	 *         is off.
	 */
	public boolean isOwnerNotified()
	{
		return m_bNotifyOwner;
	}
	
	/**
	 * Moves an object in the list to another location in the list.
	 * 
	 * @param obj object to move
	 * @param iTo new location
	 */
	public void move(Object obj,
		             int iTo)
	{
		int iFrom = m_lObjects.indexOf(obj);
		
		if(iFrom == -1)
		{
			throw new IllegalArgumentException("Object not found in list");
		}
		
		// iTo is an index into the list after the object is taken out, so it must lie in
		// 0..size()-1. Example: [A,B,C] with move(A,2) gives [B,C,A].
		m_lObjects.remove(iFrom);
		m_lObjects.add(iTo,obj);
		
		if(m_bEventsEnabled)
		{
			// With only two event ids, a move is reported as a removal followed by an addition.
			if(m_aEventIDs.length >= 3)
			{
				m_owner.fireModelChangedEvent(m_aEventIDs[2],obj);
			}
			else
			{
				m_owner.fireModelChangedEvent(m_aEventIDs[1],obj);
				m_owner.fireModelChangedEvent(m_aEventIDs[0],obj);
			}
		}
		
        if(m_owner.isUndoSupported())
        {
        	// Both positions are kept so undo can move the object back to where it started.
        	m_owner.undoableEditHappened(new MoveUndoable(obj,iFrom,iTo));
        }		
	}
	
	/**
	 * Returns the number of objects in this collection.
	 * 
	 * @return number of objects in this collection.
	 */
	public int size() 
	{
		return m_lObjects.size();
	}
	
	/**
	 * Returns <tt>true</tt> if the specified object is another <tt>List</tt>
	 * object with the same data and same ordering.
	 * 
	 * @param o object to be compared for equality with this list
	 * @return <tt>true</tt> if the specified object is the same as this
	 *		   list
	 */
	public boolean equals(Object o) 
	{
		if (o == this)
		{
			return true;
		}
		
		if(!(o instanceof List))
		{
			return false;
		}
	
		ListIterator it1 = m_lObjects.listIterator();
		ListIterator it2 = ((List) o).listIterator();	
	
		while(it1.hasNext() && it2.hasNext())
		{
			Object obj1 = it1.next();
			Object obj2 = it2.next();
			// Elements are compared pairwise with equals against any List, and two nulls count as
			// equal.
			if ((obj1 == null ? obj2 != null : !obj1.equals(obj2)))
			{
				return false;
			}
		}
	
		// The lists are equal only if both iterators run out together, so a shorter list never
		// equals a longer one.
		return !(it1.hasNext() || it2.hasNext());		
	}
	
	/**
	 * Is the list empty?
	 * 
	 * @return true is this list is empty, false otherwise
	 */
	public boolean isEmpty()
	{
		return m_lObjects.isEmpty();
	}
	
	/**
	 * Does the list contain object.
	 * 
	 * @param obj object to check for existence in list
	 * @return true if obj is in the list, false otherwise.
	 */
	public boolean contains(Object obj)
	{
		return m_lObjects.contains(obj);
	}
	
	/**
	 * Returns the index in this list of the first occurrence of the
	 * specified element, or -1 if this list does not contain this
	 * element.  More formally, returns the lowest index <tt>i</tt> such that
	 * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>, or -1 if there
	 * is no such index.
	 *
	 * @param obj element to search for.
	 * @return the index in this list of the first occurrence of the
	 * 		   specified element, or -1 if this list does not contain this
	 *		   element.
	 */
	public int indexOf(Object obj)
	{
		return m_lObjects.indexOf(obj);
	}
	
	/**
	 * Gets an iterator over the objects in this list.
	 * 
	 * @return an iterator over the objects in this list
	 */
	public Iterator iterator()
	{
		return m_lObjects.iterator();
	}
	
	/**
	 * Gets a list iterator over the objects in this list.
	 * 
	 * @return an list iterator over the objects in this list
	 */
	public ListIterator listIterator()
	{		
		return m_lObjects.listIterator();
	}
	
	/**
	 * Gets a list iterator over the objects in this list that is placed
	 * at the specified index.
	 * 
	 * @param index index into the list to place list iterator
	 * @return a list iterator over the objects in this list
	 */
	public ListIterator listIterator(int index)
	{		
		return m_lObjects.listIterator(index);
	}
	
	/**
	 * Does this list contain all objects in the collection.
	 * 
	 * @param c collection of objects to check for containment.
	 * @return true if all objects from c exist this list, false otherwise.
	 */
	public boolean containsAll(Collection c)
	{
		return m_lObjects.containsAll(c);
	}
	
	/**
	 * Get the object located at the specified index within the the list.
	 * 
	 * @param iObject index of the object to retrieve
	 * @return object at specified index
	 * 
	 * @exception IndexOutOfBoundsException if the index is not in the list
	 */
	public Object get(int iObject) 
	{		
		return m_lObjects.get(iObject);
	}
	
	/**
	 * Gets all objects in the list as an array of objects.
	 * 
	 * @return An array containing all objects in the list.
	 */
	public Object[] toArray() 
	{		
		return m_lObjects.toArray();
	}
	
	/**
	 * Gets all components of the model list that fits in to the passed
	 * in array.  If the passed in array
	 * is not large enough to hold all of the components, then an array with the 
	 * correct number elements in it is returned.
	 * 
	 * @param aObjects The array to place the components in
	 * @return  An array containing all objects in the list.
	 */
	public Object[] toArray(Object[] aObjects)
	{
		return m_lObjects.toArray(aObjects);
	}
	
	/**
	 * Adds an object to the end of the list.
	 * 
	 * @param obj object to add to the end of the list
	 */
	public boolean add(Object obj) 
	{
		// Appending uses the indexed add, so the same null, duplicate and filter checks apply.
		add(m_lObjects.size(),obj);
		return true;
	}
	
	/**
	 * Removes the first occurrence in this list of the specified element.
	 * If this list does not contain the element, it is unchanged.  More
	 * formally, removes the element with the lowest index i such that
	 * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt> (if such
	 * an element exists).
	 *
	 * @param obj element to be removed from this list, if present.
	 * @return <tt>true</tt> if this list contained the specified element.
	 */
	public boolean remove(Object obj) 
	{
		// The object is located with equals, and the first match is removed through the full
		// removal path.
		int iObject = indexOf(obj);
		
		if(iObject == -1)
		{
			return false;
		}
		else
		{
			remove(iObject);		
		}

		return true;
	}
	
	/**
	 * Add an object to the list at the specified index within the list
	 * 
	 * @param iObj index within list to add the object
	 * @param obj object to add
	 */
	public void add(int iObj,
		            Object obj)
	{		
		// Null is rejected because later steps call methods on the object and cast it.
		if(obj == null)
		{
			throw new NullPointerException("null can not be added to a model list");
		}
		
		// During a load the duplicate check is skipped. An association that names the same object
		// twice can then be mirrored, since the search above only looks past the current slot.
		if(!m_bInLoadFromOMR && m_lObjects.contains(obj))
		{
			throw new IllegalArgumentException("object is already in model list: " + obj);
		}
		
		// A replaced add filter takes over the allowed-type check done by the default filter.
		if(!m_filterAdd.pass(obj))
		{
			throw new IllegalArgumentException("object does not pass the add filter");
		}
		
		addImpl(iObj,obj);		
	}
	
	protected void addImpl(int iObj,
                           Object obj)
    {
		// All edits from the hooks, the deleted-objects change and the add itself are grouped, so
		// one undo reverts them together.
		m_owner.startCompoundUndoable();
		try
		{
			// Hooks are skipped during undo and redo. Their own effects are reverted or replayed
			// through the compound edit and must not run twice.
			if(!m_bInUndoOrRedo) preAdd(obj);
			
			// A re-added object is taken off the owner's deleted-objects list, so it is not
			// deleted from the OMR at save. When the delete filter passes, the object must be an
			// IPersistableObject.
			if(m_filterDelete.pass(obj))
			{
				m_owner.removeFromDeletedObjects((IPersistableObject)obj);
			}

			m_lObjects.add(iObj,obj);		

			// The notify flag is read here and again at removal, so it should not change while the
			// list holds objects.
			if(m_bNotifyOwner && (obj instanceof IPersistableObject))
			{
				((IPersistableObject) obj).addNotifyListener(m_owner);
			}
			
			if(m_bEventsEnabled)
			{
				m_owner.fireModelChangedEvent(m_aEventIDs[0],obj);
			}
			
	        if(m_owner.isUndoSupported())
	        {
	        	// The insertion index is recorded, so undo removes by position and relies on later
	        	// edits having been undone first.
	        	m_owner.undoableEditHappened(new AddUndoable(iObj,obj));
	        }
	        
			if(!m_bInUndoOrRedo) postAdd(obj);
		}
		finally
		{
			m_owner.endCompoundUndoable();
		}
    }
	
	/**
	 * Called before an add of any kind.
	 * 
	 * @param obj The object being added.
	 */
	protected void preAdd(Object obj)
	{
		
	}
	
	/**
	 * Called after an add of any kind.
	 * 
	 * @param obj The object that was added.
	 */
	protected void postAdd(Object obj)
	{
		
	}
	
	/**
	 * Removes an object from the list at the specified index.
	 * 
	 * @param iObject index of object to removeImpl from the list
	 */
	public Object remove(int iObject)
	{
		return removeImpl(iObject);
	}
	
	/**
	 * Called before removal from the list.
	 * 
	 * @param obj The object being removed.
	 */
	protected void preRemove(Object obj)
	{
		
	}
	
	/**
	 * Called after removal from the list.
	 * 
	 * @param obj The object that was removed.
	 */
	protected void postRemove(Object obj)
	{
		
	}
	
	/**
	 * Removes an object from the list at the specified index.
	 * 
	 * @param iObject index of object to removeImpl from the list
	 */
	protected Object removeImpl(int iObject)
	{
		// Every element must implement IObject. setAllowedTypes enforces this only when allowed
		// types are set.
		IObject object = (IObject) m_lObjects.get(iObject);
		
		m_owner.startCompoundUndoable();
		try
		{
			if(!m_bInUndoOrRedo) preRemove(object);
			
			// The notify listener is detached before the object leaves the list.
			if(m_bNotifyOwner && (object instanceof IPersistableObject))
			{
				((IPersistableObject) object).removeNotifyListener(m_owner);
			}	

			m_lObjects.remove(iObject);
			
			// The object is queued for deletion from the OMR only after it has left the list, and
			// only when the delete filter passes it.
			if(m_filterDelete.pass(object) && (object instanceof IPersistableObject))
			{
				m_owner.addToDeletedObjects((IPersistableObject)object);
			}

			if(m_bEventsEnabled)
			{
				m_owner.fireModelChangedEvent(m_aEventIDs[1],object);
			}
			
	        if(m_owner.isUndoSupported())
	        {
	        	m_owner.undoableEditHappened(new RemoveUndoable(iObject,object));
	        }
	        
			if(!m_bInUndoOrRedo) postRemove(object);
		}
		finally
		{
			m_owner.endCompoundUndoable();
		}
		
		return object;		
	}
	
	/**
	 * Remove all objects from this list.
	 */
	public void clear()
	{
		// Each removal records its own undoable edit at index 0. Wrapping them in one compound
		// edit lets a single undo restore the whole list.
		m_owner.startCompoundUndoable();
		try
		{
			while(!m_lObjects.isEmpty())
			{
				// Removing from the front until empty avoids index shifting. Each removal still
				// runs hooks, events and deletion queuing.
				remove(0);
			}
		}
		finally
		{
			m_owner.endCompoundUndoable();
		}
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param collection collection of objects to add
	 */
	public boolean addAll(Collection collection) 
	{
		throw new UnsupportedOperationException("addAll is not supported");
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param iObject index to add the objects at
	 * @param collection collection of objects to add
	 */
	public boolean addAll(int iObject, Collection collection) 
	{
		throw new UnsupportedOperationException("addAll is not supported");
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param collection collection of objects to remove
	 */
	public boolean removeAll(Collection collection) 
	{	
		throw new UnsupportedOperationException("removeAll is not supported");
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param collection collection of objects to retain.
	 */
	public boolean retainAll(Collection collection) 
	{		
		throw new UnsupportedOperationException("retainAll is not supported");
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @param iObject location to set the object
	 * @param obj object to be set at location
	 */
	public Object set(int iObject, Object obj) 
	{
		throw new UnsupportedOperationException("set is not supported");
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 *
	 * @param obj element to search for.
	 */
	public int lastIndexOf(Object obj) 
	{
		throw new UnsupportedOperationException("lastIndexOf is not supported");
	}
	
	/**
	 * Not supported; always throws UnsupportedOperationException.
	 *
	 * @param fromIndex low endpoint of the subList (inclusive)
	 * @param toIndex high endpoint of the subList (exclusive)
	 */
	public List subList(int fromIndex,
		                int toIndex)
	{
		throw new UnsupportedOperationException("subList is not supported");
	}
	
	public String toString()
	{
		return m_lObjects.toString();
	}	
	
	/**
	 * Is any contained object changed.  Only checked when this list
	 * saves the contained objects itself.
	 * 
	 * @return true if a contained object has changed.
	 */
	public boolean isChanged() 
	{		
		// Contained objects only count as changed when this list saves them itself. Otherwise the
		// owner decides, and this always returns false.
		if(m_bSaveChangedObjects)
		{
			for(int iObject = 0; iObject < m_lObjects.size(); iObject++)
			{
				// Every element must be an IPersistableObject. A different object causes a
				// ClassCastException here and in the other OMR and state methods.
				IPersistableObject object = (IPersistableObject) m_lObjects.get(iObject);			
		
				if(object.isChanged()) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * isComplete - will determine whether or not the objects contained
	 * in this list are complete enough to be persisted to the OMR.  A list
	 * will never be incomplete under it's own power, only through the state
	 * of the objects contained in the list.
	 * 
	 * @return true if the objects contained in the list are complete.
	 */
	public boolean isComplete()
	{
		// An empty list is complete.
		for(int iObject = 0; iObject < m_lObjects.size(); iObject++)
		{
			IPersistableObject object = (IPersistableObject) m_lObjects.get(iObject);			
		
			if(object.isComplete() == false) return false;
		}
		
		return true;		
	}
	
	/**
	 * Gets the reasons why the underlying objects are not completed enough
	 * to be persisted.
	 * 
	 * @return list of <code>String</code> reasons why the objects in
	 *         this list are not complete
	 */
	public List getReasonsIncomplete() 
	{
		List reasons = new ArrayList();
		
		for(int iObject = 0; iObject < m_lObjects.size(); iObject++)
		{
			IPersistableObject object = (IPersistableObject) m_lObjects.get(iObject);			
		
			reasons.addAll(object.getReasonsIncomplete());
		}
		
		return reasons;
	}
	
	/**
	 * Saves the list to the OMR.  If this list saves changed objects,
	 * the contained objects are saved to the OMR by the list itself.
	 * The association list is then filled with the meta-objects of the
	 * contained objects.
	 * 
	 * @param omr The OMR adapter used to get the meta-object representation
	 *            of the object to save to the OMR.
	 * @param lAssociation The OMR collection that is save to represent the
	 *                     list of objects saved to the OMR.  On output
	 *                     this will be the meta-objects associated with
	 *                     the object in this list..
	 */
	public void saveToOMR(OMRAdapter omr,
		                  List lAssociation) 
		throws MdException, RemoteException
	{
		// The association is rebuilt from scratch, so afterwards it holds exactly one meta-object
		// per element, in list order.
		lAssociation.clear();
		
		for(int iObject = 0; iObject < m_lObjects.size(); iObject++)
		{
			IPersistableObject object = (IPersistableObject) m_lObjects.get(iObject);			
		
			// Each object is saved before its meta-object is acquired for the association.
			if(m_bSaveChangedObjects) object.saveToOMR(omr);			
			
			Root mdoObject = omr.acquireOMRObject(object);
			
			lAssociation.add(mdoObject);
		}		
	}
	
	/**
	 * Loads the meta-objects from the OMR into this list.  This method
	 * will synchronize the list passed with meta-objects provided in the
	 * list.  Objects that are resolvable in the existing list will be kept,
	 * while unresolvable objects will be added, in order to the list.
	 * Objects in the list that not resolvable in the OMR, will be removed
	 * from this list.
	 * 
	 * @param omr The OMR adapter used to resolve the meta-objects to
	 *            this list of objects.
	 * @param lAssociation The OMR association list of meta-objects and to
	 *                     read.
	 */
	public void loadFromOMR(OMRAdapter omr,
		                    List lAssociation) 
		throws MdException, RemoteException
	{
		// This flag relaxes the duplicate check in add. It is reset in the finally block so a
		// failed load does not leave duplicates allowed.
		m_bInLoadFromOMR = true;
		try
		{
			int nObjects = lAssociation.size();
			
			((ArrayList)m_lObjects).ensureCapacity(nObjects);
			
			for(int iObject = 0; iObject < nObjects; iObject++)
			{
				Root mdoObject = (Root) lAssociation.get(iObject);
				
				// Objects are compared by reference below, so an object is kept only if the
				// adapter returns that same instance for its meta-object.
				IPersistableObject object = (IPersistableObject) omr.acquireObject(mdoObject);
												
				// Reconciles in one pass: slot iObject is settled before the next one. Example:
				// list [A,B,C] and association [B,A]. At 0, B is found further on and moved,
				// giving [B,A,C]. At 1, A already matches. The trailing C is then removed below.
				if((iObject >= m_lObjects.size()) || (m_lObjects.get(iObject) != object))
				{
					// The search starts after iObject because slots before it already match the
					// association and must not be taken.
					int iCurrent = nextIndexOf(iObject + 1,object);
					if(iCurrent == -1)
					{
						add(iObject,object);
					}
					else
					{
						move(object,iObject);
					}
				}
			}
			
			while(nObjects < m_lObjects.size())
			{
				// Removing at the same index each time drops whatever lies beyond the
				// association's length, from the end of the reconciled part onward.
				remove(nObjects);
			}
		}
		finally
		{
			m_bInLoadFromOMR = false;
		}
	}
	
	private int nextIndexOf(int iStart, Object obj)
	{
		for(int iObject = iStart; iObject < m_lObjects.size(); iObject++)
		{
			if(m_lObjects.get(iObject) == obj) return iObject;
		}
		
		return -1;
	}
	
	/**
	 * Deletes all contained objects.  Only allowed when this list is the
	 * owner of the contained objects.
	 */
	public void delete()
	{
		// Deleting is allowed only in SAVE_AS_OWNER_OF_OBJECTS mode. Otherwise the objects belong
		// elsewhere.
		if(!m_bDeleteRemovedObjects)
		{
			throw new UnsupportedOperationException("Delete a model list that is not the owner of the contained objects");
		}
		
		// The objects are deleted but stay in the list, and no events or undo edits are produced.
		for(int iObject = 0; iObject < m_lObjects.size(); iObject++)
		{
			IPersistableObject object = (IPersistableObject) m_lObjects.get(iObject);			
        
			object.delete();
		}
	}
	
	/**
	 * Will delete all model objects that are contained in this model
	 * list from the OMR.
	 */
	public void deleteFromOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		// The same ownership rule applies to OMR deletion.
		if(!m_bDeleteRemovedObjects)
		{
			throw new UnsupportedOperationException("Delete from OMR of a model list that is not the owner of the contained objects");
		}
		
		for(int iObject = 0; iObject < m_lObjects.size(); iObject++)
		{
			IPersistableObject object = (IPersistableObject) m_lObjects.get(iObject);			
        
			object.deleteFromOMR(omr);
		}
	}

    /**
     * This default filter admits an object that is an instance of any allowed type, subclasses
     * included.
     */
    private class DefaultAddFilter
        implements IFilter
    {
    	public boolean pass(Object obj) 
    	{
    		if(m_aAllowedTypes != null)
    		{
    			for(int iAllowedType = 0; iAllowedType < m_aAllowedTypes.length; iAllowedType++)
    			{    			
    				if(m_aAllowedTypes[iAllowedType].isInstance(obj)) return true;
    			}
    			// The allowed types are set and none matched.
    			return false;
    		}
    		return true;
    	}
    }
    
    /**
     * This default filter passes every object in owner mode and none otherwise. It decides both
     * deletion queuing on remove and un-queuing on add.
     */
    private class DefaultDeleteFilter
        implements IFilter
    {
    	public boolean pass(Object obj) 
    	{
    		return m_bDeleteRemovedObjects;
    	}
    }
    
    /**
     * This records an addition. Undo removes at the recorded index, and redo adds the same object
     * back there.
     */
    private class AddUndoable
        extends AbstractUndoableEdit
    {
    	private int m_iObject;
    	private Object m_object;
    	
    	public AddUndoable(int iObject,
		                   Object object)
		{
			m_iObject = iObject;
			m_object = object;
		}
        
        public void undo()
        {
        	super.undo();
    		// The flag keeps the pre/post hooks from running again while the edit is replayed. It
    		// is reset in finally so a failure does not leave hooks disabled.
    		m_bInUndoOrRedo = true;
    		try
    		{
    		    remove(m_iObject);
    		}
    		finally
    		{
    			m_bInUndoOrRedo = false;    			
    		}
        }
        
        public void redo()
        {
        	super.redo();
    		m_bInUndoOrRedo = true;
    		try
    		{
    		    // The add goes through the normal checks, so the object must still pass the add
    		    // filter.
    		    add(m_iObject,m_object);
    		}
    		finally
    		{
    			m_bInUndoOrRedo = false;    			
    		}        	
        }
        
        /**
         * Releasing the object lets it be collected once the edit is discarded.
         */
        public void die()
        {
        	m_object = null;
        }        
    }
    
    /**
     * This mirrors AddUndoable: undo reinserts at the recorded index, and redo removes at it
     * again.
     */
    private class RemoveUndoable
        extends AbstractUndoableEdit
    {
    	private int m_iObject;
    	private Object m_object;
    	
    	public RemoveUndoable(int iObject,
		                      Object object)
		{
			m_iObject = iObject;
			m_object = object;
		}
        
        public void undo()
        {
        	super.undo();
    		m_bInUndoOrRedo = true;
    		try
    		{
    		    add(m_iObject,m_object);
    		}
    		finally
    		{
    			m_bInUndoOrRedo = false;    			
    		}
        }
        
        public void redo()
        {
        	super.redo();
    		m_bInUndoOrRedo = true;
    		try
    		{
    		    remove(m_iObject);
    		}
    		finally
    		{
    			m_bInUndoOrRedo = false;    			
    		}        	
        }
        
        public void die()
        {
        	m_object = null;
        }        
    }
    
    /**
     * This records a move by both positions, so undo and redo simply move the object again. move
     * has no hooks, so no flag is needed.
     */
    private class MoveUndoable
    extends AbstractUndoableEdit
{
	private int m_iTo;
	private int m_iFrom;
	private Object m_object;
	
	public MoveUndoable(Object object,
			            int iFrom,
			            int iTo)
	{
		m_object = object;
		m_iTo = iTo;
		m_iFrom = iFrom;
	}
    
    public void undo()
    {
    	super.undo();
   		move(m_object,m_iFrom);
    }
    
    public void redo()
    {
    	super.redo();
		move(m_object,m_iTo);
    }
    
    public void die()
    {
    	m_object = null;
    }        
	}

	/**
	 * The checked lookup failure is rethrown as an error carrying the cause, so callers need not
	 * handle ClassNotFoundException.
	 */
	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	    }
	}
}
