package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DB2OS390Type;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRPCType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRType;
import com.ralnoro.etl.models.data.dbmstypes.SASType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.Workspace;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

/**
 * Base for SCD loaders. It generates SAS code that rebuilds the cross-reference table from the
 * target's current rows, using either SAS steps or SQL pass-through.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {
    private String m_sSQLOptions; // SQL statement options
    private IColumn m_toDateColumn;

    /**
     * Adds source code to update the cross-reference table.
     * 
     * @param sTargetEngine
     *            The DBMS type of the table to which inserted rows will be
     *            written if the table is located in a DBMS library.
     * @param sTargetDSName
     *            The two-level table name of the target table for slowly
     *            changing dimension processing.
     * @param xrefTable
     *            The cross-references table
     * @param lBusKeyColumnList
     *            A list containing the field names involved in the selection of
     *            the slowly changing records.
     * @param currentIndColumn
     *            The flag field which tells what is the current record of all
     *            records having the same key.
     * @param versNumColumn
     *            The name of the column containing the version number of the
     *            record.
     * @param bHasDigestValue
     *            True if the table has a unique value column
     * @param bUsePassThru
     *            Whether special code checking is done to handle SQL pass-
     *            through processes.
     * @param sDigestValues
     *            A String containing either a unique value column name or the
     *            string "compute" which triggers calculation of the value when
     *            necessary.
     * @param lPrimaryKeyList
     *            The list of primary key columns
     * @param codeSegment
     *            The active code segment for this transform
     * @param currentIndicatorYesValue
     *            The yes value for the current indicator column
     * @param currentIndicatorNoValue
     *            The no value for the current indicator column
     * @throws CodegenException
     * 
     * @see com.ralnoro.etl.models.data.IColumn
     * @see com.ralnoro.etl.models.data.IPhysicalTable
     * @see com.ralnoro.etl.models.job.ICodeSegment
     */
    protected void genUpdateXrefTable( final String sTargetEngine, final String sTargetDSName,
            final IPhysicalTable xrefTable,
            final List lBusKeyColumnList, final IColumn currentIndColumn, final IColumn versNumColumn,
            final boolean bHasDigestValue, final boolean bUsePassThru,
            final String sDigestValues, final List lPrimaryKeyList, final ICodeSegment codeSegment,
            final String currentIndicatorYesValue, final String currentIndicatorNoValue )
                throws MdException, RemoteException, BadLibraryDefinitionException, ServerException,
                BadServerDefinitionException, CodegenException {

        // The table name is quoted as the server and pass-through mode require. In pass-through it
        // is written inside the DBMS statement.
        final String xrefDSName = xrefTable.getFullNameQuotedAsNeeded( codeSegment, bUsePassThru );
        final ILibrary library = xrefTable.getCodeGenLibrary( codeSegment.getCurrentServer() );
        IDBMSType xrefDBMSType = xrefTable.getDBMSType();
        final boolean needsQuotes = codeSegment.isQuoting();

        // get the columns from the x-ref table
        final IColumn[] xrefColumns = xrefTable.getColumns();

        // build and write out the logic to delete records from x-ref table
        final String byBusKey = codeSegment.makeColumnList(
                        lBusKeyColumnList, "      ", needsQuotes );
        // Every row of the cross-reference table is deleted first, so the load below rebuilds it
        // from scratch rather than merging into existing rows.
        xrefDBMSType.deleteAllRows( codeSegment, xrefTable, true );

        // Do not use generate code to generate work.etls_temp table
        // when reading a SAS dataset unless index is to be used or
        // in the case of non-star schema loader that requires checksum col.
        if ( bHasDigestValue &&
             ( !sTargetEngine.equals( "BASE" ) || sTargetEngine.equals( "BASE" ) &&
               isUseIndexIfReadingSasds() ) ) {

            // This branch runs when a digest value exists and the target is not BASE, or it is
            // BASE with an index in use. The && binds tighter than ||, so the second test is "BASE
            // and use index".
            String sPrimaryKeyList = "";
            if ( lPrimaryKeyList.size() > 0 ) {
                sPrimaryKeyList = codeSegment.makeColumnList( lPrimaryKeyList,
                               "      ", needsQuotes );
            }

            IColumn sFromDateCol = null;
            if ( isTrackChangesByDates() ) {
                sFromDateCol = getFromDateColumn();
            }

            // Digest values are computed while reading the target and written to
            // work.etls_tempxref. The insert step below loads the cross-reference table from
            // there.
            genDigestValue( sDigestValues, sTargetDSName, "work.etls_tempxref",
                                sPrimaryKeyList, lBusKeyColumnList, currentIndColumn,
                                versNumColumn, sFromDateCol, getToDateColumn(), false,
                                codeSegment, false, "", true );

        }
        else {

            // Include read table options (ie: drop variable specification)
            // on reading from the target table to ensure that
            // variable changes to target table propagate through
            final IPhysicalTable target = getTargetTable();
            // The target's read options, such as drop lists, are applied so column changes on the
            // target carry through to the work table.
            final String sTargetReadOnlyOptions = target.getReadTableOptions( true );

            if ( currentIndColumn != null ) {
                // With a current indicator column, only rows flagged with the yes value are
                // copied. Those are the current version of each key.
                codeSegment.addSourceCode( "data " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( ";\n" )
                    .indent()
                    .addSourceCode( "set " )
                    .addSourceCode( sTargetDSName )
                    .addSourceCode( " " )
                    .addSourceCode( sTargetReadOnlyOptions )
                        .addSourceCode( ";\n" )
                    .addSourceCode( "where " )
                    .addSourceCode( currentIndColumn.getColumnName( codeSegment ) )
                        .addSourceCode( " eq " +
                                                    currentIndicatorYesValue + ";\n" )
                    .unIndent()
                    .addSourceCode( "run;\n\n" );
            }
            else {
                // Without a current indicator, the current row per key is found by sorting and
                // taking the last row of each key group.
                codeSegment.addCommentLine( "Sort target table" )
                           .addSourceCode( "proc sort data = " )
                           .addSourceCode( sTargetDSName )
                           .addSourceCode( " " )
                           .addSourceCode( sTargetReadOnlyOptions )
                           .indent()
                           .addSourceCode( "\nout = " )
                           .addSourceCode( "work.etls_tempxref" )
                           .addSourceCode( ";\n" )
                           .addSourceCode( "by " )
                           .addSourceCode( byBusKey )
                           .addSourceCode( " " );

                String savedColumnName = "";
                if ( versNumColumn != null ) {
                    savedColumnName = versNumColumn.getColumnName( codeSegment );
                }
                else {
                    // With no version number column, m_toDateColumn must be set, or this throws
                    // NullPointerException.
                    savedColumnName = m_toDateColumn.getColumnName( codeSegment );
                }
                    // The sort is by business key and then by version number or to-date. So the
                    // last row of each key group is the newest, and the next data step keeps
                    // exactly that row.
                    codeSegment.addSourceCode( savedColumnName )
                               .addSourceCode( ";\n" )
                           .unIndent()
                           .addSourceCode( "run;\n\n" )
                           .genRCSetCall( "&syserr" );

                // lBusKeyColumnList must hold at least one column. An empty list makes get(-1)
                // throw IndexOutOfBoundsException.
                final IColumn lastBKColumn = (IColumn)lBusKeyColumnList
                                .get( lBusKeyColumnList.size() - 1 );
                codeSegment.addCommentLine(
                                "Get the last key variable in each set of keys" )
                    .addSourceCode( "data " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( "; \n" )
                    .indent()
                    .addSourceCode( "set " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( ";\n" )
                    .addSourceCode( "by " )
                    .addSourceCode( byBusKey )
                    .addSourceCode( ";\n" );

                if ( !needsQuotes ) {
                    codeSegment.addSourceCode( "if last." )
                        .addSourceCode( lastBKColumn.getColumnName( false ) )
                        .addSourceCode( ";\n" );
                }
                else {
                    // With quoting on, the FIRST./LAST. variable is written as a name literal,
                    // such as "last.Cust Id"n, so column names with blanks or special characters
                    // still resolve.
                    codeSegment.addSourceCode( "if \"last." )
                        .addSourceCode( lastBKColumn.getColumnName( false, false ) )
                        .addSourceCode( "\"n;" + "\n" );
                }
                // Two unIndents are needed: one closes the "if last." indent and one closes the
                // data step indent opened above.
                codeSegment.indent()
                    .addSourceCode( "output;\n" )
                    .unIndent()
                    .unIndent()
                    .addSourceCode( "run;\n\n" )
                    .genRCSetCall( "&syserr" );
            }

            // Append the unique value column to the the new records
            if ( bHasDigestValue ) {
                // This adds the digest column to the work table produced by either path above.
                genDigestValue( sDigestValues, "work.etls_tempxref",
                                "work.etls_tempxref", codeSegment, false, "" );
            }
        }

        // build and write out logic to populate x-ref table
        codeSegment.addCommentLine( "Load the cross-reference table" );

        String strWorkTable = "";
        final String engine = library.getEngine();

        // For a SAS cross-reference table, proc append is used. The keep list limits the appended
        // columns to those of the cross-reference table, and force lets the append run when the
        // structures differ.
        if (xrefDBMSType instanceof SASType) {
            final String keepList = codeSegment.makeColumnList(
                    xrefTable, false, "   ", false, " ",
                            "", needsQuotes, "" );
            codeSegment.addSectionComment( "Append the new records and matching datasets" )
                .addSourceCode( "proc append base = " )
                    .addSourceCode( xrefDSName )
                    .addSourceCode( "\n" )
                .indent()
                .addSourceCode( "data = " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( "\n(keep = " )
                    .addSourceCode( keepList )
                    .addSourceCode( ")\nforce;\n" )
                .unIndent()
                .addSourceCode( "run;\n\n" ).genRCSetCall( "&syserr", true );
            // The work table is kept when etls_debug is 2 or higher, so it can be inspected.
            codeSegment.addSourceCode(
                    "%if &etls_debug lt 2 %then\n" )
                .addSourceCode( "%do;\n\n" )
                .indent()
                .genTableDelete( "work.etls_tempxref" )
                .unIndent()
                .addSourceCode( "%end;\n\n" );
        }
        else {
            ILibrary uploadLibrary = getRunTimeUploadLibrary( bUsePassThru, codeSegment, library );
                final ILibrary visualUploadLibrary = getUploadLibrary();
                String uploadLibref = "";
            String sasTempTable = "";
            String ptTempTable = "";
            String dbmsXrefTblNameUnquoted = "";
            if ( bUsePassThru ) {
                dbmsXrefTblNameUnquoted = codeSegment.getUniqueWorkTableName(100);

                                sasTempTable = dbmsXrefTblNameUnquoted;
                    if ( needsQuotes ) {
                    sasTempTable =
                        DBMSNamesUtil.getQuotedString( sasTempTable, false );
                }

                // A temporary etlstmp libname is generated only when no upload library is set. It
                // is cleared again after the insert.
                if ( visualUploadLibrary == null && useTempLibrary(codeSegment) ) {
                    genDBMSTempTableLibname( xrefTable, codeSegment );
                }

                                if ( visualUploadLibrary != null ) {
                                    uploadLibref = uploadLibrary.getLibref();
                                }
            codeSegment.addSourceCode( "proc sql;\n" )
                .indent()
                .addSourceCode( "create table " );
                                // The uploaded table is created through either the temporary
                                // etlstmp libref or the upload library's libref. The delete below
                                // must use the same choice.
                                if ( visualUploadLibrary == null ) {
                    codeSegment.addSourceCode( "etlstmp" );
                                }
                                else {
                                    codeSegment.addSourceCode( uploadLibref );
                                }
                codeSegment.addSourceCode( "." )
                           .addSourceCode( sasTempTable );

                codeSegment.addSourceCode( " as\n" )
                    .indent()
                    .addSourceCode( "Select * from " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( ";\n" )
                    .unIndent()
                    .unIndent()
                    .addSourceCode( "quit;\n" )
                    .genRCSetCall( "&sqlrc" );

                                if ( needsQuotes ) {
                        ptTempTable = DBMSNamesUtil.getQuotedString(
                                dbmsXrefTblNameUnquoted, true );
                    }
                    else {
                        ptTempTable = sasTempTable;
                    }

                strWorkTable = ptTempTable;

                    // In pass-through the insert reads the uploaded copy of work.etls_tempxref
                    // under the name from getTempTableName. That name is double-quoted when
                    // quoting is on.
                    strWorkTable = getTempTableName( bUsePassThru,
                                    useTempLibrary( codeSegment ),
                                    xrefDBMSType, dbmsXrefTblNameUnquoted );
                    if ( needsQuotes ) {
                        strWorkTable =
                            DBMSNamesUtil.getQuotedString( strWorkTable, true );
                }
            }
            else {
                    // Without pass-through, the SQL insert reads the work table directly.
                    strWorkTable = "work.etls_tempxref";
            }

            codeSegment.addSourceCode( "proc sql " )
                    .addSourceCode( m_sSQLOptions )
                    .addSourceCode( ";\n" )
                    .indent();

            String uploadSchema = "";
                    if ( bUsePassThru ) {
                    if ( visualUploadLibrary != null ) {
                        // For SAS SPDS the upload library's libref acts as the schema. For other
                        // DBMSs the schema name comes from the library's database schema.
                        if ( xrefTable.getDBMSType().getDBMSTypeName().equals(
                                        "SAS SPDS" ) ) {
                                               uploadSchema = uploadLibrary.getLibref();
                        }
                        else {
                                               uploadSchema = uploadLibrary.getDatabaseSchema()
                                                                           .getSchemaName();
                        }
                    }

                    genConnectStatement( codeSegment, xrefTable );

                            // SQL Server reached through ODBC gets an explicit begin transaction.
                            // It is paired with the "execute (commit) by ODBC;" passed to
                            // genExecuteCommit below.
                            if ( ( xrefTable.getDBMSType() instanceof ODBCSQLSVRType )
                                || ( xrefTable.getDBMSType() instanceof ODBCSQLSVRPCType )
                        ) {
                        codeSegment.newLine()
                            .addSourceCode( "execute (begin transaction) by " +
                                                "ODBC;" )
                            .newLine( 2 );
                    }

                    // genExecuteBegin opens the pass-through execute block and genExecuteEnd
                    // closes it below. The insert text must stay between them, so no ";" is
                    // written in the pass-through case.
                    xrefDBMSType.genExecuteBegin( codeSegment, xrefTable, "" );
            }

            codeSegment.addSourceCode( "insert into " )
                    .addSourceCode( xrefDSName )
                    .addSourceCode( "\n" )
                    .indent();

                // column list for the target table
                    final String colList = codeSegment.makeColumnList( Arrays
                            .asList( xrefColumns ), false, "   ", bUsePassThru,
                        ",", "", codeSegment.isQuoting(), "", false );

                    // column list for the select clause which is built
                    // from the x-ref table's columns
                    final String selectList = codeSegment.makeColumnList( Arrays
                            .asList( xrefColumns ), true, "   ", bUsePassThru,
                        ",", "", codeSegment.isQuoting(), "", false );

            codeSegment.addSourceCode( "( " ).addSourceCode( colList )
                    .addSourceCode( ")" + "\n\n" ).addSourceCode( "select " )
                    .addSourceCode( selectList )
                    .unIndent()
                    .addSourceCode( " from " );

                    if ( ( bUsePassThru ) && ( visualUploadLibrary != null )
                         && ( uploadSchema.length() > 0 )
                    ) {
                        codeSegment.addSourceCode( uploadSchema )
                        .addSourceCode( "." );
            }
            // Note if temporary libname is used for DB2 databases add SESSION.
            else {
                    // DB2 temporary tables are declared in the SESSION schema, which matches the
                    // SCHEMA=SESSION rewrite in genDBMSTempTableLibname. The prefix is added only
                    // when pass-through uses the temporary library and no upload schema was
                    // written.
                    if ( ( bUsePassThru ) && useTempLibrary( codeSegment )
                     && ( engine.startsWith( "DB2" ) )) {
                            codeSegment.addSourceCode( "SESSION." );
            }
            }

            codeSegment.addSourceCode( strWorkTable );

            if ( bUsePassThru ) {
                    xrefDBMSType.genExecuteEnd( codeSegment, xrefTable, "" );

                            // This must match the begin-transaction test above. Otherwise a begin
                            // would lack its commit, or a commit would lack its begin.
                            if ( ( xrefDBMSType instanceof ODBCSQLSVRType )
                                || ( xrefTable.getDBMSType() instanceof ODBCSQLSVRPCType ) ) {
                        xrefDBMSType.genExecuteCommit( codeSegment, xrefTable,
                           "execute (commit) by ODBC;" );
                    }
                    else {
                        xrefDBMSType.genExecuteCommit( codeSegment, xrefTable, "" );
                    }

                    //disconnect
                    codeSegment.newLine();
                    xrefDBMSType.genDisconnect( codeSegment, xrefTable );
            }
            else {
                    // Without pass-through, the insert is a plain SAS SQL statement and needs its
                    // own terminator.
                    codeSegment.addSourceCode( ";\n" );
            }

            codeSegment.unIndent().addSourceCode( "quit;\n\n" ).genRCSetCall(
                    "&sqlrc" );

                    if ( bUsePassThru ) {
                String delTable = "";
                    // The same libref that created the uploaded table is used to delete it.
                    if ( visualUploadLibrary == null ) {
                    delTable = "etlstmp." + sasTempTable;
                }
                else {
                    delTable = uploadLibref + "." + sasTempTable;
                }

                codeSegment.addCommentLine( "Delete the uploaded temporary table" ).
                        genTableDelete( delTable );

                if ( visualUploadLibrary == null && useTempLibrary( codeSegment )) {
                    codeSegment.addCommentLine( "Clear the temporary upload library" )
                        .addSourceCode( "libname " ).addSourceCode( "etlstmp" )
                        .addSourceCode( " clear;\n\n" );

                }
                else if ( visualUploadLibrary != null &&
                                      visualUploadLibrary != library ) {
                    codeSegment.addCommentLine( "Clear the temporary upload library" )
                        .addSourceCode( "libname " ).addSourceCode( uploadLibref )
                        .addSourceCode( " clear;\n\n" );
                }
            }

            // The work table is removed at the end of every DBMS path unless debugging keeps it.
            codeSegment.addCommentLine( "Delete the work tables" )
                    .addSourceCode( "%if &etls_debug lt 2 %then\n" )
                    .addSourceCode( "%do;\n\n" )
                    .indent();

            codeSegment.genTableDelete( "work.etls_tempxref" );
            codeSegment.unIndent().addSourceCode( "%end;\n\n" );
        }
    }

    /**
     * Generates the SAS libname statement to connect to the temporary tables
     * database if the target table is in a DBMS library.
     * 
     * @param targetTable
     *            The target table for this transform
     * @param codeSegment
     *            Content in the code segment is appended (add gen code - new
     *            line, comment line, indent, unindent) and finally returned.
     * @return Content in the code segment after the libname statement is added.
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    protected ICodeSegment genDBMSTempTableLibname( IPhysicalTable targetTable,
            ICodeSegment codeSegment ) throws RemoteException, MdException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            CodegenException, ServerException {

        // Generates a libname named etlstmp that points at the target library's DBMS with
        // temporary tables turned on. The metadata store is disposed in the finally block even
        // when generation fails.
        final ILibrary library = targetTable.getCodeGenLibrary( codeSegment.getCurrentServer() );

        final MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
        MdObjectStore store = factory.createObjectStore( null, "AbstractSCDTransform: Store" );

        try {
            library.getEngine();
            final String libRef = library.getLibref();

            String code = "";
            IDBMSType dbmsType = targetTable.getDBMSType();

            // SAS SPDS takes its libname statement straight from the library. Other engines
            // rebuild it from metadata with the connection properties added.
            if ( dbmsType.getDBMSTypeName().equals( "SAS SPDS" )) {
                  code = library.getLibnameStatement();
            }
            else {
                SASLibrary sasLibrary =  addTempProperties( factory, store, library );

                code = getLibnameStatement( sasLibrary );
            }

            if ( ( dbmsType instanceof DB2OS390Type ) ||
                 ( dbmsType instanceof DB2UNXPCType ) ) {

                final String schemaName = targetTable.getDBMSType().getSchemaName(
                                codeSegment.getCurrentServer(), targetTable, false );

                final String schemaOld = "SCHEMA=" + schemaName;
                final String schemaNew = "SCHEMA=SESSION";
                // replaceAll treats schemaOld as a regular expression and rewrites every
                // occurrence. For example, "SCHEMA=SALES" becomes "SCHEMA=SESSION".
                code = code.replaceAll( schemaOld, schemaNew );
            }

            codeSegment.addCommentLine( "Generate the temporary table " +
                                        "libname statement" );

            // Only the first occurrence of the libref is replaced, which renames the declared
            // libref. For example, "libname mylib db2 ... ;" becomes "libname etlstmp db2 ... ;".
            code = code.replaceFirst( libRef, "etlstmp" );
            // The option is inserted just before the last semicolon: replace(i, i, s) inserts
            // without removing anything. For example, "libname etlstmp x;" becomes "libname
            // etlstmp x DBMSTEMP=YES;". If the statement has no semicolon, the index is -1 and
            // StringBuffer.replace throws StringIndexOutOfBoundsException.
            int lastSemiColon = code.lastIndexOf( ";" );
            StringBuffer sbCode = new StringBuffer();

            sbCode.append( code );

            if ( dbmsType.getDBMSTypeName().equals( "SAS SPDS" )) {
                // SPDS uses TEMP=YES, while the other DBMS engines use DBMSTEMP=YES.
                sbCode.replace( lastSemiColon, lastSemiColon, " TEMP=YES" );
            }
            else {
                sbCode.replace( lastSemiColon, lastSemiColon, " DBMSTEMP=YES" );
            }

            codeSegment.addSourceCode( sbCode.toString() );
            codeSegment.newLine();
        } finally {
            store.dispose();
        }

        return codeSegment;
    }

    /**
     * Method that adds the temporary properties to the library definition.
     * These additional properties are necessary when generating libname
     * statements using LibraryUtil's getAccessPath() method. These two temporary
     * properties are connection ond connection group.
     * <ul>
     * <li>SASClientConnection
     * <li>PropertyType
     * <li>Property
     * <li>SASLibrary
     * </ul>
     * 
     * @param factory
     * @param store
     * @param library
     * @return SASLibrary in which connection and connection group properties
     *         are added.
     * @throws MdException
     * @throws RemoteException
     */
    private SASLibrary addTempProperties( MdFactory factory,
            MdObjectStore store, ILibrary library)
                throws MdException, RemoteException {

        // Builds a metadata copy of the library with a CONNECTION property added and, for
        // INFORMIX, a CONNECTION_GROUP property added. All new objects are created in the caller's
        // store, which the caller disposes after use.
        final String connPropName = "CONNECTION";
        final String connGrpPropName = "CONNECTION_GROUP";
        boolean hasConnection = false;
        boolean hasConnectionGroup = false;

        List existingProps = library.getOptionsList();

        // Existing options are matched case-insensitively. A property the library already defines
        // is not added a second time.
        for ( int i = 0; i < existingProps.size(); i++ ) {
            IProperty prop = (IProperty)existingProps.get( i );
            if ( "CONNECTION".equalsIgnoreCase( prop.getPropertyName() ) ) {
                hasConnection = true;
            }
            if ( "CONNECTION_GROUP".equalsIgnoreCase( prop.getPropertyName() ) ) {
                hasConnectionGroup = true;
            }
        }

        // The library must have a connection, or the lookup of its name below throws
        // NullPointerException.
        ISASClientConnection connection = library.getLibraryConnection();
        String engine = library.getEngine();

        SASLibrary sasLibrary = (SASLibrary) factory.createComplexMetadataObject(
                                                store, library.getName(),
                                                library.getOMRType(),
                                                library.getID() );

        sasLibrary = (SASLibrary)Workspace.getMdFactory().getOMIUtil()
                            .getMetadataAllDepths( sasLibrary,
                            null, null, "", 8 );

        SASClientConnection sasConnection = (SASClientConnection)
                            factory.createComplexMetadataObject( store,
                            connection.getName(), connection.getOMRType(),
                            connection.getID() );

        sasConnection = (SASClientConnection)Workspace.getMdFactory().getOMIUtil()
                .getMetadataAllDepths( sasConnection, null, null, "",
                8 );
        // The new property objects are created in the same repository as the connection.
        String fqid = sasConnection.getRepositoryID();

        if ( !hasConnection ) {
            Property connProp = (Property) Workspace.getMdFactory().
                            createComplexMetadataObject( store,
                            "Type of connection", "Property", fqid );

           PropertyType propType = (PropertyType) Workspace.getMdFactory()
                        .createComplexMetadataObject( store,
                        "Srring", "PropertyType", fqid);

            // 12 is java.sql.Types.VARCHAR, which makes the property a character value.
            propType.setSQLType( 12); // SQL type for Character or String
            connProp.setOwningType( propType );

            connProp.setPropertyName( connPropName );
            connProp.setDelimiter( "=" );
            // GLOBAL is the value written for CONNECTION when the library does not set one.
            connProp.setDefaultValue( "GLOBAL" );
            connProp.setSQLType( 12); // SQL type for Character or String
            connProp.setAssociatedObject( sasConnection );
        }

        // Only INFORMIX gets a connection group. ETLSGRP is the value used when none is defined.
        if ( "INFORMIX".equalsIgnoreCase( engine ) && ( !hasConnectionGroup )) {
            Property connGrpProp = (Property) Workspace.getMdFactory().
                                createComplexMetadataObject( store,
                                    "Connection group name", "Property", fqid );

            PropertyType propGrpType = (PropertyType) Workspace.getMdFactory()
                        .createComplexMetadataObject( store,
                        "Srring", "PropertyType", fqid);

            propGrpType.setSQLType( 12 ); // SQL type for Character or String
            connGrpProp.setOwningType( propGrpType );

            connGrpProp.setPropertyName( connGrpPropName );
            connGrpProp.setDelimiter( "=" );
            connGrpProp.setDefaultValue( "ETLSGRP" );
            connGrpProp.setAssociatedObject( sasConnection );
        }

        return sasLibrary;
    }


    /**
     * Generates the SAS connect statement to connect to the temporary tables
     * database if the target table is in a DBMS library.
     * 
     * @param targetTable
     *            The target table for this transform
     * @param codeSegment
     *            Content in the code segment is appended (add gen code - new
     *            line, comment line, indent, unindent) and finally returned.
     * @return Content in the code segment after the connect statement is added.
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    protected ICodeSegment genConnectStatement( ICodeSegment codeSegment,
        IPhysicalTable targetTable ) throws RemoteException, MdException,
        BadServerDefinitionException, BadLibraryDefinitionException,
        CodegenException, ServerException {

        // Writes a "connect to <engine> ( ... );" statement from the library's connection options
        // plus any DBMS-specific extras. Each non-empty part goes on its own line.
        final ILibrary library = targetTable.getCodeGenLibrary( codeSegment.getCurrentServer() );

        MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();

        final MdObjectStore store = factory.createObjectStore( null, "AbstractSCDTransform: Store" );

        try {
            SASLibrary sasLibrary =  addTempProperties( factory, store, library );

            String connectStmt = LibraryUtil.getConnectionOptions( sasLibrary );

            String additional = library.getDBMSType().getAdditionalConnectionOptions(
                                                    library, connectStmt );

            final StringBuffer code = new StringBuffer();

            if ( connectStmt != null && connectStmt.length() > 0 ) {
                code.append( connectStmt + "\n" );
            }
            if ( additional != null && additional.length() > 0 ) {
                code.append( additional + "\n" );
            }

            // code is never null here, so the connect statement is always written. If both option
            // strings are empty, the parentheses are empty.
            if (code != null) {

                codeSegment.addSourceCode( "connect to " + library.getEngine() +
                                           "\n" )
                           .addSourceCode( "( \n" )
                           .indent();

                codeSegment.addSourceCode( code );

                codeSegment.unIndent().addSourceCode( "); " + "\n\n" );
            }
        } finally {
            store.dispose();
        }

        return codeSegment;
    }

    /**
     * The access path from LibraryUtil serves as the full libname statement that
     * genDBMSTempTableLibname then edits.
     */
    private String getLibnameStatement( SASLibrary mdoLibrary ) throws RemoteException, MdException {
        return LibraryUtil.getAccessPath( mdoLibrary );
    }
}
