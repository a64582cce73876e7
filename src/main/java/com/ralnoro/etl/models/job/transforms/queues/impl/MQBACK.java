package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQBACK: backs out the unit of work.
 */
public class MQBACK extends MQROOT
{
	public MQBACK(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	/**
	 * Written after the exit label, so a failure is reported without jumping back to it.
	 */
	public void generateSASCode()
	{
		List list = new ArrayList();
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		buildFunctionCall(list);
		addFailWithReason("MQBACK failed. Reason code:", SASVAR_REASON_CODE, false);
	}
}
