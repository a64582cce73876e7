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
 * Implementation of a modeled list of IObject objects.
 *
 * Instances of this class:
 * <ul>
 * <li>implement java.util.List to provide basic list functions,
 * <li>delegate the basic list functions to java.util.ArrayList,
 * <li>fire add, remove and move events (which are implemented via
 *     ModelChanged events of the owner),
 * <li>allow filters to decide which objects may be added and deleted,
 * <li>provide for loading, saving and deletion of contained
 *     objects,
 * <li>maintain the persistence type for contained objects: saving by the
 *     owner only, references only, changed objects, or as the owner of objects;
 * <li>provide for undo and redo of list contents.
 * </ul>
 */
public class ModelList implements List
{
   // persistence types
   public static final int SAVE_BY_OWNER = 0;
   public static final int SAVE_REFERENCES_ONLY = 1;
   public static final int SAVE_CHANGED_OBJECTS = 2;
   public static final int SAVE_AS_OWNER_OF_OBJECTS = 3;

   /**
    * This is always the ArrayList created in the constructor. loadFromOMR casts to ArrayList.
    */
   private List m_lObjects;
   private AbstractPersistableObject m_owner;
   private boolean m_bDeleteRemovedObjects;
   private boolean m_bSaveChangedObjects;
   private boolean m_bEventsEnabled;
   private boolean m_bNotifyOwner;
   private Class[] m_aAllowedTypes;
   /**
    * Index 0 is the add event, 1 is remove, and an optional 2 is move.
    */
   private String[] m_aEventIDs;
   private String m_sName;
   private IFilter m_filterDelete;
   private IFilter m_filterAdd;
   private IFilter m_filterAssociationItem;
   /**
    * This is set only while an undo or redo replays a change. It makes addImpl and removeImpl skip
    * the subclass hooks.
    */
   private boolean m_bInUndoOrRedo;
   /**
    * This is true only inside loadFromOMR. add then skips its duplicate check.
    */
   private boolean m_bInLoadFromOMR;

   /**
    * Create a new model list and initialize it with an array of
    * event IDs.
    *
    * @param owner The owner of this list.
    * @param aEventIDs A two or three-element array of EventIDs. The first is
    * the Add event ID, the second is the Remove event ID and the (optional)
    * third is the Move event ID. If the Move event ID is not specified
    * a move will fire the remove and then the add event. You can listen
    * for move events using the Move event ID.
    */
   public ModelList(AbstractPersistableObject owner, String[] aEventIDs)
   {
      this( owner, aEventIDs, SAVE_BY_OWNER );
   }

   /**
    * Create a new model list and initialize it with an array of
    * event IDs. Set the persistence method.
    *
    * @param owner The owner of this list.
    * @param aEventIDs A two or three-element array of EventIDs. The first is
    * the Add event ID, the second is the Remove event ID and the (optional)
    * third is the Move event ID. If the Move event ID is not specified
    * a move will fire the remove and then the add event. You can listen
    * for move events using the Move event ID.
    * @param ePersistenceType one of SAVE_BY_OWNER, SAVE_REFERENCES_ONLY,
    * SAVE_CHANGED_OBJECTS or SAVE_AS_OWNER_OF_OBJECTS
    */
   public ModelList(AbstractPersistableObject owner, String[] aEventIDs, int ePersistenceType)
   {
      if ( (aEventIDs.length < 2) && ( 3 < aEventIDs.length ))
         throw new IllegalArgumentException("event ids must have two or three ids");

      m_owner = owner;
      // SAVE_CHANGED_OBJECTS and SAVE_AS_OWNER_OF_OBJECTS both save changed objects. SAVE_BY_OWNER
      // and SAVE_REFERENCES_ONLY leave both flags false, so they behave the same within this
      // class.
      m_bSaveChangedObjects = (ePersistenceType >= SAVE_CHANGED_OBJECTS);
      // Only the owner mode marks removed objects for deletion, through the default delete filter,
      // and permits delete and deleteFromOMR.
      m_bDeleteRemovedObjects = (ePersistenceType == SAVE_AS_OWNER_OF_OBJECTS);
      m_bEventsEnabled = true;
      m_aEventIDs = aEventIDs;
      m_lObjects = new ArrayList();

      // The default filters read m_aAllowedTypes and m_bDeleteRemovedObjects when called. A later
      // setAllowedTypes therefore takes effect without replacing the filter.
      m_filterAdd = new DefaultAddFilter();
      m_filterDelete = new DefaultDeleteFilter();
   }

