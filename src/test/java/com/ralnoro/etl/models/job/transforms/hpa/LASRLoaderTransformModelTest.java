/*
 * Tests the LASR loader and unloader against a LASR server written directly into the metadata
 * store. That server is a component with a client connection holding the signature file, plus a
 * SASIOLA library linked to the connection, to the job's server context and to the server. A
 * target outside that library yields only an explanatory comment. The LASR table yields a libname,
 * an optional delete and a proc lasr add. The unloader emits proc lasr remove, and the loader's
 * options and server file survive a save and reload.
 */
package com.ralnoro.etl.models.job.transforms.hpa;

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
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;

class LASRLoaderTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void loadsATableIntoTheLASRServerAndUnloadsIt() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        // the LASR server as the repository holds it, with the signature file in its connection, and its library
        // on the job's server and the LASR server
        s.server.setClassIdentifier( "");
        MdObjectStore store = s.mdFactory.createObjectStore();
        // The context is created under the job's server ID, so listing it among the library's
        // deployed components ties the library to the server the job runs on.
        DeployedComponent context = (DeployedComponent) s.mdFactory.createComplexMetadataObject( store, "App", "ServerContext", s.server.getID());
        context.setClassIdentifier( "");
        DeployedComponent mdoServer = (DeployedComponent) s.mdFactory.createComplexMetadataObject( store, "LASR", "ServerComponent", "A5000001");
        mdoServer.setPublicType( "Server.LASR");
        SASClientConnection mdoConn = (SASClientConnection) s.mdFactory.createComplexMetadataObject( store, "LASR", "SASClientConnection", "A5000001");
        // The property named LASR holds the signature file path; both the libname LASR= option and
        // the performance lasrserver= value quote it.
        Property mdoFile = (Property) s.mdFactory.createComplexMetadataObject( store, "LASR", "Property", "A5000001");
        mdoFile.setPropertyName( "LASR");
        mdoFile.setDefaultValue( "/opt/lasr/lasr.sig");
        mdoConn.getProperties().add( mdoFile);
        mdoServer.getSourceConnections().add( mdoConn);
        mdoServer.setClassIdentifier( "");
        SASLibrary mdoLib = (SASLibrary) s.mdFactory.createComplexMetadataObject( store, "lasrlib", "SASLibrary", "A5000001");
        mdoLib.setLibref( "lasrlib");
        mdoLib.setEngine( "SASIOLA");
        mdoLib.getLibraryConnections().add( mdoConn);
        mdoLib.getDeployedComponents().add( context);
        mdoLib.getDeployedComponents().add( mdoServer);
        // The store is written before the adapter reads the library back, so the acquired library
        // sees the connection and both deployed components.
        store.updatedMetadataAll();
        OMRAdapter omr = new OMRAdapter( s.model, s.mdFactory, "library");
        // The model library is acquired through the adapter by the stored library's fully
        // qualified ID, which makes it a library on the LASR server that code generation can
        // recognize.
        ILibrary lasrlib = (ILibrary) omr.acquireObject( (Root) s.mdFactory.createComplexMetadataObject( omr.getOMRStore(), "", "SASLibrary", mdoLib.getFQID()));

        ILibrary stage = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( stage, "SALES", "REGION:10", "AMOUNT");
        // The format is set on the source and the target, and the proc lasr format statement lists
        // AMOUNT with it.
        src.getColumnWithMatchingName( "AMOUNT").setFormat( "COMMA12.2");
        IPhysicalTable tgt = s.table( lasrlib, "SALES", "REGION:10", "AMOUNT");
        tgt.getColumnWithMatchingName( "AMOUNT").setFormat( "COMMA12.2");

        LASRLoaderTransformModel load = (LASRLoaderTransformModel) s.transform( LASRLoaderTransformModel.getTransformTypeID());
        load.addDataSource( src);
        // a target outside the LASR server: the step says why it has no code
        load.addDataTarget( src);
        String code = s.code();
        assertTrue( code.contains( "/* The target table must be a SAS LASR Analytic Server table.  */"), code);
        assertFalse( code.contains( "proc lasr"), code);

        // After the target is swapped, mapColumns must run again so the step has mappings to the
        // LASR table.
        load.removeDataTarget( src);
        load.addDataTarget( tgt);
        load.mapColumns();
        code = s.code();
        assertTrue( code.contains( "libname lasrlib SASIOLA LASR=/opt/lasr/lasr.sig;"), code);
        // Deleting the target before loading is on by default, and setDeleteTargets(false) below
        // turns it off.
        assertTrue( code.contains( "proc datasets lib = lasrlib nolist nowarn memtype = (data view);\n   delete SALES;"), code);
        assertTrue( code.contains( "proc lasr data = stage.SALES add;\n   format\n      AMOUNT COMMA12.2\n   ;\n"
            + "   performance lasrserver=\"/opt/lasr/lasr.sig\";\nrun;"), code);
        load.setDeleteTargets( false);
        // Additional options are placed after add on the proc lasr statement.
        load.setAdditionalProcOptions( "noclass");
        code = s.code();
        assertFalse( code.contains( "delete SALES;"), code);
        assertTrue( code.contains( "proc lasr data = stage.SALES add noclass;"), code);

        // The unloader takes the LASR table as its source and removes it by member name, using the
        // same signature file.
        LASRUnloaderTransformModel unload = (LASRUnloaderTransformModel) s.transform( LASRUnloaderTransformModel.getTransformTypeID());
        unload.addDataSource( tgt);
        code = s.code();
        assertTrue( code.contains( "proc lasr ;\n   remove SALES;\n   performance lasrserver=\"/opt/lasr/lasr.sig\";\nrun;"), code);

        LASRLoaderTransformModel back = (LASRLoaderTransformModel) s.saveAndLoad()[ 0];
        assertFalse( back.isDeleteTargets());
        assertEquals( "noclass", back.getAdditionalProcOptions());
        assertEquals( "SALES", back.getDataTargets()[ 0].getName());
        assertEquals( 2, back.getMappings().length);
        // The server's signature file is still found from the reloaded loader, so the link to the
        // stored server survives.
        assertEquals( "/opt/lasr/lasr.sig", back.getLASRServer().getServerFile());
    }
}
