package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.impl.AbstractTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Role;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * <p>
 * AliasTable
 * </p>
 * <p>
 * An alias of a table used by SQL transforms. It mirrors the columns of the
 * aliased table through alias columns and is stored as a QueryTable.
 * </p>
 */
public class AliasTable extends AbstractTable implements IAliasTable 
{

  /**
   * Used as the ClassifierMap name and transform role, and to find that map again on load.
   */
  protected static final String ALIAS_TRANSFORM_ROLE = "TableAlias";

  public static final String QUERY_TABLE_ROLE = "Alias";

  private String m_sAliasName;
  private ITable m_table;
  private String m_sRole;
  private String m_sClassifierMapID;
  private String m_sRoleID;
  /**
   * FQIDs of stale Column objects found on the QueryTable at load time, deleted on save and on
   * delete.
   */
  private List m_lBadColumnIDs;
  /**
   * Set when load finds stale columns, so the object stays changed and the next save removes them.
   */
  private boolean m_bChangedDuringLoad;

  public AliasTable(String sID, IModel model)
  {
    super(sID, model);

    m_lColumns = new ArrayList();
    m_sAliasName = "";
    m_sRole = QUERY_TABLE_ROLE; // default role
    m_lBadColumnIDs = new ArrayList();
    m_bChangedDuringLoad = false;
  }

  public String getDefaultName()
  {
    return ALIAS_TRANSFORM_ROLE;
  }

  /**
   * Receives event notifications from listened-to objects.
   * 
   * @param ev the event
   */
  public void notify(NotifyEvent ev)
  {
    IObject object = (IObject)ev.getSource();
    int iType = ev.getType();

    // Track table and column updates.

    if (object == m_table && iType == 1)
    {
      // If the table added or removed a column, sync the alias table columns.

      ModelEvent mdev = ev.getModelEvent();
      if (mdev != null)
      {
        String sType = mdev.getType();
        if (sType.equals("Table:ColumnAdded")
            || sType.equals("Table:ColumnRemoved"))
        {
          syncAliasTableColumns();
        }

        // Responsible-party changes are not passed on. Every other model event from the aliased
        // table is re-fired as SQLAlias:DataTableChanged, including column adds and removes after
        // they are synced.
        if (sType.equals("Objecty:ResponsiblePartyAdded") 
        		|| sType.equals("Objecty:ResponsiblePartyRemoved"))
        {

        }
        else
        {
          fireModelChangedEvent("SQLAlias:DataTableChanged", null);
        }
      }
    }
    
    if(object instanceof IColumn){
    	// Type 0 is the event type delete() fires. Any such column event rebuilds the alias list
    	// from the aliased table.
    	if(iType == 0)
    	{
    		syncAliasTableColumns();
    	}
    	else
    	{
    		if(!(object instanceof IAliasColumn))
    		{
    			// The cast requires alias columns to be AliasColumn instances, since only that
    			// class is used for fireSpecialModelChangedEvent. A change to a real column is
    			// re-fired by the alias column that mirrors it.
    			AliasColumn aliasedColumn = (AliasColumn)findAlaisedColumnContainingColumn((IColumn)object);
    			
    			if(aliasedColumn != null)
    			{
    				ModelEvent modelEvent = ev.getModelEvent();
    				if(modelEvent != null)
    				{
    					String sType = modelEvent.getType();
    				
    					aliasedColumn.fireSpecialModelChangedEvent(sType);
    				}
    				
    			}
    		}
    	}
    }

    // The superclass always receives the event, whatever was handled above.
    super.notify(ev);
  }

  /**
   * Get the description.
   * @return the underlying table description
   */
  public String getDescription()
  {
    if (m_table != null)
    {
      return m_table.getDescription();
    }

    return super.getDescription();
  }

  public boolean isAliased()
  {
    // A null or empty alias name means the aliased table's own name is used.
    return (m_sAliasName != null && !m_sAliasName.equals(""));
  }

