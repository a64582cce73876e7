package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQCLOSE: closes the queue opened with the object handle.
 */
public class MQCLOSE extends MQROOT
{
	public MQCLOSE(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	/**
	 * Closes only a queue that was opened, and reports a failure without jumping to the exit
	 * label, since the close is also written after it.
	 */
	public void generateSASCode()
	{
		m_cg.addSourceCode("if " + getObjectHandle() + " > 0 then \ndo;\n");
		m_cg.indent();
		List list = new ArrayList();
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(getObjectHandle());
		list.add(QUOTE + "NONE" + QUOTE);
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		buildFunctionCall(list);
		addFailWithReason("MQCLOSE failed. Reason code:", SASVAR_REASON_CODE, false);
		m_cg.unIndent();
		m_cg.addSourceCode("end;\n");
	}
}
