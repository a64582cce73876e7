/*
 * Drives the designer window through Swing, on a job with CUSTOMERS feeding an extract that feeds
 * CUST_DIM. Before each test, system properties point the repository and settings at a temporary
 * directory, the workspace starts, and makeJob saves the job; most tests then open it. Helpers
 * find diagram nodes by name, click menu items by their text path, and run work on the event
 * thread. Modal dialogs are handled by a background thread that answer starts before the menu
 * click and waitForDialogs joins later. Results are read from the diagram model, from the job
 * model held by the open diagram, or from a fresh load from the repository after File, Save.
 */
package com.ralnoro.wadmin.app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.IObjectFactory;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.ExtractTransformModel;
import com.ralnoro.etl.models.job.transforms.UserWrittenTransformModel;
import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDButton;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramPanel;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramTab;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.ControlLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.DataTransformNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.StickyNoteNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.WorkTableNode;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.wadmin.run.RunResults;
import com.ralnoro.wadmin.validate.ValidateModel;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;

/**
 * The designer as a user works it, on a job of the repository: CUSTOMERS into an extract
 * into CUST_DIM. The screens need a display (.ci/run sets DISPLAY=:99, Xvfb).
 */
class DesignerTest
{
    /**
     * Both system properties point into this directory, so each test gets its own repository and
     * settings files.
     */
    @TempDir
    File dir;

    /**
     * The id of the job saved in start; open and load both use it.
     */
    private String m_sJobID;
    /**
     * Null until open succeeds, so close runs only for a designer that was opened.
     */
    private Designer m_designer;

    @BeforeEach
    void start() throws Exception
    {
        // Both paths are set before startWorkspace and makeJob run, and they are cleared again
        // after each test.
        System.setProperty("ralnoro.metadata.repository", new File(dir, "designer.repos").getPath());
        System.setProperty("ralnoro.designer.settings", new File(dir, "settings").getPath());
        Designer.startWorkspace(new String[0]);
        m_sJobID = makeJob();
    }

    @AfterEach
    void close() throws Exception
    {
        // Closed on the event thread, like every other call that touches the window.
        if (m_designer != null)
            onEdt(() -> m_designer.close());
        System.clearProperty("ralnoro.metadata.repository");
        System.clearProperty("ralnoro.designer.settings");
    }

    @Test
    void showsTheJobsDiagramWithItsNodesLinksAndPorts() throws Exception
    {
        open();
        PFDAbstractNode source = node("CUSTOMERS"), extract = node("Extract"), target = node("CUST_DIM");
        assertTrue(extract instanceof DataTransformNode);
        // One link runs from CUSTOMERS into the extract and one from the extract into CUST_DIM.
        assertEquals(2, panel().getDiagramModel().getLinks().size());
        PFDLink in = (PFDLink) source.getLinks().get(0);
        assertSame(extract, in.getToNode());
        // The source's link enters the extract at input port 1.
        assertEquals(1, extract.getInputPortIndex(in.getToPort()));
        assertSame(extract, ((PFDLink) target.getLinks().get(0)).getFromNode());
        // a control port and the source's port, and a free one for another source
        assertEquals(3, extract.getInputPortCount());
    }

    @Test
    void propertiesOfATableAndATransformOpenAndTheChangeStays() throws Exception
    {
        open();
        select(node("CUST_DIM"));
        // The answer thread is started before the menu click, so it is already polling when the
        // properties dialog opens; it puts the new name into the first WATextField it finds.
        answer(WATextField.class, txt -> txt.setText("CUSTOMER_DIM"));
        menu("Edit", "Properties");
        waitForDialogs();
        // The renamed table's node takes the new name.
        assertEquals("CUSTOMER_DIM", node("CUSTOMER_DIM").getName());

        select(node("Extract"));
        answer(JTextArea.class, txt -> txt.setText("Loads the customer dimension"));
        menu("Edit", "Properties");
        waitForDialogs();
        // After the save, load reads the job back from the repository, not from the designer's
        // copy in memory.
        menu("File", "Save");

        DesignTimeJobModel again = load();
        IDataTransform extract = (IDataTransform) again.getJob().getTransformsList().get(0);
        assertEquals("Loads the customer dimension", extract.getDescription());
        assertEquals("CUSTOMER_DIM", extract.getDataTargets()[0].getName());
    }

