package com.ralnoro.wadmin.run;

import com.ralnoro.editor.LogListHolder;
import com.ralnoro.etl.models.ILogParsingObject;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.wadmin.jobeditor.LogParser;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one run's log, output, timing and status, plus the messages parsed from the log. parseLog
 * fills the message and index arrays, and they stay as they were until parseLog runs again after
 * setLog.
 */
public class RunResults implements IResults {
	private static WAdminResource bundle = WAdminResource.getBundle(RunResults.class);
	private LogListHolder m_log;
	private LogListHolder m_output;
	private long m_timeStart;
	private long m_timeStop;
	private int m_eStatus;
	private int m_iLogLength;
	private String[] m_aWarnings;
	private String[] m_aErrors;
	private String[] m_aWarningsAndErrors;
	private String[] m_aDetails;
	private String[] m_aArmMessages;
	private String[] m_aArmProcMessages;
	private List m_lArmProcSegmentMessages;
	private boolean m_bLogParsed;
	private boolean m_bCPRSkipped;
	private IObject m_object;
	private boolean m_bArmTrans;
	/**
	 * Persists across parseLog calls, because setLog does not reset it or m_bArmTrans.
	 */
	private boolean m_ignoreArmMessage = false;

	private String m_sPushDown;
	private String m_sPushDownDBMSType;

	public static final int SUCCESSFUL = 0;
	public static final int WARNINGS = 1;
	public static final int ERRORS = 2;
	public static final int STOPPED = 3;
	public static final int ABORTED = 4;
	public static final int CPRSKIPPED = 5;

	private int[] m_aWarningsStartLineNumbers;
	private int[] m_aWarningsStartIndexes;
	private int[] m_aWarningsEndIndexes;

	private int[] m_aErrorsStartLineNumbers;
	private int[] m_aErrorsStartIndexes;
	private int[] m_aErrorsEndIndexes;

	private int[] m_aWarningsAndErrorsStartLineNumbers;
	private int[] m_aWarningsAndErrorsStartIndexes;
	private int[] m_aWarningsAndErrorsEndIndexes;

	private String s_messageExpression;

	public static final String CPRSKIPPED_TAG = "CPR_SKIPPED:"; //$NON-NLS-1$
	public static final String ERRORS_TAG = bundle.getString("RunResults.Error.txt");
	public static final String WARNINGS_TAG = bundle.getString("RunResults.Warning.txt");

	public static final String DETAILS_TAG = "ETLS_DIAG";
	public static final String BEGIN_DIS_ARM_TAG = "_DISARM";
	public static final String END_DIS_ARM_TAG = "_ENDDISARM";
	public static final String DIS_ARM_REGISTER_TAG = "REGISTER";
	public static final String DIS_ARM_PROC_TAG = bundle.getString("RunResults.Note.txt") + ": PROCEDURE";
	public static final String DIS_ARM_DISARM_TAG = bundle.getString("RunResults.Note.txt") + ": _DISARM";
	public static final String DIS_ARM_PROC = "PROCEDURE";

	// Tags always parsed from the log; tags from a plugin model object are added to these
	// in setModelObject
	private static String[] DEFAULT_TAGS = { ERRORS_TAG, WARNINGS_TAG, DETAILS_TAG, BEGIN_DIS_ARM_TAG, END_DIS_ARM_TAG, CPRSKIPPED_TAG };

	public RunResults() {
		// The constructor always builds the expression from the default tags only. setModelObject
		// may replace it later.
		if (s_messageExpression == null) {
			s_messageExpression = getMessageExpression(Arrays.asList(DEFAULT_TAGS));
		}
	}

	/**
	 * Provide a list of tags, get back regex string expression
	 * @param tags - list of tags
	 * @return String
	 */
	private String getMessageExpression(List<String> tags) {
		// Example: tags ["A", "B"] give "(?s).*(A|B).*". (?s) lets '.' match line breaks, so a tag
		// anywhere in a multi-line message matches. Tags go in as raw regex text, so regex
		// characters inside a tag act as syntax.
		StringBuffer sb = new StringBuffer();
		sb.append("(?s).*("); //just entered a 'gready' pattern for matching
		for (String tag : tags) {
			sb.append(tag);
			sb.append('|');
		}

		// Assumes at least one tag. With an empty list, this would delete the opening '(' instead.
		sb.deleteCharAt(sb.length() - 1); // remove the trailing '|'
		sb.append(").*");

		return sb.toString();
	}

