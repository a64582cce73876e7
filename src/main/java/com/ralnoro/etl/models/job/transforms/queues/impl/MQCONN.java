/*
 * Generates the SAS code that connects to a queue manager. It declares the connection handle,
 * completion code and reason code as numeric variables of length NUM_LEN_EIGHT, and the manager
 * name as a 48-character variable. It then assigns the manager name from the options and writes
 * the MQCONN call. After the call, the code logs a specific message for reason codes 2002, 2035,
 * 2058 and 2059, then adds the general failure handling on the reason code.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQCONN: connects to the queue manager named in the transform's options.
 */
public class MQCONN extends MQROOT
{
	protected static final String SASVAR_QUEUEMANAGER = "etls_qmgrname";

	public MQCONN(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	public void generateLengthStatements()
	{
		addLengthStatement(SASVAR_CONNECTION_HANDLE + " " + SASVAR_COMPLETION_CODE + " " + SASVAR_REASON_CODE, true, NUM_LEN_EIGHT);
		addLengthStatement(SASVAR_QUEUEMANAGER, false, "48");
	}

	public void generateAssignmentStatements()
	{
		String sQueueManager = getQueueManagerName();
		// A null manager name is assigned as an empty value, but the reason messages below still
		// format the raw name from getQueueManagerName.
		assignVariable(SASVAR_QUEUEMANAGER, sQueueManager == null ? "" : sQueueManager, true);
	}

	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_QUEUEMANAGER);
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		buildFunctionCall(list);

		String sQueueManager = getQueueManagerName();
		addReasonMessage("2002", MQLog.formatString(MQROOT_REASONCODE2002_Error_fmt_txt, sQueueManager));
		addReasonMessage("2035", MQROOT_REASONCODE2035_Error_txt);
		addReasonMessage("2058", MQLog.formatString(MQROOT_REASONCODE2058_Error_fmt_txt, sQueueManager));
		addReasonMessage("2059", MQLog.formatString(MQROOT_REASONCODE2059_Error_fmt_txt, sQueueManager));
		addFailWithReason("MQCONN failed. " + MQLog.formatString(MQROOT_REASONCODEOTHER_Error_fmt_txt, sQueueManager) + " Reason code:", SASVAR_REASON_CODE);
	}

	/**
	 * Writes the explanation of a known reason code to the log when the call returns it.
	 */
	protected void addReasonMessage(String sReasonCode, String sMessage)
	{
		// Each check is a separate if with no else; for 2035 it writes an if that tests the reason
		// variable against 2035, followed by an indented put of the message with the ERROR prefix
		// argument.
		m_cg.addSourceCode("if " + SASVAR_REASON_CODE + " = " + sReasonCode + " then\n");
		m_cg.indent();
		m_cg.genPutStatement(sMessage, "ERROR%QUOTE(:)");
		m_cg.unIndent();
	}
}
