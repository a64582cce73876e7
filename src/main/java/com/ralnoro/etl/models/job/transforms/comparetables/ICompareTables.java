/*
 * Contract for a table-comparison transform. It holds a source table and a comparison table, and
 * two ordered lists of column mappings: match keys and compared columns. It holds four output
 * tables, for changed, new, unchanged and missing records, plus digest-column and data-hash
 * options. Constant strings name the change events and the property names. Implementations also
 * report whether they are complete, persist to and from the metadata repository through
 * OMRAdapter, and produce generated code.
 */
package com.ralnoro.etl.models.job.transforms.comparetables;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

public abstract interface ICompareTables extends IObject
{
  /**
   * Event-type strings that identify model changes. Any code matching on them compares exact
   * values, so editing a value breaks those matches.
   */
  public static final String MATCH_KEY_MAPPING_ADDED = "CompareTables:MatchKeyMappingAdded";
  public static final String MATCH_KEY_MAPPING_REMOVED = "CompareTables:MatchKeyMappingRemoved";
  public static final String MATCH_KEY_MAPPING_MOVED = "CompareTables:MatchKeyMappingMoved";
  public static final String COMPARE_COLUMNS_MAPPING_ADDED = "CompareTables:CompareColumnsMappingAdded";
  public static final String COMPARE_COLUMNS_MAPPING_REMOVED = "CompareTables:CompareColumnsMappinRemoved";
  public static final String COMPARE_COLUMNS_MAPPING_MOVED = "CompareTables:CompareColumnsMappinMoved";
  public static final String COMPARE_TO_DIGEST_CHANGED = "CompareTables:CompareToDigestChanged";
  public static final String COMPARE_TO_DIGEST_COLUMN_CHANGED = "CompareTables:CompareToDigestColumnChanged";
  public static final String SOURCE_TABLE_CHANGED = "CompareTables:SourceTableChanged";
  public static final String COMPARISON_TABLE_CHANGED = "CompareTables:ComparisonTableChanged";
  public static final String CHANGED_RECORDS_TABLE_CHANGED = "CompareTables:TargetChangedRecordsTableChanged";
  public static final String NEW_RECORDS_TABLE_CHANGED = "CompareTables:TargetNewRecordsTableChanged";
  public static final String UNCHANGED_RECORDS_TABLE_CHANGED = "CompareTables:TargetUnchangedRecordsTableChanged";
  public static final String MISSING_RECORDS_TABLE_CHANGED = "CompareTables:TargetMissingRecordsTableChanged";
  /**
   * Type names that tell a match-key mapping apart from a compare-columns mapping.
   */
  public static final String MATCH_KEY_MAPPING_TYPE = "MatchKey"; //$NON-NLS-1$
  public static final String COMPARE_COLUMNS_MAPPING_TYPE = "CompareColumns"; //$NON-NLS-1$
  /**
   * Property names for the data-hash step, the hash expression and the compare-to-digest flag.
   */
  public static final String PROPERTY_NAME_USE_DATAHASHSTEP = "DataHash";
  public static final String PROPERTY_NAME_HASHEXP = "HashExp";
  public static final String PROPERTY_NAME_COMPARE_TO_DIGEST = "CompareDigest";
  /**
   * Name of the property set that holds the options.
   */
  public static final String OPTIONS_PROPERTYSET = "OPTIONS";
  public static final int USE_PROPERTYSET_PROPERTIES = 2;
  public static final String DATA_HASH_STEP_CHANGED = "CompareTables:DataHashPropertyChanged";
  /**
   * These two use the prefix "CompareTablesTransformModel:". A filter on "CompareTables:" with the
   * colon therefore does not catch them.
   */
  public static final String USE_HASH_OBJECT_CHANGED = "CompareTablesTransformModel:UseHashObjectChanged";
  public static final String HASHEXP_CHANGED = "CompareTablesTransformModel:HashExpChanged";

