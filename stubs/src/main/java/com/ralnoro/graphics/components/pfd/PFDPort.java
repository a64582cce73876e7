/* Stand-in for the platform's process-flow diagram component: a port of a node (an input or an output, data or control), where links start and end. */
package com.ralnoro.graphics.components.pfd;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PFDPort
{
    private PFDAbstractNode m_node;
    private boolean m_bInput;
    private boolean m_bControl;
    private String m_sName;
    private boolean m_bSelectable = true;
    private int m_iEndSegmentLength = 10;
    private String m_sToolTip;
    private int m_nMaxLinks = Integer.MAX_VALUE;
    private String[] m_aInputTypes;
    private String[] m_aOutputTypes;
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
    public Vector getFromLinks()
    {
        return new Vector(m_lFromLinks);
    }

    /** The links that end at this (input) port. */
    public Vector getToLinks()
    {
        return new Vector(m_lToLinks);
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

    public String getToolTipText()
    {
        return m_sToolTip;
    }

    public void setToolTipText(String sTip)
    {
        m_sToolTip = sTip;
    }

    /** How many links the port takes at most. */
    public int getMaxNumLinks()
    {
        return m_nMaxLinks;
    }

    public void setMaxNumLinks(int nMax)
    {
        m_nMaxLinks = nMax;
    }

    /** The connection types the port takes as an input port (null: any). */
    public void setSupportedInputTypes(String[] aTypes)
    {
        m_aInputTypes = aTypes;
    }

    /** The connection types the port offers as an output port (null: any). */
    public void setSupportedOutputTypes(String[] aTypes)
    {
        m_aOutputTypes = aTypes;
    }

    /** Whether a link may go from this (output) port to the input port: room for it, and a type both have. */
    public boolean canLinkTo(PFDPort to)
    {
        if (getFromLinks().size() >= m_nMaxLinks || to.getToLinks().size() >= to.m_nMaxLinks)
            return false;
        if (m_aOutputTypes == null || to.m_aInputTypes == null)
            return true;
        for (int i = 0; i < m_aOutputTypes.length; i++)
            for (int j = 0; j < to.m_aInputTypes.length; j++)
                if (m_aOutputTypes[i] != null && m_aOutputTypes[i].equals(to.m_aInputTypes[j]))
                    return true;
        return false;
    }
}
