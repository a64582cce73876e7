/*
 * Generates SAS DATA step and macro source text for MQ API calls, appending every statement to the
 * shared code segment m_cg in the order the methods are called. A subclass's lowercase simple
 * class name becomes the routine in each generated call statement, and error checks emit if/do
 * blocks that set return code 8000, print the system message and jump to the etls_mqexit label.
 * Static helpers turn option maps into %let global macro variables, while freeHandles and the
 * syncpoint methods create MQCLOSE, MQDISC, MQBACK and MQCMIT generators that write into the same
 * segment. addTags rewrites the whole buffer, so it only makes sense once generation is complete.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class handles implementation details,particular to the MQ Series interface
 * It provides functions for testing MQ Series function calls and writing error messages
 */
public class MQROOT
{
	// Error message text
	public static final String MQROOT_REASONCODE2002_Error_fmt_txt = "Reason Code 2002. Already connected to queue manager {0}.";
	/**
	 * Of these texts, the 2058 and 2059 ones hold a {0} placeholder, so they need formatting with
	 * a queue manager name before they are shown.
	 */
	public static final String MQROOT_REASONCODE2018_Error_txt = "Reason Code 2018. Connection handle is invalid. A connection handle that is created by an MQCONN call must be used within the same DATA step where it was created.";
	public static final String MQROOT_REASONCODE2035_Error_txt = "Reason Code 2035. User is not authorized to perform the attempted action. Verify that you are connecting to the correct queue and queue manager. Verify that you are authorized to connect to the queue manager. If error is reported to a client connecting to a queue manager, you might need to set the user ID under the MCA tab in the server connection channel definition properties to a user ID that has permission to access the queue manager on the server machine.";
	public static final String MQROOT_REASONCODE2058_Error_fmt_txt = "Reason Code 2058. Error in Queue Manager Name {0}. Check spelling and case of the queue manager name that is used in the application and is defined in the queue manager.";
	public static final String MQROOT_REASONCODE2059_Error_fmt_txt = "Reason Code 2059. Queue Manager {0} is not available. Restart the queue manager.";
	public static final String MQROOT_REASONCODE2085_Error_txt = "Reason Code 2085. Unknown Object Name. Check spelling and case of the queue name that is used in the application and is defined in the queue manager.";
	public static final String MQROOT_REASONCODEOTHER_Error_fmt_txt = "Please refer to Websphere MQ Application Programming Reference (http://www-306.ibm.com/software/integration/wmq/library/).";
	public static final String MQROOT_SystemMessage_Comment_notrans = "System Message";
	// Addition translatable messages
	public static final String MQROOT_Free_hod_txt_notrans = "Free object descriptor handle";
	/**
	 * The hod, hpmo, hmd and hmap texts label the guarded MQFREE blocks written by freeHandles and
	 * freeDataHandles.
	 */
	public static final String MQROOT_Free_hpmo_txt_notrans = "Free message options handle";
	public static final String MQROOT_Free_hmd_txt_notrans = "Free message descriptor handle";
	public static final String MQROOT_Free_hmap_txt_notrans = "Free map descriptor handle";
	public static final String MQROOT_LengthStmt_txt_notrans = "Length statement for parameters";
	public static final String MQROOT_MQSASDiff_txt_notrans = "MQ Server and the SAS Server are on different machines";
	public static final String MQROOT_OverrideTRANTAB_txt_notrans = "Override internal translation table TRANTAB";
	public static final String MQROOT_EnableMQSecure_txt_notrans = "Enable MQSecure product interface";
	public static final String MQROOT_Userid_txt_notrans = "Userid to whom this message is destined";
	public static final String MQROOT_Password_txt_notrans = "Password to whom this message is destined";
	public static final String MQROOT_TurnoffDataConv_txt_notrans = "Turn off data conversion when incoming message encoding does not match native encoding";
	public static final String MQROOT_DebugMode_txt_notrans = "Debug Mode";
	public static final String MQROOT_bits_txt_notrans = "bits within md.msgflags";
	public static final String MQROOT_bittestmacro_txt_notrans = "bit test macros";
	public static final String MQROOT_commitrollback_txt_notrans = "Commit if there are no errors.  Otherwise Rollback";
	public static final String MQROOT_LengthParms_txt_notrans = "length for parameters and options";
	/**
	 * The separator and API call texts form the NOTE banner written by addPutStatmentsForAPICall
	 * ahead of each debug echo.
	 */
	public static final String MQROOT_LineSeparator_txt_notrans = "----------------------------------------------------------";
	public static final String MQROOT_APICall_txt_notrans = "MQSeries API Call ";

	/**
	 * The constructor does not assign this field, so it stays null unless a subclass sets it.
	 */
	protected CommonQueueTransformModel m_CommonQueueTransformModel; //  transform model for this instance
	/**
	 * All generated text goes into this segment in call order; the MQ generators created in this
	 * class are handed the same segment, and addTags reads and replaces its whole buffer.
	 */
	protected com.ralnoro.etl.models.job.ICodeSegment m_cg; // instance of ICodeSegment model class

	// Data filed by user in the transform wizard
	protected boolean m_bQueueWriter; // if this is up the transform is a writer or a reader
	/**
	 * Holds queue names, the ETLS_MQDEBUG_KEY and MQGMO.SYNCPOINT entries as Strings, and
	 * etls_text, etls_table and etls_file as Booleans; the map is passed on to every generator
	 * created here.
	 */
	protected HashMap m_hmUserInput; // This is a hashMap of the option/value pairs set by the transform wizard
	/**
	 * Appended to etls_hobj by getObjectHandle: the empty default gives plain etls_hobj, while a
	 * suffix of "2" gives etls_hobj2.
	 */
	protected String m_ObjectHandleVersion = ""; // For each MQOPEN function call create a new MQ Object Handle

	protected static final String EMQ_MESSAGE_LENGTH = "etls_message_length";
	protected static final String EMQ_TEXT_MESSAGE = "etls_text_message";

