package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.RowSelector;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.Select;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The query of an SQL statement, kept in a Select: its source tables (the Select's
 * ClassifierSources, aliased by the QueryTables among its SourceSpecifications), the SELECT
 * (IsDistinct), the FROM (the Join among its TransformationSources), WHERE and HAVING (its
 * RowSelectors), GROUP BY and ORDER BY (its GroupByClauses and OrderByClauses).
 */
public class Query extends AbstractClause
{
    public static final String CLAUSEADDED = "ClauseAdded";
    public static final String CLAUSEREMOVED = "ClauseRemoved";

    private final Select m_select;
    private final List m_sourceTables = new ArrayList();
    private TargetTable m_targetTable;
    private SelectResults m_selectResults;
    private From m_from;
    private Where m_where;
    private GroupBy m_groupBy;
    private Having m_having;
    private OrderBy m_orderBy;

    public Query(Select select)
    {
        m_select = select;
    }

    public String getName()
    {
        return "Query";
    }

    public Select getSelect()
    {
        return m_select;
    }

    /** The query is its own query. */
    public Query getParentQuery()
    {
        return this;
    }

    public TargetTable getTargetTable()
    {
        return m_targetTable;
    }

    public void setTargetTable(TargetTable table)
    {
        m_targetTable = table;
        if (table != null)
            table.setParentQuery(this);
    }

    /** The source tables (SourceTable) in order. */
    public List getSourceTables()
    {
        return m_sourceTables;
    }

    /** The source tables of subqueries: this query has none. */
    public List getSubQuerySourceTables()
    {
        return new ArrayList();
    }

    public List getAllSourceTables()
    {
        List list = new ArrayList(m_sourceTables);
        list.addAll(getSubQuerySourceTables());
        return list;
    }

    /** The source tables over the metadata table (by id). */
    public List findAllSourceTables(DataTable table)
    {
        List list = new ArrayList();
        try
        {
            for (int i = 0; i < m_sourceTables.size(); i++)
            {
                SourceTable source = (SourceTable) m_sourceTables.get(i);
                if (source.getDataTable().getFQID().equals(table.getFQID()))
                    list.add(source);
            }
        }
        catch (RemoteException re)
        {
            com.ralnoro.workspace.Workspace.handleRemoteException(re);
        }
        return list;
    }

    /** The metadata tables of the source tables. */
    public List getSourceDataTables()
    {
        List list = new ArrayList();
        for (int i = 0; i < m_sourceTables.size(); i++)
            list.add(((SourceTable) m_sourceTables.get(i)).getDataTable());
        return list;
    }

    /** Whether every source table is in an SPD Server library. */
    public boolean isSourceDataTablesSPDS()
    {
        try
        {
            for (int i = 0; i < m_sourceTables.size(); i++)
            {
                Object lib = ((SourceTable) m_sourceTables.get(i)).getDataTable().getTablePackage();
                if (!(lib instanceof SASLibrary) || !"SASSPDS".equalsIgnoreCase(((SASLibrary) lib).getEngine()))
                    return false;
            }
            return !m_sourceTables.isEmpty();
        }
        catch (RemoteException re)
        {
            com.ralnoro.workspace.Workspace.handleRemoteException(re);
            return false;
        }
    }

    public boolean isSourceTablesPassThruEnabled(CodegenRequest cgReq)
    {
        return getSQLModel().isPassThrough();
    }

    public boolean isTargetTablePassThruEnabled(CodegenRequest cgReq)
    {
        return getSQLModel().isTargetPassThru();
    }

    /** The column list of a pass-through select. */
    public String getSelectResultsForPassthru()
    {
        return m_selectResults.getResultColumnNames();
    }

    public From getFrom()
    {
        return m_from;
    }

    /** The clause of the type, or null when the query has none. */
    public ClauseInterface getClause(ClauseType type)
    {
        if (type == ClauseType.SELECT)
            return m_selectResults;
        if (type == ClauseType.FROM)
            return m_from;
        if (type == ClauseType.WHERE)
            return m_where;
        if (type == ClauseType.GROUPBY)
            return m_groupBy;
        if (type == ClauseType.HAVING)
            return m_having;
        if (type == ClauseType.ORDERBY)
            return m_orderBy;
        return null;
    }

