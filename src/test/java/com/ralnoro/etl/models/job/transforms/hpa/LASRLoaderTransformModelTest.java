package com.ralnoro.etl.models.job.transforms.hpa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.impl.BaseLASRServer;
import com.ralnoro.metadata.remote.Root;

class LASRLoaderTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void loadsATableIntoTheLASRServerAndUnloadsIt() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        // the LASR server as the repository holds it, with the signature file in its connection
        Root mdoServer = (Root) s.mdFactory.createComplexMetadataObject( s.mdFactory.createObjectStore(), "LASR",
            "ServerComponent", "A5000001.SV000002");
        mdoServer.setPublicType( "Server.LASR");
        BaseLASRServer lasr = (BaseLASRServer) s.factory.createObjectFromOMRObject( mdoServer);
        ISASClientConnection conn = s.factory.createSASClientConnection( "A5000001.CN000001");
        IProperty file = s.factory.createNewProperty( conn.getID());
        file.setPropertyName( "LASR");
        file.setDefaultValue( "/opt/lasr/lasr.sig");
        conn.getOptionsList().add( file);
        lasr.addClientConnection( conn);

        ILibrary stage = s.library( "stage", "BASE");
        ILibrary lasrlib = s.library( "lasrlib", "SASIOLA");
        lasrlib.setLibraryConnection( conn);
        IPhysicalTable src = s.table( stage, "SALES", "REGION:10", "AMOUNT");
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

        load.removeDataTarget( src);
        load.addDataTarget( tgt);
        load.mapColumns();
        code = s.code();
        assertTrue( code.contains( "libname lasrlib SASIOLA;"), code);
        assertTrue( code.contains( "proc datasets lib = lasrlib nolist nowarn memtype = (data view);\n   delete SALES;"), code);
        assertTrue( code.contains( "proc lasr data = stage.SALES add;\n   format\n      AMOUNT COMMA12.2\n   ;\n"
            + "   performance lasrserver=\"/opt/lasr/lasr.sig\";\nrun;"), code);
        load.setDeleteTargets( false);
        load.setAdditionalProcOptions( "noclass");
        code = s.code();
        assertFalse( code.contains( "delete SALES;"), code);
        assertTrue( code.contains( "proc lasr data = stage.SALES add noclass;"), code);

        LASRUnloaderTransformModel unload = (LASRUnloaderTransformModel) s.transform( LASRUnloaderTransformModel.getTransformTypeID());
        unload.addDataSource( tgt);
        code = s.code();
        assertTrue( code.contains( "proc lasr ;\n   remove SALES;\n   performance lasrserver=\"/opt/lasr/lasr.sig\";\nrun;"), code);

        LASRLoaderTransformModel back = (LASRLoaderTransformModel) s.saveAndLoad()[ 0];
        assertFalse( back.isDeleteTargets());
        assertEquals( "noclass", back.getAdditionalProcOptions());
        assertEquals( "SALES", back.getDataTargets()[ 0].getName());
        assertEquals( 2, back.getMappings().length);
    }
}
