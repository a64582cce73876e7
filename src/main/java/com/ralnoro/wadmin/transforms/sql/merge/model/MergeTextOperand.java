/*
 * Text operand for merge clauses whose text expressions are MergeTextExpression objects bound to
 * the same query, merge transform and short-name flag.
 */
package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLTextOperand;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;

public class MergeTextOperand extends SQLTextOperand {
    private IQuery m_query;
    private SQLMergeTransformModel m_merge;
    private boolean m_bSetUse; 

    public MergeTextOperand(String sID, IModel model, IQuery query, SQLMergeTransformModel merge, boolean bSetUse) {
        super(sID, model, query);
        m_query = query;
        m_merge = merge;
        m_bSetUse = bSetUse;
    }

    /**
     * Create an ITextExpression object that can be used with an ITextOperand.
     *
     * @return an ITextExpression object
     */
    public ITextExpression createTextExpression(String sFQID) {
        // The bSetUse flag becomes the expression's initial short-name flag. It is true from
        // MergeSetExpression and false from SQLMergeWhereExpression. A later loadFromOMR on the
        // expression replaces it with the saved option.
        return new MergeTextExpression(sFQID, getModel(), m_query, m_merge, m_bSetUse);
    }
}
