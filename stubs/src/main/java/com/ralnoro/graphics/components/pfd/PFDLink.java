/* Stand-in for the platform's process-flow diagram component: a link from an output port to an input port (a data or a control link), checked by its validators. */
package com.ralnoro.graphics.components.pfd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import com.ralnoro.graphics.components.pfd.interfaces.PFDLinkValidator;

public class PFDLink extends PFDPrimitive
{
    /** getValidationStatus: the link is valid. */
    public static final int VALID = 0;
    /** getValidationStatus: a validator refused the link. */
    public static final int REFUSED = 1;
    /** getValidationStatus: the node had no port free for the link. */
    public static final int NO_PORT_AVAILABLE = 9;

    public static final int ARROW_NONE = 0;
    public static final int ARROW_TRIANGLE = 1;

    private PFDPort m_from;
    private PFDPort m_to;
    private final boolean m_bControl;
    private final List m_lValidators = new ArrayList();
    private int m_eValidationStatus = VALID;
    private Pen m_pen = new Pen();
    private float m_fArrowBase = 8f;
    private int m_eArrowShape = ARROW_TRIANGLE;
    private int m_iFromElbowLineWidth = 1;

    public PFDLink()
    {
        m_bControl = false;
    }

    /** A link joining the ports (either may be null); no validator is asked. */
    public PFDLink(PFDPort from, PFDPort to, boolean bControl)
    {
        m_bControl = bControl;
        attachFrom(from);
        attachTo(to);
    }

    public boolean isControlLink()
    {
        return m_bControl;
    }

    public void addValidator(PFDLinkValidator validator)
    {
        m_lValidators.add(validator);
    }

    public void removeValidator(PFDLinkValidator validator)
    {
        m_lValidators.remove(validator);
    }

    /** VALID, REFUSED or NO_PORT_AVAILABLE, from the last joining of a port. */
    public int getValidationStatus()
    {
        return m_eValidationStatus;
    }

    public void setValidationStatus(int eStatus)
    {
        m_eValidationStatus = eStatus;
    }

    /** Whether every validator accepts the link between the ports. */
    public boolean isValidLink(PFDPort from, PFDPort to)
    {
        for (int i = 0; i < m_lValidators.size(); i++)
            if (!((PFDLinkValidator) m_lValidators.get(i)).validateLink(this, from, to))
                return false;
        return true;
    }

    /** The first validator message about the link between the ports, or null. */
    public String getInvalidLinkMessage(PFDPort from, PFDPort to)
    {
        for (int i = 0; i < m_lValidators.size(); i++)
        {
            String s = ((PFDLinkValidator) m_lValidators.get(i)).getInvalidLinkMessage(this,
                from != null ? from.getNode() : null, from, to != null ? to.getNode() : null, to);
            if (s != null)
                return s;
        }
        return null;
    }

    public PFDPort getFromPort()
    {
        return m_from;
    }

    public PFDPort getToPort()
    {
        return m_to;
    }

    /** Starts the link at the port (null: loose); a port the validators refuse throws. */
    public void setFromPort(PFDPort from) throws PFDException
    {
        check(from, m_to);
        attachFrom(from);
    }

    /** Ends the link at the port (null: loose); a port the validators refuse throws. */
    public void setToPort(PFDPort to) throws PFDException
    {
        check(m_from, to);
        attachTo(to);
    }

    private void check(PFDPort from, PFDPort to) throws PFDException
    {
        if (isValidLink(from, to))
        {
            m_eValidationStatus = VALID;
            return;
        }
        m_eValidationStatus = REFUSED;
        String sMessage = getInvalidLinkMessage(from, to);
        throw new PFDException(sMessage != null ? sMessage : "The link is not valid.");
    }

    private void attachFrom(PFDPort from)
    {
        if (m_from != null)
            m_from.removeFromLink(this);
        m_from = from;
        if (from != null)
            from.addFromLink(this);
    }

    private void attachTo(PFDPort to)
    {
        if (m_to != null)
            m_to.removeToLink(this);
        m_to = to;
        if (to != null)
            to.addToLink(this);
    }

    /** Loosens both ends (the link is being removed). */
    void disconnect()
    {
        attachFrom(null);
        attachTo(null);
    }

    public PFDAbstractNode getFromNode()
    {
        return m_from != null ? m_from.getNode() : null;
    }

    public PFDAbstractNode getToNode()
    {
        return m_to != null ? m_to.getNode() : null;
    }

    /** The pen the (data) link is drawn with. */
    public Pen getPen()
    {
        return m_pen;
    }

    public void setArrowBase(float fBase)
    {
        m_fArrowBase = fBase;
    }

    public void setArrowShape(int eShape)
    {
        m_eArrowShape = eShape;
    }

    public void setFromElbowLineWidth(int iWidth)
    {
        m_iFromElbowLineWidth = iWidth;
    }

    public Rectangle getBounds()
    {
        if (m_from == null || m_to == null)
            return new Rectangle();
        Rectangle r = new Rectangle(m_from.getLocation());
        r.add(m_to.getLocation());
        r.grow(4, 4);
        return r;
    }

    public boolean contains(Point pt)
    {
        if (m_from == null || m_to == null)
            return false;
        Point a = m_from.getLocation();
        Point b = m_to.getLocation();
        return Line2D.ptSegDist(a.x, a.y, b.x, b.y, pt.x, pt.y) <= 4;
    }

    public void paint(Graphics2D g)
    {
        if (m_from == null || m_to == null)
            return;
        Point a = m_from.getLocation();
        Point b = m_to.getLocation();
        g.setColor(isSelected() ? Color.BLUE : (m_bControl ? Color.GRAY : m_pen.getColor()));
        Stroke old = g.getStroke();
        g.setStroke(m_bControl ? new BasicStroke(1.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 5f, 4f }, 0f)
                               : m_pen.getStroke());
        g.drawLine(a.x, a.y, b.x, b.y);
        g.setStroke(old);
        if (m_eArrowShape == ARROW_TRIANGLE)
        {
            double dAngle = Math.atan2(b.y - a.y, b.x - a.x);
            double dHalf = m_fArrowBase / 2;
            Polygon arrow = new Polygon();
            arrow.addPoint(b.x, b.y);
            arrow.addPoint((int) (b.x - m_fArrowBase * Math.cos(dAngle) + dHalf * Math.sin(dAngle)),
                           (int) (b.y - m_fArrowBase * Math.sin(dAngle) - dHalf * Math.cos(dAngle)));
            arrow.addPoint((int) (b.x - m_fArrowBase * Math.cos(dAngle) - dHalf * Math.sin(dAngle)),
                           (int) (b.y - m_fArrowBase * Math.sin(dAngle) + dHalf * Math.cos(dAngle)));
            g.fillPolygon(arrow);
        }
    }

    /** A line's colour and stroke. */
    public static class Pen
    {
        private Color m_color = Color.DARK_GRAY;
        private final Stroke m_stroke = new BasicStroke(1.5f);

        public Color getColor()
        {
            return m_color;
        }

        public void setColor(Color color)
        {
            m_color = color;
        }

        public Stroke getStroke()
        {
            return m_stroke;
        }
    }
}
