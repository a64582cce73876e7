/*
 * Declares a key of a table: its columns (as a list and as an array), whether it is primary, and
 * the table it belongs to.
 */
package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;
import java.util.List;

/**
 * A key of a table.
 */
public interface IKey extends IPersistableObject
{
    List getColumnsList();

    boolean isPrimary();

    IPhysicalTable getTable();

    IColumn[] getColumns();

    void copy(IKey key);

    void setTable(IPhysicalTable table);

    void setPrimary(boolean bPrimary);
}
