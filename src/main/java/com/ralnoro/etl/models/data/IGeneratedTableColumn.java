package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IModel;

import java.util.List;

/**
 * A column of a generated table definition.
 */
public interface IGeneratedTableColumn
{
    String getID();

    String getName();

    void setName(String name);

    void setDescription(String desc);

    int getSASType();

    void setSASType(int type);

    void setSASLength(int length);

    IGeneratedTable<?> getTable();

    /** @return true when the given column matches this definition */
    boolean isComplete(IColumn column);

    /** @return why the given column does not match this definition; empty when it does */
    List getReasonsIncomplete(IColumn column);

    /** Creates a real column of this definition in a table of the model. */
    IColumn createNewColumn(IModel model, String containerId, IPhysicalTable sourceTable);
}
