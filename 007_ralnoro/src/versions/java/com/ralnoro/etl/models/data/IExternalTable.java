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

/**
 * Ensures access to properties and functionality of all tables
 * from a file.
 */
public interface IExternalTable extends ITable, IUserWritten {

	/** Constant identifying user-written content. */
	public final static String USERWRITTEN = "USERWRITTEN";

	/** Event passed as argument in updateChanged to indicate the view flag changed. */
	public final static String VIEW_CHANGED = "IExternalTable:ViewChanged";

	/** The role associated with the location where this external table/file is defined. */
	public final static String IN_METADATA = "Metadata";

	/** Name of the column model model identifying a user-written in INFILE statement */
	public final static String CM_NAME_FOR_USER_WRITTEN_IN_FILE = "File";

	/** Event passed as argument in updateChanged to indicate the user-written external file has been modified. */
	public static final String USER_WRITTEN_EXTERNAL_FILE_CHANGED = "IExternalTable:UserWrittenExternalFileChanged";

	/** Event passed as argument in updateChanged to indicate the format file column import has been modified. */
	public static final String FORMAT_FILE_COLUMN_IMPORT_CHANGED = "IExternalTable:FormatFileColumnImportChanged";

	// methods -------------------------------------------------------------------

	/**
	 * Gets the external file associated with this table, if this file in structured.
     * Handle all cases of structured external file here. 
	 * 
     * @return IStructuredExternalFile Returns the external file.
	 */
	public IStructuredExternalFile getFile ();

	/**
	 *  Add / update the format file column import source (for any column
	 *  in the column collection for this component) 
	 *  @param formatFileColumnImport
	 */
	public void setFormatFileColumnImport(IFormatFileColumnImport formatFileColumnImport);
	
	/**
	 *  Get the IFormatFileColumnImport set. 
	 */
	public IFormatFileColumnImport getFormatFileColumnImport();
	
	
	/** 
	 * Returns the full name of this external table.
	 * 
	 * @return Returns the full name of this table.
	 */
	public String getFullName ();

	/**
	 * Composes the infile statement to read the file for this table.
	 * 
	 * @throws BadServerDefinitionException server was missing files.
	 * @return the infile statement
	 */
	public String getInfileStatement() throws BadServerDefinitionException;

	/**
	 * Returns the infile statement for a different server than 
	 * the server that currently provides access to the file for this table.
	 * 
	 * @throws BadServerDefinitionException
	 * @return the infile statement appropriate for the server
	 */
	public String getInfileStatement(Object overrideServer) throws BadServerDefinitionException;

	/**
	 * Sets the structured external file associated with this table.
	 * If the current column collection is empty (zero columns) then set the table columns and column
	 * category to match the input(Note #1) file. If the column collection
	 * is not empty (columns already exist), then update the column values from which
	 * the file populates the table and if the input file has more columns add columns to the table, 
	 * and because the table must match the input file remove columns from the table that 
	 * are not in the input file.
	 *
	 * Note#1:
	 *		Assumes that the new input file was assigned to the old (current) column collection. 
	 *
	 * @param f file object which represents the external file
     */
	public void setFile (IStructuredExternalFile f);

	/**
	 * Sets the case sensitive property.
	 * 
	 * @param c flag indicating whether this object is case sensitive.
	 */
	public void setCaseSensitive (boolean c);
	
	/**
	 * Sets the special characters property.
	 * 
	 * @param s flag indicating whether or not this object has special characters.
	 */
	public void setSpecialCharacters (boolean s);

	/**
	 * Sets the flag indicating this external object is a view.
	 * 
	 * @param view flag indicating whether this object is a view
	 */
	public void setView(boolean view);

	/**
	 * Indicates whether this external table has changed.
	 * 
	 * @return true if any property of this object has changed.
	 */
	public boolean isChanged ();

	/**
	 * Indicates whether this external table is case sensitive.
	 * 
	 * @return true if the table is case sensitive.
	 */
	public boolean isCaseSensitive ();

	/**
	 * Indicates whether this external table contains special characters.
	 * 
	 * @return true if the external table contains special characters.
	 */
	public boolean isSpecialCharacters ();

	/**
	 * Indicates whether the external table is a view.
	 * 
	 * @return true if the object is a view.
	 */
	public boolean isView();
	
	/**
	 * Indicates whether this external file is delimited.
	 *  
	 * @return true if the file is delimited
	 */
	public boolean isDelimited();

	/**
	 * Indicates whether this external file is fixed width
	 * 
	 * @return true if the file is fixed with
	 */
	public boolean isFixedWidth();
	
	/**
	 *  When an existing file (column) has character column(s) and the source
	 *  file text encoding is UTF-8 or WLATIN1 then the INFILE statements
	 *  option encoding cause instream data to be lost.
	 * @return the quoted encoding text for the INFILE statement
	 */
	public String getInfileEncodingTextQuoted();
	
	/**
	 * Indicates whether the file is structured or not. 
	 * 
	 * @return true if the file is structured.
	 */
	public boolean isStructuredExternalFile(); 

	/**
	 * Generates a data step to CREATE this external file.
	 * 
	 * @param env CodeGenerationEnvironment the code environment.
	 * @param fileName "String" name of the file to create
	 * @param directory directory where the file will reside
	 * @param options "String" name of the options to the file (Ex. recfm=n)
	 * @throws CodegenException
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 * @throws ServerException
	 * 
	 * @return StringBuffer containing the datastep create file.
	 */
	public StringBuffer getDataStepCodeToCreateFile(ICodeGenerationEnvironment env, String fileName, String directory, String options)
		throws CodegenException, MdException, RemoteException, 
			   BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

	/**
	 * Generates a data step to create this external file.
	 * 
	 * @param env CodeGenerationEnvironment the code environment.
	 * @param tableName "String" name of the file to create
	 * @param dropBefore boolean value that indicates whether to drop the table before
	 * 		creating it.
	 * @param libref String defining the name of the libref prior to the table name.
	 * 		table definition.
	 * @param useLabel true to generate using labels
	 * @throws CodegenException
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 * @throws ServerException
	 * 
	 * @return StringBuffer containing the code.
	 */
	public StringBuffer getDataStepCodeToCreateTable(	ICodeGenerationEnvironment env,
		String tableName,
		boolean dropBefore,
		String libref,
		boolean useLabel)
		throws CodegenException, MdException, RemoteException,
				BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

	/**
	 *  Generates a data step to create create this external file.
	 * @param env CodeGenerationEnvironment the code environment.
	 * @param name Name of the table
	 * @param dropBefore boolean value to drop the table before creating
	 * @param libref libref if any
	 * @param useLabel use labels if true
	 * @param options String options to pass in.
	 * @return StringBuffer containing the code.
	 * @throws CodegenException
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 * @throws ServerException
	 */
	public StringBuffer getDataStepCodeToCreateTable (	ICodeGenerationEnvironment env, 
														String name, 
														boolean dropBefore, 
														String libref, 
														boolean useLabel,
														String options) 
		throws CodegenException, MdException, RemoteException, 
				BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

	/**
	 * Gets the server that this object is defined on.
	 * 
	 * @return IServer the server for this object.
	 */
	public IServer getServer();

} // end IExternalTable
