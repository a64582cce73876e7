package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
 * The alias of a table of a query. In the metadata store it is a QueryTable named by the alias,
 * whose UnderlyingTable is the table, among the SourceSpecifications of the query's Select.
 */
public class TableAlias
{
    private DataTable m_table;
    private String m_sAlias;
    private QueryTable m_qTable;
    private AbstractTable m_parent;

    public TableAlias(DataTable table, String sAlias)
    {
        m_table = table;
        m_sAlias = sAlias;
    }

    /** The alias kept in the query table. */
    public TableAlias(QueryTable qTable) throws RemoteException
    {
        m_qTable = qTable;
        m_sAlias = qTable.getName();
        m_table = qTable.getUnderlyingTable();
    }

    public void setParent(AbstractTable parent)
    {
        m_parent = parent;
    }

    public String getAliasName()
    {
        return m_sAlias;
    }

    public void setAliasName(String sAlias)
    {
        m_sAlias = sAlias;
        if (m_parent != null && m_parent.getSQLModel() != null)
            m_parent.getSQLModel().fireChangeEvent(m_parent, AbstractTable.ALIASCHANGED);
    }

    public QueryTable getQueryTable()
    {
        return m_qTable;
    }

    /** The aliased table. */
    public DataTable getDataTable()
    {
        return m_table;
    }

    /** Makes the query table of a new alias. */
    public void moveDataToModel() throws MdException, RemoteException
    {
        if (m_qTable != null || m_table == null)
            return;
        SQLModel model = m_parent.getSQLModel();
        m_qTable = (QueryTable) Workspace.getMdFactory().createComplexMetadataObject(model.getObjectStore(), m_sAlias,
            "QueryTable", model.getRepositoryId());
        m_qTable.setUnderlyingTable(m_table);
        moveDataToStore();
    }

    /** Writes the alias to the query table and puts it among the Select's specifications. */
    public void moveDataToStore() throws MdException, RemoteException
    {
        if (m_qTable == null)
            return;
        m_qTable.setName(m_sAlias);
        m_qTable.setTableName(m_sAlias);
        Query query = m_parent == null ? null : m_parent.getParentQuery();
        if (query != null && query.getSelect() != null)
        {
            AssociationList specs = query.getSelect().getSourceSpecifications();
            if (!specs.contains(m_qTable))
                specs.add(m_qTable);
        }
    }

    /** Deletes the query table. */
    public void dispose()
    {
        try
        {
            if (m_qTable != null)
                ((com.ralnoro.metadata.remote.MdObjectStore) m_qTable.getObjectStore()).removeObjectFromStore(m_qTable, null);
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
        m_qTable = null;
    }
}
