package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQGET: gets the next message from the open queue into the internal buffer.
 */
public class MQGET extends MQROOT
{
	public MQGET(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	public void generateLengthStatements()
	{
		addLengthStatement(SASVAR_RCV_MSG_LENGTH, true, NUM_LEN_EIGHT);
	}

	public void generateAssignmentStatements()
	{
		assignVariable(SASVAR_RCV_MSG_LENGTH, "0");
	}

	/**
	 * CALL MQGET(hconn, hobj, hmd, hgmo, msglen, compcode, reason). No message left on the queue
	 * (reason 2033) ends the reading at the exit label; any other reason is a failure.
	 */
	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(getObjectHandle());
		list.add(SASVAR_MESSAGEDESCRIPTOR_HANDLE);
		list.add(SASVAR_GETMESSAGEOPTIONS_HANDLE);
		list.add(SASVAR_RCV_MSG_LENGTH);
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		buildFunctionCall(list);
		m_cg.addSourceCode("if " + SASVAR_REASON_CODE + " = 2033 then\n");
		m_cg.indent();
		addExitLine();
		m_cg.unIndent();
		addFailWithReason("MQGET failed. Reason code:", SASVAR_REASON_CODE);
	}
}
