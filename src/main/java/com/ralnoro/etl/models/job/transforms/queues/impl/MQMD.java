/*
 * Sets up the message-descriptor object on the MQPO base: it points the handle at the
 * message-descriptor variable and registers sixteen descriptor fields as parameters. Eight are
 * registered with true and a length (REPORT 200, FORMAT 8, PERSISTENCE 32, and 48 for the id and
 * reply-to fields), and the other eight with false and no length.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * CALL MQMD: the message descriptor. Its version suffix keeps the variables of
 * several descriptors in one step apart (etls_CORRELID2, etls_parms2...).
 */
public class MQMD extends MQPO
{
	/**
	 * Field names passed to addParameter; each string equals its constant's name.
	 */
	public static final String REPORT = "REPORT";
	public static final String MSGTYPE = "MSGTYPE";
	public static final String EXPIRY = "EXPIRY";
	public static final String FEEDBACK = "FEEDBACK";
	public static final String ENCODING = "ENCODING";
	public static final String CCSID = "CCSID";
	public static final String FORMAT = "FORMAT";
	public static final String PRIORITY = "PRIORITY";
	public static final String PERSISTENCE = "PERSISTENCE";
	public static final String MSGID = "MSGID";
	public static final String CORRELID = "CORRELID";
	public static final String REPLYTOQ = "REPLYTOQ";
	public static final String REPLYTOQMGR = "REPLYTOQMGR";
	public static final String GROUPID = "GROUPID";
	public static final String MSGSEQNUMBER = "MSGSEQNUMBER";
	public static final String MSGFLAGS = "MSGFLAGS";

	public MQMD(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
		// Assigned after super, so it replaces whatever handle the base constructor left.
		m_sHandle = SASVAR_MESSAGEDESCRIPTOR_HANDLE;
		addParameter(REPORT, true, 200);
		addParameter(MSGTYPE, false);
		addParameter(EXPIRY, false);
		addParameter(FEEDBACK, false);
		addParameter(ENCODING, false);
		addParameter(CCSID, false);
		addParameter(FORMAT, true, 8);
		addParameter(PRIORITY, false);
		addParameter(PERSISTENCE, true, 32);
		addParameter(MSGID, true, 48);
		addParameter(CORRELID, true, 48);
		addParameter(REPLYTOQ, true, 48);
		addParameter(REPLYTOQMGR, true, 48);
		addParameter(GROUPID, true, 48);
		addParameter(MSGSEQNUMBER, false);
		addParameter(MSGFLAGS, false);
	}
}
