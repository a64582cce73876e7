package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.IObject;

/**
 * Describes one output port of the SCD type 1 transform: its name and tool tip, and the table
 * attached to it (target, cross-reference, changed records, new records, maximum key lookup).
 */
public class SCDType1PortDescriptionModel
{
    /** name shown for the port */
    private String m_sName;

    /** tool tip text of the port */
    private String m_sTooltipText;

    /** the table attached to the port */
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
     * @return the table attached to the port, or null
     */
    public IObject getObject()
    {
        return m_object;
    }

    /**
     * Attaches a table to the port, or empties it with null.
     * @param object
     */
    public void setObject(IObject object)
    {
        m_object = object;
    }

    /**
     * @return true when no table is attached to the port
     */
    public boolean isEmpty()
    {
        return m_object == null;
    }
}
