/*
 * Wraps an AccessMethodPanel as a property tab and hands each lifecycle call (populate, view,
 * store, validate, editable, cleanup) to the panel. The tab owns an object store: populateStore
 * creates it and saveSettingsAndCleanUp disposes of it.
 */
package com.ralnoro.wadmin.efi2;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

/**
 * The access method tab of an external file's advanced location settings: the access method
 * panel over the file, reading the servers it offers into a store of its own.
 */
public class AccessMethodTab extends WAPropertyTab
{
	private final AccessMethodPanel m_pnlAccessMethod;
	private MdObjectStore m_store;

	public AccessMethodTab( ExternalTableDataModel mdlTable )
	{
		m_pnlAccessMethod = new AccessMethodPanel( mdlTable.getTable() );
		setHelpProduct( m_pnlAccessMethod.getHelpProduct() );
		setHelpTopic( m_pnlAccessMethod.getHelpTopic() );
		setLayout( new BorderLayout() );
		add( m_pnlAccessMethod, BorderLayout.CENTER );
	}

	public void populateStore() throws MdException, RemoteException
	{
		// A new store is made on each populate and given to the panel before the panel populates,
		// so what the panel reads goes into that store.
		m_store = Workspace.getMdFactory().createObjectStore( null, "AccessMethodTab" );
		m_pnlAccessMethod.setObjectStore( m_store );
		m_pnlAccessMethod.populateStore();
		super.populateStore();
	}

	public void moveDataToView() throws MdException, RemoteException
	{
		m_pnlAccessMethod.moveDataToView();
	}

	public void moveDataToStore() throws MdException, RemoteException
	{
		m_pnlAccessMethod.moveDataToStore();
	}

	public boolean validateData()
	{
		return m_pnlAccessMethod.validateData();
	}

	public void setEditable( boolean bEditable )
	{
		super.setEditable( bEditable );
		m_pnlAccessMethod.setEditable( bEditable );
	}

	public void saveSettingsAndCleanUp()
	{
		m_pnlAccessMethod.saveSettingsAndCleanUp();
		// The store is null if populateStore never ran or cleanup already ran. Clearing the field
		// afterwards means a second cleanup disposes nothing, even when dispose failed and the
		// remote exception was reported.
		if( m_store != null )
		{
			try
			{
				m_store.dispose();
			}
			catch( RemoteException ex )
			{
				Workspace.handleRemoteException( ex );
			}
			m_store = null;
		}
		super.saveSettingsAndCleanUp();
	}
}
