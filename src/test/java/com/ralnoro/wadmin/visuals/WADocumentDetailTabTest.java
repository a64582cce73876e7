/*
 * Checks a Document's detail tab: the URI shown in its text field, edits written back, and the URI
 * type that follows from which browse button picked the file. Each test creates a document through
 * document and commits it with updatedMetadataAll. It then moves the data into the tab with
 * doDataExchange(false) and back out with true, commits again, and reads the document from the
 * repository through savedDocument. The dialogs opened by the browse buttons are modal, so they
 * are opened with invokeLater and found by polling Window.getWindows.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A document's detail tab: its file's path shown, changed and written to the repository. */
class WADocumentDetailTabTest
{
	@TempDir
	File dir;

	/**
	 * The object store of the latest document call; updatedMetadataAll on it writes the document
	 * and its later edits to the repository.
	 */
	private MdObjectStore store;

	@Test
	void theDocumentsPathIsShownAndChanged() throws Exception
	{
		Document doc = document( "/docs/spec-v1.pdf" );
		// Saving right after creation puts the document in the repository before the tab edits it.
		store.updatedMetadataAll();

		WADocumentDetailTab tab = new WADocumentDetailTab( doc );
		tab.doDataExchange( false );
		assertEquals( "/docs/spec-v1.pdf", tab.m_pnlDoc.m_txtDoc.getText() );
		tab.m_pnlDoc.m_txtDoc.setText( "/docs/spec-v2.pdf" );
		tab.doDataExchange( true );
		store.updatedMetadataAll();

		Document back = savedDocument();
		assertEquals( "/docs/spec-v2.pdf", back.getURI() );
		// A typed path on a document created without a URI type is saved as REMOTE.
		assertEquals( "REMOTE", back.getURIType() );
	}

	@Test
	void aLocalFilePickedForARemoteDocumentIsNoLongerRemote() throws Exception
	{
		Document doc = document( "/srv/docs/spec.pdf" );
		// The type is set before the first save, so the document starts out remote.
		doc.setURIType( "REMOTE" );
		store.updatedMetadataAll();

		WADocumentDetailTab tab = new WADocumentDetailTab( doc );
		tab.doDataExchange( false );
		browseLocal( tab, "spec.pdf" );
		assertEquals( dir.getPath() + File.separator + "spec.pdf", tab.m_pnlDoc.m_txtDoc.getText() );
		tab.doDataExchange( true );
		store.updatedMetadataAll();

		Document back = savedDocument();
		assertEquals( dir.getPath() + File.separator + "spec.pdf", back.getURI() );
		// Picking a local file clears the URI type to an empty string.
		assertEquals( "", back.getURIType() );
	}

	@Test
	void aServerFilePickedAfterALocalOneIsRemote() throws Exception
	{
		Document doc = document( "/docs/spec.pdf" );
		store.updatedMetadataAll();

		WADocumentDetailTab tab = new WADocumentDetailTab( doc );
		tab.doDataExchange( false );
		browseLocal( tab, "spec.pdf" );
		// then the server's file, in the remote file chooser
		SwingUtilities.invokeLater( () -> tab.m_pnlDoc.m_btnRemoteFile.doClick() );
		JFileChooser chooser = null;
		while( chooser == null )
		{
			Thread.sleep( 100 );
			for( Window w : Window.getWindows() )
				if( w instanceof JDialog && w.isShowing() && ( (JDialog) w ).getContentPane().getComponent( 0 ) instanceof JFileChooser )
					chooser = (JFileChooser) ( (JDialog) w ).getContentPane().getComponent( 0 );
		}
		// Copied to a final local because the lambda cannot capture the reassigned chooser.
		JFileChooser remote = chooser;
		SwingUtilities.invokeAndWait( () -> {
			remote.setSelectedFile( new File( "/srv/docs/spec.pdf" ) );
			remote.approveSelection();
		} );
		// An empty task queued behind the approval returns only after the events already queued,
		// such as the field update, have run.
		SwingUtilities.invokeAndWait( () -> { } );
		assertEquals( "/srv/docs/spec.pdf", tab.m_pnlDoc.m_txtDoc.getText() );
		tab.doDataExchange( true );
		store.updatedMetadataAll();

		Document back = savedDocument();
		assertEquals( "/srv/docs/spec.pdf", back.getURI() );
		assertEquals( "REMOTE", back.getURIType() );
	}

	/** A document named Spec on the file sURI, in the repository of a new model. */
	private Document document( String sURI ) throws Exception
	{
		new ModelTestSupport( dir );
		String sRepos = Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 );
		store = Workspace.getMdFactory().createObjectStore();
		Document doc = (Document) Workspace.getMdFactory().createComplexMetadataObject( store, "", "Document", sRepos );
		doc.setName( "Spec" );
		doc.setURI( sURI );
		return doc;
	}

	/** The document as the repository holds it. */
	private Document savedDocument() throws Exception
	{
		// Takes the first Document returned; each test creates only one.
		return (Document) Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
			Workspace.getMdFactory().createObjectStore(), Workspace.getWorkspace().getDefaultRepository().getFQID(),
			"Document", 0, null ).get( 0 );
	}

	/** Browse: the local file dialog, where the file of dir is chosen. */
	private void browseLocal( WADocumentDetailTab tab, String sFile ) throws Exception
	{
		// Opened with invokeLater because the FileDialog is modal. Setting its directory and file
		// and then hiding it returns control to the tab as if the user had chosen the file, which
		// the tests expect as dir, separator and name.
		SwingUtilities.invokeLater( () -> tab.m_pnlDoc.m_pathButton.doClick() );
		FileDialog dialog = null;
		while( dialog == null )
		{
			Thread.sleep( 100 );
			for( Window w : Window.getWindows() )
				if( w instanceof FileDialog && w.isShowing() )
					dialog = (FileDialog) w;
		}
		dialog.setDirectory( dir.getPath() + File.separator );
		dialog.setFile( sFile );
		dialog.setVisible( false );
		// Waits for the events queued by the dialog's closing, so the field is filled before the
		// caller checks it.
		SwingUtilities.invokeAndWait( () -> { } );
	}
}
