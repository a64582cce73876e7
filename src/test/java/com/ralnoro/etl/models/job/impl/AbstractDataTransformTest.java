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
        extract.propagateColumnsToTargetTables( new ITable[] { src }, new ITable[] { work });
        extract.mapColumns();

        ExtractTransformModel back = (ExtractTransformModel) s.saveAndLoad()[ 0];
        IWorkTable backWork = (IWorkTable) back.getDataTargets()[ 0];
        assertEquals( work.getID(), backWork.getID());
        assertEquals( 2, backWork.getColumns().length);
        assertEquals( "CUSTID", backWork.getColumns()[ 0].getName());
        assertEquals( 10, backWork.getColumns()[ 0].getLength());
        assertEquals( 2, back.getMappings().length);
    }
}
