package com.ralnoro.wadmin.jobeditor.diagram.adapters.data;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.app.AppPropertiesDialogFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.ISourceInvalidMessage;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IndicatorFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.wadmin.transforms.hadoop.util.ActionFactory;
import com.ralnoro.wadmin.transforms.hadoop.util.LaunchDFSAction;
import com.ralnoro.wadmin.transforms.hadoop.util.LaunchDFSSecondaryAction;
import com.ralnoro.wadmin.visuals.common.ColumnsTab;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Diagram node for an IExternalTable. It shows its columns as node details and, for Hadoop-backed
 * files, adds Hadoop menu items and an indicator.
 */
public class ExternalTableAdapter extends AbstractDataAdapter implements ISourceInvalidMessage {
	private static final WAdminResource bundle = WAdminResource.getBundle(ExternalTableAdapter.class);

	/********************************************/
	/** Port description for the input data */
	/********************************************/
	private static final IPortDescription INPUT_DATA_PORT = PortDescriptionFactory.getInstance()
			.createInputPortDescriptionForDataObject("ExternalTable", 1);

	/********************************************/
	/** Port description for the output data */
	/********************************************/
	private static final IPortDescription OUTPUT_DATA_PORT = PortDescriptionFactory.getInstance()
			.createOutputPortDescriptionForDataObject("ExternalTable");

	/********************************************/
	/** constant to represent the port collection for this source data node */
	/********************************************/
	private static final IPortDescription[] INPUT_PORTS = { INPUT_DATA_PORT };
	/**
	 * Each array holds a single description, matching the only port index, 0, that
	 * AbstractDataAdapter accepts.
	 */
	private static final IPortDescription[] OUTPUT_PORTS = { OUTPUT_DATA_PORT };

	/********************************************/
	/** the icons for the ExternalTable, used to display this node */
	/********************************************/
	private static final Icon ICON_SMALL = AppIconFactory.getInstance().getIconForPublicType(
			"ExternalFile", 16);
	/**
	 * Icons use the "ExternalFile" public type, not the "ExternalTable" type used for the ports.
	 * They are loaded once and shared.
	 */
	private static final Icon ICON_MEDIUM = AppIconFactory.getInstance().getIconForPublicType(
			"ExternalFile", 24);

	/********************************************/
	/** the ExternalTable that this adapter represents. */
	/********************************************/
	private IExternalTable m_table;

	/********************************************/
	/** Creates a new <code>ExternalTableAdapter</code>. */
	/********************************************/
	public ExternalTableAdapter(IExternalTable table) {
		super(table);
		m_table = table;
	}// ExternalTableAdapter

	/**********************/
	/* D I A G R A M***/
	/**********************/

	/** {@inheritDoc} */
	public IPortDescription[] getInputPortDescriptions() {
		// The same static array goes to every caller, so callers must not modify it.
		return INPUT_PORTS;
	}// getInputPortDescriptions

	/** {@inheritDoc} */
	public IPortDescription[] getOutputPortDescriptions() {
		return OUTPUT_PORTS;
	}// getOutputPortDescriptions

	/**********************/
	/* M E T A D A T A***/
	/**********************/

	/**
	 * Gets the icon of the specified size (16 or 24) for this node.
	 */
	@Override
	public Icon getIcon(int size) {
		Icon image = null;
		// Only 16 and 24 are supported. Any other size throws.
		if (size == 16) {
			image = ICON_SMALL;
		} else if (size == 24) {
			image = ICON_MEDIUM;
		} else {
			throw new IllegalArgumentException("unable to load icon of size " + size + " for " + getName());
		}

		return image;
	}// getIcon

	/**********************/
	/* U I***/
	/**********************/

	/**
	 * Not supported, since this class overrides <code>showPropertiesDialog</code>.
	 */
	@Override
	protected WAPropertyTab[] getPropertyTabs() {
		// Always throws, because the dialog comes from the factory.
		throw new UnsupportedOperationException(
				"This method is not supported because this class overrides the showPropertiesDialog method");
	}// getPropertyTabs

