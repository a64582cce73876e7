/* Stand-in for the platform's process-flow diagram component: the diagram model, the nodes and links of a diagram, and its listeners. */
package com.ralnoro.graphics.components.pfd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class PFDModel
{
    private final List m_lPrimitives = new ArrayList();
    private final EventListenerList m_listeners = new EventListenerList();

    /** Adds the primitive (a link is joined to its ports already). */
    public void addPrimitive(PFDPrimitive prim)
    {
        addPrimitive(m_lPrimitives.size(), prim);
    }

    /** Adds the primitive at the index of the model's list. */
    public void addPrimitive(int iIndex, PFDPrimitive prim)
    {
        if (m_lPrimitives.contains(prim))
            return;
        m_lPrimitives.add(iIndex, prim);
        prim.setModel(this);
        fireModelChanged(PFDModelEvent.PRIMITIVE_ADDED, prim, null);
    }

    /** Removes the primitive; removing a node removes the links joined to its ports. */
    public void removePrimitive(PFDPrimitive prim)
    {
        if (!m_lPrimitives.contains(prim))
            return;
        if (prim instanceof PFDAbstractNode)
        {
            List lLinks = ((PFDAbstractNode) prim).getLinks();
            for (Iterator it = lLinks.iterator(); it.hasNext();)
                removePrimitive((PFDPrimitive) it.next());
        }
        if (prim instanceof PFDLink)
            ((PFDLink) prim).disconnect();
        m_lPrimitives.remove(prim);
        fireModelChanged(PFDModelEvent.PRIMITIVE_REMOVED, prim, null);
        prim.setModel(null);
    }

    public boolean containsPrimitive(PFDPrimitive prim)
    {
        return m_lPrimitives.contains(prim);
    }

    /** The primitives, links first (they are drawn under the nodes). */
    public List getPrimitives()
    {
        List l = new ArrayList(getLinks());
        l.addAll(getNodes());
        return l;
    }

    public List getNodes()
    {
        List l = new ArrayList();
        for (Iterator it = m_lPrimitives.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof PFDAbstractNode)
                l.add(o);
        }
        return l;
    }

    public List getLinks()
    {
        List l = new ArrayList();
        for (Iterator it = m_lPrimitives.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof PFDLink)
                l.add(o);
        }
        return l;
    }

    /** Removes every primitive. */
    public void removeAllPrimitives()
    {
        List l = new ArrayList(m_lPrimitives);
        for (int i = l.size() - 1; i >= 0; i--)
            removePrimitive((PFDPrimitive) l.get(i));
    }

    public void addPFDModelListener(PFDModelListener lsnr)
    {
        m_listeners.add(PFDModelListener.class, lsnr);
    }

    public void removePFDModelListener(PFDModelListener lsnr)
    {
        m_listeners.remove(PFDModelListener.class, lsnr);
    }

    public void fireModelChanged(int eType, PFDPrimitive prim, String sProperty)
    {
        PFDModelListener[] a = m_listeners.getListeners(PFDModelListener.class);
        PFDModelEvent ev = new PFDModelEvent(this, eType, prim, sProperty);
        for (int i = 0; i < a.length; i++)
            a[i].modelChanged(ev);
    }
}
