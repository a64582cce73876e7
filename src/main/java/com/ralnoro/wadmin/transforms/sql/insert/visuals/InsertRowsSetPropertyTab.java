/*
 * Property tab for an insert-rows transform that shows the transform's select SQL read-only above
 * a two-column table pairing each source column with the target column it maps into. A divider
 * separates the two parts, and its position is saved across sessions. The Edit Query button opens
 * the query builder and, on confirmation, refreshes the SQL text and the table. Each target cell
 * carries a button that opens a column picker and asks the loader to remap that source to the
 * chosen target. A model listener rebuilds the table on mapping events, and both actions suppress
 * parts of that listener while they change the model, restoring the previous flag in a finally
 * block.
 */
package com.ralnoro.wadmin.transforms.sql.insert.visuals;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.editor.ColumnSelectorDialog;
import com.ralnoro.wadmin.transforms.sql.impl.QueryBuilderHelper;
import com.ralnoro.wadmin.transforms.sql.insert.InsertRowsTransformModel;
import com.ralnoro.wadmin.transforms.sql.insert.InsertRowsTransformPlugin;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class InsertRowsSetPropertyTab extends WAPropertyTab {
	/**
	 * Application-defaults key under which the split pane's divider position is persisted.
	 */
	private static final String DIVIDER_LOCATION = "SQL.InsertRowsTransform.InsertRowsSetPropertyTab.DividerLocation";

	private static WAdminResource bundle = WAdminResource.getBundle(InsertRowsTransformPlugin.class);
	private InsertRowsTransformModel m_loader;

	private JLabel m_labEditQueryDescription;
	private JButton m_btEditQuery;
	private JTextArea m_taQueryCommand;

	private JSplitPane m_splter;
	private JLabel m_labMapColumnDescription;
	private WsTable m_tableColumns;
	private InsertColumnsTableModel m_insertColumnsTableModel;
	/**
	 * Last known divider position in pixels; -1 means nothing is stored, so the split falls back
	 * to the middle.
	 */
	private int deviderLocation = -1;
	private ModelListener m_modelListener;

	public InsertRowsSetPropertyTab(InsertRowsTransformModel loader) {
		m_loader = loader;
		setHelpProduct("wdb");
		setHelpTopic("sql_insertrow_in");
		initialize();
	}

	/**
	 * Persists the latest divider position and detaches the listener that initialize registered on
	 * the model.
	 */
	public void saveSettingsAndCleanUp() {
		super.saveSettingsAndCleanUp();
		Workspace.getWorkspace().getAppDefaultsFile().setPropertyInt(DIVIDER_LOCATION, deviderLocation);
		m_loader.getModel().removeModelListener(m_modelListener);
	}

	protected void initialize() {
		this.setName(bundle.getString("InsertRows.title.txt"));
		m_insertColumnsTableModel = new InsertColumnsTableModel();
		m_labEditQueryDescription = new JLabel(
				bundle.getString("InsertRowsSetPropertyTab.Label.EditQueryDescription.txt"));
		m_btEditQuery = new JButton(new EditQueryAction());
		m_taQueryCommand = new JTextArea();
		m_taQueryCommand.setEditable(false);
		m_taQueryCommand.setLineWrap(true);// automatically wrap around

		m_taQueryCommand.setBackground(SystemColor.LIGHT_GRAY);

		m_labMapColumnDescription = new JLabel(
				bundle.getString("InsertRowsSetPropertyTab.Label.MapColumnDescription.txt"));
		m_tableColumns = new WsTable(m_insertColumnsTableModel);
		m_tableColumns.setColumnHidingEnabled(false);
		m_tableColumns.setColumnHoldingEnabled(false);
		m_tableColumns.setColumnHeaderPopupMenuEnabled(false);
		m_tableColumns.setOriginPopupMenuEnabled(false);
		m_tableColumns.setTablePopupMenuEnabled(false);
		m_tableColumns.setRowHoldingEnabled(false);
		m_tableColumns.setSortingEnabled(false);
		m_tableColumns.setRowSelectionAllowed(false);
		m_tableColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_tableColumns.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		m_tableColumns.setCellSelectionEnabled(false);
		m_tableColumns.setRowHeaderVisible(false);
		JPanel _panel_query_header = new JPanel(new GridLayout(2, 1));
		_panel_query_header.add(m_labEditQueryDescription);
		JPanel _panel_query_button = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_panel_query_button.add(m_btEditQuery);
		_panel_query_header.add(_panel_query_button);

		JPanel _panel_EditQyery = new JPanel(new BorderLayout());
		_panel_EditQyery.add(_panel_query_header, BorderLayout.NORTH);

		JScrollPane m_tfQueryCommand_sp = new JScrollPane(m_taQueryCommand);
		m_tfQueryCommand_sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		m_tfQueryCommand_sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		m_tfQueryCommand_sp.setPreferredSize(new Dimension(200, 200));
		_panel_EditQyery.add(m_tfQueryCommand_sp, BorderLayout.CENTER);

		JPanel _panel_MapColumns = new JPanel(new BorderLayout());
		_panel_MapColumns.add(m_labMapColumnDescription, BorderLayout.NORTH);
		_panel_MapColumns.add(new JScrollPane(m_tableColumns), BorderLayout.CENTER);
		// Defaults to -1 when no value is stored; only a positive value is applied as a pixel
		// position below.
		deviderLocation = Workspace.getWorkspace().getAppDefaultsFile().getPropertyInt(DIVIDER_LOCATION, -1);
		m_splter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _panel_EditQyery, _panel_MapColumns);
		m_splter.setOneTouchExpandable(true);
		m_splter.setDividerSize(10);
		m_splter.setResizeWeight(0.5);
		m_splter.setBorder(null);

		// A stored pixel position wins; otherwise the double overload places the divider
		// proportionally at half the height.
		if (deviderLocation > 0) {
			m_splter.setDividerLocation(deviderLocation);
		} else {
			m_splter.setDividerLocation(0.5);
		}

		// Tracks every divider move so saveSettingsAndCleanUp stores the latest position; the cast
		// relies on this property's events carrying an Integer.
		m_splter.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
					deviderLocation = (Integer) evt.getNewValue();
				}
			}
		});
		this.setLayout(new BorderLayout(10, 10));
		this.add(m_splter, BorderLayout.CENTER);

		// Fills the table from the current query mappings, then shows the SQL with the caret at
		// the end of the text.
		m_insertColumnsTableModel.moveDataToModel();
		m_taQueryCommand.setText(m_loader.getSelectSql());
		m_taQueryCommand.setCaretPosition(m_taQueryCommand.getText().length());

		// Registered last, after the table and text area are populated.
		m_modelListener = new ModelListener();
		m_loader.getModel().addModelListener(m_modelListener);
	}

	/**
	 * Debug dump to standard output: table rows as tab-separated cells, one row per line, and
	 * every (source, first target) pair of the query's mappings; getTargets()[0] requires each
	 * mapping to have at least one target.
	 */
	private void printMapping(IQuery query, Boolean printTableModel, Boolean printQueryMapping) {
		System.out.println("========================================================");
		if (printTableModel) {
			System.out.println("---------------table data:----------");

			int cc = m_insertColumnsTableModel.getColumnCount();
			int rc = m_insertColumnsTableModel.getRowCount();

			for (int ri = 0; ri < rc; ri++) {
				System.out.println();
				for (int ci = 0; ci < cc; ci++) {
					Object v = m_insertColumnsTableModel.getValueAt(ri, ci);
					System.out.print(v == null ? "" : v.toString());
					System.out.print("\t");
				}
			}
			System.out.println();
		}

		if (printQueryMapping) {
			System.out.println("------Mapping data-------------------");
			IMapping[] mappings = query.getSelectResults().getMappings();
			for (int i = 0; i < mappings.length; i++) {
				IColumn[] ss = mappings[i].getSources();
				for (int ssi = 0; ssi < ss.length; ssi++) {
					String str = String.format("(%s, %s)", ss[ssi].getName(), mappings[i].getTargets()[0].getName());

					System.out.println(str);
				}
			}
		}
	}

	/**
	 * Value held in the target-column cell: a source column plus the mapping that links it to a
	 * target. The model listener replaces the mapping field in place when a remap needs no full
	 * table rebuild.
	 */
	private class TargetColumnDataInfo {
		private IMapping mapping;
		private IColumn source;

		public TargetColumnDataInfo(IColumn source, IMapping mapping) {
			this.source = source;
			this.mapping = mapping;
		}

		public String toString() {
			return getName();
		}

		/**
		 * Case-insensitive comparison with the first target's name, false when there is no target;
		 * e.g. target EMP_ID against "emp_id" gives true.
		 */
		public Boolean hasTargetColumnName(String columnName) {
			Boolean has = false;
			IColumn target = getTarget();
			if (target != null) {
				has = target.getName().equalsIgnoreCase(columnName);
			}

			return has;
		}

		/**
		 * Only the first target is considered; returns null when targets is null or empty.
		 */
		public IColumn getTarget() {
			IColumn column = null;
			if (mapping.getTargets() != null && mapping.getTargets().length > 0) {
				column = mapping.getTargets()[0];
			}

			return column;
		}

		/**
		 * toString uses this, so the cell label shows the first target's name, or "" through the
		 * renderer's null check when there is none.
		 */
		public String getName() {
			String str = null;
			IColumn target = getTarget();

			if (target != null) {
				str = target.getName();
			}

			return str;
		}

		public IMapping getMapping() {
			return mapping;
		}

		public IColumn getSource() {
			return source;
		}

	}

	/**
	 * Opens the query builder for the loader's query; does nothing when no query exists.
	 */
	private class EditQueryAction extends WsAbstractAction {

		public EditQueryAction() {
			super(bundle, "InsertRowsSetPropertyTab.Button.EditQuery", 256);
		}

		public void actionPerformed(ActionEvent e) {
			if (m_loader.getQuery() != null) {
				// Disables the model listener while the dialog edits the query, so events raised
				// during the edit don't rebuild the table; the old state is restored even if the
				// dialog throws.
				Boolean old = m_modelListener.setEnabled(false);
				try {
					int rdl = QueryBuilderHelper.showDialog(m_loader.getQuery(), false);
					// Only a return of 1 updates the SQL text; the table is rebuilt only when the
					// query still has select results.
					if (rdl == 1) {
						m_taQueryCommand.setText(m_loader.getSelectSql());
						m_taQueryCommand.setCaretPosition(0);
						if (m_loader.getQuery().getSelectResults() != null) {
							m_insertColumnsTableModel.moveDataToModel();
						}
					}
				} finally {
					m_modelListener.setEnabled(old);
				}

			}
		}

	}

	/**
	 * m_enabled gates all handling. m_processMappingEvent gates only the generic mapping
	 * add/remove and source add/remove events, so a remap in progress doesn't trigger a rebuild on
	 * each low-level change.
	 */
	private class ModelListener implements IModelListener {
		private Boolean m_enabled = true;
		private Boolean m_processMappingEvent = true;

		public ModelListener() {
		}

		/**
		 * Both setters return the previous value so callers can restore it in finally, which keeps
		 * nested suppression correct.
		 */
		public Boolean setEnabled(Boolean enabled) {
			Boolean old = m_enabled;
			m_enabled = enabled;
			return old;
		}

		public Boolean setProcessMappingEvent(Boolean process) {
			Boolean old = m_processMappingEvent;
			m_processMappingEvent = process;
			return old;
		}

		public void modelChanged(ModelEvent ev) {

			if (!m_enabled) {
				return;
			}

			// Refreshes the SQL text on a query-change event from the loader; this check runs
			// independently of the mapping branches below.
			if (ev.getModelObject() == m_loader && ev.getType().equals("SQLJoinTransformModel:QueryChanged"))//$NON-NLS-1$
			{
				m_taQueryCommand.setText(m_loader.getSelectSql());
			}

			String type = ev.getType();
			// Tab change listening is switched off for the whole handling and restored to its
			// prior state in finally.
			boolean bWasListeningForChanges = isListeningForChanges();
			setListeningForChanges(false);
			try {
				// Turns off generic mapping processing until a ColumnMappingChanged event turns it
				// back on.
				if (type.equals("SQLInsertRowsTransformModel:IgnoreMappingEvent")) {
					m_processMappingEvent = false;

				} else if (type.equals("SQLInsertRowsTransformModel:ColumnMappingChanged")) {
					m_processMappingEvent = true;
					// Null data means a full rebuild. Otherwise the data is [TargetColumnDataInfo,
					// new IMapping, Boolean refresh]: true stops editing and rebuilds the table,
					// false only swaps the cell's mapping and stops editing, keeping the rows as
					// they are.
					if (ev.getData() == null) {
						m_insertColumnsTableModel.moveDataToModel();
					} else if (ev.getData() instanceof Object[]) {

						Object[] objs = (Object[]) ev.getData();
						TargetColumnDataInfo targetColumnData = (TargetColumnDataInfo) objs[0];
						IMapping newTargetMap = (IMapping) objs[1];

						Boolean toBeRefreshed = (Boolean) objs[2];
						if (toBeRefreshed) {
							m_tableColumns.stopCellEditing();
							m_insertColumnsTableModel.moveDataToModel();
						}else {
							targetColumnData.mapping=newTargetMap;
							m_tableColumns.stopCellEditing();
						}

					}
				} else if (m_processMappingEvent && (type.equals("MappingsContainer:MappingAdded")
						|| type.equals("MappingsContainer:MappingRemoved")
						|| type.equals("Mapping:SourceColumnAdded") || type.equals("Mapping:SourceColumnRemoved"))) {
					m_insertColumnsTableModel.moveDataToModel();
				}
			} finally {
				setListeningForChanges(bWasListeningForChanges);
			}

		}
	}

	/**
	 * One row per (mapping, source column) pair: column 0 holds the source name string and column
	 * 1 holds the TargetColumnDataInfo, which LabelButtonCellEditor renders and edits. Only column
	 * 1 is editable.
	 */
	private class InsertColumnsTableModel extends WsAbstractTableModel {

		public InsertColumnsTableModel() {

			m_aColumns = new WsAbstractTableColumn[2];
			m_aColumns[0] = new WsStringTableColumn(0,
					bundle.getString("InsertRowsSetPropertyTab.ColumnHeader.ResultColumn.txt"), 200);
			m_aColumns[0].setEditable(false);

			m_aColumns[1] = new WsStringTableColumn(1,
					bundle.getString("InsertRowsSetPropertyTab.ColumnHeader.TargetColumn.txt"), 200);
			m_aColumns[1].setEditable(true);
			LabelButtonCellEditor _colCellRender = new LabelButtonCellEditor();

			// One instance serves as renderer and editor, so both share its row panel cache.
			m_aColumns[1].setCellRenderer(_colCellRender);
			m_aColumns[1].setCellEditor(_colCellRender);
		}

		/**
		 * This model has no backing store; rows come only from moveDataToModel.
		 */
		public void populateStore() throws MdException, RemoteException {
			throw new UnsupportedOperationException("populateStore not implemented.  Model does not use a store");
		}

		/**
		 * Rebuilds all rows from the query. The renderer cache is cleared first because panels are
		 * keyed by row index and would otherwise keep labels from the old rows.
		 */
		public void moveDataToModel() {
			LabelButtonCellEditor render = (LabelButtonCellEditor) m_insertColumnsTableModel.getColumn(1)
					.getCellRenderer();
			render.clearRowCache();
			clear();

			ArrayList<IMapping> mappingList = new ArrayList<IMapping>();
			ISelectResultsContainer select = m_loader.getQuery().getSelectResults();
			ITable targetTable = m_loader.getQuery().getTargetTable();
			// Walking the target columns in table order makes rows follow that order, and target
			// columns without an ordinary mapping produce no row. With no select results or no
			// target table, the table ends up empty.
			if (select != null && targetTable != null) {
				IColumn[] columns = targetTable.getColumns();
				for (int i = 0; i < columns.length; i++) {
					IColumn column = columns[i];
					IMapping mapping = select.getOrdinaryMappingsForTargetColumn(column);
					if (mapping != null) {
						mappingList.add(mapping);
					}
				}

			}

			IMapping[] mappings = mappingList.toArray(new IMapping[0]);

			// Source names are qualified only when more than one distinct source table feeds the
			// query: two distinct tables give full column names, one table gives plain names.
			Boolean multiSource = false;
			if (select != null) {
				ITable[] sourceTables = select.getSourceTables();
				ITable[] tables = QueryBuilderHelper.getNoSameSourceTables(sourceTables);
				if (tables.length > 1) {
					multiSource = true;
				}
			}

			for (int i = 0; i < mappings.length; i++) {
				IColumn[] scs = mappings[i].getSources();
				// A mapping with several sources yields one row per source, each row sharing the
				// same mapping; e.g. sources A and B into target X give rows (A, X) and (B, X).
				for (int indexSC = 0; indexSC < scs.length; indexSC++) {

					String sourceColumnname = "";
					if (multiSource) {
						sourceColumnname = mappings[i].getSources()[indexSC].getFullColumnName(false, false);
					} else {
						sourceColumnname = mappings[i].getSources()[indexSC].getName();
					}

					TargetColumnDataInfo targetColumnData = new TargetColumnDataInfo(mappings[i].getSources()[indexSC],
							mappings[i]);

					List<Object> row = new ArrayList<Object>();
					row.add(sourceColumnname);
					row.add(targetColumnData);
					m_lData.add(row);
				}

			}

			// Notifies listeners only after all rows are in place.
			fireTableModelPopulated();

		}

		public void moveDataToStore() throws MdException, RemoteException {

		}

		public boolean validateData() {
			return true;
		}

		public int getColumnCount() {
			return m_aColumns.length;
		}
	}

	/**
	 * Draws the target cell as a label with a small button and returns the same cached panel as
	 * the editor, so clicking the button in an editing cell fires TargetCoumnAction. Panels are
	 * cached under the row index as a string key.
	 */
	private class LabelButtonCellEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

		private int currentRow = -1;
		private TargetColumnDataInfo targetColumnData;
		private Hashtable<String, JPanel> rowCache;

		public LabelButtonCellEditor() {
			rowCache = new Hashtable<String, JPanel>();
		}

		public void clearRowCache() {
			rowCache.clear();
		}

		public Component getTableCellRendererComponent(JTable tbl, Object value, boolean bSelected, boolean bFocused,
				int iRow, int iCol) {
			JPanel panel = null;
			// A cached panel is reused as is, because its label text is set only when it is first
			// built; rebuilds and remaps drop cache entries to force a fresh label.
			if (rowCache.containsKey(iRow + "")) {
				panel = rowCache.get(iRow + "");
			} else {
				panel = new JPanel();
				panel.setBackground(SystemColor.white);
				panel.setLayout(new BorderLayout());
				JLabel label = new JLabel(value == null ? "" : value.toString());
				JButton button = new JButton(new TargetCoumnAction());
				button.setPreferredSize(new Dimension(20, 20));
				panel.add(button, BorderLayout.EAST);
				panel.add(label, BorderLayout.CENTER);
				rowCache.put(iRow + "", panel);
			}
			return panel;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			// Records the row and its TargetColumnDataInfo for TargetCoumnAction; returns the
			// cached panel, or null if that row was never rendered.
			currentRow = row;
			targetColumnData = (TargetColumnDataInfo) m_insertColumnsTableModel.getValueAt(row, column);
			JPanel panel = null;
			if (rowCache.containsKey(row + "")) {
				panel = rowCache.get(row + "");
			}

			return panel;
		}

		private class TargetCoumnAction extends WsAbstractAction {
			public TargetCoumnAction() {
				super(bundle, "InsertRowsSetPropertyTab.Button.AddTargetColumn", 256);

			}

			/**
			 * Offers the loader's target tables in a column picker. On a return of 1 the row's
			 * cached panel is dropped so it is redrawn, and the loader is asked to remap only when
			 * the chosen name differs case-insensitively from the current target.
			 */
			public void actionPerformed(ActionEvent e) {

				TablesPaletteTreeModel mdlTableView = new TablesPaletteTreeModel(new ITable[0],
						m_loader.getTargetTables());

				ColumnSelectorDialog csDialog = new ColumnSelectorDialog(mdlTableView);

				csDialog.setResizable(true);
				csDialog.show();
				if (csDialog.getReturnValue() == 1) {
					rowCache.remove(currentRow + "");
					IColumn c = csDialog.getSelectedColumn();
					String newTargetName = c.getColumnName(false);
					if (!targetColumnData.hasTargetColumnName(newTargetName)) {
						// Generic mapping events are suppressed during updateMapping so the
						// listener doesn't rebuild the table on each intermediate change; the old
						// flag is restored even if the update throws.
						Boolean old = m_modelListener.setProcessMappingEvent(false);
						try {
							m_loader.updateMapping(targetColumnData, targetColumnData.source, targetColumnData.getName(),
									newTargetName);
						} finally {
							m_modelListener.setProcessMappingEvent(old);
						}

					}
				}

			}
		}

		/**
		 * Returns the TargetColumnDataInfo captured when editing started; the model listener may
		 * have swapped its mapping meanwhile.
		 */
		public Object getCellEditorValue() {
			return targetColumnData;
		}
	}

}
