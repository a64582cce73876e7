/*
 * Models one validation rule of a data-validation transform, of type Missing, Invalid, Duplicate
 * or Custom, and moves it to and from repository metadata through an OMRAdapter. The constructor
 * picks the per-type action lists and mints default IDs. saveToOMR builds a graph: an Event with
 * Actions property sets and Action properties, FeatureMaps with column targets, TextStores holding
 * tokenized expressions and, for Custom, a condition Transformation plus child custom-condition
 * records. loadFromOMR walks the same graph back into fields. Repository object IDs are kept as
 * strings, many minted lazily by their getters, and updateIDs remaps them afterwards. Display
 * actions and stored meta actions are paired by index across two lists, and a static
 * tables-to-check map is shared by every instance.
 */
package com.ralnoro.etl.models.job.transforms.dataValidation;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.ExpressionParser;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the editable state of one validation rule; each repository object it writes keeps an ID,
 * name and role in a field trio, so a later save reuses the same objects instead of making new
 * ones.
 */
public class DataValidationRecord extends AbstractPersistableObject 
{
	/**
	 * Names and roles given to repository objects; lookups compare them case-insensitively with
	 * equalsIgnoreCase, while saves write them exactly as spelled here.
	 */
	public final static String EXPRESSION         = "Expression";
	public final static String TRANSLATION        = "Translation";
	public final static String BLANKS             = "Blanks";
	public final static String ACTIONS            = "Actions";
	public final static String ACTION             = "Action";
	public final static String TRUE               = "TRUE";
	public final static String FALSE              = "FALSE";
	public final static String LOOKUP             = "Lookup";
	public final static String TABLE              = "Table";
	public final static String TOKENIZEDCONDITION = "TokenizedCondition";
	public final static String TRANSLATE          = "Translate";
	public final static String EXCEPTION          = "Exception";
	public final static String CONDITION          = "Condition";
	public final static String SETVALUETO         = "SetValueTo";
	public final static String TRANSLATEEXCEPTION = "TranslateException";


	/**
	 * Compared with equals in most methods, so "missing" would match none of the per-type
	 * branches; only the constructor's Custom test ignores case.
	 */
	protected String m_validationType; // Missing, Invalid, Duplicate, Custom
	
	/**
	 * Set to the validation type by the constructor and read back from the Event on load;
	 * saveToOMR writes getValidationType() as the condition, not this field.
	 */
	private String m_Event_Condition;
	private String m_Event_Name;

	/**
	 * ID, name and role of the Actions property set with role TRUE, the only set the Missing,
	 * Invalid and Duplicate types use.
	 */
	private String m_PropertySetTrue_ID;
	private String m_PropertySetTrue_Name;
	private String m_PropertySetTrue_Role;

	/**
	 * The FALSE-role Actions property set, used only by the Custom type.
	 */
	private String m_PropertySetFalse_ID;
	private String m_PropertySetFalse_Name;
	private String m_PropertySetFalse_Role;

	/**
	 * ID of the PropertyType that every Property made by saveToOMR is owned by; it is minted on
	 * the first save if still null.
	 */
	private String m_PropertyType_ID;
	private String m_PropertyTrue_PS1_ID;
	private String m_PropertyTrue_PS1_Name;
	/**
	 * On a Missing, Invalid or Duplicate load this holds the stored meta action; on a Custom load
	 * it holds the display action, which Custom save converts back with getMetaAction.
	 */
	private String m_PropertyTrue_PS1_DefVal;
	private String m_PropertyFalse_PS1_ID;
	private String m_PropertyFalse_PS1_Name;
	private String m_PropertyFalse_PS1_DefVal;
	/**
	 * Reached through two getter pairs: getPropertyException_ID, which mints a value when null,
	 * and get_PropertyExceptionTrue_ID, which does not.
	 */
	private String m_PropertyException_ID;
	private String m_PropertyException_Name;
	private String m_PropertyException_DefVal;
	private String m_FeatureMap1_ID;
	private String m_FeatureMap1_Name;
	private String m_FeatureMap1_Role;
	/**
	 * Single target column of the Missing and Invalid types; its setter also manages listener
	 * registration on the transform model.
	 */
	private IColumn m_Column_FM1;
	/**
	 * Target columns of the Duplicate type, in the order they are written as FeatureMap targets.
	 */
	private ArrayList m_ColumnList_FM1;
	private String m_PropertyTablesToCheck_ID;
	private String m_PropertyTablesToCheck_Name;
	private String m_PropertyTablesToCheck_Role;
	/**
	 * Stored meta value of the Duplicate "Table" property, one of the values put into the
	 * tables-to-check map ("SOURCE" or "TARGET").
	 */
	private String m_PropertyTablesToCheck_MetaValue;
	private String m_Property_FM1_ID;
	private String m_Property_FM1_Name;
	/**
	 * Default value of the Invalid type's Blanks property; saveToOMR writes "No" when this is null
	 * or empty.
	 */
	private String m_Property_FM1_DefVal;
	/**
	 * TextStore holding the tokenized expression; keeping its ID lets a later save overwrite the
	 * same TextStore.
	 */
	private String m_TextStore_FM1_ID;
	private String m_TextStore_FM1_Name;
	private String m_TextStore_FM1_StoredText;
	/**
	 * ID of the Lookup FeatureMap of the Invalid type, minted lazily by its getter.
	 */
	private String m_FeatureMap2_EV1_ID;
	private String m_FeatureMap2_EV1_TransformRole;
	/**
	 * Column that Invalid values are looked up in; it becomes the single feature source of the
	 * Lookup FeatureMap.
	 */
	private IColumn m_LookupColumn;
	
	/**
	 * Display form of the action, an entry of m_actionList; saves convert it to the matching meta
	 * action.
	 */
	private String m_sAction;
	/**
	 * Expression in its readable, detokenized form; it is tokenized against the target table's
	 * columns only when saved.
	 */
	private String m_sExpression;
	private String m_sCustomAction;
	private boolean m_bExceptionFlag;
	
	/**
	 * ID of the condition Transformation that the Custom type attaches as the Event's source
	 * transformation.
	 */
	private String m_Transformation_EV1_ID;
	private String m_Transformation_EV1_Name;
	private String m_Transformation_EV1_TransformRole;
	
	/**
	 * Exception child property hung under the TRUE action property of a Custom record; its default
	 * value is written as given, and loads default it to "No".
	 */
	private String m_Property_TrueExceptionChkBox_ID;
	private String m_Property_TrueExceptionChkBox_Name;
	private String m_Property_TrueExceptionChkBox_Role;
	private String m_Property_TrueExceptionChkBox_DefVal;

	private String m_Property_FalseExceptionChkBox_ID;
	private String m_Property_FalseExceptionChkBox_Name;
	private String m_Property_FalseExceptionChkBox_Role;
	private String m_Property_FalseExceptionChkBox_DefVal;

	/**
	 * Owning transform model; the constructor reads its model for the superclass, and column
	 * setters register listeners on it.
	 */
	private DataValidationTransformModel m_dvTransformModel;
	/**
	 * Meta actions for this record's type, index-aligned with m_actionList so getAction and
	 * getMetaAction can translate by position.
	 */
	protected List m_metaActionList;
	
	/**
	 * Child condition records for the TRUE and FALSE outcomes of a Custom rule; the constructor
	 * creates them only for the Custom type, so they stay null otherwise.
	 */
	private ModelList m_lCustomTrue;
	private ModelList m_lCustomFalse;
	
	/**
	 * Backing flag of isRemoveThisRecord and setRemoveThisRecord, set when a load finds no
	 * matching FeatureMap.
	 */
	private boolean bThisRecordChangedSincePreviousSave = false;

	
	/**
	 * Event names handed to the custom-condition ModelLists, one triple per list, in added,
	 * removed, moved order.
	 */
	public final static String CUSTOM_CONDITION_TRUE_ADDED    = "DVR:CustomConditionTrueAdded";
	public final static String CUSTOM_CONDITION_TRUE_REMOVED  = "DVR:CustomConditionTrueRemoved";
	public final static String CUSTOM_CONDITION_TRUE_MOVED    = "DVR:CustomConditionTrueMoved";
	public final static String CUSTOM_CONDITION_FALSE_ADDED   = "DVR:CustomConditionFalseAdded";
	public final static String CUSTOM_CONDITION_FALSE_REMOVED = "DVR:CustomConditionFalseRemoved";
	public final static String CUSTOM_CONDITION_FALSE_MOVED   = "DVR:CustomConditionFalseMoved";

	/**
	 * Shared by every instance and replaced with a fresh map by each constructor call; it is
	 * filled only for the Duplicate type, so display-list getters refill it when they find it
	 * empty.
	 */
	protected static Map m_hTablesToCheck;
	/**
	 * Display texts of the actions, built from m_metaActionList by makeActionList so the two lists
	 * have equal length and matching order.
	 */
	protected List m_actionList;

	public static int EXPRESSION_INT = 0;
	public static int TRANSLATION_INT = 1;
	
	// The following flag is set if anything changes in the record at load time
	protected boolean m_bRecordChangedAtLoadTime = false;

	/**
	 * Supplies the name used when no name has been set, taken from the DefaultName resource key.
	 */
	protected String getDefaultName()
	{
		return RB.getStringResource("DataValidationRecord.DefaultName.txt");
	}
	/**
	 * Adds no record-specific check, so the result is exactly the superclass's changed state.
	 */
	public boolean isChanged()
	{
		if ( super.isChanged() )
			return true;
		return false;
	}

	/**
	 * Checks per-type requirements on top of the superclass: Missing and Invalid need a column,
	 * Invalid also a lookup column, Duplicate a non-empty column list, and Custom needs every
	 * child condition in both lists complete. m_validationType must be non-null. Example: an
	 * Invalid record with a column but no lookup column passes the first test and fails the third.
	 */
	public boolean isComplete()
	{
		if ( ! super.isComplete() )
			return false;
		
		boolean bIsComplete = true;

		// necessary, not sufficient
		if ( m_validationType.equals("Missing") ||
			 m_validationType.equals("Invalid") )
		{
			if ( getColumn_FM1() == null )
				return false;
		}
		
		if ( m_validationType.equals("Duplicate") )
		{
			// getColumnList_FM1 creates an empty list when none is set, so in practice only the
			// size test can fail here.
			if ( getColumnList_FM1() == null ||
				 getColumnList_FM1().size() == 0 )
				return false;
		}
		
		if ( m_validationType.equals("Invalid") )
		{
			if ( getLookupColumn_FM2() == null )
				return false;
		}

		// For Custom, both child lists must exist; the constructor creates them only when the type
		// is Custom.
		if ( m_validationType.equals("Custom") )
		{
			List lColumnsToAssign = null;
			DataValidationCustomConditionRecord oCustomRecord_k;
			lColumnsToAssign = getCustomTrueTypeRecords();
			for ( int k=0; k<lColumnsToAssign.size(); k++ )
			{
				oCustomRecord_k = (DataValidationCustomConditionRecord)lColumnsToAssign.get(k);
				if ( ! oCustomRecord_k.isComplete() )
				{
					return false;
				}
			}
			
			lColumnsToAssign = getCustomFalseTypeRecords();
			for ( int k=0; k<lColumnsToAssign.size(); k++ )
			{
				oCustomRecord_k = (DataValidationCustomConditionRecord)lColumnsToAssign.get(k);
				if ( ! oCustomRecord_k.isComplete() )
				{
					return false;
				}
			}
		}

		// Reached only when no per-type rule returned false, so this is always true.
		return bIsComplete;
	}

	/**
	 * Method getReasonsIncomplete.
	 * @return List
	 * 
	 * This method looks through its attributes and returns a list of strings
	 * which tell the user what is missing to make the object complete.
	 */
	public List getReasonsIncomplete( int iMachineRow )
	{
		// Calls the superclass version for its side effects; the list returned here is built only
		// from this record's own checks.
		super.getReasonsIncomplete();
		
		// Converts the zero-based machine row to the one-based row shown to users; row text is
		// added only when the result is positive. Example: machine row 0 gives "row 1", while -1
		// gives no row text.
		int iUserRow = iMachineRow+1;
		List lReasons = new ArrayList();
 
		// necessary, not sufficient
        if ( m_validationType.equals( "Missing" ) || 
		     m_validationType.equals( "Invalid" )  )
        {
            if ( getColumn_FM1() == null )
            {
                // Formats the MissingColumn pattern with the tab title and optional row text,
                // giving arguments {0} and {1}.
                String sTab = DataValidationTransformModel.getDataValidationTabTitle(this);
                String sRow = "";
				if ( iUserRow > 0 )
				{
					String[] saRowNumber = {Integer.toString( iUserRow )};
					sRow = MessageFormat.format( RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber );
				}
				String[] saTabAndColumn = {sTab,sRow};
                lReasons.add( MessageFormat.format( RB.getStringResource("DataValidationRecord.MissingColumn.txt"),
            										saTabAndColumn ) );
            }
        }

		if ( m_validationType.equals( "Invalid" ) )
        {
            if ( getLookupColumn_FM2() == null )
            {
                String sTab = DataValidationTransformModel.getDataValidationTabTitle(this);
                String sRow = "";
				if ( iUserRow > 0 )
				{
					String[] saRowNumber = {Integer.toString( iUserRow )};
					sRow = MessageFormat.format( RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber );
				}
				String[] saTabAndColumn = {sTab,sRow};
                lReasons.add( MessageFormat.format( RB.getStringResource("DataValidationRecord.MissingLookupColumn.txt"),
            										saTabAndColumn ) );
            }            
        }

		// Duplicate reuses the MissingColumn message, so users see the same text as for a missing
		// single column.
		if ( m_validationType.equals( "Duplicate" ) )
        {
            if ( getColumnList_FM1() == null ||
                 getColumnList_FM1().size() == 0 )
            {
                String sTab = DataValidationTransformModel.getDataValidationTabTitle(this);
                String sRow = "";
				if ( iUserRow > 0 )
				{
					String[] saRowNumber = {Integer.toString( iUserRow )};
					sRow = MessageFormat.format( RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber );
				}
				String[] saTabAndColumn = {sTab,sRow};
                lReasons.add( MessageFormat.format( RB.getStringResource("DataValidationRecord.MissingColumn.txt"),
            										saTabAndColumn ) );
            }            
        }
        
		// Each child adds its own reasons, given the parent's machine row and its position k
		// within its TRUE or FALSE list.
		if ( m_validationType.equals( "Custom" ) )
		{
			List lColumnsToAssign = null;
			DataValidationCustomConditionRecord oCustomRecord_k;
			lColumnsToAssign = getCustomTrueTypeRecords();
			for ( int k=0; k<lColumnsToAssign.size(); k++ )
			{
				oCustomRecord_k = (DataValidationCustomConditionRecord)lColumnsToAssign.get(k);
				lReasons.addAll( oCustomRecord_k.getReasonsIncomplete( iMachineRow, k ) );
			}
			
			lColumnsToAssign = getCustomFalseTypeRecords();
			for ( int k=0; k<lColumnsToAssign.size(); k++ )
			{
				oCustomRecord_k = (DataValidationCustomConditionRecord)lColumnsToAssign.get(k);
				lReasons.addAll( oCustomRecord_k.getReasonsIncomplete( iMachineRow, k ) );
			}
		}

		// An empty list means nothing was found missing.
		return lReasons;
	}
	
