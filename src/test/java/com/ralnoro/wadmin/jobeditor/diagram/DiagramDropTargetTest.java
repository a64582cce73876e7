/*
 * Each test opens a fresh job in the designer, sets up tables or steps through the job model, then
 * drops a palette entry with NewJobSupport.drop, which calls the diagram's drop target directly
 * instead of moving the mouse. The table helper saves each repository table and adds it to the
 * job's data objects on the event thread; the tests then find its node on the diagram. Links
 * between nodes are made by calling linkDrawn with two ports. Two tests save the job and reload it
 * through a separate model to check that the steps and links were written. The AfterEach hook
 * closes the designer and clears the properties openNewJob set.
 */
package com.ralnoro.wadmin.jobeditor.diagram;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.ExtractTransformModel;
import com.ralnoro.etl.models.job.transforms.TableLoaderTransformModel;
import com.ralnoro.etl.models.job.transforms.splitter.SplitterTransformModel;
import com.ralnoro.etl.models.job.transforms.sql.impl.Join;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel;
import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.wadmin.app.Designer;
import com.ralnoro.wadmin.app.NewJobSupport;
import com.ralnoro.wadmin.app.TransformPalette;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.Workspace;

/** Palette transformations dropped on a job's diagram, its tables and links (needs DISPLAY, as .ci/run sets). */
class DiagramDropTargetTest
{
    @TempDir
    File dir;

    private Designer m_designer;

    @AfterEach
    void close() throws Exception
    {
        NewJobSupport.close(m_designer);
    }

    @Test
    void aDroppedSplitterBecomesAStepOfTheJobWithItsTemplateAndShowsItsCode() throws Exception
    {
        m_designer = NewJobSupport.openNewJob(dir, "Split customers");
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        // The splitter is fetched from the transform manager by its id rather than picked in the
        // palette.
        TransformInterface splitter = TransformManager.getInstance().getTransform("com.ralnoro.wadmin.visuals.SASSplitter");
        // what a drag from the palette carries: the designer objects' transfer data
        assertTrue(NewJobSupport.drop(m_designer, splitter, new Point(300, 200)));

        IJob shown = m_designer.getDiagramTab().getRunModel().getJob();
        assertEquals(1, shown.getTransformsList().size());
        ITransform xfm = (ITransform) shown.getTransformsList().get(0);
        assertTrue(xfm instanceof SplitterTransformModel, String.valueOf(xfm));
        assertEquals("Splitter", xfm.getName());
        // the template's two work tables are the step's targets, each with its node
        assertEquals(2, ((IDataTransform) xfm).getDataTargets().length);
        PFDAbstractNode node = (PFDAbstractNode) panel.findNodes(xfm)[0];
        // The node's top-left spot is the drop point itself, not its center.
        assertEquals(new Point(300, 200), node.getSpotLocation(PFDAbstractNode.TOP_LEFT, null));
        // Three nodes in all: the step and its two target tables, on a diagram that started with
        // none.
        assertEquals(3, panel.getDiagramModel().getNodes().size());

        // its properties: the code tab shows the step's generated code
        String sCode = NewJobSupport.code(m_designer, xfm);
        // The code names the first target table, so the template's tables reached the generated
        // code.
        assertTrue(sCode.contains("Splitter Target 1"), sCode);

        // saved with the job, the step comes back
        SwingUtilities.invokeAndWait(() -> m_designer.getDiagramTab().save());
        // A new model loaded by the job's id reads the saved job from the repository, not the open
        // one.
        DesignTimeJobModel again = DesignTimeJobModel.createModelForExistingJob(shown.getID());
        again.loadFromOMR(Workspace.getMdFactory());
        assertEquals("Splitter", ((ITransform) again.getJob().getTransformsList().get(0)).getName());
    }

    @Test
    void aDroppedCreateTableTakesALinkedSourceAtOnce() throws Exception
    {
        m_designer = NewJobSupport.openNewJob(dir, "Create customers");
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        IPhysicalTable customers = table(panel, "CUSTOMERS");
        // Types are matched by name, and if several were named Create Table the last would be
        // used; the type itself is what gets dropped, not a transform from the manager.
        TransformationType createTable = null;
        for (TransformationType type : TransformManager.getInstance().getTransformationTypes())
            if ("Create Table".equals(type.getName()))
                createTable = type;
        assertTrue(NewJobSupport.drop(m_designer, createTable, new Point(300, 200)));
        IDataTransform xfm = (IDataTransform) m_designer.getDiagramTab().getRunModel().getJob().getTransformsList().get(0);
        // its defaults: an input port and a new work table as its output
        assertEquals(1, xfm.getDataTargets().length);
        IDiagramNode node = panel.findNodes(xfm)[0];
        // Drawn on the event thread from the table's output port 0 to the step's input port 1, and
        // the source is checked right after, with no further step.
        SwingUtilities.invokeAndWait(() -> panel.linkDrawn(panel.findNodes(customers)[0].getOutputPort(0), node.getInputPort(1)));
        // assertSame requires the very table object to be the source, not just a table with the
        // same name.
        assertSame(customers, xfm.getDataSources()[0]);
    }

