/* Stand-in for the platform's process-flow diagram component: the Swing view of a diagram model; draws the nodes and links, selects, drags nodes, draws links between ports, zooms, shows a grid, and reports clicks, double clicks, popup requests and view changes. */
package com.ralnoro.graphics.components.pfd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

public class PFDView extends JComponent
{
    public static final int GRID_SOLID = 0;
    public static final int GRID_DOT = 1;

    private final PFDModel m_model;
    private final EventListenerList m_listeners = new EventListenerList();
    private final List m_lSelection = new ArrayList();
    private double m_dScale = 1.0;
    private boolean m_bShowGrid;
    private boolean m_bSnapToGrid;
    private int m_eGridStyle = GRID_DOT;
    private int m_iGridSize = 20;
    private Point m_ptClicked = new Point();
    private Point m_ptLinkEnd;
    private PFDPort m_portLinkStart;
    private final java.util.Map m_mActions = new java.util.HashMap();

    public PFDView(PFDModel model)
    {
        m_model = model;
        setOpaque(true);
        setBackground(Color.WHITE);
        setFocusable(true);
        setToolTipText("");
        model.addPFDModelListener(new PFDModelListener()
        {
            public void modelChanged(PFDModelEvent ev)
            {
                if (ev.getType() == PFDModelEvent.PRIMITIVE_REMOVED && m_lSelection.remove(ev.getPrimitive()))
                    selectionChanged();
                revalidate();
                repaint();
            }
        });
        m_mActions.put("ACTION_TOGGLE_TOOLBAR", new com.ralnoro.graphics.components.pfd.ui.actions.PFDAbstractAction("Toolbar")
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setSelected(!isSelected());
            }
        });
        MouseAdapter mouse = new Mouse();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public PFDModel getModel()
    {
        return m_model;
    }

    /**
     * The view's action of the id, or null: "ACTION_TOGGLE_TOOLBAR" (whether the diagram's tool
     * bar is shown; its selected state).
     */
    public javax.swing.Action getAction(String sId)
    {
        return (javax.swing.Action) m_mActions.get(sId);
    }

    // ---- coordinates and zoom

    public double getScale()
    {
        return m_dScale;
    }

    public void setScale(double dScale)
    {
        if (dScale <= 0 || dScale == m_dScale)
            return;
        m_dScale = dScale;
        revalidate();
        repaint();
        fireViewChanged(PFDViewEvent.TRANSFORM_CHANGED, String.valueOf(dScale));
    }

    /** The model point under the view point. */
    public Point ViewToModel(Point pt)
    {
        return new Point((int) Math.round(pt.x / m_dScale), (int) Math.round(pt.y / m_dScale));
    }

    public Point ModelToView(Point pt)
    {
        return new Point((int) Math.round(pt.x * m_dScale), (int) Math.round(pt.y * m_dScale));
    }

    /** Where (model coordinates) the user last pressed the mouse. */
    public Point getClickedPoint()
    {
        return new Point(m_ptClicked);
    }

    /** The bounds of all primitives (model coordinates). */
    public Rectangle getDiagramBounds()
    {
        Rectangle r = null;
        for (Iterator it = m_model.getPrimitives().iterator(); it.hasNext();)
        {
            Rectangle b = ((PFDPrimitive) it.next()).getBounds();
            if (r == null)
                r = b;
            else
                r.add(b);
        }
        return r != null ? r : new Rectangle();
    }

    public Dimension getPreferredSize()
    {
        Rectangle r = getDiagramBounds();
        return new Dimension((int) ((r.x + r.width + 40) * m_dScale), (int) ((r.y + r.height + 40) * m_dScale));
    }

    // ---- grid

    public boolean isShowGrid()
    {
        return m_bShowGrid;
    }

    public void setShowGrid(boolean bShow)
    {
        m_bShowGrid = bShow;
        repaint();
    }

    public boolean isSnapToGrid()
    {
        return m_bSnapToGrid;
    }

    public void setSnapToGrid(boolean bSnap)
    {
        m_bSnapToGrid = bSnap;
    }

    public int getGridStyle()
    {
        return m_eGridStyle;
    }

    public void setGridStyle(int eStyle)
    {
        m_eGridStyle = eStyle;
        repaint();
    }

    // ---- selection

    /** The selected primitives, in the order selected. */
    public PFDPrimitive[] getSelectedPrimitives()
    {
        return (PFDPrimitive[]) m_lSelection.toArray(new PFDPrimitive[m_lSelection.size()]);
    }

    public void setSelectedPrimitives(PFDPrimitive[] aPrims)
    {
        for (Iterator it = m_lSelection.iterator(); it.hasNext();)
            ((PFDPrimitive) it.next()).setSelected(false);
        m_lSelection.clear();
        for (int i = 0; aPrims != null && i < aPrims.length; i++)
            if (aPrims[i].isSelectable() && !m_lSelection.contains(aPrims[i]))
            {
                aPrims[i].setSelected(true);
                m_lSelection.add(aPrims[i]);
            }
        selectionChanged();
        repaint();
    }

    public void selectAll()
    {
        List l = m_model.getPrimitives();
        setSelectedPrimitives((PFDPrimitive[]) l.toArray(new PFDPrimitive[l.size()]));
    }

    /** Called when the selection changed; subclasses tell their listeners. */
    protected void selectionChanged()
    {
    }

    /** The topmost primitive at the model point (nodes before links), or null. */
    public PFDPrimitive getPrimitiveAt(Point ptModel)
    {
        List lNodes = m_model.getNodes();
        for (int i = lNodes.size() - 1; i >= 0; i--)
            if (((PFDPrimitive) lNodes.get(i)).contains(ptModel))
                return (PFDPrimitive) lNodes.get(i);
        for (Iterator it = m_model.getLinks().iterator(); it.hasNext();)
        {
            PFDPrimitive link = (PFDPrimitive) it.next();
            if (link.contains(ptModel))
                return link;
        }
        return null;
    }

    // ---- hooks for subclasses

    /** The user double clicked the primitive. */
    protected void primitiveDoubleClicked(PFDPrimitive prim)
    {
        fireViewChanged(PFDViewEvent.DOUBLE_CLICKED, prim.getClass().getName());
    }

    /** The user asked for a context menu (view coordinates in the event). */
    protected void popupMenuRequested(MouseEvent ev)
    {
    }

    /** Makes a link of the user's drag from an output port to an input port. */
    protected PFDLink createLink(PFDPort from, PFDPort to)
    {
        return new PFDLink(from, to, from.isControl() || to.isControl());
    }

    /**
     * Adds the link the user drew; a link the ports cannot take (no room, no common type) or its
     * validators refuse is reported and not added.
     */
    protected void linkDrawn(PFDPort from, PFDPort to)
    {
        if (!from.canLinkTo(to))
        {
            JOptionPane.showMessageDialog(this, "These ports cannot be linked.", "Link", JOptionPane.WARNING_MESSAGE);
            return;
        }
        PFDLink link = createLink(null, null);
        try
        {
            link.setFromPort(from);
            link.setToPort(to);
            m_model.addPrimitive(link);
        }
        catch (PFDException ex)
        {
            try
            {
                link.setFromPort(null);
                link.setToPort(null);
            }
            catch (PFDException ex2)
            {
                // a loose link is always valid
            }
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Link", JOptionPane.WARNING_MESSAGE);
        }
    }

    // ---- listeners

    public void addPFDViewListener(PFDViewListener lsnr)
    {
        m_listeners.add(PFDViewListener.class, lsnr);
    }

    public void removePFDViewListener(PFDViewListener lsnr)
    {
        m_listeners.remove(PFDViewListener.class, lsnr);
    }

    public void fireViewChanged(int eType, String sProperty)
    {
        PFDViewListener[] a = m_listeners.getListeners(PFDViewListener.class);
        PFDViewEvent ev = new PFDViewEvent(this, eType, sProperty);
        for (int i = 0; i < a.length; i++)
            a[i].viewChanged(ev);
    }

    // ---- drawing

    public String getToolTipText(MouseEvent e)
    {
        Point pt = ViewToModel(e.getPoint());
        PFDPrimitive prim = getPrimitiveAt(pt);
        return prim != null ? prim.getToolTipText(pt) : null;
    }

    protected void paintComponent(Graphics g0)
    {
        Graphics2D g = (Graphics2D) g0.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(m_dScale, m_dScale);
        if (m_bShowGrid)
            paintGrid(g);
        for (Iterator it = m_model.getPrimitives().iterator(); it.hasNext();)
            ((PFDPrimitive) it.next()).paint(g);
        if (m_portLinkStart != null && m_ptLinkEnd != null)
        {
            Point a = m_portLinkStart.getLocation();
            g.setColor(Color.BLUE);
            g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 3f }, 0f));
            g.drawLine(a.x, a.y, m_ptLinkEnd.x, m_ptLinkEnd.y);
        }
        g.dispose();
    }

    private void paintGrid(Graphics2D g)
    {
        g.setColor(new Color(225, 225, 225));
        int w = (int) (getWidth() / m_dScale) + m_iGridSize;
        int h = (int) (getHeight() / m_dScale) + m_iGridSize;
        for (int x = 0; x < w; x += m_iGridSize)
            for (int y = 0; y < h; y += m_iGridSize)
                if (m_eGridStyle == GRID_DOT)
                    g.fillRect(x, y, 1, 1);
        if (m_eGridStyle == GRID_SOLID)
        {
            for (int x = 0; x < w; x += m_iGridSize)
                g.drawLine(x, 0, x, h);
            for (int y = 0; y < h; y += m_iGridSize)
                g.drawLine(0, y, w, y);
        }
    }

    private int snap(int v)
    {
        return m_bSnapToGrid ? Math.round((float) v / m_iGridSize) * m_iGridSize : v;
    }

    private class Mouse extends MouseAdapter
    {
        private Point m_ptDrag;
        private boolean m_bMoved;

        public void mousePressed(MouseEvent e)
        {
            requestFocusInWindow();
            Point pt = ViewToModel(e.getPoint());
            m_ptClicked = pt;
            PFDPrimitive prim = getPrimitiveAt(pt);
            if (prim instanceof PFDAbstractNode && !e.isPopupTrigger())
            {
                PFDPort port = ((PFDAbstractNode) prim).getPortAt(pt);
                if (port != null && !port.isInput() && port.isSelectable())
                {
                    m_portLinkStart = port;
                    return;
                }
            }
            if (prim == null)
            {
                if (!e.isShiftDown() && !e.isControlDown())
                    setSelectedPrimitives(null);
            }
            else if (e.isShiftDown() || e.isControlDown())
            {
                List l = new ArrayList(m_lSelection);
                if (!l.remove(prim))
                    l.add(prim);
                setSelectedPrimitives((PFDPrimitive[]) l.toArray(new PFDPrimitive[l.size()]));
            }
            else if (!m_lSelection.contains(prim))
                setSelectedPrimitives(new PFDPrimitive[] { prim });
            m_ptDrag = prim != null && prim.isDraggable() ? pt : null;
            m_bMoved = false;
            if (e.isPopupTrigger())
                popupMenuRequested(e);
        }

        public void mouseDragged(MouseEvent e)
        {
            Point pt = ViewToModel(e.getPoint());
            if (m_portLinkStart != null)
            {
                m_ptLinkEnd = pt;
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                repaint();
                return;
            }
            if (m_ptDrag == null)
                return;
            int dx = pt.x - m_ptDrag.x;
            int dy = pt.y - m_ptDrag.y;
            if (dx == 0 && dy == 0)
                return;
            for (Iterator it = m_lSelection.iterator(); it.hasNext();)
            {
                Object o = it.next();
                if (o instanceof PFDAbstractNode && ((PFDAbstractNode) o).isDraggable())
                    ((PFDAbstractNode) o).moveBy(dx, dy);
            }
            m_ptDrag = pt;
            m_bMoved = true;
            revalidate();
            repaint();
        }

        public void mouseReleased(MouseEvent e)
        {
            setCursor(null);
            if (m_portLinkStart != null)
            {
                Point pt = ViewToModel(e.getPoint());
                PFDPrimitive prim = getPrimitiveAt(pt);
                PFDPort from = m_portLinkStart;
                m_portLinkStart = null;
                m_ptLinkEnd = null;
                repaint();
                if (prim instanceof PFDAbstractNode && prim != from.getNode())
                {
                    PFDAbstractNode node = (PFDAbstractNode) prim;
                    PFDPort to = node.getPortAt(pt);
                    if (to == null || !to.isInput())
                        to = firstFreeInput(node, from.isControl());
                    if (to != null)
                        linkDrawn(from, to);
                }
                return;
            }
            if (m_bMoved)
            {
                for (Iterator it = m_lSelection.iterator(); it.hasNext();)
                {
                    Object o = it.next();
                    if (o instanceof PFDAbstractNode && m_bSnapToGrid)
                    {
                        PFDAbstractNode node = (PFDAbstractNode) o;
                        Point p = node.getSpotLocation(PFDAbstractNode.TOP_LEFT, null);
                        node.setSpotLocation(PFDAbstractNode.TOP_LEFT, new Point(snap(p.x), snap(p.y)));
                    }
                }
                fireViewChanged(PFDViewEvent.PRIMITIVES_DRAGGED, null);
            }
            m_ptDrag = null;
            m_bMoved = false;
            if (e.isPopupTrigger())
                popupMenuRequested(e);
        }

        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() == 2 && !e.isPopupTrigger())
            {
                PFDPrimitive prim = getPrimitiveAt(ViewToModel(e.getPoint()));
                if (prim != null)
                    primitiveDoubleClicked(prim);
            }
        }
    }

    /** The first input port of the node (of the kind) without a link, else its first input port of the kind. */
    private static PFDPort firstFreeInput(PFDAbstractNode node, boolean bControl)
    {
        PFDPort first = null;
        for (Iterator it = node.getInputPorts().iterator(); it.hasNext();)
        {
            PFDPort port = (PFDPort) it.next();
            if (port.isControl() != bControl)
                continue;
            if (port.getToLinks().isEmpty())
                return port;
            if (first == null)
                first = port;
        }
        return first;
    }
}