	/**
	 * Builds a new record of the given type with default names and freshly minted IDs; sEventFQID
	 * becomes this record's ID, which saveToOMR uses as the Event's ID. dvTransformModel must be
	 * non-null because its model is passed to the superclass.
	 */
	public DataValidationRecord( String sEventFQID,
	                             DataValidationTransformModel dvTransformModel,
	                             String sValidationType )
	{
		super( sEventFQID, dvTransformModel.getModel() );

		// set meta action list, action list, and tables to check list
		// based on the type of data validation record
		m_dvTransformModel = dvTransformModel;
		// The type must be set first, since the list loaders and later defaults all depend on it.
		setValidationType( sValidationType );
		// The meta list must exist before makeActionList, which turns each meta action into its
		// display text by position.
		m_metaActionList = loadMetaActionList( sValidationType );
		// Replaces the static map shared by all records; building a non-Duplicate record leaves it
		// empty until a display-list getter refills it.
		fillTablesToCheckMap( sValidationType );
		m_actionList = makeActionList( m_metaActionList, sValidationType );
		
		// Set the properties of the model record to defaults for this validation type
		setEvent_Condition( sValidationType );
		// Event condition and name both start as the type string, e.g. "Duplicate".
		setEvent_Name( sValidationType );
		setPropertySetTrue_ID( createIDForNewObject() );
		setPropertySetTrue_Name( ACTION );
		setPropertySetTrue_Role(TRUE);
		setPropertyTrue_PS1_ID(createIDForNewObject());
		setPropertyTrue_PS1_Name(ACTION);
		setFeatureMap1_ID(createIDForNewObject());
		setFeatureMap1_Name(ACTION);
		setFeatureMap1_Role(sValidationType);
		// Child lists are made only for Custom, compared ignoring case; other types keep null
		// lists, which updateIDs tolerates.
		if ( sValidationType.compareToIgnoreCase("Custom") == 0 )
		{
			m_lCustomTrue = createCustomTrueList();
			m_lCustomFalse = createCustomFalseList();
		}
	}
	
	/**
	 * Writes this record into the repository as an Event and its sub-objects, reusing stored IDs
	 * so repeated saves update the same objects. The Event is added to the classifier map's
	 * triggered events; the type then decides the graph: an action FeatureMap over one column or
	 * several columns, or a condition Transformation with TRUE and FALSE branches. iMachineRow is
	 * used only for warning text.
	 */
	public void saveToOMR ( OMRAdapter omr,
							ClassifierMap classifierMap,
							int iMachineRow )
		throws MdException, RemoteException
	{
		PropertySet actPS;
		Property actProp;
		String type;
		
		String sValidationType = getValidationType();
		// Mints the PropertyType ID on first save and keeps it, so later saves reuse the same
		// PropertyType.
		if ( getPropertyType_ID() == null )
		{
			setPropertyType_ID( createIDForNewObject() );
		}
		PropertyType propType = (PropertyType) omr.acquireOMRObject( getPropertyType_ID(),
																	 "PropertyType"
																   );
	    // Every property of this record is typed VARCHAR through this PropertyType, named after
	    // the validation type.
	    propType.setSQLType( java.sql.Types.VARCHAR );
		propType.setName( sValidationType );
		
		Event event = (Event) omr.acquireOMRObject( this.getID(),	"Event" );
		event.setName( this.getEvent_Name() );
    	// The condition written is the validation type itself, which loadFromOMR later matches
    	// against "Missing", "Invalid" and "Duplicate".
    	event.setCondition( getValidationType() );
        classifierMap.getTriggeredEvents( false ).add( event );

	    if ( sValidationType.equals( "Missing" ) ||
	    	 sValidationType.equals( "Invalid" ) ||
	    	 sValidationType.equals( "Duplicate" ) )
	    {
			// set up action propertyset with owner event, "TRUE" role
			PropertySet actionPS = null;
			// An Event that already has property sets reuses its first one; only a bare Event gets
			// a new TRUE Actions set.
			if ( event.getPropertySets().size() == 0 )
			{
				type = "TRUE";
				actionPS = makeActionPropertySet( type, event, this.getPropertySetTrue_ID(), omr );
			}
			else
			{
				actionPS = (PropertySet)event.getPropertySets().get(0);
			}
			
			// set up action property with owner propertyset, role
			Property prop = null;
			// Likewise the first existing property is reused; a new Action property gets role TRUE
			// and the stored property ID.
			if ( actionPS.getProperties().size() == 0 )
			{
				prop = makeProperty( ACTION,
					     				 propType,
					     				 this.getPropertyTrue_PS1_ID(),
					     				 omr );
				prop.setPropertyRole(TRUE);
			}
			else
			{
				prop = (Property)actionPS.getProperties().get(0);
			}
			
			// set action default value
			String metaAction = getMetaAction( getAction() );
			prop.setDefaultValue( metaAction );
			
			// Clearing first leaves the set holding exactly this one property after every save.
			AssociationList lProp = actionPS.getSetProperties();
			lProp.clear();
			lProp.add( prop );
			
		    if ( sValidationType.equals( "Missing" ) ||
		    	 sValidationType.equals( "Invalid" ) )
		    {
		    	// Starts empty, so a missing column yields a FeatureMap with no targets instead of
		    	// stopping the save.
		    	List columnList = new ArrayList(1);
		    	if ( this.getColumn_FM1() == null )
		    	{
		    		String sTab = DataValidationTransformModel.getDataValidationTabTitle(this);
		            String sRow = "";
					// Row text appears only when iMachineRow is above 0, so a rule on the first
					// machine row is logged without a row number.
					if ( iMachineRow > 0 )
					{
				        String[] saRowNumber = {Integer.toString( iMachineRow + 1 )};
				        sRow = MessageFormat.format( RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber );
					}
					String[] saTabAndColumn = {sTab, sRow};
			        ModelLogger.getDefaultLogger().warn(
			        		MessageFormat.format( RB.getStringResource("DataValidationRecord.MissingColumn.txt"), saTabAndColumn )
			        		);
		    	}
		    	else
		    	{
			    	// Looks up the repository Column by the model column's ID; a null result
			    	// leaves the target list empty.
			    	Column column =(Column)omr.acquireOMRObject(this.getColumn_FM1().getID(),"Column");
			    	if ( column != null )
			    	{
				    	// remove all columns from list and add the current column
				    	columnList.clear();
				    	columnList.add( column );
			    	}
		    	}

		    	// Creates or reuses the FeatureMap under the action property with this column as
		    	// its target, then sets its role to the stored FeatureMap1 role, the validation
		    	// type by default.
		    	FeatureMap fm = makeActionFeatureMap( prop,
		    								   	     columnList,
				    								 this.getFeatureMap1_ID(),
															   omr );
		    	fm.setTransformRole( this.getFeatureMap1_Role() );
				// The expression is tokenized against the target table's columns, so it is written
				// only when the transform has a target table.
				if ( this.getDataValidationTransformModel().getTargetTable() != null )
				{
					PhysicalTable m_targetTable = (PhysicalTable) omr.acquireOMRObject(
					    		this.getDataValidationTransformModel().getTargetTable().getID(),
					    		"Column"
					                                                       );
				    AssociationList targetColumnsList = m_targetTable.getColumns();

					String sExpression = this.getExpression();
					makeExpression( sExpression, m_targetTable, targetColumnsList, fm, omr );
				}

		    	if ( sValidationType.equals( "Invalid" ) )
		    	{
		    		// makeProperty returns null for a null or empty ID, so getProperty_FM1_ID must
		    		// be set beforehand, for instance by createProperty_FM1_ID.
		    		Property blanksProp = makeProperty( BLANKS, propType, this.getProperty_FM1_ID(), omr );
		    		blanksProp.setAssociatedObject( fm );
					String blanksValue = this.getProperty_FM1_DefVal();
					if ( blanksValue == null ||
						 blanksValue.equals( "" )  )
					{
						blanksValue = "No";
					}
					blanksProp.setDefaultValue( blanksValue );
					blanksProp.setPropertyRole( BLANKS);

					// The Lookup FeatureMap becomes the Event's only source transformation because
					// the list is cleared before it is added.
					FeatureMap lookupFM = (FeatureMap) this.makeObject( LOOKUP, 
						   	   						 					"FeatureMap",
						   	   						 					this.getFeatureMap2_EV1_ID(), 
									 								   	omr                         );
					lookupFM.setTransformRole(LOOKUP);
					AssociationList sourceTrans = event.getSourceTransformations(false);
					sourceTrans.clear();
					sourceTrans.add( lookupFM );
					event.setSourceTransformations( sourceTrans );

					if ( this.getLookupColumn_FM2() == null )
			    	{
			    		String sTab = DataValidationTransformModel.getDataValidationTabTitle(this);
			            String sRow = "";
						if ( iMachineRow > 0 )
						{
					        String[] saRowNumber = {Integer.toString( iMachineRow + 1 )};
					        sRow = MessageFormat.format( RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber );
						}
						String[] saTabAndColumn = {sTab, sRow};
				        ModelLogger.getDefaultLogger().warn(
				        		MessageFormat.format( RB.getStringResource("DataValidationRecord.MissingLookupColumn.txt"),
				        							  saTabAndColumn 
				        		                  )
				        		                           );
			    	}
			    	else
			    	{
						// The lookup column becomes the only feature source of the Lookup
						// FeatureMap; if the repository returns null, the existing sources are
						// left unchanged.
						Column lookupColumn = (Column)omr.acquireOMRObject( this.getLookupColumn_FM2().getID(),
																			"Column"                         );
						if ( lookupColumn != null )
						{
							AssociationList featureSource = lookupFM.getFeatureSources(false);
							featureSource.clear();
						    featureSource.add( lookupColumn );
							lookupFM.setFeatureSources( featureSource );
						}
			    	}
		    	}
		    } // end if Missing, Invalid (save)
		    else if ( sValidationType.equals( "Duplicate" ) )
		    {
		    	// With no columns, only a warning is logged and no FeatureMap or Table property is
		    	// written.
		    	if ( getColumnList_FM1() == null ||
		    		 getColumnList_FM1().size() == 0 )
		    	{
				        ModelLogger.getDefaultLogger().warn(
				        		RB.getStringResource("DataValidationRecord.MissingDuplicateColumn.txt")
				        		                           );
		    	}
		    	else
		    	{
		    		List oIColumnList = getColumnList_FM1();
		    		List columnList = new ArrayList();
		    		// Null list entries and columns the repository cannot resolve are skipped, so
		    		// the targets may be fewer than the model columns.
		    		for ( int i=0; i<oIColumnList.size(); i++ )
		    		{
		    			if ( oIColumnList.get( i ) != null )
		    			{
			    			Column column =(Column)omr.acquireOMRObject(((IColumn)oIColumnList.get( i )).getID(),
			    					                                    "Column"                                );
			    			if ( column != null )
			    			{
			    				columnList.add( column );
			    			}
		    			}
		    		}

		    		// The FeatureMap and Table property are written only when at least one column
		    		// resolved.
		    		if ( columnList != null && columnList.size() > 0 )
		    		{
			    		FeatureMap fm = makeActionFeatureMap( prop,
			    									   	      columnList,
			    											  this.getFeatureMap1_ID(),
						   									  omr                      );
			    		fm.setTransformRole( "Duplicate" );

			    		// Needs a non-empty tables-to-check ID, which
			    		// createPropertyTablesToCheck_ID supplies; its default value stores the
			    		// meta value, e.g. "SOURCE".
			    		Property tableProp = makeProperty( TABLE, propType, this.getPropertyTablesToCheck_ID(), omr );
			    		tableProp.setAssociatedObject( fm );
						tableProp.setPropertyRole( TABLE );
						tableProp.setDefaultValue( this.getPropertyTablesToCheck_MetaValue() );
		    		}
		    	}
		    }
	    } // End if Missing, Invalid, Duplicate (Save)
        else // Custom
        {
        	// There is one Event that has a transformation and two propertysets -
        	// TRUE and FALSE each with one action
        	
        	Transformation condition = (Transformation)makeObject( CONDITION,
								    		  "Transformation",
								    		  this.getTransformation_EV1_ID(),
        	                                                                  omr );
        	// loadFromOMR's getCondition finds the condition only by this role, so the role must
        	// match TOKENIZEDCONDITION.
        	condition.setTransformRole( TOKENIZEDCONDITION );
        	AssociationList sourceTrans = event.getSourceTransformations(false);
        	// Clearing makes the condition the Event's only source transformation.
        	sourceTrans.clear();
        	sourceTrans.add( condition );

		    // Unlike the other branch, the target table is used without a null test, so a Custom
		    // save needs a target table.
		    PhysicalTable m_targetTable = (PhysicalTable) omr.acquireOMRObject(
	    		this.getDataValidationTransformModel().getTargetTable().getID(),
	    		"Column"
		    );
		    AssociationList targetColumnsList = m_targetTable.getColumns();

        	String text = this.getExpression();
			makeExpression( text, m_targetTable, targetColumnsList, condition, omr );

			// this code creates propertysets for TRUE and FALSE and gives Event ownership to the
			// propertysets //
			for ( int j=0; j<2; j++ )
			{
				actPS = null; // property set for TRUE or FALSE
				if ( j == 1 )
				{
					type = TRUE;
					// While the Event holds at most one property set, the set is acquired from the
					// stored TRUE ID; once it holds more, the set whose role is TRUE is picked,
					// the last match winning.
					if ( event.getPropertySets().size() <= 1 )
					{
						actPS = makeActionPropertySet( type, event, this.getPropertySetTrue_ID(), omr );
					}
					else
					{
						AssociationList list = event.getPropertySets();
						for ( int i=0; i<list.size(); i++ )
						{
							PropertySet ps = (PropertySet)list.get(i);
							if ( ps.getSetRole().equalsIgnoreCase( TRUE ) )
							{
								actPS = ps;
							}
						}
					}
				
					// this section creates Property objects for TRUE or FALSE and gives
					// PropertySet ownership to the Actions propertySet //
					actProp = null;
					// The first existing property in the set is reused; otherwise an Action
					// property is made with the stored TRUE property ID.
					if ( actPS.getSetProperties().size() > 0 )
					{
						actProp = (Property)actPS.getSetProperties().get(0);
					}
					else
					{
						actProp = makeProperty( ACTION, propType, this.getPropertyTrue_PS1_ID(), omr );
					}
					actProp.setAssociatedPropertySet( actPS );
					// The TRUE default value is held in display form, so it is converted to the
					// meta action before writing.
					String metaAction = getMetaAction( getPropertyTrue_PS1_DefVal() );
					actProp.setDefaultValue( metaAction );
					actProp.setName(getPropertyTrue_PS1_Name());
				

					actProp.setPropertyRole( TRUE );

					Property oPropertyException_TRUE = null;
						// The first child property of the action property is taken as its
						// Exception property; if there is none, one is made with the TRUE checkbox
						// ID.
						if ( actProp.getProperties().size() > 0 )
						{
							oPropertyException_TRUE = (Property)actProp.getProperties().get(0);
						}
						else
						{
							oPropertyException_TRUE = this.makeProperty(
						    							EXCEPTION,
									    				propType,
									    				this.get_Property_TrueExceptionChkBox_ID(),
									    				omr                                                   );
						}
						oPropertyException_TRUE.setAssociatedObject( actProp );
						oPropertyException_TRUE.setPropertyRole( EXCEPTION );
						oPropertyException_TRUE.setDefaultValue( this.get_Property_TrueExceptionChkBox_DefVal() );
						
						// Clearing first lets the loop rebuild the TRUE branch's FeatureMaps
						// purely from the current child records, in list order.
						actProp.getTargetTransformations().clear();
						DataValidationCustomConditionRecord oCustomValidationRecord;
						for ( int k=0; k<m_lCustomTrue.size(); k++ )
						{
							oCustomValidationRecord = (DataValidationCustomConditionRecord)m_lCustomTrue.get(k);
							// Each child is given the target table and the action property before
							// its own save, because it attaches its FeatureMap under that
							// property.
							oCustomValidationRecord.setTargetTable( m_targetTable );
							oCustomValidationRecord.setActionProperty( actProp );
							oCustomValidationRecord.saveToOMR( omr );	
						}
				}
				else
				{
					type = FALSE;
					// Same selection as the TRUE branch, using the FALSE set ID and role.
					if ( event.getPropertySets().size() <= 1 )
					{
						actPS = makeActionPropertySet( type, event, this.getPropertySetFalse_ID(), omr );
					}
					else
					{
						AssociationList list = event.getPropertySets();
						for ( int i=0; i<list.size(); i++ )
						{
							PropertySet ps = (PropertySet)list.get(i);
							if ( ps.getSetRole().equalsIgnoreCase( FALSE ) )
							{
								actPS = ps;
							}
						}
					}
				
					// this section creates Property objects for TRUE or FALSE and gives
					// PropertySet ownership to the Actions propertySet //
					actProp = null;
					if ( actPS.getSetProperties().size() > 0 )
					{
						actProp = (Property)actPS.getSetProperties().get(0);
					}
					else
					{
						actProp = makeProperty( ACTION, propType, this.getPropertyFalse_PS1_ID(), omr );
					}
					actProp.setAssociatedPropertySet( actPS );
					String metaAction = getMetaAction( getPropertyFalse_PS1_DefVal() );
					actProp.setDefaultValue( metaAction );
					actProp.setName(getPropertyFalse_PS1_Name());
			
					actProp.setPropertyRole( FALSE );
					Property oPropertyException_FALSE = null;
					if ( actProp.getProperties().size() > 0 )
					{
						oPropertyException_FALSE = (Property)actProp.getProperties().get(0);
					}
					else
					{
						oPropertyException_FALSE = makeProperty(
						    							EXCEPTION,
									    				propType,
									    				this.get_Property_FalseExceptionChkBox_ID(),
									    				omr                                                   );
					}
						oPropertyException_FALSE.setAssociatedObject( actProp );
						oPropertyException_FALSE.setPropertyRole( EXCEPTION );
						oPropertyException_FALSE.setDefaultValue( this.get_Property_FalseExceptionChkBox_DefVal() );
						
						// FALSE-branch FeatureMaps are likewise rebuilt from m_lCustomFalse after
						// the clear; the list must be non-null here.
						actProp.getTargetTransformations( false ).clear();
						DataValidationCustomConditionRecord oCustomValidationRecord;
						for ( int k=0; k<m_lCustomFalse.size(); k++ )
						{
							oCustomValidationRecord = (DataValidationCustomConditionRecord)m_lCustomFalse.get(k);
							oCustomValidationRecord.setTargetTable( m_targetTable );
							oCustomValidationRecord.setActionProperty( actProp );
							oCustomValidationRecord.saveToOMR( omr );							
						}
					
						
				}
				
			}
				
		} // end Custom save
	}

