/*
 * Checks the tab that lists a run's warnings and errors as HTML with links, using runs that fail
 * because the application server is not open. The first test builds the tab directly over a
 * RunModel and inspects the link targets in the pane's HTML, which name objects by their hashCode.
 * The other two open a Designer, wait for its run or validation to finish, and flush the event
 * queue. They then fire hyperlink events on the pane and look for the log dialog or code pane that
 * each link opens.
 */
package com.ralnoro.wadmin.jobeditor.runtimedetails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.wadmin.app.Designer;
import com.ralnoro.wadmin.app.NewJobSupport;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.wadmin.visuals.common.CodePane;
import com.ralnoro.workspace.WsAppServer;

import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A failed run's errors listed with their links (step, log line, code, log, properties). */
class WarningsAndErrorsTabTest
{
	@TempDir
	File dir;

	@Test
	void aFailedRunListsItsErrorWithLinks() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		RunModel run = new RunModel( s.job );
		// a server that was never opened: the run aborts with the server's error
		run.setAppServer( WsAppServer.createAppServer( "localhost" ) );
		// The tab is built over the run before run() is called, and its text is rebuilt afterwards
		// by updateWarningsAndErrorsText.
		WarningsAndErrorsTab tab = new WarningsAndErrorsTab( run, true, true );
		run.run();
		tab.updateWarningsAndErrorsText();

		assertEquals( 1, tab.getErrorCount() );
		assertEquals( 0, tab.getWarningCount() );
		JTextPane pane = NewJobSupport.find( tab, JTextPane.class );
		String html = pane.getText();
		// Links name an object by its hashCode: for a job whose hash is 12345, the HTML must hold
		// the anchor name="12345" and the targets SCROLL:12345, CODE:12345, LOG:12345 and
		// PROPERTIES:12345.
		String id = String.valueOf( s.job.hashCode() );
		assertTrue( html.contains( "name=\"" + id + "\"" ), html );
		assertTrue( html.contains( "SCROLL:" + id ), html );
		assertTrue( html.contains( "CODE:" + id ) && html.contains( "LOG:" + id ) && html.contains( "PROPERTIES:" + id ), html );
		// A SELECT link carries two numbers; (?s) lets .* match across the line breaks in the
		// HTML.
		assertTrue( html.matches( "(?s).*SELECT:\\d+:\\d+.*" ), html );
		assertTrue( html.contains( "ERROR: " ), html );
		// Selecting the job is only exercised here; nothing is checked afterwards.
		tab.setSelectedModelObjects( new IObject[] { s.job } );
	}

	@Test
	void theDesignersRunShowsItsErrorBelowTheDiagramAndTheLogLinkOpensTheLog() throws Exception
	{
		Designer designer = NewJobSupport.openNewJob( dir, "Orders" );
		try
		{
			// Disposing the diagram tab's server makes the run fail with the "is not open" error
			// checked below.
			designer.getDiagramTab().getSASAppServer().dispose();
			designer.run().join();
			// An empty invokeAndWait returns only after the events already queued on the event
			// thread have run.
			SwingUtilities.invokeAndWait( () -> { } );
			WarningsAndErrorsTab tab = NewJobSupport.find( designer.getFrame(), WarningsAndErrorsTab.class );
			assertEquals( 1, tab.getErrorCount() );
			JTextPane pane = NewJobSupport.find( tab, JTextPane.class );
			assertTrue( pane.getText().contains( "is not open" ), pane.getText() );

			String id = String.valueOf( designer.getDiagramTab().getRunModel().getJob().hashCode() );
			// The LOG link is fired on the event thread as if it had been clicked; the event's
			// description string is the link target.
			SwingUtilities.invokeAndWait( () -> pane.fireHyperlinkUpdate( new HyperlinkEvent( pane, HyperlinkEvent.EventType.ACTIVATED, null, "LOG:" + id ) ) );
			JTextArea log = null;
			// Looks through every window for a showing dialog whose title starts with "Log". If
			// there is none, log stays null and the assertion below throws.
			for( Window w : Window.getWindows() )
				if( w instanceof JDialog && w.isShowing() && ( (JDialog) w ).getTitle().startsWith( "Log" ) )
					log = NewJobSupport.find( w, JTextArea.class );
			assertTrue( log.getText().contains( "ERROR: The application server localhost is not open." ), log.getText() );
		}
		finally
		{
			NewJobSupport.close( designer );
		}
	}

	@Test
	void theLinksScrollToAStepShowTheCodeTabAndTheMessageInTheLog() throws Exception
	{
		Designer designer = NewJobSupport.openNewJob( dir, "Orders" );
		try
		{
			// Drops two Update steps, at y 100 and y 300, so the second step's messages come
			// further down the tab.
			for( TransformationType type : TransformManager.getInstance().getTransformationTypes() )
				if( "Update".equals( type.getName() ) )
				{
					NewJobSupport.drop( designer, type, new Point( 100, 100 ) );
					NewJobSupport.drop( designer, type, new Point( 100, 300 ) );
				}
			IJob job = designer.getDiagramTab().getRunModel().getJob();
			// Validation produces the messages that the SCROLL link jumps to, before any run
			// happens.
			designer.validate().join();
			SwingUtilities.invokeAndWait( () -> { } );
			JTextPane pane = NewJobSupport.find( NewJobSupport.find( designer.getFrame(), WarningsAndErrorsTab.class ), JTextPane.class );
			// the second step's name scrolls the tab to its messages
			link( pane, "SCROLL:" + job.getTransformsList().get( 1 ).hashCode() );
			// A y above zero shows that the pane has scrolled down from its top.
			assertTrue( pane.getVisibleRect().y > 0 );

			designer.getDiagramTab().getSASAppServer().dispose();
			designer.run().join();
			SwingUtilities.invokeAndWait( () -> { } );
			// Code: the job's properties on their Code tab
			SwingUtilities.invokeLater( () -> pane.fireHyperlinkUpdate( new HyperlinkEvent( pane, HyperlinkEvent.EventType.ACTIVATED, null, "CODE:" + job.hashCode() ) ) );
			CodePane code = NewJobSupport.codePane();
			assertTrue( code.isShowing() );
			// The code window is closed on the event thread before the next link is followed.
			SwingUtilities.invokeAndWait( () -> SwingUtilities.getWindowAncestor( code ).dispose() );
			// the line: the run's log with the message selected
			Matcher select = Pattern.compile( "SELECT:\\d+:\\d+" ).matcher( pane.getText() );
			assertTrue( select.find(), pane.getText() );
			link( pane, select.group() );
			JTextArea log = null;
			for( Window w : Window.getWindows() )
				if( w instanceof JDialog && w.isShowing() && ( (JDialog) w ).getTitle().startsWith( "Log" ) )
					log = NewJobSupport.find( w, JTextArea.class );
			assertEquals( "ERROR: The application server localhost is not open.", log.getSelectedText().trim() );
		}
		finally
		{
			NewJobSupport.close( designer );
		}
	}

	/**
	 * Fires an ACTIVATED hyperlink event with the given description and waits until its handlers
	 * have finished.
	 */
	private static void link( JTextPane pane, String sLink ) throws Exception
	{
		SwingUtilities.invokeAndWait( () -> pane.fireHyperlinkUpdate( new HyperlinkEvent( pane, HyperlinkEvent.EventType.ACTIVATED, null, sLink ) ) );
	}
}
