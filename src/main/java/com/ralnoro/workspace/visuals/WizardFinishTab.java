package com.ralnoro.workspace.visuals;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WsDescriptionWizardTab;

/**
 * The last page of a wizard: a summary of what Finish will create (the wizard's new object type,
 * and the properties the plug-in set on the page).
 */
public class WizardFinishTab extends WsDescriptionWizardTab
{
    private final JTextArea m_txtSummary = new JTextArea(10, 40);
    private final Map m_mProperties = new LinkedHashMap();

    public WizardFinishTab()
    {
        super("Review the choices below, then select Finish.");
        m_txtSummary.setEditable(false);
        m_txtSummary.setLineWrap(true);
        m_txtSummary.setWrapStyleWord(true);
        setLayout(new BorderLayout());
        add(new JScrollPane(m_txtSummary), BorderLayout.CENTER);
    }

    /** A line of the summary: the key and its value. */
    public void setTabProperty(String sKey, Object value)
    {
        m_mProperties.put(sKey, value);
    }

    public void moveDataToView()
    {
        StringBuilder sb = new StringBuilder();
        if (getTopLevelAncestor() instanceof WAWizardDialog)
        {
            Object type = ((WAWizardDialog) getTopLevelAncestor()).getWizardData("MYNEWOBJECTTYPE");
            if (type != null)
                sb.append("New object: ").append(type).append('\n');
        }
        for (Iterator it = m_mProperties.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        m_txtSummary.setText(sb.toString());
    }
}
