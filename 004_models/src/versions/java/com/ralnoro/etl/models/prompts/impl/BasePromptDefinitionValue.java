/*
 * Wraps one prompt definition together with its entry in a shared prompt-values store and keeps
 * three forms of the value in step: the prompt-side value in the store, the model objects (tables,
 * columns, libraries) it resolves to, and the macro text built for code generation. Writes go to
 * the store through setValue. The store then calls the inner listener, which converts the entry to
 * model objects, moves notify registrations onto them and fires change events. Those objects call
 * notify when they change, which prunes or refreshes the value. loadFromOMR runs fixDefinition
 * before restoring a saved Property, so column prompts see the current tables.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.etl.models.IGenericObject;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ICube;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.models.SASLibraryLocationInterface;
import com.ralnoro.models.datasources.BaseDataSource;
import com.ralnoro.models.datasources.BaseDataSourceColumn;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptDefinitionReference;
import com.ralnoro.prompts.PromptValueChangeEvent;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.PromptValueChangeListener;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.BaseFileDefinition;
import com.ralnoro.prompts.definitions.DataSourceColumnDefinition;
import com.ralnoro.prompts.definitions.DataSourceColumnDefinitionInterface;
import com.ralnoro.prompts.definitions.DataSourceDefinition;
import com.ralnoro.prompts.definitions.DataSourceDefinitionInterface;
import com.ralnoro.prompts.definitions.OLAPMemberNameDefinitionInterface;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.SASLibraryDefinitionInterface;
import com.ralnoro.prompts.definitions.SelectableDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.definitions.TextDefinitionInterface;
import com.ralnoro.prompts.groups.ModalGroupInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UserInfoInterface;
import com.ralnoro.util.macrovar.MutableMacroVariableListOptionInterface;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Implements INotifyListener as well as the prompt-value interface. That second role lets the
 * model objects held in the current value or the default report their changes back through notify.
 */
public class BasePromptDefinitionValue implements IPromptDefinitionValue, INotifyListener
{
	/** Prompt definition. */
	private PromptDefinitionInterface m_definition;
	/** Prompt delimiter. */
	private String m_delimiter;
	/** Identifies whether just the prompt value should be emitted in code. */
	private int m_useValueOnly;
	/** Role property. */
	private String m_propertyRole;
	/** Reference to the prompt model. */
	private IPromptModel m_model = null;
	/**
	 * Shared store of prompt values, keyed by definition. The constructor casts it to the concrete
	 * PromptValues, so any other implementation fails there with ClassCastException.
	 */
	private PromptValues m_promptValues;
	/**
	 * Hidden data source definition added as a cascade dependency while the prompt is disabled. It
	 * is null whenever the prompt is enabled, and disablePrompt reuses it if called again.
	 */
	private PromptDefinitionInterface m_hiddenDefinition;
	/**
	 * Inner listener that createListeners registers on m_promptValues; kept so that dispose can
	 * unregister the same instance.
	 */
	private PromptValueChangeListener m_promptValueChangeListener;
	/** Default Value for the prompt; could be IOMRPersistable. */
	private Object m_defaultObject;
	/** Current value for the prompt; could be IOMRPersistable. */
	private Object m_modelValue;
	/** DefaultValue from the metadata, this value may not be actually used. */
	private Object m_originalDefault;
	/** Whether or not to enable change events. */
	private boolean m_bEnableEvents;
	/** Whether or not the use of this value is allowed during code generation. */
	private boolean m_bCodeGenEnabled;

	/** IPromptDefinitionValue: */

	/**
	 * Base value constructor.
	 * @param model the prompt model.
	 * @param def prompt definition reference for the given value.
	 * @param promptValues reference to the prompt values object.
	 */
	public BasePromptDefinitionValue(IPromptModel model, PromptDefinitionInterface def, PromptValuesInterface promptValues)
	{

        // m_lstListeners is set by its field initializer before this body runs, even though it is
        // declared below the constructor.
        m_model = model;
		m_definition = def;
		m_bEnableEvents = true;
		m_promptValues = (PromptValues) promptValues;
		// Three user-info keys tune the emitted code: Delimiter falls back to "=", UseValueOnly is
		// parsed as an int and is 0 when absent, and PropertyRole is empty when absent.
		UserInfoInterface userInfo = m_definition.getUserInfo();
    	Object oDelim = userInfo.get("Delimiter");
    	Object oUseValue = userInfo.get("UseValueOnly");
		Object oPropertyRole = userInfo.get("PropertyRole");
	    m_bCodeGenEnabled = true;

    	if(oDelim != null)
    		m_delimiter = oDelim.toString();
	    else
    		m_delimiter = "=";
	    // A UseValueOnly entry that is not an integer string makes Integer.parseInt throw
	    // NumberFormatException out of the constructor.
	    if(oUseValue != null)
    		m_useValueOnly = Integer.parseInt(oUseValue.toString());
	    else
    		m_useValueOnly = 0;
	    if(oPropertyRole != null)
    		m_propertyRole = oPropertyRole.toString();
	    else
    		m_propertyRole = "";

		// Registered before the default is resolved, so later store changes for this definition
		// reach setModelValue.
		createListeners();

		if(isDefaultValueSet())
		{
			try
			{
				// The definition's default is in prompt form and is resolved to model objects
				// here. Both the current model value and m_originalDefault start as that object,
				// so getValue returns it until an explicit value is stored.
				Object defaultValue = getModelObjectValue(m_definition.getDefaultValue());
				setDefaultModelObject(defaultValue);
				m_modelValue = m_defaultObject;
				m_originalDefault = defaultValue;
			}
            catch (RemoteException ex)
            {
                // Resolution failures are only logged. The object is still built, but with no
                // default model object and with m_modelValue left null.
                ModelLogger.getDefaultLogger().error("RemoteException", ex);
            }
 			catch (ServerConnectionException ex)
            {
                ModelLogger.getDefaultLogger().error("ServerConnectionException", ex);
            }
 			catch (ServiceException ex)
            {
                ModelLogger.getDefaultLogger().error("ServiceException", ex);
            }
            catch (MdException ex)
            {
                ModelLogger.getDefaultLogger().error("MdException", ex);
            }

		}

	}

	/**
	 * This list will contain all of the PromptValueChangeListener objects registered to this
	 * prompt definition value through the addChangeListener() method.
	 */
	private List m_lstListeners = new ArrayList();

	/** IPromptDefinitionValue interface Methods. */

	/**
	 * 	Adds a PromptValueChangeListener to this prompt definition value object.
	 *
	 *	@param list PromptValueChangeListener to add to the internal list.
	 */
	public void addChangeListener( IPromptValueChangeListener list )
	{
		// make sure that the same listener is not added twice.
		if( m_lstListeners.contains( list ) )
			return;
		// Items are cast to IPromptValueChangeListener when events fire. The contains check above
		// uses equals, so a listener equal to one already held is not added again.
		m_lstListeners.add( list );
	}

	/**
	 *	Removes the given PromptValueChangeListener from the internal list of listeners.
	 *
	 *	@param list The PromptValueChangeListener to be removed.
	 */
	public void removeChangeListener( IPromptValueChangeListener list )
	{
		// Removing a listener that is not registered does nothing.
		if( !m_lstListeners.contains( list ) )
			return;
		m_lstListeners.remove( list );
	}

	/**
	 * Switches delivery in fireChangeEvent on or off. While events are off, the store and the
	 * model value are still updated; only the listeners are skipped.
	 */
	public void setEnableEvents(boolean bEnableEvents)
	{
		m_bEnableEvents = bEnableEvents;
	}

	public boolean isEventsEnabled()
	{
		return m_bEnableEvents;
	}

	/**
	 *	This method is responsible for firing a PromptValueChangeEvent off to all of the listeners
	 *	of this prompt value.
	 *
	 *	@param oldValue   Old value of the prompt definition.
	 *	@param newValue   New value of the prompt definition.
	 */
	private void fireChangeEvent(Object oldValue, Object newValue)
	{
		// Create the PromptChangeEvent to be fired to all of
		// the listeners.
		if(!isEventsEnabled())
			return;
		// A fresh event is built for each listener and always names this value's definition.
		// Listeners are called in registration order on the calling thread.
		for( int i = 0; i < m_lstListeners.size(); i++ )
			((IPromptValueChangeListener) m_lstListeners.get(i)).promptValueChanged(
				new PromptValueChangeEvent( m_definition, oldValue, newValue ) );
	}

	/**
	 *	Method used to retrieve the prompt values object.
	 *
	 *	@return returns the prompt values object.
	 */
	protected PromptValuesInterface getPromptValues()
	{
		 return m_promptValues;
	}

    /** Creates and registers listeners on prompt value changes */
	private void createListeners()
	{
		// The inner class compares against getDefinition() to filter events, so it only reacts to
		// store changes for this definition.
		m_promptValueChangeListener = new cPromptValueChangeListener();
		m_promptValues.addPromptValueChangeListener(m_promptValueChangeListener);
	}

	private void setDefaultModelObject(Object defaultValue)
	{
		// Listeners are detached from the old default's objects before the field changes, because
		// getDefaultModelObjectList reads m_defaultObject. In the reverse order the old objects
		// would keep calling notify.
		removeNotifyListener(getDefaultModelObjectList());
		m_defaultObject = defaultValue;
		addNotifyListener(getModelValueList(m_defaultObject));
	}

