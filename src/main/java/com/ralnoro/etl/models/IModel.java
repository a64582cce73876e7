package com.ralnoro.etl.models;

import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Holds IObjects keyed by string ID, fires change events to listeners, tracks optional undo/redo
 * and reads and writes itself through OMR with an MdFactory.
 */
public interface IModel {
	
	/**
	 * Shared identifiers for model notifications that are not a plain field change; all use the
	 * "ModelController:" prefix, and listeners should compare against these constants rather than
	 * against copies of the strings.
	 */
	String UNKNOWN_CHANGES = "ModelController:UnknownChanges";
	String OBJECT_ADDED = "ModelController:ObjectAdded";
	String OBJECT_REMOVED = "ModelController:ObjectRemoved";
	String COMPLEX_OPERATION_COMPLETE = "ModelController:ComplexOperationComplete";

	/**
	 * Returns the ObjectFactory associated with this model.
	 * @return IObjectFactory
	 */
	IObjectFactory getObjectFactory();

	/**
	 * Adds the given object to the model.
	 * @param newObject
	 */
	void putObject( IObject newObject );

	/**
	 * Gets the object with the given objectID from the model
	 * @param objectID
	 * @return IObject
	 */
	IObject getObject( String objectID );

	/**
	 * Removes the given object from the model.
	 * @param object
	 */
	void removeObject( IObject object );

	/**
	 * Removes every object from the model.
	 */
	void clear();

	/**
	 * Updates all object ids in the model with those stored in the HashMap.
	 * The map key is the old uri and the value is the new one.
	 * @param hashMap
	 */
	void updateIDs(Map hashMap);

	/**
	 * Returns a new, unique ID.
	 * @param countString
	 * @return String
	 */
	String createIDForNewObject( String countString );

	/**
	 * Returns true if the uri corresponds to an object in the process of being created.
	 * @param id
	 * @return boolean
	 */
	boolean isNewObjectID( String id );

	/**
	 * Enables or disables events from being fired as the model is changed.
	 * @param enabled
	 */
	void setModelEventsEnabled(boolean enabled);

	/**
	 * Returns true if events are currently firing.
	 * @return boolean
	 */
	boolean isModelEventsEnabled();

	/**
	 * Adds a new listener to the model events.
	 * @param modelListener
	 */
	void addModelListener( IModelListener modelListener );

	/**
	 * Removes a listener from the model events listener list.
	 * @param modelListener
	 */
	void removeModelListener( IModelListener modelListener );

	/**
	 * Fires a model event.  The event is sent to all ModelListeners 
	 * registered with the model
	 *
	 * @param modelEvent The model event to fire.
	 */
	void fireModelEvent( ModelEvent modelEvent);

	/**
	 * Fires a model event.  The event is sent to all ModelListeners 
	 * registered with the model
	 *
	 * @param changedObject The object that was changed.
	 * @param fieldName The field that was changed.
	 * @param value The new value of the field.
	 */
	void fireModelEvent( IObject changedObject, String fieldName, Object value);

	/**
	 * Fires a model event.  The event is sent to all ModelListeners 
	 * registered with the model
	 *
	 * @param changedObject The object that was changed.
	 * @param fieldName The field that was changed.
	 * @param oldValue The previous value of the field.
	 * @param newValue The new value of the field.
	 */
	void fireModelEvent( IObject changedObject, String fieldName, Object oldValue, Object newValue);

	/**
	 * When supported, this indicates whether changes to the model can be undone or redone.
	 *
	 * @param undoSupported true/false
	 */
	void setUndoSupported( boolean undoSupported );

	/**
	 * Returns whether changes to the model are currently able to be undone or redone.
	 * @return boolean
	 */
	boolean isUndoSupported();

	/**
	 * Unlike isUndoSupported, this flag has no setter here, so only the implementation decides
	 * when it is true.
	 */
	boolean isUndoing();

	/**
	 * Sets the manager used to control undo/redo operations.
	 * @param undoManager
	 */
	void setUndoManager( UndoManager undoManager );

	/**
	 * Gets the manager used to control undo/redo operations.
	 * @return UndoManager
	 */
	UndoManager getUndoManager();

	/**
	 * Add the edit effect.
	 * @param e
	 */
	public void undoableEditHappened(UndoableEdit e);

	/**
	 * This method will deliniate the start of an operation that produces multiple undoable edits.  
	 */

	public void startCompoundUndoable();

	/**
	 * This method will deliniate the end of an operation that produces multiple undoable edits.  
	 */

	public void endCompoundUndoable();

	/**
	 * This method will cause all undoable edits in a compound undoable edit to be discarded.  
	 */

	public void discardCompoundUndoable();

	/**
	 * Plain flag with a paired getter; nothing here ties it to the undo or event flags.
	 */
	void setEditable(boolean isEditable);

	boolean isEditable();

	/**
	 * Each OMR operation comes in two forms, one for the whole model and one for a single
	 * IOMRPersistable. All of them can fail with MdException or RemoteException, so callers must
	 * handle remote failure.
	 */
	void saveToOMR(MdFactory mdFactory) throws MdException, RemoteException;

	void saveToOMR(IOMRPersistable omrPersistable, MdFactory mdFactory) throws MdException, RemoteException;

	/**
	 * Only a getter is declared; the saving state is owned by the implementation, not set by
	 * callers.
	 */
	boolean isSaving();

	void loadFromOMR( MdFactory mdFactory )
	throws MdException, RemoteException;

	void loadFromOMR( IOMRPersistable omrPersistable, MdFactory mdFactory) throws MdException, RemoteException;

	void deleteFromOMR(MdFactory mdFactory) throws MdException, RemoteException;

	void deleteFromOMR( IOMRPersistable omrPersistable, MdFactory mdFactory) throws MdException, RemoteException;

	void dispose();

	/**
	 * Paired with setUseWebStreams; neither declares an exception.
	 */
	boolean isUsingWebStreams();

	void setUseWebStreams( boolean value );

}
