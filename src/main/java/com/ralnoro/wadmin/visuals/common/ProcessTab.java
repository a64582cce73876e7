/*
 * Lets the user choose between generated and user-written code for a transformation and, when
 * asked to, shows and edits the user-written code. Two grouped radio buttons hold the choice, and
 * a listener keeps the code area enabled only while user-written is selected. moveDataToView reads
 * the mode and the code and records in m_bCodeUnreadable whether the read failed. moveDataToStore
 * uses that flag and the read-only setting to decide what to write back. A read-only tab is made
 * uneditable during layout, and setEditable cannot make it editable again.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;

/**
 * The Code tab: whether the transformation's code is generated or written by the user, and the
 * user-written code.
 */
public class ProcessTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ProcessTab.class);

    private final ITransform m_transform;
    private final boolean m_bShowUserWrittenCode;
    private final boolean m_bReadOnly;
    private JRadioButton m_radGenerated;
    private JRadioButton m_radUserWritten;
    private WATextArea m_txtCode;
    /**
     * Set when the last read of the code failed, so the empty text then shown is not saved over
     * the real code; reset on every moveDataToView.
     */
    private boolean m_bCodeUnreadable;

    /**
     * @param transform the transformation
     * @param bShowUserWrittenCode whether the user-written code is shown (and edited) here
     * @param bReadOnly whether the tab only shows the settings
     */
    public ProcessTab(ITransform transform, boolean bShowUserWrittenCode, boolean bReadOnly)
    {
        m_transform = transform;
        m_bShowUserWrittenCode = bShowUserWrittenCode;
        m_bReadOnly = bReadOnly;
        setName(bundle.getString("ProcessTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_radGenerated = new JRadioButton(bundle.getString("ProcessTab.Generated.txt"));
        m_radUserWritten = new JRadioButton(bundle.getString("ProcessTab.UserWritten.txt"));
        // The group lets only one of the two buttons be selected at a time.
        ButtonGroup grp = new ButtonGroup();
        grp.add(m_radGenerated);
        grp.add(m_radUserWritten);
        m_txtCode = new WATextArea();
        listenForDataChangesTo(m_radGenerated);
        listenForDataChangesTo(m_radUserWritten);
        listenForDataChangesTo(m_txtCode);
        m_radUserWritten.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent e)
            {
                m_txtCode.setEnabled(m_radUserWritten.isSelected());
            }
        });
    }

    protected void layoutWidgets()
    {
        JPanel pnlMode = new JPanel(new GridLayout(2, 1));
        pnlMode.add(m_radGenerated);
        pnlMode.add(m_radUserWritten);
        setLayout(new BorderLayout());
        add(pnlMode, BorderLayout.NORTH);
        // When the code is not shown, the text area is still created and filled but never added,
        // and moveDataToStore does not write its text.
        if (m_bShowUserWrittenCode)
            add(new JScrollPane(m_txtCode), BorderLayout.CENTER);
        if (m_bReadOnly)
            setEditable(false);
    }

    public void moveDataToView()
    {
        setListeningForChanges(false);
        boolean bUserWritten = m_transform.isUsingUserWrittenCode();
        m_radUserWritten.setSelected(bUserWritten);
        m_radGenerated.setSelected(!bUserWritten);
        String sCode = "";
        m_bCodeUnreadable = false;
        IUserWrittenCodeContainer code = m_transform.getUserWrittenCode();
        if (code != null)
        {
            try
            {
                sCode = code.getCode();
            }
            catch (ServerException ex)
            {
                m_bCodeUnreadable = true;
                MessageUtil.displayMessage(ex.getLocalizedMessage());
            }
        }
        m_txtCode.setText(sCode != null ? sCode : "");
        // The enabled state is set directly here because setSelected fires the item listener only
        // when the selection actually changes.
        m_txtCode.setEnabled(bUserWritten);
        setListeningForChanges(true);
    }

    public void moveDataToStore()
    {
        if (m_bReadOnly)
            return;
        // The mode is set only when it differs from the transformation's, so an unchanged tab does
        // not call the setter.
        if (m_radUserWritten.isSelected() != m_transform.isUsingUserWrittenCode())
            m_transform.setUseUserWrittenCode(m_radUserWritten.isSelected());
        IUserWrittenCodeContainer code = m_transform.getUserWrittenCode();
        // Code is written only if it is shown here, a container exists, user-written is selected
        // and the last read succeeded; after a failed read, even typed text is not written.
        if (m_bShowUserWrittenCode && code != null && m_radUserWritten.isSelected() && !m_bCodeUnreadable)
            code.setUserWrittenCode(m_txtCode.getText());
    }

    public void setEditable(boolean bEditable)
    {
        // Each control is editable only when asked and not read-only, so setEditable(true) on a
        // read-only tab leaves it locked.
        super.setEditable(bEditable && !m_bReadOnly);
        m_radGenerated.setEnabled(bEditable && !m_bReadOnly);
        m_radUserWritten.setEnabled(bEditable && !m_bReadOnly);
        m_txtCode.setEditable(bEditable && !m_bReadOnly);
    }
}
