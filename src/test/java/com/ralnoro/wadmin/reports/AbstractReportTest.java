package com.ralnoro.wadmin.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.workspace.WsServerRequest;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report's options (format, style sheet, options) and its output file's path on the server. */
class AbstractReportTest
{
	@TempDir
	File dir;

	@Test
	void theChosenFormatNamesTheOutputFileOnTheServer() throws Exception
	{
		new ModelTestSupport( dir );
		AbstractReport report = new AbstractReport()
		{
			public String getName()
			{
				return "Job Audit";
			}
		};
		report.setPath( "/srv/reports" );
		assertEquals( "/srv/reports/JobAudit.html", report.getURL() );

		// the options panel of the dialog: PDF with a style sheet
		ODSOptionsPanel pnl = new ODSOptionsPanel( new ReportingController( new WsServerRequest( null ) ) );
		pnl.setODSFormat( "pdf" );
		pnl.setODSStyle( "/srv/styles/plain.css" );
		pnl.doDataExchange( true );
		report.setODSFormatType( pnl.getODSFormat() );
		report.setODSStyleSheet( pnl.getODSStyle() );
		assertEquals( "/srv/reports/JobAudit.pdf", report.getURL() );
		assertEquals( "/srv/styles/plain.css", report.getODSStyleSheet() );
	}
}
