package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.workspace.WAPanel;

/**
 * The query designer of an SQL step in the old SQL model: the panel its clause tabs (such as
 * GroupByPanel) sit in.
 */
public class QueryDesignerPanel extends WAPanel
{
}
