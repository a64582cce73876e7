package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * The <code>IDataTransform</code> interface extends the <code>ITransform</code>
 * interface and performs operations that are common to data transforms.
 * 
 * <p>
 * Any class that implements this interface should be sub-classed from an
 * existing implementation of this interface from the <code>AbstractModel*</code>
 * folder.
 */
public interface IDataTransform
		extends ITransform, IMappingsContainer
{
	// //////////////////////////////////////////////////////////////////////
	// Global Data members
	// //////////////////////////////////////////////////////////////////////

	final static String SYSLAST_MACRO_VARIABLE = "SYSLAST"; //$NON-NLS-1$
	/**
	 * String values paired with SYSLAST_MACRO_VARIABLE. Compare against these constants rather
	 * than literal text so the spelling is kept in one place.
	 */
	final static String SYSLAST_MACRO_VARIABLE_YES = "YES"; //$NON-NLS-1$
	final static String SYSLAST_MACRO_VARIABLE_NO = "NO"; //$NON-NLS-1$

	/**
	 * Constant for specifying to generate indexes on ouput target
	 * tables.
	 */
	final static String GENERATE_INDEXES_ON_TARGETS = "GenerateIndexesOnTargets"; //$NON-NLS-1$

	/**
	 * Property names fired when data sources or targets change. Listeners match the exact text, so
	 * the values must not be edited even where their separators differ.
	 */
	final static String DATA_SOURCE_ADDED = "DataTransform.DataSourceAdded"; //$NON-NLS-1$
	final static String DATA_SOURCE_REMOVED = "DataTransform.DataSourceRemoved"; //$NON-NLS-1$
	final static String DATA_TARGET_ADDED = "DataTransform.DataTargetAdded"; //$NON-NLS-1$
	final static String DATA_TARGET_REMOVED = "DataTransform.DataTargetRemoved"; //$NON-NLS-1$
	/**
	 * This name uses "::" where its neighbours use ".". Listeners compare the whole string, so
	 * making it consistent would silently break any listener registered for it.
	 */
	final static String GENERATE_SYSLAST_CHANGED = "DataTransform::GenerateSYSLASTChanged"; //$NON-NLS-1$
	/**
	 * Input and output events are separate names from the data source and target events above. A
	 * listener for one set does not receive the other.
	 */
	final static String INPUT_ADDED = "DataTransform.InputAdded"; //$NON-NLS-1$
	final static String INPUT_REMOVED = "DataTransform.InputRemoved"; //$NON-NLS-1$
	final static String OUTPUT_ADDED = "DataTransform.OutputAdded"; //$NON-NLS-1$
	final static String OUTPUT_REMOVED = "DataTransform.OutputRemoved"; //$NON-NLS-1$
	/**
	 * Fired when an existing input or output changes, as distinct from one being added or removed.
	 */
	final static String INPUT_UPDATED = "DataTransform.InputUpdated"; //$NON-NLS-1$
	final static String OUTPUT_UPDATED = "DataTransform.OutputUpdated"; //$NON-NLS-1$

	/**
	 * Fired when "GenerateIndexesOnTargets" flag is turned on or off 
	 */
	final static String GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED = "DataTransform.GenerateIndexesOnTargetsChanged"; //$NON-NLS-1$


	// ///////////////////
	// Data Sources
	// ///////////////////

	/**
	 * Returns the array of data objects that serves as sources for data for
	 * this transform.
	 * 
	 * @return array of data sources for this transform
	 * 
	 * @see #addDataSource(IDataObject)
	 */
	IDataObject[] getDataSources();

	/**
	 * Returns a list of data objects that serves as sources for data for this
	 * transform.
	 * 
	 * @return list of data sources for this transform
	 * 
	 * @see #addDataSource(IDataObject)
	 */
	List getDataSourceList();

	/**
	 * Returns true if the given <code>IDataObject</code> object is already a
	 * datasource for this object and false if the table can still be added.
	 * 
	 * @param object
	 *            the <code>IDataObject</code> object
	 * @return true if the given object is already added as source data.
	 * 
	 * @see #containsInDataTargets(IDataObject)
	 */
	boolean containsInDataSources(IDataObject object);

	/**
	 * Returns the number of data sources used by this transform.
	 * 
	 * @return number of data sources used by this transform
	 */
	int getDataSourcesCount();

	/**
	 * Adds the given data object to the list of data sources for this
	 * transform.
	 * 
	 * @param dataSource
	 *            the <code>IDataObject</code> object added to the list of
	 *            data sources of the transform.
	 * 
	 * @see #removeDataSource(IDataObject)
	 * @see #addDataTarget(IDataObject)
	 */
	void addDataSource(IDataObject dataSource);

	/**
	 * Adds the given data object to the list of data sources for this
	 * transform at given position.
	 * 
	 * @param index
	 *            the position to add the object to
	 * @param dataSource
	 *            the <code>IDataObject</code> object added to the list of
	 *            data sources of the transform.
	 * 
	 * @see #removeDataSource(IDataObject)
	 * @see #addDataSource(IDataObject)
	 */
	void addDataSource(int index, IDataObject dataSource);

	/**
	 * Removes the given data object from the list of data sources for this
	 * transform.
	 * 
	 * @param dataSource
	 *            the <code>IDataObject</code> object to remove from the
	 *            transform list of sources.
	 * 
	 * @see #addDataSource(IDataObject)
	 * @see #removeDataTarget(IDataObject)
	 */
	void removeDataSource(IDataObject dataSource);

	// ///////////////////
	// Data Targets
	// ///////////////////

	IDataObject[] getDataTargets();

	/**
	 * List form of getDataTargets(), matching getDataSourceList() on the source side.
	 */
	List getDataTargetList();

	/**
	 * Number of data targets, the counterpart of getDataSourcesCount().
	 */
	int getDataTargetsCount();

	/**
	 * Target-side counterpart of containsInDataSources(IDataObject).
	 */
	boolean containsInDataTargets(IDataObject table);

	/**
	 * Adds the given data object as a target of this data transform.
	 * 
	 * @param dataTarget
	 *            the new data object added to the list of data targets.
	 * 
	 * @see #removeDataTarget(IDataObject)
	 * @see #addDataSource(IDataObject)
	 */
	void addDataTarget(IDataObject dataTarget);

	/**
	 * Removes a given table object as target for this transform.
	 * 
	 * @param dataTarget
	 *            the table to remove.
	 * 
	 * @see #addDataTarget(IDataObject)
	 * @see #removeDataSource(IDataObject)
	 */
	void removeDataTarget(IDataObject dataTarget);

	/**
	 * Position of the given table among this transform's data targets.
	 */
	int getTargetTableIndex(ITable table);

	/**
	 * Adds a new work table, and its corresponding object and ports to this
	 * transform.
	 * 
	 * @return new target table
	 */
	IWorkTable addNewWorkTable();

	/**
	 * Swaps source-side columns. replaceTargetColumns does the same on the target side with the
	 * same argument shape.
	 */
	void replaceSourceColumns(IColumn[] oldColumns, IColumn[] newColumns);
	
	void replaceTargetColumns(IColumn[] oldColumns, IColumn[] newColumns);

	/**
	 * There are two overloads. This one takes only an index array. The other also takes a column
	 * mapping along with the affected column positions.
	 */
	void replaceTargetTable(ITable origTable, ITable newTar,
			Integer[] index);

	/**
	 * Takes an explicit column mapping and the positions it affects, rather than an index array
	 * alone.
	 */
	void replaceTargetTable(ITable replaceThisOne, ITable newTarget,
			Map columnMapping, Integer[] affectedColumns);

	/**
	 * Source-side counterpart of replaceTargetTable, with the same two overload shapes.
	 */
	void replaceSourceTable(ITable origTable, ITable newTable,
			Integer[] index);

	/**
	 * Source-side overload taking a column mapping and the affected column positions.
	 */
	void replaceSourceTable(ITable replaceThisOne, ITable newTable,
			Map columnMapping, Integer[] affectedColumns);


	// ///////////////////
	// Syslast macro name management
	// ///////////////////

	/**
	 * Returns true if the option to generate macro variables for syslast in the
	 * transform has been enabled, false otherwise. This property controls
	 * whether the plateform catches the name of each input/output table and
	 * store it in succession to be used by other transforms.
	 * 
	 * @return true if syslast has been enabled in the transform, false
	 *         otherwise.
	 * 
	 * @see #setSYSLASTVariableGenerationEnabled(boolean)
	 */
	boolean isSYSLASTVariableGenerationEnabled();

	/**
	 * Sets the property that will control, when true, whether this transform
	 * will generate code that should store in a macro variable the name of each
	 * input/output table used in this transform. .
	 * 
	 * @param generate
	 *            true if we generate code that will save the name of each
	 *            input/output tables, false otherwise.
	 * 
	 * @see #isSYSLASTVariableGenerationEnabled()
	 */
	void setSYSLASTVariableGenerationEnabled(boolean generate);

	/**
	 * Flag behind GENERATE_INDEXES_ON_TARGETS. Changing it is announced under
	 * GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED.
	 */
	boolean isGenerateIndexesOnTargetTables();

	/**
	 * Turning the flag on or off fires GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED.
	 */
	void setGenerateIndexesOnTargetTables(boolean generate);



	/**
	 * Takes the segment to build on and a flag for whether code is to be included. It throws the
	 * same metadata, server and code generation exceptions as the libname methods below.
	 */
	ICodeSegment getTransformSetup(ICodeSegment code, boolean includeCode)
			throws MdException, RemoteException, BadLibraryDefinitionException,
			BadServerDefinitionException, CodegenException, ServerException;

	/**
	 * Returns the code segment that will generate any necessary code to create
	 * libnames for the data sources of this transform.
	 * 
	 * @param codeSegment
	 *            the code segment to append the generated code to
	 * 
	 * @return the code segment that contains all the necessary code to create
	 *         the libnames, or <code>null</code> if any required attribute
	 *         wasn't setup correctly
	 * @throws RemoteException
	 * @throws MdException
	 * 
	 * @see #getGeneratedLibnameCodeForTargets(ICodeSegment)
	 */
	ICodeSegment getGeneratedLibnameCodeForSources(ICodeSegment codeSegment)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Returns the code segment that will generate any necessary code to create
	 * libnames for the target tables of this transform.
	 * 
	 * @param codeSegment
	 *            the code segment to append the generated code to
	 * 
	 * @return the code segment that contains all the necessary code to create
	 *         the libnames, or <code>null</code> if any required attribute
	 *         wasn't setup correctly
	 * 
	 * @throws RemoteException
	 * @throws MdException
	 * 
	 * @see #getGeneratedLibnameCodeForSources(ICodeSegment)
	 */
	ICodeSegment getGeneratedLibnameCodeForTargets(ICodeSegment codeSegment)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Returns whether code needs to be generated to quote strings in the output
	 * code that is to be generated that could contain special SAS characters
	 * such as % or $.
	 */
	boolean isQuotingNeeded();

	/**
	 * Returns whether the code will need to support special characters and
	 * string masks.
	 */
	boolean isSpecialCharactersNeeded();

	/**
	 * Availability check paired with addNewWorkTable().
	 */
	boolean isAddWorkTableAvailable();
	

	/**
	 * Availability check paired with addInput().
	 */
	boolean isAddInputAvailable();
	

	boolean isGenDefaultJobStatusUpdate();
	

	/**
	 * Availability check paired with addOutput().
	 */
	boolean isAddOutputAvailable();
	

	/**
	 * Availability checks paired with deleteInput() and deleteOutput().
	 */
	boolean isDeleteInputAvailable();

	boolean isDeleteOutputAvailable();


	/**
	 * These take no arguments; the transform decides what is added or removed. Each has a matching
	 * is...Available() check above.
	 */
	void addInput();
	
	void addOutput();

	void deleteInput();

	void deleteOutput();
	

	boolean isTargetDataAutomaticallyMoved();
	
	
	/**
	 * Whether this transform takes data targets at all, as distinct from whether one more can be
	 * added now.
	 */
	boolean isDataTargetsAllowed();

	/**
	 * Whether this transform takes data sources at all.
	 */
	boolean isDataSourcesAllowed();
}
