package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * A transform that reads from data sources and writes to data targets, on top of everything
 * ITransform and IMappingsContainer require. The String constants below are option names, option
 * values and property change event names. Compare them through these constants, not retyped
 * literals.
 */
public interface IDataTransform extends ITransform, IMappingsContainer
{
	// Name of the SYSLAST macro variable
	public String SYSLAST_MACRO_VARIABLE = "SYSLAST";

	// Possible values used for the SYSLAST macro variable
	public String SYSLAST_MACRO_VARIABLE_YES = "YES";
	/**
	 * These YES/NO values belong to the SYSLAST option only. APPEND_FORCE and FORMATSINFORMATS
	 * declare their own constants with the same text, so use the constant that belongs to the
	 * option being handled.
	 */
	public String SYSLAST_MACRO_VARIABLE_NO = "NO";

	//Generate Format/Informat General Option
	public String GENERATE_FORMATSINFORMATS = "GENERATEFORMATSINFORMATS";
	/**
	 * Unlike SYSLAST and APPEND_FORCE, this option has three values: JOB, YES and NO. That is why
	 * getFormatInformatGeneration returns a String rather than a boolean.
	 */
	public String FORMATSINFORMATS_JOB = "JOB";
	public String FORMATSINFORMATS_YES = "YES";
	public String FORMATSINFORMATS_NO = "NO";

	//Generate Index On Target Table General Option
	public String GENERATE_INDEXES_ON_TARGETS = "GenerateIndexesOnTargets";

	//Direct Database Execution
	public static final String OPTION_DBI_DIRECT_EXEC = "OPTION_DBI_DIRECT_EXEC";

	//Append Force General Option
	public String APPEND_FORCE = "APPENDFORCE";
	public String APPEND_FORCE_YES = "YES";
	public String APPEND_FORCE_NO = "NO";

	// Possible DBMS execution types
	public static final int DB2_DBMS_EXECUTION_TYPE = 100;
	/**
	 * The codes are not contiguous. 101, 102 and 108 are not defined, and the list runs 100, 103,
	 * 104, and so on up to 120. Do not treat the range as dense or use a code as an array index.
	 */
	public static final int EXCEL_DBMS_EXECUTION_TYPE = 103;
	public static final int INFORMIX_DBMS_EXECUTION_TYPE = 104;
	public static final int MYSQL_DBMS_EXECUTION_TYPE = 105;
	public static final int ACCESS_DBMS_EXECUTION_TYPE = 106;
	public static final int ORACLE_DBMS_EXECUTION_TYPE = 107;
	public static final int SAS_DBMS_EXECUTION_TYPE = 109;
	public static final int SQLSVR_DBMS_EXECUTION_TYPE = 110;
	public static final int SYBASE_DBMS_EXECUTION_TYPE = 111;
	public static final int TERADATA_DBMS_EXECUTION_TYPE = 112;
	public static final int XML_DBMS_EXECUTION_TYPE = 113;
	public static final int GENERIC_DBMS_EXECUTION_TYPE = 114;
	public static final int SASSPDS_DBMS_EXECUTION_TYPE = 115;
	public static final int NEOVIEW_DBMS_EXECUTION_TYPE = 116;
	public static final int NETEZZA_DBMS_EXECUTION_TYPE = 117;
	public static final int ASTER_DBMS_EXECUTION_TYPE = 118;
	public static final int SYBASEIQ_DBMS_EXECUTION_TYPE = 119;
	public static final int GREENPLUM_DBMS_EXECUTION_TYPE = 120;

	// Property Change Names that may be fired by instances of this interface
	public String DATA_SOURCE_ADDED = "DataTransform.DataSourceAdded";
	public String DATA_SOURCE_REMOVED = "DataTransform.DataSourceRemoved";
	public String DATA_TARGET_ADDED = "DataTransform.DataTargetAdded";
	public String DATA_TARGET_REMOVED = "DataTransform.DataTargetRemoved";
	/**
	 * Event names here use three separators: "DataTransform." and "DataTransform::", plus
	 * "IDataTransform:" for the DBI direct exec event. A listener has to match the exact string,
	 * so always test against these constants.
	 */
	public String GENERATE_SYSLAST_CHANGED = "DataTransform::GenerateSYSLASTChanged";

