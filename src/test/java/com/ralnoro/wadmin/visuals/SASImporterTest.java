package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SAS importer: a table of a library on the application server registered in the repository with its columns. */
class SASImporterTest
{
	@TempDir
	File dir;

	@Test
	void aChosenTableOfTheLibraryIsRegisteredWithItsColumns() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		s.library( "imptest", "BASE" );
		WsAppServer srv = WsAppServer.createDefaultAppServer();
		String sID = srv.openAssignedSQLConnection( new Properties() );
		Connection conn = srv.getAssignedSQLConnection( sID );
		Statement st = conn.createStatement();
		st.execute( "CREATE SCHEMA IF NOT EXISTS imptest" );
		st.execute( "DROP TABLE IF EXISTS imptest.products" );
		st.execute( "CREATE TABLE imptest.products (prodid integer, title varchar(40))" );
		srv.closeAssignedSQLConnection( sID );
		srv.dispose();

		SASImporter importer = new SASImporter();
		WAWizardDialog[] wiz = new WAWizardDialog[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			wiz[ 0 ] = new WAWizardDialog( Workspace.getWorkspace(), importer.getName() );
			importer.initializeWizard( wiz[ 0 ], wiz[ 0 ].getWizardModel() );
		} );
		SwingUtilities.invokeLater( () -> wiz[ 0 ].show() );
		for( int i = 0; i < 100 && !wiz[ 0 ].isShowing(); i++ )
			Thread.sleep( 50 );
		click( wiz[ 0 ], "Next >" );
		SwingUtilities.invokeAndWait( () -> {
			JList l = (JList) find( wiz[ 0 ], JList.class );
			l.setSelectedValue( "PRODUCTS", false );
			assertEquals( "PRODUCTS", l.getSelectedValue() );
		} );
		click( wiz[ 0 ], "Next >" );
		click( wiz[ 0 ], "Finish" );

		List tables = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset( Workspace.getMdFactory().createObjectStore(),
			Workspace.getWorkspace().getDefaultRepository().getFQID(), "PhysicalTable", 0, null );
		PhysicalTable t = null;
		for( Object o : tables )
			if( "PRODUCTS".equals( ( (PhysicalTable) o ).getName() ) )
				t = (PhysicalTable) o;
		assertEquals( "imptest", ( (com.ralnoro.metadata.remote.SASLibrary) t.getTablePackage() ).getLibref() );
		assertEquals( 2, t.getColumns().size() );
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
		WsAppServer srv = WsAppServer.createDefaultAppServer();
		String sID = srv.openAssignedSQLConnection( new Properties() );
		Statement st = srv.getAssignedSQLConnection( sID ).createStatement();
		for( String sSchema : new String[] { "imptesta", "imptestb" } )
		{
			st.execute( "CREATE SCHEMA IF NOT EXISTS " + sSchema );
			st.execute( "DROP TABLE IF EXISTS " + sSchema + ".items" );
			st.execute( "CREATE TABLE " + sSchema + ".items (id integer)" );
		}
		srv.closeAssignedSQLConnection( sID );
		srv.dispose();

		SASImporter importer = new SASImporter();
		WAWizardDialog[] wiz = new WAWizardDialog[ 1 ];
		SwingUtilities.invokeAndWait( () -> {
			wiz[ 0 ] = new WAWizardDialog( Workspace.getWorkspace(), importer.getName() );
			importer.initializeWizard( wiz[ 0 ], wiz[ 0 ].getWizardModel() );
		} );
		SwingUtilities.invokeLater( () -> wiz[ 0 ].show() );
		for( int i = 0; i < 100 && !wiz[ 0 ].isShowing(); i++ )
			Thread.sleep( 50 );
		// ITEMS of the first library is stored, then the user goes back and takes ITEMS of the second
		for( String sLibref : new String[] { "imptesta", "imptestb" } )
		{
			JList[] libs = new JList[ 1 ];
			SwingUtilities.invokeAndWait( () -> libs[ 0 ] = (JList) find( wiz[ 0 ], JList.class ) );
			for( int i = 0; i < libs[ 0 ].getModel().getSize(); i++ )
			{
				int iLib = i;
				if( sLibref.equals( ( (com.ralnoro.metadata.remote.SASLibrary) libs[ 0 ].getModel().getElementAt( i ) ).getLibref() ) )
					SwingUtilities.invokeAndWait( () -> libs[ 0 ].setSelectedIndex( iLib ) );
			}
			click( wiz[ 0 ], "Next >" );
			SwingUtilities.invokeAndWait( () -> ( (JList) find( wiz[ 0 ], JList.class ) ).setSelectedValue( "ITEMS", false ) );
			click( wiz[ 0 ], "Next >" );
			if( sLibref.equals( "imptesta" ) )
			{
				click( wiz[ 0 ], "< Back" );
				click( wiz[ 0 ], "< Back" );
			}
		}
		click( wiz[ 0 ], "Finish" );

		List tables = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset( Workspace.getMdFactory().createObjectStore(),
			Workspace.getWorkspace().getDefaultRepository().getFQID(), "PhysicalTable", 0, null );
		boolean bFound = false;
		for( Object o : tables )
			if( "ITEMS".equals( ( (PhysicalTable) o ).getName() )
				&& "imptestb".equals( ( (com.ralnoro.metadata.remote.SASLibrary) ( (PhysicalTable) o ).getTablePackage() ).getLibref() ) )
				bFound = true;
		assertTrue( bFound );
	}

	private static void click( WAWizardDialog wiz, String sText ) throws Exception
	{
		SwingUtilities.invokeAndWait( () -> {
			AbstractButton b = (AbstractButton) findButton( wiz, sText );
			assertTrue( b.isEnabled(), sText );
			b.doClick();
		} );
	}

	private static Component find( Container c, Class cls )
	{
		for( Component cmp : c.getComponents() )
		{
			if( cmp.isShowing() && cls.isInstance( cmp ) )
				return cmp;
			if( cmp instanceof Container )
			{
				Component f = find( (Container) cmp, cls );
				if( f != null )
					return f;
			}
		}
		return null;
	}

	private static Component findButton( Container c, String sText )
	{
		for( Component cmp : c.getComponents() )
		{
			if( cmp instanceof AbstractButton && sText.equals( ( (AbstractButton) cmp ).getText() ) )
				return cmp;
			if( cmp instanceof Container )
			{
				Component f = findButton( (Container) cmp, sText );
				if( f != null )
					return f;
			}
		}
		return null;
	}
}
