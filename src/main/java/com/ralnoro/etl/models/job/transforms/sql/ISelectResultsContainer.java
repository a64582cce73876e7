/*
 * Describes the select list of a query as column mappings from source to target columns, and it is
 * also a clause of that query. It can build mappings automatically and propagate columns to source
 * or target tables. It tracks columns left out of mapping or propagation and holds the subqueries
 * and case statements used in its expressions. Finally it writes its code into a segment.
 */
package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The select results of a query.
 */
public interface ISelectResultsContainer extends IMappingsContainer, IClause
{
    /** The query whose select results these are. */
    IQuery getParentQuery();

    List getMappingsList();

    IMapping getOrdinaryMappingsForTargetColumn(IColumn column);

    void addMapping(IMapping mapping);

    void addMapping(int index, IMapping mapping);

    /**
     * Unlike the other two addMapping overloads, this one builds the mapping itself and returns it
     * to the caller.
     */
    IMapping addMapping(IColumn[] aSources, IColumn[] aTargets, String sType, IExpression expression);

    boolean containsMapping(IMapping mapping);

    void removeSourceTableFromMappings(ITable table);

    void removeTargetTableFromMappings(ITable table);

    void removeSourceColumnFromMappings(IColumn column);

    void removeTargetColumnFromMappings(IColumn column);

    void replaceSourceColumns(IColumn[] aOld, IColumn[] aNew);

    void replaceTargetColumns(IColumn[] aOld, IColumn[] aNew);

    /** The target columns left out of the mapping. */
    IColumn[] getColumnsExcludedFromMapping();

    IColumn[] getColumnsExcludedFromPropagation();

    List getListOfColumnsExcludedFromMapping();

    List getListOfColumnsExcludedFromPropagation();

    /**
     * The overloads narrow the scope: all tables, one source and target table, or given columns,
     * each optionally under mapping rules.
     */
    void mapColumns();

    void mapColumns(ITable source, ITable target);

    void mapColumns(IColumn[] aSources, IColumn[] aTargets);

    void mapColumns(IMappingRule[] aRules);

    void mapColumns(ITable source, ITable target, IMappingRule[] aRules);

    void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules);

    void propagateColumnsToSourceTables();

    void propagateColumnsToSourceTables(int eNonWorkTableHandling);

    void propagateColumnsToTargetTables();

    void propagateColumnsToTargetTables(int eNonWorkTableHandling);

    IColumn[] propagateColumnsToSourceTable(ITable source, IColumn[] aTargetColumns, int eNonWorkTableHandling);

    IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable target, int eNonWorkTableHandling);

    /** The subqueries used in the select results (ISubquery). */
    List getSubqueryList();

    ISubquery[] getSubqueries();

    void removeSubqueryFromExpression(ISubquery subquery);

    /** A new subquery for an expression of the select results. */
    ISubquery createNewSubquery();

    boolean isIncludedInMapping();

    void setIncludedInMapping(boolean bIncluded);

    boolean isIncludedInPropagation();

    void setIncludedInPropagation(boolean bIncluded);

    /**
     * Called when a table, join or subquery is added to the query, as on IClause. The boolean
     * containers use it to restore remembered columns of that source.
     */
    void addSQLSource(ISQLSource source);

    ICaseStatement[] getCaseStatements();

    List getCaseStatementList();

    /**
     * Listeners registered here receive the container's notify events.
     */
    void addNotifyListener(INotifyListener listener);

    /**
     * The bPassThru flag selects code for a pass-through query. Generation can fail on code
     * generation, repository or definition errors.
     */
    ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean bPassThru) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
}
