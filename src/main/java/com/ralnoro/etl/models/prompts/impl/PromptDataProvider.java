package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.models.SASLibraryLocation;
import com.ralnoro.models.SASLibraryLocationInterface;
import com.ralnoro.models.datasources.BaseDataSource;
import com.ralnoro.models.datasources.BaseDataSourceColumn;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives a prompt model the tables of its owner (the transform's sources and targets) as the
 * prompt framework's data sources, and turns the framework's data source and column values back
 * into model objects. A data source's location is the table's id. The prompt models registered
 * with addListeners are told when the sources or targets change.
 */
public class PromptDataProvider
{
    private IModel m_model;
    private List m_sources = new ArrayList();
    private List m_targets = new ArrayList();
    private List m_listeners = new ArrayList();

    public PromptDataProvider(IModel model, IDataObject[] sources, IDataObject[] targets)
    {
        m_model = model;
        for (int i = 0; i < sources.length; i++)
            m_sources.add(sources[i]);
        for (int i = 0; i < targets.length; i++)
            m_targets.add(targets[i]);
    }

    public String getName()
    {
        return "PromptDataProvider(" + m_sources.size() + " sources, " + m_targets.size() + " targets)";
    }

    /** Registers the prompt model to be told of changes of the sources and targets. */
    public void addListeners(BasePromptModel promptModel)
    {
        if (!m_listeners.contains(promptModel))
            m_listeners.add(promptModel);
    }

    /** Releases the listeners and tables. */
    public void close() throws ServerConnectionException
    {
        m_listeners.clear();
        m_sources.clear();
        m_targets.clear();
    }

    private void fireChanged()
    {
        BasePromptModel[] listeners = (BasePromptModel[]) m_listeners.toArray(new BasePromptModel[m_listeners.size()]);
        for (int i = 0; i < listeners.length; i++)
            listeners[i].onDataProviderChanged();
    }

    public void addDataSource(IDataObject table)
    {
        if (table != null && !m_sources.contains(table))
        {
            m_sources.add(table);
            fireChanged();
        }
    }

    public void removeDataSource(IDataObject table)
    {
        if (m_sources.remove(table))
            fireChanged();
    }

    public void addDataTarget(IDataObject table)
    {
        if (table != null && !m_targets.contains(table))
        {
            m_targets.add(table);
            fireChanged();
        }
    }

    public void removeDataTarget(IDataObject table)
    {
        if (m_targets.remove(table))
            fireChanged();
    }

    /**
     * The ids of objects changed (new objects got their repository ids): the data sources are
     * made again from the tables' current ids.
     */
    public void updateIDs(Map mapIDs)
    {
        fireChanged();
    }

    public DataSourceInterface[] getPromptDataSources()
    {
        return makeDataSources(m_sources);
    }

    public DataSourceInterface[] getPromptDataTargets()
    {
        return makeDataSources(m_targets);
    }

    /** The data source of the target table, or null when it is not one of the targets. */
    public DataSourceInterface getPromptDataTarget(IDataObject table)
    {
        return m_targets.contains(table) ? makeTableDataSource(table) : null;
    }

    private DataSourceInterface[] makeDataSources(List tables)
    {
        DataSourceInterface[] sources = new DataSourceInterface[tables.size()];
        for (int i = 0; i < sources.length; i++)
            sources[i] = makeTableDataSource((IDataObject) tables.get(i));
        return sources;
    }

    public DataSourceInterface makeTableDataSource(IPhysicalTable table)
    {
        return makeTableDataSource((IDataObject) table);
    }

    private DataSourceInterface makeTableDataSource(IDataObject table)
    {
        return new BaseDataSource(table.getID(), DataSourceInterface.TYPE_TABLE, table.getName());
    }

    /** The sources by id. */
    public Map getSourceTableMap()
    {
        return makeTableMap(m_sources);
    }

    /** The targets by id. */
    public Map getTargetTableMap()
    {
        return makeTableMap(m_targets);
    }

    private Map makeTableMap(List tables)
    {
        Map map = new LinkedHashMap();
        for (int i = 0; i < tables.size(); i++)
        {
            IDataObject table = (IDataObject) tables.get(i);
            map.put(table.getID(), table);
        }
        return map;
    }

    /** The source or target table with the id, else the model's object with it. */
    public IOMRPersistable getTable(String location)
    {
        IDataObject table = findTable(location);
        return table != null ? (IOMRPersistable) table : getModelObject(location);
    }

    /** The model's object with the id, or null. */
    public IOMRPersistable getModelObject(String location)
    {
        IObject object = m_model.getObject(location);
        return object instanceof IOMRPersistable ? (IOMRPersistable) object : null;
    }

    private IDataObject findTable(String id)
    {
        List tables = new ArrayList(m_sources);
        tables.addAll(m_targets);
        for (int i = 0; i < tables.size(); i++)
        {
            IDataObject table = (IDataObject) tables.get(i);
            if (table.getID().equals(id))
                return table;
        }
        return null;
    }

    /**
     * The data source of a table named by its id or, failing that, by its name among the sources
     * and targets; null when none matches.
     */
    public DataSourceInterface getDataSourceFromString(String value)
    {
        IDataObject table = findTable(value);
        if (table == null)
        {
            List tables = new ArrayList(m_sources);
            tables.addAll(m_targets);
            for (int i = 0; i < tables.size() && table == null; i++)
            {
                IDataObject candidate = (IDataObject) tables.get(i);
                if (value.equalsIgnoreCase(candidate.getName()))
                    table = candidate;
            }
        }
        return table == null ? null : makeTableDataSource(table);
    }

    /**
     * The column of the model for a column value: the column of that name (ignoring case) in
     * the table the value's data source names; null when there is none.
     */
    public IColumn getColumn(DataSourceColumnInterface dsc)
    {
        if (dsc == null || dsc.getDataSource() == null)
            return null;
        IDataObject table = findTable(dsc.getDataSource().getDataSourceLocation());
        return table instanceof ITable ? findColumn((ITable) table, dsc.getColumnName()) : null;
    }

    private IColumn findColumn(ITable table, String name)
    {
        IColumn[] columns = table.getColumns();
        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].getName().equalsIgnoreCase(name))
                return columns[i];
        }
        return null;
    }

    /** The column value of a model column; null for null. */
    public DataSourceColumnInterface makeDataSourceColumnInterface(IColumn column)
    {
        if (column == null)
            return null;
        return new BaseDataSourceColumn(makeTableDataSource((IDataObject) column.getTable()), column.getName());
    }

    /**
     * The column value for a column name: the first source (or target) table holding a column of
     * that name; null when none does.
     */
    public DataSourceColumnInterface getDataSourceColumnFromString(String name, boolean sources)
    {
        List tables = sources ? m_sources : m_targets;
        for (int i = 0; i < tables.size(); i++)
        {
            IDataObject table = (IDataObject) tables.get(i);
            if (table instanceof ITable && findColumn((ITable) table, name) != null)
                return new BaseDataSourceColumn(makeTableDataSource(table), findColumn((ITable) table, name).getName());
        }
        return null;
    }

    /** The library value of a model library. */
    public SASLibraryLocationInterface getPromptLibraryFromLibrary(ILibrary library)
    {
        return library == null ? null : new SASLibraryLocation(library.getID(), library.getLibref());
    }

    /** The model's library that a library value names, or null. */
    public ILibrary getLibrary(SASLibraryLocationInterface location)
    {
        IObject object = m_model.getObject(location.getLibraryLocation());
        return object instanceof ILibrary ? (ILibrary) object : null;
    }
}
