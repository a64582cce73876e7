/*
 * Shows five facts of a mining result in read-only text fields, one labelled row each. The
 * constructor builds the rows from KEYS, and setMiningResult fills them in the same order, so the
 * values it builds must line up with KEYS position by position.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** The facts of a mining result (a mining model): name, function, algorithm, subject and model key, read only. */
public class MiningModelInfoPanel extends WAPanel {
	private static WAdminResource bundle = WAdminResource.getBundle(MiningModelInfoPanel.class);

	/**
	 * Sets both the bundle label keys and the row order; the value array in setMiningResult
	 * follows the same order.
	 */
	private static final String[] KEYS = { "Name", "Function", "Algorithm", "Subject", "ModelKey" };
	private final WATextField[] m_aFields = new WATextField[KEYS.length];

	/** With bBorder, the panel has a titled border. */
	public MiningModelInfoPanel(boolean bBorder) {
		if (bBorder)
			setBorder(BorderFactory.createTitledBorder(bundle.getString("MiningModelInfoPanel.Title.txt")));
		setLayout(new GridBagLayout());
		// Row i holds the label in column 0 and its field in column 1; only the field column takes
		// extra width.
		for (int i = 0; i < KEYS.length; i++) {
			m_aFields[i] = new WATextField();
			// Read-only, since the panel has no way to write values back.
			m_aFields[i].setEditable(false);
			add(new JLabel(bundle.getString("MiningModelInfoPanel." + KEYS[i] + ".txt")), new GridBagConstraints(0, i, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			add(m_aFields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 5), 0, 0));
		}
	}

	/** Shows the mining result's facts (empty fields for none). */
	public void setMiningResult(MiningResult mr) throws MdException, RemoteException {
		// Each array must have KEYS.length entries; a shorter array leaves the last fields
		// unchanged, and a longer one indexes past m_aFields.
		String[] a = mr == null ? new String[] { "", "", "", "", "" }
				: new String[] { mr.getName(), mr.getMiningFunction(), mr.getMiningAlgorithm(), mr.getSubject(), mr.getModelKey() };
		// A getter that returns null shows as an empty field.
		for (int i = 0; i < a.length; i++)
			m_aFields[i].setText(a[i] == null ? "" : a[i]);
	}
}
