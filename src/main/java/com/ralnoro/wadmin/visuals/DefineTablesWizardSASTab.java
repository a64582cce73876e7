/*
 * Lists the tables and views of the library chosen earlier in the wizard, then creates repository
 * table and column objects for the names the user selects. Both moveDataToView and moveDataToStore
 * do their work through withConnection, which opens an SQL connection on a new default application
 * server for the duration of one task. moveDataToView sets m_library, and moveDataToStore relies
 * on it, so the view must be filled before anything is stored. m_lRegistered carries over between
 * store calls so that a table already created is skipped.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsAppServerLibraryException;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Source designer page choosing the tables of the chosen SAS library (wizard data "LIBRARY") to
 * register: the tables the library holds on the application server are listed; each chosen one
 * is registered in the repository as a table of the library with its columns (numbers as numeric
 * columns of length 8, other types as character columns of their length).
 */
public class DefineTablesWizardSASTab extends DefineTablesWizardTab {
	private static WAdminResource bundle = WAdminResource.getBundle(DefineTablesWizardSASTab.class);

	private final DefaultListModel m_model = new DefaultListModel();
	/**
	 * The list keeps JList's default multiple-interval selection mode, so several tables can be
	 * chosen at once.
	 */
	private final JList m_list = new JList(m_model);
	/**
	 * The library whose tables the model holds; moveDataToView compares against it with equals to
	 * decide whether to reread, and moveDataToStore builds keys and the repository id from its
	 * FQID.
	 */
	private SASLibrary m_library;
	/**
	 * Entries are library FQID + "/" + table name; nothing in this class clears the list, so a
	 * table stored once is skipped on every later store for the life of the page.
	 */
	private final List m_lRegistered = new ArrayList();

	public DefineTablesWizardSASTab() {
		super(bundle.getString("DefineTablesWizardSASTab.Description.txt"));
		setLayout(new BorderLayout());
		add(new JScrollPane(m_list), BorderLayout.CENTER);
	}

	/** Runs the task with an SQL connection to the library's tables on the default application server. */
	private interface SQLTask {
		/**
		 * sSchema is the library's libref in lower case, used as the schema pattern for every
		 * metadata query.
		 */
		void run(Connection conn, String sSchema) throws SQLException, MdException, RemoteException;
	}

	/**
	 * Failures of the server or of SQL are shown in a message box and rethrown as RemoteException,
	 * while an MdException or RemoteException thrown by the task passes through unchanged.
	 */
	private void withConnection(SQLTask task) throws MdException, RemoteException {
		WsAppServer server = null;
		try {
			server = WsAppServer.createDefaultAppServer();
			// The libref must be assigned before the connection is opened, because the connection
			// opened next is the server's assigned one.
			server.assignLibref(m_library);
			String sID = server.openAssignedSQLConnection(new Properties());
			try {
				task.run(server.getAssignedSQLConnection(sID), m_library.getLibref().toLowerCase());
			} finally {
				// Closed in its own finally block, so the connection is closed even when the task
				// throws, and before the server is disposed.
				server.closeAssignedSQLConnection(sID);
			}
		} catch (SQLException | WsAppServerFailException | WsAppServerLibraryException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			throw new RemoteException(ex.getLocalizedMessage(), ex);
		} finally {
			// server stays null only when createDefaultAppServer itself threw, and then there is
			// nothing to dispose.
			if (server != null)
				server.dispose();
		}
	}

