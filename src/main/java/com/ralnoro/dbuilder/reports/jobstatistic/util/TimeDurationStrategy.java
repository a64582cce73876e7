package com.ralnoro.dbuilder.reports.jobstatistic.util;

import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeDurationStrategy implements ITimeStrategy {
	private int count;
	private TimeTypeEnum timetype;
	private SASDateTimeFormat sasDateFormat;
	private SimpleDateFormat javaDateFormat;

	private double datetimeFrom;
	private double datetimeTo;

	/**
	 * Selects everything older than a cutoff. From is 0, the SAS datetime origin, and to is now
	 * minus count units of timetype; for example, MONTH 3 reaches three calendar months back.
	 */
	public TimeDurationStrategy(TimeTypeEnum timetype, int count) {
		this.count = count;
		this.timetype = timetype;
		sasDateFormat = (SASDateTimeFormat) SASFormat.getInstance("nldatmap.");
		javaDateFormat = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm:ss.SSSZ");
		// GMT is set on the SAS format so the millisecond conversion applies no local offset.
		TimeZone tz = TimeZone.getTimeZone("GMT-00:00");
		sasDateFormat.setTimeZone(tz);
		Calendar currDate = Calendar.getInstance();
		currDate.add(timetype.getValue(), -1 * count);
		System.out.println("From date:" + javaDateFormat.format(currDate.getTime()) + " To now.");
		
		datetimeFrom = 0;
		datetimeTo = sasDateFormat.convertFromJavaDate(currDate.getTimeInMillis());
	}

	@Override
	public double getFrom() {
		return datetimeFrom;
	}

	@Override
	public double getTo() {
		return datetimeTo;
	}
}
