package com.ralnoro.etl.migration.joinconversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.visuals.common.CodeGenerationController;

/**
 * The join conversion on a repository file holding a job with an old join step: the steps found
 * by the step class, chosen by their job in the job chooser (needs DISPLAY), are converted, and the SQL join step that replaces the old one, opened with
 * its job as the designer opens it, writes the old query.
 */
class JoinConversionTest
{
    @TempDir
    Path dir;

    /** The job of the id, in a workspace over a copy of the repository file. */
    private Job job(String sId) throws Exception
    {
        try (InputStream in = getClass().getResourceAsStream("/com/ralnoro/etl/migration/old-join-job.repos"))
        {
            Files.copy(in, dir.resolve("test.repos"));
        }
        ModelTestSupport support = new ModelTestSupport(dir.toFile());
        MdObjectStore store = support.mdFactory.createObjectStore();
        return (Job) support.mdFactory.createComplexMetadataObject(store, null, "Job", sId);
    }

    @Test
    void replacesAnOldJoinStepByAnSqlJoinStepWithItsQuery() throws Exception
    {
        Job job = job("A5000001.A0000030");
        List steps = ConversionUtils.doTheFind(job, Converter.OLD_TRANSFORM_PATH);
        assertEquals(1, steps.size());
        // the job chooser, as its host builds it: the old steps' job, chosen and converted
        OldJobsPropertyTab chooser = new OldJobsPropertyTab(steps);
        chooser.moveDataToView();
        button(chooser, ">>").doClick();
        chooser.moveDataToStore();
        assertEquals(1, chooser.getSelectedSteps().size());
        new Converter().doUpdate(((OldJobsPropertyTab.cStepJob) chooser.getSelectedSteps().get(0)).getTransformationSteps());

        // read back from the repository file
        MdFactory factory = new MdFactory();
        MdObjectStore reread = factory.createObjectStore();
        Job jobAfter = (Job) factory.createComplexMetadataObject(reread, null, "Job", "A5000001.A0000030");
        List after = ((TransformationActivity) jobAfter.getJobActivities().get(0)).getSteps();
        assertEquals(2, after.size());
        assertTrue(ConversionUtils.doTheFind(jobAfter, Converter.OLD_TRANSFORM_PATH).isEmpty());
        TransformationStep sqlStep = (TransformationStep) ConversionUtils.doTheFind(jobAfter, Converter.NEW_TRANFORM_PATH).get(0);
        assertEquals("Join orders and customers", sqlStep.getName());
        assertNull(reread.getObject("A5000001.A0000050"), "the old query goes with the old step");
        // the report still runs after the join step
        StepPrecedence precedence = (StepPrecedence) sqlStep.getPredecessorDependencies().get(0);
        assertEquals("Print report", ((TransformationStep) precedence.getSuccessors().get(0)).getName());
        assertEquals(2, ((ClassifierMap) sqlStep.getTransformations().get(0)).getClassifierSources().size());

        // the job opens as the designer opens it, and its SQL join step writes the old query and options
        DesignTimeJobModel designer = DesignTimeJobModel.createModelForExistingJob("A5000001.A0000030");
        designer.loadFromOMR(factory);
        SQLJoinTransformModel join = (SQLJoinTransformModel) designer.getJob().getTransforms()[1];
        String code = new CodeGenerationController(join).getBodyCode(false).toString();
        assertTrue(code.startsWith("/* System options  */ \noptions compress=yes; \n"), code);
        assertTrue(code.contains("proc sql\n   NOPRINT\n;\n"
            + "   create view work.ORDERS_BY_REGION as\n"
            + "   select distinct\n"
            + "      c.REGION as REGION,\n"
            + "      SUM(o.AMOUNT) as TOTAL\n"
            + "   from\n"
            + "      stage.ORDERS as o\n"
            + "      left join\n"
            + "      stage.CUSTOMERS as c\n"
            + "      on\n"
            + "         o.CUST_ID = c.CUST_ID\n"
            + "   \n"
            + "   where\n"
            + "      o.AMOUNT > 0\n"
            + "      AND c.REGION <> ''\n"
            + "   group by\n"
            + "      c.REGION\n"
            + "   having\n"
            + "      SUM(o.AMOUNT) > 100\n"
            + "   order by\n"
            + "      2 desc;\n"), code);
    }

    private static JButton button(Container c, String sText)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JButton && sText.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container && button((Container) child, sText) != null)
                return button((Container) child, sText);
        }
        return null;
    }

    @Test
    void anOldStepWhoseQueryCannotBeReadStopsTheConversionAndStays() throws Exception
    {
        List steps = ConversionUtils.doTheFind(job("A5000001.A0000080"), Converter.OLD_TRANSFORM_PATH);
        MdException ex = assertThrows(MdException.class, () -> new Converter().doUpdate(steps));
        assertTrue(ex.getMessage().contains("could not be read and was not converted - Join without a query (A5000001.A0000082)"),
            ex.getMessage());

        MdFactory factory = new MdFactory();
        Job jobAfter = (Job) factory.createComplexMetadataObject(factory.createObjectStore(), null, "Job", "A5000001.A0000080");
        assertEquals(1, ConversionUtils.doTheFind(jobAfter, Converter.OLD_TRANSFORM_PATH).size());
    }
}
