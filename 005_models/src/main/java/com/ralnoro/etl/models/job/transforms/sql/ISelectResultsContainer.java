package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;

/**
 * The select results of a query.
 */
public interface ISelectResultsContainer extends IObject
{
}
