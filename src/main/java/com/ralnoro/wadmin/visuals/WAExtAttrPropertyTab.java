/*
 * Shows the owner's Extensions in a two-column table and keeps a parallel list of the Extension
 * behind each row, with null for a row added but not yet stored. moveDataToView reloads both the
 * table and the list from the owner. moveDataToStore deletes the Extensions whose rows were
 * removed, creates one for each new row, and writes every row's name and value.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Property tab of a metadata object's extended attributes (its Extensions): names and values,
 * added, changed and removed.
 */
public class WAExtAttrPropertyTab extends WAPropertyTab {
	private static WAdminResource bundle = WAdminResource.getBundle(WAExtAttrPropertyTab.class);

	private final Root m_object;
	private final DefaultTableModel m_model = new DefaultTableModel(new Object[] {
			bundle.getString("WAExtAttrPropertyTab.Name.txt"), bundle.getString("WAExtAttrPropertyTab.Value.txt") }, 0);
	private final JTable m_table = new JTable(m_model);
	/**
	 * Same length and order as the table rows; the New and Delete buttons change both together.
	 */
	private final List m_lExtensions = new ArrayList();

	public WAExtAttrPropertyTab(Root object) {
		m_object = object;
		JButton btnNew = new JButton(bundle.getString("WAExtAttrPropertyTab.New.txt"));
		JButton btnDelete = new JButton(bundle.getString("WAExtAttrPropertyTab.Delete.txt"));
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_model.addRow(new Object[] { "", "" });
				// Placeholder for a row whose Extension moveDataToStore will create.
				m_lExtensions.add(null);
				setDataChanged(true);
			}
		});
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = m_table.getSelectedRow();
				if (row >= 0) {
					m_model.removeRow(row);
					m_lExtensions.remove(row);
					setDataChanged(true);
				}
			}
		});
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlButtons.add(btnNew);
		pnlButtons.add(btnDelete);
		setLayout(new BorderLayout());
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
	}

	public void moveDataToView() throws MdException, RemoteException {
		// Both are cleared so that reloading does not append to the rows already shown.
		m_model.setRowCount(0);
		m_lExtensions.clear();
		List exts = m_object.getExtensions();
		for (int i = 0; i < exts.size(); i++) {
			Extension ext = (Extension) exts.get(i);
			m_model.addRow(new Object[] { ext.getName(), ext.getValue() });
			m_lExtensions.add(ext);
		}
	}

	public void moveDataToStore() throws MdException, RemoteException {
		// Commits a cell that is still being edited; otherwise its typed value would not yet be in
		// the model.
		if (m_table.isEditing())
			m_table.getCellEditor().stopCellEditing();
		List exts = m_object.getExtensions();
		// Deletes every Extension of the owner that no row refers to any more; retainAll below
		// then drops the same ones from the list.
		for (int i = exts.size() - 1; i >= 0; i--) {
			if (!m_lExtensions.contains(exts.get(i)))
				((Extension) exts.get(i)).delete();
		}
		exts.retainAll(m_lExtensions);
		for (int i = 0; i < m_model.getRowCount(); i++) {
			Extension ext = (Extension) m_lExtensions.get(i);
			if (ext == null) {
				// A new row gets a new Extension in the owner's store and repository, owned by the
				// object. Putting it in the parallel list makes a later store update it instead of
				// creating another.
				ext = (Extension) Workspace.getMdFactory().createComplexMetadataObject(m_object.getObjectStore(), "",
						"Extension", m_object.getRepositoryID());
				ext.setOwningObject(m_object);
				exts.add(ext);
				m_lExtensions.set(i, ext);
			}
			// The name is trimmed, and the value is kept as typed.
			ext.setName(String.valueOf(m_model.getValueAt(i, 0)).trim());
			ext.setValue(String.valueOf(m_model.getValueAt(i, 1)));
		}
	}
}
