package com.ralnoro.etl.models.job.transforms.lookup;

import com.ralnoro.etl.models.IObject;

/**
 * Describes one port of the lookup transform: its name and tool tip, and the object attached to
 * it. The source port and the output ports hold a table, a lookup port holds its
 * <code>LookupMapping</code>.
 */
public class LookupPortDescriptionModel
{
    /** name shown for the port */
    private String m_sName;

    /** tool tip text of the port */
    private String m_sTooltipText;

    /** the table or lookup mapping attached to the port */
    private IObject m_object;

    /**
     * Sets the name of the port.
     * @param sName
     */
    public void setName(String sName)
    {
        m_sName = sName;
    }

    /**
     * Sets the tool tip text of the port.
     * @param sTooltipText
     */
    public void setTooltipText(String sTooltipText)
    {
        m_sTooltipText = sTooltipText;
    }

    /**
     * @return the table or lookup mapping attached to the port, or null
     */
    public IObject getObject()
    {
        return m_object;
    }

    /**
     * Attaches a table or a lookup mapping to the port.
     * @param object
     */
    public void setObject(IObject object)
    {
        m_object = object;
    }

    /**
     * A port is empty when no table is attached to it: it holds nothing, or it holds a lookup
     * mapping that has no lookup table yet.
     * @return true when no table is attached
     */
    public boolean isEmpty()
    {
        if (m_object instanceof LookupMapping)
        {
            return ((LookupMapping) m_object).getLookupTable() == null;
        }
        return m_object == null;
    }
}
