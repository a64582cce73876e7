package com.ralnoro.etl.models.job.transforms.common;

/**
 * Creates the ports of a transform.
 */
public interface IPortFactory
{
}
