/*
 * Models one SQL SELECT inside a transform: it owns the WHERE, HAVING, GROUP BY and ORDER BY
 * clauses (at most one of each), the select-results container, and the FROM source, which is a
 * source table, a join or a subquery. It also keeps lists of source tables, subquery source
 * tables, joins and inline subqueries. Edits run inside a compound undoable, record an edit when
 * undo is supported, and fire model events, while notify relays clause notifications to the
 * query's own listeners. Changes to FROM flow into the owning transform's data sources, column
 * propagation and mapping, and into every clause through addSQLSource, removeSQLSource and
 * replaceColumn. The query renders its clauses as code in SQL order, and it saves to and loads
 * from OMR, where join roles decide which join becomes FROM on reload.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IHaving;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.GroupByClause;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Select;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/*
  BaseQuery
   - holds a list of clauses and correct Clause Ordering
   - is Observable to pass along changes in clauses
   - is the parent of all clauses:  implements IQuery

 * Provides basis for Query, Subquery, and View objects.</br>
 * Within a (SAS) transform, it also serves as the container object for query clauses,
 * box objects, join objects and the select result container.
 */

public class BaseQuery extends AbstractPersistableObject implements IQuery
{
    // The PORT_CHANGED event id (is 10).
    public static final int PORT_CHANGED = 10;

    // the "bulkload" property set role
    private static final String PROPERTY_SET_ROLE = "TargetTableOptions"; //$NON-NLS-1$

    // the "bulkload" property name
    private static final String PROPERTY_NAME_USE_BULKLOAD = "bulkload"; //$NON-NLS-1$

    // the "bulkloadOptions" property name
    private static final String PROPERTY_NAME_BULKLOAD_OPTIONS = "bulkloadOptions"; //$NON-NLS-1$

    // The role of the Select property set.
    protected static final String PROPERTY_SET_NAME_SELECT = "SelectProperties"; //$NON-NLS-1$
    //The name of the DISTINCT property.
    protected static final String PROPERTY_NAME_DISTINCT = "Distinct"; //$NON-NLS-1$
    // The name of the IMPLICIT property.
    protected static final String PROPERTY_NAME_IMPLICIT= "Implicit"; //$NON-NLS-1$
    // The transform role of a select/view.
    private static final String QUERY_TRANSFORM_ROLE = "CreateSelect"; //$NON-NLS-1$

    // The default value of a property set property (is "YES").
    protected static final String DEFAULT_VALUE_YES = "YES"; //$NON-NLS-1$

    // The default value of a property set property (is "NO").
    protected static final String DEFAULT_VALUE_NO = "NO"; //$NON-NLS-1$

    /**
     * Table the select writes to. setTargetTable sets it and keeps this query registered as its
     * listener; otherwise getTargetTable fills it lazily from the transform's data target.
     */
    private ITable m_targetTable;
    /**
     * The IMPLICIT and DISTINCT flags are changed only through their setters, so each change can
     * be undone. saveQueryProperties writes both under the SelectProperties set as YES or NO.
     */
    private boolean m_bUseImplicit;
    private boolean m_bUseDistinct;
    /**
     * Owning SQL transform, which may be null. The methods that touch data sources, propagation or
     * the job check it before use; removeQuerySourceTable and the code-generation methods use it
     * directly.
     */
    private ISQLTransform m_transformModel;

    /**
     * When false, saveSelectResults and loadSelectResults skip the mappings and the
     * excluded-column lists. It defaults to true and is changed only by setSaveSelectResults.
     */
    private boolean m_bSaveSelectResults;

    /**
     * Set while setSourceOfFrom reparents the old and new FROM sources. While it is set, a
     * removeSQLSource call for the FROM source does not clear FROM a second time. The finally
     * block of setSourceOfFrom resets it.
     */
    private boolean m_bNoResetSourceOfFrom;

    /**
     * Container of mappings, case statements and select-list subqueries. It can be assigned once
     * only, by setSelectResults or by loadSelectResults, and the query listens to it from then on.
     */
    private ISelectResultsContainer m_selectResults;
    /**
     * Root of the FROM tree: a single source table, a subquery, or the top join whose sides hold
     * further sources and joins. Several walkers below ask it for joins, tables, subqueries or
     * open ports.
     */
    private ISQLSource m_sourceOfFrom;

    // the Query's WHERE clause
    private IWhere m_where;
    /**
     * HAVING, ORDER BY and GROUP BY are null until addClause creates them or loadFromOMR reads
     * them, so every method below checks each one for null before use.
     */
    private IHaving m_having;
    private IOrderBy m_orderBy;
    private IGroupBy m_groupBy;

    /**
     * Source tables of this query, held in a ModelList that fires the QueryTableAdded and
     * QueryTableRemoved events named in the constructor. addQuerySourceTable refuses duplicates,
     * and removeQuerySourceTable moves removed entries to the deleted-objects list.
     */
    private ModelList m_lSourceTables;
    /**
     * Source tables contributed by subqueries. getAllSourceTables searches them together with the
     * main list, and delete, deleteFromOMR and loadFromOMR handle them, but saveToOMR does not
     * write them.
     */
    private List m_lSubquerySources;
    /**
     * Every join object of the query, including joins no longer reachable from FROM. It is a plain
     * list, so adding or removing a join fires no list event.
     */
    private List m_lJoinObjects;
    // The list of ISubquery inner views for the query.
    private List m_lInlineSubqueries;

    /**
     * Bulkload settings for the target table. getTargetTableOptions emits them and
     * saveQueryProperties writes them under the TargetTableOptions set. After any
     * setBulkloadOptions call the options string is not null.
     */
    private boolean m_bUploadUsingBulkload;
    private String  m_sBulkloadOptions;
    /**
     * Extra target-table options. When the field is non-null, its text comes first in the buffer
     * built by getTargetTableOptions.
     */
    private ITransformTableOptions m_targetTableOption;

    // An identifier that indicates the object/tree that is being changed.
    private String m_sLastChangeNodeId;

    // Indicates the object is loading from OMR.
    private boolean m_bIsLoading;

    // A flag to indicate if we are in the midst of inserting an element
    // (join) into the from clause. SQL source additions and removals are
    // ignored while it is set.
    private boolean m_bIsInserting;

    // Indicates if we are in the midst of removing a subquery input port
    private boolean m_bRemovingInputPort;

    // A flag to indicate whether to fire events from SQLTransform.dataSources
    // control events
    private boolean m_bControlSourceEvents;

