package com.ralnoro.etl.models.job.impl;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.other.ISASClientConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds SAS code for jobs: return code tracking, remote session relays, parallel helper macros,
 * and boxed comments. Most get methods return the code, and the matching gen methods add it to
 * this segment.
 */
public class CodeSegment implements ICodeSegment {
	// This flag is use to control the inclusion of comments with the parallel execution macros.
    // It can be used to debug issues with the parallel execution macros.  Keep the flag set
    // to false for a minimum size macro.
    private boolean m_generateParallelMacroHeaderComments = false;

    /** The code generation environment to get user properties from. */
    private ICodeGenerationEnvironment m_environment;

    //***************************************************************************
    // Infrastructure Code Generation
    //***************************************************************************

    /**
     * Generates parallel wait for macro.
     * @return this object
     */
    public ICodeSegment genParallelWaitForMacro() {
        this.addSourceCode(getParallelWaitForMacro());
        return this;
    }

    /**
     * Generates code for etls_getProcessesRunning macro. This macro requires
     * the following parameters: statusTable, statusVariable,
     * processCountMacro, statusSetting.
     * @return the SAS code for the macro
     */
    public StringBuffer getParallelProcessesRunning() {
        final String startPad = "   ";
        StringBuffer code = new StringBuffer();

        // The header comment is emitted only when the debug flag is on, and it has no effect on
        // the macro code.
        if (m_generateParallelMacroHeaderComments) {
            SASMacro macro = new SASMacro("etls_getProcessesRunning");
            macro.addParameter("statusTable")
                 .addParameter("statusVariable")
                 .addParameter("processCountMacro")
                 .addParameter("statusSetting");
            code.append(macro.getCommentHeader());
        }

        // statusSetting defaults to the quoted text from the resource bundle. Values passed by the
        // caller are compared as given in the WHERE clause.
        code.append(
            "%macro etls_getProcessesRunning(" +
            "statusTable=, statusVariable=, processCountMacro=, " + "\n");

        // formatted code to build a cleaner macro definition
        code.append(startPad).append("statusSetting=\"")
            .append(RB.getStringResource("CodeSegment.StatusSetting.Running.default.txt"))
            .append("\"); " + "\n" + "\n");

        // The count lands in the macro variable named by processCountMacro. &sqlrc from the query
        // is then recorded through rcSet, when RCSet calls are enabled.
        code.append(startPad).append("proc sql noprint; "  + "\n" +
            startPad).append(startPad)
            .append("select count(*) into: &processCountMacro "   + "\n" +
            startPad).append(startPad).append(startPad)
            .append("from &statusTable where " +
            "&statusVariable = &statusSetting; "   + "\n" +
            startPad).append("quit; "   + "\n" + "\n" +
            startPad).append(getRCSetCall("&sqlrc", false))
            .append(
            "%mend etls_getProcessesRunning; "   + "\n" + "\n");

        return code;
    }

    /**
     * Generates the etls_getProcessesRunning macro. This macro requires the
     * following parameters: statusTable, statusVariable, processCountMacro,
     * statusSetting.
     * @return this object
     */
    public ICodeSegment genParallelProcessesRunning() {
        this.addSourceCode(getParallelProcessesRunning());

        return this;
    }

    /**
     * Gets code for Return Code setup. This code setup does not include the
     * SYSCC variable.
     * @return return code setup segment
     */
    public String getReturnCodeSetup() {
        return getReturnCodeSetup(false);
    }

    /**
     * Gets the SAS code for initializing various return code variables,
     * macros, and timer variables.
     * @param bRCSetSYSCCEnabled boolean flag indicating if the SYSCC variable
     * should be included in the generated SAS code
     *
     * @return return code setup segment
     */
    public String getReturnCodeSetup(boolean bRCSetSYSCCEnabled) {
        StringBuffer code = new StringBuffer();

        // define and initialize global macro variables.
        code.append(makeComment(RB.getStringResource("CodeSegment.ReturnCodeSetup.msg.txt")));
        // The %global list ends on this line either with syscc or with a bare semicolon, so the
        // statement is always terminated.
        code.append("%global job_rc trans_rc sqlrc ");
        if (bRCSetSYSCCEnabled)
        {
            // place SYSCC on the same line
        	code.append("syscc;\n");
        }
        else
        {
        	code.append(";\n");
        }
        code.append("%let sysrc = 0;\n")
            .append("%let job_rc = 0;\n")
            .append("%let trans_rc = 0;\n")
            .append("%let sqlrc = 0;\n");
        // syscc is reset only when it was declared global above.
        if (bRCSetSYSCCEnabled)
        {
        	code.append("%let syscc = 0;\n");
        }

        // macro variables to capture start time of steps
        code.append("%global etls_stepStartTime; " + "\n");
        // The rcSet macros are appended last. They may be empty when RCSet calls are disabled.
        code.append("/* initialize syserr to 0 */\n")
            .append("data _null_; run;\n")
            .append("\n")
            .append(getRCSetMacro());

        return code.toString();
    }

