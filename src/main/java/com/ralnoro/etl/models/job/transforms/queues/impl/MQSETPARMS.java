package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQSETPARMS: fills the data handle, through the map, with the message to put:
 * the text message of macro variable etls_msg, a file chunk in etls_msgbuf, or the
 * message columns of the current row.
 */
public class MQSETPARMS extends MQROOT
{
	protected static final String SASVAR_TEXT_MESSAGE = "etls_msg";
	protected static final String SASVAR_FILE_BUFFER = "etls_msgbuf";

	/** The message columns, each a String[] {name, descriptor}; null for text or file messages. */
	private List m_lColumns;
	private boolean m_bFileWrite = false;
	private boolean m_bQuoteCols = false;

	public MQSETPARMS(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	public void addMessageDescriptor()
	{
		m_lColumns = null;
		m_bFileWrite = false;
	}

	public void addDescriptor(List listMessageColumns)
	{
		m_lColumns = listMessageColumns;
	}

	public void addDescriptorForFileWrite()
	{
		m_bFileWrite = true;
	}

	public void setQuoteCols(boolean bQuoteCols)
	{
		m_bQuoteCols = bQuoteCols;
	}

	public void generateLengthStatements()
	{
		if (m_lColumns == null && !m_bFileWrite)
		{
			String sLength = (String) m_hmUserInput.get(EMQ_MESSAGE_LENGTH);
			addLengthStatement(SASVAR_TEXT_MESSAGE, false, sLength == null || sLength.trim().length() == 0 ? "200" : sLength.trim());
		}
	}

	public void generateAssignmentStatements()
	{
		if (m_lColumns == null && !m_bFileWrite)
			assignVariable(SASVAR_TEXT_MESSAGE, "symget('" + SASVAR_TEXT_MESSAGE + "')");
	}

	/**
	 * CALL MQSETPARMS(hdata, hmap, rc, variable, ...), then the failure check.
	 */
	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_DATADESCRIPTOR_HANDLE);
		list.add(SASVAR_MAPDESCRIPTOR_HANDLE);
		list.add(SASVAR_RETURN_CODE);
		if (m_lColumns != null)
		{
			for (int i = 0; i < m_lColumns.size(); i++)
			{
				String sName = ((String[]) m_lColumns.get(i))[0];
				list.add(m_bQuoteCols ? DBMSNamesUtil.getQuotedString(sName, false) : sName);
			}
		}
		else
			list.add(m_bFileWrite ? SASVAR_FILE_BUFFER : SASVAR_TEXT_MESSAGE);
		buildFunctionCall(list);
		addFailWithReason("MQSETPARMS failed. Reason code:");
	}
}