	protected static final String EMQ_FILENAME = "etls_filename";
	protected static final String EMQ_MACROVARIABLE = "etls_macroname";
	protected static final String EMQ_HEADERDIRECTORY = "etls_directory";

	/**
	 * Keys into m_hmUserInput for the queue and queue manager names returned by the two getters
	 * below.
	 */
	protected static final String EMQ_QUEUENAME = "etls_queuename";
	protected static final String EMQ_QUEUEMANAGERNAME = "etls_queuemanagername";

	// These are SAS Macro variables that are referred to by the code in com.ralnoro.etl.models.job.transforms.queues.impl
	protected static final String SASVAR_CONNECTION_HANDLE = "etls_hconn";
	protected static final String SASVAR_OBJECT_HANDLE = "etls_hobj";
	protected static final String SASVAR_OPTIONS = "etls_options";
	protected static final String SASVAR_PARAMETERS = "etls_parms";
	protected static final String SASVAR_COMPLETION_CODE = "etls_compcode";
	protected static final String SASVAR_REASON_CODE = "etls_qrc";
	/**
	 * SASVAR_REASON_CODE and SASVAR_RETURN_CODE both name etls_qrc, so checks built with either
	 * one test the same variable.
	 */
	protected static final String SASVAR_RETURN_CODE = "etls_qrc";
	protected static final String SASVAR_ETLS_MESSAGE = "etls_qmessage";
	protected static final String SASVAR_OBJECTDESCRIPTOR_HANDLE = "etls_hod";
	protected static final String SASVAR_MESSAGEDESCRIPTOR_HANDLE = "etls_hmd";
	protected static final String SASVAR_PUTMESSAGEOPTIONS_HANDLE = "etls_hpmo";
	protected static final String SASVAR_DATADESCRIPTOR_HANDLE = "etls_hdata"; //Data Descriptor handle for 5.1 messages
	protected static final String SASVAR_GETMESSAGEOPTIONS_HANDLE = "etls_hgmo";
	protected static final String SASVAR_MAPDESCRIPTOR_HANDLE = "etls_hmap";
	protected static final String SASVAR_LENGTHOFRECEIVEDMESSAGE = "etls_rcvmsglen"; //Received Message length
	protected static final String SASVAR_GENERATE_ACTION = "etls_gen_";
	protected static final String SASVAR_SET_ACTION = "etls_set";
	protected static final String SASVAR_INQ_ACTION = "etls_inq";
	protected static final String SASVAR_RETURNCODE = "etls_rc";

	protected static final String ACTION_GEN = "GEN";
	protected static final String ACTION_SET = "SET";
	protected static final String ACTION_INQ = "INQ";

	// Other SAS Macro Variables
	protected static final String SASVAR_BUFFSIZE = "etls_buffsize";
	protected static final String SASVAR_OBJECTNAME = "etls_objectname";
	protected static final String OBJECTNAME = "OBJECTNAME";

	// Exit Token for DATA Step
	protected static final String EXIT_TOKEN = "etls_mqexit";

	// User selected Options map to SAS Macro Variables

	protected static final String SASVAR_MESSAGE_READ = "etls_read";

	// Macro variable for the data string passed back from MQ series
	protected static final String MACROVAR_QUEUE_MESSAGE_STRING = "etls_qms";

	// Data members that are referred to by the code in com.ralnoro.etl.models.job.transforms.queues.impl
	// These correspond to user input options on the transform wizard
	protected static final String SASVAR_RCV_MSG_LENGTH = "etls_rcv_msg_len";
	protected static final String MQMODEL = "MQMODEL";
	protected static final String LIMIT_READ = "LIMIT_READ";
	protected static final String CGEN_FORMATS = "CGEN_FORMATS";
	/**
	 * ETLS_MQDEBUG_KEY is the option key that is tested for YES; ETLS_MQDEBUG is the macro
	 * variable that setMQGlobalVariables sets to 1 and beginDebug tests.
	 */
	protected static final String ETLS_MQDEBUG_KEY = "ETLS_MQDEBUG";
	protected static final String ETLS_MQDEBUG = "etls_mqdebug";
	// SAS Macro variable used to turn syncpoint on and off
	protected static final String ETLS_CMITFLAG = "etls_commit";

	// Data members that conform to the Websphere MQ Names and are passed in the options string
	// to set SAS Global macro variables.
	protected static final String MQSASTBL = "MQSASTBL";
	/**
	 * These constants double as option keys and as the names of the %let variables that
	 * setMQGlobalVariables writes.
	 */
	protected static final String MQSASCNV = "MQSASCNV";
	protected static final String MQSECURE = "MQSECURE";
	protected static final String MQSIGNEE = "MQSIGNEE";
	protected static final String MQENCRYPTID = "MQENCRYPTID";
	protected static final String MQDECRYPTPW = "MQDECRYPTPW";
	protected static final String MQDEBUG = "MQDECRYPTPW";
	protected static final String MQFREEDATA = "MQFREEDATA";
	protected static final String MQVARLENREAD = "MQVARLENREAD";

	// Boolean values
	protected static final String YES = "YES";
	protected static final String NO = "NO";
	protected static final String TRUE = "TRUE";
	protected static final String FALSE = "FALSE";
	protected static final String CLIENT = "CLIENT";

	// Prefixes for names
	protected static final String PREFIX1 = "etls_";
	/**
	 * PREFIX1 is placed before each parameter name in generateLengthStatements, so a key "parm"
	 * becomes etls_parm.
	 */
	protected static final String PREFIX2 = "etls_i_";
	protected static final String PREFIX3 = "etls_s_";

	// Default length of parmcat statement for number types
	protected static final String NUM_LEN_EIGHT = "8";

	// Prefix for parameters and options
	protected static final String ETLS_PARM = "etls_parm";
	// Indicator used for SAS api call options
	protected static final String ON = "ON";

