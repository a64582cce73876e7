/*
 * SourceTable models one table used as a source in a clause of an SQL transform. It holds
 * per-source read options (index-where, obs, firstobs, readbuff, extra options) and upload
 * settings (target library, pre-upload action, bulkload and its options). Each setter records a
 * nested undoable edit and fires a model-changed event; saveToOMR and loadFromOMR store these
 * values as string options under one property set role. getGeneratedCode writes the table name, an
 * options block and an alias into an ICodeSegment, in an order that depends on pass-through mode.
 * moveTable and moveTableToUploadLibrary point the aliased physical table at the upload library
 * and save its old library, case sensitivity and special-character flags in fields, and
 * resetAttributes puts them back, so every move needs a later resetAttributes.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.SASSPDSType;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A leaf SQL source: it has no open ports, no subqueries and no joins, and it reports itself as
 * its only source table and input table.
 */
public class SourceTable extends AliasTable implements ISourceTable
{
   /**
    * saveToOMR and loadFromOMR store every option under this role, with the names below as keys,
    * so renaming a key stops loadFromOMR from finding values saved under the old key.
    */
   private static final String PROPERTY_SET_ROLE = "SourceTableOptions";
   private static final String PROPERTY_NAME_IDXWHERE = "idxwhere";
   private static final String PROPERTY_NAME_FIRSTOBS = "firstobs";
   private static final String PROPERTY_NAME_OBS = "obs";
   private static final String PROPERTY_NAME_READBUFF = "readbuff";
   private static final String PROPERTY_NAME_DBMS_LIBRRARY = "dbmsLibrary";
   private static final String PROPERTY_NAME_PREUPLOAD_ACTION = "preUploadAction";
   private static final String PROPERTY_NAME_UPLOAD_BULKLOAD = "bulkload";
   private static final String PROPERTY_NAME_BULKLOAD_OPTIONS = "bl_options";
   private static final String PROPERTY_NAME_ADDITIONAL_UPLOAD_OPTIONS = "uploadOptions";
   private static final String PROPERTY_NAME_ADDITIONAL_OPTIONS = "AdditionalOptions";

   /**
    * Boolean options are saved as these strings; loadFromOMR compares against YES ignoring case,
    * so any other stored text loads as false.
    */
   private static final String DEFAULT_VALUE_YES = "YES";
   private static final String DEFAULT_VALUE_NO = "NO";

   /**
    * The empty string means "not set" for the string options below: hasTableOptions and
    * genTableOptions emit nothing for an empty value.
    */
   private boolean m_bIdxWhere = false;
   private boolean m_bUploadUsingBulkload = false;
   private String m_sObs = ""; //$NON-NLS-1$
   private String m_sFirstObs = ""; //$NON-NLS-1$
   private String m_sReadBuffer = ""; //$NON-NLS-1$

   /**
    * When this is non-null and the aliased table is physical, isMoveTableToUploadLibrary returns
    * true and the move methods act; null turns moves off.
    */
   private ILibrary m_uploadLibrary;
   /**
    * Holds "delete" or "truncate", in the caller's casing; every comparison ignores case, and
    * "delete" makes the move delete the table and makes cleanup drop it rather than empty it.
    */
   private String m_sPreUploadAction = "delete"; //$NON-NLS-1$
   private String m_sBulkloadOptions = ""; //$NON-NLS-1$
   private String m_sAdditionalUploadOptions = "";
   private String m_sAdditionalOptions = ""; //$NON-NLS-1$
   /**
    * True from a successful move until resetAttributes; it stops a second move from overwriting
    * the saved originals below with values that are already moved.
    */
   private boolean m_bTableMoved = false;

   /**
    * Library and flags the aliased table had just before the last move; only resetAttributes reads
    * them.
    */
   private ILibrary m_oldLibrary;
   private boolean m_bOldCaseSensitive;
   private boolean m_bOldSpecialCharacters;

   /**
    * Keeps the parent clause for setParent and getParent.
    */
   private SetSQLSourceParentHelper m_setParentHelper =  new SetSQLSourceParentHelper(this);

   public SourceTable(String sID, IModel model)
   {
      super(sID, model);
   }

   /**
    * The comparison ignores case, so a change that only alters case is dropped; null fails
    * equalsIgnoreCase and so gets past the check, then is stored as "".
    */
   public void setAdditionalOptions(String sOptions)
   {
      //do nothing if the value in the property being set is equal to the current value
      if (m_sAdditionalOptions.equalsIgnoreCase(sOptions))
         return;

      if (sOptions == null)
         sOptions = ""; //$NON-NLS-1$

      // The edit captures the old value before the field is overwritten, so undo can restore it
      // through this same setter.
      if (isUndoSupported()) undoableEditHappened(new SetAdditionalOptionsUndoable(m_sAdditionalOptions, sOptions));
      m_sAdditionalOptions = sOptions;
      fireModelChangedEvent("SQLSourceTable:AdditionalOptionsChanged", null);
   }

   public String getAdditionalOptions()
   {
      return m_sAdditionalOptions;
   }

