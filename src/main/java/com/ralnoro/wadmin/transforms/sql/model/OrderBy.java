/*
 * Keeps the ORDER BY columns in order, writes them as SQL code and maps them to and from the
 * Select's OrderByClause in the metadata store. readFromStore and writeToStore share the
 * per-column DisplayInteger helpers of GroupByColumn, and each OrderByColumn adds its own
 * direction.
 */
package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.Select;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ORDER BY clause of a query. In the metadata store it is the OrderByClause of the query's
 * Select holding its columns (see GroupByColumn.writeToStore) and their directions ("asc" or "desc").
 */
public class OrderBy extends AbstractClause
{
    /**
     * OrderByColumn entries, in the order they appear in code and in the store.
     */
    private final List m_columns = new ArrayList();

    public String getName()
    {
        return "Order By";
    }

    public void addOrderByColumn(OrderByColumn column)
    {
        m_columns.add(column);
        // No model means the clause is not yet attached, so there is no one to notify.
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, "OrderByColumnAdded");
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        // Start and end are recorded around the whole clause, "order by" included.
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        cgReq.addSourceCode("order by\n").indent();
        for (int i = 0; i < m_columns.size(); i++)
            cgReq.addSourceCode(i > 0 ? ",\n" : "").addSourceCode(((OrderByColumn) m_columns.get(i)).getText());
        cgReq.unIndent().addSourceCode("\n");
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }

    /** Reads the columns of the Select's OrderByClause (see GroupByColumn.writeToStore). */
    void readFromStore(Select select, Query query) throws MdException, RemoteException
    {
        m_columns.clear();
        OrderByClause clause = select.getOrderByForSelect();
        for (int i = 0; i < clause.getColumns().size(); i++)
        {
            // A DisplayInteger column is looked up among the target table's columns instead of the
            // source tables' columns.
            boolean bInteger = "YES".equals(GroupByColumn.readFromStore(clause, i, "DisplayInteger"));
            TableColumn column = query.findColumn(clause.getColumns().subList(i, i + 1), bInteger);
            // A stored column that matches no table column is skipped, so the list can be shorter
            // than the clause.
            if (column != null)
                m_columns.add(new OrderByColumn(column, column.getParent(), GroupByColumn.readFromStore(clause, i, "SortOrder"),
                    bInteger, this));
        }
    }

    /** Writes the columns as the Select's OrderByClause, each with its direction ("SortOrder"). */
    void writeToStore(Select select) throws MdException, RemoteException
    {
        // A new clause is made on each write; Query.moveDataToStore deletes the ones written
        // before.
        OrderByClause clause = (OrderByClause) getSQLModel().createObject(getName(), "OrderByClause");
        for (int i = 0; i < m_columns.size(); i++)
        {
            OrderByColumn column = (OrderByColumn) m_columns.get(i);
            GroupByColumn.writeToStore(clause, column.getTableColumn(), column.isDisplayInteger()).getSetProperties()
                .add(getSQLModel().createProperty("SortOrder", column.getDirection()));
        }
        select.setOrderByForSelect(clause);
    }
}