	// V5.1 bits
	protected static final String SEGMENT_ALLOW = "segment_allow";
	protected static final String SEGMENT = "segment";
	protected static final String LAST_SEGMENT = "last_segment";
	protected static final String GROUP = "group";
	protected static final String LAST_GROUP = "last_group";
	// V5.1 Bit mask macros
	protected static final String SEGMENT_ALLOW_MASK = "segment_allow_mask";
	protected static final String SEGMENT_MASK = "segment_mask";
	protected static final String LAST_SEGMENT_MASK = "last_segment_mask";
	protected static final String GROUP_MASK = "group_mask";
	protected static final String LAST_GROUP_MASK = "last_group_mask";

	// common characters
	protected static final String QUOTE = "\"";

	/**
	 * Only stores the arguments, so nothing is generated until a method is called, and
	 * m_ObjectHandleVersion keeps its empty default.
	 */
	public MQROOT(com.ralnoro.etl.models.job.ICodeSegment cgReq, boolean bQueueWriter, HashMap hmUserInput) throws MdException, RemoteException
	{
		// Instance of code generation model.
		m_cg = cgReq;

		// True if this transform is a queue writer
		m_bQueueWriter = bQueueWriter;

		// User input from the wizard pages
		m_hmUserInput = hmUserInput;
	}

	public String getQueueManagerName()
	{
		// Returns null when the wizard did not set the key, and throws ClassCastException if the
		// stored value is not a String.
		return (String) m_hmUserInput.get(EMQ_QUEUEMANAGERNAME);
	}

	public String getQueueName()
	{
		return (String) m_hmUserInput.get(EMQ_QUEUENAME);
	}

	protected void addFailCondition(String errorMessage)
	{
		// Tests etls_qrc by default.
		addFailCondition(errorMessage, SASVAR_RETURN_CODE);
	}

	protected void addFailCondition(String errorMessage, String sCode)
	{
		// Emits a block that fires only when sCode is non-zero: it sets return code 8000, stores
		// sysmsg() in etls_qmessage, prints it behind errorMessage as an ERROR line, then jumps to
		// etls_mqexit. With sCode etls_qrc the output begins "if etls_qrc ^= 0 then do;".
		m_cg.addSourceCode("if ");
		m_cg.addSourceCode(sCode);
		m_cg.addSourceCode(" ^= 0 then \ndo;\n");
		m_cg.indent();
		m_cg.genRCSetDSCall("8000", true);
		m_cg.addSourceCode(SASVAR_ETLS_MESSAGE);
		// The system message has to be captured before the put statement below so that the put can
		// print it.
		m_cg.addSourceCode(" = sysmsg();\n");
		m_cg.genPutStatement(errorMessage, "ERROR%QUOTE(:)", SASVAR_ETLS_MESSAGE, false);
		// The goto is written before end;, so the jump happens only inside the error branch.
		addExitLine();
		m_cg.unIndent().addSourceCode("end;\n");
	}

	/*
	 * This method is used to force return codes when errors are detected
	 */
	protected static void buildRcset(com.ralnoro.etl.models.job.ICodeSegment cgReq)
	{
		// Any non-zero rc becomes 8000 before %rcSet: an rc of 4 is raised to 8000, while 0 passes
		// through unchanged.
		cgReq.addSourceCode("if rc ne 0 then rc=8000;\n");
		cgReq.addSourceCode("%rcSet(rc);\n");
	}

	protected void buildFunctionCall(List list)
	{

		// Marks the offset in sb where the current output line begins, so the width test measures
		// only the text written since the last break.
		int iPreviousLength = 0;
		// Writes "call <classname>(a, b, ...);" and a blank line; when debug mode is on, a block
		// echoing each argument follows.
		addCall();
		openParenthesis();

		// Create an instance of a string buffer.  Check for the length of sb.
		// Adding a new line if > 80 length
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
		{
			if (i > 0)
			{
				sb.append(", ");
			}
			// The test runs after the separator and before the next argument, so a line may pass
			// 80 characters by one argument. For example, once 85 characters follow the last
			// break, a newline plus ten spaces is added and the next argument starts the new line.
			if (sb.toString().length() - iPreviousLength > 80)
			{
				sb.append("\n          ");
				iPreviousLength = sb.toString().length();

			}
			// Every list element must be a String, or the cast throws ClassCastException.
			sb.append((String) list.get(i));
		}
		m_cg.addSourceCode(sb);

		closeParenthesis();
		addCloseLine();
		addBlankLine();
		// Because the echo block follows the call, it prints the values the variables hold once
		// the call has returned.
		if (isDebugModeOn())
			addPutStatmentsForAPICall(list);
	}

	/**
	 * The banner NOTE lines are written before beginDebug, so they sit outside the &etls_mqdebug
	 * test. Each argument then becomes one put inside the block, so "etls_hconn" yields put 'NOTE:
	 * etls_hconn : ' etls_hconn;.
	 */
	private void addPutStatmentsForAPICall(List list)
	{
		StringBuffer sb = new StringBuffer();
		String sObject;
		String sClassName;
		String fullName = getClass().getName().toLowerCase();
		m_cg.genPutStatement(MQROOT_LineSeparator_txt_notrans, "NOTE:");
		// Get the classname without the package
		sClassName = fullName.substring(fullName.lastIndexOf(".") + 1);
		m_cg.genPutStatement(MQROOT_APICall_txt_notrans + sClassName, "NOTE:");
		for (int i = 0; i < list.size(); i++)
		{
			sb.append("put 'NOTE: ");
			sObject = (String) list.get(i);
			sb.append(sObject);
			sb.append(" : ' ");
			// The quoted label keeps the argument exactly as written, while the variable-list part
			// has its commas turned into spaces because put takes a space-separated list.
			sObject = sObject.replaceAll(",", " ");
			sb.append(sObject);
			sb.append(";\n");
		}
		beginDebug();
		m_cg.addSourceCode(sb);
		endDebug();
	}

