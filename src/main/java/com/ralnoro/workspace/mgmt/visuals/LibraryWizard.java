/*
 * Builds a one-page wizard for a new library. The page's LibraryTab creates the SASLibrary the
 * first time moveDataToView runs, in the object store the wizard holds under "OBJECTSTORE". It
 * makes the library the wizard's master object and binds the general and details panels to it. The
 * panels then copy between the views and the library: doDataExchange(false) fills the views and
 * doDataExchange(true) writes them back, so moveDataToStore depends on moveDataToView having run
 * first.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.wadmin.visuals.LibraryDetailsPanel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.metadata.WsMetadataNameUtil;
import com.ralnoro.workspace.visuals.WAGeneralPanel;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

/**
 * The new library wizard: the library's name and description, libref, engine and path; Finish
 * registers it in the repository with the given id.
 */
public class LibraryWizard extends WAWizardDialog {
	private static WAdminResource bundle = WAdminResource.getBundle(LibraryWizard.class);

	public LibraryWizard(Workspace workspace, String sRepositoryFQID) {
		super(workspace, bundle.getString("LibraryWizard.Title.txt"));
		addTab(bundle.getString("LibraryWizard.Page.Title.txt"), "LibraryWizardTab", new LibraryTab(sRepositoryFQID), "gen_library.gif", null, true);
	}

	/** The page of the library: general panel and details panel. */
	private static class LibraryTab extends WsDescriptionWizardTab {
		private final String m_sRepositoryFQID;
		private final WAGeneralPanel m_pnlGeneral = new WAGeneralPanel(bundle.getString("LibraryWizard.General.txt"), false, false, false);
		private final LibraryDetailsPanel m_pnlDetails = new LibraryDetailsPanel("BASE", "LIBREF", "ENGINE", "PATH", true);
		private SASLibrary m_library;

		LibraryTab(String sRepositoryFQID) {
			super(bundle.getString("LibraryWizard.Page.Description.txt"));
			m_sRepositoryFQID = sRepositoryFQID;
			setLayout(new BorderLayout());
			add(m_pnlGeneral, BorderLayout.NORTH);
			add(m_pnlDetails, BorderLayout.CENTER);
		}

		public void moveDataToView() throws MdException, RemoteException {
			// The library is created only once; later calls just refresh the panels from it, so
			// the same object is edited on each visit to the page.
			if (m_library == null) {
				// The cast needs the page to be inside a WAWizardDialog by the time it is first
				// shown.
				WAWizardDialog wiz = (WAWizardDialog) getTopLevelAncestor();
				m_library = (SASLibrary) Workspace.getMdFactory().createComplexMetadataObject(
						(MdObjectStore) wiz.getWizardData("OBJECTSTORE"), "", "SASLibrary",
						m_sRepositoryFQID.substring(m_sRepositoryFQID.length() - 8));
				// If an SASLibrary already has the default name, a number is appended: "<name> 2",
				// then "<name> 3", and so on.
				m_library.setName(WsMetadataNameUtil.getUniqueNameForType("SASLibrary", bundle.getString("LibraryWizard.DefaultName.txt")));
				m_library.setPublicType("Library");
				wiz.setMasterObject(m_library);
				m_pnlGeneral.setMetadataObject(m_library);
				m_pnlDetails.setLibrary(m_library);
			}
			m_pnlGeneral.doDataExchange(false);
			m_pnlDetails.doDataExchange(false);
		}

		public boolean validateData() {
			// The && stops at the first failure, so the details panel is not validated while the
			// general panel is invalid.
			return m_pnlGeneral.validateData() && m_pnlDetails.validateData();
		}

		public void moveDataToStore() throws MdException, RemoteException {
			m_pnlGeneral.doDataExchange(true);
			m_pnlDetails.doDataExchange(true);
		}
	}
}
