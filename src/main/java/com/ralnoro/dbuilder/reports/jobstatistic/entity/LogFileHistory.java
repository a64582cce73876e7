package com.ralnoro.dbuilder.reports.jobstatistic.entity;

import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * LogFileHistory
 * 
 *
 */
public class LogFileHistory {
	
	/** file path */
	private String path;
	/** file name */
	private String fileName;
	/**  time when retrieving */
	private double time;
	/**  SAS Date time format */
	private SASDateTimeFormat sasformat;
	/**  Java DAte time format */
	private SimpleDateFormat m_formatter;
	/**
	 * 
	 * Construct a new instance by path and fileName
	 * 
	 * @param path log file path
	 * @param fileName log file Name
	 * */
	public LogFileHistory(String path, String fileName)
	{
		this.path = path;
		this.fileName = fileName;
		
		// The retrieval time is fixed when the object is built. The current instant is converted
		// to a SAS datetime number under a GMT zone and kept in time, which
		// ArmLogHistoryTableManager inserts.
		TimeZone tz = TimeZone.getTimeZone("GMT-00:00");
		Calendar cal = Calendar.getInstance();
		sasformat = (SASDateTimeFormat) SASFormat.getInstance("nldatmap.");
		sasformat.setTimeZone(tz);
		time = sasformat.convertFromJavaDate(cal.getTimeInMillis());
		// The pattern hh with a gives a 12-hour clock with an AM/PM marker. No time zone is set on
		// this formatter, so getPrintTime prints in the JVM default zone, not the GMT zone used
		// above.
		m_formatter = new SimpleDateFormat("MM/dd/yyyy 'at' hh:mm:ss a zzz");
	}
	
	/**
	 * 
	 * get path
	 * 
	 * @return path name
	 * */
	public String getPath() {
		return path;
	}
	/**
	 * 
	 * set path
	 * 
	 * @param path
	 * */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * 
	 * get file name
	 * 
	 * @return file name
	 * */
	public String getFileName() {
		return fileName;
	}
	/**
	 * 
	 * set file name
	 * 
	 * @param fileName
	 * */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * 
	 * get time when retriving
	 * 
	 * @return time as double
	 * */
	public double getTime() {
		return time;
	}
	/**
	 * 
	 * set time when retriving
	 * 
	 * @param time
	 * */
	public void setTime(double time) {
		this.time = time;
	}

	/**
	 * 
	 * get Print time
	 * 
	 * @return print time as String
	 * */
	public String getPrintTime()
	{
		// Converts the SAS datetime back to Java milliseconds, so a value changed through setTime
		// prints the same way.
		return m_formatter.format( new Date(SASDateTimeFormat.SASDateTimeToJavaDate(time)));
	}

	
}
