package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.externalfile.IFormatFileColumnImport;
import com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.IUserWritten;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Combines the ITable and IUserWritten contracts, so an implementation has to satisfy both.
 */
public interface IExternalTable extends ITable, IUserWritten {
	public static final String USERWRITTEN = "USERWRITTEN";
	/**
	 * Event names are compared as whole strings, so a listener must use these constants rather
	 * than retyping the values.
	 */
	public static final String VIEW_CHANGED = "IExternalTable:ViewChanged";
	
	/**
	 * Place holder for a string constant associated with user written code
	 * stored in metadata.
	 */
	public static final String IN_METADATA = "Metadata";

	/**
	 * Place holder for a string constant associated with user written code
	 * stored in an external file.
	 */
	public static final String CM_NAME_FOR_USER_WRITTEN_IN_FILE = "File";
	
	/**
	 * Interface fields are implicitly public, static and final, so these two are as visible as the
	 * ones marked public above.
	 */
	static final String USER_WRITTEN_EXTERNAL_FILE_CHANGED = "IExternalTable:UserWrittenExternalFileChanged";
	static final String FORMAT_FILE_COLUMN_IMPORT_CHANGED = "IExternalTable:FormatFileColumnImportChanged";

	/** Retrieves the external file used by this table. */
	public abstract IStructuredExternalFile getFile();

	/**
	 * FORMAT_FILE_COLUMN_IMPORT_CHANGED is the event name declared for this property.
	 */
	public abstract void setFormatFileColumnImport(IFormatFileColumnImport ifcImport);

	public abstract IFormatFileColumnImport getFormatFileColumnImport();

	/**
	 * Return the Full Name which equals the Libref followed by a period (&quot;<code>.</code>&quot;)
	 * followed by the Table name.
	 */
	public abstract String getFullName();

	/**
	 * Generates the appropriate INFILE statement for use in an data step read program.
	 * This information will be based on the available table column information
	 */
	public abstract String getInfileStatement() throws BadServerDefinitionException;

	/**
	 * Generates the appropriate INFILE statement for use in an data step read program.
	 * This information will be based on the available table column information
	 */
	public abstract String getInfileStatement(Object notUsed) throws BadServerDefinitionException;

	/**
	 * USER_WRITTEN_EXTERNAL_FILE_CHANGED and getFile name the same structured file, so a caller
	 * that swaps files should expect both to be involved.
	 */
	public abstract void setFile(IStructuredExternalFile file);

	/**
	 * set the case sensitive flag for this external file
	 */
	public abstract void setCaseSensitive(boolean caseSensitive);

	/**
	 * Set the special characters flag for this external file
	 */
	public abstract void setSpecialCharacters(boolean specialCharacters);

	/**
	 * Set the View flag for this external file
	 */
	public abstract void setView(boolean yesOrNo);

    /**
     * Find out if the file has been changed for this file
     */
	public abstract boolean isChanged();

	/**
	 * Returns the current value of the Case Sensitive attribute of the file.
	 * if it's false, then it's not case sensitive.
	 */
	public abstract boolean isCaseSensitive();

	/**
	 * Returns the current value of the Special Characters attribute of the file.
	 * if it's false, then it's not contain special characters.
	 */
	public abstract boolean isSpecialCharacters();

	/**
	 * Returns the current value of the View attribute of the file.
	 * if it's false, then it's not a view.  Otherwise it is.
	 */
	public abstract boolean isView();

	/**
	 * Returns the current value of the Is Delimited attribute of the file.
	 * if it's false, it's Fixed Width.
	 */
	public abstract boolean isDelimited();

	/**
	 * Returns the current value of the IsFixedWidth attribute of the file.
	 * if it's false, it's Delimited.
	 */
	public abstract boolean isFixedWidth();
	
	public abstract String getInfileEncodingTextQuoted();

	/**
	 * Returns true of type of external file is not UserWrittenExternalFile
	 * @see UserWrittenExternalFile
	 */
	public boolean isStructuredExternalFile();
	
	/**
	 * Same as the overload that takes extra options, with no options string.
	 */
	public StringBuffer getDataStepCodeToCreateTable(ICodeGenerationEnvironment argCodeGenerationEnvironment
			, String argName, boolean argReplaceDatasetIfItExistsFlag, String argServer, boolean argUseQuotedLiterals) 
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
	
	/**
	 * Unlike the table variants, the quoted-literals flag here is a String, so a boolean cannot be
	 * passed directly.
	 */
	public StringBuffer getDataStepCodeToCreateFile(ICodeGenerationEnvironment argCodeGenerationEnvironment
			, String argName, String argServer, String argUseQuotedLiterals) 
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
	
	/**
	 * The options argument is the only difference from the shorter overload above.
	 */
	public StringBuffer getDataStepCodeToCreateTable(ICodeGenerationEnvironment argCodeGenerationEnvironment
			, String argName, boolean argReplaceDatasetIfItExistsFlag, String argServer, boolean argUseQuotedLiterals, String options) 
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
	
	public IServer getServer();
	
	public String getAccessMethodNickName();
	
	public String getAccessMethodOptions(String server) throws BadServerDefinitionException;
	
	/**
	 * The flag tells apart options built for generated code from the other uses of
	 * getAccessMethodOptions(String).
	 */
	public String getAccessMethodOptions(String server, boolean forCodeGeneration) throws BadServerDefinitionException;
	
	/**
	 * ConfigurationException comes from Apache Commons Configuration, so callers need that library
	 * on the classpath to handle it.
	 */
	public String getAccessMethodPreCode(String server) throws ConfigurationException, CodegenException;
	
	public String getAccessMethodFileName(String server) throws BadServerDefinitionException;
	
}
