package com.ralnoro.etl.models;

import java.util.List;
import java.util.Map;

/**
 * A model object kept in the metadata repository: it tracks its changes, tells its notify
 * listeners about them, and says whether it is complete.
 */
public interface IPersistableObject extends IObject, IOMRPersistable
{
	/** The model that holds this object. */
	IModel getModel();

	void setName(String sName);

	String getDescription();

	void setDescription(String sDescription);

	/** True when the object was changed since it was loaded or saved. */
	boolean isChanged();

	void setChanged(boolean bChanged);

	/** True when the object has not been saved to the repository yet. */
	boolean isNew();

	boolean isComplete();

	/** The reasons (strings) why the object is not complete; empty when it is. */
	List getReasonsIncomplete();

	boolean hasWarnings();

	List getWarnings();

	void addNotifyListener(INotifyListener listener);

	void removeNotifyListener(INotifyListener listener);

	/** Replaces the ids of new objects by the ids the repository gave them (old id to new id). */
	void updateIDs(Map mapIDs);

	/** A property kept on the object by its name; null when it is not set. */
	String getUserProperty(String sName);

	void setUserProperty(String sName, String sValue);

	void removeUserProperty(String sName);

	/** Deletes the object from the model; listeners get a type 0 notify event. */
	void delete();
}
