package com.ralnoro.etl.models.job.transforms.scd;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.ITextExpression;

import java.util.List;

/**
 * Model for the SCD loader transform. The string constants are event types, one per property, and
 * listeners match an event by its full string.
 */
public interface ISCDTransformModel extends ILoaderTransform
{
    // model events
    String XREF_TABLE_NAME_CHANGED = "SCDTransform:XrefTableChanged"; //$NON-NLS-1$
    String DATE_FORMAT_TYPE_CHANGED = "SCDTransform:DateFormatTypeChanged"; //$NON-NLS-1$
    String SQL_OPTIONS_CHANGED = "SCDTransform:SQLOptionsChanged"; //$NON-NLS-1$
    String USE_SQL_PASSTHRU_CHANGED = "SCDTransform:UseSQLPassthruChanged"; //$NON-NLS-1$
    String TEMP_TABLE_LIBREF_CHANGED = "SCDTransform:TempTableLibrefChanged"; //$NON-NLS-1$
    String CLOSE_RECS_NOT_IN_SOURCE_CHANGED = "SCDTransform:CloseRecsNotInSourceChanged"; //$NON-NLS-1$
    String MULTI_UPDATES_PER_DAY_CHANGED = "SCDTransform:MultiUpdatesPerDayAllowedChanged"; //$NON-NLS-1$
    String TEMP_UPDATE_TABLE_INDEX_CHANGED = "SCDTransform:TempUpdateTableIndexChnaged"; //$NON-NLS-1$
    String TRACK_CHANGES_BY_DATES_CHANGED = "SCDTransform:TrackByDatesChanged";
    String FROM_DATE_COLUMN_CHANGED = "SCDTransform:FromDateColumnChanged";
    String TO_DATE_COLUMN_CHANGED = "SCDTransform:ToDateColumnChanged";
    String FROM_DATE_EXPRESSION_CHANGED = "SCDTransform:FromDateExpressionChanged";
    String TO_DATE_EXPRESSION_CHANGED = "SCDTransform:ToDateExpressionChanged";
    String BUSINESS_KEY_ADDED = "SCDTransformModel:BusinessKeyAdded";
    String BUSINESS_KEY_REMOVED = "SCDTransformModel:BusinessKeyRemoved";
    String BUSINESS_KEY_MOVED = "SCDTransformModel:BusinessKeyMoved";
    String DBMS_UPLOAD_LIBRARY_CHANGED = "SCDTransformModel.UploadLibraryChanged"; //$NON-NLS-1$
    String USE_PERM_XREF_INDEX_IF_SASDS_CHANGED = "SCDTransformModel.UsePermXrefIndexIfSasdsChanged"; //$NON-NLS-1$
    String SCD_TRANSFORM_CHANGED = "SCDTransfromModel:TranformChanged"; //$NON-NLS-1$
    String USE_BULKLOAD_CHANGED = "SCDTransform:UseBulkloadChanged"; //$NON-NLS-1$
    String SORT_TEMP_XREF_CHANGED = "SCDTransform:SortTempXrefChanged"; //$NON-NLS-1$
    String TARGET_TABLE_INDEX_ADD_CHANGED = "SCDTransform:TargetTblIndexAddChanged"; //$NON-NLS-1$
    String XREF_TABLE_INDEX_ADD_CHANGED = "SCDTransform:XrefTblIndexAddChanged"; //$NON-NLS-1$
    String SPDS_UPDATE_TECHNIQUE_CHANGED = "SCDTransform:SPDSUpdateTechniqueChanged"; //$NON-NLS-1$

    /**
     * Unlike the constants above, this is not an event type. It is the value that represents the
     * session processed date.
     */
    String SES_PROCESSED_DTTM = "PROCESSED_DTTM"; // The value to represent the session processed date. //$NON-NLS-1$

    /**
     * Returns the name of the Xref table.
     * 
     * @return the name of the XRef table.
     */
    public String getXrefTableName();

    /**
     * Sets the name of the Xref table.
     * 
     * @param name the name of the Xref table.
     */
    void setXrefTableName(String name);

    /**
     * Get the option date format specified.
     * 
     * @return SAS or ISO or null
     */
    public String getDateFormatType();

    /**
     * Set the option date format.
     * 
     * @param dateFormatType SAS or ISO or empty
     */
    void setDateFormatType(String dateFormatType);

    /**
     * Get the SQL options set for this transform.
     * 
     * @return the options.
     */
    public String getSQLOptions();

    /**
     * Set the SQLOptions set on the option for this transform.
     * 
     * @param value the options.
     */
    void setSQLOptions(String value);