  /**
   * Reports whether the underlying table is quoted.
   *
   * @return true if the underlying table is quoted.
   */
  public boolean isQuoted() {
    if (m_table != null) {
      return m_table.isQuoted();
    }

    return super.isQuoted();
  }
  
  public void setView(boolean bView) {
    if (m_table != null) {
    	m_table.setView(bView);
    }
    else
    {
    	super.setView(bView);
    }
  }
  
  /**
   * Reports whether the underlying table is a view.
   *
   * @return true if the underlying table is a view
   */
  public boolean isView() {
    if (m_table != null) {
      return m_table.isView();
    }

    return super.isView();
  }

  public void addColumn(int iColumn, IColumn column) {
    // Edits go to the aliased table. This table's own list changes only through
    // syncAliasTableColumns when notify sees the table's column events. An alias column is
    // unwrapped to the column it aliases, and is skipped if the table already holds it.
    if (m_table == null)
      return;
    
    if (column instanceof IAliasColumn) {
      IColumn col = ((IAliasColumn)column).getAliasedColumn();
      if (col != null && m_table.containsColumn(col) == false)
        m_table.addColumn(iColumn, col);
    } else
      m_table.addColumn(iColumn, column);
  }

  public void removeColumn(IColumn column) {
    if (m_table == null)
      return;
    
    if (column instanceof IAliasColumn) {
      IColumn col = ((IAliasColumn)column).getAliasedColumn();
      if (col != null)
        m_table.removeColumn(col);
    } else
      m_table.removeColumn(column);
   }

  public void moveColumn(IColumn column, int iTo) {
    if (m_table == null)
      return;
    if (column instanceof IAliasColumn) {
      column = ((IAliasColumn)column).getAliasedColumn();
      if (column == null)
        return;
    }
    m_table.moveColumn(column, iTo);
  }

  public void setRole(String sRole) {
    m_sRole = sRole;
  }

  public String getRole() {
    return m_sRole;
  }

  public void setAliasName(String sName)
  {
    if (m_sAliasName.equals(sName))
    {
      return;
    }

    // A null name is stored as an empty string, so isAliased() then reports false.
    if (sName == null)
    {
      sName = "";
    }

    // bracket whole undo stuff into a compound undoable
    getModel().startCompoundUndoable();

    // The finally block ends the compound edit even if a listener throws, so the model's compound
    // bracket stays balanced.
    try
    {

        if (isUndoSupported())
        {
            // The undoable is recorded before m_sAliasName is overwritten, so it captures the old
            // value.
            undoableEditHappened(new SetAliasNameUndoable(m_sAliasName, sName));
        }

        m_sAliasName = sName;

        // Notify objects of the change, without passing this object in the model event.

        fireModelChangedEvent("SQLAlias:AliasChanged", null);

        // at this point, update AliasTable.Name property
        updateName();
    }

    finally
    {
        getModel().endCompoundUndoable();
    }
  }

  public String getAliasName() {
    return m_sAliasName;
  }

  public void setAliasedTable(ITable table)
  {
    if (m_table == table)
    {
      return;
    }

    // bracket whole undo stuff into a compound undoable
    getModel().startCompoundUndoable();

    try
    {

        if (isUndoSupported())
        {
            undoableEditHappened(new SetAliasedTableUndoable(m_table, table));
        }

        // The old table stops notifying this object before the new one starts, so only the current
        // table's column events drive syncing.
        if (m_table != null)
        {
            m_table.removeNotifyListener(this);
        }

        m_table = table;

        if (m_table != null)
        {
            m_table.addNotifyListener(this);
        }

        // at this point, update AliasTable.Name property
        updateName();
        // Must follow the assignment of m_table, because it rebuilds the alias columns from the
        // new table, or clears them when it is null.
        loadAliasTableColumns();

        fireModelChangedEvent("SQLAlias:DataTableChanged", null);


    }

    finally
    {
        getModel().endCompoundUndoable();
    }

  }

