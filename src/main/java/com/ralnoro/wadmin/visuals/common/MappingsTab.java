package com.ralnoro.wadmin.visuals.common;

import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;

/**
 * The Mappings tab of a query's select results: the source columns, the target columns and the
 * mappings between them, with the propagation, mapping and expression actions. The SQL
 * transformations' mappings tab does the work; this class names it for the node details of the
 * diagram, and its bundle holds the tab's texts.
 */
public class MappingsTab extends com.ralnoro.wadmin.transforms.sql.impl.MappingsTab
{
    public MappingsTab(ISelectResultsContainer container, Configuration configuration)
    {
        super(container, configuration);
    }

    /** Which actions, columns and tables the tab shows. */
    public static class Configuration extends com.ralnoro.wadmin.transforms.sql.impl.MappingsTab.Configuration
    {
    }
}
