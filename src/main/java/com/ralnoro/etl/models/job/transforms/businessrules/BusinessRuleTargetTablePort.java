package com.ralnoro.etl.models.job.transforms.businessrules;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IGeneratedTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowTable;
import com.ralnoro.etl.models.job.transforms.common.impl.BaseTransformPort;

import java.util.List;

/**
 * A target port of the business rules transform for one output table of the rule flow version.
 * The output table is the port's generated table: the table attached to the port is created from
 * it, and must have its columns for the port to be complete.
 */
public class BusinessRuleTargetTablePort extends BaseTransformPort<IDataObject>
{
    public BusinessRuleTargetTablePort(String sID, IModel model)
    {
        super(sID, model);
    }

    /**
     * Sets the rule flow output table this port stands for; null when the version has none.
     * @param table
     */
    public void setBusinessRuleTable(IBusinessRuleFlowTable table)
    {
        setGeneratedTable(table);
    }

    /**
     * Complete when the base port is complete and the attached table has the columns of the
     * generated table.
     */
    public boolean isComplete(IColumn[] columns)
    {
        IGeneratedTable<?> generated = getGeneratedTable();
        return super.isComplete(columns)
            && (generated == null || !(getObject() instanceof ITable)
                || generated.isComplete(((ITable) getObject()).getColumns()));
    }

    public List getReasonsIncomplete(IColumn[] columns)
    {
        List lst = super.getReasonsIncomplete(columns);
        IGeneratedTable<?> generated = getGeneratedTable();
        if (generated != null && getObject() instanceof ITable)
        {
            lst.addAll(generated.getReasonsIncomplete(((ITable) getObject()).getColumns()));
        }
        return lst;
    }
}
