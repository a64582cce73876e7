package com.ralnoro.wadmin.transforms.sql.update.model;

import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.job.IDataTransform;

/**
 * This interface adds to IDataTransform by encapsulating the Set portion of a
 * transform composed of IBooleanExpressions.
 */
public interface ISQLSetContainer extends IDataTransform, INotifyListener
{
	/**
	 * @return if this is all rows.
	 */
	public boolean isAllRows();
	
	/**
	 * @param allRows Sets All rows.
	 */
	public void setIsAllRows(boolean allRows);
	 /**
     * Determines whether to pass through the user-written code without translation.
     */
    public boolean isPassThru();

    /**
     * Sets the capability for passing through user-written code without translation.
     * 
     * @param v the value for indicated the pass-through property
     */
    public void setPassThru(boolean v);
}