	/**
	 * Replaces each stored repository ID that appears as a key in mapIDs with the mapped value;
	 * IDs absent from the map stay as they are. Several getters used here mint an ID when theirs
	 * is empty, so calling this can create IDs. Child condition records are remapped too.
	 */
	public void updateIDs( Map mapIDs )
	{
		super.updateIDs( mapIDs );
		
		if ( mapIDs.containsKey( get_Property_FalseExceptionChkBox_ID() ) )
		{
			set_Property_FalseExceptionChkBox_ID( 
								(String)mapIDs.get( get_Property_FalseExceptionChkBox_ID() ) );
		}
		if ( mapIDs.containsKey( get_Property_TrueExceptionChkBox_ID() ) )
		{
			set_Property_TrueExceptionChkBox_ID( 
								(String)mapIDs.get( get_Property_TrueExceptionChkBox_ID() ) );
		}
		
		if ( mapIDs.containsKey( get_PropertyExceptionTrue_ID() ) )
		{
			set_PropertyExceptionTrue_ID(
								(String)mapIDs.get( get_PropertyExceptionTrue_ID() ) );
		}
 
		if ( mapIDs.containsKey( getFeatureMap1_ID() ) )
		{
			setFeatureMap1_ID((String)mapIDs.get(getFeatureMap1_ID()));
		}

		if ( mapIDs.containsKey( getFeatureMap2_EV1_ID() ) )
		{
			setFeatureMap2_EV1_ID((String)mapIDs.get(getFeatureMap2_EV1_ID()));
		}
		
		if ( mapIDs.containsKey( getProperty_FM1_ID() ) )
		{
			setProperty_FM1_ID((String)mapIDs.get(getProperty_FM1_ID()));
		}
		
		if ( mapIDs.containsKey( getPropertyException_ID() ) )
		{
			setPropertyException_ID((String)mapIDs.get(getPropertyException_ID()));
		}

		if ( mapIDs.containsKey( getPropertyFalse_PS1_ID() ) )
		{
			setPropertyFalse_PS1_ID((String)mapIDs.get(getPropertyFalse_PS1_ID()));
		}

		// Checked a second time with the already-updated value, so it changes again only if the
		// new ID is itself a key in the map.
		if ( mapIDs.containsKey( get_Property_TrueExceptionChkBox_ID() ) )
		{
			set_Property_TrueExceptionChkBox_ID(
								(String)mapIDs.get( get_Property_TrueExceptionChkBox_ID() ));
		}
		if ( mapIDs.containsKey( get_Property_FalseExceptionChkBox_ID() ) )
		{
			set_Property_FalseExceptionChkBox_ID(
								(String)mapIDs.get( get_Property_FalseExceptionChkBox_ID() ));
		}
		if ( mapIDs.containsKey( get_PropertyExceptionTrue_ID() ) )
		{
			set_PropertyExceptionTrue_ID(
								(String)mapIDs.get( get_PropertyExceptionTrue_ID() ) );

		}
		if ( mapIDs.containsKey( getPropertyTablesToCheck_ID() ) )
		{
			setPropertyTablesToCheck_ID((String)mapIDs.get(getPropertyTablesToCheck_ID()));
		}
		if ( mapIDs.containsKey( getPropertyTrue_PS1_ID() ) )
		{
			setPropertyTrue_PS1_ID((String)mapIDs.get(getPropertyTrue_PS1_ID()));
		}
		if ( mapIDs.containsKey( getPropertyType_ID() ) )
		{
			setPropertyType_ID((String)mapIDs.get(getPropertyType_ID()));
		}
		if ( mapIDs.containsKey( getTextStore_FM1_ID() ) )
		{
			setTextStore_FM1_ID((String)mapIDs.get(getTextStore_FM1_ID()));
		}
		if ( mapIDs.containsKey( getTransformation_EV1_ID() ) )
		{
			setTransformation_EV1_ID((String)mapIDs.get(getTransformation_EV1_ID()));
		}
		// Child lists are null on non-Custom records, hence the null tests.
		List lTrueTypeRecords = getCustomTrueTypeRecords();
		if ( lTrueTypeRecords != null )
		{
			for ( int i=0; i<lTrueTypeRecords.size(); i++ )
			{
				((DataValidationCustomConditionRecord)lTrueTypeRecords.get(i)).updateIDs( mapIDs );
			}
		}
		List lFalseTypeRecords = getCustomFalseTypeRecords();
		if ( lFalseTypeRecords != null )
		{
			for ( int i=0; i<lFalseTypeRecords.size(); i++ )
			{
				((DataValidationCustomConditionRecord)lFalseTypeRecords.get(i)).updateIDs( mapIDs );
			}
		}

	}

