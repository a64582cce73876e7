/*
 * Builds the object descriptor on MQPO: its handle variable and a single OBJECTNAME parameter of
 * length 48 holding the queue name.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * CALL MQOD: the object descriptor naming the queue to open.
 */
public class MQOD extends MQPO
{
	public MQOD(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
		m_sHandle = SASVAR_OBJECTDESCRIPTOR_HANDLE;
		addParameter(OBJECTNAME, true, 48);
		String sQueueName = getQueueName();
		// This keeps setValue from ever being given null.
		setValue(OBJECTNAME, sQueueName == null ? "" : sQueueName);
	}
}
