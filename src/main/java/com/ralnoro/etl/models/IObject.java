package com.ralnoro.etl.models;

/**
 * A model object of the designer (a job, a transform, a table ...).
 */
public interface IObject {

	/** The object's identifier, unique within its model. */
	String getID();

	/** The object's name. */
	String getName();

	/** Renames the object. */
	void setName(String name);

	/** The object's description. */
	String getDescription();

	/** The model the object belongs to. */
	IModel getModel();

	/** Marks the object changed (or saved). */
	void setChanged(boolean changed);

	/** Listeners told of the object's changes. */
	void addNotifyListener(INotifyListener listener);

	void removeNotifyListener(INotifyListener listener);

	/** Releases what the object holds; the object is not used afterwards. */
	void dispose();
}
