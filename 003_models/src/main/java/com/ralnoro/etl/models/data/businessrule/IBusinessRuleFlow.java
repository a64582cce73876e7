package com.ralnoro.etl.models.data.businessrule;

import com.ralnoro.etl.models.data.IDataObject;

/**
 * A business rule flow.
 */
public interface IBusinessRuleFlow extends IDataObject
{
}
