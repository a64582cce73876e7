/*
 * Edits the code run before and after a step: for each, a check box saying whether it is active
 * and a text area with its code. The helpers show and store do the same work for both halves,
 * taking the pre or post code container together with its widgets. moveDataToView reads the
 * containers and their code. moveDataToStore fetches the containers from the object again and
 * writes back the active flag and, when the text area is enabled, the code.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.job.IPrePostCode;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;

/**
 * The Precode and Postcode tab: whether the code run before and after the step is used, and that
 * code.
 */
public class PrePostCodeTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(PrePostCodeTab.class);

    private final IPrePostCode m_object;
    private JCheckBox m_chkPre;
    private JCheckBox m_chkPost;
    private WATextArea m_txtPre;
    private WATextArea m_txtPost;

    public PrePostCodeTab(IPrePostCode object)
    {
        m_object = object;
        setName(bundle.getString("PrePostCodeTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_chkPre = new JCheckBox(bundle.getString("PrePostCodeTab.PreProcess.txt"));
        m_chkPost = new JCheckBox(bundle.getString("PrePostCodeTab.PostProcess.txt"));
        m_txtPre = new WATextArea();
        m_txtPost = new WATextArea();
        listenForDataChangesTo(m_chkPre);
        listenForDataChangesTo(m_chkPost);
        listenForDataChangesTo(m_txtPre);
        listenForDataChangesTo(m_txtPost);
    }

    protected void layoutWidgets()
    {
        // Two equal rows with four-pixel gaps, with the precode above and the postcode below.
        setLayout(new GridLayout(2, 1, 4, 4));
        add(codePanel(m_chkPre, m_txtPre));
        add(codePanel(m_chkPost, m_txtPost));
    }

    private static JPanel codePanel(JCheckBox chk, WATextArea txt)
    {
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        pnl.add(chk, BorderLayout.NORTH);
        pnl.add(new JScrollPane(txt), BorderLayout.CENTER);
        return pnl;
    }

    public void moveDataToView()
    {
        setListeningForChanges(false);
        show(m_object.getPreProcessCode(), m_object.isPreProcessEnabled(), m_chkPre, m_txtPre);
        show(m_object.getPostProcessCode(), m_object.isPostProcessEnabled(), m_chkPost, m_txtPost);
        setListeningForChanges(true);
    }

    private static void show(IUserWrittenCodeContainer code, boolean bEnabled, JCheckBox chk, WATextArea txt)
    {
        // Without a code container both widgets are disabled, and store then skips that half.
        chk.setEnabled(code != null);
        txt.setEnabled(code != null);
        chk.setSelected(bEnabled);
        String sCode = "";
        if (code != null)
        {
            try
            {
                sCode = code.getCode();
            }
            catch (ServerException ex)
            {
                MessageUtil.displayMessage(ex.getLocalizedMessage());
                // Disabling the text area after a failed read keeps store from writing the empty
                // text over code that could not be read.
                txt.setEnabled(false);
            }
        }
        // A null code from the container is shown as empty text.
        txt.setText(sCode != null ? sCode : "");
    }

    public void moveDataToStore()
    {
        store(m_object.getPreProcessCode(), m_chkPre, m_txtPre);
        store(m_object.getPostProcessCode(), m_chkPost, m_txtPost);
    }

    private static void store(IUserWrittenCodeContainer code, JCheckBox chk, WATextArea txt)
    {
        if (code == null)
            return;
        // The active flag is written on every save, whether or not it changed.
        code.setIsActive(chk.isSelected());
        if (txt.isEnabled())
            code.setUserWrittenCode(txt.getText());
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        // Check boxes are enabled or disabled outright, but text areas only change editability, so
        // a text area that show disabled stays disabled.
        m_chkPre.setEnabled(bEditable);
        m_chkPost.setEnabled(bEditable);
        m_txtPre.setEditable(bEditable);
        m_txtPost.setEditable(bEditable);
    }
}
