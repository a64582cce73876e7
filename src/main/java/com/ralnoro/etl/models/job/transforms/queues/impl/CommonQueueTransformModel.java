/*
 * Keeps the settings of a queue transform's message: its kind (text, table or file), length, text,
 * macro variable and file name. It persists them under the MESSAGE property set and turns them
 * into inputs for generated code. Whether the instance reads or writes decides where the queue is
 * found: a reader looks in its data sources, a writer in its targets. loadOptions gathers the
 * message settings, the queue and manager names and the non-null prompt values into a new map,
 * which getOptions returns, so loadOptions must run first or the map is empty. MSMQ prompt values
 * come in separately through setMSMQPromptValuesToModel and are kept as flags and trimmed strings.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IMessageQueue;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base of the message queue reader and writer transforms (WebSphere MQ and MSMQ).
 * It holds the message settings (text, table or file message, length, text, macro
 * variable, file), the message option prompts of the subclass's template, and the
 * option map the code generators read.
 */
public abstract class CommonQueueTransformModel extends AbstractDataTransform
{
	/**
	 * The three message kinds, stored in m_iMessageType and saved as their decimal text, so
	 * loadFromOMR maps a saved "1" back to TABLE_MESSAGE only while these values stay as they are.
	 */
	public static final int TEXT_MESSAGE = 0;
	public static final int TABLE_MESSAGE = 1;
	public static final int FILE_MESSAGE = 2;

	/**
	 * Names under which loadFromOMR and saveToOMR keep the message settings; both use the same
	 * names, so renaming one here changes where saved values are looked for.
	 */
	private static final String PROPERTY_SET = "MESSAGE";
	private static final String PROPERTY_MESSAGE_TYPE = "MessageType";
	private static final String PROPERTY_MESSAGE_LENGTH = "MessageLength";
	private static final String PROPERTY_TEXT_MESSAGE = "TextMessage";
	private static final String PROPERTY_MACRO_VARIABLE = "MacroVariable";
	private static final String PROPERTY_FILE_NAME = "FileName";

	/**
	 * These starting values match the defaults loadFromOMR passes for each property: a text
	 * message of length 200 with an empty text.
	 */
	private int m_iMessageType = TEXT_MESSAGE;
	private int m_iMessageLength = 200;
	private String m_sTextMessage = "";
	private String m_sMacroVariable = MQROOT.MACROVAR_QUEUE_MESSAGE_STRING;
	private String m_sFileName = "";

	/**
	 * Neither field is read or written by loadFromOMR or saveToOMR; m_bReader decides which side
	 * getMessageQueue searches and which code textMessageToMacroVariable writes.
	 */
	private String m_sMQSystem = "";
	private boolean m_bReader = false;

	/** The options the WebSphere MQ code generators read, built by loadOptions. */
	private HashMap m_hmOptions = new HashMap();

	// MSMQ prompt values, set by setMSMQPromptValuesToModel
	private boolean m_bTransaction = false;
	private boolean m_bDebug = false;
	private boolean m_bQueueProperties = false;
	/**
	 * An empty string means unset: isMapStoreDefined and isDepth only test the length.
	 */
	private String m_sMapStore = "";
	private String m_sDepth = "";
	private String m_sOpenMode = "";
	private String m_sOpenAttr = "";

	public CommonQueueTransformModel(String sID, IModel model)
	{
		super(sID, model);
	}

	/**
	 * The message option prompts, from the subclass's template.
	 */
	protected abstract IPromptModel createMessageOptionModel()
		throws RemoteException, MdException, ServiceException,
		ServerConnectionException, ParserConfigurationException,
		FileNotFoundException, SAXException, IOException;

