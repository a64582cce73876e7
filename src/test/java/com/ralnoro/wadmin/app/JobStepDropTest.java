package com.ralnoro.wadmin.app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.JobTransformModel;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramDropTarget;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramPanel;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.SimpleObject;

/** A job step (the job transformation) dropped into a job, given its inner job, opened and saved (needs DISPLAY). */
class JobStepDropTest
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
    void aDroppedJobStepShowsItsInnerJobsPropertiesAndComesBackAfterASave() throws Exception
    {
        System.setProperty("ralnoro.metadata.repository", new File(dir, "jobstep.repos").getPath());
        System.setProperty("ralnoro.designer.settings", new File(dir, "settings").getPath());
        Designer.startWorkspace(new String[0]);
        IJob inner = saveJob("Load customers");
        String sJobID = saveJob("Nightly").getID();
        SwingUtilities.invokeAndWait(() -> m_designer = Designer.open(sJobID));
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();

        // the step as its template makes it: no inner job yet, shown as incomplete
        TransformInterface plugin = TransformManager.getInstance().getTransform("com.ralnoro.wadmin.visuals.SASJob");
        List objects = (List) new DNDObject(Collections.singletonList(plugin)).getTransferData(DNDObject.dndObjectDataFlavor);
        boolean[] taken = new boolean[1];
        SwingUtilities.invokeAndWait(() -> taken[0] = new DiagramDropTarget(panel).drop(new Point(300, 200), objects));
        assertTrue(taken[0]);
        IJob shown = m_designer.getDiagramTab().getRunModel().getJob();
        JobTransformModel step = (JobTransformModel) shown.getTransformsList().get(0);
        assertEquals(1, panel.findNodes(step).length);
        assertFalse(step.isComplete());

        // the job it runs, attached as dropping a job attaches it
        step.attachInnerJob(new SimpleObject()
        {
            public String getID()
            {
                return inner.getID();
            }

            public String getName()
            {
                return inner.getName();
            }

            public String getPublicType()
            {
                return "Job";
            }

            public boolean isPublicObject()
            {
                return true;
            }
        }, new OMRAdapter(step.getModel(), Workspace.getMdFactory(), "attach"));
        assertEquals("Load customers", step.getName());

        // its properties are the inner job's
        SwingUtilities.invokeLater(() -> m_designer.getDiagramTab().showPropertiesDialog(step));
        String[] title = new String[1];
        for (int i = 0; i < 200 && title[0] == null; i++)
        {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                    {
                        title[0] = ((JDialog) w).getTitle();
                        w.dispose();
                    }
            });
        }
        assertEquals("Load customers Properties", title[0]);

        // saved with the job, the step comes back holding the inner job
        boolean[] saved = new boolean[1];
        SwingUtilities.invokeAndWait(() -> saved[0] = m_designer.getDiagramTab().save());
        assertTrue(saved[0]);
        DesignTimeJobModel again = DesignTimeJobModel.createModelForExistingJob(sJobID);
        again.loadFromOMR(Workspace.getMdFactory());
        JobTransformModel back = (JobTransformModel) again.getJob().getTransformsList().get(0);
        assertEquals("Load customers", back.getName());
        assertEquals(inner.getID(), back.getInnerJob().getID());
    }

    private static IJob saveJob(String sName) throws Exception
    {
        DesignTimeJobModel model = new DesignTimeJobModel();
        IJob job = model.getObjectFactory().createNewJob("A5000001");
        job.setName(sName);
        model.setJob(job);
        model.setMainObject(job);
        model.saveToOMR(Workspace.getMdFactory());
        return job;
    }
}
