/*
 * Builds a test model in a temporary folder and writes one FTP server to the repository. It then
 * creates an external table with a delimited file and prepares its access method panel: object
 * store, editable, populated, data moved to the view. Clicking the FTP radio button must make that
 * server the file's access server and leave the panel valid.
 */
package com.ralnoro.wadmin.efi2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.io.File;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The access method page of an external file: choosing FTP reads the file through the repository's FTP server. */
class AccessMethodPanelTest
{
	@TempDir
	File dir;

	@Test
	void choosingFtpMakesTheFtpServerTheFilesAccessServer() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		MdObjectStore store = Workspace.getMdFactory().createObjectStore();
		ServerComponent ftp = (ServerComponent) Workspace.getMdFactory().createComplexMetadataObject( store, "", "ServerComponent",
			Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 ) );
		ftp.setName( "Files FTP" );
		ftp.setProductName( "Ftp Server" );
		// Commits the server before the panel gets its own fresh object store, so the server is
		// already in the repository when populateStore runs.
		store.updatedMetadataAll();

		IExternalTable table = s.factory.createNewExternalTable( s.job.getID() );
		table.setFile( s.factory.createNewDelimitedExternalFile( table.getID() ) );
		AccessMethodPanel pnl = new AccessMethodPanel( table );
		pnl.setObjectStore( Workspace.getMdFactory().createObjectStore() );
		pnl.setEditable( true );
		pnl.populateStore();
		pnl.moveDataToView();
		// No access server is set before the click, so the value checked below can only come from
		// choosing FTP.
		assertNull( table.getFile().getAccessServer() );

		// the user picks FTP: the first FTP server is the file's access server
		for( Component c : pnl.getComponents() )
			if( c instanceof JRadioButton && ( (JRadioButton) c ).getText().equals( "FTP" ) )
				( (JRadioButton) c ).doClick();
		// The server's FQID is compared with the id the file's access server reports.
		assertEquals( ftp.getFQID(), table.getFile().getAccessServer().getID() );
		assertTrue( pnl.validateData() );
	}
}
