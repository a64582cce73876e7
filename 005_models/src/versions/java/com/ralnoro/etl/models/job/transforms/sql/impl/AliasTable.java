/*
 * Presents another table under an optional alias inside SQL transforms. It mirrors each column of
 * the aliased table as an IAliasColumn wrapper and forwards column edits, view and quoting
 * queries, and full-name lookups to that table. setAliasedTable moves the listener to the new
 * table and rebuilds the wrappers, and notify keeps them in the table's order as columns are
 * added, removed, moved or changed. Saving writes a QueryTable, a ClassifierMap whose source is
 * the aliased table and whose target is the QueryTable, and a Role, and loading reads them back.
 * Changes to the alias name and the aliased table are recorded as undoable edits.
 */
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

public class AliasTable extends AbstractTable implements IAliasTable
{
  /**
   * Used as the default name and as the classifier map's name and transform role; loadFromOMR
   * matches it case-insensitively to find this object's map.
   */
  protected static final String ALIAS_TRANSFORM_ROLE = "TableAlias";
  public final static String QUERY_TABLE_ROLE = "Alias";
  /**
   * An empty string means no alias, and isAliased then reports false, so table-name queries fall
   * back to the aliased table.
   */
  private String m_sAliasName;
  /**
   * The aliased table. When null, most queries fall back to the inherited AbstractTable behaviour
   * and column edits are ignored.
   */
  private ITable m_table;
  private String m_sRole;
  /**
   * Repository IDs of the subordinate ClassifierMap and Role. saveToOMR creates them on first
   * save, deleteFromOMR deletes them and updateIDs remaps them.
   */
  private String m_sClassifierMapID;
  private String m_sRoleID;
  /**
   * FQIDs of Column objects found attached to the QueryTable on load; they are deleted on each
   * save and when this object is deleted.
   */
  private List m_lBadColumnIDs;
  /**
   * Set when loading found such columns, so the object stays marked changed after load and the
   * next save removes them.
   */
  private boolean m_bChangedDuringLoad;

  /**
   * Constructor for AliasTable
   * @param sID
   * @param model
   */
  public AliasTable(String sID, IModel model)
  {
    super(sID, model);
    // Holds only IAliasColumn wrappers; containsAliasedColumn and the column lookups cast every
    // entry to IAliasColumn.
    m_lColumns = new ArrayList();
    m_sAliasName = "";
    m_sRole = QUERY_TABLE_ROLE;
    m_lBadColumnIDs = new ArrayList();
    m_bChangedDuringLoad = false;
  }

  @Override
  public String getDefaultName()
  {
    return ALIAS_TRANSFORM_ROLE;
  }

  //IModelListener methods------------------------------------------------------
  @Override
  public void notify(NotifyEvent ev)
  {
    IObject object = (IObject)ev.getSource();
    int iType = ev.getType();
    // Type 1 coming from the aliased table itself: column add and remove events trigger a resync,
    // and every such event is re-announced as a data-table change.
    if (object == m_table && iType == 1)
    {
      ModelEvent mdev = ev.getModelEvent();
      if(mdev != null)
      {
          String sType = mdev.getType();
          if (sType.equals("Table:ColumnAdded") || sType.equals("Table:ColumnRemoved"))
          {
              syncAliasTableColumns();
          }
          
      }
      
      fireModelChangedEvent("SQLAlias:DataTableChanged", null);
    }
    //If a column of m_table changes, then we need to reflect that change in the corresponding
    //aliasedTable column that is in our list.
    if (object instanceof IColumn)
    {
      if (iType != 0)
      {
        if (!(object instanceof IAliasColumn))
        {
          AliasColumn ac = (AliasColumn)findAlaisedColumnContainingColumn((IColumn)object);
          if (ac != null)
          {
            ModelEvent mev = ev.getModelEvent();
            if (mev != null)
            {
              String sType = mev.getType();
              ac.fireSpecialModelChangedEvent(sType);
            }
          }
        }
      }
      else
      {
        syncAliasTableColumns();
      }
    }
    // The inherited handling still runs for every event, after the alias-specific work above.
    super.notify(ev);
  }

