/*
 * Checks the order and content of a job's generated code: the header, the job's pre-process code,
 * the steps with their own pre- and post-process code, the job's post-process code and the
 * end-time footer. It then adds status handling that sends mail on errors and moves that handling
 * before the post-process code, and it checks that a save and reload keeps these settings. A
 * second test shows that a step taken out of the control order still appears both in the whole
 * code and in the segments submitted for a run.
 */
package com.ralnoro.etl.models.job.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.job.transforms.rank.RankTransformModel;

class BaseJobTest
{
    @TempDir
    File dir;

    @Test
    void writesHeaderStepsInOrderWithTheirCodeAndFooter() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable sales = s.table( lib, "SALES", "REGION:10", "AMOUNT");
        // RANKED adds AMOUNT_RANK as the column the rank is written to; it is linked by
        // addRankMapping after the name-based mapping.
        IPhysicalTable ranked = s.table( lib, "RANKED", "REGION:10", "AMOUNT", "AMOUNT_RANK");
        IPhysicalTable top = s.table( lib, "TOP", "REGION:10", "AMOUNT_RANK", "TOP_RANK");
        RankTransformModel first = (RankTransformModel) s.transform( RankTransformModel.getTransformTypeID());
        first.addDataSource( sales);
        first.addDataTarget( ranked);
        first.mapColumns();
        first.addRankMapping( ModelTestSupport.col( sales, "AMOUNT"), ModelTestSupport.col( ranked, "AMOUNT_RANK"));
        first.getPreProcessCode().setUserWrittenCode( "%put before first;");
        first.setPreProcessEnabled( true);
        first.getPostProcessCode().setUserWrittenCode( "%put after first;");
        first.setPostProcessEnabled( true);
        RankTransformModel second = (RankTransformModel) s.transform( RankTransformModel.getTransformTypeID());
        // The second step has a source but no target yet, so the generator writes a no-target
        // notice in place of its procedure code.
        second.addDataSource( ranked);

        IJob job = s.job;
        job.getPreProcessCode().setUserWrittenCode( "%put job starts;");
        job.getPreProcessCode().setIsActive( true);
        job.getPostProcessCode().setUserWrittenCode( "%put job ends;");
        job.getPostProcessCode().setIsActive( true);
        // the second step has no target yet: the job says so and goes on to its footer
        String code = s.code();
        // Each expected part is searched for after the end of the previous match, so this list
        // fixes the order from the header through the job's pre-process code, the first step and
        // the job's post-process code to the end time.
        assertInOrder( code, "* Job:             Test job", "%let jobID = %quote(" + job.getID() + ");",
            "%let etls_jobName = %nrquote(Test job);", "%macro rcSet(error);", "%put job starts;",
            "* Source table:    SALES - mart.SALES", "%put before first;", "proc rank data = ", "out = mart.RANKED",
            "%put after first;", "/* The transformation has no target.  */", "%put job ends;",
            "%let etls_endTime = ");
        assertFalse( code.contains( "out = mart.TOP"), code);

        // status handling: mail the operators when the job ends with errors
        IConditionActionSet onError = s.factory.createNewConditionActionSetInstance(job.getID(), "DIS_SETERROR", null);
        // The condition and the mail action are created with new IDs from the model and the set as
        // their owner; the action is then added to the set's list by hand, and the set is added to
        // the job's list.
        s.factory.createConditionInstance( "DIS_CERRORS", s.model.createIDForNewObject( job.getID()), onError);
        IConditionAction mail = s.factory.createConditionActionInstance( "DIS_SEND_EMAIL", s.model.createIDForNewObject( job.getID()), onError);
        IProperty address = s.factory.createNewActionProperty( job.getID());
        address.setPropertyName( "Address");
        address.setDefaultValue( "ops@example.com");
        mail.getActionPropertiesList().add( address);
        onError.getActionList().add( mail);
        ((BaseJob) job).getConditionActionSetsList().add( onError);
        code = s.code();
        // The return-code check comes after the end time, tests the job's return code with ge 5,
        // and calls the generated mail macro with the address taken from the property's default
        // value.
        assertInOrder( code, "%put job ends;", "%let etls_endTime = ", "/* Check return code for job  */",
            "%macro etls_jobRCChk;", "%if (&job_rc ge 5) %then", "%macro etls_sendEmail(address=, message=);",
            "%etls_sendEmail \n         (address = %str(ops@example.com));", "%mend etls_jobRCChk;", "%etls_jobRCChk;");

