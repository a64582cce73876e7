package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;

/**
 * Options applied to the target table of a query. The event names use the "SQLTargetTable:"
 * prefix, so they never collide with the source-table events of the same name.
 */
public interface ITargetTableOptionsContainer extends IObject {

    public static final String TARGET_UPLOAD_USING_BULKLOAD_CHANGED = "SQLTargetTable:BulkloadChanged";
    public static final String TARGET_BULKLOAD_OPTIONS_CHANGED      = "SQLTargetTable:BulkloadOptionsChanged";
    public static final String TARGET_INSERT_BUFFER_CHANGED         = "SQLTargetTable:InsertBuffChanged";
    public static final String TARGET_ADDITIONAL_OPTIONS_CHANGED    = "SQLTargetTable:AdditionalOptionsChanged";

    /**
     * Sets Upload using bulkload
     */
    public abstract void setUploadUsingBulkload(boolean bulkLoad);

    /**
     * Returns true if Update using bulkload
     */
    public abstract boolean isUploadUsingBulkload();

    /**
     * Sets bulkload options
     */
    public abstract void setBulkloadOptions(String s);

    /**
     * Returns bulkload options
     */
    public abstract String getBulkloadOptions();

    // The insert buffer and additional options of the target are table options now (the query's
    // transform table options), so their own setters and getters are no longer part of this
    // interface: BaseQuery, its implementation, has none, and nothing calls them.

	/**
	 * Returns the options as a mutable StringBuffer, not a String.
	 */
	public abstract StringBuffer getTargetTableOptions();

}
