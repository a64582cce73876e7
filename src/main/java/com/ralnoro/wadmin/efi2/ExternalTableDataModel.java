package com.ralnoro.wadmin.efi2;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.externalfile.IDelimitedExternalFile;
import com.ralnoro.etl.models.data.externalfile.IStructuredExternalFile;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.ExternalTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.rmi.RemoteException;
import javax.swing.JOptionPane;

/**
 * The external file that the external file pages edit: the repository's external table and, over
 * it, the table's model with its file (name, directory, quoting, access method, the server that
 * reads it). Each change is written at once into the external table's object store, so that the
 * wizard's Finish (or the property dialog's OK) writes the external table and its file to the
 * repository together.
 */
public class ExternalTableDataModel
{
	private final IModel m_model = new BaseModel();
	/** Writes the table's model into the external table's object store. */
	private OMRAdapter m_omr;
	private ExternalTable m_mdoTable;
	private IExternalTable m_table;
	private boolean m_bCreateNewTable;
	private boolean m_bSelectedNewFile;
	private boolean m_bFileExists;
	private String m_sLogicalFilename = "";

	public ExternalTableDataModel()
	{
	}

	/** Whether the external table is a new one (made by the wizard) rather than one of the repository. */
	public void setCreateNewTable( boolean bCreateNewTable )
	{
		m_bCreateNewTable = bCreateNewTable;
	}

	/**
	 * The external table whose file is edited; its model starts over (a new table has no file
	 * until setDelimited or setFixedWidth).
	 */
	public void setExternalTable( ExternalTable mdoTable ) throws MdException, RemoteException
	{
		m_mdoTable = mdoTable;
		if( m_omr == null )
			m_omr = new OMRAdapter( m_model, Workspace.getMdFactory(), "ExternalTableDataModel" );
		if( m_omr.getOMRStore() != mdoTable.getObjectStore() )
			m_omr.setOMRStore( mdoTable.getObjectStore() );
		m_table = (IExternalTable) m_model.getObjectFactory().createObjectFromOMRObject( mdoTable );
	}

	public ExternalTable getExternalTable()
	{
		return m_mdoTable;
	}

	/** The model of the external table (the access method page edits its file). */
	public IExternalTable getTable()
	{
		return m_table;
	}

	/**
	 * Reads the external table's file from the repository, for a table that the wizard did not
	 * make.
	 */
	public void populateStore() throws MdException, RemoteException
	{
		if( m_bCreateNewTable || m_mdoTable == null || m_mdoTable.isNewObject() )
			return;
		m_model.removeObject( m_table );
		m_table = (IExternalTable) m_omr.acquireObjectUsingTemplate( m_mdoTable );
	}

	/** Makes the file a delimited file (when it is not one already). */
	public void setDelimited( boolean bDelimited )
	{
		if( bDelimited && !m_table.isDelimited() )
		{
			m_table.setFile( m_model.getObjectFactory().createNewDelimitedExternalFile( m_table.getID() ) );
			store();
		}
	}

	/** Makes the file a fixed-width file (when it is not one already). */
	public void setFixedWidth( boolean bFixedWidth )
	{
		if( bFixedWidth && !m_table.isFixedWidth() )
		{
			m_table.setFile( m_model.getObjectFactory().createNewFixedWidthExternalFile( m_table.getID() ) );
			store();
		}
	}

	/** Whether a short record leaves the columns after it missing (MISSOVER) rather than reading on in the next record. */
	public void setMissover( boolean bMissover )
	{
		if( m_table.getFile() instanceof IDelimitedExternalFile )
		{
			( (IDelimitedExternalFile) m_table.getFile() ).setRecordWrappingEnabled( !bMissover );
			store();
		}
	}

	/** The file's name on the server, "" when none is set. */
	public String getFilename()
	{
		IStructuredExternalFile file = m_table.getFile();
		return file == null || file.getFileName() == null ? "" : file.getFileName();
	}

