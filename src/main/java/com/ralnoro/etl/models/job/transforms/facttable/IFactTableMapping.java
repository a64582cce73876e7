/*
 * Extends IMapping with getters for an action string and four columns: target, source, translation
 * source and translation target.
 */
package com.ralnoro.etl.models.job.transforms.facttable;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.IMapping;

/**
 * A mapping of a fact table transform.
 */
public interface IFactTableMapping extends IMapping
{
    IColumn getTargetColumn();

    String getAction();

    IColumn getSourceColumn();

    IColumn getTranslationSourceColumn();

    IColumn getTranslationTargetColumn();
}
