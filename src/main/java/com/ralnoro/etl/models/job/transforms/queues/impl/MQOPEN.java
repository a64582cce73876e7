/*
 * Generates the MQOPEN call on the MQPO base. The constructor registers seven open options, all
 * off, so the OPTIONS statement holds only those switched on later. Assignment generation emits
 * just that statement, and length generation emits nothing. The call passes the connection,
 * object-descriptor, options and object-handle variables, followed by the completion and reason
 * codes.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * CALL MQOPEN: opens the queue named by the object descriptor with the options switched on.
 */
public class MQOPEN extends MQPO
{
	/**
	 * Option names used as keys of m_hmOptions.
	 */
	public static final String INPUT_SHARED = "INPUT_SHARED";
	public static final String INPUT_EXCLUSIVE = "INPUT_EXCLUSIVE";
	public static final String BROWSE = "BROWSE";
	public static final String OUTPUT = "OUTPUT";
	public static final String INQUIRE = "INQUIRE";
	public static final String SET = "SET";
	public static final String FAIL_IF_QUIESCING = "FAIL_IF_QUIESCING";

	public MQOPEN(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
		m_hmOptions.put(INPUT_SHARED, Boolean.FALSE);
		m_hmOptions.put(INPUT_EXCLUSIVE, Boolean.FALSE);
		m_hmOptions.put(BROWSE, Boolean.FALSE);
		m_hmOptions.put(OUTPUT, Boolean.FALSE);
		m_hmOptions.put(INQUIRE, Boolean.FALSE);
		m_hmOptions.put(SET, Boolean.FALSE);
		m_hmOptions.put(FAIL_IF_QUIESCING, Boolean.FALSE);
	}

	/**
	 * Overridden empty, so this call writes no length statements.
	 */
	public void generateLengthStatements()
	{
	}

	public void generateAssignmentStatements()
	{
		generateOptionsStatement();
	}

	/**
	 * CALL MQOPEN(hconn, hod, options, hobj, compcode, reason), then the failure check.
	 */
	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_CONNECTION_HANDLE);
		list.add(SASVAR_OBJECTDESCRIPTOR_HANDLE);
		list.add(SASVAR_OPTIONS);
		// Fourth argument, between the options and the completion code; getObjectHandle supplies
		// the same variable that MQPUT and MQINQ pass as their object argument.
		list.add(getObjectHandle());
		list.add(SASVAR_COMPLETION_CODE);
		list.add(SASVAR_REASON_CODE);
		buildFunctionCall(list);
		// Reason 2085 first gets its own error line; then addFailWithReason writes the general
		// failure check.
		m_cg.addSourceCode("if " + SASVAR_REASON_CODE + " = 2085 then\n");
		m_cg.indent();
		m_cg.genPutStatement(MQROOT_REASONCODE2085_Error_txt, "ERROR%QUOTE(:)");
		m_cg.unIndent();
		addFailWithReason("MQOPEN failed. Reason code:", SASVAR_REASON_CODE);
	}
}
