/*
 * Selects and persists table option prompts using tags in each prompt definition's user info: a
 * usage location (Table, TransformTable, TransformSpecificTable, Both), an access type (Read,
 * Write, Both) and a member type (VIEW, DATA, Both). The current location, access type and
 * attached table's view flag decide which prompts setVisiblePrompts hides and which are returned
 * for code generation, and each setter that changes one of them reruns it. Loading and saving
 * split definitions across metadata storage: read-only and write-only prompts go under their own
 * property-set roles, Both-access prompts go to properties directly, and a fixed list of legacy
 * names follows. getOptionsString temporarily prefixes the table DBMS's create statements to the
 * DBCREATE_TABLE_OPTS value and restores it afterwards.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Prompt model supporting read, write, view, transformation specific templates.
 * 
 */
public class PhysicalTablePromptModel extends BasePromptModel {
	/**
	 * Starts at the table location with both access types shown and transform-specific prompts
	 * included in code generation, and saves values as strings.
	 */
	public PhysicalTablePromptModel(IModel model, IObject owner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException,
			ServerConnectionException, ServiceException {
		super(model, owner);
		setSaveValuesAsStrings(true);
		m_sLocation = LOCATION_TABLE;
		m_sAccessType = ACCESS_TYPE_BOTH;
		m_bGenerateTransformSpecificOptions = true;
	}

	/**
	 * A new group brings new definitions, so visibility has to be recomputed from the current
	 * location, access type and member type.
	 */
	public void setPromptGroup(PromptGroupInterface group) throws RemoteException, ServiceException, MdException, ServerConnectionException {
		super.setPromptGroup(group);
		// this will clear previous prompts and show only the visible 
		setVisiblePrompts();
	}

	/**
	 * The base class handles every event first. A "Table:ViewChanged" event from the attached
	 * table may flip the member type between VIEW and DATA, so visibility is recomputed. Events
	 * from any other source stop after the base class.
	 */
	public void notify(NotifyEvent ev) {
		super.notify(ev);
		if (ev.getSource() == getTable() && ev.getModelEvent() != null) {
			ModelEvent mdlEvent = ev.getModelEvent();
			if ("Table:ViewChanged".equals(mdlEvent.getType())) {
				setShowMemberTypeOptions(getMemberType());
			}
		}
	}

	/**
	 * These strings are matched against user-info keys and values on prompt definitions.
	 * LOCATION's key is "UsageLocation", and the three Both constants share the value "Both".
	 */
	public static final String ADDITIONAL_OPTIONS = "AdditionalOptions";
	public static final String ACCESS_TYPE = "AccessType";
	public static final String ACCESS_TYPE_READ = "Read";
	public static final String ACCESS_TYPE_WRITE = "Write";
	public static final String ACCESS_TYPE_BOTH = "Both";
	public static final String MEMBER_TYPE = "MemberType";
	public static final String MEMBER_TYPE_BOTH = "Both";
	public static final String LOCATION = "UsageLocation";
	public static final String LOCATION_TABLE = "Table";
	public static final String LOCATION_TRANSFORM = "TransformTable";
	public static final String LOCATION_TRANSFORM_SPECIFIC = "TransformSpecificTable";
	public static final String LOCATION_BOTH = "Both";
	/**
	 * COMPRESS and ENCRYPT are read and written as plain properties, unlike the other legacy
	 * names, which go through the MACROOPTIONS property set.
	 */
	private static final String COMPRESS = "COMPRESS";
	private static final String ENCRYPT = "ENCRYPT";

	/**
	 * Property-set roles under which read-only and write-only prompt values are stored.
	 */
	private static final String PROPERTY_SET_ACCESS_READ = "ACCESS_READ";
	private static final String PROPERTY_SET_ACCESS_WRITE = "ACCESS_WRITE";

	/**
	 * When false, getPromptDefinitionsToCodeGen drops prompts tagged with the transform-specific
	 * location.
	 */
	private boolean m_bGenerateTransformSpecificOptions;
	/**
	 * Set to Table by the constructor and otherwise changed only by setLocation, which accepts
	 * only three concrete locations and never LOCATION_BOTH.
	 */
	private String m_sLocation;
	private String m_sAccessType;
	/**
	 * Its isView flag picks the member type, and null counts as DATA.
	 */
	private IPhysicalTable m_table;

	public void setGenerateTransformSpecificOptions(boolean bGenTransformSpecific) {
		m_bGenerateTransformSpecificOptions = bGenTransformSpecific;
	}

	public boolean isGenerateTransformSpecificOptions() {
		return m_bGenerateTransformSpecificOptions;
	}

	public IPhysicalTable getTable() {
		return m_table;
	}

	/**
	 * Moves the notify listener from the old table to the new one, so only the current table's
	 * ViewChanged events reach notify. Visibility is recomputed before the listener is added.
	 * Passing null only detaches the old table and leaves visibility as it was.
	 */
	public void setTable(IPhysicalTable table) {
		if (m_table != null)
			m_table.removeNotifyListener(this);

		m_table = table;
		if (m_table != null) {
			setShowMemberTypeOptions(getMemberType());
			m_table.addNotifyListener(this);
		}
	}

	/**
	 * Null or any other value, including LOCATION_BOTH, throws IllegalArgumentException.
	 * Visibility is recomputed only when the value actually changes.
	 */
	public void setLocation(String sLocation) {
		if (LOCATION_TABLE.equals(sLocation)
				|| LOCATION_TRANSFORM.equals(sLocation)
				|| LOCATION_TRANSFORM_SPECIFIC.equals(sLocation)) {
			if (!m_sLocation.equals(sLocation)) {
				m_sLocation = sLocation;
				setVisiblePrompts();
			}
		} else {
			throw new IllegalArgumentException("location not valid");
		}
	}
	
	public String getLocation() {
		return m_sLocation;
	}

	public void setShowTableOptions() {
		setLocation(LOCATION_TABLE);
	}

	public void setShowTransformTableOptions() {
		setLocation(LOCATION_TRANSFORM);
	}

	public void setShowTransformSpecificOptions() {
		setLocation(LOCATION_TRANSFORM_SPECIFIC);
	}

	/**
	 * Same rules as setLocation: an unknown value or null throws, and setting the current value
	 * does nothing.
	 */
	public void setAccessType(String accessType) {
		if (ACCESS_TYPE_READ.equals(accessType)
				|| ACCESS_TYPE_WRITE.equals(accessType)
				|| ACCESS_TYPE_BOTH.equals(accessType)) {
			if (!m_sAccessType.equals(accessType)) {
				m_sAccessType = accessType;
				setVisiblePrompts();
			}
		} else {
			throw new IllegalArgumentException("wrong access type");
		}
	}

	public void setShowReadOptions() {
		setAccessType(ACCESS_TYPE_READ);
	}

	public void setShowWriteOptions() {
		setAccessType(ACCESS_TYPE_WRITE);
	}

	/**
	 * The argument is ignored, because setVisiblePrompts reads the member type from the table
	 * itself.
	 */
	public void setShowMemberTypeOptions(String memberType) {
		setVisiblePrompts();
	}

	/**
	 * Example: with access Write, the start set is the Write- and Both-tagged prompts, narrowed to
	 * those whose member type matches the table or is Both. With access Both, the start set is
	 * every definition, with no member-type filter. Location never filters this result.
	 */
	public IPromptDefinitionValue[] getPromptDefinitionsToCodeGen() {
		List defs = new ArrayList();

		if (ACCESS_TYPE_READ.equals(m_sAccessType)) defs.addAll(Arrays.asList(getAccessReadOptions()));
		else if (ACCESS_TYPE_WRITE.equals(m_sAccessType)) defs.addAll(Arrays.asList(getAccessWriteOptions()));
		else defs.addAll(Arrays.asList(getPromptDefinitionValues()));

		// Transform-specific prompts are removed from the start set rather than filtered out of
		// the whole model, so only the chosen subset is affected.
		if (!m_bGenerateTransformSpecificOptions) {
			IPromptDefinitionValue[] transforms = getPromptDefinitionsWithUserInfo(
				(IPromptDefinitionValue[]) defs.toArray(new IPromptDefinitionValue[defs.size()]),
				LOCATION, LOCATION_TRANSFORM_SPECIFIC
			);

			defs.removeAll(Arrays.asList(transforms));
		}
		
		return (IPromptDefinitionValue[]) defs.toArray(new IPromptDefinitionValue[defs.size()]);
	}
	
	public String getAccessType() {
		return m_sAccessType;
	}

	/**
	 * Returns only prompts tagged exactly TransformTable. Prompts tagged Both are not included,
	 * unlike getLocationDefinitions.
	 */
	public IPromptDefinitionValue[] getTransformationDefinitions() {
		return getPromptDefinitionsWithUserInfo(LOCATION, LOCATION_TRANSFORM);
	}

	public IPromptDefinitionValue[] getLocationDefinitions() {
		return getLocationDefinitions(getPromptDefinitionValues());
	}
	
	/**
	 * Example: at TransformTable the result is the TransformTable-tagged entries followed by the
	 * Both-tagged ones. At TransformSpecificTable, Both-tagged entries are excluded.
	 */
	public IPromptDefinitionValue[] getLocationDefinitions(IPromptDefinitionValue[] definitions) {
		if (LOCATION_TRANSFORM.equals(m_sLocation)) {
			IPromptDefinitionValue[] def1 = getPromptDefinitionsWithUserInfo(definitions, LOCATION, LOCATION_TRANSFORM);
			IPromptDefinitionValue[] def2 = getPromptDefinitionsWithUserInfo(definitions, LOCATION, LOCATION_BOTH);
			definitions = combineArrays(def1, def2);
		} else if (LOCATION_TABLE.equals(m_sLocation)) {
			IPromptDefinitionValue[] def1 = getPromptDefinitionsWithUserInfo(definitions, LOCATION, LOCATION_TABLE);
			IPromptDefinitionValue[] def2 = getPromptDefinitionsWithUserInfo(definitions, LOCATION, LOCATION_BOTH);
			definitions = combineArrays(def1, def2);
		} else if (LOCATION_TRANSFORM_SPECIFIC.equals(m_sLocation)) {
			definitions = getPromptDefinitionsWithUserInfo(definitions, LOCATION, LOCATION_TRANSFORM_SPECIFIC);
		}

		return definitions;
	}

	/**
	 * Hides accumulate after everything is shown again. Table hides TransformTable and
	 * TransformSpecificTable prompts. TransformTable hides Table and TransformSpecificTable
	 * prompts. TransformSpecificTable hides only Table prompts, so TransformTable prompts stay
	 * visible there. Access Both hides nothing by access. Finally the opposite member type is
	 * hidden: a view hides DATA prompts, and a table that is not a view, or no table, hides VIEW
	 * prompts.
	 */
	private void setVisiblePrompts() {
		showAllDefinitions();

		// show location specific
		if (LOCATION_TRANSFORM.equals(m_sLocation)) {
			setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(LOCATION, LOCATION_TABLE), true);
			setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(LOCATION, LOCATION_TRANSFORM_SPECIFIC), true);
		} else if (LOCATION_TABLE.equals(m_sLocation)) {
			setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(LOCATION, LOCATION_TRANSFORM), true);
			setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(LOCATION, LOCATION_TRANSFORM_SPECIFIC), true);
		} else if (LOCATION_TRANSFORM_SPECIFIC.equals(m_sLocation)) {
			setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(LOCATION, LOCATION_TABLE), true);
		}

		// show read/write specific
		if (ACCESS_TYPE_READ.equals(m_sAccessType)) {
			setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(ACCESS_TYPE, ACCESS_TYPE_WRITE), true);
		} else if (ACCESS_TYPE_WRITE.equals(m_sAccessType)) {
			setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(ACCESS_TYPE, ACCESS_TYPE_READ), true);
		}

		// hide the prompts of the other table type
		setPromptDefinitionsHidden(getPromptDefinitionsWithUserInfo(MEMBER_TYPE,
			m_table != null ? (m_table.isView() ? "DATA" : "VIEW") : "VIEW"
		), true);
	}

	/**
	 * Returns VIEW only for a table that is a view; no table counts as DATA.
	 */
	protected String getMemberType() {
		return m_table != null ? (m_table.isView() ? "VIEW" : "DATA") : "DATA";
	}

	/**
	 * Keeps ar1's entries first. Example: lengths 2 and 3 give 5 entries, with ar2 starting at
	 * index 2. Neither argument may be null.
	 */
	private IPromptDefinitionValue[] combineArrays(IPromptDefinitionValue[] ar1, IPromptDefinitionValue[] ar2) {
		IPromptDefinitionValue[] retArray = new IPromptDefinitionValue[ar1.length + ar2.length];
		System.arraycopy(ar1, 0, retArray, 0, ar1.length);
		System.arraycopy(ar2, 0, retArray, ar1.length, ar2.length);
		return retArray;
	}
	
	/**
	 * Searches all definitions. The overload below searches only the given subset.
	 */
	protected IPromptDefinitionValue[] getMemberTypeOptions() {
		IPromptDefinitionValue[] membertype = getPromptDefinitionsWithUserInfo(MEMBER_TYPE, getMemberType());
		IPromptDefinitionValue[] both = getPromptDefinitionsWithUserInfo(MEMBER_TYPE, MEMBER_TYPE_BOTH);
		
		return combineArrays(membertype, both);
	}
	
	protected IPromptDefinitionValue[] getMemberTypeOptions(IPromptDefinitionValue[] definitions) {
		IPromptDefinitionValue[] membertype = getPromptDefinitionsWithUserInfo(definitions, MEMBER_TYPE, getMemberType());
		IPromptDefinitionValue[] both = getPromptDefinitionsWithUserInfo(definitions, MEMBER_TYPE, MEMBER_TYPE_BOTH);
		
		return combineArrays(membertype, both);
	}

	public IPromptDefinitionValue[] getAccessReadOptions() {
		return getAccessReadOptions(getPromptDefinitionValues());
	}

	/**
	 * Example: Read-tagged plus Both-tagged entries, then only those whose member type equals the
	 * table's or is Both, in that order.
	 */
	public IPromptDefinitionValue[] getAccessReadOptions(IPromptDefinitionValue[] definitions) {
		IPromptDefinitionValue[] readonly = getPromptDefinitionsWithUserInfo(definitions, ACCESS_TYPE, ACCESS_TYPE_READ);
		IPromptDefinitionValue[] both = getPromptDefinitionsWithUserInfo(definitions, ACCESS_TYPE, ACCESS_TYPE_BOTH);

		return getMemberTypeOptions(combineArrays(readonly, both));
	}

	public IPromptDefinitionValue[] getAccessWriteOptions() {
		return getAccessWriteOptions(getPromptDefinitionValues());
	}

	public IPromptDefinitionValue[] getAccessWriteOptions(IPromptDefinitionValue[] definitions) {
		IPromptDefinitionValue[] write = getPromptDefinitionsWithUserInfo(definitions, ACCESS_TYPE, ACCESS_TYPE_WRITE);
		IPromptDefinitionValue[] both = getPromptDefinitionsWithUserInfo(definitions, ACCESS_TYPE, ACCESS_TYPE_BOTH);

		return getMemberTypeOptions(combineArrays(write, both));
	}

	/**
	 * Returns the DBCREATE_TABLE_OPTS definition value if the table's DBMS
	 * type has dbcreate statements for the table, otherwise null.
	 */
	private IPromptDefinitionValue findDBCreate(IPromptDefinitionValue[] definitionValues) {
		// When a DBCREATE_TABLE_OPTS entry is present, getTable must be non-null because its DBMS
		// type is dereferenced. The first matching entry wins.
		for (int i = 0; i < definitionValues.length; i++) {
			if ("DBCREATE_TABLE_OPTS".equals(definitionValues[i].getName()) 
					&& getTable().getDBMSType().getDBCreateStatements(getTable()).length() > 0) {
				return definitionValues[i];
			}
		}
		
		return null;
	}
	
	public StringBuffer getOptionsString(ICodeSegment codeSegment, String role, boolean useLetStatement, boolean genBlankValues, boolean genPercentLocalStatements, boolean bUseEscapeQuotes,
			IPromptDefinitionValue[] definitionValues) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException,
			CodegenException, ServerException {
		// temporarily prefix the dbcreate statements to the value while generating the options
		IPromptDefinitionValue dbCreate = findDBCreate(definitionValues);
	    // Kept so the finally block can restore the exact prior value, null included.
	    String  originalValue = null ;
	    if (dbCreate != null) {
	        originalValue = (String) dbCreate.getValue() ;
	    	String newValue = originalValue;
	    	// With create statements S and stored value V, the generated value is S, a space, then
	    	// V. A null V becomes an empty string, so the value is S followed by a single space.
	    	if (newValue == null) newValue = "";
	    	newValue = getTable().getDBMSType().getDBCreateStatements(getTable()) + " " + newValue ;
	    	// Events are turned off so listeners do not see the temporary value. The previous
	    	// enabled state is restored in the finally block even if setValue throws.
	    	boolean events = dbCreate.isEventsEnabled();
	    	try {
		        dbCreate.setEnableEvents(false) ;
		    	dbCreate.setValue(newValue) ;
	        } finally {
		        dbCreate.setEnableEvents(events);
	        }
	    }
	    
	    StringBuffer options = new StringBuffer();
	    try {
			// The base class builds the text from definitionValues, which now holds the prefixed
			// value.
			options = super.getOptionsString(codeSegment, role, useLetStatement, genBlankValues, genPercentLocalStatements, bUseEscapeQuotes, definitionValues);
	    } finally {
		    // Restoring in a finally block means the prefix does not remain in the stored value,
		    // even when generation throws.
		    if (dbCreate != null) {
		    	boolean events = dbCreate.isEventsEnabled(); 
		    	try {
		    		dbCreate.setEnableEvents(false);
		    		dbCreate.setValue(originalValue);
	    		} finally {
		    		dbCreate.setEnableEvents(events);
	    		}
		    }
	    }
	    
	    return options;
	}
	
	/**
	 * Both-access prompts whose member type matches the table or is Both. This subset is stored
	 * directly in properties during load and save.
	 */
	public IPromptDefinitionValue[] getAccessBothOptions() {
		return getMemberTypeOptions(getPromptDefinitionsWithUserInfo(ACCESS_TYPE, ACCESS_TYPE_BOTH));
	}

	/**
	 * A null or empty list returns without touching save-location state. Otherwise property-set
	 * mode, the role and the SETPROPERTIES location stay set after the loop, so callers must reset
	 * them.
	 */
	protected void loadOptions(OMRAdapter omr, String propertySetRole, IPromptDefinitionValue[] definitions) throws MdException, RemoteException {
		if (definitions == null || definitions.length == 0) return;
		setUsePropertySet(true);
		setSetRole(propertySetRole);
		setSaveLocationFlag(USE_PROPERTYSET_SETPROPERTIES);
		for (int i = 0; i < definitions.length; i++) {
			loadDefinition(omr, definitions[i]);
		}
	}

	/**
	 * Order matters: the read and write property sets come first, and then resetSaveLocations is
	 * needed before Both-access prompts are loaded from plain properties. Without it, those
	 * prompts would be read from the write role's property set.
	 */
	protected void loadDefinitions(OMRAdapter omr) throws MdException, RemoteException {
		loadOptions(omr, PROPERTY_SET_ACCESS_READ, getPromptDefinitionsWithUserInfo(ACCESS_TYPE, ACCESS_TYPE_READ));
		loadOptions(omr, PROPERTY_SET_ACCESS_WRITE, getPromptDefinitionsWithUserInfo(ACCESS_TYPE, ACCESS_TYPE_WRITE));

		resetSaveLocations();
		loadDefinitions(omr, getAccessBothOptions());

		loadLegacyOptions(omr);
	}

	/**
	 * COMPRESS and ENCRYPT are looked up directly, and the remaining names under the MACROOPTIONS
	 * role. A name is loaded only when both a stored property and a prompt definition with that
	 * name exist.
	 */
	protected void loadLegacyOptions(OMRAdapter omr) throws MdException, RemoteException {
		resetSaveLocations();
		loadLegacyDefinition(omr, COMPRESS, USE_PROPERTIES_DIRECTLY);
		loadLegacyDefinition(omr, ENCRYPT, USE_PROPERTIES_DIRECTLY);

		setUsePropertySet(true);
		setSaveLocationFlag(USE_PROPERTYSET_PROPERTIES);
		setSetRole("MACROOPTIONS");
		loadLegacyDefinition(omr, "SEGSIZE", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "ASYNCINDEX", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "PARTSIZE", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "MAXGEN", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "NUMGEN", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "GENYEAR", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "SYNCADD", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "UNIQUESAVE", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "IOBLOCKSIZE", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "BYNOEQUALS", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "NOINDEX", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "THREADNUM", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "WHERENOINDEX", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "ENDOBS", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "STARTOBS", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "VERBOSE", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "NETPACKSIZE", USE_PROPERTYSET_PROPERTIES);
		loadLegacyDefinition(omr, "BYSORT", USE_PROPERTYSET_PROPERTIES);
	}

	private void loadLegacyDefinition(OMRAdapter omr, String name, int location) throws MdException, RemoteException {
		Property prop = findProperty(omr, name, location);
		IPromptDefinitionValue def = getPromptDefinitionValue(name);
		if (prop != null && def != null)
			def.loadFromOMR(omr, prop);
	}

	/**
	 * Returns to plain-property mode with an empty role, undoing what loadOptions and saveOptions
	 * leave behind.
	 */
	private void resetSaveLocations() {
		setUsePropertySet(false);
		setSaveLocationFlag(USE_PROPERTIES_DIRECTLY);
		setSetRole("");
	}

	/**
	 * Does nothing when unchanged. Values are written in the same layout that loadDefinitions
	 * reads. The changed flag is cleared only after every save returns, so an exception leaves it
	 * set.
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		if (!isChanged()) return;

		saveOptions(omr, PROPERTY_SET_ACCESS_READ, getPromptDefinitionsWithUserInfo(ACCESS_TYPE, ACCESS_TYPE_READ));
		saveOptions(omr, PROPERTY_SET_ACCESS_WRITE, getPromptDefinitionsWithUserInfo(ACCESS_TYPE, ACCESS_TYPE_WRITE));

		resetSaveLocations();
		saveDefinitions(omr, getAccessBothOptions());
		saveLegacyOptions(omr);

		setChanged(false);
	}

	/**
	 * Mirrors loadOptions: an empty or null list is skipped, and the property-set mode stays set
	 * for the caller to reset.
	 */
	protected void saveOptions(OMRAdapter omr, String propertySetRole, IPromptDefinitionValue[] definitions) throws MdException, RemoteException {
		if (definitions == null || definitions.length == 0) return;

		setUsePropertySet(true);
		setSetRole(propertySetRole);
		setSaveLocationFlag(USE_PROPERTYSET_SETPROPERTIES);
		saveDefinitions(omr, definitions);
	}

	/**
	 * Mirrors loadLegacyOptions, with the same names and the same storage locations, so a later
	 * load finds each value where it was saved.
	 */
	protected void saveLegacyOptions(OMRAdapter omr) throws MdException, RemoteException {
		resetSaveLocations();

		saveLegacyDefinition(omr, COMPRESS, USE_PROPERTIES_DIRECTLY);
		saveLegacyDefinition(omr, ENCRYPT, USE_PROPERTIES_DIRECTLY);

		setUsePropertySet(true);
		setSaveLocationFlag(USE_PROPERTYSET_PROPERTIES);
		setSetRole("MACROOPTIONS");
		saveLegacyDefinition(omr, "SEGSIZE", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "ASYNCINDEX", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "PARTSIZE", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "MAXGEN", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "NUMGEN", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "GENYEAR", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "SYNCADD", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "UNIQUESAVE", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "IOBLOCKSIZE", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "BYNOEQUALS", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "NOINDEX", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "THREADNUM", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "WHERENOINDEX", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "ENDOBS", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "STARTOBS", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "VERBOSE", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "NETPACKSIZE", USE_PROPERTYSET_PROPERTIES);
		saveLegacyDefinition(omr, "BYSORT", USE_PROPERTYSET_PROPERTIES);
	}

	/**
	 * The definition is saved only when findProperty already finds a stored property of that name.
	 */
	private void saveLegacyDefinition(OMRAdapter omr, String name, int flag) throws MdException, RemoteException {
		IPromptDefinitionValue def = getPromptDefinitionValue(name);
		Property prop = findProperty(omr, name, flag);
		if (def != null && prop != null)
			saveDefinition(omr, def, flag);
	}

	/**
	 * Builds a fresh model from the current model and the new owner through the constructor.
	 */
	protected IPromptModel copyObject(IObject newOwner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
		// The copy gets the constructor's defaults for location, access type, flag and table, not
		// this instance's state.
		return new PhysicalTablePromptModel(getModel(), newOwner);
	}

}
