package com.ralnoro.wadmin.jobeditor.diagram.adapters.data;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.visuals.common.ColumnUIUtilities;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsDefaultTableCellRenderer;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsUniqueNameTableColumn;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Lists a table's columns as rows. The single visible column holds each column's name, and one
 * hidden column holds the IColumn itself. The model is kept in step with the ITable through a
 * model listener. Nothing is written back, so moveDataToStore and populateStore throw.
 */
public class DataNodeColumnsTableModel extends WsAbstractTableModel {
	/** this table's resource bundle */
	private static final WAdminResource bundle = WAdminResource.getBundle(DataNodeColumnsTableModel.class);

	/***************************************************************/
	/** table column index of the column's unique name.  Always the first and only visible column
	 ***************************************************************/
	public static final int NAME_COLUMN = 0;
	
	/** The width of the Column Name column */
	private static final int NAME_WIDTH = 100;

	/** number of visible table columns */
	private static final int VISIBLE_COLUMNS = 1;

	/** number of hidden table columns */
	private static final int HIDDEN_COLUMNS = 1;

	/***********************************/
	/** the table whose columns are tracked by this model. */
	/***********************************/
	private ITable m_table;

	/***********************************/
	/** the IModelListener registered with the table's model to get event notifications
	 * so the table model data can be kept in sync with the table.
	 */
	/***********************************/
	private IModelListener m_modelListener;

	/***********************************/
	/** Creates a new instance of DataNodeColumnsTableModel */
	/***********************************/
	public DataNodeColumnsTableModel(ITable table) {
		// keep a reference to the table model and register with it to be notified of all changes.
		m_table = table;
		m_modelListener = new ModelListener();
		// Stays registered until dispose() is called. Events keep arriving until then.
		m_table.getModel().addModelListener(m_modelListener);

		createColumnDefinitions();
	}// DataNodeColumnsTableModel

	/********************************/
	/* A B S T R A C T   M E T H O D S **/
	/********************************/

	/***********************************/
	/** Create the table column definitions that describe this table's columns. */
	/***********************************/
	protected void createColumnDefinitions() {
		// allocate an appropriate-sized column collection
		m_aColumns = new WsAbstractTableColumn[getColumnCount() + getHiddenColumnCount()];

		// The visible column stores the column's unique name.
		// The hidden column stores the object that each row of the table represents.
		m_aColumns[NAME_COLUMN] = new WsUniqueNameTableColumn(this, NAME_COLUMN,
				bundle.getString("DataNodeColumnsTableModel.Column.txt"), NAME_WIDTH, 32);
		// The renderer draws the type icon next to the name. The hidden object column sits at
		// index getColumnCount(), i.e. 1, where getColumnForRow reads it.
		m_aColumns[NAME_COLUMN].setCellRenderer(new ColumnNameCellRenderer());
		((Object[]) m_aColumns)[getColumnCount()] = new WsObjectTableColumn();
	}// createColumnDefinitions

	/***********************************/
	/** Gets the new data that represents the columns and moves it to the model. */
	/***********************************/
	@Override
	public void moveDataToModel() {
		// A full reload. It is also how unknown model changes are handled.
		load();
	}// moveDataToModel

	/***********************************/
	/** load the model data from the table. */
	/***********************************/
	public void load() {
		// clear all the old data out
		clear();

		// Rows follow the table's column order. For 3 columns the list holds 3 rows and
		// m_nRowInstances becomes 4, counting the trailing empty row.
		IColumn[] aColumns = m_table.getColumns();
		for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
			m_lData.add(createRowValues(aColumns[iColumn]));
		}

		// notify listeners that the model has been populated
		fireTableModelPopulated();

