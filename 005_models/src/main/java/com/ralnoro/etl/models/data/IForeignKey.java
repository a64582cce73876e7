package com.ralnoro.etl.models.data;

/**
 * A foreign key of a table.
 */
public interface IForeignKey extends IKey
{
}
