package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;

/**
 * A rule that maps columns of sources to columns of targets.
 */
public interface IMappingRule extends IObject
{
}
