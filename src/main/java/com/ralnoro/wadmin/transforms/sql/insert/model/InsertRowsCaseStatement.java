/*
 * Builds case-statement text operands for insert-rows transforms, reusing the model's existing
 * object for a metadata ID, or else creating one and loading it from the repository.
 */
package com.ralnoro.wadmin.transforms.sql.insert.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.transforms.sql.impl.CaseStatement;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;

public class InsertRowsCaseStatement extends CaseStatement {
	public InsertRowsCaseStatement(String sid, IModel model) {
		super(sid, model, null);
	}

	protected ITextOperand createTextOperand(OMRAdapter omr, Root mdo)
			throws MdException, RemoteException {
		// Looking up by FQID first keeps one operand object per metadata ID instead of loading a
		// second copy.
		ITextOperand operand = (ITextOperand) getModel().getObject(mdo.getFQID());
		if (operand == null) {
			operand = getModel().getObjectFactory().createTextOperand(
					mdo.getFQID());
			operand.loadFromOMR(omr);
		}

		return operand;
	}
}
