package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The base interface for SQL query support. Provides access for adding clauses,
 * column mappings and for generating code.
 */
public interface IQuery extends IPersistableObject, IClause, IClauseContainer,
        ISelectAttributes, IFromContainer, ITargetTableOptionsContainer,
        ISourceTableContainer, ISubqueryContainer
{
    // events changed for query.
    public static final String QUERY_CHANGED           = "BaseQuery:QueryChanged";
    /**
     * Event type strings for join and subquery changes. The shared "BaseQuery:" prefix is part of
     * each value, so listeners must match the whole string.
     */
    public static final String JOIN_ADDED              = "BaseQuery:JoinAdded";
    public static final String JOIN_REMOVED            = "BaseQuery:JoinRemoved";
    public static final String SUBQUERY_ADDED          = "BaseQuery:SubqueryAdded";
    public static final String SUBQUERY_REMOVED        = "BaseQuery:SubqueryRemoved";
    public static final String SUBQUERY_SOURCE_ADDED   = "BaseQuery:SubquerySourceAdded";
    public static final String SUBQUERY_SOURCE_REMOVED = "BaseQuery:SubquerySourceRemoved";

    /**
     * True if the query is loading the model from OMR data false otherwise.
     * 
     * @return boolean true if loading.
     */
    public boolean isLoading();

    /**
     * Indicates the query is removing an input port from its containing node.
     * Keep in mind that a query can have multiple input sources, this means the
     * query needs to remove columns and clauses associated with the given port,
     * account for JOIN EXCEPTION clauses, etc.
     * 
     * @param removing
     */
    public void setRemovingInputPort(boolean removing);

    /**
     * Set the target table for the Query.
     */
    public void setTargetTable(ITable table);

    /**
     * Gets all clauses within the query. This can be useful for validating a
     * query since caution should be taken when, for instance, creating derived
     * tables in a FROM clause.
     * 
     * @return List of clauses within query or empty list.
     */
    public List getAllClauses();

    /**
     * Return all source tables contained within the query. This including join
     * tables, subquery source tables, and tables in the query's UNION clause.
     * 
     * @return List containing the tables or empty list.
     */
    public List getAllSourceTables();

    /**
     * Get the target table for the Query.
     */
    public ITable getTargetTable();

    /**
     * Replaces the select results container that getSelectResults returns.
     */
    public void setSelectResults(ISelectResultsContainer container);

    public ISelectResultsContainer getSelectResults();

    public IOrderBy getOrderBy();

    public IGroupBy getGroupBy();

    public IWhere getWhere();

    public IHaving getHaving();

    /**
     * Takes the base ITable rather than an ISourceTable, so the lookup is keyed by the underlying
     * table.
     */
    public ISourceTable getDeletedSourceTable(ITable base);

    /**
     * Paired with removeFromQueryDeletedObjects below; an object queued here can be taken back out
     * by that call.
     */
    public void addToQueryDeletedObjects(IPersistableObject obj);

    public void removeFromQueryDeletedObjects(IPersistableObject obj);

    /**
     * Specifies the SQL transform which contains this query.
     * 
     * @param transModel
     */
    public void setTransformModel(ISQLTransform transModel);

    /**
     * Gets the SQL transform which contains this query.
     */
    public ISQLTransform getTransformModel();

    /**
     * Used to get a list of reasons the query is incomplete or incorrect. These
     * resons are typically used to display error messages to the user.
     * 
     * @return List containing reasons or empty list.
     */
    public List getReasonsIncomplete();

    /**
     * Sets the state of the table properties save select results setting.
     * 
     * @param save
     */
    public void setSaveSelectResults(boolean save);

    /**
     * Gets the state of the table properties save select results setting.
     * 
     * @return boolean to indicate the save results state.
     */
    public boolean isSaveSelectResults();

    /**
     * Returns a List containing the names of all past and present ports that
     * have been added to the query.
     * 
     * @return List with port names or empty list.
     */
    public List getPortDescriptions();

    /**
     * Indicates that the query has an implicit join. These are joins where two
     * or more source tables have columns appearing in the select clause and
     * have no link in the FROM, WHERE, or ON clauses.
     * 
     * @return boolean true if there is an implicit join.
     */
    public boolean hasImplicitJoin();

    /**
     * The method returns a list of all source objects from any query clause
     * that have a null column from a table.
     * 
     * @return List with source objects.
     */
    public List getFragmentedSourceObjects();

    /**
     * Returns the source tables contained by the query. This includes source
     * tables in the FROM clause and in the joins.
     */
    public ISourceTable[] getQueryOnlySourceTables();

    public ISourceTable[] getQuerySourceTables();

    public ISourceTable[] findQuerySourceTables(ITable table);

    public int getQuerySourceTableCount();

    public ISubquery createNewSubquery();

    /**
     * Disconnects the query from the SQL transform model. For each ISQLSource
     * in the query the associated port is removed from the transform model and
     * the underlying relationship mapping is removed.
     * 
     * @param sqlSource
     */
    public void disconnectFromTransformModel(ISQLSource sqlSource);

    /**
     * Reconnects the query to a transform model. The reverse of
     * disconnectFromTransformModel. Warning: Expects all input and output ports
     * to be empty!
     * 
     * @param sqlSource
     */
    public void connectToTransformModel(ISQLSource sqlSource);

    /**
     * Controls setting ISQLSources source table model events.
     * 
     * @param doEvents if false, source table model events will not be fired.
     */
    public void setControlDataSourceModelEvents(boolean doEvents);

    /**
     * Adds clauses into the query. Use this method rather than the normal
     * add[Clause] methods. The query will properly handle mapping setup.
     * 
     * @param clause the clause to add into the query
     * @return the clause returned from the container or null if no new clauses
     *         were added to the container or null if clause was not handled
     *         (i.e. UNION clauses)
     */
    public IClause addClause(IClause clause);

    /**
     * This is the parent change node ID of the changes for a job or node within
     * a job that caused this node hierarchy to become stale.
     * 
     * @param nodeId the node id to associate
     */
    public void setLastChangeNodeId(String nodeId);

    /**
     * Gets the last change node ID. This is used to control whether the
     * resources in a node get updated during a metadata change resulting from a
     * parent metadata update.
     * 
     * @return String id or empty string.
     */
    public String getLastChangeNodeId();

    /**
     * Replaces the columns from old with corresponding column in new.
     * 
     * @param oldTable
     * @param newTable
     */
    public void replaceTableColumns(ITable oldTable, ITable newTable);

    /**
     * Replaces oldColumn with newColumn. It is expected that newColumn contains
     * a valid set of ColumnRef objects and already exists in the source table.
     * 
     * @param oldColumn
     * @param newColumn
     */
    public void replaceColumn(IColumn oldColumn, IColumn newColumn);

    /**
     * Returns true if the given column instance (as opposed to a column with
     * the same name) is referenced in the query.
     * 
     * @param column
     * @return boolean true if the column instance is referenced in the clause.
     */
    public boolean containsRememberedColumn(IColumn column);

    /**
     * @return String SQL string this clause object represents.
     */
    public String getText(IServer currentServer, boolean quotingNeeded)
            throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            ServerException;

    /**
     * @return String SQL string this clause object represents.
     */
    public String getText(IServer currentServer, boolean quotingNeeded,
            boolean patchForARMDeficiency) throws CodegenException,
            MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException;

    /*
     * The members below are the ones the SQL join transform calls; BaseQuery holds them.
     */
    public ISourceTable addQuerySourceTable(ITable table);

    public void addQuerySourceTable(ISourceTable source);

    public void removeQuerySourceTable(ISourceTable source);

    public List getQuerySourceTableList();

    public List getSubquerySourceTableList();

    public void addSubquerySourceTable(ISourceTable source);

    public void removeSubquerySourceTable(ISourceTable source);

    public ISourceTable[] findInAllQuerySourceTables(ITable table);

    public List getSubqueryList();

    public void removeSubqueryFromExpression(ISubquery subquery);

    public void removeInlineSubquery(ISubquery subquery);

    public IClause addClause(ClauseType type);

    public IClause getClause(ClauseType type);

    public IClause[] getClauses();

    public void removeClause(IClause clause);

    public IJoin createAJoin(ISQLSource left, ISQLSource right, String type);

    public IJoin createAndInsertAJoinInFrom(String type, ISQLSource source);

    public ITable[] getSourcesInFrom();

    public void replaceSourceInFrom(ISQLSource oldSource, ISQLSource newSource);

    public void setSourceOfFrom(ISQLSource source);

    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean isPassThru)
            throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            ServerException;
    /* The members the query builder's screens call; BaseQuery holds them. */
    public ISubquery createNewInlineSubquery();

    public List getInlineSubqueryList();

    public void setUseDistinct(boolean useDistinct);

    public void setUseImplicit(boolean useImplicit);

    public boolean useImplicit();
}
