/*
 * Tests the Hadoop data loader and unloader. The setup stores a Hadoop server whose client
 * connection carries SERVER and INSTALL options, and a SASHDAT library that uses that connection
 * and has a PATH option. A target outside SASHDAT yields only an explanatory comment. The HDFS
 * table yields proc oliphant with host and install from the connection and an add of the source at
 * the library path; copies, block size, replace and log add options to it. The unloader removes
 * the table at the same path, and the loader's settings survive a save and reload.
 */
package com.ralnoro.etl.models.job.transforms.hpa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.metadata.remote.Root;

class SASHadoopDataLoaderTransformModelTest
{
    @TempDir
    File dir;

    /**
     * Builds a property owned by the job with the given name as property name and the value as
     * default value, the form that both the connection's and the library's option lists take.
     */
    private static IProperty option( ModelTestSupport s, String sName, String sValue)
    {
        IProperty p = s.factory.createNewProperty( s.job.getID());
        p.setPropertyName( sName);
        p.setDefaultValue( sValue);
        return p;
    }

    @Test
    void copiesATableToHDFSAndRemovesIt() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        // the Hadoop server as the repository holds it, with the grid host and install in its connection
        Root mdoServer = (Root) s.mdFactory.createComplexMetadataObject( s.mdFactory.createObjectStore(), "Hadoop",
            "ServerComponent", "A5000001.SV000002");
        mdoServer.setPublicType( "Server.Hadoop");
        // The model server is converted from the stored component, and its public type is set
        // first.
        IHadoopServer hadoop = (IHadoopServer) s.factory.createObjectFromOMRObject( mdoServer);
        ISASClientConnection conn = s.factory.createSASClientConnection( "A5000001.CN000001");
        conn.getOptionsList().add( option( s, "SERVER", "gridhost"));
        conn.getOptionsList().add( option( s, "INSTALL", "/opt/tkgrid"));
        // The connection carrying the grid host and install path belongs to the server, and the
        // library below reuses that same connection.
        hadoop.addClientConnection( conn);

        ILibrary stage = s.library( "stage", "BASE");
        ILibrary hdfs = s.library( "hdfs", "SASHDAT");
        // The library's connection supplies host and install, and its PATH option supplies the
        // path on each add and remove statement.
        hdfs.setLibraryConnection( conn);
        hdfs.getOptionsList().add( option( s, "PATH", "/hps/sales"));
        IPhysicalTable src = s.table( stage, "SALES", "REGION:10", "AMOUNT");
        IPhysicalTable tgt = s.table( hdfs, "SALES", "REGION:10", "AMOUNT");

        SASHadoopDataLoaderTransformModel load = (SASHadoopDataLoaderTransformModel) s.transform( SASHadoopDataLoaderTransformModel.getTransformTypeID());
        load.addDataSource( src);
        // The source is first attached as target too, giving the non-HDFS case before the real
        // target replaces it.
        load.addDataTarget( src);
        // a target outside HDFS: the step says why it has no code
        String code = s.code();
        assertTrue( code.contains( "/* The target table must be a SAS table in HDFS (SASHDAT).  */"), code);
        assertFalse( code.contains( "proc oliphant"), code);
        load.removeDataTarget( src);
        load.addDataTarget( tgt);
        load.mapColumns();
        code = s.code();
        assertTrue( code.contains( "libname hdfs SASHDAT;"), code);
        // "gridhost" and "/opt/tkgrid" come from the connection's SERVER and INSTALL options, and
        // "/hps/sales" from the library's PATH option.
        assertTrue( code.contains( "proc oliphant host = \"gridhost\"\ninstall = \"/opt/tkgrid\"\n;\n"
            + "   add stage.SALES path=\"/hps/sales\";\nrun;"), code);
        // These settings appear on the add statement as copies=2, blocksize=67108864 and replace,
        // in that order; log turns into logupdate on the proc statement.
        load.setCopies( 2);
        load.setFileBlockSize( "67108864");
        load.setReplace( true);
        load.setLog( true);
        code = s.code();
        assertTrue( code.contains( "install = \"/opt/tkgrid\"\n logupdate;\n"
            + "   add stage.SALES path=\"/hps/sales\" copies=2 blocksize=67108864 replace;"), code);

        SASHadoopDataUnloaderTransformModel unload = (SASHadoopDataUnloaderTransformModel) s.transform( SASHadoopDataUnloaderTransformModel.getTransformTypeID());
        unload.addDataSource( tgt);
        code = s.code();
        // Removal uses only the member name SALES plus the library path, not a libref-qualified
        // name.
        assertTrue( code.contains( "   remove SALES path=\"/hps/sales\";\nrun;"), code);

        SASHadoopDataLoaderTransformModel back = (SASHadoopDataLoaderTransformModel) s.saveAndLoad()[ 0];
        assertEquals( 2, back.getCopies());
        // The block size is kept as the string it was set with.
        assertEquals( "67108864", back.getFileBlockSize());
        assertTrue( back.isReplace() && back.isLog());
        assertEquals( "SALES", back.getDataTargets()[ 0].getName());
        assertEquals( 2, back.getMappings().length);
    }
}
