/*
 * Declares the contract for an external file whose records have a known layout. It supplies three
 * groups of string constants: option keys for general, file-structure and infile settings; value
 * literals for yes/no flags, server kinds and quoting modes; and names of model-changed events. It
 * also declares a getter and setter for each option. Options are typed unevenly: record length is
 * an int, while starting record and number of records are strings.
 */
package com.ralnoro.etl.models.data.externalfile;

import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.other.IServer;

import java.util.List;

/**
 * Extends IFile, so implementations must also provide every IFile member.
 */
public interface IStructuredExternalFile extends IFile
{
	/**
	 * A single space, not an empty string.
	 */
	public static final String BLANK = " ";
	/**
	 * Keys for general external-file settings. Code matches on the string value, so changing a
	 * value changes what is stored or looked up under that key.
	 */
	public static final String EFI_GENERAL = "EFI_GENERAL";
	public static final String CREATEVIEW = "CREATEVIEW";
	public static final String EFI_FILE_STRUCTURE = "EFI_FILE_STRUCTURE";
	public static final String CASESENSITIVECOLUMNS = "CASESENSITIVECOLUMNS";
	public static final String SPECIALCHARACTERSINCOLUMNS = "SPECIALCHARACTERSINCOLUMNS";

	/**
	 * Keys for layout and infile options. Each key is compared by its literal text, not by its
	 * constant name.
	 */
	public static final String FIXEDWIDTH = "FIXEDWIDTH";
	public static final String DELIMITER = "DELIMTER";
	public static final String LRECL = "LRECL";
	public static final String READIRECTORY = "READDIRECTORY";
	public static final String STARTRECORD = "STARTRECORD";
	public static final String OBS = "OBS";
	public static final String MISSINGVALUES_SPECIAL = "MISSINGVALUES_SPECIAL";
	public static final String MISSINGVALUES_NUMBERS = "MISSINGVALUES_NUMBERS";
	/**
	 * A one-element char array that holds a single space.
	 */
	public static final char[] MISSING_VALUE_DELIMITER = {' '};
	public static final String INFILEOPTIONS = "INFILEOPTIONS";
	public static final String INFILEENCODING = "INFILEENCODING";
	public static final String INFILEOVERRIDE = "INFILEOVERRIDE";
	
	/**
	 * Flag values written as text rather than booleans.
	 */
	public static final String YES = "YES";
	public static final String NO = "NO";
	
	public static final String SAS = "SAS";
	/**
	 * Server-kind labels contain spaces and mixed case, so comparisons must use the exact string.
	 */
	public static final String FTPSERVER = "Ftp Server";
	public static final String HTTPSERVER = "Http Server";
	
	/**
	 * Quoting-mode values that go with isDoubleQuoteFilename and isNoQuoteFilename.
	 */
	public static final String DOUBLEQUOTE = "DOUBLEQUOTE";
	public static final String NOQUOTE = "NOQUOTE";

