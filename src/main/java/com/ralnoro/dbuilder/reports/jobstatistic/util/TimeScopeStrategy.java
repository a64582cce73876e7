/*
 * Turns a start date and an end date into an inclusive range that covers the whole of both days.
 * The bounds are converted to SAS datetime values by a SAS format set to GMT.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.util;

import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeScopeStrategy implements ITimeStrategy {
	private double datetimeFrom;
	private double datetimeTo;
	private SASDateTimeFormat sasDateFormat;
	private SimpleDateFormat javaDateFormat;

	public TimeScopeStrategy(Calendar from, Calendar to) {
		// Moves the end date from midnight to the last millisecond of its day, 23:59:59.999, so
		// rows from that whole day fall in range. This changes the caller's Calendar object.
		to.add(Calendar.DATE, 1);
		to.add(Calendar.MILLISECOND, -1);
		sasDateFormat = (SASDateTimeFormat) SASFormat.getInstance("nldatmap.");
		javaDateFormat = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm:ss.SSSZ");
		TimeZone tz = TimeZone.getTimeZone("GMT-00:00");
		sasDateFormat.setTimeZone(tz);
		System.out.println("From datetime:" + javaDateFormat.format(from.getTime()) + " To datetime:"
				+ javaDateFormat.format(to.getTime()) + ".");
		// The start date stays at midnight as parsed, so its whole day is included.
		datetimeFrom = sasDateFormat.convertFromJavaDate(from.getTimeInMillis());
		datetimeTo = sasDateFormat.convertFromJavaDate(to.getTimeInMillis());
	}

	@Override
	public double getFrom() {
		return datetimeFrom;
	}

	@Override
	public double getTo() {
		return datetimeTo;
	}

	/**
	 * Converts the stored SAS values back to milliseconds so the range can be printed.
	 */
	public String toString() {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(sasDateFormat.convertToJavaDate(datetimeFrom));
		Calendar to = Calendar.getInstance();
		to.setTimeInMillis(sasDateFormat.convertToJavaDate(datetimeTo));
		StringBuilder sb = new StringBuilder();
		sb.append("from datetime:").append(javaDateFormat.format(from.getTime()));
		sb.append("To datetime:").append(javaDateFormat.format(to.getTime()));
		return sb.toString();
	}
}
