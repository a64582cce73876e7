/*
 * Turns command-line flags into a cleanup run: -data and -log pick the cleaners, and -duration or
 * -timescope picks the time range. main calls execute only when ParseArgs returns true. execute
 * builds one strategy, shares it with both cleaners, and runs the step-table cleaner before the
 * log-trace cleaner. Without a time flag the strategy stays null, so the cleaners delete nothing.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CleanHistoricalDataApp {
	private boolean bData = false;
	private boolean bLog = false;
	private boolean bDuration = false;
	private boolean bTimeScope = false;
	private TimeTypeEnum type;
	private int timeduration;
	private Calendar dateFrom;
	private Calendar dateTo;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	
	public static void main(String[] args) {
		CleanHistoricalDataApp app = new CleanHistoricalDataApp();
		if(app.ParseArgs(args)) {
			app.execute();
		}
	}
	
	public void execute() {
		ITimeStrategy strategy = null;
		if(bDuration) {
			strategy = new TimeDurationStrategy(type, timeduration);
		}
		else if(bTimeScope) {
			strategy = new TimeScopeStrategy(dateFrom, dateTo);
		}
		if(bData) {
			IHistoryDataClean cleandata = new CleanStepTables();
			cleandata.setStrategy(strategy);
			cleandata.execute();
		}
		if(bLog) {
			IHistoryDataClean cleanlog = new CleanHistoryLogTrace();
			cleanlog.setStrategy(strategy);
			cleanlog.execute();
		}
	}
	
	/**
	 * Any unknown flag, missing value or bad date prints a message and returns false. Flags may
	 * come in any order, and an empty argument list returns true.
	 */
	private boolean ParseArgs(String[] args) {
		for(int i = 0; i < args.length; i++) {
			String arg = args[i];
			System.out.println(arg);
			if(arg.equalsIgnoreCase("-data")) {
				bData = true;
			}
			else if(arg.equalsIgnoreCase("-log")) {
				bLog = true;
			}
			else if(arg.equalsIgnoreCase("-duration")) {
				bDuration = true;
				// Two more arguments must follow the flag. For ["-duration","DAY","30"], i is 0
				// and i+2 is 2, which is below length 3, so parsing goes on.
				if(i + 2 >= args.length) {
					printFormat();
					return false;
				}
				arg = args[++i];
				// A value containing "-" is taken as the next flag, so usage is printed
				// instead.
				if(arg.indexOf("-") != -1) {
					printFormat();
					return false;
				}
				// valueOf accepts only the exact names YEAR, MONTH or DAY and throws
				// IllegalArgumentException on any other text. parseInt below throws
				// NumberFormatException. Neither exception is caught here.
				type = TimeTypeEnum.valueOf(arg);
				arg = args[++i];
				if(arg.indexOf("-") == -1) {
					timeduration = Integer.parseInt(arg);
				} else {
					printFormat();
					return false;
				}
			}
			else if(arg.equalsIgnoreCase("-timescope")) {
				bTimeScope = true;
				if(i + 2 >= args.length) {
					printFormat();
					return false;
				}
				arg = args[++i];
				if(arg.indexOf("-") != -1) {
					printFormat();
					return false;
				}
				dateFrom = Calendar.getInstance();
				try {
					dateFrom.setTime(dateFormat.parse(arg));
				} catch (ParseException e) {
					System.out.println("Date format is incorrect.");
					return false;
				}
				arg = args[++i];
				if(arg.indexOf("-") == -1) {
					dateTo = Calendar.getInstance();
					try {
						dateTo.setTime(dateFormat.parse(arg));
					} catch (ParseException e) {
						System.out.println("Date format is incorrect.");
						return false;
					}
				} else {
					printFormat();
					return false;
				}
			}
			else {
				printFormat();
				return false;
			}
			// This check runs after each argument, so the second of the two range flags stops
			// parsing.
			if(bDuration && bTimeScope) {
				System.out.println("Can't use -duration -timescope together.");
				return false;
			}
		}
		return true;
	}

	private void printFormat() {
		System.out.println("Command format: [-data|-log] [-duration YEAR|MONTH|DAY integer | -timescope MM/dd/yyyy MM/dd/yyyy]");
	}
	
	
}
