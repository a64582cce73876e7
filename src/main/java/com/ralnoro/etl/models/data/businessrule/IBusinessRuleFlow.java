/*
 * Declares a business rule flow data object that has a default version and a lookup of versions by
 * usage version, plus a string property map and integer column lengths keyed by name.
 */
package com.ralnoro.etl.models.data.businessrule;

import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.util.UsageVersion;
import java.util.Map;

/**
 * A business rule flow.
 */
public interface IBusinessRuleFlow extends IDataObject
{
    IBusinessRuleFlowVersion getDefaultVersion();

    IBusinessRuleFlowVersion findVersion(UsageVersion version);

    Map<String, String> getProperties();

    Map<String, Integer> getDefaultColumnLengths();
}
