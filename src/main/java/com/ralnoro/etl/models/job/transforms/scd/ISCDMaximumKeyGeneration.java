package com.ralnoro.etl.models.job.transforms.scd;

/**
 * The generation of the maximum key of a slowly changing dimension.
 */
public interface ISCDMaximumKeyGeneration
{
}
