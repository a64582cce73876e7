package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRPCType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for slowly changing dimension loaders. Holds the proc sql options, the temp index option
 * and the from and to date columns used to close out records.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel
{
	/**
	 * Emitted verbatim after "proc sql".
	 */
	private String m_sSQLOptions;
	private boolean m_bTempUpdateTblIndex;
	private IColumn m_fromDateColumn;
	private IColumn m_toDateColumn;

	/**
	 * Generates the code that closes out existing records, applies type 1
	 * updates and inserts the new records into the target table, either with
	 * SQL (optionally pass-thru) or with a data step modify.
	 */
	protected void genDateUpdateTargetTable(final List keyColumns, final boolean usePassThru,
			final IColumn generatedKeyCol, final boolean isRetainedKey, final IColumn currentIndColumn,
			final List lType1Columns, ICodeSegment codeSegment, final String currentIndicatorYesValue, final String currentIndicatorNoValue)
			throws CodegenException, MdException, RemoteException,
			BadLibraryDefinitionException, ServerException, BadServerDefinitionException
	{
		codeSegment.addSectionComment("Start of target table update");

		// The first data target must be a physical table; the cast fails otherwise.
		final IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
		final String sTargetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
		final ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
		final String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());

		// The alias is the text after the last dot, for example "dw.dim_cust" gives "dim_cust".
		// With no dot it stays empty, and the where clause then uses unqualified target column
		// names.
		int dotLoc = sTargetDSName.lastIndexOf(".");
		String sTableAlias = "";
		if (dotLoc > -1)
		{
			sTableAlias = sTargetDSName.substring(dotLoc + 1);
		}
		final ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		final boolean needsQuotes = codeSegment.isQuoting();

		// The from and to date columns must be set before code generation; a null column throws
		// here.
		final String sToDateColumnName = m_toDateColumn.getColumnName(codeSegment, usePassThru);
		final String sFromDateColumnName = m_fromDateColumn.getColumnName(codeSegment, usePassThru);

		String sGeneratedKeyColumnName = "";
		boolean hasGeneratedKey = false;

		if (generatedKeyCol != null)
		{
			hasGeneratedKey = true;
			sGeneratedKeyColumnName = generatedKeyCol.getColumnName(codeSegment, usePassThru);
		}

		String sLoadTimeColumnName = "";
		if (getLoadTimeColumn() != null)
		{
			sLoadTimeColumnName = getLoadTimeColumn().getColumnName(
					codeSegment, usePassThru);
		}
		List lDeleteWorkTables = new ArrayList();

		final IDBMSType targetDBMSType = targetTable.getDBMSType();
		final String engine = library.getEngine();

		// Plain SAS targets, and SPDS targets set to "DataStepModify", are updated with a data
		// step modify and return early. Everything after this block handles the SQL update only.
		if (targetDBMSType.getDBMSTypeName().equals("SAS")
				|| (targetDBMSType.getDBMSTypeName().equals("SAS SPDS") && getSPDSUpdateTechnique().equals(
						"DataStepModify")))
		{

			// When the temp update index option is on, the close table and, if there are type 1
			// columns, the type 1 table get indexes before the modify runs.
			if (m_bTempUpdateTblIndex)
			{
				IWorkTable closeTable = createTempUpdateWorklTable("ETLS_CLOSE", keyColumns, hasGeneratedKey, isRetainedKey,
						new ArrayList());
				closeTable.getDBMSType().createIndexes2(codeSegment, closeTable, null, "");

				if (lType1Columns != null && lType1Columns.size() > 0)
				{
					IWorkTable type1Table = createTempUpdateWorklTable("ETLS_TYPE1", keyColumns, hasGeneratedKey, isRetainedKey,
							lType1Columns);
					type1Table.getDBMSType().createIndexes2(codeSegment, type1Table, null, "");
				}
			}

			// These columns identify the target row for the modify. Without a generated key, that
			// is the business keys plus the from date. With a retained generated key, the from
			// date is added to tell its versions apart.
			List lTargetKeyCols = new ArrayList();
			boolean needFromDate = false;

			if (generatedKeyCol == null)
			{
				lTargetKeyCols.addAll(keyColumns);
				lTargetKeyCols.add(m_fromDateColumn);
				needFromDate = true;
			}
			else
			{
				lTargetKeyCols.add(generatedKeyCol);
				if (isRetainedKey)
				{
					lTargetKeyCols.add(m_fromDateColumn);
					needFromDate = true;
				}
			}

			String sCurrentIndColumnName = "";
			if ( currentIndColumn != null )
			{
				// The name is taken without the pass-thru flag, because this value is only used by
				// the data step modify.
				sCurrentIndColumnName = currentIndColumn.getColumnName(codeSegment);
			}

			genUpdateUsingModify(lTargetKeyCols, sGeneratedKeyColumnName,
					sFromDateColumnName, sToDateColumnName, sCurrentIndColumnName,
					sLoadTimeColumnName, sTargetDSName, needFromDate, false, lType1Columns,
					codeSegment, currentIndicatorYesValue, currentIndicatorNoValue );

			// On the modify path the work tables are deleted only when &etls_debug is 0, so they
			// stay available for debugging.
			lDeleteWorkTables.add("work.etls_newrcds");
			lDeleteWorkTables.add("work.etls_match");
			lDeleteWorkTables.add("work.etls_close");

			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				lDeleteWorkTables.add("work.etls_type1");
			}
			codeSegment.addCommentLine("Delete the work tables")
					.addSourceCode("%if &etls_debug eq 0 %then\n")
					.addSourceCode("%do;\n\n")
					.indent().genTableDelete(lDeleteWorkTables).unIndent()
					.addSourceCode("%end;\n\n");
			return;
		}

		// Unique names are only used for pass-thru temp tables. Without pass-thru they are
		// overwritten with the fixed work.etls_* names.
		String strWorkNew = codeSegment.getUniqueWorkTableName();
		String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
		String strWorkClose = codeSegment.getUniqueWorkTableName(60);
		String strWorkType1 = codeSegment.getUniqueWorkTableName(100);
		String delWorkNew = "";
		String delWorkMatch = "";
		String delWorkClose = "";
		String delWorkType1 = "";

		ILibrary uploadLibrary = getUploadLibrary();
		// With no upload library, temp tables go either into a temporary "etlstmp" libname or into
		// the target library itself. From here on, uploadLibrary is still null only in the etlstmp
		// case, and the delete names below rely on that.
		if (usePassThru)
		{
			if (uploadLibrary == null)
			{
				if (useTempLibrary(codeSegment))
				{ // assign temp libname
					genDBMSTempTableLibname(targetTable, codeSegment);
				}
				else
				{
					uploadLibrary = library; // temp tables are created in the
												// target library
				}
			}
			genDBMSTempCloseTable(strWorkClose, keyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey,
					codeSegment);
			// Each temp name is kept in two forms. The one quoted with true replaces the name used
			// inside the generated SQL. The one quoted with false, prefixed with the libref, goes
			// into the delete list.
			String dbmsTempCloseUnquoted = strWorkClose;
			String dbmsTempClose = dbmsTempCloseUnquoted;
			if (needsQuotes)
				dbmsTempClose = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, true);
			strWorkClose = dbmsTempClose;
			String delTemp = dbmsTempCloseUnquoted;
			if (needsQuotes)
				delTemp = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, false);
			if (uploadLibrary == null)
				delWorkClose = "etlstmp." + delTemp;
			else
				delWorkClose = uploadLibrary.getLibref() + "." + delTemp;

			genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
			String dbmsMatchTblNameUnquoted = strWorkMatch;
			String dbmsTempMatch = dbmsMatchTblNameUnquoted;
			if (needsQuotes)
				dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);

			strWorkMatch = dbmsTempMatch;
			delTemp = dbmsMatchTblNameUnquoted;
			if (needsQuotes)
				delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
			if (uploadLibrary == null)
				delWorkMatch = "etlstmp." + delTemp;
			else
				delWorkMatch = uploadLibrary.getLibref() + "." + delTemp;

			genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
			String dbmsNewRcdTblNameUnique = strWorkNew;
			String dbmsTempNew = dbmsNewRcdTblNameUnique;
			if (needsQuotes)
				dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, true);
			strWorkNew = dbmsTempNew;
			delTemp = dbmsNewRcdTblNameUnique;
			if (needsQuotes)
				delTemp = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, false);
			if (uploadLibrary == null)
				delWorkNew = "etlstmp." + delTemp;
			else
				delWorkNew = uploadLibrary.getLibref() + "." + delTemp;

			// Are there any type I (overwrite) columns?
			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				genDBMSTempType1Table(strWorkType1, keyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey,
						lType1Columns, codeSegment);
				String dbmsType1TblNameUnique = strWorkType1;
				String dbmsTempType1 = dbmsType1TblNameUnique;
				if (needsQuotes)
					dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
				strWorkType1 = dbmsTempType1;
				delTemp = dbmsType1TblNameUnique;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
				// If the type 1 table is in the temp lib, the library name is etlstmp
				if (uploadLibrary == null)
					delWorkType1 = "etlstmp." + delTemp;
				else
					delWorkType1 = uploadLibrary.getLibref() + "." + delTemp;
			}
		}
		else
		{
			strWorkClose = "work.etls_close";
			strWorkMatch = "work.etls_match";
			strWorkNew = "work.etls_newrcds";
			
			// Are there any type I (overwrite) columns?
			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				strWorkType1 = "work.etls_type1";
			}
		}

		String tempCloseDate = "";
		String tempFromDate = "";
		String tempGenKey = "";
		String tempLoadTime = "";

		// quote the temporary column names when quoting is on
		if (codeSegment.isQuoting())
		{
			tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
			tempCloseDate = DBMSNamesUtil.getQuotedString("ETLS_CLSDATE", usePassThru);
			tempFromDate = DBMSNamesUtil.getQuotedString("ETLS_FROMDATE", usePassThru);
			tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", usePassThru);
		}
		else
		{
			tempGenKey = "ETLS_KEY";
			tempCloseDate = "ETLS_CLSDATE";
			tempFromDate = "ETLS_FROMDATE";
			tempLoadTime = "ETLS_LOADTIME";
		}
		String sTableAliasPt = "";
		if (sTableAlias.length() > 0)
			sTableAliasPt = sTableAlias + ".";
		StringBuffer sbWhereClause = new StringBuffer();

		// The where clause ties a temp-table row to a target row and is reused by every update
		// below. With a generated key it matches on that key, plus the from date when the key is
		// retained. Otherwise it matches on all business keys plus the from date.
		if (hasGeneratedKey)
		{
			sbWhereClause.append(tempGenKey).append(" = ").append(sTableAliasPt).append(sGeneratedKeyColumnName);
			if (isRetainedKey)
			{
				sbWhereClause.append("\nand ").append(tempFromDate).append(" = ").append(sTableAliasPt).append(
						sFromDateColumnName);
			}
		}
		else
		{
			sbWhereClause.append(makeAnEqualJoinWhereClause(keyColumns, usePassThru, "      ", "", sTableAlias, codeSegment, false));
			sbWhereClause.append(codeSegment.getIndentString()).append(
					codeSegment.getIndentString()).append(codeSegment.getIndentString()).append(
					"and ").append(tempFromDate).append(" = ").append(sTableAliasPt).append(
					sFromDateColumnName);

		}

		// Update the close out columns
		if ( usePassThru )
			codeSegment.addCommentLine("Update the target table using SQL pass-thru");
		else
			codeSegment.addCommentLine("Update the target table");
		codeSegment.addSourceCode("proc sql ").addSourceCode(
				m_sSQLOptions).addSourceCode(";\n").indent().addCommentLine(
				"Close out existing records");
		String uploadSchema = "";

		if (usePassThru)
		{
			if (uploadLibrary != null)
			{
				uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
				uploadSchema = DBMSNamesUtil.getQuotedName(uploadSchema, needsQuotes, needsQuotes,
						usePassThru);
			}
			genConnectStatement(codeSegment, targetTable);

			// SQL Server through ODBC gets an explicit transaction here. The matching "execute
			// (commit) by ODBC" is passed to genExecuteCommit at the end of the proc sql step.
			if ((targetTable.getDBMSType() instanceof ODBCSQLSVRType) || 
				(targetTable.getDBMSType() instanceof ODBCSQLSVRPCType))
			{
				codeSegment
						.newLine()
						.addSourceCode("execute (begin transaction) by ODBC;")
						.newLine(2);
			}
			// This %if block guards both the close-out update and the optional load time update.
			// It is closed by the "%end; %else" emitted after them.
			codeSegment
				.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent()
				;
			
			targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
		}
		else
			codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();

		codeSegment.indent().addSourceCode("update ").addSourceCode(sTargetDSName);
		// Table options are emitted only for the SAS-side statement, never inside pass-thru SQL.
		// The same rule applies to every update and insert below.
		if (sTargetOptions.length() > 0 && !usePassThru)
			codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
		codeSegment.addSourceCode("\n").indent();
		// Teradata pass-thru uses the "update ... from temp set col = temp.col" join form, because
		// it takes no subquery in the SET clause. The "where exists" filter is not emitted in this
		// form.
		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
		{
			codeSegment.addSourceCode("from ");
			if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
				// qualify the temp table with the upload schema
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
		}
		codeSegment.addSourceCode("set ");
		
		if ( currentIndColumn != null )
		{
			// The indicator value is pasted in as given, so the caller must pass a literal that is
			// already valid in the generated SQL, for example a quoted character value.
			codeSegment.addSourceCode(currentIndColumn.getColumnName(needsQuotes, usePassThru)).addSourceCode(" = " + currentIndicatorNoValue + ",\n");			
		}
		codeSegment.addSourceCode(sToDateColumnName);
		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			codeSegment.addSourceCode(" = \n"); // Teradata: no subquery in
												// the SET clause
		else
			codeSegment.addSourceCode(" = (\n");

		codeSegment.indent();
		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			codeSegment.addSourceCode(tempCloseDate).addSourceCode("\n");
		else
		{
			codeSegment.addSourceCode("select ").addSourceCode(tempCloseDate).addSourceCode("\n");
			codeSegment.indent().addSourceCode("from ");
			// Temp tables are qualified with the upload schema when there is one. Otherwise, on
			// DB2 with the temporary library, they are qualified with "SESSION.". In all other
			// cases they stay unqualified.
			if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
				codeSegment.addSourceCode("SESSION.");

			codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
		}
		codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);

		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			codeSegment.addSourceCode(" \n").unIndent().unIndent();
		else
		{
			// Without the exists filter, rows with no matching close record would get a null end
			// date, because a scalar subquery that finds no row yields null. The same guard
			// follows every correlated update below.
			codeSegment.addSourceCode(" )\n").unIndent().unIndent();
			// only update the rows that have a matching close record
			codeSegment.addSourceCode("where exists ( select 1\n").indent().indent()
					.addSourceCode("from ");
			if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
				codeSegment.addSourceCode("SESSION.");
			codeSegment.addSourceCode(strWorkClose).addSourceCode("\n").addSourceCode("where ")
					.addSourceCode(sbWhereClause);
			codeSegment.addSourceCode(")").unIndent().unIndent();
		}
		// In pass-thru, each statement is wrapped by genExecuteBegin and genExecuteEnd. Otherwise
		// it ends with a semicolon inside the open proc sql step.
		if (usePassThru)
		{
			targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
		}
		else
			codeSegment.addSourceCode(";\n");

		// The SQL return code is recorded after each statement, so a later failure does not hide
		// an earlier one.
		codeSegment.unIndent().genRCSetCall("&sqlrc");

		// Update the load time column?
		if (sLoadTimeColumnName.length() > 0)
		{
			codeSegment.addCommentLine("Update the load time column");

			if (usePassThru)
			{
				targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			}

			codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions)
						.addSourceCode(")");
			codeSegment.addSourceCode("\n").indent();
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			{
				codeSegment.addSourceCode("from ");
				if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
					// qualify the temp table with the upload schema
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
			}
			codeSegment.addSourceCode("set ").addSourceCode(
					sLoadTimeColumnName);
			
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				codeSegment.addSourceCode(" = \n"); // Teradata: no subquery in
													// the SET clause
			else
				codeSegment.addSourceCode(" = (\n");

			codeSegment.indent();
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				codeSegment.addSourceCode(tempLoadTime).addSourceCode("\n");
			else
			{
				codeSegment.addSourceCode("select ").addSourceCode(tempLoadTime)
						.addSourceCode("\n");
				codeSegment.indent().addSourceCode("from ");
				if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
					codeSegment.addSourceCode("SESSION.");
				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
			}
			codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
			
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				codeSegment.addSourceCode(" \n").unIndent().unIndent();
			else
			{
				codeSegment.addSourceCode(" )\n").unIndent().unIndent();
				// only update the rows that have a matching close record
				codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent()
						.addSourceCode("from ");
				if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
					codeSegment.addSourceCode("SESSION.");
				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n")
						.addSourceCode("where ").addSourceCode(sbWhereClause);
				codeSegment.addSourceCode(")").unIndent().unIndent();
			}

			if (usePassThru)
				targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else
				codeSegment.addSourceCode(";\n\n");

			codeSegment.genRCSetCall("&sqlrc");
		}
		codeSegment.unIndent().unIndent().unIndent().addSourceCode(
				"%end;\n%else %do;\n\n").indent().genPercentPutStatement(
				"No records on target table were closed.").addSourceCode("\n")
				.unIndent().addSourceCode("%end;\n");


		if (lType1Columns != null && lType1Columns.size() > 0)
		{
			codeSegment.addCommentLine(
					"Update the the type 1 column").addSourceCode(
					"%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();

			// Each type 1 column gets its own update statement and, in pass-thru, its own execute
			// block. All of them use the same where clause against the type 1 temp table.
			for (int index = 0; index < lType1Columns.size(); index++)
			{
				IColumn column = (IColumn) lType1Columns.get(index);
				String sColumnName = "";

				if (usePassThru)
				{
					targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
					sColumnName = column.getColumnName(needsQuotes, true);
				}
				else
					sColumnName = column.getColumnName(needsQuotes, false);

				codeSegment.addSourceCode("update ").addSourceCode(
						sTargetDSName);
				if (sTargetOptions.length() > 0 && !usePassThru)
					codeSegment.addSourceCode("\n(").addSourceCode(
							sTargetOptions).addSourceCode(")");
				codeSegment.addSourceCode("\n").indent();
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				{
					codeSegment.addSourceCode("from ");
					if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
						// qualify the temp table with the upload schema
						codeSegment.addSourceCode(uploadSchema).addSourceCode(
						".");
					codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
				}
				codeSegment.addSourceCode("set ").addSourceCode(sColumnName);
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
					codeSegment.addSourceCode(" = \n"); // Teradata: no subquery
														// in the SET clause
				else
					codeSegment.addSourceCode(" = (\n");

				codeSegment.indent();
				// In the Teradata join form, the new value is referenced directly as a column of
				// the type 1 temp table.
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
					codeSegment.addSourceCode(strWorkType1).addSourceCode(".")
							.addSourceCode(sColumnName).addSourceCode("\n");
				else
				{
					codeSegment.addSourceCode("select ").addSourceCode(
							sColumnName).addSourceCode("\n");
					codeSegment.indent().addSourceCode("from ");
					if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
						codeSegment.addSourceCode(uploadSchema).addSourceCode(
						".");
					else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
						codeSegment.addSourceCode("SESSION.");
					codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
				}
				codeSegment.addSourceCode("where ").addSourceCode(
						sbWhereClause);
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
					codeSegment.addSourceCode(" \n").unIndent().unIndent();
				else
				{
					codeSegment.addSourceCode(" )\n").unIndent().unIndent();
					// only update the rows that have a matching type 1 record
					codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent()
							.addSourceCode("from ");
					if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
						codeSegment.addSourceCode(uploadSchema).addSourceCode(
						".");
					else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
						codeSegment.addSourceCode("SESSION.");
					codeSegment.addSourceCode(strWorkType1).addSourceCode("\n")
							.addSourceCode("where ").addSourceCode(
									sbWhereClause);
					codeSegment.addSourceCode(")").unIndent().unIndent();
				}

				if (usePassThru)
					targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				else
					codeSegment.addSourceCode(";\n\n");
				codeSegment.genRCSetCall("&sqlrc");
			}
			codeSegment.unIndent().unIndent().unIndent().addSourceCode(
					"%end;\n%else %do;\n\n").indent().genPercentPutStatement(
					"No type1 updates were made to target table.").addSourceCode("\n")
					.unIndent().addSourceCode("%end;\n");
		}
		// The select list and the column list come from the same target table. This keeps both
		// inserts in matching column order.
		String selectList = codeSegment.makeColumnList(targetTable, true,
				"      ", usePassThru, ",", "", needsQuotes, "");
		String colList = codeSegment.makeColumnList(targetTable, false,
				"      ", usePassThru, ",", "", needsQuotes, "");
		// Inserts rows from the match table, guarded by &etls_matchcnt.
		codeSegment.addCommentLine("Insert the new matching records")
				.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n")
				.indent();
		if (usePassThru)
			targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
		codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName)
				.addSourceCode("\n").indent().addSourceCode("( ");
		if (sTargetOptions.length() > 0 && !usePassThru)
			codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions)
					.addSourceCode(",\n");
		codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
				.addSourceCode("Select ").addSourceCode(selectList).addSourceCode("\n")
				.addSourceCode("from ");

		if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
			codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
		else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
			codeSegment.addSourceCode("SESSION.");

		codeSegment.addSourceCode(strWorkMatch).unIndent();
		if (usePassThru)
			targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
		else
			codeSegment.addSourceCode(";\n\n");
		codeSegment.genRCSetCall("&sqlrc").unIndent().addSourceCode(
				"%end;\n\n");

		// Insert the new (non matching) records
		codeSegment.addCommentLine("Insert the new dimension records")
				.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n")
				.indent();
		if (usePassThru)
			targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
		codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName)
				.addSourceCode("\n").indent().addSourceCode("( ");
		if (sTargetOptions.length() > 0 && !usePassThru)
			codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions)
					.addSourceCode(",\n");
		codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
				.addSourceCode("select ").addSourceCode(selectList).addSourceCode("\n")
				.addSourceCode("from ");
		if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
			codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
		else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
			codeSegment.addSourceCode("SESSION.");

		codeSegment.addSourceCode(strWorkNew).unIndent();
		if (usePassThru)
			targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
		else
			codeSegment.addSourceCode(";\n\n");
		codeSegment.genRCSetCall("&sqlrc").unIndent().addSourceCode(
				"%end;\n%else %do;\n\n").indent().genPercentPutStatement(
				"No new dimension records were added to target table.")
				.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");

		// call commit if pass-through
		if (usePassThru)
		{
			// targetDBMSType is the same object as targetTable.getDBMSType(), so both checks test
			// the target type.
			if ((targetDBMSType instanceof ODBCSQLSVRType) || 
				(targetTable.getDBMSType() instanceof ODBCSQLSVRPCType))
				targetDBMSType.genExecuteCommit(codeSegment, targetTable,
						"execute (commit) by ODBC;");
			else
				targetDBMSType.genExecuteCommit(codeSegment, targetTable, "");

			codeSegment.newLine();
			targetDBMSType.genDisconnect(codeSegment, targetTable);
		}
		codeSegment.unIndent().addSourceCode("quit;\n\n");

		// Pass-thru temp tables are always deleted, whatever &etls_debug is. Only the work library
		// tables further down are kept when debugging.
		if (usePassThru)
		{
			lDeleteWorkTables.add(delWorkClose);
			lDeleteWorkTables.add(delWorkMatch);
			lDeleteWorkTables.add(delWorkNew);

			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				lDeleteWorkTables.add(delWorkType1);
			}
			codeSegment.addCommentLine("Delete the work tables")
					.genTableDelete(lDeleteWorkTables);
			// This condition repeats the one that assigned the etlstmp libname, so the libname is
			// cleared only when this method assigned it.
			if (uploadLibrary == null && useTempLibrary(codeSegment))
			{ // the libname was temporarily
				// assigned, need to clear it
				codeSegment.addCommentLine(	"Clear the temporary upload library").addSourceCode("libname ")
						.addSourceCode("etlstmp").addSourceCode(" clear;\n\n");
			}
		}
		// Also delete the work library tables
		lDeleteWorkTables.clear();
		lDeleteWorkTables.add("work.etls_newrcds");
		lDeleteWorkTables.add("work.etls_match");
		lDeleteWorkTables.add("work.etls_close");
		if (lType1Columns != null && lType1Columns.size() > 0)
		{
			lDeleteWorkTables.add("work.etls_type1");
		}
		codeSegment.addCommentLine("Delete the work tables")
				.addSourceCode("%if &etls_debug eq 0 %then\n")
				.addSourceCode("%do;\n\n").indent().genTableDelete(
						lDeleteWorkTables).unIndent().addSourceCode(	
						"%end;\n\n");
	}

}
