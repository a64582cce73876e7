/*
 * Lets the user pick the location of an external file for an ExternalTable metadata object inside
 * a wizard or property dialog. When the tab is loaded, doDataExchange creates or refreshes the
 * master ExternalTable kept in the wizard data from the general panel's name, description and
 * folder, then fills the controls from the ExternalTableDataModel. When it saves, the controls are
 * written back to that model. validateData turns the typed name into a logical filename according
 * to the quoting mode and, for the default access method, checks through the app server that the
 * file exists. The Browse, Preview and Advanced actions all work on the same model field, and a
 * document listener enables Preview only while a name is typed and the default access method is in
 * use.
 */
package com.ralnoro.wadmin.efi2;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.ExternalTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.rio.MVAResultSet;
import com.ralnoro.services.information.metadata.OMRExternalFile;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerCodeException;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.visuals.WAGeneralPanel;
import com.ralnoro.workspace.visuals.WsAppServerPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ExternalFileLocationPanel
	extends WsDescriptionWizardTab
{
	/**
	 * Shared by all instances; supplies every label, message and dialog title by key.
	 */
	private static final WAdminResource bundle = WAdminResource.getBundle( ExternalFileLocationPanel.class );
	/**
	 * Key under which the combo box saves and reloads its history of entered file names.
	 */
	private static final String FileNameKey = "ExternalFileLocationPanel.FileName";
	/**
	 * Cap on the number of history entries loaded and saved for the file name combo.
	 */
	private static final int FileNameMax = 8;

	/**
	 * Model shared with the advanced tabs and the raw-data preview; doDataExchange can replace it
	 * with the model stored under "EFIDATAMODEL", and every later read of this field then sees the
	 * replacement.
	 */
	private ExternalTableDataModel m_mdlTable;
	
	// Controls.
	private JLabel m_lblName;
	/**
	 * Editable combo; its typed text, not just the selected item, is what moveDataToStore,
	 * validateData and Preview read as the file name.
	 */
	private WAComboBox m_cmbName;
	/**
	 * Mirrors the model's directory flag, meaning all files in the location are used rather than
	 * one file.
	 */
	private JCheckBox m_ckbDirectory;
	private JButton m_btnBrowse;
	private JButton m_btnPreview;
	private JButton m_btnAdvanced;
	/**
	 * Enabling or disabling an action enables or disables its button, which is how
	 * updateComponents and the listener control the buttons.
	 */
	private WsAbstractAction m_actBrowse;
	private WsAbstractAction m_actPreview;
	private WsAbstractAction m_actAdvanced;
	
	// Listeners.
	private DocumentListener m_lsnrCmbName;


	/**
	 * bWizard decides whether Preview and Advanced are laid out at all; their actions are created
	 * either way.
	 */
	public ExternalFileLocationPanel(ExternalTableDataModel mdlTable, boolean bWizard)
	{
		super( bundle.getString("ExternalFileLocationPanel.Description.txt") );
		
		m_mdlTable = mdlTable;
		setHelpProduct("wdb");
		setHelpTopic ("external_file_location");
		initialize(bWizard);
	}

	private void initialize(boolean bWizard)
	{
		m_cmbName = new WAComboBox();
		m_cmbName.setEditable( true );
		// The prototype only sets the combo's preferred width and is never added as an item.
		m_cmbName.setPrototypeDisplayValue( "c:\\documents and settings\\YourName\\data.txt" );
		m_lblName = WsUIUtilities.createLabelAndToolTipForComponent(m_cmbName, bundle, "ExternalFileLocationPanel.Label.FileName");
		m_ckbDirectory = WsUIUtilities.createCheckBox(bundle, "ExternalFileLocationPanel.Checkbox.AllFilesInLocation");

		m_actBrowse = new cBrowseAction();
		m_actPreview = new cPreviewAction();
		m_actAdvanced = new cAdvancedAction();
		 
		// Set up buttons.
		m_actPreview.setEnabled(false);
		// Preview starts disabled until the listener or updateComponents sees the default access
		// method, and the listener also needs a typed name.
		m_btnBrowse = new JButton(m_actBrowse);
		m_btnPreview = new JButton(m_actPreview);
		m_btnAdvanced = new JButton(m_actAdvanced);

		// Lay out everything.
		setLayout( new GridBagLayout() );
		add( m_lblName,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(0, 0,  0, 0), 0, 0) );
		add( m_cmbName,   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5,  0, 0), 0, 0) );
		add( m_btnBrowse, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,       new Insets(0, 10, 0, 0), 0, 0) );
		// Spans four columns from column 1 so the checkbox sits under the combo box.
		add( m_ckbDirectory, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 1,  0, 0), 0, 0) );
		// Outside the wizard only the name, Browse and the checkbox are shown.
		if(bWizard)
		{
			add( m_btnPreview, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10,  0, 0), 0, 0) );
			// An empty filler with weighty 1.0 takes all spare height, which pushes Advanced down
			// to the last row.
			add( new JPanel(), new GridBagConstraints(1, 2, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,       new Insets(0, 0,  0, 0), 0, 0) );
			add( m_btnAdvanced, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,   new Insets(5, 1,  0, 0), 0, 0) );
		}
		
		// Listen for data changes on the controls.
		listenForDataChangesTo( m_cmbName   );
		// Registered edits mark the tab as changed; moveDataToView switches this off while filling
		// the controls so that loading is not counted as a user edit.
		listenForDataChangesTo( m_ckbDirectory );
		
		// More listeners.
		m_lsnrCmbName = new cFileNameListener();
		// Listening to the editor's document means typing, not only selecting, updates Preview and
		// the model's new-file flag.
		m_cmbName.getTextComponent().getDocument().addDocumentListener( m_lsnrCmbName );
	}

	public Component getDefaultFocusComponent() {return m_cmbName;}

