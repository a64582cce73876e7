/*
 * Generates the text of a SAS macro that checks a source table against the rules in a
 * DataValidationTransformModel: missing values, values not found in a lookup table, custom
 * conditions with assignments or translations, and duplicate keys. The validated rows are then
 * written to a target table. getGeneratedCode scans the rule lists to decide which flags and work
 * tables the emitted code needs. It then appends, in order: format-building steps, one validation
 * data step for missing, invalid and custom rules, one pass per duplicate rule, the abort check,
 * the report call, and the mapping step that closes the macro. Helpers append to the caller's
 * ICodeSegment and return it, except custom assignments, which are built in a separate segment
 * first so they can also collect the columns the mapping step must ignore. The model and the
 * "validation selected" flag are static, so the constructor must run before getGeneratedCode, and
 * genMappingAndTargetCode reads the flag set in the same run.
 */
package com.ralnoro.etl.models.job.transforms.dataValidation;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class is responsible for generating all code to perform
 * transform validations.
 */
public class DataValidationCodegen {

/**
 * Shared by every instance because it is static; each constructor call replaces the model that all
 * later generation reads.
 */
private static DataValidationTransformModel m_oDVTModel;
/**
 * Reset to true at the start of each getGeneratedCode run and set to false when the model has no
 * rules; genMappingAndTargetCode returns without emitting anything while it is false.
 */
private static boolean m_validationSelected = true;

public static final String EMAILREPORT   = "EmailReport";
public static final String SAVEREPORT   = "SaveReport";

public static final String SAVETABLE    = "SaveTable";

/**
 * Work tables used by the generated steps: errors receives rows moved out by MOVE or MOVEALL,
 * exceptions receives report rows with the x_row, x_column, x_type, x_action and x_note columns,
 * and dups holds each duplicate pass's report rows before they are appended to exceptions.
 */
public static final String WORK_ERROR_TABLE = "work.etls_Errors";
public static final String WORK_EXCEPTIONS_TABLE = "work.etls_Exceptions";
public static final String WORK_DUPS_TABLE = "work.etls_Dups";
/**
 * The source table is the sorted copy each duplicate pass reads with a by statement, and fmtData
 * is the control table given to proc format through cntlin, deleted after each format is built.
 */
public static final String WORK_SOURCE_TABLE = "work.etls_Source";
public static final String WORK_FMT_TABLE = "work.etls_fmtData";
/**
 * Option key looked up in the option model for the user's error table name; an unset option leaves
 * the name empty.
 */
public static final String ERROR_TABLE_OPTION = "ErrorTable";

//The macro wrapper for Data Validation
private static final String MACRO_NAME = "etls_Validate";
private static final String NUMERIC = "N";
private static final String CHARACTER = "C";
private static final String INFORMAT = "I";
/**
 * Numeric values are turned into left-aligned text with this format before they are matched
 * against character start values, both when formats are built and when they are applied, so the
 * two sides produce the same keys.
 */
private static final String NUM_FORMAT_TO_USE = "32.";
/**
 * Smallest label length for a character translation format, and the default width used when the
 * set column is numeric.
 */
private static final int MIN_FORMAT_LENGTH = 32;
/**
 * Start-column length for character starts, and the default width for invalid-value formats on
 * numeric columns.
 */
private static final int MAX_START_LENGTH = 32;

/**
 * Creates the codegen object
 * 
 * @param oModel the transform model that provides all information necessary to
 * generate code
 */
public DataValidationCodegen(DataValidationTransformModel oModel) {
    // Writes the static field, so the model is in place for getGeneratedCode and every helper,
    // including the static-context genExcpColumns callers.
    m_oDVTModel = oModel;
}


/**
 * Generates the code for the Validation.  
 * It checks events and then generates code macro that is ready to be used in jobs.
 * @param codeSegment 
 * @return CodeSegment.  The code segment that has all required code.
 * @throws CodegenException 
 * @throws BadServerDefinitionException 
 * @throws RemoteException 
 * @throws MdException 
 * @throws ServerException 
 * @throws BadLibraryDefinitionException 
 */
public ICodeSegment getGeneratedCode(ICodeSegment codeSegment) 
	throws CodegenException, MdException, RemoteException, 
	BadServerDefinitionException, BadLibraryDefinitionException, ServerException {

	// Forces the flag back to true so a previous run that found no rules cannot suppress the
	// mapping step of this run.
	m_validationSelected = true;

    // Things we'll need
    IPhysicalTable sourceTable = m_oDVTModel.getSourceTable();
    IPhysicalTable targetTable = m_oDVTModel.getTargetTable();
    // A target that is a view changes the plan: the exception table is dropped, and the view
    // clause is emitted only when no rows are being moved.
    boolean createView = targetTable.isView();
    String targetTableFullName =  
    	targetTable.getFullNameQuotedAsNeeded(codeSegment);
    // The libref of the quoted target name, used to place a generated temporary table in the same
    // library as the target when the target name is too long to prefix.
    String targetLibref = 
    	DBMSNamesUtil.getLibrefPart(targetTableFullName);
    // Compared with the target name in the no-rule path; when both match, the copy would read and
    // write the same table, so nothing is emitted.
    String sourceTableFullName =  
    	sourceTable.getFullNameQuotedAsNeeded(codeSegment);;
    
    // Full tablename, regardless of quoting, for length checking later
    String fullNameForLengthCheck = 
		targetTable.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), false, false, false, "");
	// Only the member part of the unquoted target name is measured, so the library and any quoting
	// do not count toward the length limit below.
	String nameForLengthCheck = 
		DBMSNamesUtil.getTableNamePart(fullNameForLengthCheck);

    IPromptModel oOptionModel  = null;


    // The whole generation runs in one try block; file, service, connection, I/O and XML parser
    // failures are rethrown as CodegenException tied to the model, while the other declared
    // exceptions pass through unchanged.
    try {
        oOptionModel = m_oDVTModel.getOptionModel();
        String errorDSName = "";
        // Reads the option once to test for null and again to convert it; an absent option keeps
        // the name as the empty string, which later stages treat as "no user error table".
        if (oOptionModel.getOptionValue(ERROR_TABLE_OPTION) != null) {
        	errorDSName = oOptionModel.getOptionValue(ERROR_TABLE_OPTION).toString();
        }


        // Decided by ValidationUtil from the model; when false, no x_* columns, exception outputs
        // or report call are generated anywhere below.
        boolean needExceptionTable = 
		ValidationUtil.isExceptionTableNeeded(m_oDVTModel);
        
        // SAS doesn't support creating a view and modifying data in one step.
        // We'll skip the exceptions table if target is a view.
        if (needExceptionTable) {
        	// The warning is written with %put into the generated code, so the user sees at run
        	// time why no exceptions report is produced for a view target.
        	if (createView) {
        		needExceptionTable = false;
        		codeSegment.genPercentPutStatement(
            		RB.getStringResource(
                    "DataValidationCodegen.NoExceptionReport.comment.sasmacro.notrans"))
            		.addSourceCode("\n");
        	}
        }

        // Evaluate if things need to be done.
     
        //***************************************************
        //Missing Values
        List lMissingValues = m_oDVTModel.getDVRMissing();
        // Each list holds DataValidationRecord rows from one rule grid; the casts below assume
        // every element is that type.
        List lInvalidValues = m_oDVTModel.getDVRInvalid();
        List lDuplicateValues = m_oDVTModel.getDVRDuplicate();
        List lCustom = m_oDVTModel.getDVRCustom();
        
        // Set if at least 1 duplicate handler exists.
        boolean bIsRemovingDuplicates = lDuplicateValues.size() > 0;

        // Does user want move or abort for any validation type?
        // This doesn't check if you use 2 handlers of same type, 
        //    but user should see from GUI
        String selectedActionText;
        String selectedAction;
        DataValidationRecord validationRow;
        boolean abort = false;
        boolean move = false;
        // Scans missing-value rules for the two actions that need extra generated code, stopping
        // once both are found because nothing more can change.
        for (int i = 0; i < lMissingValues.size(); i++)
        {
            validationRow = (DataValidationRecord)lMissingValues.get(i);
            selectedActionText = validationRow.getAction();
            selectedAction = validationRow.getMetaAction(selectedActionText);
            // getMetaAction turns the displayed action text into a code such as ABORT, MOVE or
            // CHANGE; only ABORT and MOVE matter here.
            if (selectedAction.equals("ABORT")) {
            	abort = true;
            } else if (selectedAction.equals("MOVE")) {
            	move = true;
            }
            if (abort && move) break;
        }
        // Same scan for invalid-value rules, sharing the abort and move flags with the
        // missing-value rules because both run in one data step.
        for (int i = 0; i < lInvalidValues.size(); i++)
        {
            validationRow = (DataValidationRecord)lInvalidValues.get(i);
            selectedActionText = validationRow.getAction();
            selectedAction = validationRow.getMetaAction(selectedActionText);
            if (selectedAction.equals("ABORT")) {
            	abort = true;
            } else if (selectedAction.equals("MOVE")) {
            	move = true;
            }
            if (abort && move) break;
        }
        // Each custom rule has a true action and a false action. An ABORT on either side sets
        // abort, and a MOVE on either side sets move.
        for (int i = 0; i < lCustom.size(); i++) {	
        	String sSelectedAction1;
        	String sSelectedAction2;
        	// Custom rules carry two actions, one for rows where the condition holds and one for
        	// rows where it does not; either side can set either flag.
        	DataValidationRecord customDVRecord_i = (DataValidationRecord)lCustom.get(i);
        	String sActionText = customDVRecord_i.getPropertyTrue_PS1_DefVal();
            sSelectedAction1 = customDVRecord_i.getMetaAction(sActionText);
            sActionText = customDVRecord_i.getPropertyFalse_PS1_DefVal();
            sSelectedAction2 = customDVRecord_i.getMetaAction(sActionText);
            if (sSelectedAction1.equals("ABORT") ||
            		sSelectedAction2.equals("ABORT"))
            	abort = true;
            if (sSelectedAction1.equals("MOVE") ||
            		sSelectedAction2.equals("MOVE") )
            	move = true;
            if (abort && move) break;
        }
       
        // Did user want abort or move for any duplicates?
        boolean dupAbort = false;
        boolean dupMove = false;
        // Duplicate rules keep separate flags because they run in their own passes after the main
        // data step. MOVEALL counts as a move here but is not considered for the non-duplicate
        // flags.
        for (int i = 0; i < lDuplicateValues.size(); i++)
        {
            validationRow = (DataValidationRecord)lDuplicateValues.get(i);
            selectedActionText = validationRow.getAction();
            selectedAction = validationRow.getMetaAction(selectedActionText);
            // Example: a single duplicate rule with ABORT gives dupAbort true and abort false, so
            // m_abort is initialised but the main validation step does not retain i_abort.
            if (selectedAction.equals("ABORT")) {
            	dupAbort = true;
            } else if (selectedAction.equals("MOVE") || 
            		   selectedAction.equals("MOVEALL")) {
            	dupMove = true;
            }
            if (dupAbort && dupMove) break;
        }

        //***************************************************
        //If no validations, then copy from source to target.
        if( (lMissingValues.size()    <= 0) &&
            (lInvalidValues.size()   <= 0) &&
            (lCustom.size()  <= 0) &&
			(lDuplicateValues.size() <= 0) ) {
        	// With no rule of any kind, the transform becomes a plain copy from the most recent
        	// input to the target, and the flag stops genMappingAndTargetCode from adding
        	// anything.
        	m_validationSelected = false;
        	codeSegment.addCommentLine(
        			RB.getStringResource("DataValidationCodegen.NoValidation.comment.txt") );
        	// The early return leaves only the comment and the %put note in the segment, with no
        	// copy step and no return-code call.
        	if (targetTableFullName.equals(sourceTableFullName)) {
        		codeSegment.genPercentPutStatement("Source and target names are identical."
        				+ "  No action will be performed.\n\n", "NOTE:");
        		return codeSegment;
        	}
        	// The target is deleted before the data step so a changed structure or view definition
        	// does not conflict with the existing table.
        	codeSegment.genTableDelete(targetTableFullName);
        	ITransformTableOptions targetTableOptions = m_oDVTModel.getTableOptionObject(targetTable, false);
        	String targetDSOptionsString = targetTableOptions.getTableOptions(true, codeSegment.getCurrentServer());

        	// Target options, when present, are placed right after the name on their own line, and
        	// a view target adds a view clause naming itself.
        	codeSegment.addCommentLine(RB.getStringResource("DataValidationCodegen.NoValidation.comment.txt"))
        		.addSourceCode("data ")
        		.addSourceCode(targetTableFullName)
                .addSourceCode((targetDSOptionsString.length() > 0) 
                               ? targetDSOptionsString + "\n" : "")
                .addSourceCode(((createView) 
                                   ? " / view = " + targetTableFullName : ""));
        	
        	// &SYSLAST resolves at run time to the most recently created data set, which is how
        	// the copy picks up the transform's input.
        	codeSegment.addSourceCode(";\n")
        		.indent()
        		.addSourceCode("set &SYSLAST");
            // Source options are requested in their parenthesised form so they can follow the set
            // statement's table reference directly.
            ITransformTableOptions sourceTableOptions = m_oDVTModel.getTableOptionObject(sourceTable, true);
            String sourceDSOptionsString = sourceTableOptions.getTableOptions(true, codeSegment.getCurrentServer());   
            codeSegment.addSourceCode((sourceDSOptionsString.length() > 0) 
        			? sourceDSOptionsString : "");
        	
        	codeSegment.addSourceCode("; \n")
        			.unIndent()
        			.addSourceCode("run; \n\n");
            
            // We'll base our abort or not based on results of the copy.
            codeSegment.genRCSetCall("&syserr");
             // The copy step's &syserr feeds genRCSetCall, so the job's abort decision depends
             // only on whether the copy succeeded.
             return codeSegment;
        }

        //***************************************************
        //Custom
        
        //In case they use a column on the left in the "set value as" column
        // of a translation in their custom, we need to build up a list as we go
        // then later use that list in the mapping step to make sure we
        // don't try to make the same attribute statement go wrong.
        List ignoreColumnsList = new ArrayList(); 
        
        // Create the code that sets custom columns to the specified values
        ICodeSegment customValidationTempCodeSegment = 
        		getCustomValidationCodeSegment(codeSegment, lCustom, 
        				needExceptionTable, ignoreColumnsList);

        //***************************************************
        //Mapping
        boolean bIsMappingStepNeeded = m_oDVTModel.isMappingNeeded(
        		codeSegment.isQuoting(), sourceTable, targetTable, (IColumn[]) ignoreColumnsList.toArray(new IColumn[ignoreColumnsList.size()]), true);

        // We only add the temp target when we need it and someone else is creating it.
        // bIsMappingStepNeeded not reset b/c may cause more to be kept and attribs done below.
        String tempTargetDSName = "";
        // The validation step writes straight to the target only when no mapping step and no
        // duplicate pass follow; otherwise it writes to a temporary table those later steps read.
        if(!bIsMappingStepNeeded && !bIsRemovingDuplicates) {
    		tempTargetDSName = targetTableFullName;
        }
        /* The else and its if, handle the case where target 
           will by created by mapping, but we are doing a table check on ds that 
           creates it.  Long target names get a generated temporary name.
        */
        else if (nameForLengthCheck.length() > 27 ) {
        	// Example: a 30-character member name would exceed 32 characters with the
        	// five-character etls_ prefix, so a generated unique name in the target library is
        	// used instead.
        	tempTargetDSName = targetLibref + ".etls_" + 
			codeSegment.getUniqueWorkTableName();  // etls_nn
		}
        else {
        	// Names of up to 27 characters get the etls_ prefix and still fit 32 characters; the
        	// call requests the prefixed form of the target name with the segment's own quoting
        	// setting.
        	tempTargetDSName = 
        		targetTable.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(),
				codeSegment.isQuoting(), false, true, "etls_");
        }
        // Every target column goes into the keep list, so each validation and duplicate step
        // carries exactly the target's columns forward, plus x_row where it is added.
        List lAllTargetColumns = Arrays.asList(targetTable.getColumns());

        // Produces the text "keep = " followed by the space-separated target column names, reused
        // inside several data-set option lists.
        String keepList = "keep = " + 
            codeSegment.makeColumnList(lAllTargetColumns, false, 
                	"                ", false, " " , "", 
                	codeSegment.isQuoting(), "", false);
        // Comma-separated select list with the t argument, used by the proc sql join in the
        // duplicate target check, where t is the alias of the loader's table.
        String selectList = "select " + 
            codeSegment.makeColumnList(lAllTargetColumns, false,
                "             ", false, "," , "t", 
                codeSegment.isQuoting(), "", false);

        //***************************************************
        // The overall macro itself.
        codeSegment
        	.addSourceCode("%macro ").addSourceCode(MACRO_NAME).addSourceCode("; \n\n")
        	.indent();
        
        // Defines the runTime macro variable inside the macro, which the generated helper macros
        // use to make their variable names unique.
        codeSegment.genDatetimeMacrovarAssignment("runTime", "");
        //runTime helps create uniqueness for vars used in the macros.
        
        ValidationUtil.genMakeReportMacro(m_oDVTModel, codeSegment, 
        		sourceTable, "Yes".equalsIgnoreCase(
        				m_oDVTModel.getReplaceErrorTableOption()));
        
        //Delete target table.
        codeSegment.genTableDelete(targetTable);

        // If the temporary target is not the actual target, delete it too
        if (!tempTargetDSName.equals(targetTableFullName)) {
        	// When validation writes to a temporary table, that table is deleted too, so a stale
        	// copy from an earlier run cannot be read.
        	codeSegment.genTableDelete(tempTargetDSName);
        }
        
            // Set Source
        codeSegment.addSourceCode("%let etls_Source = &SYSLAST;\n\n");
    	// Sets up the error table in the generated code, told whether any rule moves rows, because
    	// only moving rules write to it.
    	ValidationUtil.setupErrorTable(codeSegment, errorDSName, 
    			move || dupMove);
    	// A user error table is deleted only when a name was given and the replace option is Yes;
    	// otherwise new errors are added to what it already holds.
    	if (!errorDSName.equals("") && 
    			"Yes".equalsIgnoreCase(
                		m_oDVTModel.getReplaceErrorTableOption())) {
        	codeSegment.addCommentLine(
        		"Delete error tables prior to running data validation steps");
        	codeSegment.genTableDelete(errorDSName);
        }


        // Generate formats, one for each invalid values
        genCustomFormats(codeSegment, lCustom);
        // Formats must be built before the validation data step that references them; custom
        // formats come first, each family using its own counter for names.
        genInvalidValuesFormats(codeSegment, lInvalidValues);

        // m_excp starts at 0 and is raised to 1 by any step that finds an exception; m_abort is
        // defined only when some rule can abort, because only then do later steps read it.
        codeSegment.addSourceCode("%let m_excp = 0;\n");
        if (abort || dupAbort ){
        	codeSegment.addSourceCode("%let m_abort = 0; \n");
        }

         codeSegment.addSourceCode("\n");

        //***************************************************
        // Only duplicate checks: validate an existing exceptions table.
        if( (lMissingValues.size()    <= 0) &&
            (lInvalidValues.size()   <= 0) &&
            (lCustom.size()  <= 0) ) {
            //***************************************************
            //The exceptions table
            if (needExceptionTable) {
            	// With only duplicate rules there is no main validation step. This generated macro
            	// opens any existing exceptions table and deletes it if x_type, x_action or x_note
            	// is missing, so the appends in the duplicate passes start from a table with those
            	// columns or from none.
            	codeSegment.addSourceCode("%macro etls_validateExTable;\n")
            		.indent()
            		.addSourceCode("%let dsid=%sysfunc(open(")
					.addSourceCode(WORK_EXCEPTIONS_TABLE)
					.addSourceCode(",I)); \n")
            		.addSourceCode("%if &dsid ne 0 %then \n")
            		.addSourceCode("%do; \n")
            		.indent()
            		.addSourceCode("%let colMissing=%sysfunc(varnum(&dsid,x_type))=0 or %sysfunc(varnum(&dsid,x_action))=0 or \n")
            		.addSourceCode("  %sysfunc(varnum(&dsid,x_note))=0; \n")
            		.addSourceCode("%let dsid=%sysfunc(close(&dsid)); \n")
            		.addSourceCode("%if %eval(&colMissing) = 1 %then \n")
            		.addSourceCode("%do; \n\n")
            		.indent();
            	// Runs only inside the nested %do blocks, when the table opened and at least one
            	// expected column was absent.
            	codeSegment.addCommentLine(RB.getStringResource("DataValidationCodegen.DeleteTempTables.comment.txt"));
                codeSegment.genTableDelete(WORK_EXCEPTIONS_TABLE);
            	codeSegment
            		.unIndent()
            		.addSourceCode("%end; \n")
            		.unIndent()
            		.addSourceCode("%end; \n")
            		.unIndent()
            		.addSourceCode("%mend; \n")
            		.addSourceCode("%etls_validateExTable;\n\n");
            }
        }
        else {
        
        	// A view cannot also write moved rows to the error table, so a run-time note is
        	// emitted and the view clause is dropped below.
        	if (createView && move) {
        		codeSegment.genPercentPutStatement(
                		RB.getStringResource(
                        "DataValidationCodegen.NoView.comment.sasmacro.notrans"))
                		.addSourceCode("\n");
        	}
        	
        	// Source options come in parenthesised form for the set statement; target options come
        	// without parentheses so they can be merged into the option list opened below.
        	ITransformTableOptions sourceTableOptions = m_oDVTModel.getTableOptionObject(sourceTable, true);
        	String sourceDSOptions = sourceTableOptions.getTableOptions(true, codeSegment.getCurrentServer());
        	
        	ITransformTableOptions targetTableOptions = m_oDVTModel.getTableOptionObject(targetTable, false);
        	String targetDSOptions = targetTableOptions.getTableOptions(codeSegment.getCurrentServer());
            // Actually do missing, invalid, custom values
            codeSegment
            	.addSectionComment(RB.getStringResource("DataValidationCodegen.DoValidations.comment.txt"))
            	.addSourceCode("data ")
            	.addSourceCode(tempTargetDSName)
            	.addSourceCode("\n")
                .indent()
                .indent()
                .addSourceCode("(");
            // Must preserve DS opt in transient ds for "table check" duplicates.
            if (tempTargetDSName.equals(targetTableFullName) && targetDSOptions.length() > 0) {
            	// Target options are needed only when this step writes the real target, because a
            	// temporary table is later rewritten by a step that applies them itself.
            	codeSegment.addSourceCode(targetDSOptions + "\n");
            }
            codeSegment.addSourceCode(keepList)
                .addSourceCode(")")
                .unIndent();
            // Moved rows go to the work error table with the same columns, so they can later be
            // added to the user's error table unchanged.
            if (move) {
            	codeSegment
                	.addSourceCode("\n")
                	.addSourceCode("  ")
                	.addSourceCode(WORK_ERROR_TABLE)
                    .addSourceCode("\n")
                	.indent()
                	.addSourceCode("(")
                	.addSourceCode(keepList)
                	.addSourceCode(")")
                	.unIndent();
             }
             // The exceptions output keeps only the five report columns, so report rows never
             // carry the source data.
             if (needExceptionTable) {
                codeSegment
                	.addSourceCode("\n")
                	.addSourceCode("  ")
                    .addSourceCode(WORK_EXCEPTIONS_TABLE)
                	.addSourceCode("\n")
                	.indent()
                	.addSourceCode("(keep = x_row x_column x_type x_action x_note)")
                	.unIndent();
             }
            codeSegment.unIndent();
            // The view clause is placed after all output tables and only when no rows are moved,
            // because a moving step writes a second table.
            if (createView && !move)  {
               codeSegment.addSourceCode("\n"
                             + "     / view = " + tempTargetDSName);
            }
            codeSegment
            	.addSourceCode(";\n\n")
            	.indent();
            
             // Define length of columns where the target is longer then source
            genNeededAttribs(codeSegment, lAllTargetColumns, sourceTable.getColumns());
           
             // Reads whatever &etls_Source points to, which is set from &SYSLAST earlier in the
             // macro; end=eof lets generated end-of-file logic publish the flags.
             codeSegment
             	.addSourceCode("set &etls_Source")
            	.addSourceCode((sourceDSOptions.length() > 0) ? sourceDSOptions : "")
            	.addSourceCode(" end=eof;\n\n");
             if (needExceptionTable) {
                 // x_note is retained and x_row holds the input row number, so every report row
                 // written in this step points back to its source row.
                 genExcpColumns(codeSegment);
            
                 codeSegment
                 	.addSourceCode("retain x_note \"\";\n")
                 	.addSourceCode("x_row = _n_;\n\n");
		}
		if (move) {
			// Cleared for each row so a move decided by one row does not carry over to the next.
			codeSegment.addSourceCode("i_move = 0;\n");
		}
		// The retained flags start from the macro variables, so the step continues any exception
		// or abort state already recorded in this run.
		if (abort) codeSegment.addSourceCode("retain i_abort &m_abort; \n");
		codeSegment.addSourceCode("retain i_excp &m_excp; \n\n");
		// The custom code is inserted before the missing and invalid checks, so those checks see
		// the values after custom assignments and translations.
		codeSegment.addSourceCode(customValidationTempCodeSegment);
	        genMissingValuesValidation(codeSegment, lMissingValues, needExceptionTable);
	        genInvalidValuesValidation(codeSegment, lInvalidValues, tempTargetDSName, 
	        		needExceptionTable);

	        // Adds the per-row output and flag handling that uses i_move, i_abort and i_excp, with
	        // the temporary target and the work error table as destinations.
	        ValidationUtil.genExceptionHandling(codeSegment, 
						tempTargetDSName, WORK_ERROR_TABLE, move, abort);

	        // After the step, &etls_Source is pointed at the step's output, so the duplicate
	        // passes and the mapping step read validated rows rather than the original source.
	        codeSegment
	        	.unIndent()
	        	.addSourceCode("\nrun; \n\n")
	        	.genRCSetCall("&syserr")
	        	.addSourceCode("%let etls_Source = ")
	        	.addSourceCode(tempTargetDSName)
	        	.addSourceCode(";\n\n");

	        if (move) {
	        	// Moved rows are copied into the error table named by the user, then the work copy
	        	// is deleted so the duplicate passes can reuse the name.
	        	ValidationUtil.genUpdateErrorTable(codeSegment, WORK_ERROR_TABLE,
	        			errorDSName);

	        	codeSegment.genTableDelete(WORK_ERROR_TABLE);
	        }
	    }

        //***************************************************
        //Duplicates
        
        genDuplicateValuesValidation(
                codeSegment, lDuplicateValues, 
                keepList, sourceTable, targetTable,
                selectList, tempTargetDSName, errorDSName,
                needExceptionTable, createView, bIsMappingStepNeeded);

        //If there are messages and settings say to abort, then do so.
        ValidationUtil.genAbortJob(codeSegment, abort || dupAbort);
        
        if (needExceptionTable) {
            codeSegment
            	.addSourceCode("%makeReport; \n\n");
        } 
         
        // Runs last because it closes the %macro opened above and adds the call that runs it;
        // anything appended after it would fall outside the macro.
        genMappingAndTargetCode(codeSegment, tempTargetDSName, ignoreColumnsList, 
        		createView, bIsMappingStepNeeded);

    }
    catch (FileNotFoundException e) {
        // Each checked exception is wrapped with the model, so the caller sees one exception type
        // tied to this transform.
        throw new CodegenException(e, m_oDVTModel);
    }
    catch (ServiceException e) {
        throw new CodegenException(e, m_oDVTModel);
    }
    catch (ServerConnectionException e) {
        throw new CodegenException(e, m_oDVTModel);
    }
    catch (IOException e) {
        throw new CodegenException(e, m_oDVTModel);
    }
    catch (ParserConfigurationException e) {
        throw new CodegenException(e, m_oDVTModel);
    }
    catch (SAXException e) {
        throw new CodegenException(e, m_oDVTModel);
    }
    
    return codeSegment;
}