  //IObject methods-------------------------------------------------------------
  @Override
  public String getDescription()
  {
    // The description always comes from the aliased table while one is set.
    if (m_table != null)
    {
      return m_table.getDescription();
    }
    return super.getDescription();
  }

  //IAliasTable methods---------------------------------------------------------
  public boolean isAliased()
  {
    return (m_sAliasName != null && !"".equals(m_sAliasName));
  }

  //IBasicTable - DON'T put this on IAliasTable
  @Override
  public boolean isQuoted()
  {
      if (m_table != null)
      {
        return m_table.isQuoted();
      }
      else
      {
          return super.isQuoted();
      }
  }
  
  @Override
  public void setView(boolean bView)
  {
    if (m_table != null)
    {
      m_table.setView(bView);
      return;
    }
    super.setView(bView);
  }

  @Override
  public boolean isView()
  {
    if (m_table != null)
    {
      return m_table.isView();
    }
    return super.isView();
  }

  /**
   * Edits go to the aliased table, and wrappers are unwrapped first; m_lColumns is not touched
   * here and changes only when notify receives the table's ColumnAdded event and resyncs. A
   * wrapped column already in the table is not added twice.
   */
  @Override
  public void addColumn(int iColumn, IColumn column)
  {
    if (m_table == null) return;
    if (column instanceof IAliasColumn)
    {
      IColumn col = ((IAliasColumn)column).getAliasedColumn();
      if (col != null && !m_table.containsColumn(col))
      {
        m_table.addColumn(iColumn, col);
      }

    }
    else
    {
      m_table.addColumn(iColumn, column);
    }
  }

  /**
   * Like addColumn, removal is applied to the aliased table; the wrapper list follows through the
   * ColumnRemoved notification.
   */
  @Override
  public void removeColumn(IColumn column)
  {
    if (m_table == null) return;
    if (column instanceof IAliasColumn)
    {
      IColumn col = ((IAliasColumn)column).getAliasedColumn();
      if (col != null)
      {
        m_table.removeColumn(col);
      }
    }
    else
    {
      m_table.removeColumn(column);
    }
  }

  /**
   * iTo is a position in the aliased table's column list; a wrapper with no aliased column makes
   * this a no-op.
   */
  @Override
  public void moveColumn(IColumn column, int iTo)
  {
    if (m_table == null) return;
    if (column instanceof IAliasColumn)
    {
      column = ((IAliasColumn)column).getAliasedColumn();
      if (column == null) return;
    }
    m_table.moveColumn(column, iTo);
  }

  public void setRole(String sRole)
  {
    m_sRole = sRole;
  }

  public String getRole()
  {
    return m_sRole;
  }

  public void setAliasName(String sName)
  {
    // Setting the same name returns early, so no undo edit or event is produced. A null name is
    // stored as an empty string, which means not aliased.
    if (m_sAliasName.equals(sName))
    {
      return;
    }
    if (sName == null)
    {
      sName = "";
    }
    // The undo record, the field change and the renaming are grouped into one compound undoable,
    // and the finally block ends it even if a listener throws.
    getModel().startCompoundUndoable();
    try
    {
      if (isUndoSupported())
      {
        undoableEditHappened(new SetAliasNameUndoable(m_sAliasName, sName));
      }
      m_sAliasName = sName;
      fireModelChangedEvent("SQLAlias:AliasChanged", null);
      updateName();
    }
    finally
    {
      getModel().endCompoundUndoable();
    }
  }

  public String getAliasName()
  {
    return m_sAliasName;
  }

