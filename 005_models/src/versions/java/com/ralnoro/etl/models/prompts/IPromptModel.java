package com.ralnoro.etl.models.prompts;

import com.ralnoro.etl.models.IModel;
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
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A model representing prompt values and their state. Functionality provided includes, but is not limited to; the saving and loading of prompt values in
 * and out of the OMR, maintaining the current state of the prompt(s) including changed listeners and values, producing the right "stuff" for the choice
 * based on the prompt definition. A prompt model is required to manage one top level prompt at a time due to how that prompt group and definition
 * information is obtained from the OMR.
 */
public interface IPromptModel
{
	/**
	 * Event name prefixed with the interface name, which keeps it distinct from
	 * IPromptDefinitionValue.PROMPT_DEFINITION_CHANGED.
	 */
	public static final String PROMPT_VALUE_CHANGED = "IPromptModel:PromptValueChanged";
	/**
	 * Upper-case strings. IPromptDefinitionValue uses "Yes" and "No", which do not compare equal
	 * to these.
	 */
	public static final String VALUE_YES = "YES";
	public static final String VALUE_NO = "NO";
	public static final String MACRO_OPTIONS = "MACROOPTIONS";


	/**
	 * A prompt model implementation should not contain a single data provider instance but that provider should be accessible through this method so
	 * that data provider, and more importantly, the caches for each connection are discarded. The data console can be connected to one or more servers.
	 * 
	 * @return PromptDataProvider
	 * @throws ServiceException
	 * @throws RemoteException
	 * @throws MdException
	 * @throws ServerConnectionException
	 */
	public PromptDataProvider getDataProvider()
	throws ServiceException, RemoteException, MdException, ServerConnectionException;

	/**
	 * Gotten property must match one set whether the constructor or in the setOwner method
	 * 
	 * @return IObject
	 */
	public IObject getOwner();


    /**
     * @return The model the job belongs to.
     */
    public IModel getModel();

	/**
	 * Gets global option values through PromptValuesInterace. This method can be used but maybe cumbersome as the PromptValuesInterface offers no
	 * convenience to access prompt value(s). Getting this behavior also requires the use of two classes, as opposed to the convenience & semantics
	 * available through the methods available from class IPromptValue.
	 * 
	 * @return Global option values
	 */
	public PromptValuesInterface getPromptValues();

    /**
     * Gets definitions to refresh.
     * 
     * @return List 
     */
    public List getDefinitionsToRefresh();
    
    /** 
     * Act as a destructor. Used to remove outstanding references and help garbage collection.
     *  Prompts may not be disposed of prior to delete.
     */
    public void dispose();

    /**
     * Load the object from the OMR.
     * 
     * @param omr the adapter to load from
     * @throws MdException
     * @throws RemoteException
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException;
    
    /** 
     * Save the object to the OMR.
     * 
     * @param omr the adapter to save to
     * @throws MdException
     * @throws RemoteException
     */
    public void saveToOMR(OMRAdapter omr)throws MdException, RemoteException;
    
    /**
     * Sets an option's Value. If Option name is not found throws an IllegalArgumentException.
     * 
     * @param sName option's name
     * @param oValue the value to set
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     * @throws ServerConnectionException 
     */
    public void setOptionValue(String sName, Object oValue) throws RemoteException, MdException, ServiceException, ServerConnectionException;

    /**
     * Sets an IPromptDefinitionValue's Value. If Option name is not found throws an IllegalArgumentException.
     * 
     * @param definition the definition value to set
     * @param oValue the value to set
     * @throws RemoteException
     * @throws MdException
     * @throws ServiceException
     * @throws ServerConnectionException 
     */
    public void setOptionValue(IPromptDefinitionValue definition, Object oValue) throws RemoteException, MdException, ServiceException, ServerConnectionException;
    
    /**
     * Gets an option's value. If Option name is not found throws an IllegalArgumentException.
     * 
     * @param sOptionName the name of return prompt value
     * @return Object the prompts value
     */
    public Object getOptionValue(String sOptionName);

    /**
     * Gets an option's value. If Option name is not found throws an IllegalArgumentException.
     * 
     * @param definition the prompt definition whose value to return
     * @return Object the prompts value
     */
    public Object getOptionValue(IPromptDefinitionValue definition);
    
    
    /**
     * Retrieve the string representation of all prompts for use in macro creation. e.g. NAME=Value (according to the datatype in the Definition) If
     * BaseFieldCollection is null, then a NullPointerException is thrown.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @return String representation of this gobject.
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws ServiceException
     * @throws CodegenException
     * @throws ServerException
     **/
    public StringBuffer getOptionsString(ICodeSegment Icg) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException,
	    BadServerDefinitionException, ServiceException, CodegenException, ServerException;