    /**
     * Generates the AddIfVersionMacro.
     * @param macName The name of the macro to generate
     * @param oper The version operator
     * @param version the version to check
     * @param sasCode The SAS code
     * @return this object
     */
    public ICodeSegment genAddIfVersionMacro(String macName, String oper, String version, String sasCode) {
        addSourceCode(getAddIfVersionMacro(macName, oper, version, sasCode));

        return this;
    }

    /**
     * Gets the AddifVersionMacro.
     * Using sysevalf, the macro compares sysver to the version based on the
     * oper (conditional) argument, and executes either sasCode or nothing
     * (if the comparison is logically false).
     * @param macName The macro name
     * @param oper The operator
     * @param version The version to check against (e.g. 9.2)
     * @param sasCode The SAS code to execute.
     * @return The AddifVersionMacro code segment.
     */
    public String getAddIfVersionMacro(String macName, String oper, String version, String sasCode) {
        StringBuffer code = new StringBuffer();

        // %sysevalf with "boolean" compares versions such as 9.2 as numbers, which %eval's integer
        // arithmetic cannot do. Example: macName "m", oper "ge", version "9.2" and sasCode "x"
        // give a macro m that runs x only when sysver is at least 9.2. A trailing "; " follows x.
        code.append("%macro ").append(macName).append("; ").append("\n")
            .append("   ").append("%if %sysevalf(&sysver ").append(oper).append(" ")
            .append(version).append(",boolean) %then ").append(sasCode).append("; " + "\n")
            .append("%mend ").append(macName).append("; ").append("\n");

        return code.toString();
    }

    /**
     * Generates the code that sets up the global pushdown macro variable.
     * @return this object
     */
    public ICodeSegment genPushDownMacroCode() {
        return addSourceCode(getPushDownMacroCode());
    }

    /**
     * Gets the code that sets up the global pushdown macro variable.
     * @return the code used to declare the global variable and set it to
     *  &sys_sql_ip_all
     */
    public StringBuffer getPushDownMacroCode() {
        StringBuffer code = new StringBuffer();
        // The value of sys_sql_ip_all is copied into a global so it can be sent back from a remote
        // session with %sysrput.
        code.append("%global ").append("etls_sql_pushDown").append(";" + "\n")
            .append("%let ").append("etls_sql_pushDown").append(" = &sys_sql_ip_all;" + "\n" + "\n");
        return code;
    }

    /**
     * Generates return code remote setup segment.
     * @param connection attachment port where generated code is remoted to
     * @param additionalMacros a Map of additional macro variables to push
     *     remotely
     * @param isValidate boolean flag indicating that generated code is used
     * for validation
     * @return this object
     */
    public ICodeSegment genReturnCodeRemoteSetup(ISASClientConnection connection,
                                                 Map additionalMacros,
                                                 boolean isValidate) {
        this.addSourceCode(getReturnCodeRemoteSetup(connection, additionalMacros, isValidate, false));

        return this;
    }

    /**
     * Generates return code remote setup segment.
     * @param connection attachment port where generated code is remoted to
     * @param additionalMacros a Map of additional macro variables to push
     *     remotely
     * @param isValidate boolean flag indicating that generated code is used
     * for validation
     * @param bRCSetSYSCCEnabled boolean flag indicating if the SYSCC variable
     * should be included in the generated SAS code
     *
     * @return this object
     */
    public ICodeSegment genReturnCodeRemoteSetup(ISASClientConnection connection,
                                                 Map additionalMacros,
                                                 boolean isValidate,
                                                 boolean bRCSetSYSCCEnabled) {
        this.addSourceCode(getReturnCodeRemoteSetup(connection, additionalMacros, isValidate, bRCSetSYSCCEnabled));

        return this;
    }

    /**
     * Generates the SAS code to relay return codes from the local session to
     * the remote attachment.
     * @param connection attachment port where generated code is remoted to
     * @param additionalMacros a Map of additional macro variables to push
     *     remotely
     * @param isValidate boolean flag indicating that generated code is used
     * for validation
     * @return return code remote setup segment
     */
    public StringBuffer getReturnCodeRemoteSetup(ISASClientConnection connection,
                                                 Map additionalMacros,
                                                 boolean isValidate) {
        return getReturnCodeRemoteSetup(connection, additionalMacros, isValidate, false);
    }

