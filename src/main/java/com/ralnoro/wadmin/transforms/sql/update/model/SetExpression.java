package com.ralnoro.wadmin.transforms.sql.update.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.BaseBooleanExpression;
import com.ralnoro.etl.models.job.impl.BaseTextExpression;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Variable;

import java.rmi.RemoteException;
import java.util.List;

/**
 * One "column = value" assignment in the SET list of an SQL Update. Operands come from
 * substitution variables marked "[1]" (left) and "[2]" (right).
 */
public class SetExpression extends BaseBooleanExpression {

	private SetStatement m_parent;

	/**
	 * Constructs an instance of this object with the supplied qualified id.
	 * 
	 * @param sID the qualified id string of this object
	 * @param model the IModel in which this object will reside
	 */
	public SetExpression(String sID, IModel model, SetStatement parent) {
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
		// All variable ids are cached; markers are matched case-insensitively, and a repeated
		// marker overwrites the earlier one.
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
			IExpression operand = acquireLeftOperand(omr, mdoLeftOperand);
			this.setLeftOperand(operand);
		}

		if (mdoRightOperand != null) {
			String sType = mdoRightOperand.getCMetadataType();
			IExpression operand = acquireRightOperand(omr,
					mdoRightOperand);
			this.setRightOperand(operand);
		}
	}

	/**
	 * The left side is never resolved as a case statement; only FeatureMap gets special handling
	 * here.
	 */
	protected IExpression acquireLeftOperand(OMRAdapter omr, Root mdoLeftOperand)
			throws MdException, RemoteException {
		String sType = mdoLeftOperand.getCMetadataType();
		if (sType.equalsIgnoreCase("FeatureMap")) // a text operand
		{
			return createNewTextOperand(omr, mdoLeftOperand);
		} else
			return (IExpression) omr.acquireObject(mdoLeftOperand);
	}
	
	/**
	 * The right side may be a text operand, a case statement (ClassifierMap with role
	 * "CaseStatement") or any other IExpression acquired through the adapter.
	 */
	protected IExpression acquireRightOperand(OMRAdapter omr, Root mdoRightOperand)
			throws MdException, RemoteException {
		String sType = mdoRightOperand.getCMetadataType();
		if (sType.equalsIgnoreCase("FeatureMap")) // a text operand
			return createNewTextOperand(omr, mdoRightOperand);
		else if (sType.equalsIgnoreCase("ClassifierMap")
				&& ((ClassifierMap) mdoRightOperand).getTransformRole()
						.equalsIgnoreCase("CaseStatement")) {
			return createNewCaseStatement(omr, mdoRightOperand);
		} else
			return (IExpression) omr.acquireObject(mdoRightOperand);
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
	 * Appends the assignment into the caller's segment rather than a new one. The left operand
	 * must be an ITextOperand whose text expression is a BaseTextExpression, or the casts fail.
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru)
		throws CodegenException, MdException, RemoteException,
		BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		IExpression m_leftOperand = this.getLeftOperand();
		if (m_leftOperand != null)
		{
			ITextExpression m_leftExpression = ((ITextOperand)m_leftOperand).getTextExpression();
			if (m_leftExpression != null)
			{
				// The left text is detokenized with the segment's server and quoting, so it
				// matches the rest of the generated code.
				String leftText =  ((BaseTextExpression) m_leftExpression).detokenizeText(codeSegment.getCurrentServer(), codeSegment.isQuoting(), passthru);
				codeSegment.addSourceCode(leftText);
			}
		}
		// "= " is always written, even when one side is missing, and no space is added before it.
		codeSegment.addSourceCode("= ");
		
		
		IExpression m_rightOperand = this.getRightOperand();
		if (m_rightOperand != null)
		{
			m_rightOperand.getGeneratedCode(codeSegment, passthru);
		}

		return codeSegment;
	}
    
    /**
     * Case statements are built as SQLUpdateCaseStatement; an existing model object with this id
     * is reused.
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
