package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.data.impl.TableUtil;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.BaseTransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLPort;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
  *<p>
 * Description:  A transform model for a SQL Join transform. This object uses a 
 *  SELECT query to represent the SQL. It contains a data source for the physical 
 *  tables in the FROM statment along with the port descriptions to those sources. 
 *  It also keeps track of the mappings and calculated columns.
 *</p>
 */
public class SQLJoinTransformModel extends AbstractDataTransform implements ISQLTransform  
{

  private final static String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.sql.SQL";
  private final static String TRANSFORMATION_ROLE  = "com.ralnoro.wadmin.transforms.sql.SQL";
  private static final String ARM_DISPLAY_NAME = "SQLJoin";

  private final static String AUTOMATICALLY_JOIN_KEY = "DiagramPanel.AutomaticallyJoin";
  private final static String PROPERTY_SET_ROLE            = "SQLModelOptions";
  private final static String PROPERTY_NAME_PASSTHRU       = "PASSTHRU";
  private final static String PROPERTY_NAME_TARGET_PASSTHRU       = "TARGETPASSTHRU";
  private static final String PROPERTY_NAME_SQL_OPTIONS    = "ADDITIONALSQLOPTIONS";
  private static final String PROPERTY_NAME_MAGIC          = "magic";
  private static final String PROPERTY_NAME_BUFFER_SIZE    = "buffersize";
  private static final String PROPERTY_NAME_INOBS          = "inobs";
  private final static String PROPERTY_NAME_OUTOBS         = "outobs";
  private final static String PROPERTY_NAME_THREADS        = "threads";
  private final static String PROPERTY_NAME_SPDSPARALLELJOIN = "plljoin";
  private final static String PROPERTY_NAME_SPDS_OPTIONS   = "AdditionalSPDSOptions";
  private final static String PROPERTY_NAME_PRETARGETPASSTHRUACTION = "preTargetPassthruAction";
  private final static String PROPERTY_NAME_AUTOJOIN       = "AutoJoin";
  private final static String PROPERTY_NAME_DEBUG          = "DEBUG";
  private final static String PROPERTY_TARGET_TABLE_SET_ROLE = "TargetTableOptions";
  private final static String PROPERTY_NAME_INSERTBUFF     = "insertbuff";
  private final static String PROPERTY_NAME_ADDITIONAL_OPTIONS     = "AdditionalOptions";
  private final static String DEFAULT_VALUE_YES            = "YES";
  private final static String DEFAULT_VALUE_NO             = "NO";
  private final static boolean DEFAULT_PASSTHRU            = false;
  private final static boolean DEFAULT_TARGET_PASSTHRU      = true;
  private final static boolean DEFAULT_MAGIC               = false;

  /**
   * Whether the transform model will attempt to create code that connects directly to the database if possible.
  */
  private boolean m_bPassThru;
  private boolean m_bTargetIsPassThru;

  /**
   * Specifies what action will be taken on the target table prior to the passthrough insert statement.
  */
  private String m_sPreTargetPassThruAction;

  /**
   * Additional SQL options, specified by the user, that will be added to the generated query.
  */
  private String m_sSQLOptions;

  /**
   * Whether the magic option will be added to the generated query.
  */
  private boolean m_bSuggestSortMergeJoin;

  /**
   * The size of the SQL internal buffers.
  */
  private String m_sBufferSize;

  /**
   * The maximum number of rows that will be read from an input table.
  */
  private String m_sMaxInputRows;

  /**
   * The maximum number of rows that will be output from the query.
  */
  private String m_sMaxOutputRows;

  /**
   * The thread option for specifying whether the transform uses threading.
  */
  private String m_sThreads;

  /**
   * The SPDS parallel join option for specifying whether the transform uses a parallel join.
  */
  private String m_sSPDSParallelJoin;

  /**
   * Additional SPDS options, specified by the user, that will be added to the generated SPDS options.
  */
  private String m_sSPDSOptions;

  /**
   * Whether the transform model will automatically make joins between tables when creating links.
  */
  private boolean m_bAutoJoin;

  /**
   * Whether generation and execution of the query will use extra debugging options.
  */
  private boolean m_bIsDebug;

  /**
   * A description that can be added to the SQL query that defines what this query does.
  */
  private String m_sCreateDescription;

  /**
   * The SELECT query containing all of the SQL.
  */
  protected IQuery m_query;

  /**
   * The list of ports for input tables.
  */
  private List m_lInputPortDescriptions;

  /**
   * When false, updatePortDescriptions does nothing. This prevents multiple updates of the port descriptions.
  */
  private boolean m_bUpdatePortDescriptions;

  private ISelectResultsContainer m_mappingContainer;

  /**
   * Whether all of the source tables are SPDS tables.
  */
  private boolean m_bSPDSTables;

  /**
   * Whether the transform model can pass the SQL directly to the database for execution.
  */
  private boolean m_bPassThruEnabled;
  /**
   * Whether the transform model can pass the SQL directly to the target table for execution.
  */
  private boolean m_bTargetPassThruEnabled;
  
  private IDBMSType m_dbmsType;

  /**
   * True when the old target options on the query could not be copied during load, so they are kept on the query.
  */
  private boolean m_bKeepQueryTargetOptions = false;
  
  protected String getDefaultDBIDirectExecValue() {
    return "DBIDIRECTEXEC";
  }
  protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, com.ralnoro.services.ServiceException, MdException {
    IPromptModel model = super.createOptionModel();
    //show the DBI direct exec option and set its default value
    IPromptDefinitionValue dbiDirectExec = model.getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC");
    //dbiDirectExec can potentially be null, if it's not, do this stuff
    if(dbiDirectExec != null) {
      //it's potentially in a hidden bucket, we need to not hide it anymore
      dbiDirectExec.setHidden(false);
      // Subclasses change the default by overriding getDefaultDBIDirectExecValue.
      dbiDirectExec.setDefaultValue( getDefaultDBIDirectExecValue() );
    }
    return model;
  }
  /**
   * Constructor - creates the model instance, called from the ObjectFactory.
   *
   * @param sID The ID of the model.
   * @param model The IModel instance that can be used to reference the dada model.
  */
  public SQLJoinTransformModel(String sID, IModel model) {
    // The base class must be built first. Condition templates are then registered before any
    // settings use them.
    super(sID,model);
    createConditionActionSetTemplates();
    m_bPassThru = DEFAULT_PASSTHRU;
    m_bSuggestSortMergeJoin = DEFAULT_MAGIC;
    m_bTargetIsPassThru = DEFAULT_TARGET_PASSTHRU;
    // Auto-join defaults to true when the workspace defaults file does not set it.
    m_bAutoJoin = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(AUTOMATICALLY_JOIN_KEY,true);
    m_sBufferSize          = "";
    m_sMaxInputRows        = "";
    m_sMaxOutputRows       = "";
    m_sSPDSOptions         = "";
    m_sSQLOptions          = "";
    m_sCreateDescription   = "";
    m_sSPDSParallelJoin    = "systemdefault";
    m_sPreTargetPassThruAction        = "delete";
    m_sThreads             = "systemdefault";
    m_bSPDSTables          = false;
    m_bPassThruEnabled      = false;
    m_bTargetPassThruEnabled = false;
    m_bIsDebug             = false;
    // m_bPassThru is still false here, so the default type is recorded with SAS execution.
    setDBMSType(DBMSTypeFactory.getDefaultType());
    // Adding or removing a port fires the two named events, and the list accepts only ISQLPort
    // entries.
    m_lInputPortDescriptions = new ModelList( this, 
                              new String[] {"SQLJoinTransformModel:PortAdded",
                                            "SQLJoinTransformModel:PortRemoved"}, 
                              0,
                              ISQLPort.class);
    
    m_bUpdatePortDescriptions = true;
    // Only a new model builds its query here. A loaded model gets its query in loadFromOMR.
    if( isNew() ) 
    {
      m_query  = getModel().getObjectFactory().createNewSQLQuery(getID());
      // The mapping container shares the query's id. The transform listens to both it and the
      // query.
      m_mappingContainer = new SelectResultsContainer(m_query.getID(), getModel(), m_query);
      m_mappingContainer.addNotifyListener(this);
      m_query.setSelectResults(m_mappingContainer);
      // Select results are not saved with the query, since the transform saves its mappings
      // itself.
      m_query.setSaveSelectResults(false);
      m_query.setTransformModel(this);
      m_query.addNotifyListener(this);
    }
  }

  public static String getTransformTypeID()
  {
    return TRANSFORMATION_CLASS;
  }

  /**
   * See ITransformModel.java.
  */
  protected String getTransformRole()
  {
    return TRANSFORMATION_ROLE;
  }

  /**
   * See ITransformModel.java.
  */
  protected String getTransformClass()
  {
    return TRANSFORMATION_CLASS;
  }

   /**
    * Provides a valid name for this IDataObject instance.  
    * 
    * @return a string that is a valid name for an IDataObject.
    */
  protected String getDefaultName()
  {
    return RB.getStringResource("SQLJoinTransformModel.Name.txt");
  }

  /**
   * See ITransformModel.java.
  */
  public void addDefaultSettings()
    throws MdException, RemoteException
  {
    // The first addInput creates the first port and the second joins a second input with an inner
    // join, so a new transform starts with two inputs and a work table view.
    addInput();
    addInput();
    addNewWorkTable();
    loadConditionActionSetTemplatesFromOMR();
  }

  /**
   * Override to ensure that when a work table is added, the type defaults to view.
   * See ITransform.java.
  */
  public IWorkTable addNewWorkTable() {
    // The work table and its view flag are undone as one step.
    startCompoundUndoable();
    try {
      IWorkTable dstTable = super.addNewWorkTable();
      dstTable.setView(true);
      return dstTable;
    } finally {
      endCompoundUndoable();
    }
  }

  /**
   * See IDisplayNameProvider.java.
  */
  public String getDisplayType()
  {
    return RB.getStringResource("SQLJoinTransformModel.Name.txt");
  }

 /**
   * Returns the name which should be used to display the model in the UI.
   * The display name must contain at least one non-whitespace character.
   * 
   * @return The name that should be displayed to the user.
   */
  public String getAbsoluteName()
  {
    return ARM_DISPLAY_NAME;
  }

  /**
   * Returns the maximum number of data sources on the transform.
   *
   * @return Integer.MAX_VALUE which indicates that the transform can have any number of sources. 
   */
  protected int getMaximumDataSourceCount() 
  {
    return Integer.MAX_VALUE;
  }

  /**
   * Returns all of the port descriptions for the ports on this object.  Each port description
   *  indicates the name of the port and what table is current linked to it.
   *
   * @return An array of the port descriptions that are found on this object.
  */
  public ISQLPort[] getPortDescriptions() {
   // The returned array follows port order, so element 0 is port 1.
   return (ISQLPort[]) m_lInputPortDescriptions.toArray(new ISQLPort[m_lInputPortDescriptions.size()]);
  } 

  protected void createConditionActionSetTemplates() {
    getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
    getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
    getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");    
  }

  /**
   * Returns the list of port descriptions (ISQLPort objects).
  */
  public java.util.List getPortDescriptionList() {
    return m_lInputPortDescriptions;
  }
 
  /**
   * Removes a data source from the from clause in the SELECT query, specified by the index.
   *
   * @param iPortIndex The index of the data source that will be removed.
  */
  public void removeQuerySourceTable(int iPortIndex) {
    startCompoundUndoable();
    try {
      // Port indexes are one-based. Port 1 is list index 0.
      ISQLPort portDesc = (ISQLPort) m_lInputPortDescriptions.get(iPortIndex - 1);
      ISourceTable source = (ISourceTable) portDesc.getObject();
      // A port without a source table has nothing to remove.
      if( source == null ) return;
      IClause parent = source.getParent();
      IQuery query = null;
      if( !(parent instanceof IQuery) ) {
        query = parent.getParentQuery();
      } else {
        query = (IQuery) parent;
      }
      query.removeQuerySourceTable(source);
      // The port is emptied after the query has dropped the table.
      portDesc.setObject(null);
    } finally {
      endCompoundUndoable();
    }
  }

  /**
   * Updates the name of a particular port on the transform.
   *
   * @param iPortIndex The index of the port to update the name on.
   * @param sName The new name for the port.
  */
  public void updatePortDescriptionName(int iPortIndex, String sName)
  {
    // One-based port index, as in the other port methods.
    ISQLPort portDesc = (ISQLPort) m_lInputPortDescriptions.get(iPortIndex - 1);
    portDesc.setName(sName);
    fireModelChangedEvent("DataTransform.InputUpdated", portDesc);
  }

  /**
   * Adds a physical table to the FROM list of the SELECT query with an alias name. 
   *  This also adds it as a data source of the query. The physical table is 
   *  wrapped by an aliased table.
   *
   * @param iPortIndex The index of the port to add the table to.
   * @param source The physical table, which might be a disconnected deleted source.
   * @param aliasName The alias name to give the table.
  */
  public void addAliasedDataSource(int iPortIndex, IDataObject source, String aliasName) {
    startCompoundUndoable();
    try {
      ISQLPort port = (ISQLPort) m_lInputPortDescriptions.get(iPortIndex - 1);
      IObject container = port.getObjectContainer();
      IQuery query = null;
      if( container instanceof IQuery ) {
        query = (IQuery) container;
      } else if( container instanceof IJoin ) {
        query = ((IJoin) container).getParentQuery();
      }
      ISourceTable srcTable = null;
      // An existing source table aliasing the same physical object (compared by identity) is
      // reused before any new one is made.
      List lSQLSources = query.getFragmentedSourceObjects();
      ISQLSource sqlSrc;
      int index;
      ITable aliasedTable;
      for( index = 0; index < lSQLSources.size(); index++ ) {
        sqlSrc = (ISQLSource) lSQLSources.get(index);
        if( sqlSrc instanceof ISourceTable ) {
          aliasedTable = ((ISourceTable)sqlSrc).getAliasedTable();
          if( aliasedTable == source ) {
            srcTable = (ISourceTable) sqlSrc;
            break;
          }
        }
      }
      if( srcTable == null ) {
        // Next, a previously deleted source table for this table is restored, keeping its earlier
        // settings.
        srcTable = query.getDeletedSourceTable((ITable) source);
      }
      if( srcTable == null ) {
        srcTable = query.addQuerySourceTable((IPhysicalTable) source);
      } else {
        // make sure that it is added to the sources of the query
        // it has been removed at some point if it was returned
        //  by getDeletedSourceTable().
        query.addQuerySourceTable(srcTable);
      }
      // Source attributes are recomputed once the table is in the query, so passthrough and SPDS
      // state include it.
      updateSourceTableTypesAttributes();
      //update the source table's alias name
      srcTable.setAliasName( aliasName );
      // A port in a join fills the side named by the port. Otherwise the table becomes the whole
      // FROM source.
      if( container instanceof IJoin ) {
        String sSide = port.getJoinSide();
        if( sSide.equalsIgnoreCase("Left") ) {
          ((IJoin)container).setLeftSide(srcTable);
        } else {
          ((IJoin)container).setRightSide(srcTable);
        }
      } else {
        query.setSourceOfFrom(srcTable);
      }
      String alias = srcTable.getName();
      // An empty alias falls back to the SAS table name for the port label.
      if( alias.length() == 0 ) {
        alias = ((IPhysicalTable) srcTable.getAliasedTable()).getSASTableName();
      }
      updatePortDescriptionName(iPortIndex, alias);  
    } finally {
      endCompoundUndoable();
    }
  }

