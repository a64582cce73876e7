/*
 * Loads a type 1 dimension from a staging table into four targets: the dimension, a
 * cross-reference of keys and digests, and tables for changed rows and new rows. It checks that
 * nothing is emitted until a match key exists. It then checks the hash lookup path with its MD5
 * digest of the compare columns, and the merge lookup path with a surrogate key taken from the
 * largest key in the dimension. Further checks cover a sorted view as the merge input and a
 * maximum key read from another column. The shared helper builds the standard four-target setup.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;

class SCDType1TransformModelTest
{
    @TempDir
    File dir;

    @Test
    void updatesChangedRowsInPlaceAndAddsNewOnes() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable src = s.table( lib, "STG", "ID", "NAME:20");
        IPhysicalTable tgt = s.table( lib, "DIM", "SK", "ID", "NAME:20");
        IPhysicalTable xref = s.table( lib, "XREF", "SK", "ID", "DIGEST:32");
        IPhysicalTable changed = s.table( lib, "CHANGED", "SK", "ID", "NAME:20");
        IPhysicalTable fresh = s.table( lib, "NEWRECS", "SK", "ID", "NAME:20");
        SCDType1TransformModel scd = (SCDType1TransformModel) s.transform( SCDType1TransformModel.getTransformTypeID());
        scd.addDataSource( src);
        // setTargetTable is called once per table, and the order fixes each role: the dimension
        // first, then the cross-reference, changed rows and new rows; the reload keeps NEWRECS at
        // index 3.
        scd.setTargetTable( tgt);
        scd.setTargetTable( xref);
        scd.setTargetTable( changed);
        scd.setTargetTable( fresh);
        scd.mapColumns();
        String code = s.code();
        // Without a match key the step cannot pair source and dimension rows, so only this note is
        // written.
        assertTrue( code.contains( "/* No key columns are chosen to match the rows on.  */"), code);
        assertFalse( code.contains( "%macro etls_scd_type_1;"), code);

        scd.getCompareTablesObject().addNewMatchKeyMapping( col( src, "ID"), col( tgt, "ID"));
        scd.getCompareTablesObject().addNewCompareColumnsMapping( col( src, "NAME"), col( tgt, "NAME"));
        code = s.code();
        assertTrue( code.contains( "%macro etls_scd_type_1;"), code);
        // The hash lookup is the method used until setUseDataHashStep(false) is called further on.
        assertTrue( code.contains( "SCD Type 1 processing: hash lookup method"), code);
        assertTrue( code.contains( "declare hash hct(dataset: 'work.etls_xref', hashexp: 10);"), code);
        // The digest covers only the compare columns, here just NAME, so a change in ID alone does
        // not alter it.
        assertTrue( code.contains( "source_digest = put(md5(catq(' ', NAME)), $hex32.);"), code);
        assertTrue( code.contains( "update mart.DIM as m"), code);
        // With no surrogate key, the in-place update joins on the match key column ID.
        assertTrue( code.contains( "where m.ID = t.ID"), code);
        assertTrue( code.contains( "proc append base = mart.XREF"), code);
        // No surrogate key is generated yet, so no maximum key is read.
        assertFalse( code.contains( "etls_maxkey"), code);

        scd.setHasSurrogateKey( true);
        scd.setGenerateKeyColumn( col( tgt, "SK"));
        scd.getCompareTablesObject().setUseDataHashStep( false);
        code = s.code();
        assertTrue( code.contains( "SCD Type 1 processing: merge lookup method"), code);
        // With a surrogate key, the current largest SK is read, and NewMaxKey carries it forward
        // to number the new rows.
        assertTrue( code.contains( "select compress(put(max(SK), best32.))"), code);
        assertTrue( code.contains( "SK = NewMaxKey;"), code);
        // Once SK is the generated key, the update joins on it instead of the business key.
        assertTrue( code.contains( "where m.SK = t.SK"), code);

        SCDType1TransformModel back = (SCDType1TransformModel) s.saveAndLoad()[ 0];
        assertTrue( back.hasSurrogateKey());
        assertEquals( "SK", back.getGenerateKeyColumn().getName());
        assertFalse( back.getCompareTablesObject().useDataHashStep());
        assertEquals( "ID", back.getCompareTablesObject().getMatchKeyMappings()[ 0].getTargets()[ 0].getName());
        assertEquals( "NAME", back.getCompareTablesObject().getCompareColumnsMappings()[ 0].getSources()[ 0].getName());
        // The reload restores all four targets.
        assertEquals( 4, back.getDataTargets().length);
        assertEquals( "NEWRECS", back.getDataTargets()[ 3].getName());
    }

    @Test
    void mergeLookupReadsTheSourceSortedByTheMatchKey() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        SCDType1TransformModel scd = dimensionLoad( s, s.library( "mart", "BASE"));
        scd.getCompareTablesObject().setUseDataHashStep( false);
        String code = s.code();
        assertTrue( code.contains( "SCD Type 1 processing: merge lookup method"), code);
        // the mapped source is a view: it is sorted into a table of its own, which the merge reads
        Matcher sort = Pattern.compile( "proc sort data = (work\\.\\w+) out = (work\\.\\w+);\\s+by ID;").matcher( code);
        assertTrue( sort.find(), code);
        assertTrue( code.contains( "data " + sort.group( 1) + " / view = " + sort.group( 1) + ";"), code);
        assertTrue( code.contains( "merge " + sort.group( 2) + "(in = inSOURCE)"), code);
        // The sort must come before the merge that reads its output, since the merge needs rows
        // ordered by ID.
        assertTrue( code.indexOf( "merge ") > sort.end(), code);
        // without a surrogate key no maximum key is read, so none is retained
        assertFalse( code.contains( "etls_maxkey"), code);
    }

    @Test
    void readsTheMaximumKeyFromAnotherColumnOfTheTarget() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        SCDType1TransformModel scd = dimensionLoad( s, s.library( "mart", "BASE"));
        IPhysicalTable tgt = (IPhysicalTable) scd.getDataTargets()[ 0];
        scd.setHasSurrogateKey( true);
        scd.setGenerateKeyColumn( col( tgt, "SK"));
        // A separate max-key column makes the largest key come from LASTKEY while new keys still
        // go into SK.
        scd.setMaxKeyColumn( col( tgt, "LASTKEY"));
        String code = s.code();
        assertTrue( code.contains( "select compress(put(max(LASTKEY), best32.))\n      into :etls_maxkey\n   from mart.DIM;"), code);
        // The maximum read into etls_maxkey seeds NewMaxKey through retain, so numbering continues
        // across rows.
        assertTrue( code.contains( "retain NewMaxKey &etls_maxkey;"), code);
    }

    /**
     * Builds the four-target dimension load with the ID match key and the NAME compare column. It
     * leaves the lookup method, surrogate key and maximum key column at their defaults for each
     * test to set.
     */
    private static SCDType1TransformModel dimensionLoad( ModelTestSupport s, ILibrary lib) throws Exception
    {
        IPhysicalTable src = s.table( lib, "STG", "ID", "NAME:20");
        IPhysicalTable tgt = s.table( lib, "DIM", "SK", "ID", "NAME:20", "LASTKEY");
        SCDType1TransformModel scd = (SCDType1TransformModel) s.transform( SCDType1TransformModel.getTransformTypeID());
        scd.addDataSource( src);
        scd.setTargetTable( tgt);
        scd.setTargetTable( s.table( lib, "XREF", "SK", "ID", "DIGEST:32"));
        scd.setTargetTable( s.table( lib, "CHANGED", "SK", "ID", "NAME:20"));
        scd.setTargetTable( s.table( lib, "NEWRECS", "SK", "ID", "NAME:20"));
        scd.mapColumns();
        scd.getCompareTablesObject().addNewMatchKeyMapping( col( src, "ID"), col( tgt, "ID"));
        scd.getCompareTablesObject().addNewCompareColumnsMapping( col( src, "NAME"), col( tgt, "NAME"));
        return scd;
    }
}
