package com.ralnoro.wadmin.reports;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsServerRequest;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel for choosing the ODS output format, a style sheet and additional ODS options. The style
 * sheet field and browsing are enabled only while html is selected.
 */
public class ODSOptionsPanel extends WAPanel
{
	private static final WAdminResource bundle = WAdminResource.getBundle(ODSOptionsPanel.class);
	private static final String StyleNameKey = "Reporting.ODSOptionsPanel.Style";

	private WAComboBox m_cbODSFormat;
	private WATextField m_txtStylePath;
	private WATextField m_txtAddOptions;
	private JButton m_btnBrowse;
	private WsAbstractAction m_actBrowse;
	private ReportingController m_controller;

	/**
	 * Each row pairs the display text with the ODS format value. Row order must match the
	 * combo-box order from loadShowItems, because setODSFormat selects by index, and row 0 is its
	 * fallback.
	 */
	private static String[][] m_ODSList =
	{
		{bundle.getString( "ODSOptionsPanel.HTML.txt" ), "html"},
		{bundle.getString( "ODSOptionsPanel.RTF.txt" ), "rtf"},
		{bundle.getString( "ODSOptionsPanel.PDF.txt" ), "pdf"}
	};

	/**
	 * Constructor initializes the GUI controls.
	 */
	public ODSOptionsPanel( ReportingController controller )
	{
		m_controller = controller;
		setHelpTopic( "report_options" );
		initialize();
	}