 /**
   * Adds a data source to the transform.
   *
   * @param iSource The number of the input for the data source.
   * @param source The IDataObject of the data source to add.
  */
  public void addDataSource(int iSource, IDataObject source) {
    // Null and duplicate sources are ignored, so a table appears among the data sources at most
    // once.
    if( this.containsInDataSources(source) || source == null ) return;
    super.addDataSource(iSource,source);
  }

  /**
   * This is called after a new data source is added to the transform so that
   *  the source table attributes can be updated.
   *
   * @param source The IDataObject source that was added to the model.
  */
  protected void postAddDataSource(IDataObject source) {
    super.postAddDataSource(source);
    updateSourceTableTypesAttributes();
  }

  /**
   * This is called before a data source is removed from the transform.
   * 
   * @param source The IDataObject source that is being removed from the model. 
  */
  protected void preRemoveDataSource(IDataObject source) {
    super.preRemoveDataSource(source);
    updateSourceTableTypesAttributes();
    // Only work tables are removed from the query here. Each alias of the table is removed from
    // the query or subquery that holds it.
    if( source instanceof IWorkTable ) {
      ISourceTable[] aSources = m_query.findInAllQuerySourceTables((ITable) source);
      for(int index=0; index<aSources.length; index++) {
        ISourceTable qryTable = aSources[index];
        IClause parent = qryTable.getParent();
        // A source table with no parent is looked up first in the main query's list, then in each
        // subquery. Only the first subquery holding it is changed.
        if( parent == null) {
          List lSources = m_query.getQuerySourceTableList();
          if( lSources.contains(qryTable) ) {
            m_query.removeQuerySourceTable(qryTable);
          } else {
            //look in any subqueries for the tables
            List lSubqueries = m_query.getSubqueryList();
            for(int index2=0; index2<lSubqueries.size(); index2++ ) {
              IQuery subQuery = (IQuery) lSubqueries.get(index2);
              List lSubSources = subQuery.getQuerySourceTableList();
              if( lSubSources.contains(qryTable) ) {
                subQuery.removeQuerySourceTable(qryTable);
                break;
              }
            }
          }
        } else {
          IQuery query = null;
          if( parent instanceof IQuery ) {
            query = (IQuery) parent;
          } else {
            query = parent.getParentQuery();
          }
          // A clause without a parent query leaves the table in place.
          if( query != null ) {
            query.removeQuerySourceTable(qryTable);
          }
        }
      }
    }
  }
    

  /**
   * This is called before a data target is removed from the transform.
   * 
   * @param target The IDataObject target that is being removed from the model. 
  */
  protected void preRemoveDataTarget(IDataObject target) {
    super.preRemoveDataTarget(target);
    // Keeps the query's target in step with the transform's target. A transform without a query is
    // left alone.
    if( m_query != null ) {
      m_query.setTargetTable(null);
    }
  }

  /**
   * This is called after a target is removed from the transform so that
   *  the target table attributes can be updated.
   *
   * @param target The IDataObject target that was removed from the model.
  */
  protected void postRemoveDataTarget(IDataObject target) {
    super.postRemoveDataTarget(target);
    updateTargetTableTypesAttributes();
  }

  /**
   * This is called before a new data target is added to the transform.
   *
   * @param target The IDataObject target to add to the model.
  */
  protected void preAddDataTarget(IDataObject target) {
    super.preAddDataTarget(target);
    if( m_query != null ) {
      m_query.setTargetTable((ITable) target);
    }
  }

  protected void postAddDataTarget(IDataObject target) {
    super.postAddDataTarget( target );
    updateTargetTableTypesAttributes();
  }

  /**
   * Source tables are skipped because their options live on the query source tables, as shown in
   * getTableOptionObjects. Only target options are managed by the base class.
   */
  protected void postAddTransformTableOption( IDataObject table, boolean isSource ) {
    if ( isSource )
      return;
    super.postAddTransformTableOption( table, isSource );
  }

 protected void preRemoveTransformTableOptions( IDataObject table, boolean isSource ) {
   if ( isSource )
      return;
    super.preRemoveTransformTableOptions( table, isSource );
  }

 /**
  * Need to override what this method so that the table options of the 
  *  table in the from clause are the first one(s) in the list. This
  *  is so the preferences for the table in the from come before those
  *  for the target.
  */
  public ITransformTableOptions[] getTableOptionObjects()
  {
    ITransformTableOptions[] options;
    // Sources in FROM come first, then target options. For example, two joined sources and one
    // target give [source1, source2, target].
    List lTableOptions = new ArrayList();
    if( m_query != null ) {
      ISQLSource from = m_query.getSourceOfFrom();
      if( from != null ) {
        // get the real sources, not the IAliasTable objects
        ISourceTable[] sources = from.getSQLSourceTables();
        for( int iSrcs=0; iSrcs<sources.length; iSrcs++ ) {
          lTableOptions.add( sources[iSrcs].getTransformSourceTableOption() ); 
        }
      }
    }
    // get the target table option next
    options = super.getTableOptionObjects();
    for(int iTgt=0; iTgt< options.length; iTgt++) {
      lTableOptions.add( options[iTgt] );
    }
    // return the full list
    return (ITransformTableOptions[]) lTableOptions.toArray(new ITransformTableOptions[lTableOptions.size()]);
  }

