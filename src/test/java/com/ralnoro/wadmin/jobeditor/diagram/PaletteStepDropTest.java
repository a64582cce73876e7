/*
 * Drives a real Designer window through NewJobSupport. Each test opens a fresh job, drops one
 * palette plugin onto its diagram at a fixed point, and checks the model object and diagram node
 * that result. It then reads the step's generated code, saves the job and reloads it from the
 * repository by its ID to check that the step survives. drop has to run first in each test,
 * because it sets m_designer and m_sJobID, which panel, saveAndReload and the AfterEach close all
 * use.
 */
package com.ralnoro.wadmin.jobeditor.diagram;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.UserWrittenTransformModel;
import com.ralnoro.etl.models.job.transforms.lookup.LookupTransformModel;
import com.ralnoro.wadmin.app.Designer;
import com.ralnoro.wadmin.app.NewJobSupport;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.workspace.Workspace;

/** Palette steps beside the splitter dropped on a job's diagram (needs DISPLAY, as .ci/run sets). */
class PaletteStepDropTest
{
    @TempDir
    File dir;

    /**
     * Set by drop and used by panel, saveAndReload and close, so it is null until drop runs.
     */
    private Designer m_designer;

    /**
     * The job's ID, recorded before the drop so that saveAndReload can load a second, separate
     * model of the same job.
     */
    private String m_sJobID;

    @AfterEach
    void close() throws Exception
    {
        // Runs after every test, failed ones included, so the designer is closed even when an
        // assertion throws.
        NewJobSupport.close(m_designer);
    }

    @Test
    void aDroppedLookupHasItsTemplatesTargetShowsItsCodeAndKeepsItsTarget() throws Exception
    {
        // The plugin is looked up by this name in TransformManager; drop has already asserted that
        // exactly one transform and one node came of it.
        ITransform xfm = drop("com.ralnoro.wadmin.transforms.lookup.Lookup");
        assertTrue(xfm instanceof LookupTransformModel, String.valueOf(xfm));
        assertEquals("Lookup", xfm.getName());
        // the template's work table is the step's target, on its target port, with its node
        LookupTransformModel lookup = (LookupTransformModel) xfm;
        assertEquals(1, lookup.getDataTargets().length);
        assertSame(lookup.getDataTargets()[0], lookup.getTargetTable());
        assertEquals("Lookup Target", lookup.getTargetTable().getName());
        // One node from findNodes shows that the target table is drawn on the diagram once, not
        // only held in the model.
        assertEquals(1, panel().findNodes(lookup.getTargetTable()).length);

        String sCode = NewJobSupport.code(m_designer, xfm);
        assertTrue(sCode.contains("Target table:    Lookup Target"), sCode);

        // These checks read the reloaded model, so the lookup type and the target's name come back
        // from the repository, not from the live job.
        ITransform back = saveAndReload();
        assertTrue(back instanceof LookupTransformModel, String.valueOf(back));
        assertEquals("Lookup Target", ((LookupTransformModel) back).getTargetTable().getName());
    }

    @Test
    void aDroppedComputeStepIsAStepOfUserWrittenCode() throws Exception
    {
        ITransform xfm = drop("com.ralnoro.wadmin.visuals.SASComputeStep");
        assertTrue(xfm instanceof UserWrittenTransformModel, String.valueOf(xfm));
        assertEquals("Compute Step", xfm.getName());
        ((UserWrittenTransformModel) xfm).getUserWrittenCode().setUserWrittenCode("data work.totals; set work.sales; run;");

        // The code text set on the model just above must appear verbatim in the generated code,
        // after the transform's header line.
        String sCode = NewJobSupport.code(m_designer, xfm);
        assertTrue(sCode.contains("Transform:       Compute Step"), sCode);
        assertTrue(sCode.contains("data work.totals; set work.sales; run;"), sCode);

        ITransform back = saveAndReload();
        assertEquals("Compute Step", back.getName());
        assertTrue(((UserWrittenTransformModel) back).getUserWrittenCode().getCode().startsWith("data work.totals;"));
    }

    /**
     * Opens a new job named "Palette steps" in the temp directory, finds the plugin and drops it
     * at (300, 200). The boolean from NewJobSupport.drop must be true, and the job must then hold
     * exactly one transform with exactly one diagram node.
     */
    private ITransform drop(String sPlugin) throws Exception
    {
        m_designer = NewJobSupport.openNewJob(dir, "Palette steps");
        // Taken from the diagram tab's run model, the same job the drop adds to, so its transform
        // list can be checked directly.
        IJob shown = m_designer.getDiagramTab().getRunModel().getJob();
        m_sJobID = shown.getID();
        TransformInterface plugin = TransformManager.getInstance().getTransform(sPlugin);
        assertNotNull(plugin, sPlugin);
        assertTrue(NewJobSupport.drop(m_designer, plugin, new Point(300, 200)));
        assertEquals(1, shown.getTransformsList().size());
        ITransform xfm = (ITransform) shown.getTransformsList().get(0);
        assertEquals(1, panel().findNodes(xfm).length);
        return xfm;
    }

    private DiagramPanel panel()
    {
        return m_designer.getDiagramTab().getDiagramPanel();
    }

    private ITransform saveAndReload() throws Exception
    {
        // The save runs on the event dispatch thread, and invokeAndWait blocks until it finishes,
        // so the reload below reads what the save wrote.
        SwingUtilities.invokeAndWait(() -> m_designer.getDiagramTab().save());
        // A new model built from the job ID and loaded through the workspace's metadata factory,
        // separate from the designer's in-memory job.
        DesignTimeJobModel again = DesignTimeJobModel.createModelForExistingJob(m_sJobID);
        again.loadFromOMR(Workspace.getMdFactory());
        assertEquals(1, again.getJob().getTransformsList().size());
        return (ITransform) again.getJob().getTransformsList().get(0);
    }
}
