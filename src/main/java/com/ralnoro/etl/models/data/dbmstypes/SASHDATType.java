package com.ralnoro.etl.models.data.dbmstypes;

/**
 * The tables of the SAS Hadoop (HDFS) data engine (SASHDAT): SAS tables kept in the distributed
 * file system under the PATH of their library.
 */
public class SASHDATType extends SASType
{
    public SASHDATType()
    {
        super();
    }
}
