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
    /** What is done to a passed-through target before it is loaded: dropped and created again, or emptied. */
    String[] PRETARGET_PASSTHRU_VALUES = { "delete", "truncate" };

    /** The PROC SQL threading option: the system default, THREADS or NOTHREADS. */
    String[] THREAD_VALUES = { "systemdefault", "threads", "nothreads" };

    /** The SPD Server parallel join option: the system default, on or off. */
    String[] SPDS_PARALLEL_VALUES = { "systemdefault", "pjoin", "nopjoin" };

    IQuery getQuery();

    boolean isPassThru();

    IDBMSType getDBMSType();

    ISourceTable[] getAllQuerySourceTables();

    boolean isTargetPassThru();

    IDataObject getDataTarget();

    ITable[] getSourceTables();

    IClause[] getClauses();
}
