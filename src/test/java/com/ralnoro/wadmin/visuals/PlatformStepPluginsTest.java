/*
 * Exercises three palette steps whose code is generated: the return code check, the SPD Server
 * table loader and the information map. Each test first opens a new job in a Designer through
 * openJob, and close shuts that designer after each test. A step goes into the job either through
 * NewJobSupport.drop, which reports whether the canvas took it, or directly through
 * DiagramDropTarget.addTransform on the event thread. For the generator tests, the step's
 * ClassifierMap is reloaded from the repository by the step's ID and given tables in libraries
 * made by the helpers. It is then passed with a CodegenRequest to the plug-in's executeUtility,
 * and the request's source buffer is checked for the expected lines.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.transforms.ReturnCodeCheckerTransformModel;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.wadmin.app.Designer;
import com.ralnoro.wadmin.app.NewJobSupport;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramDropTarget;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramPanel;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.transforms.spdsloader.SPDSTableLoader;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.Workspace;

/**
 * The palette steps whose code the platform's generators write (return code check, information
 * map, SPD Server table loader): loaded from the plug-in list, made into steps of a job from their
 * templates, and their code (needs DISPLAY, as .ci/run sets).
 */
class PlatformStepPluginsTest
{
    @TempDir
    File dir;

    /**
     * Set by openJob. Each test calls openJob first, so close shuts the designer that test opened.
     */
    private Designer m_designer;

    @AfterEach
    void close() throws Exception
    {
        NewJobSupport.close(m_designer);
    }

    @Test
    void aDroppedReturnCodeCheckIsAStepOfTheJobThatShowsItsCode() throws Exception
    {
        DiagramPanel panel = openJob();
        TransformInterface check = loaded("com.ralnoro.wadmin.visuals.SASReturnCodeCheck");
        // The drop lands on the empty canvas, and the return code check is accepted there, unlike
        // the loader in the next test.
        assertTrue(NewJobSupport.drop(m_designer, check, new Point(300, 200)));

        // The step list comes from the run model's job, so the drop must have added the step to
        // the job, not only drawn it on the diagram.
        List steps = m_designer.getDiagramTab().getRunModel().getJob().getTransformsList();
        assertEquals(1, steps.size());
        ITransform xfm = (ITransform) steps.get(0);
        assertTrue(xfm instanceof ReturnCodeCheckerTransformModel, String.valueOf(xfm));
        assertEquals("Return Code Check", xfm.getName());
        // a check makes no work tables: the step is the only node
        assertEquals(1, panel.getDiagramModel().getNodes().size());

        // its properties: the code tab shows the step's code
        String sCode = NewJobSupport.code(m_designer, xfm);
        assertTrue(sCode.contains("Transform:       Return Code Check"), sCode);
    }

    @Test
    void anSPDServerLoaderStepRefreshesItsTargetAndAppendsTheSource() throws Exception
    {
        DiagramPanel panel = openJob();
        TransformInterface loader = loaded("com.ralnoro.wadmin.transforms.spdsloader.SPDSTableLoader");
        // it goes on a table or a link, not on the empty canvas
        assertFalse(NewJobSupport.drop(m_designer, loader, new Point(300, 200)));
        ITransform[] xfm = new ITransform[1];
        // After the refused drop, the loader is added at the same point through addTransform, on
        // the event thread as the diagram requires.
        SwingUtilities.invokeAndWait(() -> xfm[0] = new DiagramDropTarget(panel).addTransform(loader, new Point(300, 200)));
        // the model of the step is the loader's, named by the plug-in's class
        assertTrue(xfm[0] instanceof com.ralnoro.etl.models.job.transforms.SPDSTableLoaderTransformModel, String.valueOf(xfm[0]));

        MdFactory factory = Workspace.getMdFactory();
        MdObjectStore store = factory.createObjectStore();
        // map reloads the step by ID into this store and returns its first transformation. The
        // loader's map carries the role Loader:HIDE rather than its class name.
        ClassifierMap map = map(store, xfm[0]);
        assertEquals("Loader:HIDE", map.getTransformRole());
        // Source and target sit in different libraries: stage with engine BASE and mart with
        // SASSPDS. The generated libname uses mart's libref and engine, and the append joins each
        // libref to the table's SAS name, as in mart.CUST_DIM and stage.CUSTOMERS.
        map.getClassifierSources().add(table(store, library(store, "stage", "BASE"), "CUSTOMERS"));
        map.getClassifierTargets().add(table(store, library(store, "mart", "SASSPDS"), "CUST_DIM"));

        CodegenRequest cgReq = new CodegenRequest();
        ((ClassifierMapUtilityInterface) loader).executeUtility(cgReq, map);
        String sCode = cgReq.getSourceBuffer().toString();
        assertTrue(sCode.contains("libname mart SASSPDS;"), sCode);
        assertTrue(sCode.contains("proc spdo lib=mart;"), sCode);
        assertTrue(sCode.contains("truncate CUST_DIM;"), sCode);
        assertTrue(sCode.contains("proc append base = mart.CUST_DIM data = stage.CUSTOMERS force;"), sCode);
        store.dispose();
    }

