/*
 * Generates the SAS code for the last stage of a slowly changing dimension load. That stage closes
 * changed target rows, rewrites type 1 columns, inserts matched and brand-new rows, and then drops
 * the temporary tables. All output goes into the ICodeSegment passed to genDateUpdateTargetTable.
 * For a Base SAS target the work is handed to genUpdateUsingModify. For any other target a proc
 * sql block is written that runs either locally or through pass-thru execute blocks against the
 * DBMS. The four private fields are shared settings that the method reads: the SQL options string,
 * the temp-index flag, and the From/To date columns. Both date columns must be set before the
 * method is called, because it dereferences them without a null check.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.SASType;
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
 * Abstract base that keeps the settings shared by SCD loaders and writes the target-table update
 * step; subclasses implement ISCDTransformModel and reach the loader machinery through
 * AbstractLoaderTransform.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements
        ISCDTransformModel {

    /**
     * SQL options to be used with proc SQL.
     */
    private String m_sSQLOptions;

    /**
     * Add an index to the temporary update tables.
     */
    private boolean m_bTempUpdateTblIndex;

    /**
     * The From Date column.
     */
    private IColumn m_fromDateColumn;

    /**
     * The column used as a To Date.
     */
    private IColumn m_toDateColumn;

    /*
     * Generates the code that closes changed records, updates type 1 columns
     * and inserts the new records into the target table.
     */
    protected void genDateUpdateTargetTable(
            List keyColumns,
            boolean usePassThru,
            IColumn generatedKeyCol,
            boolean isRetainedKey,
            IColumn currentIndColumn,
            List lType1Columns,
            ICodeSegment codeSegment)
            throws CodegenException, 
                   MdException, RemoteException, BadLibraryDefinitionException, ServerException, BadServerDefinitionException {
        // Writes the whole target update for one load. getDataTargets() must return at least one
        // element, and the first must be an IPhysicalTable. keyColumns holds IColumn objects (the
        // natural keys). generatedKeyCol, currentIndColumn and lType1Columns may be null; a null
        // or empty type 1 list turns off every type 1 step.
        codeSegment.addSectionComment("Start of target table update");

        // Get the target table name.
        IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
        // The target name is quoted according to the pass-thru flag, and this one string is used
        // as the target of every update and insert statement written below.
        String sTargetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);

        // Get the target table options
        ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
        // Table options are resolved for the current server. Further down they are emitted only on
        // the non-pass-thru path, because pass-thru statements go to the DBMS as they are.
        String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());
        // The alias is whatever follows the first dot. For example "dwlib.customer_dim" gives
        // "customer_dim", and "a.b.c" gives "b.c". A name with no dot leaves the alias empty, so
        // target columns in the where clause are left unqualified.
        int dotLoc = sTargetDSName.indexOf(".");
        String sTableAlias = "";
        if (dotLoc > -1) {
            sTableAlias = sTargetDSName.substring(dotLoc + 1);
        }

        // This library supplies the engine name tested later (TERADATA, DB2…). It also serves as
        // the fallback upload library when pass-thru runs without a temporary library.
        ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());

        // The segment's quoting setting decides whether temp table names, temp column names and
        // target column names are wrapped in quotes throughout the method.
        boolean needsQuotes = codeSegment.isQuoting();
        // Get the To Date column.
        String sToDateColumnName = m_toDateColumn.getColumnName(codeSegment, usePassThru);

        // Get the From Date column
        String sFromDateColumnName = m_fromDateColumn.getColumnName(codeSegment, usePassThru);

        // Get the generated key column
        String sGeneratedKeyColumnName = "";
        // When there is no generated key, hasGeneratedKey stays false and the key name stays
        // empty; the where clause then joins on the natural keys plus the From Date.
        boolean hasGeneratedKey = false;
        if (null != generatedKeyCol) {
            hasGeneratedKey = true;
            sGeneratedKeyColumnName = generatedKeyCol.getColumnName(codeSegment, usePassThru);
        }

        // Get the load time column. If there is no load time column,
        // the sLoadTimeColumnName will be blank.
        String sLoadTimeColumnName = "";
        // The load time column is optional. If it is absent the name stays empty, and the empty
        // length later skips the whole load-time update block.
        if (null != getLoadTimeColumn()) {
            sLoadTimeColumnName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);
        }


        // Collects the names of the tables to drop. In the non-SAS branch it is filled twice:
        // first with DBMS temp tables, then, after a clear, with the local SAS work tables.
        List lDeleteWorkTables = new ArrayList();

        // The target's DBMS type decides the strategy. A SASType target takes the modify path;
        // anything else takes the proc sql update/insert path.
        IDBMSType targetDBMSType = targetTable.getDBMSType();
        // The engine string is compared case-insensitively with "TERADATA" and by prefix with
        // "DB2". This matters because the library's engine name may not be upper case.
        String engine = library.getEngine();
        // Base SAS branch. The close table and the optional type 1 table are ordinary work tables,
        // and the row changes themselves are written by genUpdateUsingModify.
        if (targetDBMSType instanceof SASType) {

            // The target table is a Base SAS table, so the update is done
            // with the local work tables "work.tablename".

            // The temporary table does not yet contain indexes, so create them.
            if (m_bTempUpdateTblIndex) {
                // Builds a description of the ETLS_CLOSE work table from the key columns and the
                // key flags, with an empty type 1 list. Its DBMS type then writes the index
                // creation code for it. This only happens when m_bTempUpdateTblIndex is set.
                IWorkTable closeTable =
                        createTempUpdateWorklTable("ETLS_CLOSE",
                                                   keyColumns,
                                                   hasGeneratedKey,
                                                   isRetainedKey,
                                                   new ArrayList());
                closeTable.getDBMSType().createIndexes2(codeSegment,
                                                        closeTable,
                                                        null,
                                                        "");

                // The type 1 work table is described and indexed only when type 1 columns exist; a
                // null list and an empty list both skip it.
                if (null != lType1Columns && lType1Columns.size() > 0) {
                    IWorkTable type1Table =
                            createTempUpdateWorklTable("ETLS_TYPE1",
                                                       keyColumns,
                                                       hasGeneratedKey,
                                                       isRetainedKey,
                                                       lType1Columns);

                    type1Table.getDBMSType().createIndexes2(codeSegment,
                                                            type1Table,
                                                            null,
                                                            "");

                }
            }

            // Now we must generate the logic for the table update.
            List lTargetKeyCols = new ArrayList();
            // Picks the columns that identify one target row. With no generated key this is the
            // natural keys plus the From Date. With a generated key it is the key alone, with the
            // From Date added if keys are retained. Example: keys [CUST_ID] with no generated key
            // gives [CUST_ID, FromDate] and needFromDate=true. A retained generated key SK gives
            // [SK, FromDate].
            boolean needFromDate = false;
            if (null == generatedKeyCol) {
                lTargetKeyCols.addAll(keyColumns);
                lTargetKeyCols.add(m_fromDateColumn);
                needFromDate = true;
            } else {
                lTargetKeyCols.add(generatedKeyCol);
                if (isRetainedKey) {
                    lTargetKeyCols.add(m_fromDateColumn);
                    needFromDate = true;
                }
            }

            // Get the current ind column name.
            String sCurrentIndColumnName = "";
            if (null != currentIndColumn) {
                sCurrentIndColumnName = currentIndColumn.getColumnName(codeSegment);
            }

            // Passes the target key list, every resolved column name and the type 1 columns to
            // genUpdateUsingModify, which writes the actual close/update/insert code for the SAS
            // target.
            genUpdateUsingModify(lTargetKeyCols,
                                 sGeneratedKeyColumnName,
                                 sFromDateColumnName,
                                 sToDateColumnName,
                                 sCurrentIndColumnName,
                                 sLoadTimeColumnName,
                                 sTargetDSName,
                                 needFromDate,
                                 false,
                                 lType1Columns,
                                 codeSegment);

            // Add the work tables to the list of files to delete.
            lDeleteWorkTables.add("work.etls_newrcds");
            // These fixed names match the local work tables that the SAS branch relies on.
            // etls_type1 is listed only when type 1 columns exist, so the delete never names a
            // table that was not requested.
            lDeleteWorkTables.add("work.etls_match");
            lDeleteWorkTables.add("work.etls_close");
            if (null != lType1Columns && lType1Columns.size() > 0) {
                lDeleteWorkTables.add("work.etls_type1");
            }

            // The delete is wrapped in "%if &etls_debug eq 0", so the generated program keeps the
            // work tables whenever that macro variable is non-zero.
            codeSegment.addCommentLine("Delete the work tables")
                .addSourceCode("%if &etls_debug eq 0 %then\n").addSourceCode("%do;\n\n").indent()
                .genTableDelete(lDeleteWorkTables).unIndent().addSourceCode("%end;\n\n");


        } else {

            // The target table is not a base SAS table.
            // If using pass-thru, the work tables are created in the DBMS.
            String strWorkNew = codeSegment.getUniqueWorkTableName();
            // Each temporary table is given its own unique name from the segment. On the
            // non-pass-thru path these names are replaced by fixed work.* names; strWorkType1 is
            // replaced only when type 1 columns exist.
            String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
            String strWorkClose = codeSegment.getUniqueWorkTableName(60);
            String strWorkType1 = codeSegment.getUniqueWorkTableName(100);

            // These table names will be used to delete the temp tables, when
            // using pass-thru.
            String delWorkNew = "";
            // The deletion names are filled only on the pass-thru path. Each one is a
            // libref-qualified name that the SAS table delete at the end can use.
            String delWorkMatch = "";
            String delWorkClose = "";
            String delWorkType1 = "";

            // Resolves where the DBMS temp tables go. If there is no upload library and a
            // temporary library is in use, the temporary libname is written and uploadLibrary
            // stays null. That null later selects the "etlstmp." prefix for deletes and leaves out
            // the schema prefix in SQL. Otherwise the target's own library becomes the upload
            // library.
            ILibrary uploadLibrary = getUploadLibrary();
            if (usePassThru) {
                if (null == uploadLibrary) {
                    if (useTempLibrary(codeSegment)) {
                        // Create a temporary library.
                        genDBMSTempTableLibname(targetTable, codeSegment);
                    } else {
                        uploadLibrary = library;
                    }
                }
                // Writes the code that creates the close table in the DBMS under its unique name,
                // with key columns chosen by the generated-key and retained-key flags.
                genDBMSTempCloseTable(strWorkClose,
                                      keyColumns,
                                      uploadLibrary,
                                      hasGeneratedKey,
                                      isRetainedKey,
                                      codeSegment);

                // Two forms of the name are kept. The one quoted with flag true replaces
                // strWorkClose for use inside the SQL text. The one quoted with flag false goes
                // into the delete name. Example: upload libref "dblib" and name T1 give
                // "dblib.T1"; with no upload library the delete name is "etlstmp.T1".
                String dbmsTempCloseUnquoted = strWorkClose;
                String dbmsTempClose = dbmsTempCloseUnquoted;
                if (needsQuotes) {
                    dbmsTempClose = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, true);
                }
                strWorkClose = dbmsTempClose;
                String delTemp = dbmsTempCloseUnquoted;
                if (needsQuotes) {
                    delTemp = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, false);
                }
                if (null == uploadLibrary) {
                    delWorkClose = new StringBuffer().append("etlstmp.").append(delTemp).toString();
                } else {
                    delWorkClose =
                            new StringBuffer().append(uploadLibrary.getLibref()).append(".").append(delTemp).toString();
                }

                // Create the match table.
                genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
                // The same naming pattern as the close table is applied to the match table, which
                // was created just above with the flag true.
                String dbmsMatchTblNameUnique = strWorkMatch;
                String dbmsTempMatch = dbmsMatchTblNameUnique;
                if (needsQuotes) {
                    dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnique, true);
                }
                strWorkMatch = dbmsTempMatch;
                delTemp = dbmsMatchTblNameUnique;
                if (needsQuotes) {
                    delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnique, false);
                }
                if (null == uploadLibrary) {
                    delWorkMatch = new StringBuffer().append("etlstmp.").append(delTemp).toString();
                } else {
                    delWorkMatch =
                            new StringBuffer().append(uploadLibrary.getLibref()).append(".").append(delTemp).toString();
                }

                // Create the new records table.
                genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
                // The same naming pattern is applied to the new-records table, created by the same
                // helper with the flag false.
                String dbmsNewRcdTblNameUnique = strWorkNew;
                String dbmsTempNew = dbmsNewRcdTblNameUnique;
                if (needsQuotes) {
                    dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, true);
                }
                strWorkNew = dbmsTempNew;
                delTemp = dbmsNewRcdTblNameUnique;
                if (needsQuotes) {
                    delTemp = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, false);
                }
                if (null == uploadLibrary) {
                    delWorkNew = new StringBuffer().append("etlstmp.").append(delTemp).toString();
                } else {
                    delWorkNew =
                            new StringBuffer().append(uploadLibrary.getLibref()).append(".").append(delTemp).toString();
                }

                // Create the type 1 work table if it has been specified.
                if (null != lType1Columns && lType1Columns.size() > 0) {
                    // The type 1 temp table is created and named only when type 1 columns exist.
                    // If it is not created, delWorkType1 stays empty and is never added to the
                    // delete list.
                    genDBMSTempType1Table(strWorkType1,
                                          keyColumns,
                                          uploadLibrary,
                                          hasGeneratedKey,
                                          isRetainedKey,
                                          lType1Columns,
                                          codeSegment);
                    // Same pattern again: the quoted name replaces strWorkType1 for SQL use, and
                    // the libref-qualified name is kept for the delete.
                    String dbmsType1TblNameUnique = strWorkType1;
                    String dbmsTempType1 = dbmsType1TblNameUnique;
                    if (needsQuotes) {
                        dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
                    }
                    strWorkType1 = dbmsTempType1;
                    delTemp = dbmsType1TblNameUnique;
                    if (needsQuotes) {
                        delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
                    }
                    if (null == uploadLibrary) {
                        delWorkType1 = new StringBuffer().append("etlstmp.").append(delTemp).toString();
                    } else {
                        delWorkType1 =
                                new StringBuffer().append(uploadLibrary.getLibref()).append(".").append(delTemp).toString();
                    }
                }

            } else {
                // Not using pass-thru: use the local SAS work tables.
                strWorkClose = "work.etls_close";
                // Without pass-thru, proc sql reads the local work tables that earlier steps fill,
                // so fixed names are used instead of the unique ones.
                strWorkMatch = "work.etls_match";
                strWorkNew = "work.etls_newrcds";
                if (null != lType1Columns && lType1Columns.size() > 0) {
                    strWorkType1 = "work.etls_type1";
                }

            }

            // Names of the columns in the temporary tables.
            String tempCloseDate = "";
            // The columns ETLS_KEY, ETLS_CLSDATE, ETLS_FROMDATE and ETLS_LOADTIME are read from
            // the temp tables. Their names are left unqualified, so inside each subquery they
            // resolve to the temp table and not to the target.
            String tempFromDate = "";
            String tempGenKey = "";
            String tempLoadTime = "";
            // When quoting is on, each temp column name is quoted according to the pass-thru flag,
            // matching how the target column names were resolved above.
            if (codeSegment.isQuoting()) {
                tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
                tempCloseDate = DBMSNamesUtil.getQuotedString("ETLS_CLSDATE", usePassThru);
                tempFromDate = DBMSNamesUtil.getQuotedString("ETLS_FROMDATE", usePassThru);
                tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", usePassThru);
            } else {
                tempGenKey = "ETLS_KEY";
                tempCloseDate = "ETLS_CLSDATE";
                tempFromDate = "ETLS_FROMDATE";
                tempLoadTime = "ETLS_LOADTIME";
            }
            // Table alias prefix, based on the target table name.
            String sTableAliasPt = "";
            // The prefix qualifies target columns in the where clause. Example: alias
            // "customer_dim" gives "customer_dim."; an empty alias gives no prefix.
            if (sTableAlias.length() > 0) {
                sTableAliasPt = new StringBuffer().append(sTableAlias).append(".").toString();
            }


            // Now generate the where clause used in the update statement
            // for the target table.
            StringBuffer sbWhereClause = new StringBuffer();
            // Builds the correlation condition shared by every update. A generated key gives
            // "ETLS_KEY = alias.KEY", plus "and ETLS_FROMDATE = alias.FROMDATE" when keys are
            // retained. Otherwise the natural keys are joined by equality and the From Date
            // condition is appended after three indent strings.
            if (hasGeneratedKey) {
                // Generate the generated key join
                sbWhereClause.append(tempGenKey).append(" = ").append(sTableAliasPt).append(sGeneratedKeyColumnName);
                if (isRetainedKey) {
                    sbWhereClause.append("\nand ")
                            .append(tempFromDate)
                        .append(" = ")
                        .append(sTableAliasPt)
                        .append(sFromDateColumnName);
                }

            } else {
                // Generate the join based on the natural keys and the From Date.
                sbWhereClause.append(makeAnEqualJoinWhereClause(keyColumns,
                                                                usePassThru,
                                                                "      ",
                                                                "",
                                                                sTableAlias,
                                                                codeSegment,
                                                                false)).append(codeSegment.getIndentString())
                            .append(codeSegment.getIndentString())
                            .append(codeSegment.getIndentString()).append("and ")
                            .append(tempFromDate)
                        .append(" = ")
                        .append(sTableAliasPt)
                        .append(sFromDateColumnName);
            }

            // From this point both pass-thru and local runs share one proc sql block; only the
            // statement wrappers and the table prefixes differ.
            if (usePassThru) {
                codeSegment.addCommentLine("Update the target table using SQL pass-thru");
            } else {
                codeSegment.addCommentLine("Update the target table");
            }

            // The configured SQL options are placed straight after "proc sql", so every statement
            // in this block runs under them.
            codeSegment.addSourceCode("proc sql ").addSourceCode(m_sSQLOptions).addSourceCode(";\n")
                .indent().addCommentLine("Close out existing records");

            // The schema prefix is used only for pass-thru with an upload library. It comes from
            // the library's database schema and is quoted with getQuotedName.
            String uploadSchema = "";
            if( usePassThru) {
              if( null != uploadLibrary ) {
                uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
                uploadSchema = DBMSNamesUtil.getQuotedName(uploadSchema,needsQuotes,needsQuotes,usePassThru);
              }
              // With pass-thru, the connect statement is written first. Then the close step is
              // guarded by &etls_updatecnt, and an execute block is opened so that the update is
              // sent to the DBMS.
              genConnectStatement(codeSegment,
                                targetTable);

              // Only close records when there are records to update.
              codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n")
                  .addSourceCode("%do;\n\n").indent();

              targetTable.getDBMSType().genExecuteBegin(codeSegment,
                                                        targetTable,
                                                        "");
            }
            else {
              // Only close records when there are records to update.
              codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n")
                  .addSourceCode("%do;\n\n").indent();
            }

            // Starts the close update on the target, using the quoted target name resolved at the
            // start.
            codeSegment.indent()
                .addSourceCode("update ")
                .addSourceCode(sTargetDSName);

            // Table options are only added when not using pass-thru.
            if (sTargetOptions.length() > 0 && !usePassThru) {
                // Table options appear only in the local form of the statement, as a parenthesised
                // list after the table name.
                codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions)
                    .addSourceCode(")");
            }
            codeSegment.addSourceCode("\n").indent();
            // For Teradata pass-thru, the update joins the close table directly with "update
            // target from closeTable set … where …". Every other case uses a correlated subquery
            // together with a where-exists guard.
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")){
              codeSegment.addSourceCode("from ");
              if( usePassThru && null != uploadLibrary) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
              }
              codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
            }

            // The set list closes each matched row: the current indicator, if there is one, is set
            // to 0, and the To Date is taken from the close table's ETLS_CLSDATE.
            codeSegment.addSourceCode("set ");

            // Set the current indicator column.
            if (null != currentIndColumn) {
                // Set the current ind to zero
                codeSegment.addSourceCode(currentIndColumn.getColumnName(needsQuotes,
                                                                         usePassThru))
                    .addSourceCode(" = 0,\n");
            }

            // Generate the logic to close dimension records.
            codeSegment.addSourceCode(sToDateColumnName);
            // Teradata reads the close date straight from the joined table, so no opening
            // parenthesis for a subquery is written here.
            if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
               codeSegment.addSourceCode(" = \n");
            } else {
               codeSegment.addSourceCode(" = (\n");
            }

            codeSegment.indent();
            // The value expression differs by path: a bare ETLS_CLSDATE for the Teradata join, and
            // a "select ETLS_CLSDATE from closeTable" subquery for every other case.
            if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
             codeSegment.addSourceCode(tempCloseDate)
                       .addSourceCode("\n");
            }
            else {
              codeSegment.addSourceCode("select ")
                       .addSourceCode(tempCloseDate)
                       .addSourceCode("\n");

              codeSegment.indent().addSourceCode("from ");
              // The close table's qualifier: the upload schema when an upload library exists, or
              // SESSION for DB2 pass-thru with a temporary library; otherwise the name is used as
              // is.
              if (usePassThru && null != uploadLibrary) {
               codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
              }
              else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
                codeSegment.addSourceCode("SESSION.");
              }
              codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
            }
            // The shared where clause ties each temp row to exactly one target row, so the
            // subquery yields a single close date per target row.
            codeSegment.addSourceCode("where ")
                       .addSourceCode(sbWhereClause);
            // Outside Teradata, a "where exists" on the same correlation is added. Without it,
            // target rows with no match in the close table would have their To Date set to the
            // subquery's null result.
            if (usePassThru && engine.equalsIgnoreCase("TERADATA")){
              codeSegment.addSourceCode(" \n").unIndent().unIndent();
            } else {
              codeSegment.addSourceCode(" )\n")
                       .unIndent().unIndent();
          
              // The exists subquery repeats the schema/SESSION prefix logic, so that it reads the
              // same close table as the value subquery.
              codeSegment.addSourceCode("where exists ( select 1\n").indent().indent().addSourceCode("from ");
              if (usePassThru && null != uploadLibrary) {
               codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
              }
              else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
                codeSegment.addSourceCode("SESSION.");
              }
              codeSegment.addSourceCode(strWorkClose).addSourceCode("\n")
                         .addSourceCode("where ")
                         .addSourceCode(sbWhereClause).addSourceCode(")").unIndent().unIndent();
            }
            // A pass-thru statement is ended by closing the execute block. A local statement is
            // ended with a semicolon.
            if (usePassThru) {
              targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
            } else {
              codeSegment.addSourceCode(";\n");
            }
            // genRCSetCall is given &sqlrc, so the step's return code reflects the close update.
            codeSegment.unIndent().genRCSetCall("&sqlrc");

            // If there a Load Time column, then set it.
            if (sLoadTimeColumnName.length() > 0) {
                // The load time is copied from the close table's ETLS_LOADTIME onto the closed
                // rows. This runs inside the same &etls_updatecnt guard, in its own execute block
                // when using pass-thru.
                codeSegment.addCommentLine("Update the load time column");
                if (usePassThru) {
                    targetDBMSType.genExecuteBegin(codeSegment,
                                                   targetTable,
                                                   "");
                }

                // The same update shape as the close step, repeating the target options rule and
                // the Teradata from-join.
                codeSegment.addSourceCode("update ")
                    .addSourceCode(sTargetDSName);
                // Table options are only added when not using pass-thru.
                if (sTargetOptions.length() > 0 && !usePassThru) {
                    codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions)
                        .addSourceCode(")");
                }
                codeSegment.addSourceCode("\n").indent();
                // Teradata pass-thru again names the close table in a from clause, prefixed with
                // the upload schema when there is one.
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")){
                  codeSegment.addSourceCode("from ");
                  if( usePassThru && null != uploadLibrary) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                  }
                  codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
                }

                // Only the load time column is set here; the current indicator and the To Date
                // were already written by the previous statement.
                codeSegment.addSourceCode("set ")
                    .addSourceCode(sLoadTimeColumnName);
                if( usePassThru && engine.equalsIgnoreCase("TERADATA") ) {
                   codeSegment.addSourceCode(" = \n");
                }
                else {
                  codeSegment.addSourceCode(" = (\n");
                }

                codeSegment.indent();
                // Teradata uses the bare temp column from the join; other engines select it in a
                // correlated subquery from the close table.
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")){
                  codeSegment.addSourceCode(tempLoadTime).addSourceCode("\n");
                }
                else {
                  codeSegment.addSourceCode("select ").addSourceCode(tempLoadTime)
                           .addSourceCode("\n");
                  codeSegment.indent().addSourceCode("from ");
                  if (usePassThru && null != uploadLibrary) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                  }
                  else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
                    codeSegment.addSourceCode("SESSION.");
                  }
                  codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
                }
                // The shared where clause is reused, so the load time lands on the same rows that
                // were just closed.
                codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
                if( usePassThru && engine.equalsIgnoreCase("TERADATA") ) {
                  codeSegment.addSourceCode(" \n").unIndent().unIndent();
                }
                else {
                codeSegment.addSourceCode(" )\n")
                           .unIndent().unIndent();

                // The where-exists guard keeps rows without a close record from having their load
                // time replaced by null.
                codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent().addSourceCode("from ");
                if (usePassThru && null != uploadLibrary) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                }
                else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
                  codeSegment.addSourceCode("SESSION.");
                }
                codeSegment.addSourceCode(strWorkClose).addSourceCode("\n").addSourceCode("where ")
                           .addSourceCode(sbWhereClause).addSourceCode(")").unIndent().unIndent();
                }
                // Each pass-thru statement gets its own execute block; locally the statement ends
                // with a semicolon and a blank line.
                if (usePassThru) {
                  targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
                } else {
                  codeSegment.addSourceCode(";\n\n");
                }
                // The return code is recorded again so that a failed load-time update is captured.
                codeSegment.genRCSetCall("&sqlrc");

            } // End - if load time column is to be set in the target table.
            // Closes the &etls_updatecnt %do block. The %else branch writes a %put message saying
            // that no target records were closed.
            codeSegment.unIndent().unIndent().unIndent().addSourceCode("%end;\n")
                       .addSourceCode("%else %do;\n\n")
                       .indent().genPercentPutStatement("No records on target table were closed.")
                       .addSourceCode("\n").unIndent()
                       .addSourceCode("%end;\n");

            // Does the dimension have type 1 columns?
            // If so then it is necessary to set the type 1 columns for
            // all records.
            if (null != lType1Columns && lType1Columns.size() > 0) {
                // Always set all the type 1 columns to their
                // new values, when the type 1 table has records.
                codeSegment.addCommentLine("Update the the type 1 column").addSourceCode("%if &etls_type1cnt gt 0 %then\n")
                    .addSourceCode("%do;\n\n").indent();

                // Type 1 columns are updated one statement per column, all inside one "%if
                // &etls_type1cnt gt 0" block. Each column's new value comes from the type 1 temp
                // table using the same correlation as the close step.
                for (int index = 0; index < lType1Columns.size(); index++) {
                    IColumn column = (IColumn) lType1Columns.get(index);
                    String sColumnName = "";
                    // With pass-thru, each column's update is opened in its own execute block, and
                    // the column name is quoted in pass-thru form. Locally the name is quoted in
                    // SAS form.
                    if (usePassThru) {
                      targetDBMSType.genExecuteBegin(codeSegment,
                                                     targetTable,
                                                     "");
                      // The pass-thru flag is passed as true here, so that the name matches the
                      // DBMS spelling used inside the execute block.
                      sColumnName = column.getColumnName(needsQuotes, true);
                    }else {
                    sColumnName = column.getColumnName(needsQuotes,
                                                       false);
                    }

                    // Same target name and options rule as the other updates.
                    codeSegment.addSourceCode("update ")
                        .addSourceCode(sTargetDSName);
                    if (sTargetOptions.length() > 0 && !usePassThru) {
                        codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions)
                            .addSourceCode(")");
                    }
                    codeSegment.addSourceCode("\n").indent();
                    // For Teradata the type 1 temp table is joined in the from clause, prefixed
                    // with the upload schema when an upload library exists.
                    if(usePassThru && engine.equalsIgnoreCase("TERADATA")){
                      codeSegment.addSourceCode("from ");
                      if( usePassThru && null != uploadLibrary) {
                        codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                      }
                      codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
                    }

                    // The column name is used on both sides: as the target column and as the
                    // column read from the type 1 temp table, so both tables must use the same
                    // name.
                    codeSegment.addSourceCode("set ")
                        .addSourceCode(sColumnName);
                    if( usePassThru && engine.equalsIgnoreCase("TERADATA") ) {
                       codeSegment.addSourceCode(" = \n");
                    } else {
                       codeSegment.addSourceCode(" = (\n");
                    }

                    codeSegment.indent();
                    if(usePassThru && engine.equalsIgnoreCase("TERADATA")){
                      // In the Teradata join the value is qualified with the temp table's name,
                      // which tells it apart from the target column of the same name.
                      codeSegment.addSourceCode(strWorkType1).addSourceCode(".").addSourceCode(sColumnName)
                                 .addSourceCode("\n");
                    } else {
                      // Other engines select the column from the type 1 temp table in a subquery,
                      // using the schema or SESSION prefix rules of the close step.
                      codeSegment.addSourceCode("select ").addSourceCode(sColumnName)
                             .addSourceCode("\n");
                      codeSegment.indent().addSourceCode("from ");
                      if (usePassThru && null != uploadLibrary) {
                       codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                      }
                      else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
                        codeSegment.addSourceCode("SESSION.");
                      }
                      codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
                    }
                    // The shared correlation picks the one type 1 row for each target row.
                    codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
                    if( usePassThru && engine.equalsIgnoreCase("TERADATA") ) {
                       codeSegment.addSourceCode(" \n").unIndent().unIndent();
                    }
                    else {
                    codeSegment.addSourceCode(" )\n")
                           .unIndent().unIndent();
                    // The where-exists guard limits the update to target rows that have a type 1
                    // record, so other rows keep their value instead of becoming null.
                    codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent().addSourceCode("from ");
                    if (usePassThru && null != uploadLibrary) {
                     codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                    }
                    else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
                      codeSegment.addSourceCode("SESSION.");
                    }
                     codeSegment.addSourceCode(strWorkType1).addSourceCode("\n").addSourceCode("where ")
                           .addSourceCode(sbWhereClause).addSourceCode(")").unIndent().unIndent();
                    }
                    // The pass-thru statement for each column is ended here; the local form ends
                    // with a semicolon.
                    if (usePassThru) {
                      targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
                    } else {
                      codeSegment.addSourceCode(";\n\n");
                    }
                    // The return code is recorded after each column's update.
                    codeSegment.genRCSetCall("&sqlrc");

                } // End - for each type 1 column.

                // Closes the &etls_type1cnt block; the %else branch writes a %put message saying
                // that no type 1 updates were made.
                codeSegment.unIndent().unIndent().unIndent().addSourceCode("%end;\n")
                           .addSourceCode("%else %do;\n\n")
                           .indent().genPercentPutStatement("No type1 updates were made to target table.")
                           .addSourceCode("\n").unIndent()
                           .addSourceCode("%end;\n");

            } // End - if there are type 1 columns to be updated.

            // Insert the matching records and the new records.

            // Build select and column lists for new records and matching
            // records insert.
            String selectList = codeSegment.makeColumnList(targetTable,
                                                           true,
                                                           "      ",
                                                           usePassThru,
                                                           ",",
                                                           "",
                                                           needsQuotes,
                                                           "");
            
            // Two column lists are built from the target table, differing only in the second flag.
            // colList fills the insert's column list and selectList fills its select list, so both
            // follow the same column order.
            String colList = codeSegment.makeColumnList(targetTable,
                                                        false,
                                                        "      ",
                                                        usePassThru,
                                                        ",",
                                                        "",
                                                        needsQuotes,
                                                        "");

            // create code from %if etls_matchcnt > 0
            codeSegment.addCommentLine("Insert the new matching records").addSourceCode("%if &etls_matchcnt gt 0 %then\n")
                .addSourceCode("%do;\n\n").indent();

            // Matched records are inserted from the match table inside "%if &etls_matchcnt gt 0".
            // With pass-thru the insert runs inside its own execute block.
            if (usePassThru) {
                targetDBMSType.genExecuteBegin(codeSegment,
                                               targetTable,
                                               "");
            }
            // Both inserts name the target exactly as the updates do.
            codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName)
                .addSourceCode("\n");
            codeSegment.indent()
                .addSourceCode("( ");

            if (sTargetOptions.length() > 0 && !usePassThru) {
                codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(",\n");
            }
            // The insert writes the column list and then a select of the matching columns from the
            // temp table, so the values line up by position.
            codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
                .addSourceCode("Select ")
                .addSourceCode(selectList).addSourceCode("\n")
                .addSourceCode("from ");

            // The match table's prefix follows the same upload-schema and DB2 SESSION rules as the
            // update subqueries.
            if( usePassThru && null != uploadLibrary) {
            codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
            }
            else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
              codeSegment.addSourceCode("SESSION.");
            }
            codeSegment.addSourceCode(strWorkMatch)
                     .unIndent();
            // The insert is ended with the execute-block end for pass-thru, or with a semicolon
            // locally.
            if( usePassThru ) {
              targetDBMSType.genExecuteEnd(codeSegment,
                                targetTable, "");
            } else {
              codeSegment.addSourceCode(";\n\n");
            }
            // After the return code is recorded, the matched-records block closes without an %else
            // message, unlike the new-records block below.
            codeSegment.genRCSetCall("&sqlrc")
                     .unIndent().addSourceCode("%end;\n\n");

            // New dimension rows are inserted from the new-records table inside "%if &etls_newcnt
            // gt 0", in the same form as the matched insert.
            codeSegment.addCommentLine("Insert the new dimension records").addSourceCode("%if &etls_newcnt gt 0 %then\n")
                .addSourceCode("%do;\n\n").indent();

            if (usePassThru) {
                targetDBMSType.genExecuteBegin(codeSegment,
                                               targetTable,
                                               "");
            }
            // Same insert target and column handling as the matched-records insert.
            codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName)
                .addSourceCode("\n");
            codeSegment.indent()
                .addSourceCode("( ");

            if (sTargetOptions.length() > 0 && !usePassThru) {
                codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(",\n");
            }
            codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
                .addSourceCode("select ")
                .addSourceCode(selectList).addSourceCode("\n")
                .addSourceCode("from ");

            if( usePassThru && null != uploadLibrary) {
              codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
              }
              else if( usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2")) {
                codeSegment.addSourceCode("SESSION.");
              }
            // The new-records table is read under its quoted unique name for pass-thru, or as
            // work.etls_newrcds locally.
            codeSegment.addSourceCode(strWorkNew)
                     .unIndent();

            if( usePassThru ) {
              targetDBMSType.genExecuteEnd(codeSegment,
                                           targetTable,
                                           "");
            } else {
              codeSegment.addSourceCode(";\n\n");
            }
            // Closes the &etls_newcnt block; the %else branch writes a %put message saying that no
            // new records were added.
            codeSegment.genRCSetCall("&sqlrc")
                     .unIndent().addSourceCode("%end;\n")
                     .addSourceCode("%else %do;\n\n")
                     .indent().genPercentPutStatement("No new dimension records were added to target table.")
                     .addSourceCode("\n")
                     .unIndent()
                     .addSourceCode("%end;\n\n");            


            // With pass-thru, the DBMS gets a commit (through genExecuteCommitToUnlock) and then a
            // disconnect. Both are written inside proc sql, before quit ends it.
            if (usePassThru) {

                // If using pass-thru, must cleanup the target dbms.
                targetDBMSType.genExecuteCommitToUnlock(codeSegment,
                        targetTable);

                // Disconnect from the target DBMS.
                targetDBMSType.genDisconnect(codeSegment,
                        targetTable);
            }
            // quit ends the proc sql block started before the close step.
            codeSegment.unIndent().addSourceCode("quit;\n\n");

            // Delete the work tables
            if (usePassThru) {
                    // If using pass-thru delete the temporary tables.
                    lDeleteWorkTables.add(delWorkClose);
                    // The DBMS temp tables are added using their libref-qualified delete names.
                    // This delete is not wrapped in the &etls_debug test, so these tables are
                    // always dropped.
                    lDeleteWorkTables.add(delWorkMatch);
                    lDeleteWorkTables.add(delWorkNew);
                    if (null != lType1Columns && lType1Columns.size() > 0) {
                        lDeleteWorkTables.add(delWorkType1);
                    }

                // The pass-thru delete is written right after the proc sql block, so the DBMS temp
                // tables are removed before the local cleanup.
                codeSegment.addCommentLine("Delete the work tables")
                    .genTableDelete(lDeleteWorkTables);

                // The etlstmp libname is cleared only in the case where it was assigned earlier:
                // pass-thru, no upload library, and a temporary library in use.
                if (null == uploadLibrary && useTempLibrary(codeSegment)) {
                    // Clear the temporary library
                    codeSegment.addCommentLine("Clear the temporary upload library")
                    .addSourceCode("libname ")
                        .addSourceCode("etlstmp")
                        .addSourceCode(" clear;\n\n");
                }
            }

            // Always delete the local SAS tables.
            lDeleteWorkTables.clear();
            // The list is reused for the local SAS work tables. etls_type1 is included only when
            // type 1 columns exist, matching the tables the SAS branch lists.
            lDeleteWorkTables.add("work.etls_newrcds");
            lDeleteWorkTables.add("work.etls_match");
            lDeleteWorkTables.add("work.etls_close");
            if (null != lType1Columns && lType1Columns.size() > 0) {
                lDeleteWorkTables.add("work.etls_type1");
            }

            // The local delete is guarded by &etls_debug, as in the SAS branch, so debug runs keep
            // the work tables for inspection.
            codeSegment.addCommentLine("Delete the work tables")
                .addSourceCode("%if &etls_debug eq 0 %then\n")
                .addSourceCode("%do;\n\n").indent()
                .genTableDelete(lDeleteWorkTables).unIndent().addSourceCode("%end;\n\n");
        }

    }
}
