package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/** A column of a table of a query: the metadata column, named in code through its table's alias or name. */
public class TableColumn
{
    private final Column m_column;
    private AbstractTable m_parent;
    private String m_sName = "";

    public TableColumn(Column column, AbstractTable parent)
    {
        m_column = column;
        m_parent = parent;
    }

    public Column getColumn()
    {
        return m_column;
    }

    public AbstractTable getParent()
    {
        return m_parent;
    }

    public void setParent(AbstractTable parent)
    {
        m_parent = parent;
    }

    /** Reads the column's name. */
    public void moveDataToModel() throws MdException, RemoteException
    {
        m_sName = m_column.getSASColumnName().length() > 0 ? m_column.getSASColumnName() : m_column.getName();
    }

    /** The column is the table's own metadata column: nothing of it is kept apart. */
    public void moveDataToStore() throws MdException, RemoteException
    {
    }

    public String getName()
    {
        return m_sName;
    }

    /** The column in code: alias.column, or table.column. */
    public String getQualifiedName()
    {
        if (m_parent == null)
            return m_sName;
        String sTable = m_parent.isAliased() ? m_parent.getAlias() : m_parent.getUnderlyingTableName();
        return sTable.length() > 0 ? sTable + "." + m_sName : m_sName;
    }

    public void dispose()
    {
        m_parent = null;
    }

    public String toString()
    {
        return m_sName;
    }
}
