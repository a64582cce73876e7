/*
 * Registers the OPTIONS, MATCHOPTIONS and WAITINTERVAL parameters on the MQPO base, sets the
 * SYNCPOINT switch from isSyncPointOn and then reads the transform input. When assignments are
 * generated, the user's OPTIONS text and the switched-on options are joined into one
 * comma-separated OPTIONS value before the base class writes the statements.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * CALL MQGMO: the get-message options used by MQGET.
 */
public class MQGMO extends MQPO
{
	public static final String OPTIONS = "OPTIONS";
	public static final String MATCHOPTIONS = "MATCHOPTIONS";
	public static final String WAITINTERVAL = "WAITINTERVAL";

	/**
	 * Option names; of these the constructor puts only SYNCPOINT into m_hmOptions.
	 */
	public static final String SYNCPOINT = "SYNCPOINT";
	public static final String BROWSE_FIRST = "BROWSE_FIRST";
	public static final String BROWSE_NEXT = "BROWSE_NEXT";
	public static final String BROWSE_MSG_UNDER_CURSOR = "BROWSE_MSG_UNDER_CURSOR";
	public static final String MSG_UNDER_CURSOR = "MSG_UNDER_CURSOR";
	public static final String LOGICAL_ORDER = "LOGICAL_ORDER";
	public static final String COMPLETE_MSG = "COMPLETE_MSG";
	public static final String ALL_MSGS_AVAILABLE = "ALL_MSGS_AVAILABLE";

	/**
	 * The OPTIONS value before the switched-on options were added to it.
	 */
	private String m_sOptionsValue;

	public MQGMO(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
		m_sHandle = SASVAR_GETMESSAGEOPTIONS_HANDLE;
		addParameter(OPTIONS, true, 200);
		addParameter(MATCHOPTIONS, true, 200);
		addParameter(WAITINTERVAL, false);
		m_hmOptions.put(SYNCPOINT, new Boolean(isSyncPointOn()));
		// Called last, once every parameter and the SYNCPOINT switch are registered.
		readFromTransformationInput();
	}

	/**
	 * The switched-on options (syncpoint) are added to the OPTIONS value.
	 */
	public void generateAssignmentStatements()
	{
		// The user's value is captured on the first call only, so a later call starts from it and
		// not from the value that setValue has already merged.
		if (m_sOptionsValue == null)
			m_sOptionsValue = getParameterValue(OPTIONS);
		String sOptions = getValuesForOptionsParameter();
		// For example, user text "A" with switched-on "B" gives "A,B"; empty user text gives "B";
		// no switched-on options gives "A"; both empty leaves OPTIONS unset.
		if (m_sOptionsValue.length() > 0 && sOptions.length() > 0)
			sOptions = m_sOptionsValue + "," + sOptions;
		else if (sOptions.length() == 0)
			sOptions = m_sOptionsValue;
		if (sOptions.length() > 0)
			setValue(OPTIONS, sOptions);
		super.generateAssignmentStatements();
	}
}