    @Test
    void aLinkDrawnFromTheTransformsOutputPortMakesTheTableItsTarget() throws Exception
    {
        open();
        select((PFDLink) node("CUST_DIM").getLinks().get(0));
        // Deletes the selected target link through the panel's delete action, leaving the extract
        // with no target.
        onEdt(() -> panel().getActionMap().get("WsPFDDelete").actionPerformed(new ActionEvent(panel(), 0, "Delete")));
        PFDAbstractNode extract = node("Extract");
        // the port sits on the node's edge: a press there starts the link
        Point from = extract.getOutputPort(1).getLocation();
        Point to = node("CUST_DIM").getBounds().getLocation();
        to.translate(10, 10);
        mouse(MouseEvent.MOUSE_PRESSED, from);
        mouse(MouseEvent.MOUSE_DRAGGED, to);
        mouse(MouseEvent.MOUSE_RELEASED, to);
        assertEquals("CUST_DIM", ((IDataTransform) job().getTransformsList().get(0)).getDataTargets()[0].getName());
        // The drawn link takes the place of the deleted one, so there are two links again.
        assertEquals(2, panel().getDiagramModel().getLinks().size());
    }

    @Test
    void deletesANodeAndUndoesIt() throws Exception
    {
        open();
        select(node("Extract"));
        onEdt(() -> panel().getActionMap().get("WsPFDDelete").actionPerformed(new ActionEvent(panel(), 0, "Delete")));
        assertTrue(job().getTransformsList().isEmpty());
        assertNull(node("Extract"));
        // Deleting the transform also removes both of its links.
        assertTrue(panel().getDiagramModel().getLinks().isEmpty());

        // Undo brings back the transform in the job, its node and both links.
        menu("Edit", "Undo");
        assertEquals(1, job().getTransformsList().size());
        assertNotNull(node("Extract"));
        assertEquals(2, panel().getDiagramModel().getLinks().size());
    }

    @Test
    void propagatesAndMapsColumnsFromTheDiagramsActions() throws Exception
    {
        open();
        select(node("Extract"));
        // Propagation copies the source's three columns to the target, which had only CUSTID.
        menu("Actions", "Propagate Columns", "From Sources", "To Targets");
        ExtractTransformModel extract = (ExtractTransformModel) job().getTransformsList().get(0);
        assertEquals(3, ((ITable) extract.getDataTargets()[0]).getColumns().length);

        menu("Actions", "Map Columns", "For Transformations");
        // Mapping gives one mapping for each of the target's three columns.
        assertEquals(3, extract.getMappings().length);
    }

    @Test
    void addsAWorkTableAndAnInputAndAnOutputPort() throws Exception
    {
        open();
        PFDAbstractNode extract = node("Extract");
        select((PFDLink) node("CUST_DIM").getLinks().get(0));
        onEdt(() -> panel().getActionMap().get("WsPFDDelete").actionPerformed(new ActionEvent(panel(), 0, "Delete")));
        // The target link is removed first so that the extract has no target.
        assertEquals(0, ((IDataTransform) job().getTransformsList().get(0)).getDataTargetsCount());

        select(extract);
        menu("Actions", "Add Work Table");
        assertEquals(1, count(WorkTableNode.class));
        // The counts are taken before ports are added, so the checks below compare against them.
        int nInputs = extract.getInputPortCount();
        int nOutputs = extract.getOutputPortCount();
        select(extract);
        menu("Actions", "Ports", "Add Input Port");
        assertEquals(nInputs + 1, extract.getInputPortCount());
        select(extract);
        menu("Actions", "Ports", "Add Output Port");
        // Adding an output port also adds a second work table for that port.
        assertEquals(2, count(WorkTableNode.class));
        assertEquals(nOutputs + 1, extract.getOutputPortCount());
    }

