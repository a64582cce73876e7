/*
 * Tests the loop end transform's statistics code and the saving of loop parameter mappings.
 * Without statistics, no performance call is generated. With run statistics, the code starts a
 * performance transaction, and adding table statistics also puts a row count metric on that call.
 * Two parameter mappings, one bound to a control table column and one to the row number, are saved
 * and read back through a second job model.
 */
package com.ralnoro.etl.models.job.transforms.loop.impl;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;

class LoopEndTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void collectsTheLoopStatisticsAndKeepsTheParameterMappings() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        LoopEndTransformModel end = (LoopEndTransformModel) s.transform( LoopEndTransformModel.getTransformTypeID());

        // statistics off: no performance call
        assertFalse( s.code().contains( "%perfstrt"));

        // run statistics on, then table statistics too
        CodeGenerationEnvironment env = new CodeGenerationEnvironment( s.server);
        env.setRunStatisticsEnabled( true);
        // Each case builds its own environment and generates the whole job code with it, so
        // settings never carry over between cases.
        String code = s.job.getCompleteCode( env).getGeneratedCode().toString();
        assertTrue( code.contains( "%etls_setPerfInit;\n%perfstrt(txnname=%BQUOTE(_DISARM|&transformID|&syshostname|SUMM))   ;"), code);
        env = new CodeGenerationEnvironment( s.server);
        env.setRunStatisticsEnabled( true);
        env.setRunTableStatisticsEnabled( true);
        code = s.job.getCompleteCode( env).getGeneratedCode().toString();
        assertTrue( code.contains( "SUMM), metrNam6=_DISROWCNT, metrDef6=Count32)   ;"), code);

        // The reloaded transform must come back as the loop end class, not a more general
        // transform.
        assertEquals( LoopEndTransformModel.class, s.saveAndLoad()[ 0].getClass());

        // the parameter mappings of the loop: a control table column, or the row number
        IPhysicalTable control = s.table( s.library( "ctl", "BASE"), "REGIONS", "REGION:8");
        BaseParameterMapping byColumn = new BaseParameterMapping( s.model.createIDForNewObject( s.job.getID()), s.model);
        // The name is given with an OPTION. prefix and reads back as region, without the prefix.
        byColumn.setName( "OPTION.region");
        byColumn.setSourceColumn( col( control, "REGION"));
        BaseParameterMapping byRow = new BaseParameterMapping( s.model.createIDForNewObject( s.job.getID()), s.model);
        byRow.setName( "OPTION.iteration");
        // A row number mapping is given no source column.
        byRow.setIsRowNumber( true);
        s.save( byColumn);
        s.save( byRow);

        // A second model for the same job loads each mapping by its ID, so the checks read stored
        // data rather than the objects built above.
        DesignTimeJobModel other = DesignTimeJobModel.createModelForExistingJob( s.job.getID());
        BaseParameterMapping back = new BaseParameterMapping( byColumn.getID(), other);
        other.loadFromOMR( back, s.mdFactory);
        assertEquals( "region", back.getName());
        assertEquals( "REGION", back.getSourceColumn().getName());
        back = new BaseParameterMapping( byRow.getID(), other);
        other.loadFromOMR( back, s.mdFactory);
        assertTrue( back.isRowNumber());
        // The row number mapping reloads with its flag set and a null source column.
        assertNull( back.getSourceColumn());
    }
}
