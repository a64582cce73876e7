package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.BaseLoaderModelListener;
import com.ralnoro.etl.models.job.impl.BaseLoaderPromptModel;
import com.ralnoro.etl.models.job.impl.BaseLoaderTransformValueChangedListener;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.comparetables.ICompareTables;
import com.ralnoro.etl.models.job.transforms.comparetables.impl.CompareTables;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType1TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The Type1 SCD Transform model generated the Type 1 slowly changing dimension code to update a table.
 */
public class SCDType1TransformModel extends AbstractLoaderTransform implements ISCDType1TransformModel {

  private static final String TRANSFORMATION_CLASS = "job.transforms.SCDType1TransformModel";
  private static final String TRANSFORMATION_ROLE = "job.transforms.SCDType1TransformModel";
  private static final String ARM_DISPLAY_NAME = "SCDType1";
  
  /**
   * loadFromOMR uses this role to tell a generated row selector from user-written code.
   */
  private static final String MAXKEY_ROW_SELECTOR_EXPRESSION_TEXTROLE = "SCDType1_FM";

  private static final String TARGET_TABLE = "TargetTable";
  private static final String XREF_TABLE = "XrefTable";
  private static final String MAX_KEY_LOOKUP = "MaxKeyLookupTable";

  private static final String SURROGATE_KEY = "SurrogateKey";
  private static final String MAX_KEY_GENERATION = "MaxKeyGeneration";

  private static final String SURROGATE_KEY_FMAP_NAME = "SCD1 Surrogate Key";
  private static final String SURROGATE_KEY_FMAP_DESC = "Feature map that contains the surrogate key column and expression.";
  private static final String SURROGATE_KEY_TRANSFORMROLE = "SCD1_SurrogateKey";
  
  private static final String MAXKEY_FMAP_NAME = "SCD1 Max Key Generator";
  private static final String MAXKEY_FMAP_DESC = "Feature map that contains the generated the max key column and expression.";
  private static final String MAXKEY_TRANSFORMROLE = "SCD1_MaxKeyGenerator";

  // Property on the max key map that stores whether the lookup table is updated with the max key
  private static final String MAXKEY_UPDATE_PROPERTY_NAME = "MaxKeyUpdate";

  // Property on the max key map that stores whether the lookup table holds the next key value
  private static final String MAXKEY_NEXTKEY_VALUE_PROPERTY_NAME = "NextKeyValue";
  
  // Property that stores whether a surrogate key is generated
  private static final String HAS_SURROGATE_KEY_PROPERTY_NAME = "HasSurrogateKey";

  /**
   * promptValueChanged compares against these strings case-sensitively.
   */
  private static final String OPTIONS_TRUE = "YES";
  private static final String OPTIONS_FALSE = "NO";

  /**
   * Port constants index m_lOutputPortDescriptions in the order that addDefaultOutputPorts adds
   * the ports. Events report these values plus 1.
   */
  private static final int TARGET_PORT = 0;
  private static final int XREF_PORT = 1;
  private static final int CHANGED_RCDS_PORT = 2;
  private static final int NEW_RCDS_PORT = 3;
  private static final int MAX_KEY_LOOKUP_PORT = 4;

  /**
   * This expression names TEMP_NEW_MAX_KEY, so renaming one requires renaming the other.
   */
  private static final String DEFAULT_NEW_KEY_EXP = "sum(NewMaxKey, 1)";  
  
  private static final String DEFAULT_LAST_UPDATE_EXP = "DATETIME()";

  private List<SCDType1PortDescriptionModel> m_lOutputPortDescriptions;
  private static final String TEMP_NEW_MAX_KEY = "NewMaxKey";
  private static final String MAX_KEY_MACRO = "etls_maxkey";

  /**
   * This fixed name is deleted at both the start and the end of the generated code.
   */
  private static final String WORK_XREF = "work.etls_xref";
  
  private CompareTables m_oCompareTable;
  private IPhysicalTable m_oXrefTable;
  private IPhysicalTable m_oTargetTable;
  private IPhysicalTable m_oMaxLookupTable;

  private IMapping m_oSurrogateKeyMap;
  private IMapping m_oMaxKeyMap;

  private IColumn m_oLastUpdateColumn;
  private String m_sLastUpdateExpression;
  private boolean m_bHasSurrogateKey;
  private boolean m_bGenerateMaxKeyCode = true;
  private boolean m_bUpdateMaxKeyValueInLookupTable = false;
  private boolean m_bNextKeyValueInGenKey = false;
  private boolean m_bReplacingSource;
  private boolean m_bReplacingTarget;

  private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;
  
  protected static Map m_hTargetTableNames = null;
  protected static Map m_hTargetTablesTemp = null;
  
  /*
   * Construct a Type 1 Slowly Changing Dimension Transform.
   */
  public SCDType1TransformModel(String sID, IModel oModel) {
    super(sID, oModel);
    m_bUpdateMaxKeyValueInLookupTable = false;
    m_bHasSurrogateKey = false;
    // The expression must be non-null before any call to setLastUpdateExpression, which calls
    // equals on it.
    m_sLastUpdateExpression = DEFAULT_LAST_UPDATE_EXP;
    
    m_oCompareTable = new CompareTables(oModel.createIDForNewObject(getID()), oModel, this);
    m_oCompareTable.addNotifyListener(this);
    
    m_lOutputPortDescriptions = new ArrayList<SCDType1PortDescriptionModel>();
    // The ports must exist before any table can be attached.
    this.addDefaultOutputPorts();

    // Only new transforms create their maps here. Loaded transforms get them from loadFromOMR, and
    // the key getters need them.
    if(isNew()) {
      m_oSurrogateKeyMap = createSurrogateKeyMap();
      m_oMaxKeyMap = createMaxKeyMap();
    }
    
    m_maxKeyUserWrittenCodeContainer = getModel().getObjectFactory().createUserWrittenHelper(this);
    m_maxKeyUserWrittenCodeContainer.setContainerOMRType("FeatureMap");
    m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
    m_maxKeyUserWrittenCodeContainer.createUserWrittenSourceCodeText();
    
  }

  /**
 * Creates a new instance of the mapping that will be used
 * for the surrogate key.
 * @return the mapping
 */
  private IMapping createSurrogateKeyMap() {
    IMapping map = createNewMapping();
    map.setType(SURROGATE_KEY_TRANSFORMROLE);
    map.setName(SURROGATE_KEY_FMAP_NAME);
    map.setDescription(SURROGATE_KEY_FMAP_DESC);
    map.setExpression(createDefaultNewKeyExpression());
    map.addNotifyListener(this);
    return map;
  }

  /**
 * Creates the mapping that will be used for the max key column.
 * @return the new Mapping
 */
  private IMapping createMaxKeyMap() {
    IMapping map = createNewMapping();
    map.setType(MAXKEY_TRANSFORMROLE);
    map.setName(MAXKEY_FMAP_NAME);
    map.setDescription(MAXKEY_FMAP_DESC);
    map.addNotifyListener(this);
    return map;
  }

  /**
   * Create a new mapping for our table.
   *
   * @return The newly created mapping
   */
  protected IMapping createNewMapping() {
    IMapping map = getModel().getObjectFactory().createNewMapping(getID());
    map.addNotifyListener(this);
    return map;
  }

  /**
   * Returns the compare tables object that holds the match key and
   * compare column mappings.
   *
   * @return The compare tables object.
   */
  public ICompareTables getCompareTablesObject() {
    return m_oCompareTable;
  }

  /**
   * Returns whether this transform has changed.
   *
   * @return True if this transform has changed, otherwise
   *         false.
   */
  public boolean isChanged() {
    return super.isChanged() || m_oCompareTable.isChanged() || 
           m_maxKeyUserWrittenCodeContainer != null && m_maxKeyUserWrittenCodeContainer.isChanged();
  }

  /**
   * Handle the notifications from the observed objects.
   *
   * @param ev The notification event.
   */
  public void notify(NotifyEvent ev) {
    // Type 1 changes from the compare tables object are re-fired as changes of this transform.
    if(ev.getType() == 1 &&
       ev.getSource() == m_oCompareTable) {
      fireModelChangedEvent("ITransform:TransformChanged", m_oCompareTable);
    }
    
    IObject oSource = (IObject)ev.getSource();
    if(ev.getType() == 1 &&
       oSource instanceof IMapping) {

      ModelEvent me = ev.getModelEvent();
      if (me != null)
      {
        IMapping imap = (IMapping)oSource;
        // Adding or removing a target column on a match key or compare mapping changes the column
        // lists the work tables need, so those tables are rebuilt.
        if (me.getType().equals("Mapping:TargetColumnRemoved") 
            || me.getType().equals("Mapping:TargetColumnAdded")) {
          if (imap.getType().equals("MatchKey") || imap.getType().equals("CompareColumns"))
            addColumnsToSpecialWorkTables();
        }
        
        if (me.getType().equals("Mapping:SourceColumnAdded") ||
            me.getType().equals("Mapping:TargetColumnAdded")){
          
          if ((!(imap.getType().equals("MatchKey") 
                  || imap.getType().equals("CompareColumns"))) 
              && (imap.getSourceCount() > 0 && imap.getTargetCount() > 0)) {
            //get the first column from each list 
            IColumn src = imap.getSources()[0]; 
            
            for(int i=0;i<m_oCompareTable.getMatchKeyMappings().length;i++){
              IMapping map = m_oCompareTable.getMatchKeyMappings()[i]; 
              // a match key mapping with the same source gets the target of this mapping
              if (map.getSourceCount() > 0 
                      && map.getSources()[0]==src 
                      && imap.getTargetCount() > 0) {
                
                // The target is replaced only when it differs, so an identical target triggers no
                // further mapping events.
                if(map.getTargetCount() > 0 && map.getTargets()[0] != imap.getTargets()[0]){
                  map.clearTargets();
                  map.addTarget(imap.getTargets()[0]);
                }
                else if(map.getTargetCount()==0){
                  map.addTarget(imap.getTargets()[0]);
                }
                
              }
            }
            for(int i=0;i<m_oCompareTable.getCompareColumnsMappings().length;i++){
              IMapping map = m_oCompareTable.getCompareColumnsMappings()[i]; 
              // a compare column mapping with the same source gets the target of this mapping
              if (map.getSourceCount() > 0 
                      && map.getSources()[0]==src 
                      && imap.getTargetCount() > 0) {
                
                if(map.getTargetCount() > 0 && map.getTargets()[0] != imap.getTargets()[0]){
                  map.clearTargets();
                  map.addTarget(imap.getTargets()[0]);
                }
                else if(map.getTargetCount()==0){
                  map.addTarget(imap.getTargets()[0]);
                }
                
              }
            }
          }
        }
      }
    }
    
    // For type 0 events, the transform drops its references to the event source and rebuilds work
    // tables when a match key or compare mapping is involved.
    if(ev.getType() == 0) {
      if (oSource instanceof IColumn) {
        IColumn oColumn = (IColumn)ev.getSource();
        if (m_oLastUpdateColumn == oColumn) {
          setLastUpdateColumn(null);
        }
      }
      else if (oSource instanceof IDataObject){
        IDataObject oDataObject = (IDataObject)oSource;
        if (m_oTargetTable == oDataObject)
        {
          // The order matters. The surrogate key is cleared first, so the following
          // setMaxKeyColumn(null) finds no key to fall back on and leaves the max key empty.
          setGenerateKeyColumn(null);
          setMaxKeyColumn(null);
          setLastUpdateColumn(null);
        }
      }
      else if (oSource instanceof IMapping) {
        IMapping imap = (IMapping)oSource;
        if ((imap.getType().equals("MatchKey") || imap.getType().equals("CompareColumns")) && imap.getTargetCount() > 0) {
          addColumnsToSpecialWorkTables();
        }
      }
    }
    
    // The base class handles the event last, after the SCD-specific references have been updated.
    super.notify(ev);
  }

  /**
   * Returns whether the transform is complete.
   *
   * @return True if the transform is complete, otherwise false.
   */
  public boolean isComplete() {
    // User-written code skips every SCD-specific check. The max key lookup table is never
    // required.
    return super.isComplete() && 
           (isUsingUserWrittenCode() ||
            (
             m_oCompareTable.isComplete()             &&
             areAdditionalTablesComplete()            &&
             isSurrogateKeyComplete()                 &&
             areMappingAndMatchKeyMappingsInSync()    &&
             areMappingAndCompareMappingsInSync()
            )
           );
  }

  /**
   * Test that the mappings defined in the match key and key columns mappings
   * match up with the mappings defined on the source and target tables.
   * 
   * @return true if the mappings are in sync, false if they are not
   */
  private boolean areMappingAndMatchKeyMappingsInSync() {

    IMapping siMap = null;
    
    for(int i=0;i<m_oCompareTable.getMatchKeyMappings().length;i++){
      // get the match key mapping
      IMapping keyMap = m_oCompareTable.getMatchKeyMappings()[i]; 
      IColumn src = null;
      IColumn tgt = null;
      if(keyMap.getSourceCount() > 0)
        src = (IColumn)keyMap.getSources()[0];
      if(keyMap.getTargetCount() > 0)
        tgt = (IColumn)keyMap.getTargets()[0];
      
      //now that we have the source and target we have to compare with table mappings. 
      
      if(src != null){
        // A key mapping is out of sync only when the ordinary mapping with the same source has a
        // target that differs from the key mapping's target, including when the key mapping has no
        // target. No source, or no ordinary mapping, counts as in sync.
        siMap = findSourceMapping(src); 
        if(siMap != null){
          if(siMap.getTargetCount() > 0 && tgt != siMap.getTargets()[0]){  
            return false; 
          } 
        }
      }
    }
    
    return true; 
  }

  /**
     * Find the mapping that uses the specified column as a source.
     *
     * @param colSource The source column to find.
     *
     * @return The mapping that uses the column. Returns null if
     *         the column is not used by a mapping or if this table
     *         does not contain the column.
     */
    protected final IMapping findSourceMapping(IColumn colSource) {
      List lMappings = getMappingsList();
      for(int iMapping = 0;iMapping < lMappings.size();++iMapping) {
        IMapping mapping = (IMapping)lMappings.get(iMapping);
        IColumn[] aSources = mapping.getSources();

        // Only single-source mappings are considered, and columns are compared by identity. The
        // first match wins.
        if(aSources.length == 1) {
          if (aSources[0] == colSource) {
            return mapping;
          }
        }
      }
      return null;
   }

  
  
  /**
   * Test that the mappings defined in the compare key
   * match up with the mappings defined on the source and target tables.
   * 
   * @return true if the mappings are in sync, false if they are not
   */
  private boolean areMappingAndCompareMappingsInSync() {
    
    
    for(int i=0;i<m_oCompareTable.getCompareColumnsMappings().length;i++){
      IMapping keyMap = m_oCompareTable.getCompareColumnsMappings()[i]; 
      IColumn src = null;
      IColumn tgt = null;
      if(keyMap.getSourceCount() > 0)
        src = (IColumn)keyMap.getSources()[0];
      if(keyMap.getTargetCount() > 0)
        tgt = (IColumn)keyMap.getTargets()[0];

      //now that we have the source and target we have to compare with table mappings. 
      if(src != null){
        IMapping map = findSourceMapping(src); 
        if(map != null){
          if(map.getTargetCount() > 0 && tgt != map.getTargets()[0]){
            return false; 
          }
        }
      }
    }

    return true; 
  }
  
  
  /**
   * Returns whether the additional tables (other than source and target)
   * have been completed.  A transform needs a cross reference table, a
   * changed records table and a new records table to be complete.
   *
   * @return True if the additional tables are complete, otherwise 
   *         false.
   */
  private boolean areAdditionalTablesComplete() {
    if(m_oXrefTable == null) {
      return false;
    }

    if(m_oCompareTable.getChangedRcdsTable() == null) {
      return false;
    }

    if(m_oCompareTable.getNewRcdsTable() == null) {
      return false;
    }

    return true;
  }
  

  /**
   * Returns the list of reasons why this transform is not complete.
   * 
   * @return An list of reasons why this transform is not complete.
   */
  public List getReasonsIncomplete() {
    List lReasons = super.getReasonsIncomplete();

    if(!this.isUsingUserWrittenCode() && !m_oCompareTable.isComplete()) {
      lReasons.addAll(m_oCompareTable.getReasonsIncomplete());
    }

    // Table reasons are listed even when user-written code is used, although isComplete ignores
    // them in that case.
    if(!areAdditionalTablesComplete()) {
      if(m_oXrefTable == null) {
        lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.MissingXrefTable.txt"));
      }
      
      if(m_oCompareTable.getChangedRcdsTable() == null) {
        lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.MissingChangeTable.txt"));
      }
      
      if(m_oCompareTable.getNewRcdsTable() == null) {
        lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.MissingNewTable.txt"));
      }
    }

    if(!areMappingAndMatchKeyMappingsInSync()) {
      lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.InvalidKeyMap.txt"));
    }

    if(!areMappingAndCompareMappingsInSync()) {
      lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.InvalidCompareMap.txt"));
    }

        // If Load Time is set, it must be a valid column.
    if(!isLoadTimeColumnValid()) {
      lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.InvalidLoadTime.txt"));
    }

    // If Last Updated Date is set, it must be a valid column.
    if(!isLastUpdateColumnValid()) {
      lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.InvalidLastUpdate.txt"));
    }
    if(!isSurrogateKeyComplete()) {
      lReasons.add(RB.getStringResource("SCDType1TransformModel.ReasonIncomplete.NoSurrogateKeyColumn.txt"));
    }

    return lReasons;    

  }
  
  /**
   * Returns whether the transform has warnings. Warnings are designs that
   * aren't correct, but will still generate valid code.
   *
   * @return True if the transform has warnings, otherwise false.
   */
  public boolean hasWarnings() {
    if(super.hasWarnings()) {
      return true;
    }

    // Each warning getter rescans the table columns on every call.
    if(getXrefColumnsWarning() != null && getXrefColumnsWarning().length() > 0) {
      return true;
    }

    if(getChangedRcdsColumnsWarning() != null && getChangedRcdsColumnsWarning().length() > 0) {
      return true;
    }

    if(getNewRcdsColumnsWarning() != null && getNewRcdsColumnsWarning().length() > 0) {
      return true;
    }

    return false;
  }
  
  /**
   * Returns a list of strings pertaining to a warning condition in the design
   * of this transform. Warnings are designs that
   * aren't correct, but will still generate valid code.
   * 
   * @return A list of warnings.
   */
  public List getWarnings() {
    List warnings = super.getWarnings();

    if(getXrefColumnsWarning() != null && getXrefColumnsWarning().length() > 0) {
      warnings.add(getXrefColumnsWarning());
    }

    if(getChangedRcdsColumnsWarning() != null && getChangedRcdsColumnsWarning().length() > 0) {
      warnings.add(getChangedRcdsColumnsWarning());
    }

    if(getNewRcdsColumnsWarning() != null && getNewRcdsColumnsWarning().length() > 0) {
      warnings.add(getNewRcdsColumnsWarning());
    }

    return warnings;
  }

  /**
   * Detect if the Xref table does not have the correct column list.
   * The xref table should have the surrogate key, compare digest and
   * match key columns.  If the column names do not match, it is assumed
   * the user has created the table directly and so it is a warning.
   * 
   * @return Text describing the warning.  A null return value or 0 length
   *         string indicates that there is no warning.
   */
  private String getXrefColumnsWarning() {
    if(m_oXrefTable != null) {
      List<String> columns = getRequiredXrefColumns();
      StringBuffer columnNames = new StringBuffer();
      for(int i = 0; i < columns.size(); i++) {
        String sName = columns.get(i);
        IColumn column = getColumnWithMatchingName(sName, m_oXrefTable.getColumns());
        
        // No column matches the required name
        if(column == null) {
          if(columnNames.length() > 0) {
            columnNames.append(", ");
          }
          columnNames.append(sName);
        }
      }
      
      // Missing columns
      if(columnNames.length() > 0) {
        // Missing columns are reported before extra ones. Extra columns are detected only by
        // count: with sk, id and compare_digest required, a table with four columns gives the
        // extra-columns warning.
        return MessageFormat.format(RB.getStringResource("SCDType1TransformModel.Warnings.MissingXrefColumns.txt"),
                                    new Object[] { columnNames.toString() });
      }
      
      // We found the matching columns.  Now see if there are extra columns
      else if( columns.size() < m_oXrefTable.getColumnCount() ) {
        return RB.getStringResource("SCDType1TransformModel.Warnings.ExtraXrefColumns.txt");
      }
    }
    return null;
    
  }

  /**
   * Detect if the changed records table does not have the correct column list.
   * The changed records table should have the surrogate key, the match key 
   * columns, the compare columns, the last update column and a compare digest 
   * column.  If the column names do not match, it is assumed the user has 
   * created the table directly and so it is a warning.
   * 
   * @return Text describing the warning.  A null return value or 0 length
   *         string indicates that there is no warning.
   */
  private String getChangedRcdsColumnsWarning() {
    if(m_oCompareTable != null) {
      ITable chgdRcds = m_oCompareTable.getChangedRcdsTable();
      if(chgdRcds != null) {
        List<String> columns = getRequiredChangeRecordColumns();
        StringBuffer columnNames = new StringBuffer();
        for(int i = 0; i < columns.size(); i++) {
          String sName = columns.get(i);
          IColumn column = getColumnWithMatchingName(sName, chgdRcds.getColumns());
          
          // No column matches the required name
          if(column == null) {
            if(columnNames.length() > 0) {
              columnNames.append(", ");
            }
            columnNames.append(sName);
          }
        }
        
        // Missing columns
        if(columnNames.length() > 0) {
          return MessageFormat.format(RB.getStringResource("SCDType1TransformModel.Warnings.MissingChangedColumns.txt"),
                                      new Object[] { columnNames.toString() });
        }
        
        // We found the matching columns.  Now see if there are extra columns
        else if( columns.size() < chgdRcds.getColumnCount() ) {
          return RB.getStringResource("SCDType1TransformModel.Warnings.ExtraChangedColumns.txt");
        }
      }
    }
    return null;
    
  }
  
