package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.workspace.PluginUtil;
import com.ralnoro.workspace.PropertyHandler;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The query of an SQL statement, kept in a Select as the SQL join step reads it (see moveDataToStore;
 * the ClassifierSources of a new Select are the transform's tables themselves), with the SELECT's
 * DISTINCT (see SelectResults).
 */
public class Query extends AbstractClause
{
    public static final String CLAUSEADDED = "ClauseAdded";
    public static final String CLAUSEREMOVED = "ClauseRemoved";

    /** What a clause written by moveDataToStore takes with it when it is deleted (not its tables or columns). */
    private static final String CLAUSE_XML = "<Clause><PropertySets><PropertySet><SetProperties><Property>"
        + "<SpecTargetTransformations/></Property></SetProperties></PropertySet></PropertySets><FeatureMaps><FeatureMap>"
        + "<SourceCode/><Properties/><SubstitutionVariables><Variable><AssociatedObject><FeatureMap><SourceCode/>"
        + "</FeatureMap></AssociatedObject></Variable></SubstitutionVariables></FeatureMap></FeatureMaps></Clause>";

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

    Join createJoin(ClassifierMap map) throws MdException, RemoteException
    {
        Join join = new Join(new PropertyHandler(map, SQLModel.OPTIONS_SET_ROLE, true).getSpecificOptionValue("JoinType"));
        initClause(join);
        join.readFromStore(map, this);
        return join;
    }

    /** A new ClassifierMap of the role (its name too) among the Select's TransformationSources. */
    ClassifierMap addTransformationSource(String sRole) throws MdException, RemoteException
    {
        ClassifierMap map = (ClassifierMap) getSQLModel().createObject(sRole, "ClassifierMap");
        map.setTransformRole(sRole);
        m_select.getTransformationSources().add(map);
        return map;
    }

    public void moveDataToModel() throws MdException, RemoteException
    {
        m_sourceTables.clear();
        List sources = m_select.getClassifierSources();
        for (int i = 0; i < sources.size(); i++)
        {
            // a query table (as written by moveDataToStore) stands for its table under its alias
            QueryTable qTable = sources.get(i) instanceof QueryTable ? (QueryTable) sources.get(i) : null;
            SourceTable source = new SourceTable(qTable != null ? qTable.getUnderlyingTable() : (DataTable) sources.get(i));
            source.setSQLModel(getSQLModel());
            source.setParentQuery(this);
            source.setParentNoRemove(this);
            if (qTable != null)
                source.setTableAlias(new TableAlias(qTable));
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
        m_where = null;
        m_having = null;
        List transSources = m_select.getTransformationSources();
        for (int i = 0; i < transSources.size(); i++)
        {
            ClassifierMap map = (ClassifierMap) transSources.get(i);
            if ("StartJoin".equals(map.getTransformRole()))
                m_from.setSource(createJoin(map));
            else if ("Where".equals(map.getTransformRole()))
                ((Where) addClause(ClauseType.WHERE)).readExpressions(map);
            else if ("Having".equals(map.getTransformRole()))
                ((Having) addClause(ClauseType.HAVING)).readExpressions(map);
        }
        m_groupBy = null;
        if (m_select.getGroupByForSelect() != null)
            ((GroupBy) addClause(ClauseType.GROUPBY)).readFromStore(m_select, this);
        m_orderBy = null;
        if (m_select.getOrderByForSelect() != null)
            ((OrderBy) addClause(ClauseType.ORDERBY)).readFromStore(m_select, this);
    }

    /**
     * Writes the query as the SQL join step reads it: the Select's ClassifierSources are the source
     * tables' query tables (a table without alias gets a query table without a name), its
     * TransformationSources the FROM's joins, the WHERE and the HAVING (written anew, the ones
     * written before deleted), its GroupByForSelect and OrderByForSelect the GROUP BY and ORDER BY.
     */
    public void moveDataToStore() throws MdException, RemoteException
    {
        m_select.getClassifierSources().clear();
        for (int i = 0; i < m_sourceTables.size(); i++)
        {
            SourceTable source = (SourceTable) m_sourceTables.get(i);
            if (source.getQueryTable() == null)
                source.setAlias("");
            source.moveDataToStore();
            m_select.getClassifierSources().add(source.getQueryTable());
        }
        m_selectResults.writeToStore(m_select);

        List written = new ArrayList(m_select.getTransformationSources());
        written.addAll(m_select.getGroupByForSelects());
        written.addAll(m_select.getOrderByForSelects());
        for (int i = 0; i < written.size(); i++)
            PluginUtil.doRemoveFromChildStore(getSQLModel().getObjectStore(), CLAUSE_XML, (CMetadata) written.get(i));
        if (m_from.getSource() instanceof Join)
            ((Join) m_from.getSource()).writeToStore("StartJoin");
        if (m_where != null)
            m_where.writeExpressions(addTransformationSource(m_where.getName()));
        if (m_having != null)
            m_having.writeExpressions(addTransformationSource(m_having.getName()));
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
