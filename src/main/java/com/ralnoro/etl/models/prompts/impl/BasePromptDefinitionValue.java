/*
 * Wraps one prompt definition and keeps two forms of its value in step. The prompt-values store
 * holds the prompt-side form: data sources, column interfaces and library locations. This object
 * holds the matching model objects: tables, columns and libraries. getModelObjectValue converts
 * store values into model objects, and getOMRValueFromModelObject converts them back. When the
 * store changes, the inner listener calls setModelValue. That call re-attaches this object as a
 * notify listener on the referenced metadata objects and fires change events to registered
 * listeners. notify reacts when those objects change. The same value is also written to and read
 * from an OMR Property, and turned into macro code such as %let statements; dispose detaches every
 * listener.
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
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements INotifyListener so it can register itself on the metadata objects named by the
 * current value and the default, and on the tables of any columns among them.
 */
public class BasePromptDefinitionValue implements IPromptDefinitionValue,
		INotifyListener {

	private PromptDefinitionInterface m_definition;
	/**
	 * Text placed between macro name and value by makeNameValueStatement, taken from the
	 * "Delimiter" user info entry, or "=" when that entry is missing.
	 */
	private String m_delimiter;
	/**
	 * Parsed from the "UseValueOnly" user info entry. makeNameValueStatement writes the name and
	 * delimiter only when this is 0, and isUseValueOnly is true only when it is 1.
	 */
	private int m_useValueOnly;
	/**
	 * Copied into the OMR Property by saveToOMR. It is an empty string when the "PropertyRole"
	 * user info entry is missing.
	 */
	private String m_propertyRole;
	private IPromptModel m_model = null;
	private PromptValues m_promptValues;
	/**
	 * Hidden data source definition created by disablePrompt. It is non-null from that call until
	 * enablePrompt removes it from the subgroup and from the cascade dependencies.
	 */
	private PromptDefinitionInterface m_hiddenDefinition;
	private PromptValueChangeListener m_promptValueChangeListener;
	/**
	 * Model-side form of the default value. Its objects have this instance registered as a notify
	 * listener, so always change it through setDefaultModelObject.
	 */
	private Object m_defaultObject;
	/**
	 * Model-side form of the current store value. Only setModelValue updates it, and only when the
	 * store reports a change, and getValue returns it only while the store holds an explicit
	 * value.
	 */
	private Object m_modelValue;
	/**
	 * Default converted at construction, kept so revertDefault can restore it after the default
	 * has been changed or cleared.
	 */
	private Object m_originalDefault;
	/**
	 * Gates only fireChangeEvent, so store updates and notify listener registration go on while
	 * events are disabled.
	 */
	private boolean m_bEnableEvents;
	private boolean m_bCodeGenEnabled;
	
	/**
	 * The cast of promptValues requires a PromptValues instance, and the "UseValueOnly" entry must
	 * parse as an int, or construction throws. If default conversion fails, the error is only
	 * logged and the default model object stays null.
	 */
	public BasePromptDefinitionValue(IPromptModel model, PromptDefinitionInterface def, PromptValuesInterface promptValues) {
		m_model = model;
		m_definition = def;
		m_bEnableEvents = true;
		m_promptValues = (PromptValues)promptValues;
		
		UserInfoInterface userInfo = m_definition.getUserInfo();
		Object oDelim = userInfo.get("Delimiter");
		Object oUseValue = userInfo.get("UseValueOnly");
		Object oPropertyRole = userInfo.get("PropertyRole");
		m_bCodeGenEnabled = true;
		
		if (oDelim != null)
			m_delimiter = oDelim.toString();
		else
			m_delimiter = "=";
			
		if (oUseValue != null)
			m_useValueOnly = Integer.parseInt(oUseValue.toString());
		else
			m_useValueOnly = 0;
			
		if ( oPropertyRole != null )
			m_propertyRole = oPropertyRole.toString();
		else 
			m_propertyRole = "";
		
		// Registered before the default is converted, so store changes made from here on reach
		// setModelValue.
		createListeners();
		
		// The current model value starts as the default object, and the watched default list
		// serves for both until setModelValue replaces it.
		if ( isDefaultValueSet()) {
			try {
				Object defaultValue = getModelObjectValue(m_definition.getDefaultValue());
				setDefaultModelObject(defaultValue);
				
				m_modelValue = m_defaultObject;
				m_originalDefault = defaultValue;
				
			} catch (RemoteException ex) {
				ModelLogger.getDefaultLogger().error("RemoteException", ex);
			} catch (ServerConnectionException ex) {
				ModelLogger.getDefaultLogger().error("ServerConnectionException", ex);
			} catch (ServiceException ex) {
				ModelLogger.getDefaultLogger().error("ServiceException", ex);
			} catch (MdException ex) {
				ModelLogger.getDefaultLogger().error("MdException", ex);
			}
		}
	}

	/********************************************************
	* Stuff to handle registering change listeners 
	*****************************************************/

	private List		m_lstListeners = new ArrayList();

	/**
	 * A listener already present by equals is not added twice, so it is called once per change.
	 */
	public void addChangeListener( IPromptValueChangeListener list )
	{
		if ( m_lstListeners.contains( list ) )
			return;

		m_lstListeners.add( list );
	}


    public void removeChangeListener( IPromptValueChangeListener list )
	{
		if ( !m_lstListeners.contains( list ) )
			return;

		m_lstListeners.remove( list );
	}

	public void setEnableEvents(boolean bEnableEvents)
	{
		m_bEnableEvents = bEnableEvents;
	}

	public boolean isEventsEnabled()
	{
		return m_bEnableEvents;
	}

    /**
     * Builds a new event per listener, carrying the definition and the old and new model-side
     * values rather than the store values.
     */
    private void fireChangeEvent( Object oldValue, Object newValue )
    {
		if ( !isEventsEnabled() ) return;

		for (int i = 0; i < m_lstListeners.size(); i++)
			((IPromptValueChangeListener)(m_lstListeners.get( i ))).promptValueChanged( new PromptValueChangeEvent(m_definition, oldValue, newValue));  
    }

	protected PromptValuesInterface getPromptValues() {
		return m_promptValues;
	}
	

	/**
	 * The listener is kept in a field so dispose can remove the same instance from the store.
	 */
	private void createListeners() {
		m_promptValueChangeListener = new cPromptValueChangeListener();
		m_promptValues.addPromptValueChangeListener(m_promptValueChangeListener);
	}

	/**
	 * Detaches from the objects of the old default before replacing it. Otherwise the old objects
	 * would keep calling notify and could reset the default.
	 */
	private void setDefaultModelObject(Object defaultValue) {
		removeNotifyListener(getDefaultModelObjectList());
		m_defaultObject = defaultValue;
		addNotifyListener(getModelValueList(m_defaultObject));
	}

	/**
	 * Does nothing when no default was converted at construction. Because setDefaultValue
	 * validates first, an original default that has since become invalid is left unapplied without
	 * an error.
	 */
	public void revertDefault() {
		if ( m_originalDefault != null) {
			try {
				setDefaultValue( m_originalDefault );
			} catch (RemoteException e) {
				ModelLogger.getDefaultLogger().error("RemoteException", e);
			} catch (ServerConnectionException e) {
				ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
			} catch (ServiceException e) {
				ModelLogger.getDefaultLogger().error("ServiceException", e);
			} catch (MdException e) {
				ModelLogger.getDefaultLogger().error("MdException", e);
			}
		}
	}
	
	/**
	 * Returns the default itself when it is a List, so removing from the result changes
	 * m_defaultObject directly, as notify does.
	 */
	private List getDefaultModelObjectList() {
		return getModelValueList(m_defaultObject);
	}

	public UserInfoInterface getUserInfoMap() {
		return getDefinition().getUserInfo();
	}

	public String getUserInfoValue(String key) {
		return getUserInfoMap().get(key);
	}

	/**
	 * Calls equals on the given value, so value must not be null. A missing key compares as not
	 * equal.
	 */
	public boolean isUserInfoValueEqual(String key, String value) {
		return value.equals(getUserInfoValue(key));
	}

	public boolean isValueQuoted() {
		return isUserInfoValueEqual("QuoteValue", "Yes");
	}
	
	/**
	 * Detaches from the store and from the objects of both the default and the current value.
	 * After this call the instance no longer follows any change.
	 */
	public void dispose() {
		if ( m_promptValueChangeListener != null ) {
			m_promptValues.removePromptValueChangeListener(m_promptValueChangeListener);
		}
		
		removeNotifyListener(getDefaultModelObjectList());
		removeNotifyListener(getModelValueList());
	}

	/**
	 * Runs two independent checks on the object that raised the event: one against the default
	 * objects, one against the current value. Any exception is logged and not rethrown.
	 */
	public void notify(NotifyEvent ev) {
		Object source = ev.getSource();
		try {
			List defaultList = getDefaultModelObjectList();
			// For an event of type 0 the source is removed from the live default list, then the
			// default is rebuilt from what remains. Two or more objects set a list, one sets that
			// object, and none clears the default. Example: default [A, B] and a type 0 event from
			// A leave default B.
			if ( defaultList.contains(source) ) {
				if ( 0 == ev.getType() && 
					 defaultList.contains(source) ) {
					defaultList.remove(source);
				}
				
				if ( defaultList.size() > 1) {
					setDefaultValue(defaultList);				
				} else if ( defaultList.size() == 1 ) {
					setDefaultValue(defaultList.get(0));
				} else {
					clearDefaultValue();
				}
			}
			
			List currentValues = getModelValueList();
			ModelEvent mdEvent = ev.getModelEvent();
			// The current value is re-checked through isValueValid, which also checks column
			// membership for source and target column definitions.
			if ( currentValues != null && currentValues.contains(source)) {
				Object newValues = null;
				boolean isList = m_definition instanceof SelectableDefinitionInterface;
				// An invalid source is dropped. A single-value definition takes the first
				// remaining object, while a selectable definition keeps the remaining list.
				// Example: [C1, C2] with C1 invalid becomes setValue([C2]). A null or empty result
				// clears the store value instead.
				if ( !isValueValid(source)) {
					currentValues.remove(source);
					
					if ( !isList ) {
						newValues = currentValues.isEmpty() ? null : currentValues.get(0);
					} else {
						newValues = currentValues;
					}
					
					if (newValues != null && (!isList || !currentValues.isEmpty())) {
						setValue(newValues);
					} 
					else {
						m_promptValues.clearPromptValue(m_definition);
					}
				} else {
					// A still-valid object that moved folder or was renamed is converted and
					// written again, so the store form reflects the new name or location.
					if ( mdEvent != null && 
						( ("IComplexPersistableObject:FolderChanged".equals(mdEvent.getType()) || 
						   "Object:NameChanged".equals(mdEvent.getType())))) {
						if ( !isList ) {
							newValues = currentValues.isEmpty() ? null : currentValues.get(0);
						} else {
							newValues = currentValues;
						}
						
						setValue(newValues);
					}
				}
			} else if (currentValues != null && 
					   source instanceof IPhysicalTable && 
					   ( m_definition instanceof DataSourceColumnDefinitionInterface)) {
				IPhysicalTable table = (IPhysicalTable)source;
				for (int i = 0; i < currentValues.size(); i++) {
					if (table.containsColumn((IColumn)currentValues.get(i)) == true) {
						setValue(currentValues);
						return;
					}
				}
			}
		} catch ( Exception e ) {
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
	}

	public boolean isUseValueOnly() {
		return ( m_useValueOnly == 1 ) ? true : false;
	}
	
	/**
	 * Uses name = value form with no %let, no blank values and no %local, and escapes quoted
	 * values.
	 */
	public StringBuffer getOptionNameAndValue(ICodeSegment codeSegment) throws MdException, RemoteException, BadLibraryDefinitionException, ServiceException, BadServerDefinitionException, ServerConnectionException, CodegenException, ServerException {
		return getOptionNameAndValue(codeSegment, false, false, false, true);
	}
		
	public StringBuffer getOptionNameAndValue(ICodeSegment codeSegment, boolean useLetStatement, boolean genBlankValues, boolean genPercentLocalStatements) throws MdException, RemoteException, BadLibraryDefinitionException, ServiceException, BadServerDefinitionException, ServerConnectionException, CodegenException, ServerException {
		return getOptionNameAndValue(codeSegment, useLetStatement, genBlankValues, genPercentLocalStatements,true);
	}

	/**
	 * Adds a trailing space after a non-empty value in the plain form, so options written one
	 * after another stay separated. The %let form already ends each statement with ";\n".
	 */
	public StringBuffer getOptionNameAndValue(ICodeSegment codeSegment, boolean useLetStatement, boolean genBlankValues, boolean genPercentLocalStatements, boolean bUseEscapeQuotes) throws MdException, RemoteException, BadLibraryDefinitionException, ServiceException, BadServerDefinitionException, ServerConnectionException, CodegenException, ServerException{
		StringBuffer sb = new StringBuffer();

		StringBuffer val = getCodegenStringForValue(codeSegment, useLetStatement, genBlankValues, genPercentLocalStatements,bUseEscapeQuotes);
		if ( val != null && val.length() > 0) {
			sb.append(val);
			if ( !useLetStatement ) {
				sb.append(" ");
			}
		}
		
		return sb;
	}

	/**
	 * Only the concrete DataSourceColumnDefinition class is read here. Other column definition
	 * classes, or a missing "TableSelect" entry, yield null.
	 */
	private String getColumnDefinitionLocationKeyValue() {
		String value = null;
		
		if ( m_definition instanceof DataSourceColumnDefinition) {
			DataSourceColumnDefinition dsc = (DataSourceColumnDefinition)m_definition;
			UserInfoInterface map = dsc.getUserInfo(); 
			if (map.contains("TableSelect") ) {
				return map.get("TableSelect");
			}
		}
		return value;
	}

	/**
	 * True only for column definitions whose "TableSelect" entry is exactly "Sources" or
	 * "Targets". All column validity checks depend on this.
	 */
	private boolean isSourceTargetColumnDefinition() {

		if ( m_definition instanceof DataSourceColumnDefinitionInterface) { 
			String location  = getColumnDefinitionLocationKeyValue();
			return "Sources".equals(location) || "Targets".equals(location);
		}
		return false;
	}

	private boolean isSourceColumnDefinition() { 
		if ( isSourceTargetColumnDefinition()) {
			 String location  = getColumnDefinitionLocationKeyValue();
			 return "Sources".equals(location);
		}
		return false;
	}
	
	private boolean isTargetColumnDefinition() { 
		if ( isSourceTargetColumnDefinition() ) {
			 String location  = getColumnDefinitionLocationKeyValue();
			 return "Targets".equals(location);
		}
		return false;
	}

	/**
	 * Called from loadFromOMR before values are read. For source or target column definitions it
	 * points the definition at the current sources or targets and rebinds the default column to
	 * the first one. It then prunes the value through validateColumns. Text definitions with a
	 * "Boolean Type" entry get a boolean value provider. Nothing happens for column definitions
	 * when the model has no data provider.
	 */
	public void fixDefinition(DataSourceInterface[] sources, DataSourceInterface[] targets, PromptDataProvider provider) throws MdException, RemoteException, ServerConnectionException, ServiceException {
		if ( m_definition instanceof DataSourceColumnDefinitionInterface ) {
			if ( !isSourceTargetColumnDefinition() ) return;
			
			if (m_model.getDataProvider() != null) {
				DataSourceColumnDefinition dsc = (DataSourceColumnDefinition)m_definition;
				dsc.setAllowMultipleDataSources(true);
				
				Object defaultValue = null;
				if (dsc.isDefaultValueSet() ) {
					defaultValue = dsc.getDefaultValue();
				}
				
				// Sources take precedence: the target branch runs only when the source branch does
				// not, that is when sources is null or this is not a source definition.
				if ( sources != null && isSourceColumnDefinition()) {
					// An empty source list disables the prompt by adding a hidden cascade
					// dependency and clears the data sources. A non-empty list removes that
					// dependency again.
					if ( sources.length == 0 ) {
						disablePrompt();
						
						dsc.setDataSources(null);
					} else { 
						enablePrompt();
						dsc.setDataSources(new ArrayList(Arrays.asList(sources)));
					}
					
					// The default column object itself gets its data source replaced by the first
					// source. The provider then resolves it to a metadata column and builds a
					// fresh column interface, which becomes the definition default.
					if ( defaultValue != null && defaultValue instanceof BaseDataSourceColumn ) {
						// Update column references
						if ( sources.length > 0 ) {
							BaseDataSourceColumn defaultCol = (BaseDataSourceColumn)defaultValue;
							defaultCol.setDataSource(sources[0]);
							
							IColumn metaColumn = provider.getColumn(defaultCol);
							defaultCol = (BaseDataSourceColumn)provider.makeDataSourceColumnInterface(metaColumn);
							dsc.setDefaultValue(defaultCol);
							
							// When the rebuilt default column is valid and the store has no
							// explicit value, the store entry for this definition is cleared.
							if ( isColumnValid(metaColumn) && !isValueSetNotIncludingDefault() ) {
								m_promptValues.clearPromptValue(dsc);
							}
						}
					}				
				} else if ( targets != null && isTargetColumnDefinition()) {
					// Mirrors the source branch for target column definitions, using the first
					// target when rebinding the default.
					if ( targets.length == 0 ) {
						disablePrompt();
						dsc.setDataSources(null);
					} else {
						enablePrompt();
						dsc.setDataSources(new ArrayList(Arrays.asList(targets)));
					}

					if ( defaultValue != null && defaultValue instanceof BaseDataSourceColumn ) {
						// Update column references
						if ( targets.length > 0 ) {
							BaseDataSourceColumn defaultCol = (BaseDataSourceColumn)defaultValue;
							defaultCol.setDataSource(targets[0]);
							
							IColumn metaColumn = provider.getColumn(defaultCol);
							defaultCol = (BaseDataSourceColumn)provider.makeDataSourceColumnInterface(metaColumn);
							dsc.setDefaultValue(defaultCol);
							
							if ( isColumnValid(metaColumn) && !isValueSetNotIncludingDefault() ) {
								m_promptValues.clearPromptValue(dsc);
							}
						}
					}
				}
				
				// Runs after data sources and default are updated, so validity is judged against
				// the new source or target tables.
				validateColumns();
			}
		} else if ( m_definition instanceof TextDefinitionInterface ) {
			UserInfoInterface info = m_definition.getUserInfo();
			TextDefinition def = (TextDefinition)m_definition;
			if ( info.contains("Boolean Type") ) {
				def.setValueProvider(PromptUtils.getValueProviderForBooleanDefinition(def));
			}
		}
	}
	
	/**
	 * Builds a suffix from the clock, measured in units of 100 ms, plus offset * 10 units, and
	 * written in base 36 behind a 'W'. The sleep spaces out calls by one unit. Example: a time of
	 * 1295 units with offset 0 gives "ZZ", so "WZZ"; the same time with offset 10 gives 1395
	 * units, so "W12R".
	 */
	private String createHiddenPromptName(int offset) {

		final char digits[] = {
		    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
		    'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
		    'U', 'V', 'W', 'X', 'Y', 'Z'};
		
		
		try { Thread.sleep(100); } catch ( Exception e) { }

		long time = System.currentTimeMillis();
		time = time / 100;
		time = time + offset * 10;
		boolean done = false;
		StringBuffer base36 = new StringBuffer("");

		// The loop body runs at least once, so a time of 0 still yields "W0".
		do {
			int remainder = (int)(time % 36);
			time = time / 36;
			base36.insert(0,digits[remainder]);
			if ( time == 0 ) done = true;
		} while (!done);

		return base36.insert(0,'W').substring(0);
	}

	public void setEnabled(boolean bEnabled) {
		if ( bEnabled ) 
			enablePrompt();
		else
			disablePrompt();
	}

	/**
	 * Creates the hidden definition only once per disabled period. It is named after this prompt
	 * plus a generated suffix and appended to the end of the subgroup that holds this definition.
	 * It is then added to this definition's additional cascade dependencies, at most once.
	 * Requires that findPromptSubgroup finds a subgroup and that the definition is a
	 * PromptDefinition.
	 */
	private void disablePrompt() {
		PromptDefinitionInterface def = m_definition;

		if (m_hiddenDefinition == null) {
			m_hiddenDefinition = new DataSourceDefinition(def
					.getPromptName()
					+ "_" + createHiddenPromptName(10));

			((DataSourceDefinition) m_hiddenDefinition).setHidden(true);

			PromptGroupInterface grp = m_model.getPromptGroupObject();

			PromptGroupInterface subGrp = grp.findPromptSubgroup(def);

			subGrp.addPromptDefinition(m_hiddenDefinition, subGrp
					.getPromptDefinitions(false).size());

		}

		// Works on a copy of the dependency list and sets it back, so the definition's own
		// collection is never changed in place.
		List collection = new ArrayList(m_definition
				.getAdditionalCascadeDependencies());
		if ( !collection.contains(m_hiddenDefinition) ) {
			collection.add(m_hiddenDefinition);
		}

		((PromptDefinition) def).setAdditionalCascadeDependencies(collection);
	}

	/**
	 * No-op while enabled. Clearing the field lets the next disablePrompt create a new hidden
	 * definition with a new name.
	 */
	private void enablePrompt() {
		if ( m_hiddenDefinition != null) {
			PromptDefinitionInterface def = m_definition;
			PromptGroupInterface grp = m_model.getPromptGroupObject();
			grp.findPromptSubgroup(def).removePromptDefinition(m_hiddenDefinition);

			List deps = new ArrayList(def.getAdditionalCascadeDependencies());
			deps.remove(m_hiddenDefinition);

			((PromptDefinition) def).setAdditionalCascadeDependencies(deps);
			m_hiddenDefinition = null;
		}
	}

	/**
	 * Uses getValue, so the default is checked when no explicit value exists. A list keeps only
	 * its valid IColumn elements; example: [C1, C2, C3] with C2 missing from its table becomes
	 * [C1, C3]. A single invalid column clears the store value. Failures are logged.
	 */
	private void validateColumns() {
		try {
			Object value = getValue();

			if ( value instanceof List ) {
				if ( !isColumnListValid((List)value)) {
					List correctValues = new ArrayList();
					
					List promptList = (List)value;
					for (int i =0; i < promptList.size(); i++) {
						if ( promptList.get(i) instanceof IColumn && isColumnValid((IColumn)promptList.get(i))) {
							correctValues.add(promptList.get(i));
						}
						
					}
					setPromptValue(correctValues);
				}
			} else if ( value instanceof IColumn ) {
				if ( !isColumnValid((IColumn)value) ) {
					m_promptValues.clearPromptValue(m_definition);
				}
			}
		} catch ( Exception e ) {
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
	}

	/**
	 * Validity here means object identity. The column's table is looked up by ID in the provider's
	 * source map for source definitions, or in the target map otherwise, and the column must be
	 * the same instance as one of that table's columns. Null columns, definitions that are neither
	 * source nor target, a missing provider, map or table all give false.
	 */
	private boolean isColumnValid(IColumn column) throws ServerConnectionException, java.rmi.RemoteException, ServiceException, MdException {
		boolean isValid = false;
		if ( column != null && isSourceTargetColumnDefinition()) {
			if ( m_model.getDataProvider() != null ) {
				PromptDataProvider provider = m_model.getDataProvider();
				Map tableMap = isSourceColumnDefinition() ? provider.getSourceTableMap() : provider.getTargetTableMap();

				if ( tableMap != null ) {
					IPhysicalTable dTable = (IPhysicalTable)tableMap.get(column.getTable().getID());
					if ( dTable != null ) {
						IColumn[] cols = dTable.getColumns();
						for (int i = 0; i <cols.length; i++) {
							IColumn tcol = cols[i];
							if ( tcol == column) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return isValid;
	}

	/**
	 * A null or empty list is valid. It returns false at the first element that is not an IColumn
	 * or fails isColumnValid.
	 */
	private boolean isColumnListValid(List values) throws ServerConnectionException, java.rmi.RemoteException, ServiceException, MdException {
		boolean valid = true;
		if ( values != null ) {
			for (int i =0; i < values.size(); i++) {
				Object val = values.get(i);
				if ( val instanceof IColumn ) {
					if (!isColumnValid((IColumn)val)) {
						return false;
					}
				} else {
					if ( !(val instanceof IColumn) ) {
						return false;
					}
					if ( !isColumnValid((IColumn)val )) {
						return false;
					}
				}
			}
		}
		return valid;
	}

	public PromptDefinitionInterface getDefinition() {
		return m_definition;
	}
	
	public String getDelimiter() {
		return m_delimiter;
	}

	public String getRole() {
		return m_propertyRole;
	}

	public int getSQLType() {
		return m_definition.getPromptDataType().getSQLType();
	}
	
	public boolean isDefaultValueSet() {
		return m_definition.isDefaultValueSet();
	}
	
	public Object getDefaultValue() {
		return m_defaultObject;
	}
	
	protected Object getPromptValue() throws PromptValueNotFoundException {
		return m_promptValues.getPromptValue(m_definition);
	}

	/**
	 * Fixed prompts ignore writes without error. The store may still reject a value with
	 * InvalidPromptValueException.
	 */
	private void setPromptValue(Object value) throws InvalidPromptValueException {
		if ( !isFixed() ) {
			m_promptValues.setPromptValue(m_definition, value);
		}
	}
	
	/**
	 * Converts the model object to store form and asks the definition whether it accepts it.
	 * Source and target column definitions also require column membership. A remote or metadata
	 * failure returns the result reached so far, which is false when conversion itself failed.
	 */
	public boolean isValueValid(Object value) {
		boolean valid = false;
		try {
			Object newPromptValue = getOMRValueFromModelObject(value);
			valid = m_definition.isPromptValueValid(newPromptValue);
			if ( valid && isSourceTargetColumnDefinition() ) { 
				if ( value instanceof IColumn ) {
					return isColumnValid((IColumn)value);
				} else if ( value instanceof List) {
					return isColumnListValid((List)value);
				}
			} 
		} catch (java.rmi.RemoteException e) {
			return valid;
		} catch (MdException e) {
			return valid;
		} catch (ServiceException e) {
			return valid;
		} catch (ServerConnectionException e) {
			return valid;
		}

		return valid;
	}

	public boolean isFixed() {
		return m_definition.isFixed();
	}

	public void setFixed(boolean bFixed) {
		((PromptDefinition) m_definition).setFixed(bFixed);
	}

	/**
	 * True whenever the store holds a value, even one equal to the default. isValueSet is the
	 * stricter check.
	 */
	public boolean isValueSetNotIncludingDefault() {
		return m_promptValues.isPromptValueSet(m_definition);
	}

	/**
	 * A stored value equal to the definition default counts as not set. If the store lookup throws
	 * not found after reporting a value set, the result stays false.
	 */
	public boolean isValueSet() {
		boolean isSet = false;
		if (m_promptValues.isPromptValueSet(m_definition)) {
			// Now that we know the value is set, does the values differ
			// from the default value?
			if (m_definition.isDefaultValueSet())
			{
				Object defaultValue = m_definition.getDefaultValue();
				try {
					if (defaultValue.equals(getPromptValue())) {
						isSet = false;
					} else {
						isSet = true;
					}
				} catch (PromptValueNotFoundException e) {
				}
			} else { 
				isSet = true; //We have a value, and there is no default
			}
		}
		return isSet;
	}

	public boolean isValueAvailable() {
		return m_promptValues.isPromptValueAvailable(m_definition);
	}

	public String getName() {
		return m_definition.getPromptName();
	}

	public IObject getOwner() {
		return m_model.getOwner();
	}

	private String getMacroBaseName() {
		return m_definition.getPromptName().trim();
	}

	public String getPromptLabel() {
		return m_definition.getPromptLabel(Locale.getDefault());
	}

	public String getDescription() {
		return m_definition.getPromptDescription(Locale.getDefault());
	}
	
	/**
	 * Writes label, name, role, delimiter, use-value flag and SQL type to the property. The value
	 * is stored as XML of a PromptDefinitionReference, or as the data type persistence string when
	 * the model saves values as strings. A missing store value is saved as null inside that
	 * reference. XML setup failures are wrapped in MdException.
	 */
	public void saveToOMR(OMRAdapter omr, Property property) throws MdException, RemoteException {
		Object value = null;
		try  {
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

		try {
			StringBuffer xml = PromptUtils.getXMLForObject(defReference, null);
			boolean saveAsString = m_model.isSavingValuesAsStrings();
			// When XML generation returns null outside string mode, the saved default is an empty
			// string.
			if ( xml != null && !saveAsString ) {
				saveValue = xml.toString();
			} else if ( saveAsString ){
				saveValue = m_definition.getPromptDataType().getPersistanceString(value);
			}
		} catch (javax.xml.parsers.ParserConfigurationException exc) {
			throw new MdException(exc);
		} catch (java.util.prefs.BackingStoreException exc) {
			throw new MdException(exc);
		}

		property.setDefaultValue(saveValue);

		// For metadata definitions the referenced objects are also linked through a
		// Transformation. Every element of the current model value must be an IPersistableObject
		// for the typed toArray.
		if ( isMetadataDefinition() ) {
			// Now handle storing models, if needed. 
			List valueList = getModelValueList();
			saveObjectListPropertyToOMR(omr, (IPersistableObject[])valueList.toArray(new IPersistableObject[valueList.size()]), property);
		}
	}
	
	/**
	 * Reads the linked objects or raw default through getSpecificOptionObjectValue, using the
	 * definition's SQL type, and converts them to store form. If conversion yields null, the
	 * unconverted value is kept in the reference.
	 */
	private PromptDefinitionReference getPromptDefinitionReferenceFromOMRLink(OMRAdapter omr, Property property, int sqlType) throws MdException, java.rmi.RemoteException, ServiceException, ServerConnectionException {
		Object propertyValue =  getSpecificOptionObjectValue(omr, property, m_definition.getPromptDataType().getSQLType());
		
		if ( propertyValue != null ) {
			Object val = getOMRValueFromModelObject(propertyValue);
			if ( val != null ) {
				propertyValue = val;
			}
		}
			
		
		return new PromptDefinitionReference(m_definition, propertyValue);
	}	
	
	/**
	 * fixDefinition runs first so data sources and default columns match the current sources and
	 * targets before a loaded value is validated. Values are loaded only for a non-null property
	 * on a prompt that is not fixed.
	 */
	public void loadFromOMR(OMRAdapter omr, Property property) throws MdException, RemoteException {
		try {
			DataSourceInterface[] sources = null;
			DataSourceInterface[] targets = null;
			if ( m_model.getDataProvider() != null) {
				sources = m_model.getDataProvider().getPromptDataSources();
				targets = m_model.getDataProvider().getPromptDataTargets();
			}
			
		// Fix old definitions 
		fixDefinition(sources, targets, m_model.getDataProvider());
		

		if ( property != null && !isFixed() ) {
			String propertyDefaultValue = property.getDefaultValue();
			PromptDefinitionReference defRef = null;

			try {
				// Non-metadata definitions parse the stored XML. Metadata definitions read the
				// linked objects. If parsing throws, the linked-object path is used as fallback.
				if ( !isMetadataDefinition()) {
					defRef = (PromptDefinitionReference)PromptUtils.getObjectForXML(Workspace.getWorkspace().getUserContext(), propertyDefaultValue);
				} else {
					defRef = getPromptDefinitionReferenceFromOMRLink(omr, property, m_definition.getPromptDataType().getSQLType());
				}
			} catch (java.lang.Exception exc) {
				defRef = getPromptDefinitionReferenceFromOMRLink(omr, property, m_definition.getPromptDataType().getSQLType());
			} 

			if ( defRef != null ) {
				Object val = defRef.getValue();
				// Column values are resolved and filtered first. getValidColumnList returns null
				// when none survive, so the store then receives null.
				if ( m_definition instanceof DataSourceColumnDefinitionInterface) {
					val = getValidColumnList(val);
				}

				try {	
					setPromptValue(val);
				} catch (InvalidPromptValueException exc) {
					m_promptValues.clearPromptValue(m_definition);
				}
			}
		}
		} catch (ServiceException e)  {
			// Service and connection failures, including those from fixDefinition, reach the
			// caller as MdException.
			throw new MdException(e);
		} catch (ServerConnectionException e) {
			throw new MdException(e);
		} 
	}

	/**
	 * Uses the last Transformation among the property's spec target transformations. If there is
	 * none, a new one named after the prompt is created under the owner's ID. Its source
	 * specifications are cleared and refilled in array order with the acquired OMR objects, each
	 * expanded through getMetadataAllDepths.
	 */
	private void saveObjectListPropertyToOMR(OMRAdapter omr, IPersistableObject[] aObjects, Property mdoProperty) throws MdException, RemoteException {
	
		Transformation mdoTransform = null;

		for (int i = 0; i < mdoProperty.getSpecTargetTransformations().size(); i++) {
			if ((((Root) mdoProperty.getSpecTargetTransformations().get(i)).getCMetadataType()).equals("Transformation")) {
				mdoTransform = (Transformation) mdoProperty.getSpecTargetTransformations().get(i);
			}
		}

		if (mdoTransform == null) {
			String sId = m_model.getModel().createIDForNewObject(m_model.getOwner().getID());
			mdoTransform = (Transformation) omr.acquireOMRObject(sId, "Transformation");
			mdoTransform.setName(getName());
			mdoTransform.setTransformRole(getName());
			mdoProperty.getSpecTargetTransformations().add(mdoTransform);
		}

		List lObjects = (List) mdoTransform.getSourceSpecifications();
		lObjects.clear();

		for (int iObject = 0; iObject < aObjects.length; iObject++) {
			IPersistableObject iPersistObj = aObjects[iObject];
			Root obj = omr.acquireOMRObject(iPersistObj);
			obj = (Root)Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(obj, null, null, "", 8);
			lObjects.add(obj);
		}
	}

	/**
	 * For metadata definitions it reads the linked objects. When the property's stored SQL type
	 * matches the given type, that list is returned as is, even if empty. When the types differ, a
	 * non-empty list is cut to a selectable definition's positive maximum count; example: maximum
	 * 2 and five objects keep the first two. An empty list falls back to the default-value string.
	 */
	private Object getSpecificOptionObjectValue(OMRAdapter omr, Property prop, int sqlType) throws MdException, RemoteException {
		Object object = null;

		if ( prop != null ) {
			if ( isMetadataDefinition() ) {
				List objs = getPropertyMetadataObjects(omr, prop);
				if (prop.getSQLType() != sqlType) {
					if (objs != null && !objs.isEmpty() ) {
						if (m_definition instanceof SelectableDefinitionInterface && 
						   ((SelectableDefinitionInterface)m_definition).getMaximumValueCount() > 0 && 
						    objs.size() > ((SelectableDefinitionInterface)m_definition).getMaximumValueCount() ) {
							// Too many
							SelectableDefinitionInterface def = (SelectableDefinitionInterface)m_definition;
							List newList = new ArrayList();
							for (int i = 0; i < def.getMaximumValueCount(); i++) {
								newList.add(objs.get(i));
							}
						
							object = newList;
						} else {
							object = objs;
						}
						
					} else {
						object = getSpecificOptionValue(prop);
					}
				} else {
					object = objs;
				}
			} else {
				object = getSpecificOptionValue(prop);
			}
		}

		return object;
	}
		
	private String getSpecificOptionValue(Property iProp) throws MdException, RemoteException {
			
		String returnValue = "";

		if ( iProp != null ) {
			returnValue = getDefaultValue(iProp);
		}
		return returnValue;
	}	

	/**
	 * Parses the property default as a PromptDefinitionReference and returns its value's toString,
	 * or "" when that value is null. Any parse or cast failure falls back to the trimmed raw text.
	 */
	private String getDefaultValue(Property iProp) throws RemoteException {
		
		String returnValue = "";
		
		String propertyDefaultValue = iProp.getDefaultValue();
		
		PromptDefinitionReference defReference = null;
		try { 
			defReference = (PromptDefinitionReference)PromptUtils.getObjectForXML(Workspace.getWorkspace().getUserContext(), propertyDefaultValue);
			Object value = defReference.getValue();
			if ( value != null) {
				returnValue = value.toString();
			}
		} catch ( java.lang.Exception exc ) {
			// Not a prompt reference; use the raw value
			returnValue = propertyDefaultValue.trim();
		}
		
		return returnValue;
	}
	
	/**
	 * Collects, in order, the model object for each source specification of each Transformation
	 * linked from the property. An empty list means nothing was linked.
	 */
	private List getPropertyMetadataObjects(OMRAdapter omr, Property iProp) throws MdException, RemoteException {

		List metaList = new ArrayList();
		if (iProp != null ) {
			List specTargets = iProp.getSpecTargetTransformations();

			int specSize = specTargets.size();
			for (int i = 0; i < specSize; i++) {
				if (((Root) specTargets.get(i)).getCMetadataType().equals("Transformation")) {
					Transformation trans = (Transformation) specTargets.get(i);
					List sourceSpecs = trans.getSourceSpecifications();
					int size = sourceSpecs.size();
					for (int j = 0; j < size; j++) {
						IOMRPersistable modelObj = omr.acquireObject((Root) (sourceSpecs.get(j)));
						metaList.add(modelObj);
					}
				}
			}
		}
		return metaList;
	}

	/**
	 * Library, data source column, data source and OLAP member name definitions keep their values
	 * as linked metadata objects. Other definitions keep them only as serialized text.
	 */
	private boolean isMetadataDefinition() {
		boolean bMetadata = false;

		if ( m_definition instanceof SASLibraryDefinitionInterface) bMetadata =  true;
		else if (  m_definition instanceof DataSourceColumnDefinitionInterface) bMetadata =  true;
		else if (  m_definition instanceof DataSourceDefinitionInterface) bMetadata =  true;
		else if (  m_definition instanceof OLAPMemberNameDefinitionInterface) bMetadata =  true;
		 
		return bMetadata;
	}

	/**
	 * Accepts a list, whose non-column elements are skipped, a single column interface, or a
	 * string resolved through the provider against sources or targets. For source and target
	 * definitions each column must resolve to a valid metadata column. An empty result is returned
	 * as null.
	 */
	private List getValidColumnList(Object value) throws MdException, RemoteException, ServiceException, ServerConnectionException {
		List returnList = new ArrayList();
		List colList = new ArrayList();

		PromptDataProvider provider = m_model.getDataProvider();

		if ( value instanceof List ) {
			List valList = (List)value;
			for (int i = 0; i < valList.size(); i++) {
				Object val = valList.get(i);
				if ( val instanceof DataSourceColumnInterface ) {
					DataSourceColumnInterface dsc = (DataSourceColumnInterface)val;
					if ( dsc != null ) {
						colList.add(dsc);
					}
				}
			}
		} else if ( value instanceof DataSourceColumnInterface ) {
			DataSourceColumnInterface dsc = (DataSourceColumnInterface)value;
			if ( dsc != null ) {
				colList.add(dsc);
			}
		} else if ( value instanceof String ) {
			if ( provider != null ) {
				DataSourceColumnInterface dsc = provider.getDataSourceColumnFromString(value.toString(), isSourceColumnDefinition());
				if ( dsc != null ) {
					colList.add(dsc);
				}
			}
		}
		
		if ( isSourceTargetColumnDefinition() && provider != null) {
			for (int i = 0; i < colList.size(); i++) {
				DataSourceColumnInterface dsc = (DataSourceColumnInterface)colList.get(i);
				if ( isColumnValid(provider.getColumn(dsc))) {
					returnList.add(dsc);
				}
			}
		} else {
			returnList = colList;
		}
		
		
		if ( returnList.isEmpty() ) returnList = null;

		return returnList;
	}
	
	/**
	 * Store form to model objects, recursively for lists, and null results are dropped from them.
	 * Data sources of type 1 resolve through getTable and other types through getModelObject.
	 * Columns and library locations resolve through the provider. Without a provider, and for
	 * other values, the input is returned unchanged.
	 */
	private Object getModelObjectValue(Object promptValue) throws MdException, RemoteException, ServerConnectionException, ServiceException {
		if ( promptValue instanceof List) {
			List newValues = new ArrayList();
			List lstValues = (List)promptValue;
			for (int i = 0; i < lstValues.size(); i++) {
				Object lstObject = getModelObjectValue(lstValues.get(i));
				if ( lstObject != null ) {
					newValues.add(lstObject);
				}
			}
			return newValues;
		} else if ( promptValue instanceof DataSourceInterface && 
					m_model.getDataProvider() != null ) {
			DataSourceInterface ds = (DataSourceInterface)promptValue;
			IOMRPersistable obj = null;
			if (1L == ds.getDataSourceType() ) {
				obj = m_model.getDataProvider().getTable(ds.getDataSourceLocation());
			} else {
				obj = m_model.getDataProvider().getModelObject(ds.getDataSourceLocation());
			}
			return obj;
		} else if ( promptValue instanceof DataSourceColumnInterface && 
					m_model.getDataProvider() != null ) {
			return m_model.getDataProvider().getColumn((DataSourceColumnInterface)promptValue);
		} else if ( promptValue instanceof SASLibraryLocationInterface && 
					m_model.getDataProvider() != null ) {
			SASLibraryLocationInterface lc = (SASLibraryLocationInterface)promptValue;
			return m_model.getDataProvider().getLibrary(lc);
		} 
			
		return promptValue;
	}
	
	/**
	 * Model objects to store form. Lists and arrays are converted element by element into a new
	 * List, and null results are dropped. Tables, columns and libraries need the data provider.
	 * Generic objects and cubes are coerced from their URL, with the data source type set from
	 * their public type. Strings are resolved by the provider for column and data source
	 * definitions, and everything else non-null is coerced by the data type. A null input returns
	 * null.
	 */
	public Object getOMRValueFromModelObject(Object propertyValue) throws MdException, RemoteException, ServerConnectionException, ServiceException {
		Object value = null;
		
		if ( propertyValue instanceof List || propertyValue instanceof Object[] ) {
			List propList = null;
			
			if ( propertyValue instanceof List ) {
				propList = (List)propertyValue;
			} else {
				propList = Arrays.asList((Object[])propertyValue);
			}
			
			List lstValues = new ArrayList();
			for (int i =0; i < propList.size(); i++) {
				Object newVal = getOMRValueFromModelObject(propList.get(i));
				if ( newVal != null ) {
					lstValues.add(newVal);
				}
			}
			value = lstValues;
		} else if ( propertyValue instanceof IPhysicalTable && 
		                                  m_model.getDataProvider() != null) { 
			value = m_model.getDataProvider().makeTableDataSource((IPhysicalTable)propertyValue);  
		} else if ( propertyValue instanceof IColumn && 
				    m_model.getDataProvider() != null) {
			value = m_model.getDataProvider().makeDataSourceColumnInterface((IColumn)propertyValue);
		} else if ( propertyValue instanceof ILibrary && 
		    m_model.getDataProvider() != null) {
			value = m_model.getDataProvider().getPromptLibraryFromLibrary(((ILibrary)propertyValue));
		} else if ( propertyValue instanceof IGenericObject ){
			// Convert from the object's URL
			IGenericObject obj = (IGenericObject)propertyValue;
			value = m_definition.getPromptDataType().coerceValue(obj.getSBIPUrl(), Locale.getDefault() );	
			if (value instanceof BaseDataSource) {
				BaseDataSource ds = (BaseDataSource)value;
				if ( "InformationMap.OLAP".equals(obj.getPublicType() )) { 
					ds.setDataSourceType(8L);
				} else if ("Cube".equals(obj.getPublicType())) {
					ds.setDataSourceType(2L);
				} else if ("InformationMap.Relational".equals(obj.getPublicType())) {
					ds.setDataSourceType(4L);
				}
			}
			
		} else if ( propertyValue instanceof ICube ) {
			// Convert from the cube's URL
			ICube obj = (ICube)propertyValue;
			value = m_definition.getPromptDataType().coerceValue(obj.getSBIPUrl(), Locale.getDefault() );	
			if (value instanceof BaseDataSource) {
				BaseDataSource ds = (BaseDataSource)value;
				if ("Cube".equals(obj.getPublicType())) {
					ds.setDataSourceType(2L);
				}
			}
		} else if (propertyValue instanceof String && m_definition instanceof DataSourceColumnDefinitionInterface && 
		    m_model.getDataProvider() != null ) {
			// Anything other than "Sources", including a missing "TableSelect" entry, passes false
			// to the provider lookup.
			String location = getColumnDefinitionLocationKeyValue();
			boolean checkSources = false;
			if ( location != null ) { 
				checkSources = location.equals("Sources");
			}
			
			value = m_model.getDataProvider().getDataSourceColumnFromString((String)propertyValue,checkSources);
		} else if (propertyValue instanceof String && m_definition instanceof DataSourceDefinitionInterface && 
			    m_model.getDataProvider() != null ) {
			value = m_model.getDataProvider().getDataSourceFromString((String)propertyValue);
		} else if ( propertyValue != null ) {
			if ( propertyValue instanceof String && m_definition instanceof BaseFileDefinition ) {
				// File definitions receive a composed string. Example: "data" with selection mode
				// 2 becomes "null @@ data @@ true"; with any other mode the last part is "false".
				propertyValue = "null @@ " + propertyValue + " @@ " + Boolean.toString( ((BaseFileDefinition)m_definition).getFileSelectionMode() == 2);    
			}
			value = m_definition.getPromptDataType().coerceValue(propertyValue, Locale.getDefault() );
			// A coerced non-empty list is reduced to its first element, so this branch yields a
			// single value.
			if ( value instanceof List && !((List)value).isEmpty()) {
				value = ((List)value).get(0);
			}
		
		}
		return value;
	}

	public boolean isCodeGenerationEnabled() {
		return m_bCodeGenEnabled;
	}

	public void setCodeGenerationEnabled(boolean enabled) { 
		m_bCodeGenEnabled = enabled;
	}
	
	/**
	 * Returns an empty buffer when code generation is disabled. Otherwise it works from getValue,
	 * so the default is used when no explicit value is set. Each branch matches one definition
	 * kind: library, data source, data source column, or any other kind, which gets the data
	 * type's macro variables. A null value finally adds a blank base-name macro when the data
	 * type's map does not already include one.
	 */
	public StringBuffer getCodegenStringForValue(ICodeSegment codeSegment, boolean useLetStatement, boolean generateBlankValues, boolean genPercentLocalStatements, boolean bUseEscapeQuotes) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, ServerConnectionException, ServerException  {

		StringBuffer sb = new StringBuffer();
		
		if ( !isCodeGenerationEnabled() ) return sb;

		Object value = getValue();

		DataTypeInterface dt = m_definition.getPromptDataType();

		if ( m_definition instanceof SASLibraryDefinitionInterface ) {
			if ( value instanceof ILibrary ) {
				ILibrary lib = (ILibrary)value;
				sb.append(lib.getAccessPath(codeSegment.getCodeGenerationEnvironment()));
			}
			
			// The %let form also emits the _connect and _engine macros, with empty values when no
			// library is set.
			if ( useLetStatement ) {
				sb.append(getExplicitSQLMacroCode(codeSegment, getMacroBaseName(), (ILibrary)value));
			}
			
			// The library is converted to its prompt location only when both the value and the
			// data provider are present; otherwise the data type receives null.
			Map map = dt.getMacroVariableValues(m_definition, (value == null || m_model.getDataProvider() == null) ? null : m_model.getDataProvider().getPromptLibraryFromLibrary((ILibrary)value), Locale.getDefault());
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String macName = it.next().toString().trim();
				Object val = map.get( macName );
				String macValue = "";
				if ( val != null ) {
					macValue = val.toString();
				}
				sb.append(makeNameValueStatement(macName, macValue, useLetStatement, generateBlankValues, genPercentLocalStatements,bUseEscapeQuotes));
			}
		} else if ( m_definition instanceof DataSourceDefinitionInterface ) {

			// When type 1 sources are allowed and the value is a table or null, the table's access
			// path is written. The plain form then adds name = full table name, while the %let
			// form or a null table uses the table %let statements from PromptUtils.
			if ( ((DataSourceDefinitionInterface)m_definition).isDataSourceTypeAllowed(1L) && 
				 ( value instanceof IPhysicalTable || value == null)) {	
			
				IPhysicalTable table = (IPhysicalTable)value;
				if ( table != null ) {
					sb.append(table.getAccessPath(codeSegment.getCodeGenerationEnvironment(), null));
				}
			
				if ( !useLetStatement && table != null ) {
					sb.append(makeNameValueStatement(getMacroBaseName(), table.getFullNameQuotedAsNeeded(codeSegment), useLetStatement, generateBlankValues, genPercentLocalStatements,bUseEscapeQuotes));
				} else {
					sb.append(PromptUtils.getTablePercentLetStatements(codeSegment, getName(), table, false, null, null, false));
				}
			} else {
				// Other data source values use the raw store value, not the model object, to build
				// macro variables. A missing store value passes null.
				Object promptValue = null;
				try {
					promptValue = getPromptValue();
				} catch (PromptValueNotFoundException e) {
					// Ignore not found here
				}
				
				Map map = dt.getMacroVariableValues(m_definition, promptValue, Locale.getDefault());
				Iterator it = map.keySet().iterator();
				while ( it.hasNext() ) {
					String macName = it.next().toString().trim();
					Object val = map.get( macName );
					String macValue = "";
					if ( val != null ) {
						macValue = val.toString();
					}
					sb.append(makeNameValueStatement(macName, macValue, useLetStatement, generateBlankValues, genPercentLocalStatements,bUseEscapeQuotes));
				}
			} 
		} else if ( m_definition instanceof DataSourceColumnDefinitionInterface ) {
			UserInfoInterface info = m_definition.getUserInfo();
			if ( value instanceof List ){
				List lstValue = (List)value;
				// A list value is turned into an IColumn array, so every element must be an
				// IColumn.
				value = lstValue.toArray(new IColumn[lstValue.size()]);
			}
			boolean emitSQL = false;
			if ( info.contains("EmitSQL") ) {
				String val = info.get("EmitSQL");
				if ( val.equals("Yes")) {
					emitSQL = true;
				}
			}
			
			boolean isList = m_definition instanceof SelectableDefinitionInterface;
			
			if ( value instanceof IColumn ) {
				value = new IColumn[] { (IColumn)value };
			}
				
			IColumn[] colList = new IColumn[0];
			boolean needQuotes = codeSegment.isQuoting();
			
			// With the "EmitSQL" entry set to "Yes" the column list is comma separated, otherwise
			// space separated.
			String delim = (!emitSQL)?" ":",";
			if ( value instanceof IColumn[] ) {
				colList = (IColumn[])value;
			}

			sb.append(makeNameValueStatement(getMacroBaseName(), 
											 codeSegment.makeColumnListWithTableNames(Arrays.asList(colList), false, "", false, delim, "", needQuotes, "", emitSQL), 
					                         useLetStatement, generateBlankValues, genPercentLocalStatements,bUseEscapeQuotes));	
			
			// Selectable definitions in %let form also emit a count and one macro per column.
			// Example: base X with columns A and B gives X_count = 2, X0 = 2, X1 = A and X2 = B.
			if ( isList && useLetStatement ) {
				sb.append("%let ").append(getMacroBaseName()).append("_count = ").append(colList.length).append(";\n");
				sb.append("%let ").append(getMacroBaseName()).append("0").append(" = ").append(colList.length).append(";\n");
				for             (int i =0; i < colList.length; i++) {
					sb.append("%let ").append(getMacroBaseName()).append( i+1 ).append(" = ").append(colList[i].getColumnName(needQuotes)).append(";\n");
				}
			} 
		} else {
			Map map = dt.getMacroVariableValues(m_definition, value, Locale.getDefault());
			boolean bGenFirstListItem = false;
			
			// We need to check the multiple variable name if it is not in the map.
			if (m_definition instanceof MutableMacroVariableListOptionInterface) {
				// A single-element list on a mutable macro-list definition may lack a base+"1"
				// macro in the data type's map. The flag makes sure one is emitted.
				if ( value instanceof List && ((List)value).size() == 1) {
					bGenFirstListItem = true;
				}
			} 
			
			Iterator it = map.keySet().iterator();
			while ( it.hasNext() ) {
				String macName = it.next().toString().trim();
				
				// Seeing base+"1" in the map cancels the extra macro, so it is not written twice.
				if ( bGenFirstListItem &&
					(m_definition.getMacroVariableBaseName()+"1").equals(macName) ) {
					bGenFirstListItem = false; // We don't need to generate this macro, as it is already included.
				}
				
				Object val = map.get( macName );
				String macValue = "";
				if ( val != null ) {
					macValue = val.toString();
				}
				sb.append(makeNameValueStatement(macName, macValue, useLetStatement, generateBlankValues, genPercentLocalStatements,bUseEscapeQuotes));
			}
			
			if (bGenFirstListItem) { // Need to genereate first item
				// Check the value of the first variable. 
				String macValue = "";
				// The extra macro takes its value from the base-name entry. Example: base V, map
				// {V: x} and a one-element list also emit V1 = x.
				Object firstValue = map.get(m_definition.getMacroVariableBaseName()); 
				if ( firstValue != null ) {
					macValue = firstValue.toString();
				}
				sb.append(makeNameValueStatement(m_definition.getMacroVariableBaseName()+"1", macValue, useLetStatement, generateBlankValues, genPercentLocalStatements,bUseEscapeQuotes));
			}
		}

		if ( value == null ) {
			Map map = dt.getMacroVariableValues(m_definition, value, Locale.getDefault());
			// A blank base macro is added only when the data type did not already produce one for
			// the null value.
			if ( !map.containsKey(m_definition.getMacroVariableBaseName())) {
				sb.append(makeNameValueStatement(m_definition.getMacroVariableBaseName(), "", useLetStatement, generateBlankValues, genPercentLocalStatements,bUseEscapeQuotes));
			}

		}

		StringBuffer retValue = new StringBuffer();
		retValue.append( sb );
		return retValue;
	}

	/**
	 * Converts the model object to store form and writes it only when valid and not the same
	 * reference as the stored value. m_modelValue is updated afterwards through the store
	 * listener, not here. Rejected values are ignored without error.
	 */
	public void setValue(Object newValue) throws MdException, RemoteException, IllegalStateException, ServiceException, ServerConnectionException {
		Object newPromptValue = getOMRValueFromModelObject(newValue);
		Object oldPromptValue = null;
		try {
			oldPromptValue = getPromptValue();
		} catch ( PromptValueNotFoundException ex ) {
		}

		if ( isValueValid(newValue) && newPromptValue != oldPromptValue ) {
			try {
				setPromptValue(newPromptValue);
			} catch (InvalidPromptValueException e) {	
			}
		}
	}

	public IPromptModel getModel() {
		return m_model;
	}
	
	/**
	 * Precedence: explicit store value, then default, then null.
	 */
	public Object getValue() {
		if ( isValueSetNotIncludingDefault() ) {
			return m_modelValue;
		} else if ( isDefaultValueSet() ) {
			return m_defaultObject;
		}
		return null;
	}
	
	protected boolean isValueWrappedInParenthesis() {
		return isUserInfoValueEqual("UseParenthesisInValue", "Yes");
	}

	/**
	 * Builds one name/value statement. Example with delimiter "=", use-value 0, %let and %local on
	 * and escaping active: "%local X;\n%let X = %nrquote(v);\n", where v is the escaped value. The
	 * plain form gives "X = v". With use-value non-zero only the value is written.
	 */
	private StringBuffer 
			makeNameValueStatement(String macroName, 
								   String macroValue, 
								   boolean useLetStatement, 
								   boolean generateBlankValues, 
								   boolean genPercentLocalStatement, 
								   boolean bUseEscapeQuoting) {
		StringBuffer retValue = new StringBuffer();

		// A null value becomes blank only when blanks are wanted. Otherwise null, or an empty
		// value without blanks, returns an empty buffer.
		if ( generateBlankValues && macroValue == null ) {
			macroValue = "";
		} 

		if ( macroValue != null) {
			if ( !generateBlankValues && macroValue.length() == 0 ) {
				return retValue;
			}

			// Escaping needs a non-empty value, the %let form, a non-metadata definition and the
			// escape flag. Parentheses from "UseParenthesisInValue" apply only when not escaping.
			boolean escapeQuotes = (macroValue.length() != 0) & useLetStatement &&
									!isMetadataDefinition() &&
									bUseEscapeQuoting;

			if ( useLetStatement ) {
				if ( genPercentLocalStatement ) {
					retValue.append("%local ").append(macroName).append(";\n");
				}
				retValue.append("%let ");
			}

			if ( m_useValueOnly == 0 ) {
				retValue.append(macroName).append(" ");
				if ( m_delimiter != null ) {
					retValue.append(m_delimiter);
				}
				retValue.append(" ");
				
				if (escapeQuotes) {
					retValue.append("%nrquote(");
					com.ralnoro.workspace.SASCodeGeneration sasGen = new com.ralnoro.workspace.SASCodeGeneration();
					macroValue = sasGen.escapeMacroValue(macroValue);
				} else if (isValueWrappedInParenthesis()) {
					retValue.append("(");
				}
				
				// Single quotes from "QuoteValue" sit inside the %nrquote or parentheses wrapper.
				if (isValueQuoted()) retValue.append("'");
				retValue.append(macroValue);
				if (isValueQuoted()) retValue.append("'");
				
				if (escapeQuotes) {
					retValue.append(")");
				} else if (isValueWrappedInParenthesis()) {
					retValue.append(")");
				}
			} else {
				retValue.append(macroValue);
			}

			if ( useLetStatement ) {
				retValue.append(";\n");
			}
		}
		return retValue;
	}
	
	
	/**
	 * Emits "%let P_connect = ...;\n%let P_engine = ...;\n" for prefix P, with empty right sides
	 * when lib is null.
	 */
	public static StringBuffer getExplicitSQLMacroCode(ICodeSegment codeSegment, String macroPrefix, ILibrary lib) throws java.rmi.RemoteException, MdException, CodegenException 
	{
		StringBuffer code = new StringBuffer();
		
		code.append("%let ").append(macroPrefix).append("_connect = ");
		if ( lib != null ) {
			code.append(lib.getDBMSType().getConnect(codeSegment, lib));
		}
		
		code.append(";\n");

		code.append("%let ").append(macroPrefix).append("_engine = ");

		if ( lib != null ) {
			code.append(lib.getEngine());
		}
		code.append(";\n");
		return code;
	}
	
	public String toString() {
		return m_definition.getPromptName();
	}

	public boolean isRequired() {
		return m_definition.isRequired();
	}

	/**
	 * Acts only on source column definitions with an explicit store value, so defaults are not
	 * remapped.
	 */
	public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap, boolean caseSensitive) throws java.rmi.RemoteException, ServiceException, ServerConnectionException, MdException {
		if ( isSourceColumnDefinition() && isValueSetNotIncludingDefault()) {
			replaceColumnValues(oldTable, newTable, columnsMap,caseSensitive);
		}		
	}

	/**
	 * Each column is replaced by its entry in columnsMap when one exists. Otherwise it is matched
	 * by name to a column of newTable, but only if it belongs to oldTable by identity and the
	 * match is valid. Unmatched list elements are kept unchanged, and the list is written through
	 * setValue, which validates again.
	 */
	private void replaceColumnValues(ITable oldTable, ITable newTable, Map columnsMap, boolean caseSensitive) throws ServiceException, RemoteException, ServerConnectionException, MdException {
		Object val = getValue();
		
		if ( val instanceof IColumn ) {
			IColumn oldColumn = (IColumn)val;
			// An unmatched single column leaves the value untouched.
			if ( columnsMap == null || columnsMap.get(oldColumn) == null) {
				IColumn[] newColumns = newTable.getColumns();
				for (int i = 0; i < newColumns.length; i++) {
					if ( oldColumn.getTable() == oldTable &&
						 oldColumn.equalsName(newColumns[i], caseSensitive) && isValueValid(newColumns[i]) ) {
						setValue(newColumns[i]);
						return;
					}
				} 
			} else {
				setValue(columnsMap.get(oldColumn));
			}
		} else if ( val instanceof IColumn[] || val instanceof List) { 
			IColumn[] oldValues = null;
			
			if ( val instanceof IColumn[]) {
				oldValues = (IColumn[])val;
			} else {
				oldValues = (IColumn[])((List)val).toArray(new IColumn[((List)val).size()]);
			}
			
			List newList = new ArrayList();

			for (int i = 0; i < oldValues.length; i++) {
				IColumn oldColumn = oldValues[i];
				IColumn newColumn = oldColumn;
				
				if ( columnsMap == null || columnsMap.get(oldColumn) == null) {
					IColumn[] newColumns = newTable.getColumns();
					for (int j = 0; j < newColumns.length; j++) {
						if ( oldColumn.getTable() == oldTable &&
							 oldColumn.equalsName(newColumns[j], caseSensitive) && isValueValid(newColumns[j])) {
							newColumn = newColumns[j];
							break;
						}
					} 
				} else {
					newColumn = (IColumn)columnsMap.get(oldColumn);
				}
				
				newList.add(newColumn);
			}
			
			setValue(newList);
		}
	}

	/**
	 * Same remapping as replaceSourceTable, for target column definitions.
	 */
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap, boolean caseSensitive) throws java.rmi.RemoteException, ServiceException, ServerConnectionException, MdException {
		if ( isTargetColumnDefinition() && isValueSetNotIncludingDefault()) {
			replaceColumnValues(oldTable, newTable, columnsMap,caseSensitive);
		}		
	}

	/**
	 * True only for data source column definitions.
	 */
	public boolean isRefreshNeeded() {
		boolean refresh = false;
		if ( m_definition instanceof DataSourceColumnDefinitionInterface ) {
			refresh = true;
		}
		return refresh;
	}

	/**
	 * Invalid values are ignored without error. The store form goes onto the definition and the
	 * model form replaces the watched default. Unlike clearDefaultValue, no model event is fired.
	 */
	public void setDefaultValue(Object value) throws java.rmi.RemoteException, ServerConnectionException, ServiceException, MdException {
		if ( isValueValid(value) ) {
			Object defaultValue = getOMRValueFromModelObject(value);
			((PromptDefinition)m_definition).setDefaultValue(defaultValue);
			setDefaultModelObject(value);
		}
	}

	/**
	 * Stops watching the old default, clears it on the definition, then fires a model event and
	 * marks the owner changed.
	 */
	public void clearDefaultValue() {
		setDefaultModelObject(null);

		m_definition.clearDefaultValue();
		fireModelChangeEvent();
	}

	/**
	 * Fixed prompts keep their value.
	 */
	public void clearValue() {
		if ( !isFixed() ) 
			m_promptValues.clearPromptValue(m_definition);
	}

	private void fireModelChangeEvent() {
		// Fire model for prompt changed value
		m_model.getModel().fireModelEvent(m_model.getOwner(), "IPromptDefinitionValue:PromptDefinitionChanged", this);
		m_model.getOwner().setChanged(true);
	}

	/**
	 * Receives every store change and reacts only to changes for this exact definition instance.
	 * Failures in conversion are logged, not thrown.
	 */
	private class cPromptValueChangeListener implements PromptValueChangeListener {
		public cPromptValueChangeListener() {
			super();
		}

		public void promptValueChanged(PromptValueChangeEventInterface event) {
			if (event.getPromptDefinition() == getDefinition()) {
				try {
					setModelValue(event.getNewValue());
				} catch ( Exception e ) {
					ModelLogger.getDefaultLogger().error("Exception", e);
				}
			}
		}
	}	
	
	/**
	 * Runs only from the store listener. It swaps the notify registrations from the old value's
	 * objects to the new value's objects and then fires the change event with both model values.
	 */
	private void setModelValue(Object newValue) throws MdException, RemoteException, ServiceException, ServerConnectionException {
		// Objects of the default stay watched, also when the value is the default itself.
		List oldListValues = new ArrayList(getModelValueList());
		oldListValues.removeAll(getDefaultModelObjectList());
		removeNotifyListener(oldListValues);
		Object oldModelValue = m_modelValue;
		// The new store value is converted to model objects before registration, so objects it
		// cannot resolve are not watched.
		Object newModelValue = getModelObjectValue(newValue);
		List newListValues = getModelValueList(newModelValue);
		addNotifyListener(newListValues);
		m_modelValue = newModelValue;
		fireChangeEvent(oldModelValue, newModelValue);
	}
	
	private List getModelValueList() {
		return getModelValueList(m_modelValue);
	}

	/**
	 * A List value is returned itself, not copied, so callers that remove elements change the
	 * stored value. A single object gives a new one-element list and null gives an empty list.
	 */
	private List getModelValueList(Object value) {
		List retValue = new ArrayList();

		if ( !(value instanceof List) && value != null ) {
			retValue = new ArrayList();
			retValue.add(value);
		} else if ( value instanceof List) {
			retValue = (List)value;
		}
			
		return retValue; 
	}

	/**
	 * Columns also detach from their table, matching the table registration in addNotifyListener.
	 */
	private void removeNotifyListener(List objectList) {
		if ( objectList != null ) {
			int size = objectList.size();
			for (int i = 0; i < size; i++) {
				if ( objectList.get(i) instanceof IObject ) {
					((IObject)objectList.get(i)).removeNotifyListener(this);

					if ( objectList.get(i) instanceof IColumn && ((IColumn)objectList.get(i)).getTable() != null ) {
						((IColumn)objectList.get(i)).getTable().removeNotifyListener(this);
					}
				}
			}

		}
	}
	
	/**
	 * Also registers on each column's table, which lets notify react to table-level changes for
	 * column values.
	 */
	private void addNotifyListener(List objectList) {
		if ( objectList != null ) {
			int size = objectList.size();
			for (int i = 0; i < size; i++) {
				Object obj = objectList.get(i);
				if ( obj instanceof IObject ) {
					((IObject)obj).addNotifyListener(this);
					
					if ( obj instanceof IColumn ) {
						((IColumn)obj).getTable().addNotifyListener(this);
					}
				}
			}
		}
	}
	
	/**
	 * Moves an explicit value into the default and then clears the store value. If the value fails
	 * validation, the default stays unchanged but the value is still cleared. Failures are logged.
	 */
	public void swapValuesToDefaultValues() {
		try {
			if ( isValueSetNotIncludingDefault() ) {
				setDefaultValue(getValue());
				clearValue();
			}
		} catch ( java.rmi.RemoteException e ) {
			ModelLogger.getDefaultLogger().error("RemoteException", e);
		} catch ( ServerConnectionException e ) {
			ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
		} catch ( ServiceException e ) {
			ModelLogger.getDefaultLogger().error("ServiceException", e);
		} catch ( MdException e ) {
			ModelLogger.getDefaultLogger().error("MdException", e);
		}
	}

	/**
	 * When the definition sits in a modal group, that whole group is hidden or shown as well as
	 * the definition.
	 */
	public void setHidden(boolean hide) {
		PromptGroupInterface pGroup = m_model.getPromptGroupObject().findPromptSubgroup(m_definition);
		
		// Hide modal group. 
		if ( pGroup  instanceof ModalGroupInterface ) {
			((ModalGroupInterface)pGroup).setPromptGroupHidden(hide);
		}
		
		((PromptDefinition)m_definition).setHidden(hide);
	}
	
	public boolean isHidden() {
		return ((PromptDefinition)m_definition).isHidden();
	}
}
