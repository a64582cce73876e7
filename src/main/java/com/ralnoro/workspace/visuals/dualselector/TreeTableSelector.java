/*
 * Moves or copies tree nodes from a source JTree into a target JTable whose model must be a
 * DefaultSelectorTableModel. Add turns the last node of each selected path into a row through the
 * model's addRow. Outside copy mode, a node that got a row is removed from the tree and recorded
 * in m_mapMoved with its parent and index, so that Remove can put it back. Remove and Remove All
 * delete rows from last to first and restore any recorded nodes. Up and Down shift the selected
 * rows one place through the model and then select them again through targetAdapter.
 */
package com.ralnoro.workspace.visuals.dualselector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.ralnoro.swing.visuals.dualselector.DualSelectorUpDownInterface;
import com.ralnoro.workspace.WsButtonsLayout;

/**
 * Chooses items of a tree (source) into a table (target): Add moves (or, in copy mode, copies)
 * the selected tree leaves into the table, Remove takes the selected rows out (a moved item goes
 * back to its place in the tree), the "all" buttons do so for everything, and Up and Down reorder
 * the table. In copy mode without duplicates, an item equal to a row already there is not added
 * again.
 */
public class TreeTableSelector extends JPanel
{
    protected final JTree sourceJTree;
    protected final JTable targetJTable;
    /**
     * Reads and sets the table's row selection for Up and Down.
     */
    protected final DualSelectorUpDownInterface targetAdapter;

    private final JLabel m_lblSource = new JLabel();
    private final JLabel m_lblTarget = new JLabel();
    private final JButton m_btnAdd = new JButton(">");
    private final JButton m_btnRemove = new JButton("<");
    private final JButton m_btnAddAll = new JButton(">>");
    private final JButton m_btnRemoveAll = new JButton("<<");
    private final JButton m_btnUp = new JButton("\u25B2");
    private final JButton m_btnDown = new JButton("\u25BC");
    private final JPanel m_pnlTargetControls = new JPanel(new WsButtonsLayout());
    /**
     * Off by default, so chosen nodes leave the tree.
     */
    private boolean m_bCopyMode;
    /**
     * Read only in copy mode, by addPaths.
     */
    private boolean m_bDuplicatesAllowed = true;
    private boolean m_bParentNodesMoveable = true;
    /** Out of copy mode: a row's values to the tree node moved into it, its parent and its place there. */
    private final Map m_mapMoved = new IdentityHashMap();

