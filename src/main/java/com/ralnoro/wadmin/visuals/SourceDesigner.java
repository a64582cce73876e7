/*
 * Builds a wizard whose first page lists every source designer plug-in found by the workspace's
 * plug-in loader, or by a new loader when the workspace has none. Choosing a designer lets it add
 * its own pages to the wizard model once. It also links the first page's NEXT step to that
 * designer's initial page, so the wizard continues with the designer picked. A folder passed in is
 * stored in the wizard data under "GROUP".
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.wadmin.plugins.AbstractSourceDesigner;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The source designer: its first page chooses the kind of source (a source designer plug-in, as
 * the SAS importer); the chosen plug-in's pages follow. Tables registered go into the given folder.
 */
public class SourceDesigner extends WAWizardDialog {
	private static WAdminResource bundle = WAdminResource.getBundle(SourceDesigner.class);
	/**
	 * Name of the first page, and the source of the NEXT transition that addDesigner sets.
	 */
	static final String FIRST_TAB = "SourceDesignerTab";

	public SourceDesigner(Workspace workspace, String sTitle) {
		this(workspace, sTitle, null);
	}

	public SourceDesigner(Workspace workspace, String sTitle, Tree group) {
		super(workspace, sTitle);
		if (group != null)
			addWizardData("GROUP", group);
		addTab(bundle.getString("SourceDesigner.SourceTab.Title.txt"), FIRST_TAB, new SourceTab(), "wa_source_type.gif", null);
	}

	/** The page choosing the source designer; leaving it adds the designer's pages. */
	private class SourceTab extends WsDescriptionWizardTab {
		private final DefaultListModel m_model = new DefaultListModel();
		private final JList m_list = new JList(m_model);
		/**
		 * Holds the designers whose pages were already added, so choosing one again does not call
		 * initializeWizard a second time.
		 */
		private final java.util.List m_lAdded = new java.util.ArrayList();

		SourceTab() {
			super(bundle.getString("SourceDesigner.SourceTab.Description.txt"));
			m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_list.setCellRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus) {
					// Shows each plug-in by its getName instead of its toString.
					return super.getListCellRendererComponent(l, ((AbstractSourceDesigner) value).getName(), index, sel, focus);
				}
			});
			PluginLoader loader = Workspace.getWorkspace().getPluginLoader() != null ? Workspace.getWorkspace().getPluginLoader() : new PluginLoader();
			List designers = loader.getPlugins(AbstractSourceDesigner.class);
			for (int i = 0; i < designers.size(); i++)
				m_model.addElement(designers.get(i));
			setLayout(new BorderLayout());
			add(new JScrollPane(m_list), BorderLayout.CENTER);
			m_list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					// Runs on every selection change, including the one moveDataToView makes when
					// it selects the first entry.
					addDesigner();
				}
			});
		}

		/** The first showing chooses the first designer. */
		public void moveDataToView() {
			// Selects only when nothing is selected yet, so a choice the user made survives
			// leaving the page and coming back. An empty list stays without a selection.
			if (m_list.getSelectedValue() == null && !m_model.isEmpty())
				m_list.setSelectedIndex(0);
		}

		/** The chosen designer's pages follow this page (each designer's pages are added once). */
		private void addDesigner() {
			AbstractSourceDesigner designer = (AbstractSourceDesigner) m_list.getSelectedValue();
			if (designer == null)
				return;
			if (!m_lAdded.contains(designer)) {
				m_lAdded.add(designer);
				designer.initializeWizard(SourceDesigner.this, getWizardModel());
			}
			// Set on every selection, even for a designer already initialized, linking this page's
			// NEXT step to the chosen designer's initial page.
			getWizardModel().addTransitions(new String[][] { { FIRST_TAB, WATransitionWizardModel.NEXT, designer.getInitialTabName() } });
		}

		public boolean validateData() {
			// With no plug-ins the list is empty, nothing can be selected, and the page never
			// validates.
			return m_list.getSelectedValue() != null;
		}

	}
}
