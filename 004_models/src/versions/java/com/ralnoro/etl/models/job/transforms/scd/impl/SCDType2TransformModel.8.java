/*
 * Generates SAS code that applies a type 2 slowly changing dimension update to a target table, and
 * removes mappings that the chosen options do not use. genVersNumUpdateTargetTable appends the
 * code to an ICodeSegment. For a SAS-type target it passes the work to genUpdateUsingModify, keyed
 * on the generated key column. For other targets it emits one PROC SQL step: it inserts changed
 * matching rows, then new rows, then updates each type 1 column, optionally through SQL pass-thru
 * against DBMS temp tables. The generated code tests the macro variables &etls_matchcnt,
 * &etls_newcnt, &etls_type1cnt and &etls_debug, which this code never sets. cleanupMappings drops
 * named target mappings for disabled features, and the two nested undoable edits reapply the
 * track-changes flags on undo and redo.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.SASType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

public class SCDType2TransformModel
	extends AbstractSCDTransformModel
	implements ISCDType2TransformModel {

	/**
	 * When this list is empty, cleanupMappings removes the SCD2_DIGESTVARS mapping; size() is
	 * called without a null check, so it must be non-null by then.
	 */
	private List m_mlDigestColumns;
	/**
	 * This is the only key column used for both the SAS modify update and the type 1 temp table,
	 * and its name is the right-hand side of every type 1 where clause.
	 */
	private IColumn m_generatedKeyColumn;

	/**
	 * cleanupMappings compares this with m_generatedKeyColumn by reference, not by equals.
	 */
	private IColumn m_maxKeyColumn;
	/**
	 * During code generation, null or empty means no type 1 work table and no type 1 update step,
	 * but cleanupMappings calls size() on it directly.
	 */
	private List m_mlType1Columns;

	/**
	 * Emits, in order: the insert of changed matching rows, the insert of new rows, one update per
	 * type 1 column, and finally the work-table deletes; each SQL statement sits under a macro
	 * count guard so that an empty input skips it.
	 */
	protected void genVersNumUpdateTargetTable(
			boolean usePassThru,
			IPhysicalTable targetTable,
			ICodeSegment codeSegment)
		throws
			MdException,
			RemoteException,
			BadServerDefinitionException,
			CodegenException,
			ServerException,
			BadLibraryDefinitionException {
		// With pass-thru:
		//		proc sql;
		//		connect to <targetDBMSType> <<connection options>>
		//		execute ( insert into <targetTableName>
		//				(<column list>)
		//			select <column list>
		//			from <newDSName on DBMS>> ) by <DBMS>;

		codeSegment.addSectionComment("Start of target table update");

		// This one flag decides whether the temp table names, the type 1 column names and the
		// ETLS_KEY literal are quoted.
		boolean needsQuotes = codeSegment.isQuoting();

		// Get the fully qualified name of the target table.
		String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);

		// The library's engine string later selects the DB2 SESSION. prefix and the Teradata
		// update syntax.
		ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		IDBMSType targetTableDBMSType = targetTable.getDBMSType();
		// These table options are written only into non-pass-thru insert and update statements.
		ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
		String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());

		// Stays empty when there is no load time column and is then passed empty to
		// genUpdateUsingModify.
		String ldTimeName;
		ldTimeName = "";
		if (getLoadTimeColumn() != null) {
			ldTimeName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);
		}
		// Used only as the select-list prefix in the first makeColumnList call; the insert column
		// list gets an empty prefix.
		String sqlOptionSelect = "   ";

		// In the pass-thru case this list first holds the DBMS temp tables to drop, then is
		// cleared and refilled with the SAS work table names.
		List delWorkTableList = new ArrayList();
		String engine = library.getEngine();

		if (targetTableDBMSType instanceof SASType) {
			List keyColumns = new ArrayList();
			keyColumns.add(m_generatedKeyColumn);
			// Uses the one-argument getColumnName, so this name does not depend on usePassThru.
			String genKeyName = m_generatedKeyColumn.getColumnName(codeSegment);

			// The whole SAS-target update is delegated here, with the generated key as the only
			// key column and the type 1 columns passed through.
			genUpdateUsingModify(
				keyColumns,
				genKeyName,
				null,
				null,
				null,
				ldTimeName,
				targetDSName,
				false,
				true,
				m_mlType1Columns,
				codeSegment);

			// Delete the work tables.
			delWorkTableList.add("work.etls_newrcds");
			delWorkTableList.add("work.etls_match");
			// The etls_type1 work table exists only when there are type 1 columns, so it is only
			// listed for deletion then.
			if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
				delWorkTableList.add("work.etls_type1");
			}

			// Deletion sits inside %if &etls_debug eq 0, so a debug run keeps the work tables for
			// inspection.
			codeSegment
				.addCommentLine("Delete the work tables")
				.addSourceCode("%if &etls_debug eq 0 %then\n")
				.addSourceCode("%do;\n\n")
				.indent()
				.genTableDelete(delWorkTableList)
				.unIndent()
				.addSourceCode("%end;\n\n");
		} else {

			// This is scratch space for each table name in its drop form before it gets a libref
			// prefix.
			String delTemp;

			// The strings used in the insert must be quoted, but the ones used in the "drop" statement -must not-
			// be quoted, so we construct them here.
			String strWorkNew = codeSegment.getUniqueWorkTableName();
			// The three calls use different arguments, and the results name the match, new-record
			// and type 1 tables.
			String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
			String strWorkType1 = codeSegment.getUniqueWorkTableName(100);
			// These stay empty unless pass-thru is used, and they are read only in the pass-thru
			// delete block.
			String delWorkNew = "";
			String delWorkMatch = "";
			String delWorkType1 = "";
			// A null upload library later means tables are referenced through the etlstmp libref.
			ILibrary uploadLibrary = getUploadLibrary();

			if (usePassThru) {

				// There are three cases: no upload library and a temp library wanted gives an
				// etlstmp libname (uploadLibrary stays null); no upload library otherwise falls
				// back to the target library; an explicit upload library gets its access path
				// generated.
				if (uploadLibrary == null) {
					if (useTempLibrary(codeSegment)) {
						// Create a SAS temporary library for the DBMS tables to be uploaded to.
						genDBMSTempTableLibname(targetTable, codeSegment);
					} else {
						// Use the target libname
						uploadLibrary = library;
					}
				} else {
					// Generate a new access path
					uploadLibrary.genAccessPath(codeSegment);
				}

				// Generate the new record matching keys DBMS temp table.

				genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
				
				// From here strWorkMatch holds the insert form of the name (quoted when
				// needsQuotes), while delTemp keeps the drop form.
				String dbmsMatchTblNameUnquoted=strWorkMatch;
				
				String dbmsTempMatch = dbmsMatchTblNameUnquoted;
				if (needsQuotes)
					 dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true); // for insert
				strWorkMatch = dbmsTempMatch;

				delTemp = dbmsMatchTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false); // unquoted for drop
				// A null upload library means the temp table was put in the etlstmp library
				// created above.
				if (uploadLibrary == null)
					delWorkMatch = new StringBuffer().append("etlstmp.").append(delTemp).toString();
				else
					delWorkMatch =
						new StringBuffer()
							.append(uploadLibrary.getLibref())
							.append(".")
							.append(delTemp)
							.toString();

				// Generate the new record DBMS temp table.

				genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
				
				String dbmstNewRcdTblNameUnquoted=strWorkNew;
				
				String dbmsTempNew=dbmstNewRcdTblNameUnquoted;
				
				if (needsQuotes)
					 dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmstNewRcdTblNameUnquoted, true); // for insert
				strWorkNew = dbmsTempNew;

				delTemp = dbmstNewRcdTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmstNewRcdTblNameUnquoted, false); // unquoted for drop
				if (uploadLibrary == null)
					delWorkNew = new StringBuffer().append("etlstmp.").append(delTemp).toString();
				else
					delWorkNew =
						new StringBuffer()
							.append(uploadLibrary.getLibref())
							.append(".")
							.append(delTemp)
							.toString();

				// The type 1 temp table is built only when type 1 columns exist, keyed on the
				// generated key, with the same quoting and drop-name steps as the two tables
				// above.
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					// Generate the type 1 DBMS temp table
					List keyColumns = new ArrayList();
					keyColumns.add(m_generatedKeyColumn);

					genDBMSTempType1Table(
						strWorkType1,
						keyColumns,
						uploadLibrary,
						true,
						false,
						m_mlType1Columns,
						codeSegment);
					
					String dbmsType1TblNameUnique=strWorkType1;
					String dbmsTempType1 = dbmsType1TblNameUnique;
					if (needsQuotes)
						dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true); // for insert					
					strWorkType1 = dbmsTempType1;
					delTemp = dbmsType1TblNameUnique;
					if (needsQuotes)
						delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false); // unquoted for drop									
					if (uploadLibrary == null)
						delWorkType1 = new StringBuffer().append("etlstmp.").append(delTemp).toString();
					else
						delWorkType1 =
							new StringBuffer()
								.append(uploadLibrary.getLibref())
								.append(".")
								.append(delTemp)
								.toString();
				}
			} else {
				// Without pass-thru the fixed SAS work table names are read directly, and the del*
				// names stay empty.
				strWorkMatch = "work.etls_match";
				strWorkNew = "work.etls_newrcds";

				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					// Without type 1 columns, strWorkType1 keeps its unique name, but the type 1
					// block below is skipped, so it is never emitted.
					strWorkType1 = "work.etls_type1";
				}
			}

			if (usePassThru) {
				codeSegment.addCommentLine("Update the target table using SQL pass-thru");
			} else {
				codeSegment.addCommentLine("Update the target table");
			}

			// Everything up to quit; below is emitted inside this single PROC SQL step.
			codeSegment
				.addSourceCode("proc sql ")
				.addSourceCode(getSQLOptions())
				.addSourceCode(";\n")
				.indent();

			// Stays empty unless pass-thru is used with a non-null upload library; only then is it
			// emitted as a from-clause qualifier.
			String uploadSchema = "";

			if (usePassThru) {
				// Get the name of the schema that the temp tables are to be uploaded into.
				if (uploadLibrary != null) {
					uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
					uploadSchema =
						DBMSNamesUtil.getQuotedName(
							uploadSchema,
							needsQuotes,
							needsQuotes,
							usePassThru);
				}

				// Connect to the target DBMS.
				targetTableDBMSType.genConnect(codeSegment, targetTable);

				// In pass-thru the connect is emitted before this guard, so the connection is
				// opened even when no matching rows exist.
				codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();

				// Each DBMS statement is wrapped in its own genExecuteBegin/genExecuteEnd pair.
				targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			} else {
				codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
			}

			// The second argument is true here and false for colList, and only this call gets the
			// sqlOptionSelect prefix.
			String selectList =
				codeSegment.makeColumnList(
					targetTable,
					true,
					sqlOptionSelect,
					usePassThru,
					",",
					"" /* insertSelect */
			,
					needsQuotes /* doQuotes */
			,
					"" /*startQuote*/
			);

			String colList =
				codeSegment.makeColumnList(
					targetTable,
					false,
					"" /* sqlOptionSelect */
			,
					usePassThru,
					",",
					"" /* insertSelect */
			,
					needsQuotes /*doquotes*/
			,
					"" /* startQuote*/
			);

			// Insert matching rcds that are new type 2 records into the target table.

			codeSegment
				.addCommentLine("Insert the new matching records")
				.addSourceCode("insert into ")
				.addSourceCode(targetDSName)
				.addSourceCode("\n")
				.indent()
				.addSourceCode("( ");

			// Target table options go inside the column-list parentheses only for non-pass-thru
			// code.
			if (sTargetOptions.length() > 0 && !usePassThru) {
				codeSegment
					.addSourceCode("\n")
					.addSourceCode(sTargetOptions)
					.addSourceCode(", \n");
			}

			codeSegment
				.addSourceCode(colList)
				.addSourceCode(" )\n\n")
				.addSourceCode("Select ")
				.addSourceCode(selectList)
				.addSourceCode("\n")
				.indent()
				.addSourceCode("from ");

			// The source qualifier is the upload schema when an upload library exists, otherwise
			// SESSION. for a temp library on a DB2 engine. For example, DB2 with etlstmp gives
			// "from SESSION.<match table>".
			if (usePassThru && uploadLibrary != null) {
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			} else {
				if ( // if we're making a temp table
					usePassThru &&
					useTempLibrary(codeSegment) &&
					engine.startsWith("DB2")) {
					codeSegment.addSourceCode("SESSION.");
				}
			}
			// unIndent(2) balances the two indent() calls made while emitting this insert.
			codeSegment.addSourceCode(strWorkMatch).unIndent(2);

			// If using the pass-thru facility, create the insert statement on
			// the DBMS and pass it to its native SQL preprocessor.
			if (usePassThru) {
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			} else {
				codeSegment.addSourceCode(";\n\n");
			}
			// &sqlrc is recorded after the statement; the %else branch only logs a message,
			// leaving the target untouched.
			codeSegment
				.genRCSetCall("&sqlrc")
				.unIndent()
				.addSourceCode("%end;\n%else %do;\n\n")
				.indent()
				.genPercentPutStatement("=No new dimensions were found. The target table was not modified.")
				.unIndent()
				.addSourceCode("%end;\n\n");

			// Insert new rows into the target dimension.

			codeSegment
				.addCommentLine("Insert the new dimension records")
				.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n")
				.indent();

			// The new-record insert needs its own execute block, because the previous one was
			// closed after the match insert.
			if (usePassThru) {
				targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			}

			codeSegment
				.addSourceCode("insert into ")
				.addSourceCode(targetDSName)
				.addSourceCode("\n")
				.indent()
				.addSourceCode("( ");

			if (sTargetOptions.length() > 0 && !usePassThru) {
				codeSegment
					.addSourceCode("\n")
					.addSourceCode(sTargetOptions)
					.addSourceCode(", \n");
			}

			codeSegment
				.addSourceCode(colList)
				.addSourceCode(" )\n\n")
				.addSourceCode("select ")
				.addSourceCode(selectList)
				.addSourceCode("\n")
				.indent()
				.addSourceCode("from ");

			if (usePassThru && uploadLibrary != null) {
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			} else {
				if (usePassThru && useTempLibrary(codeSegment)
					&& engine.startsWith("DB2"))
					codeSegment.addSourceCode("SESSION.");
			}
			codeSegment.addSourceCode(strWorkNew).unIndent(2);

			if (usePassThru) {
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			} else {
				codeSegment.addSourceCode(";\n\n");
			}

			codeSegment
				.genRCSetCall("&sqlrc")
				.unIndent()
				.addSourceCode("%end;\n%else %do;\n\n")
				.indent()
				.genPercentPutStatement("No new dimensions were found. The target table was not modified.")
				.addSourceCode("\n")
				.unIndent()
				.addSourceCode("%end;\n\n");

			// Type 1 columns are overwritten in place on the matching target rows instead of
			// creating new versions.
			if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
				codeSegment
					.addCommentLine("Update the the type 1 column")
					.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n")
					.indent();

				// One update statement is emitted per type 1 column, each with its own execute
				// block and &sqlrc call.
				for (int index = 0; index < m_mlType1Columns.size(); index++) {
					IColumn column;
					column = (IColumn) m_mlType1Columns.get(index);

					String sColumnName = "";
					if (usePassThru) {
						targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
						// In pass-thru the column name is built with needsQuotes instead of from
						// the code segment.
						sColumnName = column.getColumnName(needsQuotes,true);
					} else {
						sColumnName = column.getColumnName(codeSegment);
					}
					
					// The where clause compares ETLS_KEY with the target's generated key, e.g.
					// "ETLS_KEY = customer_sk"; quoting follows needsQuotes.
					String tempGenKey="";
					if (needsQuotes)
						tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
					else
						tempGenKey="ETLS_KEY";
					
					String generatedKeyName =
						m_generatedKeyColumn.getColumnName(codeSegment, usePassThru);

					StringBuffer sbWhereClause = new StringBuffer();
					sbWhereClause.append(tempGenKey).append(" = ").append(generatedKeyName);

					codeSegment
						.addSourceCode("update ")
						.addSourceCode(targetDSName);

					if (sTargetOptions.length() > 0 && !usePassThru) {
						codeSegment
							.addSourceCode("\n(")
							.addSourceCode(sTargetOptions)
							.addSourceCode(")");
					}
					codeSegment.addSourceCode("\n").indent();

					// Teradata pass-thru uses the form "update target from temp set col = temp.col
					// where ...". All other cases use a scalar subquery plus where exists, so
					// target rows with no match in the type 1 table are not set to null by an
					// empty subquery.
					if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
						codeSegment.addSourceCode("from ");
						if (usePassThru && uploadLibrary != null) {
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
						}
						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
					}

					codeSegment.addSourceCode("set ").addSourceCode(sColumnName);
					if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
						codeSegment.addSourceCode(" = \n");
					} else {
						codeSegment.addSourceCode(" = (\n");
					}

					codeSegment.indent();
					if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
						codeSegment
							.addSourceCode(strWorkType1)
							.addSourceCode(".")
							.addSourceCode(sColumnName)
							.addSourceCode("\n");
					} else {
						codeSegment
							.addSourceCode("select ")
							.addSourceCode(sColumnName)
							.addSourceCode("\n")
							.indent()
							.addSourceCode("from ");

						if (usePassThru && uploadLibrary != null) {
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
						} else {
							if (usePassThru && useTempLibrary(codeSegment)
								&& engine.startsWith("DB2"))
								codeSegment.addSourceCode("SESSION.");
						}
						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
					}

					codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
					if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
						// The Teradata form has no subquery, so no closing parenthesis is emitted.
						codeSegment.addSourceCode(" \n").unIndent().unIndent();

					} else {
						codeSegment.addSourceCode(" )\n").unIndent().unIndent();
						codeSegment
							.addSourceCode("where exists ( select 1 \n")
							.indent()
							.indent()
							.addSourceCode("from ");
						if (usePassThru && uploadLibrary != null) {
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
						} else {
							// Only a DB2 engine with the temp library needs the SESSION.
							// qualifier; other engines name the table directly.
							if (usePassThru && useTempLibrary(codeSegment)) // this is a "SESSION.xxx" problem case.
								{
								if (engine.startsWith("DB2")) {
									codeSegment.addSourceCode("SESSION.");
								}
							}
						}

						codeSegment
							.addSourceCode(strWorkType1)
							.addSourceCode("\n")
							.addSourceCode("where ")
							.addSourceCode(sbWhereClause)
							.addSourceCode(")")
							.unIndent()
							.unIndent();
					}

					if (usePassThru) {
						targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
					} else {
						codeSegment.addSourceCode(";\n\n");
					}

					codeSegment.genRCSetCall("&sqlrc");
				}

				// This closes the %if &etls_type1cnt block opened above and logs a message when
				// there were no type 1 rows.
				codeSegment
					.unIndent()
					.unIndent()
					.unIndent()
					.addSourceCode("%end;\n%else %do;\n\n")
					.indent()
					.genPercentPutStatement("No target table type1 records were found. The target table was not modified.")
					.addSourceCode("\n")
					.unIndent()
					.addSourceCode("%end;\n");
			}

			// The commit and disconnect are emitted once, after all DBMS statements, and only in
			// pass-thru mode.
			if (usePassThru) {
				targetTableDBMSType.genExecuteCommitToUnlock(codeSegment, targetTable);
				targetTableDBMSType.genDisconnect(codeSegment, targetTable);
			}

			codeSegment.unIndent().addSourceCode("quit;\n\n");

			// DBMS temp tables are dropped right after the SQL step, not under the debug guard,
			// and the type 1 table is dropped only if it was created.
			if (usePassThru) {
				delWorkTableList.add(delWorkNew);
				delWorkTableList.add(delWorkMatch);
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					delWorkTableList.add(delWorkType1);
				}
				codeSegment.addCommentLine("Delete the work tables").genTableDelete(delWorkTableList);

				// The etlstmp libref is cleared only when it was assigned, meaning there was no
				// upload library and a temp library was used.
				if (uploadLibrary == null && useTempLibrary(codeSegment)) {
					// Clear the temporary SAS libref and release all system resources.

					codeSegment
						.addCommentLine("Clear the temporary upload library")
						.addSourceCode("libname ")
						.addSourceCode("etlstmp")
						.addSourceCode(" clear;\n\n");
				}

			}

			// The SAS work tables are then deleted under the debug guard, whichever mode was used.
			delWorkTableList.clear();
			delWorkTableList.add("work.etls_newrcds");
			delWorkTableList.add("work.etls_match");
			if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
				delWorkTableList.add("work.etls_type1");
			}

			codeSegment
				.addCommentLine("Delete the work tables")
				.addSourceCode("%if &etls_debug eq 0 %then\n")
				.addSourceCode("%do;\n\n")
				.indent()
				.genTableDelete(delWorkTableList)
				.unIndent()
				.addSourceCode("%end;\n\n");
		}
	}

	/**
	 * After the superclass cleanup, each named target mapping for a disabled feature is removed; a
	 * missing mapping is skipped.
	 */
	protected void cleanupMappings() {

		super.cleanupMappings();

		if (!isTrackChangesByCurrentIndicator()) {
			IMapping mapping =
				findTargetMapping("SCD2_CurrentIndicator");
			if (mapping != null) {
				removeMapping(mapping);
			}
		}

		if (!isTrackChangesByVersionNumber()) {
			IMapping mapping =
				findTargetMapping("SCD2_Version");
			if (mapping != null) {
				removeMapping(mapping);
			}
		}
		// An empty digest column list means no digest mapping is needed.
		if (m_mlDigestColumns.size() == 0) {
			IMapping mapping =
				findTargetMapping("SCD2_DIGESTVARS");
			if (mapping != null) {
				removeMapping(mapping);
			}
		}

		if (m_mlType1Columns.size() == 0) {
			IMapping mapping =
				findTargetMapping("SCD2_Type1Columns");
			if (mapping != null) {
				removeMapping(mapping);
			}
		}

		String expression;
		expression = getNewRecordGenKeyExpressionText();
		// A null or empty expression counts as no new-record key expression.
		if (expression == null || expression.length() == 0) {
			IMapping mapping =
				findTargetMapping("SCD2_NewSurrogateKey");
			if (mapping != null) {
				removeMapping(mapping);
			}
		}

		expression = getChangedRecordGenKeyExpressionText();
		if (expression == null || expression.length() == 0) {
			IMapping mapping =
				findTargetMapping("SCD2_ChangeSurrogateKey");
			if (mapping != null) {
				removeMapping(mapping);
			}
		}

		// The max-key mapping is kept if the max key column is a different object from the
		// generated key, or if user-written max key code is used.
		if (m_maxKeyColumn == m_generatedKeyColumn
			&& !isUseMaxKeyUserWrittenCode()) {
			IMapping mapping =
				findTargetMapping("SCD2_MaxKeyGenerator");
			if (mapping != null) {
				removeMapping(mapping);
			}
		}
	}

	// Undoable edit for the track-changes-by-version-number option.
	private class SetTrackChangesByVersionNumberUndoable extends AbstractUndoableEdit {

		/**
		 * These hold the flag values before and after the edit, restored by undo and redo.
		 */
		private boolean m_oldValue;
		private boolean m_newValue;

		public SetTrackChangesByVersionNumberUndoable(
			boolean oldValue,
			boolean newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		/**
		 * super.undo() is called first, so AbstractUndoableEdit throws CannotUndoException before
		 * any state changes if undo is not allowed.
		 */
		public void undo() {
			super.undo();
			setTrackChangesByVersionNumber(m_oldValue);
		}

		/**
		 * super.redo() likewise checks canRedo before reapplying the new value.
		 */
		public void redo() {
			super.redo();
			setTrackChangesByVersionNumber(m_newValue);
		}
	}

	// Undoable edit for the track-changes-by-current-indicator option.
	private class SetTrackChangesByCurrentIndicatorUndoable
		extends AbstractUndoableEdit {

		/**
		 * These hold the current-indicator flag before and after the edit.
		 */
		private boolean m_oldValue;
		private boolean m_newValue;

		public SetTrackChangesByCurrentIndicatorUndoable(
			boolean oldValue,
			boolean newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		/**
		 * The same order as the version-number edit applies: the base-class state check comes
		 * before the setter.
		 */
		public void undo() {
			super.undo();
			setTrackChangesByCurrentIndicator(m_oldValue);
		}

		public void redo() {
			super.redo();
			setTrackChangesByCurrentIndicator(m_newValue);
		}
	}
}
