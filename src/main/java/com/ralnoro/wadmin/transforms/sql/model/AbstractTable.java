package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTable
    implements TableInterface, SQLObjectInterface {

  /** The change property fired when a table alias is changed */
  public static final String ALIASCHANGED = "AliasChanged";

  /** The underlying model table */
  protected DataTable m_table;

  /** The alias for this table*/
  protected TableAlias m_alias;

  /** The model containing the table */
  protected SQLModel m_model;

  /** The options for this table */
  protected String m_options;

  /** The query containing this table */
  private Query m_parentQuery;

  /** The parent query clause of this table */
  private ClauseInterface m_parent;

  /** List of columns used by this table */
  protected List m_columns;

  /** The name of the table option. */
  protected static final String PROPERTY_NAME_ADDITIONAL_OPTIONS = "AdditionalOptions";
  private static final  WAdminResource bundle         = WAdminResource.getBundle(AbstractTable.class);

  /**
   * Constructs the table
   * @param table the underlying DataTable
   */
  public AbstractTable(DataTable table) {
    m_table = table;
    m_options = "";
    m_columns = new ArrayList();
  }

  public DataTable getDataTable() {
    return m_table;
  }

  /**
   * The first alias creates and loads a TableAlias. Later calls only rename it. In both cases an
   * existing query table with columns is synced, and an empty one is written to the store.
   * Metadata errors are reported, not thrown.
   */
  public void setAlias(String alias) {
    if (m_alias == null) {
      // null alias implies it is not a currently aliased table, a new alias
      // will be added.  We must set it up, etc.
      m_alias = new TableAlias(m_table, alias);
      m_alias.setParent(this);

      try {
        m_alias.moveDataToModel(); // create the query table
        QueryTable qTable = m_alias.getQueryTable();
        List qCols = qTable.getColumns();
        if (!qCols.isEmpty()) {
          // the query table already has columns, so the alias is on a
          // previously aliased table that is getting a new alias.
          // need to sync the QueryTable and the query table columns
          syncQueryTableColumns();
        }
        else {
          // no query columns, just worry about alias and table in QueryTable.
          // So write out alias info to Metadata
          moveDataToStore();
        }
      }
      catch (MdException me) {
        // Silent mode prints the message instead of showing a dialog. The same pattern appears in
        // every catch block below.
        if (getSQLModel().isSilentModeEnabled()) {
          System.out.print(me.getLocalizedMessage());
        }
        else {
          MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
        }
      }
      catch (RemoteException re) {
        Workspace.handleRemoteException(re);
      }
    }
    else {
      if (m_alias.getAliasName().equals(alias)) {
        return; // no change to alias, nothing to do.
      }
      m_alias.setAliasName(alias); // sets value in the model
      try {
        // Since we set a new alias value on this table, we also need to update
        // the QueryTable to reflect the new alias, then we need to sync the
        // QueryTable and the query table columns.
        QueryTable qTable = m_alias.getQueryTable();
        List qCols = qTable.getColumns();
        if (!qCols.isEmpty()) {          syncQueryTableColumns();        }
        else { moveDataToStore(); }
      }
      catch (MdException me) {
        if (getSQLModel().isSilentModeEnabled()) {
          System.out.print(me.getLocalizedMessage());
        }
        else {
          MessageUtil.displayMetadataExceptionMessage(me, "Accessing");
        }
      }
      catch (RemoteException re) {
        Workspace.handleRemoteException(re);
      }
    }
  }

  /**
   * Set the table alias object of this table.
   * @param alias the tablealias instance
   */
  public void setTableAlias(TableAlias alias) {
    m_alias = alias;
    m_alias.setParent(this);
  }

  /**
   * Determines if the table has an alias
   * @return whether the table has an alias or not
   */
  public boolean isAliased() {
    // An alias object with an empty name counts as not aliased.
    return m_alias != null && !"".equals(m_alias.getAliasName());
  }

  /**
   * Get the table alias
   * @return the current table alias or empty string if the table is not aliased
   */
  public String getAlias() {
    // An unaliased table, including one whose alias object has an empty name, reports "".
    if (!isAliased()) { return "";  }
    return m_alias.getAliasName();
  }

  /**
   * Get the table alias object
   * @return the tablealias.
   */
  public TableAlias getTableAlias() {
    return m_alias;
  }

  /**
   * Gets the corresponding QueryTable for this table
   * @return the query table for this table or null
   */
  public QueryTable getQueryTable() {
    QueryTable qTable = null;
    if (m_alias != null) {
      qTable = m_alias.getQueryTable();
    }
    return qTable;
  }

  /**
   * Get the list of table columns in this table
   * @return returns the list of table columns
   */
  public List getTableColumns() {
    return m_columns;
  }

  public void setSQLModel(SQLModel model) {
    m_model = model;
  }

  public SQLModel getSQLModel() {
    return m_model;
  }

  /**
   * Set the parent ClauseInterface of this table
   * @param parent the parent clause or null to clear the parent
   */
  public void setParent(ClauseInterface parent) {
     // Same parent is a no-op, so the table is not removed from a clause it stays in. Otherwise
     // the old parent drops this table before the new one is recorded. Tables placed in a From or
     // Join must implement SourceTableInterface, or the cast fails.
     if (m_parent == parent) { return; }
     // If our parent setup as "From" need to tell that parent we
     // are no longer its child(i.e. sources)
     if (m_parent instanceof com.ralnoro.wadmin.transforms.sql.model.From) {
     ((com.ralnoro.wadmin.transforms.sql.model.From)m_parent).removeSource(
         (SourceTableInterface)this);
     }
     else if(m_parent instanceof com.ralnoro.wadmin.transforms.sql.model.Join) {
     ((com.ralnoro.wadmin.transforms.sql.model.Join)m_parent).removeSource(
         (SourceTableInterface)this);
     }
     // if our old parent is a CreateSelect, this table was its target
     // table, so remove it as the target table
     else if (m_parent instanceof CreateSelect) {
       ((CreateSelect)m_parent).removeTargetTable();
     }
     m_parent = parent;
  }

  // sets the parent without removing this table from the previous parent
  protected void setParentNoRemove(ClauseInterface parent) {
    if (m_parent == parent) { return; }
    m_parent = parent;
  }

  public ClauseInterface getParent() {
    return m_parent;
  }

  /**
   * Set the options for this table.
   * @param options the table options
   */
  public void setOptions(String options) {
    // The event fires only when the text actually changes. The model must already be set.
    if (m_options.equals(options)) { return;  }
    m_options = options;
    m_model.fireChangeEvent(this, "OptionsChanged");
  }

  /**
   * Add a new TableColumn to this Table
   * @param column the column to be added
   */
  public void addTableColumn(TableColumn column) {
    // A null column is ignored. A column added back is no longer held as undoable by the model.
    if (column == null) {
      return;
    }

    column.setParent(this);
    m_columns.add(column);
    m_model.removeUndoableObject(column);
  }

  /**
   * Add a new TableColumn to this Table
   * @param index the position at which to add the column
   * @param column the column to be added
   */
  public void addTableColumn(int index, TableColumn column) {
    if (column == null) {
      return;
    }

    column.setParent(this);
    m_columns.add(index, column);
    m_model.removeUndoableObject(column);
  }

  /**
   * Move the tablecolumn at oldIndex to the new position newIndex
   * @param oldIndex the current position of the table column
   * @param newIndex the new position for the table column
   */
  public void moveTableColumn(int oldIndex, int newIndex) {
    // The new index applies after removal. For columns A, B, C, moving 0 to 2 gives B, C, A.
    TableColumn column = (TableColumn) m_columns.remove(oldIndex);
    // add it back at the new position
    m_columns.add(newIndex, column);
  }

  /**
  * Remove a TableColumn from this Table
  * @param column the column to be removed
  */
  public void removeTableColumn(TableColumn column) {
     // The column must belong to this table, since indexOf gives -1 otherwise. Mappings are
     // cleared in the parent query's own parent query, before the column is removed and disposed.
     // The parent query must be set.
     int index = m_columns.indexOf(column);
     removeSourceMapping(m_parentQuery.getParentQuery(), column);
     m_columns.remove(index);
     column.dispose();
     column = null;
  }

  /**
   * Will look for any remapped source columns and delete them from
   * the result mappings.  Remapping occurs when a column appeared
   * ambiguous and by default maps all source columns to its associated
   * select result.  If the source no longer exists, remove as a mapping
   * candidate.
   * @param query
   */
  public void cleanSourceMappings(Query query) {
    // A null query makes this a no-op for every column.
    int size = m_columns.size();
    for (int i = 0; i < size; i++) {
      TableColumn col = (TableColumn)m_columns.get(i);
      removeSourceMapping(query, col);
    }
  }

  private void removeSourceMapping(Query query, TableColumn col) {
    if (query != null) {
      SelectResults sResults = (SelectResults)query.getClause(ClauseType.SELECT);
      if (sResults != null) {
        sResults.removeSourceFromResultMappings(col);
      }
    }
  }

  /**
   * Undoably remove a TableColumn from this Table.
   * @param column the column to be removed.
   */
  public void undoableRemoveTableColumn(TableColumn column) {
    // The column is detached but not disposed, and is kept by the model as undoable so it can be
    // restored.
    int index = m_columns.indexOf(column);
    m_columns.remove(index);
    column.setParent(null);
    getSQLModel().addUndoableObject(column);
  }

  /**
  * Remove a TableColumn from this Table
  * @param index the index of the tableColumn to be removed
  */
 public void removeTableColumn(int index) {
    // Unlike removing by object, this does not clear result source mappings.
    TableColumn column = (TableColumn)m_columns.get(index);
    m_columns.remove(index);
    column.dispose();
    column = null;
 }

 public void undoableRemoveTableColumn(int index) {
   TableColumn column = (TableColumn) m_columns.get(index);
   m_columns.remove(index);
   column.setParent(null);
   getSQLModel().addUndoableObject(column);
 }

 /**
  * Get the options for this table
  * @return the table options.
  */
 public String getOptions() {
   return m_options;
 }

  /**
   * Get the underlying table name sans alias
   * @param cgReq the code generation request
   * @return returns the name of the underlying table
   */
  public String getUnderlyingTableName(CodegenRequest cgReq) {
    // Unlike the form without a request, this returns "" for tables that are not physical.
    return getDataTableName(cgReq);
  }

  /**
   * Get the underlying table name sans alias
   * @return returns the name of the underlying table
   */
  public String getUnderlyingTableName() {

    // Physical tables use the SAS table name, others the table name. A remote failure gives "".
    try {
      if (m_table instanceof PhysicalTable) {
        return ( (PhysicalTable) m_table).getSASTableName();
      }
      else {
        return m_table.getTableName();
      }
    }
    catch (RemoteException ex) {
      com.ralnoro.workspace.Workspace.handleRemoteException(ex);
      return "";
    }

  }

  /**
   * The alias goes first so it can build its query table and supply the data table when none is
   * set. Either the table or the alias must be non-null. The column list is rebuilt from the
   * table's current columns, then synced with the alias.
   */
  public void moveDataToModel()
      throws MdException, RemoteException {
    if (m_alias != null) {
      m_alias.moveDataToModel(); // allow alias to create its query table
    }
    if (m_table == null) {
      // get the underlying table if it does exists
      m_table = m_alias.getDataTable();
    }

    // No table from either source means the alias has nothing to refer to, so it is discarded and
    // no columns are loaded.
    if (m_table == null) {
      m_alias.dispose(); // no underlying table, discard the alias
      return;
    }
    m_columns.clear();
    AssociationList columns = m_table.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      Column column = (Column) columns.get(i);
      TableColumn qCol = new TableColumn(column, this);
      qCol.moveDataToModel();
      m_columns.add(qCol);
    }
    // if the table has an alias, the query table columns need to be
    // synchronized with the columns of the underlying table.
    if (m_alias != null) {
      syncQueryTableColumns();
    }

  }

  /**
   * Order matters here. The alias is stored first, then each column, then the QueryTable columns
   * are pruned against the underlying table.
   */
  public void moveDataToStore()
      throws MdException, RemoteException {
    if (m_alias != null) {
      // TODO:
      // Make sure to move columns to new querytable if changed on moveDataToStore
      m_alias.moveDataToStore();
    }

    for (int i = 0; i < m_columns.size(); i++) {
      TableColumn qCol = (TableColumn) m_columns.get(i);
      qCol.moveDataToStore();
    }

    syncQueryTableColumns();
  }

  /**
   * Keeps the alias's QueryTable columns in step with the underlying table. A QueryTable column
   * survives only if its SAS column name matches, ignoring case, a column of the underlying table;
   * every other QueryTable column is removed from the metadata store. Nothing happens unless both
   * the table and the alias are set.
   */
  private void syncQueryTableColumns()
      throws MdException, RemoteException {
    if (m_table != null && m_alias != null) {
      QueryTable qTable = m_alias.getQueryTable();
      // The alias has not yet written its query table, so it is stored first to create one.
      if (qTable == null) {
        m_alias.moveDataToStore();
        qTable = m_alias.getQueryTable();
      }
      MdObjectStore store = (MdObjectStore) qTable.getObjectStore();
      List columnList = m_table.getColumns();
      // need to remove QueryTables columns that do not match columns in the
      // underlying table.  First find all QueryTable columns, then go through
      // the underlying table's column list, then remove those columns from the
      // list of all query table columns

      // get the QueryTable columns that match the underlying table
      int i;
      int size = columnList.size();
      List foundList = new ArrayList();
      // Only the first QueryTable column matching each underlying name is kept. Later duplicates
      // of that name fall into the delete list. If the underlying table has no columns, every
      // QueryTable column is deleted.
      for (i = 0; i < size; i++) {
        Column col = (Column) columnList.get(i);
        String sasColumnName = col.getSASColumnName();
        List qColumns = qTable.getColumns();
        int j;
        boolean found = false;
        Column foundQColumn = null;
        int qSize = qColumns.size();
        for (j = 0; j < qSize; j++) {
          Column qColumn = (Column) qColumns.get(j);
          if (qColumn.getSASColumnName().equalsIgnoreCase(sasColumnName)) {
            found = true;
            foundQColumn = qColumn;
            break;
          }
        }
        if (found) {
          foundList.add(foundQColumn);
        }
      }
      // now get a list of all QueryTable columns and remove all found columns
      List deleteColumns = new ArrayList();
      List qColumns = qTable.getColumns();
      int qSize = qColumns.size();
      for (i = 0; i < qSize; i++) {
        if (!foundList.contains( qColumns.get(i))) {
          deleteColumns.add(qColumns.get(i));
        }
      }
      // deleteColumns is now holding all the query table columns not part of the columns
      // of the underlying table.  Remove those columns from Metadata
      store.removeObjectsFromStore(deleteColumns);
    }
  }

  public void appendClauseCode(CodegenRequest cgReq) {
    cgReq.addSourceCode(getDataTableName(cgReq));
  }

  /**
   * No table gives "", as does a remote failure.
   */
  public String getDataTableName() {
    try {
      String tableName = "";

      if (m_table != null) {
        if (m_table instanceof PhysicalTable) {
           tableName =  ( (PhysicalTable) m_table).getSASTableName();
        }
      else {
           tableName = m_table.getTableName();
         }
      }
      return tableName;
    }
    catch (RemoteException ex) {
      com.ralnoro.workspace.Workspace.handleRemoteException(ex);
      return "";
    }
  }

  /**
   * Only physical tables get a generated name. Others, or a failed metadata lookup, give "".
   */
  public String getDataTableName(CodegenRequest cgReq) {
    String tableName = "";

    if (m_table instanceof com.ralnoro.metadata.remote.PhysicalTable) {
      try {
        com.ralnoro.codegen.PhysicalTableCG tableCG =
            (com.ralnoro.codegen.PhysicalTableCG) com.ralnoro.codegen.CodeGenUtil.
            getCodeGenClass(m_table);
        
        tableName = tableCG.getTableName(cgReq, true, 
        		getSQLModel().isPassThrough());
      }
      catch (MdException exc) {
        if (getSQLModel().isSilentModeEnabled()) {
          System.out.print(exc.getLocalizedMessage());
        }
        else {
          MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        }
      }
      catch (RemoteException re) {
        Workspace.handleRemoteException(re);
      }
    }
    return tableName;
  }

  public String getDataTableLocation(CodegenRequest cgReq, boolean passthru) {
    // TODO:  add codegen option for backward compatible table location
    return getDataTableLocation(cgReq, passthru, true);
  }
  /**
   * Only physical tables have a location. Any other table, or a failed lookup, gives "".
   */
  public String getDataTableLocation(CodegenRequest cgReq, boolean passthru,
                                       boolean quotes) {
    try {
      String tableLocation = "";
      if (m_table instanceof com.ralnoro.metadata.remote.PhysicalTable) {
        MdObjectStore store = (MdObjectStore)m_table.getObjectStore();
        try {
          com.ralnoro.codegen.PhysicalTableCG tableCG =
              (com.ralnoro.codegen.PhysicalTableCG) com.ralnoro.codegen.CodeGenUtil.
              getCodeGenClass(m_table);
          tableLocation = tableCG.getDataLocation(cgReq,
                                                passthru, quotes);
          // Work library cleanup happens only after the location has been computed.
          deleteWorkLibrary(cgReq, store);
        }
        catch (MdException exc) {
          if (getSQLModel().isSilentModeEnabled()) {
            System.out.print(exc.getLocalizedMessage());
          }
          else {
            MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
          }
        }
        catch (RemoteException re) {
          Workspace.handleRemoteException(re);
        }
      }
      return tableLocation;
    }
    catch (RemoteException ex) {
      com.ralnoro.workspace.Workspace.handleRemoteException(ex);
      return "";
    }
  }

  /**
   * The library is deleted only when all of these hold: the table is a WorkTable, its package is a
   * SASLibrary with libref exactly "work", the library is preassigned (flag 1) and new, and the
   * model generates code for itself only. The cache entry is removed before the store object.
   */
  protected void deleteWorkLibrary(CodegenRequest cgReq, MdObjectStore store)
      throws MdException, RemoteException {
    if (m_table instanceof com.ralnoro.metadata.remote.WorkTable
        && m_table.getTablePackage() != null &&
        m_table.getTablePackage() instanceof com.ralnoro.metadata.remote.SASLibrary) {
      SASLibrary lib = (SASLibrary) m_table.getTablePackage();
      if (lib.getLibref().equals("work")
          && lib.getIsPreassigned() == 1 && lib.isNewObject()
          && getSQLModel().isCodeGenSelfOnly()) {
        cgReq.removeObjectFromCache(lib);
        store.removeObjectFromStore(lib, null);
      }
    }
  }
  /**
   * Access path code is generated from a copy of the table made in a store created for this call.
   * Target classifier maps are set on the copy explicitly. Metadata errors are shown only when the
   * request throws exceptions.
   */
  public void genAccessPath(CodegenRequest cgReq) {
    try {
      if (m_table != null && m_table instanceof PhysicalTable) {
        com.ralnoro.metadata.remote.MdObjectStore newStore = Workspace.getMdFactory().
            createObjectStore(null, "SQL Libname generation store");
        try {
          com.ralnoro.metadata.remote.PhysicalTable tempTable =
              (com.ralnoro.metadata.remote.PhysicalTable) Workspace.getMdFactory().createComplexMetadataObject(
                  newStore, m_table.getObjectStore(), m_table);
          tempTable.setTargetClassifierMaps(m_table.getTargetClassifierMaps());
          com.ralnoro.codegen.PhysicalTableCG tableCG =
              (com.ralnoro.codegen.PhysicalTableCG) com.ralnoro.codegen.CodeGenUtil.
              getCodeGenClass(tempTable);
          tableCG.accessPath(cgReq, true);
        }
        catch (MdException exc) {
          if (getSQLModel().isSilentModeEnabled()) {
            System.out.print(exc.getLocalizedMessage());
          }
          else {
            if (cgReq.isThrowingExceptions()) {
              MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
            }
          }
        }
        catch (RemoteException re) {
          Workspace.handleRemoteException(re);
        }
        finally {
           // this deletes work libraries that it creates.
           try {
             deleteWorkLibrary(cgReq, newStore);
           }
           catch (MdException exc) {
             if (getSQLModel().isSilentModeEnabled()) {
               System.out.print(exc.getLocalizedMessage());
             }
             else {
               if (cgReq.isThrowingExceptions()) {
                 MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
               }
             }
           }
           catch (RemoteException re) {
             Workspace.handleRemoteException(re);
           }
          if (newStore != null) {
            newStore.dispose();
          }
        }
      }
    }
    catch (RemoteException ex) {
      com.ralnoro.workspace.Workspace.handleRemoteException(ex);
    }
  }

  public String toString() {
    return getDataTableName();
  }

  public Query getParentQuery() {
    return m_parentQuery;
  }

  public void setParentQuery(Query parentQuery) {
    m_parentQuery = parentQuery;
  }

  /**
   * Options made only of whitespace count as none.
   */
  public boolean hasTableOptions() {
    if (m_options.trim().length() > 0) {
      return true;
    }
    return false;
  }

  /**
   * For a physical table, view status is assumed true if the lookup fails. Non-physical tables are
   * never views.
   */
  public boolean isTableAView() {
    boolean isView = true;
    if (m_table instanceof PhysicalTable) {
      try {
        isView = com.ralnoro.wadmin.pfd.PFDUtil.isTableView( (PhysicalTable) m_table);
      }
      catch (MdException exc) {
        if (getSQLModel().isSilentModeEnabled()) {
          System.out.print(exc.getLocalizedMessage());
        }
        else {
          MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        }
      }
      catch (RemoteException re) {
        Workspace.handleRemoteException(re);
      }
    }
    else {
      isView = false;
    }
    return isView;
  }

  public boolean isChangeViewSupported() {
    return false;
  }
  /**
   * If the current member type cannot be read it is assumed to be a view, so asking for a view
   * then changes nothing. The change event fires only on a real change, and non-physical tables
   * are ignored.
   */
  public void setIsTableAView(boolean isView) {
    if (m_table instanceof PhysicalTable) {
      boolean origViewValue = true;
      try {
        origViewValue = com.ralnoro.wadmin.pfd.PFDUtil.isTableView( (PhysicalTable) m_table);
      }
      catch (MdException exc) {
        if (getSQLModel().isSilentModeEnabled()) {
          System.out.print(exc.getLocalizedMessage());
        }
        else {
          MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        }
      }
      catch (RemoteException re) {
        Workspace.handleRemoteException(re);
      }
      if (origViewValue == isView) {
        return;
      }
      com.ralnoro.wadmin.pfd.PFDUtil.setTableMemberType( (PhysicalTable) m_table, isView);
      m_model.fireChangeEvent(this, "MemberTypeChanged");
    }
  }

  /**
   * Columns are matched by FQID. Table columns with no underlying Column are skipped. Returns null
   * when nothing matches or on a remote error.
   */
  public TableColumn findTableColumn(Column col) {
    try {
      int i;
      int size = m_columns.size();
      for (i = 0; i < size; i++) {
        TableColumn tCol = (TableColumn)m_columns.get(i);
        Column lCol = tCol.getColumn();
        if (lCol != null) {
          if (lCol.getFQID().equals(col.getFQID())) {
            return tCol;
          }
        }
      }
      return null;
    }
    catch (RemoteException ex) {
      com.ralnoro.workspace.Workspace.handleRemoteException(ex);
      return null;
    }
  }

  public String getDisplayTableName()
  {
    try
    {
      String sMetadataName = getDataTable().getName();
      String sTableName;
      if ( isAliased() )
        sTableName = getAlias();
      else
        sTableName = getUnderlyingTableName();
      // Combines the metadata name with the alias, or with the underlying name when there is no
      // alias.
      return bundle.formatString("AbstractTable.DisplayTableName.name.txt",sMetadataName,sTableName);
    }
    catch (RemoteException ex)
    {
      com.ralnoro.workspace.Workspace.handleRemoteException(ex);
      return "";
    }
  }

  /**
   * The data table is assumed to be physical. Returns null if the loader fails.
   */
  public com.ralnoro.codegen.DBMSSTORE getDBMSStore(CodegenRequest cgReq) {
    com.ralnoro.codegen.DBMSSTORE tableCG = null;

      try {
        tableCG =
                new com.ralnoro.codegen.Loader(cgReq,(PhysicalTable) getDataTable()).getDBMSSTORE();
      }
      catch (MdException exc) {
        if (getSQLModel().isSilentModeEnabled()) {
          System.out.print(exc.getLocalizedMessage());
        }
        else {
          MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
        }
      }
      catch (RemoteException re) {
        Workspace.handleRemoteException(re);
      }
    return tableCG;
  }
}