    /**
     * Generates the SAS code to relay return codes from the local session to
     * the remote attachment.
     * @param connection attachment port where generated code is remoted to
     * @param additionalMacros a Map of additional macro variables to push
     *     remotely
     * @param isValidate boolean flag indicating that the generated code is
     * for validation
     * @param bRCSetSYSCCEnabled boolean flag indicating if the SYSCC variable
     * should be included in the generated SAS code
     *
     * @return return code remote setup segment
     */
    public StringBuffer getReturnCodeRemoteSetup(ISASClientConnection connection,
                                                 Map additionalMacros,
                                                 boolean isValidate,
                                                 boolean bRCSetSYSCCEnabled) {
        StringBuffer code = new StringBuffer();
        Object next = null;
        // With no connection, the result is an empty buffer and nothing is relayed.
        if (connection != null)
        {
            code.append(makeComment(RB.getStringResource("CodeSegment.ReturnCodeRemoteSetup.msg.txt")));
            code.append("data _null_;\n")
                .append("   ").append("if &sysver ge 9 then rmtname = \"/ remote = " +
                                      connection.getHostName() + "\";\n")
                .append("   ").append("else rmtname = \"\";\n");

            // In validation mode job_rc, trans_rc and sqlrc are not pushed. SYSCC,
            // etls_stepStartTime and the additional macros are still sent.
            if (!isValidate)
            {
	            code.append("   ").append("call execute('%syslput job_rc = &job_rc '||rmtname||';');\n")
	                .append("   ").append("call execute('%syslput trans_rc = &trans_rc '||rmtname||';');\n")
	                .append("   ").append("call execute('%syslput sqlrc = &sqlrc '||rmtname||';');\n");
            }

            if (bRCSetSYSCCEnabled)
            {
            	code.append("   ").append("call execute('%syslput syscc = &syscc '||rmtname||';');\n");
            }
            code.append("   ").append("call execute('%syslput etls_stepStartTime  = &etls_stepStartTime'||rmtname||';');\n");

            if (additionalMacros != null && !additionalMacros.isEmpty())
            {
                Iterator iter = additionalMacros.keySet().iterator();
                String value;
                while (iter.hasNext())
                {
                    next = iter.next();
                    // Pass the host address of the attached connection to the value
                    // string, which may reference it in the '{0}' manner that Java message
                    // formatting methods use.
                    value = MessageFormat.format(additionalMacros.get(next).toString(),
                                                 new String [] { connection.getHostAddress() });
                    // The key is used as the remote macro variable name. The formatted value is
                    // placed as is inside a single-quoted call execute string.
                    code.append("   ").append("call execute('%syslput ")
                        .append(next).append(" = ").append(value).append(" '||rmtname||';');\n");
                }
            }

            code.append("   ").append("call execute('run;');\n")
                .append("run;\n");
        }

        return code;
    }

    /**
     * Generates the SAS code to relay job_rc, trans_rc, and sqlrc from this
     * remote session back to the local session, using sysrput.
     * @param isValidate boolean flag indicating that the generated code is
     * for validation
     * @return this object
     */
    public ICodeSegment genReturnCodeRemoteEnding(boolean isValidate) {
        return addSourceCode(getReturnCodeRemoteEnding(isValidate, false, false));
    }

    /**
     * Generates the SAS code to relay job_rc, trans_rc, and sqlrc from this
     * remote session back to the local session, using sysrput.
     * @param isValidate boolean flag indicating that the generated code is for
     * validation
     * @param bGeneratePushdownMacro boolean indicating if the pushdown macro
     * code should be generated
     * @return this object
     */
    public ICodeSegment genReturnCodeRemoteEnding(boolean isValidate, boolean bGeneratePushdownMacro) {
        return addSourceCode(getReturnCodeRemoteEnding(isValidate, bGeneratePushdownMacro, false));
    }

    /**
     * Generates the SAS code to relay job_rc, trans_rc, and sqlrc from this
     * remote session back to the local session, using sysrput.
     * @param isValidate boolean flag indicating that the generated code is for
     * validation
     * @param bGeneratePushdownMacro boolean indicating if the pushdown macro
     * code should be generated
     * @param bRCSetSYSCCEnabled boolean flag indicating if the SYSCC variable
     * should be included in the generated SAS code
     *
     * @return this object
     */
    public ICodeSegment genReturnCodeRemoteEnding(boolean isValidate, boolean bGeneratePushdownMacro, boolean bRCSetSYSCCEnabled) {
        return addSourceCode(getReturnCodeRemoteEnding(isValidate, bGeneratePushdownMacro, bRCSetSYSCCEnabled));
    }

    /**
     * Gets the SAS code to relay job_rc, trans_rc, and sqlrc from this remote
     * session back to the local session, using sysrput.
     * @param isValidate boolean flag indicating that the generated code is for
     * validation
     * @return return code remote ending segment
     */
    public StringBuffer getReturnCodeRemoteEnding(boolean isValidate) {
        return getReturnCodeRemoteEnding(isValidate, false, false);
    }

    /**
     * Gets the SAS code to relay job_rc, trans_rc, and sqlrc from this remote
     * session back to the local session, using sysrput.
     * @param isValidate boolean flag indicating that the generated code is for
     * validation
     * @param bGeneratePushdownMacro boolean indicating if the pushdown macro
     * code should be generated
     * @return return code remote ending segment
     */
    public StringBuffer getReturnCodeRemoteEnding(boolean isValidate, boolean bGeneratePushdownMacro) {
        return getReturnCodeRemoteEnding(isValidate, bGeneratePushdownMacro, false);
    }

