package com.ralnoro.etl.models.job.transforms.lookup;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.ITransformTableOptions;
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
import java.util.HashMap;
import java.util.List;

/**
 * Generates a SAS DATA step that reads the source table and looks up values in hash objects built
 * from the lookup tables. Rows that fail a lookup are routed to exception, error or target output
 * by the configured condition actions. Optional PROC SQL steps then map the output to the target,
 * error and exception tables.
 */
public class LookupCodegen {
	
	private static LookupTransformModel m_oLkpTModel; 
	private static ArrayList m_alMissingFlags;
	private static ArrayList m_alMissingFlagNames;
	private static ArrayList m_alMissingRowsFlags;
	private static ArrayList m_alExpressionValues;
	private static ArrayList m_alActionOptionValues;
	private static ArrayList m_alHashNames;
	private static ArrayList m_alRCs;	
	private static ArrayList m_alColumnsToIgnore;	
	
	
	private static boolean m_bAllowColumnRenames;  
	private static boolean m_bCreateView;
	private static boolean m_bNeedExceptionTable;
	private static boolean m_bExceptionColumnRename;
	private static boolean m_bNeedErrorTable;
	private static boolean m_bErrorColumnRename;	
	private static boolean m_bEnvQuoting;
	private static boolean [] m_bLkpQuoting;
	private static boolean m_bSourceQuoting;
	private static boolean m_bTargetQuoting;
	private static boolean m_bNeedRenameSourceColumns;
	private static boolean m_bRcEqualsCheckMade;
	private static boolean m_bRcNot0CheckMade;
	private static boolean m_bRequestedWriteError;   
	private static boolean m_bRequestedWriteTarget;   	
	private static boolean m_isUsingSetKeyTechnique;
	private static boolean m_isRenameSourceColumn;
	private static int     m_LookupCount;  
		
	/**
	 * Indexed as [lookup][column constant], and every cell is a list. Single values per lookup
	 * (table names, where clause, rename flags) sit at index 0 of their cell. Values per column
	 * are parallel lists with one entry per mapped column. LKP_TABLES is the exception: only row 0
	 * is filled, and it holds the tables of all lookups in lookup order.
	 */
	private static List[][]  m_alMasterList; 
	private static List[]    m_alSourceTargetList;
	private static IIndex    m_indexToUse;
	

	//Texts written to the exception table columns
	private static final String LOOKUP_MISSING_TXT = RB.getStringResource("LookupCodegen.TextForExceptionColumn.LookupMissing.txt");	
	private static final String LOOKUP_NORECS_TXT  = RB.getStringResource("LookupCodegen.TextForExceptionColumn.NoLookupRows.txt");
	private static final String LOOKUP_FAILED_TXT  = RB.getStringResource("LookupCodegen.TextForExceptionColumn.LookupFailed.txt");
	private static final String WRITE_EXCEPTION_TXT = RB.getStringResource("LookupCodegen.TextForExceptionColumn.WriteException.txt");

	private static final String NONE                  = "NONE";
    /**
     * Placed in the missing flags and copied into the rc variables. Both are nonzero, so the
     * all-zero rc test fails for these rows.
     */
    private static final String LOOKUP_MISSING_RC		       = "99";
    private static final String LOOKUP_NORECS_RC		       = "98";
    

    //Constants and nomenclature for: ArrayList m_alMasterList[][]; 
    static final int  ACTION_OPTION_VALUES =  00;	
    static final int  CONDITION_ACTIONS = 	01;
	
	static final int  LKP_TABLES = 			02;
    static final int  LKP_TABLENAME = 		03;
    static final int  LKP_TABLENAME_NOQUOTE= 04;
    static final int  LKP_KEYCOLS = 		  	05;
    static final int  LKP_KEYCOLS_NOQUOTE=  	06;
    static final int  LKP_KEYCOL_TYPES =  	07;
    static final int  LKP_KEYCOL_LENGTHS = 	8;
    static final int  LKP_KEYCOLS_NEED_RENAME = 9;
    static final int  LKP_KEYCOLS_OLDNAME = 	   10;
    static final int  LKP_KEYCOLS_OLDNAME_NOQUOTE= 11;
    static final int  LKP_DATACOLS = 			12;
    static final int  LKP_DATACOLS_NOQUOTE= 	   	13;
    static final int  LKP_DATACOLS_OLDNAME =      	14;
    static final int  LKP_DATACOLS_OLDNAME_NOQUOTE= 	15;
    static final int  LKP_DATACOL_TYPES =  	 	16;
    static final int  LKP_DATACOL_LENGTHS = 	 	17;
    static final int  LKP_DATACOLS_NEED_RENAME = 	18;
    static final int  LKP_WHERE_CLAUSE = 	19;
    static final int  SRC_KEYCOLS = 	 			20;
    static final int  SRC_KEYCOLS_NOQUOTE= 	  	21;
    static final int  SRC_KEYCOLS_OLDNAME = 	 	22;
    static final int  SRC_KEYCOLS_OLDNAME_NOQUOTE=		23;
    static final int  SRC_KEYCOL_TYPES =  		24;
    static final int  SRC_KEYCOL_LENGTHS = 		25;
    static final int  TRG_DATACOLS =  		26;
    static final int  TRG_DATACOL_TYPES =  		27;
    static final int  TRG_DATACOL_LENGTHS = 		28;
    static final int  TRG_DATACOLS_NOQUOTE = 	    29;
    static final int  LKP_TABLENAME_NOQUOTE_ORIG=  30;
    /**
     * Must stay one past the highest column constant above, because it sizes the second dimension.
     */
    static final int  MASTER_COL_COUNT=      31;
	
    //Constants for: ArrayList m_alSourceTargetList[]; 
    static final int  SRC_COLS = 		 0;
    static final int  SRC_COLS_NOQUOTE = 1;
    static final int  TRG_COLS =  		 2;
    static final int  TRG_COLS_NOQUOTE = 3;
    static final int  SRC_TRG_ASG_NEEDED = 4;
    /**
     * Must stay one past the highest constant above, because it sizes the list array.
     */
    static final int  SRCTRG_COL_COUNT = 5;
    
    /**
     * Filled only when the matching rename flag is set, and used only then.
     */
    static  String m_TempErrorTableName = "";
    static  String m_TempExceptionTableName =   "";
    
    
    /** Constructor */
    public LookupCodegen(LookupTransformModel oLkpTModel)  {
        super();
        // The field is static, so every instance uses the model of the most recently constructed
        // generator.
        m_oLkpTModel = oLkpTModel;
    }

   
    /** Start code generation for Lookup. 
     * @return A code segment representing the generated code */
     public ICodeSegment getGeneratedCode(ICodeSegment oCurrent) 
	                     throws  BadLibraryDefinitionException,CodegenException,RemoteException,
	                              BadServerDefinitionException, 
	                              ServerException, MdException	
    {   
    	// All state is static and is rebuilt by this method and the collect methods, so two
    	// generations must not run at the same time.
    	m_bAllowColumnRenames = true;
    	m_bCreateView = false;
    	m_bNeedRenameSourceColumns = m_bErrorColumnRename = m_bExceptionColumnRename = false;
    	// Starts from the segment's setting. Quoted lookup tables can turn it on in
    	// collectLookupMetadata.
    	m_bEnvQuoting = oCurrent.isQuoting();
        try {
	    	//Set hash method
	    	if (m_oLkpTModel.getLookupTechnique().equals("SET_KEY")) {
	    		m_isUsingSetKeyTechnique = false;   //to get hash build code
	    	} else {
	    		m_isUsingSetKeyTechnique= false;
	    	}
	    	
			//Log settings for Exception or Error table
			setErrorAndExceptionInfo();			    	
		
	        //Get the lookup mappings
	    	List lLookupMappings = m_oLkpTModel.getLookupMappings();
	    	m_LookupCount = lLookupMappings.size();
	        // Everything below assumes at least one lookup: rc0, missing0 and index 0 of every
	        // list.
	        if (m_LookupCount <= 0) {		//No mappings so don't go any further
				throw new CodegenException(
						   RB.getStringResource("LookupCodegen.NoLookups.comment.txt"), 
						   m_oLkpTModel.getTargetTable());
	        }	
	    	//For keyed lookups, validate that there is one column in the table
	    	if  (m_isUsingSetKeyTechnique) {
		    	// Keyed lookups build their index and keep list from the first key column only, so
		    	// more than one key mapping is rejected.
		    	for (int i=0; i<m_LookupCount; ++i) {
		    		LookupMapping lookupMap = (LookupMapping) lLookupMappings.get(i);
		    		if (lookupMap.getKeyMappings().getMappings().length > 1) {
						throw new CodegenException(
							RB.getStringResource("LookupCodegen.MultiColumnLookupByKey.NotSupportedYet.message.txt"), 
							m_oLkpTModel.getTargetTable());
		    		}
		    	}
	    	}
	        
	        //Create a run time macro variable
	        oCurrent.genDatetimeMacrovarAssignment("runTime", "");
	        
			//Delete any Error and Exception tables upfront
	        if (m_bNeedErrorTable) {
	        	oCurrent.genTableDelete(m_oLkpTModel.getErrorTable());
	        }
	        if (m_bNeedExceptionTable) {
	        	oCurrent.genTableDelete(m_oLkpTModel.getExceptionTable());
	        }
	        
	        //Collect the lookup table metadata info and physicalize the tables
	        collectLookupMetadata(oCurrent);   
	        
	        //Collect the source to target mappings
	        collectSourceTargetMappedColumns();    
	        
	        // Create views for lookup tables that are filtered and/or have their 
	        // columns renamed. Also, create a table from a view when using keyed lookups.
	        genViewsOfLookupTables(oCurrent);
	        
	        //Determine if regular ordinary mapping is needed
	        boolean bMappingStepNeeded = 
	        	m_oLkpTModel.isMappingNeeded(oCurrent.isQuoting(), 
	        		                         m_oLkpTModel.getSourceTable(), 
	        	                             m_oLkpTModel.getTargetTable(),
	        	                             (IColumn[]) m_alColumnsToIgnore.toArray(new IColumn[m_alColumnsToIgnore.size()]), 
	        	                             false
	        );		
	        
	        //
			// Check target details if mapping step is needed
			//
			String fullTableNameForMainStep = "";
			// When a mapping step is needed and no source column is renamed, the DATA step writes
			// to a unique work table that the mapping step reads and then deletes. Otherwise the
			// DATA step writes straight to the target. Example: "work." plus the name, quoted when
			// quoting is on.
			if (bMappingStepNeeded && ! m_isRenameSourceColumn) {		               //Need mapping
				String tName = oCurrent.getUniqueWorkTableName();
				fullTableNameForMainStep = "work." + 
				              (oCurrent.isQuoting() ? DBMSNamesUtil.getQuotedString(tName,false) : tName);
				oCurrent.genTableDelete(fullTableNameForMainStep);             //No target table
			} 
			else {                                                    //No mapping is needed.
				fullTableNameForMainStep = m_oLkpTModel.getTargetTable().getFullNameQuotedAsNeeded(oCurrent);
				oCurrent.genTableDelete(m_oLkpTModel.getTargetTable()); 
			}
	        
	        //Create temp Error and Exception table names
	        setTempErrorAndExceptionInfo(oCurrent);
	        
	        //Generate the data step that reads the source table and looks up
	        //  the values in the lookup tables
	        genLookupDStep (oCurrent, fullTableNameForMainStep, bMappingStepNeeded);
	        // genLookupDStep leaves the DATA step open and one indent level in place. This closes
	        // the step and records &syserr as the return code.
	        oCurrent.unIndent().addSourceCode("\n").
	                  addSourceCode("run; \n\n").
	                  genRCSetCall("&syserr");
	        
	        // Map the data step output to the target when source columns are not renamed
		    if ( ! m_isRenameSourceColumn) {
		    	getGeneratedMappingStep(oCurrent, fullTableNameForMainStep, bMappingStepNeeded);         
		    }
	        

	        // This method is for mapping columns to/from exception table
		    if (m_bExceptionColumnRename) {
		    	getGeneratedExceptionMappingStep(oCurrent);
		    }
		    
	        // This method is for mapping columns to/from error table
		    if (m_bErrorColumnRename) {
		    	getGeneratedErrorMappingStep(oCurrent);
		    }
	        
        } 
        catch (Exception e) {
			throw new CodegenException(e, m_oLkpTModel);
		}
        return oCurrent;
    }
    
    /**
     * Generate the step that maps the output of the lookup data step to the
     * target table, if such a step is needed.
     * 
     * @param oCurrent
     * @param fullTableNameFromMainStep
     * @param bMappingStepNeeded
     * @return generated code
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws ServerException
     * @throws MdException
     */
    protected ICodeSegment getGeneratedMappingStep(
        ICodeSegment oCurrent,
        String fullTableNameFromMainStep,
        boolean bMappingStepNeeded) 	                     
		throws BadLibraryDefinitionException,
		CodegenException, 
		RemoteException, 
		BadServerDefinitionException, 
		ServerException, 
		MdException	  
    {     
		IPhysicalTable sourceTable = m_oLkpTModel.getSourceTable();
		IPhysicalTable targetTable = m_oLkpTModel.getTargetTable();

		//  Generate mapping step if it is needed              
		if (bMappingStepNeeded) {
			String targetDSName = targetTable.getFullNameQuotedAsNeeded(oCurrent);

	        //Get table options for target and generate target table 
	    	ITransformTableOptions  oSourceOptions = 
	    		m_oLkpTModel.getSourceTableOptions();
			String sSourceOptions = "";
			if(oSourceOptions != null) { 
				sSourceOptions = oSourceOptions.getTableOptions(oCurrent.getCurrentServer());
			}

	    	ITransformTableOptions  oTargetOptions = 
	    		m_oLkpTModel.getTargetTableOptions();
			String sTargetOptions = "";
			if(oTargetOptions != null) { 
				sTargetOptions = oTargetOptions.getTableOptions(oCurrent.getCurrentServer());
			}
	      
			// call LookupTransformation to generate mapping code
			// pass current codesegment, source table, target table, tablename, pass flag  
			//    arraylists of columns mapped, tablename, source and target tableoptions to make SQL
			//
			m_oLkpTModel.getOrdinaryMappingCode(
				oCurrent, sourceTable, targetTable, targetDSName, 
				fullTableNameFromMainStep, sSourceOptions, 
				sTargetOptions, m_bCreateView, true, true, 
				(IColumn[]) m_alColumnsToIgnore.toArray(new IColumn[m_alColumnsToIgnore.size()]),
				null, false, null, 
				null, null );
			// The work table is kept when the target was created as a view, since the view still
			// reads it.
			if( ! m_bCreateView) {
				oCurrent.genTableDelete(fullTableNameFromMainStep);		
			}
		}
    
     return oCurrent;
		
    } 
    

    
    
    /**
     * Generate the step that maps the temporary error table to the error
     * table, renaming the mapped source columns.
     * 
     * @param oCurrent
     * @return generated code
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws ServerException
     * @throws MdException
     */
    protected ICodeSegment getGeneratedErrorMappingStep(
        ICodeSegment oCurrent)	                     
		throws BadLibraryDefinitionException,
		CodegenException, 
		RemoteException, 
		BadServerDefinitionException, 
		ServerException, 
		MdException	  
    {     
		IPhysicalTable targetTable = m_oLkpTModel.getErrorTable();
		IPhysicalTable sourceTable = m_oLkpTModel.getModel().getObjectFactory().
		   createNewPhysicalTable(m_oLkpTModel.getID());
		if (targetTable == null) {
			return oCurrent;
		}
		targetTable.deepCopy(sourceTable);
		IColumn[] erSrcCols = sourceTable.getColumns();
		// A column named like a mapped source column, ignoring case, takes the mapping's target
		// name. For example, cust_id mapped to CUSTOMER becomes CUSTOMER. The first matching
		// mapping wins, and unmatched columns keep their names.
		for (int i = 0; i < erSrcCols.length; i++) {	
			String erSrcColName = erSrcCols[i].getName();
			for	(int j = 0; j < m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); j++) {
				String sOldColumnName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(j); 
				String sNewColumnName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(j);
				if (erSrcColName.equalsIgnoreCase(sOldColumnName)) {  
					if ( ! erSrcColName.equalsIgnoreCase(sNewColumnName)) {
						erSrcCols[i].setName(sNewColumnName);
					}
					break;
				}
			}
		}
		
