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
 * Encapsulates a prompt group from an external process so that the framework knows how to load this
 * data. The definitions will parse external xml documents or other structures to extract the prompts
 * therein.
 * 
 * The object is also responsible for loading and saving the correct objects to the omr.
 */
public interface IPromptModel {

	/**
	 * Name of the change event for prompt values. Anything that matches on the literal text rather
	 * than this constant depends on the exact string, prefix included.
	 */
	public static final String PROMPT_VALUE_CHANGED = "IPromptModel:PromptValueChanged";
	
	/**
	 * Text form of a yes value. Option values travel as String or String[] (see setOptionValue),
	 * so a yes/no option carries one of these strings rather than a Boolean.
	 */
	public static final String VALUE_YES = "YES";
	/**
	 * Text form of a no value; the counterpart of VALUE_YES.
	 */
	public static final String VALUE_NO = "NO";

	/**
	 * Option name kept in one constant so every lookup by name uses exactly the same text, case
	 * included.
	 */
	public static final String MACRO_OPTIONS = "MACROOPTIONS";
	
	/**
	 * Specifies the data provider to use for saving and retrieving prompt form values, data targets, and host objects
	 * @return
	 */
	public PromptDataProvider getDataProvider() throws ServiceException, RemoteException, MdException, ServerConnectionException;
			
	/**
	 * Returns the object that owns this model.  This is either a job, or a
	 * generation dependency that includes this model..
	 * @return
	 */
	public IObject getOwner();
			
	/**
	 * Returns the Data Integration model for this object
	 * @return
	 */
	public IModel getModel();

	public void setModel(IModel model);
		   
	/**
	 * Returns the underlying prompt values.
	 * @return The underlying prompt values.
	 */
	public PromptValuesInterface getPromptValues();	
	
	/**
	 * Returns the list of IPromptDefinition objects that need to be refreshed, perhaps
	 * because they reference the elements of a data target object
	 * @return A list of definitions that need to be refresh.
	 */
	public List getDefinitionsToRefresh();
		
	/**
	 * Called when this piece of data is being thrown away from memory
	 */
	public void dispose();
		
	/**
	 * Causes this model to load its data from the OMR.
	 * @param omr The OMR objects, including host object
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException;
	
	/**
	 * Causes the model to save all of its data to the OMR, perhaps modifying the OMR.
	 * @param omr An object that can help us translate local OM-IDs to OMR-IDs
	 * @throws MdException If an error occurs reading or writing metadata
	 * @throws RemoteException If a communication error occurs
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException;
	
	/**
	 * Sets the option value to the specified value.  If the
	 * specified option is not defined in the set of prompt definitions,
	 * then an IllegalArgumentException is thrown (since it would normally
	 * be difficult to guarantee that no option is set/cleared unless you
	 * want to do caught exceptions).  If the model is not editable, then
	 * an IllegalStateException is thrown.  If there is a metadata technical
	 * problem while editing the model, then an MdException is thrown.
	 * The model will notify all listeners when the value changes.
	 * 
	 * @param optionName The option to set/clear
	 * @param value The new value of the option (String or String[])
	 * @throws RemoteException
	 */
	public void setOptionValue(String optionName, Object value) throws RemoteException, MdException, ServiceException, ServerConnectionException;
	
	/**
	 * Sets the option value of the specified IPromptDefinitionValue.
	 * @param definition the definition whose value should be set
	 * @param value the new value
	 * @throws RemoteException
	 */
	public void setOptionValue( IPromptDefinitionValue definition, Object value ) throws RemoteException, MdException, ServiceException, ServerConnectionException;
	
	
	/**
	 * Returns the current value of an option as recorded in this model
	 * @param optionName The option name to search for
	 * @return The value of the option (String or String[])
	 */
	public Object getOptionValue(String optionName);
	
