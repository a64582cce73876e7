/*
 * Models a rank step of an ETL job and turns it into PROC RANK code. The step holds its rank
 * options as strings, a sort order, and mappings of type PROCRANK; each mapping pairs one numeric
 * source column with one rank target column. Each option setter checks its value, records an
 * undoable edit and fires one model event. A properties dialog built from an XML prompt template
 * writes prompt edits back through those setters, while a model listener copies model events into
 * the prompts with listening switched off, so the two sides do not feed each other. State is saved
 * as OPTIONS properties plus an order-by clause, and code generation can run a column-mapping step
 * before PROC RANK reads its work table.
 */
package com.ralnoro.etl.models.job.transforms.rank;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ISortingTransform;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Extends the generic data transform with rank-specific mappings, options and sort order, and
 * offers the sort order through ISortingTransform.
 */
public class RankTransformModel extends AbstractDataTransform implements ISortingTransform {
	
	/** Class ID*/
	private final static String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASRank";
	/**
	 * The class string is returned both by the static getTransformTypeID and by getTransformClass,
	 * and the role string by getTransformRole.
	 */
	private final static String TRANSFORMATION_ROLE  = "com.ralnoro.wadmin.transforms.sasran";
	/**
	 * Fixed name returned by getAbsoluteName, unlike the default and display names, which come
	 * from the resource bundle.
	 */
	private final static String ARM_DISPLAY_NAME     = "Rank";
	
	/** Mapping type */
	public final static String PROCRANK = "PROCRANK";
	
	/**
	 * These names key the values pushed in setValuesFromModel and pick the setter in the
	 * value-change listener, so each must equal the prompt name the dialog reports.
	 */
	private static final String PROPERTY_NAME_DESCENDING = "Descending";						// prompt name
	private static final String PROPERTY_NAME_BYSTATEMENTOPTION = "ByStatementOption";			// prompt name
	private static final String PROPERTY_NAME_TIES = "Ties";									// prompt name
	private static final String PROPERTY_NAME_PROCRANKOPTIONS = "ProcRankOptions";				// prompt name
	
	/**
	 * The second group of prompt names works the same way. "Fraction" also equals
	 * COMPUTE_FRACTIONAL_FRACTION, so the same text serves as both a prompt name and an option
	 * value.
	 */
	private static final String PROPERTY_NAME_FRACTION = "Fraction";
	private static final String PROPERTY_NAME_GROUPS = "Groups";
	private static final String PROPERTY_NAME_NORMAL = "Normal";
	private static final String PROPERTY_NAME_NPLUS1 = "Nplus1";
	private static final String PROPERTY_NAME_PERCENT = "Percent";
	private static final String PROPERTY_NAME_SAVAGE = "Savage";
	
	
	public static final String DEFAULT_DESCENDING = "Default (no DESCENDING)";				// these static variables should point to the 
	public static final String DEFAULT_BYSTATEMENTOPTION = "Default (NOTSORTED)";			// right values for valid sas syntax	
	public static final String BY_STATEMENT_SORT_SORTED = "SORTED";
	public static final String BY_STATEMENT_SORT_NOTSORTED = "NOTSORTED";
	/**
	 * Unlike the other default sentinels, the tie default still produces output: code generation
	 * writes Ties=MEAN for it.
	 */
	public static final String DEFAULT_TIES = "Default (MEAN)";
	public static final String COMPUTE_TIE_VALUE_LOW = "LOW";
	public static final String COMPUTE_TIE_VALUE_HIGH = "HIGH";
	/**
	 * An empty free-text option is skipped entirely by getAllOptionsForCodegen.
	 */
	private static final String DEFAULT_PROCRANKOPTIONS = "";
	
	/**
	 * The DEFAULT_* sentinels are display texts. getAllOptionsForCodegen compares against them
	 * ignoring case and writes nothing for them, while any other accepted value is written
	 * verbatim as a keyword.
	 */
	public static final String DEFAULT_FRACTION = "Default (no Fraction)";			
	public static final String COMPUTE_FRACTIONAL_FRACTION = "Fraction";			
	/**
	 * Groups has no sentinel; any non-blank value becomes Groups=value in the generated options.
	 */
	private static final String DEFAULT_GROUPS = "";								
	public static final String DEFAULT_NORMAL = "Default(no Normal)";
	public static final String COMPUTE_NORMAL_SCORE_BLOM = "BLOM";
	public static final String COMPUTE_NORMAL_SCORE_TUKEY = "TUKEY";					
	public static final String COMPUTE_NORMAL_SCORE_VW = "VW";						
	public static final String DEFAULT_NPLUS1 = "Default (no NPLUS1)";				
	public static final String COMPUTE_NPLUS1_NPLUS1 = "NPLUS1";					
	public static final String DEFAULT_PERCENT = "Default (no Percent)";			
	public static final String CALCULATE_PERCENTAGE_PERCENT = "Percent";
	public static final String DEFAULT_SAVAGE = "Default (no Savage)";				
	public static final String COMPUTE_SAVAGE_SCORE_SAVAGE = "Savage";				

	// Define event types for a rank step model
	public final static String  EVENT_PROCRANKOPTIONS_PROPERTY_CHANGED = "RankTransform:ProcRankOptionsChanged";
	/**
	 * Each setter fires exactly one of these event types, with a null payload, after storing its
	 * value; RankModelListener maps each type back to its prompt.
	 */
	public final static String  EVENT_BYSTATEMENTOPTION_PROPERTY_CHANGED = "RankTransform:ByStatementChanged";
	public final static String  EVENT_FRACTION_PROPERTY_CHANGED = "RankTransform:ComputeFractionalChanged";
	public final static String  EVENT_NPLUS1_PROPERTY_CHANGED = "RankTransform:ComputeNPlus1Changed";
	public final static String  EVENT_DESCENDING_PROPERTY_CHANGED = "RankTransform:RankDirectionChanged";
	public final static String  EVENT_TIE_PROPERTY_CHANGED = "RankTransform:ComputeTiesChanged";
	public final static String  EVENT_GROUPS_PROPERTY_CHANGED = "RankTransform:AssignGroupsChanged";
	public final static String  EVENT_SAVAGE_PROPERTY_CHANGED = "RankTransform:ComputeSavageChanged";
	public final static String  EVENT_NORMAL_PROPERTY_CHANGED = "RankTransform:ComputeNormalScoreChanged";
	public final static String  EVENT_PERCENT_PROPERTY_CHANGED = "RankTransform:CalculatePercentageChanged";

	// Member variables
private ISorting m_order;
	// properties for prompts
private String m_sDescending = DEFAULT_DESCENDING;						// SAS direction that rank is to be done
	private String m_sByStatementOption = DEFAULT_BYSTATEMENTOPTION;				// Default is NOTSORTED
	private String m_sTies = DEFAULT_TIES;										// Default is MEAN
	private String m_sProcRankOptions = DEFAULT_PROCRANKOPTIONS;				// default is empty

	private String m_sFraction = DEFAULT_FRACTION;								// Default is no fraction
	/**
	 * Free text with no validation in its setter, unlike most of the option fields around it.
	 */
	private String m_sGroups = DEFAULT_GROUPS;
	private String m_sNormal = DEFAULT_NORMAL;									// Default is none
	private String m_sNPlus1 = DEFAULT_NPLUS1;									// Default is none
	private String m_sPercent = DEFAULT_PERCENT;								// Default is none
	private String m_sSavage = DEFAULT_SAVAGE;									// Default is none
		
