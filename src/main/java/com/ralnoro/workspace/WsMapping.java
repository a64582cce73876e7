package com.ralnoro.workspace;

/**
 * A pairing of a row of a source table with a row of a target table (model row indexes), as a
 * mappings panel draws and selects it.
 */
public class WsMapping
{
    private final int m_iSource;
    private final int m_iTarget;

    public WsMapping(int iSource, int iTarget)
    {
        m_iSource = iSource;
        m_iTarget = iTarget;
    }

    /** The model row of the source table. */
    public int getSource()
    {
        return m_iSource;
    }

    /** The model row of the target table. */
    public int getTarget()
    {
        return m_iTarget;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof WsMapping && ((WsMapping) obj).m_iSource == m_iSource && ((WsMapping) obj).m_iTarget == m_iTarget;
    }

    public int hashCode()
    {
        return m_iSource * 31 + m_iTarget;
    }
}
