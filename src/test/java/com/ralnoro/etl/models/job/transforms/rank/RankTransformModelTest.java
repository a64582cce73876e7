/*
 * Ranks a source table into a target that has one extra rank column. It checks that the step emits
 * a bare proc rank until a rank mapping is added, and then checks the var, ranks, ties, groups and
 * direction options. A save and reload must restore those settings and the mappings.
 */
package com.ralnoro.etl.models.job.transforms.rank;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;

class RankTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void ranksTheMappedSourceAndComesBackFromTheRepository() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable src = s.table( lib, "SALES", "REGION:10", "AMOUNT");
        // AMOUNT_RANK has no source column of the same name, so mapColumns leaves it free for the
        // rank mapping added later.
        IPhysicalTable tgt = s.table( lib, "SALES_RANKED", "REGION:10", "AMOUNT", "AMOUNT_RANK");
        RankTransformModel rank = (RankTransformModel) s.transform( RankTransformModel.getTransformTypeID());
        rank.addDataSource( src);
        rank.addDataTarget( tgt);
        rank.mapColumns();

        // no rank column chosen yet: proc rank without var and ranks statements
        String code = s.code();
        assertTrue( code.contains( "proc rank data = "), code);
        // Without a rank mapping there is nothing to put in a ranks statement, so none is written.
        assertFalse( code.contains( "ranks "), code);

        // The rank mapping pairs the ranked source column with the target column that receives the
        // rank; it produces the var and ranks statements checked below.
        rank.addRankMapping( ModelTestSupport.col( src, "AMOUNT"), ModelTestSupport.col( tgt, "AMOUNT_RANK"));
        rank.setComputeTie( "HIGH");
        // Groups is held as a string and copied verbatim into the Groups= option.
        rank.setAssignGroups( "4");
        code = s.code();
        assertTrue( code.contains( "out = mart.SALES_RANKED"), code);
        assertTrue( code.contains( "Ties=HIGH"), code);
        assertTrue( code.contains( "Groups=4"), code);
        assertTrue( code.contains( "var AMOUNT;"), code);
        assertTrue( code.contains( "ranks AMOUNT_RANK;"), code);
        // No direction has been set yet, so the ranking stays ascending and DESCENDING is absent.
        assertFalse( code.contains( "DESCENDING"), code);

        rank.setRankDirection( "DESCENDING");
        code = s.code();
        assertTrue( code.contains( "DESCENDING"), code);

        RankTransformModel back = (RankTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "HIGH", back.getComputeTie());
        assertEquals( "4", back.getAssignGroups());
        assertEquals( "DESCENDING", back.getRankDirection());
        assertEquals( 1, back.getRankMappings().length);
        // The reload restores three mappings, although only REGION and AMOUNT are shared by name
        // between source and target.
        assertEquals( 3, back.getMappings().length);
    }
}
