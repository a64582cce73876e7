package com.ralnoro.etl.models.job.transforms.lookup;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObjectFactory;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IConditionActionSetContainer;
import com.ralnoro.etl.models.job.IConditionActionsTemplateJobModel;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.impl.BaseTransformTableOptions;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.ConditionActionSet;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.Workspace;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/*************************************************************************
 *
 *  Class which holds information about a mapping in a Lookup transform:
 *  the lookup table, the key and data mappings, the condition action sets
 *  and the table options used for the lookup table.
 *
 *************************************************************************/
public class LookupMapping extends BaseMapping implements IConditionActionSetContainer
{
	/**
	 * constant identifying the lookup mapping name
	 */
	public static final String LOOKUP_TRANSFORM_NAME = "LOOKUP";
	
	/**
	 * constant identifying the lookup mapping type and role
	 */
	public static final String LOOKUP_TRANSFORM_ROLE = "lookup";
	
	/**
	 * the AssociatedLookup table in the metadata
	 */
    private static final String LOOKUP_TABLE_ASSOC_NAME = "LookupTable";
    
    /**
     * Both saveDefaultConditions and loadDefaultConditions use this key in the application
     * defaults file. They must keep using the same key.
     */
    private static final String DEFAULTS_KEY = "DefaultLookupConditions2";
    
    /**
     * The LookupTransform that this mapping belongs to.
     */
    private LookupTransformModel m_lookup;
    
    /**
     * The data set (physical table) to use for the lookup list
     */
	private IPhysicalTable m_lookupTable;

	/**
	 * the mappings that define which source columns are to be mapped to which key columns in the
	 * lookup data set
	 */
    private LookupMappingsContainer m_keyMappings;

	/**
	 * the mappings that define which source columns are to be mapped to which output columns in the
	 * lookup data set
	 */
    private LookupMappingsContainer m_dataMappings;
    
    /**
     * The condition action sets for the mapping
     */
    private ModelList m_lConditionActionSets;
    
    /**
     * The template condition action sets for the mapping.
     * A template handles all the default formatting and typing of the condition/action property info
     */
    private ArrayList m_lTemplateConditionActionSets;
    
    /**
     * The list of condition action set unique IDs that this mapping can use. The template
     * associated with each of these unique IDs will be used to create instances of
     * condition action sets that are associated with the mapping.
     * 
     * The unique IDs are added in createConditionActionSetTemplates().
     */
    private ArrayList m_lDefinedConditionActionSetUniqueIds;
    
    /**
     * The object that holds the look and feel options for the lookup table
     */
    private ITransformTableOptions m_tableOption = null;
    
    /**
     * Define the name for this mapping type and define the
     * parent MappingContainer object
     * @param sID the id for this object
     * @param model the current data transform model that is opened 
     */
    public LookupMapping(String sID, IModel model)
    {
        super(sID, model);
        setName(LOOKUP_TRANSFORM_NAME);
        setType(LOOKUP_TRANSFORM_ROLE);
            
        // Each container gets its own new ID derived from this mapping's ID. The label tells the
        // key container from the data container.
        m_keyMappings = new LookupMappingsContainer(model.createIDForNewObject(sID), model, this, "lookup key");
        m_dataMappings = new LookupMappingsContainer(model.createIDForNewObject(sID), model, this, "lookup data");
        
        m_lConditionActionSets = new ModelList(this,
                                               new String[] {"Object:ConditionActionSetAdded",
                                                             "Object:ConditionActionSetRemoved"},
                                               3,
                                               IConditionActionSet.class);
        m_lDefinedConditionActionSetUniqueIds = new ArrayList();
        m_lTemplateConditionActionSets = new ArrayList();
        
        // This runs from the constructor, so an override executes before any field initializers of
        // the subclass have run. An override may fill the ID list but must not rely on its own
        // instance fields. The two lists above must already exist at this point.
        createConditionActionSetTemplates();        
    }
    
    /**
     * Create the template unique IDs. This is separated from
     * LookupMapping's constructor so that subclasses can create
     * different lists
     */
    protected void createConditionActionSetTemplates()
    {
        // This is the live list, not a copy, so additions here define the templates that will be
        // loaded.
        List lDefaultSets = getDefinedConditionActionSetUniqueIds();

        // the unique IDs of the condition action sets whose templates are loaded
        lDefaultSets.add("DIS_SETLOOKUPMISS");
        // These IDs must match the set IDs used in createDefaultConditions and any saved defaults.
        // Otherwise the template lookup in addConditions finds nothing.
        lDefaultSets.add("DIS_SETLOOKUPNOREC");
        lDefaultSets.add("DIS_SETLOOKUPNOFOUND");
    }
    
    /**
     * Returns the role for the Lookup transform.
     * @return LOOKUP_TRANSFORM_ROLE
     */
    public static String getRole() {
        return LOOKUP_TRANSFORM_ROLE;
    }
    
