package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.transforms.JobTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.connection.ConnectionManager;
import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeSegment implements ICodeSegment {

	private ICodeGenerationEnvironment m_environment;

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
}