  /**
   * Flag and column for comparing against a digest column, each with its own getter and setter.
   */
  public abstract void setCompareToDigestColumn(boolean bCompare);

  public abstract boolean compareToDigestColumn();

  public abstract IColumn getDigestColumn();

  public abstract void setDigestColumn(IColumn column);

  /**
   * Match-key mappings are available both as an array and as a ModelList.
   */
  public abstract IMapping[] getMatchKeyMappings();

  public abstract ModelList getMatchKeyMappingsList();

  /**
   * One overload takes a single column with a boolean for its side. The other takes the source and
   * target columns of the pair.
   */
  public abstract IMapping addNewMatchKeyMapping(IColumn column, boolean bSource);

  public abstract IMapping addNewMatchKeyMapping(IColumn sourceColumn, IColumn targetColumn);

  public abstract void removeMatchKeyMapping(IMapping mapping);

  /**
   * Moves the mapping to the given position, since the mapping lists are ordered.
   */
  public abstract void moveMatchKeyMapping(IMapping mapping, int index);

  public abstract IColumn findMatchCompareColumn(IColumn column, boolean bSource);

  /**
   * Compare-columns mappings mirror the match-key methods: the same listing, adding, removing and
   * moving.
   */
  public abstract IMapping[] getCompareColumnsMappings();

  public abstract ModelList getCompareColumnsMappingsList();

  public abstract IMapping addNewCompareColumnsMapping(IColumn column, boolean bSource);

  public abstract IMapping addNewCompareColumnsMapping(IColumn sourceColumn, IColumn targetColumn);

  public abstract void removeCompareColumnsMapping(IMapping mapping);

  public abstract void moveCompareColumnsMapping(IMapping mapping, int index);

  /**
   * The create methods take no columns, unlike the addNew overloads.
   */
  public abstract IMapping createNewCompareColumnsMapping();

  public abstract IMapping createNewMatchKeyMapping();

  public abstract IPhysicalTable getSourceTable();

  public abstract void setSourceTable(IPhysicalTable table);

  public abstract IPhysicalTable getComparisonTable();

  public abstract void setComparisonTable(IPhysicalTable table);

  /**
   * Overload with an extra flag passed with the comparison table.
   */
  public abstract void setComparisonTable(IPhysicalTable table, boolean bUpdate);

  /**
   * Four output tables, one for each record outcome, each with a getter and setter.
   */
  public abstract IPhysicalTable getChangedRcdsTable();

  public abstract void setChangedRcdsTable(IPhysicalTable table);

  public abstract IPhysicalTable getNewRcdsTable();

  public abstract void setNewRcdsTable(IPhysicalTable table);

  public abstract IPhysicalTable getUnchangedRcdsTable();

  public abstract void setUnchangedRcdsTable(IPhysicalTable table);

  public abstract IPhysicalTable getMissingRcdsTable();

  public abstract void setMissingRcdsTable(IPhysicalTable table);

  /**
   * Data-hash step switch and an int size for the hash's internal table.
   */
  public abstract boolean useDataHashStep();

  public abstract void setUseDataHashStep(boolean bUse);

  public abstract int getHashInternalTableSize();

  public abstract void setHashInternalTableSize(int size);

  /**
   * The data transform that owns this comparison.
   */
  public abstract IDataTransform getOwner();

  public abstract void setOwner(IDataTransform owner);

  /**
   * getReasonsIncomplete returns a List of reasons, as the sorting clauses do.
   */
  public abstract boolean isChanged();

  public abstract boolean isComplete();

  public abstract List getReasonsIncomplete();

  /**
   * Saving, loading and deleting through the repository can fail with MdException or
   * RemoteException. delete() takes no adapter.
   */
  public abstract void saveToOMR(OMRAdapter omr) throws MdException, RemoteException;

  public abstract void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException;

  public abstract void delete();

  public abstract void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException;

  /**
   * Takes a code segment and returns one. Failures can come from code generation, metadata access,
   * remote calls or bad server or library definitions.
   */
  public abstract ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
}
