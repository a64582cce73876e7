/*
 * Keeps its own list of tabs in the order they were added, alongside the JTabbedPane that shows
 * them, and forwards the panel lifecycle calls through that list. Exchange, validation and
 * canClose stop at the first tab that returns false. The positions in the list are used as tab
 * indexes, so both must be filled only through addTab. A tab's changed flag turning true marks
 * this panel changed through the property listener.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

import com.ralnoro.metadata.remote.MdException;

/**
 * A panel of property tabs: each tab's name is its title. Data exchange, validation, edit state
 * and clean-up go to every tab; the help topic is the shown tab's.
 */
public class WATabbedPanel extends WAPanel
{
    private final JTabbedPane m_tabs = new JTabbedPane();
    private final List m_lTabs = new ArrayList();

    public WATabbedPanel()
    {
        setLayout(new BorderLayout());
        add(m_tabs, BorderLayout.CENTER);
    }

    public void addTab(WAPropertyTab tab)
    {
        m_lTabs.add(tab);
        // The title is read once here, so renaming the tab later does not change its caption.
        m_tabs.addTab(tab.getName(), tab);
        // Only a tab's change to true is passed on; a tab clearing its flag does not clear this
        // panel's.
        listenForDataChangesTo(tab);
    }

    /** Adds the page as a tab with the title. */
    public void addTab(String sTitle, WAPropertyTab tab)
    {
        tab.setName(sTitle);
        addTab(tab);
    }

    /** The page shown. */
    public WAPropertyTab getSelectedTab()
    {
        return (WAPropertyTab) m_tabs.getSelectedComponent();
    }

    /** Shows the page of the title (none: the page shown stays). */
    public void setSelectedTab(String sTitle)
    {
        // indexOfTab finds the first tab with that title, so with duplicate titles the first one
        // is shown.
        if (m_tabs.indexOfTab(sTitle) >= 0)
            m_tabs.setSelectedIndex(m_tabs.indexOfTab(sTitle));
    }

    public void populateStore() throws MdException, RemoteException
    {
        for (Iterator it = m_lTabs.iterator(); it.hasNext();)
            ((WAPropertyTab) it.next()).populateStore();
        setStorePopulated(true);
    }

    public boolean doDataExchange(boolean bSaveToStore) throws MdException, RemoteException
    {
        // Later tabs are skipped once one returns false; unlike the base version, this method does
        // not turn change listening off itself.
        for (Iterator it = m_lTabs.iterator(); it.hasNext();)
            if (!((WAPropertyTab) it.next()).doDataExchange(bSaveToStore))
                return false;
        if (!bSaveToStore)
            setDataChanged(false);
        return true;
    }

    public boolean validateData()
    {
        for (int i = 0; i < m_lTabs.size(); i++)
        {
            WAPropertyTab tab = (WAPropertyTab) m_lTabs.get(i);
            if (!tab.validateData())
            {
                // Shows the tab that failed, so the user sees the page the message refers to.
                m_tabs.setSelectedIndex(i);
                return false;
            }
        }
        return true;
    }

    public boolean canClose()
    {
        for (Iterator it = m_lTabs.iterator(); it.hasNext();)
            if (!((WAPropertyTab) it.next()).canClose())
                return false;
        return true;
    }

    public void onParentOK()
    {
        for (Iterator it = m_lTabs.iterator(); it.hasNext();)
            ((WAPropertyTab) it.next()).onParentOK();
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        for (Iterator it = m_lTabs.iterator(); it.hasNext();)
            ((WAPropertyTab) it.next()).setEditable(bEditable);
    }

    public void saveSettingsAndCleanUp()
    {
        super.saveSettingsAndCleanUp();
        for (Iterator it = m_lTabs.iterator(); it.hasNext();)
            ((WAPropertyTab) it.next()).saveSettingsAndCleanUp();
    }

    public String getHelpTopic()
    {
        WAPanel tab = (WAPanel) m_tabs.getSelectedComponent();
        // Falls back to this panel's own topic when no tab is shown or the shown tab has no topic.
        return tab != null && tab.getHelpTopic() != null ? tab.getHelpTopic() : super.getHelpTopic();
    }
}