  /**
   * See ITransform.java.
  */  
  public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes)
  {
    // Auto-join is switched off so re-adding source tables during the replacement does not create
    // extra joins. The old setting is restored in the finally block.
    boolean bAutoJoin = m_bAutoJoin;
    m_bAutoJoin = false;

    startCompoundUndoable();
			    
    try {
      for(int index=0; index<portIndexes.length; index++) {
        // Make sure that we replace the source of the table and it's corresponding alias table. 
        ISQLPort port = (ISQLPort) m_lInputPortDescriptions.get(portIndexes[index]-1);
        IObject source = port.getObject();
        if (source instanceof ISourceTable) {
          ITable table = ((ISourceTable) source).getAliasedTable();
          if (table == oldTable) {
            ISourceTable oldSrcTbl = (ISourceTable) source;
            IClause parent = oldSrcTbl.getParent();
            IQuery query = null;
            if( parent instanceof IQuery ) {
              query = (IQuery) parent;
            } else {
              query = parent.getParentQuery();
            }
            // The replacement source table keeps the old alias name, so references in the query
            // stay valid.
            ISourceTable newSrcTbl = getModel().getObjectFactory().createNewSQLSourceTable(getID());
            newSrcTbl.setAliasedTable(newTable);
            newSrcTbl.setAliasName(oldSrcTbl.getAliasName());
            // Columns are swapped while the old source table is still in the query, so expressions
            // and mappings can be redirected to the new table.
            query.replaceTableColumns(oldSrcTbl, newSrcTbl);	
            // Now replace the place holder source table and fix the links.
            oldSrcTbl.setParent(null);
            query.removeQuerySourceTable(oldSrcTbl);
            query.addQuerySourceTable(newSrcTbl);
            IObject object = port.getObjectContainer();		
            if( object instanceof IJoin ) {
              String sJoinSide = port.getJoinSide();
              if( sJoinSide.equalsIgnoreCase("Left") ) {
                ((IJoin)object).setLeftSide(newSrcTbl);
              } else {
                ((IJoin)object).setRightSide(newSrcTbl);
              }
            } else {
              ((IQuery)object).setSourceOfFrom(newSrcTbl);
            }
          }
        }
      }
      // The base class handles the remaining transform-level replacement after the query has been
      // rewired.
      super.replaceSourceTable(oldTable, newTable, columnsMap, portIndexes);
    } finally {
      m_bAutoJoin = bAutoJoin;
      endCompoundUndoable();
    }
  }

  /**
   * See ITransform.java.
   */
   protected void replaceSourceMappings(ITable oldTable, ITable newTable, Map columnsMap) {
   }
  
  /**
   * See ITransform.java.
   */  
  public void replaceSourceTable(ITable oldTable, ITable newTable,Map columnsMap) {
    startCompoundUndoable();
    try {
      replaceSourceMappings( oldTable, newTable, columnsMap);
      replaceSourceTableOptions( oldTable, newTable, columnsMap);
      ITable[] aTables = m_query.getSourcesInFrom();
      List lSrcTables = new ArrayList();
      for(int iTbl = 0; iTbl<aTables.length; iTbl++) {
        if( aTables[iTbl] instanceof IAliasTable ) {
          ITable aliasedTable = ((IAliasTable)aTables[iTbl]).getAliasedTable();
          if( aliasedTable == oldTable ) {
            lSrcTables.add( aTables[iTbl] );
          }
        }
      }
      // The old table is dropped from the data sources only if no alias in FROM still refers to
      // it. For example, a table aliased twice, with one alias replaced, stays a source.
      if( lSrcTables.size() == 0 ) {
        removeDataSource(oldTable);
      }
      // addDataSource ignores the new table if it is already a source.
      addDataSource(newTable);
	} finally {
	      endCompoundUndoable();
	}
  }
  
  /**
   * See ITransform.java.
   */  
  public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes)
  {
      startCompoundUndoable();
      try {
        // Query columns move to the new target before the base class replaces the target.
        m_query.replaceTableColumns(oldTable, newTable);
        super.replaceTargetTable(oldTable, newTable, columnsMap, portIndexes);
	} finally 
        {
          endCompoundUndoable();
	}
  }	  

  /**
   * The connected physical table could have been moved for validation at some
   *  point and this just unmoves them when the operation is completed.
  */
  protected void fixMovedTables() {
    ISourceTable[] srcs = getAllQuerySourceTables();
    for(int i=0; i<srcs.length; i++) {
      ISourceTable table = srcs[i];
      if(table.isMoved()) {
        table.resetAttributes();
      }
    }
  }
  
 /**
  * Called when something has changed that could cause the DBMS type of the transform to change.
 */
 private void updateDBMSType() {
   // The default SAS type is used unless passthrough is both possible and chosen.
   if ( !isPassThruEnabled() || !isPassThru() ) {
     setDBMSType(DBMSTypeFactory.getDefaultType());
   } else {
     ISQLSource from = m_query.getSourceOfFrom();
     ISourceTable[] srcs;
     if( from != null ) {
       srcs = from.getSQLSourceTables(); 
     } else {
       srcs = new ISourceTable[0]; 
     }
     ISourceTable sourceTable = null;
     // The first FROM source with an aliased table decides the DBMS type.
     for(int i=0; i<srcs.length; i++) {
       IPhysicalTable table = (IPhysicalTable) srcs[i].getAliasedTable();
       if( table != null ) {
         sourceTable = srcs[i];
         break;
       }
     }
     if (sourceTable != null) {
       try {
         // The table may need to be in the upload library before its DBMS type is read.
         // fixMovedTables undoes the move in every case.
         if ( sourceTable.isMoveTableToUploadLibrary() ) {
           sourceTable.moveTable();
         }
         setDBMSType(((IPhysicalTable) sourceTable.getAliasedTable()).getDBMSType());
       } finally {
         fixMovedTables();
       }
     } else {
       setDBMSType(DBMSTypeFactory.getDefaultType());
     }
   }
 }

 /**
  * This will be SAS by default and something else if passthrough is enabled.
 */
 protected void setDBMSType(IDBMSType dbmsType) {
   // Compared by identity, so setting the same type object again changes nothing.
   if ( m_dbmsType == dbmsType )
     return;

   m_dbmsType = dbmsType;
   // Passthrough uses the table's DBMS execution type with explicit code on. Otherwise the fixed
   // SAS execution type is used with explicit code off.
   if ( m_bPassThru && m_bPassThruEnabled ) {
     setDBMSExecutionType(dbmsType.getDBMSTypeID());
     setDBMSExecutionTypeName(dbmsType.getDBMSTypeName());
     setExplicitOn(true);
   } else {
     setDBMSExecutionType(109);
     setDBMSExecutionTypeName("SAS");
     setExplicitOn(false);
   }
 }

 public IDBMSType getDBMSType() {
   return m_dbmsType;
 }

 /**
  * Called to check to see if the SPDS table and passthrough attributes of the transform should be updated.
 */
 private void updateSourceTableTypesAttributes() {
   try {
     // Tables flagged for the upload library are moved first, so the SPDS and passthrough checks
     // see their moved state. The finally block moves them back.
     ISourceTable[] sourceTables = getAllQuerySourceTables();
     for (int i = 0; i < sourceTables.length; i++) {
       ISourceTable table = sourceTables[i];
       if ( table.isMoveTableToUploadLibrary() ) {
         table.moveTable();
       }
     }
     IPhysicalTable[] srcTables = new IPhysicalTable[sourceTables.length];
     // Both flags start true, so a query with no source tables counts as all-SPDS and
     // passthrough-capable.
     boolean spds = true;
     boolean passthru = true;
     for (int i = 0; i < sourceTables.length; i++) {
       ISourceTable table = sourceTables[i];
       if (!table.isSPDSTable()) {
         spds = false;
       }
       if (!table.isPassThruSupported()) {
         passthru = false;
       } else {
         // Entries stay null for tables without passthrough support. The array is only used when
         // every table supports it, so no nulls are present then.
         srcTables[i] = (IPhysicalTable) table.getAliasedTable();
       }
     }
     if ( passthru ) {
       try {
         // Passthrough also needs every source to be deployed on the same components of the
         // execution server.
         passthru = TableUtil.hasEqualDeployedComponents(getExecutionServer(), srcTables);
       } catch ( BadLibraryDefinitionException e ) {
         // A bad library definition is logged, and passthrough is off since the check never
         // passed.
         ModelLogger.getDefaultLogger().debug( "BadLibraryDefinitionException", e );
         passthru = false;
       }
     }
     setSPDSTables(spds);
     setPassThruEnabled(passthru);
     // The target flag depends on m_bPassThruEnabled, so it is recomputed after the source checks.
     updateTargetTableTypesAttributes(); // if source tables change, need to update target table to make sure passthrough is ok.
   } finally {
     fixMovedTables();
   }
 }

 /**
  * Returns value of whether passthrough is enabled for this transform model.
  * @return true when passthrough is enabled.
 */
 public boolean isPassThruEnabled() {
   return m_bPassThruEnabled;
 }

 /**
  * Used to set the PassThroughEnabled attribute when necessary.
 */
 private void setPassThruEnabled(boolean bPassThruEnabled) {
   if ( m_bPassThruEnabled == bPassThruEnabled )
     return;

   // The undo edit is recorded before the value changes, capturing old and new.
   if ( isUndoSupported() ) {
     undoableEditHappened(new SetPassThruEnabledUndoable(m_bPassThruEnabled, bPassThruEnabled));
   }

   m_bPassThruEnabled = bPassThruEnabled;

   fireModelChangedEvent("SQLJoinTransformModel:PassThruEnabledChanged", null);
   // The DBMS type depends on this flag, so it is recomputed after the event.
   updateDBMSType();
 }

 /**
  * Checks whether all the source tables for the SQL transform
  * are SPDS tables.
  * @return True when all the source tables are SPDS tables. 
 */
 public boolean isSPDSQuery() {
   return m_bSPDSTables;
 }

 /**
  * Sets whether all the source tables are SPDS tables.
 */
 private void setSPDSTables(boolean bSPDSTables) {
   if ( m_bSPDSTables == bSPDSTables )
     return;

   if ( isUndoSupported() ) {
     undoableEditHappened( new SetSPDSTablesUndoable(m_bSPDSTables, bSPDSTables));
   }

   m_bSPDSTables = bSPDSTables;

   fireModelChangedEvent("SQLJoinTransformModel:SPDSSourceTablesChanged", null);
 }

 /**
  * Called to check to see if the target table enabled attribute of the transform should be updated.
 */
 private void updateTargetTableTypesAttributes() {

   // get the target data table
   IDataObject[] targets = getDataTargets();
   // Target passthrough requires source passthrough. It also requires a first target that is a
   // physical table whose DBMS type supports passthrough. No target or a non-physical target gives
   // false.
   boolean targetPassThru = m_bPassThruEnabled; // initialize from member state

   if ( targets.length > 0 && targets[0] instanceof IPhysicalTable ) {
     IPhysicalTable table = (IPhysicalTable) targets[0];
     targetPassThru = targetPassThru && table.getDBMSType().isPassThroughSupported();
   } else {
     targetPassThru = false;
   }

   setTargetPassThruEnabled(targetPassThru);
 }

 /**
  * Returns value of whether target passthrough is enabled for this transform model.
  * @return true when target passthrough is enabled.
 */
 public boolean isTargetPassThruEnabled() {
   return m_bTargetPassThruEnabled;
 }

 /**
  * Used to set the TargetPassThroughEnabled attribute when necessary.
 */
 private void setTargetPassThruEnabled(boolean bTargetPassThruEnabled) {
   if ( m_bTargetPassThruEnabled == bTargetPassThruEnabled )
     return;

   if ( isUndoSupported() ) {
     undoableEditHappened(new SetTargetPassThruEnabledUndoable(m_bTargetPassThruEnabled, bTargetPassThruEnabled));
   }

   m_bTargetPassThruEnabled = bTargetPassThruEnabled;

   fireModelChangedEvent("SQLJoinTransformModel:TargetPassThruChanged", null);
 }

  /**
   * See IDeleteInputAvailable.java.
  */
  public boolean isAddInputAvailable()
  {
    return true;
  }

  /**
   * See IDeleteInputAvailable.java.
  */
  public boolean isDeleteInputAvailable()
  {
    
    // A transform never drops to zero inputs. With more than one port, deletion is offered only if
    // some port has no source attached.
    if( m_lInputPortDescriptions.size() == 1 ) {
      return false;
    }
    for( int index = 0; index < m_lInputPortDescriptions.size(); index++ ) {
      ISQLPort port = (ISQLPort) m_lInputPortDescriptions.get(index);
      if( port.getObject() == null ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Increments the counter of inputs on the transform model.  
   * This causes a change to the port descriptions, which notifies the graphic that
   * it should be redrawn.
  */
  public void addInput()
  {
    startCompoundUndoable();
    
    try {
	  // The first input binds a port directly to the query. Every later input wraps the current
	  // FROM source in a new inner join, and the port list is then rebuilt from the query.
	  if(m_lInputPortDescriptions.size()>0){  	
        // Port updates are suppressed while the join is built, so the notifications it triggers
        // cannot rebuild the ports mid-change.
        m_bUpdatePortDescriptions = false;
		try {  			
	        // we have to create a join for this one and add it to the from
			m_query.createAndInsertAJoinInFrom("Inner", m_query.getSourceOfFrom());
		} finally {
			m_bUpdatePortDescriptions = true;
			// One rebuild runs after the join is in place, even if the join creation threw.
			updatePortDescriptions();
		}
	  }	else {
		// An empty transform gets its first port here directly. It is reported as input 1.
		ISQLPort portDesc = new BaseSQLPort(createIDForNewObject(), getModel());
		m_lInputPortDescriptions.add(portDesc);
		portDesc.setObjectContainer(m_query);
		addInputImpl(portDesc, 1);
	  }

	} finally {
		endCompoundUndoable();
	}
 }

  /**
   * Does the actual job for addInput() after setting up the undoable.
   * 
   * @param portDesc The port description that is being added to the transform.
   * @param iPortIndex The input index that the port is being added to.
  */
  private void addInputImpl(ISQLPort portDesc, int iPortIndex)
  {
    // A null port means the last port in the list.
    if( portDesc == null ) {
      portDesc = (ISQLPort) m_lInputPortDescriptions.get(m_lInputPortDescriptions.size()-1);
    }
    if( isUndoSupported() ) {
      undoableEditHappened(new AddInputUndoable(portDesc, iPortIndex));
    }
    // An index of -1 fires the event without a port number.
    if( iPortIndex == -1 ) {
      fireModelChangedEvent("DataTransform.InputAdded", portDesc);
    } else {
      fireModelChangedEvent("DataTransform.InputAdded", portDesc, new Integer(iPortIndex));
    }
  }

 /**
   * Decrements the counter of inputs on the transform model.  
   * This causes a change to the port descriptions, which notifies the graphic that
   * it should be redrawn.
  */
  public void deleteInput()
  {
    startCompoundUndoable();
    
    try {
		// Ports are scanned from last to first. Only the last port with no source is deleted,
		// because of the break below.
		int start = m_lInputPortDescriptions.size()-1 ;
		for(int iPortIndex = start; iPortIndex>-1; iPortIndex--) {
			ISQLPort portDesc = (ISQLPort) m_lInputPortDescriptions.get(iPortIndex);
		if( portDesc.getObject() == null ) {
			try {
			IObject object = portDesc.getObjectContainer();
			// A port with no container has nothing to remove from the query. The finally blocks
			// still run.
			if( object == null ) return;
			if( object instanceof IJoin ) {
                // Get the ISQLSource that is not going to be deleted.
				IJoin oldJoin = (IJoin) object;
				String side = portDesc.getJoinSide();
				// When the empty port is on the left of a join, the join is replaced in FROM by
				// its right side, and the reverse for the right side. The join clause is then
				// removed.
				if( side != null && side.equals("Left" )) {
					m_query.replaceSourceInFrom(oldJoin, oldJoin.getRightSide());
				} else {
					m_query.replaceSourceInFrom(oldJoin, oldJoin.getLeftSide());
				}
				m_query.removeClause(oldJoin);				
			} else if( object instanceof ISubquery ) {
				// Remove the subquery from the FROM statement of the query.
				// Then set the subquery to null. 
				ISubquery subquery = (ISubquery) object;
                IClause parent = subquery.getParent();
                IQuery parentQuery = subquery.getParentQuery();
                // A subquery with no parent clause is used inside an expression, such as WHERE or
                // HAVING, so it is removed from those expressions.
                if(parent == null) {
                    // This is an orphaned subquery. 
                    // We need to look at the clauses of the parent query for this subquery like the WHERE clause or 
                    // the HAVING clause etc
                    parentQuery.removeSubqueryFromExpression(subquery);
				} else {
                    if(parentQuery == parent){
                        // Walks up a chain of inline subqueries, detaching each from the query
                        // that holds it, until the parent is no longer the parent query.
                        while(parentQuery == parent){    
                    	    subquery.setParent(null);    						   	     						   	 
                            parentQuery.removeInlineSubquery(subquery);
                            subquery = (ISubquery) parentQuery;
    					    parentQuery = subquery.getParentQuery();
    					    parent = subquery.getParent();    										   						   					
                    	}
                     } else {
                        subquery.setParent(null);
                        parentQuery.removeInlineSubquery( subquery );
                     }
                    // If the chain ended inside a join, that join is collapsed to its other side,
                    // as for a plain joined port.
                    if ( parent instanceof IJoin ) {
                    	IJoin oldJoin = (IJoin) parent;
                    	String side = portDesc.getJoinSide();
                    	if( side != null && side.equals("Left" )) {
                    		m_query.replaceSourceInFrom(oldJoin, oldJoin.getRightSide());
                    	} else {
                    		m_query.replaceSourceInFrom(oldJoin, oldJoin.getLeftSide());
                    	}
                    	m_query.removeClause(oldJoin);
                    }
                }
				
			} else {
  				IObject source = portDesc.getObject();
  				if( source instanceof IJoin ) {
                    IJoin oldJoin = (IJoin) source;
                    String side = portDesc.getJoinSide();
                    if( side != null && side.equals("Left" )) {
                        m_query.replaceSourceInFrom(oldJoin, oldJoin.getRightSide());
                     } else {
                        m_query.replaceSourceInFrom( oldJoin, oldJoin.getLeftSide() );
                     }
                    m_query.removeClause(oldJoin);                                    						
                } else {
  				    // A plain source is simply removed from FROM.
  				    m_query.replaceSourceInFrom((ISQLSource) source,null);
  				}
			}
		    
		} finally {
			m_bUpdatePortDescriptions = true;
		}
		break;
        }
		}
		
	} finally {
		endCompoundUndoable();
	}
  }

  /**
   * Does the actual job for deleteInput() after setting up the undoable.
   * 
   * @param portDesc The port description that is being removed from the
   *  the transform.
   * @param iPortIndex The port index associated with the port description that is
   *  being removed.
  */
  private void deleteInputImpl(ISQLPort portDesc, int iPortIndex)
  {
    if( isUndoSupported() ) {
      undoableEditHappened( new DeleteInputUndoable(portDesc, iPortIndex));
    }
    if( iPortIndex == -1 ) {
      fireModelChangedEvent("DataTransform.InputRemoved", portDesc);
    } else {
      fireModelChangedEvent("DataTransform.InputRemoved", portDesc, new Integer(iPortIndex));
    }
  }

  /**
   * See ITransform.java.
  */
  public int findInSourcePort(IPhysicalTable table) {
    // The result is the zero-based list index, not the one-based port number used elsewhere, or -1
    // if no port holds the table.
    for(int i=0; i< m_lInputPortDescriptions.size(); i++ ) {
      ISQLPort portDesc = (ISQLPort) m_lInputPortDescriptions.get(i);
      ISourceTable sourceTable = (ISourceTable) portDesc.getObject();
      
      if (sourceTable != null) {
        if ( sourceTable.containsAliasedTable(table) ) {
          
          String sSrcNodeId = sourceTable.getChangedNodeId();
          String sTableNodeId = table.getChangedNodeId();
          
          // now check to see that the nodeId on the source table matches the last changed node id on the query
          //  this ensures that we are dealing with the correct source
          IQuery query;

          IObject container = portDesc.getObjectContainer();
          // A port held by a join or subquery is resolved to that clause's parent query.
          if (!(container instanceof IQuery)) {
            container = ((IClause) container).getParentQuery();  
          }
          query = (IQuery) container;

          String sLastNodeId = query.getLastChangeNodeId();

          // The node-id check applies only when both the table's id and the query's last change id
          // are non-empty. All three ids must then match, otherwise this port is skipped. When the
          // check does not apply, the first port holding the table wins.
          if ( sTableNodeId != null && sTableNodeId.length() > 0 && 
               sLastNodeId  != null && sLastNodeId.length() > 0  ) {

            // the query has a currently changing id
            // if the tables node id is not the same as the change node, then don't add it.
            // we don't want to mix versions
            if ( !sTableNodeId.equals(sLastNodeId) ||
                 !sLastNodeId.equals(sSrcNodeId)   ) {
              continue;
            }
          }
          return i;
      } 
    }
  }
    return -1;
 }

 /**
 * See ITransform.java.
*/
public IColumn[] updateMappedColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget) {
   return m_mappingContainer.updateMappedColumnsToTargetTable(aSourceColumns, tblTarget);
}

 /**
 * See ITransform.java.
*/
public IColumn[] updateMappedColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns) {
   return m_mappingContainer.updateMappedColumnsToSourceTable( tblSource, aTargetColumns );
}

 /**
  * See ITransform.java.
 */
 public void mapColumns() {
    m_mappingContainer.mapColumns();
 }
 
  /**
  * See ITransform.java.
 */
 public void mapColumns(ITable tblSource, ITable tblTarget){
    m_mappingContainer.mapColumns(tblSource,tblTarget);
 }
 
/**
 * See ITransform.java.
*/
 public void mapColumns(IColumn[] aSources, IColumn[] aTargets){
   m_mappingContainer.mapColumns(aSources, aTargets);
 }
 
 /**
  * See ITransform.java.
 */
 public void mapColumns(IMappingRule[] aRules) {
     m_mappingContainer.mapColumns(aRules);
 } 
/**
 * See ITransform.java.
*/
 public void mapColumns(ITable tblSource, ITable tblTarget,IMappingRule[] aRules){
   m_mappingContainer.mapColumns(tblSource, tblTarget, aRules);
 }
 
/**
 * See ITransform.java.
*/
public void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules) {
   m_mappingContainer.mapColumns(aSources, aTargets,aRules);
}

/**
 * See ITransform.java.
*/
 public void propagateColumnsToSourceTables(){
 	m_mappingContainer.propagateColumnsToSourceTables();
 }
 
 /**
 * See ITransform.java.
*/
 public void propagateColumnsToSourceTables(int eNonWorkTableHandling){
   m_mappingContainer.propagateColumnsToSourceTables(eNonWorkTableHandling);
 }
 
 /**
 * See ITransform.java.
*/
 public void propagateColumnsToSourceTables(ITable[] aSourceTables,ITable[] aTargetTables){
   m_mappingContainer.propagateColumnsToSourceTables(aSourceTables, aTargetTables);
 }
 
 /**
 * See ITransform.java.
*/
 public void propagateColumnsToSourceTables(ITable[] aSourceTables,
                                            ITable[] aTargetTables, 
                                            int eNonWorkTableHandling) {
      m_mappingContainer.propagateColumnsToSourceTables(aSourceTables, aTargetTables, eNonWorkTableHandling);
 }
 
 /**
 * See ITransform.java.
 */
 public void propagateColumnsToTargetTables() {
   m_mappingContainer.propagateColumnsToTargetTables();
 }
  
 /**
 * See ITransform.java.
 */
 public void propagateColumnsToTargetTables(int eNonWorkTableHandling) {
    m_mappingContainer.propagateColumnsToTargetTables(eNonWorkTableHandling);
  }
 
  /**
   * See ITransform.java.
   */
  public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables) {
   m_mappingContainer.propagateColumnsToTargetTables( aSourceTables, aTargetTables);
  }
   
  /**
   * See ITransform.java.
   */
  public void propagateColumnsToTargetTables(ITable[] aSourceTables, 
        ITable[] aTargetTables,
        int eNonWorkTableHandling) {
   m_mappingContainer.propagateColumnsToTargetTables(aSourceTables, aTargetTables, eNonWorkTableHandling);
  }
  
  
  /**
   * See ITransform.java.
   */
  public IColumn[] propagateColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns) {
     return m_mappingContainer.propagateColumnsToSourceTable(tblSource, aTargetColumns);
  }


  /**
   * See ITransform.java.
   */
  public IColumn[] propagateColumnsToSourceTable(ITable tblSource,
    IColumn[] aTargetColumns, int eNonWorkTableHandling) {
      return m_mappingContainer.propagateColumnsToSourceTable( tblSource, aTargetColumns, eNonWorkTableHandling);
    } 
 	
/**
 * See ITransform.java.
*/
public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget) {
   return m_mappingContainer.propagateColumnsToTargetTable(aSourceColumns, tblTarget);
  }

