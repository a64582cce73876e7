/*
 * Declares the API for building generated macro-language job code, and the constants that code
 * shares, such as the &job_rc and %sysfunc conditions below. Text comes in through the
 * addSourceCode overloads, the gen* methods that return ICodeSegment, and the helpers indent,
 * newLine and space. Several gen* methods have a get* twin, such as genDebugOptionCode and
 * getDebugOptionCode, that returns a StringBuffer instead. Segments relate through
 * setParentSegment, createNewCodeSegment and addSourceCode(ICodeSegment). The accessors expose
 * state such as indent level, quoting, loop nesting, remote macro variables, statistics flags and
 * start and end positions. getGeneratedCode and toString read the text back.
 */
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
import com.ralnoro.etl.models.other.BadServerDefinitionException;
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

public interface ICodeSegment
{
	/**
	 * These six markers form start and end pairs for three regions, and their text comes from RB
	 * under the named keys. They are not compile-time constants, so reading any of them
	 * initializes the interface and runs all six lookups together. The String literal fields below
	 * are compile-time constants, which the compiler copies into each class that reads them;
	 * changing one means recompiling those classes.
	 */
	String USER_WRITTEN_START_COMMENT = RB.getStringResource("ICodeSegment.StartUWC.msg.txt");
	String USER_WRITTEN_END_COMMENT = RB.getStringResource("ICodeSegment.EndUWC.msg.txt");
	String PREPROCESS_START_COMMENT = RB.getStringResource("ICodeSegment.StartPreProcess.msg.txt");
	String PREPROCESS_END_COMMENT = RB.getStringResource("ICodeSegment.EndPreProcess.msg.txt");
	String POSTPROCESS_START_COMMENT = RB.getStringResource("ICodeSegment.StartPostProcess.msg.txt");
	String POSTPROCESS_END_COMMENT = RB.getStringResource("ICodeSegment.EndPostProcess.msg.txt");
    
	String STEPSTARTTIME_MACROVAR_NAME = "etls_stepStartTime";
	String ETLS_SQL_PUSHDOWN_MACRO_NAME = "etls_sql_pushDown";
	String SYSRPUTSYNC_YES = "sysrputsync = yes";
	
	/**
	 * INDENT is three spaces and LINE_LENGTH allows 78 characters, so a line made only of
	 * indentation holds at most 26 levels (78 / 3).
	 */
	String INDENT = "   ";
	int LINE_LENGTH = 78;
	String NEW_LINE = "\n";
	String SPACE = " ";
	
	String SYSLAST_PROPERTY_NAME = "SYSLAST";
	/**
	 * Unlike the labels that follow, NOTE_LABEL keeps a literal colon. The others pass the colon
	 * through %QUOTE(:), so their own text never holds the plain word-plus-colon form.
	 */
	String NOTE_LABEL = "NOTE:";
	String WARNING_LABEL = "WARNING%QUOTE(:)";
	String ERROR_LABEL = "ERROR%QUOTE(:)";
	
	String DIAGNOSTIC_LABEL="ETLS_DIAG%QUOTE(:)";
	String CPRSKIPPED_LABEL="CPR_SKIPPED%QUOTE(:)";
	/**
	 * Holds the text that CPRSKIPPED_LABEL gives once %QUOTE(:) has become a plain colon. The two
	 * fields must change together.
	 */
	String CPRSKIPPED_LABEL_UNQUOTED="CPR_SKIPPED:";

	String GOTO_ERROR_SUFFIX = "_ERR";
	String GOTO_CONTINUE_SUFFIX = "_CONTINUE";

	/**
	 * Each divider is one character, and each level (job, step, error, section) has a different
	 * one.
	 */
	String JOB_DIVIDER = "*";
	String STEP_DIVIDER = "=";
	String ERROR_DIVIDER = "!";
	String SECTION_MARKER = "-";
	/**
	 * At three spaces per level, 100 levels would be 300 columns, far beyond the 26 levels a
	 * 78-character line can hold, so any indent that fits on a line is below this count.
	 */
	int UNINDENT_ALL = 100;
	/**
	 * The explicit public final static changes nothing, because every interface field is
	 * implicitly public, static and final. Unlike INDENT, this is a single space.
	 */
	public final static String JCL_INDENT = " ";
	
