/*
 * Tests the designer's transformation palette from two sides: its tree and visible rows, and what
 * lands in the job when an entry reaches the diagram. Both tests open a fresh job through openJob,
 * which stores the designer in m_designer so the AfterEach hook can close it and clear the
 * repository and settings properties. The temporary folder is new for each test, so each job gets
 * its own repository. The first test moves the real mouse with a Robot and polls the job's
 * transform list. The second hands the palette's selection straight to the diagram's drop target,
 * then reloads the saved job from the repository.
 */
package com.ralnoro.wadmin.app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.ExtractTransformModel;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramPanel;
import com.ralnoro.wadmin.transforms.sql.update.SQLUpdateTransformModel;
import com.ralnoro.workspace.Workspace;

/** The designer's palette: the transformations and transformation types by category, dropped into the job's diagram (needs DISPLAY). */
class TransformPaletteTest
{
    @TempDir
    File dir;

    /**
     * Set by openJob and null until then; close passes it on as it is, and NewJobSupport.close
     * skips the designer when it is null but still clears the properties.
     */
    private Designer m_designer;

    @AfterEach
    void close() throws Exception
    {
        NewJobSupport.close(m_designer);
    }

    @Test
    void theTransformationsListedByCategoryDragIntoTheJob() throws Exception
    {
        TransformPalette palette = openJob();
        // The root's children are the categories; the loop keeps the child whose text is Data
        // Transformations, and if several matched, the last one would win.
        TreeNode root = (TreeNode) palette.getModel().getRoot();
        List<String> folder = new ArrayList<>();
        TreeNode data = null;
        for (int i = 0; i < root.getChildCount(); i++)
            if ("Data Transformations".equals(root.getChildAt(i).toString()))
                data = root.getChildAt(i);
        assertNotNull(data);
        for (int i = 0; i < data.getChildCount(); i++)
            folder.add(data.getChildAt(i).toString());
        // The three names are checked in one assertion, and the message lists the folder's actual
        // children when one is missing.
        assertTrue(folder.contains("Extract") && folder.contains("Splitter") && folder.contains("Compute Step"), folder.toString());

        // the hidden job transformation is left out
        int iRow = -1;
        // Only rows currently visible in the tree are walked, so iRow is set only if Extract sits
        // in an expanded category.
        for (int i = 0; i < palette.getRowCount(); i++)
        {
            assertNotEquals("Job", palette.getPathForRow(i).getLastPathComponent().toString());
            if ("Extract".equals(palette.getPathForRow(i).getLastPathComponent().toString()))
                iRow = i;
        }
        // a real drag of Extract from the palette onto the empty diagram
        Rectangle r = palette.getRowBounds(iRow);
        // Aims 10 pixels in from the row's left edge at half its height; for example, bounds (20,
        // 40, 120, 18) give (30, 49) before the point is turned into screen coordinates for the
        // Robot.
        Point from = new Point(r.x + 10, r.y + r.height / 2);
        SwingUtilities.convertPointToScreen(from, palette);
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        Point to = new Point(250, 150);
        SwingUtilities.convertPointToScreen(to, panel);
        // The frame is brought to the front so the Robot's screen events reach the palette and
        // diagram rather than another window.
        SwingUtilities.invokeAndWait(() -> m_designer.getFrame().toFront());
        Robot robot = new Robot();
        // waitForIdle lets pending events settle before the first move.
        robot.waitForIdle();
        // From here on, each Robot event is followed by a 30 ms pause.
        robot.setAutoDelay(30);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Twenty steps along the straight line give the drag its intermediate motion events; from
        // (30, 49) to (530, 249), step 5 lands at (30 + 500*5/20, 49 + 200*5/20) = (155, 99),
        // using integer division.
        for (int i = 1; i <= 20; i++)
            robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        IJob shown = m_designer.getDiagramTab().getRunModel().getJob();
        // Polls up to 100 times, 50 ms apart, for about five seconds; the empty invokeAndWait
        // makes the test wait until the event thread has handled everything queued before it.
        for (int i = 0; i < 100 && shown.getTransformsList().isEmpty(); i++)
        {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> { });
        }
        // Exactly one step, so the drag added a single transformation.
        assertEquals(1, shown.getTransformsList().size());
        assertTrue(shown.getTransformsList().get(0) instanceof ExtractTransformModel);
    }

    @Test
    void aTransformationTypeOfTheSQLFolderDropsAsANewStepOfItsType() throws Exception
    {
        TransformPalette palette = openJob();
        // The parent must be SQL as well, since an Update row could exist under another category;
        // the selected row is then read back through getSelectedTransform for the drop.
        for (int i = 0; i < palette.getRowCount(); i++)
            if ("Update".equals(palette.getPathForRow(i).getLastPathComponent().toString())
                && "SQL".equals(palette.getPathForRow(i).getParentPath().getLastPathComponent().toString()))
                palette.setSelectionRow(i);
        assertTrue(NewJobSupport.drop(m_designer, palette.getSelectedTransform(), new Point(300, 200)));
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        ITransform step = (ITransform) m_designer.getDiagramTab().getRunModel().getJob().getTransformsList().get(0);
        assertTrue(step instanceof SQLUpdateTransformModel, String.valueOf(step));
        assertEquals("Update", step.getName());
        // The new step also has exactly one node on the diagram.
        assertEquals(1, panel.findNodes(step).length);
        // saved with the job, the step comes back
        SwingUtilities.invokeAndWait(() -> m_designer.getDiagramTab().save());
        // A separate model, loaded from the repository by the job's id, shows that the save wrote
        // the step, not just the open designer's objects.
        DesignTimeJobModel again = DesignTimeJobModel.createModelForExistingJob(step.getJob().getID());
        again.loadFromOMR(Workspace.getMdFactory());
        assertEquals("Update", ((ITransform) again.getJob().getTransformsList().get(0)).getName());
    }

    /**
     * Opens a new job named Load orders in the test's folder and finds the palette, depth first,
     * anywhere in the frame's content pane.
     */
    private TransformPalette openJob() throws Exception
    {
        m_designer = NewJobSupport.openNewJob(dir, "Load orders");
        return NewJobSupport.find(m_designer.getFrame().getContentPane(), TransformPalette.class);
    }
}
