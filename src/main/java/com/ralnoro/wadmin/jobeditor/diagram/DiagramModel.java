package com.ralnoro.wadmin.jobeditor.diagram;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.workspace.visuals.pfd.WsPFDModel;

/**
 * The model of a job diagram: its nodes, links and notes, the job model they stand for, and the
 * nodes of each model object (a table may show as more than one node).
 */
public class DiagramModel extends WsPFDModel implements IPFDModel
{
    private IModel m_mdlObjects;
    /** model object -> the List of its nodes */
    private final Map m_mNodes = new IdentityHashMap();

    public IModel getObjectModel()
    {
        return m_mdlObjects;
    }

    public void setObjectModel(IModel mdlObjects)
    {
        m_mdlObjects = mdlObjects;
    }

    /** Adds the primitive; a diagram node is also filed under its object. */
    public void addPrimitive(PFDPrimitive prim)
    {
        super.addPrimitive(prim);
        if (prim instanceof IDiagramNode && ((IDiagramNode) prim).getObject() != null)
        {
            IObject obj = ((IDiagramNode) prim).getObject();
            List l = (List) m_mNodes.get(obj);
            if (l == null)
                m_mNodes.put(obj, l = new ArrayList());
            if (!l.contains(prim))
                l.add(prim);
        }
    }

    public void removePrimitive(PFDPrimitive prim)
    {
        super.removePrimitive(prim);
        for (Iterator it = m_mNodes.values().iterator(); it.hasNext();)
        {
            List l = (List) it.next();
            l.remove(prim);
            if (l.isEmpty())
                it.remove();
        }
    }

    /** The nodes (IDiagramNodes) of the object; empty when it has none. */
    public List getNodes(IObject obj)
    {
        List l = (List) m_mNodes.get(obj);
        return l != null ? new ArrayList(l) : new ArrayList();
    }

    /** The adapter of the object's (first) node, or null when the diagram does not show it. */
    public IDiagramNodeAdapter getAdapter(IObject obj)
    {
        List l = (List) m_mNodes.get(obj);
        return l != null && !l.isEmpty() ? ((IDiagramNode) l.get(0)).getAdapter() : null;
    }
}
