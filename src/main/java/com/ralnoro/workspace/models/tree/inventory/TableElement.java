package com.ralnoro.workspace.models.tree.inventory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DataTable;

/** Tables in a hierarchy: their columns are under them when shown, else nothing. */
public class TableElement implements IHierarchyElement
{
    private final boolean m_bShowColumns;

    public TableElement(boolean bShowColumns)
    {
        m_bShowColumns = bShowColumns;
    }

    public List getChildren(CMetadata mdo) throws RemoteException
    {
        return m_bShowColumns && mdo instanceof DataTable ? new ArrayList(((DataTable) mdo).getColumns()) : new ArrayList();
    }
}
