package com.ralnoro.etl.models.data;

/**
 * A column of a generated table.
 */
public interface IGeneratedTableColumn extends IColumn
{
}