	/**
	 * Emits "if &etls_mqdebug=1 then do;" and indents. Every call must be paired with endDebug,
	 * which writes the matching end; and restores the indent.
	 */
	protected void beginDebug()
	{
		m_cg.addSourceCode("\n");
		m_cg.addSourceCode("if &");
		m_cg.addSourceCode(ETLS_MQDEBUG);
		m_cg.addSourceCode("=1");
		m_cg.addSourceCode(" then \ndo;\n");
		m_cg.indent();
	}

	protected void endDebug()
	{
		m_cg.unIndent();
		m_cg.addSourceCode("end;\n");
		addBlankLine();
	}

	protected void addCall()
	{
		// For a subclass named MQCLOSE this writes "call mqclose".
		m_cg.addSourceCode("call ");
		m_cg.addSourceCode(getClassName());
	}

	protected String getClassName()
	{
		// Uses the runtime class, so a subclass's name is returned rather than MQROOT's; a class
		// in package ...impl named MQOPEN yields "mqopen". For a class with no package,
		// lastIndexOf returns -1, and the whole name is used.
		String fullName = getClass().getName().toLowerCase();
		return fullName.substring(fullName.lastIndexOf(".") + 1); // skip past the period
	}

	protected void quote(String sValue)
	{
		// sValue is written between double quotes exactly as given.
		m_cg.addSourceCode(QUOTE);
		m_cg.addSourceCode(sValue);
		m_cg.addSourceCode(QUOTE);
	}

	protected void openParenthesis()
	{
		m_cg.addSourceCode("(");
	}

	protected void closeParenthesis()
	{
		m_cg.addSourceCode(")");
	}

	protected void commaSpace()
	{
		m_cg.addSourceCode(", ");
	}

	protected void addBlankLine()
	{
		m_cg.addSourceCode("\n");
	}

	protected void addCloseLine()
	{
		m_cg.addSourceCode(";\n");
	}

	/*
	 * These methods are used to add code to the output buffer
	 */
	protected void addString(String sValue)
	{
		m_cg.addSourceCode(sValue);
	}

	protected void addLengthStatement(String sValue, boolean bNumeric, String sLength)
	{
		// When bNumeric is false, $ marks the variable as character: ("etls_qms", false, "200")
		// writes "length etls_qms $ 200;".
		m_cg.addSourceCode("length ");
		m_cg.addSourceCode(sValue);
		if (bNumeric == false)
			m_cg.addSourceCode(" $");
		m_cg.addSourceCode(" ");
		m_cg.addSourceCode(sLength);
		m_cg.addSourceCode(";\n");
	}

	protected void addRBComment(String sComment)
	{
		// Get the resource string for this comment
		String sComment2 = RB.getStringResource("MQROOT." + sComment + ".txt");
		m_cg.addCommentLine(sComment2);
	}

	public boolean isDebugModeOn()
	{
		boolean bDebugMode = false;
		String sDebug;
		// True only when the key is present and its value equals YES in any case, so "yes" counts
		// but "TRUE" does not. A null value throws NullPointerException at compareToIgnoreCase.
		if (m_hmUserInput.containsKey(ETLS_MQDEBUG_KEY))
		{
			sDebug = (String) m_hmUserInput.get(ETLS_MQDEBUG_KEY);
			if (sDebug.compareToIgnoreCase(YES) == 0)
			{
				bDebugMode = true;
			}
		}
		return bDebugMode;
	}

	/*
	* Code to handle creating macro variables for string literals
	*/
	public void assignMacroVariable(String sComment, String sVarName, String sVarValue, boolean bQuoteValue)
	{

		// Writes a blank line, an optional resource comment, then %let name=value;. With
		// bQuoteValue the quotes become part of the stored macro value: ("etls_x", "abc", true)
		// writes %let etls_x="abc";.
		addBlankLine();
		if (sComment != null)
			addRBComment(sComment);
		addString("%let ");
		addString(sVarName);
		addString("=");
		if (bQuoteValue)
		{
			addString(QUOTE);
		}
		addString(sVarValue);
		if (bQuoteValue)
		{
			addString(QUOTE);
		}
		addString(";\n");
	}

	/*
	 * Code to handle creating variables for string literals
	 */
	public void assignVariable(String sComment, String sVarName, String sVarValue, boolean bQuoteValue)
	{
		// Writes a DATA step assignment; unlike assignMacroVariable, it adds no blank line first.
		if (sComment != null)
			addRBComment(sComment);
		addString(sVarName);
		addString("=");
		if (bQuoteValue)
		{
			addString(QUOTE);
		}
		// Keeps the statement valid when there is no value: ("etls_rc", "", false) writes
		// etls_rc=0;, whereas ("etls_s", "", true) writes etls_s="";. A null sVarValue throws
		// NullPointerException here.
		if (sVarValue.length() == 0 && bQuoteValue == false)
		{
			addString("0"); //if variable not quoted and length is zero, init to 0
		}
		else
		{
			addString(sVarValue);
		}
		if (bQuoteValue)
		{
			addString(QUOTE);
		}
		addString(";\n");
	}

	public void assignVariable(String sVarName, String sVarValue, boolean bQuoteValue)
	{
		assignVariable(null, sVarName, sVarValue, bQuoteValue);
	}

	public void assignVariable(String sComment, String sVarName, String sVarValue)
	{
		// Defaults to unquoted, so an empty value is written as 0.
		assignVariable(sComment, sVarName, sVarValue, false);
	}

	public void assignVariable(String sVarName, String sVarValue)
	{
		assignVariable(null, sVarName, sVarValue);
	}

