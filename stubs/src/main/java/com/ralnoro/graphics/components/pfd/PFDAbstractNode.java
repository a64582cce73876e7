/* Stand-in for the platform's process-flow diagram component: a node of a diagram (a box with a title, input ports at the left, output ports at the right, a status, indicator buttons and a note). */
package com.ralnoro.graphics.components.pfd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTextPane;

import com.ralnoro.graphics.components.pfd.interfaces.PFDButtonCollection;

public abstract class PFDAbstractNode extends PFDPrimitive
{
    /** Spots of setSpotLocation/getSpotLocation. */
    public static final int CENTER = 0;
    public static final int TOP_LEFT = 1;
    public static final int BOTTOM_RIGHT = 2;

    /** Status colours by status id (0 none, 1 warnings, 2 errors, 3 running, 4 stopped, 5 complete). */
    private static final Color[] STATUS_COLORS = { null, Color.ORANGE, Color.RED, Color.CYAN, Color.GRAY, new Color(0, 160, 0) };

    protected final Rectangle m_rect = new Rectangle(0, 0, 100, 60);
    private String m_sLabel = "";
    private final PFDLabel m_label = new PFDLabel();
    private Icon m_icon;
    private final List m_lInputPorts = new ArrayList();
    private final List m_lOutputPorts = new ArrayList();
    private String m_sStyleContext = "NodeStyle1";
    private boolean m_bGhosted;
    private boolean m_bForceShowPorts = true;
    private boolean m_bCollapsed;
    private boolean m_bTitleTextWrap;
    private boolean m_bTableVisible;
    private PFDStatus m_status = new PFDStatus(0, null, null, null);
    private final ButtonCollection m_buttons = new ButtonCollection();
    private JTextPane m_txtNote;
    private String m_sName;
    private String m_sContentText;
    private String m_sToolTip;
    private String m_sNodeType;
    private String m_sNodeTypeDescription;
    private Icon m_iconNodeType;

    /** The title's text block (its wrapping and clip height). */
    public PFDLabel getLabel()
    {
        return m_label;
    }

    public void setLabel(String sLabel)
    {
        m_sLabel = sLabel != null ? sLabel : "";
        firePropertyChanged("label");
    }

    public Icon getIcon()
    {
        return m_icon;
    }

    public void setIcon(Icon icon)
    {
        m_icon = icon;
    }

    /** The node's name (its title when no title text is set). */
    public String getName()
    {
        return m_sName;
    }

    public void setName(String sName)
    {
        m_sName = sName;
        if (m_sLabel.length() == 0)
            setLabel(sName);
    }

    /** The title drawn on the node. */
    public String getTitleText()
    {
        return m_sLabel;
    }

    public void setTitleText(String sTitle)
    {
        setLabel(sTitle);
    }

    /** The text (description) shown in the node's tip under its title. */
    public String getContentText()
    {
        return m_sContentText;
    }

    public void setContentText(String sText)
    {
        m_sContentText = sText;
    }

    public void setToolTipText(String sTip)
    {
        m_sToolTip = sTip;
    }

    /** The big icon of the node. */
    public void setNodeIcon(Icon icon)
    {
        setIcon(icon);
    }

    /** The kind of node ("Table", a transformation's name ...), its description and small icon. */
    public String getNodeType()
    {
        return m_sNodeType;
    }

    public void setNodeType(String sType)
    {
        m_sNodeType = sType;
    }

    public String getNodeTypeDescription()
    {
        return m_sNodeTypeDescription;
    }

    public void setNodeTypeDescription(String sDescription)
    {
        m_sNodeTypeDescription = sDescription;
    }

    public Icon getNodeTypeIcon()
    {
        return m_iconNodeType;
    }

    public void setNodeTypeIcon(Icon icon)
    {
        m_iconNodeType = icon;
    }

    // ---- place and size

    /** Places the node's spot (TOP_LEFT, CENTER or BOTTOM_RIGHT) at the point. */
    public void setSpotLocation(int eSpot, Point pt)
    {
        if (eSpot == CENTER)
            m_rect.setLocation(pt.x - m_rect.width / 2, pt.y - m_rect.height / 2);
        else if (eSpot == BOTTOM_RIGHT)
            m_rect.setLocation(pt.x - m_rect.width, pt.y - m_rect.height);
        else
            m_rect.setLocation(pt);
        if (getModel() != null)
            getModel().fireModelChanged(PFDModelEvent.PRIMITIVE_MOVED, this, null);
    }