   /**
    * Create a new model list and initialize it with an array of
    * event IDs. Set the persistence method. Set the type allowed
    * in the list.
    *
    * @param owner The owner of this list.
    * @param aEventIDs A two or three-element array of EventIDs. The first is
    * the Add event ID, the second is the Remove event ID and the (optional)
    * third is the Move event ID. If the Move event ID is not specified
    * a move will fire the remove and then the add event. You can listen
    * for move events using the Move event ID.
    * @param ePersistenceType one of SAVE_BY_OWNER, SAVE_REFERENCES_ONLY,
    * SAVE_CHANGED_OBJECTS or SAVE_AS_OWNER_OF_OBJECTS
    * @param clsAllowedType One class type allowed in the collection.
    */
   public ModelList(AbstractPersistableObject owner, String[] aEventIDs, int ePersistenceType, Class clsAllowedType)
   {
      this(owner, aEventIDs, ePersistenceType);
      setAllowedTypes(new Class[] { clsAllowedType });
   }

   /**
    * Set the allowed types of objects in this collection.
    * All allowed types must implement IObject.
    * 
    * @param aAllowedTypes an array of classes allowed in this collection
    * @throws IllegalArgumentException if a class in the list does not implement IObject
    */
   public void setAllowedTypes(Class[] aAllowedTypes)
   {
      // Null clears the restriction. Every entry is checked before anything is stored, so a
      // rejected class leaves the previous types in place. A null entry throws
      // NullPointerException from isAssignableFrom.
      if (aAllowedTypes != null)
      {
         for (int iType=0; iType<aAllowedTypes.length; iType++)
         {
            if (!IObject.class.isAssignableFrom(aAllowedTypes[iType]))
               throw new IllegalArgumentException("class of contained objects must implement IObject: " + aAllowedTypes[iType].getName());
         }
      }
      m_aAllowedTypes = aAllowedTypes;
   }

   /**
    * Get the allowed types of objects in this collection.
    * 
    * @return an array of classes allowed in this collection or null if all class types are allowed
    */
   public Class[] getAllowedTypes()
   {
      return m_aAllowedTypes;
   }

   public void setName(String sName)
   {
      m_sName = sName;
   }

   public String getName()
   {
      return m_sName;
   }

   /**
    * Set the filter used to determine if a removed object should be
    * deleted or not.
    *
    * @param filter The new filter.
    * @throws NullPointerException if the filter is null.
    */
   public void setDeleteFilter(IFilter filter)
   {
      if (filter == null)
         throw new NullPointerException("DeleteFilter cannot be null!");
      
      m_filterDelete = filter;
   }

   /**
    * Get the filter used to determine if a removed object should be
    * deleted or not.
    *
    * @return The filter set using setDeleteFilter or the default.
    */
   public IFilter getDeleteFilter()
   {
      return m_filterDelete;   
   }
   
   /**
    * Set the filter used to determine if an object may be added.
    *
    * @param filter The new filter.
    * @throws NullPointerException if the filter is null.
    */
   public void setAddFilter(IFilter filter)
   {
      if (filter == null)
         throw new NullPointerException("AddFilter cannot be null!");
      
      m_filterAdd = filter;
   }

   /**
    * Get the filter used to determine if an object may be added.
    *
    * @return The filter set using setAddFilter or the default.
    */
   public IFilter getAddFilter()
   {
      return m_filterAdd;   
   }

   /**
    * Set or clear a filter to be used to select which associations belong to this list
    * @param filter - the filter used to select associations for the ModelList
    */
   public void setAssociationItemFilter(IFilter filter)
   {
      m_filterAssociationItem = filter;
   }
   
   /**
    * Get the association item filter or null if one has not been set
    * @return the association item filter which is null by default.
    * It is used to determine what associations belong to the model list.
    * When saving associations to OMR, if no filter is set,
    * all existing associations are removed before the list is saved.
    */
   public IFilter getAssociationItemFilter()
   {
      return m_filterAssociationItem;   
   }
   
   /**
    * Set if events are enabled or not.
    *
    * @param bEventsEnabled boolean true to enable events
    * default: true
    */
   public void setEventsEnabled(boolean bEventsEnabled)
   {
      m_bEventsEnabled = bEventsEnabled;
   }

   /**
    * Are events enabled currently?
    *
    * @return true If events are currently enabled.
    */
   public boolean areEventEnabled()
   {
      return m_bEventsEnabled;
   }

   /**
    * Determine whether the owner should be notified of changes that occur
    * to objects in the list.
    * 
    * @param bNotifyOwner true if the owner should be notified otherwise false
    * default: false
    */
   public void setOwnerNotified(boolean bNotifyOwner)
   {
      m_bNotifyOwner = bNotifyOwner;
   }

   /**
    * Determine whether the owner is notified of changes that occur
    * to objects in the list.
    * @return true if the owner is notified otherwise false
    */
   public boolean isOwnerNotified()
   {
      return m_bNotifyOwner;
   }

