package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.BaseBooleanExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.Variable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of IBooleanExpression in a query.
 * 
 */
public class BooleanExpression extends BaseBooleanExpression
{
	/**
	 * @param ID
	 *            The ID of the new object.
	 * @param model
	 *            The model to which the new object belongs.
	 * @param parent
	 *            The container of the condition.
	 */
	public BooleanExpression(String ID, IModel model,
			ISQLBooleanExpressionContainer parent)
	{
		super(ID, model);
		// The parent container supplies the parent query that new text operands, case statements
		// and subqueries are attached to while loading.
		m_parent = parent;
	}

	/**
	 * @see com.ralnoro.etl.models.job.IExpression#isComplete()
	 */
	public boolean isComplete()
	{
		return super.isComplete();
	}

	/**
	 * @see com.ralnoro.etl.models.job.impl.BaseBooleanExpression#setLeftOperand(com.ralnoro.etl.models.job.IExpression)
	 */
	public void setLeftOperand(IExpression operand)
	{
		IExpression old = getLeftOperand();
		// Reassigning the same operand returns early, so no subquery added or removed events fire
		// for a no-op.
		if (old == operand)
			return;
		
		// The base class stores the operand first. The events below therefore fire only after
		// getLeftOperand already returns the new value.
		super.setLeftOperand(operand);
		
		if (old instanceof ISubquery)
		{
			// The removed subquery travels as the event payload, because after the change this
			// expression no longer references it.
			fireModelChangedEvent("BooleanExpression.SubqueryRemoved", old); //$NON-NLS-1$
			fireNotifyEvent(SUBQUERY_REMOVED_FROM_EXPRESSION);
		}
		if (operand instanceof ISubquery)
			fireNotifyEvent(SUBQUERY_ADDED_TO_EXPRESSION);
	}
	
	/**
	 * @see com.ralnoro.etl.models.job.impl.BaseBooleanExpression#setRightOperand(com.ralnoro.etl.models.job.IExpression)
	 */
	public void setRightOperand(IExpression operand)
	{
		IExpression old = getRightOperand();
		if (old == operand)
			return;
		
		super.setRightOperand(operand);
		
		if (old instanceof ISubquery)
		{
			fireModelChangedEvent("BooleanExpression.SubqueryRemoved", old); //$NON-NLS-1$
			fireNotifyEvent(SUBQUERY_REMOVED_FROM_EXPRESSION);
		}
		if (operand instanceof ISubquery)
			fireNotifyEvent(SUBQUERY_ADDED_TO_EXPRESSION);
	}

