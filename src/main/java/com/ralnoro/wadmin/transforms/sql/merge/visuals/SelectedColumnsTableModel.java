package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.visuals.common.ColumnUIUtilities;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsIconTableColumn;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * SelectedColumnsTableModel
 */
public class SelectedColumnsTableModel extends DefaultSelectorTableModel
{
	/**
	 * Used to identify the resource bundle
	 */
	private static final WAdminResource bundle = WAdminResource.getBundle(SelectedColumnsTableModel.class); 

	/**
	 * Table constants
	 */
	public static final int SOURCE_NAME_COL = 0;
	/**
	 * These indexes select entries in m_aColumns and in each row's value list, so they must match
	 * the order used by createRowValues.
	 */
	public static final int TARGET_NAME_COL = 1; 
	public static final int SOURCE_COLUMN_COL = 2;
	public static final int SOURCE_ICON_COL= 3;
	public static final int TARGET_COLUMN_COL = 4;
	public static final int TARGET_ICON_COL= 5;

	/**
	 * Only the first two columns, the names, are shown. The other four hold the column objects and
	 * their type icons.
	 */
	private static final int COLUMN_COUNT = 6;
	private static final int HIDDEN_COLUMN_COUNT = 4;
	
	/**
	 * m_merge transform model
	 */
	private SQLMergeTransformModel m_merge = null;

	private IModelListener m_lsrModel = null;

	/**
	 * Constructor
	 * 
	 * @param transform
	 */
	public SelectedColumnsTableModel(SQLMergeTransformModel transform)
	{
		m_merge = transform;

		m_aColumns = new WsAbstractTableColumn[COLUMN_COUNT];

		m_aColumns[SOURCE_NAME_COL] = new WsStringTableColumn(SOURCE_NAME_COL,
			bundle.getString("SelectedColumnsTableModel.SourceColumn.txt"), 100); //$NON-NLS-1$
		m_aColumns[TARGET_NAME_COL] = new WsStringTableColumn(TARGET_NAME_COL,
			bundle.getString("SelectedColumnsTableModel.TargetColumn.txt"), 100); //$NON-NLS-1$
		
		m_aColumns[SOURCE_COLUMN_COL] = new WsObjectTableColumn();
		m_aColumns[SOURCE_ICON_COL] = new WsIconTableColumn();

		m_aColumns[TARGET_COLUMN_COL] = new WsObjectTableColumn();
		m_aColumns[TARGET_ICON_COL] = new WsIconTableColumn();

		m_aColumns[SOURCE_NAME_COL].setEditable(false);

		((WsStringTableColumn)m_aColumns[SOURCE_NAME_COL]).setIconColumn(SOURCE_ICON_COL);
		((WsStringTableColumn)m_aColumns[TARGET_NAME_COL]).setIconColumn(TARGET_ICON_COL);

		// The listener stays registered on the model until dispose is called.
		m_lsrModel = new ModelListener();
		m_merge.getModel().addModelListener(m_lsrModel);
	}

	public int getColumnCount()	{
		// With 6 columns and 4 hidden, this returns 2.
		return m_aColumns.length - HIDDEN_COLUMN_COUNT;
	}
	
	/**
	 * Creates the row values based on the added object parameter.
	 * From the tree it could be a ColumnNode.
	 * If the object is already a list it is returned as is.
	 * 
	 * @param obj data object
	 * @return list of row values
	 */
	protected List createRowValues(Object obj) { 
		// The target is matched by name in the first target table only. With no target tables or a
		// null source, the target side stays empty.
		if ( obj instanceof AvailableColumnsTreeModel.ColumnNode ) {
		  	IColumn sourceColumn = ((AvailableColumnsTreeModel.ColumnNode)obj).getColumn();
		  	
		  	// get the target column with the matching name from the first target table
		  	IColumn targetColumn = null;
		  	ITable[] tables = m_merge.getTargetTables();
		  	if (tables.length > 0 && sourceColumn != null ) {
		  		targetColumn = tables[0].getColumnWithMatchingName( sourceColumn.getName() );
		  	}
		  	return createRowValues( sourceColumn, targetColumn );
		} else if ( obj instanceof List ) {
			return (List)obj;
		}
		// Any other object produces no row.
		return null;
	}

	/**
	 * Helper method to create a new row using the specified source and target columns
	 * 
	 * @param sourceColumn 
	 * @param targetColumn 
	 * @return list of row values
	 */
	private List createRowValues(IColumn sourceColumn, IColumn targetColumn) {
		List lValues = new ArrayList();

		// Missing columns become empty strings, so the name cells are never null.
		lValues.add(sourceColumn != null ? sourceColumn.getName() : ""); //$NON-NLS-1$
		lValues.add(targetColumn != null ? targetColumn.getName() : ""); //$NON-NLS-1$
		
		lValues.add(sourceColumn);
    	lValues.add(sourceColumn != null ? ColumnUIUtilities.getTypeIcon(sourceColumn) : null);
    	
    	lValues.add(targetColumn);
    	lValues.add(targetColumn != null ? ColumnUIUtilities.getTypeIcon(targetColumn) : null);

		return lValues;
	}

	/**
	 * Override of addRow
	 * 
	 * @see com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel#addRow(java.lang.Object)
	 * @param obj ColumnNode or a path; the source and target columns of the
	 * 		  new row are added as a mapping on the transform.
	 * 		  Any other object will be treated as a null.  No errors. 
	 */
	public void addRow(Object obj) {
	  	if( obj instanceof TreePath ) {
	  		obj = ( (TreePath)obj ).getLastPathComponent();
	  	}
	  	
		// create the values
		List newRow = createRowValues( obj);
		
		// add the row to the table just above the last row
		insertRow(getRowCount()-1, newRow);

		// A mapping is added only when a row was built. A side without a column gets an empty
		// array rather than null.
		if(newRow != null) {
			IColumn column1 = (IColumn)newRow.get(SOURCE_COLUMN_COL);
			IColumn column2 = (IColumn)newRow.get(TARGET_COLUMN_COL);
			m_merge.addMapping(column1 != null ? new IColumn[] {column1} : new IColumn[0],
				column2 != null ? new IColumn[] {column2} : new IColumn[0]);
		}
	}