//***************************************************
/**
 *@return the code segment
 **/
private ICodeSegment genNeededAttribs(ICodeSegment codeSegment, 
		List lTargetColumns, IColumn[] aSourceColumns) {
	int i,j;
	IColumn sourceColumn = null, targetColumn=null;
	int targetColumnLength = 0;
	String targetColumnName = "";
	boolean needAttrib = true;
	boolean didAtLeastOne = false;
	
	// For each target column, finds the source column with the same name, ignoring case. An attrib
	// statement is emitted when there is no match or the target is longer. Example: target NAME
	// length 40 and source NAME length 20 gives an attrib; equal lengths give none.
	for(i=0; i < lTargetColumns.size(); i++) {
		targetColumn = (IColumn)lTargetColumns.get(i);
		targetColumnLength = targetColumn.getLength();
		targetColumnName = targetColumn.getColumnName(false);
		needAttrib = true;
		for (j=0; j < aSourceColumns.length; j++) {
			sourceColumn = aSourceColumns[j];
			if(sourceColumn.getColumnName(false).
					equalsIgnoreCase(targetColumnName)) {
				// Only a strictly longer target needs the attrib; the break stops at the first
				// name match, so later duplicates in the source list are ignored.
				if (targetColumnLength <= sourceColumn.getLength())
					needAttrib = false;
				break;
			}
		}
		if (needAttrib) {
			// The heading comment is written once, before the first attrib statement, and not at
			// all when every length already fits.
			if (!didAtLeastOne) codeSegment.addCommentLine(
				"Define lengths for columns with longer lengths in target");
			didAtLeastOne = true;
			codeSegment.addSourceCode(targetColumn.getAttribStatement(
					codeSegment.isQuoting(), true, true, true));
		}
	}
	// A blank line separates the attrib block from the following set statement only when at least
	// one attrib was written.
	if (didAtLeastOne) codeSegment.addSourceCode("\n");
	return codeSegment;
}

