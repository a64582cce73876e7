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
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * SCD loader base that keeps the SQL options, the temporary index flag, and the from and to date
 * columns used by the generated target update.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {
    private String m_sSQLOptions;
	private boolean m_bTempUpdateTblIndex;
    private IColumn m_fromDateColumn;
    private IColumn m_toDateColumn;

    /**
     * Generate the update code for the TARGET TABLE
     * 
     * param lBusKeyColumns  List of business keys
     * param usePassThru  Use pass-thru or not
     * param useTempLibrary  Use upload library or not
     * param generatedKeyCol  The generated key if chosen
     * param isRetainedKey  Is retained key
     * param currentIndColumn  The current indicator column
     * param lType1Columns  List of type 1 columns
     * param codeSegment  The code segment
     * param currentIndicatorYesValue  Current indicator value of current records
     * param currentIndicatorNoValue  Current indicator value of closed records
     */
    @SuppressWarnings("unchecked")
    protected void genDateUpdateTargetTable(List lBusKeyColumns,
                                            boolean usePassThru,
                                            boolean useTempLibrary,
                                            IColumn generatedKeyCol,
                                            boolean isRetainedKey,
                                            IColumn currentIndColumn,
                                            List lType1Columns,
                                            ICodeSegment codeSegment,
                                            String currentIndicatorYesValue,
                                            String currentIndicatorNoValue) throws CodegenException,
                                                                                   MdException,
                                                                                   RemoteException,
                                                                                   BadLibraryDefinitionException,
                                                                                   ServerException,
                                                                                   BadServerDefinitionException {
        codeSegment.addSectionComment("Start of target table update");

        // The first data target must be a physical table.
        IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
        String sTargetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
        ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
        String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());

        // The alias is the text after the last dot of the target name. For example, "lib.dim"
        // gives "dim". A name without a dot gives an empty alias, and the column references are
        // then left unqualified.
        int dotLoc = sTargetDSName.lastIndexOf(".");
        String sTableAlias = "";
        if (dotLoc > -1) {
            sTableAlias = sTargetDSName.substring(dotLoc + 1);
        }

        ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
        boolean needsQuotes = codeSegment.isQuoting();
        // Both date columns are dereferenced unconditionally, so they must be set before any code
        // is generated.
        String sToDateColumnName = m_toDateColumn.getColumnName(codeSegment, usePassThru);
        String sFromDateColumnName = m_fromDateColumn.getColumnName(codeSegment, usePassThru);

        String sGeneratedKeyColumnName = "";
        boolean hasGeneratedKey = false;
        if (generatedKeyCol != null) {
            hasGeneratedKey = true;
            sGeneratedKeyColumnName = generatedKeyCol.getColumnName(codeSegment, usePassThru);
        }

        String sLoadTimeColumnName = "";
        if (getLoadTimeColumn() != null) {
            sLoadTimeColumnName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);
        }


        // Collects the tables to delete. The same list is reused for the DBMS tables and then for
        // the SAS work tables.
        List lDeleteWorkTables = new ArrayList();
        IDBMSType targetDBMSType = targetTable.getDBMSType();
        // The engine is compared case-insensitively with TERADATA to choose the update form.
        String engine = library.getEngine();




        // SAS tables and SPDS tables using the data step modify technique are updated with a data step
        if (targetDBMSType.getDBMSTypeName().equals("SAS") ||
            (targetDBMSType.getDBMSTypeName().equals("SAS SPDS") && getSPDSUpdateTechnique().equals("DataStepModify") )) {

            // When the flag is set, indexes are created on the close table, and on the type 1
            // table only when there are type 1 columns.
            if (m_bTempUpdateTblIndex) {
                IWorkTable closeTable =
                    createTempUpdateWorklTable("ETLS_CLOSE", lBusKeyColumns, hasGeneratedKey, isRetainedKey, new ArrayList());
                closeTable.getDBMSType().createIndexes2(codeSegment, closeTable, null, "");

                if (lType1Columns != null && lType1Columns.size() > 0) {
                    IWorkTable type1Table =
                        createTempUpdateWorklTable("ETLS_TYPE1", lBusKeyColumns, hasGeneratedKey, isRetainedKey,
                                                   lType1Columns);
                    type1Table.getDBMSType().createIndexes2(codeSegment, type1Table, null, "");
                }
            }

            List lTargetKeyCols = new ArrayList();

            //list of target keys will consist of the keys and the from date
            //but the generates key will be the first column if used and if it's retained, then add the from date also.
            boolean needFromDate = false;
            // Without a generated key, a target row is located by the business keys plus the from
            // date. With a generated key, the key alone is used, and the from date is added only
            // for a retained key. needFromDate tells the modify step whether the from date is part
            // of the key.
            if (generatedKeyCol == null) {
                lTargetKeyCols.addAll(lBusKeyColumns);
                lTargetKeyCols.add(m_fromDateColumn);
                needFromDate = true;
            } else {
                lTargetKeyCols.add(generatedKeyCol);
                if (isRetainedKey) {
                    lTargetKeyCols.add(m_fromDateColumn);
                    needFromDate = true;
                }
            }

            String sCurrentIndColumnName = "";
            if (currentIndColumn != null) {
                sCurrentIndColumnName = currentIndColumn.getColumnName(codeSegment);
            }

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
                                 codeSegment,
                                 currentIndicatorYesValue,
                                 currentIndicatorNoValue);

            // The SAS work tables are deleted only when &etls_debug is 0, so a debug run keeps
            // them.
            lDeleteWorkTables.add("work.etls_newrcds");
            lDeleteWorkTables.add("work.etls_match");
            lDeleteWorkTables.add("work.etls_close");
            if (lType1Columns != null && lType1Columns.size() > 0) {
                lDeleteWorkTables.add("work.etls_type1");
            }
            codeSegment.addCommentLine("Delete the work tables").addSourceCode("%if &etls_debug eq 0 %then\n").addSourceCode("%do;\n\n").indent();

            codeSegment.genTableDelete(lDeleteWorkTables).unIndent().addSourceCode("%end;\n\n");

            // SAS and SPDS modify targets end here. None of the SQL generation below applies to
            // them.
            return;
        }


        String strWorkNew, strWorkMatch, strWorkClose, strWorkType1;       
        // These are four distinct unique names. In pass-thru they become the DBMS temporary table
        // names. Otherwise they are replaced below by the fixed work.etls_* names.
        strWorkNew = codeSegment.getUniqueWorkTableName();
        strWorkMatch = codeSegment.getUniqueWorkTableName(20);
        strWorkClose = codeSegment.getUniqueWorkTableName(60);
        strWorkType1 = codeSegment.getUniqueWorkTableName(100);

        String delWorkNew = "";
        String delWorkMatch = "";
        String delWorkClose = "";
        String delWorkType1 = "";

        // Unquoted names of the temporary tables, used later to get the names for the SQL code
        String dbmsTempCloseUnquoted = "";
        String dbmsMatchTblNameUnquoted = "";
        String dbmsNewRcdTblNameUnique = "";
        String dbmsType1TblNameUnique = "";
       
        // The configured upload library may be null. In that case, with useTempLibrary set, the
        // temporary tables live in the etlstmp libref, which is assigned by
        // genDBMSTempTableLibname and cleared at the end.
        ILibrary visualUploadLibrary =  getUploadLibrary();       

        // Runtime library that receives the temporary tables and supplies the pass-thru
        // connection. Its libref is used when a configured upload library exists or when
        // useTempLibrary is false.
        ILibrary uploadLibrary = getRunTimeUploadLibrary(usePassThru, codeSegment, library);

        if (usePassThru) {
            if (useTempLibrary) {
                this.genDBMSTempTableLibname(targetTable, codeSegment);
            }
            // For each temporary table, three forms are kept: the unquoted name for
            // getTempTableName, a quoted name for SQL, and a differently quoted, library-qualified
            // name for deletion.
            genDBMSTempCloseTable(strWorkClose, lBusKeyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey, codeSegment);
            dbmsTempCloseUnquoted = strWorkClose;
            String dbmsTempClose = dbmsTempCloseUnquoted;          
            if(needsQuotes) {               
                dbmsTempClose = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, true);
            }    
            strWorkClose = dbmsTempClose;
           
            String delTemp = dbmsTempCloseUnquoted;           
            if(needsQuotes) {               
                delTemp = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, false);
            }    
           
            // Without an upload library the temporary tables are in the "etlstmp" library
            if(visualUploadLibrary == null && useTempLibrary) {               
                delWorkClose = "etlstmp" + "." + delTemp;
            }
            else {
                delWorkClose = uploadLibrary.getLibref() + "." + delTemp;
            }      
           
           
            genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
            dbmsMatchTblNameUnquoted = strWorkMatch;
            String dbmsTempMatch = dbmsMatchTblNameUnquoted;  
            if (needsQuotes) {
                dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);
            }
            strWorkMatch = dbmsTempMatch;
            delTemp = dbmsMatchTblNameUnquoted;
            if (needsQuotes) {
                delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
             }           
            if(visualUploadLibrary == null && useTempLibrary) {                  
                delWorkMatch = "etlstmp" + "." + delTemp;
            }
            else {
                delWorkMatch = uploadLibrary.getLibref() + "." + delTemp;
            }
           
           
            genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
            dbmsNewRcdTblNameUnique = strWorkNew;          
            String dbmsTempNew = dbmsNewRcdTblNameUnique;         
            if(needsQuotes) {            
                dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, true);
            }    
            strWorkNew = dbmsTempNew;
           
            delTemp = dbmsNewRcdTblNameUnique;
            if (needsQuotes) {                    
                delTemp = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, false);
             }
            if(visualUploadLibrary == null && useTempLibrary) {              
                delWorkNew = "etlstmp" + "." + delTemp;
            }
            else {
                delWorkNew = uploadLibrary.getLibref() + "." + delTemp;
            }
           
            // The type 1 table is created only when there are type 1 columns. Otherwise
            // delWorkType1 stays empty and is not added to the delete list.
            if (lType1Columns != null && lType1Columns.size() > 0) {                                  
                genDBMSTempType1Table(strWorkType1, lBusKeyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey, lType1Columns,
                                      codeSegment);
                dbmsType1TblNameUnique = strWorkType1;
                String dbmsTempType1 = dbmsType1TblNameUnique;           
                if (needsQuotes) {
                    dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
                }
                strWorkType1 = dbmsTempType1;
                delTemp = dbmsType1TblNameUnique;
                if (needsQuotes) {
                    delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
                 }
                if(visualUploadLibrary == null && useTempLibrary) {   
                    delWorkType1 = "etlstmp" +  "." + delTemp;
                }
                else {
                    delWorkType1 = uploadLibrary.getLibref() + "." + delTemp;
                }
            }
        }
        else {
            // These fixed names match the work tables deleted at the end.
            strWorkClose = "work." + "etls_close";
            strWorkMatch = "work." + "etls_match";
            strWorkNew = "work." + "etls_newrcds";
            if (lType1Columns != null && lType1Columns.size() > 0) {
                strWorkType1 = "work." + "etls_type1";
            }
        }

        ////BEGIN: Build SQL
        String tempCloseDate = "";
        String tempFromDate = "";
        String tempGenKey = "";
        String tempLoadTime = "";

        // Fixed temporary column names are quoted when the segment quotes, so they match the
        // columns of the temporary tables.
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


        // The alias with a trailing dot qualifies target columns in the correlation clause. An
        // empty alias gives unqualified names.
        String sTableAliasPt = "";
        if (sTableAlias.length() > 0) {
            sTableAliasPt = sTableAlias + ".";
        }

        // The correlation clause ties a temporary table row to a target row, and it is reused in
        // every subquery and exists clause below. For example, with a retained generated key and
        // alias dim it reads "ETLS_KEY = dim.<key>" followed by a new line and "and ETLS_FROMDATE
        // = dim.<from date>".
        StringBuffer sbWhereClause = new StringBuffer();
        if (hasGeneratedKey) {
            sbWhereClause.append(tempGenKey).append(" = ").append(sTableAliasPt).append(sGeneratedKeyColumnName);
            if (isRetainedKey) {
                sbWhereClause.append("\n").append("and ").append(tempFromDate).append(" = ").append(sTableAliasPt).append(sFromDateColumnName);
            }
        } else {

            // The business key equality comes first. The from date condition is appended on its
            // own indented line.
            sbWhereClause.append(makeAnEqualJoinWhereClause(lBusKeyColumns, usePassThru, "      ", "", sTableAlias, codeSegment, false));
            sbWhereClause.append(codeSegment.getIndentString()).
                append(codeSegment.getIndentString()).
                append(codeSegment.getIndentString()).
                append("and ").
                append(tempFromDate).
                append(" = ").
                append(sTableAliasPt).
                append(sFromDateColumnName);
        }

        //With pass-thru, the work tables are referenced by their temporary table names on the DBMS
        if (usePassThru) {
            codeSegment.addCommentLine("Update the target table using SQL pass-thru");
            
            // In pass-thru, the names are rebuilt from the unquoted forms, which replaces the
            // quoted forms assigned earlier. Quoting is then applied once more below. When there
            // are no type 1 columns, the type 1 unquoted name is empty, but strWorkType1 is not
            // referenced afterwards.
            strWorkNew = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsNewRcdTblNameUnique);
            strWorkMatch = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsMatchTblNameUnquoted);
            strWorkClose = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsTempCloseUnquoted);
            strWorkType1 = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsType1TblNameUnique);
           
        }
        else {
            codeSegment.addCommentLine("Update the target table");
        }
       
        // Add the quoting if necessary for the work table names.
        if (needsQuotes && usePassThru) {
           
            // Pass-thru names are quoted after getTempTableName so the quoting is applied to the
            // final names.
            strWorkNew = DBMSNamesUtil.getQuotedString(strWorkNew, true);
            strWorkMatch = DBMSNamesUtil.getQuotedString(strWorkMatch, true);
            strWorkClose = DBMSNamesUtil.getQuotedString(strWorkClose, true);
            strWorkType1 = DBMSNamesUtil.getQuotedString(strWorkType1, true);
        }


        ////BEGIN: Build the whole SQL SCD Update
        codeSegment.addSourceCode("proc sql ").addSourceCode(m_sSQLOptions).addSourceCode(";\n").
            indent();

        ////BEGIN: Close existing dimension records
        codeSegment.addCommentLine("Close out existing records");
        // The upload schema stays empty unless pass-thru is used with a configured upload library.
        // SPDS uses the libref, and other DBMSs use the database schema name.
        String uploadSchema = "";
       
        if (usePassThru) {   
       
            if(visualUploadLibrary != null) {
                if(targetTable.getDBMSType().getDBMSTypeName( ).equals("SAS SPDS")) {
                    uploadSchema = uploadLibrary.getLibref();
                }
                else {
                    uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
                }
               
                uploadSchema = DBMSNamesUtil.getQuotedName(uploadSchema, needsQuotes, needsQuotes, usePassThru);
            }        
           
            // The connection uses the upload library engine and options. Every execute block below
            // runs on this connection.
            codeSegment.addSourceCode("connect to " + uploadLibrary.getEngine() + "\n").addSourceCode("( \n").indent();
            codeSegment.addSourceCode(uploadLibrary.getConnectionOptions());
            codeSegment.unIndent().addSourceCode("); \n");
           
            // Through ODBC, SQL Server gets an explicit transaction here. The matching "execute
            // (commit) by ODBC" is generated after the inserts, so the close, load time, type 1
            // and insert statements commit together.
            if(targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
                codeSegment.newLine().addSourceCode("execute (begin transaction) by ODBC;").newLine(2);
            }
           
            // The close step runs only when the &etls_updatecnt macro variable is positive.
            // Otherwise, a %put message is written in the %else branch.
            codeSegment.addSourceCode("%if &etls_updatecnt gt 0 ").addSourceCode("%then\n").addSourceCode("%do;\n\n").
                indent();
            targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode("%if &etls_updatecnt gt 0 ").addSourceCode("%then\n").addSourceCode("%do;\n\n").
                indent();
        }

        codeSegment.indent();
        codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
        // Table options are added only in SAS SQL. The pass-thru statement receives none.
        if (sTargetOptions.length() > 0 && !usePassThru ) {
            codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
        }
        codeSegment.addSourceCode("\n").indent();
        // Teradata pass-thru uses the update ... from form. The close table is named in a from
        // clause and its column is referenced directly after set, so no subquery and no exists
        // clause are generated. The same branch repeats for the load time and type 1 updates.
        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode("from ");
            if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
            }
            codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
        }
       
        codeSegment.addSourceCode("set ");
        if (currentIndColumn != null) {
            // The current indicator is set to the closed value in the same statement that sets the
            // to date, so both change together for each matched row.
            codeSegment.addSourceCode(currentIndColumn.getColumnName(needsQuotes, usePassThru)).addSourceCode(" = " +
                                                                                                             currentIndicatorNoValue +
                                                                                                             ",\n");
        }
        codeSegment.addSourceCode(sToDateColumnName);

        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode(" = \n");
        }
        else {
            codeSegment.addSourceCode(" = (\n");
        }
        codeSegment.indent();
       
       
        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode(tempCloseDate).addSourceCode("\n");
        }
        else {
           
            codeSegment.addSourceCode("select ").addSourceCode(tempCloseDate).addSourceCode("\n").indent();
            codeSegment.addSourceCode("from ");
           
            // In pass-thru, temporary tables are qualified by the upload schema when one is known.
            // For DB2 UNIX/PC with the temporary library, they are qualified by SESSION, the
            // schema that holds DB2 declared temporary tables. Otherwise they are left
            // unqualified. This rule repeats for every reference below.
            if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
            }
            else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                codeSegment.addSourceCode( "SESSION.");
            }
           
            codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
        }
       
       
       
        codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
       
        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode(" \n").unIndent().unIndent();
        }
        else {
            // For targets other than Teradata pass-thru, the new value comes from a correlated
            // subquery. The where exists clause limits the update to target rows that have a match
            // in the close table, because a subquery that finds no row would set the column to
            // null on every other row.
            codeSegment.addSourceCode(" )\n").unIndent().unIndent();
            codeSegment.addSourceCode("where exists ( select 1\n").indent().indent().addSourceCode("from ");
           
            if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
            }
            else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                codeSegment.addSourceCode( "SESSION.");
            }   
           
            codeSegment.addSourceCode(strWorkClose).addSourceCode("\n").addSourceCode("where ").addSourceCode(sbWhereClause).
                addSourceCode(")").unIndent().unIndent();
        }
       
        // Pass-thru statements are wrapped in the DBMS execute block. SAS SQL statements end with
        // a semicolon, and &sqlrc is recorded after each one.
        if (usePassThru) {
            targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode(";\n");
            codeSegment.unIndent().genRCSetCall("&sqlrc");
        }

        ////END Close existing dimension records

        ////BEGIN: load time column
        if (sLoadTimeColumnName.length() > 0) {
            // The load time is updated with the same close table and correlation clause as the to
            // date. Only rows that were just closed get the new load time.
            codeSegment.addCommentLine("Update the load time column");

            if (usePassThru) {
                targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
            }
            codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
            if (sTargetOptions.length() > 0 && !usePassThru ) {
                codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
            }
            codeSegment.addSourceCode("\n").indent();
           
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode("from ");
                if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                }
                codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
            }
           
            codeSegment.addSourceCode("set ").addSourceCode(sLoadTimeColumnName);
           
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode(" = \n");
            }
            else {
                codeSegment.addSourceCode(" = (\n");
            }
           
           
            codeSegment.indent();
           
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode(tempLoadTime).addSourceCode("\n");
            }
            else {
           
                codeSegment.addSourceCode("select ").addSourceCode(tempLoadTime).addSourceCode("\n").indent();
                codeSegment.addSourceCode("from ");
               
                if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                }
                else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                    codeSegment.addSourceCode( "SESSION.");
                } 
                codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
            }
           
            codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode(" \n").unIndent().unIndent();
            }
            else {
           
                codeSegment.addSourceCode(" )\n").unIndent().unIndent();
                codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent().addSourceCode("from ");
                if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                }
                else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                    codeSegment.addSourceCode( "SESSION.");
                } 
               
                codeSegment.addSourceCode(strWorkClose).addSourceCode("\n").addSourceCode("where ").addSourceCode(sbWhereClause).
                    addSourceCode(")").unIndent().unIndent();
            }

            if (usePassThru) {
                targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
            } else {
                codeSegment.addSourceCode(";\n\n");
                codeSegment.genRCSetCall("&sqlrc");
            }
        }
        ////END: load time column

        codeSegment.unIndent().unIndent().unIndent().
            addSourceCode("%end;\n").
            addSourceCode("%else %do;\n\n").
            indent().
            genPercentPutStatement("No records on target table were closed.");
        codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n");

        ////BEGIN: Type 1 column update
        if (lType1Columns != null && lType1Columns.size() > 0) {
            // One update is generated per type 1 column, each with its own subquery, and only when
            // &etls_type1cnt is positive. In pass-thru, every column gets its own execute block.
            codeSegment.addCommentLine("Update the the type 1 column").addSourceCode("%if &etls_type1cnt gt 0 ").
                addSourceCode("%then\n").addSourceCode("%do;\n\n").indent();

            for (int index = 0; index < lType1Columns.size(); index++) {
                IColumn column = (IColumn)lType1Columns.get(index);
                String sColumnName = "";
                if (usePassThru) {
                    targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
                    // The second argument selects the pass-thru form of the column name.
                    sColumnName = column.getColumnName(needsQuotes, true);
                } else {
                    sColumnName = column.getColumnName(needsQuotes, false);
                }

                codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
                if (sTargetOptions.length() > 0 && !usePassThru ) {
                    codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
                }
                codeSegment.addSourceCode("\n").indent();
               
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    codeSegment.addSourceCode("from ");
                   
                    if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                        codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                    }
                    codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
                }
               
                codeSegment.addSourceCode("set ").addSourceCode(sColumnName);
               
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    codeSegment.addSourceCode(" = \n");
                }
                else {
                    codeSegment.addSourceCode(" = (\n");
                }
                                                                              
                codeSegment.indent();
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    //for TERADATA only, this use TABLENAME.COLUMN_NAME format
                    codeSegment.addSourceCode(strWorkType1).addSourceCode(".").addSourceCode( sColumnName).addSourceCode("\n");
                }
                else {
                    codeSegment.addSourceCode("select ").addSourceCode(sColumnName).addSourceCode("\n").indent();
                    codeSegment.addSourceCode("from ");
                   
                    if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                        codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                    }
                    else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                        codeSegment.addSourceCode( "SESSION.");
                    }               
                    codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
                }
                codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    codeSegment.addSourceCode(" \n").unIndent().unIndent();
                }
                else {
                    codeSegment.addSourceCode(" )\n").unIndent().unIndent();
                    codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent().addSourceCode("from ");
                    if (usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                        codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                    }
                    else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                        codeSegment.addSourceCode( "SESSION.");
                    }
                   
                    codeSegment.addSourceCode(strWorkType1).addSourceCode("\n").addSourceCode("where ").
                        addSourceCode(sbWhereClause).addSourceCode(")").unIndent().unIndent();
                }


                if (usePassThru) {
                    targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
                } else {
                    codeSegment.addSourceCode(";\n\n");
                    codeSegment.genRCSetCall("&sqlrc");
                }

            }

            codeSegment.unIndent().unIndent().unIndent().
                addSourceCode("%end;\n").
                addSourceCode("%else %do;\n\n").
                indent().
                genPercentPutStatement("No type1 updates were made to target table.");

            codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n");
        }

        ////END: Type 1 column update

        String selectList = codeSegment.makeColumnList(targetTable, true, "      ", usePassThru, ",", "", needsQuotes, "");
        // Both lists are built from the target table columns. They are shared by the
        // matching-record insert and the new-record insert.
        String colList = codeSegment.makeColumnList(targetTable, false, "      ", usePassThru, ",", "", needsQuotes, "");

        ////BEGIN: Insert the new matching dimension records 
        codeSegment.addCommentLine("Insert the new matching records").addSourceCode("%if &etls_matchcnt gt 0 ").
            addSourceCode("%then\n").addSourceCode("%do;\n\n").indent();
        // The matching records are inserted only when &etls_matchcnt is positive, and this block
        // writes no %else message. The new-record insert below uses &etls_newcnt.
        if (usePassThru) {
            targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
        }
        codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName).addSourceCode("\n").indent().
            addSourceCode("( ");
        if (sTargetOptions.length() > 0 && !usePassThru ) {
            codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(",\n");
        }
        codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

        codeSegment.addSourceCode("Select ").addSourceCode(selectList).addSourceCode("\n").addSourceCode("from ");
       

        if (usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
        }
        else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
            codeSegment.addSourceCode( "SESSION.");
        }
       
        codeSegment.addSourceCode(strWorkMatch).unIndent();


        if (usePassThru) {
            targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode(";\n\n");
            codeSegment.genRCSetCall("&sqlrc");
        }
        codeSegment.unIndent().addSourceCode("%end;\n\n");

        ////END: Insert the new matching dimension records 

        ////BEGIN: Insert the new dimension records 
        codeSegment.addCommentLine("Insert the new dimension records").addSourceCode("%if &etls_newcnt gt 0 ").
            addSourceCode("%then\n").addSourceCode("%do;\n\n").indent();
        if (usePassThru) {
            targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
        }
        codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName).addSourceCode("\n").indent().
            addSourceCode("( ");
        if (sTargetOptions.length() > 0 && !usePassThru ) {
            codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(",\n");
        }
        codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

        codeSegment.addSourceCode("select ").addSourceCode(selectList).addSourceCode("\n").addSourceCode("from ");

        if (usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0) {
            codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
        }
        else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
            codeSegment.addSourceCode( "SESSION.");
        } 

        codeSegment.addSourceCode(strWorkNew).unIndent();


        if (usePassThru) {
            targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode(";\n\n");
            codeSegment.genRCSetCall("&sqlrc");
        }

        codeSegment.unIndent().addSourceCode("%end;\n").addSourceCode("%else %do;\n\n").indent();

        codeSegment.
            genPercentPutStatement("No new dimension records were added to target table.");

        codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");



        ////END: Insert the new dimension records 


        if (usePassThru) {
            // The explicit ODBC commit pairs with the begin transaction issued after connecting.
            // All other DBMS types use their default commit.
            if(targetDBMSType instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
                targetDBMSType.genExecuteCommit(codeSegment, targetTable, "execute (commit) by ODBC;");               
            }
            else {
                targetDBMSType.genExecuteCommit(codeSegment, targetTable, "");
            }   
            codeSegment.newLine( );
            // Disconnect follows the commit so the pass-thru work is committed first.
            targetDBMSType.genDisconnect(codeSegment, targetTable);
        }


        // Ends the proc sql step opened before the close step.
        codeSegment.unIndent().addSourceCode("quit;\n\n");

        ////BEGIN: Delete the temporary work tables on DBMS using pass-through
        if (usePassThru) {
        	
            // The DBMS temporary tables are deleted unconditionally, unlike the SAS work tables
            // below, which are kept when &etls_debug is not 0.
            lDeleteWorkTables.add(delWorkClose);
            lDeleteWorkTables.add(delWorkMatch);
            lDeleteWorkTables.add(delWorkNew);
            if (lType1Columns != null && lType1Columns.size() > 0) {
                lDeleteWorkTables.add(delWorkType1);
                }
            codeSegment.addCommentLine("Delete the work tables").genTableDelete(lDeleteWorkTables);
            
            //Delete the libname "etlstmp" after the work tables have been deleted. 
            if(visualUploadLibrary == null && useTempLibrary) {
                codeSegment.addCommentLine("Clear the temporary upload library").addSourceCode("libname ").addSourceCode("etlstmp").addSourceCode(" clear;\n\n");    
            }
            
        }
        ////END: Delete the temporary work tables on DBMS using pass-through

        ////BEGIN: Delete the work tables on SAS
        lDeleteWorkTables.clear();
        // The list is cleared and reused for the SAS work tables. Their deletion is generated in
        // both the pass-thru and SAS modes.
        lDeleteWorkTables.add("work." + "etls_newrcds");
        lDeleteWorkTables.add("work." + "etls_match");
        lDeleteWorkTables.add("work." + "etls_close");
        if (lType1Columns != null && lType1Columns.size() > 0) {
            lDeleteWorkTables.add("work." + "etls_type1");
        }
        codeSegment.addCommentLine("Delete the work tables").addSourceCode("%if &etls_debug eq 0 %then\n").addSourceCode("%do;\n\n").
            indent().genTableDelete(lDeleteWorkTables).unIndent().addSourceCode("%end;\n\n");
        ////END: Delete the work tables on SAS

        ////END: Build the whole SQL SCD Update
    }

}