	/**
	 * This method saves the left and right operands into the OMR.
	 * 
	 * @param omr
	 *            The OMR adapter used to modify the OMR.
	 * @param mdoFM
	 *            The SourceCode Feature map attached to the Expression.
	 * @throws MdException
	 *             Thrown when a requested property could not be set.
	 * @throws RemoteException
	 *             Thrown when a connection to a server has failed.
	 */
	protected void saveLeftAndRightOperandsToOMR(OMRAdapter omr, FeatureMap mdoFM)
				throws MdException, RemoteException
	{
		// These stay null for a missing operand, so no substitution variable is written for that
		// side.
		Root mdoLeftOperand = null;
		Root mdoRightOperand = null;
		
		// Save the expressions to the OMR
		IExpression leftOperand = getLeftOperand();
		if (leftOperand != null)
		{
			leftOperand.saveToOMR(omr);
			mdoLeftOperand = omr.acquireOMRObject(leftOperand);
		}
		IExpression rightOperand = getRightOperand();
		if (rightOperand != null)
		{
			rightOperand.saveToOMR(omr);
			mdoRightOperand = omr.acquireOMRObject(rightOperand);
		}
		
		// The previous variable IDs are taken over, and a fresh list collects the IDs used in this
		// save. Left is filled before right, so the left operand always takes the first old ID.
		List lOldSubstituteVariablesIDs = m_lSubstituteVariablesIDs;
		m_lSubstituteVariablesIDs = new ArrayList(2);

		// Existing substitution variables are reused; any that are left
		//   over afterwards are deleted below.
		List lSubVars = mdoFM.getSubstitutionVariables(false);
		// The list is emptied so that only the variables added below remain attached to the
		// feature map.
		lSubVars.clear();
		
		String sVariableID;
		if (mdoLeftOperand != null)
		{
			// With two old IDs and only a right operand now, the right side takes the first old ID
			// and the second is deleted at the end.
			sVariableID = lOldSubstituteVariablesIDs.isEmpty() ? 
							createIDForNewObject() : 
							(String)lOldSubstituteVariablesIDs.remove(0);
			
			m_lSubstituteVariablesIDs.add(sVariableID);
			
			Variable mdoLeftVar = (Variable) omr.acquireOMRObject(sVariableID, "Variable");
			mdoLeftVar.setName("LeftOperand"); //$NON-NLS-1$
			// The markers "[1]" and "[2]" are how loadLeftAndRightOperandsFromOMR tells left from
			// right. They must stay in step with the strings checked there.
			mdoLeftVar.setMarker("[1]"); //$NON-NLS-1$
			// A subquery is referenced through its target table rather than the subquery object
			// itself. On load that table arrives as a QueryTable and is rebuilt through
			// createNewSubquery.
			if (leftOperand instanceof ISubquery)
			{
				ITable target = ((ISubquery)leftOperand).getTargetTable();
				mdoLeftOperand = omr.acquireOMRObject(target);
			}
			
			mdoLeftVar.setAssociatedObject(mdoLeftOperand);
			mdoLeftVar.setValueType(leftOperand.getExpressionType());
			lSubVars.add(mdoLeftVar);
		}

		if (mdoRightOperand != null)
		{
			sVariableID = lOldSubstituteVariablesIDs.isEmpty() ? 
							createIDForNewObject() : 
							(String)lOldSubstituteVariablesIDs.remove(0);
			m_lSubstituteVariablesIDs.add(sVariableID);
			
			Variable mdoRightVar = (Variable) omr.acquireOMRObject(sVariableID, "Variable");
			mdoRightVar.setName("RightOperand"); //$NON-NLS-1$
			mdoRightVar.setMarker("[2]"); //$NON-NLS-1$
			if (rightOperand instanceof ISubquery)
			{
				ITable target = ((ISubquery)rightOperand).getTargetTable();
				mdoRightOperand = omr.acquireOMRObject(target);
			}
			
			mdoRightVar.setAssociatedObject(mdoRightOperand);
			mdoRightVar.setValueType(rightOperand.getExpressionType());
			lSubVars.add(mdoRightVar);
		}
		
		// Delete extra variables that were not reused
		while (!lOldSubstituteVariablesIDs.isEmpty())
			omr.deleteOMRObject((String)lOldSubstituteVariablesIDs.remove(0), "Variable"); //$NON-NLS-1$
	}

