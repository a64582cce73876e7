package com.ralnoro.etl.models.prompts;

/**
 * Told by a prompt data provider when the data it provides (the source and target tables, their
 * columns) has changed.
 */
public interface IDataProviderListener
{
    /**
     * Called after the data provider's data has changed.
     */
    public void onDataProviderChanged();
}
