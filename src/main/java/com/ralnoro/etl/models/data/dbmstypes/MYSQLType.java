/*
 * Generates SAS code for MySQL tables: dropping one index, listing index names through
 * pass-through, appending foreign-key column lists, dropping a table only when it exists, and
 * merging the rows of the table named by &etls_lastTable into a target. Every method writes into
 * the given ICodeSegment and returns that same segment, so calls can be chained. The indent and
 * unIndent calls are paired, so each emitted block ends at the level where it started. The update
 * method picks one of four generation styles from its updateType argument.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contains MySQL-specific implementations.
 *
 */
public class MYSQLType extends BaseDBMSType 
{
	//names of types the update method supports
	//(not really DBMS types, these are constants.)
	private static final String IMPLICIT_UPDATE = "IMPLICIT";
	private static final String PASSTHRU_UPDATE = "PASSTHRU";
	private static final String BY_UPDATE       = "BY";
	/**
	 * update compares updateType with these values ignoring case. A value matching none of them
	 * makes update emit only its heading comment and %put note.
	 */
	private static final String KEY_UPDATE      = "KEY";

	public MYSQLType()
	{
		super();
		setAddKeyDelimiter(",");
		setExcludeCOwnFromIndexCreate(false);
	}
	
	public ICodeSegment dropSingleIndex(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
	{
		//get exposure
		String tableName = DBMSNamesUtil.getTableNamePart(table.getFullNameQuotedAsNeeded(codeSegment, true));
		// The table part is taken from the full name built with the second argument true, the same
		// form the PASSTHRU update uses. An empty result stops generation with a CodegenException.
		if (tableName == null || tableName.length() == 0)
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);

		//generate the code
		boolean quoting = codeSegment.isQuoting();
		if (quoting)
		{
			// The index name from &etls_indexName is trimmed and masked with %bquote before being
			// double-quoted. Unlike the ODBC form, the table is written as a literal name, not as
			// a macro reference.
			codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\" on ").addSourceCode(tableName).addSourceCode("\n");
		}
		else
		{
			codeSegment.addSourceCode("drop index &etls_indexName on ").addSourceCode(tableName).addSourceCode("\n");
		}
		return codeSegment;
	}

    /**
     * Adds the columns list after the FOREIGN KEY keywords;
     *  the columns need to be enclosed in parenthesis.
     */
    public StringBuffer createFKeyOptions(ICodeSegment codeSegment,
                                          StringBuffer code,
                                          IKey partnerKey)
    throws CodegenException, BadLibraryDefinitionException
    {
        String sColumns = makeColumnListInDBMSTypeFormat(codeSegment, partnerKey.getColumnsList());
        // An empty column list appends nothing. Otherwise the list, in this type's column format,
        // is wrapped in parentheses; for example, the single column id gives " (id)".
        if (sColumns.length() > 0)
        {
            code.append(" (").append(sColumns).append(")");
        }

        return code;
    }
    
    public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
    {
        //get exposure
        String tableNameQ = DBMSNamesUtil.getTableNamePart(table.getFullNameQuotedAsNeeded(codeSegment, true));
        // The same table-name part used for dropping an index is passed as the third argument of
        // DBMS::Indexes. A missing name stops generation before any code is written.
        if ( (tableNameQ == null) || (tableNameQ.length() == 0) )
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);

        // The fragment starts with FROM, so it continues a select that the caller opened.
        codeSegment.indent().addSourceCode("from \n").indent().addSourceCode("( \n");
        codeSegment.addSourceCode(" select distinct index_name as idxname, \n").addSourceCode("        table_name as tabname \n");
        codeSegment.indent().addSourceCode(" from connection to ").addSourceCode(this.getNickName(codeSegment, table)).addSourceCode("\n").indent();

        codeSegment.addSourceCode(" (DBMS::Indexes (\"\", \"\", ");
        codeSegment.addSourceCode(tableNameQ);
        codeSegment.addSourceCode(")) \n");

        // Two unIndents before ");" and two after it undo the four indents added above.
        codeSegment.unIndent().unIndent().addSourceCode(");\n").unIndent().unIndent();
        return codeSegment;
    }
    
    public ICodeSegment genMatchingRowsPrelim(ICodeSegment codeSegment) 
    {
	    // Emits only a %put note from the resource bundle, framed by newlines; no matching SQL is
	    // generated here.
	    codeSegment.addSourceCode("\n").genPercentPutStatement(RB.getStringResource("BaseDBMSType.KeyNeededForMatching.note.sasmacro.notrans")).addSourceCode("\n");
	    return codeSegment;
    }

	public ICodeSegment update(ICodeSegment codeSegment, IPhysicalTable table, String additionalTableOptions, String updateType) throws CodegenException, BadLibraryDefinitionException
	{
		codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.Update.msg.notrans")).genPercentPutStatement(RB.getStringResource("BaseDBMSType.Update.note.sasmacro.notrans")).addSourceCode("\n");
		// The SAS-side name is used by the IMPLICIT, BY and KEY styles. PASSTHRU also derives its
		// SAS libref from it.
		String tableName = table.getFullNameQuotedAsNeeded(codeSegment);

		//tableOptions
		StringBuffer gen_opts = new StringBuffer();
		// The table options string is appended after every reference to the target table in the
		// generated code.
		gen_opts.append(table.getTableOptions(true, null, additionalTableOptions));

		//utility vars
		List columnList = Arrays.asList(table.getColumns());
		// The check runs before the style is chosen, so every style requires at least one column.
		if (columnList.size() <= 0)
		{
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnsDefined.msg.txt"), table);
		} //if

		//generate the code
		if (updateType.equalsIgnoreCase(MYSQLType.IMPLICIT_UPDATE) )
		{
			//utility variables
			String whereMTTab1 = "                    ";
			String whereMTTab2 = new StringBuffer().append(whereMTTab1).append("     ").toString();
			StringBuffer whereMT = new StringBuffer(new StringBuffer().append(whereMTTab1).append("where").toString());
			StringBuffer whereT = new StringBuffer("where");
			StringBuffer setStatement = new StringBuffer("set");

			//get column names
			List keyColumnsList = new ArrayList();
			List columnNamesList = new ArrayList();
			String colList = codeSegment.makeColumnList(columnList, false, "    ", false, ",", "", codeSegment.isQuoting(), "", false);
			// Every column goes into both lists, so all columns act as match keys and all columns
			// are also set.
			for (int i=0; i < columnList.size(); i++)
			{
				IColumn col = (IColumn) columnList.get(i);
				String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
				keyColumnsList.add(columnName);
				columnNamesList.add(columnName);
			} //for i=0
			if (keyColumnsList.size() <= 0)
			{
				throw new CodegenException(RB.getStringResource("BaseDBMSType.NoKeysSelected.msg.txt"), table);
			}

			//generate statements
			//  - WHERE -- MASTER TABLE
			for (int i=0; i < keyColumnsList.size(); i++)
			{
				String key = (String) keyColumnsList.get(i);
				if (i>0)
					whereMT.append(new StringBuffer().append(" and \n").append(whereMTTab2).toString());
				// For columns id and name, whereMT becomes twenty spaces, "where m.id=t.id and", a
				// newline, twenty-five spaces, then " m.name=t.name".
				whereMT.append(new StringBuffer().append(" m.").append(key).append("=t.").append(key).toString());
			} //for i=0

			//  - WHERE -- TEMP TABLE
			for (int i=0; i < keyColumnsList.size(); i++)
			{
				String key = (String) keyColumnsList.get(i);
				if (i>0)
					whereT.append(" and \n        ");
				// For the same columns, whereT becomes "where id in (select distinct id from
				// &etls_lastTable) and name in (select distinct name from &etls_lastTable)". This
				// limits the update to target rows whose values all occur in the source table.
				whereT.append(new StringBuffer().append(" ").append(key).append(" in (select distinct ").append(key).append(" from &etls_lastTable)").toString());
			}

			//  - SET
			for (int i=0; i < columnNamesList.size(); i++)
			{
				String columnName = (String) columnNamesList.get(i);
				if (i>0)
					setStatement.append(",\n      ");
				// Each SET item is a correlated subquery that embeds whereMT, so whereMT must be
				// complete before this loop. For id this gives "id = (select id from
				// &etls_lastTable as t where m.id=t.id and ...)".
				setStatement.append(new StringBuffer().append(" ").append(columnName).append(" = (select ").append(columnName).append(" from &etls_lastTable as t \n").append(whereMT).append(")").toString());
			}

			//UPDATE
			codeSegment.addSourceCode("proc sql; \n\n").indent();
			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.UpdateRecords.msg.notrans"));
			// The alias m matches the "m." prefixes inside whereMT.
			codeSegment.addSourceCode("update ").addSourceCode(tableName).addSourceCode(gen_opts.toString()).addSourceCode(" as m\n").indent();
			codeSegment.addSourceCode(setStatement.toString()).addSourceCode("\n").indent();
			codeSegment.addSourceCode(whereT).addSourceCode("\n").unIndent().unIndent().addSourceCode(";\n\n");

			//CREATE TABLE - NEW RECORDS
			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.CreateTempTable.msg.notrans"));
			// newRecords is built after the update and holds the source rows that have no target
			// row equal to them on every key column.
			codeSegment.addSourceCode("create table newRecords as \n").indent().addSourceCode("select * \n").indent();
			codeSegment.addSourceCode("from &etls_lastTable as t \n").indent();
			codeSegment.addSourceCode("where not exists \n");
			codeSegment.addSourceCode("   (select * from ").addSourceCode(tableName).addSourceCode(gen_opts.toString()).addSourceCode(" as m \n").addSourceCode(whereMT.toString()).addSourceCode(")\n").unIndent().unIndent().unIndent().addSourceCode("; \n\n");

			//INSERT - NEW RECORDS
			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.InsertRecords.msg.notrans"));
			codeSegment.addSourceCode("insert into ").addSourceCode(tableName).addSourceCode(gen_opts.toString()).addSourceCode(" \n");
			codeSegment.addSourceCode("   (").addSourceCode(colList).addSourceCode(")\n").indent();
			codeSegment.addSourceCode("select \n").addSourceCode(codeSegment.getIndentString()).addSourceCode(" ").addSourceCode(colList).addSourceCode("\n").indent();
			// Only the rows collected in newRecords are inserted, so rows matched by the update
			// are not added twice.
			codeSegment.addSourceCode("from newRecords \n").unIndent().unIndent().addSourceCode("; \n\n");

			//DROP TABLE
			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.DeleteTempTable.msg.notrans"));
			// The work table is dropped before quit so that it does not outlive the step.
			codeSegment.addSourceCode("drop table newRecords; \n\n").unIndent().addSourceCode("quit;\n\n");
			// &sqlrc is the PROC SQL return code macro variable; it is passed to genRCSetCall
			// after quit.
			codeSegment.genRCSetCall("&sqlrc");
		}
		else if (updateType.equalsIgnoreCase(MYSQLType.PASSTHRU_UPDATE))
		{
			//SQL passthrough update

			//utility vars
			String tableNamePT = table.getFullNameQuotedAsNeeded(codeSegment, true);
			// The libref taken from the SAS name is used to create the intermediate table through
			// the SAS library.
			String libref = DBMSNamesUtil.getLibrefPart(tableName);
			String librefPT = DBMSNamesUtil.getLibrefPart(tableNamePT);

			String intTable = codeSegment.getUniqueWorkTableName();
			String fullIntTable = intTable;
			// The intermediate name is qualified with the pass-through libref when there is one.
			// For example, librefPT "mylib" and intTable "w1" give "mylib.w1"; an empty librefPT
			// leaves plain "w1".
			if (!librefPT.equals("")) fullIntTable = new StringBuffer().append(librefPT).append(".").append(fullIntTable).toString();

			//utility variables
			StringBuffer whereMT = new StringBuffer("      where");
			StringBuffer setStatement = new StringBuffer("");


			//get Key columns
			List keyColumnsList = new ArrayList();
			List columnNamesList = new ArrayList();
			String colList = codeSegment.makeColumnList(columnList, false, "      ", this.m_passthru, ",", "", codeSegment.isQuoting(), "", false);
			for (int i=0; i < columnList.size(); i++)
			{
				IColumn col = (IColumn) columnList.get(i);
				String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
				keyColumnsList.add(columnName);
				columnNamesList.add(columnName);
			} //for i=0
			if (keyColumnsList.size() <= 0)
			{
				throw new CodegenException(RB.getStringResource("BaseDBMSType.NoKeysSelected.msg.txt"), table);
			}

			//generate statements
			//  - WHERE
			for (int i=0; i < keyColumnsList.size(); i++)
			{
				String key = (String) keyColumnsList.get(i);
				if (i>0)
					whereMT.append(" and \n           ");
				// For key id, each term reads " <tableName>.id = <intTable>.id". The target and
				// the intermediate table are joined by name, not by alias.
				whereMT.append(new StringBuffer().append(" ").append(tableName).append(".").append(key).append(" = ").append(intTable).append(".").append(key).toString());
			} //for i=0

			//  - SET
			for (int i=0; i < columnNamesList.size(); i++)
			{
				String columnName = (String) columnNamesList.get(i);
				if (i>0)
					setStatement.append(",\n          ");
				// For column name, the item reads " name = <intTable>.name".
				setStatement.append(new StringBuffer().append(" ").append(columnName).append(" = ").append(intTable).append(".").append(columnName).toString());
			}

			//UPDATE
			codeSegment.addSourceCode("proc sql; \n\n").indent();
			// The connection is opened before any pass-through statement, and genDisconnect closes
			// it at the end.
			this.genConnect(codeSegment, table);

			//CREATE INTERNAL TABLE
			codeSegment.addSourceCode("\n");
			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.CreateTempTable2.msg.notrans"));
			// The source rows are copied into the DBMS through the SAS libref with bulkload=YES.
			// This lets the statements written between genExecuteBegin and genExecuteEnd join
			// against them on the server.
			codeSegment.addSourceCode("create table ").addSourceCode(libref).addSourceCode(".").addSourceCode(intTable).addSourceCode(" (bulkload=YES) as \n").indent();
			codeSegment.addSourceCode("select * from &etls_lastTable \n").unIndent().addSourceCode("  ; \n\n");

			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.UpdateRecords.msg.notrans"));
			// The update, delete, insert and drop that follow are written between genExecuteBegin
			// and genExecuteEnd.
			this.genExecuteBegin(codeSegment, table, "");
			codeSegment.addSourceCode("update ").addSourceCode(tableNamePT).addSourceCode(gen_opts.toString());
			codeSegment.addSourceCode(" as m \n").indent();
			codeSegment.addSourceCode("set").addSourceCode(setStatement.toString()).addSourceCode("\n");
			codeSegment.addSourceCode(whereMT.toString()).addSourceCode("\n").unIndent();

			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.DeleteRows.msg.notrans"));
			// Rows that matched the target are deleted from the intermediate table after the
			// update. The insert below therefore adds only rows the update did not touch, so this
			// order must be kept.
			codeSegment.addSourceCode("delete from ").addSourceCode(fullIntTable).addSourceCode("\n");
			codeSegment.addSourceCode(whereMT.toString()).addSourceCode("\n").unIndent();

			//INSERT
			//  - NEW RECORDS
			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.InsertRecords.msg.notrans"));
			codeSegment.addSourceCode("insert into ").addSourceCode(tableNamePT).addSourceCode(gen_opts.toString()).addSourceCode(" \n");
			codeSegment.addSourceCode("   (").addSourceCode(colList).addSourceCode(")\n").indent();
			codeSegment.addSourceCode("select \n").indent().addSourceCode(colList).addSourceCode(" \n").unIndent();
			// The insert reads the qualified intermediate name, because it runs on the DBMS side.
			codeSegment.addSourceCode("from ").addSourceCode(fullIntTable).addSourceCode(" \n\n").unIndent();

			//DROP TABLE
			codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.DeleteTempTable.msg.notrans"));
			// The intermediate table is dropped inside the same execution block, before the
			// commit.
			codeSegment.addSourceCode("drop table ").addSourceCode(fullIntTable).addSourceCode(" \n");

			this.genExecuteEnd(codeSegment, table, "  ");
			this.genExecuteCommit(codeSegment, table, "  ");
			this.genDisconnect(codeSegment, table);

			codeSegment.addSourceCode("\n").unIndent().addSourceCode("quit; \n\n");
			// The PROC SQL return code is passed on after quit, as in the IMPLICIT style.
			codeSegment.genRCSetCall("&sqlrc");


		}
		else if (updateType.equalsIgnoreCase(MYSQLType.BY_UPDATE))
		{
			String option = "";

		    //_rereadExposure
		    genRereadExposure(codeSegment, table);

		    //generate code
		    codeSegment.addSourceCode(new StringBuffer().append("data ").append(tableName).append(gen_opts.toString()).append("; \n\n").toString()).indent();
		    // MODIFY reads the target and uses &etls_lastTable as the transaction table.
		    codeSegment.addSourceCode(new StringBuffer().append("modify ").append(tableName).append("\n").toString());
		    codeSegment.addSourceCode("       &etls_lastTable");
		    if (option.length() > 0) 
		    	codeSegment.addSourceCode(new StringBuffer().append("\n       ").append(option).toString());
		    codeSegment.addSourceCode("; \n\n");
		    codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.RecordDoesNotExist.msg.notrans"));
		    // _DSENMR in _iorc_ means the row has no match in the target, so the row is written
		    // out as a new record.
		    codeSegment.addSourceCode("if %sysrc(_DSENMR) eq _iorc_ then \n").indent().addSourceCode("output; \n\n").unIndent();
		    codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.RecordExists.msg.notrans"));
		    // _SOK means a match was found, so the matched target row is rewritten with replace.
		    codeSegment.addSourceCode("else if %sysrc(_SOK) eq _iorc_ then \n").indent().addSourceCode("replace; \n\n").unIndent();
		    // Resetting _iorc_ and _error_ after each row clears the status left by an unmatched
		    // row. This stops it from carrying over to the next row.
		    codeSegment.addSourceCode("_iorc_ = 0; \n").addSourceCode("_error_ = 0; \n\n").unIndent().addSourceCode("run; \n\n");
		    // &syserr holds the DATA step return code and is passed to genRCSetCall after run.
		    codeSegment.genRCSetCall("&syserr");
																												    
		}
		else if (updateType.equalsIgnoreCase(KEY_UPDATE))
		{
			//stmt option
			String index = null;

			//get statement construction vars
			//find the index columns
			List indexList = table.getIndexesList();
			// The rows are looked up by the table's first index.
			if (indexList.size() > 0)
				index = ((IIndex) indexList.get(0)).getName();
			// The index columns are gathered for the first index only. With no indexes, index
			// stays null and the list stays empty.
			List ixColumns = new ArrayList();
			for (int i=0; i < indexList.size(); i++)
			{
				IIndex ix = (IIndex) indexList.get(i);
				String ixName = ix.getName();
				// The index name is matched ignoring case, and the loop stops at the first index
				// with that name.
				if (ixName.equalsIgnoreCase(index))
				{
					List columnsList = ix.getColumnsList();
					for (int j=0; j < columnsList.size(); j++)
					{
						String colName = ((IColumn) columnsList.get(j)).getColumnName(codeSegment.isQuoting());
						ixColumns.add(colName);
					} //for j=0
					break;
				} //if
			} //for i=0

			//unique option
			String unique = "";
			if (true)
				unique = " / unique";

			//rename option (non-key fields)
			StringBuffer rename = new StringBuffer("(rename=(");
			StringBuffer assign = new StringBuffer("");
			int counter = 0;
			for (int k=0; k < columnList.size(); k++)
			{
				IColumn col = (IColumn) columnList.get(k);
				// Names come from the same getColumnName call used for the index columns, so the
				// membership test compares names in the same form.
				String sasColumnName = col.getColumnName(codeSegment.isQuoting());

				//add to prefix matches if not key column
				if (ixColumns.indexOf(sasColumnName) < 0)
				{
					String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
					String tempColumnName;
					// Only non-key columns are renamed on the SET side. A successful KEY= lookup
					// loads the target row's values, which would otherwise overwrite the incoming
					// values. For example, "amount" becomes "etls_amount", 'amount' becomes
					// 'etls_amount', and plain amount becomes etls_amount.
					if (columnName.startsWith("\""))
						tempColumnName = columnName.replaceFirst("\"", "\"etls_");
					else
						if (columnName.startsWith("'"))
							tempColumnName = columnName.replaceFirst("'", "'etls_");
						else
							tempColumnName = new StringBuffer().append("etls_").append(columnName).toString();

					if (counter > 0)
						rename.append("\n             ");
					// rename collects "col = etls_col" pairs for the rename= data set option.
					// assign collects the statements that copy the saved values back.
					rename.append(new StringBuffer().append(columnName).append(" = ").append(tempColumnName).toString());
					assign.append(new StringBuffer().append(columnName).append(" = ").append(tempColumnName).append(";\n").toString());
					counter++;
				} //if
			} //for k=0
			rename.append("))");

		    //_rereadExposure
		    this.genRereadExposure(codeSegment, table);

		    codeSegment.addSourceCode(new StringBuffer().append("data ").append(tableName).append(gen_opts.toString()).append("; \n\n").toString());
		    // The source is read with the rename= option applied, so its non-key values arrive
		    // under the etls_ names.
		    codeSegment.indent().addSourceCode("set &etls_lastTable \n").indent().indent().addSourceCode(new StringBuffer().append(" ").append(rename.toString()).append("\n").toString()).unIndent().unIndent().addSourceCode("; \n\n");
		    codeSegment.addSourceCode(new StringBuffer().append("modify ").append(tableName).append(gen_opts.toString()).append("\n").toString());
		    // The lookup uses the first index found above, with the " / unique" option appended.
		    codeSegment.addSourceCode(new StringBuffer().append("       key = ").append(index).append(unique).append(";\n\n").toString());
		    codeSegment.addSourceCode("if %sysrc(_DSENMR) eq _iorc_ or \n");
    	    codeSegment.addSourceCode("   %sysrc(_DSENOM) eq _iorc_ or \n");
    	    codeSegment.addSourceCode("   %sysrc(_DSEMTR) eq _iorc_ or \n");
    	    codeSegment.addSourceCode("   %sysrc(_SOK) eq _iorc_ then \n").addSourceCode("do; \n").indent();
    	    // The saved etls_ values are copied back over whatever the key lookup loaded, before
    	    // the row is replaced or output.
    	    codeSegment.addSourceCode(new StringBuffer().append(assign).append("\n").toString());
    	    codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.RecordExists.msg.notrans"));
    	    codeSegment.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent().addSourceCode("replace; \n\n").unIndent();
    	    codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.RecordDoesNotExist.msg.notrans"));
    	    // A matched row is replaced; any other status from the condition above outputs the row
    	    // as new.
    	    codeSegment.addSourceCode("else \n").indent().addSourceCode("output; \n").unIndent().unIndent().addSourceCode("end; \n\n");
    	    // _iorc_ and _error_ are cleared for the same reason as in the BY style.
    	    codeSegment.addSourceCode("_iorc_ = 0; \n").addSourceCode("_error_ = 0; \n\n").unIndent().addSourceCode("run; \n\n");
	        // The DATA step return code in &syserr is passed on after run.
	        codeSegment.genRCSetCall("&syserr");
	   	}
		
		return codeSegment;
	}
	
	public ICodeSegment drop(ICodeSegment codeSegment, IPhysicalTable table, boolean setExistMacro) throws CodegenException, BadLibraryDefinitionException 
	{
		//get exposure
		String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
		// A missing table name stops generation before any macro code is written.
		if ( (tableName == null) || (tableName.length() == 0) )
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);

		//generate the code
		
		codeSegment.addSourceCode("%macro etls_deleteTable;\n").indent();
		// The generated code stores the table's existence flag in etls_mySQLExist, which the %if
		// tests next.
		table.genTableExist(codeSegment, "etls_mySQLExist");
		codeSegment.addSourceCode("%if (&etls_mySQLExist ne 0) %then\n").addSourceCode("%do;\n").indent();
		
		codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.DropTable.msg.notrans")).genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropTable.note.sasmacro.notrans"));
		// The drop and its return-code call run only inside the %do block, that is, only when the
		// table exists.
		codeSegment.addSourceCode("proc sql; \n").indent().addSourceCode("drop table ").addSourceCode(tableName).addSourceCode("; \n").unIndent().addSourceCode("quit; \n\n");
		codeSegment.genRCSetCall("&sqlrc", false);
		codeSegment.unIndent().addSourceCode("%end;\n");
		
		// This %let sits outside the %if block, so etls_tableExist is reset to 0 whether or not
		// the table existed.
		if(setExistMacro)
			codeSegment.addSourceCode("%let etls_tableExist = 0;\n");
		
		// The macro is defined and then called at once, so the %if test runs where this code is
		// placed.
		codeSegment.unIndent().addSourceCode("%mend etls_deleteTable;\n").addSourceCode("%etls_deleteTable;\n\n");
			
		return codeSegment;
	}
}
