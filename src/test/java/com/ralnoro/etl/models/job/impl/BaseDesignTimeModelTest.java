package com.ralnoro.etl.models.job.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.transforms.ExtractTransformModel;

class BaseDesignTimeModelTest
{
    @TempDir
    File dir;

    @Test
    void propagatesAndMapsColumnsThroughTheJob() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "ORDERS", "ORDERID:10", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "ORDERS_OUT", "ORDERID:10", "AMOUNT", "REGION:8");
        // ORDERS -> extract 1 -> work table -> extract 2 -> ORDERS_OUT
        IDataTransform x1 = (IDataTransform) s.transform( ExtractTransformModel.getTransformTypeID());
        IDataTransform x2 = (IDataTransform) s.transform( ExtractTransformModel.getTransformTypeID());
        x1.addDataSource( src);
        IWorkTable work = x1.addNewWorkTable();
        x2.addDataSource( work);
        x2.addDataTarget( tgt);

        // to the end: the work table takes the source's columns, the registered target is only mapped
        s.model.propagateFromBeginningToEnd();
        assertEquals( 2, work.getColumns().length);
        assertEquals( 3, tgt.getColumns().length);
        assertEquals( 2, x2.getMappings().length);
        String code = s.code();
        assertTrue( code.contains( "create view " + work.getFullNameQuotedAsNeeded( s.server, false, false) + " as"), code);
        assertTrue( code.contains( "create table stage.ORDERS_OUT as"), code);
        assertTrue( code.contains( "' ' as REGION length = 8"), code);

        // to the beginning: the target's third column comes back into the work table, not into ORDERS
        s.model.propagateFromEndToBeginning();
        assertNotNull( work.getColumnWithMatchingName( "REGION"));
        assertNull( src.getColumnWithMatchingName( "REGION"));
        assertEquals( 3, x2.getMappings().length);
        code = s.code();
        // the work table's new column is blank, the target's now comes from the work table
        String step2 = code.substring( code.indexOf( "create table stage.ORDERS_OUT"));
        assertTrue( code.contains( "' ' as REGION length = 8"), code);
        assertTrue( step2.contains( "         REGION length = 8"), code);

        // per transform: from the second one's target to the beginning, then from the end into the first one's source
        addColumn( s, tgt, "SHIPDATE");
        s.model.propagateFromTargetsToBeginning( x2);
        assertNotNull( work.getColumnWithMatchingName( "SHIPDATE"));
        assertNull( src.getColumnWithMatchingName( "SHIPDATE"));
        s.model.propagateFromEndToSources( x1);
        assertNotNull( src.getColumnWithMatchingName( "SHIPDATE"));
        // a transform left out of propagation stops the walk
        x2.setIncludedInPropagation( false);
        addColumn( s, tgt, "NOTE");
        s.model.propagateFromEndToTargets( x1);
        assertNull( work.getColumnWithMatchingName( "NOTE"));

        // mapping by name: the job maps only the transforms included in mapping, the selection maps its own
        IPhysicalTable copy = s.table( lib, "ORDERS_COPY", "ORDERID:10", "AMOUNT");
        IDataTransform x3 = (IDataTransform) s.transform( ExtractTransformModel.getTransformTypeID());
        x3.addDataSource( src);
        x3.addDataTarget( copy);
        x3.setIncludedInMapping( false);
        s.model.mapColumns();
        assertEquals( 0, x3.getMappings().length);
        assertEquals( 4, x2.getMappings().length);
        x3.mapColumns();
        assertEquals( 2, x3.getMappings().length);

        // automatic propagation when a work table is added, as the diagram's add work table does
        s.job.setPropagateAutomatically( true);
        IDataTransform x4 = (IDataTransform) s.transform( ExtractTransformModel.getTransformTypeID());
        x4.addDataSource( copy);
        IWorkTable work4 = x4.addNewWorkTable();
        s.model.propagateFromBeginningToEnd( x4, work4);
        assertEquals( 2, work4.getColumns().length);
        assertEquals( 2, x4.getMappings().length);
    }

    private static void addColumn( ModelTestSupport s, IPhysicalTable table, String sName)
    {
        IColumn col = s.factory.createNewColumn( table.getID());
        col.setName( sName);
        col.setType( IColumn.TYPE_NUMERIC);
        col.setLength( 8);
        table.addColumn( col);
    }
}
