/*
 * Checks how the data transfer step moves a table, based on where the target's library lives. A
 * target with no library gets only an explanatory comment, a target on the same server gets a
 * plain DATA step copy, and a target whose library belongs to another server gets a remote
 * session: sign on, rsubmit, PROC UPLOAD with the user's options, and a libname inside that
 * session. The remote library is built as repository metadata and read back through the adapter. A
 * second test turns on the job's statistics flags and checks that the job-level Code tab adds the
 * performance macros and passes them to the remote session.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.wadmin.visuals.common.CodeGenerationController;

class DataTransferTransformModelTest
{
    @TempDir
    File dir;

    /** A library on another server, as the repository holds it: the server's connect component reached over TCP. */
    private static ILibrary remoteLibrary( ModelTestSupport s) throws Exception
    {
        // The metadata objects are created in a separate store and written with updatedMetadataAll
        // before the adapter reads the library back.
        MdObjectStore store = s.mdFactory.createObjectStore();
        DeployedComponent context = (DeployedComponent) s.mdFactory.createComplexMetadataObject( store, "Remote", "ServerContext", "A5000001");
        DeployedComponent connect = (DeployedComponent) s.mdFactory.createComplexMetadataObject( store, "Remote - Connect", "ServerComponent", "A5000001");
        // The class identifier is copied as the test has it; it is not interpreted here.
        connect.setClassIdentifier( "028e4060-d545-11d5-880d-aa0004006d06");
        SASClientConnection conn = (SASClientConnection) s.mdFactory.createComplexMetadataObject( store, "Connect", "SASClientConnection", "A5000001");
        // The short name, address and port show up in the generated code as the macro "remhost =
        // <address> 7551" and in "signon remhost".
        conn.setServerShortName( "remhost");
        conn.setRemoteAddress( "remhost.example.com");
        conn.setPort( 7551);
        conn.setCommunicationProtocol( "TCP");
        // The links are library to server context, server context to connect component, and
        // connect component to client connection; the server's address is reached through them.
        connect.getSourceConnections().add( conn);
        context.getUsingComponents().add( connect);
        SASLibrary lib = (SASLibrary) s.mdFactory.createComplexMetadataObject( store, "remlib", "SASLibrary", "A5000001");
        lib.setLibref( "remlib");
        lib.setEngine( "BASE");
        lib.getDeployedComponents().add( context);
        store.updatedMetadataAll();
        OMRAdapter omr = new OMRAdapter( s.model, s.mdFactory, "library");
        // The adapter's lookup object has an empty name and the saved library's FQID, so
        // acquireObject returns the model library for the object written above.
        return (ILibrary) omr.acquireObject( (Root) s.mdFactory.createComplexMetadataObject( omr.getOMRStore(), "", "SASLibrary", lib.getFQID()));
    }

    @Test
    void uploadsToTheServerOfTheTargetLibrary() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary local = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( local, "ORDERS", "ITEM:20", "AMOUNT");
        IPhysicalTable copy = s.table( s.library( "stage2", "BASE"), "ORDERS_COPY", "ITEM:20", "AMOUNT");
        DataTransferTransformModel dt = (DataTransferTransformModel) s.transform( DataTransferTransformModel.getTransformTypeID());
        dt.addDataSource( src);

        // a target table in no library: the step says so instead of moving anything
        IPhysicalTable loose = s.table( null, "LOOSE", "ITEM:20", "AMOUNT");
        dt.addDataTarget( loose);
        String code = s.code();
        assertTrue( code.contains( "/* The target table LOOSE has no library on the target server.  */"), code);
        // Without "set &SYSLAST", nothing is read from the source.
        assertFalse( code.contains( "set &SYSLAST"), code);

        // both on this server: a plain copy
        dt.removeDataTarget( loose);
        dt.addDataTarget( copy);
        code = s.code();
        assertTrue( code.contains( "/* No transfer is needed: the source and target are on the same server.  */"), code);
        // The copy reads the previous step's output through &SYSLAST, and no signon appears
        // because no remote session is needed.
        assertTrue( code.contains( "data stage2.ORDERS_COPY;\n   set &SYSLAST ;\nrun;"), code);
        assertFalse( code.contains( "signon"), code);

        // the target on another server: sign on there and upload, with the options given
        IPhysicalTable remote = s.table( remoteLibrary( s), "ORDERS", "ITEM:20", "AMOUNT");
        dt.removeDataTarget( copy);
        dt.addDataTarget( remote);
        // The options string ends up verbatim as the last line of the PROC UPLOAD statement, just
        // before its semicolon.
        dt.setUploadDownloadOptions( "status=no");
        code = s.code();
        assertTrue( code.contains( "%let remhost = remhost.example.com 7551;"), code);
        assertTrue( code.contains( "signon remhost  noscript;"), code);
        assertTrue( code.contains( "rsubmit remhost sysrputsync = yes ;"), code);
        assertTrue( code.contains( "proc upload data = &SYSLAST  \n        out = remlib.ORDERS\n        status=no;"), code);
        // The remote library is assigned inside the remote session, so its libname must come after
        // rsubmit.
        assertTrue( code.indexOf( "libname remlib") > code.indexOf( "rsubmit remhost"), code);
        assertTrue( code.contains( "endrsubmit;"), code);

        DataTransferTransformModel back = (DataTransferTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "status=no", back.getUploadDownloadOptions());
        // After the reload the target still resolves to the remote library's libref.
        assertEquals( "remlib", ((IPhysicalTable) back.getDataTargets()[ 0]).getLibrary().getLibref());
        assertEquals( 1, back.getDataSources().length);
    }

    @Test
    void theJobsCodeCollectingStatisticsSetsThemUpAndPassesTheirMacrosToTheRemoteSession() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        DataTransferTransformModel dt = (DataTransferTransformModel) s.transform( DataTransferTransformModel.getTransformTypeID());
        dt.addDataSource( s.table( s.library( "stage", "BASE"), "ORDERS", "ITEM:20", "AMOUNT"));
        dt.addDataTarget( s.table( remoteLibrary( s), "ORDERS", "ITEM:20", "AMOUNT"));
        // the job's Code tab
        CodeGenerationController tab = new CodeGenerationController( s.job);
        // Statistics collection is off at first, so the job's code has no performance macros.
        assertFalse( tab.getCode( true).toString().contains( "%perfinit"));

        // Both flags are needed for the expected output: the %perfinit and %perfend pair, plus
        // %syslput lines that copy _armexec, transformID and etls_recnt into the remote session
        // named by rmtname.
        s.job.setCollectStatistics( true);
        s.job.setCollectTableStatistics( true);
        String code = tab.getCode( true).toString();
        assertTrue( code.contains( "%perfinit(") && code.contains( "call execute('%perfend;');"), code);
        assertTrue( code.contains( "call execute('%syslput _armexec = &_armexec '||rmtname||';');"), code);
        assertTrue( code.contains( "%syslput transformID = &transformID ") && code.contains( "%syslput etls_recnt = &etls_recnt "), code);
    }
}
