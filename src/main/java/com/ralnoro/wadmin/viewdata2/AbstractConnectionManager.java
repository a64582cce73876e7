package com.ralnoro.wadmin.viewdata2;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerCodeException;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsAppServerLibraryException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Properties;

/**
 * This Connection Manager provides much of the base functionality assuming a
 * static connection (i.e a java.sql.Connection or WorkspaceConnection.
 * No dynamic plugging and swapping of connections is not addressed.
 *
 */
public abstract class AbstractConnectionManager
	implements ConnectionManager
{
	private static WAdminResource bundle =
		WAdminResource.getBundle( AbstractConnectionManager.class );

	private WsAppServer        m_appServer;
	private String             m_sAssignedSQLID;
	private boolean            m_localAppServer;
	private boolean            m_bEditable;

	/*
	* Constructor and public methods
	*/

	public AbstractConnectionManager( WsAppServer appServer, boolean bEditable )
	{
		m_appServer = appServer;
		// A null server marks this manager as owning its server. In that case init always opens a
		// new connection and dispose disposes the server. setAppServer does not change this flag.
		m_localAppServer = appServer == null;
		m_bEditable = bEditable;
	}

	public Connection getConnection() throws ViewDataException {
		// A connection exists only after a SQL ID has been assigned and the server still holds it.
		// Otherwise NotInitialized is thrown.
		if( m_sAssignedSQLID != null &&
			m_appServer.getAssignedSQLConnection( m_sAssignedSQLID ) != null )
		{
			return m_appServer.getAssignedSQLConnection( m_sAssignedSQLID );
		}
		throw new ViewDataException(
			bundle.getString( "AbstractConnectionManager.NotInitialized.txt" ) );
	}

	public void dispose() {
		// A repeated dispose returns here, because m_appServer is cleared below.
		if( m_appServer == null )
			return;
		m_appServer.closeAssignedSQLConnection( m_sAssignedSQLID );
		// Only a server owned by this manager is disposed.
		if( m_localAppServer )
			m_appServer.dispose();
		m_appServer = null;
	}

	/**
	* Returns the application server for this connection.
	* @return a workspace application server.
	*/
	public WsAppServer getAppServer() {
		return m_appServer;
	}

	/**
	* Sets the application server for this connection.
	*/
	public void setAppServer( WsAppServer appServer ) {
		m_appServer = appServer;
	}

	protected String getServerSQLID() {
		return m_sAssignedSQLID;
	}

	protected void setServerSQLID( String id ) {
		m_sAssignedSQLID = id;
	}

	public boolean isEditable() {
		return m_bEditable;
	}

	public void setEditable( boolean editable ) {
		m_bEditable = editable;
	}

	/*
	* Helper methods
	*/

	protected boolean isParameterized()
		throws MdException, RemoteException
	{
		String sMacroCode = getMacroDeclarationCode();
		return sMacroCode != null && sMacroCode.length() > 0;
	}

	protected Properties getConnectionProperties()
		throws MdException, RemoteException
	{
		Properties connProps = new Properties();
		WorkspaceFile file = Workspace.getWorkspace().getAppDefaultsFile();
		// Editable views always get applyFormats false. Otherwise the defaults-file setting is
		// used, with true as its default.
		String permFormats = isEditable() ? "false" :
			file.getPropertyString( "ViewData.ShowPermanentFormats", "true" );
		connProps.put( "applyFormats", permFormats );
		connProps.put( "coercenumerictypes", "true" );
		if( isParameterized() )
		{
			// If this table is parameterized then turn off explicit sasification
			// of table names.
			connProps.put( "sasifyTableNames", "none" );
		}
		return connProps;
	}

	public void init()
		throws ViewDataException
	{
		try {
			// Check to see if we can use an existing connection to the app server.
			// This can be done if we are referencing an external file type, not
			// a base table, or if the open app server is on the same server
			// as where this table resides and if the db server is already open.
			String sType = getPublicType();
			// An existing server is reused only when it is not owned here. That holds for external
			// files, for an open server whose FQID matches the table's server, and for any open
			// MVS server. Otherwise a new connection is opened.
			if( !m_localAppServer
				&& (
					"ExternalFile".equals(sType)
				||
					(m_appServer.getServerFQID().equals( getTableServerID() ) &&
					 m_appServer.isOpen()
					)
				||
					// If the open app server is on MVS then always use it.
					(m_appServer.isOpen() && m_appServer.
						getOperatingSystem().equals("MVS") )
				)
				)
			{
				initExistingAppServerConnection();
			}
			else
			{
				initNewAppServerConnection();
			}
			// Macro declarations are submitted once the connection exists. Null or empty code is
			// skipped.
			submitSASCode( getMacroDeclarationCode() );
			
			if ( isTableSpecialCharacters() ) {
				// Allow special characters in table and column names
				submitSASCode("options VALIDVARNAME = ANY VALIDMEMNAME = EXTEND;");				
			}
		} catch(MdException e) {
			throw new ViewDataException(e);
		} catch(RemoteException re) {
			// RemoteException is passed to the workspace handler rather than rethrown, so init
			// then returns normally.
			Workspace.handleRemoteException(re);
		} catch(WsAppServerFailException wsExcAppSvrInit) {
			throw new ViewDataException(wsExcAppSvrInit);
		} catch(WsAppServerCodeException wseInit) {
			throw new ViewDataException(wseInit);
		} catch(WsAppServerLibraryException ex) {
			throw new ViewDataException(ex);
		}
	}

	public void submitSASCode( String code )
		throws WsAppServerFailException, WsAppServerCodeException {
		if( code != null && code.length() > 0 )
			m_appServer.submitSASCode(code);
	}
}
