/*
 * Duration units whose values are Calendar.YEAR, MONTH and DAY_OF_YEAR field numbers.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.util;

public enum TimeTypeEnum {
	YEAR(1), MONTH(2), DAY(6);
	
	private int type;
	
	TimeTypeEnum(int type) {
		this.type = type;
	}
	
	public int getValue() {
		return type;
	}
}