	public void moveDataToView() throws MdException, RemoteException {
		// The cast requires this page to sit inside a WAWizardDialog.
		SASLibrary lib = (SASLibrary) ((WAWizardDialog) getTopLevelAncestor()).getWizardData("LIBRARY");
		// Rereads only when the library has changed or the list is empty; returning to the page
		// with the same library keeps both the names and the user's selection.
		if (lib == null || (lib.equals(m_library) && !m_model.isEmpty()))
			return;
		// m_library is replaced before the read, so after a failed read it names the new library
		// while the model stays empty or partly filled.
		m_library = lib;
		m_model.clear();
		withConnection(new SQLTask() {
			public void run(Connection conn, String sSchema) throws SQLException {
				// "%" matches every name in the schema, and only the TABLE and VIEW types are
				// requested.
				ResultSet rs = conn.getMetaData().getTables(null, sSchema, "%", new String[] { "TABLE", "VIEW" });
				try {
					while (rs.next())
						m_model.addElement(rs.getString("TABLE_NAME").toUpperCase());
				} finally {
					// Closed in finally so the result set is released even when reading a row
					// throws.
					rs.close();
				}
			}
		});
	}

	public boolean validateData() {
		// Returns false after showing an error message when nothing is selected.
		if (!m_list.isSelectionEmpty())
			return true;
		MessageUtil.displayMessage(bundle.getString("DefineTablesWizardSASTab.NoTable.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/** Registers the chosen tables (once each, however often the page is stored). */
	public void moveDataToStore() throws MdException, RemoteException {
		final WAWizardDialog wiz = (WAWizardDialog) getTopLevelAncestor();
		// The selection is taken once, before the server is contacted.
		final List chosen = m_list.getSelectedValuesList();
		withConnection(new SQLTask() {
			public void run(Connection conn, String sSchema) throws SQLException, MdException, RemoteException {
				MdObjectStore store = (MdObjectStore) wiz.getWizardData("OBJECTSTORE");
				// The first eight characters of the library's FQID are passed as the repository
				// argument for every table and column created below.
				String sRepos = m_library.getFQID().substring(0, 8);
				DatabaseMetaData md = conn.getMetaData();
				for (int i = 0; i < chosen.size(); i++) {
					String sName = (String) chosen.get(i);
					String sKey = m_library.getFQID() + "/" + sName;
					// Also catches a name repeated within the same store call, because its key is
					// added before the next name is looked at.
					if (m_lRegistered.contains(sKey))
						continue;
					m_lRegistered.add(sKey);
					// The empty string and the type name "PhysicalTable" are passed as-is to the
					// factory.
					PhysicalTable table = (PhysicalTable) Workspace.getMdFactory().createComplexMetadataObject(store, "",
							"PhysicalTable", sRepos);
					// The upper-cased list entry serves as the object name, the table name and the
					// SAS table name.
					table.setName(sName);
					table.setTableName(sName);
					table.setSASTableName(sName);
					table.setMemberType("DATA");
					table.setTablePackage(m_library);
					// The names were upper-cased for display, so they are lower-cased again here
					// to match the schema's catalog.
					ResultSet rs = md.getColumns(null, sSchema, sName.toLowerCase(), "%");
					try {
						while (rs.next()) {
							int type = rs.getInt("DATA_TYPE");
							// These nine JDBC integer and floating-point types count as numeric;
							// every other type, dates included, becomes a character column.
							boolean bNumeric = type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT
									|| type == Types.NUMERIC || type == Types.DECIMAL || type == Types.DOUBLE
									|| type == Types.REAL || type == Types.FLOAT || type == Types.TINYINT;
							Column col = (Column) Workspace.getMdFactory().createComplexMetadataObject(store, "", "Column", sRepos);
							String sCol = rs.getString("COLUMN_NAME").toUpperCase();
							col.setName(sCol);
							col.setColumnName(sCol);
							col.setSASColumnName(sCol);
							col.setSASColumnType(bNumeric ? "N" : "C");
							// Numeric columns are always 8; other columns use COLUMN_SIZE clamped
							// to 1..32767, so 0 gives 1, 40000 gives 32767 and 20 stays 20.
							int len = bNumeric ? 8 : Math.max(1, Math.min(32767, rs.getInt("COLUMN_SIZE")));
							col.setSASColumnLength(len);
							col.setColumnLength(len);
							// The link is set on both sides: the column names its table, and the
							// table's column list gains the column.
							col.setTable(table);
							table.getColumns().add(col);
						}
					} finally {
						rs.close();
					}
				}
			}
		});
	}
}