    /** The point of the spot; put in ptResult when given. */
    public Point getSpotLocation(int eSpot, Point ptResult)
    {
        Point pt = ptResult != null ? ptResult : new Point();
        if (eSpot == CENTER)
            pt.setLocation(m_rect.getCenterX(), m_rect.getCenterY());
        else if (eSpot == BOTTOM_RIGHT)
            pt.setLocation(m_rect.x + m_rect.width, m_rect.y + m_rect.height);
        else
            pt.setLocation(m_rect.x, m_rect.y);
        return pt;
    }

    public void setSize(int iWidth, int iHeight)
    {
        m_rect.setSize(iWidth, iHeight);
    }

    public Rectangle getBounds()
    {
        return new Rectangle(m_rect);
    }

    /** Moves the node by the distance. */
    public void moveBy(int dx, int dy)
    {
        Point pt = getSpotLocation(TOP_LEFT, null);
        pt.translate(dx, dy);
        setSpotLocation(TOP_LEFT, pt);
    }

    // ---- ports

    public void addInputPort(PFDPort port)
    {
        addInputPort(m_lInputPorts.size(), port);
    }

    public void addInputPort(int iIndex, PFDPort port)
    {
        port.setNode(this, true);
        m_lInputPorts.add(iIndex, port);
        firePropertyChanged("inputPorts");
    }

    public void addOutputPort(PFDPort port)
    {
        addOutputPort(m_lOutputPorts.size(), port);
    }

    public void addOutputPort(int iIndex, PFDPort port)
    {
        port.setNode(this, false);
        m_lOutputPorts.add(iIndex, port);
        firePropertyChanged("outputPorts");
    }

    /** Removes the input port and the links that end at it. */
    public void removeInputPort(int iIndex)
    {
        removeLinksOf((PFDPort) m_lInputPorts.remove(iIndex));
        firePropertyChanged("inputPorts");
    }

    public void removeOutputPort(int iIndex)
    {
        removeLinksOf((PFDPort) m_lOutputPorts.remove(iIndex));
        firePropertyChanged("outputPorts");
    }

    private void removeLinksOf(PFDPort port)
    {
        List lLinks = new ArrayList(port.getFromLinks());
        lLinks.addAll(port.getToLinks());
        for (Iterator it = lLinks.iterator(); it.hasNext();)
        {
            PFDLink link = (PFDLink) it.next();
            if (getModel() != null)
                getModel().removePrimitive(link);
            else
                link.disconnect();
        }
    }

    public void removeAllInputPorts()
    {
        while (!m_lInputPorts.isEmpty())
            removeInputPort(m_lInputPorts.size() - 1);
    }

    public void removeAllOutputPorts()
    {
        while (!m_lOutputPorts.isEmpty())
            removeOutputPort(m_lOutputPorts.size() - 1);
    }

    /** The index of the input port, or -1. */
    public int getInputPortIndex(PFDPort port)
    {
        return m_lInputPorts.indexOf(port);
    }

    public int getOutputPortIndex(PFDPort port)
    {
        return m_lOutputPorts.indexOf(port);
    }

    public PFDPort getInputPort(int iIndex)
    {
        return iIndex >= 0 && iIndex < m_lInputPorts.size() ? (PFDPort) m_lInputPorts.get(iIndex) : null;
    }

    public PFDPort getOutputPort(int iIndex)
    {
        return iIndex >= 0 && iIndex < m_lOutputPorts.size() ? (PFDPort) m_lOutputPorts.get(iIndex) : null;
    }

    public List getInputPorts()
    {
        return new ArrayList(m_lInputPorts);
    }

    public List getOutputPorts()
    {
        return new ArrayList(m_lOutputPorts);
    }

    public int getInputPortCount()
    {
        return m_lInputPorts.size();
    }

    public int getOutputPortCount()
    {
        return m_lOutputPorts.size();
    }

    /** Every link joined to the node's ports. */
    public List getLinks()
    {
        List l = new ArrayList();
        for (Iterator it = m_lInputPorts.iterator(); it.hasNext();)
            l.addAll(((PFDPort) it.next()).getToLinks());
        for (Iterator it = m_lOutputPorts.iterator(); it.hasNext();)
            l.addAll(((PFDPort) it.next()).getFromLinks());
        return l;
    }

    /** Where the port sits: inputs spread down the left edge, outputs down the right edge. */
    public Point getPortLocation(PFDPort port)
    {
        int i = m_lInputPorts.indexOf(port);
        if (i >= 0)
            return new Point(m_rect.x, m_rect.y + (i + 1) * m_rect.height / (m_lInputPorts.size() + 1));
        i = m_lOutputPorts.indexOf(port);
        return new Point(m_rect.x + m_rect.width, m_rect.y + (Math.max(i, 0) + 1) * m_rect.height / (m_lOutputPorts.size() + 1));
    }

