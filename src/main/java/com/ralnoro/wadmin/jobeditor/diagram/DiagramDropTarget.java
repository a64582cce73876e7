package com.ralnoro.wadmin.jobeditor.diagram;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.wadmin.pfd.PFDMetadataParsing;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive;

/**
 * Takes designer objects (DNDObject) dropped on a job diagram: a transformation type of the
 * palette becomes a new step of its type; a palette transformation that may go on the canvas
 * (TransformInterface.CANVAS) becomes a step of the job made from its metadata
 * template (the step and what the template holds are created in the repository, the plug-in's
 * onBeforeDrop may cancel, onAfterDrop follows), which the job model loads through its object
 * factory and adds to the job at the drop point. Other objects go to the node under the point
 * when it takes them (WsPFDPrimitive.isDropValid/drop); a palette transformation that may go on
 * a table or a link becomes a step linked to it.
 */
public class DiagramDropTarget extends DropTargetAdapter
{
    private final DiagramPanel m_pnlDiagram;

    public DiagramDropTarget(DiagramPanel pnlDiagram)
    {
        m_pnlDiagram = pnlDiagram;
        new DropTarget(pnlDiagram, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
    }

    public void dragOver(DropTargetDragEvent ev)
    {
        if (!ev.isDataFlavorSupported(DNDObject.dndObjectDataFlavor) || !m_pnlDiagram.getDiagramModel().getObjectModel().isEditable())
            ev.rejectDrag();
    }

    public void drop(DropTargetDropEvent ev)
    {
        Transferable data = ev.getTransferable();
        if (!data.isDataFlavorSupported(DNDObject.dndObjectDataFlavor))
        {
            ev.rejectDrop();
            return;
        }
        ev.acceptDrop(DnDConstants.ACTION_COPY);
        try
        {
            ev.dropComplete(drop(ev.getLocation(), (List) data.getTransferData(DNDObject.dndObjectDataFlavor)));
        }
        catch (Exception ex)
        {
            Workspace.getDefaultLogger().error("The drop failed", ex);
            ev.dropComplete(false);
        }
    }

    /**
     * Drops the objects at the point of the view: palette transformations become steps of the
     * job there (on a table or a link, linked to it); true when something was taken.
     */
    public boolean drop(Point ptView, List lObjects)
    {
        if (!m_pnlDiagram.getDiagramModel().getObjectModel().isEditable())
            return false;
        Point pt = m_pnlDiagram.ViewToModel(ptView);
        PFDPrimitive prim = m_pnlDiagram.getPrimitiveAt(pt);
        if (prim instanceof WsPFDPrimitive && ((WsPFDPrimitive) prim).isDropValid(pt, lObjects))
            return ((WsPFDPrimitive) prim).drop(pt, lObjects);
        boolean bTaken = false;
        for (Iterator it = lObjects.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof TransformInterface && prim == null
                && ((TransformInterface) o).getValidDropTargets().contains(TransformInterface.CANVAS))
            {
                bTaken |= addTransform((TransformInterface) o, pt) != null;
                pt = new Point(pt.x + 20, pt.y + 20);
            }
            else if (o instanceof TransformationType && prim == null)
            {
                bTaken |= addTransform((TransformationType) o, pt) != null;
                pt = new Point(pt.x + 20, pt.y + 20);
            }
            else if (o instanceof TransformInterface && prim != null)
                bTaken |= addTransform((TransformInterface) o, prim, pt) != null;
        }
        return bTaken;
    }