  public void setAliasedTable(ITable table)
  {
    // Identity check: reassigning the same table does nothing, while a different table, even an
    // equal one, reloads all wrappers.
    if (m_table == table)
    {
      return;
    }
    getModel().startCompoundUndoable();
    try
    {
      if (isUndoSupported())
      {
        undoableEditHappened(new SetAliasedTableUndoable(m_table, table));
      }
      // The listener moves from the old table to the new one before the wrappers are rebuilt, so
      // events from the old table no longer resync this alias.
      if (m_table != null)
      {
        m_table.removeNotifyListener(this);
      }
      m_table = table;
      if (m_table != null)
      {
        m_table.addNotifyListener(this);
      }
      updateName();
      // Must run after m_table is assigned, because it builds wrappers from the new table's
      // columns.
      loadAliasTableColumns();
      fireModelChangedEvent("SQLAlias:DataTableChanged", null);
    }
    finally
    {
      getModel().endCompoundUndoable();
    }
  }

  /**
   * Builds the display name as "<table name> (<alias or table name>)". For an aliased table named
   * ORDERS with alias o this gives "ORDERS (o)". Without an aliased table the current name is used
   * as the prefix.
   */
  private void updateName()
  {
    String sName = getName();
    if (m_table != null)
    {
      sName = m_table.getName();
    }
    String tableName = getTableName(false);
    sName = sName + " (" + tableName + ")";
    setName(sName);
  }

  public ITable getAliasedTable()
  {
    return m_table;
  }

  public boolean containsAliasedTable(ITable table)
  {
    return (table == m_table);
  }