        // status handling first: the end time is set before the job's post-process code
        second.addDataTarget( top);
        // With a target, the second step's procedure code appears, and TOP is listed among the
        // header's tables.
        second.mapColumns();
        // With status handling generated first, the end time now comes before the job's
        // post-process code, which is the reverse of the first check.
        job.setGenerateStatusHandlingLast( false);
        code = s.code();
        assertInOrder( code, "out = mart.RANKED", "%put after first;", "out = mart.TOP", "%let etls_endTime = ",
            "%put job ends;");
        assertTrue( code.contains( "*                  TOP - mart.TOP"), code);

        // The job is reached through the first reloaded transform; the checks cover both steps in
        // control order, the status-handling flag, the pre- and post-process code and the
        // condition, action and property values.
        IJob back = s.saveAndLoad()[ 0].getJob();
        assertEquals( 2, back.getControlOrderedTransforms().length);
        assertFalse( back.isGeneratingStatusHandlingLast());
        assertTrue( back.isUsingPreProcessCode());
        assertEquals( "%put job ends;", back.getPostProcessCode().getCode());
        assertEquals( "%put before first;", back.getControlOrderedTransforms()[ 0].getPreProcessCode().getCode());
        IConditionActionSet onErrorBack = (IConditionActionSet) ((BaseJob) back).getConditionActionSetsList().get( 0);
        assertEquals( "DIS_CERRORS", onErrorBack.getCondition().getUniqueIdentifier());
        IConditionAction mailBack = (IConditionAction) onErrorBack.getActionList().get( 0);
        assertEquals( "DIS_SEND_EMAIL", mailBack.getUniqueIdentifier());
        assertEquals( "ops@example.com", ((IProperty) mailBack.getActionPropertiesList().get( 0)).getDefaultValue());
    }

    @Test
    void runsAStepThatIsNotInTheControlOrder() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable sales = s.table( lib, "SALES", "REGION:10", "AMOUNT");
        IPhysicalTable ranked = s.table( lib, "RANKED", "REGION:10", "AMOUNT", "AMOUNT_RANK");
        RankTransformModel rank = (RankTransformModel) s.transform( RankTransformModel.getTransformTypeID());
        rank.addDataSource( sales);
        rank.addDataTarget( ranked);
        rank.mapColumns();
        rank.addRankMapping( ModelTestSupport.col( sales, "AMOUNT"), ModelTestSupport.col( ranked, "AMOUNT_RANK"));
        // The step is removed only from the control order list, and it is still generated.
        s.job.getControlOrderedTransformsList().remove( rank);
        assertTrue( s.code().contains( "out = mart.RANKED"));

        // a run submits the job's segments: the step is among them, as in the job's whole code
        StringBuffer run = new StringBuffer();
        // The segments are built for a fresh environment on the test server and joined in order,
        // giving the code a run would submit.
        ICodeSegment[] segments = s.job.getCodeSegments( new CodeGenerationEnvironment( s.server));
        for (int i = 0; i < segments.length; i++)
            run.append( segments[ i].getGeneratedCode());
        assertTrue( run.toString().contains( "out = mart.RANKED"), run.toString());
    }

    private static void assertInOrder( String code, String... parts)
    {
        // at moves past the end of each match, so a part that repeats an earlier one must occur
        // again later in the code.
        int at = 0;
        for (int i = 0; i < parts.length; i++)
        {
            int found = code.indexOf( parts[ i], at);
            assertTrue( found >= 0, "missing or out of order: " + parts[ i] + "\n" + code);
            at = found + parts[ i].length();
        }
    }
}
