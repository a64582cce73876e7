package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.SASSPDSType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.BaseLoaderModelListener;
import com.ralnoro.etl.models.job.impl.BaseLoaderPromptModel;
import com.ralnoro.etl.models.job.impl.BaseLoaderTransformValueChangedListener;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
* <p>SPDSTableLoaderTransformModel models the SPDS version of the Table Loader</p>
*/
public class SPDSTableLoaderTransformModel extends AbstractLoaderTransform
{
   /**
    * Used both as the transform class and as the static type ID, so the two always match.
    */
   private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.spdsloader.SPDSTableLoader";
   private static final String TRANSFORMATION_ROLE = "Loader:HIDE";
   private static final String ARM_DISPLAY_NAME = "SPDSLoader";

   private boolean m_bInTableLoaderRemove;
   private boolean m_bDropRecreateIndexesAfter;
   private boolean m_bDropRecreateIndexesBefore;
   private boolean m_bParallelIndexCreation;
   private int m_iGroupingLimit;

   // Change this if core loader stuff changes.
   private static final UsageVersion SPDS_LOADER_MODEL_VERSION =
      new UsageVersion(2, 1);

   /**
    * Sent when the Truncate Table option changes
    */
   public static final String TRUNCATE_TABLE_CHANGED = "SPDSTableLoaderTransformModel:TruncateTableChanged";

   /**
    * Sent when the Remove All Rows option changes
    */
   public static final String REMOVE_ALL_ROWS_CHANGED = "SPDSTableLoaderTransformModel:RemovaAllRowsChanged";

   /**
    * Sent when the Drop Table Refresh Type changes
    */
   public static final String DROP_TABLE_CHANGED = "SPDSTableLoaderTransformModel:DropTableChanged";

   /**
    * Sent when the Drop and Recreate Indexes After option changes
    */
   public static final String DROP_RECREATE_INDEXES_AFTER_CHANGED = "SPDSTableLoaderTransformModel:DropRecreateIndexesAfterChanged";

   /**
    * Sent when the Drop and Recreate Indexes Before option changes
    */
   public static final String DROP_RECREATE_INDEXES_BEFORE_CHANGED = "SPDSTableLoaderTransformModel:DropRecreateIndexesBeforeChanged";

   /**
    * Sent when the Parallel Index Creation option changes
    */
   public static final String PARALLEL_INDEX_CREATION_CHANGED = "SPDSTableLoaderTransformModel:ParallelIndexCreationChanged";

   /**
    * Sent when the Grouping Limit option changes
    */
   public static final String GROUPING_LIMIT_CHANGED = "SPDSTableLoaderTransformModel:GroupingLimitChanged";

   /**
    * Sent when the LoadType option changes
    */
   public static final String LOAD_TYPE_CHANGED = "SPDSTableLoaderTransformModel:LoadTypeChanged";

   /**
    * Sent when the Refresh Type option changes
    */
   public static final String REFRESH_TYPE_CHANGED = "SPDSTableLoaderTransformModel:RefreshTypeChanged";

   /**
    * Refresh type value for when Truncate should be performed on input DataObjects
    */
   public static final int REFRESH_TYPE_TRUNCATE = 0;

   /**
    * Refresh type value for when Remove All should be performed on input DataObjects
    */
   public static final int REFRESH_TYPE_REMOVE = 1;

   /**
    * Refresh type value for when the DataObject should be dropped and recreated
    */
   public static final int REFRESH_TYPE_DROP = 2;


   /**
    * Sent when the Data Table Options changes
    */
   public static final String DATA_TABLE_OPTIONS_CHANGED = "SPDSTableLoaderTransformModel:DataTableOptionsChanged";

   /**
    * Sent when the Macro Options changes
    */
   public static final String MACRO_OPTIONS_CHANGED = "SPDSTableLoaderTransformModel:MacroOptionsChanged";

   public static final String LOADTYPE_UPDATE = "Update";
   public static final String LOADTYPE_APPEND = "Append";
   public static final String LOADTYPE_REFRESH = "Refresh";

   private static final String PROPERTY_NAME_INDEX_BEFORE = "RecreateIndex";
   private static final String PROPERTY_NAME_INDEX_AFTER = "RecreateIndexAfter";
   private static final String PROPERTY_NAME_PARALLEL_INDEXES = "ParallelIndex";
   private static final String PROPERTY_NAME_GROUPING_LIMIT = "ParallelGroup";
   private static final String DATATABLE_OPTIONS = "DataTableOptions";
   private static final String PROPERTY_NAME_LOAD_TYPE = "LoadType";
   private static final String PROPERTY_NAME_REMOVE = "Remove";
   private static final String PROPERTY_NAME_TRUNCATE = "Truncate";
   private static final String PROPERTY_NAME_DROP = "Drop";

   private String m_sDefaultLoadType = "Refresh";

   private String m_sDataTableOptions;
   private String m_sLoadType;
   private int m_iRefreshType;

   private cSPDSLoaderOptionModel m_spdsOptionModel;

   /**
    * Constructor.
    *
    * @param sID the new model's id
    * @param model the model
    */
   public SPDSTableLoaderTransformModel(String sID, IModel model)
   {
      super(sID, model);
      // Row counts are collected only for the target table.
      super.setCollectSourceTableRowCounts(false);
      super.setCollectTargetTableRowCounts(true);

      // Registers the condition action sets this loader can trigger. The code generator checks the
      // matching DIS_C conditions.
      createConditionActionSetTemplates();

      ModelLogger.getDefaultLogger().debug("here is the spds loader");

      m_bInTableLoaderRemove = false;
      m_bDropRecreateIndexesBefore = false;
      m_bDropRecreateIndexesAfter = false;
      m_bParallelIndexCreation = false;
      m_iGroupingLimit = 0;
      m_sLoadType = m_sDefaultLoadType;

      m_sDataTableOptions = "";
   }

   /**
   * Gets the current model version.
   *
   * @return the current model version
   */
   public UsageVersion getModelVersion()
   {
      return SPDS_LOADER_MODEL_VERSION;
   }

   /**
   * Gets the internationalized name of the model.
   *
   * @return the internationalized name
   */
   protected String getDefaultName()
   {
      return RB.getStringResource("SPDSTableLoaderTransformModel.Name.txt");
   }

   /**
   * Adds the default settings to the OMR.
   *
   * @exception MdException if there is an OM error
   * @exception RemoteException if there is a middle tier error
   */
   public void addDefaultSettings() throws MdException, RemoteException
   {
      loadConditionActionSetTemplatesFromOMR();
   }