	public void revertDefault()
	{
		// Restores the default captured at construction. When no default was resolved there, this
		// does nothing, and failures are logged rather than thrown.
		if(m_originalDefault != null)
		{
			try
			{
				setDefaultValue(m_originalDefault);
			}
			catch (RemoteException e)
			{
                ModelLogger.getDefaultLogger().error("RemoteException", e);
			}
			catch (ServerConnectionException e)
            {
                ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
            }
			catch (ServiceException e)
            {
                ModelLogger.getDefaultLogger().error("ServiceException", e);
            }
            catch (MdException e)
            {
                ModelLogger.getDefaultLogger().error("MdException", e);
            }
		}
	}

    private List getDefaultModelObjectList()
	{
		return getModelValueList(m_defaultObject);
	}

	public UserInfoInterface getUserInfoMap()
	{
	    return getDefinition().getUserInfo();
	}

	public String getUserInfoValue(String key)
	{
	    // Casts the user-info entry to String, so a non-string value throws ClassCastException; an
	    // absent key returns null.
	    return (String)getUserInfoMap().get(key);
	}

	public boolean isUserInfoValueEqual(String key, String value)
	{
	    // The comparison is called on the expected value, so a missing key yields false rather
	    // than a NullPointerException.
	    return value.equals(getUserInfoValue(key));
	}

	public boolean isValueQuoted()
	{
	    // Only the exact string "Yes" turns on single-quote wrapping in makeNameValueStatement.
	    return isUserInfoValueEqual("QuoteValue", "Yes");
	}

	public void dispose()
	{
		// Undoes createListeners and both addNotifyListener registrations. After this, store
		// changes and model notifications no longer reach this object.
		if(m_promptValueChangeListener != null)
			m_promptValues.removePromptValueChangeListener(m_promptValueChangeListener);
		removeNotifyListener(getDefaultModelObjectList());
		removeNotifyListener(getModelValueList());
	}

	/** INotifyListener: */

	public void notify(NotifyEvent ev)
	{
		// Handles changes reported by model objects held in the default or in the current value.
		// The whole body runs in one try, so any failure is logged and the remaining steps are
		// skipped.
		Object source = ev.getSource();
		try
        {
		// When m_defaultObject is a List, this is that same list, so removing the source edits the
		// default in place before it is written back. For a single object it is a new one-item
		// list.
		List defaultList = getDefaultModelObjectList();
		if(defaultList.contains(source))
		{
			// Events of type 0 remove the source. The remaining count then decides the rewrite:
			// more than one keeps a list, exactly one stores that object, and none clears the
			// default and fires a model change event.
			if(0 == ev.getType() && defaultList.contains(source))
				defaultList.remove(source);
			if(defaultList.size() > 1)
				setDefaultValue(defaultList);
			else if(defaultList.size() == 1)
				setDefaultValue(defaultList.get(0));
			else
				clearDefaultValue();
		}

        List currentValues = getModelValueList();
		ModelEvent mdEvent = ev.getModelEvent();
		if ( currentValues != null && currentValues.contains(source))
        {
            Object newValues = null;
			boolean isList = (m_definition instanceof SelectableDefinitionInterface);
			// A source that is no longer valid is dropped. Single-value definitions fall back to
			// the first remaining object or are cleared. List definitions keep the remaining list,
			// or are cleared when it is empty. Example: a list [a,b] with b invalid leads to
			// setValue([a]).
			if (!isValueValid(source))
			{
				// currentValues is m_modelValue itself when that is a List, so this removal also
				// changes the held model value before setValue runs.
				currentValues.remove(source);
				if (isList == false)
				{
					newValues = (!currentValues.isEmpty()) ? currentValues.get(0) : null;
				}
				else
				{
					newValues = currentValues;
				}
				if (newValues != null && (!isList || !currentValues.isEmpty()))
					setValue(newValues);
				else
					m_promptValues.clearPromptValue(m_definition);
			}
			else if (mdEvent != null
				&& (("IComplexPersistableObject:FolderChanged".equals(
							mdEvent.getType()))
						|| ("Object:NameChanged".equals(mdEvent.getType()))))
            {
				if (isList == false)
				{
					newValues = (!currentValues.isEmpty()) ? currentValues.get(0) : null;
				}
				else
				{
					newValues = currentValues;
				}
				setValue(newValues);
            }

        }
        else if(currentValues != null  && source instanceof IPhysicalTable && m_definition instanceof DataSourceColumnDefinitionInterface)

        {
            // A table that is not itself in the value but contains one of the held columns
            // triggers a single setValue of the whole list; the loop stops at the first match.
            IPhysicalTable table = (IPhysicalTable)source;
            for(int i = 0; i < currentValues.size(); i++)
            {
                if(table.containsColumn((IColumn)currentValues.get(i)))
                {
                    setValue(currentValues);
                    break;
                }
            }
        }
        }
        catch(Exception e)
        {
            ModelLogger.getDefaultLogger().error("Exception", e);
        }
	}
	/** Logic */

	public boolean isUseValueOnly()
	{
		// Only the value 1 counts here, whereas makeNameValueStatement emits the bare value for
		// any nonzero setting.
		return m_useValueOnly == 1;
	}

	public StringBuffer getOptionNameAndValue(ICodeSegment codeSegment) throws MdException, RemoteException,
		BadLibraryDefinitionException, ServiceException, BadServerDefinitionException, ServerConnectionException,
		CodegenException, ServerException
	{
		 // Defaults are plain name=value text without %let, with blank values skipped, no %local
		 // statement and escape quoting on.
		 return getOptionNameAndValue(codeSegment, false, false, false, true);
	}

	public StringBuffer getOptionNameAndValue(ICodeSegment codeSegment,
		boolean useLetStatement, boolean genBlankValues, boolean genPercentLocalStatements)
		throws MdException, RemoteException, BadLibraryDefinitionException, ServiceException,
		BadServerDefinitionException, ServerConnectionException, CodegenException, ServerException
	{
		return getOptionNameAndValue(codeSegment, useLetStatement, genBlankValues, genPercentLocalStatements, true);
	}

	/**
		Gets the complete text for the option.

		@param codeSegment For generating code.
		@param useLetStatement Whether or not the statement should be like of %let name=value;
	    @param genBlankValues Whether or not to generate name values where the value is blank.
	    @param genPercentLocalStatements Whether or not to generate a %local statement.
	    @param bUseEscapeQuotes - whether to use the escape double quote sequence for quoting trigger characters.
		@return an empty or filled buffer (with trailing space when no %let is used)
	*/
	public StringBuffer getOptionNameAndValue(ICodeSegment codeSegment, boolean useLetStatement,
			boolean genBlankValues, boolean genPercentLocalStatements, boolean bUseEscapeQuotes)
		throws MdException, RemoteException, BadLibraryDefinitionException, ServiceException,
		BadServerDefinitionException, ServerConnectionException, CodegenException, ServerException

	{
		StringBuffer sb = new StringBuffer();

		StringBuffer val = getCodegenStringForValue(codeSegment, useLetStatement, genBlankValues, genPercentLocalStatements,
				bUseEscapeQuotes);
		// Without %let, each pair is followed by a single space so several options can be
		// concatenated. %let output already ends each statement with a semicolon and a newline.
		if (val != null && val.length() > 0)
		{
		    sb.append(val);
		    if(useLetStatement == false)
		        sb.append(" ");
		}
		return sb;
	}

	private String getColumnDefinitionLocationKeyValue()
	{
		// Returns the TableSelect user-info entry only for concrete DataSourceColumnDefinition
		// instances. Other definitions, and column definitions without the key, give null.
		String value = null;
		if(m_definition instanceof DataSourceColumnDefinition)
		{
			DataSourceColumnDefinition dsc = ((DataSourceColumnDefinition) m_definition);
			UserInfoInterface map = dsc.getUserInfo();
			if (map.contains("TableSelect"))
			{
			    return (String)map.get("TableSelect");
			}
		}
		return value;
	}

	private boolean isSourceTargetColumnDefinition()
	{
		// Only the exact locations Sources and Targets count. Any other TableSelect value leaves
		// the column prompt handled as an ordinary one.
		if(m_definition instanceof DataSourceColumnDefinitionInterface)
		{
			String location = getColumnDefinitionLocationKeyValue();
			return "Sources".equals(location) || "Targets".equals(location);
		}
		return false;
	}

	private boolean isSourceColumnDefinition()
	{
		if(isSourceTargetColumnDefinition())
		{
			String location = getColumnDefinitionLocationKeyValue();
			return "Sources".equals(location);
		}
		return false;
	}

	private boolean isTargetColumnDefinition()
	{
		if(isSourceTargetColumnDefinition())
		{
			String location = getColumnDefinitionLocationKeyValue();
			return "Targets".equals(location);
		}
		return false;
	}

