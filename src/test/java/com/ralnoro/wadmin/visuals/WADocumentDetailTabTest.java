package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A document's detail tab: its file's path shown, changed and written to the repository. */
class WADocumentDetailTabTest
{
	@TempDir
	File dir;

	@Test
	void theDocumentsPathIsShownAndChanged() throws Exception
	{
		new ModelTestSupport( dir );
		String sRepos = Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 );
		MdObjectStore store = Workspace.getMdFactory().createObjectStore();
		Document doc = (Document) Workspace.getMdFactory().createComplexMetadataObject( store, "", "Document", sRepos );
		doc.setName( "Spec" );
		doc.setURI( "/docs/spec-v1.pdf" );
		store.updatedMetadataAll();

		WADocumentDetailTab tab = new WADocumentDetailTab( doc );
		tab.doDataExchange( false );
		assertEquals( "/docs/spec-v1.pdf", tab.m_pnlDoc.m_txtDoc.getText() );
		tab.m_pnlDoc.m_txtDoc.setText( "/docs/spec-v2.pdf" );
		tab.doDataExchange( true );
		store.updatedMetadataAll();

		Document back = (Document) Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
			Workspace.getMdFactory().createObjectStore(), Workspace.getWorkspace().getDefaultRepository().getFQID(),
			"Document", 0, null ).get( 0 );
		assertEquals( "/docs/spec-v2.pdf", back.getURI() );
		assertEquals( "REMOTE", back.getURIType() );
	}

	@Test
	void aLocalFilePickedForARemoteDocumentIsNoLongerRemote() throws Exception
	{
		new ModelTestSupport( dir );
		String sRepos = Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 );
		MdObjectStore store = Workspace.getMdFactory().createObjectStore();
		Document doc = (Document) Workspace.getMdFactory().createComplexMetadataObject( store, "", "Document", sRepos );
		doc.setName( "Spec" );
		doc.setURI( "/srv/docs/spec.pdf" );
		doc.setURIType( "REMOTE" );
		store.updatedMetadataAll();

		WADocumentDetailTab tab = new WADocumentDetailTab( doc );
		tab.doDataExchange( false );
		// Browse: the local file dialog, where spec.pdf of dir is chosen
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
		dialog.setFile( "spec.pdf" );
		dialog.setVisible( false );
		SwingUtilities.invokeAndWait( () -> { } );
		assertEquals( dir.getPath() + File.separator + "spec.pdf", tab.m_pnlDoc.m_txtDoc.getText() );
		tab.doDataExchange( true );
		store.updatedMetadataAll();

		Document back = (Document) Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
			Workspace.getMdFactory().createObjectStore(), Workspace.getWorkspace().getDefaultRepository().getFQID(),
			"Document", 0, null ).get( 0 );
		assertEquals( dir.getPath() + File.separator + "spec.pdf", back.getURI() );
		assertEquals( "", back.getURIType() );
	}
}
