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
 * <p>
 * <code>IDataTransform</code> is an interface that defines a transformation that
 * consumes several data sets and outputs other data sets.
 * </p>
 * 
 * <p>
 * <code>IDataTransform</code> interface defines the getDataSources() method
 * that should return the list of source data sets and methods addDataSource()
 * and removeDataSource() that should allow to add and remove source data set
 * from the transformation and methods getDataTargets(),addDataTarget() and
 * removeDataTarget() defining the same methods for output data sets.
 * </p>
 * 
 * <p>
 * Generally the <code>ITransformDefinition</code> defines a particular subtype
 * of the transformation. For example the <code>ITransformDefinition</code>
 * object can be an instance of SORT transformation that defines a
 * transformation whose consumes in data set and output out data set. The
 * <code>IDataTransform</code> defines then specific sort columns and sorting
 * directions. <code>ITransformDefinition</code> objects define generally a
 * parametrized transformation and the <code>IDataTransform</code> provides the
 * parameter values.
 * </p>
 * 
 * @see IUserWritten
 * 
 */

public interface IDataTransform extends ITransform, IMappingsContainer {

    /**
     * Name of the macro variable that isSYSLASTVariableGenerationEnabled and its setter link to.
     * Like every constant in this interface it is a compile-time constant, so Java copies its
     * value into the classes that use it. Changing it means recompiling those callers as well, or
     * they keep the old text.
     */
    public static final String SYSLAST_MACRO_VARIABLE = "SYSLAST";

    /**
     * Text value paired with SYSLAST_MACRO_VARIABLE_NO. The accessors in this interface take and
     * return a boolean, not these strings.
     */
    public static final String SYSLAST_MACRO_VARIABLE_YES = "YES";

    /**
     * Counterpart of SYSLAST_MACRO_VARIABLE_YES. The two differ only in this text, so compare
     * against them exactly, in upper case.
     */
    public static final String SYSLAST_MACRO_VARIABLE_NO = "NO";

    /**
     * Name for the index-generation setting read and written by isGenerateIndexesOnTargetTables
     * and setGenerateIndexesOnTargetTables. It is a different string from the event type
     * GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED, so don't use one in place of the other.
     */
    public static final String GENERATE_INDEXES_ON_TARGETS = "GenerateIndexesOnTargets";

    /**
     * Option name matching setDBIDirectExec and getDBIDirectExecValue. That value is a String, not
     * a boolean, and changes to it are announced with DBI_DIRECT_EXEC_VALUE_CHANGED.
     */
    public static final String OPTION_DBI_DIRECT_EXEC = "OPTION_DBI_DIRECT_EXEC";

    /**
     * DBMS execution type codes, as returned by getDBMSExecutionType and announced through
     * DBMS_EXECUTION_TYPE_CHANGED. They are fixed ints, not a contiguous range: 101, 102 and 108
     * are not assigned here. Code that maps a code to a table by subtracting 100 must allow for
     * those gaps. Callers inline these values when compiled, so an existing code must keep its
     * number; renumbering it breaks callers that were not recompiled.
     */
    public static final int DB2_DBMS_EXECUTION_TYPE = 100;

    public static final int EXCEL_DBMS_EXECUTION_TYPE = 103;

    public static final int INFORMIX_DBMS_EXECUTION_TYPE = 104;

    public static final int MYSQL_DBMS_EXECUTION_TYPE = 105;

    public static final int ACCESS_DBMS_EXECUTION_TYPE = 106;

    public static final int ORACLE_DBMS_EXECUTION_TYPE = 107;

    /**
     * The getDBMSExecutionType javadoc makes this the result when sources and targets show more
     * than one type. It is the fallback as well as one of the types. A caller that sees 109 cannot
     * tell a pure SAS transform from a mixed one without looking at the sources and targets.
     */
    public static final int SAS_DBMS_EXECUTION_TYPE = 109;

    public static final int SQLSVR_DBMS_EXECUTION_TYPE = 110;

    public static final int SYBASE_DBMS_EXECUTION_TYPE = 111;

    public static final int TERADATA_DBMS_EXECUTION_TYPE = 112;

    public static final int XML_DBMS_EXECUTION_TYPE = 113;

    /**
     * The generic code sits among the specific ones at 114 and is not a catch-all at either end of
     * the range. A range check on the codes does not single it out.
     */
    public static final int GENERIC_DBMS_EXECUTION_TYPE = 114;

