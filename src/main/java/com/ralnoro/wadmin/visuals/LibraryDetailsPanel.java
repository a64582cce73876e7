/*
 * Edits a SAS library's libref, engine and directory path in a grid of labels and text fields.
 * setLibrary must be called before moveDataToView or moveDataToStore, since both work on
 * m_library. moveDataToView fills the fields, falling back to the engine given to the constructor;
 * moveDataToStore writes the fields back and creates a Directory only when none exists and a path
 * was typed. validateData delegates to validateLibraryMetadata, which subclasses can reach.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A library's details: three fields (libref, engine and path for a SAS library), labelled by the
 * bundle keys "LibraryDetailsPanel.<key>.txt". The path is the library's directory (its first
 * using package). New libraries of the engine start with it.
 */
public class LibraryDetailsPanel extends WAPanel {
	private static WAdminResource bundle = WAdminResource.getBundle(LibraryDetailsPanel.class);

	/**
	 * The transfer methods always treat the first field as the libref, whatever label key the
	 * constructor was given for it.
	 */
	protected WATextField m_textField1 = new WATextField();
	protected WATextField m_textField2 = new WATextField();
	/**
	 * The path field, read and written through the library's Directory.
	 */
	protected WATextField m_textField3 = new WATextField();
	protected SASLibrary m_library;
	/**
	 * The engine shown when the library has none, for example for a library that has just been
	 * created.
	 */
	protected String m_sEngine;

	public LibraryDetailsPanel(String sEngine, String sKey1, String sKey2, String sKey3, boolean bEditable) {
		m_sEngine = sEngine;
		setLayout(new GridBagLayout());
		String[] keys = { sKey1, sKey2, sKey3 };
		WATextField[] fields = { m_textField1, m_textField2, m_textField3 };
		// Row i puts the label in column 0 and the field in column 1; only the field column takes
		// extra width, through weightx 1.
		for (int i = 0; i < 3; i++) {
			JLabel lbl = new JLabel(bundle.getString("LibraryDetailsPanel." + keys[i] + ".txt"));
			lbl.setLabelFor(fields[i]);
			add(lbl, new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
			add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
			// bEditable applies to all three fields together.
			fields[i].setEditable(bEditable);
			listenForDataChangesTo(fields[i]);
		}
	}

	public void setLibrary(SASLibrary library) {
		m_library = library;
	}

	public SASLibrary getLibrary() {
		return m_library;
	}

	/** The library's directory (its first using package that is one), or null. */
	protected Directory getDirectory() throws RemoteException {
		AssociationList l = m_library.getUsingPackages();
		// Looks only at the first using package; when that one is not a Directory, the result is
		// null even if a later package is one.
		return !l.isEmpty() && l.get(0) instanceof Directory ? (Directory) l.get(0) : null;
	}

	public void moveDataToView() throws MdException, RemoteException {
		m_textField1.setText(m_library.getLibref());
		String sEngine = m_library.getEngine();
		// A null or empty engine shows the default passed to the constructor.
		m_textField2.setText(sEngine == null || sEngine.length() == 0 ? m_sEngine : sEngine);
		Directory dir = getDirectory();
		m_textField3.setText(dir == null ? "" : dir.getDirectoryName());
	}

	public void moveDataToStore() throws MdException, RemoteException {
		// Values are stored trimmed, so " MYLIB " is saved as "MYLIB".
		m_library.setLibref(m_textField1.getText().trim());
		m_library.setEngine(m_textField2.getText().trim());
		String sPath = m_textField3.getText().trim();
		Directory dir = getDirectory();
		// With an existing Directory and an empty field, the directory is kept and its name is set
		// to "".
		if (dir == null && sPath.length() > 0) {
			// The repository argument is the first eight characters of the library's FQID, and the
			// new directory is named after the typed path.
			dir = (Directory) Workspace.getMdFactory().createComplexMetadataObject(m_library.getObjectStore(), "",
					"Directory", m_library.getFQID().substring(0, 8));
			dir.setName(sPath);
			m_library.getUsingPackages().add(dir);
		}
		if (dir != null)
			dir.setDirectoryName(sPath);
	}

	/** The libref is a SAS name of at most 8 characters and the engine is given. */
	protected boolean validateLibraryMetadata() {
		String sLibref = m_textField1.getText().trim();
		// "MYLIB" and "_a1" pass; "1LIB" (digit first) and "ABCDEFGHI" (nine characters) fail; a
		// blank engine fails as well.
		if (sLibref.matches("[A-Za-z_][A-Za-z0-9_]{0,7}") && m_textField2.getText().trim().length() > 0)
			return true;
		MessageUtil.displayMessage(bundle.getString("LibraryDetailsPanel.Invalid.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	public boolean validateData() {
		return validateLibraryMetadata();
	}
}