	/**
	 * This condition is true when the job return code is 5 or higher, or the OBS option is 0. For
	 * example, &job_rc of 4 with OBS 0 makes it true.
	 */
	String HAS_ERROR = "(&job_rc ge 5 OR %sysfunc(getoption(OBS)) EQ 0 )"; 
	/**
	 * By De Morgan's law this is the exact negation of HAS_ERROR, so for any job_rc and OBS only
	 * one of the two holds. With &job_rc of 4 and OBS 0 it is false. If either condition's
	 * threshold or option test changes, the other must change too.
	 */
	String NO_ERROR = "(&job_rc < 5  AND %sysfunc(getoption(OBS)) NE 0 )";
	/**
	 * The eight-character "etlswork" matches SASNAME_PATTERN below.
	 */
	String PARALLEL_WORK_LIBREF = "etlswork";
	
	/**
	 * Each option has a macro-variable name and a value. This one pairs with VALIDVARNAME_ANY, the
	 * one below with VALIDMEMNAME_EXTEND, matching the genValidvarnameOptionAny and
	 * genValidvarnameOptionReset methods.
	 */
	String VALIDVARNAME_MACROVAR_FOR_RESET = "etls_VVNOption";
	String VALIDVARNAME_ANY="ANY";

	String VALIDMEMNAME_MACROVAR_FOR_RESET = "etls_VMNOption";
	String VALIDMEMNAME_EXTEND="EXTEND";

