package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
 * The alias of a table of a query. In the metadata store it is a QueryTable named by the alias,
 * whose UnderlyingTable is the table, among the ClassifierSources of the query's Select (see
 * Query.moveDataToStore).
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
        m_sAlias = qTable.getTableName();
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
        // the SQL join step reads a query table with source table options as a source table, whose
        // table is the source of its TableAlias map
        PropertySet options = (PropertySet) model.createObject("SourceTableOptions", "PropertySet");
        options.setSetRole("SourceTableOptions");
        m_qTable.getPropertySets().add(options);
        ClassifierMap map = (ClassifierMap) model.createObject("TableAlias", "ClassifierMap");
        map.setTransformRole("TableAlias");
        map.getClassifierSources().add(m_table);
        map.getClassifierTargets().add(m_qTable);
        moveDataToStore();
    }

    /** Writes the alias to the query table. */
    public void moveDataToStore() throws MdException, RemoteException
    {
        if (m_qTable == null)
            return;
        m_qTable.setName(m_sAlias);
        m_qTable.setTableName(m_sAlias);
    }

    /** Deletes the query table. */
    public void dispose()
    {
        try
        {
            if (m_qTable != null)
                m_qTable.getObjectStore().removeObjectFromStore(m_qTable, null);
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
        m_qTable = null;
    }
}
