package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.data.IColumn;

/**
 * A rule of automatic mapping: whether it maps a source column to a target column, and the
 * expression of the mapping it makes (null or empty for a one-to-one mapping). The expression
 * names the source column of the last pair canMap accepted.
 */
public interface IMappingRule
{
    boolean canMap(IColumn source, IColumn target);

    String getExpressionText();
}
