/*
 * JobTableConnectionManager links an ETL model table to an application server so the table's data
 * can be reached over an SQL connection. Simple questions about the table go straight to the
 * wrapped table. The two init methods either reuse the app server the superclass already holds or
 * create one, picking the server from the table's own server or library. Where metadata supplies a
 * library, they assign its libref, and they always end by opening the SQL connection and storing
 * its id through setServerSQLID. Each metadata lookup uses its own OMRAdapter, which is disposed
 * in a finally block, and generated code can also be used to create the physical table.
 */
package com.ralnoro.wadmin.viewdata2.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.wadmin.viewdata2.ViewDataException;
import com.ralnoro.wadmin.visuals.common.ModelUIUtilities;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerCodeException;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsAppServerLibraryException;
import com.ralnoro.workspace.visuals.SubmitType;

import java.rmi.RemoteException;
import java.sql.SQLException;
import javax.swing.JOptionPane;

/**
 * The main manager for managing ETL SAS data tables
 * 
 * 
 */
public class JobTableConnectionManager extends TableConnectionManager {

	/**
	 * Resource bundle whose only use here is the message thrown when no default app server can be
	 * created.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(JobTableConnectionManager.class);

	/**
	 * The wrapped table, set once in the constructor; most methods dereference it without a null
	 * check.
	 */
	private ITable m_table;

	/**
	 * The constructor that will recieve the ETL table to provide data
	 * for
	 * 
	 * @param table
	 *            the ETL data table
	 * @param appServer
	 *            the application server to use
	 */

	public JobTableConnectionManager(ITable table,  WsAppServer appServer) {
	    super(appServer, false);
		m_table = table;
	}

	/**
	 * Returns the <tt>ITable</tt>
	 * 
	 * @return the table
	 */

	public ITable getTable() {
		return m_table;
	}

	public String getPublicType() {
		return m_table.getPublicType();
	}
	
	/**
	 * Only a physical table can carry a library, so external and other table kinds always report
	 * false.
	 */
	public boolean isLibraryAvailable() {
		if (m_table instanceof IPhysicalTable) {
			return ((IPhysicalTable) m_table).getLibrary() != null;
		}
		return false;
	}

