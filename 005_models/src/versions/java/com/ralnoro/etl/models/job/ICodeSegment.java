package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.INotesContainer;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** This class is used to provide a repository and provide utilities for 
 * segments of code to be generated
 * 
 *
 */
	public interface ICodeSegment {
	
		
	
	/** 
	 * StartUWC message for NLS
	 */
	String USER_WRITTEN_START_COMMENT = RB.getStringResource("ICodeSegment.StartUWC.msg.txt"); 
	/** 
	 * EndUWC message for NLS
	 */
	String USER_WRITTEN_END_COMMENT = RB.getStringResource("ICodeSegment.EndUWC.msg.txt"); 
	/** 
	 * StartPreProcess message for NLS
	 */
	String PREPROCESS_START_COMMENT = RB.getStringResource("ICodeSegment.StartPreProcess.msg.txt"); 
	/** 
	 * EndPreProcess message for NLS
	 */
	String PREPROCESS_END_COMMENT = RB.getStringResource("ICodeSegment.EndPreProcess.msg.txt"); 
	/** 
	 * StartPostProcess message for NLS
	 */			
	String POSTPROCESS_START_COMMENT = RB.getStringResource("ICodeSegment.StartPostProcess.msg.txt"); 
	/** 
	 * EndPostProcess message for NLS
	 */
	String POSTPROCESS_END_COMMENT = RB.getStringResource("ICodeSegment.EndPostProcess.msg.txt");
			
	/** 
	 * The SAS macro variable used to contain the step start time
	 */		
	String STEPSTARTTIME_MACROVAR_NAME 	= "etls_stepStartTime";
	/** 
	 * The "sysrputsync = yes" option setting
	 */		
	String SYSRPUTSYNC_YES = "sysrputsync = yes";
	/** 
	 * A string containing white space used at the beginning of each line to improve readability
	 */		
	String INDENT 	= "   ";
	/** 
	 * The maximum line length for the generated code
	 */		
	int LINE_LENGTH = 80;
	/** 
	 * The name of the special property used to store the syslast
	 */	
	String SYSLAST_PROPERTY_NAME 	= "SYSLAST";
	/** 
	 * The text needed to denote a SAS log note
	 */	
	String NOTE_LABEL 		= "NOTE:";
	/** 
	 * The text needed to denote a SAS log warning
	 */	
	String WARNING_LABEL 	= "WARNING%QUOTE(:)";
	/** 
	 * The text needed to denote a SAS log error
	 */	
	String ERROR_LABEL 		= "ERROR%QUOTE(:)";
	/** 
	 * The text needed to denote a SAS log some diagnostic testing information
	 */	
	String DIAGNOSTIC_LABEL	= "ETLS_DIAG%QUOTE(:)";
	/**
	 * These label suffixes must stay distinct, so that an error label and a continue label built
	 * on one base name never clash.
	 */
	String GOTO_ERROR_SUFFIX 	= "_ERR";
	String GOTO_CONTINUE_SUFFIX = "_CONTINUE";
	/** 
	 * The character used to separate the job begin code and the rest of the steps
	 */	
	String JOB_DIVIDER 		= "*"; 	// fill a line with * to separate job name from steps
	/** 
	 * The character used to generate a horizontal divider in the generated code
	 */	
	String STEP_DIVIDER 	= "="; 	// used to denote the start and end of a step
	String ERROR_DIVIDER = "!"; // used to denote the start of error handling section
	String SECTION_MARKER = "-";
	int UNINDENT_ALL = 100; 	// this forces the unindent() method to reset indenting level to zero
	String JCL_INDENT 		= " ";
	/** 
	 * The libref used when the base code needs to call a parallel macro
	 */
	String PARALLEL_WORK_LIBREF = "etlswork";
	/**
	 * The macro variable holding the VALIDVARNAME option for the reset
	 */
	String VALIDVARNAME_MACROVAR_FOR_RESET = "etls_VVNOption";
	/**
	 * The ANY value of the VALIDVARNAME option
	 */
	String VALIDVARNAME_ANY = "ANY";	
	/**
	 * The pattern for a SAS name identifier
	 */
	public static final Pattern SASNAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z_0-9]{0,31}$");
	/**
	 * Regular expression for scrubbing ALTER passwords
	 */
	public static final Pattern ALTER_PASSWORD_PATTERN = Pattern.compile("(?i)\\b(password|pw|alter)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
	
	/**
	 * Regular expression for scrubbing WRITE passwords
	 */
	public static final Pattern WRITE_PASSWORD_PATTERN = Pattern.compile("(?i)\\b(password|pw|write)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
	
	/**
	 * Regular expression for scrubbing READ passwords
	 */
	public static final Pattern READ_PASSWORD_PATTERN = Pattern.compile("(?i)\\b(password|pw|read|obs)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
	

	/** Sets the name of the code segment (useful for debugging)
	 * 
	 * @param name The name of the segment
	 */
	void 			setName(String name);

	/** Retrieve the name of this ICodeSegment
	 * 
	 * @return The name of this code segment or null
	 */
	String 			getName();	
	/** Set the parent code segment
	 * @param parentSegment
	 */
	void 			setParentSegment(ICodeSegment parentSegment);
	/** Create a child ICodeSegment for the object argument given and set the parent
	 * segment to the child
	 * 
	 * @param object
	 */
	ICodeSegment 	createNewCodeSegment(IObject object);

	/** Adds the given ICodeSegment to this segment, appending
	 * the generated code of the child to this segment
	 * 
	 * @param segment the ICodeSegment to be added
	 */
	ICodeSegment 	addSourceCode(ICodeSegment segment);
	/** appends the text argument to the generated code buffer
	 * @param text
	 */
	ICodeSegment 	addSourceCode(StringBuffer text);
	/** appends the text argument to the generated code buffer
	 * @param text
	 */
	public ICodeSegment addSourceCode(String text);
	/** Set whether source code is automatically added to the environment
	 * @param automaticallyAddSourceCodeToEnvironment
	 */
	public void setAutoAddSourceCodeToEnvironment(boolean automaticallyAddSourceCodeToEnvironment);
	public boolean isAutoAddSourceCodeToEnvironment();
	/** Sets the indent level of this code segment. Note this
	 * does not affect parent or child segments
	 * 
	 * @param indent
	 */
	public ICodeSegment 		setIndent(int indent);
	/** Returns the number times a line will be indented
	 */
	public int 		getIndents();
	/**
	 * Redeclared from Object. Every implementation already inherits toString, so this adds no
	 * obligation.
	 */
	public String 	toString();
	/** Increases the indent level for addSourceCode() calls 
	 * for this segment
	 */
	public ICodeSegment 		indent();
	/** Increases the indent level for addSourceCode() calls 
	 * for this segment
	 * 
	 * @param levelsToIndent
	 */
	public ICodeSegment 		indent(int levelsToIndent);
	/** Reduces the indent level
	 */
	public ICodeSegment 		unIndent();
	/** Reduces the indent level by the value given
	 * 
	 * @param levelsToUnindent
	 */
	public ICodeSegment 		unIndent(int levelsToUnindent);
	/** Reduces the indent level by the relative amount given
	 * 
	 * @param levelsToUnindent
	 */
	public void 	removeIndent(int levelsToUnindent);
	/** Returns the code generation environment
	 */
	public ICodeGenerationEnvironment 	getCodeGenerationEnvironment();
	/** returns the code for this segment plus all the code for all
	 * child segments
	 */
	public StringBuffer 	getGeneratedCode();	
	public IObject 			getModelObject();
	
	/**
	 * Give the same context marker to getNoSyntaxCheck and to getResetSyntaxCheck, so the reset
	 * matches the setting it undoes.
	 */
	public StringBuffer		getNoSyntaxCheck(String contextMarker);
	/**
	 * getObsMaxSet pairs with getResetObs. When the libref overloads are used, give the same
	 * libref to both.
	 */
	public StringBuffer		getObsMaxSet();
	public StringBuffer		getObsMaxSet(String libref);
	public StringBuffer 	getResetObs();
	public StringBuffer 	getResetObs(String libref);
	public StringBuffer		getResetSyntaxCheck(String contextMarker);
	public IServer getCurrentServer();
	public String getRCSetCall(String prefix, boolean quoted);
	public String getRCSetMacro();
	public String getRCSetMacros(boolean local, boolean compileOnly);
	
	public StringBuffer getReturnCodeRemoteSetup(ISASClientConnection parentConnection, Map macroVariables);
	/**
	 * Throughout this interface a get method returns the code as text, and the matching gen method
	 * returns an ICodeSegment.
	 */
	public ICodeSegment genReturnCodeRemoteSetup(ISASClientConnection parentConnection, Map macroVariables);
	public List 			splitString(String input, int length, boolean preserveWholeWord);
	
	public ICodeSegment genGetNumRows(String libref, String tableName, String macroVariable, boolean quoted);
	public ICodeSegment genGetNumRows(String libref, String tableName, String macroVariable, boolean quoted, String where);
	
	public ICodeSegment genJobStatusUpdateBefore(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;
	public ICodeSegment genJobStatusUpdateAfter(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;
	public ICodeSegment genGOTOError(String gotoCatchLabelName);
	public ICodeSegment genGOTOErrorCheck(String gotoCatchLabel);
	public ICodeSegment genGOTOErrorRoutine(String label, String errorMessage);
	public String getIfInSyntaxCheckMode(boolean syntax, boolean quoted);
	public StringBuffer getReturnCodeRemoteEnding();
	public ICodeSegment genReturnCodeRemoteEnding();
	public boolean isQuoting();
	public void setQuoting(boolean quotes);
	public StringBuffer getRemoteMacroVariablesSetup(List macroVarsToPass,	String prefix, boolean quoted);
	public StringBuffer getRemoteMacroVariablesSetup(List macroVarsToPass,
			String prefix);
	public String getReturnCodeSetup();
	public String getIndentString();
	public StringBuffer getSectionComment(String string);
	public ICodeSegment addSectionComment(String message);
	public ICodeSegment genSyslast(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;
	public ICodeSegment genTableDelete(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;
	public ICodeSegment genTableDelete(String libref, String tableName);
	public ICodeSegment genTableDelete(String libref);
	
	public ICodeSegment genTableDelete(List tables) throws CodegenException, BadLibraryDefinitionException;
	public ICodeSegment genTableRename(String libref, String oldName, String newName);
	/**
	 * Pass one of the three password patterns above. All of them match password= and pw= without
	 * regard to case, and each adds its own keyword; the READ pattern also matches obs=. A value
	 * is either a double-quoted string or a run up to whitespace or an asterisk. For example, in
	 * pw=abc read="x y" the READ pattern matches both pw=abc and read="x y".
	 */
	public String parsePasswordOption(String options, Pattern passwordPattern);
	public ICodeSegment genRCSetMacro();
	public ICodeSegment genRemoteMacroVariablesSetup(List macroVarsToPass, String prefix);
	public ICodeSegment genRemoteMacroVariablesSetup(List macroVarsToPass, String prefix, boolean quoted);
	public ICodeSegment genRCSetCall(String outputMacroVariable, boolean quoted);
	public ICodeSegment genRCSetCall(String outputMacroVariable);
	public String getRCSetDSCall(String dsName, boolean append);
	public ICodeSegment genRCSetDSCall(String tableName, boolean append);
	public String repeat(String stringToRepeat, int count);
	/**
	 * The first two arguments come in the order value, label here, but label, value in
	 * genCommentLine below.
	 */
	public StringBuffer getCommentLine(String value, String label, String expectedValue);
	public ICodeSegment genCommentLine(String label, String value, String expectedValue);
	public ICodeSegment genCommentTableLine(IDataObject[] tables, String label, String expectedValue) throws CodegenException, BadLibraryDefinitionException;
	public ICodeSegment genCommentUserWrittenLine(ICodeGenerator generator,	String text);
	public ICodeSegment genCodeConditionCheck(ICodeSegment restartCode, String restartCondition, ITransform transform, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;
	/** Generate the condition check code for a condition action set
	 * 
	 * @param isAction Indicates this condition is an action and not a condition
	 * @param segment The code segment to check
	 * @param source The condition action set to check the code on
	 * @param table The table used by the check
	 * @param library The library used by the check
	 */
	public ICodeSegment genActionCodeConditionCheck(boolean isAction, ICodeSegment segment, IConditionActionSet source, IPhysicalTable table, ILibrary library);
	/**
	 * Unlike the other gen methods, this one returns void, so it cannot be used inside an
	 * expression.
	 */
	public void genCommentNotesLine(INotesContainer container, String notes);
	public ICodeSegment genCommentNotActive(String label);
	public String getCommentLabelForJob();
	public String getCommentLabelForLocation();
	public String getCommentLabelForVersion();
	public String getCommentLabelForServer();
	public String getCommentLabelForGeneratedOn();
	public String getCommentLabelForGeneratedBy();
	public String getCommentLabelForErrorType();
	public String getCommentLabelForStep();
	public String getCommentLabelForTransform();
	public String getCommentLabelForDescription();
	public String getCommentLabelForUserWritten();
	public String getCommentLabelForSource();
	public String getCommentLabelForSources();
	public String getCommentLabelForTarget();
	public String getCommentLabelForTargets();
	public String getEscapedMacroValue(String value);
	public ICodeSegment addCommentLine(String label);
	public ICodeSegment genReturnCodeSetup();
	public ICodeSegment genCommentLine();
	public ICodeSegment genCommentLine(String comment);
	public ICodeSegment genCommentLine(List commentLines);
	public ICodeSegment genCommentLine(String label, IObject object);
	public String getCommentLabelForMetadataServer();
	public String getCommentLabelForPort();
	/**
	 * The makeColumnList overloads put the connector and the ordered flag in different positions.
	 * Check the argument order when switching from one overload to another.
	 */
	public String makeColumnList(ITable table, boolean quoted, String prefix, boolean includeSource, String separator, String suffix, boolean invalidSASNamesOnly, String connector);	
	public String makeColumnList(List columns, String connector, boolean ordered);
	public String makeColumnList(List columns, String connector, boolean addSemicolon, String prefix);
	public String makeColumnList(IColumn[] columns, String connector, boolean addSemicolon, String prefix);
	public String makeColumnList(List columns, boolean quoted, String prefix, boolean includeSource, String separator, String suffix, boolean invalidSASNamesOnly, String connector, boolean ordered);
	public ICodeSegment genPercentPutStatement(String text, String macroVariableName, boolean quoted);
	public ICodeSegment genPercentPutStatement(String text);
	public ICodeSegment genPercentPutStatement(String text, String macroVariableName);
	public ICodeSegment genSystemOptions(String options);
	/**
	 * Three forms exist: a counter alone, no counter, or a counter together with a flag for the
	 * true work table suffix.
	 */
	public String getUniqueWorkTableName(int counter);
	public String getUniqueWorkTableName();
	public String getUniqueWorkTableName(boolean addTrueWorkTableSuffix, int counter);
	public ICodeSegment genUserWrittenCode(ICodeGenerator generator) throws CodegenException, ServerException;
	
	public ICodeSegment genUserWrittenCode(ICodeGenerator generator, boolean frontEndGenerator) throws CodegenException, ServerException;

	public ICodeSegment genCodeSource(ICodeSource source, String libref, String tableName) throws CodegenException, ServerException;
	
	/**
	 * Pairs with genRestoreSyslast. Code emitted between the two may change the last table without
	 * losing the saved one.
	 */
	public ICodeSegment genSaveSyslast();
	
	public ICodeSegment genRestoreSyslast();
	
	public ICodeSegment genCodeSource(ICodeSource source, boolean ccEnabled, String libref, String tableName) throws CodegenException, ServerException;

	public StringBuffer getPutStatement(String string);
	public StringBuffer getPutStatement(String prefix, String macroVar);
	public StringBuffer getPutStatement(String prefix, String macroVar, boolean text);
	public String getAbortJobCode(String prefix);

	public StringBuffer getPutStatement(String prefix, String macroVar,	String suffix, boolean text);

	public StringBuffer getPercentPutStatement(String prefix, String macroVar, boolean text);

	public ICodeSegment genPutStatement(String prefix);

	public ICodeSegment genPutStatement(String prefix, String macroVar);

	public ICodeSegment genPutStatement(String prefix, String macroVar, boolean text);

	public ICodeSegment genPutStatement(String prefix, String macroVar, String suffix, boolean text);

	public ICodeSegment genDiagnosticMessage(String message);

	public ICodeSegment genDiagnosticMessage(String message, boolean resolveMacros);

	public ICodeSegment genTableExist(String libref, String tableName);

	public ICodeSegment genTableExist(String libname, String table, String macroVar);

	public ICodeSegment genTableExist(String libname, String table, String macroVar, boolean useSQL);

	public ICodeSegment genDiagnosticTableExists(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;

	public int getEnvironmentStartPosition();
	public int getEnvironmentEndPosition();

	public ICodeSegment clearSourceCode();
	
	public ICodeSegment clearSourceCode(boolean parentOnly);

	public ICodeSegment genRowsProcessedCount(IPhysicalTable table, String macroVar) throws BadLibraryDefinitionException;

	public ICodeSegment genParallelMacros(IServer server, boolean initialize);

	public ICodeSegment genMetadataMacrosAndOptions(IPersistableObject persistableObject, IServer server) throws MdException, RemoteException;
	public ICodeSegment genMetadataMacrosAndOptions(IPersistableObject persistableObject, IServer server, boolean quoted, String tableName, String macroPrefix) throws MdException, RemoteException;
	
	public StringBuffer getMetadataMacrosAndOptions(IPersistableObject persistableObject, IServer server, boolean quoted, String tableName, String macroPrefix)throws MdException, RemoteException, ServiceException;

	public ICodeSegment handleException(Exception e);

	public StringBuffer getTableDelete(String libref, String tableName);

	public ICodeSegment genGetColumnExists(IPhysicalTable table, IColumn column, String tableName, String macroVar) throws CodegenException,BadLibraryDefinitionException;

	public ICodeSegment genDatetimeMacrovarAssignment(String macroVar, String property)throws CodegenException;

	public String formatObjectIDForMacroVar(IObject object);

	/**
	 * Loop tracking mirrors ICodeGenerationEnvironment, which keeps the current loops on a stack.
	 * Each setCurrentLoop should be matched by an endCurrentLoop.
	 */
	public void setCurrentLoop(String loopCounter);

	public void endCurrentLoop();

	public int getLoopCount();

	public String getUniqueLoopHandleName();

	public boolean getParallelMacroStatus(IServer server);

	public void setGenerateCommentHeaderOnParallelMacros(boolean value);

	public boolean isGeneratingCommentHeaderOnParallelMacros();

	public ICodeSegment genParallelGetHandleMacro();

	public ICodeSegment genParallelFreeHandleMacro();

	public ICodeSegment genParallelCreateHandleMacro();

	public void setInRemoteSubmit(boolean remote);

	public ICodeSegment genGetParameterNamesMacro();

	public ICodeSegment genGetParametersMacro();

	public void addRemoteMacroVariables(IPromptDefinitionValue[] pdv);

	public void addRemoteMacroVariable(String variableName);

	public void addRemoteMacroVariable(String variableName, String value);

	public void clearRemoteMacroVariables();

	public Map getRemoteMacroVariablesMap();

	/**
	 * This overload takes only a prefix. The list overloads above take the names to pass
	 * explicitly.
	 */
	public ICodeSegment genRemoteMacroVariablesSetup(String macroVarPrefix);

	public ICodeSegment genRemoteMacroVariablesSetup(String macroVarPrefix, boolean quoted);

	public boolean isGenerateParameterDefaultSetting();

	public void setGenerateParameterDefaultSetting(boolean b);

	public void setStartPosition(int startPosition);

	public void setEndPosition(int endPosition);

	public ICodeSegment addSourceCode(ICodeGenerationEnvironment environment);

	/**
	 * Pairs with genValidvarnameOptionReset. The value to restore is held in the
	 * VALIDVARNAME_MACROVAR_FOR_RESET macro variable, so the reset depends on this call having run
	 * first.
	 */
	public ICodeSegment genValidvarnameOptionAny(boolean quoted);
	public ICodeSegment genValidvarnameOptionReset();

	public String getDateTimeFormat(boolean includeTime);

	public String getDateTimeFormat(boolean includeTime, String separator);

	public String makeComment(String comment);

	public boolean isGenerateLoopMacroStatusCallOnAbort();

	public void setGenerateLoopMacroStatusCallOnAbort(
			boolean generateLoopMacroStatusCallOnAbort);
	/**
	 * Pairs with genEndPerformanceStatistics for the same server.
	 */
	public ICodeSegment genInitPerformanceStatistics(IServer server, boolean macroInitialized);
	public ICodeSegment genInitPerformanceStatistics(IServer server, boolean macroInitialized,boolean genCleanupCall);
	public ICodeSegment genEndPerformanceStatistics(IServer server);
	
	public void setRunStatisticsEnabled(boolean b);
	public boolean isRunStatisticsEnabled();
	
	public void setRunTableStatisticsEnabled(boolean b);
	public boolean isRunTableStatisticsEnabled();
	
	/**
	 * Separate from getCurrentServer above. The environment sets the default server and the
	 * current server independently.
	 */
	public IServer getDefaultServer();
	
	/**
	 * Use together with getSubmitToGridSuffix. Only the prefix depends on the server.
	 */
	public StringBuffer getSubmitToGridPrefix(IServer server);
	public StringBuffer getSubmitToGridSuffix();
}
