/*
 * Loads a key history table from a staging table. With no business key the step emits only a note.
 * Once a key is chosen it emits a loader macro that reads the last row of each key from the
 * target, closes the old rows and appends the new ones. Naming a cross-reference table moves that
 * lookup into a permanent table that is created, sorted and appended. The reload then checks the
 * key, date columns and table name.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;

class KEDTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void keepsTheKeyHistoryWithATemporaryOrAPermanentCrossReference() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable src = s.table( lib, "STG", "ID", "NAME:20");
        // The target carries VALID_FROM_DTTM and VALID_TO_DTTM; the test never assigns them, yet
        // the reload finds them as the from and to date columns.
        IPhysicalTable tgt = s.table( lib, "HIST", "ID", "NAME:20", "VALID_FROM_DTTM", "VALID_TO_DTTM");
        KEDTransformModel ked = (KEDTransformModel) s.transform( KEDTransformModel.getTransformTypeID());
        ked.addDataSource( src);
        ked.addDataTarget( tgt);

        String code = s.code();
        // With the key list empty, the note stands in for the whole loader macro.
        assertTrue( code.contains( "/* No key columns are selected.  */"), code);
        assertFalse( code.contains( "%macro etls_kedloader;"), code);

        // The business key is taken from the target's columns, and it drives the by statements and
        // the nodupkey sort checked below.
        ked.addBusinessKeyColumn( col( tgt, "ID"));
        code = s.code();
        assertTrue( code.contains( "%macro etls_kedloader;"), code);
        assertTrue( code.contains( "%let etls_begdate = %SYSFUNC(DATETIME());"), code);
        // the error path sets the return code to the value of sysrc
        assertTrue( code.matches( "(?s).*%let sysrc = 9999;\\s*%rcSet\\(&sysrc\\);.*"), code);
        // without a cross-reference table the last key of each set is read from the target
        assertTrue( code.contains( "set mart.HIST(keep =  ID"), code);
        assertTrue( code.contains( "by ID VALID_TO_DTTM;"), code);
        // The nodupkey sort leaves one source row for each key before the rows are compared.
        assertTrue( code.contains( "out=work.etls_source nodupkey;"), code);
        // Rows being replaced get the close date in their to-date column.
        assertTrue( code.contains( "VALID_TO_DTTM = ETLS_CLSDATE;"), code);
        assertTrue( code.contains( "proc append base = mart.HIST"), code);
        // With no cross-reference name set, nothing refers to the permanent table.
        assertFalse( code.contains( "mart.xref"), code);

        // The name is given with its library as a two-level name, and it is used verbatim in the
        // data, sort and append steps.
        ked.setXrefTableName( "mart.xref");
        code = s.code();
        assertTrue( code.contains( "data mart.xref;"), code);
        assertTrue( code.contains( "proc sort data=mart.xref"), code);
        assertTrue( code.contains( "proc append base = mart.xref"), code);

        KEDTransformModel back = (KEDTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "ID", ((IColumn) back.getBusinessKeyColumnsList().get( 0)).getName());
        assertEquals( 1, back.getBusinessKeyColumnsList().size());
        assertEquals( "VALID_FROM_DTTM", back.getFromDateColumn().getName());
        assertEquals( "VALID_TO_DTTM", back.getToDateColumn().getName());
        assertEquals( "mart.xref", back.getXrefTableName());
    }
}
