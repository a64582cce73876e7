/*
 * Declares a business rule mapping from one source column to flow columns, with both a single
 * target getter and an array of all targets, a membership test, and a setter for the flow table.
 */
package com.ralnoro.etl.models.job.transforms.businessrules.mapping;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowTable;
import com.ralnoro.etl.models.job.IMapping;

/**
 * A mapping of a business rule flow.
 */
public interface IBusinessRuleMapping extends IMapping
{
    IBusinessRuleFlowColumn getTargetOfBusinessRuleColumn();

    boolean isOrdinary();

    void setBusinessRuleFlowTable(IBusinessRuleFlowTable table);

    IColumn getSource();

    boolean containsInTargets(IBusinessRuleFlowColumn column);

    void addTargetBusinessRuleColumn(IBusinessRuleFlowColumn column);

    IBusinessRuleFlowColumn[] getTargetsOfBusinessRuleColumn();
}
