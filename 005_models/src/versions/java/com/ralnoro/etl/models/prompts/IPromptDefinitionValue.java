package com.ralnoro.etl.models.prompts;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * An interface used to wrap SDM PromptDefinition and provide common state data shared across all prompt values. The data this interface encapsulates is
 * identical to the data returned by the IPromptModel and is the underlying data for the IPromptModel. This interface serves as a bridge between the
 * "strange" and typically unused structure of the OMRProperty and the IPromptValue data. It serves as a documentation mechanism as well as a mechanism to
 * avoid opaque code; i.e., DATAIN = (TABLE = &table) vs. (get gDelimiterString). IPromptDefinitionValue implementations must adhere to the following
 * standard naming convention: <B>(Subclass name)PromptDefinitionValue</B> <B>PromptDefinitionValue</B>
 */
public interface IPromptDefinitionValue
{
	/** List of constants specific to the prompt definition */
	final public static String PROMPT_DEFINITION_CHANGED = "IPromptDefinitionValue:PromptDefinitionChanged";
	
	/** Names of the keys used in the property / properties within the key map. */
	final public static String KEY_DELIMITER = "Delimiter";
	/**
	 * The getOptionNameAndValue overload that takes a useValueOnly argument overrides the value
	 * stored under this key.
	 */
	final public static String KEY_USEVALUEONLY = "UseValueOnly";
	final public static String KEY_PROPERTYROLE = "PropertyRole";
	/**
	 * The key string contains a space and must be matched exactly as written.
	 */
	final public static String KEY_BOOLEAN_TYPE = "Boolean Type";
	/**
	 * The constant's name and its value differ; the key actually stored is "TableSelect".
	 */
	final public static String KEY_SOURCETARGET = "TableSelect";
	final public static String KEY_LIMITCOLUMNS = "LimitColumns";
	final public static String SOURCE = "Sources";
	final public static String TARGET = "Targets";
	final public static String KEY_EMITSQL = "EmitSQL";
	/**
	 * Mixed-case strings. IPromptModel defines upper-case VALUE_YES and VALUE_NO, so the two pairs
	 * do not compare equal.
	 */
	public final static String YES = "Yes";
	public final static String NO = "No";


    /** Fix an Invalid prompt definition. */
    public void fixDefinition()
    throws MdException, RemoteException, ServerConnectionException, ServiceException;
	
	
	/** Save property values, valid delimiter et. al. */
	public void saveToOMR(OMRAdapter omr, Property prompt)
	throws MdException, RemoteException;
	
	/** Loading property values, valid delimiter et. al. */
	public void loadFromOMR(OMRAdapter omr, Property prompt)
	throws MdException, RemoteException;	
	
	/**
	 * Get the PromptDefinition underlying the SDM
	 * @return PromptDefinitionInterface
	 */
	public PromptDefinitionInterface getDefinition();
	
    /**
     * Gets the SQL Type
     * 
     * @return SQL Type
     */
    public int getSQLType();    
    
    /**
     * Gets UseValueOnly
     * 
     * @return UseValueOnly
     */
    public boolean isUseValueOnly();
    
    /**
     * Gets the Delimiter
     * 
     * @return Delimiter
     */
    public String getDelimiter();	
    
	/**
	 * Role on the property. Can be input, output, none, etc.
	 * 
	 * @return The value of Role on the property.
	 */
	public String getRole();
	
    /**
     * Retrieve whether a default value has been set.
     * 
     * @return boolean whether a default value has been set
     */
    public boolean isDefaultValueSet();
    
    /**
     * Retrieves the default value.
     * 
     * @return Object
     */
    public Object getDefaultValue();

    /**
     * Retrieve whether a value has been set.
     * 
     * @return boolean whether a value has been set
     */
    public boolean isValueSet();

    /**
     * The name of the definition
     * 
     * @return String - the name of the definition
     */
    public String getName();
	
	/**
	 * Retrieve whether this definition needs to be refreshed.
	 * 
	 * @return whether this definition needs to be refreshed
	 */
	public boolean isRefreshNeeded();
    
	/**
	 * Returns whether the prompt is required.
	 * 
	 * @return whether the prompt is required
	 */
	public boolean isRequired();

	/**
	 * Returns the string representation. Should match the gettoken representation of this value's name and value representation.
	 * 
	 * @return String the string representation
	 */
	public String toString();
	
	/**
     * Sets the value.
     * 
     * @param value the new value to set
     * @throws MdException
     * @throws RemoteException
     * @throws IllegalStateException
     * @throws ServiceException
     * @throws ServerConnectionException
     */
    public void setValue(Object value) throws MdException, RemoteException, IllegalStateException, ServiceException, ServerConnectionException;

