/*
 * Builds jobs the way the designer does, with a table loader from a staging table into a table of
 * a database library, and checks two things: which DBMS type class the target gets from its
 * library's schema and server, and substrings of the generated code. One test runs a table of
 * rows, one per database kind, each in its own workspace folder. Others call a type's update code
 * directly, or generate an update-by-key loader whose indexes are built before the load. The
 * checks match exact spacing and line breaks in the code.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.transforms.TableLoaderTransformModel;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;

class DBMSTypesTest
{
    /**
     * The database loop passes a sub-folder per row to ModelTestSupport, which keeps a repository
     * file inside the folder it is given, so the rows never share a repository.
     */
    @TempDir
    File dir;

    /** { server product, library engine, how the type empties the table (by the replace type), the type's class } */
    private static final String[][] DATABASES = {
        { "DB2UNXPC", "DB2", "Truncate", "ALTER TABLE SALES.ORDERS ACTIVATE NOT LOGGED INITIALLY WITH EMPTY TABLE", "DB2UNXPCType" },
        { "DB2OS390", "DB2", "Delete", "delete from SALES.ORDERS\n", "DB2OS390Type" },
        { "MYSQL", "MYSQL", "Truncate", "truncate table SALES.ORDERS", "MYSQLType" },
        { "SYBASE", "SYBASE", "Truncate", "truncate table SALES.ORDERS", "SYBASEType" },
        { "INFORMIX", "INFORMIX", "Delete", "delete from SALES.orders", "INFORMIXType" },
        { "ODBCSQLSVR", "ODBC", "Truncate", "truncate table SALES.ORDERS", "ODBCSQLSVRType" },
        { "OLEDBOTHER", "OLEDB", "Delete", "delete from SALES.ORDERS", "OLEDBOTHERType" },
        { "EXCEL", "EXCEL", "EntireTable", "delete ORDERS;", "EXCELType" },
        // the XML engine writes the whole file: nothing to delete first, and no database options
        { "XML", "XML", "EntireTable", "Dropping table);\n   %rcSet(&syserr);", "XMLType" },
    };

    private static void setOption( PhysicalTablePromptModelCollection options, String sName, Object value) throws Exception
    {
        // Only the first table model's prompts are searched. A name that matches no prompt changes
        // nothing, and shows up only as a failed code assertion later.
        IPromptDefinitionValue[] values = options.getTableModels()[ 0].getPromptDefinitionValues();
        for (int i = 0; i < values.length; i++)
            if (sName.equals( values[ i].getName()))
                values[ i].setValue( value);
    }

    @Test
    void loadsIntoATableOfEachDatabaseWithItsLibnameAndOptions() throws Exception
    {
        for (int d = 0; d < DATABASES.length; d++)
        {
            // Each row holds: db[0] the server product and folder name, db[1] the engine, db[2]
            // the replace type, db[3] the expected code substring, and db[4] the expected type
            // class name.
            String[] db = DATABASES[ d];
            ModelTestSupport s = new ModelTestSupport( new File( dir, db[ 0]));
            ILibrary work = s.library( "stage", "BASE");
            // a database library the repository knows through its schema on the database server
            IServer server = s.factory.createServer( "A5000001.SV000002");
            server.setName( db[ 0] + " server");
            server.setProductName( db[ 0]);
            IDatabaseSchema schema = s.factory.createNewDatabaseSchema( s.job.getID());
            schema.setSchemaName( "SALES");
            schema.setServer( server);
            ILibrary lib = s.factory.createNewLibrary( s.job.getID());
            lib.setName( "dblib");
            lib.setLibref( "dblib");
            lib.setEngine( db[ 1]);
            lib.setDatabaseSchema( schema);
            s.save( lib);
            IPhysicalTable src = s.table( work, "ORDERS", "ID", "ITEM:20");
            IPhysicalTable tgt = s.table( lib, "ORDERS", "ID", "ITEM:20");
            TableLoaderTransformModel tl = (TableLoaderTransformModel) s.transform( TableLoaderTransformModel.getTransformTypeID());
            tl.addDataSource( src);
            tl.addDataTarget( tgt);
            tl.mapColumns();
            tl.setLoadStyle( TableLoaderTransformModel.LOADSTYLE_REPLACE);
            tl.setReplaceType( db[ 2]);
            // The type class follows from the library's schema and its server's product, and is
            // checked before any code is generated.
            assertEquals( db[ 4], tgt.getDBMSType().getClass().getSimpleName());

            String code = s.code();
            // The LIBNAME statement takes the engine from the library and SCHEMA from the schema
            // name.
            assertTrue( code.contains( "libname dblib " + db[ 1] + " SCHEMA=SALES;"), db[ 0] + "\n" + code);
            assertTrue( code.contains( db[ 3]), db[ 0] + "\n" + code);
            assertTrue( code.contains( "proc append base = dblib.ORDERS \n"), db[ 0] + "\n" + code);

            if ("XML".equals( db[ 0]))
                continue;
            // the table's create options and the loader's own options for its target
            setOption( tgt.getTableOptionCollection(), "DBCREATE_TABLE_OPTS", "IN TS1");
            // A numeric prompt gets an Integer and comes out unquoted as "INSERTBUFF = 100". The
            // string create option comes out quoted as 'IN TS1'.
            setOption( tgt.getTableOptionCollection(), "INSERTBUFF", Integer.valueOf( 100));
            setOption( tl.getTableOptionObject( tgt, false).getOptionModel(), "AdditionalOptions", "BULKLOAD=YES");
            code = s.code();
            assertTrue( code.contains( "(INSERTBUFF = 100 \n"), db[ 0] + "\n" + code);
            assertTrue( code.contains( "DBCREATE_TABLE_OPTS = 'IN TS1'"), db[ 0] + "\n" + code);
            // The loader's AdditionalOptions are appended in parentheses to the target of proc
            // append.
            assertTrue( code.contains( "proc append base = dblib.ORDERS(BULKLOAD=YES) \n"), db[ 0] + "\n" + code);

            // Only the first row goes through the save and reload.
            if (d == 0)
            {
                // the library saved again (renamed) keeps its schema
                lib.setName( "dblib2");
                s.save( lib);
                // saveAndLoad saves the tables, then the job, and reopens it in a new model. The
                // loader is the job's only transform, so it sits at index 0.
                TableLoaderTransformModel back = (TableLoaderTransformModel) s.saveAndLoad()[ 0];
                IPhysicalTable tgtBack = (IPhysicalTable) back.getDataTargets()[ 0];
                assertEquals( db[ 4], tgtBack.getDBMSType().getClass().getSimpleName());
                assertEquals( "SALES", tgtBack.getLibrary().getDatabaseSchema().getSchemaName());
                assertEquals( db[ 2], back.getReplaceType());
                // Read back, the option is returned wrapped in parentheses as "(BULKLOAD=YES)".
                assertEquals( "(BULKLOAD=YES)", back.getTableOptionObject( tgtBack, false).getTableOptions( true, s.server));
            }
        }

        // a schema whose database server is not known: a SAS library, emptied by deleting the table
        ModelTestSupport s = new ModelTestSupport( new File( dir, "NOSERVER"));
        IDatabaseSchema schema = s.factory.createNewDatabaseSchema( s.job.getID());
        schema.setSchemaName( "SALES");
        ILibrary lib = s.factory.createNewLibrary( s.job.getID());
        lib.setLibref( "dblib");
        lib.setEngine( "DB2");
        lib.setDatabaseSchema( schema);
        s.save( lib);
        IPhysicalTable tgt = s.table( lib, "ORDERS", "ID", "ITEM:20");
        // This schema never had setServer called, and the type falls back to SASType.
        assertEquals( "SASType", tgt.getDBMSType().getClass().getSimpleName());
    }

    @Test
    void updatesAMySQLTableMatchingItsRowsImplicitlyOrByItsIndex() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IServer server = s.factory.createServer( "A5000001.SV000002");
        server.setProductName( "MYSQL");
        IDatabaseSchema schema = s.factory.createNewDatabaseSchema( s.job.getID());
        schema.setServer( server);
        // library() saves the library before the schema is attached, so it is saved again once the
        // schema is set.
        ILibrary lib = s.library( "dblib", "MYSQL");
        lib.setDatabaseSchema( schema);
        s.save( lib);
        IPhysicalTable tgt = s.table( lib, "ORDERS", "ID", "ITEM:20");
        ICodeSegment seg = new CodeSegment( new CodeGenerationEnvironment( s.server), tgt);
        ((MYSQLType) tgt.getDBMSType()).update( seg, tgt, "", "IMPLICIT");
        String code = seg.getGeneratedCode().toString();
        // With IMPLICIT, every column must lie among the distinct values of &etls_lastTable, with
        // the conditions joined by "and". Rows are also paired by m.ID=t.ID.
        assertTrue( code.contains( "where ID in (select distinct ID from &etls_lastTable) and \n"), code);
        assertTrue( code.contains( " ITEM in (select distinct ITEM from &etls_lastTable)\n"), code);
        assertTrue( code.contains( "where m.ID=t.ID and \n"), code);

        // by key: the rows are found through the table's index, the other columns come in renamed
        IIndex index = tgt.createNewIndex();
        index.setName( "IX_ID");
        index.getColumnsList().add( tgt.getColumns()[ 0]);
        // A new segment is needed because the old one still holds the IMPLICIT code.
        seg = new CodeSegment( new CodeGenerationEnvironment( s.server), tgt);
        ((MYSQLType) tgt.getDBMSType()).update( seg, tgt, "", "KEY");
        code = seg.getGeneratedCode().toString();
        assertTrue( code.contains( "key = IX_ID / unique;"), code);
        assertTrue( code.contains( "(rename=(ITEM = etls_ITEM))"), code);
    }

    @Test
    void buildsTheIndexesOfAnSPDETableOnTheModelTableWhenSyncingThem() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        // The source is a BASE library and the target an SPDE library, which must give SPDEType.
        String code = indexedUpdateCode( s, s.library( "stage", "BASE"), s.library( "spde", "SPDE"), "SPDEType");
        // the table's indexes are built on the empty model table, then compared with the table's own
        assertTrue( code.contains( "create index CUSTID on work.etls_CITemplate (CUSTID);"), code);
    }

    @Test
    void comparesTheIndexesOfATableWithoutTheirCentilesSetting() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        // The source and target share one library, which must give SASType.
        String code = indexedUpdateCode( s, lib, lib, "SASType");
        // the pattern the listing step strips from each recreate command before the two listings merge
        java.util.regex.Matcher m = java.util.regex.Pattern.compile( "prxparse\\(\"s/(.*)//\"\\)").matcher( code);
        assertTrue( m.find(), code);
        // an index on the table built with 10 centiles matches the same index on the model table
        assertEquals( "create index CUSTID on stage.CUST_DIM(CUSTID) ;",
            "create index CUSTID on stage.CUST_DIM(CUSTID) / Updatecentiles=10;".replaceAll( m.group( 1), ""));
    }

    /**
     * The code of a table loader updating CUST_DIM of the library (indexed on CUSTID, of the DBMS type named) from
     * CUSTOMERS of the source library by key, its indexes built before the load.
     */
    private static String indexedUpdateCode( ModelTestSupport s, ILibrary source, ILibrary lib, String sDBMSType) throws Exception
    {
        IPhysicalTable src = s.table( source, "CUSTOMERS", "CUSTID:10", "CITY:20");
        // Both tables have a character CUSTID of length 10 and a character CITY of length 20.
        IPhysicalTable tgt = s.table( lib, "CUST_DIM", "CUSTID:10", "CITY:20");
        IIndex index = tgt.createNewIndex();
        index.setName( "CUSTID");
        index.getColumnsList().add( tgt.getColumns()[ 0]);
        // table() saved CUST_DIM before the index was added, so saving again stores the index.
        s.save( tgt);
        assertEquals( sDBMSType, tgt.getDBMSType().getClass().getSimpleName());
        TableLoaderTransformModel tl = (TableLoaderTransformModel) s.transform( TableLoaderTransformModel.getTransformTypeID());
        tl.addDataSource( src);
        tl.addDataTarget( tgt);
        tl.mapColumns();
        tl.setLoadStyle( TableLoaderTransformModel.LOADSTYLE_UPDATE);
        // Matching rows are updated through SQL, new rows are inserted through SQL, and CUSTID is
        // the only column used to match rows.
        tl.setMatchingRows( TableLoaderTransformModel.MATCHING_ROWS_SQLSET);
        tl.setNewRows( TableLoaderTransformModel.NEW_ROWS_INSERT_SQL);
        tl.setIndexBeforeValue( TableLoaderTransformModel.CI_ACTION_ON);
        tl.addMatchingColumn( tgt.getColumns()[ 0]);
        // The returned code is the whole job's code. Each caller adds only this one loader.
        return s.code();
    }
}
