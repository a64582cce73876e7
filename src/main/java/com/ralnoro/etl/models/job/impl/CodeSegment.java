package com.ralnoro.etl.models.job.impl;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import java.text.MessageFormat;
import com.ralnoro.etl.models.other.ISASClientConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.ralnoro.etl.models.INotesContainer;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeGenerator;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import java.util.Arrays;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.transforms.JobTransformModel;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.connection.ConnectionManager;
import java.net.PasswordAuthentication;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import java.util.HashMap;

/**
 * Represents a segment of the code that is generated for the ETL Activity
 * model.
 * <p>
 * This class will append all the required code and keep track of where the code
 * started generating and its last position. It will also help manage indenting
 * of code.
 * <p>
 * Example usage:
 * 
 * <pre>
 *       CodeSegment codeSegment = new CodeSegment(environment, object);
 *       codeSegment.indent()
 *       		.addSourceCode(&quot;select&quot;)
 *            .indent(2)
 *            .addCommentLine(&quot;This is a comment&quot;)
 *            .addSourceCode(&quot;column1&quot;)
 *            .addSourceCode(&quot;,&quot;)
 *            .newLine()
 *            .addSourceCode(&quot;column2,&quot;)
 *            .newLine(2)
 *            .indent(2)
 *            .addSourceCode(&quot;into&quot;)
 *            .addSourceCode(&quot;:var&quot;)
 *            .newLine(1)
 *            .addSourceCode(&quot;from table&quot;)
 *            .unIndent(4)
 *            .newLine()
 *            .addSourceCode(&quot;where type = 1&quot;);
 * </pre>
 * 
 * The current indent string is inserted after every line break ("\n") of the
 * added source code.
 * <p>
 * Note that the source code added with comments using <code>addCommentLine()</code>
 * is indented to the current indent in the same way.
 */
public class CodeSegment implements ICodeSegment {

	/**
	 * This is the segment's own copy of everything added to it, with indent and JCL spacing
	 * already applied. The parent and the environment receive the same processed text.
	 */
	private StringBuffer m_GeneratedSource;

	private String m_indentString = ""; //indent string for the current indent

	protected int m_numIndents = 0; //current indent

	/**This boolean determines whether comment block headers are generated for the
	 * SAS macros that support parallel execution.*/
	// This flag is use to control the inclusion of comments with the parallel execution macros.
    // It can be used to debug issues with the parallel execution macros.  Keep the flag set
    // to false for a minimum size macro.
    private boolean m_generateParallelMacroHeaderComments = false;

	/**
	 * A value of -1 means no start position has been set.
	 */
	/**  Where this code segment started within the environment that is using this code segment */
	int m_startPosition = -1;
	
	/**  Where this code segment ended within the environment that is using this code segment */
	int m_endPosition = -1;
	
	/**
	 * Files name from previous call to SYSLAST
	 */
	public static final String SYSLAST_PROPERTY_NAME = "SYSLAST";
	
	/**
	 * Files name from previous call to ETLS_SYSLAST
	 */
	public static final String ETLS_SYSLAST_PROPERTY_NAME = "ETLS_SYSLAST";

	/**
	 * The sas log note label
	 */
	public static final String NOTE_LABEL ="NOTE:";
	
	/**
	 * Global identifier for property values that apply across all properties 
	 */
	public static final String GLOBAL_ALL = "ALL";
	
	/**
	 * The constant name of the work libref
	 */
	public static final String WORK_LIBREF="work";

	/**
	 * The constant name of the parallel work libref
	 */
	public static final String PARALLEL_WORK_LIBREF="etlswork";

	private static final String CHECK_EXIST_MACROVAR_NAME = "etls_recCheckExist";
	
	private static final String DIVIDER = "*";
	
	/**
	 * The require length of the fully qualified id string
	 */
	public static final int FQID_LENGTH = 17;
	
	/**
	 * The intial portion of an option specified directly by the user
	 * will start with this prefix.
	 */
	public static final String ATTRIBUTE_OPTION_PREFIX = "OPTION.";
	
	/**
	 * The maximum length of a line of code
	 */
	public static final int MAXIMUM_LINE_LENGTH = 254;
	
	/**
	 * The maximum length of a line in MVS
	 */
	public static final int MVS_MAXIMUM_LINE_LENGTH = 79;

	private IObject m_model;

	private String m_name;

    /** The code generation environment to get user properties from. */
	/**
	 * m_environment - The code generation environment that is using this code segment.
	 */
	private ICodeGenerationEnvironment m_environment;

	private boolean m_bAutoAddSourceToEnvironment = false;

	private ICodeSegment m_parentSegment;

	private static final String JCL_INDENT = " ";

	private boolean m_bisBody;

	/**
	 * Construct a new CodeSegment that is has the base model object and represents
	 * the model objects code.
	 * 
	 * @param environment The current environment of the code generation operation
	 * @param modelObject The model object that this code segment represents
	 */
	public CodeSegment(ICodeGenerationEnvironment environment,
			IObject modelObject) {
		this(environment,modelObject,false);
	}

	/**
	 * Construct a new CodeSegment that is the base model object and represents the model objects
	 * code and optionally has the CodeSegments code generated to the Environments
	 * generated code property so that code is collected in both the Environment and in the
	 * CodeSegment itself.
	 * 
	 * @param environment The current environment of the code generation operation
	 * @param modelObject The model object that this code segment represents
	 * @param autoAdd If this value is true the code segment generate code to the CodeSegment
	 * and to the ICodeGenerationEnvironment if it is false it only generate code to the
	 * CodeSegment
	 */
	public CodeSegment(ICodeGenerationEnvironment environment,
			IObject modelObject, boolean autoAdd) {
		super();
		this.m_environment = environment;
		this.m_model = modelObject;
		// A null model leaves the name null until setName is called.
		if (modelObject!=null) {
			m_name = modelObject.getName();
		}
		
		this.m_GeneratedSource = new StringBuffer();
		this.m_bAutoAddSourceToEnvironment = autoAdd;
		this.m_bisBody = false;
	}

	public void setName(String name) {
		m_name = name;
	}
	

	public String getName() {
		return m_name;
	}

	public void setIsBody(boolean isBody) {
		this.m_bisBody = isBody;
	}
	
	public boolean isBody() {
		return m_bisBody;
	}
	
	public IServer getDefaultServer() {
		return m_environment.getDefaultServer();
	}
	
	
	/**
	 * Sets the parent (owning) segment for this segment.
	 * When code segments are nested inside a parent, code
	 * generation directly to the parent occurs also.
	 * @param owningSegment
	 */
	public void setParentSegment(ICodeSegment owningSegment) {
		m_parentSegment = owningSegment;
	}

	/**
	 * Determines if this CodeSegment will automatically
	 * also generate all source to the overall ICodeGenerationEnvironment
	 * @return True if source is automatically added to the environment
	 */
	public boolean isAutoAddSourceCodeToEnvironment() {
		return m_bAutoAddSourceToEnvironment;
	}

	/**
	 * Sets the way in which this code segment handles adding code to 
	 * the ICodeGenerationEnvironment
	 * @param autoAdd True if the code segment should also then add the generated
	 * source code to the ICodeGenerationEnvironment
	 */
	public void setAutoAddSourceCodeToEnvironment(boolean autoAdd) {
		m_bAutoAddSourceToEnvironment = autoAdd;
	}

	/**
	 * Determines if the code segment will generate a leading space
	 * at the start of each line.  This is required "JCL"'ish" generated code
	 * since the first column of the source is used for special
	 * operations within JCL code based submission jobs
	 * @return True if code is generated with JCL turned on
	 */
	public boolean isGenerateJCLIndent() {
		// This is read from the environment on every call, so all segments sharing an environment
		// switch together.
		return getCodeGenerationEnvironment().isGenerateJCLIndent();
	}

	/**
	 * Create a new ICodeSegment and sets its parent to this ICodeSegment for nested code
	 * generation.
	 * @param object The object that this new ICodeSegment represents
	 * @return An instance of ICodeSegment
	 */
	public ICodeSegment createNewCodeSegment(IObject object) {
		// The child's direct copy to the environment is turned off because its text reaches the
		// environment through this segment's addSourceCode. Leaving it on would add the text twice
		// whenever this segment also auto-adds.
		ICodeSegment codeSegment = m_environment.createNewCodeSegment(object);
		codeSegment.setParentSegment(this);
		codeSegment.setAutoAddSourceCodeToEnvironment(false);
		return codeSegment;
	}

	/**
	 * Get the current environment for the current code generation
	 * process.
	 * @return An instance of the <code>ICodeGenerationEnvironment</code>
	 */
	public ICodeGenerationEnvironment getCodeGenerationEnvironment() {
		return m_environment;
	}

	/**
	 * Returns the model object this CodeSegment represents code for
	 * @return The model object for this generation segment
	 */
	public IObject getModelObject() {
		return m_model;
	}

	/**
	 * Gets the current server that code is being generated for
	 * @return The current model server code is being generated for
	 */
	public IServer getCurrentServer() {
		return m_environment.getCurrentServer();
	}

	/**
	 * Adds a string of source code to the generator with automatic indenting
	 * of new lines and this source code
	 * @param sourceText The code to be added
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment addSourceCode(String sourceText) {

		if (sourceText != null) {
			
			// The leading JCL space is added only to the first text written into an empty buffer.
			// An empty string qualifies too, so newLine(0) or space(0) on an empty buffer still
			// writes one space.
			if (isGenerateJCLIndent() && m_GeneratedSource.length()==0 && !(sourceText.startsWith("\n") || sourceText.startsWith(JCL_INDENT))) {
				sourceText = JCL_INDENT + sourceText;
			}
			if (isGenerateJCLIndent()) {
				// This runs before the indent replacement below, so after each newline the indent
				// string comes first, followed by this JCL space.
				sourceText = sourceText.replaceAll("\n","\n"+JCL_INDENT);
			}
			
			if (getIndentString()!=null && getIndentString().length()>0) {
				
				//take the text and find all the newlines't and then add the indent string
				//right after the new line
				sourceText = sourceText.replaceAll("\n", "\n"+getIndentString());
				
			}

			// add it to the parent segment
			if ( m_parentSegment != null ) {
				// The text already carries this segment's indent. The parent applies its own
				// indent to the same newlines, so the indents of nested segments add up.
				m_parentSegment.addSourceCode(sourceText);
			}

			// add it to the code generation environment
			if ( m_bAutoAddSourceToEnvironment ) {
				m_environment.addSourceCode(new StringBuffer(sourceText));
			}

			m_GeneratedSource.append(sourceText);
			// With no start position set, the end is counted from -1, so 25 buffered characters
			// give 24; with a start of 10 they give 35. When there is a parent, the parent's
			// environment end position is used instead, because the text reached the environment
			// through the parent.
			int endLoc = m_startPosition+m_GeneratedSource.length();
			if ( m_parentSegment != null ) {
				endLoc = m_parentSegment.getEnvironmentEndPosition();
			}
			m_endPosition = endLoc;
		}
		return this;
	}

	/**
	 * Adds a code segment for generation to the current ICodeSegment.
	 * This allows sources to be composed of many ICodeSegments
	 * with the resulting ICodeSegment representing the
	 * concatenation of all the source code
	 * @param codeSegment
	 * @return ICodeSegment representing the current code being generated
	 * Helpful for chaining methods together.
	 */
	public ICodeSegment addSourceCode(ICodeSegment codeSegment) {

		if (codeSegment != null) {
			
			// This takes the raw buffer through toString(), not getGeneratedCode(), so MVS line
			// limiting is not applied to the embedded text here.
			String sourceText = codeSegment.toString();
			
			if (isGenerateJCLIndent() && m_GeneratedSource.length()==0 && !(sourceText.startsWith("\n") || sourceText.startsWith(JCL_INDENT))) {
				sourceText = JCL_INDENT + sourceText;
			}
			if (isGenerateJCLIndent()) {
				sourceText = sourceText.replaceAll("\n","\n"+JCL_INDENT);
			}
			
			if (getIndentString()!=null && getIndentString().length()>0) {
				
				//take the text and find all the newlines't and then add the indent string
				//right after the new line
				sourceText = sourceText.replaceAll("\n", "\n"+getIndentString());
				
			}
			
			// add it to the parent segment
			if ( m_parentSegment != null ) {
				m_parentSegment.addSourceCode(sourceText);
			}

			// add it to the code generation environment
			if ( !codeSegment.isAutoAddSourceCodeToEnvironment() && 
					isAutoAddSourceCodeToEnvironment() ) {
				m_environment.addSourceCode(new StringBuffer(sourceText));
			}

			m_GeneratedSource.append(sourceText);
			int endLoc = m_startPosition+m_GeneratedSource.length();
			if ( m_parentSegment != null ) {
				endLoc = m_parentSegment.getEnvironmentEndPosition();
			}
			m_endPosition = endLoc;
		}
		
		return this;
	}

	/**
	 * Add a complete set of StringBuffers from an entire ICodeGenerationEnvironment generation process
	 * to the current ICodeSegment being generated.  This is used to allow a CodeSegment to
	 * collect all the generated code from previous generation segments into a single
	 * generation segment.  This method also add all the code segments in the environment
	 * to this segment and updates their start and end positions.
	 * @param environment
	 * @return ICodeSegment representing the current code being generated
	 * Helpful for chaining methods together.
	 */
	public ICodeSegment addSourceCode(ICodeGenerationEnvironment environment) {

		if (environment != null) {

			// preserve the amount of code generated from the environment
			int difference = m_environment.getGeneratedCode().length();
			this.addSourceCode(environment.getGeneratedCode());

			// add all the code segments from the given environment
			// and update their start and end positions accordingly
			ICodeSegment[] codeSegments = environment.getCodeSegments();
			for ( int i = 0; i < codeSegments.length; i++ ) {
				ICodeSegment cs = codeSegments[i];
				m_environment.addCodeSegment(cs);
				// update the start and end positions of the code segment
				// based on the current size of the return code's generated
				// source in the base environment
				cs.setStartPosition(cs.getEnvironmentStartPosition()+difference);
				cs.setEndPosition(cs.getEnvironmentEndPosition()+difference);					
			}
		}

		return this;

	}

	/**
	 * Adds a string of source code to the generator with automatic indenting
	 * of new lines and this source code
	 * @param sourceText The string buffer to be added
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment addSourceCode(StringBuffer sourceText) {
	    // The String overload ignores null, but this one calls toString() on sourceText first, so
	    // sourceText must not be null.
	    return addSourceCode(sourceText.toString());
	}

	/**
	 * Print out the code being generated in a toString method
	 * @return A string representation of the generated code
	 */
	public String toString() {
		return m_GeneratedSource.toString();
	}

	/**
	 * Gets the generated ETL code for the return type
	 * of the environment. If the environment is marked as
	 * useMVSLineLength=true then the resulting source code
	 * is limited in line length by the environment.
	 * @return The buffer containing the entire generated source
	 * code for this segment
	 */
	public StringBuffer getGeneratedCode() {
		
		if (!m_environment.isUseMVSLineLength()) {
			// The live buffer is returned, so changes the caller makes to it change this segment's
			// code.
			return m_GeneratedSource;
		} else {
			return m_environment.getLimitedString(m_GeneratedSource);
		}
		
	}

	/**
	 * Clears the source code in both the CodeSegment and the Environment
	 * @return
	 */
	public ICodeSegment clearSourceCode() {
		return clearSourceCode(true);
	}


	/**
	 * Clears the source code in both the CodeSegment and the Environment
	 * @return
	 */
	public ICodeSegment clearSourceCode(boolean bCleanCache) {
		// Clearing also resets the indent level to zero. The start and end positions keep their
		// values.
		m_GeneratedSource = new StringBuffer();
		 
		m_numIndents = 0;
		m_indentString = "";
		m_environment.removeCodeSegmentCode(this);
		return this;
	}

	/**
	 * Adds a single line comment using the relevant evaluator
	 * to generate the correct technology specific comment code
	 * @param msg The message to comment
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment addCommentLine(String msg) {	     
		addSourceCode(makeComment(msg));
		return this;
	}

	/**
	 * Generates a line break in the code
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment newLine() {
		return newLine(1);
	}

	/**
	 * Generates the given number of line breaks into the code
	 * @param numNewLines The number of new lines to generate
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment newLine(int numNewLines) {
		addSourceCode(getNewLineString(numNewLines).toString());
		return this;
	}

	private StringBuffer getNewLineString(int numNewLines) {
		StringBuffer lines = new StringBuffer();
		// Zero or negative counts produce an empty string.
		for (int i=0;i<numNewLines;i++) {
			lines.append("\n");
		}
		return lines;
	}

	/**
	 * Generates a single space
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment space() {
		return space(1);
	}

	/**
	 * Generates a space of a given number of spaces
	 * @param numSpaces The number of spaces to generate
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment space(int numSpaces) {
		addSourceCode(getSpaceString(numSpaces).toString());
		return this;
	}

	private StringBuffer getSpaceString(int numSpaces) {
		StringBuffer spaces = new StringBuffer();
		// Zero or negative counts produce an empty string.
		for (int i=0;i<numSpaces;i++) {
			spaces.append(" ");
		}
		return spaces;
	}

	/**
	 * Indent the source code one indent level (3 character spaces)
	 * After each line break ("\n") the indentation will be
	 * applied first. After setting an indentation level
	 * the indentation is immediately applied to the current line
	 * 
	 * @return ICodeSegment representing generated code.  Helpful for chaining methods together.
	 */
	public ICodeSegment indent() {
		return indent(1);
	}

	/**
	 * Indent the source code a set of multiple indent levels (3 character spaces
	 * per level). After each line break ("\n") the indentation will be
	 * applied first. After setting an indentation level
	 * the indentation is immediately applied to the current line
	 * @param numIndents number of indent levels (3 character spaces per level)
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment indent(int numIndents) {

		int newNumIndents = m_numIndents + numIndents;
		// The level is set before the spaces are added. Only the increment is written to the
		// current line, which already holds the earlier levels. For example, indent(2) at level 1
		// adds 6 spaces, giving 9 in total. The added spaces contain no newline, so the indent
		// string is not applied to them. Under MVS line length the spaces are empty, and only the
		// level changes.
		setIndent(newNumIndents);
		addSourceCode(getIndentionString(numIndents).toString());
		return this;
	}

	/**
	 * Generate the parallel macros, once per server
	 * 
	 * @param server The server that the generated macro is going to runin
	 * @param generateCommentHeaders
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment genParallelMacros(IServer server, boolean generateCommentHeaders) {
		
		// The environment records which servers already received the macros, so later calls for
		// the same server add nothing. The header-comment flag is set on the environment and on
		// this segment, whose macro getters read it, before the macros are built.
		if (!m_environment.getParallelMacroStatus(server)) {
			m_environment.setGenerateCommentHeaderOnParallelMacros(generateCommentHeaders);
			setGenerateCommentsOnParallelMacros(generateCommentHeaders);
			addSourceCode(getParallelMacros(server));
			m_environment.addServerToParallelMacroGeneration(server);
		}
		
		return this;
	}

	/**
	 * Generate the parallel macros
	 * @param server The server to the generated generated macros will run in
	 * @return The string buffer of the generated macro code
	 */
	public StringBuffer getParallelMacros(IServer server) {
		StringBuffer code = new StringBuffer();
		// The parts are concatenated in this fixed order into one buffer.
		code.append(getSascmdOption())
	 		.append(getTSLevelMacro("etls_gridInstalled", "uwugrdsv"))
	 		.append(getSignonMacro(server))
	 		.append(getParallelServerConnectedMacro())
	 		.append(getSignoffMacro())
	 		.append(getParallelGetHandleMacro())
	 		.append(getParallelFreeHandleMacro())
	 		.append(getParallelCreateHandleMacro())
	 		.append(getParallelWaitForMacro())
	 		.append(getParallelProcessesRunning());
		return code;
	}

	
	/**
	 * Generate the necessary code to submit to the grid.
	 * 
	 * @param server
	 * @return StringBuffer The source code to be inserted
	 * to encompass any source that the entire split parallel
	 * code will be executed within.
	 */
	public StringBuffer getSubmitToGridSignon(IServer server) {
		return getSubmitToGridSignon(server, false);
	}
	
