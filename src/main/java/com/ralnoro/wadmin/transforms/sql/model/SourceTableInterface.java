package com.ralnoro.wadmin.transforms.sql.model;

/**
 * What a FROM clause or a side of a join reads from: a source table or a join. Its code is its
 * table's name and alias, or the join's text.
 */
public interface SourceTableInterface
{
}
