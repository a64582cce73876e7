/*
 * Lets the user choose how an external table's file is reached: the default file system, an FTP
 * server, an HTTP server (the URL option) or a Hadoop server. The last three each pick from a
 * combo box of deployed server components. populateStore fills the three combos from the store
 * given to setObjectStore, and moveDataToView then selects the radio button and combo entry that
 * match the file's current access server. Radio and combo listeners write the choice straight into
 * the model through setModelServer. The model listener mirrors AccessServerChanged events back
 * into the controls; it is added in initialize and removed in saveSettingsAndCleanUp.
 */
package com.ralnoro.wadmin.efi2;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.other.IFileAccessServer;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AccessMethodPanel extends WAPanel {
	private static final WAdminResource bundle = WAdminResource
			.getBundle(AccessMethodPanel.class);
	/**
	 * Type tags passed to setModelServer to pick which kind of server object to create; HADOOP is
	 * also the product name that populateStore searches for.
	 */
	private static final String DEFAULT = "DEFAULT";
	private static final String FTP = "FTP";
	private static final String URL = "URL";
	private static final String HADOOP = "HADOOP";

	private JRadioButton m_rbnDefaultFileSystem;
	private JRadioButton m_rbnNamedPipe;
	private JRadioButton m_rbnFTP;
	private JRadioButton m_rbnURL;
	private JRadioButton m_rbnHadoop;

	private JLabel m_lblFTPServer;
	private WAComboBox m_cmbFTPServer;

	private JLabel m_lblHTTPServer;
	private WAComboBox m_cmbHTTPServer;
	
	private JLabel m_lblHadoopServer;
	private WAComboBox m_cmbHadoopServer;

	/**
	 * Server components returned by the metadata queries in populateStore; the same objects become
	 * the combo items.
	 */
	private List m_ftpList;
	private List m_httpList;
	private List m_hadoopList;
	private IExternalTable m_mdlTable;
	private MdObjectStore m_store;

	private ItemListener m_lsnrButtons;
	private ItemListener m_lsnrServers;
	private IModelListener m_lsnrModel;

	public AccessMethodPanel(IExternalTable mdlTable) {
		m_mdlTable = mdlTable;

		setHelpProduct("wdb");
		setHelpTopic("adv_file_loc_access");

		// initialize dereferences m_mdlTable to register the model listener, so the table must be
		// assigned first and must not be null.
		initialize();
	}

	protected void initialize() {
		m_rbnDefaultFileSystem = WsUIUtilities.createRadioButton(bundle,
				"AccessMethodTab.RadioButton.DefaultFileSystem",
				5);
		m_rbnNamedPipe = WsUIUtilities.createRadioButton(bundle,
				"AccessMethodTab.RadioButton.NamedPipe",
				5);
		m_rbnFTP = WsUIUtilities.createRadioButton(bundle,
				"AccessMethodTab.RadioButton.FTP",
				5);
		m_rbnURL = WsUIUtilities.createRadioButton(bundle,
				"AccessMethodTab.RadioButton.URL",
				5);
		m_rbnHadoop = WsUIUtilities.createRadioButton(bundle, 
				"AccessMethodTab.RadioButton.Hadoop",
				5);

		// The group makes the five choices exclusive, so selecting one fires a DESELECTED item
		// event on the old button and a SELECTED event on the new one; cItemListener handles both.
		ButtonGroup grp = new ButtonGroup();
		grp.add(m_rbnDefaultFileSystem);
		grp.add(m_rbnNamedPipe);
		grp.add(m_rbnFTP);
		grp.add(m_rbnURL);
		grp.add(m_rbnHadoop);

		// The named pipe button gets no item listener here, and setEditable keeps it disabled.
		m_lsnrButtons = new cItemListener();
		m_rbnDefaultFileSystem.addItemListener(m_lsnrButtons);
		m_rbnFTP.addItemListener(m_lsnrButtons);
		m_rbnURL.addItemListener(m_lsnrButtons);
		m_rbnHadoop.addItemListener(m_lsnrButtons);

		m_lsnrServers = new cServerListener();

		m_lsnrModel = new ModelListener();

		accessMethodValue = new JLabel(DEFAULT);
		m_cmbFTPServer = new WAComboBox( true );
		// The 21-character prototype fixes each combo's preferred width instead of measuring the
		// longest server name.
		m_cmbFTPServer.setPrototypeDisplayValue("012345678901234567890");
		// The combos and their labels start disabled; cItemListener enables the set that belongs
		// to the selected radio button when the panel is editable.
		m_cmbFTPServer.setEnabled(false);
		m_cmbFTPServer.addItemListener(m_lsnrServers);

		m_lblFTPServer = WsUIUtilities.createLabelAndToolTipForComponent(m_cmbFTPServer, bundle, "AccessMethodTab.Label.FTPServer");
		m_lblFTPServer.setEnabled(false);

		m_cmbHTTPServer = new WAComboBox( true );
		m_cmbHTTPServer.setPrototypeDisplayValue("012345678901234567890");
		m_cmbHTTPServer.setEnabled(false);
		m_cmbHTTPServer.addItemListener(m_lsnrServers);

		m_lblHTTPServer = WsUIUtilities.createLabelAndToolTipForComponent(
				m_cmbHTTPServer, bundle, "AccessMethodTab.Label.HTTPServer");
		m_lblHTTPServer.setEnabled(false);
		
		m_cmbHadoopServer= new WAComboBox( true );
		m_cmbHadoopServer.setPrototypeDisplayValue("012345678901234567890");
		m_cmbHadoopServer.setEnabled(false);
		m_cmbHadoopServer.addItemListener(m_lsnrServers);
		
		m_lblHadoopServer = WsUIUtilities.createLabelAndToolTipForComponent(
				m_cmbHadoopServer, bundle, "AccessMethodTab.Label.HadoopServer");
		m_lblHadoopServer.setEnabled(false);

		listenForDataChangesTo(m_rbnDefaultFileSystem);
		listenForDataChangesTo(m_rbnNamedPipe);
		listenForDataChangesTo(m_rbnFTP);
		listenForDataChangesTo(m_rbnURL);
		listenForDataChangesTo(m_rbnHadoop);
		listenForDataChangesTo(m_cmbFTPServer);
		listenForDataChangesTo(m_cmbHTTPServer);
		listenForDataChangesTo(m_cmbHadoopServer);

		// Row 0 holds the default button across all three columns, and rows 1 to 3 hold radio,
		// label and combo. The empty panel in row 4 has weight 1.0 in both directions, so it takes
		// the spare space and keeps the rows at the top.
		setLayout(new GridBagLayout());
		add(m_rbnDefaultFileSystem, new GridBagConstraints(0, 0, 3, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		add(m_rbnFTP, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 0), 0, 0));
		add(m_lblFTPServer, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 10, 0, 0), 0, 0));
		add(m_cmbFTPServer, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));

		add(m_rbnURL, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 0), 0, 0));
		add(m_lblHTTPServer, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 10, 0, 0), 0, 0));
		add(m_cmbHTTPServer, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));

		add(m_rbnHadoop, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 0), 0, 0));
		add(m_lblHadoopServer, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 10, 0, 0), 0, 0));
		add(m_cmbHadoopServer, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 0, 0), 0, 0));
		
		add(new JPanel(), new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 0), 0, 0));

		// This registration stays until saveSettingsAndCleanUp removes it.
		m_mdlTable.getModel().addModelListener(m_lsnrModel);
	}

	public void setObjectStore(MdObjectStore store) {
		m_store = store;
	}

	public MdObjectStore getObjectStore() {
		return m_store;
	}

	/**
	 * Requires setObjectStore to have been called first, and must run before moveDataToView, whose
	 * select methods search the combo items. Each query's results are appended in order and the
	 * first entry is selected when there is one. Selecting an item fires cServerListener, which
	 * writes to the model only if the matching radio button is already selected.
	 */
	public void populateStore() throws MdException, RemoteException{
		// filter on productname and bring back only a subset of the data
		String serverType = "Ftp Server";
		// The XMLSELECT option puts the product name into the search so only server components
		// with that PRODUCTNAME come back.
		String sOptions = "<XMLSELECT Search=\"@PRODUCTNAME='" + serverType + "'\"/>";

		List lDeployedComp = null;
		lDeployedComp = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store,
				"", "ServerComponent", 8588, sOptions);

		// The returned list is iterated directly, so the query must return a list, even an empty
		// one.
		m_ftpList = lDeployedComp;
		for( int i=0; i < m_ftpList.size(); i++){
			m_cmbFTPServer.addItem( m_ftpList.get(i) );
		}

		// With no results the combo stays at index -1, which validateData rejects if FTP is the
		// chosen method.
		if( m_ftpList.size() > 0 ){
			m_cmbFTPServer.setSelectedIndex( 0 );
		}
		
		serverType = "Http Server";
		sOptions = "<XMLSELECT Search=\"@PRODUCTNAME='" + serverType + "'\"/>";

		lDeployedComp = null;
		lDeployedComp = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store,
				"", "ServerComponent", 8588, sOptions);

		m_httpList = lDeployedComp;
		for( int i=0; i < m_httpList.size(); i++){
			m_cmbHTTPServer.addItem( m_httpList.get(i) );
		}

		if( m_httpList.size() > 0 ){
			m_cmbHTTPServer.setSelectedIndex( 0 );
		}
		
		serverType = HADOOP;
		sOptions = "<XMLSELECT Search=\"@PRODUCTNAME='" + serverType + "'\"/>";

		lDeployedComp = null;
		lDeployedComp = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store,
				"", "ServerComponent", 8588, sOptions);

		m_hadoopList = lDeployedComp;
		for( int i=0; i < m_hadoopList.size(); i++){
			m_cmbHadoopServer.addItem( m_hadoopList.get(i) );
		}

		if( m_hadoopList.size() > 0 ){
			m_cmbHadoopServer.setSelectedIndex( 0 );
		}
	}

	public void moveDataToView() throws MdException, RemoteException {
		// Change listening is off while the controls are set from the model, and it is switched
		// back on at the end.
		setListeningForChanges(false);

		IServer server = m_mdlTable.getFile().getAccessServer();

		if (server == null) {
			m_rbnDefaultFileSystem.setSelected(true);
		} else {
			// The searches run in the order HTTP, FTP, Hadoop and stop at the first match. A
			// server whose ID is in none of the combos falls back to the default button, just as a
			// null server does.
			if (!( selectHTTPServer( server ) || selectFTPServer( server ) || selectHadoopServer( server )) ) {
				m_rbnDefaultFileSystem.setSelected(true);
			}
		}

		setListeningForChanges( true );
	}

	/**
	 * Scans the combo for the component whose FQID equals the server's ID. On a match it selects
	 * that entry and the URL button and returns true; otherwise nothing changes and it returns
	 * false. The two methods below do the same for FTP and Hadoop.
	 */
	private boolean selectHTTPServer(IServer server) throws RemoteException {
		for (int i = 0; i < m_cmbHTTPServer.getItemCount(); i++) {
			DeployedComponent dc = (DeployedComponent) m_cmbHTTPServer
					.getItemAt(i);

			if (dc.getFQID().equals(server.getID())) {
				m_cmbHTTPServer.setSelectedIndex(i);
				m_rbnURL.setSelected(true);
				return true;
			}
		}
		return false;
	}

	private boolean selectFTPServer(IServer server) throws RemoteException {
		for (int i = 0; i < m_cmbFTPServer.getItemCount(); i++) {
			DeployedComponent dc = (DeployedComponent) m_cmbFTPServer
					.getItemAt(i);

			if (dc.getFQID().equals(server.getID())) {
				m_cmbFTPServer.setSelectedIndex(i);
				m_rbnFTP.setSelected(true);
				return true;
			}
		}
		return false;
	}
	
	private boolean selectHadoopServer(IServer server) throws RemoteException {
		for (int i=0; i < m_cmbHadoopServer.getItemCount(); i++) {
			DeployedComponent dc = (DeployedComponent) m_cmbHadoopServer.getItemAt(i);
			
			if (dc.getFQID().equals(server.getID()))
			{
				m_cmbHadoopServer.setSelectedIndex(i);
				m_rbnHadoop.setSelected(true);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * A null component clears the access server, which is the default file system case. Otherwise
	 * the model's existing object with that FQID is reused, or a server of the kind named by sType
	 * is created. An unrecognised type gets a plain server.
	 */
	private void setModelServer(DeployedComponent dc, String sType) {
		try {
			Object o = null;

			if (dc != null) {
				// The cast requires every combo item to be a ServerComponent.
				String serverId = ((ServerComponent) dc).getFQID();
				IModel model = m_mdlTable.getModel();
				o = (IServer) model.getObject(serverId);

				if (o == null) {
					if (sType.equals(FTP)) {
						o = model.getObjectFactory().createFTPServer(serverId);
					} else if (sType.equals(URL)) {
						o = model.getObjectFactory().createHTTPServer(serverId);
					}else if (sType.equals(HADOOP)) {
						o = model.getObjectFactory().createHadoopServer(serverId);
					}
					else {
						o = model.getObjectFactory().createServer(serverId);
					}
				}
			}

			// For example, setModelServer(null, DEFAULT) leaves o null, so the file's access
			// server is set to null. A RemoteException thrown earlier skips this line and leaves
			// the access server unchanged.
			m_mdlTable.getFile().setAccessServer((IFileAccessServer) o);
			// The choice is already in the model, so nothing is left pending for moveDataToStore.
			setDataChanged(false);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}

	}

	/**
	 * Only clears the flag, because setModelServer applies each change to the model as soon as it
	 * is made.
	 */
	public void moveDataToStore() throws MdException, RemoteException {
		setDataChanged(false);
	}

	public void saveSettingsAndCleanUp() {
		m_mdlTable.getModel().removeModelListener(m_lsnrModel);
	}

	/**
	 * Checks FTP, URL and Hadoop in that order. The first chosen method whose combo has no
	 * selection shows an error, moves focus to that combo and returns false. The default choice
	 * always passes.
	 */
	public boolean validateData() {
		if (m_rbnFTP.isSelected()
				&& m_cmbFTPServer.getSelectedIndex() == -1) // the FTP server was not selected. 
		{
			MessageUtil.displayMessage(bundle
					.getString("AccessMethodTab.Error.FTPServerRequired.txt"),
					JOptionPane.ERROR_MESSAGE);
			m_cmbFTPServer.requestFocus();
			return false;
		}

		if (m_rbnURL.isSelected()
				&& m_cmbHTTPServer.getSelectedIndex() == -1) // the HTTP Server was not selected. 
		{
			MessageUtil
					.displayMessage(
							bundle.getString("AccessMethodTab.Error.HTTPServerRequired.txt"),
							JOptionPane.ERROR_MESSAGE);
			m_cmbHTTPServer.requestFocus();
			return false;
		}
		
		if (m_rbnHadoop.isSelected()
				&& m_cmbHadoopServer.getSelectedIndex() == -1) // the Hadoop Server was not selected. 
		{
			MessageUtil
					.displayMessage(
							bundle.getString("AccessMethodTab.Error.HadoopServerRequired.txt"),
							JOptionPane.ERROR_MESSAGE);
			m_cmbHadoopServer.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * Only the radio buttons follow bEditable here. The combos follow cItemListener, which reads
	 * isEditable when a button's state changes.
	 */
	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);

		m_rbnDefaultFileSystem.setEnabled(bEditable);
		m_rbnNamedPipe.setEnabled(bEditable);
		m_rbnFTP.setEnabled(bEditable);
		m_rbnURL.setEnabled(bEditable);
		m_rbnHadoop.setEnabled(bEditable);

		m_rbnNamedPipe.setEnabled(false); // Always disabled
	}

	/**
	 * bEnabled is true only for a selected button on an editable panel. For example, switching
	 * from FTP to URL first disables the FTP label and combo on the DESELECTED event. The SELECTED
	 * event then enables the HTTP ones and writes the chosen HTTP server to the model.
	 */
	private class cItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			JRadioButton rbn = (JRadioButton) e.getItemSelectable();
			boolean bEnabled = rbn.isSelected() && isEditable();

			// Each event's model edits are grouped into one undo step; the finally block closes
			// the group even if an exception is thrown.
			m_mdlTable.getModel().startCompoundUndoable();

			try {
				if (rbn == m_rbnFTP) {
					m_lblFTPServer.setEnabled(bEnabled);
					m_cmbFTPServer.setEnabled(bEnabled);

					if (bEnabled) {
						setModelServer((DeployedComponent) m_cmbFTPServer
								.getSelectedItem(), FTP);
					}
				} else if (rbn == m_rbnURL) {
					m_lblHTTPServer.setEnabled(bEnabled);
					m_cmbHTTPServer.setEnabled(bEnabled);

					if (bEnabled) {
						setModelServer((DeployedComponent) m_cmbHTTPServer
								.getSelectedItem(), URL);
					}
				} else if (rbn == m_rbnHadoop){
					m_lblHadoopServer.setEnabled(bEnabled);
					m_cmbHadoopServer.setEnabled(bEnabled);
					
					if (bEnabled){
						setModelServer((DeployedComponent)m_cmbHadoopServer.getSelectedItem(), HADOOP);
					}
				}
				else {
					// Reached for the default file system button. Selecting it clears the access
					// server, and deselecting it does nothing here.
					if (bEnabled) {
						setModelServer(null, DEFAULT);
					}
				}
			} finally {
				m_mdlTable.getModel().endCompoundUndoable();
			}
		}
	}

	/**
	 * Reacts to combo selections only. The DESELECTED half of each change is ignored so the server
	 * is written once, and a combo writes only while its own radio button is selected.
	 */
	private class cServerListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.DESELECTED) {
				return;
			}

			WAComboBox cmb = (WAComboBox) e.getItemSelectable();

			if (cmb == m_cmbFTPServer && m_rbnFTP.isSelected()) {
				setModelServer((DeployedComponent) m_cmbFTPServer
						.getSelectedItem(), FTP);
			} else if (cmb == m_cmbHTTPServer && m_rbnURL.isSelected()) {
				setModelServer((DeployedComponent) m_cmbHTTPServer
						.getSelectedItem(), URL);
			} else if (cmb == m_cmbHadoopServer && m_rbnHadoop.isSelected()) {
				setModelServer((DeployedComponent)m_cmbHadoopServer
						.getSelectedItem(), HADOOP);
			}
		}
	}

	protected JLabel accessMethodValue;

	/**
	 * Handles only the AccessServerChanged event. It re-selects the controls from the file's
	 * current access server, using the same search order and default fallback as moveDataToView.
	 */
	private class ModelListener implements IModelListener {
		public void modelChanged(ModelEvent ev) {
			try {
				String type = ev.getType();

				if (type.equals("ExternalTable:AccessServerChanged")) {
                    IServer server;
                    server = m_mdlTable.getFile().getAccessServer();
                    if (server == null) {
                        m_rbnDefaultFileSystem.setSelected(true);
                    }
                    else
                    {
                        if( !(selectHTTPServer(server) || selectFTPServer(server) || selectHadoopServer(server)) ) {
                            m_rbnDefaultFileSystem.setSelected(true);
                        }
                    }
				}
			} catch (RemoteException ex) {
				// A failure while reading server IDs is passed to the workspace's remote exception
				// handler and the controls are left as far as they got.
				Workspace.handleRemoteException(ex);
			}
		}
	}
}
