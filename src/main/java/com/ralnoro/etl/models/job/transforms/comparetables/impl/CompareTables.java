package com.ralnoro.etl.models.job.transforms.comparetables.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.BaseObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.comparetables.ICompareTables;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class CompareTables extends BaseObject implements ICompareTables {
	
	
	
	/**
	 * These are the custom list names under which associations are saved on the owner, and
	 * loadFromOMR reads the same names. Changing one loses what is already saved. The four target
	 * names also key the table name maps during code generation.
	 */
	private static final String SOURCE_TABLE="SourceTable";
	private static final String COMPARISON_TABLE="ComparisonTable";
	public static final String CHANGED_RCDS_TABLE="ChangedRcdsTable";
	public static final String NEW_RCDS_TABLE="NewRcdsTable";
	private static final String UNCHANGED_RCDS_TABLE="UnchangedRcdsTable";
	private static final String MISSING_RCDS_TABLE="MissingRcdsTable";
	
	private static final String MATCH_KEY_MAPS = "MatchKeyMaps";
	/**
	 * The stored list name is what counts for saved jobs, not the constant name.
	 */
	private static final String COMPARE_COLUMNS_MAPS="CompareKeyMaps";
	private static final String COMPARE_DIGEST_COLUMN="CompareDigestColumn";

	
	/**
	 * These names appear in the generated SAS code. The two work tables are deleted both before
	 * and after the comparison steps.
	 */
	public static final String SOURCE_DIGEST_NAME="source_digest";
	public static final String COMPARE_DIGEST_NAME="compare_digest";
	public static final String CMP_HASH_REF="hct";
	public static final String WORK_COMPARE="work.etls_compare_digest";
	public static final String WORK_MISSING_RECORDS="work.etls_missing_records";
	
	/**
	 * This is emitted, with a semicolon, as the body of a branch whose output table was not
	 * requested, so the IF/ELSE chain stays complete.
	 */
	private static final String NOT_REQUESTED_COMMENT = "/* - TARGET TABLE NOT REQUESTED - */";
	
	
	private ModelList  m_lMatchKey;
	private ModelList  m_lCompareColumns;
	private IColumn m_oDigestColumn;
	private boolean m_bCompareToDigest;
	private boolean m_bUseDataHashStep;
	private int m_iHashInternalTableSize;
	private IDataTransform m_oOwner;
	private IPhysicalTable m_oSourceTable;
	private IPhysicalTable m_oComparisonTable;
	private IPhysicalTable m_oChangedRcdsTable;
	private IPhysicalTable m_oNewRcdsTable;
	private IPhysicalTable m_oUnchangedRcdsTable;
	private IPhysicalTable m_oMissingRcdsTable;	
	
	protected static Map m_hTargetTableNames;
	protected static Map m_hTargetTablesTemp;
	
	/**
	 * Undo and redo call the setter again, so both also fire the change event. Only the new value
	 * is stored. The old value is its negation, since the setter records an edit only on a real
	 * change.
	 */
	private class SetCompareToDigestColumnUndoable extends AbstractUndoableEdit{
		
		private boolean m_bNewValue;
		
		public SetCompareToDigestColumnUndoable(boolean bNewValue){
			m_bNewValue = bNewValue;
		}
		
		public void undo(){			
			super.undo();
			setCompareToDigestColumn(!m_bNewValue);
		}
		
		public void redo(){			
			super.redo();
			setCompareToDigestColumn(m_bNewValue);			
		}
	}
	
	private class SetDigestColumnUndoable extends AbstractUndoableEdit{
		
		private IColumn m_oldColumn;
		private IColumn m_newColumn;
		
		public SetDigestColumnUndoable(IColumn oldColumn, IColumn newColumn){
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}
		
		public void undo(){			
			super.undo();
			setDigestColumn(m_oldColumn);
		}
		
		public void redo(){			
			super.redo();
			setDigestColumn(m_newColumn);
		}
		
		/**
		 * Drops the column references once the edit can no longer be undone or redone.
		 */
		public void die(){	
			super.die();
			m_oldColumn = null;
			m_newColumn = null;
		}
	}
	
	/**
	 * The old value is the negation of the stored one, because the setter records an edit only
	 * when the value changes.
	 */
	private class SetUseDataHashStepUndoable extends AbstractUndoableEdit {
	  private boolean m_bValue;
	  
	  public SetUseDataHashStepUndoable(boolean value) {
	    m_bValue = value;
	  }
	  
	  public void undo() {
	    super.undo();
	    setUseDataHashStep(!m_bValue);
	  }
	  
	  public void redo() {
	    super.redo();
	    setUseDataHashStep(m_bValue);      
	  }
	}
	
	/**
	 * Both sizes are kept, since the old size cannot be derived from the new one.
	 */
	private class SetHashInternalTableSizeUndoable extends AbstractUndoableEdit {
	  
	  private int m_oldSize;
	  private int m_newSize;
	  
	  public SetHashInternalTableSizeUndoable(int oldSize, int newSize) {
	    m_oldSize = oldSize;
	    m_newSize = newSize;
	  }
	  
	  public void undo() {
	    super.undo();
	    setHashInternalTableSize(m_oldSize);
	  }
	  
	  public void redo() {
	    super.redo();
	    setHashInternalTableSize(m_newSize);
	  }
	  
	}
		
	/**
	 * @param sid
	 * @param model
	 * @param owner
	 */
	
	public CompareTables(String sid, IModel model,
			IDataTransform owner) {
		// The owner must be an AbstractPersistableObject. Both mapping lists are created on it and
		// report their changes to it.
		super(sid,model);
		
		m_oOwner = owner;
		
		//Initialize class attributes
		m_bCompareToDigest = false;
		// These defaults match the ones used in loadFromOMR when an option is absent.
		m_bUseDataHashStep = true;
    m_iHashInternalTableSize = 10;
		
		//Initialize Key mappings
		m_lMatchKey = new ModelList ((AbstractPersistableObject)owner,
			     new String[]{"CompareTables:MatchKeyMappingAdded",
									  "CompareTables:MatchKeyMappingRemoved",
									  "CompareTables:MatchKeyMappingMoved"},
									  3,
									  IMapping.class);
		m_lMatchKey.setOwnerNotified(true);
		
		//Initialize Compare Key Mappings
		m_lCompareColumns = new ModelList ((AbstractPersistableObject)owner,
			     new String[]{"CompareTables:CompareColumnsMappingAdded",
				 							"CompareTables:CompareColumnsMappinRemoved",
				 							"CompareTables:CompareColumnsMappinMoved"},
									  3,
									  IMapping.class);
		m_lCompareColumns.setOwnerNotified(true);
	}

	/* METHODS FOR MAPPINGS */
	/**
	 * Creates a new compare key mapping
	 * 
	 * @return IMapping
	 */
	
	public IMapping createNewCompareColumnsMapping(){
		IMapping map = 
			getModel().getObjectFactory().createNewMapping(getID());
		map.setType("CompareColumns");
		return map;
	}
	
	/**
	 * Creates a new match key mapping
	 * 
	 * @return IMapping
	 */
	
	public IMapping createNewMatchKeyMapping(){
		IMapping map = getModel().getObjectFactory().createNewMapping(getID());
		map.setType("MatchKey");
		return map;
	}
	
  /**
   * Sets whether the job should compare against a digest column.
   * Only if this property is set to true, then we will request a digest column
   * 
   * @param compareToDigest
   */
	public void setCompareToDigestColumn(boolean compareToDigest){		
		if (m_bCompareToDigest == compareToDigest){
			return;
		}
		// The field is set before the edit is created, because the edit records the new value.
		m_bCompareToDigest = compareToDigest;
		
		if(isUndoSupported()){
			undoableEditHappened(new SetCompareToDigestColumnUndoable(m_bCompareToDigest));
		}
		
		fireModelChangedEvent("CompareTables:CompareToDigestChanged",null);
	}
	
	/**
	 * This method is used to know wheter a digest column was requested  
	 * 
	 * @return boolean value
	 */
	
	public boolean compareToDigestColumn(){
		return m_bCompareToDigest;
	}
	

	/**
	 * Gets the digest column
	 * 
	 * @return IColumn
	 */
	
	public IColumn getDigestColumn(){
		return m_oDigestColumn;
	}
	
	/**
	 * Sets the digest column
	 * 
	 * @param column
	 * 
	 */
	
	public void setDigestColumn(IColumn column){
		
		if (m_oDigestColumn == column){
			 return;
		}
		// The edit is recorded before the assignment, so it captures the previous column.
		if (isUndoSupported()){
			undoableEditHappened(new SetDigestColumnUndoable(m_oDigestColumn,column));
		}

		m_oDigestColumn = column;	

		fireModelChangedEvent("CompareTables:CompareToDigestColumnChanged",null);
	}
	
	/**
	 * Gets all the mapping objects between source and comparison columns
	 * 
	 * @return IMapping[]
	 */
	
	public IMapping[] getMatchKeyMappings() {
		// Returns a new array, so changes to it do not affect the list.
		return (IMapping[]) m_lMatchKey.toArray(new IMapping[m_lMatchKey.size()]);
	}
	
	/**
	 * Gets all the match key mappings
	 * 
	 * @return ModelList
	 */
	
	public ModelList getMatchKeyMappingsList(){
		return m_lMatchKey;
	}
	
	/**
	 * Adds a new match key mapping for a specified column 
	 * 
	 * @param sourceColumn
	 * @param forceCreate
	 * 
	 * @return IMapping
	 */
	
	public IMapping addNewMatchKeyMapping(IColumn sourceColumn, boolean forceCreate) {
		IColumn compareColumn = findMatchCompareColumn(sourceColumn, forceCreate);
		IMapping newMap = addNewMatchKeyMapping(sourceColumn, compareColumn);
		return newMap;
   }
	
	/**
	 * Adds a new match key mapping for a specified column 
	 * 
	 * @param sourceColumn
	 * @param compareColumn
	 * 
	 * @return IMapping
	 */
	
	public IMapping addNewMatchKeyMapping(IColumn sourceColumn, IColumn compareColumn) {
		IMapping matchKeyMap = createNewMatchKeyMapping();
		if (sourceColumn != null){
			matchKeyMap.addSource(sourceColumn);
		}
		if (compareColumn != null){
			matchKeyMap.addTarget(compareColumn);
		}
		m_lMatchKey.add(matchKeyMap);
		return matchKeyMap;
   }
	
	/**
	 * Removes a match key mapping 
	 * 
	 * @param map
	 * 
	 */
	
	public void removeMatchKeyMapping(IMapping map) {
		if (m_lMatchKey.contains(map)) {
		    m_lMatchKey.remove(map);
	   }
   }
	
	/**
	 * Moves the position of a match key mapping 
	 * 
	 * @param map
	 * @param iTo
	 * 
	 */
	
	public void moveMatchKeyMapping(IMapping map, int iTo) {
		// Order matters: it sets the key order in the generated hash key list and BY list.
		m_lMatchKey.move(map, iTo);
   }
	
	/**
	 * This method checks if there is a column mapped to a specific source and if
	 * not then it searches for a column to be mapped automatically.
	 * 
	 * @param sourceColumn
	 * @param forceCreate
	 * 
	 * @return IColumn
	 */
	public IColumn findMatchCompareColumn(IColumn sourceColumn, boolean forceCreate) {
		// Returns null when no comparison table is set. With forceCreate, an existing owner
		// mapping from this source column to a comparison column wins. Otherwise the first
		// comparison column with the same name, ignoring case, and the same type is used.
		if (null != m_oComparisonTable) {
			if (forceCreate) {
				IMapping[] aMappings = getCompareTableMappings();
				for (int i = 0; i < aMappings.length; i++) {
					// Sources are compared by identity, and the first matching mapping wins.
					if (aMappings[i].getSourceCount() > 0
						&& sourceColumn == aMappings[i].getSources()[0] 
						&& aMappings[i].getTargetCount() > 0) {
						return aMappings[i].getTargets()[0];
					}	
				}
			}
			IColumn[] aColumns = m_oComparisonTable.getColumns();
			for (int i = 0; i < aColumns.length; i++) {
				// sourceColumn must not be null once the comparison table has columns.
				if (  aColumns[i].getColumnName(false).equalsIgnoreCase(
						  sourceColumn.getColumnName(false))
					&& aColumns[i].getType() == sourceColumn.getType() ) {
					return aColumns[i];
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets the owner's ordinary mappings that target columns of the
	 * comparison table.
	 * 
	 * 
	 * @return IMapping[]
	 */
	
	private IMapping[] getCompareTableMappings() {
		List lMappings = new ArrayList();
		// Callers must ensure a comparison table is set. At most one mapping is collected per
		// comparison column.
		IColumn[] aCols = m_oComparisonTable.getColumns();
		for (int index = 0; index < aCols.length; index++) {
			IMapping mapping = m_oOwner.getOrdinaryMappingsForTargetColumn(aCols[index]);
			if (mapping != null) {
				lMappings.add(mapping);
			}
		}
		return (IMapping[])lMappings.toArray(new IMapping[lMappings.size()]);	
	}

	/**
	 * Gets all the mapping objects between source and comparison columns that 
	 * are not part of the match key
	 * 
	 * 
	 * @return IMapping[]
	 */
	
	public IMapping[] getCompareColumnsMappings() {
		return (IMapping[]) m_lCompareColumns.toArray(new IMapping[m_lCompareColumns.size()]);
	}
	
	/**
	 * Gets all the compare key mappings
	 * 
	 * @return ModelList
	 */
	
	public ModelList getCompareColumnsMappingsList() {
		return m_lCompareColumns;
	}
	
	/**
	 * Adds a new compare columns mapping for a specified column
	 * 
	 * @param sourceColumn
	 * @param forceCreate
	 * @return IMapping
	 */
	
	public IMapping addNewCompareColumnsMapping(IColumn sourceColumn, boolean forceCreate) {
		IColumn compareColumn = findMatchCompareColumn(sourceColumn, forceCreate);
		return addNewCompareColumnsMapping(sourceColumn, compareColumn);
	}
	
	public IMapping addNewCompareColumnsMapping(IColumn sourceColumn, IColumn compareColumn) 
	{
		IMapping compareColumnsMap = this.createNewCompareColumnsMapping();
		
		if (sourceColumn != null){
			compareColumnsMap.addSource(sourceColumn);
		}
		
		if (compareColumn != null){
			compareColumnsMap.addTarget(compareColumn);
		}
		m_lCompareColumns.add(compareColumnsMap);
		return compareColumnsMap;
	}
	
	/**
	 * 
	 * @param map
	 */
	public void removeCompareColumnsMapping(IMapping map) {
		if (m_lCompareColumns.contains(map)) {
		    m_lCompareColumns.remove(map);
	   }
	}
	
	/**
	 * 
	 * @param map
	 * @param iTo
	 * 
	 */
	
	public void moveCompareColumnsMapping(IMapping map, int iTo) {
		m_lCompareColumns.move(map, iTo);
   }
	
	/**
	 * 
	 * @return IPhysicalTable
	 */
	public IPhysicalTable getSourceTable() {
		return m_oSourceTable;
	}
	
	/**
	 * Sets the source table
	 * 
	 * @param source
	 **/
	
	public void setSourceTable(IPhysicalTable source) {
		if (m_oSourceTable == source)
			return;
		startCompoundUndoable();

		try {
			// Clearing the source removes every mapping in both lists, since all of them hold
			// source columns. Replacing it with another table keeps them. The compound edit lets a
			// single undo restore the source and the mappings together.
			if (source == null) {
				// Remove all of the mappings
				m_lCompareColumns.clear();
				m_lMatchKey.clear();
			}
			m_oSourceTable = source;
		} finally {
			endCompoundUndoable();
		}
		fireModelChangedEvent("CompareTables:SourceTableChanged", 
									 null);		
	}
	
	/**
	 * 
	 * @return IPhysicalTable
	 */
	
	public IPhysicalTable getComparisonTable() {
		return m_oComparisonTable;
	}
	
	/**
	 * 
	 * @param comparisonTable
	 */
	public void setComparisonTable(IPhysicalTable comparisonTable) 
	{
		setComparisonTable(comparisonTable, false);
	}
	
	/**
	 * 
	 * @param comparisonTable
	 * @param isReplace
	 * 
	 */
	
	public void setComparisonTable(IPhysicalTable comparisonTable, boolean isReplace) {
		if (m_oComparisonTable == comparisonTable) return;
		
		startCompoundUndoable();
		try {
			// The targets refer to columns of the old comparison table, so they and the digest
			// column are cleared and the sources are kept. Nothing is cleared when there was no
			// previous table, or when isReplace is true.
			if (m_oComparisonTable != null  && isReplace == false) {
				// Remove all of the mapping targets
				for (int iIndex = 0; iIndex < m_lMatchKey.size(); iIndex++) {
					IMapping map = (IMapping) m_lMatchKey.get(iIndex);
					map.clearTargets();
			}
			
			for (int iIndex = 0; iIndex < m_lCompareColumns.size() ; iIndex++) {
				IMapping map = (IMapping) m_lCompareColumns.get(iIndex);
				map.clearTargets();
			}
			
			if(m_oDigestColumn != null){
				setDigestColumn(null);
			}			
		}
		m_oComparisonTable = comparisonTable;
					
		} finally {
			endCompoundUndoable();
		}	
	
		fireModelChangedEvent("CompareTables:ComparisonTableChanged",
									 null);		
	}

	/**
	 * 
	 * @return IPhysicalTable
	 */
	
	public IPhysicalTable getChangedRcdsTable() {
		return m_oChangedRcdsTable;
	}
	
	/**
	 * 
	 * @param changedRcdsTable
	 */
	
	public void setChangedRcdsTable(IPhysicalTable changedRcdsTable) {
		if (m_oChangedRcdsTable == changedRcdsTable)
			return;
		
		// Target table setters record no undo edit.
		m_oChangedRcdsTable = changedRcdsTable;
		
		fireModelChangedEvent("CompareTables:TargetChangedRecordsTableChanged",null);
	}
	
	/**
	 * 
	 * @return IPhysicalTable
	 */
	
	public IPhysicalTable getNewRcdsTable() {
		return m_oNewRcdsTable;
	}
	
	/**
	 * 
	 * @param newRcdsTable
	 */
	
	public void setNewRcdsTable(IPhysicalTable newRcdsTable) {
		if (m_oNewRcdsTable == newRcdsTable)
			return;
		m_oNewRcdsTable = newRcdsTable;
		fireModelChangedEvent("CompareTables:TargetNewRecordsTableChanged",null);
	}
	
	/**
	 * 
	 * @return IPhysicalTable
	 */
	
	public IPhysicalTable getUnchangedRcdsTable() {
		return m_oUnchangedRcdsTable;
	}
	
	/**
	 * 
	 * @param unchangedRcdsTable
	 * 
	 */
	
	public void setUnchangedRcdsTable(IPhysicalTable unchangedRcdsTable) {
		if (m_oUnchangedRcdsTable == unchangedRcdsTable)
			return;
		
		m_oUnchangedRcdsTable = unchangedRcdsTable;
		
		fireModelChangedEvent("CompareTables:TargetUnchangedRecordsTableChanged",null);
	}
	
	/**
	 * 
	 * @return IPhysicalTable
	 */
	
	public IPhysicalTable getMissingRcdsTable() {
		return m_oMissingRcdsTable;
	}
	
	/**
	 * 
	 * @param missingRcdsTable
	 */
	
	public void setMissingRcdsTable(IPhysicalTable missingRcdsTable) {
		if (m_oMissingRcdsTable == missingRcdsTable)
			return;
		
		m_oMissingRcdsTable = missingRcdsTable;
		
		fireModelChangedEvent("CompareTables:TargetMissingRecordsTableChanged",null);
	}

  /**
   * Checks if the job should be generated with the data hash step 
   *
   * @return m_bUseDataHashStep
   * 
   */
  
  public boolean useDataHashStep() {
    return m_bUseDataHashStep;
  }
  
  /**
   * Sets the use of the data hash step
   * 
   * @param bUseDataHashStep data hash step value 
   * 
   **/  
    
  public void setUseDataHashStep(boolean bUseDataHashStep) {
    
    if (m_bUseDataHashStep == bUseDataHashStep) {
      return;
    }
    
    m_bUseDataHashStep = bUseDataHashStep;

    if (isUndoSupported()) {
      undoableEditHappened(new SetUseDataHashStepUndoable(m_bUseDataHashStep));
    }
    
    fireModelChangedEvent("CompareTables:DataHashPropertyChanged", null);
  }

  /**
   * Gets the value of the hash lookup internal table size
   * 
   * @return hashsize
   * 
   **/
  
  public int getHashInternalTableSize() {
    return m_iHashInternalTableSize;
  }
  
  /**
   * Sets the hash lookup internal table size 
   * 
   * @param iSize value of the hash internal table size (0 to 20)
   * 
   **/
  
  public void setHashInternalTableSize(int iSize) {

    // Setting the current value returns before the range check. Any other value must lie in 0 to
    // 20 inclusive.
    if (m_iHashInternalTableSize == iSize) {      
      return;
    }
    
    if (iSize < 0 || iSize > 20) {
      throw new IllegalArgumentException("The hash internal table size is outside the required range");
    }
    
    if (isUndoSupported()) {
      undoableEditHappened(new SetHashInternalTableSizeUndoable(m_iHashInternalTableSize, iSize));
    }
    
    m_iHashInternalTableSize = iSize;
    
    fireModelChangedEvent("CompareTablesTransformModel:HashExpChanged", null);
    
  }
  
	/**
	 * 
	 * @return IDataTransform
	 */
	
	public IDataTransform getOwner() {
		return m_oOwner;
	}
	
	/**
	 * 
	 * @param owner
	 */
	
	public void setOwner(IDataTransform owner) {
		
		if (m_oOwner == owner)
			return;

		// This fires no event and records no undo edit. The mapping lists keep the owner given to
		// the constructor.
		m_oOwner = owner;
	}
	
	public boolean isChanged() {
		return         super.isChanged()
				    || m_lMatchKey.isChanged()
				    || m_lCompareColumns.isChanged();
 	}
	
	public boolean isComplete() {
		boolean bDigestColumn = true;
		
		// In digest mode a digest column is also required. At least one compare column is always
		// required, since the source digest is built from them. Every match key needs exactly one
		// source and one target.
		if(m_bCompareToDigest == true && m_oDigestColumn == null){
			bDigestColumn = false;
		}
		
		boolean bAvailableMatchKey = true;
		
		if(m_lMatchKey.size() == 0){
			bAvailableMatchKey = false;
		}
		
		boolean bAvailableCompareColumns = true;
		
		if(m_lCompareColumns.size() == 0){
			bAvailableCompareColumns = false;
		}
		
		return 	   super.isComplete()
					    && m_oSourceTable != null
					    && m_oComparisonTable !=null
					    && bDigestColumn
					    && bAvailableMatchKey
					    && bAvailableCompareColumns
					    && isKeyMappingsComplete()
					    && isCompareColumnsComplete();
	}
	
	private boolean isKeyMappingsComplete()
	{
		for (int i = 0; i < m_lMatchKey.size(); i++) {
			IMapping keyMap = (IMapping)m_lMatchKey.get(i);
			if (keyMap.getSourceCount() != 1 || keyMap.getTargetCount() != 1)
				return false;
		}
		return true;
	}

	/**
	 * 
	 * @return boolean value
	 */
	
	private boolean isCompareColumnsComplete(){
		
		// In digest mode the compare column mappings are not checked at all.
		if (!compareToDigestColumn()) {
				for (int i = 0; i < m_lCompareColumns.size(); i++) {
					IMapping map = (IMapping)m_lCompareColumns.get(i);
					if (map.getSourceCount() != 1 || map.getTargetCount() != 1)
						return false;
				}				
		}
		return true;
	}
	
	/**
	 * Verifies that whether the job method has warnings
	 * 
	 * @return boolean value
	 */
	
	public boolean hasWarnings(){
		if(super.hasWarnings()){
			return true;
		}
		// This uses the same check as getWarnings, so the two stay in step.
		String warning = getWarning();
		if (warning == null || warning.length() <=0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the first match key length warning, or null if there is none
	 * 
	 * @return String warning
	 */
	
	private String getWarning() {
	
		// Check that character key columns have the same length 
		// in the source and compare tables
		for (int i = 0; i < m_lMatchKey.size(); i++) {
			IMapping map = (IMapping) m_lMatchKey.get(i);
			// If the mapping object doesn't have the defined source and target 
			// columns an exception will be generated when executing getSources or 
			// getTargets.
			if(    map.getSourceCount() >= 1
				&& map.getTargetCount() >= 1
				&& (    map.getSourceCount() == 1
					|| 	  map.getTargetCount() == 1) ) {
			   IColumn sourceColumn = map.getSources()[0];
			   IColumn targetColumn = map.getTargets()[0];
			   // type 0 is a character column
			   if (   (sourceColumn.getType() == IColumn.TYPE_CHARACTER)
			   	 && (targetColumn.getType() == IColumn.TYPE_CHARACTER)) {
			   	if (sourceColumn.getLength() > targetColumn.getLength()) {
			   		Object[] args = {sourceColumn.getName(), 
			   								 targetColumn.getName()};
			   		return MessageFormat.format(RB.getStringResource("CompareTables.Warnings.LargerSourceColumnLength.msg.txt"),
			   					args);
			   	} else if(sourceColumn.getLength() < targetColumn.getLength()) {
			   		Object[] args = {sourceColumn.getName(), 
			   								 targetColumn.getName()};
 			   		return MessageFormat.format(RB.getStringResource("CompareTables.Warnings.LargerCompareColumnLength.msg.txt"),
			   					args);
			   	}
			   }
			}
		}
		return null;
	}
	
	public List getWarnings() {
		// The warning is added to the list returned by super.getWarnings.
		List v = super.getWarnings();
		String warning = getWarning();
		if (warning != null && warning.length() >0) {
			v.add(warning);
		}
		return v;
	}

	
  // This method evaluates whether an existing missing records table should
  // be updated with new records from this missing records table or not
	private boolean isMissingRcdsTableUpdate(){
	  
    // The missing records table is updated only if it exists and has more
    // columns than there are match keys.
    if(m_oMissingRcdsTable == null)
        return false;        
    // For example, with two match keys, a two-column missing records table gives false and a
    // three-column one gives true.
    if(m_oMissingRcdsTable.getColumnCount() > m_lMatchKey.size()){
        return true;
    }
    return false;
	}
	
	public List getReasonsIncomplete() {
		List lReasons = super.getReasonsIncomplete();
		if (m_oComparisonTable == null)
			lReasons.add(RB.getStringResource(
			"CompareTables.ReasonIncomplete.NoComparisonTable.msg.txt"));
		if (m_lMatchKey.size() == 0)
			lReasons.add(RB.getStringResource(
			"CompareTables.ReasonIncomplete.NoNaturalKeys.msg.txt"));
		if (!isKeyMappingsComplete())
			lReasons.add(RB.getStringResource(
			"CompareTables.ReasonIncomplete.IncompletMatchKeyMap.msg.txt"));
		if (m_lCompareColumns.size() == 0)
			lReasons.add(RB.getStringResource(
			"CompareTables.ReasonIncomplete.NoCompareColumns.msg.txt"));
		if (!isCompareColumnsComplete())
			lReasons.add(RB.getStringResource(
			"CompareTables.ReasonIncomplete.IncompleteCompareColumnsMap.msg.txt"));
		if (m_bCompareToDigest && m_oDigestColumn == null)
			lReasons.add(RB.getStringResource(
			"CompareTables.ReasonIncomplete.NoDigestColumn.msg.txt"));		
		return lReasons;

	}
	
	
	/**
	 * Performs the process of saving the mapping definitions and changes of the 
	 * compare table object.
	 *      
	 */
	
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		//if there aren't changes there's nothing that should be done
		if (!isChanged()){
			return;
		}
		// Associations are stored as custom lists on the owner, so nothing is saved without one. A
		// table that is not set is written as an empty list, which replaces any earlier saved
		// association.
		if(m_oOwner == null) {
			return;
		}
		
		//Save source tables association to the transformation
		if (null != m_oSourceTable)
		    ((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, SOURCE_TABLE, 
	    																							new IPhysicalTable[]{m_oSourceTable});
		else	
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, SOURCE_TABLE,new IPhysicalTable[0]);
		
		//Save comparison tables association to the transformation
		if (null != m_oComparisonTable)
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, COMPARISON_TABLE, 
	    																							new IPhysicalTable[]{m_oComparisonTable});

		else	
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, COMPARISON_TABLE,new IPhysicalTable[0]);
		
		//Save target table association to the transformation
		if (null != m_oChangedRcdsTable)
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, CHANGED_RCDS_TABLE, 
					new IPhysicalTable[]{m_oChangedRcdsTable});
		else
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, CHANGED_RCDS_TABLE,new IPhysicalTable[0]);
		
		//Save target table association to the transformation
		if (null != m_oNewRcdsTable)
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, NEW_RCDS_TABLE, 
					new IPhysicalTable[]{m_oNewRcdsTable});
		else
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, NEW_RCDS_TABLE,new IPhysicalTable[0]);
		
		//Save target table association to the transformation
		if (null != m_oUnchangedRcdsTable)
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, UNCHANGED_RCDS_TABLE, 
					new IPhysicalTable[]{m_oUnchangedRcdsTable});
		else
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, UNCHANGED_RCDS_TABLE,new IPhysicalTable[0]);
		
		//Save target table association to the transformation
		if (null != m_oMissingRcdsTable)
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, MISSING_RCDS_TABLE, 
					new IPhysicalTable[]{m_oMissingRcdsTable});
		else
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, MISSING_RCDS_TABLE,new IPhysicalTable[0]);
		
		//Save matchkey associations to the transformation
		for (int i = 0; i < m_lMatchKey.size(); i++){
			IMapping map = (IMapping)m_lMatchKey.get(i);
			
			String name = "";
			if (map.getSourceCount() == 1)
				name = map.getSources()[0].getName();
			// The name is the prefix plus the source column name, or the prefix alone when the
			// mapping does not have exactly one source.
			map.setName("MatchKeyMap:" + name);
			
			// Each mapping is saved before the custom list that refers to it.
			map.saveToOMR(omr);			
		}
			
		((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, 
							  													   MATCH_KEY_MAPS, 
							  													   getMatchKeyMappings());
		//Save key map associations to the transformation
		for (int i = 0; i < m_lCompareColumns.size(); i++){
			IMapping map = (IMapping)m_lCompareColumns.get(i);
			
			String name = "";
			if (map.getSourceCount() == 1)
				name = map.getSources()[0].getName();
			map.setName("CompareMap:" + name);
			
			map.saveToOMR(omr);			
		}
		
		((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, 
									  													   COMPARE_COLUMNS_MAPS, 
									  													   getCompareColumnsMappings());
		
		// The digest column is saved as a list of one, or as an empty list to clear it.
		if(null != m_oDigestColumn){
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, COMPARE_DIGEST_COLUMN, 
					new IColumn[]{m_oDigestColumn});
		}
		else{
			((AbstractPersistableObject)m_oOwner).saveCustomListToOMR(omr, COMPARE_DIGEST_COLUMN,
					new IColumn[0]);			
		}
    // Save data hash step value
    ((AbstractPersistableObject)m_oOwner).saveBooleanOptionToOMR(omr, "DataHash", useDataHashStep());

    // Save hash internal table size
    ((AbstractPersistableObject)m_oOwner).saveIntOptionToOMR(omr, "HashExp", getHashInternalTableSize());
    
    ((AbstractPersistableObject)m_oOwner).saveBooleanOptionToOMR(omr, "CompareDigest", compareToDigestColumn());

    // The changed flag is cleared only after every write succeeds. An exception midway leaves the
    // object changed, so the next save writes everything again.
    setChanged(false);
	}
	
	/**
	 * Performs the process of loading the mapping definitions of the 
	 * compare table object.
	 *      
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException,
																							RemoteException 
	{
		if(m_oOwner == null) {
			return;
		}
		
		IPersistableObject[] aTable =null;
		
		//Load source table associations from the transformation
		aTable = ((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, SOURCE_TABLE);
		// An association with no stored entry leaves the current value in place rather than
		// clearing it.
		if(aTable.length >0){
      setSourceTable((IPhysicalTable)aTable[0]);
		}
		
		//Load comparison table associations from the transformation
		aTable = ((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, COMPARISON_TABLE);
		if(aTable.length >0){
			setComparisonTable((IPhysicalTable)aTable[0]);
		}
		
		//Load target table association from the transformation
		aTable = ((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, CHANGED_RCDS_TABLE);
		if(aTable.length >0){
			setChangedRcdsTable((IPhysicalTable)aTable[0]);
		}
		
		//Load target table association from the transformation
		aTable = ((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, NEW_RCDS_TABLE);
		if(aTable.length >0){
			setNewRcdsTable((IPhysicalTable)aTable[0]);
		}
		
		//Load target table association from the transformation
		aTable = ((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, UNCHANGED_RCDS_TABLE);
		if(aTable.length >0){
			setUnchangedRcdsTable((IPhysicalTable)aTable[0]);
		}
		
		//Load target table association from the transformation
		aTable = ((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, MISSING_RCDS_TABLE);
		if(aTable.length >0){
			setMissingRcdsTable((IPhysicalTable)aTable[0]);
		}

		//Load match key associations from the transformation
		m_lMatchKey.clear();
		
		IPersistableObject[] aMatchKeyMappings = 
			((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, MATCH_KEY_MAPS);	
		
		for(int i = 0; i < aMatchKeyMappings.length; i++){
			m_lMatchKey.add((IMapping) aMatchKeyMappings[i]);
		}

		//Load key map associations from the transformation
		m_lCompareColumns.clear();
		
		IPersistableObject[] aCompareKeyMappings = 
		((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, COMPARE_COLUMNS_MAPS);	
		
		for(int i = 0; i < aCompareKeyMappings.length; i++){
			m_lCompareColumns.add((IMapping) aCompareKeyMappings[i]);
		}

		//Load digest column from the transformation
		aTable = ((AbstractPersistableObject)m_oOwner).loadCustomListFromOMR(omr, COMPARE_DIGEST_COLUMN);
		if(aTable.length >0){
			this.setDigestColumn((IColumn)aTable[0]);
		}
    // Load data hash step value
    this.setUseDataHashStep(((AbstractPersistableObject)m_oOwner).loadBooleanOptionFromOMR(omr, "DataHash", true));

    // Load hash internal table size
    this.setHashInternalTableSize(((AbstractPersistableObject)m_oOwner).loadIntOptionFromOMR(omr, "HashExp", 10));

    //Load digest option
    this.setCompareToDigestColumn(((AbstractPersistableObject)m_oOwner).loadBooleanOptionFromOMR(omr, "CompareDigest", false));

    // Marks the object unchanged after the setters above, so the load itself does not count as an
    // edit.
    setChanged(false);

	}
	
	/**
	 * Only the mapping lists are deleted; the table objects are left alone.
	 */
	public void delete() {
		// Remove key mappings
		m_lMatchKey.delete();
		
		// Remove compare key mappings
		m_lCompareColumns.delete();

	}
	
	public void deleteFromOMR(OMRAdapter omr)
                     throws MdException,
							RemoteException {

		// Remove key mappings
		m_lMatchKey.deleteFromOMR(omr);
		
		// As in delete, only the mappings are removed from the repository.
		m_lCompareColumns.deleteFromOMR(omr);
	}
	
	
	/**
	 * This metdhod is used to generate the code for comparing and creating the output tables.
   * This code is generated using work files based on the generateCompareDigestTable() and generateHashLookup()
   * or generateMergeLookup() methods
   * 
   * @param codeSegment
   * 
   * @return codeSegment
   * @throws BadLibraryDefinitionException 
   * @throws RemoteException 
   * @throws MdException 
   * @throws BadServerDefinitionException 
   * @throws ServerException 
   * 
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment) 
			throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
		
		IPhysicalTable sourceTable = getSourceTable();
		// The owner must be an AbstractDataTransform or this cast fails.
		AbstractDataTransform transform = (AbstractDataTransform) getOwner();
		int numTargets = transform.getDataTargetsCount();
		List lDataTargets = transform.getDataTargetList();
		
    IPhysicalTable targetTables[] = new IPhysicalTable[numTargets]; //from transform
    IPhysicalTable tempTargetTables[] = new IPhysicalTable[numTargets];
    ArrayList lDeleteTempTargetTables = new ArrayList();

    boolean targetMapNeeded[] = new boolean[numTargets];
    
    // Both maps are rebuilt on every call. They are keyed by the role constants and hold the
    // output name and whether that output is a temp table.
    m_hTargetTableNames = new HashMap();
    m_hTargetTablesTemp = new HashMap();
    
    String sTargetTableType = "";
    String sTargetTableName = "";
    boolean bTargetTableTemp = false;

    // This is computed once, so the temp table choice below and generateUpdateMissingRcdsTable
    // agree.
    final boolean bMissingRcdsTableUpdate = isMissingRcdsTableUpdate();
    
    //for each data target create a work table, if needed, and map the source table columns to the output tables.
		for (int i = 0; i < numTargets; ++i) {

		  IPhysicalTable target = (IPhysicalTable) lDataTargets.get(i);
		  
		  targetTables[i] = target;		  
		  		  
		  //Determine the type of the target table
		  if(target.equals(m_oChangedRcdsTable)){
			  sTargetTableType = CHANGED_RCDS_TABLE;
		  }
		  else if(target.equals(m_oUnchangedRcdsTable)){
			  sTargetTableType = UNCHANGED_RCDS_TABLE;
		  }
		  else if(target.equals(m_oNewRcdsTable)){
			  sTargetTableType = NEW_RCDS_TABLE;
		  }
		  else if(target.equals(m_oMissingRcdsTable)){
			  sTargetTableType = MISSING_RCDS_TABLE;
		  }
		  
		  //The missing records table never gets a mapping step
		  if(target.equals(m_oMissingRcdsTable)){
		      targetMapNeeded[i] = false;
	      }else if (!target.equals(m_oMissingRcdsTable)){
		      targetMapNeeded[i] = transform.isMappingNeeded(
                                                 codeSegment.isQuoting(), 
		                                             sourceTable, target);

		  }


		  // A temp table is used when the target needs a mapping step. It is also used for the
		  // missing records table when isMissingRcdsTableUpdate holds; those records are then
		  // appended by generateUpdateMissingRcdsTable.
		  if (!targetMapNeeded[i] && !(target.equals(m_oMissingRcdsTable) && bMissingRcdsTableUpdate ) ) {
				// Use target table as is
			  bTargetTableTemp = false;
			  tempTargetTables[i] = target;
			}
			else {
				// Need to map to a temp table
			  boolean bUndoSupported = getModel().isUndoSupported();
			  getModel().setUndoSupported(false);
			  try {
			          
			          //Generate the temporary table
			          
			          bTargetTableTemp = true;
			          tempTargetTables[i] = getModel().getObjectFactory().createNewWorkTable(getID());
			          tempTargetTables[i].setSASTableName(codeSegment.getUniqueWorkTableName());
			          // The work table is taken out of the model and disposed at once. From here
			          // on it is used only for its unique name in the generated code and for the
			          // delete steps.
			          getModel().removeObject(tempTargetTables[i]);

			          tempTargetTables[i].dispose();
                lDeleteTempTargetTables.add(tempTargetTables[i]);

			  }
				finally {
					getModel().setUndoSupported(bUndoSupported);
				}
			}
		  //populate the maps containing the output table names and temp flags
		  sTargetTableName = tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment);
		  m_hTargetTableNames.put(sTargetTableType, sTargetTableName);
		  m_hTargetTablesTemp.put(sTargetTableType, bTargetTableTemp);

		}

    /*
     * Generate the code
     * delete compare digest table if exists
     */
    codeSegment.addSectionComment("Delete pre-existing tables"); 

    //delete target tables
    transform.genTableDelete(codeSegment, Arrays.asList(targetTables));

    
    //delete temp target tables
    transform.genTableDelete(codeSegment, lDeleteTempTargetTables);


    //delete work compare tables    
    codeSegment.genTableDelete(WORK_COMPARE);

    // WORK_MISSING_RECORDS is created only by the hash method when a missing records table is set,
    // so it is deleted only under the same condition.
    if (useDataHashStep() && m_oMissingRcdsTable != null)
      codeSegment.genTableDelete(WORK_MISSING_RECORDS);

    /*
     *  Generate code to create the digest data set
     */
    generateCompareDigestTable(codeSegment, compareToDigestColumn());
    // Hash Lookup Case
        
    if (useDataHashStep()) {
      generateHashLookup(codeSegment, m_hTargetTableNames, m_hTargetTablesTemp);
    }
    else if (!useDataHashStep()) {
      // Merge Lookup Case
      generateMergeLookup(codeSegment, m_hTargetTableNames, m_hTargetTablesTemp);
    }

    // This must run after the lookup step, which fills the missing records temp table that gets
    // appended.
    generateUpdateMissingRcdsTable(codeSegment, bMissingRcdsTableUpdate, m_hTargetTableNames);

    //delete work compare tables    
    codeSegment.genTableDelete(WORK_COMPARE);
    if (useDataHashStep() && m_oMissingRcdsTable != null)
            codeSegment.genTableDelete(WORK_MISSING_RECORDS);



		/*
		 * Generate code to transfer data from temporary work table (if used) to target table
		 */
		for (int i = 0; i < targetTables.length; i++) {

			IPhysicalTable target = (IPhysicalTable) lDataTargets.get(i);
			boolean isMapGenerated = targetMapNeeded[i];
			// Only targets written through a temp table are copied here. Each temp table is read
			// into the real target with the target's table options, then a delete of the temp
			// table is generated and the work table object is deleted. The missing records temp
			// table used for an append has no mapping step, so it is not copied here.
			if (isMapGenerated) {
				//determine if this method should add the data set options to the create table statement
				String sTargetOptions = "";
				ITransformTableOptions oTableOptions = transform.getTableOptionObject(target, false);
				if (oTableOptions != null) {
					sTargetOptions = oTableOptions.getTableOptions(codeSegment.getCurrentServer());
				}
				transform.getOrdinaryMappingCode(codeSegment, 
                                          sourceTable, target, 
                                          target.getFullNameQuotedAsNeeded(codeSegment), 
                                          tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment), 
                                          "", sTargetOptions, false, true, true);

			  tempTargetTables[i].genTableDelete(codeSegment);
			  tempTargetTables[i].delete();

			}
			}
		return codeSegment;
	}
	
	
  /**
   * This metdhod is used to generate the code to compare tables using the Hash Method.
   * 
   * @param codeSegment
   * @param targetTableNames Map
   * @param targetTablesTemp Map
   * 
   * @return codeSegment
   * @throws BadLibraryDefinitionException 
   * @throws MdException 
   * @throws RemoteException 
   * 
   */
  private ICodeSegment generateHashLookup(ICodeSegment codeSegment, Map targetTableNames, Map targetTablesTemp) throws RemoteException, MdException, BadLibraryDefinitionException {
    
    
    final IDataTransform transform = getOwner();
  
    String sChangedRcdsTable = "";
    boolean bChangedRcdsTableTemp = false;
    String sNewRcdsTable = "";
    boolean bNewRcdsTableTemp = false;
    String sUnchangedRcdsTable = "";
    boolean bUnchangedRcdsTableTemp = false;
    String sMissingRcdsTable ="";
    boolean bMissingRcdsTableTemp = false;
    
    // Names and temp flags come from the maps filled in getGeneratedCode. Every role table that is
    // set must also be one of the owner's data targets. Otherwise the map has no entry, and
    // unboxing the temp flag throws NullPointerException.
    if (m_oChangedRcdsTable != null){
      sChangedRcdsTable = (String)targetTableNames.get(CHANGED_RCDS_TABLE);
      bChangedRcdsTableTemp = (Boolean)targetTablesTemp.get(CHANGED_RCDS_TABLE);
    }
    if (m_oNewRcdsTable != null){
      sNewRcdsTable = (String)targetTableNames.get(NEW_RCDS_TABLE);
      bNewRcdsTableTemp = (Boolean)targetTablesTemp.get(NEW_RCDS_TABLE);
    }
    if (m_oUnchangedRcdsTable != null){
      sUnchangedRcdsTable = (String)targetTableNames.get(UNCHANGED_RCDS_TABLE);
      bUnchangedRcdsTableTemp = (Boolean)targetTablesTemp.get(UNCHANGED_RCDS_TABLE);
    }
    if (m_oMissingRcdsTable != null){
      sMissingRcdsTable = (String)targetTableNames.get(MISSING_RCDS_TABLE);
      bMissingRcdsTableTemp = (Boolean)targetTablesTemp.get(MISSING_RCDS_TABLE);
    }
    
    
    // Key-list and Digest-list
    String sDefineKeyList = codeSegment.makeColumnList(this.getColumnList(getMatchKeyMappings(),true)," ", true, ",");
    //take off extra characters added by makeColumnList
    sDefineKeyList = sDefineKeyList.replace("\"n", "\"").trim();
    // e.g. "KEY1", "KEY2", "compare_digest"
    String sDefineDataList = sDefineKeyList + ", \""+ COMPARE_DIGEST_NAME + "\""; 

    // hashexp n gives the hash 2**n buckets: the default 10 gives 1024, and the maximum 20 gives
    // 1048576. setHashInternalTableSize keeps the value in 0 to 20.
    String sHashExp = Integer.toString(getHashInternalTableSize()); 
    // Create HASH for CMP_TABLE: comment
    codeSegment.addCommentLine("source/compare lookup: hash lookup method").addSourceCode("data ");
    
    if (m_oChangedRcdsTable != null){
      codeSegment.newLine().space(5).addSourceCode(sChangedRcdsTable);
      // User table options are added only when the role table is written directly. A temp table
      // gets them later, in the mapping step of getGeneratedCode.
      if(!bChangedRcdsTableTemp){
        codeSegment.addSourceCode(transform.getTableOptionObject(m_oChangedRcdsTable, false)
          .getTableOptions(true, null, codeSegment.getCurrentServer())); 
      }
    }
    if (m_oNewRcdsTable != null){
      codeSegment.newLine().space(5).addSourceCode(sNewRcdsTable);
      if(!bNewRcdsTableTemp){
        codeSegment.addSourceCode(transform.getTableOptionObject(m_oNewRcdsTable, false)
            .getTableOptions(true, null, codeSegment.getCurrentServer())); 
          }
    }
    if (m_oUnchangedRcdsTable != null){
      codeSegment.newLine().space(5).addSourceCode(sUnchangedRcdsTable);
      if(!bUnchangedRcdsTableTemp){
        codeSegment.addSourceCode(transform.getTableOptionObject(m_oUnchangedRcdsTable, false)
           .getTableOptions(true, null, codeSegment.getCurrentServer())); 
    }
    }
    
    codeSegment.addSourceCode(";").newLine(); // close off data (source and compare) statement
    
    // 32 is the width of the $hex32. MD5 text built by generateDigest.
    codeSegment.newLine().indent()
    .addSourceCode("length " + SOURCE_DIGEST_NAME + " $ 32;").newLine(2);
    // rc holds the return code of the output() call, which is generated only when a missing
    // records table exists, so it is dropped only then.
    if (m_oMissingRcdsTable == null)
      codeSegment.addSourceCode("drop " + SOURCE_DIGEST_NAME + " " + COMPARE_DIGEST_NAME + ";");
    else if (m_oMissingRcdsTable != null)
      codeSegment.addSourceCode("drop " + SOURCE_DIGEST_NAME + " " + COMPARE_DIGEST_NAME + " rc;");
    
    // The if 0 then set never reads a row. At compile time it adds the WORK_COMPARE columns,
    // compare_digest included, to the data step, which defineData needs. The hash itself is loaded
    // only on the first iteration.
    codeSegment
      .newLine(2).addSourceCode("if 0 then")
       .newLine().indent().addSourceCode("set " + WORK_COMPARE + ";")
       .newLine(2).unIndent()
    // ... Create HASH for CMP_TABLE: line1
       .addSourceCode("if _N_ eq 1 then").newLine()
       .addSourceCode("do;").newLine().indent()
       .addSourceCode("declare hash " + CMP_HASH_REF + "(dataset: '"+WORK_COMPARE+"', hashexp: " + sHashExp + ");")  
       .newLine().indent(4).space()
      // ... Create HASH for CMP_TABLE: line2
       .addSourceCode(CMP_HASH_REF + ".defineKey(" + sDefineKeyList + ");")
       .newLine().space()
      // ... Create HASH for CMP_TABLE: line3
       .addSourceCode(CMP_HASH_REF + ".defineData(" + sDefineDataList + ");")
       .newLine().space()
      // ... Create HASH for CMP_TABLE: line4
       .addSourceCode(CMP_HASH_REF + ".defineDone();")
       .newLine().unIndent(5).addSourceCode("end;")  // close the do-block
       .newLine(2).addSourceCode("set ")
       .addSourceCode(m_oSourceTable.getFullNameQuotedAsNeeded(codeSegment, false))
       .addSourceCode(transform.getTableOptionObject(m_oSourceTable, true).getTableOptions(true,null, null, codeSegment.getCurrentServer()))
       .addSourceCode(" end = eof;")  // require looping through SRC_TABLE
       .newLine(2);
 
    // Perform comparison with HASH_REF
    // ... Create comparison with HASH_REF: comment
    this.generateDigest(codeSegment, true);

    // find() copies the matched compare_digest into the step. Each matched key is then removed
    // from the hash. At end of file the hash therefore holds only comparison rows that no source
    // row matched, and those are the missing records.
    codeSegment
    .newLine().addCommentLine("source/compare match").addSourceCode("if " + CMP_HASH_REF + ".find() eq 0 then")
    .newLine().addSourceCode("do;").newLine().indent()
     // ... Create comparison with HASH_REF: operation1
      .addCommentLine("source/compare match: no change detected").addSourceCode("if " + SOURCE_DIGEST_NAME + " eq "
       + COMPARE_DIGEST_NAME +" then").newLine().indent();    
    if (m_oUnchangedRcdsTable != null)
      codeSegment.addSourceCode("output " + sUnchangedRcdsTable + ";");
    else   
      codeSegment.addSourceCode(NOT_REQUESTED_COMMENT+";");
    codeSegment
      .newLine(2).unIndent().addCommentLine("source/compare match: change detected")
     // ... Create comparison with HASH_REF: operation2
      .addSourceCode("else if " + SOURCE_DIGEST_NAME + " ne " + COMPARE_DIGEST_NAME + " then").newLine().indent();
    if (m_oChangedRcdsTable != null)
      codeSegment.addSourceCode("output " + sChangedRcdsTable + ";");
    else 
      codeSegment.addSourceCode(NOT_REQUESTED_COMMENT + ";");
    codeSegment
      .newLine(2).unIndent().addCommentLine("remove found key + data")    
      .addSourceCode(CMP_HASH_REF + ".remove();")
      .newLine().unIndent().addSourceCode("end;")
      .newLine().addCommentLine("source table: new records")
    // ... Create comparison with HASH_REF: operation3
      .addSourceCode("else if " + CMP_HASH_REF + ".find() ne 0 then").newLine().indent();
    if (m_oNewRcdsTable != null)
      codeSegment.addSourceCode("output " + sNewRcdsTable + ";");
    else 
      codeSegment.addSourceCode(NOT_REQUESTED_COMMENT + ";");
    codeSegment.unIndent();
    // The hash method writes missing records in a second step. The remaining hash items go to
    // WORK_MISSING_RECORDS when the last source row is read. They are then copied to the missing
    // records table without compare_digest.
    if (m_oMissingRcdsTable != null) {
      codeSegment
        .newLine(2).addSourceCode("if eof then").newLine().indent()
      //... Create comparison with HASH_REF: operation4
        .addSourceCode("rc = " + CMP_HASH_REF + ".output(dataset: '" + WORK_MISSING_RECORDS + "');")
        .newLine(2).unIndent(2).addSourceCode("run;").newLine()
        .genRCSetCall("&syscc").newLine();
      
      StringBuffer sbRenameList = new StringBuffer();
      sbRenameList.append("rename = (");
      Integer iRenameCount = 0; 
      Boolean bRenameRequired = false;
    IMapping[] aMatchKeyMappings = this.getMatchKeyMappings();

      for (int i = 0; i < aMatchKeyMappings.length; i++) {
        IColumn sourceMatchKey = aMatchKeyMappings[i].getSources()[0];
        IColumn compareMatchKey = aMatchKeyMappings[i].getTargets()[0];
        
        if (!sourceMatchKey.getColumnName(false).equalsIgnoreCase(compareMatchKey.getColumnName(false))) {
          String sSourceMatchKey = sourceMatchKey.getColumnName(codeSegment.isQuoting());
          String sCompareMatchKey = compareMatchKey.getColumnName(codeSegment.isQuoting());
          ++iRenameCount;
          if (iRenameCount == 1) {
            bRenameRequired = true;
            // This rename is the reverse of the one in generateCompareDigestTable, source name =
            // comparison name. The missing records then come out under the comparison table's key
            // names, e.g. CUST_ID = CUSTOMER_ID.
            sbRenameList.append(sSourceMatchKey + " = " + sCompareMatchKey);
          } else if (iRenameCount > 1) {
            sbRenameList.append(" " + sSourceMatchKey + " = " + sCompareMatchKey);
          }
        }
      }
    
      sbRenameList.append(")");
      
      codeSegment
      .addCommentLine("drop the compare digest")
      .addSourceCode("data " + sMissingRcdsTable);
      
      if (!bMissingRcdsTableTemp) {
          // add any dataset options specified by the user (if it is not a Temp Missing Records table).
          codeSegment
          .addSourceCode(transform.getTableOptionObject(
                                        m_oMissingRcdsTable, false).getTableOptions(true, null, codeSegment.getCurrentServer())); 
        }
      
      codeSegment      
      .addSourceCode(";"); // close off missing records table
      codeSegment.newLine().indent();
      // A rename option is added only when at least one key name differs, so an empty rename = ()
      // is never emitted.
      if (bRenameRequired) {
          codeSegment.addSourceCode("set "+WORK_MISSING_RECORDS+"(" + sbRenameList.toString().trim()
                  + " drop = " + COMPARE_DIGEST_NAME + ");");
      }
      else if (!bRenameRequired) {
          codeSegment.addSourceCode("set "+WORK_MISSING_RECORDS+"(drop = " + COMPARE_DIGEST_NAME + ");");
      }
      codeSegment.newLine().unIndent().addSourceCode("run;")
      .newLine().genRCSetCall("&syscc").newLine();
    }
    else if (m_oMissingRcdsTable == null)
      codeSegment.unIndent(2).newLine(2).addSourceCode("run;").newLine().genRCSetCall("&syscc").newLine();
    
    return codeSegment;
  }

  /**
   * This metdhod is used to generate the code to compare tables using the Merge Lookup Method.
   * 
   * @param codeSegment
   * @param targetTableNames Map
   * @param targetTablesTemp Map
   * 
   * @return codeSegment
   * @throws BadLibraryDefinitionException 
   * @throws MdException 
   * @throws RemoteException 
   * 
   */
  private ICodeSegment generateMergeLookup(ICodeSegment codeSegment, Map targetTableNames, Map targetTablesTemp) throws RemoteException, MdException, BadLibraryDefinitionException {

    final IDataTransform transform = getOwner();
  
    String sChangedRcdsTable = "";
    boolean bChangedRcdsTableTemp = false;
    String sNewRcdsTable = "";
    boolean bNewRcdsTableTemp = false;
    String sUnchangedRcdsTable = "";
    boolean bUnchangedRcdsTableTemp = false;
    String sMissingRcdsTable ="";
    boolean bMissingRcdsTableTemp = false;
    
    if (m_oChangedRcdsTable != null){
      sChangedRcdsTable = (String)targetTableNames.get(CHANGED_RCDS_TABLE);
      bChangedRcdsTableTemp = (Boolean)targetTablesTemp.get(CHANGED_RCDS_TABLE);
    }
    if (m_oNewRcdsTable != null){
      sNewRcdsTable = (String)targetTableNames.get(NEW_RCDS_TABLE);
      bNewRcdsTableTemp = (Boolean)targetTablesTemp.get(NEW_RCDS_TABLE);
    }
    if (m_oUnchangedRcdsTable != null){
      sUnchangedRcdsTable = (String)targetTableNames.get(UNCHANGED_RCDS_TABLE);
      bUnchangedRcdsTableTemp = (Boolean)targetTablesTemp.get(UNCHANGED_RCDS_TABLE);
    }
    if (m_oMissingRcdsTable != null){
      sMissingRcdsTable = (String)targetTableNames.get(MISSING_RCDS_TABLE);
      bMissingRcdsTableTemp = (Boolean)targetTablesTemp.get(MISSING_RCDS_TABLE);
    }
    
    // By-list of the match key columns
    String sByCols = codeSegment.makeColumnList(this.getColumnList(this.getMatchKeyMappings(),true),
                                                " ", false, " ").trim();
    String sAdditionalTableOptions = "";
    // Create SET/MERGE for CMP_TABE: comment
    codeSegment.addCommentLine("source/compare lookup: merge lookup method").addSourceCode("data ");

    if (m_oChangedRcdsTable != null){
      codeSegment.newLine().space(5).addSourceCode(sChangedRcdsTable);
      if(!bChangedRcdsTableTemp){
        codeSegment.addSourceCode(transform.getTableOptionObject(m_oChangedRcdsTable, false)
          .getTableOptions(true, null, codeSegment.getCurrentServer()));
      }
    }
    if (m_oNewRcdsTable != null){
      codeSegment.newLine().space(5).addSourceCode(sNewRcdsTable);
      if(!bNewRcdsTableTemp){
        codeSegment.addSourceCode(transform.getTableOptionObject(m_oNewRcdsTable, false)
            .getTableOptions(true, null, codeSegment.getCurrentServer()));  
      }
    }
    if (m_oUnchangedRcdsTable != null){
      codeSegment.newLine().space(5).addSourceCode(sUnchangedRcdsTable);
      if(!bUnchangedRcdsTableTemp){
        codeSegment.addSourceCode(transform.getTableOptionObject(m_oUnchangedRcdsTable, false)
           .getTableOptions(true, null, codeSegment.getCurrentServer()));  
      }
    }
    if (m_oMissingRcdsTable!= null){
      //this statement is to compute and keep only the columns from comparison table that we need
      StringBuffer sbRenameList = new StringBuffer();
      sbRenameList.append("rename = (");
      Integer iRenameCount = 0; 
      Boolean bRenameRequired = false;
      IMapping[] aMatchKeyMappings = this.getMatchKeyMappings();

      for (int i = 0; i < aMatchKeyMappings.length; i++) {
        IColumn sourceMatchKey = aMatchKeyMappings[i].getSources()[0];
        IColumn compareMatchKey = aMatchKeyMappings[i].getTargets()[0];
        
        if (!sourceMatchKey.getColumnName(false).equalsIgnoreCase(compareMatchKey.getColumnName(false))) {
          String sSourceMatchKey = sourceMatchKey.getColumnName(codeSegment.isQuoting());
          String sCompareMatchKey = compareMatchKey.getColumnName(codeSegment.isQuoting());
          ++iRenameCount;
          if (iRenameCount == 1) {
            bRenameRequired = true;
            // The rename goes source name = comparison name, so the missing records table gets the
            // comparison table's key names back.
            sbRenameList.append(sSourceMatchKey + " = " + sCompareMatchKey);
          } else if (iRenameCount > 1) {
            sbRenameList.append(" " + sSourceMatchKey + " = " + sCompareMatchKey);
          }
        }
      }
    
      sbRenameList.append(")");

      
      codeSegment.newLine().space(5).addSourceCode(sMissingRcdsTable);
      
      // In the merge method the missing records table keeps only the match key columns, renamed
      // back to comparison names. For a table written directly, the rename and keep are merged
      // into the user's table options.
      if (bMissingRcdsTableTemp){
        if (bRenameRequired) {
          codeSegment.addSourceCode("(" + sbRenameList.toString().trim() + " keep = " + sByCols+")");
         }
        else if (!bRenameRequired) {
          codeSegment.addSourceCode("(keep = " + sByCols + ")"); 
        }
      }
      
      else if (!bMissingRcdsTableTemp){
        if (bRenameRequired) {
          sAdditionalTableOptions = sbRenameList.toString().trim() + " keep = " + sByCols;
        }
        else if (!bRenameRequired) {
          sAdditionalTableOptions = "keep = " + sByCols; 
        }
       codeSegment.addSourceCode(transform.getTableOptionObject(m_oMissingRcdsTable, false)
                 .getTableOptions(true, null, sAdditionalTableOptions, codeSegment.getCurrentServer()));
      }
    }
    
    // From here the variable holds the in= flag for the source table in the MERGE statement.
    // WORK_COMPARE gets inCOMPARE directly.
    sAdditionalTableOptions = "in = inSOURCE"; //this is used just for the merge statement
    
    // MERGE with BY expects the source table and WORK_COMPARE to be ordered by the match keys,
    // which are under source names on both sides.
    codeSegment.addSourceCode(";") // close off the list of output tables
     .newLine()
     .newLine().indent()
     .addSourceCode("length " + SOURCE_DIGEST_NAME + " $ 32;").newLine(2)
     .addSourceCode("drop " + SOURCE_DIGEST_NAME + " " + COMPARE_DIGEST_NAME + ";").newLine(2)
     // ... Create SET/MERGE for CMP_TABE
    .addCommentLine("merge source and compare tables")
    .addSourceCode("merge ").addSourceCode(m_oSourceTable.getFullNameQuotedAsNeeded(codeSegment, false))
    .addSourceCode(transform.getTableOptionObject(m_oSourceTable, true).getTableOptions(true,null, sAdditionalTableOptions, codeSegment.getCurrentServer()))
    .newLine().indent(2)
    .addSourceCode(WORK_COMPARE + "(in = inCOMPARE);")
    .newLine().unIndent(2).addSourceCode("by " + sByCols + ";").newLine(2);
    
    this.generateDigest(codeSegment, true);
    codeSegment
    .newLine().addCommentLine("source/compare match").addSourceCode("if inSOURCE and inCOMPARE then")
    .newLine().addSourceCode("do;").newLine().indent()
    .addCommentLine("source/compare match: no change detected")
      .addSourceCode("if " + SOURCE_DIGEST_NAME + " eq "
       + COMPARE_DIGEST_NAME +" then").newLine().indent();
    if (m_oUnchangedRcdsTable != null)
      codeSegment.addSourceCode("output " + sUnchangedRcdsTable + ";");
    else   
      codeSegment.addSourceCode(NOT_REQUESTED_COMMENT+";"); 
    codeSegment
    .newLine(2).unIndent().addCommentLine("source/compare match: change detected")
	.addSourceCode("else if " + SOURCE_DIGEST_NAME + " ne " + COMPARE_DIGEST_NAME + " then").newLine().indent();
    if (m_oChangedRcdsTable != null)
      codeSegment.addSourceCode("output " + sChangedRcdsTable + ";"); 
    else 
      codeSegment.addSourceCode(NOT_REQUESTED_COMMENT + ";");
      
    codeSegment.newLine(2).unIndent(2).addSourceCode("end;")
    .newLine().addCommentLine("source table: new records")
    .addSourceCode("else if inSOURCE and not inCOMPARE then").newLine().indent();
    
    if (m_oNewRcdsTable != null)
      codeSegment.addSourceCode("output " + sNewRcdsTable + ";"); 
    else 
      codeSegment.addSourceCode(NOT_REQUESTED_COMMENT + ";");
    codeSegment
    .newLine(2).unIndent().addCommentLine("compare table: no match")
    .addSourceCode("else if inCOMPARE and not inSOURCE then").newLine().indent();
    
    // Rows found only in WORK_COMPARE have no source match; these are the missing records.
    if (m_oMissingRcdsTable != null)
     
      codeSegment.addSourceCode("output " + sMissingRcdsTable + ";");
    else
      codeSegment.addSourceCode(NOT_REQUESTED_COMMENT + ";");
    codeSegment
    .newLine(2).unIndent(2).addSourceCode("run;").newLine().genRCSetCall("&syscc");
   
    return codeSegment;
  }

  /**
   * This metdhod is used to generate the digest column on the lookup tables
   * 
   * @param codeSegment
   * @param sourceDigest true for the source digest, false for the compare digest
   * 
   * @return codeSegment
   *  
   */

  public ICodeSegment generateDigest(ICodeSegment codeSegment, boolean sourceDigest) throws RemoteException, MdException {

    StringBuffer sbDigest = new StringBuffer();
    if (sourceDigest) {
      // The digest is the MD5 of the column values joined by catq with a blank. Because catq
      // quotes values holding the blank, ('a b','c') and ('a','b c') give different digests.
      // $hex32. makes 32 characters, which matches length $ 32. Source and compare digests take
      // sources and targets from the same mapping list in the same order, so columns pair by
      // position. For example, NAME and CITY give source_digest = put(md5(catq(' ', NAME,CITY)),
      // $hex32.);
      sbDigest.append(SOURCE_DIGEST_NAME + " = put(md5(catq(' ', ");
      // In digest mode this source digest is compared with the stored digest column. That column
      // must hold the same expression over the same columns in the same order, or every matched
      // row counts as changed.
      sbDigest.append(codeSegment.makeColumnList(this.getColumnList(this.getCompareColumnsMappings(),sourceDigest),
                                      " ", false, ",").trim());
    }
    else {
      sbDigest.append(COMPARE_DIGEST_NAME + " = put(md5(catq(' ', ");
      sbDigest.append(codeSegment.makeColumnList(this.getColumnList(getCompareColumnsMappings(),sourceDigest),
                                      " ", false, ",").trim());
    }
    sbDigest.append(")), $hex32.);");
    
    codeSegment.addCommentLine("create digest");
    codeSegment.addSourceCode(sbDigest).newLine();
    return codeSegment;
  }

  /**
   * This metdhod is used to generate the code to create the compare digest table 
   *  
   * @param codeSegment
   * @param compareToDigest
   * 
   * @return codeSegment
   * @throws BadLibraryDefinitionException 
   * @throws CodegenException 
   * @throws MdException 
   * @throws RemoteException 
   * 
   */

  private ICodeSegment generateCompareDigestTable(ICodeSegment codeSegment, boolean compareToDigest) throws RemoteException, MdException, CodegenException, BadLibraryDefinitionException {
    final IDataTransform transform = getOwner();
    
    codeSegment.addCommentLine("create compare digest data set");
    
    String sSourceMatchKeyCols = codeSegment.makeColumnList(this.getColumnList(this.getMatchKeyMappings(),true),
                                      " ", false, " ").trim();
    String sCompareMatchKeyCols = codeSegment.makeColumnList(this.getColumnList(this.getMatchKeyMappings(),false),
                                      " ", false, " ").trim();
    
    //sbRenameList: construct the 'rename= (old_var=new_var ..)' statement 
    StringBuffer sbRenameList = new StringBuffer();
    sbRenameList.append("rename = (");
    Integer iRenameCount = 0; 
    Boolean bRenameRequired = false;
    IMapping[] aMatchKeyMappings = this.getMatchKeyMappings();

    for (int i = 0; i < aMatchKeyMappings.length; i++) {
      IColumn sourceMatchKey = aMatchKeyMappings[i].getSources()[0];
      IColumn compareMatchKey = aMatchKeyMappings[i].getTargets()[0];
      
      if (!sourceMatchKey.getColumnName(false).equalsIgnoreCase(compareMatchKey.getColumnName(false))) {
        String sSourceMatchKey = sourceMatchKey.getColumnName(codeSegment.isQuoting());
        String sCompareMatchKey = compareMatchKey.getColumnName(codeSegment.isQuoting());
        ++iRenameCount;
        if (iRenameCount == 1) {
          bRenameRequired = true;
          // The rename here goes comparison name = source name. For example, source CUST_ID
          // matched to comparison CUSTOMER_ID gives rename = (CUSTOMER_ID = CUST_ID). Keys whose
          // names differ only in case are not renamed.
          sbRenameList.append(sCompareMatchKey + " = " + sSourceMatchKey);
        } else if (iRenameCount > 1) {
          sbRenameList.append(" " + sCompareMatchKey + " = " + sSourceMatchKey);
        }
      }
    }
    
    sbRenameList.append(")");

    String sKeepList = "";
    String sDigestColumn = "";
    String sAdditionalTableOptions = "";

    // In digest mode the comparison table gives only its keys and the stored digest column, which
    // is renamed to compare_digest. A digest column must be set, as isComplete requires.
    if (compareToDigest){
      sKeepList = sCompareMatchKeyCols + " "
          + this.getDigestColumn().getName().trim();

      sDigestColumn= this.getDigestColumn().getName().trim();

      if (bRenameRequired) {
        sAdditionalTableOptions = sbRenameList.toString().trim() + " keep = "
            + sKeepList;
      } else if (!bRenameRequired) {
        sAdditionalTableOptions = "keep = " + sKeepList;
      }

      codeSegment.addSourceCode("data " + WORK_COMPARE + ";").newLine(2).indent()
          .addSourceCode("set ").addSourceCode(
              m_oComparisonTable.getFullNameQuotedAsNeeded(codeSegment, false))
          .addSourceCode(
              transform.getTableOptionObject(m_oComparisonTable, true)
                  .getTableOptions(true, null, sAdditionalTableOptions,
                                   codeSegment.getCurrentServer()) + ";").newLine(2)
          .addSourceCode("rename " + sDigestColumn + " = " + COMPARE_DIGEST_NAME + ";").newLine();
    }      
    else { //!compareToDigest
      // Without a stored digest, the comparison keys and compare columns are read, compare_digest
      // is computed from them, and only the keys and the digest are kept.
      String sKeepList1 = sSourceMatchKeyCols + " " + COMPARE_DIGEST_NAME; // columns kept in the compare digest data set
      String sCompareCols = codeSegment
          .makeColumnList(this.getColumnList(getCompareColumnsMappings(),false), 
              " ", false, " ").trim();
      String sKeepList2 = sCompareMatchKeyCols + " " + sCompareCols; 
      // columns read from the comparison table to compute the digest
      String sAdditionalTableOptions2 = "";
      if (bRenameRequired) {
        sAdditionalTableOptions2 = sbRenameList.toString().trim() + " keep = "+ sKeepList2;
      } else if (!bRenameRequired) {
        sAdditionalTableOptions2 = "keep = " + sKeepList2;
      } 

      // WORK_COMPARE must carry the source key names. Both the hash defineKey list and the merge
      // BY list are built from source names. So the keys are renamed on input, and the input keep
      // list uses comparison names while the output keep list uses source names plus
      // compare_digest.
      codeSegment.addSourceCode("data " + WORK_COMPARE + "(keep = " + sKeepList1 + ");").newLine(2).indent()
        .addSourceCode("length " + COMPARE_DIGEST_NAME + " $ 32;").newLine(2)
        .addSourceCode("set ").addSourceCode(m_oComparisonTable.getFullNameQuotedAsNeeded(codeSegment, false))
        .addSourceCode(transform.getTableOptionObject(m_oComparisonTable, true)
            .getTableOptions(true, null, sAdditionalTableOptions2, codeSegment.getCurrentServer()) + ";").newLine(2);

      this.generateDigest(codeSegment, false);
     
    } 
    codeSegment
    .newLine().unIndent()
    .addSourceCode("run;").newLine(2);
    
    return codeSegment;
  }
  
  /**
   * This metdhod is used to generate the missing records table data as append to base table 
   *  
   * @param codeSegment
   * @param isMissingRcdsTableUpdate flag to perform append to base or not
   * @param targetTableNames this is used to get the missing records temp table name
   * 
   * @return codeSegment
   * @throws BadLibraryDefinitionException 
   * @throws CodegenException 
   * @throws MdException 
   * @throws RemoteException 
   * @throws ServerException 
   * @throws BadServerDefinitionException 
   * 
   */

  protected ICodeSegment generateUpdateMissingRcdsTable(ICodeSegment codeSegment, final boolean isMissingRcdsTableUpdate, Map targetTableNames) throws CodegenException, BadLibraryDefinitionException, RemoteException, MdException, BadServerDefinitionException, ServerException{

      if(isMissingRcdsTableUpdate()){
      
          m_oMissingRcdsTable.getDBMSType().create(codeSegment, m_oMissingRcdsTable, false, true, true, true, "", getOwner());        
      
         //redefine the names of the target tables

          String sMissingRcdsTableName = m_oMissingRcdsTable.getFullNameQuotedAsNeeded(codeSegment);
          String sMissingRcdsTempTableName="";
          sMissingRcdsTempTableName = (String)targetTableNames.get(MISSING_RCDS_TABLE);
    
          // Appends the missing records from the temp table onto the missing records table. force
          // lets proc append run when the two structures differ, and nowarn suppresses the
          // warnings that come with it.
          codeSegment.addCommentLine("update missing records table") 
          .addSourceCode("proc append base = ").
          addSourceCode(sMissingRcdsTableName).addSourceCode(getOwner().getTableOptionObject(m_oMissingRcdsTable, false).
                                                             getTableOptions(true, null, codeSegment.getCurrentServer()))
           .newLine().space(12)
           .addSourceCode("data = ")
           .addSourceCode(sMissingRcdsTempTableName).addSourceCode(" force nowarn;").newLine()
           .addSourceCode("run;")
           .newLine().addSourceCode("%rcSet(&syscc);")
           .newLine().unIndent().newLine(2);
    
      }
      return codeSegment;
  }



  /**
   * Gets the columns in a list.
   *       
   *      
   */	
	public List getColumnList(IMapping[] aMappings, boolean bSource) 
	                  throws MdException, RemoteException {
		
		List aColumnsList = new ArrayList();
		IColumn[] aColumns = null;
		
		// Columns come out in mapping order and, within a mapping, in source or target order. This
		// order fixes the hash key list, the BY list and the digest column order.
		for (int i = 0; i < aMappings.length; i++) {
			IMapping map = aMappings[i]; 
			
			if(bSource){
				aColumns = map.getSources();
				for(int j=0 ; j<aColumns.length ; j++){
					aColumnsList.add(aColumns[j]);
				}
			} 
			else {
				aColumns = map.getTargets();
				for(int j=0 ; j<aColumns.length ; j++){
					aColumnsList.add(aColumns[j]);
				}
				
			}
		}
		return aColumnsList;
	}


}
