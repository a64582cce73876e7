/*
 * Builds an append step over two registered tables with the same columns and checks the code it
 * generates. With default settings and propagation, the target is a work table defined as a view
 * that stacks both sources. The target is then swapped for a registered table with an extra
 * column, so each source is mapped to the target's columns before appending. A save and reload
 * must keep the two sources, the target's name and the two-source mappings.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;

class AppendTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void appendsItsSourcesIntoOneTarget() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable north = s.table( lib, "SALES_NORTH", "CUSTID:10", "AMOUNT");
        IPhysicalTable south = s.table( lib, "SALES_SOUTH", "CUSTID:10", "AMOUNT");
        AppendTransformModel app = (AppendTransformModel) s.transform( AppendTransformModel.getTransformTypeID());
        // No target is added by hand here; the work table read at index 0 below exists only after
        // these defaults and the propagation.
        app.addDefaultSettings();
        app.addDataSource( north);
        app.addDataSource( south);
        s.model.propagateFromSourcesToTargets( app);
        IWorkTable work = (IWorkTable) app.getTargetTables()[ 0];
        // Both sources share CUSTID and AMOUNT, so the target gets 2 columns and 2 mappings, and
        // each mapping has 2 source columns, one from each table.
        assertEquals( 2, work.getColumns().length);
        assertEquals( 2, app.getMappings().length);
        assertEquals( 2, app.getMappings()[ 0].getSources().length);

        // the default target: a view over both sources
        String name = work.getFullNameQuotedAsNeeded( s.server, false, false);
        String code = s.code();
        assertTrue( code.contains( "data " + name + " / view=" + name + ";"), code);
        assertTrue( code.contains( "set stage.SALES_NORTH\n"), code);
        assertTrue( code.contains( "stage.SALES_SOUTH;"), code);
        assertTrue( code.contains( "keep CUSTID AMOUNT;"), code);

        // a registered target with a column the sources lack: each source is mapped to it first
        IPhysicalTable all = s.table( lib, "SALES_ALL", "CUSTID:10", "AMOUNT", "REGION:8");
        // The new target has REGION, which neither source has, so mapColumns is run again after
        // the swap; the asserts expect REGION set to a blank.
        app.replaceTargetTable( work, all, (Integer[]) null);
        app.mapColumns();
        code = s.code();
        assertTrue( code.contains( "REGION = ' ';"), code);
        // The asserts expect the target to be deleted and then rewritten by a DATA step that reads
        // work tables named W-something.
        assertTrue( code.contains( "delete SALES_ALL;"), code);
        assertTrue( code.contains( "data stage.SALES_ALL;\n   set work.W"), code);
        assertTrue( code.contains( "keep CUSTID AMOUNT REGION; \nrun;"), code);

        // saveAndLoad returns the reloaded transforms, and index 0 is the one step this test
        // builds.
        AppendTransformModel back = (AppendTransformModel) s.saveAndLoad()[ 0];
        assertEquals( 2, back.getDataSources().length);
        assertEquals( "SALES_ALL", back.getTargetTables()[ 0].getName());
        assertEquals( 2, back.getMappings()[ 0].getSources().length);
    }
}