   /**
    * Same pattern as setAdditionalOptions; when not blank, this text is added as-is to the option
    * list for the upload move.
    */
   public void setAdditionalUploadOptions(String sOptions)
   {
      //do nothing if the value in the property being set is equal to the current value
      if (m_sAdditionalUploadOptions.equalsIgnoreCase(sOptions))
         return;

      if (sOptions == null)
         sOptions = ""; //$NON-NLS-1$

      if (isUndoSupported()) undoableEditHappened(new SetAdditionalUploadOptionsUndoable(m_sAdditionalUploadOptions, sOptions));
      m_sAdditionalUploadOptions = sOptions;
      fireModelChangedEvent("SQLSourceTable:UploadOptionsChanged", null);
   }

   public String getAdditionalUploadOptions()
   {
      return m_sAdditionalUploadOptions;
   }

   /**
    * Same pattern; when not blank after trimming, the untrimmed value is sent as "bl_options = "
    * plus the text during the upload move.
    */
   public void setBulkloadOptions(String sOptions)
   {
      //do nothing if the value in the property being set is equal to the current value
      if (m_sBulkloadOptions.equalsIgnoreCase(sOptions))
         return;

      if (sOptions == null)
         sOptions = ""; //$NON-NLS-1$

      if (isUndoSupported()) undoableEditHappened(new SetBulkloadOptionsUndoable(m_sBulkloadOptions, sOptions));
      m_sBulkloadOptions = sOptions;
      fireModelChangedEvent("SQLSourceTable:BulkloadOptionsChanged", null);
   }

   public String getBulkloadOptions()
   {
      return m_sBulkloadOptions;
   }
   
  
   /**
    * Same pattern; the value is written as "firstobs = value" only outside pass-through mode.
    */
   public void setFirstObs(String sFirstObs)
   {
      //do nothing if the value in the property being set is equal to the current value
      if (m_sFirstObs.equalsIgnoreCase(sFirstObs))
         return;

      if (sFirstObs == null)
         sFirstObs = ""; //$NON-NLS-1$

      if (isUndoSupported()) undoableEditHappened(new SetFirstObsUndoable(m_sFirstObs, sFirstObs));
      m_sFirstObs = sFirstObs;
      fireModelChangedEvent("SQLSourceTable:FirstObsChanged", null);
   }

   public String getFirstObs()
   {
      return m_sFirstObs;
   }
   
   /**
    * Moves the table in memory only and emits no code: undo is turned off and the table's changed
    * flag is restored in finally, so the move adds no undo entry and does not dirty the table. It
    * does nothing when already moved or when no upload library is set, and it returns this for
    * chaining.
    */
   public ISourceTable moveTable()
   {
      if(isMoveTableToUploadLibrary() && !m_bTableMoved){
         IPhysicalTable table = (IPhysicalTable) getAliasedTable();
         IModel model = getModel();
         boolean oldUndo = model.isUndoSupported();
         model.setUndoSupported(false);      
         // Saved so the finally block can restore it; the setters below would otherwise mark the
         // table changed.
         boolean oldChanged = table.isChanged();
         try {
            // remember the original settings so resetAttributes can restore them
            m_oldLibrary = table.getLibrary();
            m_bOldSpecialCharacters = table.isSpecialCharacters();
            m_bOldCaseSensitive = table.isCaseSensitive();
            // The flag is set before the table setters run, so if one of them throws,
            // resetAttributes still restores the saved library and flags.
            m_bTableMoved = true;
            table.setLibrary(m_uploadLibrary);
            // The moved table takes this source's own special-character and case settings, not the
            // ones it had.
            table.setSpecialCharacters(isSpecialCharacters());
            table.setCaseSensitive(isCaseSensitive());
         }
         finally{
            table.setChanged(oldChanged);
            model.setUndoSupported(oldUndo);
         }
      }
      return this;
   }
   
   public boolean isMoved()
   {
      return m_bTableMoved;
   }
   
   /**
    * Returns true when there is no table or it is not physical. Otherwise it tests the DBMS type
    * the table has in the upload library: if it was not moved yet, it moves it, tests, and resets
    * in finally. Example: not moved and upload library set, so moveTable sets moved, moveTable is
    * true, and the move is undone afterwards; a move made earlier by a caller is left in place.
    */
   public boolean isPassThruSupported()
   {
      boolean result = true;
      boolean moveTable = false;
      
      if(!isMoved())
      {
         moveTable();
         // Stays false when moveTable did nothing (no upload library), so the finally block will
         // not reset a move it did not make.
         moveTable = isMoved();
      }
      
      try{
         ITable table = getAliasedTable();
         if(table != null && 
            table instanceof IPhysicalTable &&
            !((IPhysicalTable)table).getDBMSType().isPassThroughSupported())
         {
            result = false;
         }
      }
      finally{
         if(moveTable)
         {
            resetAttributes();
         }
      }
   
      return result;
   }
   /**
    * Same temporary-move pattern as isPassThruSupported, but it tests whether the DBMS type is
    * SASSPDSType; a null or non-physical table also yields true.
    */
   public boolean isSPDSTable()
   {
      boolean result = true;
      boolean moveTable = false;
      
      if(!isMoved())
      {
         moveTable();
         moveTable = isMoved();
      }
      
      try{
         ITable table = getAliasedTable();
         if(table != null && 
            table instanceof IPhysicalTable &&
            !(((IPhysicalTable)table).getDBMSType() instanceof SASSPDSType))
         {
            result = false;
         }
      }
      finally{
         if(moveTable)
         {
            resetAttributes();
         }
      }
   
      return result;
   }
     
