/* Stand-in for the platform's process-flow diagram component: the title text block of a node (whether it wraps onto several lines, and the height below which its lines are cut off). */
package com.ralnoro.graphics.components.pfd;

public class PFDLabel
{
    private boolean m_bMultiline;
    private int m_iClipHeight = Integer.MAX_VALUE;

    public boolean isMultiline()
    {
        return m_bMultiline;
    }

    /** A multiline title wraps at the node's width. */
    public void setMultiline(boolean bMultiline)
    {
        m_bMultiline = bMultiline;
    }

    public int getClipHeight()
    {
        return m_iClipHeight;
    }

    /** Lines of the title starting further than the height below its first line are not drawn. */
    public void setClipHeight(int iHeight)
    {
        m_iClipHeight = iHeight;
    }
}
