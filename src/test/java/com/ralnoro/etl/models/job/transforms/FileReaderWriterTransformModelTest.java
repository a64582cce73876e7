/*
 * Exercises the file reader and file writer steps against external tables. The helper lays out
 * columns back to back with 1-based positions, so delimited files produce list input and
 * fixed-width files produce @position input. Tests cover a reader whose source and target are
 * swapped to a fixed-width file and a registered table, and a writer whose output is reshaped by a
 * mapping view when a column is unmapped. A further test points the same file at FTP, HTTP and
 * Hadoop servers and checks the FILENAME statement generated for each.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.externalfile.IDelimitedExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFixedWidthExternalFile;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.other.IFTPServer;
import com.ralnoro.etl.models.other.IHTTPServer;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.impl.BaseConnection;
import com.ralnoro.etl.models.other.impl.BaseHTTPTCPIPConnection;
import com.ralnoro.metadata.remote.Root;

class FileReaderWriterTransformModelTest
{
    @TempDir
    File dir;

    /** An external table of the file with columns "NAME:length" (character) or "NAME" (numeric), one after another. */
    private static IExternalTable external( ModelTestSupport s, String sName, com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile file, String... aColumns)
    {
        IExternalTable table = s.factory.createNewExternalTable( s.job.getID());
        table.setName( sName);
        // Positions start at 1 and advance by each length. For "CUSTID:10" then "CITY:20", CUSTID
        // covers 1 to 10 and CITY 11 to 30, which yields the @1 and @11 in the fixed-width input.
        int iPos = 1;
        for (int i = 0; i < aColumns.length; i++)
        {
            String[] a = aColumns[ i].split( ":");
            IColumn col = s.factory.createNewColumn( table.getID());
            col.setName( a[ 0]);
            // A length after the colon makes the column character with that length; without one,
            // the column is numeric with length 8.
            col.setType( a.length > 1 ? IColumn.TYPE_CHARACTER : IColumn.TYPE_NUMERIC);
            col.setLength( a.length > 1 ? Integer.parseInt( a[ 1]) : 8);
            col.setBeginPosition( iPos);
            iPos += col.getLength();
            col.setEndPosition( iPos - 1);
            table.addColumn( col);
        }
        // Every file gets record length 80, which the generated infile and file statements show as
        // "lrecl = 80".
        file.setRecordLength( 80);
        table.setFile( file);
        return table;
    }

    @Test
    void readsADelimitedOrFixedWidthFile() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IDelimitedExternalFile csv = s.factory.createNewDelimitedExternalFile( s.job.getID());
        csv.setFileName( "/data/customers.csv");
        csv.setDelimiters( ",");
        // Quoting enabled becomes "dsd" and starting record 2 becomes "firstobs = 2" on the infile
        // statement.
        csv.setDelimiterQuotingEnabled( true);
        csv.setStartingRecordNumber( "2");
        IExternalTable customers = external( s, "Customers file", csv, "CUSTID:10", "AMOUNT");
        // The informat set on AMOUNT replaces its default in the input list, giving "AMOUNT :
        // comma12.".
        customers.getColumns()[ 1].setInformat( "comma12.");
        s.save( customers);

        FileReaderTransformModel reader = (FileReaderTransformModel) s.transform( FileReaderTransformModel.getTransformTypeID());
        reader.addDefaultSettings();
        reader.addDataSource( customers);
        s.model.propagateFromSourcesToTargets( reader);
        IWorkTable work = (IWorkTable) reader.getTargetTables()[ 0];
        String name = work.getFullNameQuotedAsNeeded( s.server, false, false);
        String code = s.code();
        // Delimited input uses ':' list input; the character column also gets an attrib length
        // statement before the infile.
        assertTrue( code.contains( "data " + name + " / view = " + name + ";\n   attrib CUSTID length = $10; \n"), code);
        assertTrue( code.contains( "   infile '/data/customers.csv' lrecl = 80 delimiter = ',' dsd firstobs = 2 missover;\n"
            + "   input\n      CUSTID : $10.\n      AMOUNT : comma12.;\nrun;"), code);

        // fixed width into a registered table with a column the file lacks: read, then mapped
        IFixedWidthExternalFile txt = s.factory.createNewFixedWidthExternalFile( s.job.getID());
        txt.setFileName( "/data/customers.txt");
        // Truncover becomes the "truncover" infile option; without delimiters the input uses
        // @position pointers.
        txt.setTruncoverEnabled( true);
        IExternalTable fixed = external( s, "Customers fixed", txt, "CUSTID:10", "CITY:20");
        s.save( fixed);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable target = s.table( lib, "CUST", "CUSTID:10", "CITY:20", "REGION:8");
        reader.replaceSourceTable( customers, fixed, (Integer[]) null);
        reader.replaceTargetTable( work, target, (Integer[]) null);
        // The source and target are both replaced, so the mappings are rebuilt by name; CUSTID and
        // CITY match, and REGION is left to be set blank.
        reader.mapColumns();
        code = s.code();
        // The registered target is written to an etls_-prefixed table in its own library.
        assertTrue( code.contains( "data stage.etls_CUST;"), code);
        assertTrue( code.contains( "infile '/data/customers.txt' lrecl = 80 truncover;\n   input\n      @1 CUSTID $10.\n      @11 CITY $20.;"), code);
        assertTrue( code.contains( "REGION = ' ';"), code);

        ITransform[] back = s.saveAndLoad();
        FileReaderTransformModel loaded = (FileReaderTransformModel) back[ 0];
        IExternalTable source = (IExternalTable) loaded.getDataSources()[ 0];
        assertTrue( source.isFixedWidth());
        assertEquals( "/data/customers.txt", source.getFile().getFileName());
        // Only CUSTID and CITY exist on both sides, so 2 mappings survive the reload.
        assertEquals( 2, loaded.getMappings().length);
    }

    @Test
    void writesATableIntoAFile() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable cust = s.table( lib, "CUST", "CUSTID:10", "AMOUNT");
        IDelimitedExternalFile csv = s.factory.createNewDelimitedExternalFile( s.job.getID());
        csv.setFileName( "/data/out.csv");
        csv.setDelimiters( ";");
        IExternalTable out = external( s, "Output file", csv, "CUSTID:10", "AMOUNT");
        s.save( out);

        FileWriterTransformModel writer = (FileWriterTransformModel) s.transform( FileWriterTransformModel.getTransformTypeID());
        writer.addDataSource( cust);
        writer.addDataTarget( out);
        writer.mapColumns();
        writer.setAdditionalFileOptions( "termstr=crlf");
        String code = s.code();
        // With every column mapped, the step writes directly from &SYSLAST with a put list in
        // column order, and the additional options follow the delimiter.
        assertTrue( code.contains( "data _null_;\n   set &SYSLAST;\n   file '/data/out.csv' lrecl = 80 delimiter = ';' termstr=crlf;\n   put\n      CUSTID\n      AMOUNT;\nrun;"), code);

        // a column left unmapped: the table goes through a mapping view first, deleted after the file is written
        writer.removeMapping( writer.getMappings()[ 1]);
        code = s.code();
        assertTrue( code.contains( "   set &SYSLAST;\n   keep CUSTID AMOUNT;\nrun;"), code);
        // The mapping view is deleted from the work library only after the file has been written.
        assertTrue( code.indexOf( "proc datasets lib = work") > code.indexOf( "file '/data/out.csv'"), code);

        FileWriterTransformModel back = (FileWriterTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "termstr=crlf", back.getAdditionalFileOptions());
        // The target file's delimiter survives the reload along with the extra options.
        assertEquals( ";", ((IDelimitedExternalFile) ((IExternalTable) back.getDataTargets()[ 0]).getFile()).getDelimiters());
    }

    @Test
    void readsAFileOfAnFtpOrHttpServerThroughItsFilename() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IFTPServer ftp = s.factory.createFTPServer( s.model.createIDForNewObject( s.job.getID()));
        // Host, port and auth domain become host=, port= and AuthDomain= on an FTP fileref named
        // etls_ext, and the infile then uses that fileref instead of the quoted path.
        BaseConnection ftpConn = (BaseConnection) s.factory.createTCPIPConnection( s.model.createIDForNewObject( s.job.getID()));
        ftpConn.setHostName( "files.example.com");
        ftpConn.setPort( 21);
        ftpConn.setAuthDomain( "FTPAuth");
        ftp.addClientConnection( ftpConn);
        IDelimitedExternalFile csv = s.factory.createNewDelimitedExternalFile( s.job.getID());
        csv.setFileName( "/in/customers.csv");
        csv.setDelimiters( ",");
        // The access server decides which kind of FILENAME statement is generated for the file.
        csv.setAccessServer( ftp);
        IExternalTable customers = external( s, "Customers on FTP", csv, "CUSTID:10");
        FileReaderTransformModel reader = (FileReaderTransformModel) s.transform( FileReaderTransformModel.getTransformTypeID());
        reader.addDefaultSettings();
        reader.addDataSource( customers);
        s.model.propagateFromSourcesToTargets( reader);
        String code = s.code();
        assertTrue( code.contains( "filename etls_ext FTP '/in/customers.csv' host='files.example.com' port=21 AuthDomain=\"FTPAuth\";\n\ndata "), code);
        assertTrue( code.contains( "   infile etls_ext lrecl = 80 delimiter = ',' missover;"), code);

        IHTTPServer web = s.factory.createHTTPServer( s.model.createIDForNewObject( s.job.getID()));
        BaseHTTPTCPIPConnection webConn = (BaseHTTPTCPIPConnection) s.factory.createHTTPTCPIPConnection( s.model.createIDForNewObject( s.job.getID()));
        // For HTTP, the protocol, host and port are joined with the file name to form the URL, and
        // the proxy is passed as proxy=.
        webConn.setApplicationProtocol( "http");
        webConn.setHostName( "data.example.com");
        webConn.setPort( 8080);
        webConn.setHTTPServerProxy( "proxy.example.com:3128");
        web.addClientConnection( webConn);
        // The same file object is moved to the web server, and the code is regenerated from it.
        csv.setAccessServer( web);
        code = s.code();
        assertTrue( code.contains( "filename etls_ext URL 'http://data.example.com:8080/in/customers.csv' proxy='proxy.example.com:3128';"), code);

        // a file of HDFS: the Hadoop configuration is written to a file the FILENAME names
        Root mdoServer = (Root) s.mdFactory.createComplexMetadataObject( s.mdFactory.createObjectStore(), "Hadoop",
            "ServerComponent", "A5000001.SV000003");
        // The result of createObjectFromOMRObject is cast to IHadoopServer below, which this
        // public type must allow.
        mdoServer.setPublicType( "Server.Hadoop");
        IHadoopServer hadoop = (IHadoopServer) s.factory.createObjectFromOMRObject( mdoServer);
        BaseConnection hadoopConn = (BaseConnection) s.factory.createTCPIPConnection( s.model.createIDForNewObject( s.job.getID()));
        hadoopConn.setAuthDomain( "HadoopAuth");
        hadoop.addClientConnection( hadoopConn);
        csv.setAccessServer( hadoop);
        code = s.code();
        assertTrue( code.contains( "filename etls_cfg temp"), code);
        assertTrue( code.contains( "filename etls_ext HADOOP '/in/customers.csv' cfg=etls_cfg\n AuthDomain=\"HadoopAuth\";"), code);
        // The configuration fileref must be defined before the HDFS fileref that names it through
        // cfg=.
        assertTrue( code.indexOf( "filename etls_cfg") < code.indexOf( "filename etls_ext"), code);
    }
}
