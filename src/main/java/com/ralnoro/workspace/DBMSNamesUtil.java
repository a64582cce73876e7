package com.ralnoro.workspace;

import java.rmi.RemoteException;

import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;

/**
 * DBMS name checks of repository tables.
 */
public class DBMSNamesUtil
{
    /**
     * Whether the table's name is written as a name literal: a physical table whose DBMS name
     * settings (case sensitive or special characters) ask for quotes.
     */
    public static boolean isTableQuoted( DataTable table) throws MdException, RemoteException
    {
        return table instanceof PhysicalTable && DBMSNamesPropertyHandler.needQuotes( (PhysicalTable) table);
    }
}
