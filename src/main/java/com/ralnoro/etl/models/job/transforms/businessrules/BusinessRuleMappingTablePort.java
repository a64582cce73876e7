package com.ralnoro.etl.models.job.transforms.businessrules;

import com.ralnoro.etl.models.IModel;

/**
 * The target port of the business rules transform for the mapping table, which tells the rule
 * flow which source column feeds each term. Its generated table is the fixed layout of
 * <code>BusinessRuleGeneratedMappingTable</code>.
 */
public class BusinessRuleMappingTablePort extends BusinessRuleTargetTablePort
{
    public BusinessRuleMappingTablePort(String sID, IModel model)
    {
        super(sID, model);
        setGeneratedTable(BusinessRuleGeneratedMappingTable.getInstance());
    }
}