    @Test
    void theSQLJoinOfThePaletteJoinsTheTablesLinkedToItsPorts() throws Exception
    {
        m_designer = NewJobSupport.openNewJob(dir, "Join customers");
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        IPhysicalTable customers = table(panel, "CUSTOMERS");
        IPhysicalTable dim = table(panel, "CUST_DIM");
        // The palette is found in the frame, and the last visible row named SQL Join is selected
        // and dropped.
        TransformPalette palette = NewJobSupport.find(m_designer.getFrame().getContentPane(), TransformPalette.class);
        for (int i = 0; i < palette.getRowCount(); i++)
            if ("SQL Join".equals(palette.getPathForRow(i).getLastPathComponent().toString()))
                palette.setSelectionRow(i);
        assertTrue(NewJobSupport.drop(m_designer, palette.getSelectedTransform(), new Point(300, 200)));
        IDataTransform xfm = (IDataTransform) m_designer.getDiagramTab().getRunModel().getJob().getTransformsList().get(0);
        IDiagramNode node = panel.findNodes(xfm)[0];
        SwingUtilities.invokeAndWait(() -> panel.linkDrawn(panel.findNodes(customers)[0].getOutputPort(0), node.getInputPort(1)));
        // The second table goes to input port 2; CUST_DIM must then have exactly one link, the one
        // just drawn.
        SwingUtilities.invokeAndWait(() -> panel.linkDrawn(panel.findNodes(dim)[0].getOutputPort(0), node.getInputPort(2)));
        assertEquals(1, ((PFDAbstractNode) panel.findNodes(dim)[0]).getLinks().size());
        // its ON condition (no screen of the step edits it)
        Join join = (Join) ((SQLJoinTransformModel) xfm).getQuery().getSourceOfFrom();
        // The condition is set as user-written code on the join that is the query's FROM source,
        // so the generated code takes it as written.
        join.setUseUserWrittenCode(true);
        join.setUserWrittenExpression("CUSTOMERS.ID = CUST_DIM.ID");
        String sCode = NewJobSupport.code(m_designer, xfm);
        // (?s) lets .* span the line breaks of the generated code, and \s+ allows any spacing
        // between keywords; each unescaped dot in the condition matches any character.
        assertTrue(sCode.matches("(?s).*from\\s+work\\.CUSTOMERS\\s+inner join\\s+work\\.CUST_DIM\\s+on\\s+CUSTOMERS.ID = CUST_DIM.ID.*"), sCode);
    }

