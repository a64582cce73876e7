package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.metadata.WsMetadataNameUtil;
import com.ralnoro.workspace.visuals.WAGeneralPanel;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

/**
 * Wizard page naming a new group (a folder of the repository, a Tree) and describing it. The group
 * is made in the wizard's store the first time the page shows and is the wizard's master object; a
 * group type other than 0 is kept as the folder's public type ("Folder" otherwise).
 */
public class NewGroupWizardTab extends WsDescriptionWizardTab {
	private static WAdminResource bundle = WAdminResource.getBundle(NewGroupWizardTab.class);

	private final int m_iGroupType;
	private final WAGeneralPanel m_generalPanel;
	private Tree m_group;

	public NewGroupWizardTab() {
		this(0);
	}

	public NewGroupWizardTab(int iGroupType) {
		super(bundle.getString("NewGroupWizardTab.Description.txt"));
		m_iGroupType = iGroupType;
		m_generalPanel = new WAGeneralPanel(bundle.getString("NewGroupWizardTab.General.txt"), false, false, false);
		setLayout(new BorderLayout());
		add(m_generalPanel, BorderLayout.NORTH);
	}

	public void moveDataToView() throws MdException, RemoteException {
		WAWizardDialog wiz = (WAWizardDialog) getTopLevelAncestor();
		if (m_group == null) {
			MdObjectStore store = (MdObjectStore) wiz.getWizardData("OBJECTSTORE");
			CMetadata repos = (CMetadata) wiz.getWizardData("REPOSITORY");
			m_group = (Tree) Workspace.getMdFactory().createComplexMetadataObject(store, "", "Tree",
					repos.getFQID().substring(9, 17));
			m_group.setName(WsMetadataNameUtil.getUniqueNameForType("Tree", bundle.getString("NewGroupWizardTab.DefaultName.txt")));
			m_group.setPublicType(m_iGroupType == 0 ? "Folder" : "Folder" + m_iGroupType);
			wiz.setMasterObject(m_group);
		}
		m_generalPanel.setMetadataObject(m_group);
		m_generalPanel.doDataExchange(false);
	}

	public boolean validateData() {
		return m_generalPanel.validateData();
	}

	public void moveDataToStore() throws MdException, RemoteException {
		m_generalPanel.doDataExchange(true);
	}
}