   /**
   * Save this transform to the OMR.
   *
   * @param omr the OMR that is being saved to
   * @exception MdException if there is an OM error
   * @exception RemoteException if there is a middle tier error
   */
   public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
   {
      // The macro option model keeps its own changed flag, so it is saved even when this transform
      // is unchanged.
      if (!isChanged())
      {
      	if(getSPDSMacroOptionModel().isChanged())
      		getSPDSMacroOptionModel().saveToOMR(omr);
         return;
      }

      // Superclass save
      super.saveToOMR(omr);

      // Every option is written as a string in OPTIONS with kind 2, the same kind loadFromOMR
      // treats as current storage.
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_LOAD_TYPE, PROPERTY_NAME_LOAD_TYPE, "", m_sLoadType, 12, 2);
      String sOption = setBooleanValue(isDropRecreateIndexesBeforeSet());
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_BEFORE, PROPERTY_NAME_INDEX_BEFORE, "", sOption, 12, 2);

      sOption = setBooleanValue(isDropRecreateIndexesAfterSet());
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_AFTER, PROPERTY_NAME_INDEX_AFTER, "", sOption, 12, 2);
      sOption = setBooleanValue(isParallelIndexCreationSet());
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_PARALLEL_INDEXES, PROPERTY_NAME_PARALLEL_INDEXES, "", sOption, 12, 2);
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_GROUPING_LIMIT, PROPERTY_NAME_GROUPING_LIMIT, "", String.valueOf(getGroupingLimit()), 12, 2);

      //Remove property
      sOption = setBooleanValue(getRefreshType() == SPDSTableLoaderTransformModel.REFRESH_TYPE_REMOVE);
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_REMOVE, PROPERTY_NAME_REMOVE, "", sOption, 12, 2);
      //Truncate property
      sOption = setBooleanValue(getRefreshType() == SPDSTableLoaderTransformModel.REFRESH_TYPE_TRUNCATE);
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_TRUNCATE, PROPERTY_NAME_TRUNCATE, "", sOption, 12, 2);
      //Drop property
      sOption = setBooleanValue(getRefreshType() == SPDSTableLoaderTransformModel.REFRESH_TYPE_DROP);
      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_DROP, PROPERTY_NAME_DROP, "", sOption, 12, 2);

      // Saved with kind 1 and no set name, which matches the read in loadFromOMR.
      savePropertyToOMR(omr, "", DATATABLE_OPTIONS, DATATABLE_OPTIONS, DATATABLE_OPTIONS, getDataTableOptions(), 12, 1);

// Save the spdsOptionModel
 	getSPDSMacroOptionModel().saveToOMR(omr);
      // Cleared only after every property and the option model are written. If one of them throws,
      // the model stays changed.
      setChanged(false);
   }

   /**
   * Restores the state of the transform from the OMR.  This method
   * should:
   * <ol>
   *   <li>call super version</li>
   *   <li>Load properties</li>
   *   <li>then set changed to true.</li>
   * </ol>
   *
   * You should first read all the properties, setting the booleans
   * and other state members on this object.  Afterwards, if properties
   * did not exist in the OMR, they should be set to defaults.
   *
   * This method is also responsible for loading the contents of the 
   * option model.
   *
   * @param omr the OMR that is being loaded from
   * @exception MdException if there is an OM error
   * @exception RemoteException if there is a middle tier error
   */
   public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
   {
      // Perform the super load method
      super.loadFromOMR(omr);

	  TransformationStep step = (TransformationStep)omr.acquireOMRObject(this);

	  PropertySet mdoSet = findPropertySet(omr, step, "OPTIONS", 2);

      // Property storage kinds 0 and 2 are told apart by the Truncate property alone: found under
      // kind 0 means the options sit in the old storage and must be moved, found under kind 2
      // means they are already current, found under neither means none were saved.
      boolean bTruncateSetProperly = false;
      boolean bTruncateSetImproperly = false;
      boolean bTruncatePropertyMissing = true;
    
		  if ( mdoSet != null )
		  {
	         Property mdoProperty = findProperty(omr, step, "OPTIONS", PROPERTY_NAME_TRUNCATE, 0);
	    
	         if ( mdoProperty != null )
	         {
	             bTruncateSetImproperly = true;
	             bTruncatePropertyMissing = false;
	         }
	    	 else
	         {
	             mdoProperty = findProperty(omr, step, "OPTIONS", PROPERTY_NAME_TRUNCATE, 2);
	             if ( mdoProperty != null )
	             {
	                 bTruncateSetProperly = true;
	                 bTruncatePropertyMissing = false;
	             }
	         }
	     }
     
    	     
      String sPropVal = "";
      // With no Truncate property, or no OPTIONS set at all, the refresh type falls back to
      // Truncate. On a fresh model m_iRefreshType is already 0 (Truncate), so setRefreshType
      // returns at once and fires no event.
      if ( bTruncatePropertyMissing )
      {
          //set refresh type to truncate by default
          m_sLoadType = m_sDefaultLoadType;
          setRefreshType(REFRESH_TYPE_TRUNCATE);
      }
	
    	    
	  // Old storage: every option is read with kind 0, the kind 0 properties are deleted, and then
	  // each is looked up again with kind 2. The values read in this branch are kept in the
	  // fields, and setChanged(true) at the end makes the next save write them into the new
	  // storage.
	  if ( bTruncateSetImproperly )
	  {
          // load the properties from the old storage, then delete them
          // and store them again in the new storage

      	  m_sLoadType = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_LOAD_TYPE, m_sDefaultLoadType, 0);

          if ( !bTruncatePropertyMissing )
          {
              boolean bRefreshTypeSet = false;
              
              // The three flags are checked in the order Remove, Truncate, Drop, and each YES
              // overrides the one before. If Remove and Drop are both YES, Drop wins. If none is
              // YES, Drop is used.
              sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_REMOVE, "NO", 0);
              if(sPropVal.equals("YES"))
              {
                  setRefreshType(REFRESH_TYPE_REMOVE);
                  bRefreshTypeSet = true;
              }

              sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_TRUNCATE, "NO", 0);
              if(sPropVal.equals("YES"))
              {
                  setRefreshType(REFRESH_TYPE_TRUNCATE);
                  bRefreshTypeSet = true;
              }
              
              sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_DROP, "NO", 0);
              if(sPropVal.equals("YES"))
	      {
                  setRefreshType(REFRESH_TYPE_DROP);
                  bRefreshTypeSet = true;
	      }
              
              if( !bRefreshTypeSet ) // set the default value REFRESH_TYPE_DROP
              {
              
                 setRefreshType(REFRESH_TYPE_DROP);
              }
          }   

	      sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_BEFORE, "NO", 0);
	      m_bDropRecreateIndexesBefore = getBooleanValue(sPropVal);
	      sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_AFTER, "NO", 0);
	      m_bDropRecreateIndexesAfter = getBooleanValue(sPropVal);
	      sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_PARALLEL_INDEXES, "NO", 0);
	      m_bParallelIndexCreation = getBooleanValue(sPropVal);
	      sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_GROUPING_LIMIT, "0", 0);
	      m_iGroupingLimit = getIntValue(sPropVal);
	      
	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_LOAD_TYPE);
	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_BEFORE);           
	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_AFTER);      
	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_PARALLEL_INDEXES);      	     
	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_GROUPING_LIMIT);

	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_REMOVE);
	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_TRUNCATE);
	      deletePropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_DROP);
        
	      //saving new properties
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_LOAD_TYPE, m_sDefaultLoadType, 2);	     
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_REMOVE, "NO", 2);
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_TRUNCATE, "NO", 2);
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_DROP, "NO", 2);
	          
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_BEFORE, "NO", 2);
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_AFTER, "NO", 2);
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_PARALLEL_INDEXES, "NO", 2);
	      loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_GROUPING_LIMIT, "0", 2);
	
	  
	  }else
	  {
           // Current storage: the same reads as the old storage branch, but with kind 2 and with
           // nothing deleted or rewritten.
           m_sLoadType = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_LOAD_TYPE, m_sDefaultLoadType, 2);

           if ( !bTruncatePropertyMissing )
           {
               boolean bRefreshTypeSet = false;
              
               sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_REMOVE, "NO", 2);
               if(sPropVal.equals("YES"))
               {
                  setRefreshType(REFRESH_TYPE_REMOVE);
                  bRefreshTypeSet = true;
               }

               sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_TRUNCATE, "NO", 2);
               if(sPropVal.equals("YES"))
	      	{
                  setRefreshType(REFRESH_TYPE_TRUNCATE);
                  bRefreshTypeSet = true;
	      	}
              
               sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_DROP, "NO", 2);
               if(sPropVal.equals("YES"))
	      	{
                  setRefreshType(REFRESH_TYPE_DROP);
                  bRefreshTypeSet = true;
	      	}
              
               if( !bRefreshTypeSet ) // set the default value REFRESH_TYPE_DROP
               {
                   setRefreshType(REFRESH_TYPE_DROP);
               }
           }

           sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_BEFORE, "NO", 2);
           m_bDropRecreateIndexesBefore = getBooleanValue(sPropVal); 
           sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_INDEX_AFTER, "NO", 2);
           m_bDropRecreateIndexesAfter = getBooleanValue(sPropVal);
           sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_PARALLEL_INDEXES, "NO", 2);
           m_bParallelIndexCreation = getBooleanValue(sPropVal);
           sPropVal = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_GROUPING_LIMIT, "0", 2);
	      m_iGroupingLimit = getIntValue(sPropVal);
	  }  
	      // Data table options live outside OPTIONS, with empty set name and kind 1, and are read
	      // in both branches.
	      setDataTableOptions(loadPropertyFromOMR(omr, "", DATATABLE_OPTIONS, "", 1));
