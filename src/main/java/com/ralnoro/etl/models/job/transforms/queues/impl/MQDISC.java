package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQDISC: disconnects from the queue manager.
 */
public class MQDISC extends MQROOT
{
	public MQDISC(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	/**
	 * Disconnects only a made connection. Written after the exit label, so a failure is reported without jumping back to it.
	 */
	public void generateSASCode()
	{
		m_cg.addSourceCode("if " + SASVAR_CONNECTION_HANDLE + " > 0 then \ndo;\n");
		m_cg.indent();
		List list = new ArrayList();
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		buildFunctionCall(list);
		addFailWithReason("MQDISC failed. Reason code:", SASVAR_REASON_CODE, false);
		m_cg.unIndent();
		m_cg.addSourceCode("end;\n");
	}
}