	/**
	 * Method loadFromOMR.
	 * @param omr
	 * @param dvTransformModel
	 * @param iMachineRow
	 * @throws MdException
	 * @throws RemoteException
	 * 
	 * This method reads the Event, its Actions PropertySet, Action Property and
	 * in the Missing, Invalid and Duplicate cases connects these to the FeatureMap 
	 * for the case.  For the Custom case, it reads the Condition
	 * Transformation.
	 */
	public void loadFromOMR( OMRAdapter omr, 
							 DataValidationTransformModel dvTransformModel,
							 int iMachineRow )
		throws MdException, RemoteException
	{
		// The target table supplies quoting rules when stored expressions are detokenized; it is
		// read before any branch.
		ITable oTargetTable = dvTransformModel.getTargetTable();
		Event event = (Event)omr.acquireOMRObject(
	    		getID(), 
	    		"Event"
                                                  );
		this.setEvent_Name( event.getName() );
		this.setEvent_Condition( event.getCondition() );
		
		// The first branch is chosen by the Event's stored condition, while the Custom branch
		// below tests this record's validation type.
		if ( event.getCondition().equals( "Missing" ) ||
			 event.getCondition().equals( "Invalid" ) ||
			 event.getCondition().equals( "Duplicate" )  )
		{
			// An Event has a propertyset TRUE or FALSE;

			PropertySet actionPS = getPropertySet( event, TRUE );
			this.setPropertySetTrue_ID( actionPS.getId() );
			this.setPropertySetTrue_Name( actionPS.getName() );
			this.setPropertySetTrue_Role( actionPS.getSetRole() );
			
			// A PropertySet has a property ACTION;

			Property actionProp = getProperty( actionPS );
			// A missing Action property only logs a warning; defValue stays null, getAction(null)
			// matches no entry and the action becomes "".
			if ( actionProp == null )
			{
	            ModelLogger.getDefaultLogger().warn(RB.getStringResource("DataValidationRecord.MissingAction.txt"));
			}
			String defValue = null;
			if ( actionProp != null )
			{
				defValue = actionProp.getDefaultValue();
				this.setPropertyTrue_PS1_ID( actionProp.getId() );
				this.setPropertyTrue_PS1_Name( actionProp.getName() );	
			}
			this.setPropertyTrue_PS1_DefVal( defValue );	
			String sAction = getAction( defValue );
			this.setAction( sAction );
			

    		// Without a FeatureMap whose role equals the validation type, the record is flagged
    		// for removal, which also sets the load-time change flag, and the method returns
    		// before the final setChanged.
    		FeatureMap fm = getFeatureMap( actionProp );
			if ( fm == null )
			{
				this.setRemoveThisRecord( true );
				return;
			}
			this.setFeatureMap1_ID( fm.getId() );
			this.setFeatureMap1_Name( fm.getName() );
			this.setFeatureMap1_Role( fm.getTransformRole() );

			// FeatureMap has an expression, column, text store
    		if ( this.getValidationType().equals( "Missing" ) ||
    			 this.getValidationType().equals( "Invalid" ) )
    		{    			
    			// getColumn returns a column only when the map has exactly one target, so zero or
    			// several targets are logged as missing.
    			Column oColumn = getColumn( fm );
    			if ( oColumn == null )
    			{
    				logMissingColumn( oColumn, iMachineRow );
    			}
    			IColumn oIColumn = null;
    			if ( oColumn != null )
    			{
        			// Resolves the repository column to its model column; setColumn_FM1 then
        			// registers it with the transform model.
        			oIColumn = (IColumn)omr.acquireObject( oColumn );
        			setColumn_FM1( oIColumn, dvTransformModel );
    			}

        		TextStore text = getTextStore( fm ); 
        		if ( text != null )
        		{
        			// Keeps the TextStore ID so the next save overwrites the same TextStore
        			// instead of minting a new one.
        			this.setTextStore_FM1_ID( text.getId() );
        			this.setTextStore_FM1_StoredText( text.getStoredText() );
        		}
        		// Turns the stored tokenized text back into a readable expression using the target
        		// table's quoting; "" when the map has no TextStore.
        		String sExpression = this.getExpression( fm, oTargetTable );
        		this.setExpression( sExpression );

        		if ( this.getValidationType().equals( "Invalid" ) )
        		{
            		AssociationList transList = event.getSourceTransformations();
            		FeatureMap fmLookup = null;
            		// Takes the first Event source transformation that is a FeatureMap with role
            		// Lookup, ignoring case.
            		for ( int i=0; i<transList.size(); i++ )
            		{
            			CMetadata trans = (CMetadata)transList.get(i);
				  		if ( trans != null )
				  		{
				  			if ( trans instanceof FeatureMap )
				  			{
				  				if ( ( (FeatureMap)trans ).getTransformRole().equalsIgnoreCase( LOOKUP ) ) 
				  				{
									fmLookup = (FeatureMap)trans;
									break;
						    	}
					    	}
						}
            		}
            		
            		if ( fmLookup != null )
            		{
                		AssociationList colList = fmLookup.getFeatureSources();
        	  			// Only the first feature source is used as the lookup column.
        	  			if ( colList.size() > 0 )
        	  			{
        	  				Column lookupColumn = (Column)colList.get(0);
        	  				IColumn oLookupIColumn = null;
        	  				ITable oLookupITable = null;
        	  				oLookupIColumn = (IColumn)omr.acquireObject(lookupColumn);
        	  				if ( lookupColumn == null )
        	  				{
        	  		    		String sTab = DataValidationTransformModel.getDataValidationTabTitle(this);
        	  		            String sRow = "";
        	  					if ( iMachineRow > 0 )
        	  					{
        	  				        String[] saRowNumber = {Integer.toString( iMachineRow + 1 )};
        	  				        sRow = MessageFormat.format( RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber );
        	  					}
        	  					String[] saTabAndColumn = {sTab, sRow};
        	  			        ModelLogger.getDefaultLogger().warn(
        	  			        		MessageFormat.format( RB.getStringResource("DataValidationRecord.MissingLookupColumn.txt"),
        	  			        							  saTabAndColumn 
        	  			        		                  )
        	  			        		                           );
        	  					
        	  				}
        	  				setLookupColumn_FM2( oLookupIColumn, dvTransformModel );

        	  				// The lookup column's table is loaded from the repository and attached
        	  				// to the model column so its table is known.
        	  				if ( lookupColumn != null && lookupColumn.getTable() != null )
        	  				{
        	  					oLookupITable = (ITable)omr.acquireObject( lookupColumn.getTable() );
        					    oLookupITable.loadFromOMR( omr );
        	  				}
    					    oLookupIColumn.setTable( oLookupITable );
        	  			}
            		}

            		AssociationList propList = fm.getProperties();
            		Property blanksProperty = null;
            		// Picks the first property with role Blanks; if none exists, the Blanks ID,
            		// name and default keep their earlier values.
            		for ( int i=0; i<propList.size(); i++ )
            		{
            			Property prop = (Property)propList.get(i);
            			if ( prop.getPropertyRole().equalsIgnoreCase( BLANKS ) )
            			{
            				blanksProperty = prop;
            				break;
            			}
            		}
            		if ( blanksProperty != null )
            		{ 				
    	  				this.setProperty_FM1_ID( blanksProperty.getId() );
    	  				this.setProperty_FM1_Name( blanksProperty.getName() );
    	  				this.setProperty_FM1_DefVal( blanksProperty.getDefaultValue() );
            		}
        		}
    		}
			// FeatureMap has a list of columns and a property
    		else if ( this.getValidationType().equals( "Duplicate" ) )
    		{
    			// Each non-null target becomes a model column; null entries are logged as missing
    			// and skipped.
    			List columnList = getColumnList( fm );
    			List oIColumnList = new ArrayList();
    			for ( int i=0; i<columnList.size(); i++ )
    			{
    				Column oColumn = (Column)columnList.get(i);
    				if ( oColumn == null )
    				{
        				logMissingColumn( oColumn, iMachineRow );
    				}
    				else
    				{
    					IColumn oIColumn = (IColumn)omr.acquireObject( oColumn );
    					oIColumnList.add( i, oIColumn );
    				}
    			}
    			// The FeatureMap1 name is replaced by the names of the loaded columns as built by
    			// getColumnNames.
    			String colNames = DataValidationTransformModel.getColumnNames( oIColumnList );
    			this.setFeatureMap1_Name( colNames );	
    			this.setColumnList_FM1( oIColumnList );
    			
    			// Returns the Table property's stored meta value, or "" when there is no property,
    			// no Table role or an empty value.
    			String table = getTablesProperty( fm );
				
				// Note: Property role is table //
				
    			this.createPropertyTablesToCheck_ID();
    			this.setPropertyTablesToCheck_Name( TABLE );
				this.setPropertyTablesToCheck_Role( TABLE );
    			this.setPropertyTablesToCheck_MetaValue( table );
    		}
    		
		} // end if Missing, Invalid, Duplicate (Load)
    	// CUSTOM - There is a condition transformation of event
		else if ( this.getValidationType().equals( "Custom" ) )
		{
    		// Reads the condition expression from the TokenizedCondition transformation; null when
    		// the Event has no source transformations.
    		String condition = getCondition( event, oTargetTable );
			this.setExpression( condition );
			
			// We have two propertysets - Get the KIDS from each propertyset
			for ( int j=0; j<2; j++ )
			{
				// each propertyset has an action property
				PropertySet actionPS;
				Property actionProp;
				// Each pass overwrites the action, so after the loop it holds the TRUE branch's
				// action, since j=1 runs last.
				if ( j == 1 )
				{
					actionPS = getPropertySet( event, TRUE );
					this.setPropertySetTrue_ID( actionPS.getId() );
					this.setPropertySetTrue_Name( actionPS.getName() );
					this.setPropertySetTrue_Role( actionPS.getSetRole() );
					actionProp = getProperty( actionPS );
					String defValue = actionProp.getDefaultValue();
					String sAction = getAction( defValue );
					this.setAction( sAction );
					this.setPropertyTrue_PS1_ID( actionProp.getId() );
					this.setPropertyTrue_PS1_Name( actionProp.getName() );
					// Stores the display action, not the raw default value, matching what Custom
					// save expects in this field.
					this.setPropertyTrue_PS1_DefVal( sAction );

					boolean bExceptionNotSet = true;
					AssociationList propList = actionProp.getProperties();
					// The last property with role Exception wins if several exist.
					for ( int i=0; i<propList.size(); i++ )
					{
						Property prop = (Property)propList.get(i);
						if ( prop.getPropertyRole().equalsIgnoreCase( EXCEPTION ) )
						{
							this.set_Property_TrueExceptionChkBox_ID( prop.getId() );
							this.set_Property_TrueExceptionChkBox_Name( prop.getName() );
							this.set_Property_TrueExceptionChkBox_DefVal( prop.getDefaultValue() );
							bExceptionNotSet = false;							
						}
					}
					// With no Exception property, a new ID, the name "Exception" and the default
					// "No" are prepared so the next save creates one.
					if ( bExceptionNotSet )
					{
						this.createProperty_TrueExceptionChkBox_ID();
						this.set_Property_TrueExceptionChkBox_Name(EXCEPTION);
						this.set_Property_TrueExceptionChkBox_DefVal("No");
					}	
				}
				else
				{
					actionPS = getPropertySet( event, FALSE );
					actionProp = getProperty( actionPS );
					this.setPropertySetFalse_ID( actionPS.getId() );
					this.setPropertySetFalse_Name( actionPS.getName() );
					this.setPropertySetFalse_Role( actionPS.getSetRole() );
					String defValue = actionProp.getDefaultValue();
					String sAction = getAction( defValue );
					this.setAction( sAction );
					this.setPropertyFalse_PS1_ID( actionProp.getId() );
					this.setPropertyFalse_PS1_Name( actionProp.getName() );
					this.setPropertyFalse_PS1_DefVal( sAction );
					
					boolean bExceptionNotSet = true;
					AssociationList propList = actionProp.getProperties();
					for ( int i=0; i<propList.size(); i++ )
					{
						Property prop = (Property)propList.get(i);
						if ( prop.getPropertyRole().equalsIgnoreCase( EXCEPTION ) )
						{
							this.set_Property_FalseExceptionChkBox_ID( prop.getId() );
							this.set_Property_FalseExceptionChkBox_Name( prop.getName() );
							this.set_Property_FalseExceptionChkBox_DefVal( prop.getDefaultValue() );
							bExceptionNotSet = false;							
						}
					}
					if ( bExceptionNotSet )
					{
						this.createProperty_FalseExceptionChkBox_ID();
						this.set_Property_FalseExceptionChkBox_Name(EXCEPTION);
						this.set_Property_FalseExceptionChkBox_DefVal("No");
					}	
				}
				
				// Every FeatureMap whose role equals the validation type becomes one child
				// condition record, in repository order.
				List fmList = getFeatureMapList( actionProp );
				FeatureMap fm;
				for ( int k=0; k<fmList.size(); k++ )
				{
					fm = (FeatureMap)fmList.get(k);
					DataValidationCustomConditionRecord oCustomConditionRecord = null;
					if ( j == 0 )
					{
						oCustomConditionRecord = new DataValidationCustomConditionRecord( this, fm.getId(), getModel(), FALSE );
					}
					else if ( j == 1 )
					{
						oCustomConditionRecord = new DataValidationCustomConditionRecord( this, fm.getId(), getModel(), TRUE );
					}
					if ( j == 1 )
					{
						// The constructor already made these lists for Custom records, so a new
						// one is created only if they were set to null.
						if ( ( getCustomTrueTypeRecords() == null ) )
						{
							this.setCustomTrueTypeRecords( createModelList(true) ); 							
						}
						getCustomTrueTypeRecords().add( oCustomConditionRecord );
					}
					else if ( j == 0 )
					{
						if ( ( getCustomFalseTypeRecords() == null ) )
						{
							this.setCustomFalseTypeRecords( createModelList(false) );							
						}
						getCustomFalseTypeRecords().add( oCustomConditionRecord );
					}
					oCustomConditionRecord.setFM1_Custom_ID( fm.getId() );
					oCustomConditionRecord.setFM1_Custom_Name( fm.getName() );
					oCustomConditionRecord.setFM1_Custom_Role( fm.getTransformRole() );
					// The child loads its own details, given its position k for row-specific
					// messages.
					oCustomConditionRecord.loadFromOMR( omr, fm, oTargetTable, this, k );
				}
			}
		}
		// Ends the load with the changed state set only if something during loading flagged the
		// record.
		this.setChanged( m_bRecordChangedAtLoadTime );		
	}

	/**
	 * Method logMissingColumn.
	 * @param column
	 * @param iMachineRow
	 * 
	 * Put up missing column warning
	 */
	public void logMissingColumn( Column column, int iMachineRow )
	{
		String sTab = DataValidationTransformModel.getDataValidationTabTitle(this);
        String sRow = "";
		if ( iMachineRow > 0 )
		{
	        String[] saRowNumber = {Integer.toString( iMachineRow + 1 )};
	        sRow = MessageFormat.format( RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber );
		}
		String[] saTabAndColumn = {sTab, sRow};
        ModelLogger.getDefaultLogger().warn(
        		MessageFormat.format( RB.getStringResource("DataValidationRecord.MissingColumn.txt"), saTabAndColumn )
        		                           );
	}

	/**
	 * Builds a child-record list that fires the TRUE or FALSE added, removed and moved events and
	 * holds DataValidationCustomConditionRecord elements.
	 */
	private ModelList createModelList( boolean bTrueType )
	{
		if ( bTrueType )
		{
			return new ModelList(
								 this,
								 new String[] { CUSTOM_CONDITION_TRUE_ADDED,
								                CUSTOM_CONDITION_TRUE_REMOVED,
								                CUSTOM_CONDITION_TRUE_MOVED     },
								 0,
								 DataValidationCustomConditionRecord.class
							    );
		}

		return new ModelList(
							 this,
							 new String[] { CUSTOM_CONDITION_FALSE_ADDED,
							                CUSTOM_CONDITION_FALSE_REMOVED,
							                CUSTOM_CONDITION_FALSE_MOVED     },
							 0,
							 DataValidationCustomConditionRecord.class
						    );
	}
	
	/**
	 * Prints a trace of the record's repository objects for the Missing type only; the other types
	 * print nothing. A column must be set, since its ID and name are read.
	 */
	public void dump( PrintStream oStream )
	{
		if ( getValidationType().equals( "Missing" ) )
		{
			oStream.println("Missing type data validation record.\n");
			oStream.println("Event:"    + this.getEvent_ID() + " "
					                   + this.getEvent_Name() + " "
					                   + this.getEvent_Condition() + 
					                   "\n");
			oStream.println("PropertySet:"    + this.getPropertySetTrue_ID() + " "
                                             + this.getPropertySetTrue_Name() + " "
                                             + this.getPropertySetTrue_Role() + 
                                             "\n");
			oStream.println("Property:"    + this.getPropertyTrue_PS1_ID() + " "
                                          + this.getPropertyTrue_PS1_Name() + " "
                                          + this.getProperty_PS1_DefVal() + 
                                          "\n");
			oStream.println("FeatureMap:"    + this.getFeatureMap1_ID() + " "
                                            + this.getFeatureMap1_Name() + " "
                                            + this.getFeatureMap1_Role() + 
                                            "\n");
			oStream.println("Column:"    + this.getColumn_FM1().getID() + " "
                                        + this.getColumn_FM1().getName() + " "
                                        + this.getColumn_FM1().getTable() + 
                                        "\n");

			oStream.println("TextStore:"    + this.getTextStore_FM1_ID() + " "
                                           + this.getTextStore_FM1_StoredText() + 
                                           "\n");
			oStream.println("Expression:"    + this.getExpression() + 
                                             "\n");
			oStream.println(" \n");
		}
	}

	/**
	 * Does nothing for this record.
	 */
	public void dump( boolean bAppend, String sHeader ){}
	
	/** Generated Getters and Setters here onward **/
	public String getPropertyType_ID()
	{
        return m_PropertyType_ID;
	}
	
	private void setPropertyType_ID(String propertyType_ID)
	{
		m_PropertyType_ID = propertyType_ID;
	}

	public String getValidationType( )
	{
		return m_validationType;
	}
	
	public void setValidationType(String type)
	{
		m_validationType = type;
	}
	
	public String getAction( )
	{
		return m_sAction;
	}
	
	public void setAction( String sAction )
	{
		m_sAction = sAction;
	}
	
	public String getExpression( )
	{
		return m_sExpression;
	}
	
	public void setExpression( String sExpression )
	{
		m_sExpression = sExpression;
	}

	/**
	 * Mints an ID the first time it is read while null, so even reading it can change the record.
	 */
	public String getTransformation_EV1_ID()
	{
		if ( m_Transformation_EV1_ID == null )
		{
			m_Transformation_EV1_ID = createIDForNewObject();
		}
		return m_Transformation_EV1_ID;
	}
	
	private void setTransformation_EV1_ID( String transformation_EV1_ID )
	{
		m_Transformation_EV1_ID = transformation_EV1_ID;
	}

	public String getTransformation_EV1_Name()
	{
		return m_Transformation_EV1_Name;
	}

	public void setTransformation_EV1_Name( String transformation_EV1_Name )
	{
		m_Transformation_EV1_Name = transformation_EV1_Name;
	}

	public String getTransformation_EV1_TransformRole()
	{
		return m_Transformation_EV1_TransformRole;
	}

	public void setTransformation_EV1_TransformRole( String transformation_EV1_TransformRole )
	{
		m_Transformation_EV1_TransformRole = transformation_EV1_TransformRole;
	}

	public String getCustomAction( )
	{
		return m_sCustomAction;
	}
	
	public void setCustomAction( String customAction )
	{
		 m_sCustomAction = customAction;
	}

	public IColumn getColumn_FM1()
	{
		return m_Column_FM1;
	}

	/**
	 * Passing the column already held returns early; otherwise the old column is unregistered from
	 * the transform model and the new one registered, so the model tracks only the current column.
	 */
	public void setColumn_FM1( IColumn column, DataValidationTransformModel dvTransformModel )
	{
		if ( m_Column_FM1 == column )
		{
			return;
		}
		if ( m_Column_FM1 != null )
		{
			dvTransformModel.removeNotifyListener( m_Column_FM1 );
		}
		m_Column_FM1 = column;
		if ( m_Column_FM1 != null )
		{
			dvTransformModel.addNotifyListener( column );
		}
	}

	public String getColumn_FM1_Name()
	{
		if ( this.getColumn_FM1() == null )
		{
			return null; 
		}
		return this.getColumn_FM1().getName();
	}

	public IColumn getLookupColumn_FM2()
	{
		return m_LookupColumn;
	}

	/**
	 * Unlike setColumn_FM1, the transform model is added as a listener on the column, and nothing
	 * is done about a previously set lookup column.
	 */
	public void setLookupColumn_FM2( IColumn oLookupColumn, DataValidationTransformModel dvTransformModel )
	{
		m_LookupColumn = oLookupColumn;
		if ( oLookupColumn != null )
		{
			oLookupColumn.addNotifyListener( dvTransformModel );
		}
	}

	public String getEvent_Condition()
	{
		return this.m_Event_Condition;
	}
	
	public void setEvent_Condition(String event_Condition)
	{
		m_Event_Condition = event_Condition;
	}
	
	/**
	 * The record's own ID doubles as the Event's ID.
	 */
	public String getEvent_ID()
	{
		return this.getID();
	}
	
	/**
	 * Mints an ID when the stored one is null or empty, so saveToOMR and updateIDs always get a
	 * usable FeatureMap ID.
	 */
	public String getFeatureMap1_ID()
	{
		if ( m_FeatureMap1_ID == null ||
				m_FeatureMap1_ID.length() == 0 )
		{
			setFeatureMap1_ID( createIDForNewObject() );
		}
		return m_FeatureMap1_ID;
	}
	
