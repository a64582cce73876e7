package com.ralnoro.wadmin.jobeditor.diagram.adapters.data;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractObjectAdapter;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsTable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Base adapter for data nodes on the job diagram. Each node has one input port and one output
 * port, both at index 0, and only IDataTransform objects count as connections.
 */
public abstract class AbstractDataAdapter extends AbstractObjectAdapter implements IDataNodeAdapter {
	private static final WAdminResource bundle = WAdminResource.getBundle(AbstractDataAdapter.class);
	private IDataObject m_data;
	private WsTable m_tableComponent;
	private DataNodeColumnsTableModel m_tableModel;

	/**
	 * Creates a new <code>AbstractDataAdapter</code> object.
	 * 
	 * @param data
	 *            the data that the adapter represents.
	 */
	public AbstractDataAdapter(IDataObject data) {
		super(data);
		m_data = data;

	}// AbstractDataAdapter

	/**********************/
	/* D I A G R A M **/
	/**********************/

	/**
	 * Gets the input port index. A data node supports 0 or 1 input. If the specified object
	 * represents a transform that already produces data to this node, then this method returns 0,
	 * otherwise it returns -1.
	 * 
	 * @param modelObject
	 *            the object to check for a connection to this data node
	 * @return if the object represents a connection to this node, then the index of the input port,
	 *         otherwise -1.
	 */
	public int getInputPortIndex(IObject modelObject) {
		int portIndex = -1;

		if (modelObject instanceof IDataTransform) {
			// Port 0 only when the transform already produces into this node. Objects that are not
			// transforms always get -1.
			portIndex = (m_data.containsInProducerTransforms((IDataTransform) modelObject)) ? 0 : -1;
		}// if modelObject is data transform

		return portIndex;
	}// getInputPortIndex

	/**
	 * Gets the output port index. A data node supports 0 or 1 output. If the specified object
	 * represents a transform that this node already produces data to, then this method returns 0,
	 * otherwise it returns -1.
	 * 
	 * @param modelObject
	 *            the object to check for a connection to this data node
	 * @return if the object represents a connection to this node, then the index of the output
	 *         port, otherwise -1.
	 */
	public int getOutputPortIndex(IObject modelObject) {
		int portIndex = -1;

		if (modelObject instanceof IDataTransform) {
			// Port 0 only when the transform already consumes from this node. Objects that are not
			// transforms always get -1.
			portIndex = (m_data.containsInConsumerTransforms((IDataTransform) modelObject)) ? 0 : -1;
		}// if modelObject is data transform

		return portIndex;
	}// getOutputPortIndex

	/**********************/
	/* P O P U P **/
	/**********************/

	/**
	 * {@inheritDoc}
	 * 
	 * @implementation data nodes provide no popup menu items through this method; they use
	 *                 <code>addContextMenuItems</code> instead.
	 */
	public final JMenuItem[] getPopupMenuItems() {
		// Callers get null here, not an empty array. Subclasses add their items through
		// addContextMenuItems.
		return null;
	}// getPopupMenuItems

	/**
	 * A template method that allows subclasses to define additional context menu items for the
	 * popup menu.
	 * <p>
	 * The default implementation adds no additional actions.
	 * 
	 * @param mnuPopup
	 *            the popup menu to which additional menu items should be added
	 */
	public void addContextMenuItems(JPopupMenu mnuPopup) {
	}// addContextMenuItems

	/**************************/
	/* C O N N E C T I O N **/
	/**************************/

	public boolean connectToInput(IObject modelObject, int portIndex) {
		// Refused when the transform already produces into this node, so the same transform cannot
		// feed it twice. Any port other than 0 is refused.
		boolean validConnect = (portIndex == 0 && modelObject instanceof IDataTransform && !m_data
				.containsInProducerTransforms((IDataTransform) modelObject));
		return validConnect;
	}

	public boolean connectToOutput(IObject modelObject, int portIndex) {
		// No check is made for an existing consumer link. Port 0 and the transform type are all
		// that is tested.
		boolean validConnect = (portIndex == 0 && modelObject instanceof IDataTransform);
		return validConnect;
	}

	public boolean disconnectFromInput(IObject modelObject, int portIndex) {
		// Only the port and the type are checked. Whether the link exists is not checked here or
		// in disconnectFromOutput.
		boolean validDisconnect = (portIndex == 0 && modelObject instanceof IDataTransform);
		return validDisconnect;
	}

	public boolean disconnectFromOutput(IObject modelObject, int portIndex) {
		boolean validDisconnect = (portIndex == 0 && modelObject instanceof IDataTransform);
		return validDisconnect;
	}

	public boolean isValidConnectToInput(IObject modelObject, int portIndex) {
		// Same rule as connectToInput. Keep the two in step so validation and the actual connect
		// agree.
		boolean isValidConnect = (portIndex == 0 && modelObject instanceof IDataTransform && !m_data
				.containsInProducerTransforms((IDataTransform) modelObject));
		return isValidConnect;
	}

	public boolean isValidConnectToOutput(IObject modelObject, int portIndex) {
		boolean isValidConnect = (portIndex == 0 && modelObject instanceof IDataTransform);
		return isValidConnect;
	}

	/*********************************/
	/* U S E R I N T E R F A C E */
	/*********************************/

	/**
	 * This adapter class does not support the concept of node details.
	 * 
	 * @return null, always
	 */
	public WAPropertyTab getNodeDetailsPanel() {
		return null;
	}// getNodeDetailsPanel

	/** {@inheritDoc} */
	public JTable getTableComponent() {
		// throw an exception if the underlying data is not defined by a table.
		if (!(m_data instanceof ITable)) {
			// Only ITable data can list columns. Callers must check the data type before asking.
			throw new UnsupportedOperationException("Cannot show columns for non-table object.");
		}

		// Built lazily on the first request and reused by later calls.
		if (m_tableComponent == null) {
			createTableComponent((ITable) m_data);
		}

		return m_tableComponent;
	}// getTableComponent

	/**
	 * A template method that creates the table component used to show a list of columns for the
	 * underlying data. Specifically, if the underlying data implements
	 * <code>com.ralnoro.etl.models.data.ITable</code> then this method is called when the first request
	 * to view the table is made.
	 */
	protected void createTableComponent(ITable tableModel) {
		// The model registers a listener with the table's model when it is constructed.
		// disposeTableComponent must run to unregister it.
		m_tableModel = new DataNodeColumnsTableModel(tableModel);
		m_tableComponent = new WsTable(m_tableModel);
		m_tableComponent.setColumnHeaderVisible(false);
		m_tableComponent.setRowHeaderVisible(false);
		m_tableComponent.setEditable(false);
		m_tableComponent.setShowGrid(false);
		// Loaded after the table is built on the model, so the populate notification reaches the
		// table.
		m_tableModel.load();
	}// createTableComponent

	/** {@inheritDoc} */
	public void disposeTableComponent() {
		// Still null when no table component was ever requested.
		if (m_tableModel != null) {
			m_tableModel.dispose();
		}
	}// disposeTableComponent

	/** {@inheritDoc} */
	public String getNodeType() {
		return m_data.getPublicType();
	}// getNodeType

	/** {@inheritDoc} */
	public String getNodeTypeDescription() {
		// Same value as getNodeType. No separate description is kept.
		return m_data.getPublicType();
	}// getNodeTypeDescription

}// AbstractDataAdapter
