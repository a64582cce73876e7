package com.ralnoro.wadmin.transforms.sql.editor;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.wadmin.transforms.sql.impl.SQLCaseStatementPanel;

/**
 * The case statement editor: the WHEN conditions and THEN results of a case expression, its
 * ELSE and the column it tests. Values chosen for new WHEN conditions pass through changeValue,
 * which subclasses override to write them as their SQL needs.
 */
public class CaseStatementPanel extends SQLCaseStatementPanel
{
    public CaseStatementPanel(ICaseStatement caseStatement, IClause clause)
    {
        super(caseStatement, clause);
    }

    /** The value as written in a condition; as it is by default. */
    protected String changeValue(String sValue)
    {
        return sValue;
    }

    protected void createNewExpressionsFromValues(List lValues)
    {
        List lChanged = new ArrayList(lValues.size());
        for (int i = 0; i < lValues.size(); i++)
            lChanged.add(lValues.get(i) instanceof String ? changeValue((String) lValues.get(i)) : lValues.get(i));
        super.createNewExpressionsFromValues(lChanged);
    }
}
