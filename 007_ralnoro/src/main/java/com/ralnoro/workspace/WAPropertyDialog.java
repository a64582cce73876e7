package com.ralnoro.workspace;

/** A property dialog: OK/Cancel around tabs of property pages. */
public class WAPropertyDialog extends WAStandardDialog
{
    private final WATabbedPanel m_pnlTabs = new WATabbedPanel();

    public WAPropertyDialog(Workspace workspace, String sTitle, boolean bModal)
    {
        super(workspace, sTitle, bModal);
        setMainPanel(m_pnlTabs);
    }

    /** Adds the page as a tab with the title. */
    public void addTab(String sTitle, WAPropertyTab tab)
    {
        tab.setName(sTitle);
        m_pnlTabs.addTab(tab);
    }
}
