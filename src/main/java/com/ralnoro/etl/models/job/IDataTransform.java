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
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * The <code>IDataTransform</code> interface describes a transform that reads
 * data sources and writes data targets.  The properties which are available 
 * depend on the current dbms execution type. The dbms execution type is 
 * determined by the source(s) of the transform. 
 * 
 * If all the data sources defined on the transform are the same
 * then that data source determines the execution type.  If there are no data
 * sources or the data sources on the transform are mixed, 
 * execution type defaults to native sas data set. 
 */
public interface IDataTransform
	extends ITransform, IMappingsContainer
{
	/**
	 * This option determines if the rules for generating the value of
	 * the SYSLAST macro variable will be generated in the code.
	 */
	public static final String SYSLAST_MACRO_VARIABLE = "SYSLAST"; 
	
	/**
	 * Accepted string values for the option keyed by SYSLAST_MACRO_VARIABLE. The accessors
	 * isSYSLASTVariableGenerationEnabled and setSYSLASTVariableGenerationEnabled use a boolean
	 * instead, so code that reads the raw option must compare against these exact strings.
	 */
	public static final String SYSLAST_MACRO_VARIABLE_YES = "YES";
	public static final String SYSLAST_MACRO_VARIABLE_NO = "NO";
	
	/**
	 * This option determines if formats and informats are generated.
	 * The JOB value is not an actual setting, but is an indication that the option
	 * defined at the job level should be used.
	 */
    public final static String GENERATE_FORMATSINFORMATS = "GENERATEFORMATSINFORMATS";
	/**
	 * JOB is a third state, not a yes or no. It defers to IJob#isFormatInformatGenerationEnabled,
	 * so a transform left at JOB changes its generated code whenever the job-level setting
	 * changes. Any check that treats this option as a boolean must first resolve JOB through the
	 * owning job.
	 */
	public final static String FORMATSINFORMATS_JOB = "JOB";
	/**
	 * Explicit settings that override the job-level value. They are the other two values that
	 * setFormatInformatGeneration accepts besides JOB.
	 */
	public final static String FORMATSINFORMATS_YES = "YES";
	public final static String FORMATSINFORMATS_NO = "NO";
	
	/**
	 * Option key for the setting behind isGenerateIndexesOnTargetTables. Unlike the other keys
	 * here it is mixed case, so an exact key comparison must use this spelling.
	 */
	public final static String GENERATE_INDEXES_ON_TARGETS = "GenerateIndexesOnTargets";
	
    /**
     *  DBI_DIRECT_EXEC is used to selectively disable execution of code in the database.  
     *  The value will be YES or NO.
     */
    public static final String OPTION_DBI_DIRECT_EXEC = "OPTION_DBI_DIRECT_EXEC";
    	
    /**
     * This option determines if the rules for generating the value of
     * the APPENDFORCE  macro variable will be generated in the code.
     */
    public final static String APPEND_FORCE = "APPENDFORCE";
	
	/**
	 * Accepted string values for the option keyed by APPEND_FORCE. Per setAppendForceEnabled, true
	 * corresponds to generated code that sets APPENDFORCE to YES.
	 */
	public final static String APPEND_FORCE_YES = "YES";
	public final static String APPEND_FORCE_NO = "NO";
	
	/**
	 * This option determines if the rules for generating the value of
	 * the COL_MACRO_VARS is enabled or not.
	 */
    public final static String COL_MACRO_VARS = "COLMACROVARS";
	/**
	 * Accepted string values for the option keyed by COL_MACRO_VARS. YES means macro variables are
	 * generated for each column of the source and target tables, as setColMacroVarsEnabled
	 * describes.
	 */
	public final static String COL_MACRO_VARS_YES = "YES";
	public final static String COL_MACRO_VARS_NO = "NO";
		
	/**
	 * DB2 DbMS execution type
	 */
	public final static int DB2_DBMS_EXECUTION_TYPE = 100;
	/**
	 * Excel DbMS execution type
	 */
	public final static int EXCEL_DBMS_EXECUTION_TYPE = 103;
	/**
	 * Informix DbMS execution type
	 */
	public final static int INFORMIX_DBMS_EXECUTION_TYPE = 104;
	/**
	 * MySQL DbMS execution type
	 */
	public final static int MYSQL_DBMS_EXECUTION_TYPE = 105;
	/**
	 * Access DbMS execution type
	 */
	public final static int ACCESS_DBMS_EXECUTION_TYPE = 106;
	/**
	 * Oracle DbMS execution type
	 */
	public final static int ORACLE_DBMS_EXECUTION_TYPE = 107;
	/**
	 * SAS DbMS execution type
	 */
	public final static int SAS_DBMS_EXECUTION_TYPE = 109;
	/**
	 * Microsoft SQL Server DbMS execution type
	 */
	public final static int SQLSVR_DBMS_EXECUTION_TYPE = 110;
	/**
	 * Sybase DbMS execution type
	 */
	public final static int SYBASE_DBMS_EXECUTION_TYPE = 111;
	/**
	 * Teradata DbMS execution type.
	 */
	public final static int TERADATA_DBMS_EXECUTION_TYPE = 112;
	/**
	 * XML DbMS execution type.
	 */
	public final static int XML_DBMS_EXECUTION_TYPE = 113;
	/**
	 * Generic DbMS execution type.
	 */
	public final static int GENERIC_DBMS_EXECUTION_TYPE = 114;
	/**
	 * SAS Scalable Performance Data Server DbMS execution type.
	 */
	public final static int SASSPDS_DBMS_EXECUTION_TYPE = 115;
	/**
	 * Neoview DBMS execution type
	 */
	public final static int NEOVIEW_DBMS_EXECUTION_TYPE = 116;
	/**
	 * Netezza DBMS execution type 
	 */
	public final static int NETEZZA_DBMS_EXECUTION_TYPE = 117;
	/**
	 * Aster DBMS execution type
	 */
	public final static int ASTER_DBMS_EXECUTION_TYPE = 118; 
	/**
	 * sybaseiq DBMS execution type
	 */
	public final static int SYBASEIQ_DBMS_EXECUTION_TYPE = 119; 
	
	/**
	 * Greenplum DBMS execution type
	 */
	public final static int GREENPLUM_DBMS_EXECUTION_TYPE = 120; 
	
	/**
	 * SQL Federation Server DBMS Execution Type
	 */
	public final static int FEDERATION_SERVER_EXECUTION_TYPE = 121;
	
	/**
	 * SAS LASR Analytic Server
	 */
	public final static int LASR_ANALYTIC_EXECUTION_TYPE = 122;
	
	/**
	 * SAS HDAT
	 */
	public final static int LASR_HDAT_EXECUTION_TYPE = 123;

	/**
	 * Event posted when a new data source has been added.  The source of the event
 	 * will be an <code>IDataTransform</code>.
	 */
    public static final String DATA_SOURCE_ADDED = "DataTransform.DataSourceAdded";
    /**
     * Event posted when a data source has been removed.  The source of the event
     * will be an <code>IDataTransform</code>.
     */
    public static final String DATA_SOURCE_REMOVED = "DataTransform.DataSourceRemoved";
    /**
     * Event posted when a target object has been added to the transform. The
     * source of the event will be an <code>IDataTransform</code>.
    */
    public static final String DATA_TARGET_ADDED = "DataTransform.DataTargetAdded";
    /**
     * Event posted when a target object has been removed from the transform. The
     * source of the event will be an <code>IDataTransform</code>.
     */
    public static final String DATA_TARGET_REMOVED = "DataTransform.DataTargetRemoved";
    /**
     * Event posted when the setting to generate 
     * the value of the SYSLAST macro variable has changed.   
     * The source of the event
     * will be an <code>IDataTransform</code>.
     */
    public static final String GENERATE_SYSLAST_CHANGED = "DataTransform::GenerateSYSLASTChanged";
    /**
     * Event posted when the setting to generate formats/informats 
     * has changed.   The source of the event
     * will be an <code>IDataTransform</code>.
     */
    public static final String GENERATE_FORMATINFORMAT_CHANGED = "DataTransform::GenerateFORMATINFORMATChanged";
    /**
     * Event posted when the APPENDFORCE setting
     * has changed.   The source of the event
     * will be an <code>IDataTransform</code>.
     */
    public static final String APPEND_FORCE_CHANGED = "DataTransform::AppendForceChanged";
    
    /**
     * Posted when a connected source object has been added.  The source
     * object be an <code>IDataTransform</code>
     */
    public static final String CONNECTED_SOURCE_ADDED = "DataTransform:ConnectedSourceAdded";
    /**
     * Posted when a connected source object has been removed.  The source
     * object be an <code>IDataTransform</code>.
     */
    public static final String CONNECTED_SOURCE_REMOVED = "DataTransform:ConnectedSourceRemoved";
    /**
     * Posted when an input has been added.  The source object will be an <code>IDataTransform</code>
     */
    public static final String INPUT_ADDED = "DataTransform.InputAdded";
    /**
     * Posted when an input has been removed.  The source object will be an <code>IDataTransform</code>
     */
    public static final String INPUT_REMOVED = "DataTransform.InputRemoved";
    /**
     * Posted when an output has been added.  The source object will be an <code>IDataTransform</code>
     */
    public static final String OUTPUT_ADDED = "DataTransform.OutputAdded";
    /**
     * Posted when an output has been removed.  The source object will be an <code>IDataTransform</code>
     */
    public static final String OUTPUT_REMOVED = "DataTransform.OutputRemoved";
    /**
     * Posted when an input has been updated.  The source object will be an <code>IDataTransform</code>
     */
    public static final String INPUT_UPDATED = "DataTransform.InputUpdated";
    /**
     * Posted when an output has been updated.  The source object will be an <code>IDataTransform</code>
     */
    public static final String OUTPUT_UPDATED = "DataTransform.OutputUpdated";
    /**
     * Posted when the generate indexes on target tables option has changed
     */
    public static final String GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED = "DataTransform.GenerateIndexesOnTargetsChanged";
    
    
    /**
     * Posted when 'DBMSEXECUTIONTYPE' change is detected
     */
    public static final String DBMS_EXECUTION_TYPE_CHANGED = "DataTransform.DBMSExecutionTypeChanged";
    
    /**
     * Posted when transform table option is added
     */
    public static final String TRANSFORM_TABLE_OPTION_ADDED = "DataTransform.TransformTableOptionAddded";
    
    /**
     * Posted when transform table option is removed
     */
    public static final String TRANSFORM_TABLE_OPTION_REMOVED = "DataTransform.TransformTableOptionRemoved";
    
    /**
     * Posted when DBMS type needs to be updated.
     */
    public final static String REFRESH_DBMS_TYPE = "DataTransform.RefreshDBMSType";
    
    /**
     * Posted when the value returned by getDBIDirectExecValue changes. Event names in this
     * interface use three prefix styles: "DataTransform.", "DataTransform::" and this single-colon
     * "IDataTransform:". Listeners must therefore match the full constant, not a shared prefix.
     */
    public final static String DBI_DIRECT_EXEC_VALUE_CHANGED = "IDataTransform:DBIDirectExecChanged";
    
    /**
     * Posted when the COLMACROVARS setting changes through setColMacroVarsEnabled. It uses the
     * same single-colon "IDataTransform:" prefix as DBI_DIRECT_EXEC_VALUE_CHANGED.
     */
    public final static String COL_MACRO_VARS_CHANGED = "IDataTransform:ColMacroVarsChanged";
    
    /**
     * Returns the complete list of input objects for the data
     * transform.
     * @return An array of <code> IDataObject</code> instances or an empty array
     * if no input objects have been defined
     */
    IDataObject[] getDataSources();

    /**
     * Returns the current list of data source objects for the 
     * data transform.
     * @return <code>List</code> containing <code> IDataObject</code> instances or an empty list
     * if no input objects have been defined
     */
    List getDataSourceList();

    /**
     * Check if an object is in the list of data sources.
     * @param ds An instance that implements the <code>IDataObject</code> interface.
     * @return true if the passed in data object is in the list of data sources.
     */
    boolean containsInDataSources(IDataObject ds);
    
    /**
     * Returns the number of data sources on the transform.
     * @return The number of data sources.
     */
    int getDataSourcesCount();

    /**
     * Add a data source to the data transform.  Any <code>IPhysicalTable</code> objects 
     * added to a job must also belong to a <code>ITableDataDescription</code>.  This 
     * allows tracking of multiple data descriptions for a table.  The data description 
     * that a table belongs is determined when it is dropped onto the surface of a 
     * data integration transform.  If it does not already belong to a data description, 
     * a new data description is automatically created and the table added to the new
     * data description.  In /etl, SAS allows multiple analyses to be defined of 
     * source tables to see which is the "best" data description based on the properties
     * of the data in the table. In addition, the column mappings on the data integration
     * wizard look to a date description for retrieving default column mappings.
     *If the physical table is added to a connected data object, then a new Table graphical 
     *object is not created.
     * 
     * @param ds An <code>IDataObject</code> to add to the transform.
     */
    void addDataSource(IDataObject ds);

    /**
     * Add a data source to the data transform at a specific index. If index
     * is less than 0, defaults to 0.  If index is more than current sources
     * count, defaults to last available index.
     * @param index The index to add the object at.
     * @param ds An <code>IDataObject</code> to add to the transform.
     */
    void addDataSource(int index, IDataObject ds);

    /**
     * Remove a data source from the data transform.   If the data source
     * is a data object that is connected to a physical table, the table is
     * removed instead of the connected data object.
     * @param ds An <code>IDataObject</code> to remove from the transform.
     */
    void removeDataSource(IDataObject ds);

    /**
     * Add a connected source to the data transform.  If the connected source
     * is not currently on the list of data sources, the data source(s)
     * associated with the connected source are added to the data transform.
     * @param src An instance that implements the <code>IDataObject</code> interface.
     */
    void addConnectedSource(IDataObject src);

    /**
     * Remove a connected source from the data transform.  
     * The data source(s) associated with the connected source
     * are removed from the data transform.
     * @param src An instance that implements the <code>IDataObject</code> interface.
     */
    void removeConnectedSource(IDataObject src);
    
    /**
     * Returns the current list of connected source objects for the data transform.
     * @return <code>List</code> containing <code> IDataObject</code> instances or an empty list
     * if no input objects have been defined
     */
    List getConnectedSources();
    
    /**
     * Size of getConnectedSources. Adding one connected source can add several data sources, so
     * this count need not equal getDataSourcesCount.
     */
    int getConnectedSourcesCount();

    /**
     * Returns the complete list of target objects for the data
     * transform.  If a target object is a physical table and that table is
     * associated with a connected data object, the current connected data object
     * is returned instead of the source table.
     * @return An array of <code> IDataObject</code> instances or an empty array
     * if no target objects have been defined
     */
    IDataObject[] getDataTargets();

    /**
     * Returns the list of target objects for the data
     * transform.  If a target object is a physical table and that table is
     * associated with a connected data object, the current connected data object
     * is returned instead of the target table.
     * @return List of <code> IDataObject</code> instances or an empty List
     * if no target objects have been defined
     */
    List getDataTargetList();

    /**
     * Returns the number of target objects on the transform.
     * @return The number of target objects
     */
    int getDataTargetsCount();

    /**
     * Check if an object is in the list of data targets.  If a data object
     * is a physical table and that table is associated with a connected data
     * object, then the connected data object is checked and not the 
     * physical table.
     * @param ds An instance that implements the <code>IDataObject</code> interface.
     * @return true if the passed in data object is in the list of data targets.
     */
    boolean containsInDataTargets(IDataObject ds);

    /**
     * Add a data object as target to the transform. This method
     * does not modify the physical properties of this job.  It simply
     * adds the data object to the list of target objects.
     * @param ds The target <code>IDataObject</code> to add to the data
     *  objects.
     */
    void addDataTarget(IDataObject ds);

    /**
     * Remove a data object as a target from the transform.  
     * @param ds A existing data object  
     */
    void removeDataTarget(IDataObject ds);
    
    /** 
     * Find the index of the table in the list of data targets.
     * If a target object is a physical table and that table is
     * associated with a connected data object, the current connected data object
     * is used to find the index, not the physical table.  The calling application
     * must obtain the connected data object and find the index of that
     * instead of the physical table.
     * @param table An <code>ITable</code> to find.
     * @return The index the table within the list of data targets or -1
     * if the table is not in the list of data objects .
     */
    int getTargetTableIndex(ITable table);

    /**
	 * A new work table is added to the end of the list of tables.  Output mappings 
	 * are automatically generated between the last data source before the new work
	 * table and the new work table.  Input mappings are automatically generated between
	 * all rows in the new work table and columns that have an input role that
	 * are to the right of the new work table in the transform model surface.
	 * 
	 * @return An instance of <code>IWorkTable</code>
     */
    IWorkTable addNewWorkTable();
   
    /**
     * Run through all the defined mappings looking for instances of oldColumn.
     * Replace those instances with newColumn.
     * @param oldColumn An <code>IColumn</code> in the
     * mappings that is to be replaced.
     * @param newColumn An <code>IColumn</code> that is to replace the
     * existing <code>IColumn</code>.
     */
    void replaceSourceColumns(IColumn[] oldColumn, IColumn[] newColumn);

    /**
     * Run through all the defined mappings looking for instances of oldColumn.
     * Replace those instances with newColumn.
     * @param oldColumn An <code>IColumn</code> in the
     * mappings that is to be replaced.
     * @param newColumn An <code>IColumn</code> that is to replace the
     * existing <code>IColumn</code>.
     */
    void replaceTargetColumns(IColumn[] oldColumn, IColumn[] newColumn);

    /**
     * Replace the target table in all the mapping rows with those
     * specified by the <code>ITable</code> passed in.  All rows that
     * are mapped to oldTable are replaced with same column in newTable.
     * The <code>Integer</code> array must contain the index or indexes
     * of target mapping rows that need to be replaced.
     * @param oldTable The table in the mapping that is to be replaced
     * @param newTable The new table to use when generating code.
     * @param tableIndexes The table indexes of mapping rows on which to replace the tables
     * 
     */
    void replaceTargetTable(ITable oldTable, ITable newTable, Integer[] tableIndexes);

    /**
     * Replace the target table in all the mapping rows with those
     * specified by the <code>ITable</code> passed in.  All rows that
     * are mapped to oldTable are replaced with same column in newTable.
     * The <code>Integer</code> array must contain the index or indexes
     * of target mapping rows that need to be replaced.
     * @param oldTable The table in the mapping that is to be replaced
     * @param newTable The new table to use when generating code.
     * @param columnMapping Column mappings between the old and the new table
     * @param tableIndexes The table indexes of mapping rows on which to replace the tables
     * 
     */
    void replaceTargetTable(ITable oldTable, ITable newTable, Map columnMapping, Integer[] tableIndexes);

    
    /**
     * Replace the source table in all the mapping rows with those
     * specified by the <code>ITable</code> passed in.  All rows that
     * are mapped to oldTable are replaced with same column in newTable.
     * The <code>Integer</code> array must contain the index or indexes
     * of target mapping rows that need to be replaced.
     * @param oldTable The table in the mapping that is to be replaced
     * @param newTable The new table to use when generating code.
     * @param tableIndexes The table indexes of mapping rows on which to replace the tables
     * 
     */
    void replaceSourceTable(ITable oldTable, ITable newTable,  Integer[] tableIndexes);

    
    /**
     * Replace the source table in all the mapping rows with those
     * specified by the <code>ITable</code> passed in.  All rows that
     * are mapped to oldTable are replaced with same column in newTable.
     * The <code>Integer</code> array must contain the index or indexes
     * of target mapping rows that need to be replaced.
     * @param oldTable The table in the mapping that is to be replaced
     * @param newTable The new table to use when generating code.
     * @param columnMapping Column mappings between the old and the new table
     * @param tableIndexes The table indexes of mapping rows on which to replace the tables
     * 
     */
    void replaceSourceTable(ITable oldTable, ITable newTable, Map columnMapping,
			Integer[] tableIndexes);

    
    /**
     * 	Indicates if the SYSLAST macro variable is to be generated 
     * when code is generated for this transform.  Generation of 
     * this macro variable is enabled by default.
     * @return true if generation is enabled; false otherwise.							 
     */
	boolean isSYSLASTVariableGenerationEnabled();
	
	/**
	 *	Enables or disables support for generating this macro variable.
	 * All data transforms, by default, generate the SYSLAST macro variables.
	 * 
	 * 
	 * @param enabled True indicates the SYSLAST macro variable is to be generated; false 
	 * indicates it is not.						 
	 */
	void setSYSLASTVariableGenerationEnabled(boolean enabled);
	
	/**
	 * Returns the setting of the APPENDFORCE option.
	 * 
	 * @return true if APPENDFORCE is enabled, false otherwise.
	 */
	boolean isAppendForceEnabled();
	
	/**
	 * Sets the APPENDFORCE option to true or false.  If set to true, 
	 * code is generated to set the value of APPENDFORCE to the value of YES.
	 * @param enabled Indicates if the APPENDFORCE is enabled, false otherwise.
	 */
	void setAppendForceEnabled(boolean enabled);

	/**
	 * Returns the setting of the COL_MACRO_VARS option.
	 * @return true if COLMACROVARS is enabled, false otherwise.
	 */
	boolean isColMacroVarsEnabled();

	/**
	 * Sets the COLMACROVARS option to true or false. If set to true,
	 * code is generated to create macro variables for each column
	 * in source and target table.
	 * @param enabled Indicates if the COLMACROVARS is enabled, false otherwise.
	 */
	void setColMacroVarsEnabled(boolean enabled);

	/**
	 * Returns a string that indicates if formats and informats 
	 * will be have values generated for them and attached to
	 * columns when code is generated.  The options are....
	 * <ul>
	 *   <li>YES</li>
	 *   <li>NO</li>
	 *   <li>JOB</li>
	 * </ul>
	 * 
	 * The JOB value inherits the
	 * value set on the IJob interface.
	 * @see IJob#isFormatInformatGenerationEnabled()
	 * @return the value for the format informat generation
	 */
	String getFormatInformatGeneration();
	
	/**
	 * 
	 * Sets the generation of formats and informats on columns when
	 * code is generated.  The options are:
	 * <ul>
	 *   <li>YES</li>
	 *   <li>NO</li>
	 *   <li>JOB</li>
	 * </ul>
	 * JOB={@link IDataTransform#FORMATSINFORMATS_JOB} inherits the 
	 * value from {@link IJob#isFormatInformatGenerationEnabled()}
	 * 
	 * @see IJob#setFormatInformatGenerationEnabled(boolean)
	 * @param value The value for the generating FORMATS and INFORMATS.
	 */
	void setFormatInformatGeneration(String value);
	
	/**
	 * Update the DBMS execution type.  DBMS execution
	 * type is based on the table metadata including
	 * the options set on the source tables.
	 */
	void updateDBMSExecutionType();
	
	/**
	 * Defines if database indexes(s) are to be generated 
	 * in the database for the tables when this transform 
	 * is run. 
	 * @return true to indicate that table indexes are to be generated.
	 */
	boolean isGenerateIndexesOnTargetTables();
	
	/**
	 * Sets if database index(s) should be generated 
	 * for columns in the data targets.  This property
	 * controls the creation of indexes for the target tables for a 
	 * dbms transform only.
	 * 
	 * @param generate True indicates that indexes are to be generated for the 
	 * columns indicated in the code.
	 */
	void setGenerateIndexesOnTargetTables(boolean generate);
	
	
	/**
	 * Generates the ICodeSegment for the SQL Federation Server boilerplate code
	 * 
	 * @param definedSegment - The actual properties from the inspectors
     * @param includeSources - Indicates if the transform setup for the sources are to be included
     * @param includeTargets - Indicates if the transform setup for the targets are to be included
	 * @return the code segment with the generated setup code
	 */
	ICodeSegment getTransformSetup(ICodeSegment definedSegment, boolean includeSources, boolean includeTargets) throws MdException, RemoteException, BadLibraryDefinitionException, BadServerDefinitionException,
	CodegenException, ServerException;
	
	/**
	 * Returns the Libname statements for the sources in the ICodeSegment
	 * for SQL Federation Server boilerplate code jobs.
	 * @param segment ICodeSegment to attach generated code into
	 * @return Updated ICodeSegment with generated code
	 * @throws MdException
	 * @throws RemoteException
	 * @throws CodegenException
	 * @throws ServerException 
	 */
	ICodeSegment getGeneratedLibnameCodeForSources(ICodeSegment segment)  throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException,
	CodegenException, ServerException;

	/**
	 * Returns the Libname statements for the targets in the ICodeSegment
	 * for SQL Federation Server boilerplate code jobs.
	 * @param segment ICodeSegment to attach generated code into
	 * @return Updated ICodeSegment with generated code
	 * @throws MdException
	 * @throws RemoteException
	 * @throws CodegenException
	 * @throws ServerException 
	 */
	ICodeSegment getGeneratedLibnameCodeForTargets(ICodeSegment segment) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException,
	CodegenException, ServerException;
	
	
	/**
	 * Indicates whether or not this data transform needs quoting.  If not, then 
	 * unquoted code will be generated.
	 * @return True indicates quoting required.
	 */
	boolean isQuotingNeeded();
	
	/**
	 * Indicates whether or not the code for the data transform needs to be parsed
	 * by the name literal processor.
	 * @return False indicates that the code was previously nameliteral processed.
	 */
	boolean isSpecialCharactersNeeded();
	
	
	/**
	 * Guards addNewWorkTable. Callers check this before offering to add a work table.
	 */
	boolean isAddWorkTableAvailable();

	/**
	 * Guards addInput. Check it first, since addInput takes no argument and returns nothing to
	 * signal that no input could be added.
	 */
	boolean isAddInputAvailable();
	
	/**
	 * True when the default job status update code is to be generated for this transform.
	 */
	boolean isGenDefaultJobStatusUpdate();
	
	/**
	 * Guards addOutput, in the same way isAddInputAvailable guards addInput.
	 */
	boolean isAddOutputAvailable();
	
	/**
	 * Guards deleteInput. Check it first, since deleteInput names no input and reports no outcome.
	 */
	boolean isDeleteInputAvailable();
	
	/**
	 * Guards deleteOutput, in the same way isDeleteInputAvailable guards deleteInput.
	 */
	boolean isDeleteOutputAvailable();

	/**
	 * Call only when isAddInputAvailable returns true. Expect INPUT_ADDED to be posted.
	 */
	void addInput();

	/**
	 * Call only when isAddOutputAvailable returns true. Expect OUTPUT_ADDED to be posted.
	 */
	void addOutput();
	
	/**
	 * Call only when isDeleteInputAvailable returns true. No input is named, so which one is
	 * removed is up to the implementation. Expect INPUT_REMOVED.
	 */
	void deleteInput();
	
	/**
	 * Call only when isDeleteOutputAvailable returns true. No output is named, so which one is
	 * removed is up to the implementation. Expect OUTPUT_REMOVED.
	 */
	void deleteOutput();
	
	/**
	 * Indicates if this transforms move data automatically to targets.
	 * 
	 * @return True indicates that data is automatically moved to targets.
	 */
	boolean isTargetDataAutomaticallyMoved();
		
	/**
	 * Indicates whether data targets are associated with the transform
	 * 
	 * @return True indicates data targets are allowed.
	 */
	boolean isDataTargetsAllowed();
	
	
	/**
	 * Indicates whether data sources are associated with the transform
	 * 
	 * @return True indicates data sources are allowed.
	 */
	boolean isDataSourcesAllowed();

	/**
	 * Compare the result with the *_EXECUTION_TYPE constants above. Those constants run from 100
	 * to 123 but skip 101, 102 and 108, so the value cannot serve as a dense array index. Per the
	 * interface description, it follows the sources: one common source kind sets it, while no
	 * sources or mixed sources fall back to the native SAS data set type. Call
	 * updateDBMSExecutionType after the sources change so this reflects them, and expect
	 * DBMS_EXECUTION_TYPE_CHANGED when it moves.
	 */
	int getDBMSExecutionType();

	/**
	 * Name for the same type that getDBMSExecutionType returns. Compare on the int value rather
	 * than on this text.
	 */
	String getDBMSExecutionTypeName();

	/**
	 * Every per-table option object held by the transform. A single object is looked up by table
	 * and by source or target side through getTableOptionObject. Additions and removals post
	 * TRANSFORM_TABLE_OPTION_ADDED and TRANSFORM_TABLE_OPTION_REMOVED.
	 */
	ITransformTableOptions[] getTableOptionObjects();

	/**
	 * isSource picks the side. A table that is both read and written can have one option object as
	 * a source and another as a target, so passing the wrong flag finds the other object or none.
	 * Use hasTableOptionObject when a missing object must be told apart from a present one.
	 */
	ITransformTableOptions getTableOptionObject(IPhysicalTable table,
			boolean isSource);

	/**
	 * Tests for an option object without fetching it. The isSource flag must match the side later
	 * passed to getTableOptionObject.
	 */
	boolean hasTableOptionObject(IPhysicalTable table, boolean isSource);
	
	boolean isExplicitOn();
	
    /**
     * Sets the generation of direct execution in the database of certain
     * SQL statements before temporary tables are created and potentially
     * dropped and recreated within the context of the transform and shared 
     * work table options to disabled. 
     * @param value YES or NO
     */
    void setDBIDirectExec(String value);

    /**
     * Returns the direct execution value in the database for
     * the shared work table.
     * @return YES or NO
     */
    String getDBIDirectExecValue();

	/**
	 * Tells whether this transform moves data for the given server. getTablesForTransfer, called
	 * with the same server, lists the tables involved. Both methods resolve server and library
	 * definitions, so either can throw when one of those definitions is bad.
	 */
	boolean isTransformPerformingDataTransfer(IServer server) throws BadServerDefinitionException, BadLibraryDefinitionException;
	
	/**
	 * This method returns the tables that are part of data transfer.
	 */
	IPhysicalTable[] getTablesForTransfer(IServer server) throws BadServerDefinitionException, BadLibraryDefinitionException;

	/** Maps the columns of the sources to the target columns of the same names. */
	void mapColumns();

	/** True when column propagation through the job passes this transform. */
	boolean isIncludedInPropagation();

	void setIncludedInPropagation(boolean bIncluded);

	/** True when automatic mapping of the job maps this transform. */
	boolean isIncludedInMapping();

	void setIncludedInMapping(boolean bIncluded);

	/** The target columns left out of the mapping (IColumn). */
	List getListOfColumnsExcludedFromMapping();

	/** The ordinary mapping that sets the target column; null when none does. */
	IMapping getOrdinaryMappingsForTargetColumn(IColumn column);
}
