package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeTextExpression;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeTextOperand;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.wadmin.transforms.sql.update.visuals.SetExpressionPanel;

/**
 * A set expression panel for the merge transformation.
 */
public class MergeSetExpressionPanel extends SetExpressionPanel
{
	/*###################################################################################
	%%  PRIVATE MEMBER VARIABLES
	###################################################################################*/
	 private SQLMergeTransformModel m_merge;

	/*###################################################################################
	%%  CONSTRUCTOR
	###################################################################################*/
	/**
	 * Create a new <code>MergeSetExpressionPanel</code>.
	 * 
	 * @param merge the merge model
	 * @param set - a SetStatement
	 */
	public MergeSetExpressionPanel(SQLMergeTransformModel merge, SetStatement set) {
		super(merge, set);	
		m_merge = merge;
	}
	
	/*###################################################################################
	%%  PUBLIC METHODS
	###################################################################################*/
	/**
	 * Create a new text operand.
	 * 
	 * @param sType - type of text operand
	 * @return the text operand that was created
	 * 
	 * @see SetExpressionPanel#createNewTextOperand(java.lang.String)
	 */
	@Override
	public ITextOperand createNewTextOperand(String sType)
	{
		// Each operand gets a fresh ID from the model for its type. The final flag is true here,
		// while the where panel passes false.
		return new MergeTextOperand(m_merge.getModel().createIDForNewObject(sType), 
				m_merge.getModel(), m_merge.getMergeQuery(), m_merge, true);
	}

	/**
	 * Create a new text expression.
	 * 
	 * @param sType - type of text expression
	 * @param bIsColumnExpression true if this text expression is in the columns list of a query 
	 * @return the text expression that was created
	 * 
	 * @see SetExpressionPanel#createNewTextExpression(java.lang.String, boolean)
	 */
	@Override
	public ITextExpression createNewTextExpression(String sType, boolean bIsColumnExpression)
	{
		// bIsColumnExpression is passed through unchanged, unlike the where panel, which always
		// passes false.
		return new MergeTextExpression(m_merge.getModel().createIDForNewObject(sType), 
				m_merge.getModel(), m_merge.getMergeQuery(), m_merge, bIsColumnExpression);
	}
}

/* ########################################################################################
   ## End of file
   ######################################################################################## */