  public boolean containsAliasedColumn(IColumn column)
  {
    IColumn[] cols = getColumns();
    for (int index = 0; index < cols.length; index++)
    {
      // Compares by identity against each wrapper's real column.
      IColumn col = ((IAliasColumn)cols[index]).getAliasedColumn();
      if (col == column)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Fast path: if the real column is at index 2 of its table and the wrapper at index 2 here wraps
   * it, that wrapper is returned without scanning. Otherwise every wrapper is scanned, and null
   * means none wraps the column. The column must belong to a table.
   */
  public IAliasColumn findAlaisedColumnContainingColumn(IColumn column)
  {
    //first check the column's owner ITable's column at the same index
    ITable table = column.getTable();
    int iLoc = table.indexOfColumn(column);
    //This is a shortcut. Most of the time they should match
    if ((iLoc > -1) && (iLoc < m_lColumns.size()))
    {
      IAliasColumn aliasColumn = (IAliasColumn)m_lColumns.get(iLoc);
      IColumn col = aliasColumn.getAliasedColumn();
      if (col == column)
      {
        return aliasColumn;
      }
    }

    //if it wasn't found, then go through the whole list
    IColumn[] cols = getColumns();
    for (int index = 0; index < cols.length; index++)
    {
      IAliasColumn aliasColumn = (IAliasColumn)cols[index];
      IColumn col = aliasColumn.getAliasedColumn();
      if (col == column)
      {
        return aliasColumn;
      }
    }

    return null;
  }

  private void loadAliasTableColumns()
  {
    // Every existing wrapper is detached from its listeners and its table, parked in the deleted
    // objects and announced as removed before the new table's columns are wrapped.
    if (m_lColumns.size() > 0)
    {
      //iterate over a copy since columns are removed from m_lColumns in the loop
      List lOldColumns = new ArrayList(m_lColumns);
      for (int index = 0; index < lOldColumns.size(); index++)
      {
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
    if (m_table != null)
    {
      IColumn[] aColumns = m_table.getColumns();
      // One fresh wrapper per column, in the aliased table's order. This object listens to both
      // the wrapper and the real column so notify sees changes to either.
      for (int iCol = 0; iCol < aColumns.length; iCol++)
      {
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
   * Makes position i here wrap column i of the aliased table. For table [A,B,C] and wrappers
   * [wA,wC], B has no wrapper, so wB is inserted at 1. For table [C,A] and wrappers [wA,wC], wC is
   * moved to 0 and ColumnMoved fires. Wrappers still in lOldColumns at the end wrap columns that
   * have left the table and are removed.
   */
  private void syncAliasTableColumns()
  {
    if (m_table != null)
    {
      List lOldColumns = new ArrayList();
      lOldColumns.addAll(m_lColumns);

      IColumn[] aMasterColumns = m_table.getColumns();
      for (int i = 0; i < aMasterColumns.length; i++)
      {
        IColumn realColumn = aMasterColumns[i];
        IColumn aliasColumn = findAlaisedColumnContainingColumn(realColumn);
        if (aliasColumn == null)
        {
          //see if we have this alias column in the deleted list
          IAliasColumn aliasCol = null;
          // A previously removed wrapper for the same real column is revived from the deleted
          // objects, so the same wrapper object is reused rather than a new one being created.
          List lDeletedObjects = getDeletedObjects();
          for (int index = 0; index < lDeletedObjects.size(); index++)
          {
              IObject object = (IObject)lDeletedObjects.get(index); 
              if (object instanceof IAliasColumn)
              {
                IAliasColumn aliasColumn1 = (IAliasColumn)object;
                IColumn column = aliasColumn1.getAliasedColumn();
                if (column == realColumn)
                {
                  aliasCol = aliasColumn1;
                  removeFromDeletedObjects(aliasCol);
                  break;
                }
              }
          }
          
          //didn't find a deleted alias column so create a new one
          if(aliasCol == null)
          {
              aliasCol = getModel().getObjectFactory().createNewSQLAliasColumn(getID(), realColumn);
              aliasCol.setAliasedColumn(realColumn);
          }
          aliasCol.setTable(this);
          realColumn.addNotifyListener(this);
          aliasCol.addNotifyListener(this);
          // Inserting at i keeps the earlier positions already aligned by this loop intact.
          m_lColumns.add(i, aliasCol);
          fireModelChangedEvent("Table:ColumnAdded", aliasCol);
        }
        else
        {
          // A matched wrapper is dropped from lOldColumns so the cleanup loop below keeps it.
          int index = m_lColumns.indexOf(aliasColumn);
          lOldColumns.remove(aliasColumn);
          if (index != i)
          {
            m_lColumns.remove(aliasColumn);
            m_lColumns.add(i, aliasColumn);
            fireModelChangedEvent("Table:ColumnMoved", aliasColumn);
          }
        }
      }
      // Cleanup mirrors loadAliasTableColumns: listeners are removed, the table link is cleared
      // and the wrapper is parked for possible revival.
      for (int index = 0; index < lOldColumns.size(); index++)
      {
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
   * Returns the fully qualified name of the aliased table, or an empty string
   * if there is no aliased table.
   *
   * @param codeSegment - IClient or ICommand object.
   * @return The fully qualified table name.
   */
  @Override
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment) throws BadLibraryDefinitionException
  {
      return getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), false);
  }

  /**
   * Overloaded to work with IAliasTable
   * @param codeSegment ICodeSegment
   * @param passthru boolean on or off
   * @return String
   */
  @Override
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment, boolean passthru)
      throws BadLibraryDefinitionException
  {
      return getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), passthru);
  }

  /**
   * The shorter overloads all reach the five-argument version, defaulting passthru to false,
   * quotes to true and the separator to empty.
   */
  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting) throws BadLibraryDefinitionException {
  
      return getFullNameQuotedAsNeeded(currentServer, environmentQuoting, false, true, "");

  }

  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru) throws BadLibraryDefinitionException {
  
      return getFullNameQuotedAsNeeded(currentServer, environmentQuoting, passthru, true, "");

  }

  /**
   * Overloaded to work with IAliasTable
   * Delegates to the aliased table; returns an empty string if there is none.
   * @param currentServer - IServer object.
   * @param environmentQuoting - boolean, true if the environment global quoting is turned on, false if not
   * @param passthru boolean on or off
   * @return String
   */
  @Override
  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru, boolean quotes, String sep)
      throws BadLibraryDefinitionException
  {
      // The full name is always the aliased table's name; the alias name is not used here and
      // appears only through getTableName.
      if(m_table != null)
          return m_table.getFullNameQuotedAsNeeded(currentServer, environmentQuoting, passthru, quotes, sep);
      else
          return "";
  }

  @Override
  public String getTableName()
  {
    // The quote flag comes from the aliased table. The inherited two-argument method is called
    // directly, so the override below, with its alias-name precedence, is not consulted here.
    ITable table = getAliasedTable();
    return super.getTableName(table != null ? table.isQuoted() : false, false);
  }

  @Override
  public String getTableName(boolean quotes, boolean passthru)
  {
    // Precedence: alias name first, then the aliased table's name, then the inherited name.
    if (isAliased())
    {
      return getAliasName();
    }
    if (m_table != null)
    {
      return m_table.getTableName(quotes, passthru);
    }
    return super.getTableName(quotes, passthru);
  }

  public String getTableName(boolean quotes)
  {
      return getTableName(quotes, false);
  }

  /**
   * Gets the classifier map object, creating a new ID if none is set yet.
   *
   * @return ClassifierMap
   * @param omr OMRAdapter
   * @throws MdException
   * @throws RemoteException
   */
  @Override
  public ClassifierMap getClassifierMapObject(OMRAdapter omr) throws MdException, RemoteException
  {
    // Without a stored ID a new one is generated for this call only and not kept, so repeated
    // calls give different IDs until saveToOMR or setClassifierMapID stores one.
    String sClassifierMapID = (m_sClassifierMapID == null||m_sClassifierMapID.length() == 0) ?
        createIDForNewObject() : m_sClassifierMapID;
    return (ClassifierMap)omr.acquireOMRObject(sClassifierMapID, getClassifierMapOMRType());
  }

  protected String getClassifierMapOMRType()
  {
    return "ClassifierMap";
  }

  public void setClassifierMapID(String sID)
  {
    m_sClassifierMapID = sID;
  }
  
  @Override
  public String getPublicType()
  {
      return "";
  }

  //IPersistent Methods---------------------------------------------------------
  public String getOMRType()
  {
    return "QueryTable";
  }

  public boolean isChanged()
  {
    // Also changed when only the aliased table has changed, so saveToOMR rewrites the links in
    // that case too.
    if (!super.isChanged() && ( (m_table == null) || !m_table.isChanged()))
    {
      return false;
    }
    return true;
  }

  public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    if (!isChanged()) return;
    super.saveToOMR(omr);
    QueryTable mdoQueryTable = (QueryTable)omr.acquireOMRObject(this);
    // The alias name, possibly empty, is stored as the QueryTable's table name; loadFromOMR reads
    // it back through setAliasName.
    mdoQueryTable.setTableName(m_sAliasName);
    // An ID created here is stored in the field, so later saves and deleteFromOMR use the same
    // ClassifierMap.
    m_sClassifierMapID = (m_sClassifierMapID != null && m_sClassifierMapID.length() != 0) ? m_sClassifierMapID :
        createIDForNewObject();
    ClassifierMap mdoClassifierMap = (ClassifierMap)omr.acquireOMRObject(m_sClassifierMapID, "ClassifierMap");
    mdoClassifierMap.setName(ALIAS_TRANSFORM_ROLE);
    mdoClassifierMap.setTransformRole(ALIAS_TRANSFORM_ROLE);
    // Sources and targets are cleared and rebuilt on each save, so the map links exactly the
    // current aliased table to this QueryTable.
    List lClassifierSources = mdoClassifierMap.getClassifierSources(false);
    lClassifierSources.clear();
    if (m_table != null)
    {
      lClassifierSources.add(omr.acquireOMRObject(m_table));
    }
    List lClassifierTargets = mdoClassifierMap.getClassifierTargets(false);
    lClassifierTargets.clear();
    lClassifierTargets.add(mdoQueryTable);
    // The Role's context, object role and name all carry getRole(), and loadFromOMR restores the
    // role from the context.
    m_sRoleID = (m_sRoleID != null && m_sRoleID.length() != 0) ? m_sRoleID : createIDForNewObject();
    Role mdoRole = (Role) omr.acquireOMRObject(m_sRoleID, "Role");
    mdoRole.setContext(getRole());
    mdoRole.setObjectRole(getRole());
    mdoRole.setName(getRole());
    List lRoles = mdoQueryTable.getRoles(false);
    lRoles.clear();
    lRoles.add(mdoRole);
    //we don't propagate aliased columns to AliasTable
    mdoQueryTable.getColumns(false).clear();
    //delete Column objects that were found attached to the QueryTable when it was loaded
    for (int iIds = 0; iIds < m_lBadColumnIDs.size(); ++iIds)
    {
      omr.deleteOMRObject((String)m_lBadColumnIDs.get(iIds), "Column");
    }
    
    // Reset only after all repository writes; an exception above leaves the object marked changed.
    setChanged(false);
  }

