package com.ralnoro.etl.models.data;

/**
 * A table whose layout is generated.
 */
public interface IGeneratedTable extends IPhysicalTable
{
}
