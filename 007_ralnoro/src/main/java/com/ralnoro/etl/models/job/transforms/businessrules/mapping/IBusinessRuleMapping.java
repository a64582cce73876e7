package com.ralnoro.etl.models.job.transforms.businessrules.mapping;

import com.ralnoro.etl.models.job.IMapping;

/**
 * A mapping of a business rule flow.
 */
public interface IBusinessRuleMapping extends IMapping
{
}
