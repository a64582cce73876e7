package com.ralnoro.etl.models.job.transforms.lookup;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generates the SAS code for a lookup transform: optional views over the lookup tables, one DATA
 * step that loads a hash per lookup on the first row, looks up every source row and routes
 * failures to error, exception or target outputs, and an optional mapping step afterwards.
 */
public class LookupCodegen  {
    /**
     * All state lives in static fields: the constructor replaces the model for every instance and
     * each generation overwrites the lists, so only one generation may run at a time.
     */
    private static LookupTransformModel m_oLkpTModel;
  
    private static ArrayList m_alMissingFlags; // flag indicating missing table encountered
    private static ArrayList m_alMissingFlagNames; // names of missing flags (one per lkp table)
    private static ArrayList m_alMissingRowsFlags; // flag indicating no lookup rows found
    private static ArrayList m_alExpressionValues; // list to hold actual expression values
    private static ArrayList m_alActionOptionValues; // list to hold actual abort options
    
    private static ArrayList m_alHashNames; // list of Hash object names
    private static ArrayList m_alRCs; // list of return code names
    private static ArrayList m_alColumnsToIgnore; // target cols filled by lookups, ignored by the mapping step

    private static boolean m_bAllowColumnRenames; // true if renames may be done
    private static boolean m_bCreateView; // true if output view is to be created
    private static boolean m_bNeedExceptionTable; // true if an Exception table is defined
    private static boolean m_bNeedErrorTable; // true if an Error table is defined
    private static boolean m_bEnvQuoting; // true if the system default is to always quote columns
    private static boolean[] m_bLkpQuoting; // true if the lkp table's columns are quoted
    private static boolean m_bSourceQuoting; // true if the source tbl's columns are quoted
    private static boolean m_bTargetQuoting; // true if the target table's columns are quoted
  
    private static boolean m_bNeedRenameSourceColumns; // true if source key columns must be renamed
    private static boolean m_bRcEqualsCheckMade; // true when an "if rcN = 99/98" code is written
    private static boolean m_bRcNot0CheckMade; // true when an "if rcN ^= 0" code is written
    private static boolean m_bRequestedWriteError; // true when exc handler writes to Error table
    private static boolean m_bRequestedWriteTarget; // true when exc handler writes to target tbl
    private static boolean m_isUsingSetKeyTechnique;
  
    private static int m_LookupCount; // number of lookups being done
   
    private static List[][] m_alMasterList;
    private static List[] m_alSourceTargetList;
    private static IIndex m_indexToUse;
    
    private static final String LOOKUP_MISSING_TXT =
     RB.getStringResource("LookupCodegen.TextForExceptionColumn.LookupMissing.txt");
    private static final String LOOKUP_NORECS_TXT =
     RB.getStringResource("LookupCodegen.TextForExceptionColumn.NoLookupRows.txt");
    private static final String LOOKUP_FAILED_TXT =
     RB.getStringResource("LookupCodegen.TextForExceptionColumn.LookupFailed.txt");
    private static final String WRITE_EXCEPTION_TXT =
     RB.getStringResource("LookupCodegen.TextForExceptionColumn.WriteException.txt");
    private static final String NONE="NONE";
    /**
     * Codes written to a missingN flag and copied into rcN: 99 for a missing table, 98 for a table
     * without rows. They must differ from each other and from 0, which means success.
     */
    private static final String LOOKUP_MISSING_RC = "99";
    private static final String LOOKUP_NORECS_RC  = "98";

    // LookupMasterList constants
    static final int ACTION_OPTION_VALUES = 0; // ALWAYS AT 0 ... List of the condition/action value pairs
    /** List of condition-action pairs; 32 characters allowed for each condition name/attr value pair. */
    static final int CONDITION_ACTIONS = 1; // ALWAYS AT 1 ... List of the specified actions
    /**
     * Row layout of m_alMasterList, one row per lookup: the key lists run parallel by key column
     * index and the data lists by data column index; the table-name, where-clause and NEED_RENAME
     * lists hold one entry at index 0; LKP_TABLES is filled in row 0 only.
     */
    static final int LKP_TABLES = 2;
    static final int LKP_TABLENAME = 3;
    static final int LKP_TABLENAME_NOQUOTE = 4;
    static final int LKP_KEYCOLS = 5;
    static final int LKP_KEYCOLS_NOQUOTE = 6;
    static final int LKP_KEYCOL_TYPES = 7;
    static final int LKP_KEYCOL_LENGTHS = 8;
    static final int LKP_KEYCOLS_NEED_RENAME = 9;
    static final int LKP_KEYCOLS_OLDNAME = 10;
    static final int LKP_KEYCOLS_OLDNAME_NOQUOTE = 11;
    static final int LKP_DATACOLS = 12;
    static final int LKP_DATACOLS_NOQUOTE = 13;
    static final int LKP_DATACOLS_OLDNAME = 14;
    static final int LKP_DATACOLS_OLDNAME_NOQUOTE = 15;
    static final int LKP_DATACOL_TYPES = 16;
    static final int LKP_DATACOL_LENGTHS = 17;
    static final int LKP_DATACOLS_NEED_RENAME = 18;
    static final int LKP_WHERE_CLAUSE = 19;
    static final int SRC_KEYCOLS = 20;
    static final int SRC_KEYCOLS_NOQUOTE = 21;
    static final int SRC_KEYCOLS_OLDNAME = 22;
    static final int SRC_KEYCOLS_OLDNAME_NOQUOTE = 23;
    static final int SRC_KEYCOL_TYPES = 24;
    static final int SRC_KEYCOL_LENGTHS = 25;
    static final int TRG_DATACOLS = 26;
    static final int TRG_DATACOL_TYPES = 27;
    static final int TRG_DATACOL_LENGTHS = 28;
    static final int TRG_DATACOLS_NOQUOTE = 29;
    /**
     * Every index must stay below MASTER_COL_COUNT, which sizes each row; a new list needs a new
     * index and a raised count.
     */
    static final int LKP_TABLENAME_NOQUOTE_ORIG = 30;
    // ALWAYS AT THE END! ... Count of arrays above
    static final int MASTER_COL_COUNT = 31;

    // SourceTargetList constants
    static final int SRC_COLS = 0; // src col names after a rename and with proper quotes
    /**
     * The five lists are parallel: entry k describes the k-th one-to-one mapping.
     */
    static final int SRC_COLS_NOQUOTE = 1; // src col names after a rename and w/o any quotes
    static final int TRG_COLS = 2; // target col names with proper quotes
    static final int TRG_COLS_NOQUOTE = 3; // target col names w/o any quotes
    static final int SRC_TRG_ASG_NEEDED = 4; // true if a source to target column assignment is needed
    // ALWAYS THE LAST in the array ... Count of Arrays in SourceTargetList
    static final int SRCTRG_COL_COUNT = 5;

