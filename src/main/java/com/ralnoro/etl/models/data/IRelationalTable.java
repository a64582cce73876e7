package com.ralnoro.etl.models.data;

/**
 * A relational table.
 */
public interface IRelationalTable extends ITable
{
}
