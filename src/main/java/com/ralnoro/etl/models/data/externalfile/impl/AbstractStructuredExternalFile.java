package com.ralnoro.etl.models.data.externalfile.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile;
import com.ralnoro.etl.models.data.impl.BaseFile;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IFileAccessServer;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASFileRef;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TextStore;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class AbstractStructuredExternalFile extends BaseFile implements
		IStructuredExternalFile {
	/**
	 * The default LRECL of 256 is also the fallback when loading unparseable text and when saving
	 * a non-positive length.
	 */
	private int m_iRecordLength = 256;
	private String m_sNumericMissingValue = ""; 
	private String m_sSpecialMissingValue = ""; 
	private boolean m_bCreateView = false;
	private String m_sStartingRecord = "1"; 
	private String m_sNumberOfRecords = ""; 
	private String m_sAdditionalInfileOptions = "";
	private boolean m_bOverrideInfile = false;
	private String m_sInfileOverrideText = "";
	private boolean m_bSpecialCharactersInColumnNames = false;
	private boolean m_bCaseSensitiveColumnNames = false;
	private String m_sInfileEncodingOptions = "";
	
	private boolean m_bDoubleQuoteFilename;
	private boolean m_bNoQuoteFilename;
	
	
	/**
	 * Repository IDs of the TextStores and file reference found at load time or created by a save. An empty string
	 * means none is known yet.
	 */
	private String m_sNumericMissingValueID = ""; 
	private String m_sSpecialMissingValueID = ""; 
	private String m_sInfileOptionsID = "";
	private String m_sInfileEncodingID = "";
	private String m_sInfileOverrideTextID = "";
	private String m_sFileRefID = "";
	
	/**
	 * Token lists derived from the two missing-value strings by their setters.
	 */
	private List m_lNumericMissingValues;
	private List m_lSpecialMissingValues;
	
	private boolean m_bIsDirectory = false;

	private IFileAccessServer m_accessServer;
	
	/**
	 * Field defaults apply until loadFromOMR or the setters replace them.
	 */
	public AbstractStructuredExternalFile(String sID, IModel model) {
		super(sID, model);
	}
	
	/**
	 * String containing all characters that may show up in the source
	 * in an numeric field that are to be treated as null or missing. 
	 * @return
	 */
	public String getNumericMissingValue() {
		return m_sNumericMissingValue;
	}

	
	/**
	 * String containing all characters that may show up in the source
	 * in an numeric field that are to be treated as null or missing. 
	 * @param value 
	 */	
	public void setNumericMissingValue(String value) {
		// The comparison ignores case, so a change in letter case only is dropped: no undo edit,
		// no event, and the stored text keeps its old case.
		if (m_sNumericMissingValue.equalsIgnoreCase(value))
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetNumericMissingValueUndoable(
					m_sNumericMissingValue, value));
		}
		m_sNumericMissingValue = value;
		
		// The list is rebuilt after every accepted change, so it always matches the string.
		m_lNumericMissingValues = createMissingListFromString(m_sNumericMissingValue);
		
		fireModelChangedEvent("ExternalTable:MissingNumericValueChanged", null);
	}

	
	/**
	 * Get a list of the individual numeric missing values.
	 * @return List list of numeric missing values, in order they appear in the 
	 * getNumericMissingValue string
	 */
	public List getNumericMissingValues() {
		// This returns null until setNumericMissingValue has run at least once, for example
		// through loadFromOMR.
		return m_lNumericMissingValues;
	}
	
	/**
	 * Get a list of the individual special missing values.
	 * @return List list of special missing values, in order they appear in the 
	 * getSpecialMissingValue string
	 */
	public List getSpecialMissingValues() {
		// This returns null until setSpecialMissingValue has run at least once.
		return m_lSpecialMissingValues;
	}

	/**
	 * Creates List of individual missing values in order they appear in the string
	 * @param missingString String containing a delimited list of missing characters
	 * @return List containing missing strings (should be one character if being used as Missing Characters)
	 */
	private List createMissingListFromString(String missingString) {
		// A null or empty input yields an empty list. Adjacent delimiters produce no empty entry,
		// and leading or trailing delimiters are skipped. A string without a delimiter yields one
		// entry holding the whole string.
		ArrayList list =  new ArrayList();
		String numericText = missingString;
		if (numericText == null) {
			numericText = "";
		}
		
		//the missing values are separated by the missing value delimiter
		String delimiters =  String.valueOf(MISSING_VALUE_DELIMITER);
		StringTokenizer tokenizer = new StringTokenizer(numericText, delimiters);
		//add each token to the list
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();  
			list.add(token);
		}
		
		return list;
	}


	
	/**
	 * String containing all characters that may show up in the source
	 * in an character field that are to be treated as null or missing. 
	 * @return String containing characters to be treated as missing
	 */
	public String getSpecialMissingValue() {
		return m_sSpecialMissingValue;
	}

	
	/**
	 * String containing all characters that may show up in the source
	 * in an character field that are to be treated as null or missing. 
	 * @param value String containing characters to be treated as missing
	 */	
	public void setSpecialMissingValue(String value) {
		// The comparison ignores case, as in setNumericMissingValue, and the token list is rebuilt
		// after assignment.
		if (m_sSpecialMissingValue.equalsIgnoreCase(value))
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetSpecialMissingValueUndoable(
					m_sSpecialMissingValue, value));
		}
		m_sSpecialMissingValue = value;
		
		m_lSpecialMissingValues = createMissingListFromString(m_sSpecialMissingValue);
		
		fireModelChangedEvent("ExternalTable:MissingSpecialValueChanged", null);
	}

	/**
	 * If true, then create a view in the target for this source.
	 * If false, then the data will be copied from the source to the target. 
	 * @return boolean
	 */
	public boolean isView() {
		return m_bCreateView;
	}

	/**
	 * If true, then create a view in the target for this source.
	 * If false, then the data will be copied from the source to the target. 
	 * @param enabled 
	 */	
	public void setView(boolean enabled) {
		if (m_bCreateView == enabled)
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetViewUndoable(enabled));
		}
		m_bCreateView = enabled;
		
		fireModelChangedEvent("BaseExternalTable:CreateViewChanged", null);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile#isDoubleQuoteFilename()
	 */
	public boolean isDoubleQuoteFilename() {
		return m_bDoubleQuoteFilename;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile#setDoubleQuoteFilename(boolean)
	 */
	public void setDoubleQuoteFilename(boolean enabled) {
		if (m_bDoubleQuoteFilename == enabled)
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetDoubleQuoteFilenameUndoable(enabled));
		}
		m_bDoubleQuoteFilename = enabled;
		
		fireModelChangedEvent("ExternalTable:DoubleQuoteFilenameChanged", null);
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile#isNoQuoteFilename()
	 */
	public boolean isNoQuoteFilename() {
		return m_bNoQuoteFilename;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile#setNoQuoteFilename(boolean)
	 */
	public void setNoQuoteFilename(boolean enabled) {
		if (m_bNoQuoteFilename == enabled)
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetNoQuoteFilenameUndoable(enabled));
		}
		m_bNoQuoteFilename = enabled;
		
		fireModelChangedEvent("ExternalTable:NoQuoteFilenameChanged", null);
		
	}

	/**
	 * Infile encoding options. The default is an empty string.
	 * Stored in the INFILEENCODING property.
	 * @return String
	 */
	public String getInfileEncodingOptions() {
		return m_sInfileEncodingOptions;
	}

	/**
	 * Infile encoding options. The default is an empty string.
	 * Stored in the INFILEENCODING property.
	 * @param encoding encoding options
	 */
	public void setInfileEncodingOptions(String encoding) {
		// The comparison ignores case, so changing only the case of the encoding text records
		// nothing.
		if (m_sInfileEncodingOptions.equalsIgnoreCase(encoding))
			return;
	
		if (isUndoSupported()) {
			undoableEditHappened(new SetInfileEncodingUndoable(
					m_sInfileEncodingOptions, encoding));
		}
		m_sInfileEncodingOptions = encoding;

		fireModelChangedEvent("ExternalTable:InfileEncodingChanged", null);
	}
	
	/**
	 * This specifies the length of the record in the source table when
	 * dealing with fixed length formats in text files. It is also known as the 
	 * LRECL value. 
	 * 
	 * @return int
	 */
	public int getRecordLength() {
		return m_iRecordLength;
	}

	/**
	 * This specifies the length of the record in the source table when
	 * dealing with fixed length formats in text files. It is also known as the 
	 * LRECL value. 
	 * 
	 * @param recordLength Record length (value of LRECL)
	 */
	public void setRecordLength(int recordLength) {
		// The length is stored as given. Only saveToOMR later replaces a non-positive value.
		if (m_iRecordLength == recordLength)
			return;

		if (isUndoSupported()) {
			undoableEditHappened(new SetRecordLengthUndoable(m_iRecordLength,
					recordLength));
		}

		m_iRecordLength = recordLength;

		fireModelChangedEvent("ExternalTable:RecordLengthChanged", null);
	}

	/**
	 * Number specifying which record in the source to read first.
	 * Stored in the STARTRECORD property.
	 * @return String
	 */
	public String getStartingRecordNumber() {
		return m_sStartingRecord;
	}

	/**
	 * Number specifying which record in the source to read first.
	 * Stored in the STARTRECORD property.
	 * @param start 
	 */	
	public void setStartingRecordNumber(String start) {
		// The value is kept as text and compared ignoring case; it is written unchanged to
		// STARTRECORD.
		if (m_sStartingRecord.equalsIgnoreCase(start))
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetStartingRecordNumberUndoable(
					m_sStartingRecord, start));
		}
		m_sStartingRecord = start;
		
		fireModelChangedEvent("ExternalTable:StartingRecordChanged", null);
	}
	
	/**
	 * Value of character column Number of Records
	 * @return String number of records
	 */
	public String getNumberOfRecords() {
		return m_sNumberOfRecords;
	}

	/**
	 * Number specifying number of records to read from the source.
	 * Stored in the OBS property.
	 * @param number Number of records. Should be a string so can resolve a variable portion
	 */
	public void setNumberOfRecords(String number) {
		// The value is kept as text so it can hold a variable portion. An empty string is the
		// default.
		if (m_sNumberOfRecords.equalsIgnoreCase(number))
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetNumberOfRecordsUndoable(
					m_sNumberOfRecords, number));
		}
		m_sNumberOfRecords = number;
		
		fireModelChangedEvent("ExternalTable:NumberOfRecordsChanged", null);
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile#isDirectory()
	 */
	public boolean isDirectory() {
		return m_bIsDirectory;
	}
	
	/**
	 * Unlike the other setters, the event carries the new value as a Boolean.
	 */
	public void setIsDirectory(boolean isDirectory) {
		if (m_bIsDirectory == isDirectory)
			return;
		if (isUndoSupported()) {
			undoableEditHappened(new SetIsDirectoryUndoable());
		}
		m_bIsDirectory = isDirectory;

		// Listeners receive the new directory state as the event argument.
		fireModelChangedEvent("ExternalTable:IsDirectoryChanged", Boolean.valueOf(isDirectory));
	}

	/**
	 * If true then support special characters in certain column names.
	 * 
	 * @return boolean
	 */
	public boolean isSpecialCharacters() {
		return m_bSpecialCharactersInColumnNames;
	}
	
	/**
	 * Toggle of SPECIALCHARACTERSINCOLUMNS property.
	 * 
	 * If true then support special characters in certain column names.
	 * @param enabled boolean
	 */
	public void setSpecialCharacters(boolean enabled) {
		if (m_bSpecialCharactersInColumnNames == enabled)
			return;
		if (isUndoSupported()) {
			undoableEditHappened(new SetSpecialCharactersUndoable(enabled));
		}
		m_bSpecialCharactersInColumnNames = enabled;

		fireModelChangedEvent("ExternalTable:SpecialCharactersInColumnNamesChanged", null);
		
	}

	/**
	 * Toggle of CASESENSITIVECOLUMNS property.
	 * Whether names of columns are capitalized or lower case, or can have mixed case.
	 * @return boolean
	 */
	public boolean isCaseSensitive() {
		return m_bCaseSensitiveColumnNames;
	}
	
	/**
	 * Toggle of CASESENSITIVECOLUMNS property.
	 * Whether names of columns are capitalized or lower case, or can have mixed case.
	 * @param enabled boolean
	 */
	public void setCaseSensitive(boolean enabled) {
		if (m_bCaseSensitiveColumnNames == enabled)
			return;
		if (isUndoSupported()) {
			undoableEditHappened(new SetCaseSensitiveUndoable(enabled));
		}
		m_bCaseSensitiveColumnNames = enabled;

		fireModelChangedEvent("ExternalTable:CaseSensitiveColumnNamesChanged", null);
	}

    /**
     * determine if column name quoting is needed based upon the state of 
     * caseSensitiveColum and specialCharacters values.  if either one is 
     * enabled, then quoting is needed
     */
	public boolean isColumnQuotingNeeded() {
		// True when either column-name flag is on.
		return isCaseSensitive() || isSpecialCharacters();
	}

	/**
	 * Value of INFILEOPTIONS property.
	 * @return String additional infile options
	 */
	public String getAdditionalInfileOptions() {
		return m_sAdditionalInfileOptions;
	}

	/**
	 * Sets value of INFILEOPTIONS property
	 * @param options additional infile options
	 */
	public void setAdditionalInfileOptions(String options) {
		if (m_sAdditionalInfileOptions.equalsIgnoreCase(options))
			return;
	
		if (isUndoSupported()) {
			undoableEditHappened(new SetAdditionalInfileOptionsUndoable(
					m_sAdditionalInfileOptions, options));
		}
		m_sAdditionalInfileOptions = options;

		fireModelChangedEvent("ExternalTable:AdditionalInfileOptionsChanged", null);
	}

	/**
	 * Value of INFILEOVERRIDE property 
	 * @return true if the infile override text is to be used
	 */
	public boolean getInfileOverrideFlag() {
		return m_bOverrideInfile;
	}
	
	
	/**
	 * Text stored with the INFILEOVERRIDE property
	 * @return String infile override text
	 */
	public String getInfileOverrideText() {
		return m_sInfileOverrideText;
	}
	
	/**
	 * Setter for infile override flag.
	 * @param override If true the  infile override will be written. If false
	 * then it will not be.
	 */
	public void setInfileOverrideFlag(boolean override) {
		if (m_bOverrideInfile == override)
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetInfileOverrideFlagUndoable(
					m_bOverrideInfile, override));
		}
		m_bOverrideInfile = override;
		
		// The flag and the text share one event name, so listeners cannot tell which of them
		// changed.
		fireModelChangedEvent("ExternalTable:InfileOverrideChanged", null);
	}

	/**
	 * Sets text stored with the INFILEOVERRIDE property
	 * @param overrideText infile override text
	 */
	public void setInfileOverrideText(String overrideText) {
		if (m_sInfileOverrideText.equalsIgnoreCase(overrideText))
			return;
		
		if (isUndoSupported()) {
			undoableEditHappened(new SetInfileOverrideTextUndoable(
					m_sInfileOverrideText, overrideText));
		}
		m_sInfileOverrideText = overrideText;

		fireModelChangedEvent("ExternalTable:InfileOverrideChanged", null);
	}
	
	//*********************************************************************
	//  Access Server Methods
	//*********************************************************************
	
	public void setAccessServer(IFileAccessServer accessServer) {
		// Servers are compared by reference, not by equals().
		if (m_accessServer == accessServer )
			return;

		if( isUndoSupported()) {
			undoableEditHappened(new SetAccessServerUndoable(m_accessServer, accessServer));
		}
		m_accessServer = accessServer;

		fireModelChangedEvent("ExternalTable:AccessServerChanged", null);
	}
	
	public IFileAccessServer getAccessServer() {
		return m_accessServer;
	}



	private class SetAccessServerUndoable extends AbstractUndoableEdit {
		private IFileAccessServer m_oldValue;
		private IFileAccessServer m_newValue;
		
		public SetAccessServerUndoable(IFileAccessServer oldValue, IFileAccessServer newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setAccessServer(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setAccessServer(m_newValue);			
		}
	}

	
	/**
	 * The old and new strings are captured before the setter assigns. Undo and redo go back
	 * through the public setter, so the derived missing-value list is rebuilt and a change event
	 * fires again.
	 */
	private class SetNumericMissingValueUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;
		
		public SetNumericMissingValueUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setNumericMissingValue(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setNumericMissingValue(m_newValue);		
		}
	}

	private class SetSpecialMissingValueUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;
		
		public SetSpecialMissingValueUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setSpecialMissingValue(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setSpecialMissingValue(m_newValue);		
		}
	}


	private class SetInfileEncodingUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;
		
		public SetInfileEncodingUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setInfileEncodingOptions(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setInfileEncodingOptions(m_newValue);		
		}
	}

	private class SetRecordLengthUndoable extends AbstractUndoableEdit {
		private int m_oldLength;
		private int m_newLength;

		public SetRecordLengthUndoable(int oldLength, int newLength) {
			m_oldLength = oldLength;
			m_newLength = newLength;
		}

		public void undo() {
			super.undo();
			setRecordLength(m_oldLength);
		}

		public void redo() {
			super.redo();
			setRecordLength(m_newLength);
		}
	}
	
	
	/**
	 * Boolean edits store only the new value, and undo restores its negation. This holds because
	 * each setter returns early when the value is unchanged, so the value before the edit was
	 * always the opposite one.
	 */
	private class SetViewUndoable extends AbstractUndoableEdit {
		private boolean m_enabled;

		public SetViewUndoable(boolean enabled) {
			m_enabled = enabled;
		}

		public void undo() {
			super.undo();
			setView(!m_enabled);
		}

		public void redo() {
			super.redo();
			setView(m_enabled);
		}
	}

	private class SetDoubleQuoteFilenameUndoable extends AbstractUndoableEdit {
		private boolean m_enabled;

		public SetDoubleQuoteFilenameUndoable(boolean enabled) {
			m_enabled = enabled;
		}

		public void undo() {
			super.undo();
			setDoubleQuoteFilename(!m_enabled);
		}

		public void redo() {
			super.redo();
			setDoubleQuoteFilename(m_enabled);
		}
	}

	private class SetNoQuoteFilenameUndoable extends AbstractUndoableEdit {
		private boolean m_enabled;

		public SetNoQuoteFilenameUndoable(boolean enabled) {
			m_enabled = enabled;
		}

		public void undo() {
			super.undo();
			setNoQuoteFilename(!m_enabled);
		}

		public void redo() {
			super.redo();
			setNoQuoteFilename(m_enabled);
		}
	}

	private class SetStartingRecordNumberUndoable extends AbstractUndoableEdit {
		private String m_oldStartingRecordNumber;
		private String m_newStartingRecordNumber;

		public SetStartingRecordNumberUndoable(String oldStart, String newStart) {
			m_oldStartingRecordNumber = oldStart;
			m_newStartingRecordNumber = newStart;
		}

		public void undo() {
			super.undo();
			setStartingRecordNumber(m_oldStartingRecordNumber);
		}

		public void redo() {
			super.redo();
			setStartingRecordNumber(m_newStartingRecordNumber);
		}
	}

	private class SetNumberOfRecordsUndoable extends AbstractUndoableEdit {
		private String m_oldNumberOfRecords;
		private String m_newNumberOfRecords;
		
		public SetNumberOfRecordsUndoable(String oldNumber, String newNumber) {
			m_oldNumberOfRecords = oldNumber;
			m_newNumberOfRecords = newNumber;
		}
		
		public void undo() {
			super.undo();
			setNumberOfRecords(m_oldNumberOfRecords);
		}
		
		public void redo() {
			super.redo();
			setNumberOfRecords(m_newNumberOfRecords);		
		}
	}
	
	private class SetSpecialCharactersUndoable extends AbstractUndoableEdit {
		private boolean m_enabled;
		
		public SetSpecialCharactersUndoable(boolean enabled) {
			m_enabled = enabled;
		}
		
		public void undo() {
			super.undo();
			setSpecialCharacters(!m_enabled);
		}
		
		public void redo() {
			super.redo();
			setSpecialCharacters(m_enabled);   
		}
	}

	/**
	 * This edit stores no value: undo and redo both flip whatever isDirectory() currently returns.
	 * That holds because setIsDirectory records an edit only on a real change, and the super calls
	 * throw unless undo and redo alternate.
	 */
	private class SetIsDirectoryUndoable extends AbstractUndoableEdit {
		public SetIsDirectoryUndoable() {
		}
		public void undo() {
			super.undo();
			setIsDirectory(!isDirectory());
		}
		public void redo() {
			super.redo();
			setIsDirectory(!isDirectory());
		}
	}

	private class SetCaseSensitiveUndoable extends AbstractUndoableEdit {
		private boolean m_enabled;
		
		public SetCaseSensitiveUndoable(boolean enabled) {
			m_enabled = enabled;
		}
		
		public void undo() {
			super.undo();
			setCaseSensitive(!m_enabled);   
		}
		
		public void redo() {
			super.redo();
			setCaseSensitive(m_enabled);   
		}
	}
	
	private class SetAdditionalInfileOptionsUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;
		
		public SetAdditionalInfileOptionsUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setAdditionalInfileOptions(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setAdditionalInfileOptions(m_newValue);		
		}
	}

	private class SetInfileOverrideFlagUndoable extends AbstractUndoableEdit {
		private boolean m_oldValue;
		private boolean m_newValue;
		
		public SetInfileOverrideFlagUndoable(boolean oldValue, boolean newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setInfileOverrideFlag(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setInfileOverrideFlag(m_newValue);		
		}
	}

	private class SetInfileOverrideTextUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;
		
		public SetInfileOverrideTextUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setInfileOverrideText(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setInfileOverrideText(m_newValue);		
		}
	}

	
	//*********************************************************************
	// OMR Methods
	//*********************************************************************

	public void loadServerFromOMR(OMRAdapter omr) 
			throws com.ralnoro.metadata.remote.MdException, 
			java.rmi.RemoteException {
		
		// Only the first file reference and the first of its deployed components are used. With no
		// file reference the server is set to null.
		File mdoFile = (File) omr.acquireOMRObject(this);

		List filerefs = mdoFile.getFileRefs();
		IServer server = null;
		if ( !filerefs.isEmpty() )
		{
			SASFileRef mdoFileRef = (SASFileRef) filerefs.get(0);
			// The file reference ID is kept so that saveServerToOMR and deleteFromOMR reuse this
			// same object.
			m_sFileRefID = mdoFileRef.getFQID();

			List mdoFilerefServerList = mdoFileRef.getDeployedComponents();

			if ( !mdoFilerefServerList.isEmpty() )
			{
				ServerComponent mdoFilerefSC = (ServerComponent) mdoFilerefServerList.get(0);
				server = (IServer) omr.acquireObject(mdoFilerefSC);
			}
		}
		setServer(server);
		
		IFileAccessServer accessServer = null;
		List comps = mdoFile.getDeployedComponents();
		if (!comps.isEmpty()) {
			// The file's own first deployed component becomes the access server; with none, the
			// access server is cleared.
			accessServer = (IFileAccessServer)omr.acquireObject((Root)comps.get(0));
		}
		setAccessServer(accessServer);

	}
	
	public void loadFromOMR(OMRAdapter omr)
		throws com.ralnoro.metadata.remote.MdException,
		java.rmi.RemoteException {

		super.loadFromOMR(omr);
		String PROPERTY_SET_NAME = "EFI_GENERAL";
		String propertyValue = ""; // value of current property

        
		// get the record length	
		String sLrecl = loadPropertyFromOMR(omr,
				PROPERTY_SET_NAME,
				"LRECL",
				"256", 
				32);
		
		setRecordLength(convertStringToInt(sLrecl, 256));

		// get the starting record 
		setStartingRecordNumber(loadPropertyFromOMR(
			omr,
			PROPERTY_SET_NAME,
			"STARTRECORD",
			"1",
			32));

		// get the number of records
		setNumberOfRecords(loadPropertyFromOMR(
				omr,
				PROPERTY_SET_NAME,
				"OBS",
				"",
				32));

		// get the create view flag, if the property exists without a value
		// then set flag state to true
		File mdoFile = (File) omr.acquireOMRObject(this);
		Property mdoCreateViewProperty = findProperty(
												omr,
												mdoFile,
												PROPERTY_SET_NAME,
												"CREATEVIEW",
												32);

		// A missing CREATEVIEW property means false. A present one with an empty value means true.
		// Otherwise Boolean.valueOf decides, so only "true" in any case gives true.
		if ( mdoCreateViewProperty == null )
		{
			setView(false);
		}
		else
		{
			propertyValue = loadStringOptionFromOMR(
					  				omr,
									PROPERTY_SET_NAME,
									"CREATEVIEW",
									"");
			if ( propertyValue.length() == 0 )
			{
				setView(true);
			}
			else
			{
				setView(Boolean.valueOf(propertyValue).booleanValue());
			}
		}
		
		// get the special characters flag, if the property exists without a
		// value then set flag state to true
		Property mdoSpecialCharactersInColumns = findProperty(
												omr,
												mdoFile,
												PROPERTY_SET_NAME,
												"SPECIALCHARACTERSINCOLUMNS",
												32);
		
		if ( mdoSpecialCharactersInColumns == null )
		{
			setSpecialCharacters(false);
		}
		else
		{
			propertyValue = loadStringOptionFromOMR(
									omr,
									PROPERTY_SET_NAME,
									"SPECIALCHARACTERSINCOLUMNS",
									"");
			if ( propertyValue.length() == 0 )
			{
				setSpecialCharacters(true);
			}
			else
			{
				setSpecialCharacters(Boolean.valueOf(propertyValue).booleanValue());
			}
		}

		// get the read directory flag, if the property exists then set
		// flag state to true
		Property mdoReadDirectory = findProperty(
			omr,
			mdoFile,
			PROPERTY_SET_NAME,
			"READDIRECTORY",
			32);
									
		// Only the presence of READDIRECTORY matters here; its value is never read.
		setIsDirectory( mdoReadDirectory != null );

		// get the double quote filename flag, if the property exists then set
		// flag state to true
		Property mdoDoubleQuoteFilename = findProperty(
			omr,
			mdoFile,
			PROPERTY_SET_NAME,
			"DOUBLEQUOTE",
			32);

		if ( mdoDoubleQuoteFilename == null )
		{
			setDoubleQuoteFilename(false);
		}
		else
		{
			propertyValue = loadPropertyFromOMR(
				 				omr,
				 				PROPERTY_SET_NAME,
				 				"DOUBLEQUOTE",
				 				"",
				 				32);
			// Presence alone turns the flag on; the loaded value is not used.
			setDoubleQuoteFilename(true);
		}
		// get the no quote filename flag, if the property exists then set
		// flag state to true
		Property mdoNoQuoteFilename = findProperty(
			omr,
			mdoFile,
			PROPERTY_SET_NAME,
			"NOQUOTE",
			32);

		if ( mdoNoQuoteFilename == null )
		{
			setNoQuoteFilename(false);
		}
		else
		{
			propertyValue = loadPropertyFromOMR(
				 				omr,
				 				PROPERTY_SET_NAME,
				 				"DOUBLEQUOTE",
				 				"",
				 				32);
			// Presence alone turns the flag on.
			setNoQuoteFilename(true);
		}

		// get the case sensitive column names flag, if the property 
		// exists without a value then set flag state to true
		Property mdoCaseSensitiveColumns = findProperty(
				omr,
				mdoFile,
				PROPERTY_SET_NAME,
				"CASESENSITIVECOLUMNS",
				32);

		// Same rule as CREATEVIEW: absent means false, present and empty means true, otherwise
		// Boolean.valueOf.
		if (mdoCaseSensitiveColumns == null) {
			setCaseSensitive(false);
		} else {
			propertyValue = loadStringOptionFromOMR(
					omr,
					PROPERTY_SET_NAME,
					"CASESENSITIVECOLUMNS",
					"");
			if (propertyValue.length() == 0) {
				setCaseSensitive(true);
			} else {
				setCaseSensitive(Boolean.valueOf(propertyValue)
						.booleanValue());
			}
		}

		// get the missing values used by different data types
		Property mdoProperty = findProperty(
			omr,
			mdoFile,
			PROPERTY_SET_NAME,
			"MISSINGVALUES_NUMBERS",
			32);

		// A missing property, or one with no notes, clears the value to "". Only the first note's
		// text is used, and its ID is kept so the next save updates that same TextStore.
		if(mdoProperty == null) {
			setNumericMissingValue("");
		} else {
			List lNotes = mdoProperty.getNotes();
			if(  !lNotes.isEmpty() ) {
				TextStore mdoNumericMissingValue = (TextStore) lNotes.get(0);
				m_sNumericMissingValueID = mdoNumericMissingValue.getFQID();
				setNumericMissingValue( mdoNumericMissingValue.getStoredText() );
			} else {
				setNumericMissingValue( "" );
			}
		}
		
		mdoProperty = findProperty(
			omr,
			mdoFile,
			PROPERTY_SET_NAME,
			"MISSINGVALUES_SPECIAL",
			32);

		if(mdoProperty == null) {
			setSpecialMissingValue("");
		} else {
			List lNotes = mdoProperty.getNotes();
			if(  !lNotes.isEmpty() ) {
				TextStore mdoSpecialMissingValue = (TextStore) lNotes.get(0);
				m_sSpecialMissingValueID = mdoSpecialMissingValue.getFQID();
				setSpecialMissingValue( mdoSpecialMissingValue.getStoredText() );
			} else {
				setSpecialMissingValue("");
			}
		}
		
		// load the infile options
		mdoProperty = findProperty(
				omr,
				mdoFile,
				PROPERTY_SET_NAME,
				"INFILEOPTIONS",
				32);

		if(mdoProperty == null) {			
			setAdditionalInfileOptions("");
		} else {
			List lNotes = mdoProperty.getNotes();
			if(  !lNotes.isEmpty() ) {
				TextStore mdoInfileOptions = (TextStore) lNotes.get(0);
				m_sInfileOptionsID = mdoInfileOptions.getFQID();
				setAdditionalInfileOptions( mdoInfileOptions.getStoredText() );
			} else {
				setAdditionalInfileOptions("");
			}
		}

		// load the infile encoding option
		mdoProperty = findProperty(
				omr,
				mdoFile,
				PROPERTY_SET_NAME,
				"INFILEENCODING",
				32);

		if(mdoProperty == null){
			setInfileEncodingOptions("");
		} else {
			List lNotes = mdoProperty.getNotes();
			if(  !lNotes.isEmpty() ) {
				TextStore mdoInfileEncoding = (TextStore) lNotes.get(0);
				m_sInfileEncodingID = mdoInfileEncoding.getFQID();
				setInfileEncodingOptions( mdoInfileEncoding.getStoredText() );
			} else {
				setInfileEncodingOptions("");
			}
		}

		
		// load the infile override text and flag
		mdoProperty = findProperty(
				omr,
				mdoFile,
				PROPERTY_SET_NAME,
				"INFILEOVERRIDE",
				32);

		if(mdoProperty == null){			
			setInfileOverrideFlag(false);
			// With no INFILEOVERRIDE property, both the flag and the text are cleared.
			setInfileOverrideText("");
		} else {
			propertyValue = loadStringOptionFromOMR(
					 				omr,
									PROPERTY_SET_NAME,
									"INFILEOVERRIDE",
									"");
			
			// An INFILEOVERRIDE property that is present with an empty value, or with exactly
			// "YES", turns the flag on. Any other value goes through Boolean.valueOf, so "yes" or
			// "1" yields false and only "true" in any case yields true.
			if ( propertyValue.length() == 0 || "YES".equals(propertyValue) )
			{
				setInfileOverrideFlag(true);
			}
			else
			{
				setInfileOverrideFlag(Boolean.valueOf(propertyValue).booleanValue());
			}

			// The override text comes from the first note of the same property whose value holds
			// the flag.
			List lNotes = mdoProperty.getNotes();
			if(  !lNotes.isEmpty() ) {
				TextStore mdoOverrideText = (TextStore) lNotes.get(0);
				m_sInfileOverrideTextID = mdoOverrideText.getFQID();
				setInfileOverrideText( mdoOverrideText.getStoredText() );
			} else {
				setInfileOverrideText("");
			}
		}

		// The setters above fire change events while loading. The changed flag is cleared last so
		// the loaded state counts as unchanged, and saveToOMR skips it until a later edit.
		setChanged(false);
	}
	
	protected void saveServerToOMR(OMRAdapter omr)
			throws com.ralnoro.metadata.remote.MdException,
			java.rmi.RemoteException {
		File mdoFile = (File) omr.acquireOMRObject(this);
		
		List mdoFilerefs = mdoFile.getFileRefs();
		// All file references are dropped first. If no file reference ID is known, the file is
		// saved with none.
		mdoFilerefs.clear();
		
		if(m_sFileRefID.length() > 0)
		{
			SASFileRef mdoFileref = (SASFileRef) omr.acquireOMRObject(m_sFileRefID,"SASFileRef");  			
			mdoFilerefs.add(mdoFileref);
    
			// The fileref name is always the same constant. The object's Name follows
			// getFileName().
			mdoFileref.setFileref("ETLFILER");
			mdoFileref.setName(getFileName());
    
			List mdoServers = mdoFileref.getDeployedComponents(false);
			// The server list is replaced rather than merged, so it ends up empty when no server
			// is set.
			mdoServers.clear();
			
			IServer server = getServer();
			if (server != null)
			{
				mdoServers.add(omr.acquireOMRObject(server));
			}
		}

		IServer serverAccess = getAccessServer();
		List comps = mdoFile.getDeployedComponents(false);
		// The deployed components are replaced wholesale; a null access server leaves the list
		// empty.
		comps.clear();
		if (serverAccess != null) {
			comps.add(omr.acquireOMRObject(serverAccess));
		}
	}
	
	public void saveToOMR(OMRAdapter omr)
		throws com.ralnoro.metadata.remote.MdException,
		java.rmi.RemoteException {
		
		// Nothing is written, including the LRECL fallback below, unless some change is pending.
		if ( !isChanged() )
			return;

		super.saveToOMR(omr);

		String PROPERTY_SET_NAME = "EFI_GENERAL";
		String sTextStoreID = "";   

		File mdoFile = (File) omr.acquireOMRObject(this);

		// fall back to the default LRECL if it is not positive
		if ( m_iRecordLength <= 0 )
		{
			// A zero or negative record length is replaced with 256 directly in the field. No undo
			// edit is recorded and no change event fires.
			m_iRecordLength = 256;
		}

		savePropertyToOMR(omr,
											 PROPERTY_SET_NAME,
											 "LRECL",
											 "",
											 "",
											 Integer.toString(m_iRecordLength),
											 12,
											 32);

		// save the starting record 
		savePropertyToOMR(omr,
											 PROPERTY_SET_NAME,
											 "STARTRECORD",
											 "",
											 "",
											 m_sStartingRecord,
											 12,
											 32);

		savePropertyToOMR(omr,
			PROPERTY_SET_NAME,
			"OBS",
			"",
			"",
			m_sNumberOfRecords,
			12,
			32);

		saveBooleanOptionToOMR(
			omr,
			PROPERTY_SET_NAME,
			"CASESENSITIVECOLUMNS", 
			m_bCaseSensitiveColumnNames);

		saveBooleanOptionToOMR(
										  omr,
										  PROPERTY_SET_NAME,
										  "SPECIALCHARACTERSINCOLUMNS", 
										  m_bSpecialCharactersInColumnNames);
		saveBooleanOptionToOMR(omr, PROPERTY_SET_NAME, "CREATEVIEW", m_bCreateView);

		// DOUBLEQUOTE, NOQUOTE and READDIRECTORY are stored as presence flags. An empty-valued
		// property is written when on and removed when off, which matches loadFromOMR treating
		// mere existence as true.
		if(m_bDoubleQuoteFilename) { 
			savePropertyToOMR(omr, mdoFile, PROPERTY_SET_NAME, "DOUBLEQUOTE", "", "", "", 12,  32 );
		} else {
			Property mdoProp = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "DOUBLEQUOTE", 32 );

			if ( mdoProp != null)	{
				deletePropertyFromOMR(omr,PROPERTY_SET_NAME, "DOUBLEQUOTE");
			}	
		}

		if(m_bNoQuoteFilename) { 
			savePropertyToOMR(omr, mdoFile, PROPERTY_SET_NAME, "NOQUOTE", "", "", "", 12,  32 );
		} else {
			Property mdoProp = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "NOQUOTE", 32 );

			if ( mdoProp != null)	{
				deletePropertyFromOMR(omr,PROPERTY_SET_NAME, "NOQUOTE");
			}	
		}
										  
		if(isDirectory()) { 
			savePropertyToOMR(omr, mdoFile, PROPERTY_SET_NAME, "READDIRECTORY", "", "", "", 12,  32 );
		} else {
			Property mdoProp = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "READDIRECTORY", 32 );

			if ( mdoProp != null)	{
				deletePropertyFromOMR(omr,PROPERTY_SET_NAME, "READDIRECTORY");
			}	
		}

		// set infile encoding options
		if( m_sInfileEncodingID.equals("") || m_sInfileEncodingID.length() == 0 ) {
			// No TextStore ID was loaded, so a new object ID is made for this save.
			sTextStoreID = createIDForNewObject();
			m_sInfileEncodingID = sTextStoreID;
		}else {
			sTextStoreID = m_sInfileEncodingID;
		}
		TextStore mdoTS = (TextStore) omr.acquireOMRObject(sTextStoreID, "TextStore");
		mdoTS.setName("INFILEENCODING");
		mdoTS.setStoredText(m_sInfileEncodingOptions);
		// The string option is saved first so that the findProperty call below finds the property.
		// Its notes are then reset to hold exactly this one TextStore, which loadFromOMR reads
		// back as note 0.
		saveStringOptionToOMR(omr, PROPERTY_SET_NAME, "INFILEENCODING", "");
		
		// findProperty is called right after the property was saved. Reordering these steps would
		// leave mdoProp null before getNotes.
		Property mdoProp = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "INFILEENCODING",
				0);
		AssociationList mdoAList = mdoProp.getNotes();
		mdoAList.clear();
		mdoAList.add(mdoTS);		

		// set infile additional options 
		if ( m_sInfileOptionsID.equalsIgnoreCase("") || m_sInfileOptionsID.length() == 0 ) 
		{
			sTextStoreID = createIDForNewObject();
			m_sInfileOptionsID = sTextStoreID;
		}
		else {
			sTextStoreID = m_sInfileOptionsID;					
		}
		mdoTS = (TextStore) omr.acquireOMRObject(sTextStoreID, "TextStore");
		mdoTS.setName("INFILEOPTIONS");
		mdoTS.setStoredText(m_sAdditionalInfileOptions);
		saveStringOptionToOMR(omr, PROPERTY_SET_NAME, "INFILEOPTIONS", "");
		
		mdoAList = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "INFILEOPTIONS",
				0).getNotes();
		mdoAList.clear();
		mdoAList.add(mdoTS);

		// set infile override text and flag
		if ( m_sInfileOverrideTextID.equalsIgnoreCase("") || m_sInfileOverrideTextID.length() == 0 ) 
		{
			sTextStoreID = createIDForNewObject();
			m_sInfileOverrideTextID = sTextStoreID;
		}
		else {
			sTextStoreID = m_sInfileOverrideTextID;					
		}
		mdoTS = (TextStore) omr.acquireOMRObject(sTextStoreID, "TextStore");
		mdoTS.setName("INFILEOVERRIDE");
		mdoTS.setStoredText(m_sInfileOverrideText);
		saveStringOptionToOMR(omr, PROPERTY_SET_NAME, "INFILEOVERRIDE", "");
		
		mdoAList = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "INFILEOVERRIDE",
				0).getNotes();		
		mdoAList.clear();
		mdoAList.add(mdoTS);

		// The boolean option is written after the notes are attached, to the same INFILEOVERRIDE
		// property that holds the text.
		saveBooleanOptionToOMR(omr, PROPERTY_SET_NAME, "INFILEOVERRIDE", m_bOverrideInfile);
		
		// set missing values
		if ( m_sNumericMissingValueID.equalsIgnoreCase("") || m_sNumericMissingValueID.length() == 0 ) 
		{
			sTextStoreID = createIDForNewObject();
			m_sNumericMissingValueID = sTextStoreID;
		}
		else {
			sTextStoreID = m_sNumericMissingValueID;					
		}
		mdoTS = (TextStore) omr.acquireOMRObject(sTextStoreID, "TextStore");
		mdoTS.setName("MISSINGVALUES_NUMBERS");
		mdoTS.setStoredText(m_sNumericMissingValue);
		saveStringOptionToOMR(omr, PROPERTY_SET_NAME, "MISSINGVALUES_NUMBERS", "");
		
		mdoAList = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "MISSINGVALUES_NUMBERS",
				0).getNotes();
		mdoAList.clear();
		mdoAList.add(mdoTS);

		if ( m_sSpecialMissingValueID.equalsIgnoreCase("") || m_sSpecialMissingValueID.length() == 0 ) 
		{
			sTextStoreID = createIDForNewObject();
			m_sSpecialMissingValueID = sTextStoreID;
		}
		else {
			sTextStoreID = m_sSpecialMissingValueID;					
		}
		mdoTS = (TextStore) omr.acquireOMRObject(sTextStoreID, "TextStore");
		mdoTS.setName("MISSINGVALUES_SPECIAL");
		mdoTS.setStoredText(m_sSpecialMissingValue);
		saveStringOptionToOMR(omr, PROPERTY_SET_NAME, "MISSINGVALUES_SPECIAL", "");
		
		mdoProp = findProperty(omr, mdoFile, PROPERTY_SET_NAME, "MISSINGVALUES_SPECIAL",
				0); 
		mdoAList = mdoProp.getNotes();
		mdoAList.clear();
		mdoAList.add(mdoTS);
		
		// Clearing the flag makes a repeated save a no-op until the next change.
		setChanged(false);
	}

	public void deleteFromOMR(OMRAdapter omr)
			throws com.ralnoro.metadata.remote.MdException,
			java.rmi.RemoteException
	{
		// A new object has nothing in the repository yet, so there is nothing to delete.
		if ( isNew() )
		{
			return;
		}

		// delete the text store objects
		if ( m_sInfileEncodingID != null && m_sInfileEncodingID.length() > 0 )
		{
			// Only TextStores whose IDs were loaded or set are deleted. The properties, the file
			// reference and finally the file itself follow.
			omr.deleteOMRObject(m_sInfileEncodingID, "TextStore");
		}
		if ( m_sInfileOptionsID != null && m_sInfileOptionsID.length() > 0 )
		{
			omr.deleteOMRObject(m_sInfileOptionsID, "TextStore");
		}
		if ( m_sInfileOverrideTextID != null && m_sInfileOverrideTextID.length() > 0 )
		{
			omr.deleteOMRObject(m_sInfileOverrideTextID, "TextStore");
		}
		if ( m_sNumericMissingValueID != null && m_sNumericMissingValueID.length() > 0 )
		{
			omr.deleteOMRObject(m_sNumericMissingValueID, "TextStore");
		}
		if ( m_sSpecialMissingValueID != null && m_sSpecialMissingValueID.length() > 0 )
		{
			omr.deleteOMRObject(m_sSpecialMissingValueID, "TextStore");
		}

		// delete the properties
		deletePropertiesAndPropertySetsFromOMR(omr);

		// delete the file ref
		if ( m_sFileRefID != null && m_sFileRefID.length() > 0 )
		{
			omr.deleteOMRObject(m_sFileRefID, "SASFileRef");
		}

		// Delete the table from the repository	
		super.deleteFromOMR(omr);
	}

	public void updateIDs(Map mapIDs) {
		super.updateIDs(mapIDs);
		m_sNumericMissingValueID = updateSubordinateID(m_sNumericMissingValueID, mapIDs);
		m_sSpecialMissingValueID = updateSubordinateID(m_sSpecialMissingValueID, mapIDs);
		m_sInfileOptionsID = updateSubordinateID(m_sInfileOptionsID, mapIDs);
		m_sInfileEncodingID = updateSubordinateID(m_sInfileEncodingID, mapIDs);
		m_sInfileOverrideTextID = updateSubordinateID(m_sInfileOverrideTextID, mapIDs);
	}

	public Map getOMRLoadTemplateMap()
	{
		Map map = super.getOMRLoadTemplateMap();

		// The three association names are appended to this type's list, and a new list is created
		// when the parent map has none for it.
		List lAssociations = (List) map.get(getOMRType());
		if ( lAssociations == null )
		{
			lAssociations = new ArrayList();
			lAssociations.add("TransformationTargets");
			lAssociations.add("TransformationSources");
			lAssociations.add("OwningFile");
			map.put( getOMRType(), lAssociations );
		}
		else
		{
			lAssociations.add("TransformationTargets");
			lAssociations.add("TransformationSources");
			lAssociations.add("OwningFile");
		}

		return map;
	}

	
	/**
	 * Null, non-numeric or out-of-range text returns iDefault. For example, "abc", " 80" and
	 * "99999999999" all give 256 when the default is 256, because parseInt does not trim spaces.
	 */
	private int convertStringToInt(String string, int iDefault)
		throws RemoteException, MdException {
		
		if (string != null) {
			try {
				return Integer.parseInt(string);
			} catch (NumberFormatException ex) {
				return iDefault;
			}
		} else {
			return iDefault;
		}

	}

}
