package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.QueryClause;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Transformation;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

/**
 * An abstract class which implements functionality common to SQL sorting clauses.
 **/
public abstract class AbstractSQLSorting extends BaseSorting implements IClause {

    //-------------------------- CONSTANTS ---------------------------
    protected static final String PROPERTY_NAME_DISPLAY_INTEGER = "DisplayInteger";
    protected static final String PROPERTY_NAME_COLUMN = "Column";
    /**
     * Written as the DisplayInteger value; when loading, it is compared without regard to case.
     */
    protected static final String VALUE_YES = "YES";
    protected static final String VALUE_NO = "NO";

    //-------------------------- MEMBER VARIABLES --------------------------
    private IQuery m_parentQuery = null;

    //-------------------------- CONSTRUCTORS --------------------------
    public AbstractSQLSorting(String sID, IModel model) {
        super(sID, model);
    }
    
    // Query Clause methods
    public void setParentQuery(IQuery query) {
        m_parentQuery = query;
    }
    
    public IQuery getParentQuery() {
        return m_parentQuery;
    }

    /**
     * Creates a sort column of the appropriate type for this clause.
     *
     * @param column          the column for which to create a sort column
     * @return the sort column
     */
    public ISortColumn createSortColumn(IColumn column) {
        // The clause's own ID is passed to the factory together with the column.
        return getModel().getObjectFactory().createNewSQLSortingColumn(getID(), column);
    }

    /**
     * Replaces additional properties from the old sort column to the new sort column
     * specified.
     *
     * @param oldSortColumn the old sort column
     * @param newSortColumn the new sort column
     */
    protected void replaceAdditionalProperties(ISortColumn oldSortColumn, ISortColumn newSortColumn) {
        ((ISQLSortingColumn) newSortColumn).setColumnReference(((SQLSortingColumn) oldSortColumn).getColumnReference());
    }

    /**
     * Creates an object to remember attributes from an old sort column.
     *
     * @return the object
     */
    protected Object createRememberedAttributesObject() {
        return new RememberedSQLSortColumnAttributes();
    }

    /**
     * Transfers the remembered attributes to the new sort column specified.
     * The column reference is only set if the sort column is an ISQLSortingColumn.
     *
     * @param rememberedAttrs the object containing attributes to set
     * @param sortColumn      the object to which to set the attributes
     */
    protected void setRememberedAttributesToNewSortColumn(Object rememberedAttrs, ISortColumn sortColumn) {
        // The remembered direction is always restored; the column reference only for SQL sorting
        // columns.
        sortColumn.setDirection(((RememberedSQLSortColumnAttributes) rememberedAttrs).getDirection());
        if (sortColumn instanceof ISQLSortingColumn)
            ((ISQLSortingColumn) sortColumn).setColumnReference(((RememberedSQLSortColumnAttributes) rememberedAttrs).getReference());
    }

    /**
     * Stores attributes from the old sort column in the object specified.
     *
     * @param rememberedAttrs the object in which to store the attributes
     * @param oldSortColumn   the old sort column
     */
    protected void setOldSortColumnAttributesInRememberedObject(Object rememberedAttrs, ISortColumn oldSortColumn) {
        RememberedSQLSortColumnAttributes attrs = (RememberedSQLSortColumnAttributes) rememberedAttrs;
        // The location is the index in the sort column list, or -1 if the old column is not in the
        // list.
        attrs.setLocation(getSortColumnList().indexOf(oldSortColumn));
        attrs.setDirection(oldSortColumn.getDirection());
        // When the old column is not an ISQLSortingColumn, the reference stays at its default of
        // 0, which means sort by name.
        if (oldSortColumn instanceof ISQLSortingColumn) {
            attrs.setReference(((ISQLSortingColumn) oldSortColumn).getColumnReference());
        }
    }

    /**
     * Adds the specified sort column to the location remembered.
     *
     * @param rememberedAttrs the object in which the location is stored
     * @param sortColumn      the sort column to add to that location
     */
    protected void addSortColumnToRememberedLocation(Object rememberedAttrs, ISortColumn sortColumn) {
        // The sort column is reinserted at the position it held before it was replaced.
        addSortColumn(((RememberedSQLSortColumnAttributes) rememberedAttrs).getLocation(), sortColumn);
    }

    //-------------------------- METHODS --------------------------

