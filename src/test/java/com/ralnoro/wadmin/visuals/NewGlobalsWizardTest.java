/*
 * Drives the library wizard that NewGlobalsWizard launches, then reads the repository for the
 * library it wrote. The wizard is launched with invokeLater. The test thread polls
 * Window.getWindows every 50 ms, up to 100 times (about 5 seconds), for a showing LibraryWizard.
 * It then fills the wizard's text fields and clicks Finish on the event thread through
 * invokeAndWait.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.wadmin.app.NewJobSupport;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.LibraryWizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The new globals wizard's library: a library with its libref, engine and directory written to the repository. */
class NewGlobalsWizardTest
{
	@TempDir
	File dir;

	@Test
	void aNewLibraryIsRegistered() throws Exception
	{
		new ModelTestSupport( dir );
		NewGlobalsWizard globals = new NewGlobalsWizard();
		// The first global name offered must pass checkGlobalSelection before the wizard is
		// launched.
		assertTrue( globals.checkGlobalSelection( (String) globals.getNames().get( 0 ) ) );
		SwingUtilities.invokeLater( () -> globals.launchGlobalWizard() );
		LibraryWizard[] wiz = new LibraryWizard[ 1 ];
		// If no wizard shows within the 100 tries, wiz[0] stays null and collect below throws
		// NullPointerException on it.
		for( int i = 0; i < 100 && wiz[ 0 ] == null; i++ )
		{
			Thread.sleep( 50 );
			for( Window w : Window.getWindows() )
				if( w instanceof LibraryWizard && w.isShowing() )
					wiz[ 0 ] = (LibraryWizard) w;
		}
		SwingUtilities.invokeAndWait( () -> {
			List<JTextComponent> fields = new java.util.ArrayList<JTextComponent>();
			// Fields are taken by their order among the showing text components, as collect finds
			// them. Index 3, the engine, is left untouched, and the assertion below expects BASE
			// there.
			collect( wiz[ 0 ], fields );
			// name, description, libref, engine, path
			fields.get( 0 ).setText( "Sales data" );
			fields.get( 2 ).setText( "SALES" );
			fields.get( 4 ).setText( "/data/sales" );
			NewJobSupport.button( wiz[ 0 ], "Finish" ).doClick();
		} );

		// The library is read through a fresh object store, so the assertions see what Finish
		// wrote to the repository.
		List libs = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset( Workspace.getMdFactory().createObjectStore(),
			Workspace.getWorkspace().getDefaultRepository().getFQID(), "SASLibrary", 0, null );
		assertEquals( 1, libs.size() );
		SASLibrary lib = (SASLibrary) libs.get( 0 );
		assertEquals( "Sales data", lib.getName() );
		assertEquals( "SALES", lib.getLibref() );
		assertEquals( "BASE", lib.getEngine() );
		// The path typed on the last field comes back as the directory name of the library's first
		// using package.
		assertEquals( "/data/sales", ( (Directory) lib.getUsingPackages().get( 0 ) ).getDirectoryName() );
	}

	/**
	 * Collects showing text components depth first, in component order. Hidden text components are
	 * not added, so the indexes above count only what the user sees.
	 */
	private static void collect( Container c, List<JTextComponent> out )
	{
		for( Component cmp : c.getComponents() )
		{
			if( cmp instanceof JTextComponent && cmp.isShowing() )
				out.add( (JTextComponent) cmp );
			else if( cmp instanceof Container )
				collect( (Container) cmp, out );
		}
	}
}