    @Test
    void deletingTheTargetOfAnSPDServerLoaderClearsItsMatchColumnsAndIndex() throws Exception
    {
        DiagramPanel panel = openJob();
        SPDSTableLoader loader = (SPDSTableLoader) loaded("com.ralnoro.wadmin.transforms.spdsloader.SPDSTableLoader");
        ITransform[] xfm = new ITransform[1];
        SwingUtilities.invokeAndWait(() -> xfm[0] = new DiagramDropTarget(panel).addTransform(loader, new Point(300, 200)));

        MdFactory factory = Workspace.getMdFactory();
        MdObjectStore store = factory.createObjectStore();
        // The step is loaded by the transform's ID with a null name, and its first transformation
        // is taken as the map, as the map helper does.
        TransformationStep step = (TransformationStep) factory.createComplexMetadataObject(store, null, "TransformationStep", xfm[0].getID());
        ClassifierMap map = (ClassifierMap) step.getTransformations().get(0);
        PhysicalTable target = table(store, library(store, "mart", "SASSPDS"), "CUST_DIM");
        map.getClassifierTargets().add(target);
        // the rows to update are matched on a column of the target, through its index
        Root column = (Root) factory.createComplexMetadataObject(store, "CUSTID", "Column", "A5000001");
        Root index = (Root) factory.createComplexMetadataObject(store, "CUSTID_IX", "Index", "A5000001");
        PropertySet rowActions = (PropertySet) factory.createComplexMetadataObject(store, "RowActions", "PropertySet", "A5000001");
        // The set's role and the handler's set name are both RowActions.
        rowActions.setSetRole("RowActions");
        map.getPropertySets().add(rowActions);
        PropertyHandler handler = new PropertyHandler(map, "RowActions", false);
        // Both properties are added to the set before any value is given through the handler.
        for (String sName : new String[] { "MatchColumns", "ModifyIndex" })
        {
            Property p = (Property) factory.createComplexMetadataObject(store, sName, "Property", "A5000001");
            p.setPropertyName(sName);
            rowActions.getSetProperties().add(p);
        }
        // MatchColumns takes a list of objects and ModifyIndex a single one. Reading MatchColumns
        // back as the column's FQID shows the value was stored before the delete.
        handler.setPropertyMetadataObjects(store, "MatchColumns", new ArrayList(Collections.singletonList(column)));
        handler.setPropertyMetadataObject(store, "ModifyIndex", index);
        assertEquals(column.getFQID(), handler.getSpecificOptionValue("MatchColumns"));

        // The ChangeEvent's source is the list of objects about to be deleted, here only the map's
        // target table.
        loader.onBeforeDelete(new ChangeEvent(Collections.singletonList(target)));
        assertEquals("", handler.getSpecificOptionValue("MatchColumns"));
        assertEquals("", handler.getSpecificOptionValue("ModifyIndex"));
        for (Object association : map.getCustomAssociations())
            assertTrue(((CustomAssociation) association).getAssociatedObjects().isEmpty(), ((CustomAssociation) association).getName());
        // The associations are emptied, not removed: the map still has 2.
        assertEquals(2, map.getCustomAssociations().size());
        store.dispose();
    }