   /**
    * Moves an object in the list to a new location.
    *
    * @param obj The object to move.
    * @param iTo the new location in the list (all list items
    * after the new location shift down one).
    *
    * @throws IllegalArgumentException if the object is not in the list.
    */
   public void move(Object obj, int iTo)
   {
      // The object is located with equals, so the first equal element is the one moved.
      int iFrom = m_lObjects.indexOf(obj);

      if (iFrom == -1)
         throw new IllegalArgumentException("Object not found in list");

      // Moving to the same index fires no events and records no undo edit.
      if (iFrom == iTo)
      {
         return; // no change
      }

      // iTo is the index in the final list. For example, [A,B,C,D] with move(A,2) becomes [B,C,D],
      // then [B,C,A,D].
      m_lObjects.remove(iFrom);
      m_lObjects.add(iTo, obj);

      if (m_bEventsEnabled)
      {
         // With a third event ID a single move event fires. Otherwise a remove event fires, then
         // an add event, in that order.
         if (m_aEventIDs.length >= 3)
         {
            m_owner.fireModelChangedEvent(m_aEventIDs[2], obj);
         }
         else
         {
            m_owner.fireModelChangedEvent(m_aEventIDs[1], obj); // remove
            m_owner.fireModelChangedEvent(m_aEventIDs[0], obj); // add
         }
      }

      if (m_owner.isUndoSupported())
      {
         // Undo moves the object back to iFrom. In the example above, moving A to 0 restores
         // [A,B,C,D].
         m_owner.undoableEditHappened(new MoveUndoable( obj, iFrom, iTo ));
      }
   }

   /**
    * Return the number of objects in the list.
    *
    * @return number of objects in list.
    */
   public int size()
   {
      return m_lObjects.size();
   }

   /**
    * Compares the specified object with this list for equality.  Returns
    * <tt>true</tt> if and only if the specified object is also a list, both
    * lists have the same size, and all corresponding pairs of elements in
    * the two lists are <i>equal</i>.  (Two elements <tt>e1</tt> and
    * <tt>e2</tt> are <i>equal</i> if <tt>(e1==null ? e2==null :
    * e1.equals(e2))</tt>.)  In other words, two lists are defined to be
    * equal if they contain the same elements in the same order.  This
    * definition ensures that the equals method works properly across
    * different implementations of the <tt>List</tt> interface.  <p>
    *
    * This implementation first checks if the specified object is this
    * list. If so, it returns <tt>true</tt>; if not, it checks if the
    * specified object is a list. If not, it returns <tt>false</tt>;
    * if so, it iterates over both lists, comparing corresponding pairs of elements.
    * If any comparison returns <tt>false</tt>, this method returns
    * <tt>false</tt>.
    * @param o  the object to be compared for equality with this list.
    * @return <code>true</code> if the specified object is equal to this list.
    */
   public boolean equals(Object o)
   {
      if (o == this)
         return true;
      if (!(o instanceof List))
         return false;

      ListIterator e1 = m_lObjects.listIterator();
      ListIterator e2 = ((List)o).listIterator();
      while(e1.hasNext() && e2.hasNext())
      {
         Object o1 = e1.next();
         Object o2 = e2.next();
         // Elements are compared with equals, and null matches only null.
         if (!(o1 == null ? o2 == null : o1.equals(o2)))
            return false;
      }
      // The lists are equal only if both iterators run out together. A longer list on either side
      // gives false.
      return !(e1.hasNext() || e2.hasNext());
   }

   /**
    * Returns the hash code value for this list, as defined by the List contract.
    * @return the hash code value for this list.
    */
   public int hashCode()
   {
      return m_lObjects.hashCode();
   }

   /**
    * Return true if the list is empty.
    *
    * @return true if the list is empty, otherwise false
    */
   public boolean isEmpty()
   {
      return m_lObjects.isEmpty();
   }

   /**
    * Returns <tt>true</tt> if this list contains the specified element. More
    * formally, returns <tt>true</tt> if and only if this list contains at
    * least one element <tt>e</tt> such that
    * <tt>(obj==null ? e==null : obj.equals(e))</tt>.
    *
    * @param obj element whose presence in this List is to be tested.
    * @return <tt>true</tt> if this list contains the specified element.
    */
   public boolean contains(Object obj)
   {
      return m_lObjects.contains(obj);
   }

   /**
    * Returns the index in this list of the first occurrence of the specified
    * element, or -1 if this list does not contain this element.
    * More formally, returns the lowest index i such that
    * <tt>(obj==null ? get(i)==null : obj.equals(get(i)))</tt>,
    * or -1 if there is no such index.
    *
    * @param obj element to search for.
    * @return the index in this list of the first occurrence of the specified
    * element, or -1 if this list does not contain this element.
    */
   public int indexOf(Object obj)
   {
      return m_lObjects.indexOf(obj);
   }

   /**
    * Returns an iterator over the objects in the list in proper sequence.
    *
    * @return an iterator over the objects in the list in proper sequence.
    */
   public Iterator iterator()
   {
      return m_lObjects.iterator();
   }
   