    public TreeTableSelector(JTree sourceTree, JTable targetTable)
    {
        sourceJTree = sourceTree;
        targetJTable = targetTable;
        targetAdapter = new JTableDualSelectorAdapter(targetTable);

        JPanel pnlSource = new JPanel(new BorderLayout());
        pnlSource.add(m_lblSource, BorderLayout.NORTH);
        pnlSource.add(new JScrollPane(sourceTree), BorderLayout.CENTER);
        JPanel pnlTarget = new JPanel(new BorderLayout());
        pnlTarget.add(m_lblTarget, BorderLayout.NORTH);
        pnlTarget.add(new JScrollPane(targetTable), BorderLayout.CENTER);
        JPanel pnlMove = new JPanel(new WsButtonsLayout());
        pnlMove.add(m_btnAdd);
        pnlMove.add(m_btnRemove);
        pnlMove.add(m_btnAddAll);
        pnlMove.add(m_btnRemoveAll);
        m_pnlTargetControls.add(m_btnUp);
        m_pnlTargetControls.add(m_btnDown);

        setLayout(new GridBagLayout());
        // The tree and table columns share the extra space, while the two button columns keep
        // their preferred size.
        add(pnlSource, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        add(pnlMove, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        add(pnlTarget, new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        add(m_pnlTargetControls, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        m_btnAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addPaths(sourceJTree.getSelectionPaths());
            }
        });
        m_btnAddAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Selects every row currently visible in the tree, so nodes under collapsed
                // parents are not selected, and then adds them as Add does.
                sourceJTree.setSelectionInterval(0, sourceJTree.getRowCount() - 1);
                addPaths(sourceJTree.getSelectionPaths());
            }
        });
        m_btnRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removeRows(targetJTable.getSelectedRows());
            }
        });
        m_btnRemoveAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Builds every view row index from 0 to n-1; with 3 rows that is {0, 1, 2}.
                int[] aRows = new int[targetJTable.getRowCount()];
                for (int i = 0; i < aRows.length; i++)
                    aRows[i] = i;
                removeRows(aRows);
            }
        });
        m_btnUp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int[] a = targetAdapter.getSelectedIndices();
                // Up does nothing when the first selected row is already at the top; Down below
                // does nothing when the last selected row is already at the bottom.
                if (a.length > 0 && a[0] > 0)
                    moveTargetItem(true);
            }
        });
        m_btnDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int[] a = targetAdapter.getSelectedIndices();
                if (a.length > 0 && a[a.length - 1] < targetJTable.getRowCount() - 1)
                    moveTargetItem(false);
            }
        });
    }

    private DefaultSelectorTableModel getTargetModel()
    {
        return (DefaultSelectorTableModel) targetJTable.getModel();
    }

    private void addPaths(TreePath[] aPaths)
    {
        if (aPaths == null)
            return;
        for (int i = 0; i < aPaths.length; i++)
        {
            Object node = aPaths[i].getLastPathComponent();
            // A node that is not a TreeNode is treated as a leaf.
            boolean bLeaf = !(node instanceof TreeNode) || ((TreeNode) node).isLeaf();
            if (!bLeaf && !m_bParentNodesMoveable)
                continue;
            // The duplicate check compares the path against every row through areValuesEqual.
            if (m_bCopyMode && !m_bDuplicatesAllowed && isInTarget(aPaths[i]))
                continue;
            // The row count before the add shows whether createRowValues gave values (it may
            // return null and add nothing), and it is also the new row's index.
            int iRows = getTargetModel().getRowCount();
            getTargetModel().addRow(node);
            // The node is removed only when it can be put back later: it is mutable, has a parent,
            // and the tree's model is a DefaultTreeModel; otherwise it stays in the tree and
            // nothing is recorded.
            if (!m_bCopyMode && getTargetModel().getRowCount() > iRows && node instanceof MutableTreeNode
                && ((TreeNode) node).getParent() != null && sourceJTree.getModel() instanceof DefaultTreeModel)
            {
                TreeNode parent = ((TreeNode) node).getParent();
                // The index is taken before the removal; the key is the row's own value list, and
                // the identity map keeps two rows with equal contents apart. A node that is the
                // third child of its parent is recorded as {node, parent, 2}.
                m_mapMoved.put(getTargetModel().getRowValues(iRows), new Object[] { node, parent, Integer.valueOf(parent.getIndex((TreeNode) node)) });
                ((DefaultTreeModel) sourceJTree.getModel()).removeNodeFromParent((MutableTreeNode) node);
            }
        }
    }

    private boolean isInTarget(TreePath path)
    {
        for (int iRow = 0; iRow < targetJTable.getModel().getRowCount(); iRow++)
            if (areValuesEqual(getTargetModel().getRow(iRow), path))
                return true;
        return false;
    }

    private void removeRows(int[] aRows)
    {
        // Any edit in progress is cancelled first, so the editor does not write into a row that is
        // being deleted.
        if (targetJTable.isEditing())
            targetJTable.getCellEditor().cancelCellEditing();
        // Rows go from last to first so that deleting one does not shift the rows still to be
        // deleted; for rows {1, 3}, row 3 goes before row 1.
        for (int i = aRows.length - 1; i >= 0; i--)
        {
            // The view index is turned into a model index in case the table is sorted.
            int iRow = targetJTable.convertRowIndexToModel(aRows[i]);
            Object[] aMoved = (Object[]) m_mapMoved.remove(getTargetModel().getRowValues(iRow));
            getTargetModel().deleteRow(iRow);
            // The reinsertion index is capped at the parent's current child count; a saved index 4
            // with only 2 children now gives index 2.
            if (aMoved != null)
                ((DefaultTreeModel) sourceJTree.getModel()).insertNodeInto((MutableTreeNode) aMoved[0], (MutableTreeNode) aMoved[1],
                    Math.min(((Integer) aMoved[2]).intValue(), ((TreeNode) aMoved[1]).getChildCount()));
        }
    }

    /** Whether a target row (its values) and a source item (its tree path) stand for the same thing. */
    protected boolean areValuesEqual(Object leftSide, Object rightSide)
    {
        // A row's list is compared by its first value, so the row [node] matches a path that ends
        // at node; a null is equal only to a null.
        if (leftSide instanceof List && !(rightSide instanceof List) && ((List) leftSide).size() > 0)
            leftSide = ((List) leftSide).get(0);
        if (rightSide instanceof TreePath)
            rightSide = ((TreePath) rightSide).getLastPathComponent();
        return leftSide == null ? rightSide == null : leftSide.equals(rightSide);
    }

    /** Moves the selected target rows one place up or down; they stay selected. */
    protected synchronized void moveTargetItem(boolean up)
    {
        int[] aRows = targetAdapter.getSelectedIndices();
        // Up moves rows in ascending order and Down in descending order, so each row moves into a
        // slot already left by its neighbour: rows {2, 3} going up become 2→1 then 3→2, and going
        // down 3→4 then 2→3. The indices are then shifted by iDir and selected again.
        int iDir = up ? -1 : 1;
        if (up)
            for (int i = 0; i < aRows.length; i++)
                getTargetModel().moveRow(aRows[i], aRows[i] + iDir);
        else
            for (int i = aRows.length - 1; i >= 0; i--)
                getTargetModel().moveRow(aRows[i], aRows[i] + iDir);
        for (int i = 0; i < aRows.length; i++)
            aRows[i] += iDir;
        targetAdapter.setSelectedIndices(aRows);
    }

    /** In copy mode the chosen items stay in the tree. */
    public void setCopyModeEnabled(boolean bEnabled)
    {
        m_bCopyMode = bEnabled;
    }

    public void setCopyModeDuplicatesAllowed(boolean bAllowed)
    {
        m_bDuplicatesAllowed = bAllowed;
    }

    public void setTransferAllControlsVisible(boolean bVisible)
    {
        // Shows or hides the ">>" and "<<" buttons.
        m_btnAddAll.setVisible(bVisible);
        m_btnRemoveAll.setVisible(bVisible);
    }

    /** Dragging items between the sides is not offered by this selector; the buttons move them. */
    public void setDragAndDropEnabled(boolean bEnabled)
    {
    }

    /** Whether tree nodes with children may be chosen too. */
    public void setParentNodesMoveable(boolean bMoveable)
    {
        m_bParentNodesMoveable = bMoveable;
    }

    /** Shows the Up and Down buttons of the table. */
    public void setTargetControlsVisible(boolean bVisible)
    {
        m_pnlTargetControls.setVisible(bVisible);
    }

    public JComponent getSourceComponent()
    {
        return sourceJTree;
    }

    /**
     * Replaces the tree's model; removeRows casts it to DefaultTreeModel only when it restores a
     * recorded node.
     */
    public void setModel(TreeModel model)
    {
        sourceJTree.setModel(model);
    }

    public void setSourceCellRenderer(TreeCellRenderer renderer)
    {
        sourceJTree.setCellRenderer(renderer);
    }

    public JComponent getSourceLabelComponent()
    {
        return m_lblSource;
    }

    public JComponent getTargetLabelComponent()
    {
        return m_lblTarget;
    }

    public void setEnabled(boolean bEnabled)
    {
        // Enables or disables every button too; the tree and the table are not changed here.
        super.setEnabled(bEnabled);
        m_btnAdd.setEnabled(bEnabled);
        m_btnRemove.setEnabled(bEnabled);
        m_btnAddAll.setEnabled(bEnabled);
        m_btnRemoveAll.setEnabled(bEnabled);
        m_btnUp.setEnabled(bEnabled);
        m_btnDown.setEnabled(bEnabled);
    }
}