    // IClause Methods overriddes
    /*
     * @see IClause#removeSQLSource(ISQLSource)
     */
    public void removeSQLSource(ISQLSource source) {
        // Only source tables affect sorting; every sort column whose column belongs to the removed
        // table is replaced with null.
        if (source instanceof ISourceTable) {
            ISortColumn[] alSortCols = getSortColumns();
            for (int i = 0; i < size(); i++) {
                ISortColumn sortColumn = alSortCols[i];
                IColumn column = sortColumn.getColumn();
                ITable table = column.getTable();
                if (table == source) {
                    replaceSortColumn(column, null);
                }
            }
        }
    }

    /*
     * @see IClause#addSQLSource(ISQLSource)
     */
    public void addSQLSource(ISQLSource source) {
        if (source instanceof ISourceTable) {
            IColumn[] aCols = ((ISourceTable) source).getColumns();
            for (int iCol = 0; iCol < aCols.length; iCol++) {
                // Only columns remembered from an earlier removal are restored, so adding a table
                // never creates new sort columns.
                if (containsRememberedColumn(aCols[iCol])) {
                    replaceSortColumn(null, aCols[iCol]);
                }
            }
        }
    }

    /**
     * Save the display integer property, column property and the column transformation.
     *
     * @param omr               the object repository to write to
     * @param lPropertySets     the property sets list
     * @param lPropertyTrackers a list of PropertyTrackers
     * @param sortColumn        the sort column
     * @throws com.ralnoro.metadata.remote.MdException
     *                      if there's a problem with the OMR
     * @throws RemoteException if there was a server error
     */
    protected void savePropertiesToOMR(OMRAdapter omr, List lPropertySets, ISortColumn sortColumn, List lPropertyTrackers)
            throws MdException, RemoteException {

        // Fresh IDs are generated first and replaced when a tracker is left over from loading, so
        // a re-save reuses the same metadata objects instead of creating new ones on every save.
        String sPropSetID = createIDForNewObject();
        String sHolderID = createIDForNewObject();
        BaseSorting.PropertySetTracker tracker = null;
        if (!lPropertyTrackers.isEmpty()) {
            // Trackers are consumed from the head, one per call, so sort columns must be saved in
            // the same order their property sets were loaded; once the list runs out, new IDs are
            // used.
            tracker = (BaseSorting.PropertySetTracker) lPropertyTrackers.remove(0);
            sPropSetID = tracker.m_sPropertySetID;
            sHolderID = tracker.m_sHolderID;
        }

        PropertySet mdoPropSet = (PropertySet) omr.acquireOMRObject(sPropSetID, "PropertySet");
        mdoPropSet.setName("ColumnProperties");
        mdoPropSet.setSetRole("ColumnProperties");
        lPropertySets.add(mdoPropSet);
        List lSetProps = mdoPropSet.getSetProperties(false);
        // Cleared so that saving again replaces the set's properties rather than appending
        // duplicates to them.
        lSetProps.clear();

        // a column reference of 0 is stored as NO, anything else as YES
        String sPropID = tracker != null ? (String) tracker.m_lPropertyIDs.get(0) : createIDForNewObject();
        Property mdoProp = (Property) omr.acquireOMRObject(sPropID, "Property");
        mdoProp.setName(PROPERTY_NAME_DISPLAY_INTEGER);
        mdoProp.setPropertyName(PROPERTY_NAME_DISPLAY_INTEGER);
        mdoProp.setPropertyRole(PROPERTY_NAME_DISPLAY_INTEGER);
        mdoProp.setDefaultValue(((ISQLSortingColumn) sortColumn).getColumnReference() == 0 ? VALUE_NO : VALUE_YES);
        mdoProp.setUseValueOnly(1);
        lSetProps.add(mdoProp);

        sPropID = tracker != null ? (String) tracker.m_lPropertyIDs.get(1) : createIDForNewObject();
        Property mdoColumnProp = (Property) omr.acquireOMRObject(sPropID, "Property");
        mdoColumnProp.setName(PROPERTY_NAME_COLUMN);
        mdoColumnProp.setPropertyName(PROPERTY_NAME_COLUMN);
        mdoColumnProp.setPropertyRole(PROPERTY_NAME_COLUMN);
        // The default value is the literal "Column"; the actual column is linked through the
        // holder Transformation's source specifications below.
        mdoColumnProp.setDefaultValue(PROPERTY_NAME_COLUMN);
        mdoColumnProp.setUseValueOnly(1);
        lSetProps.add(mdoColumnProp);

        Transformation mdoTransform = (Transformation) omr.acquireOMRObject(sHolderID, "Transformation");
        mdoTransform.setName(PROPERTY_NAME_COLUMN);
        mdoTransform.setTransformRole(PROPERTY_NAME_COLUMN);
        mdoColumnProp.getSpecTargetTransformations().add(mdoTransform);
        List lObjects = mdoTransform.getSourceSpecifications(false);
        // Cleared so that the holder always points at exactly one source column, the current one.
        lObjects.clear();
        lObjects.add(omr.acquireOMRObject(sortColumn.getColumn()));

        // Runs last, so subclass properties follow the two base properties in the set; tracker is
        // null when no tracker was left to reuse.
        saveAdditionalProperties(omr, sortColumn, tracker, lSetProps);
    }