	/*************************************/
	/*** WAPANEL IMPLEMENTATION METHODS ***/
	/***********************************/
	
	
	/**
	 * Initialize the gui and the action listeners for the dialog
	 */
	protected void initialize()
	{		
		// Setup the controls		
		m_cbODSFormat = new WAComboBox();
		m_cbODSFormat.setEditable( false );
		m_cbODSFormat.setToolTipText( bundle.getString( "ODSOptionsPanel.ODSFormat.tip" ) );
		JLabel lblODSFormat = 
			WsUIUtilities.createLabelForComponent( m_cbODSFormat, bundle.getString( "ODSOptionsPanel.ODSFormat.txt" ) );
		// Items are added before FormatListener is attached, so no format event can reach the
		// listener while m_txtStylePath and m_actBrowse are still null.
		loadShowItems();
		m_cbODSFormat.addActionListener( new FormatListener() );
				
		m_txtStylePath = new WATextField( 30 );
		m_txtStylePath.setEditable( true );
		m_txtStylePath.setToolTipText( bundle.getString( "ODSOptionsPanel.ODSStyle.tip" ) );
		JLabel lblStylePath = 
			WsUIUtilities.createLabelForComponent( m_txtStylePath, bundle.getString( "ODSOptionsPanel.ODSStyle.txt" ) );
		m_actBrowse = new BrowseAction();
		m_btnBrowse = WsUIUtilities.createTextButton( m_actBrowse );
					
		m_txtAddOptions = new WATextField();
		m_txtAddOptions.setEditable( true );
		m_txtAddOptions.setToolTipText( bundle.getString( "ODSOptionsPanel.ODSOptions.tip" ) );
		JLabel lblAddOptions = 
			WsUIUtilities.createLabelForComponent( m_txtAddOptions, bundle.getString( "ODSOptionsPanel.ODSOptions.txt" ) );

		// Add the components to the panel
		setLayout( new GridBagLayout() );

		// Row 0 puts empty panels in columns 2 and 3 so the grid has four columns. The combo box
		// and the column 2 filler share the spare width.
		add( lblODSFormat, new GridBagConstraints( 0, 0, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 0 ), 0, 0 ) );
		add( m_cbODSFormat, new GridBagConstraints( 1, 0, 1, 1, 1, 0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 0 ), 0, 0 ) );		
		add( new JPanel(), new GridBagConstraints( 2, 0, 1, 1, 1, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
		add( new JPanel(), new GridBagConstraints( 3, 0, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 5, 0 ), 0, 0 ) );
		
		add( lblStylePath, new GridBagConstraints( 0, 1, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		// The style field spans columns 1 and 2 so the Browse button lines up in column 3.
		add( m_txtStylePath, new GridBagConstraints( 1, 1, 2, 1, 1, 0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		add( m_btnBrowse, new GridBagConstraints( 3, 1, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		
		// The options label and field span all four columns, giving the free-form SAS option text
		// the full width.
		add( lblAddOptions, new GridBagConstraints( 0, 2, 4, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
		add( m_txtAddOptions, new GridBagConstraints( 0, 3, 4, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
	}


	/**
	 * Not implemented for this panel
	 */
	public void populateStore() throws MdException, RemoteException
	{
		
	}	

	
	/**
	 * Updates the view, filling in the last used style when
	 * no style has been entered.
	 */
	public void moveDataToView() throws MdException, RemoteException
	{
		setListeningForChanges( false );
		
		// The last style used is read from the same key that saveSettingsAndCleanUp writes.
		String lastStyleUsed = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString( StyleNameKey );
		
		//Default to the last style entered if no style is entered
		if( m_txtStylePath.getText().length() == 0 )
		{
			m_txtStylePath.setText( lastStyleUsed );			
		}
	}

	
	/**
	 * Nothing is stored for this panel; only the change tracking is reset.
	 */
	public void moveDataToStore() throws MdException, RemoteException
	{
		// Nothing is persisted; only the changed flag is cleared so the panel is not reported as
		// modified.
		setListeningForChanges( false );
		setDataChanged( false );
	}


	/**
	 * The data on this panel is always considered valid.
	 */
	public boolean validateData()
	{
		return true;
	}


	/**
	 * Update the GUI based on changes in the editable state. 
	 */
	public void setEditable( boolean bEditable )
	{
		super.setEditable( bEditable );

		// Update action enabled-states
		updateActions();
	}


	/**
	 * Updates the state of the browse action as a result of the workspace
	 * becoming available or unavailable.
	 */
	public void updateWorkspaceUIComponents( boolean bActive )
	{
		super.updateWorkspaceUIComponents( bActive );
		m_actBrowse.setActive( bActive );
	}

	
	/**
	 * Remembers the entered style as the last style used.
	 */
	public void saveSettingsAndCleanUp()
	{
		// Whatever text is in the field is stored, including an empty string, and becomes the
		// default next time.
		Workspace.getWorkspace().getAppDefaultsFile().setPropertyString( StyleNameKey, m_txtStylePath.getText() );
	}
	
	
	/************************************/
	/*** CLASS SPECIFIC PUBLIC METHODS ***/
	/**********************************/

	
	/**
	 * Gets the format that the user has selected for output to
	 * HTML, RTF or PDF.
	 * 
	 * @return String indicating the current selected format
	 */
	public String getODSFormat()
	{
		String sSelected = (String)m_cbODSFormat.getSelectedItem(); 
		// Display text is mapped back to the format value. For example, the RTF entry gives "rtf".
		sSelected = translateSpecialTypes( sSelected );
				
		return sSelected;
	}

	
	/**
	 * Selects the format in the combo-box
	 * 
	 * @param odsFormat - String indicating HTML, RTF or PDF format
	 * 					  to use
	 */
	public void setODSFormat( String odsFormat )
	{
		//Find the correct index and set it
		for( int i = 0; i < m_ODSList.length; i++ )
		{
			// odsFormat must not be null. An unknown value such as "xml" selects index 0, the HTML
			// entry.
			if( odsFormat.equals( m_ODSList[ i ][1] ) )
			{
				m_cbODSFormat.setSelectedIndex( i );
				return;
			}
		}
		
		//Could not find one, set it to the default
		m_cbODSFormat.setSelectedIndex( 0 );
	}


	/**
	 * Gets the actual stylesheet selected for this plugin
	 * 
	 * @return String - Name of the stylesheet
	 */
	public String getODSStyle()
	{
		return m_txtStylePath.getText();
	}


	/**
	 * Sets the stylesheet for this plugin.
	 * 
	 * @param cssFileName - String path to the stylsheet name
	 */
	public void setODSStyle( String cssFileName )
	{
		m_txtStylePath.setText( cssFileName );
	}
	
	
	/**
	 * Allows the addition of custom options to the plugin for
	 * ODS options
	 * 
	 * @return String - A string representation of all of the additional options
	 */
	public String getODSOptions()
	{
		return m_txtAddOptions.getText();
	}


	/**
	 * Sets the additional SAS code for ODS to use on this plugin
	 * 
	 * @param options - A string representation of all of the additional options
	 */
	public void setODSOptions( String options )
	{
		m_txtAddOptions.setText( options );
	}
	
	
	/**********************************/
	/*** PRIVATE METHODS *************/
	/********************************/


	/**
	 * This method enables or disables the WSActions implemented in this class
	 * based on whether the panel is editable.
	 */
	protected void updateActions()
	{
		// If the host panel is disabled, then disable all the actions. This will force the
		// toolbar icons to disable.
		m_actBrowse.setEnabled(isEditable() && "html".equals( getODSFormat() ));
	}


	/**
	 * Loads out the data into the combo-box
	 */
	private void loadShowItems()
	{
		// Added in m_ODSList order so combo-box indexes match the table rows.
		m_cbODSFormat.addItem( m_ODSList[ 0 ][ 0 ] );
		m_cbODSFormat.addItem( m_ODSList[ 1 ][ 0 ] );		
		m_cbODSFormat.addItem( m_ODSList[ 2 ][ 0 ] );		
	}


	/**
	 * Displays up a server file selector dialog.
	 */
	private void displayRemoteFileSelector()
	{
		try
		{
			WsServerRequest svrRequest = m_controller.getServerRequest();
			svrRequest.setWsAppServer( null );
			WsAppServer appServer = svrRequest.getAppServer();
		
			// With no application server there is nothing to browse, so this returns without a
			// message.
			if( appServer == null )
			{
				return; 
			}

			try
			{
			String strOS = appServer.getOperatingSystem();
		
			// The comparison ignores case; for this operating system a message is shown instead of
			// the file selector.
			if( strOS.equalsIgnoreCase( "OS" ) )
			{
				MessageUtil.displayMessage( bundle.getString( "ODSOptionsPanel.Error.UnableToBrowse.txt" ),
					JOptionPane.ERROR_MESSAGE );
				return; 
			}
			
			// LinkedHashMap keeps insertion order, so the CSS filter is offered before the
			// all-files filter.
			LinkedHashMap mapFileTypes = new LinkedHashMap();
			mapFileTypes.put( bundle.getString( "ODSOptionsPanel.CSSFileTypes.txt" ), "css" );
			mapFileTypes.put( bundle.getString( "ODSOptionsPanel.AllFileTypes.txt"), "*" );
		
			String sCSSPath = m_txtStylePath.getText();
		
			// A null field is treated as empty; the trimmed text is passed as the selector's
			// starting path.
			if(sCSSPath != null)
			{
				sCSSPath = sCSSPath.trim();
			}
			else
			{
				sCSSPath = "";
			}

			String newCSSPath = 
				appServer.promptForFilename(
					bundle.getString( "ODSOptionsPanel.RemoteFileSelector.Title.txt" ), sCSSPath, mapFileTypes );
		
			// A null result leaves the current style text in place.
			if( newCSSPath != null )
			{
				m_txtStylePath.setText( newCSSPath );
			}
			
			}
			finally
			{
				appServer.close();
			}
		}
		catch( WsAppServerFailException ex )
		{
			MessageUtil.displayMessage( ex.getLocalizedMessage(),
				JOptionPane.ERROR_MESSAGE );
		}
		catch( GenericError ge )
		{
			MessageUtil.displayMessage( ge.getLocalizedMessage(),
				JOptionPane.ERROR_MESSAGE );
		}
	}


	/**
	 * Swaps between the display string shown in the combo-box
	 * and the ODS type to use in the plugin.
	 * 
	 * @param type - String containing the text to turn into a ODS format type
	 * 
	 * @return String containing the SAS ODS format type to use in the plugin
	 */
	private String translateSpecialTypes( String type )
	{
		// type must not be null. Text that matches no display string is returned unchanged.
		for( int i = 0; i < m_ODSList.length; i++ )
		{
			if( type.equals( m_ODSList[ i ][ 0 ] ) )
			{
				return m_ODSList[ i ][ 1 ];
			}
		}
		
		return type;
	}

	
	/*********************************************************************/
	/*** INNER CLASSES *****************************************************/
	/********************************************************************/


	/**
	 * Action listener class to display remote file selector dialog.
	 */
	private class BrowseAction
		extends WsAbstractAction
	{

		/**************************************/
		/*** CONSTRUCTORS AND INITIALIZATION ***/
		/************************************/


		public BrowseAction()
		{
			super( bundle, "ODSOptionsPanel.Action.Browse", 0 );
		}


		/*******************/
		/*** ACTION EVENT ***/
		/*****************/

		public void actionPerformed( ActionEvent e )
		{
			// The finally block restores the cursor even if displayRemoteFileSelector throws an
			// unchecked exception.
			try
			{
				// Set cursor to wait cursor.
				ODSOptionsPanel.this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

				// Show the server file selector for the CSS file.
				displayRemoteFileSelector();
			}
			finally
			{
				// Restore cursor to normal cursor.
				ODSOptionsPanel.this.setCursor( Cursor.getDefaultCursor() );
			}
		}

	}


	/**
	 * Listener to track when the format changes so the interface
	 * can be altered as appropriate for the type and options
	 * selected
	 */
	private class FormatListener
		implements ActionListener
	{
		
		public void actionPerformed( ActionEvent event )
		{
			String sFormat = (String)m_cbODSFormat.getSelectedItem();
			sFormat = translateSpecialTypes( sFormat );
			
			//If the selected item is HTML, then enable style sheet browsing
			if( sFormat.equals( "html" ) )
			{
				m_txtStylePath.setEnabled( true );
				m_actBrowse.setEnabled( true );
			}
			else
			{
				m_txtStylePath.setEnabled( false );
				m_actBrowse.setEnabled( false );
			}
		}
		
	}
}
