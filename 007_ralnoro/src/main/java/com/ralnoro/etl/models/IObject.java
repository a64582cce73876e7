package com.ralnoro.etl.models;

/**
 * A model object of the designer (a job, a transform, a table ...).
 */
public interface IObject {

	/** The object's identifier, unique within its model. */
	String getID();

	/** The object's name. */
	String getName();

	/** Releases what the object holds; the object is not used afterwards. */
	void dispose();
}
