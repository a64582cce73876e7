/*
 * Reads the file's text through the server that the data model resolves. populateStore keeps up to
 * MAX_RECORDS lines of that text in m_sData, and moveDataToView shows it in a read-only monospaced
 * area. If the read fails, the user sees a message and the earlier text stays, which is empty at
 * first.
 */
package com.ralnoro.wadmin.efi2;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The raw data of an external file: its first records as the server reads them, one line each,
 * in a fixed-width font so that columns line up.
 */
public class RawDataPanel extends WAPanel
{
	/** The number of records shown. */
	private static final int MAX_RECORDS = 100;

	private final ExternalTableDataModel m_mdlTable;
	private final JTextArea m_txtData = new JTextArea();
	private String m_sData = "";

	public RawDataPanel( ExternalTableDataModel mdlTable )
	{
		m_mdlTable = mdlTable;
		m_txtData.setEditable( false );
		m_txtData.setFont( new Font( Font.MONOSPACED, Font.PLAIN, m_txtData.getFont().getSize() ) );
		JScrollPane scroll = new JScrollPane( m_txtData );
		scroll.setPreferredSize( new Dimension( 600, 300 ) );
		setLayout( new BorderLayout() );
		add( scroll, BorderLayout.CENTER );
	}

	/** Reads the file's first records from its server. */
	public void populateStore() throws MdException, RemoteException
	{
		WsAppServer appServer = m_mdlTable.getAppServer();
		// Null means no server could be had; the data model has already told the user, so nothing
		// is read.
		if( appServer != null )
		{
			try
			{
				// The regex accepts both CRLF and LF line ends. The -1 limit keeps trailing empty
				// strings, so blank lines at the end of the file are kept.
				String[] aLines = appServer.readFile( m_mdlTable.getFilename() ).split( "\r?\n", -1 );
				StringBuffer sb = new StringBuffer();
				for( int i = 0; i < aLines.length && i < MAX_RECORDS; i++ )
				{
					// A text ending in a newline splits into one extra empty element. For example,
					// "a\nb\n" gives "a", "b", "", and skipping the "" shows "a\nb\n" instead of
					// adding an extra blank line.
					if( i == aLines.length - 1 && aLines[i].length() == 0 )
						break;
					sb.append( aLines[i] ).append( '\n' );
				}
				m_sData = sb.toString();
			}
			catch( WsAppServerFailException ex )
			{
				MessageUtil.displayMessage( ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE );
			}
			catch( GenericError ex )
			{
				MessageUtil.displayMessage( ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE );
			}
			finally
			{
				// The server is closed on success and on each caught failure alike.
				appServer.close();
			}
		}
		super.populateStore();
	}

	public void moveDataToView() throws MdException, RemoteException
	{
		m_txtData.setText( m_sData );
		// The caret moves to the start so the view shows the first records and not the end of the
		// text.
		m_txtData.setCaretPosition( 0 );
	}
}
