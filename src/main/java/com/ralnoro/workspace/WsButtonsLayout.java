/*
 * Stacks a container's visible children top to bottom at their preferred heights, all set to the
 * widest preferred width, inside the container's insets; hidden children are skipped and keep
 * their bounds.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays out a column of buttons, all as wide as the widest, with a small gap between them. */
public class WsButtonsLayout implements LayoutManager
{
    private static final int GAP = 5;

    /**
     * Holds no per-component state, so adding and removing components need no bookkeeping.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        int w = 0;
        int h = 0;
        int n = 0;
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            Component c = parent.getComponent(i);
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h += d.height;
            n++;
        }
        Insets in = parent.getInsets();
        // Gaps come only between visible children, so having none gives no gap height: buttons
        // 80x20 and 100x24 with no insets give 100 by 49.
        return new Dimension(w + in.left + in.right, h + Math.max(0, n - 1) * GAP + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        // The width comes from the preferred size, not the container's actual width, so any extra
        // width is left empty.
        int w = preferredLayoutSize(parent).width - in.left - in.right;
        int y = in.top;
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            Component c = parent.getComponent(i);
            if (!c.isVisible())
                continue;
            int h = c.getPreferredSize().height;
            c.setBounds(in.left, y, w, h);
            y += h + GAP;
        }
    }
}