    /**
     * From 114 through 117 the codes run without gaps. A new type would follow at the next free
     * number; reusing 101, 102 or 108 would put a new meaning on a number not used here before.
     */
    public static final int SASSPDS_DBMS_EXECUTION_TYPE = 115;
    
    public static final int NEOVIEW_DBMS_EXECUTION_TYPE = 116;
    
    public static final int NETEZZA_DBMS_EXECUTION_TYPE = 117;

    /**
     * Event Type fired when a data source is added
     */
    public static final String DATA_SOURCE_ADDED = "DataTransform.DataSourceAdded";

    /**
     * Event Type fired when a data source is removed
     */
    public static final String DATA_SOURCE_REMOVED = "DataTransform.DataSourceRemoved";

    /**
     * Event Type fired when a data target is added
     */
    public static final String DATA_TARGET_ADDED = "DataTransform.DataTargetAdded";

    /**
     * Event Type fired when data target is removed
     */
    public static final String DATA_TARGET_REMOVED = "DataTransform.DataTargetRemoved";

    /**
     * Event Type fired when the transform generating macro variables is changed
     */
    public static final String GENERATE_SYSLAST_CHANGED = "DataTransform::GenerateSYSLASTChanged";

    /**
     * Event Type fired when input is added
     */
    public static final String INPUT_ADDED = "DataTransform.InputAdded";

    /**
     * Event Type fired when input is removed
     */
    public static final String INPUT_REMOVED = "DataTransform.InputRemoved";

    /**
     * Event Type fired when output is added
     */
    public static final String OUTPUT_ADDED = "DataTransform.OutputAdded";

    /**
     * Event Type fired when output is removed
     */
    public static final String OUTPUT_REMOVED = "DataTransform.OutputRemoved";

    /**
     * Event Type fired when input is updated - ie input changed role
     * spefircally (sas input vs table) like in import transform
     */
    public static final String INPUT_UPDATED = "DataTransform.InputUpdated";

    /**
     * Event Type fired when output is updated - ie output changed role
     * spefircally (sas input vs table) like in import transform
     */
    public static final String OUTPUT_UPDATED = "DataTransform.OutputUpdated";

    /**
     * Event Type fired when the generation of indexes on the trgets is changed
     */
    public static final String GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED = "DataTransform.GenerateIndexesOnTargetsChanged";

    /**
     * Event Type fired when the dbms type for the transform is changed
     */
    public static final String DBMS_EXECUTION_TYPE_CHANGED = "DataTransform.DBMSExecutionTypeChanged";

    /**
     * Event type fired when a transform table option gets added
     */
    public static final String TRANSFORM_TABLE_OPTION_ADDED = "DataTransform.TransformTableOptionAddded";

    /**
     * Event type fired when a transform table option gets removed
     */
    public static final String TRANSFORM_TABLE_OPTION_REMOVED = "DataTransform.TransformTableOptionRemoved";

    /**
     * Event type fired when the dbms type needs to be refreshed.
     */
    public static final String REFRESH_DBMS_TYPE = "DataTransform.RefreshDBMSType";

    /**
     * Event type fired when the data engine db insert transform property
     * changes.
     */
    public static final String DBI_DIRECT_EXEC_VALUE_CHANGED = "IDataTransform:DBIDirectExecChanged";

    /**
     * Returns array of the data sources of this transform.
     * 
     * @return Returns array of the data sources of this transform
     */
    public IDataObject[] getDataSources();

    /**
     * Returns list the data sources of this transform.
     * 
     * @return Returns <code>List</code> of the data sources of this transform
     */
    public List getDataSourceList();

    /**
     * Checks if the <code>IDataObject</code> is already in the data source
     * list.
     * 
     * @param obj The data object to check for.
     * @return boolean True if the object is already contained otherwise False.
     */
    public boolean containsInDataSources(IDataObject obj);

    /**
     * Returns count of the data sources.
     * 
     * @return Returns count of the data sources
     */
    public int getDataSourcesCount();

    /**
     * Adds the data object to the list of data source objects at the end.
     * 
     * @param dataObj The data source to add
     * @see IDataObject
     */
    public void addDataSource(IDataObject dataObj);

    /**
     * Add data source to specified position.
     * 
     * @param index Zero based index
     * @param dataSource the data obj to add
     */
    public void addDataSource(int index, IDataObject dataSource);

    /**
     * Removes a data source from the list of data source objects. If the data
     * source is not in the list, the method has no effect.
     * 
     * @param dataObj Data source to be removed
     */
    public void removeDataSource(IDataObject dataObj);