	private void setFeatureMap1_ID( String featureMap1_ID )
	{
		m_FeatureMap1_ID = featureMap1_ID;
	}
	
	public String getFeatureMap1_Name()
	{
		return m_FeatureMap1_Name;
	}

	public void setFeatureMap1_Name( String featureMap1_Name )
	{
		m_FeatureMap1_Name = featureMap1_Name;
	}

	public String getFeatureMap1_Role()
	{
		return m_FeatureMap1_Role;
	}

	public void setFeatureMap1_Role( String featuremap1_Role )
	{
		m_FeatureMap1_Role = featuremap1_Role;
	}

	/**
	 * Mints the Lookup FeatureMap ID on first read when null or empty.
	 */
	public String getFeatureMap2_EV1_ID()
	{
		if ( m_FeatureMap2_EV1_ID == null ||
			 m_FeatureMap2_EV1_ID.length() == 0 )
		{
			setFeatureMap2_EV1_ID( createIDForNewObject() );
		}
		return m_FeatureMap2_EV1_ID;
	}

	private void setFeatureMap2_EV1_ID( String featureMap2_EV1_ID )
	{
		m_FeatureMap2_EV1_ID = featureMap2_EV1_ID;
	}

	public String getFeatureMap2_EV1_TransformRole()
	{
		return m_FeatureMap2_EV1_TransformRole;
	}

	public void setFeatureMap2_EV1_TransformRole( String featureMap2_EV1_TransformRole )
	{
		m_FeatureMap2_EV1_TransformRole = featureMap2_EV1_TransformRole;
	}

   /**
	* Gets the property_FM1_DefVal attribute.
	* @return Returns a String
	*/
   public String getProperty_FM1_DefVal() 
   {
	   return m_Property_FM1_DefVal;
   }

   /**
	* This is the FeatureMap blanks property default value.
	* @param property_FM1_DefVal The property_FM1_DefVal to set.
	*/
   public void setProperty_FM1_DefVal( String property_FM1_DefVal ) 
   {
	   m_Property_FM1_DefVal = property_FM1_DefVal;
   }

	/**
	 * Mints an ID only when none is set, so calling it repeatedly keeps the first ID.
	 */
	public void createProperty_FM1_ID()
	{
		if ( getProperty_FM1_ID() == null ||
			 getProperty_FM1_ID().length() == 0 )
		{
			setProperty_FM1_ID( createIDForNewObject() );
		}
	}
   /**
	* Gets the property_FM1_ID attribute.
	* @return Returns a String
	*/
   public String getProperty_FM1_ID() 
   {
	   return m_Property_FM1_ID;
   }
   /**
	* Sets the property_FM1_ID attribute.
	* @param property_FM1_ID The property_FM1_ID to set.
	*/
   private void setProperty_FM1_ID( String property_FM1_ID ) 
   {
	   m_Property_FM1_ID = property_FM1_ID;
   }
   /**
	* Gets the property_FM1_Name attribute.
	* @return Returns a String
	*/
   public String getProperty_FM1_Name() 
   {
	   return m_Property_FM1_Name;
   }
   /**
	* Sets the property_FM1_Name attribute.
	* @param property_FM1_Name The property_FM1_Name to set.
	*/
   public void setProperty_FM1_Name( String property_FM1_Name ) 
   {
	   m_Property_FM1_Name = property_FM1_Name;
   }
	
   /**
	* Gets the property_PS1_DefVal attribute.
	* @return Returns a String
	*/
   public String getProperty_PS1_DefVal() 
   {
	   return m_PropertyTrue_PS1_DefVal;
   }

   /**
	* Gets the property_PS1_ID attribute.
	* @return Returns a String
	*/
   public String getPropertyTrue_PS1_ID() 
   {
		// Mints an ID when the stored one is null or empty, so the createPropertyTrue_PS1_ID test
		// below never finds it empty.
		if ( m_PropertyTrue_PS1_ID == null ||
			 m_PropertyTrue_PS1_ID.length() == 0 )
		{
			setPropertyTrue_PS1_ID( createIDForNewObject() );
		}
	   return m_PropertyTrue_PS1_ID;
   }
   
   /**
	* Sets the property_PS1_ID attribute.
	* @param property_PS1_ID The property_PS1_ID to set.
	*/
   private void setPropertyTrue_PS1_ID( String property_PS1_ID ) 
   {
	   m_PropertyTrue_PS1_ID = property_PS1_ID;
   }
   
	public void createPropertyTrue_PS1_ID()
	{
		if ( getPropertyTrue_PS1_ID() == null ||
			 getPropertyTrue_PS1_ID().length() == 0 )
		{
			setPropertyTrue_PS1_ID( createIDForNewObject() );
		}
	}

   /**
	* Gets the property_PS1_Name attribute.
	* @return Returns a String
	*/
   public String getPropertyTrue_PS1_Name() 
   {
	   return m_PropertyTrue_PS1_Name;
   }
   /**
	* Sets the property_PS1_Name attribute.
	* @param property_PS1_Name The property_PS1_Name to set.
	*/
   public void setPropertyTrue_PS1_Name( String property_PS1_Name ) 
   {
	   m_PropertyTrue_PS1_Name = property_PS1_Name;
   }
	
	/**
	 * Gets the propertySetFalse_ID attribute.
	 * @return Returns a String
	 */
	public String getPropertySetFalse_ID()
	{
		// Mints an ID when null or empty, so even copying or dumping a non-Custom record assigns a
		// FALSE set ID.
		if ( m_PropertySetFalse_ID == null ||
				m_PropertySetFalse_ID.length() == 0 )
		{
			setPropertySetFalse_ID( createIDForNewObject() );
		}
		
		return m_PropertySetFalse_ID;
	}
	
	/**
	 * Sets the propertySetFalse_ID attribute.
	 * @param propertySetFalse_ID The propertySetFalse_ID to set.
	 */
	private void setPropertySetFalse_ID( String propertySetFalse_ID )
	{
		m_PropertySetFalse_ID = propertySetFalse_ID;
	}
	
	public void createPropertyFalse_ID()
	{
		if ( getPropertySetFalse_ID() == null ||
			 getPropertySetFalse_ID().length() == 0 )
		{
			setPropertySetFalse_ID( createIDForNewObject() );
		}
	}

	/**
	 * Gets the propertySetFalse_Name attribute.
	 * @return Returns a String
	 */
	public String getPropertySetFalse_Name()
	{
		return m_PropertySetFalse_Name;
	}
	
	/**
	 * Sets the propertySetFalse_Name attribute.
	 * @param propertySetFalse_Name The propertySetFalse_Name to set.
	 */
	public void setPropertySetFalse_Name( String propertySetFalse_Name )
	{
		m_PropertySetFalse_Name = propertySetFalse_Name;
	}
	
	/**
	 * Gets the propertySetFalse_Role attribute.
	 * @return Returns a String
	 */
	public String getPropertySetFalse_Role()
	{
		return m_PropertySetFalse_Role;
	}
	
	/**
	 * Sets the propertySetFalse_Role attribute.
	 * @param propertySetFalse_Role The propertySetFalse_Role to set.
	 */
	public void setPropertySetFalse_Role( String propertySetFalse_Role )
	{
		m_PropertySetFalse_Role = propertySetFalse_Role;
	}
	
	/**
	 * Gets the propertySetTrue_ID attribute.
	 * @return Returns a String
	 */
	public String getPropertySetTrue_ID()
	{
		return m_PropertySetTrue_ID;
	}

	/**
	 * Sets the propertySetTrue_ID attribute.
	 * @param propertySetTrue_ID The propertySetTrue_ID to set.
	 */
	private void setPropertySetTrue_ID( String propertySetTrue_ID )
	{
		m_PropertySetTrue_ID = propertySetTrue_ID;
	}

	/**
	 * Gets the propertySetTrue_Name attribute.
	 * @return Returns a String
	 */
	public String getPropertySetTrue_Name()
	{
		return m_PropertySetTrue_Name;
	}

	/**
	 * Sets the propertySetTrue_Name attribute.
	 * @param propertySetTrue_Name The propertySetTrue_Name to set.
	 */
	public void setPropertySetTrue_Name( String propertySetTrue_Name )
	{
		m_PropertySetTrue_Name = propertySetTrue_Name;
	}

	/**
	 * Gets the propertySetTrue_Role attribute.
	 * @return Returns a String
	 */
	public String getPropertySetTrue_Role()
	{
		return m_PropertySetTrue_Role;
	}

	/**
	 * Sets the propertySetTrue_Role attribute.
	 * @param propertySetTrue_Role The propertySetTrue_Role to set.
	 */
	public void setPropertySetTrue_Role( String propertySetTrue_Role )
	{
		m_PropertySetTrue_Role = propertySetTrue_Role;
	}

	/**
	 * Gets the textStore_FM1_ID attribute.
	 * @return Returns a String
	 */
	public String getTextStore_FM1_ID()
	{
		return m_TextStore_FM1_ID;
	}

	/**
	 * Sets the textStore_FM1_ID attribute.
	 * @param textStore_FM1_ID The textStore_FM1_ID to set.
	 */
	private void setTextStore_FM1_ID( String textStore_FM1_ID )
	{
		m_TextStore_FM1_ID = textStore_FM1_ID;
	}

	/**
	 * Gets the textStore_FM1_Name attribute.
	 * @return Returns a String
	 */
	public String getTextStore_FM1_Name()
	{
		return m_TextStore_FM1_Name;
	}

	/**
	 * Sets the textStore_FM1_Name attribute.
	 * @param textStore_FM1_Name The textStore_FM1_Name to set.
	 */
	public void setTextStore_FM1_Name( String textStore_FM1_Name )
	{
		m_TextStore_FM1_Name = textStore_FM1_Name;
	}

	/**
	 * Gets the textStore_FM1_StoredText attribute.
	 * @return Returns a String
	 */
	public String getTextStore_FM1_StoredText()
	{
		return m_TextStore_FM1_StoredText;
	}

	/**
	 * Sets the textStore_FM1_StoredText attribute.
	 * @param textStore_FM1_StoredText The textStore_FM1_StoredText to set.
	 */
	public void setTextStore_FM1_StoredText( String textStore_FM1_StoredText )
	{
		m_TextStore_FM1_StoredText = textStore_FM1_StoredText;
	}

	/* ----- Methods that operate on the OMR objects ----- */
	
    /**
	 * Returns a getOMRCheckOutTemplate for this object's type, a "Event".
	 *
	 */
	public Map getOMRCheckOutTemplateMap()
	{
		// Check-out uses the same template as loading.
		return super.getOMRLoadTemplateMap();
	}

	/**
	* Returns a getOMRCopyTemplate for this object's type, a "Event".
	*/
	public Map getOMRCopyTemplateMap()
	{
		// Copy is the same as CheckOut
		return super.getOMRLoadTemplateMap();
	}

	/**
	* Returns a getOMRExportTemplate for this object's type.
	 *
	 */
	public Map getOMRExportTemplateMap()
	{
	    // No export template is supplied for this type.
	    return null;
	}

	/**
	 * Gets the type for this object.  The type will equal the return value from OMR
	 * for its type.  This is for working with the OMR methods types.
	 */
	public String getOMRType()
	{
		// The repository type of this record is Event, matching the object saveToOMR writes under
		// getID().
		return "Event";
	}

	/**
	 * Acquires a property set named Actions by sFQID, then sets its role (TRUE or FALSE) and
	 * owning object.
	 */
	public PropertySet makeActionPropertySet( String setRole, Root owner, String sFQID, OMRAdapter omr )
		throws RemoteException
	{
		PropertySet actionPS = (PropertySet) this.makeObject(
	                                                  ACTIONS,
	                                                  "PropertySet",
	                                                  sFQID,
    									              omr                     );
		actionPS.setSetRole(setRole);
		actionPS.setOwningObject(owner);
		return actionPS;
	}

	/**
	 * Acquires a repository object of one of five types by ID and names it; for any other type
	 * string the object stays null and setName throws a NullPointerException.
	 */
	public Root makeObject( String strName, String objectType, String sFQID, OMRAdapter omr )
		throws RemoteException
	{
		Root object = null;

		if ( objectType.equals( "PropertySet" ) )
		{
			object = omr.acquireOMRObject( sFQID, objectType );
		}
		else if ( objectType.equals( "Property" ) )
		{
			object = omr.acquireOMRObject( sFQID, objectType );
		}
		else if ( objectType.equals( "FeatureMap" ) )
		{
			object = omr.acquireOMRObject( sFQID, objectType );
		}
		else if ( objectType.equals( "TextStore" ) )
		{
			object = omr.acquireOMRObject( sFQID, objectType );
		}
		else if ( objectType.equals( "Transformation" ) )
		{
			object = omr.acquireOMRObject( sFQID, objectType );
		}

		object.setName(strName);
		return object;
	}

	/**
	 * Returns null without touching the repository when the ID is null or empty; otherwise the
	 * Property is acquired, named and owned by the given PropertyType.
	 */
	public Property makeProperty( String name, PropertyType propertyType, String sFQID, OMRAdapter omr )
		throws RemoteException
	{
		Property prop;
		if ( sFQID == null || sFQID.length() == 0 )
		{
			return null;
		}
		else
		{
			prop = (Property) makeObject( name, "Property", sFQID, omr );
		}
		prop.setOwningType( propertyType );
		return prop;
	}

		/**
		 * Builds the action FeatureMap named after the validation type, sets its targets to the
		 * given columns in list order, and appends it to the owner's target transformations.
		 */
		public FeatureMap makeActionFeatureMap (
			Root owner, 
			List columnList,
			String sFQID, 
			OMRAdapter omr
		) throws MdException,RemoteException
	{
		FeatureMap featureMap = (FeatureMap) 
			makeObject(getValidationType(), 
					   "FeatureMap", 
						sFQID,
						omr);

		//set the FeatureTargets
		AssociationList colAssocList = new AssociationList("FeatureTargets");
		for(int j=0; j < columnList.size(); j++)
		{
			Column col = (Column)columnList.get(j);
			colAssocList.add(col);
		}
		featureMap.setFeatureTargets(colAssocList);
		
		//now set the TargetTransformations of the Property
		owner.getTargetTransformations().add(featureMap);

		return featureMap;
	}

	/**
	 * Creates a FeatureMap with the given role under owner; when the owner has no target
	 * transformations yet, a new association list is made and set, otherwise the map is appended
	 * to the existing one.
	 */
	public FeatureMap makeFeatureMap( String sTransformRole,
									  Root owner,
									  String sFQID,
									  OMRAdapter omr
									)
		throws MdException,RemoteException
	{
		FeatureMap fm = (FeatureMap) makeObject( m_validationType,
												 "FeatureMap",
													sFQID,
			                						omr
																);
		fm.setTransformRole( sTransformRole );
		// align FM side and Property side of Property-FeatureMap Association //
		if ( owner.getTargetTransformations().size() > 0 )
		{
			owner.getTargetTransformations().add( fm );
		}
		else
		{
			AssociationList targetTrans = new AssociationList( "TargetTransformations" );
			targetTrans.add( fm );
			owner.setTargetTransformations( targetTrans );
		}
		return fm;
	}
	