    /**
     * Gets the SAS code to relay job_rc, trans_rc, and sqlrc from this remote
     * session back to the local session, using sysrput.
     * @param isValidate boolean flag indicating that the generated code is for
     * validation
     * @param bGeneratePushdownMacro boolean indicating if the pushdown macro
     * code should be generated
     * @param bRCSetSYSCCEnabled boolean flag indicating if the SYSCC variable
     * should be included in the generated SAS code
     *
     * @return return code remote ending segment
     */
    public StringBuffer getReturnCodeRemoteEnding(boolean isValidate, boolean bGeneratePushdownMacro, boolean bRCSetSYSCCEnabled) {
        StringBuffer code = new StringBuffer();

        // The pushdown value is returned even in validation mode, because the early return comes
        // after it. It pairs with the global set up by getPushDownMacroCode.
        if (bGeneratePushdownMacro) {
            // transfer global variable used for pushdown back using sysrput.
            code.append("%sysrput ").append("etls_sql_pushDown").append(" = &").append("etls_sql_pushDown").append(" ;" + "\n");
        }

        // Validation output stops here, without relaying the return codes.
        if (isValidate) {
            return code;
        }

        code.append(makeComment(RB.getStringResource("CodeSegment.ReturnCodeRemoteEnding.msg.txt")));
        code.append("%sysrput job_rc = &job_rc ;\n")
            .append("%sysrput trans_rc = &trans_rc ;\n")
            .append("%sysrput sqlrc = &sqlrc ;\n");
        if (bRCSetSYSCCEnabled)
        {
        	code.append("%sysrput syscc = &syscc ;\n");
        }

        return code;
    }

    /**
     * Generates the return code setup code, preceded by the performance
     * statistics initialization when run statistics are enabled. Nothing is
     * generated if the return code setup has already been generated.
     * @return this object
     */
    public ICodeSegment genReturnCodeAndPerformanceSetup()
    {
        return genReturnCodeAndPerformanceSetup(false, "SAS Data Integration Studio");
    }

    /**
     * Generates the return code setup code, preceded by the performance
     * statistics initialization when run statistics are enabled. Nothing is
     * generated if the return code setup has already been generated.
     * @param bRCSetSYSCCEnabled boolean indicating if SYSCC variable should
     * be included in Return Code setup code
     * @param sApplName Application name for ARM_START call.
     *
     * @return this object
     */
    public ICodeSegment genReturnCodeAndPerformanceSetup(boolean bRCSetSYSCCEnabled, String sApplName)
    {
        //check to see if we should generate the return code setup
        if (!m_environment.isGeneratedReturnCodeSetup()) {
            if(isRunStatisticsEnabled()) {
                genInitPerformanceStatistics(m_environment.getCurrentServer(),
                                            isRunTableStatisticsEnabled(),
                                            true,
                                            sApplName);
            }
            addSourceCode(getReturnCodeSetup(bRCSetSYSCCEnabled));
        } //end if

        //set the returnCodeSetup flag
        m_environment.setGeneratedReturnCodeSetup(true);
        return this;
    }

    /**
     * Generates the rcSet macro. The rcSet macro simplifies return code
     * setting code generation. The generated code contains the %rcSet macro
     * definition and Data Step %rcSetDS macro definition.
     *
     * @return the rcSet macro and rcSetDS macro code
     */
    public String getRCSetMacro() {
        return getRCSetMacros(true, true);
    }

    /**
     * Generates the rcSet macro. The rcSet macro simplifies return code
     * setting code generation. The generated code contains the %rcSet macro
     * definition and Data Step %rcSetDS macro definition.
     * @param getMacroVersion flag indicating if %rcSet macro should be included
     * in the generated code
     * @param getDSVersion flag indicating if %rcSetDS macro definition should
     * included in the generated code
     * @return the chosen rcSet macro(s) code
     */
    public String getRCSetMacros(boolean getMacroVersion, boolean getDSVersion){
        StringBuffer code = new StringBuffer();

        // Both macro definitions are left out when RCSet calls are disabled. In that case the
        // matching calls are left out too, by getRCSetCall and getRCSetDSCall.
        if(m_environment.isGenerateRCSetCalls()){
	        if (getMacroVersion)
	        {
		        //rcSet macro simplifies return code setting code generation.
		        code.append("%macro rcSet(error); " + "\n")
		            .append("   ").append("%if (&error gt &trans_rc) %then " + "\n")
		            .append("   ").append("   ").append("%let trans_rc = &error;" + "\n")
		            .append("   ").append("%if (&error gt &job_rc) %then " + "\n")
                    .append("   ").append("   ").append("%let job_rc = &error;" + "\n")
                    .append("%mend rcSet; " + "\n");
	        }

	        if (getDSVersion)
	        {
		        //rcSetDS macro simplifies return code setting code generation within a Data step.
		        if (getMacroVersion)
		        {
		        	code.append("\n");
		        }
		        // Inside a DATA step, macro references are resolved when the step is compiled. So
		        // the current return codes are read at run time with symget and written back with
		        // call symput. The put with 12. and trim(left(...)) stores the number without
		        // leading blanks.
		        code.append("%macro rcSetDS(error); " + "\n")
		            .append("   ").append("if &error gt input(symget('trans_rc'),12.) then " + "\n")
		            .append("   ").append("   ").append("call symput('trans_rc',trim(left(put(&error,12.))));" + "\n")
		            .append("   ").append("if &error gt input(symget('job_rc'),12.) then " + "\n")
                    .append("   ").append("   ").append("call symput('job_rc',trim(left(put(&error,12.))));" + "\n")
                    .append("%mend rcSetDS; " + "\n");
             }
        }
        return code.toString();
    }

