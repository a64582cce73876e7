/*
 * Tests the fact table transform's surrogate key lookup. A key mapping from ORDERS.CUSTID to
 * SALES_FACT.CUSTKEY with no translation column makes code generation throw. Once a translation on
 * CUST_DIM is added, the code builds a format from that dimension and reads each key through it.
 * Choosing the move action and naming an error table adds an error output and an append, and a
 * save and reload keeps the action, the error table and both ends of the translation.
 */
package com.ralnoro.etl.models.job.transforms.facttable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.impl.CodegenException;

class FactTableTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void looksUpSurrogateKeysInTheDimension() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "dw", "BASE");
        IPhysicalTable orders = s.table( lib, "ORDERS", "CUSTID:10", "AMT");
        IPhysicalTable dim = s.table( lib, "CUST_DIM", "CUSTID:10", "CUSTKEY");
        IPhysicalTable fact = s.table( lib, "SALES_FACT", "CUSTKEY", "AMT");
        FactTableTransformModel ft = (FactTableTransformModel) s.transform( FactTableTransformModel.getTransformTypeID());
        ft.addDataSource( orders);
        ft.addDataTarget( fact);
        ft.mapColumns();
        // The mapping comes from the transform but counts only after addMapping; the reload
        // expects two mappings, this key plus the one mapColumns made.
        BaseFactTableMapping key = (BaseFactTableMapping) ft.createNewFactTableMapping();
        key.setSourceColumn( ModelTestSupport.col( orders, "CUSTID"));
        key.setTargetColumn( ModelTestSupport.col( fact, "CUSTKEY"));
        ft.addMapping( key);
        // With no column to look up from, code generation fails with an exception instead of
        // writing partial code, and the exact message is checked.
        CodegenException missing = assertThrows( CodegenException.class, () -> s.code());
        assertEquals( "A lookup has no column to look up from.", missing.getMessage());

        // The translation runs inside CUST_DIM, from its CUSTID column to its CUSTKEY column, and
        // so supplies the lookup table that the format is built from.
        key.createNewTranslationMapping( ModelTestSupport.col( dim, "CUSTID"), ModelTestSupport.col( dim, "CUSTKEY"));
        key.setAction( "None");
        String code = s.code();
        assertTrue( code.contains( "dsid = open(\"dw.CUST_DIM\");"), code);
        // This text is matched with its literal newlines and indents, so any change to the
        // generated layout breaks the assertion even when the logic is the same.
        assertTrue( code.contains( "start = CUSTID; \n      label = CUSTKEY; \n      fmtName = \"_0FMT\";"), code);
        assertTrue( code.contains( "proc format cntlin = work.etls_fmtData library = work;"), code);
        assertTrue( code.contains( "CUSTKEY = input(etls_nkValue0, _0FMT.);"), code);
        assertFalse( code.contains( "output work.etls_Errors;"), code);

        // The action string is both stored and emitted verbatim into x_action, so its exact
        // wording matters to the generated code.
        key.setAction( "Move row to error table");
        ft.setErrorTableName( "dw.FACT_ERRORS");
        code = s.code();
        assertTrue( code.contains( "x_action = \"Move row to error table\";"), code);
        assertTrue( code.contains( "if (i_move) then \n         output work.etls_Errors;"), code);
        assertTrue( code.contains( "proc append base = dw.FACT_ERRORS"), code);

        FactTableTransformModel back = (FactTableTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "dw.FACT_ERRORS", back.getErrorTableName());
        assertEquals( 2, back.getMappings().length);
        // The key mapping is expected first among the fact table mappings, so the reload must keep
        // the mapping order.
        IFactTableMapping keyBack = back.getFactTableMappings()[ 0];
        assertEquals( "Move row to error table", keyBack.getAction());
        assertEquals( "CUSTKEY", keyBack.getTargetColumn().getName());
        assertEquals( "CUSTID", keyBack.getTranslationSourceColumn().getName());
        assertEquals( "CUST_DIM", keyBack.getTranslationTargetColumn().getTable().getName());
    }
}
