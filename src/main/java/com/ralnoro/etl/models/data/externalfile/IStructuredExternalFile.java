package com.ralnoro.etl.models.data.externalfile;

import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.other.IFileAccessServer;

import java.util.List;

/**
 * Contract shared by structured external files. The column-name flags are linked: while special
 * characters are on, the case-sensitive flag stays on, and setting it false throws
 * UnsupportedOperationException.
 */
public interface IStructuredExternalFile extends IFile {
	/**
	 * A single space character as a String, for building option text.
	 */
	String BLANK = " ";

	/**
	 * The constants from here on are keys and values for file properties. Changing a string value
	 * changes the key itself, so settings stored under the old text are no longer matched.
	 */
	String EFI_GENERAL = "EFI_GENERAL";

	String CREATEVIEW = "CREATEVIEW";

	String EFI_FILE_STRUCTURE = "EFI_FILE_STRUCTURE";

	String CASESENSITIVECOLUMNS = "CASESENSITIVECOLUMNS";

	String SPECIALCHARACTERSINCOLUMNS ="SPECIALCHARACTERSINCOLUMNS";

	String FIXEDWIDTH = "FIXEDWIDTH";
	
	/**
	 * The string value differs in spelling from the constant name, so always refer to it through
	 * the constant and never as a literal.
	 */
	String DELIMITER = "DELIMTER";
	
	String LRECL = "LRECL";
	
	/**
	 * The string value is spelled differently from the constant name. Refer to it only through the
	 * constant.
	 */
	String READIRECTORY = "READDIRECTORY";

	String STARTRECORD = "STARTRECORD";
	
	String OBS = "OBS";
	
	String MISSINGVALUES_SPECIAL = "MISSINGVALUES_SPECIAL";
	
	String MISSINGVALUES_NUMBERS = "MISSINGVALUES_NUMBERS";
	
	/**
	 * Held as a one-element char array containing a space, not as a String like BLANK. Interface
	 * array fields stay writable, so callers should only read it.
	 */
	char [] MISSING_VALUE_DELIMITER = {' '};
	
	String INFILEOPTIONS = "INFILEOPTIONS";
	
	String INFILEENCODING = "INFILEENCODING";
	
	String INFILEOVERRIDE = "INFILEOVERRIDE";
	
	/**
	 * Full-word YES/NO values. They differ from the single-letter Y/N values that tables use for
	 * their quotation properties, so the two sets must not be mixed when comparing.
	 */
	String YES = "YES";
	
	String NO = "NO";
	
	String SAS = "SAS";
	
	/**
	 * Server-type names contain a space and mixed case, unlike the upper-case keys above. Match
	 * them exactly.
	 */
	String FTPSERVER = "Ftp Server";
	
	String HTTPSERVER = "Http Server";
	
	/**
	 * Quoting keys for the filename, with matching change events for the separate double-quote and
	 * no-quote flags below.
	 */
	String DOUBLEQUOTE = "DOUBLEQUOTE";
	
	String NOQUOTE = "NOQUOTE";
	
	// Fileref name used for the external file
	String EXTERNALFILE_FILEREF_NAME = "ETLFILER";
	
	//Change events for Properties tab
	String VIEW_CHANGED = "BaseExternalTable:CreateViewChanged";
	/**
	 * Change-event names begin with "ExternalTable:", but the view event above begins with
	 * "BaseExternalTable:". A listener that filters on the prefix must accept both.
	 */
	String ADDITIONAL_INFILE_OPTIONS_CHANGED = "ExternalTable:AdditionalInfileOptionsChanged";	
	/**
	 * Numeric and special missing values each have their own event, because they are set through
	 * separate methods.
	 */
	String NUMERIC_MISSING_VALUE_CHANGED = "ExternalTable:MissingNumericValueChanged";
	String SPECIAL_MISSING_VALUE_CHANGED = "ExternalTable:MissingSpecialValueChanged";
	String CASE_CHANGED = "ExternalTable:CaseSensitiveColumnNamesChanged";
	String INFILE_ENCODING_CHANGED = "ExternalTable:InfileEncodingChanged";
	String NUMBER_OF_RECORDS_CHANGED = "ExternalTable:NumberOfRecordsChanged";
	String RECORD_LENGTH_CHANGED = "ExternalTable:RecordLengthChanged";
	/**
	 * Fired for the special-characters flag. Turning that flag on can also turn on the case flag,
	 * so CASE_CHANGED may follow.
	 */
	String SPECIAL_CHARS_CHANGED = "ExternalTable:SpecialCharactersInColumnNamesChanged";
	String NO_SPECIAL_COLUMN_NAMES_CHANGED = "ExternalTable:NoSpecialColumnNamesChanged";
	String STARTING_RECORD_CHANGED = "ExternalTable:StartingRecordChanged";
	/**
	 * Double-quote and no-quote filename flags are separate properties, and each fires its own
	 * event.
	 */
	String DOUBLE_QUOTE_FILENAME_CHANGED =  "ExternalTable:DoubleQuoteFilenameChanged";
	String NO_QUOTE_FILENAME_CHANGED = "ExternalTable:NoQuoteFilenameChanged";	
	String INFILEOVERRIDE_CHANGED = "ExternalTable:InfileOverrideChanged";
	String ACCESS_SERVER_CHANGED = "ExternalTable:AccessServerChanged";
	/**
	 * Fired when the setIsDirectory value changes.
	 */
	String IS_DIRECTORY_CHANGED = "ExternalTable:IsDirectoryChanged";
	
	
	
	/**
	 * gets the numeric missing values 
	 */
	String getNumericMissingValue();
	
	/**
	 * sets the numeric missing values 
	 */
	void setNumericMissingValue(String value);
	