  /**
   * helper method that updates Name property whenever
   * m_table or m_sAliasName changes
   *
   */
  private void updateName()
  {
        // The name is the aliased table's name followed by the alias, or the table name when there
        // is no alias. Aliasing CUSTOMERS as C gives "CUSTOMERS (C)". Without an aliased table the
        // current name is kept.
        String sName = getName();

        if (m_table != null)
        {
            sName = m_table.getName();

            if (isAliased())
            {
                String tableName = getTableName(false);

                sName += " (" + tableName +  ")";
            }
        }
        
        setName(sName);
  }

  public ITable getAliasedTable() {
    return m_table;
  }

  /**
   * Reports whether the specified aliased table matches this alias table.
   *
   * @param table the aliased table
   * @return true if this table is aliasing the specified table; false otherwise
   */
  public boolean containsAliasedTable(ITable table) {
    return (table == m_table);
  }

  /**
   *  See if any of the aliased columns of this table is aliasing the specified column.
   * @param column the column
   * @return true if a column is being aliased; false otherwise
   */
  public boolean containsAliasedColumn(IColumn column) {
    // go through the columns and compare
    IColumn []cols = getColumns();
    
    for (int index = 0; index < cols.length; ++index) {
      // Every column of this table must be an IAliasColumn.
      IColumn col = ((IAliasColumn)cols[index]).getAliasedColumn();
      
      if (col == column)
        return true;
    }
    return false;
  }
  
  /**
   *  See if this alias list contains a column whose aliased column
   *  references the table column.  If so, that column is returned.
   */
  public  IAliasColumn findAlaisedColumnContainingColumn(IColumn column) {
    // Try the fast way
    ITable table = column.getTable();
    if (table == null)
      return null;
    int iLoc = table.indexOfColumn(column);
    
    // Fast path: alias columns normally sit at the same index as their columns in the aliased
    // table. A column at index 2 of its table is checked against m_lColumns.get(2) first. A column
    // of another table, or a list out of order, fails the identity check and falls to the linear
    // search.
    if (iLoc > -1 && iLoc < m_lColumns.size()) {
      IAliasColumn aliasColumn = (IAliasColumn)m_lColumns.get(iLoc);
      IColumn col = aliasColumn.getAliasedColumn();
      if (col == column)
        return aliasColumn;
    }
    
    // Just brute force the search. 
    IColumn []cols = getColumns();
    for (int index = 0; index < cols.length; ++index) {
      IAliasColumn aliasColumn = (IAliasColumn)cols[index];
      IColumn col = aliasColumn.getAliasedColumn();
      
      if (col == column)
        return aliasColumn;
    }
    return null;
  }
  
  /**
   * Copies the columns from the aliased table to this object.
   */
  private void loadAliasTableColumns() {
    // Tears down every alias column: it stops listening to it and its real column, detaches it and
    // fires one removal per column.
    if (m_lColumns.size() > 0) {
      while (m_lColumns.size() > 0) {
        IAliasColumn aliasColumn = (IAliasColumn)m_lColumns.get(0);
        m_lColumns.remove(aliasColumn);
        aliasColumn.removeNotifyListener(this);
        
        IColumn realColumn = aliasColumn.getAliasedColumn();
        realColumn.removeNotifyListener(this);
        aliasColumn.setTable(null);
        
        addToDeletedObjects(aliasColumn);
        fireModelChangedEvent("Table:ColumnRemoved", aliasColumn);
      }
    }

    // Listens to both columns. Real column events are forwarded by notify, and alias column events
    // keep the list in step.
    if (m_table != null) {
      IColumn aColumns[] = m_table.getColumns();
      
      for (int iCol = 0; iCol < aColumns.length; ++iCol) {
        IAliasColumn aliasCol = getModel().getObjectFactory().createNewSQLAliasColumn(getID(), aColumns[iCol]);

        aliasCol.setAliasedColumn(aColumns[iCol]);
        aliasCol.setTable(this);
        aColumns[iCol].addNotifyListener(this);
        aliasCol.addNotifyListener(this);
        m_lColumns.add(aliasCol);
        fireModelChangedEvent("Table:ColumnAdded", aliasCol);
          
      }
    }
  }
  