	/**
	 * This method loads the left and right operands from the OMR.
	 * 
	 * @param omr
	 *            The OMR adapter used to load objects from the OMR root.
	 * @param mdoFM
	 *            The SourceCode Feature Map attached to the expression.
	 * @throws MdException
	 *             Thrown when a requested property could not be set.
	 * @throws RemoteException
	 *             Thrown when a connection to a server has failed.
	 */
	protected void loadLeftAndRightOperandsFromOMR(OMRAdapter omr, FeatureMap mdoFM)
				throws MdException, RemoteException
	{
		// Go through all substitution variables and use the marker to
		//   find the objects associated to the left and right operands
		
		m_lSubstituteVariablesIDs.clear();
		// Every variable's ID is recorded, even one with an unrecognised marker, so the next save
		// can reuse or delete it. If two variables carry the same marker, the later one wins.
		List lVariables = mdoFM.getSubstitutionVariables();
		Root mdoLeftOperand = null;
		Root mdoRightOperand = null;
		for (int i=0; i<lVariables.size(); ++i)
		{
			Variable mdoVariable = (Variable)lVariables.get(i);
	
			// Remember the substitution variable ID
			m_lSubstituteVariablesIDs.add(mdoVariable.getFQID());

			String marker = mdoVariable.getMarker();
			if (marker.equalsIgnoreCase("[1]")) //$NON-NLS-1$
			{
				mdoLeftOperand = mdoVariable.getAssociatedObject();
			}
			else if (marker.equalsIgnoreCase("[2]")) //$NON-NLS-1$
			{
				mdoRightOperand = mdoVariable.getAssociatedObject();
			}
		}

		if (mdoLeftOperand != null)
		{
			String sType = mdoLeftOperand.getCMetadataType();
			// Dispatch is on metadata type. A ClassifierMap counts as a case statement only with
			// the CaseStatement transform role; anything else is resolved through the adapter.
			if (sType.equalsIgnoreCase("QueryTable")) //$NON-NLS-1$
			{
				// Operands go through the setters, so loading a subquery fires the same added
				// event as an edit. If no SUBQUERY Select is found, the operand is set to null.
				setLeftOperand(createNewSubquery(omr, (QueryTable)mdoLeftOperand));
			}
			else if (sType.equalsIgnoreCase("FeatureMap")) //$NON-NLS-1$
			{
				ITextOperand operand = createNewTextOperand(omr, mdoLeftOperand);
				setLeftOperand(operand);
			}
			else if (sType.equalsIgnoreCase("ClassifierMap") && //$NON-NLS-1$
									((ClassifierMap)mdoLeftOperand).getTransformRole().
																			equalsIgnoreCase("CaseStatement")) //$NON-NLS-1$
			{
				ICaseStatement operand = createNewCaseStatement(omr, mdoLeftOperand);
				setLeftOperand(operand);
			}
			else 
			{
				IExpression operand = (IExpression)omr.acquireObject(mdoLeftOperand);
				setLeftOperand(operand);
			}
		}
	
		if (mdoRightOperand != null)
		{
			String sType = mdoRightOperand.getCMetadataType();
			if (sType.equalsIgnoreCase("QueryTable")) //$NON-NLS-1$
			{
				setRightOperand(createNewSubquery(omr, (QueryTable)mdoRightOperand));
			}
			else if (sType.equalsIgnoreCase("FeatureMap")) //$NON-NLS-1$
			{
				ITextOperand operand = createNewTextOperand(omr, mdoRightOperand);
				setRightOperand(operand);
			}
			else if (sType.equalsIgnoreCase("ClassifierMap") && //$NON-NLS-1$
									((ClassifierMap)mdoRightOperand).getTransformRole().
																			equalsIgnoreCase("CaseStatement")) //$NON-NLS-1$
			{
				ICaseStatement operand = createNewCaseStatement(omr, mdoRightOperand);
				setRightOperand(operand);
			}
			else 
			{
				IExpression operand = (IExpression)omr.acquireObject(mdoRightOperand);
				setRightOperand(operand);
			}
		}
	}

	/**
	 * Creates a new ITextOperand object with the specified Root Object.
	 * 
	 * @param omr
	 *            The OMR adapter used to load objects from the OMR root.
	 * @param mdo
	 *            The Root object that contains the expression.
	 * @return The ITextOperand object created from the FeatureMap.
	 * @throws MdException
	 *             Thrown when a requested property could not be set.
	 * @throws RemoteException
	 *             Thrown when a connection to a server has failed.
	 */
	protected ITextOperand createNewTextOperand(OMRAdapter omr, Root mdo) throws MdException, RemoteException
	{
		// An operand already in the model under this FQID is reused. A new one is created and
		// loaded only when none exists, which avoids duplicate objects for one metadata object.
		ITextOperand operand = (ITextOperand) getModel().getObject(mdo.getFQID());
		if (operand == null)
		{
			IQuery parent = m_parent.getParentQuery();
			operand = getModel().getObjectFactory().createSQLTextOperand(mdo.getFQID(), parent);
			operand.loadFromOMR(omr);
		}
		
		return operand;
	}
	
