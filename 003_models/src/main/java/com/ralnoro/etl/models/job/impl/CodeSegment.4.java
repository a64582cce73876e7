package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.INotesContainer;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeGenerator;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.etl.models.other.IServer;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class CodeSegment implements ICodeSegment
{
	private String                      m_indentString        = "";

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
}
