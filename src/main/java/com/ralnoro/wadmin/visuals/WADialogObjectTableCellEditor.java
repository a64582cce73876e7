/*
 * Edits a table cell that holds an object: the cell shows the object's name, and the button opens
 * a list dialog of the names from getChoices, then maps the chosen name back to its object.
 * getTableCellEditorComponent must run first, since it sets the current value that the dialog
 * preselects and that getCellEditorValue returns. Subclasses such as
 * WADialogObjectTableCellEditor2 replace getChoices and nameOf.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDefaultCellEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Table cell editor of a property whose value is a repository object: its name in a text field and
 * a button opening a dialog to choose another object of the metadata type.
 */
public class WADialogObjectTableCellEditor extends WsDefaultCellEditor {
	private final WATextField m_txt = new WATextField();
	private final JButton m_btn = new JButton("...");
	private final JPanel m_pnl = new JPanel(new BorderLayout());
	private MdObjectStore m_store;
	private String m_sType;
	private Object m_value;
	/**
	 * False by default, in which case a choice only updates the value and the text until the table
	 * ends the edit.
	 */
	private boolean m_bStopOnClose;

	public WADialogObjectTableCellEditor(MdObjectStore store, String sMetadataType) {
		this();
		m_store = store;
		m_sType = sMetadataType;
	}

	/**
	 * Leaves the store and the type null; WADialogObjectTableCellEditor2 builds on this
	 * constructor and supplies its own getChoices.
	 */
	protected WADialogObjectTableCellEditor() {
		m_pnl.add(m_txt, BorderLayout.CENTER);
		m_pnl.add(m_btn, BorderLayout.EAST);
		m_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
	}

	public void setTextFieldEditable(boolean b) {
		m_txt.setEditable(b);
	}

	/** Whether choosing in the dialog ends the edit. */
	public void setStopEditingOnDialogClose(boolean b) {
		m_bStopOnClose = b;
	}

	/** The objects offered (the repository's objects of the type). */
	protected List getChoices() throws MdException, RemoteException {
		return Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store,
				Workspace.getWorkspace().getDefaultRepository().getFQID(), m_sType, 0, null);
	}

	/** The text shown for an object. */
	protected String nameOf(Object o) throws RemoteException {
		// A CMetadata shows its name, null shows "", and anything else shows its toString.
		return o instanceof CMetadata ? ((CMetadata) o).getName() : o == null ? "" : o.toString();
	}

	private void choose() {
		try {
			List choices = getChoices();
			List names = new ArrayList();
			for (int i = 0; i < choices.size(); i++)
				names.add(nameOf(choices.get(i)));
			// The button's tooltip serves as the title and the current value's name as the
			// preselection. Cancel returns null and leaves everything unchanged.
			Object chosen = JOptionPane.showInputDialog(m_pnl, null, m_btn.getToolTipText(), JOptionPane.PLAIN_MESSAGE,
					null, names.toArray(), nameOf(m_value));
			if (chosen != null) {
				// Maps back by position in the name list, so when two objects share a name, the
				// first of them is taken.
				m_value = choices.get(names.indexOf(chosen));
				m_txt.setText(nameOf(m_value));
				if (m_bStopOnClose)
					stopCellEditing();
			}
		} catch (MdException ex) {
			MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean bSelected, int iRow, int iColumn) {
		m_value = value;
		try {
			m_txt.setText(nameOf(value));
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}
		return m_pnl;
	}

	public Object getCellEditorValue() {
		// Returns the chosen object, not the text field's contents, so text typed by hand is never
		// read back.
		return m_value;
	}
}