  /**
   *  Walk through the table columns and check each one with the list of alias columns.
   *  This updates the alias list in the event that columns are added to the
   *  table.  IE: alias table columns could be out of date because a column was added
   *  to the aliased table.
   */
  private void syncAliasTableColumns() {
    if (m_table != null) {
      // Every alias column still in lOldColumns after the loop has no match in the aliased table
      // and is removed below. Example: master [A,B,C], alias list [a,c,x]. B gets a reused or new
      // b at index 1, giving [a,b,c,x], and x is left over and removed.
      List lOldColumns = new ArrayList();

      lOldColumns.addAll(m_lColumns);
      
      IColumn []aMasterColumns = m_table.getColumns();
      
      for (int i = 0; i < aMasterColumns.length; ++i) {
        IColumn realColumn = aMasterColumns[i];
        
        // Does this column exist in the alias list
        IColumn aliasColumn = findAlaisedColumnContainingColumn(realColumn);
        
        if (aliasColumn == null) {  // Column is missing
          // May have been deleted but not removed.
          IAliasColumn aliasCol = null;
          // Before creating a new alias column, look for a removed one that aliases this column
          // and reuse it. Columns dropped here and in loadAliasTableColumns go to the deleted
          // objects for this purpose.
          List lDeletedObjects = getDeletedObjects();
          for (int index = 0; index < lDeletedObjects.size(); ++index) {
            IObject object = (IObject)lDeletedObjects.get(index);

            if (object instanceof IAliasColumn) {
              IColumn column = ((IAliasColumn)object).getAliasedColumn();

              if (column == realColumn) {
                // Just reuse the object
                aliasCol = (IAliasColumn)object;
                removeFromDeletedObjects(aliasCol);
                break;
              }
            }
          }

          if (aliasCol == null) {
            // Must be a brand new column
            aliasCol = getModel().getObjectFactory().createNewSQLAliasColumn(getID(), realColumn);
            aliasCol.setAliasedColumn(realColumn);
          }
          
          aliasCol.setTable(this);
          realColumn.addNotifyListener(this);
          aliasCol.addNotifyListener(this);
          m_lColumns.add(i, aliasCol);
          fireModelChangedEvent("Table:ColumnAdded", aliasCol);
        } else {
          // See if the column is in the wrong place
          int index = m_lColumns.indexOf(aliasColumn);
          lOldColumns.remove(aliasColumn);
          // Moving the column keeps alias positions equal to master positions, which the fast path
          // in findAlaisedColumnContainingColumn relies on.
          if (index != i) {
            m_lColumns.remove(aliasColumn);
            m_lColumns.add(i, aliasColumn);
            fireModelChangedEvent("Table:ColumnMoved", aliasColumn);
          }
        }
      }
      for (int index = 0; index < lOldColumns.size(); ++index) {
        IAliasColumn aliasColumn = (IAliasColumn)lOldColumns.get(index);
        m_lColumns.remove(aliasColumn);
        aliasColumn.removeNotifyListener(this);

        IColumn realColumn = aliasColumn.getAliasedColumn();
        realColumn.removeNotifyListener(this);
        aliasColumn.setTable(null);

        addToDeletedObjects(aliasColumn);
        fireModelChangedEvent("Table:ColumnRemoved", aliasColumn);
      }
    }
  }