	/**
	 * Tokenizes the expression against the target table's columns, quoted if the table's DBMS
	 * names need quotes, and stores it in a TextStore set as the owner's source code. Null or
	 * empty text writes nothing and leaves any earlier source code in place.
	 */
	public void makeExpression( String text,
							    PhysicalTable m_targetTable,
							    AssociationList colList,
							    AbstractTransformation owner,
							    OMRAdapter omr
							  )
		throws MdException, RemoteException
	{
		if ( text != null && text.length() > 0 )
		{
    		boolean useQuotes = DBMSNamesPropertyHandler.needQuotes( m_targetTable );
    		String expression = ExpressionParser.tokenizeString(
		            text, colList, owner, useQuotes, useQuotes                 );

    		//now set the Expression
			if ( getTextStore_FM1_ID() == null )
				setTextStore_FM1_ID( createIDForNewObject() );
    		TextStore ts = (TextStore) makeObject(
				    	   m_validationType,
							"TextStore",
							getTextStore_FM1_ID(),
							omr                                     );
    		ts.setStoredText( expression );
    		owner.setSourceCode( ts );			
		}
	}

	public boolean isExceptionFlag()
	{
		return this.m_bExceptionFlag;
	}
	
	public void setExceptionFlag( boolean exceptionFlag )
	{
		this.m_bExceptionFlag = exceptionFlag;
	}

   public String getPropertyFalse_PS1_DefVal() 
   {
	   return m_PropertyFalse_PS1_DefVal;
   }

   public void setPropertyFalse_PS1_DefVal(String propertyFalse_PS1_DefVal) 
   {
	   m_PropertyFalse_PS1_DefVal = propertyFalse_PS1_DefVal;
   }

   public String getPropertyFalse_PS1_ID() 
   {
		// Tests only for null, so an empty ID is returned as it is.
		if ( m_PropertyFalse_PS1_ID == null )
		{
			setPropertyFalse_PS1_ID( createIDForNewObject() );
		}
		return m_PropertyFalse_PS1_ID;
   }

   public void setPropertyFalse_PS1_ID(String propertyFalse_PS1_ID) 
   {
	   m_PropertyFalse_PS1_ID = propertyFalse_PS1_ID;
   }

   public String getPropertyFalse_PS1_Name() 
   {
	   return m_PropertyFalse_PS1_Name;
   }

   public void setPropertyFalse_PS1_Name(String propertyFalse_PS1_Name) 
   {
	   m_PropertyFalse_PS1_Name = propertyFalse_PS1_Name;
   }

   public String getPropertyTablesToCheck_ID() 
   {
	   return m_PropertyTablesToCheck_ID;
   }

   public void setPropertyTablesToCheck_ID(String propertyTablesToCheck_ID) 
   {
	   m_PropertyTablesToCheck_ID = propertyTablesToCheck_ID;
   }

   /**
    * Mints an ID only when none is set.
    */
   public void createPropertyTablesToCheck_ID()
   {
		if ( getPropertyTablesToCheck_ID() == null ||
			 getPropertyTablesToCheck_ID().length() == 0 )
		{
			setPropertyTablesToCheck_ID( createIDForNewObject() );
		}
   }

	public String getPropertyTablesToCheck_Name() 
   {
	   return m_PropertyTablesToCheck_Name;
   }

   public void setPropertyTablesToCheck_Name(String propertyTablesToCheck_Name) 
   {
	   m_PropertyTablesToCheck_Name = propertyTablesToCheck_Name;
   }

   public String getPropertyTablesToCheck_Role() 
   {
	   return m_PropertyTablesToCheck_Role;
   }

   public void setPropertyTablesToCheck_Role(String propertyTablesToCheck_Role) 
   {
	   m_PropertyTablesToCheck_Role = propertyTablesToCheck_Role;
   }

   public String getPropertyTablesToCheck_MetaValue() 
   {
	   return m_PropertyTablesToCheck_MetaValue;
   }

   /**
	* @return returns the display value for the tables to check display list.
	*/
   public String getPropertyTablesToCheck_DisplayValue() 
   {
		if ( getPropertyTablesToCheck_MetaValue() != null )
		{
			return RB.getStringResource( "DataValidationTransformModel.Duplicate.TableList." +
											getPropertyTablesToCheck_MetaValue() + ".txt"    );
		}
		return "";
   }

   public void setPropertyTablesToCheck_MetaValue(String propertyTablesToCheck_MetaValue) 
   {
	   m_PropertyTablesToCheck_MetaValue = propertyTablesToCheck_MetaValue;
   }

/**
 * @param tablesToCheckText
 */
public void setPropertyTablesToCheck_DisplayValue( String tablesToCheckText )
{
	// Refills the shared map when another record's constructor left it empty; display text not in
	// the map sets the meta value to null.
	if ( m_hTablesToCheck.size() == 0 )
	{
		fillTablesToCheckMap( "Duplicate" );
	}
	setPropertyTablesToCheck_MetaValue( (String)m_hTablesToCheck.get( tablesToCheckText ) );	
}

   public String getPropertyTrue_PS1_DefVal() 
   {
	   return m_PropertyTrue_PS1_DefVal;
   }

   public void setPropertyTrue_PS1_DefVal(String propertyTrue_PS1_DefVal) 
   {
	   m_PropertyTrue_PS1_DefVal = propertyTrue_PS1_DefVal;
   }

/**
 * @return returns the propertyException_ID.
 */
public String getPropertyException_ID()
{
	// Mints an ID on first read when null; get_PropertyExceptionTrue_ID reads the same field
	// without minting.
	if ( m_PropertyException_ID == null )
	{
		setPropertyException_ID( createIDForNewObject() );
	}
	return m_PropertyException_ID;
}
/**
 * @param propertyException_ID - This sets the propertyException_ID.
 */

public void setPropertyException_ID( String propertyException_ID )
{
	m_PropertyException_ID = propertyException_ID;
}
   /**
    * Never returns null, creating an empty list the first time it is read.
    */
   public ArrayList getColumnList_FM1()
   {
	   if ( m_ColumnList_FM1 == null )
	   {
		   m_ColumnList_FM1 = new ArrayList();
	   }
	   
	return m_ColumnList_FM1;
   }

   /**
    * Unregisters every column of the old list from the transform model, then registers the new
    * list's columns; null entries are skipped. The argument must be an ArrayList or null, because
    * it is cast.
    */
   public void setColumnList_FM1( List columnList_FM1 )
   {
		if (	m_ColumnList_FM1 != null )
		{
			for ( int i=0; i<m_ColumnList_FM1.size(); i++ )
			{
				IColumn column = (IColumn)m_ColumnList_FM1.get(i);
				if ( column != null )
				{
					this.getDataValidationTransformModel().removeNotifyListener( column );
				}
			}
		}
		m_ColumnList_FM1 = (ArrayList)columnList_FM1;
		if ( m_ColumnList_FM1 != null )
		{
			for ( int i=0; i<columnList_FM1.size(); i++ )
			{
				IColumn column = (IColumn)columnList_FM1.get(i);
				if ( column != null )
				{
					this.getDataValidationTransformModel().addNotifyListener( column );
				}
			}
		
		}
   }

	/**
	 * Returns the first property set named Actions whose role matches, ignoring case; null when
	 * the Event is null or no set matches.
	 */
	public PropertySet getPropertySet( Event event, String role )
    	throws MdException, RemoteException
	{
	    if ( event == null )
	    {
	    	return null;
	    }
        AssociationList psList = event.getPropertySets();
        for ( int i=0; i<psList.size(); i++ )
        {
        	PropertySet ps = (PropertySet)psList.get(i);
        	if (	ps.getName().equalsIgnoreCase( ACTIONS ) &&
        			ps.getSetRole().equalsIgnoreCase( role )    )
        	{
        		return ps;
        	}
        }

        // TODO: Put message in error log about null propertyset
        
        return null;
	}

	/**
	 * Returns the first property named Action, ignoring case, or null when the set is null or
	 * holds none.
	 */
	public Property getProperty( PropertySet propSet )
		throws MdException, RemoteException
	{
		if ( propSet == null )
		{
			return null;
		}
		AssociationList propList = propSet.getSetProperties();
		for ( int i=0; i<propList.size(); i++ )
		{
			Property prop = (Property)propList.get(i);
			if ( prop.getName().equalsIgnoreCase( ACTION ) )
			{
				return prop;
			}
		}

		// TODO: Put warning (?) in log wrt missing action

		return null;

	}

	/**
	 * Returns the first target FeatureMap whose role equals the validation type, ignoring case;
	 * non-FeatureMap targets are skipped.
	 */
	public FeatureMap getFeatureMap( Property prop )
		throws MdException, RemoteException
	{
		if ( prop == null )
		{
			return null;
		}
		AssociationList fmList = prop.getTargetTransformations();
		for ( int i=0; i<fmList.size(); i++ )
		{
			CMetadata cm = (CMetadata)fmList.get(i);
			if ( cm instanceof FeatureMap )
			{
				FeatureMap fm = (FeatureMap)cm;
				if ( fm.getTransformRole().equalsIgnoreCase( m_validationType ) )
				{
					return fm;
				}
			}
		}

		return null;
	}
	
	/**
	 *returns the list of all feature maps for the given property
	 *as they identify conditions for custom records 
	 */
	public List getFeatureMapList(Property prop)
		throws MdException, RemoteException
	{
		List fmList = new ArrayList();
		if ( prop == null )
		{
			return fmList;
		}
		
		CMetadata cm;
		FeatureMap fm;
		
		AssociationList targetList = prop.getTargetTransformations();
		for(int i=0; i<targetList.size(); i++)
		{
			cm = (CMetadata)targetList.get(i);
			//need to verify that the FeatureMap type matches the 
			//validation type (ie.Missing, Invalid, Duplicate, Custom)
			if(cm instanceof FeatureMap)
			{
				fm = (FeatureMap)cm;
				if(fm.getTransformRole().
							equalsIgnoreCase(m_validationType))
				{
					fmList.add(fm);
				}				
			}
		}
	
	
		return fmList;
	}
	
	/**
	 * Returns the transformation's substitution variables, or null when the transformation is
	 * null.
	 */
	public List getVariableList( AbstractTransformation trans )
    	throws MdException, RemoteException
	{
	    if ( trans == null )
	    {
	    	return null;
	    }

        return trans.getSubstitutionVariables();
	}


	/**
	 * Returns the source code only when it is a TextStore; null for a null transformation or any
	 * other text type.
	 */
	public static TextStore getTextStore( AbstractTransformation trans )
		throws MdException, RemoteException
	{

		if ( trans == null )
		{
			return null;
		}
		
		Text text = trans.getSourceCode();
		if ( text instanceof TextStore )
		{
			return (TextStore)text;
		}

		return null;
	}

	/**
	 * Yields a name only when the map has exactly one target; zero or several targets give "".
	 */
	public String getColumnName( FeatureMap fm )
    	throws MdException, RemoteException
	{
		AssociationList colList = fm.getFeatureTargets();
		String colName = "";
		if ( colList.size() == 1 )
		{
			Column column = (Column)colList.get(0);
			if ( column != null )
			{
				colName = column.getSASColumnName();
			}
		}

		return colName;
	}
	
	/**
	 * Returns a column only when the map has exactly one target, so several targets read as no
	 * column.
	 */
	public static Column getColumn( FeatureMap fm )
    	throws MdException, RemoteException
	{
		AssociationList colList = fm.getFeatureTargets();
		Column column = null;
		if ( colList.size() == 1 )
		{
			column = (Column)colList.get(0);
		}

		return column;
	}
	
	public List getColumnList( FeatureMap fm )
    	throws MdException, RemoteException
	{
        return fm.getFeatureTargets();
	}
	
	/**
	 * Returns "" when there is no TextStore; otherwise detokenizes the stored text with the
	 * table's quoting. The table must be non-null whenever a TextStore exists.
	 */
	public static String getExpression( AbstractTransformation trans, ITable m_targetTable )
    	throws MdException, RemoteException
	{
		TextStore text = getTextStore( trans );
		if ( text == null )
		{
			return "";
		}

		String expression = "";
		boolean useQuotes = m_targetTable.isQuoted();
		expression = ExpressionParser.detokenizeString( text.getStoredText(), trans, useQuotes );
		
		return expression;
	}

	/**
	 * Returns the default value of the first property with role Table; "" when there are no
	 * properties, no Table role or an empty value.
	 */
	public String getTablesProperty( FeatureMap fm )
	    	throws MdException, RemoteException
		{
			AssociationList propList = fm.getProperties();
			if ( propList.size() <= 0 )
	            return "";
			
			Property tablesProperty = null;

			for ( int i=0; i<propList.size(); i++ )
	        {
	            Property prop = (Property)propList.get(i);
	            if ( prop.getPropertyRole().equalsIgnoreCase( TABLE ) )
	            {
	            	tablesProperty = prop;
	            	break;
	            }
	        }
	        
	        if ( tablesProperty == null )
	            return "";
	    	else
	    	{
	    		String metaTablesToCheck = tablesProperty.getDefaultValue();
	    		if ( !( metaTablesToCheck.equals( "" ) ) )
	    		{
	    			return metaTablesToCheck;
	    		}
	    		return "";
	        }
		}

	/**
	 * Returns the first Blanks-role property's default value, or "" when there is none.
	 */
	public String getBlanksProperty( FeatureMap fm )
    	throws MdException, RemoteException
	{
		AssociationList propList = fm.getProperties();
		if ( propList.size() <= 0 )
            return "";

		Property blanksProperty = null;

		for ( int i=0; i<propList.size(); i++ )
        {
            Property prop = (Property)propList.get(i);
            if ( prop.getPropertyRole().equalsIgnoreCase( BLANKS ) )
            {
            	blanksProperty = prop;
            	break;
            }
        }
        
        if ( blanksProperty == null )
            return "";
    	else
    	{
    		return blanksProperty.getDefaultValue();
        }
	}

	/**
	 * Uses the first TokenizedCondition transformation; if none exists, getExpression gets null
	 * and returns "". Example: an Event with only a FeatureMap source gives "", while an Event
	 * with no sources gives null.
	 */
	public String getCondition( Event event, ITable oTargetTable )
    	throws MdException, RemoteException
	{
		AssociationList transList = event.getSourceTransformations();
		if ( transList.size() <= 0 )
		{
			// TODO: output error/warning about missing condition
			
			return null;
		}

		Transformation transform = null;
		for ( int i=0; i<transList.size(); i++ )
		{
			CMetadata trans = (CMetadata)transList.get(i);
			if ( ( trans instanceof Transformation ) &&
				 ( ( (Transformation)trans ).getTransformRole().equalsIgnoreCase( TOKENIZEDCONDITION ) )   )
			{
				transform = (Transformation)trans;
				break;
			}
		}
		String condition = getExpression( transform, oTargetTable );	
		return condition;
	}

	/**
	 * Returns the first transformation source that is a FeatureMap with role Translate; null when
	 * fm is null or none matches.
	 */
	public static FeatureMap getTranslationFM( FeatureMap fm )
		throws MdException, RemoteException
	{
		if ( fm == null )
		{
			return null;
		}
		AssociationList transList = fm.getTransformationSources();
		if ( transList.size() <= 0 )
		{
			return null;
		}
		for ( int i=0; i<transList.size(); i++ )
		{
			AbstractTransformation trans = (AbstractTransformation)transList.get(i);
			if ( trans.getTransformRole().equalsIgnoreCase( TRANSLATE ) &&
			     ( trans instanceof FeatureMap )						  )
			{
				return (FeatureMap)trans;
			}
		}
		return null;
	}
	