  /**
   * Detect if the new records table does not have the correct column list.
   * The new records table should have the target table columns and a compare 
   * digest column.  If the column names do not match, it is assumed the user 
   * has created the table directly and so it is a warning.
   * 
   * @return Text describing the warning.  A null return value or 0 length
   *         string indicates that there is no warning.
   */
  private String getNewRcdsColumnsWarning() {
    if(m_oCompareTable != null) {
      ITable newRcds = m_oCompareTable.getNewRcdsTable();
      if(newRcds != null) {
        List<String> columns = getRequiredNewRecordColumns();
        StringBuffer columnNames = new StringBuffer();
        for(int i = 0; i < columns.size(); i++) {
          String sName = columns.get(i);
          IColumn column = getColumnWithMatchingName(sName, newRcds.getColumns());
          
          // No column matches the required name
          if(column == null) {
            if(columnNames.length() > 0) {
              columnNames.append(", ");
            }
            columnNames.append(sName);
          }
        }
        
        // Missing columns
        if(columnNames.length() > 0) {
          return MessageFormat.format(RB.getStringResource("SCDType1TransformModel.Warnings.MissingNewColumns.txt"),
                                      new Object[] { columnNames.toString() });
        }
        
        // We found the matching columns.  Now see if there are extra columns
        else if( columns.size() < newRcds.getColumnCount() ) {
          return RB.getStringResource("SCDType1TransformModel.Warnings.ExtraNewColumns.txt");
        }
      }
    }
    return null;
  }
    
  /**
   * Search the array of column to find the first column that has the same 
   * described name as the passed in column name.
   * 
   * @param columnName The name of the column to find
   * @param columns The array of columns to examine
   * @return the matching column or null if there is no matching column.
   */
  private IColumn getColumnWithMatchingName(String columnName, IColumn[] columns) {
    for(int i = 0; i < columns.length; i++) {
      // Passes false for the flag that replaceTargetTable names bCaseSensitive.
      if(columns[i].equalsName(columnName, false)) {
        return columns[i];
      }
    }
    return null;
  }
  
  /**
   * Returns a list of all the cross reference table column names that Type 1 uses.
   */
  private List<String> getRequiredXrefColumns() {
    List<String> columns = new ArrayList<String>();
    if(m_oXrefTable != null) {
      // Add the surrogate key to the xref table
      IColumn col = getGenerateKeyColumn();
      if(col != null) {
        // The names are unquoted, and their order mirrors addColumnsToXrefTable.
        columns.add(col.getColumnName(false /*remove quotes*/));
      }
      
      // Add all the match key columns
      for(int i = 0; i < m_oCompareTable.getMatchKeyMappings().length; i++) {
        IMapping map = m_oCompareTable.getMatchKeyMappings()[i];
        if(map.getTargetCount() > 0) {
          col = map.getTargets()[0];
          columns.add(col.getColumnName(false /*remove quotes*/));      
        }
      }
      
      // Added compare digest column
      columns.add("compare_digest");
    }
  
    return columns;
  }
  
  /**
   * Returns a list of all the change records table column names 
   * that Type 1 uses.
   */
  private List<String> getRequiredChangeRecordColumns() {
    List<String> columns = new ArrayList<String>();
    
    if(m_oCompareTable != null && m_oCompareTable.getChangedRcdsTable() != null) {
      // Add the surrogate key to the changed records table
      IColumn col = getGenerateKeyColumn();
      if(col != null) {
        columns.add(col.getColumnName(false /*remove quotes*/));
      }
      
      // Added the match key columns
      for(int i = 0; i < m_oCompareTable.getMatchKeyMappings().length; i++) {
        getModel().getObjectFactory().createNewColumn(getID());
        IMapping map = m_oCompareTable.getMatchKeyMappings()[i];
        if(map.getTargetCount() > 0) {
          col = (IColumn)map.getTargets()[0];
          columns.add(col.getColumnName(false /*remove quotes*/));
        }
      }
      
      // Add the compare columns
      for(int i = 0; i < m_oCompareTable.getCompareColumnsMappings().length; i++) {
        IMapping map = m_oCompareTable.getCompareColumnsMappings()[i];
        if(map.getTargetCount() > 0) {
          col =  (IColumn)map.getTargets()[0];
          columns.add(col.getColumnName(false /*remove quotes*/));
        }
      }

      // Add the last updated date column
      if(m_oLastUpdateColumn != null) {
        columns.add(m_oLastUpdateColumn.getColumnName(false /*remove quotes*/));
      }
      
      // Added compare digest column
      columns.add("compare_digest");
    }

    return columns;
  }

  /**
   * Returns a list of all the new records table column names that Type 1 uses.
   */
  private List<String> getRequiredNewRecordColumns() {
    List<String> columns = new ArrayList<String>();
    if(m_oTargetTable != null) {
      // Add the target table columns to the new records table
      for(int i = 0; i < m_oTargetTable.getColumnCount(); i ++) {
        columns.add( m_oTargetTable.getColumns()[i].getColumnName(false /*remove quotes*/) );
      }
    }

    // Add a digest column
    columns.add("compare_digest");
    
    return columns;
  }

  /**
   * Execute code that happens after a new source table definition is dropped
   * on this transform.
   *
   * @param source The physical table that is the source.
   */
  protected void postAddDataSource(IDataObject source) {
    super.postAddDataSource(source);
    this.setSourceTable((IPhysicalTable)source);
  }

  /**
   * Execute code that happens after a source table definition is removed
   * on this transform.
   *
   * @param source The physical table that was the source.
   */
  protected void postRemoveDataSource(IDataObject source) {
    super.postRemoveDataSource(source);
    // During replaceSourceTable the flag is set, so the compare tables object keeps its source
    // while mappings are being moved to the new table.
    if (!m_bReplacingSource)
      this.setSourceTable(null);
  }

  /**
   * Sets the source table of the comparison transform.
   */
  private void setSourceTable(IPhysicalTable source) {
    IPhysicalTable oldSourceTable =
      m_oCompareTable.getSourceTable();
    m_oCompareTable.setSourceTable(source);

    // Register the action in the undo manager
    if(isUndoSupported()) {
      undoableEditHappened(new SetSourceTableUndoable(source, oldSourceTable));
    }
  }

/**
 * Propagates the source columns only to the target table of this transform;
 * the work tables do not receive the source table columns.
 * @param aSourceTables
 * @param aTargetTables
 * @param eNonWorkTableHandling
 */
public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling) {
    
    //pick your target tables
    List aTargets = new ArrayList(); 
    // Tables are compared by identity. Only the target table receives source columns, and the work
    // tables are rebuilt separately.
    for(int i=0;i<aTargetTables.length;i++){
      if(aTargetTables[i] == m_oTargetTable){
        aTargets.add(aTargetTables[i]); 
      }
    }
    
    if(aSourceTables.length > 0 && aTargets.size() > 0)
      super.propagateColumnsToTargetTables(aSourceTables, (ITable[])aTargets.toArray(new ITable[aTargets.size()]), eNonWorkTableHandling);
  }

  /**
   * Returns the column that is used to mark the update date
   * on the table.
   *
   * @return The update date column, or null if nothing is
   *         set.
   */
  public IColumn getLastUpdateColumn() {
    return m_oLastUpdateColumn;
  }

  /**
   * Sets the column that is used to mark the update date on the
   * table.  When a target table is set, a non-null column is ignored
   * unless it belongs to the target table and has the datetime type.
   */
  public void setLastUpdateColumn(IColumn column) {
    if(m_oLastUpdateColumn == column) {
      return;
    }
    
    // A non-null column is ignored unless the target table contains it and its type is 1. With no
    // target table, any column is accepted.
    if(column != null && m_oTargetTable != null) {
      if(!Arrays.asList(m_oTargetTable.getColumns()).contains(column) || column.getType() != IColumn.TYPE_NUMERIC) {
         return;
      }
    }
    
    startCompoundUndoable();
    try {
      // Register the action in the undo manager
      if(isUndoSupported()) {
        undoableEditHappened(new SetLastUpdateColumnUndoable(m_oLastUpdateColumn, 
                                                             column));
      }
      
      // The listener is attached to the new column before it is removed from the old one. notify
      // clears this field when the column sends a type 0 event.
      if(column != null) {
        column.addNotifyListener(this);
      }
      
      if(m_oLastUpdateColumn != null) {
        m_oLastUpdateColumn.removeNotifyListener(this);
      }
      
      m_oLastUpdateColumn = column;
      fireModelChangedEvent("SCDType1TransformModel:LastUpdateColumnChanged", m_oLastUpdateColumn);
      
      // The changed records work table is rebuilt to include the column. Clearing the column does
      // not trigger a rebuild.
      if(m_oLastUpdateColumn != null) {
        addColumnsToChangeRecordsTable();
      }
    }
    finally {
      endCompoundUndoable();  
    }
  }

  
  /**
   * Gets the expression that is assigned to the last update column or load time column.
   */
  public String getLastUpdateExpression() {
    // This getter can call the setter. When a date column is in use and the expression is null or
    // blank, it resets the expression to the default, which fires an event and records an undo
    // edit.
    if(isUseLastUpdate() || isUseLoadTime()) {
      if(m_sLastUpdateExpression == null) {
        setLastUpdateExpression(DEFAULT_LAST_UPDATE_EXP);
      }
      else if(m_sLastUpdateExpression.trim().length() == 0) {
        setLastUpdateExpression(DEFAULT_LAST_UPDATE_EXP);
      }
    }
    return m_sLastUpdateExpression;
  }
  
  /**
   * Sets the expression that is assigned to the last update column or load time column.
   */
  public void setLastUpdateExpression(String sLastUpdateExpression) {
    
    // The constructor sets the expression to a default before this can run. An equal value records
    // nothing and fires nothing.
    if(m_sLastUpdateExpression.equals(sLastUpdateExpression)) {
      return;
    }
    
    if(isUndoSupported()) {
      undoableEditHappened(new SetLastUpdateExpressionUndoable(m_sLastUpdateExpression, 
                                                               sLastUpdateExpression));
    }
    
    m_sLastUpdateExpression = sLastUpdateExpression;
    fireModelChangedEvent("SCDType1TransformModel:LastUpdateExpressionChanged", m_sLastUpdateExpression);
  }

  /**
   * Returns the validity of the last update column.  If there
   * are any faults the method will return false.
   *
   * @return True if there are no faults, otherwise false.
   */
  protected boolean isLastUpdateColumnValid() {
    IColumn lastUpdate = getLastUpdateColumn();

    // No column counts as valid, so isUseLastUpdate checks for a column separately.
    if(lastUpdate == null) { 
      return true; 
    }

    return super.isColumnValidForLoadTimeValue(lastUpdate);
  }

  /**
   * Returns whether the last updated date should be used. This
   * is determined wherther the last updated column is set.
   *
   * @return True if the last updated date should be used, otherwise
   *         false.
   */
  private boolean isUseLastUpdate() {
    boolean use = false;
    if(isLastUpdateColumnValid()) {
      if(getLastUpdateColumn() != null) {
        use = true;
      }
    }
    
    return use;
  }
  
  /**
   * Returns the validity of the load time column.  If there
   * are any faults the method will return false.
   *
   * @return True if there are no faults, otherwise false.
   */
  protected boolean isLoadTimeColumnValid() {
    IColumn loadTime = getLoadTimeColumn();
    
    if(loadTime == null) { 
      return true; 
    }
    
    return super.isLoadTimeColumnValid();
  }
  
  /**
   * Returns whether the load time should be used. This
   * is determined wherther the load time column is 
   * set.
   *
   * @return True if the load time should be used, otherwise
   *         false.
   */
  private boolean isUseLoadTime() {
    boolean use = false;
    if(isLoadTimeColumnValid()) {
      if(getLoadTimeColumn() != null) {
        use = true;
      }
    }
    
    return use;
  }
  
  /**
   * Retuns the expression that is assigned to the load
   * time column.  A default will be returned if it
   * is not set.
   * 
   * @return A string containing the code that is
   *         assigned to the load time 
   *         column.
   */
  public String getLoadTimeExpression() {
      return getLastUpdateExpression();
  }  

  /**
   * Returns whether the passed in table is a SAS table in the
   * passed in servers's Work library.
   *
   * @return True if the passed in table is a table in the current
   *         servers Work library.
   */
  private boolean isSASWorkTable(ICodeSegment codeSegment, IPhysicalTable sasTable)
                               throws BadLibraryDefinitionException {
     boolean temp = false;

      // The libref is compared case-insensitively, so "WORK" and "work" both count.
      if(sasTable.getLibref(codeSegment.getCurrentServer()).equalsIgnoreCase("work")) {
        temp = true;
      }
     return temp;
  }


  /**
   * Method used to keep track of whether or not
   * the generate surrogate key is checked. 
   * @return boolean
   */
  public boolean hasSurrogateKey() {
    return m_bHasSurrogateKey;
  }

  /**
   * Method used for marking if surrogate key has been checked
   * @param bHasSurrogateKey
   */
  public void setHasSurrogateKey(boolean bHasSurrogateKey) {
    if (m_bHasSurrogateKey == bHasSurrogateKey)
      return;
      
    //register the action in the undo manager
    if (isUndoSupported()) {
      undoableEditHappened(new SetHasSurrogateKeyUndoable(m_bHasSurrogateKey, bHasSurrogateKey));
    }
    
    m_bHasSurrogateKey = bHasSurrogateKey;
    fireModelChangedEvent("SCDType1TransformModel:HasSurrgateKeyChanged", null);
  }
 
  /**
   * Method isSurrogateKeyComplete checks whether the surrogate key is complete. 
   * @return A boolean based on the validation issues.
   */
  private boolean isSurrogateKeyComplete() {
   
    if( m_bHasSurrogateKey ) {
      return getGenerateKeyColumn() != null;
    }
    
    return true;
  }
  
/**
 * Returns the target column that is the generated key.
 * @return IColumn
 * 
 */
  public IColumn getGenerateKeyColumn() {
    if (m_oSurrogateKeyMap.getTargetCount() > 0) {
      return (IColumn)m_oSurrogateKeyMap.getTargets()[0];
    }
    return null;
  }
/**
 * This will be the target column that will contain
 * the surrogate key.
 * @param column
 */
  public void setGenerateKeyColumn(IColumn column) {
    IColumn oldKey = getGenerateKeyColumn();
    if (getGenerateKeyColumn() == column)
      return;
    
    startCompoundUndoable();
    try {  
      //update the mapping
      if (oldKey != null) {
        oldKey.removeNotifyListener(this);
        
        // Only a work-table cross reference is edited, and the old key column is found by name.
        if (m_oXrefTable != null && m_oXrefTable instanceof IWorkTable) {
          // Remove the old column from the xref table
          IColumn oldColumn = m_oXrefTable.getColumnWithMatchingName(oldKey.getName());
          if (oldColumn != null) {
            m_oXrefTable.removeColumn(oldColumn);
          }
        }
      }
      
      m_oSurrogateKeyMap.clearTargets();
      if (column != null)
        m_oSurrogateKeyMap.addTarget(column);

      IColumn newKey = getGenerateKeyColumn();
      if (newKey != null) {
        
        // Check to see if the maxkey column is the same as the surrogate key column.  If so, update it.
        if (oldKey == getMaxKeyColumn()) {
          setMaxKeyColumn(newKey);
        }
        
        newKey.addNotifyListener(this);

        if (m_oXrefTable != null && m_oXrefTable instanceof IWorkTable) {
          // Add the new column to the xref table

          // If we already have a key column in the xref table
          IColumn keyCol = m_oXrefTable.getColumnWithMatchingName(newKey.getName());
          
          //create the new column if it does not exists
          if (keyCol == null)
          {
            keyCol = getModel().getObjectFactory().createNewColumn(getID());
            newKey.copy(keyCol);
            m_oXrefTable.addColumn(0, keyCol);
          }
        }
      }
      
      // This edit only re-fires the change event on undo and redo. It does not call
      // setGenerateKeyColumn.
      if(isUndoSupported()) {
        undoableEditHappened(new SetSurrogateKeyUndoable(oldKey,
                                                         newKey));
      }

      fireModelChangedEvent("SCDType1TransformModel:SurrogateKeyChanged", newKey);
    }
    finally {
      endCompoundUndoable();  
    }
  }
  
/**
 * Creates the default expression used to compute a new surrogate key.
 * @return ITextExpression
 */
  public ITextExpression createDefaultNewKeyExpression() {
    ITextExpression expression = getObjectFactory().createNewTextExpression(getID());
    // NewMaxKey is the retained variable in the generated data step. SUM ignores missing values,
    // so a missing NewMaxKey yields 1.
    expression.setText(DEFAULT_NEW_KEY_EXP, new IColumn[0]);
    return expression;
  }

/**
 * This method is used for the retreival of the new generate key expression.
 * @return ITextExpression
 */
  public ITextExpression getNewGenerateKeyExpression (){
    return (ITextExpression)m_oSurrogateKeyMap.getExpression();
  }

/**
 * This method is used for retrieving the actual text expression that is inside
 * the ITextExpression.
 * @return String   
 */
  public String getNewGenerateKeyExpressionText(){
    // Returns an empty string when there is no target table or expression, or when an error is
    // logged.
    if (getNewGenerateKeyExpression() != null && m_oTargetTable != null) {

      try {
        return getNewGenerateKeyExpression().getText(null, m_oTargetTable.isQuoted());
      } catch (RemoteException e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      } catch (CodegenException e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      } catch (MdException e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      } catch (BadServerDefinitionException e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      } catch (BadLibraryDefinitionException e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      } catch (ServerException e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      }
    }
    return "";

  }

/**
 * This method is used for setting the text for the generate key expression.
 * @param text
 */
  public void setNewGenerateKeyExpressionText(String text) {
    
    ITable[] targets = getTargetTables();
    if (m_oTargetTable != null && getNewGenerateKeyExpression() != null) {
      startCompoundUndoable();
      try {
        String oldText = getNewGenerateKeyExpressionText();
        // getTargetTables holds only the target table, so targets[0] is m_oTargetTable and the
        // text is resolved against its columns. The old text is read first so the undo edit can
        // report it.
        getNewGenerateKeyExpression().setText(text, targets[0].getColumns());
        if(isUndoSupported()) {
          undoableEditHappened(new SetNewSurrogateKeyExpressionTextUndoable(oldText,
                                                                            getNewGenerateKeyExpressionText()));
        }
        fireModelChangedEvent("SCDType1TransformModel:NewSurrogateKeyExpressionTextChanged", getNewGenerateKeyExpressionText());
      }
      finally {
        endCompoundUndoable();
      }
      
    }
    
  }

/**
 * Method is used for checking whether the option to 
 * create Generate Max Key code is generated.   
 * 
 */

  public boolean isGenerateMaxKeyCode()
  {
    return  m_bGenerateMaxKeyCode;
  }
/**
 * Method is used for setting the option to generate the 
 * Generate Max Key Code.
 */

  public void setGenerateMaxKeyCode(boolean bOption)
  {
    if(m_bGenerateMaxKeyCode == bOption) {
      return;
    }
    if(isUndoSupported()) {
      undoableEditHappened(new SetGenerateMaxKeyCodeUndoable(m_bGenerateMaxKeyCode, bOption));
    }
    
    m_bGenerateMaxKeyCode = bOption;
    fireModelChangedEvent("SCDTransformModel:GenerateMaxKeyCodeChanged", null);
  }

/**
 * This method will return the max key column for the generate key accessor.
 * @return IColumn
 */
  public IColumn getMaxKeyColumn (){
    if (m_oMaxKeyMap.getTargetCount() > 0) {
      return (IColumn)m_oMaxKeyMap.getTargets()[0];
    }
    return null;
  }
/**
 * This method is used for setting the column that will contain the 
 * maximum surrogate key value.
 * @param column
 */
  public void setMaxKeyColumn(IColumn column) {
    IColumn oldMaxKey = getMaxKeyColumn();
    if (oldMaxKey == column)
      return;
    
    startCompoundUndoable();
    try
    {
      // The old lookup table is detached only when an old max key existed. A lookup table present
      // without a max key column stays on its port.
      if (oldMaxKey != null && m_oMaxLookupTable != null) {
        //Remove the max key lookup table since tables cannot be completely decoupled from transforms
        setTargetTable(null, MAX_KEY_LOOKUP_PORT);
      }
      
      if (oldMaxKey != null) {
        oldMaxKey.removeNotifyListener(this);
      }
      
      m_oMaxKeyMap.clearTargets();
      if (column != null)
          m_oMaxKeyMap.addTarget(column);
      // without a max key column, fall back to the surrogate key column
        else
        {
            // A null argument falls back to the surrogate key column. getMaxKeyColumn returns null
            // only when neither is set.
            if( getGenerateKeyColumn() != null)
              m_oMaxKeyMap.addTarget(getGenerateKeyColumn());
        }
      // The lookup port is filled only for a column that differs from the surrogate key and
      // belongs to a table other than the target.
      if(getMaxKeyColumn() != null && getMaxKeyColumn() != getGenerateKeyColumn()) {
        // If this column is part of a different table, add it as a max key lookup table
        getMaxKeyColumn().addNotifyListener(this);
        IPhysicalTable maxKeyTable = (IPhysicalTable)getMaxKeyColumn().getTable();
        if (maxKeyTable != null && maxKeyTable != m_oTargetTable) {
          setTargetTable(maxKeyTable, MAX_KEY_LOOKUP_PORT);
        }
      }
    }
    finally {
      endCompoundUndoable();  
    }
  }