    @Test
    void aTableLoaderGoesOnALinkBetweenAStepAndItsTableAndAnInformationMapOnATable() throws Exception
    {
        m_designer = NewJobSupport.openNewJob(dir, "Load customers");
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        IJob job = m_designer.getDiagramTab().getRunModel().getJob();
        IPhysicalTable customers = table(panel, "CUSTOMERS");
        IPhysicalTable dim = table(panel, "CUST_DIM");
        // The extract is made through the job's object factory with CUSTOMERS as source and
        // CUST_DIM as target, then added to the job's list on the event thread, after which the
        // test finds its node on the diagram.
        IDataTransform extract = (IDataTransform) job.getModel().getObjectFactory().createNewTransform(
            ExtractTransformModel.getTransformTypeID(), job.getID());
        extract.addDataSource(customers);
        extract.addDataTarget(dim);
        SwingUtilities.invokeAndWait(() -> job.getTransformsList().add(extract));

        // a table loader on the link from the extract into CUST_DIM goes between them
        Rectangle from = ((PFDAbstractNode) panel.findNodes(extract)[0]).getBounds();
        Rectangle to = ((PFDAbstractNode) panel.findNodes(dim)[0]).getBounds();
        // The drop point lies midway between the extract's right edge and the table's left edge,
        // at the mean of their vertical centers; for from (100, 100, 60, 40) and to (300, 120, 60,
        // 40), x = (100+60+300)/2 = 230 and y = (120+140)/2 = 130.
        Point onLink = new Point((from.x + from.width + to.x) / 2, (from.y + from.height / 2 + to.y + to.height / 2) / 2);
        assertTrue(NewJobSupport.drop(m_designer, TransformManager.getInstance().getTransform("com.ralnoro.wadmin.visuals.SASLoader"), onLink));
        // The loader is second in the list, after the extract.
        IDataTransform loader = (IDataTransform) job.getTransformsList().get(1);
        assertTrue(loader instanceof TableLoaderTransformModel, String.valueOf(loader));
        assertSame(dim, loader.getDataTargets()[0]);
        // The loader now sits in between: it reads what the extract writes, and the next line
        // checks that the extract's target is a work table.
        assertSame(extract.getDataTargets()[0], loader.getDataSources()[0]);
        assertTrue(extract.getDataTargets()[0] instanceof IWorkTable);
        // CUST_DIM keeps a single link after the loader is put in.
        assertEquals(1, ((PFDAbstractNode) panel.findNodes(dim)[0]).getLinks().size());

        // an information map on CUSTOMERS reads it
        Rectangle table = ((PFDAbstractNode) panel.findNodes(customers)[0]).getBounds();
        // Dropped at the center of the CUSTOMERS node, so the drop lands on the table rather than
        // on a link.
        assertTrue(NewJobSupport.drop(m_designer, TransformManager.getInstance().getTransform("com.ralnoro.wadmin.transforms.infomap.InfoMap"),
                                      new Point((int) table.getCenterX(), (int) table.getCenterY())));
        IDataTransform infoMap = (IDataTransform) job.getTransformsList().get(2);
        assertEquals("Information Map", infoMap.getName());
        assertSame(customers, infoMap.getDataSources()[0]);
        // CUSTOMERS now has two links: one to the extract and one to the information map.
        assertEquals(2, ((PFDAbstractNode) panel.findNodes(customers)[0]).getLinks().size());

        // saved with the job, both come back linked
        SwingUtilities.invokeAndWait(() -> m_designer.getDiagramTab().save());
        DesignTimeJobModel again = DesignTimeJobModel.createModelForExistingJob(job.getID());
        again.loadFromOMR(Workspace.getMdFactory());
        IDataTransform back = (IDataTransform) again.getJob().getTransformsList().get(1);
        assertEquals("CUST_DIM", back.getDataTargets()[0].getName());
        // The reloaded loader has exactly one source.
        assertEquals(1, back.getDataSourcesCount());
        assertEquals("CUSTOMERS", ((IDataTransform) again.getJob().getTransformsList().get(2)).getDataSources()[0].getName());
    }

    @Test
    void aTableLoaderOnTheLinkFromATableLoaderIntoItsTableIsRefused() throws Exception
    {
        m_designer = NewJobSupport.openNewJob(dir, "Load customers");
        DiagramPanel panel = m_designer.getDiagramTab().getDiagramPanel();
        IJob job = m_designer.getDiagramTab().getRunModel().getJob();
        IPhysicalTable dim = table(panel, "CUST_DIM");
        TransformInterface loader = TransformManager.getInstance().getTransform("com.ralnoro.wadmin.visuals.SASLoader");
        Rectangle table = ((PFDAbstractNode) panel.findNodes(dim)[0]).getBounds();
        // A first loader dropped on the table's center becomes the step that writes CUST_DIM.
        assertTrue(NewJobSupport.drop(m_designer, loader, new Point((int) table.getCenterX(), (int) table.getCenterY())));
        IDataTransform first = (IDataTransform) job.getTransformsList().get(0);

        // The first link of CUST_DIM's node; its two port locations give the midpoint used for the
        // second drop.
        PFDLink link = (PFDLink) ((PFDAbstractNode) panel.findNodes(dim)[0]).getLinks().get(0);
        Point from = link.getFromPort().getLocation(), to = link.getToPort().getLocation();
        // The second loader is dropped halfway along that link, e.g. ports at (200, 150) and (300,
        // 170) give (250, 160), and the drop must be refused.
        assertFalse(NewJobSupport.drop(m_designer, loader, new Point((from.x + to.x) / 2, (from.y + to.y) / 2)));
        // The refused drop added no step and left the first loader still writing CUST_DIM.
        assertEquals(1, job.getTransformsList().size());
        assertSame(dim, first.getDataTargets()[0]);
    }

    /** A table of the repository in the job shown on the diagram. */
    private static IPhysicalTable table(DiagramPanel panel, String sName) throws Exception
    {
        // The diagram's object model is cast to the job's design-time model, whose factory creates
        // the table.
        DesignTimeJobModel model = (DesignTimeJobModel) panel.getDiagramModel().getObjectModel();
        IPhysicalTable table = model.getObjectFactory().createNewPhysicalTable(model.getJob().getID());
        table.setName(sName);
        table.setSASTableName(sName);
        // The table is saved to the repository first and only then added to the job's data objects
        // on the event thread.
        model.saveToOMR(table, Workspace.getMdFactory());
        SwingUtilities.invokeAndWait(() -> model.getJob().getDataObjectsList().add(table));
        return table;
    }
}