    /**
     * Generates the rcSet macro. The rcSet macro simplifies return code
     * setting code generation. The generated code contains the %rcSet macro
     * definition and Data Step %rcSetDS macro definition.
     * @return this object
     */
    public ICodeSegment genRCSetMacro() {
        addSourceCode(getRCSetMacro());

        return this;
    } // genRCSetMacro method.

    /**
     * Gets the rcSet macro call. The rcSet macro simplifies return code
     * setting code generation.
     * @param errorVariable error code macro variable name (must start with &)
     * @param addBlankLine flag indicating if a blank line should be generated
     * after the call
     * @return the rcSet call
     */
    public String getRCSetCall(String errorVariable, boolean addBlankLine) {
        StringBuffer code = new StringBuffer();
    	
        // With RCSet calls disabled this returns an empty string, so callers add nothing.
        // errorVariable must not be null. An empty one defaults to &sysrc.
        if (m_environment.isGenerateRCSetCalls()) {	
		    if (errorVariable.length() <= 0) {
		        errorVariable = "&sysrc";
		    }
		    // rcSet macro simplifies return code setting code generation.
		    code.append("%rcSet(" + errorVariable + "); " + "\n");
		    if (addBlankLine) {
		        code.append("\n");
		    }
        }

        return code.toString();
    }

    /**
     * Generates rcSet macro call. The macro is only generated if the generate
     * RCSet calls setting is enabled. The rcSet macro simplifies return code
     * setting code generation.
     * @param errorVariable error code macro variable name (must start with &)
     * @return this object
     */
    public ICodeSegment genRCSetCall(String errorVariable) {
        return genRCSetCall(errorVariable, true);
    }

    /**
     * Generates rcSet macro call. The macro is only generated if the generate
     * RCSet calls setting is enabled. The rcSet macro simplifies return code
     * setting code generation.
     * @param errorVariable error code macro variable name (must start with &)
     * @param addBlankLine flag indicating if a blank line should be generated
     * after the call
     * @return this object
     */
    public ICodeSegment genRCSetCall(String errorVariable, boolean addBlankLine) {
        return addSourceCode(getRCSetCall(errorVariable, addBlankLine));
    }

    /**
     * Gets rcSetDS macro call. The macro is only generated if the generate
     * RCSet calls setting is enabled. The rcSetDS macro simplifies return
     * code setting code generation within a Data step.
     * @param errorVariable error code macro variable name (must start with &)
     * @param addBlankLine flag indicating if a blank line should be generated
     * after the call
     * @return the rcSetDS call
     */
    public String getRCSetDSCall(String errorVariable, boolean addBlankLine) {
        StringBuffer code = new StringBuffer();

        // Same rules as getRCSetCall: an empty result when disabled, and an empty errorVariable
        // defaults to &sysrc. This call is for use inside a DATA step.
        if(m_environment.isGenerateRCSetCalls()){
	        if (errorVariable.length() <= 0) {
	            errorVariable = "&sysrc";
	        }
	        //rcSetDS macro simplifies return code setting code generation.
	        code.append("%rcSetDS(" + errorVariable + "); " + "\n");
	        if (addBlankLine) {
	            code.append("\n");
	        }
        }

        return code.toString();
    }

    /**
     * Generates macro call. The macro is only generated if the generate RCSet
     * calls setting is enabled. The rcSetDS macro simplifies return code
     * setting code generation within a Data step.
     * @param errorVariable error code macro variable name (must start with &)
     * @param addBlankLine flag indicating if a blank line should be generated
     * after the call
     * @return this object
     */
    public ICodeSegment genRCSetDSCall(String errorVariable, boolean addBlankLine) {
        return addSourceCode(getRCSetDSCall(errorVariable, addBlankLine));
    }