/**
 * The method gets the max key row selector expression.  The row selector expression
 * is used to determine which is the next max key column to select based on other 
 * columns in that same row.
 * @return ITextExpression
 */
  public ITextExpression getMaxKeyRowSelectorExpression (){   
     return (ITextExpression)m_oMaxKeyMap.getExpression();
     
  }
  
  /**
   * Sets the Max Key select expression. This will request a text expression object, 
   * and attach to the mapping.
   * 
   * @param expression the expression to be used with the maximum key.  May be null.
   */
  public void setMaxKeyRowSelectorExpression(ITextExpression expression) {
    if(getMaxKeyRowSelectorExpression() != null && getMaxKeyRowSelectorExpression().equals(expression)) {
      return;
    }
    
    getModel().startCompoundUndoable();
    try {
      // loadFromOMR checks the text role set below to tell a generated row selector from
      // user-written max key code.
      m_oMaxKeyMap.setExpression(expression);
      if(getMaxKeyRowSelectorExpression() != null) {
        // We must set the role here since we don't know the actual names of the columns.
        getMaxKeyRowSelectorExpression().setTextStoreRole(MAXKEY_ROW_SELECTOR_EXPRESSION_TEXTROLE);
      }
    }
    finally {
      getModel().endCompoundUndoable();
    }
  }
  
  /**
   * Gets the where clause of the max key select expression without the where keyword
   * @return where clasue expression.
   * 
   */
  public String getMaxKeyRowSelectorExpressionText() {
    ITable[] targets = getTargetTables();
    
    // Returns null when there is no target table. Returns an empty string when there is no
    // expression or when an error is logged.
    if(targets == null || targets.length == 0) {
      return null;
    }
    
    try{
      if (getMaxKeyRowSelectorExpression() == null)
        return "";
        
      // The selector refers to lookup table columns, so quoting follows that table. Without a
      // lookup table, no quoting is applied.
      boolean expNeedsQuote = (m_oMaxLookupTable != null) ? m_oMaxLookupTable.isQuoted() : false;
        return getMaxKeyRowSelectorExpression().getText(null, expNeedsQuote);
    }
    catch (RemoteException e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
    } catch (CodegenException e) {
      ModelLogger.getDefaultLogger().error("Exception", e);
    } catch (MdException e) {
      ModelLogger.getDefaultLogger().error("Exception", e);
    } 
    catch (BadServerDefinitionException e)
    {
        ModelLogger.getDefaultLogger().error("Exception", e);  
    }
    catch (BadLibraryDefinitionException e)
    {
        ModelLogger.getDefaultLogger().error("Exception", e);
    }
    catch (ServerException e)
    {
        ModelLogger.getDefaultLogger().error("Exception", e);
    }
  return "";  
  }
  
  /**
   * Set the where clause of the select expression without the where keyword.
   * @param: text - where clasue expression
   *  
   */
  
  public void setMaxKeyRowSelectorExpressionText(String text)
  {
    startCompoundUndoable();
    
    try
    {
        if (m_oMaxLookupTable == null)
        {
        return; // a max key lookup table is needed before the expression can be set
        }

        if(getMaxKeyRowSelectorExpression() == null)
        {
            ITextExpression expression = getModel().getObjectFactory().createNewTextExpression(this.getID());
            setMaxKeyRowSelectorExpression(expression);
        }
            
        // Column references in the text are resolved against the lookup table. Without that table
        // the call above returned early.
        getMaxKeyRowSelectorExpression().setText(text, m_oMaxLookupTable.getColumns());
    }
    finally
    {
        endCompoundUndoable();
    }
  } 
  
  /**
   * Method is used to check whether the option for next key value is selected or not.
   * @return boolean
   */
  public boolean isNextKeyValueInGenKey()
  {
    return m_bNextKeyValueInGenKey;
  }
  
  /**
   * Method is used to set the option for next key value checked or not.
   * @param bOption
   */
  public void setNextKeyValueInGenKey(boolean bOption)
  {
    if (m_bNextKeyValueInGenKey == bOption)
      return;
      
    if(isUndoSupported()) {
      undoableEditHappened(new SetNextAvailableKeyUndoable(m_bNextKeyValueInGenKey, bOption));
    }
    
    m_bNextKeyValueInGenKey = bOption;
    fireModelChangedEvent("SCDTransformModel:NextKeyInGenKeyChanged", null);
  }  
  
  /**
   * Method is used to check whether or not the max key value will be 
   * written back to the lookup table.
   * @return boolean
   */
  public boolean isUpdateTableWithMaxKey()
  {
      return m_bUpdateMaxKeyValueInLookupTable;
  }
  
  /**
   * Method is used to set the option to update the table with 
   * the maximum key value.
   * @param bOption
   */
  public void setUpdateTableWithMaxKey(boolean bOption)
  {
    if (m_bUpdateMaxKeyValueInLookupTable == bOption)
      return;
      
    if(isUndoSupported()) {
      undoableEditHappened(new SetMaxKeyValueInLookupTableUndoable(m_bUpdateMaxKeyValueInLookupTable, bOption));
    }
    
    m_bUpdateMaxKeyValueInLookupTable = bOption;
    fireModelChangedEvent("SCDTransformModel:UpdateTableWithMaxKeyChanged", null);
  }  

  
  /**
   * Returns true if the user supplied MaxKey code is being used.
   * 
   * @returns: boolean
   */
  public boolean isUseMaxKeyUserWrittenCode()
  {
      return m_maxKeyUserWrittenCodeContainer.isActive();
  }

  /**
  * Sets the MaxKey user written code expression string.
  * 
  * @param expression
  */
  public void setUseMaxKeyUserWrittenExpression(String expression)
  {
      m_maxKeyUserWrittenCodeContainer.setUserWrittenCode(expression);
  }
  
  /**
   * Sets whether the user supplied MaxKey user written code is used.
   * 
   * @param bOption
   */
  public void setUseMaxKeyUserWrittenCode(boolean bOption)
  {
      startCompoundUndoable();
      
      try
      {
          m_maxKeyUserWrittenCodeContainer.setIsActive(bOption);
          // Turning user-written code off also clears the stored code, so turning it back on
          // starts from an empty container.
          if (bOption == false)
          {
              m_maxKeyUserWrittenCodeContainer.setUserWrittenCode("");
          }
      }
      finally
      {
          endCompoundUndoable();
      }
  }
  
  /**
   * Returns the user written code container for the max key generation.
   * 
   * @returns IUserWrittenCodeContainer
   */
  public IUserWrittenCodeContainer getMaxKeyUserWrittenCode()
  {
      return m_maxKeyUserWrittenCodeContainer;
  }
  
  /**
   * Sets the source code of the user written codecontainer.
   */
  public void setMaxKeyUserWrittenCode(ICodeSource code)
  {
      if (m_maxKeyUserWrittenCodeContainer != null)
      {
          m_maxKeyUserWrittenCodeContainer.setUserWrittenSourceCode(code);
      }
  }
  
  /**
  * Adds the default work tables to the transform.
  */
  public void addDefaultSettings() throws MdException, RemoteException
  {
  	// Each call fills the lowest empty work port, so the three calls fill the cross reference,
  	// changed records and new records ports in that order.
  	addNewWorkTable();
    addNewWorkTable();
    addNewWorkTable();
  }

  /**
	* Adds the default output ports: target, cross reference, changed
	* records, new records and max key lookup tables.
	*/
  private void addDefaultOutputPorts() {
    SCDType1PortDescriptionModel targetTable = new SCDType1PortDescriptionModel();
    targetTable.setName(RB.getStringResource("SCDType1TransformModel.OutputPortName.txt"));
    targetTable.setTooltipText(RB.getStringResource("SCDType1TransformModel.OutputPortText.txt"));
    m_lOutputPortDescriptions.add(targetTable);  

    SCDType1PortDescriptionModel xrefTable = new SCDType1PortDescriptionModel();
    xrefTable.setName(RB.getStringResource("SCDType1TransformModel.XrefPortName.txt"));
    xrefTable.setTooltipText(RB.getStringResource("SCDType1TransformModel.XrefPOrtPortText.txt"));
    m_lOutputPortDescriptions.add(xrefTable);

    SCDType1PortDescriptionModel changedRecords = new SCDType1PortDescriptionModel();
    changedRecords.setName(RB.getStringResource("SCDType1TransformModel.ChangedRecordsPortName.txt"));
    changedRecords.setTooltipText(RB.getStringResource("SCDType1TransformModel.ChangedRecordsPortText.txt"));
    m_lOutputPortDescriptions.add(changedRecords);

    SCDType1PortDescriptionModel newRecords = new SCDType1PortDescriptionModel();
    newRecords.setName(RB.getStringResource("SCDType1TransformModel.NewRecordsPortName.txt"));
    newRecords.setTooltipText(RB.getStringResource("SCDType1TransformModel.NewRecordsPortText.txt"));
    m_lOutputPortDescriptions.add(newRecords);

    SCDType1PortDescriptionModel maxKeyLookup= new SCDType1PortDescriptionModel();
    maxKeyLookup.setName(RB.getStringResource("SCDType1TransformModel.MaxLookupPortName.txt"));
    maxKeyLookup.setTooltipText(RB.getStringResource("SCDType1TransformMdoel.MaxLookupPortText.txt"));
    m_lOutputPortDescriptions.add(maxKeyLookup);
  }
  
  /**
   * This method is currently unused.  SCD transforms
   * now have single links.<p>
   * Adds a data target to the transform.  A data target is a
   * IPhysicalTable object
   */
  public void addDataTarget(IDataObject target) {
    //do not do anything
  }

  /**
   * This method is currently unused.  SCD transforms
   * now have single links.<p>
   * Adds the data target to an output port.  A data target is a
   * IPhysicalTable object that is either used to change a target port
   * or to add a data target to a port that is not already full.
   * 
   * @param iTarget If adding a new data target, this value
   *        should be the target port.  If changing the data
   *        target attached to an existing port, then this value
   *        should be the target port that it is changing. 
   * @param target The new target to attach to this port.
   */
  public void addDataTarget(int iTarget, IDataObject target) {
    //Do nothing
  }

  /**
   * Adds the data target to an output port.  A data target is a
   * IPhysicalTable object that is either used to change a target port
   * or to add a data target to a port that is not already full.
   * 
   * @param portDesc The SCD Type 1 port description model that defines
   *        the port where to add the data target.
   * @param target The new target to attach to this port.
   */
  private void addDataTarget(SCDType1PortDescriptionModel portDesc, IDataObject target) {
    if(portDesc == null) {
      return;
    }
    
    // A null target on an empty port also returns here. loadTablesIntoPorts relies on this when a
    // table was never saved.
    if(portDesc.getObject() == target) {
      return;
    }
    
    portDesc.setObject(target);
    addDataTargetImpl(target);
  }

  /**
   * Does the actual work of adding the data target to transform.
   * 
   * @param target The data target to add to the transform.
   */
  private void addDataTargetImpl(IDataObject target) {
    // A table on two ports registers this transform as producer only once.
    if(!target.containsInProducerTransforms(this)) {
      target.addProducerTransform(this);
      target.addNotifyListener(this);

      if(target instanceof IWorkTable) {
        removeFromDeletedObjects(target);
        updateTargetLibrary((IWorkTable)target); 
      }

      // Table options are added only when not undoing.
      if(!getModel().isUndoing()) {
        postAddTransformTableOption(target, false);
      }
    }
  }

  /**
   * Returns the data targets as an array.
   *
   * @return Array of data targets
   */
  public IDataObject[] getDataTargets() {
    return (IDataObject[])getDataTargetList().toArray(new IDataObject[getDataTargetsCount()]);
  }

  /**
   * Provides the list of data targets: the target, cross reference,
   * changed records, new records and max key lookup tables that are set.
   *
   * @return A list of data targets
   */
  public List getDataTargetList() {
    // The order is target, cross reference, changed, new, lookup. A table on two ports appears
    // twice, and getDataTargetsCount counts both entries.
    List lDataTargets = new ArrayList();
    
    if(m_oTargetTable != null) {
      lDataTargets.add(m_oTargetTable);
    }
    
    if(m_oXrefTable != null) {
      lDataTargets.add(m_oXrefTable);
    }
    
    if(m_oCompareTable != null) {
      if(m_oCompareTable.getChangedRcdsTable() != null) {
        lDataTargets.add(m_oCompareTable.getChangedRcdsTable());
      }
      
      if(m_oCompareTable.getNewRcdsTable() != null) {
        lDataTargets.add(m_oCompareTable.getNewRcdsTable());
      }
    }
    
    if(m_oMaxLookupTable != null) {
      lDataTargets.add(m_oMaxLookupTable);
    }
    
    return lDataTargets;
  }
  
 /**
  * Provides a list of all the work data targets to the transform,
  * in the order: cross reference, changed records, then new records.
  * 
  * @return List of all work data target tables.
  */
  public List getWorkDataTargetList()
  {
    List lDataTargets = new ArrayList();
    
    if(m_oXrefTable != null && m_oXrefTable instanceof IWorkTable)
    {
      lDataTargets.add(m_oXrefTable);
    }
    
    if(m_oCompareTable != null) 
    {
      if(m_oCompareTable.getChangedRcdsTable() != null && m_oCompareTable.getChangedRcdsTable() instanceof IWorkTable)
      {
        lDataTargets.add(m_oCompareTable.getChangedRcdsTable());
      }
      
      if(m_oCompareTable.getNewRcdsTable() != null && m_oCompareTable.getNewRcdsTable() instanceof IWorkTable)
      {
        lDataTargets.add(m_oCompareTable.getNewRcdsTable());
      }
    }
    return lDataTargets;
  }    
    
  
  /**
   * Returns whether the passed in data target is used by this 
   * transform.
   * 
   * @param target Checks whether this data target is in this
   *        transform.
   * @return True if this table is used in this transform, otherwise
   *         false.
   */
  public boolean containsInDataTargets(IDataObject target) {
    return getDataTargetList().contains(target);
  }

  /**
   * Returns the target table.
   * 
   * @return The table in the target port.
   */
  public IPhysicalTable getTargetTable() {
    return m_oTargetTable;
  }

  /**
   * Returns the count of the data targets.
   *
   * @return Number of data targets attached to the transform
   */
  public int getDataTargetsCount() {
    return getDataTargetList().size();
  }
  

  /**
   * Returns the count of the work data targets.
   *
   * @return Number of work data targets attached to the transform
   */
  public int getWorkDataTargetsCount()
  {
    return getWorkDataTargetList().size();
  }
  
  /**
   * Used so that removing a table from one port does not detach a table that is still attached to
   * another port.
   */
  private boolean isTargetAttachedToMultipleOutputPorts(IDataObject target) {
    if(target == null) { return false; }

    int iCount = 0;
    if(m_oTargetTable == target) {
      iCount++;
    }
    
    if(m_oXrefTable == target) {
      iCount++;
    }
    
    if(m_oCompareTable != null) {
      if(m_oCompareTable.getChangedRcdsTable() == target) {
        iCount++;
      }
      
      if(m_oCompareTable.getNewRcdsTable() == target) {
        iCount++;
      }
    }
    
    if(m_oMaxLookupTable == target) {
      iCount++;
    }

    return iCount > 1;
  }
  
  /**
   * Removes a data target from the transform.  This is not
   * supported in this transform.  The SCD transforms
   * ports can be null but cannot contain references to 
   * removed tables.
   *
   * @param The data target to remove from the transform.
   */
  public void removeDataTarget(IDataObject target) {
  }

  /**
	 * Removes a data target at the specified port.
	 *
	 * @param portDesc The SCD Type 1 port description model that contains
	 *        the target to remove.
	 * @param target The data target to remove from the transform.
	 */
  private void removeDataTarget(SCDType1PortDescriptionModel portDesc, IDataObject target) {
    if(portDesc == null) {
      return;
    }

    if(portDesc.getObject() != target) {
      return;
    }
    
    portDesc.setObject(null);
    removeDataTargetImpl(target);

    // Only the target port triggers postRemoveDataTarget, and not while undoing.
    int index = m_lOutputPortDescriptions.indexOf(portDesc);
    if (index == 0 && !getModel().isUndoing())
      postRemoveDataTarget(target);
  }

  /**
   * Removes a data target at the specified port.
   *
   * @param The data target to remove from the transform.
   */
  private void removeDataTargetImpl(IDataObject target) {
    if(target.containsInProducerTransforms(this)) {
      // A table still attached to another port keeps its producer link and listener.
      if(!isTargetAttachedToMultipleOutputPorts(target)) {
        target.removeProducerTransform(this);
        target.removeNotifyListener(this);
        
        if(!getModel().isUndoing()) {
          removeTargetTableFromMappings((ITable)target);
          preRemoveTransformTableOptions(target, false);
        }
      
        // Work tables are queued for deletion. addDataTargetImpl takes them out of that queue if
        // they are attached again.
        if(target instanceof IWorkTable) {
          addToDeletedObjects(target);
        }
      }
    }
  }

  /**
   * Returns whether a new work table can be added to this transform.
   * In this transform there is a maximum of three work tables,
   * the cross reference table, the changed record table and the new
   * record table.
   *
   * @return True if a new work table can be added.
   */
  public boolean isAddWorkTableAvailable() {
    // With five ports this scans indexes 1 to 3, leaving out the target port and the max key
    // lookup port.
    for(int i = XREF_PORT;i < m_lOutputPortDescriptions.size()-1;i++) {
      SCDType1PortDescriptionModel portDesc = m_lOutputPortDescriptions.get(i);
      if(portDesc.isEmpty()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns whether adding a data target is allowed at this time.
   *
   * @return <code>true</code> if data targets can be attached.
   *         <code>false</code> if data targets can not be attached.
   */
  public boolean isDataTargetsAllowed() {
    int index = findFirstEmptyPort();
    return index > -1;
  }

  /**
   * Returns the index of the first open port.
   * 
   * @return The index of the open port.  A return of -1 means there
   *         are no open ports.
   */
  private int findFirstEmptyPort() {
    int port = -1; 
    for(int i = 0; i < m_lOutputPortDescriptions.size(); i++) {
      SCDType1PortDescriptionModel portDesc = m_lOutputPortDescriptions.get(i);
      if(portDesc.isEmpty()) {
        return i;
      }
    }
    return port;
  }
  
  /**
   * Returns the array of dataobjects that this object points to.
   *
   * @return An array of data targets for this transform.
   */
  public IPhysicalTable[] getTargetTables() {
    // Only the target table is returned. setNewGenerateKeyExpressionText relies on it being at
    // index 0.
    List lDataTargets = new ArrayList();

    if(m_oTargetTable != null) {
      lDataTargets.add(m_oTargetTable);
    }
    
    return (IPhysicalTable[])lDataTargets.toArray(new IPhysicalTable[lDataTargets.size()]);
  }

  /**
   * Gets the target data object at a port.
   * 
   * @param portIndex The index of the port.
   * @return The target table at the specified port index.
   */
  public IPhysicalTable getTargetTable(int portIndex) {
    if(portIndex == TARGET_PORT) {
      return m_oTargetTable;
    }
    else if(portIndex == XREF_PORT) {
      return m_oXrefTable;
    }
    else if(portIndex == CHANGED_RCDS_PORT) {
      return m_oCompareTable.getChangedRcdsTable();
    }
    else if(portIndex == NEW_RCDS_PORT) {
      return m_oCompareTable.getNewRcdsTable();
    }
    else if(portIndex == MAX_KEY_LOOKUP_PORT) {
      return m_oMaxLookupTable;
    }

    return null;
  }

  /**
   * Attaches the table to the first empty port.  Work tables are
   * never placed in the target port.
   *
   * @param target The physical table object you want to attach 
   *        to the transform.
   */
  public void setTargetTable(IPhysicalTable target) {
    // If this is a new table then it goes into the next available
    // target slot for this transform.
    for(int i = 0;i < m_lOutputPortDescriptions.size();i++) {

      // Work tables never go to the target port. When every other port is full, the table is
      // silently not attached.
      if( target instanceof IWorkTable && i == TARGET_PORT) {
        continue;
      }
      
      SCDType1PortDescriptionModel portDesc = m_lOutputPortDescriptions.get(i);
      if(portDesc.isEmpty()) {
        setTargetTable(target, i);
        return;
      }
    }
  }

  /**
   * Sets the target data object at a port.
   * 
   * @param target The target table to set to this port index.
   * @param portIndex The index of the port.
   */
  public void setTargetTable(IPhysicalTable target, int portIndex) {
    IPhysicalTable oldTarget = null;
    
    if(portIndex == TARGET_PORT) {
      oldTarget = m_oTargetTable;
    }
    else if(portIndex == XREF_PORT) {
      oldTarget = m_oXrefTable;
    }
    else if(portIndex == CHANGED_RCDS_PORT) {
      oldTarget = m_oCompareTable.getChangedRcdsTable();
    }
    else if(portIndex == NEW_RCDS_PORT) {
      oldTarget = m_oCompareTable.getNewRcdsTable();
    }
    else if(portIndex == MAX_KEY_LOOKUP_PORT) {
      oldTarget = m_oMaxLookupTable;
    }
    
    // A port that already holds the same table, or an empty port set to null, returns here and
    // records no undo edit.
    if(oldTarget == null) {
      if(target == null) {
        return;
      }
    }
    else {
      if(oldTarget.equals(target)) {
        return;
      }
    }
      
    startCompoundUndoable();
    try {
  
      // The port fields are updated before removeDataTarget runs, so
      // isTargetAttachedToMultipleOutputPorts already counts the new assignment. A table that
      // leaves this port but remains on another keeps its producer link.
      if(portIndex == TARGET_PORT) {
        m_oTargetTable = target; 
        setComparisonTable(target);
      }
      else if(portIndex == XREF_PORT) {
        m_oXrefTable = target;
      }
      else if(portIndex == CHANGED_RCDS_PORT) {
        m_oCompareTable.setChangedRcdsTable(target);
      }
      else if(portIndex == NEW_RCDS_PORT) {
        m_oCompareTable.setNewRcdsTable(target);
      }
      else if(portIndex == MAX_KEY_LOOKUP_PORT) {
        m_oMaxLookupTable = target;
        // The lookup table is also added to the job's data objects if it is not already in that
        // list.
        if (m_oMaxLookupTable != null && !getJob().getDataObjectsList().contains(m_oMaxLookupTable))
        {
          getJob().getDataObjectsList().add(m_oMaxLookupTable);
        }
      }
      
      SCDType1PortDescriptionModel portDesc = m_lOutputPortDescriptions.get(portIndex);
  
      // Removals
      if(oldTarget != null) {
        removeDataTarget(portDesc, oldTarget);
        // Events report the port as a 1-based number. replaceTargetTable subtracts 1 from the
        // numbers it receives.
        fireModelChangedEvent("DataTransform.DataTargetRemoved", oldTarget, 
                              new Integer(portIndex+1));
      }
  
      // Additions
      if(target != null) {
        addDataTarget(portDesc, target);
        fireModelChangedEvent("DataTransform.DataTargetAdded", target,
                              new Integer(portIndex+1));
      }
      
      // Register the action in the undo manager
      if(isUndoSupported()) {
        // One edit records both the old and new table for the port, and undo and redo call back
        // into this method.
        undoableEditHappened(new SetTargetTableUndoable(target, oldTarget, portIndex));
      }
    }
    finally {
      endCompoundUndoable();
    }
  }

  /**
   * Sets the comparison table of the comparison transform.
   */
  private void setComparisonTable(IPhysicalTable target) {
    IPhysicalTable oldComparisonTable =
      m_oCompareTable.getComparisonTable();
    m_oCompareTable.setComparisonTable(target, m_bReplacingTarget);

    // Register the action in the undo manager
    if(isUndoSupported()) {
      undoableEditHappened(new SetComparisonTableUndoable(target, oldComparisonTable));
    }
  }
  
  /**
   * Adds a new work table to the transform.  If no empty work table port can be
   * found then no table is added.  Work tables go into the lower ports first.
   * 
   * @return The new work table object created and added to the job or
   *         null if no new work table is created.
   */
  public IWorkTable addNewWorkTable() {
    startCompoundUndoable();
    try {
      int port = -1;
      // Find the first open work table.  Lowest port has highest
      // priority.
      for(int i = XREF_PORT;i < m_lOutputPortDescriptions.size()-(MAX_KEY_LOOKUP_PORT-NEW_RCDS_PORT);i++) {
        SCDType1PortDescriptionModel portDesc = m_lOutputPortDescriptions.get(i);
        if(portDesc.isEmpty()) {
          port = i;
          break;
        }
      }
      
      
      if(port == -1) {
        return null;
      }
      

      
      IWorkTable tbl = getModel().getObjectFactory().createNewWorkTable(getID());
      // setTargetTable(tbl) lands on the port found above, because it scans in the same order and
      // skips port 0 for work tables.
      setTargetTable(tbl);
      String name = tbl.getName();
      
      // Columns are added after attaching, because the addColumns methods find the table through
      // the port fields.
      if(port == XREF_PORT) {
        name = RB.getStringResource("SCDType1TransformModel.NewWorkTableXrefName.txt");
        addColumnsToXrefTable();
      }
      else if(port == CHANGED_RCDS_PORT) {
        name = RB.getStringResource("SCDType1TransformModel.NewWorkTableChangedName.txt");
        addColumnsToChangeRecordsTable();
      }
      else if(port == NEW_RCDS_PORT) {
        name = RB.getStringResource("SCDType1TransformModel.NewWorkTableNewName.txt");
        addColumnsNewRecordsTable();
      }
      tbl.setName(name);
      return tbl;
    }
    finally {
      endCompoundUndoable();
    }
  }
    

  /**
   * Rebuilds the columns of the cross reference, changed records
   * and new records work tables.
   */
  public void addColumnsToSpecialWorkTables() {
    startCompoundUndoable();
    try {
      addColumnsToXrefTable();
      addColumnsToChangeRecordsTable();
      addColumnsNewRecordsTable();
    }
    finally {
      endCompoundUndoable();
    }
  }
  
  /**
   * Replaces the columns of the Xref work table with the surrogate key,
   * match key and digest columns.
   */
  private void addColumnsToXrefTable() {
    // Nothing is rebuilt when isUndoSupported() is false. Only work tables are rebuilt, so a
    // permanent cross reference keeps the columns it was given.
    if(!isUndoSupported()) {
      return;
    }
    
    if(m_oXrefTable != null && m_oXrefTable instanceof IWorkTable) {
      startCompoundUndoable();
      try {
        // Start from the last one, so that we won't affect the 
        // indeces on the remaining columns
        for(int i = m_oXrefTable.getColumnCount()-1; i >= 0; i--) {
          m_oXrefTable.removeColumn(m_oXrefTable.getColumns()[i]);
        }
        IColumn col;
        
        col = getGenerateKeyColumn();
        if(col != null) {
          // Copies are added so that the work table owns its columns and does not share them with
          // the target table.
          IColumn newCol = getModel().getObjectFactory().createNewColumn(getID());
          col.copy(newCol);
          m_oXrefTable.addColumn(newCol);
        }
        for(int i = 0; i < m_oCompareTable.getMatchKeyMappings().length; i++) {
          IColumn newCol = getModel().getObjectFactory().createNewColumn(getID());
          IMapping map = m_oCompareTable.getMatchKeyMappings()[i];
          if(map.getTargetCount() > 0) {
            col = (IColumn)map.getTargets()[0];
            col.copy(newCol);
            m_oXrefTable.addColumn(newCol);
          }
        }

        // Create the digest column
        m_oXrefTable.addColumn(createNewDigestColumn());
      }
      finally {
        endCompoundUndoable();  
      }    
    }
  }
  
  /**
   * Replaces the columns of the changed records work table with the surrogate
   * key, match key, compare, last update and digest columns.
   */
  private void addColumnsToChangeRecordsTable() {
    if(!isUndoSupported()) {
      return;
    }
    
    if(m_oCompareTable != null && 
       m_oCompareTable.getChangedRcdsTable() != null &&
       m_oCompareTable.getChangedRcdsTable() instanceof IWorkTable ) {
      
      startCompoundUndoable();
      try {
        ITable oChgRcds = m_oCompareTable.getChangedRcdsTable();
        
        // Start from the last one, so that we won't affect the 
        // indeces on the remaining columns
        for(int i = oChgRcds.getColumnCount()-1; i >= 0; i--) {
          oChgRcds.removeColumn(oChgRcds.getColumns()[i]);
        }
        
        // Add the surrogate key and match key columns to the changed records table
        IColumn col;        
        
        col = getGenerateKeyColumn();
        if (col != null) {
          IColumn newCol = getModel().getObjectFactory().createNewColumn(getID());
          col.copy(newCol);
          oChgRcds.addColumn(newCol);
        }
        for(int i = 0; i < m_oCompareTable.getMatchKeyMappings().length; i++) {
          IColumn newCol = getModel().getObjectFactory().createNewColumn(getID());
          IMapping map = m_oCompareTable.getMatchKeyMappings()[i];
          if (map.getTargetCount() > 0) {
            col = (IColumn)map.getTargets()[0];
            col.copy(newCol);
            oChgRcds.addColumn(newCol);
          }
        }
        
        // Add the changed compare columns to the table.
        for(int i = 0; i < m_oCompareTable.getCompareColumnsMappings().length; i++) {
          IColumn newCol = getModel().getObjectFactory().createNewColumn(getID());
          IMapping map = m_oCompareTable.getCompareColumnsMappings()[i];
          if (map.getTargetCount() > 0) {
            col = (IColumn)map.getTargets()[0];
            col.copy(newCol);
            oChgRcds.addColumn(newCol);
          }
        }
        
        // Add the last update column, if it exists
        if(m_oLastUpdateColumn != null) {
          IColumn newCol = getModel().getObjectFactory().createNewColumn(getID());
          m_oLastUpdateColumn.copy(newCol);
          oChgRcds.addColumn(newCol);
        }
        
        oChgRcds.addColumn(createNewDigestColumn());
      }
      finally {
        endCompoundUndoable();  
      }  
    }
  }
  
  /**
   * Replaces the columns of the new records work table with copies of the
   * target table columns and a digest column.
   */
  private void addColumnsNewRecordsTable() {
    if(!isUndoSupported()) {
      return;
    }
    
    if(m_oCompareTable != null) {
      ITable oNewRcds = m_oCompareTable.getNewRcdsTable();
      if(oNewRcds != null && oNewRcds instanceof IWorkTable ) {
        
        startCompoundUndoable();
        try {
          
          // Start from the last one, so that we won't affect the 
          // indeces on the remaining columns
          for(int i = oNewRcds.getColumnCount()-1; i >= 0; i--) {
            oNewRcds.removeColumn(oNewRcds.getColumns()[i]);
          }
          
          // Copy columns from target table
          if(m_oTargetTable != null) {
            for(int i = 0; i < m_oTargetTable.getColumnCount(); i++) {
              IColumn newCol = getModel().getObjectFactory().createNewColumn(getID());
              m_oTargetTable.getColumns()[i].copy(newCol);
              oNewRcds.addColumn(newCol);
            }        
          }
          
          oNewRcds.addColumn(createNewDigestColumn());
        }
        finally {
          endCompoundUndoable();
        }
      }
    }
  }
  
  /**
   * Creates and returns a newly created digest column.
   */
  private IColumn createNewDigestColumn() {
    // A length of 32 matches the 32 hex characters that $hex32. writes for an MD5 digest.
    IColumn digestColumn = getModel().getObjectFactory().createNewColumn(getID());
    digestColumn.setName("compare_digest");
    digestColumn.setLength(32);
    digestColumn.setType(0);
    digestColumn.setInformat("$32.");
    digestColumn.setFormat("$32.");
    digestColumn.setNullable(true);
    return digestColumn;
  }
  
  /**
   * Gets the Transformation (type) ID for this object type.  The Transformation ID is stored
   * in the OMR to indentify the type of object.
   * 
   * @return the Tranformation ID for this transform type.
   */
  public static String getTransformTypeID() {
    return TRANSFORMATION_CLASS;
  }

  /**
   * Gets the transform class.  The transform class is usually the same as the transform role.
   * 
   * @return The tranform class.
   */
  protected String getTransformClass() {
    return TRANSFORMATION_CLASS;
  }

  /**
   * Gets the transformation role.
   * 
   * @return The transformation role.
   */
  protected String getTransformRole() {
    return TRANSFORMATION_ROLE;
  }

  /**
   * Returns the unique name that identifies this type of transform.
   * 
   * @return The unique name of the Transform.
   */
  public String getAbsoluteName() {
    return ARM_DISPLAY_NAME;
  }
  
  /**
   * Gets the default name for this object type.
   * 
   * @return the default name.
   */
  protected String getDefaultName() {
    return RB.getStringResource("SCDType1TransformModel.Name.txt");
  }

  /**
   * Gets the name of this transform displayed in the editor.
   * 
   * @return the transform name.
   */
  public String getDisplayType() {
    return RB.getStringResource("SCDType1TransformModel.Name.txt");
  }

  /**
   * Provides the list of output port descriptions.  Output ports
   * holds the tables for the transform.
   *
   * @return An array of port descriptions.
   */
  public SCDType1PortDescriptionModel[] getOutputPortDescriptions() {
    return m_lOutputPortDescriptions.toArray(new SCDType1PortDescriptionModel[m_lOutputPortDescriptions.size()]);
  }

  /**
   * Provides the list of output port descriptions.  Output ports
   * holds the tables for the transform.
   *
   * @return A list of port descriptions.
   */
  public List<SCDType1PortDescriptionModel> getOutputPortDescriptionList() {
    return m_lOutputPortDescriptions;
  }

  /**
   * Returns the indexes of the target ports that hold the passed in table.
   *
   * @return An array of port indexes
   */
  public int[] findInTargetPorts(IPhysicalTable table) {
    List lPorts = new ArrayList();

    for(int iPort = 0;iPort < m_lOutputPortDescriptions.size();iPort++) {
      SCDType1PortDescriptionModel portDesc = m_lOutputPortDescriptions.get(iPort);
      IObject targetTable = portDesc.getObject();
      if (targetTable == table) {
        lPorts.add(new Integer(iPort));
      }
    }

    int[] iaPorts = new int[lPorts.size()];
    for(int i = 0;i < lPorts.size();++i) {
      iaPorts[i] = ((Integer)lPorts.get(i)).intValue();
    }

    return iaPorts;
  }
  
  
  /**
   * Returns the maximum number of data targets of this transform.
   * 
   * @return maximum number of data targets. 
   */
  protected int getMaximumDataTargetCount(){
    // Five is the number of output ports.
    return 5;
  }

  /**
   * Saves the transform to the OMR.
   *
   * @param omr The OMR adapter to save tto.
   */
  public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
    if(!isChanged()) {
      return;
    }
    
    // The compare tables object is marked changed so that it is saved whenever the transform is
    // saved.
    if(!m_oCompareTable.isChanged()) {
      m_oCompareTable.setChanged(true);
    }
    
    
    TransformationStep step = (TransformationStep)omr.acquireOMRObject(this);
    List lCustAssoc = step.getCustomAssociations(false);
    // Custom associations are cleared before the lists are written again. An empty array stores a
    // cleared port.
    lCustAssoc.clear();
  
    super.saveToOMR(omr);
    
    if (m_oTargetTable != null)
      saveCustomListToOMR(omr, TARGET_TABLE, new IPhysicalTable[] {m_oTargetTable});
    else
      saveCustomListToOMR(omr, TARGET_TABLE, new IPhysicalTable[0]);  
    if (m_oXrefTable != null)
      saveCustomListToOMR(omr, XREF_TABLE, new IPhysicalTable[] {m_oXrefTable});
    else
      saveCustomListToOMR(omr, XREF_TABLE, new IPhysicalTable[0]);  

    if (m_oMaxLookupTable != null)
      saveCustomListToOMR(omr, MAX_KEY_LOOKUP, new IPhysicalTable[] {m_oMaxLookupTable});
    else
      saveCustomListToOMR(omr, MAX_KEY_LOOKUP, new IPhysicalTable[0]);
    
    if (m_oSurrogateKeyMap != null) {
      m_oSurrogateKeyMap.saveToOMR(omr);
      saveCustomListToOMR(omr, SURROGATE_KEY, new IMapping[] {m_oSurrogateKeyMap});      
    }
    else
      saveCustomListToOMR(omr, SURROGATE_KEY, new IMapping[0]);
      
    if (m_oCompareTable != null) {
      m_oCompareTable.saveToOMR(omr);
    }
    
    //save user Written code.
    if (isUseMaxKeyUserWrittenCode())
    {
      // The container is attached to the max key FeatureMap before both are saved.
      FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(m_oMaxKeyMap);
      m_maxKeyUserWrittenCodeContainer.setName(m_oMaxKeyMap.getName());
      m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
      m_maxKeyUserWrittenCodeContainer.setContainerRole(MAXKEY_TRANSFORMROLE);      
      m_maxKeyUserWrittenCodeContainer.saveToOMR(omr);
    }
    
    m_oMaxKeyMap.saveToOMR(omr);
    ((AbstractPersistableObject)m_oMaxKeyMap).saveBooleanOptionToOMR(omr, MAXKEY_NEXTKEY_VALUE_PROPERTY_NAME, m_bNextKeyValueInGenKey);
    ((AbstractPersistableObject)m_oMaxKeyMap).saveBooleanOptionToOMR(omr, MAXKEY_UPDATE_PROPERTY_NAME, m_bUpdateMaxKeyValueInLookupTable);
    if (m_oMaxKeyMap != null) {
      saveCustomListToOMR(omr, MAX_KEY_GENERATION, new IMapping[] {m_oMaxKeyMap});      
    }
    else
      saveCustomListToOMR(omr, MAX_KEY_GENERATION, new IMapping[0]);
     
     saveBooleanOptionToOMR(omr, HAS_SURROGATE_KEY_PROPERTY_NAME, hasSurrogateKey());
     saveStringOptionToOMR(omr, "UpdateDateExpression", getLastUpdateExpression());
     saveObjectListPropertyToOMR(omr, "OPTIONS", "UpdateDateColumn", "UpdateDateColumn", "", m_oLastUpdateColumn != null ? new IPersistableObject[] {m_oLastUpdateColumn} : new IPersistableObject[0], 2000, 2);
     // Change tracking is reset last, after every part has been written.
     setChanged(false);
    }

  /**
   * Loads the transform from the OMR.
   *
   * @param omr The OMR adapter to load from.
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {    
    // Load the Target Table
    IPersistableObject[] aTargetTable = loadCustomListFromOMR(omr, TARGET_TABLE);
    // Fields are assigned directly, without undo edits or events. loadTablesIntoPorts fills the
    // port descriptions afterwards.
    if(aTargetTable.length > 0) {
            m_oTargetTable = (IPhysicalTable)aTargetTable[0];
    }
        
    // Load the Xref Table
    IPersistableObject[] aXrefTable = loadCustomListFromOMR(omr, XREF_TABLE);
    if(aXrefTable.length > 0) {
      m_oXrefTable = (IPhysicalTable)aXrefTable[0];
    }
    
    // Load the Max Key Lookup Table 
    IPersistableObject[] aMaxKeyLookupTable = loadCustomListFromOMR(omr, MAX_KEY_LOOKUP);
    if (aMaxKeyLookupTable.length > 0) {
      m_oMaxLookupTable = (IPhysicalTable)aMaxKeyLookupTable[0];
    }
    
    if (m_oCompareTable != null) {
      m_oCompareTable.loadFromOMR(omr);
      
      // Connect the target table here, otherwise the
      // comparison table stays null.
      this.setComparisonTable(m_oTargetTable);                        
    }
	// Ports are filled before super.loadFromOMR, so the base class sees the data targets attached.
	loadTablesIntoPorts();

    super.loadFromOMR(omr);
        
    // Load the Surrogate Key mapping which contains the generated key
    IPersistableObject[] aSurrogateKey = loadCustomListFromOMR(omr, SURROGATE_KEY);
    if (aSurrogateKey.length > 0)
    {
      m_oSurrogateKeyMap = (IMapping)aSurrogateKey[0];
    }
    
    // Load the Max Key Mapping code if defined
    IPersistableObject[] aMaxKey = loadCustomListFromOMR(omr, MAX_KEY_GENERATION);
    if (aMaxKey.length > 0)
    {
      m_oMaxKeyMap = (IMapping)aMaxKey[0];
    }
    
    // Assume the code should be generated internally
    setGenerateMaxKeyCode(true);

    if (m_oMaxKeyMap != null) {
      FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(m_oMaxKeyMap);
      
      // If the surrogate key is set and the max key generator map has no
      // target, the surrogate key is used as the max key column.
      if(m_oMaxKeyMap.getTargetCount() == 0 && this.getGenerateKeyColumn() != null){
        m_oMaxKeyMap.addTarget(getGenerateKeyColumn());
      }
      
      ITextExpression maxKeyRowSelectorExpression = (ITextExpression)m_oMaxKeyMap.getExpression();
      if (maxKeyRowSelectorExpression != null) {
        String sRole = maxKeyRowSelectorExpression.getTextStoreRole();
        // The selector role set by setMaxKeyRowSelectorExpression marks generated code. Any other
        // role means the expression holds user-written code.
        if (sRole.equalsIgnoreCase(MAXKEY_ROW_SELECTOR_EXPRESSION_TEXTROLE)) {
          setGenerateMaxKeyCode(true);
        }
        else
        {
          setGenerateMaxKeyCode(false);
          m_maxKeyUserWrittenCodeContainer.setTextRole(maxKeyRowSelectorExpression.getTextStoreRole());
          m_maxKeyUserWrittenCodeContainer.setName(m_oMaxKeyMap.getName());
          m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
          m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
          m_maxKeyUserWrittenCodeContainer.setContainerRole(MAXKEY_TRANSFORMROLE);
          m_maxKeyUserWrittenCodeContainer.loadFromOMR(omr);
        }
      }
      else {
          // With no expression, a File attached as the map's source code also means user-written
          // max key code, and the expression is cleared.
          Root mdoFile = mdoFM.getSourceCode();
          if(mdoFile != null && mdoFile.getCMetadataType().equalsIgnoreCase("File")) {
            setGenerateMaxKeyCode(false);
            m_oMaxKeyMap.setExpression(null);
            IFile file = (IFile) omr.acquireObject(mdoFile);
            m_maxKeyUserWrittenCodeContainer.setName(file.getName());
            m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
            m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
            m_maxKeyUserWrittenCodeContainer.setContainerRole(MAXKEY_TRANSFORMROLE);
            m_maxKeyUserWrittenCodeContainer.loadFromOMR(omr);
          }
      }
      
      // If there is no value, the default to true will be used.
      setNextKeyValueInGenKey(((AbstractPersistableObject)m_oMaxKeyMap).loadBooleanOptionFromOMR(omr, MAXKEY_NEXTKEY_VALUE_PROPERTY_NAME, true));
      
      // If there is no value, the default to true will be used.
      setUpdateTableWithMaxKey(((AbstractPersistableObject)m_oMaxKeyMap).loadBooleanOptionFromOMR(omr, MAXKEY_UPDATE_PROPERTY_NAME, true));
      
      // These options are read only when the max key map exists. Otherwise the constructor values
      // remain.
      setHasSurrogateKey(loadBooleanOptionFromOMR(omr, HAS_SURROGATE_KEY_PROPERTY_NAME, false));
      setLastUpdateExpression(loadStringOptionFromOMR(omr, "UpdateDateExpression", DEFAULT_LAST_UPDATE_EXP));
      IPersistableObject[] cols = loadObjectListPropertyFromOMR(omr, "OPTIONS", "UpdateDateColumn", 2);
      if (cols != null && cols.length > 0)
      {
        setLastUpdateColumn((IColumn)cols[0]);
      }
      else {
          setLastUpdateColumn(null);
      }
    }
    
    if (m_oCompareTable != null) {  
      // Defaults when unset: hash step on, hash size 10, compare to digest off.
      m_oCompareTable.setUseDataHashStep(loadBooleanOptionFromOMR(omr, "DataHash", true));
      m_oCompareTable.setHashInternalTableSize(loadIntOptionFromOMR(omr, "HashExp", 10));
      m_oCompareTable.setCompareToDigestColumn(loadBooleanOptionFromOMR(omr, "CompareDigest", false)); 
    }
                    
    // The setters above mark the transform changed, so the flag is reset after loading.
    setChanged(false);
  }

  /**
   * Loads the target tables to the appropriate ports
   */
  private void loadTablesIntoPorts() {
    // The changed and new records ports are filled only when the compare tables object exists.
    this.addDataTarget(m_lOutputPortDescriptions.get(TARGET_PORT), m_oTargetTable);
    this.addDataTarget(m_lOutputPortDescriptions.get(XREF_PORT),m_oXrefTable);
    this.addDataTarget(m_lOutputPortDescriptions.get(MAX_KEY_LOOKUP_PORT), m_oMaxLookupTable);
    
    if (m_oCompareTable == null)
      return;
    
    //add your work tables
    this.addDataTarget(m_lOutputPortDescriptions.get(CHANGED_RCDS_PORT), m_oCompareTable.getChangedRcdsTable());
    this.addDataTarget(m_lOutputPortDescriptions.get(NEW_RCDS_PORT),m_oCompareTable.getNewRcdsTable());
  }

/**
   * Deletes the tranform together with its compare tables object.
   */
  public void delete() {
    //remove the listener from the compare table object 
    if(m_oCompareTable != null) {
      // The listener is removed first, so events from the compare tables object being deleted do
      // not come back to this transform.
      m_oCompareTable.removeNotifyListener(this);
      m_oCompareTable.delete();
    }
    
    super.delete();
  }
  
  /**
   * Deletes the transform from the OMR.
   *
   * @param omr The OMR adapter to delete this object in.
   */
  public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
    // A transform that was never saved has nothing to delete from the repository.
    if(isNew()) {
      return;
    }
    
    if(m_oCompareTable != null) {
      m_oCompareTable.deleteFromOMR(omr);
    }

    if(m_maxKeyUserWrittenCodeContainer != null) {
      m_maxKeyUserWrittenCodeContainer.deleteFromOMR(omr);
    }

    super.deleteFromOMR(omr);
  }
  
  /**
   * Replaces all the table references to the old source table with
   * references to the new table.  Match key and compare column mappings
   * whose source column has no match in the new table are removed.
   *
   * @param oldTable The old table which is being replaced.
   * @param newTable The new table which is doing the
   *        replacing.
   * @param map A map of old column to new column mappings.
   */
  public void replaceSourceTable(ITable oldTable, ITable newTable, Map map) {
    startCompoundUndoable();
    try {
      m_bReplacingSource = true;
      super.replaceSourceTable(oldTable, newTable, map);
      
      IMapping[] aMappings = m_oCompareTable.getMatchKeyMappings();
      
      IColumn[] aNewColumns = newTable.getColumns();
      for (int iMap = 0;iMap < aMappings.length;iMap++) {
        IMapping mapping = aMappings[iMap];
        IColumn[] aColumns = mapping.getSources();
        for(int iColumn = 0; iColumn < aColumns.length;iColumn++) {
          IColumn column = aColumns[iColumn];

          // An explicit old-to-new column map takes precedence. Otherwise the columns are matched
          // by name, using the quoting-dependent case flag, and by type.
          if( map != null && map.get(aColumns[iColumn]) != null)
            mapping.replaceSourceColumn(column, (IColumn)map.get(aColumns[iColumn]));
          else {
            if(Arrays.asList(oldTable.getColumns()).contains(column)) {
              boolean bFoundColumn = false;
              for(int iNewColumn = 0;iNewColumn < aNewColumns.length;++iNewColumn) {
                IColumn newColumn = aNewColumns[iNewColumn];

                if(column.equalsName(newColumn,this.isQuotingNeeded() || newTable.isQuoted())
                   && column.getType() == newColumn.getType()) {
                	mapping.replaceSourceColumn(column, newColumn);
                        
                  bFoundColumn = true;
                  break;
                }
              }

              // A match key or compare mapping whose column has no counterpart in the new table is
              // removed entirely.
              if(!bFoundColumn) {
                m_oCompareTable.removeMatchKeyMapping(mapping);
              }
            }
          }
        }
      }
      aMappings = m_oCompareTable.getCompareColumnsMappings();
      
      aNewColumns = newTable.getColumns();
      for (int iMap = 0;iMap < aMappings.length;iMap++) {
        IMapping mapping = aMappings[iMap];
        IColumn[] aColumns = mapping.getSources();
        for(int iColumn = 0; iColumn < aColumns.length;iColumn++) {
          IColumn column = aColumns[iColumn];

          if( map != null && map.get(aColumns[iColumn]) != null)
            mapping.replaceSourceColumn(column, (IColumn)map.get(aColumns[iColumn]));
          else {
            if(Arrays.asList(oldTable.getColumns()).contains(column)) {
              boolean bFoundColumn = false;
              for(int iNewColumn = 0;iNewColumn < aNewColumns.length;++iNewColumn) {
                IColumn newColumn = aNewColumns[iNewColumn];

                if(column.equalsName(newColumn,this.isQuotingNeeded() || newTable.isQuoted())
                   && column.getType() == newColumn.getType()) {
                	mapping.replaceSourceColumn(column, newColumn);
                        
                  bFoundColumn = true;
                  break;
                }
              }

              if(!bFoundColumn) {
                m_oCompareTable.removeCompareColumnsMapping(mapping);
              }
            }
          }
        }
      }
    }
    finally {
      m_bReplacingSource = false;
      endCompoundUndoable();
    }
  }

  /**
   * Replaces all the table references to the old target table with
   * references to the new table.  ONETOONE mappings whose target
   * column cannot be replaced are removed.
   *
   * @param oldTable The old table which is being replaced.
   * @param newTable The new table which is doing the
   *        replacing.
   * @param map A map of old column to new column mappings.
   */
  public void replaceTargetTable(ITable oldTable,
                                 ITable newTable,
                                 Map map,
                                 Integer[] portIndexes) {

    startCompoundUndoable();
    try {
      m_bReplacingTarget = true;
      IMapping[] aMappings;
      IColumn[] aNewColumns;
      boolean bCaseSensitive;
      List<IMapping> lChangedMappings = new ArrayList<IMapping>();

      // Make the map of old column names to new columns and delete
      // all the mappings that are not used.
    
      aMappings = getTargetTableMapping(oldTable);
      aNewColumns = newTable.getColumns();
      for(int iMap = 0; iMap < aMappings.length;iMap++) {
        IMapping mapping = aMappings[iMap];
        IColumn[] aColumns = mapping.getTargets();
        for(int iColumn = 0; iColumn < aColumns.length;iColumn++) {
          IColumn column = aColumns[iColumn];

          if( map != null && map.get(aColumns[iColumn]) != null) {
            mapping.replaceTargetColumn(column, (IColumn)map.get(aColumns[iColumn]));
            lChangedMappings.add(mapping);
          }
          else {
            
            int index = Arrays.asList(oldTable.getColumns()).indexOf(column);
            if(index != -1) {
              for(int iNewColumn = 0;iNewColumn < aNewColumns.length;++iNewColumn) {
                IColumn newColumn = aNewColumns[iNewColumn];

                // Ordinary mappings need an exactly equal name, the same type, and a new length no
                // larger than the old. An old length of 20 with a new length of 30 does not match.
                if(column.getName().equals(newColumn.getName())
                   && column.getLength() >= newColumn.getLength()
                   && column.getType() == newColumn.getType()) {
                  mapping.replaceTargetColumn(column, newColumn);
                  
                  lChangedMappings.add(mapping);
                  
                  break;
                }
              }
            }
          }
        }
      }
         
      // For anything that is mapped but not replaced, just drop it.
      for(int iMap = 0; iMap < aMappings.length;iMap++) {
        IMapping mapping = aMappings[iMap];
        
        if(lChangedMappings.indexOf(mapping) == -1) {
          if ("ONETOONE".equals(mapping.getType())){
            removeMapping(mapping);
          }
        }
      }
      
      bCaseSensitive = (this.isQuotingNeeded() || newTable.isQuoted());
      
      for(int i = 0; i < portIndexes.length; i++) {      
        // Port numbers arrive 1-based, as reported in the DataTargetAdded and DataTargetRemoved
        // events.
        int iPortIndex = portIndexes[i].intValue() - 1;
        
        if(iPortIndex == TARGET_PORT) {
          aMappings = m_oCompareTable.getCompareColumnsMappings();
          aNewColumns = newTable.getColumns();
          for(int iMap = 0; iMap < aMappings.length;iMap++) {
            IMapping mapping = aMappings[iMap];
            IColumn[] aColumns = mapping.getTargets();
            for(int iColumn = 0; iColumn < aColumns.length;iColumn++) {
              IColumn column = aColumns[iColumn];
              if(map != null && map.get(aColumns[iColumn]) != null)
                mapping.replaceTargetColumn(column, (IColumn)map.get(aColumns[iColumn]));
              else {
                boolean bFoundColumn = false;
                if(Arrays.asList( oldTable.getColumns() ).contains(column)) {
                  for(int iNewColumn = 0;iNewColumn < aNewColumns.length;++iNewColumn) {
                    IColumn newColumn = aNewColumns[iNewColumn];

                    if(column.equalsName(newColumn, bCaseSensitive) 
                       && column.getType() == newColumn.getType()) {
                      mapping.replaceTargetColumn(column, newColumn);
                      bFoundColumn = true;
                                            
                      break;
                    }
                  }
                  // Here only the target is dropped, and the compare or match key mapping remains.
                  if(!bFoundColumn) {
                    mapping.removeTarget(column);
                  }
                }
              }
            }
          }

          aMappings = m_oCompareTable.getMatchKeyMappings();
          aNewColumns = newTable.getColumns();
          for (int iMap = 0;iMap < aMappings.length;iMap++) {
            IMapping mapping = aMappings[iMap];
            IColumn[] aColumns = mapping.getTargets();
            for(int iColumn = 0; iColumn < aColumns.length;iColumn++) {
              IColumn column = aColumns[iColumn];
              
              if(map != null && map.get(aColumns[iColumn]) != null)
                mapping.replaceTargetColumn(column, (IColumn)map.get(aColumns[iColumn]));
              else {
                boolean bFoundColumn = false;
                if(Arrays.asList(oldTable.getColumns()).contains(column)) {
                  for(int iNewColumn = 0;iNewColumn < aNewColumns.length;++iNewColumn) {
                    IColumn newColumn = aNewColumns[iNewColumn];

                    if(column.equalsName(newColumn, bCaseSensitive)
                       && column.getType() == newColumn.getType()) {
                      mapping.replaceTargetColumn(column, newColumn);
                       bFoundColumn = true;
                      break;
                    }
                  }

                  if(!bFoundColumn) {
                    mapping.removeTarget(column);
                  }
                }
              }
            }
          }
        }
      }
      
      if(oldTable == m_oTargetTable)
      {
          IColumn oldSurrogateKey = getGenerateKeyColumn();
    
          IColumn newColumns[] =  newTable.getColumns();
          // The loop does not stop at the first hit, so the last column with the same name and
          // type becomes the key.
          for (int iCol = 0; iCol < newColumns.length; iCol++)
          {
              IColumn newColumn = newColumns[iCol];
              if (oldSurrogateKey != null && newColumn.equalsName(oldSurrogateKey, bCaseSensitive) 
                      && newColumn.getType() == oldSurrogateKey.getType())
              {
                  setGenerateKeyColumn(newColumn);
              }
          }
    
          // The port is switched after the key has moved, and the work tables are then rebuilt
          // from the new target's columns.
          setTargetTable((IPhysicalTable)newTable, TARGET_PORT);
          addColumnsToSpecialWorkTables();
      } 
      else if(oldTable == m_oXrefTable) {
        setTargetTable((IPhysicalTable)newTable, XREF_PORT);
      }
      else if(oldTable == m_oCompareTable.getChangedRcdsTable()) {
        setTargetTable((IPhysicalTable)newTable, CHANGED_RCDS_PORT);
      }
      else if(oldTable == m_oCompareTable.getNewRcdsTable()) {
        setTargetTable((IPhysicalTable)newTable, NEW_RCDS_PORT);
      }
      else if(oldTable == m_oMaxLookupTable) {
        
        IColumn oldMaxKeyColumn = getMaxKeyColumn();
    
          IColumn newColumns[] =  newTable.getColumns();
          for (int iCol = 0; iCol < newColumns.length; iCol++)
          {
              IColumn newColumn = newColumns[iCol];
              if (oldMaxKeyColumn != null && newColumn.equalsName(oldMaxKeyColumn, bCaseSensitive) 
                      && newColumn.getType() == oldMaxKeyColumn.getType())
              {
                  setMaxKeyColumn(newColumn);
              }
          }    
    
          setTargetTable((IPhysicalTable)newTable, MAX_KEY_LOOKUP_PORT);
      }
    }
    finally {
      m_bReplacingTarget = false;
      endCompoundUndoable();
    }
    
  }

  
  /**
   * Parse through the target table and the Mappings and find which mapping belongs  
   * to which column in the target table.  
   * 
   */
  private IMapping[] getTargetTableMapping(ITable table )
  {
     List<IMapping> lMapping = new ArrayList<IMapping>();
     IColumn[] aCols = table.getColumns();
     
     for (int index = 0; index < aCols.length; index++)
     {
         // Columns without an ordinary mapping are skipped. A mapping reached from two columns
         // appears twice.
         IMapping mapping = getOrdinaryMappingsForTargetColumn(aCols[index]);
         if (mapping != null)
           lMapping.add(mapping);
           
     }
     
    return lMapping.toArray(new IMapping[lMapping.size()]);
  }
  
  /**
   * This method is used to get the code segment back from the transform.
   * @param codeSegment
   * @return ICodeSegment
   * @throws CodegenException
   * @throws MdException
   * @throws RemoteException
   * @throws BadServerDefinitionException
   * @throws BadLibraryDefinitionException
   * @throws ServerException
   */
  public ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
  throws CodegenException,
         MdException,
         RemoteException,
         BadServerDefinitionException,
         BadLibraryDefinitionException,
         ServerException{
    // The common step code (system options, LIBNAME statements of the sources and targets) comes
    // first, as in the other transforms.
    super.getGeneratedCode(codeSegment);
    boolean bMappingNeeded = false;
    String sMappedSourceTableName = "";
    
    IPhysicalTable sourceTable = m_oCompareTable.getSourceTable();
    IPhysicalTable targetTable = m_oTargetTable;
    IPhysicalTable oChangedRcdsTable = m_oCompareTable.getChangedRcdsTable();
    IPhysicalTable oNewRcdsTable = m_oCompareTable.getNewRcdsTable();
    
    // All generated steps sit inside the etls_scd_type_1 macro so that the %if guards on row
    // counts can run. The macro is invoked right after %mend.
    codeSegment.addSourceCode("%macro etls_scd_type_1;").newLine(2);
    
    //delete the work tables
    codeSegment.addSectionComment("Delete any pre-existing work tables");
    // Work tables left by an earlier run are deleted first, so the row counts taken below reflect
    // only this run.
    codeSegment.genTableDelete(WORK_XREF);    
    codeSegment.genTableDelete(oChangedRcdsTable);
    codeSegment.genTableDelete(oNewRcdsTable);

    // From here on the target, cross reference, changed records and new records tables are
    // dereferenced without null checks. areAdditionalTablesComplete covers the last three.
    m_oTargetTable.genTableExist(codeSegment);
    m_oTargetTable.getDBMSType().create(codeSegment, m_oTargetTable,
        true /* create sequence */, true /* create constraints */,
        true /* create optional constraints */, true /* create indexes */,
        null /*oSourceTable*/, this /* transform */);

    m_oXrefTable.genTableExist(codeSegment);
    m_oXrefTable.getDBMSType().create(codeSegment, m_oXrefTable,
        true /* create sequence */, true /* create constraints */,
        true /* create optional constraints */, true /* create indexes */,
        null /*oSourceTable*/, this /* transform */);
    
    // The mapped work table name is reserved even when no mapping step is written. Both lookup
    // methods receive it, and they use it only when bMappingNeeded is true.
    bMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourceTable, targetTable);
    sMappedSourceTableName = codeSegment.getUniqueWorkTableName(true, 0);

    // map the source table into a work table when its columns differ from the target
    if (bMappingNeeded)
    {
      getOrdinaryMappingCode(
                             codeSegment,
                             sourceTable,
                             targetTable,
                             sMappedSourceTableName,
                             sourceTable.getFullNameQuotedAsNeeded(codeSegment),
                             "", // sSourceFilterExpression
                             "", // sTargetFilterExpression                                                   
                             true, // bCreateWorkTable
                             false,
                             false,
                             null,
                             null,
                             false,
                             "",
                             null,
                             null,
                             false,
                             false);
    }
    
    // The hash method loads the whole cross reference into memory. The merge method reads it in
    // key order, which is why only the second call asks for an index.
    if (m_oCompareTable.useDataHashStep()) {
      generateWorkXrefTable(codeSegment, isSASWorkTable(codeSegment, m_oXrefTable), false);
    }
    else if (!m_oCompareTable.useDataHashStep()) {
      generateWorkXrefTable(codeSegment, isSASWorkTable(codeSegment, m_oXrefTable), true);
    }
    
    IColumn surrogateKeyColumn = getGenerateKeyColumn();
  
    // Get the max key column we will use.  This may be the same as the surrogate key column.  If it is a different column, the max key must be read from a lookup table
    IColumn maxKeyColumn = getMaxKeyColumn();
    
    String sGenChgKeyExpr = "";
    String sGenNewKeyExpr = "";
    
    // Max key sources, in order of checks. When the max key column is the surrogate key, the
    // maximum is read from the target with the row selector and the next-key setting. When it is
    // another column of the target, it is read with neither. When it sits on a separate lookup
    // table, it is read there with both. User-written code replaces all three.
    if (hasSurrogateKey()) {
      if (isGenerateMaxKeyCode()) {
        if (maxKeyColumn != null)
        {
          if (maxKeyColumn == surrogateKeyColumn) {
            generateMaxKey(codeSegment, maxKeyColumn, getMaxKeyRowSelectorExpression(), isNextKeyValueInGenKey(), false);
          }
          else if (maxKeyColumn != surrogateKeyColumn) {
            if (maxKeyColumn.getTable() == m_oTargetTable){
              // The max key column belongs to the target table, so read the max key from there
              generateMaxKey(codeSegment, maxKeyColumn, null, false, false);
            }
            else if (m_oMaxLookupTable != null && m_oMaxLookupTable != m_oTargetTable){
              m_oMaxLookupTable.genAccessPath(codeSegment, null);
              // The max key is read from a separate lookup table
              generateMaxKey(codeSegment, maxKeyColumn, getMaxKeyRowSelectorExpression(),isNextKeyValueInGenKey(),false);
            }
          }
        }
      }
      else if (m_maxKeyUserWrittenCodeContainer != null && isUseMaxKeyUserWrittenCode()) {
        codeSegment.addCommentLine("start user written: generate maximum surrogate key");
        codeSegment.addSourceCode(m_maxKeyUserWrittenCodeContainer.getCode()).newLine();
        codeSegment.addCommentLine("end user written: generate maximum surrogate key");        
        codeSegment.addCommentLine("reset maxkey value if required");
        // The value of maxkey set by the user code replaces etls_maxkey only when it is non-blank
        // and greater than 0. Otherwise etls_maxkey keeps whatever the user code left in it.
        codeSegment.addSourceCode("%if &maxkey ne %str() %then").newLine().indent();
        codeSegment.addSourceCode("%if &maxkey gt 0 %then").newLine().indent();
        codeSegment.addSourceCode("%let " + MAX_KEY_MACRO + " = &maxkey;").newLine(2).unIndent(2);
        
      }
      
      if (getNewGenerateKeyExpression() != null) {
        sGenNewKeyExpr = getNewGenerateKeyExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
      } else { // no new key expression exists, use the default
        sGenNewKeyExpr = DEFAULT_NEW_KEY_EXP;
      }
    }
    
    if (m_oCompareTable.useDataHashStep()) {
      generateHashLookup(codeSegment, bMappingNeeded, sMappedSourceTableName);
    }

    else if (!m_oCompareTable.useDataHashStep()) {
      generateMergeLookup(codeSegment, bMappingNeeded, sMappedSourceTableName);      
    }
    
    // These counts feed the %if guards in the update steps, so update and append steps are skipped
    // when their table has no rows.
    codeSegment.addCommentLine("changed records table - record check");
    codeSegment.genGetNumRows(oChangedRcdsTable.getFullNameQuotedAsNeeded(codeSegment),
                              null, "etls_change_rows", false, "1");
    codeSegment.genRCSetCall("&syscc");
    
    codeSegment.addCommentLine("new records table - record check");
    codeSegment.genGetNumRows(oNewRcdsTable.getFullNameQuotedAsNeeded(codeSegment),
                              null, "etls_new_rows", false, "1");
    codeSegment.genRCSetCall("&syscc");
    
    // The target table is updated before the cross reference, and both read the same changed and
    // new records tables.
    generateUpdateTargetTable(codeSegment);
    generateUpdateXrefTable(codeSegment);
    
    // When writing back, the maximum is re-read after the load and stored in the lookup table.
    // This is skipped when the max key column belongs to the target table itself, or when there is
    // no max key column.
    if (isUpdateTableWithMaxKey() && maxKeyColumn != null && !maxKeyColumn.getTable().equals(m_oTargetTable))
    {
      generateMaxKey(codeSegment, maxKeyColumn, null, false, isUpdateTableWithMaxKey());
      generateUpdateMaxKeyLookupTable(codeSegment, maxKeyColumn, getMaxKeyRowSelectorExpression());
    }

    //delete the work tables
    codeSegment.addCommentLine("Delete work.etls_xref table");
    // Only work.etls_xref is removed at the end. The changed and new records tables remain after
    // the run.
    codeSegment.genTableDelete(WORK_XREF);
    
    codeSegment.addSourceCode("%mend etls_scd_type_1;").newLine(2);
    codeSegment.addCommentLine("execute etls_scd_type_1");
    codeSegment.addSourceCode("%etls_scd_type_1").newLine(2);

    return codeSegment;
  }

  
  /**
   * This method is used to generate  the hash lookup code
   * @param codeSegment
   * @param bMappingNeeded
   * @param sMappedSourceTableName
   * @return ICodeSegment
   * @throws BadLibraryDefinitionException
   * @throws MdException
   * @throws RemoteException
   */
  private ICodeSegment generateHashLookup(ICodeSegment codeSegment, boolean bMappingNeeded, 
                                          String sMappedSourceTableName)
  throws RemoteException,
         MdException,
         BadLibraryDefinitionException
  {
    IPhysicalTable changedRcdsTable = m_oCompareTable.getChangedRcdsTable();
    IPhysicalTable newRcdsTable = m_oCompareTable.getNewRcdsTable();
    IPhysicalTable sourceTable = m_oCompareTable.getSourceTable();
    
    String sSurrogateKey = "";
    String sHashExp; //hashExp option from the COMPARETABLES object
    String sLoadTimeColumn;
    String sLoadTimeExpression;
    String sLastUpdateColumn;
    String sLastUpdateExpression;
    String sNewRecordExpression = "";
    String sAdditionalTableOptions = "";
    String sDateStampKeepList;
    
    StringBuffer sbChangedRcdsTableKeepList = new StringBuffer();
    
    if (this.hasSurrogateKey()) {
      sSurrogateKey = (this.getGenerateKeyColumn()).getColumnName(codeSegment.isQuoting()); 
      sNewRecordExpression = getNewGenerateKeyExpressionText();
    }
    
    // get the column list for the match key columns (hash keys)
    String sDefineKeyList = codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false), " ", true, ",").replace("\"n", "\"").trim();
    // get the column list for the hash data
    String sDefineDataList = "";
    if(this.hasSurrogateKey()) {
      // The surrogate key name is unquoted, trimmed and wrapped in plain double quotes again. For
      // example, "Cust Key"n becomes "Cust Key".
      sDefineDataList = "\"" + getGenerateKeyColumn().getColumnName(codeSegment).replace("\"n", "\"").replace('"',' ').trim() + "\", \"" + "compare_digest" + "\"";
    }
    else if(!this.hasSurrogateKey()) {
      // Without a surrogate key, the match key columns themselves serve as the hash data alongside
      // compare_digest.
      sDefineDataList = sDefineKeyList + ", \"" + "compare_digest" + "\"";
    }
    
    // extract the hashExp option value from CompareTables
    sHashExp = Integer.toString(m_oCompareTable.getHashInternalTableSize());
    //extract load time and last update column and expression information, if exists
    boolean bUseLoadTime = isUseLoadTime();
    if (bUseLoadTime) {
      sLoadTimeColumn = (getLoadTimeColumn()).getColumnName(codeSegment.isQuoting());
      sLoadTimeExpression = getLoadTimeExpression();
    } else {
      sLoadTimeColumn = "";
      sLoadTimeExpression = "";
    }
    
    boolean bUseLastUpdate = isUseLastUpdate();
    if (bUseLastUpdate) {
      sLastUpdateColumn = (getLastUpdateColumn()).getColumnName(codeSegment.isQuoting());
      sLastUpdateExpression = getLastUpdateExpression();
    } else {
      sLastUpdateColumn = "";
      sLastUpdateExpression = "";
    }

    sDateStampKeepList = sLoadTimeColumn + " " + sLastUpdateColumn;
    // create the keep list for the changes records file
    if (this.hasSurrogateKey()) {
      sbChangedRcdsTableKeepList.append(sSurrogateKey + " ");
    }
    sbChangedRcdsTableKeepList.append(codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false), " ", false, " ") + " ");
    sbChangedRcdsTableKeepList.append(codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getCompareColumnsMappings(), false), " ", false, " ") + " ");
    if(bUseLastUpdate)
      sbChangedRcdsTableKeepList.append((getLastUpdateColumn()).getColumnName(codeSegment.isQuoting()) + " ");
    sbChangedRcdsTableKeepList.append("compare_digest");

    codeSegment.addSectionComment("SCD Type 1 processing: hash lookup method");
    codeSegment.addSourceCode("data ");  

    if (changedRcdsTable != null) 
    {
      sAdditionalTableOptions = "keep = " + sbChangedRcdsTableKeepList.toString();
      codeSegment.newLine()
                 .indent().addCommentLine("Changed Records Table")
                 .addSourceCode(changedRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false))           
                 .addSourceCode(getTableOptionObject(changedRcdsTable, false).getTableOptions(true,
                                                                                              null,         
                                                                                              sAdditionalTableOptions,
                                                                                              codeSegment.getCurrentServer())); 
    }
    codeSegment.newLine();
    
    if (newRcdsTable != null) 
    {
      codeSegment.newLine()
                 .addCommentLine("New Records Table")
                 .addSourceCode(newRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false))           
                 .addSourceCode(getTableOptionObject(newRcdsTable, false).getTableOptions(true,
                                                                                          null,
                                                                                          null,
                                                                                          codeSegment.getCurrentServer()));
    }
    codeSegment.addSourceCode(";");
    
    codeSegment.newLine(2);

    // drop the source digest and NewMaxKey columns

    if(this.hasSurrogateKey()){
      codeSegment.addSourceCode("drop " + "source_digest" + " " + TEMP_NEW_MAX_KEY + ";");
      codeSegment.newLine(2);
      // NewMaxKey is retained and starts at the value of etls_maxkey, so keys for new rows
      // continue from the current maximum. With etls_maxkey 100 and the default expression, the
      // first new row gets 101 and the next gets 102. NewMaxKey is dropped above, so it never
      // reaches either output table.
      codeSegment.addSourceCode("retain " + TEMP_NEW_MAX_KEY + " &" + MAX_KEY_MACRO + ";");
      codeSegment.newLine(2);
    }
    else if(!this.hasSurrogateKey()){
      codeSegment.addSourceCode("drop " + "source_digest" + ";");
      codeSegment.newLine(2);
    }    

    codeSegment.addSourceCode("length " + "source_digest" + " $ 32;");
    codeSegment.newLine(2);

    // The SET inside "if 0 then" never reads a row. It only brings in the column definitions of
    // work.etls_xref, and of the target's date stamp columns, so that compare_digest and the key
    // columns exist before the hash object copies values into them.
    codeSegment.addSourceCode("if 0 then").newLine();
    // define the work xref columns, and the date stamp columns of the target when used
    if (!bUseLoadTime && !bUseLastUpdate) {
      codeSegment.indent();
      codeSegment.addSourceCode("set " + WORK_XREF + ";");
      codeSegment.newLine(2)
                 .unIndent();
    }
    else if (bUseLoadTime || bUseLastUpdate) {
      codeSegment.addSourceCode("do;").newLine().indent();      
      codeSegment.addSourceCode("set " + WORK_XREF + ";").newLine();
      codeSegment.addSourceCode("set " + m_oTargetTable.getFullNameQuotedAsNeeded(codeSegment, false) +
                                "(keep = " + sDateStampKeepList.trim() + ");").newLine()
                                           .unIndent().addSourceCode("end;").newLine(2);
    }

    ICodeSegment ifBlock = codeSegment.addSourceCode("if _N_ eq 1 then").newLine()
                                                               .addSourceCode("do;").newLine()
                                                               .indent();
    // The hash object is declared and loaded from work.etls_xref only when _N_ is 1. After that it
    // persists for the rest of the step, so the cross reference is read once and not once per
    // source row.
    ICodeSegment hashDeclareStep = ifBlock.addSourceCode("declare hash " + "hct" +
                                             "(dataset: " + "'" + WORK_XREF + "'" +
                                             ", hashexp: " + sHashExp + ");").newLine()
                                           .indent(4)
                                           .space();

    ICodeSegment defineKeyStep = hashDeclareStep.addSourceCode("hct" +
                                                    ".defineKey(" + sDefineKeyList + ");").newLine()
                                                  .space();

    ICodeSegment defineDataStep = defineKeyStep.addSourceCode("hct" + 
                                                              ".defineData(" + sDefineDataList + ");").newLine()
                                                            .space();

    defineDataStep.addSourceCode("hct" + ".defineDone();").newLine()
                              .unIndent(5)
                              .addSourceCode("end;").newLine(2)
                              .addSourceCode("set ");
    if(!bMappingNeeded) {
      codeSegment.addSourceCode(sourceTable.getFullNameQuotedAsNeeded(codeSegment, false));
      codeSegment.addSourceCode(getTableOptionObject(sourceTable, true).getTableOptions(true,
                                               null,
                                               null,
                                               codeSegment.getCurrentServer())+ ";");
    }
    // if mapping is needed, the mapped work table is read
    else if(bMappingNeeded) {
      codeSegment.addSourceCode(sMappedSourceTableName + ";");
    }    
    codeSegment.newLine(2);    

    //create digest variable from compare columns
    generateDigest(codeSegment, true);
        
    ICodeSegment matchComment = codeSegment.newLine()
                                            .addCommentLine("match");
    // find() returning 0 means the match key is in the cross reference, and its data values are
    // copied into the row. Only a differing digest makes the row a changed record, so unchanged
    // matches are written to neither table.
    ICodeSegment findBlock = matchComment.addSourceCode("if " + "hct" + ".find() eq 0 then").newLine()
                                .addSourceCode("do;").newLine()
                                .indent()
                                .addCommentLine("scd type 1 records");
    findBlock.addSourceCode("if " + "source_digest" + 
                            " ne " + "compare_digest" + " then").newLine()
                            .addSourceCode("do;").newLine()
                            .indent();
    if (bUseLastUpdate) {
      codeSegment.addSourceCode(sLastUpdateColumn + " = " +  sLastUpdateExpression + ";").newLine();
    }
    ICodeSegment elseIfBlock = codeSegment.addSourceCode("compare_digest" + 
                    " = " + "source_digest" + ";").newLine()
                    .addSourceCode("output " + changedRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false) + ";").newLine()
                    .unIndent()
                    .addSourceCode("end;").newLine()
                    .unIndent()
                    .addSourceCode("end;").newLine()
                    .addCommentLine("new records");
    elseIfBlock.addSourceCode("else if " + "hct" + ".find() ne 0 then").newLine()
                                       .addSourceCode("do;").newLine()
                                       .indent();
    
    if (this.hasSurrogateKey()) {
      //initialize NewMaxKey variable
      codeSegment.addSourceCode(TEMP_NEW_MAX_KEY + " = ").addSourceCode(sNewRecordExpression + ";").newLine()
      //assign the value to the result variable
                 .addSourceCode(sSurrogateKey + " = " + TEMP_NEW_MAX_KEY + ";").newLine();
    }
    // The load time column is stamped only on new rows. The last update column is stamped on both
    // changed and new rows.
    if(bUseLoadTime){      
      codeSegment.addSourceCode(sLoadTimeColumn + " = " + sLoadTimeExpression + ";").newLine();
    }
        
    if (bUseLastUpdate) {
      codeSegment.addSourceCode(sLastUpdateColumn + " = " + sLastUpdateExpression + ";").newLine();
    }

    // The output row carries source_digest as its compare_digest. Once appended to the cross
    // reference, the row compares as unchanged on the next run unless its compare columns change.
    codeSegment.addSourceCode("compare_digest" +
                              " = " + "source_digest" + ";").newLine()
               .addSourceCode("output " + 
                              newRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false) + 
                              ";").newLine()
               .unIndent()
               .addSourceCode("end;").newLine(2)
               .unIndent()
               .addSourceCode("run;").newLine()
               .genRCSetCall("&syscc");

    return codeSegment;
  }
  
  /**
   * This method is used to generate the merge lookup code
   * @param codeSegment
   * @param bMappingNeeded
   * @param sMappedSourceTableName
   * @return ICodeSegment
   * @throws BadLibraryDefinitionException
   * @throws MdException
   * @throws RemoteException
   */
  private ICodeSegment generateMergeLookup(ICodeSegment codeSegment, boolean bMappingNeeded, String sMappedSourceTableName)
  throws RemoteException,
         MdException,
         BadLibraryDefinitionException
  {
    IPhysicalTable changedRcdsTable = m_oCompareTable.getChangedRcdsTable();
    IPhysicalTable newRcdsTable = m_oCompareTable.getNewRcdsTable();
    IPhysicalTable sourceTable = m_oCompareTable.getSourceTable();
    
    String sSurrogateKey = "";
    String sLoadTimeColumn;
    String sLoadTimeExpression;
    String sLastUpdateColumn;
    String sLastUpdateExpression;
    String sDateStampKeepList;
    String sNewRecordExpression = "";
    String sAdditionalTableOptions = "";
    
    StringBuffer sbChangedRcdsTableKeepList = new StringBuffer();
    
    if (this.hasSurrogateKey()) {
      sSurrogateKey = (this.getGenerateKeyColumn()).getColumnName(codeSegment.isQuoting()); 
      sNewRecordExpression = getNewGenerateKeyExpressionText();
    } 
    
    //extract load time and last update column and expression information, if exists
    boolean bUseLoadTime = isUseLoadTime();
    if (bUseLoadTime) {
      sLoadTimeColumn = (getLoadTimeColumn()).getColumnName(codeSegment.isQuoting());
      sLoadTimeExpression = getLoadTimeExpression();
    } else {
      sLoadTimeColumn = "";
      sLoadTimeExpression = "";
    }
    
    boolean bUseLastUpdate = isUseLastUpdate();
    if (bUseLastUpdate) {
      sLastUpdateColumn = (getLastUpdateColumn()).getColumnName(codeSegment.isQuoting());
      sLastUpdateExpression = getLastUpdateExpression();
    } else {
      sLastUpdateColumn = "";
      sLastUpdateExpression = "";
    }

    sDateStampKeepList = sLoadTimeColumn + " " + sLastUpdateColumn;
    
    // create the keep list for the changes records file
    if (this.hasSurrogateKey()) {
      sbChangedRcdsTableKeepList.append(sSurrogateKey + " ");
    }
    sbChangedRcdsTableKeepList.append(codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false), " ", false, " ") + " ");
    sbChangedRcdsTableKeepList.append(codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getCompareColumnsMappings(), false), " ", false, " ") + " ");
    if(bUseLastUpdate)
      sbChangedRcdsTableKeepList.append((getLastUpdateColumn()).getColumnName(codeSegment.isQuoting()) + " ");
    sbChangedRcdsTableKeepList.append("compare_digest");

    String sByColumns = "";
    sByColumns = codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false), " ", false, " ") + " ";
    
    
    // BY processing needs the source in match key order. The source, or its mapped view (a view
    // cannot be sorted in place), is sorted into a new work table, and the merge reads that table.
    String sSortedSourceTableName = codeSegment.getUniqueWorkTableName(true, 0);
    codeSegment.addSourceCode("proc sort data = ");
    if(!bMappingNeeded) {
      codeSegment.addSourceCode(sourceTable.getFullNameQuotedAsNeeded(codeSegment, false))
                 .addSourceCode(getTableOptionObject(sourceTable, true).getTableOptions(true, null, null, codeSegment.getCurrentServer()));
    }
    else if(bMappingNeeded) {
      codeSegment.addSourceCode(sMappedSourceTableName);
    }
    codeSegment.addSourceCode(" out = " + sSortedSourceTableName + ";").newLine()
               .indent()
               .addSourceCode("by " + sByColumns.trim() + ";").newLine()
               .unIndent()
               .addSourceCode("run;").newLine()
               .genRCSetCall("&syscc");
    codeSegment.newLine();
    bMappingNeeded = true;
    sMappedSourceTableName = sSortedSourceTableName;

    codeSegment.addSectionComment("SCD Type 1 processing: merge lookup method");
    codeSegment.addSourceCode("data ");  

    if (changedRcdsTable != null) 
    {
      sAdditionalTableOptions = "keep = " + sbChangedRcdsTableKeepList.toString();
      codeSegment.newLine()
                 .indent().addCommentLine("Changed Records Table")
                 .addSourceCode(changedRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false))           
                 .addSourceCode(getTableOptionObject(changedRcdsTable, false).getTableOptions(true,                                                                  
                                                                                              null,
                                                                                              sAdditionalTableOptions,
                                                                                              codeSegment.getCurrentServer())); 
    }
    codeSegment.newLine();
    
    if (newRcdsTable != null) 
    {
      codeSegment.newLine()
                 .addCommentLine("New Records Table")
                 .addSourceCode(newRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false))           
                 .addSourceCode(getTableOptionObject(newRcdsTable, false).getTableOptions(true,                       
                                                                                          null,
                                                                                          null,
                                                                                          codeSegment.getCurrentServer()));
    }
    codeSegment.addSourceCode(";");
    codeSegment.newLine(2);    

    if(this.hasSurrogateKey()){
      codeSegment.addSourceCode("drop " + "source_digest" + " " + TEMP_NEW_MAX_KEY + ";");
      codeSegment.newLine(2);
      codeSegment.addSourceCode("retain " + TEMP_NEW_MAX_KEY + " &" + MAX_KEY_MACRO + ";");
      codeSegment.newLine(2);
    }
    else if(!this.hasSurrogateKey()){
      // Even without a surrogate key, NewMaxKey is dropped and retained. The drop keeps it out of
      // both output tables.
      codeSegment.addSourceCode("drop " + TEMP_NEW_MAX_KEY + ";");
      codeSegment.newLine(2);
      codeSegment.addSourceCode("retain " + TEMP_NEW_MAX_KEY + ";");
      codeSegment.newLine(2);
    }
    
    
    //define the source digest variable
    codeSegment.addSourceCode("length " + "source_digest" + " $ 32;");
    codeSegment.newLine(2);

    // define the date stamp columns of the target table when they are used
    if(bUseLoadTime || bUseLastUpdate) {
      // Here only the target's date stamp columns need defining up front. The cross reference
      // columns come in through the MERGE statement itself.
      codeSegment.addSourceCode("if 0 then").newLine()
                 .indent()
                 .addSourceCode("set " + m_oTargetTable.getFullNameQuotedAsNeeded(codeSegment, false) +
                                                                                  "(keep = " + sDateStampKeepList.trim() + ");")
                 .newLine(2)
                 .unIndent();
    }


    // The merge runs BY the match key columns. The inSOURCE and inCOMPARE flags tell which input
    // contributed the row. Rows found only in work.etls_xref satisfy neither branch below and are
    // written nowhere. Data step BY processing needs the inputs in key order or indexed, which is
    // why generateWorkXrefTable indexes work.etls_xref in this mode.
    ICodeSegment xrefBlock = codeSegment.addSourceCode("merge ");
    if(!bMappingNeeded) {
      sAdditionalTableOptions = "in = inSOURCE";
      xrefBlock.addSourceCode(sourceTable.getFullNameQuotedAsNeeded(codeSegment, false))
               .addSourceCode(getTableOptionObject(sourceTable, true).getTableOptions(true,                                                                    
                                                                                      null,
                                                                                      sAdditionalTableOptions,
                                                                                      codeSegment.getCurrentServer()));
    }
    else if(bMappingNeeded) {
      // The mapped work table has no table option object, so the in= option is written here with
      // its own parentheses. The unmapped branch passes it to getTableOptions as an additional
      // option instead.
      sAdditionalTableOptions = "(in = inSOURCE)";
      xrefBlock.addSourceCode(sMappedSourceTableName + sAdditionalTableOptions);
                              
    }        
    xrefBlock.newLine()
             .indent(2)
             .addSourceCode(WORK_XREF + "(in = inCOMPARE);")
             .newLine()
             .unIndent(2)
             .addSourceCode("by " + sByColumns.trim() + ";")
             .newLine(2);

    generateDigest(codeSegment, true);

    ICodeSegment matchComment = codeSegment.newLine()
                                           .addCommentLine("match")
                                           .addSourceCode("if inSOURCE and inCOMPARE then").newLine()
                                           .addSourceCode("do;").newLine()
                                           .indent()
                                           .addCommentLine("scd type 1 records");

    matchComment.addSourceCode("if " + "source_digest" + 
                               " ne " + "compare_digest" + " then").newLine()
                .addSourceCode("do;").newLine()
                .indent();
    
    if(bUseLastUpdate){
      codeSegment.addSourceCode(sLastUpdateColumn + " = " + sLastUpdateExpression + ";").newLine();
    }

    codeSegment.addSourceCode("compare_digest" + 
                              " = " + "source_digest" + ";").newLine()
               .addSourceCode("output " + changedRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false) + ";").newLine()
               .unIndent()
               .addSourceCode("end;").newLine()
               .unIndent()
               .addSourceCode("end;").newLine()
               .addCommentLine("new records")
               .addSourceCode("else if inSOURCE and not inCOMPARE then").newLine()
               .addSourceCode("do;").newLine()
               .indent();
    
    if (this.hasSurrogateKey()) {
      //initialize NewMaxKey variable
      codeSegment.addSourceCode(TEMP_NEW_MAX_KEY + " = ").addSourceCode(sNewRecordExpression + ";").newLine()
      //assign the value to the result variable
                 .addSourceCode(sSurrogateKey + " = " + TEMP_NEW_MAX_KEY + ";").newLine();
    }
    if(bUseLoadTime){
      codeSegment.addSourceCode(sLoadTimeColumn + " = " + sLoadTimeExpression + ";").newLine();
    }
        
    if (bUseLastUpdate) {
      codeSegment.addSourceCode(sLastUpdateColumn + " = " + sLastUpdateExpression + ";").newLine();
    }

    codeSegment.addSourceCode("compare_digest" +
                              " = " + "source_digest" + ";").newLine()
               .addSourceCode("output " + newRcdsTable.getFullNameQuotedAsNeeded(codeSegment, false) + ";").newLine()
               .unIndent()
               .addSourceCode("end;").newLine(2)    
               .unIndent()
               .addSourceCode("run;").newLine()
               .genRCSetCall("&syscc");

    return codeSegment;

  }
  
  /**
   * This method is used to generate the temporary work xref table
   * @param codeSegment
   * @param bXrefTableTemp
   * @param bCreateIndex
   * @return ICodeSegment
   * @throws RemoteException
   * @throws MdException
   * @throws CodegenException
   * @throws BadLibraryDefinitionException
   */
  private ICodeSegment generateWorkXrefTable(ICodeSegment codeSegment, Boolean bXrefTableTemp, Boolean bCreateIndex) 
  throws RemoteException,
         MdException,
         CodegenException,
         BadLibraryDefinitionException
  {
    
    StringBuffer sbKeepList1 = new StringBuffer();
    StringBuffer sbKeepList2 = new StringBuffer();
    String sSurrogateKey = "";

    if (this.hasSurrogateKey()) //key added to keep list only if a surrogate key is generated
    {
      sSurrogateKey = (this.getGenerateKeyColumn()).getColumnName(codeSegment.isQuoting());
      if(sSurrogateKey != null && sSurrogateKey.length() > 0){
        sbKeepList1.append(sSurrogateKey + " ");
        sbKeepList2.append(sSurrogateKey + " ");
      }
    }
    
    String sMatchKeyColumns = "";
    sMatchKeyColumns = codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false), " ", false, " ").trim();
    if(sMatchKeyColumns != null && sMatchKeyColumns.length() > 0){
      sbKeepList1.append(sMatchKeyColumns + " ");
      sbKeepList2.append(sMatchKeyColumns + " ");
    }
    
    String sChangeColumns = "";
    sChangeColumns = codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getCompareColumnsMappings(), false), " ", false, " ").trim();
    if(sChangeColumns != null && sChangeColumns.length() > 0){
      sbKeepList1.append(sChangeColumns);
    }
    
    // The output keeps only the keys and compare_digest. The compare columns in the first keep
    // list are read only so the digest can be computed. For surrogate key sk, match key id and
    // compare columns name and city, the input keeps "sk id name city" and the output keeps "sk id
    // compare_digest".
    sbKeepList2.append("compare_digest");

    String sAdditionalTableOptions = "";
    
    codeSegment.addCommentLine("create work xref table");
    // Build the work xref table from the target table
    if (bXrefTableTemp)
    {
      sAdditionalTableOptions = "keep = " + sbKeepList1.toString();
      // getGeneratedCode passes true here exactly when the hash step is off. The match key index
      // therefore exists only for the merge method, whose BY statement reads work.etls_xref in key
      // order.
      if(bCreateIndex) {
        codeSegment.addSourceCode("data " + WORK_XREF + "(keep = " + 
                                  sbKeepList2.toString() + " index=(" + sMatchKeyColumns + "));");
      }
      else if(!bCreateIndex) {
        codeSegment.addSourceCode("data " + WORK_XREF + "(keep = " + sbKeepList2.toString() + ");");
      }
      codeSegment.newLine(2)
                 .indent()
                 .addSourceCode("length " + "compare_digest" + " $ 32;")
                 .newLine(2)
                 .addSourceCode("set ").addSourceCode(m_oTargetTable.getFullNameQuotedAsNeeded(codeSegment, false))
                                    .addSourceCode(getTableOptionObject(m_oTargetTable, false).getTableOptions(true,                              
                                                                                                               null,
                                                                                              sAdditionalTableOptions,
                                                                                               codeSegment.getCurrentServer())+ ";")
                                    .newLine(2);  
      //generate xref table digest
      m_oCompareTable.generateDigest(codeSegment, false);
    }
    // Build the work xref table from the permanent xref table
    if (!bXrefTableTemp)
    {
      sAdditionalTableOptions = "keep = " + sbKeepList2.toString();
      if(bCreateIndex) {
        codeSegment.addSourceCode("data " + WORK_XREF + "(keep = " + 
                                  sbKeepList2.toString() + " index=(" + sMatchKeyColumns + "));");
        }
      else if(!bCreateIndex) {
        codeSegment.addSourceCode("data " + WORK_XREF + "(keep = " + sbKeepList2.toString() + ");");
      }

      codeSegment.newLine(2)
                 .indent()
                 .addSourceCode("set ").addSourceCode(m_oXrefTable.getFullNameQuotedAsNeeded(codeSegment, false))
                                    .addSourceCode(getTableOptionObject(m_oXrefTable, false).getTableOptions(true,                              
                                                                                                               null,                                                                                             
                                                                                              sAdditionalTableOptions,
                                                                           codeSegment.getCurrentServer()) + ";")
                 .newLine();             
    }
    
    codeSegment.newLine()
               .unIndent()
               .addSourceCode("run;").newLine()
               .genRCSetCall("&syscc");

    return codeSegment;
     
  }

  /**
   * This method is used to  generate the update Xref table code
   * @param codeSegment
   * @return ICodeSegment
   * @throws RemoteException
   * @throws MdException
   * @throws CodegenException
   * @throws BadLibraryDefinitionException
   * @throws BadServerDefinitionException
   * @throws ServerException
   */
  private ICodeSegment generateUpdateXrefTable(ICodeSegment codeSegment)
  throws RemoteException,
         MdException,
         CodegenException,
         BadLibraryDefinitionException,
         BadServerDefinitionException,
         ServerException
  {
    String sXrefTableName = m_oXrefTable.getFullNameQuotedAsNeeded(codeSegment);
    String sChangedRcdsTable = m_oCompareTable.getChangedRcdsTable().getFullNameQuotedAsNeeded(codeSegment);
    String sNewRcdsTable = (m_oCompareTable.getNewRcdsTable()).getFullNameQuotedAsNeeded(codeSegment);
    List lMatchKeyMappings = m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false);
    String sMatchKeyMappings = codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false), " ", false, " ").replace("\"n", "\"").trim();
    m_oCompareTable.getColumnList(m_oCompareTable.getCompareColumnsMappings(), true);

    String sSurrogateKey = "";
    String sKeepList = "";
    // add surrogate key and compare digest column
    if  (hasSurrogateKey()) {
    sSurrogateKey = (getGenerateKeyColumn()).getColumnName(codeSegment.isQuoting());
    sKeepList = "keep = " + sSurrogateKey + " " + sMatchKeyMappings + " " + "compare_digest";
    }
    else if (!hasSurrogateKey()) {
      sKeepList = "keep = " + sMatchKeyMappings + " " + "compare_digest";
    }
      
    codeSegment.addSectionComment("cross reference table: update/append rows").newLine();

    //update the xref table for changed records
    codeSegment.addCommentLine("cross reference table: update change rows")
               .addSourceCode("%if &etls_change_rows ge 1 %then").newLine()
               .addSourceCode("%do;").newLine()
               .indent();
    ICodeSegment updateStep = codeSegment.addSourceCode("proc sql;").newLine()
                                         .indent();
    
    // Each row's compare_digest comes from a correlated subquery on the changed records table. The
    // outer WHERE limits the update to rows that have a counterpart there, because the subquery
    // yields null for any other row it is evaluated on.
    updateStep = updateStep.addSourceCode("update " + sXrefTableName + " as m").newLine()
              .indent()
              .addSourceCode("set ");
    updateStep = updateStep.addSourceCode("compare_digest");

    updateStep.addSourceCode(" = (select " + "compare_digest" + 
                              " from " + sChangedRcdsTable + " as t");
    
    codeSegment.newLine()
               .indent(3);
    codeSegment.addSourceCode("where ");
    
    //if we have surrogate key column
    if(this.hasSurrogateKey()) {
      codeSegment.addSourceCode("m." + sSurrogateKey + " = t." + sSurrogateKey + ")");
      codeSegment.newLine();
    }
    
    //if we do not have surrogate key column use all match key mappings in the where clause
    if(!this.hasSurrogateKey()) {
      // The match key columns are joined with "and", and the last one closes the subquery. For
      // keys a and b this gives "m.a = t.a and" followed by "m.b = t.b)".
      for(int i=1; i<=lMatchKeyMappings.size(); i++) {
        IColumn matchColumn = (IColumn)lMatchKeyMappings.get(i-1);
        String sMatchKeyColumnName = DBMSNamesUtil.getQuotedColumnName(matchColumn, codeSegment.isQuoting(), false /*do not escape*/);
        if (i == 1) {
          codeSegment.addSourceCode("m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
        }
        else if(i != 1) {
          codeSegment.space(6).addSourceCode("m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
        }
        if (i < lMatchKeyMappings.size()) {
          codeSegment.addSourceCode(" and");
        }
        else if (i == lMatchKeyMappings.size()) {
          codeSegment.addSourceCode(")");
        }
        codeSegment.newLine();
      }      
    }
    
    codeSegment.unIndent(3).addSourceCode("where ");
    
    //if we have surrogate key column use it to update the xref table
    if(this.hasSurrogateKey()) {
      codeSegment.addSourceCode(sSurrogateKey + " in (select distinct " +  sSurrogateKey + 
                              " from " + sChangedRcdsTable + ");").newLine();
    }
    
    //if we do not have surrogate key column use all match key mappings in the where clause
    if(!this.hasSurrogateKey()) {
      // Without a surrogate key, the same match key join is used inside EXISTS to choose which
      // rows to update.
      codeSegment.addSourceCode("exists (select * from " + sChangedRcdsTable + " as t").newLine().indent();
      for(int i=1; i<=lMatchKeyMappings.size(); i++) {
        IColumn matchColumn = (IColumn)lMatchKeyMappings.get(i-1);
        String sMatchKeyColumnName = DBMSNamesUtil.getQuotedColumnName(matchColumn, codeSegment.isQuoting(), false /*do not escape*/);
        if (i == 1) {
          codeSegment.addSourceCode("where m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
        }
        else if(i != 1) {
          codeSegment.space(6).addSourceCode("m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
        }
        if (i < lMatchKeyMappings.size()) {
          codeSegment.addSourceCode(" and ");
        }
        else if (i == lMatchKeyMappings.size()) {
          codeSegment.addSourceCode(");");
        }
        codeSegment.newLine();
      }        
    }
    
    codeSegment.unIndent(3);
    codeSegment.addSourceCode("quit;").newLine()
               .addSourceCode("%rcSet(&syscc);").newLine()
               .unIndent()
               .addSourceCode("%end;").newLine(2);
    
    //append the new records to the xref table
    codeSegment.addCommentLine("cross reference table - append new rows")
               .addSourceCode("%if &etls_new_rows ge 1 %then").newLine()
               .addSourceCode("%do;").newLine()
               .indent();
    
    // The keep list cuts the new records down to the cross reference columns: surrogate key, match
    // keys and compare_digest. FORCE lets PROC APPEND proceed when the two tables' columns differ.
    codeSegment.addSourceCode("proc append base = ").addSourceCode(sXrefTableName)
                                    .addSourceCode(getTableOptionObject(m_oXrefTable, false).getTableOptions(true,                                                                   
                                                                                                               null,
                                                                               codeSegment.getCurrentServer())).newLine()
               .space(12).addSourceCode("data = ")
                                    .addSourceCode(sNewRcdsTable)
                                    .addSourceCode(getTableOptionObject(m_oCompareTable.getNewRcdsTable(), false).
                                                         getTableOptions(true, null, sKeepList, codeSegment.getCurrentServer())).newLine()
               .addSourceCode("force nowarn;").newLine()
               .addSourceCode("run;").newLine()
               .addSourceCode("%rcSet(&syscc);").newLine()
               .unIndent()
               .addSourceCode("%end;").newLine(2);

    m_oXrefTable.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, m_oXrefTable);
    return codeSegment;

  }
  
  
/**
   * Generates and returns the code that will update the target table.
   */
  protected ICodeSegment generateUpdateTargetTable(ICodeSegment codeSegment) 
  throws CodegenException,
         BadLibraryDefinitionException,
         RemoteException,
         MdException,
         BadServerDefinitionException,
         ServerException
  {
    String sTargetTableName = getTargetTable().getFullNameQuotedAsNeeded(codeSegment);
    String sChangedRcdsTable = (m_oCompareTable.getChangedRcdsTable()).getFullNameQuotedAsNeeded(codeSegment);
    String sNewRcdsTable = (m_oCompareTable.getNewRcdsTable()).getFullNameQuotedAsNeeded(codeSegment);

  String sSurrogateKey = "";
  if(this.hasSurrogateKey()) {
    sSurrogateKey = (getGenerateKeyColumn()).getColumnName(codeSegment.isQuoting());
  }
  List lMatchKeyMappings = m_oCompareTable.getColumnList(m_oCompareTable.getMatchKeyMappings(), false);

    List lCompareColumns = m_oCompareTable.getColumnList(m_oCompareTable.getCompareColumnsMappings(), false);

    // Adding the last update column here makes changed rows receive its new value along with the
    // compare columns.
    if(isUseLastUpdate()) {
      lCompareColumns.add(getLastUpdateColumn());
    }

    codeSegment.addSectionComment("target table: update/append rows").newLine();

    // update the target table for changed records
    codeSegment.addCommentLine("target table: update change rows")
               .addSourceCode("%if &etls_change_rows ge 1 %then").newLine()
               .addSourceCode("%do;").newLine()
               .indent();
    codeSegment.addSourceCode("proc sql;").newLine()
               .indent()
               .addSourceCode("update " + sTargetTableName + " as m").newLine()
               .indent();
               
    // Every column gets its own correlated subquery. For compare columns name and city with
    // surrogate key sk, this gives "set name = (select name from <changed> as t where m.sk =
    // t.sk)," followed by "city = (select city ... where m.sk = t.sk)".
    for(int i=1; i<=lCompareColumns.size(); i++) {
      IColumn compareColumn = (IColumn)lCompareColumns.get(i-1);
      String sCompareColumnName = DBMSNamesUtil.getQuotedColumnName(compareColumn, codeSegment.isQuoting(), false /*do not escape*/);
      if (i == 1) {
        codeSegment.addSourceCode("set ").addSourceCode(sCompareColumnName + 
                                                        " = " + "(select " + 
                                                        sCompareColumnName + " from " + sChangedRcdsTable +
                                                        " as t");
      } 
      else if(i != 1) {
        codeSegment.unIndent(3).space(4).addSourceCode(sCompareColumnName + 
                                                       " = " + "(select " + 
                                                       sCompareColumnName + " from " + sChangedRcdsTable +
                                                       " as t");
      }
      codeSegment.newLine()
                 .indent(3);
        codeSegment.addSourceCode("where ");
      
    if(this.hasSurrogateKey()) {//add where clause with surrogate key column
      codeSegment.addSourceCode("m." + sSurrogateKey + " = " + "t." + sSurrogateKey + ")");
      if(i < lCompareColumns.size()) {
        codeSegment.addSourceCode(",");
      }
      codeSegment.newLine();
    }
    else if(!this.hasSurrogateKey()){//add where clause without surrogate key column (must have match key mappings)
      for(int j=1; j<=lMatchKeyMappings.size(); j++) {
          IColumn matchColumn = (IColumn)lMatchKeyMappings.get(j-1);
          String sMatchKeyColumnName = DBMSNamesUtil.getQuotedColumnName(matchColumn, codeSegment.isQuoting(), false /*do not escape*/);
          if (j == 1) {
            codeSegment.addSourceCode("m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
          }
          else if(j != 1) {
            codeSegment.space(6).addSourceCode("m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
          }
          if (j < lMatchKeyMappings.size()) {
            codeSegment.addSourceCode(" and");
          }
          else if (j == lMatchKeyMappings.size()) {
            // A comma follows each closing parenthesis except after the last column assignment.
            if (i < lCompareColumns.size()) {
              codeSegment.addSourceCode("),");
            }
            else if (i == lCompareColumns.size()) {
              codeSegment.addSourceCode(")");
            }
          }
          codeSegment.newLine();
        }      
      }
    }

    codeSegment.unIndent(3).addSourceCode("where ");
    
    //if we have surrogate key column use it to update the target table
    if(this.hasSurrogateKey()) {
      codeSegment.addSourceCode(sSurrogateKey + " in (select distinct " +  sSurrogateKey + 
                              " from " + sChangedRcdsTable + ");").newLine();
    }
    
    //if we do not have surrogate key column use all match key mappings in the where clause
    if(!this.hasSurrogateKey()) {
      codeSegment.addSourceCode("exists (select * from " + sChangedRcdsTable + " as t").newLine().indent();

      for(int i=1; i<=lMatchKeyMappings.size(); i++) {
        IColumn matchColumn = (IColumn)lMatchKeyMappings.get(i-1);
        String sMatchKeyColumnName = DBMSNamesUtil.getQuotedColumnName(matchColumn, codeSegment.isQuoting(), false /*do not escape*/);
        if (i == 1) {
          codeSegment.addSourceCode("where m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
        }
        else if(i != 1) {
          codeSegment.space(6).addSourceCode("m." + sMatchKeyColumnName + " = " + "t." + sMatchKeyColumnName);
        }
        if (i < lMatchKeyMappings.size()) {
          codeSegment.addSourceCode(" and ");
        }
        else if (i == lMatchKeyMappings.size()) {
          codeSegment.addSourceCode(");");
        }
        codeSegment.newLine();
      }        
    }
            
    codeSegment.unIndent(3);
    codeSegment.addSourceCode("quit;").newLine()
               .addSourceCode("%rcSet(&syscc);").newLine()
               .unIndent()
               .addSourceCode("%end;").newLine(2);
    
    //append the new records to the target table
    codeSegment.addCommentLine("target table - append new rows")
               .addSourceCode("%if &etls_new_rows ge 1 %then").newLine()
               .addSourceCode("%do;").newLine()
               .indent();

    // The new records table carries compare_digest on top of the target columns. FORCE lets PROC
    // APPEND proceed despite such differences.
    codeSegment.addSourceCode("proc append base = ").addSourceCode(sTargetTableName)
                                    .addSourceCode(getTableOptionObject(m_oTargetTable, false).getTableOptions(true,                                                                   
                                                                                                               null,
                                                                               codeSegment.getCurrentServer())).newLine()
               .space(12).addSourceCode("data = ")
                                    .addSourceCode(sNewRcdsTable)
                                    .addSourceCode(getTableOptionObject(m_oCompareTable.getNewRcdsTable(), false).
                                                 getTableOptions(true,                                                                   
                                                                 null,
                                                                 codeSegment.getCurrentServer()))
                                    .addSourceCode(" force nowarn;").newLine()
               .addSourceCode("run;").newLine()
               .addSourceCode("%rcSet(&syscc);").newLine()
               .unIndent()
               .addSourceCode("%end;").newLine(2);

    m_oTargetTable.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, m_oTargetTable);
    return codeSegment;
  }

  /**
   * This generates the generate max key code segment
   * @param codeSegment
   * @throws CodegenException
   * @throws MdException
   * @throws RemoteException
   * @throws BadServerDefinitionException
   * @throws BadLibraryDefinitionException
   * @throws ServerException
   */
  protected void generateMaxKey(ICodeSegment codeSegment, IColumn maxKeyColumn, ITextExpression maxKeyRowSelector, boolean isNextKeyValue, boolean isUpdateMaxKeyLookupTable)
  throws CodegenException,
         MdException,
         RemoteException,
         BadServerDefinitionException,
         BadLibraryDefinitionException,
         ServerException
  {
    
    codeSegment.addSectionComment("get the maximum surrogate key value");
    
    if (!isUpdateMaxKeyLookupTable){
      IPhysicalTable table = (IPhysicalTable)maxKeyColumn.getTable();
      String sReadOnlyOptions = table.getReadTableOptions(true);

      // etls_maxkey starts at -1, and SELECT INTO replaces it with the column maximum. COMPRESS
      // strips the blanks that the best32. format pads in front, so a maximum of 250 arrives as
      // 250. When the table has no rows, MAX returns a missing value and the macro variable
      // becomes a period, which the check at the end turns into 0.
      codeSegment.addSourceCode("%let " + MAX_KEY_MACRO + " = " + "-1;").newLine(2)
                 .addSourceCode("proc sql noprint;").newLine()
                 .indent()
                 .addSourceCode("select compress(put(max(" + maxKeyColumn.getColumnName(codeSegment) + "), best32." + "))").newLine()
                 .indent()
                 .addSourceCode("into :" + MAX_KEY_MACRO).newLine()
                 .unIndent()
                 .addSourceCode("from " + table.getFullNameQuotedAsNeeded(codeSegment));
      
      if (sReadOnlyOptions.length() > 0) {
        codeSegment.newLine().addSourceCode(sReadOnlyOptions).newLine();
      }
      
      if (maxKeyRowSelector != null) {
        String whereClause = maxKeyRowSelector.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
        if (whereClause.length() > 0) {
          codeSegment.newLine().addSourceCode("where " + whereClause);
        }
      }
      
      codeSegment.addSourceCode(";").newLine()
                 .unIndent()
                 .addSourceCode("quit;").newLine(2);
              
      // the lookup table holds the next key value, so step back to the current maximum
      if (isNextKeyValueInGenKey() && !getMaxKeyColumn().getTable().equals(m_oTargetTable)) {
        codeSegment.addCommentLine("subtract 1 to obtain next surrogate key value")
        .addSourceCode("%let " + MAX_KEY_MACRO + " = " + "%eval(&" + MAX_KEY_MACRO + " - 1);").newLine(2)
                   .unIndent();
      }
    }
    else if(isUpdateMaxKeyLookupTable){
      // Update mode runs after the target table has been loaded. It re-reads the maximum of the
      // surrogate key column in the target, so the lookup table receives the keys just assigned
      // and not the value read before the load.
      codeSegment.addSourceCode("%let " + MAX_KEY_MACRO + " = " + "-1;").newLine(2)
      .addSourceCode("proc sql noprint;").newLine()
      .indent()
      .addSourceCode("select compress(put(max(" + getGenerateKeyColumn().getColumnName(codeSegment) + "), best32." + "))").newLine()
      .indent()
      .addSourceCode("into :" + MAX_KEY_MACRO).newLine()
      .unIndent()
      .addSourceCode("from " + m_oTargetTable.getFullNameQuotedAsNeeded(codeSegment) + ";").newLine()
      .unIndent()
      .addSourceCode("quit;").newLine(2);
    }
    
    // A period means MAX found no rows. Setting the macro variable to 0 lets the key expression
    // start new keys at 1.
    codeSegment.addCommentLine("if " + MAX_KEY_MACRO + " value is missing then set it to zero.")
    .addSourceCode("%if (&" + MAX_KEY_MACRO + " eq .)").newLine()
    .indent()
               .addSourceCode("%then %let " + MAX_KEY_MACRO + " = 0;")
               .newLine(2)
               .unIndent();
    return;
  }

  /**
   * This generates code to update the Max Key Lookup Table.
   * @param codeSegment
   * @param maxKeyColumn
   * @param maxKeyRowSelector The where clause for the Max Key generation.
   * @throws BadServerDefinitionException
   * @throws CodegenException
   * @throws MdException
   * @throws RemoteException
   * @throws BadLibraryDefinitionException
   * @throws ServerException
   */
  protected void generateUpdateMaxKeyLookupTable(ICodeSegment codeSegment, IColumn maxKeyColumn, ITextExpression maxKeyRowSelector)
  throws BadServerDefinitionException,
         CodegenException,
         MdException,
         RemoteException,
         BadLibraryDefinitionException,
         ServerException
  {
     // This is the mirror of the subtraction in generateMaxKey. After a load whose maximum key is
     // 150, the lookup table stores 151, and the next run subtracts 1 to get back to 150.
     if (isNextKeyValueInGenKey()) {
       codeSegment.addCommentLine("add 1 to obtain next surrogate key value")
                   .addSourceCode("%let " + MAX_KEY_MACRO + " = " + "%eval(&" + MAX_KEY_MACRO + " + 1);").newLine(2)
                  .unIndent();
     }

    codeSegment.addSectionComment("update surrogate key lookup table")
               .addSourceCode("proc sql;").newLine()
               .indent()
               .addSourceCode("update " + m_oMaxLookupTable.getFullNameQuotedAsNeeded(codeSegment)).newLine()
               .indent();
    // With a row selector, only the selected rows of the lookup table get the new value. Without
    // one, every row of the lookup table is set to etls_maxkey.
    if (maxKeyRowSelector != null){
      codeSegment.addSourceCode("set " + maxKeyColumn.getColumnName(codeSegment.isQuoting()) +
                                 " = &" + MAX_KEY_MACRO);
      String whereClause = maxKeyRowSelector.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
      if (whereClause.length() > 0) {
        codeSegment.newLine().addSourceCode("where " + whereClause);
      }
      codeSegment.addSourceCode(";");
    }
    else if(maxKeyRowSelector == null){
      codeSegment.addSourceCode("set " + maxKeyColumn.getColumnName(codeSegment.isQuoting()) +
                                 " = &" + MAX_KEY_MACRO + ";");
    }
    codeSegment.newLine()
               .unIndent(2)
               .addSourceCode("quit;").newLine()
               .genRCSetCall("&syscc");
    return;
  }
  

  
  /**
   * This method is used to return the list of ignore columns
   * @return List
   * @throws MdException
   * @throws RemoteException
   */
  public List getIgnoreColumnList()
  throws MdException, RemoteException
  {
    List ignoreColumnList = new ArrayList();
        
    // compare_digest, the surrogate key and the date stamp columns are filled by the transform
    // itself, not taken from the source.
    IColumn compareDigestColumn = getModel().getObjectFactory().createNewColumn(getID());
    compareDigestColumn.setName("compare_digest");
    compareDigestColumn.setLength(32);
    compareDigestColumn.setType(0);
    compareDigestColumn.setInformat("$32.");
    compareDigestColumn.setFormat("$32.");
    compareDigestColumn.setNullable(false);
    ignoreColumnList.add(compareDigestColumn);

    if (hasSurrogateKey() && getGenerateKeyColumn() != null){
      ignoreColumnList.add(getGenerateKeyColumn());
    }
                         
    if ((isUseLoadTime()) && (getLoadTimeColumn() != null)){              
      ignoreColumnList.add(getLoadTimeColumn());
    }

    if ((isUseLastUpdate()) && (getLastUpdateColumn() != null)){              
      ignoreColumnList.add(getLastUpdateColumn());
    }
        
    return ignoreColumnList;
  }

  /** 
   * Generates code that creates a digest column used for SCD Type 1 comparisons
   * 
   * @param codeSegment The code segment to generate code with.
   * @param sourceDigest If true, creates source_digest. If false, creates compare_digest.
   * @return The code segment the code is written with.
   */

  public ICodeSegment generateDigest(ICodeSegment codeSegment, boolean sourceDigest) 
  throws RemoteException, 
         MdException{
    
    StringBuffer sbDigest = new StringBuffer();
    
    if(sourceDigest){
      // The digest is MD5 over the compare column values joined by CATQ with a blank delimiter,
      // printed with $hex32. as 32 hex characters. That is the length given to every
      // compare_digest column. CATQ quotes items that contain the delimiter, so the values "a
      // b","c" and "a","b c" give different digests.
      sbDigest.append("source_digest" + " = put(md5(catq(' ', ");
      sbDigest.append(codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getCompareColumnsMappings(), false), " ", false, ",").trim());
    }
    else{
      sbDigest.append("compare_digest" + " = put(md5(catq(' ', ");
      // Both branches use the same compare column list and expression. source_digest and
      // compare_digest therefore agree whenever the compared values agree.
      sbDigest.append(codeSegment.makeColumnList(m_oCompareTable.getColumnList(m_oCompareTable.getCompareColumnsMappings(), false), " ", false, ",").trim());
    }
    
    sbDigest.append(")), $hex32.);");
        
    codeSegment.addCommentLine("create digest");
    codeSegment.addSourceCode(sbDigest).newLine();
    
    return codeSegment;
  }
    
  /**
   * Creates the option model used by this transform.
   * 
   * @return The prompt model for the SCD Type 1 transform options.
   */
  protected IPromptModel createOptionModel() throws IOException, 
                                              ParserConfigurationException, 
                                              SAXException, 
                                              FileNotFoundException,
                                              ServerConnectionException,
                                              ServiceException,
                                              MdException {
    return new cSCDType1OptionModel(this);
  }
  
  /**
   * The prompt model that defines the options for the SCD Type 1 transform.
   */
  protected class cSCDType1OptionModel extends BaseLoaderPromptModel implements IPromptModel {
    /**
     * Creates the prompt model for the SCD Type 1 transform
     * 
     * @param transform The transform that owns the options.
     */
    public cSCDType1OptionModel(SCDType1TransformModel transform) throws IOException, 
                                                            ParserConfigurationException, 
                                                            SAXException, 
                                                            FileNotFoundException,
                                                            ServerConnectionException,
                                                            ServiceException,
                                                            MdException{
      super(transform.getModel(), transform);
    }  
   
    protected PromptGroupInterface getPromptGroup() throws IOException, 
                                                           ParserConfigurationException, 
                                                           SAXException, 
                                                           FileNotFoundException {
      PromptGroupInterface grp = super.getPromptGroup();
      // The SCD template group is combined with the base loader group.
      PromptGroupInterface templateGroup = createPromptGroup(cSCDType1OptionModel.class.getResource("res/Options_SCDType1_Template.xml"));
      return combinePromptGroups(templateGroup, grp);
    }
  
    /**
     * Sets the option values from the transform object model
     */
    protected void setValuesFromModel() throws RemoteException, 
                                               MdException,
                                               ServiceException,
                                               ServerConnectionException{
      super.setValuesFromModel();
      
      SCDType1TransformModel transform = (SCDType1TransformModel)getOwner();
      ICompareTables compare = transform.getCompareTablesObject();
      
      if(compare != null) {
        // YES and NO are the exact strings promptValueChanged compares against.
        setOptionValue("DataHash", compare.useDataHashStep() ? OPTIONS_TRUE : OPTIONS_FALSE);
        setOptionValue("HashExp", Integer.valueOf(compare.getHashInternalTableSize()));
      }
      
      setOptionValue("UpdateDateColumn", transform.getLastUpdateColumn());
      setOptionValue("UpdateDateExpression", transform.getLastUpdateExpression());
    }
    
    /**
     * Creates a model change listener that listens for changes in the 
     * business model and propogates them to the option model.
     * 
     * @return the new model change listener.
     */
    protected IModelListener createModelListener() {
      return new cSCDType1ModelChangeListener((SCDType1TransformModel)getOwner());
    }

    /**
     * Creates a prompt value change listener that handles when things 
     * in the option model change and updates the business model
     * accordingly.
     * 
     * @return the new propmt value change listener.
     */
    public IPromptValueChangeListener createChangeListener() {
      return new cSCDType1TransformValueChangedListener((SCDType1TransformModel)getOwner(), 
                                                                     this);
    }
    
    /**
     * Fixes the prompt definition.  The load time and update date column
     * prompts are fixed against the target table of this transform.
     * @param definition
     * @throws RemoteException
     * @throws ServiceException
     * @throws MdException
     * @throws ServerConnectionException
     */
    public void fixDefinition(IPromptDefinitionValue definition) throws RemoteException, ServiceException, MdException, ServerConnectionException
    {
        if (definition == null)
            return;
        
        if (!isFixDefinitionsEnabled())
        {
          return;
        }
        
        // Date column prompts are limited to the target table. Without a target table, they get no
        // data target at all.
        if("LoadTime".equals(definition.getName()) || "UpdateDateColumn".equals(definition.getName()))
        {
            SCDType1TransformModel transform = (SCDType1TransformModel)getOwner();

            DataSourceInterface table = this.getDataProvider().getPromptDataTarget(transform.getTargetTable());
            
            DataSourceInterface[] targets = table != null ? new DataSourceInterface[]{table} : new DataSourceInterface[0];
            
            definition.fixDefinition(this.getDataProvider().getPromptDataSources(), targets /* data targets*/, this.getDataProvider());
        }
        else
            super.fixDefinition(definition);
    }

    /**
     * Listens for changes in the business model and propogates them
     * to the option prompt model.
     */
    private class cSCDType1ModelChangeListener
      extends BaseLoaderModelListener
    {
      public cSCDType1ModelChangeListener(SCDType1TransformModel transform) {
        super(transform, cSCDType1OptionModel.this);
      }

      public void modelChanged(ModelEvent ev) {
        // Only events from this transform are handled.
        if(ev.getModelObject() != this.getModelObject()) {
          return;
        }
        
        super.modelChanged(ev);

        // Listening is turned off so that the setOptionValue calls do not feed back into the
        // model. The finally block turns it on again.
        getPromptModel().setListeningForChanges(false);

        String type = ev.getType();
        
        try {
          // Sync the portion of options reflecting compare table options
          ICompareTables compare = SCDType1TransformModel.this.getCompareTablesObject();
          if(compare != null) {
            if(type.equals("CompareTablesTransformModel:UseHashObjectChanged")) {
              cSCDType1OptionModel.this.setOptionValue("DataHash", compare.useDataHashStep() ? OPTIONS_TRUE : OPTIONS_FALSE);
            }
            else if(type.equals("CompareTablesTransformModel:HashExpChanged")) {
              cSCDType1OptionModel.this.setOptionValue("HashExp", Integer.valueOf(compare.getHashInternalTableSize()));
            }
          }
          
          if(type.equals("SCDType1TransformModel:LastUpdateColumnChanged")) {
            cSCDType1OptionModel.this.setOptionValue("UpdateDateColumn", SCDType1TransformModel.this.getLastUpdateColumn());
          }
          else if(type.equals("SCDType1TransformModel:LastUpdateExpressionChanged")) {
            cSCDType1OptionModel.this.setOptionValue("UpdateDateExpression", SCDType1TransformModel.this.getLastUpdateExpression());
          }
          
        }
        catch(RemoteException exc) {
          ModelLogger.getDefaultLogger().error("RemoteException",exc);
        }
        catch(MdException exc) {
          ModelLogger.getDefaultLogger().error("MdException",exc);
        }
        catch(ServerConnectionException exc) {
          ModelLogger.getDefaultLogger().error("ServerConnectionException",exc);
        }
        catch(ServiceException exc) {
      	  ModelLogger.getDefaultLogger().error("ServiceException",exc);
        }
        finally {
          getPromptModel().setListeningForChanges(true);
        }
      }
    }

    /**
     * Updates the business model when something in the option prompt model
     * changes.
     */
    private class cSCDType1TransformValueChangedListener
      extends BaseLoaderTransformValueChangedListener
    {
      public cSCDType1TransformValueChangedListener(SCDType1TransformModel transformModel,
                                                            IPromptModel promptModel) {
        super(transformModel, promptModel);
      }
      
      public void promptValueChanged(PromptValueChangeEventInterface event) {
        if(!isListeningForChanges()) {
          return;
        }

        getOwner().getModel().startCompoundUndoable();
        try {
          super.promptValueChanged(event);
    
          PromptDefinitionInterface def = event.getPromptDefinition();
          String optionName = def.getPromptName();
          Object value = m_model.getOptionValue(def.getPromptName());
          // A null value becomes an empty string, so the equals and toString calls below are
          // always safe to make.
          if(value == null) {
            value = "";
          }
    
          // Sync the portion of options reflecting compare table options
          ICompareTables compare = SCDType1TransformModel.this.getCompareTablesObject();
    
          if(compare != null) {
            if(optionName.equals("DataHash")) {
              compare.setUseDataHashStep(value.equals(OPTIONS_TRUE));
            }
            else if(optionName.equals("HashExp")) {
              // new Integer throws NumberFormatException for non-numeric text. The finally block
              // still ends the compound edit.
              compare.setHashInternalTableSize(new Integer(value.toString()));
            }
          }
          
          if( optionName.equals("UpdateDateColumn") ) {
            // Any value that is not a column, including the empty string, clears the last update
            // column.
            if(value instanceof IColumn) {
              SCDType1TransformModel.this.setLastUpdateColumn((IColumn)value);
            }
            else {
              SCDType1TransformModel.this.setLastUpdateColumn(null);
            }
          }
          else if(optionName.equals("UpdateDateExpression")) {
            SCDType1TransformModel.this.setLastUpdateExpression(value.toString());
          }
        }
        finally {
          getOwner().getModel().endCompoundUndoable();
          // Listening is turned on again here, and the option model is marked changed even when
          // the update above threw.
          SCDType1TransformModel.this.getPromptModel().setListeningForChanges(true);
          cSCDType1OptionModel.this.setChanged(true);
        }
      }
    }
  }
  
  /**
   * Undo event for changing the target table.
   */
  private class SetTargetTableUndoable
    extends AbstractUndoableEdit
  {
    private IPhysicalTable m_newTargetTable;
    private IPhysicalTable m_oldTargetTable;
    private int m_iPort;
    
    public SetTargetTableUndoable(IPhysicalTable newTargetTable, 
                                  IPhysicalTable oldTargetTable,
                                  int portIndex) {
      m_newTargetTable = newTargetTable;
      m_oldTargetTable = oldTargetTable;
      m_iPort = portIndex;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setTargetTable(m_oldTargetTable, m_iPort);
    }
    
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setTargetTable(m_newTargetTable, m_iPort);
    }
    
    /**
     * die releases the table references held by the edit.
     */
    public void die() {
      super.die();
      m_newTargetTable = null;
      m_oldTargetTable = null;
    }
  }

  /**
   * Undo event when setting the has surrogate key value
   */
  private class SetHasSurrogateKeyUndoable extends AbstractUndoableEdit {

    private boolean m_oldValue;
    private boolean m_newValue;

    public SetHasSurrogateKeyUndoable(boolean oldValue, boolean newValue) {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setHasSurrogateKey(m_oldValue);
    }
        
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setHasSurrogateKey(m_newValue);
    }
  }
  
  /**
   * Undo event when setting the SurrogateKey column.
   */
  private class SetSurrogateKeyUndoable extends AbstractUndoableEdit {

    private IColumn m_oldColumn;
    private IColumn m_newColumn;

    public SetSurrogateKeyUndoable(IColumn oldColumn, IColumn newColumn) {
      m_oldColumn = oldColumn;
      m_newColumn = newColumn;
    }
    
    /**
     * Undo and redo only re-fire the change event. They do not restore the mapping's target.
     */
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.fireModelChangedEvent("SCDType1TransformModel:SurrogateKeyChanged", m_oldColumn);
    }
        
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.fireModelChangedEvent("SCDType1TransformModel:SurrogateKeyChanged", m_newColumn);
    }
    
    public void die() {
      super.die();
      m_oldColumn = null;
      m_newColumn = null;
    }
  }
  
  private class SetNewSurrogateKeyExpressionTextUndoable extends AbstractUndoableEdit {
    
    private String m_oldValue;
    private String m_newValue;
    
    public SetNewSurrogateKeyExpressionTextUndoable(String oldValue,  String newValue) {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }

    public void undo()
    {
      super.undo();
      // As with the surrogate key edit, only the event is re-fired. The expression text itself is
      // not reset.
      SCDType1TransformModel.this.fireModelChangedEvent("SCDType1TransformModel:NewSurrogateKeyExpressionTextChanged", m_oldValue);
      
    }
    
    public void redo()
    {
      super.redo();
      SCDType1TransformModel.this.fireModelChangedEvent("SCDType1TransformModel:NewSurrogateKeyExpressionTextChanged", m_newValue);
    }
  
  }
  
  private class SetGenerateMaxKeyCodeUndoable extends AbstractUndoableEdit 
  {
    
    private boolean m_oldValue;
    private boolean m_newValue;
    
    public SetGenerateMaxKeyCodeUndoable(boolean oldValue,  boolean newValue) 
    {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    public void undo()
    {
      super.undo();
      SCDType1TransformModel.this.setGenerateMaxKeyCode(m_oldValue);
      
    }
    
    public void redo()
    {
      super.redo();
      SCDType1TransformModel.this.setGenerateMaxKeyCode(m_newValue);
    }
           
        
  }
  
  /**
   * Undo event when setting the NextKeyValue in the GenerateKey value
   */
  private class SetNextAvailableKeyUndoable extends AbstractUndoableEdit {

    private boolean m_oldValue;
    private boolean m_newValue;

    public SetNextAvailableKeyUndoable(boolean oldValue, boolean newValue) {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setNextKeyValueInGenKey(m_oldValue);
    }
        
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setNextKeyValueInGenKey(m_newValue);
    }
  }
  
  /**
   * Undo event when setting the Max Key value to be stored in the lookup table
   */
  private class SetMaxKeyValueInLookupTableUndoable extends AbstractUndoableEdit {

    private boolean m_oldValue;
    private boolean m_newValue;

    public SetMaxKeyValueInLookupTableUndoable(boolean oldValue, boolean newValue) {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setUpdateTableWithMaxKey(m_oldValue);
    }
        
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setUpdateTableWithMaxKey(m_newValue);
    }
  }

  /**
   * Undo event when handling setting the source table.
   */
  private class SetSourceTableUndoable
    extends AbstractUndoableEdit
  {
    private IPhysicalTable m_newSourceTable;
    private IPhysicalTable m_oldSourceTable;
    
    public SetSourceTableUndoable(IPhysicalTable newSourceTable, 
                                  IPhysicalTable oldSourceTable) {
      m_newSourceTable = newSourceTable;
      m_oldSourceTable = oldSourceTable;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setSourceTable(m_oldSourceTable);
    }
    
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setSourceTable(m_newSourceTable);
    }
    
    public void die() {
      super.die();
      m_newSourceTable = null;
      m_oldSourceTable = null;
    }
  }

  /**
   * Undo event when setting the comparison table.
   */
  private class SetComparisonTableUndoable
    extends AbstractUndoableEdit
  {
    private IPhysicalTable m_newComparisonTable;
    private IPhysicalTable m_oldComparisonTable;
    
    public SetComparisonTableUndoable(IPhysicalTable newComparisonTable, 
                                      IPhysicalTable oldComparisonTable) {
      m_newComparisonTable = newComparisonTable;
      m_oldComparisonTable = oldComparisonTable;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setComparisonTable(m_oldComparisonTable);
    }
    
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setComparisonTable(m_newComparisonTable);
    }
    
    public void die() {
      super.die();
      m_newComparisonTable = null;
      m_oldComparisonTable = null;
    }
  }

  /**
   * Undo class for the update when setting the last update column.
   */
  private class SetLastUpdateColumnUndoable
    extends AbstractUndoableEdit
  {
    private IColumn m_oldLastUpdate;
    private IColumn m_newLastUpdate;
    
    public SetLastUpdateColumnUndoable(IColumn oldLastUpdate, 
                                   IColumn newLastUpdate) {
      m_oldLastUpdate = oldLastUpdate;
      m_newLastUpdate = newLastUpdate;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setLastUpdateColumn(m_oldLastUpdate);
    }
    
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setLastUpdateColumn(m_newLastUpdate);
    }
  }

  /**
   * Undo class for the update when setting the last update expression.
   */
  private class SetLastUpdateExpressionUndoable
    extends AbstractUndoableEdit
  {
    private String m_oldLastUpdateExpression;
    private String m_newLastUpdateExpression;
    
    public SetLastUpdateExpressionUndoable(String oldLastUpdateExpression, 
                                           String newLastUpdateExpression) {
      m_oldLastUpdateExpression = oldLastUpdateExpression;
      m_newLastUpdateExpression = newLastUpdateExpression;
    }
    
    public void undo() {
      super.undo();
      SCDType1TransformModel.this.setLastUpdateExpression(m_oldLastUpdateExpression);
    }
    
    public void redo() {
      super.redo();
      SCDType1TransformModel.this.setLastUpdateExpression(m_newLastUpdateExpression);
    }
  }

}