	public void setLog(LogListHolder log) {
		// Replacing the log makes the next parseLog run again and resets the status to SUCCESSFUL.
		m_log = log;
		m_bLogParsed = false;
		m_eStatus = SUCCESSFUL;
		m_aWarnings = new String[0];
		m_aErrors = new String[0];
		m_aDetails = new String[0];
	}

	public LogListHolder getLog() {
		return m_log;
	}

	public void setOutput(LogListHolder output) {
		m_output = output;
	}

	public LogListHolder getOutput() {
		return m_output;
	}

	public void setStatus(int eStatus) {
		m_eStatus = eStatus;
	}

	public int getStatus() {
		return m_eStatus;
	}

	public String getPushDownDBMSType() {
		return m_sPushDownDBMSType;
	}

	public void setPushDownDBMSType(String sPushDownDBMSType) {
		m_sPushDownDBMSType = sPushDownDBMSType;
	}

	public String getPushDown() {
		return m_sPushDown;
	}

	public void setPushDown(String sPushDown) {
		m_sPushDown = sPushDown;
	}

	public void setStartTime(long timeStart) {
		m_timeStart = timeStart;
	}

	public long getStartTime() {
		return m_timeStart;
	}

	public void setStopTime(long timeStop) {
		m_timeStop = timeStop;
	}

	public long getStopTime() {
		return m_timeStop;
	}

	public int getLogLength() {
		return m_iLogLength;
	}

	public String[] getWarnings() {
		return m_aWarnings;
	}

	public int[] getWarningsStartLineNumbers() {
		return m_aWarningsStartLineNumbers;
	}

	public int[] getWarningsStartIndexes() {
		return m_aWarningsStartIndexes;
	}

	public int[] getWarningsEndIndexes() {
		return m_aWarningsEndIndexes;
	}

	public String[] getErrors() {
		return m_aErrors;
	}

	public int[] getErrorsStartLineNumbers() {
		return m_aErrorsStartLineNumbers;
	}

	public int[] getErrorsStartIndexes() {
		return m_aErrorsStartIndexes;
	}

	public int[] getErrorsEndIndexes() {
		return m_aErrorsEndIndexes;
	}

	public String[] getWarningsAndErrors() {
		return m_aWarningsAndErrors;
	}

	public int[] getWarningsAndErrorsStartLineNumbers() {
		return m_aWarningsAndErrorsStartLineNumbers;
	}

	public int[] getWarningsAndErrorsStartIndexes() {
		return m_aWarningsAndErrorsStartIndexes;
	}

	public int[] getWarningsAndErrorsEndIndexes() {
		return m_aWarningsAndErrorsEndIndexes;
	}

	public String[] getDetails() {
		return m_aDetails;
	}

	public String[] getARMMessages() {
		return m_aArmMessages;
	}

	public String[] getARMProcMessages() {
		return m_aArmProcMessages;
	}

	public List getArmProcSegmentMessages() {
		return m_lArmProcSegmentMessages;
	}

	public void setModelObject(IObject object) {
		m_object = object;
		/*
		 * Since the message expression is evaluated when parsing the log, let us make sure that it
		 * contains any tags that might be coming from a plugin
		 */
		if (m_object instanceof ILogParsingObject) {
			// Setting an object that is not an ILogParsingObject keeps the previous expression. A
			// null tag list means only the default tags are used.
			ILogParsingObject logParser = (ILogParsingObject)getModelObject();
			List<String> logParsingTags = logParser.getTags();
			List<String> parseTags = new ArrayList<String>(Arrays.asList(DEFAULT_TAGS));
			if (logParsingTags != null) {
				/* add any plugin tags to base tag list */
		parseTags.addAll(logParsingTags);
			}
			s_messageExpression = getMessageExpression(parseTags);
		}
	}

	public IObject getModelObject() {
		return m_object;
	}

