package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;

/**
 * An SQL CREATE statement.
 */
public interface ISQLCreateStatement extends IObject
{
	/** The table the statement creates. */
	IDataObject getDataTarget();
}