    /**
     * Retrieve the string representation of all prompts for use in macro creation. e.g. NAME=Value (according to the datatype in the Definition)
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param sPrefix Used to identify with which macro the prompt (type) is associated.
     * @return String representation of this gobject.
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws ServiceException
     * @throws CodegenException
     * @throws ServerException
     */
    public StringBuffer getOptionsString(ICodeSegment Icg, String sPrefix) throws RemoteException, MdException, ServerConnectionException,
	    BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;

    /**
     * Retrieve the string representation of all prompts for use in macro creation. Allows for options to be excluded from the name and or value to be
     * used within code creation where they are not wanted.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param emit_name Should the name be appended.
     * @param emit_value Should the value be appended.
     * @return String representation of this gobject.
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws ServiceException
     * @throws CodegenException
     * @throws ServerException
     */
    public StringBuffer getOptionsString(ICodeSegment Icg, boolean emit_name, boolean emit_value) throws RemoteException, MdException,
	    ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;
    
    /**
     * Retrieve the string representation (name & or value) of all prompts for use in macro creation. Allows for options to be excluded from the name
     * and or value to be used within code creation where they are not wanted. e.g. NAME=Value (according to the datatype in the Definition) If
     * BaseFieldCollection is null, then a NullPointerException is thrown.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param emit_name Emit the prompt name or not within the Code.
     * @param emit_value Emit the prompt value or not within the Code.
     * @param emit_default Emit/display default values if no user value is set.
     * @return StringBuffer representation of this gobject.
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws ServiceException
     * @throws CodegenException
     * @throws ServerException
     */
    public StringBuffer getOptionsString(ICodeSegment Icg, boolean emit_name, boolean emit_value, boolean emit_default) throws RemoteException, MdException,
		    ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;



    /**
     * Retrieve the string representation (name & or value) of all prompts for use in macro creation. Allows for options to be excluded from the name
     * and or value to be used within code creation where they are not wanted. e.g. NAME=Value (according to the datatype in the Definition) If
     * BaseFieldCollection is null, then a NullPointerException is thrown.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param sPrefix Used to identify with which macro the prompt (type) is associated.
     * @param emit_name Emit the prompt name or not within the Code.
     * @param emit_value Emit the prompt value or not within the Code.
     * @return String representation of this gobject.
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws ServiceException
     * @throws CodegenException
     * @throws ServerException
     */
    public StringBuffer getOptionsString(ICodeSegment Icg, String sPrefix, boolean emit_name, boolean emit_value) throws RemoteException, MdException,
	    ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;

    /**
     * Retrieve the string representation (name & or value) of all prompts for use in macro creation. Allows for options to be excluded from the name
     * and or value to be used within code creation where they are not wanted. e.g. NAME=Value (according to the datatype in the Definition) If
     * BaseFieldCollection is null, then a NullPointerException is thrown.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param sPrefix Used to identify with which macro the prompt (type) is associated.
     * @param emit_name Emit the prompt name or not within the Code.
     * @param emit_value Emit the prompt value or not within the Code.
     * @param emit_default Emit/display default values if no user value is set.
     * @return String representation of this gobject.
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws ServiceException
     * @throws CodegenException
     * @throws ServerException
     */
    public StringBuffer getOptionsString(ICodeSegment Icg, String sPrefix, boolean emit_name, boolean emit_value, boolean emit_default) throws RemoteException, MdException,
	    ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;

    /**
     * Version of above. Extra option to not quote literal character string.
     * 
     * @param Icg is an ICodeSegment to which Extra Code will be appended.
     * @param sPrefix Used to identify with which macro the prompt (type) is associated.
     * @param emit_name Emit the prompt name or not within the Code.
     * @param emit_value Emit the prompt value or not within the Code.
     * @param emit_default Emit/display default values if no user value is set.
     * @param quote_literal Quote literal values in the code
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws ServiceException
     * @throws CodegenException
     * @throws ServerException
     */
    public StringBuffer getOptionsString(ICodeSegment Icg, String sPrefix, boolean emit_name, boolean emit_value, boolean emit_default, boolean quote_literal)
	    throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;
    

    /**
     * Return the definition value for the specified prompt definition.
     * 
     * @return IPromptDefinitionValue 
     */
    public IPromptDefinitionValue getPromptDefinitionValue(PromptDefinitionInterface definition);
    
