package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRPCType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for a type 2 slowly changing dimension load. It tracks current rows with a current
 * indicator column and a generated key, and can overwrite type 1 columns in place.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
{
	private IColumn m_currentIndicatorColumn;				// Holds the current indicator column
	
	private IColumn m_generatedKeyColumn;					// Holds the generated key column
	
	private List m_mlType1Columns;							// A list of the type1 columns
	
	/**
	 * Updates the target table for the current indicator output format.
	 * 
	 * @param usePassThru If true, pass-thru is used in the generated code. If false, pass-thru is not used in the generated code. 
	 * @param useTempLibrary If true, the ETLS_UPLOAD libref is not used and a temporary library is created for the temporary upload tables. Otherwise, the ETLS_UPLOAD libref is used. 
	 * @param targetTable The target table for the SCD transform
	 * @param codeSegment The code segment to append the generated code to
	 * @throws RemoteException  A connection to the repository server could not be made.
	 * @throws MdException  A general metadata exception occurred..
	 * @throws CodegenException  A problem generating the code segment.
	 * @throws BadLibraryDefinitionException  The definition for the code generation library is incorrect.
	 * @throws BadServerDefinitionException  The server definition is incorrect.
	 */
	protected void genCurrIndUpdateTargetTable(boolean usePassThru, 
												boolean useTempLibrary,
												IPhysicalTable targetTable, 
												ICodeSegment codeSegment) 
												throws MdException, 
														RemoteException,
														CodegenException,
														BadLibraryDefinitionException,
														BadServerDefinitionException,
														ServerException
	{
		codeSegment.addSectionComment("Update the target table");
		
		boolean needsQuotes = codeSegment.isQuoting();
		
		String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
		ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());		
		ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
		String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());
		IDBMSType targetTableDBMSType = targetTable.getDBMSType();
		
		// Both the current indicator and generated key columns must be set before code is
		// generated, because they are used here without a null check.
		String currIndName = m_currentIndicatorColumn.getColumnName(codeSegment, usePassThru);
		String generatedKeyName = m_generatedKeyColumn.getColumnName(codeSegment, usePassThru);
		
		// This stays empty when there is no load time column, and the load time update further
		// down is skipped when it is empty.
		String ldTimeName = "";
		if (getLoadTimeColumn() != null)
			ldTimeName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);
			
		List delWorkTableList = new ArrayList();
		
		String engine = library.getEngine();
		
		// SAS tables, and SPDS tables set to DataStepModify, are updated by a data step modify.
		// Every other target gets PROC SQL update and insert statements, run through pass-thru
		// when requested.
		if (targetTableDBMSType.getDBMSTypeName().equals("SAS") || 
				(targetTableDBMSType.getDBMSTypeName().equals("SAS SPDS") && 
					getSPDSUpdateTechnique().equals("DataStepModify")))
		{
			// The indexes on the temporary update tables are generated before the modify code that
			// reads those tables.
			if (isIndexAddedToUpdateTempTable())
			{
				IWorkTable etlsCloseTable = createTempUpdateWorklTable("ETLS_CLOSE", new ArrayList(), true, false, new ArrayList());
				etlsCloseTable.getDBMSType().createIndexes2(codeSegment, etlsCloseTable, null, "");
				
				// A null type 1 list and an empty one are treated the same: no ETLS_TYPE1 table is
				// created, indexed or deleted.
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				{
					IWorkTable etlsType1Table = createTempUpdateWorklTable("ETLS_TYPE1", new ArrayList(), true, false, m_mlType1Columns);
					etlsType1Table.getDBMSType().createIndexes2(codeSegment, etlsType1Table, null, "");
				}
			}
			
			List keyColumns = new ArrayList();
			keyColumns.add(m_generatedKeyColumn);
			
			genUpdateUsingModify(keyColumns, 
									generatedKeyName,
									null,
									null,
									currIndName,
									ldTimeName,
									targetDSName,
									false,
									false,
									m_mlType1Columns,
									codeSegment,
									getCurrentIndicatorYesValue(),
									getCurrentIndicatorNoValue());
			
			// These are fixed WORK names. They are deleted only when &etls_debug is 0, so a debug
			// run keeps them for inspection.
			delWorkTableList.add("work.etls_newrcds");
			delWorkTableList.add("work.etls_match");
			delWorkTableList.add("work.etls_close");
			
			if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				delWorkTableList.add("work.etls_type1");
			
			codeSegment.addCommentLine("Delete the work tables");
			codeSegment.addSourceCode("%if &etls_debug eq 0 %then\n");
			codeSegment.addSourceCode("%do;\n\n").indent();
			codeSegment.genTableDelete(delWorkTableList).unIndent();
			codeSegment.addSourceCode("%end;\n\n");
		}
		else 
		{	
			String strWorkNew = codeSegment.getUniqueWorkTableName();
			String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
			String strWorkClose = codeSegment.getUniqueWorkTableName(60);
			String strWorkType1 = codeSegment.getUniqueWorkTableName(100);
			
			String delWorkNew = "";
			String delWorkMatch = "";
			String delWorkClose = "";
			String delWorkType1 = "";
			
			String dbmsCloseTblNameUnquoted = "";
			String dbmsMatchTblNameUnquoted = "";
			String dbmsNewRcdTblNameUnquoted = "";
			String dbmsType1TblNameUnique = "";
			
			String dbmsTempClose = "";
			String dbmsTempMatch = "";
			String dbmsTempNew = "";
			String dbmsTempType1 = "";
		
			ILibrary visualUploadLibrary = getUploadLibrary();
			ILibrary uploadLibrary = getRunTimeUploadLibrary(usePassThru, codeSegment, library);
			
			if (usePassThru)
			{
				if (useTempLibrary)
					genDBMSTempTableLibname(targetTable, codeSegment);
				
				// The close and type 1 temporary tables are keyed only on the generated key.
				List keyColumns = new ArrayList();
				keyColumns.add(m_generatedKeyColumn);
				
				// For each temporary table the unquoted name is kept, because the table name is
				// rebuilt from it further down. The name quoted with true goes into SQL, and the
				// name quoted with false is used for the delete.
				genDBMSTempCloseTable(strWorkClose, keyColumns, uploadLibrary, true, false, codeSegment);
				dbmsCloseTblNameUnquoted = strWorkClose;
				
				dbmsTempClose = dbmsCloseTblNameUnquoted;
				if (needsQuotes)
					dbmsTempClose = DBMSNamesUtil.getQuotedString(dbmsCloseTblNameUnquoted, true);
				
				strWorkClose = dbmsTempClose;
				
				String delTemp = dbmsCloseTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsCloseTblNameUnquoted, false);
				
				// Deletes go through etlstmp only when no upload library is configured and a
				// temporary library was requested. Otherwise they go through the run-time upload
				// library's libref.
				if (visualUploadLibrary == null && useTempLibrary)
					delWorkClose = "etlstmp." + delTemp;
				else
					delWorkClose = uploadLibrary.getLibref() + "." + delTemp; 
				
				genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
				dbmsMatchTblNameUnquoted = strWorkMatch;
				
				dbmsTempMatch = dbmsMatchTblNameUnquoted;
				if (needsQuotes)
					dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);
				
				strWorkMatch = dbmsTempMatch;
				
				delTemp = dbmsMatchTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
				
				if (visualUploadLibrary == null && useTempLibrary)
					delWorkMatch = "etlstmp." + delTemp;
				else
					delWorkMatch = uploadLibrary.getLibref() + "." + delTemp;
				
				genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
				dbmsNewRcdTblNameUnquoted = strWorkNew;
				
				dbmsTempNew = dbmsNewRcdTblNameUnquoted;
				if (needsQuotes)
					dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnquoted, true);
				
				strWorkNew = dbmsTempNew;
				
				delTemp = dbmsNewRcdTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnquoted, false);
				
				if (visualUploadLibrary == null && useTempLibrary)
					delWorkNew = "etlstmp." + delTemp;
				else
					delWorkNew = uploadLibrary.getLibref() + "." + delTemp;
				
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				{
					genDBMSTempType1Table(strWorkType1, keyColumns, uploadLibrary, true, false, m_mlType1Columns, codeSegment);
					dbmsType1TblNameUnique = strWorkType1;
					
					dbmsTempType1 = dbmsType1TblNameUnique;
					if (needsQuotes)
						dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
					
					strWorkType1 = dbmsTempType1;
					
					delTemp = dbmsType1TblNameUnique;
					if (needsQuotes)
						delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
					
					if (visualUploadLibrary == null && useTempLibrary)
						delWorkType1 = "etlstmp." + delTemp;
					else
						delWorkType1 = uploadLibrary.getLibref() + "." + delTemp;
				}
			}
			else
			{
				// Without pass-thru, the fixed WORK names are used. If there are no type 1
				// columns, strWorkType1 keeps its unique name, but it is referenced only when type
				// 1 columns exist.
				strWorkClose = "work.etls_close";
				strWorkMatch = "work.etls_match";
				strWorkNew = "work.etls_newrcds";
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
					strWorkType1 = "work.etls_type1";
			}
						
			
			String tempGenKey = "";
			String tempLoadTime = "";
			
			// The temporary tables carry their key and load time as ETLS_KEY and ETLS_LOADTIME.
			// They are quoted the same way as the other names in this segment.
			if (needsQuotes)
			{
				tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
				tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", usePassThru);
			}
			else
			{
				tempGenKey = "ETLS_KEY";
				tempLoadTime = "ETLS_LOADTIME";
			}
			 
			
			// Start criteria for the where clause of the update
			StringBuffer sbWhereClause = new StringBuffer();
			
			// This join condition matches a temporary row to a target row by generated key. It is
			// reused by every update below.
			String colName2 = tempGenKey; 
			sbWhereClause.append( colName2 ).append(" = ").append(generatedKeyName);		
			// End criteria for the where clause of the update		
			
			if (usePassThru)
			{
				codeSegment.addCommentLine("Update the target table using SQL pass-thru");
				
				strWorkNew = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsNewRcdTblNameUnquoted);
				strWorkMatch = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsMatchTblNameUnquoted);
				strWorkClose = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsCloseTblNameUnquoted);
				// dbmsType1TblNameUnique is empty when there are no type 1 columns, and
				// strWorkType1 is then never used.
				strWorkType1 = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsType1TblNameUnique);
			}
			else
				codeSegment.addCommentLine("Update the target table");
			
			// The quoting is applied after getTempTableName, because that call builds the name
			// from the unquoted form.
			if (needsQuotes && usePassThru)
			{
				strWorkNew = DBMSNamesUtil.getQuotedString(strWorkNew, true);
				strWorkMatch = DBMSNamesUtil.getQuotedString(strWorkMatch, true);
				strWorkClose = DBMSNamesUtil.getQuotedString(strWorkClose, true);
				strWorkType1 = DBMSNamesUtil.getQuotedString(strWorkType1, true);
			}
			
			
			codeSegment.addSourceCode("proc sql ");
			codeSegment.addSourceCode(getSQLOptions());
			codeSegment.addSourceCode(";\n").indent();
			
			codeSegment.addCommentLine("Close out existing records");
			
			String uploadSchema = "";
			
			if ( usePassThru )
			{
				//libref of upload library and connect	
				IDBMSType targetTableType = targetTableDBMSType;
				
				codeSegment.addSourceCode("connect to "+uploadLibrary.getEngine()+"\n");
				codeSegment.addSourceCode("( \n").indent();
				codeSegment.addSourceCode(uploadLibrary.getConnectionOptions());
				codeSegment.unIndent().addSourceCode("); \n");
				
				// SQL Server over ODBC gets an explicit begin transaction, which is paired with
				// the explicit commit generated before disconnect.
				if (targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType)
					codeSegment.newLine().addSourceCode("execute (begin transaction) by ODBC;").newLine(2);
				
				//Execute begin
				codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();
				// The execute begin is emitted inside the &etls_updatecnt block, so no close-out
				// statement runs when there is nothing to close.
				targetTableType.genExecuteBegin(codeSegment, targetTable, "");
				
				// The schema qualifier is used only when an upload library is configured. SPDS
				// qualifies with the libref and other engines use the database schema name. DB2
				// with a temporary library instead qualifies with SESSION below.
				if (visualUploadLibrary != null)
				{
					if (targetTable.getDBMSType().getDBMSTypeName().equals("SAS SPDS"))
						uploadSchema = uploadLibrary.getLibref();
					else
						uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
				}
			}
			else
				codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();

			codeSegment.indent().addSourceCode("update ").addSourceCode(targetDSName);

			// Table options are added only without pass-thru, because the statement is then run by
			// SAS rather than sent to the database.
			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");

			codeSegment.addSourceCode("\n").indent();

			// Teradata pass-thru names the update source in a from clause
			if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
			{
				codeSegment.addSourceCode("from ");
				if ( usePassThru && visualUploadLibrary != null )
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");

				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
			}

			codeSegment.addSourceCode("set ");
			codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue());
			
			codeSegment.newLine();
			
			codeSegment.addSourceCode("where ");
			
			StringBuffer sbKeySelectClause = new StringBuffer();
			if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
			{
				// The Teradata form names the close table in the from clause, so the join
				// condition alone selects the rows. The two unIndents balance the indents opened
				// for the update.
				codeSegment.addSourceCode(sbWhereClause).addSourceCode(" \n").unIndent().unIndent();
			}
			else
			{				
				// Other engines match through a scalar subquery on the close table. The clause is
				// kept in sbKeySelectClause for reuse by the load time update.
				sbKeySelectClause.append(generatedKeyName).append(" = (\n").append(codeSegment.getIndentString());

				sbKeySelectClause.append("select ").append(tempGenKey).append("\n").
						append(codeSegment.getIndentString()).append(codeSegment.getIndentString()).append("from ");

				if (usePassThru && visualUploadLibrary != null)
					sbKeySelectClause.append(uploadSchema).append(".");
				else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
					sbKeySelectClause.append("SESSION.");

				sbKeySelectClause.append(strWorkClose).append("\n").append(codeSegment.getIndentString()).
						append(codeSegment.getIndentString());

				sbKeySelectClause.append("where ").append(sbWhereClause.toString());
				sbKeySelectClause.append(" )\n");

				codeSegment.addSourceCode(sbKeySelectClause).unIndent();
			}
			
			// Pass-thru statements are closed by genExecuteEnd. Otherwise the statement ends with
			// a semicolon and the return code is set from &sqlrc.
			if ( usePassThru )
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else
			{
				codeSegment.addSourceCode(";\n");			
				codeSegment.unIndent().genRCSetCall("&sqlrc");
			}
			
			// Add the load time update to the proc
			if (ldTimeName.length() > 0)
			{
				codeSegment.addCommentLine("Update the load time column");
				
				if ( usePassThru )
					targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
								
				codeSegment.addSourceCode("update ").addSourceCode(targetDSName);

				if (sTargetOptions.length() > 0 && !usePassThru)
					codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");

				codeSegment.addSourceCode("\n").indent();
				
				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
				{
					codeSegment.addSourceCode("from ");
					if ( usePassThru && visualUploadLibrary != null )
						codeSegment.addSourceCode(uploadSchema).addSourceCode(".");

					codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
				}

				codeSegment.addSourceCode("set ").addSourceCode(ldTimeName);
				
				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					codeSegment.addSourceCode(" = \n");
				else
					codeSegment.addSourceCode(" = (\n");

				codeSegment.indent();

				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					codeSegment.addSourceCode(tempLoadTime).addSourceCode("\n");
				else
				{
					codeSegment.addSourceCode("select ").addSourceCode(tempLoadTime).addSourceCode("\n").indent().
							addSourceCode("from ");			

					if ( usePassThru && visualUploadLibrary != null )
						codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
					else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
						codeSegment.addSourceCode("SESSION.");

					codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
				}

				codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
				
				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					codeSegment.addSourceCode(" \n").unIndent().unIndent();
				else
					codeSegment.addSourceCode(" )\n").unIndent().unIndent().addSourceCode( "where ").addSourceCode(sbKeySelectClause ).unIndent();

				if ( usePassThru )
					targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				else
				{
					codeSegment.addSourceCode(";\n\n");
					codeSegment.genRCSetCall("&sqlrc");
				}
			}
			// This closes the &etls_updatecnt block. When the count is 0, only a message is
			// written.
			codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent();
			codeSegment.genPercentPutStatement("No target table update records were found. The target table was not modified.");
			codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
			
			if ( m_mlType1Columns != null && m_mlType1Columns.size() > 0 )
			{
				codeSegment.addCommentLine("Update the the type 1 column");
				codeSegment.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();
				
				// One update statement is generated per type 1 column, and under pass-thru each
				// one has its own execute begin and end.
				for (int index = 0; index < m_mlType1Columns.size(); index++)
				{
					IColumn column = (IColumn)m_mlType1Columns.get(index);
					
					String sColumnName = "";
					if ( usePassThru )
					{
						targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
						// Under pass-thru, the name comes from the quoting flag rather than from
						// the code segment, since it is sent to the database as is.
						sColumnName = column.getColumnName(needsQuotes, true);
					}
					else
						sColumnName = column.getColumnName(codeSegment);
					
					codeSegment.addSourceCode("update ").addSourceCode(targetDSName);

					if (sTargetOptions.length() > 0 && !usePassThru)
						codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");

					codeSegment.addSourceCode("\n").indent();

					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					{
						codeSegment.addSourceCode("from ");
						if ( usePassThru && visualUploadLibrary != null )
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");

						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
					}

					codeSegment.addSourceCode("set ").addSourceCode(sColumnName);

					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
						codeSegment.addSourceCode(" = \n");
					else
						codeSegment.addSourceCode(" = (\n");

					codeSegment.indent();

					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
						codeSegment.addSourceCode(strWorkType1).addSourceCode(".").addSourceCode(sColumnName).addSourceCode("\n");
					else
					{
						codeSegment.addSourceCode("select ").addSourceCode(sColumnName).addSourceCode("\n").indent();

						codeSegment.addSourceCode("from ");			

						if ( usePassThru && visualUploadLibrary != null )
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
						else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
							codeSegment.addSourceCode("SESSION.");

						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
					}

					codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
					
					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
						codeSegment.addSourceCode(" \n").unIndent().unIndent();
					else
					{
						codeSegment.addSourceCode(" )\n").unIndent().unIndent();
						// The where exists limits the update to target rows that have a type 1
						// row. Without it, every other row would have the column set to null by
						// the empty subquery.
						codeSegment.addSourceCode("where exists ( select * \n").indent().indent().addSourceCode("from ");
												
						if ( usePassThru && visualUploadLibrary != null )	
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
						else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
							codeSegment.addSourceCode("SESSION.");

						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n").
								addSourceCode("where ").addSourceCode(sbWhereClause).addSourceCode(")").unIndent().unIndent();
					}
						
					if ( usePassThru )
						targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
					else
					{
						codeSegment.addSourceCode(";\n\n");
						codeSegment.genRCSetCall("&sqlrc");
						
					}
				}
				
				// This closes the &etls_type1cnt block opened above the loop.
				codeSegment.unIndent().unIndent().unIndent().addSourceCode("%end;\n%else %do;\n\n").indent();
				codeSegment.genPercentPutStatement("No target table type1 records were found. The target table was not modified.");
				codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n");
			}
			
			// Both lists are built from the target table's columns in the same order, so the
			// insert column list and the select list line up.
			String selectList = codeSegment.makeColumnList(targetTable, true, "   ", usePassThru, ",", "", needsQuotes, "");
			String colList = codeSegment.makeColumnList(targetTable, false, "", usePassThru, ",", "", needsQuotes, "");
			
			codeSegment.addCommentLine("Insert the new matching records");
			// The matching-records insert has no else branch, so a count of 0 produces no message.
			codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
			
			if ( usePassThru )
				targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			
			codeSegment.addSourceCode("insert into ").addSourceCode(targetDSName).addSourceCode("\n").indent();

			codeSegment.addSourceCode("( ");

			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(", \n");	

			codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

			codeSegment.addSourceCode("Select ").addSourceCode(selectList).addSourceCode("\n").indent();

			codeSegment.addSourceCode("from ");

			if ( usePassThru && visualUploadLibrary != null )
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
				codeSegment.addSourceCode("SESSION.");

			codeSegment.addSourceCode(strWorkMatch).unIndent();		

			if ( usePassThru )
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else 
			{
				codeSegment.addSourceCode(";\n\n");	
				codeSegment.genRCSetCall("&sqlrc");
			}

			codeSegment.unIndent().addSourceCode("%end;\n\n");
			
			
			codeSegment.addCommentLine("Insert the new dimension records");
			// New dimension rows are inserted after the close-out and matching inserts, inside the
			// same PROC SQL step.
			codeSegment.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n").indent();
			
			
			if ( usePassThru )
				targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			
			
			codeSegment.addSourceCode("insert into ").addSourceCode(targetDSName).addSourceCode("\n").indent();

			codeSegment.addSourceCode("( ");

			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(", \n");

			codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

			codeSegment.addSourceCode("select ").addSourceCode(selectList).addSourceCode("\n").indent();

			codeSegment.addSourceCode("from ");

			if ( usePassThru && visualUploadLibrary != null )
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
				codeSegment.addSourceCode("SESSION.");

			codeSegment.addSourceCode(strWorkNew).unIndent();

			if ( usePassThru )
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else 
			{
				codeSegment.addSourceCode(";\n\n");
				codeSegment.genRCSetCall("&sqlrc");
			}

			codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent();
			codeSegment.genPercentPutStatement("No new dimensions were found. The target table was not modified.");				
			codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
			
			// For SQL Server over ODBC, the commit ends the transaction begun after connect.
			// Commit and disconnect must both come before quit.
			if ( usePassThru )
			{				
				if ( targetTableDBMSType instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType )
					targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, "execute (commit) by ODBC;");
				else
					targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, "");				
				
				codeSegment.newLine();
				targetTableDBMSType.genDisconnect(codeSegment, targetTable);
			}
			
			codeSegment.unIndent().addSourceCode("quit;\n\n");		
			
			// The pass-thru temporary tables are deleted whether or not debug is on. etlstmp is
			// cleared only under the same condition that routed their deletes through it.
			if ( usePassThru )
			{	
				delWorkTableList.add(delWorkNew);
				delWorkTableList.add(delWorkMatch);
				delWorkTableList.add(delWorkClose);
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
					delWorkTableList.add(delWorkType1);
				
				codeSegment.addCommentLine("Delete the work tables");
				codeSegment.genTableDelete(delWorkTableList);
				
				if (visualUploadLibrary == null && useTempLibrary)
					codeSegment.addCommentLine("Clear the temporary upload library").addSourceCode("libname ").addSourceCode("etlstmp").addSourceCode(" clear;\n\n");
			}
			
			// The list is reset so that the fixed WORK tables are deleted under the &etls_debug
			// check on both the pass-thru and non-pass-thru paths.
			delWorkTableList.clear();
			delWorkTableList.add("work.etls_newrcds");
			delWorkTableList.add("work.etls_match");
			delWorkTableList.add("work.etls_close");
			if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				delWorkTableList.add("work.etls_type1");
			
			codeSegment.addCommentLine("Delete the work tables");
			codeSegment.addSourceCode("%if &etls_debug eq 0 %then\n");
			codeSegment.addSourceCode("%do;\n\n").indent();
			codeSegment.genTableDelete(delWorkTableList).unIndent();
			codeSegment.addSourceCode("%end;\n\n");
		}
	}
	
	
}
