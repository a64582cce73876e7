/*
 * Checks ReportPanel against new Report objects. doDataExchange(false) fills the panel from the
 * report, and doDataExchange(true) stores the panel back into it. The first test enters a location
 * in each of two ways, a file path or a stored code name, runs the host's OK sequence, and reopens
 * the report from a new store to see the type and location come back. The second test reuses one
 * panel for a second report and checks that nothing of the first report's location carries over,
 * in the view or in the stored report.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Report;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.Workspace;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new report's location entered in the report panel, saved and shown again. */
class ReportPanelTest
{
	@TempDir
	File dir;

	@Test
	void aNewReportKeepsItsFileOrStoredCodeLocation() throws Exception
	{
		new ModelTestSupport( dir );
		MdFactory factory = Workspace.getMdFactory();
		String sRepos = Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 );
		// Entry 0 is typed into the path field and entry 1 into the name field. The reread report
		// must then show A file or Text stored in the repository to match.
		String[] asEntered = { "/srv/reports/audit.sas", "Audit code" };
		for (int i = 0; i < 2; i++)
		{
			MdObjectStore store = factory.createObjectStore();
			Report report = (Report) factory.createComplexMetadataObject( store, "Audit", "Report", sRepos );
			ReportPanel pnl = new ReportPanel( report );
			pnl.doDataExchange( false );
			WATextField tf = i == 0 ? pnl.m_pnlLocation.m_tfPath : pnl.m_pnlLocation.m_tfName;
			tf.setText( asEntered[i] );
			// OK of the host: check, store, write
			if (pnl.validateData() && pnl.doDataExchange( true ))
				store.updatedMetadataAll();

			// The report is reloaded by FQID into a new store and shown in a new panel, so the
			// assertions see what was written rather than the first panel's state.
			ReportPanel back = new ReportPanel( (Report) factory.createComplexMetadataObject(
				factory.createObjectStore(), "", "Report", report.getFQID() ) );
			back.doDataExchange( false );
			assertEquals( i == 0 ? "A file" : "Text stored in the repository", back.getReportObjectType() );
			assertEquals( asEntered[i], i == 0 ? back.m_pnlLocation.getPath() : back.m_pnlLocation.getMetaName() );
		}
	}

	@Test
	void aReportWithNoLocationShownInTheSamePanelGetsNoneOfTheLastReport() throws Exception
	{
		new ModelTestSupport( dir );
		MdFactory factory = Workspace.getMdFactory();
		String sRepos = Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 );
		MdObjectStore store = factory.createObjectStore();
		// The first report is never written with updatedMetadataAll; doDataExchange(true) stores
		// its path only into the object in memory.
		ReportPanel pnl = new ReportPanel( (Report) factory.createComplexMetadataObject( store, "Audit", "Report", sRepos ) );
		pnl.doDataExchange( false );
		pnl.m_pnlLocation.m_tfPath.setText( "/srv/reports/audit.sas" );
		pnl.doDataExchange( true );

		Report sales = (Report) factory.createComplexMetadataObject( store, "Sales", "Report", sRepos );
		// The same panel is switched to the Sales report, which has no location. The next
		// doDataExchange(false) must clear the path field, and storing back must add no location
		// to sales.
		pnl.setMetadataObject( sales );
		pnl.doDataExchange( false );
		assertEquals( "", pnl.m_pnlLocation.getPath() );
		pnl.doDataExchange( true );
		assertEquals( 0, sales.getReportLocations().size() );
	}
}
