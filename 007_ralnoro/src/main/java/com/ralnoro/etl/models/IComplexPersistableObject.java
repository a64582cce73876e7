package com.ralnoro.etl.models;

/**
 * A persistable object that also holds notes, documents and extended attributes.
 */
public interface IComplexPersistableObject extends IPersistableObject, INotesContainer
{
}
