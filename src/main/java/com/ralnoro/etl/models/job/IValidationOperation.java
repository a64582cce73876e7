package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A validation operation of a transform.
 */
public interface IValidationOperation extends IPersistableObject
{
}
