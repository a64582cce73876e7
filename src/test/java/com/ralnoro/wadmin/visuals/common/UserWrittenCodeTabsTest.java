/*
 * Checks that ProcessTab, CodePane and PrePostCodeTab keep a user-written step's code file when
 * reading it fails. Each test points the step's code or precode at a file in the temp dir that was
 * never written. It loads the component through showWithError, which expects an error message and
 * closes it. It then stores the component's data on the event thread and asserts that the same
 * IFile object is still attached.
 */
package com.ralnoro.wadmin.visuals.common;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.job.transforms.UserWrittenTransformModel;
import com.ralnoro.wadmin.app.NewJobSupport;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tabs of a step's user-written code (Code, Precode and Postcode, the code pane) when its code is kept in a
 * file on the server that cannot be read (needs DISPLAY: the error is shown).
 */
class UserWrittenCodeTabsTest
{
	@TempDir
	File dir;

	@Test
	void theCodeTabKeepsACodeFileItCouldNotRead() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		UserWrittenTransformModel uw = (UserWrittenTransformModel) s.transform( UserWrittenTransformModel.getTransformTypeID() );
		// Nothing named summary.sas is ever written in the temp dir, so reading it fails.
		IFile file = missingFile( s );
		uw.getUserWrittenCode().setUserWrittenSourceCode( file );

		ProcessTab tab = new ProcessTab( uw, true, false );
		// The load shows a modal message, so it runs through showWithError and not directly.
		showWithError( tab::moveDataToView );
		SwingUtilities.invokeAndWait( tab::moveDataToStore );
		// assertSame, not assertEquals: the stored object must be the very file set above.
		assertSame( file, uw.getUserWrittenCode().getUserWrittenSourceCode() );
	}

	@Test
	void theCodePaneKeepsACodeFileItCouldNotRead() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		UserWrittenTransformModel uw = (UserWrittenTransformModel) s.transform( UserWrittenTransformModel.getTransformTypeID() );
		IFile file = missingFile( s );
		uw.getUserWrittenCode().setUserWrittenSourceCode( file );

		CodePane[] pane = new CodePane[ 1 ];
		// The pane loads its code while being constructed, so construction itself goes through
		// showWithError, and the one-element array carries the pane out of the lambda.
		showWithError( () -> pane[ 0 ] = new CodePane( uw.getUserWrittenCode(), new CodeGenerationController( uw ) ) );
		SwingUtilities.invokeAndWait( pane[ 0 ]::moveDataToStore );
		assertSame( file, uw.getUserWrittenCode().getUserWrittenSourceCode() );
	}

	@Test
	void thePrecodeTabKeepsACodeFileItCouldNotRead() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		UserWrittenTransformModel uw = (UserWrittenTransformModel) s.transform( UserWrittenTransformModel.getTransformTypeID() );
		IFile file = missingFile( s );
		// Precode lives in getPreProcessCode, apart from the main code.
		uw.getPreProcessCode().setUserWrittenSourceCode( file );

		PrePostCodeTab tab = new PrePostCodeTab( uw );
		showWithError( tab::moveDataToView );
		SwingUtilities.invokeAndWait( tab::moveDataToStore );
		assertSame( file, uw.getPreProcessCode().getUserWrittenSourceCode() );
	}

	/** A code file on the job's server that is not there. */
	private IFile missingFile( ModelTestSupport s )
	{
		IFile file = s.factory.createNewFile( s.job.getID() );
		file.setFileName( new File( dir, "summary.sas" ).getPath() );
		file.setServer( s.server );
		return file;
	}

	/** Loads the tab on the event thread and closes the error message it shows. */
	private static void showWithError( Runnable load ) throws Exception
	{
		// The load runs on its own thread because invokeAndWait blocks until the modal message
		// closes, and this thread must stay free to find and close it.
		Thread user = new Thread( () -> {
			try
			{
				SwingUtilities.invokeAndWait( load );
			}
			catch( Exception e )
			{
				throw new RuntimeException( e );
			}
		} );
		user.start();
		JDialog msg = null;
		// Polls up to 200 times at 50 ms, about 10 seconds, for a showing dialog that holds a
		// JOptionPane.
		for( int i = 0; i < 200 && msg == null; i++ )
		{
			Thread.sleep( 50 );
			for( Window w : Window.getWindows() )
				if( w.isShowing() && w instanceof JDialog && NewJobSupport.find( (JDialog) w, JOptionPane.class ) != null )
					msg = (JDialog) w;
		}
		if( msg == null )
			throw new AssertionError( "no message shown" );
		JDialog shown = msg;
		// Disposing the message ends its modal wait, so the load returns and join can finish.
		SwingUtilities.invokeAndWait( () -> shown.dispose() );
		user.join();
	}
}
