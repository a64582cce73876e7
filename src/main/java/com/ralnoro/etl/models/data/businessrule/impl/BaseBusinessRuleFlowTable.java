/*
 * Represents one table of a business rule flow version. Its columns reach back through the owning
 * version to the flow's default column lengths. The name starts as a resource default and the type
 * as OUTPUT; BaseBusinessRuleFlowVersion overwrites both with the data set's name and INPUT,
 * OUTPUT or RULES_FIRED.
 */
package com.ralnoro.etl.models.data.businessrule.impl;

import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowTable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowVersion;
import com.ralnoro.etl.models.data.impl.BaseGeneratedTable;

public class BaseBusinessRuleFlowTable extends BaseGeneratedTable<IBusinessRuleFlowColumn> implements IBusinessRuleFlowTable {
	
	private IBusinessRuleFlowVersion _ruleVersion;

	private String m_type;
	
	public BaseBusinessRuleFlowTable(IBusinessRuleFlowVersion rule, String id) {
		super(id);
		// Columns call getBusinessRuleFlowVersion().getRule(), so this must not be null once
		// columns look up lengths.
		_ruleVersion = rule;
		setName(RB.getStringResource("BaseBusinessRuleFlowTable.Default.Name.txt")); //$NON-NLS-1$
		m_type = "OUTPUT"; //$NON-NLS-1$
	}

	public IBusinessRuleFlowVersion getBusinessRuleFlowVersion() {
		return _ruleVersion;
	}

	public void setType(String type) {
		m_type = type;
	}

	public String getType() {
		return m_type;
	}

	public void setBusinessRuleFlowVersion(IBusinessRuleFlowVersion rule) {
		_ruleVersion = rule;
	}	
}
