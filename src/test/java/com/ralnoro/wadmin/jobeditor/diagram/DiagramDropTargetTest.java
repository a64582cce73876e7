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

import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.splitter.SplitterTransformModel;
import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.wadmin.app.Designer;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.wadmin.visuals.common.CodePane;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.Workspace;

/** A palette transformation dropped on a job's diagram (needs DISPLAY, as .ci/run sets). */
class DiagramDropTargetTest
{
    @TempDir
    File dir;

    private Designer m_designer;

    @AfterEach
    void close() throws Exception
    {
        if (m_designer != null)
            SwingUtilities.invokeAndWait(() -> m_designer.close());
        System.clearProperty("ralnoro.metadata.repository");
        System.clearProperty("ralnoro.designer.settings");
    }

    @Test
    void aDroppedSplitterBecomesAStepOfTheJobWithItsTemplateAndShowsItsCode() throws Exception
    {
        System.setProperty("ralnoro.metadata.repository", new File(dir, "drop.repos").getPath());
        System.setProperty("ralnoro.designer.settings", new File(dir, "settings").getPath());
        Designer.startWorkspace(new String[0]);
        DesignTimeJobModel model = new DesignTimeJobModel();
        IJob job = model.getObjectFactory().createNewJob("A5000001");
        job.setName("Split customers");
        model.setJob(job);
        model.setMainObject(job);
        model.saveToOMR(Workspace.getMdFactory());
        String sJobID = job.getID();

        SwingUtilities.invokeAndWait(() -> m_designer = Designer.open(sJobID));
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        TransformInterface splitter = TransformManager.getInstance().getTransform("com.ralnoro.wadmin.visuals.SASSplitter");
        // what a drag from the palette carries: the designer objects' transfer data
        List objects = (List) new DNDObject(Collections.singletonList(splitter)).getTransferData(DNDObject.dndObjectDataFlavor);
        boolean[] taken = new boolean[1];
        SwingUtilities.invokeAndWait(() -> taken[0] = new DiagramDropTarget(panel).drop(new Point(300, 200), objects));
        assertTrue(taken[0]);

        IJob shown = m_designer.getDiagramTab().getRunModel().getJob();
        assertEquals(1, shown.getTransformsList().size());
        ITransform xfm = (ITransform) shown.getTransformsList().get(0);
        assertTrue(xfm instanceof SplitterTransformModel, String.valueOf(xfm));
        assertEquals("Splitter", xfm.getName());
        // the template's two work tables are the step's targets, each with its node
        assertEquals(2, ((IDataTransform) xfm).getDataTargets().length);
        PFDAbstractNode node = (PFDAbstractNode) panel.findNodes(xfm)[0];
        assertEquals(new Point(300, 200), node.getSpotLocation(PFDAbstractNode.TOP_LEFT, null));
        assertEquals(3, panel.getDiagramModel().getNodes().size());

        // its properties: the code tab shows the step's generated code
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
        assertTrue(sCode.contains("Splitter Target 1"), sCode);

        // saved with the job, the step comes back
        SwingUtilities.invokeAndWait(() -> m_designer.getDiagramTab().save());
        DesignTimeJobModel again = DesignTimeJobModel.createModelForExistingJob(sJobID);
        again.loadFromOMR(Workspace.getMdFactory());
        assertEquals("Splitter", ((ITransform) again.getJob().getTransformsList().get(0)).getName());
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