/**
 * See ITransform.java.
*/
public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget, int eNonWorkTableHandling)  {
  return m_mappingContainer.propagateColumnsToTargetTable(aSourceColumns, tblTarget, eNonWorkTableHandling);
 }

  /**
   * See ITransform.java.
   */
  public void replaceSourceColumns(IColumn[] aOldColumns, IColumn[] aNewColumns) {
    m_mappingContainer.replaceSourceColumns(aOldColumns, aNewColumns);
  }

  /**
   * See ITransform.java.
   */
  public void replaceTargetColumns(IColumn[] aOldColumns, IColumn[] aNewColumns) {
  	m_mappingContainer.replaceTargetColumns( aOldColumns,aNewColumns);
  }

/**
 * See ITransform.java.
*/
public void removeSourceTableFromMappings(ITable tbl) {
 	 m_mappingContainer.removeSourceTableFromMappings(tbl);
  }

/**
 * See ITransform.java.
*/
public void removeSourceColumnFromMappings(IColumn column){
 	m_mappingContainer.removeSourceColumnFromMappings(column);
  }

/**
 * See ITransform.java.
*/
public void removeTargetTableFromMappings(ITable tbl){
	  m_mappingContainer.removeTargetTableFromMappings(tbl);
  }

/**
 * See ITransform.java.
*/
public void removeTargetColumnFromMappings(IColumn column){
  	m_mappingContainer.removeTargetColumnFromMappings(column);
  }
  
  /**
   * See ITransform.java.
   */
  public List getMappingsList() {
  	return m_mappingContainer.getMappingsList()	  ;
  }
  
 /**
 * See ITransform.java.
*/
 public IMapping addMapping(IColumn[] aSources, IColumn[] aTargets){
  	return m_mappingContainer.addMapping(aSources,aTargets);
 }
 