    /**
     * Generates code that copies a list of macro variables from the local
     * server to the remote server.
     * @param remoteVars a list of the macro names to send to the remote
     * server.
     * @param remoteName name of the remote session
     * @return the code segment returned by addSourceCode
     */
    public ICodeSegment genRemoteMacroVariablesSetup(List remoteVars, String remoteName){
        return genRemoteMacroVariablesSetup(remoteVars, remoteName, false);
    }

    /**
     * Generates code that copies a list of macro variables from the local
     * server to the remote server.
     * @param remoteVars a list of the macro names to send to the remote
     * server.
     * @param remoteName name of the remote session
     * @param blankLine a flag indicating if a blank line should be set after
     * the code segment
     * @return the code segment returned by addSourceCode
     */
    public ICodeSegment genRemoteMacroVariablesSetup(List remoteVars, String remoteName, boolean blankLine){
        return this.addSourceCode(getRemoteMacroVariablesSetup(remoteVars, remoteName, blankLine));
    }

    /**
     * Gets the check for determining if SAS is running in syntax check mode.
     * 
     * @param bAddThenDo - boolean indicating if a " %then %do;" clause should be
     * added as part of the check value
     * @param bNegate - boolean indicating if the expression should be negated.
     * If true, then the syntax check will be negated, such as "not <syntax-check>"
     * @return the syntax check mode condition
     */
    public String getIfInSyntaxCheckMode(boolean bAddThenDo, boolean bNegate)
    {
    	// create check for SAS running in syntax check mode
    	String checkCode = "%if " + (bNegate ? "not " : "") + "(%sysfunc(getoption(OBS))=0 and &syserr ne 0)" +
    	                            (bAddThenDo ? " %then \n%do;" : "");
        
        return checkCode;
    }
    
    /**
     * Generates the goto error check code. 
     */
    public ICodeSegment genGOTOErrorCheck(String gotoLinkNameBase) {
    	
    	return addSourceCode( "\n%" +  getIfInSyntaxCheckMode(false, true) + " %then %goto " + gotoLinkNameBase + "_ERR" + ";\n");

    }

    /**
     * Generates a goto to the error link.
     */
    public ICodeSegment genGOTOError(String gotoLinkNameBase) {
    	
        return addSourceCode( "%goto " + gotoLinkNameBase + "_ERR" + ";\n\n");

    }

    /**
     * Generates the goto link continue.  The error code is the code that will reside between
     * the goto link and continue section.
     */
    public ICodeSegment genGOTOErrorRoutine(String gotoLinkNameBase, String errorSASCode) {

        // The jump to _CONTINUE comes first, so normal flow skips the error block. Only an
        // explicit jump to the _ERR label runs it. For a base of "X" the labels are "%X_ERR:" and
        // "%X_CONTINUE:". They must match the targets built by genGOTOError and genGOTOErrorCheck.
        addSourceCode( "%goto " + gotoLinkNameBase + "_CONTINUE" + ";\n\n")
               .addSourceCode("%" + gotoLinkNameBase + "_ERR" + ":\n\n");
        // An empty errorSASCode selects the default error block. It sets sysrc to 9999 and records
        // it through rcSet, indented one level. A null errorSASCode throws.
        if (errorSASCode.equals(""))
                indent().addSourceCode("%let sysrc = 9999; \n").genRCSetCall("&sysrc").unIndent();
        else
                addSourceCode(errorSASCode);

        addSourceCode("%" + gotoLinkNameBase + "_CONTINUE" + ":\n\n");

        return this;
    }

    /**
     * Gets the code that copies a list of macro variables to a remote
     * session.
     * @param remoteVars macro variable names that can be sent to the remote
     * server to be used within the executed job.
     * @param remoteName a string containing the name of the remote session
     * @return the remote macro variables setup code
     */
    public StringBuffer getRemoteMacroVariablesSetup(List remoteVars, String remoteName) {
        return getRemoteMacroVariablesSetup(remoteVars, remoteName, false);
    }

