/*
 * Offers a "none" entry plus the folders of the wizard's repository, and records the user's single
 * choice while linking the wizard's master object to it. moveDataToView rebuilds the list from the
 * store and reselects any earlier choice. moveDataToStore saves "GROUP", first undoes the link to
 * a different earlier folder, then links the master object to the new one. The first entry is
 * always the String label and every later entry is a Tree; the renderer and moveDataToStore tell
 * the two apart with instanceof.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Wizard page choosing the folder (group) the new object goes into: the repository's folders, or
 * none. The choice is the wizard data "GROUP"; the wizard's new object (its master object) is put
 * into the folder; a new folder (wizard data "NEWFOLDERWIZARD") becomes its sub-folder.
 */
public class GroupWizardTab extends WsDescriptionWizardTab {
	private static WAdminResource bundle = WAdminResource.getBundle(GroupWizardTab.class);

	private final DefaultListModel m_model = new DefaultListModel();
	private final JList m_list = new JList(m_model);

	public GroupWizardTab() {
		super(bundle.getString("GroupWizardTab.Description.txt"));
		// Only one folder may be chosen, because "GROUP" holds a single Tree.
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus) {
				// The default covers the leading String entry and any value that is not a Tree.
				String s = bundle.getString("GroupWizardTab.None.txt");
				try {
					if (value instanceof Tree)
						s = path((Tree) value);
				} catch (RemoteException e) {
					// After a remote failure the cell shows the "none" label instead of a path.
					Workspace.handleRemoteException(e);
				}
				return super.getListCellRendererComponent(l, s, index, sel, focus);
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(m_list), BorderLayout.CENTER);
	}

	private static String path(Tree t) throws RemoteException {
		// Recurses up through parent trees, so folder B under A under the top shows as "A / B".
		return t.getParentTree() == null ? t.getName() : path(t.getParentTree()) + " / " + t.getName();
	}

	private WAWizardDialog wizard() {
		return (WAWizardDialog) getTopLevelAncestor();
	}

	/** Lists the repository's folders (read into the wizard's store); the chosen one stays chosen. */
	public void moveDataToView() throws MdException, RemoteException {
		WAWizardDialog wiz = wizard();
		MdObjectStore store = (MdObjectStore) wiz.getWizardData("OBJECTSTORE");
		// An earlier choice, used only to restore the selection below.
		Object chosen = wiz.getWizardData("GROUP");
		Object master = wiz.getWizardData("MASTEROBJECT");
		m_model.clear();
		m_model.addElement(bundle.getString("GroupWizardTab.None.txt"));
		List trees = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(store,
				((CMetadata) wiz.getWizardData("REPOSITORY")).getFQID(), "Tree", 0, null);
		List folders = new ArrayList();
		for (Iterator it = trees.iterator(); it.hasNext();) {
			Tree t = (Tree) it.next();
			// Leaves out the master object itself (compared by identity), so a new folder cannot
			// choose itself, and any tree that is still a new object.
			if (t != master && !t.isNewObject())
				folders.add(t);
		}
		for (int i = 0; i < folders.size(); i++)
			m_model.addElement(folders.get(i));
		// Selects the earlier choice when the rebuilt list still contains it, otherwise index 0,
		// the "none" entry.
		m_list.setSelectedIndex(chosen != null && m_model.contains(chosen) ? m_model.indexOf(chosen) : 0);
	}

	/** Keeps the chosen folder and puts the new object into it. */
	public void moveDataToStore() throws MdException, RemoteException {
		WAWizardDialog wiz = wizard();
		Object sel = m_list.getSelectedValue();
		// Choosing the "none" entry yields null.
		Tree group = sel instanceof Tree ? (Tree) sel : null;
		// The old value is read before it is overwritten, because the unlinking below needs it.
		Object previous = wiz.getWizardData("GROUP");
		wiz.addWizardData("GROUP", group);
		Object master = wiz.getWizardData("MASTEROBJECT");
		boolean bNewFolder = Boolean.TRUE.equals(wiz.getWizardData("NEWFOLDERWIZARD")) && master instanceof Tree;
		// Unlinks only when a different folder was chosen before; for example, choosing A and then
		// B detaches the master from A before attaching it to B.
		if (previous != null && previous != group) {
			if (bNewFolder)
				((Tree) master).setParentTree(null);
			else if (master instanceof com.ralnoro.metadata.remote.Root)
				((com.ralnoro.metadata.remote.Root) master).getTrees().remove(previous);
		}
		// With "none" chosen, the old link has already been removed above and nothing new is
		// linked.
		if (group == null || master == null)
			return;
		// The contains check stops a Root master from getting the same folder added twice when the
		// page is stored again.
		if (bNewFolder) {
			((Tree) master).setParentTree(group);
		} else if (master instanceof com.ralnoro.metadata.remote.Root
				&& !((com.ralnoro.metadata.remote.Root) master).getTrees().contains(group)) {
			((com.ralnoro.metadata.remote.Root) master).getTrees().add(group);
		}
	}
}
