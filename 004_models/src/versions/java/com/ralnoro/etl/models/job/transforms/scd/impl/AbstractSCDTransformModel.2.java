/*
 * Holds the editable options of a slowly-changing-dimension loader transform and moves them to and
 * from metadata through an OMRAdapter. The setters share one pattern: return early when the value
 * is unchanged, record an undoable edit holding the old and new values if undo is supported,
 * assign the field, then fire a model-changed event. The private edit classes replay changes by
 * calling those same public setters. loadFromOMR reads string properties with defaults, turns
 * YES/NO text into booleans and derives date tracking from the target mappings. saveToOMR writes
 * the same properties back, but only when the model is marked changed.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform
  implements ISCDTransformModel
{
  /**
   * Starts false, but loadFromOMR defaults a missing SQLPassThru property to YES, so a loaded
   * model without that property ends up true.
   */
  private boolean m_bUseSQLPassthru;
  /**
   * Loaded from the SaveWorkTables property with an empty-string default; the setter compares it
   * case-insensitively.
   */
  private String m_sTempTableLibref;
  /**
   * Persisted as a custom list holding this one library, or as an empty list when null.
   */
  private ILibrary m_uploadLibrary;
  /**
   * Like SQL pass-thru, this defaults to YES, so it loads as true when the property is absent.
   */
  private boolean m_bUseBulkload;
  private boolean m_bCloseRecsNotInSource;
  private boolean m_bMultiUpdatesPerDay;
  private boolean m_bTempUpdateTblIndex;
  private boolean m_bUseIndexIfReadingSasds;
  private boolean m_bTrackChangesByDates;
  /**
   * On load this is taken from the first target column of the SCD2_TODATE mapping, if that mapping
   * exists.
   */
  private IColumn m_toDateColumn;

  /**
   * Undo and redo go through the public setter, so listeners get the same model-changed event as
   * for a direct user change.
   */
  private class SetUseBulkloadUndoable extends AbstractUndoableEdit
  {
    private boolean m_bOldOption;
    private boolean m_bNewOption;

    public SetUseBulkloadUndoable(boolean oldOption, boolean newOption)
    {
      this.m_bOldOption = oldOption;
      this.m_bNewOption = newOption;
    }

    public void undo() {
      // AbstractUndoableEdit.undo throws CannotUndoException when the edit is not in an undoable
      // state, so the old value is restored only after that check passes.
      super.undo();
      AbstractSCDTransformModel.this.setUseBulkload(this.m_bOldOption);
    }

    public void redo() {
      super.redo();
      AbstractSCDTransformModel.this.setUseBulkload(this.m_bNewOption);
    }
  }

  private class SetIndexAddedToUpdateTempTableUndoable extends AbstractUndoableEdit
  {
    private boolean m_bOldOption;
    private boolean m_bNewOption;

    public SetIndexAddedToUpdateTempTableUndoable(boolean oldOption, boolean newOption)
    {
      this.m_bOldOption = oldOption;
      this.m_bNewOption = newOption;
    }

    public void undo() {
      super.undo();
      AbstractSCDTransformModel.this.setIndexAddedToUpdateTempTable(this.m_bOldOption);
    }

    public void redo() {
      super.redo();
      AbstractSCDTransformModel.this.setIndexAddedToUpdateTempTable(this.m_bNewOption);
    }
  }

  private class SetMultiUpdatesPerDayAllowedUndoable extends AbstractUndoableEdit
  {
    private boolean m_bOldOption;
    private boolean m_bNewOption;

    public SetMultiUpdatesPerDayAllowedUndoable(boolean oldOption, boolean newOption)
    {
      this.m_bOldOption = oldOption;
      this.m_bNewOption = newOption;
    }

    public void undo() {
      super.undo();
      AbstractSCDTransformModel.this.setMultiUpdatesPerDayAllowed(this.m_bOldOption);
    }

    public void redo() {
      super.redo();
      AbstractSCDTransformModel.this.setMultiUpdatesPerDayAllowed(this.m_bNewOption);
    }
  }

  private class SetUploadLibraryUndoable extends AbstractUndoableEdit
  {
    private ILibrary m_oldUploadLibrary;
    private ILibrary m_newUploadLibrary;

    public SetUploadLibraryUndoable(ILibrary oldUploadLibrary, ILibrary newUploadLibrary)
    {
      this.m_oldUploadLibrary = oldUploadLibrary;
      this.m_newUploadLibrary = newUploadLibrary;
    }

    public void undo() {
      super.undo();
      AbstractSCDTransformModel.this.setUploadLibrary(this.m_oldUploadLibrary);
    }

    public void redo() {
      super.redo();
      AbstractSCDTransformModel.this.setUploadLibrary(this.m_newUploadLibrary);
    }

    /**
     * Drops both library references once the edit is discarded, so a dead edit no longer holds the
     * library objects.
     */
    public void die() {
      super.die();
      this.m_oldUploadLibrary = null;
      this.m_newUploadLibrary = null;
    }
  }

  private class SetCloseRecsNotInSourceUndoable extends AbstractUndoableEdit
  {
    private boolean m_bOldOption;
    private boolean m_bNewOption;

    public SetCloseRecsNotInSourceUndoable(boolean oldOption, boolean newOption)
    {
      this.m_bOldOption = oldOption;
      this.m_bNewOption = newOption;
    }

    public void undo() {
      super.undo();
      AbstractSCDTransformModel.this.setCloseRecsNotInSource(this.m_bOldOption);
    }

    public void redo() {
      super.redo();
      AbstractSCDTransformModel.this.setCloseRecsNotInSource(this.m_bNewOption);
    }
  }

  private class SetUseSQLPassthruUndoable extends AbstractUndoableEdit
  {
    private boolean m_bOldOption;
    private boolean m_bNewOption;

    public SetUseSQLPassthruUndoable(boolean oldOption, boolean newOption)
    {
      this.m_bOldOption = oldOption;
      this.m_bNewOption = newOption;
    }

    public void undo() {
      super.undo();
      AbstractSCDTransformModel.this.setUseSQLPassthru(this.m_bOldOption);
    }

    public void redo() {
      super.redo();
      AbstractSCDTransformModel.this.setUseSQLPassthru(this.m_bNewOption);
    }
  }

  private class SetTempTableLibrefUndoable extends AbstractUndoableEdit
  {
    private String m_sOldOption;
    private String m_sNewOption;

    public SetTempTableLibrefUndoable(String oldOption, String newOption)
    {
      this.m_sOldOption = oldOption;
      this.m_sNewOption = newOption;
    }

    public void undo() {
      super.undo();
      AbstractSCDTransformModel.this.setTempTableLibref(this.m_sOldOption);
    }

    public void redo() {
      super.redo();
      AbstractSCDTransformModel.this.setTempTableLibref(this.m_sNewOption);
    }
  }

  /**
   * Order matters: the no-op check keeps repeated calls from piling up edits, and the edit is
   * built before assignment because it needs the old value. Example: field false, call with true
   * gives an edit of (false, true), then the field becomes true and the event fires.
   */
  public void setUseSQLPassthru(boolean bOption)
  {
    if (this.m_bUseSQLPassthru == bOption) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetUseSQLPassthruUndoable(this.m_bUseSQLPassthru, bOption));
    }
    this.m_bUseSQLPassthru = bOption;
    // The event carries no payload, so listeners must read the new value back through the model.
    fireModelChangedEvent("SCDTransform:UseSQLPassthruChanged", null);
  }

  public boolean isUseBulkload()
  {
    return this.m_bUseBulkload;
  }

  public void setUseBulkload(boolean bOption)
  {
    if (this.m_bUseBulkload == bOption) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetUseBulkloadUndoable(this.m_bUseBulkload, bOption));
    }
    this.m_bUseBulkload = bOption;
    fireModelChangedEvent("SCDTransform:UseBulkloadChanged", null);
  }

  public String getTempTableLibref()
  {
    return this.m_sTempTableLibref;
  }

  public void setTempTableLibref(String sOption)
  {
    // Null-safe, case-insensitive equality. Example: "work" against "WORK" returns early with no
    // edit. Null against null also returns early. "work" against null continues, because
    // equalsIgnoreCase(null) is false, so the libref can be cleared.
    if (this.m_sTempTableLibref == null ? sOption == null : this.m_sTempTableLibref.equalsIgnoreCase(sOption)) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetTempTableLibrefUndoable(this.m_sTempTableLibref, sOption));
    }
    this.m_sTempTableLibref = sOption;
    // Unlike the boolean setters, this event passes the new libref as its payload.
    fireModelChangedEvent("SCDTransform:TempTableLibrefChanged", this.m_sTempTableLibref);
  }

  public boolean isCloseRecsNotInSource()
  {
    return this.m_bCloseRecsNotInSource;
  }

  public void setCloseRecsNotInSource(boolean bOption)
  {
    if (this.m_bCloseRecsNotInSource == bOption) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetCloseRecsNotInSourceUndoable(this.m_bCloseRecsNotInSource, bOption));
    }
    this.m_bCloseRecsNotInSource = bOption;
    fireModelChangedEvent("SCDTransform:CloseRecsNotInSourceChanged", null);
  }

  public ILibrary getUploadLibrary()
  {
    return this.m_uploadLibrary;
  }

  public void setUploadLibrary(ILibrary library)
  {
    // Reference identity: a different ILibrary instance counts as a change even if it describes
    // the same library.
    if (this.m_uploadLibrary == library) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetUploadLibraryUndoable(this.m_uploadLibrary, library));
    }
    this.m_uploadLibrary = library;
    // This event id uses a "SCDTransformModel." prefix rather than "SCDTransform:", and listeners
    // must match the exact string.
    fireModelChangedEvent("SCDTransformModel.UploadLibraryChanged", null);
  }

  public boolean isMultiUpdatesPerDayAllowed()
  {
    return this.m_bMultiUpdatesPerDay;
  }

  public void setMultiUpdatesPerDayAllowed(boolean bOption)
  {
    if (this.m_bMultiUpdatesPerDay == bOption) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetMultiUpdatesPerDayAllowedUndoable(this.m_bMultiUpdatesPerDay, bOption));
    }
    this.m_bMultiUpdatesPerDay = bOption;
    fireModelChangedEvent("SCDTransform:MultiUpdatesPerDayAllowedChanged", null);
  }

  public boolean isIndexAddedToUpdateTempTable()
  {
    return this.m_bTempUpdateTblIndex;
  }

  public void setIndexAddedToUpdateTempTable(boolean bOption)
  {
    if (this.m_bTempUpdateTblIndex == bOption) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetIndexAddedToUpdateTempTableUndoable(this.m_bTempUpdateTblIndex, bOption));
    }
    this.m_bTempUpdateTblIndex = bOption;
    // Listeners must match this event id string exactly as written here.
    fireModelChangedEvent("SCDTransform:TempUpdateTableIndexChnaged", null);
  }

  public boolean isUseIndexIfReadingSasds()
  {
    return this.m_bUseIndexIfReadingSasds;
  }

  public void setUseIndexIfReadingSasds(boolean bOption)
  {
    if (this.m_bUseIndexIfReadingSasds == bOption) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetUseIndexIfReadingSasdsUndoable(this.m_bUseIndexIfReadingSasds, bOption));
    }
    this.m_bUseIndexIfReadingSasds = bOption;
    // This event id also uses the "SCDTransformModel." prefix.
    fireModelChangedEvent("SCDTransformModel.UsePermXrefIndexIfSasdsChanged", null);
  }

  public boolean isTrackChangesByDates()
  {
    return this.m_bTrackChangesByDates;
  }

  public void setTrackChangesByDates(boolean bValue)
  {
    if (this.m_bTrackChangesByDates == bValue) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetTrackChangesByDatesUndoable(this.m_bTrackChangesByDates, bValue));
    }
    this.m_bTrackChangesByDates = bValue;
    fireModelChangedEvent("SCDTransform:TrackByDatesChanged", null);
  }

  public IColumn getFromDateColumn() {
    return this.m_fromDateColumn;
  }

  public void setFromDateColumn(IColumn column) {
    // Identity comparison, as for the upload library. The event passes the new column, which may
    // be null.
    if (this.m_fromDateColumn == column) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetFromDateColumnUndoable(this.m_fromDateColumn, column));
    }
    this.m_fromDateColumn = column;
    fireModelChangedEvent("SCDTransform:FromDateColumnChanged", this.m_fromDateColumn);
  }

  public IColumn getToDateColumn() {
    return this.m_toDateColumn;
  }

  public void setToDateColumn(IColumn column) {
    if (this.m_toDateColumn == column) {
      return;
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetToDateColumnUndoable(this.m_toDateColumn, column));
    }
    this.m_toDateColumn = column;
    fireModelChangedEvent("SCDTransform:ToDateColumnChanged", this.m_toDateColumn);
  }

  public ITextExpression getFromDateExpression() {
    return this.m_fromDateExpression;
  }

  public void setFromDateExpression(ITextExpression expression) {
    // Uses equals, so passing a distinct but equal expression is treated as no change and nothing
    // is recorded.
    if ((this.m_fromDateExpression != null) && (this.m_fromDateExpression.equals(expression))) {
      return;
    }
    // The outgoing expression is queued for deletion and stops notifying this model before it is
    // replaced, so stale edits to it no longer reach the transform.
    if (this.m_fromDateExpression != null) {
      addToDeletedObjects(this.m_fromDateExpression);
      this.m_fromDateExpression.removeNotifyListener(this);
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetFromDateExpressionUndoable(this.m_fromDateExpression, expression));
    }
    // Undo passes back an expression that an earlier call queued for deletion. Pulling it out of
    // the deleted objects keeps it from being deleted while it is in use again.
    if (expression != null) {
      removeFromDeletedObjects(expression);
    }
    this.m_fromDateExpression = expression;
    if (this.m_fromDateExpression != null) {
      // Registering as listener lets later changes to the expression text reach this model.
      this.m_fromDateExpression.addNotifyListener(this);
    }
    fireModelChangedEvent("SCDTransform:FromDateExpressionChanged", this.m_fromDateExpression);
  }

  public ITextExpression getToDateExpression() {
    return this.m_toDateExpression;
  }

  public void setToDateExpression(ITextExpression expression) {
    // Mirrors setFromDateExpression step for step, for the to-date expression.
    if ((this.m_toDateExpression != null) && (this.m_toDateExpression.equals(expression))) {
      return;
    }
    if (this.m_toDateExpression != null) {
      addToDeletedObjects(this.m_toDateExpression);
      this.m_toDateExpression.removeNotifyListener(this);
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetToDateExpressionUndoable(this.m_toDateExpression, expression));
    }
    if (expression != null) {
      removeFromDeletedObjects(expression);
    }
    this.m_toDateExpression = expression;
    if (this.m_toDateExpression != null) {
      this.m_toDateExpression.addNotifyListener(this);
    }
    fireModelChangedEvent("SCDTransform:ToDateExpressionChanged", this.m_toDateExpression);
  }

  public void addBusinessKeyColumn(IColumn column)
  {
    // Appends at the end, the same as the indexed overload with the current size.
    this.m_mlBusinessKeyColumns.add(this.m_mlBusinessKeyColumns.size(), column);
  }

  public void addBusinessKeyColumn(int index, IColumn column)
  {
    this.m_mlBusinessKeyColumns.add(index, column);
  }

  public List getBusinessKeyColumnsList()
  {
    // Returns the live list rather than a copy. Callers that change it alter the model without an
    // undo edit or a change event.
    return this.m_mlBusinessKeyColumns;
  }

  public IColumn[] getBusinessKeyColumns() {
    // Builds a snapshot array sized to the list, so later changes to the list do not show in the
    // array.
    return (IColumn[])this.m_mlBusinessKeyColumns.toArray(new IColumn[this.m_mlBusinessKeyColumns.size()]);
  }

  public void removeBusinessKeyColumn(IColumn column)
  {
    // Like the add methods, this records no undo edit and fires no event.
    this.m_mlBusinessKeyColumns.remove(column);
  }

  /**
   * The superclass loads first, then the business keys are cleared before the hook runs, so
   * reloading the same transform does not duplicate keys.
   */
  public void loadFromOMR(OMRAdapter omr)
    throws RemoteException, MdException
  {
    super.loadFromOMR(omr);

    this.m_mlBusinessKeyColumns.clear();
    loadBusinessKeyColumns(omr);

    // Each option is read from the OPTIONS group with a default that applies when the property is
    // absent.
    setDateFormatType(loadPropertyFromOMR(omr, "OPTIONS", "FMTTypeForDate", "NONE", 2));

    setSQLOptions(loadPropertyFromOMR(omr, "OPTIONS", "SQLOptions", "", 2));

    setTempTableLibref(loadPropertyFromOMR(omr, "OPTIONS", "SaveWorkTables", "", 2));

    setXrefTableName(loadPropertyFromOMR(omr, "OPTIONS", "XrefTableName", "", 2));

    // Boolean options are stored as text. Only "YES", in any case, yields true. Example: "yes"
    // gives true, while "Y" or "TRUE" gives false.
    String sCloseRecsNotInSource = loadPropertyFromOMR(omr, "OPTIONS", "CloseRecsNotInSource", "NO", 2);

    setCloseRecsNotInSource(sCloseRecsNotInSource.equalsIgnoreCase("YES"));

    String sUseSQLPassthru = loadPropertyFromOMR(omr, "OPTIONS", "SQLPassThru", "YES", 2);

    // These setters run their normal undo and event path during loading; the dirty state they
    // cause is cleared at the end of the method.
    setUseSQLPassthru(sUseSQLPassthru.equalsIgnoreCase("YES"));

    String sAllowMultiUpdates = loadPropertyFromOMR(omr, "OPTIONS", "MultiUpdatesPerDay", "NO", 2);

    setMultiUpdatesPerDayAllowed(sAllowMultiUpdates.equalsIgnoreCase("YES"));

    String sTempTableIndex = loadPropertyFromOMR(omr, "OPTIONS", "TempTblIndex", "NO", 2);

    setIndexAddedToUpdateTempTable(sTempTableIndex.equalsIgnoreCase("YES"));

    String sUseIndexIfReadingSasds = loadPropertyFromOMR(omr, "OPTIONS", "UseIndexIfReadingSasds", "NO", 2);

    setUseIndexIfReadingSasds(sUseIndexIfReadingSasds.equalsIgnoreCase("YES"));

    String sUseBulkload = loadPropertyFromOMR(omr, "OPTIONS", "Bulkload", "YES", 2);

    setUseBulkload(sUseBulkload.equalsIgnoreCase("YES"));

    IPersistableObject[] aUploadLib = loadOptionWithCustomListFromOMR(omr, "OPTIONS", "UploadLibrary", "");
    // Only the first element is used. A null or empty list leaves any current upload library in
    // place rather than clearing it.
    if ((aUploadLib != null) && (aUploadLib.length > 0)) {
      setUploadLibrary((ILibrary)aUploadLib[0]);
    }

    // A stored SCD2_FROMDATE mapping is what turns date tracking on. The columns and expressions
    // below are assigned straight to the fields, bypassing the setters, so no undo edits,
    // deleted-object bookkeeping or events happen for them.
    IMapping fromMapping = findTargetMapping("SCD2_FROMDATE");
    if (fromMapping != null) {
      setTrackChangesByDates(true);
      IColumn[] fromTargets = fromMapping.getTargets();
      // An empty target array leaves the previously held from-date column untouched.
      if (fromTargets.length > 0) {
        this.m_fromDateColumn = fromTargets[0];
      }
      this.m_fromDateExpression = ((ITextExpression)fromMapping.getExpression());
      if (this.m_fromDateExpression != null) {
        this.m_fromDateExpression.addNotifyListener(this);
      }
      // The to-date mapping is looked up only inside this branch, so it matters only when a
      // from-date mapping also exists.
      IMapping toMapping = findTargetMapping("SCD2_TODATE");
      if (toMapping != null) {
        IColumn[] toTargets = toMapping.getTargets();
        if (toTargets.length > 0) {
          this.m_toDateColumn = toTargets[0];
        }
        this.m_toDateExpression = ((ITextExpression)toMapping.getExpression());
        if (this.m_toDateExpression != null) {
          this.m_toDateExpression.addNotifyListener(this);
        }
      }
    } else {
      // no date mappings stored: fall back to default from/to date expressions
      setTrackChangesByDates(false);
      // Reuses an existing expression object if there is one; otherwise it creates a new one tied
      // to this transform's id.
      if (this.m_fromDateExpression == null) {
        this.m_fromDateExpression = getModel().getObjectFactory().createNewTextExpression(getID());
      }
      // The default text is set before the listener is attached.
      this.m_fromDateExpression.setText("DATETIME()", new IColumn[0]);
      this.m_fromDateExpression.addNotifyListener(this);
      if (this.m_toDateExpression == null) {
        this.m_toDateExpression = getModel().getObjectFactory().createNewTextExpression(getID());
      }
      // Date-time literal used as the default to-date expression when no date mappings were
      // stored.
      this.m_toDateExpression.setText("'01JAN5999:00:00:00'DT", new IColumn[0]);
      this.m_toDateExpression.addNotifyListener(this);
    }

    // Clears the changed flag raised by the setters above, so a freshly loaded model is not
    // written back by saveToOMR unless edited afterwards.
    setChanged(false);
  }

  // hook for subclasses that keep business key columns in metadata
  protected void loadBusinessKeyColumns(OMRAdapter omr)
    throws MdException, RemoteException
  {
  }

  /**
   * Returns at once for an unchanged model. Mappings are cleaned up before the superclass save, so
   * the superclass persists the cleaned set.
   */
  public void saveToOMR(OMRAdapter omr)
    throws MdException, RemoteException
  {
    if (!isChanged()) {
      return;
    }

    cleanupMappings();

    super.saveToOMR(omr);

    saveBusinessKeyColumns(omr);

    // The property names written here are the ones loadFromOMR reads back.
    savePropertyToOMR(omr, "OPTIONS", "Format Type for Date", "FMTTypeForDate", "DATEFmtType", this.m_sDateFormatType, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "SQL Options", "SQLOptions", "SQLOptions", this.m_sSQLOptions, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "Libref to save insert and update temporary tables", "SaveWorkTables", "SaveWorkTables", this.m_sTempTableLibref, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "Cross-Reference Table Name", "XrefTableName", "XREFTABLE", this.m_sXrefTableName, 12, 2);

    // Booleans are written as "YES" or "NO", the same text that loadFromOMR's case-insensitive
    // "YES" test turns back into booleans.
    String sUseSQLPassthru = isSQLPassthru() ? "YES" : "NO";
    String sCloseRecsNotInSource = isCloseRecsNotInSource() ? "YES" : "NO";
    String sMultiUpdatesPerDay = isMultiUpdatesPerDayAllowed() ? "YES" : "NO";
    String sUpdateTableIndex = isIndexAddedToUpdateTempTable() ? "YES" : "NO";
    String sUseIndexIfReadingSasds = isUseIndexIfReadingSasds() ? "YES" : "NO";
    String sUseBulkload = isUseBulkload() ? "YES" : "NO";

    savePropertyToOMR(omr, "OPTIONS", "Use SQL Pass-thru", "SQLPassThru", "SQLPassThru", sUseSQLPassthru, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "Close out records not in source table", "CloseRecsNotInSource", "CloseRecsNotInSource", sCloseRecsNotInSource, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "Multiple updates allowed per day", "MultiUpdatesPerDay", "MultiUpdatesPerDay", sMultiUpdatesPerDay, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "Add an index to the update temp table", "TempTblIndex", "TempTblIndex", sUpdateTableIndex, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "Use index on permanent xreference sas dataset instead of proc sort", "UseIndexIfReadingSasds", "UseIndexIfReadingSasds", sUseIndexIfReadingSasds, 12, 2);

    savePropertyToOMR(omr, "OPTIONS", "Use Bulkload", "Bulkload", "Bulkload", sUseBulkload, 12, 2);

    ILibrary uploadLibrary = getUploadLibrary();
    IPersistableObject[] aObjects;
    // A null library is saved as an empty list. On reload, loadFromOMR then leaves the upload
    // library unset.
    if (uploadLibrary == null)
      aObjects = new IPersistableObject[0];
    else {
      aObjects = new IPersistableObject[] { uploadLibrary };
    }
    saveOptionWithCustomListToOMR(omr, "OPTIONS", "UploadLibrary", "", aObjects);

    // Marks the model clean only after every property has been written; a thrown MdException or
    // RemoteException leaves it marked changed.
    setChanged(false);
  }

  // hook for subclasses that keep business key columns in metadata
  protected void saveBusinessKeyColumns(OMRAdapter omr)
    throws MdException, RemoteException
  {
  }
}
