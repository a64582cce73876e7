/*
 * Splits a job's text log into chunks, classifies every line, and mines the chunks for job
 * properties, run date and each step's source and target tables. The constructor runs readFile,
 * which cuts the lines into LogListHolder chunks at certain note blocks. It then wraps each chunk
 * in a RunResults that parses it, and hasNext and getNext hand those results out in order.
 * getJobProperties, getRunDate and isEnd scan the stored chunks, while getStepTables works on one
 * holder passed in and uses divide and CreateJobTableObj to build table pairs. Line classification
 * depends on a static field, so it carries state from one line, chunk and instance to the next.
 */
package com.ralnoro.dbuilder.reports.jobstatistic;

import com.ralnoro.dbuilder.reports.jobstatistic.entity.JobStepTableObject;
import com.ralnoro.editor.LogListHolder;
import com.ralnoro.wadmin.run.RunResults;
import com.ralnoro.workspace.WAdminResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParser extends com.ralnoro.wadmin.jobeditor.LogParser implements ParsingInterface {
	private static WAdminResource bundle = WAdminResource
			.getBundle(LogParser.class);

	/**
	 * Must match the whole trimmed line, e.g. "10:45" matches; it only counts as a page line when
	 * the previous line was one (see determineLineType).
	 */
	private static final String TIME_EXPRESSION = "[0-9].*:[0-9].*";

	private static final String NOTE_TAG = bundle
			.getString("LogParser.Note.txt");

	/**
	 * Static, so the type of the last classified line is shared by all instances and carries over
	 * between chunks; unclassified lines inherit it.
	 */
	private static int m_lastLineType;

	/**
	 * Filled by readFile in the constructor; index i here matches m_results[i].
	 */
	public LogListHolder[] m_logLists;

	/**
	 * Cursor for getNext; it only moves forward, so each result is handed out once.
	 */
	private int m_currentIndex = 0;

	private RunResults[] m_results = null;

	public static String LOOP_START_NAME = bundle
			.getString("LogParser.LoopStartName.txt");

	public static String LOOP_END_NAME = bundle
			.getString("LogParser.LoopEndName.txt");
		
	/** The log file to be parsed. */
	private File logFile = null;
	
	/**
	 * Substring whose presence in any line marks the log as complete (see isEnd).
	 */
	private String logFileEndFlag = "";
	


	/**
	 * This constructor takes the text file to be parsed as an argument, and
	 * sets up all the variables that are used in parsing.
	 */
	public LogParser(File logFile,String logFileEndFlag) {
		this.logFile = logFile;
		this.logFileEndFlag = logFileEndFlag;
		// readFile also assigns m_logLists itself; the returned array is that same array.
		m_logLists = readFile(logFile);

		m_results = new RunResults[m_logLists.length];

		// One RunResults per chunk, each parsed eagerly here rather than on getNext.
		for (int i = 0; i < m_logLists.length; i++) {
			m_results[i] = new RunResults();
			m_results[i].setLog(m_logLists[i]);
			m_results[i].parseLog();
		}
	}
	
	/**
	 * Scans every line of every chunk and stops at the first one containing the end flag;
	 * otherwise it prints a message and reports false.
	 */
	public boolean isEnd(){
		for (int i = 0; i < m_logLists.length; i++) {
			String[] logLines = m_logLists[i].getLineArray();
			for (int j = 0; j < logLines.length; j++) {
				if(logLines[j].contains(logFileEndFlag)){
					return true;
				}
			}
		}
		System.out.println(logFile.getName()+" is not end,parsing failed!");
		return false;
	}

	/**
	 * Cuts the file into chunks: a chunk closes after a joined note line that carries the disarm
	 * tag, but not while inside a loop transform. On an IOException the lines read since the last
	 * cut are dropped and the chunks already built are returned.
	 */
	private LogListHolder[] readFile(File logFile) {
		String NOTE_DISARM_TAG=RunResults.DIS_ARM_DISARM_TAG;
		String TRANSFORM = bundle.getString("LogParser.Transform.txt");
		String LOOP_START = bundle
				.getString("LogParser.LoopStartName.txt");
		String LOOP_END = bundle
				.getString("LogParser.LoopEndName.txt");
		// Loop start and end lines are "Transform:" followed by the bundle's loop name; both
		// patterns must match the whole line.
		String HEADER_LOOPTRANSFORM_TAG = "[0-9]*.*"
				+ TRANSFORM + ":[\\s]*" + LOOP_START
				+ ".*";
		String END_LOOPTRANSFORM_TAG = "[0-9]*.*"
				+ TRANSFORM + ":[\\s]*" + LOOP_END
				+ ".*";
		ArrayList logLists = new ArrayList();
		ArrayList stringList = new ArrayList();
		BufferedReader in = null;
		try {
			InputStream fileIn = new FileInputStream(logFile);
			Reader fileReader = new InputStreamReader(fileIn);
			// The reader uses the platform default charset, whose name is printed here.
			System.out.println(((InputStreamReader) fileReader).getEncoding());
			in = new BufferedReader(fileReader);
			String curLine;
			int inLoopCount = 0;
			boolean summLoop = false;
			while ((curLine = in.readLine()) != null) {
				// Loop nesting is tracked on the raw line before any joining; summLoop is raised
				// only when the outermost loop closes, i.e. inLoopCount returns to 0.
				if (curLine.matches(END_LOOPTRANSFORM_TAG)){
					inLoopCount--;
					if (inLoopCount == 0){
						summLoop = true;
					}
				} else if (curLine.matches(HEADER_LOOPTRANSFORM_TAG))
					inLoopCount++;
				boolean transformEnding = false;

				// A note line is glued to the following lines until the joined text matches the
				// end expression or the file ends, so one list entry can span several physical
				// lines.
				if (curLine.matches(DIS_ARM_EXPRESSION)
						&& curLine.contains(NOTE_TAG)) {
					if (curLine.contains(NOTE_DISARM_TAG))
						transformEnding = true;
					boolean insideARMBlock = true;
					if (!curLine.matches(END_DIS_ARM_EXPRESSION)) {
						String nextLine;
						do {
							nextLine = in.readLine();
							if (nextLine != null)
								curLine = curLine + nextLine;
							if (curLine.matches(END_DIS_ARM_EXPRESSION))
								insideARMBlock = false;
						} while (insideARMBlock && nextLine != null);
					} else
						insideARMBlock = false;
				}
				stringList.add(curLine);
				// After a loop closes, the split waits for a disarm note whose joined text
				// contains "SUMM"; a disarm note without it leaves summLoop raised and keeps the
				// chunk open. Example: loop start (count 1), disarm note (no split, count 1), loop
				// end (count 0, summLoop), disarm note with "SUMM" then closes the chunk.
				if (transformEnding && summLoop) {
					if (((String) stringList.get(stringList.size() - 1))
							.contains("SUMM")) {
						summLoop = false;
						addMessage(logLists, stringList);
						stringList = new ArrayList();
					}
				} else if (transformEnding && inLoopCount == 0) {
					addMessage(logLists, stringList);
					stringList = new ArrayList();
				}
			}
			// The remaining lines always become a last chunk, which is empty when the file ended
			// right after a split.
			addMessage(logLists, stringList);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Sized exactly, so toArray fills and returns this same array.
		m_logLists = new LogListHolder[logLists.size()];
		return (LogListHolder[]) logLists
				.toArray(m_logLists);
	}

	/**
	 * Builds one holder from the collected lines, classifying them in order so each line can
	 * inherit the previous type.
	 */
	private void addMessage(ArrayList logLists, ArrayList stringList) {
		String[] lines = new String[stringList.size()];
		Integer[] types = new Integer[stringList.size()];
		stringList.toArray(lines);
		for (int i = 0; i < types.length; i++)
			types[i] = determineLineType(lines[i]);
		logLists.add(new LogListHolder(lines, types));
	}

	// Line types: 2 log, 3 page number, 6 error, 7 warning, 8 ARM note
	private int determineLineType(String currentLine) {
		// Tests run in a fixed order and the first hit wins, so a line holding both the note tag
		// and the errors tag is typed 8, not 6.
		currentLine = currentLine.trim();
		if (currentLine.matches(PAGE_NUMBER_EXPRESSION)) {
			m_lastLineType = 3;
			return 3;
		}
		if ((currentLine.matches(TIME_EXPRESSION))
				&& (m_lastLineType == 3)) {
			m_lastLineType = 3;
			return 3;
		}
		if (currentLine.matches(LINE_NUMBER_EXPRESSION)) {
			m_lastLineType = 2;
			return 2;
		}
		if (currentLine.matches(".*MPRINT.*")) {
			m_lastLineType = 2;
			return 2;
		}
		if (currentLine.contains(NOTE_TAG)) {
			m_lastLineType = 8;
			return 8;
		}
		if (currentLine.matches(DIS_ARM_EXPRESSION)
				|| currentLine.matches(END_DIS_ARM_EXPRESSION)) {
			m_lastLineType = 8;
			return 8;
		}
		if (currentLine.contains(RunResults.ERRORS_TAG)) {
			m_lastLineType = 6;
			return 6;
		}
		if (currentLine.contains(RunResults.WARNINGS_TAG)) {
			m_lastLineType = 7;
			return 7;
		}
		// Any other line, such as a continuation line, takes the previous line's type.
		return m_lastLineType;
	}

	public boolean hasNext() {
		return m_currentIndex < m_results.length;
	}

	public Object getNext() {
		// Calling this after hasNext turns false throws ArrayIndexOutOfBoundsException.
		return m_results[m_currentIndex++];
	}

	
	/** The job values array, i.e. job name, job ID, and user ID */
	public String[] getJobProperties() {

		// Slots: 0 job name, 1 job ID, 2 user ID; each value is the text between the first '(' and
		// the first ')', e.g. "%let etls_jobName = %nrquote(Load Sales);" gives "Load Sales".
		String[] jobValues = new String[3];

		String ETLS_JOBNAME_TAG = "[0-9]*.*"
				+ "%let etls_jobName = %nrquote.*";
		String ETLS_JOBID_TAG = "[0-9]*.*"
				+ "%let jobID = %quote.*";
		String ETLS_USERID_TAG = "[0-9]*.*"
				+ "%let etls_userID = %nrquote.*";

		for (int i = 0; i < m_logLists.length; i++) {
			// Stop searching once the job name has been found
			if (jobValues[0] == null) {
				String[] logLines = m_logLists[i].getLineArray();
				for (int j = 0; j < logLines.length; j++) {
					String currentLine = logLines[j].trim();

					if (currentLine.matches(ETLS_JOBNAME_TAG))
						jobValues[0] = currentLine.substring(currentLine
								.indexOf('(') + 1, currentLine.indexOf(')'));
					if (currentLine.matches(ETLS_JOBID_TAG))
						jobValues[1] = currentLine.substring(currentLine
								.indexOf('(') + 1, currentLine.indexOf(')'));
					if (currentLine.matches(ETLS_USERID_TAG)) {
						jobValues[2] = currentLine.substring(currentLine
								.indexOf('(') + 1, currentLine.indexOf(')'));
						// Finding the user ID ends the scan of the current chunk; later chunks are
						// only scanned while the job name is still missing.
						break;
					}
				}
			} else {
				break;
			}
		}

		// Falls back to the file name minus its last extension: "daily.log" gives "daily", "daily"
		// stays "daily".
		if (jobValues[0] == null) {
			int dot = logFile.getName().lastIndexOf('.');
			jobValues[0] = dot < 0 ? logFile.getName() : logFile.getName()
					.substring(0, dot);
		}
		// If any other ones were not found, then just leave 'em blank
		for (int i = 0; i < jobValues.length; i++)
			if (jobValues[i] == null)
				jobValues[i] = "";

		return jobValues;
	}
	
	/**
	 * @param logHolder the sas log LogListHolder
	 * @param jobName the job name
	 * @return the source and target table objects, added in pairs
	 */
	public ArrayList<JobStepTableObject> getStepTables(LogListHolder logHolder,String jobName){
		
		// index is table pair number
		int index = 0;
		//save JobStepTableObjects
		ArrayList<JobStepTableObject> tableObjectArray = new ArrayList<JobStepTableObject>();
		
		// Lines are rejoined with "\n" so the step patterns below can rely on line breaks.
		String[] logLines = logHolder.getLineArray();
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < logLines.length; i++) {
			sb=sb.append(logLines[i]+"\n");
		}
		String line = sb.toString();
		
		//Step begin flag. eg :/* ======= ... ======= *//
		String STEP_BEGIN = "/\\*=+";
		//Step end flag. eg :011 *============*/
		String STEP_END = "[0-9]+\\s+(\\*|\\!\\s*)=+\\*/";
		//Function-level expression, full trace step.
		String STEP=STEP_BEGIN+"([\\w\\W]*?)"+STEP_END;
		
		Pattern p=Pattern.compile(STEP);
		Matcher matcher=p.matcher(line);
		while (matcher.find()) {
			String str = matcher.group(1); // contents of a step
			
			//Deal full trace step(start)----------------------------------------------------------------
			// join continuation lines marked with "!"
			String SPEICAL = "\\n[0-9]+\\s+\\!\\s";
			// A numbered line starting with "!" continues the previous line, so its break and
			// number become a single space.
			p = Pattern.compile(SPEICAL);
			Matcher m = p.matcher(str);
			str = m.replaceAll(" ");
			
			// remove numbered separator lines
			SPEICAL = "[0-9]+\\s+\\*=+";
			p = Pattern.compile(SPEICAL);
			m = p.matcher(str);
			str = m.replaceAll("");
			
			// remove numbered lines without a box border
			String WRONGWROW = "[0-9]+\\s+[^\\*]*\\n";
			// Drops a number followed by text with no '*' up to a newline, i.e. numbered lines
			// outside the box border.
			p=Pattern.compile(WRONGWROW);
			m=p.matcher(str);
			str=m.replaceAll("");
			
			// join wrapped metadata ids to the previous line
			WRONGWROW = "(\\n\\s+)(\\w{8}\\.\\w{8})";
			p=Pattern.compile(WRONGWROW);
			m=p.matcher(str);
			// An id of two 8-character word runs joined by a dot that wrapped onto its own line
			// loses the line break and indent, rejoining the previous line.
			boolean isfind = m.find();
			if(isfind){
				str = m.replaceAll("$2");
			}
			
			// remove user rows
			String USERROW = "[0-9]+\\s*\\*[^:^\\n]+:[^\\n]+\\s{17}\\*\\n";
			// Removes rows of the form "label: value" padded by 17 whitespace characters before
			// the closing '*'.
			p = Pattern.compile(USERROW);
			m = p.matcher(str);
			str = m.replaceAll("");
			
			// eg. 003 *						                                              *
			String BLANKROW = "[0-9]+\\s*\\*\\s+\\*\\s";
			p = Pattern.compile(BLANKROW);
			m = p.matcher(str);
			str = m.replaceAll("");
			
			//Deal full trace step(end)------------------------------------------------------------------
			
			//Deal separating two components(start)------------
			// step name, source table segment, target table segment

			String SEGMENT = "\\n[0-9]*\\s+\\*\\s[^:]+:";
			// Label lines ("NNN * label:") split the step into three groups: 1 step name, 2 source
			// text, 3 target text.
			String STEPNAME = "[0-9]*\\s+\\*\\s[^:]+:([\\w\\W]+)"+SEGMENT;
			String SOURCETABLE = "([\\w\\W]+)"+SEGMENT;
			String TARGETTABLE = "([\\w\\W]+)";
			String SPLIT=STEPNAME+SOURCETABLE+TARGETTABLE;
			p = Pattern.compile(SPLIT);
			
			m = p.matcher(str);
			boolean rs = m.find();
			
			String sourceTable = "";
			String tagetTable = "";
			if(rs){
				sourceTable= m.group(2);
				tagetTable = m.group(3);
				// prepare to seperate the table pairs to single one to record
				String[] countSrcs=divide(sourceTable); //source tables
				String[] countTags=divide(tagetTable); //target tables
				// Every source is paired with every target: 2 sources and 3 targets give pairs 0
				// to 5 and 12 objects; index keeps counting across steps.
				for (int i = 0; i < countSrcs.length; i++) {
					for (int j = 0; j < countTags.length; j++) {
						CreateJobTableObj(index, tableObjectArray, countSrcs[i],
								countTags[j]);
						index++;
					}
				}
			}
			//Deal separating two components(end)------------
		}
		return tableObjectArray;
	}
	
	/**
	 * if have mutilparts, split them
	 * @param str step string
	 * @return multilpart string array
	 */
	private String[] divide(String str){
		
		// Each table entry ends with its id followed by " *"; the offset of each match's text
		// marks where that entry begins.
		String DIVIDE="([^\\n]+\\w{8}\\.\\w{8}\\s\\*)";
		ArrayList<Integer> divideNumber = new ArrayList<Integer>(); // separating the mutil components
		Pattern p=Pattern.compile(DIVIDE);
		Matcher m=p.matcher(str);
		
		while(m.find()){
			String g=m.group(1);
			divideNumber.add(str.indexOf(g));
		}
		// No id found yields an empty array, so getStepTables creates no pairs for that side.
		if (divideNumber.size()<=0){
			return new String[0];
		}
		String[] divideStr=new String[divideNumber.size()];
		// marker whether the step is mutil packages
		if (divideStr.length>1){
			// Example: starts at 0 and 40 in a 90-character string give pieces [0,40) and [40,90);
			// with a single match the whole string is kept.
			for (int i = 0; i < divideStr.length-1; i++) {
				divideStr[i]=str.substring(divideNumber.get(i), divideNumber.get(i+1));	
			}		
			divideStr[divideStr.length-1]=str.substring(divideNumber.get(divideStr.length-1));
			
		} else {
			divideStr[0]=str;
		}
		return divideStr;
	}
	
	/**
	 * Builds one source and one target object, reading the id, then stripping ids, line numbers
	 * and box characters before splitting the rest into text and name.
	 */
	private void CreateJobTableObj(int index,
			ArrayList<JobStepTableObject> tableObjectArray, String sourceTable,
			String tagetTable) {
		
		//create JobStepTableObject Object
		JobStepTableObject disSourceTableObj=new JobStepTableObject();
		disSourceTableObj.setFldTableType(JobStepTableObject.SOURCE);
		JobStepTableObject disTargetTableObj=new JobStepTableObject();
		disTargetTableObj.setFldTableType(JobStepTableObject.TARGET);
		
		//get MID
		String MID="(\\w{8}\\.\\w{8})\\s\\*";
		// Only the first id in each string is recorded.
		Pattern p=Pattern.compile(MID);
		Matcher m=p.matcher(sourceTable);
		if(m.find()){
			String mid=m.group(1).trim();
			disSourceTableObj.setFldTableMDID(mid);
			System.out.println("MID = "+mid);
		}
		m=p.matcher(tagetTable);
		if(m.find()){
			String mid=m.group(1).trim();
			disTargetTableObj.setFldTableMDID(mid);
			System.out.println("MID = "+mid);
		}	
		//DEL MID
		String DELID="(\\w{8}\\.\\w{8}\\s\\*)";
		p=Pattern.compile(DELID);
		m=p.matcher(sourceTable);
		sourceTable=m.replaceAll("").trim();
		
		m=p.matcher(tagetTable);
		tagetTable=m.replaceAll("").trim();
		
		//DEL NUMBER*
		DELID="([0-9]+\\s+\\*\\s\\s+)";
		p=Pattern.compile(DELID);
		m=p.matcher(sourceTable);
		sourceTable=m.replaceAll("").trim();
		
		m=p.matcher(tagetTable);
		tagetTable=m.replaceAll("").trim();
		
		//DEL [NUMBER] * NUMBER* *
		DELID="(\\s+\\*\\n|\\n[0-9]*\\s+|[*])";
		// Removes " *" line ends, line breaks with their following numbers, and every remaining
		// '*'.
		p=Pattern.compile(DELID);
		m=p.matcher(sourceTable);
		sourceTable=m.replaceAll("").trim();
		
		m=p.matcher(tagetTable);
		tagetTable=m.replaceAll("").trim();
		
		//get TABLENAME & TEXT
		String TEXTANDNAME = "([^-]+)-([^-]+)";
		// eg [text]-[name]
		p = Pattern.compile(TEXTANDNAME);
		// Splits at the first hyphen: "Customer list - WORK.CUST" gives text "Customer list" and
		// name "WORK.CUST"; with no hyphen both fields stay unset.
		m = p.matcher(sourceTable);
		if (m.find()) {
			disSourceTableObj.setFldTableText(m.group(1).trim());
			disSourceTableObj.setFldTableName(m.group(2).trim());
			System.out.println("Source Text = " + m.group(1).trim());
			System.out.println("Source Name = " + m.group(2).trim());
		}
		m = p.matcher(tagetTable);
		if (m.find()) {
			disTargetTableObj.setFldTableText(m.group(1).trim());
			disTargetTableObj.setFldTableName(m.group(2).trim());
			System.out.println("Target Text = " + m.group(1).trim());
			System.out.println("Target Name = " + m.group(2).trim());
		}

		// Both objects share the pair number and are added source first, so they sit next to each
		// other in the list.
		disSourceTableObj.setFldTablePairNumber(index);
		disTargetTableObj.setFldTablePairNumber(index);
		tableObjectArray.add(disSourceTableObj);
		tableObjectArray.add(disTargetTableObj);
	}
	
	/** Returns the run date found in the log header, or the current date if none is found */
	public Date getRunDate() {

		Date logDate = null;
		String GENERATED_ON = bundle.getString("LogParser.GeneratedOn.txt");
		// The date is the text between the first ':' and the last '*' of the "Generated on" header
		// line, parsed with the default-locale date format.
		String HEADER_JOBDATE_TAG = "[0-9]*.*" + GENERATED_ON
				+ ":[\\s]*" + ".*";

		for (int i = 0; i < m_logLists.length; i++) {
			String[] logLines = m_logLists[i].getLineArray();
			for (int j = 0; j < logLines.length; j++) {
				String currentLine = logLines[j].trim();
				if (currentLine.matches(HEADER_JOBDATE_TAG)) {
					try {
						logDate = DateFormat.getDateInstance().parse(
								currentLine.substring(
										currentLine.indexOf(':') + 1,
										currentLine.lastIndexOf('*')).trim());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (logDate == null) {
						try {
							logDate = DateFormat.getDateInstance().parse(
									currentLine.substring(
											currentLine.indexOf(':') + 1,
											currentLine.lastIndexOf('*'))
											.trim());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Only leaves the current chunk, so a header line in a later chunk replaces
					// the date whenever it parses.
					break;
				}
			}
		}
		if (logDate != null) {
			return logDate;
		}
		// Without a parsable header the current time is returned.
		return new Date(System.currentTimeMillis());
	}
}