    /** The plug-in's step made from its template in the repository, added to the job at the point; null when cancelled. */
    public ITransform addTransform(TransformInterface plugin, Point pt)
    {
        DesignTimeJobModel mdlJob = (DesignTimeJobModel) m_pnlDiagram.getDiagramModel().getObjectModel();
        MdFactory factory = Workspace.getMdFactory();
        String sReposId = mdlJob.getJob().getID().substring(0, 8);
        String sStepId;
        try
        {
            MdObjectStore store = factory.createObjectStore();
            try
            {
                Element template = factory.getOMIUtil().parseXML(plugin.getXML()).getDocumentElement();
                Root step = (Root) factory.createComplexMetadataObject(store, null, plugin.getName(), "TransformationStep", sReposId);
                PFDMetadataParsing.populateNewObjects(step, template.getAttributes(), template.getChildNodes(), sReposId,
                                                      new ArrayList(), new ArrayList());
                if (!plugin.onBeforeDrop(store))
                    return null;
                store.updatedMetadataAll();
                plugin.onAfterDrop(store);
                sStepId = step.getFQID();
            }
            finally
            {
                store.dispose();
            }
            store = factory.createObjectStore();
            ITransform xfm;
            try
            {
                Root step = (Root) factory.createComplexMetadataObject(store, null, "TransformationStep", sStepId);
                xfm = (ITransform) mdlJob.getObjectFactory().createObjectFromOMRObject(step);
            }
            finally
            {
                store.dispose();
            }
            mdlJob.loadFromOMR((IOMRPersistable) xfm, factory);
            mdlJob.getJob().getTransformsList().add(xfm);
            place(xfm, pt);
            return xfm;
        }
        catch (Exception ex)
        {
            Workspace.getDefaultLogger().error("The transformation " + plugin.getName() + " could not be added", ex);
            MessageUtil.displayMessage(ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString(), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * The plug-in's step dropped on a table or a link, placed below the point and linked as a
     * drawn link is: on a table it loads the table (NODE) or reads it (TABLE); on a link (LINK)
     * from a step into a table it goes between the two, reading a new work table of the step and
     * loading the table (not after a loader, which makes no work table). Null when the plug-in
     * does not go there or the step was not made.
     */
    private ITransform addTransform(TransformInterface plugin, PFDPrimitive prim, Point pt)
    {
        List lTargets = plugin.getValidDropTargets();
        PFDLink link = prim instanceof IDiagramLink && lTargets.contains(TransformInterface.LINK) ? (PFDLink) prim : null;
        IDiagramNode nodeStep = link != null ? (IDiagramNode) link.getFromNode() : null;
        IDiagramNode nodeTable = (IDiagramNode) (link != null ? link.getToNode() : prim instanceof IDiagramNode ? prim : null);
        boolean bLoads = link != null || lTargets.contains(TransformInterface.NODE);
        if (nodeTable == null || !(nodeTable.getObject() instanceof IDataObject)
            || (link != null ? !(nodeStep.getObject() instanceof IDataTransform) || nodeStep.getObject() instanceof ILoaderTransform
                             : !bLoads && !lTargets.contains(TransformInterface.TABLE)))
            return null;
        ITransform xfm = addTransform(plugin, new Point(pt.x, pt.y + 80));
        if (xfm == null)
            return null;
        IDiagramNode nodeXfm = m_pnlDiagram.findNodes(xfm)[0];
        if (link != null)
        {
            nodeStep.getAdapter().disconnectFromOutput(nodeTable.getObject(), nodeStep.getOutputPortIndex(link.getFromPort()));
            IObject work = ((IDataTransform) nodeStep.getObject()).addNewWorkTable();
            m_pnlDiagram.linkDrawn(m_pnlDiagram.findNodes(work)[0].getOutputPort(0), nodeXfm.getInputPort(1));
        }
        if (bLoads)
            m_pnlDiagram.linkDrawn(nodeXfm.getOutputPort(1), nodeTable.getInputPort(0));
        else
            m_pnlDiagram.linkDrawn(nodeTable.getOutputPort(0), nodeXfm.getInputPort(1));
        return xfm;
    }

    /**
     * A new step of the transformation type (named as the type), made by the job model's object
     * factory with the default settings of a new transform, added to the job at the point; null
     * when its defaults could not be set.
     */
    public ITransform addTransform(TransformationType type, Point pt)
    {
        DesignTimeJobModel mdlJob = (DesignTimeJobModel) m_pnlDiagram.getDiagramModel().getObjectModel();
        ITransform xfm = mdlJob.getObjectFactory().createNewTransform(type.getTypeID(), mdlJob.getJob().getID());
        xfm.setName(type.getName());
        try
        {
            xfm.addDefaultSettings();
        }
        catch (Exception ex)
        {
            Workspace.getDefaultLogger().error("The transformation " + type.getName() + " could not be added", ex);
            MessageUtil.displayMessage(ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString(), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        mdlJob.getJob().getTransformsList().add(xfm);
        place(xfm, pt);
        return xfm;
    }

    /**
     * Puts the new step last in the job's control order (which the run follows), its nodes at the
     * drop point, its template's targets right of it, and selects the step.
     */
    private void place(ITransform xfm, Point pt)
    {
        xfm.getJob().addAllUnorderedTransformsToControlOrder();
        Object[] aNodes = m_pnlDiagram.findNodes(xfm);
        for (int i = 0; i < aNodes.length; i++)
            ((PFDAbstractNode) aNodes[i]).setSpotLocation(PFDAbstractNode.TOP_LEFT, pt);
        IDataObject[] aTargets = xfm instanceof IDataTransform ? ((IDataTransform) xfm).getDataTargets() : new IDataObject[0];
        for (int i = 0; i < aTargets.length; i++)
        {
            aNodes = m_pnlDiagram.findNodes(aTargets[i]);
            for (int j = 0; j < aNodes.length; j++)
                ((PFDAbstractNode) aNodes[j]).setSpotLocation(PFDAbstractNode.TOP_LEFT, new Point(pt.x + 200, pt.y + i * 110));
        }
        m_pnlDiagram.selectNodes(xfm);
        m_pnlDiagram.repaint();
    }
}