  /**
   * Left empty: wrapper columns are not saved, and roles are written by saveToOMR itself.
   */
  protected void saveColumns(OMRAdapter omr) throws MdException, RemoteException
  {
  }

  protected void saveRoles(OMRAdapter omr) throws MdException, RemoteException
  {
  }

  /**
   * Left empty; loadFromOMR calls the inherited version explicitly once the aliased table has been
   * set.
   */
  protected void loadQuotationSettings(OMRAdapter omr) throws MdException, RemoteException
  {
  }

  public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    super.loadFromOMR(omr);
    m_bChangedDuringLoad = false;
    QueryTable mdoQueryTable = (QueryTable)omr.acquireOMRObject(this);
    // Loading goes through the public setters, so undo recording and change events occur as for
    // user edits.
    setAliasName(mdoQueryTable.getTableName());
    List lRoles = mdoQueryTable.getRoles();
    if (!lRoles.isEmpty())
    {
      Role mdoRole = (Role)lRoles.get(0);
      m_sRoleID = mdoRole.getFQID();
      m_sRole = mdoRole.getContext();
    }
    List lTargetMaps = mdoQueryTable.getTargetClassifierMaps();
    ClassifierMap mdoClassifierMap = null;
    if (!lTargetMaps.isEmpty())
    {
      // Stops at the first map whose transform role matches. If none matches, the loop leaves the
      // last map in the list, which is then used.
      for (int i = 0; i < lTargetMaps.size(); i++)
      {
        mdoClassifierMap = (ClassifierMap)lTargetMaps.get(i);
        String sRole = mdoClassifierMap.getTransformRole();
        if (sRole.equalsIgnoreCase(ALIAS_TRANSFORM_ROLE))
        {
          break;
        }
      }
    }
    if (mdoClassifierMap != null)
    {
      m_sClassifierMapID = mdoClassifierMap.getFQID();
      List lClassifierSources = mdoClassifierMap.getClassifierSources();
      if (!lClassifierSources.isEmpty())
      {
        // Only the first classifier source is taken as the aliased table; setAliasedTable then
        // builds the wrappers from it.
        Root dataTable = (Root)lClassifierSources.get(0);
        setAliasedTable((ITable)omr.acquireObject(dataTable));
      }
    }
    super.loadQuotationSettings(omr);
    
