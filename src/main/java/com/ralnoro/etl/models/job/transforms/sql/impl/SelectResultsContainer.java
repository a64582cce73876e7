/*
 * Keeps the mappings of a query's select list from source columns to target columns, and generates
 * the select list from them. Mappings live in a ModelList that owns them and fires an event when
 * one is added or removed. Mappings come from explicit calls, from rule-driven matching
 * (mapColumns), or from propagation, which copies missing columns between source and target tables
 * and maps each copy one to one. Removing tables or columns prunes the mappings. Most multi-step
 * edits run between startCompoundUndoable and endCompoundUndoable so one undo reverts them. Source
 * and target tables are read from the parent query on each call; with no query both are empty.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.impl.DefaultMappingRules;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISelectAttributes;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The SELECT clause of a query: the mappings from the columns of the query's source tables to
 * the columns of its target table, the case statements and subqueries used in their expressions,
 * and the columns left out of mapping and propagation. Its code is the select list: each target
 * column with the expression that sets it. The query keeps it in the repository.
 */
public class SelectResultsContainer extends AbstractPersistableObject implements ISelectResultsContainer
{
    /**
     * The mapping type decides several rules: a ONETOONE mapping is dropped once it loses all its
     * sources, has its expression ignored when code is generated, and is the only type
     * updateMapped refreshes; a DERIVED mapping survives without sources and emits its expression.
     */
    private static final String MAPPING_ONETOONE = "ONETOONE";
    private static final String MAPPING_DERIVED = "DERIVED";

    /**
     * May be null; getSourceTables, getTargetTables and getGeneratedCode then act as if there were
     * no tables.
     */
    private IQuery m_query;
    /**
     * isChanged, isComplete, getReasonsIncomplete, updateIDs and deleteFromOMR all delegate to
     * this list, so only mappings count toward those states.
     */
    private ModelList m_lMappings;
    /**
     * Plain lists, not ModelLists, so adding to them fires no event and they play no part in
     * change, completeness or ID updates.
     */
    private List m_lCaseStatements = new ArrayList();
    private List m_lSubqueries = new ArrayList();
    /**
     * Target columns here are skipped by the rule-driven mapColumns;
     * getListOfColumnsExcludedFromMapping returns this list itself, so callers edit the exclusions
     * in place.
     */
    private List m_lExcludedFromMapping = new ArrayList();
    /**
     * Columns here are never copied by propagate; like the mapping exclusions, it is handed out
     * live by getListOfColumnsExcludedFromPropagation.
     */
    private List m_lExcludedFromPropagation = new ArrayList();
    /**
     * Both flags start true and are only stored and returned by this class.
     */
    private boolean m_bIncludedInMapping = true;
    private boolean m_bIncludedInPropagation = true;

    public SelectResultsContainer(String sID, IModel model, IQuery query)
    {
        super(sID, model);
        m_query = query;
        // Additions and removals on the list fire these two event names; the owner mode makes the
        // list responsible for its mappings in the repository, which deleteFromOMR relies on.
        m_lMappings = new ModelList(this, new String[] { "SelectResults:MappingAdded", "SelectResults:MappingRemoved" },
            ModelList.SAVE_AS_OWNER_OF_OBJECTS, IMapping.class);
        m_lMappings.setOwnerNotified(true);
    }

    public String getOMRType()
    {
        // No repository type of its own, in line with the empty load and save below.
        return null;
    }

    public ClauseType getClauseType()
    {
        return ClauseType.SELECT;
    }

    public IQuery getParentQuery()
    {
        return m_query;
    }

    public void setParentQuery(IQuery query)
    {
        m_query = query;
    }

    /** A new source of the query: nothing to do until columns are mapped from it. */
    public void addSQLSource(ISQLSource source)
    {
        // Only announces the source; no mapping changes until columns are mapped from it.
        fireModelChangedEvent("SelectResults:SourceAdded", source);
    }

    public void removeSQLSource(ISQLSource source)
    {
        // Only table sources can own columns named in mappings, so other source kinds leave the
        // mappings alone.
        if (source instanceof ITable)
        {
            removeSourceTableFromMappings((ITable) source);
        }
    }

