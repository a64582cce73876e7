/*
 * Checks the loader for tables on an SPD Server. The target library reaches the server through a
 * database schema whose server has the SPD product name and version, so its libname carries the
 * schema option. A refresh with truncate emits a truncate inside proc spdo before the append. An
 * update adds UNIQUESAVE=REP to the append and drops the truncate. A second source makes code
 * generation throw, and a reload keeps the load type, refresh type and the three column mappings.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.IServer;

class SPDSTableLoaderTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void refreshesOrUpdatesAnSPDServerTable() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary work = s.library( "stage", "BASE");
        // a library of the SPD Server (4.5) the repository knows through its schema
        IServer spds = s.factory.createServer( "A5000001.SV000002");
        spds.setName( "SPD Server");
        spds.setProductName( "SASSPDS");
        spds.setMajor( 4);
        spds.setMinor( 5);
        IDatabaseSchema schema = s.factory.createNewDatabaseSchema( s.job.getID());
        schema.setSchemaName( "mart");
        schema.setServer( spds);
        ILibrary lib = s.factory.createNewLibrary( s.job.getID());
        lib.setName( "mart");
        lib.setLibref( "mart");
        lib.setEngine( "SASSPDS");
        lib.setDatabaseSchema( schema);
        // The library is saved before tables are made in it.
        s.save( lib);
        IPhysicalTable src = s.table( work, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "CUST_DIM", "CUSTID:10", "CITY:20", "AMOUNT");
        SPDSTableLoaderTransformModel sl = (SPDSTableLoaderTransformModel) s.transform( SPDSTableLoaderTransformModel.getTransformTypeID());
        sl.addDataSource( src);
        sl.addDataTarget( tgt);
        // Mapping by column gives one mapping per column, which is the count of three checked
        // after the reload.
        sl.mapColumns();

        sl.setLoadType( SPDSTableLoaderTransformModel.LOADTYPE_REFRESH);
        sl.setRefreshType( SPDSTableLoaderTransformModel.REFRESH_TYPE_TRUNCATE);
        String code = s.code();
        assertTrue( code.contains( "libname mart SASSPDS SCHEMA=mart;"), code);
        assertTrue( code.contains( "proc spdo lib=mart;"), code);
        // proc spdo on the target library empties the table before the append refills it.
        assertTrue( code.contains( "truncate CUST_DIM;"), code);
        assertTrue( code.contains( "proc append base = mart.CUST_DIM"), code);

        sl.setLoadType( SPDSTableLoaderTransformModel.LOADTYPE_UPDATE);
        code = s.code();
        assertFalse( code.contains( "truncate CUST_DIM;"), code);
        // The update keeps the append but adds the UNIQUESAVE=REP option on the base table.
        assertTrue( code.contains( "proc append base = mart.CUST_DIM ( UNIQUESAVE=REP"), code);

        // only an append takes several inputs
        IPhysicalTable more = s.table( work, "MORE_CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        sl.addDataSource( more);
        CodegenException ex = assertThrows( CodegenException.class, () -> s.code());
        assertEquals( "The loader takes only one input table.", ex.getMessage());
        // Removing the extra source makes the step valid again before the save.
        sl.removeDataSource( more);

        sl.setLoadType( SPDSTableLoaderTransformModel.LOADTYPE_REFRESH);
        // The refresh type is changed from truncate to remove before the save, so the reload shows
        // the stored value and not the one set earlier.
        sl.setRefreshType( SPDSTableLoaderTransformModel.REFRESH_TYPE_REMOVE);
        SPDSTableLoaderTransformModel back = (SPDSTableLoaderTransformModel) s.saveAndLoad()[ 0];
        assertEquals( SPDSTableLoaderTransformModel.LOADTYPE_REFRESH, back.getLoadType());
        assertEquals( SPDSTableLoaderTransformModel.REFRESH_TYPE_REMOVE, back.getRefreshType());
        assertEquals( 3, back.getMappings().length);
    }
}