    loadBadAliasColumns(omr);
    
    // Replaces whatever changed state the setters above left; the object is marked changed only
    // when stray columns were found.
    setChanged(m_bChangedDuringLoad);
  }

  protected void loadColumns(OMRAdapter omr) throws MdException, RemoteException
  {
  }

  protected void loadRoles(OMRAdapter omr) throws MdException, RemoteException
  {
  }

  /**
   * Any Column on the QueryTable is unexpected, because saveToOMR clears that list. Each one is
   * recorded for deletion and flags the object as changed.
   */
  private void loadBadAliasColumns(OMRAdapter omr) throws MdException, RemoteException
  {
    QueryTable mdoQueryTable = (QueryTable)omr.acquireOMRObject(this);
    List lColumns = mdoQueryTable.getColumns();
    for (int iColumn = 0; iColumn < lColumns.size(); ++iColumn)
    {
      Column mdoColumn = (Column)lColumns.get(iColumn);
      m_lBadColumnIDs.add(mdoColumn.getFQID());
      m_bChangedDuringLoad = true;
    }
  }

  /**
   * Only announces type 0 to listeners; the owner's notify logic decides what deletion means for
   * it.
   */
  public void delete()
  {
    fireNotifyEvent(0, null);
  }

  public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    // A new object has not been saved, so there is nothing in the repository to delete.
    if (isNew()) {return;}
    if ( (m_sClassifierMapID != null) && (m_sClassifierMapID.length() > 0))
    {
      omr.deleteOMRObject(m_sClassifierMapID, "ClassifierMap");
    }
    if ( (m_sRoleID != null) && (m_sRoleID.length() > 0))
    {
      omr.deleteOMRObject(m_sRoleID, "Role");
    }
    // Subordinate objects are deleted first, then the inherited deletion removes the QueryTable.
    for (int iIds = 0; iIds < m_lBadColumnIDs.size(); ++iIds)
    {
      omr.deleteOMRObject((String)m_lBadColumnIDs.get(iIds), "Column");
    }
        
    super.deleteFromOMR(omr);
  }

  /**
   * Updates the IDs of subordinate objects.
   * @param mapIDs the IDs and local IDs to check against when replacing missing IDs of subordinate objects
   */
  public void updateIDs(Map mapIDs)
  {
    // Only IDs already assigned are remapped; empty ones are created later by saveToOMR.
    super.updateIDs(mapIDs);
    if ( (m_sClassifierMapID != null) && (m_sClassifierMapID.length() > 0))
    {
      m_sClassifierMapID = updateSubordinateID(m_sClassifierMapID, mapIDs);
    }
    if ( (m_sRoleID != null) && (m_sRoleID.length() > 0))
    {
      m_sRoleID = updateSubordinateID(m_sRoleID, mapIDs);
    }
  }

  public UsageVersion getArchitectureVersionNumber()
  {
    return new UsageVersion(1,0);

  }

  public Map getOMRLoadTemplateMap()
  {
    // Adds the Roles and TargetClassifierMaps associations under the QueryTable type, the two
    // lists loadFromOMR reads through getRoles and getTargetClassifierMaps. The entry is created
    // if the inherited map lacks it.
    Map map = super.getOMRLoadTemplateMap();
    List lAssociations = (List)map.get(getOMRType());
    if (lAssociations == null)
    {
      lAssociations = new ArrayList();
      lAssociations.add("Roles");
      lAssociations.add("TargetClassifierMaps");
      map.put(getOMRType(), lAssociations);
    }
    else
    {
      lAssociations.add("Roles");
      lAssociations.add("TargetClassifierMaps");
    }
    return map;
  }


  public Map getOMRCheckOutTemplateMap() { return null; }

  public Map getOMRCopyTemplateMap() { return null; }

  public Map getOMRExportTemplateMap() { return null; }


  /********************************************************************************
   * Undoablevents
   *********************************************************************************/

  private class SetAliasNameUndoable extends AbstractUndoableEdit
  {
    private String m_oldAliasName;
    private String m_newAliasName;

    public SetAliasNameUndoable(String oldAliasName, String newAliasName)
    {
      m_oldAliasName = oldAliasName;
      m_newAliasName = newAliasName;
    }

    /**
     * Undo and redo reapply the value through setAliasName, so the change event and name update
     * run again.
     */
    public void undo()
    {
      super.undo();
      setAliasName(m_oldAliasName);
    }

    public void redo()
    {
      super.redo();
      setAliasName(m_newAliasName);
    }
  }

  /**
   * Reapplies the aliased table through setAliasedTable, which rebuilds the wrappers each time.
   */
  private class SetAliasedTableUndoable extends AbstractUndoableEdit
  {
    private ITable m_oldAliasedTable;
    private ITable m_newAliasedTable;

    public SetAliasedTableUndoable(ITable oldAliasedTable, ITable newAliasedTable)
    {
      m_oldAliasedTable = oldAliasedTable;
      m_newAliasedTable = newAliasedTable;
    }

    public void undo()
    {
      super.undo();
      setAliasedTable(m_oldAliasedTable);
    }

    public void redo()
    {
      super.redo();
      setAliasedTable(m_newAliasedTable);
    }

    /**
     * Drops both table references so that a discarded edit does not keep the tables reachable.
     */
    public void die()
    {
      super.die();
      m_oldAliasedTable = null;
      m_newAliasedTable = null;
    }
  }
}
