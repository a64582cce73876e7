/*
 * Tests the code pane on a job's generated code and, in a running designer, on a step and a job
 * from a demo repository. The first test builds a CodePane directly over a ModelTestSupport job
 * and uses the offset returned by setCodeSource as the start of the editable body. It then probes
 * the document at the protected header. The designer tests copy the demo repository into the temp
 * dir, start a workspace on it, open the job and close the designer in finally. They open
 * properties dialogs with invokeLater, get their pane through NewJobSupport.codePane, and dispose
 * windows on the event thread.
 */
package com.ralnoro.wadmin.visuals.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.app.Designer;
import com.ralnoro.wadmin.app.NewJobSupport;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The code tab: the generated code with its header and footer read only, the body editable; in
 * the designer (needs DISPLAY), a step's and its job's code, and Save As to a file.
 */
class CodePaneTest
{
	@TempDir
	File dir;

	@Test
	void theJobsCodeTabShowsItsGeneratedCodeWithAReadOnlyHeaderAndFooter() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		// Headers and footers are switched on so that generated text surrounds the user's code,
		// giving the pane a protected region.
		s.job.setGenerateDISHeaderAndFooters( true );
		CodePane pane = new CodePane( s.job.getUserWrittenCode(), new CodeGenerationController( s.job ) );
		// The returned value is the offset where the editable body starts, so with a header it
		// must be above zero.
		int header = pane.setCodeSource( new CodeGenerationController( s.job ), s.job.getUserWrittenCode(), false, true );

		String text = pane.getText();
		assertTrue( text.contains( "Test job" ), text );
		assertTrue( header > 0 );
		String body = pane.getEditableText( true );
		// The body follows the header: the text from offset header, for body.length() characters,
		// must equal it.
		assertEquals( text.substring( header, header + body.length() ), body );

		// the header cannot be changed, the body can
		try
		{
			// An insert at offset 0, inside the header, may throw BadLocationException or be
			// ignored. Either way the text must not start with x.
			pane.getEditor().getDocument().insertString( 0, "x", null );
		}
		catch( BadLocationException e )
		{
			// refused
		}
		assertFalse( pane.getText().startsWith( "x" ) );
		// Inserting at offset header puts the text at the start of the body, which accepts it.
		pane.getEditor().getDocument().insertString( header, "%put hello;\n", null );
		assertTrue( pane.getEditableText( true ).startsWith( "%put hello;" ) );
	}

	@Test
	void aStepsAndItsJobsCodeTabsShowTheCodeGeneratedFromTheJob() throws Exception
	{
		Designer designer = openDemoJob();
		try
		{
			IJob job = designer.getDiagramTab().getRunModel().getJob();
			// The demo job's first step must create the target table with CUSTID's length.
			String step = NewJobSupport.code( designer, (ITransform) job.getTransformsList().get( 0 ) );
			assertTrue( step.contains( "create table stage.CUST_DIM" ) && step.contains( "CUSTID length = 10" ), step );

			// Opened with invokeLater so this thread is not blocked while the dialog shows; its
			// pane is then fetched through codePane.
			SwingUtilities.invokeLater( () -> designer.getDiagramTab().showPropertiesDialog( job ) );
			CodePane pane = NewJobSupport.codePane();
			String text = pane.getText();
			// The text is read first, and the window is disposed before asserting, so a failure
			// does not leave the dialog open.
			SwingUtilities.invokeAndWait( () -> SwingUtilities.getWindowAncestor( pane ).dispose() );
			// The job's code holds its header line with the job name as well as the step's code.
			assertTrue( text.contains( "Job:             Load customers" ) && text.contains( "create table stage.CUST_DIM" ), text );
		}
		finally
		{
			NewJobSupport.close( designer );
		}
	}

	@Test
	void saveAsWritesTheCodeToTheFileTypedInTheDialog() throws Exception
	{
		Designer designer = openDemoJob();
		try
		{
			ITransform step = (ITransform) designer.getDiagramTab().getRunModel().getJob().getTransformsList().get( 0 );
			SwingUtilities.invokeLater( () -> designer.getDiagramTab().showPropertiesDialog( step ) );
			CodePane pane = NewJobSupport.codePane();
			SwingUtilities.invokeLater( () -> pane.saveAs() );

			// the user picks a file on the server, types its folder and name, and clicks OK
			SaveAsDialog[] dlg = new SaveAsDialog[ 1 ];
			// Polls up to 200 times at 50 ms, about 10 seconds, and dlg[0] stays null if the
			// dialog never shows.
			for( int i = 0; i < 200 && dlg[ 0 ] == null; i++ )
			{
				Thread.sleep( 50 );
				for( Window w : Window.getWindows() )
					if( w instanceof SaveAsDialog && w.isShowing() )
						dlg[ 0 ] = (SaveAsDialog) w;
			}
			File file = new File( dir, "extract.sas" );
			SwingUtilities.invokeAndWait( () -> {
				List<Component> fields = new ArrayList<Component>();
				// Text fields and radio buttons are gathered in the panel's component order: per
				// the comment, index 3 is the file choice, 4 the folder and 5 the file name.
				for( Component c : dlg[ 0 ].getSaveAsPanel().getComponents() )
					if( c instanceof JTextField || c instanceof JRadioButton )
						fields.add( c );
				// metadata, name, description, file, folder, file name
				( (JRadioButton) fields.get( 3 ) ).doClick();
				( (JTextField) fields.get( 4 ) ).setText( dir.getPath() );
				( (JTextField) fields.get( 5 ) ).setText( file.getName() );
				// The default button acts as OK and writes the file.
				dlg[ 0 ].getRootPane().getDefaultButton().doClick();
			} );
			SwingUtilities.invokeAndWait( () -> SwingUtilities.getWindowAncestor( pane ).dispose() );

			assertTrue( file.isFile() );
			// The saved file is read as UTF-8 and must hold the step's create table.
			String code = new String( Files.readAllBytes( file.toPath() ), "UTF-8" );
			assertTrue( code.contains( "create table stage.CUST_DIM" ), code );
		}
		finally
		{
			NewJobSupport.close( designer );
		}
	}

	/** The README's demo job (an extract from CUSTOMERS to CUST_DIM) in the designer, on a copy of its repository. */
	private Designer openDemoJob() throws Exception
	{
		// Files.copy fails if job.repos already exists, which cannot happen in the fresh temp dir.
		Files.copy( getClass().getResourceAsStream( "/com/ralnoro/wadmin/app/demo-job.repos" ), new File( dir, "job.repos" ).toPath() );
		NewJobSupport.startWorkspace( dir );
		return NewJobSupport.open( "A5000001.A0000024" );
	}
}