   /**
    * Returns a list iterator of the elements from this List (in proper
    * sequence).
    *
    * @return a list iterator of the elements from this List (in proper
    * sequence).
    */
   public ListIterator listIterator()
   {
      return m_lObjects.listIterator();
   }

   /**
    * Returns a list iterator of the elements from this List (in proper
    * sequence), starting at the specified position in this List.  The
    * specified index indicates the first element that would be returned by
    * an initial call to next.  An initial call to previous would
    * return the element with the specified index minus one.
    *
    * @param index index of first element to be returned from list iterator
    *                             (by a call to the next method).
    * @return a list iterator of the elements from this List (in proper
    * sequence), starting at the specified position in this List.
    * @throws IndexOutOfBoundsException if the index is out of range
    *		  (index &lt; 0 || index &gt; size()).
    */
   public ListIterator listIterator(int index)
   {
      return m_lObjects.listIterator(index);
   }

   /**
    * Returns true if this list contains all of the elements of the specified
    * collection.
    *
    * @param collection collection to be checked for containment in this List.
    * @return <tt>true</tt> if this list contains all of the elements of the
    *		  specified collection.
    */
   public boolean containsAll(Collection collection)
   {
      return m_lObjects.containsAll(collection);
   }

   /**
    * Return the owner of this list.
    *
    * @return The owner of the list.
    */
   protected AbstractPersistableObject getOwner()
   {
      return m_owner;
   }

   /**
    * Returns the object from the list found at position
    * <tt>iObject</tt>.
    *
    * @param iObject position in list of object to be returned.
    * @return object at specified position in list.
    * @throws IndexOutOfBoundsException if the index is out of range
    *		  (index &lt; 0 || index &gt;= size()).
    *
    */
   public Object get(int iObject)
   {
      return m_lObjects.get(iObject);
   }

   /**
    * Returns an array containing all of the elements in this list in the
    * correct order.  Obeys the general contract of the Collection.toArray
    * method.
    * @return an array containing all of the elements in this list in the
    * correct order.
    */
   public Object[] toArray()
   {
      return m_lObjects.toArray();
   }

   /**
    * Returns an array containing all of the elements in this List in the
    * correct order; the runtime type of the returned array is that of the specified array.  Obeys the general contract of the
    * Collection.toArray(Object[]) method.
    * @param aObjects the array into which the elements of this list are stored,
    * if it is big enough; otherwise, a new array of the same runtime type
    * is allocated for this purpose.
    * @return  an array containing the elements of this list.
    * @throws        ArrayStoreException if the runtime type of a is not a
    *			     supertype of the runtime type of every element in this
    *			     List.
    * @throws        NullPointerException if the specified array is null.
    */
   public Object[] toArray(Object[] aObjects)
   {
      return m_lObjects.toArray(aObjects);
   }

   /**
    * Appends the specified element to the end of the list invoking the
    * add filter.
    *
    * @param obj element to appended to the list.

    * @return true when the object is valid to be in this list.
    *   This method always returns true because if the object
    *   was in the list then there would be an IllegalArgumentException.
    * @throws IllegalArgumentException if the object is already
    * in the list.
    */
   public boolean add(Object obj)
   {
      // This appends through add(int, Object), so all checks apply. It returns true or throws;
      // false is never returned.
      add(m_lObjects.size(), obj);
      return true;
   }
   
   /**
    * Attempts to remove the specified object from the list.
    *
    * @param obj the element to be removed from the list.
    * @return true if the object was in the list and has been removed.
    */
   public boolean remove(Object obj)
   {
      // Only the first element equal to obj is removed.
      int iObject = indexOf( obj );
      if (iObject == -1)
         return false;
      else
      {
         remove( iObject );
         return true;
      }
   }
   
   /**
    * Inserts the specified element (obj) at the specified position (iObj) in
    * this List. Shifts the element currently at that position (if any) and
    * any subsequent elements to the right (adds one to their indices).
    *
    * @param iObj the index at which the specified element is to be inserted.
    * @param obj the object to be added.
    *
    * @throws NullPointerException if the object is null.
    * @throws IllegalArgumentException if the object is already
    * in the list (except while loading from OMR) or does not pass the
    * add filter.
    */
   public void add(int iObj, Object obj)
   {
      if (obj == null)
         throw new NullPointerException("null can not be added to a model list");
         
      // While loading from OMR the duplicate check is skipped. loadFromOMR can then insert an
      // object that already sits at an earlier index, so the list may hold the same object twice.
      // Outside loading, an equal object already in the list is rejected.
      if (!m_bInLoadFromOMR && m_lObjects.contains(obj))
         throw new IllegalArgumentException("object is already in model list: " + obj);

      if (!m_filterAdd.pass(obj))
         throw new IllegalArgumentException("object does not pass the add filter");

      addImpl(iObj, obj);
   }
   
