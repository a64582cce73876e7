/*
 * Supplies the inclusive lower and upper bounds that cleaners compare against stored times.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.util;

public interface ITimeStrategy {
	double getFrom();
	
	double getTo();
}