	// End member variables

	/** Constructs a step model.
		@param sID unique ID.
	 */

	public RankTransformModel(String sID, IModel model) {
		// Only a brand-new step creates its own sorting and registers for its notifications here;
		// a loaded step gets its sort order from loadFromOMR through setSortOrder.
		super(sID, model);
		if(isNew())
		{
			// The sorting is created under this step's ID.
			m_order = getModel().getObjectFactory().createNewSorting(getID());
			m_order.addNotifyListener(this);
		}

	}

	public static String getTransformTypeID() {
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformRole() {
    	return TRANSFORMATION_ROLE;
	}

	protected String getTransformClass() {
    	return TRANSFORMATION_CLASS;
	}

	protected String getDefaultName() {
		return RB.getStringResource("RankTransformModel.Name.txt");
	}

	public String getDisplayType() {
		return RB.getStringResource("RankTransformModel.DisplayType.txt");
	}

	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}

	/** Adds a mapping PROCRANK */
	public IMapping addRankMapping(IColumn varColumn, IColumn rankColumn) {
		// The compound undoable makes creating, configuring and adding the mapping undo as one
		// step; the finally block closes it even when a call throws.
		startCompoundUndoable();
		try {		
			IMapping mapping = getObjectFactory().createNewMapping(getID());
			mapping.setName("FeatureMap for " + varColumn.getName());
			mapping.setType(PROCRANK);
			// Exactly one source and one target are added, and the lookups elsewhere in this class
			// read index 0 of each list.
			mapping.addSource(varColumn); 
			mapping.addTarget(rankColumn);

			addMapping(mapping);
			return mapping;
		} finally {
			endCompoundUndoable();
		}
	}
	
	/**
	 * Iterates a snapshot array from getRankMappings, so removing mappings does not disturb the
	 * loop. Mappings of other types are untouched.
	 */
	public void removeRankMappings() {
		startCompoundUndoable();
		try {		
			IMapping[] aMappings = getRankMappings();
			IMapping mapping = null;
			for(int iMapping = 0; iMapping < aMappings.length; iMapping++) {
				mapping = aMappings[iMapping];
				removeMapping(mapping);
			}		
		}
		finally {
			endCompoundUndoable();
		}
	}

	/** Removes a mapping from the model.*/
	public void removeRankMapping(IColumn varColumn, IColumn rankColumn) {		
		// Matches on the first source and first target using equals, removes only the first match
		// and returns. With no match it does nothing.
		IMapping[] aMappings = getRankMappings();
		IMapping mapping = null;
		for(int iMapping = 0; iMapping < aMappings.length; iMapping++) {
			mapping = aMappings[iMapping];
			// A mapping with no source or no target is skipped, and the search goes on to the
			// later mappings.
			if(mapping.getSourceCount() == 0 || mapping.getTargetCount() == 0)
				continue;

			IColumn aSourceColumns[] = mapping.getSources();
			IColumn aTargetColumns[] = mapping.getTargets();
			if(aSourceColumns.length > 0
				&& aTargetColumns.length > 0
				&& aSourceColumns[0].equals(varColumn)
				&& aTargetColumns[0].equals(rankColumn)) {
				removeMapping(mapping);
				return;
			}
		}
	}	

	
	/**
	 * A mapping survives only if the new table has a column whose getColumnName(true) and getType
	 * both equal those of the mapping's first source. For example, a source AGE of type 1 is kept
	 * when the new table has AGE of type 1, and removed when the new AGE has another type or is
	 * absent.
	 */
	public void adjustRankMappingToNewSourceTable(ITable newSourceTableModel) {
		startCompoundUndoable();
		try {		
			IMapping[] aMappings = getRankMappings();
			IMapping mapping = null;
			for(int iMapping = 0; iMapping < aMappings.length; iMapping++) {
				mapping = aMappings[iMapping];			
				IColumn aSourceColumns[] = mapping.getSources();
				IColumn sourceColumn = null;
				sourceColumn = aSourceColumns[0];
				IColumn[] aNewMappedColumns = newSourceTableModel.getColumns();
				boolean bColumnExistsInNewTable = false;
				// The scan does not stop at the first hit; the flag just stays true.
				for (int i = 0; i < aNewMappedColumns.length; i++) {
					if( sourceColumn.getColumnName(true).equals(aNewMappedColumns[i].getColumnName(true)) 
						&& sourceColumn.getType() == aNewMappedColumns[i].getType() ) {
						bColumnExistsInNewTable = true;
					}					
				}
				if( !bColumnExistsInNewTable ) {
					removeMapping(mapping);
				}				
			}
		} finally {
			endCompoundUndoable();
		}
	}
	
	
	/**
	 * Mirror of the source adjustment, matching each mapping's first target column by name and
	 * type against the new target table's columns.
	 */
	public void adjustRankMappingToNewTargetTable(ITable newTargetTableModel) {
		startCompoundUndoable();
		try {		
			IMapping[] aMappings = getRankMappings();
			IMapping mapping = null;
			for(int iMapping = 0; iMapping < aMappings.length; iMapping++) {
				mapping = aMappings[iMapping];			
				IColumn aTargetColumns[] = mapping.getTargets();
				IColumn targetColumn = null;
				targetColumn = aTargetColumns[0];
				IColumn[] aNewMappedColumns = newTargetTableModel.getColumns();
				boolean bColumnExistsInNewTable = false;
				for (int i = 0; i < aNewMappedColumns.length; i++) {
					if( targetColumn.getColumnName(true).equals(aNewMappedColumns[i].getColumnName(true)) 
						&& targetColumn.getType() == aNewMappedColumns[i].getType() ) {
						bColumnExistsInNewTable = true;
					}					
				}
				if( !bColumnExistsInNewTable) {
					removeMapping(mapping);
				}				
			}		
		} finally {
			endCompoundUndoable();
		}
	}

	/**
	 * The only default this step adds is a new work table.
	 */
	public void addDefaultSettings() {
		addNewWorkTable();
	}

	/** Returns all rank mappings */
	public IMapping[] getRankMappings() {
		List lRankMappings = new ArrayList();
		IMapping[] aMappings = getMappings();
		IMapping mapping = null;
		for(int iMapping = 0; iMapping < aMappings.length; iMapping++) {
			mapping = aMappings[iMapping];
			if(mapping.getType().compareTo(PROCRANK) == 0) {
				lRankMappings.add(mapping);
			}
		}
		return (IMapping[])lRankMappings.toArray(new IMapping[lRankMappings.size()]);
	}


	
	public ISorting getSortOrder() {
		return m_order;
	}

	/**
	 * Passing the same reference returns at once, with no undo edit and no event.
	 */
	public void setSortOrder(ISorting sortOrder) {
		if(m_order == sortOrder) return;

		// The outgoing order goes onto the deleted-objects list and the incoming one comes off it,
		// so undoing back to an earlier order takes that order off the list again.
		if(m_order != null) addToDeletedObjects(m_order);
		// The edit captures both references before the swap, and either may be null.
		if(isUndoSupported()) undoableEditHappened(new SortOrderUndoable(m_order,sortOrder));
		m_order = sortOrder;
		if(m_order != null) removeFromDeletedObjects(m_order);

		// The event fires with the new order as payload, even when it is null.
		fireModelChangedEvent("ISortingTransform:SortOrderChanged", sortOrder);
	}


