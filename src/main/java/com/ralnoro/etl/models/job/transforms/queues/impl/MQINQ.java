package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQINQ: reads the current depth of the open queue and writes it to the log,
 * when the transform's option MQINQ is YES.
 */
public class MQINQ extends MQROOT
{
	protected static final String MQINQ_KEY = "MQINQ";
	protected static final String SASVAR_SELECTORS = "etls_selectors";
	protected static final String SASVAR_CURDEPTH = "etls_curdepth";

	public MQINQ(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	public boolean isOn()
	{
		Object oValue = m_hmUserInput.get(MQINQ_KEY);
		return oValue != null && YES.equalsIgnoreCase(oValue.toString());
	}

	public void generateLengthStatements()
	{
		addLengthStatement(SASVAR_SELECTORS, false, "200");
		addLengthStatement(SASVAR_CURDEPTH, true, NUM_LEN_EIGHT);
	}

	public void generateAssignmentStatements()
	{
		assignVariable(SASVAR_SELECTORS, "CURDEPTH", true);
	}

	/**
	 * CALL MQINQ(hconn, hobj, selectors, compcode, reason, curdepth). A failure is reported
	 * without jumping to the exit label, since the inquiry is also written after it.
	 */
	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(getObjectHandle());
		list.add(SASVAR_SELECTORS);
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		list.add(SASVAR_CURDEPTH);
		buildFunctionCall(list);
		addFailWithReason("MQINQ failed. Reason code:", SASVAR_REASON_CODE, false);
		m_cg.genPutStatement("Current queue depth:", "NOTE:", SASVAR_CURDEPTH, false);
	}
}
