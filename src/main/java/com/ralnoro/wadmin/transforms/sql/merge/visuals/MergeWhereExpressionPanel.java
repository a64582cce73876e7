package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeTextExpression;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeTextOperand;
import com.ralnoro.wadmin.transforms.sql.update.visuals.WhereExpressionPanel;

/**
 * A where expression panel for the merge transformation.
 */
public class MergeWhereExpressionPanel extends WhereExpressionPanel
{
	/*###################################################################################
	%%  PRIVATE MEMBER VARIABLES
	###################################################################################*/
	 private SQLMergeTransformModel m_merge;

	/*###################################################################################
	%%  CONSTRUCTOR
	###################################################################################*/
	/**
	 * Create a new <code>MergeWhereExpressionPanel</code>.
	 * 
	 * @param merge the merge model
	 * @param where the expression that holds the expression panel components
	 */
	public MergeWhereExpressionPanel(SQLMergeTransformModel merge, IBooleanExpressionContainer where) {
		super(merge, where);
		m_merge = merge;
	}

	/*###################################################################################
	%%  PROTECTED METHODS
	###################################################################################*/
	/**
	 * Create a new text operand.
	 * 
	 * @param sType - type of text operand
	 * @return the text operand that was created
	 * 
	 * @see WhereExpressionPanel#createNewTextOperand(java.lang.String)
	 */
	@Override
	protected ITextOperand createNewTextOperand(String sType)
	{
		// The final flag is false here, while the set panel passes true.
		return new MergeTextOperand(m_merge.getModel().createIDForNewObject(sType), 
				m_merge.getModel(), m_merge.getMergeQuery(), m_merge, false);
	}

	/**
	 * Create a new text expression.
	 * 
	 * @param sType - type of text expression
	 * @return the text expression that was created
	 * 
	 * @see WhereExpressionPanel#createNewTextExpression(java.lang.String)
	 */
	@Override
	protected ITextExpression createNewTextExpression(String sType)
	{
		// Always false because a where condition is never part of a query's column list.
		return new MergeTextExpression(m_merge.getModel().createIDForNewObject(sType), 
				m_merge.getModel(), m_merge.getMergeQuery(), m_merge, false);
	}

	/**
	 * Return the source tables for the where clause data source.
	 * 
	 * @return the source table
	 * 
	 * @see WhereExpressionPanel#getSourceTables()
	 */
	@Override
	protected ITable[] getSourceTables()
	{
		// Same source tables as AvailableColumnsTreeModel reads, so the filter and the match
		// columns draw on the same source.
		return m_merge.getSourceTables();
	}
}

/* ########################################################################################
   ## End of file
   ######################################################################################## */
