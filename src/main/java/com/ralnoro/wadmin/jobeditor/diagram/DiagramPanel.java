/*
 * Keeps a diagram of nodes and links in line with a job model: each event of the job model reaches
 * ModelListener, which refreshes the changed object's nodes and calls synchronizeWithModel to drop
 * nodes of objects that left the job, make nodes for new ones through the adapter factory, rebuild
 * ports and links, and place what is new. The editing actions (delete, linkDrawn, registerTable,
 * replaceTable) change only the job model, inside a compound undoable edit, and then
 * resynchronize, so nodes and links follow the model rather than being edited on their own. The
 * place map and the collapse flag are shared by synchronization, layout reading and node creation.
 * setJobModel must come before any action, since the actions use the job model without a null
 * check. Node places and notes are stored as XML in a named extension of the job and read at the
 * first full load, and run and validate events are moved onto the Swing event thread to set the
 * steps' statuses.
 */
package com.ralnoro.wadmin.jobeditor.diagram;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.ArrayUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDModelEvent;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.components.pfd.PFDViewEvent;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.DiagramNodeAdapterFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.IDataNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.IControlTransformNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.ITransformNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDataTransformNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramStickyNote;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.ITransformNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.AdapterNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.BaseLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.ControlLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.ControlTransformNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.DataLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.DataNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.DataTransformNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.StickyNoteNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.WorkTableNode;
import com.ralnoro.wadmin.run.RunEvent;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.wadmin.run.RunModelEvent;
import com.ralnoro.wadmin.run.RunModelListener;
import com.ralnoro.wadmin.run.RunResults;
import com.ralnoro.wadmin.validate.ValidateEvent;
import com.ralnoro.wadmin.validate.ValidateModel;
import com.ralnoro.wadmin.validate.ValidateModelEvent;
import com.ralnoro.wadmin.validate.ValidateModelListener;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.pfd.WsPFDPanel;

/**
 * The view of a job diagram: it shows the job model's transformations and data objects as nodes
 * joined by links (sources into transformations, transformations into targets), keeps them in
 * step with the model's events, deletes what is selected from the model, holds the sticky notes,
 * lays the nodes out in a flow direction, zooms, and writes and reads the layout (node places
 * and notes) kept with the job in the repository. In run or validate mode the transformation
 * nodes show the status of their step.
 */