    @Test
    void anInformationMapStepMakesTheMapOfItsTableInTheTablesFolder() throws Exception
    {
        DiagramPanel panel = openJob();
        TransformInterface infoMap = loaded("com.ralnoro.wadmin.transforms.infomap.InfoMap");
        ITransform[] xfm = new ITransform[1];
        SwingUtilities.invokeAndWait(() -> xfm[0] = new DiagramDropTarget(panel).addTransform(infoMap, new Point(300, 200)));

        MdFactory factory = Workspace.getMdFactory();
        MdObjectStore store = factory.createObjectStore();
        ClassifierMap map = map(store, xfm[0]);
        // Unlike the loader's, the information map's role is its transform class.
        assertEquals(infoMap.getTransformClass(), map.getTransformRole());
        PhysicalTable table = table(store, library(store, "Sales Mart", "BASE"), "CUST_DIM");
        // The table sits in folder Marts under Shared Data, and the generated mappath is that
        // folder path from the top, /Shared Data/Marts.
        Tree shared = (Tree) factory.createComplexMetadataObject(store, "Shared Data", "Tree", "A5000001");
        Tree marts = (Tree) factory.createComplexMetadataObject(store, "Marts", "Tree", "A5000001");
        marts.setParentTree(shared);
        table.getTrees().add(marts);
        map.getClassifierSources().add(table);

        CodegenRequest cgReq = new CodegenRequest();
        ((ClassifierMapUtilityInterface) infoMap).executeUtility(cgReq, map);
        String sCode = cgReq.getSourceBuffer().toString();
        assertTrue(sCode.contains("new infomap \"Information Map\" mappath=\"/Shared Data/Marts\" auto_replace=yes;"), sCode);
        // The data source names the library by its name, Sales Mart, not by its libref, and the
        // table by its SAS name. &IOMServer stays a macro reference in the generated code.
        assertTrue(sCode.contains("insert datasource sasserver=\"&IOMServer\" table=\"Sales Mart\".\"CUST_DIM\" _all_;"), sCode);
        store.dispose();
    }

    private DiagramPanel openJob() throws Exception
    {
        // Opens a new job named Checked job under the temporary directory and keeps the designer
        // for close; the job's diagram panel is returned.
        m_designer = NewJobSupport.openNewJob(dir, "Checked job");
        return m_designer.getDiagramTab().getDiagramPanel();
    }

    /** The palette transformation of the class, loaded from the plug-in list. */
    private static TransformInterface loaded(String sClass)
    {
        // TransformManager's shared instance is used. If the class is not in the plug-in list,
        // getTransform's result is not among the listed transforms and the assertion fails with
        // the class name.
        TransformInterface t = TransformManager.getInstance().getTransform(sClass);
        assertTrue(TransformManager.getInstance().getTransforms().contains(t), sClass);
        return t;
    }

    /** The classifier map of the step in the repository. */
    private static ClassifierMap map(MdObjectStore store, ITransform xfm) throws Exception
    {
        // A null transform fails here rather than as an exception from getID.
        assertNotNull(xfm);
        // The step is loaded fresh by ID into the caller's store, so changes to the map are made
        // on that store's objects.
        TransformationStep step = (TransformationStep) Workspace.getMdFactory().createComplexMetadataObject(store, null, "TransformationStep", xfm.getID());
        return (ClassifierMap) step.getTransformations().get(0);
    }

    private static SASLibrary library(MdObjectStore store, String sName, String sEngine) throws Exception
    {
        SASLibrary lib = (SASLibrary) Workspace.getMdFactory().createComplexMetadataObject(store, sName, "SASLibrary", "A5000001");
        // Names starting with Sales get libref sales, so Sales Mart has libref sales, while stage
        // and mart serve as their own librefs.
        lib.setLibref(sName.startsWith("Sales") ? "sales" : sName);
        lib.setEngine(sEngine);
        return lib;
    }

    private static PhysicalTable table(MdObjectStore store, SASLibrary lib, String sName) throws Exception
    {
        // The table's SAS name is its name, and its library is set as its package; the generated
        // code reads both.
        PhysicalTable table = (PhysicalTable) Workspace.getMdFactory().createComplexMetadataObject(store, sName, "PhysicalTable", "A5000001");
        table.setSASTableName(sName);
        table.setTablePackage(lib);
        return table;
    }
}
