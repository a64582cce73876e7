package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * IQuery is an interface for the object representing the model for a single query within a transform.
 * A query has a target table, select results and WHERE, HAVING, GROUP BY, ORDER BY, FROM and JOIN clauses.
 * The JOIN clause is handled by the IFrom in this model.
 * A query can also have its own subqueries.
 *
 */
public interface IQuery extends IPersistableObject, IClause, IClauseContainer, ISelectAttributes, 
                                IFromContainer, ITargetTableOptionsContainer, ISourceTableContainer, ISubqueryContainer {
	
	/**
	 * Change-event names for a query. Every value shares the "BaseQuery:" prefix and is distinct,
	 * so editing a value changes which event is fired and matched.
	 */
	public static final String QUERY_CHANGED = "BaseQuery:QueryChanged";
	public static final String JOIN_ADDED      = "BaseQuery:JoinAdded";
	public static final String JOIN_REMOVED    = "BaseQuery:JoinRemoved";
	public static final String SUBQUERY_ADDED   = "BaseQuery:SubqueryAdded";
	public static final String SUBQUERY_REMOVED = "BaseQuery:SubqueryRemoved";
	public static final String SUBQUERY_SOURCE_ADDED   = "BaseQuery:SubquerySourceAdded";
	public static final String SUBQUERY_SOURCE_REMOVED = "BaseQuery:SubquerySourceRemoved";
	

    public void setTargetTable(ITable table);
    
	public List getAllClauses();	
    
    /**
     * @return all tables found in this query and all query+ clauses
     */
     public List getAllSourceTables();    
	
    /**
     * {@inheritDoc}
     */
    public ITable getTargetTable();	
    
	/**
     * {@inheritDoc}
     */
	public void setSelectResults(ISelectResultsContainer results);
	
    
	/**
     * {@inheritDoc}
     */
	public ISelectResultsContainer getSelectResults();	
	
	public IOrderBy getOrderBy();
	
	public IGroupBy getGroupBy();
	
	public IWhere getWhere();
	
	public IHaving getHaving();
	
	/**
	 * Looks up a source table among the query's deleted objects, matched against tableToMatch.
	 */
	public ISourceTable getDeletedSourceTable(ITable tableToMatch);
    

	/**
	 * These keep the query's own list of deleted objects. Adding and removing must be paired by
	 * the caller.
	 */
	public void addToQueryDeletedObjects(IPersistableObject objToAdd);
	public void removeFromQueryDeletedObjects(IPersistableObject objToRem);
		
		
	public void setTransformModel(ISQLTransform model);
	public ISQLTransform getTransformModel();

    public List getReasonsIncomplete();

	public void setSaveSelectResults(boolean save);
	public boolean isSaveSelectResults();

	public List getPortDescriptions();	
	
	public boolean hasImplicitJoin();

	public List getFragmentedSourceObjects();
	
	public ISourceTable[] getQueryOnlySourceTables();
	
	public void disconnectFromTransformModel(ISQLSource oSource);
	public void connectToTransformModel(ISQLSource oSource);	
    
	/**
	 * The parameter is the clause to add. The clause is also returned to the caller.
	 */
	public IClause addClause(IClause found);

    /**
     * Stores the id as given. getLastChangeNodeId returns it unchanged.
     */
    public void setLastChangeNodeId(String id);
    
    public String getLastChangeNodeId();
    
    /**
     * This method looks for references to the input table and fixes them to the output table.
     * @param inputTable The table being replaced.
     * @param outputTable The new table to take the place of the other.
     */  
     public void replaceTableColumns(ITable inputTable, ITable outputTable);
   

     /**
      * Swaps one column reference for another throughout the query. Either column may be the one
      * being detached or restored.
      */
     public void replaceColumn(IColumn iOldColumn, IColumn iNewColumn);
     
     /**
      * Checks to see if the query contains references to {@link IColumn}'s that the
      * query has been remembering, i.e. those whose {@link ITable} parent is
      * currently connected to the {@link ISQLTransform} owner of the query.
      * @return true if the query remembers any columns that are referenced in the
      * query or false if it does not.
      * @see IHaving#containsRememberedColumn(IColumn)
      * @see IWhere#containsRememberedColumn(IColumn)
      * @see ISelectResultsContainer#containsRememberedColumn(IColumn)
      * @see IFragmentedSourceChooser#containsRememberedColumn(IColumn)
      */
     public boolean containsRememberedColumn(IColumn oColumn);       
     
     /**
      * The shorter form takes no passthru flag. The longer form lets the caller ask for
      * pass-through text.
      */
     public String getText(IServer currentServer, boolean quotes) throws CodegenException, com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
     
     public String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
}
