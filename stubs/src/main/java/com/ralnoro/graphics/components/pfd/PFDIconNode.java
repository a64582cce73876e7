/* Stand-in for the platform's process-flow diagram component: a node shown as an icon and a title; a node made with a place and size also has a port on each side ("east", "west", "north", "south"), where links start or end. */
package com.ralnoro.graphics.components.pfd;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PFDIconNode extends PFDAbstractNode
{
    private static final String[] SIDES = { "east", "west", "north", "south" };

    /** the ports of the node's sides */
    private final List m_lSidePorts = new ArrayList();

    public PFDIconNode()
    {
    }

    public PFDIconNode(String sLabel, Icon icon)
    {
        setLabel(sLabel);
        setIcon(icon);
    }

    /** A node at the place (its top left corner) of the size, with a port on each side; the shape is drawn as the node's box. */
    public PFDIconNode(Point canvasLocation, Dimension size, int iShape, ImageIcon image, String sCaption)
    {
        setSize(size.width, size.height);
        setSpotLocation(TOP_LEFT, canvasLocation);
        setIcon(image);
        setLabel(sCaption);
        for (int i = 0; i < SIDES.length; i++)
        {
            PFDPort port = new PFDPort();
            port.setName(SIDES[i]);
            // links end at the west and north sides when the flow runs east or south
            port.setNode(this, "west".equals(SIDES[i]) || "north".equals(SIDES[i]));
            m_lSidePorts.add(port);
        }
    }

    /** The port of the side ("east", "west", "north" or "south"), or null. */
    public PFDPort getPort(String sSide)
    {
        for (Iterator it = m_lSidePorts.iterator(); it.hasNext();)
        {
            PFDPort port = (PFDPort) it.next();
            if (port.getName().equals(sSide))
                return port;
        }
        return null;
    }

    /** A side's port sits in the middle of its side. */
    public Point getPortLocation(PFDPort port)
    {
        if (!m_lSidePorts.contains(port))
            return super.getPortLocation(port);
        java.awt.Rectangle r = getBounds();
        String sSide = port.getName();
        if ("east".equals(sSide))
            return new Point(r.x + r.width, r.y + r.height / 2);
        if ("west".equals(sSide))
            return new Point(r.x, r.y + r.height / 2);
        if ("north".equals(sSide))
            return new Point(r.x + r.width / 2, r.y);
        return new Point(r.x + r.width / 2, r.y + r.height);
    }

    /** The links of the node's ports, its sides' too. */
    public List getLinks()
    {
        List l = super.getLinks();
        for (Iterator it = m_lSidePorts.iterator(); it.hasNext();)
        {
            PFDPort port = (PFDPort) it.next();
            l.addAll(port.getToLinks());
            l.addAll(port.getFromLinks());
        }
        return l;
    }

    /** Takes the node's parts away: its ports (the links joined to them are removed) and its icon. */
    public void removeAllPrimitives()
    {
        for (Iterator it = getLinks().iterator(); it.hasNext();)
        {
            PFDLink link = (PFDLink) it.next();
            if (getModel() != null)
                getModel().removePrimitive(link);
            else
                link.disconnect();
        }
        m_lSidePorts.clear();
        removeAllInputPorts();
        removeAllOutputPorts();
        setIcon(null);
    }
}