	/**
	 * The pattern matches one letter or underscore followed by 0 to 31 letters, digits or
	 * underscores, so names of 1 to 32 characters. "_tmp1" matches. "1abc" fails on its first
	 * character, and a 33-character name fails on length. The ^ and $ anchors apply this to the
	 * whole string even with find().
	 */
	Pattern SASNAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z_0-9]{0,31}$");
	
	/**
	 * The pattern is case-insensitive. It matches a whole word password, pw or alter, then = with
	 * optional spaces around it. Group 1 is the keyword and group 2 is the value: either a
	 * double-quoted run with its quotes, or the longest run without whitespace or '*'. In "ALTER =
	 * xyz read=q", group 1 is "ALTER" and group 2 is "xyz". In "pw= next", group 2 is empty,
	 * because the unquoted form can match zero characters.
	 */
	Pattern ALTER_PASSWORD_PATTERN = Pattern.compile("(?i)\\b(password|pw|alter)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
	/**
	 * This has the same shape as ALTER_PASSWORD_PATTERN, with write as the third keyword.
	 * READ_PASSWORD_PATTERN adds obs as a fourth keyword.
	 */
	Pattern WRITE_PASSWORD_PATTERN = Pattern.compile("(?i)\\b(password|pw|write)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
	Pattern READ_PASSWORD_PATTERN = Pattern.compile("(?i)\\b(password|pw|read|obs)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
	   
	void setName(String name);
	String getName();
	void setParentSegment(ICodeSegment aThis);
	ICodeSegment createNewCodeSegment(IObject modelObject);
	/**
	 * addSourceCode has four overloads; the fourth, taking an ICodeGenerationEnvironment, is
	 * declared further down. Each returns ICodeSegment, so calls can be chained.
	 */
	ICodeSegment addSourceCode(ICodeSegment codeSegment);
	ICodeSegment addSourceCode(StringBuffer sourceCode);
	ICodeSegment addSourceCode(String sourceCode);
	void setAutoAddSourceCodeToEnvironment(boolean auto);
	boolean isAutoAddSourceCodeToEnvironment();

	/**
	 * setIndent, indent and unIndent return ICodeSegment and can be chained, while removeIndent
	 * returns nothing. getIndents reports the level, and getIndentString gives it as text.
	 */
	ICodeSegment setIndent(int indent);
	int getIndents();
	String toString();
	ICodeSegment indent();
	ICodeSegment indent(int numlevels);
	ICodeSegment unIndent();
	ICodeSegment unIndent(int numlevels);
	void removeIndent(int indentLevels);
	ICodeGenerationEnvironment getCodeGenerationEnvironment();
	
	StringBuffer getGeneratedCode();
	IObject getModelObject();
    void setIsBody(boolean aBody);
    boolean isBody();
    ICodeSegment newLine();
    ICodeSegment newLine(int number);
    ICodeSegment space();
    ICodeSegment space(int number);
	StringBuffer getNoSyntaxCheck(String tempVar);
    StringBuffer getObsMaxSet();
	StringBuffer getObsMaxSet(String tempVar);
	StringBuffer getResetObs();
	StringBuffer getResetObs(String tempVar);
    StringBuffer getResetSyntaxCheck(String tempVar);
    IServer getCurrentServer();
	String getRCSetCall(String position, boolean initialize);
    String getRCSetMacro();
    String getRCSetMacros(boolean oracleSQLPushDown, boolean formatSource);

	/**
	 * posAndRC is a raw Map, so the compiler checks neither key nor value types, and callers must
	 * pass the entries the implementation expects. The gen* overloads return ICodeSegment and the
	 * get* ones return StringBuffer. Each pair differs only in the printSpool flag.
	 */
	ICodeSegment genReturnCodeRemoteSetup(ISASClientConnection iClientConnection, Map posAndRC, boolean sortPosAndRC);
	ICodeSegment genReturnCodeRemoteSetup(ISASClientConnection iClientConnection, Map posAndRC, boolean printSpool, boolean sortPosAndRC);
	StringBuffer getReturnCodeRemoteSetup(ISASClientConnection iClientConnection, Map posAndRC, boolean sortPosAndRC);
	StringBuffer getReturnCodeRemoteSetup(ISASClientConnection iClientConnection, Map posAndRC, boolean printSpool, boolean sortPosAndRC);

	List splitString(String splitString, int stringSplitLength, boolean newLines);
    ICodeSegment genGetNumRows(String macroVar, String targetTableName, String filter, boolean synchronous);
	ICodeSegment genGetNumRows(String macroVar, String targetTableName, String filter, boolean synchronous, String errorHandling);
	/**
	 * The Before and After variants declare the same six checked exceptions, so one try block can
	 * handle a call to both.
	 */
	ICodeSegment genJobStatusUpdateBefore(IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
	ICodeSegment genJobStatusUpdateAfter(IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
	ICodeSegment genGOTOError(String goToSuffix);
	ICodeSegment genGOTOErrorCheck(String goToSuffix);
	ICodeSegment genGOTOErrorRoutine(String goToSuffix, String hostName);
	ICodeSegment genDeleteMacro(String macroName);
	String getIfInSyntaxCheckMode(boolean ifTrue, boolean selectOnlyGotoIfTrue);
	/**
	 * The three getReturnCodeRemoteEnding overloads add printSpool and then formatSource. Each has
	 * a genReturnCodeRemoteEnding twin with the same parameters.
	 */
	StringBuffer getReturnCodeRemoteEnding(boolean useGateway, boolean printSpool);
	ICodeSegment genReturnCodeRemoteEnding(boolean useGateway, boolean printSpool);
	StringBuffer getReturnCodeRemoteEnding(boolean useGateway);
	ICodeSegment genReturnCodeRemoteEnding(boolean useGateway);
	StringBuffer getReturnCodeRemoteEnding(boolean useGateway, boolean printSpool, boolean formatSource);
	ICodeSegment genReturnCodeRemoteEnding(boolean useGateway, boolean printSpool, boolean formatSource);
	boolean isQuoting();
	void setQuoting(boolean quoting);
	/**
	 * remoteVariableVector is a raw List, so its element type is unchecked. The overloads at the
	 * genRemoteMacroVariablesSetup declarations below that take only a String use the state built
	 * by addRemoteMacroVariable instead of a list argument.
	 */
	StringBuffer getRemoteMacroVariablesSetup(List remoteVariableVector, String defaultStatement, boolean isEnvironmentSet);
	StringBuffer getRemoteMacroVariablesSetup(List remoteVariableVector, String defaultStatement);
	String getReturnCodeSetup(boolean isEnvironmentSet);
	String getIndentString();

	StringBuffer getSectionComment(String label);
	ICodeSegment addSectionComment(String label);

	ICodeSegment genSyslast(IPhysicalTable physicalTable) throws CodegenException, BadLibraryDefinitionException;
	ICodeSegment genTableDelete(IPhysicalTable physicalTable) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
	/**
	 * genTableDelete has four overloads. Only the IPhysicalTable and List forms declare checked
	 * exceptions, so the string-based forms can be called without a try block.
	 */
	ICodeSegment genTableDelete(String macroVar);
	ICodeSegment genDebugOptionCode();
	StringBuffer getDebugOptionCode();
    ICodeSegment genTableDelete(String libref, String tableName);
    StringBuffer getSQLTableDelete(String libref, String tableName, boolean addTerminator);
    ICodeSegment genSQLTableDelete(String libref, String tableName, boolean addTerminator);
	ICodeSegment genTableProcDelete(String libref, String tableName);
	ICodeSegment genTableDelete(List tablePairs) throws CodegenException, BadLibraryDefinitionException;
    ICodeSegment genTableRename(String libref, String tableName, String newName);
    /**
     * Takes any Pattern, so one of the three password patterns above can be passed to choose which
     * option keywords are searched for in data.
     */
    String parsePasswordOption(String data, Pattern pattern);
	ICodeSegment genRCSetMacro();
	ICodeSegment genRemoteMacroVariablesSetup(List remoteVariableVector, String defaultStatement);
	ICodeSegment genRemoteMacroVariablesSetup(List remoteVariableVector, String defaultStatement, boolean isEnvironmentSet);
	ICodeSegment genRCSetCall(String macroVar, boolean checkRC);
	ICodeSegment genRCSetCall(String source);
	String getRCSetDSCall(String macroVar, boolean useRCForJobStatus);
	ICodeSegment genRCSetDSCall(String macroVar, boolean useRCForJobStatus);
	/**
	 * The signature fits building a rule line from one of the one-character dividers above.
	 */
	String repeat(String text, int count);
	StringBuffer getCommentLine(String label, String suffixLabel, String text);
	ICodeSegment genCommentLine(String label, String suffixLabel, String text);
	ICodeSegment genCommentTableLine(IDataObject[] tables, String suffixLabel, String columnName) throws CodegenException, BadLibraryDefinitionException;
	ICodeSegment genCommentUserWrittenLine(ICodeGenerator iGenerator, String prefix);
	ICodeSegment genCodeConditionCheck(ICodeSegment iSegment, String shortResultName, IDataTransform iProcess, IPhysicalTable iTable) 
		throws BadLibraryDefinitionException, CodegenException, RemoteException, BadServerDefinitionException, ServerException, MdException;
	ICodeSegment genActionCodeConditionCheck(boolean passedCondition, ICodeSegment iSegment, IConditionActionSet iCSCondition, IPhysicalTable iTable, ILibrary iPhysicalLibrary);
	void genCommentNotesLine(INotesContainer iSymbol, String prefix);
	ICodeSegment genCommentValidateUnsupported(String fieldName);
	ICodeSegment genCommentValidateExplicitOn(String fieldName);
	ICodeSegment genCommentNotActive(String reason);
	/**
	 * The getCommentLabelFor* accessors, including the Metadata server and Port ones below, each
	 * return the label text for one comment field. The header layout depends on their shared
	 * wording.
	 */
	String getCommentLabelForJob();
	String getCommentLabelForLocation();
	String getCommentLabelForVersion();
	String getCommentLabelForServer();
	String getCommentLabelForGeneratedOn();
	String getCommentLabelForGeneratedBy();
	String getCommentLabelForErrorType();
	String getCommentLabelForStep();
	String getCommentLabelForTransform();
	String getCommentLabelForDescription();
	String getCommentLabelForUserWritten();
	String getCommentLabelForSource();
	String getCommentLabelForSources();
	String getCommentLabelForTarget();
	String getCommentLabelForTargets();
	/**
	 * Declared as a pair with isEscapedMacroValue below, which tests text in the same escaped
	 * form.
	 */
	String getEscapedMacroValue(String text);
	ICodeSegment addCommentLine(String text);
	boolean isEscapedMacroValue(String text);
	ICodeSegment genReturnCodeAndPerformanceSetup();
	ICodeSegment genReturnCodeAndPerformanceSetup(boolean isEnvironmentSet, String macrosPosAndRC);
	ICodeSegment genCommentLine();
    ICodeSegment genCommentLine(String text);
    ICodeSegment genCommentLine(List textList);
    ICodeSegment genCommentLine(String label, IObject object);
    String getCommentLabelForMetadataServer();
	String getCommentLabelForPort();
	/**
	 * Five makeColumnList overloads take the columns as an ITable, a List or an IColumn array.
	 * makeColumnListWithTableNames adds a table-name suffix or prefix, chosen by isPrefix.
	 */
	String makeColumnList(ITable table, boolean isDeploying, String parent, boolean isQualified, String preToken, String postToken, boolean isAliased, String aliasPrefix);
	String makeColumnList(List columnList, String separator, boolean isQuoted);
	String makeColumnList(List columnList, String separator, boolean isQuoted, String parent);

	String makeColumnList(IColumn [] columnList, String separator, boolean isQuoted, String end);
	String makeColumnList(List columnList, boolean isDeploying, String parent, boolean isQualified, String preToken, String postToken, boolean isAliased, String aliasPrefix, boolean isSelect);
	String makeColumnListWithTableNames(List columnList, boolean isDeploying, String tSuffix, boolean isPrefix, String preToken, String postToken, boolean isAliased, String aliasPrefix, boolean isSelect);

	ICodeSegment genPercentPutStatement(String macroVariable, String label, boolean returnBufferOnly);
	ICodeSegment genPercentPutStatement(String label);
	ICodeSegment genPercentPutStatement(String macroVariable, String label);
	ICodeSegment genSystemOptions(String options);
	/**
	 * Three overloads: no arguments, a begin number, or a useEmbedded flag with a begin number.
	 */
	String getUniqueWorkTableName(int begin);
	String getUniqueWorkTableName();
	String getUniqueWorkTableName(boolean useEmbedded, int begin);
	ICodeSegment genUserWrittenCode(ICodeGenerator iCodeGenerator) throws CodegenException, ServerException;
	ICodeSegment genUserWrittenCode(ICodeGenerator iCodeGenerator, boolean beforeOrAfter) throws CodegenException, ServerException;
	ICodeSegment genCodeSource(ICodeSource iCodeSource, String generatedByName, String generatedOnName) throws CodegenException, ServerException;
	ICodeSegment genSaveSyslast();
	ICodeSegment genRestoreSyslast();
	ICodeSegment genCodeSource(ICodeSource iCodeSource, boolean before, String generatedByName, String generatedOnName) throws CodegenException, ServerException;
	StringBuffer getPutStatement(String message);
	StringBuffer getPutStatement(String message, String indent);
	StringBuffer getPutStatement(String indent, String indentLabel, boolean printAndContinue);
    String getAbortJobCode(String label);
    StringBuffer getPutStatement(String indent, String indentLabel, String putNColumn, boolean startCol);
	StringBuffer getPercentPutStatement(String label, String string, boolean returnBufferOnly);
    ICodeSegment genPutStatement(String message);
    ICodeSegment genPutStatement(String message, String indent);
    ICodeSegment genPutStatement(String indent, String indentLabel, boolean printAndContinue);
    ICodeSegment genPutStatement(String indent, String indentLabel, String putNColumn, boolean startCol);
	ICodeSegment genDiagnosticMessage(String label);
	ICodeSegment genDiagnosticMessage(String macroVar, boolean macroVariable);
	ICodeSegment genTableExist(String libref, String tableName);
    ICodeSegment genTableExist(String libref, String tableName, String macroVar);
	ICodeSegment genTableExist(String libref, String tableName, String macroVar, boolean printErr);
	ICodeSegment genDiagnosticTableExists(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;
	/**
	 * The environment start and end positions have setters further down. clearSourceCode(true)
	 * also removes positions, and the no-argument form leaves that choice to the implementation.
	 */
	int getEnvironmentStartPosition();
	int getEnvironmentEndPosition();
	ICodeSegment clearSourceCode();
	ICodeSegment clearSourceCode(boolean removePositions);
	ICodeSegment genRowsProcessedCount(IPhysicalTable inTable, String statusMacroVar) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
	ICodeSegment genParallelMacros(IServer iServer, boolean genCommentHeader);
	ICodeSegment genMetadataMacrosAndOptions(IPersistableObject object, IServer server) throws MdException, RemoteException;
	ICodeSegment genMetadataMacrosAndOptions(IPersistableObject object, IServer server, boolean setMacroVariables, String macroVariable, String tokenName) throws MdException, RemoteException;
	StringBuffer getMetadataMacrosAndOptions(IPersistableObject object, IServer iServer, boolean setMacroVariables, String macroVariable, String tokenName) throws MdException, RemoteException, ServiceException;
	ICodeSegment handleException(Exception e);
	StringBuffer getTableDelete(String libref, String tableName);
    ICodeSegment genGetColumnExists(IPhysicalTable table, IColumn column, String macroVar, String tableName) throws CodegenException, BadLibraryDefinitionException;
    ICodeSegment genDatetimeMacrovarAssignment(String macroVar, String stepid)  throws CodegenException;
	String formatObjectIDForMacroVar(IObject object);
    /**
     * setCurrentLoop takes a looping index and endCurrentLoop takes none, so they form a begin and
     * end pair. getLoopCount and getUniqueLoopHandleName read the same loop state.
     */
    void setCurrentLoop(String loopingIndex);
	void endCurrentLoop();
	int getLoopCount();
	String getUniqueLoopHandleName();
	boolean getParallelMacroStatus(IServer server);
	void setGenerateCommentHeaderOnParallelMacros(boolean status);
	boolean isGeneratingCommentHeaderOnParallelMacros();
	ICodeSegment genParallelGetHandleMacro();
	ICodeSegment genParallelFreeHandleMacro();
	ICodeSegment genParallelCreateHandleMacro();
	void setInRemoteSubmit(boolean remoteSubmit);
	ICodeSegment genGetParameterNamesMacro();
	ICodeSegment genGetParametersMacro();
	/**
	 * The add methods fill the state that getRemoteMacroVariablesMap returns and
	 * clearRemoteMacroVariables empties. The second addRemoteMacroVariable overload also supplies
	 * a value.
	 */
	void addRemoteMacroVariables(IPromptDefinitionValue[] parameterDefinitionValues);
    void addRemoteMacroVariable(String remoteMacroVar);
    void addRemoteMacroVariable(String remoteMacroVar, String macroVariableValue);
    void clearRemoteMacroVariables();
	Map getRemoteMacroVariablesMap();
	ICodeSegment genRemoteMacroVariablesSetup(String defaultStatement);
	ICodeSegment genRemoteMacroVariablesSetup(String defaultStatement, boolean isEnvironmentSet);
	boolean isGenerateParameterDefaultSetting();
	void setGenerateParameterDefaultSetting(boolean status);
	void setStartPosition(int startPosition);
	void setEndPosition(int environmentEndPosition);
	ICodeSegment addSourceCode(ICodeGenerationEnvironment iCodeGenerationEnvironment);
	ICodeSegment genValidvarnameOptionAny(boolean validate);
	ICodeSegment genValidvarnameOptionReset();
	String getDateTimeFormat(boolean includeTime);
	String getDateTimeFormat(boolean includeTime, String delimiter);
	String makeComment(String text);
	boolean isGenerateLoopMacroStatusCallOnAbort();
	void setGenerateLoopMacroStatusCallOnAbort(boolean value);
	/**
	 * Three genInitPerformanceStatistics overloads each take a server and differ in their flags.
	 * The third also takes a version string. genEndPerformanceStatistics takes only the server.
	 */
	ICodeSegment genInitPerformanceStatistics(IServer iServer, boolean refreshMacros);
	ICodeSegment genInitPerformanceStatistics(IServer iServer, boolean genTableStatistics, boolean setArmExec);
	ICodeSegment genInitPerformanceStatistics(IServer iServer, boolean emitNegativeReferences, boolean addAquaData, String version);
	Map getRuntimeStatsConnectMacros(ICodeSegment beforeSrc);
	Map getRuntimeStatsConnectMacros(ICodeSegment beforeSrc, boolean generatingUserWritten);
	ICodeSegment genEndPerformanceStatistics(IServer iServer);
	void setRunStatisticsEnabled(boolean runStatistics);
	boolean isRunStatisticsEnabled();
	void setRunTableStatisticsEnabled(boolean runStatistics);
	boolean isRunTableStatisticsEnabled();
	IServer getDefaultServer();
	StringBuffer getRestartPointClear();
	/**
	 * getSubmitToGridSignon, RSubmit and EndRSubmit are declared in that order. The suffix
	 * overload takes isUnix, so its text can differ by host type.
	 */
	StringBuffer getSubmitToGridSignon(IServer server);
	StringBuffer getSubmitToGridSignon(IServer server, boolean useCredentials);
	StringBuffer getSubmitToGridRSubmit();
	StringBuffer getSubmitToGridEndRSubmit();
	StringBuffer getSubmitToGridSuffix(boolean isUnix);
	ICodeSegment genPushDownMacroCode();
	StringBuffer getPushDownMacroCode();
	/**
	 * initialSetup takes the same IColumn array as makeColumnList, so one column set can drive
	 * both methods.
	 */
	StringBuffer getSelectResults(IColumn[] iColumns, boolean initialSetup);
}
