/*
 * Reads SAS log files from a configured directory, parses each one with LogParser, and loads
 * per-step ARM statistics into four database tables: step statistics, step messages, step tables
 * and import history. The constructor builds the four table managers from names in the
 * DIStudioJobStats resource bundle. Process optionally drops and recreates the tables, then
 * handles each file in turn: it skips files already recorded in the history table, and for every
 * parse result that carries ARM messages it derives a record id and job number from the current
 * table maxima, folds the message fields into one statistics row, and inserts the related rows. A
 * history row is written only once a whole file has gone through, and the tokenizeList helpers
 * split tagged ARM messages into pipe-separated token lists.
 */
package com.ralnoro.dbuilder.reports.jobstatistic;

import com.ralnoro.dbuilder.reports.jobstatistic.dao.ArmLogHistoryTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.IConnection;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JDBCConnection;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JobStepMessageTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JobStepStatsPreTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JobStepTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.JobStepMessageObject;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.JobStepTableObject;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.LogFileHistory;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;
import com.ralnoro.wadmin.run.RunResults;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Runs as a single-threaded batch; fields such as m_parser and m_results are reassigned for each
 * file and each parse result, so one instance must not run Process concurrently.
 */
public class DIStudioJobStats {

	/**
	 * Loaded once per class; any getString call for a key the bundle lacks throws
	 * MissingResourceException.
	 */
	private static ResourceBundle rb = ResourceBundle
			.getBundle("DIStudioJobStats");

	private File m_logDir;
	private LogParser m_parser;
	private RunResults m_results = null;

	/**
	 * Position, within a token list built by tokenizeList, of the value read as current memory.
	 */
	private int ARMMEMCURRENT = 6;

	/**
	 * Created in the constructor and shared by InitDatabase and Process; each one also supplies
	 * the SQL text for its own table.
	 */
	private JobStepStatsPreTableManager tableJobStepStatsPreManager;
	private JobStepMessageTableManager tableJobStepMessageManager;
	private JobStepTableManager tableJobStepTableManager;
	private ArmLogHistoryTableManager logHistoryTableManager;

	/**
	 * Command-line arguments are ignored; all settings come from the resource bundle.
	 */
	public static void main(String[] args) {
		DIStudioJobStats diStudioJobStat = new DIStudioJobStats();
		diStudioJobStat.Process();
	}

	/**
	 * Any of the four table-name keys missing from the bundle makes construction fail with
	 * MissingResourceException.
	 */
	public DIStudioJobStats() {
		String jobstepdsname = rb.getString("DIStudioJobStats.jobstepdsname");
		this.tableJobStepStatsPreManager = new JobStepStatsPreTableManager(
				jobstepdsname);

		String mesgdsname = rb.getString("DIStudioJobStats.mesgdsname");
		this.tableJobStepMessageManager = new JobStepMessageTableManager(
				mesgdsname);

		String tabledsname = rb.getString("DIStudioJobStats.tabledsname");
		this.tableJobStepTableManager = new JobStepTableManager(tabledsname);

		String loghistoryname = rb
				.getString("DIStudioJobStats.loghistorydsname");
		logHistoryTableManager = new ArmLogHistoryTableManager(loghistoryname);
	}

