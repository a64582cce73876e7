/*
 * Paints its icons left to right in the order added, each centred vertically in the height of the
 * tallest; the width is the sum of the widths plus one gap between each neighbouring pair.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/** Icons drawn side by side, with a gap between them. */
public class WsCompoundIcon implements Icon
{
    private final List m_lIcons = new ArrayList();
    private int m_iGap;

    public void addIcon(Icon icon)
    {
        // Null icons are dropped, so the loops never meet one.
        if (icon != null)
            m_lIcons.add(icon);
    }

    public int getIconCount()
    {
        return m_lIcons.size();
    }

    public void setIconGap(int iGap)
    {
        m_iGap = iGap;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        int iHeight = getIconHeight();
        for (int i = 0; i < m_lIcons.size(); i++)
        {
            Icon icon = (Icon) m_lIcons.get(i);
            // A 16-high icon among 24-high ones is drawn 4 pixels down.
            icon.paintIcon(c, g, x, y + (iHeight - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + m_iGap;
        }
    }

    public int getIconWidth()
    {
        int w = 0;
        for (int i = 0; i < m_lIcons.size(); i++)
            w += ((Icon) m_lIcons.get(i)).getIconWidth() + (i > 0 ? m_iGap : 0);
        return w;
    }

    public int getIconHeight()
    {
        int h = 0;
        for (int i = 0; i < m_lIcons.size(); i++)
            h = Math.max(h, ((Icon) m_lIcons.get(i)).getIconHeight());
        return h;
    }
}
