/*
 * Generates SAS code for tables on the SPDS engine. Each generator appends to the given code
 * segment and returns it. Upserts use proc append with UNIQUESAVE=REP, truncation uses proc spdo,
 * index builds use proc datasets modify statements, and emptying a table uses a data step that
 * stops before writing rows. The pass-through helpers come in pairs that share the connection
 * nickname from getNickName: a begin method indents and the matching end method unIndents, so
 * callers must call them in begin/end order. Most steps end with genRCSetCall on &syserr or &sqlrc
 * so the job can check the step's return code.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SASSPDSType extends SASType {

	public SASSPDSType()
	{
		// The flags are set after super() so they override the inherited SASType settings;
		// drop-index code is not routed through pass-through.
		super();

		// SPDS engine supports truncate
		setTruncateSupport(true);
		setPassThroughSupport(true);
		setPassthruUsedForDropIndexes(false);
		setConstraintSupport(false);
	}

	/**
	 * getPassThroughSupport.
	 *
	 * SPDS always supports pass-through.
	 *
	 * @return boolean
	 */
  public boolean getPassThroughSupport()
  {
	  return true;
  }


	/**
	 * The ID is the shared SASSPDS_DBMS_TYPE constant rather than a literal.
	 */
	public int getDBMSTypeID() { return SASSPDS_DBMS_TYPE; }

	public String getDBMSTypeName() { return "SAS SPDS"; }


	public ICodeSegment loadWithUpsert(
		ICodeSegment codeSegment
		, IPhysicalTable table
		, boolean genJobStatus
		, String tableOptions
		, ITransformTableOptions transformTableOptions
	)
		throws CodegenException
		     , BadLibraryDefinitionException
	{
    codeSegment.addSectionComment(RB.getStringResource("SASSPDSType.Update.msg.notrans") )
	    .genPercentPutStatement(RB.getStringResource("SASSPDSType.Update.note.sasmacro.notrans") )
      .addSourceCode("\n");

    String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
    StringBuffer gen_opts = new StringBuffer();

    // Options are built in a fixed order: UNIQUESAVE=REP, then the transform's options for the
    // current server, a space, and then the caller's tableOptions. With both option strings empty
    // the base reads ( UNIQUESAVE=REP   ).
    gen_opts.append(" UNIQUESAVE=REP ");

    gen_opts.append( transformTableOptions.getTableOptions( codeSegment.getCurrentServer() ) );

    gen_opts.append(" ");
    gen_opts.append(tableOptions);

    // Rows come from the table named by &etls_lastTable with &etls_tableOptions, and force lets
    // the append go ahead when the two tables' columns differ.
    codeSegment.addSourceCode("proc append base = ").addSourceCode(tableName).addSourceCode(" (")
      .addSourceCode(gen_opts.toString()).addSourceCode(" )").addSourceCode(" \n")
      .addSourceCode("            data = &etls_lastTable (&etls_tableOptions) force; \n")
      .addSourceCode("run; \n\n").genRCSetCall("&syserr");
    return codeSegment;
	}

	public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table)
		throws CodegenException
	{
		String nickName = getNickName(codeSegment, table);
		// A null nickname throws. An empty nickname writes nothing, so no pass-through block is
		// opened.
		if (nickName == null)
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), table);
		if (nickName.length() > 0)
		{
			// The indent left open here is closed by genEndSelectAllFromConnect.
			codeSegment.addSourceCode("select * from connection to ").addSourceCode(nickName).addSourceCode("\n(\n").indent();
		}

		return codeSegment;
	}

  public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table
    , StringBuffer columnCode)
		throws CodegenException
	{
		String nickName = getNickName(codeSegment, table);
		if (nickName == null)
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), table);
		if (nickName.length() > 0)
		{
			// Same as the overload above, but the caller's column code is written indented between
			// select and from instead of *.
			codeSegment.addSourceCode("select\n")
        .indent()
        .addSourceCode(columnCode)
        .unIndent()
        .addSourceCode("\nfrom connection to ")
        .addSourceCode(nickName).addSourceCode("\n(\n").indent();
		}

		return codeSegment;
	}

	public ICodeSegment genEndSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table)
		throws CodegenException
	{
		// Need special end for SPDS
		String nickName = getNickName(codeSegment, table);
		if (nickName == null)
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), table);
		if (nickName.length() > 0)
			codeSegment.addSourceCode("\n);\n").unIndent().addSourceCode("\n").genRCSetCall("&sqlrc");
		return codeSegment;
	}

	public ICodeSegment genDisconnect(ICodeSegment codeSegment, IPhysicalTable table)
		throws CodegenException
	{
		String nickName = getNickName(codeSegment, table);
		if (nickName == null)
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), table);
		if (nickName.length() > 0)
			codeSegment.addSourceCode("disconnect from ".concat(String.valueOf(String.valueOf(nickName))).concat("; \n"));
		return codeSegment;
	}

	public StringBuffer getConnect(ICodeSegment codeSegment, IPhysicalTable table)
		throws MdException
		     , RemoteException
		     , CodegenException
		     , BadLibraryDefinitionException
	{
		// Resolves the table's library for the current server and hands it to the library-based
		// overload.
		return getConnect(codeSegment, table.getCodeGenLibrary(codeSegment.getCurrentServer()));
	}

	public ICodeSegment genExecuteBegin(ICodeSegment codeSegment, IPhysicalTable table, String prefix)
	{
		codeSegment.addSourceCode(getExecuteBegin(prefix).toString()).indent();
		return codeSegment;
	}

	public StringBuffer getExecuteBegin(String prefix)
	{
		StringBuffer code = new StringBuffer();
		 // The prefix starts both lines; for a prefix of two spaces the result is "  execute \n  (
		 // \n". No nickname is needed until genExecuteEnd.
		 code.append(String.valueOf(String.valueOf(prefix))).append("execute \n").append(String.valueOf(
			String.valueOf(prefix))).append("( \n");
		return code;
	}

	public ICodeSegment genExecuteEnd(ICodeSegment codeSegment, IPhysicalTable table, String prefix)
		throws CodegenException
	{
		if (getNickName(codeSegment, table) == null)
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), table);

		// The unIndent pairs with the indent from genExecuteBegin. With an empty prefix and
		// nickname mycon the line written is ") by mycon; \n\n".
		codeSegment.unIndent().addSourceCode(String.valueOf(String.valueOf(prefix)).concat(") by ").concat(String.valueOf(
			String.valueOf(getNickName(codeSegment, table)))).concat("; \n\n"));
		codeSegment.genRCSetCall("&sqlrc");
		return codeSegment;
	}

	public ICodeSegment loadWithTruncate(ICodeSegment codeSegment, IPhysicalTable table, List matchColumnList
		, boolean unmappedEqMissingInUpdate, List unmappedColumnList, String additionalTableOptions, boolean inParallel
		, Integer parallelgroup, boolean createIndexesPriorToLoad, boolean createIndexesAfterLoad, List indexList)
		throws RemoteException
		     , MdException
		     , BadLibraryDefinitionException
		     , BadServerDefinitionException
		     , CodegenException
		     , ServerException
	{

		String libname = table.getCodeGenLibrary(codeSegment.getCurrentServer()).getLibref();
		String tableName = table.getTableName(codeSegment.isQuoting(), false);

		codeSegment.addSectionComment(RB.getStringResource("SASSPDSType.Truncate.msg.notrans") )
		  .genPercentPutStatement(RB.getStringResource("SASSPDSType.Truncate.note.sasmacro.notrans") )
		  .addSourceCode("\n");

		// The table is truncated in place under its libref. For libref spdlib and table sales this
		// writes proc spdo lib=spdlib; then truncate sales; and quit;, with the result checked
		// through &syserr.
		codeSegment.addSourceCode("proc spdo lib=");
		codeSegment.addSourceCode(String.valueOf(String.valueOf(libname)).concat(";\n"));
		codeSegment.addSourceCode("   truncate ".concat(String.valueOf(String.valueOf(tableName))));
		codeSegment.addSourceCode(";\n");
		codeSegment.addSourceCode("quit;\n");

		codeSegment.genRCSetCall("&syserr");
		return codeSegment;
	}

	public void createIndexes(ICodeSegment codeSegment, boolean inParallel, Integer parallelgroup, List indexList, boolean createIndexesSelected, IPhysicalTable table)
		throws CodegenException
		     , BadLibraryDefinitionException
	{

		// An empty list returns at once, so no comment, proc step or return-code call is written.
		if (indexList.size() <= 0)
			return;

		if (inParallel)
			codeSegment.addSectionComment(RB.getStringResource("SASSPDSType.CreateParallelIndex.msg.notrans"));
		else
			codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.CreateIndex.msg.notrans"));

		if (createIndexesSelected)
			codeSegment.addCommentLine(RB.getStringResource("SASSPDSType.RecreateIndex.msg.notrans")).addSourceCode("\n");

		if (inParallel)
			codeSegment.genPercentPutStatement(RB.getStringResource("SASSPDSType.CreateParallelIndex.note.sasmacro.notrans"));
		else
			codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.CreateIndex.note.sasmacro.notrans"));

		String libname = table.getCodeGenLibrary(codeSegment.getCurrentServer()).getLibref();
		String tableName = table.getTableName(codeSegment.isQuoting(), false);

		String modifyLine = "";

		// In parallel mode the modify statement carries asyncindex=YES. The same modifyLine is
		// written again at each group break.
		if (inParallel)
		{
			// asyncindex=YES is appended for all platforms
			modifyLine = "modify " + tableName + " (asyncindex=YES); \n";
		}
		else
		{
			modifyLine = "modify " + tableName + " ; \n";
		}

		codeSegment.addSourceCode("proc datasets lib = " + libname + " nolist; \n").addSourceCode(modifyLine);

		// in parallel mode, a new modify statement starts after every parallelgroup indexes (0 = all in one)
		int multipleCounter = 0;
		boolean groupTogether = false;

		// A group size of 0 keeps every index under the first modify statement.
		if (parallelgroup.intValue() == 0)
			groupTogether = true;

		for (int i = 0; i < indexList.size(); i++)
		{
			// multipleCounter counts indexes since the last modify. With parallelgroup 2 and five
			// indexes, a new modify is written before the third and fifth index, which gives
			// groups of 2, 2 and 1. Outside parallel mode the counter is not used.
			if (inParallel && !groupTogether)
			{
				if (multipleCounter == parallelgroup.intValue())
				{
					codeSegment.addSourceCode(modifyLine);
					multipleCounter = 0;
				}
				multipleCounter++;
			}
			IIndex i_index = (IIndex)indexList.get(i);

			String indexName = getIndexName(codeSegment, i_index, false);
			List lColumns = i_index.getColumnsList();

			// A one-column index is a simple index, written as index create name. A column may be
			// given as a String or an IColumn, and its name must equal the index name or the
			// method throws.
			if (lColumns.size() == 1)
			{
				// the index column list contains just a single column,
				// whose name must match the index name
				Object obj = lColumns.get(0);
				String columnName = "";

				if (obj instanceof String)
				{
					columnName = (String)obj;
				}
				else
				{
					if (obj instanceof IColumn)
					{
						IColumn column = (IColumn)obj;
						columnName = column.getColumnName(codeSegment);
					}
				}

				if (!columnName.equals(indexName))
					throw new CodegenException(RB.getStringResource("BaseDBMSType.IndexNoMatch.msg.txt"), i_index);

				codeSegment.addSourceCode("   index create ".concat(String.valueOf(String.valueOf(indexName))).concat(" "));
			}
			else
			//
			// composite index: add the concatenated index columns enclosed in parentheses
			//
			if (lColumns.size() > 0)
			{
				// A composite index is written as index create name = (col1 col2 ...), with the
				// column list built by makeColumnList.
				codeSegment.addSourceCode("   index create ".concat(String.valueOf(String.valueOf(indexName))).concat(" = "));

				String indexColumns = codeSegment.makeColumnList(lColumns, false, "                ", false, " ", "", codeSegment.isQuoting(), "", false);

				codeSegment.addSourceCode("(".concat(String.valueOf(String.valueOf(indexColumns))).concat(")"));
			}
			else
 			{
        //
			  // an index without columns is an internal error
        //
				throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnsOnIndex.msg.txt"), i_index);
		  }
			// Each option adds one padded word, so the buffer is either empty or longer than one
			// character. For a unique index with no missing values the line ends in / unique
			// nomiss .
			StringBuffer opts = new StringBuffer("");

			if (i_index.isUnique())
				opts.append(" unique ");
			if (i_index.isNoMissingValues())
				opts.append(" nomiss ");

			if (opts.length() > 1)
				codeSegment.addSourceCode("/".concat(String.valueOf(String.valueOf(opts.toString()))));

			codeSegment.addSourceCode(";\n");
		}

		// One quit closes the single proc datasets step, however many modify groups were written.
		codeSegment.addSourceCode("quit; \n\n").genRCSetCall("&syserr");
	}

	public ICodeSegment removeAllRows(ICodeSegment codeSegment, IPhysicalTable table, String additionalTableOptions)
		throws RemoteException
		     , MdException
		     , BadLibraryDefinitionException
		     , BadServerDefinitionException
		     , CodegenException
		     , ServerException
	{

		// Builds data table (label, write options, extra options) so the table is rewritten with
		// no rows. The SAS stop statement ends the step before any row is output.
		StringBuffer gen_opts = new StringBuffer();
		String label = getDataTableLabel(table);

		if (label.length() > 0)
			gen_opts.append(CodeSegment.getLabelStatement( label )).append("\n         ");

		gen_opts.append(table.getWriteTableOptions());
		gen_opts.append(" ");
		gen_opts.append(additionalTableOptions);

		StringBuffer table_options = new StringBuffer();

		// gen_opts always holds at least the single separating space, so the parentheses are
		// written only when a label or an option added more text.
		if (gen_opts.length() > 1)
		{
			table_options.append("(");
			table_options.append(gen_opts);
			table_options.append(")");
		}

		// The data statement is followed by an indent that is closed just before run.
		codeSegment.addSourceCode("data ").addSourceCode(table.getFullNameQuotedAsNeeded(codeSegment)).addSourceCode(" ").addSourceCode(table_options.toString()).addSourceCode(";\n").indent();

		super.genscols(codeSegment, table);

		// 0 = character columns
		if (table.containsColumnOfType(0))
			codeSegment.addSourceCode("array _char{*} _character_;\n");

		// 1 = numeric columns
		if (table.containsColumnOfType(1))
			codeSegment.addSourceCode("array _num{*} _numeric_;\n");

		codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
		return codeSegment;
	}

	/**
	 * Returns the trimmed libref of the table's library for this server, or an empty string when
	 * there is no library. The libref takes the place of a schema name.
	 */
	public String getSchemaName(IServer currentServer, IPhysicalTable table, boolean quotes)
		throws BadLibraryDefinitionException
	{
		ILibrary iLib = table.getCodeGenLibrary(currentServer);
                String schemaName = "" ;
                if (iLib != null)
  		  schemaName = iLib.getLibref().trim();
		return schemaName;
	}

	public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model, IObject table)
		throws IOException
		     , ParserConfigurationException
		     , SAXException
		     , FileNotFoundException
		     , RemoteException
		     , MdException
		     , ServerConnectionException
		     , ServiceException
	{
		PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model, table);
		optionModel.setPromptGroup(optionModel.createPromptGroup(getClass().getResource("res/Options_SPDSTable_Template.xml")));
		// The SPDS page uses a property set under the MACROOPTIONS role, unlike the SQL Server
		// page.
		optionModel.setUsePropertySet(true);
		optionModel.setSetRole("MACROOPTIONS");

		PhysicalTablePromptModelCollection collection = super.getTableOptionCollection(model, table);

		// IDXNAME, IDXWHERE, BUFNO and GENMAX are removed from the base pages when present. Any
		// that are missing are skipped.
		IPromptDefinitionValue idxNdef= collection.findDefinition("IDXNAME");
    IPromptDefinitionValue idxWdef= collection.findDefinition("IDXWHERE");
    IPromptDefinitionValue bufNodef= collection.findDefinition("BUFNO");
		IPromptDefinitionValue genMaxdef= collection.findDefinition("GENMAX");

    if (idxNdef != null)
      idxNdef.getModel().removePromptDefinition(idxNdef);

    if (idxWdef != null)
  		idxWdef.getModel().removePromptDefinition(idxWdef);

    if (bufNodef != null)
      bufNodef.getModel().removePromptDefinition(bufNodef);

    if (genMaxdef != null)
      genMaxdef.getModel().removePromptDefinition(genMaxdef);

		// Inserting at index 0 puts the SPDS page before every base page.
		collection.insertModel(0, optionModel, "table_options_spds", RB.getStringResource("SASSPDSType.Options.title.txt"));
		return collection;
	}
}