	/**
	 * Generate the quoted (as needed) string for the full name
	 * (LIB.LIBREF.MEM.MEMREF).
	 * 
	 * @param codeSegment	the code segment for this code generation
	 * @return the full name, quoted as needed
	 * @throws BadLibraryDefinitionException
	 */
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment) throws BadLibraryDefinitionException 
  {
    return getFullNameQuotedAsNeeded(
            codeSegment.getCurrentServer(),
            codeSegment.isQuoting(),
            false /* bPassthru */
      );
  }

	/**
	 * Generate the quoted (as needed) string for the full name
	 * (LIB.LIBREF.MEM.MEMREF).
	 * 
	 * @param codeSegment	the code segment for this code generation
	 * @param passthru	true if a passthru, false otherwise
	 * @return the full name, quoted as needed
	 * @throws BadLibraryDefinitionException
	 */
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment, boolean passthru) throws BadLibraryDefinitionException {
	return getFullNameQuotedAsNeeded(
	      	codeSegment.getCurrentServer(), 
	      	codeSegment.isQuoting(), 
	        passthru// bPassthru 
	      );
  }

	/**
	 * Generate the quoted (as needed) string for the full name
	 * (LIB.LIBREF.MEM.MEMREF).
	 * 
	 * @param currentServer	the code server for this code generation
	 * @param environmentQuoting	true if the environment is quoted, false
	 *        otherwise
	 * @return the full name, quoted as needed
	 * @throws BadLibraryDefinitionException
	 */
  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting) throws BadLibraryDefinitionException {
    return getFullNameQuotedAsNeeded(
            currentServer, 
            environmentQuoting, 
            false, // bPassthru
            true, 
            ""
      );
  }

	/**
	 * Generate the quoted (as needed) string for the full name
	 * (LIB.LIBREF.MEM.MEMREF).
	 * 
	 * @param currentServer	the code server for this code generation
	 * @param environmentQuoting	true if the environment is quoted, false
	 *        otherwise
	 * @param bPassthru
	 * @return the full name, quoted as needed
	 * @throws BadLibraryDefinitionException
	 */
  public String getFullNameQuotedAsNeeded(
          IServer currentServer,
          boolean environmentQuoting, 
          boolean bPassthru) throws BadLibraryDefinitionException 
  {
		return getFullNameQuotedAsNeeded(currentServer, environmentQuoting,
				bPassthru,
				true, ""
			);
	}

	/**
	 * Generate the quoted (as needed) string for the full name
	 * (LIB.LIBREF.MEM.MEMREF).
	 * 
	 * @param currentServer	the code server for this code generation
	 * @param environmentQuoting	true if the environment is quoted, false
	 *        otherwise
	 * @param bPassthru
	 * @param bReturnLabel
	 * @param sLabelPadding
	 * @return the full name, quoted as needed
	 * @throws BadLibraryDefinitionException
	 */
  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean bPassthru,
      boolean bReturnLabel, String sLabelPadding) throws BadLibraryDefinitionException
  {
    String   ret = "";

    // This is the aliased table's full name, not the alias. Without an aliased table it is an
    // empty string.
    if (m_table != null)
    {
      ret = m_table.getFullNameQuotedAsNeeded(
            currentServer, 
            environmentQuoting, 
            bPassthru,
            bReturnLabel, 
            sLabelPadding
      	);
    }

    return ret;
  }

  /**
   * Get the table name, quoted as the aliased table is quoted
   * @return the table name
   */
  public String getTableName()
  {
      ITable table = getAliasedTable();
      
      // Quoting follows the aliased table. Without one the name is unquoted.
      return super.getTableName((table != null) ? table.isQuoted() : false, false);
  }

  /**
   * Generate the proper name of the underlying table
   * (underlying table may have tableName, libraryName;
   * and it may need quoting or not)
   * 
   * @param quotes    true to quote the current name, false to get the not-quoted name
   * @param passthru  true if for passthru
   * 
   * @return the table name
   */
  public String getTableName(boolean quotes, boolean passthru)
  {
      // if any alias was specified, return that
      if (isAliased())
          return getAliasName();

      if (m_table != null)
      {
          // Reached only when the alias name is empty. Quoting and passthru apply to the aliased
          // table's name, never to an alias name, which is returned as stored.
          return m_table.getTableName(quotes, passthru);
      }

      return super.getTableName(quotes, passthru);
  }

  /**
   * Generate the quoted name (the name, and possibly label, is quoted as needed)
   * 
   * @param quotes true to quote the current name, false to get the not-quoted name
   * @return the table name
   */
  public String getTableName(boolean quotes)
  {
    return getTableName(quotes, false);
  }

	/**
	 * Get the existing classifier map in OMR, or creates a new one.
	 * 
	 * @param omr  the adapter to the OMR
	 * @return  the classifier map object
	 */
  public ClassifierMap getClassifierMapObject(OMRAdapter omr) throws MdException, RemoteException
  {
	    // A generated ID is not stored here. saveToOMR assigns and keeps its own.
	    String sClassifierMapID =   (m_sClassifierMapID == null || m_sClassifierMapID.length() == 0)
	    						  ? createIDForNewObject()
	    						  : m_sClassifierMapID;

	    return (ClassifierMap)omr.acquireOMRObject(sClassifierMapID, getClassifierMapOMRType());
  }

  
  /**
   * Gets the OMR type of the classifier map.
   * 
   * @return the OMR type of the classifier map
   */
  protected String getClassifierMapOMRType() 
  {
    return "ClassifierMap";
  }
  
  /**
   * Set the existing classifier map ID in OMR, or invalidate it.
   * 
   * @param sID classifier map's OMR ID to associate with this transform
   */
  public void setClassifierMapID(String sID){
	  m_sClassifierMapID = sID;
  }
  
  public String getOMRType() {
    return "QueryTable";
  }

  /**
   * A change in the aliased table also counts, so saveToOMR runs when only the aliased table
   * changed.
   */
  public boolean isChanged() 
  {
    if(
           super.isChanged() ||
           (m_table != null && m_table.isChanged())
      )
    {
        return true;
    }

    return false;
  }

  /**
   * Creates or updates the mapping of alias tables to OMR.
   *  
   * @param omr the OMR adapter
   * @throws MdException 
   * @throws RemoteException 
   */
  public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {

	  if(!isChanged())
		  return;
		  
	  super.saveToOMR(omr);

	  // 1. Save QueryTable object
	  QueryTable mdoQueryTable = (QueryTable)omr.acquireOMRObject(this);

	  // The QueryTable's table name holds the alias name, and loadFromOMR reads it back from
	  // there.
	  mdoQueryTable.setTableName(m_sAliasName);
	  
	  // 2. Save ClassifierMap object
	  
	  if(m_sClassifierMapID == null || m_sClassifierMapID.length()==0)
	  {
		  m_sClassifierMapID = createIDForNewObject();
	  }

	  ClassifierMap mdoClassifierMap = (ClassifierMap)omr.acquireOMRObject(m_sClassifierMapID, "ClassifierMap");

	  mdoClassifierMap.setName(ALIAS_TRANSFORM_ROLE);
	  mdoClassifierMap.setTransformRole(ALIAS_TRANSFORM_ROLE);
	  List lClassifierSources = mdoClassifierMap.getClassifierSources(false);
	  // Sources, targets, roles and columns are cleared before filling, so repeated saves replace
	  // rather than append.
	  lClassifierSources.clear();
	  if (m_table != null) {
		  lClassifierSources.add(omr.acquireOMRObject(m_table));
	  }
	  List lClassifierTargets = mdoClassifierMap.getClassifierTargets(false);
	  lClassifierTargets.clear();
	  lClassifierTargets.add(mdoQueryTable);
	  
	  // 3. Save Role object
	  
	  m_sRoleID = (m_sRoleID == null || m_sRoleID.length()==0)?createIDForNewObject():m_sRoleID;
	  Role mdoRole = (Role)omr.acquireOMRObject(m_sRoleID, "Role");
	  mdoRole.setContext(getRole());
	  mdoRole.setObjectRole(getRole());
	  mdoRole.setName(getRole());
	  List lRoles = mdoQueryTable.getRoles(false);
	  lRoles.clear();
	  lRoles.add(mdoRole);

	  // Set the columns to empty
	  List lColumns = mdoQueryTable.getColumns(false);
	  // Alias columns are never stored. They are rebuilt from the aliased table on load, so any
	  // column still attached is detached here.
	  lColumns.clear();

	  // 4. Delete the bad column IDs
	  for (int iIds = 0; iIds < m_lBadColumnIDs.size(); ++iIds) 
		  omr.deleteOMRObject((String)m_lBadColumnIDs.get(iIds), "Column");

	  setChanged(false);
  }
  
  /**
   * Columns and roles are written only inside saveToOMR. These empty overrides keep the superclass
   * from writing them.
   */
  protected void saveColumns(OMRAdapter omr) throws MdException, RemoteException {}

  protected void saveRoles(OMRAdapter omr) throws MdException, RemoteException {}

  /**
   * Does nothing; quotation settings are loaded explicitly in loadFromOMR.
   */
  protected void loadQuotationSettings(OMRAdapter omr) throws MdException, RemoteException
  {
  }

  /**
   * Reads alias name, role, classifier map and aliased table from the QueryTable, then quotation
   * settings. Those go through the superclass directly because this class's loadQuotationSettings
   * is empty.
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
	  super.loadFromOMR(omr);

	  m_bChangedDuringLoad = false;
	  
	  // 1. Load QueryTable object
	  QueryTable mdoQueryTable = (QueryTable)omr.acquireOMRObject(this);

	  // This runs through the normal setter, so undo recording and change events also happen
	  // during load.
	  setAliasName(mdoQueryTable.getTableName());
	  
	  // 2. Load Role object
	  List lRoles = mdoQueryTable.getRoles();
	  if (!lRoles.isEmpty()) {
		  // Only the first role is read. Its context becomes the role.
		  Role mdoRole = (Role)lRoles.get(0);
		  m_sRoleID = mdoRole.getFQID();
		  m_sRole = mdoRole.getContext();
	  }

	  // 3. Load ClassifierMap object
	  
	  List lTargetMaps = mdoQueryTable.getTargetClassifierMaps();
	  
	  ClassifierMap mdoClassifierMap = null;
	  
	  // Takes the first map whose transform role is TableAlias. If none matches, the last map in
	  // the list is used.
	  if (!lTargetMaps.isEmpty()) {
		  	
		  	// there may be other classifiermaps
		  	
		  	for(int i=0,il=lTargetMaps.size();i<il;i++)
		  	{
		  		mdoClassifierMap = (ClassifierMap)lTargetMaps.get(i);
		  		
		  		String sRole = mdoClassifierMap.getTransformRole();

		  		if(sRole.equalsIgnoreCase(ALIAS_TRANSFORM_ROLE))
		  			break;
		  	}
		  	
		  		
	  }

	  if(mdoClassifierMap != null)
	  {
		  m_sClassifierMapID = mdoClassifierMap.getFQID();
		  List lClassifierSources = mdoClassifierMap.getClassifierSources();
		  
		  if (!lClassifierSources.isEmpty()) {
			  Root dataTable = (Root) lClassifierSources.get(0);
	
			  // Setting the aliased table rebuilds the alias columns and attaches listeners.
			  this.setAliasedTable((ITable)omr.acquireObject(dataTable));
		  }
	  }

	  // 4. Load the Quotation settings into this object
	  super.loadQuotationSettings(omr);

	  // 5. Load the bad columns and hold onto them.
	  loadBadAliasColumns(omr);
	  
	  // A load counts as unchanged unless stale column objects were found.
	  setChanged(m_bChangedDuringLoad);
  }

	protected void loadColumns(OMRAdapter omr) throws MdException,
			RemoteException {
	}

	protected void loadRoles(OMRAdapter omr) throws MdException,
			RemoteException {
			}

	private void loadBadAliasColumns(OMRAdapter omr)
			throws MdException, RemoteException {

		QueryTable mdoQueryTable = (QueryTable) omr.acquireOMRObject(this);

		List lColumns = mdoQueryTable.getColumns();

		for (int iColumn = 0; iColumn < lColumns.size(); ++iColumn) {
			Column mdoColumn = (Column)lColumns.get(iColumn);
			// saveToOMR leaves the QueryTable without columns, so any found here are stale. Their
			// IDs are kept so save and delete remove them.
			m_lBadColumnIDs.add(mdoColumn.getFQID());

			// mark this model as changed so the bad columns get deleted on save
			m_bChangedDuringLoad = true;
		}
	}

  /**
   * Fires a type 0 event only. OMR removal happens in deleteFromOMR.
   */
  public void delete() {
    fireNotifyEvent(0, null);
  }

  public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
    // A new object was never written, so nothing exists to delete.
    if (isNew())
    {
      return;
    }

    // 1. Delete ClassifierMap
    
    if (m_sClassifierMapID != null && m_sClassifierMapID.length() > 0) {
      omr.deleteOMRObject(m_sClassifierMapID, "ClassifierMap");
    }
    
    // 2. Delete Role
    
    if (m_sRoleID != null && m_sRoleID.length() > 0) {
      omr.deleteOMRObject(m_sRoleID, "Role");
    }

    // 3. Delete the bad columns

    for (int iIds = 0; iIds < m_lBadColumnIDs.size(); ++iIds) 
    {
        omr.deleteOMRObject((String)m_lBadColumnIDs.get(iIds), "Column");
    }

    // 4. Then do the underlying (real) table delete
    super.deleteFromOMR(omr); 
  }

  /**
   * Subordinate IDs created by createIDForNewObject are remapped along with this object's own ID.
   */
  public void updateIDs(Map mapIDs) {
    super.updateIDs(mapIDs);

    if (m_sClassifierMapID != null && m_sClassifierMapID.length() > 0) {
      m_sClassifierMapID = updateSubordinateID(m_sClassifierMapID, mapIDs);
    }
    
    if (m_sRoleID != null && m_sRoleID.length() > 0) {
      m_sRoleID = updateSubordinateID(m_sRoleID, mapIDs);
    }
  }

  public String getPublicType() {
    return "";
  }

  public UsageVersion getArchitectureVersionNumber() {
   return new UsageVersion(1, 0);
  }

	public Map getOMRLoadTemplateMap() {
		Map map = super.getOMRLoadTemplateMap();
		// Roles and TargetClassifierMaps must be loaded with the QueryTable for loadFromOMR to
		// read them. They are appended to an existing association list or put in a new one.
		List lAssociations = (List) map.get(getOMRType());
		if (lAssociations == null) {
			lAssociations = new ArrayList();
			lAssociations.add("Roles");
			lAssociations.add("TargetClassifierMaps");
			map.put(getOMRType(), lAssociations);
		} else {
			lAssociations.add("Roles");
			lAssociations.add("TargetClassifierMaps");
		}
		return map;

	}

  public Map getOMRCheckOutTemplateMap() {
          return null;
  }
  public Map getOMRCopyTemplateMap() {return null;}

  public Map getOMRExportTemplateMap() {
    
    return null;
  }


  private class SetAliasNameUndoable extends AbstractUndoableEdit
  {
    private String m_oldAliasName;
    private String m_newAliasName;
    
    public SetAliasNameUndoable(String oldAliasName, String newAliasName)
    {
        m_oldAliasName = oldAliasName;
        m_newAliasName = newAliasName;
    }

	public void undo() {
		super.undo();
        AliasTable.this.setAliasName(m_oldAliasName);
    }
    public void redo() {
		super.redo();
        AliasTable.this.setAliasName(m_newAliasName);
    }
    
  }

  private class SetAliasedTableUndoable extends AbstractUndoableEdit
  {
    private ITable m_oldAliasedTable;
    private ITable m_newAliasedTable;
    
    public SetAliasedTableUndoable(ITable oldAliasedTable, ITable newAliasedTable)
    {
        m_oldAliasedTable = oldAliasedTable;
        m_newAliasedTable = newAliasedTable;
    }

	public void undo() {
		super.undo();
        AliasTable.this.setAliasedTable(m_oldAliasedTable);
    }
    public void redo() {
		super.redo();
        AliasTable.this.setAliasedTable(m_newAliasedTable);
    }
	/**
	 * Drops the table references so a dead edit holds neither table.
	 */
	public void die() {
		super.die();
		m_oldAliasedTable = null;
		m_newAliasedTable = null;
	}
    
  }

}