//***************************************************
/**
 *@return the code segment
 **/
private ICodeSegment genMappingAndTargetCode(ICodeSegment codeSegment, 
        	String tempTargetDSName, List ignoreColumnsList, boolean createView,
        	boolean bIsMappingStepNeeded) 
	throws BadLibraryDefinitionException, CodegenException, 
	RemoteException, BadServerDefinitionException, ServerException, MdException 
{
	// Skips everything when the run found no rules, including closing the macro, because that path
	// never opened one.
	if (!m_validationSelected) {
		return codeSegment;
	}
	// The source here is taken from the model's first data source rather than from getSourceTable;
	// the mapping code receives it together with the temporary table name.
	IPhysicalTable sourceTable = 
        (IPhysicalTable)m_oDVTModel.getDataSources()[0];
	IPhysicalTable targetTable = 
        m_oDVTModel.getTargetTable();
	String targetTableFullName =  
    	targetTable.getFullNameQuotedAsNeeded(codeSegment);
	
	// The mapping step reads the temporary table and writes the real target with its options,
	// leaving out the columns that custom rules assigned.
	if (bIsMappingStepNeeded) {
	 	 m_oDVTModel.getOrdinaryMappingCode(codeSegment, sourceTable, 
				targetTable, targetTableFullName,
				tempTargetDSName, 
				"",
				m_oDVTModel.getTableOptionObject(targetTable, false).getTableOptions(false, codeSegment.getCurrentServer()),
				createView, true, true,
				(IColumn[])ignoreColumnsList.toArray(
					new IColumn[ignoreColumnsList.size()]),
				null, false, null, null, null);
	 }
	 // Emits the jump target for the generated "goto STEP" error exits used by the format and
	 // lookup checks, so they land before the macro ends.
	 codeSegment.genGOTOErrorRoutine("STEP","");

	 // Delete temporary targets if mapping created them, but not create view
	 if (bIsMappingStepNeeded && !createView) codeSegment.genTableDelete(tempTargetDSName);
	 // Closes the macro with the same name it was opened with and then invokes it, so the
	 // generated code runs as soon as it is submitted.
	 codeSegment
     	.unIndent()
     	.addSourceCode("%mend ")
     	.addSourceCode(MACRO_NAME)
     	.addSourceCode(";\n")
     	.addSourceCode("%")
     	.addSourceCode(MACRO_NAME)
     	.addSourceCode(";\n\n");
	 return codeSegment;
}

//***************************************************
/**
 * @return the code segment
 */
protected static ICodeSegment genExcpColumns(ICodeSegment codeSegment)
{
    // Declares the five report columns with fixed lengths: x_row numeric 8, x_column $100, x_type
    // and x_action $50, and x_note $200. Every step writing an exceptions or dups table calls this
    // so the appended tables share one layout.
    codeSegment
        .addSourceCode("attrib x_row    length = 8    label = \"")
        .addSourceCode(RB.getStringResource("DataValidationCodegen.RowNumber.label.txt")) 
        	.addSourceCode("\";\n")

        .addSourceCode("attrib x_column length = $100 label = \"")
        .addSourceCode(
        		RB.getStringResource(
        				"DataValidationCodegen.ColumnName.label.txt")) 
        	.addSourceCode("\";\n")

        .addSourceCode("attrib x_type   length = $50  label = \"")
        .addSourceCode(
        	RB.getStringResource(
        		"DataValidationCodegen.TypeOfException.label.txt")) 
        		.addSourceCode("\";\n")

        .addSourceCode("attrib x_action length = $50  label = \"")
        .addSourceCode(
        	RB.getStringResource(
        		"DataValidationCodegen.ActionTaken.label.txt")) 
        			.addSourceCode("\";\n")

        .addSourceCode("attrib x_note   length = $200 label = \"")
        .addSourceCode(
        	RB.getStringResource(
        		"DataValidationCodegen.Notes.label.txt")) 
        			.addSourceCode("\";\n\n");
    return codeSegment;
}

//***************************************************
/**
 * @return the code segment
 */
protected ICodeSegment genCustomFormats(ICodeSegment codeSegment,List lCustom)
    throws BadLibraryDefinitionException, CodegenException, MdException,
