/*
 * Lists a container's parameters in a four-column table that the user can read but not edit: name,
 * prompt label in the default locale, macro variable base name and default value. moveDataToView
 * rebuilds every row from the container, and nothing is written back because no cell can change.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

/** The Parameters tab: the object's parameters with their prompts, macro variables and default values. */
public class ParameterTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ParameterTab.class);

    private final IParametersContainer m_container;
    private DefaultTableModel m_mdlParameters;

    public ParameterTab(IParametersContainer container)
    {
        m_container = container;
        setName(bundle.getString("ParameterTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_mdlParameters = new DefaultTableModel(new Object[] { bundle.getString("ParameterTab.Name.txt"),
                                                               bundle.getString("ParameterTab.Prompt.txt"),
                                                               bundle.getString("ParameterTab.MacroVariable.txt"),
                                                               bundle.getString("ParameterTab.DefaultValue.txt") }, 0)
        {
            public boolean isCellEditable(int iRow, int iColumn)
            {
                // Every cell is read-only, whatever the row or column.
                return false;
            }
        };
    }

    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        add(new JScrollPane(new JTable(m_mdlParameters)), BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        // Rows are cleared first so that repeated calls rebuild the table instead of adding
        // duplicates.
        m_mdlParameters.setRowCount(0);
        IPromptDefinitionValue[] aParameters = m_container.getParameters();
        // A null parameter array leaves the table empty.
        for (int i = 0; aParameters != null && i < aParameters.length; i++)
        {
            IPromptDefinitionValue value = aParameters[i];
            // The default value cell is empty when no default is set, and String.valueOf renders a
            // set but null default as the text null.
            m_mdlParameters.addRow(new Object[] { value.getDefinition().getPromptName(),
                                                  value.getDefinition().getPromptLabel(Locale.getDefault()),
                                                  value.getDefinition().getMacroVariableBaseName(),
                                                  value.isDefaultValueSet() ? String.valueOf(value.getDefaultValue()) : "" });
        }
    }
}
