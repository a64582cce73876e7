package com.ralnoro.wadmin.transforms.sql.delete;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.AbstractDataTransformAdapter;
import com.ralnoro.wadmin.transforms.sql.delete.visuals.SQLDeleteSetPropertyTab;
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

/**
 * The <code>SQLDeleteTransformAdapter</code> class extends <code>AbstractDataTransformAdapter</code> for the SQL Delete 
 * Query Transform Type.
 */
public class SQLDeleteTransformAdapter extends AbstractDataTransformAdapter {
	private static final WAdminResource bundle = WAdminResource
			.getBundle(SQLDeleteTransformAdapter.class);

	private static final Icon ICON_SMALL = AppIconFactory.getAppInstance()
			.getIconForTransformation(
					SQLDeleteTransformModel.getTransformTypeID(), 16);

	private static final Icon ICON_MEDIUM = AppIconFactory.getAppInstance()
			.getIconForTransformation(
					SQLDeleteTransformModel.getTransformTypeID(), 24);

	private static final URL ICON_URL_SMALL = AppIconFactory.getAppInstance()
			.getIconURLForTransformation(
					SQLDeleteTransformModel.getTransformTypeID(), 16);

	private static final URL ICON_URL_MEDIUM = AppIconFactory.getAppInstance()
			.getIconURLForTransformation(
					SQLDeleteTransformModel.getTransformTypeID(), 24);

	/**
	 * Index 0 is the control port and index 1 the data port (TARGET_PORT). The data input port is
	 * given Integer.MAX_VALUE where the output data port below is given 1.
	 */
	private static final IPortDescription[] SQL_DELETE_INPUT_PORTS = {
		DEFAULT_INPUT_CONTROL_PORT, // must always be at index 0
		PortDescriptionFactory.getInstance().createDataInputPortDescriptionForDataTransform(
				bundle
						.getString("SQLDeleteTransformAdapter.InputDataPort.ToolTip.txt"),
				Integer.MAX_VALUE, DEFAULT_TABLE_TYPES), };

	/**
	 * The single data output port accepts only the "PhysicalTable" type. Index 1 here is also
	 * TARGET_PORT.
	 */
	private static final IPortDescription[] SQL_DELETE_OUTPUT_PORTS = {
		DEFAULT_OUTPUT_CONTROL_PORT, // must always be at index 0
		PortDescriptionFactory.getInstance().createDataOutputPortDescriptionForDataTransform(
				bundle
						.getString("SQLDeleteTransformAdapter.OutputDataPort.ToolTip.txt"),
				1, new String[] { "PhysicalTable" }), };

	private SQLDeleteTransformModel m_transform;

	private WsAbstractToggleAction m_actAutoJoinConditions;
	
    // the index into the input data ports
    public static final int CONTROL_PORT = 0;

    /**
     * TARGET_PORT is used as index 1 on both the input and output side, so it names the source
     * data port in isValidConnectToInput and the target data port in isValidConnectToOutput.
     */
    public static final int TARGET_PORT = 1;

	public SQLDeleteTransformAdapter(SQLDeleteTransformModel transform) {
		super(transform);
		m_transform = transform;
		// Created once per adapter, so every context menu built by addContextMenuItems shares this
		// action and its checked state.
		m_actAutoJoinConditions = new AutoJoinConditionsAction();
	}

	/**
	 * Returns the transformation's icon for the requested resolution.
	 * 
	 * @param size
	 *            the icon size
	 * @return the transformation's icon
	 */
	public Icon getIcon(int size) {
		// Only 16 and 24 pixel icons exist. Any other size throws IllegalArgumentException rather
		// than returning null.
		if (size == 16)
			return ICON_SMALL;
		if (size == 24)
			return ICON_MEDIUM;
		throw new IllegalArgumentException("unable to load icon of size " + size
				+ " for " + getName());
	}

	/**
	 * Returns a url for the transformation's icon at the requested resolution.
	 * 
	 * @param size
	 *            the icon size 16 or 24
	 * @return the transformation's icon
	 */
	public URL getIconURL(int size) {
		if (size == 16)
			return ICON_URL_SMALL;
		if (size == 24)
			return ICON_URL_MEDIUM;
		throw new IllegalArgumentException("unable to load icon URL of size "
				+ size + " for " + getName());
	}

	/**
	 * Gets the transformation panel for use when editing the details in the job
	 * editor's diagram view.
	 * 
	 * @return the details panel or <code>null</code> if not supported
	 */
	public WAPropertyTab getNodeDetailsPanel() {
		// The diagram view gets no inline details panel; editing goes through getPropertyTabs.
		return null;
	}

	/**
	 * Gets a list of the transformation's input ports.
	 * 
	 * @return the list of ports
	 */
	public IPortDescription[] getInputPortDescriptions() {
		return SQL_DELETE_INPUT_PORTS;
	}

	/**
	 * Gets a list of the transformation's output ports.
	 * 
	 * @return the list of ports
	 */
	public IPortDescription[] getOutputPortDescriptions() {
		return SQL_DELETE_OUTPUT_PORTS;
	}

