package com.ralnoro.wadmin.viewdata2.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.wadmin.viewdata2.ViewDataException;
import com.ralnoro.wadmin.visuals.ParametersModel;
import com.ralnoro.wadmin.visuals.common.ModelUIUtilities;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerCodeException;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsAppServerLibraryException;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * The main manager for managing SAS data tables
 * 
 * 
 */
public class MetadataConnectionManager extends TableConnectionManager {

	private static WAdminResource bundle = WAdminResource.getBundle(MetadataConnectionManager.class);

	private DataTable m_dataTable;

	private SASLibrary m_library;

	/**
	 * The constructor that will recieve the SAS table to provide data for
	 * 
	 * @param dataTable
	 *            the SAS data table
	 */

	public MetadataConnectionManager(DataTable dataTable) {
		// Convenience constructors: not editable unless stated, and without an app server unless
		// one is given.
		this(dataTable, false);
	}

	public MetadataConnectionManager(DataTable dataTable, WsAppServer appServer) {
		this(dataTable, false, appServer);
	}

	/**
	 * The constructor that will recieve the SAS table to provide administration for
	 * 
	 * @param dataTable
	 *            the SAS data table
	 * @param editable -
	 * 			to assign as an administration compatible model
	 */

	public MetadataConnectionManager(DataTable dataTable, boolean editable) {
	    this(dataTable, editable, null);
	}
	
	public MetadataConnectionManager(DataTable dataTable, boolean editable, WsAppServer appServer) {
		super(appServer, editable);
		m_dataTable = dataTable;
	}
	
	/**
	 * Performs other operations necessary upon success related to the table
	 * itself
	 * 
	 */

	public void initExistingAppServerConnection() throws ViewDataException, MdException,
			RemoteException, WsAppServerFailException, WsAppServerCodeException, WsAppServerLibraryException {
		
		WsAppServer appServer = getAppServer();
		
		// The finally opens the SQL connection on every exit path. That includes the early return
		// for a table without a library and the ViewDataException below.
		try {
			
			SASLibrary iLib = LibraryUtil.getLibrary( m_dataTable, appServer.getServerContext() );
  
			if (iLib == null) {
				// Table not associated to a library, don't initalize a libref
				return;
			}
	
			m_library = LibraryUtil.getClientLibrary( iLib, appServer.getServerContext());
	
			if (m_library == null) {
				throw new ViewDataException(
						bundle.getString("MetadataConnectionManager.LibrefFetchFail.txt"));	
			}		
		
			appServer.assignLibref(m_library);
			
		} finally {
		    setServerSQLID(appServer.openAssignedSQLConnection(getConnectionProperties()));            
		}
	}

	/**
	 * Metadata tables never report a server ID; this is always "".
	 */
	public String getTableServerID() {
		return "";
	}

	public void initNewAppServerConnection() throws ViewDataException, MdException,
			RemoteException, WsAppServerFailException, WsAppServerCodeException, WsAppServerLibraryException {
		
		// The default app server is used to resolve the library and may itself become the
		// connection's app server.
		WsAppServer defAppServer = WsAppServer.createDefaultAppServer();
		
		if (defAppServer == null) {
		    throw new ViewDataException(
		    		bundle.getString("MetadataConnectionManager.DefAppServerCreationFailed.txt"));  		    
		}
			
		WsAppServer appServer = null;
		try {
		    ServerContext iDefault = defAppServer.getServerContext();
		    
		    // See if table has a library
		    SASLibrary iLib = LibraryUtil.getLibrary( m_dataTable, iDefault );
		    
		    if (iLib == null) {
				// Table not associated to a library
				throw new ViewDataException(
						bundle.getString("MetadataConnectionManager.LibraryFetchFail.txt"));	
		    }
		    
			m_library = LibraryUtil.getClientLibrary( iLib, iDefault );
			
			if (m_library == null) {
				throw new ViewDataException(
						bundle.getString("MetadataConnectionManager.LibrefFetchFail.txt"));	
			}
				
			// This may return the default app server or a different one; null aborts.
			appServer = LibraryUtil.interactiveAccessPath(m_library, defAppServer);
			
			if (appServer == null) {
				throw new ViewDataException(
						bundle.getString("MetadataConnectionManager.AppServerFetchFail.txt"));	
			}
			
			setAppServer(appServer);
			
		} finally {
			// The default app server is disposed when another server was chosen or when a failure
			// left appServer null. It is kept only when it is the one in use.
			if (appServer != defAppServer) {
				// if no other app server was returned clean up the default one
				defAppServer.dispose();
			}
		}
		// appServer is non-null here, because every null path above throws.
		setServerSQLID(appServer.openAssignedSQLConnection(getConnectionProperties()));
	}

