/*
 * Drives ParallelOptionsPanel for a loop on the test server. moveDataToView fills the panel,
 * setters and getters round-trip the parallel settings, and a listener on MAX_CONCURRENT_CHANGED
 * records each new maximum the panel reports. Typing into the maximum panel's text field is shown
 * to reach that listener, and an empty maximum round-trips as an empty string.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parallel options of a loop: its settings, and a changed maximum of processes told to the dialog. */
class ParallelOptionsPanelTest
{
	@TempDir
	File dir;

	@Test
	void theOptionsKeepTheirSettingsAndTellOfAChangedMaximum() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		ParallelOptionsPanel pnl = new ParallelOptionsPanel( s.server, "loop" );
		List<Object> changes = new ArrayList<Object>();
		// The listener keeps every new value in order, so the last entry is the latest change.
		pnl.addPropertyChangeListener( SASParallelMaximumConcurrentProcessesPanel.MAX_CONCURRENT_CHANGED,
			ev -> changes.add( ev.getNewValue() ) );
		pnl.moveDataToView();
		// no grid workloads on the server: none chosen
		assertEquals( "", pnl.getWorkload() );

		pnl.setExecuteParallel( true );
		pnl.setLogOutputLocation( "/tmp/loop" );
		pnl.setSignonRetries( 3 );
		pnl.setMaximumConcurrentSetting( "4" );
		assertEquals( "4", pnl.getMaximumConcurrentSetting() );
		assertTrue( pnl.validateData() );
		assertEquals( "/tmp/loop", pnl.getLogOutputLocation() );
		assertEquals( 3, pnl.getSignonRetries() );

		// the user types another number: the dialog hears of it
		SASParallelMaximumConcurrentProcessesPanel max = find( pnl );
		( (javax.swing.text.JTextComponent) max.getComponent( 2 ) ).setText( "8" );
		assertEquals( "8", changes.get( changes.size() - 1 ) );
		pnl.setMaximumConcurrentSetting( "" );
		assertEquals( "", pnl.getMaximumConcurrentSetting() );
	}

	/**
	 * Searches only the panel's direct children and returns null when the maximum panel is nested
	 * deeper. The getComponent call above would then throw NullPointerException.
	 */
	private static SASParallelMaximumConcurrentProcessesPanel find( java.awt.Container c )
	{
		for( java.awt.Component cmp : c.getComponents() )
			if( cmp instanceof SASParallelMaximumConcurrentProcessesPanel )
				return (SASParallelMaximumConcurrentProcessesPanel) cmp;
		return null;
	}
}
