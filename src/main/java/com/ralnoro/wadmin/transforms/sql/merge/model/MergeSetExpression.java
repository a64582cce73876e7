package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.model.SetExpression;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;

import java.rmi.RemoteException;

/**
 * Set expression used by a merge set statement.
 */
public class MergeSetExpression extends SetExpression	{
	
	private SQLMergeTransformModel m_transform; // handle to the our transform

	/**
	 * Constructor for a MergeSetExpression
	 */
	public MergeSetExpression(String sID, IModel model, SetStatement parent, SQLMergeTransformModel transform) {
		super(sID, model, parent);
		m_transform = transform;
		// Set expressions in a merge start with SQL syntax switched on, so column and table
		// references are written in SQL form.
		setUseSQLSyntax(true);
	}
    
    /**
     * @param mdo the metadata object for the text operand
     * @return Newly initialized ITextOperand instance.
     */
    protected ITextOperand createNewTextOperand(OMRAdapter omr, Root mdo) throws MdException, RemoteException {
        // An operand already registered in the model under this id is returned as it is, without
        // reloading it or changing its syntax flag.
        ITextOperand operand = (ITextOperand)getModel().getObject(mdo.getFQID());
        if (operand == null)
        {
            // Passing true marks set-statement use; it becomes the short-name default of the text
            // expressions this operand creates.
            operand = new MergeTextOperand(mdo.getFQID(),m_transform.getModel(), m_transform.getMergeQuery(), m_transform, true);
            operand.loadFromOMR(omr); // Make sure the operand is initialized before it is added to the list
            // Set after loading, so the new operand ends with this expression's syntax flag.
            operand.setUseSQLSyntax(isUseSQLSyntax());
        }
        return operand;
    }    
}