	public void setFileName( String sName )
	{
		m_table.getFile().setFileName( sName );
		store();
	}

	/** Whether the name is a directory whose files are all read. */
	public boolean isDirectory()
	{
		return m_table.getFile() != null && m_table.getFile().isDirectory();
	}

	public void setIsDirectory( boolean bDirectory )
	{
		if( m_table.getFile().isDirectory() != bDirectory )
			m_table.getFile().setIsDirectory( bDirectory );
		store();
	}

	/** Whether the user chose (typed or browsed to) another file name since the page was shown. */
	public void setSelectedNewFile( boolean bSelected )
	{
		m_bSelectedNewFile = bSelected;
	}

	/** Whether the name is written in double quotes (so that macro variables in it resolve). */
	public boolean isDoubleQuotesEnabled()
	{
		return m_table.getFile() != null && m_table.getFile().isDoubleQuoteFilename();
	}

	public void setDoubleQuotesEnabled( boolean bEnabled )
	{
		m_table.getFile().setDoubleQuoteFilename( bEnabled );
		store();
	}

	/** Whether the name is written without quotes (a fileref). */
	public boolean isNoQuotesEnabled()
	{
		return m_table.getFile() != null && m_table.getFile().isNoQuoteFilename();
	}

	public void setNoQuotesEnabled( boolean bEnabled )
	{
		m_table.getFile().setNoQuoteFilename( bEnabled );
		store();
	}

	/** The name as the server resolves it (the quoted text, or the path of the fileref). */
	public void setLogicalFilename( String sName )
	{
		m_sLogicalFilename = sName;
	}

	public void setFileExists( boolean bExists )
	{
		m_bFileExists = bExists;
	}

	/** Whether the file is read from the server's file system (no FTP, HTTP or Hadoop server). */
	public boolean isDefaultAccessMethod()
	{
		return m_table.getFile() == null || m_table.getFile().getAccessServer() == null;
	}

	/** The server that reads the file, opened; null (the user is told why) when it cannot be had. */
	public WsAppServer getAppServer()
	{
		return getAppServer( true );
	}

	/**
	 * The server that reads the file (the file's server, else the default application server), a
	 * new one on each call, opened when asked; null (the user is told why) when it cannot be had.
	 */
	public WsAppServer getAppServer( boolean bOpen )
	{
		try
		{
			IServer server = m_table.getFile() != null ? m_table.getFile().getServer() : null;
			if( server == null )
				return WsAppServer.createDefaultAppServer( bOpen );
			WsAppServer appServer = WsAppServer.createAppServer( server.getID() );
			if( bOpen )
				appServer.open();
			return appServer;
		}
		catch( WsAppServerFailException ex )
		{
			MessageUtil.displayMessage( ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE );
			return null;
		}
	}

	/** Makes the application server the one that reads the file (null: the default one). */
	public void updateAppServer( ServerContext server ) throws MdException, RemoteException
	{
		IServer iServer = null;
		if( server != null )
		{
			iServer = (IServer) m_model.getObject( server.getFQID() );
			if( iServer == null )
				iServer = m_model.getObjectFactory().createServer( server.getFQID() );
		}
		m_table.getFile().setServer( iServer );
		store();
	}

	/**
	 * Writes the table's model (under the external table's name and description) into its
	 * store; a failure is shown to the user.
	 */
	private void store()
	{
		try
		{
			m_table.setName( m_mdoTable.getName() );
			m_table.setDescription( m_mdoTable.getDesc() );
			m_table.saveToOMR( m_omr );
			// (the table writes its file only when the table itself changed)
			if( m_table.getFile() != null )
				m_table.getFile().saveToOMR( m_omr );
		}
		catch( MdException ex )
		{
			MessageUtil.displayMetadataExceptionMessage( ex, "Writing" );
		}
		catch( RemoteException ex )
		{
			Workspace.handleRemoteException( ex );
		}
	}
}