	protected void addExitLine()
	{
		// The generated DATA step needs an etls_mqexit label for this goto to resolve.
		addString("goto ");
		addString(EXIT_TOKEN);
		addString(";\n");
	}
	/*
	 * Code to handle freeing MQ handles
	 */
	protected void freeHandles() throws MdException, RemoteException
	{
		// Each generator writes into the same segment, so the close and disconnect calls come
		// before the descriptor handles are freed. The data handle etls_hdata is freed only by
		// freeDataHandles.
		MQCLOSE mqclose = new MQCLOSE(m_cg, m_bQueueWriter, m_hmUserInput);
		mqclose.generateSASCode();

		MQDISC mqdisc = new MQDISC(m_cg, m_bQueueWriter, m_hmUserInput);
		mqdisc.generateSASCode();

		addFreeHandle(SASVAR_OBJECTDESCRIPTOR_HANDLE, MQROOT_Free_hod_txt_notrans);
		addFreeHandle(SASVAR_PUTMESSAGEOPTIONS_HANDLE, MQROOT_Free_hpmo_txt_notrans);
		addFreeHandle(SASVAR_MESSAGEDESCRIPTOR_HANDLE, MQROOT_Free_hmd_txt_notrans);
		addFreeHandle(SASVAR_MAPDESCRIPTOR_HANDLE, MQROOT_Free_hmap_txt_notrans);
	}

	/*
	 * Code to handle freeing MQ handles related to 5.1 metadata messages
	 */
	protected void freeDataHandles(HashMap mqOptions) throws MdException, RemoteException
	{

		// Reads the mqOptions argument, not m_hmUserInput. If MQFREEDATA equals NO in any case,
		// nothing is written; any other value, or no entry, frees the hmd, hmap and hdata handles.
		if (mqOptions.containsKey(MQFREEDATA))
		{
			String sValue = (String) mqOptions.get(MQFREEDATA);
			if (sValue.compareToIgnoreCase(NO) == 0)
			{
				return;
			}
		}
		addFreeHandle(SASVAR_MESSAGEDESCRIPTOR_HANDLE, MQROOT_Free_hmd_txt_notrans);
		addFreeHandle(SASVAR_MAPDESCRIPTOR_HANDLE, MQROOT_Free_hmap_txt_notrans);
		addFreeHandle(SASVAR_DATADESCRIPTOR_HANDLE, "Free Data handle");
	}

	/*
	 * validate specified handle
	 */
	private void addFreeHandle(String sHandle, String sMessage)
	{
		// For etls_hod this writes "if etls_hod ^=0 then do;", the comment line, "CALL
		// MQFREE(etls_hod);" and "end;", so a handle that is still 0 is not freed.
		addString("if ");
		addString(sHandle);
		addString(" ^=0 then \ndo;\n");
		m_cg.indent();

		m_cg.addCommentLine(sMessage);
		addString("CALL MQFREE(");
		addString(sHandle);
		addString(");\n");
		m_cg.unIndent();

		addString("end;\n");

	}

	public boolean isTextOptionSelected()
	{
		// Unboxes the stored Boolean, so a missing etls_text entry causes a NullPointerException;
		// the two methods below behave the same way for etls_table and etls_file.
		return (Boolean) m_hmUserInput.get("etls_text");
	}

	public boolean isTableOptionSelected()
	{
		return (Boolean) m_hmUserInput.get("etls_table");
	}

	public boolean isFileOptionSelected()
	{
		return (Boolean) m_hmUserInput.get("etls_file");
	}

	protected void addFailWithReason(String errorMessage)
	{
		// Tests etls_qrc and exits on failure by default.
		addFailWithReason(errorMessage, SASVAR_RETURN_CODE, true);
	}

	protected void addFailWithReason(String errorMessage, String sCode)
	{
		addFailWithReason(errorMessage, sCode, true);
	}

	protected void addFailWithReason(String errorMessage, String sCode, boolean bAddExitLine)
	{
		// Unlike addFailCondition, this prints errorMessage inside a single-quoted literal, then
		// the reason code, then sysmsg() on its own put line. errorMessage must not contain a
		// single quote, since one would end the literal early.
		m_cg.addSourceCode("if ");
		m_cg.addSourceCode(sCode);
		m_cg.addSourceCode(" ^= 0 then \ndo;\n");
		m_cg.indent();

		m_cg.genRCSetDSCall("8000", true);

		m_cg.addSourceCode("put ").addSourceCode("\"ERROR%QUOTE(:)\" '").addSourceCode(errorMessage).addSourceCode("' ");
		// The printed value is always etls_qrc, even when sCode names another variable.
		m_cg.addSourceCode(SASVAR_REASON_CODE).addSourceCode(" ;\n");

		m_cg.addSourceCode(SASVAR_ETLS_MESSAGE).addSourceCode(" = sysmsg();\n");
		m_cg.addSourceCode("put ").addSourceCode(SASVAR_ETLS_MESSAGE).addSourceCode(" ;\n");

		// When bAddExitLine is false, the step continues past the block after it reports the
		// error.
		if (bAddExitLine)
		{
			addExitLine();
		}
		m_cg.unIndent();
		m_cg.addSourceCode("end;\n");

	}

	public String getObjectHandleVersion()
	{
		return m_ObjectHandleVersion;
	}

	public void setObjectHandleVersion(String objectHandleVersion)
	{
		m_ObjectHandleVersion = objectHandleVersion;
	}

	public String getObjectHandle()
	{
		// With version "2" this returns "etls_hobj2".
		return SASVAR_OBJECT_HANDLE + getObjectHandleVersion();
	}