    /** The node covers its ports too (they sit on its edges), so a press on a port reaches it. */
    public boolean contains(Point pt)
    {
        return super.contains(pt) || getPortAt(pt) != null;
    }

    /** The port at the point (within a few pixels), or null. */
    public PFDPort getPortAt(Point pt)
    {
        List l = new ArrayList(m_lInputPorts);
        l.addAll(m_lOutputPorts);
        for (Iterator it = l.iterator(); it.hasNext();)
        {
            PFDPort port = (PFDPort) it.next();
            if (port.getLocation().distance(pt) <= 6)
                return port;
        }
        return null;
    }

    // ---- look

    public String getNodeStyleContext()
    {
        return m_sStyleContext;
    }

    public void setNodeStyleContext(String sStyle)
    {
        m_sStyleContext = sStyle;
    }

    public boolean isGhosted()
    {
        return m_bGhosted;
    }

    /** A ghosted node is drawn faint (it takes no part in the run). */
    public void setGhosted(boolean bGhosted)
    {
        m_bGhosted = bGhosted;
    }

    public boolean isForceShowPorts()
    {
        return m_bForceShowPorts;
    }

    public void setForceShowPorts(boolean bShow)
    {
        m_bForceShowPorts = bShow;
    }

    public boolean isCollapsed()
    {
        return m_bCollapsed;
    }

    /** A collapsed node shows its title only. */
    public void setCollapsed(boolean bCollapsed)
    {
        if (m_bCollapsed == bCollapsed)
            return;
        m_bCollapsed = bCollapsed;
        firePropertyChanged("isCollapsed");
    }

    public void setTitleTextWrapEnabled(boolean bWrap)
    {
        m_bTitleTextWrap = bWrap;
    }

    /** Whether the node shows its table of columns. */
    public void setTableVisible(boolean bVisible)
    {
        m_bTableVisible = bVisible;
    }

    public boolean isTableVisible()
    {
        return m_bTableVisible;
    }

    // ---- status, buttons, note

    public PFDStatus getStatus()
    {
        return m_status;
    }

    public void setStatus(PFDStatus status)
    {
        m_status = status;
        firePropertyChanged("status");
    }

    public void setStatus(int eStatus)
    {
        setStatus(new PFDStatus(eStatus, null, null, null));
    }

    /** The status with its tool tip. */
    public void setStatus(int eStatus, String sToolTip)
    {
        setStatus(new PFDStatus(eStatus, sToolTip, null, null));
    }

    /** The status with the tool tip, message title and content; the icon (may be null) is drawn by the status mark. */
    public void setStatus(int eStatus, String sToolTip, String sTitle, String sContent, Icon icon)
    {
        setStatus(new PFDStatus(eStatus, sToolTip, sTitle, sContent));
    }

    public PFDButtonCollection getIndicatorButtons()
    {
        return m_buttons;
    }

    /** Shows the note text under the node. */
    public void setNoteText(String sText)
    {
        getNoteTextPane().setText(sText);
    }

    public JTextPane getNoteTextPane()
    {
        if (m_txtNote == null)
            m_txtNote = new JTextPane();
        return m_txtNote;
    }

    public void removeNote()
    {
        m_txtNote = null;
    }

    public String getToolTipText(Point pt)
    {
        int i = 0;
        for (Iterator it = m_buttons.getButtons().iterator(); it.hasNext(); i++)
        {
            PFDButton button = (PFDButton) it.next();
            if (getButtonBounds(i).contains(pt))
                return button.getToolTipText();
        }
        Object tip = m_status.getValue("ToolTip");
        if (tip != null)
            return (String) tip;
        if (m_sToolTip != null)
            return m_sToolTip;
        return m_sContentText != null && m_sContentText.length() > 0 ? m_sLabel + ": " + m_sContentText : m_sLabel;
    }

    private Rectangle getButtonBounds(int i)
    {
        return new Rectangle(m_rect.x + 2 + i * 18, m_rect.y + m_rect.height - 18, 16, 16);
    }