    /**
     * Sets the Lookup transform that owns this mapping
     * @param lookup the Lookup transform that owns this mapping
     */
    public void setLookupModel(LookupTransformModel lookup)
    {
    	m_lookup = lookup;
    }
    
    /**
     * Returns the source table of the owning Lookup transform.
     * @return the source table
     */
    public IPhysicalTable getSourceTable()
    {
        // setLookupModel must have been called first, because this reads from the owning
        // transform.
        return m_lookup.getSourceTable();
    }
    
    /**
     * sets the data set from which the look up information will be obtained
     * @param lookupTable - the physical table containing the data to be used for the lookup
     */
    public void setLookupTable(IPhysicalTable lookupTable)
    {
        // Setting the same table again keeps the current options and mappings and does not mark
        // the mapping changed.
        if (m_lookupTable == lookupTable) {
            return;
        }
   
    	m_lookupTable = lookupTable;
    	
    	// remove all mappings when the lookup table is removed
    	if (lookupTable == null) {
    	    // Mappings are dropped only when the table is cleared. Switching to another table
    	    // keeps the existing key and data mappings.
    	    m_keyMappings.removeMappings();
    	    m_dataMappings.removeMappings();
    	}
    	// Every new table gets a new options object. The previous object goes to the deleted
    	// objects in setTransformTableOption.
    	setTransformTableOption(lookupTable != null ? createTransformTableOption(lookupTable) : null);
    	setChanged(true);
    }
    
    /**
     * returns the data set from which the lookup information will be obtained
     * @return the look up data set for the Lookup mapping
     */
    public IPhysicalTable getLookupTable() {
    	return m_lookupTable;
    }
    
   
    /**
     * Create a new data transform options object with the specified
     * lookup table as the option object.
     */
    protected ITransformTableOptions createTransformTableOption(IPhysicalTable table)
    {
        // A new ID is used, and the table is marked as input because the lookup table is only
        // read.
        ITransformTableOptions optionSet = new BaseTransformTableOptions(createIDForNewObject(), getModel());
        optionSet.setOptionTable(table);
        optionSet.setAccessTypeInput(true);
        optionSet.setOwner(this);
        optionSet.setDisplayName(getOptionDisplayName());
        return optionSet;
    }
    
    /**
     * Set the transform table options object. The data
     * transform options object defines various filter
     * and formatting options for the lookup table.
     * @param tableOptions the object to set 
     */ 
    public void setTransformTableOption(ITransformTableOptions tableOptions)
    {
        // Setting the same object again adds no undo entry, deletion or event.
        if (tableOptions == m_tableOption) {
            return;
        }
        
        if (m_tableOption != null) {
            // The old options are queued for deletion so that a save removes them. Line 251 takes
            // them off that queue again when they come back through undo.
            addToDeletedObjects(m_tableOption);
        }
        if (isUndoSupported()) {
            // The edit captures the old and new objects before the field changes. undo and redo
            // call this same method.
            undoableEditHappened(new SetTransformTableOptionUndoable(m_tableOption, tableOptions));
        }
        m_tableOption = tableOptions;
        if (m_tableOption != null) {
            removeFromDeletedObjects(m_tableOption);
            m_tableOption.setOwner(this);
        }
        
        // Fired even when the options are cleared to null. Listeners must match this event name as
        // spelled.
        fireModelChangedEvent("DataTransform.TransformTableOptionAddded", m_tableOption);
    }
    
    /**
     * Return the transform table options object.
     * @return ITransformTableOptions
     */
    public ITransformTableOptions getTransformTableOption() {
        return m_tableOption;
    }        

    /**
     * Dispose this mapping object.
     */
    public void dispose() {
        // The options object is disposed before the superclass releases the mapping.
        if (m_tableOption != null) {
            m_tableOption.dispose();
        }
    	super.dispose();
    }
    
    /**
     * Returns the target table of the owning Lookup transform.
     * @return the target table for this mapping
     */
    public IPhysicalTable getTargetTable()
    {
        return m_lookup.getTargetTable();
    }
    
    /**
     * gets the current mappings between the source table and the lookup table.
     * 
     * @return the container of the mappings between the source table and the lookup table.
     */
    public IMappingsContainer getKeyMappings() {
        return m_keyMappings;
    }
        
   /**
    * gets the current mappings between the lookup data set and the target table
    * 
    * @return the container of the mappings between the lookup data set and the target table
    */
    public IMappingsContainer getDataMappings() {
        return m_dataMappings;
    }
    
    /**
     * verifies that the passed column is mapped between the source and target tables
     * NOTE: Test only the ordinary mapping owner
     */
    public boolean isTargetColumnMappedToSourceTable(IColumn column)
    {
        // Only the owning transform's ordinary mappings are checked. Lookup data mappings are not
        // included.
        return m_lookup.getOrdinaryMappingsForTargetColumn(column) != null;
    }
    