   /**
    * Implementation of add. Adds the specified element (obj) at the specified
    * position (iObj) in this List without checking it. Shifts the element
    * currently at that position (if any) and any subsequent elements to the
    * right (adds one to their indices).
    *
    * @param iObj the index at which the specified element is to be inserted.
    * @param obj the object to be added.
    */
   protected void addImpl(int iObj, Object obj)
   {
      // Hooks, events, the deleted-objects update and the undo edit are grouped into one compound
      // edit. Ending it in the finally keeps start and end balanced when a hook or listener
      // throws.
      m_owner.startCompoundUndoable();
      try
      {
         // Subclass hooks run only for direct changes, never while an undo or redo replays the
         // change.
         if (!m_bInUndoOrRedo)
            preAdd(iObj, obj);

         // The delete filter takes the object back off the owner's deleted list. With the default
         // filter this happens only in SAVE_AS_OWNER_OF_OBJECTS.
         if (m_filterDelete.pass(obj))
         {
            // If we add an object again we need to remove it
            // from the deleted objects list so it will be kept
            // when the owner is saved.
            m_owner.removeFromDeletedObjects((IPersistableObject)obj);
         }   

         m_lObjects.add(iObj, obj);
         
         // This listener is registered only while m_bNotifyOwner is set. Turning the flag off
         // later leaves the listeners on objects already added, and removeImpl then skips removing
         // them.
         if (m_bNotifyOwner && obj instanceof IPersistableObject)
	        ((IPersistableObject)obj).addNotifyListener( m_owner );
      
         if (m_bEventsEnabled)
            m_owner.fireModelChangedEvent( m_aEventIDs[0], obj );
         
         if (m_owner.isUndoSupported())
         {
            m_owner.undoableEditHappened(new AddUndoable( iObj, obj ));
         }

         if (!m_bInUndoOrRedo)
            postAdd(iObj, obj);
      }
      finally
      {
         m_owner.endCompoundUndoable();
      }
   }

   /**
    * Pluggable point for subclasses before list modification.
    *
    * @param obj The object which will be added to the list by add().
    */
   protected void preAdd(Object obj)
   {
      // does nothing
   }

   /**
    * Pluggable point for subclasses before list modification.
    *
    * @param iObj The object index in the list.
    * @param obj The object which will be added to the list by add().
    */
   protected void preAdd(int iObj, Object obj)
   {
      preAdd(obj);
   }

   /**
    * Pluggable point for subclasses before an object is loaded.
    *
    * @param obj The object which will be added to the list by loadFromOMR().
    */
   protected void preLoad(Object obj)
   {
      // does nothing
   }

   /**
    * Pluggable point for subclasses after an object is loaded.
    *
    * @param omr The OMR adapter where the object exists.
    * @param obj The object which was loaded by loadFromOMR().
    */
   protected void postLoad(OMRAdapter omr, Object obj) throws MdException, RemoteException
   {
      // does nothing
   }

   /**
    * Pluggable point for subclasses after list modification.
    *
    * @param obj The object which was added to the list by add().
    */
   protected void postAdd(Object obj)
   {
      // does nothing
   }

   /**
    * Pluggable point for subclasses after list modification.
    *
    * @param iObj The object index in the list.
    * @param obj The object which was added to the list by add().
    */
   protected void postAdd(int iObj, Object obj)
   {
      postAdd(obj);
   }

   /**
    * Removes the object at the specified position in this list. Shifts any
    * subsequent objects to the left. Throws an IndexOutOfBoundsException
    * if the specified list index is out of range.
    *
    * @param iObject the index of the object to removed.
    * @return the element that was removed from the list.
    */
   public Object remove(int iObject)
   {
      return removeImpl(iObject);
   }

   /**
    * Pluggable point for subclasses before list modification.
    *
    * @param obj The object which will be removed from the list.
    */
   protected void preRemove(Object obj)
   {
      // does nothing
   }

   /**
    * Pluggable point for subclasses before list modification.
    *
    * @param iObj The object index in the list.
    * @param obj The object which will be removed from the list by remove().
    */
   protected void preRemove(int iObj, Object obj)
   {
      preRemove(obj);
   }

   /**
    * Pluggable point for subclasses after list modification.
    *
    * @param obj The object which was removed from the list.
    */
   protected void postRemove(Object obj)
   {
      // does nothing
   }

