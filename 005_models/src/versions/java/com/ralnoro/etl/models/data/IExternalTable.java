package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.externalfile.IFormatFileColumnImport;
import com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IUserWritten;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * An ExternalTable is, of course, associated with an external file. This
 * interface also defines constants used to identify properties for which it
 * raises property-change notifications.
 */

public interface IExternalTable extends ITable, IUserWritten {
	/**
	 * Stored key text equal to the constant's own name. Unlike the notification names in this
	 * interface it has no "IExternalTable:" prefix, so it does not follow their naming pattern.
	 */
	static final String USERWRITTEN = "USERWRITTEN";
	/**
	 * The property name used to notify listeners when the external file
	 * associated with an external table (view) changes.
	 */
	public static final String VIEW_CHANGED = "IExternalTable:ViewChanged";

	/**
	 * Plain value, not a notification name. It differs from CM_NAME_FOR_USER_WRITTEN_IN_FILE
	 * ("File"), so a test against one never matches the other.
	 */
	public static final String IN_METADATA = "Metadata";

	public static final String CM_NAME_FOR_USER_WRITTEN_IN_FILE = "File";

	/**
	 * The property name used to notify listeners when the user written external
	 * file associated with an external table changes.
	 */
	public static final String USER_WRITTEN_EXTERNAL_FILE_CHANGED = "IExternalTable:UserWrittenExternalFileChanged";

	/**
	 * The property name used to notify listeners when the format file column
	 * import associated with an external table changes.
	 */
	public static final String FORMAT_FILE_COLUMN_IMPORT_CHANGED = "IExternalTable:FormatFileColumnImportChanged";

	/**
	 * Return the associated structured external file.
	 * 
	 * @return The associated structured external file.
	 */
	public IStructuredExternalFile getFile();

	/**
	 * Sets the associated format file column import. Applicable only to
	 * Microsoft Excel Spreadsheets.
	 * 
	 * @param import1
	 *            The format file column import to associate with this external
	 *            table.
	 */
	public void setFormatFileColumnImport(IFormatFileColumnImport import1);

	/**
	 * Return the associated format file column import. Applicable only to
	 * Microsoft Excel Spreadsheets.
	 * 
	 * @return The associated format file column import.
	 */
	public IFormatFileColumnImport getFormatFileColumnImport();

	/**
	 * Return the fully qualified path and file name for the associated table.
	 * Does not include the file extension.
	 * 
	 * @return The fully qualified path and file name for the associated table.
	 */
	public String getFullName();

	/**
	 * Builds the INFILE statement text for this table. BadServerDefinitionException is the only
	 * checked exception declared, so callers must handle it.
	 */
	public String getInfileStatement() throws BadServerDefinitionException;

	/**
	 * Associate this external table with the specified structured external
	 * file.
	 * 
	 * @param file
	 *            The structured external file to associate with this external
	 *            table.
	 */
	public void setFile(IStructuredExternalFile file);

	/**
	 * Each of these setters is read back by the matching is... method below.
	 */
	public void setCaseSensitive(boolean caseSensitive);

	public void setSpecialCharacters(boolean allowsSpecialCharacters);

	public void setView(boolean isView);

	/**
	 * There is no setter for this flag in this interface, so callers cannot set the changed state
	 * through it.
	 */
	public boolean isChanged();

	public boolean isCaseSensitive();

	public boolean isSpecialCharacters();

	public boolean isView();

	/**
	 * isDelimited and isFixedWidth are separate booleans, so the interface allows both to return
	 * false.
	 */
	public boolean isDelimited();

	public boolean isFixedWidth();

	/**
	 * Returns the encoding already quoted, so callers place it in generated text without adding
	 * their own quotes.
	 */
	public String getInfileEncodingTextQuoted();

	public boolean isStructuredExternalFile();

	/**
	 * The code generators here return StringBuffer so callers can append further SAS code. This
	 * form takes the target as an IPhysicalTable; the next form takes a file reference string and
	 * a generation environment instead.
	 */
	public StringBuffer getDataStepCodeToCreateTable(ICodeSegment codeSegment,
			IPhysicalTable physicalTable, boolean withKeepExternalOption)
			throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException,
			ServerException;

	public StringBuffer getDataStepCodeToCreateTable(
			ICodeGenerationEnvironment env, String fileReference,
			boolean withKeepExternalOption, String dsOptions,
				boolean writeRequiredStatements)
			throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException,
			ServerException;

	/**
	 * Creates the file rather than the table. The table is passed by name as physicalTableName,
	 * not as an IPhysicalTable, and there is no keep option flag.
	 */
	public StringBuffer getDataStepCodeToCreateFile(
			ICodeGenerationEnvironment env, String fileReference,
			String physicalTableName, String dsOptions)
			throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException,
			ServerException;

	IServer getServer();
}