	protected void generateLengthStatements(HashMap parms, String sVersion)
	{
		// Each map value is an ArrayList: [0] is a Boolean that includes the entry, [1] is an
		// initial value or null, [2] is a Boolean that is true for character variables, and [3] is
		// an Integer length. HashMap order decides where each parameter appears in the statement.
		Set set = parms.entrySet();
		Iterator it = set.iterator();
		Map.Entry e;
		int iCounter = 0;
		int iPreviousLength = 0;
		StringBuffer sbLengthStatement = new StringBuffer();
		StringBuffer sbInitializations = new StringBuffer();
		ArrayList list;
		String sParameter;

		while (it.hasNext())
		{
			e = (Map.Entry) it.next();
			list = (ArrayList) e.getValue();
			if ((Boolean) list.get(0))
			{ //length statement
				// Uses the same over-80 wrap rule as buildFunctionCall, checked before the next
				// name is added.
				if (sbLengthStatement.toString().length() - iPreviousLength > 80)
				{ // If over 80, newline
					sbLengthStatement.append("\n          ");
					iPreviousLength = sbLengthStatement.toString().length();
				}
				// The comment line goes straight to m_cg while the statement is still buffered, so
				// the comment ends up above the length statement.
				if (iCounter == 0)
				{
					m_cg.addCommentLine(MQROOT_LengthStmt_txt_notrans);
					sbLengthStatement.append("length");
				}
				iCounter++;
				sbLengthStatement.append(" ");
				// Key "parm" with sVersion "1" gives the name parm1, which is written as
				// etls_parm1.
				sParameter = (String) e.getKey() + sVersion;
				//list entry 2 determines whether this a string or a number
				if ((Boolean) list.get(2))
				{
					//save the variable initialization
					sbInitializations.append(PREFIX1);
					sbInitializations.append(sParameter);
					if (list.get(1) != null)
					{
						sbInitializations.append("=");
						sbInitializations.append(QUOTE); //open quote
						sbInitializations.append((String) list.get(1));
						sbInitializations.append(QUOTE); //close quote
						sbInitializations.append(";\n");
					}
					else
						sbInitializations.append("=\"\";\n"); // no value, so use empty..

					sbLengthStatement.append(PREFIX1);
					sbLengthStatement.append(sParameter);
					sbLengthStatement.append(" $ "); // $ defines as string

					// For character variables a length of 48 gives "etls_parm1 $ 48", while a
					// length of 0 or less leaves "etls_parm1 $ " with no length.
					if (((Integer) list.get(3)).intValue() > 0)
					{
						sbLengthStatement.append(((Integer) list.get(3)).toString());
					}
				}
				else
				{ // this is numeric
					sbInitializations.append(PREFIX1);
					sbInitializations.append(sParameter);
					if (list.get(1) != null)
					{
						sbInitializations.append("=");
						sbInitializations.append((String) list.get(1));
						sbInitializations.append(";\n");
					}
					else
						sbInitializations.append("=0;\n");

					sbLengthStatement.append(PREFIX1);
					sbLengthStatement.append(sParameter);

					// Numeric variables fall back to a length of 8 when [3] is 0 or less.
					if (((Integer) list.get(3)).intValue() > 0)
					{
						sbLengthStatement.append(" ");
						sbLengthStatement.append(((Integer) list.get(3)).toString());
					}
					else
						sbLengthStatement.append(" " + NUM_LEN_EIGHT); // default numeric to length 8
				}
			}
		} // end while

		m_cg.addSourceCode(sbLengthStatement.toString());

		// When no entry is included the buffer is empty, so nothing is written and no semicolon is
		// added. Two included entries, one character of length 48 and one numeric of length 0,
		// produce "length etls_a1 $ 48 etls_b1 8;".
		if (sbLengthStatement.toString().length() > 0)
		{ // add the final ; for the length statement
			addCloseLine();
		}

	}

	public static void setDefaultMacroOptions(HashMap mqOptions)
	{

		// Changes the caller's map, filling MSGTYPE and CORRELID only when they are absent, so
		// values that are already set are kept.
		if (mqOptions.containsKey(MQMD.MSGTYPE) == false)
		{
			mqOptions.put(MQMD.MSGTYPE, "8");
		}
		if (mqOptions.containsKey(MQMD.CORRELID) == false)
		{
			mqOptions.put(MQMD.CORRELID, "");
		}
		return;

	}

	/*
	 * Process MQ options to set the SAS global macro variables
	 */

	public static void setMQGlobalVariables(com.ralnoro.etl.models.job.ICodeSegment cgReq, HashMap mqOptions)
	{

		String sValue;
		String sSyncPoint;

		// Each recognised key becomes a %let global macro variable with its value written unquoted
		// and as given; absent keys write nothing.
		if (mqOptions.containsKey(MQMODEL))
		{
			sValue = (String) mqOptions.get(MQMODEL);
			// Only CLIENT in any case produces output, and the value written is always upper-case
			// CLIENT.
			if (sValue.compareToIgnoreCase(CLIENT) == 0)
			{
				cgReq.addSourceCode("\n");
				cgReq.addCommentLine(MQROOT_MQSASDiff_txt_notrans);
				cgReq.addSourceCode("%let ");
				cgReq.addSourceCode(MQMODEL);
				cgReq.addSourceCode("=");
				cgReq.addSourceCode(CLIENT);
				cgReq.addSourceCode(";\n");
			}
		}
		if (mqOptions.containsKey(MQSASTBL))
		{
			cgReq.addSourceCode("\n");
			cgReq.addCommentLine(MQROOT_OverrideTRANTAB_txt_notrans);
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(MQSASTBL);
			cgReq.addSourceCode("=");
			cgReq.addSourceCode((String) mqOptions.get(MQSASTBL));
			cgReq.addSourceCode(";\n");
		}

		if (mqOptions.containsKey(MQSECURE))
		{
			cgReq.addSourceCode("\n");
			cgReq.addCommentLine(MQROOT_EnableMQSecure_txt_notrans);
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(MQSECURE);
			cgReq.addSourceCode("=");
			cgReq.addSourceCode((String) mqOptions.get(MQSECURE));
			cgReq.addSourceCode(";\n");
		}
		// Unlike its neighbours, this entry writes no blank line and no comment first.
		if (mqOptions.containsKey(MQSIGNEE))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(MQSIGNEE);
			cgReq.addSourceCode("=");
			cgReq.addSourceCode((String) mqOptions.get(MQSIGNEE));
			cgReq.addSourceCode(";\n");
		}
		if (mqOptions.containsKey(MQENCRYPTID))
		{
			cgReq.addSourceCode("\n");
			cgReq.addCommentLine(MQROOT_Userid_txt_notrans);
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(MQENCRYPTID);
			cgReq.addSourceCode("=");
			cgReq.addSourceCode((String) mqOptions.get(MQENCRYPTID));
			cgReq.addSourceCode(";\n");
		}
		if (mqOptions.containsKey(MQDECRYPTPW))
		{
			cgReq.addSourceCode("\n");
			cgReq.addCommentLine(MQROOT_Password_txt_notrans);
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(MQDECRYPTPW);
			cgReq.addSourceCode("=");
			cgReq.addSourceCode((String) mqOptions.get(MQDECRYPTPW));
			cgReq.addSourceCode(";\n");
		}