	/**
	 * Re-syncs column and text definitions with the current model, and loadFromOMR calls it before
	 * restoring a value. Column prompts bound to Sources or Targets get their data sources from
	 * the provider. Text prompts marked Boolean Type get a boolean value provider.
	 */
	public void fixDefinition() throws MdException, RemoteException, ServerConnectionException, ServiceException
	{
		if(m_definition instanceof DataSourceColumnDefinitionInterface)
		{
			if(isSourceTargetColumnDefinition())
			{
				PromptDataProvider provider = m_model.getDataProvider();
				DataSourceColumnDefinition dsc = ((DataSourceColumnDefinition) m_definition);
				// Multiple data sources are allowed here because the full source or target table
				// list from the provider is set as the data sources.
				dsc.setAllowMultipleDataSources(true);
				Object defaultValue = null;
				if(dsc.isDefaultValueSet())
					defaultValue = dsc.getDefaultValue();

				// A null source list skips this branch and falls to Targets, which is false for a
				// Sources prompt, so only validateColumns runs.
				if(provider.getPromptDataSources() != null && isSourceColumnDefinition())
				{
					List tables = m_model.getDataProvider().getPromptDataSources();
					// With no tables, the prompt is disabled through a hidden cascade dependency
					// and its data sources are cleared. Otherwise any earlier disablement is
					// undone.
					if(tables.isEmpty())
					{
					    disablePrompt();
						dsc.setDataSources(null);
					}
					else
					{
					    enablePrompt();
						dsc.setDataSources(tables);
					}

					// A default column is rebound to the first table and replaced by the column
					// the provider builds from it. When that column is valid and no explicit value
					// is stored, the store entry for the definition is cleared.
					if(defaultValue != null && defaultValue instanceof BaseDataSourceColumn && !tables.isEmpty())
					{
						BaseDataSourceColumn defaultCol = (BaseDataSourceColumn) defaultValue;
						defaultCol.setDataSource((DataSourceInterface) tables.get(0));
						IColumn metaColumn = provider.getColumn(defaultCol);
						defaultCol = (BaseDataSourceColumn) provider.makeDataSourceColumnInterface(metaColumn);
    					dsc.setDefaultValue(defaultCol);
    					if(isColumnValid(metaColumn) && !isValueSetNotIncludingDefault())
							m_promptValues.clearPromptValue(dsc);
					}
				}
				else if(provider.getPromptDataTargets() != null && isTargetColumnDefinition())
				{
					List tables = m_model.getDataProvider().getPromptDataTargets();
					if(tables.isEmpty())
					{
					    disablePrompt();
						dsc.setDataSources(null);
					}
					else
                    {
                        enablePrompt();
						dsc.setDataSources(tables);
					}

					if(defaultValue != null && defaultValue instanceof BaseDataSourceColumn && !tables.isEmpty())
					{
						BaseDataSourceColumn defaultCol = (BaseDataSourceColumn) defaultValue;
						defaultCol.setDataSource((DataSourceInterface) tables.get(0));
						IColumn metaColumn = provider.getColumn(defaultCol);
						defaultCol = (BaseDataSourceColumn) provider.makeDataSourceColumnInterface(metaColumn);
    					dsc.setDefaultValue(defaultCol);
    					if(isColumnValid(metaColumn) && !isValueSetNotIncludingDefault())
							m_promptValues.clearPromptValue(dsc);
					}
				}
				// Runs after the data sources change, so held columns that no longer belong to a
				// source or target table are dropped.
				validateColumns();
			}
		}
		else if (m_definition instanceof TextDefinitionInterface)
		{
			UserInfoInterface info = (UserInfoInterface) m_definition.getUserInfo();
			TextDefinition def = (TextDefinition) m_definition;

			// The Boolean Type key only has to be present; its value is not read.
			if (info.contains("Boolean Type"))
			{
				def.setValueProvider(PromptUtils.getValueProviderForBooleanDefinition(def));

			}
    	}

	}



    /**
     * Encodes the current time as base-36 digits with a W prefix. The time is counted in tenths of
     * a second, and offset adds whole seconds (offset times 10 tenths). Example: a shifted time of
     * 1296 gives the digits 1,0,0 and the name W100. The 100 ms sleep spaces out calls so that two
     * calls do not read the same tenth.
     */
    private String createHiddenPromptName(int offset)
    {
		char[] cArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

        // Prompt names must be unique and System.currentTimeMillis() can return equal timestamps, so wait a bit.
        try { Thread.sleep(100); } catch (Exception e) {};

        // time in tenths of a second, shifted by the offset
        long time = ((System.currentTimeMillis()/100) + (offset * 10));
        boolean done = false;

        // encode the time in base 36
        StringBuffer base36 = new StringBuffer("");
        // Digits come out least significant first and are inserted at the front. The do-while
        // always emits at least one digit, so a time of 0 gives W0.
        do
        {
        	int remainder = (int) (time % 36);
        	time = time / 36;
        	base36.insert(0, cArray[remainder]);
        	if (time == 0)
        	{
        		done = true;
        	}
        }
        while (!done);

        // prefix a letter so the name never starts with a digit
        base36.insert(0, 'W');

        return base36.substring(0);
	}

	/**
	 * True removes the hidden dependency added by disablePrompt, and false adds it.
	 */
	public void setEnabled(boolean bEnabled)
	{
		if(bEnabled)
			enablePrompt();
		else
			disablePrompt();
	}

	private void disablePrompt()
	{
		PromptDefinitionInterface def = m_definition;
		if(m_hiddenDefinition == null)
		{
			// The hidden definition is named after the prompt, followed by an underscore and a
			// generated suffix. It is added to this prompt's subgroup at the position given by the
			// size of the group's definition list.
			m_hiddenDefinition = new DataSourceDefinition(def.getPromptName() + "_" + createHiddenPromptName(10));
			((DataSourceDefinition) m_hiddenDefinition).setHidden(true);
			PromptGroupInterface grp = m_model.getPromptGroupObject();
			grp.findPromptSubgroup(def).addPromptDefinition(m_hiddenDefinition, grp.getPromptDefinitions(false).size());

		}
		// A copy of the dependencies is edited and set back. The contains check keeps the hidden
		// definition from being added twice.
		List collection = new ArrayList(m_definition.getAdditionalCascadeDependencies());
		if(!collection.contains(m_hiddenDefinition))
			collection.add(m_hiddenDefinition);
		((PromptDefinition) def).setAdditionalCascadeDependencies(collection);
	}

	private void enablePrompt()
	{

		// Does nothing if the prompt was never disabled. Otherwise the hidden definition leaves
		// both the subgroup and the dependency list, and the field is reset so that a later
		// disable creates a new one.
		if(m_hiddenDefinition != null)
		{
			PromptDefinitionInterface def = m_definition;
			PromptGroupInterface grp = m_model.getPromptGroupObject();
			grp.findPromptSubgroup(def).removePromptDefinition(m_hiddenDefinition);
			List deps = new ArrayList(def.getAdditionalCascadeDependencies());
			deps.remove(m_hiddenDefinition);
			((PromptDefinition) def).setAdditionalCascadeDependencies(deps);
			m_hiddenDefinition = null;
		}
	}

	private void validateColumns()
	{
		try
		{
			// getValue may return the default rather than an explicit value; in either case
			// invalid columns are removed through the store. Non-column elements are also dropped
			// from a list, and errors are logged.
			Object value = getValue();
			if(value instanceof List)
			{
				if(!isColumnListValid((List)value))
				{
					List correctValues = new ArrayList();
					List promptList = (List) value;
					for(int i = 0; i < promptList.size(); i++)
					{
						if(promptList.get(i) instanceof IColumn && isColumnValid((IColumn) promptList.get(i)))
							correctValues.add(promptList.get(i));
					}
					// Goes through setPromptValue, so nothing changes when the prompt is fixed.
					setPromptValue(correctValues);
				}
			}
			else if(value instanceof IColumn && !isColumnValid((IColumn) value))
				m_promptValues.clearPromptValue(m_definition);
		}
		catch(Exception e)
		{
            ModelLogger.getDefaultLogger().error("Exception", e);
		}
	}

	private boolean isColumnValid(IColumn column) throws ServerConnectionException, RemoteException,
		ServiceException, MdException
	{
		boolean isValid = false;
		if(column != null && isSourceTargetColumnDefinition())
		{
			PromptDataProvider provider = m_model.getDataProvider();
			Map tableMap = null;
			if(isSourceColumnDefinition())
			    tableMap = provider.getSourceTableMap();
			else
			    tableMap = provider.getTargetTableMap();
			if(tableMap != null)
			{
				// The column's table ID selects the owner's table from the source or target map.
				// The column is valid only if that table's column array holds this exact instance
				// (reference equality), not an equal copy.
				IPhysicalTable dTable = (IPhysicalTable) tableMap.get(column.getTable().getID());
				if(dTable != null)
				{
					IColumn[] cols = dTable.getColumns();
					for(int i = 0; i < cols.length; i++)
					{
						IColumn tcol = (IColumn) cols[i];
						if(tcol == column)

						    return true;
					}
				}
			}

		}

		return isValid;
	}

	private boolean isColumnListValid(List values) throws ServerConnectionException, RemoteException, ServiceException, MdException
	{
		// A null or empty list is valid. Any element that is not an IColumn, or that fails
		// isColumnValid, makes the list invalid.
		boolean valid = true;
		if(values != null)
		{
			for(int i = 0; i < values.size(); i++)
			{
				Object val = values.get(i);

				if(val instanceof IColumn)
				{
					if(!isColumnValid((IColumn) val))
						return false;
				}
				else if(val instanceof IColumn)
				{
					if(!isColumnValid((IColumn) val))
						return false;
				}
				else
				    return false;

			}
		}
		return valid;
	}

