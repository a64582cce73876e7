package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.IDataTransform;

/**
 * A transform whose code is an SQL query.
 */
public interface ISQLTransform extends IDataTransform
{
    IQuery getQuery();

    boolean isPassThru();

    IDBMSType getDBMSType();

    ISourceTable[] getAllQuerySourceTables();

    boolean isTargetPassThru();

    IDataObject getDataTarget();

    ITable[] getSourceTables();

    IClause[] getClauses();
}
