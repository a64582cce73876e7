/* Stand-in for the platform's process-flow diagram component: a port of a node (an input or an output, data or control), where links start and end. */
package com.ralnoro.graphics.components.pfd;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class PFDPort
{
    private PFDAbstractNode m_node;
    private boolean m_bInput;
    private boolean m_bControl;
    private String m_sName;
    private boolean m_bSelectable = true;
    private int m_iEndSegmentLength = 10;
    /** links that start at this port */
    private final List m_lFromLinks = new ArrayList();
    /** links that end at this port */
    private final List m_lToLinks = new ArrayList();

    public PFDPort()
    {
    }

    public PFDPort(boolean bInput, boolean bControl)
    {
        m_bInput = bInput;
        m_bControl = bControl;
    }

    public PFDAbstractNode getNode()
    {
        return m_node;
    }

    void setNode(PFDAbstractNode node, boolean bInput)
    {
        m_node = node;
        m_bInput = bInput;
    }

    public boolean isInput()
    {
        return m_bInput;
    }

    public boolean isControl()
    {
        return m_bControl;
    }

    public void setControl(boolean bControl)
    {
        m_bControl = bControl;
    }

    public String getName()
    {
        return m_sName;
    }

    public void setName(String sName)
    {
        m_sName = sName;
    }

    /** The links that start at this (output) port. */
    public List getFromLinks()
    {
        return new ArrayList(m_lFromLinks);
    }

    /** The links that end at this (input) port. */
    public List getToLinks()
    {
        return new ArrayList(m_lToLinks);
    }

    void addFromLink(PFDLink link)
    {
        m_lFromLinks.add(link);
    }

    void removeFromLink(PFDLink link)
    {
        m_lFromLinks.remove(link);
    }

    void addToLink(PFDLink link)
    {
        m_lToLinks.add(link);
    }

    void removeToLink(PFDLink link)
    {
        m_lToLinks.remove(link);
    }

    public boolean isSelectable()
    {
        return m_bSelectable;
    }

    public void setSelectable(boolean bSelectable)
    {
        m_bSelectable = bSelectable;
    }

    /** The length of the straight line a link draws out of the port. */
    public int getEndSegmentLength()
    {
        return m_iEndSegmentLength;
    }

    public void setEndSegmentLength(int iLength)
    {
        m_iEndSegmentLength = iLength;
    }

    /** Where the port is drawn (model coordinates). */
    public Point getLocation()
    {
        return m_node == null ? new Point() : m_node.getPortLocation(this);
    }
}