	/**
	 *	Method used to retrieve the prompt definition
	 *	@return returns the prompt definition.
	 */
	public PromptDefinitionInterface getDefinition()
	{
		 return m_definition;
	}

	public String getDelimiter()
	{
		return m_delimiter;
	}

	public String getRole()
	{
	    return m_propertyRole;
	}

	public int getSQLType()
	{
		  return m_definition.getPromptDataType().getSQLType();
	}

	public boolean isDefaultValueSet( )
	{
		return m_definition.isDefaultValueSet();
	}

	/**
	 * Model-object form of the default, or null when none was resolved; the prompt-side default
	 * stays on the definition.
	 */
	public Object getDefaultValue()
	{
	    return m_defaultObject;
	}

	/**
	 *	This method is called to retrieve the prompt value from the prompt value object.
	 *
	 * @return Value for the given prompt definition if one is available.
	 * @throws PromptValueNotFoundException if there is no prompt value for this definition.
	 */

	protected Object getPromptValue() throws PromptValueNotFoundException
	{
		 // Throws PromptValueNotFoundException when the store has no entry; callers such as
		 // setValue and isValueSet catch it.
		 return m_promptValues.getPromptValue(m_definition);
	}

	/**
	 *	This method allows to set the value for a given prompt object.
	 *	Nothing is set when the prompt is fixed.
	 *
	 *	@param value The value to use with the given prompt.
	 */
    private void setPromptValue(Object value) throws InvalidPromptValueException
	{
	    // A fixed prompt silently keeps its current value.
	    if(!isFixed())
	    	m_promptValues.setPromptValue(m_definition, value);
	}

	/**
	 *	This method checks to make sure that the given value is a valid prompt value.
	 *
	 *	@param value  The value to validate.
	 *	@return <CODE>true</CODE> if the value is valid. <CODE>false</CODE> otherwise.
	 */
	public boolean isValueValid( Object value )
	{
		// Converts the model value to prompt form and asks the definition to check it. Source or
		// target column prompts must also hold columns of the current tables, and conversion
		// failures are swallowed and report false. Example: a column from a table no longer in the
		// source map passes the definition check but returns false here.
		boolean valid = false;
		try
		{
			Object newPromptValue = getOMRValueFromModelObject(value);
		    valid = m_definition.isPromptValueValid(newPromptValue);
			if(valid && isSourceTargetColumnDefinition())
			{
				if(value instanceof IColumn)
					return isColumnValid((IColumn) value);
				else if(value instanceof List)
					return isColumnListValid((List) value);
			}
	    }
	    catch(RemoteException e)
	    {
	    }
		catch(MdException e)
	    {
	    }
		catch(ServiceException e)
	    {
	    }
		catch(ServerConnectionException e)
	    {
	    }
		return valid;
	}


	/**
	 *	Determines if the value is fixed.
	 *
	 *	@return <CODE>true</CODE> if the PromptDefinitionValue is fixed. <CODE>false</CODE> otherwise.
	 */
	public boolean isFixed()
	{
		return m_definition.isFixed();
	}

	/**
	 * The definition must be a concrete PromptDefinition; any other implementation throws
	 * ClassCastException.
	 */
	public void setFixed( boolean bFixed)
	{
		((PromptDefinition)m_definition).setFixed(bFixed);
	}

	/**
	 *	Determines if the value has any value set.
	 *
	 *	@return <CODE>true</CODE> if the PromptDefinitionValue is set. <CODE>false</CODE> otherwise.
	 */
	public boolean isValueSetNotIncludingDefault( )
	{
		// True only when a value is held in the store, ignoring the definition default.
		return m_promptValues.isPromptValueSet(m_definition);
	}

	public boolean isValueSet( )
	{
		// A stored value counts only when it differs from the definition default by equals. A
		// value equal to the default, or a lookup that throws, reports false.
		boolean isSet = false;
		if(m_promptValues.isPromptValueSet(m_definition))
		{
			if(m_definition.isDefaultValueSet())
			{
				Object defaultValue = m_definition.getDefaultValue();
				try
				{
					if(defaultValue.equals(getPromptValue()))
						isSet = false;
					else
						isSet = true;
				}
				catch(PromptValueNotFoundException e)
				{
				}

			}
			else
				isSet = true;
		}

		return isSet;
	}

	/**
	 *	Determines if the value has been set by either a default or explicit set operation
	 *
	 *	@return isValueAvailable
	 */
	public boolean isValueAvailable( )
	{
		return m_promptValues.isPromptValueAvailable(m_definition);
	}

	public String getName()
	{
		return m_definition.getPromptName();
	}

	/**
	 *	Get the owner repository object.
	 *
	 *	@return The owner transformation.
	 */
	public IObject getOwner()
	{
		return m_model.getOwner();
	}

	/**
	 * Name of the value used in emitted code without any prefix or suffix.
	 */
	private String getMacroBaseName()
	{
		// Trimmed prompt name. It is the macro name for tables and column lists, and the prefix
		// for the explicit SQL and numbered column statements.
		return m_definition.getPromptName().trim();
	}

	/**
	 * gets a promptLabel
	 *
	 * @return prompt Label
	 */
	public String getPromptLabel()
	{
		return m_definition.getPromptLabel(Locale.getDefault());
	}

	/**
	 * gets a Description
	 *
	 * @return description
	 */
	public String getDescription()
	{
		return m_definition.getPromptDescription(Locale.getDefault());
	}

	public void saveToOMR(OMRAdapter omr, Property property)  throws MdException, RemoteException
	{
		// A missing store entry leaves value null, so a prompt with only a default is saved with a
		// null value in its reference.
		if(!isFixed())
		{
			Object value = null;
			try
            {
                value = m_promptValues.getPromptValue(m_definition);
            }
            catch (PromptValueNotFoundException exc)
            {
            }
			String promptName = getName();

			property.setName(m_definition.getPromptLabel(Locale.getDefault()));
			property.setPropertyName(promptName);
			property.setPropertyRole(m_propertyRole);
			property.setDelimiter(m_delimiter);
			property.setUseValueOnly(m_useValueOnly);
			property.setSQLType(m_definition.getPromptDataType().getSQLType());
			PromptDefinitionReference defReference = new PromptDefinitionReference(m_definition, value);
			String saveValue = "";
			try
			{
				StringBuffer xml = PromptUtils.getXMLForObject(defReference, null);
				// The value is saved either as the XML form of the definition reference or, when
				// the model saves strings, as the data type's persistence string. If the XML is
				// null and string saving is off, an empty string is saved.
				boolean saveAsString = m_model.isSavingValuesAsStrings();

				if(xml != null && !saveAsString)
					saveValue = xml.toString();
				else if(saveAsString)
					saveValue = m_definition.getPromptDataType().getPersistanceString(value);
			}
			catch(ParserConfigurationException exc)
			{
			    // Parser and preference-store failures are rethrown wrapped in MdException, which
			    // with RemoteException are the only checked types this method declares.
			    throw new MdException(exc);
			}
			catch(BackingStoreException exc)
			{
                throw new MdException(exc);
			}

			property.setDefaultValue(saveValue);

			// Library, data source, column and OLAP member prompts also record the currently held
			// model objects as linked metadata. loadFromOMR reads these back through
			// getPromptDefinitionReferenceFromOMRLink.
			if(isMetadataDefinition())
			{
				List valueList = getModelValueList();
				saveObjectListPropertyToOMR(omr, (IPersistableObject[]) valueList.toArray(new IPersistableObject[valueList.size()]), property);
			}
		}
		// fixed prompts are not persisted, so delete the property
		else if(property != null)
		{
		    omr.deleteOMRObject(property.getFQID(), property.getCMetadataType());
		}

	}

	private PromptDefinitionReference getPromptDefinitionReferenceFromOMRLink(OMRAdapter omr, Property property, int sqlType)
    	throws MdException, RemoteException, ServiceException, ServerConnectionException
	{
       	// The sqlType parameter is not used; the definition's SQL type is passed instead. Linked
       	// objects or the stored string are converted to prompt form, and the raw value is kept
       	// when conversion yields null.
       	Object propertyValue = getSpecificOptionObjectValue(omr, property, m_definition.getPromptDataType().getSQLType());
		if(propertyValue != null)
		{
			Object val = getOMRValueFromModelObject(propertyValue);
			if(val != null)
			    propertyValue = val;
		}
		return new PromptDefinitionReference(m_definition, propertyValue);
	}