		// the number of physical table rows will be 1 more than the model list contains because
		// the list does not contain the trailing, empty row
		m_nRowInstances = m_lData.size() + 1;
	}// load

	/***********************************/
	/** Dispose the model and unregister from events. */
	/***********************************/
	public void dispose() {
		// unregister interest in changes made to the model
		m_table.getModel().removeModelListener(m_modelListener);
	}// dispose

	/***********************************/
	/** Moves the data from the model to the store. */
	/***********************************/
	@Override
	public void moveDataToStore() throws MdException, RemoteException {
		// this table model is registered directly with an ITable object so
		// no interaction with the Metadata server is even necessary.
		throw new UnsupportedOperationException(
				"moveDataToStore not implemented.  changes are immediately made to the model");
	}// moveDataToStore

	/***********************************/
	/** Populates the top-level data store. */
	/***********************************/
	@Override
	public void populateStore() {
		// Always throws, because rows come straight from the ITable.
		throw new UnsupportedOperationException("populateStore not implemented.  Model does not use a store");
	}// populateStore

	/***********************************/
	/** What's the number of columns in this table? */
	/***********************************/
	@Override
	public int getColumnCount() {
		// Only the name column is visible. The hidden count adds one more slot to every row.
		return VISIBLE_COLUMNS;
	}// getColumnCount

	/**
	 * Gets the number of hidden columns in this table.
	 * 
	 * @return the number of hidden columns in the table.
	 */
	@Override
	public int getHiddenColumnCount() {
		return HIDDEN_COLUMNS;
	}

	/***********************************/
	/** Adds a column to the internal table model. */
	/***********************************/
	private void addColumn(IColumn column) {
		// Model events may be received out of order and indices get out of synch.
		// Instead, we'll rely on the position of the column in the table and insert
		// the new column into this list immediately preceding that position.
		int row = m_table.indexOfColumn(column);
		insertRow(row - 1, createRowValues(column));
	}// addColumn

	/***********************************/
	/** Adds the row data for a new column. */
	/***********************************/
	private List createRowValues(IColumn column) {
		// add values for all visible and hidden columns
		List values = new ArrayList(getColumnCount() + getHiddenColumnCount());

		// Order matters. The visible name goes to index 0 and the IColumn follows at index
		// getColumnCount(), which getColumnForRow relies on.
		addVisibleValues(column, values);
		addHiddenValues(column, values);

		return values;
	}// createRowValues

	/***********************************/
	/** Removes the column from the table model. */
	/***********************************/
	private void removeColumn(IColumn column) {
		// remove the column from the list
		deleteRow(getRowIndex(column));
	}// removeColumn

	/**
	 * Adds the data necessary for all visible columns in the table to the collection of values to
	 * insert in a row for the specified column.
	 * 
	 * @param column
	 *            the column to be represented in the row being added
	 * @param values
	 *            the collection of values that will be added to the table.
	 */
	protected void addVisibleValues(IColumn column, List values) {
		// The name is captured now. Later renames arrive as Object:NameChanged events.
		values.add(column.getName());
	}// addVisibleValues

	/**
	 * Adds the data necessary for all hidden columns in the table to the collection of values to
	 * insert in a row for the specified column.
	 * 
	 * @param column
	 *            the column to be represented in the row being added
	 * @param values
	 *            the collection of values that will be added to the table.
	 */
	protected void addHiddenValues(IColumn column, List values) {
		// The IColumn instance itself is stored. getRowIndex(IColumn) matches rows by identity
		// against it.
		values.add(column);
	}// addHiddenValues

	/** @return the underlying table this model represents. */
	public ITable getTable() {
		return m_table;
	}

	/**
	 * Gets the row index of the row that represents the object with the specified unique ID.
	 * 
	 * @param uniqueId
	 *            the unique ID of the row whose index is being requested
	 * @return the row index of the row that represents the object with the specified unique ID or -1
	 *         if no row matches the specified ID
	 */
	public int getRowIndex(String uniqueId) {
		for (int row = 0; row < m_lData.size(); row++) {
			// A linear scan that returns the first match. The bound m_lData.size() leaves out the
			// trailing empty row.
			if (getColumnForRow(row).getID().equals(uniqueId)) {
				return row;
			}
		}

		return -1;
	}// getRowIndex

	/**
	 * Gets the row index of the row that represents the specified column.
	 * 
	 * @param column
	 *            the column whose row index is being requested
	 * @return the row index of the row that represents the specified column or -1 if no row
	 *         matches the column
	 */
	public int getRowIndex(IColumn column) {
		for (int row = 0; row < m_lData.size(); row++) {
			// Compared with ==, so an equal but different IColumn instance is not found.
			if (getColumnForRow(row) == column) {
				return row;
			}
		}

		return -1;
	}// getRowIndex

	/**
	 * Gets the object represented by the specified row.
	 * 
	 * @param row
	 *            the row whose represented object is being requested.
	 * @return the object represented by the specified row.
	 */
	public IColumn getColumnForRow(int row) {
		// Reads the hidden column, which holds the row's IColumn.
		return (IColumn) getValueAt(row, getColumnCount());
	}// getColumnForRow

	/**
	 * Creates a unique new column name that is valid and unique.
	 * 
	 * @return a unique name for a new column that can be added to the model.
	 */
	public String createUniqueNameForNewColumn() {
		// Delegates to the name column, which produces the unique default name.
		return (String) m_aColumns[NAME_COLUMN].createDefaultValue();
	}// createUniqueNameForNewColumn

	/**********************************************************************
	* M o d e l L i s t e n e r
	**********************************************************************/
	protected class ModelListener implements IModelListener {
		/** {@inheritDoc} */
		public void modelChanged(ModelEvent event) {
			String eventType = event.getType();

			IObject modelObject = event.getModelObject();
			// Event types are compared with ==. This matches only when the event carries the same
			// interned instance, as string literals and constants are. An unknown-changes event
			// triggers a full reload whatever its source.
			if (eventType == "ModelController:UnknownChanges") {
				// don't try to manage the changes, simply re-populate the model from scratch
				moveDataToModel();
			}// if the event is general and we can't handle it correctly

			else if (modelObject == m_table) {
				// When the table is the source, the affected column is carried in getData().
				if (eventType == "Table:ColumnAdded") {
					addColumn((IColumn) event.getData());
				}// if
				else if (eventType == "Table:ColumnMoved") {
					// A move is handled as a removal followed by re-insertion at the table's
					// current position.
					removeColumn((IColumn) event.getData());
					addColumn((IColumn) event.getData());
				}// if
				else if (eventType == "Table:ColumnRemoved") {
					removeColumn((IColumn) event.getData());
				}// if
			}// if the source of the event represents the table

			else if (modelObject instanceof IColumn) {
				IColumn column = (IColumn) modelObject;
				int iRow = getRowIndex(column);

				// if the row cannot be found, skip this event. For example, if this event is
				// received before the addColumn is serviced.
				if (iRow == -1) {
					// Column events for rows not yet in the list are dropped without effect.
					return;
				}// if

				if (eventType == "Object:NameChanged") {
					// Updates the cached name in the visible cell of that row.
					DataNodeColumnsTableModel.super.setValueAt(column.getName(), iRow, NAME_COLUMN);
				}// else if we received a name changed notification
				else if (eventType == "Column:TypeChanged") {
					// A type change only alters the icon, which the renderer looks up on each
					// paint. Repainting cell 0 is therefore enough.
					DataNodeColumnsTableModel.this.fireTableCellUpdated(iRow, 0);
				}// else if we received a type changed notification
			}// else if the event represents an update to a column
		}// modelChanged
	}// ModelListener

	/***********************************/
	/** The first visible column in the table is the column name. */
	/***********************************/
	private class ColumnNameCellRenderer extends WsDefaultTableCellRenderer {

		/** {@inheritDoc} */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
				boolean focused, int row, int column) {
			super.getTableCellRendererComponent(table, value, selected, focused, row, column);

			// The icon comes from the row's IColumn on every paint, not from a cached value.
			IColumn col = getColumnForRow(row);
			setIcon(ColumnUIUtilities.getTypeIcon(col));

			return this;
		}// getTableCellRendererComponent

	}// ColumnNameCellRenderer

}// class DataNodeColumnsTableModel
