package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * The port template of a transform: source and target ports with their minimum and maximum.
 */
public interface ITransformTemplate extends IPersistableObject
{
}