    /**
     * Starts with no clauses, no FROM, no select results and no target. Saving of select results
     * is on and every guard flag is off. The three ModelLists name the events they fire when
     * members are added or removed.
     */
    public BaseQuery(String sID, IModel model)
    {
        super(sID, model);
        m_bUploadUsingBulkload = false;
        m_sBulkloadOptions     = ""; //$NON-NLS-1$
        m_bUseImplicit = false;
        m_bUseDistinct = false;
        m_bSaveSelectResults = true;
        m_sLastChangeNodeId = ""; //$NON-NLS-1$
        m_bNoResetSourceOfFrom = false;
        m_bIsLoading = false;
        m_bIsInserting = false;
        m_bRemovingInputPort = false;
        m_bControlSourceEvents = false;

        // out component lists
        m_lSourceTables = new ModelList(this, new String[]
                              { "SQLObject:QueryTableAdded", "SQLObject:QueryTableRemoved" }, 0, ISourceTable.class); //$NON-NLS-1$ //$NON-NLS-2$
        m_lSubquerySources = new ModelList(this, new String[] { "BaseQuery:SubquerySourceAdded", "BaseQuery:SubquerySourceRemoved" }, //$NON-NLS-1$ //$NON-NLS-2$
                                  0, ISourceTable.class);
        m_lJoinObjects = new ArrayList();
        m_lInlineSubqueries = new ModelList(this, new String[]
                              { "BaseQuery:SubqueryAdded", "BaseQuery:SubqueryRemoved" }, 0, ISubquery.class); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The default name of every query is its transform role string: the value getTransformRole
     * returns and saveToOMR writes.
     */
    public String getDefaultName()
    {
        return QUERY_TRANSFORM_ROLE;
    }

    /**
     * Static access to the same role string, so saveToOMR can set the Select's transform role
     * without an instance-specific value.
     */
    public static String getTransformRole()
    {
        return QUERY_TRANSFORM_ROLE;
    }

    /**
     * Events whose source is a clause are translated rather than passed to the superclass. Type 1
     * becomes a BaseQuery:QueryChanged model event. Types 20, 21, 31, 32, 33, 34 and PORT_CHANGED
     * are fired again as one PORT_CHANGED notification from this query, so listeners see one port
     * event whichever clause raised it. Clause events of any other type are dropped. Events from
     * any other source, such as the target table or source tables, go to the superclass.
     */
    public void notify(NotifyEvent ev)
    {
        if (ev.getSource() instanceof IClause)
        {
            if (ev.getType() == 1)
            {
                this.fireModelChangedEvent("BaseQuery:QueryChanged", null); //$NON-NLS-1$
            }

            if (ev.getType() == 20 ||
                ev.getType() == 21 ||
                ev.getType() == 31 ||
                ev.getType() == 32 ||
                ev.getType() == 33 ||
                ev.getType() == 34 ||
                ev.getType() == PORT_CHANGED)
            {
                this.fireNotifyEvent(PORT_CHANGED, null);
            }
        }
        else
        {
            super.notify(ev);
        }
    }

    /**
     * Returns the clause of the given type, or null when it was never created. For SELECT it
     * returns the select-results container, or the query itself when no container is set. FROM and
     * any other type throw IllegalArgumentException.
     */
    public IClause getClause(ClauseType type)
    {
        if ( type == ClauseType.WHERE )
        {
            return m_where;
        }
        else if ( type == ClauseType.HAVING )
        {
            return m_having;
        }
        else if ( type == ClauseType.ORDERBY )
        {
            return m_orderBy;
        }
        else if ( type == ClauseType.GROUPBY )
        {
            return m_groupBy;
        }
        else if ( type == ClauseType.SELECT )
        {
            if ( m_selectResults == null )
            {
                return this; // without select results the query itself is the select clause
            }
            else
            {
                return m_selectResults;
            }
        }

        throw new IllegalArgumentException("BaseQuery: Get of " + type + " not supported."); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Builds the clause array in SQL order: select results, then the query itself standing for
     * FROM, then WHERE, GROUP BY, HAVING and ORDER BY, each only if present. Joins and inline
     * subqueries are left out; getAllClauses includes them.
     */
    public IClause[] getClauses()
    {
        List lClauses = new ArrayList(6);
        lClauses.add(m_selectResults);

        // add the this object as a Select.
        lClauses.add(this);

        if ( m_where != null )
        {
            lClauses.add(m_where);
        }
        if ( m_groupBy != null )
        {
            lClauses.add(m_groupBy);
        }
        if ( m_having != null )
        {
            lClauses.add(m_having);
        }
        if ( m_orderBy != null )
        {
            lClauses.add(m_orderBy);
        }

        return (IClause[])lClauses.toArray(new IClause[lClauses.size()]);
    }

    /**
     * Unlike getClauses, this list starts with every join object, leaves out the query itself, and
     * ends with the inline subqueries. The result is a new list, so the caller can change it
     * without touching the query.
     */
    public List getAllClauses() {
        List lClauses = new ArrayList();
        lClauses.addAll(m_lJoinObjects);
        lClauses.add(m_selectResults);

        if ( m_where != null )
        {
            lClauses.add(m_where);
        }
        if ( m_groupBy != null )
        {
            lClauses.add(m_groupBy);
        }
        if ( m_having != null )
        {
            lClauses.add(m_having);
        }
        if ( m_orderBy != null )
        {
            lClauses.add(m_orderBy);
        }
        lClauses.addAll(m_lInlineSubqueries);
        return lClauses;
    }

    /**
     * Search the Query object for an existing Clause object of the specified
     * type and return the Clause if found else create a new Clause
     * and add it to this Query.
     *
     * @param type (ClauseType) - the type of Clause to return
     *
     * @return IClause - the found or created Clause
     */
    public IClause addClause(ClauseType type)
    {
        // Each supported type works as find-or-create. An existing clause is returned as is;
        // otherwise the object factory makes one under this query's ID and addClause(IClause)
        // wires it in. Repeated calls for the same type return the same object. SELECT and FROM
        // cannot be created here and throw UnsupportedOperationException.
        if ( type == ClauseType.WHERE )
        {
            if ( m_where != null )
            {
                return m_where;
            }
            else
            {
                return addClause(getModel().getObjectFactory().createNewSQLWhere(getID()));
            }
        }
        else if ( type == ClauseType.HAVING )
        {
            if ( m_having != null )
            {
                return m_having;
            }
            else
            {
                return addClause(getModel().getObjectFactory().createNewSQLHaving(getID()));
            }
        }
        else if ( type == ClauseType.ORDERBY )
        {
            if ( m_orderBy != null )
            {
                return m_orderBy;
            }
            else
            {
                return addClause(getModel().getObjectFactory().createNewSQLOrderBy(getID()));
            }
        }
        else if ( type == ClauseType.GROUPBY )
        {
            if ( m_groupBy != null )
            {
                return m_groupBy;
            }
            else
            {
                return addClause(getModel().getObjectFactory().createNewSQLGroupBy(getID()));
            }
        }

        throw new UnsupportedOperationException("Add of " + type + " not supported."); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Stores WHERE, HAVING, ORDER BY and GROUP BY by overwriting the matching field, replacing any
     * clause held there before. A join is appended to the join list once. Other clause kinds, such
     * as subqueries, only get the common wiring in addClauseImpl. The clause first comes off the
     * deleted-objects list, so undoing a removal revives a clause that removeClause had queued.
     */
    public IClause addClause(IClause clause)
    {
        removeFromDeletedObjects((IPersistableObject)clause);
        // where, having, orderby are singletons
        // join objects is a plural object
        if ( clause instanceof IWhere )
        {
            m_where = (IWhere)clause;
        }
        else if ( clause instanceof IHaving )
        {
            m_having = (IHaving)clause;
        }
        else if ( clause instanceof IOrderBy )
        {
            m_orderBy = (IOrderBy)clause;
        }
        else if ( clause instanceof IGroupBy )
        {
            m_groupBy = (IGroupBy)clause;
        }
        else if ( clause instanceof IJoin )
        {
            if ( !m_lJoinObjects.contains(clause) )
            {
                m_lJoinObjects.add(clause);
            }
        }

        addClauseImpl(clause);
        return clause;
    }

    /**
     * Common wiring for every added clause: point it at this query, listen to its notifications so
     * notify can relay them, record an AddClauseUndoable when undo is supported, and fire
     * SQL:ClauseAdded with the clause as data.
     */
    private void addClauseImpl(IClause clause)
    {
        clause.setParentQuery(this);
        clause.addNotifyListener(this);
        if (isUndoSupported())
        {
            undoableEditHappened(new AddClauseUndoable(clause));
        }
        fireModelChangedEvent("SQL:ClauseAdded", clause); //$NON-NLS-1$
    }

    /**
     * Ignores null, the select-results container, the transform and the query itself. A WHERE,
     * HAVING, GROUP BY or ORDER BY field is cleared only when it holds this very object. A join is
     * also taken out of the join list and its parent is cleared.
     */
    public void removeClause(IClause clause)
    {
        // if where, orderby, groupby, or having, clear that variable
        // if a join object, remove from list
        // remove link to clause
        if ( clause == null || clause instanceof ISelectResultsContainer || 
        		clause == m_transformModel || clause == this )
        {
            return; // Select results are never removed
        }

        if ( clause == m_where )
        {
            m_where = null;
        }
        else if ( clause == m_having )
        {
            m_having = null;
        }
        else if ( clause == m_groupBy )
        {
            m_groupBy = null;
        }
        else if ( clause == m_orderBy )
        {
            m_orderBy = null;
        }
        else if ( clause instanceof IJoin)
        {
            if ( m_lJoinObjects.contains(clause) )
            {
                m_lJoinObjects.remove(clause);
            }
            ((IJoin)clause).setParent(null);
        }

        // A clause that holds boolean expressions is emptied before it goes on the deleted list.
        // The array is fetched once, so removals made inside the loop do not change what is
        // iterated.
        if ( clause instanceof ISQLBooleanExpressionContainer )
        {
            IBooleanExpression[] alExprs = ((ISQLBooleanExpressionContainer)clause).getBooleanExpressions();
            for ( int index=0; index < alExprs.length; index++ )
            {
                ((ISQLBooleanExpressionContainer)clause).removeBooleanExpression( alExprs[index] );
            }
        }

        // Stops relaying the clause's events, adds it to the superclass's deleted-objects list,
        // records the undo edit, and fires SQL:ClauseRemoved with the clause as data.
        clause.removeNotifyListener(this);
        addToDeletedObjects((IPersistableObject)clause);
        if (isUndoSupported())
        {
            undoableEditHappened(new RemoveClauseUndoable(clause));
        }
        fireModelChangedEvent("SQL:ClauseRemoved", clause); //$NON-NLS-1$
    }

    /**
     * The identity check turns a repeat call into a no-op with no undo entry. The listener moves
     * from the old table to the new one, so notify receives only the current target's events. The
     * undo edit and the swap share one compound undoable.
     */
    public void setTargetTable(ITable target)
    {
        if (m_targetTable == target)
        {
            return;
        }
        startCompoundUndoable();
        try
        {
            if (m_targetTable != null)
            {
                m_targetTable.removeNotifyListener(this);
            }
            if (isUndoSupported())
            {
                undoableEditHappened(new SetTargetTableUndoable(m_targetTable, target));
            }
            m_targetTable = target;
            if (m_targetTable != null)
            {
                m_targetTable.addNotifyListener(this);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * When no table was set, this takes the transform's data target and caches it in the field,
     * without registering a listener or recording undo. The result stays null when there is
     * neither a set table nor a transform.
     */
    public ITable getTargetTable()
    {
        if (m_targetTable == null && m_transformModel != null)
        {
            m_targetTable = (ITable) m_transformModel.getDataTarget();
        }
        return m_targetTable;
    }

    /**
     * Returns a snapshot array in list order; changing the array does not affect the query, unlike
     * the live list from getQuerySourceTableList.
     */
    public ISourceTable[] getQuerySourceTables()
    {
        return (ISourceTable[]) m_lSourceTables.toArray(new ISourceTable[m_lSourceTables.size()]);
    }
    
    /**
     * Returns a direct reference to the query's source table list.
     * 
     * @return The query's list of source tables
     */
    public List getQuerySourceTableList()
    {
    	return m_lSourceTables;
    }

    /**
     * Wraps the physical table in a new source table made under this query's ID and adds it to the
     * query. When the transform belongs to a job, the table is also added to the job's data
     * objects unless already there. One compound undoable brackets all these steps.
     */
    public ISourceTable createASourceTableAndAddToJob(IPhysicalTable table)
    {
        startCompoundUndoable();

        try
        {
            ISourceTable source = getModel().getObjectFactory().createNewSQLSourceTable(getID());
            source.setAliasedTable(table);
            addQuerySourceTable(source);

            List lDataObjects = null;
            if ( m_transformModel != null )
            {
                IJob job = m_transformModel.getJob();
                if ( job != null )
                {
                    lDataObjects = m_transformModel.getJob().getDataObjectsList();
                    if ( !lDataObjects.contains(table) )
                    {
                        lDataObjects.add(table);
                    }
                }
            }

            return source;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Same as createASourceTableAndAddToJob, but for a source table the caller built; the job
     * receives the source's aliased table. A source already in the query is ignored by
     * addQuerySourceTable, but its table may still be added to the job.
     */
    public void addANewSourceTableAndAddToJob(ISourceTable source)
    {
        startCompoundUndoable();

        try
        {
            addQuerySourceTable(source);

            List lDataObjects = null;
            if ( m_transformModel != null )
            {
                IJob job = m_transformModel.getJob();
                if ( job != null )
                {
                    lDataObjects = m_transformModel.getJob().getDataObjectsList();
                    ITable table = source.getAliasedTable();
                    if ( !lDataObjects.contains(table) )
                    {
                        lDataObjects.add(table);
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Creates a source table for any ITable and appends it, without touching the job's data
     * objects. createSourceTableAndAddToFromClause uses it before placing the source in FROM.
     */
    public ISourceTable addQuerySourceTable(ITable table)
    {
        startCompoundUndoable();

        try
        {
            ISourceTable source = getModel().getObjectFactory().createNewSQLSourceTable(getID());
            source.setAliasedTable(table);
            addQuerySourceTable(source);
            return source;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Appends at the end of the list, so the new source table keeps the order in which tables were
     * added.
     */
    public void addQuerySourceTable(ISourceTable source)
    {
        addQuerySourceTable(m_lSourceTables.size(), source);
    }

    /**
     * A source already in the list is ignored, and so is null. After insertion the query listens
     * to the source, takes it off the deleted-objects list and records an AddSourceTableUndoable.
     * index must lie between 0 and the current size, as the list's add requires.
     */
    public void addQuerySourceTable(int index, ISourceTable source)
    {
        if ( m_lSourceTables.contains(source) )
        {
            return;
        }

        if ( source != null )
        {
            m_lSourceTables.add(index, source);
            source.addNotifyListener(this);
            removeFromDeletedObjects(source);
            if (isUndoSupported())
            {
                undoableEditHappened(new AddSourceTableUndoable(source));
            }

            // Columns that the clauses, derived mappings or FROM still remember are rebound
            // through replaceColumn(null, column). Each mapping expression then resolves the live
            // column and takes it as a source if it now contains it. For example, re-adding a
            // table whose column a derived mapping still mentions restores that column as a
            // mapping source.
            IColumn[] aCols = source.getColumns();
            for (int i = 0; i < aCols.length; i++)
            {
                // If any remembered columns match this object, then bind them
                if (containsRememberedColumn(aCols[i]))
                {
                    replaceColumn(null, aCols[i]);
                }
            }
        }
    }

    public int getQuerySourceTableCount()
    {
        return m_lSourceTables.size();
    }

    public boolean containsQuerySourceTable(ISourceTable source)
    {
        return m_lSourceTables.contains(source);
    }

    /**
     * Checks this query's own source tables first. If none match, it searches every source table,
     * subquery sources included, of the transform's main query, or of this query when the
     * transform has no main query. Returns false when there is no transform and no own source
     * matches.
     */
    public boolean containedInQuerySourceTables(IPhysicalTable table)
    {
        // First try if table is contained in this object's sourceTables
        ISourceTable[] tables = findQuerySourceTables(table);
        if ( tables.length > 0 )
        {
            return true;
        }

        // Next try if table is contained in any aliased tables of tableObjects
        // of this object
        if ( m_transformModel != null )
        {
                List sources = null;
                if (m_transformModel.getQuery() != null)
                    sources = m_transformModel.getQuery().getAllSourceTables();
                else
                    sources = getAllSourceTables();
                for ( int i=0; i < sources.size(); i++ )
                {
                    ISourceTable source = (ISourceTable)sources.get(i);
                    if ( source.containsAliasedTable(table) )
                    {
                        return true;
                    }
                }
        }

        return false;
    }
    
    /**
     * Does nothing for a source that is not in the list. Before removing, it clears the
     * changed-node IDs of both the source and the query.
     */
    public void removeQuerySourceTable( ISourceTable source )
    {
        if (!m_lSourceTables.contains(source) ) return; // already been removed

        source.setChangedNodeId(""); //$NON-NLS-1$
        setLastChangeNodeId(""); //$NON-NLS-1$

        startCompoundUndoable();

        try
        {
            if ( source != null )
            {
                ITable table = source.getAliasedTable();
                if ( table != null )
                {
                    // The transform drops the aliased table from its data sources only if this is
                    // the last source table, across all of the transform's queries, that aliases
                    // it, and the table is not a connected source. Example: when two queries each
                    // alias the table, the count is 2 and the table stays a data source.
                    ISourceTable[] alSourceTables = findInSourceTables( table, m_transformModel.getAllQuerySourceTables() );
                    if ( alSourceTables.length == 1 )
                    {
                        if (!m_transformModel.getConnectedSources().contains(table))
                        {
                        	m_transformModel.removeDataSource(table);
                        }
                    }
                }
                // Clears the source's parent, stops listening, removes it from the list and puts
                // it on the deleted-objects list, where getDeletedSourceTable can find it again.
                source.setParent(null);
                source.removeNotifyListener(this);
                m_lSourceTables.remove(source);
                addToDeletedObjects((IPersistableObject) source);
                if (isUndoSupported())
                {
                    undoableEditHappened(new RemoveSourceTableUndoable(source));
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Subquery sources refuse duplicates. Unlike query source tables, they get no listener, undo
     * edit, deleted-object handling or null check.
     */
    public void addSubquerySourceTable(ISourceTable source)
    {
        addSubquerySourceTable(m_lSubquerySources.size(), source);
    }
    
    public void addSubquerySourceTable(int index, ISourceTable source)
    {
        if ( m_lSubquerySources.contains(source) )
        {
            return;
        }
        else
        {
            m_lSubquerySources.add(index, source);
        }
    }

    public ISourceTable[] getSubquerySourceTables()
    {
        return (ISourceTable[]) m_lSubquerySources.toArray(new ISourceTable[m_lSubquerySources.size()]);
    }

    /**
     * Returns a direct reference to the subquery source table list.
     * 
     * @return The query's list of subquery source tables
     */
    public List getSubquerySourceTableList()
    {
    	return m_lSubquerySources;
    }
    
    /**
     * Removes the entry without undo or deleted-object handling, matching the plain add above.
     */
    public void removeSubquerySourceTable(ISourceTable source)
    {
        m_lSubquerySources.remove(source);
    }

    /**
     * Collects, in list order, every own source table whose containsAliasedTable accepts the
     * table. Subquery sources are not searched, and the array is empty when nothing matches.
     */
    public ISourceTable[] findQuerySourceTables(ITable table)
    {
        List lSources = new ArrayList();

        for ( int i=0; i < m_lSourceTables.size(); i++ )
        {
            ISourceTable source = (ISourceTable)m_lSourceTables.get(i);

            if ( source.containsAliasedTable(table) )
            {
                lSources.add(source);
            }
        }

        return (ISourceTable[]) lSources.toArray(new ISourceTable[lSources.size()]);
    }
    
    /**
     * Searches the same scope as containedInQuerySourceTables, subquery sources included in either
     * case: the transform's main query when there is one, otherwise this query.
     */
    public ISourceTable[] findInAllQuerySourceTables( ITable table )
    {
    	List lAllSources = new ArrayList();

        if ( m_transformModel != null && m_transformModel.getQuery() != null )
        {
        	lAllSources.addAll( m_transformModel.getQuery().getAllSourceTables() );
        }
        else
        {
        	lAllSources.addAll( getAllSourceTables() );
        }
        
        return findInSourceTables( table, (ISourceTable[]) lAllSources.toArray( new ISourceTable[0] ) );
    }
    
    /**
     * Linear filter shared by the finders. It keeps the order of the given array and returns an
     * empty array when nothing matches.
     */
    private ISourceTable[] findInSourceTables( ITable table, ISourceTable[] sources )
    {
    	List lFoundSources = new ArrayList();
    	for ( int i=0; i < sources.length; i++ )
    	{
    		if ( sources[i].containsAliasedTable( table ) )
    		{
    			lFoundSources.add( sources[i] );
    		}
    	}

    	return (ISourceTable[]) lFoundSources.toArray( new ISourceTable[lFoundSources.size() ] );
    }

    /**
     * Compares aliases ignoring case and returns the first match, or null when there is none.
     * sAliasName must be non-null, because equalsIgnoreCase is called on it.
     */
    public ISourceTable findQuerySourceTable(String sAliasName)
    {
        for ( int i=0; i < m_lSourceTables.size(); i++ )
        {
            ISourceTable source = (ISourceTable)m_lSourceTables.get(i);

            String sAlias = source.getAliasName();
            if ( sAliasName.equalsIgnoreCase(sAlias) )
            {
                return source;
            }
        }

        return null;
    }

    /**
     * Array form of getSubqueryList, with the same order and any repeats kept.
     */
    public ISubquery[] getSubqueries()
    {
        List lSubqueries = getSubqueryList();

        return (ISubquery[]) lSubqueries.toArray( new ISubquery[lSubqueries.size()] );
    }

    /**
     * Search the from clause, select results, where and having for any
     * subqueries. Returns a list of Subquery objects or an empty list if no
     * Subquery are found.
     *
     * @return a list of ISubquery objects or an empty list.
     *
     * @see ISubquery
     */
    public List getSubqueryList()
    {
        // Order is the FROM subqueries first, then those in the select results, WHERE and HAVING.
        // GROUP BY and ORDER BY are not searched, and the lists are joined without removing
        // repeats.
        List lSubqueries = new ArrayList();
        lSubqueries.addAll( Arrays.asList(getSubqueriesInFrom()) );
        if ( m_selectResults != null )
        {
            lSubqueries.addAll(m_selectResults.getSubqueryList());
        }
        if ( m_where != null )
        {
            lSubqueries.addAll(m_where.getSubqueryList());
        }
        if ( m_having != null )
        {
            lSubqueries.addAll(m_having.getSubqueryList());
        }
        return lSubqueries;
    }

    /**
     * Makes a subquery that shares this query's transform, gives it the SUBQUERY role, and adds it
     * as a clause so its notifications reach notify. It is not put in the inline-subquery list;
     * addInlineSubquery does that.
     */
    public ISubquery createNewSubquery()
    {
        ISubquery subquery = getModel().getObjectFactory().createNewSQLSubquery(getID());
        subquery.setTransformModel(m_transformModel);
        subquery.setRole("SUBQUERY"); //$NON-NLS-1$
        addClause(subquery);
        return subquery;
    }

    /**
     * Strips the subquery from the expressions of the select results, WHERE, HAVING and every join
     * in the FROM tree that is not implicit. The select results must already be set, since they
     * are used without a null check.
     */
    public void removeSubqueryFromExpression(ISubquery subquery)
    {
        m_selectResults.removeSubqueryFromExpression(subquery);
        if ( m_where != null )
        {
            m_where.removeSubqueryFromExpression(subquery);
        }
        if ( m_having != null )
        {
            m_having.removeSubqueryFromExpression(subquery);
        }
        if ( m_sourceOfFrom != null )
        {
            List lJoins = m_sourceOfFrom.getAllJoins();
            for (int index = 0; index < lJoins.size(); index++)
            {
                IJoin join = (IJoin) lJoins.get(index);
                if (! join.useImplicit())
                {
                    join.removeSubqueryFromExpression(subquery);
                }
            }
        }
    }

    /**
     * The container can be set once; a second call throws UnsupportedOperationException. The query
     * listens to the container from then on, so its notifications reach notify.
     */
    public void setSelectResults(ISelectResultsContainer results)
    {
        if ( m_selectResults != null )
        {
            throw new UnsupportedOperationException("Reseting the select results variable is not allowed."); //$NON-NLS-1$
        }

        m_selectResults = results;
        m_selectResults.addNotifyListener(this);
    }

    public ISelectResultsContainer getSelectResults()
    {
        return m_selectResults;
    }

    public IOrderBy getOrderBy(){
        return m_orderBy;
    }

    public IGroupBy getGroupBy(){
        return m_groupBy;
    }

    public IWhere getWhere(){
        return m_where;
    }

    public IHaving getHaving(){
        return m_having;
    }

    /**
     * Finds a deleted source table whose aliased table is the given table by identity, takes it
     * off the deleted list and returns it, so callers can reuse it instead of making a new one.
     * Returns null when none matches.
     */
    public ISourceTable getDeletedSourceTable(ITable table)
    {
        List lDeletedObjects = getDeletedObjects();
        for ( int i=0; i < lDeletedObjects.size(); i++)
        {
            IObject object = (IObject) lDeletedObjects.get(i);
            if ( object instanceof ISourceTable )
            {
                ISourceTable source = (ISourceTable) object;
                if ( source.getAliasedTable() == table )
                {
                    removeFromDeletedObjects(source);
                    return source;
                }
            }
        }

        return null;
    }

    /**
     * These two methods expose the superclass's deleted-objects handling to callers outside the
     * class hierarchy, such as clauses that remove their own members.
     */
    public void addToQueryDeletedObjects(IPersistableObject obj)
    {
        addToDeletedObjects(obj);
    }

    public void removeFromQueryDeletedObjects(IPersistableObject obj)
    {
        removeFromDeletedObjects(obj);
    }

    /**
      * Sets whether the select results are saved.
      */
    public void setSaveSelectResults(boolean bSaveSelectResults)
    {
        m_bSaveSelectResults = bSaveSelectResults;
    }

    public boolean isSaveSelectResults()
    {
        return m_bSaveSelectResults;
    }

    /**
        * Return any objects inside this query that do not have a parent.
        */
    public List getFragmentedSourceObjects()
    {
        // Collects source tables and inline subqueries that have no parent. When FROM is set, it
        // also collects joins missing from FROM's join tree; when FROM is null, no join is
        // reported.
        List lObjects = new ArrayList();

        for ( int i=0; i < getQuerySourceTableCount(); i++ )
        {
            ISourceTable source = getQuerySourceTables()[i];
            if ( source.getParent() == null )
            {
                lObjects.add(source);
            }
        }

        for ( int i=0; i < m_lInlineSubqueries.size(); i++ )
        {
            ISubquery subquery = (ISubquery) m_lInlineSubqueries.get(i);

            if ( subquery.getParent() == null )
            {
                lObjects.add(subquery);
            }
        }
        if(m_sourceOfFrom != null){
              List lJoins = m_sourceOfFrom.getAllJoins();
              for ( int i=0; i < m_lJoinObjects.size(); i++ )
              {
                    IJoin join = (IJoin) m_lJoinObjects.get(i);
                    if (!lJoins.contains(join))
                         lObjects.add(join);
              }

        }

        return lObjects;
    }

    /**
     * Returns the query source tables that have a parent.
     *
     * @return ISourceTable[]
     */
    public ISourceTable[] getQueryOnlySourceTables()
    {
        // Complement of the source-table part of getFragmentedSourceObjects: only sources whose
        // parent is set, in list order.
        List lObjects = new ArrayList();

        for ( int i=0; i < getQuerySourceTableCount(); i++ )
        {
            ISourceTable source = getQuerySourceTables()[i];
            if ( source.getParent() != null )
            {
                lObjects.add(source);
            }
        }

        return (ISourceTable[]) lObjects.toArray(new ISourceTable[lObjects.size()]);
    }

    /**
     * Set the parameter which controls firing of events for sources attached
     * and removed from TransformModel
     *
     * @param isFlag - A flag to control events from
     * SQLTransform.dataSources list
     */
    public void setControlDataSourceModelEvents( boolean isFlag )
    {
       // Only stored here. connectToTransformModel and disconnectFromTransformModel apply it to
       // the data-source list's events while they change that list, then turn the events back on.
       m_bControlSourceEvents = isFlag;
    }

    /**
     * Disconnects any source table in the specified SQL source object from the
     * target SQL transform model. If the source table is used by other SQL
     * transform queries, then the source table is not disconnected from the
     * SQL transform.
     *
     * @param source (ISQLSource) - an SQL source object. can be an SourceTable,
     * Join, or Subquery object.
     *
     * @see ISQLSource
     * @see ISourceTable
     * @see IJoin
     * @see ISubquery
     */
    public void disconnectFromTransformModel(ISQLSource source)
    {
        // Nothing happens without a transform, or when verifySQLSourceIsInMainQueryPath rejects
        // the source because it hangs below a join outside the current FROM tree.
        if (m_transformModel == null)
            return;

        if ( !verifySQLSourceIsInMainQueryPath(source)) return;
        // Flattens the source into the source tables it holds, as getAllSourceTables(ISQLSource)
        // defines for joins, source tables and subqueries.
        ISourceTable[] alSources = getAllSourceTables(source);

        for ( int i=0; i < alSources.length; i++ )
        {
                ISourceTable srcTable = alSources[i];
                ITable table = srcTable.getAliasedTable();
                // Searches source tables across all of the transform's queries, then keeps only
                // those with a parent, that is, sources attached under a query or join rather than
                // left without a parent.
                ISourceTable[] aSourceTables = findInSourceTables( table, m_transformModel.getAllQuerySourceTables() );
                List lMainSourceTables = new ArrayList();
                // Get just those using the main query
                for ( int iSrcTbl = 0; iSrcTbl < aSourceTables.length; iSrcTbl++ )
                {
                       if ( aSourceTables[iSrcTbl].getParent() != null )
                       {
                               lMainSourceTables.add( aSourceTables[iSrcTbl] );
                       }
                }
                // The table is removed only if exactly one attached source aliases it (the one
                // being disconnected), it is not a work table, and it is not a connected source.
                // Example: a table used by two joined source tables gives a count of 2 and stays a
                // data source.
                if ( lMainSourceTables.size() == 1 && !(table instanceof IWorkTable) &&
                            !m_transformModel.getConnectedSources().contains( table ) )
                {
                    // During removal, data-source list events follow m_bControlSourceEvents. The
                    // finally block switches them back on even if removal throws.
                    ModelList lDataSources = (ModelList) m_transformModel.getDataSourceList();
                    lDataSources.setEventsEnabled(m_bControlSourceEvents);
                    try {
                        m_transformModel.removeDataSource(table);
                    } finally {
                        lDataSources.setEventsEnabled(true);
                    }
                }
        }
    }

    /**
     * Connects any source table in the specified SQL source object from the
     * target SQL transform model. If the source table is already connected,
     * then no changes are made to the source table.
     *
     * @param source (ISQLSource) - an SQL source object. can be an SourceTable,
     * Join, or Subquery object.
     *
     * @see ISQLSource
     * @see ISourceTable
     * @see IJoin
     * @see ISubquery
     */
    public void connectToTransformModel(ISQLSource source)
    {
        // Same guards as disconnectFromTransformModel: no transform, or a source outside the main
        // FROM path, means nothing happens.
        if (m_transformModel == null)
            return;

        if ( !verifySQLSourceIsInMainQueryPath(source)) return;
        ISourceTable[] alSources = getAllSourceTables(source);

        for ( int i=0; i < alSources.length; i++ )
        {
            ISourceTable srcTable = alSources[i];
            ITable table = srcTable.getAliasedTable();
            // Counts only within this query, whereas disconnectFromTransformModel counts across
            // the whole transform.
            ISourceTable[] alSourceTables = findQuerySourceTables(table);
            // A table is handled when this query holds exactly one source for it, or when the
            // transform does not list it yet. It is added only if missing, and its columns are
            // then propagated and mapped. Example: a second alias of a table the transform already
            // lists gives a count of 2, so nothing happens.
            if (table != null && (alSourceTables.length == 1 || !m_transformModel.containsInDataSources(table)))
            {
                // Events follow m_bControlSourceEvents only around the add and the propagation,
                // and are turned back on in finally.
                ModelList lDataSources = (ModelList) m_transformModel.getDataSourceList();
                lDataSources.setEventsEnabled(m_bControlSourceEvents);
                try {
                    if ( !lDataSources.contains(table) )
                    {
                        m_transformModel.addDataSource(table);
                    }
                    propagateAndMapColumns(table);
                } finally {
                    lDataSources.setEventsEnabled(true);
                }
            }
        }
    }

    /**
     * Replaces any references to oldTable in the select results and fromClause with newTable
     *
     * @param oldTable (ITable) - the table to be removed
     * @param newTable (ITable) - the table to be added
     *
     * @see ITable
     */
    public void replaceTableColumns(ITable oldTable, ITable newTable)
    {
        // A null old table makes the call a no-op. A null new table unbinds every column of the
        // old table from mappings and clauses.
        if ( oldTable == null )
        {
            return;
        }

        startCompoundUndoable();
        try
        {
            // Mappings are handled first, with stricter matching on length and type. The loop
            // below then replaces or removes each old column in mappings, clauses and FROM.
            replaceSourceMappings(oldTable, newTable);

            // Replace ITableObjectComponent references to oldTable with newTable
            // in the where, groupby, having, and orderby objects
            IColumn[] oldColumns = oldTable.getColumns();
            // newColumns stays null when the new table is null, which sends every old column to
            // replaceColumn(oldColumn, null).
            IColumn[] newColumns = null;

            if (newTable != null)
            {
                newColumns = newTable.getColumns();
            }

            for (int i=0;i<oldColumns.length;i++)
            {
                boolean isFound = false;
                IColumn oldColumn = oldColumns[i];
                IColumn newColumn = null;

                if (newColumns != null)
                {
                    // Names are compared case-sensitively if the transform needs quoting or the
                    // new table is quoted. Otherwise a column CUSTID matches custid.
                    boolean bCaseSensitive = false;
                    if (m_transformModel != null)
                    {
                        // Column names are compared case sensitively if
                        // quoting is needed
                        bCaseSensitive = m_transformModel.isQuotingNeeded();
                    }
                    bCaseSensitive = bCaseSensitive || newTable.isQuoted();

                    for (int j=0;j<newColumns.length;j++)
                    {
                        newColumn = newColumns[j];
                        if (newColumn.equalsName(oldColumn, bCaseSensitive))
                        {
                            isFound = true;
                            // The first name match wins. An old column with no match is passed
                            // with a null replacement, which drops it from mapping sources and
                            // clauses.
                            replaceColumn(oldColumn, newColumn);
                            break;
                        }
                    }

                    if (!isFound) // If the column is not found in the new table
                    {
                        replaceColumn(oldColumn, null);
                    }
                }
                else
                {
                    replaceColumn(oldColumn, null);
                }

            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Replaces source columns of oldTable in the select mappings with the matching
     * columns of newTable. One-to-one mappings that could not be changed are removed.
     *
     * @param oldTable (ITable) - the table to be removed
     * @param newTable (ITable) - the table to be added
     *
     * @see ITable
     */
    protected void replaceSourceMappings(ITable oldTable, ITable newTable)
    {
        // Only mappings whose sources include a column of the old table are examined. They are
        // collected in one pass first because getSources is costly.
        startCompoundUndoable();

        try
        {
            List lChangedMappings = new ArrayList();
            // Check if any source mappings contain references to oldTable
            // and replace those references with references to newTable
            IMapping[] aMappings = m_selectResults.getMappings();

            List lOldTableMappings = new ArrayList();

            // Collect the mappings to change first, as IMapping.getSources is expensive.
            for ( int iMap = 0; iMap < aMappings.length; iMap++ )
            {
                IMapping mapping = aMappings[iMap];

                IColumn[] aColumns = mapping.getSources();

                for ( int iColumn = 0; iColumn < aColumns.length; iColumn++ )
                {
                    IColumn column = aColumns[iColumn];
                    // Membership is tested with equals against the old table's column list,
                    // rebuilt on each iteration.
                    if ( Arrays.asList(oldTable.getColumns()).contains(column))
                    {
                        lOldTableMappings.add(mapping);
                        break;
                    }
                }
            }

            // Loop over the mappings and replace any mappings involving the oldTable
            // if new table is null then just delete them
            boolean bCaseSensitive = false;

            if (m_transformModel != null)
            {
                // Column names are compared case sensitively if
                // quoting is needed
                bCaseSensitive = m_transformModel.isQuotingNeeded();
            }
            // Same case rule as replaceTableColumns; with a null new table the column array is
            // empty, so no source is swapped.
            bCaseSensitive = bCaseSensitive || (newTable != null && newTable.isQuoted());
            IColumn[] aNewColumns = (newTable != null) ? newTable.getColumns() : new IColumn[0];

            for ( int iMap = 0; iMap < lOldTableMappings.size(); iMap++ )
            {
                IMapping mapping = (IMapping) lOldTableMappings.get(iMap);

                // Look at the columns to see if they are in oldTable
                IColumn[] aColumns = mapping.getSources();

                for ( int iColumn = 0; iColumn < aColumns.length; iColumn++ )
                {
                    IColumn column = aColumns[iColumn];
                    if ( Arrays.asList(oldTable.getColumns()).contains(column) )
                    {
                            for ( int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++ )
                            {
                                IColumn newColumn = aNewColumns[iNewColumn];

                                // A source column is swapped only for a new column with the same
                                // name, the same type and a length no greater than its own.
                                // Example: old AMOUNT of length 8 accepts a new AMOUNT of length 8
                                // or 6, but not 10.
                                if ( column.equalsName(newColumn, bCaseSensitive) &&
                                         column.getLength() >= newColumn.getLength() &&
                                         column.getType() == newColumn.getType() )
                                {
                                        mapping.replaceSourceColumn(column, newColumn);
                                        lChangedMappings.add(mapping);
                                        break;
                                }
                            }
                    }
                }
            }

            // One-to-one mappings in which no column was swapped are removed from the select
            // results. Other mapping types are left as they are by this method.
            for ( int iMap = 0; iMap < lOldTableMappings.size(); iMap++ )
            {
                    IMapping mapping = (IMapping) lOldTableMappings.get(iMap);
                    if ((lChangedMappings.indexOf(mapping) == -1) && "ONETOONE".equals(mapping.getType())) //$NON-NLS-1$
                    {
                        //set this mapping to unmapped for the old table column
                        m_selectResults.removeMapping(mapping);
                    }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Determines if this column is "remembered" by this query object. A column
     * is remembered if it is somewhere in any clause, component, or mapping.
     *
     * @param column (IColumn) - the column to be tested
     *
     * @return boolean - true if the column is remembered, false if not found
     *
     * @see IColumn
     */
    public boolean containsRememberedColumn(IColumn column)
    {
        // Check if any mapping expressions contain the column. The other mapping
        // objects are faster evaluations.
        IMapping[] aMappings = m_selectResults.getMappings();
        // Only DERIVED mappings are checked, through their expressions, and the loop stops at the
        // first hit. ORDER BY, GROUP BY, WHERE, HAVING and the FROM tree are each asked in turn,
        // and any one hit makes the result true.
        boolean bSelectContainsColumn = false;
        for ( int index = 0; index < aMappings.length; index++ )
        {
            if ( aMappings[index].getType().equalsIgnoreCase("DERIVED") ) //$NON-NLS-1$
            {
                IExpression expression = aMappings[index].getExpression();
                if ( expression != null )
                {
                    bSelectContainsColumn = expression.containsRememberedColumn(column);
                    if ( bSelectContainsColumn )
                    {
                        break;
                    }
                }
            }
        }

        boolean bOrdByContainsColumn = false;
        if ( m_orderBy != null )
        {
            bOrdByContainsColumn = m_orderBy.containsRememberedColumn(column);
        }
        boolean bGrpByContainsColumn = false;
        if ( m_groupBy != null )
        {
            bGrpByContainsColumn = m_groupBy.containsRememberedColumn(column);
        }
        boolean bWhereContainsColumn = false;
        if ( m_where != null )
        {
            bWhereContainsColumn = m_where.containsRememberedColumn(column);
        }
        boolean bHavingContainsColumn = false;
        if ( m_having != null )
        {
            bHavingContainsColumn = m_having.containsRememberedColumn(column);
        }

        boolean bFromContainsColumn = false;
        if ( m_sourceOfFrom != null )
        {
            bFromContainsColumn = m_sourceOfFrom.containsRememberedColumn(column);
        }

        return bSelectContainsColumn || bOrdByContainsColumn || bGrpByContainsColumn
            || bWhereContainsColumn || bHavingContainsColumn || bFromContainsColumn;
    }

    /**
     * Replaces any instance of a column in oldColumn with newColumn. All mappings
     * are scanned and any common columns are replaced in the source and expressions
     * and in all clauses, including the from clause.
     *
     * @param oldColumn (IColumn) - the column to be replaced
     * @param newColumn (IColumn) - the column with which to replace the old column
     *
     * @see IColumn
     * @see ISelectResultsContainer
     */
    public void replaceColumn( IColumn oldColumn, IColumn newColumn )
    {
        // One compound undoable covers the changes to mappings, sort clauses, WHERE, HAVING and
        // FROM, so a single undo reverses the whole replacement.
        startCompoundUndoable();

        try
        {
            // Check if any mapping contains oldColumn references
            // and replace them with references to newColumn
            IMapping[] aMappings = m_selectResults.getMappings();
            for ( int index = 0; index < aMappings.length; index++ )
            {
                // A null old column means rebinding: each mapping expression resolves the new
                // column, and the mapping gains that column as a source if the expression now
                // contains it.
                if (oldColumn == null)
                {
                    IExpression expression = aMappings[index].getExpression();
                    // If the expression contains newColumn, then add it to
                    // the mapping source.
                    if ( expression != null )
                    {
                        expression.replaceColumn(null, newColumn);
                        if (expression.containsColumn(newColumn))
                        {
                            aMappings[index].addSource(newColumn);
                        }
                    }
                }
                else if ( aMappings[index].containsInSources(oldColumn) )
                {
                    // A null new column removes the old one from the mapping's sources; otherwise
                    // the source is swapped in place.
                    if ( newColumn == null )
                    {
                        aMappings[index].removeSource(oldColumn);
                    }
                    else
                    {
                        aMappings[index].replaceSourceColumn(oldColumn, newColumn);
                    }
                }
            }

            // Replace the ITableObjectComponent references of oldColumn
            // with newColumn in the where, groupby, orderby, and having objects
            if ( m_orderBy != null )
            {
                // The same pair, nulls included, is passed to every present clause and to the FROM
                // tree, and each applies its own replacement rules.
                m_orderBy.replaceSortColumn(oldColumn, newColumn);
            }
            if ( m_groupBy != null )
            {
                m_groupBy.replaceSortColumn(oldColumn, newColumn);
            }
            if ( m_where != null )
            {
                m_where.replaceColumn(oldColumn, newColumn);
            }
            if ( m_having != null )
            {
                m_having.replaceColumn(oldColumn, newColumn);
            }

            // Replace the possible Join columns
            if ( m_sourceOfFrom != null )
            {
                m_sourceOfFrom.replaceColumn(oldColumn, newColumn);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Set an identifer on this BaseQuery object that is used only to indicate
     * that the specific object has changed.
     *
     * @param sNodeId (String) - an identifier used for this query.
     */
    public void setLastChangeNodeId( String sNodeId )
    {
        m_sLastChangeNodeId = sNodeId;
    }

    /**
     * Get an identifer on this BaseQuery object that is used only to indicate
     * that the specific object has changed.
     *
     * @return String - the identifier used for this query
     */
    public String getLastChangeNodeId()
    {
        return m_sLastChangeNodeId;
    }

    /**
     * Applies only when FROM is set. A source without a parent is outside the main path, and one
     * whose parent is a join counts only if that join is in FROM's join tree. Any other parent, or
     * no FROM at all, returns true.
     */
    protected boolean verifySQLSourceIsInMainQueryPath( ISQLSource source )
    {
        if ( m_sourceOfFrom != null )
        {
            IClause parent = source.getParent();
            if ( parent == null ) { return false; }
            if (parent instanceof IJoin)
            {
                List lJoins = m_sourceOfFrom.getAllJoins();
                if (!lJoins.contains(parent) ) { return false; }
            }
        }

        return true;
    }

    /**
     * Returns the children source tables in the given source table.
     *
     * @param source - a source object. can be an SourceTables, Join, or Subquery object.
     *
     * @return (ISourceTable[]) - the collection of source tables
     *
     * @see ISourceTable
     * @see ISQLSource
     */
    protected ISourceTable[] getAllSourceTables( ISQLSource source )
    {
        // A subquery contributes its own source tables plus those of the subqueries it lists
        // directly, one level deep. Any other kind of source yields an empty array.
        List lSourceTables = new ArrayList();
        if ( source instanceof IJoin )
        {
            ISourceTable[] alSourceTables = source.getSQLSourceTables();
            lSourceTables.addAll(Arrays.asList(alSourceTables));
        }
        else if ( source instanceof ISourceTable )
        {
            lSourceTables.add( source );
        }
        else if ( source instanceof ISubquery )
        {
            ISubquery subquery = (ISubquery)source;

            lSourceTables.addAll(subquery.getQuerySourceTableList());

            List lSubqueries = subquery.getSubqueryList();
            for ( int i=0; i < lSubqueries.size(); i++ )
            {
                ISubquery subquery2 = (ISubquery)lSubqueries.get(i);
                lSourceTables.addAll(subquery2.getQuerySourceTableList());
            }
        }
        return (ISourceTable[]) lSourceTables.toArray( new ISourceTable[lSourceTables.size()] );
    }
    
    /**
     * Returns all ISourceTables for both the from clause and any subqueries.
     * 
     * @return all table sources
     */
    public List getAllSourceTables()
    {
    	// Returns a new list with the main source tables first, then the subquery sources. The
    	// caller can change it without affecting the query.
    	List tables = new ArrayList();
    	tables.addAll( m_lSourceTables );
    	tables.addAll( m_lSubquerySources );
    	
    	return tables;
    }

    /**
     * Propagates the columns of the specified table forward (or backward) when
     * automatic propagation is on, and maps the columns when automatic mapping is on.
     *
     * @param table (ITable) - the table to be connected
     */
    protected void propagateAndMapColumns(ITable table)
    {
        // Skipped while loading from OMR, so rebuilding a query does not propagate or remap
        // columns.
        if (m_bIsLoading)
        {
            return;
        }

        // Propagate to the target
        if ( m_transformModel != null )
        {
            IJob job = m_transformModel.getJob();
            if ( job != null )
            {
                if (job.isPropagatingAutomatically() && m_transformModel.isIncludedInPropagation())
                {
                    // For a subquery, columns go straight to its target table, but only if no
                    // mapping source already comes from a source table that aliases this table,
                    // and the target is not a subquery target table.
                    if (this instanceof Subquery)
                    {
                        boolean bFoundExistingMaps = false;
                        ISourceTable[] aSources = findQuerySourceTables(table);
                        for ( int iSource = 0; iSource < aSources.length; iSource++ )
                        {
                            IMapping[] aMappings = m_selectResults.getMappings();
                            for ( int iMap = 0; iMap < aMappings.length; iMap++ )
                            {
                                IMapping mapping = aMappings[iMap];

                                IColumn[] aColumns = mapping.getSources();

                                for ( int iColumn = 0; iColumn < aColumns.length; iColumn++ )
                                {
                                    IColumn column = aColumns[iColumn];
                                    if ( Arrays.asList(aSources[iSource].getColumns()).indexOf(column) > -1 )
                                    {
                                        bFoundExistingMaps = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if ( !bFoundExistingMaps && !(getTargetTable() instanceof ISubqueryTargetTable) )
                        {
                            m_selectResults.propagateColumnsToTargetTable( table.getColumns(), getTargetTable() );
                        }
                    }
                    else
                    {
                        // Otherwise the job model propagates through the job from this transform:
                        // direction 0 selects beginning-to-end, any other value end-to-beginning.
                        // The job's model must be a DesignTimeJobModel for the cast.
                        if ( job.getAutomaticPropagationDirection() == 0 )
                        {
                            ((DesignTimeJobModel)job.getModel()).propagateFromBeginningToEnd(table, m_transformModel);
                        }
                        else
                        {
                            ((DesignTimeJobModel)job.getModel()).propagateFromEndToBeginning(table, m_transformModel);
                        }
                    }
                }

                // Automatic mapping is decided separately from propagation. It maps the select
                // results when both the job and the transform allow it.
                if (job.isMappingAutomatically() && m_transformModel.isIncludedInMapping())
                {
                    m_selectResults.mapColumns();
                }
            }
        }
    }

    /**
     * Each description is a four-element list: port name, object, container and join side. FROM
     * supplies its own descriptions. With no FROM, one default port is made with a null object,
     * this query as container and an empty join side. Subqueries in the select results, WHERE and
     * HAVING then add theirs.
     */
    public List getPortDescriptions()
    {
        // Index constants for the four positions inside one description list; the adds below
        // follow them in order.
        final int iName = 0, iObject = 1, iContainer = 2, iJoinSide = 3;

        List lObjects = new ArrayList();

        // add the join open port names, container and side
        if (getSourceOfFrom() != null)
        {
            lObjects.addAll(getSourceOfFrom().getPortDescriptions());
        }
        else
        {
            List lPortObjects = new ArrayList();
            lPortObjects.add(iName, RB.getStringResource("BaseSQLPort.DefaultPortName.txt")); //$NON-NLS-1$
            lPortObjects.add(iObject, null);
            lPortObjects.add(iContainer, this);
            lPortObjects.add(iJoinSide, ""); //$NON-NLS-1$
            lObjects.add(lPortObjects);
        }

        // get all the subqueries in where, having, and select
        List lSubqueries = new ArrayList();
        // The select results must be set here. GROUP BY and ORDER BY are not searched for
        // subqueries.
        lSubqueries.addAll(getSelectResults().getSubqueryList());
        if (getWhere() != null )
        {
            lSubqueries.addAll(getWhere().getSubqueryList());
        }
        if (getHaving() != null )
        {
            lSubqueries.addAll(getHaving().getSubqueryList());
        }

        for ( int i=0; i < lSubqueries.size(); i++ )
        {
            lObjects.addAll(((ISQLSource)lSubqueries.get(i)).getPortDescriptions());
        }

        return lObjects;
    }

    /**
     * A subquery used as FROM never counts as an implicit join, and with no FROM the answer is
     * false. Otherwise FROM decides.
     */
    public boolean hasImplicitJoin()
    {
        if ( m_sourceOfFrom != null )
        {
            if ( m_sourceOfFrom instanceof ISubquery )
            {
                return false;
            }
            return m_sourceOfFrom.hasImplicitJoin();
        }

        return false;
    }

    /**
     * Renders the query as text without passthrough, passing false for isPassThru.
     */
    public String getText(IServer currentServer, boolean quotes)
                             throws CodegenException, MdException,
                                    RemoteException,
                                    BadServerDefinitionException,
                                    BadLibraryDefinitionException,
                                    ServerException
    {
        return getText(currentServer, quotes, false);
    }

    /**
     * Builds a new environment for the server on each call. Clauses are rendered in SQL order:
     * select list, from with its sources indented, WHERE, GROUP BY, HAVING, ORDER BY, skipping any
     * that are absent. getGeneratedQuery renders the same order into a child of a given segment.
     */
    public String getText(IServer currentServer, boolean quotes, boolean isPassThru)
                             throws CodegenException, MdException,
                                    RemoteException,
                                    BadServerDefinitionException,
                                    BadLibraryDefinitionException,
                                    ServerException
    {
        /***************************************************************************************/
        // Create new code segment.
        /***************************************************************************************/
        ICodeGenerationEnvironment environment;
        environment = new CodeGenerationEnvironment(currentServer);
        ICodeSegment codeSegment;
        codeSegment = environment.createNewCodeSegment(this);

        /***************************************************************************************/
        // Add the query code.
        /***************************************************************************************/
        if (m_selectResults != null)
        {
            m_selectResults.getGeneratedCode(codeSegment, isPassThru);
        }
        if ( m_sourceOfFrom != null )
        {
            // The from keyword sits on its own line with the FROM tree indented one level below
            // it. The trailing newline separates it from the next clause.
            codeSegment.addSourceCode("from\n").indent(); //$NON-NLS-1$
            m_sourceOfFrom.getGeneratedCode(codeSegment, isPassThru);
            codeSegment.unIndent();
            codeSegment.addSourceCode("\n"); //$NON-NLS-1$
        }
        if (m_where != null)
        {
            m_where.getGeneratedCode(codeSegment, isPassThru);
        }
        if (m_groupBy != null)
        {
            m_groupBy.getGeneratedCode(codeSegment, isPassThru);
        }
        if (m_having != null)
        {
            m_having.getGeneratedCode(codeSegment, isPassThru);
        }
        if (m_orderBy != null)
        {
            m_orderBy.getGeneratedCode(codeSegment, isPassThru);
        }

        return codeSegment.getGeneratedCode().toString();
    }

    /**
     * Same clause order as getText, but written into a new child of the caller's segment, which is
     * returned, rather than flattened to a string.
     */
    protected ICodeSegment getGeneratedQuery(ICodeSegment parentSegment,
                                             boolean isPassThru)
                             throws CodegenException, MdException,
                                    RemoteException,
                                    BadServerDefinitionException,
                                    BadLibraryDefinitionException,
                                    ServerException
    {
        /***************************************************************************************/
        // Create new code segment.
        /***************************************************************************************/
        ICodeSegment codeSegment;
        codeSegment = parentSegment.createNewCodeSegment(this);

        /***************************************************************************************/
        // Add the query code.
        /***************************************************************************************/
        if (m_selectResults != null)
        {
            m_selectResults.getGeneratedCode(codeSegment, isPassThru);
        }
        if ( m_sourceOfFrom != null )
        {
            codeSegment.addSourceCode("from\n").indent(); //$NON-NLS-1$
            m_sourceOfFrom.getGeneratedCode(codeSegment, isPassThru);
            codeSegment.unIndent();
            codeSegment.addSourceCode("\n"); //$NON-NLS-1$
        }
        if (m_where != null)
        {
            m_where.getGeneratedCode(codeSegment, isPassThru);
        }
        if (m_groupBy != null)
        {
            m_groupBy.getGeneratedCode(codeSegment, isPassThru);
        }
        if (m_having != null)
        {
            m_having.getGeneratedCode(codeSegment, isPassThru);
        }
        if (m_orderBy != null)
        {
            m_orderBy.getGeneratedCode(codeSegment, isPassThru);
        }

        return codeSegment;
    }
    
    /**
     * Builds option lines only for a physical target that is not written by passthrough; otherwise
     * the buffer is empty. Example: with bulkload on and options text abc, the lines are bulkload
     * = yes and then bl_options = abc, each ending in a newline, after any text from the
     * table-options object. The transform must be set.
     */
    public StringBuffer getTargetTableOptions()
    {
        boolean isTargetPassthru = getTransformModel().isTargetPassThru();
        StringBuffer tableOptions = new StringBuffer();
        ITable targetTable = getTargetTable();
        // An alias or subquery target that is not physical gets no options at all.
        if ( (targetTable instanceof IPhysicalTable) && !isTargetPassthru )
        {
            if ( m_targetTableOption != null )
            {
                String allTableOptions = m_targetTableOption.getTableOptions(null);
                if ((allTableOptions != null) && (allTableOptions.length() > 0))
                {
                    tableOptions.append(allTableOptions).append("\n");
                }
            }
            if ( isUploadUsingBulkload() )
            {
                tableOptions.append("bulkload = yes\n"); //$NON-NLS-1$
            }
            String bulkloadOpts = getBulkloadOptions();
            if ((bulkloadOpts != null) && (bulkloadOpts.length() > 0))
            {
                tableOptions.append("bl_options = ").append(bulkloadOpts).append("\n"); //$NON-NLS-1$
            }
        }
        return tableOptions;
    }

    /**
     * Wraps the query in the DBMS select-all-from-connect code when the transform has a data
     * source, passthrough is requested and the target is not passthrough. The first source table
     * is used for that wrapper and must be physical. The transform must be set.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment,
                                         boolean isPassThru)
                             throws CodegenException, MdException,
                                    RemoteException,
                                    BadServerDefinitionException,
                                    BadLibraryDefinitionException,
                                    ServerException
    {
	/***************************************************************************************/
	// Create new code segment.
	/***************************************************************************************/
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);

	/***************************************************************************************/
	// Get the transform model.
	/***************************************************************************************/
        ISQLTransform transform = getTransformModel();
        boolean isTargetPassthru = transform.isTargetPassThru();

	/***************************************************************************************/
	// Get the DBMS library for this server type.
	/***************************************************************************************/
        IDBMSType dbmsType = transform.getDBMSType();

	/***************************************************************************************/
	// Get the base table for this transform.
	/***************************************************************************************/
        IPhysicalTable sourceTable = null;
        // With no data sources, sourceTable stays null and no passthrough wrapper is generated.
        if ( transform.getDataSourcesCount() > 0 )
        {
            sourceTable = (IPhysicalTable)transform.getSourceTables()[0];
        }

        /***************************************************************************************/
	// If the source table for this job is passthrough the source table.
	/***************************************************************************************/
        if ((sourceTable != null) && isPassThru && !isTargetPassthru)
        {
	    // The column list given to the wrapper is built from the target table's columns by
	    // getSelectResultsForPassthru, not from the mappings.
	    dbmsType.genBeginSelectAllFromConnect(codeSegment,
		                                  sourceTable,
                                                  getSelectResultsForPassthru(codeSegment));
        }

        // The query body goes into the same segment, after the opening wrapper when one was
        // written.
        getGeneratedQuery(codeSegment, isPassThru);

	/***************************************************************************************/
	// If the source table for this job is passthrough the source table.
	/***************************************************************************************/
        if (isPassThru && (sourceTable != null) && !isTargetPassthru)
        {
	    // The end call runs under the same three conditions as the begin call, so the two always
	    // appear together unless getGeneratedQuery throws between them. unIndent closes the
	    // nesting before the end code.
	    codeSegment.unIndent();
	    dbmsType.genEndSelectAllFromConnect(codeSegment, sourceTable);
        }

	return codeSegment;
    }

    /**
     * Lists every target column as its name and length. Format, informat and label statement each
     * go on a continuation line when non-empty, and columns are separated by a comma and newline.
     * Continuation lines are indented by the name length plus one so they line up under length:
     * for NAME, four letters, five spaces come before format.
     */
    public StringBuffer getSelectResultsForPassthru(ICodeSegment codeSegment)
    {
        StringBuffer code = new StringBuffer();

        IColumn[] tableColumns = getTargetTable().getColumns();

        for (int i=0;i<tableColumns.length;i++)
        {
            IColumn tColumn   = tableColumns[i];

            String  columnName  = tColumn.getColumnName(codeSegment);
            code.append(columnName);
            char[] indent = new char[columnName.length() + 1];
            Arrays.fill(indent, ' ');
            code.append(" length = ").append(tColumn.getLength()); //$NON-NLS-1$

            String format    = tColumn.getFormat();
            String informat  = tColumn.getInformat();
            String desc      = tColumn.getDescription();
            // Format, informat and description must not be null, since length is called on each
            // directly.
            if (format.length() > 0)
            {
                code.append("\n").append(String.valueOf(indent)).append("format = ").append(format); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (informat.length() > 0)
            {
                code.append("\n").append(String.valueOf(indent)).append("informat = ").append(informat); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (desc.length() > 0)
            {
                code.append("\n").append(String.valueOf(indent)).append(tColumn.getLabelStatement()); //$NON-NLS-1$
            }
            // No separator follows the last column, so the list ends right after its last
            // attribute.
            if (i != tableColumns.length - 1)
            {
                code.append(",\n"); //$NON-NLS-1$
            }
        }

        return code;
    }

    /**
     * Creates the join and adds it to the query as a clause before setting its type and sides, all
     * in one compound undoable. Either side may be null, leaving that side empty.
     */
    public IJoin createAJoin( ISQLSource left, ISQLSource right, String type )
    {
        startCompoundUndoable();

        try
        {
            IJoin join = getModel().getObjectFactory().createNewSQLJoin(getID());
            addJoin( join );
            join.setJoinType( type );
            join.setLeftSide( left );
            join.setRightSide( right );

            return join;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Wraps the table in a new source table and grows FROM to include it. Example: with FROM
     * empty, A becomes FROM; adding B makes an Inner join of A and B the FROM; adding C wraps that
     * join and C in a new Inner join.
     */
    public void createSourceTableAndAddToFromClause( ITable table )
    {
        startCompoundUndoable();
        try
        {
            // Create a sourceTable from the table and add it to the query
            ISourceTable qSource = addQuerySourceTable(table);

            // Add the sourceTable to the From clause
            ISQLSource from = getSourceOfFrom();
            if ( from == null )
            {
                setSourceOfFrom( qSource );
            }
            else
            {
                // A single source table or subquery as FROM becomes the left side of a new Inner
                // join, which then replaces it as FROM.
                if ( (from instanceof ISourceTable) || (from instanceof ISubquery) )
                {
                    IJoin join = createAJoin( from, qSource, "Inner" ); //$NON-NLS-1$
                    setSourceOfFrom( join );
                    return;
                }
                else if ( from instanceof IJoin )
                {
                    IJoin fromJoin = (IJoin) from;

                    // A FROM join missing its left side takes the new source there. One with a
                    // left side but no right side takes it on the right. A full join is wrapped in
                    // a new Inner join as in the example above.
                    if ( fromJoin.getLeftSide() == null )
                    {
                        fromJoin.setLeftSide(qSource);
                        return;
                    }
                    else if ( fromJoin.getRightSide() != null )
                    {
                        IJoin join = createAJoin(fromJoin, qSource, "Inner"); //$NON-NLS-1$
                        setSourceOfFrom( join );
                        return;
                    }
                    else
                    {
                        fromJoin.setRightSide( qSource );
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Points the join at this query before addClause, which sets the parent query again, registers
     * the listener and fires SQL:ClauseAdded.
     */
    public void addJoin( IJoin join )
    {
        startCompoundUndoable();

        try
        {
            join.setParentQuery(this);
            addClause(join);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Creates an empty join of the given type and inserts it where the source was; the source then
     * becomes its left side.
     */
    public IJoin createAndInsertAJoinInFrom(String type, ISQLSource source)
    {
        startCompoundUndoable();
        try
        {
            IJoin join = createAJoin(null, null, type);
            insertAJoinInFrom(source, join);
            return join;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Puts the join where the source was: as FROM when the source was FROM, otherwise on the
     * source's side of its parent join. The source then goes on the join's left if that side is
     * empty. A null source is accepted only when FROM is also null; the join then simply becomes
     * FROM.
     */
    public void insertAJoinInFrom(ISQLSource source, IJoin join)
    {
        startCompoundUndoable();
        try
        {
            // While this flag is set, any addSQLSource or removeSQLSource call that arrives during
            // the move returns at once, so clauses are not told to drop or re-add the source.
            m_bIsInserting = true;
            if ( source == getSourceOfFrom() )
            {
                setSourceOfFrom(join);
                if (source != null)
                {
                    join.setLeftSide(source);
                }
            }
            else
            {
                IClause parent = source.getParent();
                if ( parent instanceof IJoin )
                {
                    IJoin joinParent = (IJoin)parent;
                    if ( joinParent.getLeftSide() == source )
                    {
                        joinParent.setLeftSide(join);
                    }
                    else
                    {
                        joinParent.setRightSide(join);
                    }
                }
            }
            if (source != null)
            {
                if ( join.getLeftSide() == null )
                {
                    join.setLeftSide(source);
                }
            }
        }
        finally
        {
            // Cleared in finally, so a failure part way through does not leave source additions
            // and removals ignored.
            m_bIsInserting = false;
            endCompoundUndoable();
        }
    }
    
    /**
     * Returns an empty array without FROM; otherwise FROM reports which of its members still have
     * open ports.
     */
    public ISQLSource[] getObjectsInFromWithOpenPorts()
    {
        if ( m_sourceOfFrom == null ) { return new ISQLSource[0]; }
        return m_sourceOfFrom.getObjectsWithOpenPorts();
    }

 	/**
 	 * Tables feeding the FROM tree, or an empty array when there is no FROM.
 	 */
 	public ITable[] getSourcesInFrom()
 	{
 		if ( m_sourceOfFrom != null )
 		{
 		    return m_sourceOfFrom.getInputTables();
 		}
 		    
 		return new ITable[0];
 	}
    
    /**
     * A subquery used as FROM is returned alone; otherwise FROM lists the subqueries in its tree.
     */
    public IQuery[] getSubqueriesInFrom()
    {
        if ( m_sourceOfFrom == null ) { return new IQuery[0]; }
        if ( m_sourceOfFrom instanceof IQuery )
        {
            return new IQuery[] { (IQuery) m_sourceOfFrom };
        }
        else
        {
            return m_sourceOfFrom.getSQLSourceSubqueries();
        }
    }
    
    /**
     * Puts newSource where oldSource sits in FROM: either as FROM itself or as a side of its
     * parent join. A join being replaced goes back to the plain Join role. Any other clause-type
     * source is cast to a subquery and gets the SUBQUERY role.
     */
    public void replaceSourceInFrom( ISQLSource oldSource, ISQLSource newSource )
    {
        startCompoundUndoable();
            
        try
        {
            // When both arguments are the same object the method returns before any change; the
            // finally block still closes the compound undoable.
            if ( oldSource == newSource ) //prevent recursion 
            {
                return;
            }

            if ( oldSource != null && oldSource instanceof IClause )
		    {
		    	if ( oldSource instanceof IJoin )
		    	{
		    		((IJoin)oldSource).setRole("Join"); //$NON-NLS-1$
		    	}
		    	else
		    	{
		    		((ISubquery)oldSource).setRole("SUBQUERY"); //$NON-NLS-1$
		    	}
		    }
            
            if (newSource != null)
            {
            	// The new source is detached from any previous parent before it is placed.
            	newSource.setParent(null);
            }
    
            // With a null old source the parent defaults to this query, so the join branch below
            // cannot apply.
            IClause parent = ( oldSource != null ) ? oldSource.getParent() : this;
            
            if ( oldSource == getSourceOfFrom() )
            {
                setSourceOfFrom(newSource);
                // Replacing FROM with nothing also removes the old clause from the query, which
                // puts it on the deleted-objects list.
                if (newSource == null && oldSource instanceof IClause)
                {
                    removeClause((IClause)oldSource);
                }
            }
            else if ( parent instanceof IJoin )
            {
                IJoin join = (IJoin) parent;
                
                // The right side is checked first, so a source sitting on both sides would be
                // replaced only on the right.
                if ( join.getRightSide() == oldSource )
                {
                    join.setRightSide(newSource);
                }
                else if ( join.getLeftSide() == oldSource )
                {
                    join.setLeftSide(newSource);
                }
            }

            // The old source is left with no parent, the state that getFragmentedSourceObjects and
            // getQueryOnlySourceTables test.
            if ( oldSource != null )
            {
                oldSource.setParent(null);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Null over null, or a source equal to the current one, changes nothing. Otherwise the old
     * FROM is disconnected from the transform, detached, and set back to the Join role if it is a
     * join.
     */
    public void setSourceOfFrom( ISQLSource source )
    {
        if ( m_sourceOfFrom == null )
        {
            if ( source == null ) return;
        }
        else if ( m_sourceOfFrom.equals(source) )
        {
            return;
        }

        startCompoundUndoable();

        try
        {
            if ( m_sourceOfFrom != null )
            {
                disconnectFromTransformModel( m_sourceOfFrom );
                // Stops removeSQLSource from clearing FROM while parents change; the finally block
                // resets it.
                m_bNoResetSourceOfFrom = true;
                m_sourceOfFrom.setParent(null);
                if (m_sourceOfFrom instanceof IJoin)
                    ((IJoin)m_sourceOfFrom).setRole("Join"); //$NON-NLS-1$
            }

            if ( source instanceof ISourceTable )
            {
                // A source table used as FROM is also put in the source list, which gives it the
                // listener, undo edit and column rebinding of addQuerySourceTable.
                if (!m_lSourceTables.contains(source))
                    addQuerySourceTable( (ISourceTable)source );
            }
            // The field changes through setSourceOfFromImpl, so undo can restore the field
            // directly without repeating the connect and disconnect work.
            setSourceOfFromImpl(source);

            // The new FROM is parented to this query and connected to the transform, so its tables
            // become data sources and are propagated. A join also gets the StartJoin role, which
            // saveToOMR and loadFromOMR use to find FROM.
            if ( m_sourceOfFrom != null )
            {
                m_bNoResetSourceOfFrom = true;
                m_sourceOfFrom.setParent(this);
                connectToTransformModel(m_sourceOfFrom);
                if (m_sourceOfFrom instanceof IJoin)
                    ((IJoin)m_sourceOfFrom).setRole("StartJoin"); //$NON-NLS-1$
            }

            // Listeners are told the ports changed even when connecting did nothing, since the
            // FROM object itself changed.
            fireNotifyEvent( PORT_CHANGED, null );
        }
        finally
        {
            m_bNoResetSourceOfFrom = false;
            endCompoundUndoable();
        }
    }

    /**
     * Records a SetSourceOfFromUndoable holding the old and new values before the swap, then fires
     * SQLFrom:SourceOfFromChanged with the new source, which may be null.
     */
    private void setSourceOfFromImpl(ISQLSource source)
    {
        if (isUndoSupported())
        {
            undoableEditHappened(new SetSourceOfFromUndoable(m_sourceOfFrom, source));
        }
        m_sourceOfFrom = source;
        fireModelChangedEvent("SQLFrom:SourceOfFromChanged", source); //$NON-NLS-1$
    }

    public ISQLSource getSourceOfFrom()
    {
        return m_sourceOfFrom;
    }

    /**
     * The factory makes the subquery under this query's ID, and addInlineSubquery wires it in
     * within the same compound undoable.
     */
    public ISubquery createNewInlineSubquery()
    {
        startCompoundUndoable();

        try
        {
            ISubquery subquery = getModel().getObjectFactory().createNewSQLSubquery(getID());
            addInlineSubquery(subquery);
            return subquery;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public List getInlineSubqueryList()
    {
        return m_lInlineSubqueries;
    }

    /**
     * Gives the subquery this query's transform and the SUBQUERY role, adds it to the inline list,
     * then adds it as a clause so it gets a parent query, a listener and an added event.
     */
    public void addInlineSubquery(ISubquery subquery)
    {
        startCompoundUndoable();

        try
        {
            subquery.setTransformModel(m_transformModel);
            subquery.setRole("SUBQUERY"); //$NON-NLS-1$
            m_lInlineSubqueries.add(subquery);
            addClause(subquery);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Removes the clause first, which puts it on the deleted list and records undo, then drops it
     * from the inline list.
     */
    public void removeInlineSubquery(ISubquery subquery)
    {
        startCompoundUndoable();

        try
        {
            removeClause(subquery);
            m_lInlineSubqueries.remove(subquery);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Sets the "Upload using bulkload" flag of the target table.
     *
     * @param bBulkload true to upload using bulkload, false if not
     */
    public void setUploadUsingBulkload(boolean bBulkload)
    {
        // An unchanged value is ignored, so an undo entry and SQLTargetTable:BulkloadChanged
        // happen only on a real change.
        if (m_bUploadUsingBulkload == bBulkload)
        {
            return;
        }
        if (isUndoSupported())
        {
            undoableEditHappened(new SetUploadUsingBulkloadUndoable(m_bUploadUsingBulkload, bBulkload));
        }
        m_bUploadUsingBulkload = bBulkload;
        fireModelChangedEvent("SQLTargetTable:BulkloadChanged", null); //$NON-NLS-1$
    }

    /**
     * Indicates if the target table is uploaded using bulkload.
     *
     * @return boolean - true if the target table is uploaded using bulkload.
     */
    public boolean isUploadUsingBulkload()
    {
        return m_bUploadUsingBulkload;
    }

    /**
     * Sets the bulkload options string.
     *
     * @param sOptions (String) the bulkload options to set.
     */
    public void setBulkloadOptions(String sOptions)
    {
        // Compares ignoring case, so a change in letter case alone, such as abc to ABC, counts as
        // no change. A null argument is stored as an empty string.
        if (m_sBulkloadOptions.equalsIgnoreCase(sOptions))
        {
            return;
        }
        if (sOptions == null)
        {
            sOptions = ""; //$NON-NLS-1$
        }
        if (isUndoSupported())
        {
            undoableEditHappened(new SetBulkloadOptionsUndoable(m_sBulkloadOptions, sOptions));
        }
        m_sBulkloadOptions = sOptions;
        fireModelChangedEvent("SQLTargetTable:BulkloadOptionsChanged", null); //$NON-NLS-1$
    }

    /**
     * Gets the bulkload options string.
     *
     * @return String containing the bulkload options.
     */
    public String getBulkloadOptions()
    {
        return m_sBulkloadOptions;
    }

    /**
     * Sets the "Use DISTINCT" flag of this SQL box.
     *
     * @param useDistinct - true of DISTINCT is used, or false if not used.
     */
    public void setUseDistinct(boolean useDistinct)
    {
        // Only a real change records an undo entry and fires SelectResults:UseDistinctChanged;
        // undo calls this setter again with the old value.
        if (m_bUseDistinct == useDistinct)
        {
            return;
        }

        if (isUndoSupported())
        {
            undoableEditHappened(new SetUseDistinctUndoable(m_bUseDistinct, useDistinct));
        }
        m_bUseDistinct = useDistinct;
        fireModelChangedEvent("SelectResults:UseDistinctChanged", null); //$NON-NLS-1$
    }

    /**
     * Indicates if the DISTINCT keyword is used.
     *
     * @return true if the DISTINCT keyword is used, false if not used.
     */
    public boolean useDistinct()
    {
        return m_bUseDistinct;
    }

    /**
     * Sets the "Use IMPLICIT" flag of this SQL box.
     *
     * @param useImplicit - true of IMPLICIT is used, or false if not used.
     */
    public void setUseImplicit(boolean useImplicit)
    {
        // Only a real change records an undo entry and fires SelectResults:UseImplicitChanged;
        // undo calls this setter again with the old value.
        if (m_bUseImplicit == useImplicit)
        {
            return;
        }
        if (isUndoSupported())
        {
            undoableEditHappened(new SetUseImplicitUndoable(m_bUseImplicit, useImplicit));
        }
        m_bUseImplicit = useImplicit;
        fireModelChangedEvent("SelectResults:UseImplicitChanged", null); //$NON-NLS-1$
    }

    /**
     * Indicates if the IMPLICIT keyword is used.
     *
     * @return true if the IMPLICIT keyword is used, false if not used.
     */
    public boolean useImplicit()
    {
        return m_bUseImplicit;
    }

    /**
     * Removes a source from every part of the query. It is ignored for null, during
     * insertAJoinInFrom, and after setRemovingInputPort(true).
     */
    public void removeSQLSource(ISQLSource source)
    {
        if ( source == null ) return;
        if ( m_bIsInserting || m_bRemovingInputPort )
        {
            return;
        }

        startCompoundUndoable();

        try
        {
            // Clears FROM when the source is FROM itself, unless setSourceOfFrom is in the middle
            // of changing FROM.
            if ( m_sourceOfFrom == source && !m_bNoResetSourceOfFrom )
            {
                setSourceOfFrom( null );
            }

            if ( m_selectResults != null )
            {
                // A source table is removed from the mappings as a table. An inline subquery is
                // removed through both its target table and its alias table. Other subqueries
                // leave the mappings untouched.
                if ( source instanceof ISourceTable )
                {
                    m_selectResults.removeSourceTableFromMappings( (ITable) source );
                }
                else if ( source instanceof ISubquery &&
                            m_lInlineSubqueries.contains(source) )
                {
                    m_selectResults.removeSourceTableFromMappings(
                            ((ISubquery) source).getTargetTable() );
                    m_selectResults.removeSourceTableFromMappings(
                            ((ISubquery) source).getAliasTable() );
                }
            }

            // The source is detached before the clauses are told. WHERE, HAVING, ORDER BY and
            // GROUP BY then each drop their references to it.
            source.setParent(null);

            if ( m_where != null )
            {
                m_where.removeSQLSource(source);
            }
            if ( m_having != null )
            {
                m_having.removeSQLSource(source);
            }
            if ( m_orderBy != null )
            {
                m_orderBy.removeSQLSource(source);
            }
            if ( m_groupBy != null )
            {
                m_groupBy.removeSQLSource(source);
            }
        }
        finally
        {
            // Resets the input-port flag once a removal has got past the guards, so the flag
            // covers only the removal it was set for.
            m_bRemovingInputPort = false;
            endCompoundUndoable();
        }
    }

    /**
     * Set to true before a subquery input port is removed, so removeSQLSource returns without
     * changing the query.
     */
    public void setRemovingInputPort( boolean bRemoving )
    {
        m_bRemovingInputPort = bRemoving;
    }

    /**
     * Offers a new source to the select results and to each present clause; nothing happens for
     * null or while a join is being inserted. FROM itself is not changed here.
     */
    public void addSQLSource(ISQLSource source)
    {
        if ( source == null ) return;
        if ( m_bIsInserting ) return;

        startCompoundUndoable();

        try
        {
            if ( m_selectResults != null )
            {
                m_selectResults.addSQLSource(source);
            }
            if ( m_where != null )
            {
                m_where.addSQLSource(source);
            }
            if ( m_having != null )
            {
                m_having.addSQLSource(source);
            }
            if ( m_orderBy != null )
            {
                m_orderBy.addSQLSource(source);
            }
            if ( m_groupBy != null )
            {
                m_groupBy.addSQLSource(source);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * The query is the top of its own clause tree, so nothing is recorded, and getParentQuery
     * returns this query.
     */
    public void setParentQuery( IQuery query )
    {
        // Nothing to do in base query
    }

    public IQuery getParentQuery()
    {
        return this;
    }

    /**
     * As a clause the query stands for FROM, which matches its place in getClauses right after the
     * select results.
     */
    public ClauseType getClauseType()
    {
        return ClauseType.FROM;
    }

    public void setTransformModel( ISQLTransform model )
    {
        m_transformModel = model;
    }

    public ISQLTransform getTransformModel()
    {
        return m_transformModel;
    }

    /**
     * Complete when the superclass agrees, FROM is set, has no open ports and is complete, and
     * every present WHERE, HAVING, ORDER BY or GROUP BY clause is complete. Absent clauses of
     * those four kinds count as complete.
     */
    public boolean isComplete()
    {
        return super.isComplete()       && 
               isWhereComplete()        &&
               isHavingComplete()       &&
               isOrderByComplete()      &&
               isGroupByComplete()      &&
               isFromComplete(); 
    }

    protected boolean isFromComplete()
    {
        if ( m_sourceOfFrom == null )
        {
            return false;
        }
        if ( m_sourceOfFrom.hasOpenPorts() )
        {
        	return false;
        }
        return m_sourceOfFrom.isComplete();
    }

    protected boolean isWhereComplete()
    {
        if ( m_where == null ) return true;
        return m_where.isComplete();
    }

    protected boolean isHavingComplete()
    {
        if ( m_having == null ) return true;
        return m_having.isComplete();
    }

    protected boolean isOrderByComplete()
    {
        if ( m_orderBy == null ) return true;
        return m_orderBy.isComplete();
    }

    protected boolean isGroupByComplete()
    {
        if ( m_groupBy == null ) return true;
        return m_groupBy.isComplete();
    }

    /**
     * Adds reasons to the superclass list in clause order. A missing FROM and a FROM with open
     * ports give the same message. WHERE and HAVING add a heading message before their own
     * reasons, while GROUP BY and ORDER BY add only theirs.
     */
    public List getReasonsIncomplete()
    {
        List lReasons = super.getReasonsIncomplete();

        if ( !isFromComplete() )
        {
            if ( m_sourceOfFrom != null )
            {
            	if ( m_sourceOfFrom.hasOpenPorts() )
            	{
                    lReasons.add(RB.getStringResource("BaseQuery.ReasonIncomplete.FromOpenPorts.txt")); //$NON-NLS-1$
            	}
                lReasons.addAll(m_sourceOfFrom.getReasonsIncomplete());
            }
            else
            {
                lReasons.add(RB.getStringResource("BaseQuery.ReasonIncomplete.FromOpenPorts.txt")); //$NON-NLS-1$
            }
        }
        if ( !isWhereComplete() )
        {
            lReasons.add(RB.getStringResource("BaseQuery.ReasonIncomplete.WhereIncomplete.txt")); //$NON-NLS-1$
            lReasons.addAll(m_where.getReasonsIncomplete());
        }
        if ( !isGroupByComplete() )
        {
            lReasons.addAll(m_groupBy.getReasonsIncomplete());
        }
        if ( !isHavingComplete() )
        {
            lReasons.add(RB.getStringResource("BaseQuery.ReasonIncomplete.HavingIncomplet.txt")); //$NON-NLS-1$
            lReasons.addAll(m_having.getReasonsIncomplete());
        }
        if ( !isOrderByComplete() )
        {
            lReasons.addAll(m_orderBy.getReasonsIncomplete());
        }

        return lReasons;
    }
    
    /**
     * Changed when the query itself, FROM, or any present WHERE, HAVING, ORDER BY or GROUP BY
     * clause is changed. saveToOMR uses this to skip unchanged queries.
     */
    public boolean isChanged()
    {
        return super.isChanged() ||
               ( m_sourceOfFrom != null && m_sourceOfFrom.isChanged() ) ||
               ( m_where != null && m_where.isChanged() ) ||
               ( m_having != null && m_having.isChanged() ) ||
               ( m_orderBy != null && m_orderBy.isChanged() ) ||
               ( m_groupBy != null && m_groupBy.isChanged() );
    }

    /**
     * The OMR type of the query; getOMRLoadTemplateMap also uses it as the key for the
     * associations to load.
     */
    public String getOMRType()
    {
        return "Select"; //$NON-NLS-1$
    }

    /**
     * Writes the query to its OMR Select record only if something changed. The classifier and
     * transformation source associations are cleared and rebuilt from the current model on each
     * save, so members that were removed drop out.
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if ( !isChanged() ) return;
        super.saveToOMR(omr);
        Select mdoSelect = (Select)omr.acquireOMRObject(this);
        // The transform role is written on each save from the static role string.
        mdoSelect.setTransformRole(getTransformRole() );

        List lTransSources = mdoSelect.getTransformationSources(false);
        lTransSources.clear();
        // Every join is first set to the Join role, and the FROM join is raised to StartJoin
        // further down. Only FROM is therefore saved as StartJoin, and loadFromOMR uses that role
        // to restore FROM.
        for ( int iJoin = 0; iJoin < m_lJoinObjects.size(); iJoin++ )
        {
            ((IJoin)m_lJoinObjects.get(iJoin)).setRole("Join"); //$NON-NLS-1$
        }
        List lClsSources = mdoSelect.getClassifierSources(false);
        lClsSources.clear();
        for ( int iSource = 0; iSource < m_lSourceTables.size(); iSource++ )
        {
            // Each source table saves itself. Its QueryTable then joins the classifier sources,
            // and its classifier map joins the transformation sources.
            ISourceTable source = (ISourceTable)m_lSourceTables.get(iSource);
            source.saveToOMR( omr );
            QueryTable mdoQT  = (QueryTable) omr.acquireOMRObject( source );
            lClsSources.add( mdoQT );
            lTransSources.add( source.getClassifierMapObject( omr ) );
        }

        // Save inner Views
        for ( int i = 0; i < m_lInlineSubqueries.size(); i++ )
        {
            // Inline subqueries save themselves and are linked as transformation sources in list
            // order.
            ISubquery subquery = (ISubquery) m_lInlineSubqueries.get(i);
            subquery.saveToOMR(omr);
            Select mdoSubquery = (Select) omr.acquireOMRObject(subquery);

            lTransSources.add(mdoSubquery);
        }

        if (m_sourceOfFrom != null)
        {
            // A subquery used as FROM is saved with the InLineView role, which loadFromOMR reads
            // back into the inline list.
            if (m_sourceOfFrom instanceof IJoin)
            {
                ((IJoin)m_sourceOfFrom).setRole("StartJoin"); //$NON-NLS-1$
            }
            else if (m_sourceOfFrom instanceof ISubquery)
            {
                ((ISubquery)m_sourceOfFrom).setRole("InLineView"); //$NON-NLS-1$
            }
            // save the From
            m_sourceOfFrom.saveToOMR(omr);
        }

        // Save joins
        for ( int i = 0; i < m_lJoinObjects.size(); i++ )
        {
            // Joins, WHERE and HAVING are linked as transformation sources, while GROUP BY and
            // ORDER BY are attached to the Select through their own setters.
            IJoin join = (IJoin)m_lJoinObjects.get(i);
            join.saveToOMR(omr);
            ClassifierMap mdoCM = (ClassifierMap) omr.acquireOMRObject(join);

            lTransSources.add(mdoCM);
        }

        if (m_where != null)
        {
            m_where.saveToOMR(omr);
            ClassifierMap mdoCM = (ClassifierMap) omr.acquireOMRObject(m_where);
            lTransSources.add(mdoCM);
        }
        if (m_groupBy != null)
        {
            m_groupBy.saveToOMR(omr);
            GroupByClause mdoGB = (GroupByClause) omr.acquireOMRObject(m_groupBy);
            mdoSelect.setGroupByForSelect(mdoGB);
        }
        if (m_having != null)
        {
            m_having.saveToOMR(omr);
            ClassifierMap mdoCM = (ClassifierMap) omr.acquireOMRObject(m_having);
            lTransSources.add(mdoCM);
        }
        if (m_orderBy != null)
        {
            m_orderBy.saveToOMR(omr);
            OrderByClause mdoOB = (OrderByClause) omr.acquireOMRObject(m_orderBy);
            mdoSelect.setOrderByForSelect(mdoOB);
        }

        // Properties and select results are written last. The changed flag is cleared only after
        // everything else has been written.
        saveQueryProperties( omr );

        saveSelectResults( omr, mdoSelect );

        this.setChanged(false);
    }

    /**
     * The flags are saved as YES or NO and the options string as it is, under the property sets
     * named by the constants.
     */
    protected void saveQueryProperties( OMRAdapter omr ) throws MdException, RemoteException
    {
        saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_USE_BULKLOAD, (isUploadUsingBulkload() == true) ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO);
        saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_BULKLOAD_OPTIONS, getBulkloadOptions());

        saveStringOptionToOMR(omr, PROPERTY_SET_NAME_SELECT, PROPERTY_NAME_DISTINCT, (useDistinct() == true) ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO);
        saveStringOptionToOMR(omr, PROPERTY_SET_NAME_SELECT, PROPERTY_NAME_IMPLICIT, (useImplicit() == true) ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO);
    }

    /**
     * Case statements are saved and linked as transformation sources, and select-list subqueries
     * are linked without being saved here. Mappings and excluded-column lists are written only
     * when saving select results is enabled, and they replace the stored feature maps.
     */
    protected void saveSelectResults( OMRAdapter omr, Select mdoSelect) throws MdException, RemoteException
    {
        AssociationList lTransSources = mdoSelect.getTransformationSources(false);

        if ( m_selectResults != null )
        {
            // save case statments
            ICaseStatement[] aCases = m_selectResults.getCaseStatements();
            for ( int iCase = 0; iCase < aCases.length; iCase++ )
            {
                ICaseStatement oCase = aCases[iCase];
                oCase.saveToOMR(omr);
                lTransSources.addElement(omr.acquireOMRObject( oCase ));
            }

            // save subqueries
            ISubquery[] aSubqueries = m_selectResults.getSubqueries();
            for ( int iSub = 0; iSub < aSubqueries.length; iSub++ )
            {
                ISubquery oSub = aSubqueries[iSub];
                lTransSources.add(omr.acquireOMRObject( oSub ));
            }

            if (isSaveSelectResults())
            {
                List lFMs = mdoSelect.getFeatureMaps(false);
                lFMs.clear();

                IMapping[] aMappings = m_selectResults.getMappings();
                for ( int iMapping = 0; iMapping < aMappings.length; iMapping++ )
                {

                    IMapping mapping = aMappings[iMapping];

                    IColumn[] aTargets = mapping.getTargets();

                    // A mapping with no target is removed from the container instead of saved. A
                    // mapping whose first target lies in another table is neither saved nor
                    // removed.
                    if (aTargets.length == 0)
                    {
                        m_selectResults.removeMapping(mapping);
                    }
                    else if (aTargets[0].getTable() == getTargetTable())
                    {
                        mapping.saveToOMR(omr);
                        Root mdoMapping = omr.acquireOMRObject(mapping);
                        lFMs.add(mdoMapping);
                   }
                }

                // The excluded-column lists are saved as custom lists under the names that
                // loadSelectResults reads back.
                saveCustomListToOMR(omr, "ColumnsExcludedFromMapping", m_selectResults.getColumnsExcludedFromMapping()); //$NON-NLS-1$
                saveCustomListToOMR(omr, "ColumnsExcludedFromPropagation", m_selectResults.getColumnsExcludedFromPropagation()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Indicates whether or not this object is loading.  Returns true when the
     * object is reading in from OMR.
     *
     * @return boolean - true when the object is loading from OMR.
     */
    public boolean isLoading()
    {
      return m_bIsLoading;
    }

    /**
     * Rebuilds the query from its Select record. The loading flag keeps propagation off, and all
     * four member lists are emptied before reading.
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException,
                                                   RemoteException
    {
        super.loadFromOMR(omr);
        int iSources = 0;
        m_bIsLoading = true;

        // clear all lists
        m_lSourceTables.clear();
        m_lInlineSubqueries.clear();
        m_lJoinObjects.clear();
        m_lSubquerySources.clear();

        // for mdoSelect
        Select mdoSelect = (Select) omr.acquireOMRObject(this);

        // first get Classifier sources List and load QueryTables;
        List lClsSources = mdoSelect.getClassifierSources();

        // Classifier sources become source tables. A record that is not a source table, or one
        // with no aliased table, goes on the deleted list instead of being kept.
        for (iSources = 0; iSources < lClsSources.size(); iSources++)
        {
            // load all queryTables
            QueryTable mdoQueryTable = (QueryTable) lClsSources.get(iSources);
            IOMRPersistable object = omr.acquireObject(mdoQueryTable);
            if (!(object instanceof ISourceTable))
            {
                addToDeletedObjects((IPersistableObject) object);
                continue;
            }
            else
            {
                ISourceTable source = (ISourceTable) object;
                if ( source.getAliasedTable() == null )
                {
                    // This is a broken object, delete it
                    addToDeletedObjects( (IPersistableObject) object );
                    continue;
                }
                source.addNotifyListener(this);
                if (!m_lSourceTables.contains(source))
                {
                    m_lSourceTables.add(source);
                }
            }

        }

        // next get Transformation sources List and load transformation objects
        // on success, keep track of other transformation sources for later processing
        List lTransSources = mdoSelect.getTransformationSources();
        // Transformation sources are read in two passes: Select records for subqueries first,
        // everything else afterwards. The inline-subquery list is therefore filled before joins
        // and clauses load.
        List otherTranSources = new ArrayList();

        // first process subqueries (inner views), other types are processed later
        if (!lTransSources.isEmpty())
        {
            for (int i = 0; i < lTransSources.size(); i++)
            {
                Root mdoObject = (Root) lTransSources.get(i);
                String type = mdoObject.getCMetadataType();

                // deal with sub queries
                if (type.equals("Select")) //$NON-NLS-1$
                {
                    String role = ((Select) mdoObject).getTransformRole();
                    // check existing runtime objects first
                    if (role.equalsIgnoreCase("InLineView")) //$NON-NLS-1$
                    {
                        // An object already in the model is reused by its FQID. Only a missing one
                        // is created from the record, wired to this query and loaded, and only
                        // that one gets its listener here.
                        ISubquery subquery = (ISubquery) getModel().getObject(
                                     mdoObject.getFQID());
                        if (subquery == null)
                        {
                            subquery = (ISubquery) getModel().getObjectFactory()
                                                     .createObjectFromOMRObject(mdoObject);
                            subquery.setTransformModel(m_transformModel);
                            subquery.setParentQuery(this);
                            subquery.setParent(this);
                            subquery.loadFromOMR(omr);
                            subquery.addNotifyListener(this);
                        }

                        if (!m_lInlineSubqueries.contains(subquery))
                        {
                            m_lInlineSubqueries.add(subquery);
                        }
                    }
                    else if (role.equalsIgnoreCase("SUBQUERY")) //$NON-NLS-1$
                    {
                        // A SUBQUERY record is used only when it has no target transformations and
                        // its first classifier target has no variables. Such subqueries also join
                        // the inline list.
                        Select mdoSubquery = (Select) mdoObject;
                        List lTargetTrans = mdoSubquery.getTargetTransformations();
                        if (lTargetTrans.isEmpty())
                        {
                            List lClsTargets = mdoSubquery.getClassifierTargets();
                            if (!lClsTargets.isEmpty())
                            {
                                QueryTable mdoTarget = (QueryTable) lClsTargets.get(0);
                                List lVariables = mdoTarget.getVariables();
                                if (lVariables.isEmpty())
                                {
                                    // this object has been created by a prior subquery target
                                    ISubquery subquery = (ISubquery) getModel().getObject(
                                                 mdoSubquery.getFQID());
                                    if (subquery == null)
                                    {
                                        subquery = (ISubquery) getModel().getObjectFactory()
                                                                         .createObjectFromOMRObject(mdoSubquery);
                                        subquery.setTransformModel(m_transformModel);
                                        subquery.setParentQuery(this);
                                        subquery.loadFromOMR(omr);
                                        subquery.addNotifyListener(this);
                                    }
                                    if (!m_lInlineSubqueries.contains(subquery))
                                    {
                                        m_lInlineSubqueries.add(subquery);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    otherTranSources.add(mdoObject);
                }
            }
        }

        // now process other transformation sources
        for (int i = 0; i < otherTranSources.size(); i++)
        {
            Root mdoObject = (Root) otherTranSources.get(i);
            String type = mdoObject.getCMetadataType();

            // deal with clauses
            if (type.equals("ClassifierMap")) //$NON-NLS-1$
            {
                // For ClassifierMaps the role decides: StartJoin and Join go to the join list,
                // while Where and Having fill their fields. Any other role is ignored.
                String role = ((ClassifierMap) mdoObject).getTransformRole();

                if (role.equalsIgnoreCase("StartJoin")) //$NON-NLS-1$
                {
                    IJoin join = (IJoin) getModel().getObject(mdoObject.getFQID());
                    if (join == null)
                    {
                        join = (IJoin) getModel().getObjectFactory()
                                                 .createObjectFromOMRObject(mdoObject);
                        // Only a newly created StartJoin gets its role set before loading.
                        join.setParentQuery(this);
                        join.setRole(role);
                        join.loadFromOMR(omr);
                        join.addNotifyListener(this);
                    }
                    if (!m_lJoinObjects.contains(join))
                    {
                        m_lJoinObjects.add(join);
                    }
                    // The first StartJoin becomes FROM. A later one replaces it only if the
                    // current FROM join lacks a side and the new join has both. Example: a
                    // half-built StartJoin read before a complete one yields the complete one as
                    // FROM.
                    if (m_sourceOfFrom == null)
                    {
                        m_sourceOfFrom = join;
                    }
                    else if (m_sourceOfFrom instanceof IJoin &&
                        (((IJoin)m_sourceOfFrom).getLeftSide() == null ||
                        ((IJoin)m_sourceOfFrom).getRightSide() == null) &&
                        join.getLeftSide() != null &&
                        join.getRightSide() != null)
                    {
                        m_sourceOfFrom = join;
                    }
                }
                else if (role.equalsIgnoreCase("Join")) //$NON-NLS-1$
                {
                    IJoin join = (IJoin) getModel().getObject(mdoObject.getFQID());
                    if (join == null)
                    {
                        join = (IJoin) getModel().getObjectFactory()
                                                 .createObjectFromOMRObject(mdoObject);
                        join.setParentQuery(this);
                        join.loadFromOMR(omr);
                        join.addNotifyListener(this);
                    }
                    if (!m_lJoinObjects.contains(join))
                    {
                        m_lJoinObjects.add(join);
                    }
                }
                else if (role.equalsIgnoreCase("Where")) //$NON-NLS-1$
                {
                    // The WHERE and HAVING fields are overwritten by each matching record, so the
                    // last one read wins.
                    m_where = (IWhere) getModel().getObject(mdoObject.getFQID());
                    if (m_where == null)
                    {
                        m_where = (IWhere) getModel().getObjectFactory()
                                                     .createObjectFromOMRObject(mdoObject);
                        m_where.setParentQuery(this);
                        m_where.loadFromOMR(omr);
                        m_where.addNotifyListener(this);
                    }
                }
                else if (role.equalsIgnoreCase("Having")) //$NON-NLS-1$
                {
                    m_having = (IHaving) getModel().getObject(mdoObject.getFQID());
                    if (m_having == null)
                    {
                        m_having = (IHaving) getModel().getObjectFactory()
                                                       .createObjectFromOMRObject(mdoObject);
                        m_having.setParentQuery(this);
                        m_having.loadFromOMR(omr);
                        m_having.addNotifyListener(this);
                    }
                }
            }
        }
        // handle a case where join objects were not used
        if ( m_sourceOfFrom == null && m_lSourceTables.size() > 0 )
        {
            // make first query Source the from clause
            m_sourceOfFrom = (ISQLSource) m_lSourceTables.get(0);
        }

        // without joins or source tables, a single inline subquery
        // becomes the sourceOfFrom
        if (m_sourceOfFrom == null && m_lInlineSubqueries.size() == 1)
        {
            m_sourceOfFrom = (ISQLSource) m_lInlineSubqueries.get(0);
        }

        // Whatever became FROM is parented to this query, as setSourceOfFrom would do, but no
        // connection to the transform is made during load.
        if ( m_sourceOfFrom != null )
        {
            m_sourceOfFrom.setParent(this);
        }

       // now load groupBy and orderBy
        GroupByClause mdoGroupBy = (GroupByClause) mdoSelect.getGroupByForSelect();
        // GROUP BY and ORDER BY are read from their own Select associations, and model objects are
        // reused by FQID as above.
        if (mdoGroupBy != null)
        {
            m_groupBy = (IGroupBy) getModel().getObject(mdoGroupBy.getFQID());
            if (m_groupBy == null)
            {
                m_groupBy = getModel().getObjectFactory()
                                          .createSQLGroupBy(mdoGroupBy.getFQID());
                m_groupBy.setParentQuery(this);
                m_groupBy.loadFromOMR(omr);
                m_groupBy.addNotifyListener(this);
            }
        }

        // create OrderBy object
        OrderByClause mdoOrderBy = (OrderByClause) mdoSelect.getOrderByForSelect();
        if (mdoOrderBy != null)
        {
            m_orderBy = (IOrderBy) getModel().getObject(mdoOrderBy.getFQID());
            if (m_orderBy == null)
            {
                m_orderBy = getModel()
                                      .getObjectFactory()
                                      .createSQLOrderBy(mdoOrderBy.getFQID());
                m_orderBy.setParentQuery(this);
                m_orderBy.loadFromOMR(omr);
                m_orderBy.addNotifyListener(this);
            }
        }

        // Properties go through the public setters. The loading flag is cleared and the changed
        // flag reset only after the select results are loaded.
        loadQueryProperties( omr );

        loadSelectResults( omr, mdoSelect );

        m_bIsLoading = false;
        this.setChanged(false);
    }

    /**
     * Any stored value other than YES, ignoring case, reads as false. A missing flag reads as NO,
     * and missing options as an empty string.
     */
    protected void loadQueryProperties( OMRAdapter omr ) throws MdException, RemoteException
    {
        setUploadUsingBulkload((loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_USE_BULKLOAD, DEFAULT_VALUE_NO).equalsIgnoreCase(DEFAULT_VALUE_YES)) ? true : false);
        setBulkloadOptions(loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_BULKLOAD_OPTIONS, ""));  //$NON-NLS-1$

        setUseDistinct((loadStringOptionFromOMR(omr, PROPERTY_SET_NAME_SELECT, PROPERTY_NAME_DISTINCT, DEFAULT_VALUE_NO).equalsIgnoreCase(DEFAULT_VALUE_YES)) ? true : false);
        setUseImplicit((loadStringOptionFromOMR(omr, PROPERTY_SET_NAME_SELECT, PROPERTY_NAME_IMPLICIT, DEFAULT_VALUE_NO).equalsIgnoreCase(DEFAULT_VALUE_YES)) ? true : false);
    }

    /**
     * Creates a select-results container only if none exists. When saving select results is
     * enabled, it then restores the excluded-column lists and the mappings.
     */
    protected void loadSelectResults( OMRAdapter omr, Select mdoSelect) throws MdException, RemoteException
    {
        if ( m_selectResults == null )
        {
            // The new container gets a newly created ID and this query as owner, and the query
            // listens to it like one set through setSelectResults.
            m_selectResults = new SelectResultsContainer(createIDForNewObject(), getModel(), this);
            m_selectResults.addNotifyListener(this);
        }

        // get select results
        if (isSaveSelectResults())
        {

            IPersistableObject[] aColumns = loadCustomListFromOMR(omr, "ColumnsExcludedFromMapping");  //$NON-NLS-1$
            for ( int iColumn = 0; iColumn < aColumns.length; iColumn++ )
            {
                 m_selectResults.getListOfColumnsExcludedFromMapping().add(aColumns[iColumn]);
            }
            aColumns = loadCustomListFromOMR(omr, "ColumnsExcludedFromPropagation");  //$NON-NLS-1$
            for ( int iColumn = 0; iColumn < aColumns.length; iColumn++ )
            {
                 m_selectResults.getListOfColumnsExcludedFromPropagation().add(aColumns[iColumn]);
            }

            List lFMs = mdoSelect.getFeatureMaps();
            for (int iFM = 0; iFM < lFMs.size(); iFM++)
            {
                FeatureMap mdoFM = (FeatureMap) lFMs.get(iFM);
                SQLMapping mapping = (SQLMapping) getModel().getObject(mdoFM.getFQID());
                if (mapping == null)
                {
                    mapping = (SQLMapping) getModel().getObjectFactory()
                                                      .createSQLMapping(mdoFM.getFQID(), m_selectResults);
                    mapping.loadFromOMR(omr);
                }
                // Every loaded mapping allows expressions, and ordinary ones switch to automatic
                // typing before they are added to the container.
                mapping.setExpressionAllowed(true);
                if (mapping.isOrdinary())
                {
                    mapping.setAutoType(true);
                }
                m_selectResults.addMapping(mapping);
            }
        }
    }

    /**
     * Deletes source tables, subquery sources, inline subqueries and joins before the superclass
     * deletes the query itself. The select results and the WHERE, HAVING, ORDER BY and GROUP BY
     * clauses are not deleted here.
     */
    public void delete()
    {
        // delete all sources
        for (int iObject = 0; iObject < m_lSourceTables.size(); iObject++)
        {
            IPersistableObject object = (IPersistableObject) m_lSourceTables.get(iObject);
            object.delete();
        }

        // delete all sources
        for (int iObject = 0; iObject < m_lSubquerySources.size(); iObject++)
        {
            IPersistableObject object = (IPersistableObject) m_lSubquerySources.get(iObject);
            object.delete();
        }

        // delete all Subqueries
        for (int iObject = 0; iObject < m_lInlineSubqueries.size(); iObject++)
        {
            IPersistableObject object = (IPersistableObject) m_lInlineSubqueries.get(iObject);
            object.delete();
        }

        // delete all joins
        for (int iObject = 0; iObject < m_lJoinObjects.size(); iObject++)
        {
            IPersistableObject object = (IPersistableObject) m_lJoinObjects.get(iObject);
            object.delete();
        }
        super.delete();
    }

    /**
     * A query that was never saved has nothing to remove. Otherwise FROM, the WHERE, HAVING, ORDER
     * BY and GROUP BY clauses, an alias target table, and each listed source, subquery source,
     * inline subquery and join delete their records before the query's own.
     */
    public void deleteFromOMR(OMRAdapter omr) throws MdException,
                                                     RemoteException
    {
        if ( this.isNew() )
        {
            return;
        }

        // call deleteFromOMR for each component

        //delete query source of the from clause
       if (m_sourceOfFrom != null )
       {
           m_sourceOfFrom.deleteFromOMR(omr);
       }

       //delete where clause
       if (m_where != null)
       {
           m_where.deleteFromOMR(omr);
       }

       //delete having clause
       if (m_having != null)
       {
           m_having.deleteFromOMR(omr);
       }

       //delete orderby clause
       if (m_orderBy != null)
       {
           m_orderBy.deleteFromOMR(omr);
       }

       //delete groupby clause
       if (m_groupBy != null)
       {
           m_groupBy.deleteFromOMR(omr);
       }
       // delete target table if it is an alias table
       if ( m_targetTable instanceof IAliasTable )
       {
          m_targetTable.deleteFromOMR(omr);
       }

       // delete source table
       for (int i = 0; i < m_lSourceTables.size(); i++)
       {
           ((SourceTable) m_lSourceTables.get(i)).deleteFromOMR(omr);
       }

       // delete subquery source
       for (int i = 0; i < m_lSubquerySources.size(); i++)
       {
           ((SourceTable) m_lSubquerySources.get(i)).deleteFromOMR(omr);
       }

       // delete inner views
       for (int i = 0; i < m_lInlineSubqueries.size(); i++)
       {
           ((Subquery) m_lInlineSubqueries.get(i)).deleteFromOMR(omr);
       }

       // delete Join objets
       for (int i = 0; i < m_lJoinObjects.size(); i++)
       {
           ((Join) m_lJoinObjects.get(i)).deleteFromOMR(omr);
        }
        super.deleteFromOMR(omr);
    }

    /**
     * Adds the ClassifierSources, ClassifierTargets and TransformationSources associations under
     * the Select key, creating the list when the superclass map has none for it.
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();

        List lAssociations = (List) map.get(getOMRType());

        if (lAssociations == null)
        {
            lAssociations = new ArrayList();
            lAssociations.add("ClassifierSources"); //$NON-NLS-1$
            lAssociations.add("ClassifierTargets"); //$NON-NLS-1$
            lAssociations.add("TransformationSources"); //$NON-NLS-1$
            map.put(getOMRType(), lAssociations);
        }
        else
        {
            lAssociations.add("ClassifierSources"); //$NON-NLS-1$
            lAssociations.add("ClassifierTargets"); //$NON-NLS-1$
            lAssociations.add("TransformationSources"); //$NON-NLS-1$
        }
        return map;
    }

    /**
     * Passes the ID map to every owned object: joins, source tables, WHERE, HAVING, ORDER BY,
     * GROUP BY, inline subqueries, and the select results' subqueries, case statements and
     * mappings. Subquery sources and the FROM object as such are not passed it here.
     */
    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);

        for ( int index = 0; index < m_lJoinObjects.size(); index++ )
        {
            ((IJoin)m_lJoinObjects.get(index)).updateIDs(mapIDs);
        }

        for ( int index = 0; index < m_lSourceTables.size(); index++ )
        {
            ((ISourceTable)m_lSourceTables.get(index)).updateIDs(mapIDs);
        }

        if ( m_where != null )
        {
            m_where.updateIDs(mapIDs);
        }

        if ( m_having != null )
        {
            m_having.updateIDs(mapIDs);

        }
        if ( m_orderBy != null )
        {
            m_orderBy.updateIDs(mapIDs);
        }

        if ( m_groupBy != null )
        {
            m_groupBy.updateIDs(mapIDs);
        }

        for ( int index = 0; index < m_lInlineSubqueries.size(); index++ )
        {
            ((ISubquery)m_lInlineSubqueries.get(index)).updateIDs(mapIDs);
        }

        if ( m_selectResults != null )
        {
            List lSubqueries = m_selectResults.getSubqueryList();
            for ( int index = 0; index < lSubqueries.size(); index++ )
            {
                ((ISubquery)lSubqueries.get(index)).updateIDs(mapIDs);
            }

            List lCaseStats = m_selectResults.getCaseStatementList();
            for ( int index = 0; index < lCaseStats.size(); index++ )
            {
                ((ICaseStatement)lCaseStats.get(index)).updateIDs(mapIDs);
            }

            // Set the ID in each mapping
            IMapping[] maps = m_selectResults.getMappings();
            for (int i = 0; i < maps.length; i++ )
            {
                maps[i].updateIDs(mapIDs);
            }
        }
    }

    /**
     * The query supplies no template maps for check-out, copy or export, so callers receive null
     * from each of these three methods.
     */
    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }

    public Map getOMRCopyTemplateMap()
    {
        return null;
    }

    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    /**
     * Undo of an added clause removes it again, and redo adds it back. Both go through the public
     * methods, so the fields, listener, deleted-object state and events are restored; die drops
     * the reference.
     */
    private class AddClauseUndoable extends AbstractUndoableEdit
    {
        private IClause m_clause;
        public AddClauseUndoable(IClause clause)
        {
            super();
            m_clause = clause;
        }

        public void undo()
        {
            super.undo();
            removeClause(m_clause);
        }

        public void redo()
        {
            super.redo();
            addClause(m_clause);
        }

        public void die()
        {
            super.die();
            m_clause = null;
        }
    }

    /**
     * Undo and redo only move the source onto and off the deleted-objects list; the source list
     * entry itself is not touched here.
     */
    private class AddSourceTableUndoable extends AbstractUndoableEdit
    {
        private ISourceTable m_source;
        public AddSourceTableUndoable(ISourceTable source)
        {
            super();
            m_source = source;
        }

        public void undo()
        {
            super.undo();
            addToDeletedObjects(m_source);
        }

        public void redo()
        {
            super.redo();
            removeFromDeletedObjects(m_source);
        }

        public void die()
        {
            super.die();
            m_source = null;
        }
    }

    /**
     * Mirror of AddSourceTableUndoable: undo takes the source off the deleted list and redo puts
     * it back.
     */
    private class RemoveSourceTableUndoable extends AbstractUndoableEdit
    {
        private ISourceTable m_source;
        public RemoveSourceTableUndoable(ISourceTable source)
        {
            super();
            m_source = source;
        }

        public void undo()
        {
            super.undo();
            removeFromDeletedObjects(m_source);
        }

        public void redo()
        {
            super.redo();
            addToDeletedObjects(m_source);
        }

        public void die()
        {
            super.die();
            m_source = null;
        }
    }

    /**
     * Undo adds the removed clause back through addClause, and redo removes it again through
     * removeClause.
     */
    private class RemoveClauseUndoable extends AbstractUndoableEdit
    {
        private IClause m_clause;
        public RemoveClauseUndoable(IClause clause)
        {
            super();
            m_clause = clause;
        }

        public void undo()
        {
            super.undo();
            addClause(m_clause);
        }

        public void redo()
        {
            super.redo();
            removeClause(m_clause);
        }

        public void die()
        {
            super.die();
            m_clause = null;
        }
    }

    /**
     * Undo and redo call setUploadUsingBulkload with the stored value, so events fire as for a
     * normal change.
     */
    private class SetUploadUsingBulkloadUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldUploadUsingBulkload;
        private boolean m_newUploadUsingBulkload;

        public SetUploadUsingBulkloadUndoable(boolean oldUploadUsingBulkload, boolean newUploadUsingBulkload)
        {
            super();
            m_oldUploadUsingBulkload = oldUploadUsingBulkload;
            m_newUploadUsingBulkload = newUploadUsingBulkload;
        }

        public void undo()
        {
            super.undo();
            setUploadUsingBulkload(m_oldUploadUsingBulkload);
        }

        public void redo()
        {
            super.redo();
            setUploadUsingBulkload(m_newUploadUsingBulkload);
        }
    }

    /**
     * Undo and redo pass the stored strings to setBulkloadOptions, which fires the options-changed
     * event.
     */
    private class SetBulkloadOptionsUndoable extends AbstractUndoableEdit
    {
        private String m_oldBulkloadOptions;
        private String m_newBulkloadOptions;

        public SetBulkloadOptionsUndoable(String oldBulkloadOptions, String newBulkloadOptions)
        {
            super();
            m_oldBulkloadOptions = oldBulkloadOptions;
            m_newBulkloadOptions = newBulkloadOptions;
        }

        public void undo()
        {
            super.undo();
            setBulkloadOptions(m_oldBulkloadOptions);
        }

        public void redo()
        {
            super.redo();
            setBulkloadOptions(m_newBulkloadOptions);
        }
    }

    /**
     * Calls setSourceOfFromImpl rather than setSourceOfFrom, so undo swaps the field and fires the
     * change event without disconnecting, reparenting or connecting sources again.
     */
    private class SetSourceOfFromUndoable extends AbstractUndoableEdit
    {
        private ISQLSource m_oldSourceOfFrom;
        private ISQLSource m_newSourceOfFrom;

        public SetSourceOfFromUndoable(ISQLSource oldSourceOfFrom, ISQLSource newSourceOfFrom)
        {
            super();
            m_oldSourceOfFrom = oldSourceOfFrom;
            m_newSourceOfFrom = newSourceOfFrom;
        }

        public void undo()
        {
            super.undo();
            setSourceOfFromImpl(m_oldSourceOfFrom);
        }

        public void redo()
        {
            super.redo();
            setSourceOfFromImpl(m_newSourceOfFrom);
        }

        public void die()
        {
            super.die();
            m_newSourceOfFrom = null;
            m_oldSourceOfFrom = null;
        }
    }

    /**
     * Undo and redo go through setUseDistinct with the stored value.
     */
    private class SetUseDistinctUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldUseDistinct;
        private boolean m_newUseDistinct;

        public SetUseDistinctUndoable(boolean oldUseDistinct, boolean newUseDistinct)
        {
            super();
            m_oldUseDistinct = oldUseDistinct;
            m_newUseDistinct = newUseDistinct;
        }

        public void undo()
        {
            super.undo();
            setUseDistinct(m_oldUseDistinct);
        }

        public void redo()
        {
            super.redo();
            setUseDistinct(m_newUseDistinct);
        }
    }

    /**
     * Undo and redo go through setUseImplicit with the stored value.
     */
    private class SetUseImplicitUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldUseImplicit;
        private boolean m_newUseImplicit;

        public SetUseImplicitUndoable(boolean oldUseImplicit, boolean newUseImplicit)
        {
            super();
            m_oldUseImplicit = oldUseImplicit;
            m_newUseImplicit = newUseImplicit;
        }

        public void undo()
        {
            super.undo();
            setUseImplicit(m_oldUseImplicit);
        }

        public void redo()
        {
            super.redo();
            setUseImplicit(m_newUseImplicit);
        }
    }

    /**
     * Uses setTargetTable, so the listener registration moves along with each undo and redo.
     */
    private class SetTargetTableUndoable extends AbstractUndoableEdit
    {
        private ITable m_oldTargetTable;
        private ITable m_newTargetTable;

        public SetTargetTableUndoable(ITable oldTargetTable, ITable newTargetTable)
        {
            super();
            m_oldTargetTable = oldTargetTable;
            m_newTargetTable = newTargetTable;
        }

        public void undo()
        {
            super.undo();
            setTargetTable(m_oldTargetTable);
        }

        public void redo()
        {
            super.redo();
            setTargetTable(m_newTargetTable);
        }

        public void die()
        {
            super.die();
            m_newTargetTable = null;
            m_oldTargetTable = null;
        }
    }
}
