/*
 * Static helpers that append SAS statements to an ICodeSegment for a data validation step:
 * exception routing, error-table upkeep, exception reports and the KEEP= column list. Callers emit
 * the pieces in program order. genExceptionHandling writes code inside a data step that, at end of
 * file, sets the macro variables m_excp and m_abort. The makeReport and abortJob macros test those
 * variables, and abortJob calls makeReport, so the makeReport definition must come before abortJob
 * runs. The exceptions table named by WORK_EXCEPTIONS_TABLE is shared by genProcPrint and the
 * save-table action.
 */
package com.ralnoro.etl.models.job.transforms.dataValidation;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of generators; each method writes straight into the code segment it is given
 * and returns nothing, except the two query methods.
 */
public class ValidationUtil {
	public static final String ERROR_TABLE_OPTION = "ErrorTable";

	/**
	 * Fixed WORK library names shared with other generated steps; the exceptions table must
	 * already hold an x_row column, since genProcPrint sorts by it.
	 */
	public static final String WORK_ERROR_TABLE = "work.etls_Errors";
	public static final String WORK_EXCEPTIONS_TABLE = "work.etls_Exceptions";
    public static final String WORK_DUPS_TABLE = "work.etls_Dups";
	public static final String WORK_SOURCE_TABLE = "work.etls_Source";
	public static final String WORK_FMT_TABLE = "work.etls_fmtData";
    public static final String YES = "YES";
	
    
	/**
	 * Private so the class is only used through its static methods.
	 */
	private ValidationUtil() {
		super();
	}
	
	/*
	 * This method will print out the code for a macro to abort the job
	 */
    public static void genAbortJobMacro(ICodeSegment codeSegment, boolean abort) {
		// With abort false nothing is emitted, so no abortJob macro exists to call.
		if (abort) {
			codeSegment.addSourceCode("%macro abortJob; \n").indent();
			genAbortJob(codeSegment, abort);
			codeSegment.unIndent().addSourceCode("%mend abortJob; \n\n");
			
		}
	}

	/*
	 * Generates code to invoke abort macro
	 */
	public static void genAbortJob(ICodeSegment codeSegment, boolean abort) {
		// The generated check fires only when m_abort was set to 1, which genExceptionHandling
		// arranges at end of file when abort is true. %makeReport runs before the abort code, so
		// exceptions are reported before the job stops.
		if (abort == true) {
			codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.AbortJob.comment.txt"))
				.addSourceCode("%if (&m_abort eq 1) %then \n")
				.addSourceCode("%do; \n").indent()
				.addSourceCode("%makeReport; \n")
				.genPercentPutStatement(RB.getStringResource("ValidationUtil.Abort.comment.sasmacro.notrans"), "ERROR%QUOTE(:)")
				.addSourceCode(codeSegment.getAbortJobCode("8000"))
				.unIndent()
				.addSourceCode("%end;\n");
		}
	}



	/* If the value of the error table option is not a library reference, this
	 * method will set up any macro variables necessary so the target can be assigned to a library target.
	 * This does nothing if the move option is false or the value of the error table option
	 * does not contain macro variables.
	 * 
	 */
	public static void setupErrorTable(ICodeSegment codeSegment, String errorDSName, boolean move) {
		// An empty name means no error table is configured, so no setup code is emitted.
		if (errorDSName.length() == 0) { return;}
		if ((move) && (errorDSName.indexOf("&") >= 0)) {
				codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.ETLSource.comment.txt"))
				.addSourceCode("data _null_;\n").indent(); 
				
				// &DATETIME must be tested before &DATE, because "&DATE" also matches inside
				// "&DATETIME". Only the first of these two matches sets its macro variable.
				if (errorDSName.toUpperCase().indexOf("&DATETIME") >= 0) {
					// The time part of the datetime13. value has colons, which are replaced with
					// underscores so the value can sit inside a table name.
					codeSegment.addSourceCode("call symput(\"DATETIME\", translate(put(\"&etls_stepStartTime\"dt, datetime13.), \"_\", \":\")); \n");
				} else if (errorDSName.toUpperCase().indexOf("&DATE") >= 0) {
					codeSegment.addSourceCode("call symput(\"DATE\", put(datepart(\"&etls_stepStartTime\"dt), date7.)); \n");
				}
				// Checked separately from the date variables, so a name holding both &DATE and
				// &TIME gets both assignments in the same data step.
				if (errorDSName.toUpperCase().indexOf("&TIME") >= 0) {
					codeSegment.addSourceCode("call symput(\"TIME\", left(trim(translate(put(timepart(\"&etls_stepStartTime\"dt), time5.), \"_\", \":\")))); \n");
				}
				codeSegment.unIndent().addSourceCode("run; \n\n");               		
		}
	}