    /**
     * Saves additional properties which pertain to the sort column.  This is called
     * from within 'savePropertiesToOMR()'.
     *
     * @param omr           the object repository to write to
     * @param sortColumn    the sort column
     * @param tracker       the tracker whose IDs to add the property IDs to.  This
     *                      is used to regenerate IDs, thus minimizing changes in the OMR table.
     * @param setProperties the list of properties to which to add new ones
     * @throws com.ralnoro.metadata.remote.MdException
     *                      if there's a problem with the OMR
     * @throws RemoteException if there was a server error
     */
    protected abstract void saveAdditionalProperties(OMRAdapter omr, ISortColumn sortColumn,
                                                     BaseSorting.PropertySetTracker tracker, List setProperties)
            throws MdException, RemoteException;

    /**
     * Load sort columns in the QueryClause specified.
     *
     * @param omr       the object repository to read from
     * @param mdoClause QueryClause to load
     * @throws com.ralnoro.metadata.remote.MdException
     *                      if there's a problem with the OMR
     * @throws RemoteException if there was a server error
     */
    protected void loadSortColumnsFromOMR(OMRAdapter omr, QueryClause mdoClause)
            throws MdException, RemoteException {
        List lColumns = mdoClause.getColumns();

        for (int iColumn = 0; iColumn < lColumns.size(); iColumn++) {
            Column mdoColumn = (Column) lColumns.get(iColumn);

            IColumn column = null;
            DataTable mdoTable = mdoColumn.getTable();
            ITable table = (ITable) omr.acquireObject(mdoTable);

            IQuery query = getParentQuery();

            // For a column of a query table (not a subquery target), the model column is matched
            // by SAS column name, ignoring case, and the clause is flagged as changed during load;
            // if no name matches, the column is acquired directly below.
            if (mdoTable instanceof QueryTable && !(table instanceof ISubqueryTargetTable)) {
                m_bChangedDuringLoad = true;
                IColumn[] aColumns = table.getColumns();
                String sName = mdoColumn.getSASColumnName();
                for (int index = 0; index < aColumns.length; index++) {
                    if (sName.equalsIgnoreCase(aColumns[index].getColumnName(false))) {
                        column = aColumns[index];
                        break;
                    }
                }
            }
            if (column == null) {
                column = (IColumn) omr.acquireObject(mdoColumn);
            }

            // Alias columns are preferred, so a sort column refers to the query's alias rather
            // than the raw source column whenever one exists.
            if (query != null && !(column instanceof IAliasColumn)) {
                // See if we can find an alias column in a source table
                if (table instanceof ISubqueryTargetTable) {
                    // If we have an ISubqueryTargetTable we work from the parent alias
                    // No need to work through the query or source as the alias column will be the source column
                    IQuery subquery = ((ISubqueryTargetTable) table).getParentQuery();
                    if (subquery != null) {
                        IAliasTable aliasTable = ((ISubquery) subquery).getAliasTable();
                        IAliasColumn aliasColumn = aliasTable.findAlaisedColumnContainingColumn(column);
                        if (aliasColumn != null) column = aliasColumn;
                    }
                } else {
                    ISourceTable[] alSrcTbls = query.findQuerySourceTables(table);
                    // Only the first source table built on this table is searched for an alias.
                    if (alSrcTbls.length > 0) {
                        IAliasColumn aliasColumn = alSrcTbls[0].findAlaisedColumnContainingColumn(column);
                        if (aliasColumn != null) column = aliasColumn;
                    }
                }
            }

            // Each column read from the clause becomes one sort column, in clause order.
            if (column != null) {
                ISQLSortingColumn sortColumn = (ISQLSortingColumn) createSortColumn(column);
                addSortColumn(sortColumn);
            }
        }
    }

