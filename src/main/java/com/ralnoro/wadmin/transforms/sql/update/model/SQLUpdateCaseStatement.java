package com.ralnoro.wadmin.transforms.sql.update.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.transforms.sql.impl.CaseStatement;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;

public class SQLUpdateCaseStatement extends CaseStatement {

	/**
	 * Constructs an instance with the supplied id.
	 * 
	 * @param sID ID of the repository object
	 * @param model data job model in which the new object resides
	 */
	public SQLUpdateCaseStatement(String sID, IModel model) {
		super(sID, model, null);
	}
	
	/**
	 * Returns the operand already registered in the model under this metadata object's id, so one
	 * metadata object maps to one operand; only an operand not yet in the model is created and
	 * loaded from the OMR.
	 */
	protected ITextOperand createTextOperand(OMRAdapter omr, Root mdo) throws MdException, RemoteException 
	   {
	       ITextOperand operand = (ITextOperand) getModel().getObject(mdo.getFQID());
	       
	       if (operand == null)
	       {
	    	   operand = getModel().getObjectFactory().createTextOperand(mdo.getFQID());
	           operand.loadFromOMR(omr);
	       }
	       return operand;
	   	}
}
