/*
 * Runs a job on a background thread against an opened local server and drives the runtime status
 * view while the run is held open. A listener blocks every run event on a latch, so the run cannot
 * finish until the test counts the latch down. The test polls for RUNNING and flushes the event
 * queue. It then uses the table's right-click popup to open the job's registered frame and to stop
 * the run, while a second thread answers the confirmation dialog. The static helpers find the
 * status window, a popup item, or a component by its class.
 */
package com.ralnoro.wadmin.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.wadmin.app.AppViewFactory;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The runtime status view lists a running job; its popup opens the job's view and stops the run. */
class RuntimeStatusPanelTest
{
	@TempDir
	File dir;

	@Test
	void listsARunningJobOpensItAndStopsIt() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );
		RunModel run = new RunModel( s.job );
		WsAppServer server = WsAppServer.createAppServer( "localhost" );
		server.open();
		run.setAppServer( server );
		// the run is held at its start, so it stays running while the user acts
		CountDownLatch release = new CountDownLatch( 1 );
		run.addListener( new RunModelListener()
		{
			public void modelChanged( RunModelEvent ev ) {}

			public void runEventHappened( RunEvent ev )
			{
				// Blocks the run thread at each event until release is counted down; an interrupt
				// simply lets the run continue.
				try { release.await(); } catch( InterruptedException ex ) {}
			}
		} );
		JFrame frmJob = new JFrame( "job" );
		frmJob.pack();
		SwingUtilities.invokeAndWait( () -> {
			// Registering frmJob as the job's open view gives Open Job a window to bring up.
			AppViewFactory.getInstance().registerOpenView( s.job, frmJob );
			AppViewFactory.getInstance().showRuntimeStatusView();
		} );
		Thread thr = new Thread( run::run );
		thr.start();
		// Polls up to 200 times at 25 ms, about 5 seconds, for RUNNING; no failure comes from the
		// loop itself, so the table checks below catch a run that never started.
		for( int i = 0; i < 200 && run.getRunState() != RunModel.RUNNING; i++ )
			Thread.sleep( 25 );
		// Two empty invokeAndWait calls let updates run that were posted while the first call was
		// being processed.
		SwingUtilities.invokeAndWait( () -> {} );
		SwingUtilities.invokeAndWait( () -> {} );

		WsTable table = find( statusWindow(), WsTable.class );
		// The table's last row is taken as the row for this run.
		int iRow = table.getRowCount() - 1;
		assertEquals( "Test job", table.getValueAt( iRow, 0 ) );
		assertEquals( "Running", table.getValueAt( iRow, 1 ) );

		popupItem( table, iRow, "Open Job" ).doClick( 0 );
		assertTrue( frmJob.isShowing() );

		// Stop asks first; Yes stops the run
		JMenuItem itmStop = popupItem( table, iRow, "Stop" );
		assertTrue( itmStop.isEnabled() );
		// Yes is looked for on a separate thread, because the invokeAndWait around the Stop click
		// holds this thread until the click's handler returns. The thread polls every showing
		// dialog every 25 ms, up to 400 times, and clicks the first Yes it finds through
		// invokeLater.
		Thread answer = new Thread( () -> {
			for( int i = 0; i < 400; i++ )
			{
				for( Window w : Window.getWindows() )
					if( w instanceof JDialog && w.isShowing() )
					{
						JButton yes = find( w, JButton.class, "Yes" );
						if( yes != null )
						{
							SwingUtilities.invokeLater( () -> yes.doClick( 0 ) );
							return;
						}
					}
				try { Thread.sleep( 25 ); } catch( InterruptedException ex ) { return; }
			}
		} );
		answer.start();
		SwingUtilities.invokeAndWait( () -> itmStop.doClick( 0 ) );
		answer.join( 10000 );
		// The run thread is released only after Stop has been answered; every result must then
		// report STOPPED, and the row must read Completed.
		release.countDown();
		thr.join( 10000 );
		SwingUtilities.invokeAndWait( () -> {} );
		SwingUtilities.invokeAndWait( () -> {} );

		assertTrue( run.getResults().length > 0 );
		for( RunResults r : run.getResults() )
			assertEquals( RunResults.STOPPED, r.getStatus() );
		assertEquals( "Completed", table.getValueAt( iRow, 1 ) );
		SwingUtilities.invokeAndWait( () -> { frmJob.dispose(); statusWindow().dispose(); } );
	}

	private static Window statusWindow()
	{
		for( Window w : Window.getWindows() )
			if( w.isShowing() && find( w, RuntimeStatusPanel.class ) != null )
				return w;
		throw new AssertionError( "no runtime status view" );
	}

	/** Right-clicks the row and returns the popup menu's item. */
	private static JMenuItem popupItem( WsTable table, int iRow, String sText ) throws Exception
	{
		// A one-element array lets the lambda running on the event thread hand the item back.
		JMenuItem[] aItem = new JMenuItem[1];
		SwingUtilities.invokeAndWait( () -> {
			java.awt.Rectangle r = table.getCellRect( iRow, 0, true );
			// A synthetic BUTTON3 press with popupTrigger true, two pixels inside the row's first
			// cell, brings up the popup, which is then found on the menu selection path.
			table.dispatchEvent( new MouseEvent( table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3 ) );
			for( MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath() )
				if( e instanceof JPopupMenu )
				{
					JPopupMenu mnu = (JPopupMenu) e;
					for( Component c : mnu.getComponents() )
						if( c instanceof JMenuItem && sText.equals( ( (JMenuItem) c ).getText() ) )
							aItem[0] = (JMenuItem) c;
					// The popup is hidden once its items have been read.
					mnu.setVisible( false );
				}
		} );
		assertNotNull( aItem[0], "no popup item " + sText );
		return aItem[0];
	}

	private static <T> T find( Component c, Class<T> cls )
	{
		return find( c, cls, null );
	}

	private static <T> T find( Component c, Class<T> cls, String sText )
	{
		// A depth-first search of the component tree. When sText is given, the match is cast to
		// JButton, so the text form works only for buttons.
		if( cls.isInstance( c ) && ( sText == null || sText.equals( ( (JButton) c ).getText() ) ) )
			return cls.cast( c );
		if( c instanceof Container )
			for( Component child : ( (Container) c ).getComponents() )
			{
				T t = find( child, cls, sText );
				if( t != null )
					return t;
			}
		return null;
	}
}