    @Test
    void deletesAnAddedInputPortAndATargetsOutputPortAndUndoesIt() throws Exception
    {
        open();
        PFDAbstractNode extract = node("Extract");
        int nInputs = extract.getInputPortCount();
        int nOutputs = extract.getOutputPortCount();
        select(extract);
        menu("Actions", "Ports", "Add Input Port");
        select(extract);
        // Deleting the input port just added brings the count back and leaves both links in place.
        menu("Actions", "Ports", "Delete Input Port");
        assertEquals(nInputs, extract.getInputPortCount());
        assertEquals(2, panel().getDiagramModel().getLinks().size());

        select(extract);
        // Deleting the output port that holds CUST_DIM also removes that port's link.
        menu("Actions", "Ports", "Delete Output Port");
        assertEquals(nOutputs - 1, extract.getOutputPortCount());
        assertEquals(1, panel().getDiagramModel().getLinks().size());
        menu("Edit", "Undo");
        assertEquals(nOutputs, extract.getOutputPortCount());
        assertEquals(2, panel().getDiagramModel().getLinks().size());
    }

    @Test
    void addsEditsAndColoursAStickyNote() throws Exception
    {
        open();
        menu("Actions", "Sticky Note", "Add Note");
        // The new note is the only selected primitive after it is added.
        StickyNoteNode note = (StickyNoteNode) panel().getSelectedPrimitives()[0];

        answer(JTextPane.class, txt -> txt.setText("Check the keys first"));
        Point pt = note.getBounds().getLocation();
        pt.translate(5, 5);
        // A double click (click count 2) on the note opens its editor as a modal dialog, so the
        // click is queued and the answer thread fills the text pane.
        SwingUtilities.invokeLater(() -> panel().dispatchEvent(
            new MouseEvent(panel(), MouseEvent.MOUSE_CLICKED, 0, 0, pt.x, pt.y, 2, false, MouseEvent.BUTTON1)));
        waitForDialogs();
        assertEquals("Check the keys first", note.getText());

        select(note);
        menu("Actions", "Sticky Note", "Blue");
        // The chosen colour is stored as the note's style context.
        assertEquals("NoteStyleBlue", note.getNoteStyleContext());
    }

    @Test
    void laysOutZoomsAndShowsTheGrid() throws Exception
    {
        open();
        menu("View", "Layout", "Top To Bottom");
        // Top to bottom layout sets the flow to "Down", placing the extract below the source at
        // the same x.
        assertEquals("Down", panel().getFlowDirection());
        assertTrue(node("Extract").getBounds().y > node("CUSTOMERS").getBounds().y);
        assertEquals(node("Extract").getBounds().x, node("CUSTOMERS").getBounds().x);

        menu("View", "Zoom", "200%");
        assertEquals(2.0, panel().getScale());
        menu("View", "Grid", "Show Grid");
        assertTrue(panel().isShowGrid());
    }

    @Test
    void savesTheJobAndItsLayoutAndANewStartShowsThem() throws Exception
    {
        open();
        // The node is moved so that the reopened diagram can show the saved position.
        onEdt(() -> node("CUSTOMERS").setSpotLocation(PFDAbstractNode.TOP_LEFT, new Point(300, 260)));
        menu("Actions", "Sticky Note", "Add Note");
        select(node("Extract"));
        menu("Actions", "Ports", "Add Output Port");
        menu("File", "Save");
        // The designer is closed and opened again, so everything checked below comes from the
        // save.
        onEdt(() -> m_designer.close());

        open();
        assertEquals(new Point(300, 260), node("CUSTOMERS").getSpotLocation(PFDAbstractNode.TOP_LEFT, null));
        assertEquals(1, count(StickyNoteNode.class));
        // The work table comes from the output port added before the save.
        assertEquals(1, count(WorkTableNode.class));
    }