    // ------------------------------------------------------------------ tables

    public ITable[] getSourceTables()
    {
        // Read from the query on every call, so the result follows sources added to or removed
        // from it.
        return m_query == null ? new ITable[0] : (ITable[]) m_query.getQuerySourceTables();
    }

    /** The source table of the query that stands for the physical table; null when none does. */
    public ITable findSourceTable(IPhysicalTable table)
    {
        ITable[] aSources = getSourceTables();
        for (int i = 0; i < aSources.length; i++)
        {
            // Matches by identity or through an alias table wrapping it; the first match in source
            // order wins, so a table behind two aliases yields the earlier alias.
            if (aSources[i] == table
                || (aSources[i] instanceof IAliasTable && ((IAliasTable) aSources[i]).containsAliasedTable(table)))
            {
                return aSources[i];
            }
        }
        return null;
    }

    public ITable[] getTargetTables()
    {
        // There is at most one target table, the query's own.
        return m_query == null || m_query.getTargetTable() == null ? new ITable[0] : new ITable[] { m_query.getTargetTable() };
    }

    // ------------------------------------------------------------------ mappings

    public IMapping[] getMappings()
    {
        // A snapshot array; the removal methods loop over this rather than the live list so
        // removeMapping cannot shift the indexes they walk.
        return (IMapping[]) m_lMappings.toArray(new IMapping[m_lMappings.size()]);
    }

    public List getMappingsList()
    {
        // The live list; changes made through it fire the list's events.
        return m_lMappings;
    }

    public boolean containsMapping(IMapping mapping)
    {
        return m_lMappings.contains(mapping);
    }

    public void addMapping(IMapping mapping)
    {
        // Null and a mapping already present are ignored, so a mapping is never listed twice.
        if (mapping != null && !m_lMappings.contains(mapping))
        {
            m_lMappings.add(mapping);
        }
    }

    public void addMapping(int index, IMapping mapping)
    {
        if (mapping != null && !m_lMappings.contains(mapping))
        {
            // When the mapping is null or already present the index is ignored and nothing moves.
            m_lMappings.add(index, mapping);
        }
    }

    public IMapping addMapping(IColumn[] aSources, IColumn[] aTargets)
    {
        // The type follows the counts: one source and one target give ONETOONE; two sources and
        // one target, or no sources, give DERIVED.
        return addMapping(aSources, aTargets, aSources.length == 1 && aTargets.length == 1 ? MAPPING_ONETOONE
            : MAPPING_DERIVED, null);
    }

