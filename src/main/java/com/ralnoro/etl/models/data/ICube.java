package com.ralnoro.etl.models.data;

/**
 * An OLAP cube.
 */
public interface ICube extends IDataObject
{
}