	/* Generate the code for all data seen as an exception.  If the move option is true, it will 
	 * generate code to move all data seen as an exception to the error table
	 * 
	 */
	public static void genExceptionHandling(ICodeSegment codeSegment, String targetDSName, String tempErrorTable, boolean move, boolean abort) {
		// The emitted code expects the enclosing data step to define i_move, i_excp, i_abort and
		// an eof flag; i_move picks the error table or the target for each row.
		if (move) {
			codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.MoveToError.comment.txt"))
				.addSourceCode("if (i_move) then \n").indent()		          
				.addSourceCode("output " + tempErrorTable + ";\n").unIndent()	                      
				.addCommentLine(RB.getStringResource("ValidationUtil.MoveToOutput.comment.txt"))
				.addSourceCode("else \n").indent()			         
				.addSourceCode("output " + targetDSName + ";\n\n")
				.unIndent();
		} else {
			codeSegment.addSourceCode("output " + targetDSName + ";\n\n");

		}

		// The flags are written once, at the last row, so each macro variable holds the final
		// state of the whole step.
		codeSegment.addSourceCode("if eof then \n")
		     .addSourceCode("do; \n").indent()
		     .addCommentLine(RB.getStringResource("ValidationUtil.CreateFlags.comment.txt"))
		     .addSourceCode("call symput(\"m_excp\", put(i_excp, 1.));\n");
		
		if (abort == true) {
			codeSegment.addSourceCode("call symput(\"m_abort\", put(i_abort, 1.));\n");
		}
		
		codeSegment.unIndent().addSourceCode("end; \n");			
	}

	/* Generate the code to store the exceptions.  It will add an etl run time and then append the 
	 * errors to the error table.
	 */
	public static void genUpdateErrorTable(ICodeSegment codeSegment, String tempErrorTable, String errorDSName) {
		// Returns without output for an empty error table name, matching setupErrorTable.
		if (errorDSName.length() == 0) { return;}

		String justTempErrorTable = tempErrorTable;
		
        // Strips trailing data set options so the DATA and SET statements get a bare name, for
        // example "work.etls_Errors (keep=a)" becomes "work.etls_Errors". The cut also drops the
        // character just before "(", so this relies on a space there. A "(" at position 0 is left
        // alone.
        if (tempErrorTable.indexOf("(") > 0){
            justTempErrorTable = tempErrorTable.substring(0, tempErrorTable.indexOf("(")-1);
        }

		// Each error row is stamped with the step start time. PROC APPEND then uses the full name,
		// options included, and FORCE lets the append go ahead when the columns differ from the
		// base table.
		codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.AddRunTime.comment.txt"))
			.addSourceCode("data " + justTempErrorTable + "; \n").indent()	        
			.addSourceCode("set " + justTempErrorTable + "; \n")
			.addSourceCode("format ETL_Error_JobRunTime datetime16.; \n")	       
			.addSourceCode("ETL_Error_JobRunTime = \"&etls_stepStartTime\"dt; \n").unIndent()
			.addSourceCode("run; \n\n")	        
			.addCommentLine(RB.getStringResource("ValidationUtil.UpdateErrors.comment.txt"))
			.addSourceCode("proc append base = " + errorDSName + "\n") 
			.addSourceCode("            data = " + tempErrorTable + " force; \n")
			.addSourceCode("run; \n\n");
	}
	
