/*
 * Tests MetadataConnectionManager against a table that ModelTestSupport registers under the
 * temporary directory. The first test puts the table in library vdmeta and calls init. It then
 * creates and fills the matching schema and table over the manager's JDBC connection and reads the
 * rows back through a scrollable DataManager. The second test expects init to fail for a table
 * outside any library. The manager is used only after init, and dispose sits in finally so that it
 * runs even when an assertion fails.
 */
package com.ralnoro.wadmin.viewdata2.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.wadmin.viewdata2.DataManager;
import com.ralnoro.wadmin.viewdata2.ViewDataException;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * View data of a table registered in the repository: the connection manager finds the table's
 * library, assigns it on the default application server and reads the table's rows over the
 * server's SQL connection (the stand-in database).
 */
class MetadataConnectionManagerTest
{
	@TempDir
	File dir;

	@Test
	void aRegisteredTablesRowsAreReadThroughItsLibrary() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		IPhysicalTable table = s.table( s.library( "vdmeta", "BASE" ), "CITIES", "ID", "NAME:20" );
		// The registered table is reloaded by its ID as a DataTable metadata object, which is the
		// form the manager's constructor takes.
		DataTable mdoTable = (DataTable) s.mdFactory.createComplexMetadataObject(
			s.mdFactory.createObjectStore(), "", "PhysicalTable", table.getID() );

		MetadataConnectionManager mgr = new MetadataConnectionManager( mdoTable, true );
		mgr.init();
		try
		{
			assertEquals( "vdmeta", mgr.getSASLibrary().getLibref() );
			Connection conn = mgr.getConnection();
			Statement st = conn.createStatement();
			// The schema and table are made on the manager's own connection after init, and
			// doesTableExist is asserted only after the CREATE. Dropping first lets the test run
			// again when the schema already holds a cities table.
			st.execute( "CREATE SCHEMA IF NOT EXISTS vdmeta" );
			st.execute( "DROP TABLE IF EXISTS vdmeta.cities" );
			st.execute( "CREATE TABLE vdmeta.cities (id integer PRIMARY KEY, name varchar(20))" );
			st.execute( "INSERT INTO vdmeta.cities VALUES (1, 'Oslo'), (2, 'Lima')" );
			assertTrue( mgr.doesTableExist() );

			// The statement is scroll-insensitive and updatable so that DataManager can jump to
			// the last row. The table name comes from the metadata object's SAS table name,
			// CITIES, which matches the unquoted lowercase cities created above.
			DataManager dm = new DataManager( conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_UPDATABLE ).executeQuery( "SELECT id, name FROM vdmeta."
				+ ((PhysicalTable) mdoTable).getSASTableName() + " ORDER BY id" ) );
			// The row count is read after goToLastRow. With the two inserted rows it is 2. Row 1,
			// column 1 is the second row's name, Lima, so both indexes count from 0.
			dm.goToLastRow();
			assertEquals( 2, dm.getRowCount() );
			assertEquals( "Lima", dm.getValueAt( 1, 1 ) );
			dm.dispose();
		}
		finally
		{
			mgr.dispose();
		}
	}

	@Test
	void aTableInNoLibraryIsNotOpened() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		// A null library gives a table outside any library. The one-argument constructor's init
		// must throw ViewDataException with exactly this message, so rewording the message breaks
		// the test.
		IPhysicalTable table = s.table( null, "LOOSE", "ID" );
		DataTable mdoTable = (DataTable) s.mdFactory.createComplexMetadataObject(
			s.mdFactory.createObjectStore(), "", "PhysicalTable", table.getID() );

		ViewDataException ex = assertThrows( ViewDataException.class,
			() -> new MetadataConnectionManager( mdoTable ).init() );
		assertEquals( "The table is not in a library.", ex.getMessage() );
	}
}