    public void paint(Graphics2D g)
    {
        Color clrFill = m_bGhosted ? new Color(235, 235, 235) : new Color(250, 250, 240);
        paintShape(g, clrFill, isSelected() ? Color.BLUE : Color.DARK_GRAY);
        Color clrStatus = STATUS_COLORS[Math.max(0, Math.min(STATUS_COLORS.length - 1, m_status.getId()))];
        if (clrStatus != null)
        {
            g.setColor(clrStatus);
            g.fillOval(m_rect.x + m_rect.width - 12, m_rect.y + 3, 9, 9);
        }
        int iText = m_rect.x + 4;
        if (m_icon != null)
        {
            m_icon.paintIcon(null, g, m_rect.x + 4, m_rect.y + 4);
            iText += m_icon.getIconWidth() + 4;
        }
        g.setColor(m_bGhosted ? Color.GRAY : Color.BLACK);
        Font font = g.getFont();
        g.setFont(font.deriveFont(Font.BOLD));
        drawLabel(g, iText, m_rect.y + 16, m_rect.x + m_rect.width - 14 - iText);
        g.setFont(font);
        int i = 0;
        for (Iterator it = m_buttons.getButtons().iterator(); it.hasNext(); i++)
        {
            Icon icon = ((PFDButton) it.next()).getIcon();
            Rectangle r = getButtonBounds(i);
            if (icon != null)
                icon.paintIcon(null, g, r.x, r.y);
            // a button is framed, so that one whose image is a blank placeholder still shows
            g.setColor(Color.GRAY);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }
        if (m_txtNote != null && m_txtNote.getText().length() > 0)
        {
            g.setColor(new Color(255, 255, 190));
            g.fillRect(m_rect.x, m_rect.y + m_rect.height + 2, m_rect.width, 16);
            g.setColor(Color.DARK_GRAY);
            g.drawString(m_txtNote.getText().split("\n")[0], m_rect.x + 2, m_rect.y + m_rect.height + 14);
        }
        if (m_bForceShowPorts)
            paintPorts(g);
    }

    /** Draws the node's outline and fill. */
    protected void paintShape(Graphics2D g, Color clrFill, Color clrLine)
    {
        g.setColor(clrFill);
        g.fillRoundRect(m_rect.x, m_rect.y, m_rect.width, m_rect.height, 10, 10);
        g.setColor(clrLine);
        g.setStroke(new BasicStroke(isSelected() ? 2f : 1f));
        g.drawRoundRect(m_rect.x, m_rect.y, m_rect.width, m_rect.height, 10, 10);
        g.setStroke(new BasicStroke(1f));
    }

    protected void paintPorts(Graphics2D g)
    {
        List l = new ArrayList(m_lInputPorts);
        l.addAll(m_lOutputPorts);
        for (Iterator it = l.iterator(); it.hasNext();)
        {
            PFDPort port = (PFDPort) it.next();
            Point pt = port.getLocation();
            g.setColor(port.isControl() ? Color.GRAY : Color.WHITE);
            g.fillOval(pt.x - 4, pt.y - 4, 8, 8);
            g.setColor(Color.DARK_GRAY);
            g.drawOval(pt.x - 4, pt.y - 4, 8, 8);
        }
    }

    private void drawLabel(Graphics2D g, int x, int y, int iWidth)
    {
        FontMetrics fm = g.getFontMetrics();
        String s = m_sLabel;
        int yTop = y;
        if (!(m_bTitleTextWrap || m_label.isMultiline()) || fm.stringWidth(s) <= iWidth)
        {
            while (s.length() > 1 && fm.stringWidth(s) > iWidth)
                s = s.substring(0, s.length() - 2) + "\u2026";
            g.drawString(s, x, y);
            return;
        }
        StringBuilder line = new StringBuilder();
        String[] aWords = s.split(" ");
        for (int i = 0; i < aWords.length; i++)
        {
            if (line.length() > 0 && fm.stringWidth(line + " " + aWords[i]) > iWidth)
            {
                g.drawString(line.toString(), x, y);
                y += fm.getHeight();
                line.setLength(0);
                // lines below the label's clip height are not drawn
                if (y - yTop > m_label.getClipHeight())
                    return;
            }
            line.append(line.length() > 0 ? " " : "").append(aWords[i]);
        }
        g.drawString(line.toString(), x, y);
    }

    private static class ButtonCollection implements PFDButtonCollection
    {
        private final List m_lButtons = new ArrayList();

        public void addButton(PFDButton button)
        {
            m_lButtons.add(button);
        }

        public void removeButton(PFDButton button)
        {
            m_lButtons.remove(button);
        }

        public boolean containsButton(PFDButton button)
        {
            return m_lButtons.contains(button);
        }

        /** The visible buttons, as they are drawn. */
        public List getButtons()
        {
            List l = new ArrayList();
            for (Iterator it = m_lButtons.iterator(); it.hasNext();)
            {
                PFDButton button = (PFDButton) it.next();
                if (button.isVisible())
                    l.add(button);
            }
            return l;
        }
    }
}
