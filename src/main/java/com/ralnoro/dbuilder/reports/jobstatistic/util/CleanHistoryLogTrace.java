/*
 * Deletes log history rows whose time falls within the strategy's range. The connection settings
 * and table name come from the DIStudioJobStats resource bundle.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.util;

import com.ralnoro.dbuilder.reports.jobstatistic.dao.JDBCConnection;

import java.sql.SQLException;
import java.util.ResourceBundle;

public class CleanHistoryLogTrace implements IHistoryDataClean {
	private ITimeStrategy strategy;
	private ResourceBundle rb;
	
	public CleanHistoryLogTrace() {  
		rb = ResourceBundle.getBundle("DIStudioJobStats");
	}
	
	public void setStrategy(ITimeStrategy strategy) {
		this.strategy = strategy;
	}
	
	public void execute() {
		// delete all log trace data within the strategy's time range
		if( strategy != null ) {
			JDBCConnection conn = new JDBCConnection(rb.getString("DIStudioJobStats.user"), rb.getString("DIStudioJobStats.password"), 
						rb.getString("DIStudioJobStats.sqldriver"), rb.getString("DIStudioJobStats.sqlurl"), 
						rb.getString("DIStudioJobStats.librefs"));
			
			// Both bounds are inclusive. The doubles are appended as Double.toString text, so a
			// value of 10^7 or more appears in E notation, such as 1.0E9.
			String deleteLogHistorySQL = new StringBuilder("delete from ").append( rb.getString("DIStudioJobStats.loghistorydsname") ).append(" where time >= ").append(strategy.getFrom())
					.append(" and time <= ").append(strategy.getTo()).toString();
			
			try {
				conn.getStatement(false).executeUpdate(deleteLogHistorySQL);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The connection is closed whether or not the delete failed.
			conn.close();
		}
	}
	
}
