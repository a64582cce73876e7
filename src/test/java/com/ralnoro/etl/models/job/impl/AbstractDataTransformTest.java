/*
 * Tests how a step keeps its column mappings while its tables change. A work table created on the
 * step and saved comes back with its ID, its columns and the step's mappings. Taking a target or
 * source off the step drops the mappings that depended on it, and replacing a source or target
 * moves the mappings onto the new table's columns.
 */
package com.ralnoro.etl.models.job.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.transforms.ExtractTransformModel;

class AbstractDataTransformTest
{
    @TempDir
    File dir;

    @Test
    void aStepsWorkTableComesBackWithItsColumns() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AMOUNT");
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.addDataSource( src);
        IWorkTable work = extract.addNewWorkTable();
        // The new work table starts without columns; propagation copies the source's two columns
        // into it, and mapColumns pairs them into the two mappings checked after the reload.
        extract.propagateColumnsToTargetTables( new ITable[] { src }, new ITable[] { work });
        extract.mapColumns();

        // The reloaded transforms come back as an array; the work table is found again as the
        // first target of the first transform, with its original ID.
        ExtractTransformModel back = (ExtractTransformModel) s.saveAndLoad()[ 0];
        IWorkTable backWork = (IWorkTable) back.getDataTargets()[ 0];
        assertEquals( work.getID(), backWork.getID());
        assertEquals( 2, backWork.getColumns().length);
        assertEquals( "CUSTID", backWork.getColumns()[ 0].getName());
        assertEquals( 10, backWork.getColumns()[ 0].getLength());
        assertEquals( 2, back.getMappings().length);
    }

    @Test
    void aTableTakenOffTheStepLeavesItsMappings() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AMOUNT");
        IPhysicalTable first = s.table( lib, "FIRST", "CUSTID:10", "AMOUNT");
        IPhysicalTable second = s.table( lib, "SECOND", "CUSTID:10");
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.addDataSource( src);
        extract.addDataTarget( first);
        extract.mapColumns();
        assertEquals( 2, extract.getMappings().length);

        // the target goes: its mappings with it (they stayed, and came back with the next target's)
        extract.deleteOutput();
        assertEquals( 0, extract.getMappings().length);
        // SECOND has only CUSTID, so remapping yields one mapping, and that mapping targets the
        // new table.
        extract.addDataTarget( second);
        extract.mapColumns();
        assertEquals( 1, extract.getMappings().length);
        assertSame( second, extract.getMappings()[ 0].getTargets()[ 0].getTable());

        // the source goes: a one-to-one mapping left without a source goes too
        extract.removeDataSource( src);
        // The remaining mapping's only source column was in CUSTOMERS, so nothing is left.
        assertEquals( 0, extract.getMappings().length);
    }

    @Test
    void aTableReplacedOnTheStepHandsItsMappingsToTheNewTable() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "CUST_DIM", "CUSTID:10", "AMOUNT");
        IPhysicalTable newSrc = s.table( lib, "CUSTOMERS2", "CUSTID:10", "AMOUNT");
        IPhysicalTable newTgt = s.table( lib, "CUST_DIM2", "CUSTID:10", "AMOUNT");
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.addDataSource( src);
        extract.addDataTarget( tgt);
        extract.mapColumns();

        // Null is passed for the index array; after both replacements there are still two
        // mappings, and the second one now joins the second column of the new source to the second
        // column of the new target.
        extract.replaceSourceTable( src, newSrc, (Integer[]) null);
        extract.replaceTargetTable( tgt, newTgt, (Integer[]) null);
        assertEquals( 2, extract.getMappings().length);
        assertSame( newSrc.getColumns()[ 1], extract.getMappings()[ 1].getSources()[ 0]);
        assertSame( newTgt.getColumns()[ 1], extract.getMappings()[ 1].getTargets()[ 0]);
    }
}