	/** {@inheritDoc} */
	@Override
	public int showPropertiesDialog(Window wdwParent) {
		return AppPropertiesDialogFactory.getInstance().showPropertiesDialog(wdwParent, m_table);
	}// showPropertiesDialog

	/** {@inheritDoc} */
	@Override
	public WAPropertyTab getNodeDetailsPanel() {
		// configure the columns tab to hide action 10
		ColumnsTab.Configuration config = new ColumnsTab.Configuration();
		config.setHiddenActions(new int[] { 10 });

		// A new tab and configuration are built on every call. The base class returns null here
		// instead.
		return new ColumnsTab(m_table, config);
	}// getNodeDetailsPanel

	/**
	 * Gets the error message for when a connection from this data node's output port to the
	 * specified target is invalid.
	 * 
	 * @param source
	 *            the target that is being connected from this data node's output port
	 * @param nPort
	 *            the index of the port
	 */
	@Override
	public String getInvalidConnectOutputMessage(IObject source, int nPort) {
		// The same message is returned whatever the target and port.
		return bundle.getString("ExternalTableAdapter.InvalidOutputMessage.txt");
	}// getInvalidConnectOutputMessage

	/**
	 * Gets the error message for when a connection between the specified source and this data
	 * node's input port is invalid.
	 * 
	 * @param target
	 *            the source that is being connected to this data node's input port
	 * @param nPort
	 *            the index of the port
	 */
	@Override
	public String getInvalidConnectInputMessage(IObject target, int nPort) {
		return bundle.getString("ExternalTableAdapter.InvalidInputMessage.txt");
	}// getInvalidConnectInputMessage

	/**
	 * Adds items only when the table has a file whose access server is an IHadoopServer. Otherwise
	 * the popup is left unchanged.
	 */
	@Override
	public void addContextMenuItems(JPopupMenu mnuPopup) {
		// getFile() is called again on the next line and must return the same file both times.
		if (m_table.getFile() != null) {
			IStructuredExternalFile externalFile = m_table.getFile();
			// if this external table is a HDFS table, add new menu items
			if (externalFile.getAccessServer() instanceof IHadoopServer) {
				// Create a new Hadoop submenu
				JMenu hadoopSubMenu = new JMenu(bundle.getString("ExternalTableAdapter.HadoopMonitorStats.txt"));
				hadoopSubMenu.setIcon(bundle.getIcon("ExternalTableAdapter.HadoopMonitorStats.image16"));

				// create the DFS monitoring actions for the access server
				IHadoopServer accessServer = (IHadoopServer) externalFile.getAccessServer();
				// Both monitoring actions target the same access server.
				Action[] aActions = { new LaunchDFSAction(accessServer), new LaunchDFSSecondaryAction(accessServer) };

				// add the actions to the new submenu
				ActionFactory.addActionsToMenu(hadoopSubMenu, aActions);

				// add the submenu to the main popup menu
				mnuPopup.add(hadoopSubMenu);
			}
		}
	}

	/**
	 * The returned list is a fresh copy of the map values, so callers cannot change the map
	 * through it.
	 */
	@Override
	public List getIndicatorButtons() {
		// Check if this external table is a HDFS table
		if ((m_table.getFile() != null) && (m_table.getFile().getAccessServer() instanceof IHadoopServer)) {
			// The Hadoop file indicator is built only once. Later calls reuse the existing entry.
			if (getIndicatorsMap().containsKey(IndicatorFactory.HADOOP_FILE)) {
				return new ArrayList(getIndicatorsMap().values());
			}

			// clear out all the old indicator buttons and refill the list.
			getIndicatorsMap().clear();
			// The map is cleared first, so it ends up holding exactly this one indicator.
			getIndicatorsMap().put(
					IndicatorFactory.HADOOP_FILE,
					IndicatorFactory.getInstance().getIndicator(
							IndicatorFactory.HADOOP_FILE));
		} else {
			getIndicatorsMap().remove(IndicatorFactory.HADOOP_FILE);
		}

		// Tables that are not Hadoop-backed get whatever the map already holds, apart from the
		// Hadoop indicator, which is removed.
		return new ArrayList(getIndicatorsMap().values());
	}
}