	/**
	 * Looks only at the first data source, cast to ITable, and returns an empty array when there
	 * is no source.
	 */
	public IColumn[] getSourceNumericColumns() {
		List lSelectedColumns = new ArrayList();

		IDataObject[] aSources = getDataSources();
		if(aSources.length > 0) {
			ITable inputTable = (ITable)aSources[0];
			if(inputTable != null) {
				IColumn[] aColumns = inputTable.getColumns();
				for(int iColumn = 0; iColumn < aColumns.length; iColumn++) {
					// numeric column type
					if (aColumns[iColumn].getType() == 1) {
						lSelectedColumns.add(aColumns[iColumn]);
					}		
				}
			}
		}

		return (IColumn[])lSelectedColumns.toArray(new IColumn[lSelectedColumns.size()]);
	}
	
	
	/**
	 * Same as the source version but on the first data target.
	 */
	public IColumn[] getTargetNumericColumns() {
		List lSelectedColumns = new ArrayList();

		IDataObject[] aTargets = getDataTargets();
		if(aTargets.length > 0) {
			ITable inputTable = (ITable)aTargets[0];
			if(inputTable != null) {
				IColumn[] aColumns = inputTable.getColumns();
				for(int iColumn = 0; iColumn < aColumns.length; iColumn++) {
					// numeric column type
					if (aColumns[iColumn].getType() == 1) {
						lSelectedColumns.add(aColumns[iColumn]);
					}					
				}
			}
		}

		return (IColumn[])lSelectedColumns.toArray(new IColumn[lSelectedColumns.size()]);
	}
	

	
	/**
	 * Collects the first source of each rank mapping in mapping order and skips mappings without
	 * sources.
	 */
	public IColumn[] getSelectedVarNumericColumns() {
		List lSelectedColumns = new ArrayList();

		IMapping[] aMappings = getRankMappings();
		IMapping mapping = null;
		for(int iMapping = 0; iMapping < aMappings.length; iMapping++) {
			mapping = aMappings[iMapping];
			IColumn[] aVarColumns = mapping.getSources();
			if(aVarColumns.length > 0)
					lSelectedColumns.add(aVarColumns[0]);
		}

		return (IColumn[])lSelectedColumns.toArray(new IColumn[lSelectedColumns.size()]);		
	}

	
	/**
	 * Collects the first target of each rank mapping in the same order. When every mapping has
	 * both ends, entry i here and entry i of the var list come from the same mapping.
	 */
	public IColumn[] getSelectedRankNumericColumns() {
		List lSelectedColumns = new ArrayList();

		IMapping[] aMappings = getRankMappings();
		IMapping mapping = null;
		for(int iMapping = 0; iMapping < aMappings.length; iMapping++) {
			mapping = aMappings[iMapping];
			IColumn[] aVarColumns = mapping.getTargets();
			if(aVarColumns.length > 0)
					lSelectedColumns.add(aVarColumns[0]);
		}

		return (IColumn[])lSelectedColumns.toArray(new IColumn[lSelectedColumns.size()]);		
	}


	/**
	 * The save and load code cast the classifier map object to Select, whose order-by clause
	 * carries the sort order.
	 */
	public String	getClassifierMapType() { return "Select";}

	
	// When we remove a data source, remove any sort columns that may have existed
	protected void preRemoveDataSource(IDataObject source) {
		// Sort columns are read into an array before any removal, and membership is tested with
		// List.contains, so column equals decides what belongs to the removed table.
		ISorting oISorting = getSortOrder();
		ISortColumn[] sortColumns = oISorting.getSortColumns();
		List sourceColumns = Arrays.asList(((ITable)source).getColumns());
		for (int i=0; i<sortColumns.length; i++) {
			IColumn column = sortColumns[i].getColumn();
			if (sourceColumns.contains(column)) {
				oISorting.removeSortColumn(sortColumns[i]);
			}
		}
		IMapping[] mappings = getRankMappings();
		for (int i=0; i<mappings.length; i++) {
			// The done flag stops the inner scan after the first matching source, so each mapping
			// is removed at most once.
			boolean done = false;
			IColumn[] mappingColumns = mappings[i].getSources();
			for (int j=0; j<mappingColumns.length && !done; j++) {
				if (sourceColumns.contains(mappingColumns[j])) {
					removeMapping(mappings[i]);
					done = true;
				}
			}
		}
		// The superclass removal runs last, after the rank-specific cleanup.
		super.preRemoveDataSource(source);
	}


