package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A document attached to an object.
 */
public interface IDocument extends IPersistableObject
{
}
