package com.ralnoro.workspace;

/** A wizard page with a line telling the user what to do on it (shown above the page). */
public class WsDescriptionWizardTab extends WAPropertyTab
{
    private String m_sDescription;

    public WsDescriptionWizardTab(String sDescription)
    {
        m_sDescription = sDescription;
    }

    public String getDescription()
    {
        return m_sDescription;
    }

    public void setDescription(String sDescription)
    {
        m_sDescription = sDescription;
    }
}