	/**
	 * Restores the prompt value from the property.
	 * @param omr
	 * @param property
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void loadFromOMR(OMRAdapter omr, Property property)	throws MdException, RemoteException
	{
		try
        {
	       	// Runs first so that column prompts have current data sources and validity rules
	       	// before the stored value is checked.
	       	fixDefinition();
	       	if(property != null && !isFixed())
	       	{
		       	String propertyDefaultValue = property.getDefaultValue();
		       	PromptDefinitionReference defRef = null;
		       	try
				{
		       		// Non-metadata prompts parse the XML default, and metadata prompts read their
		       		// linked objects. Any parse failure also falls back to the link path, which
		       		// for non-metadata prompts returns the stored string.
		       		if(!isMetadataDefinition())
		       			defRef = (PromptDefinitionReference) PromptUtils.getObjectForXML(Workspace.getWorkspace().getUserContext(), propertyDefaultValue);
		       		else
				        defRef = getPromptDefinitionReferenceFromOMRLink(omr, property, m_definition.getPromptDataType().getSQLType());
		       	}
		       	catch(Exception exc)
		       	{
			        defRef = getPromptDefinitionReferenceFromOMRLink(omr, property, m_definition.getPromptDataType().getSQLType());
		       	}

		       	if(defRef != null)
		       	{
		       		Object val = defRef.getValue();
		    		// Column values are filtered to the columns valid now; when none survive, null
		    		// is passed on.
		    		if(m_definition instanceof DataSourceColumnDefinitionInterface)
		    		    val = getValidColumnList(val);
		       		try
		            {
		                 setPromptValue(val);
		            }
		            catch (InvalidPromptValueException exc)
		            {
		                 // A value that the store rejects clears the entry instead of raising an
		                 // error.
		                 m_promptValues.clearPromptValue(m_definition);
		            }
		       	}
	       	}
        }
        catch (ServiceException e)
        {
        	// Service and connection failures surface as MdException, matching the declared
        	// signature.
        	throw new MdException(e);
        }
        catch (ServerConnectionException e)
        {
        	throw new MdException(e);
        }
	}

	private void saveObjectListPropertyToOMR(OMRAdapter omr, IPersistableObject[] aObjects, Property mdoProperty)	throws MdException, RemoteException
	{
		Transformation mdoTransform = null;

		// Scans every spec target and keeps the last one whose metadata type is Transformation.
		for(int i  = 0; i < mdoProperty.getSpecTargetTransformations().size(); i++)
		{
			if(((Root)mdoProperty.getSpecTargetTransformations().get(i)).getCMetadataType().equals("Transformation"))
				mdoTransform = (Transformation) mdoProperty.getSpecTargetTransformations().get(i);
		}

		// When none exists, a new Transformation is created under an ID derived from the owner's
		// ID. It is named after the prompt, given the prompt name as its role, and attached to the
		// property.
		if(mdoTransform == null)
		{
			// Create/get our Transformation mdoTransform and add to list of spec transforms on Property
			String sId = m_model.getModel().createIDForNewObject(m_model.getOwner().getID());
			mdoTransform = (Transformation)omr.acquireOMRObject(sId, "Transformation");
			mdoTransform.setName(getName());
			mdoTransform.setTransformRole(getName());
			mdoProperty.getSpecTargetTransformations().add(mdoTransform);
		}
		List lObjects = mdoTransform.getSourceSpecifications();
		// The source specifications are cleared and rebuilt, so the saved links match the current
		// objects in number and order.
		lObjects.clear();
		for (int iObject = 0; iObject < aObjects.length; iObject++)
		{
			IPersistableObject iPersistObj = aObjects[iObject];
			Root obj = omr.acquireOMRObject(iPersistObj);
			obj = (Root)Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(obj, null, null,
				"", 8);
			lObjects.add(obj);
		}

	}

	private Object getSpecificOptionObjectValue(OMRAdapter omr, Property prop, int sqlType) throws MdException, RemoteException
	{
		Object object = null;

		if (prop != null)
		{
			if(isMetadataDefinition())
			{
				List objs = getPropertyMetadataObjects(omr, prop);
				// When the saved SQL type differs from the definition's, an empty link list falls
				// back to the saved string, and a selectable definition with a positive maximum
				// keeps only that many objects. Example: a maximum of 2 with 3 linked objects
				// keeps the first 2. When the types match, the objects are returned unchanged.
				if(prop.getSQLType() != sqlType)
				{
					if(objs == null || objs.isEmpty())
				    	object =  getSpecificOptionValue(prop);
				    else
				    {
						if((m_definition instanceof SelectableDefinitionInterface) &&
					   	((SelectableDefinitionInterface) m_definition).getMaximumValueCount() > 0 &&
			    		objs.size() > ((SelectableDefinitionInterface) m_definition).getMaximumValueCount())
						{
							SelectableDefinitionInterface def = (SelectableDefinitionInterface) m_definition;
							List newList = new ArrayList();
							for(int i = 0; i < def.getMaximumValueCount(); i++)
								newList.add(objs.get(i));
							object = newList;
						}
						else
							object = objs;
				    }
				}
				else
					object = objs;
			}
			else
				object = getSpecificOptionValue(prop);
		}

		return object;
	}

	private String getSpecificOptionValue(Property iProp) throws MdException, RemoteException
	{
		String returnValue = "";

		if (iProp != null)
		{
			returnValue = getDefaultValue(iProp);
		}

		return returnValue;
	}

	private String getDefaultValue(Property iProp) throws RemoteException
	{
		// Returns the toString of the value parsed from the XML, an empty string when that value
		// is null, or the trimmed raw string when parsing fails.
		String returnValue = "";
		String propertyDefaultValue = iProp.getDefaultValue();
		PromptDefinitionReference defReference = null;
		try
		{
			defReference = (PromptDefinitionReference) PromptUtils.getObjectForXML(Workspace.getWorkspace().getUserContext(), propertyDefaultValue);
			Object value = defReference.getValue();

			if (value != null)
			{
			    returnValue = value.toString();
			}
		}
		catch(Exception exc)
		{
			returnValue = propertyDefaultValue.trim();
		}

		return returnValue;
	}
	/**
	 * Collects the model objects of the source specifications of all transformations attached to the property.

	 * @param iProp the property.
	 * @return the list of objects.
	 * @exception MdException Metadata exception
	 */
	private List getPropertyMetadataObjects(OMRAdapter omr, Property iProp) throws MdException, RemoteException
	{
		// Unlike the save path, which writes a single Transformation, this reads source
		// specifications from every Transformation on the property and converts each one to a
		// model object in order.
		List metaList = new ArrayList();

		if (iProp != null)
		{
			List specTargets = iProp.getSpecTargetTransformations();
			int specSize = specTargets.size();
			for (int i = 0; i < specSize; i++)
			{
				if(((Root)specTargets.get(i)).getCMetadataType().equals("Transformation"))
				{
					Transformation trans = (Transformation)specTargets.get(i);
					List sourceSpecs = trans.getSourceSpecifications();
					int size = sourceSpecs.size();
					for (int j = 0; j < size; j++)
					{
						IOMRPersistable modelObj = omr.acquireObject((Root)sourceSpecs.get(j));
						metaList.add(modelObj);
					}
				}
			}
		}
		return metaList;
	}

	private boolean isMetadataDefinition()
	{
		// Library, column, data source and OLAP member prompts are the four kinds whose values are
		// model objects saved as metadata links.
		boolean bMetadata = false;
		if(m_definition instanceof SASLibraryDefinitionInterface)
			bMetadata = true;
		else if(m_definition instanceof DataSourceColumnDefinitionInterface)
			bMetadata = true;
		else if(m_definition instanceof DataSourceDefinitionInterface)
			bMetadata = true;
		else if(m_definition instanceof OLAPMemberNameDefinitionInterface)
			bMetadata = true;

		return bMetadata;
	}

	private List getValidColumnList(Object value) throws MdException, RemoteException, ServiceException, ServerConnectionException
	{
		// Collects column values from a list, from a single column, or from a string resolved
		// through the provider with the Sources flag; other element types are skipped. Source or
		// target prompts then keep only the columns valid now, and an empty result is returned as
		// null.
		List returnList = new ArrayList();
		List colList = new ArrayList();
		PromptDataProvider provider = m_model.getDataProvider();
		if(value instanceof List)
		{
			List valList = (List) value;
			for(int i = 0; i < valList.size(); i++)
			{
				Object val = valList.get(i);
				if(val instanceof DataSourceColumnInterface)
				{
					DataSourceColumnInterface dsc = (DataSourceColumnInterface) val;
					if(dsc != null)
					{
						colList.add(dsc);
					}
				}
			}
		}
		else if(value instanceof DataSourceColumnInterface)
		{
			DataSourceColumnInterface dsc = (DataSourceColumnInterface) value;
			if(dsc != null)
			{
				colList.add(dsc);
			}
		}
		else if(value instanceof String)
		{
			DataSourceColumnInterface dsc = provider.getDataSourceColumnFromString(value.toString(), isSourceColumnDefinition());
			if(dsc != null)
			{
				colList.add(dsc);
			}
		}
		if(isSourceTargetColumnDefinition())
		{
			for(int i = 0; i < colList.size(); i++)
			{
				DataSourceColumnInterface dsc = (DataSourceColumnInterface) colList.get(i);
				if(isColumnValid(provider.getColumn(dsc)))
					returnList.add(dsc);
			}
		}
		else
		{
            returnList = colList;
		}
		if(returnList.isEmpty())
			returnList = null;
		return returnList;
	}