////////////////////////////////////////////////////////////////////////////
// Exchanging data with the metadata store.
////////////////////////////////////////////////////////////////////////////
	
	public boolean doDataExchange(boolean bSaveToModel)
		throws MdException, RemoteException
	{
		// Load direction, run each time the tab is shown; the casts require the top-level ancestor
		// to be a WAWizardDialog holding "OBJECTSTORE" and "GENERALPANEL".
		if (!bSaveToModel)
		{
			// Make sure data is being kept in sync.
			WAWizardDialog dlgWizard = (WAWizardDialog)getTopLevelAncestor();
			MdObjectStore store = (MdObjectStore)dlgWizard.getWizardData( "OBJECTSTORE" );

			WAGeneralPanel generalPanel = (WAGeneralPanel)dlgWizard.getWizardData( "GENERALPANEL" );

			Tree selectedFolder = generalPanel.getOwningTree();
			// The folder chosen on the general panel is published as "GROUP" for the other wizard
			// steps.
			dlgWizard.addWizardData("GROUP", selectedFolder);
			
			// On the first visit no table exists, so one is created in the store and saved as
			// "MASTEROBJECT"; later visits take the else branch and reuse that table.
			if (dlgWizard.getWizardData("MASTEROBJECT") == null)
			{
				WAGeneralPanel panel = (WAGeneralPanel)dlgWizard.getWizardData( "GENERALPANEL" );
				Tree mdoFolder = panel.getOwningTree();
				String sContainerID = null;
				// With change management on, the container ID is characters 9 to 16 of the default
				// repository's FQID; otherwise it is the first eight characters of the folder's
				// FQID, the same slice the else branch compares.
				if(Workspace.getWorkspace().isChangeManagementOn())
					sContainerID = Workspace.getWorkspace().getDefaultRepository().getFQID().substring(9, 17);
				else
					sContainerID = mdoFolder.getFQID().substring(0,8);

				ExternalTable table = (ExternalTable)Workspace.getMdFactory().createComplexMetadataObject(
					store, panel.getNameComponent().getText(), "ExternalTable", sContainerID);
	
				table.setDesc( panel.getDescriptionComponent().getText() );
				table.setPublicType( "ExternalFile" );
				table.setUsageVersion( OMRExternalFile.CURRENT_VERSION.encode() );
				table.getTrees().add( mdoFolder );
				
				// Get the model
				m_mdlTable = (ExternalTableDataModel)dlgWizard.getWizardData( "EFIDATAMODEL" );
				m_mdlTable.setCreateNewTable( true );	
				m_mdlTable.setExternalTable( table );	
				// Now get type of External File to initialize correctly
				String strType = (String) dlgWizard.getWizardData("EFITYPE");
				// Any other type, including null, gives a fixed-width table; only a
				// case-insensitive "DELIMITED" gives delimited with missover.
				if(strType != null && strType.equalsIgnoreCase("DELIMITED") )
				{
					m_mdlTable.setDelimited( true );
					m_mdlTable.setMissover( true );
				}
				else
					m_mdlTable.setFixedWidth( true );

				// Stored so that later visits find the table and take the else branch.
				dlgWizard.addWizardData("MASTEROBJECT", table );
			}
			else
			{
				// We need to make sure we keep the same name as in (GENERAL PANEL)
				WAGeneralPanel panel = (WAGeneralPanel)dlgWizard.getWizardData( "GENERALPANEL" );
				Tree mdoFolder = panel.getOwningTree();
				ExternalTable oldtable = (ExternalTable)dlgWizard.getWizardData( "MASTEROBJECT" );
				// The repository comparison runs only without change management; with it on, only
				// the owning folder is checked.
				if(!Workspace.getWorkspace().isChangeManagementOn())
				{	
					// If the folder lives in another repository, recreate the table there.
					String sTreeRepositoryID = panel.getOwningTree().getFQID().substring(0,8);
					String sTableRepositoryID = oldtable.getFQID().substring(0,8);
					// When the first eight characters of the folder's FQID and of the table's FQID
					// differ, the table is rebuilt under the folder's ID instead of being moved.
					if(!sTreeRepositoryID.equalsIgnoreCase(sTableRepositoryID))
					{
						// Clearing the store drops the old table along with anything else created
						// in it. The description is not set here; it is copied below once oldtable
						// refers to the new table.
						store.clearObjectsFromStore();
						ExternalTable newtable = (ExternalTable)Workspace.getMdFactory().createComplexMetadataObject(
							store, panel.getNameComponent().getText(), "ExternalTable", sTreeRepositoryID);
						newtable.setPublicType( "ExternalFile" );
						newtable.setUsageVersion( OMRExternalFile.CURRENT_VERSION.encode() );
						newtable.getTrees().add( mdoFolder );

						// Get the model
						m_mdlTable = (ExternalTableDataModel)dlgWizard.getWizardData( "EFIDATAMODEL" );
						m_mdlTable.setCreateNewTable( true );	
						m_mdlTable.setExternalTable( newtable );	
						// Now get type of External File to initialize correctly
						String strType = (String) dlgWizard.getWizardData("EFITYPE");
						if(strType != null && strType.equalsIgnoreCase("DELIMITED") )
						{
							m_mdlTable.setDelimited( true );
							m_mdlTable.setMissover( true );
						}
						else
							m_mdlTable.setFixedWidth( true );

						dlgWizard.addWizardData("MASTEROBJECT", newtable );
						// After this, the name and description copied below go to the replacement
						// table.
						oldtable = newtable;
					}
					else
					{
						// Verify trees again
						String strNewOwningTree = panel.getOwningTree().getFQID();
						// Only the table's first folder is compared; on a mismatch every folder is
						// replaced by the general panel's one.
						String strExistingOwningTree = ( (Tree)oldtable.getTrees().get(0) ).getFQID();
						if(!Objects.equals(strNewOwningTree, strExistingOwningTree))
						{	
							oldtable.getTrees().removeAllElements();
							oldtable.getTrees().add( panel.getOwningTree() );
						}
					}
				}
				else
				{
					// Verify trees again
					String strNewOwningTree = panel.getOwningTree().getFQID();
					String strExistingOwningTree = ( (Tree)oldtable.getTrees().get(0) ).getFQID();
					if(!Objects.equals(strNewOwningTree, strExistingOwningTree))
					{	
						oldtable.getTrees().removeAllElements();
						oldtable.getTrees().add( panel.getOwningTree() );
					}
				}
				
				// Copied on every visit so that edits made on the general panel after the first
				// visit reach the table.
				oldtable.setName(panel.getNameComponent().getText());
				oldtable.setDesc(panel.getDescriptionComponent().getText());

			}
			// Update the GUI with store data.
			moveDataToView();
		}
		else
		{
			// Update the store with GUI data.
			moveDataToStore();
		}
		
		// Always true; failures leave as exceptions instead.
		return true;
	}

	public void onNext()
	{
		// Errors are shown in dialogs rather than thrown, so this method never throws them to the
		// caller.
		try {moveDataToStore();}
		catch (MdException e) {MessageUtil.displayMetadataExceptionMessage(e, "Accessing");}
		catch (RemoteException re) {Workspace.handleRemoteException(re);}
	}
	
	public void populateStore()
		throws MdException, RemoteException
	{
		m_mdlTable.populateStore();
	}
	
	public void moveDataToView()
		throws MdException, RemoteException
	{
		// Delegate to the ExternalTableDataModel.
		setListeningForChanges( false );
		
		// The history and the model's file name are loaded only while the combo is empty, which
		// keeps later visits from overwriting what the user typed. getFilename is dereferenced
		// here, so it must not be null.
		if(m_cmbName.getItemCount() == 0)
		{
			m_cmbName.loadItems( FileNameKey, FileNameMax );
			String sName = m_mdlTable.getFilename();
			if(sName.length() != 0)
				m_cmbName.setSelectedItem( sName );
		}
		
		m_ckbDirectory.setSelected( m_mdlTable.isDirectory() );
		
		updateComponents();
		// Setting the selected item above can fire the file-name listener, which sets the new-file
		// flag; resetting it here leaves the flag true only after a later user edit.
		m_mdlTable.setSelectedNewFile(false);		
		setListeningForChanges( true );
	}
	
	public void moveDataToStore()
		throws MdException, RemoteException
	{
		// Delegate to the ExternalTableDataModel.
		// Old values.
		m_cmbName.saveItems( FileNameKey, FileNameMax );
		// New values.
		String sName = m_cmbName.getText();
		// A null text counts as an empty name, so the comparison below never sees null.
		if(sName == null)
			sName = "";
		
		// The model's file name is written only when it differs from the current one.
		if		(!m_mdlTable.getFilename().equals(sName))
		{
			m_mdlTable.setFileName(sName);
			
			ExternalTable table = m_mdlTable.getExternalTable();
			if(table.isNewObject())
			{
			}
		}
		m_mdlTable.setIsDirectory( m_ckbDirectory.isSelected() );
		
		// After a save the tab counts as unchanged until the next edit.
		setDataChanged( false );
	}

	/**
	 * A blank name fails at once; otherwise the logical filename is set in one of three ways
	 * according to the quoting mode, then the file is checked for the default access method. A
	 * missing app server returns false without a message.
	 */
	public boolean validateData()
	{
		String sName = m_cmbName.getText();
		if (sName == null || sName.length() == 0)
		{
			MessageUtil.displayMessage( bundle.getString("ExternalFileLocationPanel.Error.BlankFileName.txt"), JOptionPane.ERROR_MESSAGE );
			m_cmbName.requestFocus();
			return false;
		}
		
		if(m_mdlTable.isDoubleQuotesEnabled()) {
			WsAppServer appServer = m_mdlTable.getAppServer();
			if (appServer == null)
				return false;

			String tName = "";
			// Let SAS resolve the quoted name; embedded quotes are doubled.
			String dsString = " data work._ETL_Temp; \n length fname $200.; \n fname = \""+sName.replace("\"", "\"\"")+"\";" +
				" \nrun;";
			MVAResultSet myTable = null;
			try {
				appServer.submitSASCode(dsString);
				dsString = "select fname from work._ETL_Temp";
				myTable = appServer.submitSQLStatement(dsString);
				myTable.next();
				tName = myTable.getString(1).trim();
			} catch (SQLException ase) {
			} catch (WsAppServerCodeException wse) {
			} catch (WsAppServerFailException ex) {
			} finally {
				try { if (myTable != null) myTable.close(); } catch (SQLException ce) {}
			}

			// If the submit or the query throws, tName stays empty and the empty string becomes
			// the logical filename.
			m_mdlTable.setLogicalFilename(tName);
		} else if(m_mdlTable.isNoQuotesEnabled()) {

			WsAppServer appServer = m_mdlTable.getAppServer();
			if (appServer == null)
				return false;

			String tName = "";
			String dsString = "";
			MVAResultSet myTable = null;
			try {
				// The name is a fileref; look up its physical path.
				dsString = "select xpath" + " from DICTIONARY.EXTFILES" +
					" where fileref=\"" + sName.toUpperCase().replace("\"", "\"\"") + "\"";
				myTable = appServer.submitSQLStatement(dsString);
				myTable.next();
				tName = myTable.getString(1).trim();
			} catch (SQLException ase) {
			} catch (WsAppServerFailException ex) {
			} finally {
				try { if (myTable != null) myTable.close(); } catch (SQLException ce) {}
			}
			m_mdlTable.setLogicalFilename(tName);
		} else {
			// With neither quoting mode on, the typed name is used unchanged.
			m_mdlTable.setLogicalFilename(sName);
		}

		// The existence check uses the name as typed, not the logical filename set above.
		if(m_mdlTable.isDefaultAccessMethod())
		{
			WsAppServer appServer = m_mdlTable.getAppServer();
			if (appServer == null)
				return false;
			
			try
			{
				// A missing file is reported by an exception; a normal return means the file
				// exists.
				appServer.doesFileExist(sName);
				m_mdlTable.setFileExists(true);
			}
			catch (WsAppServerFailException e)
			{
				// A server failure stops validation and shows the server's message.
				m_mdlTable.setFileExists(false);
				MessageUtil.displayMessage( e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE );
				return false;
			}
			catch (GenericError e)
			{
				m_mdlTable.setFileExists(false);

				// In the double-quote and no-quote modes a GenericError is accepted without a
				// prompt, and the file stays marked as missing.
				if(m_mdlTable.isDoubleQuotesEnabled() || m_mdlTable.isNoQuotesEnabled())
					return true;

				int response = MessageUtil.displayMessage( 
							bundle.formatString("ExternalFileLocationPanel.Error.GenericError.fmt.txt", e.getLocalizedMessage()), 
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
				// Only an OK response lets validation continue past a file that was not found.
				if(response != JOptionPane.OK_OPTION)
					return false;
			}
		}			
				
		return true;
	}
	
////////////////////////////////////////////////////////////////////////////
// Enabling components.
////////////////////////////////////////////////////////////////////////////
	
	public void setEditable(boolean bEditable)
	{
		super.setEditable( bEditable );
		updateComponents();
	}
	
	/**
	 * The combo follows editability alone, while Browse and Preview also need the default access
	 * method. Preview is enabled here even with an empty name, and the listener narrows it on the
	 * next edit.
	 */
	private void updateComponents()
	{
		m_cmbName.setEnabled( isEditable() );
		m_actBrowse.setEnabled( isEditable() );
		m_actBrowse.setEnabled( isEditable() && m_mdlTable.isDefaultAccessMethod() );
		m_actPreview.setEnabled( isEditable() && m_mdlTable.isDefaultAccessMethod() );
	}

////////////////////////////////////////////////////////////////////////////
// Browse button.
////////////////////////////////////////////////////////////////////////////

	private class cBrowseAction
		extends WsAbstractAction
	{
		protected cBrowseAction()
		{
			super( bundle, "ExternalFileLocationPanel.Action.Browse", false, false );
		}
		
		/**
		 * Opens the app server's remote file selector, starting from the combo's selected item,
		 * and puts the chosen path into the combo.
		 */
		public void actionPerformed(ActionEvent e)
		{
			WsAppServer appServer = null;
			try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				appServer = m_mdlTable.getAppServer();
				if (appServer == null)
					return;
				
				String strOS = appServer.getOperatingSystem();
				// A server that reports its operating system as "OS" is not browsed; an error is
				// shown instead.
				if(strOS.equalsIgnoreCase("OS"))
				{
					MessageUtil.displayMessage( bundle.getString("ExternalFileLocationPanel.Error.UnableToBrowse.txt"), JOptionPane.ERROR_MESSAGE );
					return;
				}
				
				// Insertion order fixes the order of the filter choices; each maps a displayed
				// label to an extension, with "*" for all files.
				LinkedHashMap mapFileTypes = new LinkedHashMap();
				mapFileTypes.put( bundle.getString("ExternalFileLocationPanel.TextFileTypes.txt"), "TXT" );
				mapFileTypes.put( bundle.getString("ExternalFileLocationPanel.DelimitedFileTypes.txt"), "CSV" );
				mapFileTypes.put( bundle.getString("ExternalFileLocationPanel.DataFileTypes.txt"), "DAT" );
				mapFileTypes.put( bundle.getString("ExternalFileLocationPanel.AllFileTypes.txt"), "*" );
	
				String sName = (String)m_cmbName.getSelectedItem();
				if(sName == null)
					sName = "";
				
				String filename = appServer.promptForFilename(
					bundle.getString("ExternalFileLocationPanel.RemoteFileSelector.Title.txt"),
					sName, mapFileTypes );
				
				// A null result leaves the combo unchanged.
				if(filename != null)
					m_cmbName.setSelectedItem( filename );
			}
			catch (WsAppServerFailException ex)
			{
				MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			catch (GenericError ge)
			{
				MessageUtil.displayMessage(ge.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			finally
			{
				// Runs on the early returns as well, so the wait cursor never stays on and the
				// server is closed.
				setCursor(Cursor.getDefaultCursor());
				if (appServer != null)
					appServer.close();
			}
		}
	}

////////////////////////////////////////////////////////////////////////////
// Preview button.
////////////////////////////////////////////////////////////////////////////

	private class cPreviewAction
		extends WsAbstractAction
	{
		protected cPreviewAction()
		{
			super( bundle, "ExternalFileLocationPanel.Action.Preview",false ,false);
		}


		/**
		 * The typed name is copied into the model first, so the preview reads exactly that file. A
		 * missing file throws from doesFileExist and shows an error instead of the dialog.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				String sName = m_cmbName.getText();
				m_mdlTable.setFileName( sName );
				
				WsAppServer appServer = m_mdlTable.getAppServer();
				if (appServer == null)
					return;
				
				appServer.doesFileExist( m_mdlTable.getFilename() );
				
				WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(),
					bundle.formatString(
					"ExternalFileLocationPanel.Preview.Title.fmt.txt", 
					m_mdlTable.getFilename()),
					true);
				
				// RawDataPanel reads from the shared model; the modal dialog offers only OK.
				dialog.setMainPanel(new RawDataPanel( m_mdlTable ));
				dialog.setEditable(false);
				dialog.setOKButtonVisible(true);
				dialog.setCancelButtonVisible(false);
				dialog.setApplyButtonVisible(false);
				dialog.setHelpButtonVisible(false);
				dialog.setResizable(true);
				dialog.show();
			}
			catch (WsAppServerFailException ae)
			{
				MessageUtil.displayMessage(ae.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			catch (GenericError ge)
			{
				MessageUtil.displayMessage(ge.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			finally
			{
				// Restores the cursor on every exit path, including the return when there is no
				// app server.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

////////////////////////////////////////////////////////////////////////////
// Advanced button.
////////////////////////////////////////////////////////////////////////////

	private class cAdvancedAction extends WsAbstractAction
	{
		public cAdvancedAction()
		{
			super( bundle, "DelimitedExternalTablePanel.Action.Advanced", false, false );
		}

		public void actionPerformed(ActionEvent e)
		{
			// The server tab is preselected with the model's current server, if there is one; the
			// access-method and quoting tabs edit m_mdlTable directly.
			WsAppServerPanel tabAppServer = new WsAppServerPanel();
			tabAppServer.setUpdateDefault(false);
			tabAppServer.setHelpProduct("wdb");
			tabAppServer.setHelpTopic("adv_file_loc_server");
			WsAppServer oServer = m_mdlTable.getAppServer( false );
			if(oServer != null)
				tabAppServer.setSelectedServerFQID( oServer.getServerFQID() );
			
			WAPropertyDialog dlg = new WAPropertyDialog(Workspace.getWorkspace(), bundle.getString("ExternalFileLocationPanel.AdvancedDialog.Title.txt"), true);
			dlg.addTab(bundle.getString("ExternalFileLocationPanel.AdvancedDialog.ServerTab.Title.txt"), tabAppServer);
			dlg.addTab(bundle.getString("ExternalFileLocationPanel.AdvancedDialog.AccessMethodTab.Title.txt"), new AccessMethodTab( m_mdlTable ) );
			dlg.addTab(bundle.getString("ExternalFileLocationPanel.AdvancedDialog.QuotingTab.Title.txt"), new AdvancedFileQuotingTab( m_mdlTable ) );
			dlg.show();
			
			// A return value of 1 is taken as acceptance. The chosen server is then applied
			// through a temporary store, which is disposed even if the update throws.
			if (dlg.getReturnValue() == 1)
			{
				try
				{
					MdObjectStore store = Workspace.getMdFactory().createObjectStore(null, "ExternalFileLocationPanel:cAdvancedAction"); 
					try
					{
						tabAppServer.setReturnStore(store);
						m_mdlTable.updateAppServer(tabAppServer.getSelectedServer());
					}
					finally
					{
						store.dispose();
					}
				}
				catch (MdException ex)
				{
					MessageUtil.displayMetadataExceptionMessage(ex, "Accessing");
				}
				catch (RemoteException re) {Workspace.handleRemoteException(re);}
			}

			// Runs whether the dialog was accepted or not, because the access-method tab can
			// change whether the default access method is used, which governs Browse and Preview.
			updateComponents();
		}
	}

////////////////////////////////////////////////////////////////////////////
// Listeners.
////////////////////////////////////////////////////////////////////////////

	private class cFileNameListener implements DocumentListener
	{
		/**
		 * Inserts and changes mark a new file, but a removal only updates Preview, so clearing the
		 * text alone does not set the flag.
		 */
		public void changedUpdate(DocumentEvent e)
		{
			updatePreviewAction();
			m_mdlTable.setSelectedNewFile(true);
		}
		public void insertUpdate(DocumentEvent e)
		{
			updatePreviewAction();
			m_mdlTable.setSelectedNewFile(true);
			
		}
		public void removeUpdate(DocumentEvent e) {updatePreviewAction();}
	
		protected void updatePreviewAction()
		{
			String sName = m_cmbName.getText();			
			// Outside the default access method, Preview stays disabled whatever is typed.
			if(m_mdlTable.isDefaultAccessMethod())
				m_actPreview.setEnabled(sName != null && sName.length() > 0);
			else
				m_actPreview.setEnabled(false);
		}
	}
	
}