	//Generate Format/Informat General Option changed
	public String GENERATE_FORMATINFORMAT_CHANGED = "DataTransform::GenerateFORMATINFORMATChanged";
	public String APPEND_FORCE_CHANGED = "DataTransform::AppendForceChanged";
	public String INPUT_ADDED = "DataTransform.InputAdded";
	public String INPUT_REMOVED = "DataTransform.InputRemoved";
	public String OUTPUT_ADDED = "DataTransform.OutputAdded";
	public String OUTPUT_REMOVED = "DataTransform.OutputRemoved";
	public String INPUT_UPDATED = "DataTransform.InputUpdated"; // Used when an ITransformInput's value changes
	public String OUTPUT_UPDATED = "DataTransform.OutputUpdated"; // Used when an ITransformOutput's value changes
	//DBI direct exec command was set
	public static final String DBI_DIRECT_EXEC_VALUE_CHANGED = "IDataTransform:DBIDirectExecChanged";

	// Property Change Names that may be fired by instances of this interface
	public String GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED = "DataTransform.GenerateIndexesOnTargetsChanged";
	public String DBMS_EXECUTION_TYPE_CHANGED = "DataTransform.DBMSExecutionTypeChanged";
	/**
	 * The added and removed names differ in more than the last word, so match each event against
	 * its own constant.
	 */
	public String TRANSFORM_TABLE_OPTION_ADDED = "DataTransform.TransformTableOptionAddded";
	public String TRANSFORM_TABLE_OPTION_REMOVED = "DataTransform.TransformTableOptionRemoved";
	public String REFRESH_DBMS_TYPE = "DataTransform.RefreshDBMSType";

	public IDataObject[] getDataSources();

	public List getDataSourceList();

	boolean containsInDataSources(IDataObject dataSource);

	public int getDataSourcesCount();

	public void addDataSource(IDataObject ds);

	/**
	 * This is the positional form of addDataSource and takes an index into the data source list.
	 * The other form takes no index.
	 */
	public void addDataSource(int index, IDataObject ds );

	public void removeDataSource(IDataObject ds);

	public IDataObject[] getDataTargets();

	public List getDataTargetList();

	public int getDataTargetsCount();

	boolean containsInDataTargets(IDataObject dataTarget);

	public void addDataTarget(IDataObject dt);

	public void removeDataTarget(IDataObject dt);

	public int getTargetTableIndex(ITable table);

	/**
	 *
	 * Adds a work table to this transform.
	 * @return The work table, or null if impossible
	 *
	 */
	public IWorkTable addNewWorkTable();

	/**
	 * Replaces the columns in this transform that map to the old columns
	 * with the columns that map to the newColumns.
	 * This is used when a columns metadata changes, even though the column
	 * itself is still the same.
	 */
	public void replaceSourceColumns(IColumn[] oldColumns,IColumn[] newColumns);

	/**
	 * Replaces the columns in this transform that map to the old columns
	 * with the columns that map to the newColumns.
	 * This is used when a columns metadata changes, even though the column
	 * itself is still the same.
	 */
	public void replaceTargetColumns(IColumn[] oldColumns,IColumn[] newColumns);

	/**
	 * Replaces the reference to the old target table with a reference to the
	 * new target table. This is used when a table's metadata changes, so we
	 * need to refresh its reference. This is also used when the libref
	 * of a PhysicalTable changes, because the replacement table has a new
	 * lookup string. And also used for tables when their definition changes.
	 * @param indexes Optional target table index, which should be set if there
	 * are multiple targets that need to be replaced. If there is only one target,
	 * then the index may be left null.
	 */
	public void replaceTargetTable(ITable oldTable, ITable newTable, Integer[] indexes);

