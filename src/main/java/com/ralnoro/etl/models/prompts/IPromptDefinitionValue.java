package com.ralnoro.etl.models.prompts;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.impl.PromptDataProvider;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UserInfoInterface;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * This interface wraps the Peregrine IPromptDefinition and simplifies/Fixes the interface. 
 * PromptDefinitions are groups into groups which associate with a single ETL Model Object.
 * 
 * Request for Change definitions also exist as peregrine IConstantDefinitions.
 * 
 * 
 */
public interface IPromptDefinitionValue
{
	/* fire the change when this definition's relationships have been changed. This means sources and targets 
	 * were added/removed because more information was needed. This will create a more convenient dialog and 
	 * also a more convenient way to save the data off to metadata.
	 */
	final static public String PROMPT_DEFINITION_CHANGED = "IPromptDefinitionValue:PromptDefinitionChanged"; //$NON-NLS-1$
	
	/**
	 * These strings are the exact key names the settings are stored and looked up under. Matching
	 * is by full string, so "Boolean Type" must keep its embedded space.
	 */
	final static public String KEY_USE_PARENTHESIS_IN_VALUE = "UseParenthesisInValue"; //$NON-NLS-1$
	final static public String KEY_QUOTE_VALUE = "QuoteValue"; //$NON-NLS-1$
	final static public String KEY_DELIMITER = "Delimiter"; //$NON-NLS-1$
	final static public String KEY_USEVALUEONLY = "UseValueOnly"; //$NON-NLS-1$
	final static public String KEY_PROPERTYROLE = "PropertyRole"; //$NON-NLS-1$
	final static public String KEY_BOOLEAN_TYPE = "Boolean Type"; //$NON-NLS-1$
	/**
	 * The stored name "TableSelect" does not match the constant name. Anything reading saved
	 * settings must use the string value, not a guess from the constant name.
	 */
	final static public String KEY_SOURCETARGET = "TableSelect"; //$NON-NLS-1$
	/**
	 * Like the other keys, changing this text changes which stored setting is read, so existing
	 * definitions saved under the old text would no longer match.
	 */
	final static public String KEY_LIMITCOLUMNS = "LimitColumns"; //$NON-NLS-1$
	
	/**
	 * Plural labels for the two table roles. The same role split appears in fixDefinition and in
	 * replaceSourceTable and replaceTargetTable.
	 */
	final static public String SOURCE = "Sources"; //$NON-NLS-1$
	/**
	 * Compared as exact text, so "Targets" and "Target" are different keys.
	 */
	final static public String TARGET = "Targets"; //$NON-NLS-1$
	/* EmitSQL indicates to the code generator that the value should be represented
	 * in SQL rather than the default representation.  If null is the value
	 * and this property is set to true if will generate NULL */
	final static public String KEY_EMITSQL = "EmitSQL";//$NON-NLS-1$


	/** "Yes" occurs often as a value */
	public final static String YES = "Yes" ; //$NON-NLS-1$
	/** "No" occurs often as a value */
	public final static String NO = "No" ; //$NON-NLS-1$
	
	/**
	 * fix up this definition after it's been initialized.
	 * 
	 * @param sources
	 * @param targets
	 * @throws java.rmi.RemoteException 
	 * @throws com.ralnoro.services.ServiceException 
	 */
	void fixDefinition(DataSourceInterface[] sources, DataSourceInterface[] targets, PromptDataProvider prov) throws MdException, java.rmi.RemoteException, ServerConnectionException, ServiceException;
	
	/**
	 * 
	 * 
	 * @param adapter
	 * @param property
	 * @throws com.ralnoro.metadata.remote.MdException
	 * @throws RemoteException
	 */
	void saveToOMR(OMRAdapter adapter, Property property) throws MdException, RemoteException;
	/**
	 * 
	 * @param adapter
	 * @param property
	 * @throws com.ralnoro.metadata.remote.MdException
	 * @throws RemoteException
	 */
	void loadFromOMR(OMRAdapter adapter, Property property) throws MdException, RemoteException;
	
	/**
	 * accessor for the definition object from PC
	 * 
	 * @return PromptDefinitionInterface
	 */
	PromptDefinitionInterface getDefinition();

	/**
	 * get the SQL Type for the value of this prompt object
	 * 
	 * @return int
	 */
	int getSQLType();

	/**
	 * get whether only the value should be generated and not
	 * the name for the prompt
	 * 
	 * @return boolean
	 */
	boolean isUseValueOnly();

	/**
	 * get the delimiter used for single or double quotes
	 * in generated code for the value
	 * 
	 * @return String
	 */
	String getDelimiter();

	/**
	 * The role well-known property
	 * 
	 * @return String
	 */
	String getRole();

	/**
	 * determine if the default value for this prompt 
	 * is set.
	 * 
	 * @return boolean
	 */
	boolean isDefaultValueSet();

	/**
	 * get the default value for this prompt
	 * 
	 * @return Object
	 */
	Object getDefaultValue();

	/**
	 * determine if the value is set
	 * 
	 * @return boolean
	 */
	boolean isValueSet();

