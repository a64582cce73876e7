package com.ralnoro.wadmin.jobeditor.diagram;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.File;
import java.util.Collections;
import java.util.List;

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
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.wadmin.visuals.common.CodePane;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.Workspace;

/** Palette steps beside the splitter dropped on a job's diagram (needs DISPLAY, as .ci/run sets). */
class PaletteStepDropTest
{
    @TempDir
    File dir;

    private Designer m_designer;

    private String m_sJobID;

    @AfterEach
    void close() throws Exception
    {
        if (m_designer != null)
            SwingUtilities.invokeAndWait(() -> m_designer.close());
        System.clearProperty("ralnoro.metadata.repository");
        System.clearProperty("ralnoro.designer.settings");
    }

    @Test
    void aDroppedLookupHasItsTemplatesTargetShowsItsCodeAndKeepsItsTarget() throws Exception
    {
        ITransform xfm = drop("com.ralnoro.wadmin.transforms.lookup.Lookup");
        assertTrue(xfm instanceof LookupTransformModel, String.valueOf(xfm));
        assertEquals("Lookup", xfm.getName());
        // the template's work table is the step's target, on its target port, with its node
        LookupTransformModel lookup = (LookupTransformModel) xfm;
        assertEquals(1, lookup.getDataTargets().length);
        assertSame(lookup.getDataTargets()[0], lookup.getTargetTable());
        assertEquals("Lookup Target", lookup.getTargetTable().getName());
        assertEquals(1, panel().findNodes(lookup.getTargetTable()).length);

        String sCode = code(xfm);
        assertTrue(sCode.contains("Target table:    Lookup Target"), sCode);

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

        String sCode = code(xfm);
        assertTrue(sCode.contains("Transform:       Compute Step"), sCode);
        assertTrue(sCode.contains("data work.totals; set work.sales; run;"), sCode);

        ITransform back = saveAndReload();
        assertEquals("Compute Step", back.getName());
        assertTrue(((UserWrittenTransformModel) back).getUserWrittenCode().getCode().startsWith("data work.totals;"));
    }

    private ITransform drop(String sPlugin) throws Exception
    {
        System.setProperty("ralnoro.metadata.repository", new File(dir, "drop.repos").getPath());
        System.setProperty("ralnoro.designer.settings", new File(dir, "settings").getPath());
        Designer.startWorkspace(new String[0]);
        DesignTimeJobModel model = new DesignTimeJobModel();
        IJob job = model.getObjectFactory().createNewJob("A5000001");
        job.setName("Palette steps");
        model.setJob(job);
        model.setMainObject(job);
        model.saveToOMR(Workspace.getMdFactory());
        m_sJobID = job.getID();

        SwingUtilities.invokeAndWait(() -> m_designer = Designer.open(m_sJobID));
        TransformInterface plugin = TransformManager.getInstance().getTransform(sPlugin);
        assertNotNull(plugin, sPlugin);
        List objects = (List) new DNDObject(Collections.singletonList(plugin)).getTransferData(DNDObject.dndObjectDataFlavor);
        boolean[] taken = new boolean[1];
        SwingUtilities.invokeAndWait(() -> taken[0] = new DiagramDropTarget(panel()).drop(new Point(300, 200), objects));
        assertTrue(taken[0]);
        IJob shown = m_designer.getDiagramTab().getRunModel().getJob();
        assertEquals(1, shown.getTransformsList().size());
        ITransform xfm = (ITransform) shown.getTransformsList().get(0);
        assertEquals(1, panel().findNodes(xfm).length);
        return xfm;
    }

    private DiagramPanel panel()
    {
        return m_designer.getDiagramTab().getDiagramPanel();
    }

    /** Opens the step's properties and reads its code tab. */
    private String code(ITransform xfm) throws Exception
    {
        SwingUtilities.invokeLater(() -> m_designer.getDiagramTab().showPropertiesDialog(xfm));
        CodePane[] pane = new CodePane[1];
        for (int i = 0; i < 200 && pane[0] == null; i++)
        {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w instanceof javax.swing.JDialog && w.isShowing())
                        pane[0] = find(w);
            });
        }
        assertNotNull(pane[0]);
        String sCode = pane[0].getText();
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane[0]).dispose());
        return sCode;
    }

    private ITransform saveAndReload() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> m_designer.getDiagramTab().save());
        DesignTimeJobModel again = DesignTimeJobModel.createModelForExistingJob(m_sJobID);
        again.loadFromOMR(Workspace.getMdFactory());
        assertEquals(1, again.getJob().getTransformsList().size());
        return (ITransform) again.getJob().getTransformsList().get(0);
    }

    private static CodePane find(java.awt.Container c)
    {
        for (java.awt.Component child : c.getComponents())
        {
            if (child instanceof CodePane)
                return (CodePane) child;
            if (child instanceof java.awt.Container && find((java.awt.Container) child) != null)
                return find((java.awt.Container) child);
        }
        return null;
    }
}
