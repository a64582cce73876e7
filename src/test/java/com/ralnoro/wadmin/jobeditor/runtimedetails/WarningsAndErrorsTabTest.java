package com.ralnoro.wadmin.jobeditor.runtimedetails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.workspace.WsAppServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JTextPane;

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
		WarningsAndErrorsTab tab = new WarningsAndErrorsTab( run, true, true );
		run.run();
		tab.updateWarningsAndErrorsText();

		assertEquals( 1, tab.getErrorCount() );
		assertEquals( 0, tab.getWarningCount() );
		JTextPane pane = find( tab );
		String html = pane.getText();
		String id = String.valueOf( s.job.hashCode() );
		assertTrue( html.contains( "name=\"" + id + "\"" ), html );
		assertTrue( html.contains( "SCROLL:" + id ), html );
		assertTrue( html.contains( "CODE:" + id ) && html.contains( "LOG:" + id ) && html.contains( "PROPERTIES:" + id ), html );
		assertTrue( html.matches( "(?s).*SELECT:\\d+:\\d+.*" ), html );
		assertTrue( html.contains( "ERROR: " ), html );
		tab.setSelectedModelObjects( new IObject[] { s.job } );
	}

	private static JTextPane find( Container c )
	{
		for( Component cmp : c.getComponents() )
		{
			if( cmp instanceof JTextPane )
				return (JTextPane) cmp;
			if( cmp instanceof Container )
			{
				JTextPane p = find( (Container) cmp );
				if( p != null )
					return p;
			}
		}
		return null;
	}
}
