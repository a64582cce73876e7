package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

import java.io.File;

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
}
