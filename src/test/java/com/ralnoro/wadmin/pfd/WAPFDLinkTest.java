/*
 * Builds metadata objects in a repository file under the temp directory, wraps them in
 * process-flow-diagram nodes on a PFDPanel and joins the nodes with WAPFDLink. Each test deletes
 * one link and checks both the diagram model and the stored classifier maps. Objects are made
 * through one shared factory and store; updatedMetadataAll writes them, and reread opens a
 * separate store to see what the repository holds. open sets the repository property before it
 * creates the factory and store, and close clears the property, so each test works on its own
 * file.
 */
package com.ralnoro.wadmin.pfd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.graphics.components.pfd.PFDModel;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.WorkTable;

/**
 * Tables and steps of a job on the older process flow diagram, as nodes over their metadata
 * objects joined by links: deleting a link updates the steps' classifier maps in the repository.
 */
class WAPFDLinkTest
{
    @TempDir
    File dir;

    private MdFactory m_factory;
    private MdObjectStore m_store;
    private PFDPanel m_panel;

    @BeforeEach
    void open() throws Exception
    {
        System.setProperty("ralnoro.metadata.repository", new File(dir, "pfd.repos").getPath());
        m_factory = new MdFactory();
        m_store = m_factory.createObjectStore();
        Job job = (Job) object("Load customers", "Job");
        // Every node and link in the tests is constructed with this panel, and the panel's model
        // is what the containsPrimitive checks query.
        m_panel = new PFDPanel(new PFDModel(), job);
    }

    @AfterEach
    void close()
    {
        System.clearProperty("ralnoro.metadata.repository");
    }

    private CMetadata object(String sName, String sType) throws Exception
    {
        // All objects are created in m_store with the same last argument; only the name and the
        // type vary.
        return m_factory.createComplexMetadataObject(m_store, sName, sType, "A5000001");
    }

    /** A step with a classifier map reading the sources and writing the targets. */
    private ClassifierMap step(String sName, CMetadata[] sources, CMetadata[] targets) throws Exception
    {
        // The step and its map share a name. stepNode later reaches the step through
        // map.getSteps(), so it depends on this add making the step findable from the map.
        TransformationStep step = (TransformationStep) object(sName, "TransformationStep");
        ClassifierMap map = (ClassifierMap) object(sName, "ClassifierMap");
        step.getTransformations().add(map);
        map.getClassifierSources().addAll(Arrays.asList(sources));
        map.getClassifierTargets().addAll(Arrays.asList(targets));
        return map;
    }

    private WAPFDTransformNode stepNode(ClassifierMap map, int x) throws Exception
    {
        // Takes the first step that owns the map; step() adds the map to exactly one step.
        TransformationStep step = (TransformationStep) map.getSteps().get(0);
        return new WAPFDTransformNode(new Point(x, 40), new Dimension(90, 60), 0, null, step.getName(),
            new WAPFDTransformNodeModel(step, m_panel), m_panel);
    }

    /** The object as the repository holds it now. */
    private static CMetadata reread(CMetadata object) throws Exception
    {
        // A fresh factory and store, so the object is loaded from the repository by its type and
        // FQID rather than taken from m_store's in-memory objects.
        MdObjectStore store = new MdFactory().createObjectStore();
        return store.getFactory().createComplexMetadataObject(store, null, object.getCMetadataType(), object.getFQID());
    }

    private static ClassifierMap reread(ClassifierMap map) throws Exception
    {
        return (ClassifierMap) reread((CMetadata) map);
    }

    @Test
    void deletingTheLinkFromATableToAStepTakesTheTableOutOfTheStepsSources() throws Exception
    {
        CMetadata customers = object("CUSTOMERS", "PhysicalTable");
        ClassifierMap sort = step("Sort customers", new CMetadata[] { customers }, new CMetadata[0]);
        // Written to the repository before the diagram is built, so later rereads compare against
        // stored state.
        m_store.updatedMetadataAll();

        WAPFDTableNode tableNode = new WAPFDTableNode(new Point(20, 40), new Dimension(90, 60), 0, null, "CUSTOMERS",
            new WAPFDNodeModel(customers), m_panel);
        WAPFDTransformNode sortNode = stepNode(sort, 200);
        // Constructing the link registers it at both ends, as the two list checks that follow
        // show.
        WAPFDLink link = new WAPFDLink(tableNode, sortNode, m_panel);
        assertEquals(Collections.singletonList(link), tableNode.getOutputLinks());
        assertEquals(Collections.singletonList(link), sortNode.getInputLinks());

        ArrayList affected = new ArrayList();
        // delete fills the list with the metadata objects it changed: here only the sort map,
        // whose sources lose CUSTOMERS.
        link.delete(affected);
        assertEquals(Collections.singletonList(sort), affected);
        assertTrue(sortNode.getInputLinks().isEmpty());
        // The link leaves the panel's model, but the table node stays.
        assertFalse(m_panel.getModel().containsPrimitive(link));
        assertTrue(m_panel.getModel().containsPrimitive(tableNode));

        // A second write stores the map's change; the reread map has no sources, while the table
        // itself is still stored under its name.
        m_store.updatedMetadataAll();
        assertTrue(reread(sort).getClassifierSources().isEmpty());
        assertEquals("CUSTOMERS", reread(customers).getName());
    }

    @Test
    void deletingTheLinkFromAWorkTableDeletesTheWorkTableOfTheStepFeedingIt() throws Exception
    {
        CMetadata customers = object("CUSTOMERS", "PhysicalTable");
        WorkTable work = (WorkTable) object("W1", "WorkTable");
        ClassifierMap extract = step("Extract", new CMetadata[] { customers }, new CMetadata[] { work });
        ClassifierMap load = step("Load", new CMetadata[] { work }, new CMetadata[0]);
        m_store.updatedMetadataAll();

        WAPFDTransformNode extractNode = stepNode(extract, 20);
        WAPFDWorkTableNode workNode = new WAPFDWorkTableNode(new Point(150, 40), new Dimension(90, 60), 0, null, "W1",
            new WAPFDNodeModel(work), m_panel);
        WAPFDTransformNode loadNode = stepNode(load, 280);
        // Extract writes W1 and Load reads it; workLink joins Extract to W1, and link joins W1 to
        // Load.
        WAPFDLink workLink = new WAPFDLink(extractNode, workNode, m_panel);
        WAPFDLink link = new WAPFDLink(workNode, loadNode, m_panel);

        ArrayList affected = new ArrayList();
        // Deleting the link out of a work table also removes the work table's node and its
        // incoming link, so neither step is left connected; the affected list holds only the work
        // table.
        link.delete(affected);
        assertEquals(Collections.singletonList(work), affected);
        assertFalse(m_panel.getModel().containsPrimitive(workNode));
        assertFalse(m_panel.getModel().containsPrimitive(workLink));
        assertTrue(extractNode.getOutputLinks().isEmpty());
        assertTrue(loadNode.getInputLinks().isEmpty());

        m_store.updatedMetadataAll();
        assertTrue(reread(extract).getClassifierTargets().isEmpty());
        assertTrue(reread(load).getClassifierSources().isEmpty());
        // The test checks the work table's removal from the repository by its reread name being
        // empty.
        assertEquals("", reread(work).getName());
        // Extract still has CUSTOMERS as its source; the two are compared by FQID because reread
        // builds new objects from a separate store.
        assertEquals(Collections.singletonList(customers.getFQID()), Arrays.asList(
            ((CMetadata) reread(extract).getClassifierSources().get(0)).getFQID()));
    }
}