	/**
	 * Drops and recreates the four tables in a fixed order and stops at the first createTable that
	 * returns false, so any tables after it are neither dropped nor created.
	 */
	private boolean InitDatabase(IConnection iomConn) {

		boolean bSuccess = false;

		// The drop's outcome is not checked; only each createTable result decides whether the next
		// table is handled.
		tableJobStepStatsPreManager.dropTable(iomConn);
		System.out.println(("CREATE TABLE: "
				+ this.tableJobStepStatsPreManager.getTableName()));
		bSuccess = tableJobStepStatsPreManager.createTable(iomConn);

		if (bSuccess) {
			this.tableJobStepMessageManager.dropTable(iomConn);
			System.out.println(("CREATE TABLE: "
					+ this.tableJobStepMessageManager.getTableName()));
			bSuccess = this.tableJobStepMessageManager.createTable(iomConn);
		}

		if (bSuccess) {
			this.tableJobStepTableManager.dropTable(iomConn);
			System.out.println(("CREATE TABLE: "
					+ this.tableJobStepTableManager.getTableName()));
			bSuccess = this.tableJobStepTableManager.createTable(iomConn);
		}

		if (bSuccess) {
			this.logHistoryTableManager.dropTable(iomConn);
			System.out.println(("CREATE TABLE: "
					+ this.logHistoryTableManager.getTableName()));
			bSuccess = this.logHistoryTableManager.createTable(iomConn);
		}

		return bSuccess;
	}

	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String sqlQuote(String value) {
		// Null passes through unchanged, and string concatenation then writes it as the text null;
		// for example it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Failures outside a single file end the whole run and are only printed; failures inside a
	 * file stop that file alone.
	 */
	public void Process() {

		try {
			File m_logFile = null;
			m_logDir = new File(rb.getString("DIStudioJobStats.logdir"));
			// list() returns null when the path is not a readable directory; that case and an
			// empty directory are both thrown here, before any connection is opened.
			String[] logFiles = m_logDir.list();
			if (logFiles == null || logFiles.length == 0) {
				throw (new Exception("no directory or log files"));
			}

			// One variable holds every query result in turn; only the last one is closed, at the
			// end of the run.
			ResultSet rs = null;

			// connect to configured database
			boolean overwriteTables = Boolean.parseBoolean(rb
					.getString("DIStudioJobStats.overwriteTables"));

			// All five connection settings come from the bundle; a missing key throws before any
			// file is read.
			JDBCConnection iomConn = new JDBCConnection(
					rb.getString("DIStudioJobStats.user"),
					rb.getString("DIStudioJobStats.password"),
					rb.getString("DIStudioJobStats.sqldriver"),
					rb.getString("DIStudioJobStats.sqlurl"),
					rb.getString("DIStudioJobStats.librefs")

			);

			// When false, rows are appended to the existing tables, and the history check below
			// keeps files from being loaded twice.
			if (overwriteTables) {
				InitDatabase(iomConn);
			}

			// log parsing starts here

			String logFileEndFlag = rb.getString("DIStudioJobStats.LogFileEndFlag");
			// These live across files, and each step reloads them from the table maxima; they stay
			// at -1 only when a query returns no row.
			int recordsid = -1;
			int jobnumber = -1;

			boolean newJob;
			for (int logi = 0; logi < logFiles.length; logi++) {

				// Matches .log anywhere in the name, so a name such as run.log.bak is also parsed.
				if (logFiles[logi].contains(".log")) {

					// Files already in the history table for this directory are skipped without
					// output.
					if (logHistoryTableManager.IsLogFileImported(iomConn
							.getStatement(false), rb
							.getString("DIStudioJobStats.logdir"),
							logFiles[logi])) {
						continue;
					}
					// Keeps one bad file from stopping the rest; rows inserted before a failure
					// are not removed by this code.
					try {

						// Counts only parse results that carry ARM messages, starting at 1 in each
						// file.
						int stepNumber = 0;
						newJob = true;

						m_logFile = new File(m_logDir.getPath() + File.separator
								+ logFiles[logi]);
						if (m_logFile.exists()) {
						}
						System.out.println("Starting parse log file: "
								+ m_logFile);

						// When isEnd is false the file is skipped without a history row, so a
						// later run will try it again.
						m_parser = new LogParser(m_logFile, logFileEndFlag);

						if (m_parser.isEnd()) {

							String insertSQL = "INSERT INTO "
									+ this.tableJobStepStatsPreManager
											.getTableName() + " VALUES( ";

							System.out
									.println("Log file: "
											+ m_logFile
											+ " is parsing...(get job properties from log file)");
							// Assumes at least three entries: name, metadata id and user, in that
							// order.
							String[] jobValues = m_parser.getJobProperties();
							String jobName = jobValues[0];
							String jobMDID = jobValues[1];
							String jobUser = jobValues[2];

							System.out.println("jobName: " + jobName);
							System.out.println("jobMDID: " + jobMDID);

							int logListCount = 0;
							System.out
									.println("Log file: "
											+ m_logFile
											+ " is parsing...(insert data into database)");
							while (m_parser.hasNext()) {
								m_results = (RunResults) m_parser.getNext();
								String[] mesgs = m_results.getARMMessages();

								// Results without ARM messages write nothing but still advance
								// logListCount below.
								if (mesgs.length > 0) {
									stepNumber++;

									// Reads column m of the max-job-number query for this job
									// name; if several rows return, the last one wins.
									rs = iomConn
											.getStatement(false)
											.executeQuery(
													this.tableJobStepStatsPreManager
															.getMaxJobNumberSQL(jobName));
									while (rs.next()) {
										jobnumber = rs.getInt("m");
									}

									// The new record id is the stored maximum plus one, for
									// example 41 gives 42; the step-table, message and statistics
									// rows of this step all share it.
									rs = iomConn
											.getStatement(false)
											.executeQuery(
													this.tableJobStepStatsPreManager
															.getMaxSIDSQL());
									while (rs.next()) {
										recordsid = rs.getInt("m");
										recordsid++;
									}

									// logListCount advances with every result, so each result is
									// paired with the log list it was parsed from.
									String[] lineArray = m_parser.m_logLists[logListCount]
											.getLineArray();
									// Stays empty when no line matches; otherwise the last
									// matching line wins.
									String memCurrentStr = "";
									for (int i = 0; i < lineArray.length; i++) {
										boolean jobTitle = (lineArray[i]
												.lastIndexOf("SAS_Data_Integration_Studio") > 0);
										boolean loopTransform = (lineArray[i]
												.lastIndexOf("Transform:       Loop") > 0);
										// lastIndexOf greater than 0 requires the marker to sit
										// after the start of the line; field 12 of the pipe split
										// is taken, and a shorter line throws.
										if (lineArray[i]
												.lastIndexOf("WorkspaceServer|") > 0) {
											String[] armSplit = null;
											armSplit = lineArray[i].split("\\|");
											memCurrentStr = armSplit[12].trim();
										}
									}
									// Scaled by 1000, for example 2048 gives 2.048; this value is
									// only printed.
									double memCurrent = 0;
									if (memCurrentStr.equals("")) {
										memCurrentStr = ".";
									} else {
										memCurrent = Double
												.parseDouble(memCurrentStr);
										memCurrent = memCurrent / 1000;
									}
									System.out.println("memCurrent: "
											+ memCurrent);

									// Table objects come from the log list that matches this
									// result, and each one is stamped with the record id before
									// its insert.
									ArrayList<JobStepTableObject> tableObjectArray = m_parser
											.getStepTables(
													m_parser.m_logLists[logListCount],
													jobName);

									for (JobStepTableObject disTableObj : tableObjectArray) {
										disTableObj
												.setFldRecordsid(recordsid);
										iomConn.getStatement(false)
												.executeUpdate(this.tableJobStepTableManager
														.getInsertSQL(disTableObj));
									}

									// Flags rather than counts: one error or many both give 1.
									int error = 0;
									int warning = 0;
									String[] errors = m_results.getErrors();
									for (String err : errors) {
										JobStepMessageObject errObj = new JobStepMessageObject();
										errObj.setRecordSid(recordsid);
										errObj.setMsgType("error");
										// Single quotes are stripped from error text before it
										// reaches getInsertSQL; warning text is passed on as it
										// is.
										errObj.setMessage(err
												.replaceAll("'", ""));
										iomConn.getStatement(false)
												.executeUpdate(this.tableJobStepMessageManager
														.getInsertSQL(errObj));
										error = 1;
									}

									String[] warnings = m_results.getWarnings();
									for (String war : warnings) {
										JobStepMessageObject errObj = new JobStepMessageObject();
										errObj.setRecordSid(recordsid);
										errObj.setMsgType("warning");
										// Text from NOTE: onward is cut off, along with the
										// character just before it; WARNING: x NOTE: y becomes
										// WARNING: x. A NOTE: at position 0 keeps the whole
										// message.
										int noteIndex = war.indexOf("NOTE:");
										if (noteIndex > 0) {
											errObj.setMessage(war.substring(0,
													noteIndex - 1));
										} else {
											errObj.setMessage(war);
										}
										iomConn.getStatement(false)
												.executeUpdate(this.tableJobStepMessageManager
														.getInsertSQL(errObj));
										warning = 1;
									}

									// Per-step accumulators; -1 in the thread and record-count
									// fields means no value was seen.
									long mStepStartDate = 0;
									int mStepStartHour = 0;
									double mStepStartTime = 0;
									double mStepEndTime = 0;
									double mStepIO = 0;
									double mStepDuration = 0;
									double mStepCpuTime = 0;
									double mStepUserCpuTime = 0;
									double mStepCurrentMem = 0;
									double mStepSystemMem = 0;
									double mStepCurrentIO = 0;
									double mStepSystemIO = 0;
									long mStepThreadsCurrent = -1;
									long mStepThreadsHigh = -1;
									String transform = "";
									String mStepServer = "";
									String mStepJobUser = jobUser;
									String stepName = "";
									String stepMD = "";
									long recordCount = -1;

									// generate updateString start
									for (int i = 0; i < mesgs.length; i++) {
										String[] armSplit = null;

										System.out.println("ARM mesg: "
												+ mesgs[i]);
										// Split the message into its _DISARM| separated parts
										armSplit = mesgs[i].split("_DISARM\\|");

										// Trims each part and drops its last character; a part
										// that is empty after trimming makes substring throw,
										// which ends the file through the catch below.
										for (int j = 0; j < armSplit.length; j++) {
											armSplit[j] = armSplit[j].trim();
											// Remove last character of string
											armSplit[j] = armSplit[j]
													.substring(
															0,
															armSplit[j]
																	.length() - 1);
										}

										String[] armNoteSplit = null;
										// Field 1 of the split message is split again on pipes:
										// position 0 gives stepMD, 1 gives the server and 2 gives
										// the step name.
										armNoteSplit = armSplit[1].split("\\|");
										mStepServer = armNoteSplit[1].trim();
										stepName = armNoteSplit[2].trim();
										stepMD = armNoteSplit[0].trim();

										// SUMM messages add nothing to the totals, but they have
										// already replaced the server, step name and stepMD, so
										// the last message's values reach the row.
										if (!stepName.equals("SUMM")) {

											try {
												// When field 19 is absent, the user from the job
												// properties or from an earlier message is kept;
												// only the text before its first pipe is stored.
												mStepJobUser = armSplit[19]
														.trim();
											} catch (ArrayIndexOutOfBoundsException aioobe) {
												// no user field, keep the previous user
											}

											String[] jobUserSplit = null;
											jobUserSplit = mStepJobUser
													.split("\\|");
											mStepJobUser = jobUserSplit[0]
													.trim();
											System.out.println("jobuser: "
													+ mStepJobUser);
											System.out.println("server:"
													+ mStepServer);
											transform = armNoteSplit[2].trim();
											System.out.println("transform: "
													+ transform);

											String strRecordCount = armSplit[6]
													.trim();
											// Field 6 is summed over the messages, skipping empty
											// values and any holding SAS; the first number turns
											// -1 into 0, so 10 and then 5 give 15.
											if (!strRecordCount.equals("")
													&& strRecordCount
															.lastIndexOf("SAS") == -1) {
												if (recordCount == -1)
													recordCount = 0;

												recordCount += Long
														.parseLong(strRecordCount);
											}
											System.out.println("recordCount: "
													+ recordCount);

											String memSystemStr = armSplit[8]
													.trim();
											double memSystem = 0;
											// System memory is the largest value seen, divided by
											// 1000.
											if (!memSystemStr.equals("")) {
												memSystem = Double
														.parseDouble(memSystemStr) / 1000;
												if (memSystem > mStepSystemMem) {
													mStepSystemMem = memSystem;
												}
											}
											System.out.println("memSystem: "
													+ memSystem);

											String threadCurrent = armSplit[9]
													.trim();
											// Current and high thread counts each keep the largest
											// value over the messages.
											if (!threadCurrent.equals("")) {
												if (Long
														.parseLong(threadCurrent) > mStepThreadsCurrent) {
													mStepThreadsCurrent = Long
															.parseLong(threadCurrent);
												}
											}
											System.out
													.println("threadCurrent: "
															+ threadCurrent);

											String threadHigh = armSplit[10]
													.trim();
											if (!threadHigh.equals("")) {
												if (Long.parseLong(threadHigh) > mStepThreadsHigh) {
													mStepThreadsHigh = Long
															.parseLong(threadHigh);
												}
											}
											System.out.println("threadHigh: "
													+ threadHigh);

											String currentIOStr = armSplit[11]
													.trim();
											// Both I/O figures keep the largest value seen; a
											// non-integer value throws NumberFormatException and
											// ends the file.
											if (!currentIOStr.equals("")) {
												long currentIO = Long
														.parseLong(currentIOStr);
												if (currentIO > mStepCurrentIO) {
													mStepCurrentIO = currentIO;
												}
											}
											System.out.println("currentIO: "
													+ currentIOStr);

											String systemIOStr = armSplit[12]
													.trim();
											if (!systemIOStr.equals("")) {

												long systemIO = Long
														.parseLong(systemIOStr);
												if (systemIO > mStepSystemIO) {

													mStepSystemIO = systemIO;
												}
											}
											System.out.println("systemIO: "
													+ systemIOStr);

											String totalCPU = armSplit[13]
													.trim();
											// CPU time is summed over the non-SUMM messages.
											if (!totalCPU.equals("")) {
												mStepCpuTime += Double
														.parseDouble(totalCPU);
											}
											System.out.println("totalCPU: "
													+ totalCPU);

											// The format object is rebuilt for every message and
											// set to GMT; it is used only for printed output.
											String timeformat = "nldatmap.";
											SASDateTimeFormat m_dtFormat = (SASDateTimeFormat) (Object) SASFormat
													.getInstance(timeformat);
											TimeZone m_tzd = TimeZone
													.getTimeZone("GMT-00:00");
											m_dtFormat.setTimeZone(m_tzd);
											SimpleDateFormat m_formatter = new SimpleDateFormat(
													"MM/dd/yyyy 'at' hh:mm:ss a zzz");

											String datetimeStart = armSplit[15]
													.trim();
											// Values that are empty or contain SAS are ignored;
											// otherwise the field is read as SAS datetime seconds.
											if (!datetimeStart.equals("")
													&& datetimeStart
															.lastIndexOf("SAS") == -1) {
												long jdt = SASDateTimeFormat
														.SASDateTimeToJavaDate(Double
																.parseDouble(datetimeStart));
												Date nd = new Date(jdt);

												Calendar tmpDate = Calendar
														.getInstance(m_tzd);
												tmpDate.setTime(nd);
												String tmptime = m_formatter
														.format(tmpDate
																.getTime());
												System.out
														.println("Start time:"
																+ tmptime);

												// The hour is taken from a GMT calendar, so it is
												// the UTC hour of the start.
												mStepStartHour = tmpDate
														.get(Calendar.HOUR_OF_DAY);

												// truncate the datetime string
												if (datetimeStart.indexOf(".") == 10) {
													datetimeStart = datetimeStart
															.substring(0, 16);
												} else {
													datetimeStart = datetimeStart
															.substring(
																	datetimeStart
																			.length() - 17,
																	datetimeStart
																			.length());
												}
												// Keeps the earliest start across messages; 0 means
												// none has been stored yet.
												if (mStepStartTime == 0) {
													mStepStartTime = Double
															.parseDouble(datetimeStart);
												} else {
													// mStepStartTime > 0
													if (Double
															.parseDouble(datetimeStart) < mStepStartTime) {
														mStepStartTime = Double
																.parseDouble(datetimeStart);
													}
												}

												double datetimeStartD = Double
														.parseDouble(datetimeStart);
												// Day number is the floor of seconds / 86400:
												// 1900000000.5 gives 21990.74, which becomes 21990;
												// the largest day seen is kept.
												double startDate = datetimeStartD / 86400;
												int startDateI = (int) Math
														.floor(startDate);

												if (startDateI > mStepStartDate) {
													mStepStartDate = startDateI;
												}
											}
											System.out.println("datetimeStart: "
													+ datetimeStart);

											String datetimeStop = armSplit[16]
													.trim();
											if (!datetimeStop.equals("")
													&& datetimeStop
															.lastIndexOf("SAS") == -1) {
												long jdt = SASDateTimeFormat
														.SASDateTimeToJavaDate(Double
																.parseDouble(datetimeStop));
												Date nd = new Date(jdt);

												// This calendar uses the default time zone, unlike
												// the start time; it affects only the printed stop
												// time.
												Calendar tmpDate = Calendar
														.getInstance();
												tmpDate.setTime(nd);
												String tmptime = m_formatter
														.format(tmpDate
																.getTime());
												System.out
														.println("Stop time:"
																+ tmptime);

												if (datetimeStop.indexOf(".") == 10) {
													datetimeStop = datetimeStop
															.substring(0, 16);
												} else {
													datetimeStop = datetimeStop
															.substring(
																	datetimeStop
																			.length() - 17,
																	datetimeStop
																			.length());
												}
												// Keeps the latest stop across messages, after the
												// same truncation used for the start.
												if (Double
														.parseDouble(datetimeStop) > mStepEndTime) {
													mStepEndTime = Double
															.parseDouble(datetimeStop);
												}

												// A non-numeric stop field throws in this block. That
												// ends this log file through the outer catch, and no
												// history row is written for it.
												double datetimeStopD = Double
														.parseDouble(datetimeStop);
											}
											System.out.println("datetimeStop: "
													+ datetimeStop);

											String duration = armSplit[14]
													.trim();
											// Field 14 is summed here and later replaced by end
											// minus start when both times are known.
											if (!duration.equals("")) {
												mStepDuration += Double
														.parseDouble(duration);
											}
											System.out.println("duration: "
													+ duration);

											String userCPU = armSplit[17]
													.trim();
											// User CPU time is summed over the non-SUMM messages.
											if (!userCPU.equals("")) {
												mStepUserCpuTime += Double
														.parseDouble(userCPU);
											}
											System.out.println("userCPU: "
													+ userCPU);

											List procMessagesRaw = m_results
													.getArmProcSegmentMessages();
											List procMessages = new ArrayList();

											// Relies on i matching the index of
											// the ARM messages; any other ARM
											// output breaks this pairing.
											List messageProcList = null;
											// A single block serves every message; otherwise block
											// i is used, and fewer blocks than messages throws
											// IndexOutOfBoundsException, ending the file.
											if (procMessagesRaw.size() > 0) {
												if (procMessagesRaw.size() == 1) {
													// Only one submit: always
													// use the first block.
													procMessages = tokenizeList((String[]) procMessagesRaw
															.get(0));
												} else {
													// Multiple ARM blocks: use
													// the one for this message.
													procMessages = tokenizeList((String[]) procMessagesRaw
															.get(i));
												}
											}
											// Each token list gives its value at ARMMEMCURRENT
											// divided by 1000, and the largest one is kept; a list
											// shorter than seven tokens throws.
											for (int j = 0; j < procMessages
													.size(); j++) {
												messageProcList = (List) procMessages
														.get(j);
												String sVal = ((String) messageProcList
														.get(ARMMEMCURRENT))
														.trim();
												if (sVal.length() > 0) {
													double dVal = Double
															.parseDouble(sVal) / 1000d;
													if (dVal > mStepCurrentMem) {
														mStepCurrentMem = dVal;
													}

												}
											}

										}
									}

									int jobnumInc;
									// newJob is true only for the first parse result of a file that
									// has ARM messages. That step is written with the stored maximum
									// plus one; later steps reread that maximum and add zero, so all
									// steps of one file share a job number.
									if (newJob) {
										jobnumInc = 1;
									} else {
										jobnumInc = 0;
									}

									// With both times read, duration becomes end minus start and replaces
									// the sums of field 14, e.g. start 100.5 and end 160.0 give 59.5.
									if (mStepStartTime > 0 && mStepEndTime > 0) {
										mStepDuration = mStepEndTime - mStepStartTime;
									}
									// check whether or not this is a loop job
									if (mesgs.length > 1) {
										stepName = "Loop_" + stepName;
									}

									// Values are written positionally, so their order must match
									// the columns built by the manager's createTable; a record
									// count still at -1 is written as a bare dot.
									String updateString = insertSQL
											+ recordsid
											+ ", '"
											+ sqlQuote(jobName)
											+ "','"
											+ sqlQuote(jobMDID)
											+ "',"
											+ (jobnumber + jobnumInc)
											+ ",'"
											+ sqlQuote(stepName)
											+ "','"
											+ sqlQuote(stepMD)
											+ "',"
											+ stepNumber
											+ ",'"
											+ sqlQuote(transform)
											+ "',"
											+ ((recordCount == -1) ? "." : recordCount)
											+ ","
											+ error
											+ ","
											+ warning
											+ ","
											+ mStepStartHour
											+ ","
											+ mStepStartDate
											+ ","
											+ mStepStartTime
											+ ","
											+ mStepEndTime
											+ ","
											+ mStepDuration
											+ ","
											+ mStepCpuTime
											+ ","
											+ mStepUserCpuTime
											+ ","
											+ mStepCurrentMem
											+ ","
											+ mStepSystemMem
											+ ","
											+ mStepCurrentIO
											+ ","
											+ mStepSystemIO
											+ ","
											+ mStepThreadsCurrent
											+ ","
											+ mStepThreadsHigh
											+ ",'"
											+ sqlQuote(mStepServer)
											+ "','"
											+ sqlQuote(mStepJobUser) + "')";
									// The statistics row is inserted only after its table and
									// message rows.
									iomConn.getStatement(false).executeUpdate(
											updateString);

									// Status is read only for printing.
									int status = m_results.getStatus();
									System.out.println("status: " + status);

									// From here on, later steps of this file reuse the job number
									// just written.
									newJob = false;
								}
								// Runs for every result, with or without ARM messages, so
								// logListCount keeps pairing results with m_parser.m_logLists.
								logListCount++;
							}

							// Reached only when every result in the file went through without an
							// exception, so a failed file is tried again on the next run.
							LogFileHistory logHis = new LogFileHistory(
									rb.getString("DIStudioJobStats.logdir"),
									logFiles[logi]);
							System.out.println(logFiles[logi] + " import time:"
									+ logHis.getPrintTime());
							logHistoryTableManager.insert(iomConn, logHis);

							System.out.println("Log file: " + m_logFile
									+ " is parsed without error.");
						}
					} catch (Exception ex) {
						System.out.println("Parse log file faild: " + m_logFile
								+ "\nError:" + ex.getMessage());
						ex.printStackTrace();
					}

				}
			}

			// Reached only if nothing was thrown outside the per-file handler; the last result set
			// is closed after the connection.
			iomConn.close();

			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each element that begins with either tag becomes its own token list, and other elements are
	 * skipped; null input gives an empty list.
	 */
	public List tokenizeList(String[] inList) {

		List procList = new ArrayList();
		List outList = new ArrayList();

		if (inList == null) {
			return outList;
		}

		for (int i = 0; i < inList.length; i++) {

			String inMessage = inList[i];

			if (inMessage.indexOf(RunResults.DIS_ARM_PROC_TAG) == 0
					|| inMessage.indexOf(RunResults.DIS_ARM_DISARM_TAG) == 0) {

				// StringTokenizer drops empty fields, so a||b yields a and b, which shifts later
				// positions such as ARMMEMCURRENT.
				StringTokenizer st = new StringTokenizer(inList[i], "|");
				while (st.hasMoreTokens()) {
					String tokenValue = st.nextToken();
					// Tokens holding either marker are left out, so the list holds only the data
					// fields.
					if (tokenValue.indexOf("_DISARM") != -1
							|| tokenValue.indexOf("_ENDDISARM") != -1) {

						// ignore these
					} else {
						procList.add(tokenValue);
					}
				}

				outList.add(procList);
				// A fresh list for each message keeps the entries of outList separate.
				procList = new ArrayList();
			}
		}

		return outList;
	}

	/**
	 * Returns one flat token list for a single message, or an empty list when the message does not
	 * begin with either tag.
	 */
	public List tokenizeList(String inMessage) {

		List outList = new ArrayList();

		// A null message throws NullPointerException here, since there is no null check.
		if (inMessage.indexOf(RunResults.DIS_ARM_PROC_TAG) == 0
				|| inMessage.indexOf(RunResults.DIS_ARM_DISARM_TAG) == 0) {

			StringTokenizer st = new StringTokenizer(inMessage, "|");
			while (st.hasMoreTokens()) {
				String tokenValue = st.nextToken();
				if (tokenValue.indexOf("_DISARM") != -1
						|| tokenValue.indexOf("_ENDDISARM") != -1) {

					// ignore these
				} else {
					outList.add(tokenValue);
				}
			}
		}

		return outList;
	}
}