//Load the SPDS Macros for display
	  getSPDSMacroOptionModel().loadFromOMR(omr);
      // Marked changed after loading, so the first saveToOMR always writes every property,
      // including any moved from the old storage.
      setChanged(true);
   }

   protected void createConditionActionSetTemplates()
   {
      getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETDATAMODIFIED");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLECREATED");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLEDROPPED");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLETRUNCATED");
   }

   /**
    * The comparison is case sensitive: only "YES" gives true, so "yes" or "Y" read as false.
    */
   private boolean getBooleanValue(String propertyValue )
   {
      if ( propertyValue.equals("YES") )
         return true;
      else
         return false;
   }

   private String setBooleanValue(boolean boolValue )
   {
      if ( boolValue )
         return "YES";
      else
         return "NO";
   }

   /**
    * A stored value that is not a plain integer throws NumberFormatException out of loadFromOMR.
    * Unlike setGroupingLimit(String), there is no fallback to 0.
    */
   private int getIntValue(String propertyValue)
   {
      return Integer.valueOf(propertyValue).intValue();
   }


   /**
   * Loaders have no work tables, so nothing is saved.
   *
   * @param omr the omr
   *
   * @exception MdException if there is an OM error
   * @exception RemoteException if there is a middle tier error
   */
   protected void saveWorkTablesToOMR(OMRAdapter omr) throws MdException, RemoteException
   {
   }

   /**
    * When necessary, create an this transform's option model.
    *
   * @return the prompt model
   *
   * @exception IOException if there is a problem
   * @exception ParserConfigurationException if there is a problem
   * @exception SAXException if there is a xml parsing problem
   * @exception FileNotFoundException if there is a FileNotFoundException
   * @exception ServerConnectionException if there is a ServerConnectionException
   * @exception ServiceException if there is a ServiceException
   * @exception MdException  if there is a MdException
    */
   protected IPromptModel createOptionModel() throws IOException,
      ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
   {
      // Kept in a field so the save, load and ID update paths can reach the SPDS specific model.
      m_spdsOptionModel = new cSPDSLoaderOptionModel(getModel(), this);
      return m_spdsOptionModel;
   }
   
    /**
     * Returns null until createOptionModel has run. saveToOMR, loadFromOMR, updateIDs and
     * loadMacroValues dereference it, so they need that to have happened first.
     */
    protected IPromptModel getSPDSMacroOptionModel()
    {
        return m_spdsOptionModel;
    }

   /**
    * Calls super version, and then also replaces option model IDs
    * 
    */
   public void updateIDs(Map mapIDs)
   {
      super.updateIDs(mapIDs);
      // The option model holds its own IDs, so it has to be remapped along with the transform.
      getSPDSMacroOptionModel().updateIDs(mapIDs);
   }
   
    /**
     * Utilty static method for getting the type ID for this transformation.
     *
   * @return the ID used within the Java services for this type
     */
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

   /**
    * internal class for the run method and possibly others to use
    *
   * @return the class for this transformation.
    */
   protected String getTransformClass()
   {
      return TRANSFORMATION_CLASS;
   }
      
    /**
     * internal role for the run method and possibly others to use
    *
   * @return the role for this transformation.
     */
   protected String getTransformRole()
   {
      return TRANSFORMATION_ROLE;
   }

   /**
   * Returns the model type as a name suitable for display (already localized)
   *
   * To copy this javadoc comment, use the following statement:
   * {@inheritDoc}
   *
   * @return the model type as a name suitable for display
   */
   public String getDisplayType()
   {
      return RB.getStringResource("SPDSTableLoaderTransformModel.DisplayType.txt");
   }

   /**
   * Returns an absolute name for this transform.
   *
   * @return the absolute name
   */
   public String getAbsoluteName()
   {
      return ARM_DISPLAY_NAME;
   }

   /**
   * Gets whether the add work table button should be enabled.
   *
   * To copy this javadoc comment, use the following statement:
   * {@inheritDoc}
   *
   * @return whether the add work table button should be enabled
   */
   public boolean isAddWorkTableAvailable()
   {
      // Work tables are never offered. addNewWorkTable throws and getWorkTables returns an empty
      // array.
      return false; // Disable table buttons for spds.
   }

   public IWorkTable addNewWorkTable()
   {
      throw new UnsupportedOperationException("Loader doesnt support work tables");
   }

   public void removeDataTarget(IDataObject target)
   {
      // A call made while super.removeDataTarget is still running returns at once, so any
      // re-entrant removal does nothing.
      if (m_bInTableLoaderRemove)
         return;

      // Wrap the undoable edits into a compound
      startCompoundUndoable();

      try
      {
         try
         {
            m_bInTableLoaderRemove = true;

          // Remove the data target
          super.removeDataTarget(target);

          // Turn off undoable's.

          boolean bOldUndoableSetting = getModel().isUndoSupported();
          getModel().setUndoSupported(false);

        //Re-enable undoable's if they were enabled, then end the compound edit

        getModel().setUndoSupported(bOldUndoableSetting);
         }
         finally
         {
            // Reset in a finally so a failed removal does not leave later removals blocked.
            m_bInTableLoaderRemove = false;
         }
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   protected void deleteWorkTablesFromOMR(OMRAdapter omr) throws MdException, RemoteException
   {
   }

   /**
    * Returns a list of all work tables of this transformation.
    *
   * @return a list of all work table
    */
   public IWorkTable[] getWorkTables()
   {
      //For loaders, should always return a junk array of no work tables
      return new IWorkTable[0];
   }

   /**
    * Gets the Data Table options as a string.
    *
   * @return the Data Table options as a string
    */
   public String getDataTableOptions()
   {
      return m_sDataTableOptions;
   }

   /**
    * Sets the Data Table options as a string.
    *
   * @param newDataTableOptions the options for generating the code
    */
   public void setDataTableOptions(String newDataTableOptions)
   {
      startCompoundUndoable();
      try
      {
         // The early return happens inside the try, so the compound edit is still ended by the
         // finally.
         if (m_sDataTableOptions.equals(newDataTableOptions))
            return;

         if (isUndoSupported())
            undoableEditHappened(new SetDataTableOptionsUndoable(m_sDataTableOptions, newDataTableOptions));

         m_sDataTableOptions = newDataTableOptions;

         fireModelChangedEvent(DATA_TABLE_OPTIONS_CHANGED, null);
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   private class SetDataTableOptionsUndoable extends AbstractUndoableEdit
   {

      private String m_oldsTableOptions;
      private String m_newsTableOptions;

      public SetDataTableOptionsUndoable(String oldsTableOptions, String newsTableOptions)
      {
         m_oldsTableOptions = oldsTableOptions;
         m_newsTableOptions = newsTableOptions;
      }

      /**
       * Undo and redo go back through the setter, so the change event fires again and the prompt
       * listeners pick up the restored value.
       */
      public void undo()
      {
         super.undo();
         setDataTableOptions(m_oldsTableOptions);
      }

      public void redo()
      {
         super.redo();
         setDataTableOptions(m_newsTableOptions);
      }
   }

   /**
    * Option model for this loader. It adds the SPDS template prompts to the base loader prompts
    * and keeps the DataTableOptions prompt in step with the transform.
    */
   protected class cSPDSLoaderOptionModel extends BaseLoaderPromptModel implements IPromptModel
   {
      public cSPDSLoaderOptionModel(IModel model, ILoaderTransform owner) throws IOException, ParserConfigurationException,
         SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
      {
         super(model, owner);
         
         // Option values are saved as strings rather than as typed values.
         setSaveValuesAsStrings(true);
      }
      
      protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException,
         FileNotFoundException
      {
         PromptGroupInterface grp = super.getPromptGroup();

         PromptGroupInterface templateGroup = createPromptGroup(cSPDSLoaderOptionModel.class.getResource("res/Options_SPDSTableLoader_Template.xml"));

         // The SPDS template group comes first, then the base group from the superclass.
         return combinePromptGroups(templateGroup, grp);
      }

      public IPromptValueChangeListener createChangeListener()
      {
         return new LoaderTransformStandardValueChangedListener((SPDSTableLoaderTransformModel)getOwner(), this);
      }

      protected IModelListener createModelListener()
      {
         return new cLoaderStandardModelListener((SPDSTableLoaderTransformModel)getOwner());
      }
      
      protected void setValuesFromModel() throws RemoteException, MdException, ServerConnectionException, ServiceException
      {
         super.setValuesFromModel();

         SPDSTableLoaderTransformModel tl = (SPDSTableLoaderTransformModel) getOwner();

         setOptionValue("DataTableOptions", tl.getDataTableOptions());
      }

      private class cLoaderStandardModelListener extends BaseLoaderModelListener
      {
         public cLoaderStandardModelListener(SPDSTableLoaderTransformModel transform)
         {
            super(transform, cSPDSLoaderOptionModel.this);
         }

         public void modelChanged(ModelEvent ev)
         {
            // Make sure we are still the current model for this.
            if (ev.getModelObject() != getModelObject())
               return; // no longer listening for stuff from old model.

            super.modelChanged(ev);

            // Listening is turned off while the prompt value is pushed in. Otherwise
            // setOptionValue would come back through promptValueChanged and call
            // setDataTableOptions again.
            getPromptModel().setListeningForChanges(false);
            String type = ev.getType();

            try
            {
               if( type.equals( DATA_TABLE_OPTIONS_CHANGED))
                  cSPDSLoaderOptionModel.this.setOptionValue("DataTableOptions", SPDSTableLoaderTransformModel.this.getDataTableOptions());
            }
            catch (RemoteException exc)
            {
               ModelLogger.getDefaultLogger().error("RemoteException", exc);
            }
            catch (MdException exc)
            {
               ModelLogger.getDefaultLogger().error("MdException", exc);
            }
            catch (ServerConnectionException exc)
            {
               ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
            }
            catch (ServiceException exc)
            {
               ModelLogger.getDefaultLogger().error("ServiceException", exc);
            }
            finally
            {
               getPromptModel().setListeningForChanges(true);
               cSPDSLoaderOptionModel.this.setChanged(true);
            }
         }
      }

      private class LoaderTransformStandardValueChangedListener
            extends BaseLoaderTransformValueChangedListener
      {
           public LoaderTransformStandardValueChangedListener(SPDSTableLoaderTransformModel transformModel, IPromptModel promptModel)
            {
                super(transformModel, promptModel);
            }

            public void promptValueChanged(PromptValueChangeEventInterface event)
            {
                if (!isListeningForChanges())
                    return;

                // The base handling and the DataTableOptions update form one compound edit, so a
                // single undo reverts both.
                ((IPersistableObject)getOwner()).getModel().startCompoundUndoable();

                try
                {
                    super.promptValueChanged(event);

                    PromptDefinitionInterface def = event.getPromptDefinition();
                    String optionName = def.getPromptName();
                    Object value = m_model.getOptionValue(def.getPromptName());
                    // A cleared prompt is stored as an empty string, so this path never passes
                    // null to setDataTableOptions.
                    if (value == null)
                        value = "";

                    if (optionName.equals("DataTableOptions"))
                        SPDSTableLoaderTransformModel.this.setDataTableOptions(value.toString());
                }
                finally
                {
                    ((IPersistableObject)getOwner()).getModel().endCompoundUndoable();
                }
            }
        }
   }

   /**
    * Only the first data target is used, and it must be an IPhysicalTable. With no target, a new
    * empty list is returned on each call.
    */
   public List getAvailableIndexes()
   {
	   if ( getDataTargetsCount() > 0)
       {
           IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
           	return dataTarget.getIndexesList();
       }
	   else
	   {
	       return new ArrayList(); // Empty List
	   }
   }


   /**
    * Sets the LoadType value for the transform.
    *
   * @param sValue The new string value for the LoadType. Can be
   * either "Update", "Append" or "Refresh"
    */
   public void setLoadType(String sValue)
   {
      // The comparison ignores case, so "append" counts as equal to a current "Append" and is a no
      // op. A null argument throws here.
      if( sValue.equalsIgnoreCase(m_sLoadType) )
         return;

      startCompoundUndoable();

      try
      {
         // LoadType string can be either "Update", "Append" or "Refresh", so check to see if the sValue
         // passed in is correct.
         if(sValue.equalsIgnoreCase(LOADTYPE_UPDATE) || sValue.equalsIgnoreCase(LOADTYPE_APPEND) || sValue.equalsIgnoreCase(LOADTYPE_REFRESH))
         {
            if(isUndoSupported())
               undoableEditHappened(new SetLoadTypeUndoable(m_sLoadType, sValue));

            // The value is stored as the matching constant, so isAppendLoadType, isRefreshLoadType
            // and isUpdateLoadType, which compare exactly, see it whatever the caller's casing.
            m_sLoadType = sValue.equalsIgnoreCase(LOADTYPE_UPDATE) ? LOADTYPE_UPDATE
               : sValue.equalsIgnoreCase(LOADTYPE_APPEND) ? LOADTYPE_APPEND : LOADTYPE_REFRESH;

            fireModelChangedEvent(LOAD_TYPE_CHANGED, null);
         }
         else
         {
            // Thrown inside the try, so the finally still ends the compound edit that was started
            // above.
            throw new IllegalArgumentException("LoadType value passed in not one of the allowed types");
         }
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   private class SetLoadTypeUndoable extends AbstractUndoableEdit
   {
      private String m_oldsLoadType;
      private String m_newsLoadType;

      public SetLoadTypeUndoable(String oldsType, String newsType)
      {
         m_oldsLoadType = oldsType;
         m_newsLoadType = newsType;
      }

      public void undo()
      {
         super.undo();
         setLoadType(m_oldsLoadType);
      }

      public void redo()
      {
         super.redo();
         setLoadType(m_newsLoadType);
      }
   }


   /**
    * Gets the LoadType.
    *
   * @return Returns a String of the LoadType.  Will be either "Update", "Append" or "Refresh".
    */
   public String getLoadType()
   {
      return m_sLoadType;
   }

   /**
    * Specifies whether the the model has the LoadType value set
    * to Append.
    *
   * @return true if LoadType is set to Append, otherwise false.
    */
   public boolean isAppendLoadType()
   {
      if(getLoadType().equals(LOADTYPE_APPEND))
         return true;
      else
         return false;
   }

   /**
    * Specifies whether the the model has the LoadType value set
    * to Refresh.
    *
   * @return true if LoadType is set to Refresh, otherwise false.
    */
   public boolean isRefreshLoadType()
   {
      if(getLoadType().equals(LOADTYPE_REFRESH))
         return true;
      else
         return false;
   }

   /**
    * Specifies whether the the model has the LoadType value set
    * to Update.
    *
   * @return true if LoadType is set to Update, otherwise false.
    */
   public boolean isUpdateLoadType()
   {
      if(getLoadType().equals(LOADTYPE_UPDATE))
         return true;
      else
         return false;
   }

   /**
    * Specifies whether the the model has the Refresh Type value set
    * to Truncate.
    *
   * @return true if Refresh Type is set to Truncate, otherwise false.
    */
   public boolean isTruncateRefreshType()
   {
      if (getRefreshType() == SPDSTableLoaderTransformModel.REFRESH_TYPE_TRUNCATE)
         return true;
      else
         return false;
   }

   /**
    * Specifies whether the the model has the Refresh Type value set
    * to Drop.
    *
   * @return true if Refresh Type is set to Drop, otherwise false.
    */
   public boolean isDropRefreshType()
   {
      if (getRefreshType() == SPDSTableLoaderTransformModel.REFRESH_TYPE_DROP)
         return true;
      else
         return false;
   }

   /**
    * Specifies whether the the model has the Refresh Type value set
    * to Remove All.
    *
   * @return true if Refresh Type is set to Remove All, otherwise false.
    */
   public boolean isRemoveAllRefreshType()
   {
      if (getRefreshType() == SPDSTableLoaderTransformModel.REFRESH_TYPE_REMOVE)
         return true;
      else
         return false;
   }

   /**
    * Sets the Refresh type value value for the transform .
    *
   * @param iValue The new int value for the REFRESH_TYPE.
   * One of the REFRESH_TYPE_TRUNCATE, REFRESH_TYPE_REMOVE or REFRESH_TYPE_DROP
    */
   public void setRefreshType(int iValue)
   {
      // Checked before the compound edit starts, so an unchanged value records no undo and fires
      // no event.
      if( m_iRefreshType == iValue )
         return;

      startCompoundUndoable();

      try
      {
         // Refresh type can be either truncate, remove or drop, so check to see if the iValue
         // passed in is correct.
         if(iValue == REFRESH_TYPE_TRUNCATE || iValue == REFRESH_TYPE_REMOVE || iValue == REFRESH_TYPE_DROP)
         {
            if(isUndoSupported())
               undoableEditHappened(new SetRefreshTypeUndoable(m_iRefreshType, iValue));

            m_iRefreshType = iValue;
            fireModelChangedEvent(REFRESH_TYPE_CHANGED, null);
         }
         else
         {
            // Only 0, 1 and 2 are accepted. Any other value leaves the refresh type unchanged.
            throw new IllegalArgumentException("ReplaceType value passed in not one of the allowed types");
         }
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   /**
    * Gets the Refresh type.
    *
   * @return int Returns a int of the REFRESH_TYPE.
    */
   public int getRefreshType()
   {
      return m_iRefreshType;
   }

   private class SetRefreshTypeUndoable extends AbstractUndoableEdit
   {
      private int m_oldiRefreshType;
      private int m_newiRefreshType;

      public SetRefreshTypeUndoable(int oldType, int newType)
      {
         m_oldiRefreshType = oldType;
         m_newiRefreshType = newType;
      }

      public void undo()
      {
         super.undo();
         setRefreshType(m_oldiRefreshType);
      }

      public void redo()
      {
         super.redo();
         setRefreshType(m_newiRefreshType);
      }
   }

   /**
    * Find out whether the Drop and Recreate Indexes After Load option is selected.
    *
   * @return Returns true if Drop and Recreate Indexes option is set, false otherwise.
    */
   public boolean isDropRecreateIndexesAfterSet()
   {
      return m_bDropRecreateIndexesAfter;
   }

   /**
    * Sets the DropRecreateIndexesAfter value for the transform.
    *
   * @param bValue The new boolean value of DropRecreateIndexesAfter.
   * If Drop and Recreate Indexes After should be performed, pass in true.
   *
    */
   public void setDropRecreateIndexesAfter(boolean bValue)
   {
      if (bValue == m_bDropRecreateIndexesAfter)
         return;

      startCompoundUndoable();

      try
      {

         if(isUndoSupported())
            undoableEditHappened(new SetDropRecreateIndexesAfterUndoable(m_bDropRecreateIndexesAfter, bValue));

         m_bDropRecreateIndexesAfter = bValue;

         fireModelChangedEvent(DROP_RECREATE_INDEXES_AFTER_CHANGED, null);
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   private class SetDropRecreateIndexesAfterUndoable extends AbstractUndoableEdit
   {
      private boolean m_oldDropRecreateIndexes;
      private boolean m_newDropRecreateIndexes;

      public SetDropRecreateIndexesAfterUndoable(boolean oldDropRecreateIndexes, boolean newDropRecreateIndexes)
      {
         m_oldDropRecreateIndexes = oldDropRecreateIndexes;
         m_newDropRecreateIndexes = newDropRecreateIndexes;
      }

      public void undo()
      {
         super.undo();
         setDropRecreateIndexesAfter(m_oldDropRecreateIndexes);
      }

      public void redo()
      {
         super.redo();
         setDropRecreateIndexesAfter(m_newDropRecreateIndexes);
      }
   }


   /**
    * Find out whether the Drop and Recreate Indexes Before Load option is selected.
    *
   * @return Returns true if Drop and Recreate Indexes Before Load option is set, false otherwise.
    */
   public boolean isDropRecreateIndexesBeforeSet()
   {
      return m_bDropRecreateIndexesBefore;
   }

   /**
    * Sets the DropRecreateIndexesBefore value for the transform.
    *
   * @param bValue The new boolean value of DropRecreateIndexesBefore.
   * If Drop and Recreate Indexes Before should be performed, pass in true.
   *
    */
   public void setDropRecreateIndexesBefore(boolean bValue)
   {
      if (bValue == m_bDropRecreateIndexesBefore)
         return;

      startCompoundUndoable();

      try
      {
         if(isUndoSupported())
            undoableEditHappened(new SetDropRecreateIndexesBeforeUndoable(m_bDropRecreateIndexesBefore, bValue));

         m_bDropRecreateIndexesBefore = bValue;

         fireModelChangedEvent(DROP_RECREATE_INDEXES_BEFORE_CHANGED, null);
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   private class SetDropRecreateIndexesBeforeUndoable extends AbstractUndoableEdit
   {
      private boolean m_oldDropRecreateIndexes;
      private boolean m_newDropRecreateIndexes;

      public SetDropRecreateIndexesBeforeUndoable(boolean oldDropRecreateIndexes, boolean newDropRecreateIndexes)
      {
         m_oldDropRecreateIndexes = oldDropRecreateIndexes;
         m_newDropRecreateIndexes = newDropRecreateIndexes;
      }

      public void undo()
      {
         super.undo();
         setDropRecreateIndexesBefore(m_oldDropRecreateIndexes);
      }

      public void redo()
      {
         super.redo();
         setDropRecreateIndexesBefore(m_newDropRecreateIndexes);
      }
   }


   /**
    * Sets the ParallelIndexCreation value for the transform.
    *
   * @param bValue The new boolean value of ParallelIndexCreation.
   * If a parallel index creation should be performed, pass in true.
   *
    */
   public void setParallelIndexCreation(boolean bValue)
   {
      if (bValue == m_bParallelIndexCreation)
         return;

      startCompoundUndoable();

      try
      {

         if(isUndoSupported())
            undoableEditHappened(new SetParallelIndexCreationUndoable(m_bParallelIndexCreation, bValue));

         m_bParallelIndexCreation = bValue;

         fireModelChangedEvent(PARALLEL_INDEX_CREATION_CHANGED, null);
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   private class SetParallelIndexCreationUndoable extends AbstractUndoableEdit
   {
      private boolean m_oldParallelIndexCreation;
      private boolean m_newParallelIndexCreation;

      public SetParallelIndexCreationUndoable(boolean oldParallelIndexCreation, boolean newParallelIndexCreation)
      {
         m_oldParallelIndexCreation = oldParallelIndexCreation;
         m_newParallelIndexCreation = newParallelIndexCreation;
      }

      public void undo()
      {
         super.undo();
         setParallelIndexCreation(m_oldParallelIndexCreation);
      }

      public void redo()
      {
         super.redo();
         setParallelIndexCreation(m_newParallelIndexCreation);
      }
   }


   /**
    * Find out whether the Parallel Index Creation option is selected.
    *
   * @return Returns true if the Parallel Index Creation option is set, false otherwise.
    */
   public boolean isParallelIndexCreationSet()
   {
      return m_bParallelIndexCreation;
   }

 /**
  * <p>Sets the Grouping Limit for the transform.</p>
  *
 * @param sValue The new Grouping Limit.
  */
   public void setGroupingLimit(String sValue)
   {
      // Empty or unparsable input becomes 0, for example "12" gives 12 while "", "abc", " 5" or
      // "99999999999" all give 0. A null argument throws at length().
      if (sValue.length() == 0)
         setGroupingLimit(0);
      else
      {
         try
         {
            int i = Integer.valueOf(sValue).intValue();
            setGroupingLimit(i);
         }
         catch (NumberFormatException invalid)
         {
            // Bogus value passed in
            setGroupingLimit(0);
         }
      }
   }

   /**
   * Sets the Grouping Limit for the transform.
   *
   * @param iValue The new Grouping Limit.
   *
   */
   public void setGroupingLimit(int iValue)
   {
      // Any int is stored, including negative values. Only a change records an undo and fires
      // GROUPING_LIMIT_CHANGED.
      if (iValue == m_iGroupingLimit)
         return;

      startCompoundUndoable();

      try
      {
         if(isUndoSupported())
            undoableEditHappened(new SetGroupingLimitUndoable(m_iGroupingLimit, iValue));

         m_iGroupingLimit = iValue;

         fireModelChangedEvent(GROUPING_LIMIT_CHANGED, null);
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   private class SetGroupingLimitUndoable extends AbstractUndoableEdit
   {
      private int m_oldGroupingLimit;
      private int m_newGroupingLimit;

      public SetGroupingLimitUndoable(int oldGroupingLimit, int newGroupingLimit)
      {
         m_oldGroupingLimit = oldGroupingLimit;
         m_newGroupingLimit = newGroupingLimit;
      }

      public void undo()
      {
         super.undo();
         setGroupingLimit(m_oldGroupingLimit);
      }

      public void redo()
      {
         super.redo();
         setGroupingLimit(m_newGroupingLimit);
      }
   }


   /**
    * Gets the grouping limit value.
    *
   * @return Returns an int of the grouping limit
    */
   public int getGroupingLimit()
   {
      return m_iGroupingLimit;
   }


   /**
    * A target whose DBMS product name is null, or is anything other than SASSPDS or SASSPDSPRE43,
    * gets the same reason. A bad library definition adds its own message instead. With no target,
    * nothing is added here.
    */
   public List getReasonsIncomplete()
   {
      List lReasons = super.getReasonsIncomplete();

      if ( getDataTargetsCount() > 0)
      {
          // The data target table must be a spds table option

          IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];

          try
          {
              String type = dataTarget.getDBMSProductName();

              if ( type == null )
              {
				 lReasons.add(RB.getStringResource("SPDSTableLoaderTransformModel.IncompleteSPDSTableRequired.msg.txt"));
              }
              else if (!type.equals("SASSPDS") && !type.equals("SASSPDSPRE43"))
			  {
				  lReasons.add(RB.getStringResource("SPDSTableLoaderTransformModel.IncompleteSPDSTableRequired.msg.txt"));
			  }
          }
          catch (BadLibraryDefinitionException ble)
          {
        	  lReasons.add(ble.getLocalizedMessage());
          }
      }

      return lReasons;
   }

   /**
    * Check to see if we are a complete transformation.  For the SPDS loader,
    * the requirements are:
    *
    * <ul>
    * <li> If a target table exists, it must be a SPDS table </li>
    * </ul>
    */
   public boolean isComplete()
   {
      if (!super.isComplete())
         return false;

      if ( getDataTargetsCount() > 0)
      {
          // The data target is a spds table if it exists.

          IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];

          try
          {
              String type = dataTarget.getDBMSProductName();

              if ( type != null && (type.equals("SASSPDS") || type.equals("SASSPDSPRE43"))) 
              {
                  return true;
              }
              else
              {
                 return false;
              }
          }
          catch (BadLibraryDefinitionException ble)
          {
             return false;
          }
      }
      else
          return true;
   }

   /**
   * get code segment for this transform model.
   *
   * @param codeSegment ICodeSegment
   * @exception ServerException if there is a server creation problem
   * @exception CodegenException if there is a ServerConnectionException
   * @exception RemoteException if there is a RemoteException
   * @exception MdException  if there is a MdException
   * @exception BadLibraryDefinitionException  if there is a BadLibraryDefinitionException
   * @exception BadServerDefinitionException   if there is a BadServerDefinitionException
   * @return ICodeSegment a code segement
   *
   */
   protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
         throws ServerException, CodegenException, RemoteException, MdException,
         BadLibraryDefinitionException, BadServerDefinitionException
   {

      int numSources;
      List matchColumnList;
      List unmappedColumnList;

      super.getGeneratedCode(codeSegment);

      // Needs at least one source and one target. Only the first of each is used for options,
      // mapping and the load.
      IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
      IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];

      // Initialize the global macro variables
      codeSegment.addSourceCode("%global etls_tableExist;\n").addSourceCode("%global etls_numIndex;\n").addSourceCode("%global etls_lastTable;\n");
      codeSegment.addSourceCode("%let etls_tableExist = -1; \n");
      codeSegment.addSourceCode("%let etls_numIndex = -1; \n");
      // Captures the input table before the loader macro runs. The load time view and the mapping
      // step both move it along later.
      codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");
      codeSegment.addSectionComment(RB.getStringResource("SPDSTableLoaderTransformModel.DefineMacro.msg.notrans")).addSourceCode("\n");

      ITransformTableOptions targetOptions = getTableOptionObject(target, false);

      codeSegment.addSourceCode("%macro etls_loader;\n\n").indent();

      String dsOptions = getTableOptionObject(source, true).getTableOptions(false, codeSegment.getCurrentServer());

      // %nrquote masks special characters in the source options so they pass through %let
      // unchanged.
      if (dsOptions != null && dsOptions.length() > 0 )
         codeSegment.addSourceCode("%let etls_tableOptions = %nrquote(").addSourceCode(dsOptions).addSourceCode(");\n\n");
      else
         codeSegment.addSourceCode("%let etls_tableOptions = ;\n\n");

      IDataObject[] sources = getDataSources();
      numSources = sources.length;
      // Several inputs are allowed only for the Append load type. Any other load type fails code
      // generation here.
      if (numSources > 1 && !isAppendLoadType())
      {
         throw new CodegenException(RB.getStringResource("DBMSSTORE.MultipleInputs.msg.txt"), this);
      }

      try
      {
         // Generate the SPDS macro option settings
         loadMacroValues(codeSegment);
      }
      catch (Exception sce)
      {
         // Every failure while building the macro option text is rethrown as CodegenException with
         // only its localized message kept.
         throw new CodegenException(sce.getLocalizedMessage(), this);
      }

      List columnsToExcludeFromMapping = genLoadTimeCode(codeSegment, target);

      // Check at runtime whether the target table exists
      codeSegment.addCommentLine(RB.getStringResource("TableLoaderTransformModel.Exist.msg.notrans"));
      // At run time etls_tableExist is 0 when the target is missing and greater than 0 when it
      // exists. The -1 set above is only the starting value.
      codeSegment.genTableExist(
         target.getFullNameQuotedAsNeeded(codeSegment), "etls_tableExist");

      String additionalTableOptions = getDataTableOptions();
      boolean inParallel = isParallelIndexCreationSet();
      Integer parallelgroup = new Integer(getGroupingLimit());
      boolean truncate = isTruncateRefreshType();
      boolean remove = isRemoveAllRefreshType();
      boolean drop = isDropRefreshType();
      boolean update = isUpdateLoadType();
      boolean append = isAppendLoadType();
      boolean refresh = isRefreshLoadType();
      boolean createIndexesSelected = isDropRecreateIndexesBeforeSet() || isDropRecreateIndexesAfterSet();
      matchColumnList = new ArrayList();
      unmappedColumnList = new ArrayList();

      codeSegment.addSourceCode("%if (&etls_tableExist eq 0) ").addSourceCode("%then \n").addSourceCode("%do;  ").indent();

      // Create the target table if it does not exist yet
      target.getDBMSType().create(codeSegment, target, false, false, false, true,
         additionalTableOptions, this);
      // Runs only when the table was missing and has just been created.
      target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CTABLECREATED", this, target);

      codeSegment.unIndent().addSourceCode("%end;  /* if table does not exist */\n\n");

      boolean hasIndexes = false;

      if (target.getIndexesList().size() > 0)
         hasIndexes = true;

      // Indexes are dropped up front only for Append or Update loads, or for a Truncate refresh. A
      // Drop refresh recreates the table anyway, and Remove All keeps them.
      boolean indexesCanBeDropped = append || update || truncate;

      if (hasIndexes && indexesCanBeDropped && createIndexesSelected)
      {
         codeSegment.addSourceCode("%if (&etls_tableExist gt 0) ").addSourceCode("%then \n").addSourceCode("%do;  \n").indent();

         // The table must exist already
         target.getDBMSType().dropIndexes(codeSegment, target, null);

         codeSegment.unIndent().addSourceCode("%end;  /* if table did exist */\n\n");
      }

      // The refresh branch runs only for the Refresh load type and only against an existing table.
      // The refresh type then picks truncate, remove all rows, or drop and create.
      if ( refresh )
      {
         codeSegment.addSourceCode("%if (&etls_tableExist gt 0) ").addSourceCode("%then \n").addSourceCode("%do;  \n").indent();

         // The truncate load also gets the index flags and the index list.
         if ( truncate )
         {
            // The table must exist already
            ((SASSPDSType)target.getDBMSType()).loadWithTruncate(codeSegment,target, matchColumnList,
               false, unmappedColumnList, additionalTableOptions,inParallel ,parallelgroup ,
                  isDropRecreateIndexesBeforeSet() , isDropRecreateIndexesAfterSet(), target.getIndexesList());

            target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CTABLETRUNCATED", this, target);
         }
         else if ( remove )
         {
            // The table must exist already
            ((SASSPDSType)target.getDBMSType()).removeAllRows(codeSegment, target, additionalTableOptions);
         }
         else if ( drop )
         {
            // Drop the table and create it again
            target.getDBMSType().drop(codeSegment, target, false);
            target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CTABLEDROPPED", this, target);

            target.getDBMSType().create(codeSegment, target, false, false, false, true,
               additionalTableOptions, this);
            target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CTABLECREATED", this, target);
         }

         codeSegment.unIndent().addSourceCode("%end;  \n\n");
      }

      // With neither Before nor After chosen, indexes are built only on a table this run just
      // created. An existing table keeps its indexes.
      if ( !createIndexesSelected && hasIndexes )
      {
         codeSegment.addSourceCode("%if (&etls_tableExist eq 0) ").addSourceCode("%then \n").addSourceCode("%do;  ").indent();
         ((SASSPDSType)target.getDBMSType()).createIndexes(codeSegment, inParallel, parallelgroup, target.getIndexesList(), createIndexesSelected, target);
         codeSegment.unIndent().addSourceCode("%end;  /* if table does not exist */\n\n");
      }

      // Before is not guarded by etls_tableExist, so indexes are created ahead of the load whether
      // or not the table was there already.
      if ( isDropRecreateIndexesBeforeSet() )
      {
         ((SASSPDSType)target.getDBMSType()).createIndexes(codeSegment, inParallel, parallelgroup, target.getIndexesList(), createIndexesSelected, target);
      }

      boolean isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), source,target);

      String mappingStepOutputName = "";

      // Map the source into a work table when needed
      if ( isMappingNeeded )
      {
         // The mapping step reads &etls_lastTable and applies the source options itself when there
         // are any.
         mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);
         getOrdinaryMappingCode(
            codeSegment,
            source,
            target,
            mappingStepOutputName,
            "&etls_lastTable",
            dsOptions != null && dsOptions.length() > 0 ? "&etls_tableOptions" : "",   // source options
            null,
            true,
            true,
            false,
            (IColumn[]) columnsToExcludeFromMapping.toArray(new IColumn[columnsToExcludeFromMapping.size()]),
            null,
            false,
            null,
            null,
            null);

         // After mapping, the work table becomes the input. The source options are cleared so they
         // are not applied a second time.
         codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
         codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
      }

      if ( update )
      {
         ((SASSPDSType)target.getDBMSType()).loadWithUpsert(codeSegment, target, false,
            additionalTableOptions, targetOptions);

         target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, target);
      }
      else
      {
         // Every load type other than Update appends, and this includes Refresh after its
         // truncate, remove or drop above.
         append(codeSegment, target, false, additionalTableOptions);

         target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, target);
      }

      // After runs once the data is loaded. If Before and After are both set, createIndexes is
      // called twice.
      if (isDropRecreateIndexesAfterSet())
      {
         ((SASSPDSType)target.getDBMSType()).createIndexes(codeSegment, inParallel, parallelgroup, target.getIndexesList(), createIndexesSelected, target);
      }

      // Clean up the temporary mapping table, if one was created

      if ( isMappingNeeded && !target.isView() )
         codeSegment.genTableDelete(mappingStepOutputName);

      if (getJob().isSendJobStatusEnabled())
         codeSegment.genJobStatusUpdateAfter(target);

      // The macro is defined and then called at once. The success, warning and error checks run
      // outside it.
      codeSegment.unIndent().addSourceCode("%mend etls_loader;\n").addSourceCode("%etls_loader;\n\n");
      target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, target);
      target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, target);
      target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, target);

      return codeSegment;
   }
   
    /**
     * When the LoadTime option names a column, a work view is put in front of the input that
     * stamps that column. The column is returned so the mapping step leaves it out.
     */
    public List genLoadTimeCode(ICodeSegment codeSegment, IPhysicalTable target) throws CodegenException
   {
        IColumn loadTimeColumn = null;
        
        try
        {
           // Any failure while reading the option becomes CodegenException. With no LoadTime
           // column, no code is generated and the returned list is empty.
           loadTimeColumn = (IColumn) getOptionModel().getOptionValue("LoadTime");
        }
        catch (Exception exc)
        {
           throw new CodegenException(exc.getLocalizedMessage(), this);
        }

        List columnsToExcludeFromMapping = new ArrayList();

        if (loadTimeColumn != null)
        {
            columnsToExcludeFromMapping.add(loadTimeColumn);
            // Generate the store date time code

            codeSegment.addSectionComment(RB.getStringResource("TableLoaderTransformModel.SetLoadTime.msg.notrans"));

            // We are trying to not namepath by using work table

            String dsname = codeSegment.getUniqueWorkTableName();

            // An existing member with the same name is deleted before the view is defined.
            codeSegment.genTableDelete(dsname).addSourceCode("data work.").addSourceCode(dsname).addSourceCode(" / view=work.")
               .addSourceCode(dsname).addSourceCode(";\n").indent().addSourceCode("set ");

            // We are trying to not namepath, so just use the last table.

            codeSegment.addSourceCode("&SYSLAST (&etls_tableOptions)");

            codeSegment.addSourceCode(";\n");

            String dtFormat = "nldatm.";
            String loadColName = loadTimeColumn.getColumnName(codeSegment.isQuoting());

            // The timestamp comes from macro references that resolve once, so every row gets the
            // same value. The note is written only for the first row.
            codeSegment.addSourceCode("\n").addSourceCode(loadColName).addSourceCode(" = input(\"&SYSDATE9 &SYSTIME\",DATETIME20.);\n\n")
                        .addSourceCode("if _n_ eq 1 then \n").indent().addSourceCode("put 'NOTE: ").addSourceCode(RB.getStringResource("TableLoaderTransformModel.LoadtimeNote.msg.notrans"))
                        .addSourceCode(" ' ").addSourceCode(loadColName).addSourceCode(" ").addSourceCode(dtFormat).addSourceCode(";\n").unIndent();

            // SYSLAST and etls_lastTable are pointed at the view so the later steps read the
            // stamped rows.
            codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr")
               .addSourceCode("%let SYSLAST = work.").addSourceCode(dsname).addSourceCode(";\n").addSourceCode("%let etls_lastTable = &SYSLAST; \n");

            ITransformTableOptions targetOptions = getTableOptionObject(target,false);
            String dsOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());

            // The view's SET has already applied &etls_tableOptions, so that variable is cleared
            // here.
            codeSegment.addSourceCode("%let etls_tableOptions = ;\n\n");
        }
        
        return columnsToExcludeFromMapping;
                
    }

   /*
   *Creates the proper code segments for the SPDS Macro options for this
   *spds table loader transform
   */
   public void loadMacroValues(ICodeSegment codeSegment) throws MdException, RemoteException,
   ServiceException, SAXException, ServerConnectionException,CodegenException, BadLibraryDefinitionException, BadServerDefinitionException, IOException, ParserConfigurationException, FileNotFoundException, MdException, ServerException
   {
       codeSegment.addCommentLine(RB.getStringResource("SPDSTableLoaderTransformModel.MacroOptions.comment.notrans")).addSourceCode("\n");
       codeSegment.addSourceCode(getSPDSMacroOptionModel().getOptionsString(codeSegment, "OPTION", true, false, true, false));            
   }   
   
      /**
   * Determine code to perform a mapped "upsert" between two tables.
   *
   * @param codeSegment the ICodeSegment to generate to
   * @param table a table to processed
   * @param matchColumnList list of source columns which are compared to
   * target for updates
   * @param unmappedEqMissingInUpdate when true, a blank source column results in
   * setting the immediate target column to missing as well.
   * @param unmappedColumnList one or more target column names that should have
   * missing values generated for them even when unmapped, or null if unused
   *
   * @exception BadLibraryDefinitionException if there is an invalid library definition
   * @exception RemoteException if there is a remote exception accessing the OMR
   * @exception MdException if there is an OMR exception
   * @exception BadServerDefinitionException if the server is not defined in the OMR
   * @exception CodegenException thrown if table codegen during load failed
   * @exception ServerException if there is a server problem
   * @return ICodeSegment the code segment passed in
   *
   */
    public ICodeSegment loadWithUpsert(ICodeSegment codeSegment, IPhysicalTable table,
      List matchColumnList, boolean unmappedEqMissingInUpdate, List unmappedColumnList)
      throws RemoteException, MdException, BadLibraryDefinitionException,
      BadServerDefinitionException, CodegenException, ServerException
   {
      // Forwards to the target's DBMS type and adds this transform's data table options.
      return table.getDBMSType().loadWithUpsert(codeSegment, table, matchColumnList,
         unmappedEqMissingInUpdate, unmappedColumnList, getDataTableOptions(), this);
   }
}