    /**
     * Set whether to save values as strings. Only applies to numeric and date values.
     * This applies to values that are not integers dates (sas formatted), datetimes, and time
     * 
     * @param saveValuesAsStrings
     */
    public void setSaveValuesAsStrings(boolean saveValuesAsStrings);

    /**
     * Return whether values are being saved as strings.
     * 
     * @return boolean 
     */
    public boolean isSavingValuesAsStrings();

    /**
     * Gets a list of prompt definition values.
     * 
     * @return IPromptDefinitionValue
     */
    public IPromptDefinitionValue[] getPromptDefinitionValues();
    
    /**
     * @return List of reasons why the value is not complete
     */
    public List getReasonsIncomplete();
    
    /**
	 * @return boolean indicating whether all *required* values have been set
	 */
	public boolean isComplete();
	
	/**
	 * Delete the definition and its definition values from the OMR
	 * 
	 * @param omr the adapter to delete from
	 */
	public void deleteFromOMR(OMRAdapter omr)throws MdException, RemoteException;
	
	/**
	 * Replace property id's with new id's from the specified map.
	 * 
	 * @param idMap the map of ids to replace (Map< String currentId, String newId >)
	 */
	public void updateIDs(Map idMap);
	
	/**
     * This method determines if the object has been changed since last save.
     * 
     * @return whether the object has been changed since last save
     */
    public boolean isChanged();

    /**
     * Sets if the object has been changed since last save.
     * 
     * @param changed 
     */
    public void setChanged(boolean changed);	
	
	/**
	 * Sets whether the prompt model is listening for changes.
	 * 
	 * @param listeningForChanges
	 */
	public void setListeningForChanges(boolean listeningForChanges);

	  /**
	   * Retrieve whether listening for changes.
	   * 
	   * @return boolean whether listening for changes
	   */
	  public boolean isListeningForChanges();
	  
	  /**
	   * Gets whether the values for specified definitions are valid.
	   */
	  public boolean isPromptValuesValid();
	  
	  /**
	   * Get a list of invalid prompts. Each prompt's definition can be pulled out of the prompt model, if necessary.
	   */
	  public List getInvalidPrompts();
	  

	  /** Common method to fix all invalid definitions */
	  public void fixDefinitions() 
	  throws RemoteException, ServiceException, MdException, ServerConnectionException;
	  
	  /**
	   * Return the prompt group for this prompt model. Will be null for single definitions.
	   */
	  public PromptGroupInterface getPromptGroupObject();
	  
	  /** Method copy.
	    * @return IPromptModel */
	  public IPromptModel copy( IObject owner )
		throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException,
			   ServiceException, MdException;
	  
	  
	  /**
	   * Setter behind getPromptGroupObject. It declares the same exceptions as fixDefinitions.
	   */
	  public void setPromptGroup(PromptGroupInterface promptGroup)
	  throws RemoteException, ServiceException, MdException, ServerConnectionException;
	  
	  
	  public void setSetRole(String roleName);
	  
	  public void setUsePropertySet( boolean b );
	  
	  public void removeOption( String name );
	  
	  /**
	   * Same as removeOption(String), but names the group to remove the option from.
	   */
	  public void removeOption( String name, PromptGroupInterface group );
	  
	  /**
	   * Set the default value of the prompt.
	   */
	  public void setOptionDefaultValue(String name, Object value)
	  throws RemoteException, ServerConnectionException, ServiceException, MdException;

	  /**
	   * Set the default value of the prompt.
	   */
	  public void setOptionDefaultValue(IPromptDefinitionValue definitionValue, Object value)
	  throws RemoteException, ServerConnectionException, ServiceException, MdException;

	  public void debugPromptXML();
	  
	  /**
	     * Method replaceSourceTable.
	     * @param oldTable
	     * @param newTable
	     * @param tableMapByOldURI
	     * @param updateReferences
	     */
	    public void replaceSourceTable(ITable oldTable, ITable newTable, Map tableMapByOldURI, boolean updateReferences)
	    throws RemoteException, ServiceException, MdException, ServerConnectionException;


	    /**
	     * Target-table counterpart of replaceSourceTable, taking the same arguments.
	     */
	    public void replaceTargetTable(ITable oldTable, ITable newTable, Map tableMapByOldURI, boolean updateReferences)
	    throws RemoteException, ServiceException, MdException, ServerConnectionException;
	    
	    /**
	     * Clears by property name. Unlike setOptionDefaultValue, it declares no checked
	     * exceptions.
	     */
	    public void clearOptionDefaultValue( String propertyName );
	    
	    /**
	     * Clears through the definition value instead of by name.
	     */
	    public void clearOptionDefaultValue( IPromptDefinitionValue definitionValue );
	    
}
