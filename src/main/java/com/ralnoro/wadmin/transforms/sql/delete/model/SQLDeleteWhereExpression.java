/*
 * Represents one condition of an SQL delete WHERE clause whose operands come from OMR substitution
 * variables. Loading records every variable's FQID and picks the left and right operand objects by
 * marker. Each operand is then built according to its metadata type: a FeatureMap becomes a text
 * operand, a ClassifierMap with the CaseStatement role becomes an SQLDeleteCaseStatement, and
 * anything else is acquired from the adapter. Both factory helpers return an object already in the
 * model under the same FQID before creating one.
 */
package com.ralnoro.wadmin.transforms.sql.delete.model;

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

public class SQLDeleteWhereExpression extends BaseBooleanExpression
		 {

	public SQLDeleteWhereExpression(String sID, IModel model, SQLDeleteWhere parent) {
		super(sID, model);
	}
    
	/**
	 * Loads the left ([1]) and right ([2]) operands from the substitution variables of the feature map.
	 */
	protected void loadLeftAndRightOperandsFromOMR(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException {
	
		
		// Clearing first makes a reload replace the recorded variable IDs rather than append to
		// them.
		m_lSubstituteVariablesIDs.clear();
		
		List lVariables = mdoFM.getSubstitutionVariables();
		Root mdoLeftOperand = null;
		Root mdoRightOperand = null;
		for (int i = 0; i < lVariables.size(); i++) {
			Variable mdoVariable = (Variable) lVariables.get(i);
			// Every variable is recorded, including those whose marker is neither operand marker.
			m_lSubstituteVariablesIDs.add(mdoVariable.getFQID());
			String marker = mdoVariable.getMarker();
			// Markers match ignoring case, and if several variables share a marker, the last one
			// wins.
			if (marker.equalsIgnoreCase("[1]"))
				mdoLeftOperand = mdoVariable.getAssociatedObject();
			else
            if (marker.equalsIgnoreCase("[2]"))
				mdoRightOperand = mdoVariable.getAssociatedObject();
		}

		// Without a "[1]" variable the current left operand is left as it is.
		if (mdoLeftOperand != null) {
			String sType = mdoLeftOperand.getCMetadataType();
			if (sType.equalsIgnoreCase("FeatureMap")) {
				ITextOperand operand = createNewTextOperand(omr, mdoLeftOperand);
				setLeftOperand(operand);
			} else {
                // The role is checked only for ClassifierMaps. ClassifierMaps with any other role
                // fall through to the generic acquire below.
                if ((sType.equalsIgnoreCase("ClassifierMap")) && 
                    (((ClassifierMap)mdoLeftOperand).getTransformRole().equalsIgnoreCase("CaseStatement")))
				{
					ICaseStatement operand = createNewCaseStatement(omr, mdoLeftOperand);
					setLeftOperand(operand);
                } else {
					IExpression operand = (IExpression)omr.acquireObject(mdoLeftOperand);
					setLeftOperand(operand);
                }
			}
		}

		// Resolved the same way as the left operand, and likewise left unchanged when there is no
		// "[2]" variable.
		if (mdoRightOperand != null) {
			String sType = mdoRightOperand.getCMetadataType();
			if (sType.equalsIgnoreCase("FeatureMap")) {
				ITextOperand operand = createNewTextOperand(omr, mdoRightOperand);
				setRightOperand(operand);
			} else {
                if ((sType.equalsIgnoreCase("ClassifierMap")) &&
                    (((ClassifierMap)mdoRightOperand).getTransformRole().equalsIgnoreCase("CaseStatement")))
				{
					ICaseStatement operand = createNewCaseStatement(omr, mdoRightOperand);
					setRightOperand(operand);
                } else {
                    IExpression operand = (IExpression)omr.acquireObject(mdoRightOperand);
                    setRightOperand(operand);
				}
			}
		}
    	
    }
	
    protected ITextOperand createNewTextOperand(OMRAdapter omr, Root mdo) throws MdException, RemoteException {
        ITextOperand operand = (ITextOperand)getModel().getObject(mdo.getFQID());
        if (operand == null) {
            operand = getModel().getObjectFactory().createTextOperand(mdo.getFQID());
            operand.loadFromOMR(omr);
        }	
        return operand;
    	
    }
    
    protected ICaseStatement createNewCaseStatement(OMRAdapter omr, Root mdo) throws MdException, RemoteException {
    	ICaseStatement expression = (ICaseStatement)getModel().getObject(mdo.getFQID());
    	if (expression == null) {
    		expression = new SQLDeleteCaseStatement(mdo.getFQID(), getModel());
    		// Only a newly created case statement is loaded from OMR.
    		expression.loadFromOMR(omr);
    	}
    	return expression;
    }

}