   public boolean isMoveTableToUploadLibrary()
   {
      // A null aliased table fails instanceof, so this returns false without a null check.
      ITable table = getAliasedTable();
      return table instanceof IPhysicalTable && m_uploadLibrary != null;
   }
   
   //IMPORTANT NOTE: Any code added to this method that can throw an exception must call resetAttributes
   //                before the exception is thrown, so the attributes are restored to what they were before the error.
   //                resetAttributes does not add anything to the undo stack.
   public void moveTableToUploadLibrary(ICodeSegment codeSegment)
      throws BadLibraryDefinitionException, MdException, BadServerDefinitionException, RemoteException, CodegenException
   {
      // Unlike moveTable, this emits the move into the code segment. On success the table stays
      // moved and m_bTableMoved stays true until a later resetAttributes.
      if (!isMoved() && isMoveTableToUploadLibrary())
      {
         // A null action is not possible here because setPreUploadAction turns null into "delete".
         boolean deleteTableAction = "delete".equalsIgnoreCase(m_sPreUploadAction);   //$NON-NLS-1$
         IPhysicalTable table = (IPhysicalTable) getAliasedTable();
         // Saved before any code is emitted so each catch below can restore the table by calling
         // resetAttributes.
         m_oldLibrary = table.getLibrary();
         m_bOldSpecialCharacters = table.isSpecialCharacters();
         m_bOldCaseSensitive = table.isCaseSensitive();
         m_bTableMoved = true;
         // Example: bulkload on, bulkload options "A", upload options "" gives the list ["bulkload
         // = yes", "bl_options = A"]; all-blank values add nothing.
         List optionList = new ArrayList();
         
         if(m_bUploadUsingBulkload){
            optionList.add("bulkload = yes"); //$NON-NLS-1$
         }

         if(m_sBulkloadOptions.trim().length() > 0){
            optionList.add(new StringBuffer().append("bl_options = ") //$NON-NLS-1$
               .append(m_sBulkloadOptions).toString());
         }
         
         // Added as one list entry, untrimmed, with no key prefix.
         if(m_sAdditionalUploadOptions.trim().length() > 0){
            optionList.add(m_sAdditionalUploadOptions);
         }                  
         
         try{
            // Passes this source's case and special-character settings, matching what moveTable
            // copies onto the table.
            table.moveTableToLibrary(codeSegment, m_uploadLibrary, deleteTableAction, optionList, isCaseSensitive(), isSpecialCharacters());
         }
         catch (BadLibraryDefinitionException e)
         {
            // Each catch restores the table and rethrows the same exception unchanged, so callers
            // see its original type.
            resetAttributes();
            throw e;
         }
         catch (MdException e)
         {
            resetAttributes();
            throw e;
         }
         catch (BadServerDefinitionException e)
         {
            resetAttributes();
            throw e;
         }
         catch (RemoteException e)
         {
            resetAttributes();
            throw e;
         }
         catch (CodegenException e)
         {
            resetAttributes();
            throw e;
         }      
      }   
   }
   
   /**
    * Does nothing unless a move is in effect. It clears the flag first, then restores the saved
    * library and flags with undo off and the table's changed flag kept. If the aliased table is no
    * longer physical, only the flag is cleared.
    */
   public void resetAttributes()
   {
      if(m_bTableMoved){
         m_bTableMoved = false;
         if(getAliasedTable() instanceof IPhysicalTable){
            IPhysicalTable table = (IPhysicalTable) getAliasedTable();
            boolean oldUndo = getModel().isUndoSupported();
            getModel().setUndoSupported(false);
            
            boolean bChanged = table.isChanged();
            try{
               table.setLibrary(m_oldLibrary);
               table.setSpecialCharacters(m_bOldSpecialCharacters);
               table.setCaseSensitive(m_bOldCaseSensitive);
            }
            finally{
               table.setChanged(bChanged);
               getModel().setUndoSupported(oldUndo);
            }
         }
      }
      
   }
   
   /**
    * Precondition: getParent(), its parent query and that query's target table are non-null, since
    * they are dereferenced without checks. Cleanup is skipped when the target is a view or the
    * aliased table is not physical.
    */
   public ICodeSegment genCleanUpMovedTableCode(ICodeSegment codeSegment) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException
   {
      //Allow the clean up as long as the target table of the parent query is not a view.
      if (!getParent().getParentQuery().getTargetTable().isView() && getAliasedTable() instanceof IPhysicalTable)
      {
         IPhysicalTable table = (IPhysicalTable)getAliasedTable();
         // Matches the move: a "delete" pre-upload action drops the uploaded table, and any other
         // action only deletes its rows.
         if("delete".equalsIgnoreCase(m_sPreUploadAction))
         {
            table.getDBMSType().drop(codeSegment, table, false);
         }
         else{
            table.getDBMSType().deleteAllRows(codeSegment, table, true);
         }
      }
      return codeSegment;
   }

