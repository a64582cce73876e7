/*
 * Declares the shared state that a code generation run reads and updates. That state covers the
 * accumulated code buffer and its code segments, the current and default servers, membership
 * caches for servers and connections, and a library context list. It also holds remote macro
 * variables, loop tracking and a set of boolean generation switches. ICodeSegment exposes
 * getCodeGenerationEnvironment, and ICodeGenerator methods such as getCompleteCode and getBodyCode
 * take an environment, so one instance is passed through a generation. copy() returns a duplicate
 * of this state.
 */
package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * A class to track the environment setup necessary for code generation
 *
 */

public interface ICodeGenerationEnvironment {
	
	/**
	 * The code comes back as a mutable StringBuffer; addSourceCode below takes a StringBuffer to
	 * append, and removeCodeSegmentCode takes the segment whose code is involved.
	 */
	public StringBuffer getGeneratedCode();

	/**
	 * A segment can be created here from a model object or registered ready-made through
	 * addCodeSegment; replaceCodeSegment takes both the segment being replaced and the model
	 * object for the new one.
	 */
	public ICodeSegment createNewCodeSegment(IObject modelObject);
	public ICodeSegment replaceCodeSegment(ICodeSegment oldSegment, IObject modelObject);
	public ICodeSegment[] getCodeSegments();
	public List getRemoteMacroVariables();
	public IServer getCurrentServer();
	public IServer getDefaultServer();
	
	public void setDefaultServer(IServer server);
	public void setCurrentServer(IServer server);
	/**
	 * The signon and remote-submit caches declare only an add method and a membership test, with
	 * no removal; the performance statistics cache further down is the only one with a remove
	 * method.
	 */
	public void addToSignonCache(IServer server);
	public boolean isOnSignonCache(IServer server);
	
	public void addToRemoteSubmitCache(ISASClientConnection conn);
	public boolean isOnRemoteSubmitCache(ISASClientConnection conn);
	
	public boolean isQuoting();
	public void setQuoting(boolean quotes);
	public void setSpecialCharactersNeeded(boolean specialCharactersNeeded);
	public boolean isSpecialCharactersNeeded();
	
	/**
	 * ICodeSegment declares the same repeat signature and the same set of comment label getters,
	 * so segment code has matching calls without going through the environment.
	 */
	public String repeat(String stringToRepeat, int count);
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
	
	public String getUserName();
	public void setUserName(String name);
	
	public void setApplicationVersion(String version);
	public String getApplicationVersion();
	
	public String getCommentLabelForMetadataServer();
	public String getCommentLabelForPort();
	
	public int getCodeGenerationStart(IObject object);
	public int getCodeGenerationEnd(IObject object);
	
	public String getUniqueWorkTableName(int counter);
	
	public void addSourceCode(StringBuffer toAppend);
	
	/**
	 * The library context list is the one membership list in this interface that has a clear
	 * method.
	 */
	public boolean isOnLibraryContextList(ILibrary library);
	public void addLibraryToContextList(ILibrary context);
	public void clearLibraryContextList();
	
	public void removeCodeSegmentCode(ICodeSegment segment);
	public void addRemoteSession(IServer server);
	
	/**
	 * removeRemoteSession takes no server, unlike addRemoteSession, so the implementation decides
	 * which session it drops.
	 */
	public void removeRemoteSession();
	public void setInRemoteSubmit(boolean remote);
	
	public boolean getParallelMacroStatus(IServer server);
	public void setGenerateCommentHeaderOnParallelMacros(boolean value);
	public boolean isGeneratingCommentHeaderOnParallelMacros();
	public void addServerToParallelMacroGeneration(IServer server);
	public void clearParallelMacroServerGeneration();
	public void setGeneratedException(boolean b);
	public boolean hasGeneratedException();
	public boolean isGenerateRCSetCalls();
	public void setGenerateRCSetCalls(boolean b);
	public void setCurrentLoop(String loopName);
	public void endCurrentLoop();
	public int getLoopCount();
	public String getUniqueLoopHandleName();
	/**
	 * Remote macro variables can be added from prompt definition values, by name alone, or by name
	 * and prefix. getRemoteMacroVariables returns a raw List, while getRemoteMacroVariablesMap
	 * returns a raw Map.
	 */
	public void addRemoteMacroVariables(IPromptDefinitionValue[] pdvs);
	public void addRemoteMacroVariable(String name);
	public void addRemoteMacroVariable(String name, String prefix);
	public void clearRemoteMacroVariables();
	public Map getRemoteMacroVariablesMap();
	public boolean isGenerateParameterDefaultSetting();
	public void setGenerateParameterDefaultSetting(boolean b);
	public void setGeneratedReturnCodeSetup(boolean b);
	public boolean isGeneratedReturnCodeSetup();
	public void addCodeSegment(ICodeSegment newCodeSegment);
	public Map getLibrariesGenerated();
	public void setLibrariesGenerated(Map map);
	public boolean isGenerateLoopMacroStatusCallOnAbort();
	public void setGenerateLoopMacroStatusCallOnAbort(
			boolean generateLoopMacroStatusCallOnAbort);
	
	public void setRunStatisticsEnabled(boolean b);
	public boolean isRunStatisticsEnabled();
	
	public void setRunTableStatisticsEnabled(boolean b);
	public boolean isRunTableStatisticsEnabled();

	
	/** 
	 * Returns a copy of this ICodeGenerationEnvironment object.
	 * 
	 * @return ICodeGenerationEnvironment A copy of this ICodeGenerationEnvironment instance
	 */
	public ICodeGenerationEnvironment copy();
	/**
	 * The loop stack, the remote macro variable map and the generated libraries map each have both
	 * a getter and a setter, so a caller can move that state from one environment to another.
	 */
	public Stack getCurrentLoopStack();
	public void setCurrentLoopStack(Stack copy);
	public void setRemoteMacroVariablesMap(Map map);
	
	public boolean isOnPerformanceStatisticsCache(IServer server);
	public void addToPerformanceStatisticsCache(IServer server);
	public void removeFromPerformanceStatisticsCache(IServer server);
	
}