    /**
     * Get the flag that indicates if SQL Pass thru is to be used.
     * 
     * @return true if sql pass thru is to be used.
     */
    public boolean isSQLPassthru();

    /**
     * Set the flag that indicates if SQL Passthru is to be used.
     * 
     * @param useSqlPassthru true if passthru to be used.
     */
    void setUseSQLPassthru(boolean useSqlPassthru);

    /**
     * Get the name of the temp table libref.
     * 
     * @return the name of the temp table libref.
     */
    public String getTempTableLibref();

    /**
     * Set the name of the temp table libref.
     * 
     * @param tempTableLibref the name of the temp table libref.
     */
    void setTempTableLibref(String tempTableLibref);

    /**
     * Paired with setCloseRecsNotInSource; CLOSE_RECS_NOT_IN_SOURCE_CHANGED is the matching event
     * name.
     */
    boolean isCloseRecsNotInSource();

    void setCloseRecsNotInSource(boolean closeRecsNotInSource);

    /**
     * retrieves the upload library.
     * 
     * @return the upload library
     */
    public ILibrary getUploadLibrary();

    /**
     * Sets the upload library.
     * 
     * @param uploadLibrary the upload library for uploads to the database server.
     */
    void setUploadLibrary(ILibrary uploadLibrary);

    /**
     * @return the multiUpdatesPerDayAllowed
     */
    public boolean isMultiUpdatesPerDayAllowed();

    /**
     * @param multiUpdatesPerDayAllowed the multiUpdatesPerDayAllowed to set
     */
    void setMultiUpdatesPerDayAllowed(boolean multiUpdatesPerDayAllowed);

    /**
     * @return the indexAddedToUpdateTempTable
     */
    public boolean isIndexAddedToUpdateTempTable();

    /**
     * @param indexAddedToUpdateTempTable the indexAddedToUpdateTempTable to set
     */
    void setIndexAddedToUpdateTempTable(boolean indexAddedToUpdateTempTable);

    /**
     * return: If true, use two date fields to store version start and end dates for a record.
     */
    boolean isTrackChangesByDates();

    /**
     * Controls whether the from/to date columns and expressions are used at all. When it is false,
     * the getters documented below are not used.
     */
    void setTrackChangesByDates(boolean trackByDates);

    /**
     * The "Version start" column. This is only used if isTrackChangesByDates() is true.
     */
    IColumn getFromDateColumn();

    /**
     * Consulted only when isTrackChangesByDates() is true, so a value can be set without taking
     * effect.
     */
    void setFromDateColumn(IColumn column);

    /**
     * The "Version End" column. This is only used if isTrackChangesByDates() is true.
     *
     * @return the column.
     */
    IColumn getToDateColumn();

    /**
     * Counterpart of setFromDateColumn for the version end column, under the same
     * isTrackChangesByDates() condition.
     */
    void setToDateColumn(IColumn column);

    /**
     * @return ITextExpression for getting the 'start dates' value for the Version Start column. This is only used if isTrackChangesByDates() is true.
     */
    public ITextExpression getFromDateExpression();

    /**
     * Sets the expression that gives the version start value for the from-date column, used only
     * when tracking by dates.
     */
    public void setFromDateExpression(ITextExpression expression);

    /**
     * @return ITextExpression for getting the 'end dates' value for the Version End column. This is only used if isTrackChangesByDates() is true.
     */
    public ITextExpression getToDateExpression();

    /**
     * Sets the expression that gives the version end value for the to-date column, used only when
     * tracking by dates.
     */
    public void setToDateExpression(ITextExpression expression);

    /**
     * Adds a business key column.
     *
     * @param selectedColumn the column.
     */
    void addBusinessKeyColumn(IColumn selectedColumn);

    /**
     * For re-ordering list.
     */
    public void addBusinessKeyColumn(int index, IColumn businessKey);

    /**
     * returns a list of the business key columns.
     *
     * @return list of columns.
     */
    public List getBusinessKeyColumnsList();

    /**
     * returns the business key columns.
     *
     * @return list of columns.
     */
    IColumn[] getBusinessKeyColumns();

    /**
     * remove a business key column.
     *
     * @param selectedColumn the column to remove.
     */
    void removeBusinessKeyColumn(IColumn selectedColumn);

    /**
     * Paired with getSPDSUpdateTechnique; SPDS_UPDATE_TECHNIQUE_CHANGED is the matching event
     * name.
     */
    public void setSPDSUpdateTechnique(String spdsUpdateTechnique);

    public String getSPDSUpdateTechnique();

}