   /**
    * Same pattern; the value is written as "obs = value" only outside pass-through mode.
    */
   public void setObs(String sObs)
   {
      //do nothing if the value in the property being set is equal to the current value
      if (m_sObs.equalsIgnoreCase(sObs))
         return;

      if (sObs == null)
         sObs = ""; //$NON-NLS-1$

      if (isUndoSupported()) undoableEditHappened(new SetObsUndoable(m_sObs, sObs));
      m_sObs = sObs;
      fireModelChangedEvent("SQLSourceTable:ObsChanged", null);
   }

   public String getObs()
   {
      return m_sObs;
   }
   
   /**
    * Check order: an equal value (ignoring case) returns, null becomes "delete", and any other
    * value besides delete or truncate is logged and forced to "delete".
    */
   public void setPreUploadAction(String sAction){
      //do nothing if the value in the property being set is equal to the current value
      if (m_sPreUploadAction.equalsIgnoreCase(sAction))
         return;

      if (sAction == null)
         sAction = "delete"; //$NON-NLS-1$

      if(!sAction.equalsIgnoreCase("delete") && !sAction.equalsIgnoreCase("truncate")){ //$NON-NLS-1$ //$NON-NLS-2$
         ModelLogger.getDefaultLogger().debug(new StringBuffer()
            .append("Invalid value has been given, ")
            .append(sAction)
            .append(", forcing the value to be the default.")
            .toString());
         
         // Example: current "delete", set "append": logged, then returns with no edit or event.
         // Current "truncate", set "append": logged, coerced, and recorded as truncate to delete.
         if(m_sPreUploadAction.equalsIgnoreCase("delete")){
            return; //default was already set
         }
         
         sAction = "delete"; //$NON-NLS-1$
      }
      
      if (isUndoSupported()) undoableEditHappened(new SetPreUploadActionUndoable(m_sPreUploadAction, sAction));
      m_sPreUploadAction = sAction;
      fireModelChangedEvent("SQLSourceTable:PreUploadActionChanged", null);
   }
   
   public String getPreUploadAction(){
      return m_sPreUploadAction;
   }
   
   /**
    * Same pattern; the value is written as "readbuff = value" only outside pass-through mode.
    */
   public void setReadBuffer(String sReadBuffer)
   {
      //do nothing if the value in the property being set is equal to the current value
      if (m_sReadBuffer.equalsIgnoreCase(sReadBuffer))
         return;

      if (sReadBuffer == null)
         sReadBuffer = ""; //$NON-NLS-1$

      if (isUndoSupported()) undoableEditHappened(new SetReadBufferUndoable(m_sReadBuffer, sReadBuffer));
      m_sReadBuffer = sReadBuffer;
      fireModelChangedEvent("SQLSourceTable:ReadBuffChanged", null);
   }

   public String getReadBuffer()
   {
      return m_sReadBuffer;
   }

   public void setUploadLibrary(ILibrary library)
   {
      // Compares by reference, so an equal but distinct library object still counts as a change.
      if (m_uploadLibrary == library)
         return;

      if (isUndoSupported()) undoableEditHappened(new SetUploadLibraryUndoable(m_uploadLibrary, library));
      m_uploadLibrary = library;
      fireModelChangedEvent("SQLSourceTable:DbmsLibraryChanged", null);
   }

   public ILibrary getUploadLibrary()
   {
      return m_uploadLibrary;
   }

   /**
    * Boolean setters skip equal values, then record an edit and fire an event like the string
    * setters.
    */
   public void setIndexWhere(boolean bIdxWhere)
   {
      if (m_bIdxWhere == bIdxWhere)
         return;

      if (isUndoSupported()) undoableEditHappened(new SetIndexWhereUndoable(m_bIdxWhere, bIdxWhere));
      m_bIdxWhere = bIdxWhere;
      fireModelChangedEvent("SQLSourceTable:IndexWhereChanged", null);
   }

   public boolean isIndexWhere()
   {
      return m_bIdxWhere;
   }

   public void setUploadUsingBulkload(boolean bBulkload)
   {
      if (m_bUploadUsingBulkload == bBulkload)
         return;

      if (isUndoSupported()) undoableEditHappened(new SetUploadUsingBulkloadUndoable(m_bUploadUsingBulkload, bBulkload));
      m_bUploadUsingBulkload = bBulkload;
      fireModelChangedEvent("SQLSourceTable:AdditionalUploadBulkloadChanged", null);
   }

   public boolean isUploadUsingBulkload()
   {
      return m_bUploadUsingBulkload;
   }

   // IMPL: ISQLObject

   /**
    * @see com.ralnoro.etl.models.job.transforms.sql.ISQLObject#hasOpenPorts()
    */
   public boolean hasOpenPorts()
   {
      // A source table has no ports left to connect, so it never reports open ports.
      return false;
   }

   /**
    * @see com.ralnoro.etl.models.job.transforms.sql.ISQLObject#getObjectsWithOpenPorts()
    */
   public ISQLSource[] getObjectsWithOpenPorts()
   {
      return new ISQLSource[0];
   }

   /**
    * @see com.ralnoro.etl.models.job.transforms.sql.ISQLObject#getSQLSourceTables()
    */
   public ISourceTable[] getSQLSourceTables()
   {
      // A new one-element array on each call, so callers can change it without affecting this
      // object.
      return new ISourceTable[] { this };
   }