	/**
	 * get the name of this prompt definition
	 * 
	 * @return String
	 */
	String getName();

	/**
	 * determine if this prompt needs to refresh changes
	 * 
	 * @return boolean
	 */
	boolean isRefreshNeeded();

	/**
	 * get whether this property must have a value
	 * 
	 * @return boolean
	 */
	boolean isRequired();

	/**
	 * as a convenience return the String representation for this
	 * prompt definition.
	 * 
	 * @return String
	 */
	String toString();

	/**
	 * set the new value for this prompt definition.  this
	 * value must be valid if it is to be set.  if the object 
	 * has already been disposed of the value cannot be set
	 * 
	 * @param value
	 * @throws com.ralnoro.metadata.remote.MdException
	 * @throws RemoteException
	 * @throws IllegalStateException
	 * @throws ServiceException
	 * @throws ServerConnectionException
	 * @see com.ralnoro.etl.models.prompts.IPromptDefinitionValue#isValueValid(java.lang.Object)
	 */
	void setValue(java.lang.Object value) throws MdException, RemoteException,
			IllegalStateException, ServiceException, ServerConnectionException;

	/**
	 * get this prompts current value
	 * 
	 * @return Object
	 */
	Object getValue();

	/**
	 * Get the generated code for the name and value.  As this is 
	 * will simply query the generated code segments, this
	 * method will fail if the value has not yet been set, has
	 * been nulled, or has been marked as invalid.  If the value is already
	 * representing a generated file path, it will only generate the 
	 * path without any change.
	 * 
	 * @return StringBuffer
	 * @throws com.ralnoro.metadata.remote.MdException
	 * @throws RemoteException
	 * @throws BadLibraryDefinitionException
	 * @throws ServiceException
	 * @throws BadServerDefinitionException
	 * @throws ServerConnectionException
	 * @throws CodegenException
	 */
	StringBuffer getOptionNameAndValue(ICodeSegment tree) throws MdException,
			RemoteException, BadLibraryDefinitionException,
			ServiceException, BadServerDefinitionException,
			ServerConnectionException, CodegenException, ServerException;

	/**
	 * Get the generated code for the name and value.  As this is will simply query the
	 * generated code segments, this method will fail if the value has already
	 * been nulled, has been marked as invalid, or has not yet been set.  If the 
	 * value is already representing a generated file path, it will only generate the
	 * path without any change 
	 * 
	 * @param quoteValue  should the value be wrapped in delimiters; these delimiters may not actually
	 * be quotes.  TODO: rename
	 * @param useParenthesis parenthesis around the value if there are multiple values?
	 * @param useValueOnly only generate the value (listening for colon)
	 * @return StringBuffer
	 * @throws com.ralnoro.metadata.remote.MdException
	 * @throws RemoteException
	 * @throws BadLibraryDefinitionException
	 * @throws ServiceException
	 * @throws BadServerDefinitionException
	 * @throws ServerConnectionException
	 * @throws CodegenException
	 */
	StringBuffer getOptionNameAndValue(ICodeSegment tree, boolean quoteValue,
			boolean useParenthesis, boolean useValueOnly)
			throws MdException, RemoteException,
			BadLibraryDefinitionException, ServiceException,
			BadServerDefinitionException, ServerConnectionException,
			CodegenException, ServerException;

	/**
	 * Get the generated code for the name and value.  As this is 
	 * will simply query the generated code segments, this
	 * method will fail if the value has not yet been set, has
	 * been nulled, or has been marked as invalid.  If the value is already
	 * representing a generated file path, it will only generate the 
	 * path without any change.
	 * 
	 * @param quoteValue
	 * @param useParenthesis
	 * @param forceOutputPortFormat set to true to use "${'MODEL GUID',port GUID}" format for expression/output ports
	 * @return StringBuffer
	 * @throws com.ralnoro.metadata.remote.MdException
	 * @throws RemoteException
	 * @throws BadLibraryDefinitionException
	 * @throws ServiceException
	 * @throws BadServerDefinitionException
	 * @throws ServerConnectionException
	 * @throws CodegenException
	 */
	StringBuffer getOptionNameAndValue(ICodeSegment tree, boolean quoteValue,
			boolean useParenthesis, boolean useValueOnly,
			boolean forceOutputPortFormat) throws MdException, RemoteException, BadLibraryDefinitionException,
			ServiceException, BadServerDefinitionException,
			ServerConnectionException, CodegenException, ServerException;

	/**
	 * test if the value passed in is within the 
	 * range of acceptable values.  This should be run
	 * before attempting to set a value for this definition. 
	 * 
	 * If This prompt is excluded strings which are empty
	 * will be deemed as valid, therefore if there are specific
	 * cases in which this is not appropriate it should be overridden.
	 * 
	 * @param value
	 * @return boolean
	 */
	boolean isValueValid(Object value);
	
	/**
	 * Return the label to be used for this prompt.
	 * @return
	 */
	String getPromptLabel();
	
	/**
	 * Is this value actually available for use in PROCs?  An unassigned library or
	 * a boolean which has not yet been set is not available. 
	 * @return boolean
	 */
	boolean isValueAvailable();
	
