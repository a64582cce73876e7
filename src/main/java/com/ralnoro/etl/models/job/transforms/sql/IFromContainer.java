package com.ralnoro.etl.models.job.transforms.sql;

/**
 * An object that holds the FROM sources of a query.
 */
public interface IFromContainer
{
    ISQLSource getSourceOfFrom();
}