	/**
	 * Returns the current value of the specified IPromptDefinitionValue.
	 * @param definition The definition whose value should be returned
	 * @return Object the value
	 */
	public Object getOptionValue(IPromptDefinitionValue definition);
	
	
	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string (i.e. WrapupSection)
	 * @return The token or <code>null</code> if there isn't one
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;

	
	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string (i.e. WrapupSection)
	 * @param optionRole the role
	 * @return the option string
	 * @see PromptValuesInterface#getOptionsString(String)
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment, String optionRole) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;

	
	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string (i.e. WrapupSection)
	 * @param shouldGetDefaults <code>true</code> to get values from the default and <code>false</code> to get values from the instance
	 * @param shouldGetHidden <code>true</code> to get hidden values and <code>false</code> to filter
	 * @return the option string
	 * @see PromptValuesInterface#getOptionsString(String)
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment,boolean shouldGetDefaults, boolean shouldGetHidden) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;

	
	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string (i.e. WrapupSection)
	 * @param shouldGetDefaults <code>true</code> to get values from the default and <code>false</code> to get values from the instance
	 * @param shouldGetHidden <code>true</code> to get hidden values and <code>false</code> to filter
	 * @param shouldExcludeReplacedPrompts
	 * @return the option string
	 * @see PromptValuesInterface#getOptionsString(String)
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment,boolean shouldGetDefaults, boolean shouldGetHidden,boolean shouldExcludeReplacedPrompts) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;
	

	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string (i.e. WrapupSection)
	 * @param optionRole the role
	 * @param shouldGetDefaults <code>true</code> to get values from the default and <code>false</code> to get values from the instance
	 * @param shouldGetHidden <code>true</code> to get hidden values and <code>false</code> to filter
	 * @return the option string
	 * @see PromptValuesInterface#getOptionsString(String)
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment, String optionRole, boolean shouldGetDefaults, boolean shouldGetHidden) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;
	
	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string (i.e. WrapupSection)
	 * @param optionRole the role
	 * @param shouldGetDefaults <code>true</code> to get values from the default and <code>false</code> to get values from the instance
	 * @param shouldGetHidden <code>true</code> to get hidden values and <code>false</code> to filter
	 * @return the option string
	 * @see PromptValuesInterface#getOptionsString(String)
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment, String optionRole, boolean shouldGetDefaults, boolean shouldGetHidden,boolean shouldExcludeReplacedPrompts) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;
	
	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string (i.e. WrapupSection)
	 * @param optionRole the role
	 * @param shouldGetDefaults <code>true</code> to get values from the default and <code>false</code> to get values from the instance
	 * @param shouldGetHidden <code>true</code> to get hidden values and <code>false</code> to filter
	 * @param shouldExcludeReplacedPrompts
	 * @param shouldCoerceSingleValuePrompts
	 * @return the option string
	 * @see PromptValuesInterface#getOptionsString(String)
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment, String optionRole, boolean shouldGetDefaults, boolean shouldGetHidden,boolean shouldExcludeReplacedPrompts, boolean shouldCoerceSingleValuePrompts) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;
	
	/**
	 * Returns the token String to be included in job code or 
	 * another (possibly external) definition of options in an edit list
	 * @param codeSegment the segment that will hold the generated option string
	 * @param optionRole the role
	 * @param shouldGetDefaults <code>true</code> to get values from the default and <code>false</code> to get values from the instance
	 * @param shouldGetHidden <code>true</code> to get hidden values and <code>false</code> to filter
	 * @param shouldExcludeReplacedPrompts
	 * @param shouldCoerceSingleValuePrompts
	 * 
	 * @param definitions list of IPromptDefinitionValues to be included in the generated string
	 * @return the option string
	 * @see PromptValuesInterface#getOptionsString(String)
	 */
	public StringBuffer getOptionsString(ICodeSegment codeSegment, String optionRole, boolean shouldGetDefaults, boolean shouldGetHidden,boolean shouldExcludeReplacedPrompts, boolean shouldCoerceSingleValuePrompts, IPromptDefinitionValue[] definitions) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException;
	
	
	
	/**
	 * Returns the IPromptDefinitionValue for the specified definition.
	 * @param definition
	 * @return IPromptDefinitionValue
	 */
	public IPromptDefinitionValue getPromptDefinitionValue(PromptDefinitionInterface definition);
	
	
	/**
	 * Returns the IPromptDefinitionValue with the specified option name.
	 * @param optionName
	 * @return IPromptDefinitionValue
	 */
	public IPromptDefinitionValue getPromptDefinitionValue(String optionName);			
	
	
	/**
	 * Set the flag that causes a string buffer of all option settings
	 * at save time and no longer resolve values from column/table
	 * metadata.
	 * @param value
	 */
	public void setSaveValuesAsStrings(boolean value);
	
	
	/**
	 * Returns <code>true</code> if option values are saved as strings.
	 * @return
	 */
	public boolean isSavingValuesAsStrings();		
	

	/**
	 * Return the underlying prompt definitions.
	 * @return
	 */
	public IPromptDefinitionValue[] getPromptDefinitionValues();
			
	
	/**
	 * Returns an empty list if everything is kosher and
	 * a list of a String (reasons why) if not.
	 */
	public List getReasonsIncomplete();
				
	
	/**
	 * Returns <code>true</code> if this object has all of the pieces
	 * needed for execution and <code>false</code> otherwise.  For
	 * a mapping, this is primarily if the source, target, and 
	 * column mappings are specified.
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean isComplete();
	
	
	/**
	 * Removes the OM-OMR relationships for this model
	 * @param omr A {@link OMRAdapter} object
	 * @throws MdException If an error occurs removing the OMR objects
	 * @throws RemoteException If a communication error occurs
	 */
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException;
	
				
	/**
	 * Establishes a new mapping of OM-IDs to OMR-IDs for the set of objects
	 * referenced by this model (mappings and attributes)
	 * @param mapIDs
	 */
	public void updateIDs(Map mapIDs);
		
	
	/**
	 * Returns <code>true</code> if the objects has been changed and needs
	 * to be re-saved to the repository.
	 * @return
	 */
	public boolean isChanged();
	
	
	/**
	 * Sets the state of the model.
	 * @param bChanged <code>true</code> if the model was changed and <code>false</code> otherwise
	 */
	public void setChanged( boolean bChanged);
	
	
	/**
	 * Sets the  object so that it is/is not notifying listeners about changes.
	 * @param bEnable <code>true</code> to enable notification and <code>false</code> to disable it.
	 */
	public void setListeningForChanges(boolean bEnable);

	
	/**
	 * Returns <code>true</code> if this object is listening for changes
	 * @return
	 */
	public boolean isListeningForChanges();

	
	/**
	 * Returns <code>true</code> if the prompt values are valid
	 * @return
	 */
	public boolean isPromptValuesValid();

	  
	/**
	 * Return the non-valid components as list of PromptDefinitionInterface
	 * @return
	 */
	public List getInvalidPrompts();
	
	
	/**
	 * Fixes the definitions and desired values for this object.
	 * 
	 *
	 * @throws RemoteException
	 * @throws ServiceException
	 * @throws MdException
	 */
	public void fixDefinitions() throws RemoteException, ServiceException, MdException, ServerConnectionException;

	
	
	/**
	 * Return the underlying prompt group

	 * @return PromptGroupInterface
	 */
	public PromptGroupInterface getPromptGroupObject();
	
	
	
	/**
	 * This causes the values that a model exposes via getOptionValue and getOptionString to 
	 * be refreshed. The prompt group (defined form the code gen and generation dependencies)
	 * persist with the model while the prompt values and corresponding values/objects are resolved
	 * from the OMR and text file and needs to be called before the model is used to extract values.
	 * NOTE, this does not apply to prompts which are resolved on-the-fly (e.g. Mapping code gen prompts)
	 */
	public void updateModelValues() throws RemoteException, MdException, ServerConnectionException, ServiceException;


	/**
	 * Return a clone of the object.
	 * 
	 * @param owner The {@link IObject} that owns the object
	 * @return A clone of the object
	 */
	public IPromptModel copy( IObject owner ) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException;
	
	
	/**
	 * Replaces the prompt group returned by getPromptGroupObject. It declares the same remote,
	 * service and metadata exceptions as fixDefinitions, so callers must handle a failed
	 * replacement.
	 */
	public void setPromptGroup(PromptGroupInterface promptGroup) throws RemoteException, ServiceException, MdException, ServerConnectionException;
	
	/**
	 * Takes the role string as given.
	 */
	public void setSetRole(String role);
	
	
	/**
	 * Specify whether or not this model should use the properties
	 * specified in the definitions to show itself.
	 * @param bValue
	 */
	public void setUsePropertySet( boolean bValue);
	
	
	/**
	 * Removed the specified option from the underlying {@link PromptGroupInterface}.
	 * @param optionName
	 */
	public void removeOption(String optionName);
	
	
	/**
	 * Removed the specified option from the provided {@link PromptGroupInterface}.
	 * @param optionName optionName
	 * @param promptGroup promptGroup
	 */
	public void removeOption(String optionName, PromptGroupInterface promptGroup);
	
	
	/**
	 * Sets the default value for the specified prompt definition
	 * @param optionName The name of the option
	 * @param value The default value
	 * @throws RemoteException
	 * @throws ServerConnectionException
	 * @throws ServiceException
	 */
	public void setOptionDefaultValue( String optionName, Object value ) throws RemoteException, ServerConnectionException, ServiceException, MdException;
	

	/**
	 * Sets the default value for the specified prompt definition
	 * @param def The definition to set. An IllegalArgumentException is thrown if it isn't a member of the underlying list.
	 * @param value The default value
	 * @throws RemoteException
	 * @throws ServerConnectionException
	 * @throws ServiceException
	 */
	public void setOptionDefaultValue( IPromptDefinitionValue def, Object value) throws RemoteException, ServerConnectionException, ServiceException, MdException;
	
	
	/**
	 * Calls {@link PromptValuesInterface#debugXML()} for the underlying prompt values.
	 */
	public void debugPromptXML();
	
	
	/**
	 * Attempts to replace all references to the specified source
	 * ITable with references to the specified newTable.
	 * 
	 * @param oldTable
	 * @param newTable
	 * @param mapping
	 * @param bIncludeColumns
	 */
	public void replaceSourceTable(
				ITable oldTable,
				ITable newTable,
				Map mapping,
				boolean bIncludeColumns) throws RemoteException, ServiceException, MdException, ServerConnectionException;

				
	/**
	 * Attempts to replace all references to the specified target
	 * ITable with references to the specified newTable.
	 * 
	 * @param oldTable
	 * @param newTable
	 * @param mapping
	 * @param bIncludeColumns
	 */
	public void replaceTargetTable(
		ITable oldTable,
		ITable newTable,
		Map mapping,
		boolean bIncludeColumns) throws RemoteException, ServiceException, MdException, ServerConnectionException;


	/**
	 * Clears the default value for the specified prompt definition. If the
	 * name is not found in the collection, an IllegalArgumentException is
	 * thrown.
	 * 
	 * @param name The definition to set
	 */
	public void clearOptionDefaultValue( String name);
	
	
	/**
	 * Clears the default value for the specified prompt definition.
	 * 
	 * @param def The definition to clear.
	 */
	public void clearOptionDefaultValue( IPromptDefinitionValue def);
			
	
	/**
	 * Sets the object that owns this prompt model.  It is important
	 * to set this information at load time in cases where the
	 * prompt model is used with a model reference.
	 * @param avm
	 */
	public void setOwner(IObject avm);
		

	/**
	 * Returns <code>true</code> if the PromptValuesInterface contains
	 * a definition with the same name as the specified definition and <code>false</code> otherwise.
	 * @param def
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean containsPromptDefinition(IPromptDefinitionValue def);

	
	/**
	 * Adds the specified prompt definition.  If the definition already
	 * exists, the current definition is actually replaced and a warning
	 * message is logged.
	 
	 * @param definition
	 */
	public void addPromptDefinition(IPromptDefinitionValue definition);

	
	/**
	 * Removes any options from the underlying PromptValues collection
	 * with the name of the specified definition.
	 * @param value
	 */
	public void removePromptDefinition(IPromptDefinitionValue value);

	
	/**
	 * Return the prompt definition corresponding with the
	 * specified name/value.  This is useful for identifying 
	 * user-type prompt definitions by a static tag to retrieve
	 * them from another data source.
	 * @param name
	 * @return
	 */
	public IPromptDefinitionValue[] getPromptDefinitionsWithUserInfo(String name, String value);
		
	
	/**
	 * Return the prompt definitions corresponding with the
	 * specified name/value.  This is useful for identifying 
	 * user-type prompt definitions by a static tag to retrieve
	 * them from another data source.
	 * @param definitions The preceded list of definitions
	 * @param name
	 * @return A filtered list of the prompt definitions
	 */
	public IPromptDefinitionValue[] getPromptDefinitionsWithUserInfo(IPromptDefinitionValue[] definitions, String name, String value);
	
		
	/**
	 * Causes all values of the definitions to be swapped with the 
	 * default values.  This is used when executing jobs so that the
	 * runtime values will be part of the XML and editable at runtime,
	 * but the values that were available to generate code will be
	 * maintained as well.  Note, this is only done for prompt values
	 * that cannot otherwise be represented at runtime.
	 */
	public void swapValuesToDefaultValues();
	
	
	/**
	 * This causes all definitions in this set to use their default values (if available)
	 * if they are hidden and/or complete.
	 */
	public void revertDefaults();
	

	/**
	 * Change the visibility for the specified prompt definition
	 * 
	 * @param defs The set of definitions
	 * @param isHidden <code>true</code> for hidden and <code>false</code> for not hidden
	 */
	public void setPromptDefinitionsHidden(IPromptDefinitionValue[] defs, boolean isHidden);
	
	
	/**
	 * Change the visibility for the specified prompt definition
	 * 
	 * @param def The definition to update. An IllegalArgumentException
	 * is thrown if the definition is not found in the collection.
	 * @param isHidden <code>true</code> for hidden and <code>false</code> for not hidden
	 */
	public void setPromptDefinitionHidden(IPromptDefinitionValue def, boolean isHidden);
	

	/**
	 * Causes all options to not be hidden.
	 */
	public void showAllDefinitions();
	
	
	/**
	 * Adds the specified prompt value change listener.
	 * 
	 * @param listener
	 */
	public void addChangeListener( IPromptValueChangeListener listener);
	
	
	/**
	 * Removes the specified prompt value change listener.
	 * 
	 * @param listener
	 */
	public void removeChangeListener( IPromptValueChangeListener listener);
	
	
	/**
	 * Returns a snapshot of the change listeneres on this prompt model.
	 * @return
	 */
	public List getChangeListeners();
	
	
	/**
	 * Adds all of the specified change listeners.
	 * @param listeners
	 */
	public void addChangeListeners( List listeners );
	
	
	/**
	 * Removes all of the specified change listeners.
	 * @param listeners
	 */
	public void removeChangeListeners( List listeners );	

}
