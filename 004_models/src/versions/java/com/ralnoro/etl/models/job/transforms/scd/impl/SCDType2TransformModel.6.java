/*
 * Generates SAS code that applies a type 2 slowly changing dimension load to a target table. It
 * uses a current-indicator column to close out replaced rows and a generated key to match staging
 * rows to target rows. A SAS target is passed to genUpdateUsingModify. Any other target gets one
 * PROC SQL step that closes out matched rows, optionally stamps a load time, updates type 1
 * columns, and then inserts matching and new records from staging tables. With pass-thru, the
 * staging tables are first created in the DBMS under unique names, and each statement is wrapped
 * in the target DBMS type's execute begin and end calls. The three fields are only read here, and
 * the key and indicator columns are dereferenced without a null check.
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
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds to the shared SCD model the generated key, current indicator and type 1 column settings
 * that the update generator below reads.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
{
   /**
    * Surrogate key column of the target. Its name is the right side of every ETLS_KEY match
    * condition, and it is the only key column given to the modify and temp-table generators.
    */
   private IColumn m_generatedKeyColumn;
   /**
    * Column set to 0 on target rows whose key appears in the close-out staging table. It is read
    * without a null check, so it must be set before code generation.
    */
   private IColumn m_currentIndicatorColumn;
   /**
    * Raw List of IColumn objects for type 1 attributes. Null and empty are handled the same way:
    * both skip the type 1 staging table, its index, its updates and its deletion.
    */
   private List m_mlType1Columns;

   /**
    * Appends the whole target update to codeSegment and returns nothing. Outside pass-thru, the
    * non-SAS path reads fixed WORK tables named work.etls_close, work.etls_match,
    * work.etls_newrcds and work.etls_type1. It does not build them; it only deletes them. The
    * generated code branches on the macro variables etls_updatecnt, etls_type1cnt, etls_matchcnt,
    * etls_newcnt and etls_debug.
    */
   protected void genCurrIndUpdateTargetTable( boolean usePassThru,  IPhysicalTable targetTable, ICodeSegment codeSegment) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException, BadServerDefinitionException, ServerException
   {
      codeSegment.addSectionComment("Update the target table");
      // When quoting is on, the staging table names and the ETLS_KEY and ETLS_LOADTIME names below
      // are wrapped by DBMSNamesUtil. Each table name gets two forms: one for SQL text and one for
      // the delete list.
      boolean needsQuotes = codeSegment.isQuoting();
         
      // Generate the TARGET section of the code.  This section will generate either a data step or pass-thru statement depending on flags passed in
      // The flow will be different depending on whether a data step or table is being generated.
      String targetDSName = targetTable.getFullNameQuotedAsNeeded( codeSegment, usePassThru);
      // The library is resolved for the current server. Its engine string selects the Teradata and
      // DB2 variants, and in pass-thru it can stand in for a missing upload library.
      ILibrary library = targetTable.getCodeGenLibrary( codeSegment.getCurrentServer());
      ITransformTableOptions targetOptions = getTableOptionObject( targetTable, false);
      // The options string is added in parentheses after the target name only in statements that
      // are not pass-thru. It is never placed inside pass-thru SQL.
      String sTargetOptions = targetOptions.getTableOptions( codeSegment.getCurrentServer());
      IDBMSType targetTableDBMSType = targetTable.getDBMSType();

      String currIndName = m_currentIndicatorColumn.getColumnName( codeSegment, usePassThru);
      String generatedKeyName = m_generatedKeyColumn.getColumnName( codeSegment,  usePassThru);
      // An empty string means there is no load time column. The later length check on this value
      // is the only thing that skips the load time update.
      String ldTimeName = "";
      if( getLoadTimeColumn() != null)
      {
         ldTimeName = getLoadTimeColumn().getColumnName( codeSegment, usePassThru);
      }
      // Collects names for genTableDelete. The SQL path fills it twice, so it is cleared between
      // the DBMS table deletion and the WORK table deletion.
      List delWorkTableList = new ArrayList();

      // Compared without regard to case against TERADATA, but with a case-sensitive startsWith for
      // the DB2 prefix. A lowercase db2 engine string therefore gets no SESSION qualifier.
      String engine = library.getEngine();

      // SAS targets skip the PROC SQL path entirely. The update is delegated to
      // genUpdateUsingModify, keyed by the generated key alone.
      if( targetTableDBMSType instanceof SASType)
      {
         // Index the temporary update tables when requested
         if( isIndexAddedToUpdateTempTable())
         {
            // The temp close table object is made here only so that createIndexes2 can emit index
            // code for it. The type 1 call below passes the same flags and differs only in its
            // column list.
            IWorkTable closeTable = createTempUpdateWorklTable( "ETLS_CLOSE", new ArrayList(), true, false, new ArrayList());
            closeTable.getDBMSType().createIndexes2( codeSegment, closeTable, null, "");

            // The type 1 index is generated only when there is at least one type 1 column, in step
            // with the staging table's existence.
            if( m_mlType1Columns != null && m_mlType1Columns.size() > 0)
            {
               IWorkTable type1Table = createTempUpdateWorklTable( "ETLS_TYPE1", new ArrayList(), true, false, m_mlType1Columns);
               type1Table.getDBMSType().createIndexes2( codeSegment, type1Table, null, "");
            }
         }

         // Single-element key list, so matching in the modify step uses only the generated key.
         List keyColumns = new ArrayList();
         keyColumns.add( m_generatedKeyColumn);
         // Passes the indicator name, the load time name (possibly empty) and the type 1 list
         // (possibly null) unchanged to the shared modify generator.
         genUpdateUsingModify( keyColumns, generatedKeyName,null, null,currIndName, ldTimeName, targetDSName,false,false,m_mlType1Columns, codeSegment);

         // Setup the list of work tables for deletion
         delWorkTableList.add( "work.etls_newrcds");
         delWorkTableList.add( "work.etls_match");
         delWorkTableList.add( "work.etls_close");
         
         // Add this table if type1 columns are found
         if( m_mlType1Columns != null && m_mlType1Columns.size() > 0)
         {
            delWorkTableList.add( "work.etls_type1");
         }
         
         // Deletion is wrapped in %if &etls_debug eq 0. Any other debug value therefore leaves the
         // work tables in place.
         codeSegment.addCommentLine( "Delete the work tables").addSourceCode( "%if &etls_debug eq 0 %then\n").addSourceCode( "%do;\n\n")
                    .indent()
                    .genTableDelete( delWorkTableList)
                    .unIndent().addSourceCode( "%end;\n\n");
      }
      else
      {
         ILibrary uploadLibrary = getUploadLibrary(); // Represents a physical library or null if no library is used
         String strWorkNew, strWorkMatch, strWorkClose, strWorkType1;
         // Four unique names are requested up front, each call with a different argument. Only
         // pass-thru keeps them. Otherwise the close, match and new names are overwritten with
         // fixed WORK names, and the type 1 name is overwritten only when type 1 columns exist.
         strWorkNew = codeSegment.getUniqueWorkTableName();
         strWorkMatch = codeSegment.getUniqueWorkTableName(20);
         strWorkClose = codeSegment.getUniqueWorkTableName(60);
         strWorkType1 = codeSegment.getUniqueWorkTableName(100);
         // These remain empty unless pass-thru is on, because only the pass-thru path fills them
         // and adds them to the delete list.
         String delWorkNew = "", delWorkMatch = "", delWorkClose = ""; //DBMS table to delete after processing is finished
         String delWorkType1 = "";
         
         // When using pass-thru, create the DBMS specific temp tables
         if( usePassThru)
         {
            /*******************************************************************************************************
            *   Create the close out upload table               (CLOSE OUT PORTION)
            *******************************************************************************************************/
            List keyColumns = new ArrayList();
            // The close and type 1 staging tables are both keyed by the generated key only.
            keyColumns.add( m_generatedKeyColumn);

            // Make sure the is some usable libref if the user does not specify one and one is actually needed on this server.
            if( uploadLibrary == null)
            {
               // See if we need to open up a temp DATASET library
               if( useTempLibrary(codeSegment))
               {
                  // uploadLibrary deliberately stays null on this path. Later references therefore
                  // qualify names with the etlstmp libref, and the libname is cleared after the
                  // DBMS tables are deleted.
                  genDBMSTempTableLibname( targetTable,codeSegment);
               }
               else  // Don't actually need a library for this RDBMS when using pass-thru
               {
                  // Reusing the target library means staging names are qualified with its libref,
                  // and SQL text with its schema, instead of etlstmp.
                  uploadLibrary = library;
               }
            }

            // The Unquoted variables keep the raw generated names. dbmsCloseTblNameUnique is
            // reused as scratch space for the SQL-quoted form of every table in turn, not only the
            // close table.
            String dbmsCloseTblNameUnquoted = null; //DBMS specific name for the close out table
            String dbmsMatchTblNameUnquoted = null;
            String dbmsNewRcdTblNameUnquoted = null;
            String dbmsType1TblNameUnique = null; //DBMS specific table name for type1 dependent upon this code segment
            String dbmsCloseTblNameUnique = null;
            String delTemp = null;

            // Create the DBMS specific temp close out table
            genDBMSTempCloseTable( strWorkClose, keyColumns, uploadLibrary, true, false, codeSegment);
            // The table is created under the raw unique name first; quoting is applied only to the
            // names used afterwards.
            dbmsCloseTblNameUnquoted = strWorkClose;
            dbmsCloseTblNameUnique = dbmsCloseTblNameUnquoted;
            // Called with true, the quoted form replaces strWorkClose for use in the SQL text. The
            // form called with false below goes into the delete name.
            if( needsQuotes)
            {
               dbmsCloseTblNameUnique = DBMSNamesUtil.getQuotedString( dbmsCloseTblNameUnquoted, true);
            }
            strWorkClose = dbmsCloseTblNameUnique;
            delTemp = dbmsCloseTblNameUnquoted;
            if( needsQuotes)
            {
               delTemp = DBMSNamesUtil.getQuotedString( dbmsCloseTblNameUnquoted, false);
            }
            // For a raw name N, the delete name is etlstmp.N when no upload library exists, or
            // LIBREF.N when one does, with N quoted in its false form when quoting is on.
            if( uploadLibrary == null)
            {
               delWorkClose = "etlstmp." + delTemp;
            }
            else
            {
               delWorkClose = uploadLibrary.getLibref() + "." + delTemp;
            }

            /*******************************************************************************************************
             *   Create the matching upload table              (CLOSE OUT PORTION)
             *******************************************************************************************************/
             // Create the DBMS specific temp table for the matching records
             genDBMSTempMatchOrNewRecordsTable( strWorkMatch, true, uploadLibrary, codeSegment );
             // Same pattern as the close table. The shared generator is called with true here and
             // with false for the new records table below; the name is then replaced by its
             // SQL-quoted form and a delete name is built.
             dbmsMatchTblNameUnquoted = strWorkMatch;
             dbmsCloseTblNameUnique = dbmsMatchTblNameUnquoted;
             if( needsQuotes)
             {
                dbmsCloseTblNameUnique = DBMSNamesUtil.getQuotedString( dbmsMatchTblNameUnquoted, true);
             }
             strWorkMatch = dbmsCloseTblNameUnique;
             delTemp = dbmsMatchTblNameUnquoted;
             if( needsQuotes)
             {
                delTemp = DBMSNamesUtil.getQuotedString( dbmsMatchTblNameUnquoted, false);
             }
             // Same libref choice as for the close table, so all staging tables share one
             // qualifier.
             if( uploadLibrary == null)
             {
                delWorkMatch = "etlstmp." + delTemp;
             }
             else
             {
                delWorkMatch = uploadLibrary.getLibref() + "." + delTemp;
             }

           /******************************************************************************************************
             *   Create the new dimension upload table                  (LOAD NEW DIMENSION RECORDS)
             *  This table is used to load the new dimension records.
           *******************************************************************************************************/
             // Create the DBMS specific temp table for the new records
             genDBMSTempMatchOrNewRecordsTable( strWorkNew, false, uploadLibrary, codeSegment );
             // After this block, strWorkNew holds the quoted SQL name and delWorkNew holds the
             // libref-qualified delete name.
             dbmsNewRcdTblNameUnquoted = strWorkNew;

             dbmsCloseTblNameUnique = dbmsNewRcdTblNameUnquoted;
             if( needsQuotes)
             {
                dbmsCloseTblNameUnique = DBMSNamesUtil.getQuotedString( dbmsNewRcdTblNameUnquoted, true);
             }
             strWorkNew =dbmsCloseTblNameUnique;
             delTemp = dbmsNewRcdTblNameUnquoted;
             if( needsQuotes)
             {
                delTemp = DBMSNamesUtil.getQuotedString( dbmsNewRcdTblNameUnquoted, false);
             }
             if( uploadLibrary == null)
             {
                delWorkNew = "etlstmp." + delTemp;
             }
             else
             {
                delWorkNew = uploadLibrary.getLibref() + "." + delTemp;
             }
            // If this table has slowly changing type 1 columns, we will need to set those values on the target table
            if( m_mlType1Columns != null && m_mlType1Columns.size() > 0)
            {
               // Built only when type 1 columns exist. It is keyed by the generated key and also
               // carries the type 1 columns.
               genDBMSTempType1Table( strWorkType1, keyColumns, uploadLibrary, true, false, m_mlType1Columns, codeSegment);
               dbmsType1TblNameUnique = strWorkType1;
               dbmsCloseTblNameUnique = dbmsType1TblNameUnique;
               if( needsQuotes)
               {
                  dbmsCloseTblNameUnique = DBMSNamesUtil.getQuotedString( dbmsType1TblNameUnique, true);
               }
               strWorkType1 = dbmsCloseTblNameUnique;  //Still need to quote the work table if needed.
               delTemp = dbmsType1TblNameUnique;
               if( needsQuotes)
               {
                  delTemp = DBMSNamesUtil.getQuotedString( dbmsType1TblNameUnique, false);
               }
               // Same qualifier rule as the other staging tables, applied to the type 1 delete
               // name.
               if( uploadLibrary == null)
               {
                  delWorkType1 = "etlstmp." + delTemp;
               }
               else
               {
                  delWorkType1 = uploadLibrary.getLibref() + "." + delTemp;
               }
            }
         }
         else
         {
            // Not using passthru to upload, just use work tables that have been defined
            strWorkClose = "work.etls_close";
            // Without pass-thru, the statements name the WORK staging tables directly. No quoted
            // forms or delete names are prepared, and the del strings stay empty.
            strWorkMatch = "work.etls_match";
            strWorkNew = "work.etls_newrcds";
            // If this table has slowly changing type 1 columns, we will need to set those values on the target table
            if( m_mlType1Columns != null && m_mlType1Columns.size() > 0)
            {
               // The type 1 name keeps its unique value when there are no type 1 columns, but
               // every use of it is behind the same size check.
               strWorkType1 = "work.etls_type1";
            }
         }
         String tempGenKey, tempLoadTime;
         // May need to quote depending on what is passed in.
         if( needsQuotes)
         {
             // ETLS_KEY and ETLS_LOADTIME are column names read from the staging tables. Both get
             // the segment's quoting together, or neither does.
             tempGenKey = DBMSNamesUtil.getQuotedString( "ETLS_KEY", usePassThru);
             tempLoadTime = DBMSNamesUtil.getQuotedString( "ETLS_LOADTIME", usePassThru);
         }
         else
         {
             tempGenKey = "ETLS_KEY";
             tempLoadTime = "ETLS_LOADTIME";
         }
         // Shared match condition for every update: the staging key equals the target key. For
         // example, ETLS_KEY and a key named DIM_KEY give ETLS_KEY = DIM_KEY. Inside a subquery on
         // a staging table, this ties each staging row to the target row being updated.
         StringBuffer sbWhereClause = new StringBuffer();
         sbWhereClause.append( tempGenKey).append( " = ").append( generatedKeyName);
         if( usePassThru)
         {
            codeSegment.addCommentLine( "Update the target table using SQL pass-thru");
         }
         else
         {
            codeSegment.addCommentLine( "Update the target table");
         }
         String uploadSchema = "";
         // A single PROC SQL step holds all the updates and inserts. It is closed by the quit
         // statement near the end, after any pass-thru commit and disconnect.
         codeSegment.addSourceCode( "proc sql ")
            .addSourceCode( getSQLOptions())
            .addSourceCode( ";\n")
            .indent().addCommentLine( "Close out existing records");
         if( usePassThru)
         {
            IDBMSType targetTableType =  targetTableDBMSType;
            // The connection is emitted before the %if, so it is opened even when no update runs.
            // It is closed by genDisconnect after all the blocks.
            targetTableType.genConnect( codeSegment, targetTable);
            codeSegment.addSourceCode( "%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();
            // This close-out execute begins inside the %if. Its matching end is emitted only after
            // the where clause is complete.
            targetTableType.genExecuteBegin( codeSegment, targetTable, "");
            if( uploadLibrary != null)
            {
               // The upload schema is looked up only when an upload library exists. Otherwise it
               // stays empty, and staging names get either the DB2 SESSION qualifier or no
               // qualifier.
               uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
               uploadSchema = DBMSNamesUtil.getQuotedName( uploadSchema, needsQuotes, needsQuotes, usePassThru);
            }
         }
         else
         {
            // Both branches open the same guard on &etls_updatecnt. Close-out and load time
            // statements therefore run only when it is greater than zero, and the matching %end
            // and %else come after the load time block.
            codeSegment.addSourceCode(  "%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();
         }
         codeSegment.indent()
            .addSourceCode(  "update ")
            .addSourceCode(  targetDSName);
         // Options go on the line after the table name, in parentheses, and only outside
         // pass-thru.
         if( sTargetOptions.length() > 0 && usePassThru == false)
         {
            codeSegment.addSourceCode(  "\n(")
                            .addSourceCode( sTargetOptions)
                            .addSourceCode(  ")");
         }
         codeSegment.addSourceCode(  "\n")
            .indent();
         // Teradata pass-thru updates from the upload table
         if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA") == true)
         {
            // Teradata names the staging table in the update's from clause, so the set and where
            // clauses can refer to its columns directly instead of through subqueries.
            codeSegment.addSourceCode( "from ");
            if( usePassThru == true && uploadLibrary != null)
            {
               codeSegment.addSourceCode( uploadSchema)
                  .addSourceCode( ".");
            }
            codeSegment.addSourceCode( strWorkClose)
               .addSourceCode( "\n");
         }
         /*******************************************************************************************************
          *  Build the close out update records statements 
          ******************************************************************************************************/
         codeSegment.addSourceCode(  "set ")
            .addSourceCode(  currIndName)
            .addSourceCode( " = 0\n")
            .addSourceCode( "where ");

         // Built only in the non-Teradata branch and kept afterwards. The load time update reuses
         // it verbatim as its outer where clause, so both statements touch the same target rows.
         // For Teradata pass-thru it stays empty and is never read.
         StringBuffer sbKeySelectClause = new StringBuffer();
         if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA"))
         {   
            // Teradata joins through the from clause above
            codeSegment.addSourceCode(  sbWhereClause)
               .addSourceCode( " \n");
            // The Teradata branch drops two indent levels here, while the subquery branch drops
            // one below. Any change must keep the indent and unIndent calls in step for each
            // branch.
            codeSegment.unIndent().unIndent();
         }
         else
         {
            // Example with no pass-thru and key DIM_KEY: DIM_KEY = ( select ETLS_KEY from
            // work.etls_close where ETLS_KEY = DIM_KEY ). If a key appears twice in the close
            // table, this scalar subquery returns several rows, which SQL rejects.
            sbKeySelectClause.append( generatedKeyName)
              .append( " = (\n")
              .append( codeSegment.getIndentString());
            sbKeySelectClause.append(  "select ")
              .append( tempGenKey)
              .append( "\n")
              .append( codeSegment.getIndentString())
              .append( codeSegment.getIndentString())
              .append(  "from ");
            // The staging table qualifier is chosen the same way everywhere a staging table is
            // read. It is the upload schema when an upload library exists, SESSION for a DB2
            // engine on the temp library path, and nothing otherwise.
            if( usePassThru == true && uploadLibrary != null)
            {
               sbKeySelectClause.append( uploadSchema)
                  .append( ".");
            }
            // DB2 temporary tables are qualified with SESSION
            else if( usePassThru == true && this.useTempLibrary( codeSegment) == true &&
                  engine.startsWith( "DB2") == true)
            {
               sbKeySelectClause.append( "SESSION.");
            }
            sbKeySelectClause.append( strWorkClose)
               .append( "\n")
               .append( codeSegment.getIndentString())
               .append( codeSegment.getIndentString());
            sbKeySelectClause.append( "where ")
               .append( sbWhereClause.toString());
            sbKeySelectClause.append(  " )\n");   
            codeSegment.addSourceCode(  sbKeySelectClause)
               .unIndent();         
         }
        
         // Pass-thru statements end with the DBMS type's execute end instead of a semicolon.
         if( usePassThru == true)
         {
            targetTableDBMSType.genExecuteEnd( codeSegment, targetTable, "");
         }
         else
         {
            codeSegment.addSourceCode( ";\n");
         }
         // &sqlrc is the PROC SQL return code macro variable. It is given to genRCSetCall after
         // each generated statement.
         codeSegment.unIndent().genRCSetCall( "&sqlrc");

          /*****************************************************************************************************
           *   Generate the code that will update the LOAD TIME column
           *  This code will run the update statement only when there are changed records
           *  and a load time column is being used.
           *****************************************************************************************************/
          if( ldTimeName.length() > 0)
          {
             // This runs inside the same &etls_updatecnt guard as the close-out. Outside Teradata
             // it reads: update T set LD = ( select ETLS_LOADTIME from close where ETLS_KEY =
             // DIM_KEY ) where DIM_KEY = ( the close-out subquery ). The load time is therefore
             // taken from the close table for the same rows.
             codeSegment.addCommentLine( "Update the load time column");
             if( usePassThru == true)
             {
                // Each pass-thru statement gets its own execute begin and end pair, so statements
                // are not batched into one execute block.
                targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
             }
             codeSegment.addSourceCode(  "update ")
                .addSourceCode(  targetDSName);
             if( sTargetOptions.length() > 0 && usePassThru == false)
             {
                codeSegment.addSourceCode(  "\n(")
                   .addSourceCode( sTargetOptions)
                   .addSourceCode(  ")");
             }
             codeSegment.addSourceCode(  "\n")
                .indent();             
             // Teradata pass-thru updates from the upload table
             if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA") == true)
             {
                codeSegment.addSourceCode( "from ");
                if( usePassThru == true && uploadLibrary != null)
                {
                   codeSegment.addSourceCode( uploadSchema)
                      .addSourceCode( ".");
                }
                // Like the close-out, the Teradata load time update joins the close table in its
                // from clause, not the match or new tables.
                codeSegment.addSourceCode( strWorkClose)
                   .addSourceCode( "\n");
             }
             codeSegment.addSourceCode( "set ")
                .addSourceCode( ldTimeName);
                // Update timestamp TERADATA uses a different method.
             if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA"))
             {
                // Teradata assigns the joined staging column directly. Other engines open a
                // parenthesised correlated select, which is closed after its where clause.
                codeSegment.addSourceCode( " = \n");
             }
             else
             {
                codeSegment.addSourceCode( " = (\n");
             }
             codeSegment.indent();
             // Update timestamp TERADATA uses a different method.
             if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA"))
             {
                codeSegment.addSourceCode( tempLoadTime)
                   .addSourceCode( "\n");
             }
             else
             {
                codeSegment.addSourceCode( "select ")
                   .addSourceCode( tempLoadTime)
                   .addSourceCode( "\n")
                   .indent()
                   .addSourceCode( "from ");
                if( usePassThru == true && uploadLibrary != null)
                {
                   codeSegment.addSourceCode( uploadSchema)
                      .addSourceCode( ".");
                }
                // DB2 temporary tables are qualified with SESSION
                else if( usePassThru == true && this.useTempLibrary( codeSegment) == true &&
                    engine.startsWith( "DB2") == true)
                {
                   codeSegment.addSourceCode( "SESSION.");
                }
                codeSegment.addSourceCode(  strWorkClose)
                   .addSourceCode(  "\n");
             }
             codeSegment.addSourceCode( "where ")
                .addSourceCode( sbWhereClause);
             // Both branches drop two levels here. Only the subquery branch then appends the outer
             // where clause from sbKeySelectClause and drops one more.
             if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA"))
             {
                codeSegment.addSourceCode( " \n");
                codeSegment.unIndent().unIndent();
             }
             else
             {
                codeSegment.addSourceCode( " )\n");
                codeSegment.unIndent().unIndent();
                codeSegment.addSourceCode( "where ")
                   .addSourceCode( sbKeySelectClause);
                codeSegment.unIndent();
             }
             if( usePassThru == true)
             {
                targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
             }
             else
             {
                codeSegment.addSourceCode( ";\n\n");
             }
             codeSegment.genRCSetCall( "&sqlrc");
          }
          // Closes the &etls_updatecnt block. When the count is not positive, the generated code
          // writes a %put note and the target is left unchanged.
          codeSegment.unIndent().addSourceCode( "%end;\n")
             .addSourceCode( "%else %do;\n\n").indent()
             .genPercentPutStatement( "No target table update records were found. The target table was not modified.")
             .addSourceCode( "\n").unIndent().addSourceCode( "%end;\n\n");

          /**********************************************************************************************************************
           *   Generate the code that will update the slowly changing type 1 column.   (TYPE 1 SLOWLY CHANGING UPDATE PORTION)
           *  Loop through m_mlType1Column list and update the target table using each field in the list.
           **********************************************************************************************************************/
          if( m_mlType1Columns != null && m_mlType1Columns.size() > 0)
          {
             // Type 1 updates have their own &etls_type1cnt guard, independent of the close-out
             // count. They can run even when no rows were closed out.
             codeSegment.addCommentLine( "Update the the type 1 column")
                .addSourceCode( "%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();

             // One update per type 1 column, each a separate statement with its own return code
             // call. Three type 1 columns therefore produce three update statements.
             for( int index=0; index < m_mlType1Columns.size(); index++)
             {
                IColumn column = (IColumn)m_mlType1Columns.get( index);

                // Generate a separate update statement for each type 1 column
                String sColumnName = "";
                // In pass-thru the name is taken in its DBMS form using the segment's quoting
                // flag. Otherwise the code segment formats it.
                if( usePassThru)
                {
                   targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
                   sColumnName = column.getColumnName( needsQuotes, true);
                }
                else
                {
                   sColumnName = column.getColumnName( codeSegment);
                }

                //  [UPDATE CLAUSE]
                codeSegment.addSourceCode(  "update ")
                   .addSourceCode(  targetDSName);
                if( sTargetOptions.length() > 0 && usePassThru == false)
                {
                   codeSegment.addSourceCode(  "\n(")
                   .addSourceCode( sTargetOptions)
                   .addSourceCode(  ")");
                }
                codeSegment.addSourceCode(  "\n")
                   .indent();
         
                // Teradata pass-thru updates from the upload table
                if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA") == true)
                {
                   codeSegment.addSourceCode( "from ");
                   if( usePassThru == true && uploadLibrary != null)
                   {
                      codeSegment.addSourceCode( uploadSchema)
                         .addSourceCode( ".");
                   }
                   // The Teradata from clause joins the type 1 staging table, not the close table
                   // used by the earlier updates.
                   codeSegment.addSourceCode( strWorkType1)
                      .addSourceCode( "\n");
                }
                //  [SET CLAUSE]
                codeSegment.addSourceCode(  "set ")
                   .addSourceCode(  sColumnName);
                if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA"))
                {
                   codeSegment.addSourceCode( " = \n");                  
                }
                else
                {
                   codeSegment.addSourceCode( " = (\n");                  
                }
                codeSegment.indent();
                if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA"))
                {
                   // Teradata qualifies the source column with the staging table name, as in
                   // stagingName.COL. Because the same column name is used on both sides, the
                   // staging table must carry each type 1 column under its target name.
                   codeSegment.addSourceCode( strWorkType1)
                      .addSourceCode( ".")
                      .addSourceCode( sColumnName)
                      .addSourceCode( "\n");
                }
                else
                {
                   // Example outside Teradata: set COL = ( select COL from type1 where ETLS_KEY =
                   // DIM_KEY ). The value comes from the staging row with the same key.
                   codeSegment.addSourceCode( "select ")
                      .addSourceCode(  sColumnName)
                      .addSourceCode(  "\n")
                      .indent()
                      .addSourceCode(  "from ");
                   if( usePassThru == true && uploadLibrary != null)
                   {
                      codeSegment.addSourceCode( uploadSchema)
                         .addSourceCode( ".");
                   }
                   else if( usePassThru == true && this.useTempLibrary( codeSegment) == true &&
                         engine.startsWith( "DB2") == true)
                   {
                      // DB2 temporary tables are qualified with SESSION
                      codeSegment.addSourceCode( "SESSION.");
                   }
                   codeSegment.addSourceCode(  strWorkType1)
                      .addSourceCode(  "\n");
                }
                //  [WHERE CLAUSE]
                codeSegment.addSourceCode(  "where ").addSourceCode( sbWhereClause);
                if( usePassThru == true && engine.equalsIgnoreCase( "TERADATA"))
                {
                   codeSegment.addSourceCode( " \n");
                   codeSegment.unIndent().unIndent();                  
                }
                else
                {
                   codeSegment.addSourceCode( " )\n");
                   codeSegment.unIndent().unIndent();

                   //  [EXISTS CLAUSE]
                   codeSegment.addSourceCode(  "where exists ( select * \n")
                      .indent().indent()
                      .addSourceCode(  "from ");
                   if( usePassThru == true && uploadLibrary != null)
                   {
                      codeSegment.addSourceCode( uploadSchema)
                         .addSourceCode( ".");
                   }
                   else if( usePassThru == true && this.useTempLibrary( codeSegment) == true &&
                         engine.startsWith( "DB2") == true)
                   {
                      // DB2 temporary tables are qualified with SESSION
                      codeSegment.addSourceCode( "SESSION.");
                   }
             
                   codeSegment.addSourceCode(  strWorkType1)
                      .addSourceCode(  "\n")
                      .addSourceCode(  "where ")
                      .addSourceCode(  sbWhereClause)
                      .addSourceCode(  ")")
                      .unIndent().unIndent();
                }
                // The execute end, or the semicolon, closes this column's statement before the
                // next column's statement begins.
                if( usePassThru)
                {
                   targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
                }
                else
                {
                   codeSegment.addSourceCode( ";\n\n");
                }
                codeSegment.genRCSetCall( "&sqlrc");
             }
             // Closes the &etls_type1cnt block with a %put note for the case where the count is
             // not positive.
             codeSegment.unIndent().unIndent().unIndent()
                .addSourceCode( "%end;\n")
                .addSourceCode( "%else %do;\n\n")
                .indent().genPercentPutStatement( "No target table type1 records were found. The target table was not modified.")
                .addSourceCode( "\n").unIndent().addSourceCode( "%end;\n");
          }

          /*******************************************************************************************************
           *   Insert the new matching records                  (MATCHING INSERT PORTION)
           *  The matching records table is inserted into the target table.
           *******************************************************************************************************/
          
          String selectList = codeSegment.makeColumnList( targetTable, true, "   ", usePassThru, ",", "", needsQuotes, "");
          String colList = codeSegment.makeColumnList( targetTable, false, "", usePassThru, ",", "", needsQuotes, "");

          // Matching records are inserted under &etls_matchcnt. Unlike the other blocks, this one
          // emits no %else note.
          codeSegment.addCommentLine( "Insert the new matching records")
             .addSourceCode(  "%if &etls_matchcnt gt 0 %then\n%do;\n\n")
             .indent();

          if( usePassThru)
          {
             targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
          }
          codeSegment.addSourceCode(  "insert into ")
             .addSourceCode(  targetDSName)
             .addSourceCode(  "\n")
             .indent();
          if( sTargetOptions.length() > 0 && usePassThru == false)
          {
             codeSegment.addSourceCode( "(").addSourceCode( sTargetOptions).addSourceCode( ")\n");
          }
          codeSegment.addSourceCode(  "( ")
             .addSourceCode(  colList)
             .addSourceCode(  " )\n\n")
             .addSourceCode(  "Select ")
             .addSourceCode(  selectList)
             .addSourceCode(  "\n")
             .indent()
             .addSourceCode(  "from ");
          // Same qualifier rule as the updates: upload schema, then DB2 SESSION, then none.
          if( usePassThru == true && uploadLibrary != null)
          {
             codeSegment.addSourceCode( uploadSchema)
                .addSourceCode( ".");
          }
          // DB2 temporary tables are qualified with SESSION
          else if( usePassThru == true && this.useTempLibrary( codeSegment) == true &&
                engine.startsWith( "DB2") == true)
          {
             codeSegment.addSourceCode( "SESSION.");
          }
          // The match staging table supplies the new current rows that replace the closed-out
          // versions.
          codeSegment.addSourceCode(  strWorkMatch)
             .unIndent();
          if( usePassThru)
          {
             targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
          }
          else
          {
             codeSegment.addSourceCode( ";\n\n");
          }
          // Ends the insert, records &sqlrc, and closes the match count block.
          codeSegment .unIndent()
             .genRCSetCall( "&sqlrc")
             .unIndent()
             .addSourceCode( "%end;\n\n");

          /*****************************************************************************************************
           *   Insert the new dimension records              (NEW DIMENSION INSERT PORTION) 
           *  The new records table is inserted into the target table.
          *****************************************************************************************************/
          codeSegment.addCommentLine( "Insert the new dimension records")
                    .addSourceCode(  "%if &etls_newcnt gt 0 %then\n%do;\n\n")
                    .indent();

          if( usePassThru)
          {
             targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
          }
          codeSegment.addSourceCode(  "insert into ")
             .addSourceCode(  targetDSName)
             .addSourceCode(  "\n")
             .indent();
          if( sTargetOptions.length() > 0 && usePassThru == false)
          {
             codeSegment.addSourceCode( "(").addSourceCode( sTargetOptions).addSourceCode( ")\n");
          }
          codeSegment.addSourceCode(  "( ")
             .addSourceCode(  colList)
             .addSourceCode(  " )\n\n")
             .addSourceCode(   "select ")
             .addSourceCode(  selectList)
             .addSourceCode(  "\n")
             .indent()
             .addSourceCode(  "from ");
          if( usePassThru == true && uploadLibrary != null)
          {
             codeSegment.addSourceCode( uploadSchema)
                .addSourceCode( ".");
          }
          // DB2 temporary tables are qualified with SESSION
          else if( usePassThru == true && this.useTempLibrary( codeSegment) == true &&
                engine.startsWith( "DB2") == true)
          {
             codeSegment.addSourceCode( "SESSION.");
          }
          // The new records staging table is read through the same column lists as the match
          // insert.
          codeSegment.addSourceCode(  strWorkNew)
             .unIndent();
          if( usePassThru)
          {
             targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
          }
          else
          {
             codeSegment.addSourceCode( ";\n\n");
          }
          codeSegment.unIndent()
             .genRCSetCall( "&sqlrc")
             .unIndent()
             .addSourceCode( "%end;\n")
             .addSourceCode(  "%else %do;\n\n")
             .indent().genPercentPutStatement( "No new dimensions were found. The target table was not modified.")
             .addSourceCode( "\n").unIndent().addSourceCode( "%end;\n\n");

          // Commit and disconnect come after every pass-thru statement above and before quit,
          // outside all the count guards.
          if( usePassThru == true)
          {
             targetTableDBMSType.genExecuteCommitToUnlock(codeSegment, targetTable);
             targetTableDBMSType.genDisconnect( codeSegment, targetTable);
          }
          codeSegment.unIndent().addSourceCode( "quit;\n\n");
          
          /*****************************************************************************************************
           *  Delete the work tables when usePassThru is SET  
          *****************************************************************************************************/
          if( usePassThru)
          {
             // DBMS staging tables are dropped outside the &etls_debug guard, using the
             // libref-qualified names built earlier. The type 1 name is added only when that table
             // was created.
             delWorkTableList.add( delWorkNew);
             delWorkTableList.add( delWorkMatch);

             delWorkTableList.add( delWorkClose);
             if( m_mlType1Columns != null && m_mlType1Columns.size() > 0)
             {
                delWorkTableList.add( delWorkType1);
             }
             codeSegment.addCommentLine( "Delete the work tables")
                        .genTableDelete( delWorkTableList);
             // Clear the temporary upload libname allocated above
             if( uploadLibrary == null && useTempLibrary( codeSegment) == true)
             {
                // Only the etlstmp libref from the temp library path is cleared. A user upload
                // library, or the reused target library, stays assigned.
                codeSegment.addCommentLine( "Clear the temporary upload library")
                   .addSourceCode( "libname ")
                   .addSourceCode( "etlstmp")
                   .addSourceCode( " clear;\n\n");
             }
          }
          // Cleared so the DBMS names just deleted are not sent to genTableDelete again with the
          // WORK names.
          delWorkTableList.clear(); //Prepare for the next delete
          
          // Setup the list of work tables for deletion
          delWorkTableList.add( "work.etls_newrcds");
          // The WORK staging tables are deleted under the debug guard in both modes, pass-thru
          // included.
          delWorkTableList.add( "work.etls_match");
          delWorkTableList.add( "work.etls_close");
          
          // Add this table if type1 columns are found
          if( m_mlType1Columns != null && m_mlType1Columns.size() > 0)
          {
             // The type 1 WORK table is listed only when type 1 columns exist, matching the
             // earlier size checks.
             delWorkTableList.add( "work.etls_type1");
          }
          
          codeSegment.addCommentLine( "Delete the work tables").addSourceCode( "%if &etls_debug eq 0 %then\n")
                     .addSourceCode( "%do;\n\n").indent().genTableDelete( delWorkTableList)
                     .unIndent().addSourceCode( "%end;\n\n");
      }      
   }

}
