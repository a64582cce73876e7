package com.ralnoro.wadmin.viewdata2;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WsAppServerCodeException;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsAppServerLibraryException;

import java.rmi.RemoteException;
import java.sql.Connection;

/**
 * Gives the SQL connection over which a table's data is read (and, when editable, changed):
 * init opens it on the application server that holds the table, dispose closes it.
 */
public interface ConnectionManager
{
	void init() throws ViewDataException;

	Connection getConnection() throws ViewDataException;

	void dispose();

	boolean isEditable();

	/** The public metadata type of the table ("ExternalFile" for a file). */
	String getPublicType() throws RemoteException;

	/** The id of the server the table is on ("" when none is known). */
	String getTableServerID();

	/** The macro variable declarations the table's names need, or an empty string. */
	String getMacroDeclarationCode() throws MdException, RemoteException;

	boolean isTableSpecialCharacters() throws MdException, RemoteException;

	void initExistingAppServerConnection() throws ViewDataException, MdException, RemoteException,
		WsAppServerFailException, WsAppServerCodeException, WsAppServerLibraryException;

	void initNewAppServerConnection() throws ViewDataException, MdException, RemoteException,
		WsAppServerFailException, WsAppServerCodeException, WsAppServerLibraryException;
}