   /**
    * Implementation of remove.
    *
    * @param iObject the index of the object to removed.
    * @return the element that was removed from the list.
    */
   protected Object removeImpl(int iObject)
   {
      // An index out of range throws here, before any compound edit is started.
      IObject object = (IObject)m_lObjects.get(iObject);

      m_owner.startCompoundUndoable();
      try
      {
         if (!m_bInUndoOrRedo)
            preRemove(iObject, object);

         // The owner stops listening before the object leaves the list.
         if (m_bNotifyOwner && object instanceof IPersistableObject)
	        ((IPersistableObject)object).removeNotifyListener( m_owner );

         m_lObjects.remove(iObject);

         // Only IPersistableObject instances that pass the delete filter are queued for deletion
         // when the owner is saved. By default that is only in the owner mode.
         if (m_filterDelete.pass(object) && object instanceof IPersistableObject)
         {
            m_owner.addToDeletedObjects((IPersistableObject)object);
         }

         if (m_bEventsEnabled)
            m_owner.fireModelChangedEvent( m_aEventIDs[1], object );

         if (m_owner.isUndoSupported())
         {
            m_owner.undoableEditHappened(new RemoveUndoable( iObject, object ));
         }

         if (!m_bInUndoOrRedo)
            postRemove(object);
      }
      finally
      {
         m_owner.endCompoundUndoable();
      }

      return object;
   }

   /**
    * Removes all objects from the list.
    */
   public void clear()
   {
      m_owner.startCompoundUndoable();
      try
      {
         // Removing from the front one at a time gives each object its own remove event and undo
         // edit, all inside one compound edit.
         while (!m_lObjects.isEmpty())
            remove(0);
      }
      finally
      {
         m_owner.endCompoundUndoable();
      }
   }

   /**
    * Not supported.
    *
    * @param collection
    *
    * @throws UnsupportedOperationException always
    */
   public boolean addAll(Collection collection)
   {
      throw new UnsupportedOperationException("addAll is not supported");
   }

   /**
    * Not supported.
    *
    * @param iObject
    * @param collection
    *
    * @throws UnsupportedOperationException always
    */
   public boolean addAll(int iObject, Collection collection)
   {
      throw new UnsupportedOperationException("addAll is not supported");
   }

   /**
    * Not supported.
    *
    * @param collection
    *
    * @throws UnsupportedOperationException always
    */
   public boolean removeAll(Collection collection)
   {
      throw new UnsupportedOperationException("removeAll is not supported");
   }

   /**
    * Not supported.
    *
    * @param collection
    *
    * @throws UnsupportedOperationException always
    */

    public boolean retainAll(Collection collection)
   {
      throw new UnsupportedOperationException("retainAll is not supported");
   }

   /**
    * Not supported.
    *
    * @param iObject
    * @param obj
    *
    * @throws UnsupportedOperationException always
    */
   public Object set(int iObject, Object obj)
   {
      throw new UnsupportedOperationException("set is not supported");
   }
   
   /**
    * Not supported.
    *
    * @param obj
    *
    * @throws UnsupportedOperationException always
    */
   public int lastIndexOf(Object obj)
   {
      throw new UnsupportedOperationException("lastIndexOf is not supported");
   }

   /**
    * Not supported.
    *
    * @param fromIndex
    * @param toIndex
    *
    * @throws UnsupportedOperationException always
    */
   public List subList(int fromIndex, int toIndex)
   {
      throw new UnsupportedOperationException("subList is not supported");
   }

   /**
    * Returns a string representation of this list.
    * @return a string representation of this list.
    */
   public String toString()
   {
      return m_lObjects.toString();
   }

   /**
    * Check all added objects and return true if any of them is changed.
    * Only checked if the list saves changed objects.
    *
    * @return true if any of the added objects has changed
    */
   public boolean isChanged()
   {
      // In SAVE_BY_OWNER and SAVE_REFERENCES_ONLY this is always false, whatever the objects' own
      // state.
      if ( m_bSaveChangedObjects )
      {
         for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
         {
            // This and the other per-object loops below expect every element to be an
            // IPersistableObject. Any other element throws ClassCastException.
            IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
   
            if (object.isChanged())
               return true;
         }
      }
      return false;
   }