    @Test
    void runsTheJobOnTheServerAndShowsEachStepsStatus() throws Exception
    {
        open();
        menu("File", "Run");
        RunModel run = m_designer.getDiagramTab().getRunModel();
        // Polls every 50 ms, up to 200 times (10 s), until the run completes.
        for (int i = 0; i < 200 && run.getRunState() != RunModel.COMPLETED; i++)
            Thread.sleep(50);
        // An empty task on the event thread lets queued status updates run before the node is
        // read.
        onEdt(() -> { });
        DataTransformNode extract = (DataTransformNode) node("Extract");
        assertEquals(1, extract.getMode());
        assertEquals(2, extract.getRunStatus());
        StringBuilder sbLog = new StringBuilder();
        for (int i = 0; i < run.getResults().length; i++)
            sbLog.append(String.join("\n", run.getResults()[i].getLog().getLineArray())).append('\n');
        String sLog = sbLog.toString();
        assertTrue(sLog.contains("NOTE: The code was received by"), sLog);
        assertTrue(sLog.contains("create table stage.CUST_DIM"), sLog);
    }

    @Test
    void runsOnlyTheSelectedStep() throws Exception
    {
        open();
        // Drops a compute step on the diagram at (300, 300); drop returns true when it was added.
        assertTrue(NewJobSupport.drop(m_designer, TransformManager.getInstance().getTransform("com.ralnoro.wadmin.visuals.SASComputeStep"), new Point(300, 300)));
        PFDAbstractNode compute = node("Compute Step");
        ((UserWrittenTransformModel) ((IDiagramNode) compute).getObject()).getUserWrittenCode().setUserWrittenCode("data work.totals; run;");
        select(compute);
        Point pt = compute.getBounds().getLocation();
        pt.translate(10, 10);
        // A right-button press flagged as a popup trigger opens the node's context menu.
        onEdt(() -> panel().dispatchEvent(new MouseEvent(panel(), MouseEvent.MOUSE_PRESSED, 0, 0, pt.x, pt.y, 1, true, MouseEvent.BUTTON3)));
        // The first element of the selected menu path is the open popup, and the item is searched
        // for inside it.
        onEdt(() -> find((Component) MenuSelectionManager.defaultManager().getSelectedPath()[0], JMenuItem.class, "Run Selected Transformations").doClick(0));
        RunModel run = m_designer.getDiagramTab().getRunModel();
        for (int i = 0; i < 200 && run.getRunState() != RunModel.COMPLETED; i++)
            Thread.sleep(50);
        List lRun = new ArrayList();
        for (RunResults results : run.getResults())
            lRun.add(results.getModelObject());
        // The run results name the compute step but not the extract.
        assertTrue(lRun.contains(((IDiagramNode) compute).getObject()), String.valueOf(lRun));
        assertFalse(lRun.contains(((IDiagramNode) node("Extract")).getObject()), String.valueOf(lRun));
    }

    @Test
    void controlOrderShowsALinkFromEachStepToTheNextInTheJobsOrder() throws Exception
    {
        open();
        menu("View", "Control Order");
        // With control order shown, adding a step draws a control link from the extract to it,
        // following the job's order.
        assertTrue(NewJobSupport.drop(m_designer, TransformManager.getInstance().getTransform("com.ralnoro.wadmin.visuals.SASComputeStep"), new Point(300, 300)));
        assertEquals(1, controlLinks().size());
        assertSame(node("Extract"), controlLinks().get(0).getFromNode());
        assertSame(node("Compute Step"), controlLinks().get(0).getToNode());
        // Turning the view off removes the control links; it is turned on again before the delete.
        menu("View", "Control Order");
        assertTrue(controlLinks().isEmpty());
        menu("View", "Control Order");
        select(node("Compute Step"));
        onEdt(() -> panel().getActionMap().get("WsPFDDelete").actionPerformed(new ActionEvent(panel(), 0, "Delete")));
        // Deleting the last step leaves no step after the extract, so no control link is drawn.
        assertTrue(controlLinks().isEmpty());
    }

