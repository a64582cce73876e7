package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQMAP: the map describing the message buffer, one descriptor per field
 * ("CHAR,,length" for text, "DOUBLE" for numbers).
 */
public class MQMAP extends MQROOT
{
	protected static final String SASVAR_DESCRIPTOR = "etls_desc";

	private List m_lDescriptors = new ArrayList();

	public MQMAP(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	/**
	 * One character field as long as the message length of the transform's options.
	 */
	public void setDescriptors()
	{
		m_lDescriptors.clear();
		String sLength = (String) m_hmUserInput.get(EMQ_MESSAGE_LENGTH);
		m_lDescriptors.add(sLength == null || sLength.trim().length() == 0 ? "CHAR" : "CHAR,," + sLength.trim());
	}

	/**
	 * One field for each message column; each entry is a String[] {name, descriptor}.
	 */
	public void setDescriptors(List listMessageColumns)
	{
		m_lDescriptors.clear();
		for (int i = 0; i < listMessageColumns.size(); i++)
			m_lDescriptors.add(((String[]) listMessageColumns.get(i))[1]);
	}

	public void generateLengthStatements()
	{
		addLengthStatement(SASVAR_DESCRIPTOR, false, "200");
	}

	public void generateAssignmentStatements()
	{
		if (m_lDescriptors.size() == 1)
			assignVariable(SASVAR_DESCRIPTOR, (String) m_lDescriptors.get(0), true);
	}

	/**
	 * CALL MQMAP(hmap, rc, descriptor, ...), then the failure check.
	 */
	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_MAPDESCRIPTOR_HANDLE);
		list.add(SASVAR_RETURN_CODE);
		if (m_lDescriptors.size() == 1)
			list.add(SASVAR_DESCRIPTOR);
		else
			for (int i = 0; i < m_lDescriptors.size(); i++)
				list.add(QUOTE + m_lDescriptors.get(i) + QUOTE);
		buildFunctionCall(list);
		addFailWithReason("MQMAP failed. Reason code:");
	}
}
