/*
 * Edits one setting with two radio buttons and an integer field: the per-CPU button gives "" and
 * the number button gives the field's trimmed text. Every radio click and every edit of the field
 * calls changed, which recomputes the setting and fires MAX_CONCURRENT_CHANGED only when it
 * differs from m_sSetting. setMaximumConcurrentSetting loads a value and ends by storing it in
 * m_sSetting, so later comparisons start from the loaded value. validateData accepts per-CPU or a
 * whole number of at least 1.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAIntTextField;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * How many parallel processes may run at once: one per CPU of the server (the setting "") or a
 * given number (the setting is that number). A change fires MAX_CONCURRENT_CHANGED with the old
 * and new settings.
 */
public class SASParallelMaximumConcurrentProcessesPanel extends WAPanel {
	/**
	 * Property name of the change event; its old and new values are settings strings.
	 */
	public static final String MAX_CONCURRENT_CHANGED = "MaxConcurrentChanged";

	private static WAdminResource bundle = WAdminResource.getBundle(SASParallelMaximumConcurrentProcessesPanel.class);

	private final JRadioButton m_rbPerCpu = new JRadioButton(bundle.getString("SASParallelMaximumConcurrentProcessesPanel.PerCPU.txt"));
	private final JRadioButton m_rbNumber = new JRadioButton(bundle.getString("SASParallelMaximumConcurrentProcessesPanel.Number.txt"));
	private final WAIntTextField m_txtNumber = new WAIntTextField(false);
	/**
	 * The last reported setting; it starts as "" to match the per-CPU button, which starts
	 * selected.
	 */
	private String m_sSetting = "";

	public SASParallelMaximumConcurrentProcessesPanel(String sTitle) {
		setBorder(BorderFactory.createTitledBorder(sTitle));
		ButtonGroup grp = new ButtonGroup();
		grp.add(m_rbPerCpu);
		grp.add(m_rbNumber);
		m_rbPerCpu.setSelected(true);
		m_txtNumber.setColumns(6);
		// Disabled at first, because the per-CPU button starts selected.
		m_txtNumber.setEnabled(false);
		ActionListener radio = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field is enabled only while the number button is chosen and the panel is
				// editable.
				m_txtNumber.setEnabled(m_rbNumber.isSelected() && isEditable());
				changed();
			}
		};
		m_rbPerCpu.addActionListener(radio);
		m_rbNumber.addActionListener(radio);
		// Every insertion or removal in the field counts as a possible change, so typing "12"
		// calls changed twice.
		m_txtNumber.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void changedUpdate(DocumentEvent e) {
				changed();
			}
		});
		listenForDataChangesTo(m_rbPerCpu);
		listenForDataChangesTo(m_rbNumber);
		listenForDataChangesTo(m_txtNumber);
		setLayout(new GridBagLayout());
		add(m_rbPerCpu, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		add(m_rbNumber, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(m_txtNumber, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	private void changed() {
		String sOld = m_sSetting;
		// Switching from per-CPU to number with "4" in the field fires old "" and new "4";
		// clicking an already selected button fires nothing.
		m_sSetting = getMaximumConcurrentSetting();
		if (!sOld.equals(m_sSetting))
			firePropertyChange(MAX_CONCURRENT_CHANGED, sOld, m_sSetting);
	}

	/** "" for one process per CPU, else the number of processes. */
	public String getMaximumConcurrentSetting() {
		// The text is not checked here, so "abc" is returned as it is.
		return m_rbPerCpu.isSelected() ? "" : m_txtNumber.getText().trim();
	}

	public void setMaximumConcurrentSetting(String max) {
		// Null or blank selects per-CPU and clears the field; " 8 " selects number and shows "8".
		boolean bNumber = max != null && max.trim().length() > 0;
		m_rbNumber.setSelected(bNumber);
		m_rbPerCpu.setSelected(!bNumber);
		// The radio buttons are set before the text, so any changed call triggered by the field's
		// document events already sees the new choice.
		m_txtNumber.setText(bNumber ? max.trim() : "");
		m_txtNumber.setEnabled(bNumber && isEditable());
		// Resets the baseline to the loaded value, whatever the field's events reported along the
		// way.
		m_sSetting = getMaximumConcurrentSetting();
	}

	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		m_rbPerCpu.setEnabled(bEditable);
		m_rbNumber.setEnabled(bEditable);
		// The field follows both editability and the chosen button.
		m_txtNumber.setEnabled(bEditable && m_rbNumber.isSelected());
	}

	/** A number of processes must be a whole number of at least 1. */
	public boolean validateData() {
		if (m_rbPerCpu.isSelected())
			return true;
		try {
			// "3" passes; "0", "-2", "x", "" and digits beyond the int range all fail and show the
			// error message.
			if (Integer.parseInt(m_txtNumber.getText().trim()) >= 1)
				return true;
		} catch (NumberFormatException e) {
			// not a number
		}
		MessageUtil.displayMessage(bundle.getString("SASParallelMaximumConcurrentProcessesPanel.Invalid.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