	/**
	 * Hands option model creation to the subclass, so each transform supplies the prompts of its
	 * own template.
	 */
	protected IPromptModel createOptionModel()
		throws IOException, ParserConfigurationException, SAXException,
		FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		return createMessageOptionModel();
	}

	/**
	 * Returns an empty array instead of null when there is no option model, so loadOptions can
	 * loop over the result directly.
	 */
	public IPromptDefinitionValue[] getPromptDefinitionValues()
		throws IOException, ParserConfigurationException, SAXException,
		ServerConnectionException, ServiceException, MdException
	{
		IPromptModel optionModel = getOptionModel();
		if (optionModel == null)
			return new IPromptDefinitionValue[0];
		return optionModel.getPromptDefinitionValues();
	}

	public void setMQSystem(String sMQSystem)
	{
		m_sMQSystem = sMQSystem;
	}

	public String getMQSystem()
	{
		return m_sMQSystem;
	}

	public void setReader(boolean bReader)
	{
		m_bReader = bReader;
	}

	public boolean isReader()
	{
		return m_bReader;
	}

	/**
	 * Only a real change marks the model changed. There is no range check: a value of 3 makes
	 * isTextMessage, isTableMessage and isFileMessage all false.
	 */
	public void setMessageType(int iMessageType)
	{
		if (m_iMessageType != iMessageType)
		{
			m_iMessageType = iMessageType;
			setChanged(true);
		}
	}

	public int getMessageType()
	{
		return m_iMessageType;
	}

	public boolean isTextMessage()
	{
		return m_iMessageType == TEXT_MESSAGE;
	}

	public boolean isTableMessage()
	{
		return m_iMessageType == TABLE_MESSAGE;
	}

	public boolean isFileMessage()
	{
		return m_iMessageType == FILE_MESSAGE;
	}

	public void setMessageLength(int iMessageLength)
	{
		if (m_iMessageLength != iMessageLength)
		{
			m_iMessageLength = iMessageLength;
			setChanged(true);
		}
	}

	public int getMessageLength()
	{
		return m_iMessageLength;
	}

	/**
	 * Null is stored as "". Unlike the int setters, the model is marked changed even when the
	 * value is the same.
	 */
	public void setTextMessage(String sTextMessage)
	{
		m_sTextMessage = sTextMessage == null ? "" : sTextMessage;
		setChanged(true);
	}

	public String getTextMessage()
	{
		return m_sTextMessage;
	}

	public void setMacroVariable(String sMacroVariable)
	{
		m_sMacroVariable = sMacroVariable == null ? "" : sMacroVariable;
		setChanged(true);
	}

	public String getMacroVariable()
	{
		return m_sMacroVariable;
	}

	public void setFileName(String sFileName)
	{
		m_sFileName = sFileName == null ? "" : sFileName;
		setChanged(true);
	}

	public String getFileName()
	{
		return m_sFileName;
	}

	/**
	 * The queue: the reader's source, the writer's target.
	 */
	public IMessageQueue getMessageQueue()
	{
		// Returns the first IMessageQueue in array order, or null when the array is null or holds
		// no queue.
		IDataObject[] dataObjects = isReader() ? getDataSources() : getDataTargets();
		for (int i = 0; dataObjects != null && i < dataObjects.length; i++)
		{
			if (dataObjects[i] instanceof IMessageQueue)
				return (IMessageQueue) dataObjects[i];
		}
		return null;
	}

	/** The table a writer sends, or null. */
	public IPhysicalTable getSourceTable()
	{
		return firstTable(getDataSources());
	}

	/** The table a reader fills, or null. */
	public IPhysicalTable getTargetTable()
	{
		return firstTable(getDataTargets());
	}

	/**
	 * Shared by getSourceTable and getTargetTable. It returns the first IPhysicalTable in array
	 * order, or null for a null array or no match.
	 */
	private static IPhysicalTable firstTable(IDataObject[] dataObjects)
	{
		for (int i = 0; dataObjects != null && i < dataObjects.length; i++)
		{
			if (dataObjects[i] instanceof IPhysicalTable)
				return (IPhysicalTable) dataObjects[i];
		}
		return null;
	}

	/**
	 * The fields of a table message: one String[] {name, map descriptor} per column,
	 * "CHAR,,length" for character columns and "DOUBLE" for numeric ones.
	 */
	public List buildMessageColumnsList(IColumn[] columns)
	{
		// columns must not be null; an empty array gives an empty list. Example: a character
		// column NAME of length 20 gives {"NAME", "CHAR,,20"}, and a column of any other type
		// gives {name, "DOUBLE"}.
		List list = new ArrayList();
		for (int i = 0; i < columns.length; i++)
		{
			String sDescriptor = columns[i].getType() == IColumn.TYPE_CHARACTER
				? "CHAR,," + columns[i].getLength() : "DOUBLE";
			list.add(new String[] { columns[i].getName(), sDescriptor });
		}
		return list;
	}

	/**
	 * Builds the option map of the WebSphere MQ code generators: the message settings,
	 * the queue and its manager, and each message option prompt by name.
	 */
	public void loadOptions()
	{
		// The map is built locally and assigned only at the end, so getOptions keeps returning the
		// previous map until this one is complete.
		HashMap hmOptions = new HashMap();
		// The three kind flags are stored as Boolean and the other settings as String; for
		// example, a length of 200 is stored as "200".
		hmOptions.put("etls_text", Boolean.valueOf(isTextMessage()));
		hmOptions.put("etls_table", Boolean.valueOf(isTableMessage()));
		hmOptions.put("etls_file", Boolean.valueOf(isFileMessage()));
		hmOptions.put(MQROOT.EMQ_MESSAGE_LENGTH, String.valueOf(getMessageLength()));
		hmOptions.put(MQROOT.EMQ_TEXT_MESSAGE, getTextMessage());
		hmOptions.put(MQROOT.EMQ_MACROVARIABLE, getMacroVariable());
		hmOptions.put(MQROOT.EMQ_FILENAME, getFileName());
		// The queue and manager names are added only when a queue is found; otherwise those keys
		// are absent.
		IMessageQueue queue = getMessageQueue();
		if (queue != null)
		{
			hmOptions.put(MQROOT.EMQ_QUEUENAME, queue.getMessageQueueName());
			hmOptions.put(MQROOT.EMQ_QUEUEMANAGERNAME, queue.getMQManagerName());
		}
		try
		{
			// Prompt values are added after the message settings, so a prompt with the same name
			// as one of those keys overwrites it. Prompts whose value is null are skipped.
			IPromptDefinitionValue[] values = getPromptDefinitionValues();
			for (int i = 0; i < values.length; i++)
			{
				if (values[i].getValue() != null)
					hmOptions.put(values[i].getName(), values[i].getValue().toString());
			}
		}
		catch (Exception e)
		{
			// The options then hold the message settings only; the code shows the defaults.
			e.printStackTrace();
		}
		m_hmOptions = hmOptions;
	}

	public HashMap getOptions()
	{
		return m_hmOptions;
	}

	/**
	 * Takes the MSMQ prompt values (upper-cased prompt names) the MSMQ code generators read.
	 */
	public void setMSMQPromptValuesToModel(HashMap hmPromptValues)
	{
		// hmPromptValues must not be null. A missing key gives false for a flag and "" for a
		// string.
		m_bTransaction = isYes(hmPromptValues.get(MSMQQueueCodegen.TRANSACTION));
		m_bDebug = isYes(hmPromptValues.get(MSMQQueueCodegen.DEBUG));
		m_bQueueProperties = isYes(hmPromptValues.get(MSMQQueueCodegen.QUEUEPROP));
		m_sMapStore = valueOf(hmPromptValues.get(MSMQQueueCodegen.MAPSTORE));
		m_sDepth = valueOf(hmPromptValues.get(MSMQQueueCodegen.DEPTH));
		m_sOpenMode = valueOf(hmPromptValues.get(MSMQQueueCodegen.OPENMODE));
		m_sOpenAttr = valueOf(hmPromptValues.get(MSMQQueueCodegen.OPENATTR));
	}

	private static boolean isYes(Object oValue)
	{
		// Only "YES" or "TRUE" count, in any letter case, and the value is not trimmed: " yes"
		// with a leading space gives false.
		return oValue != null && ("YES".equalsIgnoreCase(oValue.toString()) || "TRUE".equalsIgnoreCase(oValue.toString()));
	}

	private static String valueOf(Object oValue)
	{
		return oValue == null ? "" : oValue.toString().trim();
	}

	public boolean isTransaction()
	{
		return m_bTransaction;
	}

	public boolean isDebug()
	{
		return m_bDebug;
	}

	public boolean isQueuePropertiesTurnedOn()
	{
		return m_bQueueProperties;
	}

	public boolean isMapStoreDefined()
	{
		return m_sMapStore.length() > 0;
	}

	public String getMapStore()
	{
		return m_sMapStore;
	}

	public boolean isDepth()
	{
		return m_sDepth.length() > 0;
	}

	public String getDepth()
	{
		return m_sDepth;
	}

	public String getOpenMode()
	{
		return m_sOpenMode;
	}

	public String getOpenAttr()
	{
		return m_sOpenAttr;
	}

	public void textMessageToMacroVariable(ICodeSegment codeSegment)
	{
		textMessageToMacroVariable(this, codeSegment);
	}

	/**
	 * A writer puts its text message in macro variable etls_msg; a reader makes its
	 * macro variable global, so the message read stays available to the rest of the job.
	 */
	public static void textMessageToMacroVariable(CommonQueueTransformModel model, ICodeSegment codeSegment)
	{
		// A reader with an empty macro variable writes nothing. A writer always writes its text;
		// for the text Hello it writes %let etls_msg=%nrstr(Hello);, where %nrstr masks macro
		// characters in the text.
		if (model.isReader())
		{
			if (model.getMacroVariable().length() > 0)
				codeSegment.addSourceCode("%global ").addSourceCode(model.getMacroVariable()).addSourceCode(";\n");
		}
		else
		{
			codeSegment.addSourceCode("%let etls_msg=%nrstr(").addSourceCode(model.getTextMessage()).addSourceCode(");\n");
		}
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);
		// The superclass state is loaded first. Integer.parseInt throws NumberFormatException if a
		// stored type or length is not a decimal integer.
		m_iMessageType = Integer.parseInt(loadPropertyFromOMR(omr, PROPERTY_SET, PROPERTY_MESSAGE_TYPE, String.valueOf(TEXT_MESSAGE), 2));
		m_iMessageLength = Integer.parseInt(loadPropertyFromOMR(omr, PROPERTY_SET, PROPERTY_MESSAGE_LENGTH, "200", 2));
		m_sTextMessage = loadPropertyFromOMR(omr, PROPERTY_SET, PROPERTY_TEXT_MESSAGE, "", 2);
		m_sMacroVariable = loadPropertyFromOMR(omr, PROPERTY_SET, PROPERTY_MACRO_VARIABLE, MQROOT.MACROVAR_QUEUE_MESSAGE_STRING, 2);
		m_sFileName = loadPropertyFromOMR(omr, PROPERTY_SET, PROPERTY_FILE_NAME, "", 2);
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.saveToOMR(omr);
		// The ints are saved as decimal text, the form that loadFromOMR parses back, under the
		// same MESSAGE set and property names it reads.
		savePropertyToOMR(omr, PROPERTY_SET, PROPERTY_MESSAGE_TYPE, PROPERTY_MESSAGE_TYPE, PROPERTY_MESSAGE_TYPE, String.valueOf(m_iMessageType), 4, 2);
		savePropertyToOMR(omr, PROPERTY_SET, PROPERTY_MESSAGE_LENGTH, PROPERTY_MESSAGE_LENGTH, PROPERTY_MESSAGE_LENGTH, String.valueOf(m_iMessageLength), 4, 2);
		savePropertyToOMR(omr, PROPERTY_SET, PROPERTY_TEXT_MESSAGE, PROPERTY_TEXT_MESSAGE, PROPERTY_TEXT_MESSAGE, m_sTextMessage, 12, 2);
		savePropertyToOMR(omr, PROPERTY_SET, PROPERTY_MACRO_VARIABLE, PROPERTY_MACRO_VARIABLE, PROPERTY_MACRO_VARIABLE, m_sMacroVariable, 12, 2);
		savePropertyToOMR(omr, PROPERTY_SET, PROPERTY_FILE_NAME, PROPERTY_FILE_NAME, PROPERTY_FILE_NAME, m_sFileName, 12, 2);
	}
}
