/*
 * Models a MERGE transform that updates and inserts rows of one database target table from either
 * one source table or a subquery, and generates a macro that runs the statement inside PROC SQL
 * through the target's DBMS connection. The model owns five parts: the USING subquery, the match
 * WHERE, the update SET, the update WHERE and the insert SET. It listens to each part and
 * re-raises the part's changes as its own model events. Options such as the all-rows flags, debug
 * mode and Oracle or Teradata error logging are kept in fields, changed through undoable setters
 * and mirrored into an option prompt model by two inner listeners. saveToOMR writes the parts with
 * role tags, and loadFromOMR rebuilds them from those tags before loading the base class and
 * attaching listeners; getGeneratedCode writes a shared frame and picks a per-DBMS generator from
 * the target's type.
 */
package com.ralnoro.wadmin.transforms.sql.merge;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DB2OS390Type;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.ORACLEType;
import com.ralnoro.etl.models.data.dbmstypes.SQLSVRType;
import com.ralnoro.etl.models.data.dbmstypes.SYBASEType;
import com.ralnoro.etl.models.data.dbmstypes.TERADATAType;
import com.ralnoro.etl.models.data.impl.TableUtil;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.AbstractSQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeMapping;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeSetStatement;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeSubquery;
import com.ralnoro.wadmin.transforms.sql.merge.model.SQLMergeWhere;
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateWhere;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Acts both as the transform and, through ISQLSetContainer, as the holder of the update and insert
 * SET statements. Many ISQLTransform query members are implemented as no-ops or null returns,
 * because the merge keeps its whole query structure in m_query and its four expression containers.
 */
public class SQLMergeTransformModel extends AbstractSQLTransform implements ISQLSetContainer, ISQLTransform
{
	/**
	 * Class and role identifiers hold the same value; getTransformTypeID, getTransformClass and
	 * getTransformRole return them.
	 */
	public static final String TRANSFORMATION_CLASS =   "com.ralnoro.wadmin.transforms.sqlmerge.SQLMerge";
	public static final String TRANSFORMATION_ROLE =    "com.ralnoro.wadmin.transforms.sqlmerge.SQLMerge";
	private static final String ARM_DISPLAY_NAME =      "SQLMerge";
	/**
	 * Key in the application defaults file. Its boolean value, with true as the fallback, seeds
	 * m_bAutoJoin in the constructor and also serves as the default when loadFromOMR finds no
	 * stored auto-join option.
	 */
	private static final String AUTOMATICALLY_JOIN_KEY =   "DiagramPanel.AutomaticallyJoin";

	/**
	 * These names serve two purposes: they are the OMR property keys used by saveToOMR and
	 * loadFromOMR, and they are the prompt names used by the option model. Renaming one changes
	 * both the stored metadata key and the prompt lookup.
	 */
	public static final String PROPERTY_NAME_DEBUG =                        "DEBUG";
	public static final String PROPERTY_NAME_SQL_OPTIONS =                  "ADDITIONALSQLOPTIONS";
	public static final String PROPERTY_NAME_IS_ALL_ROWS =                  "IS_ALL_ROWS";
	public static final String PROPERTY_NAME_IS_MATCH_ALL_ROWS =            "IS_MATCH_ALL_ROWS";
	public static final String PROPERTY_NAME_PASS_THRU =                    "PASS_THRU";
	public static final String PROPERTY_NAME_IS_USING_SOURCE_TABLE =        "IS_USING_SOURCE_TABLE";
	public static final String PROPERTY_NAME_ORACLE_ERROR_LOGGING =         "OracleErrorLogging";
	public static final String PROPERTY_NAME_ORACLE_ERROR_TABLE =           "OracleErrorTable";
	public static final String PROPERTY_NAME_ORACLE_ERROR_SIMPLE_EXPRESSION = "OracleErrorSimpleExpression";
	public static final String PROPERTY_NAME_ORACLE_ERROR_REJECT_LIMIT =    "OracleErrorRejectLimit";
	public static final String PROPERTY_NAME_ORACLE_ERROR_SPECIFY_LIMIT =   "OracleErrorSpecifyLimit";
	public static final String PROPERTY_NAME_TERADATA_ERROR_LOGGING =       "TeradataErrorLogging";
	public static final String PROPERTY_NAME_TERADATA_ERROR_REJECT_LIMIT =  "TeradataErrorLoggingLimit";
	public static final String PROPERTY_NAME_TERADATA_ERROR_SPECIFY_LIMIT = "TeradataErrorSpecifyLimit";
	public static final String PROPERTY_NAME_AUTO_JOIN_ENABLED =            "AUTO_JOIN_ENABLED";
	
	/**
	 * Values written into boolean prompts. The prompt change listener tests only for OPTIONS_TRUE,
	 * so any other value, including an empty one, reads as false.
	 */
	private static final String OPTIONS_TRUE =                   "YES";
	private static final String OPTIONS_FALSE =                  "NO";
	/**
	 * Before saving, each owned part is tagged with USER_PROPERTY_ROLE set to one of these values.
	 * loadFromOMR matches the tag to pick the field that receives the loaded object; the subquery
	 * is the exception, since it is recognised by its type.
	 */
	private static final String USER_PROPERTY_ROLE =             "ROLE";
	private static final String ROLE_QUERY =                     "QUERY";
	private static final String ROLE_MATCH_WHERE =               "MATCH_WHERE";
	private static final String ROLE_UPDATE_SET =                "UPDATE_SET";
	private static final String ROLE_UPDATE_WHERE =              "UPDATE_WHERE";
	private static final String ROLE_INSERT_SET =                "INSERT_SET";
	/**
	 * Reject-limit choices. The Oracle field starts at Unlimited and the Teradata field at
	 * DefaultLimit, and the error-logging generators compare the stored strings against these
	 * exact values.
	 */
	private static final String ORACLE_ERROR_UNLIMITED =         "Unlimited";
	private static final String ORACLE_ERROR_SPECIFY_LIMIT =     "SpecifyLimit";
	private static final String TERADATA_ERROR_DEFAULT_LIMIT =   "DefaultLimit";
    private static final String TERADATA_ERROR_NO_LIMIT =        "NoLimit";
    private static final String TERADATA_ERROR_SPECIFY_LIMIT =   "SpecifyLimit";
	/**
	 * Alias assigned to a newly created subquery in the constructor.
	 */
	private static final String SOURCE_TABLE_ALIAS_DEFAULT =     "s";
	/**
	 * Event types passed to fireModelChangedEvent by the setters and by notify. The option model's
	 * listener compares incoming events against the error-logging types to decide which prompt to
	 * refresh.
	 */
	public static final String IS_ALL_ROWS_CHANGED =             "SQLMergeTransformModel:IsAllRowsChanged";
	public static final String IS_MATCH_ALL_ROWS_CHANGED =       "SQLMergeTransformModel:IsMatchAllRowsChanged";
	public static final String PASS_THRU_CHANGED =               "SQLMergeTransformModel:PassThruChanged";
	public static final String IS_USING_SOURCE_TABLE_CHANGED =   "SQLMergeTransformModel:IsUsingSourceTableChanged";
	public static final String ORACLE_ERROR_LOGGING_CHANGED =    "SQLMergeTransformModel:OracleErrorLoggingChanged";
	public static final String ORACLE_ERROR_TABLE_CHANGED =      "SQLMergeTransformModel:OracleErrorTableChanged";
	public static final String ORACLE_ERROR_SIMPLE_EXPRESSION_CHANGED  = "SQLMergeTransformModel:OracleErrorSimpleExpressionChanged";
	public static final String ORACLE_ERROR_REJECT_LIMIT_CHANGED =  "SQLMergeTransformModel:OracleErrorRejectLimitChanged";
	public static final String ORACLE_ERROR_SPECIFY_LIMIT_CHANGED = "SQLMergeTransformModel:OracleErrorSpecifyLimitChanged";
	public static final String TERADATA_ERROR_LOGGING_CHANGED =     "SQLMergeTransformModel:TeradataErrorLoggingChanged";
	public static final String TERADATA_ERROR_REJECT_LIMIT_CHANGED =   "SQLMergeTransformModel:TeradataErrorRejectLimitChanged";
	public static final String TERADATA_ERROR_SPECIFY_LIMIT_CHANGED =  "SQLMergeTransformModel:TeradataErrorSpecifyLimitChanged";
	public static final String QUERY_CHANGED =                   "SQLMergeTransformModel:QueryChanged";
	public static final String MATCH_WHERE_CHANGED =             "SQLMergeTransformModel:MatchWhereChanged";
	public static final String UPDATE_SET_CHANGED =              "SQLMergeTransformModel:QueryChanged";
	public static final String UPDATE_WHERE_CHANGED =            "SQLMergeTransformModel:QueryChanged";
	public static final String INSERT_SET_CHANGED =              "SQLMergeTransformModel:QueryChanged";
	
	private static WAdminResource bundle = WAdminResource.getBundle(SQLMergeTransformModel.class);

	/**
	 * When true, getGeneratedCode saves the current trace options, turns debug options on while
	 * the target table is created and restored afterwards, and adds _method to the PROC SQL
	 * statement.
	 */
	private boolean m_bIsDebug;
	/**
	 * Extra PROC SQL options text. It starts as an empty string and is emitted only when it has
	 * non-blank content. setSQLOptions calls equals on it, so it must stay non-null.
	 */
	private String m_sSQLOptions;
	/**
	 * Read only by isComplete and getReasonsIncomplete. When true, the update WHERE does not need
	 * to be complete.
	 */
	private boolean m_bAllRows;
	/**
	 * When true, the match WHERE is not required for completeness and the generators do not append
	 * it to the ON condition.
	 */
	private boolean m_bMatchAllRows;
	/**
	 * Chooses the USING clause. True names the first data source directly; false emits m_query
	 * inline. The flag also decides what getSourceTables returns, which is why changing it clears
	 * the mappings.
	 */
	private boolean m_bUsingSourceTable;
	/**
	 * Oracle error logging. When set, genOracleSQLMerge adds a LOG ERRORS clause built from the
	 * error table, the optional tag expression and the reject limit.
	 */
	private boolean m_bOracleErrorLogging;
	/**
	 * Starts null and stays null until set from a prompt or from a stored one-element list.
	 */
	private ITable m_tblOracleError;
	private String m_sOracleErrorSimpleExpression;
	private String m_sOracleErrorRejectLimit;
	/**
	 * Used only when the Oracle reject limit is SpecifyLimit. It is 0 unless set.
	 */
	private int m_iOracleErrorSpecifyLimit;
	/**
	 * Teradata counterpart. When set, genTeradataSQLMerge adds a LOGGING clause shaped by the
	 * reject-limit choice and, for SpecifyLimit, by m_iTeradataErrorSpecifyLimit.
	 */
	private boolean m_bTeradataErrorLogging;
	private String m_sTeradataErrorRejectLimit;
	/**
	 * New transforms and loads without a stored value start this at 1; the ten-field
	 * initialisation in the constructor does not set it for transforms being loaded.
	 */
	private int m_iTeradataErrorSpecifyLimit;
	/**
	 * Saved with the transform. Here it is changed only by its setter, by loading and by undo.
	 */
	private boolean m_bAutoJoin;
	/**
	 * Registered on the model in the constructor and removed in dispose. It keeps
	 * m_bUsingSourceTable in step with the number of connected sources.
	 */
	private IModelListener m_mdlListener;

	/**
	 * The owned parts. The constructor creates them for a new transform; otherwise loadFromOMR
	 * assigns them, so for a loaded transform they are null until loading has run.
	 */
	private AbstractBooleanExpressionContainer m_whereMatch;
	private AbstractBooleanExpressionContainer m_whereUpdate;
	private MergeSetStatement m_setUpdate;
	private MergeSetStatement m_setInsert;
	private MergeSubquery m_query;
	/**
	 * Raised for the whole of loadFromOMR. While it is set, setUsingSourceTable keeps the
	 * mappings, MergeModelListener ignores events and postRemoveDataSource skips its clean-up, so
	 * the half-built state is not edited.
	 */
	private boolean m_bLoading = false;
	/**
	 * Set during replaceSourceTable and replaceTargetTable so that setUsingSourceTable keeps the
	 * existing mappings, which the replacement is remapping rather than discarding.
	 */
	private boolean m_bReplacingTable = false;	
	/**
	 * While it is set through setBuildingQuery, postRemoveDataSource skips removing column
	 * references and recomputing the DBMS type.
	 */
	private boolean m_bBuildingQuery = false;