    /**
     * Gets the code that copies a list of macro variables to a remote
     * session.
     * @param remoteVars macro variable names that can be sent to the remote
     *   server to be used within the executed job.
     * @param remoteName - string containing the name of the remote session
     * @param blankLine - a flag indicating if a blank line should be set after
     * the code segment
     * @return the remote macro variables setup code
     */
    public StringBuffer getRemoteMacroVariablesSetup(List remoteVars, String remoteName, boolean blankLine){
        StringBuffer code = new StringBuffer();

        // A null list returns an empty buffer, and no blank line is added even when blankLine is
        // set. An empty list, by contrast, still gets the blank line.
        if(remoteVars == null){
            return code;
        }

        // Names are compared without regard to case, because SAS macro variable names are
        // case-insensitive. The first spelling is kept and the input order is preserved. Example:
        // ["a", "A", "b"] sends a and b.
        List valuesToRemote = new ArrayList();

        // remove duplicate values
        String value;
        String macroName;
        boolean found;
        int k, i;
        for (i = 0; i < remoteVars.size(); i++)
        {
        	value = remoteVars.get(i).toString();
	        found = false;
	        for(k=0; k < valuesToRemote.size(); k++){
	            if (valuesToRemote.get(k).toString().equalsIgnoreCase(value)){
	                found = true;
	                break;
	            }
	        }

	        if(!found){
	            valuesToRemote.add(value);
	        }
        }

        if (valuesToRemote != null && !valuesToRemote.isEmpty())
        {
            code.append(makeComment(RB.getStringResource("CodeSegment.GenerateRemoteMacroVariablesSetup.txt")));

            // The "/ remote =" option is used only on SAS 9 or later. Older sessions get an empty
            // suffix, so %syslput goes to the default remote session.
            code.append("data _null_;\n")
                .append("   ")
                .append("if &sysver ge 9 then rmtname = \"/ remote = " + remoteName + "\";\n")
                .append("   ").append("else rmtname = \"\";\n");
    
            for (i = 0; i < valuesToRemote.size(); i++)
            {
                macroName = valuesToRemote.get(i).toString();
                // call execute queues each %syslput to run after the DATA step. The final queued
                // "run;" closes that generated code.
                code.append("   ").append("call execute('%syslput ")
                    .append(macroName)
                    .append(" = &")
                    .append(macroName)
                    .append(" '||rmtname||';');\n");
            }
    
            code.append("   ").append("call execute('run;');\n")
                .append("run;\n");
        }

        if(blankLine){
            code.append("\n");
        }

        return code;
    }

    /**
     * Gets the etls_tsLevel macro, which sets the macro variable named by
     * macroName to tslvl(featureName).
     * @param macroName The macro name
     * @param featureName The feature name
     * @return The code to get the TS Level
     */
    public StringBuffer getTSLevelMacro(String macroName, String featureName) {
        StringBuffer code = new StringBuffer();

        if (m_generateParallelMacroHeaderComments) {
            SASMacro macro = new SASMacro("etls_tsLevel");
            macro.addParameter("macroName");
            macro.addParameter("featureName");

            code.append(macro.getCommentHeader());
        }

        // The generated macro stores tslvl(featureName) into the macro variable named by
        // macroName. It needs a DATA step because tslvl is a DATA step function.
        code.append("%macro etls_tsLevel(macroName=, featureName=); " + "\n");
        code.append("   ").append("data _null_; " + "\n");
        code.append("   ").append("   ").append("call symput(\"&macroName\",tslvl(\"&featureName\")); " + "\n");
        code.append("   ").append("run; " + "\n");
        code.append("%mend etls_tsLevel; " + "\n" + "\n");

        return code;
    }

    //***************************************************************************
    // Comment Label Getters
    //***************************************************************************

    /**
     * Gets comment label for step.
     * @return comment label for step as a String
     */
    public String getCommentLabelForStep() {
        return m_environment.getCommentLabelForStep();
    }

    /**
     * Gets comment label for description.
     * @return comment label for description as a String
     */
    public String getCommentLabelForDescription() {
        return m_environment.getCommentLabelForDescription();
    }

    /**
     * Gets comment label for error type.
     * @return comment label for error type as a String
     */
    public String getCommentLabelForErrorType() {
        return m_environment.getCommentLabelForErrorType();
    }

    /**
     * Gets comment label for generated by.
     * @return comment label for generated by as a String
     */
    public String getCommentLabelForGeneratedBy() {
        return m_environment.getCommentLabelForGeneratedBy();
    }

    /**
     * Gets comment label for generated on.
     * @return comment label for generated on as a String
     */
    public String getCommentLabelForGeneratedOn() {
        return m_environment.getCommentLabelForGeneratedOn();
    }

    /**
     * Gets comment label for job.
     * @return comment label for job as a String
     */
    public String getCommentLabelForJob() {
        return m_environment.getCommentLabelForJob();
    }

    /**
     * Gets comment label for location.
     * @return comment label for location as a String
     */
    public String getCommentLabelForLocation() {
        return m_environment.getCommentLabelForLocation();
    }

    /**
     * Gets comment label for metadata server.
     * @return comment label for metadata server as a String
     */
    public String getCommentLabelForMetadataServer() {
        return m_environment.getCommentLabelForMetadataServer();
    }

    /**
     * Gets comment label for port.
     * @return comment label for port as a String
     */
    public String getCommentLabelForPort() {
        return m_environment.getCommentLabelForPort();
    }

    /**
     * Gets comment label for server.
     * @return comment label for server as a String
     */
    public String getCommentLabelForServer() {
        return m_environment.getCommentLabelForServer();
    }

    /**
     * Gets comment label for transform.
     * @return comment label for transform as a String
     */
    public String getCommentLabelForTransform() {
        return m_environment.getCommentLabelForTransform();
    }

    /**
     * Gets comment label for userWritten.
     * @return comment label for userWritten as a String
     */
    public String getCommentLabelForUserWritten() {
        return m_environment.getCommentLabelForUserWritten();
    }