	private Object getModelObjectValue(Object promptValue) throws MdException, RemoteException, ServerConnectionException, ServiceException
    {
		// Turns a prompt-side value into model objects. Lists are converted element by element
		// with nulls dropped, columns become model columns and library locations become libraries;
		// anything else passes through unchanged.
		if(promptValue instanceof List)
		{
			List newValues = new ArrayList();
			List lstValues = (List) promptValue;
			for(int i = 0; i < lstValues.size(); i++)
			{
				Object lstObject = getModelObjectValue(lstValues.get(i));
				if(lstObject != null)
					newValues.add(lstObject);
			}
			return newValues;
		}
    	else if(promptValue instanceof DataSourceInterface)
    	{
    		DataSourceInterface ds = (DataSourceInterface) promptValue;

    		IOMRPersistable obj = null;
    		// Only data source type 1 goes through getTable; every other type is looked up by
    		// location as a generic model object.
    		if(1L == ds.getDataSourceType())
    			obj = m_model.getDataProvider().getTable(ds.getDataSourceLocation());
    		else
    			obj = m_model.getDataProvider().getModelObject(ds.getDataSourceLocation());
    		return obj;
    	}
    	else if(promptValue instanceof DataSourceColumnInterface)
    	{
    		return m_model.getDataProvider().getColumn((DataSourceColumnInterface) promptValue);
    	}
    	else if(promptValue instanceof SASLibraryLocationInterface)
    	{
    		SASLibraryLocationInterface lc = (SASLibraryLocationInterface) promptValue;
    		return m_model.getDataProvider().getLibrary(lc);
    	}
        return promptValue;
    }

	/**
	 * The inverse of getModelObjectValue: model objects become prompt values. Lists and arrays are
	 * converted element by element with nulls dropped, so an empty or all-null input gives an
	 * empty list, while a null input gives null.
	 */
	public Object getOMRValueFromModelObject(Object propertyValue) throws MdException, RemoteException, ServerConnectionException, ServiceException
	{
		Object value = null;
    	if(propertyValue instanceof List || propertyValue instanceof Object[])
       	{
        	List propList = null;
        	if(propertyValue instanceof List)
        		propList = (List) propertyValue;
        	else
        		propList = Arrays.asList((Object[]) propertyValue);
        	List lstValues = new ArrayList();
        	for(int i = 0; i < propList.size(); i++)
        	{
        		Object newVal = getOMRValueFromModelObject(propList.get(i));
        		if(newVal != null)
        			lstValues.add(newVal);
        	}
        	value = lstValues;
       	}
    	else if(propertyValue instanceof IPhysicalTable)
    		value = m_model.getDataProvider().makeTableDataSource( (IPhysicalTable)propertyValue);
    	else if(propertyValue instanceof IColumn)
			value = m_model.getDataProvider().makeDataSourceColumnInterface((IColumn) propertyValue);
		else if(propertyValue instanceof ILibrary)
			value = m_model.getDataProvider().getPromptLibraryFromLibrary((ILibrary) propertyValue);
    	else if(propertyValue instanceof IGenericObject)
    	{
    		IGenericObject obj = (IGenericObject) propertyValue;
			// Generic objects and cubes are coerced from their SBIP URL. A resulting data source
			// then gets a type chosen from the object's public type, and unmatched public types
			// leave the coerced type as it is.
			value = m_definition.getPromptDataType().coerceValue( obj.getSBIPUrl(), Locale.getDefault());
			if(value instanceof BaseDataSource)
			{
				BaseDataSource ds = (BaseDataSource) value;

				if("InformationMap.OLAP".equals(obj.getPublicType()))
    		 		ds.setDataSourceType(8L);
    		 	else if("Cube".equals(obj.getPublicType()))
    		 		ds.setDataSourceType(2L);
    		 	else if("InformationMap.Relational".equals(obj.getPublicType()))
    		 		ds.setDataSourceType(4L);
			}
        }
    	else if(propertyValue instanceof ICube)
    	{
    		ICube obj = (ICube) propertyValue;
			value = m_definition.getPromptDataType().coerceValue( obj.getSBIPUrl(), Locale.getDefault());
			if(value instanceof BaseDataSource)
			{
				BaseDataSource ds = (BaseDataSource) value;

			    if("Cube".equals(obj.getPublicType()))
		 			ds.setDataSourceType(2L);
			}
    	}
    	else if(propertyValue instanceof String && m_definition instanceof DataSourceColumnDefinitionInterface)
    	{
    		// A string for a column prompt is resolved as a column, with the Sources flag true
    		// only when TableSelect is Sources.
    		String location = getColumnDefinitionLocationKeyValue();
    		boolean checkSources = false;
    		if(location != null)
    			checkSources = location.equals("Sources");
    		value = m_model.getDataProvider().getDataSourceColumnFromString((String) propertyValue, checkSources);
    	}
		else if(propertyValue instanceof String && m_definition instanceof DataSourceDefinitionInterface)
			value = m_model.getDataProvider().getDataSourceFromString((String) propertyValue);
    	else if(propertyValue != null)
    	{
    		if(propertyValue instanceof String && m_definition instanceof BaseFileDefinition)
    		{
    			// File prompt strings are wrapped as null @@ value @@ flag before coercion, with
    			// the flag true only for file selection mode 2. Example: path p in mode 2 becomes
    			// "null @@ p @@ true".
    			propertyValue = "null @@ " + propertyValue + " @@ " + Boolean.toString(((BaseFileDefinition) m_definition).getFileSelectionMode() == 2);
    		}
    		value = m_definition.getPromptDataType().coerceValue(propertyValue, Locale.getDefault());
    		// A coerced list is reduced to its first element; an empty list is returned as it is.
    		if(value instanceof List)
    			if(!((List) value).isEmpty())
    				value = ((List) value).get(0);
    	}

    	return value;
    }

	public boolean isCodeGenerationEnabled()
	{
		return m_bCodeGenEnabled;
	}

	public void setCodeGenerationEnabled(boolean enabled)
	{
		m_bCodeGenEnabled = enabled;
	}

