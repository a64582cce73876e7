package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.WsTreeNode;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree of the repository's objects to choose from: an inventory node per title lists the objects of
 * its metadata type (read into the given store when the node is first opened or searched).
 */
public class ObjectsSelectorTreeModel extends DefaultTreeModel {
	private final MdObjectStore m_store;
	private String[] m_aTypes = new String[0];
	private int m_iTrees;

	public ObjectsSelectorTreeModel(MdObjectStore store) {
		super(new WsTreeNode(""));
		m_store = store;
	}

	/** The metadata types the tree shows. */
	public void setTypesToShow(String[] aTypes) {
		m_aTypes = aTypes;
	}

	/** Which kinds of folders the tree shows (kept for the tree's owner; the inventory nodes list the objects). */
	public void setTreesToShow(int iTrees) {
		m_iTrees = iTrees;
	}

	/** Adds a node per title listing the repository's objects of the type at the same index. */
	public void addInventoryNodes(String[] aTitles, String[] aTypes) {
		WsTreeNode root = (WsTreeNode) getRoot();
		for (int i = 0; i < aTitles.length; i++) {
			InventoryNode node = new InventoryNode(aTitles[i], aTypes[i]);
			root.add(node);
		}
		nodeStructureChanged(root);
	}

	/** Fills an inventory node when the tree opens it. */
	public void addListenersToTree(WsTree tree) {
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				Object node = e.getPath().getLastPathComponent();
				if (node instanceof InventoryNode)
					((InventoryNode) node).load();
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
	}

	/** The node of the object (same id), reading the inventory nodes when bLoad; null when none. */
	public WsTreeNode find(CMetadata mdo, boolean bLoad) throws RemoteException {
		String sId = mdo.getFQID();
		for (Enumeration e = ((WsTreeNode) getRoot()).children(); e.hasMoreElements();) {
			Object n = e.nextElement();
			if (!(n instanceof InventoryNode))
				continue;
			InventoryNode inv = (InventoryNode) n;
			if (bLoad)
				inv.load();
			for (Enumeration c = inv.children(); c.hasMoreElements();) {
				WsTreeNode child = (WsTreeNode) c.nextElement();
				if (child.getMetadata() != null && sId.equals(child.getMetadata().getFQID()))
					return child;
			}
		}
		return null;
	}

	private class InventoryNode extends WsTreeNode {
		private final String m_sType;
		private boolean m_bLoaded;

		InventoryNode(String sTitle, String sType) {
			super(sTitle);
			m_sType = sType;
			// a placeholder until the node is read
			super.add(new WsTreeNode(""));
		}

		void load() {
			if (m_bLoaded)
				return;
			removeAllChildren();
			try {
				List objs = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store,
						Workspace.getWorkspace().getDefaultRepository().getFQID(), m_sType, 0, null);
				for (Iterator it = objs.iterator(); it.hasNext();) {
					CMetadata mdo = (CMetadata) it.next();
					WsTreeNode node = new WsTreeNode(mdo.getName());
					node.setMetadata(mdo);
					add(node);
				}
				m_bLoaded = true;
			} catch (MdException ex) {
				MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
			} catch (RemoteException ex) {
				Workspace.handleRemoteException(ex);
			}
			if (!m_bLoaded) {
				// not read: back to the placeholder so the node is read when next opened
				removeAllChildren();
				super.add(new WsTreeNode(""));
			}
			nodeStructureChanged(this);
		}
	}
}
