/*
 * Models one SQL SELECT of a transform as an editable, undoable and persistable object. It holds
 * the FROM root (a source table, join tree or subquery), optional WHERE, HAVING, GROUP BY and
 * ORDER BY clauses, a select-results container with column mappings, and lists of source tables,
 * joins and inline subqueries. Clauses and sources notify the query, which re-fires their changes
 * as query and port events, while FROM changes keep the transform's data-source list in step.
 * getText and getGeneratedCode emit the clauses in SQL order, and saveToOMR and loadFromOMR map
 * the tree to and from a metadata Select.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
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

/**
 * The query also acts as its own FROM clause: getClauseType returns FROM, getParentQuery returns
 * the query itself, and getClause(SELECT) falls back to the query when no select-results container
 * is set.
 */
public class BaseQuery  extends AbstractPersistableObject
    implements IQuery
{

  // General
  private ITable m_targetTable;
  /**
   * The implicit and distinct flags both start false and are persisted as YES or NO strings in the
   * SelectProperties set.
   */
  private boolean m_bUseImplicit;
  private boolean m_bUseDistinct;

  // Table options
  private boolean m_bUploadUsingBulkload = false;
  /**
   * Never null after a setter call, because setBulkloadOptions turns null into an empty string;
   * getTargetTableOptions writes a bl_options line only when this text is non-empty.
   */
  private String m_sBulkloadOptions = "";
  /**
   * Supplies the general target-table option text that getTargetTableOptions writes ahead of the
   * bulkload lines; when null, no such text is written.
   */
  private ITransformTableOptions m_targetTableOption;

  // Transform model and 'Create' clause container
  private ISQLTransform m_transformModel;
  /**
   * Event type fired to listeners whenever the query's ports may have changed; it is also one of
   * the incoming clause event types that notify re-fires unchanged.
   */
  public static final int PORT_CHANGED = 10;
  /**
   * When false, saveSelectResults writes only the case statements, and loadSelectResults skips the
   * mappings and the excluded-column lists.
   */
  private boolean m_bSaveSelectResults;
  /**
   * setSourceOfFrom sets this to true while it swaps the FROM root, so that removeSQLSource does
   * not reset the FROM to null during that swap; setSourceOfFrom's finally block clears it again.
   */
  private boolean m_bNoResetSourceOfFrom;

  // Clauses
  private ISelectResultsContainer m_selectResults;
  /**
   * Root of the FROM tree. It can be a source table, a join whose sides hold further sources, or a
   * subquery, and it stays null until a source is set or loaded.
   */
  private ISQLSource m_sourceOfFrom;
  private IWhere m_where;
  private IHaving m_having;
  private IOrderBy m_orderBy;
  private IGroupBy m_groupBy;

  // Table Sources
  private ModelList m_lSourceTables;
  /**
   * Source tables that belong to subqueries. They are kept apart from the main source tables and
   * are combined with them only by getAllSourceTables.
   */
  private List m_lSubquerySources;
  /**
   * Every join created for or loaded into this query, whether or not it is reachable from the
   * FROM. This is a plain list, so adding or removing a join fires no list events.
   */
  private List m_lJoinObjects;
  /**
   * Inline subqueries owned by this query; getFragmentedSourceObjects reports the entries that
   * have no parent.
   */
  private List m_lInlineSubqueries;

  /**
   * Starts as an empty string and is reset to empty when a source table is removed.
   */
  private String m_sLastChangeNodeId;

  // Private Property Sets / Properties
  private static final String PROPERTY_SET_ROLE = "TargetTableOptions";
  /**
   * These names are stored under the TargetTableOptions set role; the bulkload flag is written as
   * YES or NO.
   */
  private static final String PROPERTY_NAME_USE_BULKLOAD = "bulkload";
  private static final String PROPERTY_NAME_BULKLOAD_OPTIONS = "bulkloadOptions";
  private static final String PROPERTY_NAME_INSERTBUFF = "insertbuff";
  private static final String PROPERTY_NAME_ADDITIONAL_OPTIONS = "AdditionalOptions";

  /**
   * Protected so that subclasses can read and write further select properties in the same property
   * set.
   */
  protected static final String PROPERTY_SET_NAME_SELECT = "SelectProperties";
  protected static final String PROPERTY_NAME_DISTINCT = "Distinct";
  protected static final String PROPERTY_NAME_IMPLICIT = "Implicit";

  /**
   * Used both as the default name of the query and as the transform role stamped on the saved
   * metadata Select.
   */
  private static final String QUERY_TRANSFORM_ROLE = "CreateSelect";

  // Default values
  protected static final String DEFAULT_VALUE_YES = "YES";
  protected static final String DEFAULT_VALUE_NO = "NO";

  // 'Create' Query
  public BaseQuery( String sID, IModel iModel)
  {
    super( sID, iModel);
    // A new query saves its select results by default, and it has no FROM, clauses or source
    // tables until they are added or loaded.
    m_bUseImplicit = false;
    m_bUseDistinct = false;
    m_bSaveSelectResults = true;
    m_sLastChangeNodeId = "";
    m_bNoResetSourceOfFrom = false;

    // Source tables, subquery sources and inline subqueries are kept in ModelLists, each built
    // with this query, a pair of add and remove event names, and an element class; joins use a
    // plain ArrayList instead.
    m_lSourceTables = new ModelList( this, new String[]{"SQLObject:QueryTableAdded","SQLObject:QueryTableRemoved"}, 0, com.ralnoro.etl.models.job.transforms.sql.ISourceTable.class);
    m_lSubquerySources = new ModelList( this, new String[]{"BaseQuery:SubquerySourceAdded", "BaseQuery:SubquerySourceRemoved"}, 0,com.ralnoro.etl.models.job.transforms.sql.ISourceTable.class);
    m_lJoinObjects = new ArrayList();
    m_lInlineSubqueries = new ModelList( this, new String[]{"BaseQuery:SubqueryAdded","BaseQuery:SubqueryRemoved"},  0, com.ralnoro.etl.models.job.transforms.sql.ISubquery.class); 
  }


  // Clause
  public String getDefaultName()
  {
      return QUERY_TRANSFORM_ROLE;
  }

  /**
   * Get a transform role
   *
   * @return transform role
   */
  public static String getTransformRole()
  {
      return QUERY_TRANSFORM_ROLE;
  }

  /**
   * Events from clauses are not passed to the superclass. Type 1 becomes a QueryChanged model
   * event, and each listed type code, including PORT_CHANGED itself, is re-fired as a single
   * PORT_CHANGED notify event, so port consumers only need to listen to the query. Events from any
   * other source, such as the target table or a source table, go to the superclass handler.
   */
  public void notify( NotifyEvent eventNotify)
  {
    if( eventNotify.getSource() instanceof IClause)
    {
      if( eventNotify.getType() == 1)
      {
        fireModelChangedEvent( "BaseQuery:QueryChanged", null);
      }
      // Forward clause changes that affect the ports
      if( eventNotify.getType() == 20
          || eventNotify.getType() == 21
          || eventNotify.getType() == 31
          || eventNotify.getType() == 32
          || eventNotify.getType() == 33
          || eventNotify.getType() == 34
          || eventNotify.getType() == PORT_CHANGED   )
      {
        fireNotifyEvent( PORT_CHANGED, null);
      }

    }
    else
    {
        super.notify( eventNotify);
    }
  }
  /**
   * Get the clause object with the specified type
   *
   * @param clauseType the type of clause to retrieve
   *
   * @return the clause with the specified type
   */
  public IClause getClause( ClauseType clauseType)
  {
    // FROM and any other type not handled here throw IllegalArgumentException. WHERE, HAVING,
    // ORDER BY and GROUP BY return null when that clause has not been added.
    if( clauseType == ClauseType.WHERE)
    {
        return m_where;
    }
    else if( clauseType == ClauseType.HAVING)
    {
        return m_having;
    }
    else if( clauseType == ClauseType.ORDERBY)
    {
        return m_orderBy;
    }
    else if( clauseType == ClauseType.GROUPBY)
    {
        return m_groupBy;
    }
    else if( clauseType == ClauseType.SELECT)
    {
      if( m_selectResults == null)
      {
          return this;
      }
        return m_selectResults;
    }
    else
    {
        throw new IllegalArgumentException( "BaseQuery: Get of " + clauseType +" not supported.");
    }
  }

  /**
   * Get an array of clauses
   *
   * @return the un-ordered clauses
   */
  public IClause[] getClauses()
  {
    // The order is the select results, then the query itself as FROM, then each present WHERE,
    // GROUP BY, HAVING and ORDER BY, so the array holds at most six entries; joins and subqueries
    // are not included.
    List lClauses = new ArrayList( 6);
    //add count is 6
      lClauses.add(m_selectResults);
      lClauses.add(this);
      if( m_where != null)
      {
        lClauses.add( m_where);
      }
      if( m_groupBy != null)
      {
        lClauses.add( m_groupBy);
      }
      if( m_having != null)
      {
        lClauses.add( m_having);
      }
      if( m_orderBy != null)
      {
        lClauses.add( m_orderBy);
      }
      return (IClause[])lClauses.toArray( new IClause[lClauses.size()]);
   }

    public List getAllClauses(){
      // Unlike getClauses, this puts every registered join first and every inline subquery last,
      // leaves out the query itself, and returns a new mutable list.
      List lClauses = new ArrayList();
        
      lClauses.addAll(m_lJoinObjects);
      lClauses.add(m_selectResults);
      if( m_where != null)
      {
          lClauses.add( m_where);
      }
      if( m_groupBy != null)
      {
          lClauses.add( m_groupBy);
      }
      if( m_having != null)
      {
          lClauses.add( m_having);
      }
      if( m_orderBy != null)
      {
         lClauses.add( m_orderBy);
      }
        
      lClauses.addAll(m_lInlineSubqueries);
      return lClauses;
    }

  /**
   * Add a clause to a query using the defualt
   *
   * @param clauseType the type of clause to add
   */
  public IClause addClause( ClauseType clauseType)
  {
    // Each clause type is created at most once: an existing clause is returned as is. Otherwise
    // the object factory builds a clause keyed to this query's ID, and addClause(IClause) wires it
    // in. Any type other than the four handled here raises UnsupportedOperationException.
    if( clauseType == ClauseType.WHERE)
    {
        if( m_where != null)
        {
            return m_where;
        }
        return addClause( getModel().getObjectFactory().createNewSQLWhere( getID()));
    }
    else if( clauseType == ClauseType.HAVING)
    {
        if( m_having != null)
        {
            return m_having;
        }
        return addClause(getModel().getObjectFactory().createNewSQLHaving( getID()));
    }
    else if( clauseType == ClauseType.ORDERBY)
    {
        if( m_orderBy != null)
        {
            return m_orderBy;
        }
        return addClause( getModel().getObjectFactory().createNewSQLOrderBy( getID()));
    }
    else if( clauseType == ClauseType.GROUPBY)
    {
        if( m_groupBy != null)
        {
            return m_groupBy;
        }
        return addClause( getModel().getObjectFactory().createNewSQLGroupBy( getID()));
    }
    else
    {
        throw new UnsupportedOperationException( "Add of " + clauseType + " not supported.");
    }
  }

  /**
   * Add a clause to the query
   *
   * <strong>
   * This call should only be used when the facotry creates new clauses
   * and the objects ar not assigned to the query.
   * </strong>
   *
   * @param iClause the clause to add.
   */
  public IClause addClause( IClause iClause)
  {
      // Taking the clause off the deleted-objects list first matters when a clause that was
      // removed earlier is added again, as AddClauseUndoable.redo and RemoveClauseUndoable.undo
      // do; the clause is then not deleted from the repository on the next save.
      removeFromDeletedObjects( (IPersistableObject)iClause);

      // A new WHERE, HAVING, ORDER BY or GROUP BY replaces the current field outright. A join is
      // appended only once. Any other clause, such as a subquery, is only wired up below, and
      // callers that need it in a list keep it themselves.
      if( iClause instanceof IWhere)
      {
          m_where = (IWhere)iClause;
      }
      else if( iClause instanceof IHaving)
      {
          m_having = (IHaving)iClause;
      }
      else if( iClause instanceof IOrderBy)
      {
          m_orderBy = (IOrderBy)iClause;
      }
      else if( iClause instanceof IGroupBy)
      {
          m_groupBy = (IGroupBy)iClause;
      }
      else if( iClause instanceof IJoin && !m_lJoinObjects.contains( iClause))
      {
          m_lJoinObjects.add( iClause);
      }

      addClauseImpl( iClause);
      return iClause;
  }

  private void addClauseImpl( IClause iClause)
  {
    // Every added clause gets this query as its parent query and as a listener, so its events
    // reach notify. The undo record is made before the ClauseAdded event is fired.
    iClause.setParentQuery( this);
    iClause.addNotifyListener( this);

    if( isUndoSupported())
    {
        undoableEditHappened( new AddClauseUndoable( iClause));
    }

    fireModelChangedEvent( "SQL:ClauseAdded", iClause);
  }

  /**
   * Remove a clause from the query
   *
   * @param iClause a clause to remove
   */
  public void removeClause( IClause iClause)
  {
    // Null is ignored, and the select results, the transform model and the query itself can never
    // be removed.
    if( iClause == null
        || iClause instanceof ISelectResultsContainer
        || iClause == m_transformModel
        || iClause == this)
    {
        return;
    }

    if( iClause == m_where)
    {
        m_where = null;
    }
    else if( iClause == m_having)
    {
        m_having = null;
    }
    else if( iClause == m_groupBy)
    {
        m_groupBy = null;
    }
    else if( iClause == m_orderBy)
    {
        m_orderBy = null;
    }
    else if( iClause instanceof IJoin)
    {
      // A join is taken out of the join list and is also detached from its parent.
      if( m_lJoinObjects.contains( iClause))
      {
        m_lJoinObjects.remove( iClause);
      }
      ((IJoin)iClause).setParent(null);
    }

    // Each boolean expression of the clause is removed through the container before the clause
    // itself is dropped.
    if( iClause instanceof ISQLBooleanExpressionContainer)
    {
      IBooleanExpression[] alExprs = ((ISQLBooleanExpressionContainer)iClause).getBooleanExpressions();
      for(int index=0;index<alExprs.length;index++)
      {
        ((ISQLBooleanExpressionContainer)iClause).removeBooleanExpression( alExprs[index]);
      }
    }

    iClause.removeNotifyListener( this);
    // Putting the clause on the deleted-objects list removes it from the repository on the next
    // save; addClause takes it back off that list.
    addToDeletedObjects( (IPersistableObject)iClause);

    if( isUndoSupported())
    {
        undoableEditHappened( new RemoveClauseUndoable( iClause));
    }

    fireModelChangedEvent( "SQL:ClauseRemoved", iClause);
  }

  // Table Options - Target Table, Upload using Bulkload, Bulkload Options
  /**
   *    Set the target table
   */
  public void setTargetTable( ITable iTable)
  {
    // Setting the same table does nothing and records no undo. Otherwise the listener moves from
    // the old table to the new one, so only the current target's events reach this query. The
    // finally block always closes the compound undoable.
    if( m_targetTable == iTable)
    {
      return;
    }
    startCompoundUndoable();

    try
    {
      if( m_targetTable != null)
      {
        m_targetTable.removeNotifyListener( this);
      }

      if( isUndoSupported())
      {
        undoableEditHappened( new SetTargetTableUndoable( m_targetTable, iTable));
      }

      m_targetTable = iTable;
      if( m_targetTable != null)
      {
        m_targetTable.addNotifyListener( this);
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Returns the target table
   *
   * @return the target table.
   */
  public ITable getTargetTable()
  {
    // The target is found lazily: when no target was set, the transform's data target is taken and
    // cached in the field. Later changes to the transform's target are therefore not picked up
    // here unless setTargetTable is called.
    if( m_targetTable == null)
    {
      if( m_transformModel != null)
      {
        m_targetTable = (ITable)m_transformModel.getDataTarget();
      }
    }

    return m_targetTable;
  }

  // Source Table Sources
  /**
   *  Get all of the query source tables
   *
   *  @return all of the query source tables
   */
  public ISourceTable[] getQuerySourceTables()
  {
    return (ISourceTable[])m_lSourceTables.toArray( new ISourceTable[m_lSourceTables.size()]);
  }

  /**
   * Get a list of source tables
   *
   * @return the list of source tables in the query
   */
  public List getQuerySourceTableList()
  {
      // Returns the live list. Callers that modify it directly bypass the duplicate check and the
      // listener registration done in addQuerySourceTable.
      return m_lSourceTables;
  }

  /**
   * Create new source object using an existing physical table
   *
   * @param iPhysicalTable The physical table to add to the list
   */
  public ISourceTable createASourceTableAndAddToJob( IPhysicalTable iPhysicalTable)
  {
    // The factory builds the source table, which is pointed at the physical table and added to
    // this query. When the transform belongs to a job, the physical table is also appended to the
    // job's data objects unless it is already there. The finally block closes the compound
    // undoable even if a step throws.
    startCompoundUndoable();

    try
    {
      ISourceTable iSourceTable = getModel().getObjectFactory().createNewSQLSourceTable( getID());
      iSourceTable.setAliasedTable( iPhysicalTable);
      addQuerySourceTable( iSourceTable);

      List lDataObjects = null;
      if( m_transformModel != null)
      {
        IJob iJob = m_transformModel.getJob();
        if (iJob != null)
        {
          lDataObjects = m_transformModel.getJob().getDataObjectsList();
          if( !lDataObjects.contains( iPhysicalTable))
          {
            lDataObjects.add(iPhysicalTable);
          }
        }
      }

      return iSourceTable;
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Create new source object using an existing source table and add into the source table list
   *
   * @param iSourceTable The source table to add to the list
   */
  public void addANewSourceTableAndAddToJob( ISourceTable iSourceTable)
  {
    startCompoundUndoable();
    try
    {
      // Works like createASourceTableAndAddToJob, except that the caller supplies the source table
      // and the table added to the job is that source's aliased table.
      addQuerySourceTable( iSourceTable);

      List lDataObjects = null;
      if( m_transformModel != null)
      {
          IJob iJob = m_transformModel.getJob();
          if (iJob != null)
          {
              lDataObjects = m_transformModel.getJob().getDataObjectsList();
              ITable iTable = iSourceTable.getAliasedTable();
              if( !lDataObjects.contains( iTable))
              {
                  lDataObjects.add( iTable);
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
   * Add a source table object to the list of query source tables
   *
   * @return the new source table
   */
  public ISourceTable addQuerySourceTable( ITable iTable)
  {
    startCompoundUndoable();

    try
    {
      // Accepts any table, not only a physical one, and returns the new source table; it does not
      // touch the job's data objects.
      ISourceTable iSourceTable = getModel().getObjectFactory().createNewSQLSourceTable( getID());
      iSourceTable.setAliasedTable( iTable);

      addQuerySourceTable( iSourceTable);

      return iSourceTable;
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Add the given source table to the list of source tables for this query
   *
   * @param iSourceTable the source table to add to the query
   */
  public void addQuerySourceTable( ISourceTable iSourceTable)
  {
      addQuerySourceTable( m_lSourceTables.size(), iSourceTable);
  }

  /**
   * Add the given source table to the lsit of source tables for the query at a given index
   *
   * @param iIndex the index to add
   * @param iSourceTable the source to add
   */
  public void addQuerySourceTable( int iIndex, ISourceTable iSourceTable)
  {
    // A source table already in the list is ignored, so adding it twice registers the listener
    // only once.
    if( m_lSourceTables.contains( iSourceTable))
    {
      return;
    }

    m_lSourceTables.add( iIndex, iSourceTable);
    if( iSourceTable != null)
    {
      iSourceTable.addNotifyListener( this);
    }

    // If there is an empty item in mapping remove and replace
    IColumn[] aCols = iSourceTable.getColumns();
    // For each column of the new source that containsRememberedColumn finds in a derived mapping
    // or a clause, replaceColumn(null, column) is called. That puts the column back into the
    // mapping expressions, and adds it as a mapping source wherever the expression now contains
    // it.
    for( int i = 0; i < aCols.length; i++)
    {
      if( containsRememberedColumn( aCols[i]))
      {
        replaceColumn( null, aCols[i]);
      }
    }
  }

  /**
   * Get the count number of tables
   *
   * @return the source table count
   */
  public int getQuerySourceTableCount()
  {
    return m_lSourceTables.size();
  }

  /**
   * Determine if a source table is in the list
   *
   * @param iSourceTable the source table to check
   *
   * @return true if the list contains the source table object
   */
  public boolean containsQuerySourceTable( ISourceTable iSourceTable)
  {
    return m_lSourceTables.contains( iSourceTable);
  }

  /**
   * Determine if a table is contained within the queries source tables
   *
   * @param iPhysicalTable the physical table to check
   *
   * @return true if the items is in the list
   */
  public boolean containedInQuerySourceTables( IPhysicalTable iPhysicalTable)
  {
    // This query's own source tables are checked first. If none match and a transform is set,
    // every source table of the transform's main query is searched, subquery sources included.
    // Without a transform, only the direct list counts.
    ISourceTable[] alSources = findQuerySourceTables( iPhysicalTable);
    if( alSources.length > 0)
    {
      return true;
    }
    else if (m_transformModel != null){                           //check the sub queries
        List lAllSources = m_transformModel.getQuery().getAllSourceTables( );
        for (int i=0; i<lAllSources.size(); i++){
            ISourceTable iSource = (ISourceTable)lAllSources.get(i);
            if( iSource.containsAliasedTable(iPhysicalTable))
                return true;
        }
        
    }

    return false;
  }

  /**
   * Remove the source table object
   *
   * @param iSourceTable the source table to remove
   */
  public void removeQuerySourceTable( ISourceTable iSourceTable)
  {
    // Source tables that are not in the list are ignored.
    if( !m_lSourceTables.contains( iSourceTable))
    {
        return;
    }

    iSourceTable.setChangedNodeId( "");
    this.setLastChangeNodeId( "");

    startCompoundUndoable();
    try
    {
      if( iSourceTable != null)
      {
        ITable iTable = iSourceTable.getAliasedTable();

        if( iTable != null)
        {
          // The table is removed as a data source only when exactly one source table in the whole
          // transform's query aliases it. For example, if two source tables alias table T,
          // removing one of them leaves T as a data source.
          ISourceTable[] alSourceTables = findInAllQuerySourceTables( iTable);

          if (alSourceTables.length == 1 && m_transformModel != null) // if there are others, don't delete
          {
            m_transformModel.removeDataSource( iTable);
          }
        }

        // The source table is detached, loses its listener and is dropped from the list; unlike
        // removeClause, this does not queue it on the deleted-objects list.
        iSourceTable.setParent( null);
        iSourceTable.removeNotifyListener( this);
        m_lSourceTables.remove( iSourceTable);
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Add a source table for a subquery
   */
  public void addSubquerySourceTable( ISourceTable source)
  {
      // Subquery sources get no listener, no undo record and no column re-linking; duplicates are
      // ignored.
      addSubquerySourceTable( m_lSubquerySources.size(), source);
  }

  /**
   * Add a source table for a subquery with specified index
   */
  public void addSubquerySourceTable( int iIndex, ISourceTable source)
  {
      if( m_lSubquerySources.contains( source))
      {
          return;
      }
      
      m_lSubquerySources.add(iIndex, source);
  }
  /**
   * Get the source tables of the subqueries
   */
  public ISourceTable[] getSubquerySourceTables()
  {
      return (ISourceTable[])m_lSubquerySources.toArray( new ISourceTable[m_lSubquerySources.size()]);
  }
  
  public List getSubquerySourceTableList(){
      return m_lSubquerySources;
  }

  /**
   * Remove a source table of a subquery
   */
  public void removeSubquerySourceTable( ISourceTable iSourceTable)
  {
      m_lSubquerySources.remove( iSourceTable);
  }

  /**
   * Retrieve source tables from the query based on the physical table
   *
   * @param iPhysicalTable the physical table to find
   *
   * @return the list of query source tables
   */
  public ISourceTable[] findQuerySourceTables( ITable iPhysicalTable)
  {
    // Only this query's own source tables are searched, in list order, using containsAliasedTable;
    // the result is an empty array when none match.
    List lSources = new ArrayList();
    for( int iSource = 0; iSource < m_lSourceTables.size(); iSource++)
    {
      ISourceTable iSourceTable = (ISourceTable)m_lSourceTables.get( iSource);
      if( iSourceTable.containsAliasedTable( iPhysicalTable))
      {
        lSources.add( iSourceTable);
      }
    }

    return (ISourceTable[])lSources.toArray( new ISourceTable[lSources.size()]);
  }

  public ISourceTable[] findInAllQuerySourceTables( ITable iPhysicalTable)
  {
    // When a transform is set, this searches the transform's main query, including its subquery
    // sources; otherwise it searches this query's own sources and subquery sources.
    // removeQuerySourceTable and disconnectFromTransformModel use the number of matches to decide
    // whether a data source is still referenced.
    List lSources = new ArrayList();
    List lAllSources = new ArrayList();
      
    if( m_transformModel != null)
    {
        lAllSources.addAll(  m_transformModel.getQuery().getAllSourceTables( ));
    }
    else
    {
        lAllSources.addAll( this.getAllSourceTables());
    }
       
    for( int iSource = 0; iSource < lAllSources.size(); iSource++)
    {
      ISourceTable iSourceTable = (ISourceTable)lAllSources.get( iSource);
      if( iSourceTable.containsAliasedTable( iPhysicalTable))
      {
        lSources.add( iSourceTable);
      }
    }

    return (ISourceTable[])lSources.toArray( new ISourceTable[lSources.size()]);
  }

  /**
   * Find a specific table by alias
   *
   * @param strTableAlias the alias name to look for
  *
   * @return the {@link ISourceTable} with the given alias
   *
   * @see #addQuerySourceTable( ITable)
   */
  public ISourceTable findQuerySourceTable( String strTableAlias)
  {
    // Returns the first source table whose alias equals the given name ignoring case, or null when
    // there is none; subquery sources are not searched.
    for( int iSource=0;iSource<m_lSourceTables.size(); iSource++)
    {
      ISourceTable iSourceTable = (ISourceTable)m_lSourceTables.get( iSource);
      String sAlias = iSourceTable.getAliasName();

      if( strTableAlias.equalsIgnoreCase( sAlias))
      {
        return iSourceTable;
      }
    }
    return null;
  }

    // Subquery
  /**
   * Retrieve the list of subqueries contained in the from, source tables,
   * select results container, where, having clauses.
   *
   * @return An array of subqueries
   */
  public ISubquery[] getSubqueries()
  {
    List lSubqueries = getSubqueryList();
    return (ISubquery[])lSubqueries.toArray( new ISubquery[lSubqueries.size()]);
  }

  /**
   * @see IQuery#getSubqueries()
   */
  public List getSubqueryList()
  {
    // Subqueries are collected from the FROM, then from the select results, WHERE and HAVING.
    // GROUP BY and ORDER BY are not searched, and a FROM that is itself a query counts as one
    // entry.
    List lSubqueries = new ArrayList();
     // Add all subqueries found in the from
      lSubqueries.addAll( Arrays.asList( getSubqueriesInFrom()));

    if( m_selectResults != null)
    {
      lSubqueries.addAll( m_selectResults.getSubqueryList());
    }
    if( m_where != null)
    {
      lSubqueries.addAll( m_where.getSubqueryList());
    }
    if( m_having != null)
    {
      lSubqueries.addAll( m_having.getSubqueryList());
    }

        return lSubqueries;
  }

  /**
   * Create a new subquery and add it to the query as a clause
   */
  public ISubquery createNewSubquery()
  {
    // The subquery shares this query's transform model and is registered as a clause with role
    // SUBQUERY. Unlike createNewInlineSubquery, this does not put it in the inline subquery list.
    ISubquery subquery = getModel().getObjectFactory().createNewSQLSubquery( getID());

    subquery.setTransformModel(m_transformModel);
    subquery.setRole("SUBQUERY");
    addClause( subquery);

    return subquery;
  }

  /**
   * Remove a subquery object out of the select, from, where, having expression
   *
   * @param iSubquery the subquery to be removed from the expression
   */
  public void removeSubqueryFromExpression( ISubquery iSubquery)
  {
    // The select results are always searched. WHERE, HAVING and the explicit joins of the FROM
    // tree are searched when present, and joins that use implicit syntax are passed over.
    m_selectResults.removeSubqueryFromExpression( iSubquery);
    if( m_where != null)
    {
      m_where.removeSubqueryFromExpression( iSubquery);
    }
    if( m_having != null)
    {
      m_having.removeSubqueryFromExpression( iSubquery);
    }
    if( m_sourceOfFrom != null)
    {
      List lJoins = m_sourceOfFrom.getAllJoins();
      for(int index=0;index<lJoins.size();index++)
      {
        IJoin iJoin = (IJoin)lJoins.get( index);
        if( !iJoin.useImplicit())
        {
          iJoin.removeSubqueryFromExpression( iSubquery);
        }
      }
    }
  }

  // Columns
  /**
   * @see IQuery#setSelectResults( ISelectResultsContainer)
   */
  public void setSelectResults( ISelectResultsContainer iSelectResults)
  {
    // The container can be set only once, and a second call throws. This keeps the container and
    // its listener registration fixed for the life of the query.
    if( m_selectResults == null)
    {
      m_selectResults = iSelectResults;
      m_selectResults.addNotifyListener( this);
    }
    else
    {
      throw new UnsupportedOperationException( "Reseting the select results variable is not allowed.");
    }
  }

  /**
   * @see IQuery#getSelectResults()
   */
  public ISelectResultsContainer getSelectResults()
  {
    return m_selectResults;
  }

  /**
   * Get the order by clause
   *
   * @return the order by clause
   */
  public IOrderBy getOrderBy()
  {
    return m_orderBy;
  }

  /**
   * Get the group by clause
   *
   * @return the group by clause
   */
  public IGroupBy getGroupBy()
  {
    return m_groupBy;
  }

  /**
   * Get the where clause
   *
   * @return the where clause object
   */
  public IWhere getWhere()
  {
    return m_where;
  }

  /**
   * Get the having clause
   *
   * @return the having clause object
   */
  public IHaving getHaving()
  {
    return m_having;
  }

  /**
   * Find a deleted source table aliasing the given table and take it out of the deleted objects.
   * @param iPhysicalTable the aliased table to look for
   */
  public ISourceTable getDeletedSourceTable( ITable iPhysicalTable)
  {
    // Compares aliased tables by identity and takes the first match off the deleted-objects list,
    // so a source table deleted earlier can be reused instead of creating a new one. Returns null
    // when nothing matches.
    List lDeletedObjects = getDeletedObjects();
    for( int i = 0; i < lDeletedObjects.size(); i++)
    {
      IObject iObject = (IObject)lDeletedObjects.get( i);
      if( iObject instanceof ISourceTable)
      {
        ISourceTable iSourceTable = (ISourceTable)iObject;
        if( iSourceTable.getAliasedTable() == iPhysicalTable)
        {
          removeFromDeletedObjects( iSourceTable);
          return iSourceTable;
        }
      }
    }

    return null;
  }

  /**
   * Overlay add to the deleted objects list
   */
  public void addToQueryDeletedObjects( IPersistableObject iObject)
  {
    // These public wrappers let other objects queue or unqueue objects on this query's
    // deleted-objects list, which a later save acts on.
    addToDeletedObjects( iObject);
  }

  /**
   * Overlay remove from the deleted objects list.
   */
  public void removeFromQueryDeletedObjects( IPersistableObject iObject)
  {
    removeFromDeletedObjects( iObject);
  }

  public void setSaveSelectResults( boolean bSave)
  {
    m_bSaveSelectResults = bSave;
  }

  public boolean isSaveSelectResults()
  {
    return m_bSaveSelectResults;
  }

    // Misc
  /**
   * Create a list of objects found in the source tables, subqueries, joins that are
   * added to the job but not part of the from list.
   *
   * @return a list of objects with open ports in the select statement
   */
  public List getFragmentedSourceObjects()
  {
    // An object counts as fragmented when it belongs to the query but has no place in the FROM
    // tree. That covers source tables and inline subqueries with a null parent, and registered
    // joins that are not among the FROM's joins. Joins are checked only when a FROM exists.
    List lObjects = new ArrayList();

    // Go through all query tables and check if parent is null, needs to be added to list
    for( int i = 0; i < getQuerySourceTableCount(); i++)
    {
      ISourceTable iSourceTable = getQuerySourceTables()[i];
      if( iSourceTable.getParent() == null)
      {
        lObjects.add( iSourceTable);
      }
    }

    // Check Subqueries
    for(int i=0;i<m_lInlineSubqueries.size();i++)
    {
      ISubquery iSubquery = (ISubquery)m_lInlineSubqueries.get( i);
      if( iSubquery.getParent() == null)
      {
        lObjects.add( iSubquery);
      }
    }

    if( m_sourceOfFrom != null)
    {
      List lJoins = m_sourceOfFrom.getAllJoins();

      // Check Joins
      for( int i = 0; i < m_lJoinObjects.size(); i++)
      {
        IJoin iJoin = (IJoin)m_lJoinObjects.get( i);
        if( !lJoins.contains( iJoin))
        {
          lObjects.add( iJoin);
        }
      }
    }

    return lObjects;
  }

  /**
   * Get the query source tables that have a parent
   */
  public ISourceTable[] getQueryOnlySourceTables()
  {
    // The counterpart of the source-table part of getFragmentedSourceObjects: only source tables
    // that have a parent are kept.
    List lObjects = new ArrayList();

    // Go through all query tables and keep those that have a parent
    for( int i = 0; i < getQuerySourceTableCount(); i++)
    {
      ISourceTable iSourceTable = getQuerySourceTables()[i];
      if( iSourceTable.getParent() != null)
      {
        lObjects.add( iSourceTable);
      }
    }

    return (ISourceTable[])lObjects.toArray( new ISourceTable[lObjects.size()]);
  }

  public void disconnectFromTransformModel( ISQLSource iObject)
  {
    // Does nothing without a transform, or when the source lies outside the main FROM path. For
    // each source table under the source, the aliased table is dropped from the transform's data
    // sources when it is the only parented source table aliasing that table. For example, with two
    // parented source tables on T, T stays.
    if( m_transformModel == null)
    {
      return;
    }

    if( !verifySQLSourceIsInMainQueryPath( iObject))
    {
        return;
    }

    ISourceTable[] alSources = getAllSourceTables( iObject);
    for( int iSourceTable = 0; iSourceTable < alSources.length; iSourceTable++)
    {
      //
      // If the last source to the base table in the subquery is removed, then the base
      // table is removed from the data source list.
      //
      ISourceTable iSourceTable1 = alSources[iSourceTable];

      ITable iTable = iSourceTable1.getAliasedTable();

      ISourceTable[] aSourceTables = findInAllQuerySourceTables( iTable);

      // Source tables with a null parent are not counted, because they are not in the FROM tree.
      List lMainSourceTables = new ArrayList();
      for( int iSrcTbl = 0; iSrcTbl < aSourceTables.length; iSrcTbl++)
      {
        //we should only consider the source tables which are on the main query path
        if (aSourceTables[iSrcTbl].getParent() != null)
          lMainSourceTables.add(aSourceTables[iSrcTbl]);
      }

      if( lMainSourceTables.size() == 1)
      {
        // Work tables are never removed here. The removal runs with the data-source list's events
        // disabled, and the finally block re-enables them.
        if( !(iTable instanceof IWorkTable))
        {
          ModelList lDataSources = (ModelList)m_transformModel.getDataSourceList();
          lDataSources.setEventsEnabled( false);
          try
          {
            m_transformModel.removeDataSource( iTable);
          }
          finally
          {
            lDataSources.setEventsEnabled( true);
          }
        }
      }
    }
  }

  public void connectToTransformModel(ISQLSource source)
  {
    // The mirror of disconnectFromTransformModel. Each aliased table under the source is added as
    // a data source when only one of this query's own source tables aliases it, or when the
    // transform does not have it yet; its columns are then propagated and mapped.
    if (m_transformModel == null)
    {
      return;
    }

    if( !verifySQLSourceIsInMainQueryPath( source))
    {
      return;
    }

    ISourceTable[] alSources = getAllSourceTables( source);
    for( int iSourceTable = 0; iSourceTable < alSources.length; iSourceTable++)
    {
      //
      // The aliased table is added to the data source list when only one query source
      // table references it or when it is not yet a data source.
      //
      ISourceTable srcTable = alSources[iSourceTable];
      ITable table = srcTable.getAliasedTable();

      ISourceTable[] alSourceTables = findQuerySourceTables(table);
      if( alSourceTables.length == 1 || !m_transformModel.containsInDataSources(table))
      {
        ModelList lDataSources = (ModelList)m_transformModel.getDataSourceList();
        lDataSources.setEventsEnabled( false);

        try
        {
          // addDataSource and propagateAndMapColumns run with the list's events disabled, and the
          // events are re-enabled in finally even if propagation throws.
          m_transformModel.addDataSource( table);

          // If appropriate map & propagate
          propagateAndMapColumns( table);
        }
        finally
        {
          lDataSources.setEventsEnabled( true);
        }
      }
    }
  }

  public void replaceTableColumns( ITable oldTable, ITable newTable)
  {
    // A null old table does nothing, and a null new table removes every old column from the query.
    // Mappings are fixed first by replaceSourceMappings, and then the other clauses are updated
    // column by column.
    if( oldTable == null)
    {
      return;
    }

    startCompoundUndoable();
    try
    {
        replaceSourceMappings( oldTable, newTable);

        // the mappings are already changed, now we need to take care of the
        // table columns in filter, sort, having...
        IColumn[] oldColumns = oldTable.getColumns();
        IColumn[] newColumns = null;

        if( newTable != null)
        {
          newColumns = newTable.getColumns();
        }

        for( int iOldColumn = 0; iOldColumn < oldColumns.length; iOldColumn++)
        {
          boolean isFound = false;

          IColumn oldColumn = oldColumns[iOldColumn];
          IColumn newColumn = null;

          if( newColumns != null)
          {
            // The flag passed to equalsName is true when the transform needs quoting or the new
            // table is quoted.
            boolean bCaseSensitive = false;
            if( m_transformModel != null)
            {
              bCaseSensitive = m_transformModel.isQuotingNeeded();
            }
            bCaseSensitive = (bCaseSensitive || newTable.isQuoted());

            for( int iNewColumn = 0; iNewColumn < newColumns.length; iNewColumn++)
            {
              newColumn = newColumns[iNewColumn];

              // The first new column with the same name replaces the old one everywhere; an old
              // column with no match is removed by passing null.
              if( newColumn.equalsName( oldColumn, bCaseSensitive))
              {
                isFound = true;
                //update the columns in whole query
                replaceColumn( oldColumn, newColumn);
                break;
              }
            }
            if( !isFound)
            {
              //pass null to remove.
                replaceColumn( oldColumn, null);
            }
          }
          else
          {
              replaceColumn( oldColumn, null);
          }
        }
    }
    finally
    {
        endCompoundUndoable();
    }
  }

  protected void replaceSourceMappings( ITable oldTable, ITable newTable)
  {
    startCompoundUndoable();
    try
    {
        // Mappings are selected when any of their source columns belongs to the old table. Each
        // such source column is swapped for a new column of the same name only when the new column
        // is not longer than the old one and has the same type. For example, an old NAME of length
        // 40 and a new NAME of length 20 of the same type are swapped, but a new length of 60 is
        // not.
        List lChangedMappings = new ArrayList();
        //get mappings available in the select results.
        IMapping[] aMappings = m_selectResults.getMappings();

        List lOldTableMappings = new ArrayList();
        for( int mapNo = 0; mapNo < aMappings.length; mapNo++)
        {
          IMapping mapping = aMappings[mapNo];
          IColumn[] aColumns = mapping.getSources();
          for( int colNo = 0; colNo < aColumns.length; colNo++)
          {
            IColumn column = aColumns[colNo];

            if( Arrays.asList( oldTable.getColumns()).contains( column)) //assuming same columns
            {
              lOldTableMappings.add( mapping);
              break;
            }
          }
        }

        boolean bCaseSensitive = false;
        if( m_transformModel != null)
        {
          bCaseSensitive = m_transformModel.isQuotingNeeded();
        }
        // A null new table gives an empty column array, so no mapping is swapped and every
        // ONETOONE mapping on the old table is dropped.
        bCaseSensitive = (bCaseSensitive || (newTable != null && newTable.isQuoted()));

        IColumn[] aNewColumns = (newTable != null ? newTable.getColumns() : new IColumn[0]);

        for( int mapNumber = 0; mapNumber < lOldTableMappings.size(); mapNumber++)
        {
          IMapping mapping = (IMapping)lOldTableMappings.get( mapNumber);

          IColumn[] aColumns = mapping.getSources();

          for( int colNo = 0; colNo < aColumns.length; colNo++)
          {
            IColumn column = aColumns[colNo];

            if( Arrays.asList( oldTable.getColumns()).contains( column)) //assuming all the columns in mapping are in the same table
            {
              for( int newColNo = 0; newColNo < aNewColumns.length; newColNo++)
              {
                IColumn newColumn = aNewColumns[newColNo];

                if( column.equalsName( newColumn, bCaseSensitive))
                {
                  //making sure that the datatype and length is valid
                  if(   column.getLength() >= newColumn.getLength()
                      && column.getType() == newColumn.getType())
                  {
                    mapping.replaceSourceColumn( column, newColumn);

                    lChangedMappings.add( mapping);
                        break;
                  }
                }
              }
            }
          }
        }
        //remove the mappings if no replacement was done in new table
        for( int mapNumber = 0; mapNumber < lOldTableMappings.size(); mapNumber++)
        {
          IMapping mapping = (IMapping)lOldTableMappings.get( mapNumber);

          // Mappings that were not swapped are removed only when their type is ONETOONE; mappings
          // of other types keep their old sources.
          if( lChangedMappings.indexOf( mapping) == -1) // not replaced by new table columns
          {
              if( "ONETOONE".equals( mapping.getType()))
              {
                  m_selectResults.removeMapping( mapping);
              }
          }
        }
    }
    finally
    {
        endCompoundUndoable();
    }
  }

  public boolean containsRememberedColumn( IColumn iColumn)
  {
    // A column counts as remembered when any DERIVED mapping expression, or any present ORDER BY,
    // GROUP BY, WHERE, HAVING or FROM clause, reports it. The mapping scan stops at the first hit,
    // mapping types are compared ignoring case, and mappings of other types are not checked.
    IMapping[] aMappings = m_selectResults.getMappings();

    boolean bSelectContainsColumn = false;
    for( int iMapping = 0; iMapping < aMappings.length; iMapping++)
    {
        if( aMappings[iMapping].getType().equalsIgnoreCase( "DERIVED"))
        {
            IExpression expression = aMappings[iMapping].getExpression();
          if( expression != null) // we can have empty mapping element
          {
            bSelectContainsColumn = expression.containsRememberedColumn( iColumn);
            if( bSelectContainsColumn)
            {
                break;
            }
          }
        }
    }
    boolean bOrdByContainsColumn = false;
    if( m_orderBy != null)
    {
      bOrdByContainsColumn = m_orderBy.containsRememberedColumn( iColumn);
    }

    boolean bGrpByContainsColumn = false;
    if( m_groupBy != null)
    {
      bGrpByContainsColumn = m_groupBy.containsRememberedColumn( iColumn);
    }
    boolean bWhereContainsColumn = false;
    if( m_where != null)
    {
      bWhereContainsColumn = m_where.containsRememberedColumn( iColumn);
    }
    boolean bHavingContainsColumn = false;
    if( m_having != null)
    {
      bHavingContainsColumn = m_having.containsRememberedColumn( iColumn);
    }

    boolean bFromContainsColumn = false;
    if( m_sourceOfFrom != null)
    {
      bFromContainsColumn = m_sourceOfFrom.containsRememberedColumn( iColumn);
    }
    return bSelectContainsColumn
           || bOrdByContainsColumn
               || bGrpByContainsColumn
               || bWhereContainsColumn
               || bHavingContainsColumn
               || bFromContainsColumn;
  }

  public void replaceColumn( IColumn oldColumn, IColumn newColumn)
  {
    // Works in two modes. With a null old column, newColumn is restored: each mapping expression
    // is asked to replace null with it, and the mapping gains newColumn as a source if the
    // expression then contains it. Otherwise, each mapping that has oldColumn as a source either
    // drops it, when newColumn is null, or swaps it. Both modes then pass the pair to every
    // present clause and to the FROM.
    startCompoundUndoable();
    try
    {
      //do it for each mapping one at a time.
      //use baseMapping methods for that.
      IMapping[] aMappings = m_selectResults.getMappings();
      for( int iMapping = 0; iMapping < aMappings.length; iMapping++)
      {
        // Add new mapping to expression, if this is a subselect statement
        if( oldColumn == null)
        {
          IExpression expression = aMappings[iMapping].getExpression();
          if( expression != null) // we can have empty mapping element
          {
            expression.replaceColumn( null, newColumn);
            if( expression.containsColumn( newColumn))
            {
              aMappings[iMapping].addSource( newColumn);
            }
          }
        }

        // Standard:  If the oldColumn exists in the mapping, then replace
        else if( aMappings[iMapping].containsInSources( oldColumn))
        {
          if( newColumn == null)
          {
            aMappings[iMapping].removeSource( oldColumn);
          }
          else
          {
            aMappings[iMapping].replaceSourceColumn( oldColumn, newColumn);
          }
        }
      }

      if( m_orderBy != null)
      {
          m_orderBy.replaceSortColumn( oldColumn, newColumn);
      }
      if( m_groupBy != null)
      {
          m_groupBy.replaceSortColumn( oldColumn, newColumn);
      }
      if( m_where != null)
      {
          m_where.replaceColumn( oldColumn, newColumn);
      }
      if( m_having != null)
      {
          m_having.replaceColumn( oldColumn, newColumn);
      }
      if( m_sourceOfFrom != null)
      {
          m_sourceOfFrom.replaceColumn( oldColumn, newColumn);
      }
    }

    finally
    {
        endCompoundUndoable();
    }
  }

  public void setLastChangeNodeId( String sNodeId)
  {
      m_sLastChangeNodeId = sNodeId;
  }

  public String getLastChangeNodeId()
  {
      return m_sLastChangeNodeId;
  }

  /**
   * Determine whether the source is part of the main query path of the from clause
   */
  protected boolean verifySQLSourceIsInMainQueryPath(ISQLSource source)
  {
    // check first if the source is in the main query path
    if( m_sourceOfFrom != null)
    {
        // With no FROM, every source is accepted. With a FROM, a source with no parent is
        // rejected, and a source whose parent is a join is accepted only if that join is in the
        // FROM's join tree; a source with any other parent, such as this query, is accepted.
        IClause parent = source.getParent();

      if( parent == null)
      {
        return false;
      } else if(parent instanceof IJoin)
      {
            List lJoins = m_sourceOfFrom.getAllJoins();
        if( !lJoins.contains( parent))
        {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Collect the source tables referenced by a join, source table or subquery
   */
  protected ISourceTable[] getAllSourceTables(ISQLSource source)
  {
    // A join yields its own SQL source tables and a source table yields itself. A subquery yields
    // its source tables plus those of its direct subqueries, one level deep. Any other source
    // gives an empty array.
    List lSourceTables = new ArrayList();
    if( source instanceof IJoin)
    {
      ISourceTable[] alSourceTables = source.getSQLSourceTables();
      lSourceTables.addAll( Arrays.asList( alSourceTables));
    }
    else if( source instanceof ISourceTable)
    {
        lSourceTables.add( source);
    }
    else if( source instanceof ISubquery)
    {
      ISubquery subquery = (ISubquery)source;
        lSourceTables.addAll( subquery.getQuerySourceTableList());
      List lSubqueries = subquery.getSubqueryList();
      for( int iSubquery = 0; iSubquery < lSubqueries.size(); iSubquery++)
      {
        ISubquery subquery2 = (ISubquery)lSubqueries.get( iSubquery);
        lSourceTables.addAll( subquery2.getQuerySourceTableList());
      }
    }

    return (ISourceTable[])lSourceTables.toArray( new ISourceTable[lSourceTables.size()]);
  }

  /**
   * Get a list of all source tables, including the subquery source tables
   */
  public List getAllSourceTables(){
      // A new list holding this query's own source tables followed by its subquery sources.
      List tables = new ArrayList();
      tables.addAll(m_lSourceTables);
      tables.addAll(m_lSubquerySources);
      
      return tables;
  }
    
  /**
   * Propagate and map the columns of a newly added data source when the job does so automatically
   */
  protected void propagateAndMapColumns( ITable iTable)
  {
    // Runs only inside a job. With automatic propagation, a Subquery propagates the table's
    // columns to its target only when no mapping yet uses a column of any source table that
    // aliases it. A main query hands the work to the job model instead: direction 0 calls
    // propagateFromBeginningToEnd, and any other value calls propagateFromEndToBeginning.
    // Automatic mapping then maps the columns if the select results take part in mapping.
    if( m_transformModel != null)
    {
      IJob iJob = m_transformModel.getJob();
      if( iJob != null)
      {
        if( iJob.isPropagatingAutomatically())
        {
          if( this instanceof Subquery)
          {
            //propagate only when non of the columns is present in mappings.
            //check if none of mapped columns is present in any of sources
            boolean bFoundExistingMaps = false;

            ISourceTable[] aSources = findQuerySourceTables( iTable);
            for( int i = 0; i < aSources.length; i++)
            {
              IMapping[] aMappings = m_selectResults.getMappings();

              for( int mapNo = 0; mapNo < aMappings.length; mapNo++)
              {
                IMapping mapping = aMappings[mapNo];
                IColumn[] aColumns = mapping.getSources();

                for( int colNo = 0; colNo < aColumns.length; colNo++)
                {
                  IColumn column = aColumns[colNo];

                  if( Arrays.asList( aSources[i].getColumns()).indexOf( column)>-1)
                  {
                    bFoundExistingMaps = true;
                        break;
                  }
                }
              }
            }

            if(!bFoundExistingMaps)
            {
              m_selectResults.propagateColumnsToTargetTable( iTable.getColumns(), getTargetTable());
            }
          }
          else
          {
            if( iJob.getAutomaticPropagationDirection() == 0)
            {
                ((DesignTimeJobModel)iJob.getModel()).propagateFromBeginningToEnd( iTable, m_transformModel);
            }
            else
            {
                ((DesignTimeJobModel)iJob.getModel()).propagateFromEndToBeginning( iTable, m_transformModel);
            }
          }
        }
        if( iJob.isMappingAutomatically())
        {
          if( m_selectResults.isIncludedInMapping())
          {
            m_selectResults.mapColumns();
          }
        }
      }
    }
  }

  public List getPortDescriptions()
  {
      // Each entry is a four-element list of port name, port object, owning container and join
      // side. The FROM ports must come first. With no FROM, a single default port stands in, with
      // a null object, this query as container and an empty join side. Ports of the subqueries in
      // the select results, WHERE and HAVING follow.
      final int iName = 0;
      final int iObject = 1;
      final int iContainer = 2;
      final int iJoinSide = 3;

      List lObjects = new ArrayList();

      //add the ports on the from clause First. This has to go first
      if( getSourceOfFrom() != null)
      {
        lObjects.addAll( getSourceOfFrom().getPortDescriptions());
      } else
      {
        List lPortObjects = new ArrayList();
        lPortObjects.add( iName, RB.getStringResource( "BaseSQLPort.DefaultPortName.txt"));
        lPortObjects.add( iObject, null);
        lPortObjects.add( iContainer, this);
        lPortObjects.add( iJoinSide, "");

        lObjects.add( lPortObjects);
      }

      //now add the Subqueries.
      List lSubqueries = new ArrayList();
        lSubqueries.addAll( getSelectResults().getSubqueryList());
      if( getWhere() != null)
      {
        lSubqueries.addAll( getWhere().getSubqueryList());
      }
      if( getHaving() != null)
      {
        lSubqueries.addAll( getHaving().getSubqueryList());
      }
      for( int i = 0; i < lSubqueries.size(); i++ )
      {
        ISQLSource source = (ISQLSource)lSubqueries.get( i);
        lObjects.addAll( source.getPortDescriptions());
      }

      return lObjects;
  }

  /**
   * Determine if the left, right, or subquery objects contains an implicit join.
   *
   * @return true if left, right, or subquery objects contains an implicit join
   */
  public boolean hasImplicitJoin()
  {
    // A FROM that is a subquery always reports false, because its joins belong to the subquery.
    // Otherwise the FROM tree is asked, and no FROM also gives false.
    if( m_sourceOfFrom != null)
    {
      if( m_sourceOfFrom instanceof ISubquery) // can have only other objects inside like joins etc.
      {
        return false;
      }
      else
      {
        return m_sourceOfFrom.hasImplicitJoin();
      }
    }
    return false;
  }

  // Code Generation
  public String getText( IServer iServer, boolean useHTML)
      throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
      // This overload always generates non-pass-through text.
      return getText( iServer, useHTML, false);
  }

  public String getText( IServer iServer, boolean useHTML, boolean bIsPassthru)
      throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
    // Builds a standalone environment for the server and emits the select results, then the FROM
    // keyword with the tree indented under it, then WHERE, GROUP BY, HAVING and ORDER BY.
    // getGeneratedQuery emits the same sequence into a child of an existing segment.
    ICodeGenerationEnvironment environment = new CodeGenerationEnvironment( iServer);

    ICodeSegment codeSegment = environment.createNewCodeSegment( this);

    if( m_selectResults != null)
    {
        m_selectResults.getGeneratedCode( codeSegment, bIsPassthru);
    }

    if( m_sourceOfFrom != null)
    {
      codeSegment.addSourceCode( "from\n").indent();
      m_sourceOfFrom.getGeneratedCode( codeSegment, bIsPassthru);

      codeSegment.unIndent();
      codeSegment.addSourceCode( "\n");
    }

    if( m_where != null)
    {
        m_where.getGeneratedCode( codeSegment, bIsPassthru);
    }
    if( m_groupBy != null)
    {
        m_groupBy.getGeneratedCode( codeSegment, bIsPassthru);
    }
    if( m_having != null)
    {
        m_having.getGeneratedCode( codeSegment, bIsPassthru);
    }
    if( m_orderBy != null)
    {
        m_orderBy.getGeneratedCode( codeSegment, bIsPassthru);
    }

    return codeSegment.getGeneratedCode().toString();
  }

  //General code generation method
  protected ICodeSegment getGeneratedQuery( ICodeSegment parentCodeSegment, boolean bIsPassthru)
      throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
    // Returns the child segment so that getGeneratedCode can wrap it in pass-through code.
    ICodeSegment codeSegment = parentCodeSegment.createNewCodeSegment( this);

    if( m_selectResults != null)
    {
        m_selectResults.getGeneratedCode( codeSegment, bIsPassthru);
    }

    if( m_sourceOfFrom != null)
    {
      codeSegment.addSourceCode( "from\n").indent();
      m_sourceOfFrom.getGeneratedCode( codeSegment, bIsPassthru);

      codeSegment.unIndent();
      codeSegment.addSourceCode( "\n");
    }

    if( m_where != null)
    {
        m_where.getGeneratedCode( codeSegment, bIsPassthru);
    }
    if( m_groupBy != null)
    {
        m_groupBy.getGeneratedCode( codeSegment, bIsPassthru);
    }
    if( m_having != null)
    {
        m_having.getGeneratedCode( codeSegment, bIsPassthru);
    }
    if( m_orderBy != null)
    {
        m_orderBy.getGeneratedCode( codeSegment, bIsPassthru);
    }

    return codeSegment;
  }

  // Get options related to target table. Note that BulkLoad options cannot be specified
  // when CONNECT (PassThrough) is set
  public StringBuffer getTargetTableOptions()
  {
      // Requires a transform model. Options are produced only for a physical target table whose
      // target is not pass-through. With general options G, bulkload on and bulkload options B,
      // the buffer holds G, then "bulkload = yes", then "bl_options = B", each on its own line;
      // empty parts are left out.
      boolean isTargetPassthru = getTransformModel().isTargetPassThru();
      StringBuffer tableOptions = new StringBuffer();
      ITable targetTable = getTargetTable();
      if (targetTable instanceof IPhysicalTable) {
          if (! isTargetPassthru) {
              // Get the general options specified by the target table
              if (m_targetTableOption != null) {
                  String allTableOptions = m_targetTableOption.getTableOptions(null);
                  if (allTableOptions != null && allTableOptions.length() > 0) {
                      tableOptions.append(allTableOptions).append("\n");
                  }
              }

              if (isUploadUsingBulkload()) {
                  tableOptions.append("bulkload = yes\n");
              }
              String bulkloadOpts = getBulkloadOptions();
              if (bulkloadOpts!= null && bulkloadOpts.length() > 0) {
                  tableOptions.append("bl_options = ").append(bulkloadOpts).append("\n");
              }
          }
      }
      return tableOptions;
  }

  public ICodeSegment getGeneratedCode(ICodeSegment parentCodeSegment, boolean passthru)
      throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
      // Requires a transform model. When pass-through is requested, the target is not pass-through
      // and the transform has a data source, the query is wrapped in the DBMS type's begin and end
      // select-from-connect code, built around the first source table and the column list from
      // getSelectResultsForPassthru. Otherwise only the plain query is emitted.
      ICodeSegment codeSegment = parentCodeSegment.createNewCodeSegment( this);

      ISQLTransform transform = this.getTransformModel();
      
      boolean isTargetPassthru = transform.isTargetPassThru();
      IDBMSType dbmsType = transform.getDBMSType();
      // The first data source is cast to a physical table; with no data sources, the query is not
      // wrapped.
      IPhysicalTable sourceTable = (transform.getDataSourcesCount() > 0 ? (IPhysicalTable)transform.getSourceTables()[0] : null);
      if (sourceTable != null && passthru && ! isTargetPassthru) {
          dbmsType.genBeginSelectAllFromConnect(codeSegment, sourceTable, getSelectResultsForPassthru(codeSegment));
      }
       
      this.getGeneratedQuery( codeSegment, passthru);
      // Add Code for Pass-Thru Processing
      if (passthru && sourceTable != null && ! isTargetPassthru) {
          // The segment is unindented before the closing connect code is generated.
          codeSegment.unIndent();
          dbmsType.genEndSelectAllFromConnect(codeSegment, sourceTable);
      }

      return codeSegment;
  }

  public StringBuffer getSelectResultsForPassthru(ICodeSegment codeSegment)
  {
      // Lists every target column as "name length = n". Format, informat and the label statement
      // follow on indented continuation lines when the format, informat or description is
      // non-empty, and columns are separated by a comma and newline. For example, column ID of
      // length 8 with format F gives "ID length = 8", then a newline, three spaces and "format =
      // F".
      StringBuffer code = new StringBuffer();
      IColumn[] tableColumns = getTargetTable().getColumns();
      for (int iColumn = 0; iColumn < tableColumns.length; iColumn++) {
          IColumn tColumn = tableColumns[iColumn];
          String columnName = tColumn.getColumnName(codeSegment);
          code.append(columnName);
          // The indent is the column name's length plus one, so continuation lines start one
          // column past the name.
          char[] indent = new char[columnName.length() + 1];
          Arrays.fill(indent, ' ');
          code.append(" length = ").append(tColumn.getLength());
          String format = tColumn.getFormat(); 
          String informat = tColumn.getInformat();
          String desc = tColumn.getDescription();
          if (format.length() > 0)    code.append("\n").append(new String(indent)).append("format = ").append(format);
          if (informat.length() > 0)  code.append("\n").append(new String(indent)).append("informat = ").append(informat);
          if (desc.length() > 0)  code.append("\n").append(new String(indent)).append(tColumn.getLabelStatement());
          if (iColumn != (tableColumns.length - 1) ) code.append(",\n");
      }
      return code;
  }

  // From Clauses
  public IJoin createAJoin(ISQLSource source1, ISQLSource source2, String strJoinType)
  {
    // The join is registered as a clause through addJoin before its type and sides are set. Null
    // sides are accepted, as createAndInsertAJoinInFrom shows by passing them.
    startCompoundUndoable();
    try
    {
      IJoin iJoin = getModel().getObjectFactory().createNewSQLJoin( getID());
      addJoin( iJoin);
      iJoin.setJoinType( strJoinType);

      iJoin.setLeftSide( source1);
      iJoin.setRightSide( source2);

      return iJoin;
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public void addJoin(IJoin iJoin)
  {
    startCompoundUndoable();

    try
    {
      // addClause appends the join to the join list only once and wires it in as a clause.
      iJoin.setParentQuery( this);
      addClause( iJoin);
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public IJoin createAndInsertAJoinInFrom( String strJoinType, ISQLSource iSQLSource)
  {

    startCompoundUndoable();
    try
    {
      // Creates an empty join of the given type and splices it in at the position of iSQLSource.
      IJoin iJoin = createAJoin( null, null, strJoinType);

      insertAJoinInFrom( iSQLSource, iJoin);

      return iJoin;
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public void insertAJoinInFrom( ISQLSource iSQLSource, IJoin iJoin)
  {
    startCompoundUndoable();
    try
    {
      // If the source is the FROM root, or both are null, the join becomes the new root with the
      // old root on its left. Otherwise the join takes the source's place in its parent join, on
      // the same side. For example, a source on the right of join J leaves the new join on J's
      // right.
      if( iSQLSource == getSourceOfFrom())
      {
        setSourceOfFrom( iJoin);
        if( iSQLSource != null)
        {
          iJoin.setLeftSide( iSQLSource);
        }
      }
      else
      {
        IClause pIClause = iSQLSource.getParent();

        if( pIClause instanceof IJoin)
        {
          IJoin pIJoin = (IJoin)pIClause;
          if( pIJoin.getLeftSide() == iSQLSource)
          {
            pIJoin.setLeftSide( iJoin);
          }
          else
          {
            pIJoin.setRightSide( iJoin);
          }
        }
      }
      if( iSQLSource != null)
      {
        // In both cases the displaced source ends up on the new join's left side when that side is
        // still empty.
        if( iJoin.getLeftSide() == null)
        {
          iJoin.setLeftSide( iSQLSource);
        }
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public ISQLSource[] getObjectsInFromWithOpenPorts()
  {
    if( m_sourceOfFrom == null)
    {
      return new ISQLSource[0];
    }

    return m_sourceOfFrom.getObjectsWithOpenPorts();
  }

  public ITable[] getSourcesInFrom()
  {
    if( m_sourceOfFrom != null)
    {
      return m_sourceOfFrom.getInputTables();
    }

    return new ITable[0];
  }

  public IQuery[] getSubqueriesInFrom()
  {
    // A FROM that is a query is returned on its own, a join tree is asked for its subqueries, and
    // no FROM gives an empty array.
    if( m_sourceOfFrom == null)
    {
      return new IQuery[0];
    }
    else if( m_sourceOfFrom instanceof IQuery)
    {
      return new IQuery[] { (IQuery)m_sourceOfFrom};
    }
    else
    {
      return m_sourceOfFrom.getSQLSourceSubqueries();
    }
  }

  public void replaceSourceInFrom( ISQLSource iSQLSource1, ISQLSource iSQLSource2)
  {
    startCompoundUndoable();
    try
    {
      // Replacing a source with itself returns at once, and the finally block still closes the
      // compound undoable.
      if( iSQLSource1 == iSQLSource2)
      {
        return;
      }

      // An outgoing join gets role Join, and any other outgoing clause is cast to a subquery and
      // gets role SUBQUERY, which are the roles a detached object carries.
      if( iSQLSource1 != null && iSQLSource1 instanceof IClause)
      {
        if( iSQLSource1 instanceof IJoin)
        {
            ((IJoin)iSQLSource1).setRole( "Join");
        }
        else
        {
            ((ISubquery)iSQLSource1).setRole( "SUBQUERY");
        }
      }

      if( iSQLSource2 != null)
      {
          // The incoming source is detached from its old parent before it is placed.
          iSQLSource2.setParent( null);
      }

      // A null outgoing source is treated as sitting directly under this query.
      IClause pIClause1 = (iSQLSource1 != null ? iSQLSource1.getParent() : this);

      // Replacing the FROM root sets the new root. If the root is removed with no replacement and
      // is a clause, it is also removed from the query's clauses and queued for deletion.
      if( iSQLSource1 == getSourceOfFrom())
      {
        setSourceOfFrom( iSQLSource2);
        if( iSQLSource2 == null && iSQLSource1 instanceof IClause)
        {
            removeClause( (IClause)iSQLSource1);
        }
      }
      else
      {
        // Inside a join, the matching side is swapped; a source under any other parent stays where
        // it is.
        if( pIClause1 instanceof IJoin)
        {
          IJoin pIJoin = (IJoin)pIClause1;
          if( pIJoin.getRightSide() == iSQLSource1)
          {
            pIJoin.setRightSide( iSQLSource2);
          }
          else if( pIJoin.getLeftSide() == iSQLSource1)
          {
            pIJoin.setLeftSide( iSQLSource2);
          }
        }
      }

      // The source no longer has a parent
      if( iSQLSource1 != null)
      {
          iSQLSource1.setParent( null);
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public void setSourceOfFrom( ISQLSource iSQLSource)
  {
    // Does nothing when the old and new roots are both null, or when the new source equals the
    // current root.
    if( m_sourceOfFrom == null)
    {
      if( iSQLSource == null)
      {
        return;
      }
    }
    else if( m_sourceOfFrom.equals( iSQLSource))
    {
      return;
    }

    startCompoundUndoable();

    try
    {
      // The old root is disconnected from the transform's data sources and detached, and a join
      // root is demoted to role Join. The flag keeps removeSQLSource from clearing the FROM while
      // this happens.
      if( m_sourceOfFrom != null)
      {
        disconnectFromTransformModel( m_sourceOfFrom);
        m_bNoResetSourceOfFrom = true;
        m_sourceOfFrom.setParent( null);
        if (m_sourceOfFrom instanceof IJoin){
            ((IJoin)m_sourceOfFrom).setRole("Join");
        }
      }

      // Make sure to add source table as a query source table
      if (iSQLSource instanceof ISourceTable && ! m_lSourceTables.contains(iSQLSource)){
          // A source table that becomes the FROM must also be one of the query's source tables.
          addQuerySourceTable((ISourceTable)iSQLSource);
      }

      setSourceOfFromImpl( iSQLSource);

      // The new root is parented to this query and its tables are connected as data sources. A
      // join root gets role StartJoin, which is the role saveToOMR and loadFromOMR use to find the
      // FROM join.
      if( m_sourceOfFrom != null)
      {
        m_bNoResetSourceOfFrom = true;
        m_sourceOfFrom.setParent( this);

        connectToTransformModel( m_sourceOfFrom);
        if (m_sourceOfFrom instanceof IJoin){
            ((IJoin)m_sourceOfFrom).setRole("StartJoin");
        }
      }

      fireNotifyEvent( PORT_CHANGED, null);
    }
    finally
    {
      m_bNoResetSourceOfFrom = false;

      endCompoundUndoable();
    }
  }

  private void setSourceOfFromImpl( ISQLSource iSource)
  {
    // Changes only the field, records the undo and fires SourceOfFromChanged.
    // SetSourceOfFromUndoable calls this directly, so undo and redo do not repeat the parenting,
    // role and data-source steps of setSourceOfFrom.
    if( isUndoSupported())
    {
      undoableEditHappened( new SetSourceOfFromUndoable( m_sourceOfFrom, iSource));
    }

    m_sourceOfFrom = iSource;

    fireModelChangedEvent( "SQLFrom:SourceOfFromChanged", iSource);
  }

  public ISQLSource getSourceOfFrom()
  {
    return m_sourceOfFrom;
  }

  // Subqueries
  public ISubquery createNewInlineSubquery()
  {
    startCompoundUndoable();
    try
    {
      ISubquery iSubquery = getModel().getObjectFactory().createNewSQLSubquery( getID());

      addInlineSubquery( iSubquery);

      return iSubquery;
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

  public void addInlineSubquery( ISubquery iSubquery)
  {
      startCompoundUndoable();

      try
      {
          // The subquery shares the transform and gets role SUBQUERY. It is appended to the inline
          // list and then registered as a clause.
          iSubquery.setTransformModel(m_transformModel);
          iSubquery.setRole( "SUBQUERY");
          m_lInlineSubqueries.add( iSubquery);
          addClause( iSubquery);
      }
      finally
      {
          endCompoundUndoable();
      }
  }

  public void removeInlineSubquery( ISubquery iSubquery)
  {
    startCompoundUndoable();
    try
    {
        // removeClause queues the subquery for deletion and removes its listener before it leaves
        // the inline list.
        removeClause( iSubquery);
        m_lInlineSubqueries.remove( iSubquery);
    }
    finally
    {
        endCompoundUndoable();
    }
  }


  // Property Sets / Properties: Bulkload, Bulkload Options
  public void setUploadUsingBulkload( boolean bUseBulkload)
  {
    // The four option setters follow the same pattern: an unchanged value returns at once with no
    // undo and no event; otherwise the setter records the undo, assigns the value and fires a
    // model event.
    if( m_bUploadUsingBulkload == bUseBulkload)
    {
        return;
    }

    if( isUndoSupported())
    {
      undoableEditHappened( new SetUploadUsingBulkloadUndoable( this.m_bUploadUsingBulkload, bUseBulkload));
    }

    this.m_bUploadUsingBulkload = bUseBulkload;

    fireModelChangedEvent( "SQLTargetTable:BulkloadChanged", null);
  }

  public boolean isUploadUsingBulkload()
  {
    return m_bUploadUsingBulkload;
  }

  public void setBulkloadOptions( String strOptions)
  {
    // The comparison ignores case, so changing only the letter case is ignored. Null is stored as
    // an empty string.
    if( m_sBulkloadOptions.equalsIgnoreCase( strOptions))
    {
        return;
    }
    if( strOptions == null)
    {
        strOptions = "";
    }

    if( isUndoSupported())
    {
      undoableEditHappened( new SetBulkloadOptionsUndoable( this.m_sBulkloadOptions, strOptions));
    }

    this.m_sBulkloadOptions = strOptions;

    fireModelChangedEvent( "SQLTargetTable:BulkloadOptionsChanged", null);
  }

  public String getBulkloadOptions()
  {
    return m_sBulkloadOptions;
  }

  // Select Properties: Distinct, Implicit
  public void setUseDistinct( boolean bUseDistinct)
  {
    if( m_bUseDistinct == bUseDistinct)
    {
        return;
    }

    if( isUndoSupported())
    {
      undoableEditHappened( new SetUseDistinctUndoable( this.m_bUseDistinct, bUseDistinct));
    }

    this.m_bUseDistinct = bUseDistinct;

    fireModelChangedEvent( "SelectResults:UseDistinctChanged", null);
  }

  public boolean useDistinct()
  {
    return m_bUseDistinct;
  }

  public void setUseImplicit( boolean bUseImplicit)
  {
    if( m_bUseImplicit == bUseImplicit)
    {
        return;
    }

    if( isUndoSupported())
    {
      undoableEditHappened( new SetUseImplicitUndoable( this.m_bUseImplicit, bUseImplicit));
    }

    this.m_bUseImplicit = bUseImplicit;

    fireModelChangedEvent( "SelectResults:UseImplicitChanged", null);
  }

  public boolean useImplicit()
  {
    return m_bUseImplicit;
  }

  // General Object
  public void removeSQLSource( ISQLSource iSQLSource)
  {
    // Null is ignored. The FROM is reset only when this source is the root and setSourceOfFrom is
    // not already running. A source table is removed from the select mappings, and so is the
    // target table of an inline subquery. The source is then detached and removed from each
    // present WHERE, HAVING, ORDER BY and GROUP BY.
    if( iSQLSource == null)
    {
      return;
    }

    startCompoundUndoable();

    try
    {
      if( m_sourceOfFrom == iSQLSource && !m_bNoResetSourceOfFrom)
      {
          setSourceOfFrom( null);
      }
      if( iSQLSource instanceof ISourceTable)
      {
        m_selectResults.removeSourceTableFromMappings( (ITable)iSQLSource);
      }
      else if( iSQLSource instanceof ISubquery)
      {
        if( m_lInlineSubqueries.contains( iSQLSource))
        {
          m_selectResults.removeSourceTableFromMappings( ((ISubquery)iSQLSource).getTargetTable());
        }
      }

      iSQLSource.setParent( null);

            if( m_where != null)
      {
        m_where.removeSQLSource( iSQLSource);
      }
            if( m_having != null)
      {
        m_having.removeSQLSource( iSQLSource);
      }
            if(m_orderBy != null)
      {
        m_orderBy.removeSQLSource( iSQLSource);
      }
            if( m_groupBy != null)
      {
        m_groupBy.removeSQLSource( iSQLSource);
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

    /**
     * Call when any new source table added into a job
     * we now map the columns instead of source tables.
     * 
     * @param iSQLSource
     */
  public void addSQLSource( ISQLSource iSQLSource)
  {
    // Null is ignored. Otherwise each present clause is told about the new source, the select
    // results first.
    if( iSQLSource == null)
    {
      return;
    }

    startCompoundUndoable();

    try
    {
        if( m_selectResults != null){ 
            m_selectResults.addSQLSource( iSQLSource);
        }
        if( m_where != null)
        {
            m_where.addSQLSource( iSQLSource);
        }
        if( m_having != null)
        {
            m_having.addSQLSource( iSQLSource);
        }
        if( m_orderBy != null)
        {
            m_orderBy.addSQLSource( iSQLSource);
        }
        if( m_groupBy != null)
        {
            m_groupBy.addSQLSource( iSQLSource);
        }
    }
    finally
    {
        endCompoundUndoable();
    }
  }

  /**
   * The argument is ignored, so getParentQuery always returns this query.
   */
  public void setParentQuery( IQuery iQuery)
  {
    // A query is its own parent query
  }

  public IQuery getParentQuery()
  {
    return this;
  }

  /**
   * Get the type of clause that this object is
   *
   * @return a FROM clause type
   */
  public ClauseType getClauseType()
  {
    return ClauseType.FROM;
  }

  public void setTransformModel( ISQLTransform iSQLModel)
  {
    m_transformModel = iSQLModel;
  }

  public ISQLTransform getTransformModel()
  {
    return m_transformModel;
  }



  // Completeness
  public boolean isComplete()
  {
    // Being complete requires the superclass check, plus a FROM that has no open ports and is
    // itself complete, plus every present optional clause being complete. An absent WHERE, HAVING,
    // ORDER BY or GROUP BY counts as complete.
    return super.isComplete()
        && isWhereComplete()
            && isHavingComplete()
            && isOrderByComplete()
            && isGroupByComplete()
            && isFromComplete();
  }

  protected boolean isFromComplete()
  {
    if( m_sourceOfFrom == null)
    {
        return false;
    }
    else if( m_sourceOfFrom.hasOpenPorts())
    {
        return false; // Check if the from object has any open ports and return false
    }

    return m_sourceOfFrom.isComplete();
  }

  protected boolean isWhereComplete()
  {
    if( m_where == null)
    {
      return true;
    }

    return m_where.isComplete();
  }

  protected boolean isHavingComplete()
  {
    if( m_having == null)
    {
      return true;
    }

    return m_having.isComplete();
  }

  protected boolean isOrderByComplete()
  {
    if( m_orderBy == null)
    {
        return true;
    }

    return m_orderBy.isComplete();
  }

  protected boolean isGroupByComplete()
  {
    if( m_groupBy == null)
    {
        return true;
    }

    return m_groupBy.isComplete();
  }

  public List getReasonsIncomplete()
  {
    // Reasons are added in FROM, WHERE, GROUP BY, HAVING, ORDER BY order. An absent FROM reports
    // the same open-ports message as a FROM with open ports, and WHERE and HAVING add their own
    // heading message before their clause's reasons.
    List lReasons = super.getReasonsIncomplete();

    if( !isFromComplete())
    {
      if( m_sourceOfFrom != null)
      {
        if( m_sourceOfFrom.hasOpenPorts())
        {


          lReasons.add( RB.getStringResource( "BaseQuery.ReasonIncomplete.FromOpenPorts.txt"));
        }
        lReasons.addAll( m_sourceOfFrom.getReasonsIncomplete());
      }
      else
      {
        lReasons.add( RB.getStringResource( "BaseQuery.ReasonIncomplete.FromOpenPorts.txt"));
      }
    }
    if( !isWhereComplete())
    {


      lReasons.add( RB.getStringResource( "BaseQuery.ReasonIncomplete.WhereIncomplete.txt"));
      lReasons.addAll( m_where.getReasonsIncomplete());
    }
    if( !isGroupByComplete())
    {
      lReasons.addAll( m_groupBy.getReasonsIncomplete());
    }
    if( !isHavingComplete())
    {


      lReasons.add( RB.getStringResource( "BaseQuery.ReasonIncomplete.HavingIncomplet.txt"));
      lReasons.addAll( m_having.getReasonsIncomplete());
    }
    if( !isOrderByComplete())
    {
      lReasons.addAll( m_orderBy.getReasonsIncomplete());
    }

    return lReasons;
  }

  public boolean isChanged()
  {
    // True when the query itself, or its FROM, WHERE, HAVING, ORDER BY or GROUP BY, reports a
    // change; saveToOMR does nothing when this is false.
    return super.isChanged()
        || ( m_sourceOfFrom != null && m_sourceOfFrom.isChanged())
            || ( m_where != null && m_where.isChanged())
            || ( m_having != null && m_having.isChanged())
            || ( m_orderBy != null && m_orderBy.isChanged())
            || ( m_groupBy != null && m_groupBy.isChanged());
  }

  public String getOMRType()
  {
      return "Select";
  }

  public void saveToOMR( OMRAdapter iAdapter)
      throws MdException, RemoteException
  {
    if( !isChanged())
    {
        return;
    }

    super.saveToOMR( iAdapter);

    Select mdoSelect = (Select)iAdapter.acquireOMRObject( this);
    mdoSelect.setTransformRole( BaseQuery.getTransformRole());

    List lTransSources = mdoSelect.getTransformationSources( false);

    // All joins are first set to role Join, so that only the FROM root, stamped below as
    // StartJoin, carries the root role; a subquery root becomes InLineView. loadFromOMR rebuilds
    // the FROM from these roles.
    for( int iJoin = 0; iJoin < m_lJoinObjects.size(); iJoin++)
    {
      ((IJoin)m_lJoinObjects.get( iJoin)).setRole( "Join");
    }
    if( m_sourceOfFrom != null)
    {
      if( m_sourceOfFrom instanceof IJoin)
      {
        ((IJoin)m_sourceOfFrom).setRole( "StartJoin");
      }
      else if( m_sourceOfFrom instanceof ISubquery)
      {
        ((ISubquery)m_sourceOfFrom).setRole( "InLineView");
      }
      // The root is saved on its own, which also covers a source-table or subquery root that is in
      // no list here.
      m_sourceOfFrom.saveToOMR( iAdapter);
    }

    // Joins, inline subqueries, WHERE and HAVING become transformation sources of the Select,
    // while GROUP BY and ORDER BY are attached through their own associations.
    for( int i = 0; i < m_lJoinObjects.size(); i++)
    {
      IJoin iJoin = (IJoin)m_lJoinObjects.get( i);
      iJoin.saveToOMR( iAdapter);
      ClassifierMap mdoCM = (ClassifierMap)iAdapter.acquireOMRObject( iJoin);
      lTransSources.add( mdoCM);
    }

    for( int i = 0; i < m_lInlineSubqueries.size(); i++)
    {
      ISubquery iSubquery = (ISubquery)m_lInlineSubqueries.get( i);
      iSubquery.saveToOMR( iAdapter);
      Select mdoSubquery = (Select)iAdapter.acquireOMRObject( iSubquery);
      lTransSources.add( mdoSubquery);
    }

    if( m_where != null)
    {
      m_where.saveToOMR( iAdapter);
      ClassifierMap mdoCM = (ClassifierMap)iAdapter.acquireOMRObject( m_where);
      lTransSources.add( mdoCM);
    }
    if( m_groupBy != null)
    {
      m_groupBy.saveToOMR( iAdapter);
      GroupByClause mdoGB = (GroupByClause)iAdapter.acquireOMRObject( m_groupBy);
      mdoSelect.setGroupByForSelect( mdoGB);
    }
    if( m_having != null)
    {
      m_having.saveToOMR( iAdapter);
      ClassifierMap mdoCM = (ClassifierMap)iAdapter.acquireOMRObject( m_having);
      lTransSources.add( mdoCM);
    }
    if( m_orderBy != null)
    {
      m_orderBy.saveToOMR( iAdapter);
      OrderByClause mdoOB = (OrderByClause)iAdapter.acquireOMRObject( m_orderBy);
      mdoSelect.setOrderByForSelect( mdoOB);
    }

    //save sourcetables to ClassifierSources
    List lClsSources = mdoSelect.getClassifierSources( false);
    // Classifier sources are rebuilt from scratch in list order, so a reload restores the same
    // source-table order. Each source table's classifier map is also added to the transformation
    // sources.
    lClsSources.clear();
    for(int iSource = 0; iSource < m_lSourceTables.size(); iSource++)
    {
      ISourceTable iSourceTable = (ISourceTable)m_lSourceTables.get( iSource);
      iSourceTable.saveToOMR( iAdapter);
      QueryTable mdoQT = (QueryTable)iAdapter.acquireOMRObject( iSourceTable);

      lClsSources.add( mdoQT);

      //add to the TransformationSources
      lTransSources.add( iSourceTable.getClassifierMapObject( iAdapter));
    }

        // Properties and select results are written last, and then the changed flag is cleared.
        saveQueryProperties( iAdapter);

    saveSelectResults( iAdapter, mdoSelect);

    setChanged( false);
  }

  protected void saveQueryProperties( OMRAdapter iAdapter)
      throws MdException, RemoteException
  {
    // Booleans are written as YES or NO; loadQueryProperties reads them back ignoring case, with
    // NO as the default.
    saveStringOptionToOMR( iAdapter, PROPERTY_SET_ROLE, PROPERTY_NAME_USE_BULKLOAD,
        (isUploadUsingBulkload() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO));
    saveStringOptionToOMR( iAdapter, PROPERTY_SET_ROLE, PROPERTY_NAME_BULKLOAD_OPTIONS, getBulkloadOptions());
    saveStringOptionToOMR( iAdapter, PROPERTY_SET_NAME_SELECT, PROPERTY_NAME_DISTINCT,
        (useDistinct() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO));
    saveStringOptionToOMR( iAdapter, PROPERTY_SET_NAME_SELECT, PROPERTY_NAME_IMPLICIT,
        (useImplicit() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO));
  }

  protected void saveSelectResults(OMRAdapter iAdapter, Select mdoSelect)
      throws MdException, RemoteException
  {
    // Case statements are always saved, but mappings and excluded-column lists are saved only when
    // isSaveSelectResults is true.
    AssociationList lTransSources = mdoSelect.getTransformationSources( false);

    if( m_selectResults != null)
    {
      // Case Statements
      ICaseStatement[] aCases = m_selectResults.getCaseStatements();
      for( int iCase = 0; iCase < aCases.length; iCase++)
      {
        ICaseStatement oCase = aCases[iCase];
        oCase.saveToOMR( iAdapter);
        lTransSources.addElement( iAdapter.acquireOMRObject( oCase));
      }

      if( isSaveSelectResults() )
      {
        List lFMs = mdoSelect.getFeatureMaps( false);
        // Feature maps are cleared and rebuilt on every save. A mapping with no targets is removed
        // from the select results, and a mapping is saved only when its first target column
        // belongs to this query's target table; any other mapping is left out of the Select.
        lFMs.clear();

        IMapping[] aMappings = m_selectResults.getMappings();
        for( int iMapping = 0; iMapping < aMappings.length; iMapping++)
        {
          IMapping iMapping1 = aMappings[iMapping];

          IColumn[] aTargets = iMapping1.getTargets();
          if( aTargets.length == 0)
          {
            //empty MO ? - just remove it.
            m_selectResults.removeMapping( iMapping1);
          }
          else if( aTargets[0].getTable() == getTargetTable())
          {
            iMapping1.saveToOMR( iAdapter);
            Root mdoMapping = iAdapter.acquireOMRObject( iMapping1);
            lFMs.add( mdoMapping);
          }

        }

        saveCustomListToOMR(iAdapter, "ColumnsExcludedFromMapping", m_selectResults.getColumnsExcludedFromMapping());
        saveCustomListToOMR(iAdapter, "ColumnsExcludedFromPropagation", m_selectResults.getColumnsExcludedFromPropagation());
      }
    }
  }

  public void loadFromOMR( OMRAdapter iAdapter)
      throws MdException, RemoteException
  {
    // All four source lists are emptied first, so a reload replaces the lists instead of appending
    // to them.
    super.loadFromOMR( iAdapter);

    m_lSourceTables.clear();
    m_lInlineSubqueries.clear();
    m_lJoinObjects.clear();
    m_lSubquerySources.clear();
    Select mdoSelect = (Select)iAdapter.acquireOMRObject( this);

    List lClsSources = mdoSelect.getClassifierSources();

    // Each classifier source becomes a source table that this query listens to, without duplicates
    // and in saved order.
    for(int iSources = 0; iSources < lClsSources.size(); iSources++)
    {
       QueryTable mdoQueryTable = (QueryTable)lClsSources.get( iSources);
       ISourceTable iSourceTable = (ISourceTable)iAdapter.acquireObject( mdoQueryTable);

      iSourceTable.addNotifyListener( this);
      if( !m_lSourceTables.contains( iSourceTable))
      {
       m_lSourceTables.add( iSourceTable);
      }
    }

    List lTransSources = mdoSelect.getTransformationSources();
    if( !lTransSources.isEmpty())
    {
      for( int i = 0; i < lTransSources.size(); i++ )
      {
        // Transformation sources are sorted out by metadata type and role. An object already in
        // the model under the same FQID is reused; otherwise it is created from the metadata,
        // given this query as parent, loaded and listened to.
        Root mdoObject = (Root)lTransSources.get( i);
        String strType = mdoObject.getCMetadataType();

        if( strType.equals( "ClassifierMap"))
        {
          String strRole = ((ClassifierMap)mdoObject).getTransformRole();

          if( strRole.equalsIgnoreCase( "StartJoin"))
          {
            IJoin iJoin = (IJoin)getModel().getObject( mdoObject.getFQID());
            if( iJoin == null)
            {
              iJoin = (IJoin)getModel().getObjectFactory().createObjectFromOMRObject( mdoObject);
              iJoin.setParentQuery( this);

              iJoin.setRole( strRole);
              iJoin.loadFromOMR( iAdapter);
              iJoin.addNotifyListener( this);
            }

            if( !m_lJoinObjects.contains( iJoin))
            {
                m_lJoinObjects.add( iJoin);
            }

            // The first StartJoin becomes the FROM. A later StartJoin replaces it only when the
            // current root is missing a side and the new join has both sides.
            if( m_sourceOfFrom == null)
            {
                m_sourceOfFrom = iJoin;
            }
            else if( m_sourceOfFrom instanceof IJoin)
            {
              if( (((IJoin)m_sourceOfFrom).getLeftSide() == null
                      || ((IJoin)m_sourceOfFrom).getRightSide() == null)
                      && iJoin.getLeftSide() != null
                      && iJoin.getRightSide() != null)
              {
                m_sourceOfFrom = iJoin;
              }
            }
          }
          // Not the first join - so it is not the FROM object
          else if( strRole.equals( "Join"))
          {
            // An entry with role Join is matched case-sensitively, unlike the other roles, and is
            // only added to the join list.
            IJoin iJoin = (IJoin)getModel().getObject( mdoObject.getFQID());
            if( iJoin == null)
            {
              iJoin = (IJoin)getModel().getObjectFactory().createObjectFromOMRObject( mdoObject);
              iJoin.setParentQuery( this);

              iJoin.loadFromOMR( iAdapter);
              iJoin.addNotifyListener( this);
            }

            if( !m_lJoinObjects.contains( iJoin))
            {
                m_lJoinObjects.add( iJoin);
            }
          }
          else if( strRole.equalsIgnoreCase( "Where"))
          {
            m_where = (IWhere)getModel().getObject( mdoObject.getFQID());
            if( m_where == null)
            {
              m_where = (IWhere)getModel().getObjectFactory().createObjectFromOMRObject( mdoObject);
              m_where.setParentQuery( this);

              m_where.loadFromOMR( iAdapter);
              m_where.addNotifyListener( this);
            }
          }
          else if( strRole.equalsIgnoreCase( "Having"))
          {
            m_having = (IHaving)getModel().getObject( mdoObject.getFQID());
            if( m_having == null)
            {
              m_having = (IHaving)getModel().getObjectFactory().createObjectFromOMRObject( mdoObject);
              m_having.setParentQuery( this);

              m_having.loadFromOMR( iAdapter);
              m_having.addNotifyListener( this);
            }
          }
        }
        else if( strType.equals( "Select"))
        {
          String strRole = ((Select)mdoObject).getTransformRole();

          // An InLineView Select always becomes the FROM, overriding any join picked so far, and
          // is also kept as an inline subquery.
          if( strRole.equalsIgnoreCase( "InLineView"))
          {
            ISubquery iSubquery = (ISubquery)getModel().getObject( mdoObject.getFQID());
            if( iSubquery == null)
            {
              iSubquery = (ISubquery)getModel().getObjectFactory().createObjectFromOMRObject( mdoObject);
              iSubquery.setTransformModel(m_transformModel);

              iSubquery.setParentQuery( this);
              iSubquery.setParent( this);

              iSubquery.loadFromOMR( iAdapter);
              iSubquery.addNotifyListener( this);
            }

            if( !m_lInlineSubqueries.contains( iSubquery))
            {
              m_lInlineSubqueries.add( iSubquery);
            }

              m_sourceOfFrom = iSubquery;
          }
          else if( strRole.equalsIgnoreCase( "SUBQUERY"))
          {
              // Check if it was a subquery or an inline view

            Select mdoSubquery = (Select)mdoObject;
            // A SUBQUERY Select is kept as an inline subquery only when it feeds no target
            // transformation, has at least one classifier target, and its first target has no
            // variables; other SUBQUERY Selects are not loaded here.
            List lTargetTrans = mdoSubquery.getTargetTransformations();
            if( lTargetTrans.isEmpty())
            {
              List lClsTargets = mdoSubquery.getClassifierTargets();
              if( !lClsTargets.isEmpty())
              {
                QueryTable mdoTarget = (QueryTable)lClsTargets.get( 0);
                List lVariables = mdoTarget.getVariables();

                if( lVariables.isEmpty())
                {
                  ISubquery iSubquery = (ISubquery)getModel().getObject( mdoSubquery.getFQID());
                  if( iSubquery == null)
                  {
                    iSubquery = (ISubquery)getModel().getObjectFactory().createObjectFromOMRObject( mdoSubquery);
                    iSubquery.setTransformModel(m_transformModel);
                    iSubquery.setParentQuery( this);

                    iSubquery.loadFromOMR( iAdapter);
                    iSubquery.addNotifyListener( this);
                  }

                  if( !m_lInlineSubqueries.contains( iSubquery))
                  {
                    m_lInlineSubqueries.add( iSubquery);
                  }
                }
              }
            }
          }
        }
      }
    }

    // If we don't have a FROM object, set the first query source table as the FROM object
    if( m_sourceOfFrom == null && m_lSourceTables.size()>0)
    {
      // As a fallback, when there is no join or inline view, the first source table becomes the
      // FROM; whichever FROM results is then parented to this query.
      m_sourceOfFrom = (ISQLSource)m_lSourceTables.get( 0);
    }
    if( m_sourceOfFrom != null)
    {
        m_sourceOfFrom.setParent( this);
    }

    // GROUP BY and ORDER BY come from their own associations; each is reused by FQID or created
    // with the factory and loaded.
    GroupByClause mdoGroupBy = mdoSelect.getGroupByForSelect();
    if( mdoGroupBy != null)
    {
      m_groupBy = (IGroupBy)getModel().getObject( mdoGroupBy.getFQID());
      if( m_groupBy == null)
      {
        m_groupBy = getModel().getObjectFactory().createSQLGroupBy( mdoGroupBy.getFQID());
        m_groupBy.setParentQuery( this);

        m_groupBy.loadFromOMR( iAdapter);
        m_groupBy.addNotifyListener( this);
      }
    }

    OrderByClause mdoOrderBy = mdoSelect.getOrderByForSelect();
    if( mdoOrderBy != null)
    {
      m_orderBy = (IOrderBy)getModel().getObject( mdoOrderBy.getFQID());
      if( m_orderBy == null)
      {
        m_orderBy = getModel().getObjectFactory().createSQLOrderBy( mdoOrderBy.getFQID());
        m_orderBy.setParentQuery( this);

        m_orderBy.loadFromOMR( iAdapter);
        m_orderBy.addNotifyListener( this);
      }
    }

    loadQueryProperties( iAdapter);

    loadSelectResults( iAdapter, mdoSelect);

    // The setters used while loading the properties may record undo and fire events, so the
    // changed flag is reset afterwards and a freshly loaded query is not marked as changed.
    setChanged( false);
  }

  // Load the property sets / properties of the query
  protected void loadQueryProperties( OMRAdapter iAdapter)
      throws MdException, RemoteException
  {
     setUploadUsingBulkload( loadStringOptionFromOMR( iAdapter, PROPERTY_SET_ROLE,
         PROPERTY_NAME_USE_BULKLOAD, DEFAULT_VALUE_NO).equalsIgnoreCase( DEFAULT_VALUE_YES));
     setBulkloadOptions( loadStringOptionFromOMR( iAdapter, PROPERTY_SET_ROLE, 
         PROPERTY_NAME_BULKLOAD_OPTIONS, ""));

     setUseDistinct( loadStringOptionFromOMR( iAdapter, PROPERTY_SET_NAME_SELECT,
         PROPERTY_NAME_DISTINCT, DEFAULT_VALUE_NO).equalsIgnoreCase( DEFAULT_VALUE_YES));
     setUseImplicit( loadStringOptionFromOMR( iAdapter, PROPERTY_SET_NAME_SELECT, 
         PROPERTY_NAME_IMPLICIT, DEFAULT_VALUE_NO).equalsIgnoreCase( DEFAULT_VALUE_YES));
  }

  protected void loadSelectResults(OMRAdapter iAdapter, Select mdoSelect)
      throws MdException, RemoteException
  {
    // A container is created on first load if none was set. When select results are not saved, no
    // mappings or excluded-column lists are loaded into it.
    if( m_selectResults == null)
    {
      m_selectResults = new SelectResultsContainer( createIDForNewObject(), getModel(), this);
      m_selectResults.addNotifyListener( this);
    }

    if( isSaveSelectResults())
    {
        IPersistableObject[] aColumns;

        aColumns = loadCustomListFromOMR(iAdapter, "ColumnsExcludedFromMapping");
        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
        {
            m_selectResults.getListOfColumnsExcludedFromMapping().add(aColumns[iColumn]);
        }

        aColumns = loadCustomListFromOMR(iAdapter, "ColumnsExcludedFromPropagation");
        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
        {
            m_selectResults.getListOfColumnsExcludedFromPropagation().add(aColumns[iColumn]);
        }

        List lFMs = mdoSelect.getFeatureMaps();
        for(int iFM = 0; iFM < lFMs.size(); iFM++)
        {
            FeatureMap mdoFM = (FeatureMap)lFMs.get( iFM);
            SQLMapping mapping;

            // Mappings are reused by FQID when they are already in the model. Each one is made
            // expression-editable, and ordinary mappings get automatic typing before they are
            // added to the container.
            mapping = (SQLMapping)getModel().getObject(mdoFM.getFQID());
            if( mapping == null)
            {
                mapping = (SQLMapping)getModel().getObjectFactory().createSQLMapping( mdoFM.getFQID(), m_selectResults);
                mapping.loadFromOMR( iAdapter);
            }
            mapping.setExpressionAllowed( true);  // Allow the mapping expression to be edited
            if( mapping.isOrdinary())
            {
              mapping.setAutoType( true);
            }
            m_selectResults.addMapping( mapping);
        }
    }
  }

  public void deleteFromOMR( OMRAdapter iAdapter)
      throws MdException, RemoteException
  {
    // A new object was never saved, so there is nothing to delete. Otherwise the FROM and the
    // present clauses are deleted first, the target table only when it is an alias table, and then
    // the query itself through the superclass.
    if( isNew())
    {
        return;
    }

    if( m_sourceOfFrom != null)
    {
        m_sourceOfFrom.deleteFromOMR( iAdapter);
    }

    if( m_where != null)
    {
        m_where.deleteFromOMR( iAdapter);
    }
    if( m_having != null)
    {
        m_having.deleteFromOMR( iAdapter);
    }
    if( m_orderBy != null)
    {
        m_orderBy.deleteFromOMR( iAdapter);
    }
    if( m_groupBy != null)
    {
        m_groupBy.deleteFromOMR( iAdapter);
    }
    if( m_targetTable instanceof IAliasTable)
    {
      m_targetTable.deleteFromOMR( iAdapter);
    }

    super.deleteFromOMR( iAdapter);
  }

  public Map getOMRLoadTemplateMap()
  {
    // Adds ClassifierSources, ClassifierTargets and TransformationSources to the Select entry so
    // that loading fetches them. The list is created when the superclass map has none, and
    // appended to otherwise.
    Map map = super.getOMRLoadTemplateMap();

    List lAssociations = (List)map.get( getOMRType());
    if( lAssociations == null)
    {
      lAssociations = new ArrayList();
      lAssociations.add( "ClassifierSources");
      lAssociations.add( "ClassifierTargets");
      lAssociations.add( "TransformationSources");

      map.put( getOMRType(), lAssociations);
    }
    else
    {
      lAssociations.add( "ClassifierSources");
      lAssociations.add( "ClassifierTargets");
      lAssociations.add( "TransformationSources");
    }

    return map;
  }

  public void updateIDs( Map changedIDMap)
  {
    // Passes the changed-ID map to joins, source tables, WHERE, HAVING, ORDER BY, GROUP BY, inline
    // subqueries, and the subqueries and case statements of the select results. Subquery sources
    // and the FROM root are not visited on their own.
    super.updateIDs( changedIDMap);

    for( int i = 0; i < m_lJoinObjects.size(); i++)
    {
      ((IJoin)m_lJoinObjects.get( i)).updateIDs( changedIDMap);
    }

    for( int i = 0; i < m_lSourceTables.size(); i++)
    {
      ((ISourceTable)m_lSourceTables.get( i)).updateIDs( changedIDMap);
    }

    // Update WHERE/HAVING ID
    if( m_where != null)
    {
        m_where.updateIDs( changedIDMap);
    }
    if( m_having != null)
    {
        m_having.updateIDs( changedIDMap);
    }

    // Update ORDER BY ID
    if( m_orderBy != null)
    {
        m_orderBy.updateIDs( changedIDMap);
    }

    // Update GROUP BY ID
    if( m_groupBy != null)
    {
        m_groupBy.updateIDs( changedIDMap);
    }

    // Inline Subqueries updates
    for( int i = 0; i < m_lInlineSubqueries.size(); i++)
    {
      ((ISubquery)m_lInlineSubqueries.get( i)).updateIDs( changedIDMap);
    }

    // Select IDs:  Subqueries and Case Statements
    if( m_selectResults != null )
    {
      List lSubqueries = m_selectResults.getSubqueryList();
      for( int i=0;i<lSubqueries.size();i++)
      {
        ((ISubquery)lSubqueries.get( i)).updateIDs( changedIDMap);
      }

      List lCaseStats = m_selectResults.getCaseStatementList();
      for( int i=0;i<lCaseStats.size();i++)
      {
        ((ICaseStatement)lCaseStats.get( i)).updateIDs( changedIDMap);
      }
    }
  }

  public Map getOMRCheckOutTemplateMap()
  {
    // No check-out, copy or export template is defined for a query; all three methods return null.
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

    // Undoable classes
  private class SetSourceOfFromUndoable extends AbstractUndoableEdit
  {
    /**
     * Undo and redo reapply the value through setSourceOfFromImpl, which restores the field and
     * fires the change event without reconnecting data sources. die drops both references.
     */
    private ISQLSource m_oldSourceOfFrom;
    private ISQLSource m_newSourceOfFrom;

    public SetSourceOfFromUndoable( ISQLSource oldSourceOfFrom, ISQLSource newSourceOfFrom)
    {
      m_oldSourceOfFrom = oldSourceOfFrom;
      m_newSourceOfFrom = newSourceOfFrom;
    }

    public void undo()
    {
      super.undo();

      setSourceOfFromImpl( m_oldSourceOfFrom);
    }

    public void redo()
    {
      super.redo();

      setSourceOfFromImpl( m_newSourceOfFrom);
    }

    public void die()
    {
      super.die();

      m_newSourceOfFrom = null;
      m_oldSourceOfFrom = null;
    }
  }

  private class SetTargetTableUndoable extends AbstractUndoableEdit
  {
    /**
     * Undo and redo go through setTargetTable, so the listener registration moves along with the
     * table.
     */
    private ITable m_oldTargetTable;
    private ITable m_newTargetTable;

    public SetTargetTableUndoable( ITable oldTargetTable, ITable newTargetTable)
    {
      m_oldTargetTable = oldTargetTable;
      m_newTargetTable = newTargetTable;
    }

    public void undo()
    {
      super.undo();

      setTargetTable( m_oldTargetTable);
    }

    public void redo()
    {
      super.redo();

      setTargetTable( m_newTargetTable);
    }

    public void die()
    {
      super.die();

      m_newTargetTable = null;
      m_oldTargetTable = null;
    }
  }

  private class AddClauseUndoable extends AbstractUndoableEdit
  {
    /**
     * Undo removes the clause and redo adds it back; removeClause queues it for deletion, and
     * addClause takes it off that list again.
     */
    private IClause m_clause;

    public AddClauseUndoable( IClause clause)
    {
      m_clause = clause;
    }

    public void undo()
    {
      super.undo();

      removeClause( m_clause);
    }

    public void redo()
    {
      super.redo();

      addClause( m_clause);
    }

    public void die()
    {
      super.die();

      m_clause = null;
    }
  }

  private class RemoveClauseUndoable extends AbstractUndoableEdit
  {
    /**
     * The inverse of AddClauseUndoable: undo re-adds the clause and redo removes it.
     */
    private IClause m_clause;

    public RemoveClauseUndoable( IClause clause)
    {
      m_clause = clause;
    }

    public void undo()
    {
      super.undo();

      addClause( m_clause);
    }

    public void redo()
    {
      super.redo();

      removeClause( m_clause);
    }

    public void die()
    {
      super.die();

      m_clause = null;
    }
  }

  private class SetBulkloadOptionsUndoable extends AbstractUndoableEdit
  {
    /**
     * Undo and redo reapply the stored text through the public setter, which compares ignoring
     * case and fires the options-changed event.
     */
    private String m_oldBulkloadOptions;
    private String m_newBulkloadOptions;

    public SetBulkloadOptionsUndoable( String oldBulkloadOptions, String newBulkloadOptions)
    {
      m_oldBulkloadOptions = oldBulkloadOptions;
      m_newBulkloadOptions = newBulkloadOptions;
    }

    public void undo()
    {
      super.undo();

      setBulkloadOptions( m_oldBulkloadOptions);
    }

    public void redo()
    {
      super.redo();

      setBulkloadOptions( m_newBulkloadOptions);
    }
  }

  private class SetUploadUsingBulkloadUndoable extends AbstractUndoableEdit
  {
    /**
     * Undo and redo reapply the stored flag through setUploadUsingBulkload, which fires
     * BulkloadChanged.
     */
    private boolean m_oldUploadUsingBulkload;
    private boolean m_newUploadUsingBulkload;

    public SetUploadUsingBulkloadUndoable( boolean oldUploadUsingBulkload, boolean newUploadUsingBulkload)
    {
      m_oldUploadUsingBulkload = oldUploadUsingBulkload;
      m_newUploadUsingBulkload = newUploadUsingBulkload;
    }

    public void undo()
    {
      super.undo();

      setUploadUsingBulkload( m_oldUploadUsingBulkload);
    }

    public void redo()
    {
      super.redo();

      setUploadUsingBulkload( m_newUploadUsingBulkload);
    }
  }

  private class SetUseDistinctUndoable extends AbstractUndoableEdit
  {
    /**
     * Undo and redo reapply the stored flag through setUseDistinct, which fires
     * UseDistinctChanged.
     */
    private boolean m_oldUseDistinct;
    private boolean m_newUseDistinct;

    public SetUseDistinctUndoable( boolean oldUseDistinct, boolean newUseDistinct)
    {
      m_oldUseDistinct = oldUseDistinct;
      m_newUseDistinct = newUseDistinct;
    }

    public void undo()
    {
      super.undo();

      setUseDistinct( m_oldUseDistinct);
    }

    public void redo()
    {
      super.redo();

      setUseDistinct( m_newUseDistinct);
    }
  }

  private class SetUseImplicitUndoable extends AbstractUndoableEdit
  {
    /**
     * Undo and redo reapply the stored flag through setUseImplicit, which fires
     * UseImplicitChanged.
     */
    private boolean m_oldUseImplicit;
    private boolean m_newUseImplicit;

    public SetUseImplicitUndoable( boolean oldUseImplicit, boolean newUseImplicit)
    {
      m_oldUseImplicit = oldUseImplicit;
      m_newUseImplicit = newUseImplicit;
    }

    public void undo()
    {
      super.undo();

      setUseImplicit( m_oldUseImplicit);
    }

    public void redo()
    {
      super.redo();

      setUseImplicit( m_newUseImplicit);
    }
  }
}
