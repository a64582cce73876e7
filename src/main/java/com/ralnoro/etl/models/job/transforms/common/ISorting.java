/*
 * Declares an ordered, persistable list of sort columns, the shared base of the GROUP BY and ORDER
 * BY clauses. Callers insert at an index, remove, find entries by column, swap columns when tables
 * or columns are replaced, and write code into a parent segment.
 */
package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A list of sort columns.
 */
public interface ISorting extends IPersistableObject
{
    List getSortColumnList();

    void removeSortColumn(ISortColumn sortColumn);

    void setNotSorted(String sNotSorted);

    void addSortColumn(int index, ISortColumn sortColumn);

    ISortColumn[] getSortColumns();

    /**
     * Replaces sort columns by table, old for new, while the overload below takes the new columns
     * and a table name.
     */
    void replaceSortColumns(ITable oldTable, ITable newTable);

    void replaceSortColumns(IColumn[] newColumns, String tableName);

    /**
     * Writes the code into the given parent segment; the passthru flag is supplied by the caller.
     */
    ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    int size();

    int indexOfSortColumn(ISortColumn sortColumn);

    ISortColumn createSortColumn(IColumn column);

    boolean containsColumn(IColumn column);

    ISortColumn getSortColumnContainingColumn(IColumn column);

    boolean containsRememberedColumn(IColumn column);

    void replaceSortColumn(IColumn oldColumn, IColumn newColumn);
}
