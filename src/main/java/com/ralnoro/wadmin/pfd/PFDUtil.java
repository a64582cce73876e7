package com.ralnoro.wadmin.pfd;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;

import java.rmi.RemoteException;

/**
 * Helpers of the process flow diagram for the tables on it: a table is written as a view or as
 * data (its member type, "VIEW" or "DATA").
 */
public class PFDUtil
{
    private PFDUtil()
    {
    }

    /** Whether the table is a view (member type "VIEW"). */
    public static boolean isTableView(PhysicalTable table) throws MdException, RemoteException
    {
        return "VIEW".equalsIgnoreCase(table.getMemberType());
    }

    /**
     * Makes the table a view (member type "VIEW") or data ("DATA"). Callers (the old SQL model's
     * tables) call it outside their error handling: a failure goes to the workspace's handler.
     */
    public static void setTableMemberType(PhysicalTable table, boolean bView)
    {
        try
        {
            table.setMemberType(bView ? "VIEW" : "DATA");
        }
        catch (RemoteException ex)
        {
            com.ralnoro.workspace.Workspace.handleRemoteException(ex);
        }
    }
}