    /**
     * Returns the array of the data targets.
     * 
     * @return The array of IDataObject objects.
     * @see IDataObject
     */
    public IDataObject[] getDataTargets();

    /**
     * Returns the list of the data targets.
     * 
     * @return Returns <code>List</code> of the data targets
     * @see IDataObject
     */
    public List getDataTargetList();

    /**
     * Returns the number of the data targets.
     * 
     * @return The number of the data target objects.
     * @see IDataObject
     */
    public int getDataTargetsCount();

    /**
     * Checks if the <code>IDataObject</code> is already in the data target
     * list.
     * 
     * @param obj The data object to check for.
     * @return boolean True if the object is already contained otherwise False.
     */
    public boolean containsInDataTargets(IDataObject obj);

    /**
     * Adds the data object to the list of data target objects at the end.
     * 
     * @param dataObj The data target to add
     * @see IDataObject
     */
    public void addDataTarget(IDataObject dataObj);

    /**
     * Removes a data target from the list of data target objects. If the data
     * target is not in the list, the method has no effect.
     * 
     * @param dataObj Data target to be removed
     * @see IDataObject
     */
    public void removeDataTarget(IDataObject dataObj);

    /**
     * Finds the index at which a table occurs in this transformation's targets.
     * If the table is not in the list, returns -1.
     * 
     * @param table The <code>ITable</code> that is being searched for
     * @return The index of the table in the transform's targets. If the table
     * is not in the list, the method returns -1.
     * @see ITable
     */
    public int getTargetTableIndex(ITable table);

    /**
     * A work table named "WORK_" + number(inc) is added to the transform.
     * 
     * @return New Work table added to list.
     */
    public IWorkTable addNewWorkTable();

    /**
     * Replace given set of column objects with a new set of column objects.
     * Arrays must be same size and are ordered as: oldColumns[i] with
     * newColumns[i]
     * 
     * @param oldColumns Array of column objects to replace.
     * @param newColumns Array of new column objects to use when replace.
     */
    public void replaceSourceColumns(IColumn[] oldColumns, IColumn[] newColumns);

    /**
     * Replace given set of target column objects with a new set of column
     * objects. Arrays must be same size and are ordered as: oldColumns[i] with
     * newColumns[i]
     * 
     * @param oldColumns Array of column objects to replace.
     * @param newColumns Array of new column objects to use when replace.
     */
    public void replaceTargetColumns(IColumn[] oldColumns, IColumn[] newColumns);

    /**
     * Replace the old <code>ITable</code> with the new one. Used when the table
     * contents change such that the table cannot be remapped
     * 
     * @param oldTable the table that will be deleted.
     * @param newTable the new table to replace the old table
     * @param indexes a place to put the indexes that hold the old table
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Integer[] indexes);

    /**
     * Replace the old <code>ITable</code> with the new one. Used when the table
     * contents change. This method will call the code to do the remapping.
     * 
     * @param oldTable
     * @param newTable
     * @param columnMappings
     * @param indexes
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnMappings, Integer[] indexes);

    /**
     * Replace the old <code>ITable</code> with the new one. Used when the table
     * contents change such that the table cannot be remapped
     * 
     * @param oldTable the table that will be deleted.
     * @param newTable the new table to replace the old table
     * @param indexes a place to put the indexes that hold the old table
     */
    public void replaceSourceTable(ITable oldTable, ITable newTable, Integer[] indexes);