	/**
	 * Generate the necessary code to submit to the grid.
	 * @param bRCSetSYSCCEnabled put in the 'return code setup syscc' magic formula as well
	 * 
	 * @param server
	 * @return StringBuffer The source code to be inserted
	 * to encompass any source that the entire split parallel
	 * code will be executed within.
	 */
	public StringBuffer getSubmitToGridSignon(IServer server, boolean bRCSetSYSCCEnabled) {

	    WorkspaceFile adFile = Workspace.getWorkspace().getAppDefaultsFile();
	    // These are read from the application defaults on every call. Missing entries give zero
	    // retries and an empty workload and empty signon options.
	    int signonRetries = adFile.getPropertyInt("SubmitToGrid.SignonRetries", 0);
	    String gridSubmitWorkload = adFile.getPropertyString("SubmitToGrid.Workload", "");
	    String additionalSignonOptions = adFile.getPropertyString("SubmitToGrid.SignonOptions", "");
	    String gridSubmitHandleName = "etlsRmt";

		StringBuffer prefixCode = new StringBuffer();
		prefixCode.append(this.getReturnCodeSetup(bRCSetSYSCCEnabled));
		prefixCode.append(this.getTSLevelMacro("etls_gridInstalled", "uwugrdsv"));
		prefixCode.append(this.getSignonMacro(server));
		prefixCode.append(this.getParallelServerConnectedMacro());
		prefixCode.append(this.getSignoffMacro());
		prefixCode.append(this.getSascmdOption());
		prefixCode.append("%global etls_signonStatus; \n")
    		.append("%let etls_workload = ").append(gridSubmitWorkload).append(";\n")
    		.append("%let etls_additionalSignonOptions = ").append(additionalSignonOptions).append(";\n")
    		.append("%let etls_handleName = ").append(gridSubmitHandleName).append(";\n")
    		.append("%let etls_startTime_&etls_handleName = %sysfunc(datetime()); \n")
    		.append("%let etls_endTime_&etls_handleName = &&&etls_startTime_&etls_handleName; \n\n");

		// Any session already open under this handle is signed off before %etls_signon opens it
		// again.
		prefixCode.append("signoff &etls_handleName;\n");
   		prefixCode.append("%etls_signon(handleName=&etls_handleName, cmacvar=etls_signonStatus, \n")
            .append("   ")
	        .append("machineIdMacroVariable=etls_machineId,");
	    // The workload argument is written only for a non-empty workload. The line break before
	    // additionalSignonOptions is written either way.
	    if (gridSubmitWorkload.length() > 0) {
	        prefixCode.append("workloadMacroVariable=etls_workload, \n");
	    }
		prefixCode.append("\n")
            .append("   ")
	        .append("additionalSignonOptions=&etls_additionalSignonOptions,signonRetries=")
	        .append(signonRetries).append("); \n\n");
		prefixCode.append("libname rmt_work slibref=work server=&etls_handleName;\n");
    	prefixCode.append("%syslput etls_handleName = &etls_handleName / remote = &etls_handleName; \n\n")
			.append("rsubmit &etls_handlename wait = yes sysrputsync = yes persist = yes;\n\n")
    		.append("%sysrput etls_startTime_&etls_handleName = %sysfunc(datetime()); \n\n");
		prefixCode.append("endrsubmit;\n\n");
		return prefixCode;
	}

	/**
	 * Generate the necessary code to begin remotely submitting to the grid.
	 * 
	 * @return StringBuffer The source code to be inserted
	 * to encompass any source that the entire split parallel
	 * code will be executed within.
	 */
	public StringBuffer getSubmitToGridRSubmit() {
		StringBuffer prefixCode = new StringBuffer();
		prefixCode.append("rsubmit &etls_handlename wait = yes sysrputsync = yes persist = yes;\n\n");
		return prefixCode;
	}
	
	/**
	 * Generate the necessary code to end remotely submitting to the grid.
	 * 
	 * @return StringBuffer The source code to be inserted
	 * to encompass any source that the entire split parallel
	 * code will be executed within.
	 */
	public StringBuffer getSubmitToGridEndRSubmit() {
		StringBuffer prefixCode = new StringBuffer();
		prefixCode.append("endrsubmit;\n\n");
		return prefixCode;
	}

	/**
	 * Generate the necessary code to end submitting to the grid.
	 * 
	 * @param doSignoff Specifies whether or not a %etls_signoff()
	 * call will be generated
	 * @return StringBuffer The source code to be inserted
	 * to encompass any source that the entire split parallel
	 * code will be executed within.
	 */
	public StringBuffer getSubmitToGridSuffix(boolean doSignoff) {
		StringBuffer suffixCode = new StringBuffer();
		suffixCode.append(this.getSubmitToGridRSubmit());
		suffixCode.append("%sysrput etls_endTime_&etls_handleName = %sysfunc(datetime()); \n")
			.append("%sysrput job_rc&etls_handleName = &job_rc;\n")
			.append(this.getSubmitToGridEndRSubmit())
			.append("\n\n");

		// When doSignoff is false, no signoff is generated and the persistent session stays signed
		// on.
		if (doSignoff) {
	        suffixCode
	            .append("%etls_signoff(handleName=&etls_handleName); \n\n");
	    }
	
	    // Runtime is (end - start) seconds divided by 60, rounded to four decimals, so 90 seconds
	    // prints 1.5.
	    suffixCode
	        .append("%put NOTE: Total runtime was %sysfunc(round(%sysevalf((&&&etls_endTime_&etls_handleName - &&&etls_startTime_&etls_handleName)/60),.0001)) (minutes).; \n")
	        .append("%put NOTE: Return code was &&job_rc&etls_handleName...; \n");
	    
		return suffixCode;
	}
	
	/**
	 * Generates the code that resets the restart point
	 * 
	 * @return A StringBuffer containing the SAS statements that set the restart reset flags
	 */
	public StringBuffer getRestartPointClear() {
		StringBuffer restartCode = new StringBuffer();
		// Both statements land on one line, because only the second one ends with a newline.
		restartCode.append("%let etls_resetRestart=1;")
			.append("%let etls_runningInteractive=1;\n");	
		return restartCode; 
	}

	/**
	 * Return a code segment that will set the sascmd option.
	 * @return StringBuffer containing a SAS macro definition and its call
	 */
	public StringBuffer getSascmdOption() {
		StringBuffer code = new StringBuffer();
		
		code.append("%macro genSASCommand; \n")
			.append("   ").append("%local noobjserver; \n")
			.append("   ").append("%if \"&sysscp\"=\"OS\" %then %let noobjserver=; \n")
			.append("   ").append("%else %if \"&sysscp\"=\"VMS_AXP\" %then %let noobjserver=%quote(/noobjectserver); \n")
			.append("   ").append("%else %let noobjserver=%quote(-noobjectserver); \n")
			.append("   ").append("options sascmd = \"!sascmd &noobjserver\"; \n")
			.append("%mend genSASCommand; \n")
			.append("%genSASCommand; \n\n");
		return code;
	}
	
	/**
	 * Return a code segment that will set some options used for debugging.
	 * 
	 * The options set are:
	 * SQL_IP_TRACE - set to 'ALL' 
	 * SASTRACE - set to ',,,sd'
	 * FULLSTIMER
	 * nostsuffix - if not on mainframe
	 * @return StringBuffer containing a SAS macro definition and its call
	 */
	public StringBuffer getDebugOptionCode() {
		StringBuffer code = new StringBuffer();
		code.append("%macro etls_genDebugOptionCode; \n")
			.append("   ").append("%local nostsuffix; \n")
			.append("   ").append("%if \"&sysscp\"=\"OS\" %then %let nostsuffix=; \n")
			.append("   ").append("%else %let nostsuffix=nostsuffix; \n")
			.append("   ").append("options sql_ip_trace = all sastrace = ',,,sd' fullstimer &nostsuffix;\n")
			.append("%mend etls_genDebugOptionCode; \n")
			.append("%etls_genDebugOptionCode; \n\n");
		return code;
	}
	
	/**
	 * Generate a code to setup the appropriate SAS debug options.
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment genDebugOptionCode() {
		addSourceCode(getDebugOptionCode());
		return this;
	}	
	
	/**
	 * Return a code segment that will set the sascmd option.
	 * @return ICodeSegment representing generated code. Helpful for chaining methods together.
	 */
	public ICodeSegment genSascmdOption() {
		addSourceCode(getSascmdOption());
		return this;
	}

	/**
	 * Removes the given number of trailing indent levels from the generated code,
	 * the environment's code and the parent segment's code
	 * @param numIndents Number of indent levels to remove
	 */
	public void removeIndent(int numIndents) {
		
		String indents = "";
		for (int i=0;i<numIndents;i++) {
			indents += "   ";
		}

		int length = m_GeneratedSource.length();

		// The comparison is strict, so a buffer holding nothing but the indent spaces is left
		// unchanged. Otherwise nothing is removed unless the buffer's last characters are exactly
		// this run of spaces.
		if (length > indents.length()) {
			String temp = m_GeneratedSource.substring(length-indents.length());
			if (temp.equals(indents)) {
				m_GeneratedSource.delete(length-indents.length(), length);
				if ( m_bAutoAddSourceToEnvironment ) {
					StringBuffer envCode = m_environment.getGeneratedCode();
					int envLength = envCode.length();
					int startDelete = envLength-indents.length();
					String tempE = envCode.substring(startDelete);
					// The environment is trimmed on its own check, only when its code also ends
					// with the same run of spaces.
					if (tempE.equals(indents)) {
						envCode.delete(startDelete,envLength);
					}
				}
				// The parent is asked to remove the same number of levels, because this segment's
				// text was also appended to the parent.
				if ( m_parentSegment != null ) {
					m_parentSegment.removeIndent(numIndents);
				}
			}
		}
	}
	
	/**
	 * Unindent by one indent level. The following generated code will be on the current level until indent() is called.
	 * After each line break ("\n") the updated indentation will be
	 * applied first. After unsetting an indentation level
	 * the indentation is immediately applied to the current line
	 */
	public ICodeSegment unIndent() {
		return unIndent(1);
	}

	/**
	 * Unindent by the numLevels indent levels. All generated code on all the new indent levels will be unindented until indent() is
	 * called. After each line break ("\n") the updated indentation will be
	 * applied first. After unsetting an indentation level
	 * the indentation is immediately applied to the current line
	 * @param numIndentsToRemove Number of levels to unset
	 */
	public ICodeSegment unIndent(int numIndentsToRemove) {

		// The level never goes below zero.
		int numIndents = m_numIndents-numIndentsToRemove;
		if (numIndents < 0) {
			numIndents = 0;
		}
		setIndent(numIndents);
		// This removes the requested number of levels even when the level was clamped at zero. For
		// example, unIndent(4) at level 2 sets level 0 and still strips 12 trailing spaces,
		// provided the buffer ends with 12 spaces.
		removeIndent(numIndentsToRemove);
		return this;
	}
	
	
	private StringBuffer getIndentionString(int numIndents) {
		
		// Under MVS line length no indent spaces are generated at any level.
		if (m_environment.isUseMVSLineLength()==true) {
			return new StringBuffer("");
		}

		StringBuffer indents = new StringBuffer();
		for (int i=0;i<numIndents;i++) {
			indents.append("   ");
		}
		return indents;
	}

	/**
	 * Sets the current number of indents for generation
	 * @param numIndents
	 */
	public ICodeSegment setIndent(int numIndents) {
		m_numIndents = numIndents;
		StringBuffer indents = getIndentionString(m_numIndents);
		if (isGenerateJCLIndent()) {
			// When JCL indenting is on, the indent string ends with the JCL space.
			indents.append(JCL_INDENT);
		}
		m_indentString = indents.toString();
		return this;
	}

	/**
	 * Gets the current number of indents for generation
	 * @return The current number of indents for this segment
	 */
	public int getIndents() {
		return m_numIndents;
	}

	/**
	 * Gets the indent string of the current number of levels for this segment
	 */
	public String getIndentString() {
		// MVS mode yields an empty indent string even if a level was set earlier.
		return m_environment.isUseMVSLineLength()? "" : m_indentString;
	}

	/**
	 * Sets code generation for parallel macros to add
	 * a comment line for each individual parallel macro
	 * @param value
	 */
	public void setGenerateCommentsOnParallelMacros(boolean value) {
		this.m_generateParallelMacroHeaderComments  = value;
	}

