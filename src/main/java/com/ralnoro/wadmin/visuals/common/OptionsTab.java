package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

/**
 * The Options tab: the options of a prompt model, one row each with its prompt and its value.
 * Values edited here are set on the model when the dialog is saved; a value keeps the kind
 * (yes/no, number, text) the option had.
 */
public class OptionsTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(OptionsTab.class);

    private static final int PROMPT_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;

    private final IPromptModel m_model;
    private final boolean m_bShowRequiredCheckbox;
    private IPromptDefinitionValue[] m_aDefinitions = new IPromptDefinitionValue[0];
    private DefaultTableModel m_mdlOptions;
    private JTable m_tblOptions;
    private JCheckBox m_chkRequired;
    /** The values typed for the options shown, kept while the check box shows other rows; stored on save. */
    private final java.util.Map m_mapTyped = new java.util.HashMap();

    /**
     * @param model the options
     * @param sHelpMapID the help topic of the tab
     * @param bShowRequiredCheckbox whether a check box shows only the options that need a value
     */
    public OptionsTab(IPromptModel model, String sHelpMapID, boolean bShowRequiredCheckbox)
    {
        m_model = model;
        m_bShowRequiredCheckbox = bShowRequiredCheckbox;
        setName(bundle.getString("OptionsTab.Title.txt"));
        setHelpTopic(sHelpMapID);
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_mdlOptions = new DefaultTableModel(new Object[] { bundle.getString("OptionsTab.Option.txt"),
                                                            bundle.getString("OptionsTab.Value.txt") }, 0)
        {
            public boolean isCellEditable(int iRow, int iColumn)
            {
                return iColumn == VALUE_COLUMN && OptionsTab.this.isEditable();
            }
        };
        m_tblOptions = new JTable(m_mdlOptions);
        m_chkRequired = new JCheckBox(bundle.getString("OptionsTab.RequiredOnly.txt"));
        m_chkRequired.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent e)
            {
                stopEditing();
                for (int i = 0; i < m_aDefinitions.length; i++)
                    m_mapTyped.put(m_aDefinitions[i], m_mdlOptions.getValueAt(i, VALUE_COLUMN));
                moveDataToView();
            }
        });
        listenForDataChangesTo(m_tblOptions);
    }

    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        if (m_bShowRequiredCheckbox)
            add(m_chkRequired, BorderLayout.NORTH);
        add(new JScrollPane(m_tblOptions), BorderLayout.CENTER);
    }

    /** The prompt model whose options the tab shows. */
    protected IPromptModel getPromptModel()
    {
        return m_model;
    }

    public void moveDataToView()
    {
        setListeningForChanges(false);
        m_mdlOptions.setRowCount(0);
        IPromptDefinitionValue[] aAll = m_model != null ? m_model.getPromptDefinitionValues() : new IPromptDefinitionValue[0];
        java.util.List lShown = new java.util.ArrayList();
        for (int i = 0; aAll != null && i < aAll.length; i++)
        {
            Object value = m_model.getOptionValue(aAll[i]);
            String sValue = value != null ? value.toString() : "";
            Object typed = m_mapTyped.containsKey(aAll[i]) ? m_mapTyped.get(aAll[i]) : sValue;
            // an option with a value typed over it stays shown, so that the save sets it
            if (m_chkRequired.isSelected() && sValue.length() > 0 && typed.equals(sValue))
                continue;
            lShown.add(aAll[i]);
            m_mdlOptions.addRow(new Object[] { aAll[i].getDefinition().getPromptLabel(Locale.getDefault()), typed });
        }
        m_aDefinitions = (IPromptDefinitionValue[]) lShown.toArray(new IPromptDefinitionValue[lShown.size()]);
        setListeningForChanges(true);
    }

    private void stopEditing()
    {
        if (m_tblOptions.isEditing())
            m_tblOptions.getCellEditor().stopCellEditing();
    }

    /** Sets the changed values on the model. */
    public void moveDataToStore()
    {
        stopEditing();
        for (int i = 0; i < m_aDefinitions.length; i++)
        {
            Object oldValue = m_model.getOptionValue(m_aDefinitions[i]);
            String sNew = (String) m_mdlOptions.getValueAt(i, VALUE_COLUMN);
            if (sNew.equals(oldValue != null ? oldValue.toString() : ""))
                continue;
            try
            {
                m_model.setOptionValue(m_aDefinitions[i], convert(sNew, oldValue));
            }
            catch (Exception ex)
            {
                MessageUtil.displayMessage(ex.getLocalizedMessage());
            }
        }
    }

    /** The text as a value of the kind the old value was. */
    private static Object convert(String sValue, Object oldValue)
    {
        if (oldValue instanceof Boolean)
            return Boolean.valueOf(sValue.trim());
        try
        {
            if (oldValue instanceof Integer)
                return Integer.valueOf(sValue.trim());
            if (oldValue instanceof Double)
                return Double.valueOf(sValue.trim());
        }
        catch (NumberFormatException ex)
        {
            return sValue;
        }
        return sValue;
    }
}