	/**
	 * Replaces the reference to the old target table with a reference to the
	 * new target table. This is used when a table's metadata changes, so we
	 * need to refresh its reference. This is also used when the libref
	 * of a PhysicalTable changes, because the replacement table has a new
	 * lookup string. And also used for tables when their definition changes.
	 * @param indexes Optional target table index, which should be set if there
	 * are multiple targets that need to be replaced. If there is only one target,
	 * then the index may be left null.
	 */
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnMappings, Integer[] indexes);

	/**
	 * Replaces the reference to the old source table with a reference to the
	 * new source table. This is used when a table's metadata changes, so we
	 * need to refresh its reference.
	 * @param indexes Optional source table index, which should be set if there
	 * are multiple sources that need to be replaced. If there is only one source,
	 * then the index may be left null.
	 */
	public void replaceSourceTable(ITable oldTable, ITable newTable, Integer[] indexes);

	/**
	 * Replaces the reference to the old source table with a reference to the
	 * new source table. This is used when a table's metadata changes, so we
	 * need to refresh its reference.
	 * @param indexes Optional source table index, which should be set if there
	 * are multiple sources that need to be replaced. If there is only one source,
	 * then the index may be left null.
	 */
	public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnMappings, Integer[] indexes);

	public boolean isSYSLASTVariableGenerationEnabled();

	public void setSYSLASTVariableGenerationEnabled(boolean sysLastFlag);

	public boolean isAppendForceEnabled();

	public void setAppendForceEnabled(boolean appendForce);

	//This is the Format/Informat general option
	public String getFormatInformatGeneration();

	//Set the Format/Informat general option
	public void setFormatInformatGeneration(String formatInformat);

	/**
	 * Reset this transform's DBMS execution type based on its input and output
	 * tables.
	 */
	public void updateDBMSExecutionType();

	public boolean isGenerateIndexesOnTargetTables();

	public void setGenerateIndexesOnTargetTables(boolean indexFlag);

	public ICodeSegment getTransformSetup(ICodeSegment codeSegment, boolean includeOptionsInCall,
			boolean closeCallStatement) throws MdException, RemoteException, BadLibraryDefinitionException,
			BadServerDefinitionException, CodegenException, ServerException;

	/**
	 * Library setup code for sources and for targets comes from two separate calls. A caller that
	 * needs both must make both calls.
	 */
	public ICodeSegment getGeneratedLibnameCodeForSources(ICodeSegment segment) throws MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

	public ICodeSegment getGeneratedLibnameCodeForTargets(ICodeSegment segment) throws MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

	public boolean isQuotingNeeded();

	public boolean isSpecialCharactersNeeded();

	/**
	 * Each is*Available query goes with the matching void method below, for example
	 * isAddInputAvailable with addInput. The mutators return nothing and declare no exception, so
	 * they cannot report a refusal. Check availability first.
	 */
	public boolean isAddWorkTableAvailable();
	public boolean isAddInputAvailable();
	public boolean isGenDefaultJobStatusUpdate();
	public boolean isAddOutputAvailable();
	public boolean isDeleteInputAvailable();
	public boolean isDeleteOutputAvailable();

	public void addInput();
	public void addOutput();
	public void deleteInput();
	public void deleteOutput();

	public boolean isTargetDataAutomaticallyMoved();

	public boolean isDataTargetsAllowed();
	public boolean isDataSourcesAllowed();

	/**
	 * Compare the result against the *_DBMS_EXECUTION_TYPE constants above.
	 * getDBMSExecutionTypeName supplies the display text.
	 */
	public int getDBMSExecutionType();

	// get the display name for the execution server type
	public String getDBMSExecutionTypeName();

	/*
	 * Gets the ITransformTableOptions objects associated with this data
	 * transform.
	 */
	public ITransformTableOptions[] getTableOptionObjects();

	/**
	 * useSourceOptions chooses between the source-side and target-side option objects for the same
	 * table. Pass the same flag to hasTableOptionObject when checking first.
	 */
	public ITransformTableOptions getTableOptionObject(IPhysicalTable table, boolean useSourceOptions);

	public boolean hasTableOptionObject(IPhysicalTable table, boolean useSourceOptions);

	// Return true if the explicit option is on
	public boolean isExplicitOn();

	/**
	 * Set a value for the DBI Direct Exec option.
	 * @param value a String value for DBI Direct Exec option.
	 */
	public void setDBIDirectExec(String value);

	/**
	 * This value is a String, set through setDBIDirectExec. isExplicitOn, by contrast, is a
	 * boolean.
	 */
	public String getDBIDirectExecValue();

}