	public StringBuffer getCodegenStringForValue(ICodeSegment codeSegment, boolean useLetStatement,
			boolean generateBlankValues, boolean genPercentLocalStatements, boolean bUseEscapeQuotes)
		throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException,
			BadServerDefinitionException, ServiceException, ServerConnectionException, ServerException
	{
		// Builds macro text for getValue(), which may be the default model object, and returns an
		// empty buffer when code generation is disabled. Each definition kind has its own branch,
		// and a final step emits the base macro variable when the value is null.
		StringBuffer sb = new StringBuffer();

		//don't generate code for anything that is not enabled
		if(!isCodeGenerationEnabled())
			return sb;

		Object value = getValue();
		DataTypeInterface dt = m_definition.getPromptDataType();
		//get the right call into the datatype depending on the type requirements
		//lib datasources requires both the real library and the associated dbms
		//list requires a list of values

		if(m_definition instanceof SASLibraryDefinitionInterface)
		{
		    // Only a library value adds its access path. With %let, the connect and engine
		    // statements follow, and their values are empty when the value is null.
		    if(value instanceof ILibrary)
		    {
		      ILibrary lib = (ILibrary) value;
		      sb.append(lib.getAccessPath(codeSegment.getCodeGenerationEnvironment()));
		    }
            if (useLetStatement)
            {
                sb.append(getExplicitSQLMacroCode(codeSegment, getMacroBaseName(), (ILibrary)value));
            }

			Map map = dt.getMacroVariableValues(m_definition,
					(value != null ? m_model.getDataProvider().getPromptLibraryFromLibrary((ILibrary) value) : null), Locale.getDefault());

			Iterator it = map.keySet().iterator();
			while(it.hasNext())
			{
				String macName = it.next().toString().trim();
				Object val = map.get(macName);

				String macValue = "";
				if(val != null)
					macValue = val.toString();
				sb.append(makeNameValueStatement(macName, macValue, useLetStatement, generateBlankValues,
								genPercentLocalStatements, bUseEscapeQuotes));
			}
		}
		else if(m_definition instanceof DataSourceDefinitionInterface)
		{
		    // Table output applies when table sources are allowed and the value is a table or
		    // null. It gives name=value text when %let is off and a table is set, and PromptUtils
		    // %let statements otherwise, including for a null table.
		    if(((DataSourceDefinitionInterface) m_definition).isDataSourceTypeAllowed(1L) &&
		        (value instanceof IPhysicalTable || value == null))
		    {
		    	IPhysicalTable table = (IPhysicalTable) value;
		    	if(table != null)
		    		sb.append(table.getAccessPath(codeSegment.getCodeGenerationEnvironment(), null));

				// Pass SAS macro coded Table names as needed
				if(!useLetStatement && table != null)
				    sb.append(makeNameValueStatement(getMacroBaseName(), table.getFullNameQuotedAsNeeded(codeSegment), useLetStatement, generateBlankValues, genPercentLocalStatements, bUseEscapeQuotes));
		    	else
		    		sb.append(PromptUtils.getTablePercentLetStatements(codeSegment, getName(), table, false, null, null, false));
		    }
			else
			{
				// Other data sources pass the raw store value, not the model object, to the data
				// type; a missing entry passes null.
				Object promptValue = null;
				try
	            {
	                promptValue = getPromptValue();
	            }
	            catch (PromptValueNotFoundException e)
	            {
	            }
				Map map = dt.getMacroVariableValues(m_definition, promptValue, Locale.getDefault());

				Iterator it = map.keySet().iterator();
				while(it.hasNext())
				{
					String macName = it.next().toString().trim();
					Object val = map.get(macName);

					String macValue = "";
					if(val != null)
						macValue = val.toString();
					sb.append(makeNameValueStatement(macName, macValue, useLetStatement, generateBlankValues,
									genPercentLocalStatements, bUseEscapeQuotes));
				}
			}
		}
		else if(m_definition instanceof DataSourceColumnDefinitionInterface)
		{
			UserInfoInterface info = (UserInfoInterface) m_definition.getUserInfo();
		    // convert to array if needed //
		    if(value instanceof List)
		    {
		        List lstValue = (List) value;
		        // Lists become IColumn arrays and a single column becomes a one-element array, so
		        // every column value reaches makeColumnList as a list. Other values yield an empty
		        // column list.
		        value = lstValue.toArray(new IColumn[lstValue.size()]);
		    }
		    boolean emitSQL = false;
		    if(info.contains("EmitSQL"))
			{
				String val = (String) info.get("EmitSQL");
				if(val.equals("Yes"))
					emitSQL = true;
			}
			boolean isList = (m_definition instanceof SelectableDefinitionInterface);
		    if(value instanceof IColumn)
		    	value = new IColumn[] {(IColumn) value};

			IColumn[] colList = new IColumn[0];
		    // Get list of cols as quoted/desc names if needed //
			boolean needQuotes = codeSegment.isQuoting();
			// EmitSQL set to Yes separates the column names with commas; otherwise they are
			// separated by spaces.
			String delim = emitSQL ? "," : " ";

			if(value instanceof IColumn[])
				colList = (IColumn[]) value;

	        	sb.append(makeNameValueStatement(getMacroBaseName(),
        		    codeSegment.makeColumnList(Arrays.asList(colList), false, "", false, delim, "", needQuotes, "", emitSQL),
        		    useLetStatement, generateBlankValues, genPercentLocalStatements, bUseEscapeQuotes));

			if (isList && useLetStatement)	// for list-columns, add a NUMBER variable
			{
				// Example: list columns a and b with base NAME add NAME_count = 2, NAME0 = 2,
				// NAME1 = a and NAME2 = b, each as its own %let statement.
				sb.append("%let ").append(getMacroBaseName()).append("_count = ").append(colList.length).append(";\n");
				sb.append("%let ").append(getMacroBaseName()).append("0 = ").append(colList.length).append(";\n");
				for (int i = 0; i < colList.length; i++)
					sb.append("%let ").append(getMacroBaseName()).append(i+1).append(" = ").append(colList[i].getColumnName(needQuotes)).append(";\n");
			}
		}
		else
		{
			Map map = dt.getMacroVariableValues(m_definition, value, Locale.getDefault());

			// a single-item list may only produce the base macro variable without the numbered "<base>1" form
			boolean bGenFirstListItem = false;
			// The flag is true only for a list-option definition holding exactly one value. It is
			// cleared if the data type already produced base1; otherwise base1 is appended with
			// the base variable's value. Example: base X, one value v, and a map holding only X
			// append X1 = v.
			if(m_definition instanceof MutableMacroVariableListOptionInterface &&
				value instanceof List && ((List) value).size() == 1)
				bGenFirstListItem = true;

			Iterator it = map.keySet().iterator();
			while(it.hasNext())
			{
				String macName = it.next().toString().trim();
				if (bGenFirstListItem && (m_definition.getMacroVariableBaseName() + "1").equals(macName))
				    bGenFirstListItem = false;

				Object val = map.get(macName);

				String macValue = "";
				if(val != null)
					macValue = val.toString();
				sb.append(makeNameValueStatement(macName, macValue, useLetStatement, generateBlankValues,
								genPercentLocalStatements, bUseEscapeQuotes));
			}

			if (bGenFirstListItem)
			{
			    // the numbered "<base>1" variable is missing, generate it manually
				String macValue = "";
				Object firstValue = map.get(m_definition.getMacroVariableBaseName());
				if(firstValue != null)
					macValue = firstValue.toString();

				sb.append(makeNameValueStatement(m_definition.getMacroVariableBaseName() + "1", macValue, useLetStatement, generateBlankValues,
								genPercentLocalStatements, bUseEscapeQuotes));
			}
		}

		//make sure the base macro variable is always generated
		if(value == null)
		{
			// For a null value, the base variable is added when the data type map lacks it. With
			// blank values off, makeNameValueStatement returns nothing for that empty value.
			Map map = dt.getMacroVariableValues(m_definition, value, Locale.getDefault());
			if(!map.containsKey(m_definition.getMacroVariableBaseName()))
				sb.append(makeNameValueStatement(m_definition.getMacroVariableBaseName(), "", useLetStatement, generateBlankValues,
					genPercentLocalStatements, bUseEscapeQuotes));
		}
		StringBuffer retValue = new StringBuffer();
		retValue.append(sb);
		return retValue;
	}

	public void setValue(Object newValue) throws MdException, RemoteException, IllegalStateException, ServiceException, ServerConnectionException
	{
		// Converts to prompt form, then stores it only when the model value is valid and the
		// converted value is not the same reference as the stored one. The store's listener then
		// updates m_modelValue. Rejection by the store, or a fixed prompt, is silent.
		Object newPromptValue = getOMRValueFromModelObject(newValue);
		Object oldPromptValue = null;
		try
		{
			oldPromptValue = getPromptValue();
		}
		catch(PromptValueNotFoundException ex)
		{
		}

		if(isValueValid(newValue) && newPromptValue != oldPromptValue)
		{
		    try
            {
                setPromptValue(newPromptValue);
            }
            catch (InvalidPromptValueException e)
            {
            }
		}
	}

	public IPromptModel getModel()
	{
		return m_model;
	}

	public Object getValue()
	{
		// Checks the stored value first, then the default object, and otherwise returns null;
		// m_modelValue is read only when the store holds an entry.
		if(isValueSetNotIncludingDefault())
			return m_modelValue;
		else if(isDefaultValueSet())
			return m_defaultObject;
		return null;
	}

	protected boolean isValueWrappedInParenthesis() {
	    return isUserInfoValueEqual("UseParenthesisInValue", "Yes");
	}

	private StringBuffer makeNameValueStatement(String macroName, String macroValue,
			boolean useLetStatement, boolean generateBlankValues, boolean genPercentLocalStatement, boolean bUseEscapeQuoting)
	{
		// Example with delimiter "=", UseValueOnly 0 and %let on: name X and value a give "%let X
		// = a;" plus a newline, preceded by "%local X;" when requested. Without %let the same call
		// gives "X = a".
		StringBuffer retValue = new StringBuffer();

		if (generateBlankValues && macroValue == null)
			macroValue = "";

		// A null value with blank values off returns empty text. An empty value also returns empty
		// text unless blank values are requested.
		if (macroValue != null)
		{
		    if (!generateBlankValues && macroValue.length() == 0)
		        return retValue;

		    // Escape quoting applies only to non-empty %let values of non-metadata prompts. It
		    // wraps the escaped value in %nrquote(...) in place of parenthesis wrapping, and any
		    // single quotes from QuoteValue sit inside either wrapper.
		    boolean escapeQuotes = (macroValue.length() != 0 && useLetStatement && !isMetadataDefinition() && bUseEscapeQuoting);

			if (useLetStatement)
			{
				if (genPercentLocalStatement)
				{
					retValue.append("%local ").append(macroName).append(";\n");
				}

				retValue.append("%let ");
			}

			if (m_useValueOnly ==  0)
			{
				retValue.append(macroName).append(" ");

				if (m_delimiter != null)
				    retValue.append(m_delimiter);

				retValue.append(" ");

				// nrquote function, required for values containing certain special character sequences,
				// eg. escaped double quotes.

				if (escapeQuotes)
				{
					retValue.append("%nrquote(");
					SASCodeGeneration sasGen = new SASCodeGeneration();
					macroValue = sasGen.escapeMacroValue(macroValue);
				}
                else if(isValueWrappedInParenthesis())
                    retValue.append("(");

				if(isValueQuoted())
					retValue.append("'");
				retValue.append(macroValue);
				if(isValueQuoted())
					retValue.append("'");

				if (escapeQuotes)
				    retValue.append(")");
			    else if(isValueWrappedInParenthesis())
			        retValue.append(")");
			}
			else
				retValue.append(macroValue);

			if (useLetStatement)
			    retValue.append(";\n");
		}

		return retValue;
	}

	/**
	 * Generates the %let statements for the connect and engine macro variables of the library.
	 */
	public static StringBuffer getExplicitSQLMacroCode(ICodeSegment codeSegment, String macroPrefix, ILibrary lib)
		throws RemoteException, MdException, CodegenException
	{
		StringBuffer code = new StringBuffer();

		// Both statements are always written; a null library leaves their values empty.
		code.append("%let ").append(macroPrefix).append("_connect = ");
		if (lib != null)
			code.append(lib.getDBMSType().getConnect(codeSegment, lib));
		code.append(";\n");
		code.append("%let ").append(macroPrefix).append("_engine = ");
		if (lib != null)
			code.append(lib.getEngine());
		code.append(";\n");

		return code;
	}