	public static String getTransformTypeID()
	{
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformClass()
	{
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformRole()
	{
		return TRANSFORMATION_ROLE;
	}

	public String getAbsoluteName()
	{
		return ARM_DISPLAY_NAME;
	}

	/**
	 * Display type and default name both come from the same bundle entry.
	 */
	public String getDisplayType()
	{
		return bundle.getString("SQLMergeTransformModel.Name.txt");
	}

	protected String getDefaultName()
	{
		return bundle.getString("SQLMergeTransformModel.Name.txt");
	}

	/**
	 * Places no cap on sources. Every source can feed the subquery, but source-table mode reads
	 * only the first one.
	 */
	protected int getMaximumDataSourceCount()
	{
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Adds nothing; the defaults are set in the constructor.
	 */
	public void addDefaultSettings() throws MdException, RemoteException
	{
	}
	
	/**
	 * Accepts only physical tables whose DBMS type is one of the six types that getGeneratedCode
	 * has a MERGE generator for. Any other object fails the instanceof tests and returns false; so
	 * does null, since null instanceof anything is false.
	 */
	public boolean isValidAsTargetTable(IDataObject dstTable)
	{
		return (dstTable instanceof IPhysicalTable && ((IPhysicalTable)dstTable).getDBMSType() instanceof DB2OS390Type) || 
			   (dstTable instanceof IPhysicalTable && ((IPhysicalTable)dstTable).getDBMSType() instanceof DB2UNXPCType)  || 
			   (dstTable instanceof IPhysicalTable && ((IPhysicalTable)dstTable).getDBMSType() instanceof ORACLEType)    ||
			   (dstTable instanceof IPhysicalTable && ((IPhysicalTable)dstTable).getDBMSType() instanceof SQLSVRType)    ||
			   (dstTable instanceof IPhysicalTable && ((IPhysicalTable)dstTable).getDBMSType() instanceof SYBASEType) 	||
			   (dstTable instanceof IPhysicalTable && ((IPhysicalTable)dstTable).getDBMSType() instanceof TERADATAType);
	}	
	
    /**
     * Applies the same six-type rule to source tables.
     */
    public boolean isValidAsSourceTable(IDataObject srcTable)
    {
    	return (srcTable instanceof IPhysicalTable && ((IPhysicalTable)srcTable).getDBMSType() instanceof DB2OS390Type) || 
    	       (srcTable instanceof IPhysicalTable && ((IPhysicalTable)srcTable).getDBMSType() instanceof DB2UNXPCType)  ||    
    	       (srcTable instanceof IPhysicalTable && ((IPhysicalTable)srcTable).getDBMSType() instanceof ORACLEType)    ||
    		   (srcTable instanceof IPhysicalTable && ((IPhysicalTable)srcTable).getDBMSType() instanceof SQLSVRType)    ||
    		   (srcTable instanceof IPhysicalTable && ((IPhysicalTable)srcTable).getDBMSType() instanceof SYBASEType) 	||
    		   (srcTable instanceof IPhysicalTable && ((IPhysicalTable)srcTable).getDBMSType() instanceof TERADATAType);
    }

	/**
	 * Asks TableUtil whether the execution server and every physical source and target table share
	 * deployed components. A BadLibraryDefinitionException is logged at debug level and gives
	 * false, which makes the transform incomplete.
	 */
	public boolean isSourceTargetSameServer()
	{
		boolean isSourceTargetSameServer = false;
		try
		{
			isSourceTargetSameServer = TableUtil.hasEqualDeployedComponents(getExecutionServer(), getSourceTargetTables());
		}
		catch(BadLibraryDefinitionException e)
		{
			ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException", e );
		}
		
		return isSourceTargetSameServer;
	}

	public boolean isDebug()
	{
		return m_bIsDebug;
	}
	
	/**
	 * After the base checks pass, user-written code counts as complete on its own. Otherwise every
	 * clause must hold. For example, with match-all-rows off and an incomplete match WHERE the
	 * result is false. With both SET statements empty the result is also false even if everything
	 * else passes, because at least one of UPDATE or INSERT needs expressions. An empty SET
	 * statement counts as acceptable on its own.
	 */
	public boolean isComplete()
	{
		if (!super.isComplete())
		    return false;

		if (isUsingUserWrittenCode())
		{
			return true;
		}
	
		// Each part is checked only when its flag makes it active: the match WHERE unless all rows
		// match, the subquery unless a source table is used, and the update WHERE unless all rows
		// are updated.
		return isSourceTargetSameServer() &&
				getMappings().length > 0 &&
				(isMatchAllRows() || m_whereMatch.isComplete()) &&
				(isUsingSourceTable() || m_query.isComplete()) &&
				(isAllRows() || m_whereUpdate.isComplete()) &&
				(m_setUpdate.isComplete() ||m_setUpdate.getBooleanExpressions().length == 0) &&
				(m_setInsert.isComplete() || m_setInsert.getBooleanExpressions().length == 0) &&
				(m_setUpdate.getBooleanExpressions().length > 0 || m_setInsert.getBooleanExpressions().length > 0 );
	}

	/**
	 * Mirrors isComplete clause by clause and adds a localized message for each failure; each
	 * reason from a sub-part is wrapped in its own formatted message. Unlike isComplete, it skips
	 * the same-server message until sources and a target exist, and it tolerates a null subquery.
	 */
	@SuppressWarnings("unchecked")
	public List getReasonsIncomplete()
	{
		List lReasons = super.getReasonsIncomplete();
				
		if(getDataSources() != null && getDataTarget() != null)
			if (!isSourceTargetSameServer())
				lReasons.add(bundle.getString("SQLMergeTransformModel.ReasonIncomplete.SourceTargetNotSameServer.txt"));
		
		// An empty mapping list is reported with the no-match-condition message, because the
		// mappings supply the ON pairs of the MERGE.
		if(getMappings().length == 0)
			lReasons.add(bundle.getString("SQLMergeTransformModel.ReasonIncomplete.NoMatchCondition.txt"));
		
		if (!(isMatchAllRows() || m_whereMatch.isComplete()))
		{
			List lWhereReasons = m_whereMatch.getReasonsIncomplete();
			for(int i = 0; i < lWhereReasons.size(); i++)
				lReasons.add(bundle.formatString("SQLMergeTransformModel.ReasonIncomplete.MatchWhereIncomplete.txt",lWhereReasons.get(i)));
		}
		
		if (!(isUsingSourceTable() || m_query == null || m_query.isComplete()))
		{
			List lQueryReasons = m_query.getReasonsIncomplete();
			for(int i = 0; i < lQueryReasons.size(); i++)
				lReasons.add(bundle.formatString("SQLMergeTransformModel.ReasonIncomplete.MatchSubqueryIncomplete.txt",lQueryReasons.get(i)));
		}
				
		if (!(m_setUpdate.isComplete() || m_setUpdate.getBooleanExpressions().length == 0))
		{
			List lUpdateReasons = m_setUpdate.getReasonsIncomplete();
			for(int i = 0; i < lUpdateReasons.size(); i++)
				lReasons.add(bundle.formatString("SQLMergeTransformModel.ReasonIncomplete.UpdateSetIncomplete.txt",lUpdateReasons.get(i)));
		}
		
		if (!(isAllRows() || m_whereUpdate.isComplete()))
		{
			List lWhereReasons = m_whereUpdate.getReasonsIncomplete();
			for(int i = 0; i < lWhereReasons.size(); i++)
				lReasons.add(bundle.formatString("SQLMergeTransformModel.ReasonIncomplete.UpdateWhereIncomplete.txt",lWhereReasons.get(i)));
		}
		
		if (!(m_setInsert.isComplete() || m_setInsert.getBooleanExpressions().length == 0))
		{
			List lInsertReasons = m_setInsert.getReasonsIncomplete();
			for(int i = 0; i < lInsertReasons.size(); i++)
				lReasons.add(bundle.formatString("SQLMergeTransformModel.ReasonIncomplete.InsertSetIncomplete.txt",lInsertReasons.get(i)));
		}		
				
		// Added once when neither SET statement has expressions, matching the last clause of
		// isComplete.
		if (m_setUpdate.getBooleanExpressions().length == 0 && m_setInsert.getBooleanExpressions().length == 0 )
			lReasons.add(bundle.getString("SQLMergeTransformModel.ReasonIncomplete.NoUpdateInsert.txt"));		

		return lReasons;
	}
	
	/**
	 * Shares the pattern of the other setters: it returns early when the value is unchanged,
	 * records an undo edit holding the old and new values when undo is supported, and then stores
	 * the value and fires an event. This event type string must match the one the option model's
	 * listener tests for, or the Debug prompt will not refresh.
	 */
	public void setIsDebug(boolean bDebug)
	{
		if (m_bIsDebug == bDebug)
			return;
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetDebugUndoable(m_bIsDebug, bDebug));
		}
		
		m_bIsDebug = bDebug;	
		fireModelChangedEvent("SQLJoinTransformModel:DebugChanged", null);
	}
	
	/**
	 * Undo and redo come back through this method. m_sSQLOptions must be non-null because the
	 * equality test calls equals on it.
	 */
	public void setSQLOptions(String sOptions)
	{
		if (m_sSQLOptions.equals(sOptions))
			return;
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));
		}
		
		m_sSQLOptions = sOptions;	
		fireModelChangedEvent("SQLJoinTransformModel:SqlOptionsChanged", null);
	}
	
	public String getSQLOptions()
	{
		return m_sSQLOptions;
	}

	/**
	 * Returns false. isComplete and getReasonsIncomplete do their own mapping-count check with
	 * their own message.
	 */
	protected boolean doesNoMappingsMeanIncomplete()
	{
		return false;
	}

	/**
	 * The propagate and mapColumns members do nothing: the two that return arrays return empty
	 * ones, so these calls never add or map columns for this transform.
	 */
	public IColumn[] propagateColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns, int eNonWorkTableHandling)
	{
		return new IColumn[0];
	}

	public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
	{
		// Intentionally do nothing
	}

	public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget, int eNonWorkTableHandling)
	{
		return new IColumn[0];
	}

	public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
	{
		// Intentionally do nothing
	}

	public void mapColumns(IMappingRule[] aRules)
	{
		// Intentionally do nothing
	}

	public void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules)
	{
		// Intentionally do nothing
	}

	public void mapColumns(ITable tblSource, ITable tblTarget, IMappingRule[] aRules)
	{
		// Intentionally do nothing
	}
	
	/**
	 * Swaps the table in the base class and then in every owned part, all inside one undo step.
	 * m_bReplacingTable is set first so that, if setUsingSourceTable runs during the swap, it
	 * leaves the mappings in place. The finally block clears the flag and closes the compound edit
	 * even when a step throws.
	 */
	@Override
	public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap)
	{
		m_bReplacingTable = true;
		startCompoundUndoable();
		try
		{
			super.replaceSourceTable(oldTable, newTable, columnsMap);
			m_whereMatch.replaceTableColumns(oldTable, newTable);
			m_setUpdate.replaceTableColumns(oldTable, newTable);
			m_whereUpdate.replaceTableColumns(oldTable, newTable);
			m_setInsert.replaceTableColumns(oldTable, newTable);
			m_query.replaceTableColumns(oldTable, newTable);
		}
		finally
		{
			m_bReplacingTable = false;
			endCompoundUndoable();
		}
	}

	/**
	 * Applies the same steps to a replaced target, so that expressions in every part that referred
	 * to the old target's columns now refer to the new one.
	 */
	@Override
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap)
	{
		m_bReplacingTable = true;
		startCompoundUndoable();
		try
		{
			super.replaceTargetTable(oldTable, newTable, columnsMap);
			m_whereMatch.replaceTableColumns(oldTable, newTable);
			m_setUpdate.replaceTableColumns(oldTable, newTable);
			m_whereUpdate.replaceTableColumns(oldTable, newTable);
			m_setInsert.replaceTableColumns(oldTable, newTable);
			m_query.replaceTableColumns(oldTable, newTable);
		}
		finally
		{
			m_bReplacingTable = false;
			endCompoundUndoable();
		}
	}
	
	/**
	 * After the base class adds a source, pass-through availability and the DBMS type are
	 * recomputed, since both depend on the current set of sources.
	 */
	@Override
	public void postAddDataSource(IDataObject dataSource)
	{
		super.postAddDataSource(dataSource);
		updateSourceTableTypesAttributes();
		updateDBMSType();
	}

	/**
	 * Inside one undo step, removes references to the removed table from both WHERE containers and
	 * both SET statements by replacing it with null, then recomputes pass-through and the DBMS
	 * type. Everything after the base call is skipped while m_bLoading or m_bBuildingQuery is set.
	 */
	@Override
	public void postRemoveDataSource(IDataObject dataSource)
	{
		startCompoundUndoable();
		try
		{
			super.postRemoveDataSource(dataSource);
			if (!m_bLoading && !m_bBuildingQuery)
			{
				if (dataSource instanceof ITable)
				{
					m_whereMatch.replaceTableColumns((ITable)dataSource, null);
					m_setUpdate.replaceTableColumns((ITable)dataSource, null);
					m_whereUpdate.replaceTableColumns((ITable)dataSource, null);
					m_setInsert.replaceTableColumns((ITable)dataSource, null);		
				}
				updateSourceTableTypesAttributes();
				updateDBMSType();					
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Performs the same clean-up for a removed target. It runs without the loading or building
	 * guards and does not recompute DBMS attributes.
	 */
	protected void postRemoveDataTarget(IDataObject dataTarget)
    {
		startCompoundUndoable();
		try
		{
			super.postRemoveDataTarget(dataTarget);
			if (dataTarget instanceof ITable)
			{
				m_whereMatch.replaceTableColumns((ITable)dataTarget, null);
				m_setUpdate.replaceTableColumns((ITable)dataTarget, null);
				m_whereUpdate.replaceTableColumns((ITable)dataTarget, null);
				m_setInsert.replaceTableColumns((ITable)dataTarget, null);			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Builds an array parallel to the sources, leaving a null slot wherever a source is not a
	 * physical table. It then asks TableUtil whether those tables share deployed components with
	 * the execution server. The result enables pass-through; a library error is logged and
	 * disables it. Target attributes are updated last, in every case.
	 */
	protected void updateSourceTableTypesAttributes()
	{
	    boolean passthru = true;

		IDataObject[] sources = getDataSources();
		IPhysicalTable[] srcTables = new IPhysicalTable[sources.length];
		for(int i = 0; i < sources.length; i++)
		{
			if (sources[i] instanceof IPhysicalTable)
				srcTables[i] = (IPhysicalTable) sources[i];
		}
		try
		{
			passthru = TableUtil.hasEqualDeployedComponents(getExecutionServer(),srcTables);
		}
		catch(BadLibraryDefinitionException e)
		{
			ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException", e );
			passthru = false;
		}		
		
		setPassThruEnabled(passthru);
		
		updateTargetTableTypesAttributes();
	}

	/**
	 * Uses the DBMS type of the first physical source only when pass-through is both enabled and
	 * selected. Otherwise, or when no source is physical, it uses the factory default. For
	 * example, sources of a non-physical object followed by an Oracle table, with pass-through on,
	 * give the Oracle type.
	 */
	protected void updateDBMSType()
	{
		if (isPassThruEnabled() && isPassThru())
		{
			IDataObject[] srcs = getDataSources();
			IPhysicalTable sourceTable = null;
			for (int i = 0; i < srcs.length; i++)
			{
				if (srcs[i] instanceof IPhysicalTable)
				{
					sourceTable = (IPhysicalTable) srcs[i];
					break;
				}
			}
			if (sourceTable != null)
			{
				setDBMSType(sourceTable.getDBMSType());
			}
			else
				setDBMSType(DBMSTypeFactory.getDefaultType());
		}		
		else
			setDBMSType(DBMSTypeFactory.getDefaultType());
	}
	
	/**
	 * Adds the table to the subquery's FROM clause as one undo step.
	 */
	public void addQuerySourceTable(ITable table)
	{
		startCompoundUndoable();
		try
		{
			m_query.createSourceTableAndAddToFromClause(table);		
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	
	/**
	 * Only the first query source table that refers to this table is removed from the subquery.
	 * The table is then removed from the subqueries of both WHERE containers and both SET statements,
	 * all as one undo step.
	 */
	public void removeQuerySourceTable(ITable table)
	{
		startCompoundUndoable();
		try
		{
			ISourceTable[] sources = m_query.findInAllQuerySourceTables(table);
			if (sources.length > 0)
				m_query.removeQuerySourceTable(sources[0]);

			m_whereMatch.removeTableFromSubqueries(table);
			m_setUpdate.removeTableFromSubqueries(table);
			m_whereUpdate.removeTableFromSubqueries(table);
			m_setInsert.removeTableFromSubqueries(table);
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	
	/**
	 * Returns the mapping already registered in the model under this FQID, if there is one, so the
	 * same object is not built and loaded twice. Otherwise it builds a MergeMapping over the
	 * subquery's select results and loads it. m_query is dereferenced here, so it must already be
	 * assigned; loadFromOMR assigns it before calling super.loadFromOMR.
	 */
	@Override
	protected IMapping createMapping(OMRAdapter omr, FeatureMap mdoFM)
    						throws MdException, RemoteException
	{
		IModel mdl = getModel();
		MergeMapping mapping = (MergeMapping)mdl.getObject(mdoFM.getFQID());
		if (mapping != null) return mapping;
		
		mapping = new MergeMapping(mdoFM.getFQID(), mdl, m_query.getSelectResults());

		mapping.loadFromOMR(omr);
		return mapping;
	}
	
	/**
	 * A new mapping gets a fresh ID under this transform and the same subquery select results that
	 * loaded mappings get.
	 */
	@Override
	protected IMapping createNewMapping()
	{
		return new MergeMapping(getModel().createIDForNewObject(getID()),
				                 getModel(), m_query.getSelectResults());
	}
	
	/**
	 * Turns a notification from an owned part into a typed model-changed event, checking the
	 * subquery and its alias table first. The event then goes to the base class whatever its
	 * source. m_query must be non-null, as it is once construction or loading has finished.
	 */
	public void notify(NotifyEvent ev)
	{
		Object obj = ev.getSource();
		if (obj == m_query || obj == m_query.getAliasTable())
			fireModelChangedEvent(QUERY_CHANGED, null);
		else if (obj == m_whereMatch)
			fireModelChangedEvent(MATCH_WHERE_CHANGED, null);
		else if (obj == m_setUpdate)
			fireModelChangedEvent(UPDATE_SET_CHANGED, null);
		else if (obj == m_whereUpdate)
			fireModelChangedEvent(UPDATE_WHERE_CHANGED, null);
		else if (obj == m_setInsert)
			fireModelChangedEvent(INSERT_SET_CHANGED, null);
		
		super.notify(ev);
	}
	
	/**
	 * Returns at once for an unchanged transform. Otherwise it saves the base class, clears the
	 * classifier map's transformation sources and refills them with each non-null part after
	 * tagging the part with its role, and writes every option. The role tags are what loadFromOMR
	 * uses to put each part back into the right field.
	 */
	public void saveToOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		// If there are no changes then there is nothing to save...return
		if (!isChanged())
		{
			return;
		}

		super.saveToOMR(omr);
		
		ClassifierMap mdoCM = this.getClassifierMapObject(omr);
		AssociationList lTransformationSources = mdoCM.getTransformationSources(false);
		
		lTransformationSources.clear();
		if (m_query != null)
		{
			m_query.setUserProperty(USER_PROPERTY_ROLE, ROLE_QUERY);
			m_query.saveToOMR(omr);
			lTransformationSources.add(omr.acquireOMRObject(m_query));					
		}
				
		if (m_whereMatch != null)
		{
			m_whereMatch.setUserProperty(USER_PROPERTY_ROLE, ROLE_MATCH_WHERE);
			m_whereMatch.saveToOMR(omr);
			lTransformationSources.add(omr.acquireOMRObject(m_whereMatch));		
		}
			
		if (m_setUpdate != null)
		{
			m_setUpdate.setUserProperty(USER_PROPERTY_ROLE, ROLE_UPDATE_SET);
			m_setUpdate.saveToOMR(omr);		
			lTransformationSources.add(omr.acquireOMRObject(m_setUpdate));							
		}
		
		if (m_whereUpdate != null)
		{			
			m_whereUpdate.setUserProperty(USER_PROPERTY_ROLE, ROLE_UPDATE_WHERE);
			m_whereUpdate.saveToOMR(omr);
			lTransformationSources.add(omr.acquireOMRObject(m_whereUpdate));							
		}
		
		if (m_setInsert != null)
		{
			m_setInsert.setUserProperty(USER_PROPERTY_ROLE, ROLE_INSERT_SET);
			m_setInsert.saveToOMR(omr);
			lTransformationSources.add(omr.acquireOMRObject(m_setInsert));							
		}

		saveBooleanOptionToOMR(omr, PROPERTY_NAME_IS_ALL_ROWS, m_bAllRows);
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_IS_MATCH_ALL_ROWS, m_bMatchAllRows);
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_PASS_THRU, isPassThru());	
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_IS_USING_SOURCE_TABLE, m_bUsingSourceTable);		
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_ORACLE_ERROR_LOGGING, m_bOracleErrorLogging);	
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_AUTO_JOIN_ENABLED, m_bAutoJoin);		
		// The error table is stored as a one-element list, or as an empty list when none is set;
		// loadFromOMR reads element 0 only when the list is non-empty.
		if (m_tblOracleError != null)
			saveCustomListToOMR(omr, PROPERTY_NAME_ORACLE_ERROR_TABLE, new ITable[] {m_tblOracleError});
		else
			saveCustomListToOMR(omr, PROPERTY_NAME_ORACLE_ERROR_TABLE, new ITable[] {});
		saveStringOptionToOMR(omr, PROPERTY_NAME_ORACLE_ERROR_SIMPLE_EXPRESSION, m_sOracleErrorSimpleExpression);
		saveStringOptionToOMR(omr, PROPERTY_NAME_ORACLE_ERROR_REJECT_LIMIT, m_sOracleErrorRejectLimit);		
		saveIntOptionToOMR(omr, PROPERTY_NAME_ORACLE_ERROR_SPECIFY_LIMIT, m_iOracleErrorSpecifyLimit);
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_TERADATA_ERROR_LOGGING, m_bTeradataErrorLogging);
		saveStringOptionToOMR(omr, PROPERTY_NAME_TERADATA_ERROR_REJECT_LIMIT, m_sTeradataErrorRejectLimit);		
		saveIntOptionToOMR(omr, PROPERTY_NAME_TERADATA_ERROR_SPECIFY_LIMIT, m_iTeradataErrorSpecifyLimit);
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_DEBUG, m_bIsDebug);
		saveStringOptionToOMR(omr, PROPERTY_NAME_SQL_OPTIONS, m_sSQLOptions);
		// Cleared last, so a later save with no edits in between returns immediately.
		setChanged(false);
	}
	
	/**
	 * m_bLoading is raised for the whole load and dropped in finally. Each transformation source
	 * is turned into a model object, given its transform back-reference and SQL-syntax flag,
	 * loaded, and then placed by type or role tag. Listeners are attached only after
	 * super.loadFromOMR. The options are then applied through their setters, so their events fire
	 * during the load; setChanged(false) at the end discards the dirty state this causes.
	 */
	public void loadFromOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		m_bLoading = true;
		try
		{
			TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);
			AssociationList lTransforms = mdoStep.getTransformations();
			ClassifierMap mdoCM = null;
			// Only the first transformation of the step is read.
			if (!lTransforms.isEmpty())
			{
				mdoCM = (ClassifierMap)lTransforms.get(0);
				AssociationList lTranSrcs = mdoCM.getTransformationSources();
				if (!lTranSrcs.isEmpty())
				{
                    for (int i = 0; i < lTranSrcs.size(); i++) {
                        // The object factory builds each part from its classifier map, so the
                        // part's Java type comes from the stored metadata. That type drives the
                        // instanceof checks below.
                        ClassifierMap setCM = (ClassifierMap) lTranSrcs.get(i);
                        IPersistableObject object =   (IPersistableObject) getModel().getObjectFactory().createObjectFromOMRObject(setCM);    
                        

                        if (object instanceof MergeSetStatement) {
                            ((MergeSetStatement)object).setTransform(this);
                            ((MergeSetStatement)object).setUseSQLSyntax(true);
                        }
                        
                        if (object instanceof SQLMergeWhere) {
                            ((SQLMergeWhere)object).setTransform(this);
                        }
                        
                        if (object instanceof SQLUpdateWhere) {
                            ((SQLUpdateWhere)object).setUseSQLSyntax(true);
                        }              
                        
                        object.loadFromOMR(omr);
                        
                        // The role is read after the object's own load. The subquery is taken by
                        // its type alone; the other parts are matched to fields by role, so a part
                        // whose tag matches none of them is loaded but not kept.
                        String role = (String)object.getUserProperty(USER_PROPERTY_ROLE);
                        if (object instanceof MergeSubquery) {
                            m_query = (MergeSubquery) object;
                            m_query.setTransformModel(this);
                            // The transform reference is passed down to nested subqueries as well
                            // as the top-level one.
                            for (ISubquery subquery : m_query.getSubqueries()) {
                                subquery.setTransformModel(this);
                            }
                        } else if (ROLE_MATCH_WHERE.equals(role)) {
                            m_whereMatch = (AbstractBooleanExpressionContainer) object;
                            m_whereMatch.setTransformModel(this);
                        } else if (ROLE_UPDATE_SET.equals(role)) {
                            m_setUpdate = (MergeSetStatement)object;                            
                            m_setUpdate.setTransformModel(this);
                        }
                        else if (ROLE_UPDATE_WHERE.equals(role))
                            m_whereUpdate = (AbstractBooleanExpressionContainer)object;
                        else if (ROLE_INSERT_SET.equals(role)) {
                            m_setInsert = (MergeSetStatement)object;
                            m_setInsert.setTransformModel(this);
                        }
                    }

				}
			}
			
			// The base load runs after the parts are assigned, so m_query is already set if that
			// load builds mappings through createMapping.
			super.loadFromOMR(omr);
			
			m_query.addNotifyListener(this);
			m_query.getAliasTable().addNotifyListener(this);
			m_whereMatch.addNotifyListener(this);
			m_setUpdate.addNotifyListener(this);
			m_whereUpdate.addNotifyListener(this);
			m_setInsert.addNotifyListener(this);
			
			// Defaults used when an option is absent: both all-rows flags true, pass-through
			// false, source table false, Oracle logging off with limit Unlimited and count 0,
			// Teradata logging off with DefaultLimit and count 1, debug off, SQL options empty,
			// and auto-join from the application defaults.
			setIsAllRows(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_IS_ALL_ROWS, true));
			setMatchAllRows(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_IS_MATCH_ALL_ROWS, true));
			setPassThru(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_PASS_THRU, false));
			setUsingSourceTable(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_IS_USING_SOURCE_TABLE, false));
			setOracleErrorLogging(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_ORACLE_ERROR_LOGGING, false));
			setAutoJoinEnabled(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_AUTO_JOIN_ENABLED, Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(AUTOMATICALLY_JOIN_KEY, true)));
			IPersistableObject[] aOracleError = loadCustomListFromOMR(omr, "OracleErrorTable");
			if(aOracleError.length > 0)
				setOracleErrorTable((ITable)aOracleError[0]);
			setOracleErrorSimpleExpression(loadStringOptionFromOMR(omr, "OracleErrorSimpleExpression", ""));
			setOracleErrorRejectLimit(loadStringOptionFromOMR(omr, "OracleErrorRejectLimit", "Unlimited"));
			setOracleErrorSpecifyLimit(loadIntOptionFromOMR(omr, "OracleErrorSpecifyLimit", 0));
			setTeradataErrorLogging(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_TERADATA_ERROR_LOGGING, false));
			setTeradataErrorRejectLimit(loadStringOptionFromOMR(omr, PROPERTY_NAME_TERADATA_ERROR_REJECT_LIMIT, "DefaultLimit"));
			setTeradataErrorSpecifyLimit(loadIntOptionFromOMR(omr, PROPERTY_NAME_TERADATA_ERROR_SPECIFY_LIMIT, 1));
			setIsDebug(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_DEBUG, false));
			setSQLOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_SQL_OPTIONS, ""));	
			setAutoJoinEnabled(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_AUTO_JOIN_ENABLED, Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(AUTOMATICALLY_JOIN_KEY, true)));

			// Clears the dirty flag raised by the setters above, so a freshly loaded transform is
			// not saved again unchanged.
			setChanged(false);
		}
		finally
		{
			m_bLoading = false;
		}
	}		
	
	/**
	 * Detaches this transform from every part it listens to, with null checks because the parts of
	 * a transform that was never loaded stay null. Also removes the model listener added in the
	 * constructor.
	 */
	public void dispose()
	{
		super.dispose();
		
		if (m_query != null)
		{
			m_query.removeNotifyListener(this);
			m_query.getAliasTable().removeNotifyListener(this);	
		}
		
		if (m_whereMatch != null)
			m_whereMatch.removeNotifyListener(this);

		if (m_setUpdate != null)
			m_setUpdate.removeNotifyListener(this);
		
		if (m_whereUpdate != null)
			m_whereUpdate.removeNotifyListener(this);
		
		if (m_setInsert != null)
			m_setInsert.removeNotifyListener(this);	

		getModel().removeModelListener(m_mdlListener);		
	}
	
	/**
	 * Sets the scalar defaults, registers MergeModelListener, and turns on pass-through and
	 * explicit mode. Only for a new transform does it create the five parts with fresh IDs and
	 * wire and tag them. A transform that is about to be loaded keeps the parts null until
	 * loadFromOMR fills them.
	 */
	public SQLMergeTransformModel(String id,  IModel model)
	{
		super(id, model);
		m_bIsDebug = false;
		m_sSQLOptions = "";
		m_bAllRows = true;
		m_bMatchAllRows = true;
		m_bUsingSourceTable = false;
		m_bOracleErrorLogging = false;
		m_sOracleErrorRejectLimit = ORACLE_ERROR_UNLIMITED;
		m_bTeradataErrorLogging = false;
		m_sTeradataErrorRejectLimit = TERADATA_ERROR_DEFAULT_LIMIT;
			
		m_bAutoJoin = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(AUTOMATICALLY_JOIN_KEY, true);
		
		m_mdlListener = new MergeModelListener();
		model.addModelListener(m_mdlListener);
		
		setPassThru(true);
		setExplicitOn(true);
		
		if (isNew())
		{
			m_whereMatch = new SQLMergeWhere(getModel().createIDForNewObject(getID()), getModel(), this);
			// The match WHERE may take a logical operator before its first expression. The
			// generators write its code right after the last ON pair without adding a connector
			// themselves.
			m_whereMatch.setAnyLogicalOperatorFirst(true);
			m_whereUpdate = new SQLUpdateWhere(getModel().createIDForNewObject(getID()), getModel());
			m_setUpdate = new MergeSetStatement(getModel().createIDForNewObject(getID()), getModel());
			m_setInsert = new MergeSetStatement(getModel().createIDForNewObject(getID()), getModel());
			m_setUpdate.setTransform(this);
			m_setInsert.setTransform(this);
			
			// The subquery is the in-line view placed after USING. It gets the default alias, has
			// implicit mode off and holds a back-reference to this transform.
			m_query = new MergeSubquery(this.getModel().createIDForNewObject(this.getID()), this.getModel());
			m_query.setRole("InLineView");
			m_query.setAliasName(SOURCE_TABLE_ALIAS_DEFAULT);
            m_query.setUseImplicit(false);
			m_query.setTransformModel(this);
			
			// These listeners let notify re-raise part changes as model events; loadFromOMR
			// attaches the same listeners for loaded transforms.
			m_whereMatch.addNotifyListener(this);
			m_setUpdate.addNotifyListener(this);
			m_whereUpdate.addNotifyListener(this);
			m_setInsert.addNotifyListener(this);
			m_query.addNotifyListener(this);
			m_query.getAliasTable().addNotifyListener(this);

			// The role tags set here are set again in saveToOMR before every save.
			m_whereMatch.setUserProperty(USER_PROPERTY_ROLE, ROLE_MATCH_WHERE);
			m_setUpdate.setUserProperty(USER_PROPERTY_ROLE, ROLE_UPDATE_SET);
			m_whereUpdate.setUserProperty(USER_PROPERTY_ROLE, ROLE_UPDATE_WHERE);
			m_setInsert.setUserProperty(USER_PROPERTY_ROLE, ROLE_INSERT_SET);		
			m_query.setUserProperty(USER_PROPERTY_ROLE, ROLE_QUERY);
			
			// All four containers use SQL syntax. loadFromOMR sets the same flag on loaded SET
			// statements and on SQLUpdateWhere parts.
			m_whereMatch.setUseSQLSyntax(true);
			m_setUpdate.setUseSQLSyntax(true);
			m_whereUpdate.setUseSQLSyntax(true);
			m_setInsert.setUseSQLSyntax(true);

			//set index generation default to false
			this.setGenerateIndexesOnTargetTables(false);
			
			//set Teradata error limit default to 1
			m_iTeradataErrorSpecifyLimit = 1;
		}
	}
	
	/**
	 * While true, postRemoveDataSource leaves column references and the DBMS type alone.
	 */
	public boolean isBuildingQuery()
	{
		return m_bBuildingQuery;
	}
	
	public void setBuildingQuery(boolean b)
	{
		m_bBuildingQuery = b;
	}

	
	/**
	 * Creates the option prompt model bound to this transform.
	 */
	protected IPromptModel createOptionModel()
	throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
	        ServerConnectionException, ServiceException, MdException
    {
		IPromptModel model =  new cSQLMergeOptionModel(this);
		return model;
	}
	
	/**
	 * Undo edits for the option setters. Each one captures an old and a new value and replays it
	 * through the matching setter, so undoing also fires that setter's model event and refreshes
	 * the option prompts.
	 */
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
			setIsDebug(m_oldDebug);
		}
		
		public void redo()
		{
			super.redo();
			setIsDebug(m_newDebug);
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
			setSQLOptions(m_oldSQLOptions);
		}
		
		public void redo()
		{
			super.redo();
			setSQLOptions(m_newSQLOptions);
		}
	}
	
	
	/**
	 * Replays through setIsAllRows, which fires IS_ALL_ROWS_CHANGED again.
	 */
	private class SetAllRowsUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOld;
		private boolean m_bNew;
		
		public SetAllRowsUndoable(boolean bOld, boolean bNew)
		{
			m_bOld = bOld;
			m_bNew = bNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setIsAllRows(m_bOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setIsAllRows(m_bNew);
		}
	}
	
	private class SetMatchAllRowsUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOld;
		private boolean m_bNew;
		
		public SetMatchAllRowsUndoable(boolean bOld, boolean bNew)
		{
			m_bOld = bOld;
			m_bNew = bNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setMatchAllRows(m_bOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setMatchAllRows(m_bNew);
		}
	}

	/**
	 * Replaying through setUsingSourceTable reruns its full logic, including clearing the mappings
	 * and recomputing pass-through and the DBMS type, unless loading or a table replacement is in
	 * progress.
	 */
	private class SetUsingSourceTableUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOld;
		private boolean m_bNew;
		
		public SetUsingSourceTableUndoable(boolean bOld, boolean bNew)
		{
			m_bOld = bOld;
			m_bNew = bNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setUsingSourceTable(m_bOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setUsingSourceTable(m_bNew);
		}
	}
	
	private class SetOracleErrorLoggingUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOld;
		private boolean m_bNew;
		
		public SetOracleErrorLoggingUndoable(boolean bOld, boolean bNew)
		{
			m_bOld = bOld;
			m_bNew = bNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setOracleErrorLogging(m_bOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setOracleErrorLogging(m_bNew);
		}
	}
	
	/**
	 * Holds table references, so undo restores the same ITable object and setOracleErrorTable
	 * compares against it.
	 */
	private class SetOracleErrorTableUndoable extends AbstractUndoableEdit
	{
		private ITable m_tblOld;
		private ITable m_tblNew;
		
		public SetOracleErrorTableUndoable(ITable tblOld, ITable tblNew)
		{
			m_tblOld = tblOld;
			m_tblNew = tblNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setOracleErrorTable(m_tblOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setOracleErrorTable(m_tblNew);
		}
	}
	
	private class SetOracleErrorRejectLimitUndoable extends AbstractUndoableEdit
	{
		private String m_sOld;
		private String m_sNew;
		
		public SetOracleErrorRejectLimitUndoable(String sOld, String sNew)
		{
			m_sOld = sOld;
			m_sNew = sNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setOracleErrorRejectLimit(m_sOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setOracleErrorRejectLimit(m_sNew);
		}
	}
	
	/**
	 * Keeps the integer limit as an int; undo replays it through setOracleErrorSpecifyLimit, which
	 * fires ORACLE_ERROR_SPECIFY_LIMIT_CHANGED.
	 */
	private class SetOracleErrorSpecifyLimitUndoable extends AbstractUndoableEdit
	{
		private int m_iOld;
		private int m_iNew;
		
		public SetOracleErrorSpecifyLimitUndoable(int iOld, int iNew)
		{
			m_iOld = iOld;
			m_iNew = iNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setOracleErrorSpecifyLimit(m_iOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setOracleErrorSpecifyLimit(m_iNew);
		}
	}
	
	private class SetOracleErrorSimpleExpressionUndoable extends AbstractUndoableEdit
	{
		private String m_sOld;
		private String m_sNew;
		
		public SetOracleErrorSimpleExpressionUndoable(String sOld, String sNew)
		{
			m_sOld = sOld;
			m_sNew = sNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setOracleErrorSimpleExpression(m_sOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setOracleErrorSimpleExpression(m_sNew);
		}
	}

	private class SetTeradataErrorLoggingUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOld;
		private boolean m_bNew;
		
		public SetTeradataErrorLoggingUndoable(boolean bOld, boolean bNew)
		{
			m_bOld = bOld;
			m_bNew = bNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setTeradataErrorLogging(m_bOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setTeradataErrorLogging(m_bNew);
		}
	}
	
	private class SetTeradataErrorRejectLimitUndoable extends AbstractUndoableEdit
	{
		private String m_sOld;
		private String m_sNew;
		
		public SetTeradataErrorRejectLimitUndoable(String sOld, String sNew)
		{
			m_sOld = sOld;
			m_sNew = sNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setTeradataErrorRejectLimit(m_sOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setTeradataErrorRejectLimit(m_sNew);
		}
	}
	
	private class SetTeradataErrorSpecifyLimitUndoable extends AbstractUndoableEdit
	{
		private int m_iOld;
		private int m_iNew;
		
		public SetTeradataErrorSpecifyLimitUndoable(int iOld, int iNew)
		{
			m_iOld = iOld;
			m_iNew = iNew;
		}
		
		public void undo()
		{
			super.undo();
			
			setTeradataErrorSpecifyLimit(m_iOld);
		}
		
		public void redo()
		{
			super.redo();
		
			setTeradataErrorSpecifyLimit(m_iNew);
		}
	}
	
	/**
	 * Replays through setAutoJoinEnabled, whose event type is a literal string rather than one of
	 * the constants above.
	 */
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
			setAutoJoinEnabled(m_oldAutoJoin);
		}
		
		public void redo()
		{
			super.redo();
			setAutoJoinEnabled(m_newAutoJoin);
		}
	}
	
	/**
	 * Option prompt model for this transform. It builds prompt groups from XML templates, copies
	 * model values into prompts, and installs two listeners: one pushes model changes into prompts
	 * and one pushes prompt edits into the model.
	 */
	protected class cSQLMergeOptionModel extends BaseDataTransformPromptModel implements IPromptModel
	{
	
		public cSQLMergeOptionModel(SQLMergeTransformModel model) throws IOException,
															ParserConfigurationException, SAXException,
															FileNotFoundException,
															ServerConnectionException, ServiceException, MdException
		{
			super(model.getModel(), model);
		}

		@Override
		protected PromptGroupInterface getPromptGroup() throws IOException,
		                                                       ParserConfigurationException, SAXException,
		                                                       FileNotFoundException
		{	
			// The base group's GenerateIndexesOnTargets default is changed to NO, matching
			// setGenerateIndexesOnTargetTables(false) in the constructor. The groups are then
			// combined so that the Oracle template comes first, followed by the Teradata template,
			// the merge template and the base group.
			PromptGroupInterface grp = super.getPromptGroup();			
			TextDefinition td = (TextDefinition)grp.getPromptDefinition("GenerateIndexesOnTargets", true);
			td.setDefaultValue("NO");
			PromptGroupInterface oracle = createPromptGroup(cSQLMergeOptionModel.class.getResource("res/Options_SQLMerge_Oracle_Template.xml"));
			PromptGroupInterface teradata = createPromptGroup(cSQLMergeOptionModel.class.getResource("res/Options_SQLMerge_Teradata_Template.xml"));
			PromptGroupInterface grp1 = createPromptGroup(cSQLMergeOptionModel.class.getResource("res/Options_SQLMerge_Template.xml"));  
			return combinePromptGroups(oracle, combinePromptGroups(teradata, combinePromptGroups(grp1, grp)));
		}
		
		/**
		 * Hides the Oracle prompts unless isOracle holds and the Teradata prompts unless
		 * isTeradata holds; both require a physical first source and a target. It then loads each
		 * merge option into its prompt, with booleans as YES or NO.
		 */
		protected void setValuesFromModel() throws RemoteException, MdException, ServiceException, ServerConnectionException
		{
			super.setValuesFromModel();
			
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_ORACLE_ERROR_LOGGING), !isOracle());
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_ORACLE_ERROR_TABLE), !isOracle());
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_ORACLE_ERROR_SIMPLE_EXPRESSION), !isOracle());
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_ORACLE_ERROR_REJECT_LIMIT), !isOracle());
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_ORACLE_ERROR_SPECIFY_LIMIT), !isOracle());
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_TERADATA_ERROR_LOGGING), !isTeradata());
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_TERADATA_ERROR_REJECT_LIMIT), !isTeradata());
			setPromptDefinitionHidden(getPromptDefinitionValue(PROPERTY_NAME_TERADATA_ERROR_SPECIFY_LIMIT), !isTeradata());
										
			setOptionValue(PROPERTY_NAME_DEBUG, isDebug() ? OPTIONS_TRUE : OPTIONS_FALSE);	
			setOptionValue(PROPERTY_NAME_SQL_OPTIONS, getSQLOptions());	
			setOptionValue(PROPERTY_NAME_ORACLE_ERROR_LOGGING, isOracleErrorLogging() ? OPTIONS_TRUE : OPTIONS_FALSE);	
			setOptionValue(PROPERTY_NAME_ORACLE_ERROR_TABLE, getOracleErrorTable());
			setOptionValue(PROPERTY_NAME_ORACLE_ERROR_SIMPLE_EXPRESSION, getOracleErrorSimpleExpression());
			setOptionValue(PROPERTY_NAME_ORACLE_ERROR_REJECT_LIMIT, getOracleErrorRejectLimit());
			setOptionValue(PROPERTY_NAME_ORACLE_ERROR_SPECIFY_LIMIT, getOracleErrorSpecifyLimit());
			setOptionValue(PROPERTY_NAME_TERADATA_ERROR_LOGGING, isTeradataErrorLogging() ? OPTIONS_TRUE : OPTIONS_FALSE);	
			setOptionValue(PROPERTY_NAME_TERADATA_ERROR_REJECT_LIMIT, getTeradataErrorRejectLimit());
			setOptionValue(PROPERTY_NAME_TERADATA_ERROR_SPECIFY_LIMIT, getTeradataErrorSpecifyLimit());
		}
		
		protected IModelListener createModelListener()
		{
		    return new cSQLMergeModelChangeListener();
		}

		/**
		 * Refreshes one prompt when the model fires a matching event for this transform. Listening
		 * is turned off while the prompt is set, so the value-changed listener does not write the
		 * value back into the model. The finally block turns listening on again even after a
		 * logged remote, metadata, connection or service error.
		 */
		private class cSQLMergeModelChangeListener extends BaseDataTransformModelListener
		{
		    public cSQLMergeModelChangeListener()
		    {
		        super(cSQLMergeOptionModel.this.getOwner(), cSQLMergeOptionModel.this);
		    }

		    public void modelChanged(ModelEvent ev)
		    {
		        if(ev.getModelObject() != getModelObject()) return;
		        
		        super.modelChanged(ev);
		        
		        IPromptModel promptModel = getPromptModel();
		        promptModel.setListeningForChanges(false);
		        
		        String type = ev.getType();
		        try
		        {
		            // The Debug and SQL-options events are matched by literal type strings, which
		            // must stay identical to the ones setIsDebug and setSQLOptions fire.
		            if(type.equals("SQLJoinTransformModel:DebugChanged"))
		            {
		            	setOptionValue(PROPERTY_NAME_DEBUG, isDebug() ? OPTIONS_TRUE : OPTIONS_FALSE);	
		            }
		            else if (type.equals("SQLJoinTransformModel:SqlOptionsChanged"))	
		            {
		            	setOptionValue(PROPERTY_NAME_SQL_OPTIONS, getSQLOptions());	
		            }
		            else if (type.equals(ORACLE_ERROR_LOGGING_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_ORACLE_ERROR_LOGGING, isOracleErrorLogging() ? OPTIONS_TRUE : OPTIONS_FALSE);	
		            }
		            else if (type.equals(ORACLE_ERROR_TABLE_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_ORACLE_ERROR_TABLE, getOracleErrorTable());
		            }
		            else if (type.equals(ORACLE_ERROR_SIMPLE_EXPRESSION_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_ORACLE_ERROR_SIMPLE_EXPRESSION, getOracleErrorSimpleExpression());
		            }
		            else if (type.equals(ORACLE_ERROR_REJECT_LIMIT_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_ORACLE_ERROR_REJECT_LIMIT, getOracleErrorRejectLimit());
		            }
		            else if (type.equals(ORACLE_ERROR_SPECIFY_LIMIT_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_ORACLE_ERROR_SPECIFY_LIMIT, getOracleErrorSpecifyLimit());
		            }
		            else if (type.equals(TERADATA_ERROR_LOGGING_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_TERADATA_ERROR_LOGGING, isTeradataErrorLogging() ? OPTIONS_TRUE : OPTIONS_FALSE);
		            }
		            else if (type.equals(TERADATA_ERROR_REJECT_LIMIT_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_TERADATA_ERROR_REJECT_LIMIT, getTeradataErrorRejectLimit());
		            }
		            else if (type.equals(TERADATA_ERROR_SPECIFY_LIMIT_CHANGED))	
		            {
		            	setOptionValue(PROPERTY_NAME_TERADATA_ERROR_SPECIFY_LIMIT, getTeradataErrorSpecifyLimit());
		            }
		        }
		        catch(RemoteException exc)
		        {
		            ModelLogger.getDefaultLogger().error("RemoteException", exc );		            
		        }
		        catch(MdException exc)
		        {
		            ModelLogger.getDefaultLogger().error("MdException", exc );		            
		        }
		        catch(ServerConnectionException exc)
				{
					ModelLogger.getDefaultLogger().error("ServerConnectionException", exc );
				}
				catch(ServiceException exc)
				{
					ModelLogger.getDefaultLogger().error("ServiceException", exc );
				}	
				finally
				{
				    promptModel.setListeningForChanges(true);
				}
		    }
		}

		public IPromptValueChangeListener createChangeListener()
	    {
	        return new SQLMergeTransformValueChangedListener(((SQLMergeTransformModel)getOwner()), this);
	    }
		
		/**
		 * Applies a prompt edit to the model as one compound undo step, after the base listener
		 * has handled the same event.
		 */
		private class SQLMergeTransformValueChangedListener extends BaseDataTransformValueChangedListener
		{
			public SQLMergeTransformValueChangedListener(SQLMergeTransformModel transformModel,
		                                              IPromptModel promptModel)
		    {
		        super(transformModel, promptModel);
		    }
			
			public void promptValueChanged(PromptValueChangeEventInterface event)
		    {
				
		    	if (!isListeningForChanges())
		    	{
		    		return;
		    	}
		    	
		    	getOwner().getModel().startCompoundUndoable();
		    	
		    	try
		    	{
			        super.promptValueChanged(event);

			        PromptDefinitionInterface def = event.getPromptDefinition();
					String optionName = def.getPromptName();
					// The value is read back from the prompt model by name. Null becomes an empty
					// string, so a cleared boolean prompt reads as false and a cleared text prompt
					// as an empty string.
					Object value = m_model.getOptionValue(def.getPromptName());
					if (value == null)
					{
						value = "";
					}

					if (optionName.equals(PROPERTY_NAME_DEBUG))
					{
						setIsDebug(value.equals(OPTIONS_TRUE));
					}
					else if (optionName.equals(PROPERTY_NAME_SQL_OPTIONS))
					{	
						setSQLOptions(value.toString());
					}
					else  if (optionName.equals(PROPERTY_NAME_ORACLE_ERROR_LOGGING))
					{	
						setOracleErrorLogging(value.equals(OPTIONS_TRUE));
					}
					else  if (optionName.equals(PROPERTY_NAME_ORACLE_ERROR_TABLE))
					{	
						// Anything other than an ITable, including the empty string from a cleared
						// prompt, clears the error table.
						setOracleErrorTable((value instanceof ITable ? (ITable)value : null));
					}
					else  if (optionName.equals(PROPERTY_NAME_ORACLE_ERROR_SIMPLE_EXPRESSION))
					{	
						setOracleErrorSimpleExpression(value.toString());
					}
					else  if (optionName.equals(PROPERTY_NAME_ORACLE_ERROR_REJECT_LIMIT))
					{	
						setOracleErrorRejectLimit(value.toString());
					}
					else  if (optionName.equals(PROPERTY_NAME_ORACLE_ERROR_SPECIFY_LIMIT))
					{	
						// Integer.parseInt throws NumberFormatException for a non-numeric value,
						// such as the empty string from a cleared prompt. The finally block still
						// closes the undo step and resumes listening before the exception leaves
						// this method.
						setOracleErrorSpecifyLimit(Integer.parseInt(value.toString()));
					}
					else  if (optionName.equals(PROPERTY_NAME_TERADATA_ERROR_LOGGING))
					{	
						setTeradataErrorLogging(value.equals(OPTIONS_TRUE));
					}
					else  if (optionName.equals(PROPERTY_NAME_TERADATA_ERROR_REJECT_LIMIT))
					{	
						setTeradataErrorRejectLimit(value.toString());
					}
					else  if (optionName.equals(PROPERTY_NAME_TERADATA_ERROR_SPECIFY_LIMIT))
					{	
						setTeradataErrorSpecifyLimit(Integer.parseInt(value.toString()));
					}
		    	}
		    	finally
		    	{
		    		// Closing the compound edit, re-enabling listening on the transform's prompt
		    		// model and marking the option model changed all happen for every edit,
		    		// including edits to options that only the base listener handles.
		    		getOwner().getModel().endCompoundUndoable();
		    		SQLMergeTransformModel.this.getPromptModel().setListeningForChanges(true);
		    		cSQLMergeOptionModel.this.setChanged(true);
		    	}
		   }
		 }
	}
	

	/**
	 * Emits a macro named etls_sql_merge and then calls it. The macro checks and creates the
	 * target, runs one MERGE inside PROC SQL through the target's DBMS connection, and sets the
	 * return code from &syscc. The target is the first data target, cast to a physical table. In
	 * source-table mode the first data source supplies the USING name; otherwise the dialect
	 * method writes the subquery inline.
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean validateCode	)
	    throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{  
	    super.getGeneratedCode(codeSegment, validateCode);
		codeSegment.addSourceCode("%macro etls_sql_merge;");				    
		codeSegment.newLine(2);
				
		IPhysicalTable targetTable = (IPhysicalTable)getDataTarget(); 
		String targetTableName = targetTable.getFullNameQuotedAsNeeded(codeSegment, true);
		String sourceTableName = "";
		if (isUsingSourceTable())
		{
			IPhysicalTable sourceTable = (IPhysicalTable)getDataSources()[0];
			sourceTableName = sourceTable.getFullNameQuotedAsNeeded(codeSegment, true);
		}

		boolean isDebug = isDebug();
		
		// Debug mode saves the current trace settings in macro variables before turning debug
		// options on. The options statement written after table creation restores them from those
		// variables.
		if (isDebug)
		{	
			codeSegment.addCommentLine("Option: Debug (SASTRACE)=Yes");	
			codeSegment.addSourceCode("%let etls_sasTrace = %sysfunc(getoption(sastrace));");
			codeSegment.newLine();
			codeSegment.addSourceCode("%let etls_fullSTimer = %sysfunc(getoption(fullstimer));");
			codeSegment.newLine();
			codeSegment.addSourceCode("%let etls_sqlIpTrace = %sysfunc(getoption(sql_ip_trace));");
			codeSegment.newLine();
			codeSegment.genDebugOptionCode();
		}		
		
		targetTable.genTableExist(codeSegment);
		targetTable.getDBMSType().create(codeSegment, targetTable, true, true, true, true, null, this);
		
		if (isDebug)
		{
			codeSegment.addSourceCode("options sql_ip_trace = &etls_sqlIpTrace sastrace = \"&etls_sasTrace\" " +
		              "&etls_fullSTimer ;");
			codeSegment.newLine(2); 
		}
		
		codeSegment.addSectionComment("Update the target table");
		codeSegment.addSourceCode("proc sql");	
	
		// noexec makes PROC SQL check the statements without running them; _method, added in debug
		// mode, reports the query plan.
		if (validateCode)
		{
			codeSegment.addSourceCode(" noexec");
		}
		
		
		
		if (isDebug)
		{	
			codeSegment.addSourceCode(" _method");
		}
		
		// Blank or whitespace-only options are ignored. Non-blank text goes on its own indented
		// line, ahead of the semicolon that closes the PROC SQL statement.
		if (m_sSQLOptions.trim().length() > 0)
		{
			codeSegment.newLine();
			codeSegment.indent();
			codeSegment.addSourceCode(m_sSQLOptions);
			codeSegment.newLine();
			codeSegment.indent();
		}
		
	    codeSegment.addSourceCode(";");
	    codeSegment.newLine();
			
	    codeSegment.indent();
	    targetTable.getDBMSType().genConnect(codeSegment, targetTable);
		
		targetTable.getDBMSType().genExecuteBegin(codeSegment, targetTable, "");
								
		// One generator runs per DBMS type, and both DB2 types share genDB2SQLMerge. Only the
		// Oracle and Teradata generators add error logging, and only the Teradata generator adds a
		// commit after the execute.
		if (targetTable.getDBMSType() instanceof DB2UNXPCType)
		{
			genDB2SQLMerge(codeSegment, targetTable, sourceTableName, targetTableName);
		}
		
		if (targetTable.getDBMSType() instanceof DB2OS390Type)
		{
			genDB2SQLMerge(codeSegment, targetTable, sourceTableName, targetTableName);
		}
		
		if (targetTable.getDBMSType() instanceof ORACLEType)
		{				
			genOracleSQLMerge(codeSegment, targetTable, sourceTableName, targetTableName);
		}				
		
		if (targetTable.getDBMSType() instanceof SQLSVRType)
		{			
			genSQLServerSQLMerge(codeSegment, targetTable, sourceTableName, targetTableName);
		}	
				
		if (targetTable.getDBMSType() instanceof SYBASEType)
		{			
			genSybaseSQLMerge(codeSegment, targetTable, sourceTableName, targetTableName);
		}
		
        if (targetTable.getDBMSType() instanceof TERADATAType)
        {            
            genTeradataSQLMerge(codeSegment, targetTable, sourceTableName, targetTableName);
        }                                                                                           

		targetTable.getDBMSType().genDisconnect(codeSegment, targetTable);

		codeSegment.unIndent(3);			
		codeSegment.newLine();

		codeSegment.addSourceCode("quit;");
	    codeSegment.newLine(2);
		
	    // The return code is set from &syscc, the session condition code, after quit; so an error
	    // raised by the MERGE is reflected in it.
	    codeSegment.genRCSetCall("&syscc");
		codeSegment.newLine();
		
		codeSegment.addSourceCode("%mend etls_sql_merge;");				    
		codeSegment.newLine(2);
		
		codeSegment.addCommentLine("execute etls_sql_merge");
		codeSegment.addSourceCode("%etls_sql_merge;");				    
		codeSegment.newLine(2);
		
		return codeSegment;
	}				

	/**
	 * Builds one line in the form LOG ERRORS INTO table, optional ('tag'), REJECT LIMIT limit. For
	 * example, table ERRS, tag it's and SpecifyLimit 50 give LOG ERRORS INTO ERRS ('it''s') REJECT
	 * LIMIT 50, while Unlimited gives REJECT LIMIT UNLIMITED. A null or blank tag is left out. The
	 * error table must be set, because its name is read unconditionally.
	 */
	private ICodeSegment generateOracleErrorLogging(ICodeSegment codeSegment)
	    throws RemoteException, MdException, BadLibraryDefinitionException
	{
		codeSegment.newLine();
	
		StringBuffer oracleErrorLogging = new StringBuffer();
		oracleErrorLogging.append("LOG ERRORS INTO ");
		oracleErrorLogging.append(this.getOracleErrorTable().getFullNameQuotedAsNeeded(codeSegment, true));
		if (this.getOracleErrorSimpleExpression() != null && this.getOracleErrorSimpleExpression().trim().length() > 0)
		{
			// the tag is emitted as a quoted literal, so embedded quotes are doubled
			oracleErrorLogging.append(" ('" + this.getOracleErrorSimpleExpression().trim().replace("'", "''") + "')");
		}
		
		oracleErrorLogging.append(" REJECT LIMIT ");
		
		// Only these two stored values append a limit after REJECT LIMIT.
		if (this.getOracleErrorRejectLimit().equals(ORACLE_ERROR_UNLIMITED))
			oracleErrorLogging.append(ORACLE_ERROR_UNLIMITED.toUpperCase());
		else if (this.getOracleErrorRejectLimit().equals(ORACLE_ERROR_SPECIFY_LIMIT))
			oracleErrorLogging.append(Integer.toString(this.getOracleErrorSpecifyLimit()));

		codeSegment.addSourceCode(oracleErrorLogging.toString());
		
		codeSegment.newLine();
		
		return codeSegment;
	}

	/**
	 * Maps the Teradata reject-limit choice to a LOGGING clause. DefaultLimit gives LOGGING ALL
	 * ERRORS, NoLimit gives LOGGING ERRORS WITH NO LIMIT, and SpecifyLimit with a count of 5 gives
	 * LOGGING ERRORS WITH LIMIT OF 5.
	 */
	private ICodeSegment generateTeradataErrorLogging(ICodeSegment codeSegment)
	    throws RemoteException, MdException, BadLibraryDefinitionException
	{
		codeSegment.newLine();
	
		StringBuffer teradataErrorLogging = new StringBuffer();
		teradataErrorLogging.append("LOGGING ");
		
		if (this.getTeradataErrorRejectLimit().equals(TERADATA_ERROR_DEFAULT_LIMIT))
			teradataErrorLogging.append("ALL ERRORS");
		else if (this.getTeradataErrorRejectLimit().equals(TERADATA_ERROR_NO_LIMIT))
			teradataErrorLogging.append("ERRORS WITH NO LIMIT");
		else if (this.getTeradataErrorRejectLimit().equals(TERADATA_ERROR_SPECIFY_LIMIT))
			teradataErrorLogging.append("ERRORS WITH LIMIT OF " + Integer.toString(this.getTeradataErrorSpecifyLimit()));

		codeSegment.addSourceCode(teradataErrorLogging.toString());
		
		codeSegment.newLine();
		
		return codeSegment;
	}

	/**
	 * Only the first data target is used. The method returns null when there is none, which
	 * isOracle and isTeradata test for.
	 */
	public IDataObject getDataTarget() {
	    if (getDataTargetsCount() > 0) {
	        return getDataTargets()[0];
	    } else {
	        return null;
	    }
	}

	/**
	 * Lists the physical sources first and then the physical targets, dropping any other objects,
	 * so the same-server check compares database tables only.
	 */
	public IPhysicalTable[] getSourceTargetTables()
	{
		List<IPhysicalTable> tables = new ArrayList<IPhysicalTable>();
		IDataObject[] sources= getDataSources();
		for(int i = 0; i < sources.length; i++)
		{
			if (sources[i] instanceof IPhysicalTable)
				tables.add((IPhysicalTable)sources[i]);
		}
		
		ITable targets[] = getTargetTables();
		
		for(int i = 0; i < targets.length; i++)
		{
			if (targets[i] instanceof IPhysicalTable)
				tables.add((IPhysicalTable)targets[i]);
		}
		
		return tables.toArray(new IPhysicalTable[tables.size()]);
	}
	
	/**
	 * The casts rely on MergeSetStatement being a SetStatement; ISQLSetContainer callers reach the
	 * update and insert SET statements through these.
	 */
	public SetStatement getUpdateSetStatementObject() {
		return (SetStatement) m_setUpdate;
	}

	public SetStatement getInsertSetStatementObject() {
		return (SetStatement) m_setInsert;
	}

	public IBooleanExpressionContainer getMatchWhereObject() {
		return m_whereMatch;
	}

	public IBooleanExpressionContainer getUpdateWhereObject() {
		return m_whereUpdate;
	}
	
	/**
	 * Null in source-table mode. Otherwise it returns the subquery's alias table, the same object
	 * getSourceTables returns in that mode.
	 */
	public ITable getSubqueryTargetTable()
	{
		if (isUsingSourceTable())
			return null;
		else
			return m_query.getAliasTable();
	}

	/**
	 * Requires m_query to be non-null; it returns the alias table regardless of the source mode.
	 */
	public IAliasTable getAliasTable()
	{
		return m_query.getAliasTable();
	}
	
	public boolean isAllRows()
	{
		return m_bAllRows;
	}
	
	public void setIsAllRows(boolean bAllRows)
	{
		if (m_bAllRows == bAllRows)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetAllRowsUndoable(m_bAllRows, bAllRows));
		}
		
		m_bAllRows = bAllRows;	
		fireModelChangedEvent(IS_ALL_ROWS_CHANGED, null);		
	}
	
	public boolean isMatchAllRows()
	{
		return m_bMatchAllRows;
	}
	
	public void setMatchAllRows(boolean bMatchAllRows)
	{
		if (m_bMatchAllRows == bMatchAllRows)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetMatchAllRowsUndoable(m_bMatchAllRows, bMatchAllRows));
		}
		
		m_bMatchAllRows = bMatchAllRows;	
		fireModelChangedEvent(IS_MATCH_ALL_ROWS_CHANGED, null);		
	}
	
	public boolean isUsingSourceTable()
	{
		return m_bUsingSourceTable;
	}
	
	/**
	 * Runs as one undo step. Mappings are cleared unless loading or replacing a table, because
	 * getSourceTables switches between the real sources and the subquery alias table. The flag
	 * then changes, and pass-through and the DBMS type are recomputed. The change event fires only
	 * after the compound edit has closed.
	 */
	public void setUsingSourceTable(boolean bUsingSourceTable)
	{
		if (m_bUsingSourceTable == bUsingSourceTable)
		{
			return;
		}
		
		startCompoundUndoable();
		try
		{
			if (!m_bLoading && !m_bReplacingTable)
	    		removeAllMappings();

			if (isUndoSupported())
			{
				undoableEditHappened(new SetUsingSourceTableUndoable(m_bUsingSourceTable, bUsingSourceTable));
			}
	
			m_bUsingSourceTable = bUsingSourceTable;
			
			updateSourceTableTypesAttributes();
			updateDBMSType();
		}
		finally
		{
			endCompoundUndoable();
		}
		fireModelChangedEvent(IS_USING_SOURCE_TABLE_CHANGED, null);		
	}
	
	public ITable getOracleErrorTable() {
		return m_tblOracleError;
	}
	
	/**
	 * Counts as a change only when the two references differ and the old table is null or not
	 * equal to the new one. For example, null to null or a table to itself records nothing and
	 * fires nothing.
	 */
	public void setOracleErrorTable(ITable table)
	{
		if (m_tblOracleError != table && (m_tblOracleError == null || !m_tblOracleError.equals(table)))
		{
			if (isUndoSupported())
			{
				undoableEditHappened(new SetOracleErrorTableUndoable(m_tblOracleError, table));
			}
	
			m_tblOracleError = table;
			fireModelChangedEvent(ORACLE_ERROR_TABLE_CHANGED, null);		
		}
	}
	
	public int getOracleErrorSpecifyLimit()
	{
		return m_iOracleErrorSpecifyLimit;
	}
	
	/**
	 * The generator reads this only when the Oracle reject limit is SpecifyLimit.
	 */
	public void setOracleErrorSpecifyLimit(int limit)
	{
		if (m_iOracleErrorSpecifyLimit == limit)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetOracleErrorSpecifyLimitUndoable(m_iOracleErrorSpecifyLimit, limit));
		}
		
		m_iOracleErrorSpecifyLimit = limit;	
		fireModelChangedEvent(ORACLE_ERROR_SPECIFY_LIMIT_CHANGED, null);		
	}
	
	public String getOracleErrorSimpleExpression()
	{
		return m_sOracleErrorSimpleExpression;
	}
	
	/**
	 * The tag is trimmed and quote-escaped at generation time, not when stored.
	 */
	public void setOracleErrorSimpleExpression(String value)
	{
		if (m_sOracleErrorSimpleExpression == value)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetOracleErrorSimpleExpressionUndoable(m_sOracleErrorSimpleExpression, value));
		}
		
		m_sOracleErrorSimpleExpression = value;	
		fireModelChangedEvent(ORACLE_ERROR_SIMPLE_EXPRESSION_CHANGED, null);		
	}
	
	public String getOracleErrorRejectLimit()
	{
		return m_sOracleErrorRejectLimit;
	}
	
	/**
	 * Expected to hold Unlimited or SpecifyLimit, the two values generateOracleErrorLogging
	 * recognises.
	 */
	public void setOracleErrorRejectLimit(String value)
	{
		if (m_sOracleErrorRejectLimit == value)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetOracleErrorRejectLimitUndoable(m_sOracleErrorRejectLimit, value));
		}
		
		m_sOracleErrorRejectLimit = value;	
		fireModelChangedEvent(ORACLE_ERROR_REJECT_LIMIT_CHANGED, null);		
	}
	
	public int getTeradataErrorSpecifyLimit()
	{
		return m_iTeradataErrorSpecifyLimit;
	}
	
	/**
	 * The generator reads this only when the Teradata reject limit is SpecifyLimit.
	 */
	public void setTeradataErrorSpecifyLimit(int limit)
	{
		if (m_iTeradataErrorSpecifyLimit == limit)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetTeradataErrorSpecifyLimitUndoable(m_iTeradataErrorSpecifyLimit, limit));
		}
		
		m_iTeradataErrorSpecifyLimit = limit;	
		fireModelChangedEvent(TERADATA_ERROR_SPECIFY_LIMIT_CHANGED, null);		
	}
	
	/**
	 * Connecting or disconnecting a source through this transform does nothing here; the source
	 * mode follows connection events in MergeModelListener instead.
	 */
	public void connectDataSource(IDataObject source, int nPort)
	{
		// Intentionally do nothing
	}

	public void disconnectDataSource(IDataObject source, int nPort)
	{
		// Intentionally do nothing
	}

	/**
	 * Gathers source tables from the subquery and then from the subqueries inside the match WHERE,
	 * the update SET, the update WHERE and the insert SET, in that order.
	 */
	public ISourceTable[] getAllQuerySourceTables() {
	    List sources = new ArrayList();

	    sources.addAll(m_query.getAllSourceTables());

	    sources.addAll(m_whereMatch.getSubquerySourceTables());
        sources.addAll(m_setUpdate.getSubquerySourceTables());
        sources.addAll(m_whereUpdate.getSubquerySourceTables());
        sources.addAll(m_setInsert.getSubquerySourceTables());

        return (ISourceTable[])sources.toArray(new ISourceTable[0]);
	}

	/**
	 * Buffer, description, row limits, pass-thru action, SPDS and thread settings are not used by
	 * this transform: the getters return null or false and the setters do nothing.
	 */
	public String getBufferSize() {
		return null;
	}

	public String getCreateDescription() {
		return null;
	}

	/**
	 * In source-table mode it returns the base source tables. Otherwise it returns a
	 * single-element array holding the subquery alias table, or an empty array before the subquery
	 * exists.
	 */
	public ITable[] getSourceTables() {
	    if (isUsingSourceTable())
	    {
    		return super.getSourceTables();
	    }
	    else
	    {
	    	if (m_query != null)
	    		return new ITable[] {((ISubquery)m_query).getAliasTable()};
	    	else
	    		return new ITable[] {};
	    }
	}

	public String getMaxInputRows() {
		return null;
	}

	public String getMaxOutputRows() {
		return null;
	}

	public String getPreTargetPassThruAction() {
		return null;
	}

	/**
	 * getMergeQuery exposes the subquery, while getQuery, the ISQLTransform member, returns null.
	 */
	public IQuery getMergeQuery() {
	    return m_query;
	}

	public IQuery getQuery()
	{
	    return null;
    }

	public String getSPDSOptions() {
		return null;
	}

	public String getSPDSParallelJoin() {
		return null;
	}

	public String getThreads() {
		return null;
	}

	public boolean isSPDSQuery() {
		return false;
	}

	public boolean isSuggestSortMergeJoin() {
		return false;
	}

	public boolean isTargetPassThru() {
		return false;
	}

	public boolean isTargetPassThruEnabled() {
		return false;
	}

	public boolean isAutoJoinEnabled() {
	    return m_bAutoJoin;
	}
	
	/**
	 * Fires a literal event type rather than one of this class's constants.
	 */
	public void setAutoJoinEnabled(boolean bAutoJoin) {
		if (m_bAutoJoin == bAutoJoin)
			return;
			
		if (isUndoSupported())
			undoableEditHappened(new SetAutoJoinUndoable(m_bAutoJoin, bAutoJoin));

		m_bAutoJoin = bAutoJoin;
		fireModelChangedEvent("SQLJoinTransformModel:AutoJoinChanged", null);

	}

	public void setBufferSize(String bufferSize) {
		// Intentionally do nothing
	}

	public void setCreateDescription(String description) {
		// Intentionally do nothing
	}

	public void setMaxInputRows(String maxInputRows) {
		// Intentionally do nothing
	}

	public void setMaxOutputRows(String maxOutputRows) {
		// Intentionally do nothing
	}

	public void setPreTargetPassThruAction(String preTargetPassThruAction) {
		// Intentionally do nothing
	}

	public void setSPDSOptions(String options) {
		// Intentionally do nothing
	}

	public void setSPDSParallelJoin(String parallelJoin) {
		// Intentionally do nothing
	}

	public void setSuggestSortMergeJoin(boolean value) {
		// Intentionally do nothing
	}

	public void setTargetPassThru(boolean value) {
		// Intentionally do nothing
	}

	public void setThreads(String threads) {
		// Intentionally do nothing
	}

	/**
	 * The clause and SQL-source members of ISQLTransform are no-ops or return null; the merge's
	 * query lives in m_query.
	 */
	public IClause addClause(ClauseType type) {
		return null;
	}

	public IClause getClause(ClauseType type) {
		return null;
	}

	public IClause[] getClauses() {
		return null;
	}

	/**
	 * Takes a snapshot of the mappings before removing any, so removals during the loop do not
	 * disturb the iteration, and groups every removal into one undo step.
	 */
	public void removeAllMappings()
	{
		IMapping[] mappings = getMappings();
		startCompoundUndoable();
		try
		{
	    	for(int i = 0; i < mappings.length; i++)
	    	{
	    		removeMapping(mappings[i]);
	    	}
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	
	public void removeClause(IClause clause) {
		// Intentionally do nothing
	}

	public void addSQLSource(ISQLSource source) {
		// Intentionally do nothing
	}

	public ClauseType getClauseType() {
		return null;
	}

	public IQuery getParentQuery() {
		return null;
	}

	public void removeSQLSource(ISQLSource source) {
		// Intentionally do nothing
	}

	public void setParentQuery(IQuery query) {
		// Intentionally do nothing
	}

	public boolean isAddWorkTableAvailable() {
		return false;
	}

	/**
	 * True only when both tables are non-null Oracle tables that share deployed components with
	 * the execution server. A library error is logged and gives false.
	 */
	public boolean isOracleErrorTargetSameServer(IPhysicalTable errorTable, IPhysicalTable targetTable)
	{
	    boolean isOracleErrorTargetSameServer = false;
	    if ((errorTable != null) && (errorTable.getDBMSType() instanceof ORACLEType) && (targetTable != null) && (targetTable.getDBMSType() instanceof ORACLEType)) {
	        List<ITable> tables = new ArrayList<ITable>();
	        tables.add(errorTable);
	        tables.add(targetTable);
	        try {
	            isOracleErrorTargetSameServer = TableUtil.hasEqualDeployedComponents(getExecutionServer(),
	                    tables.toArray(new IPhysicalTable[tables.size()]));
	        } catch(BadLibraryDefinitionException e) {
        		ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException", e );
        	}
        }

	    return isOracleErrorTargetSameServer;
	}
	
	public boolean isOracleErrorLogging()
	{
		return m_bOracleErrorLogging;
	}
	
	public void setOracleErrorLogging(boolean bOracleErrorLogging)
	{
		if (m_bOracleErrorLogging == bOracleErrorLogging)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetOracleErrorLoggingUndoable(m_bOracleErrorLogging, bOracleErrorLogging));
		}
		
		m_bOracleErrorLogging = bOracleErrorLogging;	
		fireModelChangedEvent(ORACLE_ERROR_LOGGING_CHANGED, null);		
	}
	
	public boolean isTeradataErrorLogging()
	{
		return m_bTeradataErrorLogging;
	}
	
	public void setTeradataErrorLogging(boolean bTeradataErrorLogging)
	{
		if (m_bTeradataErrorLogging == bTeradataErrorLogging)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetTeradataErrorLoggingUndoable(m_bTeradataErrorLogging, bTeradataErrorLogging));
		}
		
		m_bTeradataErrorLogging = bTeradataErrorLogging;	
		fireModelChangedEvent(TERADATA_ERROR_LOGGING_CHANGED, null);		
	}
	public String getTeradataErrorRejectLimit()
	{
		return m_sTeradataErrorRejectLimit;
	}
	
	public void setTeradataErrorRejectLimit(String value)
	{
		if (m_sTeradataErrorRejectLimit == value)
		{
			return;
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetTeradataErrorRejectLimitUndoable(m_sTeradataErrorRejectLimit, value));
		}
		
		m_sTeradataErrorRejectLimit = value;	
		fireModelChangedEvent(TERADATA_ERROR_REJECT_LIMIT_CHANGED, null);		
	}
	
	/**
	 * Requires the first data source to be a physical table and a target to be present, then
	 * compares the target's DBMS type name with Oracle. For example, with no sources, or with a
	 * non-physical first source, it returns false even for an Oracle target.
	 */
	public boolean isOracle()
	{
		boolean bOracle = false;
			
		List lSources = this.getDataSourceList();
		Object table = null;
		
		if (lSources != null && lSources.size() > 0)
		{
			table = lSources.get(0);
			
			if (table instanceof IPhysicalTable)
			{
				if (getDataTarget() == null)
				{
					return false;
				}
				
				if ("Oracle".equals(((IPhysicalTable)getDataTarget()).getDBMSType().getDBMSTypeName()))
				{
					bOracle = true;
				}
				else
				{
					bOracle = false;			
				}
			}
		}
		
		return bOracle;
	}
	
	/**
	 * Applies the same test with the name Teradata; it decides whether the Teradata prompts are
	 * shown.
	 */
	public boolean isTeradata()
	{
		boolean bTeradata = false;
			
		List lSources = this.getDataSourceList();
		Object table = null;
		
		if (lSources != null && lSources.size() > 0)
		{
			table = lSources.get(0);
			
			if (table instanceof IPhysicalTable)
			{
				if (getDataTarget() == null)
				{
					return false;
				}
				
				if ("Teradata".equals(((IPhysicalTable)getDataTarget()).getDBMSType().getDBMSTypeName()))
				{
					bTeradata = true;
				}
				else
				{
					bTeradata = false;			
				}
			}
		}
		
		return bTeradata;
	}

	/**
	 * The mappings that give an ON pair (a source and a target column); the others emit nothing,
	 * so the ON conditions join only these with AND.
	 */
	private IMapping[] getOnMappings()
	{
		List lPairs = new ArrayList();
		IMapping[] aMappings = getMappings();
		for (int i = 0; i < aMappings.length; i++)
		{
			if (aMappings[i].getSourceCount() > 0 && aMappings[i].getTargetCount() > 0)
				lPairs.add(aMappings[i]);
		}
		return (IMapping[]) lPairs.toArray(new IMapping[lPairs.size()]);
	}

	/**
	 * Writes MERGE INTO target, then USING with the source name or the inline subquery, then ON (
	 * the pairs and any match WHERE ). It follows with WHEN MATCHED THEN UPDATE when the update
	 * SET has expressions and WHEN NOT MATCHED THEN INSERT when the insert SET has expressions,
	 * then the optional error-logging clause and the execute end.
	 */
	public ICodeSegment genOracleSQLMerge(ICodeSegment codeSegment, IPhysicalTable targetTable, 
										  String sourceTableName, String targetTableName) throws CodegenException, MdException,
	RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 							  
	{
		codeSegment.addSourceCode("MERGE INTO");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(targetTableName);
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("USING");
		codeSegment.newLine();		
		codeSegment.indent();
		if (this.isUsingSourceTable())
		{
			codeSegment.addSourceCode(sourceTableName);
		}
		else if (!isUsingSourceTable() && (m_query != null))
		{
			m_query.getGeneratedCode(codeSegment, true);
		}
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("ON");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode("(");
		codeSegment.newLine();
		codeSegment.indent();
		
		IMapping[] mappings = getOnMappings();
	    IColumn sourceColumn;
	    IColumn targetColumn;
	    String sourceColumnName;
	    String targetColumnName;
	    IMapping map;
	    
		// Each ON pair uses the first source column and first target column of a mapping, as
		// source = target. Every pair except the last ends with AND; for example, two mappings
		// give A = B AND on one line and C = D on the next.
		for (int i = 0; i < mappings.length; i++)
		{
			map = mappings[i];
			if (map.getSourceCount() > 0 && map.getTargetCount() > 0)
			{
			    sourceColumn = map.getSources()[0];
			    targetColumn = map.getTargets()[0];

			    sourceColumnName = "";
			    targetColumnName = "";
			    
				sourceColumnName = sourceColumn.getFullColumnName(codeSegment.isQuoting(), true);
				targetColumnName = targetColumn.getFullColumnName(codeSegment.isQuoting(), true);
				
				codeSegment.addSourceCode(sourceColumnName + " = " + targetColumnName);			
			}
			
			if (i < (mappings.length - 1))
			{
				codeSegment.addSourceCode(" AND").newLine();				
			}
			else
			{
				codeSegment.newLine();
			}
		}
		
		// No connector is written between the last pair and the match WHERE code.
		if (!m_bMatchAllRows && m_whereMatch != null)
		{
			m_whereMatch.getGeneratedCode(codeSegment, true);
		}
		
		codeSegment.unIndent();				
		codeSegment.addSourceCode(")");
		
		codeSegment.newLine();
		
		codeSegment.unIndent();
		
		// An empty SET statement is omitted entirely, so the MERGE can be update-only or
		// insert-only; isComplete requires at least one of the two.
		if (m_setUpdate != null && (m_setUpdate.getBooleanExpressions().length > 0))
		{
			codeSegment.addSourceCode("WHEN MATCHED THEN UPDATE");
			codeSegment.newLine();
			
			codeSegment.indent();
			
			m_setUpdate.getGeneratedCode(codeSegment, true);
			
			codeSegment.unIndent();
		}
		
		if (m_setInsert != null && (m_setInsert.getBooleanExpressions().length > 0))
		{
			codeSegment.addSourceCode("WHEN NOT MATCHED THEN INSERT");
			codeSegment.newLine();
			
			codeSegment.indent();
			
			// The insert part is generated by getInsertGeneratedCode rather than getGeneratedCode.
			m_setInsert.getInsertGeneratedCode(codeSegment, true);
			
			codeSegment.unIndent();
		}
		
		if (isOracleErrorLogging())
		{
			generateOracleErrorLogging(codeSegment);
		}
		
		targetTable.getDBMSType().genExecuteEnd(codeSegment, targetTable, "");
		
		return codeSegment;	
	}
	
	/**
	 * Uses the same layout as the Oracle generator, with the Teradata LOGGING clause in place of
	 * LOG ERRORS and a commit written after the execute end.
	 */
	public ICodeSegment genTeradataSQLMerge(ICodeSegment codeSegment, IPhysicalTable targetTable, 
            String sourceTableName, String targetTableName) throws CodegenException, MdException,
											RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 							  
	{
		codeSegment.addSourceCode("MERGE INTO");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(targetTableName);
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("USING");
		codeSegment.newLine();
		codeSegment.indent();
		if (this.isUsingSourceTable())
		{
			codeSegment.addSourceCode(sourceTableName);
		}
		else if (!isUsingSourceTable() && (m_query != null))
		{
			m_query.getGeneratedCode(codeSegment, true);
		}
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("ON");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode("(");
		codeSegment.newLine();
		codeSegment.indent();

		IMapping[] mappings = getOnMappings();
	    IColumn sourceColumn;
	    IColumn targetColumn;
	    String sourceColumnName;
	    String targetColumnName;
	    IMapping map;
	    
		for (int i = 0; i < mappings.length; i++)
		{
			map = mappings[i];
			if (map.getSourceCount() > 0 && map.getTargetCount() > 0)
			{
			    sourceColumn = map.getSources()[0];
			    targetColumn = map.getTargets()[0];

			    sourceColumnName = "";
			    targetColumnName = "";
			    
				sourceColumnName = sourceColumn.getFullColumnName(codeSegment.isQuoting(), true);
				targetColumnName = targetColumn.getFullColumnName(codeSegment.isQuoting(), true);
				
				codeSegment.addSourceCode(sourceColumnName + " = " + targetColumnName);			
			}
			
			if (i < (mappings.length - 1))
			{
				codeSegment.addSourceCode(" AND").newLine();				
			}
			else
			{
				codeSegment.newLine();
			}
		}

		if (!m_bMatchAllRows && m_whereMatch != null)
		{
			m_whereMatch.getGeneratedCode(codeSegment, true);
		}

		codeSegment.unIndent();
		codeSegment.addSourceCode(")");

		codeSegment.newLine();

		codeSegment.unIndent();

		if (m_setUpdate != null && (m_setUpdate.getBooleanExpressions().length > 0))
		{
			codeSegment.addSourceCode("WHEN MATCHED THEN UPDATE");
			codeSegment.newLine();

			codeSegment.indent();

			m_setUpdate.getGeneratedCode(codeSegment, true);

			codeSegment.unIndent();
		}

		if (m_setInsert != null && (m_setInsert.getBooleanExpressions().length > 0))
		{
			codeSegment.addSourceCode("WHEN NOT MATCHED THEN INSERT");
			codeSegment.newLine();

			codeSegment.indent();

			m_setInsert.getInsertGeneratedCode(codeSegment, true);

			codeSegment.unIndent();
		}

		if (isTeradataErrorLogging())
		{
			this.generateTeradataErrorLogging(codeSegment);
		}

		targetTable.getDBMSType().genExecuteEnd(codeSegment, targetTable, "");
		targetTable.getDBMSType().genExecuteCommit(codeSegment, targetTable, "");

		return codeSegment;	
	}
	
	/**
	 * Uses the same MERGE layout as the Oracle generator, without any error-logging clause.
	 */
	public ICodeSegment genSybaseSQLMerge(ICodeSegment codeSegment, IPhysicalTable targetTable, 
			  String sourceTableName, String targetTableName) throws CodegenException, MdException,
RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 							  
{
codeSegment.addSourceCode("MERGE INTO");
codeSegment.newLine();
codeSegment.indent();
codeSegment.addSourceCode(targetTableName);
codeSegment.newLine();
codeSegment.unIndent();
codeSegment.addSourceCode("USING");
codeSegment.newLine();		
codeSegment.indent();
if (this.isUsingSourceTable())
{
codeSegment.addSourceCode(sourceTableName);
}
else if (!isUsingSourceTable() && (m_query != null))
{
m_query.getGeneratedCode(codeSegment, true);
}
codeSegment.newLine();
codeSegment.unIndent();
codeSegment.addSourceCode("ON");
codeSegment.newLine();
codeSegment.indent();
codeSegment.addSourceCode("(");
codeSegment.newLine();
codeSegment.indent();

IMapping[] mappings = getOnMappings();
IColumn sourceColumn;
IColumn targetColumn;
String sourceColumnName;
String targetColumnName;
IMapping map;

for (int i = 0; i < mappings.length; i++)
{
	map = mappings[i];
	if (map.getSourceCount() > 0 && map.getTargetCount() > 0)
	{
	    sourceColumn = map.getSources()[0];
	    targetColumn = map.getTargets()[0];

	    sourceColumnName = "";
	    targetColumnName = "";
	    
		sourceColumnName = sourceColumn.getFullColumnName(codeSegment.isQuoting(), true);
		targetColumnName = targetColumn.getFullColumnName(codeSegment.isQuoting(), true);
		
		codeSegment.addSourceCode(sourceColumnName + " = " + targetColumnName);			
	}
	
	if (i < (mappings.length - 1))
	{
		codeSegment.addSourceCode(" AND").newLine();				
	}
	else
	{
		codeSegment.newLine();
	}
}

if (!m_bMatchAllRows && m_whereMatch != null)
{
	m_whereMatch.getGeneratedCode(codeSegment, true);
}

codeSegment.unIndent();				
codeSegment.addSourceCode(")");

codeSegment.newLine();

codeSegment.unIndent();

if (m_setUpdate != null && (m_setUpdate.getBooleanExpressions().length > 0))
{
	codeSegment.addSourceCode("WHEN MATCHED THEN UPDATE");
	codeSegment.newLine();
	
	codeSegment.indent();
	
	m_setUpdate.getGeneratedCode(codeSegment, true);
	
	codeSegment.unIndent();
}

if (m_setInsert != null && (m_setInsert.getBooleanExpressions().length > 0))
{
	codeSegment.addSourceCode("WHEN NOT MATCHED THEN INSERT");
	codeSegment.newLine();
	
	codeSegment.indent();
	
	m_setInsert.getInsertGeneratedCode(codeSegment, true);
	
	codeSegment.unIndent();
}

targetTable.getDBMSType().genExecuteEnd(codeSegment, targetTable, "");

return codeSegment;	
}

	/**
	 * Uses the same MERGE layout. This variant also ends the statement with a semicolon before the
	 * execute end, and the indent opened for the insert block is closed after that semicolon.
	 */
	public ICodeSegment genSQLServerSQLMerge(ICodeSegment codeSegment, IPhysicalTable targetTable, 
			  String sourceTableName, String targetTableName) throws CodegenException, MdException,
RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 							  
{
codeSegment.addSourceCode("MERGE INTO");
codeSegment.newLine();
codeSegment.indent();
codeSegment.addSourceCode(targetTableName);
codeSegment.newLine();

codeSegment.unIndent();

codeSegment.addSourceCode("USING");
codeSegment.newLine();

codeSegment.indent();

if (this.isUsingSourceTable())
{
	codeSegment.addSourceCode(sourceTableName);
}
else if (!isUsingSourceTable() && (m_query != null))
{
	m_query.getGeneratedCode(codeSegment, true);
}

codeSegment.newLine();

codeSegment.unIndent();

codeSegment.addSourceCode("ON");
codeSegment.newLine();

codeSegment.indent();
codeSegment.addSourceCode("(");
codeSegment.newLine();

codeSegment.indent();

IMapping[] mappings = getOnMappings();
IColumn sourceColumn;
IColumn targetColumn;
String sourceColumnName;
String targetColumnName;
IMapping map;

for (int i = 0; i < mappings.length; i++)
{
	map = mappings[i];
	if (map.getSourceCount() > 0 && map.getTargetCount() > 0)
	{
	    sourceColumn = map.getSources()[0];
	    targetColumn = map.getTargets()[0];      
	
	    sourceColumnName = "";
	    targetColumnName = "";
	
		sourceColumnName = sourceColumn.getFullColumnName(codeSegment.isQuoting(), true);
		targetColumnName = targetColumn.getFullColumnName(codeSegment.isQuoting(), true);
		
		codeSegment.addSourceCode(sourceColumnName + " = " + targetColumnName);			
	}
	
	if (i < (mappings.length - 1))
	{
		codeSegment.addSourceCode(" AND").newLine();				
	}
	else
	{
		codeSegment.newLine();
	}
}

if (!m_bMatchAllRows && m_whereMatch != null)
{
	m_whereMatch.getGeneratedCode(codeSegment, true);
}

codeSegment.unIndent();

codeSegment.addSourceCode(")");
codeSegment.newLine();

codeSegment.unIndent();

if (m_setUpdate != null && (m_setUpdate.getBooleanExpressions().length > 0))
{
	codeSegment.addSourceCode("WHEN MATCHED THEN UPDATE");
	codeSegment.newLine();
	
	codeSegment.indent();
	
	m_setUpdate.getGeneratedCode(codeSegment, true);
	
	codeSegment.unIndent();
}

if (m_setInsert != null && (m_setInsert.getBooleanExpressions().length > 0))
{
	codeSegment.addSourceCode("WHEN NOT MATCHED THEN INSERT");
	codeSegment.newLine();
	
	codeSegment.indent();
	
	m_setInsert.getInsertGeneratedCode(codeSegment, true);
}

	codeSegment.addSourceCode(";");
	codeSegment.newLine();
	codeSegment.unIndent();

	targetTable.getDBMSType().genExecuteEnd(codeSegment, targetTable, "");

	return codeSegment;	
	}
	
	/**
	 * Shared by both DB2 DBMS types. It uses the same layout as the Sybase variant.
	 */
	public ICodeSegment genDB2SQLMerge(ICodeSegment codeSegment, IPhysicalTable targetTable, 
			  String sourceTableName, String targetTableName) throws CodegenException, MdException,
RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 							  
{
codeSegment.addSourceCode("MERGE INTO");
codeSegment.newLine();
codeSegment.indent();
codeSegment.addSourceCode(targetTableName);
codeSegment.newLine();

codeSegment.unIndent();

codeSegment.addSourceCode("USING");
codeSegment.newLine();

codeSegment.indent();

if (this.isUsingSourceTable())
{
	codeSegment.addSourceCode(sourceTableName);
}
else if (!isUsingSourceTable() && (m_query != null))
{
	m_query.getGeneratedCode(codeSegment, true);
}

codeSegment.newLine();

codeSegment.unIndent();

codeSegment.addSourceCode("ON");
codeSegment.newLine();

codeSegment.indent();
codeSegment.addSourceCode("(");
codeSegment.newLine();

codeSegment.indent();

IMapping[] mappings = getOnMappings();
IColumn sourceColumn;
IColumn targetColumn;
String sourceColumnName;
String targetColumnName;
IMapping map;

for (int i = 0; i < mappings.length; i++)
{
	map = mappings[i];
	if (map.getSourceCount() > 0 && map.getTargetCount() > 0)
	{
	    sourceColumn = map.getSources()[0];
	    targetColumn = map.getTargets()[0];      
	
	    sourceColumnName = "";
	    targetColumnName = "";
	
		sourceColumnName = sourceColumn.getFullColumnName(codeSegment.isQuoting(), true);
		targetColumnName = targetColumn.getFullColumnName(codeSegment.isQuoting(), true);
		
		codeSegment.addSourceCode(sourceColumnName + " = " + targetColumnName);			
	}
	
	if (i < (mappings.length - 1))
	{
		codeSegment.addSourceCode(" AND").newLine();				
	}
	else
	{
		codeSegment.newLine();
	}
}

if (!m_bMatchAllRows && m_whereMatch != null)
{
	m_whereMatch.getGeneratedCode(codeSegment, true);
}

codeSegment.unIndent();

codeSegment.addSourceCode(")");
codeSegment.newLine();

codeSegment.unIndent();

if (m_setUpdate != null && (m_setUpdate.getBooleanExpressions().length > 0))
{
	codeSegment.addSourceCode("WHEN MATCHED THEN UPDATE");
	codeSegment.newLine();
	
	codeSegment.indent();
	
	m_setUpdate.getGeneratedCode(codeSegment, true);
	
	codeSegment.unIndent();
}

if (m_setInsert != null && (m_setInsert.getBooleanExpressions().length > 0))
{
	codeSegment.addSourceCode("WHEN NOT MATCHED THEN INSERT");
	codeSegment.newLine();
	
	codeSegment.indent();
	
	m_setInsert.getInsertGeneratedCode(codeSegment, true);
	
	codeSegment.unIndent();
}

	targetTable.getDBMSType().genExecuteEnd(codeSegment, targetTable, "");

	return codeSegment;	
	}
	
	/**
	 * Besides the base remapping, the subquery's IDs are remapped through the same map.
	 */
	public void updateIDs(Map mapIDs)
	{
		super.updateIDs(mapIDs);

		if (m_query != null)
		{
			m_query.updateIDs(mapIDs);
		}
	}
	
	/**
	 * Keeps the source mode in step with connections. After a connected source is added to or
	 * removed from this transform, source-table mode is on exactly when one source is connected.
	 * For example, connecting a second table changes the count from 1 to 2 and switches to the
	 * subquery, which clears the mappings. Events are ignored while loading and when they concern
	 * other objects.
	 */
	private class MergeModelListener implements IModelListener
	{
		public void modelChanged(ModelEvent e)
		{			
			if (m_bLoading)
			{
				return;
			}
						
			if (e.getModelObject() != SQLMergeTransformModel.this)
			{
				return;
			}

			String sType = e.getType();
			
			if (sType == "DataTransform:ConnectedSourceAdded" || sType == "DataTransform:ConnectedSourceRemoved")
			{				
				setUsingSourceTable(getConnectedSourcesCount() == 1);			
			}						
		}
	}
   
}
