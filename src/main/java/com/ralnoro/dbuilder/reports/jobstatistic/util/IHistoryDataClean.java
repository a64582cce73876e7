/*
 * A cleaner receives a time strategy, then deletes matching history in execute.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.util;

public interface IHistoryDataClean {

	void setStrategy(ITimeStrategy strategy);

	void execute();

}