	/**
	 * The first feature source is taken as the column a translation reads from.
	 */
	public static Column getTranslationFromColumn( FeatureMap fm )
		throws MdException, RemoteException
	{
		if ( fm == null )
		{
			return null;
		}
		AssociationList sourceList = fm.getFeatureSources();
		if ( sourceList.size() > 0 )
			return (Column)sourceList.get(0);
		return null;
	}
	
   /**
    * The first feature target is taken as the column a translation writes to.
    */
   public static Column getTranslationToColumn( FeatureMap fm )
		throws MdException, RemoteException
	{
		if ( fm == null )
		{
			return null;
		}
		AssociationList targetList = fm.getFeatureTargets();
		if ( targetList.size() > 0 )
			return (Column)targetList.get(0);
		return null;
	}
	
	/**
	 * Only the first Exception-role property decides: true when its default is "Yes" in any case,
	 * otherwise false; false too when none exists.
	 */
	public boolean getExceptionProperty( Property actionProp )
		throws MdException, RemoteException
    {
		AssociationList propList = actionProp.getProperties();
		if ( propList.size() <= 0 )
        {
            return false;
        }
		
		for ( int i=0; i<propList.size(); i++ )
		{
			Property prop = (Property)propList.get(i);
			if ( prop.getPropertyRole().equalsIgnoreCase( EXCEPTION ) )
			{
				if ( prop.getDefaultValue().equalsIgnoreCase( "Yes" ) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
        
        // no exception found //
		
        return false;
    }

	/**
	 * Returns the first property with role SetValueTo, or null.
	 */
	public static Property getTransSetValueToProperty( FeatureMap fm )
		throws MdException, RemoteException
	{
		AssociationList propList = fm.getProperties();
		if ( propList.size() <= 0 )
		{
			return null;
		}
		for ( int i=0; i<propList.size(); i++ )
		{
			Property prop = (Property)propList.get(i);
			if ( prop.getPropertyRole().equalsIgnoreCase( SETVALUETO ) )
			{
				return prop;
			}
		}
		return null;
	}

/**
 * @param metaAction
 * @return
 * 
 * 	Converts meta action to action.
 */
public String getAction(String metaAction)
{
	// Method returns the action, when given the metaaction //
	for (int i = 0; i < m_metaActionList.size(); i++)
	{
		String listAction = (String) m_metaActionList.get(i);
		if (listAction.equalsIgnoreCase(metaAction))
		{
			return (String) m_actionList.get(i);
		}
	}
	return "";
}

   /**
    * Returns the three meta actions of a type in a fixed order that makeActionList and the lookups
    * rely on; an unknown type yields an empty list.
    */
   public static List loadMetaActionList( String validationType )
   {
	   List m_metaActionList = new ArrayList( 3 );

	   if ( validationType.equals( "Missing" ) )
	   {
		   m_metaActionList.add( "MOVE" );
		   m_metaActionList.add( "CHANGE" );
		   m_metaActionList.add( "ABORT" );
	   }

	   else if ( validationType.equals( "Invalid" ) )
	   {
		   m_metaActionList.add( "MOVE" );
		   m_metaActionList.add( "CHANGE" );
		   m_metaActionList.add( "ABORT" );
	   }
	 
	   else if ( validationType.equals( "Duplicate" ) )
	   {
		  m_metaActionList.add( "MOVEALL" );
		  m_metaActionList.add( "MOVE" );
		  m_metaActionList.add( "ABORT" );
	   }

	   else if ( validationType.equals( "Custom" ) )
	   {
		   m_metaActionList.add( "NOTHING" );
		   m_metaActionList.add( "MOVE" );
		   m_metaActionList.add( "ABORT" );
	   }

	   return m_metaActionList;
   }

/**
 * Always replaces the shared map; only Duplicate fills it, mapping each display text to its meta
 * value "SOURCE" or "TARGET".
 */
public static void fillTablesToCheckMap( String validationType )
{
	m_hTablesToCheck = new HashMap();

	if ( validationType.equals( "Duplicate" ) )
	{
		m_hTablesToCheck = new HashMap();
		m_hTablesToCheck.put( RB.getStringResource( 
							"DataValidationTransformModel.Duplicate.TableList.SOURCE.txt" ),
									"SOURCE" );
		m_hTablesToCheck.put( RB.getStringResource( 
							"DataValidationTransformModel.Duplicate.TableList.TARGET.txt" ),
									"TARGET" );
	}
}

   /**
    * Builds one display text per meta action from a key such as
    * DataValidationRecord.Missing.ActionList.MOVE.txt, keeping the same order and length; null in
    * gives null out.
    */
   public static List makeActionList( List metaActionList, String sValidationType )
   {
	   if ( metaActionList == null )
	   {
		   return null;
	   }

	   List actionList = new ArrayList( metaActionList.size() );

	   for ( int i=0; i<metaActionList.size(); i++ )
	   {
		   actionList.add( RB.getStringResource(
	                       "DataValidationRecord." + sValidationType +
	                       ".ActionList." + (String)metaActionList.get(i) + ".txt"
	                       ) );
	   }

	   return actionList;
   }

	/**
	 * Returns the position of CHANGE, ignoring case: 1 for Missing and Invalid, and -1 for
	 * Duplicate and Custom, whose lists lack it.
	 */
	public static int getChangeAction( List m_metaActionList )
	{
		// Method returns index into list of actions of the CHANGE action //
		for ( int i = 0; i < m_metaActionList.size(); i++ )
		{
			String listAction = (String) m_metaActionList.get(i);
			if ( listAction.equalsIgnoreCase( "CHANGE" ) )
			{
				return i;
			}
		}
		return -1;
	}
	
	public String getEvent_Name()
	{
		return m_Event_Name;
	}
	
	public void setEvent_Name(String event_Name)
	{
		m_Event_Name = event_Name;
	}

	/**
	 * Reverse of getAction: finds the display action's position in m_actionList and returns the
	 * meta action there; "" when nothing matches or the action is null.
	 */
	public String getMetaAction( String action )
	{
		// Method returns the metaAction, when given the action //
		for ( int i=0; i<m_actionList.size(); i++ )
		{
			String listAction = (String)m_actionList.get(i);
			if ( listAction.equalsIgnoreCase( action ) )
			{
				return (String)m_metaActionList.get(i);
			}
		}
		return "";
	}

	
	/**
	 * Builds "table: from->to", putting the MissingValue text in place of any null part. Example:
	 * with no table, "T: A->B" shows the MissingValue text instead of T.
	 */
	public static String makeAssignString( ITable table, IColumn fromColumn, IColumn toColumn )
	{
		String sTableName = RB.getStringResource( "DataValidationRecord.MissingValue.txt" );
		String sFromColumnName = RB.getStringResource( "DataValidationRecord.MissingValue.txt" );
		String sToColumnName = RB.getStringResource( "DataValidationRecord.MissingValue.txt" );
		
		if ( table != null )
		{ 
			sTableName = table.getName();
		}
		
		if ( fromColumn != null )
		{
			sFromColumnName = fromColumn.getName();
		}
		
		if ( toColumn != null )
		{
			sToColumnName = toColumn.getName();
		}
		return sTableName + ": " + sFromColumnName + "->" + sToColumnName; 
	}

   public String get_Property_FalseExceptionChkBox_DefVal() 
   {
	   return m_Property_FalseExceptionChkBox_DefVal;
   }

   public void set_Property_FalseExceptionChkBox_DefVal(String property_FalseExceptionChkBox_DefVal) 
   {
	   m_Property_FalseExceptionChkBox_DefVal = property_FalseExceptionChkBox_DefVal;
   }

   public String get_Property_FalseExceptionChkBox_ID() 
   {
	   return m_Property_FalseExceptionChkBox_ID;
   }

   public void set_Property_FalseExceptionChkBox_ID(String property_FalseExceptionChkBox_ID) 
   {
	   m_Property_FalseExceptionChkBox_ID = property_FalseExceptionChkBox_ID;
   }

   /**
    * Mints an ID only when none is set, so repeated loads keep the same FALSE Exception ID.
    */
   public void createProperty_FalseExceptionChkBox_ID()
   {
		if ( get_Property_FalseExceptionChkBox_ID() == null ||
			 get_Property_FalseExceptionChkBox_ID().length() == 0 )
		{
			set_Property_FalseExceptionChkBox_ID( createIDForNewObject() );
		}
   }

   public String get_Property_FalseExceptionChkBox_Name() 
   {
	   return m_Property_FalseExceptionChkBox_Name;
   }

   public void set_Property_FalseExceptionChkBox_Name(
								String property_FalseExceptionChkBox_Name )
   {
	   m_Property_FalseExceptionChkBox_Name = property_FalseExceptionChkBox_Name;
   }

   public String get_Property_FalseExceptionChkBox_Role() 
   {
	   return m_Property_FalseExceptionChkBox_Role;
   }

   public void set_Property_FalseExceptionChkBox_Role(String property_FalseExceptionChkBox_Role) 
   {
	   m_Property_FalseExceptionChkBox_Role = property_FalseExceptionChkBox_Role;
   }

   public String get_Property_TrueExceptionChkBox_DefVal() 
   {
	   return m_Property_TrueExceptionChkBox_DefVal;
   }

   public void set_Property_TrueExceptionChkBox_DefVal(String property_TrueExceptionChkBox_DefVal) 
   {
	   m_Property_TrueExceptionChkBox_DefVal = property_TrueExceptionChkBox_DefVal;
   }

   public String get_Property_TrueExceptionChkBox_ID() 
   {
	   return m_Property_TrueExceptionChkBox_ID;
   }

   public void set_Property_TrueExceptionChkBox_ID(String property_TrueExceptionChkBox_ID) 
   {
	   m_Property_TrueExceptionChkBox_ID = property_TrueExceptionChkBox_ID;
   }

   /**
    * Mints the TRUE Exception ID only when none is set.
    */
   public void createProperty_TrueExceptionChkBox_ID()
   {
		if ( get_Property_TrueExceptionChkBox_ID() == null ||
			 get_Property_TrueExceptionChkBox_ID().length() == 0 )
		{
			set_Property_TrueExceptionChkBox_ID( createIDForNewObject() );
		}
   }

   public String get_Property_TrueExceptionChkBox_Name() 
   {
	   return m_Property_TrueExceptionChkBox_Name;
   }

   public void set_Property_TrueExceptionChkBox_Name(String property_TrueExceptionChkBox_Name) 
   {
	   m_Property_TrueExceptionChkBox_Name = property_TrueExceptionChkBox_Name;
   }

   public String get_Property_TrueExceptionChkBox_Role() 
   {
	   return m_Property_TrueExceptionChkBox_Role;
   }

   public void set_Property_TrueExceptionChkBox_Role(String property_TrueExceptionChkBox_Role) 
   {
	   m_Property_TrueExceptionChkBox_Role = property_TrueExceptionChkBox_Role;
   }

   public ModelList getCustomFalseTypeRecords() 
   {
	   return m_lCustomFalse;
   }

   public void setCustomFalseTypeRecords(ModelList customFalseTypeRecords) 
   {
	   m_lCustomFalse = customFalseTypeRecords;
   }

   public ModelList getCustomTrueTypeRecords() 
   {
	   return m_lCustomTrue;
   }

   public void setCustomTrueTypeRecords(ModelList customTrueTypeRecords) 
   {
	   m_lCustomTrue = customTrueTypeRecords;
   }

/**
 * @return
 */
public String get_PropertyExceptionTrue_DefVal()
{
	return m_PropertyException_DefVal;
}
/**
 * @param propertyExceptionTrue_DefVal - The default value of the exception
 * 										 property
 */
public void set_PropertyExceptionTrue_DefVal(
								String propertyExceptionTrue_DefVal)
{
	m_PropertyException_DefVal = propertyExceptionTrue_DefVal;
}

/**
 * @return
 */
public String get_PropertyExceptionTrue_ID()
{
	return m_PropertyException_ID;
}
/**
 * @param propertyExceptionTrue_ID
 */
public void set_PropertyExceptionTrue_ID(String propertyExceptionTrue_ID)
{
	m_PropertyException_ID = propertyExceptionTrue_ID;
}

/**
 * @return
 */
public String get_PropertyExceptionTrue_Name()
{
	return m_PropertyException_Name;
}

/**
 * @param propertyExceptionTrue_Name
 */
public void set_PropertyExceptionTrue_Name(String propertyExceptionTrue_Name)
{
	m_PropertyException_Name = propertyExceptionTrue_Name;
}

/**
 * @return returns the keyset from the hashmap
 */
public static Object[] getTablesToCheckDisplayList()
{
	if ( m_hTablesToCheck.size() == 0 )
	{
		fillTablesToCheckMap( "Duplicate" );
	}
	return m_hTablesToCheck.keySet().toArray();
}

/**
 * @return returns the default tables to check display value.
 */
public static String getTablesToCheckDisplayDefault()
{
	return RB.getStringResource( "DataValidationTransformModel.Duplicate.TableList.SOURCE.txt" );
}

	/**
	 * This method adds a DataValidationCustomConditionRecord to a Custom
	 * DataValidationRecord.
	 * @param oCustomConditionRecord
	 * This method handles observables and undoables for the addition. 
	 */
	public void addDataValidationCustomConditionRecord( 
			DataValidationCustomConditionRecord oCustomConditionRecord )
	{
		// A null argument is ignored without any change.
		if ( oCustomConditionRecord == null )
		{
			return; // Should never happen
		}
		oCustomConditionRecord.setParentRecord( this );
		// Only an exact "TRUE" condition type goes to the TRUE list; any other value goes to the
		// FALSE list.
		if ( oCustomConditionRecord.getConditionType().equals( TRUE ) )
		{
			m_lCustomTrue.add( oCustomConditionRecord );		
		}
		else
		{
			m_lCustomFalse.add( oCustomConditionRecord );		
		}		
		// Both this record and the child are marked changed, so the save path picks up either.
		this.setChanged( true );
		// Make sure the record changes as well as the Data Validation Record //
		oCustomConditionRecord.setChanged( true );
	}

	/**
	 * Method moveDataValidationCustomConditionRecord.
	 * @param customConditionRecord
	 * @param iTo
	 */
	public void moveDataValidationCustomConditionRecord(
								DataValidationCustomConditionRecord customConditionRecord,
								int iTo )
	{
		String sValidationType = customConditionRecord.getConditionType();
		if ( sValidationType.equals( TRUE ) )
		{
			// Conditions of type TRUE or FALSE are moved to position iTo within their own list;
			// for any other type nothing moves, but this record is still marked changed.
			m_lCustomTrue.move( customConditionRecord, iTo );
			customConditionRecord.setChanged( true );
		}
		else if ( sValidationType.equals( FALSE ) )
		{
			m_lCustomFalse.move( customConditionRecord, iTo );
			customConditionRecord.setChanged( true );
		}
		this.setChanged( true );
	}
	
	/**
	 * Method removeDataValidationCustomConditionRecord.
	 * @param oCustomConditionRecord
	 * 
	 * This method removes a DataValidationCustomConditionRecord from a Custom
	 * DataValidationRecord.  This method handles observables and undoables for the removal.
	 */
	public void removeDataValidationCustomConditionRecord( 
												 DataValidationCustomConditionRecord oCustomConditionRecord )
	{
		// A null argument is ignored; a condition type other than TRUE or FALSE removes nothing,
		// and no changed flag is set here.
		if ( oCustomConditionRecord == null )
		{
			return; // Should never happen
		}
		
		if ( oCustomConditionRecord.getConditionType().equals( TRUE ) )
		{
			m_lCustomTrue.remove( oCustomConditionRecord );	
		}
		else if ( oCustomConditionRecord.getConditionType().equals( FALSE ) )
		{
			m_lCustomFalse.remove( oCustomConditionRecord );	
		}
	}

	public void replaceDataValidationCustomConditionRecord(
										DataValidationCustomConditionRecord oCustomConditionRecordBeforeEdit,
										DataValidationCustomConditionRecord oCustomConditionRecordAfterEdit )
	{
		String sConditionType = oCustomConditionRecordBeforeEdit.getConditionType();
		// Wraps the removal and insertion in one compound undoable, so a single undo restores the
		// old record; the finally block closes it even if the swap throws.
		startCompoundUndoable();
		try
		{
			ModelList m_lCustomConditionRecords = null;
			if ( sConditionType.equals( TRUE ) )
			{
				m_lCustomConditionRecords = m_lCustomTrue;
			}
			else if ( sConditionType.equals( FALSE ) )
			{
				m_lCustomConditionRecords = m_lCustomFalse;
			}
			// The edited record is put at the same index as the one it replaces, keeping the list
			// order.
			int iIndex = m_lCustomConditionRecords.indexOf( oCustomConditionRecordBeforeEdit );
			m_lCustomConditionRecords.remove( iIndex );
			m_lCustomConditionRecords.add( iIndex, oCustomConditionRecordAfterEdit);
		}
		finally
		{
			endCompoundUndoable();
		}

		this.setChanged( true );
		oCustomConditionRecordAfterEdit.setChanged( true );
	}

	/**
	 * Method createCustomTrueList.
	 * @return ModelList
	 */
	public ModelList createCustomTrueList()
	{
		return new ModelList(
								this,
								new String[] {	CUSTOM_CONDITION_TRUE_ADDED,
												CUSTOM_CONDITION_TRUE_REMOVED,
												CUSTOM_CONDITION_TRUE_MOVED     },
								0,
								DataValidationCustomConditionRecord.class
							 );
	}

	/**
	 * Method createCustomFalseList.
	 * @return ModelList
	 */
	public ModelList createCustomFalseList()
	{
		return new ModelList(
								this,
								new String[] {	CUSTOM_CONDITION_FALSE_ADDED,
												CUSTOM_CONDITION_FALSE_REMOVED,
												CUSTOM_CONDITION_FALSE_MOVED     },
								0,
								DataValidationCustomConditionRecord.class
						     );
	}

	/**
	 * Returns the record's index, or the list size when it is absent, i.e. the position it would
	 * be appended at. Example: absent from a three-item list gives 3. A type other than TRUE or
	 * FALSE gives -1.
	 */
	public int indexOfDataValidationCustomConditionRecord( DataValidationCustomConditionRecord oCustomCondition )
	{
		int index = -1;
		
		if ( oCustomCondition.getConditionType().equals( TRUE ) )
		{
			index = m_lCustomTrue.indexOf( oCustomCondition );
			if ( index == -1 || index > m_lCustomTrue.size() )
			{
				index = m_lCustomTrue.size();
			}
		}
		else if ( oCustomCondition.getConditionType().equals( FALSE ) )
		{
			index = m_lCustomFalse.indexOf( oCustomCondition );
			if ( index == -1 || index > m_lCustomFalse.size() )
			{
				index = m_lCustomFalse.size();
			}
		}
		return index;
	}


	/**
	 * @return Returns the DataValidationTransformModel
	 */
	public DataValidationTransformModel getDataValidationTransformModel()
	{
		return m_dvTransformModel;
	}

	/**
	 * @param transformModel
	 * Sets the DataValidationTransformModel to transformModel
	 */
	public void setDataValidationTransformModel( DataValidationTransformModel transformModel )
	{
		m_dvTransformModel = transformModel;
	}


	/**
	 * Method isRemoveThisRecord.
	 * @return boolean
	 */
	public boolean isRemoveThisRecord()
	{
		// Reports whether the record was flagged for removal, for example when loadFromOMR found
		// no matching FeatureMap.
		return bThisRecordChangedSincePreviousSave;
	}

	/**
	 * Method setRemoveThisRecord.
	 * @param removeThisRecord
	 */
	public void setRemoveThisRecord( boolean removeThisRecord )
	{
		// Flagging also sets the load-time change flag; clearing the flag does not reset it.
		if ( removeThisRecord )
		{
			this.setRecordChangedAtLoadTime( true );
		}
		bThisRecordChangedSincePreviousSave = removeThisRecord;
	}

	/**
	 * @return Returns the m_bRecordChangedAtLoadTime.
	 */
	public boolean isRecordChangedAtLoadTime()
	{
		return m_bRecordChangedAtLoadTime;
	}

	/**
	 * @param recordChangedAtLoadTime The m_bRecordChangedAtLoadTime to set.
	 */
	public void setRecordChangedAtLoadTime(boolean recordChangedAtLoadTime)
	{
		m_bRecordChangedAtLoadTime = recordChangedAtLoadTime;
	}

	/**
	 * @return
	 */
	public DataValidationRecord createCopyOfDataValidationRecord()
	{
		DataValidationRecord copyOfDVR = null;
		copyOfDVR = new DataValidationRecord( this.getID(), 
											  this.getDataValidationTransformModel(), 
											  this.getValidationType()                );
		copyOfDVR.setPropertySetTrue_ID( this.getPropertySetTrue_ID() );
		copyOfDVR.setPropertySetTrue_Name( this.getPropertySetTrue_Name() );
		copyOfDVR.setPropertySetTrue_Role( this.getPropertySetTrue_Role() );
		copyOfDVR.setPropertySetFalse_ID( this.getPropertySetFalse_ID() );
		copyOfDVR.setPropertySetFalse_Name( this.getPropertySetFalse_Name() );
		copyOfDVR.setPropertySetFalse_Role( this.getPropertySetFalse_Role() );
		copyOfDVR.setPropertyType_ID( this.getPropertyType_ID() );
		copyOfDVR.setPropertyTrue_PS1_ID( this.getPropertyTrue_PS1_ID() );
		copyOfDVR.setPropertyTrue_PS1_Name( this.getPropertyTrue_PS1_Name() );
		copyOfDVR.setPropertyTrue_PS1_DefVal( this.getPropertyTrue_PS1_DefVal() );
		copyOfDVR.setPropertyFalse_PS1_ID( this.getPropertyFalse_PS1_ID() );
		copyOfDVR.setPropertyFalse_PS1_Name( this.getPropertyFalse_PS1_Name() );
		copyOfDVR.setPropertyFalse_PS1_DefVal( this.getPropertyFalse_PS1_DefVal() );
		copyOfDVR.setPropertyException_ID( this.getPropertyException_ID() );
		copyOfDVR.set_PropertyExceptionTrue_Name( this.get_PropertyExceptionTrue_Name() );
		copyOfDVR.set_PropertyExceptionTrue_DefVal( this.get_PropertyExceptionTrue_DefVal() );
		copyOfDVR.setFeatureMap1_ID( this.getFeatureMap1_ID() );
		copyOfDVR.setFeatureMap1_Name( this.getFeatureMap1_Name() );
		copyOfDVR.setFeatureMap1_Role( this.getFeatureMap1_Role() );
		copyOfDVR.setColumn_FM1( this.getColumn_FM1(), this.getDataValidationTransformModel() );
		// Hands the copy the same list object; the Duplicate branch below replaces it with a copy
		// of its own.
		copyOfDVR.setColumnList_FM1( this.getColumnList_FM1() );
		copyOfDVR.setPropertyTablesToCheck_ID( this.getPropertyTablesToCheck_ID() );
		copyOfDVR.setPropertyTablesToCheck_Name( this.getPropertyTablesToCheck_Name() );
		copyOfDVR.setPropertyTablesToCheck_Role( this.getPropertyTablesToCheck_Role() );
		copyOfDVR.setPropertyTablesToCheck_MetaValue( this.getPropertyTablesToCheck_MetaValue() );
		copyOfDVR.setProperty_FM1_ID( this.getProperty_FM1_ID() );
		copyOfDVR.setProperty_FM1_Name( this.getProperty_FM1_Name() );
		copyOfDVR.setProperty_FM1_DefVal( this.getProperty_FM1_DefVal() );
		copyOfDVR.setTextStore_FM1_ID( this.getTextStore_FM1_ID() );
		copyOfDVR.setTextStore_FM1_Name( this.getTextStore_FM1_Name() );
		copyOfDVR.setTextStore_FM1_StoredText( this.getTextStore_FM1_StoredText() );
		copyOfDVR.setFeatureMap2_EV1_ID( this.getFeatureMap2_EV1_ID() );
		copyOfDVR.setFeatureMap2_EV1_TransformRole( this.getFeatureMap2_EV1_TransformRole() );
		copyOfDVR.setLookupColumn_FM2( this.getLookupColumn_FM2(), this.getDataValidationTransformModel() );
		copyOfDVR.setAction( this.getAction() );
		copyOfDVR.setExpression( this.getExpression() );
		copyOfDVR.setCustomAction( this.getCustomAction() );
		copyOfDVR.setExceptionFlag( this.isExceptionFlag() );
		copyOfDVR.setTransformation_EV1_ID( this.getTransformation_EV1_ID() );
		copyOfDVR.setTransformation_EV1_Name( this.getTransformation_EV1_Name() );
		copyOfDVR.setTransformation_EV1_TransformRole( this.getTransformation_EV1_TransformRole() );
		copyOfDVR.set_Property_TrueExceptionChkBox_ID( this.get_Property_TrueExceptionChkBox_ID() );
		copyOfDVR.set_Property_TrueExceptionChkBox_Name( this.get_Property_TrueExceptionChkBox_Name() );
		copyOfDVR.set_Property_TrueExceptionChkBox_Role( this.get_Property_TrueExceptionChkBox_Role() );
		copyOfDVR.set_Property_TrueExceptionChkBox_DefVal( this.get_Property_TrueExceptionChkBox_DefVal() );
		copyOfDVR.set_Property_FalseExceptionChkBox_ID( this.get_Property_FalseExceptionChkBox_ID() );
		copyOfDVR.set_Property_FalseExceptionChkBox_Name( this.get_Property_FalseExceptionChkBox_Name() );
		copyOfDVR.set_Property_FalseExceptionChkBox_Role( this.get_Property_FalseExceptionChkBox_Role() );
		copyOfDVR.set_Property_FalseExceptionChkBox_DefVal( this.get_Property_FalseExceptionChkBox_DefVal() );
		copyOfDVR.setEvent_Name( this.getEvent_Name() );
		
		// Only the following things point outside (other than the parent)
		//  Column columnFM1
		//  ArrayList columnList_FM1
		//  Column lookupColumn
		// Also the ModelList custom Records
		
		if ( this.getValidationType().equals( "Invalid" ) )
		{
			// cross over to the new record
			copyOfDVR.setPropertyTrue_PS1_DefVal( this.getPropertyTrue_PS1_DefVal() );
			copyOfDVR.setColumn_FM1( this.getColumn_FM1(), this.getDataValidationTransformModel() );
			copyOfDVR.setLookupColumn_FM2( this.getLookupColumn_FM2(), this.getDataValidationTransformModel() );
			copyOfDVR.createProperty_FM1_ID();
			copyOfDVR.setProperty_FM1_Name( "Blanks" );
			copyOfDVR.setProperty_FM1_DefVal( this.getProperty_FM1_DefVal() );
			copyOfDVR.setAction( this.getAction() );
			copyOfDVR.setExpression( this.getExpression() );
			copyOfDVR.setAction( this.getAction() );
		}
		else if ( this.getValidationType().equals( "Missing" ) )
		{
			copyOfDVR.setColumn_FM1( this.getColumn_FM1(),  this.getDataValidationTransformModel() );
			copyOfDVR.setAction( this.getAction() );
			copyOfDVR.setExpression( this.getExpression() );
		}
		else if ( this.getValidationType().equals( "Duplicate" ) )
		{
			// A new list holding the same column objects, so changing the copy's list leaves this
			// record's list untouched.
			List list = this.getColumnList_FM1();
			List copyOfList = new ArrayList();
			for ( int i=0; i<list.size(); i++ )
			{
				copyOfList.add( list.get(i) );
			}
			copyOfDVR.setColumnList_FM1( copyOfList );
			// Passes the meta value through its display text and the shared map, so it comes back
			// as "SOURCE" or "TARGET", or null if the text is unknown.
			copyOfDVR.setPropertyTablesToCheck_DisplayValue( this.getPropertyTablesToCheck_DisplayValue() );
			copyOfDVR.setAction( this.getAction() );
		}
		else if ( this.getValidationType().equals( "Custom" ) )
		{			
			copyOfDVR.setExpression( this.getExpression() );
			copyOfDVR.set_Property_FalseExceptionChkBox_DefVal( this.get_Property_FalseExceptionChkBox_DefVal() );
			copyOfDVR.set_Property_TrueExceptionChkBox_DefVal( this.get_Property_TrueExceptionChkBox_DefVal() );
			copyOfDVR.setPropertyFalse_PS1_DefVal( this.getPropertyFalse_PS1_DefVal() );
			copyOfDVR.setPropertyTrue_PS1_DefVal( this.getPropertyTrue_PS1_DefVal() );
			
			// The copy's constructor already created its Custom lists, and each child copy is
			// added to them through addDataValidationCustomConditionRecord, which also marks the
			// copy and the child changed.
			copyOfDVR.createCustomTrueList();
			List lCustomTrue = this.getCustomTrueTypeRecords();
			DataValidationCustomConditionRecord oCustomRecord_i;
			for ( int i=0; i<lCustomTrue.size(); i++ )
			{
				oCustomRecord_i = (DataValidationCustomConditionRecord)lCustomTrue.get(i); 
				copyOfDVR.addDataValidationCustomConditionRecord( oCustomRecord_i.createCopyOfDataValidationCustomConditionRecord( copyOfDVR ) );
			}

			copyOfDVR.createCustomFalseList();
			List lCustomFalse = this.getCustomFalseTypeRecords();
			for ( int i=0; i<lCustomFalse.size(); i++ )
			{
				oCustomRecord_i = (DataValidationCustomConditionRecord)lCustomFalse.get(i); 
				copyOfDVR.addDataValidationCustomConditionRecord( oCustomRecord_i.createCopyOfDataValidationCustomConditionRecord( copyOfDVR ) );
			}
		}
		else
		{
			// Unknown record type
			throw new UnsupportedOperationException( "Invalid type on data validation record :" + getValidationType() );
		}
		return copyOfDVR;
	}
}
