package com.ralnoro.etl.models.job.transforms.businessrules.mapping;

import com.ralnoro.etl.models.job.IMappingsContainer;

/**
 * An object that holds business rule mappings.
 */
public interface IBusinessRuleMappingsContainer extends IMappingsContainer
{
}
