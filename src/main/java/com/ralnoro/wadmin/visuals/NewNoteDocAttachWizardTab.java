/*
 * Fills a multi-select list with a repository's objects of four metadata types and puts the user's
 * selection into the wizard data. The list is read from the wizard's store only while it is empty,
 * so coming back to the page keeps both the entries and the selection. Each entry is shown as its
 * name followed by its metadata type in parentheses.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Wizard page choosing the repository's objects (tables, jobs, libraries) a new document or note
 * is attached to; the chosen objects are the wizard data "ATTACHOBJECTS".
 */
public class NewNoteDocAttachWizardTab extends WsDescriptionWizardTab {
	private static WAdminResource bundle = WAdminResource.getBundle(NewNoteDocAttachWizardTab.class);

	/** The types of objects a document can be attached to. */
	private static final String[] TYPES = { "PhysicalTable", "Job", "SASLibrary", "ExternalTable" };

	private final DefaultListModel m_model = new DefaultListModel();
	/**
	 * The default JList selection mode allows several objects to be chosen.
	 */
	private final JList m_list = new JList(m_model);

	public NewNoteDocAttachWizardTab() {
		super(bundle.getString("NewNoteDocAttachWizardTab.Description.txt"));
		m_list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus) {
				// The fallback text used when reading the name or type remotely fails.
				String s = String.valueOf(value);
				try {
					s = ((CMetadata) value).getName() + " (" + ((CMetadata) value).getCMetadataType() + ")";
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
				}
				return super.getListCellRendererComponent(l, s, index, sel, focus);
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(m_list), BorderLayout.CENTER);
	}

	public void moveDataToView() throws MdException, RemoteException {
		WAWizardDialog wiz = (WAWizardDialog) getTopLevelAncestor();
		// A list that was filled once is never refilled, even if the repository in the wizard data
		// has changed.
		if (!m_model.isEmpty())
			return;
		MdObjectStore store = (MdObjectStore) wiz.getWizardData("OBJECTSTORE");
		String sRepos = ((CMetadata) wiz.getWizardData("REPOSITORY")).getFQID();
		for (int i = 0; i < TYPES.length; i++) {
			// One query per type, so the entries are grouped by type in the order of TYPES.
			List objs = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(store, sRepos, TYPES[i], 0, null);
			for (Iterator it = objs.iterator(); it.hasNext();) {
				CMetadata o = (CMetadata) it.next();
				// Objects that are not Roots are always listed; Roots are listed only when they
				// are not new objects.
				if (!(o instanceof com.ralnoro.metadata.remote.Root) || !((com.ralnoro.metadata.remote.Root) o).isNewObject())
					m_model.addElement(o);
			}
		}
	}

	public void moveDataToStore() throws MdException, RemoteException {
		WAWizardDialog wiz = (WAWizardDialog) getTopLevelAncestor();
		// Stores a new Vector holding the selection; with nothing selected, an empty Vector is
		// stored.
		wiz.addWizardData("ATTACHOBJECTS", new Vector(m_list.getSelectedValuesList()));
	}
}