		String errorTableName = targetTable.getFullNameQuotedAsNeeded(oCurrent);
		

        //Get table options for target and generate target table 
    	ITransformTableOptions  oSourceOptions = null; // the temp error table takes no source options 
		String sSourceOptions = "";
		if(oSourceOptions != null) { 
			sSourceOptions = oSourceOptions.getTableOptions(oCurrent.getCurrentServer());
		}
    	ITransformTableOptions  oTargetOptions = 
    		m_oLkpTModel.getErrorTableOptions();
		String sTargetOptions = "";
		if(oTargetOptions != null) { 
			sTargetOptions = oTargetOptions.getTableOptions(oCurrent.getCurrentServer());
		}
      
		boolean genComments=true; 
		boolean genLabelStatements = true;
		// The temp error table is the FROM table, and columns are paired by position with the
		// error table.
		getErrorExceptionMappingCode(oCurrent, 	sourceTable, targetTable, errorTableName, 
				m_TempErrorTableName, sSourceOptions, sTargetOptions, 	m_bCreateView, 
				genComments, genLabelStatements);
		
		// The temp table is kept when a view over it was created.
		if( ! m_bCreateView) {
			oCurrent.genTableDelete(m_TempErrorTableName);		
		}
		return oCurrent;
    } 
    
    
    /**
     * Generate the step that maps the temporary exception table to the
     * exception table, renaming the mapped source columns.
     * 
     * @param oCurrent
     * @return generated code
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws ServerException
     * @throws MdException
     */
    protected ICodeSegment getGeneratedExceptionMappingStep(
        ICodeSegment oCurrent)	                     
		throws BadLibraryDefinitionException,
		CodegenException, 
		RemoteException, 
		BadServerDefinitionException, 
		ServerException, 
		MdException	  
    {     
		IPhysicalTable targetTable = m_oLkpTModel.getExceptionTable();
		IPhysicalTable sourceTable = m_oLkpTModel.getModel().getObjectFactory().
		   createNewPhysicalTable(m_oLkpTModel.getID());
		if (targetTable == null) {
			return oCurrent;			
		}
		targetTable.deepCopy(sourceTable);
		IColumn[] exSrcCols = sourceTable.getColumns();
		// Same rename rule as the error table: the first mapping whose source matches, ignoring
		// case, supplies the new name.
		for (int i = 0; i < exSrcCols.length; i++) {
			String exSrcColName = exSrcCols[i].getName();
			for	(int j = 0; j < m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); j++) {
				String sOldColumnName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(j); 
				String sNewColumnName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(j);
				if (exSrcColName.equalsIgnoreCase(sOldColumnName)) {  
					if ( !exSrcColName.equalsIgnoreCase(sNewColumnName)) {
						exSrcCols[i].setName(sNewColumnName);
					}
					break;
				}
			}
		}
	
		String exceptionTableName = targetTable.getFullNameQuotedAsNeeded(oCurrent);
		

        //Get table options for target and generate target table 
    	ITransformTableOptions  oSourceOptions = null; // the temp exception table takes no source options 
		String sSourceOptions = "";
		if(oSourceOptions != null) { 
			sSourceOptions = oSourceOptions.getTableOptions(oCurrent.getCurrentServer());
		}
    	ITransformTableOptions  oTargetOptions = 
    		m_oLkpTModel.getExceptionTableOptions();
		String sTargetOptions = "";
		if(oTargetOptions != null) { 
			sTargetOptions = oTargetOptions.getTableOptions(oCurrent.getCurrentServer());
		}
      
		boolean genComments = true; 
		boolean genLabelStatements = true;
		getErrorExceptionMappingCode(oCurrent, sourceTable, targetTable, 
				exceptionTableName, m_TempExceptionTableName,  
				sSourceOptions, sTargetOptions, m_bCreateView, 
				genComments, genLabelStatements);
		
		// The temp table is kept when a view over it was created.
		if( ! m_bCreateView) {
			oCurrent.genTableDelete(m_TempExceptionTableName);		
		}
			
		return oCurrent;
    } 
    
    
    
    /**
	* This creates ordered pairs consisting of a condition 
	*  and its corresponding action, and of an action and its value,
	*  for the given lookup.
	* @param oCurrent the current code segment
	* @param n        lookup index
	*/
	private static void bldConditionActionPairs(	ICodeSegment oCurrent, int n)
		throws 	CodegenException, 
				MdException, 
				RemoteException,
				BadServerDefinitionException, 
				BadLibraryDefinitionException,
				ServerException
	{
        LookupMapping specificLookup = (LookupMapping)
           m_oLkpTModel.getLookupMappings().get(n);
	    //condition actions sets current number of actions
		int conditionActionSetsCount = 
		   specificLookup.getConditionActionSetsList().size();

 		for (int j=0; j < conditionActionSetsCount; ++j)
		 {
			//grab condition action set
			IConditionActionSet set = (IConditionActionSet) 
			  (((specificLookup.getConditionActionSetsList().get(j))));
			//get the condition
			ICondition condition = set.getCondition();
			//grab the action
			IConditionAction action = 
				(IConditionAction) (set.getActionList().get(0));
			
			StringBuffer stbTemp = new StringBuffer();
			StringBuffer  holdCondition = new StringBuffer();
			holdCondition.append(  (String)condition.getUniqueIdentifier());
			// setLength pads with NUL characters or truncates. Each entry is therefore a
			// 32-character condition id followed by a 32-character action id. Readers split at 32
			// and trim, which removes the NUL padding because trim drops every character up to
			// U+0020. An id longer than 32 characters is cut.
			holdCondition.setLength(32);
			stbTemp.append(holdCondition);
			StringBuffer holdAction = 	new StringBuffer();
			holdAction.append(  (String)action.getUniqueIdentifier());
			holdAction.setLength(32);
			stbTemp.append(holdAction);
			// CONDITION_ACTIONS and ACTION_OPTION_VALUES receive one entry per set in the same
			// order, so index j in one matches index j in the other. checkSetTargetValue and
			// checkAbortOptions depend on this.
			m_alMasterList[n][CONDITION_ACTIONS].add(stbTemp);

			String expText = "";
			StringBuffer stbCondValuePair = new StringBuffer();
			
			//get uniqueIdentifier for set condition pair parts
			if (    (action.getUniqueIdentifier()).
					equalsIgnoreCase("DIS_SETTARGETCOL")	||
					(action.getUniqueIdentifier()).
					equalsIgnoreCase("DIS_ABORT")	
				){
				IProperty value= (IProperty)
				 (action.getActionPropertiesList().get(0));
				stbCondValuePair.append(action.getUniqueIdentifier());
       			// Set-target and abort entries hold the action id padded to 32 characters,
       			// followed by the expression text or the default value. Entries for other actions
       			// stay empty. The readers split only entries whose action is one of these two.
       			stbCondValuePair.setLength(32); 
				if ((action.getUniqueIdentifier()).
					equalsIgnoreCase("DIS_SETTARGETCOL")) {
					ITextOperand exp=(ITextOperand)value.getExpression();
	    			if(exp==null) {
	    				// With no expression, the block receives a SAS comment statement in place
	    				// of an assignment. checkSetTargetValue later appends a further ";".
	    				expText = "* Note: no assignment was specified.;"; 
	    				} 
	    			else {
	    				expText=exp.getText(oCurrent.getCurrentServer(),oCurrent.isQuoting());
	    			}				
	    		}
				else {
					expText=value.getDefaultValue();
				}
			}
			stbCondValuePair.append(expText);
			m_alMasterList[n][ACTION_OPTION_VALUES].add(stbCondValuePair);
		}
		
	}
	
	
    /** Collect and verify lookup metadata info.
     * @return void 
     * @throws CodegenException */
    private void collectLookupMetadata(ICodeSegment oCurrent) 
	                throws BadLibraryDefinitionException, 
	                       CodegenException,                             
	                       MdException, 
	                       RemoteException, 
	                       BadServerDefinitionException, 
	                       ServerException                         
    {
        // Initialize arraylists
        m_alRCs = new ArrayList();
    	m_alHashNames = new ArrayList();
		m_alColumnsToIgnore = new ArrayList();

        //Initialize remaining column information variables
    	m_bLkpQuoting = new boolean[m_LookupCount];
    	m_alMasterList = new ArrayList[m_LookupCount][MASTER_COL_COUNT]; 	
        for (int i=0; i<m_LookupCount; ++i) {
        	for (int j=0; j<MASTER_COL_COUNT; ++j) {
        		m_alMasterList[i][j] = new ArrayList();
        	}
        }
		m_alSourceTargetList = new ArrayList[SRCTRG_COL_COUNT];  	
        for (int i=0; i<SRCTRG_COL_COUNT; ++i) {
        	m_alSourceTargetList[i] = new ArrayList();
        }
    	
        //------------------------------------------------------
        //Collect info for lookups
        //------------------------------------------------------
        m_alMasterList[0][LKP_TABLES] =  m_oLkpTModel.getLookupTables(); 
        for (int i=0; i<m_LookupCount; ++i) {
        	// Get current lookup table
        	IPhysicalTable lookupTable = (IPhysicalTable)m_alMasterList[0][LKP_TABLES].get(i);
        	if( lookupTable == null ) { throw new CodegenException(
        			RB.getStringResource("LookupCodegen.NoLookupTable.message.txt"), 
        			m_oLkpTModel);
        	}
        	// Name when not quoted 
        	String tableNameNoQuote = lookupTable.getFullNameQuotedAsNeeded
        	(oCurrent.getCurrentServer(), false, false, false, "");
        	m_alMasterList[i][LKP_TABLENAME_NOQUOTE].add(tableNameNoQuote); 
        	// This second copy of the unquoted name is never replaced by a temp view name, so
        	// exception rows name the real lookup table.
        	m_alMasterList[i][LKP_TABLENAME_NOQUOTE_ORIG].add(tableNameNoQuote); 
        	m_alMasterList[i][LKP_TABLENAME].add
        	(lookupTable.getFullNameQuotedAsNeeded(oCurrent)); //may be replaced by a view name later
			
        	// Gen accesspath for the lookup table
			lookupTable.genAccessPath(oCurrent, true, -1, 
				oCurrent.getRuntimeStatsConnectMacros(oCurrent),
				oCurrent.isRunStatisticsEnabled(), 
				oCurrent.isRunTableStatisticsEnabled(),
				m_oLkpTModel.getTableOptionObject(lookupTable,true)); 
			
		    //check whether the table is quoted since we need to know this when 
			//verifying the column info
        	m_bLkpQuoting[i] = lookupTable.isQuoted(); 				 
			if(m_bLkpQuoting[i]) {								
				m_bEnvQuoting = true;
			}
			// need to gather column and data info
			setColumnsUsedByLookupInfo(i);

			//Create the hash name for use in the code
	        String nHash = new Integer(i).toString();
	        // h<i> and rc<i> take the lookup index, so position i in these lists belongs to lookup
	        // i. genLookupDStep writes rc0 by name, which relies on this numbering.
	        m_alHashNames.add("h"+nHash);
    		m_alRCs.add("rc"+nHash);
    		
    		//Optional lookup where clause
			LookupMapping mapping = (LookupMapping) 
			   m_oLkpTModel.getLookupMappings().get(i);
			
			String sLkpWhereClause = "";
			if (mapping.getExpression() != null) {
	    		sLkpWhereClause = mapping.getExpression().getText
	    		    (oCurrent.getCurrentServer(), oCurrent.isQuoting()); 
			}
			m_alMasterList[i][LKP_WHERE_CLAUSE].add(sLkpWhereClause);

			//Flag set for renames
			m_alMasterList[i][LKP_DATACOLS_NEED_RENAME].add(new Boolean(false));
        	m_alMasterList[i][LKP_KEYCOLS_NEED_RENAME].add(new Boolean(false));        	

			//Condition Action objects processing
			bldConditionActionPairs(oCurrent, i);
		}
        
        // Allow quoted names when quoting is needed but not yet enabled
		if(m_bEnvQuoting && !oCurrent.isQuoting() ) { 
			oCurrent.genValidvarnameOptionAny(false);
		}		

   }  



    /** Collect source and target mapping info.
     * @return void 
     * @throws CodegenException */
    private void collectSourceTargetMappedColumns() throws CodegenException{
    	
	    IMapping[] aMappings = m_oLkpTModel.getOrdinaryMappings();
		m_isRenameSourceColumn = false;
    	
		//Process the mappings 
		for (int k=0; k< aMappings.length; ++k) {
			IMapping mapping = aMappings[k];
		
        	// Process mapping
			if ("ONETOONE".equals(mapping.getType())) { 		// avoid *drop*
				// Only the first source and first target of each one-to-one mapping are recorded.
				// All five lists get one entry here, which keeps them aligned.
				String sSourceColName =  mapping.getSources()[0].getName();				  
        		m_alSourceTargetList[SRC_COLS_NOQUOTE].add(sSourceColName); 																			   
        		if (m_bEnvQuoting) {
        			sSourceColName = 
        				DBMSNamesUtil.getQuotedString(sSourceColName, false); 
        		}
				m_alSourceTargetList[SRC_COLS].add(sSourceColName);
				String sTargetColName =  mapping.getTargets()[0].getName();
        		m_alSourceTargetList[TRG_COLS_NOQUOTE].add(sTargetColName); 
        		if (m_bEnvQuoting) {
        			sTargetColName =
        				DBMSNamesUtil.getQuotedString(sTargetColName, false); 
        		}
				m_alSourceTargetList[TRG_COLS].add(sTargetColName);
				m_alSourceTargetList[SRC_TRG_ASG_NEEDED].add(new Boolean(true)); // initial flag
				// The comparison is exact and uses the names after quoting, so mapping "a" to "A"
				// counts as a rename.
				if( !m_isRenameSourceColumn && !sSourceColName.equals(sTargetColName) ) {
					m_isRenameSourceColumn = true;
				}
    		}
      }
   
        
	}

	
	/**
	 *  Generate views (or keyed tables) of the lookup tables that are filtered
	 *  by a where clause or need column renames.
	 * @param	oCurrent	the current code segment
	 * @return 	the code segment
	 */
    private ICodeSegment genViewsOfLookupTables(ICodeSegment oCurrent) {
    	
    	// First create renamed versions of the common lookup data columns
    	// names
    	if( m_bAllowColumnRenames ) {
    		// Data columns are renamed before key columns. Both must run before the views below,
    		// which read the rename flags and old names.
    		renameLookupDataColumns( oCurrent ); 
    		renameKeyColumns( oCurrent );
    	}
       	
        for (int i=0; i< m_LookupCount; ++i) {
        	
			//check whether a filter or renames are needed
        	String sLookupTable = (String) m_alMasterList[i][LKP_TABLENAME].get(0);
			String sLkpWhereClause = (String)  m_alMasterList[i][LKP_WHERE_CLAUSE].get(0);
			boolean bNeedRenameView = 
				((Boolean) m_alMasterList[i][LKP_DATACOLS_NEED_RENAME].get(0)).booleanValue(); 
			if( ! bNeedRenameView ) {
				bNeedRenameView = 
					((Boolean) m_alMasterList[i][LKP_KEYCOLS_NEED_RENAME].get(0)).booleanValue(); 
			}
			if( bNeedRenameView ) {
				oCurrent.addCommentLine(RB.getStringResource
					("LookupCodegen.RenameColumnView.note.txt") + " " + sLookupTable);
			}
			// A view or keyed table is built only for a where clause or a rename. Otherwise the
			// lookup table is read directly.
			if (sLkpWhereClause.length() > 0 || bNeedRenameView) {
				String temp = "etls_temp_lookupview" + new Integer(i); 
 				// Delete prior generated view
				oCurrent.addSourceCode("proc datasets lib = work nolist nowarn memtype = (data view);\n");
				oCurrent.indent();
				
				oCurrent.addSourceCode("delete ").addSourceCode(temp).addSourceCode(";\n");					
				oCurrent.unIndent();
				
				oCurrent.addSourceCode("quit;\n\n");	
	
	
	
				oCurrent.addSourceCode("proc sql; create");
				// Keyed lookups get a real table indexed on the first key column, because the
				// keyed set reads by index.
				if( m_isUsingSetKeyTechnique ) {
					oCurrent.addSourceCode(" table ").addSourceCode(temp);
	        	oCurrent.addSourceCode("(index=(").addSourceCode((String)m_alMasterList[i][LKP_KEYCOLS].get(0)).addSourceCode(")) ");
				}
				else {
					oCurrent.addSourceCode(" view ").addSourceCode(temp).addSourceCode(" as \n").indent();
				}
				if( ! bNeedRenameView ) {
					oCurrent.addSourceCode("select * from ").addSourceCode(sLookupTable).addSourceCode("\n");
				}
				else
				{
					oCurrent.addSourceCode("select \n").indent();;
		
					for (int j=0; j<m_alMasterList[i][LKP_DATACOLS].size(); ++j) {
						String sOldColumnName = 
							(String) m_alMasterList[i][LKP_DATACOLS_OLDNAME].get(j); 
						String sNewColumnName = 
							(String) m_alMasterList[i][LKP_DATACOLS].get(j); 
						if(j > 0)
							oCurrent.addSourceCode(",\n");
						oCurrent.addSourceCode( sOldColumnName ); 
						// "old as new" is written only for renamed columns. OLDNAME lists keep the
						// original names.
						if( !sOldColumnName.equals(sNewColumnName) ) {  
							oCurrent.addSourceCode(" as ").addSourceCode(sNewColumnName);
						}
					}
					for (int j=0; j<m_alMasterList[i][LKP_KEYCOLS].size(); ++j) {
						String sOldColumnName =  (String)
                                m_alMasterList[i][LKP_KEYCOLS_OLDNAME].get(j); 
						String sNewColumnName = 
							(String) m_alMasterList[i][LKP_KEYCOLS].get(j); 
						oCurrent.addSourceCode(",\n");
						oCurrent.addSourceCode( sOldColumnName ); 
						if( !sOldColumnName.equals(sNewColumnName) ) {  
							oCurrent.addSourceCode(" as ").addSourceCode(sNewColumnName);
						}
					}
					oCurrent.unIndent().addSourceCode("\nfrom ").addSourceCode(sLookupTable).addSourceCode("\n");
				}
					
				if( sLkpWhereClause.length() > 0 )  
					oCurrent.addSourceCode("where ").addSourceCode(sLkpWhereClause);
				
				oCurrent.addSourceCode(";\n");
				oCurrent.unIndent().addSourceCode("quit;\n");
				
				//Set the real lookup table name with the temp one
				m_alMasterList[i][LKP_TABLENAME].set(0, temp);
				// Later steps open and hash the temp member instead of the lookup table.
				// LKP_TABLENAME_NOQUOTE_ORIG keeps the real name.
				m_alMasterList[i][LKP_TABLENAME_NOQUOTE].set(0, temp);
				
			}
        }
        return oCurrent;
    }

	
    
    
    
    
    /**
     * This generates the lookup step data step. 
     * @param oCurrent - the current segment to which we append generated code
     * @param fullTableNameForMainStep - string  
     * @return new SASCodeSegment of generated SAS code 
     * @throws BadLibraryDefinitionException, CodegenException
     */
	 private ICodeSegment genLookupDStep(
	   	ICodeSegment oCurrent, 
	   	String fullTableNameForMainStep, 
	   	boolean bMappingStepNeeded)
		throws  BadLibraryDefinitionException,  
		CodegenException 
	{
		oCurrent.addSectionComment(RB.getStringResource
			("LookupCodegen.BeginLookups.comment.txt"));
		// Statement order inside the step: output tables and options, attrib, retain, row resets,
		// hash build, set, finds, rc tests, exception handling, end-of-file totals.
		oCurrent.addSourceCode("DATA  ").addSourceCode(fullTableNameForMainStep);
		oCurrent.addSourceCode("\n").indent().indent().indent();

		//Build lookup missing flags and counts
		bldMissingFlags();
				
		//Generate options for target, generate target table portion of statement
    	ITransformTableOptions  oOptions = 
    		m_oLkpTModel.getTargetTableOptions();
		String sTableOptions = "";
		if(oOptions != null) { 
			sTableOptions = oOptions.getTableOptions(oCurrent.getCurrentServer());
		}

		// Write out table options 
		genDSOptionsWithKeepStatements(oCurrent, (bMappingStepNeeded && ! m_isRenameSourceColumn) ? "" :  sTableOptions);
		
		//Generate DS view
		genDSview(oCurrent, bMappingStepNeeded, fullTableNameForMainStep);
    	oCurrent.addSourceCode("; \n").unIndent();
    	
		//generate attributes for columns 
    	genAttribStatements(oCurrent); 
    	
		//generate retain statement
		genRetainStatement(oCurrent);
    	
		//Reset target for each row
		oCurrent.addSourceCode("etls_assign_target_value = 0; \n");        
		
		//Error and Exception handling will do initial assignments
	    if (m_bNeedExceptionTable || m_bNeedErrorTable) {
			oCurrent.addCommentLine(RB.getStringResource
					("LookupCodegen.AssignErrorColumns.comment.txt"));
			// Records the source row number for error and exception rows.
			oCurrent.addSourceCode("etls_source_row      = _n_;\n");
			oCurrent.addSourceCode("etls_write_to_error_table  = 0; \n\n");
	    }
	    	    
	    //Build hash objects
	    genHashObjects(oCurrent);   

	    
				
		// Write out set 
		oCurrent.addCommentLine(RB.getStringResource
				("LookupCodegen.ReadSourceRow.comment.txt"));	
		if( m_bNeedRenameSourceColumns) {
			oCurrent.addCommentLine(RB.getStringResource
			("LookupCodegen.RenameSourceColumns.note.txt"));	
		}
		oCurrent.addSourceCode("set ").addSourceCode(m_oLkpTModel.getSourceTable().getFullNameQuotedAsNeeded(
				oCurrent));
    	ITransformTableOptions  oSourceOptions = 
    		m_oLkpTModel.getSourceTableOptions();
		String dsOptions = "";
		if(oSourceOptions != null) { 
			dsOptions = oSourceOptions.getTableOptions(oCurrent.getCurrentServer());
		}
		// Without any renames, the source options go in plain parentheses. Otherwise they are
		// merged into the rename option block.
		if ( ( ! m_bNeedRenameSourceColumns) && 	! m_isRenameSourceColumn ) { 
			oCurrent.addSourceCode( (dsOptions.length() > 0 ? "(" + dsOptions + ")" : ""));	
			oCurrent.addSourceCode(" end = eof;\n");		
		}
		else {
			// Write the Rename fragment from the above and tack on
			genRenameSourceColumns(oCurrent, (dsOptions.length() > 0 ? dsOptions  : ""));
		}	
        
    	//Generate the lookup calls
		genFindCalls(oCurrent);
		
		//Process the return codes from tests
		oCurrent.addCommentLine(RB.getStringResource
				("LookupCodegen.CheckRCs.comment.txt"));
		oCurrent.addSourceCode("if ( rc0=0 ");
        for (int i=1; i<m_LookupCount; ++i) {
        	String sRcName = (String)m_alRCs.get(i);
		    oCurrent.addSourceCode("and ");
		    // A line break is inserted before every seventh rc term, for example before rc7 and
		    // rc14.
		    if( i % 7 == 0) oCurrent.addSourceCode("\n     ");
		    oCurrent.addSourceCode(sRcName + "=0 ");
		}		    
		oCurrent.addSourceCode(") then \n").addSourceCode("do; \n").indent();
		oCurrent.addCommentLine(RB.getStringResource
				("LookupCodegen.WriteTargetRow.comment.txt"));
		oCurrent.addSourceCode("output " + 
			  	       fullTableNameForMainStep + "; \n").unIndent();
		oCurrent.addSourceCode("end; \n");
		
		//Check if any return code processing is required
		oCurrent.addSourceCode("else \n").addSourceCode("do; \n").indent();
		// A sum statement, so error_total is retained across rows.
		oCurrent.addSourceCode("error_total + 1; \n");
		
		//Error limit handling for Lookups
		genErrorLimitHandler(oCurrent);
		
		//Generate the exception handling code
	    genExceptionHandling(oCurrent, fullTableNameForMainStep);
		// Closes the else block opened for a failed lookup.
		oCurrent.unIndent().addSourceCode("\nend; /* ");
        oCurrent.addSourceCode( RB.getStringResource("LookupCodegen.LookupFailed.comment.txt") );
		oCurrent.addSourceCode(" */\n\n");
		genEOFprocessing(oCurrent);
        
		return oCurrent;
	}
	 
	
	/**
	* Build missing flags and counts for all lookup tables
	*/	
	private void bldMissingFlags()
	{
		// Every flag starts as NONE. genHashObjects replaces it when it generates a missing-table
		// or no-rows branch.
		m_alMissingFlags = new ArrayList();
		m_alMissingRowsFlags = new ArrayList();		
		m_alMissingFlagNames = new ArrayList();		
		for (int i=0; i< m_LookupCount; ++i) {
			String flagName = "missing" + new Integer(i);
			m_alMissingFlagNames.add(flagName);
			m_alMissingFlags.add(NONE);
			m_alMissingRowsFlags.add(NONE);
		}	
	}
	
	/**
	* Generate the end of file processing that writes the error and
	*    exception totals to the log
	* @param	oCurrent	the current code segment
	* @return 	the code segment
	*/
	private ICodeSegment genEOFprocessing(ICodeSegment oCurrent)
	{
		// eof is set by "end = eof" on the set statement, so the totals are logged once, after the
		// last row.
		oCurrent.addSourceCode("if (eof = 1) then \n").addSourceCode("do; \n").indent();
		//Put total errors
		oCurrent.addSourceCode("put \"");
		oCurrent.addSourceCode( RB.getStringResource
				("LookupCodegen.RecordsWithErrors.note.txt") + " \" error_total ; \n");
		//Put total exceptions
		oCurrent.addSourceCode("put \"");
        oCurrent.addSourceCode( RB.getStringResource
        		("LookupCodegen.TotalExceptions.note.txt") + " \" exception_total ; \n");
		
		oCurrent.unIndent().addSourceCode("end; \n");         	        
		return oCurrent;
	}
	
	/**
	 *  Collect the assignment statements set for a condition 
	 * @param	k	lookup index
	 * @param	strConditionToFind	condition to find
	 * @return 	true if an assignment action was found
	 */ 
	private boolean getExpressionsForCondition(int k, String strConditionToFind) {
		
		boolean actionFound = false;
		// Replaced on every call. Callers read it immediately after.
		m_alExpressionValues = new ArrayList();
		List lstConditionActions = m_alMasterList[k][CONDITION_ACTIONS];
        for (int j=0; j<lstConditionActions.size(); ++j) {
	        StringBuffer stbConditionAction = 
	            (StringBuffer) lstConditionActions.get(j);
	        String expCondition = stbConditionAction.substring(0,32).trim();
	        // The condition is matched by substring, not equality, so a shorter id also matches
	        // any longer id that contains it.
	        if (expCondition.indexOf(strConditionToFind) > -1) {
		        String expAction = stbConditionAction.substring(32).trim();
		        if( expAction.equalsIgnoreCase("DIS_SETTARGETCOL") ) {
		        	m_alExpressionValues.add(checkSetTargetValue(k,j, "DIS_SETTARGETCOL"));
		        	actionFound = true;
		        }
	        }
		}
		return actionFound;
	}
	
	private String checkSetTargetValue(int lookup, int index, String strConditionToFind) {
		List lstConditionValues = m_alMasterList[lookup][ACTION_OPTION_VALUES];
		StringBuffer stbCondValuePair = (StringBuffer) lstConditionValues.get(index);
        String expCondition = stbCondValuePair.substring(0,32).trim();
        if (expCondition.indexOf(strConditionToFind) > -1) {
	        String expressionText = stbCondValuePair.substring(32).trim();
            // Example: the stored text "x = 1" is returned as "x = 1;".
            expressionText = expressionText + ";";
	        return expressionText;
        }	
        return "";
	}	
	
    /**
     * Check whether the given action is set for the given condition.
     * @param k
     * @param strConditionToFind
     * @param strActionToFind
     * @return true if the action is set for the condition
     */
	private boolean checkForAction(int k, String strConditionToFind, String strActionToFind) {
		List lstConditionActions = m_alMasterList[k][CONDITION_ACTIONS];
        for (int j=0; j<lstConditionActions.size(); ++j) {
	        StringBuffer stbConditionAction = 
	            (StringBuffer) lstConditionActions.get(j);
	        String expCondition = stbConditionAction.substring(0,32).trim();
	        // Returns on the first set whose condition contains the given id and whose action
	        // equals the given action, ignoring case.
	        if (expCondition.indexOf(strConditionToFind) > -1) {
		        String expAction = stbConditionAction.substring(32).trim();
		        if( expAction.equalsIgnoreCase(strActionToFind)) {
		        	return true;
		        }
	        }
		}
		return false;
	}	
	
	private ICodeSegment genExceptionHandling(ICodeSegment oCurrent, String fullTableNameForMainStep) 
		throws  BadLibraryDefinitionException, CodegenException 
	{
		m_bRequestedWriteTarget = false;
		m_bRequestedWriteError = false;
		//Process all condition/actions in the Lookups
        for (int i=0; i< m_LookupCount; ++i) {
            // The flags are reset per lookup, so each rc variable gets its own if/else chain.
            m_bRcNot0CheckMade = false;
            m_bRcEqualsCheckMade = false;
			
        	String sRcName = (String)m_alRCs.get(i);
			
        	// Lookup table missing
        	genLookupTableMissingHandler(oCurrent, i, sRcName);
			
        	// No rows found
        	genLookupRowsMissingHandler(oCurrent, i, sRcName);
			
        	// Generic failure to find row
        	genFindFailureHandler(oCurrent, i, sRcName);

    		//Close the "match not found" if block, if ever generated previously 
            if (m_bRcNot0CheckMade) oCurrent.unIndent().addSourceCode("end; \n");
            
		}
        
        // Generate any errors required
        if (m_bRequestedWriteError) {
    		oCurrent.addSourceCode("\n");
    		oCurrent.addCommentLine(RB.getStringResource("LookupCodegen.WriteErrorRowCheck.comment.txt"));
    		oCurrent.addSourceCode("if (etls_write_to_error_table eq 1) then \n");
    		oCurrent.indent();
    		if ( ! m_bErrorColumnRename ) {
    		String er_trg_tab = m_oLkpTModel.getErrorTable().getFullNameQuotedAsNeeded(oCurrent);
    			oCurrent.addSourceCode("output " + er_trg_tab + "; \n").unIndent();
    		}
    		else {
    			oCurrent.addSourceCode("output " + m_TempErrorTableName).addSourceCode("; \n");
    		}
        }
		// Now put the condition to check etls_assign_target_value at the end
        if (m_bRequestedWriteTarget) {
        	oCurrent.addSourceCode("\n");
        	oCurrent.addCommentLine(RB.getStringResource
        			("LookupCodegen.SetTargetValuesCheck.comment.txt"));
        	oCurrent.addSourceCode("if (etls_assign_target_value eq 1");
        	oCurrent.addSourceCode(") then \n");
        	oCurrent.indent();
			oCurrent.addCommentLine(RB.getStringResource
					("LookupCodegen.WriteTargetRow.comment.txt"));
        	oCurrent.addSourceCode("output " + fullTableNameForMainStep + "; \n").unIndent();
        }
        
        return oCurrent;
	}

	/**
	* Generate the handling for the condition that the lookup table is missing
	* @param	k	lookup index
	* @param 	rcName return code variable name
	* @return 	the code segment
	*/
	private ICodeSegment genLookupTableMissingHandler(ICodeSegment oCurrent, int k, String rcName)
		throws  BadLibraryDefinitionException, CodegenException 
	{    
		//Process condition "LookupMissing" if it exists
        if(((String)m_alMissingFlags.get(k)).equalsIgnoreCase("DIS_CLOOKUPMISSING")){		
        	//Negated check
    		oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n");
    		// Recorded so the no-rows and find-failure handlers chain onto this block instead of
    		// opening another.
    		m_bRcNot0CheckMade = true;
        	oCurrent.indent().addSourceCode("exception_total + 1; \n");
    		// rc equals 99 only when the table could not be opened and genFindCalls copied the
    		// missing flag into it.
    		oCurrent.addSourceCode("if (" + rcName + " = ");
    		oCurrent.addSourceCode( LOOKUP_MISSING_RC + ") then \n");
    		oCurrent.addSourceCode("do; \n").indent();
			oCurrent.addCommentLine(RB.getStringResource
					("LookupCodegen.LookupMissingWriteExcp.comment.txt"));
    		m_bRcEqualsCheckMade = true;

    		//Write error if option chosen
			if( m_bNeedErrorTable ) {
				if( checkForAction(k, "DIS_CLOOKUPMISSING", "DIS_WRITEERROR")) {
					oCurrent.addSourceCode("etls_write_to_error_table = 1; \n");
					m_bRequestedWriteError = true;
				}
			}
        	
			//Write out exception if required
			if( m_bNeedExceptionTable ) {
				if( checkForAction(k, "DIS_CLOOKUPMISSING", "DIS_WRITEEXCEPTION")) {
					genWriteExceptionRecord(oCurrent, k,LOOKUP_MISSING_TXT); 	
				}
		    }

			//Set assignment
         	oCurrent.addCommentLine(RB.getStringResource
         			("LookupCodegen.LookupMissingSetTargetVals.comment.txt"));
			if( getExpressionsForCondition(k, "DIS_CLOOKUPMISSING") ) {
				for (int n = 0; n<m_alExpressionValues.size(); ++n) {
					oCurrent.addSourceCode(m_alExpressionValues.get(n) + "\n");
    			}
				//Mark that an assignment happened in order to do code write 
				oCurrent.addSourceCode("etls_assign_target_value = 1; \n");
				m_bRequestedWriteTarget = true;
			}
			else if ( checkForAction(k, "DIS_CLOOKUPMISSING", "DIS_SETTARGETMISS")) {
				oCurrent.addCommentLine(RB.getStringResource
						("LookupCodegen.LookupMissingSetTargetMissing.comment.txt"));	
				genSetTrgDataColsMissing(oCurrent, k);
				oCurrent.addSourceCode("etls_assign_target_value = 1; \n");
				m_bRequestedWriteTarget = true;
			}
        	oCurrent.unIndent().addSourceCode("end; \n");
        }
        return oCurrent;
	}
	
	
	/**
	* Generate the handling for the condition that there are no rows
	*  in the lookup table
	* @param	k	lookup table index
	* @param 	rcName return code variable name
	* @return 	the code segment
	*/
	private ICodeSegment genLookupRowsMissingHandler(ICodeSegment oCurrent, int k, String rcName)
		throws  BadLibraryDefinitionException, CodegenException 
	{    
		//Process condition "NoLookupRows" if it exists
        if(((String)m_alMissingRowsFlags.get(k)).
             equalsIgnoreCase("DIS_CNOLOOKUPROWS")) {		
        	//Negated check
    		if(!m_bRcNot0CheckMade) {
    			// Opens the outer block when no missing-table branch exists for this lookup.
    			// Otherwise the rows test below chains as "else if".
    			oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n").indent();
    			oCurrent.addSourceCode("exception_total + 1; \n");
                m_bRcNot0CheckMade = true;
        		oCurrent.addSourceCode("if (" + rcName + " = ");
    			oCurrent.addSourceCode(LOOKUP_NORECS_RC + ") then \n");
        		oCurrent.addSourceCode("do; \n");
                oCurrent.indent();
				oCurrent.addCommentLine(RB.getStringResource
						("LookupCodegen.LookupNoRowsWriteExcp.comment.txt"));
                m_bRcEqualsCheckMade = true;
    		}
    		else {
    			oCurrent.addSourceCode("\nelse if (" + rcName + " = ");
    			oCurrent.addSourceCode(LOOKUP_NORECS_RC  + ") then \n");
    			oCurrent.addSourceCode("do; \n");
                oCurrent.indent();
				oCurrent.addCommentLine(RB.getStringResource
						("LookupCodegen.LookupNoRowsWriteExcp.comment.txt"));
    		}
            
    		//Write error if option chosen
    		if( m_bNeedErrorTable ) {
    			//Write out the row if error needed
    			if( checkForAction(k, "DIS_CNOLOOKUPROWS", "DIS_WRITEERROR")) {
    				oCurrent.addSourceCode("etls_write_to_error_table = 1; \n");
    				m_bRequestedWriteError = true;
    			}
    		}
        		
			//Write out exception if required
			if( m_bNeedExceptionTable ) {
				if( checkForAction(k, "DIS_CNOLOOKUPROWS", "DIS_WRITEEXCEPTION")) {
					//Special handling routine for exceptions
					genWriteExceptionRecord(oCurrent,k,LOOKUP_NORECS_TXT);
				}									
	        }						

			//Set assignment
         	oCurrent.addCommentLine(RB.getStringResource
         			("LookupCodegen.LookupNoRowsSetTargetVals.comment.txt"));
			if( getExpressionsForCondition(k, "DIS_CNOLOOKUPROWS") ) {
				for (int n = 0; n<m_alExpressionValues.size(); ++n) {
					oCurrent.addSourceCode(m_alExpressionValues.get(n) + "\n");
    			}
				//Mark that an assignment happened in order to do code write 
				oCurrent.addSourceCode("etls_assign_target_value = 1; \n");
				m_bRequestedWriteTarget = true;
			}
			else if ( checkForAction(k, "DIS_CNOLOOKUPROWS", "DIS_SETTARGETMISS")) {
				oCurrent.addCommentLine(RB.getStringResource
						("LookupCodegen.LookupNoRowsSetTargetMissing.comment.txt"));
				genSetTrgDataColsMissing(oCurrent, k);
				oCurrent.addSourceCode("etls_assign_target_value = 1; \n");
				m_bRequestedWriteTarget = true;
			}
        	oCurrent.unIndent().addSourceCode("end; \n");
        }

        return oCurrent;
	}
	
	
	/**
	* Generate the handling for the condition that the key value was not
	*  found in the lookup table
	* @param	k	lookup table index
	* @param 	rcName return code variable name
	* @return 	the code segment
	*/
	private ICodeSegment genFindFailureHandler(
			ICodeSegment oCurrent, 
			int k, 
			String rcName
		) throws  BadLibraryDefinitionException, CodegenException {    

		//E.g.
		/*		
		 * Check for exceptions
			if (rc0 ^= 0) then
			do;
				exception_total + 1;
				if (rc0 = 98) then
				do;
					etls_exception_cond = "No rows were found in the table.";
					etls_exception_action = "Value was not written to error or exception table.";
					etls_lookup_table="TWO.ETLS_LOOKUPTABLES_2";
					output;
				end;
				else
				do;
					call missing (foo_2);
				end;
				
			end; 
		*/
        
		boolean elseAdded = false; 
		//First test if we need a nested if 'rc ^= 0'
        
		//Error handling
		if (m_bNeedErrorTable) {
			// The three handlers for one lookup share m_bRcNot0CheckMade and m_bRcEqualsCheckMade.
			// A find failure is either the body of a new "rc ^= 0" block or the trailing "else"
			// after the rc = 99 / rc = 98 branches. elseAdded ensures that else is opened only
			// once.
			if( checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_WRITEERROR")) {
				if(!m_bRcNot0CheckMade) {
	    			oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n").indent();
	                oCurrent.addSourceCode("exception_total + 1; \n");
	                m_bRcNot0CheckMade = true;
	            }
				else if (m_bRcEqualsCheckMade) {
		        	oCurrent.addSourceCode("\nelse \n").addSourceCode("do; \n");
		        	oCurrent.indent();
		        	elseAdded = true;
				}
				//Write error flag
    			oCurrent.addSourceCode("etls_write_to_error_table = 1; \n");
    			m_bRequestedWriteError = true;
			}
		}
		
		//Exception handling 
		if (m_bNeedExceptionTable) {
			if( checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_WRITEEXCEPTION")) {
				if(!m_bRcNot0CheckMade) {
	    			oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n").indent();
	                oCurrent.addSourceCode("exception_total + 1; \n");
	                m_bRcNot0CheckMade = true;
	            }
				else if (m_bRcEqualsCheckMade && ! elseAdded) {
		        	oCurrent.addSourceCode("\nelse \n").addSourceCode("do; \n");
		        	oCurrent.indent();
		        	elseAdded = true;
				}
				//Write exception
				oCurrent.addCommentLine(RB.getStringResource
						("LookupCodegen.LookupValNotFoundWriteExcp.comment.txt"));	
	    		genWriteExceptionRecord(oCurrent, k,LOOKUP_FAILED_TXT); 	
			}
		}
		
		//--------------------------
		// Options as assigmnment, skip record or abort processing
		// --------------------------
		//Process option for Abort if set; it overrides the other options  
		if ( getAbortOptionsForCondition(k, "DIS_CLOOKUPFAILED") ) {
			// Abort overrides skip and assignment. Only one of the three branches below is
			// generated.
			if(!m_bRcNot0CheckMade) {
    			oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n").indent();
                oCurrent.addSourceCode("exception_total + 1; \n");
                m_bRcNot0CheckMade = true;
            }
			else if (m_bRcEqualsCheckMade && ! elseAdded) {
	        	oCurrent.addSourceCode("\nelse \n").addSourceCode("do; \n");
	        	oCurrent.indent();
	        	elseAdded = true;
			}

			// Call the Error handler code
		    if (m_bRequestedWriteError) {
	    		oCurrent.addSourceCode("\n");
	    		oCurrent.addCommentLine(RB.getStringResource("LookupCodegen.WriteErrorRowCheck.comment.txt"));
	    		oCurrent.addSourceCode("if (etls_write_to_error_table = 1) then \n");
	    		oCurrent.indent();
	    		oCurrent.addSourceCode("output ").
	    		  addSourceCode((m_bErrorColumnRename ? m_TempErrorTableName : m_oLkpTModel.getErrorTable().getFullNameQuotedAsNeeded(oCurrent)) + "; \n").unIndent();
		    }

			oCurrent.addCommentLine(RB.getStringResource
					("LookupCodegen.LookupValNotFoundAbort.comment.txt"));	
			// m_alActionOptionValues was just refilled by getAbortOptionsForCondition. Only the
			// first abort option found is used.
			oCurrent.addSourceCode("abort ").addSourceCode(m_alActionOptionValues.get(0) + "; \n");
		}
		else {
			if (checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_SKIPRECORD")) {
				if(!m_bRcNot0CheckMade) {
	    			oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n").indent();
	                oCurrent.addSourceCode("exception_total + 1; \n");
	                m_bRcNot0CheckMade = true;
	            }
				else if (m_bRcEqualsCheckMade && ! elseAdded) {
		        	oCurrent.addSourceCode("\nelse \n").addSourceCode("do; \n");
		        	oCurrent.indent();
		        	elseAdded = true;
				}
				
				// Add error handling processing
			    if (m_bRequestedWriteError) {
		    		oCurrent.addCommentLine(RB.getStringResource("LookupCodegen.WriteErrorRowCheck.comment.txt"));
		    		oCurrent.addSourceCode("if (etls_write_to_error_table eq 1) then \n");
		    		oCurrent.indent();
		    		oCurrent.addSourceCode("output ").
		    		    addSourceCode(m_bErrorColumnRename ? m_TempErrorTableName : m_oLkpTModel.getErrorTable().getFullNameQuotedAsNeeded(oCurrent)).addSourceCode("; \n").unIndent();
			    }

				//Skip record chosen, return without writing the row
				oCurrent.addCommentLine(RB.getStringResource
						("LookupCodegen.LookupValNotFoundSkip.comment.txt"));	
				oCurrent.addSourceCode("return; \n"); 
		}
			else {
				//Set Assignment lookup not found condition
				if (getExpressionsForCondition(k, "DIS_CLOOKUPFAILED") ) {
					if(!m_bRcNot0CheckMade) {
		    			oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n").indent();
		                oCurrent.addSourceCode("exception_total + 1; \n");
		                m_bRcNot0CheckMade = true;
		            }
					else if (m_bRcEqualsCheckMade && ! elseAdded) {
			        	oCurrent.addSourceCode("\nelse \n").addSourceCode("do; \n");
			        	oCurrent.indent();
			        	elseAdded = true;
					}
					oCurrent.addCommentLine(RB.getStringResource
							("LookupCodegen.LookupValNotFoundSetTargetVals.comment.txt"));	
					for (int n = 0; n<m_alExpressionValues.size(); ++n) {
						oCurrent.addSourceCode(m_alExpressionValues.get(n) + "\n");
					}
					//Mark that an assignment happened in order to do code write 
					oCurrent.addSourceCode("etls_assign_target_value = 1; \n");
					m_bRequestedWriteTarget = true;
				}

				//Lookup not found, Set columns to missing
				if ( checkForAction(k, "DIS_CLOOKUPFAILED", "DIS_SETTARGETMISS")) {
					if(!m_bRcNot0CheckMade) {
		    			oCurrent.addSourceCode("\nif (" + rcName + " ^= 0) then \n").addSourceCode("do; \n").indent();
		                oCurrent.addSourceCode("exception_total + 1; \n");
		                m_bRcNot0CheckMade = true;
		            }
					else if (m_bRcEqualsCheckMade && ! elseAdded) {
			        	oCurrent.addSourceCode("\nelse \n").addSourceCode("do; \n");
			        	oCurrent.indent();
			        	elseAdded = true;
					}
					oCurrent.addCommentLine(RB.getStringResource
							("LookupCodegen.LookupValNotFoundSetTargetMissing.comment.txt"));	
					genSetTrgDataColsMissing(oCurrent, k);
					oCurrent.addSourceCode("etls_assign_target_value = 1; \n");
					m_bRequestedWriteTarget = true;
				}
			}
		
		}
			
    	// Closes only the "else do;" opened in this method. The outer "rc ^= 0" block is closed by
    	// genExceptionHandling.
    	if (elseAdded) {
    		oCurrent.unIndent().addSourceCode("end; \n");
    	}
    	
        return oCurrent;
	 }
	 
	/**
	* Check for an abort provided for the condition
	* @param	k	lookup index
	* @param	strConditionToFind	condition to find
	* @return 	true if an abort action was found
	*/ 
	private boolean getAbortOptionsForCondition(int k, String strConditionToFind) {
		
		boolean actionFound = false;
		// Replaced on every call. Callers read element 0 immediately after a true result.
		m_alActionOptionValues = new ArrayList();
		List lstConditionActions = m_alMasterList[k][CONDITION_ACTIONS];
        for (int j=0; j<lstConditionActions.size(); ++j) {
	        StringBuffer stbConditionAction = 
	            (StringBuffer) lstConditionActions.get(j);
	        String expCondition = stbConditionAction.substring(0,32).trim();
	        if (expCondition.indexOf(strConditionToFind) > -1) {
		        String expAction = stbConditionAction.substring(32).trim();
		        if( expAction.equalsIgnoreCase("DIS_ABORT")) {
		        	m_alActionOptionValues.add(checkAbortOptions(k,j, "DIS_ABORT"));
		        	actionFound = true;
		        }
	        }
		}
		return actionFound;
	}
	
	
	/**
	*  Check if there is an abort option involved
	* @param	lookup	int lookup index
	* @param	index	condition index
	* @param	strConditionToFind condition equal to the exception check
	* @return 	the abort option text, or an empty string
	*/ 
	private String checkAbortOptions(int lookup, int index, String strConditionToFind) {
		List lstConditionValues = m_alMasterList[lookup][ACTION_OPTION_VALUES];
		StringBuffer stbCondValuePair = (StringBuffer) lstConditionValues.get(index);
        String expCondition = stbCondValuePair.substring(0,32).trim();
        if (expCondition.indexOf(strConditionToFind) > -1) {
	        String optionText = stbCondValuePair.substring(32).trim();
	        return optionText;
        }	
        return "";
	}	
	
	/**
	 * If error limit was set for job, generate if error > error limit. Then generate proper
	 *  action call.
	 * @return the code segment
	 */	
	private ICodeSegment genErrorLimitHandler(ICodeSegment oCurrent) throws CodegenException {
		// A limit of -1 or less means no limit. Otherwise the limit is tested against error_total
		// for each failed row.
		if (m_oLkpTModel.getErrorLimit() > -1){
            String action = m_oLkpTModel.getErrorLimitAction();
			String sErrorLimit = new Integer(m_oLkpTModel.getErrorLimit()).toString();
			/*------------------------------
			*  Build the command text here from the error limit and action
			------------------------------*/
    		oCurrent.addSourceCode("if (error_total > ").
    		  addSourceCode(sErrorLimit).addSourceCode(") then \n").
    		  addSourceCode("do; \n").indent();	    		
     		oCurrent.genPutStatement(RB.getStringResource
        			("LookupCodegen.ErrorLimitExceeded.note.txt") + " " + sErrorLimit);
		    LookupTransformModel m_oLkpTModel = LookupCodegen.m_oLkpTModel;
		    // "stop" ends only this DATA step, "abort" ends the job, and "return" skips the row.
		    // Any other action only writes the message.
		    if (action.equalsIgnoreCase("Abort_the_step")){
   		        oCurrent.genPutStatement(RB.getStringResource
       			        ("LookupCodegen.AbortDATAStep.note.txt"));
       		    oCurrent.addSourceCode("\nstop; \n");
 		    } else {
			    m_oLkpTModel = LookupCodegen.m_oLkpTModel;
				if (action.equalsIgnoreCase("Abort_the_job")){
	   		        oCurrent.genPutStatement(RB.getStringResource
	       			        ("LookupCodegen.AbortJob.note.txt"));
	           		oCurrent.addSourceCode("\nabort; \n");
				} else {						
	 		       	m_oLkpTModel = LookupCodegen.m_oLkpTModel;
			    	if (action.equalsIgnoreCase("Ignore_all_remaining_errors")){
	 		   			oCurrent.addCommentLine(RB.getStringResource
		       			        ("LookupCodegen.RecordsWithErrorsIgnored.note.txt"));
	           			oCurrent.addSourceCode("return; \n"); 
					}
				}
       		}
    		oCurrent.unIndent().addSourceCode("end; \n");
 		}
  
 		return oCurrent;
	}
	
	
	
	/**
	 *  Generate the call missing statement for the target data columns of a lookup.
	 * @return the code segment
	 */	
   	private ICodeSegment genSetTrgDataColsMissing(ICodeSegment oCurrent, int k)
	{
		StringBuffer callMissingStatement = new StringBuffer();
		List lColumns = new ArrayList();
		int targetDataColsCount = m_alMasterList[k][TRG_DATACOLS_NOQUOTE].size();
		// A lookup without target data columns writes nothing.
		if (targetDataColsCount < 1) {
			return oCurrent;						
		}  
		callMissingStatement.append("call missing (");
		for	(int j=0; j< targetDataColsCount; ++j) {
			String nextColName = (String) m_alMasterList[k][TRG_DATACOLS_NOQUOTE].get(j); 
			// Duplicate target names are listed once, for example "call missing (a, b);".
			if(lColumns.indexOf(nextColName) == -1) {
				lColumns.add(nextColName);
			}
		}
		callMissingStatement.append(oCurrent.makeColumnList(lColumns, false, 
				"              ", false, ",", " ", oCurrent.isQuoting(), "", false)).append("); \n");
		oCurrent.addSourceCode(callMissingStatement);
		return oCurrent;	
	}
   	 
   	
	/**
	 *  Write out a value to the exception table for a missing lookup value.
	 * @param k   				lookup table index
	 * @param condition		text for this exception
	 * @return the code segment
	 * @throws CodegenException
	 */ 
	 private ICodeSegment genWriteExceptionRecord(ICodeSegment oCurrent, int k, String condition )
		throws  BadLibraryDefinitionException, CodegenException 
	 {
			// Write the lookup table name
			oCurrent.addSourceCode("etls_lookup_table = " + "\"");
			// Double quotes are doubled for the SAS string literal. The original name is used so
			// the exception row shows the real table, not a temp view.
			oCurrent.addSourceCode( ((String)m_alMasterList[k][LKP_TABLENAME_NOQUOTE_ORIG].get(0))
					.replaceAll("\"", "\"\"") ).addSourceCode("\"; \n");
			// Write the exception condition and action taken
			oCurrent.addSourceCode("etls_exception_cond = " + "\"");
			oCurrent.addSourceCode(condition + "\"; \n");
			oCurrent.addSourceCode("etls_exception_action = " + "\"");
			oCurrent.addSourceCode( WRITE_EXCEPTION_TXT + "\"; \n");
			// Write the exception record out
            oCurrent.addCommentLine(RB.getStringResource
            		("LookupCodegen.WriteExceptionRow.comment.txt")); 			 
			oCurrent.addSourceCode("output ");
			// When columns are renamed, the row goes to the temp table that the exception mapping
			// step later renames.
			if( ! m_bExceptionColumnRename) {
				oCurrent.addSourceCode(m_oLkpTModel.getExceptionTable().
				 getFullNameQuotedAsNeeded(oCurrent)).addSourceCode("; \n");
			}
			else {
				oCurrent.addSourceCode(m_TempExceptionTableName).addSourceCode("; \n");
		    }
			
	        return oCurrent;
            
	}  
	
	
	/**
	 * Collect the key and data column information of a lookup.
	 * @param i lookup index
	 * @throws CodegenException
	 */
	private void setColumnsUsedByLookupInfo (int i) throws CodegenException
    {				
		LookupMapping lkpMapping_i = (LookupMapping) 
		    m_oLkpTModel.getLookupMappings().get(i);
		List lLkpKeyMaps = 
			Arrays.asList(lkpMapping_i.getKeyMappings().getMappings());    	
    	// A lookup must have at least one key mapping.
    	if (lLkpKeyMaps.size() <= 0) { 
			throw new CodegenException(
				   RB.getStringResource("LookupCodegen.NoTransformationSources.message.txt") + 
				   m_alMasterList[i][LKP_TABLENAME_NOQUOTE], 
				   null);
    	}
    	for (int j=0; j<lLkpKeyMaps.size(); ++j) {
    		IMapping srcToLkpMapping_j = 
    			(IMapping)lLkpKeyMaps.get(j);
     		List mapSources = Arrays.asList(srcToLkpMapping_j.getSources());
    	    // A key mapping without sources or targets is skipped. Source and lookup entries are
    	    // added together, so both sets of lists stay aligned.
    	    if (mapSources.size() > 0) {
    		    List mapTargets = Arrays.asList(srcToLkpMapping_j.getTargets());
    		    if(mapTargets.isEmpty()) {
        	    	continue;
        	    }

        		// Write out the source key column
        		IColumn column = (IColumn) mapSources.get(0);
     			String columnName = column.getName();  
	        	m_alMasterList[i][SRC_KEYCOLS_NOQUOTE].add(columnName); 
	        	m_alMasterList[i][SRC_KEYCOLS_OLDNAME_NOQUOTE].add(columnName); 
	        	if (m_bEnvQuoting || m_bLkpQuoting[i]) {
	        		columnName = DBMSNamesUtil.getQuotedString(columnName, false); 
	        	}
	        	m_alMasterList[i][SRC_KEYCOLS].add(columnName); 
				m_alMasterList[i][SRC_KEYCOLS_OLDNAME].add(columnName);
				// A type of 0 means character ("C"). Anything else is numeric.
				m_alMasterList[i][SRC_KEYCOL_TYPES].add(
						column.getType() == IColumn.TYPE_CHARACTER ? "C" : "N");
				m_alMasterList[i][SRC_KEYCOL_LENGTHS].add(new Integer(column.getLength()));

				// Write out the lookup key column
				column = (IColumn) mapTargets.get(0);
     			columnName = column.getName();    		     			
	        	m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].add(columnName); 
	        	m_alMasterList[i][LKP_KEYCOLS_OLDNAME_NOQUOTE].add(columnName); 
	        	if (m_bEnvQuoting || m_bLkpQuoting[i]) {
	        		columnName = DBMSNamesUtil.getQuotedString(columnName, false); 
	        	} 
        	   	m_alMasterList[i][LKP_KEYCOLS].add(columnName);
	        	m_alMasterList[i][LKP_KEYCOLS_OLDNAME].add(columnName);
	        	String type = column.getType() == IColumn.TYPE_CHARACTER ? "C" : "N"; 
	        	m_alMasterList[i][LKP_KEYCOL_TYPES].add(type);
	        	Integer length = new Integer(column.getLength()); 
	        	// Stored ready to follow "length=", for example " $20" for a 20-byte character
	        	// column or " 8" for a numeric one.
	        	m_alMasterList[i][LKP_KEYCOL_LENGTHS].add(
		         (type.equals("C") ? " $" : " ") + length.toString());
    	    }
		}

		List lLkpDataMaps = 
			Arrays.asList(lkpMapping_i.getDataMappings().getMappings());
		for (int j=0; j<lLkpDataMaps.size(); ++j) {
			IMapping lkpToTarMapping_j = 
				(IMapping)lLkpDataMaps.get(j); 

    		List mapSources = Arrays.asList(lkpToTarMapping_j.getSources());
    	    // Every data mapping must have a source and a target column. Otherwise generation
    	    // stops.
    	    if (mapSources.size() == 0) {
    			throw new CodegenException(
       		    RB.getStringResource("LookupCodegen.NoLookupSourceColumnInfo.message.txt"),
       		 	lkpToTarMapping_j);
    	    }
			// Write out the source data column; this is also the original tar data column
        	IColumn column = (IColumn) mapSources.get(0);
 			String columnName = column.getName();
        	m_alMasterList[i][LKP_DATACOLS_NOQUOTE].add(columnName); 
        	m_alMasterList[i][LKP_DATACOLS_OLDNAME_NOQUOTE].add(columnName); 
        	if (m_bEnvQuoting || m_bLkpQuoting[i]) {
        		columnName = DBMSNamesUtil.getQuotedString(columnName, false); 
        	} 
           	m_alMasterList[i][LKP_DATACOLS].add(columnName);
           	m_alMasterList[i][LKP_DATACOLS_OLDNAME].add(columnName);
        	String type = column.getType() == IColumn.TYPE_CHARACTER ? "C" : "N"; 
        	m_alMasterList[i][LKP_DATACOL_TYPES].add(type);
        	Integer length = new Integer(column.getLength()); 
        	m_alMasterList[i][LKP_DATACOL_LENGTHS].add(
        	   (type.equals("C") ? " $" : " ") + length.toString());
        	
     		List mapTargets = Arrays.asList(lkpToTarMapping_j.getTargets());
    	    if (mapTargets.size() == 0) {
    			throw new CodegenException(
       		    RB.getStringResource("LookupCodegen.NoLookupTargetColumnInfo.message.txt"),
       		 	lkpToTarMapping_j);
    	    }
			// Write out the target data column
        	column = (IColumn) mapTargets.get(0);
    		columnName = column.getName(); 
        	m_alMasterList[i][TRG_DATACOLS_NOQUOTE].add(columnName); 
        	if (m_bEnvQuoting || m_bLkpQuoting[i]) {
        		columnName = DBMSNamesUtil.getQuotedString(columnName, false); 
        	} 
           	m_alMasterList[i][TRG_DATACOLS].add(columnName);
        	// Passed on as columns to ignore when deciding whether the ordinary mapping step is
        	// needed.
        	m_alColumnsToIgnore.add(column);
        	type = column.getType() == IColumn.TYPE_CHARACTER ? "C" : "N"; 
        	m_alMasterList[i][TRG_DATACOL_TYPES].add(type);
        	length = new Integer(column.getLength()); 
        	m_alMasterList[i][TRG_DATACOL_LENGTHS].add(
        	  (type.equals("C") ? " $" : " ") + length.toString());
		}		
    }

	
	/**
	* Generate the attrib statements needed
	* @param oCurrent the current code segment
	* @return the code segment
	*/
	public ICodeSegment genAttribStatements(ICodeSegment oCurrent)
	throws  CodegenException
	{
		oCurrent.addSourceCode("\n");
		StringBuffer sbAttrib = new StringBuffer();
		sbAttrib.append("attrib ");
		// The exception and error columns get fixed lengths of $32 and $41.
		if( m_bNeedExceptionTable || m_bNeedErrorTable){
			sbAttrib.append("etls_exception_cond etls_exception_action ").
				     append("length=$32\n").append("etls_lookup_table length=$41\n");
		}
		
		List trgColumns = null;
		IPhysicalTable targetTable = m_oLkpTModel.getTargetTable();
		if( targetTable != null ) {
			trgColumns = Arrays.asList (targetTable.getColumns()); 
		}
		if ( trgColumns != null && trgColumns.size() >= 1)
		{
			for (int j=0; j<trgColumns.size(); ++j) {
				IColumn column = (IColumn)trgColumns.get(j);
				String columnName =  
				  DBMSNamesUtil.getQuotedColumnName(column, oCurrent.isQuoting(), false);
				// A column already in the statement is skipped. This relies on each entry starting
				// after a newline.
				if(sbAttrib.indexOf("\n" + columnName + " length=") < 0) {
					sbAttrib.append(columnName).append(" length=");
					int columnType = column.getType(); 
					int columnLength = column.getLength(); 
					if( columnType == 0 )
						sbAttrib.append("$");
					sbAttrib.append(columnLength);
					String columnFormat = column.getFormat();
					if( columnFormat != null && columnFormat.length() > 0) {
						sbAttrib.append(" format=" + columnFormat);
					}
					String columnDesc = column.getDescription();
					if( columnDesc != null && columnDesc.length() > 0) {
						// the label is written in double quotes
						columnDesc = columnDesc.replaceAll("\"", "\"\""); 		
						// Labels of 50 characters or more start on a new line.
						if(columnDesc.length() < 50 )
							sbAttrib.append(" label=\"").append(columnDesc).append("\"");
						else
							sbAttrib.append(" label=\n\"").append(columnDesc).append("\"");
					}
					sbAttrib.append("\n");
				}
				
			}
			
			HashMap hmDuplicateCols = m_oLkpTModel.createLookupColumnMapWithLengths(); 
			for (int i=0; i<m_LookupCount; ++i)
			{
				for (int j=0; j<m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size(); ++j) {
					String nextCol = 
						(String)m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j); 
					// Lookup columns missing from the target still need a length, because they are
					// hash host variables in the step.
					if( !tableHasColumn(trgColumns, nextCol )) {
						String columnName = 
							(String)m_alMasterList[i][LKP_DATACOLS].get(j);
						if(sbAttrib.indexOf("\n" + columnName + " length=") < 0) {
							sbAttrib.append(columnName).append(" length=").
							   append((String)m_alMasterList[i][LKP_DATACOL_LENGTHS].get(j)).
							   append("\n");
						}					
					}
				}
				for (int j=0; j<m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].size(); ++j) {
					String nextCol = 
						(String)m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j); 
					if( !tableHasColumn(trgColumns, nextCol )) {
						String columnName = 
							(String)m_alMasterList[i][LKP_KEYCOLS].get(j);
						if(sbAttrib.indexOf("\n" + columnName + " length=") < 0) {
							String colType = (String)m_alMasterList[i][LKP_KEYCOL_TYPES].get(j);
							sbAttrib.append(columnName).append(" length=");
							// A key length from createLookupColumnMapWithLengths takes precedence
							// over the column's own length.
							if(hmDuplicateCols.containsKey(nextCol)) {
								sbAttrib.append(colType.equals("C") ? " $" : " ").
								  append(((Integer)hmDuplicateCols.get(nextCol)).toString()); 
							}
							else {
								sbAttrib.append((String)
									m_alMasterList[i][LKP_KEYCOL_LENGTHS].get(j));
							}
							sbAttrib.append("\n");
						}	
					}
				}		
			}
			// Indents every continuation line of the attrib statement.
			String stmt = 	sbAttrib.toString().replaceAll("\n", "\n       ") + "; \n";
			oCurrent.addSourceCode(stmt);
			return oCurrent;
		}
		else 
		{
			// A target without columns cannot be generated.
			throw new CodegenException(
			RB.getStringResource("LookupCodegen.NoTargetColumns.message.txt"), targetTable);
		}			
    }
	
	
	/**
	 * Generate the output table options with keep lists for the target,
	 *   exception and error tables of the data step
	 * @param     String table options
	 * @return     ICodeSegment containing the generated code
	 * @throws CodegenException, BadLibraryDefinitionException 
	 */
	private ICodeSegment genDSOptionsWithKeepStatements(
		ICodeSegment oCurrent, 
		String targetTableOptions
	) throws BadLibraryDefinitionException, CodegenException  
	{
		//prepare keep list for target
		List targets  = new ArrayList(Arrays.asList(m_oLkpTModel.getTargetTable().getColumns()));
		boolean bQuote = m_oLkpTModel.getTargetTable().isQuoted();
		IColumn[] mappedSources = m_oLkpTModel.getOrdinaryMappedSourceColumns(null);
		for (int iMappedSource=0; iMappedSource < mappedSources.length; ++iMappedSource) {
			String sSource = mappedSources[iMappedSource].getName();
			int iTarget=0;
			boolean bMatch=false;
			while (iTarget < targets.size() && ! bMatch) {
				IColumn column = (IColumn)targets.get(iTarget);
				bMatch = column.equalsName(sSource, bQuote);
				++iTarget;
			}
		}		
		// Lists every target column, so only target columns reach the main output table.
		String trgKeepList = "keep = " + oCurrent.makeColumnList(targets, false, "        ", false, " ", "", 
											 oCurrent.isQuoting(), "", false);
		
		//write out the target output table
		oCurrent.addSourceCode("(").
		         addSourceCode(targetTableOptions).
		         addSourceCode((targetTableOptions.length() > 0 ?  "\n" : "")).
		         addSourceCode(trgKeepList + " )\n").unIndent();
		
		IPhysicalTable exceptionTable = m_oLkpTModel.getExceptionTable();
		IPhysicalTable errorTable     = m_oLkpTModel.getErrorTable();

		//Generate the exception keep list. 
		if (m_bNeedExceptionTable) 
		{
			IColumn[] exSrcCols = exceptionTable.getColumns();
			List exTgtCols = new ArrayList();
			boolean exSrcTgtFound = false;
			for (int i = 0; i < exSrcCols.length; i++) {	
				String exSrcColName = exSrcCols[i].getName();
				for	(int j = 0; j < m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); j++) {
					String sOldColumnName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(j); 
					String sNewColumnName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(j);
					// A column named like a mapped source column is kept under the mapping's
					// target name, the name it has in the step when source columns are renamed.
					if (exSrcColName.equalsIgnoreCase(sOldColumnName)) {  
						exTgtCols.add(sNewColumnName);
						exSrcTgtFound = true;
						break;
					}
					else exSrcTgtFound = false;
				}
				if (!exSrcTgtFound) {
					exTgtCols.add(exSrcColName);
				}
			}
			String expKeepList = "keep = " + oCurrent.makeColumnList(exTgtCols, false, "   ", false, " ", "", 
					oCurrent.isQuoting(), "", false).trim() ;
			
			// Set the exception table name
			// Exception options 						
			String expOptions = m_oLkpTModel.getExceptionTableOptions().
			 getTableOptions(false, oCurrent.getCurrentServer()); 
			// With renamed columns, rows go to the temp table and a later PROC SQL step maps them.
			if( ! m_bExceptionColumnRename ) {
				oCurrent.addSourceCode(
					exceptionTable.getFullNameQuotedAsNeeded(oCurrent) + " \n").indent();
			}
			else {
				oCurrent.addSourceCode(
						m_TempExceptionTableName + " \n").indent();
			}
			
			oCurrent.addSourceCode("(").
	         addSourceCode(expOptions).
	         addSourceCode((expOptions.length() > 0 ?  "\n" : "")).
	         addSourceCode(expKeepList + ")\n").unIndent();
		}
		
		
		if (m_bNeedErrorTable) 
		{
			IColumn[] erSrcCols = errorTable.getColumns();
			List erTgtCols = new ArrayList();
			boolean erSrcTgtFound = false;
			for (int i = 0; i < erSrcCols.length; i++) {	
				String erSrcColName = erSrcCols[i].getName();
				for	(int j = 0; j < m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); j++) {
					String sOldColumnName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(j); 
					String sNewColumnName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(j);
					if (erSrcColName.equalsIgnoreCase(sOldColumnName)) {  
						erTgtCols.add(sNewColumnName);
						erSrcTgtFound = true;
						break;
					}
					else erSrcTgtFound = false;
				}
				if (!erSrcTgtFound) {
					erTgtCols.add(erSrcColName);
				}
			}
			String keepList = "keep = " + oCurrent.makeColumnList(erTgtCols, false, "   ", false, " ", "", 
					oCurrent.isQuoting(), "", false).trim() ;
			
			// Set the table name
			String errOptions =   m_oLkpTModel.getErrorTableOptions().getTableOptions(false, oCurrent.getCurrentServer());
			if( ! m_bErrorColumnRename ) {
				oCurrent.addSourceCode(
					errorTable.getFullNameQuotedAsNeeded(oCurrent) + " \n").indent();
			}
			else {
				oCurrent.addSourceCode(
    					m_TempErrorTableName + " \n").indent();
			}
			oCurrent.indent().addSourceCode("(").
		 	      addSourceCode(errOptions).
		 	      addSourceCode((errOptions.length() > 0 ?  "\n" : "")).
		 	      addSourceCode(keepList + ")").unIndent();
		}

		return oCurrent;
	}
	
	
	
	/**
	 * If the target is a view and no mapping step, exception or error table
	 *   prevents it, generate the data step view option; otherwise write a
	 *   note that tables are created.
	 * @return     ICodeSegment containing the generated code
	 * @throws CodegenException, BadLibraryDefinitionException 
	 */
	private ICodeSegment genDSview(
			ICodeSegment oCurrent, 
			boolean bMappingStepNeeded,
			String fullTableNameForMainStep)
	   throws  BadLibraryDefinitionException, CodegenException 
	{
		
		IPhysicalTable tarTable = m_oLkpTModel.getTargetTable();
		IPhysicalTable excTable = m_oLkpTModel.getExceptionTable();
		IPhysicalTable errTable = m_oLkpTModel.getErrorTable();
			
		//If the mapping is needed and its to a view then notify the user that a non permanent table is produced
		if(tarTable.isView() && bMappingStepNeeded && ! DBMSNamesUtil.getLibrefPart(fullTableNameForMainStep).equalsIgnoreCase("work")) {
			// A mapping step outside work produces a table, not a view.
			oCurrent.addSourceCode("\n/* NOTE: A permanent output view is not available with the existing mapping scenario. */\n").
			addSourceCode("/* Output will be created as a table. */\n"); 
		}
		//Else generate the view name in the proper format
		else if (tarTable.isView() && errTable == null && excTable == null) { 
			// Only here does the step create a view. m_bCreateView then keeps the later steps from
			// deleting the tables the view reads.
			oCurrent.addSourceCode("/ view = ").addSourceCode(fullTableNameForMainStep); 
			m_bCreateView = true;
		}
	
		//Else notify the user that non permanent table is produced
		else if ( (excTable != null && (tarTable.isView() || excTable.isView())) ||
				  (errTable != null && (tarTable.isView() || errTable.isView())) )
		{
			// Exception and error outputs force all outputs to be tables.
			oCurrent.addSourceCode("\n/* NOTE: Output views are not supported when an Exception or Error table is specified. */\n").
			         addSourceCode("/* Output will be created as tables. */\n"); 
		}
		
		return oCurrent;
	}	

	
	/**
	 * Columns repeated across lookups are listed once. With no lookups nothing is written.
	 */
	private ICodeSegment genCallMissingStatement(ICodeSegment oCurrent) throws CodegenException {
		if (m_LookupCount < 1) {
			return oCurrent;						
		}
		
		StringBuffer callMissingStatement = new StringBuffer();
		callMissingStatement.append("call missing (");
		List lColumns = new ArrayList();
        for (int i=0; i<m_LookupCount; ++i) {
    		for	(int j=0; j< m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].size(); ++j) {
    			String nextColName = (String) m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j); 
    			if( lColumns.indexOf(nextColName) == -1) {
    				lColumns.add(nextColName);
    			}
    	    }
    		for	(int j=0; j< m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size(); ++j) {
    			String nextColName = (String) m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j); 
    			if( lColumns.indexOf(nextColName) == -1) {
    				lColumns.add(nextColName);
    			}
    	    }
		}
		callMissingStatement.append(oCurrent.makeColumnList(lColumns, false, 
				"              ", false, ",", " ", oCurrent.isQuoting(), "", false)).append("); \n");
		oCurrent.addSourceCode(callMissingStatement);
		return oCurrent;	
	}
		

	/**
	*  Generate the RENAME options needed for the source table 
	* @param     tableOptions  source table options
	* @return     SASCodeSegment 
	*/
	private ICodeSegment genRenameSourceColumns(
			ICodeSegment oCurrent,
	     	String tableOptions
	)
	{
		
		StringBuffer sbfSourceColList = new StringBuffer();
		oCurrent.indent().indent().addSourceCode("\n(");
		if( tableOptions.length() > 0) {
			oCurrent.addSourceCode(tableOptions); 
		}		
		oCurrent.addSourceCode(" rename=(\n").indent().indent().indent();;
				
        //All Lookup key columns names must be provided source table option
        for (int i=0; i<m_LookupCount; ++i) {
    		for	(int j=0; j< m_alMasterList[i][SRC_KEYCOLS].size(); ++j) {
				String sOldColumnName = 
					(String) m_alMasterList[i][SRC_KEYCOLS_OLDNAME].get(j); 
			    String sNewColumnName = 
					(String) m_alMasterList[i][SRC_KEYCOLS].get(j); 
			    // A column that is already the old name of an earlier rename is not renamed again.
			    if(("\n" + sbfSourceColList).indexOf("\n" + sOldColumnName + "=") <= -1) {
 			    	if( !sOldColumnName.equals(sNewColumnName) ) {  
						sbfSourceColList.append(sOldColumnName +  
									            "=" +
									            sNewColumnName + "\n");
					}
			    }
    	    }
		}

    	//then the columns renamed by the ordinary mappings
		for	(int k=0; k< m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); ++k) {
			String sOldColumnName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(k); 
			String sOldColumnNameQuote = (String) m_alSourceTargetList[SRC_COLS].get(k); 
			String sNewColumnName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(k); 
			String sNewColumnNameQuote = 
				(String) m_alSourceTargetList[TRG_COLS].get(k);
			// Mapping renames come after key renames. A column already renamed as a key is not
			// renamed twice.
			if(("\n" + sbfSourceColList).indexOf("\n" + sOldColumnNameQuote + "=") <= -1) {
			    if( !sOldColumnName.equals(sNewColumnName) ) {  
					sbfSourceColList.append(sOldColumnNameQuote +  
				                   "=" +
							       sNewColumnNameQuote + "\n");
			    } 
			}
    	}
	
        sbfSourceColList.append(")\n");
		oCurrent.addSourceCode(sbfSourceColList);
		oCurrent.unIndent().unIndent().unIndent();
		oCurrent.addSourceCode(")\n").
		         addSourceCode("end = eof;\n").unIndent().unIndent();				
				  
		return oCurrent;
	}
	
	
	/**
	* Generate the retain statement. The retain statment is used to 
	* retain the value of a variable when iterating from one observation 
	* to the next.
	* @return      ICodeSegment
	*/
	private ICodeSegment genRetainStatement(ICodeSegment oCurrent)
	{
		StringBuffer retainStatement = new StringBuffer(); 
		retainStatement.append("\nretain ");
		// Writes a numbered range list, for example "retain missing0-missing2 0;" for three
		// lookups. This relies on the flag names ending in consecutive numbers from 0. With one
		// lookup it becomes "missing0-missing0".
		retainStatement.append(m_alMissingFlagNames.get(0)+ "-" + m_alMissingFlagNames.get(m_LookupCount-1) + " 0; \n\n");
		oCurrent.addSourceCode(retainStatement);
		return oCurrent;
	}
	

	/**
	 * Generate the hash objects. The sub routine uses HASHEXP as the parameter
	 * 
	 * @return ICodeSegment
	 */
	private ICodeSegment genHashObjects(ICodeSegment oCurrent) 
		throws CodegenException {
		
		if ( ! m_isUsingSetKeyTechnique) {
			oCurrent.addCommentLine(RB.getStringResource
					("LookupCodegen.BuildHashObjects.comment.txt")); 
		}
		// Hash objects are built once, on the first iteration, before the first set reads a source
		// row.
		oCurrent.addSourceCode("if (_n_ = 1) then \n").addSourceCode("do; \n");
		oCurrent.indent();

		for (int i = 0; i < m_LookupCount; i++) {
			String sHashName = (String) m_alHashNames.get(i);
			if ( ! m_isUsingSetKeyTechnique) {
				oCurrent.addSourceCode("/* Build hash "+ sHashName).addSourceCode(" from lookup table ").
					addSourceCode( (String)m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0)).
				    addSourceCode(" */ \n");
			}
			
			// Reset for each lookup so a count from the previous table does not carry over.
			oCurrent.addSourceCode("nlobs = .; \n");
			
			ITransformTableOptions oLkpOptions = 
 			     ((LookupMapping) m_oLkpTModel.getLookupMappings().get(i)).getTransformTableOption();
			String lkpDSOptions = "";
			if (oLkpOptions != null) {
				 lkpDSOptions = oLkpOptions.getTableOptions(true, oCurrent.getCurrentServer());
			}

			// open() only tests that the table exists. Embedded double quotes are doubled to fit
			// the SAS string literal, for example lib."a" becomes lib.""a"".
			oCurrent.addSourceCode("dsid = open(\"" + 
			( (String)m_alMasterList[i][LKP_TABLENAME]  .get(0) ).
			   replaceAll("\"","\"\"") ).
			   addSourceCode((lkpDSOptions.length() > 0 ? lkpDSOptions.replaceAll("\"","\"\"") : ""));
			oCurrent.addSourceCode("\"); \n");
			
			oCurrent.addSourceCode("if (dsid > 0) then \n").addSourceCode("do; \n").indent();
			
			//Run the nlobs assignment
			oCurrent.addSourceCode("if ( attrc(dsid, 'MTYPE') = 'DATA' ) then \n").indent();
			oCurrent.addSourceCode("nlobs = attrn(dsid, 'NLOBS'); \n").unIndent();
			oCurrent.addSourceCode("else \n").indent();
			oCurrent.addSourceCode("nlobs = -1; \n\n").unIndent();
			oCurrent.addSourceCode("dsid = close(dsid); \n");
			
			//Check if nlobs ^= 0 - table has rows or is a view
			oCurrent.addSourceCode("if (nlobs ^= 0) then \n").addSourceCode("do; \n").indent();

			// Table with rows or a view: build the hash. An empty table goes to the no-rows
			// handler in the else below.
			if( ! m_isUsingSetKeyTechnique) { 
				//generate code to set exponent used in declare
				oCurrent.addSourceCode("if (nlobs > 0) then \n").indent();
				// The hash size exponent comes from the row count, for example 1000 rows gives
				// ceil(9.97) = 10. Views, whose count is unknown, use 8.
				oCurrent.addSourceCode("exponent = ceil(log2(nlobs)); \n").unIndent();
				oCurrent.addSourceCode("else \n").indent();
				oCurrent.addSourceCode("exponent = 8; \n").unIndent();
				
				oCurrent.addSourceCode("declare hash " + sHashName + "(dataset: \"");
				oCurrent.addSourceCode( ( (String) m_alMasterList[i][LKP_TABLENAME_NOQUOTE]  .get(0) ).
				 replaceAll("\"","\"\"") );
				oCurrent.addSourceCode( lkpDSOptions.length() > 0 ? lkpDSOptions.replaceAll("\"","\"\"") : "");
				oCurrent.addSourceCode("\", hashexp: exponent);\n");
				
				oCurrent.addSourceCode(sHashName + ".defineKey( " + 
				"\"" + m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(0));
				for	(int j = 1; j < m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].size(); j++) {
					oCurrent.addSourceCode("\",\n").indent().indent().
					        indent().indent().indent().
					        addSourceCode("\"" + m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j)).
					        unIndent(5);
				}
				oCurrent.addSourceCode("\");\n");
	
				// defineData is left out when there are no data columns. genFindCalls then uses
				// check instead of find.
				if (m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size() > 0) {
					oCurrent.addSourceCode(sHashName + ".defineData(");
					oCurrent.addSourceCode( " \"" + m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(0));
					for	(int j = 1; j < m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size(); j++) {
						oCurrent.addSourceCode("\",\n").indent().indent().
						        indent().indent().indent().
						        addSourceCode("\"" + m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j)).
						unIndent(5);
					}
					oCurrent.addSourceCode("\");\n");
				}
				oCurrent.addSourceCode(sHashName + ".defineDone();\n");
				
				//For views, check for rows loaded into the hash
				oCurrent.addSourceCode("if (nlobs = -1) then \n").addSourceCode("do; \n").indent();
				// A view may turn out empty only after it is loaded, so its item count is tested
				// here.
				oCurrent.addSourceCode("if (" + sHashName + ".Num_Items < 1) then\n").addSourceCode("do; \n").indent();
				genNoLookupRowsHandler(oCurrent, i);
				oCurrent.unIndent().addSourceCode("end; \n");   //end of check for items
				oCurrent.unIndent().addSourceCode("end; \n");   //end of check for nlobs
			}
            
            //nlobs ^= 0
			oCurrent.unIndent().addSourceCode("end; \n");   
			oCurrent.addSourceCode("else \n").addSourceCode("do; \n").indent();
			genNoLookupRowsHandler(oCurrent, i);
			oCurrent.unIndent().addSourceCode("end; \n");	
		
		
			//dsid > 0
			oCurrent.unIndent().addSourceCode("end; \n");
			oCurrent.addSourceCode("else \n").addSourceCode("do; \n").indent();
			oCurrent.genPutStatement(RB.getStringResource
	        			("LookupCodegen.NoTable.note.txt") + " " + m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0));
			oCurrent.addSourceCode("\n");
			
	    	// A missing table either aborts the step or sets the missing flag to 99 for the row
	    	// checks.
	    	if(getAbortOptionsForCondition(i, "DIS_CLOOKUPMISSING") ) {
	    		oCurrent.genPutStatement(RB.getStringResource
		        			("LookupCodegen.AbortNoTable.note.txt") + " " + m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0));
 				oCurrent.addSourceCode("\nabort ").addSourceCode(m_alActionOptionValues.get(0) + "; \n");
	    	}
	    	else {
         	  // The flag is set both in the generated code and in m_alMissingFlags at generation
         	  // time. genFindCalls and genLookupTableMissingHandler run later and test
         	  // m_alMissingFlags, so genHashObjects must run before them.
         	  oCurrent.addSourceCode(m_alMissingFlagNames.get(i) + " = " + LOOKUP_MISSING_RC + "; \n");
  			  m_alMissingFlags.set(i, "DIS_CLOOKUPMISSING");
	    	}
			oCurrent.unIndent().addSourceCode("end; \n\n");          //close of check for dsid	
		}
		
		
		// Naming every lookup key and data column in call missing gives the hash objects their
		// host variables in the step and avoids uninitialized-variable notes.
		genCallMissingStatement(oCurrent);

		//Close the if statement
		oCurrent.unIndent().addSourceCode("\nend;");
		
		if ( ! m_isUsingSetKeyTechnique) {  
			oCurrent.addSourceCode(" /* " + RB.getStringResource("LookupCodegen.BuildHashComplete.comment.txt") + " */");
	
		}
		
		oCurrent.addSourceCode("\n\n");
		return oCurrent;
	}
	
    private ICodeSegment genNoLookupRowsHandler(ICodeSegment oCurrent, int i) {

		oCurrent.genPutStatement(RB.getStringResource
				("LookupCodegen.LookupNoRows.note.txt") +
				" " +  m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0));
		if(getAbortOptionsForCondition(i, "DIS_CNOLOOKUPROWS") ) {
			oCurrent.genPutStatement(RB.getStringResource
				("LookupCodegen.AbortLookupNoRows.note.txt")  +
				" " +  m_alMasterList[i][LKP_TABLENAME_NOQUOTE].get(0));
			oCurrent.addSourceCode("\nabort ").addSourceCode(m_alActionOptionValues.get(0) + "; \n");
		}
		else {
			// Sets 98 in the generated flag and records the condition so genFindCalls and
			// genLookupRowsMissingHandler emit the matching checks.
			oCurrent.addSourceCode(m_alMissingFlagNames.get(i) + " = " + LOOKUP_NORECS_RC + "; \n");
			m_alMissingRowsFlags.set(i, "DIS_CNOLOOKUPROWS");
		}
		return oCurrent;
	}
	
	/**
	 * Set up the find method, using the hash object passed by index.
	 * 
	 * @param none
	 */
	private ICodeSegment genFindCalls(ICodeSegment oCurrent) 
		throws CodegenException, 
		       BadLibraryDefinitionException
	{
		oCurrent.addSourceCode("\n");
        for (int i=0; i<m_LookupCount; ++i) {
        	String sHashName = (String)m_alHashNames.get(i);
        	String sRcName   = (String)m_alRCs.get(i);
        	
        	if( ! m_isUsingSetKeyTechnique) {
        	  oCurrent.addCommentLine(RB.getStringResource("LookupCodegen.CurrentKeyInHash.comment.txt") + " " + sHashName + "?");
        	}

        	//Check the missing flag only when a missing table or no rows condition was recorded
        	boolean checkMissing = ( ! ((String)m_alMissingRowsFlags.get(i)).equalsIgnoreCase(NONE)) ||
        	                       ( ! ((String)m_alMissingFlags.get(i)).equalsIgnoreCase(NONE));
        	
        	// When a missing-table or no-rows flag was recorded, the find runs only while the
        	// retained flag is still 0. Otherwise the flag value, 99 or 98, is copied into the rc
        	// variable, and the exception handlers test it.
        	if(checkMissing) {
				oCurrent.addSourceCode("if (" + m_alMissingFlagNames.get(i) + " < 1) then \n").addSourceCode("do; \n");        		
				oCurrent.indent();
        	}

			boolean needAssignment = false;
    		for	(int j = 0; j < m_alMasterList[i][SRC_KEYCOLS].size(); j++) {
    	        if (! m_bLkpQuoting[i]  && !  m_bSourceQuoting) {
    	        	needAssignment = !((String)m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j)).
    	        	  equalsIgnoreCase((String) m_alMasterList[i][SRC_KEYCOLS_NOQUOTE].get(j));
    	        }
    	        else {
    	        	int k = ((String)m_alMasterList[i][LKP_KEYCOLS_NOQUOTE].get(j)).
    	        	   compareTo((String) m_alMasterList[i][SRC_KEYCOLS_NOQUOTE].get(j));
    	        	if(k==0)
        	        	needAssignment = false;        	        		
    	        	else
        	        	needAssignment = true;        	        		
    	        }
    		}


				if( ! m_isUsingSetKeyTechnique)  {
				StringBuilder sbFindString = new StringBuilder();
				
				if (! m_isRenameSourceColumn) {
					for	(int j = 0; j < m_alMasterList[i][SRC_KEYCOLS].size(); j++) {
						String src_keyCol = (String) m_alMasterList[i][SRC_KEYCOLS].get(j);
						if(j>0) {
							sbFindString.append(", \n");
						}
						sbFindString.append("key: ").append(src_keyCol);
					}
				}
				else {
					// Source key columns renamed by the mappings use their new names
					for	(int j = 0; j < m_alMasterList[i][SRC_KEYCOLS].size(); j++) {
						// With renamed source columns, the set statement has already renamed a key
						// column to its mapping target, so the key must use that target name.
						String src_keyCol = (String) m_alMasterList[i][SRC_KEYCOLS].get(j);
						String srcKeyMaster = (String) m_alMasterList[i][SRC_KEYCOLS_NOQUOTE].get(j);
						for	(int k = 0; k < m_alSourceTargetList[TRG_COLS].size(); k++) {
							String srcKeyMapping = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(k); 
							if( srcKeyMaster.equals(srcKeyMapping) ) {
								src_keyCol = (String)m_alSourceTargetList[TRG_COLS].get(k);
								break;
							}
						}
						if(j>0) {
							sbFindString.append(", \n");
						}
						sbFindString.append("key: ").append(src_keyCol);
					}
				}
							
				// find copies the data columns into their variables. check only tests the key,
				// which is used when the lookup maps no data columns and no defineData was
				// generated.
				if (m_alMasterList[i][LKP_DATACOLS_NOQUOTE].size() > 0) {
					oCurrent.addSourceCode(sRcName + " = " + sHashName + ".find(" + sbFindString.toString() + ");\n");
				}
				else {
					oCurrent.addSourceCode(sRcName + " = " + sHashName + ".check(" + sbFindString.toString() + ");\n");
				}
			}
			else {
				IPhysicalTable lookupTable = (IPhysicalTable) m_alMasterList[i][LKP_TABLES].get(0);
				m_indexToUse = lookupTable.getIndexMatchingColumnsList(m_oLkpTModel.getLookupKeyColumns(i));
				String sLookupTable = (String)  m_alMasterList[i][LKP_TABLENAME].get(0);
				String sLookupKeyCol = (String)  m_alMasterList[i][LKP_KEYCOLS].get(0);

				oCurrent.addSourceCode("set " + sLookupTable);
				StringBuffer sKeepStatement = new StringBuffer();
				//Append each key column to keep statment 
				sKeepStatement.append( " (keep="+sLookupKeyCol);
				sKeepStatement.append(oCurrent.makeColumnList
				(m_alMasterList[i][LKP_DATACOLS], "       ", false, " ") );
				
				if (m_indexToUse != null) {
					lookupTable.getDBMSType().genKeyedLookupStatement(
						oCurrent,
		 				lookupTable,
						m_indexToUse, false,
						lookupTable. getTableOptions(false, null, sKeepStatement.toString()));
				}
				// The keyed read's status becomes the rc value. _ERROR_ is reset so a failed read
				// does not write the row to the log at the end of the iteration.
				oCurrent.addSourceCode(sRcName + " = _IORC_;\n");
				oCurrent.addSourceCode("_ERROR_ = 0;\n");
			}

		
    		//Assign lookup data columns to target columns whose names differ
    		for	(int j = 0; j < m_alMasterList[i][LKP_DATACOLS].size(); j++) {
    	        // Copies a lookup data column into its target when the names differ. The
    	        // comparison ignores case only when neither the lookup table nor the target is
    	        // quoted.
    	        if (! m_bLkpQuoting[i]  && !  m_bTargetQuoting) {
    	        	needAssignment = !((String)m_alMasterList[i][TRG_DATACOLS_NOQUOTE].get(j)).
    	        	  equalsIgnoreCase((String) m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j));
    	        }
    	        else {
    	        	needAssignment = !((String)m_alMasterList[i][TRG_DATACOLS_NOQUOTE].get(j)).
      	        	  equals((String) m_alMasterList[i][LKP_DATACOLS_NOQUOTE].get(j));        	        		
    	        }
   	        	if(needAssignment)
    		      oCurrent.addSourceCode((String)m_alMasterList[i][TRG_DATACOLS].get(j)).
    			     addSourceCode(" = " + (String) m_alMasterList[i][LKP_DATACOLS].get(j) + ";\n");
    		}		

         	//Close the missing flag if block, if generated previously
        	if(checkMissing) { 
        		// Example for lookup 0: "if (missing0 < 1) then do; rc0 = h0.find(...); end; else
        		// rc0 = missing0;".
        		oCurrent.unIndent().addSourceCode("end; \n");
				oCurrent.addSourceCode("else \n").indent().addSourceCode(
					sRcName + " = " + m_alMissingFlagNames.get(i) + "; \n\n").unIndent();
        	}
    	}
	return oCurrent;
	}
	
	/**
	* Record whether error and exception tables with columns are defined
	* @param none
	* @return void
	*/
	private void setErrorAndExceptionInfo() throws CodegenException
	{
    	// Error table is needed only if it has columns
		m_bNeedErrorTable = false;
		IPhysicalTable errorTable = m_oLkpTModel.getErrorTable();
		// A table without columns is treated as not requested.
		if(errorTable != null && errorTable.getColumns().length != 0)
		{
			m_bNeedErrorTable = true;
    	}		
    	
    	// Exception table is needed only if it has columns
		m_bNeedExceptionTable = false;
		IPhysicalTable exceptionTable = m_oLkpTModel.getExceptionTable();
		if(exceptionTable != null && exceptionTable.getColumns().length != 0)
		{
			m_bNeedExceptionTable = true;
    	}		
    }						    	

	/**
	* Set the names of the temp error and exception tables, if their
	* columns need to be renamed
	* @param SASCodeSegment oCurrent
	* @return void
	*/
	private void setTempErrorAndExceptionInfo(ICodeSegment oCurrent)
	   throws CodegenException
	{
		boolean isQuoting = oCurrent.isQuoting();
		
		//Set NECESSARY  settings for Error table
		if (m_bNeedErrorTable) {
			IPhysicalTable errorTable = m_oLkpTModel.getErrorTable();
			IColumn[] erSrcCols = errorTable.getColumns();
			m_bErrorColumnRename = false;
			for (int i = 0; i < erSrcCols.length; i++) {	
				String erSrcColName = erSrcCols[i].getName();
				for	(int j = 0; j < m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); j++) {
					String sOldColumnName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(j); 
					String sNewColumnName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(j);
					// A rename is needed when some column matches a mapped source name but not its
					// target, both compared ignoring case.
					if (erSrcColName.equalsIgnoreCase(sOldColumnName)) {  
						if ( !erSrcColName.equalsIgnoreCase(sNewColumnName)) {
							if( !m_bErrorColumnRename) {
								m_bErrorColumnRename = true;
							}
						}
						break;
					}
				}
				
			}
			// The temp table goes in work and is quoted when quoting is on.
			if( m_bErrorColumnRename ) {
				if (isQuoting) {
					m_TempErrorTableName = "work." + DBMSNamesUtil.getQuotedString(
						oCurrent.getUniqueWorkTableName(), false);
				} 
				else {
					m_TempErrorTableName = oCurrent.getUniqueWorkTableName(true, 0);
				}
			}
	    }
		if (m_bNeedExceptionTable) {
			IPhysicalTable exceptionTable = m_oLkpTModel.getExceptionTable();
			IColumn[] exSrcCols = exceptionTable.getColumns();
			m_bExceptionColumnRename = false;
			for (int i = 0; i < exSrcCols.length; i++) {
				String exSrcColName = exSrcCols[i].getName();
				for	(int j = 0; j < m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); j++) {
					String sOldColumnName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(j); 
					String sNewColumnName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(j);
					if (exSrcColName.equalsIgnoreCase(sOldColumnName)) {  
						if ( !exSrcColName.equalsIgnoreCase(sNewColumnName)) {
							if( !m_bExceptionColumnRename) {
								m_bExceptionColumnRename = true;
							}
						}
						break;
					}
				}
			}
       	
			if ( m_bExceptionColumnRename) {
			    if (isQuoting) {
				    m_TempExceptionTableName = "work." 
					    + DBMSNamesUtil.getQuotedString(oCurrent.getUniqueWorkTableName(), false);
			    }
			    else {
				    m_TempExceptionTableName = oCurrent.getUniqueWorkTableName(true, 0);
			    }
		    }
		}
	
	} 	   
	
	
	
	/**
	 * Names are compared ignoring case.
	 */
	private boolean tableHasColumn(List columns, String colName) { 
		for(int n=0; n < columns.size(); ++n) {
			if(colName.equalsIgnoreCase( ((IColumn)columns.get(n)).getName())) {
				return true;
			}
		}			
	    return false;
	}
	
			
	//Rename data columns from the illegal value to a system generated name
	private ICodeSegment renameLookupDataColumns(ICodeSegment oCurrent) {
		// Clashes are possible only between two or more lookups.
		if(m_LookupCount < 2) {
				return oCurrent;
		}
		
	    List lLkpMappings = m_oLkpTModel.getLookupMappings();
        for (int j=0; j<m_LookupCount; ++j) 
        { 
        	LookupMapping lkpMapping_j = (LookupMapping) 
			    lLkpMappings.get(j);
    		// Only mappings of type "lookup" are compared.
    		if(lkpMapping_j.getType().equals("lookup")) {
    			
    			IMapping[] aLkpDataMaps = lkpMapping_j.getDataMappings().getMappings();
    			for (int n=0; n<aLkpDataMaps.length; ++n) {		
        			IMapping lkpToTarMapping_n = aLkpDataMaps[n];
    				IColumn[] lSources = lkpToTarMapping_n.getSources(); 
    				IColumn[] lTargets = lkpToTarMapping_n.getTargets(); 
    				if(lSources.length > 0 && lTargets.length > 0) {
    					String sLkpDataColName = lSources[0].getName(); 
    					String sDataTrgColName = lTargets[0].getName(); 
    					//Rename the lookup table columns
    					for ( int k=j+1; k<m_LookupCount; ++k ) {
            	        	LookupMapping lkpMappingNext = (LookupMapping) 
        			            lLkpMappings.get(k);
	        				if( lkpMappingNext.getType().equals("lookup")) {
		            			IMapping[] aLkpDataMapsNext = 
		            				lkpMappingNext.getDataMappings().getMappings();
		            			for (int m=0; m<aLkpDataMapsNext.length; ++m) {
			            			IMapping lkpToTarMappingNext = aLkpDataMapsNext[m];
		            				IColumn[] lNextSources = lkpToTarMappingNext.getSources(); 
		            				if( lNextSources.length > 0 ) {
				  						String sLkpDataColNameNext = lNextSources[0].getName(); 
		            					// A later lookup's data column that shares a name with an
		            					// earlier lookup's data or target column would overwrite
		            					// that value in the step. The exact-case match renames the
		            					// later one.
		            					if( sLkpDataColNameNext.equals(sLkpDataColName)  ||
		            						sLkpDataColNameNext.equals(sDataTrgColName)) {
		            						
		            						// Generated names are "ETLS_" plus a unique work table
		            						// name. The old name stays in LKP_DATACOLS_OLDNAME for
		            						// the view's "old as new".
		            						String sNewName = "ETLS_" + 
			            					     oCurrent.getUniqueWorkTableName();  
		            						
		    								m_alMasterList[k][LKP_DATACOLS_NOQUOTE].set(m, sNewName);
		    								m_alMasterList[k][LKP_DATACOLS].set(m, sNewName);
		    								m_alMasterList[k][LKP_DATACOLS_NEED_RENAME].set(0, new Boolean(true));
		            						
		            					}
		            				}
			            				
		            			}
	        				}
	        			}	
	    			}
			    } 	
	    	}
        }				
		
		return oCurrent;
	}
	
	
    //Rename lookup key columns, where needed, from the illegal value to a system generated name
   
	private ICodeSegment renameKeyColumns(ICodeSegment oCurrent) {
		    	
	    //For each ordinary mapping, compare its target column with the key and data
	    //  columns of every lookup:
	    //  - a lookup key column named like the target gets a generated name, and so
	    //    does its source key column when that has the lookup key's name;
	    //  - otherwise, when the mapping renames a column, a source key column named
	    //    like the target gets a generated name;
	    //  - a lookup data column named like the target gets a generated name.
			  
	    //Examine each mapping
		for	(int k=0; k< m_alSourceTargetList[TRG_COLS_NOQUOTE].size(); ++k) {
			String sSourceColName = (String) m_alSourceTargetList[SRC_COLS_NOQUOTE].get(k);
			String sTargetColName = (String) m_alSourceTargetList[TRG_COLS_NOQUOTE].get(k); 
			
			// Cases for evaluation on source and target column match  
			boolean bSrcMainMatchesTrgName;
	        if (! m_bSourceQuoting  && ! m_bTargetQuoting) {
	        	bSrcMainMatchesTrgName = sSourceColName.equalsIgnoreCase(sTargetColName); 
	        }
	        else {
	        	bSrcMainMatchesTrgName = sSourceColName.equals(sTargetColName);   
	        }
			// Marks mappings whose source and target names already agree.
			if( bSrcMainMatchesTrgName) {
				m_alSourceTargetList[SRC_TRG_ASG_NEEDED].set(k, new Boolean(false));
			}
						
			// Examine each lookup
			for (int j=0; j<m_LookupCount; ++j) 
			{
				// Examine each lookup table key
	    		for(int n=0; n < m_alMasterList[j][LKP_KEYCOLS_NOQUOTE].size(); ++n) {
	    			String sCurrentLkpKeyColName = 
	    				(String) m_alMasterList[j][LKP_KEYCOLS_NOQUOTE].get(n); 
	    			
	    			// Target column is a lookup key column case
	    			boolean bSrcTarMatchesLkpKeyName; 
	    			if (! m_bTargetQuoting  && ! m_bLkpQuoting[j]) {
	    				bSrcTarMatchesLkpKeyName = sCurrentLkpKeyColName.equalsIgnoreCase(sTargetColName);
	    			}
	    			else {
	        			bSrcTarMatchesLkpKeyName = sCurrentLkpKeyColName.equals(sTargetColName);   
	    			}
	    			if( bSrcTarMatchesLkpKeyName) {
	    				String sCurrentSrcKeyColName = 
	    					(String)m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].get(n);
	    				
	    				// Determine if source column names match
	    				boolean bSrcKeyMatchesLkpKeyName;
						if (! m_bSourceQuoting  &&  ! m_bLkpQuoting[j]) {
							bSrcKeyMatchesLkpKeyName = sCurrentSrcKeyColName.equalsIgnoreCase(sCurrentLkpKeyColName);
						}
						else {
							bSrcKeyMatchesLkpKeyName = sCurrentSrcKeyColName.equals(sCurrentLkpKeyColName);
						}
	    				
						// A lookup key named like this mapping's target, whose source key is this
						// mapping's own source, needs no rename.
						if (sCurrentSrcKeyColName.equals(sSourceColName)) {
							m_alSourceTargetList[SRC_TRG_ASG_NEEDED].set(k, new Boolean(false));
						}
						else {
							String sNewName = "ETLS_" + 
        					     oCurrent.getUniqueWorkTableName();  
		    				//Set new names for the lkp key
							m_alMasterList[j][LKP_KEYCOLS_NOQUOTE].set(n, sNewName);
							m_alMasterList[j][LKP_KEYCOLS].set(n, sNewName);
							m_alMasterList[j][LKP_KEYCOLS_NEED_RENAME].set(0, new Boolean(true));
		    				
							// Update exist name for the source key
							if( bSrcKeyMatchesLkpKeyName) {
							   
								//Set new names for the source key
								sNewName = "ETLS_" + 
	    					     oCurrent.getUniqueWorkTableName();  
		    					m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].set(n, sNewName);
								m_alMasterList[j][SRC_KEYCOLS].set(n, sNewName);
								m_bNeedRenameSourceColumns = true; 
								
								//Synch renaming for the source key
             					int iLocation = m_alSourceTargetList[SRC_COLS_NOQUOTE].indexOf(sCurrentSrcKeyColName); 
								// Keeps the mapping's source entry in step with the renamed source
								// key, so rename= and the find keys agree.
								if(iLocation > -1) {
            						m_alSourceTargetList[SRC_COLS_NOQUOTE].set(iLocation, sNewName);
            						m_alSourceTargetList[SRC_COLS].set(iLocation,  sNewName);
								}
							}
						}
					}
	    			else {
	    				if (bSrcMainMatchesTrgName) {
	    					continue;
	    				}

	    				String sCurrentSrcKeyColName = 
	    					(String)m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].get(n);

	    				// Determine if source column names match
	    				boolean bSrcKeyMatchesTrgName;
						if (! m_bTargetQuoting  &&  ! m_bLkpQuoting[j]) {
							bSrcKeyMatchesTrgName = sCurrentSrcKeyColName.equalsIgnoreCase(sTargetColName);
						}
						else {
							bSrcKeyMatchesTrgName = sCurrentSrcKeyColName.equals(sTargetColName);
						}
					
						if( bSrcKeyMatchesTrgName) {
							// Update exist name for the source key
							String sNewName = "ETLS_" + 
        					    oCurrent.getUniqueWorkTableName();  
		    				
	    					m_alMasterList[j][SRC_KEYCOLS_NOQUOTE].set(n, sNewName);
							m_alMasterList[j][SRC_KEYCOLS].set(n, sNewName);
							m_bNeedRenameSourceColumns = true;
														
							//Synch renaming now for the source key
         					int iLocation = m_alSourceTargetList[SRC_COLS_NOQUOTE].indexOf(sCurrentSrcKeyColName);
							if(iLocation > -1) {
        						m_alSourceTargetList[SRC_COLS_NOQUOTE].set(iLocation, sNewName);
        						m_alSourceTargetList[SRC_COLS].set(iLocation,  sNewName);
							}
						}
	    			}
	    		}
	    	
	    		//Examine each lookup table data column
	    		for(int n=0; n < m_alMasterList[j][LKP_DATACOLS_NOQUOTE].size(); ++n) {
	    			String sCurrentLkpDataColName = 
	    				(String) m_alMasterList[j][LKP_DATACOLS_NOQUOTE].get(n); 
	    			
	    			boolean bSrcTarMatchesLkpDataName; 
	    			if (! m_bLkpQuoting[j]  && ! m_bTargetQuoting) {
	    				bSrcTarMatchesLkpDataName =  sCurrentLkpDataColName.equalsIgnoreCase(sTargetColName);
	    			}
	    			else {
	    				bSrcTarMatchesLkpDataName = sCurrentLkpDataColName.equals(sTargetColName);   
	    			}
	    			if( bSrcTarMatchesLkpDataName) {
	    				String sNewName = "ETLS_" + 
	 					     oCurrent.getUniqueWorkTableName();  
	        
   					    m_alMasterList[j][LKP_DATACOLS_NOQUOTE].set(n, sNewName);
	    				m_alMasterList[j][LKP_DATACOLS].set(n, sNewName);
	    				m_alMasterList[j][LKP_DATACOLS_NEED_RENAME].set(0, new Boolean(true));
	    			}
	    		}
			}
		}				
		
		return oCurrent;
	}
	
	
	
	  /**
	    * Generate a PROC SQL step that maps the columns of the source table to the
	    * target table, with length, format, informat and label statements as needed 
	    * @return SASCodeSegment containing the generated code
	    */ 
	public ICodeSegment getErrorExceptionMappingCode(ICodeSegment oCurrent, ITable sourceTable,
		 ITable targetTable, String targetTableName, String sourceTableName, String sourceTableOptions, 
		 String targetTableOptions, boolean createView,
		 boolean genComments, boolean genLabelStatements) 
		 throws CodegenException, BadLibraryDefinitionException, RemoteException, MdException, 
		 BadServerDefinitionException, ServerException {
	
		boolean bGenerateFormatsInformats = true;
		bGenerateFormatsInformats = m_oLkpTModel.isFormatGenerationEnabled();

	    //--------------------------------------------------------------
	    //PROC SQL to create the file
	    //--------------------------------------------------------------
		if (genComments) {
			oCurrent.addSectionComment("Map the columns");
		}    	
	    
	    IColumn[] targetColumns = targetTable.getColumns();
	    IColumn[] sourceColumns = sourceTable.getColumns();
		   
	    oCurrent.addSourceCode("proc sql");
	    oCurrent.addSourceCode(";\n");
	    oCurrent.indent(); 
	    oCurrent.addSourceCode("create");
	    if( createView) { 
	    	oCurrent.addSourceCode(" view ");
	    }
	    else { 
	    	oCurrent.addSourceCode(" table ");
	    }
	    
	    // An empty name falls back to work.mapped. A one-level name gets "work." unless the target
	    // is a web stream.
	    if (targetTableName == null  || targetTableName.length() == 0) { 
	    	targetTableName = "work.mapped";
	    }         
	    else if (targetTableName.indexOf('.') == -1
				 && 
				 (targetTable == null || ! targetTable.isWebStreamDataTarget())
	    )  {
		    targetTableName = "work." + targetTableName; 
	    }
	    oCurrent.addSourceCode( targetTableName); 
		
		// Write out table options if necessary
		if (targetTableOptions != null && targetTableOptions.length() > 0) { 
			oCurrent.addSourceCode("\n").indent();
			oCurrent.addSourceCode("(").addSourceCode(targetTableOptions).addSourceCode(")").unIndent();
			oCurrent.addSourceCode("\n");
		}
	    
		oCurrent.addSourceCode(" as\n").indent();
	    oCurrent.addSourceCode("select");
	    
	    oCurrent.addSourceCode("\n").indent();
	    
	
	    String commaNewLine = ""; 
	    for(int i = 0; i < targetColumns.length; i++) {
	       IColumn targetColumn = targetColumns[i];
	       // Columns are paired by position, so the source table needs at least as many columns as
	       // the target.
	       IColumn sourceColumn = sourceColumns[i];
	       oCurrent.addSourceCode(commaNewLine);
	       if (! targetColumn.equalsName(sourceColumn, oCurrent.isQuoting())) {  
		       oCurrent.addSourceCode(sourceColumn.getColumnName(oCurrent.isQuoting()));
		       oCurrent.addSourceCode(" as ");
	       }
	       
	       oCurrent.addSourceCode(targetColumn.getColumnName(oCurrent.isQuoting()));

	       // A type or length difference gets a length statement on the target column.
	       if (targetColumn.getType() != sourceColumn.getType()
	       	   || targetColumn.getLength() != sourceColumn.getLength()) {
	       	   oCurrent.addSourceCode(" ").
	       	   addSourceCode(targetColumn.getLengthStatement(false)); 
	       }
		   oCurrent.indent();
	    	
	       if (bGenerateFormatsInformats) {
	           if (! targetColumn.equalsFormat(sourceColumn)) {
	        	   if( ! "".equals(targetColumn.getFormat()) ) {
	        		   oCurrent.addSourceCode("\n").addSourceCode(targetColumn.getFormatStatement());
	        	   }
	           }
	           if (! targetColumn.equalsInformat(sourceColumn)) {
		     	   if( ! "".equals(targetColumn.getInformat()) ) {
		     		  oCurrent.addSourceCode("\n").addSourceCode(targetColumn.getInformatStatement());    					
		     	   }   				 			    	
	    	   }
		   }
		   
		   if( genLabelStatements) {
			   if( ! "".equals(targetColumn.getDescription()) ) {
				   if( ! targetColumn.equalsLabel(sourceColumn)) {
					 oCurrent.addSourceCode("\n").addSourceCode(targetColumn.getLabelStatement()); 
				   }
			   }
		   }
		   oCurrent.unIndent();
		   commaNewLine = ",\n";                    
	    }
		oCurrent.addSourceCode("\n");
		    
		if (sourceTableName == null || sourceTableName.length() == 0) {
			sourceTableName = sourceTable.getFullNameQuotedAsNeeded(oCurrent);
		}
		oCurrent.unIndent().unIndent().addSourceCode("from ").addSourceCode(sourceTableName).addSourceCode("\n");
		if (sourceTableOptions != null && sourceTableOptions.length() > 0) { 
			oCurrent.indent().addSourceCode("(").addSourceCode(sourceTableOptions).addSourceCode(")").unIndent().
			         addSourceCode("\n");
		}
	    oCurrent.addSourceCode(";\n");
	    oCurrent.unIndent();
	    oCurrent.addSourceCode("quit;\n\n");
	    
		// SYSLAST is pointed at the new table so later steps default to it.
		oCurrent.addSourceCode("%let SYSLAST = ").addSourceCode(targetTableName).
		         addSourceCode(";\n\n" );
	    
		return oCurrent;
	 }

	

}