    /**
     * Loads properties from the OMR and stores their IDs.  This gets the sort column
     * property from the OMR and sets its column reference.
     *
     * @param omr       the object repository to read from
     * @param mdoClause QueryClause
     * @throws com.ralnoro.metadata.remote.MdException
     *                      if there's a problem with the OMR
     * @throws RemoteException if there was a server error
     */
    protected void loadPropertiesFromOMR(OMRAdapter omr, QueryClause mdoClause)
            throws MdException, RemoteException {
        List lPropSets = mdoClause.getPropertySets();
        for (int i = 0; i < lPropSets.size(); i++) {
            PropertySet mdoPropSet = (PropertySet) lPropSets.get(i);
            // A tracker is recorded for every property set, whatever its role, so that
            // savePropertiesToOMR can reuse the IDs.
            BaseSorting.PropertySetTracker tracker = new BaseSorting.PropertySetTracker(mdoPropSet.getFQID());
            m_lPropertySetTrackers.add(tracker);

            String setRole = mdoPropSet.getSetRole();
            // Only ColumnProperties sets map to sort columns; other sets are tracked but otherwise
            // ignored.
            if (setRole.equalsIgnoreCase("ColumnProperties")) {

                ISQLSortingColumn sortColumn = null;
                int iColumnReference = 0;

                List lSetProps = mdoPropSet.getSetProperties();
                for (int j = 0; j < lSetProps.size(); j++) {
                    Property mdoProp = (Property) lSetProps.get(j);
                    String role = mdoProp.getPropertyRole();

                    if (role.equalsIgnoreCase(PROPERTY_NAME_DISPLAY_INTEGER)) {
                        tracker.m_lPropertyIDs.add(mdoProp.getFQID());
                        String sValue = mdoProp.getDefaultValue();
                        // Any value other than YES, ignoring case, loads as 0, so a missing or
                        // unknown flag means sort by name.
                        iColumnReference = sValue.equalsIgnoreCase(VALUE_YES) ? 1 : 0;
                    } else if (role.equalsIgnoreCase(PROPERTY_NAME_COLUMN) || mdoProp.getPropertyName().equalsIgnoreCase(PROPERTY_NAME_COLUMN)) {
                        tracker.m_lPropertyIDs.add(mdoProp.getFQID());

                        List lTransforms = mdoProp.getSpecTargetTransformations();
                        if (!lTransforms.isEmpty()) {
                            // Only the first holder transformation and its first source
                            // specification are read.
                            Transformation mdoHolder = (Transformation) lTransforms.get(0);
                            tracker.m_sHolderID = mdoHolder.getFQID();

                            List lObjects = mdoHolder.getSourceSpecifications();
                            if (!lObjects.isEmpty()) {

                                // First try and find a column in the query table's columns
                                IColumn column = null;
                                Column mdoColumn = (Column) lObjects.get(0);
                                DataTable mdoTable = mdoColumn.getTable();

                                if (mdoTable instanceof QueryTable){
                                    ITable table = (ITable) omr.acquireObject(mdoTable);
                                    if (!(table instanceof ISubqueryTargetTable)) {
                                        m_bChangedDuringLoad = true;
                                        IColumn[] aColumns = table.getColumns();
                                        String sName = mdoColumn.getSASColumnName();
                                        for (int index = 0; index < aColumns.length; index++) {
                                            if (sName.equalsIgnoreCase(aColumns[index].getColumnName(false))) {
                                                column = aColumns[index];
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (column == null) {
                                    //use the column directly if a column can't be found
                                    column = (IColumn) omr.acquireObject(mdoColumn);
                                }

                                IQuery query = getParentQuery();
                                if (query != null && !(column instanceof IAliasColumn)) {
                                    // See if we can find an alias column in a source table
                                    ITable table = column.getTable();
                                    if (table instanceof ISubqueryTargetTable) {
                                        // If we have an ISubqueryTargetTable we work from the parent alias
                                        // No need to work through the query or source as the alias column will be the source column
                                        IQuery subquery = ((ISubqueryTargetTable) table).getParentQuery();
                                        if (subquery != null) {
                                            IAliasTable aliasTable = ((ISubquery) subquery).getAliasTable();
                                            IAliasColumn aliasColumn = aliasTable.findAlaisedColumnContainingColumn(column);
                                            if (aliasColumn != null) column = aliasColumn;
                                        }
                                    } else {
                                        ISourceTable[] alSrcTbls = query.findQuerySourceTables(table);
                                        if (alSrcTbls.length > 0) {
                                            IAliasColumn aliasColumn = alSrcTbls[0].findAlaisedColumnContainingColumn(column);
                                            if (aliasColumn != null) column = aliasColumn;
                                        }
                                    }
                                }
                                if (column != null) {
                                    // The sort column must already exist, so
                                    // loadSortColumnsFromOMR has to run before this method; if no
                                    // match is found, the set's properties are not applied.
                                    sortColumn = (ISQLSortingColumn) getSortColumnContainingColumn(column);
                                }

                            }
                        }
                    }
                }

                // Applied after all properties have been read, so the DisplayInteger value takes
                // effect whether it comes before or after the Column property.
                if (sortColumn != null) {
                    sortColumn.setColumnReference(iColumnReference);
                    loadAdditionalProperties(omr, tracker, sortColumn, lSetProps);
                }
            }
        }
    }

    /**
     * Load additional properties.  This is called from within 'loadPropertiesFromOMR()'
     * after the sort column has been set.
     *
     * @param omr           the object repository to read from
     * @param tracker       the tracker into which to store the property IDs.  This
     *                      is used to regenerate IDs, thus minimizing changes in the OMR table.
     * @param sortColumn    the sort column to which the properties pertain
     * @param setProperties the list of properties which to process
     * @throws com.ralnoro.metadata.remote.MdException
     *                      if there's a problem with the OMR
     * @throws RemoteException if there was a server error
     */
    protected abstract void loadAdditionalProperties(OMRAdapter omr, BaseSorting.PropertySetTracker tracker,
                                                     ISQLSortingColumn sortColumn, List setProperties) throws MdException, RemoteException;

    /**
     * Return the column name which is to be used in the SAS code generation.
     * The reference is taken into account before returning the column name.
     * The code generated format (aliased, physical etc) and full qualified vs
     * simple name is specified.
     *
     * @param column      the IColumn
     * @param quoting     should the names be quoted
     * @param passthru    default codegen properties
     * @return The SAS column name
     */
    protected String getCodeGeneratedColumnName(IColumn column, boolean quoting, boolean passthru) {
        // The column must belong to a sort column in this clause.
        ISQLSortingColumn srtColumn = (ISQLSortingColumn) getSortColumnContainingColumn(column);
        String sColumnName;

        IQuery query = getParentQuery();

        if (srtColumn.getColumnReference() != 0) {
            //A non-zero column reference uses the column position
            int index = Arrays.asList(column.getTable().getColumns()).indexOf(column);
            if (index > -1) sColumnName = Integer.toString(index + 1);
            else sColumnName = column.getColumnName(quoting, passthru);
        } else
        //Using column names
        if (query != null)
            if (query.getTargetTable() == column.getTable())
                sColumnName = column.getColumnName(quoting, passthru);
            else if (column instanceof IAliasColumn)
                sColumnName = ((IAliasColumn) column).getFullColumnName(quoting, passthru, query);
            else
                sColumnName = column.getFullColumnName(quoting, passthru);
        else
            sColumnName = column.getColumnName(quoting, passthru);
        return sColumnName;
    }
    

    /**
     * Holds what a sort column had (position, direction and column reference) while its source
     * table is absent, so the column can be restored as it was.
     */
    private class RememberedSQLSortColumnAttributes {
        private int m_iLocation;
        private String m_sDirection;
        private int m_iReference;

        public void setLocation(int iLocation) {
            m_iLocation = iLocation;
        }

        public int getLocation() {
            return m_iLocation;
        }

        public void setDirection(String sDirection) {
            m_sDirection = sDirection;
        }

        public String getDirection() {
            return m_sDirection;
        }

        public void setReference(int iReference) {
            m_iReference = iReference;
        }

        public int getReference() {
            return m_iReference;
        }
    }

}
