/*
 * Builds the put-message options on MQPO from one OPTIONS parameter, a SYNCPOINT switch taken from
 * isSyncPointOn and three further switches that start off, and then the transform input is read.
 * Assignment generation merges the user's OPTIONS text with the switched-on options, as the
 * get-message options do.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * CALL MQPMO: the put-message options used by MQPUT.
 */
public class MQPMO extends MQPO
{
	public static final String OPTIONS = "OPTIONS";

	public static final String SYNCPOINT = "SYNCPOINT";
	/**
	 * The string values, not the field names, are the m_hmOptions keys: NEW_MSG_ID and
	 * NEW_CORREL_ID.
	 */
	public static final String NEW_MSGID = "NEW_MSG_ID";
	public static final String NEW_CORRELID = "NEW_CORREL_ID";
	public static final String LOGICAL_ORDER = "LOGICAL_ORDER";

	private String m_sOptionsValue;

	public MQPMO(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
		m_sHandle = SASVAR_PUTMESSAGEOPTIONS_HANDLE;
		addParameter(OPTIONS, true, 200);
		m_hmOptions.put(SYNCPOINT, new Boolean(isSyncPointOn()));
		m_hmOptions.put(NEW_MSGID, Boolean.FALSE);
		m_hmOptions.put(NEW_CORRELID, Boolean.FALSE);
		m_hmOptions.put(LOGICAL_ORDER, Boolean.FALSE);
		readFromTransformationInput();
	}

	/**
	 * The switched-on options are added to the OPTIONS value.
	 */
	public void generateAssignmentStatements()
	{
		// Caching the user's value stops a repeated call from joining the options onto an already
		// merged OPTIONS value.
		if (m_sOptionsValue == null)
			m_sOptionsValue = getParameterValue(OPTIONS);
		String sOptions = getValuesForOptionsParameter();
		if (m_sOptionsValue.length() > 0 && sOptions.length() > 0)
			sOptions = m_sOptionsValue + "," + sOptions;
		else if (sOptions.length() == 0)
			sOptions = m_sOptionsValue;
		if (sOptions.length() > 0)
			setValue(OPTIONS, sOptions);
		super.generateAssignmentStatements();
	}
}
