/*
 * Offers a column picker dialog built around a TableViewerPanel for the given tree model. The
 * selection getters all forward to that panel, in single or multiple form. initialize installs a
 * default action that closes the dialog from the OK button when onOK succeeds. From any other
 * source, such as a double click, it closes only when the panel reports a valid node and onOK
 * succeeds.
 */
package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ColumnSelectorDialog extends WAStandardDialog
{
    protected TableViewerPanel m_tableViewerPanel;

    private Action m_defAction;

    private static WAdminResource bundle = WAdminResource.getBundle(ColumnSelectorDialog.class);

    public ColumnSelectorDialog(TableViewTreeModel mdlTableView)
    {
        super(Workspace.getWorkspace(), bundle.getString("ColumnSelectorDialog.title.txt"), true);

        // The panel is built from the caller's tree model and becomes the dialog's main content.
        m_tableViewerPanel = new TableViewerPanel(mdlTableView);
        setMainPanel(m_tableViewerPanel);
    }

    public void allowMultipleSelection()
    {
        m_tableViewerPanel.allowMultipleSelection();
    }

    public Column getSelectedColumn()
    {
        return m_tableViewerPanel.getSelectedColumn();
    }

    public Column[] getSelectedColumns()
    {
        return m_tableViewerPanel.getSelectedColumns();
    }

    /**
     * @return the name of the parent table.column combination
     */
    public String getSelectedTableColumnName()
    {
        return m_tableViewerPanel.getSelectedTableColumnName();
    }

    /**
     * @return the names of the parent table.column combinations
     */
    public String[] getSelectedTableColumnNames()
    {
        return m_tableViewerPanel.getSelectedTableColumnNames();
    }

    /*
     * @see com.ralnoro.workspace.WAStandardDialog#initialize()
     */
    protected void initialize()
    {
        // The base setup runs first, then the default action is installed on the main panel.
        super.initialize();
        m_defAction = new cDefaultAction();
        m_pnlMain.setDefaultAction(m_defAction);
    }

    private class cDefaultAction extends AbstractAction
    {

        public cDefaultAction()
        {}

        /*
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ev)
        {
            // The OK button is told apart from other triggers by identity; any other source is
            // treated as a double click in the panel.
            if (ev.getSource() == m_btnOk)
            {
                if (onOK()) dispose();
            }
            else
                // if it's not the OK button, we have a double click method
                if (m_tableViewerPanel.isValidNode() && onOK()) dispose();
        }
    }

}