    /**
     * Replace the old <code>ITable</code> with the new one. Used when the table
     * contents change. This method will call the code to do the remapping.
     * 
     * @param oldTable
     * @param newTable
     * @param columnMappings
     * @param indexes
     */
    public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnMappings, Integer[] indexes);

    /**
     * Returns <code>true</code> if the SYSLAST&amp;SQLRC macro variables are
     * generated by this transforms, otherwise returns <code>false</code>.
     * 
     * @return <code>true</code> if the SYSLAST&amp;SQLRC macro variables are
     * generated by this transform, otherwise <code>false</code>.
     * @see com.ralnoro.etl.models.job.IDataTransform#SYSLAST_MACRO_VARIABLE
     */
    public boolean isSYSLASTVariableGenerationEnabled();

    /**
     * enables/disables the SYSLAST macro variable generation.
     * 
     * @param enabled If <code>true</code>, the transform will generate SYSLAST
     * macro vars, <code>false</code> otherwise.
     * @see #isSYSLASTVariableGenerationEnabled()
     * @see com.ralnoro.etl.models.job.IDataTransform#SYSLAST_MACRO_VARIABLE
     */
    public void setSYSLASTVariableGenerationEnabled(boolean enabled);

    /**
     * For optimization this is called when needed, bookkeeping to decide if the
     * database type changes for this dataobject.
     */
    public void updateDBMSExecutionType();

    /**
     * Method returns <code>true</code> if indexes are generated on the target
     * tables, otherwise returns <code>false</code>.
     * 
     * @return <code>true</code> if indexes are generated on the target tables,
     * otherwise <code>false</code>.
     */
    public boolean isGenerateIndexesOnTargetTables();

    /**
     * Specifies whether indexes are generated on the target tables
     * 
     * @param generate <code>true</code> will set the transform to generate
     * indexes, <code>false</code> otherwise.
     */
    public void setGenerateIndexesOnTargetTables(boolean generate);

    /**
     * Returns setup code for this transformation. The files not yet loaded in
     * the specified code generation environment are loaded and appropriate
     * setup code is added or appended to the specified segment.
     * 
     * @param addCommandCode specify if command code block should be added
     * @param addDisplayCode specify if display code block should be added
     * @param codeSegment The code segment to which is appended all the setup
     * code. If the segment is <code>null</code> a new segment is created.
     * @return Returns the updated code segment given as input parameter
     * @throws MdException The exception thrown
     * @throws RemoteException The Remote exception thrown
     * @throws BadLibraryDefinitionException The BadLibraryDefinitionException
     * thrown
     * @throws BadServerDefinitionException The BadServerDefinitionException
     * thrown
     * @throws CodegenException The Codegen exception thrown
     * @throws ServerException The Server exception thrown
     * @see com.ralnoro.etl.models.job.ICodeSegment
     */
    public ICodeSegment getTransformSetup(ICodeSegment codeSegment, boolean addCommandCode, boolean addDisplayCode)
            throws MdException, RemoteException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException;

    /**
     * Returns generated code, if there is such a code necessary not to rely on
     * job's libraries, but on libraries associated with particular tables.
     * 
     * @param codeSegment The code segment to which is appended all the setup
     * code. If the segment is <code>null</code> a new segment is created.
     * @return Returns the updated code segment given as input parameter
     * @throws MdException The exception thrown
     * @throws ServerException The Server exception thrown
     * @throws BadLibraryDefinitionException The BadLibraryDefinitionException
     * thrown
     * @throws CodegenException The Codegen exception thrown
     * @throws BadServerDefinitionException The BadServerDefinitionException
     * thrown
     * @throws RemoteException The Remote exception thrown
     */
    public ICodeSegment getGeneratedLibnameCodeForSources(ICodeSegment codeSegment) throws MdException,
            RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException,
            ServerException;

    /**
     * Returns generated code, if there is such a code necessary not to rely on
     * job's libraries, but on libraries associated with particular tables.
     * 
     * @param codeSegment The code segment to which is appended all the setup
     * code. If the segment is <code>null</code> a new segment is created.
     * @return Returns the updated code segment given as input parameter
     * @throws MdException The exception thrown
     * @throws RemoteException The Remote exception thrown
     * @throws BadServerDefinitionException The BadServerDefinitionException
     * thrown
     * @throws BadLibraryDefinitionException The BadLibraryDefinitionException
     * thrown
     * @throws CodegenException The Codegen exception thrown
     * @throws ServerException The Server exception thrown
     */
    public ICodeSegment getGeneratedLibnameCodeForTargets(ICodeSegment codeSegment) throws MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

    /**
     * Whether libname quoting is needed to access data objects from this
     * transformation. This value is used when a customer library in a txt file.
     * or DBMS libref are generated for data objects from this transformation.
     * 
     * @return Returns <code>true</code> if the libname quoting is needed,
     * <code>false</code> otherwise.
     */
    public boolean isQuotingNeeded();

    /**
     * Returns <code>true</code> if special characters are needed when exporting
     * this transform. Special characters are for example '"' and '-', which all
     * begin and end with quotes ie "-MY TRANSFORM NAME" usually when a name
     * contains spaces or special characters as defined in this method
     * 
     * @return Returns <code>true</code> if special characters are needed when
     * exporting this transform, <code>false</code> otherwise
     */
    public boolean isSpecialCharactersNeeded();

    /**
     * Returns if the &quot;Add Work Table&quot; property should be added to the
     * properties for this transformation.
     * 
     * @return <code>true</code> if &quot;Add Work Table&quot; property is
     * valid, otherwise returns <code>false</code>.
     */
    public boolean isAddWorkTableAvailable();

    /**
     * Returns if the &quot;Add Input&quot; property should be added to the
     * properties for this transformation.
     * 
     * @return <code>true</code> if &quot;Add Input&quot; property is valid,
     * otherwise returns <code>false</code>.
     */
    public boolean isAddInputAvailable();

    /**
     * Returns if the Job Status default update is generated or manually replaced
     * 
     * @return if the Job status is pre generated for it
     */
    public boolean isGenDefaultJobStatusUpdate();

    /**
     * Returns if the &quot;Add Output&quot; property should be added to the
     * properties for this transformation.
     * 
     * @return <code>true</code> if &quot;Add Output&quot; property is valid,
     * otherwise returns <code>false</code>.
     */
    public boolean isAddOutputAvailable();

    /**
     * Returns if the &quot;Delete Input&quot; property should be added to the
     * properties for this transformation.
     * 
     * @return <code>true</code> if &quot;Delete Input&quot; property is valid,
     * otherwise returns <code>false</code>.
     */
    public boolean isDeleteInputAvailable();

    /**
     * Returns if the &quot;Delete Output&quot; property should be added to the
     * properties for this transformation.
     * 
     * @return <code>true</code> if &quot;Delete Output&quot; property is valid,
     * otherwise returns <code>false</code>.
     */
    public boolean isDeleteOutputAvailable();

    /**
     * Adds input to the transformation.
     */
    public void addInput();

    /**
     * Adds output to the transformation.
     */
    public void addOutput();

    /**
     * Deletes input from the transformation.
     */
    public void deleteInput();

    /**
     * Deletes output from the transformation
     */
    public void deleteOutput();

    /**
     * Returns <code>true</code> if target data is to be automatically moved
     * using a Data Transform. Returns <code>false</code> if no data is to be
     * automatically moved.
     * 
     * @return <code>true</code> if target data is to be automatically moved
     * using a Data Transform, otherwise returns <code>false</code>.
     */
    public boolean isTargetDataAutomaticallyMoved();

    /**
     * Returns if the data targets should be populated for this tranaform.
     * 
     * @return <code>true</code> if data targets should be exposed,
     * <code>false</code> otherwise
     */
    public boolean isDataTargetsAllowed();

    /**
     * Returns if the data sources should be populated for this tranaform.
     * 
     * @return <code>true</code> if data sources should be exposed,
     * <code>false</code> otherwise
     */
    public boolean isDataSourcesAllowed();

    /**
     * Determine the dbms execution type based on sources and targets and
     * associatedLibrefs and engines. If multiple different types are seen, then
     * the sas execution type is the default.
     * 
     * @return The int representing the execution type for this tranform.
     */
    public int getDBMSExecutionType();

    /**
     * Determine the dbms execution type name based on sources and targets and
     * associatedLibrefs and engines. If multiple different types are seen, then
     * the sas execution type is the default.
     * 
     * @return The displayName representing the type of this tranform.
     */
    public String getDBMSExecutionTypeName();

    /**
     * Gets an array of transform table options
     * 
     * @return an array of transform table option
     * @see com.ralnoro.etl.models.job.ITransformTableOptions
     */
    public ITransformTableOptions[] getTableOptionObjects();

    /**
     * Returns the transform table option object for the given table
     * 
     * @param t
     * @param isInput
     * @return transform table option object for the given table
     * @see com.ralnoro.etl.models.job.ITransformTableOptions
     */
    public ITransformTableOptions getTableOptionObject(IPhysicalTable t, boolean isInput);

    /**
     * returns if there is a transform table option object for this input table
     * 
     * @param t physical table to check
     * @param isInput If true then looks for read option, use false for write
     * @return <code>boolean</code>
     */
    public boolean hasTableOptionObject(IPhysicalTable t, boolean isInput);

    /**
     * Returns whether or not explicit pass-through should be used if database
     * is not generated directly
     * 
     * @return
     */
    public boolean isExplicitOn();

    /**
     * Sets the DBIDirectExec value of the transform. This is used in certain
     * transforms that have database but that may generate a pass through query
     * and if that unoptimized query cannot be generated then this feature
     * should stop trying to generate it
     * 
     * @param value
     */
    public void setDBIDirectExec(String value);

    /**
     * Returns the Data Insert value of this transform code generation value
     * used in certain transforms that have database but that may generate a
     * pass though query and if that unoptimized query cannot be generated then
     * this feature should stop trying to generate it
     * 
     * @return
     */
    public String getDBIDirectExecValue();

}