	public static void genMakeReportMacro(AbstractDataTransform m_TransformModel, 
			ICodeSegment codeSegment, IPhysicalTable sourceTable, boolean replaceExceptionsTable) 
    throws BadLibraryDefinitionException, CodegenException {
	    // A DIS_NOREPORT action anywhere suppresses the whole makeReport macro definition.
	    if (!isExceptionTableNeeded(m_TransformModel)) return;
		
		codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.MakeReport.comment.txt"))
			.addSourceCode("%macro makeReport; \n\n").indent();
		
		codeSegment.addSourceCode("%if (&m_excp eq 1) %then \n")
	           .addSourceCode("%do; \n").indent();
		
		// The job's NLS setting picks the format used for report titles and the x_datetime column.
		String dateFormat = m_TransformModel.getJob().isUsingNLSDateFormat()? "nldatmap." : "datetime.";

		List lConditionActionSets = m_TransformModel.getConditionActionSetsList();
		
		// There aren't any conditions defined, so use the default options for this table.
		if ((lConditionActionSets == null) || lConditionActionSets.isEmpty()) {
			// With no condition sets, a single listing goes to the default print destination.
			genProcPrint(codeSegment, sourceTable, dateFormat);		
		} else {
			for (int i = 0; i < lConditionActionSets.size(); i++) {
				IConditionActionSet t = (IConditionActionSet) lConditionActionSets.get(i);
				List lActions = null;
				IConditionAction action = null;
				lActions = t.getActionList();
				for (int j = 0; j < lActions.size(); j++) {				
					action = (IConditionAction) lActions.get(j);
					// Only these three action IDs take their target from property values. Every
					// other action contributes its own macro call text instead.
					if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_EMAILREPORT") ||
							action.getUniqueIdentifier().equalsIgnoreCase("DIS_SAVEREPORT") ||
							action.getUniqueIdentifier().equalsIgnoreCase("DIS_SAVETABLE")) {
						StringBuffer optionString = new StringBuffer("");
						List optionList = action.getActionPropertiesList();
						for (int k = 0; k < optionList.size(); k++) {
							IProperty optionProp = (IProperty) optionList.get(k);
							optionString.append(optionProp.getDefaultValue());
							if (k != optionList.size() - 1) {
								optionString.append(", ");
							}
						}
						if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_EMAILREPORT") ||
								action.getUniqueIdentifier().equalsIgnoreCase("DIS_SAVEREPORT")) {
							
							if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_EMAILREPORT")){
								codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.EmailReport.comment.txt") )
									.addSourceCode("filename report email \"" + optionString.toString() + "\" subject= \"" + RB.getStringResource("ValidationUtil.EmailSubject.txt") + "\"; \n\n");
							} else {
								codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.SaveReport.comment.txt"))
									.addSourceCode("filename report \"" + optionString.toString() + "\"; \n\n");
							}
	
							// PROC PRINTTO sends the listing to the report fileref and truncates
							// it first. The later bare PROC PRINTTO and the fileref clear restore
							// normal output for whatever follows.
							codeSegment.addSourceCode("proc printto print = report new; \n")
								.addSourceCode("run; \n\n");
	
							genProcPrint(codeSegment, sourceTable, dateFormat);
	
							codeSegment.addSourceCode("proc printto; \n")
								.addSourceCode("run; \n\n")
								.addSourceCode("filename report; \n\n");
						
						} else if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_SAVETABLE")) {
							// When replacement is requested the saved table is deleted first, so
							// the %sysfunc(exist()) test below sees it as absent and the attrib
							// for x_datetime is emitted again.
							if (replaceExceptionsTable) {
								codeSegment.genTableDelete(optionString.toString());
							}
							// The %if is resolved when the macro runs, so the x_datetime format
							// and label are set only when the target table does not exist yet.
							// Every exception row gets the current datetime before the append.
							codeSegment.addCommentLine(RB.getStringResource("ValidationUtil.SaveTable.comment.txt"))
								.addSourceCode("data " + WORK_EXCEPTIONS_TABLE + "; \n")
								.addSourceCode("%if not %sysfunc(exist(" + optionString.toString() + ")) %then \n")
									.addSourceCode("%do;\n").indent()
									.addSourceCode("attrib x_datetime format = ").addSourceCode(dateFormat)
										.addSourceCode(" label = \"" + RB.getStringResource("ValidationUtil.DateTimeLabel.txt") + "\"; \n").unIndent()
									.addSourceCode("%end;\n").indent()
									.addSourceCode("x_datetime = datetime(); \n")
									.addSourceCode("set " + WORK_EXCEPTIONS_TABLE + "; \n").unIndent()
								.addSourceCode("run; \n\n")
								.addSourceCode("proc append base = " + optionString.toString() + "\n")
									.addSourceCode("            data = " + WORK_EXCEPTIONS_TABLE + " force; \n")
								.addSourceCode("run; \n");
						}
					} else {
						codeSegment.addSourceCode("\n")
						   .addSourceCode(action.getActionMacroCall(m_TransformModel.getJob().isUsingNLSDateFormat(), codeSegment));
					}   
				}
			}
        }
		
		// The two unindents close the %do block and the macro body, matching the two indents
		// above.
		codeSegment.unIndent().addSourceCode("%end; \n\n")
		                      .unIndent().addSourceCode("%mend makeReport; \n\n");
	}	

	public static void genProcPrint(ICodeSegment codeSegment, IPhysicalTable sourceTable, String dateFormat) 
	throws BadLibraryDefinitionException, CodegenException {

		// NODATE hides the default page date because title2 already carries the current datetime.
		// DATE is switched back on at the end.
		codeSegment.addSourceCode("options nodate; \n\n")
		.addSourceCode("proc sort data = " + ValidationUtil.WORK_EXCEPTIONS_TABLE + "; \n").indent()
		.addSourceCode("by x_row; \n").unIndent()
		.addSourceCode("run; \n\n")
		.addSourceCode("proc print data = " + ValidationUtil.WORK_EXCEPTIONS_TABLE + " noobs label; \n").indent()
		.addSourceCode("title1 \"")
		.addSourceCode(RB.getStringResource("ValidationUtil.GenProcPrint.title.txt") + " " 
				+ sourceTable.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), false, false, false, "") + "\"; \n")
		.addSourceCode("title2 \"%sysfunc(datetime(),").addSourceCode(dateFormat).addSourceCode(")\"; \n")
		.unIndent()
		.addSourceCode("run; \n\n")
		.addSourceCode("options date; \n\n");
	}
	
	/**
	 * The result is false only if some action in some set has the ID DIS_NOREPORT, compared
	 * without case. Null or empty lists, and lists without that action, give true.
	 */
	public static boolean isExceptionTableNeeded(AbstractDataTransform m_TransformModel) {
		List lConditionActionSets = m_TransformModel.getConditionActionSetsList();
		if ((lConditionActionSets != null) && (lConditionActionSets.size() > 0)) {
			for (int i = 0; i < lConditionActionSets.size(); i++) {
				IConditionActionSet set = (IConditionActionSet) lConditionActionSets.get(i);
				List lActions = set.getActionList();
				for (int j = 0; j < lActions.size(); j++) {
					IConditionAction action = (IConditionAction) lActions.get(j);
					if (action.getUniqueIdentifier().equalsIgnoreCase("DIS_NOREPORT")) 
						return false;
				}
			}
			return true;
		}

		// The default value for this case is yes
		return true;
	}
	
	/**
	 * This method will return the KEEP = portion of a SAS program given a transform model and a value of 
	 * YES if we want to keep renamed columns or not
	 * 
	 * @param model
	 * @param keepRenCols String YES or NO for keeping renamed columns
	 * @param codeSegment code segment used to build the column list
	 * 
	 * @return String, the KEEP = list of columns 
	 */
    public static String genKeepStatement(AbstractDataTransform model, String keepRenCols, ICodeSegment codeSegment) {

    	String keepStatement = "";
    	// By default the list holds only the mapped target columns.
    	List lColumns = Arrays.asList(model.getOrdinaryMappedTargetColumns(null));
    	
    	// keepRenCols must not be null. Any case of "yes" turns on the merged list.
    	if (keepRenCols.compareToIgnoreCase(YES) == 0) {
    		// Keyed by column name: target columns go in first, so a source column with the same
    		// name replaces the target entry. For example, targets A,B and sources B,C give A,
    		// source B, and C. HashMap values have no set order, so the column order can change
    		// between runs.
    		Map mapOfColumns = new HashMap();
    		IColumn[] lTargetColumns = model.getOrdinaryMappedTargetColumns(null);
    		IColumn[] lSourceColumns = model.getOrdinaryMappedSourceColumns(null);
    		for (int i = 0; i < lTargetColumns.length; i++) {
    			mapOfColumns.put(lTargetColumns[i].getColumnName(false), lTargetColumns[i]);
    		}
   			for (int i = 0; i < lSourceColumns.length; i++) {
   				mapOfColumns.put(lSourceColumns[i].getColumnName(false), lSourceColumns[i]);
   			}
   	    	lColumns = new ArrayList(mapOfColumns.values());
    	}
   		// The result starts with "keep = " and leaves the columns' formatting, including quoting,
   		// to the code segment's settings.
   		keepStatement = "keep = " + codeSegment.makeColumnList(lColumns, false, "                ", false, " ", "", codeSegment.isQuoting(), "", false);
   		return keepStatement;
   	}
}
