package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRPCType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRType;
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

/**
 * Transform model for a slowly changing dimension type 2. Generates the
 * target table update code and removes unused mappings during cleanup.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel {

	/** columns used to compute the data, or "digest," value */
	private List m_mlDigestColumns;
	
	/** Generated key column. */
	private IColumn m_generatedKeyColumn;
	
	/**	Maximum surrogate key column for special surrogate key processing */
	private IColumn m_maxKeyColumn;
	
	/** Type 1 columns */
	private List m_mlType1Columns;
	
	
	/**
	 * Generates the code to update the target table from the work tables for
	 * a slowly changing dimension type 2.
	 * 
	 * <b>Throws:</b> MdException
	 * <br/><b>Throws:</b> RemoteException
	 * <br/><b>Throws:</b> BadServerDefinitionException
	 * <br/><b>Throws:</b> CodegenException
	 * <br/><b>Throws:</b> ServerException
	 * <br/><b>Throws:</b> BadLibraryDefinitionException
	 * @param usePassThru
	 * @param useTempLibrary
	 * @param targetTable
	 * @param codeSegment
	 */
	protected void genVersNumUpdateTargetTable(boolean usePassThru, boolean useTempLibrary, IPhysicalTable targetTable, ICodeSegment codeSegment) 
		throws MdException, RemoteException, BadServerDefinitionException, CodegenException, ServerException, BadLibraryDefinitionException {

			codeSegment.addSectionComment("Start of target table update");

			boolean needsQuotes = codeSegment.isQuoting();
			// get the full name of the dimension table
			String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
			
			ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
						
			IDBMSType targetTableDBMSType = targetTable.getDBMSType();

			ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false); 
			String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());
			
			// get the load time name
			String ldTimeName = "";
			if (getLoadTimeColumn() != null) {
				ldTimeName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);				
			}
			
			List delWorkTableList = new ArrayList();
			String engine = library.getEngine();
			// Plain SAS tables, and SPDS tables set to the DataStepModify technique, are updated
			// by a data step modify keyed on the generated key. Every other target gets PROC SQL
			// inserts and updates, either native or pass-thru.
			if (targetTableDBMSType.getDBMSTypeName().equals("SAS") || (targetTableDBMSType.getDBMSTypeName().equals("SAS SPDS") && getSPDSUpdateTechnique().equals("DataStepModify"))) {
				List keyColumns = new ArrayList();
				keyColumns.add(m_generatedKeyColumn);
				String genKeyName =m_generatedKeyColumn.getColumnName(codeSegment);
				genUpdateUsingModify(keyColumns, genKeyName, null, null, null, ldTimeName, targetDSName, false,  true, m_mlType1Columns, codeSegment, getCurrentIndicatorYesValue(),getCurrentIndicatorNoValue());
				
				delWorkTableList.add("work.etls_newrcds");
				delWorkTableList.add("work.etls_match");
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					delWorkTableList.add("work.etls_type1");
				}
		
				// Work tables are deleted only when &etls_debug is 0, so a debug run keeps them
				// for inspection.
				codeSegment.addCommentLine("Delete the work tables")
						.addSourceCode("%if &etls_debug eq 0 %then\n")
						.addSourceCode("%do;\n\n")
						.indent()
						.genTableDelete(delWorkTableList).unIndent()
						.addSourceCode("%end;\n\n");
			} else {
				//
				// Work table names for when not updating with a data step.
				//
				String strWorkNew = codeSegment.getUniqueWorkTableName();
				// Each work table gets its own unique-name call, so the match, new-record and type
				// 1 tables never share a name.
				String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
				String strWorkType1 = codeSegment.getUniqueWorkTableName(100);
				String delWorkNew = "";	//used for removing the unique work tables
				String delWorkMatch = "";
				String delWorkType1 = "";
				String dbmsMatchTblNameUnquoted = "";
				String dbmstNewRcdTblNameUnquoted = "";
				String dbmsType1TblNameUnique = "";

				ILibrary visualUploadLibrary  = getUploadLibrary();

				// get the upload library based on step definition
				ILibrary uploadLibrary =null;
				// The run-time upload library comes from the step definition and can differ from
				// the library chosen in the UI. The pass-thru code connects through it and uses
				// its libref.
				uploadLibrary = getRunTimeUploadLibrary(usePassThru,codeSegment,library);

				if (usePassThru) {
					//pass through version
					if (useTempLibrary(codeSegment)){
						genDBMSTempTableLibname(targetTable, codeSegment);
					} else {
						uploadLibrary.genAccessPath(codeSegment);
					}
					//first build the matching records based on new or changed
					genDBMSTempMatchOrNewRecordsTable(strWorkMatch,true,uploadLibrary, codeSegment);
					// The unquoted name is kept for getTempTableName further down. The quoted form
					// made here is replaced there when pass-thru is on.
					dbmsMatchTblNameUnquoted = strWorkMatch;
					String dbmsTempMatch= dbmsMatchTblNameUnquoted;
					if (needsQuotes) {
						dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);
					}
					strWorkMatch = dbmsTempMatch;
					String delTemp = dbmsMatchTblNameUnquoted;
					if (needsQuotes){
						// Quoting with false gives the form used after a SAS libref in the delete
						// list. Quoting with true, above, gives the form used inside pass-thru
						// SQL.
						delTemp=DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
					}
				
					// The etlstmp libref is used only when no upload library was picked in the UI
					// and the temporary library is in use. Otherwise the upload library's own
					// libref is used.
					if (visualUploadLibrary==null&&useTempLibrary){
						//If running temp upload lib then we will read the work table from the etlstmp library
						delWorkMatch="etlstmp."+delTemp;
					}
				 	else{
						delWorkMatch = uploadLibrary.getLibref()+"."+delTemp;
				 	}
					//now build the new records
					genDBMSTempMatchOrNewRecordsTable(strWorkNew,false,uploadLibrary, codeSegment);
					dbmstNewRcdTblNameUnquoted = strWorkNew;
					String dbmsTempNew= dbmstNewRcdTblNameUnquoted;
					if (needsQuotes) {
						dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmstNewRcdTblNameUnquoted, true);
					}
					strWorkNew = dbmsTempNew;
					delTemp = dbmstNewRcdTblNameUnquoted;
					if (needsQuotes){
						delTemp=DBMSNamesUtil.getQuotedString(dbmstNewRcdTblNameUnquoted, false);
					}
					if (visualUploadLibrary==null&&useTempLibrary){
						//If running temp upload lib then we will read the work table from the etlstmp library
						delWorkNew="etlstmp."+delTemp;
					}
					else{
						delWorkNew = uploadLibrary.getLibref()+"."+delTemp;
				 	}
	
					if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
						List keyColumns = new ArrayList();
						keyColumns.add(m_generatedKeyColumn);
						genDBMSTempType1Table(strWorkType1, keyColumns, uploadLibrary, true,false,m_mlType1Columns, codeSegment);
						dbmsType1TblNameUnique = strWorkType1;
						String dbmsTempType1= dbmsType1TblNameUnique;
						if (needsQuotes) {
							dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
						}
						strWorkType1 = dbmsTempType1;
						delTemp = dbmsType1TblNameUnique;
						if (needsQuotes){
							delTemp=DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
						}
						if (visualUploadLibrary==null&&useTempLibrary){
							//If running temp upload lib then we will read the work table from the etlstmp library
							delWorkType1="etlstmp."+delTemp;
						}
						else{
							delWorkType1 = uploadLibrary.getLibref()+"."+delTemp;
					 	}
					}

					
				}else{
					//not a pass through version
					strWorkMatch="work.etls_match";
					strWorkNew ="work.etls_newrcds";
					if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
						strWorkType1 ="work.etls_type1";
					}
				}

				if (usePassThru) {
					codeSegment.addCommentLine("Update the target table using SQL pass-thru");
					// These names are rebuilt from the unquoted names, so any quoting applied
					// earlier is dropped. Quoting is applied again just below.
					strWorkNew = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmstNewRcdTblNameUnquoted);
					strWorkMatch = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsMatchTblNameUnquoted);
					strWorkType1 = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsType1TblNameUnique);
				} else {
					//comment that non pass thru
					codeSegment.addCommentLine("Update the target table");
				}
				if (needsQuotes && usePassThru) {
					strWorkNew = DBMSNamesUtil.getQuotedString(strWorkNew, true);
					strWorkMatch = DBMSNamesUtil.getQuotedString(strWorkMatch, true);
					strWorkType1 = DBMSNamesUtil.getQuotedString(strWorkType1, true);
				}
	

				// A single PROC SQL block holds every insert and update. It closes with the quit
				// after the commit and disconnect.
				codeSegment.addSourceCode("proc sql ")
					.addSourceCode(getSQLOptions())
					.addSourceCode(";\n")
					.indent();
					
				String uploadSchema = "";
	
				if (usePassThru) {
					// A schema prefix is written only for an upload library chosen in the UI. For
					// SPDS the libref serves as the schema.
					if (visualUploadLibrary != null) {
						if (targetTable.getDBMSType().getDBMSTypeName().equals("SAS SPDS")) {
							uploadSchema = uploadLibrary.getLibref();
						} else {
							uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
						}
					}
					codeSegment
						.addSourceCode("connect to ")
						.addSourceCode(uploadLibrary.getEngine())
						.addSourceCode("\n").addSourceCode("( \n")
						.indent();
					codeSegment.addSourceCode(uploadLibrary.getConnectionOptions());
					codeSegment.unIndent().addSourceCode("); \n");

					// SQL Server over ODBC gets an explicit transaction here. It is closed by the
					// ODBC commit emitted after all statements.
					if (targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
						codeSegment.newLine().addSourceCode("execute (begin transaction) by ODBC;").newLine(2);				
					}
					
					// Each statement is guarded by a count macro variable (&etls_matchcnt,
					// &etls_newcnt, &etls_type1cnt). The code run before this must set those
					// variables.
					codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
					
					targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
				} else {
					codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
				}

				// get the column list
				String selectList = codeSegment.makeColumnList(targetTable, true, "   ", usePassThru, ",", "",
						needsQuotes, "");
				// Both lists come from the same target table in the same order, so each selected
				// value lands in the matching insert column.
				String colList = codeSegment.makeColumnList(targetTable, false, "", usePassThru, ",", "", needsQuotes,
						"");

				//
				// Create the Insert query for the new records
				//
				codeSegment.addCommentLine("Insert the new matching records")
						.addSourceCode("insert into ").addSourceCode(targetDSName)
						.addSourceCode("\n").indent().addSourceCode("( ");
				
				// Target table options are SAS data set options. They are written only into native
				// SAS SQL, never into pass-thru SQL sent to the DBMS.
				if (sTargetOptions.length() > 0 && !usePassThru) {
				    codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(", \n");
				}

				codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
						.addSourceCode("Select ").addSourceCode(selectList)
						.addSourceCode("\n").indent()
						.addSourceCode("from ");
	
				//if user chooses pass thru from a different schema than the main table then
				//append the schema here.
				if (usePassThru && visualUploadLibrary != null) {
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				}else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
					// For a DB2 target using the temporary library, the work tables are referenced
					// under the SESSION schema.
					codeSegment.addSourceCode("SESSION.");
				}
				
				codeSegment.addSourceCode(strWorkMatch)
						.unIndent(2);

				
				// Pass-thru statements are wrapped by genExecuteBegin/genExecuteEnd. Native SQL
				// ends each statement with a semicolon and records &sqlrc after it.
				if (usePassThru) {
					targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				} else {
					codeSegment.addSourceCode(";\n\n");
					codeSegment.genRCSetCall("&sqlrc");
				}
				
				codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent()
						.genPercentPutStatement("=No new dimensions were found. The target table was not modified.")
						.unIndent().addSourceCode("%end;\n\n");
	
				//
				// Create the Insert query for the new dimension members records
				//
				codeSegment.addCommentLine("Insert the new dimension records")
						.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n")
						.indent();
				
				if (usePassThru) {
					 targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
				}
					 
				codeSegment.addSourceCode("insert into ").addSourceCode(targetDSName)
						.addSourceCode("\n").indent().addSourceCode("( ");
					
				if (sTargetOptions.length() > 0 && !usePassThru) {
				    codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(", \n");
				}
					
				codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
						.addSourceCode("select ").addSourceCode(selectList)
						.addSourceCode("\n").indent()
						.addSourceCode("from ");
				
				//if user chooses pass thru from a different schema than the main table then
				//append the schema here.
				if (usePassThru && visualUploadLibrary != null) {
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				} else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
					codeSegment.addSourceCode("SESSION.");
				}
	
				codeSegment.addSourceCode(strWorkNew).unIndent(2);
				
				if (usePassThru) {
					targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				} else {
					codeSegment.addSourceCode(";\n\n");
					codeSegment.genRCSetCall("&sqlrc");
				}
	
				codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent()
						.genPercentPutStatement("No new dimensions were found. The target table was not modified.")
						.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
	
				//
				// Update the type one columns in the query for the work table records
				//
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					codeSegment.addCommentLine("Update the the type 1 column")
							.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n")
							.indent();
	
					// Each type 1 column gets its own update statement, and each statement joins
					// on the generated key.
					for (int index = 0; index < m_mlType1Columns.size(); index++) {
	
						IColumn column = (IColumn) m_mlType1Columns.get(index);
		
						String sColumnName = "";
	
						if (usePassThru) {
							targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
							sColumnName = column.getColumnName(needsQuotes,true);
						} else {
							sColumnName = column.getColumnName(codeSegment);
						}
	
						String tempGenKey = "";
						if (needsQuotes) {
							// The where clause compares ETLS_KEY, left unqualified, with the
							// target's generated key column. The name is quoted only when the
							// segment quotes names.
							tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
						}else{
							tempGenKey ="ETLS_KEY";
						}
						String generatedKeyName = m_generatedKeyColumn.getColumnName(codeSegment,usePassThru);
						
						StringBuffer sbWhereClause = new StringBuffer();
						sbWhereClause.append(tempGenKey).append(" = ").append(
								generatedKeyName );
		
						codeSegment.addSourceCode("update ").addSourceCode(targetDSName);
						if (sTargetOptions.length() > 0 && !usePassThru) {
						    codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
						}
						codeSegment.addSourceCode("\n").indent();
		
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode("from ");
							
							// if we're using a visual upload library, 
							// get its database schema and prepend it
							if (usePassThru && visualUploadLibrary != null) {
								codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
							}
							
							codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
						}
		
						codeSegment.addSourceCode("set ").addSourceCode(sColumnName);
		
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode(" = \n");						
						} else {
							// For other engines, the value comes from a scalar subquery.
							codeSegment.addSourceCode(" = (\n");
						}
		
						codeSegment.indent();
		
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode(strWorkType1).addSourceCode(".").addSourceCode(sColumnName).addSourceCode("\n");
						} else {
							codeSegment.addSourceCode("select ").addSourceCode(sColumnName)
								.addSourceCode("\n").indent()
								.addSourceCode("from ");
							
							// if we're using a visual upload library, 
							// get its database schema and prepend it
							if (usePassThru && visualUploadLibrary != null) {
								codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
							} else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
								codeSegment.addSourceCode("SESSION.");
							}
							
							codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
						}
						codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
						
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode(" \n").unIndent().unIndent();
						} else {
							// The exists test limits the update to target rows that have a
							// matching key in the type 1 table. Without it, the scalar subquery
							// would set unmatched rows to null.
							codeSegment.addSourceCode(" )\n").unIndent().unIndent();
							codeSegment.addSourceCode("where exists ( select 1 \n")
							.indent().indent()
							.addSourceCode("from ");
		
							// if we're using a visual upload library, get its database schema and prepend it
							if (usePassThru && visualUploadLibrary != null) {
								codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
							}else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
								codeSegment.addSourceCode("SESSION.");
							}
	
							codeSegment.addSourceCode(strWorkType1).addSourceCode("\n")
									.addSourceCode("where ").addSourceCode(sbWhereClause)
									.addSourceCode(")")
									.unIndent().unIndent();
						}
						
						if (usePassThru) {
							targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
						} else {
							codeSegment.addSourceCode(";\n\n");
							codeSegment.genRCSetCall("&sqlrc");
						}
					}
	
					// This closes the %do block opened for &etls_type1cnt before emitting the
					// %else branch.
					codeSegment.unIndent().unIndent().unIndent()
							.addSourceCode("%end;\n%else %do;\n\n").indent()
							.genPercentPutStatement("No target table type1 records were found. The target table was not modified.")
							.addSourceCode("\n").unIndent().addSourceCode("%end;\n");
				}

				// Commit and disconnect are emitted inside PROC SQL, before quit, and only for
				// pass-thru.
				if (usePassThru) {
					// ODBC SQL Server connections commit with an explicit ODBC execute statement
					if (targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
						targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, "execute (commit) by ODBC;"); 
					} else {
						targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, ""); 
					}
					targetTableDBMSType.genDisconnect(codeSegment, targetTable);
				}
	
				codeSegment.unIndent().addSourceCode("quit;\n\n");
				
				if (usePassThru) {
					
					// Pass-thru work tables live in the upload or temporary library. They are
					// deleted without the &etls_debug guard.
					delWorkTableList.add(delWorkNew);
					delWorkTableList.add(delWorkMatch);
					if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
						delWorkTableList.add(delWorkType1);
					}
					//clear out the unique work tables
	
					codeSegment.addCommentLine("Delete the work tables")
					.genTableDelete(delWorkTableList);
	
					// The etlstmp libref is cleared only in the case where it was used for the
					// delete names above.
					if (visualUploadLibrary==null&&useTempLibrary){
						//clear out temp libref
						codeSegment.addCommentLine("Clear the temporary upload library")
						.addSourceCode("libname ").addSourceCode("etlstmp")
						.addSourceCode(" clear;\n\n");
					}
	
	
				}
				
				// The list is reused. The fixed WORK tables are deleted under the debug guard in
				// every SQL case, in addition to any pass-thru tables.
				delWorkTableList.clear();
				
				delWorkTableList.add("work.etls_newrcds");
				delWorkTableList.add("work.etls_match");
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					delWorkTableList.add("work.etls_type1");
				}
		
				codeSegment.addCommentLine("Delete the work tables")
						.addSourceCode("%if &etls_debug eq 0 %then\n")
						.addSourceCode("%do;\n\n")
						.indent()
						.genTableDelete(delWorkTableList).unIndent()
						.addSourceCode("%end;\n\n");
				}
			}
			

	/**
	 * Performs cleanup on the mappings and removes any extra mappings that are
	 * not specified in the user interface, such as the version number and
	 * current record indicator if the user did not choose those options.
	 */
	@Override
	protected void cleanupMappings() {
		// The base cleanup runs first, and the SCD type 2 specific mappings are pruned afterwards.
		super.cleanupMappings();

		// remove the current indicator target mapping if it is not tracked
		if (isTrackChangesByCurrentIndicator() == false) {
			IMapping currentIndicatorMapping = findTargetMapping("SCD2_CurrentIndicator");
			if (currentIndicatorMapping != null) {
				removeMapping(currentIndicatorMapping);
			}
		}

		// remove the version number target mapping if it is not tracked
		if (isTrackChangesByVersionNumber() == false) {
			IMapping versionNumberMapping = findTargetMapping("SCD2_Version");
			if (versionNumberMapping != null) {
				removeMapping(versionNumberMapping);
			}
		}
		
		// The digest and type 1 column lists are not null-checked here, so both must be set before
		// cleanup runs.
		if (m_mlDigestColumns.size() == 0) {
			//remove digest columns target mapping
			IMapping digestColumnsMapping = findTargetMapping("SCD2_DIGESTVARS");
			if (digestColumnsMapping != null) {
				removeMapping(digestColumnsMapping);
			}
		}
		
		if (m_mlType1Columns.size() == 0) {
			IMapping type1Mapping = findTargetMapping("SCD2_Type1Columns");
			if (type1Mapping != null) {
				removeMapping(type1Mapping);
			}
		}
		
		// A null expression and an empty expression both count as no user-written key expression.
		String newRecordGenKeyExpression = this.getNewRecordGenKeyExpressionText();
		// remove the new record generated key mapping if a user transform was not used
		if (newRecordGenKeyExpression == null || newRecordGenKeyExpression.length() == 0) {
			IMapping newRecordGenKeyMapping = findTargetMapping("SCD2_NewSurrogateKey");		
			if (newRecordGenKeyMapping != null) {
				removeMapping(newRecordGenKeyMapping);
			}
		}
		
		String changedRecordGenKeyExpression = this.getChangedRecordGenKeyExpressionText();
		// remove changed record generated key mapping if a user transform was not used
		if (changedRecordGenKeyExpression == null || changedRecordGenKeyExpression.length() == 0) {
			IMapping changedRecordGenKeyMapping = findTargetMapping("SCD2_ChangeSurrogateKey");		
			if (changedRecordGenKeyMapping != null) {
				removeMapping(changedRecordGenKeyMapping);
			}
		}
		
		// remove the system maxkeygenerator mapping IF:
		//	1. the maxkey and generated key columns are the same
		//	2. AND the max key generator user written code is not used
		if (m_maxKeyColumn == m_generatedKeyColumn) {
			boolean maxKeyTransformExists = isUseMaxKeyUserWrittenCode();
			// The max-key mapping is kept whenever user-written max-key code is in use, even if
			// the columns are the same.
			if (maxKeyTransformExists == false) {
				IMapping maxKeyMapping = findTargetMapping("SCD2_MaxKeyGenerator");
				if (maxKeyMapping != null) {
					removeMapping(maxKeyMapping);
				}
			}
		}		
	}

}
