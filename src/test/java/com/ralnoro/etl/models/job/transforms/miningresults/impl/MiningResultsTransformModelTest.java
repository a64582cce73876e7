/*
 * Tests the mining results transform, which scores its source with DATA step code from a mining
 * result chosen in the repository. The result is linked outside the model by adding it to the
 * source specifications of the step's first classifier map in the store, and a fresh job model
 * loaded from the store then sees it. With no result chosen, the transform is incomplete and its
 * step holds only a comment. With a result chosen, the code builds a view of the columns the score
 * code reads, then runs the score code in the step that writes the target. The second test scores
 * with a result that has no input table.
 */
package com.ralnoro.etl.models.job.transforms.miningresults.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.TransformationStep;

class MiningResultsTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void scoresItsSourceWithTheChosenMiningResult() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AGE", "INCOME");
        IPhysicalTable scoreIn = s.table( lib, "SCORE_INPUT", "AGE", "INCOME");
        IPhysicalTable tgt = s.table( lib, "CUST_SCORED", "CUSTID:10", "AGE", "INCOME", "P_BUY");
        MiningResultsTransformModel mr = (MiningResultsTransformModel) s.transform( MiningResultsTransformModel.getTransformTypeID());
        mr.addDataSource( src);
        mr.addDataTarget( tgt);
        // mapColumns maps the three source columns into the target, which leaves P_BUY for the
        // score code to set.
        mr.mapColumns();

        // no mining result chosen yet
        assertFalse( mr.isComplete());
        String code = s.code();
        assertTrue( code.contains( "/* No mining result is selected.  */"), code);
        assertFalse( code.contains( "data stage.CUST_SCORED"), code);
        // Saving puts the transform's step in the store, so it can be looked up by the transform's
        // ID below.
        s.saveAndLoad();

        // a mining result of the repository, chosen on the transform's tab (its step's map)
        MdObjectStore store = s.mdFactory.createObjectStore();
        MiningResult mdoResult = buyerModel( s, store);
        // SCORE_INPUT becomes the result's input table, and its AGE and INCOME lead the view's
        // keep list checked below.
        mdoResult.getTransformationSources().add( (Root) s.mdFactory.createComplexMetadataObject( store, "", "PhysicalTable", scoreIn.getID()));
        TransformationStep mdoStep = (TransformationStep) s.mdFactory.createComplexMetadataObject( store, "", "TransformationStep", mr.getID());
        // The step's first transformation is taken as its classifier map, and adding the result to
        // its source specifications is what choosing it amounts to.
        ClassifierMap mdoMap = (ClassifierMap) mdoStep.getTransformations().get( 0);
        mdoMap.getSourceSpecifications().add( mdoResult);
        // The store is written before a new model loads the job, so that load sees the chosen
        // result.
        store.updatedMetadataAll();

        DesignTimeJobModel loaded = DesignTimeJobModel.createModelForExistingJob( s.job.getID());
        loaded.loadFromOMR( s.mdFactory);
        MiningResultsTransformModel back = (MiningResultsTransformModel) loaded.getJob().getTransforms()[ 0];
        assertEquals( "Buyer model", back.getMiningResult().getName());
        // The source code is read from the text store attached to the result, not from the result
        // itself.
        assertEquals( "P_BUY = 0.3 + AGE / 1000;", back.getMiningResult().getSourceCode());
        assertEquals( "SCORE_INPUT", back.getMiningResult().getInputTable().getName());
        assertTrue( back.isComplete());
        // Three mappings remain, one for each source column; reading in the result adds none.
        assertEquals( 3, back.getMappings().length);
        // the columns the score code reads (and the others the target takes) in a view, then
        // the score code in the step that writes the target
        code = loaded.getJob().getCompleteCode( new CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        // The regex captures the work view's name and requires the view to be named after itself,
        // with a keep list of AGE and INCOME first and then CUSTID.
        assertTrue( code.matches( "(?s).*data (work\\.W\\w+) / view = \\1;.*keep AGE INCOME CUSTID;.*"), code);
        // The target's keep list follows the target's own column order, with P_BUY last.
        assertTrue( code.contains( "(keep = CUSTID AGE INCOME P_BUY)"), code);
        assertTrue( code.contains( "P_BUY = 0.3 + AGE / 1000;"), code);
    }

    @Test
    void scoresWithAMiningResultThatNamesNoInputTable() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AGE", "INCOME");
        IPhysicalTable tgt = s.table( lib, "CUST_SCORED", "CUSTID:10", "AGE", "INCOME", "P_BUY");
        MiningResultsTransformModel mr = (MiningResultsTransformModel) s.transform( MiningResultsTransformModel.getTransformTypeID());
        mr.addDataSource( src);
        mr.addDataTarget( tgt);
        mr.mapColumns();
        s.saveAndLoad();

        // a DATA step mining result without an input table
        MdObjectStore store = s.mdFactory.createObjectStore();
        MiningResult mdoResult = buyerModel( s, store);
        TransformationStep mdoStep = (TransformationStep) s.mdFactory.createComplexMetadataObject( store, "", "TransformationStep", mr.getID());
        ClassifierMap mdoMap = (ClassifierMap) mdoStep.getTransformations().get( 0);
        mdoMap.getSourceSpecifications().add( mdoResult);
        store.updatedMetadataAll();

        DesignTimeJobModel loaded = DesignTimeJobModel.createModelForExistingJob( s.job.getID());
        loaded.loadFromOMR( s.mdFactory);
        MiningResultsTransformModel back = (MiningResultsTransformModel) loaded.getJob().getTransforms()[ 0];
        // No transformation source was added to this result, so its input table reads back as
        // null.
        assertNull( back.getMiningResult().getInputTable());
        String code = loaded.getJob().getCompleteCode( new CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        // Without an input table, the target step still keeps all four columns and runs the score
        // code.
        assertTrue( code.contains( "(keep = CUSTID AGE INCOME P_BUY)"), code);
        assertTrue( code.contains( "P_BUY = 0.3 + AGE / 1000;"), code);
    }

    /** The mining result "Buyer model" in the store: DATA step score code setting P_BUY from AGE. */
    private static MiningResult buyerModel( ModelTestSupport s, MdObjectStore store) throws Exception
    {
        // The result gets a model key and the source code type "DATA step"; its score code is a
        // separate text store added to the result's source codes.
        MiningResult mdoResult = (MiningResult) s.mdFactory.createComplexMetadataObject( store, "Buyer model", "MiningResult", "A5000001");
        mdoResult.setModelKey( "BUYMODEL1");
        mdoResult.setSourceCodeType( "DATA step");
        TextStore mdoCode = (TextStore) s.mdFactory.createComplexMetadataObject( store, "Score code", "TextStore", "A5000001");
        mdoCode.setStoredText( "P_BUY = 0.3 + AGE / 1000;");
        mdoResult.getSourceCodes().add( mdoCode);
        return mdoResult;
    }
}
