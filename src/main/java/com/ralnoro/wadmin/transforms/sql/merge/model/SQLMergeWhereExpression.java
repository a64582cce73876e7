package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateWhere;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateWhereExpression;

import java.rmi.RemoteException;

/**
 * Where-clause expression of a merge; it uses SQL syntax and builds its text operands from the
 * merge query.
 */
public class SQLMergeWhereExpression extends SQLUpdateWhereExpression {

	private SQLMergeTransformModel m_merge; // handle to the our transform

	/**
	 * Constructor for a new SQLMergeWhereExpression object.
	 * 
	 * @param sID
	 *            the fully qualified ID of the expression.
	 * @param model
	 *            the IModel model.
	 * @param parent
	 *            the parent where clause.
	 * @param merge
	 *            the merge transform.
	 */
	public SQLMergeWhereExpression(String sID, IModel model, SQLUpdateWhere parent, SQLMergeTransformModel merge) {
		super(sID, model, parent);
		m_merge = merge;
		// Where expressions in a merge start with SQL syntax switched on.
		setUseSQLSyntax(true);
	}

    /**
     * @param mdo the metadata object for the text operand
     * @return Newly initialized ITextOperand instance.
     */
    protected ITextOperand createNewTextOperand(OMRAdapter omr, Root mdo) throws MdException, RemoteException {
        // An operand already registered in the model under this id is returned unchanged.
        ITextOperand operand = (ITextOperand)getModel().getObject(mdo.getFQID());
        if (operand == null)
        {
            // Passing false keeps merge data target columns qualified unless they belong to the
            // query's target table or the option loaded from metadata is on.
            operand = new MergeTextOperand(mdo.getFQID(),m_merge.getModel(), m_merge.getMergeQuery(), m_merge, false);
            operand.loadFromOMR(omr); // Make sure the operand is initialized before it is added to the list
            // Set after loading, so the operand ends with this expression's syntax flag.
            operand.setUseSQLSyntax(isUseSQLSyntax());
        }
        return operand;
    }

}