    @Test
    void aStepCollectingDiagnosticsAndATableShowTheirIndicators() throws Exception
    {
        open();
        PFDAbstractNode extract = node("Extract");
        select(extract);
        Point pt = extract.getBounds().getLocation();
        pt.translate(10, 10);
        onEdt(() -> panel().dispatchEvent(new MouseEvent(panel(), MouseEvent.MOUSE_PRESSED, 0, 0, pt.x, pt.y, 1, true, MouseEvent.BUTTON3)));
        onEdt(() -> find((Component) MenuSelectionManager.defaultManager().getSelectedPath()[0], JMenuItem.class, "Collect Diagnostics").doClick(0));
        // tips returns the tooltips of the node's indicator buttons as a list string.
        assertEquals("[Diagnostics are collected for the transformation]", tips(extract));
        assertEquals("[SAS table]", tips(node("CUSTOMERS")));
    }

    @Test
    void validatesTheJobAndTheStepShowsItsErrors() throws Exception
    {
        open();
        select((PFDLink) node("CUST_DIM").getLinks().get(0));
        // The target link is removed so that validation finds the extract without a target.
        onEdt(() -> panel().getActionMap().get("WsPFDDelete").actionPerformed(new ActionEvent(panel(), 0, "Delete")));
        menu("File", "Validate");
        ValidateModel validate = m_designer.getDiagramTab().getValidateModel();
        // Polls up to 10 s for validation to complete, as the run test does for the run.
        for (int i = 0; i < 200 && validate.getValidateState() != ValidateModel.COMPLETED; i++)
            Thread.sleep(50);
        onEdt(() -> { });
        DataTransformNode extract = (DataTransformNode) node("Extract");
        assertEquals(2, extract.getMode());
        assertEquals(4, extract.getValidateStatus());
        // The step's validation messages must mention the missing target.
        assertTrue(String.join("\n", extract.getValidateStatusMessages()).contains("no target"));
    }

    @Test
    void replacesATableByAnotherLibrarysTableAndUndoesIt() throws Exception
    {
        // A second library with CUST_ARCHIVE is saved before the designer opens, so the Replace
        // dialog can offer it.
        DesignTimeJobModel model = load();
        ILibrary lib = model.getObjectFactory().createNewLibrary(m_sJobID);
        lib.setName("archive");
        model.saveToOMR(lib, Workspace.getMdFactory());
        table(model, lib, "CUST_ARCHIVE", "CUSTID:10");
        open();
        Point pt = node("CUST_DIM").getSpotLocation(PFDAbstractNode.TOP_LEFT, null);
        select(node("CUST_DIM"));
        // The list entry reads as the table name followed by its library in parentheses.
        answer(JList.class, lst -> lst.setSelectedValue("CUST_ARCHIVE (archive)", false));
        menu("Actions", "Replace");
        waitForDialogs();
        assertNull(node("CUST_DIM"));
        // The replacement node takes the replaced node's position and its link from the extract.
        assertEquals(pt, node("CUST_ARCHIVE").getSpotLocation(PFDAbstractNode.TOP_LEFT, null));
        assertSame(node("Extract"), ((PFDLink) node("CUST_ARCHIVE").getLinks().get(0)).getFromNode());
        menu("Edit", "Undo");
        assertEquals("CUST_DIM", ((IDataTransform) job().getTransformsList().get(0)).getDataTargets()[0].getName());
        assertNull(node("CUST_ARCHIVE"));
        // Redo applies the replacement again, and the save then writes it to the repository.
        menu("Edit", "Redo");
        menu("File", "Save");
        assertEquals("CUST_ARCHIVE", ((IDataTransform) load().getJob().getTransformsList().get(0)).getDataTargets()[0].getName());
    }

