/*
 * Keeps the GROUP BY columns in order and writes them as code, one per line separated by commas,
 * under an indented "group by". It also moves them to and from the query's Select in the metadata
 * store. Adding a column fires a change event on the model whenever a model is set, and removing
 * one does so only when the column was in the list.
 */
package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.GroupByClause;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Select;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The GROUP BY clause of a query. In the metadata store it is the GroupByClause of the query's
 * Select holding its columns (see GroupByColumn.writeToStore).
 */
public class GroupBy extends AbstractClause
{
    private final List m_columns = new ArrayList();

    public String getName()
    {
        return "Group By";
    }

    public void addGroupByColumn(GroupByColumn column)
    {
        m_columns.add(column);
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, "GroupByColumnAdded");
    }

    /** The columns (GroupByColumn) in order. */
    public List getGroupByColumns()
    {
        return m_columns;
    }

    public void removeGroupByColumn(GroupByColumn column)
    {
        if (m_columns.remove(column) && getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, "GroupByColumnRemoved");
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        cgReq.addSourceCode("group by\n").indent();
        for (int i = 0; i < m_columns.size(); i++)
            cgReq.addSourceCode(i > 0 ? ",\n" : "").addSourceCode(((GroupByColumn) m_columns.get(i)).getText());
        cgReq.unIndent().addSourceCode("\n");
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }

    /** Reads the columns of the Select's GroupByClause (see GroupByColumn.writeToStore). */
    void readFromStore(Select select, Query query) throws MdException, RemoteException
    {
        // Clearing first makes a repeated read replace the columns instead of appending to them.
        m_columns.clear();
        GroupByClause clause = select.getGroupByForSelect();
        for (int i = 0; i < clause.getColumns().size(); i++)
        {
            // DisplayInteger is read from the property set at the same index as the column,
            // because GroupByColumn.writeToStore adds one set per column, in order.
            boolean bInteger = "YES".equals(GroupByColumn.readFromStore(clause, i, "DisplayInteger"));
            // The column is looked up through a one-element subList; columns the query cannot find
            // are dropped.
            TableColumn column = query.findColumn(clause.getColumns().subList(i, i + 1), bInteger);
            if (column != null)
                m_columns.add(new GroupByColumn(column, column.getParent(), bInteger, this));
        }
    }

    /** Writes the columns as the Select's GroupByClause. */
    void writeToStore(Select select) throws MdException, RemoteException
    {
        // A new clause is created on each write and filled in the list's order.
        GroupByClause clause = (GroupByClause) getSQLModel().createObject(getName(), "GroupByClause");
        for (int i = 0; i < m_columns.size(); i++)
        {
            GroupByColumn column = (GroupByColumn) m_columns.get(i);
            GroupByColumn.writeToStore(clause, column.getTableColumn(), column.isDisplayInteger());
        }
        select.setGroupByForSelect(clause);
    }
}
