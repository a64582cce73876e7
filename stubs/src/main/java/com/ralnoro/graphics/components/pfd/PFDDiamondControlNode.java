/* Stand-in for the platform's process-flow diagram component: a control node drawn as a diamond, with one input and one output port. */
package com.ralnoro.graphics.components.pfd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

public class PFDDiamondControlNode extends PFDAbstractNode
{
    public PFDDiamondControlNode()
    {
        setSize(70, 70);
    }

    public PFDPort getInputPort()
    {
        return getInputPort(0);
    }

    public PFDPort getOutputPort()
    {
        return getOutputPort(0);
    }

    /** Makes the port the node's only input port. */
    public void setInputPort(PFDPort port)
    {
        while (getInputPortCount() > 0)
            removeInputPort(0);
        if (port != null)
            addInputPort(port);
    }

    public void setOutputPort(PFDPort port)
    {
        while (getOutputPortCount() > 0)
            removeOutputPort(0);
        if (port != null)
            addOutputPort(port);
    }

    protected void paintShape(Graphics2D g, Color clrFill, Color clrLine)
    {
        Polygon p = new Polygon();
        p.addPoint(m_rect.x + m_rect.width / 2, m_rect.y);
        p.addPoint(m_rect.x + m_rect.width, m_rect.y + m_rect.height / 2);
        p.addPoint(m_rect.x + m_rect.width / 2, m_rect.y + m_rect.height);
        p.addPoint(m_rect.x, m_rect.y + m_rect.height / 2);
        g.setColor(clrFill);
        g.fillPolygon(p);
        g.setColor(clrLine);
        g.setStroke(new BasicStroke(isSelected() ? 2f : 1f));
        g.drawPolygon(p);
        g.setStroke(new BasicStroke(1f));
    }
}