    /**
     * Gets comment label for version.
     * @return comment label for version as a String
     */
    public String getCommentLabelForVersion() {
        return m_environment.getCommentLabelForVersion();
    }

    /**
     * Gets comment label for source.
     * @return comment label for source as a String
     */
    public String getCommentLabelForSource() {
        return m_environment.getCommentLabelForSource();
    }

    /**
     * Gets comment label for sources.
     * @return comment label for sources as a String
     */
    public String getCommentLabelForSources() {
        return m_environment.getCommentLabelForSources();
    }

    /**
     * Gets comment label for target.
     * @return comment label for target as a String
     */
    public String getCommentLabelForTarget() {
        return m_environment.getCommentLabelForTarget();
    }

    /**
     * Gets comment label for targets.
     * @return comment label for targets as a String
     */
    public String getCommentLabelForTargets() {
        return m_environment.getCommentLabelForTargets();
    }

    //***************************************************************************
    // Comment Lines
    //***************************************************************************

    /**
     * Gets comment line.
     * @param label comment label
     * @return comment line
     */
    public StringBuffer getCommentLine(String label) {
        return getCommentLine(label, "", "");
    }

    /**
     * Gets comment line in the format indicated.
     * @param label comment label
     * @param name comment line content (the name to label)
     * @return comment line
     */
    public StringBuffer getCommentLine(String label, String name) {
        return getCommentLine(label, name, "");
    }

    /**
     * Gets comment line in the format indicated (the ID shows up on right
     * hand side of line).
     * @param label comment label
     * @param name comment line content (the name to label)
     * @param ID comment line content (the additional identification
     * information)
     * @return comment line
     */
    public StringBuffer getCommentLine(String label, String name, String ID) {
        // Builds one boxed comment line, or several when the name wraps. The label and the ID go
        // only on the first line. Later lines are indented by blanks as wide as the label, so the
        // wrapped name pieces line up under the first one.
        StringBuffer line = new StringBuffer();

        // Figure out available space left in line...
        int labelAndID = label.length() + ID.length() + 1;
        // Each comment line is 78 characters wide: " * " plus 72 columns of label and name plus "
        // * ". The label and the ID are taken out of the 72 to get the width the name may wrap to.
        // Example: a 10-character label and a 5-character ID leave 72 - 16 = 56 columns for each
        // piece of the name.
        int nameLength = 72 - labelAndID;
        List nameList = splitString(name, nameLength, true);

        String labelPad = repeat(" ", label.length());
        String IDPad = repeat(" ", ID.length());

        // When the split gives no pieces, one line holding only the label is written, so the label
        // still appears. The pad of 72 minus the label length keeps this line 78 wide.
        if (nameList.size() <= 0) {
        	String pad = repeat(" ", 72 - label.length());
            line.append(" * ").append(label).append(pad).append(" * " + "\n");
        }

        String currentName, currentLabel, currentID;
        for (int i = 0; i < nameList.size(); i++) {
            currentName = (String) nameList.get(i);

            currentLabel = labelPad;
            currentID = IDPad;
            if (i == 0) {
                currentLabel = label;
                currentID = ID;
            }

            line.append(" * ").append(currentLabel).append(currentName);
            if (currentID.length() > 0) {
                // pad so the id is placed at the right hand side of the line
                int pad2 = 78 - (23 + currentLabel.length() + currentName.length());
                String blanks = repeat(" ", pad2);

                line.append(blanks)
                    .append(currentID)
                    .append(" *");
            } else {
                // With no ID, the blanks fill to the same 78-character width. For example, 3 +
                // label + name + (72 - label - name) + 2 + 1 = 78.
                int pad2 = 78 - (6 + currentLabel.length() + currentName.length());
                String blanks = repeat(" ", pad2);

                line.append(blanks)
                    .append(" *");
            }
            line.append(" " + "\n");
        }

        return line;
    }

    /**
     * Generates generic comment line.
     * @return this object
     */
    public ICodeSegment genCommentLine() {
        return genCommentLine("", "", "");
    }

    /**
     * Generates comment line.
     * @param line comment line content
     * @return this object
     */
    public ICodeSegment genCommentLine(String line) {
        // Splitting at 72 keeps each piece within the box width used by genCommentLine(List).
        List lines = splitString(line, 72, false);
        return genCommentLine(lines);
    }

    /**
     * Generates multi-line comment from the list of comment lines passed in.
     * @param lines comment lines
     * @return this object
     */
    public ICodeSegment genCommentLine(List lines) {
        String singleLine;
        String blanks;

        for (int i = 0; i < lines.size(); i++) {
            singleLine = (String) lines.get(i);

            //pad blanks
            int pad = 78 - (6 + singleLine.length());
            blanks = repeat(" ", pad);

            addSourceCode(  " * ")
               .addSourceCode(singleLine)
               .addSourceCode(blanks)
               .addSourceCode(" * " + "\n");
        }

        return this;
    }
 }
