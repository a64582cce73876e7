package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ORDER BY clause of a query. In the metadata store each of its columns is an OrderByClause of
 * the query's Select holding the column, named by the direction ("asc" or "desc"); its
 * TransformRole is "ORDERBYINTEGER" for a column given by its position, else "ORDERBY".
 */
public class OrderBy extends AbstractClause
{
    private final List m_columns = new ArrayList();

    public String getName()
    {
        return "Order By";
    }

    public void addOrderByColumn(OrderByColumn column)
    {
        m_columns.add(column);
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, "OrderByColumnAdded");
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        cgReq.addSourceCode("order by\n").indent();
        for (int i = 0; i < m_columns.size(); i++)
            cgReq.addSourceCode(i > 0 ? ",\n" : "").addSourceCode(((OrderByColumn) m_columns.get(i)).getText());
        cgReq.unIndent().addSourceCode("\n");
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }

    /** Reads the columns of the Select's OrderByClauses. */
    void readFromStore(Select select, Query query) throws MdException, RemoteException
    {
        m_columns.clear();
        List clauses = select.getOrderByForSelects();
        for (int i = 0; i < clauses.size(); i++)
        {
            OrderByClause clause = (OrderByClause) clauses.get(i);
            boolean bInteger = "ORDERBYINTEGER".equals(clause.getTransformRole());
            TableColumn column = query.findColumn(clause.getColumns(), bInteger);
            if (column != null)
                m_columns.add(new OrderByColumn(column, column.getParent(), clause.getName(), bInteger, this));
        }
    }

    /** Writes the columns as OrderByClauses of the Select (the Select's old ones are deleted first). */
    void writeToStore(Select select) throws MdException, RemoteException
    {
        for (int i = 0; i < m_columns.size(); i++)
        {
            OrderByColumn column = (OrderByColumn) m_columns.get(i);
            OrderByClause clause = (OrderByClause) Workspace.getMdFactory().createComplexMetadataObject(
                getSQLModel().getObjectStore(), column.getDirection(), "OrderByClause", getSQLModel().getRepositoryId());
            clause.setTransformRole(column.isDisplayInteger() ? "ORDERBYINTEGER" : "ORDERBY");
            clause.getColumns().add(column.getTableColumn().getColumn());
            select.getOrderByForSelects().add(clause);
        }
    }
}
