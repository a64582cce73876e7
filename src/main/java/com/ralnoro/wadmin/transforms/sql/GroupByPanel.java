/*
 * Edits the columns of a GroupBy clause through a tree-to-table selector. The source tree shows
 * available columns from a TableViewTreeModel over the clause, and the target table shows the
 * chosen group-by columns from a GroupByTableModel. moveDataToView reloads both models and expands
 * the tree, while moveDataToStore writes back only the table model. Editability set at
 * construction decides copy mode and target controls; later setEditable calls only toggle enabling
 * and table editing. A checkbox switches column sorting in the tree model.
 */
package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.model.GroupBy;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsDefaultTreeCellRenderer;
import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTable;
import com.ralnoro.workspace.visuals.dualselector.TreeTableSelector;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;

/**
 * A tab to edit the information within a GroupBy clause.
 */
public class GroupByPanel extends WAPropertyTab
{
    private static WAdminResource bundle = WAdminResource.getBundle(GroupByPanel.class);

    private TreeTableSelector m_treeTableSelector;

    private WsTree m_tree;
    private DefaultSelectorTable m_table;
    private GroupBy m_groupBy;
    private TableViewTreeModel m_treeModel;
    private GroupByTableModel m_tableModel;

    // sort columns checkbox
    private JCheckBox m_ckbSortColumns;


    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Create a new GroupByPanel.
     * @param groupBy The GroupBy clause to be edited.
     * @param queryDesigner The QueryDesignerPanel we reside in.
     */
    public GroupByPanel(GroupBy groupBy, QueryDesignerPanel queryDesigner)
    {
        m_groupBy = groupBy;

        // initialize is called here, after m_groupBy is assigned, because both models are built
        // from that clause.
        initialize();
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /*
     * @see com.ralnoro.workspace.WAPropertyTab#initialize()
     */
    protected void initialize()
    {
        setHelpProduct("wdb");
        setHelpTopic("group_by_tab");

        m_treeModel = new TableViewTreeModel(m_groupBy, false);
        m_tree = new WsTree(m_treeModel);
        m_tree.setScrollsOnExpand(true);
        m_tree.setPopupMenuEnabled(false);
        // make columns insensitive
        m_tree.setEditable(false);
        m_tree.setRootVisible(false);

        m_tableModel = new GroupByTableModel(m_groupBy);
        m_table = new DefaultSelectorTable(m_tableModel);

        m_treeTableSelector = new GroupByTreeTableSelector(m_tree, m_table);

        // Editability is read once here. setEditable later changes only enabling and table
        // editing, so copy mode and target control visibility keep this first value.
        boolean actionEnabled = isEditable();
        m_treeTableSelector.setCopyModeEnabled(actionEnabled);
        // With duplicates refused, a column already in the group-by list cannot be added a second
        // time.
        m_treeTableSelector.setCopyModeDuplicatesAllowed(false);
        m_treeTableSelector.setTransferAllControlsVisible(false);
        m_treeTableSelector.setDragAndDropEnabled(false);
        m_treeTableSelector.setParentNodesMoveable(false);
        m_treeTableSelector.setTargetControlsVisible(actionEnabled);

        // The selector's source component is cast to JTree, so the tree model's listeners land on
        // the component the selector shows, not on m_tree.
        m_treeModel.addListenersToTree((JTree)m_treeTableSelector.getSourceComponent());
        m_treeTableSelector.setModel(m_treeModel);
        m_treeTableSelector.setSourceCellRenderer(new WsDefaultTreeCellRenderer());

        // Set labels text
        JLabel treeLbl = (JLabel)m_treeTableSelector.getTargetLabelComponent();
        treeLbl.setText(bundle.getString("GroupByPanel.SelectedColumns.txt"));
        // The mnemonic is the first character of its bundle string, so each ".mnem" key must be
        // non-empty.
        treeLbl.setDisplayedMnemonic(bundle.getString("GroupByPanel.SelectedColumns.mnem").charAt(0));
        JLabel tblLbl = (JLabel)m_treeTableSelector.getSourceLabelComponent();
        // The source label reuses the OrderByPanel bundle keys for its available-columns text and
        // mnemonic.
        tblLbl.setText(bundle.getString("OrderByPanel.AvailableColumns.txt"));
        tblLbl.setDisplayedMnemonic(bundle.getString("OrderByPanel.AvailableColumns.mnem").charAt(0));

        // Create sort column checkbox
        m_ckbSortColumns = WsUIUtilities.createCheckBox(bundle, "GroupByPanel.Checkbox.SortColumns");
        m_ckbSortColumns.addActionListener(new cSortColumnsListener());

        // The preferred size is 450 by 300 pixels.
        this.setPreferredSize(new Dimension(450, 300));
        this.setLayout(new GridBagLayout());

        // The selector takes weight 1.0 in both directions, so it absorbs all extra space. The
        // checkbox row below has vertical weight 0 and fills horizontally only.
        this.add(m_treeTableSelector,     new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(m_ckbSortColumns,        new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /*
     * @see com.ralnoro.workspace.WAPropertyTab#moveDataToView()
     */
    public void moveDataToView()
        throws MdException, RemoteException
    {
        // The table model loads first, then the tree model, and the tree is expanded last so the
        // loaded column nodes are visible.
        m_tableModel.moveDataToModel();
        m_treeModel.moveDataToModel();
        m_tree.expand();
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /*
     * @see com.ralnoro.workspace.WAPropertyTab#moveDataToStore()
     */
    public void moveDataToStore()
        throws MdException, RemoteException
    {
        // Only the table model holds the group-by selection, so it is the only model written back
        // to the store.
        if (m_tableModel != null)
            m_tableModel.moveDataToStore();
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * enable/disable all the components based on the editable property.
     */
    private void updateComponents()
    {
        boolean actionEnabled = isEditable();
        m_treeTableSelector.setEnabled(actionEnabled);
        m_table.setEditable(actionEnabled);
    }

    //**********************************************************************************************
    //**********************************************************************************************

    /*
     * @see com.ralnoro.workspace.WAPropertyTab#setEditable(boolean)
     */
    public void setEditable(boolean editable)
    {
        super.setEditable(editable);
        updateComponents();
    }

    //**********************************************************************************************
    //**********************************************************************************************

    protected class cSortColumnsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
           // The checkbox's current state is passed to the tree model on every click, so sorting
           // always matches the box.
           m_treeModel.setSortColumns(m_ckbSortColumns.isSelected());
        }
    }

}
