/*
 * Integration tests that drive the job-statistics loader and the history cleaner through their
 * main methods against a database, then check the results with SQL. Each test starts with freshly
 * dropped and recreated tables and an empty log directory. Logs are built from a template resource
 * by filling in the job name, id and times. run captures what a main prints, query reads one
 * value, and counts gives the row counts of the step, message, step-table and history tables, in
 * that order.
 */
package com.ralnoro.dbuilder.reports.jobstatistic;

import com.ralnoro.dbuilder.reports.jobstatistic.dao.ArmLogHistoryTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JDBCConnection;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JobStepMessageTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JobStepStatsPreTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.dao.JobStepTableManager;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.JobStepTableObject;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.LogFileHistory;
import com.ralnoro.dbuilder.reports.jobstatistic.util.CleanHistoricalDataApp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The statistics loader and the history cleaner against the PostgreSQL of .ci/start-services, with
 * the test settings (src/test/resources/DIStudioJobStats.properties: own tables, logs under target/).
 */
public class JobStatisticsTest {

	/**
	 * Test settings loaded from the classpath; table names, the log directory and connection
	 * details all come from this bundle.
	 */
	private static final ResourceBundle rb = ResourceBundle.getBundle("DIStudioJobStats");
	/** SAS datetimes of 2020-01-06 and 2020-01-07 at 12:00 */
	private static final double JAN6_NOON = 1893931200d, JAN7_NOON = 1894017600d;

	private final File logDir = new File(rb.getString("DIStudioJobStats.logdir"));
	private JDBCConnection conn;

	@BeforeEach
	public void resetTablesAndLogs() throws Exception {
		// A new connection for each test, closed by close after it.
		conn = new JDBCConnection(rb.getString("DIStudioJobStats.user"), rb.getString("DIStudioJobStats.password"),
				rb.getString("DIStudioJobStats.sqldriver"), rb.getString("DIStudioJobStats.sqlurl"),
				rb.getString("DIStudioJobStats.librefs"));
		// Dropping the tables first means each test sees only its own rows, whatever an earlier
		// test left.
		for (String key : new String[] { "jobstepdsname", "mesgdsname", "tabledsname", "loghistorydsname" }) {
			conn.getStatement(false).executeUpdate("DROP TABLE IF EXISTS " + rb.getString("DIStudioJobStats." + key));
		}
		new JobStepStatsPreTableManager(rb.getString("DIStudioJobStats.jobstepdsname")).createTable(conn);
		new JobStepMessageTableManager(rb.getString("DIStudioJobStats.mesgdsname")).createTable(conn);
		new JobStepTableManager(rb.getString("DIStudioJobStats.tabledsname")).createTable(conn);
		new ArmLogHistoryTableManager(rb.getString("DIStudioJobStats.loghistorydsname")).createTable(conn);
		// The directory is created first so that listFiles lists an existing directory; the loop
		// then empties it.
		logDir.mkdirs();
		for (File f : logDir.listFiles()) {
			f.delete();
		}
	}

	@AfterEach
	public void close() {
		conn.close();
	}

