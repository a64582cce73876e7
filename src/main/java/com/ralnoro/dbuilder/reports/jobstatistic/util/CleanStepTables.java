/*
 * Deletes job step history within the strategy's range, in the order messages, tables, then the
 * job step rows. The first two deletes find their rows through a subquery on the job step table,
 * matching recordsid with starttime in range. They must run while those job step rows still exist.
 * All three statements share one connection, and its settings and table names come from the
 * DIStudioJobStats resource bundle.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.util;

import com.ralnoro.dbuilder.reports.jobstatistic.dao.JDBCConnection;

import java.sql.SQLException;
import java.util.ResourceBundle;

public class CleanStepTables implements IHistoryDataClean {
	private ITimeStrategy strategy;
	private ResourceBundle rb;
	
	public CleanStepTables() {  
		rb = ResourceBundle.getBundle("DIStudioJobStats");
	}
	
	public void setStrategy(ITimeStrategy strategy) {
		this.strategy = strategy;
	}
	
	public void execute() {
		// With a null strategy, no connection is opened and nothing is deleted.
		if( strategy != null ) {
			JDBCConnection conn = new JDBCConnection(rb.getString("DIStudioJobStats.user"), rb.getString("DIStudioJobStats.password"), 
						rb.getString("DIStudioJobStats.sqldriver"), rb.getString("DIStudioJobStats.sqlurl"), 
						rb.getString("DIStudioJobStats.librefs"));
			
			String deleteMessageSQL = new StringBuilder("delete from ").append( rb.getString("DIStudioJobStats.mesgdsname") ).append(" msg")
					.append(" where exists (")
					.append(" select pre.recordsid from ")
					.append( rb.getString("DIStudioJobStats.jobstepdsname") ).append(" pre")
					.append(" where pre.starttime >= ").append(strategy.getFrom())
					.append(" and pre.starttime <= ").append(strategy.getTo())
					.append(" and pre.recordsid = msg.recordsid )")
					.toString();
			// A failure of the message or table delete is printed and the job step rows are kept.
			try {
				conn.getStatement(false).executeUpdate(deleteMessageSQL);
			} catch (SQLException e) {
				e.printStackTrace();
				conn.close();
				return;
			}
			String deleteStepTableSQL = new StringBuilder("delete from ").append( rb.getString("DIStudioJobStats.tabledsname") ).append(" tab")
					.append(" where exists (")
					.append(" select pre.recordsid from ")
					.append( rb.getString("DIStudioJobStats.jobstepdsname") ).append(" pre")
					.append(" where pre.starttime >= ").append(strategy.getFrom())
					.append(" and pre.starttime <= ").append(strategy.getTo())
					.append(" and pre.recordsid = tab.recordsid )")
					.toString();
			try {
				conn.getStatement(false).executeUpdate(deleteStepTableSQL);
			} catch (SQLException e) {
				e.printStackTrace();
				conn.close();
				return;
			}
			// This runs last. If it ran earlier, the subqueries above would match nothing, and the
			// range's message and table rows would stay.
			String deleteJobStepPreSQL = new StringBuilder("delete from ").append( rb.getString("DIStudioJobStats.jobstepdsname") ).append(" where starttime >= ").append(strategy.getFrom())
					.append(" and starttime <= ").append(strategy.getTo()).toString();
			
			try {
				conn.getStatement(false).executeUpdate(deleteJobStepPreSQL);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The connection is closed on every path: early after a failed child delete, or here
			// after the last delete whether or not it succeeded.
			conn.close();
		}
	}
	
}