    @Test
    void registersAWorkTableAsATableOfALibraryAndUndoesIt() throws Exception
    {
        open();
        select((PFDLink) node("CUST_DIM").getLinks().get(0));
        onEdt(() -> panel().getActionMap().get("WsPFDDelete").actionPerformed(new ActionEvent(panel(), 0, "Delete")));
        select(node("Extract"));
        menu("Actions", "Add Work Table");
        menu("Actions", "Propagate Columns", "From Sources", "To Targets");
        // Selects each work table; only one exists here, so that one is selected.
        for (Object o : panel().getDiagramModel().getNodes())
            if (o instanceof WorkTableNode)
                select((PFDPrimitive) o);
        // The new table name is entered in the dialog that Register Table opens.
        answer(WATextField.class, txt -> txt.setText("CUST_STAGE"));
        menu("Actions", "Register Table");
        waitForDialogs();
        // The work table node becomes a node for the registered table.
        assertEquals(0, count(WorkTableNode.class));
        assertNotNull(node("CUST_STAGE"));
        menu("Edit", "Undo");
        assertEquals(1, count(WorkTableNode.class));
        menu("Edit", "Redo");
        menu("File", "Save");
        IPhysicalTable table = (IPhysicalTable) ((IDataTransform) load().getJob().getTransformsList().get(0)).getDataTargets()[0];
        assertEquals("CUST_STAGE", table.getName());
        assertEquals("stage", table.getLibrary().getName());
        // The three propagated columns are kept, and CITY, second, keeps its length of 20.
        assertEquals(3, table.getColumns().length);
        assertEquals(20, table.getColumns()[1].getLength());
    }

    @Test
    void reportsAJobIdTheRepositoryDoesNotHoldAndOpensNothing() throws Exception
    {
        List lMessages = new ArrayList();
        // Any dialog with an OK button matches; the fill records the dialog's text before OK is
        // pressed.
        answer(JButton.class, btn -> lMessages.add(text(SwingUtilities.getWindowAncestor(btn))));
        Designer[] aOpened = new Designer[1];
        // Queued instead of waited on, so the test thread can go on to waitForDialogs while the
        // message is showing.
        SwingUtilities.invokeLater(() -> aOpened[0] = Designer.open("A5000001.A0000999"));
        waitForDialogs();
        onEdt(() -> { });
        // Nothing opens: the call gives null and no frame is showing.
        assertNull(aOpened[0]);
        assertTrue(String.valueOf(lMessages).contains("A5000001.A0000999"), String.valueOf(lMessages));
        for (Frame f : Frame.getFrames())
            assertFalse(f.isShowing(), f.getTitle());
    }

    // ------------------------------------------------------------------ the job and the screens

    /** Saves the job (CUSTOMERS into an extract into CUST_DIM) to the repository; its id. */
    private static String makeJob() throws Exception
    {
        // Data objects go to the repository through this factory; the job model itself is saved
        // only at the end.
        MdFactory f = Workspace.getMdFactory();
        DesignTimeJobModel model = new DesignTimeJobModel();
        IObjectFactory fac = model.getObjectFactory();
        IJob job = fac.createNewJob("A5000001");
        job.setName("Load customers");
        model.setJob(job);
        model.setMainObject(job);
        ILibrary lib = fac.createNewLibrary(job.getID());
        lib.setName("stage");
        lib.setLibref("stage");
        lib.setEngine("BASE");
        // The library is saved before the tables that refer to it are created.
        model.saveToOMR(lib, f);
        IPhysicalTable src = table(model, lib, "CUSTOMERS", "CUSTID:10", "CITY:20", "AMOUNT");
        IPhysicalTable tgt = table(model, lib, "CUST_DIM", "CUSTID:10");
        IDataTransform extract = (IDataTransform) fac.createNewTransform(ExtractTransformModel.getTransformTypeID(), job.getID());
        extract.setName("Extract");
        job.getTransformsList().add(extract);
        // Puts the new extract into the job's control order.
        job.addAllUnorderedTransformsToControlOrder();
        job.getDataObjectsList().add(src);
        job.getDataObjectsList().add(tgt);
        extract.addDataSource(src);
        extract.addDataTarget(tgt);
        // The changed data objects are saved first, then the job.
        model.saveChangedDataObjects(f);
        model.saveToOMR(f);
        return job.getID();
    }