	/**
	 * Returns <code>true</code> if this is a valid connection to be made from
	 * the output of this transformation to parameter <code>obj</code> at
	 * port <code>portIndex</code>.
	 * 
	 * @param obj
	 *            the <code>IObject</code> to connect to
	 * @param portIndex
	 *            the index of the port
	 * @return <code>true</code> if connection allowed
	 */
	public boolean isValidConnectToOutput(IObject obj, int portIndex) {
		// Control and other ports are left to the superclass. On the data port, an object is
		// accepted only if it is an IDataObject, is not already a target of this transform, and
		// passes the model's target-table check.
		if (portIndex != TARGET_PORT)
			return super.isValidConnectToOutput(obj, portIndex);
		else if (	portIndex == TARGET_PORT 
				&& obj instanceof IDataObject
				&& !m_transform.containsInDataTargets((IDataObject)obj)
				&& m_transform.isValidAsTargetTable((IDataObject)obj)) // only one target
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if this is a valid connection to be made from
	 * parameter <code>obj</code> to this transformation at port
	 * <code>portIndex</code>.
	 * 
	 * @param obj
	 *            the <code>IObject</code> to connect to
	 * @param portIndex
	 *            the index of the port
	 * @return <code>true</code> if connection allowed
	 */
	public boolean isValidConnectToInput(IObject obj, int portIndex) {
		// On the data port, an object is accepted only if it is an IDataObject, is not already a
		// source, and passes the model's source-table check.
		if (portIndex != TARGET_PORT)
			return super.isValidConnectToInput(obj, portIndex);
		else if (	portIndex == TARGET_PORT 
				&& obj instanceof IDataObject
				&& !m_transform.containsInDataSources((IDataObject)obj)
				&& m_transform.isValidAsSourceTable((IDataObject)obj))
		{
			return true;
		}
		return false;
	}

	public boolean disconnectFromInput(com.ralnoro.etl.models.IObject module,
			int portIndex) {
		// The query is only updated after the superclass has actually removed the connection. A
		// non-data object still returns true without touching the query.
		if (super.disconnectFromInput(module, portIndex)) {
			if (module instanceof IDataObject) {
				// The compound undoable makes the source-table removal undo as one step. The
				// finally block keeps start and end paired even if the removal throws.
				m_transform.getModel().startCompoundUndoable();
				try {
					m_transform.removeQuerySourceTable((IDataObject) module);
				} finally {
					m_transform.getModel().endCompoundUndoable();
				}
			}
			return true;
		}
		return false;
	}

	public boolean connectToInput(IObject obj, int portIndex) {
		// Returns true when the superclass made the connection or when the object is already a
		// data source. In both cases the caller sees success.
		if (super.connectToInput(obj, portIndex))
			return true;

        // already known as a data source of the transform
		if (obj instanceof IDataObject && m_transform.containsInDataSources((IDataObject)obj))
		    return true;

        return false;
	}
	
	/**
	 * Gets the array of property tabs used to display the properties of the
	 * transformation when shown in a dialog.
	 * 
	 * @return the property tabs
	 */
	public WAPropertyTab[] getPropertyTabs() {
		OptionsTab optionTab = null;
		try {
			// The options tab is built first, so a loader or parser failure stops before any other
			// tab is created.
			optionTab = new OptionsTab(m_transform.getOptionModel(),
					"options_tab_loader", false);
			optionTab.setHelpProduct("wdb");
			optionTab.setHelpTopic("sql_qrybld_options");

			TransformTableOptionsTab tableOptionsTab = new TransformTableOptionsTab(
					m_transform, null, false);

			List lTabs = new ArrayList();

			// The list order is the order in which the tabs appear. Advanced tabs are always
			// appended last.
			lTabs.add(new GeneralTab(m_transform));
			lTabs.add(new SQLDeleteSetPropertyTab(m_transform));
			lTabs.add(optionTab);
			lTabs.add(tableOptionsTab);
			lTabs.add(new ProcessTab(m_transform, true, false));
			lTabs.add(new PrePostCodeTab(m_transform));
			lTabs.add(new ParameterTab(m_transform));
			lTabs.add(new NotesTab(m_transform));
			addAdvancedTabs(lTabs, m_transform, false);

			return (WAPropertyTab[]) lTabs
					.toArray(new WAPropertyTab[lTabs.size()]);


		} catch(FileNotFoundException e) {
			// Every listed failure shows a message and falls through to return null, so the caller
			// receives no tabs at all rather than a partial set.
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch(IOException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (ParserConfigurationException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (SAXException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (ServiceException e) {
			MessageUtil.displayServiceExceptionMessage(e);
		} catch (ServerConnectionException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		} catch (MdException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Adds menu items specific to this transformation in the right-click
	 * context menu.
	 * 
	 * @param mnuPopup
	 *            the menu to modify
	 */
	public void addContextMenuItems(JPopupMenu mnuPopup) {
		mnuPopup.add(WsUIUtilities
				.createCheckBoxMenuItem(m_actAutoJoinConditions));
	}

	private class AutoJoinConditionsAction extends WsAbstractToggleAction {
		public AutoJoinConditionsAction() {
			super(
					bundle,
					"SQLDeleteTransformAdapter.Action.AutoJoinCondition",
					256);
			// The checkbox reads the model's auto-join flag once, when the adapter is constructed.
			// Toggling writes it back in actionPerformed.
			setSelected(m_transform.isAutoJoinEnabled());
		}

		public void actionPerformed(ActionEvent ev) {
			m_transform.setAutoJoinEnabled(isSelected());
		}
	}

}
