/*
 * Paints the base icon, then up to four decoration icons over it, each flush with one corner of
 * the base's box; decorations set to null are left out. Without a base, the box is 16 by 16 and
 * only the decorations are drawn.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

import com.ralnoro.workspace.models.DecoratableIcon;

/** An icon (the base) with decorations drawn over its four corners. */
public class WsDecoratableIcon implements DecoratableIcon
{
    private Icon m_base;
    private Icon m_nw;
    private Icon m_ne;
    private Icon m_sw;
    private Icon m_se;

    public WsDecoratableIcon()
    {
    }

    public WsDecoratableIcon(Icon base)
    {
        m_base = base;
    }

    public Icon getBaseIcon()
    {
        return m_base;
    }

    public void setBaseIcon(Icon base)
    {
        m_base = base;
    }

    public void setNWDecoration(Icon icon)
    {
        m_nw = icon;
    }

    public void setNEDecoration(Icon icon)
    {
        m_ne = icon;
    }

    public void setSWDecoration(Icon icon)
    {
        m_sw = icon;
    }

    public void setSEDecoration(Icon icon)
    {
        m_se = icon;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // The base goes first so every decoration lands on top of it; a later corner overlaps an
        // earlier one where they meet.
        if (m_base != null)
            m_base.paintIcon(c, g, x, y);
        int w = getIconWidth();
        int h = getIconHeight();
        if (m_nw != null)
            m_nw.paintIcon(c, g, x, y);
        if (m_ne != null)
            m_ne.paintIcon(c, g, x + w - m_ne.getIconWidth(), y);
        if (m_sw != null)
            m_sw.paintIcon(c, g, x, y + h - m_sw.getIconHeight());
        if (m_se != null)
            m_se.paintIcon(c, g, x + w - m_se.getIconWidth(), y + h - m_se.getIconHeight());
    }

    public int getIconWidth()
    {
        return m_base != null ? m_base.getIconWidth() : 16;
    }

    public int getIconHeight()
    {
        return m_base != null ? m_base.getIconHeight() : 16;
    }
}
