package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.GroupByClause;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The GROUP BY clause of a query. In the metadata store each of its columns is a GroupByClause of
 * the query's Select holding the column; its TransformRole is "GROUPBYINTEGER" for a column given
 * by its position, else "GROUPBY".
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

    /** Reads the columns of the Select's GroupByClauses. */
    void readFromStore(Select select, Query query) throws MdException, RemoteException
    {
        m_columns.clear();
        List clauses = select.getGroupByForSelects();
        for (int i = 0; i < clauses.size(); i++)
        {
            GroupByClause clause = (GroupByClause) clauses.get(i);
            boolean bInteger = "GROUPBYINTEGER".equals(clause.getTransformRole());
            TableColumn column = query.findColumn(clause.getColumns(), bInteger);
            if (column != null)
                m_columns.add(new GroupByColumn(column, column.getParent(), bInteger, this));
        }
    }

    /** Writes the columns as GroupByClauses of the Select (the Select's old ones are deleted first). */
    void writeToStore(Select select) throws MdException, RemoteException
    {
        for (int i = 0; i < m_columns.size(); i++)
        {
            GroupByColumn column = (GroupByColumn) m_columns.get(i);
            GroupByClause clause = (GroupByClause) Workspace.getMdFactory().createComplexMetadataObject(
                getSQLModel().getObjectStore(), column.getTableColumn().getName(), "GroupByClause", getSQLModel().getRepositoryId());
            clause.setTransformRole(column.isDisplayInteger() ? "GROUPBYINTEGER" : "GROUPBY");
            clause.getColumns().add(column.getTableColumn().getColumn());
            select.getGroupByForSelects().add(clause);
        }
    }
}
