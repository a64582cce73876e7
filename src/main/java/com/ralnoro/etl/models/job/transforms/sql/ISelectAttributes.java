package com.ralnoro.etl.models.job.transforms.sql;

/**
 * The attributes of a SELECT (distinct, ...).
 */
public interface ISelectAttributes
{
    /** True for SELECT DISTINCT. */
    boolean useDistinct();
}
