package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.other.IProperty;

import java.util.List;

/**
 * An object representing an index defined on a physical table
 */
public interface IIndex extends IPersistableObject {

    /**
     * A change notification signifying a cluster state change
     */
    static final String CLUSTERED_CHANGED = "Index:ClusterChanged";

    /**
     * A change notification signifying a Not-null state change
     */
    static final String NO_MISSING_VALUES_CHANGED = "Index:NoMissingValuesChanged";

    /**
     * A change notification signifying a unique state change
     */
    static final String UNIQUE_CHANGED = "Index:UniqueChanged";

    /**
     * Notification name raised when a column joins the index's column list. It shares the "Index:"
     * prefix with the other index notifications, so listeners that filter on that prefix also
     * receive it. It is distinct from the PhysicalTable index notifications, which report whole
     * indexes being added to a table.
     */
    static final String COLUMN_ADDED = "Index:ColumnAdded";

    /**
     * Notification name raised when a column leaves the index's column list. It is the counterpart
     * of COLUMN_ADDED and uses the same "Index:" prefix. Removing a whole index from a table is
     * reported separately, through the PhysicalTable notifications.
     */
    static final String COLUMN_REMOVED = "Index:ColumnRemoved";

    /**
     * default name for primary index - in case index has no name
     */
    static final String PRIMARY_INDEX_DEFAULT_NAME = "Index_Primary";

    /**
     * Mark the index as clustered or not clustered
     * 
     * @param clusterInd - Set to true if clustered
     */
    public void setClustered(boolean clusterInd);

    /**
     * Get the clustered indicator for the index
     * 
     * @return True if index is marked as clustered
     */
    public boolean isClustered();

    /**
     * Mark the index as requiring columns to have no missing values
     * 
     * @param noMissingValues - Set to true if the index is marked no missing
     *            values
     */
    public void setNoMissingValues(boolean noMissingValues);

    /**
     * Get the no missing values indicator for the index
     * 
     * @return True if index is marked with no missing values
     */
    public boolean isNoMissingValues();

    /**
     * Set the unique indicator for the index
     * 
     * @param uniqueInd - Set to true if the index is marked as unique
     */
    public void setUnique(boolean uniqueInd);

    /**
     * Get the unique indcator for the index
     * 
     * @return True if the index is unique
     */
    public boolean isUnique();

    /**
     * Get the primary indicator for the index
     * 
     * @return True if the index is the primary index of the table
     */
    public boolean isPrimary();

    /**
     * Sets whether this is the table's primary index.
     */
    public void setPrimary(boolean bPrimary);

    /**
     * Return an array field / column instances
     * 
     * @return An array of this index's Field / Column instances
     */
    public IColumn[] getColumns();

    /**
     * Return a List of field / Column instances
     * 
     * @return A List of this index's Field / Column instances
     */
    public List getColumnsList();

    /**
     * Associate the index with the specified table.
     * 
     * @param physicalTable - The table to associate with this index
     */
    public void setTable(IPhysicalTable physicalTable);

    /**
     * Return the table associated with this key
     * 
     * @return The associated table.
     */
    public IPhysicalTable getTable();

    /**
     * Obtain the PropertyEntry instances associated with this index.
     * 
     * @return - An arry of Property instances associated with this index
     */
    public IProperty[] getProperties();

    /**
     * Obtain the PropertyEntry instances associated with this index.
     * 
     * @return - A List of Property instances associated with this index
     */
    public List getPropertyList();

    /**
     * copy the state of the supplied index.
     * 
     * @param copyIndex The index instance from which state is copied.
     */
    void copy(IIndex copyIndex);
}