    private static IPhysicalTable table(DesignTimeJobModel model, ILibrary lib, String sName, String... aColumns) throws Exception
    {
        IObjectFactory fac = model.getObjectFactory();
        IPhysicalTable table = fac.createNewPhysicalTable(model.getJob().getID());
        table.setName(sName);
        table.setSASTableName(sName);
        table.setLibrary(lib);
        for (String sColumn : aColumns)
        {
            // A spec is NAME or NAME:length. With a length the column is character of that length,
            // so "CITY:20" is character 20; without one, as in "AMOUNT", it is numeric with length
            // 8.
            String[] a = sColumn.split(":");
            IColumn col = fac.createNewColumn(table.getID());
            col.setName(a[0]);
            col.setType(a.length > 1 ? IColumn.TYPE_CHARACTER : IColumn.TYPE_NUMERIC);
            col.setLength(a.length > 1 ? Integer.parseInt(a[1]) : 8);
            table.addColumn(col);
        }
        // Each table is saved as soon as it is built, so the repository holds it before the job
        // refers to it.
        model.saveToOMR(table, Workspace.getMdFactory());
        return table;
    }

    private DesignTimeJobModel load() throws Exception
    {
        // A new model read from the repository, separate from anything the designer holds.
        DesignTimeJobModel model = DesignTimeJobModel.createModelForExistingJob(m_sJobID);
        model.loadFromOMR(Workspace.getMdFactory());
        return model;
    }

    private void open() throws Exception
    {
        // Designer.open runs on the event thread; the report test shows it returns null when the
        // job cannot be opened.
        onEdt(() -> m_designer = Designer.open(m_sJobID));
        assertNotNull(m_designer);
    }

    private DiagramPanel panel()
    {
        return m_designer.getDiagramTab().getDiagramPanel();
    }

    private IJob job()
    {
        // The job as held by the open diagram's run model, so it reflects unsaved edits.
        return m_designer.getDiagramTab().getRunModel().getJob();
    }

    private PFDAbstractNode node(String sName)
    {
        // Gives the first node with the name, or null when none exists; tests use null to check
        // deletions.
        for (Object o : panel().getDiagramModel().getNodes())
            if (sName.equals(((PFDAbstractNode) o).getName()))
                return (PFDAbstractNode) o;
        return null;
    }

    private List<PFDLink> controlLinks()
    {
        List<PFDLink> l = new ArrayList<>();
        // Only ControlLink instances count; data links are skipped.
        for (Object o : panel().getDiagramModel().getLinks())
            if (o instanceof ControlLink)
                l.add((PFDLink) o);
        return l;
    }

    private static String tips(PFDAbstractNode node)
    {
        List l = new ArrayList();
        for (Object button : node.getIndicatorButtons().getButtons())
            l.add(((PFDButton) button).getToolTipText());
        return l.toString();
    }

    private int count(Class cls)
    {
        int n = 0;
        for (Object o : panel().getDiagramModel().getNodes())
            n += cls.isInstance(o) ? 1 : 0;
        return n;
    }

    private void mouse(int eId, Point pt) throws Exception
    {
        // Press and drag carry the button-1-down modifier, and the release carries none.
        int iMods = eId == MouseEvent.MOUSE_RELEASED ? 0 : java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
        onEdt(() -> panel().dispatchEvent(new MouseEvent(panel(), eId, 0, iMods, pt.x, pt.y, 1, false, MouseEvent.BUTTON1)));
    }

    private void select(PFDPrimitive prim) throws Exception
    {
        // Replaces the whole selection with this one primitive.
        onEdt(() -> panel().setSelectedPrimitives(new PFDPrimitive[] { prim }));
    }