	public String toString()
	{
		return m_definition.getPromptName();
	}

	public boolean isRequired()
	{
		return m_definition.isRequired();
	}

    public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap, boolean caseSensitive)
        throws RemoteException, ServiceException, ServerConnectionException, MdException
    {
        // Acts only for Sources column prompts with an explicit value, so defaults are not
        // rewritten.
        if(isSourceColumnDefinition() && isValueSetNotIncludingDefault())
        {
            replaceColumnValues(oldTable, newTable, columnsMap, caseSensitive);
        }
    }

    private void replaceColumnValues(ITable oldTable, ITable newTable, Map columnsMap, boolean caseSensitive) throws ServiceException, RemoteException, ServerConnectionException, MdException
    {
        // For a single column, a mapped replacement wins. Otherwise the first new-table column
        // with an equal name (case as requested) is used, provided the old column belonged to
        // oldTable and the new one is valid. No match leaves the value untouched.
        Object val = getValue();
        if(val instanceof IColumn)
        {
            IColumn oldColumn = (IColumn)val;
            if(columnsMap == null || columnsMap.get(oldColumn) == null)
            {
                IColumn[] newColumns = newTable.getColumns();
                for(int i = 0; i < newColumns.length; i++)
                {
                    if(oldColumn.getTable() == oldTable &&
                                    oldColumn.equalsName(newColumns[i], caseSensitive) &&
                                    isValueValid(newColumns[i]))
                    {
                        setValue(newColumns[i]);
                        break;
                    }
                }
            }
            else
            {
                setValue(columnsMap.get(oldColumn));
            }
        }
        else if(val instanceof IColumn[] || val instanceof List)
        {
            IColumn[] oldValues = null;
            if(val instanceof IColumn[])
                oldValues = (IColumn[])val;
            else
                oldValues = (IColumn[])((List)val).toArray(new IColumn[((List)val).size()]);

            List newList = new ArrayList();
            // For lists, each column is mapped, matched by name, or kept, and the whole list is
            // set once. Example: [a,b] where only a has a match becomes [a',b].
            for(int i = 0; i < oldValues.length; i++)
            {
                IColumn oldColumn = oldValues[i];
                IColumn newColumn = oldColumn;
                if(columnsMap == null || columnsMap.get(oldColumn) == null)
                {

                    IColumn[] newColumns = newTable.getColumns();
                    for(int j = 0; j < newColumns.length; j++)
                    {
                        if(oldColumn.getTable() == oldTable &&
                                        oldColumn.equalsName(newColumns[j], caseSensitive) &&
                                        isValueValid(newColumns[j]))
                        {
                            newColumn = newColumns[j];
                            break;
                        }
                    }
                }
                else
                    newColumn = (IColumn) columnsMap.get(oldColumn);
                newList.add(newColumn);
            }
            setValue(newList);
        }
    }

    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap, boolean caseSensitive)
        throws RemoteException, ServiceException, ServerConnectionException, MdException
    {
        // The Targets counterpart of replaceSourceTable, again acting only on an explicit value.
        if(isTargetColumnDefinition() && isValueSetNotIncludingDefault())
        {
            replaceColumnValues(oldTable, newTable, columnsMap, caseSensitive);
        }
    }

    public boolean isRefreshNeeded()
    {
		boolean refresh = false;
		// Only column prompts report that a refresh is needed.
		if(m_definition instanceof DataSourceColumnDefinitionInterface)
			refresh = true;
		return refresh;
    }

    public void setDefaultValue(Object value) throws RemoteException, ServerConnectionException, ServiceException, MdException
    {
    	// Invalid values are ignored. The definition receives the prompt form and m_defaultObject
    	// the model form; unlike clearDefaultValue, no model change event is fired.
    	if(isValueValid(value))
        {
        	Object defaultValue = getOMRValueFromModelObject(value);
        	((PromptDefinition) m_definition).setDefaultValue(defaultValue);
    		setDefaultModelObject(value);
        }
    }

    public void clearDefaultValue()
    {
    	setDefaultModelObject(null);
    	m_definition.clearDefaultValue();
    	// Announces the definition change to the model and marks the owning object changed.
    	fireModelChangeEvent();
    }

	public void clearValue()
	{
		 if(!isFixed())
			m_promptValues.clearPromptValue(m_definition);
	}

	private void fireModelChangeEvent()
    {
        m_model.getModel().fireModelEvent
            (m_model.getOwner(), "IPromptDefinitionValue:PromptDefinitionChanged", this);
        m_model.getOwner().setChanged(true);
    }
	/******************Prompt Value Listener***********/
	/**
	 * This class updates the model value when the value of this prompt definition changes.
	 */
	private class cPromptValueChangeListener implements PromptValueChangeListener
	{
		public cPromptValueChangeListener() {}

       /**
		 *	Called by the event handler when a prompt value is changed.
		 *
		 *	@param event  The value change event to process.
		 */
		public void promptValueChanged( PromptValueChangeEventInterface event )
		{
			// Identity comparison limits handling to store events for this definition. Conversion
			// errors are logged so that they do not reach the store's caller.
			if( event.getPromptDefinition() == getDefinition())
			{
				try
                {
					setModelValue(event.getNewValue());
                }
                catch (Exception e)
                {
                    ModelLogger.getDefaultLogger().error("Exception", e);
                }
			}
		}
	}

	private void setModelValue(Object newValue) throws MdException, RemoteException, ServiceException, ServerConnectionException
	{
		//stop listening to stuff that is no longer relevant; objects of the default are still watched
		List oldListValues = new ArrayList(getModelValueList());
		oldListValues.removeAll(getDefaultModelObjectList());
		removeNotifyListener(oldListValues);
		Object oldModelValue = m_modelValue;
	    Object newModelValue = getModelObjectValue(newValue);
		List newListValues = getModelValueList(newModelValue);
		addNotifyListener(newListValues);
		// m_modelValue is updated before the event fires, so listeners calling getValue see the
		// new value.
		m_modelValue = newModelValue;
		fireChangeEvent( oldModelValue, newModelValue);

	}

	private List getModelValueList()
	{
		return getModelValueList(m_modelValue);
	}

	/**
	 * Wraps a single object in a new list but returns a held List itself, so callers that remove
	 * from the result change the held value. Null gives an empty list.
	 */
	private List getModelValueList(Object value)
	{
		List retValue = new ArrayList();
		if(!(value instanceof List) && value != null)
		{
			retValue = new ArrayList();
			retValue.add(value);
		}
		else if(value instanceof List)
		{
			retValue = (List) value;
		}
		return retValue;
	}

	/**
     * Remove this container from event notification of all objects
     **/
    private void removeNotifyListener(List objectList)
    {
        if(objectList != null)
        {
			int size = objectList.size();
        	for (int i = 0; i < size; i++)
        	{
        		// Detaches each object and, for columns, its table as well; columns without a
        		// table skip the table step.
        		if (objectList.get(i) instanceof IObject)
        	    	((IObject) objectList.get(i)).removeNotifyListener(this);
        		if (objectList.get(i) instanceof IColumn && ((IColumn) objectList.get(i)).getTable() != null)
        	    	((IColumn) objectList.get(i)).getTable().removeNotifyListener(this);
        	}
        }
    }

    /**
     * Add this container to event notification for all objects
     **/
    private void addNotifyListener(List objectList)
    {
    	if(objectList != null)
        {
        	int size = objectList.size();
        	for (int i = 0; i < size; i++)
        	{
        		Object obj = objectList.get(i);
        		if (obj instanceof IObject)
        	    {
        	    	((IObject) obj).addNotifyListener(this);
        			// Columns also register on their table, so events from the table, handled in
        			// the last branch of notify, reach this object.
        			if (obj instanceof IColumn)
				    	((IColumn) obj).getTable().addNotifyListener(this);
        	    }
        	}
        }
    }

    /**
     * This method is used to dump the values into the default slot.
     */
    public void swapValuesToDefaultValues()
    {
    	try
			{
				// The explicit value becomes the new default, if it is valid, and the store entry
				// is then cleared unless the prompt is fixed.
				if(isValueSetNotIncludingDefault())
				{
					setDefaultValue(getValue());
					clearValue();
				}
			}
			catch (RemoteException e)
			{
				ModelLogger.getDefaultLogger().error("RemoteException", e);
			}
			catch (ServerConnectionException e)
			{
				ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
			}
			catch (ServiceException e)
			{
				ModelLogger.getDefaultLogger().error("ServiceException", e);
			}
			catch (MdException e)
			{
				ModelLogger.getDefaultLogger().error("MdException", e);
			}
    }

	public void setHidden(boolean hide)
	{
		// A modal subgroup that contains the definition is hidden or shown together with it.
		PromptGroupInterface pGroup = m_model.getPromptGroupObject().findPromptSubgroup(m_definition);
		if (pGroup instanceof ModalGroupInterface)
		    ((ModalGroupInterface) pGroup).setPromptGroupHidden(hide);
		((PromptDefinition) m_definition).setHidden(hide);
	}

	public boolean isHidden()
	{
	    return ((PromptDefinition) m_definition).isHidden();
	}
}