    /**
     * Gets the value.
     * 
     * @return Object
     */
    public Object getValue();
    
    /**
     * Retrieve the string representation for this prompt for use in code creation. e.g. NAME=Value (according to the datatype in the Definition)
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @return String representation of this prompt.
     * @throws MdException
     * @throws RemoteException
     * @throws BadLibraryDefinitionException
     * @throws ServiceException
     * @throws BadServerDefinitionException
     * @throws ServerConnectionException
     * @throws CodegenException
     * @throws ServerException
     */
    public StringBuffer getOptionNameAndValue(ICodeSegment Icg) throws MdException, RemoteException, BadLibraryDefinitionException, ServiceException,
	    BadServerDefinitionException, ServerConnectionException, CodegenException, ServerException;

    /**
     * This method of getting the option name and value should be used when generating code. It give more fine grained control of the code generated
     * and if the code resides within a macro.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param emit_name Emit the prompt name or not within the Code.
     * @param emit_value Emit the prompt value or not within the Code.
     * @param emit_default Emit the prompt value or default value.
     * @return String representation of this prompt.
     * @throws MdException
     * @throws RemoteException
     * @throws BadLibraryDefinitionException
     * @throws ServiceException
     * @throws BadServerDefinitionException
     * @throws ServerConnectionException
     * @throws CodegenException
     * @throws ServerException
     */
    StringBuffer getOptionNameAndValue(ICodeSegment Icg, boolean emit_name, boolean emit_value, boolean emit_default) throws MdException,
	    RemoteException, BadLibraryDefinitionException, ServiceException, BadServerDefinitionException, ServerConnectionException, CodegenException,
	    ServerException;

    /**
     * This method of getting the option name and value should be used when generating code. It give more fine grained control of the code generated and
     * if the code resides within a macro.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param emit_name Emit the prompt name or not within the Code.
     * @param emit_value Emit the prompt value or not within the Code.
     * @param emit_default Emit the prompt value or default value.
     * @param useValueOnly is used to overide the prompt's UseValueOnly property to force the emission of the name.
     * @return String representation of this prompt.
     * @throws MdException
     * @throws RemoteException
     * @throws BadLibraryDefinitionException
     * @throws ServiceException
     * @throws BadServerDefinitionException
     * @throws ServerConnectionException
     * @throws CodegenException
     * @throws ServerException
     */
    StringBuffer getOptionNameAndValue(ICodeSegment Icg, boolean emit_name, boolean emit_value, boolean emit_default, boolean useValueOnly)
	    throws MdException, RemoteException, BadLibraryDefinitionException, ServiceException, BadServerDefinitionException, ServerConnectionException,
	    CodegenException, ServerException;

    /**
     * Get whether the specified value is valid.
     * 
     * @param objValue the value to check
     * @return boolean 
     */
    public boolean isValueValid(Object objValue);

    /**
     * Gets the prompt label for this prompt definition.
     * 
     * @return String 
     */
    public String getPromptLabel();

    /**
     * Get whether the value is available or not.
     * 
     * @return boolean 
     */
    public boolean isValueAvailable();
    
    /**
     * @return Whether the value has been set without taking the default value into account
     */
    public boolean isValueSetNotIncludingDefault();
    
    /**
     * Sets the default value.
     * 
     * @throws ServerConnectionException
     * @throws ServiceException
     * @throws MdException
     */
    public void setDefaultValue(Object value) throws RemoteException, ServerConnectionException, ServiceException, MdException;
    
    /***
     * Method dispose.
     * <p />
     * Attempts to remove outstanding references.
     * 
     */
    public void dispose();

    /**
     * Gets the owner.
     * 
     * @return IObject
     */
    public IObject getOwner();

    /**
     * Get from a non internationalized Description.
     */
    public String getDescription();


	/**
	 * Method replaceSourceTable.
	 * 
	 * @param oldTable
	 * @param newTable
	 * @param tableMapByOldURI
	 * @param updateReferences
	 */
	public void replaceSourceTable(ITable oldTable, ITable newTable, Map tableMapByOldURI, boolean updateReferences)
	throws RemoteException, ServiceException, ServerConnectionException, MdException;


    /**
     * Target-table counterpart of replaceSourceTable, taking the same arguments.
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Map tableMapByOldURI, boolean updateReferences)
    throws RemoteException, ServiceException, ServerConnectionException, MdException;
    
    /**
     * Declares no checked exceptions, unlike setDefaultValue, so implementations cannot report OMR
     * or server failures through this method.
     */
    public void clearDefaultValue();

    /**
     * Method isFixed
     * @return
     */
    public boolean isFixed();

    /**
     * Method addChangeListener.
     * 
     * @param listener
     */
    public void addChangeListener(IPromptValueChangeListener listener);
}