	/**
	 * Builds a code segment for the model server that matches the current app server and returns
	 * the table's parameter-default code. Any of the four model exceptions shows an error dialog
	 * and yields the empty string, while MdException and RemoteException propagate to the caller.
	 */
	public String getMacroDeclarationCode() throws MdException, RemoteException {
		
		try {
			// the table's parameter defaults, generated into a code segment of the table's server
			ICodeSegment codeSegment = new CodeGenerationEnvironment(
					ModelUIUtilities.getServerForAppServer(m_table.getModel(), getAppServer())).createNewCodeSegment(m_table);
			// Without this flag the segment would not include the parameter default settings that
			// this method exists to return.
			codeSegment.setGenerateParameterDefaultSetting(true);
			// The cast assumes the table is an AbstractComplexPersistableObject; any other
			// implementation fails with ClassCastException.
			return ((AbstractComplexPersistableObject) m_table).getGeneratedDefaultParameterCode(codeSegment).getGeneratedCode().toString();
		} catch (BadLibraryDefinitionException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (BadServerDefinitionException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (ServerException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (CodegenException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} 
		
		// Reached only after an error dialog, so callers receive an empty string rather than an
		// exception.
		return "";
	}

	/**
	 * Performs other operations necessary upon success related to the
	 * table itself
	 * 
	 * @throws ViewDataException
	 *             generic exception container
	 */

	public void initExistingAppServerConnection() throws ViewDataException, MdException,
			RemoteException, WsAppServerFailException, WsAppServerCodeException, WsAppServerLibraryException {
		
		// Reuses the app server the superclass already holds; only physical tables get a libref
		// assigned.
		WsAppServer appServer = getAppServer();
		
		if (m_table instanceof IPhysicalTable) {
			
            IModel mdl = m_table.getModel();
            // The adapter is created before the try so that the finally block below can dispose it
            // unconditionally.
            OMRAdapter omr = new OMRAdapter( mdl, Workspace.getMdFactory(), m_table.getName() + " view data initExistingAppServerConnection()" );	    
	    
                try {  // ensure disposal of omr
		    
		    IServer server = ModelUIUtilities.getServerForAppServer( mdl, appServer);
		    
		    ILibrary clientLibrary = null;
		    try {
			// A bad library definition only shows a dialog and leaves clientLibrary null; no
			// libref is assigned, but the SQL connection below is still opened.
			clientLibrary = ((IPhysicalTable)m_table).getClientLibrary(server);
		    }
		    catch (BadLibraryDefinitionException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		    }

		    Root metadataLibrary = null;
		    if (clientLibrary!=null) {
			// The adapter is populated for the client library before the matching metadata object
			// is acquired from it.
			omr.populateFor(clientLibrary);
			
			metadataLibrary = omr.acquireOMRObject(clientLibrary);
			
			if (metadataLibrary != null) {
			    // The cast assumes the acquired metadata object is a library.
			    appServer.assignLibref((SASLibrary) metadataLibrary);
			}
		    }
		    
		} finally {
		    omr.dispose();
		}
	    

	    }

	    // Runs for every table kind, including non-physical ones, after the adapter has already
	    // been disposed.
	    setServerSQLID(appServer.openAssignedSQLConnection(getConnectionProperties()));            
	}

	/**
	 * Returns the id of the table's server, or an empty string for non-physical tables and for any
	 * caught error, because serverId is assigned only on success.
	 */
	public String getTableServerID() {

		String serverId = "";

		IModel mdl = m_table.getModel();

		OMRAdapter omr = null;

		try {
			// Built inside the try, so the finally block checks for null in case construction
			// itself throws.
			omr = new OMRAdapter( mdl, Workspace.getMdFactory(), m_table.getName() + " view data JobTableConnectionManager:getTableServerId()" );

			if (m_table instanceof IPhysicalTable) {

				IPhysicalTable pTable = (IPhysicalTable) m_table;

				WsAppServer appServer = getAppServer();

				if (appServer != null) {

					IServer server = pTable.getServer( ModelUIUtilities.getServerForAppServer( mdl , appServer));

					if (server != null) {
						serverId = server.getID();
					}

				}
				else  {
					// With no app server yet, the id of the default app server stands in for the
					// table's server.
					serverId = WsAppServer.getDefaultAppServerFQID();
				}
			}

		}
		catch (java.rmi.RemoteException r) {
			Workspace.getDefaultLogger().error("RemoteException", r);
			// After logging, the remote failure is passed to the workspace handler, and the method
			// still returns whatever serverId holds.
			Workspace.handleRemoteException(r);
		}
		catch (com.ralnoro.etl.models.data.BadLibraryDefinitionException  ex) {
			Workspace.getDefaultLogger().error("BadLibraryDefinitionException", ex);
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}		
		catch (com.ralnoro.etl.models.other.BadServerDefinitionException ex) {
			Workspace.getDefaultLogger().error("BadServerDefinitionException", ex);
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}		
		// (the table's server is found in the model: no repository error can come here)
		finally {
			if (omr != null) {
				omr.dispose();
			}
		}
		
		return serverId;
	}

	public void initNewAppServerConnection() throws ViewDataException, MdException,
			RemoteException, WsAppServerFailException, WsAppServerCodeException, WsAppServerLibraryException {
		
		// A fresh default app server is the starting point; a null result is turned into a
		// ViewDataException.
		WsAppServer appServer = WsAppServer.createDefaultAppServer();
		
		if (appServer == null) {
		    throw new ViewDataException(bundle.getString("MetadataConnectionManager.DefAppServerCreationFailed.txt"));  		    
		}
		
		IModel mdl = m_table.getModel();
		OMRAdapter omr = new OMRAdapter( mdl, Workspace.getMdFactory(), m_table.getName() + " view data initExistingAppServerConnection()" );	    
		try {
			
			if (m_table instanceof IPhysicalTable) {

			    IServer defaultServer = ModelUIUtilities.getServerForAppServer(mdl, appServer);
				
				// get server from table in case it is different from the default ( if the table location changes )
			    IServer bestServer = ((IPhysicalTable)m_table).getServer(defaultServer);
			    
			    // An identity comparison: if the table resolves to another server object, the
			    // default app server is disposed and replaced. For example, a default server A
			    // with the table located on B leads to A's disposal and a new app server built
			    // from B's id.
			    if (bestServer != defaultServer) {
			    	appServer.dispose();
			    	appServer = WsAppServer.createAppServer(bestServer.getID());
				}
				
				ILibrary clientLibrary = null;
				try {
					// The library is resolved against the server the table actually uses, not the
					// default.
					clientLibrary = ((IPhysicalTable)m_table).getClientLibrary(bestServer);
				}
				catch (BadLibraryDefinitionException ex) {
					MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
				}

				Root metadataLibrary = null;
				if (clientLibrary!=null) {
					omr.populateFor(clientLibrary);

					metadataLibrary = omr.acquireOMRObject(clientLibrary);
				}

				// metadataLibrary stays null whenever clientLibrary is null, so this check also
				// covers the case where no library was found.
				if (metadataLibrary != null) {
					appServer.assignLibref((SASLibrary) metadataLibrary);
				}
				
				// The app server is stored here, and again, for any outcome, just before the SQL connection opens.
				this.setAppServer(appServer);
				
			}
			else if (m_table instanceof IExternalTable) {
				IServer server = ((IExternalTable) m_table).getServer();
				
				// External tables compare ids rather than objects, and a table with no server
				// keeps the default app server.
				if (server != null && !server.getID().equals(appServer.getServerFQID())) {
					appServer.dispose();
					appServer = WsAppServer.createAppServer(server.getID());
				}
				
				this.setAppServer(appServer);
			}
			
		} catch (com.ralnoro.etl.models.data.BadLibraryDefinitionException  ex) {
			// These handlers only show a dialog; control falls through, so the connection below
			// still opens on the current app server.
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (com.ralnoro.etl.models.other.BadServerDefinitionException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} finally {
		    if (omr != null) {
		    	omr.dispose();
		    }
		}
		this.setAppServer(appServer);
		// Opens the SQL connection on the app server finally chosen and stores its id.
		setServerSQLID(appServer.openAssignedSQLConnection(getConnectionProperties()));
	}

	public boolean isTableSpecialCharacters() {
		return m_table.isSpecialCharacters();
	}

	/**
	 * Non-physical tables are reported as absent without asking the server.
	 */
	public boolean doesTableExist() throws ViewDataException, SQLException,
			WsAppServerFailException, MdException {

		if (!(m_table instanceof IPhysicalTable))
		    return false;
		
	    // The submitted work library is the fallback when the table has no library of its own.
	    String libname = SubmitType.getInstance().getSubmittedWorkLibrary();
		ILibrary lib = ((IPhysicalTable)m_table).getLibrary();
		if(lib!=null)
			libname=lib.getLibref();

		String tableName = ((IPhysicalTable)m_table).getSASTableName();

		// The libref is uppercased before the lookup, but the table name is passed as stored,
		// together with the table's quoting flag.
		return getAppServer().doesTableExist(libname.toUpperCase(),
				tableName, m_table.isQuoted());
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

		// Assumes a physical table; other kinds fail the cast below with ClassCastException.
		WsAppServer appServer = getAppServer();
		
		ICodeGenerationEnvironment env = new CodeGenerationEnvironment(
				ModelUIUtilities.getServerForAppServer(m_table.getModel(), appServer));
		// take off the macro code
		env.setGenerateRCSetCalls(false);
		ICodeSegment codeSegment = env.createNewCodeSegment(m_table);
		
		// Quoting follows the table's quoted flag, the same flag doesTableExist passes to the
		// server.
		codeSegment.setQuoting(m_table.isQuoted());
		
		((IPhysicalTable)m_table).getDBMSType().create( 
				codeSegment, 
				(IPhysicalTable)m_table,  
				false,
				true,
				true,
				false,
				"",
				null);
		
		// The generated creation code runs on the current app server.
		appServer.submitSASCode( codeSegment.getGeneratedCode().toString() );
	}
}
