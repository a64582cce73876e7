/*
 * Lists a transformation's condition and action sets as a read-only two-column table of names.
 * moveDataToView empties the table and refills it from the transformation each time it is called.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.AbstractPrePostCodeContainer;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

/**
 * The Status Handling tab: the transformation's condition and action sets, each with its
 * condition and the actions taken when it holds.
 */
public class ConditionActionsTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ConditionActionsTab.class);

    private final ITransform m_transform;
    private DefaultTableModel m_mdlSets;

    public ConditionActionsTab(ITransform transform)
    {
        m_transform = transform;
        setName(bundle.getString("ConditionActionsTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_mdlSets = new DefaultTableModel(new Object[] { bundle.getString("ConditionActionsTab.Condition.txt"),
                                                         bundle.getString("ConditionActionsTab.Actions.txt") }, 0)
        {
            // Cells are never editable, because the tab only shows the sets.
            public boolean isCellEditable(int iRow, int iColumn)
            {
                return false;
            }
        };
    }

    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        add(new JScrollPane(new JTable(m_mdlSets)), BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        // Rows are cleared first so a repeated call doesn't append the same sets again. A
        // transformation that isn't an AbstractPrePostCodeContainer leaves the table empty.
        m_mdlSets.setRowCount(0);
        if (!(m_transform instanceof AbstractPrePostCodeContainer))
            return;
        List lSets = ((AbstractPrePostCodeContainer) m_transform).getConditionActionSetsList();
        // A null list gives no rows.
        for (int i = 0; lSets != null && i < lSets.size(); i++)
        {
            IConditionActionSet set = (IConditionActionSet) lSets.get(i);
            StringBuffer sbActions = new StringBuffer();
            IConditionAction[] aActions = set.getActions();
            for (int j = 0; aActions != null && j < aActions.length; j++)
                sbActions.append(j > 0 ? ", " : "").append(nameOf(aActions[j]));
            m_mdlSets.addRow(new Object[] { nameOf(set.getCondition()), sbActions.toString() });
        }
    }

    private static String nameOf(Object obj)
    {
        // Objects without a name of their own show their string form, and null shows as "null".
        return obj instanceof IObject ? ((IObject) obj).getName() : String.valueOf(obj);
    }
}
