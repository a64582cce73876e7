/*
 * Edits an object's name and description. moveDataToView fills the fields while change listening
 * is suspended, validateData requires a non-blank name, and moveDataToStore writes back only the
 * values that differ from the object's.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

/** The General tab of an object's properties: its name and description. */
public class GeneralTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(GeneralTab.class);

    private final IPersistableObject m_object;
    private WATextField m_txtName;
    private WATextArea m_txtDescription;

    public GeneralTab(IPersistableObject object)
    {
        m_object = object;
        setName(bundle.getString("GeneralTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_txtName = new WATextField();
        m_txtDescription = new WATextArea();
        m_txtDescription.setRows(4);
        m_txtDescription.setLineWrap(true);
        listenForDataChangesTo(m_txtName);
        listenForDataChangesTo(m_txtDescription);
    }

    protected void layoutWidgets()
    {
        JPanel pnl = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        pnl.add(new JLabel(bundle.getString("GeneralTab.Name.txt")), gbc);
        gbc.gridx = 1;
        // Only the name field stretches across its row.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pnl.add(m_txtName, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        // The shared constraints are reset so the description label keeps its own size.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        pnl.add(new JLabel(bundle.getString("GeneralTab.Description.txt")), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        // The description takes all the extra height.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        pnl.add(new JScrollPane(m_txtDescription), gbc);
        setLayout(new BorderLayout());
        add(pnl, BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        // Listening is off while the fields are filled, so loading isn't taken as a user change.
        setListeningForChanges(false);
        m_txtName.setText(m_object.getName());
        // A null description shows as an empty field.
        m_txtDescription.setText(m_object.getDescription() != null ? m_object.getDescription() : "");
        setListeningForChanges(true);
    }

    /** A name is required. */
    public boolean validateData()
    {
        // Spaces alone don't count, so "  " fails.
        return m_txtName.getText().trim().length() > 0;
    }

    public void moveDataToStore()
    {
        // The name is stored trimmed, and it is set only when it differs from the current one.
        if (!m_txtName.getText().trim().equals(m_object.getName()))
            m_object.setName(m_txtName.getText().trim());
        String sDescription = m_txtDescription.getText();
        // The description is kept as typed, and a null description counts as empty, so an empty
        // field doesn't replace null with "".
        if (!sDescription.equals(m_object.getDescription() != null ? m_object.getDescription() : ""))
            m_object.setDescription(sDescription);
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        m_txtName.setEditable(bEditable);
        m_txtDescription.setEditable(bEditable);
    }
}
