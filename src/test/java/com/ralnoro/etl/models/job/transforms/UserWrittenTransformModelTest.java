/*
 * Checks a user-written step. With no code, generation throws. With code, the code is wrapped in
 * start and end markers followed by rcSet on &syserr, the step's library is assigned, and SYSLAST
 * is set to the source table. Turning SYSLAST generation off removes only that let statement. A
 * reload keeps the code, both flags and the tables.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.impl.CodegenException;

class UserWrittenTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void theUsersCodeRunsWithTheStepsTables() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "TOTALS", "CUSTID:10", "AMOUNT");
        UserWrittenTransformModel uw = (UserWrittenTransformModel) s.transform( UserWrittenTransformModel.getTransformTypeID());
        uw.addDataSource( src);
        uw.addDataTarget( tgt);
        // no code written yet
        CodegenException ex = assertThrows( CodegenException.class, () -> s.code());
        assertEquals( "There is no source code to add.", ex.getMessage());

        // The code reads &SYSLAST, which the generated let sets to stage.CUSTOMERS, and it writes
        // stage.TOTALS.
        uw.getUserWrittenCode().setUserWrittenCode( "proc summary data=&SYSLAST nway; class CUSTID; var AMOUNT; output out=stage.TOTALS sum=; run;");
        String code = s.code();
        // the user's code reads the step's tables: their library is assigned and &SYSLAST set
        assertTrue( code.contains( "libname stage BASE;"), code);
        // %nrquote keeps the table name from being resolved further when SYSLAST is set.
        assertTrue( code.contains( "%let SYSLAST = %nrquote(stage.CUSTOMERS);"), code);
        assertTrue( code.contains( "/*---- Start of user-written code  ----*/ \n\nproc summary data=&SYSLAST nway;"), code);
        assertTrue( code.contains( "/*---- End of user-written code  ----*/ \n\n%rcSet(&syserr);"), code);

        uw.setSYSLASTVariableGenerationEnabled( false);
        // Column macro variables are turned on without any check on the generated code; only the
        // reload checks that the flag was saved.
        uw.setColMacroVarsEnabled( true);
        code = s.code();
        assertTrue( code.contains( "libname stage BASE;"), code);
        assertFalse( code.contains( "%let SYSLAST"), code);
        UserWrittenTransformModel back = (UserWrittenTransformModel) s.saveAndLoad()[ 0];
        assertTrue( back.getUserWrittenCode().getCode().startsWith( "proc summary data=&SYSLAST nway;"));
        assertTrue( back.isColMacroVarsEnabled());
        assertFalse( back.isSYSLASTVariableGenerationEnabled());
        assertEquals( "CUSTOMERS", back.getDataSources()[ 0].getName());
        assertEquals( "TOTALS", back.getDataTargets()[ 0].getName());
    }
}