RemoteException, ServerException, BadServerDefinitionException {
	
     List           lColumnsToAssign      = null;
     DataValidationRecord customDVRecord_i = null;
     // Translation formats are named _0cFMT, _1cFMT and so on. getCustomValidationCodeSegment
     // counts with its own fmtCount, so both must advance for the same records in the same order,
     // custom row by row, true side before false side.
     int fmtCount = 0;
     
     // Iterate over rows of Custom grid
     for (int i = 0; i < lCustom.size(); i++)
     {         
         customDVRecord_i = (DataValidationRecord)lCustom.get(i);
         
         // Two sets of column-setting conditions; set both
         for (int j=0;j<=1;j++)
         {
             if (j == 0)
                 lColumnsToAssign = customDVRecord_i.getCustomTrueTypeRecords();
             else 
                 lColumnsToAssign = customDVRecord_i.getCustomFalseTypeRecords();

             // Iterate over each column-setting sub-grid
             for (int k=0; k < lColumnsToAssign.size(); k++)
             {
                 DataValidationCustomConditionRecord oCustomRecord_k = 
                 	(DataValidationCustomConditionRecord)lColumnsToAssign.get(k);

                 IColumn column = oCustomRecord_k.getSetColumn();
                 
                 // A sub-record without a set column is rejected before any code is emitted for
                 // it, with the model attached to the exception.
                 if (column == null)
                 {
                     throw new CodegenException(
                         RB.getStringResource("DataValidationCodegen.NoCustomColumn.error.txt"), 
                             m_oDVTModel);
                 }
                 
                 // If translate type, generate format
                 if (oCustomRecord_k.getAssign_Type()== DataValidationRecord.TRANSLATION_INT) {
         
                     codeSegment
                     	.addSectionComment(
                     		MessageFormat.format(
                     			RB.getStringResource(
                     				"DataValidationCodegen.CustomFormats.comment.txt"),
                     					new String[] 
                     					{column.getColumnName(false).replaceAll("\"", "\"\"")}
                     			));


                     // The translation table is the table that owns the record's source column;
                     // both its from and to columns are read from it below.
                     IPhysicalTable translationTable = (IPhysicalTable)oCustomRecord_k.getSourceColumn().getTable();
                     if (translationTable == null)
                     {
                         throw new CodegenException(
                             RB.getStringResource("DataValidationCodegen.NoTransTable.error.txt"), 
                             	m_oDVTModel);
                     }
                     
             // The unquoted full name with doubled quotes is split into libref and member so the
             // name can be requoted consistently below.
             String unquotedTableName = translationTable.getFullNameQuotedAsNeeded(
            		 codeSegment.getCurrentServer(), false, false, false, "").replaceAll("\"", "\"\"");
        
             String transLibRef = DBMSNamesUtil.getLibrefPart(unquotedTableName);
             String transTableName =   DBMSNamesUtil.getTableNamePart(unquotedTableName);
        
        // Generate the code that gives you an access path to the data
        try {
            // Emits whatever the translation table needs to be readable in the session; each
            // checked failure is rethrown tied to that table.
            translationTable.genAccessPath(codeSegment, 
            		m_oDVTModel.getTableOptionObject(translationTable, true));
        } catch (MdException e) {
            throw new CodegenException(e, translationTable);
        } catch (BadLibraryDefinitionException e) {
            throw new CodegenException(e, translationTable);
        } catch (BadServerDefinitionException e) {
            throw new CodegenException(e, translationTable);
        } catch (RemoteException e) {
            throw new CodegenException(e, translationTable);
        } catch (ServerException e) {
            throw new CodegenException(e, translationTable);
        }
                
                     IColumn fromColumn = oCustomRecord_k.getSourceColumn();

                     if (fromColumn == null)
                     {
                         throw new CodegenException(
                             RB.getStringResource("DataValidationCodegen.NoTransFrom.error.txt"), 
                             	m_oDVTModel);
                     }
                     
                     String fromName = fromColumn.getColumnName(false);
                     
                     IColumn toColumn = oCustomRecord_k.getTargetColumn();

                     if (toColumn == null)
                     {
                         throw new CodegenException(
                             RB.getStringResource("DataValidationCodegen.NoTransTo.error.txt"), 
                                 m_oDVTModel);
                     }
                     
                     String toName = toColumn.getColumnName(false);
                     
         //gotta decide in advance if we'll be numeric, char...
         //start decided earlier.
         String fromType = (fromColumn.getType() == IColumn.TYPE_NUMERIC) 
            ? NUMERIC : CHARACTER;
         String toType = (toColumn.getType() == IColumn.TYPE_NUMERIC) 
            ? NUMERIC : CHARACTER;
         String formatType;
         
         if(toType.equals(NUMERIC)) {
             formatType = INFORMAT;
         }
         else {
             formatType = fromType;
         }
         String numFormatToUse = NUM_FORMAT_TO_USE;//"32.";
         boolean bNeedValidVarnameReset = false;
         // Quoted tables get quoted column and member names; when the segment is not already
         // quoting, the validvarname option is switched to any around this format and reset at the
         // end.
         if (translationTable.isQuoted()) {
        	 fromName = DBMSNamesUtil.getQuotedString(fromName, false);
        	 toName = DBMSNamesUtil.getQuotedString(toName, false);
        	 transTableName = transLibRef + "." + 
        	 	DBMSNamesUtil.getQuotedString(transTableName, false);
        	 if (!codeSegment.isQuoting()) {
        		 codeSegment.genValidvarnameOptionAny(true);
        		 bNeedValidVarnameReset = true;
        	 }
         }
         else {
        	 transTableName = transLibRef + "." + transTableName;
         }
         //Check and quit if transtable empty, so don't get truncation warnings
        codeSegment.genGetNumRows(transTableName, translationTable.getReadTableOptions(false), 
        		"etls_hasRows", true, "1");
        codeSegment
        	.addSourceCode("%if &etls_hasRows = 0 %then \n")
        	.addSourceCode("%do;  \n")
        	.indent()
        	.genPercentPutStatement(
        		MessageFormat.format(
        			RB.getStringResource("DataValidationCodegen.Custom.NoRecords.error.sasmacro.notrans"),
        					new String[] {transTableName}), 
        			"ERROR%QUOTE(:)")
        	.genGOTOError("STEP")
        	.unIndent()
        	.addSourceCode("%end; \n\n");

        // When set, values missing from the translation table map to a fixed label through an
        // "other" entry, added below.
        boolean bSetValueTo =  "Yes".equals(oCustomRecord_k.getProperty_SetValueToChkBox_DefVal());
        	
                     // Example: the first translation record with a character format gets $_0cFMT;
                     // the name here has no trailing dot, which the use site adds.
                     String formatName = "_" + String.valueOf(fmtCount).trim() + "cFMT";
                     fmtCount += 1;
                     if (formatType.equals(CHARACTER)) {
                        formatName = 
                        	"$" + formatName;
                     }
                	// The set column drives the label size: numeric set columns use 32. Example: a
                	// character set column of length 10 gives label $32 and default=10, while
                	// length 50 gives label $50 and default=50.
                	IColumn sourceColumn = oCustomRecord_k.getSetColumn();
                	 int toFmtLength = MIN_FORMAT_LENGTH;
                	 if (sourceColumn.getType() == IColumn.TYPE_CHARACTER)
                		 toFmtLength = sourceColumn.getLength();
                	 
                     String fmtDSName =  WORK_FMT_TABLE;							

             
                     codeSegment
                         .addSourceCode("data " +  fmtDSName + 
                        		 " (keep = fmtName start label type hlo default); \n")
						   .indent()
						   .addSourceCode("length hlo $1 \n");
                     // An informat returns numbers, so its label is numeric length 8 rather than a
                     // character length.
                     if (formatType.equals(INFORMAT)){
                    	 codeSegment.addSourceCode("       label 8 \n");
                     }
                     else {
                    	 codeSegment.addSourceCode("       label $" + 
                    			 String.valueOf(Math.max(MIN_FORMAT_LENGTH, toFmtLength)) + "\n");
                     }
                     
                     // Start is numeric 8 only for a numeric format keyed on numbers; an informat
                     // reads text, so a numeric from column still gets a $32 start holding its
                     // text form.
                     if (fromType.equals(NUMERIC) &&
                    		 !formatType.equals(INFORMAT))
                         codeSegment.addSourceCode("       start 8; \n");
                     else
                         codeSegment.addSourceCode("       start $" + 
                    		 MAX_START_LENGTH + "; \n");
                     codeSegment.addSourceCode("set " + transTableName + 
								translationTable.getReadTableOptions(true)
								+ " end=eof; \n");
            		
                     // For an informat on a numeric from column, the key is the number printed
                     // with 32. and left-aligned, matching the text the custom code later passes
                     // to input().
                     if (fromType.equals(NUMERIC) && formatType.equals(INFORMAT))
                         codeSegment
                             .addSourceCode("start = left(put(")
                             .addSourceCode(fromName)
                             .addSourceCode("," 
                                            + numFormatToUse
                                            + ")); \n");
                     else
                         codeSegment
                             .addSourceCode("start = ")
                             .addSourceCode(fromName)
                             .addSourceCode("; \n");
                     // default sets the width proc format gives the format, here the set column's
                     // length or 32.
                     codeSegment
                     	.addSourceCode("label = ")
                     	.addSourceCode( toName)
                     	.addSourceCode( "; \n")
                     	.addSourceCode("fmtName = \"")
                     	.addSourceCode(formatName)
                     	.addSourceCode("\"; \n")
                     	.addSourceCode("type = \"")
                     	.addSourceCode( formatType)
                     	.addSourceCode("\"; \n")
                     	.addSourceCode("default = " + String.valueOf(toFmtLength) + "; \n");
					// Ordinary entries get a blank hlo; only the "other" entry added below carries
					// O.
					codeSegment.addSourceCode("hlo = \"\"; \n");

                     // Add an "other" entry that maps to the set-value-to label
	                    if (bSetValueTo) {
	                        codeSegment
	                        	.addSourceCode("output; \n")
	                        	.addSourceCode("if eof then \n")
	                        	.addSourceCode("do; \n")
	                        	.indent()
	                        	.addSourceCode("hlo = \"O\"; \n");
	
	                        // The "other" row still needs a start value of the right type; its
	                        // value does not matter because hlo O makes it match every unlisted
	                        // key.
	                        if (fromType.equals(NUMERIC)&& !formatType.equals(INFORMAT))
	                            codeSegment.addSourceCode("start = -999999; \n");                    
	                        else
	                            codeSegment.addSourceCode("start = \"-999999\"; \n");                    
	                        
	                        
	                        String setValueTo = 
	                        	oCustomRecord_k.getProperty_SetValueToTxtFld_DefVal();
	
	                        // An empty set-value-to becomes a missing value of the to column's
	                        // type: a dot for numeric, an empty string literal for character.
	                        if (setValueTo == null || setValueTo.equals(""))
	                        	setValueTo = 
	                        		(toType.equals(NUMERIC)) ? "." : "\"\"";
	
	                        codeSegment
	                        	.addSourceCode("label = ")
	                        	.addSourceCode(setValueTo)
	                        	.addSourceCode("; \n")
	                        	.addSourceCode("output; \n")
	                        	.unIndent()
	                        	.addSourceCode("end; \n");
	                    } // end if there is value to set
                     
                     // proc sort nodupkey keeps one entry per start, the first after sorting,
                     // because proc format rejects overlapping ranges; the control table is then
                     // loaded into a format and deleted.
                     codeSegment
                     	.unIndent()
                     	.addSourceCode("run; \n\n")
                     	.addSourceCode("proc sort data = ")
                     	.addSourceCode( fmtDSName)
                     	.addSourceCode( " nodupkey; \n")
                      	.indent()
                     	.addSourceCode("by start; \n")
                     	.unIndent()
                     	.addSourceCode("run; \n\n")

                     	.addSourceCode("proc format cntlin=")
                    	.addSourceCode( fmtDSName)
                    	.addSourceCode( "; \n")
                       .addSourceCode("run; \n\n");  
                     codeSegment.genTableDelete(fmtDSName);
                     // Restores validvarname only if this record switched it to any.
                     if (bNeedValidVarnameReset) codeSegment.genValidvarnameOptionReset();
                 }
             }
         }
         
         
         // End iterate over Custom grid rows
     }
     return codeSegment;
}
	//***************************************************
	/**
	 * @return ICodeSegment
	 */
	protected ICodeSegment genInvalidValuesFormats(ICodeSegment codeSegment, List lInvalidValues)
		throws BadLibraryDefinitionException, CodegenException, ServerException, 
			RemoteException, BadServerDefinitionException, MdException {
		String numFormatToUse = NUM_FORMAT_TO_USE;//"32.";
	     DataValidationRecord invalidHandler = null;
	     // Format names use the list index, _0iFMT, _1iFMT and so on; genInvalidValuesValidation
	     // builds the same names from the same list index, so the two stay aligned only while both
	     // receive the same list.
	     for( int i = 0; i < lInvalidValues.size(); i++)
	     {
	         invalidHandler = (DataValidationRecord)lInvalidValues.get(i);

	         // Get column to work with
	         IColumn column  = invalidHandler.getColumn_FM1();
	         
	         if (column == null)
	         {
	             throw new CodegenException(
	                 RB.getStringResource(
	             "DataValidationCodegen.NoInvalidColumn.error.txt"),  
	                 m_oDVTModel);
	         }
	         // If num, max = format length; if char then length
	         int colLength = MAX_START_LENGTH;
	         if (column.getType() == IColumn.TYPE_CHARACTER) colLength = column.getLength();
	         codeSegment
			 	.addSectionComment(
					MessageFormat.format(
						RB.getStringResource("DataValidationCodegen.InvalidFormat.comment.txt"),
						new String[] {column.getColumnName(false)}
						)
				);

	         // Get the name of the lookup table
	         IColumn lookupColumn = invalidHandler.getLookupColumn_FM2(); 
	         
	         if(lookupColumn == null)
	         {
	             throw new CodegenException(
	                 RB.getStringResource(
	                     "DataValidationCodegen.NoLookupColumn.error.txt"), 
	                     	m_oDVTModel);
	         }
	         
	         IPhysicalTable lookupTable = (IPhysicalTable)lookupColumn.getTable();
	         
	         if (lookupTable == null)
	         {
	             throw new CodegenException(
	                 RB.getStringResource(
	                     "DataValidationCodegen.NoLookupTable.error.txt"), 
	                     	m_oDVTModel);
	         }
	         
             // The unquoted lookup name is split into libref and member for requoting below, and
             // the copy with doubled quotes is used inside generated message strings.
             String lkpTableName = lookupTable.getFullNameQuotedAsNeeded(
             		codeSegment.getCurrentServer(), false, false, false, ""); 
             String lkpUnquotedTableName = lkpTableName.replaceAll("\"", "\"\"");
             String lkpLibRef = DBMSNamesUtil.getLibrefPart(lkpTableName);
             lkpTableName = DBMSNamesUtil.getTableNamePart(lkpTableName);
             
             //Generate the code that gives you an access path to the data
	         try {
                   // Makes the lookup table readable in the session before any code opens it;
                   // failures are rethrown tied to the lookup table.
                   lookupTable.genAccessPath(codeSegment,
                  		 m_oDVTModel.getTableOptionObject(lookupTable, true));
                   
             } catch (MdException e) {
                 throw new CodegenException(e, lookupTable);
             } catch (BadLibraryDefinitionException e) {
                 throw new CodegenException(e, lookupTable);
             } catch (BadServerDefinitionException e) {
                 throw new CodegenException(e, lookupTable);
             } catch (RemoteException e) {
                 throw new CodegenException(e, lookupTable);
             } catch (ServerException e) {
                 throw new CodegenException(e, lookupTable);
             }
             String columnName = lookupColumn.getColumnName(false); 
             String unquotedColumnName = columnName.replaceAll("\"", "\"\"");
             // The lookup column's type, not the checked column's, decides whether keys are built
             // from numbers or taken as text.
             String columnType = (lookupColumn.getType() == IColumn.TYPE_CHARACTER) 
                                   ? "C" : "N";
             String formatName = "_" + String.valueOf(i).trim() + "iFMT";
             // A value of Yes means blank or missing values count as valid; that also allows an
             // empty lookup table, as the check below shows.
             String blanksValue = invalidHandler.getProperty_FM1_DefVal();

             // Generated checks before the format is built: count the lookup rows, open the table
             // and test the column. A missing column or a failed open writes an ERROR message and
             // jumps to the STEP error exit.
             codeSegment
             	.addCommentLine(
             			RB.getStringResource("DataValidationCodegen.InvalidCheckLookup.comment.txt"))
             	.genGetNumRows(lookupTable.getFullNameQuotedAsNeeded(codeSegment), 
             			lookupTable.getReadTableOptions(false), 
             			"etls_hasRows", true, "1")
             	.addSourceCode("\n")
                .genGetColumnExists(lookupTable, lookupColumn, "etls_dsid", "etls_lookupVar")
                .addSourceCode("%if &etls_dsid ne 0 %then \n")
                .addSourceCode("%do; ")
                .addCommentLine(RB.getStringResource(
                        "DataValidationCodegen.InvalidLookupOpened.comment.txt"))
                .addSourceCode(" \n")
                .indent()
                .addSourceCode("%if &etls_lookupVar eq 0 %then \n")
                .addSourceCode("%do; \n")
                .indent()
                .genPercentPutStatement(
                		MessageFormat.format(
                				RB.getStringResource("DataValidationCodegen.InvalidNoColumn.sasmacro.notrans"), 
                						new String[] {unquotedColumnName, lkpUnquotedTableName}), 
                				"ERROR%QUOTE(:)")
                .genGOTOError("STEP").unIndent()
                .addSourceCode("%end; \n\n");

             
             // An empty lookup table is an error unless blanks are accepted; with no rows and no
             // blank entry, only the "other" entry would exist and every value would be flagged
             // invalid.
             if(!"Yes".equals(blanksValue)) {
                 codeSegment
                	.addSourceCode("%if &etls_hasRows = 0 %then \n")
                	.addSourceCode("%do; \n")
                	.indent()
                	.genPercentPutStatement(
                		MessageFormat.format(
                			RB.getStringResource("DataValidationCodegen.InvalidNoRecords.sasmacro.notrans"), 
                			new String[] {lkpUnquotedTableName}), 
                			"ERROR%QUOTE(:)")
                	.genGOTOError("STEP")
                	.unIndent()
                	.addSourceCode("%end; \n\n");
             }           
             // Need for success or fail
             codeSegment
             	.unIndent()
             	.addSourceCode("%end; ")
				.addCommentLine(
						RB.getStringResource("DataValidationCodegen.InvalidLookupOpened.comment.txt"))
				.addSourceCode(" \n")
				.addSourceCode("%else \n")
				.addSourceCode("%do; \n")
				.indent()
				.genPercentPutStatement(
					MessageFormat.format(
						RB.getStringResource("DataValidationCodegen.InvalidOpenFailed.sasmacro.notrans"),
							new String[] {lkpUnquotedTableName}),
						"ERROR%QUOTE(:)"
					)
				.genGOTOError("STEP")
				.unIndent()
				.addSourceCode("%end; \n\n");
             
             // Same quoting rule as for translation tables: quoted names get validvarname any
             // while the format is built, reset at the end of this rule.
             boolean bNeedValidvarnameReset = false;
             if (lookupTable.isQuoted()) {
				columnName = DBMSNamesUtil.getQuotedString(columnName, false);
				lkpTableName = lkpLibRef + "." + 
					DBMSNamesUtil.getQuotedString(lkpTableName, false);
				if (!codeSegment.isQuoting()) {
	    			codeSegment.genValidvarnameOptionAny(true);
	    			bNeedValidvarnameReset = true;
	    		}
             } else {
				lkpTableName = lkpLibRef + "." + lkpTableName;
             }
             
             // Control table for an informat returning 1 for known values and -1 for everything
             // else; start is $32 for numeric lookups and the column length for character ones.
             codeSegment
             	.addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidMakeFormat.comment.txt"))
                .addSourceCode("data ")
                .addSourceCode(WORK_FMT_TABLE)
                .addSourceCode(" (keep = fmtName start label type hlo default); \n\n")
                .indent()
                .addSourceCode("length label 4 \n")
                .addSourceCode("       start ");
             if (columnType.equalsIgnoreCase("N")) {
                 codeSegment
                 	.addSourceCode("$32; \n");
             } else {
                 codeSegment
                 	.addSourceCode("$").addSourceCode(String.valueOf(colLength)).addSourceCode("; \n");
             }            
            // With rows, the lookup is read and every key is output with label 1. Without rows,
            // the %else branch only sets the format's name, type and default, so the step has no
            // set statement and runs the final block once.
            codeSegment
            	.addSourceCode("%if &etls_hasRows %then \n")
            	.addSourceCode("%do; ")
            	.addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidRecords.comment.txt"))
            	.indent()
            	.addSourceCode("set " + lkpTableName + " end = eof; \n");
            
            // Numeric lookup keys are printed with 32. and left-aligned, the same way
            // genInvalidValuesValidation prints the checked value before calling input().
            if (columnType.equals("N")) {
                codeSegment
                    .addSourceCode("start = left(put(")
                    .addSourceCode(columnName)
                    .addSourceCode("," 
                                   + numFormatToUse
                                   + ")); \n");
            }
            else {
                codeSegment
                   .addSourceCode("start = " + columnName + "; \n");
            }
            codeSegment
            .addSourceCode("label = 1; \n")
            .addSourceCode( "fmtName = \"")
            .addSourceCode( formatName)
            .addSourceCode( "\"; \n")
            .addSourceCode( "type = \"I\"; \n")
            .addSourceCode( "default = ")
            .addSourceCode( String.valueOf(colLength))
            .addSourceCode( "; \n")
            .addSourceCode( "output; \n")
            
            .addSourceCode( "if eof then \n")
            .unIndent()
            .addSourceCode( "%end; ")
            .addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidRecords.comment.txt"))
            .addSourceCode("%else \n")
            .addSourceCode( "%do; \n")
            .indent()
            .addSourceCode( "fmtName = \"")
            .addSourceCode( formatName)
            .addSourceCode( "\"; \n")
            .addSourceCode( "type = \"I\"; \n")
            .addSourceCode( "default = ")
            .addSourceCode( String.valueOf(colLength))
            .addSourceCode( "; \n")
            .unIndent()
            .addSourceCode( "%end; \n\n")

            .addSourceCode( "do; " + " \n")
            .indent();
            // With blanks accepted, a "." key for numeric or an empty key for character is added
            // with label 1, so missing values pass the check. Example: a missing number printed
            // with 32. and left-aligned becomes ".".
            if ("Yes".equalsIgnoreCase(blanksValue)) {
                if (columnType.equalsIgnoreCase("N")) {
                    codeSegment
                    	.addSourceCode("start = \".\"; \n");
                } else {
                    codeSegment
                    	.addSourceCode("start = \"\"; \n");
                }
                codeSegment.addSourceCode("label = 1; \n")
                	.addSourceCode("output; \n");   
            } 
            // The "other" entry with label -1 catches every key not listed, so etls_valid_flg is 1
            // only for values found in the lookup or accepted blanks.
            codeSegment //create a startvalue not in lkp
            .addSourceCode("start = \"-9999999\"; \n")
            .addSourceCode("hlo = \"O\"; \n")
            .addSourceCode("label = -1; \n")
            .addSourceCode("output; \n")
            .unIndent()
            .addSourceCode("end; \n\n")

            .unIndent()
            .addSourceCode("run; \n\n")
            .addSourceCode("%if (&syserr gt 4) %then \n")
            .indent()
            .genGOTOError("STEP")
            .unIndent()
            .addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidDeleteDups.comment.txt"))
            .addSourceCode("proc sort data = ")
            .addSourceCode(WORK_FMT_TABLE)
            .addSourceCode(" nodupkey; \n")
            .indent()
            .addSourceCode("by start; \n")
            .unIndent()
            .addSourceCode("run; \n\n")
            .addSourceCode("%if (&syserr gt 4) %then \n")
            .indent()
            .genGOTOError("STEP")
            .unIndent()
            .addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidCreateFormat.comment.txt"))
            .addSourceCode("proc format cntlin = ")
            .addSourceCode(WORK_FMT_TABLE)
            .addSourceCode(" library = work; \n")
            .addSourceCode("run; \n\n")
            .addSourceCode("%if (&syserr gt 4) %then \n")
            .indent()
            .genGOTOError("STEP")
            .unIndent()

            .genTableDelete(WORK_FMT_TABLE); 
			// Restores validvarname only when this rule turned it on.
			if (bNeedValidvarnameReset) {
				codeSegment.genValidvarnameOptionReset();
			}

         
         // End iterate over Invalid grid rows
     }
     return codeSegment;
}

	
	//***************************************************
