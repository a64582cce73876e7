/* Stand-in for the platform's process-flow diagram component: an indicator button drawn on a node (an icon with a tool tip and an action), while visible. */
package com.ralnoro.graphics.components.pfd;

import javax.swing.Action;
import javax.swing.Icon;

public class PFDButton
{
    private Icon m_icon;
    private String m_sToolTip;
    private Action m_action;
    private boolean m_bVisible = true;

    public PFDButton()
    {
    }

    public PFDButton(Icon icon, String sToolTip)
    {
        m_icon = icon;
        m_sToolTip = sToolTip;
    }

    public Icon getIcon()
    {
        return m_icon;
    }

    public void setIcon(Icon icon)
    {
        m_icon = icon;
    }

    public String getToolTipText()
    {
        return m_sToolTip;
    }

    public void setToolTipText(String sToolTip)
    {
        m_sToolTip = sToolTip;
    }

    public Action getAction()
    {
        return m_action;
    }

    public void setAction(Action action)
    {
        m_action = action;
    }

    public boolean isVisible()
    {
        return m_bVisible;
    }

    public void setVisible(boolean bVisible)
    {
        m_bVisible = bVisible;
    }
}
