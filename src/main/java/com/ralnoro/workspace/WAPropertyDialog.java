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

    private com.ralnoro.metadata.remote.CMetadata m_mdo;

    /** The metadata object whose properties the dialog's tabs show. */
    public void setMetadataObject(com.ralnoro.metadata.remote.CMetadata mdo)
    {
        m_mdo = mdo;
    }

    public com.ralnoro.metadata.remote.CMetadata getMetadataObject()
    {
        return m_mdo;
    }
}