    /** The clause of the type, made when the query has none yet. */
    public ClauseInterface addClause(ClauseType type)
    {
        ClauseInterface clause = getClause(type);
        if (clause != null)
            return clause;
        AbstractClause newClause;
        if (type == ClauseType.WHERE)
            newClause = m_where = new Where();
        else if (type == ClauseType.GROUPBY)
            newClause = m_groupBy = new GroupBy();
        else if (type == ClauseType.HAVING)
            newClause = m_having = new Having();
        else if (type == ClauseType.ORDERBY)
            newClause = m_orderBy = new OrderBy();
        else
            throw new IllegalArgumentException("A query always has its " + type + " clause");
        initClause(newClause);
        getSQLModel().fireChangeEvent(newClause, CLAUSEADDED);
        return newClause;
    }

    /** Removes a WHERE, GROUP BY, HAVING or ORDER BY clause, or the join the FROM reads. */
    public void removeClause(ClauseInterface clause)
    {
        if (clause == m_where)
            m_where = null;
        else if (clause == m_groupBy)
            m_groupBy = null;
        else if (clause == m_having)
            m_having = null;
        else if (clause == m_orderBy)
            m_orderBy = null;
        else if (clause == m_from.getSource())
            m_from.setSource(null);
        else
            return;
        getSQLModel().fireChangeEvent(clause, CLAUSEREMOVED);
    }

    /** A new join of the type between the sides (a source table or a join), with an empty condition. */
    public Join addJoin(Object left, Object right, String sType)
    {
        Join join = new Join(sType);
        initClause(join);
        join.setLeftSide(left);
        join.setRightSide(right);
        Expression condition = new Expression("", null, "=", null, 0, 0, join);
        join.getExpressions().add(condition);
        return join;
    }

    private void initClause(AbstractClause clause)
    {
        clause.setSQLModel(getSQLModel());
        clause.setParentClause(this);
    }

    /** The clauses in code order. */
    public List getClauses()
    {
        List list = new ArrayList();
        ClauseInterface[] clauses = { m_selectResults, m_from, m_where, m_groupBy, m_having, m_orderBy };
        for (int i = 0; i < clauses.length; i++)
            if (clauses[i] != null)
                list.add(clauses[i]);
        return list;
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        List clauses = getClauses();
        for (int i = 0; i < clauses.size(); i++)
            ((ClauseInterface) clauses.get(i)).appendClauseCode(cgReq, resetPosition);
        // the statement's end follows the last clause on its line
        StringBuffer buf = cgReq.getSourceBuffer();
        if (buf.length() > 0 && buf.charAt(buf.length() - 1) == '\n')
            buf.setLength(buf.length() - 1);
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }

    /** The source table of a metadata table of a join side (a query table stands for its alias). */
    SourceTable findSourceTable(DataTable table) throws RemoteException
    {
        for (int i = 0; i < m_sourceTables.size(); i++)
        {
            SourceTable source = (SourceTable) m_sourceTables.get(i);
            if (table instanceof QueryTable ? source.getQueryTable() == table : source.getDataTable() == table)
                return source;
        }
        List found = findAllSourceTables(table instanceof QueryTable ? ((QueryTable) table).getUnderlyingTable() : table);
        return found.isEmpty() ? null : (SourceTable) found.get(0);
    }

    /** The column of a source table (or, for a position, of the target) holding the first metadata column. */
    TableColumn findColumn(List mdColumns, boolean bTarget)
    {
        if (mdColumns.isEmpty())
            return null;
        List tables = new ArrayList();
        if (bTarget)
            tables.add(m_targetTable);
        else
            tables.addAll(m_sourceTables);
        for (int i = 0; i < tables.size(); i++)
        {
            if (tables.get(i) == null)
                continue;
            TableColumn column = ((AbstractTable) tables.get(i)).findTableColumn((Column) mdColumns.get(0));
            if (column != null)
                return column;
        }
        return null;
    }

