package com.ralnoro.etl.models.data;

/**
 * A document attached to an object; it stands in a job as a data object.
 */
public interface IDocument extends IDataObject
{
}