	// When we remove a data target, remove any rank mappings that may have used it.
	protected void preRemoveDataTarget(IDataObject target) {
		// Only rank mappings whose targets lie in the removed table are pruned; the sort order is
		// not touched here.
		List targetColumns = Arrays.asList(((ITable)target).getColumns());
	    IMapping[] mappings = getRankMappings();
		for (int i=0; i<mappings.length; i++) {
			boolean done = false;
			IColumn[] mappingColumns = mappings[i].getTargets();
			for (int j=0; j<mappingColumns.length && !done; j++) {
				if (targetColumns.contains(mappingColumns[j])) {
					removeMapping(mappings[i]);
					done = true;
				}
			}
		}
		super.preRemoveDataTarget(target);		
	}	
	
	
	public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes) {
		// One compound undoable covers all three steps. Sort columns are redirected first, then
		// rank mappings are pruned by name and type, and then the superclass swaps the table.
		startCompoundUndoable();
		try {
			getSortOrder().replaceSortColumns(oldTable, newTable);
			adjustRankMappingToNewSourceTable(newTable);
			super.replaceSourceTable(oldTable, newTable, columnsMap, portIndexes);
		} finally {
			endCompoundUndoable();
		}			
	}

	
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap) {
		// Target replacement prunes rank mappings and delegates; unlike source replacement, the
		// sort order is not involved.
		startCompoundUndoable();
		try {			
			adjustRankMappingToNewTargetTable(newTable);
			super.replaceTargetTable(oldTable, newTable, columnsMap);
		} finally {
			endCompoundUndoable();
		}		
	}
	
	
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		// The superclass state loads first. Each option then goes through its setter with the
		// given default as fallback, so a stored value outside a setter's accepted set throws
		// IllegalArgumentException.
		super.loadFromOMR(omr);
		
		setByStatement(loadPropertyFromOMR(omr,"OPTIONS","ByStatementOption",RankTransformModel.DEFAULT_BYSTATEMENTOPTION, 2));
		setRankDirection(loadPropertyFromOMR(omr,"OPTIONS","Descending",DEFAULT_DESCENDING, 2));
		
		setComputeFractional(loadPropertyFromOMR(omr,"OPTIONS","Fraction",DEFAULT_FRACTION, 2));
		setAssignGroups(loadPropertyFromOMR(omr,"OPTIONS","Groups",DEFAULT_GROUPS, 2));
		setComputeNormalScore(loadPropertyFromOMR(omr,"OPTIONS","Normal",DEFAULT_NORMAL, 2));
		setComputeNPlus1(loadPropertyFromOMR(omr,"OPTIONS","Nplus1",DEFAULT_NPLUS1, 2));
		setCalculatePercentage(loadPropertyFromOMR(omr,"OPTIONS","Percent",DEFAULT_PERCENT, 2));
		setComputeSavage(loadPropertyFromOMR(omr,"OPTIONS","Savage",DEFAULT_SAVAGE, 2));
		setComputeTie(loadPropertyFromOMR(omr,"OPTIONS","Ties",DEFAULT_TIES, 2));
		setProcRankOptions(loadPropertyFromOMR(omr,"OPTIONS","ProcRankOptions",DEFAULT_PROCRANKOPTIONS, 2));
		
		// The sort order lives in the order-by clause of the Select classifier map; without a
		// clause the step's sort order becomes null.
		Select mdoSelect = (Select)getClassifierMapObject(omr);
		OrderByClause mdoOrder = mdoSelect.getOrderByForSelect();
		ISorting sortOrder   = null;
		if (mdoOrder != null)
			sortOrder = (ISorting)omr.acquireObject(mdoOrder);
		setSortOrder(sortOrder);
		
		// The setters above fire events and may mark the step changed, so the freshly loaded state
		// is reset to unchanged here.
		setChanged(false);
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException  {
		// isChanged also reports sort-order changes, so editing only sort columns still triggers a
		// save.
		if (!isChanged()) return;
		
		super.saveToOMR(omr);
		
		// Each option is written under the same name it is later loaded from.
		savePropertyToOMR(omr,"OPTIONS","ByStatementOption","ByStatementOption","ByStatementOption",getByStatement(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","Descending","Descending","Descending",getRankDirection(),12, 2 );
		
		savePropertyToOMR(omr,"OPTIONS","Fraction","Fraction","Fraction",getComputeFractional(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","Groups","Groups","Groups",getAssignGroups(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","Normal","Normal","Normal",getComputeNormalScore(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","Nplus1","Nplus1","Nplus1",getComputeNPlus1(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","Percent","Percent","Percent",getCalculatePercentage(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","Savage","Savage","Savage",getComputeSavage(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","Ties","Ties","Ties",getComputeTie(),12, 2 );
		savePropertyToOMR(omr,"OPTIONS","ProcRankOptions","ProcRankOptions","ProcRankOptions",getProcRankOptions(),12, 2 );
		
		Select mdoSelect = (Select)getClassifierMapObject(omr);
		ISorting sortOrder = getSortOrder();
		// The sort order is saved before its OMR object is acquired and linked to the Select; with
		// no sort order, the Select's order-by list is emptied.
		if(sortOrder != null) {
 			sortOrder.saveToOMR(omr);
			OrderByClause mdoOrder = (OrderByClause)omr.acquireOMRObject(sortOrder);
			mdoSelect.setOrderByForSelect(mdoOrder);
		}
		else {
			mdoSelect.getOrderByForSelects().clear();	
		}
		
		// After a save, the next save is skipped until something changes again.
		setChanged(false);
	}

	public String getRankDirection()				// custom
	{
		return m_sDescending;
	}
		
	public String getProcRankOptions()				// custom
	{
		return m_sProcRankOptions;
	}
	

	/**
	 * Builds the option text for PROC RANK. For example, direction "DESCENDING", groups "4", ties
	 * at default and all else at default gives "DESCENDING \nTies=MEAN\nGroups=4 \n". With ties
	 * also empty and nothing else set, it returns an empty string.
	 */
	public String getAllOptionsForCodegen()		// custom getter
	{
		StringBuffer sbOptions = new StringBuffer();
		// Plain keywords are written with a trailing space only when non-blank and not their
		// default sentinel, compared ignoring case.
		if (getRankDirection().trim().length() > 0 &&
		    getRankDirection().compareToIgnoreCase( DEFAULT_DESCENDING ) != 0) {			// descending keyword only if not default
			sbOptions.append(getRankDirection());
			sbOptions.append(" ");
		}
					
		if (getComputeFractional().trim().length() > 0 &&
		    getComputeFractional().compareToIgnoreCase( DEFAULT_FRACTION ) != 0) { 
			sbOptions.append(getComputeFractional());
			sbOptions.append(" ");
		}
		if (getComputeNPlus1().trim().length() > 0 &&
		    getComputeNPlus1().compareToIgnoreCase( DEFAULT_NPLUS1 ) != 0) {
			sbOptions.append(getComputeNPlus1());
			sbOptions.append(" ");
		}
		if (getCalculatePercentage().trim().length() > 0 && 
		    getCalculatePercentage().compareToIgnoreCase( DEFAULT_PERCENT ) != 0) { 
			sbOptions.append(getCalculatePercentage());
			sbOptions.append(" ");
		}
		if (getComputeSavage().trim().length() > 0 &&
		    getComputeSavage().compareToIgnoreCase( DEFAULT_SAVAGE ) != 0) { 
			sbOptions.append(getComputeSavage());
			sbOptions.append(" ");
		}
		// A non-blank tie value always yields output: the default sentinel becomes Ties=MEAN, and
		// LOW or HIGH are written as given.
		if (getComputeTie().trim().length() > 0) {
			if (getComputeTie().compareToIgnoreCase( DEFAULT_TIES ) != 0) 
			{
				sbOptions.append("\nTies=");
				sbOptions.append(getComputeTie());
				sbOptions.append(" ");
			}
			else{
				sbOptions.append("\nTies=MEAN");
			}
		}
		// Any non-blank groups text is written on its own line without checks.
		if (getAssignGroups().trim().length() > 0) {
			sbOptions.append("\nGroups=");
			sbOptions.append(getAssignGroups());
			sbOptions.append(" ");
		}
		// Free-form options are copied verbatim on a new line.
		if (getProcRankOptions().trim().length() > 0) { 
			sbOptions.append("\n");
			sbOptions.append(getProcRankOptions());
			sbOptions.append(" ");
		}
		if (getComputeNormalScore().trim().length() > 0 && 
		    getComputeNormalScore().compareToIgnoreCase( DEFAULT_NORMAL ) != 0) { 
			sbOptions.append("\nNormal=");
			sbOptions.append(getComputeNormalScore());
			sbOptions.append(" ");
		}
		// A final newline is added only when some option was written.
		if (sbOptions.toString().length() > 0) {
			sbOptions.append("\n");
		}	
		return sbOptions.toString();
	}
		
	/**
	 * Equal values return without an edit or event. Any other string, with no validation, is
	 * stored after the undo edit is recorded.
	 */
	public void setAssignGroups(String sGroupValue)
	{
		if (m_sGroups.equals(sGroupValue)) return;
		if(isUndoSupported())
		{
			undoableEditHappened(new SetAssignGroupsUndoable(m_sGroups, sGroupValue));
		}
		m_sGroups = sGroupValue;
		fireModelChangedEvent(EVENT_GROUPS_PROPERTY_CHANGED, null);
	}
	
	/**
	 * The equality test comes first, so a null argument fails it and then reaches the
	 * NullPointerException.
	 */
	public void setProcRankOptions(String sOptions)			// custom
	{
		if (m_sProcRankOptions.equals(sOptions)) return;
		if (sOptions == null) throw new NullPointerException("Rank options must not be null");

		if(isUndoSupported())
		{
			undoableEditHappened(new SetProcRankOptionsUndoable(m_sProcRankOptions,sOptions));
		}
		m_sProcRankOptions = sOptions;
		fireModelChangedEvent(EVENT_PROCRANKOPTIONS_PROPERTY_CHANGED, null);
	}
	
	
	public String getAssignGroups()
	{
		return m_sGroups;
	}
	

	// Undoable for setting the groups
	private class SetAssignGroupsUndoable extends AbstractUndoableEdit
	{
		/**
		 * Holds both values so undo and redo can replay them through setAssignGroups, which fires
		 * the change event and refreshes the dialog.
		 */
		private String m_oldGroups;
		private String m_newGroups;

		public SetAssignGroupsUndoable(String oldGroups, String newGroups)
		{
			m_oldGroups = oldGroups;
			m_newGroups = newGroups;
		}

		/**
		 * super.undo runs first; AbstractUndoableEdit throws CannotUndoException there if the edit
		 * cannot be undone, before any state changes.
		 */
		public void undo()
		{
			super.undo();
			setAssignGroups(m_oldGroups);
		}

		public void redo()
		{
			super.redo();
			setAssignGroups(m_newGroups);
		}
	}
	
	
	// Undoable for setting the proc rank options
	private class SetProcRankOptionsUndoable extends AbstractUndoableEdit
	{
		/**
		 * Old and new option text, replayed through setProcRankOptions.
		 */
		private String m_oldProcRankOptions;
		private String m_newProcRankOptions;

		public SetProcRankOptionsUndoable(String oldProcRankOptions, String newProcRankOptions)
		{
			m_oldProcRankOptions = oldProcRankOptions;
			m_newProcRankOptions = newProcRankOptions;
		}

		public void undo()
		{
			super.undo();
			setProcRankOptions(m_oldProcRankOptions);
		}

		public void redo()
		{
			super.redo();
			setProcRankOptions(m_newProcRankOptions);
		}
	}
	
		
	/**
	 * The no-op check ignores case, so changing only the case, such as from "descending" to
	 * "DESCENDING", leaves the stored text unchanged. No value check is made.
	 */
	public void setRankDirection(String sDirection)		// custom
	{
		if (m_sDescending.compareToIgnoreCase(sDirection) == 0) {
			return;
		}
		if(isUndoSupported())
		{
			undoableEditHappened(new SetRankDirectionUndoable(m_sDescending,sDirection));
		}
		m_sDescending = sDirection;
		fireModelChangedEvent(EVENT_DESCENDING_PROPERTY_CHANGED, null);
		
	}

	// Undoable for setting the rank direction
	private class SetRankDirectionUndoable extends AbstractUndoableEdit
	{
		/**
		 * Old and new direction, replayed through setRankDirection.
		 */
		private String m_oldDirection;
		private String m_newDirection;

		public SetRankDirectionUndoable(String oldDirection, String newDirection)
		{
			m_oldDirection = oldDirection;
			m_newDirection = newDirection;
		}

		public void undo()
		{
			super.undo();
			setRankDirection(m_oldDirection);
		}

		public void redo()
		{
			super.redo();
			setRankDirection(m_newDirection);
		}
	}
	

	

	
	public String getComputeFractional() {	return  m_sFraction; }
	 
	/**
	 * Only DEFAULT_FRACTION or "Fraction", matched with exact case, are accepted; anything else
	 * throws IllegalArgumentException without recording an edit.
	 */
	public void setComputeFractional(String sFractional)
	{	
		if (m_sFraction.equals(sFractional)) return;
		if (sFractional.equals(DEFAULT_FRACTION) || sFractional.equals(COMPUTE_FRACTIONAL_FRACTION)) {
			if(isUndoSupported())
			{
				undoableEditHappened(new SetComputeFractionalUndoable(m_sFraction,sFractional));
			}
			m_sFraction = sFractional;
			fireModelChangedEvent(EVENT_FRACTION_PROPERTY_CHANGED, null);
		} else {
			throw new IllegalArgumentException("Compute Fractional was not fraction or no fraction");
		}
	}
	
	/**
	 * Undo and redo go back through the checking setter, so they accept only values that setter
	 * accepted before.
	 */
	private class SetComputeFractionalUndoable extends AbstractUndoableEdit
	{
		private String m_oldComputeFractional;
		private String m_newComputeFractional;
		public SetComputeFractionalUndoable(String oldComputeFractional, String newComputeFractional)
		{
			m_oldComputeFractional = oldComputeFractional;
			m_newComputeFractional = newComputeFractional;
		}
		public void undo()
		{
			super.undo();
			setComputeFractional(m_oldComputeFractional);
		}
		public void redo()
		{
			super.redo();
			setComputeFractional(m_newComputeFractional);
		}
	}	// CLASS SetComputeFractionalUndoable

		
	

	public String getComputeNormalScore() {	return m_sNormal; }
	 
	/**
	 * Accepts exactly BLOM, TUKEY, VW or the default sentinel, case-sensitive; other values throw.
	 */
	public void setComputeNormalScore(String sNormalScore) 
	{	
		if (m_sNormal.equals(sNormalScore)) return;
		if (sNormalScore.equals(COMPUTE_NORMAL_SCORE_BLOM) || 
			sNormalScore.equals(DEFAULT_NORMAL) || 
			sNormalScore.equals(COMPUTE_NORMAL_SCORE_TUKEY) ||
			sNormalScore.equals(COMPUTE_NORMAL_SCORE_VW) ) {
			if(isUndoSupported())
			{
				undoableEditHappened(new SetComputeNormalScoreUndoable(m_sNormal,sNormalScore));
			}
			m_sNormal = sNormalScore;
			fireModelChangedEvent(EVENT_NORMAL_PROPERTY_CHANGED, null);
		} else {
				throw new IllegalArgumentException("Compute Normal Score was not valid");
		}
	}

	
	/**
	 * Replays normal-score values through setComputeNormalScore.
	 */
	private class SetComputeNormalScoreUndoable extends AbstractUndoableEdit
	{
		private String m_oldComputeNormalScore;
		private String m_newComputeNormalScore;
		public SetComputeNormalScoreUndoable(String oldComputeNormalScore, String newComputeNormalScore)
		{
			m_oldComputeNormalScore = oldComputeNormalScore;
			m_newComputeNormalScore = newComputeNormalScore;
		}
		public void undo()
		{
			super.undo();
			setComputeNormalScore(m_oldComputeNormalScore);
		}
		public void redo()
		{
			super.redo();
			setComputeNormalScore(m_newComputeNormalScore);
		}
	}	// CLASS SetComputeNormalScoreUndoable


	
	
	public String getComputeNPlus1() {	return m_sNPlus1; }
	 
	/**
	 * Accepts only NPLUS1 or its default sentinel.
	 */
	public void setComputeNPlus1(String sNPlus1)
	{	
		if (m_sNPlus1.equals(sNPlus1)) return;
		if (sNPlus1.equals(DEFAULT_NPLUS1) || sNPlus1.equals(COMPUTE_NPLUS1_NPLUS1))
		{
			if(isUndoSupported())
			{
				undoableEditHappened(new SetComputeNPlus1Undoable(m_sNPlus1,sNPlus1));
			}
			m_sNPlus1 = sNPlus1;
			fireModelChangedEvent(EVENT_NPLUS1_PROPERTY_CHANGED, null);
		} else {
			throw new IllegalArgumentException("Compute N Plus1 was not valid");
		}
			
	}

	/**
	 * Replays N+1 values through setComputeNPlus1.
	 */
	private class SetComputeNPlus1Undoable extends AbstractUndoableEdit
	{
		private String m_oldComputeNPlus1;
		private String m_newComputeNPlus1;
		public SetComputeNPlus1Undoable(String oldComputeNPlus1, String newComputeNPlus1)
		{
			m_oldComputeNPlus1 = oldComputeNPlus1;
			m_newComputeNPlus1 = newComputeNPlus1;
		}
		public void undo()
		{
			super.undo();
			setComputeNPlus1(m_oldComputeNPlus1);
		}
		public void redo()
		{
			super.redo();
			setComputeNPlus1(m_newComputeNPlus1);
		}
	}	// CLASS SetComputeNPlus1Undoable


	
	
	public String getCalculatePercentage() {	return m_sPercent; }
	 
	/**
	 * Accepts only "Percent" or its default sentinel.
	 */
	public void setCalculatePercentage(String sPercentage) 
	{	
		if (m_sPercent.equals(sPercentage)) return;
		if (sPercentage.equals(DEFAULT_PERCENT) || sPercentage.equals(CALCULATE_PERCENTAGE_PERCENT))
		{
			if(isUndoSupported())
			{
				undoableEditHappened(new SetCalculatePercentageUndoable(m_sPercent,sPercentage));
			}
			m_sPercent = sPercentage;
			fireModelChangedEvent(EVENT_PERCENT_PROPERTY_CHANGED, null);
		} else {
			throw new IllegalArgumentException("Calculate percentage value invalid");
		}
	}

	/**
	 * Replays percentage values through setCalculatePercentage.
	 */
	private class SetCalculatePercentageUndoable extends AbstractUndoableEdit
	{
		private String m_oldCalculatePercentage;
		private String m_newCalculatePercentage;
		public SetCalculatePercentageUndoable(String oldCalculatePercentage, String newCalculatePercentage)
		{
			m_oldCalculatePercentage = oldCalculatePercentage;
			m_newCalculatePercentage = newCalculatePercentage;
		}
		public void undo()
		{
			super.undo();
			setCalculatePercentage(m_oldCalculatePercentage);
		}
		public void redo()
		{
			super.redo();
			setCalculatePercentage(m_newCalculatePercentage);
		}
	}	// CLASS SetCalculatePercentageUndoable


	
	
	public String getComputeSavage() { return m_sSavage; }
	 
	/**
	 * Accepts only "Savage" or its default sentinel.
	 */
	public void setComputeSavage(String sSavage) 
	{	
		if (m_sSavage.equals(sSavage)) return;
		if (sSavage.equals(DEFAULT_SAVAGE) || sSavage.equals(COMPUTE_SAVAGE_SCORE_SAVAGE)) 
		{
			if(isUndoSupported())
			{
				undoableEditHappened(new SetComputeSavageUndoable(m_sSavage,sSavage));
			}
			m_sSavage = sSavage;
			fireModelChangedEvent(EVENT_SAVAGE_PROPERTY_CHANGED, null);
		} else {
			throw new IllegalArgumentException("Compute Savage was not valid");
		}
	}
	
	/**
	 * Replays Savage values through setComputeSavage.
	 */
	private class SetComputeSavageUndoable extends AbstractUndoableEdit
	{
		private String m_oldComputeSavage;
		private String m_newComputeSavage;
		public SetComputeSavageUndoable(String oldComputeSavage, String newComputeSavage)
		{
			m_oldComputeSavage = oldComputeSavage;
			m_newComputeSavage = newComputeSavage;
		}
		public void undo()
		{
			super.undo();
			setComputeSavage(m_oldComputeSavage);
		}
		public void redo()
		{
			super.redo();
			setComputeSavage(m_newComputeSavage);
		}
	}	// CLASS SetComputeSavageUndoable



	
	
	public String getComputeTie() { return m_sTies; }
	/**
	 * Accepts LOW, HIGH or the default sentinel; code generation writes the default as Ties=MEAN.
	 */
	public void setComputeTie(String sTie)
	{
		if (m_sTies.equals(sTie)) return;
		if (sTie.equals(COMPUTE_TIE_VALUE_LOW) || sTie.equals(COMPUTE_TIE_VALUE_HIGH) || sTie.equals(DEFAULT_TIES)) 
		{
			if(isUndoSupported())
			{
				undoableEditHappened(new SetComputeTieUndoable(m_sTies,sTie));
			}
			m_sTies = sTie;
			fireModelChangedEvent(EVENT_TIE_PROPERTY_CHANGED, null);
		} else {
			throw new IllegalArgumentException("Compute tie was not valid");
		}

	}

	/**
	 * Replays tie values through setComputeTie.
	 */
	private class SetComputeTieUndoable extends AbstractUndoableEdit
	{
		private String m_oldComputeTie;
		private String m_newComputeTie;
		public SetComputeTieUndoable(String oldComputeTie, String newComputeTie)
		{
			m_oldComputeTie = oldComputeTie;
			m_newComputeTie = newComputeTie;
		}
		public void undo()
		{
			super.undo();
			setComputeTie(m_oldComputeTie);
		}
		public void redo()
		{
			super.redo();
			setComputeTie(m_newComputeTie);
		}
	}	// CLASS SetComputeTieUndoable


		
	
	public String getByStatement() { return m_sByStatementOption; }
	 
	/**
	 * Accepts only the default sentinel or SORTED. NOTSORTED is not accepted here; the default
	 * sentinel is what produces NOTSORTED in generated code.
	 */
	public void setByStatement(String sStatementSorted) 
	{	
		if (m_sByStatementOption.equals(sStatementSorted)) return;
		if (sStatementSorted.equals(DEFAULT_BYSTATEMENTOPTION) || sStatementSorted.equals(BY_STATEMENT_SORT_SORTED) ) {
			if(isUndoSupported())
			{
				undoableEditHappened(new SetByStatementUndoable(m_sByStatementOption,sStatementSorted));
			}
			m_sByStatementOption = sStatementSorted;
			fireModelChangedEvent(EVENT_BYSTATEMENTOPTION_PROPERTY_CHANGED, null);
		}
		else
		{
			throw new IllegalArgumentException("By Statement value invalid");
		}
	}

	/**
	 * Replays BY-statement values through setByStatement.
	 */
	private class SetByStatementUndoable extends AbstractUndoableEdit
	{
		private String m_oldByStatement;
		private String m_newByStatement;
		public SetByStatementUndoable(String oldByStatement, String newByStatement)
		{
			m_oldByStatement = oldByStatement;
			m_newByStatement = newByStatement;
		}
		public void undo()
		{
			super.undo();
			setByStatement(m_oldByStatement);
		}
		public void redo()
		{
			super.redo();
			setByStatement(m_newByStatement);
		}
	}	// CLASS SetByStatementUndoable





	/**
	 * A sort order that has changed on its own counts as a change to the step, which keeps
	 * saveToOMR from skipping it.
	 */
	public boolean isChanged()
	{
		return super.isChanged() || (m_order != null && m_order.isChanged());	
	}

	/** Undoable for setting a new sort order */
	private class SortOrderUndoable extends AbstractUndoableEdit
	{
		/**
		 * Old and new sort orders, either possibly null, restored through setSortOrder, which also
		 * updates the deleted-objects list.
		 */
		private ISorting m_oldValue;
		private ISorting m_newValue;

		public SortOrderUndoable(ISorting oldValue, ISorting newValue)
		{
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo()
		{
			super.undo();
			setSortOrder(m_oldValue);
		}
		public void redo()
		{
			super.redo();
			setSortOrder(m_newValue);
		}
	}


	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
		BadLibraryDefinitionException, ServerException
	{

		// Superclass code is emitted first. Only the first source and first target are used, cast
		// to IPhysicalTable.
		super.getGeneratedCode(codeSegment);

		IPhysicalTable source	= (IPhysicalTable)getDataSources()[0];
		IPhysicalTable target	= (IPhysicalTable)getDataTargets()[0];

		// Code to delete the target comes before the PROC RANK step that recreates it.
		genTableDelete(codeSegment, target);

		// The source table options are read here but emitted only when no mapping step runs.
		String sourceTableOptions = source.getTableOptions();

		// See if any mapping need to be performed before we can perform this step
			// manual mapping
			boolean mappingNeeded = isMappingNeeded(codeSegment.isQuoting(),source,target);

			String mappingStepOutputName = "";
			if (mappingNeeded) {
				IColumn[] aIColumns = getSelectedRankNumericColumns();
				// The rank targets are copied into a list so that those already covered by
				// ordinary mappings can be removed.
				ArrayList lRankColumns = new ArrayList(aIColumns.length);
				for (int iCol = 0; iCol < aIColumns.length; iCol++)
					lRankColumns.add(aIColumns[iCol]);
				IColumn[] aIMappedCols = getOrdinaryMappedTargetColumns(null);
				// Matching compares column IDs ignoring case. For example, with ranks [A, B, C]
				// and B ordinarily mapped, B is removed and i is stepped back, so C, now at index
				// 1, is still checked and [A, C] remains.
				for (int i = 0; i < lRankColumns.size(); i++) {
					IColumn rankedColumn = (IColumn)lRankColumns.get(i);
					for (int iMapped = 0; iMapped < aIMappedCols.length; iMapped++) {
						if (rankedColumn.getID().compareToIgnoreCase(aIMappedCols[iMapped].getID()) == 0) {
							lRankColumns.remove(rankedColumn);
							i--;	// the next column has moved into this position
							break;
						}
					}
				}
				// lRankColumns now has the rest of the rank columns that still need to be mapped
				if (lRankColumns.size() == 0) {
					// A null column array tells the mapping step that no rank columns remain to
					// add.
					aIColumns = null;	// everything is already mapped
				}
				else {
					aIColumns = new IColumn[lRankColumns.size()];	// update the array of columns that need to be mapped
					for (int iRankCol = 0; iRankCol < lRankColumns.size(); iRankCol++) {
						aIColumns[iRankCol] = (IColumn)lRankColumns.get(iRankCol);
					}
				}
				// The mapping step writes to a fresh unique work table, which PROC RANK then
				// reads.
				mappingStepOutputName = codeSegment.getUniqueWorkTableName(true,0);

				// The leftover rank columns, or null, go to the ordinary mapping code together
				// with the source and the new work table name.
				getOrdinaryMappingCode(codeSegment, source, target, mappingStepOutputName, "&SYSLAST", source.getTableOptions(),
					null, true, true, true, null, aIColumns, false, null, null, null);
			}

		
		// build proc rank code

		codeSegment.addSourceCode("proc rank data = ");	
		// With a mapping step, PROC RANK reads the mapped work table that step wrote.
		codeSegment.addSourceCode(mappingNeeded ? mappingStepOutputName : source.getFullNameQuotedAsNeeded(codeSegment));
		
		// From here on the statement body is indented; the matching unIndent is in the final run
		// line.
		codeSegment.addSourceCode(" \n");
		codeSegment.indent();

		// Source options are wrapped in parentheses and indented one extra level; they are left
		// out when the input is the mapping work table.
		if(!mappingNeeded && sourceTableOptions.length() > 0) {
			codeSegment.indent();
			codeSegment.addSourceCode("("+sourceTableOptions+")" + " \n");
			codeSegment.unIndent();
		}	
		 
		// Target options, trimmed, go on their own indented line after the out= name.
		codeSegment.addSourceCode("out = " + target.getFullNameQuotedAsNeeded(codeSegment)); 
		String targetOptions = target.getTableOptions(true);
		if(targetOptions.length() > 0) {
			codeSegment.addSourceCode("\n").indent().addSourceCode(targetOptions.trim()).unIndent();	
		}
		
		// getAllOptionsForCodegen is called twice, once for the blank test and once for the text;
		// both calls read the same fields.
		if(getAllOptionsForCodegen().trim().length() > 0)
		{
			codeSegment.addSourceCode("\n").indent().addSourceCode(getAllOptionsForCodegen().trim()).unIndent();	
		}
		codeSegment.addSourceCode("; \n");
		
		// rank always send a by statement with notsorted unless sorted clause is added to codegen
		if (getByStatement().compareToIgnoreCase( DEFAULT_BYSTATEMENTOPTION ) == 0)
		{
			// The BY flag is written into the sort order itself, so generating code also changes
			// the sorting's NOTSORTED setting. SORTED clears it to an empty string.
			m_order.setNotSorted(BY_STATEMENT_SORT_NOTSORTED);
		}
		else
		{
			m_order.setNotSorted("");
		}
		// The sort order then emits its own statement into the same segment.
		m_order.getGeneratedCode(codeSegment,false);
				
		// Source columns of the rank mappings form the var statement, in mapping order.
		if (getSelectedVarNumericColumns().length > 0)
		{
			codeSegment.indent();
			codeSegment.addSourceCode("var ");
			IColumn[] aIColumns = getSelectedVarNumericColumns();
			codeSegment.addSourceCode(codeSegment.makeColumnList(aIColumns,"   ",codeSegment.isQuoting()," "));
			codeSegment.addSourceCode("; \n");
			codeSegment.unIndent();
		}
		
		// Target columns form the ranks statement in the same order, so the nth var column pairs
		// with the nth ranks column.
		if (getSelectedRankNumericColumns().length > 0)
		{
			codeSegment.indent();
			codeSegment.addSourceCode("ranks ");
			IColumn[] aIColumns = getSelectedRankNumericColumns();
			codeSegment.addSourceCode(codeSegment.makeColumnList(aIColumns,"   ",codeSegment.isQuoting()," "));
			codeSegment.addSourceCode("; \n");
			codeSegment.unIndent();
		}
		
		// Closes the indent opened after the data= line, ends the step with run, and sets the
		// return code from &syserr.
		codeSegment.unIndent().addSourceCode("run; \n\n").genRCSetCall("&syserr");
		// The mapping work table is deleted after the step unless the target is a view.
		if (mappingNeeded && !target.isView())
		{
			codeSegment.genTableDelete(mappingStepOutputName);
		}

		return codeSegment;
		
	}
	

	
// Start of properties dialog.
//////////////////////////////
	protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		// Builds the dialog model for this step; the step is passed in as its owner.
		return new RankPromptModel(this);
	}

	/**
	 * Inner class, so its listeners call the enclosing step's getters and setters directly.
	 */
	private class RankPromptModel extends BaseDataTransformPromptModel
	{
		public RankPromptModel(RankTransformModel model) 
			throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
		{
			super(model.getModel(), model);
		}

		protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException	
		{
			
			PromptGroupInterface grp = super.getPromptGroup();
			
			// The template is loaded relative to the RankPromptModel class and combined with the
			// base transform's group, with the rank template passed first.
			PromptGroupInterface grp1 = createPromptGroup(RankPromptModel.class.getResource("res/Options_SASRank_Template.xml"));
			return combinePromptGroups(grp1, grp);
		}

		protected IModelListener createModelListener()
		{
			// The model listener pushes model events into this prompt model.
			return new RankModelListener(getOwner(), this);
		}
		
		protected void setValuesFromModel() throws RemoteException, MdException, ServerConnectionException, ServiceException
		{
			// Base values are set first; then each rank option is copied into the prompt of the
			// same name.
			super.setValuesFromModel();
			
			setOptionValue(RankTransformModel.PROPERTY_NAME_DESCENDING, ((RankTransformModel)getOwner()).getRankDirection());
			setOptionValue(RankTransformModel.PROPERTY_NAME_BYSTATEMENTOPTION, ((RankTransformModel)getOwner()).getByStatement());
			setOptionValue(RankTransformModel.PROPERTY_NAME_TIES, ((RankTransformModel)getOwner()).getComputeTie());
			setOptionValue(RankTransformModel.PROPERTY_NAME_PROCRANKOPTIONS, ((RankTransformModel)getOwner()).getProcRankOptions());
			
			setOptionValue(RankTransformModel.PROPERTY_NAME_FRACTION, ((RankTransformModel)getOwner()).getComputeFractional());
			setOptionValue(RankTransformModel.PROPERTY_NAME_GROUPS, ((RankTransformModel)getOwner()).getAssignGroups());
			setOptionValue(RankTransformModel.PROPERTY_NAME_NORMAL, ((RankTransformModel)getOwner()).getComputeNormalScore());
			setOptionValue(RankTransformModel.PROPERTY_NAME_NPLUS1, ((RankTransformModel)getOwner()).getComputeNPlus1());
			setOptionValue(RankTransformModel.PROPERTY_NAME_PERCENT, ((RankTransformModel)getOwner()).getCalculatePercentage());
			setOptionValue(RankTransformModel.PROPERTY_NAME_SAVAGE, ((RankTransformModel)getOwner()).getComputeSavage());

		}

		protected IPromptValueChangeListener createChangeListener()
		{
			// The value-change listener sends prompt edits to the owning step's setters.
			return new RankValueChangeListener((RankTransformModel) getOwner(), this);
		}

		private class RankValueChangeListener extends BaseDataTransformValueChangedListener
		{
			public RankValueChangeListener(RankTransformModel owner, IPromptModel promptModel)
			{
				super(owner, promptModel);
			}

			public void promptValueChanged(PromptValueChangeEventInterface event)
			{
				// When listening is off, which happens while the model listener writes prompts,
				// edits are ignored so they do not flow back into the setters.
				if( !isListeningForChanges() )
				{
					return;
				}

				// Base handling and the rank setter share one compound undoable on the owner's
				// model, so a single dialog edit undoes as one step.
				getOwner().getModel().startCompoundUndoable();

				try 
				{
					super.promptValueChanged(event);

					PromptDefinitionInterface def = event.getPromptDefinition();
	
					// The prompt name picks exactly one setter; unmatched names get only the base
					// handling.
					if (PROPERTY_NAME_DESCENDING.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						// A null prompt value becomes an empty string before reaching the setter.
						if(value == null)
							value = "";
						setRankDirection(value.toString());						
					}
					else if (PROPERTY_NAME_BYSTATEMENTOPTION.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setByStatement(value.toString());						
					}
					else if (PROPERTY_NAME_TIES.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setComputeTie(value.toString());						
					}
					else if (PROPERTY_NAME_PROCRANKOPTIONS.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setProcRankOptions(value.toString());						
					}
					else if (PROPERTY_NAME_FRACTION.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setComputeFractional(value.toString());						
					}
					else if (PROPERTY_NAME_GROUPS.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setAssignGroups(value.toString());						
					}
					else if (PROPERTY_NAME_NORMAL.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setComputeNormalScore(value.toString());						
					}
					else if (PROPERTY_NAME_NPLUS1.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setComputeNPlus1(value.toString());						
					}
					else if (PROPERTY_NAME_PERCENT.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setCalculatePercentage(value.toString());						
					}
					else if (PROPERTY_NAME_SAVAGE.equals(def.getPromptName()))
					{
						Object value = m_model.getOptionValue(def.getPromptName());
						if(value == null)
							value = "";
						setComputeSavage(value.toString());						
					}
					
				}
				finally
				{
					// The compound undoable is closed even when a setter throws
					// IllegalArgumentException.
					getOwner().getModel().endCompoundUndoable();
				}
			}

		}

		private class RankModelListener extends BaseDataTransformModelListener
		{
			public RankModelListener(IObject object, IPromptModel promptModel)
			{
				super(object, promptModel);
			}

			public void modelChanged(ModelEvent ev)
			{
				// Events from any other model object are ignored, which keeps one step's dialog
				// from reacting to another step.
				if( ev.getModelObject() != getModelObject() )
				{
					return;
				}
				
				super.modelChanged(ev);
				
				String type = ev.getType();

				// Listening is off while prompts are written, so these writes do not trigger the
				// value-change listener and its setters again.
				getPromptModel().setListeningForChanges(false);

				try {

					// Each event type updates only its own prompt from the current getter value.
					if(RankTransformModel.EVENT_PROCRANKOPTIONS_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_PROCRANKOPTIONS,RankTransformModel.this.getProcRankOptions());
					}
					else if(RankTransformModel.EVENT_BYSTATEMENTOPTION_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_BYSTATEMENTOPTION,RankTransformModel.this.getByStatement());
					}
					else if(RankTransformModel.EVENT_FRACTION_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_FRACTION,RankTransformModel.this.getComputeFractional());
					}
					else if(RankTransformModel.EVENT_NPLUS1_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_NPLUS1,RankTransformModel.this.getComputeNPlus1());
					}
					else if(RankTransformModel.EVENT_DESCENDING_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_DESCENDING,RankTransformModel.this.getRankDirection());
					}
					else if(RankTransformModel.EVENT_TIE_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_TIES,RankTransformModel.this.getComputeTie());
					}
					else if(RankTransformModel.EVENT_GROUPS_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_GROUPS,RankTransformModel.this.getAssignGroups());
					}
					else if(RankTransformModel.EVENT_SAVAGE_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_SAVAGE,RankTransformModel.this.getComputeSavage());
					}
					else if(RankTransformModel.EVENT_NORMAL_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_NORMAL,RankTransformModel.this.getComputeNormalScore());
					}
					else if(RankTransformModel.EVENT_PERCENT_PROPERTY_CHANGED.equals(type)) {
						m_promptModel.setOptionValue(RankTransformModel.PROPERTY_NAME_PERCENT,RankTransformModel.this.getCalculatePercentage());
					}
					
				}
		        catch(ServerConnectionException exc)
		        {
					// These exceptions are logged and the handler returns; the finally block still
					// turns listening back on.
					ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
					return;
		        }
		        catch(ServiceException exc)
		        {
					ModelLogger.getDefaultLogger().error("ServiceException", exc);
					return;
		        }
		        catch(RemoteException exc)
		        {
					ModelLogger.getDefaultLogger().error("RemoteException", exc);
					return;
		        }
		        catch(MdException exc)
		        {
					ModelLogger.getDefaultLogger().error("MdException", exc);
					return;
		        }
	            finally
	            {
	                 // Runs on every exit path, including the early returns in the catch blocks.
	                 getPromptModel().setListeningForChanges(true);
	            }
			}
		}
		
	}
		
	// End of properties dialog.
	////////////////////////////

	
}