	/**
	 * Parse the log to find error, warning, and arm messages in addition to other information.
	 */
	public void parseLog() {
		// No need to parse if already parsed.
		if (m_bLogParsed) {
			return;
		}

		// With no log, an empty line array is parsed and the results are empty.
		String[] messages = LogParser
				.parse(s_messageExpression, m_log != null ? m_log.getLineArray() : new String[0]);

		// The loop below indexes these arrays in step with messages, so each must have one entry
		// per message.
		int[] aMessageStartLineNumbers = LogParser.getStartLineNumbers();
		int[] aMessageStartIndexes = LogParser.getStartIndexes();
		int[] aMessageEndIndexes = LogParser.getEndIndexes();

		// Build lists of warnings and errors and details.
		List errorsList = new ArrayList();
		List warningsList = new ArrayList();
		List warningsAndErrorsList = new ArrayList();
		List detailsList = new ArrayList();
		List armList = new ArrayList();
		List armProcList = new ArrayList();
		List armProcSegmentList = new ArrayList();

		// Build lists of error and warnings' indices into the log
		List errorsStartLineNumbersList = new ArrayList();
		List errorsStartIndexesList = new ArrayList();
		List errorsEndIndexesList = new ArrayList();
		List warningsStartLineNumbersList = new ArrayList();
		List warningsStartIndexesList = new ArrayList();
		List warningsEndIndexesList = new ArrayList();

		List warningsAndErrorsStartLineNumbersList = new ArrayList();
		List warningsAndErrorsStartIndexesList = new ArrayList();
		List warningsAndErrorsEndIndexesList = new ArrayList();

		boolean bCPRSkipped = false;
		List<String> logParsingTags = null;

		/*
		 * Retrieve any plugin tags that might be used to accumulate log lines when parsing
		 */
		if (m_object instanceof ILogParsingObject) {
			ILogParsingObject logParser = (ILogParsingObject)getModelObject();
			logParsingTags = logParser.getTags();
		}

		// Branches are tried in order and only the first match applies. Error, warning and detail
		// tags must start the message. ARM tags may appear anywhere in it. Plugin tags are checked
		// only for messages no earlier branch took.
		for (int i = 0; i < messages.length; i++) {
			// This check is separate from the chain below, so a skipped-CPR message can also land
			// in one of the lists.
			if (messages[i].indexOf(CPRSKIPPED_TAG) == 0) //$NON-NLS-1$
				bCPRSkipped = true;

			if (messages[i].indexOf(ERRORS_TAG) == 0) {
				errorsList.add(messages[i]);
				errorsStartLineNumbersList.add(Integer.valueOf(aMessageStartLineNumbers[i]));
				errorsStartIndexesList.add(Integer.valueOf(aMessageStartIndexes[i]));
				errorsEndIndexesList.add(Integer.valueOf(aMessageEndIndexes[i]));

				warningsAndErrorsList.add(messages[i]);
				warningsAndErrorsStartLineNumbersList.add(Integer.valueOf(aMessageStartLineNumbers[i]));
				warningsAndErrorsStartIndexesList.add(Integer.valueOf(aMessageStartIndexes[i]));
				warningsAndErrorsEndIndexesList.add(Integer.valueOf(aMessageEndIndexes[i]));
			} else if (messages[i].indexOf(WARNINGS_TAG) == 0) {
				warningsList.add(messages[i]);
				warningsStartLineNumbersList.add(Integer.valueOf(aMessageStartLineNumbers[i]));
				warningsStartIndexesList.add(Integer.valueOf(aMessageStartIndexes[i]));
				warningsEndIndexesList.add(Integer.valueOf(aMessageEndIndexes[i]));

				warningsAndErrorsList.add(messages[i]);
				warningsAndErrorsStartLineNumbersList.add(Integer.valueOf(aMessageStartLineNumbers[i]));
				warningsAndErrorsStartIndexesList.add(Integer.valueOf(aMessageStartIndexes[i]));
				warningsAndErrorsEndIndexesList.add(Integer.valueOf(aMessageEndIndexes[i]));

			} else if (messages[i].indexOf(DETAILS_TAG) == 0) {
				detailsList.add(messages[i]);
			} else if (messages[i].indexOf(BEGIN_DIS_ARM_TAG) >= 0) {
				/*
				 * Need to handle three messages here. When this tag encountered, it could be one of
				 * three kind:
				 *
				 * 1. PROCEDURE
				 * 2._DISARM?
				 * 3. some other message!
				 */
				if (messages[i].indexOf(DIS_ARM_PROC) >= 0) {
					m_ignoreArmMessage = false;
					// PROCEDURE lines containing REGISTER are not collected.
					if (messages[i].indexOf(DIS_ARM_REGISTER_TAG) == -1) {
						armProcList.add(messages[i]);
					}
				} else if (messages[i].indexOf(DIS_ARM_DISARM_TAG) >= 0) {
					armList.add(messages[i]);
					m_bArmTrans = true;
					m_ignoreArmMessage = false; // reset flag
					/*
					 * Save the pending arm procedure segment lines when a new arm tag is
					 * encountered, then start a new segment.
					 */
					if (armProcList.size() > 0) {
						armProcSegmentList.add(armProcList.toArray(new String[0]));
						armProcList = new ArrayList();
					}
				} else {
					/* set the flag so that we know the next message should be ignored */
					m_ignoreArmMessage = true;
				}
			} else if (messages[i].indexOf(END_DIS_ARM_TAG) >= 0) {
				// Once a DISARM note has been seen, every END tag closes a segment, even an empty
				// one.
				if (isArmTransactionRecord()) {
					/*
					 * the message is regarding an arm transaction so add the message to
					 * ARM_messages and save the proc segment list to procSegmentList
					 */
					armList.add(messages[i]);
					/* save the segment list and reset it */
					armProcSegmentList.add(armProcList.toArray(new String[0]));
					armProcList = new ArrayList();
				} else /* add the message to the segment list */
				if (m_ignoreArmMessage == false) {
					armProcList.add(messages[i]);
				}
				// else for any other cases, ignore the message for now.
			} else if ((logParsingTags != null) && (logParsingTags.size() > 0)) {
				ILogParsingObject lo = (ILogParsingObject)getModelObject();

				for (String tag : logParsingTags) {
					// A message that matches several plugin tags is passed to addMatchingTagLine
					// once for each tag.
					if (messages[i].indexOf(tag) >= 0) {
						lo.addMatchingTagLine(messages[i]);
					}
				}
			}
		}

		m_iLogLength = LogParser.getParsedLength();

		m_bCPRSkipped = bCPRSkipped;
		m_aErrors = (String[])errorsList.toArray(new String[0]);
		m_aWarnings = (String[])warningsList.toArray(new String[0]);
		m_aWarningsAndErrors = (String[])warningsAndErrorsList.toArray(new String[0]);
		m_aDetails = (String[])detailsList.toArray(new String[0]);
		m_aArmMessages = (String[])armList.toArray(new String[0]);
		// Without ARM messages, the previous segment list (null at first) is kept.
		if (m_aArmMessages.length > 0) {
			m_lArmProcSegmentMessages = armProcSegmentList;
		}

		m_aWarningsStartLineNumbers = LogParser.convertToIntArray(warningsStartLineNumbersList);
		m_aWarningsStartIndexes = LogParser.convertToIntArray(warningsStartIndexesList);
		m_aWarningsEndIndexes = LogParser.convertToIntArray(warningsEndIndexesList);

		m_aErrorsStartLineNumbers = LogParser.convertToIntArray(errorsStartLineNumbersList);
		m_aErrorsStartIndexes = LogParser.convertToIntArray(errorsStartIndexesList);
		m_aErrorsEndIndexes = LogParser.convertToIntArray(errorsEndIndexesList);

		m_aWarningsAndErrorsStartLineNumbers = LogParser
				.convertToIntArray(warningsAndErrorsStartLineNumbersList);
		m_aWarningsAndErrorsStartIndexes = LogParser
				.convertToIntArray(warningsAndErrorsStartIndexesList);
		m_aWarningsAndErrorsEndIndexes = LogParser
				.convertToIntArray(warningsAndErrorsEndIndexesList);

		// If the logged status is not aborted, set the status
		// based on error and warnings.
		if (m_eStatus != ABORTED) {
			if (m_aErrors.length > 0) {
				m_eStatus = ERRORS;
			} else if (m_aWarnings.length > 0) {
				m_eStatus = WARNINGS;
			} else if (m_bCPRSkipped) {
				m_eStatus = CPRSKIPPED;
			} else {
				m_eStatus = SUCCESSFUL;
			}
		}

		// Mark that the log has been parsed successfully
		m_bLogParsed = true;
	}

	private boolean isArmTransactionRecord() {
		return m_bArmTrans;
	}
}
