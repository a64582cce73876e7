package com.ralnoro.etl.models.data.businessrule.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlow;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowTable;
import com.ralnoro.etl.models.data.impl.BaseGeneratedTableColumn;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.services.information.metadata.businessruleflow.TermUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column of a business rule flow table. Its SAS type, formats and default length are derived from
 * the rule term's data type and name.
 */
public class BaseBusinessRuleFlowColumn extends BaseGeneratedTableColumn implements IBusinessRuleFlowColumn {
	
	private String _type;


	// Used to look up the flow's default column lengths
	private IBusinessRuleFlowTable _brTable;	
	
	public BaseBusinessRuleFlowColumn(IBusinessRuleFlowTable table, String sID) {
		super(table, sID);
		_brTable = table;
	}
	
	public void setName(String name) {
		super.setName(name);
		// The default-length lookup key includes the column name, so length is recomputed on every
		// rename. setDataType recomputes it as well, so the fallback follows the current SAS type.
		setSASLength(getDefaultSASLength());  
	}

	public String getDataType() {
		return _type;
	}
	
	public void setDataType(String type) {
		_type = type;

		// Date, datetime, integer, real and boolean terms get SAS type 1. Every other type,
		// including null, gets 0.
		if ( TermUtil.isDateDataType(_type) ||
			 TermUtil.isDatetimeDataType(_type) ||
			 TermUtil.isIntegerDataType(_type) ||
			 TermUtil.isRealDataType(_type) ||
			 TermUtil.isBooleanDataType(_type)) {
			setSASType(1);
		} else {
			setSASType(0);
		}
		setSASLength(getDefaultSASLength());
		
		// Datetime is tested before date, so a type matching both gets the datetime format. Other
		// types leave the format unchanged.
		if ( TermUtil.isDatetimeDataType(_type) ) {			
			setFormat("nldatm."); //$NON-NLS-1$
			setInformat("nldatm."); //$NON-NLS-1$

		} else if ( TermUtil.isDateDataType(_type) ) {
			setFormat("nldate."); //$NON-NLS-1$
			setInformat("nldate."); //$NON-NLS-1$
		}
		
	}

    private Map<String, Integer> getDefaultLengthMap() {
        // Without a table the lookup is an empty map, so only the fallback lengths apply.
        if (_brTable != null) {
            IBusinessRuleFlow flow = _brTable.getBusinessRuleFlowVersion().getRule();
            return flow.getDefaultColumnLengths();
        }
        return new HashMap<String, Integer>();
    }
	
    /**
     * Overrides the isComplete to look if a IColumn corresponding to this column is complete.
     * @param column IColumn to check
     */
    public boolean isComplete(IColumn column) {
        // super.isComplete sees the column before the null check. The name comparison passes false
        // as an extra flag.
        return super.isComplete(column) &&
        (column != null) &&
        ObjectComparator.isEqual(getName(), column.getName(), false) &&
        (getSASType() == column.getType());
    }

    /**
     * Returns the list of reasons this column is not complete.
     * @param column IColumn to check
     */
    public List getReasonsIncomplete(IColumn column) {
        // Unlike isComplete, this dereferences column directly, so column must not be null.
        List lst = super.getReasonsIncomplete(column);
        if (!ObjectComparator.isEqual(getName(), column.getName(), false)) {
            lst.add(MessageFormat.format(RB.getStringResource("BaseBusinessRuleFlowColumn.ColumnNameNoMatch.fmt"), //$NON-NLS-1$
                                         column.getName(), getName()));
        }
        if (getSASType() != column.getType()) {
            lst.add(MessageFormat.format(RB.getStringResource("BaseBusinessRuleFlowColumn.ColumnTypeNoMatch.fmt"), //$NON-NLS-1$
                                         column.getName()));
        }
        return lst;
    }
	
    public int getDefaultSASLength() {
        if (getTable() != null && getName() != null)
        {
            // Key is "<table name>.<column name>"; for example, table OUT and column AGE give
            // "OUT.AGE". The map lookup is case-sensitive.
            String fullCName = getTable().getName() + '.' + getName();
            Map<String, Integer> defaultMap = getDefaultLengthMap();    
            if (defaultMap.containsKey(fullCName))
            {
                return defaultMap.get(fullCName);
            }
        }
        // Fallback: 100 for SAS type 0, 8 for any other type.
        if (0 == getSASType()) {
            return 100;
        }	
        return 8;
    }	
}