	public static final String EXTERNALFILE_FILEREF_NAME = "ETLFILER";

	
	// Model Changed Event names
	public static final String VIEW_CHANGED = "BaseExternalTable:CreateViewChanged";
	/**
	 * The remaining event names share the "ExternalTable:" prefix. VIEW_CHANGED above uses
	 * "BaseExternalTable:" instead, so a listener that filters by prefix would miss it.
	 */
	public static final String ADDITIONAL_INFILE_OPTIONS_CHANGED = "ExternalTable:AdditionalInfileOptionsChanged";
	public static final String NUMERIC_MISSING_VALUE_CHANGED ="ExternalTable:MissingNumericValueChanged";
	public static final String SPECIAL_MISSING_VALUE_CHANGED ="ExternalTable:MissingSpecialValueChanged";
	public static final String CASE_CHANGED ="ExternalTable:CaseSensitiveColumnNamesChanged";
	public static final String INFILE_ENCODING_CHANGED ="ExternalTable:InfileEncodingChanged";
	public static final String NUMBER_OF_RECORDS_CHANGED ="ExternalTable:NumberOfRecordsChanged";
	public static final String RECORD_LENGTH_CHANGED ="ExternalTable:RecordLengthChanged";
	public static final String SPECIAL_CHARS_CHANGED ="ExternalTable:SpecialCharactersInColumnNamesChanged";
	public static final String NO_SPECIAL_COLUMN_NAMES_CHANGED = "ExternalTable:NoSpecialColumnNamesChanged";
	public static final String STARTING_RECORD_CHANGED = "ExternalTable:StartingRecordChanged";
	public static final String DOUBLE_QUOTE_FILENAME_CHANGED = "ExternalTable:DoubleQuoteFilenameChanged";
	public static final String NO_QUOTE_FILENAME_CHANGED = "ExternalTable:NoQuoteFilenameChanged";
	public static final String INFILEOVERRIDE_CHANGED  = "ExternalTable:InfileOverrideChanged";
	public static final String ACCESS_SERVER_CHANGED   = "ExternalTable:AccessServerChanged";
	public static final String IS_DIRECTORY_CHANGED = "ExternalTable:IsDirectoryChanged";
	/**
	 * The numeric missing value.
	 */
	public String getNumericMissingValue();
	/**
	 * The missing values are held both as one string here and as lists through the getters below.
	 */
	public void setNumericMissingValue(String strValue);

	/**
	 * The special missing value.
	 */
	public String getSpecialMissingValue();
	public void setSpecialMissingValue(String strValue);

	/**
	 * The numeric missing values as a list.
	 */
	public List getNumericMissingValues();
	/**
	 * The special missing values as a list.
	 */
	public List getSpecialMissingValues();
	
	/**
	 * The view flag.
	 */
	public boolean isView();
	public void setView(boolean bValue);

	/**
	 * The infile encoding option.
	 */
	public String getInfileEncodingOptions();
	public void setInfileEncodingOptions(String strValue);

	/**
	 * The Record length option.
	 */
	public int getRecordLength();
	/**
	 * Record length is an int, while the starting record and record count below are strings.
	 */
	public void setRecordLength(int nLength);

	/**
	 * The Starting Record Number option.
	 */
	public String getStartingRecordNumber();
	public void setStartingRecordNumber(String strStartingRecordNumber);
	
	/**
	 * The number of records option.
	 */
	public String getNumberOfRecords();
	public void setNumberOfRecords(String strValue);

	/**
	 * The special character flag.
	 */
	public boolean isSpecialCharacters();
	public void setSpecialCharacters(boolean bValue);

	/**
	 * The case sensitive flag.
	 */
	public boolean isCaseSensitive();
	public void setCaseSensitive(boolean bValue);

	/**
	 * Whether the column names need quoting.
	 */
	public boolean isColumnQuotingNeeded();

	/** 
	 * The method to return the additional Infile options which were entered.
	 */
	public String getAdditionalInfileOptions();
	public void setAdditionalInfileOptions(String strValue);

	/**
	 * The Infile override option
	 */
	public boolean getInfileOverrideFlag();
	/**
	 * The override flag and the override text are read and set separately, so one can change
	 * without the other.
	 */
	public String getInfileOverrideText();
	public void setInfileOverrideFlag(boolean bValue);
	public void setInfileOverrideText(String strText);

	/**
	 * The Value to be used for the double quote flag.
	 */
	public boolean isDoubleQuoteFilename();
	public void setDoubleQuoteFilename(boolean bValue);

	/**
	 * The Value to be used for the no quote flag.
	 */
	public boolean isNoQuoteFilename();
	public void setNoQuoteFilename(boolean bValue);

	/**
	 * Pairs with ACCESS_SERVER_CHANGED among the event names.
	 */
	public void setAccessServer(IServer accessServer);
	
	public IServer getAccessServer();
	
	public boolean isDirectory();
	
	/**
	 * The setter is named setIsDirectory while the getter is isDirectory. It pairs with
	 * IS_DIRECTORY_CHANGED.
	 */
	public void setIsDirectory(boolean isDirectory);
}
