/*
 * Connects an SQL update transform model to the job editor diagram. It supplies fixed 16- and
 * 24-pixel icons, the input and output port layouts, the property tabs and a context-menu toggle.
 * Input ports are a control port plus a data port built with Integer.MAX_VALUE and the default
 * table types. Output ports are a control port plus a data port built with 1 and the PhysicalTable
 * type. Connect and disconnect calls defer to the base adapter first and then adjust the model's
 * query sources, while the inner toggle action reads and writes the model's auto-join flag.
 */
package com.ralnoro.wadmin.transforms.sql.update;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.AbstractDataTransformAdapter;
import com.ralnoro.wadmin.transforms.sql.update.visuals.SQLUpdateSetPropertyTab;
import com.ralnoro.wadmin.visuals.common.GeneralTab;
import com.ralnoro.wadmin.visuals.common.NotesTab;
import com.ralnoro.wadmin.visuals.common.OptionsTab;
import com.ralnoro.wadmin.visuals.common.ParameterTab;
import com.ralnoro.wadmin.visuals.common.PrePostCodeTab;
import com.ralnoro.wadmin.visuals.common.ProcessTab;
import com.ralnoro.wadmin.visuals.common.TransformTableOptionsTab;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SQLUpdateTransformAdapter extends AbstractDataTransformAdapter {

	private static final WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformAdapter.class);

	private static final Icon ICON_SMALL = AppIconFactory.getAppInstance().getIconForTransformation(SQLUpdateTransformModel.getTransformTypeID(), 16);

	private static final Icon ICON_MEDIUM = AppIconFactory.getAppInstance().getIconForTransformation(SQLUpdateTransformModel.getTransformTypeID(), 24);

	/**
	 * Index of DEFAULT_INPUT_CONTROL_PORT within SQL_UPDATE_INPUT_PORTS.
	 */
	public static final int CONTROL_PORT = 0;

	/**
	 * Index of the data input port in SQL_UPDATE_INPUT_PORTS; isValidConnectToInput asks the model
	 * to vet objects connected here.
	 */
	public static final int TARGET_PORT = 1;

	private static final URL ICON_URL_SMALL = AppIconFactory.getAppInstance().getIconURLForTransformation(SQLUpdateTransformModel.getTransformTypeID(), 16);

	private static final URL ICON_URL_MEDIUM = AppIconFactory.getAppInstance().getIconURLForTransformation(SQLUpdateTransformModel.getTransformTypeID(), 24);

	/**
	 * Element order must match CONTROL_PORT (0) and TARGET_PORT (1), since those constants are
	 * used as indexes into this array.
	 */
	private static final IPortDescription[] SQL_UPDATE_INPUT_PORTS = {
		DEFAULT_INPUT_CONTROL_PORT,
		PortDescriptionFactory.getInstance().createDataInputPortDescriptionForDataTransform(
			bundle.getString("SQLUpdateTransformAdapter.InputDataPort.ToolTip.txt"), Integer.MAX_VALUE, DEFAULT_TABLE_TYPES)
	};

	private static final IPortDescription[] SQL_UPDATE_OUTPUT_PORTS = {
		DEFAULT_OUTPUT_CONTROL_PORT,
	    PortDescriptionFactory.getInstance().createDataOutputPortDescriptionForDataTransform(
	            bundle.getString("SQLUpdateTransformAdapter.OutputDataPort.ToolTip.txt"), 1,
	            new String[] { "PhysicalTable" })
	};

	/**
	 * Same object passed to super, kept with its concrete type so the SQL-update-specific model
	 * methods can be called.
	 */
	private SQLUpdateTransformModel m_transform;

	/**
	 * Created once per adapter, so every context menu built for this node shares one action.
	 */
	private WsAbstractToggleAction m_actAutoJoinConditions;

	public SQLUpdateTransformAdapter(SQLUpdateTransformModel transform) {
		super(transform);
		m_transform = transform;
		// Must follow the assignment above, because the action's constructor reads m_transform to
		// set its initial state and would fail on a null field.
		m_actAutoJoinConditions = new AutoJoinConditionsAction();
	}

	/**
	 * Only sizes 16 and 24 are supported; any other size, e.g. 32, throws IllegalArgumentException
	 * naming the size and the node.
	 */
	public Icon getIcon(int size) {
		if (size == 16)
			return ICON_SMALL;
		if (size == 24)
			return ICON_MEDIUM;

		throw new IllegalArgumentException("unable to load icon of size " + size + " for " + getName());
	}

	/**
	 * Same size rule as getIcon: 16 or 24, otherwise IllegalArgumentException.
	 */
	public URL getIconURL(int size) {
		if (size == 16)
			return ICON_URL_SMALL;
		if (size == 24)
			return ICON_URL_MEDIUM;

		throw new IllegalArgumentException("unable to load icon URL of size " + size + " for " + getName());
	}

	public IPortDescription[] getInputPortDescriptions() {
		return SQL_UPDATE_INPUT_PORTS;
	}

	public IPortDescription[] getOutputPortDescriptions() {
	    return SQL_UPDATE_OUTPUT_PORTS;
	}

	/**
	 * The model is changed only after the base adapter reports success. Wrapping the removal in a
	 * compound undoable makes it undo as one step, and the finally block closes the compound even
	 * if removal throws. Non-data objects still return true once the base succeeds.
	 */
	public boolean disconnectFromInput(IObject obj, int nPortIndex) {
		if (super.disconnectFromInput(obj, nPortIndex)) // custom logic: drop the disconnected table from the query sources
		{
			if (obj instanceof IDataObject) {
				m_transform.getModel().startCompoundUndoable();
				try {
					m_transform.removeQuerySourceTable((IDataObject) obj);
				}
				finally {
					m_transform.getModel().endCompoundUndoable();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * If the base adapter refuses, the call still returns true when the object is already one of
	 * the model's data sources, so a repeated connection reports success. This method does not
	 * change the model.
	 */
	public boolean connectToInput(IObject obj, int nPortIndex) {
		if (super.connectToInput(obj, nPortIndex))
		{
			return true;
		}
		else
			if (obj instanceof IDataObject && m_transform.containsInDataSources((IDataObject) obj)) // return true if the object is already a data source
			{
				return true;
			}

		return false;
	}

	/**
	 * Tabs enter the returned array in the order they are added to the list. If any caught
	 * exception occurs, a message is shown and null is returned instead of an array.
	 */
	public WAPropertyTab[] getPropertyTabs() {
		OptionsTab optionTab = null;
		try {
			optionTab = new OptionsTab(m_transform.getOptionModel(), "options_tab_loader", false);
			optionTab.setHelpProduct("wdb");
			optionTab.setHelpTopic("sql_qrybld_options");
			TransformTableOptionsTab tableOptionsTab = new TransformTableOptionsTab(m_transform, null, false);

			List lTabs = new ArrayList();
			lTabs.add(new GeneralTab(m_transform));
			lTabs.add(new SQLUpdateSetPropertyTab(m_transform, m_transform.getSetStatementObject(), m_transform.getWhereObject()));
			lTabs.add(optionTab);
			lTabs.add(tableOptionsTab);
			lTabs.add(new ProcessTab(m_transform, true, false));
			lTabs.add(new PrePostCodeTab(m_transform));
			lTabs.add(new ParameterTab(m_transform));
			lTabs.add(new NotesTab(m_transform));
			// Called last, so anything it adds to the list follows the eight fixed tabs.
			addAdvancedTabs(lTabs, m_transform, false);
			return (WAPropertyTab[]) lTabs.toArray(new WAPropertyTab[lTabs.size()]); // translate the
																										// list
																										// into an
																										// array of
																										// WAPropertyTab.

		}
		catch (FileNotFoundException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		catch (IOException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		catch (ParserConfigurationException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		catch (SAXException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		catch (ServiceException e) {
			// ServiceException goes to a dedicated display method, unlike the other exceptions,
			// which show their localized message.
			MessageUtil.displayServiceExceptionMessage(e);
		}
		catch (ServerConnectionException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		catch (MdException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		// Reached only after one of the catch blocks has run.
		return null;
	}

	public WAPropertyTab getNodeDetailsPanel() {
		return null;
	};

	/*
	 * Check whether the connection being made to an input port is valid.
	 */
	public boolean isValidConnectToInput(IObject dataObject, int nInputPort) {
		// Ports other than TARGET_PORT go to the base check, e.g. port 0 (control). On port 1,
		// only an IDataObject that the model accepts as a source table is valid, and everything
		// else returns false.
		if (nInputPort != TARGET_PORT)
			return super.isValidConnectToInput(dataObject, nInputPort);
		else if (nInputPort == TARGET_PORT && dataObject instanceof IDataObject && m_transform.isValidAsSourceTable((IDataObject) dataObject))
			return true;
		return false;
	}

	public void addContextMenuItems(JPopupMenu mnuPopup) {
		// A fresh check-box item is built each time, bound to the shared toggle action.
		mnuPopup.add(WsUIUtilities.createCheckBoxMenuItem(m_actAutoJoinConditions));
	}

	private class AutoJoinConditionsAction extends WsAbstractToggleAction {
		public AutoJoinConditionsAction()

		{
			super(bundle, "SQLUpdateTransformAdapter.Action.AutoJoinCondition", 256);
			// Reads the model's auto-join flag once, when the adapter constructs the action.
			setSelected(m_transform.isAutoJoinEnabled());
		}

		public void actionPerformed(ActionEvent ev) {
			// Writes the action's selected state back to the model.
			m_transform.setAutoJoinEnabled(isSelected());
		}
	}

}