	/**
	 * Return true if the user has a value for this prompt.  False if they're using the default.
	 * @return
	 */
	boolean isValueSetNotIncludingDefault();
	
	/**
	 * Set the default value of the prompt.
	 * 
	 * <b>PRECONDITIONS:</b><br>
	 * The given default value must be a valid value for this prompt.<br>
	 * <br>
	 *
	 * @param defVal
	 * @throws java.rmi.RemoteException
	 * @throws com.ralnoro.services.ServiceException
	 * @throws com.ralnoro.storage.exception.ServerConnectionException
	 * @throws com.ralnoro.metadata.remote.MdException
	 */
	void setDefaultValue(Object defVal) throws java.rmi.RemoteException, ServerConnectionException, ServiceException, MdException;
	
	/**
	 * Call when finished with this object.
	 */
	void dispose();

	/**
	 * The single ETL model object this definition's group belongs to, as the interface comment
	 * describes.
	 */
	public IObject getOwner();
	/**
	 * This is separate from getPromptLabel and getName, so callers should not use it as an
	 * identifier or a display label.
	 */
	public String getDescription();
	
	/**
	 * Swap out the source/target table if it exists
	 * 
	 * @param oldTable old source
	 * @param newTable new source
	 * @param columnMap mappings between columns
	 * @param requireMapping different tables need to be mapped togther
	 * @throws RemoteException
	 * @throws ServiceException
	 * @throws ServerConnectionException
	 * @throws MdException
	 */
	void replaceSourceTable(ITable oldTable, ITable newTable, Map columnMap, boolean requireMapping) throws RemoteException,
		ServiceException, ServerConnectionException, MdException;
	
	/**
	 * Swap out the source/target table if it exists
	 * 
	 * @param oldTable old target
	 * @param newTable new target
	 * @param columnMap map between oldTable/newTable columns
	 * @param requireMapping different tables need to be mapped together
	 * @throws RemoteException
	 * @throws ServiceException
	 * @throws ServerConnectionException
	 * @throws MdException
	 */
	void replaceTargetTable(ITable oldTable, ITable newTable, Map columnMap, boolean requireMapping) throws RemoteException,
		ServiceException, ServerConnectionException, MdException;
	
	/**
	 * reset the value to the default
	 */
	void clearDefaultValue();

	/**
	 * should this property be fixed on the prompts dialog
	 * 
	 * @return
	 */
	boolean isFixed();
	
	/**
	 * set whether this prompt should fixed on the
	 * prompts dialog.  default to false
	 * 
	 * @param rhs
	 */
	void setFixed(boolean rhs);
	
	/**
	 * Add a prompt value change listener
	 * @param l
	 */
	void addChangeListener(IPromptValueChangeListener l);
	
	/**
	 * remove a prompt value change listener
	 * @param l
	 */
	void removeChangeListener(IPromptValueChangeListener l);
	
	/**
	 * Any user info values and their current values.
	 * @return
	 */
	UserInfoInterface getUserInfoMap();
	
	/**
	 * Return the value of the given user info key.  Returns null if no value.
	 * @param key
	 * @return
	 */
	String getUserInfoValue(String key);
	
	/**
	 * Return true if the user info key value matches the given value. 
	 * @param key
	 * @param value
	 * @return
	 */
	boolean isUserInfoValueEqual(String key, String value);
	
	/**
	 * A run-time (rather than design-time) method to replace the given values with their default values.
	 * The copy of the default value for the given prompt definition is given run-time.  This implies
	 * that if the definition changes later on then the changes will not be reflected in the run-time defintiion. 
	 */
	void swapValuesToDefaultValues();
	
	/**
	 * Clear any set values
	 */
	void clearValue();
	
	/**
	 * Revert back to the default value.
	 */
	void revertDefault();
	
	/**
	 * Set this prompt as hidden.
	 *
	 */
	void setHidden(boolean hide);
	
	/**
	 * Return whether this prompt has been hidden.
	 * @return
	 */
	boolean isHidden();
	
	/**
	 * Sets whether this prompt is enabled.
	 *
	 */
	void setEnabled(boolean enable);
	
	/**
	 * Return the model associated with this definition. 
	 * @return
	 */
	public IPromptModel getModel();
	
	/**
	 * Enables or disables the firing of events.  Used to batch events.
	 * 
	 * @param enable
	 */
	void setEnableEvents(boolean enable);
	
	/**
	 * Reports the state last set by setEnableEvents. Code that turns events off to batch changes
	 * should read this first and put back the earlier state, so an outer batch is not switched on
	 * too early.
	 */
	boolean isEventsEnabled();
	
	/**
	 * Does this definition's value need to be generated?  Defaults to true but needs to be disabled for those values which must not be generated by the
	 * model/preGen/etc.
	 * @return
	 */
	public boolean isCodeGenerationEnabled();
	
	/**
	 * Set whether this definition can be generated by the model/preGen/etc.
	 * @param gen
	 */
	public void setCodeGenerationEnabled(boolean gen);
}
