package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQPUT: puts the message in the data handle on the open queue.
 */
public class MQPUT extends MQROOT
{
	public MQPUT(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	public void generateLengthStatements()
	{
	}

	public void generateAssignmentStatements()
	{
	}

	/**
	 * CALL MQPUT(hconn, hobj, hmd, hpmo, hdata, compcode, reason), then the failure check.
	 */
	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(getObjectHandle());
		list.add(SASVAR_MESSAGEDESCRIPTOR_HANDLE);
		list.add(SASVAR_PUTMESSAGEOPTIONS_HANDLE);
		list.add(SASVAR_DATADESCRIPTOR_HANDLE);
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		buildFunctionCall(list);
		addFailWithReason("MQPUT failed. Reason code:", SASVAR_REASON_CODE);
	}
}
