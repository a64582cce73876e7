package com.ralnoro.etl.models;

/**
 * An object that stands for another persistable object (an alias of a column, say): it is
 * stored as the object it reflects.
 */
public interface IReflectiveObject
{
	/** The object reflected. */
	IOMRPersistable getOMRObject();
}