   /**
    * Return true if any object in the list has warnings.
    *
    * @return true if any object in the list has warnings, otherwise false.
    */
   public boolean hasWarnings()
   {
      for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
      {
         IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);

         if (object.hasWarnings())
            return true;
      }
      return false;
   }

   /**
    * Make a List of warnings from this list of objects.
    *
    * @return List that contains a String for each warning
    */
   public List getWarnings()
   {
      List warnings = new ArrayList();

      for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
      {
         IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);

         // Warnings are concatenated in list order. An empty list yields an empty result.
         warnings.addAll(object.getWarnings());
      }
      return warnings;
   }

   /**
    * Return true if all objects in the list are complete.
    *
    * @return true if all objects are complete, otherwise false.
    */
   public boolean isComplete()
   {
      // An empty list counts as complete.
      for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
      {
         IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);

         if (!object.isComplete())
            return false;
      }
      return true;
   }

   /**
    * Make a List of reason why this list is incomplete. If only one
    * object is incomplete then the list may contain only reason. If several
    * objects are incomplete then the list may contain multiple reasons.
    *
    * @return List that contains a String for each reason.
    */
   public List getReasonsIncomplete()
   {
      List reasons = new ArrayList();

      for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
      {
         IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
         reasons.addAll(object.getReasonsIncomplete());
      }
      return reasons;
   }

   /**
    * Save the list contents into an OMR association list. Remove any
    * items or objects no longer in the list from the association.
    *
    * @param omr The OMR the list is in.
    * @param lAssociation The current association list. This list
    * must be associated to the owner before entering this function.
    */
   public void saveToOMR(OMRAdapter omr, List lAssociation)
      throws MdException, RemoteException
   {
      // if there is no filter then all associations belong to this list
      if (m_filterAssociationItem == null)
      {
         // remove all associations
         lAssociation.clear();
      }
      else
      {
         // remove only the associations selected by the filter
         for (int i=lAssociation.size()-1; i>=0; i--)
         {
            // The loop runs backwards so removing an entry does not skip the one after it. Entries
            // the filter rejects stay, and this list's objects are appended after them.
            if (m_filterAssociationItem.pass(lAssociation.get(i)))
               lAssociation.remove(i);
         }
      }

      // The association is rebuilt in list order. Each object is saved first only in the
      // changed-objects modes. Its OMR object is always acquired and added as a reference.
      for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
      {
         IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);

         if ( m_bSaveChangedObjects )
            object.saveToOMR(omr);

         Root mdoObject = omr.acquireOMRObject(object);
         lAssociation.add(mdoObject);
      }
   }

   /**
    * Create an IPersistableObject in memory from an OMR object.
    * @param omr The OMR the object is in.
    * @param mdoObject The OMR object.
    * @return the created object
    * @throws MdException
    * @throws RemoteException
    */
   protected IPersistableObject createObjectFromOMRObject(OMRAdapter omr, Root mdoObject) throws MdException, RemoteException
   {
      return (IPersistableObject)omr.createObjectFromOMRObject(mdoObject);
   }
   /**
    * Load this list from an OMR association list. Objects not yet in the
    * list are added, objects at the wrong position are moved and objects
    * no longer in the association are removed.
    *
    * @param omr The OMR the list is in.
    * @param lAssociation The current association list.
    */
   public void loadFromOMR(OMRAdapter omr, List lAssociation) throws MdException, RemoteException
   {
      // This suppresses the duplicate check in add. It is reset in the finally below, so a failed
      // load leaves the check active again.
      m_bInLoadFromOMR = true;
      try
      {
         // create a list of associations that should be in this list. If no filter all in the association
         // list are in this list
         List<Object> associationObjects = new ArrayList<>(lAssociation);
         if (m_filterAssociationItem != null)
         {
            // The loop walks backwards so each removal only shifts entries that have already been
            // visited.
            for (int i=associationObjects.size()-1; i>=0; i--)
            {
               if (!m_filterAssociationItem.pass(associationObjects.get(i)))
                  associationObjects.remove(i);
            }
         }

         int nObjects = associationObjects.size();
         ((ArrayList)m_lObjects).ensureCapacity( nObjects );

         // After this loop the first nObjects entries match the filtered association in order. The
         // while loop that follows removes everything past that point, one remove event each.
         for (int iObject = 0; iObject < nObjects; iObject++)
         {
            Root mdoObject = (Root) associationObjects.get( iObject );

            // See if the object is already known to the adapter
            long start = System.currentTimeMillis();
            // An object the adapter already knows is reused as is. preLoad, loadFromOMR and
            // postLoad run only for objects created here.
            IPersistableObject object = (IPersistableObject)omr.getObject(mdoObject);
            if (object == null)
            {
               object = createObjectFromOMRObject( omr, mdoObject );
               preLoad( object );
               object.loadFromOMR(omr);
               postLoad( omr, object );
            }
            long end = System.currentTimeMillis();

            // Only loads taking over 1000 ms are logged. The time includes the adapter lookup, so
            // a reused object is measured too.
            if (end - start > 1000)
               ModelLogger.getDefaultLogger().debug( object.getName() + " " + object.getOMRType() + " loading time " + String.valueOf( (end - start) ));

           // Not at this position: add or move
            if((iObject >= m_lObjects.size()) || ((m_lObjects.get( iObject )!= object)))
            {
                  // if this object occurs later in the list then move it.
                  // Otherwise, add it. The add and move call methods that will
                  // fire change events.
                  int iCurrent = nextIndexOf( iObject + 1, object );

                  if (iCurrent == -1)
                     add(iObject, object);
                  else
                     move(object, iObject);
            }
         }

         // Remove any objects that are no longer in the association.
         while ( nObjects < m_lObjects.size() )
            remove(nObjects);
      }
      finally
      {
         m_bInLoadFromOMR = false;
      }
   }

   /**
    * Find the next occurrence of the identical object in the list,
    * starting at the given index.
    *
    * @param iStart The index to start with looking (inclusive).
    * @param obj The object to find in the list.
    *
    * @return The index of the first occurrence or -1 if not found.
    */
   private int nextIndexOf(int iStart, Object obj)
   {
      // Matching uses identity, not equals, so equal but distinct objects are not found.
      int iObject = iStart;
      while (iObject < m_lObjects.size())
      {
         if (m_lObjects.get(iObject) == obj)
            return iObject;
         ++iObject;
      }
      return -1;
   }

   /**
    * Delete the objects in the list by calling delete on each of them.
    * The list itself is not modified.
    *
    * <p>This method has a restricted use. It is only allowed if the model type is
    * SAVE_AS_OWNER_OF_OBJECTS. An exception will be thrown otherwise.</p>
    *
    * @throws UnsupportedOperationException if the list is not the owner of the objects.
    */
   public void delete()
   {
      // Objects are deleted only when the list owns them. The list itself keeps all its entries.
      if (!m_bDeleteRemovedObjects)
         throw new UnsupportedOperationException("Delete a model list that is not the owner of the contained objects");

      for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
      {
         IPersistableObject object = (IPersistableObject) m_lObjects.get(iObject);
         object.delete();
      }
   }

   /**
    * Cause all objects in the list to delete themselves from OMR but
    * keep them in memory. The list itself is not modified.
    *
    * <p>This method has a restricted use. It is only allowed if the model type is
    * SAVE_AS_OWNER_OF_OBJECTS. An exception will be thrown otherwise.</p>
    *
    * @param omr The OMR objects belong to.
    * @throws UnsupportedOperationException if the list is not the owner of the objects.
    */
   public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
   {
      // As with delete, only an owning list may do this, and entries stay in memory and in the
      // list.
      if (!m_bDeleteRemovedObjects)
         throw new UnsupportedOperationException("Delete from OMR of a model list that is not the owner of the contained objects");

      for (int iObject = 0; iObject < m_lObjects.size(); iObject++)
      {
         IPersistableObject object = (IPersistableObject)m_lObjects.get(iObject);
         object.deleteFromOMR(omr);
      }
   }

   private class DefaultDeleteFilter implements IFilter
   {
      public boolean pass(Object obj)
      {
         // The decision depends only on the persistence type, never on the object.
         return m_bDeleteRemovedObjects;
      }
   }
   
   private class DefaultAddFilter implements IFilter
   {
      public boolean pass(Object obj)
      {
         // A null array lets every type through. An empty array rejects every object.
         if (m_aAllowedTypes != null)
         {
            for (int iAllowedType=0; iAllowedType<m_aAllowedTypes.length; iAllowedType++)
            {
               if (m_aAllowedTypes[iAllowedType].isInstance(obj))
                  return true;
            }
            return false; // no fit in the allowed types
         }
         // no allowed types set, so all types are allowed
         return true;
      }
   }
   
   /**
    * Undoable class for all Adds.
    */
   private class AddUndoable extends AbstractUndoableEdit
   {
      private int m_iObject;
      private Object m_object;

      public AddUndoable ( int iObject, Object object )
      {
         m_iObject = iObject;
         m_object = object;
      }

      public void undo()
      {
         // super.undo throws when the edit cannot be undone. This happens before the flag is set
         // or the list is touched.
         super.undo();
         // The flag stops preRemove and postRemove from running during the undo. The finally
         // resets it even if the removal throws.
         m_bInUndoOrRedo = true;
         try
         {
            // Removal is by the recorded index. The list must be back in the state it had right
            // after the add.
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
           // Redo goes through the public add, so the null, duplicate and add-filter checks apply
           // again.
           add(m_iObject, m_object);
         }
         finally
         {
            m_bInUndoOrRedo = false;
         }
      }

      public void die()
      {
         // This drops the reference to the object once the edit can no longer be undone or redone.
         m_object = null;
      }
   }

   /**
    * Undoable class for all Removes.
    */
   private class RemoveUndoable extends AbstractUndoableEdit
   {
      private int m_iObject;
      private Object m_object;

      public RemoveUndoable ( int iObject, Object object )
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
            // Re-inserting goes through the public add, so the object must still pass the add
            // filter and must not already be in the list.
            add(m_iObject, m_object);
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
    * Undoable class for all Moves.
    */
   private class MoveUndoable extends AbstractUndoableEdit
   {
      private Object m_object;
      private int m_iTo;
      private int m_iFrom;

      public MoveUndoable ( Object object, int iFrom, int iTo )
      {
         m_object = object;
         m_iTo = iTo;
         m_iFrom = iFrom;
      }

      public void undo()
      {
         super.undo();
         // move has no subclass hooks, so no m_bInUndoOrRedo guard is needed here.
         move(m_object, m_iFrom);
      }

      public void redo()
      {
         super.redo();
         move(m_object, m_iTo);
      }

      public void die()
      {
         m_object = null;
      }
   }
}