    /**
     * verifies that the passed column is mapped between the lookup data set and the target table
     * 
     * @return true if the passed column is mapped in the data mappings container, false otherwise
     */
    public boolean isTargetColumnMappedToLookupTable(IColumn column)
    {
        return m_dataMappings.getOrdinaryMappingsForTargetColumn(column) != null;
    }
    
    
    /**
     * Looks for the passed old column in column references in the condition actions. For each
     * instance found, the old column is replaced with the passed new one.
     * 
     * @param oldColumn
     * @param newColumn
     */
    public void replaceTargetColumn(IColumn oldColumn, IColumn newColumn)
    {
        // Only the expressions in action properties are updated. Conditions are left untouched.
        for (int iSet = 0; iSet < m_lConditionActionSets.size(); iSet++) {
            IConditionActionSet set = (IConditionActionSet)m_lConditionActionSets.get(iSet);
            IConditionAction[] aActions = set.getActions();
            if (aActions != null) {
                for (int iAction = 0; iAction < aActions.length; iAction++) {
                    IConditionAction action = aActions[iAction];
                    IProperty[] aProperties = action.getActionProperties();
                    
                    if (aProperties != null) {
                        for (int iProperty = 0; iProperty < aProperties.length; iProperty++) {
                            IProperty property = aProperties[iProperty];
                            ITextOperand expression = property.getExpression();
                            if (expression != null) {
                                expression.replaceColumn(oldColumn, newColumn);
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    //-----------------------------------------------------
    // Implementation of IConditionActionSetContainer
    //-----------------------------------------------------
    
    public List getConditionActionSetsList()
    {
        return m_lConditionActionSets;
    }

    public IConditionActionSet[] getConditionActionSets()
    {
        // Returns a snapshot. Changing the array does not change the list.
        return (IConditionActionSet[])m_lConditionActionSets.toArray(
                                                                        new IConditionActionSet[m_lConditionActionSets.size()]);
    }
    
    public List getTemplateConditionActionSetsList()
    {
        // Returns the live list, which the template loader clears and refills.
        return m_lTemplateConditionActionSets;
    }

    public IConditionActionSet[] getTemplateConditionActionSets()
    {
        return (IConditionActionSet[])m_lTemplateConditionActionSets.toArray(
                                                                        new IConditionActionSet[m_lTemplateConditionActionSets.size()]);
    }    

    /**
     * returns the list of a condition action set unique ids that need
     * to be handled.
     */
    public List getDefinedConditionActionSetUniqueIds()
    {
        return m_lDefinedConditionActionSetUniqueIds;
    }

    /**
     * For each entry in the passed list, find the template associated
     * with the set unique id and then add an instance of the set with its
     * condition and action to this mapping.
     * 
     * @param lConditions -- a list of lists. There should be one list
     * entry per CASet instance. Each list within this list has the CASet unique
     * identifier and an action unique identifier, optionally followed by a list
     * of option values for the action's properties.
     */
    public void addConditions(List lConditions)
    {
        // Positions within one entry. For ["DIS_SETLOOKUPMISS", "DIS_ABORT", ["3"]], the set ID is
        // at 0, the action ID at 1 and the option list at 2.
        final int SET_ID = 0;
        final int ACTION_ID = 1;
        final int OPTIONS_LIST = 2;
        
        // for each condition/action set to add
        for (int iSet = 0; iSet < lConditions.size(); iSet++) {
            // pull out the template condition action set and create a new instance of it
            List lCASet = (List)lConditions.get(iSet);
            String sSetID = (String)lCASet.get(SET_ID);
            String sActionID = (String)lCASet.get(ACTION_ID);
            
            // The templates must already be loaded by loadConditionActionSetTemplatesFromOMR. A
            // set ID that is not among them yields null here.
            IConditionActionSet setTemplate = findConditionActionSetTemplate(sSetID);
            ICondition conditionTemplate = setTemplate.getCondition();
            IConditionAction actionTemplate = findConditionActionTemplate(sActionID, setTemplate);

            // Using the above templates, create an instance of a condition, a condition action set, and a condition action
            // and add them into the appropriate lists
            IObjectFactory factory = getModel().getObjectFactory();

            IConditionActionSet  set = factory.createNewConditionActionSetInstance(getID(), sSetID, setTemplate);
            ICondition condition = factory.createNewConditionInstance(getID(), set, conditionTemplate);
            IConditionAction action = factory.createNewConditionActionInstance(getID(), set, actionTemplate);

            set.setCondition(condition);
            // Each entry gives one set with exactly one action. Entries that repeat a set ID give
            // separate sets. The built-in defaults, for example, produce three
            // DIS_SETLOOKUPNOFOUND sets, each with a different action.
            set.getActionList().add(action); 
                
            // If there are options for the action, then use them to set values for
            // the action's properties
            if (lCASet.size() > OPTIONS_LIST) {
                // set the value for each option
                List lOptions = (List)lCASet.get(OPTIONS_LIST);
                
                IProperty[] aProperties = action.getActionProperties();
                    
                // Options are paired with properties by position, and the shorter list limits the
                // loop. With one option and two properties, only the first property is set and the
                // second keeps its template value. Extra options are ignored.
                for (int iOption = 0; iOption < lOptions.size() && iOption < aProperties.length; iOption++) {
                    String sValue = (String)lOptions.get(iOption);
                    
                    // If the property is the expression for a target column, create an expression object and add
                    // the value into it
                    if ("DIS_SETTARGETCOL".equals(action.getUniqueIdentifier())) {
                        ITextOperand expression = aProperties[iOption].getExpression();
                        
                        if (expression == null) {
                            expression = factory.createNewTextOperand(getID());
                            expression.setName("lookupvalue");
                            expression.setUseSQLSyntax(false);
                            aProperties[iOption].setExpression(expression);
                        }
                        IPhysicalTable targetTable = getTargetTable();
                        // With no target table the text is set without a column list to resolve
                        // against.
                        expression.setText(sValue, targetTable == null ? null : targetTable.getColumns());
                    }
                    else {
                        // set the property's default value
                        aProperties[iOption].setDefaultValue(sValue);
                    }
                }
            }

            // Adding to the live list fires the ConditionActionSetAdded event.
            getConditionActionSetsList().add(set);
        }
    }
    
    /**
     * Save the list of default condition/action items in the
     * application defaults file. Each list entry is a list. The
     * sublist's first entry is the CASet's unique id and second
     * entry is the unique ID of the action.
     * 
     * @param lDefaults
     */
    public static void saveDefaultConditions(List lDefaults)
    {
        // write the string out using XML encoding
        ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
        // Closing the encoder flushes the XML into the buffer. It must happen before the buffer is
        // read.
        XMLEncoder encoder = new XMLEncoder(outputBytes);
        encoder.writeObject(lDefaults);
        encoder.close();
        
        // strip out the newline chars from the string
        StringBuffer sbDefaults = new StringBuffer();
        // Each line is trimmed and the lines are joined, which removes the newlines and
        // indentation so the XML is stored as a single property value.
        BufferedReader reader = new BufferedReader(
            new StringReader(new String(outputBytes.toByteArray(), Charset.forName("UTF-8"))));
        try {
            String sLine = null;
            while ((sLine = reader.readLine()) != null) {
                sbDefaults.append(sLine.trim());
            }
        }
        catch (IOException ex) {
            // reading from a string reader is not expected to fail
        }
        
        Workspace.getWorkspace().getAppDefaultsFile().setPropertyString(DEFAULTS_KEY, sbDefaults.toString());
    }
    
    /**
     * Loads the default conditions from the application defaults file, or
     * creates the built-in defaults if none are saved.
     * 
     */
    public static List loadDefaultConditions()
    {
        List lDefaults = null;
        
        // get the string representing all the defaults
        String sDefaultsXML = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString(DEFAULTS_KEY);
        // A missing or empty value, or one that decodes to null, falls back to the built-in
        // defaults.
        if (sDefaultsXML != null && sDefaultsXML.length() > 0) {
            // getBytes and the earlier decoding both use UTF-8, matching the encoder's output, so
            // saving and loading agree on any machine.
            ByteArrayInputStream inputBytes = new ByteArrayInputStream(sDefaultsXML.getBytes(Charset.forName("UTF-8")));
            XMLDecoder decoder = new XMLDecoder(inputBytes);
            // The stored root object is cast to a List.
            lDefaults = (List)decoder.readObject();
        }
        
        if (lDefaults == null) {
            lDefaults = createDefaultConditions();
        }
        
        return lDefaults;        
    }
    
    /**
     * creates the built-in default conditions.
     * 
     * @return a list of condition/action entries, each a list of the CASet unique id, the action
     * unique id and optionally a list of option values
     */
    public static List createDefaultConditions()
    {
        // A new list is built on each call, so callers may modify it.
        List lDefaults = new ArrayList(5);
        
        List lDefaultCASet = new ArrayList(3);
        lDefaultCASet.add("DIS_SETLOOKUPMISS");
        lDefaultCASet.add("DIS_ABORT");
        List lDefaultActions = new ArrayList(1);
        lDefaultActions.add("3");
        lDefaultCASet.add(lDefaultActions);
        
        lDefaults.add(lDefaultCASet);

        lDefaultCASet = new ArrayList(3);
        lDefaultCASet.add("DIS_SETLOOKUPNOREC");
        lDefaultCASet.add("DIS_ABORT");
        lDefaultActions = new ArrayList(1);
        lDefaultActions.add("3");
        lDefaultCASet.add(lDefaultActions);
        
        lDefaults.add(lDefaultCASet);

        // Entries without options have two elements, so addConditions skips the option step for
        // them.
        lDefaultCASet = new ArrayList(2);
        lDefaultCASet.add("DIS_SETLOOKUPNOFOUND");
        lDefaultCASet.add("DIS_WRITEERROR");
        lDefaults.add(lDefaultCASet);

        lDefaultCASet = new ArrayList(2);
        lDefaultCASet.add("DIS_SETLOOKUPNOFOUND");
        lDefaultCASet.add("DIS_WRITEEXCEPTION");
        lDefaults.add(lDefaultCASet);

        lDefaultCASet = new ArrayList(2);
        lDefaultCASet.add("DIS_SETLOOKUPNOFOUND");
        lDefaultCASet.add("DIS_SETTARGETMISS");
        lDefaults.add(lDefaultCASet);
        
        return lDefaults;
    }
    
    /**
     * returns a specific Condition Action Set Template that corresponds to the set unique id passed in the parameter
     * @param sUniqueID the Unique ID used to get the Condition Action Set Template
     * @return the Condition Action Set Template that corresponds to the UniqueID passed in as a parameter
     */
    private IConditionActionSet findConditionActionSetTemplate(String sUniqueID)
    {
        IConditionActionSet[] aSets = getTemplateConditionActionSets();
        for (int iSet = 0; iSet < aSets.length; iSet++) {
            // The first template with a matching ID is returned.
            if (sUniqueID.equals(aSets[iSet].getUniqueIdentifier())) {
                return aSets[iSet];
            }
        }
        return null;
    }
    
    /**
     * returns the Condition Action Template that corresponds to the action unique ID passed in as a parameter
     * @param sUniqueID the Unique ID passed in to use to find the Condition Action Template
     * @param owningSet the Condition Action Set used to get the Condition Action Template
     * @return returns the Condition Action Template based on the passed in Unique ID
     */
    private IConditionAction findConditionActionTemplate(String sUniqueID, IConditionActionSet owningSet)
    {
        IConditionAction[] aActions = owningSet.getActions();
        for (int iAction = 0; iAction < aActions.length; iAction++) {
            if (sUniqueID.equals(aActions[iAction].getUniqueIdentifier())) {
                return aActions[iAction];
            }
        }
        return null;
    }
    
    public boolean isComplete()
    {
        // A mapping with no lookup table counts as complete. With a table it needs at least one
        // key mapping.
        return m_lookupTable == null || m_keyMappings.getMappings().length > 0;
    }
    
    public List getReasonsIncomplete()
    {
        List lReasons = new ArrayList();
        // The same test as isComplete. Both must change together.
        if (m_lookupTable != null && m_keyMappings.getMappings().length < 1) {
            lReasons.add(MessageFormat.format(
                            RB.getStringResource("LookupMapping.ReasonIncomplete.NoKeyMappings.msg.txt"),
                            m_lookupTable.getTableName()));
        }
        return lReasons;
    }

    
    /**
     * 
     * @param obj
     */
    public void addToDeletedObjects(IPersistableObject obj) {
        super.addToDeletedObjects(obj);
    }
    /**
     * 
     * @param obj
     */
    public void removeFromDeletedObjects(IPersistableObject obj) {
        super.removeFromDeletedObjects(obj);
    }
    
    public Map getOMRLoadTemplateMap() {
        Map map = super.getOMRLoadTemplateMap();
        // Assumes the superclass map already holds a list under this object's type. Adding the
        // associations ensures they are fetched when loading.
        List lAssociations = (List)map.get(getOMRType());
        lAssociations.add("TransformationSources");
        lAssociations.add("TransformationTargets");
        
        return map;
    }
    
    /**
     * Process an event. Only the changed event (type 1) from a mapping
     * container is handled; it is propagated up as the same event type.
     * @param ev the event to handle
     */
    public void notify(NotifyEvent ev) {
        // Only changed events from a mapping container are forwarded. Every other event is
        // ignored.
        if ((ev.getSource() instanceof LookupMappingsContainer) && ev.getType() == 1) {
            fireNotifyEvent(1, null);
        }
    }    
    
    /**
	 * When a object is saved to the OMR, it assigns its object with a new FQID and sets
	 * the dirty flag to false. This method should be used to update all objects owned by
	 * the previous instance with the updated IDs. An ID prior to the save, if different,
	 * belongs in this map. To support bi-directional replacement, both key/value and value/key
	 * should be put into the map.
	 * 
	 * @param mapIDs
	 */
	public void updateIDs(Map mapIDs)
	{
	    super.updateIDs(mapIDs);
        // The options object is not covered by the superclass, so its IDs are updated here.
        if (m_tableOption != null) { m_tableOption.updateIDs(mapIDs); }
	}
	
	public void delete() {
	    // The options object is deleted before the mapping itself.
	    if (m_tableOption != null) { m_tableOption.delete(); }
	    super.delete();
	}
    
    public boolean isChanged() {
        // the mapping objects are only changed when one of its mappings are changed.
        // we have to forward the isChanged call to them to see if the mapping list
        // has changed.
        if  (super.isChanged()) {
            return true;
        }
        
        if (m_keyMappings.isChanged() || m_dataMappings.isChanged()) {
            return true;
        }
        
        if (m_tableOption != null && m_tableOption.isChanged()) {
            return true;
        }
                
        // NOTE -- do not compare listeners and objects to delete. This
        // is not needed
        return false;
    }
    
	/**
	 * Save the transform table options, if any.
	 */
	protected void saveTransformTableOptions(OMRAdapter omr) throws MdException, RemoteException {
        ITransformTableOptions opts = getTransformTableOption();
        
        if (opts != null) {
            opts.saveToOMR(omr);
        }
	}
	
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // isChanged also checks both mapping containers and the table options, so a change in any
        // of them triggers a save.
        if (!isChanged()) {
            return;
        }
        
        super.saveToOMR(omr);
        
        FeatureMap mdLookupMap = (FeatureMap)omr.acquireOMRObject(this);

        // set the lookup table. Only one lookup table is supported.
    	if (m_lookupTable != null) {
            // Only one lookup table is stored. An empty array clears the association when no table
            // is set.
            saveCustomListToOMR(omr, LOOKUP_TABLE_ASSOC_NAME, new IPhysicalTable[] {m_lookupTable});
        }
        else {
            saveCustomListToOMR(omr, LOOKUP_TABLE_ASSOC_NAME, new IPhysicalTable[] {});
        }
                    
    	// NOTE: Saving all mappings here, regardless of whether they are changed or not does
    	// alot of excessive work (clear and restore all mappings). This will cause performance
    	// issues on "large" mapping graphs.
        List lTransformationSources = mdLookupMap.getTransformationSources(false);
        // The source list is rebuilt from the current key mappings on every save. Each mapping is
        // saved before its metadata object is acquired.
        lTransformationSources.clear();
        IMapping[] aKeyMappings = m_keyMappings.getMappings();
        for (int i = 0; i < aKeyMappings.length; i++) {
            IMapping keyMapping = aKeyMappings[i];
        	keyMapping.saveToOMR(omr);
            Root mapping = omr.acquireOMRObject(keyMapping);
            lTransformationSources.add(mapping);
        }
        // Cleared after the save so that isChanged no longer reports the container.
        m_keyMappings.setChanged(false);

        List lTransformationTargets = mdLookupMap.getTransformationTargets(false);
        lTransformationTargets.clear();
        IMapping[] aDataMappings = m_dataMappings.getMappings();
        for (int i = 0; i < aDataMappings.length; i++) {
            IMapping dataMapping = aDataMappings[i];
        	dataMapping.saveToOMR(omr);
            Root mapping = omr.acquireOMRObject(dataMapping);
            lTransformationTargets.add(mapping);
        }
        m_dataMappings.setChanged(false);

        // the condition action sets are associated with the Transformation object,
        // not the mapping feature map
        IConditionActionSet[] aSets = getConditionActionSets();
        ((AbstractTransformation)omr.acquireOMRObject(this)).getConditionActionSets().clear();
        for (int iSet = 0; iSet < aSets.length; iSet++) {
            IConditionActionSet set = aSets[iSet];
            
            // Condition action sets are attached to the transformation object, not to this
            // mapping's feature map.
            AbstractTransformation mdoTransform = (AbstractTransformation)omr.acquireOMRObject(this);
                            
            set.saveToOMR(omr);
            ConditionActionSet mdoSet = (ConditionActionSet)omr.acquireOMRObject(set);
            mdoTransform.getConditionActionSets().add(mdoSet);
        }

        // save transform table options if set
        saveTransformTableOptions(omr);
        // Cleared last, after every part has been written.
        setChanged(false);
    }
    
    /**
     * Returns the display name for the IOptionSet objects
     * @return the display name for the IOptionSet objects
     */
    private String getOptionDisplayName() {
        return RB.getStringResource("LookupMapping.OptionName.txt");
    }
    
    //
    // Load transform table options from the property sets with the table options role.
    // Returns true if options for a different table were found and deleted.
    protected boolean loadTransformTableOptionsFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        Root mdAnchor = omr.acquireOMRObject(this);
        boolean changed = false;
        List propertySets = mdAnchor.getPropertySets();
        for (int i = 0; i < propertySets.size(); i++) {
            PropertySet pSet = (PropertySet)propertySets.get(i);
            if ("TransformTableOptions".equals(pSet.getSetRole())) {
                ITransformTableOptions transformOpts = new BaseTransformTableOptions(pSet.getFQID(), getModel());
                transformOpts.setOwner(this);
                transformOpts.loadFromOMR(omr);
                transformOpts.setDisplayName(getOptionDisplayName());
                
                // if option table is different, clear and set as changed
                if (getLookupTable() == transformOpts.getOptionTable()) {
                    setTransformTableOption(transformOpts);
                }
                else {
                    transformOpts.delete();
                    changed = true;
                }
            }
        }
        return changed;
    }
     
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        // setLookupTable below builds a fresh options object for the loaded table.
        // loadTransformTableOptionsFromOMR then replaces it with the stored one, which moves the
        // generated object into the deleted objects.
        super.loadFromOMR(omr);
        
        FeatureMap mdLookupMap = (FeatureMap)omr.acquireOMRObject(this);
        
        IPersistableObject[] aLookupTables = loadCustomListFromOMR(omr, LOOKUP_TABLE_ASSOC_NAME);
        // Only the first associated table is used, since a mapping holds one lookup table.
        if (aLookupTables.length > 0) {
            setLookupTable((IPhysicalTable)aLookupTables[0]);
        }
                
        List lTransformSources = mdLookupMap.getTransformationSources();
        for (int i = 0; i < lTransformSources.size(); i++) {
            FeatureMap mdLookupKeyMap = (FeatureMap)lTransformSources.get(i);
            IMapping keyMapping = (IMapping)omr.acquireObject(mdLookupKeyMap);
            m_keyMappings.addMapping(keyMapping);
        }
        // Reset after filling, so that adding loaded mappings does not count as an edit.
        m_keyMappings.setChanged(false);
        
        List lTransformTargets = mdLookupMap.getTransformationTargets();
        for (int i = 0; i < lTransformTargets.size(); i++) {
            FeatureMap mdLookupDataMap = (FeatureMap)lTransformTargets.get(i);
            IMapping dataMapping = (IMapping)omr.acquireObject(mdLookupDataMap);
            m_dataMappings.addMapping(dataMapping);
        }
        m_dataMappings.setChanged(false);
        
        // load the condition action set templates if needed
        loadConditionActionSetTemplatesFromOMR();

        // load the condition action sets from OMR and map them in the local container
        AbstractTransformation mdoTransform = (AbstractTransformation)omr.acquireOMRObject(this);
        List lOMRSets = mdoTransform.getConditionActionSets();
        List lModelSets = getConditionActionSetsList();

        for (int iInstance = 0; iInstance < lOMRSets.size(); iInstance++) {
            ConditionActionSet mdoSet = (ConditionActionSet)lOMRSets.get(iInstance);
            IConditionActionSet modelSet = (IConditionActionSet)omr.acquireObject(mdoSet);
            
            // if the set is not null and it is not already represented, then add it to the list
            if (modelSet != null && !lModelSets.contains(modelSet)) {
                lModelSets.add(modelSet);
            }
        }
        
        // load the transform table options, if any
        boolean changed = loadTransformTableOptionsFromOMR(omr);
        
        // Loading leaves the mapping dirty only when stale options for another table were deleted.
        setChanged(changed);
    }
    
    /**
     * If the defined unique IDs list is empty, then don't create the template sets
     */
    public void loadConditionActionSetTemplatesFromOMR() throws MdException, RemoteException
    {
        List lSets = getDefinedConditionActionSetUniqueIds();
        
        // An empty list returns before the clear, so any templates already held are left
        // unchanged.
        if (lSets.isEmpty()) {
            return;
        }
        // A separate adapter is used for the template queries and is always disposed in the
        // finally block.
        OMRAdapter omr = new OMRAdapter(getModel(), Workspace.getMdFactory(), "loadConditionActionSetTemplatesFromOMR");

        try
        {
            String sUniqueId = null;
            IConditionActionsTemplateJobModel model = null;
            
            if (getModel() instanceof IConditionActionsTemplateJobModel) {
                model = (IConditionActionsTemplateJobModel)getModel();
            }

            // Cleared before refilling, so repeated loads do not duplicate templates.
            getTemplateConditionActionSetsList().clear();
            
            // for each defined condition/action mapping we need to load all the templates. They are constant so
            // we will cache them in the model and share them with all condition/action mappings
            for (int iTemplateSet = 0; iTemplateSet < lSets.size(); iTemplateSet++) {
                sUniqueId = (String)lSets.get(iTemplateSet);
        
                // if the model defines the template condition action set, use it now
                IConditionActionSet set = null;
                // The model's cache is consulted first. A hit avoids a metadata query and shares
                // one template object across mappings.
                if (model != null && (set = model.getTemplateConditionActionSet(sUniqueId)) != null) {
                    getTemplateConditionActionSetsList().add(set);
                }
                else {
                    StringBuffer sQuery = new StringBuffer();
                    // The unique ID is inserted into the search expression exactly as given.
                    sQuery.append("<XMLSELECT search=\"*[@PublicType='ConditionActionSet' and @UniqueIdentifier='");
                    sQuery.append(sUniqueId);
                    sQuery.append("']\"/>");
                    
                    sQuery.append("<Templates>");
                    sQuery.append("<ConditionActionSet>");
                    sQuery.append("<AssociatedCondition/>");
                    sQuery.append("<Actions>");
                    sQuery.append("<Action>");
                    sQuery.append("<PropertySets>");
                    sQuery.append("<PropertySet>");
                    sQuery.append("<SetProperties/>");
                    sQuery.append("</PropertySet>");
                    sQuery.append("</PropertySets>");
                    sQuery.append("</Action>");
                    sQuery.append("</Actions>");
                    sQuery.append("</ConditionActionSet>");
                    sQuery.append("</Templates>");
    
                    List objects = omr.getOMRFactory().getOMIUtil().getMetadataObjectsSubset(omr.getOMRStore(),
                                    Workspace.getMdFactory().getOMIUtil().getFoundationReposID(), "ConditionActionSet",
                                    8588,  sQuery.toString());
                    
                    // create each returned CA set as a CA set object in the model and then
                    // use it as the template for the unique id defined in the Lookup map
                    // for locating the template
                    if (!objects.isEmpty()) {    
                        for (int iSet = 0; iSet < objects.size(); iSet++) {
                            ConditionActionSet mdoSet = (ConditionActionSet)objects.get(iSet);
                            
                            int iTempSet = 0;
                            // Finds the defined ID that matches the returned set. The break means
                            // each returned set is added to the template list at most once.
                            for (; iTempSet < lSets.size(); iTempSet++) {
                                // For some reason we get templates that are embedded if
                                // the last loop action did not find a CASet. There must be
                                // some caching going on...For now, only accept CASets that
                                // are not embedded
                                if (!mdoSet.getUniqueIdentifier().equals(lSets.get(iTempSet)) ||
                                    mdoSet.getPublicType() == null ||
                                    mdoSet.getPublicType().length() == 0 ||
                                    mdoSet.getPublicType().indexOf("Embedded") != -1 ||
                                    mdoSet.getPublicType().indexOf("EMBEDDED") != -1) {
                                    continue;
                                }
                                
                                // see if it is already in the model and if not use it to create
                                // a model and add it to the template list
                                IConditionActionSet oSet = (IConditionActionSet)getModel().getObject(mdoSet.getId());
                                
                                if (oSet == null) {
                                    oSet = getModel().getObjectFactory().createConditionActionSetTemplate(mdoSet.getFQID(), mdoSet.getUniqueIdentifier());
                                    // The object is populated before loadFromOMR so that its
                                    // conditions and actions can be read.
                                    omr.populateFor(oSet);
                                    
                                    // load the associated conditions and actions too
                                    oSet.loadFromOMR(omr);
                                }
                                getTemplateConditionActionSetsList().add(oSet);
                                
                                // add the template set to the model via the interface method. This is optional.
                                if (model != null) {
                                    // Caches the template in the model so later mappings can take
                                    // it at the check above.
                                    model.addTemplateConditionActionSet(oSet);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            omr.dispose();
        }
    }


    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        // A mapping that was never saved has nothing in the repository to delete.
        if (isNew()) {
            return;
        }
        // call deleteFromOMR on all participants.
        IMapping[] keyMappings = getKeyMappings().getMappings();
        for (int i = 0; i < keyMappings.length; i++) {
            keyMappings[i].deleteFromOMR(omr);
        }
        IMapping[] dataMappings = getDataMappings().getMappings();
        for (int i = 0; i < dataMappings.length; i++) {
            dataMappings[i].deleteFromOMR(omr);
        }
        if (m_tableOption != null) {
            m_tableOption.deleteFromOMR(omr);
        }
        // Owned mappings and options are removed before the mapping itself.
        super.deleteFromOMR(omr);
    }

    /**
     * Undoable edit wrapper for setting the transform table options.
     */
    private class SetTransformTableOptionUndoable extends AbstractUndoableEdit
    {
        private ITransformTableOptions m_oldObject;
        private ITransformTableOptions m_newObject;
        
        
        public SetTransformTableOptionUndoable(ITransformTableOptions oldObject, ITransformTableOptions newObject) {
            m_oldObject = oldObject;
            m_newObject = newObject;
        }
        
        public void undo() {
            // Goes through the setter so that the deleted-objects bookkeeping and the change event
            // happen again.
            setTransformTableOption(m_oldObject);
        }
        
        public void redo() {
            setTransformTableOption(m_newObject);
        }
        
        public void die() {
            // Releases both references once the edit can no longer be used.
            m_newObject = null;
            m_oldObject = null;
            super.die();
        }
    } 
}
