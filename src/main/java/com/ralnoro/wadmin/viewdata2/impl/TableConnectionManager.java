package com.ralnoro.wadmin.viewdata2.impl;

import com.ralnoro.wadmin.viewdata2.AbstractConnectionManager;
import com.ralnoro.workspace.WsAppServer;

/**
 * Connection manager of a table (a repository table or a job's table): its data is read over the
 * SQL connection of the application server that holds it.
 */
public abstract class TableConnectionManager extends AbstractConnectionManager
{
	public TableConnectionManager( WsAppServer appServer, boolean bEditable )
	{
		super( appServer, bEditable );
	}
}