/**
 * @return CodeSegment of all the customValidationHandlers code
 */
protected ICodeSegment getCustomValidationCodeSegment(
	ICodeSegment parentCodeSegment, List lCustom, 
	boolean needExceptionTable, List ignoreColumnsList) 
	throws CodegenException 
{

	// Builds into a separate segment that shares the parent's generation environment; the caller
	// inserts it into the main data step later, after the flags are declared.
	CodeSegment codeSegment = new CodeSegment(
			parentCodeSegment.getCodeGenerationEnvironment(), m_oDVTModel, false);
         
    String name            = "";
    String condition       = "";
    String ifType          = "";
    List lColumnsToAssign      = null;
    DataValidationRecord customDVRecord_i       = null;
    String sSelectedAction = "";
    String sSelectedActionText = "";
    boolean bAddConditionToExcpRpt = false;
    // Must number translation formats exactly as genCustomFormats does, counting translation
    // sub-records in the same row and side order, or the generated code would reference formats
    // that were not built.
    int fmtCount = 0;
    
     // Iterate over custom conditions 
     for (int i = 0; i < lCustom.size(); i++)
     {         
         customDVRecord_i = (DataValidationRecord)lCustom.get(i);
         // The rule name labels report rows, and the condition is pasted as-is into the generated
         // if statement.
         name = customDVRecord_i.getEvent_Name();
         condition = customDVRecord_i.getExpression();
      
         // Two sets of cases for each custom condition
         for (int j=0;j<=1;j++)
         {
                // Each custom rule yields an if/else pair: the true side runs where the condition
                // holds, the false side otherwise, and both are emitted even when a side assigns
                // nothing.
                if (j == 0)
                { // TRUE
        			codeSegment
        				.addSectionComment(
        					MessageFormat.format(
        						RB.getStringResource("DataValidationCodegen.CustomValues.comment.txt"),
        						new String[] {name}
        						)
        					)
        				.addSourceCode("if (")
        				.addSourceCode(condition)
        				.addSourceCode(") then \n")
        				.addSourceCode("do; \n")
        				.indent();

                    ifType = 
                    	RB.getStringResource("DataValidationCodegen.CustomTrue.comment.txt");
                    lColumnsToAssign = customDVRecord_i.getCustomTrueTypeRecords();
                    sSelectedAction = 
                    	customDVRecord_i.getMetaAction(customDVRecord_i.getPropertyTrue_PS1_DefVal());
                    // Only the exact value Yes adds a report row for this side of the condition.
                    bAddConditionToExcpRpt =  
                    	"Yes".equals(customDVRecord_i.get_Property_TrueExceptionChkBox_DefVal());                                            
                }
                else
                { //FALSE
                	codeSegment
        				.addSourceCode("else \n")
        				.addSourceCode("do; \n")
        				.indent();

                    ifType = RB.getStringResource("DataValidationCodegen.CustomFalse.comment.txt");
                    lColumnsToAssign = customDVRecord_i.getCustomFalseTypeRecords();
                    sSelectedAction = 
                    	customDVRecord_i.getMetaAction(customDVRecord_i.getPropertyFalse_PS1_DefVal());;
                    bAddConditionToExcpRpt = 
                    	"Yes".equals(customDVRecord_i.get_Property_FalseExceptionChkBox_DefVal());                                                              
                }
                // The display text for the chosen action, used as x_action in the condition's
                // report row.
                sSelectedActionText = customDVRecord_i.getAction(sSelectedAction);

                if (lColumnsToAssign != null) {
                // Iterate over each column-setting sub-grid
                for (int k = 0; k < lColumnsToAssign.size();k++)
                {
                    DataValidationCustomConditionRecord oCustomRecord_k = 
                    	(DataValidationCustomConditionRecord)lColumnsToAssign.get(k);

                    // Set the column's value based on column-setting ACTN_TYPE
                    
                        // Verify set column exists
                    IColumn column = oCustomRecord_k.getSetColumn();  
                    
                    if (column == null)
                    {
                        throw new CodegenException(
                            RB.getStringResource(
                            "DataValidationCodegen.NoCustomColumn.error.txt"), 
                            	m_oDVTModel);
                    }
                    String columnName = column.getColumnName(codeSegment);
                    // Each assigned column is recorded once; the caller passes the list to
                    // isMappingNeeded and the mapping step, so their own attrib handling leaves
                    // these columns alone.
                    if (!ignoreColumnsList.contains(column)) {
                    	ignoreColumnsList.add(column);
                    }
                    // ASSIGN is "Expression" type
                    if (oCustomRecord_k.getAssign_Type() == DataValidationRecord.EXPRESSION_INT)  
                    {

                    	String expression = oCustomRecord_k.getExpression();
                        if (expression == null || expression.equals("")) {
                        	expression = (column.getType() == IColumn.TYPE_NUMERIC) ? "." : "\' \'";
                        }
                        codeSegment.addSourceCode(columnName)
                        	.addSourceCode(" = ")
                        	.addSourceCode(expression)
                        	.addSourceCode("; \n");
                    }
                    // if translate type
                    else
                    {  
                        // Apply the translation format generated earlier; also add
                        // messages to exceptions report if the value
                        // is not in the lookup table.
                        // Get settings for the subtable
                        boolean bAddTranslationNFToExcpRpt = 
                        	"Yes".equals(oCustomRecord_k.getProperty_TranslateExceptionChkBox_DefVal());
                        
                        boolean bSetValueToFlag =
							"Yes".equals(oCustomRecord_k.getProperty_SetValueToChkBox_DefVal());
                    
                        
                        // Get translation definition
                        IColumn fromColumn = oCustomRecord_k.getSourceColumn();
                        if (fromColumn == null)
                        {
                            throw new CodegenException(
                                RB.getStringResource("DataValidationCodegen.NoTransFrom.error.txt"), 
                                	m_oDVTModel);
                        }
                        IColumn toColumn = oCustomRecord_k.getTargetColumn();
                        if (toColumn == null)
                        {
                            throw new CodegenException(
                                RB.getStringResource("DataValidationCodegen.NoTransTo.error.txt"), 
                                	m_oDVTModel);
                        }
						
						//must decide in advance if we'll be numeric, char...
						//start decided earlier.
						String fromType = (fromColumn.getType() == IColumn.TYPE_CHARACTER) 
						   ? CHARACTER : NUMERIC;
						// Same type rules as genCustomFormats: a numeric to column means an
						// informat, otherwise the from column's type.
						String toType = (toColumn.getType() == IColumn.TYPE_CHARACTER) 
						   ? CHARACTER : NUMERIC;
						String formatType;
						
						if(toType.equals(NUMERIC)) {
							formatType = INFORMAT;
						}
						else {
							formatType = fromType;
						}
						// tempC or tempN keeps the value before translation, chosen by the set
						// column's type, so it can be compared and reported afterwards.
						String tempName = (column.getType() == IColumn.TYPE_CHARACTER)? "tempC" : "tempN";
						if (bAddTranslationNFToExcpRpt) {
        				codeSegment.addSourceCode(tempName)
        					.addSourceCode(" = ")
        					.addSourceCode(columnName)
        					.addSourceCode(";\n");
        			}
						// The trailing dot makes this a format reference; genCustomFormats
						// produced the same name without the dot, prefixed with $ for character
						// formats.
						String formatName = 
							"_" + String.valueOf(fmtCount).trim() + "cFMT" + ".";
						fmtCount += 1;
						if (formatType.equals(CHARACTER)) {
						   formatName = 
							 "$" + formatName;
						}
						// The set column's type, not the translation columns' types, decides how
						// results are converted back to fit it.
						String columnType = 
							(column.getType() == IColumn.TYPE_CHARACTER) ? CHARACTER : NUMERIC;
						// Six cases by format type and set column type; the first match wins.
						// Numbers are turned into left-aligned 32. text before a character key
						// lookup, and numeric results are read back with 32. when the set column
						// is numeric. Example: informat with a character column gives col =
						// left(put(input(col, _0cFMT.),32.)).
						if(formatType.equals(INFORMAT) && columnType.equals(CHARACTER)) {
							codeSegment.addSourceCode(columnName)
							 .addSourceCode(" = left(put(input(")
							 .addSourceCode(columnName)
							 .addSourceCode(", ")
							 .addSourceCode(formatName)
							 .addSourceCode("),32.)); \n");
						}
						else if(formatType.equals(INFORMAT)) {
							// Informat with a numeric column: the number is printed to text with
							// 32., left-aligned, then read through the informat, which returns the
							// translated number.
							codeSegment.addSourceCode(columnName)
							 .addSourceCode(" = input(")
							 .addSourceCode("left(put(")
							 .addSourceCode(columnName)
							 .addSourceCode(",32.)), ")
							 .addSourceCode(formatName)
							 .addSourceCode("); \n");
						}
						else if(formatType.equals(CHARACTER) && columnType.equals(NUMERIC)) {
							// Character format on a numeric column: the number goes through its
							// text form, is translated by the $ format, and the result is read
							// back as a number with 32.
							codeSegment.addSourceCode(columnName)
								 .addSourceCode(" = input(put(left(put(")
								 .addSourceCode(columnName)
								 .addSourceCode(",32.)), ")
								 .addSourceCode(formatName)
								 .addSourceCode("), 32.); \n");
						}
						else if(formatType.equals(NUMERIC) && columnType.equals(CHARACTER)) {
											// Numeric format on a character column: the text is
											// read as a number with 32. before the numeric format
											// prints the translation.
											codeSegment.addSourceCode(columnName)
								 .addSourceCode(" = put(input(")
								 .addSourceCode(columnName)
								 .addSourceCode(", 32.), ")
								 .addSourceCode(formatName)
								 .addSourceCode("); \n");
						}
						else if(columnType.equals(NUMERIC)) {
							//condition
											codeSegment.addSourceCode(columnName)
								 .addSourceCode(" = input(put(")
								 .addSourceCode(columnName)
								 .addSourceCode(", ")
								 .addSourceCode(formatName)
								 .addSourceCode("), 32.); \n");
						}
						else {
							codeSegment.addSourceCode(columnName)
								 .addSourceCode(" = put(")
								 .addSourceCode(columnName)
								 .addSourceCode(", ")
								 .addSourceCode(formatName)
								 .addSourceCode("); \n");
						}
        			// Unmatched values are detected after the assignment: with set-value-to they
        			// equal that fixed value, otherwise they are unchanged from the saved copy,
        			// since a value with no entry comes back as itself.
        			if (bAddTranslationNFToExcpRpt) {
        				//check that value isn't same as temp
        				
        				//If we are doing setValueTo for blanks, then we test for that first
    	                if (bSetValueToFlag){

    	                    String setValueTo = 
    	                    	oCustomRecord_k.getProperty_SetValueToTxtFld_DefVal();

    	                    if (setValueTo == null || setValueTo.equals(""))
    	                    	setValueTo = 
    	                    		(toType.equals(NUMERIC)) ? "." : "\"\"";
    	                    
    	                    codeSegment
    	                    	.addSourceCode("if ")
    	                    	.addSourceCode(columnName)
    	                    	.addSourceCode(" eq ")
    	                    	.addSourceCode(setValueTo)
    	                    	.addSourceCode(" then \n");
    	                } else {
    	                	codeSegment
    	                		.addSourceCode("if ")
    	                		.addSourceCode(columnName)
    	                		.addSourceCode(" eq ")
    	                		.addSourceCode(tempName)
    	                		.addSourceCode(" then \n");

    	                }
        				codeSegment.addSourceCode("do; \n")
        				.indent();
        				
        				
        				// The report row names the column and shows its old value; numeric old
        				// values are printed with 20. and compressed so no padding enters x_note.
        				if (needExceptionTable) {
        					codeSegment
                				.addSourceCode("x_column = \"")
                				.addSourceCode(column.getColumnName(false).replaceAll("\"", "\"\""))
                				.addSourceCode("\"; \n")
                				.addSourceCode("x_type = \"")
                				.addSourceCode(RB.getStringResource("DataValidationCodegen.CustomTransType.label.txt"))
                				.addSourceCode("\"; \n")
                				.addSourceCode("x_action = \"\"; \n")
                				.addSourceCode("x_note = \"")
                				.addSourceCode(column.getColumnName(false))
                				.addSourceCode(" = \" || ");	
        				
							if(column.getType() == IColumn.TYPE_CHARACTER) {
								codeSegment.addSourceCode(tempName)
									.addSourceCode("; \n");
							}
							else {
								codeSegment
								.addSourceCode("compress(put(")
								.addSourceCode(tempName)
								.addSourceCode(", 20.)); \n");
							}
	                				codeSegment
	                					.addSourceCode("output ")
	                					.addSourceCode(WORK_EXCEPTIONS_TABLE)
	                					.addSourceCode("; \n")
	                					.addSourceCode("x_note=\"\"; \n");
        				}
        				// The exception flag is raised even without an exceptions table, so abort
        				// and report logic still know an exception occurred.
        				codeSegment
        					.addSourceCode("i_excp = 1;\n")
        					.unIndent()
        					.addSourceCode("end; \n\n");
        			}
        			
        			}//end of process translationsubgrid
                }	// end iterate over custom sub-grid rows
	                // With no action chosen, the report row says so through the no-action text
	                // instead of an empty x_action.
	                if (bAddConditionToExcpRpt) {	
	                    if (sSelectedAction.length() <= 0) {
	                        sSelectedActionText = 
	                        	RB.getStringResource("DataValidationCodegen.NoAction.txt");
	                    }
		                if (needExceptionTable) {	 
	                	
		                	// A condition report row has an empty x_column, and its x_type
		                	// combines the rule name with the true or false label.
		                	codeSegment
		                		.addSourceCode("x_column = \"\"; \n")
		                		.addSourceCode("x_type = \"")
		                		.addSourceCode(name)
		                		.addSourceCode(": ")
		                		.addSourceCode(ifType)
		                		.addSourceCode("\"; \n")
		                		.addSourceCode("x_action = \"")
		                		.addSourceCode( sSelectedActionText)
		                		.addSourceCode("\"; \n")
		                		.addSourceCode("output ")
		                		.addSourceCode(WORK_EXCEPTIONS_TABLE)
		                		.addSourceCode("; \n\n");
		                	}
	                    codeSegment
	                    	.addSourceCode("i_excp = 1; \n");
	                }
	            
	                // A null action also sets i_move; MOVE marks the row for the error table and
	                // ABORT marks the run for abort, while other actions set neither flag.
	                if (sSelectedAction == null || sSelectedAction.equals("MOVE")) {
	                	codeSegment.addSourceCode("i_move = 1; \n");
	                }
	                else if (sSelectedAction.equals("ABORT")) {
	                	codeSegment.addSourceCode("i_abort = 1; \n");
	                }
	                
	                // The closing end of the true side echoes the condition in a comment so the
	                // generated if/else pair can be matched by eye.
	                if (j == 0) {
	                	codeSegment.unIndent()
	                		.addSourceCode("end;  /* if (")
	                		.addSourceCode(condition)
	                		.addSourceCode(") */" + "\n");
	                }
	                else {
	                	codeSegment.unIndent()
	                		.addSourceCode("end;  /* else */\n"); 
	                }
            }
         }
            // A blank line separates one custom rule's if/else block from the next.
            codeSegment.addSourceCode("\n");
         // End iterate over Custom grid rows
     }
     return(codeSegment);
}

	//***************************************************
	/**
	 * @return CodeSegment of all the missingValueHandlers code
	 */
	protected ICodeSegment genMissingValuesValidation(
	        ICodeSegment codeSegment, List lMissingValues, boolean needExceptionTable)
	   throws CodegenException
	{
	     DataValidationRecord missingHandler = null;
	
	     // Iterate over rows of Missing grid
	     for( int i = 0; i < lMissingValues.size(); i++)
	     {
	         missingHandler = (DataValidationRecord)lMissingValues.get(i);
	
	         // Set flag if they set:
	         // <Column> Missing;  ACTION_TYPE - e.g. Imported
	         String sSelectedActionText = missingHandler.getAction();
	         // getMetaAction turns the displayed action into a code; CHANGE, MOVE and ABORT
	         // produce extra code below, and any other code only flags and reports the row.
	         String sSelectedAction = missingHandler.getMetaAction(sSelectedActionText);
	         String expression = "";
	         // Verify missing column exists
	         IColumn column  = missingHandler.getColumn_FM1();
	         
	         if (column == null)
	         {
	             throw new CodegenException(
	                 RB.getStringResource("DataValidationCodegen.NoMissingColumn.error.txt"), 
	                 	m_oDVTModel);
	         }
	         String columnName = column.getColumnName(codeSegment);
	         codeSegment
				 	.addSectionComment(
						MessageFormat.format(
							RB.getStringResource("DataValidationCodegen.MissingValue.comment.txt"),
							new String[]{column.getColumnName(false)}
						)
					);

	
	         // Character columns are tested against an empty string and numeric columns against a
	         // dot, the two forms of missing.
	         if(column.getType() == IColumn.TYPE_CHARACTER) {
		         codeSegment
		         		.addSourceCode("if (")
		         		.addSourceCode(columnName)
		         		.addSourceCode(" eq \"\") then \n")
		         		.addSourceCode("do;\n\n");
		        }
		        else {
		        	codeSegment
		        		.addSourceCode("if (")
		        		.addSourceCode(columnName)
		        		.addSourceCode(" eq .) then \n")
		        		.addSourceCode("do;\n\n");
		        }
	         codeSegment.indent();
	
	         // For CHANGE the replacement expression gets a leading space, so it reads as a suffix
	         // of the action text in x_action.
	         if (sSelectedAction.equals("CHANGE")) {
	        	 expression = " " + missingHandler.getExpression(); 
	         } 
	         // The report row names the column and records the action with its expression; double
	         // quotes are doubled so they stay inside the generated string literal.
	         if (needExceptionTable) {
            	codeSegment
            		.addCommentLine(RB.getStringResource("DataValidationCodegen.ETLExceptionsSave.comment.txt"))
            		.addSourceCode("x_column = \"")
            		.addSourceCode(column.getColumnName(false).replaceAll("\"", "\"\""))
            		.addSourceCode("\";\n")
            		.addSourceCode("x_type = \"")
            		.addSourceCode(
            			RB.getStringResource("DataValidationCodegen.MissingException.msg.txt"))
            		.addSourceCode("\";\n")
            		.addSourceCode("x_action = \"")
            		.addSourceCode( sSelectedActionText) 
            		.addSourceCode(" ")
            		.addSourceCode(expression.replaceAll("\"", "\"\""))
            		.addSourceCode("\";\n")
            		.addSourceCode("output ")
            		.addSourceCode(WORK_EXCEPTIONS_TABLE)
            		.addSourceCode( ";\n\n");
	         }
	
	         // Set Flag
 	        codeSegment
 	        	.addCommentLine(RB.getStringResource("DataValidationCodegen.SetFlags.comment.txt"))
 	        	.addSourceCode("i_excp = 1;\n");
 	     
 	        // Every missing value raises i_excp before this point; the action then adds a move or
 	        // abort flag, or a replacement.
 	        if (sSelectedAction.equals("MOVE")) {
 	        	codeSegment.addSourceCode("i_move = 1;\n");
 	        }
 	        else if (sSelectedAction.equals("ABORT")) {
 		        codeSegment.addSourceCode("i_abort = 1;\n");
 	         } 
 	        else if (sSelectedAction.equals("CHANGE")){
	
 	        	// A CHANGE with a blank expression leaves the value as it is, so no assignment of
 	        	// an empty right-hand side is generated.
 	        	if (!expression.trim().equals("")) {
		        	codeSegment
		        		.addCommentLine(
		        			MessageFormat.format(
		        				RB.getStringResource("DataValidationCodegen.ResetValue.comment.txt"),
		        				new String[] {column.getColumnName(false)}
		        			)
		        		)
		        		.addSourceCode(columnName)
		        		.addSourceCode(" = ")
		        		.addSourceCode(expression)
		        		.addSourceCode(";\n");
		         }
	         }
	         // The end statement carries a comment naming the column, pairing it with its if test
	         // in the generated code.
	         codeSegment
	         	.unIndent()
	         	.addSourceCode("\n")
	         	.addSourceCode("end;  ")
				.addCommentLine(
					MessageFormat.format(
						RB.getStringResource("DataValidationCodegen.ColumnIsMissing.comment.txt"),
						new String[] {column.getColumnName(false)}
					)
				)
				.addSourceCode("\n");
	         
	         
	         // End iterate over Missing grid rows
	     }
	     return(codeSegment);
	}


	//***************************************************
	/**
	 * Called once per invalid handler in the grid.
	 * Prepares validation code followed by resolution code.
	 * NOTE: error_method usage should match genMissingValuesValidation
	 * 
	 * @return ICodeSegment includes code for all Invalid values handlers
	 * passed.
	 */
	protected ICodeSegment genInvalidValuesValidation(
		        ICodeSegment codeSegment, List lInvalidValues,
		        String targetDSName, boolean needExceptionTable) throws CodegenException 
	{
	    String columnName = "";
	    String unquotedColumnName = "";
	    
	    DataValidationRecord invalidHandler = null;
	    String sSelectedAction = "";
	    String sSelectedActionText = "";
	    String sExpression = "";
	
	    // Iterate over rows of Invalid values grid
	    for( int i = 0; i < lInvalidValues.size(); i++)
	    {
	        invalidHandler = (DataValidationRecord)lInvalidValues.get(i);
	
	        // Check followup action
	        sSelectedActionText = invalidHandler.getAction();
	        // Recomputed for each rule; the expression is cleared first so a CHANGE rule's
	        // expression does not carry into the next rule.
	        sSelectedAction = invalidHandler.getMetaAction(sSelectedActionText);
	        sExpression = "";
	        
	        //Doesn't matter if it has values, only if relevant for the action
	        if (sSelectedAction.equals("CHANGE")) {
	        	sExpression = invalidHandler.getExpression();
	        	sSelectedActionText += " ";
	        	sSelectedActionText += sExpression;
	        	sSelectedActionText = sSelectedActionText.replaceAll("\"", "'");
	        }
	    
	        // Validate column; for invalid values the column must be set
	        //   <column name> <invalid values><NOT> in <table with values>	
	        IColumn column = invalidHandler.getColumn_FM1();
	        
	        if (column == null)
	        {
	            throw new CodegenException(
	                RB.getStringResource("DataValidationCodegen.NoInvalidColumn.error.txt"), 
	                	m_oDVTModel);
	        }
	        
	        // The segment-aware name is used in code, while the plain name with doubled quotes
	        // goes into report text.
	        columnName = column.getColumnName(codeSegment);
	        unquotedColumnName = column.getColumnName(false).replaceAll("\"", "\"\"");
	        String columnType = (column.getType() == IColumn.TYPE_CHARACTER) ? CHARACTER : NUMERIC;
                     
	        // Matches the index-based name from genInvalidValuesFormats, with a trailing dot to
	        // make it a format reference; both methods must receive the same list in the same
	        // order.
	        String formatName = "_" + String.valueOf(i).trim() + "iFMT" + ".";
                     
	        String exceptionType = 
	        	RB.getStringResource("DataValidationCodegen.InvalidException.msg.txt");
	        
	        codeSegment
	        	.addSectionComment(
	        		MessageFormat.format(
	        			RB.getStringResource("DataValidationCodegen.InvalidColumn.comment.txt"), 
	        			new String[]{unquotedColumnName}
	        		)
	        	)
	        	.addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidApplyFormat.comment.txt"));
	        
	        // Applies the invalid-value informat. Numeric columns are first printed with 32. and
	        // left-aligned, as the start values were built. Example: the value 5 becomes "5",
	        // which reads as 1 if it was a lookup key and as -1 through the "other" entry if not.
	        codeSegment.addSourceCode("etls_valid_flg = input(");
	        if (columnType.equals(NUMERIC)) {
	        	codeSegment.addSourceCode("left(put(").addSourceCode(columnName)
					.addSourceCode(",32."+ ")" + ")");
	        }
	        else {
	        	codeSegment.addSourceCode(columnName);
	        }
	        codeSegment.addSourceCode(", ").addSourceCode(formatName).addSourceCode("); \n\n");
	        // Any result other than 1, including -1 from the "other" entry, counts as invalid.
	        codeSegment.addSourceCode("if (etls_valid_flg ne 1) then \n");
	        
	        codeSegment
	        	.addSourceCode("do; ")
	        	.addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidFoundInvalid.comment.txt"))
	        	.addSourceCode("\n")
	        	.indent()
	        	.addCommentLine(RB.getStringResource("DataValidationCodegen.SetFlags.comment.txt"))
	        	.addSourceCode("i_excp = 1; \n");
	        
	        // x_row is set here from _n_ again, so the report row carries the current input row
	        // even if custom code earlier in the step changed x_row.
	        if (needExceptionTable) {
	        	codeSegment
	        		.addSourceCode("\n")
	        		.addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidUpdateExcp.comment.txt"))
	        		.addSourceCode("x_row    = _n_; \n")
	        		.addSourceCode("x_column = \"")
	        		.addSourceCode(unquotedColumnName)
	        		.addSourceCode("\"; \n")
	        		.addSourceCode("x_type   = \"")
	        		.addSourceCode(exceptionType)
	        		.addSourceCode("\"; \n")
	        		.addSourceCode("x_action = \"")
	        		.addSourceCode(sSelectedActionText)
	        		.addSourceCode("\"; \n")
	        		.addSourceCode("output ")
	        		.addSourceCode(WORK_EXCEPTIONS_TABLE)
	        		.addSourceCode("; \n\n")
	        	;
	        }
			// MOVE and ABORT only set flags for the exception handling added later in the step;
			// CHANGE with an expression replaces the value directly.
			if (sSelectedAction.equals("MOVE")) {
				codeSegment.addSourceCode("i_move = 1; \n\n");
			}
			else if (sSelectedAction.equals("ABORT")) {
				codeSegment.addSourceCode("i_abort = 1; \n\n");
			}
			else if (sSelectedAction.equals("CHANGE") && sExpression.length() > 0){
				codeSegment
					.addSourceCode(columnName)
					.addSourceCode(" = ")
					.addSourceCode(sExpression)
					.addSourceCode("; \n\n");
			}
			codeSegment
				.unIndent()
				.addSourceCode("end; ")
				.addCommentLine(RB.getStringResource("DataValidationCodegen.InvalidFoundInvalid.comment.txt"))
				.addSourceCode("\n");
		}

	    return(codeSegment);
	}

	//***************************************************
	/**
	 * Called once per dup record in the grid.
	 * @param keepList List the source & target names for keep, in etc/
	 * @param errorDSName ErrorTable override.  If blank, then use defaul table else use incoming table
	 * @param needExceptionTable boolean Set if excp rpt will be used.
	 * @return CodeSegment of all the duplicateValueHandlers code
	 */
	  protected ICodeSegment genDuplicateValuesValidation(
		        ICodeSegment codeSegment, List lDuplicateValues, 
		        String keepList, IPhysicalTable oTransformSourceTable,
		        IPhysicalTable oTransformTargetTable, String selectList, 
		        String tempTargetDSName,
				String errorDSName, boolean needExceptionTable, 
				boolean createView, boolean bIsMappingStepNeeded)
		throws BadLibraryDefinitionException, CodegenException, 
			RemoteException, MdException, ServerException, 
				BadServerDefinitionException {
		
		// Source options keep their parentheses for set statements; target options are taken
		// without them so they can be merged into option lists and join references.
		String targetTableFullName =  
	    	oTransformTargetTable.getFullNameQuotedAsNeeded(codeSegment);
		String sourceDSOptionsWithParens = 
				m_oDVTModel.getTableOptionObject(oTransformSourceTable, true).
				getTableOptions(true, codeSegment.getCurrentServer());
		String targetDSOptionsNoParens = 
			m_oDVTModel.getTableOptionObject(oTransformTargetTable, false).
			getTableOptions(codeSegment.getCurrentServer());

	     boolean        move               = false;
	     boolean        moveall            = false;
		DataValidationRecord duplicateHandler       = null;
		// Iterate over rows of Duplicate values grid
		if (lDuplicateValues.size() > 0) {
			codeSegment.addSectionComment(
				RB.getStringResource("DataValidationCodegen.Duplicates.comment.txt"));
		}
		// Each duplicate rule is one pass over the data; only the last pass may check the target
		// table and write the final output. Example: with three rules, passes 0 and 1 check the
		// source only and pass 2 may do the target check.
		int lastDup = lDuplicateValues.size() - 1;
	  	for( int i = 0; i <= lastDup; i++)
	  	{ boolean doTableCheck = (i == lastDup);
	         move = false;
	         moveall = false;
	 
	  		duplicateHandler = 
	  			(DataValidationRecord)lDuplicateValues.get(i);
	     
	         // Handle selected action
	         String sSelectedActionText = duplicateHandler.getAction();
	         String sSelectedAction = 
	         	duplicateHandler.getMetaAction(sSelectedActionText);
	         
	         /* Table check only occcurs if this is the last dupkey column 
			   in the grid and the users check manually checked, 
			   and it is in the base data.
	    	 */
	         String selectedDupTablesToCheck = 
	        	 duplicateHandler.getPropertyTablesToCheck_MetaValue();
	
	         // Get "by" (consolidation column) 
	         List lByColumns = duplicateHandler.getColumnList_FM1();
	        
	         // A duplicate rule without key columns is rejected, since the by statement would be
	         // empty.
	         if (lByColumns.isEmpty())
	         {
	             throw new CodegenException(
	                 RB.getStringResource("DataValidationCodegen.Duplicates.NoByColumns.msg.txt"), 
	                 	m_oDVTModel);
	         }
	         
	         // The quoted key list goes into by statements; the unquoted copy goes into comments
	         // and the x_column report text.
	         String sByColumns = 
	        	 codeSegment.makeColumnList(lByColumns, false, "   ", false, " ", "", 
					codeSegment.isQuoting(), "", false).trim();
	         List lUnquotedByCols = new ArrayList();
	         for (int j=0;j < lByColumns.size(); j++) {
	        	 lUnquotedByCols.add( ((IColumn)lByColumns.get(j)).getColumnName(false));
	         }
	         String sUnquotedByCols = 
	        	 codeSegment.makeColumnList(lUnquotedByCols, false, "   ", false, " ", "", 
						false, "", false).trim();
	         String lastColumn = null; //see later

			// Takes the last non-null key column, whose first. and last. variables mark the
			// boundaries of a whole key group when the data is sorted by all keys.
			for (int j=lByColumns.size()-1; j >= 0; j--) {
        		IColumn column = (IColumn)lByColumns.get(j);
        		if (column != null) {
             		 lastColumn = column.getColumnName(codeSegment);
             		 break;
        		}
        	}

		    // Each pass reads its own action, independent of the other passes; MOVE keeps one row
		    // per group, while MOVEALL moves all of them.
		    move = sSelectedAction.equals("MOVE");
		    moveall = sSelectedAction.equals("MOVEALL");
	        boolean abort = sSelectedAction.equals("ABORT");

        
		     codeSegment
		     	.addCommentLine(
		     		MessageFormat.format(
		     			RB.getStringResource("DataValidationCodegen.Duplicates.Heading.comment.txt"),
		     			new String[]{"Source", sUnquotedByCols.trim()}));
	
		     // Pass labels are added only when there are at least two passes, calling the last one
		     // final.
		     if (lastDup > 0) {
				 codeSegment
				 	.addCommentLine((i == lastDup)
						? "Final duplicate check...\n":
				     	"Duplicate check " + i + "...\n");
			}
	
		     // With an exceptions table, the first pass copies the source into the work source
		     // table with x_row=_n_, so later report rows can refer to original row numbers.
		     if (needExceptionTable) { /* 
		     	The actual x_row value is irrelevant, but the row number is needed internally
				in macro building fmt list.
				This occurs before dup in original order.
				The second call of this and later always start with the output at the top of dup.
		    	*/
		     	if (i == 0) {
		     		codeSegment
			     		.addCommentLine(RB.getStringResource("DataValidationCodegen.CreateRow.comment.txt"))
			     		.addSourceCode("data ")
			     		.addSourceCode(WORK_SOURCE_TABLE);
		
		     		codeSegment
		     			.addSourceCode("; \n")
		     			.indent()
		     			.addSourceCode("set &etls_Source")
		     			.addSourceCode((sourceDSOptionsWithParens.length() > 0)
		     					? sourceDSOptionsWithParens : "")
						.addSourceCode("; \n")
		            	.addSourceCode("attrib x_row length=8 label=\"Row Number\"; \n")
		            	.addSourceCode("x_row = _n_; \n")
		            	.unIndent()
		            	.addSourceCode("run; \n\n");
		     }
		            
		         // Sort source data
		
		     codeSegment.addCommentLine(RB.getStringResource(
		    		 "DataValidationCodegen.Sort.comment.txt"));
		     
		     // The first pass sorts the work copy in place; later passes sort the previous pass's
		     // output into it, which still carries x_row because non-final passes keep it.
		     if (i == 0) {
		    	 codeSegment
			    	.addSourceCode("proc sort data = ")
			     	.addSourceCode(WORK_SOURCE_TABLE);
		     } else {
		    	 codeSegment
			     	.addSourceCode("proc sort data = &etls_source out= ")
			    	.addSourceCode(WORK_SOURCE_TABLE);
		     }
		     codeSegment.addSourceCode("; \n");
		} else {
			codeSegment
				.addCommentLine(RB.getStringResource("DataValidationCodegen.Sort.comment.txt"))
				.addSourceCode("proc sort data = &etls_Source out = ")
				.addSourceCode(WORK_SOURCE_TABLE)
				.addSourceCode("; \n");
		          }
             	
		// Adding x_row as the last sort key orders each key group by original row, so the row a
		// MOVE keeps is the earliest one in the source.
		codeSegment
			.indent()
			.addSourceCode("by ")
			.addSourceCode(sByColumns);
		if (needExceptionTable) { 
		         	codeSegment.addSourceCode(" x_row");
		     }
		codeSegment
			.addSourceCode(";\n")
			.unIndent()
			.addSourceCode("run; \n\n");
		        		
		// Table check is optional; with mapping the Table
		//  loader will run later (that is, it was set up 
		//  previously in the last dupvalue)
		if (doTableCheck && !bIsMappingStepNeeded) tempTargetDSName = targetTableFullName;

		codeSegment.genTableDelete(tempTargetDSName);
		        
		 // A moving pass writes the error table as well, so it cannot be a view; a run-time note
		 // says so and the view clause is left off.
		 if (createView && (move || moveall))  {
		       codeSegment.genPercentPutStatement(
	              RB.getStringResource(
	              "DataValidationCodegen.NoView.comment.sasmacro.notrans"))
	              .addSourceCode("\n");   
		 }
		        
		codeSegment
			.addSourceCode("data ")
			.addSourceCode(tempTargetDSName)
			.addSourceCode("\n")
			.addSourceCode("        (")
			.addSourceCode(keepList);

			// x_row is kept on non-final passes so the next pass can sort and report by it, and on
			// a final TARGET pass so the target join can report it.
			if ((!doTableCheck || selectedDupTablesToCheck.equals("TARGET")) &&
				needExceptionTable) {
				codeSegment.addSourceCode(" x_row");
			}

		/* If there is table check and no mapping step say to run the last check 
		    then we need DS opts to persist.
		    Using targetDSoptions means merge option check exists and it must persist.
		    Target DS opts only on last dup, so this won't effect earlier checks.
		 */
		 if (doTableCheck && tempTargetDSName.equals(targetTableFullName) && 
				 targetDSOptionsNoParens.length() > 0 &&
				 (!(move || moveall) || 
				 !selectedDupTablesToCheck.equals("TARGET"))) {
			 codeSegment.addSourceCode(
				 " " + targetDSOptionsNoParens);
		 }

		 codeSegment.addSourceCode(")\n");
		        
		// Moving passes also write the error table, with the same kept columns as the main output.
		if (move || moveall) {
			codeSegment
		     	.addSourceCode("     ")
		     	.addSourceCode(WORK_ERROR_TABLE)
		     	.addSourceCode("\n")
		     	.addSourceCode( "        (" +
		     			keepList.toString() + ")");
		}
		     
		// Duplicate report rows go to the work dups table and are appended to the exceptions table
		// after the step.
		if (needExceptionTable) {
		         codeSegment
		         	.addSourceCode("\n")
		         	.addSourceCode("     ")
		         	.addSourceCode(WORK_DUPS_TABLE)
		         	.addSourceCode("\n")
		         	.addSourceCode("        (keep = x_row x_column x_type x_action x_note)");
		     }
		        	
		 if (createView && !move && !moveall) {
	           codeSegment.addSourceCode("\n"
	                         + " / view = " + tempTargetDSName);
	     }
		        
		// The by statement defines the key groups that the first. and last. tests below rely on.
		codeSegment
			.addSourceCode(";\n\n")
			.indent()
			.addSourceCode("set ")
			.addSourceCode(WORK_SOURCE_TABLE)
			.addSourceCode(" end=eof;\n")
			.addSourceCode("by ")
			.addSourceCode(sByColumns)
			.addSourceCode(";\n\n");
		                               
		// x_type, x_action and x_column are the same for every report row of a pass, so they are
		// retained once rather than set per row.
		if (needExceptionTable) {
		     genExcpColumns(codeSegment);
		          
		     codeSegment.addSourceCode("retain x_type \"")
		     	.addSourceCode(RB.getStringResource("DataValidationCodegen.DuplicateException.msg.txt"))
		     	.addSourceCode("\";\n")

		     	.addSourceCode("retain x_action \"")
		     	.addSourceCode(sSelectedActionText)
		     	.addSourceCode("\"; \n")

		     	.addSourceCode("retain x_column \"")
		     	.addSourceCode(sUnquotedByCols.replaceAll("\"", "\"\""))
		     	.addSourceCode("\"; \n\n");
		     }
	
	
		          
			// Flags start from the macro variables so the pass continues the state left by earlier
			// steps; once a flag is 1 it stays 1.
			if (abort) {
		     	codeSegment.addSourceCode("retain i_abort &m_abort; \n");
		     }
			codeSegment.addSourceCode("retain i_excp &m_excp; \n\n");
			// Builds x_note from the key values. Example with keys ID numeric and NAME character:
			// "ColumnValues:" || " ID=" || compress(put(ID,15.)) || " NAME=" || trim(left(NAME)).
			// The note stays empty without an exceptions table.
			StringBuffer note = new StringBuffer();
		     if (needExceptionTable) { 
		         note = new StringBuffer("x_note = \"ColumnValues:\"");
		         for (int j=0; j < lByColumns.size(); j++)
		               {
		               IColumn column = (IColumn)lByColumns.get(j);
	
		            if (column == null)
		                {
		               throw new CodegenException(
		                       RB.getStringResource(
		                       "DataValidationCodegen.NoDuplicateColumn.error.txt"), 
		                       m_oDVTModel);
		                }
		            
		            String columnName = column.getColumnName(codeSegment).trim();
		                                   
		            note.append(" || \n         \" ")
		               .append(column.getColumnName(false).replaceAll("\"", "\"\""))
		               .append("=\" || ");
		            
		            if (column.getType() == IColumn.TYPE_CHARACTER) {
		            	note.append("trim(left(" + columnName + "))");
		            } else {
		            	 note.append("compress(put(" + columnName + ",15.))");
		            }
		         }
		     }
			 // A quoted name literal such as 'my col'n has its opening quote moved in front of the
			 // prefix, giving 'first.my col'n, so the first. and last. references stay valid.
			 String startingQuote = "";
	         String tempLastColumn = lastColumn;
	         if (lastColumn.startsWith("\'")) {
	        	startingQuote = "\'";
	         } else if (lastColumn.startsWith("\"")) {
	        	 startingQuote = "\"";
	         }
	         if (startingQuote.length() > 0) {
	        	tempLastColumn = lastColumn.substring(1);
	         }
		    // A row that is not both first and last of its group belongs to a group of two or more
		    // rows with equal keys, so every row of such a group is treated as a duplicate.
		    codeSegment
		    	.addSourceCode("if not (")
		    	.addSourceCode(startingQuote)
		    	.addSourceCode("first.")
		    	.addSourceCode(tempLastColumn)
		    	.addSourceCode(" and \n")
				.addSourceCode("        ")
		    	.addSourceCode(startingQuote)
		    	.addSourceCode("last.")
		    	.addSourceCode(tempLastColumn)
		    	.addSourceCode(") then \n")
				.addSourceCode("do; \n\n").indent();
		             
		         if (needExceptionTable) {
		          codeSegment
		          	.addCommentLine(RB.getStringResource("DataValidationCodegen.ETLExceptionsSave.comment.txt"))
		          	.addSourceCode(note.toString()) 
		          	.addSourceCode(";\n\n")
		          	.addSourceCode("output ")
		          	.addSourceCode(WORK_DUPS_TABLE)
		          	.addSourceCode("; \n\n");

		          }
		     

		      
		          // Need to keep one of group when doing move, 
		          // others go to other table  
              
		      if (move) {
				// With MOVE the first row of each duplicate group stays in the output and the rest
				// go to the error table; the else opened here is closed by the unindent below.
				codeSegment
					.addSourceCode("if ")
					.addSourceCode(startingQuote)
					.addSourceCode("first.")
					.addSourceCode(tempLastColumn)
					.addSourceCode(" then \n").indent()
					.addSourceCode("output ")
					.addSourceCode(tempTargetDSName)
					.addSourceCode(";  ")
					.addCommentLine(RB.getStringResource("DataValidationCodegen.MoveOne.comment.txt"))
					.unIndent()
					.addSourceCode("else \n").indent();
			}
		      
		      // MOVEALL sends every row of the group to the error table; ABORT only raises the
		      // flag, leaving all rows in the output.
		      if (move || moveall) {
				codeSegment
					.addSourceCode("output ")
					.addSourceCode(WORK_ERROR_TABLE)
					.addSourceCode(";  ")
					.addCommentLine(RB.getStringResource("DataValidationCodegen.MoveToError.comment.txt"))
					.addSourceCode("\n");
				if (move) codeSegment.unIndent();
			} else if (abort) {
				codeSegment
					.addCommentLine(RB.getStringResource("DataValidationCodegen.SetFlags.comment.txt"))
					.addSourceCode("\n")
					.addSourceCode("i_abort=1; \n");
			}
		      

				
				// Error flags
				codeSegment
					.addSourceCode("i_excp = 1; \n\n")
					.unIndent()
					.addSourceCode("end; ")
					.addCommentLine(RB.getStringResource("DataValidationCodegen.DuplicateValue.comment.txt"))
					.addSourceCode("\n")
					.addCommentLine(RB.getStringResource("DataValidationCodegen.MoveToOutput.comment.txt"))
					.addSourceCode("else \n")
					.indent()
					.addSourceCode("output ")
					.addSourceCode(tempTargetDSName)
					.addSourceCode("; \n\n")
					.unIndent();

		 

		    	// Call symputs 
		    	codeSegment
		    		.addSourceCode("if eof then \n")
		    		.addSourceCode("do; \n")
		    		.indent()
		    		.addCommentLine(RB.getStringResource("DataValidationCodegen.CreateFlags.comment.txt"))
					.addSourceCode("call symput(\"m_excp\", put(i_excp, 1.)); \n");
		    	// At end of file the retained flags are copied back to m_excp and m_abort, so the
		    	// next pass and the abort check see them.
		    	if (abort) {
		    		codeSegment.addSourceCode("call symput(\"m_abort\", put(i_abort, 1.)); \n");
		    	}

		        		
		        codeSegment
		        	.unIndent()
		        	.addSourceCode("end; \n\n")
		        	.unIndent()
		        	.addSourceCode("run; \n\n")
		        	.genRCSetCall("&syserr");

		    

			// The force option lets the append go ahead even when the two tables' columns differ.
			if (needExceptionTable) {
		        codeSegment
		        	.addCommentLine(RB.getStringResource("DataValidationCodegen.UpdateExceptions.comment.txt"))
		        	.addSourceCode("proc append base=")
		        	.addSourceCode(WORK_EXCEPTIONS_TABLE)
		        	.addSourceCode(" data=")
					.addSourceCode(WORK_DUPS_TABLE)
					.addSourceCode(" force; \n")
		        	.addSourceCode("run; \n\n");
			}
	
		/******************************************************************
		 * COMMON END OF DUP CODE                                        *
		 ******************************************************************/
		    if (move || moveall) {
				// The rows this pass moved are copied into the user's error table before the work
				// error table is deleted below.
				ValidationUtil.genUpdateErrorTable(codeSegment,WORK_ERROR_TABLE,errorDSName);
			}


	     // Holds the work tables this pass no longer needs; the work source table is always
	     // deleted, and the others only when this pass created them.
	     List tempTablesToDelete = new ArrayList(3);
	         if (needExceptionTable) tempTablesToDelete.add(WORK_DUPS_TABLE);

	     tempTablesToDelete.add(WORK_SOURCE_TABLE);
			if (move || moveall) tempTablesToDelete.add(WORK_ERROR_TABLE);
			codeSegment
				.addCommentLine(RB.getStringResource("DataValidationCodegen.DeleteTempTables.comment.txt"))
				.genTableDelete(tempTablesToDelete);

		    // The next pass or the mapping step reads this pass's output.
		    codeSegment
		    	.addSourceCode("%let etls_Source=")
		    	.addSourceCode(tempTargetDSName)
		    	.addSourceCode(";\n\n");

		    // The target check runs only on the last pass and only when TARGET was chosen. It
		    // finds the table of the next table loader in the job and, when one exists, makes it
		    // readable first.
		    if (doTableCheck && selectedDupTablesToCheck.equals("TARGET")) {

				IPhysicalTable nextTableLoaderTargetTable = null;
				try {
						nextTableLoaderTargetTable = m_oDVTModel.getNextPhysicalTable(null);
				if (nextTableLoaderTargetTable != null) {
						nextTableLoaderTargetTable.genAccessPath(codeSegment, true,-1,
								codeSegment.getRuntimeStatsConnectMacros(codeSegment, false),
								codeSegment.isRunStatisticsEnabled(),
								codeSegment.isRunTableStatisticsEnabled(),null);
				}
				} catch (MdException e) {
						throw new CodegenException(e, nextTableLoaderTargetTable);
				} catch (BadLibraryDefinitionException e) {
						throw new CodegenException(e, nextTableLoaderTargetTable);
				} catch (BadServerDefinitionException e) {
						throw new CodegenException(e, nextTableLoaderTargetTable);
				} catch (RemoteException e) {
						throw new CodegenException(e, nextTableLoaderTargetTable);
				} catch (ServerException e) {
						throw new CodegenException(e, nextTableLoaderTargetTable);
				}

		        if (nextTableLoaderTargetTable != null) {
					
					codeSegment
							.addCommentLine(
									MessageFormat.format(
											RB.getStringResource("DataValidationCodegen.Duplicates.Heading.comment.txt"),
											new String[]{"Source+Target", sUnquotedByCols}));
					
					// The loader table's name, requested without quoting, used both in the
					// existence test and in the proc sql from clause.
					String loaderTableName = 
		        		nextTableLoaderTargetTable.getFullNameQuotedAsNeeded(
		        				codeSegment.getCurrentServer(), false, false);
		        
					// If the loader's table exists, proc sql inner-joins it with the current rows
					// on all keys, so work.etls_Errors receives the loader's rows whose keys also
					// appear in the incoming data.
					codeSegment
						.addCommentLine(RB.getStringResource("DataValidationCodegen.Exist.comment.txt"))
			            .genTableExist(loaderTableName, "etls_exist")     
						.addSourceCode("%if &etls_exist > 0 %then \n")
						.addSourceCode("%do;  ")
			            .addCommentLine(RB.getStringResource("DataValidationCodegen.TargetExists.comment.txt"))
			            .indent()
			            .addCommentLine(RB.getStringResource("DataValidationCodegen.SQL.comment.txt"))
			            .addSourceCode("proc sql;\n")
			            .indent()
			            .addSourceCode("create table ")
			            .addSourceCode(WORK_ERROR_TABLE)
			            .addSourceCode(" as \n")
			            .indent()
						.addSourceCode(selectList);
		            if (needExceptionTable) {
		               codeSegment.addSourceCode(", x_row");
		        }
			    codeSegment
		            .addSourceCode("\n")
		            .indent()
		            .addSourceCode("from ")
		            .addSourceCode(loaderTableName)
		            .addSourceCode(
		            	nextTableLoaderTargetTable.getReadTableOptions(true)
		            	+ " as t \n")
		            .addSourceCode("       inner join \n")
		            .addSourceCode("     &etls_Source")
				   .addSourceCode((tempTargetDSName.equals(targetTableFullName)) &&
					  		targetDSOptionsNoParens.length() > 0 
				   ? "(" + targetDSOptionsNoParens + ")" : "")
				   .addSourceCode(" as s \n");
		        // Example: keys ID and REGION give "on t.ID = s.ID and t.REGION = s.REGION", with
		        // a line break between the conditions.
		        StringBuffer onClause = new StringBuffer("on ");
					for (int j=0; j < lByColumns.size(); j++)
		            {
				    	IColumn column = (IColumn)lByColumns.get(j);
		        
					    if (column == null)
		                {
		                    throw new CodegenException(
		                        RB.getStringResource("DataValidationCodegen.NoDuplicateColumn.error.txt") , 
		                            m_oDVTModel);
		                }
		        
		                String columnName = column.getColumnName(codeSegment).trim();
		               if (j > 0) 
		                onClause.append(" and \n   ");
		                onClause.append("t.").append(columnName).append(" = s.").append(columnName);
		            }
					codeSegment
						.addSourceCode(onClause.toString())
			            .addSourceCode("\n")
		            .unIndent()
		            .unIndent()
			            .addSourceCode("; \n")
			            .unIndent()
			            .addSourceCode("quit; \n\n")
						.genRCSetCall("&sqlrc");
	                // Matches are added to the user's error table without x_row, which belongs
	                // only to the exceptions report.
	                if (move || moveall) {
	                	StringBuffer errTable = new StringBuffer(WORK_ERROR_TABLE);
	                	if (needExceptionTable) errTable.append(" (drop = x_row)");
						ValidationUtil.genUpdateErrorTable(codeSegment, 
								errTable.toString(), errorDSName);
					}
		        // Report rows are rebuilt from the matches. The eof block sets the flags only when
		        // the join found rows, because a data step reading an empty table stops at its
		        // first set statement.
		        if (needExceptionTable) {
						codeSegment
			            	.addSourceCode("data ")
			            	.addSourceCode(WORK_DUPS_TABLE)
			            	.addSourceCode(" (keep = x_row x_column x_type x_action x_note);\n\n")
			            	.indent()
							.addSourceCode("set ")
							.addSourceCode(WORK_ERROR_TABLE)
							.addSourceCode(" end=eof; \n")
							.addCommentLine(RB.getStringResource("DataValidationCodegen.ETLExceptionsColumns.comment.txt"));
		        	genExcpColumns(codeSegment);
		        codeSegment
		            	.addSourceCode("retain x_type \"")
		            	.addSourceCode(RB.getStringResource("DataValidationCodegen.DuplicateException.msg.txt"))
		            	.addSourceCode("\";\n")
		            	.addSourceCode("retain x_action \"")
		            	.addSourceCode(sSelectedActionText)
		            	.addSourceCode("\";\n\n")
		            	.addSourceCode("x_column = \"")
		            	.addSourceCode(sUnquotedByCols.replaceAll("\"", "\"\""))
		            	.addSourceCode("\"; \n")
		            	.addSourceCode(note.toString())
		            	.addSourceCode("; \n\n")
		            	.addSourceCode("if eof then \n")
		            	.addSourceCode("do; \n")
		            	.indent()
		            	.addSourceCode("call symput(\"m_excp\", \"1\"); \n");
		          	if (abort) {
				    	codeSegment.addSourceCode("call symput(\"m_abort\", \"1\"); \n");
				    }
					codeSegment
			            .unIndent()
			            .addSourceCode("end; \n")
			            .unIndent()
			            .addSourceCode("  run; \n\n");
		        codeSegment
		            	.addCommentLine(RB.getStringResource("DataValidationCodegen.UpdateExceptions.comment.txt"))
		            	.addSourceCode("proc append base=")
		            	.addSourceCode(WORK_EXCEPTIONS_TABLE)
		            	.addSourceCode(" data=")
		            	.addSourceCode(WORK_DUPS_TABLE)
		            	.addSourceCode(" force; \n")
		            	.addSourceCode("run; \n\n");
				} else 	{//Set the flags from the error table row count
					codeSegment.genGetNumRows(WORK_ERROR_TABLE, null,
							"etls_hasRows", false, "1")
					.addSourceCode("%if &etls_hasRows %then \n")
					.addSourceCode("%do; \n").indent()
	              	.addSourceCode("%let m_excp = 1; \n");

					if (abort) {
			    		codeSegment.addSourceCode("%let m_abort = 1; \n");
			    	}
			    	codeSegment.unIndent()
			    	.addSourceCode("%end; \n\n");
				}

	                // For moving rules, the matched keys are reduced to one row per key, dropping
	                // x_row and ETL_Error_JobRunTime when present. A merge then deletes every
	                // incoming row whose key already exists in the loader's table.
	                if (move || moveall) { //repeats part from genUpdErrTable
	                        StringBuffer dropVars = new StringBuffer();
	                        if (needExceptionTable) dropVars.append(" x_row");
	                        if (errorDSName.length() > 0) dropVars.append(" ETL_Error_JobRunTime");
	                        if (dropVars.length() > 0) dropVars.insert(0, "(drop =").append(") ");
	                	codeSegment
	                		.addSourceCode("proc sort data = ")
	                		.addSourceCode(WORK_ERROR_TABLE)
	                		.addSourceCode(dropVars)
	                		.addSourceCode(" nodupkey; \n")
	                		.indent()
	                		.addSourceCode("by " + sByColumns + "; \n")
	                		.unIndent()
	                		.addSourceCode("run; \n\n");
	    				
					// The merge output takes the target options only on the last pass, when it
					// writes the real target.
					codeSegment
	    				.addSourceCode("data ")
	    			
	    				.addSourceCode(tempTargetDSName)
	    			
					   .addSourceCode((i == lastDup && tempTargetDSName.equals(targetTableFullName)) &&
						  		targetDSOptionsNoParens.length() > 0 
					   ? "(" + targetDSOptionsNoParens + ")" : "")
					   .addSourceCode(";\n")
					   .indent()
	    				.addSourceCode("merge &etls_Source")
	    				.addSourceCode((needExceptionTable && i == lastDup)? " (drop = x_row)" : "")
	    				.addSourceCode("\n")
	    				.addSourceCode( "      ")
	    				.addSourceCode(WORK_ERROR_TABLE)
	    				.addSourceCode(" (in=inDups); \n")
	    				.addSourceCode("by ")
	    				.addSourceCode(sByColumns)
	    				.addSourceCode("; \n")
	    				.addSourceCode("if inDups then \n")
	    				.indent()
	    				.addSourceCode("delete; \n")
	    				.unIndent()
						.unIndent()
	    				.addSourceCode("run; \n\n")
	    				.genRCSetCall("&syserr");
	    		}
		       // The list is reused for the tables created by the target check; the work source
		       // table was already deleted above.
		       tempTablesToDelete.clear();
		       if (needExceptionTable) tempTablesToDelete.add(WORK_DUPS_TABLE);
		       if (move || moveall) tempTablesToDelete.add(WORK_ERROR_TABLE);
				if (!tempTablesToDelete.isEmpty()) {
					 codeSegment.addCommentLine(RB.getStringResource(
							 			"DataValidationCodegen.DeleteTempTables.comment.txt"))
							 	.genTableDelete(tempTablesToDelete);
				}

				 codeSegment.unIndent()
		        	.addSourceCode("%end; ")
		            .addCommentLine(RB.getStringResource("DataValidationCodegen.TargetExists.comment.txt"))
		            .addSourceCode("\n");
		        // When the loader table does not exist, the output is rewritten without x_row,
		        // which was kept for the TARGET check and must not reach the target.
		        if (needExceptionTable) {
		            codeSegment
			           	.addSourceCode("%else \n") 
			            .addSourceCode("%do;  ")
			            .addCommentLine(RB.getStringResource("DataValidationCodegen.TargetDoesNotExist.comment.txt"))
		               .indent()
						.addSourceCode("data ")
						.addSourceCode(tempTargetDSName)
						.addSourceCode(i == lastDup && tempTargetDSName.equals(targetTableFullName) &&
						 		targetDSOptionsNoParens.length() > 0 
							   ? "(" + targetDSOptionsNoParens + ")" : "")
							   .addSourceCode("; \n").indent()
						.addSourceCode("set ")
						.addSourceCode(tempTargetDSName)
						.addSourceCode(" (drop = x_row); \n")
			                .unIndent()
			                .addSourceCode("run; \n")
			            .unIndent()
			                .addSourceCode("%end; ")				  
				   		.addCommentLine(RB.getStringResource("DataValidationCodegen.TargetDoesNotExist.comment.txt"))
				   		.addSourceCode("\n");
		        }
		    } else {
		    	// Without a following table loader, the pass leaves only a comment, so the final
		    	// output has been checked against the source data only.
		    	codeSegment.addCommentLine(
		    		"NOTE: No Table Loader was found following the DataValidation transform. ")
	            		   .addCommentLine("Only the source table will be checked for duplicates.")
	            		   .addSourceCode("\n");
		    }
		}
	     // End iterate over Duplicate grid rows
	     } 
	 
		return(codeSegment);
	}         

	      
}