/**
 * See ITransform.java.
*/
public IMapping addMapping(IColumn[] aSourceColumns, IColumn[] aTargetColumns, String sType, IExpression oExpression) {
   return m_mappingContainer.addMapping(aSourceColumns,aTargetColumns, sType,oExpression);
  }

  public void addMapping(IMapping mapping) {
    m_mappingContainer.addMapping(mapping);
  }

 public void addMapping(int iMapping, IMapping mapping){
 	m_mappingContainer.addMapping(iMapping, mapping);
 }

 public void removeMapping( IMapping mapping ){
  	m_mappingContainer.removeMapping( mapping );
 }

  public boolean containsMapping(IMapping mapping){
  	return m_mappingContainer.containsMapping(mapping);
  }

  public IColumn[] getColumnsExcludedFromMapping() {
 		return m_mappingContainer.getColumnsExcludedFromMapping();
  }
  
  public List getListOfColumnsExcludedFromMapping() {
  	return m_mappingContainer.getListOfColumnsExcludedFromMapping();
  	}
  
  public IColumn[] getColumnsExcludedFromPropagation(){
  	return m_mappingContainer.getColumnsExcludedFromPropagation();
  }

  public List getListOfColumnsExcludedFromPropagation(){
  	return m_mappingContainer.getListOfColumnsExcludedFromPropagation();
  }

  /**
   * Sets the create description for the generated query.
   *
   * @param sCreateDescripion The create description to be set.
  */
  public void setCreateDescription(String sCreateDescripion) {
    if( m_sCreateDescription.equals(sCreateDescripion) ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetCreateDescriptionUndoable(m_sCreateDescription, sCreateDescripion));
    }
    m_sCreateDescription = sCreateDescripion;
    fireModelChangedEvent("SQLJoinTransformMOdel:CreateDescriptionChanged", null);
  }

  public String getCreateDescription() { 
    return m_sCreateDescription;
  }

  /**
   * Sets the addtional sql options for generated query.
   *
   * @param sOptions The SQL options to be set.
  */
  public void setSQLOptions(String sOptions) {
    if( m_sSQLOptions.equals(sOptions) ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));
    }
    m_sSQLOptions = sOptions;
    fireModelChangedEvent("SQLJoinTransformModel:SqlOptionsChanged", null);
  }

  public String getSQLOptions() { 
    return m_sSQLOptions;
  }

  /**
   * Sets whether the generated query will attempt to pass the SQL query to the 
   *  native database for execution.
   *
   * @param bPassThru Whether SQL should be passed to the database directly for execution.
  */
  public void setPassThru(boolean bPassThru) {
    if( m_bPassThru == bPassThru ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetPassThruUndoable(m_bPassThru, bPassThru));
    }
    m_bPassThru = bPassThru;
    fireModelChangedEvent("SQLJoinTransformModel:PassThroughChanged", null);
    // The target flag is recomputed before the DBMS type, and both depend on the new choice.
    updateTargetTableTypesAttributes();
    updateDBMSType();
  }

  public boolean isPassThru() { 
    return m_bPassThru;
  }

  public void setTargetPassThru(boolean bTargetPassThru) {
    if( m_bTargetIsPassThru == bTargetPassThru ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetTargetPassThruUndoable(m_bTargetIsPassThru, bTargetPassThru));
    }
    m_bTargetIsPassThru = bTargetPassThru;
    fireModelChangedEvent("SQLJoinTransformModel:TargetPassThroughChanged", null);
  }

  public boolean isTargetPassThru() { 
    return m_bTargetIsPassThru;
  }

  /**
   * Sets the action that will be taken on the target table prior to the creating passthrough statement.
   *
   * @param sPreTargetPassThruAction The action to be taken on the target table.
  */
  public void setPreTargetPassThruAction(String sPreTargetPassThruAction) {
    // This comparison is case-sensitive, unlike the default check below.
    if( m_sPreTargetPassThruAction.equals(sPreTargetPassThruAction) ) return;
    // Values outside PRETARGET_PASSTHRU_VALUES become "delete". If the current value is already
    // "delete", ignoring case, nothing changes and no event fires.
    if ( !Arrays.asList(PRETARGET_PASSTHRU_VALUES).contains(sPreTargetPassThruAction) ) {
      ModelLogger.getDefaultLogger().debug("Invalid value has been given, " + sPreTargetPassThruAction + ", forcing the value to be the default.");
      if ( m_sPreTargetPassThruAction.equalsIgnoreCase("delete") ) { 
        return; // already at the default
      } else {
        sPreTargetPassThruAction = "delete";
      }
    }
    if( isUndoSupported() ) {
      undoableEditHappened(new SetPreTargetPassThruActionUndoable(m_sPreTargetPassThruAction, sPreTargetPassThruAction));
    }
    m_sPreTargetPassThruAction = sPreTargetPassThruAction;
    fireModelChangedEvent("SQLJoinTransformModel:TargetPassThroughActionChanged", null);
  }

  public String getPreTargetPassThruAction() { 
    return m_sPreTargetPassThruAction;
  }

  /**
   * Sets whether the generated query will attempt to use sort merge joins if the query is not optimized to
   *  use a join order.
   *
   * @param bSuggestSortMerge Whether a sort-merge join will be used by the database.
  */
  public void setSuggestSortMergeJoin(boolean bSuggestSortMerge) {
    if( m_bSuggestSortMergeJoin == bSuggestSortMerge ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetSuggestSortMergeJoinUndoable(m_bSuggestSortMergeJoin, bSuggestSortMerge));
    }
    m_bSuggestSortMergeJoin = bSuggestSortMerge;
    fireModelChangedEvent("SQLJoinTransformModel:SuggestSortMergeChanged", null);
  }

  public boolean isSuggestSortMergeJoin() { 
    return m_bSuggestSortMergeJoin;
  }

  /**
   * This is used to specify to the model that you want the validate checkbox added.
   *  The user will always have this option available to them.
   *
   * @return Whether the validate button should be available.
  */
  public boolean isValidateAvailable() { 
    return true;
  }

  /**
   * Whether the generated code will be run in debug mode.
   *
   * @return Whether the code is run in debug mode.
  */
  public boolean isDebug() { 
    return m_bIsDebug;
  }

  /**
   * Sets whether the generated code will run in debug mode.
   *
   * @param bDebug Whether the code should be run in debug mode.
  */
  public void setIsDebug(boolean bDebug) {
    if( m_bIsDebug == bDebug ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetDebugUndoable(m_bIsDebug, bDebug));
    }
    m_bIsDebug = bDebug;
    fireModelChangedEvent("SQLJoinTransformModel:DebugChanged", null);
  }

  /**
   * Sets the buffer size that the generated query will use.
   *
   * @param sBufferSize The size of the buffer that will be set.
  */
  public void setBufferSize(String sBufferSize) {
    if( m_sBufferSize.equals(sBufferSize) ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetBufferSizeUndoable(m_sBufferSize, sBufferSize));
    }
    m_sBufferSize = sBufferSize;
    fireModelChangedEvent("SQLJoinTransformModel:BufferSizeChanged", null);
  }

  public String getBufferSize() { 
    return m_sBufferSize;
  }

  /**
   * Sets the maximum input rows attribute.
   *
   * @param sMaxInputRows The value of the max input rows attribute.
  */
  public void setMaxInputRows(String sMaxInputRows) {
    if( m_sMaxInputRows.equals(sMaxInputRows) ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetMaxInputRowsUndoable(m_sMaxInputRows, sMaxInputRows));
    }
    m_sMaxInputRows = sMaxInputRows;
    fireModelChangedEvent("SQLJoinTransformModel:InObsChanged", null);
  }

  public String getMaxInputRows() { 
    return m_sMaxInputRows;
  }

  /**
   * Sets the maximum output rows attribute.
   *
   * @param sMaxOutputRows The value of the max output rows attribute.
  */
  public void setMaxOutputRows(String sMaxOutputRows) {
    if( m_sMaxOutputRows.equals(sMaxOutputRows) ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetMaxOutputRowsUndoable(m_sMaxOutputRows, sMaxOutputRows));
    }
    m_sMaxOutputRows = sMaxOutputRows;
    fireModelChangedEvent("SQLJoinTransformModel:OutobsChanged", null);
  }

  public String getMaxOutputRows() { 
    return m_sMaxOutputRows;
  }

  /**
   * Sets the threads option.
   *
   * @param sThreads The value of the threads option.
  */
  public void setThreads(String sThreads ) {
    if( m_sThreads.equals(sThreads) ) return;
    // Values outside THREAD_VALUES become "systemdefault". Nothing happens if that is already the
    // value, ignoring case.
    if ( !Arrays.asList(THREAD_VALUES).contains(sThreads) ) {
      ModelLogger.getDefaultLogger().debug("Invalid value has been given, " + sThreads + ", forcing the value to be the default.");
      if ( m_sThreads.equalsIgnoreCase("systemdefault") ) { 
        return; // already at the default
      } else {
        sThreads = "systemdefault";
      }
    }
    if( isUndoSupported() ) {
      undoableEditHappened(new SetThreadsUndoable(m_sThreads, sThreads));
    }
    m_sThreads = sThreads;
    fireModelChangedEvent("SQLJoinTransformModel:ThreadsChanged", null);
  }

  public String getThreads() { 
    return m_sThreads;
  }

  /**
   * Sets the SPDS parallel join option.
   *
   * @param sSPDSParallelJoin The value of the SPDS parallel join option.
  */
  public void setSPDSParallelJoin(String sSPDSParallelJoin) {
    if( m_sSPDSParallelJoin.equals(sSPDSParallelJoin) ) return;
    // Values outside SPDS_PARALLEL_VALUES become "systemdefault". Nothing happens if that is
    // already the value.
    if ( !Arrays.asList(SPDS_PARALLEL_VALUES).contains(sSPDSParallelJoin) ) {
      ModelLogger.getDefaultLogger().debug("Invalid value has been given, " + sSPDSParallelJoin + ", forcing the value to be the default.");
      if ( m_sSPDSParallelJoin.equalsIgnoreCase("systemdefault") ) { 
        return; // already at the default
      } else {
        sSPDSParallelJoin = "systemdefault";
      }
    }
    if( isUndoSupported() ) {
      undoableEditHappened(new SetSPDSParallelJoinUndoable(m_sSPDSParallelJoin, sSPDSParallelJoin));
    }
    m_sSPDSParallelJoin = sSPDSParallelJoin;
    fireModelChangedEvent("SQLJoinTransformModel:SpdsParallelJoinChanged", null);
  }

  public String getSPDSParallelJoin() { 
    return m_sSPDSParallelJoin;
  }

  /**
   * Sets the additional SPDS options.
   *
   * @param sSPDSOptions Additional options for SPDS processing.
  */
  public void setSPDSOptions(String sSPDSOptions) {
    // Compared ignoring case, so a change only in letter case fires no event and records no undo.
    if( m_sSPDSOptions.equalsIgnoreCase(sSPDSOptions) ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetSPDSOptionsUndoable(m_sSPDSOptions, sSPDSOptions));
    }
    m_sSPDSOptions = sSPDSOptions;
    fireModelChangedEvent("SQLJoinTransformModel:AdditionalSpdsOptionsChanged", null);
  }

  public String getSPDSOptions() { 
    return m_sSPDSOptions;
  }

  /**
   * Sets whether the SQL tranform will automatically add joins when creating links.
   * 
   * @param bAutoJoin Whether autojoin is enbled on the SQL transform model.
  */
  public void setAutoJoinEnabled(boolean bAutoJoin) {
    if( m_bAutoJoin == bAutoJoin ) return;
    if( isUndoSupported() ) {
      undoableEditHappened(new SetAutoJoinUndoable(m_bAutoJoin, bAutoJoin));
    }
    m_bAutoJoin = bAutoJoin;
    fireModelChangedEvent("SQLJoinTransformModel:AutoJoinChanged", null);
  }

  public boolean isAutoJoinEnabled() { 
    return m_bAutoJoin;
  }

  /**
   * This method is called anytime something is added or removed from the 
   *  Query object.  The port descriptions are updated to reflect the new
   *  state of things and the data sources are connected or disconnected
   *  on the changed ports.
   */
  protected void updatePortDescriptions() {
    // Cleared while addInput changes the query, so the intermediate notifications do nothing and
    // one update runs at the end.
    if( !m_bUpdatePortDescriptions ) return;
    // Positions within each entry of m_query.getPortDescriptions(): name, source object,
    // container, and join side.
    final int iPortName = 0, iSourceObject = 1, iSourceContainer = 2, iJoinSide = 3;
    startCompoundUndoable();
    try {
      List lNewPorts = m_query.getPortDescriptions();
      ITable tmpTable;
      // The old list is copied because ports are removed from m_lInputPortDescriptions inside the
      // loop below.
      int oldSize = m_lInputPortDescriptions.size();
      List lOldPortDescriptions = new ArrayList();
      lOldPortDescriptions.addAll(m_lInputPortDescriptions);
      int newSize = lNewPorts.size();
      Integer oldPortInteger;
      int iOldPortInteger;
      /*
       * This is a hash table of the physical tables that moved ports between the
       *  last time this was called and now.  This is only necessary when the query
       *  is removing a port only as the reshuffling handles the update properly
       *  when adding a port.
       */
      Map hmMovedSourceTables = new HashMap();
      /*
       * Figure out if any ports have moved to a different index.  We need to keep
       *  track of this as the removal of a port will appear to be the last port has
       *  been deleted when, in fact, it was moved to a different index.
      */
      if( newSize < oldSize ) {
        // Moved sources are tracked only when the port count shrinks. A removal would otherwise
        // look like the last port being deleted, when a source actually shifted down one index.
        for( int iNewPort=0; iNewPort<newSize; iNewPort++) {
          List lChanges = (List) lNewPorts.get(iNewPort);
          IObject newSource = (IObject) lChanges.get(iSourceObject);
          for (int iOldPort = 0; iOldPort < m_lInputPortDescriptions.size(); iOldPort++) {
            ISQLPort port = (ISQLPort) m_lInputPortDescriptions.get(iOldPort);
            IObject oldSource = port.getObject();
            if( oldSource == newSource && iNewPort != iOldPort ) {
              hmMovedSourceTables.put(newSource, new Integer(iOldPort));
            }
          }
        }
      }
      // Ports are matched by index. Existing indexes are updated in place, indexes past the new
      // size are removed, and new indexes are appended afterwards.
      for (int iOldPort = 0; iOldPort < lOldPortDescriptions.size(); iOldPort++) {
        ISQLPort oldPort = (ISQLPort) lOldPortDescriptions.get(iOldPort);
        if (iOldPort < newSize) {
          List lChanges = (List) lNewPorts.get(iOldPort);
          String sName = oldPort.getName();
          String sNewName = (String) lChanges.get(iPortName);
          // The InputUpdated event fires only on a real rename. The port name is still set below
          // in every case.
          if (!sName.equals(sNewName)) {
            updatePortDescriptionName(iOldPort+1, sNewName);
          }
          oldPort.setName(sNewName);
          oldPort.setObjectContainer((IObject) lChanges.get(iSourceContainer));
          oldPort.setJoinSide((String)lChanges.get(iJoinSide));

          IObject oldSource = oldPort.getObject();
          IObject newSource = (IObject) lChanges.get(iSourceObject);
          // Events use one-based port numbers, so iOldPort+1 is the port shown to the user.
          if( newSource != oldSource ) {
            oldPort.setObject( newSource );
            // A port that lost its source disconnects the old physical table but keeps the port
            // itself.
            if( newSource == null ) {
              if( oldSource != null ) {
                tmpTable =((ISourceTable) oldSource).getAliasedTable();
                disconnectDataSource(tmpTable, iOldPort+1);
              }
            } else {
              if( oldSource != null )  {            
                tmpTable = ((ISourceTable) oldSource).getAliasedTable();
                disconnectDataSource(tmpTable, iOldPort+1);
              }
              tmpTable = ((ISourceTable) newSource).getAliasedTable();
              /*
               * Disconnect the physical table at the old index if it was moved,
               *  before connecting it at the new index.
               */
              oldPortInteger = (Integer) hmMovedSourceTables.get(newSource);
              if( oldPortInteger != null ) {
                iOldPortInteger = oldPortInteger.intValue();
                if( iOldPortInteger == (iOldPort+1) ) {
                  disconnectDataSource(tmpTable, iOldPortInteger+1);
                }
              }
              // A table is connected only if it is already a data source of the transform.
              // Query-only tables stay unconnected.
              if( containsInDataSources(tmpTable) ) {
                connectDataSource(tmpTable, iOldPort+1);
              }
            }
          }
        } else {
          // Each surplus iteration removes whatever is currently last. For example, with 3 old
          // ports and 2 new ones, the port at index 2 is dropped and reported as port 3.
          int iPortRemoved = m_lInputPortDescriptions.size()-1;
          ISQLPort port = (ISQLPort) m_lInputPortDescriptions.get(iPortRemoved);
          IObject source = port.getObject();
          if( source != null ) {
            tmpTable = ((ISourceTable) source).getAliasedTable();
            disconnectDataSource(tmpTable, iPortRemoved + 1);
          }
          m_lInputPortDescriptions.remove(iPortRemoved);
          // The undoable records the removal so undo re-adds the port at the same one-based
          // number.
          deleteInputImpl(oldPort,iPortRemoved+1); // this adjusts these for undo
        }
      }
      // New ports are appended in query order. Their one-based number is the list index plus one.
      if (newSize > oldSize) {
        for (int iNewPort = oldSize; iNewPort < lNewPorts.size(); iNewPort++) {
          List lChanges = (List) lNewPorts.get(iNewPort);
          ISQLPort port = new BaseSQLPort( createIDForNewObject(), getModel());
          port.setName((String) lChanges.get(iPortName));
          IObject object = (IObject)lChanges.get(iSourceObject);
          port.setObject(object);
          port.setObjectContainer((IObject) lChanges.get(iSourceContainer));
          port.setJoinSide((String)lChanges.get(iJoinSide));
          m_lInputPortDescriptions.add(port);
          addInputImpl(port, iNewPort + 1);
          if( object != null ) {
            ITable table = ((ISourceTable) object).getAliasedTable();
            // As above, only tables already among the data sources are connected to the new port.
            if( containsInDataSources(table) ) {                
              connectDataSource(table, iNewPort+1);
            } // end if it is also a source in the from list
          } // end if there is an object currently attached
        } // end for each new port
      } // end if new > old
    } finally {
      endCompoundUndoable();
    }
  }

  /**
   * This gets the query which contains all of the information pertaining to
   *  this SQL transform.
   *
   * @return The actual query that defines this SQL object.
  */
  public IQuery getQuery() { return m_query; }

  /**
   * This gets all of the source tables that are associated with the query.
   *  This includes both source tables that exist in the FROM list of the
   *  main query and the source tables for any subqueries.
   *
   * @return An array of the source tables associated with the query.
  */
  public ISourceTable[] getAllQuerySourceTables()
  {
    List lAllQuerySources = new ArrayList();
    lAllQuerySources.addAll(m_query.getQuerySourceTableList());
    lAllQuerySources.addAll(m_query.getSubquerySourceTableList());
    return (ISourceTable[]) lAllQuerySources.toArray(new ISourceTable[lAllQuerySources.size()]);
  }

  /**
   * This is called when the model itself is changing and thus, it may or may
   *  not be called on behalf of the user/undo manager.
   *
   * @param table The ITable that was removed from the model.
   * @param iPortIndex The port index from which it was removed.
  */
  public void disconnectDataSource(IDataObject table, int iPortIndex)
  {
    fireModelChangedEvent("DataTransform.DataSourceRemoved", table, new Integer(iPortIndex));
    if( isUndoSupported() ) {
      undoableEditHappened( new DisconnectDataSourceUndoable(table, iPortIndex));
    }
  }

  /**
   * This is called when the model itself is changing and thus, it may or may
   *  not be called on behalf of the user/undo manager.
   *
   * @param table The ITable that was added to the model.
   * @param iPortIndex The port index to which it was added.
  */
  public void connectDataSource(IDataObject table, int iPortIndex)
  {
    fireModelChangedEvent("DataTransform.DataSourceAdded", table, new Integer(iPortIndex));
    if( isUndoSupported() ) {
      undoableEditHappened( new ConnectDataSourceUndoable(table, iPortIndex));
    }
  }

  public IDataObject getDataTarget() {
    // The first target, or null when there is none.
    if( getDataTargetsCount() > 0 ) {
      return getDataTargets()[0];
    } else {
      return null;
    }
  }

  /*********************************************************************
   * 
   * These methods are from the Clause interface but are here for convenience.
   * 
   ********************************************************************/
  public IClause addClause(ClauseType type) {
    return m_query.addClause(type);
  }

  public void removeClause(IClause clause) {
    m_query.removeClause(clause);
  }

  public IClause getClause(ClauseType type) {
    return m_query.getClause(type);
  }

  public IClause[] getClauses() {
    List lClauses = new ArrayList();
    // The transform lists itself first as the FROM clause, followed by the query's clauses.
    lClauses.add(this);
    lClauses.addAll(Arrays.asList(m_query.getClauses()));
    return (IClause[]) lClauses.toArray(new IClause[lClauses.size()]);
  }

  /**
   * Sources are managed through the query, so this is a no-op.
   */
  public void removeSQLSource(ISQLSource source) {
  }

  public void addSQLSource(ISQLSource source) {
  }

  public void setParentQuery( IQuery query ) {
    // this one can't have a parent_query
  }

 /**
  * As a FROM clause, the transform belongs to its own query.
  */
 public IQuery getParentQuery() {
    return m_query;
  }
  
  public ClauseType getClauseType() {
    return ClauseType.FROM;
  }

  /**
   * Handles notifications from the query and the tables so that the ports
   *  and the passthrough state of the transform stay current.
   *
   * @param ev The NotifyEvent causing the transform to have notification of changes to take place.
  */
  public void notify(NotifyEvent ev)
  {
    Object obj = ev.getSource();
    int type = ev.getType();
    if (type == 1 &&
        ev.getSource() == m_query       ) 
    {
      fireModelChangedEvent("SQLJoinTransformModel:QueryChanged", null);
    }
    // A query notification of this type rebuilds the ports from the query.
    if (obj instanceof IQuery     &&
        type == 10) 
    {
      updatePortDescriptions();
    }
    ModelEvent mdEv = ev.getModelEvent();
    if ( mdEv != null ) {
      String sType = mdEv.getType();
      if (obj instanceof IPhysicalTable && "PhysicalTable:LibraryChanged".equals(sType)) {

        IPhysicalTable table = (IPhysicalTable) obj;

        // this could be any table in this transform really. 
        ISourceTable[] srcs = getSourceTablesForAliasTable(table);

        // The attributes are recomputed once per alias of the changed table that is not being
        // moved for validation. A move's own library change is ignored.
        for( int i=0; i < srcs.length; i++ ) {
          if ( !srcs[i].isMoveTableToUploadLibrary() ) { // only send the event if the table isn't being moved for validation.
            updateSourceTableTypesAttributes(); // if source tables change, need to update target table to make sure passthrough is ok.
            updateDBMSType();
          }
        }

        // A library change on the target only affects the target passthrough flag.
        if (obj == m_query.getTargetTable()) { // need to check if the library changed on the target
          updateTargetTableTypesAttributes();
        }
      } else if ( obj instanceof ISourceTable && "SQLSourceTable:DbmsLibraryChanged".equals(sType) ) {
		  List sourceTables = Arrays.asList(getAllQuerySourceTables());
		  // Only source tables that belong to this query trigger a recompute.
		  if ( sourceTables.contains(obj) ) {
			updateSourceTableTypesAttributes(); // if source tables change, need to update target table to make sure passthrough is ok.
			updateDBMSType();
		  }
      }
    }
    // The base class still gets every event after the handling above.
    super.notify(ev);
  }

  /*
   * Return the source tables that alias the given physical table.
   */
  private ISourceTable[] getSourceTablesForAliasTable(IPhysicalTable table)
  {
    List matches = new ArrayList();
    ISourceTable[] srcs = getAllQuerySourceTables();
    for( int i= 0; i < srcs.length; i++ ) {
      if (srcs[i].getAliasedTable() == table) {
        matches.add(srcs[i]);
      }
    }
    return (ISourceTable[]) matches.toArray(new ISourceTable[matches.size()]);
  }

  /**
   * Returns the code that will be added in the place holder for this transform during code gen.
   * The nature of the SQL transform relies on it being called, so this simply returns the codeSegment.
   *
   * @param codeSegment The ICodeSegment that needs to be added to.
   * @return The ICodeSegment passed in.
  */
  public ICodeSegment getGenerateTableIndexes(ICodeSegment codeSegment) 
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 
  {
     // Indexes are generated at the end of getGeneratedCode instead, so the segment is returned
     // unchanged.
     return codeSegment;	
  }

  /* --------------------------- Code Generation methods. ---------------------------- */
  /**
   * The code the base class writes for the transform, without the query: the subclasses that
   * write their own SQL statement start with it.
   */
  protected ICodeSegment getSuperGeneratedCode(ICodeSegment codeSegment, boolean validateCode)
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
    return super.getGeneratedCode(codeSegment, validateCode);
  }

  /**
   * This generates the code for the transform.
   *
   * @param codeSegment The ICodeSegment that needs gets the code added to.
   * @param validateCode Whether validate attribute has been checked in the GUI for the transform.
   * @return codeSeqment For the transformed table.
   * @throws com.ralnoro.etl.models.job.impl.CodegenException
  */
  public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean validateCode) 
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 
  {
    // The base class writes its code first, so everything below is appended after it.
    super.getGeneratedCode(codeSegment, validateCode);
    IPhysicalTable target = (IPhysicalTable) m_query.getTargetTable();

    ISourceTable[] sourceTables = getAllQuerySourceTables();
    List movedSourceTables = new ArrayList();

    // Source tables are only moved for real runs. Each moved table is remembered so its cleanup
    // code can be emitted after the quit statement.
    if( !validateCode ) {
      // move the source tables that need to go to the upload library
      for(int i=0; i<sourceTables.length; i++) {
        ISourceTable table = sourceTables[i];
        if ( table.isMoveTableToUploadLibrary() ) {
          table.moveTableToUploadLibrary(codeSegment);
          movedSourceTables.add(table);
        }
      }
    }
    // save the old values of passthru and targetispassthru that are changed below
    boolean passthru = m_bPassThru;
    // Both user flags are captured before they are overwritten below. The finally block puts them
    // back even when generation throws.
    boolean targetPassthru = m_bTargetIsPassThru;

    try {
      boolean isDebug               = isDebug();
      boolean isSPDSParallelJoin    = !"systemdefault".equalsIgnoreCase(getSPDSParallelJoin());

      // The user's passthrough choice is narrowed to what the sources allow, for this generation
      // only. For example, if the choice is on but isPassThruEnabled() is false, the code is
      // generated without passthrough. Both flags are restored in the finally block, so generating
      // code never changes the saved settings.
      if ( passthru ) {
        // update the actual value of m_bPassThru to the pass thru enabled state
        m_bPassThru = m_bPassThruEnabled;
      } 

      // Target passthrough survives only when effective passthrough is on and the target supports
      // it. For example, user target on, passthrough enabled, target not enabled gives an
      // insert-free create path.
      if ( targetPassthru ) {
        // target passthrough only when passthrough is on and target passthrough is enabled
        m_bTargetIsPassThru = m_bPassThru && m_bTargetPassThruEnabled;
      }

      // Views take the create path and skip the prepare macro, even when target passthrough is on.
      boolean targetIsView = target.isView();

      // prepare the target table inside a macro

      if ( !validateCode && 
           m_bTargetIsPassThru &&
           !targetIsView ) {
        // The target is prepared inside a macro only for real runs, with target passthrough, and
        // when the target is not a view. The later insert then has an existing table to write
        // into.
        codeSegment.addSourceCode("%macro etls_prepareTarget();\n").indent();

        // drop the table and recreate it
        if ( "delete".equals(m_sPreTargetPassThruAction) ) {
          // With "delete" the table is dropped and recreated empty, and etls_tableExist is reset
          // to 0 for the code that follows.
          genTableDelete( codeSegment, target );
          target.getDBMSType().create( codeSegment, target, false , false,false ,false,"",null);
          // Recorded so later generated code knows the table was just created rather than reused.
          codeSegment.addSourceCode("%let etls_tableExist = 0;\n\n");
        } else {
          // see if the targetTable exists
          target.genTableExist(codeSegment);
          // create the table if it does not exist
          target.getDBMSType().create( codeSegment, target, true, false,false ,false,"",this);
          // table already exists, so we need to clean it up
          codeSegment.addSourceCode("%else; \n").addSourceCode("%do;\n").indent();
          // Any other action keeps an existing table and removes only its rows. The create call
          // above runs only when the existence check finds no table.
          target.getDBMSType().deleteAllRows( codeSegment, target, true );
          codeSegment.unIndent().addSourceCode("%end;\n\n");
        }

        codeSegment.unIndent().addSourceCode("%mend etls_prepareTarget;\n").addSourceCode("%etls_prepareTarget;\n\n");
      } 

      // when the target is not passed through or is a view,
      //  delete it now
      if ( (!m_bTargetIsPassThru || targetIsView) && !validateCode ) {
        // When the query creates the target itself (no target passthrough, or a view), the old
        // target must be removed first or the create would collide with it.
        genTableDelete( codeSegment, target );
      }

      // True if any option would need to reach the SPDS server. It decides whether the spdssqlr
      // macro or the reset block is generated at all.
      boolean hasSPDSOptions      = isDebug || 
                                    isSPDSParallelJoin ||
                                    !"".equals(m_sSPDSOptions)          ||
                                    m_bSuggestSortMergeJoin   ||
                                    !"".equals(m_sMaxInputRows)         ||
                                    !"".equals(m_sMaxOutputRows);

      if (isDebug) {
        // The current trace settings are saved into etls_ macro variables so they can be restored
        // after the quit statement.
        codeSegment.addSourceCode("%let etls_sasTrace = %sysfunc(getoption(sastrace));\n")
                   .addSourceCode("%let etls_fullSTimer = %sysfunc(getoption(fullstimer));\n")
                   .addSourceCode("%let etls_sqlIpTrace = %sysfunc(getoption(sql_ip_trace));\n")
                   .addSourceCode("options sql_ip_trace = all sastrace = ',,,sd' fullstimer nostsuffix;\n\n");
      }

      if( !validateCode )  {
        // set the spdssqlr macro with the SPDS options when the query runs on
        //  SPDS tables without passthrough
        if ( !m_bPassThru && m_bSPDSTables && hasSPDSOptions ) {
          // Without passthrough, SPDS options travel through the spdssqlr macro. This applies only
          // when every source table is an SPDS table.
          codeSegment.addSourceCode("%let spdssqlr = ");
          if (isDebug) {
            codeSegment.addSourceCode(" _method");
          }
          if (isSPDSParallelJoin) {
            codeSegment.addSourceCode(" ").addSourceCode(m_sSPDSParallelJoin);
          }
          if ( !"".equals(m_sMaxInputRows) ) {
            codeSegment.addSourceCode(" inobs = ").addSourceCode(m_sMaxInputRows);
          }
          if ( !"".equals(m_sMaxOutputRows) ) {
            codeSegment.addSourceCode(" outobs = ").addSourceCode(m_sMaxOutputRows);
          }
          if (m_bSuggestSortMergeJoin) {
            codeSegment.addSourceCode(" magic = 102");
          }
          if ( !"".equals(m_sSPDSOptions) ) {
            codeSegment.addSourceCode("\n").indent().addSourceCode(m_sSPDSOptions).addSourceCode("\n").unIndent();
          }
          codeSegment.addSourceCode(";\n\n");
        } else if ( !m_bPassThru && m_bSPDSTables && !hasSPDSOptions ) {
          // no SPDS options, so clear the macro
          codeSegment.addSourceCode("%let spdssqlr = ;\n\n");
        }
      }
      //Check to see if there are unmapped columns. Create warning is necessary.
      generateMappingWarnings(codeSegment, getOrdinaryMappings());
      
      // Target columns with no mapping are left missing. A data _null_ step writes their names to
      // the log so the run records it.
      IColumn[] unmappedColumns = getOrdinaryUnmappedTargetColumns(null);
      if( unmappedColumns != null && unmappedColumns.length > 0 ) {
        codeSegment.addSourceCode("data _null_;\n").indent()
                   .genPutStatement(MessageFormat.format(RB.getStringResource("SQLJoinTransformModel.UnmappedSetMissing.comment.notrans"),
                                    codeSegment.makeColumnList(Arrays.asList(unmappedColumns), "   ", false, ",")))
                   .unIndent().addSourceCode("run;\n\n");
      }      
      // Option order here is the order they appear on the proc sql statement. noexec makes a
      // validation run parse the query without executing it.
      codeSegment.addSourceCode("proc sql");
      if (validateCode) {
        codeSegment.addSourceCode(" noexec");
      }
      if (isDebug) {
        codeSegment.addSourceCode(" _method");
      }
      if (m_bSuggestSortMergeJoin) {
        codeSegment.addSourceCode(" magic = 102");
      }
      // A blank buffer size counts as unset. Other options count as unset only when exactly empty.
      if ( !"".equals(m_sBufferSize.trim()) ) {
        codeSegment.addSourceCode(" buffersize = ").addSourceCode(m_sBufferSize);
      }
      if ( !"".equals(m_sMaxInputRows) ) {
        codeSegment.addSourceCode(" inobs = ").addSourceCode(m_sMaxInputRows);
      }
      if ( !"".equals(m_sMaxOutputRows) ) {
        codeSegment.addSourceCode(" outobs = ").addSourceCode(m_sMaxOutputRows);
      }
      // Any thread value other than systemdefault is written as is. setThreads limits it to
      // THREAD_VALUES.
      if ( !"systemdefault".equalsIgnoreCase(m_sThreads) ) {
        codeSegment.addSourceCode(" ").addSourceCode( m_sThreads );
      }
      // Free-form SQL options go on their own indented line at the end of the statement.
      if (m_sSQLOptions.trim().length() > 0) {
        codeSegment.addSourceCode("\n").indent().addSourceCode(m_sSQLOptions).addSourceCode("\n").unIndent();
      }
      codeSegment.addSourceCode(";\n").indent();

      // get the first source
      IPhysicalTable sourceTable = (IPhysicalTable) getDataSources()[0];

      // with passthrough, connect to the database and
      //  set the SPDS options at the top of the proc sql
      if (m_bPassThru && sourceTable != null) {
        // With passthrough, the connection is opened to the DBMS of the first data source. Every
        // later passthrough call uses that same table.
        sourceTable.getDBMSType().genConnect(codeSegment, sourceTable);
      }
      if ( sourceTable != null &&
           m_bPassThru &&
           m_bSPDSTables &&
           hasSPDSOptions ) {
        // gen the options pass thru
        sourceTable.getDBMSType().genExecuteBegin( codeSegment, sourceTable, "" );

        // With passthrough, the SPDS options are sent to the server as a reset statement inside an
        // execute block, instead of through spdssqlr.
        codeSegment.addSourceCode("reset\n").indent();

        if( isDebug ) {
          codeSegment.addSourceCode(" _method\n");
        }
        if( isSPDSParallelJoin ) {
          codeSegment.addSourceCode(" ").addSourceCode(m_sSPDSParallelJoin).addSourceCode("\n");
        }
        if ( !"".equals(m_sMaxInputRows) ) {
          codeSegment.addSourceCode(" inobs = ").addSourceCode(m_sMaxInputRows).addSourceCode("\n");
        }
        if ( !"".equals(m_sMaxOutputRows) ) {
          codeSegment.addSourceCode(" outobs = ").addSourceCode(m_sMaxOutputRows).addSourceCode("\n");
        }
        if ( !"".equals(m_sSPDSOptions) ) {
          codeSegment.addSourceCode(" ").addSourceCode(m_sSPDSOptions).addSourceCode("\n");
        }
        if (m_bSuggestSortMergeJoin) {
          codeSegment.addSourceCode(" magic = 102\n");
        }
        codeSegment.unIndent();
        
        sourceTable.getDBMSType().genExecuteEnd( codeSegment, sourceTable, "" );
      }

      // use create syntax unless the target is passed through; views always use create
      boolean useCreateSyntax = !m_bTargetIsPassThru || target.isView();

      // With target passthrough, the insert itself runs inside an execute block on the source DBMS
      // connection. The matching end is emitted after the query.
      if (m_bTargetIsPassThru) { 
        sourceTable.getDBMSType().genExecuteBegin( codeSegment, sourceTable, "" );

      }

      // An empty description adds no comment line.
      String desc = getCreateDescription();
      if (desc.length() > 0) {
        codeSegment.addCommentLine(desc);
      }

      if (useCreateSyntax) {
        codeSegment.addSourceCode("create").addSourceCode(target.isView() ? " view " : " table ");
      } else {
        codeSegment.addSourceCode("insert into ");
      }

      // A validation run writes to a unique work table name under the target's libref, not to the
      // real target.
      String targetName = (!validateCode) ? (target.getFullNameQuotedAsNeeded(codeSegment, m_bTargetIsPassThru)) :
                                            (target.getLibref(codeSegment.getCurrentServer()) + "." + codeSegment.getUniqueWorkTableName());
  
      codeSegment.addSourceCode(targetName);

      // Ok we are going to add the table options back in.
      StringBuffer targetOptions = m_query.getTargetTableOptions();
      ITransformTableOptions targetOptionModel = getTableOptionObject(target, false);
      String targetDataOptions = targetOptionModel.getTableOptions(false, "", targetOptions.toString(), codeSegment.getCurrentServer());
      // Regular table options apply only when SAS writes the target. With target passthrough, only
      // the AdditionalOptions prompt value is emitted.
      if( !m_bTargetIsPassThru && targetOptions != null && targetDataOptions.length() > 0 ) {
        // always starts on a new line
        codeSegment.addSourceCode("\n").addSourceCode("(").indent().addSourceCode("\n")
                   .addSourceCode(targetDataOptions)
                   .unIndent().addSourceCode("\n").addSourceCode(")");
      } else if( m_bTargetIsPassThru ) {
        // No option model or no AdditionalOptions definition means nothing is appended.
        PhysicalTablePromptModelCollection optionModel = targetOptionModel.getOptionModel();
        if( optionModel != null ) { 
          IPromptDefinitionValue definition = optionModel.findDefinition(PROPERTY_NAME_ADDITIONAL_OPTIONS);
          if( definition != null ) {
            try {
              StringBuffer sAdditionalOptions = optionModel.getOptionsString(new IPromptDefinitionValue[]{definition}, null, null);
              codeSegment.addSourceCode(sAdditionalOptions);
            } catch (ServerConnectionException e) {
              throw new ServerException(e);
            } catch (ServiceException e) {
              throw new ServerException(e);
            } 
          }
        }
      }
      if (useCreateSyntax) {
        codeSegment.addSourceCode(" as");
      }
      codeSegment.addSourceCode("\n");
      // The query writes its own select text. The passthrough flag lets it choose the native or
      // SAS form.
      m_query.getGeneratedCode(codeSegment, m_bPassThru);

      // if target is pass thru, then end the pass thru set
      if (m_bPassThru && m_bTargetIsPassThru && sourceTable != null ) { 
        codeSegment.addSourceCode("\n");
        sourceTable.getDBMSType().genExecuteEnd( codeSegment, sourceTable, "" );
      }

      // if pass thru, then end pass thru and force a commit
      //  and a disconnect
      if (m_bPassThru && sourceTable != null) {
        // Every passthrough run ends with a commit and a disconnect, whether or not the target was
        // passed through.
        sourceTable.getDBMSType().genExecuteCommit( codeSegment, sourceTable, "" );
        sourceTable.getDBMSType().genDisconnect( codeSegment, sourceTable );
      }

      // The semicolon is added only in the non-passthrough form. The passthrough form ends with
      // the DBMS-specific calls just above.
      if( !m_bPassThru ) {
        codeSegment.addSourceCode(";\n");
      }

      // end the proc sql with quit;
      codeSegment.unIndent().addSourceCode("quit;\n\n");
       
      // Emitted after quit so it follows the completed proc sql step.
      codeSegment.genPushDownMacroCode();

      // turn off sql debugging is we turned it on to start with
      if (isDebug) {
        // Restores the trace options saved at the start of the debug block.
        codeSegment.addSourceCode("options sql_ip_trace = &etls_sqlIpTrace sastrace = \"&etls_sasTrace\" &etls_fullSTimer ; \n\n");
      }

      // The return code is taken from sqlrc, which reflects the proc sql step that just ended.
      codeSegment.genRCSetCall("&sqlrc");
      
      // clean up the source tables that were moved to the upload library
      for( int i=0; i<movedSourceTables.size(); i++ ) {
        // Only tables moved above are cleaned up. None are moved in a validation run.
        ISourceTable table = (ISourceTable) movedSourceTables.get(i);
        table.genCleanUpMovedTableCode(codeSegment);
      }

      //  add target table index options
      if (isGenerateIndexesOnTargetTables() && !validateCode) {
    
        // generate target table indexes and constraints. 
        IDBMSType targetType = target.getDBMSType();
        // Indexes and constraints are generated only when the pre-target action is "delete", the
        // target is not a view, and its DBMS type reports some to create. They are wrapped in
        // their own macro.
        if ( "delete".equals(m_sPreTargetPassThruAction) &&
             !target.isView() && 
             (targetType.hasConstraints(target) || targetType.hasIndexes(target) )  ) { 
          codeSegment.addSourceCode("%macro etls_completeTarget();\n").indent();
          targetType.createIndexes2( codeSegment, target, null, "" );
          targetType.createConstraints( codeSegment, target);
          codeSegment.unIndent().addSourceCode("%mend etls_completeTarget;\n").addSourceCode("%etls_completeTarget;\n\n");
        }
      }

      if (!validateCode) {
        // Condition actions are not generated for validation runs.
        genCodeConditionCheck(codeSegment);
      }
    } finally {
      // fix up m_bPassThru and m_bTargetIsPassThru to the state they were before this method was called
      m_bPassThru = passthru;
      // Restored together with m_bPassThru from the values saved at the start, so later calls and
      // saveToOMR see what the user chose.
      m_bTargetIsPassThru = targetPassthru;
      // Undoes any upload-library moves made above and any left behind by attribute checks during
      // generation.
      fixMovedTables();
    }

    return codeSegment;
  }

  protected void genCodeConditionCheck(ICodeSegment codeSegment) 
    throws CodegenException, MdException, RemoteException,
           BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
    IConditionActionSet[] conditionActions = getConditionActionSets();
    // No condition sets means no macro is generated.
    if ( conditionActions.length == 0) {
      return;
    }

    codeSegment.addCommentLine(RB.getStringResource("SQLJoinTransformModel.RCCheck.msg.txt"));
    codeSegment.addSourceCode("%macro etls_sqlRcCheck; \n").indent();

    for( int iEvent = 0; iEvent < conditionActions.length; iEvent++ ) {
      IConditionActionSet lEvent = conditionActions[iEvent];
      String eventRole = lEvent.getUniqueIdentifier();

      // Only the three roles registered in createConditionActionSetTemplates are generated. Any
      // other set is skipped.
      if( ("DIS_SETSUCCESS".equals(eventRole)) || ("DIS_SETWARN".equals(eventRole))
        || ("DIS_SETERROR".equals(eventRole)) ) {
          
        ICondition lEventCondition = lEvent.getCondition();
        // Each condition is tested against the trans_rc macro variable, and its actions run inside
        // the matching do block.
        codeSegment.addSourceCode(lEventCondition.getConditionMacroCall("trans_rc") + "\n");
        codeSegment.addSourceCode("%do; \n").indent();

        IConditionAction[] actions = lEvent.getActions();
        for( int iAction=0; iAction<actions.length; iAction++ ) {
          codeSegment.addSourceCode( actions[iAction].getActionMacroCall(getJob().isUsingNLSDateFormat(),codeSegment) );
        }
        //[unIndent .. %end] 
        codeSegment.unIndent().addSourceCode("%end; \n\n");
      }
    }
    //[unIndent .. %mend] 
    codeSegment.unIndent().addSourceCode("%mend etls_sqlRcCheck; \n")
        .addSourceCode("%etls_sqlRcCheck; \n\n");
  }


  /**
   * See AbstracatOMRModel.java.
  */
  public boolean isChanged()
  {
    // Changes inside the query also count as changes to the transform.
    return super.isChanged() || m_query.isChanged() ;
  }

  /**
   * The SQL transform is considered complete if it either uses user written code
   *   or the query is complete.
   *
   * @return Whether the transform model is complete.
  */
  public boolean isComplete()
  {
    // User-written code bypasses the query's completeness. The base checks still apply.
    return super.isComplete() && (isUsingUserWrittenCode() || m_query.isComplete());
  }

  /**
   * Adds the reasons the query is incomplete unless the transform uses user written code.
   *
   * @return the list of reasons the transform model is incomplete.
  */
  /**
   * The reasons the base class gives, without the query's: the subclasses that check their own
   * query start with them.
   */
  protected List getSuperReasonsIncomplete()
  {
    return super.getReasonsIncomplete();
  }

  public List getReasonsIncomplete()
  {
    List lReasons = super.getReasonsIncomplete();
    if (!isUsingUserWrittenCode() && !m_query.isComplete()) {
      lReasons.addAll(m_query.getReasonsIncomplete());
    }
    return lReasons;
  }

  /**
   * See AbstractOMRModel.java.
  */
  public void saveToOMR(OMRAdapter omr)
   throws MdException, RemoteException
  {
  	// Nothing is written when neither the transform nor its query changed.
  	if( !isChanged() ) return;
    super.saveToOMR(omr);
    ClassifierMap mdoCM = getClassifierMapObject(omr);
    mdoCM.setTransformRole("SQL");
    mdoCM.setDesc(m_sCreateDescription);
    // Boolean settings are stored as YES or NO strings, and loadFromOMR compares them ignoring
    // case.
    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_PASSTHRU, PROPERTY_NAME_PASSTHRU, PROPERTY_NAME_PASSTHRU,
                      (isPassThru() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO), 12, 0  );

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE,PROPERTY_NAME_MAGIC, PROPERTY_NAME_MAGIC, PROPERTY_NAME_MAGIC,
                      (isSuggestSortMergeJoin() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO), 12, 0);

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_TARGET_PASSTHRU, PROPERTY_NAME_TARGET_PASSTHRU, PROPERTY_NAME_TARGET_PASSTHRU,
                      (isTargetPassThru() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO), 12, 0  );

    savePropertyToOMR( omr,mdoCM , PROPERTY_SET_ROLE, PROPERTY_NAME_BUFFER_SIZE, PROPERTY_NAME_BUFFER_SIZE,
              PROPERTY_NAME_BUFFER_SIZE, getBufferSize(), 12,0);

    savePropertyToOMR( omr,mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_INOBS, PROPERTY_NAME_INOBS,
              PROPERTY_NAME_INOBS, getMaxInputRows(), 12, 0);

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_OUTOBS, PROPERTY_NAME_OUTOBS,
              PROPERTY_NAME_OUTOBS, getMaxOutputRows(), 12, 0);

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_PRETARGETPASSTHRUACTION, PROPERTY_NAME_PRETARGETPASSTHRUACTION,
              PROPERTY_NAME_PRETARGETPASSTHRUACTION, getPreTargetPassThruAction(), 12, 0);
              
    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_SPDS_OPTIONS, PROPERTY_NAME_SPDS_OPTIONS,
              PROPERTY_NAME_SPDS_OPTIONS, getSPDSOptions(), 12, 0);

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_SPDSPARALLELJOIN, PROPERTY_NAME_SPDSPARALLELJOIN,
              PROPERTY_NAME_SPDSPARALLELJOIN, getSPDSParallelJoin(), 12, 0);

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_SQL_OPTIONS, PROPERTY_NAME_SQL_OPTIONS,
                                   PROPERTY_NAME_SQL_OPTIONS, getSQLOptions(), 12, 0 );

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_THREADS, PROPERTY_NAME_THREADS,
                       PROPERTY_NAME_THREADS, getThreads(), 12, 0);

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_AUTOJOIN, PROPERTY_NAME_AUTOJOIN,
                       PROPERTY_NAME_AUTOJOIN, (isAutoJoinEnabled() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO),
                       12, 0 );

    savePropertyToOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_DEBUG, PROPERTY_NAME_DEBUG,
                       PROPERTY_NAME_DEBUG, (isDebug() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO), 12, 0 );


    // save the query and connect the two
    m_query.saveToOMR(omr);
    // The query is saved first so it has a metadata object to link as a transformation source.
    Select mdoQuery = (Select) omr.acquireOMRObject(m_query);

    List lTranSrcs = mdoCM.getTransformationSources(false);
    lTranSrcs.add(mdoQuery);

     // remove the old target table options stored on the query
      Root mdoSelect = omr.acquireOMRObject(m_query); //should be select
      // Target options stored on the query are now held by the target's table options, as
      // loadTransformTableOptionsFromOMR moves them there. The copies on the query are removed
      // once they have been copied.
      Property property = findProperty(omr, mdoSelect,PROPERTY_TARGET_TABLE_SET_ROLE, PROPERTY_NAME_ADDITIONAL_OPTIONS, 0);
      if(property != null && !m_bKeepQueryTargetOptions){
        deletePropertyFromOMR(omr, PROPERTY_TARGET_TABLE_SET_ROLE, PROPERTY_NAME_ADDITIONAL_OPTIONS); 
      }
      property = findProperty(omr, mdoSelect,PROPERTY_TARGET_TABLE_SET_ROLE, PROPERTY_NAME_INSERTBUFF, 0);
      if(property != null && !m_bKeepQueryTargetOptions){
       deletePropertyFromOMR(omr, PROPERTY_TARGET_TABLE_SET_ROLE, PROPERTY_NAME_INSERTBUFF);
      }

    // Reset last, after the query and properties are written.
    setChanged(false);
  }

  /**
   * See AbstractOMRModel.java.
  */
  public void loadFromOMR(OMRAdapter omr) 
    throws MdException, RemoteException
  {
    TransformationStep mdoStep = (TransformationStep) omr.acquireOMRObject(this);
    List lTransforms = mdoStep.getTransformations();
    ClassifierMap mdoCM = null;
    Select mdoSelect;

    // Only the first transformation of the step is read.
    if( !lTransforms.isEmpty() ) {
      mdoCM = (ClassifierMap) lTransforms.get(0);
      m_sCreateDescription = mdoCM.getDesc();
      List lTranSrcs = mdoCM.getTransformationSources();
      if( !lTranSrcs.isEmpty() ) {
        mdoSelect = (Select) lTranSrcs.get(0);
        // An existing model object for the select is reused, so references held elsewhere stay
        // valid.
        m_query =(IQuery)getModel().getObject(mdoSelect.getFQID());
        if (m_query == null) {
          m_query =(IQuery) getModel().getObjectFactory().createObjectFromOMRObject(mdoSelect);
          m_query.setTransformModel(this);
        }
        m_mappingContainer = new SelectResultsContainer(createIDForNewObject(),
                                                        getModel(), m_query);
        m_query.setSelectResults(m_mappingContainer);
        m_query.setSaveSelectResults(false);
        // The mapping container is attached before the query loads, so loaded mappings have
        // somewhere to go.
        m_query.loadFromOMR(omr);
        m_query.addNotifyListener(this);
      } else {
        m_query = getModel().getObjectFactory().createNewSQLQuery(getID());
        m_query.setTransformModel(this);
        m_mappingContainer = new SelectResultsContainer(createIDForNewObject(),
                                                       getModel(), m_query);
        m_query.setSelectResults(m_mappingContainer);
        m_query.setSaveSelectResults(false);
        m_query.addNotifyListener(this);
      }
    }
    super.loadFromOMR(omr);

    // if it is a NEW query then we need to set it up
    //  from the data sources of the transform
    if( m_query.isNew() && getDataSourcesCount() != 0 ) {
      // A new query is built from the data sources. One source becomes FROM. More sources are
      // chained into a left-deep series of inner joins, for example three sources give
      // join(join(s1, s2), s3).
      if( getDataSourcesCount() == 1 ) {
        ISourceTable source = m_query.addQuerySourceTable((ITable) getDataSources()[0]);
        m_query.setSourceOfFrom(source);
      } else {
        IDataObject[] aSourceTables = getDataSources();
        for( int index = 0; index<aSourceTables.length; index++ ) {
          IPhysicalTable source = (IPhysicalTable) aSourceTables[index];
          m_query.addQuerySourceTable(source);
        }
        ISourceTable[] aSources = m_query.getQuerySourceTables();
        int iSrcs = aSources.length;
        IJoin lastJoin = m_query.createAJoin(aSources[0],aSources[1],"Inner");
        for(int i=2; i<iSrcs; i++) {
          IJoin nextJoin = m_query.createAJoin(lastJoin, aSources[i], "Inner");
          lastJoin = nextJoin;
        }
        m_query.setSourceOfFrom(lastJoin);
      }
    }
    // make sure the tables in the FROM of the query are in our data sources
    ISQLSource from = m_query.getSourceOfFrom();
    if( from != null ) {
      ITable table;
      ISourceTable[] aSources = from.getSQLSourceTables();
      // only need to add TopLevel sources here - subquery would have been added by their code
      for( int iSrc=0; iSrc<aSources.length; iSrc++ ) {
        ISourceTable source = aSources[iSrc];
        table = source.getAliasedTable();
        if( !containsInDataSources(table) && table != null ) {
          addDataSource(table);
        }
      }
    }
    // The ports are rebuilt once the query and data sources agree.
    updatePortDescriptions();

    if( mdoCM == null ) {
      mdoCM = getClassifierMapObject(omr);
    }

    // Missing properties take the same defaults as the constructor: passthrough NO, target
    // passthrough YES, and auto-join YES.
    setPassThru(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_PASSTHRU, DEFAULT_VALUE_NO, 0 ).equalsIgnoreCase("YES"));
    setSuggestSortMergeJoin(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_MAGIC, DEFAULT_VALUE_NO, 0 ).equalsIgnoreCase("YES"));
    setTargetPassThru(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_TARGET_PASSTHRU, DEFAULT_VALUE_YES, 0 ).equalsIgnoreCase("YES"));

    setBufferSize(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_BUFFER_SIZE, "", 0 ));
    setMaxInputRows(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_INOBS, "", 0 ));
    setMaxOutputRows(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_OUTOBS, "", 0 ));

    setPreTargetPassThruAction(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_PRETARGETPASSTHRUACTION, "delete", 0 ));
    
    setSPDSOptions(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_SPDS_OPTIONS, "", 0 ));
    setSPDSParallelJoin(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_SPDSPARALLELJOIN, "systemdefault", 0 ));

    setSQLOptions(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_SQL_OPTIONS, "", 0 ));

    setThreads(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_THREADS, "systemdefault", 0 ));

    setAutoJoinEnabled(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_AUTOJOIN, DEFAULT_VALUE_YES, 0 ).equalsIgnoreCase("YES"));
    setIsDebug(loadPropertyFromOMR( omr, mdoCM, PROPERTY_SET_ROLE, PROPERTY_NAME_DEBUG, DEFAULT_VALUE_NO, 0 ).equalsIgnoreCase("YES"));

    // we had to do this after setting the source tables of the query
    if( getDataTargetsCount() > 0 && m_query != null ) {
      // The target is set only after the query's source tables are in place.
      m_query.setTargetTable((ITable) getDataTargets()[0]);
    }
    // mark the query as unchanged before the model itself
    m_query.setChanged(false);
    // remove the query source tables that no longer have an aliased table
    List lQueryTables = m_query.getAllSourceTables();
    // Source tables whose aliased table could not be resolved are dropped from the query.
    for(int index = 0; index < lQueryTables.size(); index++ ) {
      ISourceTable source = (ISourceTable) lQueryTables.get(index);
      ITable aliasTable = source.getAliasedTable();
      if( aliasTable == null ) {
        m_query.removeQuerySourceTable(source);
      }
    }
    // Loading itself must not mark the model as changed.
    setChanged(false);
  }

  /**
   * Load all of the properties needed for the target table.
   * @param omr The OMR object to load the properties from.
   * @throws com.ralnoro.metadata.remote.MdException
   * @throws RemoteException
  */
  protected boolean loadTransformTableOptionsFromOMR(OMRAdapter omr) throws MdException, RemoteException 
  { 
    Root mdAnchor = omr.acquireOMRObject(this);
    boolean changed = false;
    PropertySet pSet;
    IPhysicalTable target = (IPhysicalTable) getDataTarget();
    ITransformTableOptions transformOpts;

    // Loop through property sets, find TransformTableOptions
    List propertySets = mdAnchor.getPropertySets();
    for (int i = 0; i < propertySets.size(); i++) {
      pSet = (PropertySet) propertySets.get(i);
      // Create the table options from the property set; keep them only if they are for the target.
      if ( "TransformTableOptions".equals( pSet.getSetRole() ) ) {
        transformOpts = new BaseTransformTableOptions(pSet.getFQID(), getModel());
        transformOpts.setOwner(this); // so that's it's saveable properly.
        transformOpts.loadFromOMR(omr);
        // Only options for the current target are kept. Others are deleted and the load reports a
        // change.
        if( target == transformOpts.getOptionTable() ) {
          addTransformTableOption(transformOpts);        
        } else {
          addToDeletedObjects(transformOpts);
          transformOpts.delete();
          changed = true;
        }
      } 
    }

    // If no table options were found, we need to create ones
    if (super.getTableOptionObjects().length == 0 && target != null ) {
      addTransformTableOption(createTransformTableOption(target, false));
      changed = true;
    }
    

    ITransformTableOptions transformTableOptions = getTableOptionObject(target, false);
    
    if (transformTableOptions != null) {
      try {
        PhysicalTablePromptModelCollection optionModel = transformTableOptions.getOptionModel();
        // Values found on the query are copied into the target's option model, and the load
        // reports a change so they get saved there.
        if ( m_query != null ) { // the old target table options are stored on the query
          Root mdoQuery = omr.acquireOMRObject(m_query); //should be select
          String sAdditionalOptions = loadPropertyFromOMR( omr, mdoQuery, PROPERTY_TARGET_TABLE_SET_ROLE, PROPERTY_NAME_ADDITIONAL_OPTIONS, "", 0 ); 
          if (sAdditionalOptions.length() > 0) {
            optionModel.setOptionValue( PROPERTY_NAME_ADDITIONAL_OPTIONS, sAdditionalOptions );
            changed = true;
          }
          String sInsertBuffer = loadPropertyFromOMR( omr, mdoQuery, PROPERTY_TARGET_TABLE_SET_ROLE, PROPERTY_NAME_INSERTBUFF, "", 0 ); 
          if (sInsertBuffer.length() > 0) {
            optionModel.setOptionValue( "INSERTBUFF", sInsertBuffer );
            changed = true;
          }
        }
      } catch ( IllegalStateException e ) {
        m_bKeepQueryTargetOptions = true;
        ModelLogger.getDefaultLogger().error("IllegalStateException", e);
      } catch(com.ralnoro.services.ServiceException e) {
        m_bKeepQueryTargetOptions = true;
        ModelLogger.getDefaultLogger().error("ServiceException", e);
      } catch (ServerConnectionException e) {
        m_bKeepQueryTargetOptions = true;
        ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
      }
    }
    
    return changed;
  }

  /**
   * See AbstractOMRModel.java.
  */
  protected IMapping createMapping(OMRAdapter omr, FeatureMap mdoFM)
    throws MdException, RemoteException
  {
    // For the SQL transform, everything is stored in the query.
    SQLMapping mapping = (SQLMapping) getModel().getObject(mdoFM.getFQID());
    // A mapping already in the model is reused rather than reloaded.
    if( mapping == null ) {
      mapping = (SQLMapping) getModel().getObjectFactory().createSQLMapping(mdoFM.getFQID(), m_mappingContainer);
      mapping.loadFromOMR(omr);
    }
    mapping.setExpressionAllowed(areExpressionsAllowed()); 
    // Ordinary mappings get their type set automatically.
    if (mapping.isOrdinary()) {
      mapping.setAutoType(true);
    }
    return mapping;
  }

  /**
   * Adds the property sets to the classifier map associations that are loaded from OMR.
   */
  public Map getOMRLoadTemplateMap(){
    Map map = super.getOMRLoadTemplateMap();
    List lAssociations = (List) map.get(getClassifierMapType());
    // Property sets are fetched with the classifier map, so loadPropertyFromOMR can read them.
    lAssociations.add("PropertySets");
    map.put(getClassifierMapType(),lAssociations);
    return map;
  }
  
  /**
   * See AbstractOMRModel.java.
  */
  public void deleteFromOMR(OMRAdapter omr)
    throws MdException, RemoteException
  {
    // A model never saved has nothing in the repository to delete.
    if( isNew() ) return;
    // The query and each mapping are deleted before the transform itself.
    m_query.deleteFromOMR(omr);
    if( m_mappingContainer != null ) {
      IMapping[] aMappings = m_mappingContainer.getMappings();
      for(int iMapping = 0; iMapping<aMappings.length; iMapping++) {
        aMappings[iMapping].deleteFromOMR(omr);
      }
    }
    super.deleteFromOMR(omr);
  }

  /**
   * See AbstractOMRModel.java.
  */
  public void updateIDs(Map mapIDs)
  {
    super.updateIDs(mapIDs);
    if( m_query != null ) {
      m_query.updateIDs(mapIDs);
    }
  }
  
  private class ConnectDataSourceUndoable extends AbstractUndoableEdit {
  	 private IDataObject m_source;
  	 private int m_iPortIndex;
  	 
  	 public ConnectDataSourceUndoable(IDataObject source, int iPortIndex) {
  	 	m_source = source;
  	 	m_iPortIndex = iPortIndex;
  	 }
  	 
  	 /**
  	  * Only the events are re-fired, and no model state changes. The query undo restores the
  	  * structure.
  	  */
  	 public void undo() {
  	 	super.undo();
  	 	SQLJoinTransformModel.this.fireModelChangedEvent("DataTransform.DataSourceRemoved", m_source, new Integer(m_iPortIndex));
  	 }
  	 
  	 public void redo() {
  	 	super.redo();
  	 	SQLJoinTransformModel.this.fireModelChangedEvent("DataTransform.DataSourceAdded", m_source, new Integer(m_iPortIndex));
  	 }
  	 
  	 /**
  	  * Drops the reference once the edit can no longer be undone or redone.
  	  */
  	 public void die() {
  	 	super.die();
  	 	m_source = null;
  	 }
  }
  
  private class DisconnectDataSourceUndoable extends AbstractUndoableEdit {
  	private IDataObject m_source;
  	private int m_iPortIndex;
  	
  	public DisconnectDataSourceUndoable(IDataObject source, int iPortIndex) {
  		m_source = source;
  		m_iPortIndex = iPortIndex;
  	}
  	
  	public void undo() {
  		super.undo();
  		SQLJoinTransformModel.this.fireModelChangedEvent("DataTransform.DataSourceAdded", m_source, new Integer(m_iPortIndex));
  	}
  	
  	public void redo() {
  		super.redo();
  		SQLJoinTransformModel.this.fireModelChangedEvent("DataTransform.DataSourceRemoved", m_source, new Integer(m_iPortIndex));
  	}
  	
  	public void die() {
  		super.die();
  		m_source = null;
  	}
  }
  
  private class DeleteInputUndoable extends AbstractUndoableEdit
  {
    private ISQLPort m_portDesc;
    private int m_iPortIndex;
    
    public DeleteInputUndoable(ISQLPort portDesc, int iPortIndex) {
      m_portDesc = portDesc;
      m_iPortIndex = iPortIndex;
    }
    
    /**
     * Undoing a removal re-announces the port at the same one-based number.
     */
    public void undo() {
      super.undo();
      
      SQLJoinTransformModel.this.addInputImpl(m_portDesc, m_iPortIndex);
    }
    
    public void redo() {
      super.redo();
	  SQLJoinTransformModel.this.deleteInputImpl(m_portDesc, m_iPortIndex);
	}

    public void die() {
      super.die();
      m_portDesc = null;
    }
  }
  