   /**
    * @see com.ralnoro.etl.models.job.transforms.sql.ISQLObject#getInputTables()
    */
   public ITable[] getInputTables()
   {
      return new ITable[] { this };
   }

   /**
    * @see com.ralnoro.etl.models.job.transforms.sql.ISQLObject#getSQLSourceSubqueries()
    */
   public ISubquery[] getSQLSourceSubqueries()
   {
      return new ISubquery[0];
   }

   // overridden by SourceTable because we copy the special characters and
   // case sensitivity settings over from the source table
   public void setAliasedTable(ITable table)
   {
      // The aliased table change and the two flag copies are grouped into one compound undo step;
      // finally makes sure the group is closed even if a setter throws.
      if (getAliasedTable() == table)
         return;

      startCompoundUndoable();
      try
      {
         super.setAliasedTable(table);
         // With a null table the current special-character and case flags are left as they are.
         if (table != null)
         {
            setSpecialCharacters(table.isSpecialCharacters());
            setCaseSensitive(table.isCaseSensitive());
         }
      }
      finally
      {
         endCompoundUndoable();
      }
   }

   // overridden by SourceTable because we do not support column remembrance in
   // this object
   public void replaceColumn(IColumn oldColumn, IColumn newColumn)
   {
      return; // do nothing
   }

   // overridden by SourceTable because we do not maintain a list of remembered
   // columns
   public boolean containsRememberedColumn(IColumn column)
   {
      return false;
   }

   // needs to be overridden for the table/list
   public List getPortDescriptions()
   {
      // The constants fix the position of each entry in the single row; readers of this list index
      // by them, so the order must not change.
      final int iNAME = 0;
      final int iOBJECT = 1;
      final int iCONTAINER = 2;
      final int iJOINSIDE = 3;
      List list = new ArrayList();
      List lObjects = new ArrayList();
      lObjects.add(iNAME, getName());
      lObjects.add(iOBJECT, this);
      IClause parent = getParent();
      lObjects.add(iCONTAINER, parent);
      // A source table has no join side, so the fourth entry is empty.
      lObjects.add(iJOINSIDE, ""); //$NON-NLS-1$
      list.add(lObjects);
      return list;
   }

   // overrides AliasTable
   public List getAllJoins()
   {
      // A new empty list on each call, so callers can add to it safely.
      return new ArrayList();
   }

   public boolean hasImplicitJoin()
   {
      return false;
   }
   
   public void setParent(IClause clause)
   {
      // setParent and getParent go through the helper; getParent casts what it returns to IClause.
      m_setParentHelper.set(clause);
   }

   public IClause getParent()
   {
      return (IClause)m_setParentHelper.get();
   }
   
