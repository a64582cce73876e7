package com.ralnoro.wadmin.transforms.sql.update.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.BaseBooleanExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Variable;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A boolean expression in the WHERE portion of an SQL Update transform. Its operands come from
 * substitution variables marked "[1]" (left) and "[2]" (right).
 */
public class SQLUpdateWhereExpression extends BaseBooleanExpression {

	private SQLUpdateWhere m_parent;

	/**
	 * Constructs an instance of this object with the supplied qualified id.
	 * 
	 * @param sID the qualified id string of this object
	 * @param model the IModel in which this object will reside
	 */
	public SQLUpdateWhereExpression(String sID, IModel model, SQLUpdateWhere parent) {
		super(sID, model);
		m_parent = parent;
	}

	/**
	 * Support for loading left and right operands/expressions from the OMR.
	 * Reads the substitution variables of the FeatureMap, caches their ids and
	 * sets the left and right operands they are associated with.
	 */
	protected void loadLeftAndRightOperandsFromOMR(OMRAdapter omr,
			FeatureMap mdoFM) throws MdException, RemoteException {
		// Reset the cached substitution variable ids.
		m_lSubstituteVariablesIDs.clear();

		// Using the SubstitutionVariables (left and right operands) on this
		// expression's FeatureMap to know what to associate.
		List lVariables = mdoFM.getSubstitutionVariables();
		Root mdoLeftOperand = null;
		Root mdoRightOperand = null;
		// Every variable id is cached, including those with other markers, which are otherwise
		// ignored. Markers are matched case-insensitively, and a repeated marker overwrites the
		// earlier one.
		for (int i = 0; i < lVariables.size(); i++) {
			Variable mdoVariable = (Variable) lVariables.get(i);
			m_lSubstituteVariablesIDs.add(mdoVariable.getFQID());
			String marker = mdoVariable.getMarker();
			if (marker.equalsIgnoreCase("[1]")) // left operand
				mdoLeftOperand = mdoVariable.getAssociatedObject();
			else if (marker.equalsIgnoreCase("[2]")) // right operand
				mdoRightOperand = mdoVariable.getAssociatedObject();
		}

		// Associate the left and right operands with this expression.
		if (mdoLeftOperand != null) {
			// FeatureMap gives a text operand, and a ClassifierMap with role "CaseStatement" gives
			// an update case statement. Anything else is acquired through the adapter and must be
			// an IExpression.
			String sType = mdoLeftOperand.getCMetadataType();
			if (sType.equalsIgnoreCase("FeatureMap")) // a text operand
			{
				ITextOperand operand = createNewTextOperand(omr, mdoLeftOperand);
				this.setLeftOperand(operand);
			} else if (sType.equalsIgnoreCase("ClassifierMap")
					&& ((ClassifierMap) mdoLeftOperand).getTransformRole()
							.equalsIgnoreCase("CaseStatement")) // a
																// CaseExpression
			{
				ICaseStatement operand = createNewCaseStatement(omr, mdoLeftOperand);
				this.setLeftOperand(operand);
			} else {
				IExpression operand = (IExpression) omr.acquireObject(mdoLeftOperand);
				this.setLeftOperand(operand);
			}
		}

		// The right operand is resolved the same way as the left.
		if (mdoRightOperand != null) {
			String sType = mdoRightOperand.getCMetadataType();
			if (sType.equalsIgnoreCase("FeatureMap")) // a text operand
			{
				ITextOperand operand = createNewTextOperand(omr, mdoRightOperand);
				this.setRightOperand(operand);
			} else if (sType.equalsIgnoreCase("ClassifierMap")
					&& ((ClassifierMap) mdoRightOperand).getTransformRole()
							.equalsIgnoreCase("CaseStatement")) // a
																// CaseExpression
			{
				ICaseStatement operand = createNewCaseStatement(omr, mdoRightOperand);
				this.setRightOperand(operand);
				
			} else {
				IExpression operand = (IExpression) omr.acquireObject(mdoRightOperand);
				this.setRightOperand(operand);
			}
		}
	}

    /**
     * Reuses the model's object for this id; only a new text operand is loaded from the OMR.
     */
    protected ITextOperand createNewTextOperand(OMRAdapter omr, Root mdo) throws MdException, RemoteException 
    {
        ITextOperand operand = (ITextOperand) getModel().getObject(mdo.getFQID());
        
        if (operand == null)
        {
            operand = getModel().getObjectFactory().createTextOperand(mdo.getFQID());
            operand.loadFromOMR(omr);
        }
        return operand;
    }
    
    /**
     * Case statements are built as SQLUpdateCaseStatement so their text operands are resolved
     * through that class; an existing model object is reused.
     */
    protected ICaseStatement createNewCaseStatement(OMRAdapter omr, Root mdo) throws MdException, RemoteException 
    {
    	ICaseStatement expression = (ICaseStatement) getModel().getObject(mdo.getFQID());
        
        if (expression == null)
        {
            expression = new SQLUpdateCaseStatement(mdo.getFQID(), getModel());
            expression.loadFromOMR(omr);
        }
        return expression;
    }
}
