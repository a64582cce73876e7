package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IModel;

import java.util.List;

/**
 * The definition of a table a transform generates (its columns by name, type and length): it
 * checks an existing table against the definition and creates a new table from it.
 */
public interface IGeneratedTable<T extends IGeneratedTableColumn>
{
    String getID();

    String getName();

    void setName(String sName);

    String getDescription();

    /** @return the column definitions, in order */
    List<T> getColumns();

    void addColumn(T column);

    /** @return true when the given columns match the definition */
    boolean isComplete(IColumn[] columns);

    /** @return why the given columns do not match the definition; empty when they do */
    List getReasonsIncomplete(IColumn[] columns);

    /** Creates a new table with the defined columns, taking attributes from same-named source columns. */
    IPhysicalTable createNewTable(IPhysicalTable sourceTable, IModel model, String containerId);
}