    Join createJoin(com.ralnoro.metadata.remote.Join mdJoin) throws MdException, RemoteException
    {
        Join join = new Join(mdJoin.getJoinType());
        initClause(join);
        join.readFromStore(mdJoin, this);
        return join;
    }

    public void moveDataToModel() throws MdException, RemoteException
    {
        m_sourceTables.clear();
        List aliases = new ArrayList(m_select.getSourceSpecifications());
        List sources = m_select.getClassifierSources();
        for (int i = 0; i < sources.size(); i++)
        {
            DataTable table = (DataTable) sources.get(i);
            SourceTable source = new SourceTable(table);
            source.setSQLModel(getSQLModel());
            source.setParentQuery(this);
            source.setParentNoRemove(this);
            for (int j = 0; j < aliases.size(); j++)
            {
                if (aliases.get(j) instanceof QueryTable && ((QueryTable) aliases.get(j)).getUnderlyingTable() == table)
                {
                    source.setTableAlias(new TableAlias((QueryTable) aliases.remove(j)));
                    break;
                }
            }
            source.moveDataToModel();
            m_sourceTables.add(source);
        }
        if (m_targetTable != null)
            m_targetTable.moveDataToModel();

        m_selectResults = new SelectResults();
        initClause(m_selectResults);
        m_selectResults.readFromStore(m_select);

        m_from = new From();
        initClause(m_from);
        List transSources = m_select.getTransformationSources();
        for (int i = 0; i < transSources.size(); i++)
            if (transSources.get(i) instanceof com.ralnoro.metadata.remote.Join)
                m_from.setSource(createJoin((com.ralnoro.metadata.remote.Join) transSources.get(i)));

        m_where = null;
        m_having = null;
        List selectors = m_select.getAssociatedRowSelectors();
        for (int i = 0; i < selectors.size(); i++)
        {
            String sRole = ((RowSelector) selectors.get(i)).getTransformRole();
            if ("WHERE".equals(sRole))
                ((Where) addClause(ClauseType.WHERE)).readExpressions(m_select);
            else if ("HAVING".equals(sRole))
                ((Having) addClause(ClauseType.HAVING)).readExpressions(m_select);
        }
        m_groupBy = null;
        if (!m_select.getGroupByForSelects().isEmpty())
            ((GroupBy) addClause(ClauseType.GROUPBY)).readFromStore(m_select, this);
        m_orderBy = null;
        if (!m_select.getOrderByForSelects().isEmpty())
            ((OrderBy) addClause(ClauseType.ORDERBY)).readFromStore(m_select, this);
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        for (int i = 0; i < m_sourceTables.size(); i++)
            ((SourceTable) m_sourceTables.get(i)).moveDataToStore();
        m_selectResults.writeToStore(m_select);

        // the FROM's joins, the conditions and the columns are written anew
        List transSources = new ArrayList(m_select.getTransformationSources());
        for (int i = 0; i < transSources.size(); i++)
            if (transSources.get(i) instanceof com.ralnoro.metadata.remote.Join)
                Join.deleteFromStore(getSQLModel(), (com.ralnoro.metadata.remote.Join) transSources.get(i));
        if (m_from.getSource() instanceof Join)
            m_select.getTransformationSources().add(((Join) m_from.getSource()).writeToStore());

        ClassifierMap select = m_select;
        AbstractExpression.deleteRowSelector(getSQLModel(), select, "WHERE");
        AbstractExpression.deleteRowSelector(getSQLModel(), select, "HAVING");
        if (m_where != null)
            m_where.writeExpressions(select);
        if (m_having != null)
            m_having.writeExpressions(select);

        getSQLModel().getObjectStore().removeObjectsFromStore(m_select.getGroupByForSelects());
        getSQLModel().getObjectStore().removeObjectsFromStore(m_select.getOrderByForSelects());
        if (m_groupBy != null)
            m_groupBy.writeToStore(m_select);
        if (m_orderBy != null)
            m_orderBy.writeToStore(m_select);
    }

    public void dispose()
    {
        for (int i = 0; i < m_sourceTables.size(); i++)
            ((SourceTable) m_sourceTables.get(i)).getTableColumns().clear();
        m_sourceTables.clear();
        m_targetTable = null;
    }
}
