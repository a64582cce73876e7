/*
 * Builds a job with one extract step, from a source table to a registered target, and checks the
 * generated PROC SQL query. One column is mapped by name, one is renamed and one is derived from
 * an expression. A row selector adds a where clause, and a column left unmapped must not appear.
 * The option model then sets DISTINCT and system options. After a save and reload, the step must
 * keep its settings and produce exactly the same code.
 */
package com.ralnoro.etl.models.job.transforms;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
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
        // The target renames CITY to TOWN, has AMOUNT_K instead of AMOUNT, and lacks REGION, so a
        // name match finds only CUSTID.
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT", "REGION:4");
        IPhysicalTable tgt = s.table( lib, "BIG_CUST", "CUSTID:10", "TOWN:20", "AMOUNT_K");
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.setName( "Big customers");
        extract.addDataSource( src);

        // no target yet: the step tells so instead of its query
        String code = s.code();
        assertTrue( code.contains( "The transformation has no target."), code);
        assertFalse( code.contains( "proc sql"), code);

        extract.addDataTarget( tgt);
        // mapColumns catches CUSTID only; the next two mappings are added by hand, which gives the
        // 3 mappings counted after the reload.
        extract.mapColumns();
        extract.addMapping( new IColumn[] { col( src, "CITY") }, new IColumn[] { col( tgt, "TOWN") });
        IMapping derived = extract.addMapping( new IColumn[] { col( src, "AMOUNT") }, new IColumn[] { col( tgt, "AMOUNT_K") },
            AbstractDataTransform.MAPPING_DERIVED, null);
        // The expression is created under the mapping's ID and set on the derived mapping, so the
        // select shows "AMOUNT / 1000 as AMOUNT_K" instead of a plain column.
        ITextExpression amountK = s.factory.createNewTextExpression( derived.getID());
        amountK.setText( "AMOUNT / 1000", new IObject[ 0]);
        derived.setExpression( amountK);
        ((BaseRowSelector) extract.getRowSelector()).createNewTextExpression().setText( "AMOUNT > 1000", new IObject[ 0]);

        code = s.code();
        assertTrue( code.contains( "%let etls_jobName = %nrquote(Test job);"), code);
        assertTrue( code.contains( "libname stage BASE;"), code);
        assertTrue( code.contains( "%let SYSLAST = %nrquote(stage.CUSTOMERS);"), code);
        assertTrue( code.contains( "create table stage.BIG_CUST as"), code);
        // (?s) lets .* span line breaks; AMOUNT_K, declared without a length, is expected with
        // length 8.
        assertTrue( code.matches( "(?s).*select\\s+CUSTID length = 10,\\s+CITY as TOWN length = 20,\\s+AMOUNT / 1000 as AMOUNT_K length = 8\\s+from .*"), code);
        assertFalse( code.contains( "REGION"), code);
        assertTrue( code.contains( "where AMOUNT > 1000"), code);
        // No system options are set yet, so no options statement with compress may appear.
        assertFalse( code.contains( "compress"), code);

        // the options as the options dialog sets them: distinct rows, and system options before the step
        extract.getOptionModel().setOptionValue( "DISTINCT", "YES");
        extract.getOptionModel().setOptionValue( "SystemOptions", "compress=yes");
        code = s.code();
        // isDistinctOptionSet reflects the DISTINCT value just set through the option model.
        assertTrue( extract.isDistinctOptionSet());
        assertTrue( code.contains( "select distinct"), code);
        assertTrue( code.matches( "(?s).*options compress=yes;.*proc sql;.*"), code);

        ExtractTransformModel back = (ExtractTransformModel) s.saveAndLoad()[ 0];
        // The original step's code, taken after the save, must equal the reloaded step's code
        // character for character; this covers mappings, expression, where clause and options
        // together.
        String step = extract.getCompleteCode( new CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        assertTrue( step.contains( "AMOUNT / 1000 as AMOUNT_K"), step);
        assertTrue( back.isDistinctOptionSet());
        assertEquals( "compress=yes", back.getSystemOptions());
        assertEquals( "AMOUNT > 1000", back.getRowSelector().getExpression().getText( s.server, false));
        assertEquals( 3, back.getMappings().length);
        assertEquals( step, back.getCompleteCode( new CodeGenerationEnvironment( s.server)).getGeneratedCode().toString());
    }
}