	@Test
	public void loaderImportsEachFinishedLogOnce() throws Exception {
		writeLog("orders.log", "LoadOrders", "A5B6C7D8.A1000001", JAN6_NOON, true);
		writeLog("customers.log", "LoadCustomers", "A5B6C7D8.A1000002", JAN7_NOON, true);
		writeLog("unfinished.log", "Unfinished", "A5B6C7D8.A1000003", JAN7_NOON, false);

		// The two finished logs hold two steps each, so the step table gets 4 rows; the unfinished
		// log is skipped and reported.
		String out = run(() -> DIStudioJobStats.main(new String[0]));
		assertTrue(out.contains("unfinished.log is not end"), out);
		// The expected values, separated by spaces, are: step rows, summed errors, summed warnings
		// and the highest job number.
		assertEquals("4 2 2 1", query("select count(*) || ' ' || sum(error) || ' ' || sum(warning) || ' ' || max(jobnumber)"
				+ " from " + table("jobstepdsname")));
		// Step 2 of LoadOrders starts at JAN6_NOON + 2, which gives a starttime of 1893931202, and
		// lasts 2.5 - 2 = 0.5 seconds, matching writeLog's placeholders.
		assertEquals("LoadOrders|A5B6C7D8.AB000002|Sort|0|21920|12|1893931202|0.5|6|SASApp|sasdemo",
				query("select trim(jobname) || '|' || trim(stepid) || '|' || trim(transform) || '|' || records || '|'"
						+ " || startdate || '|' || starthour || '|' || starttime || '|' || duration || '|' || threadshigh"
						+ " || '|' || trim(server) || '|' || trim(jobuser) from " + table("jobstepdsname")
						+ " where jobname = 'LoadOrders' and stepnumber = 2"));
		assertEquals("warning|WARNING: Variable 'X' has a length of 300.",
				query("select trim(mesgtype) || '|' || trim(message) from " + table("mesgdsname") + " m join "
						+ table("jobstepdsname") + " s on s.recordsid = m.recordsid where jobname = 'LoadOrders' and stepnumber = 1"));
		assertEquals("source|WORK.ORDERS2|A5B6C7D8.AA000002|Orders copy;target|WORK.ORDERS3|A5B6C7D8.AA000003|Orders sorted",
				query("select string_agg(trim(tabletype) || '|' || trim(tablename) || '|' || trim(tablemdid) || '|'"
						+ " || trim(tabledesc), ';' order by tabletype) from " + table("tabledsname") + " t join "
						+ table("jobstepdsname") + " s on s.recordsid = t.recordsid where jobname = 'LoadOrders' and stepnumber = 2"));
		// Only the two finished logs are recorded in the history table.
		assertEquals("customers.log,orders.log",
				query("select string_agg(trim(filename), ',' order by filename) from " + table("loghistorydsname")));

		// The second run must import nothing again: the counts keep 4 steps, 4 messages, 8 table
		// rows and 2 history rows.
		out = run(() -> DIStudioJobStats.main(new String[0]));
		assertTrue(out.contains("orders.log has been imported"), out);
		assertEquals("4 4 8 2", counts());
	}

	@Test
	public void cleanerDeletesRowsInRange() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// The zone offset makes the value follow local wall-clock time. Going 3600 seconds back
		// puts recent.log's start an hour before now, so it is newer than every cutoff used below.
		double anHourAgo = (now + zone.getOffset(now)) / 1000d + 315619200d - 3600;
		writeLog("jan6.log", "Jan6", "A5B6C7D8.A1000001", JAN6_NOON, true);
		writeLog("jan7.log", "Jan7", "A5B6C7D8.A1000002", JAN7_NOON, true);
		writeLog("recent.log", "Recent", "A5B6C7D8.A1000003", anHourAgo, true);
		run(() -> DIStudioJobStats.main(new String[0]));
		// A history row for a log file that does not exist, dated JAN6_NOON, so log cleanup has an
		// old entry to remove.
		LogFileHistory old = new LogFileHistory(logDir.getPath(), "old.log");
		old.setTime(JAN6_NOON);
		new ArmLogHistoryTableManager(table("loghistorydsname")).insert(conn, old);
		// Three logs of two steps give 6 step and 6 message rows and 12 table rows; 3 history rows
		// plus old.log make 4.
		assertEquals("6 6 12 4", counts());

		// Removes only the Jan6 job's rows; -data leaves the history table untouched.
		run(() -> CleanHistoricalDataApp.main(new String[] { "-data", "-timescope", "01/06/2020", "01/06/2020" }));
		assertEquals("4 4 8 4", counts());
		assertEquals("Jan7,Recent", jobs());

		// Keeps only data from the last year, so Jan7 goes and Recent stays.
		run(() -> CleanHistoricalDataApp.main(new String[] { "-data", "-duration", "YEAR", "1" }));
		assertEquals("2 2 4 4", counts());
		assertEquals("Recent", jobs());

		// History cleanup by one day removes only old.log; the rows of the three imported logs are
		// kept.
		run(() -> CleanHistoricalDataApp.main(new String[] { "-log", "-duration", "DAY", "1" }));
		assertEquals("jan6.log,jan7.log,recent.log",
				query("select string_agg(trim(filename), ',' order by filename) from " + table("loghistorydsname")));

		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		// A timescope of today removes those three remaining history rows and leaves the data
		// tables as they were.
		run(() -> CleanHistoricalDataApp.main(new String[] { "-log", "-timescope", today, today }));
		assertEquals("2 2 4 0", counts());

