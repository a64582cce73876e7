/*
 * Builds one options page for each option model of each table-options object the transformation
 * gives, and shows the pages as tabs. moveDataToView rebuilds every page and is what fills the
 * page array; before the first call the array is empty, so hasDataChanged and moveDataToStore see
 * no pages. Change detection asks the pages first and then the tab itself, and saving passes to
 * each page in tab order.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

import javax.swing.JTabbedPane;

import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

/**
 * The Table Options tab: the options the transformation sets on each of its source and target
 * tables, one options page per table and option group.
 */
public class TransformTableOptionsTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(TransformTableOptionsTab.class);

    private final IDataTransform m_transform;
    private final boolean m_bShowRequiredCheckbox;
    private JTabbedPane m_tabTables;
    private OptionsTab[] m_aPages = new OptionsTab[0];

    /**
     * @param transform the transformation
     * @param sHelpMapID the help topic of the tab
     * @param bShowRequiredCheckbox whether the pages can show only the options that need a value
     */
    public TransformTableOptionsTab(IDataTransform transform, String sHelpMapID, boolean bShowRequiredCheckbox)
    {
        m_transform = transform;
        m_bShowRequiredCheckbox = bShowRequiredCheckbox;
        setName(bundle.getString("TransformTableOptionsTab.Title.txt"));
        setHelpTopic(sHelpMapID);
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_tabTables = new JTabbedPane();
    }

    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        add(m_tabTables, BorderLayout.CENTER);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        // Old pages are dropped and built anew, so page edits not yet stored are lost on each
        // call.
        m_tabTables.removeAll();
        java.util.List lPages = new java.util.ArrayList();
        ITransformTableOptions[] aOptions = m_transform.getTableOptionObjects();
        for (int i = 0; aOptions != null && i < aOptions.length; i++)
        {
            // A table-options object without an option model adds no pages.
            IPromptModel[] aModels = aOptions[i].getOptionModel() != null ? aOptions[i].getOptionModel().getModels() : new IPromptModel[0];
            String[] aTitles = aOptions[i].getOptionModel() != null ? aOptions[i].getOptionModel().getTitles() : new String[0];
            for (int j = 0; j < aModels.length; j++)
            {
                OptionsTab page = new OptionsTab(aModels[j], getHelpTopic(), m_bShowRequiredCheckbox);
                // Each page takes the tab's editable state as it is when the page is made.
                page.setEditable(isEditable());
                page.moveDataToView();
                String sTitle = aOptions[i].getDisplayName();
                // A missing or null title leaves only the table's display name, so a table shown
                // as ORDERS with a page title Load gives "ORDERS - Load", and without a title just
                // "ORDERS".
                if (aTitles != null && j < aTitles.length && aTitles[j] != null)
                    sTitle = sTitle + " - " + aTitles[j];
                m_tabTables.addTab(sTitle, page);
                lPages.add(page);
            }
        }
        // Kept in tab order for hasDataChanged and moveDataToStore.
        m_aPages = (OptionsTab[]) lPages.toArray(new OptionsTab[lPages.size()]);
    }

    public boolean hasDataChanged()
    {
        for (int i = 0; i < m_aPages.length; i++)
            if (m_aPages[i].hasDataChanged())
                return true;
        // One changed page is enough, and the pages after it are not asked.
        return super.hasDataChanged();
    }

    public void moveDataToStore()
    {
        // Each page writes its own values, and the tab itself stores nothing.
        for (int i = 0; i < m_aPages.length; i++)
            m_aPages[i].moveDataToStore();
    }
}