		// Applies the same YES test as isSyncPointOn, but to the mqOptions argument; when it
		// passes, etls_commit is set to 1.
		if (mqOptions.containsKey(MQGMO.SYNCPOINT))
		{
			sSyncPoint = (String) mqOptions.get(MQGMO.SYNCPOINT);
			if (sSyncPoint.compareToIgnoreCase(YES) == 0)
			{
				cgReq.addSourceCode("\n");
				cgReq.addCommentLine("Flag to control commit and rollback");
				cgReq.addSourceCode("%let ");
				cgReq.addSourceCode(ETLS_CMITFLAG);
				cgReq.addSourceCode("=1;\n");
			}
		}
		if (mqOptions.containsKey(MQSASCNV))
		{
			sValue = (String) mqOptions.get(MQSASCNV);
			// NO or FALSE in any case turns MQSASCNV OFF, and any other value writes nothing.
			if (sValue.compareToIgnoreCase(NO) == 0 || sValue.compareToIgnoreCase(FALSE) == 0)
			{
				cgReq.addCommentLine(MQROOT_TurnoffDataConv_txt_notrans);
				cgReq.addSourceCode("%let ");
				cgReq.addSourceCode(MQSASCNV);
				cgReq.addSourceCode("=OFF");
				cgReq.addSourceCode(";\n");
			}
		}

