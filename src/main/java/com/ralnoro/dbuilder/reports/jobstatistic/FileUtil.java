package com.ralnoro.dbuilder.reports.jobstatistic;

/**
 * Helpers for values that the table managers place in SQL text.
 */
public class FileUtil {

	/**
	 * Makes a value safe inside a quoted SQL string literal: each single quote is doubled. A null
	 * (a field the log did not fill) gives an empty string.
	 */
	public static String TransferSpecialSymbol(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("'", "''");
	}
}