	/**
	 * gets the special missing values 
	 */
	String getSpecialMissingValue();
	
	/**
	 * sets the special missing values 
	 */
	void setSpecialMissingValue(String value);
	
	/**
	 * returns a list of the numeric missing values
	 */
	List getNumericMissingValues();
	
	/**
	 * returns a list of the special missing values
	 */
	List getSpecialMissingValues();
	
	/**
	 * returns true if a create-view statement is to be produced instead of a filename.
	 * 
	 *@return True to use a create-view statement, false to use a filename
	 */
	public boolean isView();
	
	/**
	 * sets whether the generated code should use a create-view statement.
	 * 
	 * @param bCreateView True to use a create-view statement, false to use a filename
	 */
	public void setView(boolean bCreateView);

    /**
	 * returns the infile encoding options
	 * 
	 */
	public String getInfileEncodingOptions();
	
	/**
	 * set the infile encoding options
	 * 
	 */
	public void setInfileEncodingOptions(String value);
	
	/**
	 * Get the record length
	 * 
	 * @return The record length
	 */
	public int getRecordLength();
	
	/**
	 * Set the record length
	 * 
	 * @param recordLength The record length
	 */
	public void setRecordLength(int recordLength);

	/**
	 * Get the starting record which is set to be read from
	 * 
	 * @return starting record number 
	 */
	public String getStartingRecordNumber();
	
	/**
	 * Set the starting record which is set to be read from
	 * 
	 * @param value from where to start reading file
	 */
	public void setStartingRecordNumber(String value);
    
    /**
     * Specifies the total number of rows that you want to create
     * 
     * @return total number of rows
     */
    public String getNumberOfRecords();
    
    /**
     * sets total number of rows to be created
     * 
     * @param value
     */
    public void setNumberOfRecords(String value);
    
	/**
	 * returns true if column names can have special characters in them.
	 * 
	 * @return True to enable special characters, false to disable
	 */
	public boolean isSpecialCharacters();
	
	/**
	 * sets whether column names can have special characters in them
	 * 
	 * @param bSpecialCharacter True to enable special characters, false to disable
	 */
	public void setSpecialCharacters(boolean bSpecialCharacter);
	
	/**
	 * retrieves the value of case-sensitive flag. The flag indicates if table columns can have mixed case names.
	 * When special-characters is true, case is always true.
	 * 
	 * @return  True if table columns can have mixed case names, false otherwise
	 */
	public boolean isCaseSensitive();
	
	/**
	 * sets the value of case-sensitive flag. The flag indicates if table columns can have mixed case names.
	 * This method cannot be applied when special-characters flag is true.
	 * 
	 * @param bCaseSensitive True if table columns can have mixed case names, false otherwise.
	 * @exception UnsupportedOperationException when special-characters flag is true, and the input is false
	 */	
	public void setCaseSensitive(boolean bCaseSensitive);
		
	/**
	 * returns true if column names need to be enclosed in quotes.
	 * 
	 * @return True if column names need quoting, false otherwise
	 */
	public boolean isColumnQuotingNeeded();
	
	/**
	 * returns the additional infile options
	 * 
	 */
	public String getAdditionalInfileOptions();
	
	/**
	 * Set the additional infile options
	 * 
	 * @param value additional infile options
	 */
	public void setAdditionalInfileOptions(String value);
	
	/**
	 * Use OMDU (Override Metadata with External) for fields - Y or N
	 */
	public boolean getInfileOverrideFlag();
	
	/**
	 * Use OMDU (Override Metadata with External) for fields - text
	 */
	public String getInfileOverrideText();
	
	/**
	 * sets whether to Use OMDU (Override Metadata with External) for fields
	 * 
	 * @param bvalue Use OMDU (Override Metadata with External) for fields - true or false
	 */
	public void setInfileOverrideFlag(boolean bvalue);
	
	/**
	 * sets whether to Use OMDU (Override Metadata with External) for fields - text
	 * 
	 * @param value Use OMDU (Override Metadata with External) for fields - text
	 */
	void setInfileOverrideText(String value);
	
	/**
	 * retrieves the value of doublequote filename flag. The flag indicates if the filename needs
	 * to be double-quoted.
	 * 
	 * @return True if filename needs to be double-quoted, false otherwise
	 */
	public boolean isDoubleQuoteFilename();
	
	/**
	 * sets the value of doublequote filename flag. The flag indicates if the filename needs
	 * to be double-quoted.
	 * 
	 * @param bDoubleQuoteFilename True if filename needs to be double-quoted, false otherwise.
	 */		
	public void setDoubleQuoteFilename(boolean bDoubleQuoteFilename);

	/**
	 * retrieves the value of noquote filename flag. The flag indicates if the filename needs
	 * to be not be quoted at all.
	 * 
	 * @return True if filename needs to be not be quoted at all, false otherwise
	 */	
	public boolean isNoQuoteFilename();
	
	/**
	 * sets the value of noquote filename flag. The flag indicates if the filename needs
	 * to be not be quoted at all.
	 * 
	 * @param bNoQuoteFilename True if filename needs to be not be quoted at all, false otherwise.
	 */			
	public void setNoQuoteFilename(boolean bNoQuoteFilename);
	
	/**
	 * sets the access server (ftp or http)
	 * @param accessServer an IFileAccessServer Object
	 * */
	public void setAccessServer(IFileAccessServer accessServer);
	
	/**
	 * returns the http/ftp Server Object
	 */
	public IFileAccessServer getAccessServer();
	
	
	/**
	 * 
	 * Returns whether or not the file is in a directory
	 * 
	 */
	public boolean isDirectory();
	
	/**
	 * 
	 * Sets whether or not the file is in a directory
	 * 
	 * @param isDirectory true or false
	 */
	public void setIsDirectory(boolean isDirectory);
}
