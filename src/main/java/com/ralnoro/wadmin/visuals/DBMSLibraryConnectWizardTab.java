/*
 * Lists the repository's SAS libraries whose engine fits the page's engine and lets the user pick
 * one. moveDataToView fills the list once from the wizard's object store and repository data and
 * preselects the first entry. validateData refuses to go on without a selection, and
 * moveDataToStore puts the selected library into the wizard data.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Source designer page choosing the repository library the tables are registered in: the
 * libraries of the engine ("SAS": the SAS engines BASE, V7, V8, V9...). The choice is the wizard
 * data "LIBRARY".
 */
public class DBMSLibraryConnectWizardTab extends DBMSConnectWizardTab {
	private static WAdminResource bundle = WAdminResource.getBundle(DBMSLibraryConnectWizardTab.class);
	/**
	 * The empty string is in the list, so a library with an empty or null engine counts as a SAS
	 * library.
	 */
	private static final List SAS_ENGINES = Arrays.asList(new String[] { "", "SAS", "BASE", "V7", "V701", "V8", "V9" });

	private final String m_sEngine;
	private final DefaultListModel m_model = new DefaultListModel();
	private final JList m_list = new JList(m_model);

	public DBMSLibraryConnectWizardTab(String sEngine, String sDescription) {
		super(sDescription);
		m_sEngine = sEngine;
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus) {
				String s = String.valueOf(value);
				try {
					// A library named Sales with libref SALES appears as "Sales (SALES)"; on a
					// remote failure the value's plain string form is shown instead.
					s = ((SASLibrary) value).getName() + " (" + ((SASLibrary) value).getLibref() + ")";
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
				}
				return super.getListCellRendererComponent(l, s, index, sel, focus);
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(m_list), BorderLayout.CENTER);
	}

	private boolean isEngine(String sEngine) {
		String s = sEngine == null ? "" : sEngine.toUpperCase();
		// For the SAS engine, any of the listed SAS engines matches; for any other engine the
		// names must be equal ignoring case, so engine ORACLE matches a library engine oracle.
		return "SAS".equalsIgnoreCase(m_sEngine) ? SAS_ENGINES.contains(s) : s.equalsIgnoreCase(m_sEngine);
	}

	public void moveDataToView() throws MdException, RemoteException {
		// The list is filled only on the first visit, so returning to the page keeps both the list
		// and the user's selection.
		if (!m_model.isEmpty())
			return;
		WAWizardDialog wiz = (WAWizardDialog) getTopLevelAncestor();
		// Needs the page to sit inside a WAWizardDialog that holds OBJECTSTORE and REPOSITORY
		// wizard data.
		List libs = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset((MdObjectStore) wiz.getWizardData("OBJECTSTORE"),
				((CMetadata) wiz.getWizardData("REPOSITORY")).getFQID(), "SASLibrary", 0, null);
		for (Iterator it = libs.iterator(); it.hasNext();) {
			SASLibrary lib = (SASLibrary) it.next();
			if (isEngine(lib.getEngine()))
				m_model.addElement(lib);
		}
		// Preselecting the first match lets validateData pass unless no library qualifies.
		if (!m_model.isEmpty())
			m_list.setSelectedIndex(0);
	}

	public boolean validateData() {
		if (m_list.getSelectedValue() != null)
			return true;
		MessageUtil.displayMessage(bundle.getString("DBMSLibraryConnectWizardTab.NoLibrary.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Stores the selected SASLibrary object itself under LIBRARY.
	 */
	public void moveDataToStore() throws MdException, RemoteException {
		((WAWizardDialog) getTopLevelAncestor()).addWizardData("LIBRARY", m_list.getSelectedValue());
	}
}
