package com.ralnoro.etl.models.job.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeGenerator;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * gen* and add* methods append SAS text to this segment and return it for chaining. get* and make*
 * methods only return text.
 */
public class CodeSegment implements ICodeSegment {
	/**  Where this code segment started within the environment that is using this code segment */
	int m_startPosition = -1;

	/**  Where this code segment ended within the environment that is using this code segment */
	int m_endPosition = -1;

	/**
	 * m_environment - The code generation environment that is using this code segment.
	 */
	private ICodeGenerationEnvironment m_environment;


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
                addSourceCode(" ").addSourceCode(tableOptions);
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

}
