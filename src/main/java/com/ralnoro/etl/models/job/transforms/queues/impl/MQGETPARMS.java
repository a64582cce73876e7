package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CALL MQGETPARMS: reads the fields of the message got by MQGET, through the map, into
 * variables: the text message into etls_read, a file chunk into etls_msgbuf, or the
 * message columns into etls_col1, etls_col2... which moveVarsToColumns copies to the columns.
 */
public class MQGETPARMS extends MQROOT
{
	protected static final String SASVAR_FILE_BUFFER = "etls_msgbuf";
	protected static final String SASVAR_COLUMN = "etls_col";

	/** The message columns, each a String[] {name, descriptor}; null for text or file reads. */
	private List m_lColumns;
	private boolean m_bFileRead = false;
	private boolean m_bQuoteCols = false;

	public MQGETPARMS(ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		super(cgReq, bQueueWriter, hmUserInput);
	}

	public void addDescriptor(List listMessageColumns)
	{
		m_lColumns = listMessageColumns;
	}

	public void addDescriptorForFileRead()
	{
		m_bFileRead = true;
	}

	public void setQuoteCols(boolean bQuoteCols)
	{
		m_bQuoteCols = bQuoteCols;
	}

	public void generateLengthStatements()
	{
		if (m_lColumns != null)
		{
			for (int i = 0; i < m_lColumns.size(); i++)
			{
				String sDescriptor = ((String[]) m_lColumns.get(i))[1];
				if (sDescriptor.toUpperCase().startsWith("CHAR"))
					addLengthStatement(SASVAR_COLUMN + (i + 1), false, sDescriptor.substring(sDescriptor.lastIndexOf(',') + 1).trim());
				else
					addLengthStatement(SASVAR_COLUMN + (i + 1), true, NUM_LEN_EIGHT);
			}
		}
		else if (!m_bFileRead)
		{
			String sLength = (String) m_hmUserInput.get(EMQ_MESSAGE_LENGTH);
			addLengthStatement(SASVAR_MESSAGE_READ, false, sLength == null || sLength.trim().length() == 0 ? "200" : sLength.trim());
		}
	}

	public void generateAssignmentStatements()
	{
	}

	/**
	 * CALL MQGETPARMS(hmap, rc, variable, ...), then the failure check.
	 */
	public void generateFunctionCall()
	{
		List list = new ArrayList();
		list.add(SASVAR_MAPDESCRIPTOR_HANDLE);
		list.add(SASVAR_RETURN_CODE);
		if (m_lColumns != null)
			for (int i = 0; i < m_lColumns.size(); i++)
				list.add(SASVAR_COLUMN + (i + 1));
		else
			list.add(m_bFileRead ? SASVAR_FILE_BUFFER : SASVAR_MESSAGE_READ);
		buildFunctionCall(list);
		addFailWithReason("MQGETPARMS failed. Reason code:");
	}

	/**
	 * Copies the values read into the message columns.
	 */
	public void moveVarsToColumns()
	{
		if (m_lColumns == null)
			return;
		for (int i = 0; i < m_lColumns.size(); i++)
		{
			String sName = ((String[]) m_lColumns.get(i))[0];
			assignVariable(m_bQuoteCols ? DBMSNamesUtil.getQuotedString(sName, false) : sName, SASVAR_COLUMN + (i + 1));
		}
	}
}
