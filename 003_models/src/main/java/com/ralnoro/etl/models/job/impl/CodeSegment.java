package com.ralnoro.etl.models.job.impl;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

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

	private boolean m_generateParallelMacroHeaderComments = false;

	/**
	 * A value of -1 means no start position has been set.
	 */
	int m_startPosition = -1;
	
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
		// the same server add nothing. The header-comment flag is set on the environment before
		// the macros are built.
		if (!m_environment.getParallelMacroStatus(server)) {
			m_environment.setGenerateCommentHeaderOnParallelMacros(generateCommentHeaders);
			addSourceCode(getParallelMacros(m_environment.getCurrentServer()));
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

}
