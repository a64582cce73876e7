/*
 * Describes a table that a query uses under an alias name, linked to the table it stands for, its
 * alias columns and a classifier map.
 */
package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;

/**
 * A table of a query under an alias.
 */
public interface IAliasTable extends ITable
{
    IAliasColumn findAlaisedColumnContainingColumn(IColumn column);

    ITable getAliasedTable();

    void setRole(String sRole);

    void setAliasedTable(ITable table);

    void setClassifierMapID(String sID);

    String getAliasName();

    void setAliasName(String sName);

    /**
     * Reads the classifier map from the repository, so it can fail with MdException or
     * RemoteException.
     */
    ClassifierMap getClassifierMapObject(OMRAdapter omr) throws MdException, RemoteException;

    /** True when the alias stands for the table. */
    boolean containsAliasedTable(ITable table);
}