	/** This method returns the macro that signs on to a remote session for parallel execution.
	 * When the grid is installed and useGrid is 1, the session is placed on the grid through
	 * the given server; otherwise it is spawned with the sascmd option. The macro remembers
	 * which handles are connected, for %etls_serverConnected and %etls_signoff.
	 * 
	 * @param server the server the grid sessions are started for, may be null
	 * @return a StringBuffer containing the code to sign on to a parallel session
	 */
	public StringBuffer getSignonMacro(IServer server)
	{
		StringBuffer code = new StringBuffer();
		if (m_generateParallelMacroHeaderComments)
		{
			SASMacro macro = new SASMacro("etls_signon");
			macro
				.addParameter("handleName")
				.addParameter("useGrid")
				.addParameter("machineIdMacroVariable")
				.addParameter("workloadMacroVariable")
				.addParameter("log")
				.addParameter("output")
				.addParameter("cmacvar")
				.addParameter("gridRC")
				.addParameter("additionalSignonOptions")
				.addParameter("signonRetries")
				;
			code.append(macro.getCommentHeader());
		}
		// The grid options name the server the sessions belong to, and the workload held by the
		// macro variable that workloadMacroVariable names.
		String serverName = (server != null) ? server.getName() : null;
		code
			.append("%macro etls_signon(handleName=, useGrid=1, machineIdMacroVariable=, \n")
			.append("   ").append("workloadMacroVariable=, log=, output=, cmacvar=etls_signonStatus, gridRC=, \n")
			.append("   ").append("additionalSignonOptions=, signonRetries=0); \n\n")
			.append("   ").append("%local etls_gridOptions etls_gridrc etls_signonTry etls_logOptions; \n")
			.append("   ").append("%global etls_connected_&handleName; \n")
			.append("   ").append("%if not %symexist(etls_gridInstalled) %then \n")
			.append("   ").append("%do; \n")
			.append("   ").append("   ").append("%global etls_gridInstalled; \n")
			.append("   ").append("   ").append("%etls_tsLevel(macroName=etls_gridInstalled, featureName=uwugrdsv); \n")
			.append("   ").append("   ").append("%let etls_gridInstalled = &etls_gridInstalled; \n")
			.append("   ").append("%end; \n\n")
			.append("   ").append("%let etls_gridrc = -1; \n")
			.append("   ").append("%if (&useGrid eq 1) and (\"&etls_gridInstalled\" ne \"\") %then \n")
			.append("   ").append("%do; \n")
			.append("   ").append("   ").append("%let etls_gridOptions = ; \n")
			.append("   ").append("   ").append("%if (\"&workloadMacroVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("   ").append("%let etls_gridOptions = workload=&&&workloadMacroVariable%str(;); \n")
			;
		if (serverName != null && serverName.length() > 0)
		{
			code.append("   ").append("   ").append("%let etls_gridOptions = &etls_gridOptions server=").append(serverName).append("; \n");
		}
		code
			.append("   ").append("   ").append("%let etls_gridrc = %sysfunc(grdsvc_enable(&handleName, &etls_gridOptions)); \n")
			.append("   ").append("%end; \n")
			.append("   ").append("%if (\"&gridRC\" ne \"\") %then \n")
			.append("   ").append("   ").append("%let &gridRC = &etls_gridrc; \n\n")
			.append("   ").append("%if (\"&log\" ne \"\") %then %let etls_logOptions = log=\"&log\"; \n")
			.append("   ").append("%if (\"&output\" ne \"\") %then %let etls_logOptions = &etls_logOptions output=\"&output\"; \n")
			.append("   ").append("%if (\"&signonRetries\" eq \"\") %then %let signonRetries = 0; \n\n")
			;
		// Each try sets &cmacvar: 0 is signed on and 2 is already signed on. Failed tries are
		// repeated up to signonRetries more times.
		code
			.append("   ").append("%let etls_signonTry = 0; \n")
			.append("   ").append("%do %until ((&&&cmacvar eq 0) or (&&&cmacvar eq 2) or (&etls_signonTry gt &signonRetries)); \n")
			.append("   ").append("   ").append("signon &handleName wait=yes signonwait=yes cmacvar=&cmacvar &etls_logOptions &additionalSignonOptions; \n")
			.append("   ").append("   ").append("%let etls_signonTry = %eval(&etls_signonTry + 1); \n")
			.append("   ").append("%end; \n\n")
			.append("   ").append("%if (&&&cmacvar eq 0) or (&&&cmacvar eq 2) %then \n")
			.append("   ").append("%do; \n")
			.append("   ").append("   ").append("%let etls_connected_&handleName = 1; \n")
			.append("   ").append("   ").append("%if (\"&machineIdMacroVariable\" ne \"\") %then \n")
			.append("   ").append("   ").append("%do; \n")
			.append("   ").append("   ").append("   ").append("%if (&etls_gridrc eq 0) %then \n")
			.append("   ").append("   ").append("   ").append("   ").append("%let &machineIdMacroVariable = %sysfunc(grdsvc_getname(&handleName)); \n")
			.append("   ").append("   ").append("   ").append("%else \n")
			.append("   ").append("   ").append("   ").append("   ").append("%let &machineIdMacroVariable = &syshostname; \n")
			.append("   ").append("   ").append("%end; \n")
			.append("   ").append("%end; \n")
			.append("   ").append("%else \n")
			.append("   ").append("%do; \n")
			.append("   ").append("   ").append("%let etls_connected_&handleName = 0; \n")
			.append("   ").append("   ").append(getPercentPutStatement(MessageFormat.format(RB.getStringResource("CodeSegment.etls_signon.failed.sasmacro.notrans"),
				new String[]{"&handleName"}), "WARNING%QUOTE(:)", false))
			.append("   ").append("%end; \n")
			.append("%mend etls_signon; \n\n")
			;
		return code;
	}

	/** This method returns the macro that tells whether a parallel session is signed on. It sets
	 * the macro variable named by connectedMacroVariable to 1 for a handle that %etls_signon
	 * connected and %etls_signoff has not yet signed off, and to 0 otherwise.
	 * 
	 * @return a StringBuffer containing the code to check a parallel session's connection
	 */
	public StringBuffer getParallelServerConnectedMacro()
	{
		StringBuffer code = new StringBuffer();
		if (m_generateParallelMacroHeaderComments)
		{
			SASMacro macro = new SASMacro("etls_serverConnected");
			macro
				.addParameter("handleName")
				.addParameter("connectedMacroVariable")
				;
			code.append(macro.getCommentHeader());
		}
		code
			.append("%macro etls_serverConnected(handleName=, connectedMacroVariable=etls_serverConnected); \n\n")
			.append("   ").append("%let &connectedMacroVariable = 0; \n")
			.append("   ").append("%if %symexist(etls_connected_&handleName) %then \n")
			.append("   ").append("   ").append("%let &connectedMacroVariable = &&etls_connected_&handleName; \n")
			.append("%mend etls_serverConnected; \n\n")
			;
		return code;
	}

	/** This method returns the macro that signs off from a parallel session. Only a session that
	 * is still connected is signed off.
	 * 
	 * @return a StringBuffer containing the code to sign off from a parallel session
	 */
	public StringBuffer getSignoffMacro()
	{
		StringBuffer code = new StringBuffer();
		if (m_generateParallelMacroHeaderComments)
		{
			SASMacro macro = new SASMacro("etls_signoff");
			macro
				.addParameter("handleName")
				;
			code.append(macro.getCommentHeader());
		}
		code
			.append("%macro etls_signoff(handleName=); \n\n")
			.append("   ").append("%local etls_connected; \n")
			.append("   ").append("%etls_serverConnected(handleName=&handleName, connectedMacroVariable=etls_connected); \n")
			.append("   ").append("%if (&etls_connected eq 1) %then \n")
			.append("   ").append("%do; \n")
			.append("   ").append("   ").append("signoff &handleName; \n")
			.append("   ").append("   ").append("%let etls_connected_&handleName = 0; \n")
			.append("   ").append("%end; \n")
			.append("%mend etls_signoff; \n\n")
			;
		return code;
	}

	/** This method returns the macro that obtains a handle for the next parallel process. While
	 * maxProcesses or more rows of the status table are running, it waits for running processes
	 * to complete (through %etls_waitfor, which frees their handles); it then returns, so that the
	 * caller can create the next handle with %etls_createHandle.
	 * 
	 * @return a StringBuffer containing the code to obtain a parallel handle
	 */
	public StringBuffer getParallelGetHandleMacro()
	{
		StringBuffer code = new StringBuffer();
		if (m_generateParallelMacroHeaderComments)
		{
			SASMacro macro = new SASMacro("etls_getHandle");
			macro
				.addParameter("statusTable")
				.addParameter("statusVariable")
				.addParameter("handleVariable")
				.addParameter("maxProcesses")
				.addParameter("runningStatusSetting")
				.addParameter("endTimeVariable")
				.addParameter("startTimeVariable")
				.addParameter("signoff")
				.addParameter("returnCodeVariable")
				.addParameter("statusUnknownReturnCode")
				;
			code.append(macro.getCommentHeader());
		}
		// With an empty maxProcesses there is no limit and the macro returns at once.
		code
			.append("%macro etls_getHandle(statusTable=, statusVariable=, handleVariable=, maxProcesses=, \n")
			.append("   ").append("runningStatusSetting=\"").append(RB.getStringResource("CodeSegment.StatusSetting.Running.default.txt")).append("\", \n")
			.append("   ").append("endTimeVariable=endTime, startTimeVariable=startTime, signoff=1, \n")
			.append("   ").append("returnCodeVariable=, statusUnknownReturnCode=.); \n\n")
			.append("   ").append("%local etls_processesRunning; \n")
			.append("   ").append("%if (&maxProcesses ne ) %then \n")
			.append("   ").append("%do; \n")
			.append("   ").append("   ").append("%etls_getProcessesRunning(statusTable=&statusTable, statusVariable=&statusVariable, \n")
			.append("   ").append("   ").append("   ").append("processCountMacro=etls_processesRunning, statusSetting=&runningStatusSetting); \n")
			.append("   ").append("   ").append("%do %while (&etls_processesRunning ge &maxProcesses); \n")
			.append("   ").append("   ").append("   ").append("%etls_waitfor(statusTable=&statusTable, statusVariable=&statusVariable, \n")
			.append("   ").append("   ").append("   ").append("   ").append("runningStatusSetting=&runningStatusSetting, handleVariable=&handleVariable, \n")
			.append("   ").append("   ").append("   ").append("   ").append("endTimeVariable=&endTimeVariable, startTimeVariable=&startTimeVariable, \n")
			.append("   ").append("   ").append("   ").append("   ").append("signoff=&signoff, returnCodeVariable=&returnCodeVariable, \n")
			.append("   ").append("   ").append("   ").append("   ").append("statusUnknownReturnCode=&statusUnknownReturnCode); \n")
			.append("   ").append("   ").append("   ").append("%etls_getProcessesRunning(statusTable=&statusTable, statusVariable=&statusVariable, \n")
			.append("   ").append("   ").append("   ").append("   ").append("processCountMacro=etls_processesRunning, statusSetting=&runningStatusSetting); \n")
			.append("   ").append("   ").append("%end; \n")
			.append("   ").append("%end; \n")
			.append("%mend etls_getHandle; \n\n")
			;
		return code;
	}

	/**
	 * Appends the get-handle macro to this segment and returns this so calls can be chained.
	 */
	public ICodeSegment genParallelGetHandleMacro()
	{
		addSourceCode(getParallelGetHandleMacro());
		return this;
	}
	/*
 * Builds the SAS macro definitions for parallel execution as text. The get methods return a fresh
 * StringBuffer on every call, and the gen methods append that text to this segment. The generated
 * macros call %etls_signon, %etls_signoff, %rcSet and %etls_freeHandle, so those must be defined
 * in the SAS session before the macros run.
 */
	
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
	/*
 * Builds SAS code for jobs: return code tracking, remote session relays, parallel helper macros,
 * and boxed comments. Most get methods return the code, and the matching gen methods add it to
 * this segment.
 */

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
    	
    	return addSourceCode( "\n" +  getIfInSyntaxCheckMode(false, true) + " %then %goto " + gotoLinkNameBase + "_ERR" + ";\n");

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

	/**
	 * Generates a comment on one line for each table listed.
	 * 
	 * @param tableList The tables to include in the comment
	 * @param singularLabel Label used when there is only one table
	 * @param pluralLabel Label used when there are several tables; following lines get a blank label
	 * @return The reference to this object
	 * @throws CodegenException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment genCommentTableLine(IDataObject[] tableList, String singularLabel, String pluralLabel) throws CodegenException, BadLibraryDefinitionException
	{
		// An empty list emits nothing.
		if (tableList.length <= 0)
			return this;
		String label = singularLabel;
		if (tableList.length > 1)
			label = pluralLabel;
		// Later lines get a blank label of the same width, so their names line up under the first.
		// For example, "Sources:" becomes 8 spaces.
		String blankLabel = repeat(" ", label.length());
		for (int i = 0; i < tableList.length; i++)
		{
			// Entries that are not ITable are skipped.
			if (tableList[i] instanceof ITable)
			{
				ITable table = (ITable) tableList[i];
				String tableName = table.getFullNameQuotedAsNeeded(this);
				String metadataName = table.getName();
				String name = metadataName;

				// The qualified name is added only when it is non-empty and differs from the
				// metadata name, as in "Orders - lib.ORDERS".
				if ((tableName.length() > 0) && (!tableName.equals(metadataName)))
				{
					name = name + " - " + tableName;
				}
				String id = table.getID();
				if (i == 0)
					genCommentLine(label, name, id);
				else
				{
					genCommentLine(blankLabel, name, id);
				}
			}
		}
		return this;
	}

	/**
	 * Generate a comment summarizing the unsupported operations.
	 * 
	 * @param divider line
	 * @return The reference to this object
	 */
	public ICodeSegment genCommentValidateUnsupported(String divider)
	{
		// The divider row is followed by a blank line, the message and another blank line.
		addSourceCode(" *").addSourceCode(divider).addSourceCode("\n");
		genCommentLine();
		genCommentLine(RB.getStringResource("CodeSegment.ValidateUnsupported.msg.txt"));
		genCommentLine();
		return this;
	}

	/**
	 * Generate a comment summarizing the explicit transformations.
	 * 
	 * @param divider line
	 * @return The reference to this object
	 */
	public ICodeSegment genCommentValidateExplicitOn(String divider)
	{
		addSourceCode(" *").addSourceCode(divider).addSourceCode("\n");
		genCommentLine();
		genCommentLine(RB.getStringResource("CodeSegment.ValidateExplicitOn.msg.txt"));
		genCommentLine();
		return this;
	}

	/**
	 * Generate a comment box noting that code is not generated
	 * 
	 * @param divider line
	 * @return The reference to this object
	 */
	public ICodeSegment genCommentNotActive(String divider)
	{
		addSourceCode(" *").addSourceCode(divider).addSourceCode("\n");
		genCommentLine();
		genCommentLine(RB.getStringResource("CodeSegment.DoNotGenerate.msg.txt"));
		genCommentLine();
		return this;
	}

	/**
	 * Generate a comment for an arbitrary list of notes.
	 * 
	 * @param noteContainer The object that has notes attached
	 * @param divider line
	 */
	public void genCommentNotesLine(INotesContainer noteContainer, String divider)
	{
		INote[] noteList = noteContainer.getNotes();
		List notes = new ArrayList();
		for (int i = 0; i < noteList.length; i++)
		{
			StringBuffer textString = parseNote(noteList[i]);
			// Each note's plain text is wrapped to 71 characters per comment line.
			List tempNotes = splitString(textString.toString(), 71, true);
			// A blank line goes before every note after the first, but only when that note has
			// text. The note's name is always added.
			if (i > 0 && textString.length() > 0)
			{
				notes.add(" ");
			}
			notes.add(noteList[i].getName());
			notes.addAll(tempNotes);
		}
		String privateNote = noteContainer.getPrivateNote();
		// The divider is written only when there is a private note or at least one note, so an
		// object with neither emits nothing.
		if (notes.size() > 0 || (privateNote != null && privateNote.length() > 0))
			addSourceCode(" *").addSourceCode(divider).addSourceCode("\n");

		if (privateNote != null && privateNote.length() > 0)
		{
			// Each line of the private note is wrapped on its own, so the user's line breaks are
			// kept.
			String[] pNotes = privateNote.split("\\n");
			genCommentLine(RB.getStringResource("CodeSegment.CommentLabel.QuickNote.txt"));
			List pList = new ArrayList();
			for (int i = 0; i < pNotes.length; i++)
			{
				pList.addAll(splitString(pNotes[i], 71, true));
			}
			genCommentLine(pList);
			// A blank line separates the private note from the notes only when both are present.
			if (notes.size() > 0)
				genCommentLine();
		}

		if (notes.size() > 0)
		{
			genCommentLine(RB.getStringResource("CodeSegment.CommentLabel.Notes.txt"));
			genCommentLine(notes);
		}
	}

	/**
	 * Parse the text of a note and return just the text portions of the note
	 * 
	 * @param note the note containing the HTML formatted text
	 * @return A StringBuffer that only contains the text portions of the note
	 */
	private StringBuffer parseNote(INote note)
	{
		final StringBuffer textString = new StringBuffer();

		// Only text content is collected, and tags are dropped. Text pieces are appended with no
		// separator between them.
		HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback()
		{
			public void handleText(char[] data, int pos)
			{
				textString.append(data);
			}
		};
		try
		{
			Reader reader = new StringReader(note.getText());
			new ParserDelegator().parse(reader, callback, false);
		}
		catch (IOException exc)
		{
			// Ignore I/O error of StringReader, can't happen.
		}
		return textString;
	}

	/**
	 * Generate a comment for user-written code.
	 * 
	 * @param object the code generator whose user-written code is described
	 * @param label The label for the comment line
	 * @return The reference to this object
	 */
	public ICodeSegment genCommentUserWrittenLine(ICodeGenerator object, String label)
	{
		// Nothing is emitted unless user-written code is in use and has a source.
		if (object.isUsingUserWrittenCode())
		{
			ICodeSource text = object.getUserWrittenCode().getUserWrittenSourceCode();
			if (text == null)
				return this;
			genCommentLine();
			if (text instanceof IFile)
			{
				IFile file = (IFile) text;
				IServer server = file.getServer();
				// A file source is shown as "name: server @ filename", and the server part is left
				// out when there is no server.
				genCommentLine(label, file.getName() + ": " + (server != null ? server.getName() + " @ " : "") + file.getFileName(), "");
			}
			else
			{
				genCommentLine(label, text.getName(), "");
			}
			if (text.getDescription().length() > 0)
			{
				// The description goes on its own line under the name, with a blank label of the
				// same width.
				genCommentLine(repeat(" ", label.length()), text.getDescription(), "");
			}
		}
		return this;
	}

	public ICodeSegment genCommentLine(String label, String name, String ID)
	{
		return addSourceCode(getCommentLine(label, name, ID));
	}

	public ICodeSegment genCommentLine(String label, IObject object)
	{
		// A null object emits nothing.
		if (object == null)
			return this;
		genCommentLine(label, object.getName(), object.getID());
		return this;
	}

	/*----------------------------------------------------------------------------
	  isJobDateFormatNLS()

	  Looks up the job owning the given transformation: the transformation itself,
	  the job of a step's first activity, or the job of the first step of a
	  classifier map. The job's date format is not checked, so this returns false.
	----------------------------------------------------------------------------*/
	public boolean isJobDateFormatNLS(AbstractTransformation mObject) throws MdException, RemoteException
	{
		Job job = null;
		boolean isNLSFormat = false;
		if (mObject != null)
		{
			if (mObject instanceof Job)
			{
				job = (Job) mObject;
			}
			else if (mObject instanceof TransformationStep)
			{
				TransformationStep step = (TransformationStep) mObject;
				List acts = step.getActivities();
				// Only the first activity, its first job, and the first step of a map are
				// followed. Any empty list leaves the job null.
				if (!acts.isEmpty())
				{
					TransformationActivity act = (TransformationActivity) acts.get(0);
					List jobs = act.getJobs();
					if (!jobs.isEmpty())
					{
						job = (Job) jobs.get(0);
					}
				}
			}
			else if (mObject instanceof ClassifierMap)
			{
				ClassifierMap map = (ClassifierMap) mObject;
				List steps = map.getSteps();
				if (!steps.isEmpty())
				{
					TransformationStep step = (TransformationStep) steps.get(0);
					List acts = step.getActivities();
					if (!acts.isEmpty())
					{
						TransformationActivity act = (TransformationActivity) acts.get(0);
						List jobs = act.getJobs();
						if (!jobs.isEmpty())
						{
							job = (Job) jobs.get(0);
						}
					}
				}
			}
		}
		return isNLSFormat;
	}

	/**
	 * Builds a boxed comment header for a macro and its parameters. Descriptions come from
	 * resource keys of the form CodeSegment.<macro>.desc.txt.
	 */
	public class SASMacro
	{
		private String	m_name;
		private String	m_description;
		private List	m_parameters	= new ArrayList();

		public SASMacro(String name)
		{
			m_name = name;
			m_description = RB.getStringResource("CodeSegment." + name + ".desc.txt");
		}

		public SASMacro addParameter(String name)
		{
			m_parameters.add(new Parameter(name, m_name));
			return this;
		}

		public StringBuffer getCommentHeader()
		{
			StringBuffer comment = new StringBuffer();
			String divider = repeat("*", 75);

			comment.append("/*").append(divider).append(" \n").append(getCommentLine(RB.getStringResource("CodeSegment.Macro.txt"))).append(getCommentLine("   " + m_name, " - " + m_description));

			// The Parameters subheading appears only when at least one parameter was added.
			if (!m_parameters.isEmpty())
			{
				comment.append(getCommentLine(""));
				comment.append(getCommentLine("   " + RB.getStringResource("CodeSegment.Parameters.txt")));
			}

			for (int i = 0; i < m_parameters.size(); i++)
			{
				Parameter parm = (Parameter) m_parameters.get(i);
				comment.append(getCommentLine("      " + parm.getName(), " - " + parm.getDescription()));
			}
			comment.append(" *").append(divider).append("/ \n");
			return comment;
		}

		private class Parameter
		{
			private String	m_parameterName;
			private String	m_parameterDescription;

			public Parameter(String name, String macroName)
			{
				m_parameterName = name;
				m_parameterDescription = RB.getStringResource("CodeSegment." + macroName + "." + name + ".desc.txt");
			}

			public String getName()
			{
				return m_parameterName;
			}

			public String getDescription()
			{
				return m_parameterDescription;
			}
		}
	}

	public ICodeSegment genPutStatement(String msg)
	{
		// This overload uses the "NOTE:" label.
		return addSourceCode(getPutStatement(msg, "NOTE:"));
	}

	public ICodeSegment genPutStatement(String msg, String label)
	{
		return addSourceCode(getPutStatement(msg, label));
	}

	public ICodeSegment genPutStatement(String msg, String label, boolean splitLabel)
	{
		return addSourceCode(getPutStatement(msg, label, splitLabel));
	}

	public ICodeSegment genPutStatement(String msg, String label, String sasvar, boolean splitLabel)
	{
		return addSourceCode(getPutStatement(msg, label, sasvar, splitLabel));
	}

	public StringBuffer getPutStatement(String msg)
	{
		return getPutStatement(msg, "NOTE:");
	}

	public StringBuffer getPutStatement(String msg, String label)
	{
		return getPutStatement(msg, label, false);
	}

	public StringBuffer getPutStatement(String msg, String label, boolean splitLabel)
	{
		return getPutStatement(msg, label, "", splitLabel);
	}

	public StringBuffer getPutStatement(String msg, String label, String sasvar, boolean splitLabel)
	{
		StringBuffer message = new StringBuffer("put ");
		// sasvar must not be null. When it is non-empty, it follows the message text before the
		// semicolon, so the statement writes the variable's value after the message.
		boolean isSasVarSet = (sasvar.length() > 0);
		String newLabel = label;

		// Every colon in the label becomes a closing quote and a space, and the label that follows
		// shrinks to ":". For example, label "NOTE:" gives put "NOTE" : msg.
		if (splitLabel)
		{
			message.append("\"" + newLabel.replaceAll(":", "\" "));
			newLabel = ":";
		}

		StringBuffer msgBuff = new StringBuffer(msg);

		if (isSasVarSet)
		{
			msgBuff.append(" ");
		}

		// The label and message are wrapped at 68 characters, and continuation lines are indented
		// five spaces.
		message.append(splitString(newLabel + " " + msgBuff.toString(), 68, false, "     ", true));

		if (!isSasVarSet)
		{
			message.append(";\n");
		}
		else
		{
			message.append(" ").append(sasvar).append(";\n");
		}

		return message;
	}

	/**
	 * 
	 * @param msg
	 * @param label
	 * @param usePercentStr If true, the message is wrapped in %str()
	 * @return The reference to this object
	 */
	public ICodeSegment genPercentPutStatement(String msg, String label, boolean usePercentStr)
	{
		addSourceCode(getPercentPutStatement(msg, label, usePercentStr));
		return this;
	}

	/**
	 * 
	 * @param msg
	 * @return The reference to this object
	 */
	public ICodeSegment genPercentPutStatement(String msg)
	{
		return genPercentPutStatement(msg, "NOTE:");
	}

	/**
	 * 
	 * @param msg
	 * @param label
	 * @return The reference to this object
	 */
	public ICodeSegment genPercentPutStatement(String msg, String label)
	{
		return genPercentPutStatement(msg, label, true);
	}

	/**
	 * 
	 * @param msg
	 * @return The %put statement
	 */
	public StringBuffer getPercentPutStatement(String msg)
	{
		return getPercentPutStatement(msg, "NOTE:");
	}

	/**
	 * 
	 * @param msg
	 * @param label
	 * @return The %put statement
	 */
	public StringBuffer getPercentPutStatement(String msg, String label)
	{
		return getPercentPutStatement(msg, label, true);
	}

	/**
	 * 
	 * @param msg
	 * @param label
	 * @param usePercentStr If this is true, then it will treat commas, as commas, equal signs as equal signs, etc. If false treat the passed in string as one 'thing'.
	 * @return The %put statement
	 */
	public StringBuffer getPercentPutStatement(String msg, String label, boolean usePercentStr)
	{
		StringBuffer message = new StringBuffer("%put ");

		// With %str the message is escaped before it is wrapped, so commas, equal signs and
		// similar characters inside it are taken literally. The closing parenthesis is added after
		// the wrapped text.
		if (usePercentStr)
		{
			message.append("%str(");
			msg = getEscapedMacroValue(msg);
		}

		message.append(label).append(" ").append(splitString(msg, 68, false, "     ", false));

		if (usePercentStr)
		{
			message.append(")");
		}

		message.append(";\n");

		return message;
	}

	public String getAttrib(Column column, boolean isDataStep, boolean passthru, boolean needLabel, boolean needFormats, boolean needQuotes) throws MdException, RemoteException
	{
		// This overload passes needFormats twice, so the one flag switches both formats and
		// informats on or off.
		return getAttrib(column, isDataStep, passthru, needLabel, needFormats, needFormats, needQuotes);
	}

	/**
	 * Get an attribute statement using the attributes passed in. Used for views and data steps.
	 * 
	 * @param needLabel If true, include the label
	 * @param needFormats If true, include formats
	 * @param needInformats If true, include informats
	 * @param isDataStep If true, attribute statement is used in a data step
	 */
	public String getAttrib(Column column, boolean isDataStep, boolean passthru, boolean needLabel, boolean needFormats, boolean needInformats, boolean needQuotes) throws MdException,
			RemoteException
	{
		StringBuffer attrib = new StringBuffer("");
		String columnName = column.getSASColumnName();
		if (columnName != null && columnName.length() != 0)
		{
			attrib.append(columnName).append(" length = ");
			String columnType = column.getSASColumnType();
			int columnLength = column.getSASColumnLength();
			// Only character columns in a data step get the "$" length prefix, as in "length =
			// $20". Elsewhere the bare length is written.
			if (columnType.equalsIgnoreCase("C") && isDataStep)
			{
				attrib.append("$"); //$NON-NLS-1$
			}
			attrib.append(columnLength);
			if (needFormats)
			{
				String columnFormat = column.getSASFormat();
				if (columnFormat != null && columnFormat.length() > 0)
				{
					attrib.append(" format = " + columnFormat); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			if (needInformats)
			{
				String columnInformat = column.getSASInformat();
				if (columnInformat != null && columnInformat.length() > 0)
				{
					attrib.append(" informat = " + columnInformat); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			String columnDesc = column.getDesc();
			if (columnDesc != null && columnDesc.length() > 0 && needLabel)
			{
				// Handle apostrophes in the text to make dataStep code work
				columnDesc = columnDesc.replaceAll("'", "''");
				attrib.append("\nlabel = '").append(columnDesc).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Continuation lines start 10 spaces in. For example, a character column in a data
			// step gives: attrib name length = $20, then a new line with label = 'It''s'; ending
			// in a trailing space.
			String stmt = attrib.toString();
			// Add attrib if we are in a data step
			if (isDataStep)
			{
				// Add new line to align with attrib keyword
				stmt = "attrib " + stmt.replaceAll("\n", "\n          ") + "; \n";
			}
			else
			{
				// Indent continuation lines
				stmt = stmt.replaceAll("\n", "\n          ");
			}
			return stmt;
		}
		// A column without a SAS column name yields an empty string, so genAttrib adds nothing.
		return ""; //$NON-NLS-1$
	}

	public CodeSegment genAttrib(Column column, boolean isDataStep, boolean passthru, boolean needLabel, boolean needFormats, boolean needQuotes) throws MdException, RemoteException
	{
		addSourceCode(getAttrib(column, isDataStep, passthru, needLabel, needFormats, needQuotes));
		return this;
	}

	public CodeSegment genAttrib(Column column, boolean isDataStep, boolean passthru, boolean needLabel, boolean needFormats, boolean needInformats, boolean needQuotes)
			throws MdException, RemoteException
	{
		addSourceCode(getAttrib(column, isDataStep, passthru, needLabel, needFormats, needInformats, needQuotes));
		return this;
	}

	/**
	 * Returns the SAS column name of the column; the quoted flag is not applied.
	 */
	public String getQuotedColumnName(Column column, boolean quoted) throws MdException, RemoteException
	{
		String columnName = column.getSASColumnName();
		column.getTable();
		return columnName;
	}

	/**
	 * Create a list of columns. Each column is passed in as a String or an IColumn.
	 * 
	 * @param columnList: a list of column names or columns.
	 * @param oneColumnPerLine If true, put only one column name to a line
	 * @param spacesToIndentNextLines Spaces to indent lines after the first
	 * @return columnList: a formatted string.
	 */
	public String makeColumnList(List columnList, boolean oneColumnPerLine, String spacesToIndentNextLines, boolean passthru, String delimiter, String tableAlias, boolean needQuotes, String indent,
			boolean useTableNameAsAlias)
	{
		// A null or empty list yields an empty string.
		if (columnList == null || columnList.size() == 0)
			return ""; //$NON-NLS-1$
		String columnName;
		if (indent == null)
		{
			indent = m_indentString;
		}
		// Any delimiter other than a single space gets a trailing space, so "," separates items as
		// ", ".
		if (delimiter.equals(" "))
		{ //$NON-NLS-1$
			delimiter = " "; //$NON-NLS-1$
		}
		else
		{
			delimiter = delimiter + " "; // Add a space to separate string values //$NON-NLS-1$
		}
		// TODO: check to see if table alias need delimiters placed around it.
		tableAlias = tableAlias.trim();
		if (tableAlias.length() > 0)
		{
			tableAlias = tableAlias.concat("."); //$NON-NLS-1$
		}
		StringBuffer columnString = new StringBuffer();
		// The running width starts at both indents and counts the alias, the name and the
		// delimiter of each item. The list wraps once a name would push it past 78. For example,
		// at width 70 with alias "t." a 6-character name fits exactly at 78, but a 7-character one
		// starts a new line.
		int currentLineLength = spacesToIndentNextLines.length() + indent.length();
		for (int i = 0; i < columnList.size(); i++)
		{
			Object obj = columnList.get(i);
			if (obj instanceof String)
			{
				// Add quotes in case column name is a reserved word
				if (needQuotes)
					columnName = DBMSNamesUtil.getQuotedString((String) obj, passthru);
				else
					columnName = (String) obj;
			}
			else if (obj instanceof IColumn)
			{
				IColumn column = (IColumn) obj;
				// When no alias is given, the first column from an IPhysicalTable sets the alias.
				// It stays non-empty after that, so every later column, whatever its table, gets
				// the same prefix.
				if (useTableNameAsAlias && (tableAlias == null || tableAlias.length() == 0) && (column.getTable() instanceof IPhysicalTable))
				{
					IPhysicalTable table = (IPhysicalTable) column.getTable();
					tableAlias = table.getSASTableName().concat("."); //$NON-NLS-1$
				}
				// Column is passed in as a IColumn object.
				columnName = column.getColumnName(needQuotes, passthru);
			}
			else
			{
				continue;
			}
			// Put the specified line break delimiter or space between items
			if (oneColumnPerLine)
			{
				if (i > 0)
					columnString.append(delimiter).append("\n").append(spacesToIndentNextLines);
			}
			else
			{
				// Put a delimiter row between items
				if (i > 0)
					columnString.append(delimiter);
				// Put lines longer than certain length on multiple lines!
				if (currentLineLength + columnName.length() + tableAlias.length() > 78)
				{
					columnString.append("\n").append(spacesToIndentNextLines);
					currentLineLength = spacesToIndentNextLines.length() + indent.length();
				}
				// The delimiter width counts toward the line even for the last item.
				currentLineLength = currentLineLength + columnName.length() + tableAlias.length() + delimiter.length();
			}
			if (tableAlias.length() > 0)
				columnString.append(tableAlias);
			columnString.append(columnName);
		}
		return columnString.toString();
	}

	/**
	 * Create a list of columns. Each column is passed in as a String or an IColumn.
	 * 
	 * @param columnList: a list of column names or columns.
	 * @param oneColumnPerLine If true, put only one column name to a line
	 * @param spacesToIndentNextLines Spaces to indent lines after the first
	 * @return columnList: a formatted string.
	 */
	public String makeColumnListWithTableNames(List columnList, boolean oneColumnPerLine, String spacesToIndentNextLines, boolean passthru, String delimiter, String tableAlias, boolean needQuotes,
			String indent, boolean useTableNameAsAlias)
	{
		if (columnList == null || columnList.size() == 0)
			return ""; //$NON-NLS-1$

		String columnName;
		if (indent == null)
		{
			indent = m_indentString;
		}
		if (delimiter.equals(" "))
		{ //$NON-NLS-1$
			delimiter = " "; //$NON-NLS-1$
		}
		else
		{
			delimiter = delimiter + " "; // Add a space to separate string values //$NON-NLS-1$
		}
		// TODO: check to see if table alias need delimiters placed around it.

		String origTableAlias = tableAlias;

		tableAlias = tableAlias.trim();
		if (tableAlias.length() > 0)
		{
			tableAlias = tableAlias.concat("."); //$NON-NLS-1$
		}
		StringBuffer columnString = new StringBuffer();
		int currentLineLength = spacesToIndentNextLines.length() + indent.length();
		for (int i = 0; i < columnList.size(); i++)
		{
			Object obj = columnList.get(i);
			if (obj instanceof String)
			{
				// Add quotes in case column name is a reserved word
				if (needQuotes)
					columnName = DBMSNamesUtil.getQuotedString((String) obj, passthru);
				else
					columnName = (String) obj;
			}
			else if (obj instanceof IColumn)
			{
				IColumn column = (IColumn) obj;
				// The second test uses the alias as passed in. So when the caller gives no alias,
				// every IPhysicalTable column takes its own table name as prefix, and the prefix
				// can change from column to column. makeColumnList instead keeps the first table
				// name it finds.
				if ((useTableNameAsAlias && (tableAlias == null || tableAlias.length() == 0) && (column.getTable() instanceof IPhysicalTable))
						|| ((useTableNameAsAlias && (origTableAlias == null || origTableAlias.length() == 0) && (column.getTable() instanceof IPhysicalTable))))
				{
					IPhysicalTable table = (IPhysicalTable) column.getTable();
					tableAlias = table.getSASTableName().concat("."); //$NON-NLS-1$
				}
				// Column is passed in as a IColumn object.
				columnName = column.getColumnName(needQuotes, passthru);
			}
			else
			{
				continue;
			}
			// Put the specified line break delimiter or space between items
			if (oneColumnPerLine)
			{
				if (i > 0)
					columnString.append(delimiter).append("\n").append(spacesToIndentNextLines);
			}
			else
			{
				// Put a delimiter row between items
				if (i > 0)
					columnString.append(delimiter);
				// Put lines longer than certain length on multiple lines!
				if (currentLineLength + columnName.length() + tableAlias.length() > 78)
				{
					columnString.append("\n").append(spacesToIndentNextLines);
					currentLineLength = spacesToIndentNextLines.length() + indent.length();
				}
				currentLineLength = currentLineLength + columnName.length() + tableAlias.length() + delimiter.length();
			}
			if (tableAlias.length() > 0)
				columnString.append(tableAlias);
			columnString.append(columnName);
		}
		return columnString.toString();
	}

	public ICodeSegment genGetNumRows(String tableName, String tableOptions, String macroVariable, boolean hasDeletedRows)
	{
		return genGetNumRows(tableName, tableOptions, macroVariable, hasDeletedRows, "ALL");
	}

	// Generate code that saves the SYNTAXCHECK option and turns it off
	public StringBuffer getNoSyntaxCheck(String indent)
	{
		StringBuffer synCode = new StringBuffer();
		// The current SYNTAXCHECK setting is saved in etls_syntaxcheck before it is turned off, so
		// it can be put back later. %local is only valid inside a macro definition, so this code
		// must be emitted within one.
		synCode.append(indent).append("%local etls_syntaxcheck; \n").append(indent).append("%let etls_syntaxcheck = %sysfunc(getoption(syntaxcheck)); \n").append(indent)
				.append(makeComment(RB.getStringResource("CodeSegment.SyntaxCheck.Note.txt"))).append(indent).append("options nosyntaxcheck;\n");

		return synCode;
	}

	public StringBuffer getObsMaxSet()
	{
		return getObsMaxSet("");
	}

	// Generate code that saves the OBS option and sets it to max
	public StringBuffer getObsMaxSet(String indent)
	{
		StringBuffer synCode = new StringBuffer();
		// The current OBS setting is saved in etls_obs before it is set to max, so it can be put
		// back later. The same %local rule applies.
		synCode.append(indent).append("%local etls_obs; \n").append(indent).append("%let etls_obs = %sysfunc(getoption(obs)); \n").append(indent)
				.append(makeComment(RB.getStringResource("CodeSegment.ObsMax.Note.txt"))).append(indent).append("options obs = max;\n");

		return synCode;
	}

	public StringBuffer getResetObs()
	{
		return getResetObs("");
	}
	/*
 * gen* and add* methods append SAS text to this segment and return it for chaining. get* and make*
 * methods only return text.
 */


	/**
     * Determines the comment and code that reset the obs option.
     *
     * @param indent The indentation string for the code.
     * @return SAS code that resets the obs option.
     */
    public StringBuffer getResetObs(String indent) {
        StringBuffer synCode = new StringBuffer();
        synCode.append(indent)
            .append(makeComment(RB.getStringResource("CodeSegment.ResetObs.Note.txt")))
            .append(indent)
            .append("options obs = &etls_obs; \n");
        return synCode;
    }

    /**
     * Determines the code that resets the syntax check mode.
     *
     * @param indent The indentation string for the code.
     * @return SAS code that restores the syntax check mode.
     */
    public StringBuffer getResetSyntaxCheck(String indent) {
        StringBuffer synCode = new StringBuffer();
        synCode.append(indent).append(makeComment(RB.getStringResource("CodeSegment.ResetSyntaxCheck.Note.txt")))
            .append(indent)
            .append("options &etls_syntaxcheck; \n");
        return synCode;
    }
    
    /**
     * Generates SAS code to note the number of rows in the table.
     * It also checks to see if the table exists in the first place.
     * If the table does not exist, this sticks 0 for the number of rows into the macro variable.
     *
     * @param tableName The fully qualified name of the table to check.
     * @param tableOptions SAS table options to add onto the table name.
     * @param macroVariable Name of the macro variable to set with the number of rows.
     * @param hasDeletedRows Whether the table may contain deleted rows.
     * @param maxRowsToCount Maximum rows to read to count the rows in the table.
     * @return The builder object for the code segment, which enables fluent coding.
     */
	public ICodeSegment genGetNumRows(String tableName,
			String tableOptions,
			String macroVariable,
            boolean hasDeletedRows,
            String maxRowsToCount)
    {
        return genGetNumRows(tableName, tableOptions, macroVariable, hasDeletedRows, maxRowsToCount,"");
    }


    public ICodeSegment genGetNumRows(
            String tableName,
            String tableOptions,
            String macroVariable,
            boolean hasDeletedRows,
            String maxRowsToCount,
            String whereClause)
    {
        // Both variables are preset to 0. If the table is missing, the %if below skips every
        // counting step, and the caller's variable reads 0.
        addSourceCode("%let ").addSourceCode("etls_recCheckExist").addSourceCode(" = 0; \n");
        addSourceCode("%let ").addSourceCode(macroVariable).addSourceCode(" = 0; \n");
        // %if and %do are macro statements, so the check is wrapped in a macro definition and
        // invoked right after it is closed.
        addSourceCode("%macro etls_recordCheck; \n")
        	.indent();
        genTableExist(tableName, null, "etls_recCheckExist", false);

        addSourceCode("%if (&etls_recCheckExist) %then\n");
        addSourceCode("%do;\n");
        indent();
        addSourceCode(getNoSyntaxCheck("")).addSourceCode("\n");

        // Wrap the where clause as a data set option
        if (!whereClause.equals("")) {
            whereClause = " where=(" + whereClause + ")";
        }
        // maxRowsToCount must not be null. Only the exact text "ALL" reads the whole table.
        if (!maxRowsToCount.equals("ALL")) {
            // User does not want to read through all of the rows so read only up to a limit.
            addSourceCode("data _null_; \n").indent();
            // With a limit of "1" only existence matters. If the table has no rows, set ends the
            // step before call symput runs, and the macro variable keeps the 0 preset above.
            if (maxRowsToCount.equals("1")) {
            	// Easy one.  We just want to see if there are any rows.  Let us read only one.
            	addSourceCode("set ").addSourceCode(tableName).addSourceCode("(");
            	if (tableOptions != null && tableOptions.length() > 0) {
            		addSourceCode(tableOptions).addSourceCode(" ");
            	}
            	addSourceCode(whereClause).addSourceCode(" obs=1 ); \n")
            		.addSourceCode("call symput(\"").addSourceCode(macroVariable).addSourceCode("\",'1'); \n");
            }
            else {
            	// Hard one.  We want to count them but we only want to count up until some limit.
            	addSourceCode("do until(etls_ptr=").addSourceCode(maxRowsToCount).addSourceCode(" or _eof); \n")
                	.indent()
                	.addSourceCode("set ").addSourceCode(tableName).addSourceCode("(");
                if (tableOptions != null && tableOptions.length() > 0) {
                    addSourceCode(tableOptions).addSourceCode(" ");
                }
                addSourceCode(whereClause).addSourceCode(")").addSourceCode(" end = _eof; \n")
                    .addSourceCode("etls_ptr+1; \n")
                    .unIndent()
                    .addSourceCode("end; \n")
                    .addSourceCode("call symput(\"")
                    .addSourceCode(macroVariable)
                    .addSourceCode("\",trim(left(put(etls_ptr,16.))) ); \n")
                    .addSourceCode("stop; \n");
            }
            unIndent();
            addSourceCode("run; \n");
        } else if (hasDeletedRows) {
            // When the table may hold deleted rows, the count comes from the NOBS column of the
            // PROC CONTENTS output rather than from the nobs= option of set. The scratch table
            // work.etls_contents is deleted once it has been read.
            addSourceCode("proc contents data = ").addSourceCode(tableName);
            if (tableOptions != null && tableOptions.length() > 0) {
                addSourceCode(" (").addSourceCode(tableOptions).addSourceCode(")\n");
            }
            addSourceCode(" out = ").addSourceCode("work")
                .addSourceCode(".etls_contents(keep = nobs) noprint; \n")
                .addSourceCode("run; \n\n")
                .addSourceCode("data _null_; \n")
                .indent()
                .addSourceCode("set ").addSourceCode("work").addSourceCode(".etls_contents (obs = 1); \n")
                .addSourceCode("call symput(\"").addSourceCode(macroVariable)
                        .addSourceCode("\", left(put(nobs,32.))); \n")
                .unIndent()
                .addSourceCode("run;\n\n")
                .genTableDelete("work.etls_contents");
        } else {
            // call symput is placed before set on purpose. nobs= is filled when the step is
            // compiled, so the count is known without reading a row, and stop ends the step before
            // set ever runs.
            addSourceCode("data _null_; \n\n")
                    .indent()
                    .addSourceCode("call symput(\"").addSourceCode(macroVariable)
                            .addSourceCode("\", left(put(nobs,32.))); \n")
                    .addSourceCode("stop; \n")
                .addSourceCode("set ").addSourceCode(tableName);
            if (tableOptions != null && tableOptions.length() > 0) {
                addSourceCode("(").addSourceCode(tableOptions).addSourceCode(")");
            }
            addSourceCode(" nobs = nobs;\n\n")
                    .unIndent()
                    .addSourceCode("run; \n");
        }
        // The syntax-check reset sits inside the %do, so it runs only on the same path as the
        // getNoSyntaxCheck call it pairs with.
        addSourceCode(getResetSyntaxCheck(""));
        unIndent();
        addSourceCode("%end;\n");
        unIndent();
        addSourceCode("%mend etls_recordCheck;\n");
        addSourceCode("%etls_recordCheck;\n\n");
        return this;
    }


	/**
	 * Returns a banner comment that marks a section of an ETL Job.
	 * @param msg - Message to include in the comment.
	 * @return String buffer of SAS code for the section comment.
	 */
	public StringBuffer getSectionComment(String msg) {
		StringBuffer comment = new StringBuffer();
        String marker = repeat("-",4);
        int lineLength = 78 - (3*2 + 2*marker.length() + getIndentString().length());
        List lineList = splitString(msg, lineLength, true);
        for (int i = 0; i < lineList.size(); i++) {
            String line = (String) lineList.get(i);
            comment.append("/*").append(marker).append(" ").append(line).append(" ").append(marker).append("*/ \n");
        }
		return comment;
	}

	
	/**
	 * This method adds a banner comment that marks a section of an ETL Job.
	 * @param msg - Message to include in the comment.
	 * @return Code segment with section comment added.
	 */
	public ICodeSegment addSectionComment(String msg)
	{
		return addSourceCode(getSectionComment(msg));
	}


	/**
	 * Creates a column list from the columns of the table passed in
	 *
	 * @param table The table that has the columns.
     * @param spacesToIndentNextLines Spaces to indent the following lines with.
     * @param needQuotes Do we want the each column name in double quotes?
     * @param indent an indentation string to prepend each column with.
	 * @return String of SAS code for the column list
	 */
    public String makeColumnList(ITable table, String spacesToIndentNextLines, boolean needQuotes, String indent) {
		if (table == null) {
			// A null table gives null, not an empty list.
			return null;
		}
		IColumn[] columnList = table.getColumns();
        return makeColumnList(Arrays.asList(columnList), false, spacesToIndentNextLines, false, " ", "", needQuotes, indent, false);
	}

	/**
	 * Creates a column list from the columns of the table passed in
	 *
	 * @param table The table that has the columns.
     * @param oneColumnPerLine Put each column on its own line?
     * @param spacesToIndentNextLines Spaces to indent the following lines with.
     * @param passthru Whether the column names are for pass-through code.
     * @param delimiter Delimiter for the columns.
     * @param tableAlias Alias for the table to prefix the columns with.
     * @param needQuotes Does the each column name in double quotes?
     * @param indent an indentation string to prepend each column with.
	 * @return String of SAS code for the column list
	 */
    public String makeColumnList(ITable table, boolean oneColumnPerLine, String spacesToIndentNextLines,
            boolean passthru, String delimiter, String tableAlias, boolean needQuotes, String indent) {
		if (table == null) {
			return null;
		}
		List columnList = Arrays.asList(table.getColumns());

        return makeColumnList(columnList, oneColumnPerLine, spacesToIndentNextLines, passthru, delimiter, tableAlias, needQuotes, indent, false);
	}


    /**
 	 * Creates a column list from the columns of the IColumn array passed in.
     *
     * @param columns An array of columns to create the list from.
     * @param spacesToIndentNextLines Spaces to indent the following lines with.
     * @param needQuotes Does the each column name in double quotes?
     * @param delimiter Delimiter for the columns.
 	 * @return String of SAS code for the column list
     */
    public String makeColumnList(IColumn[] columns, String spacesToIndentNextLines,
            boolean needQuotes, String delimiter) {
        return makeColumnList(Arrays.asList(columns), spacesToIndentNextLines, needQuotes, delimiter);
    }



    /**
 	 * Creates a column list from the columns of the List of columns passed in.
     *
     * @param columnList A List of columns to create the list from.
     * @param spacesToIndentNextLines Spaces to indent the following lines with.
     * @param needQuotes Does the each column name in double quotes?
     * @param delimiter Delimiter for the columns.
 	 * @return String of SAS code for the column list
     */
    public String makeColumnList(List columnList, String spacesToIndentNextLines, boolean needQuotes, String delimiter) {
        return makeColumnList(columnList, false, spacesToIndentNextLines, false, delimiter, "", needQuotes, "", false);
    }


    /**
 	 * Creates a blank-delimited column list from the columns of the List of columns passed in.
     *
     * @param columnList A List of columns to create the list from.
     * @param spacesToIndentNextLines Spaces to indent the following lines with.
     * @param needQuotes Does the each column name in double quotes?
 	 * @return String of SAS code for the column list
     */
    public String makeColumnList(List columnList, String spacesToIndentNextLines, boolean needQuotes) {
        return makeColumnList(columnList, false, spacesToIndentNextLines, false, " ", "", needQuotes, "", false);
    }

	/**
	 * Generates a standard comment string.
	 *
     * @param msg The comment.
     * @return The comment as SAS block comment lines.
	 */
	public String makeComment(String msg) {

			int lineLength = 72;
			List lineList = splitString(msg, lineLength, true);
			StringBuffer code = new StringBuffer();
			for (int i = 0; i < lineList.size(); i++) {
					String line = (String) lineList.get(i);
					code.append("/* ")
							.append(line)
							.append(" */ \n");
			}
			return code.toString();
	}



    /**
     * For splitting a long string into a list of shorter strings.
     *
     * @param string String to split.
     * @param lineLength Maximum number of characters per line.
     * @param pad Pad the resulting strings so they are all the same length?
     * @return List of strings each holding at most lineLength chars.
     */
    public List splitString(String string, int lineLength, boolean pad) {
        return splitString(string, lineLength, pad, false);
    }


	/**
	 * For splitting a long string into a list of shorter strings at blanks.
	 *
     * @param string String to split.
     * @param lineLength Maximum number of characters per line.
     * @param pad Pad the resulting strings so they are all the same length?
     * @param bPutStatement Is this for a PUT statement.  These are handled differently.
     * @return List of strings each holding at most lineLength chars.
	 */
    public List splitString(String string, int lineLength, boolean pad, boolean bPutStatement) {
        List lineList = new ArrayList();
        if (string == null) { // short circuit for when string is null
            return lineList;
        }
		// Line breaks are removed rather than turned into blanks, so the words on either side of a
		// break run together.
		string = string.replaceAll("\n","");
		string = string.replaceAll("\r","");
		int offset=0;
		// Each pass removes the emitted line and continues with the rest, which starts with the
		// blank it was broken at. The final piece, once it fits, is added as it stands and is not
		// trimmed.
		for (;string.length() > 0; string = string.substring(offset))
		{
			if (string.length() <= lineLength)
			{
				lineList.add(string);
				break;
			}
			String line;
			String blank = "X";
			// Search backwards from lineLength for a blank to break at
			for (offset = lineLength+1; !blank.equals(" ") && offset > 0; offset--, blank = string.substring(offset, offset+1))
			{
			}
			// No usable blank was found, so the text is cut hard at lineLength-1 characters and
			// the word is split. lineLength must be at least 2. With 1, the cut can be empty,
			// string never shrinks, and the loop does not end.
			if (offset <= 0)
			{
				offset = lineLength-1;
			}

            if (bPutStatement) {
                // When writing a PUT statement, we want to preserve white space
                line = string.substring(0, offset);
            } else {
                line = string.substring(0, offset).trim();
            }
			lineList.add(line);
		}

        if (pad) {
            lineList = padStrings(lineList);
        }

		return lineList;
	}


	/**
	 * For splitting a long string into a number of lines.
	 *
     * @param string String to split.
     * @param lineLength Maximum number of characters per line.
     * @param pad Pad the resulting strings so they are all the same length?
     * @param spacesToIndentNextLines String holding the spaces to prepend to each following line.
     * @param quoteEachLine Surround each line of the list with double quotes?
     * @return String holding the string passed in formatted across a number of lines.
	 */
    public String splitString(String string, int lineLength, boolean pad, String spacesToIndentNextLines,
            boolean quoteEachLine) {
    	// PUT mode keeps the blanks each line starts or ends with. Inside a quoted line, a double
    	// quote is doubled, so say "x" becomes "say ""x""".
    	List lineList = splitString(string, lineLength, pad, true);
        StringBuffer text = new StringBuffer();
        for (int i=0; i < lineList.size(); i++) {
            if (i > 0) {
                text.append("\n").append(spacesToIndentNextLines);
            }
            String line = (String) lineList.get(i);
            if (quoteEachLine) {
                line = '"' + line.replaceAll("\"","\"\"") + '"';
            }

            text.append(line);
        }
        return text.toString();
    }


	/**
	 * For padding strings to make certain they are the same length.
	 *
     * @param list List of strings to pad.
     * @return List of strings, each of which is the same length.
	 */
	public List padStrings(List list) {
		int maxLength = 0;
		for (int i=0; i < list.size(); i++) {
			String text = (String) list.get(i);
			maxLength = Math.max(maxLength, text.length());
		}
		// The extra 1 guarantees at least one trailing blank. Example: "ab" and "abcd" become "ab
		// " and "abcd ". The list passed in is changed in place and returned.
		maxLength += 1;
		for (int i=0; i < list.size(); i++) {
			String text = (String) list.get(i);
			text += (repeat(" ", maxLength - text.length()));
			list.set(i, text);
		}
		return list;
	}



	/**
	 * For repeating a string numRepeats times.
	 *
     * @param repeatString String to repeat.
     * @param numRepeats Number of repetitions.
     * @return A string with repeatString repeated numRepeats times.
	 */
	public String repeat(String repeatString, int numRepeats) {
		// repeat, isQuoting and setQuoting all delegate to m_environment, so it must be set before
		// they are called.
		return m_environment.repeat(repeatString, numRepeats);
	}


	/**
	 * Returns a string that has the SAS percent sign escaped out, if necessary - as necessary for many macro variables.
	 *
     * @param string
     * @return The string, possibly modified, to properly escape stuff out for many macro variables. 
	 */
	public String getEscapedMacroValue(String string) {
		// Anything that starts with %str( is assumed to be escaped already.
		if (!string.startsWith("%str(")) {
			// % must be doubled first. If it were done last, the % added before quotes and
			// parentheses would be doubled as well. Examples: "50%" becomes "50%%", and "a'b"
			// becomes "a%'b". The prefix test is case-sensitive, and null input throws.
			string = string.replaceAll("%","%%");
            string = string.replaceAll("'","%'");
            string = string.replaceAll("\"","%\"");
            // Parentheses are placed in a character class because a bare ( or ) is a regex group
            // marker.
            string = string.replaceAll("[(]", "%(");
            string = string.replaceAll("[)]", "%)");
		}
		return string;
	}


	/**
	 * Determines if a string holds characters that need escaping in a macro variable value.
	 *
     * @param string String to check.
     * @return True if the string does not start with %str( and holds a character that needs escaping, otherwise false.
	 */
	public boolean isEscapedMacroValue(String string) {
		// Anything that starts with %str( is assumed to be escaped already.
		boolean foundEscapeChar = false;
		// Despite the name, true means the string still needs escaping. The character set checked
		// here must stay the same as the one getEscapedMacroValue replaces.
		if (!string.startsWith("%str(")) {
            if (string.indexOf("%") != -1) {
                foundEscapeChar = true;
            } else {
                if (string.indexOf("'") != -1) {
                    foundEscapeChar = true;
                } else {
                    if (string.indexOf("\"") != -1) {
                        foundEscapeChar = true;
                    } else {
                        if (string.indexOf("(") != -1) {
                            foundEscapeChar = true;
                        } else {
                            if (string.indexOf(")") != -1) {
                                foundEscapeChar = true;
                            } else {
                                foundEscapeChar = false;
                            }
                        }
                    }
                }
            }
		}
		return foundEscapeChar;
	}


	/**
	 * Returns a label statement for use in a SAS table.
	 *
     * @param desc Label description of the table.
     * @return SAS table label.
	 */
	public static StringBuffer getLabelStatement(String desc) {
		StringBuffer labelStatement = new StringBuffer();
		String desc2 = desc;
		if (desc2 != null && desc2.length() > 0) {
			// Single quotes are doubled so the text can sit inside a single-quoted SAS literal.
			// Example: Bob's becomes label = 'Bob''s'. Null or empty input gives an empty buffer.
			desc2 = desc2.replaceAll("'","''");
			labelStatement.append("label = '").append(desc2).append("'");
		}
		return labelStatement;
	}

	/**
	 * @return Where this code segment started within the environment that is using this code segment
	 */
	public int getEnvironmentStartPosition() {
		return m_startPosition;
	}


	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ICodeSegment#setStartPosition(int)
	 */
	public void setStartPosition(int start) {
		m_startPosition = start;
	}

	/**
	 * @return Where this code segment ended within the environment that is using this code segment
	 */
	public int getEnvironmentEndPosition() {
		return m_endPosition;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ICodeSegment#setEndPosition(int)
	 */
	public void setEndPosition(int end) {
		m_endPosition = end;
	}


	/**
	 * Generates SAS code for user written code.
	 *
     * @param code The code generator to get the human written code from.
     * @return Code segment with user written code appended.
	 */
	public ICodeSegment genUserWrittenCode(ICodeGenerator code) throws ServerException, CodegenException  {
		return genUserWrittenCode(code, true);
	}


	/**
	 * Generates SAS code for user written code.
	 *
     * @param code The code generator to get the human written code from.
	 * @param addRCSet - Add code that sets the return code.
     * @return Code segment with user written code appended.
     *
	 */
	public ICodeSegment genUserWrittenCode(ICodeGenerator code, boolean addRCSet) throws CodegenException, ServerException {
		return genCodeSource(code.getUserWrittenCode().getUserWrittenSourceCode(), addRCSet,
				USER_WRITTEN_START_COMMENT, USER_WRITTEN_END_COMMENT);
	}




    /**
     * Generates the code of a source code object surrounded by section comments.
     *
     * @param sourceCode The source code object that generates the code.
     * @param beginningComment Text coming before the code generated by sourceCode.
     * @param endingComment Text coming after the code generated by sourceCode.
     * @return The code segment with beginning SAS block comment, source code, and ending SAS block comment appended.
     */
    public ICodeSegment genCodeSource(ICodeSource sourceCode, String beginningComment, String endingComment) throws CodegenException, ServerException {
        return genCodeSource(sourceCode, true, beginningComment, endingComment);
    }

	/**
	 * Generates code to save SYSLAST into ETLS_SYSLAST
	 *
     */
    public ICodeSegment genSaveSyslast() {
        return addSourceCode("%let ETLS_SYSLAST = &SYSLAST;\n");
    }
	/**
	 * Generates code to restore SYSLAST from ETLS_SYSLAST
	 *
     */
    public ICodeSegment genRestoreSyslast() {
        return addSourceCode("%let SYSLAST = &ETLS_SYSLAST;\n\n");
    }

 	/**
  	 * Generates the code of a source code object surrounded by section comments.
  	 *
     * @param sourceCode The source code object that generates the code.
	 * @param addRCSet - Add code that sets the return code.
    * @param beginningComment Text coming before the code generated by sourceCode.
    * @param endingComment Text coming after the code generated by sourceCode.
    * @return The code segment with beginning SAS block comment, source code, and ending SAS block comment appended.
     */
 	public ICodeSegment genCodeSource(ICodeSource sourceCode, boolean addRCSet, String beginningComment, String endingComment) throws CodegenException, ServerException {

 		if (sourceCode == null) {
 			// A null source is an error here rather than an empty section.
 			throw new CodegenException(RB.getStringResource("CodeSegment.NoSourceCode.msg.txt"), sourceCode);
 		}
 		addSectionComment(beginningComment).addSourceCode("\n"); 		// all code to be inserted into final SAS code is on its own line
 		addSourceCode(sourceCode.getCode());
 		addSourceCode("\n").addSectionComment(endingComment);	// all code to be inserted into final SAS code is on its own line
 		addSourceCode("\n");

 		// Set the return code from &syserr and &sqlrc after the inserted code.
 		if ( addRCSet ) {
 			// The return codes are captured straight after the inserted code, before any later
 			// generated step can reset &syserr or &sqlrc.
 			genRCSetCall("&syserr", false);
 			genRCSetCall("&sqlrc");
 		}

 		return this;
 	}

    /** Generates a diagnostic message labelled ETLS_DIAG using a data step put statement.
     * @param message The message to write.
     * @return The code segment with the diagnostic message appended.
     */
    public ICodeSegment genDiagnosticMessage(String message)
    {
    	return genDiagnosticMessage(message, false);
    }
	/** Generates a diagnostic message labelled ETLS_DIAG.
     * @param message The message to write.
     * @param usePercentPut Use %put statements (as opposed to data _null_ ; put statements)
     * @return The code segment with the diagnostic message appended.
     */
    public ICodeSegment genDiagnosticMessage(String message, boolean usePercentPut)
    {
    	if ( ! usePercentPut) {
    		addSourceCode("data _null_;\n")
    			.indent()
    			.genPutStatement(message, "ETLS_DIAG%QUOTE(:)")
    			.unIndent()
    			.addSourceCode("run;\n");
    	} else {
    		genPercentPutStatement(message, "ETLS_DIAG%QUOTE(:)", true);
    	}
    	return this;
    }

    public ICodeSegment genDiagnosticTableExists(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
    {	String macroTable = "etls_tableExist";
    	
    	addSourceCode("%macro etls_checkTable;\n")
    		.indent();
    	// The existence flag is tested against 0, so the message is written only when the table is
    	// missing.
    	table.genTableExist(this,macroTable)
    		.addSourceCode("%if (&").addSourceCode(macroTable).addSourceCode(" eq 0) %then\n")
    		.addSourceCode("%do;\n")
        		.indent()
    			.genDiagnosticMessage("Table " + table.getName() + "(" + table.getFullNameQuotedAsNeeded(getCurrentServer(), false,false) +  ") does not exist.")
        		.unIndent()
        	.addSourceCode("%end;\n")
        	.unIndent()
        	.addSourceCode("%mend;\n")
        	.addSourceCode("%etls_checkTable;\n\n");
    	return this;

    
    }
	/**
	 * Generates code to set the SYSLAST macro variable
	 *
     */
    public ICodeSegment genSyslast(IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
    {
    	// %nrquote masks special characters in the table name so the %let assigns it literally.
    	addSourceCode("%let SYSLAST = %nrquote(" + table.getFullNameQuotedAsNeeded(this) +"); \n\n");
   		return this;
    }
    
  
    /**
     * Generates SAS code to check if a table exists.
     *
     * @param tableName The fully qualified name of the table to check.
     * @param macroVariable Name of the macro variable to populate with the existence of the table (zero if the table does not exist)
     * @return SAS code for code to check if the table exists.
     */

    public ICodeSegment genTableExist(String tableName, String macroVariable)
    {
        return genTableExist(tableName, null, macroVariable, false);
    }

    /**
     * Generates SAS code to check if a table exists as a data table or a view.
     *
     * @param tableName The fully qualified name of the table to check.
     * @param typeOfTable Not used.
     * @param macroVariable Name of the macro variable to populate with the existence of the table (zero if the table does not exist)
     * @return SAS code for code to check if the table exists.
     */
    public ICodeSegment genTableExist(String tableName, String typeOfTable, String macroVariable)
    {
        // typeOfTable is passed on as null, so this form always checks for both a data table and a
        // view.
        return genTableExist(tableName, null, macroVariable, false);
    }

    /**
     * Generates SAS code to check if a table exists.
     *
     * @param tableName The fully qualified name of the table to check.
     * @param typeOfTable Type of the table (either DATA or VIEW presumably).
     * @param macroVariable Name of the macro variable to populate with the existence of the table (zero if the table does not exist)
     * @param genComment Set to true to generate comments in the resulting code.
     * @return SAS code for code to check if the table exists.
     */
    public ICodeSegment genTableExist(String tableName, String typeOfTable,
            String macroVariable, boolean genComment) {
        return addSourceCode(getTableExist(tableName, typeOfTable, macroVariable, genComment));
    }

    /**
     * Determines the code necessary to check if a table exists.
     *
     * @param tableName The fully qualified name of the table to check.
     * @param typeOfTable Type of the table (either DATA or VIEW presumably).
     * @param macroVariable Name of the macro variable to populate with the existence of the table (zero if the table does not exist)
     * @param genComment Set to true to generate comments in the resulting code.
     * @return StringBuffer containing SAS code for code to check if the table exists.
     */
    public StringBuffer getTableExist(String tableName, String typeOfTable,
            String macroVariable, boolean genComment) {
        StringBuffer code = new StringBuffer();
        if (genComment) { // Section comment for the exist.
            code.append(makeComment(RB.getStringResource("CodeSegment.Exist.msg.notrans")));
        }

        // macroVariable must not be null. Without a type, the result is 1 when either a data table
        // or a view of that name exists, and 0 otherwise.
        String macroVarTrim = macroVariable.trim();
        if (typeOfTable == null || typeOfTable.length() == 0) {
                // No type given: check for either a data table or a view
                code.append("%let ")
                    .append(macroVarTrim)
                    .append(" = %eval(%sysfunc(exist(")
                    .append(tableName)
                    .append(", ")
                    .append("DATA")
                    .append(")) or \n ")
                    .append("     ")
                    .append("%sysfunc(exist(")
                    .append(tableName)
                    .append(", ")
                    .append("VIEW")
                    .append("))); \n\n");
        } else {
            code.append("%let ")
                .append(macroVarTrim)
                .append(" = %sysfunc(exist(")
                .append(tableName)
                .append(", ")
                .append(typeOfTable)
                .append(")");

            // This closes the %sysfunc( that was opened above. The exist( call was already closed
            // after typeOfTable.
            code.append(");\n\n");
        }
        return code;
    }	
    	
    /**
	 * Generates SAS code to note the number of rows in the table.
	 * For a view the macro variable is set to -1.
	 *
	 */
	public ICodeSegment genRowsProcessedCount(IPhysicalTable table, String macroVariable) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
    {
		String macroVarTrim;
        if ( macroVariable == null)
		{
			// With no name given, the count goes into etls_recnt.
			macroVarTrim = "etls_recnt";
		} else {
			macroVarTrim = macroVariable.trim();
		}

		if ( !table.isView() ) {
			table.getDBMSType().genGetNumRows(
                    this,
					table.getFullNameQuotedAsNeeded(this),
                    table.getReadTableOptions(),
					macroVarTrim);
        } else {
            // Rows of a view are not counted
			addSourceCode("%let ").addSourceCode(macroVarTrim).addSourceCode(" = -1;\n");
		}

		return this;
	}
    
    
    /**
     * Generates system options into the code.
     *
     * @param systemOptions The system options to set.
     * @return The code segment with the options statement appended.
     */
	public ICodeSegment genSystemOptions(String systemOptions){

		// An empty string writes nothing, and a null one throws.
		if (systemOptions.length() > 0){
			addCommentLine(RB.getStringResource("CodeSegment.SystemOptions.msg.txt"));
			addSourceCode("options ").addSourceCode(systemOptions).addSourceCode("; \n\n");
		}
		return this;
	}

    /**
     * Get the user-set value for is quoting.
     * @return boolean true for quotes
     */
    public boolean isQuoting() {
        return m_environment.isQuoting();
    }


    /**
     * Set the value for is quoting.
     * @param quoting true for quotes
     */
    public void setQuoting(boolean quoting) {
        m_environment.setQuoting(quoting);
    }
    
    /**
     * Generates the code necessary to delete a table.
     *
     * @param table The table to delete.
     * @return The code segment with the delete code appended.
     */
    public ICodeSegment genTableDelete(IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException{
    	// A null table leaves the segment unchanged.
    	if (table == null) {	// short circuit.  No table.
    		return this;
    	}
		return table.genTableDelete(this);
    }
    
    /**
     * Generates a proc datasets step for use in deleting SAS tables.
     *
     * @param tableName The name of the table that we want to delete.
     * @return SAS code for proc datasets delete.
     */
    public ICodeSegment genTableDelete(String tableName)
    {
        return addSourceCode(getTableDelete(tableName, ""));
    }


    /**
     * Generates a proc datasets step for use in deleting SAS tables.
     *
     * @param tableName The name of the table that we want to delete.
     * @param passwordOption The password needed to allow for deletion of the table.
     * @return SAS code for proc datasets delete.
     */
    public ICodeSegment genTableDelete(String tableName, String passwordOption)
    {
        return addSourceCode(getTableDelete(tableName, passwordOption));
    }
	
    /**
     * Generates a proc delete step for use in deleting a table.
     *
     * @param tableName Name of the table to delete.
     * @param passwordOption The password option needed to delete the table.
     * @return SAS code for proc delete.
     */
    public ICodeSegment genTableProcDelete(String tableName, String passwordOption)
    {
        return addSourceCode(getTableProcDelete(tableName, passwordOption));
    }

    /**
     * Generates code to delete a table.
     *
     * @param tableName The fully qualified name of the table to delete.
     * @param passwordOption The password option needed to delete the table; null or empty for none.
     * @return StringBuffer with SAS code for proc datasets delete.
     */
    public StringBuffer getTableDelete(String tableName, String passwordOption) {
        StringBuffer code = new StringBuffer();
        String lib = DBMSNamesUtil.getLibrefPart(tableName);
        // A name with no libref is taken to be in WORK, as SAS does for one-level names.
        if (lib.length() <= 0) {
            lib = "work";
        }
        String dsName = DBMSNamesUtil.getTableNamePart(tableName);

        // memtype covers both data and view members, and nowarn keeps a missing member from
        // writing a warning.
        code.append("proc datasets lib = ")
            .append(lib)
            .append(
                " nolist nowarn memtype = (data view);\n")
            .append("   ")
            .append("delete ")
            .append(dsName)
            .append((passwordOption != null && passwordOption.length() > 0)
                ? "(" + passwordOption + ")"
                : "")
            .append(";\n")
            .append("quit;\n\n");
        return code;
    }

    /**
     * Generates a proc sql for use in deleting a table or view.
     *
     * @param tableName Name of the table or view to delete.
     * @param passwordOption The password option needed to delete the table.
     * @param isView Not used.
     * @return Generated SQL.
     */
    public ICodeSegment genSQLTableDelete(String tableName, String passwordOption, boolean isView)
    {
        return addSourceCode(getSQLTableDelete(tableName, passwordOption, isView));
    }

    /**
     * Produces the code to delete a table or view with proc sql, if it exists.
     *
     * @param tableName Name of the table or view to delete.
     * @param passwordOption The password option needed to delete the table.
     * @param isView Not used.
     * @return Generated SQL.
     */
    public StringBuffer getSQLTableDelete(String tableName, String passwordOption, boolean isView) {
        StringBuffer code = new StringBuffer();
        String lib = DBMSNamesUtil.getLibrefPart(tableName);
        if (lib.length() <= 0) {
            lib = "work";
        }

        String dsName = DBMSNamesUtil.getTableNamePart(tableName);
        // A one-level name is given an explicit work libref, so open and drop see the same
        // two-level name.
        String modifiedTableName = lib + "." + dsName;

        code.append(
            "%macro etls_deleteTable; \n");
        String tableMacro = "etls_tableExists";
        code.append("   ").append(
            "%local dstype dsid ").append(tableMacro).append(";\n");
        // The existence check runs first, so nothing is opened or dropped when the member is
        // absent.
        code.append("   ").append(getTableExist(tableName, null, tableMacro, false));

        code.append("   ").append(
            "%if (&")
            .append(tableMacro)
            .append(") %then\n")
            .append("   ")
            .append("%do;\n");
        // The member type is read so DROP VIEW or DROP TABLE can be chosen. The data set is closed
        // again before PROC SQL drops it.
        code.append("   ")
            .append("   ")
            .append(
                "%let dsid = %sysfunc(open(")
            .append(modifiedTableName)
            .append("));\n")
            .append("   ")
            .append("   ")
            .append(
                "%let dstype = %sysfunc(attrc(&dsid,MTYPE));\n")
            .append("   ")
            .append("   ")
            .append(
                "%if &dstype eq VIEW %then %let dstype = view;\n")
            .append("   ")
            .append("   ")
            .append("%else %let dstype = table;\n")
            .append("   ")
            .append("   ")
            .append(
                "%let rc = %sysfunc(close(&dsid));\n");
        code.append("   ").append("   ").append("proc sql;\n")
            .append("   ")
            .append("   ")
            .append(
                "   ")
            .append("drop &dstype. ")
            .append(modifiedTableName)
            .append((passwordOption != null && passwordOption.length() > 0)
                ? "(" + passwordOption + ")"
                : "").append(";\n")
            .append("   ")
            .append("   ")
            .append("quit;\n")
            .append(
                "   ")
                .append(getRCSetCall("&sqlrc", false));
        code.append("   ").append("%end;\n");

        code.append("%mend;\n");

        code.append("%etls_deleteTable;\n\n");
        return code;
    }

	/**
	 * Generates code that deletes a table if it exists.
	 * @param tableName The name of the table to be deleted
	 * @param passwordOption Password option added to the table reference, if any
	 */
	public StringBuffer getTableProcDelete(String tableName, String passwordOption) {
		StringBuffer code = new StringBuffer();
		
		String lib = DBMSNamesUtil.getLibrefPart(tableName);
		// A table name without a libref is treated as a work table.
		if (lib.length() <= 0) lib = "work";
		String dsName = DBMSNamesUtil.getTableNamePart(tableName);		

		// The existence test and the delete are wrapped in a macro so the %if conditional can run.
		code.append("%macro etls_deleteTable; \n");
		
		String tableMacro = "etls_tableExists";
		
		code.append("   ").append("%local ").append(tableMacro).append(";\n");
		code.append("   ").append(getTableExist(tableName, null, tableMacro, false));
		code.append("   ").append("%if (&").append(tableMacro).append(") %then\n").append("   ").append("%do;\n");
		// The password option is added as a parenthesized dataset option only when it is
		// non-empty.
		code.append("   ").append("   ").append("proc delete data = ").append(lib).append(".").append(dsName).
			append(passwordOption != null && passwordOption.length() > 0 ? ("(" + passwordOption + ")") : "").
			append(";\n").append("   ").append("   ").append("quit;\n");
		code.append("   ").append("%end;\n");
		code.append("%mend;\n");
		code.append("%etls_deleteTable;\n\n");
		
		return code;
	}
	
	public String parsePasswordOption(String sTableOptions, Pattern passwordType) {
		Matcher oMatcher = passwordType.matcher(sTableOptions);
		// Returns the first match in the options, or an empty string when none matches.
		return (oMatcher.find()) ? oMatcher.group(0) : "";
		
	}
	
	/**
	 * Generates proc datasets code necessary to rename a table
	 * @param tableName The name of the table to be renamed
	 * @param tableNameNew The new name for the table
	 * @param tableType The type of table to be renamed, can be VIEW, DATA, etc.
	 */
	public ICodeSegment genTableRename(String tableName, String tableNameNew, String tableType) {

		// Only the old name supplies the libref. The new name's libref is ignored, so the rename
		// stays in the original library: "lib1.a" to "lib2.b" gives change a = b in lib1.
		String lib = DBMSNamesUtil.getLibrefPart(tableName);
		if (lib.length() <= 0) lib = "work";

		String dsName = DBMSNamesUtil.getTableNamePart(tableName);
		String dsNameNew = DBMSNamesUtil.getTableNamePart(tableNameNew);
		addSourceCode("proc datasets lib=").addSourceCode(lib).addSourceCode(" nolist nowarn memtype = ").
			addSourceCode(tableType).addSourceCode(";\n");
		indent();
		addSourceCode("change ").addSourceCode(dsName).addSourceCode(" = ").addSourceCode(dsNameNew).
			addSourceCode(";\n");
		unIndent();
		addSourceCode("quit;\n\n");
		return this;
	}
	
	/**
	 * Generates proc datasets code necessary to delete one or more tables
	 * @param tableList A list of table names or physical tables
	 */
	public ICodeSegment genTableDelete(List tableList) throws CodegenException, BadLibraryDefinitionException {

		// Each pass takes the libref of the first remaining entry and moves every entry with the
		// same libref (case-insensitive) into one group, so each library gets exactly one proc
		// datasets step. For example, ["a", "lib1.b", "work.c"] yields a work step deleting a and
		// c, then a lib1 step deleting b.
		if (tableList != null && tableList.size() > 0) {
			// The caller's list is copied because entries are removed from it as they are grouped.
			List tables = new ArrayList(tableList);
			while (tables.size() > 0) {
				List sameLibTables = new ArrayList();
				String lib = "";
				boolean firstRec = true;
				for (int i = 0; i < tables.size(); i++) {
					Object obj = tables.get(i);
					String librefTableName = "";
					if (obj instanceof String) {
						librefTableName = (String)obj;
						String libref = DBMSNamesUtil.getLibrefPart(librefTableName);
						// A bare string name is qualified with work so that it groups with
						// explicit work entries. Names from physical tables are not defaulted this
						// way.
						if (libref.length() <= 0) librefTableName = "work." + librefTableName;
					}
					else if (obj instanceof IPhysicalTable) {
						IPhysicalTable table = (IPhysicalTable)obj; 
						librefTableName = table.getFullNameQuotedAsNeeded(this);
					}
					else {
						// Entries that are neither a String nor an IPhysicalTable are dropped. The
						// index is stepped back after each removal so the element that shifts into
						// slot i is still examined.
						tables.remove(i--);
						continue;
					}
					String libref = DBMSNamesUtil.getLibrefPart(librefTableName);
					if (firstRec) {
						lib = libref;
						sameLibTables.add(librefTableName);
						tables.remove(i--);
						firstRec = false;
					}
					else {
						if (lib.equalsIgnoreCase(libref)) {
							sameLibTables.add(librefTableName);
							tables.remove(i--);
						}
					}
				}
				addSourceCode("proc datasets lib=").addSourceCode(lib).addSourceCode(" nolist nowarn memtype = (data view);\n");
				indent();
				for (int i = 0; i < sameLibTables.size(); i++) {
					String librefTableName = (String) sameLibTables.get(i);
					String dsName = DBMSNamesUtil.getTableNamePart(librefTableName);
					addSourceCode("delete ").addSourceCode(dsName).addSourceCode(";\n");
				}
				unIndent();
				addSourceCode("quit;\n\n");
			}
			return this;
		}
		return this;
	}

	/**
	 * Returns a unique work table name from the code generation environment
	 * @return The unique table name
	 */
	public String getUniqueWorkTableName(int offset) {
		return(m_environment.getUniqueWorkTableName(offset));
	}

	/**
	 * Returns a unique work table name from the code generation environment
	 * @return The unique table name
	 */
	public String getUniqueWorkTableName() {
		return getUniqueWorkTableName(0);
	}

	/**
	 * Returns a unique work table name, optionally prefixed with the work libref
	 * @return The unique table name
	 */
	public String getUniqueWorkTableName(boolean includeLibref, int offset) {
		// The offset is passed through unchanged. Only the work. prefix is optional.
		return (includeLibref ? "work." : "") + getUniqueWorkTableName(offset);
	}

	/**
	 * Generates the code used to check condition/actions
	 * @param codeSegment The CodeSegment to add the code to
	 * @param sType The type of condition to generate code for, e.g. DIS_CDATAMODIFIED
	 * @param transformModel The data transform
	 * @param table An IPhysicalTable object
	 */
	public ICodeSegment genCodeConditionCheck(ICodeSegment codeSegment, String sType, IDataTransform transformModel,
		IPhysicalTable table) throws BadLibraryDefinitionException, CodegenException, RemoteException, 
		BadServerDefinitionException, ServerException, MdException {
		List sets = transformModel.getConditionActionSetsList();
		for (int i = 0; i < sets.size(); i++) {
			IConditionActionSet set = (IConditionActionSet) sets.get(i);
			ICondition condition = set.getCondition();
			// Every set whose condition matches sType generates its own etls_loaderCheck macro
			// definition and call.
			if (condition.getUniqueIdentifier().equalsIgnoreCase(sType)) {
				// A data-modified check needs a table, because the row count is read from it into
				// the send macro variable.
				if (sType.equals("DIS_CDATAMODIFIED")) {
					if (table == null) {
						throw new CodegenException(RB.getStringResource("CodeSegment.DataModifiedWithNoTable.msg.txt"),
							table);
					}
					codeSegment.addCommentLine(RB.getStringResource("CodeSegment.CodeConditionCheck.msg.notrans"));
					table.getDBMSType().genGetNumRows(codeSegment, "&etls_lastTable", 
						table.getReadTableOptions(false), "send");
				}
				codeSegment.addCommentLine(RB.getStringResource("CodeSegment.CodeConditionLoader.msg.notrans"));
				codeSegment.addSourceCode("%macro etls_loaderCheck; \n").indent();
				String sMacroVar = "trans_rc";
				// Job-level transforms test job_rc. All other transforms test trans_rc.
				if (transformModel instanceof JobTransformModel) sMacroVar = "job_rc";
				codeSegment.addSourceCode(condition.getConditionMacroCall(sMacroVar));
				codeSegment.addSourceCode("\n");
				codeSegment.addSourceCode("%do; \n").indent();
				ILibrary lib = null;
				if (table != null) lib = table.getCodeGenLibrary(codeSegment.getCurrentServer());
				codeSegment.genActionCodeConditionCheck(transformModel.getJob().isUsingNLSDateFormat(), codeSegment,
					set, table, lib);
				// The two unIndent calls balance the two indent calls above, so later code keeps
				// the same indentation level.
				codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end; \n").unIndent().
					addSourceCode("%mend etls_loaderCheck; \n").
					addSourceCode("%etls_loaderCheck; \n\n");
			}
		}
		return codeSegment;
	}

	/**
	 * Generates the code called for a condition/action.
	 * @param useNLSDate A flag specifying whether NLS date format is being used
	 * @param codeSegment The CodeSegment to add the code to
	 * @param set The IConditionActionSet
	 * @param table An IPhysicalTable object
	 * @param library An ILibrary object
	 */
	public ICodeSegment genActionCodeConditionCheck(boolean useNLSDate, ICodeSegment codeSegment,
		IConditionActionSet set, IPhysicalTable table, ILibrary library) {
		// A null set or a set with no actions generates nothing.
		if ((set == null) || (set.getActionList().isEmpty())) {
			return codeSegment;
		}

		// Only the first action in the set is used.
		IConditionAction action = (IConditionAction) set.getActionList().get(0);
		return addSourceCode(action.getActionMacroCall(useNLSDate, codeSegment, table, library));
	}


	/**
	 * Generates code to update the job status before processing
	 * parameters: table - the incoming table object
	 */
	public ICodeSegment genJobStatusUpdateBefore(IPhysicalTable table) throws RemoteException, MdException,
			BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

		ILibrary library = table.getClientLibrary(this);

		// A table whose client library is null is reported as being in work.
		String lib = getEscapedMacroValue((library != null) ? library.getName() : "work");
		addCommentLine(RB.getStringResource("CodeSegment.JobStatus.txt"));
		table.getDBMSType().genGetNumRows(this, table.getFullNameQuotedAsNeeded(this), 
			table.getReadTableOptions(false), "etls_recordsBefore");
		addSourceCode("%let etls_table = %nrquote(").addSourceCode(table.getName()).addSourceCode(");\n");
		addSourceCode("%let etls_lib   = %nrquote(").addSourceCode(lib).addSourceCode(");\n\n");
		return this;
	}

	/**
	 * Generates code to update the job status after processing
	 * parameters: table - the output table object
	 */
	public ICodeSegment genJobStatusUpdateAfter(IPhysicalTable table) throws RemoteException,
		MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException,
		ServerException {
		String tableDSName = table.getFullNameQuotedAsNeeded(this);
		addCommentLine(RB.getStringResource("CodeSegment.JobStatus.txt"));
		table.getDBMSType().genGetNumRows(this, tableDSName, table.getReadTableOptions(false), "etls_recordsAfter");
		return this;
	}

	/**
	 * Generates the metadata macrovariables and server connection options
	 */
	public ICodeSegment genMetadataMacrosAndOptions(IPersistableObject modelObject, 
		IServer applicationServer) throws MdException, RemoteException {
		return genMetadataMacrosAndOptions(modelObject, applicationServer, false, null, null);
	}

	/**
	 * Generates the metadata macrovariables and server connection options, including user and password
	 */
	public ICodeSegment genMetadataMacrosAndOptions(IPersistableObject modelObject, 
		IServer applicationServer, boolean makeMetauser, 
		String metauser, String metapass) throws MdException, RemoteException {
		return addSourceCode(getMetadataMacrosAndOptions(modelObject, applicationServer,
			makeMetauser, metauser, metapass));
	}

	/**
	 * Generates the metadata macrovariables and server connection options
	 */
	public StringBuffer getMetadataMacrosAndOptions(IPersistableObject modelObject, 
		IServer applicationServer, boolean makeMetauser, 
		String metauser, String metapass) throws MdException, RemoteException {

		StringBuffer code = new StringBuffer();
		code.append("/* ").append(RB.getStringResource("CodeSegment.MetadataMacroVars.msg.txt")).append(" */\n");

		String appServerName = getEscapedMacroValue((applicationServer!= null) ? 
			applicationServer.getName() : "");

		code.append("%let IOMServer      = %nrquote(").append(appServerName).append(");\n");

		Workspace ws = Workspace.getWorkspace();
        ConnectionManager connectionManager = ws.getConnectionManager();
		UserContextInterface userContext = ws.getUserContext();
		if (makeMetauser) {
			// Without an authenticated login, makeMetauser is cleared so the options statement
			// below does not reference metaUser and metaPass, which were never defined.
			PasswordAuthentication pw = connectionManager.getAuthenticatedLogin();
			if (pw != null) {
				// A null metapass or metauser falls back to the authenticated login's own password
				// and user name.
				if (metapass == null) metapass = new String(pw.getPassword());
				String SASPassword;
				try {
					// The password is written in sas002 encoding. If encoding fails, metapass is
					// written exactly as given.
					SASPassword = SasPasswordString.encode("sas002", metapass);
				} catch (SasPasswordEncodingException spee) {
					SASPassword = metapass;
				}
				code.append("%let metaUser       = %nrquote(");
				if (metauser == null)
					code.append(pw.getUserName());
				else
					code.append(metauser);
				code.append(");\n");

				code.append("%let metaPass       = %nrquote(").append(SASPassword).append(");\n");
			}
			else {
				makeMetauser = false;
			}
		}

		try {
			ServerInterface serverInterface = userContext.getAuthServer();
			code.append("%let metaPort       = %nrquote(").append(serverInterface.getPort()).append(");\n");
			code.append("%let metaServer     = %nrquote(").append(serverInterface.getHost()).append(");\n");
		}
		catch (ServiceException e) {
			// ServiceException is rethrown as MdException to fit this method's declared
			// exceptions.
			throw new MdException(e);
		}
		code.append("\n");

		code.append("/* ").append(RB.getStringResource("CodeSegment.MetadataSetOptions.msg.txt"))
			.append(" */\n");
		// The options statement spans several lines and ends only at the metaserver line's
		// semicolon.
		code.append("options metaport       = &metaPort \n");
		if (makeMetauser) {
			code.append("        metauser       = \"&metaUser\" \n");
			code.append("        metapass       = \"&metaPass\" \n");
		}
		code.append("        metaserver     = \"&metaServer\"; \n\n");

		return code;
	}

	/**
	 * Generates error comment
	 * @param e
	 */
	public ICodeSegment handleException(Exception e)
	{
		// If an exception has already been generated just return; only one error comment is generated.
		if(m_environment.hasGeneratedException())
		{
			return this;
		}
		else
		{
			m_environment.setGeneratedException(true);
		}

		ModelLogger.getDefaultLogger().error(e.toString(), e);
		return addErrorComment(e);
	}

	/**
	 * Generates a standard comment for an exception
	 * @param exception
	 */
	protected ICodeSegment addErrorComment(Exception exception) {
		// The divider is 74 exclamation marks, matching the top and bottom borders of the comment
		// block.
		String divider = repeat("!", 74);
		addSourceCode("\n").addSourceCode("/*").addSourceCode(divider).
			addSourceCode("* \n");
		genCommentLine(RB.getStringResource("CodeSegment.CodegenError.msg.txt"), "", "");
		
		genCommentLine();
		
		String currentObjectName = getModelObject().getName();
	
		genCommentLine(currentObjectName);
	
		genCommentLine();
		genCommentLine(m_environment.getCommentLabelForErrorType(), exception.toString(), "");

		addSourceCode(" *").addSourceCode(divider).addSourceCode("* \n");
		genCommentLine();

		genCommentLine("", exception.getLocalizedMessage(), "");

		genCommentLine();

		addSourceCode(" *").addSourceCode(divider).addSourceCode("*/ \n\n");
		return this;
	}

	/**
	 * Escapes special character in strings for use as a macro variable value
	 * @param string
	 * @return String
	 */
	public String escapeMacroValue(String string) {
		// Values already wrapped in %str( are returned unchanged.
		if (!string.startsWith("%str(")) {
			// % must be doubled first. Otherwise the % signs inserted by the following
			// replacements would be doubled too. For example, a(b) becomes a%(b%), not a%%(b%%).
			string = string.replaceAll("%", "%" + "%"); // replace % with %%
			string = string.replaceAll("'", "%" + "'"); // replace '
			string = string.replaceAll("\"", "%" + "\""); // replace "
			string = string.replaceAll("[(]", "%" + "("); // replace (
			string = string.replaceAll("[)]", "%" + ")"); // replace )
		}
		return string;
	}

	/**
	 * Generates code to determine whether a column exists and to return its position if it does
	 * @param table
	 * @param lookupColumn
	 * @param dsidMacroVariable
	 * @param lookupVarNumberMacroVariable
	 */
	public ICodeSegment genGetColumnExists(IPhysicalTable table, IColumn lookupColumn,
		String dsidMacroVariable, String lookupVarNumberMacroVariable) 
			throws CodegenException, BadLibraryDefinitionException {
		String columnName = lookupColumn.getName();
		// Embedded double quotes are doubled so the name can sit inside a double-quoted SAS string
		// literal.
		String unquotedColumnName = columnName.replaceAll("\"", "\"\""); // replace any " with ""

		String tableName = table.getFullNameQuotedAsNeeded(getCurrentServer(), false, false, false, "");
		String unquotedTableName = tableName.replaceAll("\"", "\"\""); // replace any " with ""
		String sastablename = table.getSASTableName();
		// A single-quoted SAS table name gets a trailing n, so the open() argument is read as a
		// name literal.
		if (sastablename.startsWith("'") && sastablename.endsWith("'")) 
			unquotedTableName += "n";


		// The dsid macro variable is always set. The column-number macro variable is set only when
		// open() succeeds, so on failure it keeps whatever value it had before.
		addSourceCode("data _null_; \n\n").indent().addSourceCode("dsid = open(\"" + unquotedTableName + "\"); \n").
			addSourceCode("call symput(\"").addSourceCode(dsidMacroVariable).
			addSourceCode("\", compress(put(dsid, 10.))); \n\n").
			addSourceCode("if (dsid gt 0) then \n").addSourceCode("do; \n").indent().
			addSourceCode("varnum = varnum(dsid, \"").addSourceCode(unquotedColumnName).addSourceCode("\"); \n").
			addSourceCode("call symput(\"").addSourceCode(lookupVarNumberMacroVariable).
			addSourceCode("\", compress(put(varnum, 10.))); \n").
			addSourceCode("dsid = close(dsid); \n").unIndent().
			addSourceCode("end; \n\n").unIndent().addSourceCode("run; \n\n");
		return this;
	}

	/**
	 * Generates code to set a macro variable in a DATETIME() format
	 * @param macrovar The name of the macro variable
	 * @param format The format if specifying it is desired
	 */
	public ICodeSegment genDatetimeMacrovarAssignment(String macrovar, String format) 
		throws CodegenException {
		addSourceCode("%let ").addSourceCode(macrovar).addSourceCode(" = %sysfunc(datetime()");
		// With an empty format, the macro variable holds the raw datetime number instead of a
		// formatted value.
		if (format.length() > 0) addSourceCode(", ").addSourceCode(format);
		addSourceCode("); \n\n");
		return this;
	}

	/**
	 * Generates code to delete a macro
	 * @param entryName The name of the macro to delete
	 */
	public ICodeSegment genDeleteMacro(String entryName) {
		String rmvString = "etls_rmvMacro";
		addSourceCode("/* Cleanup: remove " + entryName + " macro */\n"); 
		// The variable is emptied first, so that if the query selects no catalog, the reference
		// below resolves to nothing rather than to an earlier value.
		addSourceCode("%let ").addSourceCode(rmvString).addSourceCode("=;\n");
		addSourceCode("proc sql; select 'proc catalog cat=work.'||memname||'; delete " + entryName + 
			"/et=macro;quit;' into:etls_rmvmacro  \n");
		addSourceCode("   from dictionary.catalogs where upcase(libname)='WORK' and memname like 'SASMAC%'" + 
			" and objname='" + entryName.toUpperCase() + "'; \nquit; \n");
		// Executes the proc catalog statement built by the select above.
		addSourceCode("&").addSourceCode(rmvString).addSourceCode("; \n\n");
		return this;
	}

	/**
	 * Generate code to abort the program
	 * parameters: returnCode - the generated return code on the abort action
	 */
	public String getAbortJobCode(String returnCode) {

		StringBuffer code = new StringBuffer();

		code.append(makeComment(MessageFormat.format(RB.getStringResource("CodeSegment.AbortJob.comment.txt"), new String[] { returnCode})));
		if (isGenerateLoopMacroStatusCallOnAbort()) {
			// The status macro call must come before %abort, because nothing after the abort
			// statement runs.
			code.append("%").append("etls_setClientSideStatus").append(";\n");
		}
		code.append("%abort return ").append(returnCode).append("; \n");
		return code.toString();
	}
	
	/**
	 * @return Whether or not to generate code to write client-side status table macro call on abort commands
	 */	
	public boolean isGenerateLoopMacroStatusCallOnAbort() {
		return m_environment.isGenerateLoopMacroStatusCallOnAbort();
	}
	
	/**
	 * Sets the value for the generateLoopMacroStatusCallOnAbort flag
	 * 
	 * @param generateMacroOnAbort Whether or not to generate loop status calls on abort
	 */
	public void setGenerateLoopMacroStatusCallOnAbort(boolean generateMacroOnAbort) {
		m_environment.setGenerateLoopMacroStatusCallOnAbort(generateMacroOnAbort);
	}
	
	/**
	 * Formats an object ID to be used as a Macro Variable.
	 * @param object IObject The object to format the ID for
	 * @return A valid macro variable, or an empty string if the ID can't be converted
	 */	
	public String formatObjectIDForMacroVar(IObject object)
	{
		// Dots and dollar signs become underscores; for example, A5.B$C becomes A5_B_C. The result
		// is then checked against SASNAME_PATTERN.
		String varName = object.getID().replaceAll("\\.", "_").replaceAll("\\$", "_");
		
		// An ID that does not form a valid SAS name yields an empty string
		if(!SASNAME_PATTERN.matcher(varName).matches()) varName = ""; 
		return varName;
	}
	
	public void setCurrentLoop(String loopControlName) {
		m_environment.setCurrentLoop(loopControlName);
	}
	
	public void endCurrentLoop() {
		m_environment.endCurrentLoop();
	}
	
	public int getLoopCount() {
		return m_environment.getLoopCount();
	}
	
	public String getUniqueLoopHandleName() {
		return m_environment.getUniqueLoopHandleName();
	}

	
	/**
	 * Returns the parallel macro status for the specified server.
	 * 
	 * @param server The application server used to determine whether or not parallel macros will be generated
	 * @return The parallel macro status reported by the code generation environment
	 */
	public boolean getParallelMacroStatus(IServer server) {
		return m_environment.getParallelMacroStatus(server);
	}
	
	/**
	 * Sets whether or not to generate a comment block header on parallel macros
	 * 
	 * @param value	Whether or not to generate a comment block header on parallel macros
	 */
	public void setGenerateCommentHeaderOnParallelMacros(boolean value) {
		m_environment.setGenerateCommentHeaderOnParallelMacros(value);
	}
	
	/**
	 * Returns whether or not to generate a comment block header on parallel macros
	 * 
	 * @return boolean Whether or not to generate a comment block header on parallel macros
	 */
	public boolean isGeneratingCommentHeaderOnParallelMacros() {
		return m_environment.isGeneratingCommentHeaderOnParallelMacros();
	}
	
	
	/**
	 * Tells the code generation environment whether it's currently working on a remote submit. 
	 */
	public void setInRemoteSubmit(boolean inRemote) {
		
		m_environment.setInRemoteSubmit(inRemote);
	}

	/**
	 * Generates the ETLS macro used to populate lists of macro variables from parameter tables.
	 */
	public ICodeSegment genGetParameterNamesMacro() {
		
		// The &&& reference resolves to the current value of the variable named by
		// parameterVariableMacro, so each column name is appended to the list. Setting
		// startingColumnNumber lets leading columns be skipped. If the table cannot be opened, the
		// system message is printed and the return code is set from &syserr.
		addSourceCode("%macro etls_getParameterNames(parameterTable=, parameterVariableMacro=,"+
				" startingColumnNumber=1);\n").indent().
			addSourceCode("%let &parameterVariableMacro = ;\n").
			addSourceCode("%let dsid = %sysfunc(open(&parameterTable));\n").
			addSourceCode("%if (&dsid gt 0) %then \n").
			addSourceCode("%do; \n").indent().
			addSourceCode("%do i=&startingColumnNumber %to %sysfunc(attrn(&dsid,nvars)); \n").indent().
			addSourceCode("%let &parameterVariableMacro = &&&parameterVariableMacro %sysfunc(varname(&dsid,&i)); \n").
			unIndent().
			addSourceCode("%end; \n").
			addSourceCode("%let dsid = %sysfunc(close(&dsid)); \n").unIndent().
			addSourceCode("%end; \n").
			addSourceCode("%else \n").
			indent().
			addSourceCode("%put %sysfunc(sysmsg()); \n").unIndent().
			genRCSetCall("&syserr", false).unIndent().
			addSourceCode("%mend etls_getParameterNames; \n\n");

		return this;
	}
   
   /**
    * Emits the etls_getParameters macro, which reads row "row" of parameterTable and turns each
    * column from startingColumnNumber onward into a macro variable named after that column.
    */
   public ICodeSegment genGetParametersMacro() {
      this.addSourceCode("%macro etls_getParameters(parameterTable=, row=, startingColumnNumber=1 ")
          .addSourceCode(", handleName=");
      // The indent and unIndent calls across this and the following chains must net to zero by the
      // %mend line, so any added SAS block needs a matching pair.
      this.addSourceCode("); \n").indent()
          .addSourceCode("data _null_; \n").indent()
          .addSourceCode("length vname $256 vtype $1 value $32767; \n")
          .addSourceCode("dsid = open(\"&parameterTable\"); \n")
          .addSourceCode("if (dsid > 0) then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("do _i = 1 to &row; \n").indent()
          .addSourceCode("fetchrc = fetch(dsid); \n").unIndent()
          .addSourceCode("end; \n")
          .addSourceCode("do _i=&startingColumnNumber to attrn(dsid,'nvars'); \n").indent()
          .addSourceCode("vname = varname(dsid,_i); \n")
          .addSourceCode("vtype = vartype(dsid,_i); \n")
          .addSourceCode("if (fetchrc = 0) then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("if (vtype = 'C') then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("value = getvarc(dsid,_i); \n")
          .addSourceCode("value = tranwrd(value,\"%\",\"%%\"); \n")
          .addSourceCode("value = tranwrd(value,\"(\",\"%(\"); \n")
          .addSourceCode("value = tranwrd(value,\")\",\"%)\"); \n")
          .addSourceCode("value = tranwrd(value,'\"','%\"'); \n")
          .addSourceCode("value = tranwrd(value,\"'\",\"%'\"); \n")
          .unIndent().addSourceCode("end; \n")
          .addSourceCode("else \n").indent()
          .addSourceCode("value = left(put(getvarn(dsid,_i),best32.)); \n")
          .unIndent().unIndent()
          .addSourceCode("end; /* fetchrc = 0 */ \n");
      // Any value that still holds an operator, delimiter, quote, & or % is wrapped in %str() and
      // logged, so the later %let or %syslput takes it literally.
      this.addSourceCode("\nput ;\n")
          .addSourceCode("if indexc(trimn(value),\"+-*/<>=^~;, '()&%\",'\"')>0 then \n")
          .addSourceCode("do; \n").indent()
          .addSourceCode("value='%str('||trim(value)||')'; \n")
          .addSourceCode("put \"")
          .addSourceCode("ETLS_DIAG%QUOTE(:)")
          .addSourceCode(" ")
          .addSourceCode(RB.getStringResource("CodeSegment.GetParametersMacro.SpecialCharacters.txt"))
          .addSourceCode(" %nrbquote(%)UNQUOTE(&\" vname+(-1)').';\n")
          .addSourceCode("put \"")
          .addSourceCode("NOTE:")
          .addSourceCode(" ")
          .addSourceCode(RB.getStringResource("CodeSegment.GetParametersMacro.SpecialCharacters.txt"))
          .addSourceCode(" %nrbquote(%)UNQUOTE(&\" vname+(-1)').';\n")
          .unIndent().addSourceCode("end; \n");
      // This is a macro-time %if, so the %syslput or %let form is fixed when the macro is called
      // with or without handleName, not per row.
      this.addSourceCode("%if %str(&handlename) ne %str() %then \n")
          .addSourceCode("%do; \n").indent()
          .addSourceCode("value = '%syslput '||trim(vname)||'= '||trim(value)||\" / remote = &handleName;\"; \n")
          .unIndent().addSourceCode("%end; \n")
          .addSourceCode("%else \n")
          .addSourceCode("%do; \n").indent()
          .addSourceCode("value = '%let '||trim(vname)||'= '||trim(value)||';'; \n")
          .unIndent().addSourceCode("%end; \n");
      // Each assignment is logged and then handed to call execute, one per column.
      this.addSourceCode("\nput \"")
      .addSourceCode("NOTE:")
      .addSourceCode(" ")
      .addSourceCode(MessageFormat.format(RB.getStringResource("CodeSegment.GetParametersMacro.DebugMacro.txt"),"vname","\""))
      .addSourceCode("\" value ;\n")
      .addSourceCode("call execute(value); \n").unIndent()
        .addSourceCode("end; /* do i= */ \n")
      .addSourceCode("dsid = close(dsid); \n").unIndent()
        .addSourceCode("end; /* dsid > 0 */ \n")
        .addSourceCode("else \n")
        .addSourceCode("do; \n").indent()
      .genPutStatement(MessageFormat.format(RB.getStringResource("CodeSegment.GetParametersMacro.ParameterTableDoesNotExist.txt"),"&parameterTable."),"ERROR%QUOTE(:)",true)
      .addSourceCode("abort; \n").unIndent().addSourceCode("end; \n")
      .addSourceCode("stop; \n").unIndent().addSourceCode("run; \n\n")
      .genRCSetCall("&syserr", false)
      .unIndent().addSourceCode("%mend etls_getParameters; \n\n");
      return this;
   }
   
   // ------------------------------------
   // Remote Macro Variable Methods
   // ------------------------------------
   
   /**
    * Add remote macro variables to the node.
    * 
    * @param parameterList an array of all the parameter definitions for the node
    */
   public void addRemoteMacroVariables(IPromptDefinitionValue[] parameterList) { 
      m_environment.addRemoteMacroVariables(parameterList);
   }

   /**
    * Add a remote macro variable to the node.
    * 
    * @param macro - the SAS expression to add
    */
   public void addRemoteMacroVariable(String macro) { 
      m_environment.addRemoteMacroVariable(macro);
   }

   /**
    * Add a remote macro variable to the node.
    * 
    * @param macroKey - the SAS macro variable name into which the macro variable will be inserted
    * @param macroName - the SAS expression to add to the macroKey macro variable
    */
   public void addRemoteMacroVariable(String macroKey, String macroName) { 
      m_environment.addRemoteMacroVariable(macroKey, macroName);
   }
   
   /**
    * Clear the remote macro variable cache that is built up as the code is generated.
    */
   public void clearRemoteMacroVariables() { 
      m_environment.clearRemoteMacroVariables();
   }
   
   /**
    * Get the cache of all known remote macro variables.
    * 
    * @return a Map which contains macrokeys and resolvable values, which will be used
    * to send data into %syslput statements.
    */
   public Map getRemoteMacroVariablesMap() {
      return m_environment.getRemoteMacroVariablesMap();
   }

   /**
    * Generate the remote macro variable setup code.
    * 
    * @param remoteName name of the remote session
    */
   public ICodeSegment genRemoteMacroVariablesSetup(String remoteName) {
      this.genRemoteMacroVariablesSetup( remoteName, false);
      return this;
   }

   /**
    * Generate the remote macro variable setup code.
    * 
    * @param remoteName name of the remote session
    * @param blankLine (boolean)
    */
   public ICodeSegment genRemoteMacroVariablesSetup(String remoteName, boolean blankLine) {
      // Only the map's values are passed on. Its keys are not used to build the setup code.
      return this.addSourceCode(getRemoteMacroVariablesSetup(new ArrayList(getRemoteMacroVariablesMap().values()), remoteName, blankLine));
   }
   
   // ------------------------------------
   // Parameter Default Setting Methods 
   // ------------------------------------
   /**
    * Get the method for determining if the code generator should include code 
    * default parameters that have no assigned value.
    * 
    * @return true - if the generator is to include default parameters
    * @see #setGenerateParameterDefaultSetting(boolean)
    */
   public boolean isGenerateParameterDefaultSetting() {
      return m_environment.isGenerateParameterDefaultSetting();
   }

   /**
    * Set the method for determining if the code generator should include code 
    * default parameters that have no assigned value.
    * 
    * @param genDefaults - true if the generator is to include default parameters
    * @see #isGenerateParameterDefaultSetting()
    */
   public void setGenerateParameterDefaultSetting(boolean genDefaults) {
      m_environment.setGenerateParameterDefaultSetting(genDefaults);
   }

   /**
    * With bSaveOldOption true, the current VALIDVARNAME and VALIDMEMNAME are saved first, and the
    * reset code relies on those saved values.
    */
   public static StringBuffer getValidvarnameOptionAny(boolean bSaveOldOption)
   {
      StringBuffer code = new StringBuffer();
      if (bSaveOldOption)
      {
         code.append("%let etls_VVNOption = %sysfunc(getOption(VALIDVARNAME)); \n");
         code.append("%let etls_VMNOption = %sysfunc(getOption(VALIDMEMNAME)); \n");
      }
      code.append("options VALIDVARNAME = ANY VALIDMEMNAME = EXTEND; \n\n");
      return code;
   }

   /**
    * Generate code that will set the VALIDVARNAME option to "ANY" (and VALIDMEMNAME to "EXTEND")
    * so that non-standard names can be used in the current session.
    * 
    * @param bSaveOldOption  if true then the current option values are first saved in macro
    *                        variables, which the reset code uses to restore them.
    *                        
    * @see #getValidvarnameOptionReset()
    */
   public ICodeSegment genValidvarnameOptionAny(boolean bSaveOldOption)
   {
      this.addSourceCode(getValidvarnameOptionAny(bSaveOldOption));
      return this;
   }

   /**
    * The emitted code refers to etls_VVNOption and etls_VMNOption, so it must follow code made
    * with bSaveOldOption true, or those references will not resolve.
    */
   public static StringBuffer getValidvarnameOptionReset()
   {
      StringBuffer code = new StringBuffer();
      code.append("options VALIDVARNAME = &etls_VVNOption VALIDMEMNAME = &etls_VMNOption;\n\n");
      return code;
   }

   /**
    * Generates code which will restore the VALIDVARNAME option to the way it was before a call 
    * to genValidvarnameOptionAny(true) was encountered.
    * 
    * @see #getValidvarnameOptionAny(boolean)
    */
   public ICodeSegment genValidvarnameOptionReset()
   {
      this.addSourceCode(getValidvarnameOptionReset());
      return this;
   }

   public String getDateTimeFormat(boolean bUseNLSFormat) {
      return this.getDateTimeFormat(bUseNLSFormat, "");
   }
   
   public String getDateTimeFormat(boolean bUseNLSFormat, String width) {
      // The width goes between the format name and the dot. An empty width gives "datetime." and
      // width "20" gives "datetime20." or "nldatm20.".
      return (bUseNLSFormat) ? "nldatm"+width+"." : "datetime"+width+".";
   }
   
   /**
    * Generate code to set up performance statistics recording.  
    * 
    * @param server (IServer)
    * @param genTableStatistics (boolean)
    */
   public ICodeSegment genInitPerformanceStatistics(IServer server, boolean genTableStatistics) {
      return genInitPerformanceStatistics(server, genTableStatistics, false, "SAS Data Integration Studio");
   }
   
   /**
    * Generate code to set up performance statistics recording.  
    * 
    * @param server (IServer)
    * @param genTableStatistics (boolean)
    * @param setArmExec (boolean)
    */
   public ICodeSegment genInitPerformanceStatistics(IServer server, boolean genTableStatistics, boolean setArmExec) {
     return genInitPerformanceStatistics(server, genTableStatistics, setArmExec, "SAS Data Integration Studio");     
   }
   
   /**
    * Generate code to set up performance statistics recording.  
    * 
    * @param server
    * @param genTableStatistics
    * @param setArmExec
    * @param sApplName
    */
   public ICodeSegment genInitPerformanceStatistics(IServer server, boolean genTableStatistics, boolean setArmExec, String sApplName) {
      // applName is declared %global before the data step so that call symput writes the global
      // copy read by the macros below.
      this.addSourceCode( "%global applName;\n");
      this.addSourceCode( "data _null_;\n");
      this.addSourceCode( "applName=\"" + sApplName + "\";\n");
      this.addSourceCode( "call symput('applName',%nrstr(applName));\n");
      this.addSourceCode( "run;\n");
      this.addCommentLine(RB.getStringResource("CodeSegment.PerformanceStatistics.comment.txt"));
      this.addSourceCode("%macro etls_startPerformanceStats;\n").indent();
      this.addSourceCode( "%log4sas();\n");
      this.addSourceCode( "%log4sas_logger(Perf.ARM, 'level=info');\n");
      this.addSourceCode( "options armagent=log4sas armsubsys=(ARM_PROC);\n");      
      if (setArmExec) { 
         this.addSourceCode( "%global _armexec;\n")
             .addSourceCode( "%let _armexec = 1;\n");
      }
      this.addSourceCode("%perfinit(applname=\"&applName\");\n");
      if (genTableStatistics) {
         this.addSourceCode("%global etls_recnt;\n")
             .addSourceCode("%let etls_recnt=-1;\n");
      }
      this.unIndent().addSourceCode("%mend;\n")
          .addSourceCode("%etls_startPerformanceStats;\n");
      // etls_setArmagent sets up the log4sas agent only when the armagent option is still empty,
      // so an agent that is already set is left alone.
      this.addSourceCode("\n")
          .addSourceCode("%macro etls_setArmagent;\n")
          .indent().addSourceCode("%let armagentLength = %length(%sysfunc(getoption(armagent)));\n")
          .addSourceCode("%if (&armagentLength eq 0) %then\n")
          .indent().addSourceCode("%do;\n")
          .indent().addSourceCode("%log4sas();\n")
          .addSourceCode( "%log4sas_logger(Perf.ARM, 'level=info');\n")
          .addSourceCode( "options armagent=log4sas armsubsys=(ARM_PROC);\n")
          .unIndent().addSourceCode("%end;\n")
          .unIndent().unIndent().addSourceCode("%mend etls_setArmagent;\n\n");
      // Macro to start recording 
      this.addSourceCode("%macro etls_setPerfInit;\n")
          .indent().addSourceCode("%if \"&_perfinit\" eq \"0\" %then \n")
          .indent().addSourceCode("%do;\n")
          .indent().addSourceCode("%etls_setArmagent;\n")
          .addSourceCode("%global _armexec;\n")
          .addSourceCode("%let _armexec = 1;\n")
          .addSourceCode("%perfinit(applname=\"&applName\");\n")
          .unIndent().addSourceCode("%end;\n")
          .unIndent().unIndent().addSourceCode("%mend etls_setPerfInit; \n\n");
      // The server is cached here. genEndPerformanceStatistics removes it only outside loops.
      m_environment.addToPerformanceStatisticsCache(server);
      return this;
   }

   /**
    * Generate code at the end to to stop performance statistics recording.  
    * 
    * @param server (IServer)
    */
   public ICodeSegment genEndPerformanceStatistics(IServer server) {
      // %perfend runs through call execute only when _perfinit is "1", so it is skipped at run
      // time if recording never started.
      this.addCommentLine(RB.getStringResource("CodeSegment.PerformanceStatisticsEnd.comment.txt"))
          .addSourceCode("data _null_;\n")
          .indent().addSourceCode("if \"&_perfinit\" eq \"1\" then \n")
          .indent().addSourceCode("call execute('%perfend;');\n\n")
          .unIndent().unIndent().addSourceCode("run;\n");
      // While getLoopCount() is nonzero, the server stays cached, so a loop's end code does not
      // drop what the surrounding code set up.
      if (m_environment.isOnPerformanceStatisticsCache(server) && this.getLoopCount() == 0){
         m_environment.removeFromPerformanceStatisticsCache(server);
      }
      return this;
   }

   /**
    * Get the remote macro variables needed for run time statistics.
    * @param codeSegment            current code segment 
    * @return Map containing the macro variable and values, or null if statistics are disabled
    */
   final public Map getRuntimeStatsConnectMacros(ICodeSegment codeSegment ) {
      return this.getRuntimeStatsConnectMacros(codeSegment, false);   
   }
   
   /**
    * Returns null when run statistics are disabled, so callers must check before using the map.
    * The values are unresolved macro references, which resolve wherever the generated statements
    * run.
    */
   final public Map getRuntimeStatsConnectMacros(ICodeSegment codeSegment, boolean bJobLevel ) {
      Map remoteMap = null;
      if (codeSegment.isRunStatisticsEnabled() ) {
         // Put the code that defines the remote macro variables in a hashtable.
         remoteMap = new HashMap();
         remoteMap.put( "_armexec", "&_armexec" );
         // transformID is left out at job level. etls_recnt is added only when table statistics
         // are on.
         if (!bJobLevel) {
          remoteMap.put("transformID", "&transformID");   // not added at job level
         }
         if( codeSegment.isRunTableStatisticsEnabled() ) {
            remoteMap.put( "etls_recnt","&etls_recnt" );
         }
      }
      return remoteMap;
   }
   
   /**
    * Set to enable performance statistics.
    * 
    * @param runStats (boolean)
    */
   public void setRunStatisticsEnabled(boolean runStats)
   {
     m_environment.setRunStatisticsEnabled(runStats);
   }
   
   /**
    * Is performance statistics enabled?
    * 
    * @return boolean
    */
   public boolean isRunStatisticsEnabled()
   {
      return m_environment.isRunStatisticsEnabled();
   }

   /**
    * Set to enable table statistics.
    * 
    * @param runStats (boolean)
    */
   public void setRunTableStatisticsEnabled(boolean runStats)
   {
      m_environment.setRunTableStatisticsEnabled(runStats);
   }
   
   /**
    * Is table statistics enabled?
    * 
    * @return <code>boolean</code>
    */
   public boolean isRunTableStatisticsEnabled()
   {
     return m_environment.isRunTableStatisticsEnabled();
   }
   
   public static String getTempFilenameAndDSCode(IObject objectReference, String fileref, String fileContent, boolean resolveMacros) throws CodegenException
   {
      return CodeSegment.getFilenameAndDSCode(objectReference, fileref, "temp", fileContent, null, resolveMacros);
   }
   
   public static String getTempFilenameAndDSCode(IObject objectReference, String fileref, String fileContent, String filenameOptions, boolean resolveMacros) throws CodegenException
   {
      return CodeSegment.getFilenameAndDSCode(objectReference, fileref, "temp", fileContent, filenameOptions, resolveMacros);
   }
   
   public static String getFilenameAndDSCode(IObject objectReference, String fileref, String filelocation, String fileContent, boolean resolveMacros) throws CodegenException
   {
      return CodeSegment.getFilenameAndDSCode(objectReference, fileref, filelocation, fileContent, null, resolveMacros);
   }
   
   /**
    * Creates SAS code to make a filename statement and output the contents of fileContent. If the options parameter isn't null
    * the value will be added to  the end of the filename statement before the terminating ";".
    * <p>
    * e.g. fileref "tempfileRef", filelocation "temp", filenameOptions "recfm=v lrecl=32767", resolveMacros false
    * returns code that does this:
    * <pre>
    * filename tempfileRef temp recfm=v lrecl=32767 ;
    * data _null_;
    * file tempfileRef;
    * input;
    * put _infile_;
    * datalines4;
    * ...
    * ;;;;
    * run;
    * </pre>
    * </p>
    * 
    * @param objectReference   the generating object (used to report errors)
    * @param fileref           the fileref to use
    * @param filelocation      the filename location (e.g. temp, 'A Filename', sasfileref)
    * @param fileContent       the content to out to the fileref via the file statement
    * @param filenameOptions   extra options to put into the filename statement after the filelocation parameter (may be null)
    * @param resolveMacros     use put to output -- still allowing macros to run -- when true otherwise used datalines
    * @return the generated SAS code
    * @throws CodegenException if the fileref is null or empty
    */
   public static String getFilenameAndDSCode(IObject objectReference, String fileref, String filelocation, String fileContent, String filenameOptions, boolean resolveMacros ) throws CodegenException
   {
      StringBuilder sb  = new StringBuilder();
      
      // A null or empty fileref throws before any code is built.
      if (fileref == null || fileref.length() == 0)
         throw new CodegenException("File reference cannot be blank", objectReference);
      
      // write filename
      sb.append("filename ").append(fileref).append(" ").append(filelocation);
      if (filenameOptions != null && filenameOptions.length() > 0) {
         sb.append(" ").append(filenameOptions);
      }
      sb.append(" ;\n\n");

      // Null content yields no lines. String.split drops trailing empty strings, so "a\n\n"
      // produces just one put.
      String[] lines = fileContent != null ? fileContent.split("\\n") : new String[0];

      // The put form lets the SAS macro processor resolve & and % references in the content, while
      // the datalines4 form copies the content verbatim.
      if (resolveMacros) {
         sb.append("data _null_;").append("\n")
           .append("file ").append(fileref).append(";\n");
         for (String line : lines) {
            if (line != null && line.trim().length() > 0) {
               // Embedded double quotes are doubled so each line stays one SAS string. For
               // example, say "hi" becomes put "say ""hi"""; and blank lines become a bare put so
               // empty lines are kept.
               sb.append("put \"").append(line.replace("\"", "\"\"")).append("\"").append(";\n");
            }
            else
               sb.append("put ;\n");
         }
         // end the data step
         sb.append("run;\n\n");
      }
      else 
      {
         // write out data step
         sb.append("data _null_;").append("\n")
           .append("file ").append(fileref).append(";\n")
           .append("input;").append("\n")
           .append("put _infile_;").append("\n")
           .append("datalines4;").append("\n").append(fileContent!=null?fileContent : "");
         // if there's no new-line to terminate the last line then add one.
         if (fileContent != null && !fileContent.endsWith("\n")) 
            sb.append("\n");
         // datalines4 input ends only at ";;;;", so content lines holding single semicolons pass
         // through. A content line of ";;;;" would end the data early.
         sb.append(";;;;\n")
           .append("run;\n\n");   
      }
      
      return sb.toString();
   }
   
   /**
    * Builds a comma-separated list of columns, each with its length and, on following lines, its
    * format, informat and label. An empty array gives an empty buffer.
    */
   public StringBuffer getSelectResults (IColumn[] tableColumns, boolean bGenFormats)
   {
      StringBuffer mSelectResultsVars = new StringBuffer ( ) ;
      for (int i = 0; i < tableColumns.length; i++)
      {
        IColumn tColumn = tableColumns[i];
        String columnName = tColumn.getColumnName(this);
        mSelectResultsVars.append(columnName) ;
        
        //creating array of indentation for the attributes
        char indentation[] = new char[columnName.length()+1];
        Arrays.fill(indentation, ' ');
        
        mSelectResultsVars.append(" length = ")
           .append(tColumn.getLength());
        
        String format = tColumn.getFormat();
        String informat = tColumn.getInformat();
        String desc = tColumn.getDescription();


        
        // Format and informat are written only when bGenFormats is set. Format, informat and
        // description are each read with length(), so none may be null.
        if (bGenFormats && format.length() > 0)
        {
           mSelectResultsVars.append("\n");
           mSelectResultsVars.append(indentation).append("format = ").append(format);
        }
         
        if (bGenFormats && informat.length() > 0)
        {
           mSelectResultsVars.append("\n");
           mSelectResultsVars.append(indentation).append("informat = ").append(informat);
        }
  
        if (desc.length() > 0)
        {
           mSelectResultsVars.append("\n");
           mSelectResultsVars.append(indentation)
                .append(tColumn.getLabelStatement());
        }
        
        // No comma follows the last column.
        if (i != tableColumns.length - 1)
           mSelectResultsVars.append(",\n");
      }
     
      return mSelectResultsVars;
   }

}
