package com.ralnoro.wadmin.visuals.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;

import java.io.File;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The job's code tab: the generated code with its header and footer read only, the body editable. */
class CodePaneTest
{
	@TempDir
	File dir;

	@Test
	void theJobsCodeTabShowsItsGeneratedCodeWithAReadOnlyHeaderAndFooter() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		s.job.setGenerateDISHeaderAndFooters( true );
		CodePane pane = new CodePane( s.job.getUserWrittenCode(), new CodeGenerationController( s.job ) );
		int header = pane.setCodeSource( new CodeGenerationController( s.job ), s.job.getUserWrittenCode(), false, true );

		String text = pane.getText();
		assertTrue( text.contains( "Test job" ), text );
		assertTrue( header > 0 );
		String body = pane.getEditableText( true );
		assertEquals( text.substring( header, header + body.length() ), body );

		// the header cannot be changed, the body can
		try
		{
			pane.getEditor().getDocument().insertString( 0, "x", null );
		}
		catch( BadLocationException e )
		{
			// refused
		}
		assertFalse( pane.getText().startsWith( "x" ) );
		pane.getEditor().getDocument().insertString( header, "%put hello;\n", null );
		assertTrue( pane.getEditableText( true ).startsWith( "%put hello;" ) );
	}
}