    public IMapping addMapping(IColumn[] aSources, IColumn[] aTargets, String sType, IExpression expression)
    {
        // Creating the mapping, filling it and adding it undo as one step; finally closes the
        // group even when a step throws.
        startCompoundUndoable();
        try
        {
            IMapping mapping = getObjectFactory().createNewSQLMapping(getID(), this);
            // The null checks in the loop conditions let either column array be null here.
            for (int i = 0; aSources != null && i < aSources.length; i++)
            {
                mapping.addSource(aSources[i]);
            }
            for (int i = 0; aTargets != null && i < aTargets.length; i++)
            {
                mapping.addTarget(aTargets[i]);
            }
            if (sType != null)
            {
                mapping.setType(sType);
            }
            if (expression != null)
            {
                mapping.setExpression(expression);
            }
            // Going through addMapping(IMapping) fires the MappingAdded event for the new mapping.
            addMapping(mapping);
            return mapping;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public void removeMapping(IMapping mapping)
    {
        m_lMappings.remove(mapping);
    }

    /**
     * Returns the first ordinary mapping naming the column as a target, or null when none does.
     */
    public IMapping getOrdinaryMappingsForTargetColumn(IColumn column)
    {
        for (int i = 0; i < m_lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(i);
            if (mapping.isOrdinary() && mapping.containsInTargets(column))
            {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Any type matches; the first mapping listing the column as a target is used for the
     * allowed-mapping check, to skip targets in mapColumns and to pick each column's value in
     * getGeneratedCode.
     */
    private IMapping findTargetMapping(IColumn column)
    {
        for (int i = 0; i < m_lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(i);
            if (mapping.containsInTargets(column))
            {
                return mapping;
            }
        }
        return null;
    }

    /** A mapping needs a target that no other mapping sets. */
    public boolean isMappingAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        return getReasonMappingIsNotAllowed(aSources, aTargets) == null;
    }

    /**
     * Returns null when allowed, otherwise a message; sources are never checked. Example: targets
     * {A, B} where some mapping already sets B return the MappingAlreadyExists text; an empty or
     * null target array returns the NoTarget text.
     */
    public String getReasonMappingIsNotAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        if (aTargets == null || aTargets.length == 0)
        {
            return RB.getStringResource("SelectResultsContainer.ReasonNotAllowed.NoTarget.txt");
        }
        for (int i = 0; i < aTargets.length; i++)
        {
            if (findTargetMapping(aTargets[i]) != null)
            {
                return RB.getStringResource("SelectResultsContainer.ReasonNotAllowed.MappingAlreadyExists.txt");
            }
        }
        return null;
    }

    public void removeSourceTableFromMappings(ITable table)
    {
        removeColumnsOf(table, true);
    }

    public void removeTargetTableFromMappings(ITable table)
    {
        removeColumnsOf(table, false);
    }

    /**
     * Strips every column of the table from the sources or the targets of each mapping, then drops
     * mappings left empty under the same rules as the single-column removals below.
     */
    private void removeColumnsOf(ITable table, boolean bSources)
    {
        startCompoundUndoable();
        try
        {
            IMapping[] aMappings = getMappings();
            for (int i = 0; i < aMappings.length; i++)
            {
                IColumn[] aColumns = bSources ? aMappings[i].getSources() : aMappings[i].getTargets();
                for (int j = 0; j < aColumns.length; j++)
                {
                    // Tables are compared by identity, so an alias table and the table it wraps
                    // count as different tables.
                    if (aColumns[j].getTable() == table)
                    {
                        if (bSources)
                        {
                            aMappings[i].removeSource(aColumns[j]);
                        }
                        else
                        {
                            aMappings[i].removeTarget(aColumns[j]);
                        }
                    }
                }
                // && binds before ||: a mapping that loses all targets is always dropped; one that
                // loses all sources is dropped only when ONETOONE, so a DERIVED mapping keeps its
                // expression and targets.
                if (!bSources && aMappings[i].getTargets().length == 0
                    || bSources && aMappings[i].getSources().length == 0 && MAPPING_ONETOONE.equals(aMappings[i].getType()))
                {
                    removeMapping(aMappings[i]);
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Example: a ONETOONE mapping from column X loses X and is removed; a DERIVED mapping from X
     * and Y loses X and stays with Y.
     */
    public void removeSourceColumnFromMappings(IColumn column)
    {
        IMapping[] aMappings = getMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            if (aMappings[i].containsInSources(column))
            {
                aMappings[i].removeSource(column);
                if (aMappings[i].getSources().length == 0 && MAPPING_ONETOONE.equals(aMappings[i].getType()))
                {
                    removeMapping(aMappings[i]);
                }
            }
        }
    }

    /**
     * Unlike source removal, losing its last target drops a mapping of any type.
     */
    public void removeTargetColumnFromMappings(IColumn column)
    {
        IMapping[] aMappings = getMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            if (aMappings[i].containsInTargets(column))
            {
                aMappings[i].removeTarget(column);
                if (aMappings[i].getTargets().length == 0)
                {
                    removeMapping(aMappings[i]);
                }
            }
        }
    }

    /**
     * Old and new columns pair by position; when aNew is shorter the unmatched old columns are
     * replaced with null, e.g. aOld {A, B} and aNew {X} replace A with X and B with null.
     */
    public void replaceSourceColumns(IColumn[] aOld, IColumn[] aNew)
    {
        for (int i = 0; i < m_lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(i);
            for (int j = 0; j < aOld.length; j++)
            {
                if (mapping.containsInSources(aOld[j]))
                {
                    mapping.replaceSourceColumn(aOld[j], j < aNew.length ? aNew[j] : null);
                }
            }
        }
    }

    public void replaceTargetColumns(IColumn[] aOld, IColumn[] aNew)
    {
        for (int i = 0; i < m_lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(i);
            for (int j = 0; j < aOld.length; j++)
            {
                if (mapping.containsInTargets(aOld[j]))
                {
                    mapping.replaceTargetColumn(aOld[j], j < aNew.length ? aNew[j] : null);
                }
            }
        }
    }

    // ------------------------------------------------------------------ exclusions

    public IColumn[] getColumnsExcludedFromMapping()
    {
        // Arrays are copies; the getListOf methods below return the lists themselves.
        return (IColumn[]) m_lExcludedFromMapping.toArray(new IColumn[m_lExcludedFromMapping.size()]);
    }

    public IColumn[] getColumnsExcludedFromPropagation()
    {
        return (IColumn[]) m_lExcludedFromPropagation.toArray(new IColumn[m_lExcludedFromPropagation.size()]);
    }

    public List getListOfColumnsExcludedFromMapping()
    {
        return m_lExcludedFromMapping;
    }

    public List getListOfColumnsExcludedFromPropagation()
    {
        return m_lExcludedFromPropagation;
    }

    // ------------------------------------------------------------------ automatic mapping

    public void mapColumns()
    {
        mapColumns(DefaultMappingRules.getRules());
    }

    /**
     * Tries every target table against every source table in source order; since targets already
     * mapped are skipped, an earlier source table fills a target before a later one is tried.
     */
    public void mapColumns(IMappingRule[] aRules)
    {
        ITable[] aTargets = getTargetTables();
        ITable[] aSources = getSourceTables();
        for (int t = 0; t < aTargets.length; t++)
        {
            for (int s = 0; s < aSources.length; s++)
            {
                mapColumns(aSources[s], aTargets[t], aRules);
            }
        }
    }

    public void mapColumns(ITable source, ITable target)
    {
        mapColumns(source, target, DefaultMappingRules.getRules());
    }

    public void mapColumns(ITable source, ITable target, IMappingRule[] aRules)
    {
        mapColumns(source.getColumns(), target.getColumns(), aRules);
    }

    public void mapColumns(IColumn[] aSources, IColumn[] aTargets)
    {
        mapColumns(aSources, aTargets, DefaultMappingRules.getRules());
    }

    /**
     * Maps each target column no mapping sets from the first source column a rule accepts; each
     * source column feeds one target.
     */
    public void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules)
    {
        startCompoundUndoable();
        try
        {
            // A resizable copy, since Arrays.asList alone is fixed-size; used sources are removed
            // so each source column feeds at most one target per call.
            List lSources = new ArrayList(Arrays.asList(aSources));
            for (int t = 0; t < aTargets.length; t++)
            {
                IColumn target = aTargets[t];
                // Targets already set by any mapping or excluded from mapping are left alone.
                if (findTargetMapping(target) != null || m_lExcludedFromMapping.contains(target))
                {
                    continue;
                }
                boolean bUnmapped = true;
                // Sources form the outer loop and rules the inner one, so source order outranks
                // rule order: if any rule accepts the first source column, it wins even when a
                // later source would match by a stronger rule.
                for (int s = 0; s < lSources.size() && bUnmapped; s++)
                {
                    IColumn source = (IColumn) lSources.get(s);
                    for (int r = 0; r < aRules.length && bUnmapped; r++)
                    {
                        if (!aRules[r].canMap(source, target))
                        {
                            continue;
                        }
                        // A rule without expression text yields a plain ONETOONE mapping; with
                        // text, a DERIVED mapping whose SQL expression is parsed against the
                        // source column and its table.
                        String sExpression = aRules[r].getExpressionText();
                        if (sExpression == null || sExpression.length() == 0)
                        {
                            addMapping(new IColumn[] { source }, new IColumn[] { target }, MAPPING_ONETOONE, null);
                        }
                        else
                        {
                            ITextExpression expression = getObjectFactory().createNewSQLTextExpression(getID(), m_query);
                            expression.setText(sExpression, new IObject[] { source, source.getTable() });
                            addMapping(new IColumn[] { source }, new IColumn[] { target }, MAPPING_DERIVED, expression);
                        }
                        // Clearing the flag ends both inner loops before the removed source's
                        // index is reused; the next target rescans the remaining sources from the
                        // start.
                        bUnmapped = false;
                        lSources.remove(source);
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    // ------------------------------------------------------------------ propagation

    public void propagateColumnsToSourceTables()
    {
        // Handling 0 treats every table like a work table, so these shorter overloads always
        // create missing columns.
        propagateColumnsToSourceTables(0);
    }

    public void propagateColumnsToSourceTables(int eNonWorkTableHandling)
    {
        propagateColumnsToSourceTables(getSourceTables(), getTargetTables(), eNonWorkTableHandling);
    }

    public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables)
    {
        propagateColumnsToSourceTables(aSourceTables, aTargetTables, 0);
    }

    public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
    {
        startCompoundUndoable();
        try
        {
            for (int s = 0; s < aSourceTables.length; s++)
            {
                for (int t = 0; t < aTargetTables.length; t++)
                {
                    // Each source table receives the columns of every target table; once a column
                    // is copied, a same-named column of a later target finds it by name and is
                    // skipped.
                    propagateColumnsToSourceTable(aSourceTables[s], aTargetTables[t].getColumns(), eNonWorkTableHandling);
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public void propagateColumnsToTargetTables()
    {
        propagateColumnsToTargetTables(0);
    }

    public void propagateColumnsToTargetTables(int eNonWorkTableHandling)
    {
        propagateColumnsToTargetTables(getSourceTables(), getTargetTables(), eNonWorkTableHandling);
    }

    public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables)
    {
        propagateColumnsToTargetTables(aSourceTables, aTargetTables, 0);
    }

    public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
    {
        startCompoundUndoable();
        try
        {
            for (int t = 0; t < aTargetTables.length; t++)
            {
                for (int s = 0; s < aSourceTables.length; s++)
                {
                    // With two source tables sharing a column name, the first one's column is
                    // copied and mapped, and the second is then skipped because the target already
                    // has that name.
                    propagateColumnsToTargetTable(aSourceTables[s].getColumns(), aTargetTables[t], eNonWorkTableHandling);
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable target)
    {
        return propagateColumnsToTargetTable(aSourceColumns, target, 0);
    }

    /**
     * Copies into the target the source columns it lacks, mapped one to one. A target that is not
     * a work table gets this when the handling is 0, only a mapping of its columns when 1, nothing
     * when 2.
     */
    public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable target, int eNonWorkTableHandling)
    {
        // Handling 1 only maps existing columns by the default rules; any other nonzero value does
        // nothing. Both return an empty array, since no column was created.
        if (!(target instanceof IWorkTable) && eNonWorkTableHandling != 0)
        {
            if (eNonWorkTableHandling == 1)
            {
                mapColumns(aSourceColumns, target.getColumns());
            }
            return new IColumn[0];
        }
        return propagate(aSourceColumns, target, true);
    }

    public IColumn[] propagateColumnsToSourceTable(ITable source, IColumn[] aTargetColumns)
    {
        return propagateColumnsToSourceTable(source, aTargetColumns, 0);
    }

    public IColumn[] propagateColumnsToSourceTable(ITable source, IColumn[] aTargetColumns, int eNonWorkTableHandling)
    {
        // The same choice for the source side, with the source table's columns as the mapping
        // sources.
        if (!(source instanceof IWorkTable) && eNonWorkTableHandling != 0)
        {
            if (eNonWorkTableHandling == 1)
            {
                mapColumns(source.getColumns(), aTargetColumns);
            }
            return new IColumn[0];
        }
        return propagate(aTargetColumns, source, false);
    }

    /**
     * bForward true means aColumns are sources and table is the target, so each copy becomes the
     * mapping's target; false reverses the roles. Example: sources {ID, NAME} into a target that
     * has NAME: only ID is copied, mapped ONETOONE to its copy, and the result is that one new
     * column.
     */
    private IColumn[] propagate(IColumn[] aColumns, ITable table, boolean bForward)
    {
        startCompoundUndoable();
        try
        {
            List lNew = new ArrayList();
            for (int i = 0; i < aColumns.length; i++)
            {
                // Columns excluded from propagation, or whose name the table already matches, are
                // neither copied nor mapped.
                if (m_lExcludedFromPropagation.contains(aColumns[i])
                    || table.getColumnWithMatchingName(aColumns[i].getName()) != null)
                {
                    continue;
                }
                // The new column is created under the table's ID and takes the original's
                // attributes before it is added and mapped.
                IColumn column = getObjectFactory().createNewColumn(table.getID());
                aColumns[i].copy(column);
                table.addColumn(column);
                lNew.add(column);
                if (bForward)
                {
                    addMapping(new IColumn[] { aColumns[i] }, new IColumn[] { column }, MAPPING_ONETOONE, null);
                }
                else
                {
                    addMapping(new IColumn[] { column }, new IColumn[] { aColumns[i] }, MAPPING_ONETOONE, null);
                }
            }
            return (IColumn[]) lNew.toArray(new IColumn[lNew.size()]);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public IColumn[] updateMappedColumnsToTargetTable(IColumn[] aSourceColumns, ITable target)
    {
        return updateMapped(aSourceColumns, target, true);
    }

    public IColumn[] updateMappedColumnsToSourceTable(ITable source, IColumn[] aTargetColumns)
    {
        return updateMapped(aTargetColumns, source, false);
    }

    /**
     * Refreshes existing columns instead of creating them: every ONETOONE mapping with exactly one
     * column on each side, whose from-column is listed and whose to-column belongs to the table,
     * has the from-column deep-copied onto the to-column. Returns the columns overwritten.
     */
    private IColumn[] updateMapped(IColumn[] aColumns, ITable table, boolean bForward)
    {
        startCompoundUndoable();
        try
        {
            // Wrapped only to use contains on the given columns.
            List lColumns = Arrays.asList(aColumns);
            List lUpdated = new ArrayList();
            for (int i = 0; i < m_lMappings.size(); i++)
            {
                IMapping mapping = (IMapping) m_lMappings.get(i);
                if (!MAPPING_ONETOONE.equals(mapping.getType()))
                {
                    continue;
                }
                IColumn[] aFrom = bForward ? mapping.getSources() : mapping.getTargets();
                IColumn[] aTo = bForward ? mapping.getTargets() : mapping.getSources();
                if (aFrom.length == 1 && aTo.length == 1 && lColumns.contains(aFrom[0]) && table.containsColumn(aTo[0]))
                {
                    aFrom[0].deepCopy(aTo[0]);
                    lUpdated.add(aTo[0]);
                }
            }
            return (IColumn[]) lUpdated.toArray(new IColumn[lUpdated.size()]);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    // ------------------------------------------------------------------ case statements and subqueries

    public ICaseStatement[] getCaseStatements()
    {
        return (ICaseStatement[]) m_lCaseStatements.toArray(new ICaseStatement[m_lCaseStatements.size()]);
    }

    public List getCaseStatementList()
    {
        return m_lCaseStatements;
    }

    public List getSubqueryList()
    {
        return m_lSubqueries;
    }

    public ISubquery[] getSubqueries()
    {
        return (ISubquery[]) m_lSubqueries.toArray(new ISubquery[m_lSubqueries.size()]);
    }

    /** A new subquery of an expression of the select list, kept with the container's subqueries. */
    public ISubquery createNewSubquery()
    {
        // The subquery shares the parent query's transform model and is tagged with the SUBQUERY
        // role; adding it fires no event, unlike removal.
        ISubquery subquery = getModel().getObjectFactory().createNewSQLSubquery(getID());
        subquery.setTransformModel(m_query.getTransformModel());
        subquery.setRole("SUBQUERY");
        m_lSubqueries.add(subquery);
        return subquery;
    }

    /** Whether mapping the transformation's columns automatically maps these results. */
    public boolean isIncludedInMapping()
    {
        return m_bIncludedInMapping;
    }

    public void setIncludedInMapping(boolean bIncluded)
    {
        m_bIncludedInMapping = bIncluded;
    }

    /** Whether propagating the transformation's columns automatically propagates through these results. */
    public boolean isIncludedInPropagation()
    {
        return m_bIncludedInPropagation;
    }

    public void setIncludedInPropagation(boolean bIncluded)
    {
        m_bIncludedInPropagation = bIncluded;
    }

    public void removeSubqueryFromExpression(ISubquery subquery)
    {
        // An event fires only when the subquery was actually in the list; removing an unknown one
        // changes nothing.
        if (m_lSubqueries.remove(subquery))
        {
            fireModelChangedEvent("SelectResults:SubqueryRemoved", subquery);
        }
    }

    // ------------------------------------------------------------------ code

    /**
     * The select list: each column of the target table, in order, with the expression of its
     * mapping or the source column it is mapped from; a column nothing sets gets a missing value.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean bPassThru) throws CodegenException,
        MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        boolean bQuoting = codeSegment.isQuoting();
        // DISTINCT needs the query to implement ISelectAttributes and to ask for it.
        boolean bDistinct = m_query instanceof ISelectAttributes && ((ISelectAttributes) m_query).useDistinct();
        // The keyword goes on its own line and the column lines are indented until unIndent below.
        codeSegment.addSourceCode("select").addSourceCode(bDistinct ? " distinct" : "").addSourceCode("\n").indent();
        ITable target = m_query == null ? null : m_query.getTargetTable();
        IColumn[] aColumns = target == null ? new IColumn[0] : target.getColumns();
        boolean bFirst = true;
        for (int i = 0; i < aColumns.length; i++)
        {
            IColumn column = aColumns[i];
            IMapping mapping = findTargetMapping(column);
            String sName = column.getColumnName(bQuoting, bPassThru);
            String sValue;
            // The value is chosen in order: a non-ONETOONE mapping with an expression emits the
            // expression text for the current server; otherwise the first source column's full
            // name, any further sources being ignored; otherwise a missing-value literal.
            if (mapping != null && mapping.getExpression() != null && !MAPPING_ONETOONE.equals(mapping.getType()))
            {
                sValue = mapping.getExpression().getText(codeSegment.getCurrentServer(), bQuoting, bPassThru);
            }
            else if (mapping != null && mapping.getSources().length > 0)
            {
                sValue = mapping.getSources()[0].getFullColumnName(bQuoting, bPassThru);
            }
            else
            {
                // Example: an unmapped numeric column AMOUNT emits ". as AMOUNT"; any other type,
                // say a character NOTE, emits "' ' as NOTE".
                sValue = column.getType() == IColumn.TYPE_NUMERIC ? "." : "' '";
            }
            // The separator goes before every column except the first, so there is no trailing
            // comma; a target with no columns yields only the select line and a newline.
            codeSegment.addSourceCode(bFirst ? "" : ",\n").addSourceCode(sValue).addSourceCode(" as ").addSourceCode(sName);
            bFirst = false;
        }
        codeSegment.addSourceCode("\n").unIndent();
        return codeSegment;
    }

    // ------------------------------------------------------------------ state

    public boolean isChanged()
    {
        // Changes to case statements or subqueries are not counted here.
        return super.isChanged() || m_lMappings.isChanged();
    }

    public boolean isComplete()
    {
        return m_lMappings.isComplete();
    }

    public List getReasonsIncomplete()
    {
        return m_lMappings.getReasonsIncomplete();
    }

    public void updateIDs(Map mapIDs)
    {
        // Case statements and subqueries are not given the new IDs here; only the container and
        // its mappings are.
        super.updateIDs(mapIDs);
        for (int i = 0; i < m_lMappings.size(); i++)
        {
            ((IMapping) m_lMappings.get(i)).updateIDs(mapIDs);
        }
    }

    public Map getOMRLoadTemplateMap()
    {
        // No load template, since nothing is loaded here.
        return null;
    }

    /** The query keeps the select results in the repository. */
    public void loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter omr)
    {
    }

    public void saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter omr)
    {
    }

    public void deleteFromOMR(com.ralnoro.etl.models.impl.OMRAdapter omr) throws MdException, RemoteException
    {
        // Deleting still reaches the repository through the mapping list, which owns its mappings.
        m_lMappings.deleteFromOMR(omr);
    }
}