		if (mqOptions.containsKey(ETLS_MQDEBUG_KEY) && mqOptions.containsKey(ETLS_MQDEBUG_KEY))
		{
			String sDebug = (String) mqOptions.get(ETLS_MQDEBUG_KEY);
			// Sets the etls_mqdebug variable that the blocks from beginDebug test.
			if (sDebug.compareToIgnoreCase(YES) == 0)
			{
				cgReq.addSourceCode("\n");
				cgReq.addCommentLine(MQROOT_DebugMode_txt_notrans);
				cgReq.addSourceCode("%let ");
				cgReq.addSourceCode(ETLS_MQDEBUG);
				cgReq.addSourceCode("=1;\n");
			}
		}
	}

	public void generateRetainStatement()
	{
		addBlankLine();
		// retain keeps these handle values from one DATA step iteration to the next; it lists
		// plain etls_hobj, without the version suffix that getObjectHandle adds.
		m_cg.addCommentLine("retain handles");
		m_cg.addSourceCode("retain ");
		m_cg.addSourceCode(SASVAR_CONNECTION_HANDLE);
		m_cg.addSourceCode(" ");
		m_cg.addSourceCode(SASVAR_OBJECT_HANDLE);
		m_cg.addSourceCode(" ");
		m_cg.addSourceCode(SASVAR_MESSAGEDESCRIPTOR_HANDLE);
		m_cg.addSourceCode(" ");
		m_cg.addSourceCode(SASVAR_PUTMESSAGEOPTIONS_HANDLE);
		m_cg.addSourceCode(" ");
		m_cg.addSourceCode(SASVAR_DATADESCRIPTOR_HANDLE);
		addCloseLine();
	}

	/*
	 * This method sets the macro variables used to set bits within the MsgFlags
	 */
	public static void setV51SendMacroVars(com.ralnoro.etl.models.job.ICodeSegment cgReq, HashMap mqOptions)
	{

		// Each of the five bits takes the option value when it is present and otherwise a default
		// of 1, 2, 4, 8 or 16; blanks around "=" are trimmed by %let.
		cgReq.addCommentLine(MQROOT_bits_txt_notrans);
		String sKey;

		sKey = SEGMENT_ALLOW;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("=1;\n");
		}

		sKey = SEGMENT;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("=2;\n");
		}

		sKey = LAST_SEGMENT;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("=4;\n");
		}

		sKey = GROUP;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("=8;\n");
		}

		sKey = LAST_GROUP;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("=16;\n");
		}
	} //end setV51SendMacroVars

	/**
	 * method to set Macro Bit Vars used to read V51 Messages
	 *
	 * @param cgReq code segment that receives the generated code
	 * @param mqOptions option/value pairs that may override the default masks
	 */
	public static void setV51ReceiveMacroVars(com.ralnoro.etl.models.job.ICodeSegment cgReq, HashMap mqOptions)
	{

		// Each mask takes the option value when it is present and otherwise a default bit literal.
		cgReq.addCommentLine(MQROOT_bittestmacro_txt_notrans);
		String sKey;

		
		sKey = SEGMENT_ALLOW_MASK;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("='.......1'b;\n");
		}

		sKey = SEGMENT_MASK;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("='......1.'b;\n");
		}

		sKey = LAST_SEGMENT_MASK;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("='.....1..'b;\n");
		}

		sKey = GROUP_MASK;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("='....1...'b;\n");
		}

		sKey = LAST_GROUP_MASK;
		if (mqOptions.containsKey(sKey))
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode(" = ");
			cgReq.addSourceCode((String) mqOptions.get(sKey));
			cgReq.addSourceCode(";\n");
		}
		else
		{
			cgReq.addSourceCode("%let ");
			cgReq.addSourceCode(sKey);
			cgReq.addSourceCode("='...1....'b;\n");
		}
	}

	public boolean isSyncPointOn()
	{
		String sSyncPoint;
		// True only for a String value equal to YES in any case; a missing key gives false.
		if (m_hmUserInput.containsKey(MQGMO.SYNCPOINT))
		{
			sSyncPoint = (String) m_hmUserInput.get(MQGMO.SYNCPOINT);
			if (sSyncPoint.compareToIgnoreCase(YES) == 0)
			{
				return true;
			}
		}
		return false;

	}

	protected void generateSyncPointCode() throws MdException, RemoteException
	{
		// The rollback block must come first, because the commit block starts with an else that
		// pairs with its if.
		if (isSyncPointOn())
		{
			addBlankLine();
			m_cg.addCommentLine(MQROOT_commitrollback_txt_notrans);
			generateMQBACKCode();
			generateMQCMITCode();
		}
	}

	protected void generateMQBACKCode() throws MdException, RemoteException
	{
		// Roll back on any reason code other than 2033 (no message available)
		m_cg.addSourceCode("if ");
		m_cg.addSourceCode(SASVAR_REASON_CODE);
		m_cg.addSourceCode(" ^= 0 and ");
		m_cg.addSourceCode(SASVAR_REASON_CODE);
		// Reason code 2033 is excluded, so that case falls through to the commit branch. Any other
		// non-zero code rolls back and then STOP ends the DATA step.
		m_cg.addSourceCode(" ^=2033 then \ndo;\n");
		m_cg.indent();

		// MQBACK always gets true as its writer flag, whatever m_bQueueWriter holds.
		MQBACK mqback = new MQBACK(m_cg, true, m_hmUserInput);
		mqback.generateSASCode();
		m_cg.addSourceCode("STOP;\n");
		m_cg.unIndent();
		m_cg.addSourceCode("end;\n");

	}

	/*
	 * MQ Commit code
	 */
	protected void generateMQCMITCode() throws MdException, RemoteException
	{
		addBlankLine();
		MQCMIT mqcmit = new MQCMIT(m_cg, true, m_hmUserInput);
		// The else attaches to the if written by generateMQBACKCode, so this method must follow it
		// directly; the commit runs only when that if does not fire.
		m_cg.addSourceCode("else \ndo;\n");
		m_cg.indent();
		mqcmit.generateSASCode();
		m_cg.unIndent();
		m_cg.addSourceCode("end;\n");
	}

	protected void addLengthForParametersAndOptions()
	{
		m_cg.addCommentLine(MQROOT_LengthParms_txt_notrans);
		// Writes "length etls_parms etls_options $ 256;", which makes both character variables of
		// length 256.
		m_cg.addSourceCode("length ");
		m_cg.addSourceCode(SASVAR_PARAMETERS);
		m_cg.addSourceCode(" " + SASVAR_OPTIONS);
		m_cg.addSourceCode(" $ ");
		m_cg.addSourceCode("256");
		m_cg.addSourceCode(";\n");
	}

	/**
	 * Method to add numbered comment tags after matching "do" and "end;" statements
	 */
	protected void addTags()
	{

		// Offsets are found in a lowercase copy and then applied to the original text, which works
		// because lowercasing here keeps every offset in place.
		StringBuffer sbSourceCode = m_cg.getGeneratedCode();
		StringBuffer sbLC = new StringBuffer(sbSourceCode.toString().toLowerCase());

		// Declare arrays to store the location of the opening "do" and closing "end" tags
		int[] iArrayDos = new int[1000]; // room for up to 1000 do and 1000 end statements
		int[] iArrayEnds = new int[1000];
		int iIndex = 0;

		// Find index offsets of do statements
		int startAt = 0;
		int locn;
		boolean bCondition = true;
		String sTemp;
		while (bCondition)
		{
			locn = sbLC.indexOf("do", startAt);
			if (locn < 0)
			{
				bCondition = false;
			}
			else
			{
				sTemp = sbLC.substring(locn, locn + 3);
				startAt = locn + 1;
				// A match counts only when "do" is followed by a semicolon or a space.
				if (sTemp.compareToIgnoreCase("do;") == 0 || sTemp.compareToIgnoreCase("do ") == 0)
				{
					iArrayDos[iIndex++] = locn;
				}

			}
		}

		// Find ends
		iIndex = 0;
		startAt = 0;
		bCondition = true;
		while (bCondition)
		{
			locn = sbLC.indexOf("end;", startAt);
			if (locn < 0)
			{
				bCondition = false;
			}
			else
			{
				startAt = locn + 1;
				// Do not process ends ending a sas macro statement
				if (sbLC.substring(locn - 1, locn + 3).compareToIgnoreCase("MEND") != 0)
				{
					iArrayEnds[iIndex++] = locn;
				}
			}
		}

		// add tags
		iIndex = 0;
		int iEndsIndex = 0;
		int iCharsAdded = 0;
		int iTagCounter = 1;
		String sTag;
		String sComment = "/****/";
		StringBuffer sbTag = new StringBuffer(sComment);

		while (iArrayDos[iIndex] > 0)
		{
			// insert the "do" tag
			sTag = sbTag.insert(3, Integer.toString(iTagCounter)).toString();
			iTagCounter++;
			// iCharsAdded shifts each stored offset by the length of the tags already inserted,
			// which is valid because inserts happen in increasing position order.
			sbSourceCode = sbSourceCode.insert(iArrayDos[iIndex++] + iCharsAdded + 3, sTag);
			sbTag = new StringBuffer(sComment); // reset string buffer for new tag
			iCharsAdded += sTag.length();

			// See if there are any ends pending.  Tags for previous dos should close first
			while ((iArrayEnds[iEndsIndex] < iArrayDos[iIndex] || iArrayDos[iIndex] == 0) && iArrayEnds[iEndsIndex] > 0)
			{
				iTagCounter--;
				sTag = sbTag.insert(3, Integer.toString(iTagCounter)).toString();
				sbSourceCode = sbSourceCode.insert(iArrayEnds[iEndsIndex++] + iCharsAdded + 4, sTag);
				sbTag = new StringBuffer(sComment); // reset string buffer for new tag
				iCharsAdded += sTag.length();
			}
		}

		// replace the generated code with the tagged code
		m_cg.clearSourceCode();
		m_cg.addSourceCode(sbSourceCode);

	}
	// END add tags
}
