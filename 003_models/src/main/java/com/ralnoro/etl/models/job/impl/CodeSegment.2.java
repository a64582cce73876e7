package com.ralnoro.etl.models.job.impl;
import com.ralnoro.etl.models.job.ICodeSegment;
import java.text.MessageFormat;

/**
 * Builds the SAS macro definitions for parallel execution as text. The get methods return a fresh
 * StringBuffer on every call, and the gen methods append that text to this segment. The generated
 * macros call %etls_signon, %etls_signoff, %rcSet and %etls_freeHandle, so those must be defined
 * in the SAS session before the macros run.
 */
public class CodeSegment
	implements ICodeSegment
{
	/**This boolean determines whether comment block headers are generated for the
	 * SAS macros that support parallel execution.*/
	private boolean m_generateParallelMacroHeaderComments = false;
	
	//Parallel Macro Methods
	/** This method generates the macro to free a parallel handle.
	 * 
	 * @return a StringBuffer containing the code to free a parallel handle
	*/
	public StringBuffer getParallelFreeHandleMacro()
	{
		StringBuffer code = new StringBuffer();
		// The comment header is written only when this flag is true. It starts false, so by
		// default the output is just the %macro definition.
		if (m_generateParallelMacroHeaderComments)
		{
			SASMacro macro = new SASMacro("etls_freeHandle");
			macro
				.addParameter("statusTable")
				.addParameter("statusVariable")
				.addParameter("handleVariable")
				.addParameter("handleName")
				.addParameter("statusSetting")
				.addParameter("endTimeVariable")
				.addParameter("startTimeVariable")
				.addParameter("signoff")
				.addParameter("returnCodeVariable")
				.addParameter("returnCodeMacroVariable")
				.addParameter("setMainJobRC")
				.addParameter("statusUnknownReturnCode")
				;
			code.append(macro.getCommentHeader());
		}			
		// Everything in the generated body sits inside "%if (&statusTable ne )", which is closed
		// by the %end just before %mend. With an empty statusTable the macro does nothing at all,
		// not even the signoff. The dictionary.macros lookup checks whether the named return-code
		// macro variable exists. If it does not, the macro logs a warning and sets that variable
		// to statusUnknownReturnCode. When setMainJobRC is 1, &&&returnCodeMacroVariable passes
		// the value of the named variable to %rcSet, not its name.
		code
			.append("%macro etls_freeHandle(statusTable=, statusVariable=, handleVariable=, \n")
			.append("   ").append("handleName=, statusSetting=\"").append(RB.getStringResource("CodeSegment.StatusSetting.Finish.default.txt")).append("\", \n")
			.append("   ").append("endTimeVariable=endTime, startTimeVariable=startTime, signoff=1, \n")
			.append("   ").append("returnCodeVariable=, returnCodeMacroVariable=, setMainJobRC=1, \n")
			.append("   ").append("statusUnknownReturnCode=., startTimeMacroVariable=, endTimeMacroVariable= ); \n\n")
			.append("   ").append("%if (&statusTable ne ) %then \n")
			.append("   ").append("%do; \n")
			.append("   ").append("   ").append("%local etls_rcMacroVarExisted; \n")
			.append("   ").append("   ").append("%let etls_rcMacroVarExisted = 0; \n")
			.append("   ").append("   ").append("%if (\"&returnCodeMacroVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("proc sql noprint; \n")
			.append("   ").append("   ").append("   ").append("   ").append("select \'1\' into: etls_rcMacroVarExisted from dictionary.macros \n")
			.append("   ").append("   ").append("   ").append("   ").append("where name=upcase(\"&returnCodeMacroVariable\"); \n")
			.append("   ").append("   ").append("   ").append("quit; \n\n")
			.append("   ").append("   ").append("   ").append(getRCSetCall("&sqlrc", false))
			.append("   ").append("   ").append("   ").append("%if (&etls_rcMacroVarExisted = 0) %then \n")
			.append("   ").append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("   ").append(getPercentPutStatement(RB.getStringResource("CodeSegment.etls_freeHandle.returnCodeNotFound.sasmacro.notrans"), "WARNING%QUOTE(:)", false))
			.append("   ").append("   ").append("   ").append("   ").append("%let &returnCodeMacroVariable=&statusUnknownReturnCode; \n")
			.append("   ").append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("   ").append("%if (&setMainJobRC eq 1) %then \n")
			.append("   ").append("   ").append("   ").append("   ").append("%rcSet(&&&returnCodeMacroVariable); \n")
			.append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("%else \n")
			.append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("%let returnCodeMacroVariable=etls_rcmacvar; \n")
			.append("   ").append("   ").append("   ").append("%let &returnCodeMacroVariable=&statusUnknownReturnCode; \n")
			.append("   ").append("   ").append("%end; \n\n")
		;
		
		// If the named start-time macro variable does not exist, it is set to blank after a
		// warning. The input() call in the data step then stores a missing start time.
		code	
			.append("   ").append("   ").append("%local etls_startTimeMacroVarExisted; \n")
			.append("   ").append("   ").append("%let etls_startTimeMacroVarExisted = 0; \n")
			.append("   ").append("   ").append("%if (\"&startTimeMacroVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("proc sql noprint; \n")
			.append("   ").append("   ").append("   ").append("   ").append("select \'1\' into: etls_startTimeMacroVarExisted from dictionary.macros \n")
			.append("   ").append("   ").append("   ").append("   ").append("where name=upcase(\"&startTimeMacroVariable\"); \n")
			.append("   ").append("   ").append("   ").append("quit; \n\n")
			.append("   ").append("   ").append("   ").append(getRCSetCall("&sqlrc", false))
			.append("   ").append("   ").append("   ").append("%if (&etls_startTimeMacroVarExisted = 0) %then \n")
			.append("   ").append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("   ").append(getPercentPutStatement(RB.getStringResource("CodeSegment.etls_freeHandle.startTimeNotFound.sasmacro.notrans"), "WARNING%QUOTE(:)", false))
			.append("   ").append("   ").append("   ").append("   ").append("%let &startTimeMacroVariable=; \n")
			.append("   ").append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("%end; \n\n")
		;	
		
		// If the named end-time macro variable does not exist, it is set to the current datetime()
		// after a warning, so the recorded end time becomes the time of freeing.
		code	
			.append("   ").append("   ").append("%local etls_endTimeMacroVarExisted; \n")
			.append("   ").append("   ").append("%let etls_endTimeMacroVarExisted = 0; \n")
			.append("   ").append("   ").append("%if (\"&endTimeMacroVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("proc sql noprint; \n")
			.append("   ").append("   ").append("   ").append("   ").append("select \'1\' into: etls_endTimeMacroVarExisted from dictionary.macros \n")
			.append("   ").append("   ").append("   ").append("   ").append("where name=upcase(\"&endTimeMacroVariable\"); \n")
			.append("   ").append("   ").append("   ").append("quit; \n\n")
			.append("   ").append("   ").append("   ").append(getRCSetCall("&sqlrc", false))
			.append("   ").append("   ").append("   ").append("%if (&etls_endTimeMacroVarExisted = 0) %then \n")
			.append("   ").append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("   ").append(getPercentPutStatement(RB.getStringResource("CodeSegment.etls_freeHandle.endTimeNotFound.sasmacro.notrans"), "WARNING%QUOTE(:)", false))
			.append("   ").append("   ").append("   ").append("   ").append("%let &endTimeMacroVariable=%sysfunc(datetime()); \n")
			.append("   ").append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("%end; \n\n")
		;						

		// Only rows whose handleVariable equals handleName are modified, so a character handle
		// must be passed in quotes. etls_waitfor passes "&&etlsHandles&i". The doubled ";;" after
		// a %then is needed because the first semicolon ends the macro %if statement and only the
		// second one reaches the DATA step. When no returnCodeMacroVariable is given,
		// etls_rcMacroVarExisted stays 0, so the status column gets the unknown-status text rather
		// than statusSetting.
		code
			.append("   ").append("   ").append("data &statusTable; \n")
			.append("   ").append("   ").append("   ").append("modify &statusTable(where=(&handleVariable = &handleName)); \n")
			.append("   ").append("   ").append("   ").append("%if (\"&startTimeMacroVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("   ").append("&startTimeVariable = input(symget(\"&startTimeMacroVariable\"),32.);; \n")			
			.append("   ").append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("   ").append("%if (\"&endTimeVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("   ").append("%if (\"&endTimeMacroVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("   ").append("   ").append("&endTimeVariable = input(symget(\"&endTimeMacroVariable\"),32.);; \n")
			.append("   ").append("   ").append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("   ").append("   ").append("%else \n")
			.append("   ").append("   ").append("   ").append("   ").append("   ").append("&endTimeVariable = datetime();; \n")
			.append("   ").append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("   ").append("%if (\"&returnCodeVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("   ").append("   ").append("&returnCodeVariable = input(symget(\"&returnCodeMacroVariable\"),32.);; \n")
			.append("   ").append("   ").append("   ").append("%if (\"&statusVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("   ").append("if (symget(\"etls_rcMacroVarExisted\") eq \"0\") then \n")
			.append("   ").append("   ").append("   ").append("   ").append("   ").append("&statusVariable = \"").append(RB.getStringResource("CodeSegment.StatusSetting.UnknownStatus.default.txt")).append("\"; \n")
			.append("   ").append("   ").append("   ").append("   ").append("else\n")
			.append("   ").append("   ").append("   ").append("   ").append("   ").append("&statusVariable = &statusSetting;\n")
			.append("   ").append("   ").append("   ").append("%end;\n")
			;
		// call symput runs only for a matched row, so &handle is set only when such a row exists.
		// Because of stop, only the first matching row is replaced.
		code
			.append("   ").append("   ").append("   ").append("call symput('handle',&handleVariable); \n")
			.append("   ").append("   ").append("   ").append("replace; \n")
			.append("   ").append("   ").append("   ").append("stop; \n")
			.append("   ").append("   ").append("run; \n\n")
			;
		// The signoff uses &handle, which is taken from the table row, not from handleName.
		code
			.append("   ").append("   ").append(getRCSetCall("&syserr", true))
			.append("   ").append("   ").append("%if (&signoff eq 1) %then \n")
			.append("   ").append("   ").append("   ").append("%etls_signoff(handleName=&handle); \n")
			.append("   ").append("%end; \n")
			.append("%mend etls_freeHandle; \n\n")
			;
		return code;
	}
	
	/**
	 * Appends the free-handle macro to this segment and returns this so calls can be chained.
	 */
	public ICodeSegment genParallelFreeHandleMacro()
	{
		addSourceCode(getParallelFreeHandleMacro());
		return this;
	}
	
	/** This method returns the macro to create a parallel handle.
	 * 
	 * @return a StringBuffer containing the code to create a parallel handle
	*/
	public StringBuffer getParallelCreateHandleMacro()
	{
		StringBuffer code = new StringBuffer();
		if (m_generateParallelMacroHeaderComments)
		{
			SASMacro macro = new SASMacro("etls_createHandle");
			macro
				.addParameter("statusTable")
				.addParameter("statusVariable")
				.addParameter("handleVariable")
				.addParameter("handlePrefix")
				.addParameter("workloadMacroVariable")
				.addParameter("row")
				.addParameter("machineVariable")
				.addParameter("statusSetting")
				.addParameter("signon")
				.addParameter("useGrid")
				.addParameter("log")
				.addParameter("output")
				.addParameter("gridRC")
				.addParameter("cmacvar")
				.addParameter("additionalSignonOptions")
				.addParameter("signonRetries")
				;
			code.append(macro.getCommentHeader());
		}			
		// The dot ends the macro variable name. For example, handlePrefix=rmt and row=3 give
		// remoteSessionId rmt3. &cmacvar is preset to 1 so that it reads as failed unless
		// %etls_signon resets it. With signon not equal to 1, it is set to 0 and the row is marked
		// with statusSetting.
		code
			.append("%macro etls_createHandle(statusTable=, statusVariable=, \n")
			.append("   ").append("handleVariable=, handlePrefix=rmt, \n")
			.append("   ").append("workloadMacroVariable=, row=, machineVariable=, \n")
			.append("   ").append("statusSetting=\"").append(RB.getStringResource("CodeSegment.StatusSetting.Running.default.txt")).append("\", startTimeVariable=startTime, \n")
			.append("   ").append("signon=1, useGrid=1, log=, output=, gridRC=, cmacvar=etls_signonStatus, \n")
			.append("   ").append("additionalSignonOptions=, signonRetries= ); \n\n")
			
			.append("   ").append("%local remoteSessionId; \n")
			.append("   ").append("%let remoteSessionId = &handlePrefix.&row; \n")
			.append("   ").append("%let &cmacvar = 1; \n")
			.append("   ").append("%local etls_machineId; \n")
		;
		code		
			.append("   ").append("%if (&signon eq 1) %then  \n")
			.append("   ").append("   ").append("%etls_signon(handleName=&remoteSessionId, useGrid=&useGrid, \n")
			.append("   ").append("   ").append("   ").append("machineIdMacroVariable=etls_machineId, workloadMacroVariable=&workloadMacroVariable, \n")
			.append("   ").append("   ").append("   ").append("log=&log, output=&output, cmacvar=&cmacvar, gridRC=&gridRC, \n")
			.append("   ").append("   ").append("   ").append("additionalSignonOptions=&additionalSignonOptions,signonRetries=&signonRetries); \n")
			.append("   ").append("%else %let &cmacvar=0; \n\n")
		;
		// "modify point=ptr" rewrites the observation at position &row, so row must be that
		// handle's observation number in statusTable. &&&cmacvar resolves twice. With the default
		// cmacvar=etls_signonStatus, it yields the value of &etls_signonStatus, and any non-zero
		// value writes the failed-signon status. machineVariable is written only when signon is 1.
		code	
			.append("   ").append("data &statusTable; \n")
			.append("   ").append("   ").append("retain ptr &row; \n")
			.append("   ").append("   ").append("modify &statusTable point = ptr; \n")
			.append("   ").append("   ").append("&handleVariable = \"&remoteSessionId\"; \n")
			.append("   ").append("   ").append("%if (&signon eq 1) %then \n")
			.append("   ").append("   ").append("   ").append("&machineVariable = \"&etls_machineId\";; \n")
			.append("   ").append("   ").append("%if (&&&cmacvar ne 0) %then \n")
			.append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("&statusVariable = \"").append(RB.getStringResource("CodeSegment.StatusSetting.FailedSignon.default.txt")).append("\"; \n")
			.append("   ").append("   ").append("%end; \n")
			.append("   ").append("   ").append("%else \n")
			.append("   ").append("   ").append("   ").append("&statusVariable = &statusSetting;; \n")
			.append("   ").append("   ").append("%if (&startTimeVariable ne ) %then \n")
			.append("   ").append("   ").append("   ").append("&startTimeVariable = datetime();; \n")
			.append("   ").append("   ").append("replace; \n")
			.append("   ").append("   ").append("stop; \n")
			.append("   ").append("run; \n\n")
			.append("   ").append(getRCSetCall("&syserr", false))	
			.append("%mend etls_createHandle; \n\n")
			;	
		return code;
	}
	
	/**
	 * Appends the create-handle macro to this segment and returns this so calls can be chained.
	 */
	public ICodeSegment genParallelCreateHandleMacro()
	{
		addSourceCode(getParallelCreateHandleMacro());
		return this;
	}
	
	/** This method returns the macro to wait for a parallel process to complete.
 	* 
	* @return a StringBuffer containing the code to wait for a parallel process to complete
	 */
	public StringBuffer getParallelWaitForMacro()
	{
		StringBuffer code = new StringBuffer();
		if (m_generateParallelMacroHeaderComments)
		{
			SASMacro macro = new SASMacro("etls_waitfor");
			macro
				.addParameter("statusTable")
				.addParameter("statusVariable")
				.addParameter("runningStatusSetting")
				.addParameter("handleVariable")
				.addParameter("completeStatusSetting")
				.addParameter("endTimeVariable")
				.addParameter("startTimeVariable")
				.addParameter("waitType")
				.addParameter("signoff")
				.addParameter("returnCodeVariable")
				.addParameter("returnCodeMacroVariable")
				.addParameter("statusUnknownReturnCode")
				;
			code.append(macro.getCommentHeader());
		}			
		// The count from SELECT INTO comes back padded with leading blanks. "%let etls_rows =
		// &etls_rows" strips them; without it, ":etlsHandles&etls_rows" would not form a valid
		// name. With zero running rows, both the waitfor statement and the %do loop are skipped.
		// "waitfor &waitType" (default _ANY_) blocks until the listed handles finish. Each handle
		// is then polled with timeout=1. When i is 2, &&etlsHandles&i resolves to the value of
		// &etlsHandles2. A SYSRC of 0 or -2 frees the handle with completeStatusSetting. A SYSRC
		// of -1 leaves the handle running and untouched. Any other value frees it with the unknown
		// status, and since no endTimeMacroVariable is passed in that case, the end time becomes
		// the time of freeing. When returnCodeMacroVariable is blank, each handle reads its own
		// job_rc<handle> variable, for example job_rc rmt3 for handle rmt3. The per-handle time
		// variables are named the same way, for example etls_startTime_rmt3, and the trailing dot
		// ends the reference before the comma.
		code
			.append("%macro etls_waitfor(statusTable=, statusVariable=, runningStatusSetting=\"").append(RB.getStringResource("CodeSegment.StatusSetting.Running.default.txt")).append("\", handleVariable=, \n")
			.append("   ").append("completeStatusSetting=\"").append(RB.getStringResource("CodeSegment.StatusSetting.Finish.default.txt")).append("\", endTimeVariable=endTime, \n")
			.append("   ").append("startTimeVariable=startTime, waitType=_ANY_, signoff=1, \n")
			.append("   ").append("returnCodeVariable=, returnCodeMacroVariable=, statusUnknownReturnCode=.); \n\n")

			.append("   ").append("proc sql noprint; \n")
			.append("      ").append("select count(*) into :etls_rows \n")
			.append("         ").append("from &statusTable where &statusVariable = &runningStatusSetting; \n")
			.append("      ").append("%let etls_rows = &etls_rows; \n")
			.append("      ").append("%if (&etls_rows gt 0) %then \n")
			.append("      ").append("%do; \n")
			.append("         ").append("select &handleVariable into :etlsHandles1 - :etlsHandles&etls_rows \n")
			.append("            ").append("from &statusTable where &statusVariable = &runningStatusSetting; \n")
			.append("      ").append("%end; \n")
			.append("   ").append("quit; \n\n")
			.append("   ").append(getRCSetCall("&sqlrc", true))
			.append("   ").append("%if (&etls_rows gt 0) %then \n")
			.append("   ").append("%do; \n")
			.append("      ").append("waitfor &waitType \n")
			.append("         ").append("%do i=1 %to &etls_rows; \n")
			.append("            ").append("&&etlsHandles&i \n")
			.append("         ").append("%end; \n")
			.append("      ").append("; \n")
			.append("   ").append("%end; \n\n")
			.append("   ").append("%local useDefaultRCMacVar; \n")
			.append("   ").append("%if (\"&returnCodeMacroVariable\" eq \"\") %then \n")
			.append("      ").append("%let useDefaultRCMacVar=Y; \n\n")
			.append("   ").append("%do i=1 %to &etls_rows; \n\n")
			.append("      ").append("%if (\"&useDefaultRCMacVar\"=\"Y\") %then \n")
			.append("         ").append("%let returnCodeMacroVariable=job_rc&&etlsHandles&i; \n\n")
			.append("      ").append("waitfor &&etlsHandles&i timeout=1; \n")
			.append("      ").append("%if (&SYSRC eq 0) or (&SYSRC eq -2) %then ").append(makeComment(RB.getStringResource("CodeSegment.WaitFor.ProcessComplete.comment.txt")))
				.append("   ").append("   ").append("%do; \n")
			.append("         ").append("%etls_freeHandle(statusTable=&statusTable, statusVariable=&statusVariable,\n")
			.append("            ").append("handleVariable=&handleVariable, handleName=\"&&etlsHandles&i\", \n")
			.append("            ").append("statusSetting=&completeStatusSetting, endTimeVariable=&endTimeVariable, \n")
			.append("            ").append("startTimeVariable=&startTimeVariable, signoff=&signoff, \n")
			.append("            ").append("returnCodeVariable=&returnCodeVariable, returnCodeMacroVariable=&returnCodeMacroVariable, \n")
			.append("            ").append("statusUnknownReturnCode=&statusUnknownReturnCode, \n")
			.append("            ").append("startTimeMacroVariable=etls_startTime_&&etlsHandles&i., \n")
			.append("            ").append("endTimeMacroVariable=etls_endTime_&&etlsHandles&i. ); \n")
			.append("         ").append(getPercentPutStatement(MessageFormat.format(RB.getStringResource("CodeSegment.WaitFor.ProcessComplete.note.sasmacro.notrans"),
				new String[]{"&&etlsHandles&i."}), "NOTE:", false))
			.append("      ").append("%end; \n")
			.append("      ").append("%else %if (&SYSRC ne -1) %then ").append(makeComment(RB.getStringResource("CodeSegment.WaitFor.UnknownStatus.comment.txt")))
				.append("   ").append("   ").append("%do; \n")
			.append("         ").append("%etls_freeHandle(statusTable=&statusTable, statusVariable=&statusVariable,\n")
			.append("            ").append("handleVariable=&handleVariable, handleName=\"&&etlsHandles&i\", \n")
			.append("            ").append("statusSetting=\"").append(RB.getStringResource("CodeSegment.StatusSetting.UnknownStatus.default.txt")).append("\", endTimeVariable=&endTimeVariable, \n")
			.append("            ").append("startTimeVariable=&startTimeVariable, signoff=&signoff, \n")
			.append("            ").append("returnCodeVariable=&returnCodeVariable, returnCodeMacroVariable=&returnCodeMacroVariable, \n")
			.append("            ").append("statusUnknownReturnCode=&statusUnknownReturnCode, startTimeMacroVariable=etls_startTime_&&etlsHandles&i ); \n")
			.append("         ").append(	getPercentPutStatement(MessageFormat.format(RB.getStringResource("CodeSegment.WaitFor.UnknownStatus.note.sasmacro.notrans"),
				new String[]{"&&etlsHandles&i."}), "NOTE:", false))
			.append("      ").append("%end; \n")
			.append("   ").append("%end; \n")
			.append("%mend etls_waitfor; \n\n")
		;
		return code;
	}
	
}
