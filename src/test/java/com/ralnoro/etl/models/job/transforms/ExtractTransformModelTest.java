package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.transforms.splitter.BaseRowSelector;

class ExtractTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void aJobOfSourceExtractAndTargetGeneratesItsCode() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "BIG_CUST", "CUSTID:10", "AMOUNT");
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.addDataSource( src);
        extract.addDataTarget( tgt);
        extract.mapColumns();
        ((BaseRowSelector) extract.getRowSelector()).createNewTextExpression().setText( "AMOUNT > 1000", new IObject[ 0]);

        String code = s.code();
        assertTrue( code.contains( "%let etls_jobName = %nrquote(Test job);"), code);
        assertTrue( code.contains( "libname stage BASE;"), code);
        assertTrue( code.contains( "%let SYSLAST = %nrquote(stage.CUSTOMERS);"), code);
        assertTrue( code.contains( "create table stage.BIG_CUST as"), code);
        assertTrue( code.contains( "CUSTID length = 10,"), code);
        assertFalse( code.contains( "CITY"), code);
        assertTrue( code.contains( "where AMOUNT > 1000"), code);
    }
}
