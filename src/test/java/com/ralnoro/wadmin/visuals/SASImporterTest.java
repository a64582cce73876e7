/*
 * Drives the SAS importer wizard against libraries that ModelTestSupport sets up and tables
 * created directly in the application server's database, then reads the repository to check what
 * was registered. Each test creates its schema and table with execute before starting the wizard.
 * It then clicks through the library page, the table page and Finish by button caption, and
 * selects list entries on the event thread. Registered tables are fetched from the default
 * repository through registeredTables, so the assertions check what Finish wrote, not the wizard's
 * own objects.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ralnoro.wadmin.visuals.NewObjectWizardsTest.click;
import static com.ralnoro.wadmin.visuals.NewObjectWizardsTest.find;
import static com.ralnoro.wadmin.visuals.NewObjectWizardsTest.start;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;

import java.io.File;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SAS importer: a table of a library on the application server registered in the repository with its columns. */
class SASImporterTest
{
	/**
	 * JUnit gives each test a fresh temporary directory, which is handed to ModelTestSupport.
	 */
	@TempDir
	File dir;

	@Test
	void aChosenTableOfTheLibraryIsRegisteredWithItsColumns() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		// The libref imptest is also the schema name in the SQL below, because execute runs on the
		// server's database, whose schemas the libraries name.
		s.library( "imptest", "BASE" );
		// DROP TABLE IF EXISTS before CREATE lets the test rerun on a database that still holds
		// the table from an earlier run.
		execute( "CREATE SCHEMA IF NOT EXISTS imptest", "DROP TABLE IF EXISTS imptest.products",
			"CREATE TABLE imptest.products (prodid integer, title varchar(40))" );

		WAWizardDialog wiz = start( new SASImporter() );
		click( wiz, "Next >" );
		// The list is touched only on the event thread. The assertion confirms that the entry
		// existed, because setSelectedValue leaves the selection unchanged when no element equals
		// the value.
		SwingUtilities.invokeAndWait( () -> {
			JList l = (JList) find( wiz, JList.class, 0 );
			// The table was created as products but is listed and chosen as PRODUCTS.
			l.setSelectedValue( "PRODUCTS", false );
			assertEquals( "PRODUCTS", l.getSelectedValue() );
		} );
		click( wiz, "Next >" );
		click( wiz, "Finish" );

		PhysicalTable t = null;
		for( Object o : registeredTables() )
			if( "PRODUCTS".equals( ( (PhysicalTable) o ).getName() ) )
				t = (PhysicalTable) o;
		assertEquals( "imptest", ( (com.ralnoro.metadata.remote.SASLibrary) t.getTablePackage() ).getLibref() );
		assertEquals( 2, t.getColumns().size() );
		// Index 1 is TITLE because the columns follow the CREATE TABLE order (prodid, then title),
		// and varchar(40) is expected as type C with length 40.
		Column title = (Column) t.getColumns().get( 1 );
		assertEquals( "TITLE", title.getSASColumnName() );
		assertEquals( "C", title.getSASColumnType() );
		assertEquals( 40, title.getSASColumnLength() );
	}

	@Test
	void aTableOfTheSameNameChosenAfterGoingBackToAnotherLibraryIsRegisteredToo() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		s.library( "imptesta", "BASE" );
		s.library( "imptestb", "BASE" );
		execute( "CREATE SCHEMA IF NOT EXISTS imptesta", "DROP TABLE IF EXISTS imptesta.items", "CREATE TABLE imptesta.items (id integer)",
			"CREATE SCHEMA IF NOT EXISTS imptestb", "DROP TABLE IF EXISTS imptestb.items", "CREATE TABLE imptestb.items (id integer)" );

		WAWizardDialog wiz = start( new SASImporter() );
		// ITEMS of the first library is stored, then the user goes back and takes ITEMS of the second
		for( String sLibref : new String[] { "imptesta", "imptestb" } )
		{
			// A one-element array lets the event-thread lambda hand the found list back to this
			// thread.
			JList[] libs = new JList[ 1 ];
			SwingUtilities.invokeAndWait( () -> libs[ 0 ] = (JList) find( wiz, JList.class, 0 ) );
			// The entries are SASLibrary objects, not strings, so the index is found by comparing
			// each entry's libref.
			for( int i = 0; i < libs[ 0 ].getModel().getSize(); i++ )
			{
				// iLib copies i because a lambda can capture only an effectively final variable.
				int iLib = i;
				if( sLibref.equals( ( (com.ralnoro.metadata.remote.SASLibrary) libs[ 0 ].getModel().getElementAt( i ) ).getLibref() ) )
					SwingUtilities.invokeAndWait( () -> libs[ 0 ].setSelectedIndex( iLib ) );
			}
			click( wiz, "Next >" );
			SwingUtilities.invokeAndWait( () -> ( (JList) find( wiz, JList.class, 0 ) ).setSelectedValue( "ITEMS", false ) );
			click( wiz, "Next >" );
			// After the first pass the wizard stands one page past the table list. Two Back clicks
			// return to the library list, so the second pass picks imptestb and its own ITEMS.
			if( sLibref.equals( "imptesta" ) )
			{
				click( wiz, "< Back" );
				click( wiz, "< Back" );
			}
		}
		click( wiz, "Finish" );

		// Both libraries hold a table named ITEMS, so the match needs both the name and the
		// libref. Finding the imptestb table shows that the later choice was registered.
		boolean bFound = false;
		for( Object o : registeredTables() )
			if( "ITEMS".equals( ( (PhysicalTable) o ).getName() )
				&& "imptestb".equals( ( (com.ralnoro.metadata.remote.SASLibrary) ( (PhysicalTable) o ).getTablePackage() ).getLibref() ) )
				bFound = true;
		assertTrue( bFound );
	}

	/** Runs the statements on the application server's database, whose schemas the libraries name. */
	private static void execute( String... aSQL ) throws Exception
	{
		// A default server is opened for the statements alone; its connection is closed by ID
		// before the server is disposed.
		WsAppServer srv = WsAppServer.createDefaultAppServer();
		String sID = srv.openAssignedSQLConnection( new Properties() );
		Statement st = srv.getAssignedSQLConnection( sID ).createStatement();
		for( String sSQL : aSQL )
			st.execute( sSQL );
		srv.closeAssignedSQLConnection( sID );
		srv.dispose();
	}

	/** The tables registered in the repository. */
	private static List registeredTables() throws Exception
	{
		// Asks the default repository for its PhysicalTable objects through a new object store.
		// The list is untyped, hence the casts in the tests.
		return Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset( Workspace.getMdFactory().createObjectStore(),
			Workspace.getWorkspace().getDefaultRepository().getFQID(), "PhysicalTable", 0, null );
	}
}
