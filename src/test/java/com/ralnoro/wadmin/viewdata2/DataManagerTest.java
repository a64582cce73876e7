/*
 * Checks DataManager against a live SQL connection obtained from JobTableConnectionManager. Each
 * test creates a table, loads rows with plain JDBC, opens a scroll-insensitive updatable result
 * set and wraps it in a DataManager. The first test reads rows before and after goToLastRow,
 * edits, appends and deletes through the manager, then checks the table with a separate query. The
 * other two cover an empty table and a statement with fetch size 0. Each DataManager is disposed
 * once used, and mgr.dispose sits in a finally block so the connection manager is released even
 * when an assertion fails.
 */
package com.ralnoro.wadmin.viewdata2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.wadmin.viewdata2.impl.JobTableConnectionManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * View data of a job's table: the rows come over the application server's SQL connection (the
 * stand-in database, PostgreSQL) through a DataManager: scrolled, a value edited, a row appended
 * and one deleted.
 */
class DataManagerTest
{
	@TempDir
	File dir;

	@Test
	void aTablesRowsAreScrolledEditedAppendedAndDeleted() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		IPhysicalTable table = s.table( s.library( "vdtest", "BASE" ), "ITEMS", "ID", "NAME:20" );
		// The second argument is null, and init is called before getConnection in each test.
		JobTableConnectionManager mgr = new JobTableConnectionManager( table, null );
		mgr.init();
		try
		{
			Connection conn = mgr.getConnection();
			Statement st = conn.createStatement();
			// The table is dropped and created again so rows from an earlier run cannot change the
			// counts; the schema name matches the library name vdtest.
			st.execute( "CREATE SCHEMA IF NOT EXISTS vdtest" );
			st.execute( "DROP TABLE IF EXISTS vdtest.items" );
			st.execute( "CREATE TABLE vdtest.items (id integer PRIMARY KEY, name varchar(20))" );
			PreparedStatement ins = conn.prepareStatement( "INSERT INTO vdtest.items VALUES (?, ?)" );
			// This loads 250 rows with ids 1 to 250 and names item1 to item250, so row index i
			// holds item(i+1).
			for( int i = 1; i <= 250; i++ )
			{
				ins.setInt( 1, i );
				ins.setString( 2, "item" + i );
				ins.executeUpdate();
			}
			// A scrollable, updatable result set is requested because the manager jumps between
			// rows and also changes, appends and deletes them.
			ResultSet rs = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE )
				.executeQuery( "SELECT id, name FROM vdtest.items ORDER BY id" );
			DataManager dm = new DataManager( rs );

			assertEquals( "item1", dm.getValueAt( 0, 1 ) );
			// Index 179 is the 180th row, so it must read item180.
			assertEquals( "item180", dm.getValueAt( 179, 1 ) );
			dm.goToLastRow();
			// goToLastRow brings the count to the full 250, and an earlier row such as index 4
			// (item5) must still be readable.
			assertEquals( 250, dm.getRowCount() );
			assertEquals( "item5", dm.getValueAt( 4, 1 ) );
			// Index 250 is one past the last row, index 249, so the manager throws
			// ViewDataException.
			assertThrows( ViewDataException.class, () -> dm.getValueAt( 250, 0 ) );

			dm.setValueAt( "changed", 4, 1 );
			assertEquals( "changed", dm.getValueAt( 4, 1 ) );
			// appendRow takes values in column order, id 251 then the name, and raises the count
			// to 251.
			dm.appendRow( Arrays.asList( new Object[] { Integer.valueOf( 251 ), "appended" } ) );
			assertEquals( 251, dm.getRowCount() );
			// Deleting index 0 removes id 1 and leaves 250 rows.
			dm.deleteRow( 0 );
			assertEquals( 250, dm.getRowCount() );
			dm.dispose();

			// Read straight from the table: 250 rows, smallest id 2 because id 1 was deleted,
			// largest id 251 from the append, and id 5's name changed.
			ResultSet back = conn.createStatement().executeQuery(
				"SELECT count(*), min(id), max(id), max(CASE WHEN id = 5 THEN name END) FROM vdtest.items" );
			back.next();
			assertEquals( 250, back.getInt( 1 ) );
			assertEquals( 2, back.getInt( 2 ) );
			assertEquals( 251, back.getInt( 3 ) );
			assertEquals( "changed", back.getString( 4 ) );
		}
		finally
		{
			mgr.dispose();
		}
	}

	@Test
	void anEmptyTableHasNoRowsAndCountsARowAppendedToIt() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		IPhysicalTable table = s.table( s.library( "vdtest", "BASE" ), "NOTES", "ID", "NAME:20" );
		JobTableConnectionManager mgr = new JobTableConnectionManager( table, null );
		mgr.init();
		try
		{
			Connection conn = mgr.getConnection();
			Statement st = conn.createStatement();
			st.execute( "CREATE SCHEMA IF NOT EXISTS vdtest" );
			st.execute( "DROP TABLE IF EXISTS vdtest.notes" );
			st.execute( "CREATE TABLE vdtest.notes (id integer PRIMARY KEY, name varchar(20))" );
			ResultSet rs = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE )
				.executeQuery( "SELECT id, name FROM vdtest.notes ORDER BY id" );
			DataManager dm = new DataManager( rs );

			// An empty result set must report 0 rows, and a row appended to it must raise the
			// count to 1.
			assertEquals( 0, dm.getRowCount() );
			dm.appendRow( Arrays.asList( new Object[] { Integer.valueOf( 1 ), "first" } ) );
			assertEquals( 1, dm.getRowCount() );
			dm.dispose();
		}
		finally
		{
			mgr.dispose();
		}
	}

	@Test
	void aResultSetOfTheDriversDefaultFetchSizeIsScrolled() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		IPhysicalTable table = s.table( s.library( "vdtest", "BASE" ), "LINES", "ID", "NAME:20" );
		JobTableConnectionManager mgr = new JobTableConnectionManager( table, null );
		mgr.init();
		try
		{
			Connection conn = mgr.getConnection();
			Statement st = conn.createStatement();
			st.execute( "CREATE SCHEMA IF NOT EXISTS vdtest" );
			st.execute( "DROP TABLE IF EXISTS vdtest.lines" );
			st.execute( "CREATE TABLE vdtest.lines (id integer PRIMARY KEY, name varchar(20))" );
			st.execute( "INSERT INTO vdtest.lines SELECT i, 'line' || i FROM generate_series(1, 30) i" );
			Statement query = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE );
			// 0, no fetch size: a JDBC driver's default
			query.setFetchSize( 0 );
			// 30 rows make index 29 (line30) the last one, and goToLastRow must then report 30.
			DataManager dm = new DataManager( query.executeQuery( "SELECT id, name FROM vdtest.lines ORDER BY id" ) );

			assertEquals( "line1", dm.getValueAt( 0, 1 ) );
			assertEquals( "line30", dm.getValueAt( 29, 1 ) );
			dm.goToLastRow();
			assertEquals( 30, dm.getRowCount() );
			dm.dispose();
		}
		finally
		{
			mgr.dispose();
		}
	}
}