	/**
	 * Creates a new ICaseStatement object with the specified Root Object.
	 * 
	 * @param omr
	 *            The OMR adapter used to load objects from the OMR root.
	 * @param mdo
	 *            The Root Object used to create the new  ICaseStatement.
	 * @return The ICaseStatement created from the Root Object.
	 * @throws MdException
	 *             Thrown when a requested property could not be set.
	 * @throws RemoteException
	 *             Thrown when a connection to a server has failed.
	 */
	protected ICaseStatement createNewCaseStatement(OMRAdapter omr, Root mdo) throws MdException, RemoteException
	{
		ICaseStatement expression = (ICaseStatement) getModel().getObject(mdo.getFQID());
		if (expression == null)
		{
			expression = getModel().getObjectFactory().createSQLCaseStatement(mdo.getFQID(), m_parent.getParentQuery());
			expression.loadFromOMR(omr);
		}
		
		return expression;
	}
	
	/**
	 * Creates a new Sub-Query with the specified Query Table.
	 * 
	 * @param omr
	 *            The OMR adapter used to load objects from the OMR root.
	 * @param mdoQueryTable
	 *            The Query Table that contains the sub-query.
	 * @return The ISubquery object created from the mdoQueryTable.
	 * @throws MdException
	 *             Thrown when a requested property could not be set.
	 * @throws RemoteException
	 *             Thrown when a connection to a server has failed.
	 */
	protected ISubquery createNewSubquery(OMRAdapter omr, QueryTable mdoQueryTable) throws MdException, RemoteException
	{
		ISubquery subquery = null;
		// Every target classifier map is scanned. When several Selects have the SUBQUERY role, the
		// last one wins, and null is returned when none has it.
		List lTargetCMs = mdoQueryTable.getTargetClassifierMaps();
		for (int i=0; i<lTargetCMs.size(); ++i)
		{
			Root mdoObject = (Root)lTargetCMs.get(i);
			String sMetadataType = mdoObject.getCMetadataType();
			if (sMetadataType.equalsIgnoreCase("Select")) //$NON-NLS-1$
			{
				Select mdoSelect = (Select)mdoObject;
				String sRole = mdoSelect.getTransformRole();
				if (sRole.equalsIgnoreCase("SUBQUERY")) //$NON-NLS-1$
				{
					subquery = (ISubquery) getModel().getObject(mdoSelect.getFQID());
					if (subquery == null)
					{
						subquery = getModel().getObjectFactory().createSQLSubquery(mdoSelect.getFQID());
						
						// [Subquery] must be attached to the model
						IQuery parent = m_parent.getParentQuery();
						subquery.setParentQuery(parent);
						ISQLTransform model = parent.getTransformModel();
						subquery.setTransformModel(model);
						
						subquery.loadFromOMR(omr);
					}
				}
			}
		}
		return subquery;
	}
	
	///////////////////////////////////////
	// Constants used with fireNotifyEvent
	///////////////////////////////////////
	/**
	 * Constant used with fireNotifyEvent to indicate that a sub-query has
	 * been added to the BooleanExpression.
	 */
	protected static final int SUBQUERY_ADDED_TO_EXPRESSION = 31;
	/**
	 * Constant used with fireNotifyEvent to indicate that a sub-query has
	 * been removed from the BooleanExpression.
	 */
	protected static final int SUBQUERY_REMOVED_FROM_EXPRESSION = 32;
	
	private ISQLBooleanExpressionContainer m_parent;
}
