/*
 * Declares a persistable sort entry pairing one column with a direction string, both settable,
 * plus a test for whether it holds a given column.
 */
package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;

/**
 * A column to sort by, with its direction.
 */
public interface ISortColumn extends IPersistableObject
{
    IColumn getColumn();

    String getDirection();

    void setDirection(String sDirection);

    boolean containsColumn(IColumn column);

    void setColumn(IColumn column);
}
