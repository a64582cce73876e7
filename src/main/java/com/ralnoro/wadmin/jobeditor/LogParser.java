/*
 * Finds the log lines that match an expression and joins each with its continuation lines into one
 * message, recording each message's offset and SAS source line number. Each parse walks the lines
 * once, keeping a running character offset and the last SAS line number seen. It stores its
 * results in static arrays, so the get methods return those of the most recent parse and are null
 * before the first one.
 */
package com.ralnoro.wadmin.jobeditor;

import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the messages of a SAS log (errors, warnings, ARM notes ...) that match an expression, with
 * where each one stands in the log. The arrays of the last parse are kept for the get methods.
 */
public class LogParser {
	private static WAdminResource bundle = WAdminResource
			.getBundle(LogParser.class);

	protected static final String LINE_NUMBER_EXPRESSION = "[0-9].*";

	protected static final String PAGE_NUMBER_EXPRESSION = "[0-9].*"
			+ bundle.getString("LogParser.TheSASSystem.txt") + ".*";

	protected static final String DIS_ARM_EXPRESSION = ".*_DISARM.*";

	protected static final String END_DIS_ARM_EXPRESSION = ".*_ENDDISARM.*";

	private static final String PERF_ARM_EXPRESSION = ".*%perfstrt.*";

	private static final String MPRINT_EXPRESSION = ".*MPRINT.*";

	private static final Pattern LINE_NUMBER_PATTERN = Pattern
			.compile("[0-9]*");

	private static final int LINE_LENGTH = 100;

	/**
	 * One entry per found message, in log order: the SAS line number in force when the message
	 * began.
	 */
	private static int[] m_aStartLineNumbers;

	private static int[] m_aStartIndexes;

	private static int[] m_aEndIndexes;

	/**
	 * Running offset while parsing; after parse, the total counted length of all lines.
	 */
	private static int m_iLength;

	public static String[] parse(String parseExpression, String[] logLines) {
		return parse(parseExpression, logLines, true);
	}

	/**
	 * With bIgnoreLineNumbers, a line starting with a digit is never taken as the start of a
	 * message.
	 */
	public static String[] parse(String parseExpression, String[] logLines,boolean bIgnoreLineNumbers) {
		List list = new ArrayList();
		List lStartLineNumbers = new ArrayList();
		List lStartIndexes = new ArrayList();
		List lEndIndexes = new ArrayList();
		boolean armLineEncountered = false;
		m_iLength = 0;
		int iSASLogLineNumber = 0;
		for (int i = 0; i < logLines.length; i++) {
			// Counts the untrimmed line, so leading blanks take up offset as well.
			int iCurrentMessageLength = getLengthInLogOf(logLines[i]);
			String currentLine = logLines[i].trim();
			// A _DISARM line that is not a %perfstrt one starts an ARM message, which continues by
			// different rules below.
			if ((currentLine.matches(DIS_ARM_EXPRESSION))
					&& (!currentLine.matches(PERF_ARM_EXPRESSION)))
				armLineEncountered = true;
			else
				armLineEncountered = false;
			if (((!bIgnoreLineNumbers) || (!currentLine
					.matches(LINE_NUMBER_EXPRESSION)))
					&& (currentLine.matches(parseExpression))) {
				StringBuffer message = new StringBuffer(currentLine);
				if (!armLineEncountered) {
					// A plain message takes following lines until one that starts with a digit in
					// column one, matches the expression, is an MPRINT line or a page header, or
					// is blank.
					while ((i < logLines.length - 1)
							&& (!logLines[(i + 1)]
									.matches(LINE_NUMBER_EXPRESSION))
							&& (!logLines[(i + 1)].matches(parseExpression))
							&& (!logLines[(i + 1)]
									.matches(MPRINT_EXPRESSION))
							&& (!logLines[(i + 1)]
									.matches(PAGE_NUMBER_EXPRESSION))
							&& (logLines[(i + 1)].trim().length() != 0)) {
						iCurrentMessageLength += getLengthInLogOf(logLines[(i + 1)]);
						String nextLine = logLines[(i + 1)].trim();
						if ((!logLines[(i + 1)]
								.matches(PAGE_NUMBER_EXPRESSION))
								&& (nextLine.length() > 0)) {
							message.append(" ");
							message.append(nextLine);
						}
						i++;
					}
				} else {
					// An ARM message takes following ARM lines, page headers and blank lines until
					// an _ENDDISARM line. Only the ARM lines join the text, but every line taken
					// adds to the length.
					while ((i < logLines.length - 1)
							&& (!logLines[i].matches(END_DIS_ARM_EXPRESSION))
							&& ((logLines[(i + 1)]
									.matches(DIS_ARM_EXPRESSION))
									|| (logLines[(i + 1)]
											.matches(PAGE_NUMBER_EXPRESSION)) || (logLines[(i + 1)]
									.trim().length() == 0))) {
						iCurrentMessageLength += getLengthInLogOf(logLines[(i + 1)]);
						if ((!logLines[(i + 1)]
								.matches(PAGE_NUMBER_EXPRESSION))
								&& (logLines[(i + 1)].trim().length() > 0)) {
							message.append(" ");
							message.append(logLines[(i + 1)].trim());
						}
						i++;
					}
				}
				list.add(message.toString());
				lStartLineNumbers.add(Integer.valueOf(iSASLogLineNumber));
				lStartIndexes.add(Integer.valueOf(m_iLength));
				// The end offset covers every line taken, so the range spans the whole message in
				// the log.
				lEndIndexes.add(Integer.valueOf(m_iLength
						+ iCurrentMessageLength));
			}
			// A line with digits in column one that is not a page header sets the SAS line number
			// used by the messages after it.
			if ((!currentLine.matches(PAGE_NUMBER_EXPRESSION))
					&& (currentLine.matches(LINE_NUMBER_EXPRESSION))
					&& (logLines[i].charAt(0) != ' ')) {
				Matcher matcher = LINE_NUMBER_PATTERN.matcher(currentLine);
				matcher.find();
				iSASLogLineNumber = Integer.parseInt(matcher.group(0));
			}
			m_iLength += iCurrentMessageLength;
		}

		m_aStartLineNumbers = convertToIntArray(lStartLineNumbers);
		m_aStartIndexes = convertToIntArray(lStartIndexes);
		m_aEndIndexes = convertToIntArray(lEndIndexes);

		return (String[]) list.toArray(new String[0]);
	}

	public static int getParsedLength() {
		return m_iLength;
	}

	public static int[] getStartLineNumbers() {
		return m_aStartLineNumbers;
	}

	public static int[] getStartIndexes() {
		return m_aStartIndexes;
	}

	public static int[] getEndIndexes() {
		return m_aEndIndexes;
	}

	public static int[] convertToIntArray(List lIntegers) {
		int[] aInts = new int[lIntegers.size()];
		for (int i = 0; i < lIntegers.size(); i++) {
			aInts[i] = ((Integer) lIntegers.get(i)).intValue();
		}
		return aInts;
	}

	/**
	 * Counts the line, one extra character per full LINE_LENGTH characters, and one more for the
	 * line end. For example, a 250-character line counts 250 + 2 + 1 = 253.
	 */
	public static int getLengthInLogOf(String message) {
		return message.length() + message.length() / LINE_LENGTH + 1;
	}

}