	/**
	 * Delete the row
	 * 
	 * @see com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel#deleteRow(int)
	 */
	public void deleteRow(int nRow)
	{
		super.deleteRow(nRow);
		// This relies on the table rows being in the same order as the transform's mappings.
		m_merge.removeMapping(m_merge.getMappings()[nRow]);
	}

	/**
	 * Wipe out the entire table
	 * 
	 * @see com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel#clear()
	 */
	public void clear(){
		super.clear();
		m_merge.removeAllMappings();
	}

	/**
	 * Remove the row without deleting mapping
	 * 
	 * @param nRow
	 */
	private void deleteRowImpl(int nRow)
	{
		// Used by the listener, so that removing a row for an already-removed mapping does not
		// touch the mappings again.
		super.deleteRow(nRow);
	}
	
	/** 
	 * @see com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel#getRow(int)
	 * @return list of row values
	 */
  	public Object getRow(int nRow) {
		return getRowValues(nRow);
	}
  	
  	/**
  	 * Retrieves the index of the row containing the specified source column
  	 * 
  	 * @param sourceCol
  	 * @return the row index, or -1 if no row contains the column
  	 */
  	public int getRowIndex(IColumn sourceCol)
  	{
  		for(int i=0; i < m_lData.size(); i++) {
  			List lValues = (List)m_lData.get(i);
  			// The first row whose source column is equal to sourceCol wins.
  			if(lValues.get(SOURCE_COLUMN_COL).equals(sourceCol)) {
  				return i;
  			}
  		}
  		return -1;
  	}

  	/**
  	 * Move the mappings based on the index
  	 * 
  	 * @param indices
  	 * @param bMoveItemUp
  	 */
	public void moveMergeMappings(int[] indices, boolean bMoveItemUp) {
		// All moves are grouped into one undoable step; finally makes sure the group is closed
		// even if a move throws.
		m_merge.getModel().startCompoundUndoable();
		try {
			for (int i = 0; i < indices.length; i++) {
				// Each index is resolved against the current mappings, after any earlier moves in
				// this loop. For example, index 3 moving up is re-added at 2.
				IMapping orig = m_merge.getMappings()[indices[i]];
				// remove, then re-add at the new location
				m_merge.removeMapping(orig);
				int offset = bMoveItemUp ? -1 : 1;
				m_merge.addMapping(indices[i] + offset, orig);
			}
		} finally {
			m_merge.getModel().endCompoundUndoable();
		}
	}
	
	/**
	 * 
	 * @see com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel#moveDataToModel()
	 */
	public void moveDataToModel()
	{
		// clear the data then put the transform's selected columns in the table
		super.clear();

		// Every mapping is assumed to have at least one source. Only the first source and the
		// first target appear in a row.
		IMapping[] aMapping = m_merge.getMappings();
		for (int i = 0; i < aMapping.length; i++)
		{
			IColumn srcColumn = aMapping[i].getSources()[0];
			IColumn targetColumn = (aMapping[i].getTargetCount() > 0 ? aMapping[i].getTargets()[0] : null);
			m_lData.add(createRowValues(srcColumn, targetColumn));
		}
		
		// fire event
		fireTableModelPopulated();
	}

	/**
	 * @see com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel#moveDataToStore()
	 */
	public void moveDataToStore() throws MdException, RemoteException
	{
		// not needed.  we add/delete/change the data from the table directly into the model 
	}

	/**
	 * @see com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel#populateStore()
	 */
	public void populateStore() throws MdException, RemoteException
	{
		// not needed
	}

	public void dispose()
	{
		m_merge.getModel().removeModelListener(m_lsrModel);
	}
	
	/**
	 * Model Listener
	 */
	private class ModelListener implements IModelListener
	{
		public void modelChanged(ModelEvent evt)
		{
			// Events from other model objects are ignored.
			if (evt.getModelObject().equals(m_merge))
			{
				// listen for these events:
				//		mapping added - resynch the table with the transform's mappings
				//		mapping removed - remove the row that used to store that mapping
				//		mapping changed - refresh the row values of that mapping
				String sType = evt.getType();
				if ("MappingsContainer:MappingAdded".equals(sType))
				{
					// Every row is rebuilt from the mappings rather than a single row being
					// inserted.
					moveDataToModel();
				}
				else if ("MappingsContainer:MappingRemoved".equals(sType))
				{
					IMapping mapping = (IMapping)evt.getData();
					// A mapping without a source never had a row that can be found, so nothing is
					// removed.
					if (mapping.getSourceCount() > 0)
					{
						int rowIndex = getRowIndex(mapping.getSources()[0]);
						if (rowIndex >= 0)
						{
							deleteRowImpl(rowIndex);
						}
					}
				}
				else if ("MappingsContainer:MappingChanged".equals(sType))
				{
					IMapping mapping = (IMapping)evt.getData();
					if (mapping != null)
					{
						IColumn srcColumn = mapping.getSources()[0];
						IColumn targetColumn = (mapping.getTargetCount() > 0 ? mapping.getTargets()[0] : null);
						// The row is located by the mapping's first source column.
						setRowValues(getRowIndex(srcColumn), createRowValues(srcColumn, targetColumn));
					}
				}
				
			}
		}
	}
}