   /**
    * Precondition: a parent clause and parent query exist. In pass-through mode idxwhere, obs,
    * firstobs and readbuff are ignored, while additional options count in both modes.
    */
   public boolean hasTableOptions()
   {
      ISQLTransform model = getParent().getParentQuery().getTransformModel();
      boolean passthru = model.isPassThru();

      if(m_bIdxWhere && passthru == false)
         return true;

      if(!"".equals(m_sObs) && passthru == false) //$NON-NLS-1$
         return true;

      if(!"".equals(m_sFirstObs) && passthru == false) //$NON-NLS-1$
         return true;

      if(!"".equals(m_sReadBuffer) && passthru == false) //$NON-NLS-1$
         return true;

      if(!"".equals(m_sAdditionalOptions)) //$NON-NLS-1$
         return true;

      // check for table options of the physical table
      // Only physical tables report dbms options from dbms files
      IPhysicalTable realTable = getAliasedTable() instanceof IPhysicalTable ? (IPhysicalTable) getAliasedTable() : null;
      // Only physical tables supply DBMS table options; any other source counts as having none.
      String allTableOptions = realTable != null ? realTable.getTableOptions(false,"") : ""; //$NON-NLS-1$ //$NON-NLS-2$
      if(allTableOptions.length() > 0)
         return true;

      return false;
   }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.etl.models.job.transforms.sql.ISourceTable#genTableOptions(com
	 * .sas.etl.models.job.ICodeSegment)
	 */
   public void genTableOptions(ICodeSegment codeSegment)
	{
      // Example outside pass-through with idxwhere on and obs "10": writes a newline, "(", then
      // indented "idxwhere = yes" and "obs = 10" lines, then ")". In pass-through mode there are
      // no parentheses and only additional options are written.
      if(hasTableOptions()){
         ISQLTransform model = getParent().getParentQuery().getTransformModel();
         boolean passthru = model.isPassThru();
   
         // gen out table options
         codeSegment.addSourceCode("\n"); //$NON-NLS-1$
         // The opening parenthesis and the closing one at the end are both guarded by the same
         // passthru value, so they always pair.
         if(passthru == false)
            codeSegment.addSourceCode("(\n"); //$NON-NLS-1$
         codeSegment.indent();
   
         if(m_bIdxWhere && passthru == false)
         {
            codeSegment.addSourceCode("idxwhere = yes\n"); //$NON-NLS-1$
         }
   
         if(m_sObs.length() > 0 && passthru == false)
         {
            codeSegment.addSourceCode("obs = ").addSourceCode(m_sObs).addSourceCode("\n"); //$NON-NLS-1$ //$NON-NLS-2$
         }
   
         if(m_sFirstObs.length() > 0 && passthru == false)
         {
            codeSegment.addSourceCode("firstobs = ").addSourceCode(m_sFirstObs).addSourceCode("\n"); //$NON-NLS-1$ //$NON-NLS-2$
         }
   
         if(m_sReadBuffer.length() > 0 && passthru == false)
         {
            codeSegment.addSourceCode("readbuff = ").addSourceCode(m_sReadBuffer).addSourceCode("\n"); //$NON-NLS-1$ //$NON-NLS-2$
         }
   
         if(m_sAdditionalOptions.length() > 0)
         {
            codeSegment.addSourceCode(m_sAdditionalOptions).addSourceCode("\n"); //$NON-NLS-1$
         }
   
         // gen out dbms fileoptions
         // Only physical tables report dbms options from dbms files
         IPhysicalTable realTable = getAliasedTable() instanceof IPhysicalTable ? (IPhysicalTable) getAliasedTable() : null;
         // DBMS table options from the physical table are written only outside pass-through mode.
         if(passthru == false)
         {
            String allTableOptions = realTable != null ? realTable.getTableOptions(false,"") : ""; //$NON-NLS-1$ //$NON-NLS-2$
            if(allTableOptions.length() > 0)
            {
               codeSegment.addSourceCode(allTableOptions).addSourceCode("\n"); //$NON-NLS-1$
            }
         }
   
         codeSegment.unIndent();
   
         // finish off the table options with a close paren
         if(passthru == false)
            codeSegment.addSourceCode(")"); //$NON-NLS-1$
      }
	}
   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getGeneratedCode(com
    * .sas.etl.models.job.ICodeSegment, boolean)
    */
   public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru)
         throws CodegenException, MdException, RemoteException,
         BadServerDefinitionException, BadLibraryDefinitionException,
         ServerException
   {
      // if we dont have a parent yet then we are not a real clause yet
      if(getParent() == null)
         return codeSegment;

      // Read after the null-parent return above, because getParent() is dereferenced here.
      ISQLTransform model = getParent().getParentQuery().getTransformModel();

      ITable table = getAliasedTable();

      // if we dont have a table yet then we are not a real source yet
      if(table == null)
         return codeSegment;

      // gen out the source table since not every kind of table (subqueries)
      // actually have names
      if(table instanceof IPhysicalTable)
      {
         // Non-physical tables write no name here; only the alias part and options follow.
         codeSegment.addSourceCode(((IPhysicalTable)table).getFullNameQuotedAsNeeded(codeSegment, passthru));
      }

      // Outside pass-through the options go right after the name, before the alias; in
      // pass-through they come after the alias.
      if(passthru == false)
      {
         // generate out the table options for the source
         genTableOptions(codeSegment);
      }

      // In pass-through mode an alias is always written: without an explicit alias the table's own
      // name is used instead.
      if(isAliased() || passthru == true)
      {
         // gen out the alias name, and the keyword of course
         codeSegment.addSourceCode(model.getDBMSType().getTableAliasKeyword(passthru));
         // Example: pass-through, not aliased, gives the alias keyword plus getTableName(false);
         // not pass-through and aliased gives the keyword plus getAliasName().
         codeSegment.addSourceCode((passthru && !isAliased()) ? getTableName(false) : getAliasName());
      }

      if(passthru == true)
      {
         // generate out the table options for the source
         genTableOptions(codeSegment);
      }

      return codeSegment;
   }

   /**
    * The changed state comes only from the superclass; the option setters here do not set it
    * directly.
    */
   public boolean isChanged()
   {
      if(super.isChanged())
         return true;

      return false;
   }

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.ModelObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
   public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
   {
      // An unchanged object writes nothing, including its options and upload library.
      if (!isChanged())
         return;
      
      super.saveToOMR(omr);
      
      // Booleans are turned into YES or NO strings so they can be stored as string options.
      String idxwhere = isIndexWhere() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO;
      String bulkload = isUploadUsingBulkload() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO;
      String aopts = getAdditionalOptions();
      String fobs = getFirstObs();
      String obs = getObs();
      String boopts = getBulkloadOptions();
  
      String pulact = getPreUploadAction();
      String rdbuff = getReadBuffer();
      String ulopts = getAdditionalUploadOptions();
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_IDXWHERE, idxwhere);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_UPLOAD_BULKLOAD, bulkload);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_ADDITIONAL_OPTIONS, aopts);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_FIRSTOBS, fobs);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_OBS, obs);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_BULKLOAD_OPTIONS, boopts);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_PREUPLOAD_ACTION, pulact);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_READBUFF, rdbuff);
      saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_ADDITIONAL_UPLOAD_OPTIONS, ulopts);
      ILibrary uploadLibrary = getUploadLibrary();
      // The upload library is saved as a list of zero or one objects, and loadFromOMR reads back
      // only the first.
      IPersistableObject[] aObjects =
         (uploadLibrary == null) 
            ? new IPersistableObject[0] : new IPersistableObject[] { uploadLibrary };
      saveObjectListPropertyToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_DBMS_LIBRRARY, 
            PROPERTY_NAME_DBMS_LIBRRARY, PROPERTY_NAME_DBMS_LIBRRARY, aObjects, 2000, 0);
      // Cleared after saving so the next save is skipped until something changes.
      setChanged(false);
   }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.ModelObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
   public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
   {
      // Each value goes through its public setter, so it is compared with the current value, may
      // record an undo edit and fires events. The defaults match the field defaults, so a missing
      // value changes nothing.
      super.loadFromOMR(omr);

      String sUseIdxWhere = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_IDXWHERE, DEFAULT_VALUE_NO);
      boolean wasIdxWhere = sUseIdxWhere.equalsIgnoreCase(DEFAULT_VALUE_YES);
      setIndexWhere(wasIdxWhere);

      String sUploadUsingBulkload = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_UPLOAD_BULKLOAD, DEFAULT_VALUE_NO);
      boolean wasBulkload = sUploadUsingBulkload.equalsIgnoreCase(DEFAULT_VALUE_YES);
      setUploadUsingBulkload(wasBulkload);

      String addOpts = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_ADDITIONAL_OPTIONS, ""); //$NON-NLS-1$
      setAdditionalOptions(addOpts);

      String firstObs = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_FIRSTOBS, ""); //$NON-NLS-1$
      setFirstObs(firstObs);

      String obs = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_OBS, ""); //$NON-NLS-1$
      setObs(obs);
      
      String bulkloadOptions = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_BULKLOAD_OPTIONS, ""); //$NON-NLS-1$
      setBulkloadOptions(bulkloadOptions);
      
      String sPreUploadAction = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_PREUPLOAD_ACTION, "delete"); //$NON-NLS-1$
      // A stored value other than delete or truncate is coerced to "delete" by the setter.
      setPreUploadAction(sPreUploadAction);
      
      String sReadBufferVal = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_READBUFF, ""); //$NON-NLS-1$
      setReadBuffer(sReadBufferVal);

      String sAdditionalUploadOptions = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, 
            PROPERTY_NAME_ADDITIONAL_UPLOAD_OPTIONS, ""); //$NON-NLS-1$
      setAdditionalUploadOptions(sAdditionalUploadOptions);

      // The OMR object for this source is acquired as the holder whose property set stores the
      // upload library list.
      IPersistableObject holder = omr.acquireOMRObject(this);
      IPersistableObject[] aObjects = loadObjectListPropertyFromOMR(omr, holder, PROPERTY_SET_ROLE, PROPERTY_NAME_DBMS_LIBRRARY, 0);
      ILibrary uploadLibrary = aObjects.length > 0 ? (ILibrary)aObjects[0] : null;
      setUploadLibrary(uploadLibrary);
      // Cleared last so the setter calls made during loading do not leave the object marked as
      // changed.
      setChanged(false);
   }

   // nested classes
   private class SetAdditionalUploadOptionsUndoable extends AbstractUndoableEdit
   {
      /**
       * Each nested edit keeps the old and new values. undo and redo first call the
       * AbstractUndoableEdit method, which throws if the edit is not in the right state, then
       * apply the value through the outer setter, so the usual equality check and change events
       * run.
       */
      private String m_oldAdditionalUploadOptions;
      private String m_newAdditionalUploadOptions;

      public SetAdditionalUploadOptionsUndoable(String oldUploadOptions, String newUploadOptions)
      {
         m_oldAdditionalUploadOptions = oldUploadOptions;
         m_newAdditionalUploadOptions = newUploadOptions;
      }
      public void undo()
      {
         super.undo();
         setAdditionalUploadOptions(m_oldAdditionalUploadOptions);
      }
      public void redo()
      {
         super.redo();
         setAdditionalUploadOptions(m_newAdditionalUploadOptions);
      }
   }
   
   /**
    * Undo edit for the bulkload options, following the same old/new pattern.
    */
   private class SetBulkloadOptionsUndoable extends AbstractUndoableEdit
   {
      private String m_oldBulkloadOptions;
      private String m_newBulkloadOptions;

      public SetBulkloadOptionsUndoable(String oldBulkloadOptions, String newBulkloadOptions)
      {
         m_oldBulkloadOptions = oldBulkloadOptions;
         m_newBulkloadOptions = newBulkloadOptions;
      }
      public void undo()
      {
         super.undo();
         setBulkloadOptions(m_oldBulkloadOptions);
      }
      public void redo()
      {
         super.redo();
         setBulkloadOptions(m_newBulkloadOptions);
      }
   }   

   /**
    * Undo reapplies the value through setPreUploadAction, so it is checked and coerced again.
    */
   private class SetPreUploadActionUndoable extends AbstractUndoableEdit
   {
      private String m_oldPreUploadAction;
      private String m_newPreUploadAction;

      public SetPreUploadActionUndoable(String oldPreUploadAction, String newPreUploadAction)
      {
         m_oldPreUploadAction = oldPreUploadAction;
         m_newPreUploadAction = newPreUploadAction;
      }
      public void undo()
      {
         super.undo();
         setPreUploadAction(m_oldPreUploadAction);
      }
      public void redo()
      {
         super.redo();
         setPreUploadAction(m_newPreUploadAction);
      }
   }
   
   /**
    * Undo edit for the read buffer, following the same pattern.
    */
   private class SetReadBufferUndoable extends AbstractUndoableEdit
   {
      private String m_oldReadBuffer;
      private String m_newReadBuffer;

      public SetReadBufferUndoable(String oldReadBuffer, String newReadBuffer)
      {
         m_oldReadBuffer = oldReadBuffer;
         m_newReadBuffer = newReadBuffer;
      }
      public void undo()
      {
         super.undo();
         setReadBuffer(m_oldReadBuffer);
      }
      public void redo()
      {
         super.redo();
         setReadBuffer(m_newReadBuffer);
      }
   }

   /**
    * Undo edit for firstobs, following the same pattern.
    */
   private class SetFirstObsUndoable extends AbstractUndoableEdit
   {
      private String m_oldFirstObs;
      private String m_newFirstObs;

      public SetFirstObsUndoable(String oldFirstObs, String newFirstObs)
      {
         m_oldFirstObs = oldFirstObs;
         m_newFirstObs = newFirstObs;
      }
      public void undo()
      {
         super.undo();
         setFirstObs(m_oldFirstObs);
      }
      public void redo()
      {
         super.redo();
         setFirstObs(m_newFirstObs);
      }
   }

   /**
    * Undo edit for obs, following the same pattern.
    */
   private class SetObsUndoable extends AbstractUndoableEdit
   {
      private String m_oldObs;
      private String m_newObs;

      public SetObsUndoable(String oldObs, String newObs)
      {
         m_oldObs = oldObs;
         m_newObs = newObs;
      }
      public void undo()
      {
         super.undo();
         setObs(m_oldObs);
      }
      public void redo()
      {
         super.redo();
         setObs(m_newObs);
      }
   }

   /**
    * Boolean undo edit for the bulkload flag; undo and redo call setUploadUsingBulkload.
    */
   private class SetUploadUsingBulkloadUndoable extends AbstractUndoableEdit
   {
      private boolean m_oldUploadUsingBulkload;
      private boolean m_newUploadUsingBulkload;

      public SetUploadUsingBulkloadUndoable(boolean oldUploadUsingBulkload, boolean newUploadUsingBulkload)
      {
         m_oldUploadUsingBulkload = oldUploadUsingBulkload;
         m_newUploadUsingBulkload = newUploadUsingBulkload;
      }
      public void undo()
      {
         super.undo();
         setUploadUsingBulkload(m_oldUploadUsingBulkload);
      }
      public void redo()
      {
         super.redo();
         setUploadUsingBulkload(m_newUploadUsingBulkload);
      }
   }

   /**
    * Boolean undo edit for the index-where flag; undo and redo call setIndexWhere.
    */
   private class SetIndexWhereUndoable extends AbstractUndoableEdit
   {
      private boolean m_oldIndexWhere;
      private boolean m_newIndexWhere;

      public SetIndexWhereUndoable(boolean oldIndexWhere, boolean newIndexWhere)
      {
         m_oldIndexWhere = oldIndexWhere;
         m_newIndexWhere = newIndexWhere;
      }
      public void undo()
      {
         super.undo();
         setIndexWhere(m_oldIndexWhere);
      }
      public void redo()
      {
         super.redo();
         setIndexWhere(m_newIndexWhere);
      }
   }

   /**
    * Holds library references, which die releases below; the string and boolean edits hold nothing
    * to release.
    */
   private class SetUploadLibraryUndoable extends AbstractUndoableEdit
   {
      private ILibrary m_oldUploadLibrary;
      private ILibrary m_newUploadLibrary;

      public SetUploadLibraryUndoable(ILibrary oldUploadLibrary, ILibrary newUploadLibrary)
      {
         m_oldUploadLibrary = oldUploadLibrary;
         m_newUploadLibrary = newUploadLibrary;
      }
      public void undo()
      {
         super.undo();
         setUploadLibrary(m_oldUploadLibrary);
      }
      public void redo()
      {
         super.redo();
         setUploadLibrary(m_newUploadLibrary);
      }
      /**
       * Called when the undo manager drops this edit; nulling both fields lets the edit stop
       * referring to the libraries.
       */
      public void die()
      {
         super.die();
         m_newUploadLibrary = null;
         m_oldUploadLibrary = null;
      }
   }

   /**
    * Undo edit for additional options; it is recorded by setAdditionalOptions at the top of the
    * class.
    */
   private class SetAdditionalOptionsUndoable extends AbstractUndoableEdit
   {
      private String m_oldAdditionalOptions;
      private String m_newAdditionalOptions;

      public SetAdditionalOptionsUndoable(String oldAdditionalOptions, String newAdditionalOptions)
      {
         m_oldAdditionalOptions = oldAdditionalOptions;
         m_newAdditionalOptions = newAdditionalOptions;
      }
      public void undo()
      {
         super.undo();
         setAdditionalOptions(m_oldAdditionalOptions);
      }
      public void redo()
      {
         super.redo();
         setAdditionalOptions(m_newAdditionalOptions);
      }
   }
}