	/**
	 * Submit any macros defined for the table
	 * @throws MdException
	 * @throws RemoteException
	 * @throws WsAppServerFailException
	 * @throws WsAppServerCodeException
	 */
	protected void submitMacroDefinitions() throws MdException,
		RemoteException, WsAppServerFailException, WsAppServerCodeException {
		
		String macros = getMacroDeclarationCode();	
		// A null result skips submission, while an empty string is still submitted.
		if (macros!=null) {
			submitSASCode(macros);
		}
	}
	
	public String getMacroDeclarationCode() throws MdException, RemoteException {
		StringBuffer code = new ParametersModel(m_dataTable).getParameterMacroCode();
		return code==null?null:code.toString();
	}
	
	public boolean isTableSpecialCharacters() throws MdException,
			RemoteException {
		String specChar = DBMSNamesPropertyHandler
				.getSpecCharPropertyValue(m_dataTable);
		// Only an exact "Y" counts; null or any other value means false.
		return "Y".equals(specChar);
	}

	public com.ralnoro.metadata.remote.SASLibrary getSASLibrary() {
		return m_library;
	}
	
	public boolean isLibraryAvailable() {
		return m_library!=null;
	}
	
	public String getPublicType() throws RemoteException {
		// Work tables are identified by metadata type before falling back to the public type.
		if( "WorkTable".equals(m_dataTable.getCMetadataType())) {
			return "WorkTable";
		}
		return m_dataTable.getPublicType();
	}

	/**
	 * Determines if the specified table exists on the SAS server associated to the
	 *  this connection manager or not.
	 * 
	 * @return Returns true if the table exists on the server, otherwise returns false
	 * @throws ViewDataException Thrown if any exception occurs
	 */

	public boolean doesTableExist() throws ViewDataException, SQLException,
			WsAppServerFailException, MdException {

		try {
		    SASLibrary lib = this.getSASLibrary();
		    // Without a client library, existence is checked in WORK.
		    String libname = "WORK";
		    if (lib != null) {
		    	libname = lib.getLibref();
		    }
			// The cast assumes the data table is a PhysicalTable.
			String tableName = ((PhysicalTable) m_dataTable).getSASTableName();

			return getAppServer().doesTableExist(libname.toUpperCase(), tableName,
					DBMSNamesUtil.isTableQuoted(m_dataTable));
		} catch (RemoteException ex) {
			// A remote failure is handled here and reported as "does not exist".
			Workspace.handleRemoteException(ex);
		}

		return false;
		
	}

	/**
	 * Creates the specified table on the application server by using DBMS Dialogs SPI
	 *  - this call watches for any error messages being generated
	 * 
	 * @throws ViewDataException  Thrown if any SAS exception occurs
	 * @throws MdException  Thrown by DBMS Dialogs if the table cannot be
	 *                                   created
	 * @throws RemoteException
	 * @throws WsAppServerFailException 
	 * @throws WsAppServerCodeException 
	 * @throws BadLibraryDefinitionException 
	 * @throws BadServerDefinitionException 
	 * @throws ServerException 
	 */

	public void createTable() throws ViewDataException, MdException,
			RemoteException, WsAppServerFailException,
			WsAppServerCodeException, CodegenException, BadLibraryDefinitionException, BadServerDefinitionException, ServerException {

		WsAppServer appServer = getAppServer();
				
		// A throwaway model lets the adapter build an IPhysicalTable from the metadata table. Both
		// are disposed in the finally.
		IModel model = new BaseModel();
        OMRAdapter omr = new OMRAdapter( model, Workspace.getMdFactory(), "MetadataConnectionManager" );
        
        try {
        	
        	IPhysicalTable table = (IPhysicalTable)omr.acquireObjectUsingTemplate(m_dataTable);
        	
        	ICodeGenerationEnvironment env = new CodeGenerationEnvironment(ModelUIUtilities.getServerForAppServer(model, appServer));
			// take off the macro code
			env.setGenerateRCSetCalls(false);
			ICodeSegment codeSegment = env.createNewCodeSegment(table);

			codeSegment.setQuoting(table.isQuoted());

			table.getDBMSType()
					.create(
							codeSegment,
							table, 
							false, 
							true, 
							true, 
							false,
							"",
							null);
			
			appServer.submitSASCode( codeSegment.getGeneratedCode().toString() );
			
        }
		finally
		{
			model.dispose();
			omr.dispose();
		}
	}

}
