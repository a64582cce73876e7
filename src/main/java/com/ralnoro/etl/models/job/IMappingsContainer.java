/*
 * Declares a persistable holder of IMapping objects between source and target tables. It
 * propagates columns in either direction, between table arrays or from column arrays to one table.
 * It can check whether a mapping between two column sets is allowed and give the reason if not,
 * and it adds and removes mappings.
 */
package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;

/**
 * An object that holds mappings.
 */
public interface IMappingsContainer extends IPersistableObject
{
    IMapping[] getMappings();

    ITable[] getTargetTables();

    ITable[] getSourceTables();

    void removeMapping(IMapping mapping);

    void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables);

    /**
     * Propagates toward the source side, yet its parameters still list the source tables first and
     * the target tables second.
     */
    void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables);

    IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget);

    IColumn[] propagateColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns);

    IColumn[] updateMappedColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget);

    IColumn[] updateMappedColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns);

    /**
     * Takes the same two arrays as getReasonMappingIsNotAllowed, so a caller can ask for the
     * reason after a refusal.
     */
    boolean isMappingAllowed(IColumn[] aSources, IColumn[] aTargets);

    String getReasonMappingIsNotAllowed(IColumn[] aSources, IColumn[] aTargets);

    IMapping addMapping(IColumn[] aSources, IColumn[] aTargets);

    /**
     * Propagates with a handling of the tables that are not work tables: 0 propagates to them too,
     * 1 only maps their existing columns, 2 leaves them alone.
     */
    void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling);

    void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling);
}