    public LookupCodegen(LookupTransformModel model) {
      m_oLkpTModel = model;
    }

    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment) 
                       throws BadLibraryDefinitionException,
                              CodegenException,
                              RemoteException,
                              BadServerDefinitionException,
                              ServerException,
                              MdException {
        // Statics persist between calls, so these are reset per generation; m_bEnvQuoting starts
        // from the segment and is raised later by any quoted lookup table.
        m_bAllowColumnRenames = true;
        m_bNeedRenameSourceColumns = false;
        m_bCreateView = false;
        m_bEnvQuoting = codeSegment.isQuoting();

        try {
          // The SET_KEY technique is not implemented, so hash lookups are always used.
          if (m_oLkpTModel.getLookupTechnique().equals("SET_KEY")) {}
          m_isUsingSetKeyTechnique = false;

          // First determine whether an Error or Exception table is in use
          setErrorAndExceptionInfo();

          List lLookupMappings = m_oLkpTModel.getLookupMappings();
          m_LookupCount = lLookupMappings.size();
          // Need to validate lookups here.
          if (m_LookupCount <= 0) {
            throw new CodegenException(
                      RB.getStringResource("LookupCodegen.NoLookups.comment.txt"),
                      m_oLkpTModel.getTargetTable());
          }

          // Note: if (m_isUsingSetKeyTechnique), then the master mapping scenario can be common for the complete step
          // otherwise the mapping scenario is fore every individual condition/action which can be a total nightmare.
          // For now, until this is resolved, limit the Key: mappings(s) for the recalled technique to only 1 column.
          if (m_isUsingSetKeyTechnique) {
            for (int i = 0; i < m_LookupCount; i++) {
               LookupMapping lookupMap = (LookupMapping)lLookupMappings.get(i);
               // if a lookup mapping has more than 1 column for the keys, then bail ...
               if (lookupMap.getKeyMappings().getMappings().length > 1) {
                 throw new CodegenException(
                           RB.getStringResource("LookupCodegen.MultiColumnLookupByKey.NotSupportedYet.message.txt"),
                           m_oLkpTModel.getTargetTable());
               }
            }
          }

          codeSegment.genDatetimeMacrovarAssignment("runTime", "");

          // Existing error and exception tables are deleted before the DATA step writes them anew.
          if (m_bNeedErrorTable) {
            codeSegment.genTableDelete(m_oLkpTModel.getErrorTable());
          }
          if (m_bNeedExceptionTable) {
            codeSegment.genTableDelete(m_oLkpTModel.getExceptionTable());
          }
          // collectLookupMetadata fills m_alColumnsToIgnore and the per-lookup lists; it must
          // precede collectSourceTargetMappedColumns, which quotes by the m_bEnvQuoting value the
          // lookups may have raised, and isMappingNeeded, which skips the target columns the
          // lookups fill.
          collectLookupMetadata(codeSegment);
          collectSourceTargetMappedColumns();

          // Generate views of lookup tables that need renamed columns or a where clause
          genViewsOfLookupTables(codeSegment);

          // determine if any mappings will be necessary
          boolean bMappingStepNeeded = m_oLkpTModel.isMappingNeeded(codeSegment.isQuoting(), m_oLkpTModel.getSourceTable(), m_oLkpTModel.getTargetTable(), m_alColumnsToIgnore, false);
          String fullTableNameForMainStep = "";
          // When an ordinary mapping is still needed, the lookup step writes to a fresh work table
          // and the mapping step reads it into the real target; otherwise the lookup step writes
          // the target directly.
          if (bMappingStepNeeded) {
            // Lookups are performed before mappings are done. Need to create a tablename for lookups
            String tName = codeSegment.getUniqueWorkTableName();
            fullTableNameForMainStep = new StringBuffer().append("work.")
                                       .append(codeSegment.isQuoting() ? DBMSNamesUtil.getQuotedString(tName,false) : tName).toString();
            codeSegment.genTableDelete(fullTableNameForMainStep);
          }
          else {
            fullTableNameForMainStep = m_oLkpTModel.getTargetTable().getFullNameQuotedAsNeeded(codeSegment);
            codeSegment.genTableDelete(m_oLkpTModel.getTargetTable());
          }
          genLookupDStep(codeSegment, fullTableNameForMainStep, bMappingStepNeeded);

          // Following may add the mapping step if mappings must be done after the DATA step
          codeSegment.unIndent().addSourceCode("\n");
          // run ends the DATA step opened by genLookupDStep; genRCSetCall must follow it so
          // &syserr reflects that step.
          codeSegment.addSourceCode("run; \n\n");
          codeSegment.genRCSetCall("&syserr");
          getGeneratedMappingStep(codeSegment, fullTableNameForMainStep, bMappingStepNeeded);
          return codeSegment;
        } catch (Exception e) {
          throw new CodegenException(e, m_oLkpTModel);
        }
    } // End of getGeneratedCode

    protected ICodeSegment getGeneratedMappingStep(ICodeSegment codeSegment,
                                                   String fullTableNameFromMainStep,
                                                   boolean bMappingStepNeeded) 
                                                   throws BadLibraryDefinitionException, 
                                                          CodegenException,
                                                          RemoteException,
                                                          BadServerDefinitionException,
                                                          ServerException,
                                                          MdException{
      IPhysicalTable sourceTable = m_oLkpTModel.getSourceTable();
      IPhysicalTable targetTable = m_oLkpTModel.getTargetTable();
      if (bMappingStepNeeded) {
        // Call API method to generate mapping code via normal mechanism
        String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment);

        m_oLkpTModel.getOrdinaryMappingCode(codeSegment, sourceTable, targetTable, 
                                            targetDSName,
                                            fullTableNameFromMainStep, "",
                                            targetTable.getTableOptions(false),
                                            m_bCreateView,
                                            true, true,
                                            (IColumn[])m_alColumnsToIgnore.toArray(new IColumn[m_alColumnsToIgnore.size()]),
                                            null, false, null, null, null);
        if (!m_bCreateView) {
          // Indicate that this mapping-required work table should also be deleted
          codeSegment.genTableDelete(fullTableNameFromMainStep);
        }
      } // end of if (bMappingNeeded)
      return codeSegment;
    }

    private static void bldConditionActionPairs(ICodeSegment codeSegment, int n) 
        throws CodegenException, 
               MdException, RemoteException,
               BadServerDefinitionException,
               BadLibraryDefinitionException,
               ServerException
    {
        // Looop through the conditionActionSets for the nth lookup building
        // the condition and action pairings and storing them.
        LookupMapping specificLookup = (LookupMapping)m_oLkpTModel.getLookupMappings().get(n);
        int conditionActionSetsCount = specificLookup.getConditionActionSetsList().size();
        for (int j = 0; j < conditionActionSetsCount; j++) {
           IConditionActionSet set = (IConditionActionSet)specificLookup.getConditionActionSetsList().get(j);
           ICondition condition = set.getCondition();
           // Allow only 1 action per Condition
           IConditionAction action = (IConditionAction)set.getActionList().get(0);
           
           StringBuffer stbTemp = new StringBuffer();
           StringBuffer holdCondition = new StringBuffer();
           holdCondition.append(condition.getUniqueIdentifier());
           // StringBuffer.setLength pads a shorter id with NUL characters and cuts a longer one,
           // so the condition always fills exactly the first 32 characters and the action starts
           // at position 32. Readers recover both with substring(0,32).trim() and
           // substring(32).trim(), and trim strips the NUL padding. Example: "DIS_CLOOKUPFAILED"
           // (17 characters) gets 15 NULs, then "DIS_ABORT" and its 23 NULs follow, 64 characters
           // in all.
           holdCondition.setLength(32);  // need exactly 32 characters in the name
           stbTemp.append(holdCondition);

           StringBuffer holdAction = new StringBuffer();
           holdAction.append(action.getUniqueIdentifier());
           holdAction.setLength(32);  // need exactly 32 characters in the name
           stbTemp.append(holdAction);
           // Each condition-action set appends exactly one entry here and one to
           // ACTION_OPTION_VALUES, so index j means the same set in both lists;
           // checkSetTargetValue and checkAbortOptions rely on this pairing.
           m_alMasterList[n][CONDITION_ACTIONS].add(stbTemp);

           // Now put the condition, action and action-property value into another list of 
           // instances
           String expText = "";
           StringBuffer stbCondValuePair = new StringBuffer();
           // For any other action the value pair stays empty. That entry is never parsed, because
           // a value pair at index j is read only after the condition-action entry at j named
           // DIS_SETTARGETCOL or DIS_ABORT.
           if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_SETTARGETCOL") ||
               action.getUniqueIdentifier().equalsIgnoreCase("DIS_ABORT")) {
             // Since only 1 action per condition this is safe
             // There is only 1 character string possible, thus 0 for indexing in this case
             IProperty value = (IProperty)action.getActionPropertiesList().get(0);
             stbCondValuePair.append(action.getUniqueIdentifier());
             // In a value pair the first 32 characters hold the action id, not the condition; the
             // expression or abort option follows from position 32.
             stbCondValuePair.setLength(32);  // need exactly 32 characters in the name
             if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_SETTARGETCOL")) {
               ITextOperand exp = value.getExpression();
                 if (exp == null) {
               // This text is stored as a SAS comment statement; a semicolon is appended when it
               // is used, so the generated line ends with ";;".
               expText = "* Note: no assignment was specified.;";
               }
               else {
                 expText = exp.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
               }
             }
             else {
               // Abort Option Name
               expText = value.getDefaultValue();
             }
           }
           //  Store the result
           stbCondValuePair.append(expText);
           m_alMasterList[n][ACTION_OPTION_VALUES].add(stbCondValuePair);
        }
    }
    
    /** This method collects the metadata from the target table, the source column mappings,
      * the index checking logic, and various lookup information that will be needed for codegen.
      * The information is collected into the m_alMasterList array of ArrayLists, 
      * where each row of arrays pulls together all the metadata on one lookup so that
      * the lookups and information from different tables and mappings is collected in a consistent and
      * flexible way that supports easy access to all the metadata needed to generate the lookup code.
      */
    private void collectLookupMetadata(ICodeSegment codeSegment) 
                throws BadLibraryDefinitionException, CodegenException, MdException,
                       RemoteException, BadServerDefinitionException, ServerException {
        m_alRCs = new ArrayList();
        m_alHashNames = new ArrayList();
        m_alColumnsToIgnore = new ArrayList();

        m_bLkpQuoting = new boolean[m_LookupCount];
        m_alMasterList = new ArrayList[m_LookupCount][MASTER_COL_COUNT];
        for (int i = 0; i < m_LookupCount; i++) {
           for (int j = 0; j < MASTER_COL_COUNT; j++) {
              m_alMasterList[i][j] = new ArrayList();
           }
        }
        m_alSourceTargetList = new ArrayList[SRCTRG_COL_COUNT];
        for (int i = 0; i < SRCTRG_COL_COUNT; i++) {
          m_alSourceTargetList[i] = new ArrayList();
        }

        // Row 0 of LKP_TABLES holds every lookup table in lookup order; the LKP_TABLES lists of
        // the other rows stay empty.
        m_alMasterList[0][LKP_TABLES] = m_oLkpTModel.getLookupTables();
        String tableNameNoQuote;

      for (int i = 0; i < m_LookupCount; i++) {
          IPhysicalTable lookupTable = (IPhysicalTable)m_alMasterList[0][LKP_TABLES].get(i);
          // if lookup table is null throw an exception
          if (lookupTable == null) {
            throw new CodegenException(
                  RB.getStringResource("LookupCodegen.NoLookupTable.message.txt"),
                  m_oLkpTModel);
          }
          tableNameNoQuote = 
            lookupTable.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(),
                                                  false,
                                                  false, false, "");
          // LKP_TABLENAME_NOQUOTE is replaced by the work view name when a view is built for this
          // lookup; the _ORIG copy keeps the real name for exception rows.
          m_alMasterList[i][LKP_TABLENAME_NOQUOTE].add(tableNameNoQuote);
          m_alMasterList[i][LKP_TABLENAME_NOQUOTE_ORIG].add(tableNameNoQuote);

          String tName = lookupTable.getFullNameQuotedAsNeeded(codeSegment);
          m_alMasterList[i][LKP_TABLENAME].add(tName);

          // Generate the access path for the lookup table
          lookupTable.genAccessPath(codeSegment, true, -1,
                                    m_oLkpTModel.getRuntimeStatsConnectMacros(codeSegment),
                                    codeSegment.isRunStatisticsEnabled(), 
                                    codeSegment.isRunTableStatisticsEnabled());
          // A quoted lookup table switches name quoting on for every later step. It is set before
          // setColumnsUsedByLookupInfo so this lookup's columns are quoted; lookups collected
          // earlier keep the quoting they already got.
          m_bLkpQuoting[i] = lookupTable.isQuoted();
          if (m_bLkpQuoting[i]) {
            m_bEnvQuoting = true;
          }

          setColumnsUsedByLookupInfo(i);

          // Now assign values to some of the arraylists that relate to how a specific lookup is done ...
          String nHash = new Integer(i).toString();
          m_alHashNames.add(new StringBuffer().append("h").append(nHash).toString());
          m_alRCs.add(new StringBuffer().append("rc").append(nHash).toString());

          LookupMapping mapping = (LookupMapping)m_oLkpTModel.getLookupMappings().get(i);
          String sLkpWhereClause = "";
          if (mapping.getExpression() != null) {
                sLkpWhereClause = mapping.getExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          m_alMasterList[i][LKP_WHERE_CLAUSE].add(sLkpWhereClause);

          // The following indicators can be flipped later if data columns are renamed or key columns are renamed     
          m_alMasterList[i][LKP_DATACOLS_NEED_RENAME].add(new Boolean(false));
          m_alMasterList[i][LKP_KEYCOLS_NEED_RENAME].add(new Boolean(false));

          bldConditionActionPairs(codeSegment, i);
        }
        // Name literals from quoted lookup tables need VALIDVARNAME=ANY, which is set here when
        // the segment itself does not quote.
        if (m_bEnvQuoting && !codeSegment.isQuoting()) {
           codeSegment.genValidvarnameOptionAny(false);
        }
       }

    private void collectSourceTargetMappedColumns() throws CodegenException {
        // build a list of source and target columns so renaming can be done effectively 
        // and global names declared for all columns

        // Collect up all the main one to one mappings and store them in the source/target lists
        IMapping[] aMappings = m_oLkpTModel.getOrdinaryMappings();
        for (int k = 0; k < aMappings.length; k++) {
            IMapping mapping = aMappings[k];
            // Only one-to-one mappings go into the source/target lists; other mapping types get no
            // assignment here.
            if ("ONETOONE".equals(mapping.getType())) {
               String sSourceColName = mapping.getSources()[0].getName();
               m_alSourceTargetList[SRC_COLS_NOQUOTE].add(sSourceColName); // store the non-quoted name
               if (m_bEnvQuoting) {
                 sSourceColName = DBMSNamesUtil.getQuotedString(sSourceColName, false);
               }
               m_alSourceTargetList[SRC_COLS].add(sSourceColName);  // Store the updated source name
               String sTargetColName = mapping.getTargets()[0].getName();
               m_alSourceTargetList[TRG_COLS_NOQUOTE].add(sTargetColName); // store the non-quoted name
               if (m_bEnvQuoting) {
                 sTargetColName = DBMSNamesUtil.getQuotedString(sTargetColName, false);
               }
               m_alSourceTargetList[TRG_COLS].add(sTargetColName);   // Store the updated target name
               // Assignment is needed by default; cleared later if the source and target names match.
               m_alSourceTargetList[SRC_TRG_ASG_NEEDED].add(new Boolean(true));
            }
        }
    }


    private ICodeSegment genViewsOfLookupTables(ICodeSegment codeSegment) 
    {
       // Process and rename columns, as necessary
       if (m_bAllowColumnRenames) {
          // Renames must happen before the views are built, since the NEED_RENAME flags and new
          // names set here decide which views exist and what they select. Data columns are renamed
          // first, then key columns.
          renameLookupDataColumns(codeSegment);
          renameKeyColumns(codeSegment);
       }

       for (int i = 0; i < m_LookupCount; i++) {
          String sLookupTable = (String)m_alMasterList[i][LKP_TABLENAME].get(0);
          String sLkpWhereClause = (String)m_alMasterList[i][LKP_WHERE_CLAUSE].get(0);
          
          // Need to create a rename view if either of the lookup table 
          // key or lookup table data columns need to be renamed.
          boolean bNeedRenameView = (Boolean)m_alMasterList[i][LKP_DATACOLS_NEED_RENAME].get(0);
          if (!bNeedRenameView) {
            bNeedRenameView = (Boolean)m_alMasterList[i][LKP_KEYCOLS_NEED_RENAME].get(0);
          }
          if (bNeedRenameView) {
            codeSegment.addCommentLine(
              new StringBuffer()
              .append(RB.getStringResource("LookupCodegen.RenameColumnView.note.txt"))
              .append(" ")
              .append(sLookupTable) 
              .toString());
          }
          // A view is built when the lookup has a where clause or renamed columns; the hash then
          // loads from that view instead of the table.
          if (sLkpWhereClause.length() > 0  ||  bNeedRenameView) {
             String temp;
             temp = new StringBuffer().append("etls_temp_lookupview").append(new Integer(i)).toString();
              // Any data set or view of this name already in WORK is removed first, so the create
              // statement does not meet a leftover member.
              codeSegment.addSourceCode("proc datasets lib = work nolist nowarn memtype = (data view);\n")
                         .indent()
                         .addSourceCode(new StringBuffer()
                                          .append("delete ").append(temp).append(";\n")
                                       .toString())
                         .unIndent().addSourceCode("quit;\n\n");

              codeSegment.addSourceCode("proc sql; create");
              if (m_isUsingSetKeyTechnique) {
                // Instead of a view, generate and index table
                codeSegment.addSourceCode(new StringBuffer()
                                           .append(" table ").append(temp)
                                        .toString());
                codeSegment.addSourceCode(new StringBuffer().append("(index=(")
                                          .append((String)m_alMasterList[i][LKP_KEYCOLS].get(0)).append(")) ")
                                          .toString());
              }
              else {
                codeSegment.addSourceCode(new StringBuffer()
                                            .append(" view ").append(temp).append(" as \n")
                                          .toString())
                                          .indent();
              }
             
             if (!bNeedRenameView) {
                // select all columns of the lookup table
                codeSegment.addSourceCode(new StringBuffer()
                                           .append("select * from ").append(sLookupTable).append("\n")
                                           .toString());
             }
             else {
               codeSegment.addSourceCode("select \n").indent();
                
                // Rename Data Columns when needed
                for (int j = 0; j < m_alMasterList[i][LKP_DATACOLS].size(); j++) {
                    String sOldColumnName = (String)m_alMasterList[i][LKP_DATACOLS_OLDNAME].get(j);
                    String sNewColumnName = (String)m_alMasterList[i][LKP_DATACOLS].get(j);
                    if (j > 0) {
                      codeSegment.addSourceCode(",\n");
                    }
                    codeSegment.addSourceCode(sOldColumnName);
                    // A column keeps its name unless a rename gave it a new one; then it is
                    // selected as old AS new. Example: CUST_NAME as ETLS_ followed by a unique
                    // work name.
                    if (!sOldColumnName.equals(sNewColumnName)) {
                      codeSegment.addSourceCode(new StringBuffer().append(" as ").append(sNewColumnName).toString());
                    }
                }
               // rename key columns when needed
                for (int j = 0; j < m_alMasterList[i][LKP_KEYCOLS].size(); j++) {
                  String sOldColumnName = (String)m_alMasterList[i][LKP_KEYCOLS_OLDNAME].get(j);
                  String sNewColumnName = (String)m_alMasterList[i][LKP_KEYCOLS].get(j);
                  codeSegment.addSourceCode(",\n");
                  codeSegment.addSourceCode(sOldColumnName);
                  if (!sOldColumnName.equals(sNewColumnName)) {
                    codeSegment.addSourceCode(new StringBuffer().append(" as ").append(sNewColumnName).toString());
                  }
                }
                codeSegment.unIndent()
                         .addSourceCode(new StringBuffer()
                                     .append("\nfrom ").append(sLookupTable)
                                     .append("\n").toString());
             } // end of if (!bNeedRenameView)
            if (sLkpWhereClause.length() > 0) {
              codeSegment.addSourceCode(new StringBuffer().append("where ").append(sLkpWhereClause).toString());
             }
             codeSegment.addSourceCode(";\n");
             codeSegment.unIndent().addSourceCode("quit;\n");
             // override the current view in the lists
             m_alMasterList[i][LKP_TABLENAME].set(0,temp);
             m_alMasterList[i][LKP_TABLENAME_NOQUOTE].set(0,temp);
          }
       } // end of for (int i = 0; i < m_LookupCount; i++)
       return codeSegment;
    }; // end method


    private ICodeSegment genLookupDStep(ICodeSegment codeSegment, 
                                        String fullTableNameForMainStep, 
                                        boolean bMappingStepNeeded)
                                        throws BadLibraryDefinitionException, CodegenException
   {
    codeSegment.addSectionComment(RB.getStringResource("LookupCodegen.BeginLookups.comment.txt"));
    codeSegment.addSourceCode("DATA  ").addSourceCode(fullTableNameForMainStep);
    // Of these three indents, genDSOptionsWithKeepStatements undoes one, the unIndent after the
    // DATA statement another, and getGeneratedCode the last after this method returns, leaving the
    // step body one level in.
    codeSegment.addSourceCode("\n").indent().indent().indent();

    // Must run before genHashObjects, which marks lookups in these lists, and before genFindCalls
    // and the exception handlers, which read them.
    bldMissingFlags(); // Initializing arrays

    // put out the dataset options and keep lists
    genDSOptionsWithKeepStatements(codeSegment, bMappingStepNeeded ? "" : m_oLkpTModel.getTargetTable().getTableOptions(false));
    // Must follow the output table names, because "/ view =" has to close the list of outputs in
    // the DATA statement.
    genDSview(codeSegment, bMappingStepNeeded, fullTableNameForMainStep);
       codeSegment.addSourceCode("; \n").unIndent();
	
    // attrib and retain come before the set statement so the target's lengths, not the source's,
    // are fixed first.
    genAttribStatements(codeSegment);
    genRetainStatement(codeSegment);

    // Reset on every row; a handler sets it to 1 after assigning target values, which makes the
    // row be output to the target after all lookups.
    codeSegment.addSourceCode("etls_assign_target_value = 0; \n");

    if (m_bNeedExceptionTable || m_bNeedErrorTable) {
        codeSegment.addCommentLine(
            RB.getStringResource("LookupCodegen.AssignErrorColumns.comment.txt"));
        // etls_source_row keeps the source row number for error and exception rows.
        codeSegment.addSourceCode("etls_source_row      = _n_;\n")
            .addSourceCode("etls_write_to_error_table  = 0; \n\n");
    }

    // The hashes are built before the set statement; the build block runs only on the first
    // iteration.
    genHashObjects(codeSegment);

    codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.ReadSourceRow.comment.txt"));
    if (m_bNeedRenameSourceColumns) {
        codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.RenameSourceColumns.note.txt"));
    }

    codeSegment.addSourceCode(new StringBuffer()
                              .append("set ")
                              .append(m_oLkpTModel.getSourceTable().getFullNameQuotedAsNeeded(codeSegment))
                              .toString());
    String dsOptions = m_oLkpTModel.getSourceTable().getTableOptions(false);
    // When key columns were renamed, the source's own options are rewritten together with a
    // rename= option, and genRenameSourceColumns writes its own end = eof.
    if (m_bNeedRenameSourceColumns) {
       // generate code to rename source columns
       genRenameSourceColumns(codeSegment, dsOptions.length() > 0 ? dsOptions : "");
    }
    else {
	    codeSegment.addSourceCode(dsOptions.length() > 0 ? new StringBuffer()
                                                          .append("(").append(dsOptions).append(")")
                                                          .toString() : "");

       codeSegment.addSourceCode(" end = eof;\n");
    }

    // Assignments come before the find calls; renameKeyColumns renamed any source key that shares
    // a target name, so these assignments cannot overwrite a key before it is looked up.
    if (m_bAllowColumnRenames) {
       // At this point, generate assignment statements to set the target = source column values for any 
       // target columns where a source column is not lookup key that goes to that target column
       // after all renames are done
       genSourceToTargetAssignments(codeSegment);
    }
    // Look up the key values of the current row in each lookup table
    genFindCalls(codeSegment);

    codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.CheckRCs.comment.txt"))
        .addSourceCode("if ( rc0=0 ");

    for (int i = 1; i < m_LookupCount; i++) {
        String sRcName = (String)m_alRCs.get(i);
        codeSegment.addSourceCode("and ");
        // A line break goes before every seventh return code. Example: with 9 lookups, "rc7=0 and
        // rc8=0" start a new line.
        if (i%7 == 0) {
            codeSegment.addSourceCode("\n     ");
        }
        codeSegment.addSourceCode(new StringBuffer()
                                  .append(sRcName).append("=0 ")
                                  .toString());
    }

    // A row where every lookup succeeded is output to the main table and returns, so everything
    // after this block runs only for rows with at least one failed lookup.
    codeSegment.addSourceCode(") then \n").addSourceCode("do; \n").indent()
        .addCommentLine(RB.getStringResource("LookupCodegen.WriteTargetRow.comment.txt"))
        .addSourceCode(new StringBuffer()
                        .append("output ").append(fullTableNameForMainStep).append("; \n")
                        .toString());
    genEOFprocessing(codeSegment);
    codeSegment.addSourceCode("return; \n").unIndent().addSourceCode("end; \n");

    codeSegment.addSourceCode("else \n").addSourceCode("do; \n").indent()
        .addSourceCode("error_total + 1; \n");

    // The error limit is checked before this row's exception handling, so stop, abort or return
    // there ends the row before its exception rows are written.
    genErrorLimitHandler(codeSegment);

    genExceptionHandling(codeSegment, fullTableNameForMainStep);

    codeSegment.unIndent().addSourceCode("\nend; /* ")
        .addSourceCode(RB.getStringResource("LookupCodegen.LookupFailed.comment.txt"))
        .addSourceCode(" */\n\n");

     genEOFprocessing(codeSegment);
     return codeSegment;
  }

  private void bldMissingFlags() {
    m_alMissingFlags = new ArrayList();
    m_alMissingRowsFlags = new ArrayList();
    m_alMissingFlagNames = new ArrayList();

    for (int i = 0; i < m_LookupCount; i++) {
        String flagName = new StringBuffer().append("missing").append(new Integer(i)).toString();
        m_alMissingFlagNames.add(flagName);
        m_alMissingFlags.add("NONE");
        m_alMissingRowsFlags.add("NONE");
    }
  }

  private ICodeSegment genEOFprocessing(ICodeSegment codeSegment) {
	 codeSegment.addSourceCode("if (eof = 1) then \n").addSourceCode("do; \n").indent();

    codeSegment.addSourceCode("put ")
          .addSourceCode("\"")
   	       .addSourceCode(RB.getStringResource("LookupCodegen.RecordsWithErrors.note.txt"))
          .addSourceCode(" \" error_total ; \n"); // put out the total number of error records

    codeSegment.addSourceCode("put ")
          .addSourceCode("\"")
          .addSourceCode(RB.getStringResource("LookupCodegen.TotalExceptions.note.txt"))
          .addSourceCode(" \" exception_total ; \n"); // put out the total number of exceptions

    codeSegment.unIndent().addSourceCode("end; \n");
    return codeSegment;
  }

  // This traverses the condition action list to determine if the input condition name
  // has been set and that the condition action was SetTargetCol.  If both are true,
  // the expression values are collected in m_alExpressionValues and true is returned.
  private boolean getExpressionsForCondition(int k, String strConditionToFind)
  {
    boolean actionFound = false;

    // The list is replaced on each call, so callers read it right after the call that filled it.
    m_alExpressionValues = new ArrayList();

    // traverse the list and syncronously key the values to the action name
    // extract the value to add to the arraylist
    List lstConditionActions = m_alMasterList[k][CONDITION_ACTIONS];

    for (int j = 0; j < lstConditionActions.size(); j++)
    {
       StringBuffer stbConditionAction = (StringBuffer)lstConditionActions.get(j);
       // The condition match is a substring test, so every set whose condition id contains the
       // searched name counts; each matching DIS_SETTARGETCOL set adds one expression, in set
       // order.
       String expCondition = stbConditionAction.substring(0,32).trim();
       if (expCondition.indexOf(strConditionToFind) > -1)
       {
          String expAction = stbConditionAction.substring(32).trim();
          if (expAction.equalsIgnoreCase("DIS_SETTARGETCOL"))
          {
            m_alExpressionValues.add(checkSetTargetValue(k, j, "DIS_SETTARGETCOL"));
            actionFound = true;
          }
       }
    }
    return actionFound;
  }

  // This checks the condition action property entry at the given index and
  // returns its expression text terminated by a semicolon, or "" if it does not match.
  private String checkSetTargetValue(int lookup, int index, String strConditionToFind)
  {
    List lstConditionValues = m_alMasterList[lookup][ACTION_OPTION_VALUES];

    StringBuffer stbCondValuePair = (StringBuffer)lstConditionValues.get(index);
    String expCondition = stbCondValuePair.substring(0,32).trim();

    // The first field of a value pair is the action id (see bldConditionActionPairs), so the third
    // argument is matched against the action, not the condition. Example: "x = 0" stored after the
    // padded action comes back as "x = 0;".
    if (expCondition.indexOf(strConditionToFind) > -1)
    {
      String expressionText = stbCondValuePair.substring(32).trim();
      expressionText = new StringBuffer().append(expressionText).append(";").toString();
      return expressionText;
    }
    return "";
  }

  // This traverses the condition action list to determine if the input condition name
  // has been set and that its corresponding action name was set to requested action name.
  private boolean checkForAction(int k, String strConditionToFind, String strActionToFind)
  {
    List lstConditionActions = m_alMasterList[k][CONDITION_ACTIONS];
    for (int j = 0; j < lstConditionActions.size(); j++)
    {
       StringBuffer stbConditionAction = (StringBuffer)lstConditionActions.get(j);
       String expCondition = stbConditionAction.substring(0,32).trim();
       if (expCondition.indexOf(strConditionToFind) > -1)
       {
          String expAction = stbConditionAction.substring(32).trim();
          if (expAction.equalsIgnoreCase(strActionToFind))
          {
            return true;
          }
       }
    }
    return false;
  }

  /** this method deals with exception handling for each of the lookup tables,
    * and adds code to output to exception tables when appropriate, dependent
    * on the user's selected choices for each lookup table.
    */
  private ICodeSegment genExceptionHandling(ICodeSegment codeSegment, String fullTableNameForMainStep)
                                            throws BadLibraryDefinitionException,
                                                   CodegenException
  {
    // Reset once per step; they stay true once any lookup asks, so the error and target outputs
    // below are written once for all lookups.
    m_bRequestedWriteTarget = false;
    m_bRequestedWriteError = false;
    for (int i = 0; i < m_LookupCount; i++) {
        // Per-lookup state for the rcN ^= 0 block: the first handler that writes code opens it,
        // later handlers chain into it, and it is closed below.
        m_bRcNot0CheckMade = false; // initialize every time through
        m_bRcEqualsCheckMade = false; // ditto
        String sRcName = (String)m_alRCs.get(i);
        // The order matters: the missing-table handler opens "if rcN = 99", the no-rows handler
        // then chains "else if rcN = 98", and the find-failure handler adds a plain else for the
        // remaining nonzero codes.
        genLookupTableMissingHandler(codeSegment, i, sRcName);
        genLookupRowsMissingHandler(codeSegment, i, sRcName);
        genFindFailureHandler(codeSegment, i, sRcName); // when the find fails on a valid LKP table
        if (m_bRcNot0CheckMade) {
            codeSegment.unIndent().addSourceCode("end; \n");
        }
    }

    // Written after all lookups, so a row that several lookups send to the error table is output
    // there once.
    if (m_bRequestedWriteError) {
        codeSegment.addSourceCode("\n")
            .addCommentLine(RB.getStringResource("LookupCodegen.WriteErrorRowCheck.comment.txt"))
            .addSourceCode("if (etls_write_to_error_table eq 1) then \n")
            .indent()
            .addSourceCode(new StringBuffer()
                            .append("output ")
                            .append(m_oLkpTModel.getErrorTable().getFullNameQuotedAsNeeded(codeSegment))
                            .append("; \n")
                            .toString())
             .unIndent();
    }

    // Rows that passed every lookup already returned, so this outputs failed rows whose target
    // values a handler has set.
    if (m_bRequestedWriteTarget) {
    	// set target values to those requested
        codeSegment.addSourceCode("\n")
            .addCommentLine(RB.getStringResource("LookupCodegen.SetTargetValuesCheck.comment.txt"))
            .addSourceCode("if (etls_assign_target_value eq 1");
        codeSegment.addSourceCode(") then \n")
            .indent()
            .addCommentLine(RB.getStringResource("LookupCodegen.WriteTargetRow.comment.txt"))
            .addSourceCode(new StringBuffer()
                            .append("output ")
                            .append(fullTableNameForMainStep)
                            .append("; \n")
                            .toString())
            .unIndent();
    }
	 return codeSegment;
  }

  private ICodeSegment genLookupTableMissingHandler(ICodeSegment codeSegment, int k, String rcName)
                                                  throws BadLibraryDefinitionException,
                                                         CodegenException
  {
    // genHashObjects sets this flag only when it generated code that can mark the table missing
    // without aborting.
    if (((String)m_alMissingFlags.get(k)).equalsIgnoreCase("DIS_CLOOKUPMISSING")) {
        codeSegment.addSourceCode(new StringBuffer()
                                   .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                   .toString())
            .addSourceCode("do; \n");
        m_bRcNot0CheckMade = true;
        // The counter is raised once per failing lookup, before the branch on the kind of failure.
        codeSegment.indent().addSourceCode("exception_total + 1; \n")
            .addSourceCode(new StringBuffer()
                            .append("if (").append(rcName).append(" = ").toString())
            .addSourceCode(LOOKUP_MISSING_RC).addSourceCode(") then \n")
            .addSourceCode("do; \n").indent()
            .addCommentLine(RB.getStringResource("LookupCodegen.LookupMissingWriteExcp.comment.txt"));

        m_bRcEqualsCheckMade = true;

        if (m_bNeedErrorTable && checkForAction(k, "DIS_CLOOKUPMISSING", "DIS_WRITEERROR")) {
            codeSegment.addSourceCode("etls_write_to_error_table = 1; \n");
            m_bRequestedWriteError = true;
        }

        // put out an exception record
        if (m_bNeedExceptionTable && checkForAction(k, "DIS_CLOOKUPMISSING", "DIS_WRITEEXCEPTION")) {
            genWriteExceptionRecord(codeSegment, k, LOOKUP_MISSING_TXT);
        }

        // setup to use user's set target value expressions, if any
        codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupMissingSetTargetVals.comment.txt"));
        if (getExpressionsForCondition(k, "DIS_CLOOKUPMISSING"))
        {
          for (int n = 0; n < m_alExpressionValues.size(); n++)
          {
            codeSegment.addSourceCode(new StringBuffer()
                                      .append(m_alExpressionValues.get(n)).append("\n")
                                      .toString());
          }
          codeSegment.addSourceCode("etls_assign_target_value = 1; \n");
          m_bRequestedWriteTarget = true;
        }
        else if (checkForAction(k, "DIS_CLOOKUPMISSING", "DIS_SETTARGETMISS")) {
             codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupMissingSetTargetMissing.comment.txt"));
             genSetTrgDataColsMissing(codeSegment, k);
             codeSegment.addSourceCode("etls_assign_target_value = 1; \n");
             m_bRequestedWriteTarget = true;
         }
        codeSegment.unIndent().addSourceCode("end; \n");
      }
        return codeSegment;
  }

  // This method puts out the handler for a lookup table without rows
  private ICodeSegment genLookupRowsMissingHandler(ICodeSegment codeSegment, int k, String rcName)
                                                  throws BadLibraryDefinitionException,
                                                         CodegenException
  {
    if (((String)m_alMissingRowsFlags.get(k)).equalsIgnoreCase("DIS_CNOLOOKUPROWS")) {
        // The no-rows test opens the rcN ^= 0 block itself when the missing-table handler did not;
        // otherwise it chains onto that handler's "if rcN = 99" block.
        if (!m_bRcNot0CheckMade) {
            codeSegment.addSourceCode(new StringBuffer()
                                       .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                       .toString())
            .addSourceCode("do; \n").indent()
            .addSourceCode("exception_total + 1; \n");
            m_bRcNot0CheckMade = true;
            codeSegment.addSourceCode(new StringBuffer()
                                       .append("if (").append(rcName).append(" = ").append(LOOKUP_NORECS_RC).append(") then \n")
                                       .toString())
            .addSourceCode("do; \n").indent()
            .addCommentLine(RB.getStringResource("LookupCodegen.LookupNoRowsWriteExcp.comment.txt"));
            m_bRcEqualsCheckMade = true;
        }
        else {
            codeSegment.addSourceCode(new StringBuffer()
                                       .append("\nelse if (").append(rcName).append(" = ").append(LOOKUP_NORECS_RC).append(") then \n")
                                       .toString())
            .addSourceCode("do; \n").indent()
                .addCommentLine(RB.getStringResource("LookupCodegen.LookupNoRowsWriteExcp.comment.txt"));
        }

        if (m_bNeedErrorTable && checkForAction(k, "DIS_CNOLOOKUPROWS", "DIS_WRITEERROR")) {
            codeSegment.addSourceCode("etls_write_to_error_table = 1; \n");
            m_bRequestedWriteError = true;
        }
        if (m_bNeedExceptionTable && checkForAction(k, "DIS_CNOLOOKUPROWS", "DIS_WRITEEXCEPTION")) {
            genWriteExceptionRecord(codeSegment, k, LOOKUP_NORECS_TXT);
        }


        codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupNoRowsSetTargetVals.comment.txt"));
        if (getExpressionsForCondition(k, "DIS_CNOLOOKUPROWS")) {
            for (int n = 0; n < m_alExpressionValues.size(); n++)
            {
               codeSegment.addSourceCode(new StringBuffer()
                                           .append(m_alExpressionValues.get(n)).append("\n")
                                           .toString());
            }
            codeSegment.addSourceCode("etls_assign_target_value = 1; \n");
            m_bRequestedWriteTarget = true;
        }
        else if (checkForAction(k, "DIS_CNOLOOKUPROWS", "DIS_SETTARGETMISS")) {
             codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupNoRowsSetTargetMissing.comment.txt"));
             genSetTrgDataColsMissing(codeSegment, k);
             codeSegment.addSourceCode("etls_assign_target_value = 1; \n");
             m_bRequestedWriteTarget = true;
         }
        codeSegment.unIndent().addSourceCode("end; \n");
      }
  	  return codeSegment;
  }
  /** This method puts out one of several handlers for failure of the find statement
    * The specific code needed by the DS step depends on the actions the
    * user specified from their selections in the GUI.
    */
  private ICodeSegment genFindFailureHandler(ICodeSegment codeSegment, int k, String rcName)
                                             throws BadLibraryDefinitionException, CodegenException
  {
     boolean elseAdded = false;
     // Each action below opens the rcN ^= 0 block when nothing has yet, or adds one plain else
     // after a 99/98 branch; elseAdded keeps that else from being opened twice and decides the
     // closing end.
     if ((m_bNeedErrorTable && checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_WRITEERROR"))) {
         if (!m_bRcNot0CheckMade)
         {
           codeSegment.addSourceCode(new StringBuffer()
                                      .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                      .toString())
               .addSourceCode("do; \n").indent()
               .addSourceCode("exception_total + 1; \n");
            m_bRcNot0CheckMade = true;
          
        }
        else if (m_bRcEqualsCheckMade) {
            codeSegment.addSourceCode("\nelse \n").addSourceCode("do; \n").indent();
            elseAdded = true;
        }
        codeSegment.addSourceCode("etls_write_to_error_table = 1; \n");
        m_bRequestedWriteError = true;
    }

    if (m_bNeedExceptionTable && checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_WRITEEXCEPTION")) {
        if (!m_bRcNot0CheckMade) {
            codeSegment.addSourceCode(new StringBuffer()
                                       .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                       .toString())
                .addSourceCode("do; \n")
                .indent()
                .addSourceCode("exception_total + 1; \n");
            m_bRcNot0CheckMade = true;
        }
        else if (m_bRcEqualsCheckMade && !elseAdded) {
            codeSegment.addSourceCode("\nelse \n").addSourceCode("do; \n").indent();
            elseAdded = true;
        }
        codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupValNotFoundWriteExcp.comment.txt"));
        genWriteExceptionRecord(codeSegment, k, LOOKUP_FAILED_TXT);
    }

    // If abort the step is requested, this must be inline code that is executed after the others are done
    if (getAbortOptionsForCondition(k, "DIS_CLOOKUPFAILED")) {
       if (!m_bRcNot0CheckMade) {
            codeSegment.addSourceCode(new StringBuffer()
                                       .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                       .toString())
                 .addSourceCode("do; \n")
                 .indent()
                 .addSourceCode("exception_total + 1; \n");
            m_bRcNot0CheckMade = true;
       }
       else if (m_bRcEqualsCheckMade && !elseAdded) {
           codeSegment.addSourceCode("\nelse \n").addSourceCode("do; \n").indent();
           elseAdded = true;
       }

       // m_bRequestedWriteError also covers earlier lookups; the runtime test on
       // etls_write_to_error_table decides whether the row is written.
       if (m_bRequestedWriteError) {
            codeSegment
                 .addSourceCode("\n").addCommentLine(
                      RB.getStringResource("LookupCodegen.WriteErrorRowCheck.comment.txt"))
                 .addSourceCode("if (etls_write_to_error_table = 1) then \n")
                 .indent()
                 .addSourceCode(new StringBuffer()
                                 .append("output ")
                                 .append(m_oLkpTModel.getErrorTable().getFullNameQuotedAsNeeded(codeSegment))
                                 .append("; \n").toString())
                 .unIndent();
       }
       // The abort option text is that of the first matching abort set, written as is after
       // "abort".
       codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupValNotFoundAbort.comment.txt"))
                  .addSourceCode("abort ").addSourceCode(new StringBuffer().append(m_alActionOptionValues.get(0)).append("; \n").toString());

    }
    // If Skip to the next record is requested, this must be inline code that is executed after the others are done
    else if (checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_SKIPRECORD")) {
           if (!m_bRcNot0CheckMade) {
                codeSegment.addSourceCode(new StringBuffer()
                                           .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                           .toString())
                    .addSourceCode("do; \n").indent()
                    .addSourceCode("exception_total + 1; \n");
                m_bRcNot0CheckMade = true;
        }
        else if (m_bRcEqualsCheckMade && !elseAdded) {
              codeSegment.addSourceCode("\nelse \n").addSourceCode("do; \n").indent();
              elseAdded = true;
        }
        if (m_bRequestedWriteError) {
                codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.WriteErrorRowCheck.comment.txt"))
                    .addSourceCode("if (etls_write_to_error_table eq 1) then \n")
                    .indent()
                    .addSourceCode(new StringBuffer()
                               .append("output ")
                               .append(m_oLkpTModel.getErrorTable().getFullNameQuotedAsNeeded(codeSegment))
                               .append("; \n").toString())
                    .unIndent();
         }
        	codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupValNotFoundSkip.comment.txt"))
                .addSourceCode("return; \n");
    }

    // If SetTargetVals is requested, these actions must be inline code that is executed after the others are done
    else {
        // Set-target expressions and set-missing can both apply here; the expressions come first.
        if (getExpressionsForCondition(k, "DIS_CLOOKUPFAILED")) {
         if (!m_bRcNot0CheckMade) {
                codeSegment.addSourceCode(new StringBuffer()
                                            .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                            .toString())
                .addSourceCode("do; \n")
                .indent()
                .addSourceCode("exception_total + 1; \n");
         m_bRcNot0CheckMade = true;
            }
            else if (m_bRcEqualsCheckMade && !elseAdded) {
                codeSegment.addSourceCode("\nelse \n").addSourceCode("do; \n").indent();
                elseAdded = true;
            }
            codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupValNotFoundSetTargetVals.comment.txt"));
            for (int n = 0; n < m_alExpressionValues.size(); n++)
            {
               codeSegment.addSourceCode(new StringBuffer()
                                           .append(m_alExpressionValues.get(n)).append("\n")
                                           .toString());
            }

            codeSegment.addSourceCode("etls_assign_target_value = 1; \n");
            m_bRequestedWriteTarget = true;
        }

        if (checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_SETTARGETMISS")) {
            if (!m_bRcNot0CheckMade) {
                codeSegment.addSourceCode(new StringBuffer()
                                            .append("\nif (").append(rcName).append(" ^= 0) then \n")
                                            .toString())
                    .addSourceCode("do; \n")
                    .indent()
                    .addSourceCode("exception_total + 1; \n");
                m_bRcNot0CheckMade = true;
            }
            else if (m_bRcEqualsCheckMade && !elseAdded) {
                codeSegment.addSourceCode("\nelse \n").addSourceCode("do; \n").indent();
                elseAdded = true;
            }
            codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.LookupValNotFoundSetTargetMissing.comment.txt"));
            genSetTrgDataColsMissing(codeSegment, k);
            codeSegment.addSourceCode("etls_assign_target_value = 1; \n");
            m_bRequestedWriteTarget = true;
        }
    }

    if (elseAdded) {
        codeSegment.unIndent().addSourceCode("end; \n");
    }

	   return codeSegment;
  }

  // This traverses the condition action list to determine if the input condition name
  // has been set and that its corresponding action was Abort. The abort options
  // are collected in m_alActionOptionValues.
  private boolean getAbortOptionsForCondition(int k, String strConditionToFind)
  {
    boolean actionFound = false;

    // Replaced on every call; callers use entry 0, the option of the first matching abort set,
    // immediately afterwards.
    m_alActionOptionValues = new ArrayList();

    // Use the information to determine which action has been requested
    List lstConditionActions = m_alMasterList[k][CONDITION_ACTIONS];

    for (int j = 0; j < lstConditionActions.size(); j++)
    {
       StringBuffer stbConditionAction = (StringBuffer)lstConditionActions.get(j);
       String expCondition = stbConditionAction.substring(0,32).trim();
       if (expCondition.indexOf(strConditionToFind) > -1)
       {
          String expAction = stbConditionAction.substring(32).trim();
          if (expAction.equalsIgnoreCase("DIS_ABORT"))
          {
            m_alActionOptionValues.add(checkAbortOptions(k, j, "DIS_ABORT"));
            actionFound = true;
          }
       }
    }
    return actionFound;
  }

  private String checkAbortOptions(int lookup, int index, String strConditionToFind) {
    List lstConditionValues = m_alMasterList[lookup][ACTION_OPTION_VALUES];

    StringBuffer stbCondValuePair = (StringBuffer)lstConditionValues.get(index);
    String expCondition = stbCondValuePair.substring(0,32).trim();

    // As in checkSetTargetValue, the argument is matched against the action id field; the option
    // text after position 32 is returned trimmed.
    if (expCondition.indexOf(strConditionToFind) > -1)
    {
      return stbCondValuePair.substring(32).trim();
    }
    return "";
}


/** this method implements the user's setting for how many errors they want in
  * their job, and what is to happen if this limit is exceeded during execution
  */
  private ICodeSegment genErrorLimitHandler(ICodeSegment codeSegment)
                                            throws CodegenException
  {
     // A limit of -1 means no limit. Example: with limit 5, the sixth failed row triggers the
     // handler.
     if (LookupCodegen.m_oLkpTModel.getErrorLimit() > -1) {
         String action = LookupCodegen.m_oLkpTModel.getErrorLimitAction();
         String sErrorLimit = new Integer(LookupCodegen.m_oLkpTModel.getErrorLimit()).toString();
         codeSegment.addSourceCode("if (error_total > ")
             .addSourceCode(sErrorLimit).addSourceCode(") then \n")
             .addSourceCode("do; \n").indent();

	 // generic log statement in all cases here ...
	 codeSegment.genPutStatement(new StringBuffer()
                                     .append(RB.getStringResource("LookupCodegen.ErrorLimitExceeded.note.txt"))
                                     .append(" ").append(sErrorLimit).toString());

        // Action names are compared ignoring case; any other value only writes the note. stop ends
        // this DATA step, abort also ends it with an error status, and return skips this row's
        // exception handling.
        if (action.equalsIgnoreCase("Abort_the_step")) {
            // issue abort step statement
            codeSegment.genPutStatement(RB.getStringResource("LookupCodegen.AbortDATAStep.note.txt"));
            codeSegment.addSourceCode("\nstop; \n");
        }
        else if (action.equalsIgnoreCase("Abort_the_job")) {
            codeSegment.genPutStatement(RB.getStringResource("LookupCodegen.AbortJob.note.txt"));
            codeSegment.addSourceCode("\nabort; \n");
        }
        else if (action.equalsIgnoreCase("Ignore_all_remaining_errors")) {
            // write statement to just return from DS step
            codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.RecordsWithErrorsIgnored.note.txt"))
                .addSourceCode("return; \n");
        }
        codeSegment.unIndent().addSourceCode("end; \n");
    } // end of if (m_oLkpTModel.getErrorLimit() > -1)

    return codeSegment;
  }

  // This routine sets the target data columns of the lookup to missing
  private ICodeSegment genSetTrgDataColsMissing(ICodeSegment codeSegment, int k) 
  {
    StringBuffer callMissingStatement = new StringBuffer();

    // build a list which excludes duplicates
    List lColumns = new ArrayList();
    int targetDataColsCount = m_alMasterList[k][TRG_DATACOLS_NOQUOTE].size();

    // A lookup without data columns gets no call missing statement, which would otherwise have an
    // empty argument list.
    if (targetDataColsCount < 1) { 
      return codeSegment;
    }

    callMissingStatement.append("call missing (");

    // Build one statement for all the missings.
    for (int j = 0; j < targetDataColsCount; j++) {
        String nextColName = (String)m_alMasterList[k][TRG_DATACOLS_NOQUOTE].get(j);
        // A target column filled from several data mappings is listed once.
        if (lColumns.indexOf(nextColName) == -1) {
            lColumns.add(nextColName);
        }
    }
    callMissingStatement.append(
            codeSegment.makeColumnList(lColumns, false, "              ", false,
                                       ",", " ", codeSegment.isQuoting(), "", false)).append("); \n")
        ;
    codeSegment.addSourceCode(callMissingStatement);
    return codeSegment;
  }

  /**
   * Writes one exception row. etls_lookup_table gets the real table name from the _ORIG list even
   * when the hash reads a view, with embedded double quotes doubled to fit the double-quoted
   * literal.
   */
  private ICodeSegment genWriteExceptionRecord(ICodeSegment codeSegment, int k, String condition)
                                               throws BadLibraryDefinitionException,
                                                      CodegenException
  {
    // Send exception record to exception table specified
    // write the original lookup table name
    codeSegment.addSourceCode("etls_lookup_table = \"")
        .addSourceCode(
                ((String)m_alMasterList[k][LKP_TABLENAME_NOQUOTE_ORIG].get(0)).replaceAll("\"", "\"\""))
                      .addSourceCode("\"; \n");

    codeSegment.addSourceCode(new StringBuffer()
                               .append("etls_exception_cond = \"")
                               .append(condition)
                               .append("\"; \n").toString());
    // Currently, there is no separate Write action, even though there is an Abort Option.
    codeSegment.addSourceCode(new StringBuffer()
                               .append("etls_exception_action = \"")
                               .append(WRITE_EXCEPTION_TXT)
                               .append("\"; \n").toString());

    // The exception row is output immediately, so one source row can produce an exception row per
    // failing lookup and condition.
    codeSegment.addCommentLine(RB.getStringResource("LookupCodegen.WriteExceptionRow.comment.txt"))
        .addSourceCode("output ").addSourceCode(
                m_oLkpTModel.getExceptionTable().getFullNameQuotedAsNeeded(codeSegment))
        .addSourceCode("; \n");
    return codeSegment;
  }

  // Data is collected into the m_alMasterList array of ArrayLists, where each row of arrays pulls 
  // together all the metadata on one lookup so that the lookups and information from different 
  // tables and mappings is collected in a consistent and flexible way that supports easy access 
  // to all the metadata needed to generate the lookup code...
  // i = the index of the current lookup being processed 
  private void setColumnsUsedByLookupInfo(int i) throws CodegenException {
      // Fills lookup i's key and data lists in mapping order; each key entry is added to the SRC_
      // and LKP_ key lists together and each data entry to the LKP_DATA and TRG_DATA lists
      // together, so index j names the same column pair across them.
      LookupMapping lkpMapping_i = (LookupMapping)m_oLkpTModel.getLookupMappings().get(i); // get nth mapping
      // List of IMapping objects
      List lLkpKeyMaps = Arrays.asList(lkpMapping_i.getKeyMappings().getMappings()); 
      int j; // loop variables
      if (lLkpKeyMaps.size() <= 0) {
      throw new CodegenException(
            new StringBuffer().append(
                  RB.getStringResource("LookupCodegen.NoTransformationSources.message.txt"))
           .append(m_alMasterList[i][LKP_TABLENAME_NOQUOTE]).toString(),
            null);
      }
      for (j = 0; j < lLkpKeyMaps.size(); j++) {
         IMapping srcToLkpMapping_j = (IMapping)lLkpKeyMaps.get(j);
         List mapSources = Arrays.asList(srcToLkpMapping_j.getSources());
         // A key mapping with no source is skipped, so the key lists can be shorter than the key
         // mappings; one with a source but no target throws IndexOutOfBoundsException at the
         // target read.
         if (mapSources.size() > 0) {
                // we have at least one source for the keys and may proceed
                IColumn column = (IColumn)mapSources.get(0);
             String columnName = column.getName();
             m_alMasterList[i][SRC_KEYCOLS_NOQUOTE].add(columnName);
             m_alMasterList[i][SRC_KEYCOLS_OLDNAME_NOQUOTE].add(columnName);
             // Names are quoted when the environment or this lookup table quotes; the _NOQUOTE
             // copies serve comparisons and hash definitions.
             if (m_bEnvQuoting || m_bLkpQuoting[i]) {
                columnName = DBMSNamesUtil.getQuotedString(columnName, false);
             }
             // add columnName to source
                m_alMasterList[i][SRC_KEYCOLS].add(columnName);
                m_alMasterList[i][SRC_KEYCOLS_OLDNAME].add(columnName);
                // Type 0 is treated as character, as the $ in genAttribStatements also assumes.
                m_alMasterList[i][SRC_KEYCOL_TYPES].add(
                            column.getType() == 0 ? "C" : "N");
                // Source key lengths are kept as Integer, unlike the lookup lengths, which are
                // stored as text.
                m_alMasterList[i][SRC_KEYCOL_LENGTHS].add(new Integer(column.getLength()));
                // get target key col info
                List mapTargets = Arrays.asList(srcToLkpMapping_j.getTargets());
                column = (IColumn)mapTargets.get(0);
                columnName = column.getName();
                // add columnName to targets
             m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].add(columnName);
             m_alMasterList[i][LKP_KEYCOLS_OLDNAME_NOQUOTE].add(columnName);
             if (m_bEnvQuoting || m_bLkpQuoting[i]) {
                columnName = DBMSNamesUtil.getQuotedString(columnName, false);
                }
             m_alMasterList[i][LKP_KEYCOLS].add(columnName);
             m_alMasterList[i][LKP_KEYCOLS_OLDNAME].add(columnName);
                String type = column.getType() == 0 ? "C" : "N";
                m_alMasterList[i][LKP_KEYCOL_TYPES].add(type);
                Integer length = new Integer(column.getLength());
                // Lengths are stored ready for an attrib length= clause: a character key of length
                // 20 becomes " $20", a numeric of length 8 becomes " 8".
                m_alMasterList[i][LKP_KEYCOL_LENGTHS].add(
                            (type.equals("C") ? " $" : " ") + length.toString());
            }
         }
         List lLkpDataMaps = Arrays.asList(lkpMapping_i.getDataMappings().getMappings()); // list of IMapping objects
         // Every lkp data mapping must have a source and a target column
         // collect source data columns for the lookup table and target columns for the target
         for (j = 0; j < lLkpDataMaps.size(); j++) {
             IMapping lkpToTarMapping_j = (IMapping)lLkpDataMaps.get(j);
             List mapSources = Arrays.asList(lkpToTarMapping_j.getSources());
             // Unlike key mappings, a data mapping without a source or target stops generation, so
             // the data lists stay aligned with the data mappings.
             if (mapSources.size() == 0) {
                throw new CodegenException(
                          RB.getStringResource("LookupCodegen.NoLookupSourceColumnInfo.message.txt"),
                          lkpToTarMapping_j);
             }
             IColumn column = (IColumn)mapSources.get(0);
            String columnName = column.getName();

             m_alMasterList[i][LKP_DATACOLS_NOQUOTE].add(columnName); // <-- column name without any quotes
             m_alMasterList[i][LKP_DATACOLS_OLDNAME_NOQUOTE].add(columnName); // <-- column name without any quotes
             if (m_bEnvQuoting || m_bLkpQuoting[i]) {
                columnName = DBMSNamesUtil.getQuotedString(columnName, false);
             }
             m_alMasterList[i][LKP_DATACOLS].add(columnName); // <-- column name with quotes as needed
             m_alMasterList[i][LKP_DATACOLS_OLDNAME].add(columnName); // <-- column name with quotes as needed
             String type = column.getType() == 0 ? "C" : "N";
             m_alMasterList[i][LKP_DATACOL_TYPES].add(type);
             Integer length = new Integer(column.getLength());
             m_alMasterList[i][LKP_DATACOL_LENGTHS].add(
                        (type.equals("C") ? " $" : " ") + length.toString());
             // collect data target columns for lookup mapping
             List mapTargets = Arrays.asList(lkpToTarMapping_j.getTargets());
             if (mapTargets.size() == 0) {
                throw new CodegenException(
                          RB.getStringResource("LookupCodegen.NoLookupTargetColumnInfo.message.txt"),
                          lkpToTarMapping_j);
             }
             column = (IColumn)mapTargets.get(0);
             columnName = column.getName();
             m_alMasterList[i][TRG_DATACOLS_NOQUOTE].add(columnName); // <-- without any quotes
             if (m_bEnvQuoting || m_bLkpQuoting[i]) {
                columnName = DBMSNamesUtil.getQuotedString(columnName, false);
             }
             m_alMasterList[i][TRG_DATACOLS].add(columnName);

             // The target column of each data mapping is left out of the ordinary mapping step,
             // since the lookup fills it.
             m_alColumnsToIgnore.add(column); // gather for generic mapping later
             type = column.getType() == 0 ? "C" : "N";
             m_alMasterList[i][TRG_DATACOL_TYPES].add(type);
             length = new Integer(column.getLength());
             m_alMasterList[i][TRG_DATACOL_LENGTHS].add(
                                (type.equals("C") ? " $" : " ") + length.toString());
         }
     }

  public ICodeSegment genAttribStatements(ICodeSegment codeSegment)
                                          throws CodegenException
  {
    codeSegment.addSourceCode("\n");
    StringBuffer sbAttrib = new StringBuffer();
    sbAttrib.append("attrib ");
    if (m_bNeedExceptionTable || m_bNeedErrorTable) {
       // Exception condition and action texts are held to 32 characters and the lookup table name
       // to 41.
       sbAttrib.append("etls_exception_cond etls_exception_action length=$32\n")
               .append("etls_lookup_table length=$41\n");
    }

    List trgColumns = null;
    IPhysicalTable targetTable = m_oLkpTModel.getTargetTable();
    if (targetTable != null) {
        trgColumns = Arrays.asList(targetTable.getColumns());
    }
    if (trgColumns == null || trgColumns.size() < 1) {
       throw new CodegenException(
          RB.getStringResource("LookupCodegen.NoTargetColumns.message.txt"),
          targetTable);
    }
    for (int j = 0; j < trgColumns.size(); j++) {
      // generate explicit attrib info for each target column
      IColumn column = (IColumn)trgColumns.get(j);
      String columnName = DBMSNamesUtil.getQuotedColumnName(column, codeSegment.isQuoting(), false);
      // A column is added only if no line of the statement already starts with its name and "
      // length=", so a name already listed is not repeated.
      if ( sbAttrib.indexOf(new StringBuffer().append("\n").append(columnName).append(" length=").toString()) < 0 ) {
        sbAttrib.append(columnName).append(" length=");
        int columnType = column.getType();
        int columnLength = column.getLength();
        if (columnType == 0) { sbAttrib.append("$"); }
        sbAttrib.append(columnLength);
        String columnFormat = column.getFormat();
        if (columnFormat != null && columnFormat.length() > 0) { sbAttrib.append(new StringBuffer().append(" format=").append(columnFormat).toString()); }
        String columnDesc = column.getDescription();
        if (columnDesc != null && columnDesc.length() > 0) {
            columnDesc = columnDesc.replaceAll("'", "''");
            // the label is enclosed in double quotes
            columnDesc = columnDesc.replaceAll("\"", "\"\"");
            // Labels of 50 characters or more start on their own line.
            if ( columnDesc.length() < 50 ) { sbAttrib.append(" label=\"").append(columnDesc).append("\""); }
            else { sbAttrib.append(" label=\n\"").append(columnDesc).append("\""); }
        }
        sbAttrib.append("\n");
      }
    }
    // Scan for columns that are added in LookupMapping
    for (int i = 0; i < m_LookupCount; i++) {
       // Lookup data and key columns not in the target still need lengths in the step; they take
       // the lengths stored by setColumnsUsedByLookupInfo, including ETLS_ names given by renames.
       for(int j = 0; j < m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size(); j++ ) {
          String nextCol = (String)m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j);
          if (tableHasColumn(trgColumns, nextCol)) {
             ; // already described by the target table
          }
          else {
             String columnName = (String)m_alMasterList[i][LKP_DATACOLS].get(j);
             if (sbAttrib.indexOf(new StringBuffer().append("\n").append(columnName).append(" length=").toString()) < 0) {
                sbAttrib.append(columnName).append(" length=")
                .append((String)m_alMasterList[i][LKP_DATACOL_LENGTHS].get(j)).append("\n");
             }
          }
       }
       for(int j = 0; j < m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].size(); j++ ) {
          String nextCol = (String)m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j);
          if (tableHasColumn(trgColumns, nextCol)) {
             ; // already described by the target table
          }
          else {
             String columnName = (String)m_alMasterList[i][LKP_KEYCOLS].get(j);
             if (sbAttrib.indexOf(new StringBuffer().append("\n").append(columnName).append(" length=").toString()) < 0) {
                sbAttrib.append(columnName).append(" length=")
                .append((String)m_alMasterList[i][LKP_KEYCOL_LENGTHS].get(j)).append("\n");
             }
          }
       }
    }
    // Each continuation line is indented seven spaces, to line up under "attrib ".
    String stmt = new StringBuffer().
      append(sbAttrib.toString().replaceAll("\n", "\n       ")).
      append("; \n").
      toString();
    
    codeSegment.addSourceCode(stmt);
    return codeSegment;
  }
    
  private ICodeSegment genDSOptionsWithKeepStatements(ICodeSegment codeSegment, String targetTableOptions) 
                                                      throws BadLibraryDefinitionException, CodegenException {
    
     // build a keep list of target columns from the target table
    String trgKeepList =
    new StringBuffer().append("keep = ")
    .append(
     codeSegment.makeColumnList(
             Arrays.asList(m_oLkpTModel.getTargetTable().getColumns()),
             false, "        ", false,
             " ", "", codeSegment.isQuoting(), "", false)).toString();
    // Each output gets its own keep= list, so the main table receives only target columns while
    // the exception and error tables receive their own.
    codeSegment.addSourceCode("(")
       .addSourceCode(targetTableOptions).addSourceCode(new StringBuffer().append(" ").append(trgKeepList).append(" )\n").toString())
       .unIndent();

    // build a keep list for the exception table, if any
    IPhysicalTable exceptionTable = m_oLkpTModel.getExceptionTable();
    IPhysicalTable errorTable = m_oLkpTModel.getErrorTable();
    String expKeepList;
    if (m_bNeedExceptionTable) {
    	expKeepList =
		    new StringBuffer().append("keep = ")
		    .append(
             codeSegment.makeColumnList(
                    Arrays.asList(exceptionTable.getColumns()), false,
                    "        ", false, " ", "", codeSegment.isQuoting(), "", false)).toString();
            codeSegment.addSourceCode(new StringBuffer().append(exceptionTable.getFullNameQuotedAsNeeded(codeSegment))
		                    .append(" \n").toString())
		       .indent()
              .addSourceCode(new StringBuffer().append("(").append(expKeepList).append(")\n").toString())
		       .unIndent();
        }
       if (m_bNeedErrorTable) {
          String keepList =
             new StringBuffer().append("keep = ")
             .append(
                    codeSegment.makeColumnList(
                           Arrays.asList(errorTable.getColumns()), false,
                           "        ", false, " ", "", codeSegment.isQuoting(), "", false)).toString();
          codeSegment.addSourceCode(new StringBuffer().append(errorTable.getFullNameQuotedAsNeeded(codeSegment))
                                    .append("\n").toString())
                    .indent()
                    .addSourceCode(new StringBuffer().append("(").append(keepList).append(")").toString())
                    .unIndent();
        }
      return codeSegment;
     }


    private ICodeSegment  genDSview(ICodeSegment codeSegment, boolean bMappingStepNeeded,
                                    String fullTableNameForMainStep) 
                            throws BadLibraryDefinitionException, CodegenException {
      // Look for special case conditions where the user may have made a request that
      // conflicts with the actual table being selected as the target -- warn the user about such conditions
      IPhysicalTable tarTable = m_oLkpTModel.getTargetTable();
      IPhysicalTable excTable = m_oLkpTModel.getExceptionTable();
      IPhysicalTable errTable = m_oLkpTModel.getErrorTable();

      if (tarTable.isView() && bMappingStepNeeded &&
          !DBMSNamesUtil.getLibrefPart(fullTableNameForMainStep).equalsIgnoreCase("work") ) {
         codeSegment.addSourceCode(
             "\n/* NOTE: A permanent output view is not available with the existing mapping scenario. */\n")
         .addSourceCode("/* Output will be created as a table. */\n");
      }
      else if (tarTable.isView() && errTable == null && excTable == null) {
          // A view is produced only when the target is a view and neither an error nor an
          // exception table is defined.
          codeSegment.addSourceCode("/ view = ").addSourceCode(fullTableNameForMainStep); // put out alternate output form
          m_bCreateView = true;
      }
      else if (excTable != null && (tarTable.isView() || excTable.isView()) ||
               errTable != null && (tarTable.isView() || errTable.isView())) {
         codeSegment.addSourceCode(
             "\n/* NOTE: Output views are not supported when an Exception or Error table is specified. */\n")
         .addSourceCode(
             "/* Output will be created as tables. */\n");
      }
      return codeSegment;
    }

    private ICodeSegment genCallMissingStatement(ICodeSegment codeSegment) 
                                             throws CodegenException
    {
        // put out the statements to assign missings to the lookup key and data columns
	     if (m_LookupCount < 1) { return codeSegment; }
        StringBuffer callMissingStatement = new StringBuffer();
        callMissingStatement.append("call missing (");

        // always put out just one call missing statement
        // build a list which excludes duplicates
        List lColumns = new ArrayList();

        for (int i = 0; i < m_LookupCount; i++) {
           for (int j = 0; j < m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].size(); j++) {
              String nextColName = (String)m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j);
              if (lColumns.indexOf(nextColName) == -1) {
                  lColumns.add(nextColName);
              }
           }
           for (int j = 0; j < m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size(); j++) {
              String nextColName = (String)m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j);
              if (lColumns.indexOf(nextColName) == -1) {
                  lColumns.add(nextColName);
              }
           }
        }
        callMissingStatement.append(
            codeSegment.makeColumnList(lColumns, false, "              ", false,
                                       ",", " ", codeSegment.isQuoting(), "", false)).append("); \n")
                                       ;
        codeSegment.addSourceCode(callMissingStatement);

        return codeSegment;
    }

    /*
     * This method replaces the dataset options that the user originally 
     * specified for the main table.
     * It is expected to only be used when a rename is necessary.
     */
    private ICodeSegment genRenameSourceColumns(ICodeSegment codeSegment, String tableOptions)
    {
       StringBuffer sbfSourceColList = new StringBuffer();
       codeSegment.indent().indent()
                  .addSourceCode("\n(");
       if (tableOptions.length() > 0) {
          codeSegment.addSourceCode(tableOptions);
       }
       codeSegment.addSourceCode(" rename=(\n").indent().indent().indent();
       /** Generate a rename statement.
         This is done for the main table and not subsequent lookup tables, since
         renames will be done as needed for those in their own views
       */	
       for (int i = 0; i < m_LookupCount; i++) {        
          for (int j = 0; j < m_alMasterList[i][SRC_KEYCOLS].size(); j++) {
             String sOldColumnName = (String)m_alMasterList[i][SRC_KEYCOLS_OLDNAME].get(j);
             String sNewColumnName = (String)m_alMasterList[i][SRC_KEYCOLS].get(j);
             // A source column already in the rename list, or one that keeps its name, is not
             // listed again. Example entry: CUSTID= followed by its ETLS_ name.
             if (new StringBuffer().append("\n").append(sbfSourceColList)
                     .indexOf(new StringBuffer().append("\n").append(sOldColumnName).append("=").toString()) > -1
                 || sOldColumnName.equals(sNewColumnName)) {
                ;
             }
             else {
                sbfSourceColList.append(new StringBuffer().append(
                                                    sOldColumnName).append("=").append(
                                                    sNewColumnName).append("\n").toString());
             }
          }
       }
       sbfSourceColList.append(")\n");
       codeSegment.addSourceCode(sbfSourceColList);
       // Closes the three inner indents and the option parenthesis, writes the end = eof the
       // caller left out, and drops the two outer indents.
       codeSegment.unIndent().unIndent().unIndent().addSourceCode(")\n")
                  .addSourceCode("end = eof;\n").unIndent().unIndent();
       return codeSegment;
    }

  private ICodeSegment genRetainStatement(ICodeSegment codeSegment)
  {
    StringBuffer retainStatement = new StringBuffer();

       // retain the missing flags, initialized to 0
       retainStatement.append("\nretain ");
       // A SAS numbered range list covers all flags: with three lookups this writes "retain
       // missing0-missing2 0;", with one lookup "missing0-missing0". Retained, the flags keep the
       // 99 or 98 set on the first row for the rest of the step.
       retainStatement.append(new StringBuffer().append(m_alMissingFlagNames.get(0)).append("-")
                              .append(m_alMissingFlagNames.get(m_LookupCount - 1)).append(" 0; \n\n").toString());
       codeSegment.addSourceCode(retainStatement);
       return codeSegment;
    }


    /**
     * Generates the code that builds a hash object for each lookup table on the
     * first iteration of the DATA step.
     */
    private ICodeSegment genHashObjects(ICodeSegment codeSegment) throws CodegenException {

        if (!m_isUsingSetKeyTechnique) {
            codeSegment.addCommentLine(
                RB.getStringResource("LookupCodegen.BuildHashObjects.comment.txt"));
        }
        
        // Enclose the hash creation and population code within an if clause so 
        // that it is only done on the first iteration.
      codeSegment.addSourceCode("if (_n_ = 1) then \n")
                 .addSourceCode("do; \n").indent();

        for (int i = 0; i < m_LookupCount; i++) {
            String sHashName = (String)m_alHashNames.get(i);
            if (!m_isUsingSetKeyTechnique) {
                codeSegment.addSourceCode(
                    new StringBuffer().append("/* Build hash ").append(sHashName).toString())
                    .addSourceCode(" from lookup table ")
                    .addSourceCode((String)m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0))
                    .addSourceCode(" */ \n");
           }

            // nlobs stays missing if the table cannot be opened; open() returning 0 leads to the
            // missing-table branch below.
            codeSegment.addSourceCode("nlobs = .; \n");
            // check number of observations; if 0, don't create hash; if negative, use default
            // hash size. If none of these conditions, estimate hash size, then create
            // hash object on currently used table
            String lkpDSOptions = ((IPhysicalTable)m_alMasterList[0][LKP_TABLES].get(i)).getTableOptions(true);

            // The table name and its options go into a double-quoted literal, so embedded double
            // quotes are doubled.
            codeSegment.addSourceCode(new StringBuffer().append("dsid = open(\"")
                                        .append(((String)m_alMasterList[i][LKP_TABLENAME].get(0)).replaceAll("\"", "\"\"")).toString())
                       .addSourceCode(lkpDSOptions.length() > 0 ? lkpDSOptions.replaceAll("\"","\"\"") : "").addSourceCode("\"); \n");
            // Only a data file reports its row count; a view gets -1. With 0 rows no hash is
            // declared and the no-rows handler runs; otherwise the hash is built.
            codeSegment.addSourceCode("if (dsid > 0) then \n")
                .addSourceCode("do; \n").indent()
                .addSourceCode("if ( attrc(dsid, 'MTYPE') = 'DATA' ) then \n")
                .indent().addSourceCode("nlobs = attrn(dsid, 'NLOBS'); \n").unIndent()
                .addSourceCode("else \n").indent().addSourceCode("nlobs = -1; \n\n").unIndent()
                .addSourceCode("dsid = close(dsid); \n")
                .addSourceCode("if (nlobs ^= 0) then \n")
                .addSourceCode("do; \n").indent();

            if (!m_isUsingSetKeyTechnique) {
             // hashexp sizes the hash table as a power of two near the row count: 1000 rows give
             // ceil(log2(1000)) = 10; an unknown count uses 8.
             codeSegment.addSourceCode("if (nlobs > 0) then \n").indent().addSourceCode(
                 "exponent = ceil(log2(nlobs)); \n").unIndent().addSourceCode("else \n").indent()
                 .addSourceCode("exponent = 8; \n").unIndent();
             codeSegment.addSourceCode(new StringBuffer().append("declare hash ").append(sHashName)
                                        .append("(dataset: \"").toString())
                        .addSourceCode(((String)m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0)).replaceAll("\"", "\"\""));
             codeSegment.addSourceCode(lkpDSOptions.length() > 0 ? lkpDSOptions.replaceAll("\"", "\"\"") : "")
                        .addSourceCode("\", hashexp: exponent);\n");
             // Key and data columns are given by their unquoted names, as defineKey and defineData
             // take variable names as strings. Example with two keys: h0.defineKey( "A", "B");
             codeSegment.addSourceCode(new StringBuffer()
                                         .append(sHashName).append(".defineKey( \"")
                                         .append(m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(0)).toString());
             for (int j = 1; j < m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].size(); j++) {
                codeSegment.addSourceCode("\",\n").indent().indent().indent().indent().indent()
                    .addSourceCode(new StringBuffer()
                                    .append("\"").append(m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j))
                                    .toString()).unIndent(5);
             }
             codeSegment.addSourceCode( "\");\n");
             // Without data columns no defineData is written, and genFindCalls uses check()
             // instead of find().
             if (m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size() > 0) {
                   codeSegment.addSourceCode(new StringBuffer().append(sHashName).append(".defineData(").toString());
                   codeSegment.addSourceCode(new StringBuffer().append(" \"")
                               .append(m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(0)).toString());
                for (int j = 1; j < m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size(); j++) {
                        codeSegment.addSourceCode("\",\n").indent().indent().indent().indent().indent()
                            .addSourceCode(new StringBuffer()
                                            .append("\"").append(m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j))
                                            .toString()).unIndent(5);
                 }
                 codeSegment.addSourceCode( "\");\n");
          }
          codeSegment.addSourceCode(new StringBuffer()
                                      .append(sHashName).append(".defineDone();\n").toString());
             // Note: 'find' methods will be called later in genFindCalls
          codeSegment.addSourceCode("if (nlobs = -1) then \n")
                      .addSourceCode("do; \n").indent();
             codeSegment.addSourceCode(new StringBuffer()
                                         .append("if (").append(sHashName).append(".Num_Items < 1) then\n")
                                         .toString())
                .addSourceCode("do; \n").indent();
             genNoLookupRowsHandler(codeSegment, i);
             codeSegment.unIndent().addSourceCode("end; \n");
             codeSegment.unIndent().addSourceCode("end; \n");
             }
            codeSegment.unIndent().addSourceCode("end; \n");

            // Reached when nlobs is 0: no hash is declared, and the flag set by the no-rows
            // handler keeps genFindCalls from calling it; if that handler aborts instead, the step
            // ends.
            codeSegment.addSourceCode("else \n")
                .addSourceCode("do; \n").indent();
            genNoLookupRowsHandler(codeSegment, i);
            codeSegment.unIndent().addSourceCode("end; \n");

            codeSegment.unIndent().addSourceCode("end; \n");

            // goto point to an abort, etc. here if table is missing
            codeSegment.addSourceCode("else \n")
                .addSourceCode("do; \n").indent();
            codeSegment.genPutStatement(new StringBuffer()
                                  .append(RB.getStringResource("LookupCodegen.NoTable.note.txt"))
                                  .append(" ").append(m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0)).toString());
            codeSegment.addSourceCode("\n");

            // When the missing-table condition asks for abort, the step ends here; otherwise the
            // flag gets 99 and the per-row handlers deal with it.
            if (getAbortOptionsForCondition(i, "DIS_CLOOKUPMISSING")) {
                codeSegment.genPutStatement(new StringBuffer()
                                             .append(RB.getStringResource("LookupCodegen.AbortNoTable.note.txt"))
                                             .append(" ").append(m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0)).toString());
                codeSegment.addSourceCode("\nabort ")
                        .addSourceCode(new StringBuffer()
                                         .append(m_alActionOptionValues.get(0)).append("; \n").toString());
            }
            else {
                // flag the lookup table as missing
                codeSegment.addSourceCode(new StringBuffer()
                                           .append(m_alMissingFlagNames.get(i)).append(" = ")
                                           .append(LOOKUP_MISSING_RC).append("; \n")
                                           .toString());
                // Recorded so genFindCalls guards this lookup's find and
                // genLookupTableMissingHandler writes the rcN = 99 branch.
                m_alMissingFlags.set(i, "DIS_CLOOKUPMISSING");
            }
            codeSegment.unIndent().addSourceCode("end; \n\n");
        }

        genCallMissingStatement(codeSegment);

        codeSegment.unIndent().addSourceCode("\nend;");
        if (!m_isUsingSetKeyTechnique) {
        codeSegment.addSourceCode(
            new StringBuffer().append(" /* ")
                .append(RB.getStringResource("LookupCodegen.BuildHashComplete.comment.txt"))
                .append(" */").toString());
       }
     codeSegment.addSourceCode("\n\n");

        return codeSegment;
    }

  private ICodeSegment genNoLookupRowsHandler(ICodeSegment codeSegment, int i) 
  {
    codeSegment.genPutStatement(new StringBuffer()
                                 .append(RB.getStringResource("LookupCodegen.LookupNoRows.note.txt"))
                                 .append(" ").append(m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0)).toString());
    // Same pattern for an empty table: abort, or set the flag to 98 and record it for genFindCalls
    // and genLookupRowsMissingHandler.
    if (getAbortOptionsForCondition(i, "DIS_CNOLOOKUPROWS")) {
         codeSegment.genPutStatement(new StringBuffer()
                                      .append(RB.getStringResource("LookupCodegen.AbortLookupNoRows.note.txt"))
                                      .append(" ").append(m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0)).toString());
         codeSegment.addSourceCode("\nabort ")
                .addSourceCode(new StringBuffer().append(m_alActionOptionValues.get(0)).append("; \n").toString());
    }
    else {
        codeSegment.addSourceCode(new StringBuffer().append(m_alMissingFlagNames.get(i)).append(" = ")
                                   .append(LOOKUP_NORECS_RC).append("; \n")
                                   .toString())
                    ;

         m_alMissingRowsFlags.set(i, "DIS_CNOLOOKUPROWS");
    }
    return codeSegment;
  }

  private ICodeSegment genFindCalls(ICodeSegment codeSegment) 
  throws CodegenException,
                  BadLibraryDefinitionException
  {
    codeSegment.addSourceCode("\n");

    for (int i = 0; i < m_LookupCount; i++) {
        String sHashName = (String)m_alHashNames.get(i);
        String sRcName = (String)m_alRCs.get(i);
        if (!m_isUsingSetKeyTechnique) {
            codeSegment.addCommentLine(new StringBuffer()
                                        .append(RB.getStringResource("LookupCodegen.CurrentKeyInHash.comment.txt"))
                                        .append(" ").append(sHashName).append("?").toString());
        }
        // A lookup that can be flagged missing or empty is guarded: while its flag is 0 the find
        // runs; otherwise rcN takes the flag value, 99 or 98, which the exception handlers test.
        boolean checkMissing = !((String)m_alMissingRowsFlags.get(i)).equalsIgnoreCase(NONE) ||
                               !((String)m_alMissingFlags.get(i)).equalsIgnoreCase(NONE);
        if (checkMissing) {
                codeSegment.addSourceCode(new StringBuffer().append("if (")
                                          .append(m_alMissingFlagNames.get(i))
                                          .append(" < 1) then \n")
                                          .toString())
                    .addSourceCode("do; \n").indent();
        }
        // step 1 for each table: assign source key values to the lookup key columns
        for (int j = 0; j < m_alMasterList[i][SRC_KEYCOLS].size(); j++) {
          boolean needAssignment;
          // Unquoted names compare ignoring case, quoted ones exactly; equal names mean the lookup
          // key already holds the source value. Example: unquoted source CustID and lookup key
          // CUSTID need no assignment.
          if (!m_bLkpQuoting[i] && !m_bSourceQuoting) {
              needAssignment = !((String)m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j))
                                  .equalsIgnoreCase((String)m_alMasterList[i][SRC_KEYCOLS_NOQUOTE].get(j));
          }
          else {
             // mixed or all quoting
             int k = ((String)m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j)).compareTo((String)m_alMasterList[i][SRC_KEYCOLS_NOQUOTE].get(j));
             if ( k == 0 ) {
                needAssignment = false;
             }
             else { 
                needAssignment = true;
             }
          }
          if (needAssignment) {
                codeSegment.addSourceCode((String)m_alMasterList[i][LKP_KEYCOLS].get(j))
                .addSourceCode(new StringBuffer()
                                 .append(" = ")
                                 .append((String)m_alMasterList[i][SRC_KEYCOLS].get(j))
                                 .append(";\n").toString());
           }
       }
        // step 2 for each table
       if (!m_isUsingSetKeyTechnique) {
       // set the values for the find retrieve
       if (m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size() > 0) {
             codeSegment.addSourceCode(new StringBuffer().append(sRcName).append(" = ")
                                     .append(sHashName).append(".find();\n").toString());
       } else {
          // Only checking if key values are present in the hash
          codeSegment.addSourceCode(new StringBuffer().append(sRcName).append(" = ")
                                     .append(sHashName).append(".check();\n").toString());
       }
      }
       else {
         // Do a keyed lookup here
         IPhysicalTable lookupTable = (IPhysicalTable)(m_alMasterList[i][LKP_TABLES].get(0));
         m_indexToUse = lookupTable.getIndexMatchingColumnsList(m_oLkpTModel.getLookupKeyColumns(i));
         String sLookupTable = (String)m_alMasterList[i][LKP_TABLENAME].get(0);
         String sLookupKeyCol =  (String)m_alMasterList[i][LKP_KEYCOLS].get(0);
         codeSegment.addSourceCode(
           new StringBuffer().append("set ")
               .append(sLookupTable).toString());
         // keep the lookup key and data columns
         StringBuffer sKeepStatement = new StringBuffer();
     sKeepStatement.append(
                 new StringBuffer().append(" (keep=")
                 .append(sLookupKeyCol)
                 .toString());
         sKeepStatement.append(codeSegment.makeColumnList(m_alMasterList[i][LKP_DATACOLS], "       ", false, " "));

         if (m_indexToUse != null) {
            lookupTable.getDBMSType().genKeyedLookupStatement(
                     codeSegment, lookupTable, m_indexToUse, false, sKeepStatement.toString());
         }

         codeSegment.addSourceCode(new StringBuffer().append(sRcName).append(" = ")
                                      .append("_IORC_").append(";\n").toString());
         codeSegment.addSourceCode("_ERROR_ = 0;\n");
      }

      // step 3 for each table: assign lookup data columns to target columns
      for (int j = 0; j < m_alMasterList[i][LKP_DATACOLS].size(); j++) {
          boolean needAssignment;
          // Same comparison rule as for keys; a renamed data column always differs from its target
          // and is assigned.
          if (!m_bLkpQuoting[i] && !m_bTargetQuoting) {
              needAssignment = !((String)m_alMasterList[i][TRG_DATACOLS_NOQUOTE].get(j))
                                  .equalsIgnoreCase((String)m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j));
          }
          else{
             needAssignment = !((String)m_alMasterList[i][TRG_DATACOLS_NOQUOTE].get(j))
                                   .equals((String)m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j));
          }
          if (needAssignment) {
                codeSegment.addSourceCode((String)m_alMasterList[i][TRG_DATACOLS].get(j))
                .addSourceCode(new StringBuffer()
                                .append(" = ")
                                .append((String)m_alMasterList[i][LKP_DATACOLS].get(j))
                                .append(";\n").toString()
                                );
           }
       }
       if (checkMissing) {
               codeSegment.unIndent().addSourceCode("end; \n");
                // This else belongs to the "if (missingN < 1)" test.
                codeSegment.addSourceCode("else \n").indent()
                .addSourceCode(new StringBuffer().append(sRcName).append(" = ")
                                .append(m_alMissingFlagNames.get(i)).append("; \n\n")
                                .toString())
                .unIndent();
       }
    }
    return codeSegment;
  }

  /** This method sets flags m_bNeedErrorTable and m_bNeedExceptionTable depending
    * on whether those tables are defined with columns. 
    */ 	 	        
  private void setErrorAndExceptionInfo()
          throws CodegenException
  {
    m_bNeedErrorTable = false;
    IPhysicalTable errorTable = m_oLkpTModel.getErrorTable();
    // A table without columns is treated as absent.
    if (errorTable != null &&
        errorTable.getColumns().length != 0) {
      m_bNeedErrorTable = true;
    }
    m_bNeedExceptionTable = false;
    IPhysicalTable exceptionTable = m_oLkpTModel.getExceptionTable();
    if (exceptionTable != null &&
        exceptionTable.getColumns().length != 0) {
        m_bNeedExceptionTable = true;
    }
  }
  /**
   * Names compare ignoring case.
   */
  private boolean tableHasColumn(List columns, String colName) {
      boolean bColFound = false;
      for (int n = 0; n < columns.size(); ) {
          if (colName.equalsIgnoreCase(((IColumn)columns.get(n)).getName())) {
              bColFound = true;
              break;
          }
          n++;
      }
      return bColFound;
  }

  /** This method finds lookup data columns in later lookups whose names duplicate
    * a data column name or its target column name of an earlier lookup, so that
    * a unique name can be assigned to those columns.
    * After all the names are changed, the view statement for a lookup table needs
    * to be done, if a column needs to be renamed.
    */
  private ICodeSegment renameLookupDataColumns (ICodeSegment codeSegment)
  {
      // With one lookup there is no earlier lookup to clash with.
      if (m_LookupCount < 2) { return codeSegment; } // certainly no renames needed when only 1 lookup
      List lLkpMappings = m_oLkpTModel.getLookupMappings();

      for (int j = 0; j < m_LookupCount; j++) {
             LookupMapping lkpMapping_j = (LookupMapping)lLkpMappings.get(j);
         // Only lookups of type "lookup" are compared, on either side.
         if (lkpMapping_j.getType().equals("lookup")) {
               IMapping[] aLkpDataMaps = lkpMapping_j.getDataMappings().getMappings(); // List : IMapping

               for (int n = 0; n < aLkpDataMaps.length; n++) {
                        IMapping lkpToTarMapping_n = aLkpDataMaps[n]; // individual IMapping
                    IColumn[] lSources = lkpToTarMapping_n.getSources();
                  IColumn[] lTargets = lkpToTarMapping_n.getTargets();

                  if (lSources.length > 0 && lTargets.length > 0) {
                      String sLkpDataColName = lSources[0].getName();   // src data cols
                      String sDataTrgColName = lTargets[0].getName();   // target data Cols
                      // compare the data columns of all following lookups
                      for (int k = j+1; k < m_LookupCount; k++) {
                        LookupMapping lkpMappingNext = (LookupMapping)lLkpMappings.get(k);
                          if (lkpMappingNext.getType().equals("lookup")) {
                             IMapping[] aLkpDataMapsNext = lkpMappingNext.getDataMappings().getMappings();
                             for (int m = 0; m < aLkpDataMapsNext.length; m++) {
                                      IMapping lkpToTarMappingNext = aLkpDataMapsNext[m];
                                    IColumn[] lNextSources = lkpToTarMappingNext.getSources();
                                    // compare the next source with the current source and target
                                    if (lNextSources.length > 0) {
                                        String sLkpDataColNameNext = lNextSources[0].getName();
                                         // A later lookup's data column with the name of an
                                         // earlier lookup's data column or of its target gets a
                                         // unique ETLS_ name, and its view selects the old name AS
                                         // the new one. Index m matches LKP_DATACOLS because
                                         // setColumnsUsedByLookupInfo stores one entry per data
                                         // mapping.
                                         if (sLkpDataColNameNext.equals(sLkpDataColName) ||
                                             sLkpDataColNameNext.equals(sDataTrgColName)) {
                                            String sNewName = new StringBuffer().append("ETLS_")
                                                               .append(codeSegment.getUniqueWorkTableName()).toString();
                                            m_alMasterList[k][LKP_DATACOLS_NOQUOTE].set(m, sNewName);
                                            m_alMasterList[k][LKP_DATACOLS].set(m, sNewName);

                                            // set the flag making the rename of this lookup table necessary
                                            m_alMasterList[k][LKP_DATACOLS_NEED_RENAME].set(0, new Boolean(true));
                                         } // end of if (sLkpDataColNameNext.equals(sLkpDataColName) ...
                                    } // end of if (lNextSources.length > 0)
                             } // end of for (int m = 0; m < aLkpDataMapsNext.length; m++)
                          }
                      }
                  } // end of if (lSources.length > 0 && lTargets.length > 0)
             } // end of for (int n = 0; n < aLkpDataMaps.length; n++)
         } // end of if (lkpMapping_j.getType().equals("lookup"))
      } // end of iterating over elements
        
      return codeSegment;
  } // end of method ..
  
  /**
   * For each one-to-one mapping: drops the assignment when source and target share a name; renames
   * a lookup key that has a target's name unless it is fed by that same source; renames a source
   * key that shares the lookup key's or a target's name, so source-to-target assignments, which
   * run before the finds, cannot overwrite it; and renames lookup data columns that have a
   * target's name.
   */
  private ICodeSegment renameKeyColumns(ICodeSegment codeSegment) 
  {
     // Compare each lookup table key and data column to the target of every one to one
     // mapping, and the source key columns to the target names, renaming as needed
     // to avoid duplicate names in the DATA step.
     for (int k = 0; k < m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); k++) {
       String sSourceColName = (String)m_alSourceTargetList[SRC_COLS_NOQUOTE].get(k); // non-quoted for comparisons
       String sTargetColName = (String)m_alSourceTargetList[TRG_COLS_NOQUOTE].get(k); // non-quoted for comparisons
       boolean bSrcMainMatchesTrgName;
       // Unquoted names compare ignoring case, quoted ones exactly.
       if (!m_bSourceQuoting && !m_bTargetQuoting) {
           bSrcMainMatchesTrgName = sSourceColName.equalsIgnoreCase(sTargetColName);
       }
       else {
           bSrcMainMatchesTrgName = sSourceColName.equals(sTargetColName);
       }

       // clear the flag instructing genSourceToTargetAssignments() NOT to assign this column
       if (bSrcMainMatchesTrgName) {
           m_alSourceTargetList[SRC_TRG_ASG_NEEDED].set(k, new Boolean(false));   //explicit assignment is not needed
       }
       for ( int j = 0; j < m_LookupCount; j++) {
         for (int n = 0; n < m_alMasterList[j][LKP_KEYCOLS_NOQUOTE].size(); n++) {
            String sCurrentLkpKeyColName = (String)m_alMasterList[j][LKP_KEYCOLS_NOQUOTE].get(n);
            boolean bSrcTarMatchesLkpKeyName;
            if (!m_bTargetQuoting && !m_bLkpQuoting[j]) {
                bSrcTarMatchesLkpKeyName = sCurrentLkpKeyColName.equalsIgnoreCase(sTargetColName);
            }
            else {
                bSrcTarMatchesLkpKeyName = sCurrentLkpKeyColName.equals(sTargetColName);
            }
            // compare target to lkpKeys (src is assigned later)
            if (bSrcTarMatchesLkpKeyName) {
              String sCurrentSrcKeyColName = (String)m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].get(n);
              boolean bSrcKeyMatchesLkpKeyName;
              if (!m_bSourceQuoting && !m_bLkpQuoting[j]) {
                  bSrcKeyMatchesLkpKeyName = sCurrentSrcKeyColName.equalsIgnoreCase(sCurrentLkpKeyColName);
              }
              else {
                  bSrcKeyMatchesLkpKeyName = sCurrentSrcKeyColName.equals(sCurrentLkpKeyColName);
              }
              // The lookup key already has the target's name, and genFindCalls assigns it from
              // this same source, so that key assignment fills the target.
              if (sCurrentSrcKeyColName.equals(sSourceColName)) {
                 // The source key is the same as the mapped source; no assignment needed
                 m_alSourceTargetList[SRC_TRG_ASG_NEEDED].set(k, new Boolean(false));
              }
              else {
                  String sNewName = new StringBuffer().append("ETLS_")
                                  .append(codeSegment.getUniqueWorkTableName()).toString();
                  // rename the lookup key column
                  m_alMasterList[j][LKP_KEYCOLS_NOQUOTE].set(n, sNewName);
                  m_alMasterList[j][LKP_KEYCOLS].set(n, sNewName);

                  // set the flag making the rename of this lookup table necessary
                  m_alMasterList[j][LKP_KEYCOLS_NEED_RENAME].set(0, new Boolean(true));
                  if (bSrcKeyMatchesLkpKeyName) {
                     // also rename the source key column to avoid a duplicate name
                     sNewName = new StringBuffer().append("ETLS_")
                              .append(codeSegment.getUniqueWorkTableName()).toString();

                     m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].set(n, sNewName);
                     m_alMasterList[j][SRC_KEYCOLS].set(n, sNewName);
                     m_bNeedRenameSourceColumns = true;

                     // change the name in the source list as well, if present
                     int iLocation = m_alSourceTargetList[SRC_COLS_NOQUOTE].indexOf(sCurrentSrcKeyColName); // returns -1 if a match not found
                     if (iLocation > -1) {
                        m_alSourceTargetList[SRC_COLS_NOQUOTE].set(iLocation, sNewName);
                        m_alSourceTargetList[SRC_COLS].set(iLocation, sNewName);
                     }
                  }
              }
            } // end of if (bSrcTarMatchesLkpKeyName)
            else if (!bSrcMainMatchesTrgName) {
                 // compare source key to target to avoid a duplicate name in the source of the same name as the target
                 String sCurrentSrcKeyColName = (String)m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].get(n);
                 boolean bSrcKeyMatchesTrgName;
                 if (!m_bTargetQuoting && !m_bLkpQuoting[j]) {
                     bSrcKeyMatchesTrgName = sCurrentSrcKeyColName.equalsIgnoreCase(sTargetColName);
                 }
                 else {
                     bSrcKeyMatchesTrgName = sCurrentSrcKeyColName.equals(sTargetColName);
                 }
                 if (bSrcKeyMatchesTrgName) {
                        String sNewName = new StringBuffer().append("ETLS_")
                                  .append(codeSegment.getUniqueWorkTableName()).toString();
                        // just do the rename to avoid duplicate name
                        m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].set(n, sNewName);
                        m_alMasterList[j][SRC_KEYCOLS].set(n, sNewName);
                        m_bNeedRenameSourceColumns = true;

                        int iLocation = m_alSourceTargetList[SRC_COLS_NOQUOTE].indexOf(sCurrentSrcKeyColName); // returns -1 if a match not found
                     if (iLocation > -1) {
                        m_alSourceTargetList[SRC_COLS_NOQUOTE].set(iLocation, sNewName);
                        m_alSourceTargetList[SRC_COLS].set(iLocation, sNewName);
                      }
                 }
            }
         }
         // The find writes each data column into the step, so a data column with a mapped target's
         // name would overwrite that target's value; it gets a unique ETLS_ name instead.
         for (int n = 0; n < m_alMasterList[j][LKP_DATACOLS_NOQUOTE].size(); n++) {
           String sCurrentLkpDataColName = (String)m_alMasterList[j][LKP_DATACOLS_NOQUOTE].get(n);
            boolean bSrcTarMatchesLkpDataName;
           if (!m_bLkpQuoting[j] && !m_bTargetQuoting) {
                bSrcTarMatchesLkpDataName = sCurrentLkpDataColName.equalsIgnoreCase(sTargetColName);
           }
            else {
                bSrcTarMatchesLkpDataName = sCurrentLkpDataColName.equals(sTargetColName);
            }
           // compare target to lkpData
           if (bSrcTarMatchesLkpDataName) {
             // set name to work name
             String sNewName = new StringBuffer().append("ETLS_")
                             .append(codeSegment.getUniqueWorkTableName()).toString();
                m_alMasterList[j][LKP_DATACOLS_NOQUOTE].set(n, sNewName);
                m_alMasterList[j][LKP_DATACOLS].set(n, sNewName);
                // set the flag making the rename of this lookup table necessary
                m_alMasterList[j][LKP_DATACOLS_NEED_RENAME].set(0, new Boolean(true));
            }
         }
       }
     }
      return codeSegment;
  }

/** This method generates code to do assignments from source to target columns in the main step.
  */
  private void genSourceToTargetAssignments (ICodeSegment codeSegment)
  {
     // Generate an assignment for all unless the SRC_TRG_ASG_NEEDED item indicates none is needed
      boolean bCommentWritten = false;
     for (int k = 0; k < m_alSourceTargetList[SRC_COLS].size(); k++) {
         // Assignments are skipped where renameKeyColumns found that the target already holds the
         // value.
         if ((Boolean)m_alSourceTargetList[SRC_TRG_ASG_NEEDED].get(k)) {
                if (!bCommentWritten) {
                  codeSegment.addSourceCode("\n").addCommentLine(
                       RB.getStringResource("LookupCodegen.AssignSourceToTarget.note.txt"));
                  bCommentWritten = true;
                }
               codeSegment
               .addSourceCode((String)m_alSourceTargetList[TRG_COLS].get(k))
               .addSourceCode(" = ")
               .addSourceCode((String)m_alSourceTargetList[SRC_COLS].get(k))
               .addSourceCode(";\n");
           }
      }
  }

}