/**
 * Class used to add input undoable for Join
 */
  private class AddInputUndoable extends AbstractUndoableEdit
  {
    private ISQLPort m_portDesc;
    private int m_iPortIndex;
    
    public AddInputUndoable(ISQLPort portDesc, int iPortIndex) {
      m_portDesc = portDesc;
      m_iPortIndex = iPortIndex;
	}
    
    /**
     * Undoing an addition announces the port as removed.
     */
    public void undo() {
      super.undo();

      SQLJoinTransformModel.this.deleteInputImpl(m_portDesc, m_iPortIndex);
	}
    
    public void redo() {
      super.redo();

      SQLJoinTransformModel.this.addInputImpl(m_portDesc, m_iPortIndex);
	}

    public void die() {
      super.die();
      m_portDesc = null;
    }
  }

  private class SetTargetPassThruEnabledUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldTargetPassThruEnabled;
    private boolean m_newTargetPassThruEnabled;

    public SetTargetPassThruEnabledUndoable(boolean oldTargetPassThruEnabled,
                                            boolean newTargetPassThruEnabled)
    {
      m_oldTargetPassThruEnabled = oldTargetPassThruEnabled;
      m_newTargetPassThruEnabled = newTargetPassThruEnabled;
    }

    public void undo()
    {
      super.undo();
      // Goes through the setter so the event fires again and a stale value is skipped.
      SQLJoinTransformModel.this.setTargetPassThruEnabled(m_oldTargetPassThruEnabled);
    }

    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setTargetPassThruEnabled(m_newTargetPassThruEnabled);
    }
  }

 private class SetPassThruEnabledUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldPassThruEnabled;
    private boolean m_newPassThruEnabled;

    public SetPassThruEnabledUndoable(boolean oldPassThruEnabled,
                                      boolean newPassThruEnabled)
    {
      m_oldPassThruEnabled = oldPassThruEnabled;
      m_newPassThruEnabled = newPassThruEnabled;
    }

    public void undo()
    {
      super.undo();
      // The setter also recomputes the DBMS type.
      SQLJoinTransformModel.this.setPassThruEnabled(m_oldPassThruEnabled);
    }

    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setPassThruEnabled(m_newPassThruEnabled);
    }
  }
  
  private class SetSPDSTablesUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldSPDSTables;
    private boolean m_newSPDSTables;
    
    public SetSPDSTablesUndoable(boolean oldSPDSTables, boolean newSPDSTables)
    {
      m_oldSPDSTables = oldSPDSTables;
      m_newSPDSTables = newSPDSTables;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setSPDSTables(m_oldSPDSTables);
    }

    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setSPDSTables(m_newSPDSTables);
    }    
  }
  
  private class SetDebugUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldDebug;
    private boolean m_newDebug;
    
    public SetDebugUndoable(boolean oldDebug, boolean newDebug)
    {
      m_oldDebug = oldDebug;
      m_newDebug = newDebug;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setIsDebug(m_oldDebug);
    }

    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setIsDebug(m_newDebug);
    }    
  }
  
  private class SetAutoJoinUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldAutoJoin;
    private boolean m_newAutoJoin;
    
    public SetAutoJoinUndoable(boolean oldAutoJoin, boolean newAutoJoin)
    {
      m_oldAutoJoin = oldAutoJoin;
      m_newAutoJoin = newAutoJoin;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setAutoJoinEnabled(m_oldAutoJoin);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setAutoJoinEnabled(m_newAutoJoin);
    }    
  }
  
  private class SetSPDSOptionsUndoable extends AbstractUndoableEdit
  {
    private String m_oldSPDSOptions;
    private String m_newSPDSOptions;
    
    public SetSPDSOptionsUndoable(String oldSPDSOptions, String newSPDSOptions)
    {
      m_oldSPDSOptions = oldSPDSOptions;
      m_newSPDSOptions = newSPDSOptions;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setSPDSOptions(m_oldSPDSOptions);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setSPDSOptions(m_newSPDSOptions);
    }    
  }

  private class SetSPDSParallelJoinUndoable extends AbstractUndoableEdit
  {
    private String m_oldSPDSParallelJoin;
    private String m_newSPDSParallelJoin;

    public SetSPDSParallelJoinUndoable(String oldSPDSParallelJoin,
                                       String newSPDSParallelJoin)
    {
      m_oldSPDSParallelJoin = oldSPDSParallelJoin;
      m_newSPDSParallelJoin = newSPDSParallelJoin;
    }

    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setSPDSParallelJoin(m_oldSPDSParallelJoin);
    }

    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setSPDSParallelJoin(m_newSPDSParallelJoin);
    }
  }

  private class SetThreadsUndoable extends AbstractUndoableEdit
  {
    private String m_oldThreads;
    private String m_newThreads;

    public SetThreadsUndoable(String oldThreads, String newThreads)
    {
      m_oldThreads = oldThreads;
      m_newThreads = newThreads;
    }

    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setThreads(m_oldThreads);
    }

    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setThreads(m_newThreads);
    }
  }

  private class SetMaxOutputRowsUndoable extends AbstractUndoableEdit
  {
    private String m_oldOutObs;
    private String m_newOutObs;
    
    public SetMaxOutputRowsUndoable(String oldOutObs, String newOutObs)
    {
      m_oldOutObs = oldOutObs;
      m_newOutObs = newOutObs;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setMaxOutputRows(m_oldOutObs);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setMaxOutputRows(m_newOutObs);
    }    
  }
  
  private class SetMaxInputRowsUndoable extends AbstractUndoableEdit
  {
    private String m_oldInObs;
    private String m_newInObs;
    
    public SetMaxInputRowsUndoable(String oldInObs, String newInObs)
    {
      m_oldInObs = oldInObs;
      m_newInObs = newInObs;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setMaxInputRows(m_oldInObs);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setMaxInputRows(m_newInObs);
    }    
  }
  
  private class SetBufferSizeUndoable extends AbstractUndoableEdit
  {
    private String m_oldBufferSize;
    private String m_newBufferSize;
    
    public SetBufferSizeUndoable(String oldBufferSize, String newBufferSize)
    {
      m_oldBufferSize = oldBufferSize;
      m_newBufferSize = newBufferSize;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setBufferSize(m_oldBufferSize);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setBufferSize(m_newBufferSize);
    }    
  }
  
  private class SetSuggestSortMergeJoinUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldSuggestSortMergeJoin;
    private boolean m_newSuggestSortMergeJoin;
    
    public SetSuggestSortMergeJoinUndoable(boolean oldSuggestSortMergeJoin,
                                           boolean newSuggestSortMergeJoin)
    {
      m_oldSuggestSortMergeJoin = oldSuggestSortMergeJoin;
      m_newSuggestSortMergeJoin = newSuggestSortMergeJoin;
    }

    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setSuggestSortMergeJoin(m_oldSuggestSortMergeJoin);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setSuggestSortMergeJoin(m_newSuggestSortMergeJoin);
    }    
  }
  
  private class SetPreTargetPassThruActionUndoable extends AbstractUndoableEdit
  {
    private String m_oldTargetPassThruAction;
    private String m_newTargetPassThruAction;
    
    public SetPreTargetPassThruActionUndoable(String oldTargetPassThruAction, 
                                                   String newTargetPassThruAction)
    {
      m_oldTargetPassThruAction = oldTargetPassThruAction;
      m_newTargetPassThruAction = newTargetPassThruAction;
    }
    
    public void undo()
    {
      super.undo();
      // The setter re-validates the value, so an invalid stored value would come back as "delete".
      SQLJoinTransformModel.this.setPreTargetPassThruAction(m_oldTargetPassThruAction);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setPreTargetPassThruAction(m_newTargetPassThruAction);
    }    
  }

  private class SetTargetPassThruUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldTargetPassThru;
    private boolean m_newTargetPassThru;
    
    public SetTargetPassThruUndoable(boolean oldTargetPassThru, 
                                                   boolean newTargetPassThru)
    {
      m_oldTargetPassThru = oldTargetPassThru;
      m_newTargetPassThru = newTargetPassThru;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setTargetPassThru(m_oldTargetPassThru);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setTargetPassThru(m_newTargetPassThru);
    }    
  }
  
  private class SetPassThruUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldPassThru;
    private boolean m_newPassThru;
    
    public SetPassThruUndoable(boolean oldPassThru, 
                                                   boolean newPassThru)
    {
      m_oldPassThru = oldPassThru;
      m_newPassThru = newPassThru;
    }
    
    public void undo()
    {
      super.undo();
      // The setter also recomputes the target flag and DBMS type.
      SQLJoinTransformModel.this.setPassThru(m_oldPassThru);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setPassThru(m_newPassThru);
    }    
  }
  
  private class SetSQLOptionsUndoable extends AbstractUndoableEdit
  {
    private String m_oldSQLOptions;
    private String m_newSQLOptions;
    
    public SetSQLOptionsUndoable(String oldSQLOptions, String newSQLOptions)
    {
      m_oldSQLOptions = oldSQLOptions;
      m_newSQLOptions = newSQLOptions;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setSQLOptions(m_oldSQLOptions);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setSQLOptions(m_newSQLOptions);
    }    
  }
  
  private class SetCreateDescriptionUndoable extends AbstractUndoableEdit
  {
    private String m_oldCreateDescription;
    private String m_newCreateDescription;
    
    public SetCreateDescriptionUndoable(String oldCreateDescription, 
                                        String newCreateDescription)
    {
      m_oldCreateDescription = oldCreateDescription;
      m_newCreateDescription = newCreateDescription;
    }
    
    public void undo()
    {
      super.undo();
      SQLJoinTransformModel.this.setCreateDescription(m_oldCreateDescription);
    }
    
    public void redo()
    {
      super.redo();
      SQLJoinTransformModel.this.setCreateDescription(m_newCreateDescription);
    }    
  }
}