public class DiagramPanel extends WsPFDPanel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(DiagramPanel.class);

    /**
     * Keys of the user's preferences in the application defaults file; collapse and physical name
     * read as false when unset.
     */
    private static final String COLLAPSE_KEY = "DiagramPanel.Collapse";
    private static final String INCLUDE_PHYSICAL_NAME_KEY = "DiagramPanel.IncludePhysicalName";
    private static final String STICKY_NOTE_COLOR_KEY = "DiagramPanel.StickyNoteColor";
    /** The name of the job's extension holding the diagram's layout XML. */
    public static final String LAYOUT_EXTENSION = "DiagramLayout";

    /**
     * The job shown; null until setJobModel, and the actions below use it without a check.
     */
    private DesignTimeJobModel m_mdlJob;
    /**
     * One listener instance is kept so setJobModel can remove exactly the one it added when the
     * job model changes.
     */
    private final IModelListener m_lsnrModel = new ModelListener();
    private RunModel m_mdlRun;
    private ValidateModel m_mdlValidate;
    private final RunListener m_lsnrRun = new RunListener();
    private final ValidateListener m_lsnrValidate = new ValidateListener();
    /**
     * Read by updateLayout and written into the saved layout; readLayout can set it from the
     * stored XML without firing a change.
     */
    private String m_sFlowDirection = "Right";
    /**
     * When false, neither a flow direction change nor filling an empty diagram lays the nodes out;
     * new nodes are then placed beside their neighbours.
     */
    private boolean m_bDoLayout = true;
    /**
     * Starts from the user's preference; setCollapse and a read layout change it, and createNode
     * gives its value to each new data transformation node.
     */
    private boolean m_bCollapsed = isUserPreferenceToCollapse();
    /**
     * While true, synchronizeLinks adds control links along the job's control order.
     */
    private boolean m_bControlOrderVisible;
    /**
     * The zoom string last set, kept as given (for example "FitWidth") so it can be reported back,
     * not the scale derived from it.
     */
    private String m_sZoom = "1";
    /** The last place of each object's node, so a node brought back (undo) returns there. */
    private final Map m_mPlaces = new IdentityHashMap();
    /**
     * Made on first use by getConnectionsDialog and reused afterwards.
     */
    private ConnectionsDialog m_dlgConnections;

    public DiagramPanel(DiagramModel model)
    {
        super(model);
        // The instance is not kept: its constructor registers a DropTarget on this panel with
        // itself as the listener.
        new DiagramDropTarget(this);
    }

    public static boolean isUserPreferenceToCollapse()
    {
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(COLLAPSE_KEY, false);
    }

    public static boolean isUserPreferenceToIncludePhysicalName()
    {
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(INCLUDE_PHYSICAL_NAME_KEY, false);
    }

    /** The note style new sticky notes take (yellow unless the user chose another). */
    public static String getUserPreferenceForStickyNoteColor()
    {
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyString(STICKY_NOTE_COLOR_KEY, "NoteStyleYellow");
    }

    public DiagramModel getDiagramModel()
    {
        return (DiagramModel) getModel();
    }

    /** Shows the job model: its nodes are made now and follow the model's changes from here on. */
    public void setJobModel(DesignTimeJobModel mdlJob)
    {
        // The listener leaves the old model first so its later events no longer reshape this
        // diagram.
        if (m_mdlJob != null)
            m_mdlJob.removeModelListener(m_lsnrModel);
        m_mdlJob = mdlJob;
        // The diagram model holds the job model too, so code reaching it through getDiagramModel,
        // such as the drop target, sees the same one.
        getDiagramModel().setObjectModel(mdlJob);
        if (mdlJob != null)
        {
            mdlJob.addModelListener(m_lsnrModel);
            // Nodes are made at once for what the job already holds; after this the listener keeps
            // them current. A null model removes the listener but leaves the nodes as they are.
            synchronizeWithModel();
        }
    }

    public void setRunModel(RunModel mdlRun)
    {
        // Same swap as setJobModel: the old run model stops reporting to this panel before the new
        // one starts.
        if (m_mdlRun != null)
            m_mdlRun.removeListener(m_lsnrRun);
        m_mdlRun = mdlRun;
        if (mdlRun != null)
            mdlRun.addListener(m_lsnrRun);
    }

    public void setValidateModel(ValidateModel mdlValidate)
    {
        if (m_mdlValidate != null)
            m_mdlValidate.removeListener(m_lsnrValidate);
        m_mdlValidate = mdlValidate;
        if (mdlValidate != null)
            mdlValidate.addListener(m_lsnrValidate);
    }

    // ------------------------------------------------------------------ nodes of the model

    /** The diagram nodes of the object. */
    public IDiagramNode[] findNodes(IObject obj)
    {
        // The diagram model hands out a copy of its list, so the array stays valid while nodes are
        // added or removed.
        List l = getDiagramModel().getNodes(obj);
        return (IDiagramNode[]) l.toArray(new IDiagramNode[l.size()]);
    }

    /** Selects the nodes of the object. */
    public void selectNodes(IObject obj)
    {
        List l = getDiagramModel().getNodes(obj);
        // An object without nodes passes an empty array.
        setSelectedPrimitives((PFDPrimitive[]) l.toArray(new PFDPrimitive[l.size()]));
    }

    /** The objects the diagram shows: the job's transformations, its data objects and the work tables. */
    private List getShownObjects()
    {
        // Transformations come first, then the job's data objects, then sources and targets no
        // list holds yet (the work tables); the contains checks keep each object once.
        List l = new ArrayList();
        IJob job = m_mdlJob.getJob();
        l.addAll(job.getTransformsList());
        for (Iterator it = job.getDataObjectsList().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!l.contains(o))
                l.add(o);
        }
        for (Iterator it = job.getTransformsList().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!(o instanceof IDataTransform))
                continue;
            IDataObject[] aTargets = ((IDataTransform) o).getDataTargets();
            for (int i = 0; i < aTargets.length; i++)
                if (!l.contains(aTargets[i]))
                    l.add(aTargets[i]);
            IDataObject[] aSources = ((IDataTransform) o).getDataSources();
            for (int i = 0; i < aSources.length; i++)
                if (!l.contains(aSources[i]))
                    l.add(aSources[i]);
        }
        return l;
    }

    /**
     * Brings the nodes and links in step with the job model: nodes of objects no longer in the
     * job go, objects without a node get one, and the links follow the transformations' sources
     * and targets.
     */
    private void synchronizeWithModel()
    {
        // Nothing to follow before a job model with a job is set.
        if (m_mdlJob == null || m_mdlJob.getJob() == null)
            return;
        List lShown = getShownObjects();
        // Taken before anything is removed: only a diagram that started empty (a first load
        // without a saved layout) gets a full layout below.
        boolean bWasEmpty = getDiagramModel().getNodes().isEmpty();
        // nodes of objects gone
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object node = it.next();
            if (node instanceof IDiagramNode && !lShown.contains(((IDiagramNode) node).getObject()))
            {
                // The node's place is remembered under its object before removal, so if the object
                // returns (an undo of a delete) its new node goes back to the same spot.
                m_mPlaces.put(((IDiagramNode) node).getObject(), ((PFDAbstractNode) node).getSpotLocation(PFDAbstractNode.TOP_LEFT, null));
                getDiagramModel().removePrimitive((PFDPrimitive) node);
            }
        }
        // objects without a node
        List lNew = new ArrayList();
        for (Iterator it = lShown.iterator(); it.hasNext();)
        {
            IObject obj = (IObject) it.next();
            // Objects that already have a node, for instance one read from the saved layout, keep
            // it.
            if (!getDiagramModel().getNodes(obj).isEmpty())
                continue;
            // Null when the adapter factory cannot adapt the object; that object is then simply
            // not shown.
            PFDAbstractNode node = createNode(obj);
            if (node == null)
                continue;
            // A remembered place wins; only nodes with no earlier place are collected, to be
            // placed once the links exist.
            Point pt = (Point) m_mPlaces.get(obj);
            if (pt != null)
                node.setSpotLocation(PFDAbstractNode.TOP_LEFT, pt);
            else
                lNew.add(node);
            getDiagramModel().addPrimitive(node);
        }
        // Ports and links are settled before placing, because placeBesideNeighbours finds a new
        // node's spot through its links.
        synchronizePorts();
        synchronizeLinks();
        if (!lNew.isEmpty())
        {
            // Example: a job opened with no saved layout starts empty, so all its nodes go through
            // updateLayout; a step added later is put beside the table it links to instead of
            // moving every node.
            if (bWasEmpty && m_bDoLayout)
                updateLayout();
            else
                placeBesideNeighbours(lNew);
        }
        revalidate();
        repaint();
    }

    private PFDAbstractNode createNode(IObject obj)
    {
        IDiagramNodeAdapter adapter;
        try
        {
            // The factory signals an object it cannot show by UnsupportedOperationException; it is
            // logged as a warning and the object gets no node.
            adapter = DiagramNodeAdapterFactory.getInstance().createAdapter(obj);
        }
        catch (UnsupportedOperationException ex)
        {
            Workspace.getDefaultLogger().warn(ex.getMessage());
            return null;
        }
        PFDAbstractNode node;
        // The adapter decides the node class: a control step, a data step (which takes the current
        // collapse state), then a work table or another data object by the object's own type.
        if (adapter instanceof IControlTransformNodeAdapter)
            node = new ControlTransformNode((IControlTransformNodeAdapter) adapter);
        else if (adapter instanceof ITransformNodeAdapter)
        {
            node = new DataTransformNode((ITransformNodeAdapter) adapter);
            ((DataTransformNode) node).setCollapsed(m_bCollapsed);
        }
        else if (obj instanceof IWorkTable)
            node = new WorkTableNode((IDataNodeAdapter) adapter);
        else
            node = new DataNode((IDataNodeAdapter) adapter);
        return node;
    }

    /**
     * A transformation node gets the ports its adapter describes now (sources and targets come
     * and go); its links are made again by synchronizeLinks.
     */
    private void synchronizePorts()
    {
        // This AdapterNode serves only to make ports from descriptions; it is not added to the
        // diagram here.
        AdapterNode ports = new AdapterNode();
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!(o instanceof DataTransformNode) || ((IDiagramNode) o).getAdapter() == null)
                continue;
            DataTransformNode node = (DataTransformNode) o;
            IPortDescription[] aIn = node.getAdapter().getInputPortDescriptions();
            IPortDescription[] aOut = node.getAdapter().getOutputPortDescriptions();
            // Only the counts are compared: a node whose port counts still match its adapter keeps
            // its ports and links untouched.
            if (node.getInputPortCount() == aIn.length && node.getOutputPortCount() == aOut.length)
                continue;
            // Links on the old ports are removed first, since they would point to ports the node
            // no longer has; synchronizeLinks makes them again on the new ports.
            for (Iterator itLinks = node.getLinks().iterator(); itLinks.hasNext();)
                getDiagramModel().removePrimitive((PFDPrimitive) itLinks.next());
            node.removeAllInputPorts();
            node.removeAllOutputPorts();
            for (int i = 0; i < aIn.length; i++)
                node.addInputPort(ports.createPort(aIn[i]));
            for (int i = 0; i < aOut.length; i++)
                node.addOutputPort(ports.createPort(aOut[i]));
        }
    }

    /**
     * Each transformation's sources link into it, and it links to each target; while the control
     * order is shown, each step's control port links to the next step's in the job's control order.
     */
    private void synchronizeLinks()
    {
        List lWanted = new ArrayList();
        // Control pairs only while the order is shown; with it hidden the empty array adds none.
        ITransform[] aOrder = m_bControlOrderVisible ? m_mdlJob.getJob().getControlOrderedTransforms() : new ITransform[0];
        // Starting at 1 pairs each step with the one before it: for steps A, B, C the pairs are A
        // to B and B to C, each from output port 0 to input port 0.
        for (int i = 1; i < aOrder.length; i++)
        {
            IDiagramNode nodeFrom = firstNode(aOrder[i - 1]), nodeTo = firstNode(aOrder[i]);
            if (nodeFrom != null && nodeTo != null)
                addWanted(lWanted, nodeFrom.getOutputPort(0), nodeTo.getInputPort(0));
        }
        for (Iterator it = m_mdlJob.getJob().getTransformsList().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!(o instanceof IDataTransform))
                continue;
            IDataTransform xfm = (IDataTransform) o;
            IDiagramNode nodeXfm = firstNode(xfm);
            if (nodeXfm == null)
                continue;
            IDataObject[] aSources = xfm.getDataSources();
            // Ports are looked up by the object on the other end, so a source links from its own
            // port for this transformation into the transformation's port for that source, and
            // targets likewise.
            for (int i = 0; i < aSources.length; i++)
            {
                IDiagramNode nodeSource = firstNode(aSources[i]);
                if (nodeSource != null)
                    addWanted(lWanted, nodeSource.getOutputPort(xfm), nodeXfm.getInputPort(aSources[i]));
            }
            IDataObject[] aTargets = xfm.getDataTargets();
            for (int i = 0; i < aTargets.length; i++)
            {
                IDiagramNode nodeTarget = firstNode(aTargets[i]);
                if (nodeTarget != null)
                    addWanted(lWanted, nodeXfm.getOutputPort(aTargets[i]), nodeTarget.getInputPort(xfm));
            }
        }
        // Existing diagram links are matched to the wanted pairs by port identity: a match stays
        // and is taken off the wanted list so it is not made twice, an unmatched one is removed.
        // Links that are not IDiagramLinks are left alone.
        for (Iterator it = getDiagramModel().getLinks().iterator(); it.hasNext();)
        {
            PFDLink link = (PFDLink) it.next();
            if (!(link instanceof IDiagramLink))
                continue;
            // findPair hands back the stored array itself, which the remove below needs, since
            // arrays are equal only to themselves.
            PFDPort[] pair = findPair(lWanted, link.getFromPort(), link.getToPort());
            if (pair == null)
                getDiagramModel().removePrimitive(link);
            else
                lWanted.remove(pair);
        }
        for (Iterator it = lWanted.iterator(); it.hasNext();)
        {
            PFDPort[] pair = (PFDPort[]) it.next();
            // A pair starting at a control port gets a control link, any other a data link.
            BaseLink link = pair[0].isControl() ? (BaseLink) new ControlLink() : new DataLink();
            // The link's validation is off while its ports are set, so a connection the model
            // already holds is joined as is; the finally turns it back on even when setting a port
            // throws.
            link.setLinkSupportedValidation(false);
            try
            {
                link.setFromPort(pair[0]);
                link.setToPort(pair[1]);
                getDiagramModel().addPrimitive(link);
            }
            catch (Exception ex)
            {
                // A pair that cannot be joined is only logged at debug level; the other pairs are
                // still made.
                Workspace.getDefaultLogger().debug("Link not shown: " + ex.getMessage());
            }
            finally
            {
                link.setLinkSupportedValidation(true);
            }
        }
    }

    private static void addWanted(List lWanted, PFDPort from, PFDPort to)
    {
        // A missing port on either end, when the node has none for that object, means no pair.
        if (from != null && to != null)
            lWanted.add(new PFDPort[] { from, to });
    }

    private static PFDPort[] findPair(List lPairs, PFDPort from, PFDPort to)
    {
        for (Iterator it = lPairs.iterator(); it.hasNext();)
        {
            PFDPort[] pair = (PFDPort[]) it.next();
            if (pair[0] == from && pair[1] == to)
                return pair;
        }
        return null;
    }

    private IDiagramNode firstNode(IObject obj)
    {
        List l = getDiagramModel().getNodes(obj);
        // Only the first node counts for links and replacement; a table shown as several nodes
        // links from the first one.
        return l.isEmpty() ? null : (IDiagramNode) l.get(0);
    }

    /** New nodes go beside a node they are linked to, else below the others. */
    private void placeBesideNeighbours(List lNew)
    {
        for (Iterator it = lNew.iterator(); it.hasNext();)
        {
            PFDAbstractNode node = (PFDAbstractNode) it.next();
            // The first linked neighbour that is not itself new decides; new neighbours are
            // skipped because they have no place yet.
            Point pt = null;
            for (Iterator itLinks = node.getLinks().iterator(); itLinks.hasNext() && pt == null;)
            {
                PFDLink link = (PFDLink) itLinks.next();
                PFDAbstractNode other = link.getFromNode() == node ? link.getToNode() : link.getFromNode();
                if (other != null && !lNew.contains(other))
                {
                    pt = other.getSpotLocation(PFDAbstractNode.TOP_LEFT, null);
                    // A node that feeds its neighbour goes 180 left of it, one fed by it 180
                    // right: with the neighbour at (400, 100) a source lands at (220, 100) and a
                    // target at (580, 100).
                    pt.translate(link.getFromNode() == node ? -180 : 180, 0);
                }
            }
            if (pt == null)
                pt = new Point(40, getDiagramBounds().y + getDiagramBounds().height + 40);
            // Both coordinates are kept at 10 or more, so (-60, 5) becomes (10, 10).
            node.setSpotLocation(PFDAbstractNode.TOP_LEFT, new Point(Math.max(pt.x, 10), Math.max(pt.y, 10)));
        }
    }

    // ------------------------------------------------------------------ editing

    /**
     * Deletes the selection from the job as one undoable step: a transformation leaves the job,
     * a data object leaves the transformations it feeds or receives and the job, a link ends
     * its source or target connection, and a sticky note leaves the diagram.
     */
    public void delete()
    {
        PFDPrimitive[] aPrims = getSelectedPrimitives();
        IJob job = m_mdlJob.getJob();
        // All model edits of the selection form one compound undoable step; the finally closes it
        // even when an edit throws.
        m_mdlJob.startCompoundUndoable();
        try
        {
            for (int i = 0; i < aPrims.length; i++)
            {
                PFDPrimitive prim = aPrims[i];
                if (prim instanceof IDiagramNode)
                {
                    IObject obj = ((IDiagramNode) prim).getObject();
                    // Removing a step from the transforms list is the whole model change;
                    // synchronizeWithModel below then removes its node and its links.
                    if (obj instanceof ITransform)
                        job.getTransformsList().remove(obj);
                    else if (obj instanceof IDataObject)
                    {
                        // A data object is first taken out of each transformation that reads or
                        // writes it, walking a copy of the transforms list, and only then out of
                        // the job's data objects.
                        for (Iterator it = new ArrayList(job.getTransformsList()).iterator(); it.hasNext();)
                        {
                            Object o = it.next();
                            if (!(o instanceof IDataTransform))
                                continue;
                            IDataTransform xfm = (IDataTransform) o;
                            if (xfm.containsInDataSources((IDataObject) obj))
                                xfm.removeDataSource((IDataObject) obj);
                            if (xfm.containsInDataTargets((IDataObject) obj))
                                xfm.removeDataTarget((IDataObject) obj);
                        }
                        job.getDataObjectsList().remove(obj);
                    }
                }
                else if (prim instanceof PFDLink)
                {
                    PFDLink link = (PFDLink) prim;
                    // Ends that are not IDiagramNodes count as null, so only a link between a data
                    // object and a transformation changes the model.
                    IObject from = link.getFromNode() instanceof IDiagramNode ? ((IDiagramNode) link.getFromNode()).getObject() : null;
                    IObject to = link.getToNode() instanceof IDiagramNode ? ((IDiagramNode) link.getToNode()).getObject() : null;
                    // Data into a step ends a source, a step into data ends a target; any other
                    // link, such as one between two steps, is only removed from the diagram.
                    if (to instanceof IDataTransform && from instanceof IDataObject)
                        ((IDataTransform) to).removeDataSource((IDataObject) from);
                    else if (from instanceof IDataTransform && to instanceof IDataObject)
                        ((IDataTransform) from).removeDataTarget((IDataObject) to);
                    else
                        getDiagramModel().removePrimitive(link);
                }
                else if (prim instanceof IDiagramStickyNote)
                    getDiagramModel().removePrimitive(prim);
            }
        }
        finally
        {
            m_mdlJob.endCompoundUndoable();
        }
        // The view is brought in line after the compound edit is closed, removing the nodes and
        // links whose objects left the model.
        synchronizeWithModel();
    }

    /**
     * A link the user drew joins the model: the table becomes a source or target of the
     * transformation through the transformation's adapter, and the link then follows the model.
     */
    protected void linkDrawn(PFDPort from, PFDPort to)
    {
        // Ports on nodes that are not IDiagramNodes make no model connection.
        IDiagramNode nodeFrom = from.getNode() instanceof IDiagramNode ? (IDiagramNode) from.getNode() : null;
        IDiagramNode nodeTo = to.getNode() instanceof IDiagramNode ? (IDiagramNode) to.getNode() : null;
        if (nodeFrom == null || nodeTo == null)
            return;
        int iFrom = nodeFrom.getOutputPortIndex(from);
        int iTo = nodeTo.getInputPortIndex(to);
        IObject objFrom = nodeFrom.getObject();
        IObject objTo = nodeTo.getObject();
        // Both ends must accept: the receiving node for its input port index and the sending node
        // for its output port index.
        if (!nodeTo.getAdapter().isValidConnectToInput(objFrom, iTo) || !nodeFrom.getAdapter().isValidConnectToOutput(objTo, iFrom))
        {
            // The message shown is the input side's reason, else the output side's, else the
            // bundle's general text.
            String sMessage = nodeTo.getAdapter().getInvalidConnectInputMessage(objFrom, iTo);
            if (sMessage == null)
                sMessage = nodeFrom.getAdapter().getInvalidConnectOutputMessage(objTo, iFrom);
            JOptionPane.showMessageDialog(this, sMessage != null ? sMessage : bundle.getString("DiagramPanel.InvalidLink.txt"),
                                          bundle.getString("DiagramPanel.Link.Title.txt"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        m_mdlJob.startCompoundUndoable();
        try
        {
            // The connection is made through the transformation's adapter: its input when a table
            // feeds it, its output when it feeds a table. When neither end is a transformation the
            // model does not change.
            if (objTo instanceof ITransform)
                nodeTo.getAdapter().connectToInput(objFrom, iTo);
            else if (objFrom instanceof ITransform)
                nodeFrom.getAdapter().connectToOutput(objTo, iFrom);
        }
        finally
        {
            m_mdlJob.endCompoundUndoable();
        }
        // The links are then rebuilt from the model, so the link shown is the one the model now
        // holds.
        synchronizeWithModel();
    }

    /** Puts the note on the diagram at the point (model coordinates). */
    public void addStickyNote(IDiagramStickyNote note, Point pt)
    {
        PFDAbstractNode node = (PFDAbstractNode) note;
        // The note's top-left corner goes to the point, and the note becomes the only selection.
        node.setSpotLocation(PFDAbstractNode.TOP_LEFT, pt);
        getDiagramModel().addPrimitive(node);
        setSelectedPrimitives(new PFDPrimitive[] { node });
    }

    public void closeStickyNote()
    {
        IDiagramStickyNote note = getSelectedStickyNote();
        if (note != null)
            note.setCollapsed(true);
    }

    public void openStickyNote()
    {
        IDiagramStickyNote note = getSelectedStickyNote();
        if (note != null)
            note.setCollapsed(false);
    }

    private IDiagramStickyNote getSelectedStickyNote()
    {
        PFDPrimitive[] a = getSelectedPrimitives();
        // Only a selection of exactly one sticky note counts; several primitives or another kind
        // give null, and the open and close actions then do nothing.
        return a.length == 1 && a[0] instanceof IDiagramStickyNote ? (IDiagramStickyNote) a[0] : null;
    }

    /** A double click on a sticky note edits its text; other nodes run their default action. */
    protected void primitiveDoubleClicked(PFDPrimitive prim)
    {
        if (prim instanceof StickyNoteNode)
        {
            StickyNoteNode note = (StickyNoteNode) prim;
            note.setCollapsed(false);
            // The note's own text pane is put in the modal dialog, so typing edits the note
            // itself; the code below runs once the dialog is closed.
            JScrollPane scroll = new JScrollPane(note.getTextPane());
            scroll.setPreferredSize(new Dimension(300, 150));
            JOptionPane.showMessageDialog(this, scroll, bundle.getString("DiagramPanel.StickyNote.Title.txt"), JOptionPane.PLAIN_MESSAGE);
            // the note records the text edit when its pane loses the focus
            note.getTextPane().transferFocus();
            // A property change for "text" is announced so listeners of the diagram model learn of
            // the edited note.
            getDiagramModel().fireModelChanged(PFDModelEvent.PROPERTY_CHANGED, note, "text");
            repaint();
            return;
        }
        super.primitiveDoubleClicked(prim);
    }

    /**
     * Registers the selected work table: a physical table of the name and library the user gives,
     * with the work table's columns, is saved to the repository and takes the work table's place
     * in the steps that write and read it, as one undoable edit. An empty name is refused.
     */
    public void registerTable()
    {
        // The selected node's object is taken as the work table whose columns are copied.
        ITable work = getSelectedTable();
        final WATextField txtName = new WATextField(20);
        MdObjectStore store = null;
        try
        {
            store = Workspace.getMdFactory().createObjectStore();
            List lNames = new ArrayList();
            // Libraries come back in the same order as their names, so the combo box index picks
            // the matching repository object below.
            List lLibraries = readRepositoryObjects(store, "SASLibrary", lNames);
            JComboBox cmbLibrary = new JComboBox(lNames.toArray());
            WAPanel pnl = new WAPanel()
            {
                public boolean validateData()
                {
                    // Names that are empty or only spaces are refused with a warning.
                    if (txtName.getText().trim().length() > 0)
                        return true;
                    MessageUtil.displayMessage(bundle.getString("DiagramPanel.RegisterTable.NoName.txt"), JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            };
            pnl.setLayout(new GridLayout(0, 2, 5, 5));
            pnl.add(new JLabel(bundle.getString("DiagramPanel.RegisterTable.Name.txt")));
            pnl.add(txtName);
            pnl.add(new JLabel(bundle.getString("DiagramPanel.RegisterTable.Library.txt")));
            pnl.add(cmbLibrary);
            // Cancel, or OK with no library chosen, ends here; the finally still disposes the
            // store.
            if (!showDialog(pnl, "DiagramPanel.RegisterTable.Title.txt") || cmbLibrary.getSelectedIndex() < 0)
                return;
            m_mdlJob.startCompoundUndoable();
            try
            {
                IPhysicalTable table = m_mdlJob.getObjectFactory().createNewPhysicalTable(m_mdlJob.getJob().getID());
                table.setName(txtName.getText().trim());
                // The physical table name is set to the same trimmed name the table gets.
                table.setSASTableName(table.getName());
                table.setLibrary((ILibrary) loadObject((Root) lLibraries.get(cmbLibrary.getSelectedIndex())));
                // Each column of the work table is copied into a column made for the new table's
                // ID and added to the new table.
                IColumn[] aColumns = work.getColumns();
                for (int i = 0; i < aColumns.length; i++)
                {
                    IColumn col = m_mdlJob.getObjectFactory().createNewColumn(table.getID());
                    aColumns[i].copy(col);
                    table.addColumn(col);
                }
                // The table is saved to the repository before it takes the work table's place, so
                // the steps then refer to a stored table.
                m_mdlJob.saveToOMR(table, Workspace.getMdFactory());
                replace(work, table);
            }
            finally
            {
                m_mdlJob.endCompoundUndoable();
            }
        }
        catch (Exception ex)
        {
            showError(ex);
        }
        finally
        {
            // The store that listed the libraries is disposed on every path, cancel and errors
            // included.
            dispose(store);
        }
    }

    /**
     * Replaces the selected table by a repository table the user chooses: it takes the old one's
     * place in every step of the job that reads or writes it, as one undoable edit.
     */
    public void replaceTable()
    {
        MdObjectStore store = null;
        try
        {
            store = Workspace.getMdFactory().createObjectStore();
            List lNames = new ArrayList();
            // Only objects of exactly the PhysicalTable type are read; their names fill the
            // single-choice list in the same order.
            List lTables = readRepositoryObjects(store, "PhysicalTable", lNames);
            JList lstTables = new JList(lNames.toArray());
            lstTables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            WAPanel pnl = new WAPanel();
            pnl.setLayout(new BorderLayout());
            pnl.add(new JScrollPane(lstTables));
            // With OK and a row chosen, the repository table is read into the job model, or taken
            // from it when already there, and replaces the selected table.
            if (showDialog(pnl, "DiagramPanel.Replace.Title.txt") && lstTables.getSelectedIndex() >= 0)
                replace(getSelectedTable(), (ITable) loadObject((Root) lTables.get(lstTables.getSelectedIndex())));
        }
        catch (Exception ex)
        {
            showError(ex);
        }
        finally
        {
            dispose(store);
        }
    }

    private ITable getSelectedTable()
    {
        PFDPrimitive[] a = getSelectedPrimitives();
        // Null unless exactly one diagram node is selected; that node's object is taken as the
        // table.
        return a.length == 1 && a[0] instanceof IDiagramNode ? (ITable) ((IDiagramNode) a[0]).getObject() : null;
    }

    /** The repository's objects of the type; their names, a table's with its library, go to lNames. */
    private static List readRepositoryObjects(MdObjectStore store, String sType, List lNames) throws MdException, RemoteException
    {
        List l = new ArrayList();
        // The objects of the type are listed from the workspace's default repository.
        for (Iterator it = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(store,
                 Workspace.getWorkspace().getDefaultRepository().getFQID(), sType, 0, null).iterator(); it.hasNext();)
        {
            CMetadata mdo = (CMetadata) it.next();
            // objects of a subtype (the work tables among the tables) are left out
            if (!sType.equals(mdo.getCMetadataType()))
                continue;
            l.add(mdo);
            RelationalSchema lib = mdo instanceof DataTable ? ((DataTable) mdo).getTablePackage() : null;
            // A table with a library shows through the bundle's format with both names; other
            // objects show their name alone.
            lNames.add(lib != null ? bundle.formatString("DiagramPanel.Replace.Table.fmt", mdo.getName(), lib.getName()) : mdo.getName());
        }
        return l;
    }

    /** Shows the panel in a modal OK/Cancel dialog with the title of the key; true after OK. */
    private boolean showDialog(WAPanel pnl, String sTitleKey)
    {
        WAStandardDialog dlg = new WAStandardDialog(SwingUtilities.getWindowAncestor(this), bundle.getString(sTitleKey), true, pnl);
        dlg.show();
        // Only the OK return value counts; any other gives false.
        return dlg.getReturnValue() == WAStandardDialog.OK_OPTION;
    }

    /** The job model's object of the repository object, read into the model when it holds none. */
    private IObject loadObject(Root mdo) throws MdException, RemoteException
    {
        // An object the job model already holds under the repository ID is reused, so a table
        // already in the job is not loaded a second time.
        IObject obj = m_mdlJob.getObject(mdo.getFQID());
        if (obj == null)
        {
            // Otherwise it is made from the repository object by the job model's factory and its
            // details loaded through the metadata factory.
            obj = m_mdlJob.getObjectFactory().createObjectFromOMRObject(mdo);
            m_mdlJob.loadFromOMR((IOMRPersistable) obj, Workspace.getMdFactory());
        }
        return obj;
    }

    /**
     * Puts the new table in the old one's place, at its node's place: in the steps that read it
     * (replaceSourceTable) or write it (replaceTargetTable) and among the job's tables; one
     * undoable edit.
     */
    private void replace(ITable oldTable, ITable newTable)
    {
        IJob job = m_mdlJob.getJob();
        IDiagramNode node = firstNode(oldTable);
        // The old node's place is filed under the new table; synchronizeWithModel then puts the
        // new table's node exactly there.
        if (node != null)
            m_mPlaces.put(newTable, ((PFDAbstractNode) node).getSpotLocation(PFDAbstractNode.TOP_LEFT, null));
        m_mdlJob.startCompoundUndoable();
        try
        {
            for (Iterator it = new ArrayList(job.getTransformsList()).iterator(); it.hasNext();)
            {
                Object o = it.next();
                if (!(o instanceof IDataTransform))
                    continue;
                IDataTransform xfm = (IDataTransform) o;
                // The port indexes the old table holds on the step's node are passed on, so the
                // new table takes the same ports: a table read through input ports 0 and 2 is
                // replaced in both.
                IDataTransformNode nodeXfm = (IDataTransformNode) firstNode(xfm);
                if (xfm.containsInDataSources(oldTable))
                    xfm.replaceSourceTable(oldTable, newTable, ArrayUtils.toObject(nodeXfm.getInputPortIndexes(oldTable)));
                if (xfm.containsInDataTargets(oldTable))
                    xfm.replaceTargetTable(oldTable, newTable, ArrayUtils.toObject(nodeXfm.getOutputPortIndexes(oldTable)));
            }
            List lTables = job.getDataObjectsList();
            // The new table takes the old one's position in the job's data objects; if the old one
            // was not listed (index -1) it goes at the end, and if the new one is already listed
            // it is not added again.
            int index = lTables.indexOf(oldTable);
            lTables.remove(oldTable);
            if (!lTables.contains(newTable))
                lTables.add(index < 0 ? lTables.size() : index, newTable);
        }
        finally
        {
            m_mdlJob.endCompoundUndoable();
        }
        synchronizeWithModel();
    }

    private static void showError(Exception ex)
    {
        // Also used when registering a table fails, with the same log text; the user sees the
        // exception's localized message or, lacking one, its toString.
        Workspace.getDefaultLogger().error("The table could not be replaced", ex);
        MessageUtil.displayMessage(ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString(), JOptionPane.ERROR_MESSAGE);
    }

    private static void dispose(MdObjectStore store)
    {
        try
        {
            // A store that was never created (null) is skipped, and a RemoteException on dispose
            // is ignored so the finally blocks calling this do not throw a new error.
            if (store != null)
                store.dispose();
        }
        catch (RemoteException ex)
        {
            // nothing held
        }
    }

    public ConnectionsDialog getConnectionsDialog()
    {
        // Made once; the same dialog object serves every later call.
        if (m_dlgConnections == null)
            m_dlgConnections = new ConnectionsDialog();
        return m_dlgConnections;
    }

    /** Shows the connections (sources and targets) of the selected node's object. */
    public void showConnectionsDialog()
    {
        getConnectionsDialog().show();
    }

    /** The connections of the selected node's object: what feeds it and what it feeds. */
    public class ConnectionsDialog
    {
        private String m_sHelpTopic;

        public void setSASJavaHelp(SASJavaHelp help, String sProduct, String sTopic)
        {
            m_sHelpTopic = sTopic;
        }

        public void show()
        {
            PFDPrimitive[] a = getSelectedPrimitives();
            // Acts only on a single selected node; otherwise no dialog appears.
            if (a.length != 1 || !(a[0] instanceof PFDAbstractNode))
                return;
            StringBuffer sb = new StringBuffer();
            for (Iterator it = ((PFDAbstractNode) a[0]).getLinks().iterator(); it.hasNext();)
            {
                PFDLink link = (PFDLink) it.next();
                // A link ending at this node is an input; any other link of the node is an output,
                // each naming the node on its other end.
                boolean bInput = link.getToNode() == a[0];
                PFDAbstractNode other = bInput ? link.getFromNode() : link.getToNode();
                sb.append(bundle.formatString(bInput ? "DiagramPanel.Connections.Input.fmt" : "DiagramPanel.Connections.Output.fmt",
                                              other != null ? other.getName() : "")).append('\n');
            }
            // With no links the bundle's "none" text is shown instead of an empty message.
            JOptionPane.showMessageDialog(DiagramPanel.this, sb.length() > 0 ? sb.toString() : bundle.getString("DiagramPanel.Connections.None.txt"),
                                          bundle.getString("DiagramPanel.Connections.Title.txt"), JOptionPane.PLAIN_MESSAGE);
        }
    }

    // ------------------------------------------------------------------ view

    /** "Right" (left to right), "Down" (top to bottom) or "Up" (bottom to top). */
    public String getFlowDirection()
    {
        return m_sFlowDirection;
    }

    /** Sets the flow direction; a change lays the nodes out anew (while layout is on) and is announced. */
    public void setFlowDirection(String sFlowDirection)
    {
        // Null or the current direction changes nothing: no layout and no event.
        if (sFlowDirection == null || sFlowDirection.equals(m_sFlowDirection))
            return;
        m_sFlowDirection = sFlowDirection;
        if (m_bDoLayout)
        {
            updateLayout();
        }
        // The event goes out even when automatic layout is off, so listeners learn of the new
        // direction either way.
        getDiagramModel().fireModelChanged(PFDModelEvent.FLOW_DIRECTION_CHANGED, null, sFlowDirection);
    }

    public void setDoLayout(boolean bDoLayout)
    {
        m_bDoLayout = bDoLayout;
    }

    /**
     * Lays the nodes out in the flow direction: each node one step after the nodes that feed it
     * (a column, or a row for the vertical directions), the nodes of a step side by side.
     */
    public void updateLayout()
    {
        // Only IDiagramNodes are laid out; other primitives keep their places.
        List lNodes = new ArrayList();
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof IDiagramNode)
                lNodes.add(o);
        }
        Map mRank = new HashMap();
        // A node's rank is one more than the highest rank among nodes linked into it, or 0 without
        // one, settled by repeated passes: for table A into step T into table B, A gets 0, T 1 and
        // B 2 whatever their list order. As many passes as nodes suffice for any chain, and the
        // cap also ends the loop when links form a cycle.
        for (int iPass = 0; iPass < lNodes.size(); iPass++)
        {
            boolean bChanged = false;
            for (Iterator it = lNodes.iterator(); it.hasNext();)
            {
                PFDAbstractNode node = (PFDAbstractNode) it.next();
                int iRank = 0;
                for (Iterator itLinks = node.getLinks().iterator(); itLinks.hasNext();)
                {
                    PFDLink link = (PFDLink) itLinks.next();
                    // Only feeding nodes that already have a rank count; one outside the laid-out
                    // nodes never raises the rank.
                    if (link.getToNode() == node && link.getFromNode() != null && mRank.containsKey(link.getFromNode()))
                        iRank = Math.max(iRank, ((Integer) mRank.get(link.getFromNode())).intValue() + 1);
                }
                Integer old = (Integer) mRank.put(node, Integer.valueOf(iRank));
                bChanged |= old == null || old.intValue() != iRank;
            }
            // A pass that changed no rank means the ranks are settled.
            if (!bChanged)
                break;
        }
        Map mCount = new HashMap();
        int iMaxRank = 0;
        for (Iterator it = mRank.values().iterator(); it.hasNext();)
            iMaxRank = Math.max(iMaxRank, ((Integer) it.next()).intValue());
        for (Iterator it = lNodes.iterator(); it.hasNext();)
        {
            PFDAbstractNode node = (PFDAbstractNode) it.next();
            Integer rank = (Integer) mRank.get(node);
            Integer count = (Integer) mCount.get(rank);
            // Nodes of one rank take slots 0, 1, 2 in list order, side by side across the flow.
            int iSlot = count == null ? 0 : count.intValue();
            mCount.put(rank, Integer.valueOf(iSlot + 1));
            int iStep = rank.intValue();
            Point pt;
            // Down: rank 2, slot 1 lands at (220, 280). Up reverses the rows: with highest rank 3,
            // rank 1 slot 0 lands at (40, 280). Right, or any other direction string: rank 2, slot
            // 1 lands at (440, 150).
            if ("Down".equals(m_sFlowDirection))
                pt = new Point(40 + iSlot * 180, 40 + iStep * 120);
            else if ("Up".equals(m_sFlowDirection))
                pt = new Point(40 + iSlot * 180, 40 + (iMaxRank - iStep) * 120);
            else
                pt = new Point(40 + iStep * 200, 40 + iSlot * 110);
            node.setSpotLocation(PFDAbstractNode.TOP_LEFT, pt);
        }
        revalidate();
        repaint();
        // The view event carries the direction the layout used.
        fireViewChanged(PFDViewEvent.LAYOUT, m_sFlowDirection);
    }

    /** The zoom: "2.0", "1.5", "1", ".75", ".5", ".25", ".1", "FitWidth", "FitHeight", "FitBoth" or a scale. */
    public String getZoom()
    {
        return m_sZoom;
    }

    public void setZoom(String sZoom)
    {
        double dScale;
        java.awt.Rectangle r = getDiagramBounds();
        Dimension size = getParent() != null ? getParent().getSize() : getSize();
        // The scale that fits the diagram plus a 40 margin: a width of 800 with bounds at x 0 and
        // width 760 gives 800 / 800 = 1.0; a size of 0, before the panel is shown, gives 1.
        double dWidth = size.width > 0 ? size.width / (double) (r.x + r.width + 40) : 1;
        double dHeight = size.height > 0 ? size.height / (double) (r.y + r.height + 40) : 1;
        // FitBoth takes the smaller of the two scales so both directions fit.
        if ("FitWidth".equals(sZoom))
            dScale = dWidth;
        else if ("FitHeight".equals(sZoom))
            dScale = dHeight;
        else if ("FitBoth".equals(sZoom))
            dScale = Math.min(dWidth, dHeight);
        else
            dScale = Double.parseDouble(sZoom);
        // Any other text is parsed as a number (".75" gives 0.75); text that is no number throws
        // before the zoom string changes.
        m_sZoom = sZoom;
        setScale(dScale);
    }

    /** Collapses (or expands) every transformation node; new ones follow. */
    public void setCollapse(boolean bCollapse)
    {
        // Stored so nodes made later by createNode follow the same state.
        m_bCollapsed = bCollapse;
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof DataTransformNode)
                ((DataTransformNode) o).setCollapsed(bCollapse);
        }
        repaint();
    }

    public boolean isCollapsed()
    {
        return m_bCollapsed;
    }

    /** Shows (or hides) the control links of the steps' order. */
    public void setControlOrderVisible(boolean bVisible)
    {
        m_bControlOrderVisible = bVisible;
        // Resynchronizing adds or removes the control links to match.
        synchronizeWithModel();
    }

    public boolean isControlOrderVisible()
    {
        return m_bControlOrderVisible;
    }

    /** Puts the transformation nodes in design (0), run (1) or validate (2) mode. */
    public void setModeOnTransformNodes(int eMode)
    {
        // Applies to every ITransformNode, data and control steps alike.
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof ITransformNode)
                ((ITransformNode) o).setMode(eMode);
        }
        repaint();
    }

    // ------------------------------------------------------------------ layout in the repository

    /**
     * Writes the layout (each node's place, the notes, the flow direction) to the job's layout
     * extension in the repository.
     */
    public void save() throws MdException, RemoteException
    {
        // The layout XML: a FlowDirection element and, inside Nodes, each node's and each note's
        // own XML; primitives that are neither write nothing.
        StringBuffer sb = new StringBuffer("<Diagram><FlowDirection>").append(m_sFlowDirection).append("</FlowDirection><Nodes>");
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            String sXML = o instanceof IDiagramNode ? ((IDiagramNode) o).writeToXML(m_mdlJob)
                        : o instanceof IDiagramStickyNote ? ((IDiagramStickyNote) o).writeToXML(m_mdlJob) : null;
            if (sXML != null)
                sb.append(sXML);
        }
        sb.append("</Nodes></Diagram>");
        MdFactory factory = Workspace.getMdFactory();
        MdObjectStore store = factory.createObjectStore();
        try
        {
            // The job is read from the repository by its ID into a store of its own.
            Root mdoJob = (Root) factory.createComplexMetadataObject(store, null, "Job", m_mdlJob.getJob().getID());
            Extension ext = findLayoutExtension(mdoJob);
            // Without a layout extension one is made, named LAYOUT_EXTENSION and added to the job;
            // the first eight characters of the job's ID are passed when it is created.
            if (ext == null)
            {
                ext = (Extension) factory.createComplexMetadataObject(store, LAYOUT_EXTENSION, "Extension", m_mdlJob.getJob().getID().substring(0, 8));
                ext.setName(LAYOUT_EXTENSION);
                mdoJob.getExtensions().add(ext);
            }
            // The whole layout replaces the previous value; updatedMetadataAll writes the store's
            // changes and the finally disposes the store even on failure, while errors reach the
            // caller.
            ext.setValue(sb.toString());
            store.updatedMetadataAll();
        }
        finally
        {
            store.dispose();
        }
    }

    private static Extension findLayoutExtension(Root mdoJob) throws RemoteException
    {
        AssociationList l = mdoJob.getExtensions();
        // The first extension named LAYOUT_EXTENSION wins; null when the job has none.
        for (int i = 0; i < l.size(); i++)
        {
            Extension ext = (Extension) l.get(i);
            if (LAYOUT_EXTENSION.equals(ext.getName()))
                return ext;
        }
        return null;
    }

    /** Reads the layout saved with the job: nodes at their places, the notes, the flow direction. */
    private void readLayout()
    {
        String sXML;
        MdObjectStore store = null;
        try
        {
            MdFactory factory = Workspace.getMdFactory();
            store = factory.createObjectStore();
            Root mdoJob = (Root) factory.createComplexMetadataObject(store, null, "Job", m_mdlJob.getJob().getID());
            Extension ext = findLayoutExtension(mdoJob);
            sXML = ext != null ? ext.getValue() : null;
        }
        catch (Exception ex)
        {
            // A job that cannot be read just has no layout: logged at debug level, nothing
            // changes.
            Workspace.getDefaultLogger().debug("No diagram layout: " + ex);
            return;
        }
        finally
        {
            dispose(store);
        }
        // Null or empty text means nothing was saved; the nodes then come from
        // synchronizeWithModel alone.
        if (sXML == null || sXML.length() == 0)
            return;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The parser refuses any DOCTYPE declaration and does not expand entity references, so
            // the stored text is read only as the plain elements this method expects.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            Element root = dbf.newDocumentBuilder()
                .parse(new InputSource(new StringReader(sXML))).getDocumentElement();
            NodeList lFlow = root.getElementsByTagName("FlowDirection");
            // The direction is set directly, with no layout and no event.
            if (lFlow.getLength() > 0)
                m_sFlowDirection = lFlow.item(0).getTextContent();
            // Each element under Nodes is one node; its child elements become parallel lists of
            // names and text values for the node's layout constructor.
            NodeList lNodes = root.getElementsByTagName("Nodes").item(0).getChildNodes();
            for (int i = 0; i < lNodes.getLength(); i++)
            {
                if (!(lNodes.item(i) instanceof Element))
                    continue;
                Element el = (Element) lNodes.item(i);
                List lAttrs = new ArrayList();
                List lValues = new ArrayList();
                for (Node child = el.getFirstChild(); child != null; child = child.getNextSibling())
                    if (child instanceof Element)
                    {
                        lAttrs.add(child.getNodeName());
                        lValues.add(child.getTextContent());
                    }
                PFDAbstractNode node = createNodeFromXML(el.getNodeName(), lAttrs, lValues);
                if (node == null)
                    continue;
                if (node instanceof IDiagramNode)
                {
                    IObject obj = ((IDiagramNode) node).getObject();
                    // A node whose object is missing (null) or already shown is dropped, so
                    // reading never shows an object twice.
                    if (obj == null || !getDiagramModel().getNodes(obj).isEmpty())
                        continue;
                    // The collapse state follows the data transformation nodes read, the last one
                    // deciding, and createNode then uses it for new nodes.
                    if (node instanceof DataTransformNode)
                        m_bCollapsed = ((DataTransformNode) node).isCollapsed();
                }
                // Nodes are added without resynchronizing; the caller runs synchronizeWithModel
                // next, which adds ports, links and whatever the layout lacks.
                getDiagramModel().addPrimitive(node);
            }
        }
        catch (Exception ex)
        {
            // A layout that cannot be parsed is logged; nodes added before the error stay.
            Workspace.getDefaultLogger().error("The diagram layout could not be read", ex);
        }
    }

    /** The node of the layout element, made through the nodes' own layout constructors. */
    private PFDAbstractNode createNodeFromXML(String sElement, List lAttrs, List lValues)
    {
        PFDAbstractNode node = null;
        // The element name selects the node class; an unknown name gives null and the caller skips
        // the element.
        if ("DataTransformNode".equals(sElement))
            node = new DataTransformNode(lAttrs, lValues, m_mdlJob) { };
        else if ("ControlTransformNode".equals(sElement))
            node = new ControlTransformNode(lAttrs, lValues, m_mdlJob) { };
        else if ("WorkTableNode".equals(sElement))
            node = new WorkTableNode(lAttrs, lValues, m_mdlJob) { };
        else if ("DataNode".equals(sElement))
            node = new DataNode(lAttrs, lValues, m_mdlJob) { };
        else if ("StickyNote".equals(sElement) || "StickyNoteNode".equals(sElement))
            return new StickyNoteNode(lAttrs, lValues) { };
        // A job node without an adapter is dropped; notes return earlier and are not checked.
        if (node instanceof IDiagramNode && ((IDiagramNode) node).getAdapter() == null)
            return null;
        return node;
    }

    // ------------------------------------------------------------------ listeners

    private class ModelListener implements IModelListener
    {
        public void modelChanged(ModelEvent ev)
        {
            String sType = ev.getType();
            if ("ModelController:UnknownChanges".equals(sType))
            {
                // after a load: the saved layout first, then whatever it does not hold
                if (getDiagramModel().getNodes().isEmpty())
                    readLayout();
                // Synchronizing after the layout adds nodes for objects the layout did not hold
                // and drops those whose objects are gone.
                synchronizeWithModel();
                // Every node is refreshed, since this event names no single object.
                refreshNodes();
                return;
            }
            // Other events name at most one object; its nodes are refreshed, transformation nodes
            // with the event itself so they see what changed.
            IDiagramNode[] aNodes = ev.getModelObject() != null ? findNodes(ev.getModelObject()) : new IDiagramNode[0];
            for (int i = 0; i < aNodes.length; i++)
            {
                if (aNodes[i] instanceof ITransformNode)
                    ((ITransformNode) aNodes[i]).refresh(ev);
                else
                    aNodes[i].refresh();
            }
            // Each event ends in a resynchronization, so added or removed sources and targets show
            // at once.
            synchronizeWithModel();
        }
    }

    private void refreshNodes()
    {
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof IDiagramNode)
                ((IDiagramNode) o).refresh();
        }
    }

    /** Shows each step's run status on its transformation's nodes as the run's segments complete. */
    private class RunListener implements RunModelListener
    {
        public void modelChanged(RunModelEvent ev)
        {
        }

        public void runEventHappened(final RunEvent ev)
        {
            // The node updates run later on the Swing event thread; ev is final so the Runnable
            // can read it.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Run start puts all step nodes in run mode as running, each completed segment
                    // sets its step's result, and run end resets what is still running.
                    if (RunEvent.RUN_STARTED.equals(ev.getType()))
                        startStatus(1);
                    else if (RunEvent.SEGMENT_COMPLETED.equals(ev.getType()))
                        showStatus(ev.getResults(), true);
                    else if (RunEvent.RUN_COMPLETED.equals(ev.getType()))
                        endStatus();
                }
            });
        }
    }

    private class ValidateListener implements ValidateModelListener
    {
        public void modelChanged(ValidateModelEvent ev)
        {
        }

        public void validateEventHappened(final ValidateEvent ev)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Validation has the same start and segment handling, in validate mode.
                    if (ValidateEvent.VALIDATE_STARTED.equals(ev.getType()))
                        startStatus(2);
                    else if (ValidateEvent.SEGMENT_COMPLETED.equals(ev.getType()))
                        showStatus(ev.getResults(), false);
                }
            });
        }
    }

    /**
     * The node state of a step's results: the nodes count 0 not run, 1 running, 2 done, 3 done
     * with warnings, 4 failed, 5 skipped at a restart.
     */
    private static int toNodeStatus(int eResults)
    {
        // Example: ERRORS and ABORTED both give 4 (failed); any result not listed gives 0, shown
        // as not run.
        switch (eResults)
        {
            case RunResults.SUCCESSFUL:
                return 2;
            case RunResults.WARNINGS:
                return 3;
            case RunResults.ERRORS:
            case RunResults.ABORTED:
                return 4;
            case RunResults.CPRSKIPPED:
                return 5;
            default:
                return 0;
        }
    }

    /** Every transformation node in run (1) or validate (2) mode, as running. */
    private void startStatus(int eMode)
    {
        // Mode 1 sets the run status, any other value the validate status; every transformation
        // node starts at 1, running.
        setModeOnTransformNodes(eMode);
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof ITransformNode && eMode == 1)
                ((ITransformNode) o).setRunStatus(1);
            else if (o instanceof ITransformNode)
                ((ITransformNode) o).setValidateStatus(1);
        }
    }

    /** The transformation nodes still running when the run ends did not run (a part of the job ran). */
    private void endStatus()
    {
        for (Iterator it = getDiagramModel().getNodes().iterator(); it.hasNext();)
        {
            Object o = it.next();
            // Steps that got a result from a segment keep it; only status 1 is reset.
            if (o instanceof ITransformNode && ((ITransformNode) o).getRunStatus() == 1)
                ((ITransformNode) o).setRunStatus(0);
        }
        repaint();
    }

    /** The step's nodes show its status and, with warnings or errors, their messages. */
    private void showStatus(RunResults results, boolean bRun)
    {
        // Results without a model object name no step and change nothing.
        if (results == null || results.getModelObject() == null)
            return;
        int eStatus = toNodeStatus(results.getStatus());
        // Warnings are shown only for status 3; every other status, success included, takes the
        // error messages.
        String[] aMessages = eStatus == 3 ? results.getWarnings() : results.getErrors();
        IDiagramNode[] aNodes = findNodes(results.getModelObject());
        for (int i = 0; i < aNodes.length; i++)
        {
            if (!(aNodes[i] instanceof ITransformNode))
                continue;
            ITransformNode node = (ITransformNode) aNodes[i];
            // A run sets the run status and messages, a validation the validate ones, so the two
            // kinds of status are kept apart on the node.
            if (bRun)
            {
                node.setRunStatusMessages(aMessages);
                node.setRunStatus(eStatus);
            }
            else
            {
                node.setValidateStatusMessages(aMessages);
                node.setValidateStatus(eStatus);
            }
        }
        repaint();
    }
}