    /** Clicks the menu item at the path of the window's menu bar (it must be enabled). */
    private void menu(String... aPath) throws Exception
    {
        JMenuItem[] aItem = new JMenuItem[1];
        onEdt(() ->
        {
            // The search starts at the window's menu bar and goes down one level for each text in
            // the path.
            Object parent = m_designer.getFrame().getJMenuBar();
            for (String sText : aPath)
            {
                // A JMenu keeps its items in its popup, so its children come from
                // getMenuComponents rather than getComponents.
                Component[] a = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents()
                                                        : ((Container) parent).getComponents();
                Object found = null;
                // When two items share a text, the last one wins.
                for (Component c : a)
                    if (c instanceof JMenuItem && sText.equals(((JMenuItem) c).getText()))
                        found = c;
                assertNotNull(found, "no menu item " + sText);
                parent = found;
            }
            aItem[0] = (JMenuItem) parent;
        });
        // A disabled item fails the test here instead of the click quietly doing nothing.
        assertTrue(aItem[0].isEnabled(), aItem[0].getText() + " is disabled");
        // a menu item may open a modal dialog: clicked later, so the test can answer it
        SwingUtilities.invokeLater(() -> aItem[0].doClick(0));
        // An empty task on the event thread returns once the queued click has run, or once a modal
        // dialog it opened is handling events.
        onEdt(() -> { });
    }

    /**
     * Only one answer thread exists at a time; waitForDialogs joins the latest.
     */
    private Thread m_thrAnswer;

    /**
     * Answers the next dialog with an OK button that holds a component of the class: the
     * consumer fills it, then OK is pressed.
     */
    private <T extends Component> void answer(Class<T> cls, Consumer<T> fill)
    {
        m_thrAnswer = new Thread(() ->
        {
            // Polls every 25 ms, up to 400 times (about 10 s), for a showing dialog that holds
            // both an OK button and a component of the class.
            for (int i = 0; i < 400; i++)
            {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && find(w, JButton.class, "OK") != null && find(w, cls) != null)
                    {
                        try
                        {
                            // Filling and pressing OK run on the event thread, and the test thread
                            // waits for both.
                            SwingUtilities.invokeAndWait(() ->
                            {
                                fill.accept(find(w, cls));
                                find(w, JButton.class, "OK").doClick(0);
                            });
                        }
                        catch (Exception ex)
                        {
                            throw new RuntimeException(ex);
                        }
                        // Answers only one dialog, then the thread ends.
                        return;
                    }
                try
                {
                    Thread.sleep(25);
                }
                catch (InterruptedException ex)
                {
                    // Interruption ends the polling quietly.
                    return;
                }
            }
        });
        m_thrAnswer.start();
    }

    private void waitForDialogs() throws Exception
    {
        // Waits up to 15 s for the answer thread.
        m_thrAnswer.join(15000);
        assertFalse(m_thrAnswer.isAlive(), "no dialog came");
        // Lets the work started by pressing OK finish on the event thread before the test reads
        // results.
        onEdt(() -> { });
    }

    private static <T> T find(Component c, Class<T> cls)
    {
        return find(c, cls, null);
    }

    private static <T> T find(Component c, Class<T> cls, String sText)
    {
        // A depth-first search that returns the first match. A text, when given, is compared with
        // the button's label, so it works only for AbstractButton classes.
        if (cls.isInstance(c) && (sText == null || sText.equals(((AbstractButton) c).getText())))
            return cls.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
            {
                T t = find(child, cls, sText);
                if (t != null)
                    return t;
            }
        return null;
    }

    private static String text(Component c)
    {
        StringBuilder sb = new StringBuilder();
        // Joins the text of every label and text component in the tree, parent first, then its
        // children in order.
        if (c instanceof javax.swing.JLabel)
            sb.append(((javax.swing.JLabel) c).getText());
        if (c instanceof javax.swing.text.JTextComponent)
            sb.append(((javax.swing.text.JTextComponent) c).getText());
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                sb.append(text(child));
        return sb.toString();
    }

    private static void onEdt(ThrowingRunnable r) throws Exception
    {
        Exception[] aEx = new Exception[1];
        // Runs the task on the event thread and waits for it. A checked exception is caught there
        // and rethrown on the calling thread, so the test fails with the original exception.
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                r.run();
            }
            catch (Exception ex)
            {
                aEx[0] = ex;
            }
        });
        if (aEx[0] != null)
            throw aEx[0];
    }

    /**
     * Lets the event-thread lambdas throw checked exceptions, which Runnable does not allow.
     */
    private interface ThrowingRunnable
    {
        void run() throws Exception;
    }
}