		// An argument list the cleaner does not accept makes it print its usage text.
		assertTrue(run(() -> CleanHistoricalDataApp.main(new String[] { "-data", "-week" })).contains("Command format:"));
	}

	/** A step whose log has no record count is imported with RECORDS empty (SAS's missing value), once. */
	@Test
	public void stepWithoutRecordCountIsImportedOnce() throws Exception {
		writeLog("orders.log", "LoadOrders", "A5B6C7D8.A1000001", JAN6_NOON, true);
		// The edit removes the 100 from that text in the log, leaving the field empty.
		edit("orders.log", "| 100| _DISARM| f7|", "| | _DISARM| f7|");
		run(() -> DIStudioJobStats.main(new String[0]));
		assertEquals("2 2 4 1", counts());
		assertEquals("Extract", query("select trim(stepname) from " + table("jobstepdsname") + " where records is null"));
		// The second run must leave the counts unchanged, so the step with null RECORDS is not
		// imported twice.
		run(() -> DIStudioJobStats.main(new String[0]));
		assertEquals("2 2 4 1", counts());
	}

	/** A step whose log has no stop time does not stop the import of the rest of its log. */
	@Test
	public void stepWithoutStopTimeIsImported() throws Exception {
		writeLog("orders.log", "LoadOrders", "A5B6C7D8.A1000001", JAN6_NOON, true);
		// String.replace drops every occurrence of step 1's stop time (start + 1.2) from the log.
		edit("orders.log", sas(JAN6_NOON + 1.2), "");
		run(() -> DIStudioJobStats.main(new String[0]));
		assertEquals("2 2 4 1", counts());
		// Step 1 is still expected to have a duration of 1.2, the gap between the START1 and STOP1
		// values writeLog wrote.
		assertEquals("1.2", query("select duration from " + table("jobstepdsname") + " where stepnumber = 1"));
	}

	/**
	 * A second run of a job is a new job number, and its steps get their own tables, also when the
	 * first part of its log has no ARM note (it ends at a code line that names one).
	 */
	@Test
	public void runWhoseFirstLogPartHasNoArmNoteIsANewJob() throws Exception {
		writeLog("jan6.log", "LoadOrders", "A5B6C7D8.A1000001", JAN6_NOON, true);
		run(() -> DIStudioJobStats.main(new String[0]));
		// Same job name and id as jan6.log, one day later, so the loader must treat it as a second
		// run.
		writeLog("jan7.log", "LoadOrders", "A5B6C7D8.A1000001", JAN7_NOON, true);
		// Inserts text naming the ARM note into a code line of the log, which is the case this
		// test covers.
		edit("jan7.log", "8          \n", "8          * each step ends with a NOTE: _DISARM| note _ENDDISARM;\n");
		run(() -> DIStudioJobStats.main(new String[0]));
		// Ordered by recordsid, the first run's two steps get job number 1 and the second run's
		// two steps get 2.
		assertEquals("1,1,2,2", query("select string_agg(jobnumber || '', ',' order by recordsid) from " + table("jobstepdsname")));
		// recordsid 4 is the second step of the second run; it must have its own source and target
		// table rows.
		assertEquals("source|WORK.ORDERS2;target|WORK.ORDERS3", query("select string_agg(trim(tabletype) || '|' || trim(tablename),"
				+ " ';' order by tabletype) from " + table("tabledsname") + " where recordsid = 4"));
	}

	/** An empty log directory is reported like a missing one. */
	@Test
	public void emptyLogDirectoryIsReported() throws Exception {
		// The reset left the directory empty, so the loader finds no logs to read.
		String out = run(() -> DIStudioJobStats.main(new String[0]));
		assertTrue(out.contains("no directory or log files"), out);
	}

	/** A flag where the duration count belongs is not taken as "0 months" (which deleted all history up to now). */
	@Test
	public void flagInPlaceOfTheDurationCountPrintsUsage() throws Exception {
		writeLog("orders.log", "LoadOrders", "A5B6C7D8.A1000001", JAN6_NOON, true);
		run(() -> DIStudioJobStats.main(new String[0]));
		// "-data" stands where the MONTH count belongs, so the cleaner must print its usage text.
		String out = run(() -> CleanHistoricalDataApp.main(new String[] { "-log", "-duration", "MONTH", "-data" }));
		assertTrue(out.contains("Command format:"), out);
		// Nothing was deleted: all rows of the single imported log are still there.
		assertEquals("2 2 4 1", counts());
	}

	/** Table ids wrapped onto the next log line are joined back each with its own id. */
	@Test
	public void wrappedTableIdsKeepTheirOwnIds() throws Exception {
		// Moves two tables' ids onto the next line and renames the second table, so a mix-up
		// between the two tables would show in the result.
		String log = template().replace("WORK.ORDERS                  A5B6C7D8.AA000001 *",
				"WORK.ORDERS\n                            A5B6C7D8.AA000001 *")
				.replace("Orders copy - WORK.ORDERS2            A5B6C7D8.AA000002 *",
						"Orders copy - WORK.ORDCOPY\n                            A5B6C7D8.AA000002 *");
		File file = new File(logDir, "wrapped.log");
		Files.write(file.toPath(), log.getBytes(StandardCharsets.UTF_8));
		// Uses the parser directly, with the template's end-of-log marker, and reads the step
		// tables of the first log part.
		LogParser parser = new LogParser(file, "NOTE: The SAS System used:");
		ArrayList<JobStepTableObject> tables = parser.getStepTables(parser.m_logLists[0], "J");
		// The second table must keep its new name and its own id, not those of the table before
		// it.
		assertEquals("WORK.ORDCOPY", tables.get(1).getFldTableName());
		assertEquals("A5B6C7D8.AA000002", tables.get(1).getFldTableMDID());
	}

	private void writeLog(String name, String job, String id, double start, boolean finished) throws Exception {
		// The placeholders start step 1 at start with a 1.2-second duration, and step 2 two
		// seconds after start with a 0.5-second duration.
		String log = template().replace("@JOB@", job).replace("@ID@", id)
				.replace("@START1@", sas(start)).replace("@STOP1@", sas(start + 1.2))
				.replace("@START2@", sas(start + 2)).replace("@STOP2@", sas(start + 2.5));
		if (!finished) {
			// Cutting the log before the end marker makes the loader treat it as unfinished.
			log = log.substring(0, log.indexOf("NOTE: The SAS System used:"));
		}
		Files.write(new File(logDir, name).toPath(), log.getBytes(StandardCharsets.UTF_8));
	}

	/** Replaces the text in the log file of the name. */
	private void edit(String name, String from, String to) throws Exception {
		File log = new File(logDir, name);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		Files.write(log.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	private static String template() {
		InputStream in = JobStatisticsTest.class.getResourceAsStream("/jobstats/job.log");
		try (Scanner s = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter (start of input) makes next return the whole resource as one
			// token.
			return s.useDelimiter("\\A").next();
		}
	}

	private static String sas(double datetime) {
		// Locale.ROOT keeps the decimal point a dot whatever the default locale is; for example,
		// 1893931201.2 becomes "1893931201.200000".
		return String.format(java.util.Locale.ROOT, "%.6f", datetime);
	}

	private static String table(String key) {
		return rb.getString("DIStudioJobStats." + key);
	}

	/** Rows in the step, message, step-table and history tables. */
	private String counts() throws Exception {
		return query("select (select count(*) from " + table("jobstepdsname") + ") || ' ' || (select count(*) from "
				+ table("mesgdsname") + ") || ' ' || (select count(*) from " + table("tabledsname")
				+ ") || ' ' || (select count(*) from " + table("loghistorydsname") + ")");
	}

	private String jobs() throws Exception {
		return query("select string_agg(distinct trim(jobname), ',') from " + table("jobstepdsname"));
	}

	private String query(String sql) throws Exception {
		ResultSet rs = conn.getStatement(false).executeQuery(sql);
		// Every query here aggregates to a single row, so only the first column of the first row
		// is read.
		rs.next();
		return rs.getString(1);
	}

	/** Runs a main and returns what it printed (out and err). */
	private static String run(Runnable main) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, and out and err share one buffer, so their text lands in the order it
		// was printed.
		PrintStream capture = new PrintStream(buf, true);
		System.setOut(capture);
		System.setErr(capture);
		// The streams are restored in finally, so a failing main does not leave them redirected
		// for later tests.
		try {
			main.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// Decoded with the platform default charset.
		return new String(buf.toByteArray());
	}
}
