/*
 * Tests the data validation transform by the code it generates and by a save and reload. With no
 * validation record, the step only copies its source. A missing-value record on CITY adds a
 * validation macro that sends failing rows to a work error table, which is then appended to the
 * named error table. Switching that record's action to abort replaces the append with an abort.
 * The second test checks that an error table name holding DATE and TIME macro references makes the
 * code assign both macro variables.
 */
package com.ralnoro.etl.models.job.transforms.dataValidation;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;

class DataValidationTransformModelTest
{
    /**
     * JUnit gives each test method its own temporary directory, so every ModelTestSupport built
     * below starts from empty storage.
     */
    @TempDir
    File dir;

    @Test
    void validatesTheRowsOfItsSource() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "CUST_VALID", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable err = s.table( lib, "CUST_ERRORS", "CUSTID:10", "CITY:20", "AMOUNT");
        DataValidationTransformModel dv = (DataValidationTransformModel) s.transform( DataValidationTransformModel.getTransformTypeID());
        dv.addDataSource( src);
        dv.addDataTarget( tgt);
        dv.addDataTarget( err);
        // Columns are mapped only after the source and both targets are attached; the reload check
        // at the end compares against the mapping count made here rather than a fixed number.
        dv.mapColumns();
        // no validation chosen: the source is copied
        String code = s.code();
        assertTrue( code.contains( "/* No validation is selected; the source is copied to the target  */"), code);
        assertFalse( code.contains( "%macro etls_Validate;"), code);

        // missing values of CITY move the row to the error table
        List texts = DataValidationRecord.makeActionList( DataValidationRecord.loadMetaActionList( "Missing"), "Missing");
        DataValidationRecord missing = new DataValidationRecord( s.model.createIDForNewObject( dv.getID()), dv, "Missing");
        // The checked column is CITY of the target CUST_VALID, not of the source, and the
        // generated test reads it as a character comparison with an empty string.
        missing.setColumn_FM1( col( tgt, "CITY"), dv);
        missing.setAction( (String) texts.get( 0));
        dv.getDVRMissing().add( missing);
        // The error table is named through the option model as libref dot table, and the proc
        // append statement uses that name as written.
        dv.getOptionModel().setOptionValue( DataValidationTransformModel.ERROR_TABLE_OPTION, "stage.CUST_ERRORS");
        code = s.code();
        assertTrue( code.contains( "%macro etls_Validate;"), code);
        assertTrue( code.contains( "if (CITY eq \"\") then"), code);
        assertTrue( code.contains( "output work.etls_Errors;"), code);
        assertTrue( code.contains( "proc append base = stage.CUST_ERRORS"), code);
        assertFalse( code.contains( "%abort return"), code);

        // or abort the job
        missing.setAction( (String) texts.get( 2));
        // Only the record's action text has changed, yet the same record now yields an abort with
        // return code 8000 and drops the append to the error table.
        code = s.code();
        assertTrue( code.contains( "%abort return 8000;"), code);
        assertFalse( code.contains( "proc append base = stage.CUST_ERRORS"), code);

        // The move action is set back before saving so the reload can be checked against text 0.
        missing.setAction( (String) texts.get( 0));
        DataValidationTransformModel back = (DataValidationTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "stage.CUST_ERRORS", back.getErrorTableName());
        assertEquals( 1, back.getDVRMissing().size());
        DataValidationRecord missingBack = (DataValidationRecord) back.getDVRMissing().get( 0);
        assertEquals( texts.get( 0), missingBack.getAction());
        // The reloaded record still points at a column named CITY, so the column link survives the
        // save and reload.
        assertEquals( "CITY", missingBack.getColumn_FM1().getName());
        assertEquals( dv.getMappings().length, back.getMappings().length);
    }

    @Test
    void setsBothTheDateAndTheTimeOfAnErrorTableNamedWithThem() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20");
        IPhysicalTable tgt = s.table( lib, "CUST_VALID", "CUSTID:10", "CITY:20");
        DataValidationTransformModel dv = (DataValidationTransformModel) s.transform( DataValidationTransformModel.getTransformTypeID());
        dv.addDataSource( src);
        dv.addDataTarget( tgt);
        dv.mapColumns();
        List texts = DataValidationRecord.makeActionList( DataValidationRecord.loadMetaActionList( "Missing"), "Missing");
        DataValidationRecord missing = new DataValidationRecord( s.model.createIDForNewObject( dv.getID()), dv, "Missing");
        missing.setColumn_FM1( col( tgt, "CITY"), dv);
        missing.setAction( (String) texts.get( 0));
        dv.getDVRMissing().add( missing);
        // The name embeds the macro references DATE and TIME; only the presence of a call symput
        // for each variable is checked, not the values assigned.
        dv.getOptionModel().setOptionValue( DataValidationTransformModel.ERROR_TABLE_OPTION, "stage.ERR_&DATE._&TIME");
        String code = s.code();
        assertTrue( code.contains( "call symput(\"DATE\","), code);
        assertTrue( code.contains( "call symput(\"TIME\","), code);
    }
}
