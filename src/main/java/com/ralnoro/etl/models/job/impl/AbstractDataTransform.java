/*
 * Keeps a transform's sources and targets in two DataObjectsList instances. These tell each data
 * object that the transform consumes or produces it, run the pre/post hooks, and take a leaving
 * table's columns out of the mappings. Mappings and per-table options live in owner lists whose
 * changes post model events, and editing methods wrap their steps between startCompoundUndoable
 * and endCompoundUndoable so one user action undoes as one. Code generation runs
 * super.getGeneratedCode, then genStepSetup (LIBNAMEs of physical sources, then targets, then
 * &SYSLAST), after which subclasses add the step body, often through getOrdinaryMappingCode.
 * Persistence goes through one classifier map whose id is made lazily: saveToOMR writes it with
 * sources, targets and feature maps, and loadFromOMR finds it among the step's transformations
 * before reading them back.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.AbstractPrimaryModelList;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IConditionActionsTemplateJobModel;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the transforms that read data objects (sources) and write data objects (targets),
 * mapping source columns to target columns. It keeps the sources, targets, mappings and per-table
 * options, keeps them in the repository under the transform's classifier map, and generates the
 * pieces of code the transforms share: the LIBNAME statements of the tables, the mapping step
 * (a DATA step, or a PROC SQL query when rows are selected, grouped or ordered) and table deletes.
 * getGeneratedCode writes the step's setup; each transform then adds its own code.
 */
public abstract class AbstractDataTransform extends AbstractTransform implements IDataTransform
{
    /**
     * Type given to mappings of exactly one source and one target column; updateMappedColumns and
     * the source-removal methods act only on mappings of this type.
     */
    public static final String MAPPING_ONETOONE = "ONETOONE";
    /**
     * Type of a mapping with several columns or an expression; getOrdinaryMappingCode evaluates a
     * text expression only for mappings of this type.
     */
    public static final String MAPPING_DERIVED = "DERIVED";

    /**
     * Sources list (DataObjectsList with bSources true); adding registers this transform as the
     * object's consumer and runs the source hooks.
     */
    private ModelList m_lSources;

    /** The sources and targets being added now: hooks an add runs may add the same object, which is then ignored. */
    private final List m_lSourcesBeingAdded = new ArrayList();
    /**
     * Only the indexed addDataTarget consults this list; the unindexed form checks just null and
     * membership.
     */
    private final List m_lTargetsBeingAdded = new ArrayList();
    /**
     * Targets list (DataObjectsList with bSources false); adding registers this transform as the
     * object's producer.
     */
    private ModelList m_lTargets;
    /**
     * Mappings this transform owns; subclasses may return another list from getMappingsList, and
     * the code below chooses between that and this field deliberately.
     */
    private ModelList m_lMappings;
    /**
     * Table option objects, at most one per table and direction as found by findTableOptionObject.
     */
    private ModelList m_lTableOptions;
    /**
     * Plain list kept apart from the sources; it is not a DataObjectsList, so no consumer
     * registration or hooks happen for it.
     */
    private List m_lConnectedSources;
    /**
     * Filled only by loadConditionActionSetTemplatesFromOMR, which clears it first.
     */
    private List m_lConditionActionSetTemplates;
    /**
     * Target columns that mapColumns never maps automatically; saved and loaded as a custom list.
     */
    private List m_lColumnsExcludedFromMapping;
    /**
     * Source columns that mapColumns removes from its candidates before matching.
     */
    private List m_lSourceColumnsExcludedFromMapping;
    /**
     * Null until getClassifierMapId, getClassifierMapObject or loading gives it a value.
     */
    private String m_sClassifierMapId;
    private boolean m_bAppendForce;
    private boolean m_bColMacroVars;
    private boolean m_bGenerateIndexesOnTargetTables;
    private boolean m_bSYSLASTGeneration;
    private boolean m_bExplicitOn;
    /**
     * Source and target row counting default to on; getRuntimeStatisticsEnd reads both flags.
     */
    private boolean m_bCollectSourceRowCounts = true;
    private boolean m_bCollectTargetRowCounts = true;
    private boolean m_bTargetDataAutomaticallyMoved;
    /**
     * When false, getReasonMappingIsNotAllowed refuses any mapping other than one column to one
     * column, and mapColumns skips rules that carry an expression.
     */
    private boolean m_bExpressionsAllowed;
    private boolean m_bIncludedInPropagation = true;
    private boolean m_bIncludedInMapping = true;
    /** Input ports added (addInput) and not deleted: free ports beside the sources' ports. */
    private int m_nAddedInputs;
    /**
     * Empty means follow the job; "YES" or "NO" (any case) override it in
     * isFormatGenerationEnabled.
     */
    private String m_sFormatInformatGeneration;
    private String m_sDBIDirectExec;
    /**
     * A DBMS type id that updateDBMSExecutionType compares with each target's DBMS type id.
     */
    private int m_eDBMSExecutionType;
    private String m_sDBMSExecutionTypeName;

    /**
     * Builds empty lists and defaults; the string options start as empty strings so their getters
     * return non-null values before any load.
     */
    public AbstractDataTransform(String sID, IModel model)
    {
        super(sID, model);
        // The boolean picks source behaviour (consumer, source hooks and events) or target
        // behaviour.
        m_lSources = new DataObjectsList(true);
        m_lTargets = new DataObjectsList(false);
        // Saved as owner of its objects, so the mappings' own records are written with the list;
        // the two strings are the events posted on add and remove.
        m_lMappings = new ModelList(this, new String[] { "DataTransform:MappingAdded", "DataTransform:MappingRemoved" },
            ModelList.SAVE_AS_OWNER_OF_OBJECTS, IMapping.class);
        m_lMappings.setOwnerNotified(true);
        m_lTableOptions = new ModelList(this,
            new String[] { "DataTransform:TableOptionsAdded", "DataTransform:TableOptionsRemoved" },
            ModelList.SAVE_AS_OWNER_OF_OBJECTS, ITransformTableOptions.class);
        m_lConnectedSources = new ArrayList();
        m_lConditionActionSetTemplates = new ArrayList();
        m_lColumnsExcludedFromMapping = new ArrayList();
        m_lSourceColumnsExcludedFromMapping = new ArrayList();
        // SYSLAST generation is on by default, the same default loadFromOMR uses when the option
        // is absent.
        m_bSYSLASTGeneration = true;
        m_bExpressionsAllowed = true;
        m_sFormatInformatGeneration = "";
        m_sDBIDirectExec = "";
        m_sDBMSExecutionTypeName = "";
        // The classifier map gets its id when it is first needed (getClassifierMapObject) or read.
        m_sClassifierMapId = null;
    }

    // ------------------------------------------------------------------ sources and targets

    public IDataObject[] getDataSources()
    {
        // Returns a new array each call; changing it leaves the list untouched.
        return (IDataObject[]) m_lSources.toArray(new IDataObject[m_lSources.size()]);
    }

    public IDataObject[] getDataTargets()
    {
        return (IDataObject[]) m_lTargets.toArray(new IDataObject[m_lTargets.size()]);
    }

    public List getDataSourceList()
    {
        // Returns the live list. Adding through it skips the null, duplicate and in-progress
        // checks of addDataSource, though the list's own hooks still run.
        return m_lSources;
    }

    public List getDataTargetList()
    {
        return m_lTargets;
    }

    public int getDataSourcesCount()
    {
        return m_lSources.size();
    }

    public int getDataTargetsCount()
    {
        return m_lTargets.size();
    }

    public boolean containsInDataSources(IDataObject ds)
    {
        return m_lSources.contains(ds);
    }

    public boolean containsInDataTargets(IDataObject ds)
    {
        return m_lTargets.contains(ds);
    }

    public void addDataSource(IDataObject ds)
    {
        // Appends through the indexed form so every add passes the same guard.
        addDataSource(m_lSources.size(), ds);
    }

    public void addDataSource(int index, IDataObject ds)
    {
        // A null, present or in-progress object is ignored silently. For example, a
        // postAddDataSource hook that adds the same ds again while the first add is running
        // returns here, because ds is still in m_lSourcesBeingAdded.
        if (ds == null || m_lSources.contains(ds) || m_lSourcesBeingAdded.contains(ds))
        {
            return;
        }
        // Marks ds before the list add, which runs the hooks that might re-enter this method.
        m_lSourcesBeingAdded.add(ds);
        try
        {
            m_lSources.add(index, ds);
        }
        finally
        {
            // Cleared in finally so a failing add does not block later adds of the same object.
            m_lSourcesBeingAdded.remove(ds);
        }
    }

    public void removeDataSource(IDataObject ds)
    {
        // The list's removeFrom unregisters the consumer and, unless the model is undoing, strips
        // the table's columns from the mappings.
        m_lSources.remove(ds);
    }

    public void addDataTarget(IDataObject ds)
    {
        // Unlike the indexed form, this checks neither the in-progress list nor goes through it.
        if (ds == null || m_lTargets.contains(ds))
        {
            return;
        }
        m_lTargets.add(ds);
    }

    public void addDataTarget(int index, IDataObject ds)
    {
        // Same guard as addDataSource, using the targets' in-progress list.
        if (ds == null || m_lTargets.contains(ds) || m_lTargetsBeingAdded.contains(ds))
        {
            return;
        }
        m_lTargetsBeingAdded.add(ds);
        try
        {
            m_lTargets.add(index, ds);
        }
        finally
        {
            m_lTargetsBeingAdded.remove(ds);
        }
    }

    public void removeDataTarget(IDataObject ds)
    {
        // The list's removeFrom unregisters the producer and, unless undoing, removes the table's
        // columns from the mappings' targets.
        m_lTargets.remove(ds);
    }

    /** Hook run before a source is removed. */
    protected void preRemoveDataSource(IDataObject source)
    {
    }

    /** Hook run before a source is added. */
    protected void preAddDataSource(IDataObject source)
    {
    }

    /** Hook run before a target is added. */
    protected void preAddDataTarget(IDataObject target)
    {
    }

    /** Hook run after a target is removed. */
    protected void postRemoveDataTarget(IDataObject target)
    {
    }

    /** Hook run after a source is removed. */
    protected void postRemoveDataSource(IDataObject source)
    {
    }

    /** Hook run after a source is added. */
    protected void postAddDataSource(IDataObject source)
    {
    }

    /** Hook run before a target is removed. */
    protected void preRemoveDataTarget(IDataObject target)
    {
    }

    /** Hook run after a target is added. */
    protected void postAddDataTarget(IDataObject target)
    {
    }

    /** The sources that are tables (a subclass may stand in other tables, such as a subquery's alias table). */
    public ITable[] getSourceTables()
    {
        // Keeps the sources' order; data objects that are not tables are skipped.
        List lTables = new ArrayList();
        for (int i = 0; i < m_lSources.size(); i++)
        {
            if (m_lSources.get(i) instanceof ITable)
            {
                lTables.add(m_lSources.get(i));
            }
        }
        return (ITable[]) lTables.toArray(new ITable[lTables.size()]);
    }

    /** The targets mapped to: the target tables, then the other tables among the targets (external files). */
    private ITable[] getMappingTargetTables()
    {
        // Starts with the physical targets, then appends the other tables among the targets in
        // list order. For example, targets [file F, physical T] give [T, F].
        List lTables = new ArrayList(Arrays.asList(getTargetTables()));
        for (int i = 0; i < m_lTargets.size(); i++)
        {
            if (m_lTargets.get(i) instanceof ITable && !lTables.contains(m_lTargets.get(i)))
            {
                lTables.add(m_lTargets.get(i));
            }
        }
        return (ITable[]) lTables.toArray(new ITable[lTables.size()]);
    }

    /** The targets that are tables. */
    public IPhysicalTable[] getTargetTables()
    {
        // Only IPhysicalTable targets, in list order; other tables such as external files are left
        // out here.
        return tablesOf(m_lTargets);
    }

    /**
     * Filters a list to its IPhysicalTable members, keeping their order.
     */
    private static IPhysicalTable[] tablesOf(List lObjects)
    {
        List lTables = new ArrayList();
        for (int i = 0; i < lObjects.size(); i++)
        {
            if (lObjects.get(i) instanceof IPhysicalTable)
            {
                lTables.add(lObjects.get(i));
            }
        }
        return (IPhysicalTable[]) lTables.toArray(new IPhysicalTable[lTables.size()]);
    }

    public int getTargetTableIndex(ITable table)
    {
        // Index in the whole targets list, non-table objects included; -1 when absent.
        return m_lTargets.indexOf(table);
    }

    public List getConnectedSources()
    {
        return m_lConnectedSources;
    }

    public int getConnectedSourcesCount()
    {
        return m_lConnectedSources.size();
    }

    public void addConnectedSource(IDataObject src)
    {
        // Duplicates are ignored, and the event is posted only when the list changed.
        if (!m_lConnectedSources.contains(src))
        {
            m_lConnectedSources.add(src);
            fireModelChangedEvent("DataTransform:ConnectedSourceAdded", src);
        }
    }

    public void removeConnectedSource(IDataObject src)
    {
        // The event fires only when remove found the object.
        if (m_lConnectedSources.remove(src))
        {
            fireModelChangedEvent("DataTransform:ConnectedSourceRemoved", src);
        }
    }

    /** Adds a new work table as the transform's target. */
    public IWorkTable addNewWorkTable()
    {
        // The factory makes the table for this transform's id; addDataTarget then registers this
        // transform as its producer.
        IWorkTable table = getObjectFactory().createNewWorkTable(getID());
        addDataTarget(table);
        return table;
    }

    public boolean isDataSourcesAllowed()
    {
        return true;
    }

    public boolean isDataTargetsAllowed()
    {
        return true;
    }

    public boolean isAddInputAvailable()
    {
        return isDataSourcesAllowed();
    }

    public boolean isAddOutputAvailable()
    {
        return isDataTargetsAllowed();
    }

    public boolean isAddWorkTableAvailable()
    {
        // A new work table is offered only while the transform has no targets at all.
        return isDataTargetsAllowed() && m_lTargets.isEmpty();
    }

    public boolean isDeleteInputAvailable()
    {
        // True while either a free port or a source's port remains to delete.
        return m_nAddedInputs > 0 || !m_lSources.isEmpty();
    }

    public boolean isDeleteOutputAvailable()
    {
        return !m_lTargets.isEmpty();
    }

    /** Adds an input port to connect a further source to (posts INPUT_ADDED, as IDataTransform asks). */
    public void addInput()
    {
        // Adds only a free port: no source is added, and sources remain the other ports.
        m_nAddedInputs++;
        fireModelChangedEvent(INPUT_ADDED, null);
    }

    public void addOutput()
    {
        addNewWorkTable();
    }

    /** Deletes an added input port, else the last source's port with the source (posts INPUT_REMOVED); undoable. */
    public void deleteInput()
    {
        // Free ports are deleted before source ports. For example, with 2 free ports and 3
        // sources, the first two calls lower the counter and the third removes the last source.
        // The flag is captured before the change so the undoable records which kind was deleted.
        boolean bFree = m_nAddedInputs > 0;
        // Groups the source removal and the port edit into one undo step.
        startCompoundUndoable();
        try
        {
            if (bFree)
                m_nAddedInputs--;
            else
                removeDataSource((IDataObject) m_lSources.get(m_lSources.size() - 1));
            fireModelChangedEvent(INPUT_REMOVED, null);
            // The undoable restores the free-port count on undo; a removed source comes back
            // through its list's own undo.
            undoableEditHappened(new DeletePortUndoable(true, bFree));
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Deletes the last target's port with the target (posts OUTPUT_REMOVED); undoable. */
    public void deleteOutput()
    {
        startCompoundUndoable();
        try
        {
            // Requires a non-empty targets list, as isDeleteOutputAvailable reports.
            removeDataTarget((IDataObject) m_lTargets.get(m_lTargets.size() - 1));
            fireModelChangedEvent(OUTPUT_REMOVED, null);
            undoableEditHappened(new DeletePortUndoable(false, false));
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public void replaceSourceTable(ITable oldTable, ITable newTable, Integer[] tableIndexes)
    {
        // Pairs the tables' columns by name; the table indexes are dropped by the overload below.
        replaceSourceTable(oldTable, newTable, buildColumnMap(oldTable, newTable), tableIndexes);
    }

    public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnMapping, Integer[] tableIndexes)
    {
        // This overload ignores tableIndexes and uses the map-only form.
        replaceSourceTable(oldTable, newTable, columnMapping);
    }

    /** Puts the new table in the old one's place among the sources, its columns in the mappings. */
    public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnMapping)
    {
        startCompoundUndoable();
        try
        {
            // before the old table goes, as its going takes its columns out of the mappings
            replaceSourceMappings(oldTable, newTable, columnMapping);
            // The old table's position, so the new table takes the same slot.
            int index = m_lSources.indexOf(oldTable);
            if (index >= 0)
            {
                removeDataSource(oldTable);
                // A null new table just removes the old one.
                if (newTable != null)
                {
                    // Math.min keeps the index within the shrunk list. For example, if the old
                    // table was the last of 3 sources at index 2, the list now has 2 entries and
                    // the new table is appended at 2.
                    addDataSource(Math.min(index, m_lSources.size()), newTable);
                }
            }
            // The old table's source options move to the new physical table, or are dropped.
            replaceSourceTableOptions(oldTable, newTable, columnMapping);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public void replaceTargetTable(ITable oldTable, ITable newTable, Integer[] tableIndexes)
    {
        replaceTargetTable(oldTable, newTable, buildColumnMap(oldTable, newTable), tableIndexes);
    }

    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnMapping, Integer[] tableIndexes)
    {
        replaceTargetTable(oldTable, newTable, columnMapping);
    }

    /** Puts the new table in the old one's place among the targets, its columns in the mappings. */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnMapping)
    {
        startCompoundUndoable();
        try
        {
            // before the old table goes, as its going takes its columns out of the mappings
            replaceTargetMappings(oldTable, newTable, columnMapping);
            int index = m_lTargets.indexOf(oldTable);
            if (index >= 0)
            {
                removeDataTarget(oldTable);
                // Adds straight to the list rather than through addDataTarget, so the membership
                // check is done here and the in-progress list is not used.
                if (newTable != null && !m_lTargets.contains(newTable))
                {
                    m_lTargets.add(Math.min(index, m_lTargets.size()), newTable);
                }
            }
            // Moves or drops the old table's options as a target, as for sources.
            replaceTargetTableOptions(oldTable, newTable, columnMapping);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Pairs the columns of two tables by name (old column to new column). */
    protected Map buildColumnMap(ITable oldTable, ITable newTable)
    {
        // Returns an empty map when either table is null; the replace methods then move no mapping
        // but still strip the old table's columns.
        Map map = new HashMap();
        if (oldTable == null || newTable == null)
        {
            return map;
        }
        IColumn[] aOld = oldTable.getColumns();
        for (int i = 0; i < aOld.length; i++)
        {
            // Old columns without a same-named new column are left out of the map, so their
            // mappings lose them when the old table is removed from the mappings.
            IColumn newColumn = newTable.getColumnWithMatchingName(aOld[i].getName());
            if (newColumn != null)
            {
                map.put(aOld[i], newColumn);
            }
        }
        return map;
    }

    public void replaceSourceColumns(IColumn[] aOld, IColumn[] aNew)
    {
        // Pairs aOld and aNew by position; an old column past the end of aNew is replaced by null.
        // For example, aOld {a, b} and aNew {x} give a→x and b→null.
        for (int i = 0; i < m_lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(i);
            for (int j = 0; j < aOld.length; j++)
            {
                if (mapping.containsInSources(aOld[j]))
                {
                    // Each mapping reading the old column gets the new one in its place.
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
                    // Same positional pairing for the columns the mappings set.
                    mapping.replaceTargetColumn(aOld[j], j < aNew.length ? aNew[j] : null);
                }
            }
        }
    }

    /** Moves the mappings from the old table's columns to the new table's columns. */
    protected void replaceSourceMappings(ITable oldTable, ITable newTable, Map columnsMap)
    {
        // With no map nothing happens here, and the old table's columns leave the mappings only
        // when the table itself is removed (outside an undo).
        if (columnsMap == null)
        {
            return;
        }
        for (Iterator it = columnsMap.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            replaceSourceColumns(new IColumn[] { (IColumn) entry.getKey() }, new IColumn[] { (IColumn) entry.getValue() });
        }
        if (oldTable != null)
        {
            // Whatever old-table columns were not replaced leave the mappings now, and one-to-one
            // mappings left without sources are dropped.
            removeSourceTableFromMappings(oldTable);
        }
    }

    protected void replaceTargetMappings(ITable oldTable, ITable newTable, Map columnsMap)
    {
        if (columnsMap == null)
        {
            return;
        }
        for (Iterator it = columnsMap.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            replaceTargetColumns(new IColumn[] { (IColumn) entry.getKey() }, new IColumn[] { (IColumn) entry.getValue() });
        }
        if (oldTable != null)
        {
            // Old-table columns not in the map leave the mappings, and a mapping that lost all its
            // targets to this table is dropped.
            removeTargetTableFromMappings(oldTable);
        }
    }

    // ------------------------------------------------------------------ table options

    public ITransformTableOptions[] getTableOptionObjects()
    {
        // Returns an array snapshot of the options list.
        return (ITransformTableOptions[]) m_lTableOptions.toArray(new ITransformTableOptions[m_lTableOptions.size()]);
    }

    public boolean hasTableOptionObject(IPhysicalTable table, boolean isSource)
    {
        return findTableOptionObject(table, isSource) != null;
    }

    /**
     * Compares the table by identity plus the direction, so one table can have two option objects:
     * one as a source and one as a target.
     */
    private ITransformTableOptions findTableOptionObject(IPhysicalTable table, boolean isSource)
    {
        for (int i = 0; i < m_lTableOptions.size(); i++)
        {
            ITransformTableOptions options = (ITransformTableOptions) m_lTableOptions.get(i);
            if (options.getOptionTable() == table && options.isAccessTypeInput() == isSource)
            {
                return options;
            }
        }
        return null;
    }

    /** The options of a table as a source or a target of this transform, created when missing. */
    public ITransformTableOptions getTableOptionObject(IPhysicalTable table, boolean isSource)
    {
        // Creates and adds options on first request; a null table yields null and creates nothing.
        ITransformTableOptions options = findTableOptionObject(table, isSource);
        if (options == null && table != null)
        {
            options = createTransformTableOption(table, isSource);
            addTransformTableOption(options);
        }
        return options;
    }

    /** The options of the table and direction among the given ones, created and added when missing. */
    public ITransformTableOptions getTableOptionObject(IPhysicalTable table, boolean isSource, ITransformTableOptions[] aOptions)
    {
        // Searches the given array first by identity and direction (a null array is allowed), then
        // falls back to the transform's own list.
        for (int i = 0; aOptions != null && i < aOptions.length; i++)
        {
            if (aOptions[i].getOptionTable() == table && aOptions[i].isAccessTypeInput() == isSource)
            {
                return aOptions[i];
            }
        }
        return getTableOptionObject(table, isSource);
    }

    protected ITransformTableOptions createTransformTableOption(IPhysicalTable table, boolean isSource)
    {
        // New options get a fresh id and the owner before being added, so
        // postAddTransformTableOption sees a complete object.
        ITransformTableOptions options = new BaseTransformTableOptions(createIDForNewObject(), getModel());
        options.setOptionTable(table);
        options.setAccessTypeInput(isSource);
        options.setOwner(this);
        return options;
    }

    public void addTransformTableOption(ITransformTableOptions options)
    {
        // Duplicates and null are ignored; the hook runs after the add.
        if (options != null && !m_lTableOptions.contains(options))
        {
            m_lTableOptions.add(options);
            postAddTransformTableOption(options.getOptionTable(), options.isAccessTypeInput());
        }
    }

    public void removeTransformTableOption(ITransformTableOptions options)
    {
        if (options != null && m_lTableOptions.contains(options))
        {
            // The hook runs while the options are still in the list.
            preRemoveTransformTableOptions(options.getOptionTable(), options.isAccessTypeInput());
            m_lTableOptions.remove(options);
        }
    }

    /** Hook run after the options of a table are added. */
    protected void postAddTransformTableOption(IDataObject table, boolean isSource)
    {
    }

    /** Hook run before the options of a table are removed. */
    protected void preRemoveTransformTableOptions(IDataObject table, boolean isSource)
    {
    }

    protected void replaceSourceTableOptions(ITable oldTable, ITable newTable, Map columnsMap)
    {
        // The column map is unused in the base; both directions go through replaceTableOptions.
        replaceTableOptions(oldTable, newTable, true);
    }

    protected void replaceTargetTableOptions(ITable oldTable, ITable newTable, Map columnsMap)
    {
        replaceTableOptions(oldTable, newTable, false);
    }

    private void replaceTableOptions(ITable oldTable, ITable newTable, boolean isSource)
    {
        // Options exist only for physical tables, so a non-physical old table has none to move.
        if (!(oldTable instanceof IPhysicalTable))
        {
            return;
        }
        ITransformTableOptions options = findTableOptionObject((IPhysicalTable) oldTable, isSource);
        if (options == null)
        {
            return;
        }
        if (newTable instanceof IPhysicalTable)
        {
            // The same options object is retargeted, keeping its settings.
            options.setOptionTable((IPhysicalTable) newTable);
        }
        else
        {
            // When the new table is not physical (or is null), its options have nowhere to go and
            // are removed.
            removeTransformTableOption(options);
        }
    }

    // ------------------------------------------------------------------ mappings

    /** The mappings of the transform's mapping list (a transform keeping them elsewhere gives its own list). */
    public IMapping[] getMappings()
    {
        // Reads getMappingsList so a subclass's own mapping list is what callers get.
        List lMappings = getMappingsList();
        return (IMapping[]) lMappings.toArray(new IMapping[lMappings.size()]);
    }

    public List getMappingsList()
    {
        return m_lMappings;
    }

    /** Adds at the end, through the indexed form that transforms override. */
    public void addMapping(IMapping mapping)
    {
        // Appends through the indexed form, which subclasses override.
        addMapping(m_lMappings.size(), mapping);
    }

    public void addMapping(int index, IMapping mapping)
    {
        // Null and duplicates are ignored; the index must lie between 0 and the list size.
        if (mapping != null && !m_lMappings.contains(mapping))
        {
            m_lMappings.add(index, mapping);
        }
    }

    /** Creates and adds a mapping of the given columns. */
    public IMapping addMapping(IColumn[] aSources, IColumn[] aTargets, String sType, IExpression expression)
    {
        // Creating, filling and adding the mapping undo as one edit.
        startCompoundUndoable();
        try
        {
            IMapping mapping = createNewMapping();
            for (int i = 0; aSources != null && i < aSources.length; i++)
            {
                mapping.addSource(aSources[i]);
            }
            for (int i = 0; aTargets != null && i < aTargets.length; i++)
            {
                mapping.addTarget(aTargets[i]);
            }
            // A null type or expression leaves the new mapping's own defaults in place.
            if (sType != null)
            {
                mapping.setType(sType);
            }
            if (expression != null)
            {
                mapping.setExpression(expression);
            }
            addMapping(mapping);
            return mapping;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Adds a one-to-one mapping, or a derived one when it maps several columns. */
    public IMapping addMapping(IColumn[] aSources, IColumn[] aTargets)
    {
        // {a} to {x} gives ONETOONE; {a, b} to {x} gives DERIVED. Both arrays must be non-null.
        String sType = (aSources.length == 1 && aTargets.length == 1) ? MAPPING_ONETOONE : MAPPING_DERIVED;
        return addMapping(aSources, aTargets, sType, null);
    }

    /** A mapping needs at least one target, none of which another mapping sets already. */
    public boolean isMappingAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        return getReasonMappingIsNotAllowed(aSources, aTargets) == null;
    }

    public String getReasonMappingIsNotAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        // Checks run in order: no target, then expressions not allowed, then a target already
        // mapped. The first failing check decides the message.
        if (aTargets == null || aTargets.length == 0)
        {
            return RB.getStringResource("AbstractDataTransform.ReasonNotAllowed.NoTarget.txt");
        }
        // A null source array counts as not one-to-one, so it is refused as well when expressions
        // are off.
        if ((aSources == null || aSources.length != 1 || aTargets.length != 1) && !areExpressionsAllowed())
        {
            return RB.getStringResource("AbstractDataTransform.ReasonNotAllowed.NoExpressions.txt");
        }
        for (int i = 0; i < aTargets.length; i++)
        {
            // Uses findTargetMapping, so a column set by a special mapping also blocks the new
            // mapping.
            if (findTargetMapping(aTargets[i]) != null)
            {
                return RB.getStringResource("AbstractDataTransform.ReasonNotAllowed.MappingAlreadyExists.txt");
            }
        }
        return null;
    }

    /**
     * Propagates to the targets; a target that is not a work table gets the propagation when the
     * handling is 0, only a mapping of its existing columns when 1, nothing when 2.
     */
    public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
    {
        startCompoundUndoable();
        try
        {
            // Work tables always get the full propagation; a non-work table gets it under handling
            // 0, a name mapping under 1, and nothing under any other value.
            for (int t = 0; t < aTargetTables.length; t++)
            {
                for (int s = 0; s < aSourceTables.length; s++)
                {
                    if (aTargetTables[t] instanceof IWorkTable || eNonWorkTableHandling == 0)
                    {
                        // With several sources, a later source's column whose name an earlier
                        // source already added is skipped by propagateColumnsImpl.
                        propagateColumnsToTargetTable(aSourceTables[s].getColumns(), aTargetTables[t]);
                    }
                    else if (eNonWorkTableHandling == 1)
                    {
                        mapColumns(aSourceTables[s], aTargetTables[t]);
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Propagates to the sources, a source that is not a work table handled as for the targets. */
    public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
    {
        startCompoundUndoable();
        try
        {
            // The mirror of the method above, copying target columns back into the sources.
            for (int s = 0; s < aSourceTables.length; s++)
            {
                for (int t = 0; t < aTargetTables.length; t++)
                {
                    if (aSourceTables[s] instanceof IWorkTable || eNonWorkTableHandling == 0)
                    {
                        propagateColumnsToSourceTable(aSourceTables[s], aTargetTables[t].getColumns());
                    }
                    else if (eNonWorkTableHandling == 1)
                    {
                        mapColumns(aSourceTables[s], aTargetTables[t]);
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Copies the columns of the sources that the targets lack into the targets, mapped one to one. */
    public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables)
    {
        startCompoundUndoable();
        try
        {
            for (int t = 0; t < aTargetTables.length; t++)
            {
                for (int s = 0; s < aSourceTables.length; s++)
                {
                    // Propagation without handling: every target gets every source's missing
                    // columns.
                    propagateColumnsToTargetTable(aSourceTables[s].getColumns(), aTargetTables[t]);
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Copies the columns of the targets that the sources lack into the sources, mapped one to one. */
    public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables)
    {
        startCompoundUndoable();
        try
        {
            for (int s = 0; s < aSourceTables.length; s++)
            {
                for (int t = 0; t < aTargetTables.length; t++)
                {
                    propagateColumnsToSourceTable(aSourceTables[s], aTargetTables[t].getColumns());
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
        // A fresh empty exclusion list, so every column may be copied.
        return propagateColumnsImpl(aSourceColumns, target, new ArrayList(), true);
    }

    public IColumn[] propagateColumnsToSourceTable(ITable source, IColumn[] aTargetColumns)
    {
        return propagateColumnsImpl(aTargetColumns, source, new ArrayList(), false);
    }

    /**
     * Each column whose name the table lacks is copied into it and mapped one to one (from the
     * copied column when going forward, to it when going back); the new columns are returned.
     * Transforms that map otherwise (several sources into one column) give their own.
     */
    protected IColumn[] propagateColumnsImpl(IColumn[] aColumns, ITable table, List lExcludedColumns, boolean bForward)
    {
        startCompoundUndoable();
        try
        {
            List lNew = new ArrayList();
            for (int i = 0; i < aColumns.length; i++)
            {
                // Skips excluded columns and names the table already has. For example, a table
                // holding NAME, given NAME and AGE, gets only AGE copied and mapped.
                if (lExcludedColumns.contains(aColumns[i]) || table.getColumnWithMatchingName(aColumns[i].getName()) != null)
                {
                    continue;
                }
                // The factory makes the column for the receiving table's id, the attributes are
                // copied in, and the column is added before its mapping.
                IColumn column = getObjectFactory().createNewColumn(table.getID());
                aColumns[i].copy(column);
                table.addColumn(column);
                lNew.add(column);
                if (bForward)
                {
                    // Going forward, the given column is the source; going back it is the target,
                    // so the mapping always reads from the source side.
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
        return updateMappedColumns(aSourceColumns, target, true);
    }

    public IColumn[] updateMappedColumnsToSourceTable(ITable source, IColumn[] aTargetColumns)
    {
        return updateMappedColumns(aTargetColumns, source, false);
    }

    /**
     * Copies the attributes of the given columns into the columns of the table they are mapped one
     * to one with; the updated columns are returned.
     */
    private IColumn[] updateMappedColumns(IColumn[] aColumns, ITable table, boolean bForward)
    {
        startCompoundUndoable();
        try
        {
            // The given columns as a list, used for membership tests.
            List lColumns = Arrays.asList(aColumns);
            List lUpdated = new ArrayList();
            for (int i = 0; i < m_lMappings.size(); i++)
            {
                IMapping mapping = (IMapping) m_lMappings.get(i);
                // Only one-to-one mappings carry attributes across; derived mappings are skipped.
                if (!MAPPING_ONETOONE.equals(mapping.getType()))
                {
                    continue;
                }
                IColumn[] aFrom = bForward ? mapping.getSources() : mapping.getTargets();
                IColumn[] aTo = bForward ? mapping.getTargets() : mapping.getSources();
                // The other side must hold exactly one column that belongs to the given table; the
                // given column's attributes are then deep-copied onto it.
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

    public void removeMapping(IMapping mapping)
    {
        // Removal posts MappingRemoved through the mappings list.
        m_lMappings.remove(mapping);
    }

    public boolean containsMapping(IMapping mapping)
    {
        return m_lMappings.contains(mapping);
    }

    /** A new mapping owned by this transform (not added yet). */
    protected IMapping createNewMapping()
    {
        // Not added yet; addMapping adds it after its columns are set.
        return getObjectFactory().createNewMapping(getID());
    }

    protected boolean areExpressionsAllowed()
    {
        return m_bExpressionsAllowed;
    }

    public void setExpressionsAllowed(boolean bAllowed)
    {
        m_bExpressionsAllowed = bAllowed;
    }

    /** The mappings of the ordinary kinds (one to one, derived). */
    public IMapping[] getOrdinaryMappings()
    {
        // isOrdinary belongs to the mapping; this list and getSpecialMappings split the mapping
        // list between them.
        List lOrdinary = new ArrayList();
        List lMappings = getMappingsList();
        for (int i = 0; i < lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) lMappings.get(i);
            if (mapping.isOrdinary())
            {
                lOrdinary.add(mapping);
            }
        }
        return (IMapping[]) lOrdinary.toArray(new IMapping[lOrdinary.size()]);
    }

    /** The mappings of the special kinds. */
    public IMapping[] getSpecialMappings()
    {
        List lSpecial = new ArrayList();
        List lMappings = getMappingsList();
        for (int i = 0; i < lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) lMappings.get(i);
            if (!mapping.isOrdinary())
            {
                lSpecial.add(mapping);
            }
        }
        return (IMapping[]) lSpecial.toArray(new IMapping[lSpecial.size()]);
    }

    /** The ordinary mapping that sets the target column; null when none does. */
    public IMapping getOrdinaryMappingsForTargetColumn(IColumn column)
    {
        // The first ordinary mapping setting the column wins.
        IMapping[] aMappings = getOrdinaryMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            if (aMappings[i].containsInTargets(column))
            {
                return aMappings[i];
            }
        }
        return null;
    }

    /** The mapping that sets the target column; null when none does. */
    public IMapping findTargetMapping(IColumn column)
    {
        // Any mapping, special ones included; the first match is returned.
        List lMappings = getMappingsList();
        for (int i = 0; i < lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) lMappings.get(i);
            if (mapping.containsInTargets(column))
            {
                return mapping;
            }
        }
        return null;
    }

    /** The target columns an ordinary mapping sets, less the excluded ones. */
    public IColumn[] getOrdinaryMappedTargetColumns(IColumn[] aExcluded)
    {
        // A null exclusion array means none; Arrays.asList gives a fixed-size view that is only
        // read.
        List lExcluded = aExcluded == null ? new ArrayList() : Arrays.asList(aExcluded);
        List lColumns = new ArrayList();
        // Only physical target tables are scanned, table by table, then column by column.
        IPhysicalTable[] aTargets = getTargetTables();
        for (int t = 0; t < aTargets.length; t++)
        {
            IColumn[] aColumns = aTargets[t].getColumns();
            for (int i = 0; i < aColumns.length; i++)
            {
                if (!lExcluded.contains(aColumns[i]) && getOrdinaryMappingsForTargetColumn(aColumns[i]) != null)
                {
                    lColumns.add(aColumns[i]);
                }
            }
        }
        return (IColumn[]) lColumns.toArray(new IColumn[lColumns.size()]);
    }

    /** The source columns an ordinary mapping reads, less the excluded ones. */
    public IColumn[] getOrdinaryMappedSourceColumns(IColumn[] aExcluded)
    {
        List lExcluded = aExcluded == null ? new ArrayList() : Arrays.asList(aExcluded);
        List lColumns = new ArrayList();
        IMapping[] aMappings = getOrdinaryMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            IColumn[] aSources = aMappings[i].getSources();
            for (int j = 0; j < aSources.length; j++)
            {
                // A column read by several mappings appears once.
                if (!lExcluded.contains(aSources[j]) && !lColumns.contains(aSources[j]))
                {
                    lColumns.add(aSources[j]);
                }
            }
        }
        return (IColumn[]) lColumns.toArray(new IColumn[lColumns.size()]);
    }

    /** The target columns no mapping sets, less the excluded ones. */
    public IColumn[] getOrdinaryUnmappedTargetColumns(IColumn[] aExcluded)
    {
        List lExcluded = aExcluded == null ? new ArrayList() : Arrays.asList(aExcluded);
        List lColumns = new ArrayList();
        IPhysicalTable[] aTargets = getTargetTables();
        for (int t = 0; t < aTargets.length; t++)
        {
            IColumn[] aColumns = aTargets[t].getColumns();
            for (int i = 0; i < aColumns.length; i++)
            {
                // Uses findTargetMapping, so a column set only by a special mapping counts as
                // mapped here, unlike in getOrdinaryMappedTargetColumns.
                if (!lExcluded.contains(aColumns[i]) && findTargetMapping(aColumns[i]) == null)
                {
                    lColumns.add(aColumns[i]);
                }
            }
        }
        return (IColumn[]) lColumns.toArray(new IColumn[lColumns.size()]);
    }

    /** Takes the column out of the mappings that read it; a one-to-one mapping left without sources goes. */
    public void removeSourceColumnFromMappings(IColumn column)
    {
        // Iterates an array snapshot so removing a mapping does not disturb the loop.
        IMapping[] aMappings = getMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            if (aMappings[i].containsInSources(column))
            {
                aMappings[i].removeSource(column);
                // A derived mapping stays even without sources, as its expression still sets the
                // target.
                if (aMappings[i].getSources().length == 0 && MAPPING_ONETOONE.equals(aMappings[i].getType()))
                {
                    removeMapping(aMappings[i]);
                }
            }
        }
    }

    /** Takes the column out of the mappings that set it; a mapping left without targets goes. */
    public void removeTargetColumnFromMappings(IColumn column)
    {
        IMapping[] aMappings = getMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            if (aMappings[i].containsInTargets(column))
            {
                aMappings[i].removeTarget(column);
                // A mapping of any type without targets is dropped.
                if (aMappings[i].getTargets().length == 0)
                {
                    removeMapping(aMappings[i]);
                }
            }
        }
    }

    public void removeSourceTableFromMappings(ITable table)
    {
        // Snapshot of the mappings, since some may be removed inside the loop.
        IMapping[] aMappings = getMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            // Sources are read before removing, so removals inside the inner loop do not shift it.
            IColumn[] aSources = aMappings[i].getSources();
            for (int j = 0; j < aSources.length; j++)
            {
                if (aSources[j].getTable() == table)
                {
                    aMappings[i].removeSource(aSources[j]);
                }
            }
            // As for single columns, only a one-to-one mapping left without sources is removed.
            if (aMappings[i].getSources().length == 0 && MAPPING_ONETOONE.equals(aMappings[i].getType()))
            {
                removeMapping(aMappings[i]);
            }
        }
    }

    public void removeTargetTableFromMappings(ITable table)
    {
        IMapping[] aMappings = getMappings();
        for (int i = 0; i < aMappings.length; i++)
        {
            IColumn[] aTargets = aMappings[i].getTargets();
            // Records whether this table took targets away, which the removal test below relies
            // on.
            boolean bLost = false;
            for (int j = 0; j < aTargets.length; j++)
            {
                if (aTargets[j].getTable() == table)
                {
                    aMappings[i].removeTarget(aTargets[j]);
                    bLost = true;
                }
            }
            // only a mapping left without targets by this table goes (a lookup's mapping has none of its own)
            if (bLost && aMappings[i].getTargets().length == 0)
            {
                removeMapping(aMappings[i]);
            }
        }
    }

    public List getListOfColumnsExcludedFromMapping()
    {
        return m_lColumnsExcludedFromMapping;
    }

    public List getSourceColumnsExcludedFromMapping()
    {
        return m_lSourceColumnsExcludedFromMapping;
    }

    /** Maps the columns of the sources to the columns of the targets with the same names. */
    public void mapColumns()
    {
        // Target tables here include non-physical ones such as external files; each target is
        // matched against every source in order.
        ITable[] aSources = getSourceTables();
        ITable[] aTargets = getMappingTargetTables();
        for (int t = 0; t < aTargets.length; t++)
        {
            for (int s = 0; s < aSources.length; s++)
            {
                mapColumns(aSources[s], aTargets[t]);
            }
        }
    }

    /** Maps the columns of the sources to the columns of the targets by the rules. */
    public void mapColumns(IMappingRule[] aRules)
    {
        ITable[] aSources = getSourceTables();
        ITable[] aTargets = getMappingTargetTables();
        for (int t = 0; t < aTargets.length; t++)
        {
            for (int s = 0; s < aSources.length; s++)
            {
                mapColumns(aSources[s], aTargets[t], aRules);
            }
        }
    }

    /** Maps the columns of the source to the columns of the target by the default rules. */
    public void mapColumns(ITable source, ITable target)
    {
        // Uses the default rule set.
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
     * Maps each target column no mapping sets yet from the first source column a rule accepts,
     * one to one or through the rule's expression; each source column feeds one target.
     */
    public void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules)
    {
        startCompoundUndoable();
        try
        {
            // Copies the columns so excluded sources can be removed without touching the caller's
            // array; mapped sources are taken out later too.
            List lSources = new ArrayList(Arrays.asList(aSources));
            lSources.removeAll(m_lSourceColumnsExcludedFromMapping);
            for (int t = 0; t < aTargets.length; t++)
            {
                IColumn target = aTargets[t];
                // Targets already set by a mapping, or excluded from mapping, are left alone.
                if (findTargetMapping(target) != null || m_lColumnsExcludedFromMapping.contains(target))
                {
                    continue;
                }
                boolean bUnmapped = true;
                // The loop stops as soon as the target gets a mapping.
                for (int s = 0; s < lSources.size() && bUnmapped; s++)
                {
                    IColumn source = (IColumn) lSources.get(s);
                    // A source failing the allowed test (for example, when another mapping was
                    // added for the target meanwhile) is passed over.
                    if (!isMappingAllowed(new IColumn[] { source }, new IColumn[] { target }))
                    {
                        continue;
                    }
                    // Rules are tried in order for each source; the first rule that accepts the
                    // pair and yields a mapping wins.
                    for (int r = 0; r < aRules.length && bUnmapped; r++)
                    {
                        if (!aRules[r].canMap(source, target))
                        {
                            continue;
                        }
                        String sExpression = aRules[r].getExpressionText();
                        // A rule with no expression text yields a one-to-one mapping.
                        if (sExpression == null || sExpression.length() == 0)
                        {
                            addMapping(new IColumn[] { source }, new IColumn[] { target }, MAPPING_ONETOONE, null);
                        }
                        else if (areExpressionsAllowed())
                        {
                            ITextExpression expression = getObjectFactory().createNewTextExpression(getID());
                            // The rule's text is set with the source column and its table as the
                            // objects it may name.
                            expression.setText(sExpression, new IObject[] { source, source.getTable() });
                            addMapping(new IColumn[] { source }, new IColumn[] { target }, MAPPING_DERIVED, expression);
                        }
                        else
                        {
                            // A rule with an expression is skipped when expressions are off, and
                            // the next rule is tried.
                            continue;
                        }
                        bUnmapped = false;
                        // The source leaves the candidates so it feeds no other target; the shift
                        // in indexes does not matter because bUnmapped now ends the loop.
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

    public boolean isIncludedInPropagation()
    {
        return m_bIncludedInPropagation;
    }

    /** Whether propagating the job's columns goes through this transform. */
    public void setIncludedInPropagation(boolean bIncluded)
    {
        m_bIncludedInPropagation = bIncluded;
        // Listeners learn of the change through a MappingsContainer event carrying the new value.
        fireModelChangedEvent("MappingsContainer:IncludeInPropagationChanged", Boolean.valueOf(bIncluded));
    }

    public boolean isIncludedInMapping()
    {
        return m_bIncludedInMapping;
    }

    /** Whether mapping the job's columns maps this transform's. */
    public void setIncludedInMapping(boolean bIncluded)
    {
        m_bIncludedInMapping = bIncluded;
        fireModelChangedEvent("MappingsContainer:IncludeInMappingsChanged", Boolean.valueOf(bIncluded));
    }

    /** True when mapping the source to the target needs a step of its own. */
    public boolean isMappingNeeded(boolean bQuoting, ITable source, ITable target)
    {
        return isMappingNeeded(bQuoting, source, target, null, false);
    }

    /**
     * True when mapping the source to the target needs a step of its own: a target column is
     * derived, renamed or changed, or is not in the source.
     */
    public boolean isMappingNeeded(boolean bQuoting, ITable source, ITable target, IColumn[] aExcluded,
        boolean bCheckUnmapped)
    {
        // Without both tables nothing can be mapped, so no step is reported.
        if (source == null || target == null)
        {
            return false;
        }
        List lExcluded = aExcluded == null ? new ArrayList() : Arrays.asList(aExcluded);
        IColumn[] aTargets = target.getColumns();
        for (int i = 0; i < aTargets.length; i++)
        {
            if (lExcluded.contains(aTargets[i]))
            {
                continue;
            }
            IMapping mapping = getOrdinaryMappingsForTargetColumn(aTargets[i]);
            if (mapping == null)
            {
                // An unmapped target column needs a step when bCheckUnmapped asks for it, or when
                // the source has no column of that name to pass through.
                if (bCheckUnmapped || source.getColumnWithMatchingName(aTargets[i].getName()) == null)
                {
                    return true;
                }
                // Passes through by name, so it needs no step.
                continue;
            }
            // The mapping's own test decides, given quoting and the source.
            if (mapping.isMappingNeeded(bQuoting, source))
            {
                return true;
            }
        }
        // When every column passes straight through, differing column counts still call for a
        // step. For example, a source with 5 columns and a target with 4 gives true.
        return source.getColumnCount() != target.getColumnCount();
    }

    /** Quoting of names is needed when a source or target has names that need it. */
    public boolean isQuotingNeeded()
    {
        // Copies both lists into one so sources and targets are checked in one pass; non-table
        // objects are skipped.
        List lAll = new ArrayList(m_lSources);
        lAll.addAll(m_lTargets);
        for (int i = 0; i < lAll.size(); i++)
        {
            if (lAll.get(i) instanceof ITable && ((ITable) lAll.get(i)).isQuoted())
            {
                return true;
            }
        }
        return false;
    }

    public boolean isSpecialCharactersNeeded()
    {
        List lAll = new ArrayList(m_lSources);
        lAll.addAll(m_lTargets);
        for (int i = 0; i < lAll.size(); i++)
        {
            if (lAll.get(i) instanceof ITable && ((ITable) lAll.get(i)).isSpecialCharacters())
            {
                return true;
            }
        }
        return false;
    }

    /** Writes a warning comment for each mapping whose target is shorter than its source. */
    protected void generateMappingWarnings(ICodeSegment codeSegment, IMapping[] aMappings)
    {
        for (int i = 0; i < aMappings.length; i++)
        {
            IColumn[] aSources = aMappings[i].getSources();
            IColumn[] aTargets = aMappings[i].getTargets();
            // Only single-column mappings of the same type are compared. For example, a source of
            // length 40 mapped to a target of length 20 writes a warning line ending "(20) is
            // shorter than ... (40)".
            if (aSources.length == 1 && aTargets.length == 1
                && aTargets[0].getType() == aSources[0].getType()
                && aTargets[0].getLength() < aSources[0].getLength())
            {
                codeSegment.genPercentPutStatement(ICodeSegment.WARNING_LABEL + " " + aTargets[0].getName()
                    + " (" + aTargets[0].getLength() + ") is shorter than " + aSources[0].getName() + " ("
                    + aSources[0].getLength() + ")");
            }
        }
    }

    // ------------------------------------------------------------------ mapping step code

    public ICodeSegment getOrdinaryMappingCode(ICodeSegment codeSegment, ITable source, ITable target,
        String sOutputName, String sInputName, String sInputOptions, String sOutputOptions, boolean bCreateView,
        boolean bGenerateAttributes, boolean bGenerateRCSet) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Shortest form: no exclusions, no selection, no grouping or ordering, DATA step unless
        // another overload asks for SQL.
        return getOrdinaryMappingCode(codeSegment, source, target, sOutputName, sInputName, sInputOptions,
            sOutputOptions, bCreateView, bGenerateAttributes, bGenerateRCSet, null, null, false, null, null, null,
            false, false, false);
    }

    public ICodeSegment getOrdinaryMappingCode(ICodeSegment codeSegment, ITable source, ITable target,
        String sOutputName, String sInputName, String sInputOptions, String sOutputOptions, boolean bCreateView,
        boolean bGenerateAttributes, boolean bGenerateRCSet, IColumn[] aExcludedColumns, IColumn[] aUnmappedColumns,
        boolean bDistinct, String sWhereClause, IGroupBy groupBy, IOrderBy orderBy) throws CodegenException,
        MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Adds exclusions and row selection; unmapped columns are not kept and SQL is not forced.
        return getOrdinaryMappingCode(codeSegment, source, target, sOutputName, sInputName, sInputOptions,
            sOutputOptions, bCreateView, bGenerateAttributes, bGenerateRCSet, aExcludedColumns, aUnmappedColumns,
            bDistinct, sWhereClause, groupBy, orderBy, false, false, false);
    }

    public ICodeSegment getOrdinaryMappingCode(ICodeSegment codeSegment, ITable source, ITable target,
        String sOutputName, String sInputName, String sInputOptions, String sOutputOptions, boolean bCreateView,
        boolean bGenerateAttributes, boolean bGenerateRCSet, IColumn[] aExcludedColumns, IColumn[] aUnmappedColumns,
        boolean bDistinct, String sWhereClause, IGroupBy groupBy, IOrderBy orderBy, boolean bKeepUnmapped,
        boolean bSQLOnly) throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
        BadLibraryDefinitionException, ServerException
    {
        // Adds bKeepUnmapped and bSQLOnly; no validation run.
        return getOrdinaryMappingCode(codeSegment, source, target, sOutputName, sInputName, sInputOptions,
            sOutputOptions, bCreateView, bGenerateAttributes, bGenerateRCSet, aExcludedColumns, aUnmappedColumns,
            bDistinct, sWhereClause, groupBy, orderBy, bKeepUnmapped, bSQLOnly, false);
    }

    /**
     * The mapping step: reads sInputName (with its options) and writes sOutputName (a view when
     * bCreateView) with the target's columns, each set by its mapping (the source column, or the
     * mapping's expression). Target columns that no mapping sets get a missing value unless they
     * are among the excluded columns. A DATA step is written; a PROC SQL query when rows are
     * selected (where), made distinct, grouped or ordered, or when bSQLOnly.
     */
    public ICodeSegment getOrdinaryMappingCode(ICodeSegment codeSegment, ITable source, ITable target,
        String sOutputName, String sInputName, String sInputOptions, String sOutputOptions, boolean bCreateView,
        boolean bGenerateAttributes, boolean bGenerateRCSet, IColumn[] aExcludedColumns, IColumn[] aUnmappedColumns,
        boolean bDistinct, String sWhereClause, IGroupBy groupBy, IOrderBy orderBy, boolean bKeepUnmapped,
        boolean bSQLOnly, boolean bValidateCode) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The target's columns drive the step, so a missing target stops generation.
        if (target == null)
        {
            throw new CodegenException("No target table for the mapping step", this);
        }
        // Quoting and the server come from the code segment, so column names and expressions match
        // the session the code runs in.
        boolean bQuoting = codeSegment.isQuoting();
        IServer server = codeSegment.getCurrentServer();
        // Null arrays become empty lists, so the membership tests below need no null checks.
        List lExcluded = aExcludedColumns == null ? new ArrayList() : Arrays.asList(aExcludedColumns);
        List lUnmapped = aUnmappedColumns == null ? new ArrayList() : Arrays.asList(aUnmappedColumns);

        // The target columns and the expression (or source column) that sets each one.
        List lColumns = new ArrayList();
        List lExpressions = new ArrayList();
        // lColumns and lExpressions stay parallel: entry i is a column and the text that sets it,
        // where null means a missing value.
        IColumn[] aTargetColumns = target.getColumns();
        for (int i = 0; i < aTargetColumns.length; i++)
        {
            IColumn column = aTargetColumns[i];
            if (lExcluded.contains(column))
            {
                // an excluded column comes with the input as it is (not set to missing)
                lColumns.add(column);
                // Its own name as the expression: the DATA step then writes no assignment for it,
                // and PROC SQL selects it without an alias.
                lExpressions.add(column.getColumnName(bQuoting));
                continue;
            }
            IMapping mapping = getOrdinaryMappingsForTargetColumn(column);
            String sExpression = null;
            if (mapping != null)
            {
                IExpression expression = mapping.getExpression();
                // Only a derived mapping with a text expression is evaluated; any other mapping
                // with sources uses its first source column's name.
                if (MAPPING_DERIVED.equals(mapping.getType()) && expression instanceof ITextExpression)
                {
                    sExpression = ((ITextExpression) expression).getText(server, bQuoting);
                }
                else if (mapping.getSources().length > 0)
                {
                    sExpression = mapping.getSources()[0].getColumnName(bQuoting);
                }
            }
            else if (source != null && !lUnmapped.contains(column))
            {
                // With no mapping, a same-named source column passes through unless the caller
                // listed the target column as unmapped.
                IColumn sourceColumn = source.getColumnWithMatchingName(column.getName());
                if (sourceColumn != null)
                {
                    sExpression = sourceColumn.getColumnName(bQuoting);
                }
            }
            // A listed unmapped column with no value is dropped unless bKeepUnmapped is set; every
            // other column without a value stays and is set to missing.
            if (sExpression == null && !bKeepUnmapped && lUnmapped.contains(column))
            {
                continue;
            }
            lColumns.add(column);
            lExpressions.add(sExpression);
        }

        // the excluded columns the target does not hold come with the input too (the mining
        // results' columns beside those its score code reads)
        for (int i = 0; i < lExcluded.size(); i++)
        {
            // Only excluded columns that are neither added yet nor named in the target are
            // appended.
            IColumn column = (IColumn) lExcluded.get(i);
            if (!lColumns.contains(column) && target.getColumnWithMatchingName(column.getName()) == null)
            {
                lColumns.add(column);
                lExpressions.add(column.getColumnName(bQuoting));
            }
        }
        // Options are appended in parentheses only when non-empty. For example, "work.a" with
        // "keep=x" gives "work.a (keep=x)".
        String sInput = sInputName + (sInputOptions != null && sInputOptions.length() > 0 ? " (" + sInputOptions + ")" : "");
        String sOutput = sOutputName + (sOutputOptions != null && sOutputOptions.length() > 0 ? " (" + sOutputOptions + ")" : "");
        // A where clause of only blanks, or an empty group-by or order-by, does not force SQL.
        boolean bSQL = bSQLOnly || bDistinct || (sWhereClause != null && sWhereClause.trim().length() > 0)
            || (groupBy != null && groupBy.getSortColumns().length > 0)
            || (orderBy != null && orderBy.getSortColumns().length > 0);

        if (bSQL)
        {
            // With validation on, NOEXEC makes PROC SQL check the statements without running them.
            codeSegment.addSourceCode("proc sql").addSourceCode(bValidateCode ? " noexec" : "").addSourceCode(";\n");
            // Three indent levels are opened here and at the create and select lines, and three
            // are closed below, keeping the segment's indentation balanced.
            codeSegment.indent();
            codeSegment.addSourceCode("create ").addSourceCode(bCreateView ? "view " : "table ").addSourceCode(sOutput)
                .addSourceCode(" as\n");
            codeSegment.indent();
            codeSegment.addSourceCode("select").addSourceCode(bDistinct ? " distinct" : "").addSourceCode("\n");
            codeSegment.indent();
            for (int i = 0; i < lColumns.size(); i++)
            {
                IColumn column = (IColumn) lColumns.get(i);
                String sExpression = (String) lExpressions.get(i);
                String sName = column.getColumnName(bQuoting);
                // A column with no value is selected as a missing literal: "." when numeric, "' '"
                // otherwise.
                String sValue = sExpression != null ? sExpression : (column.getType() == IColumn.TYPE_NUMERIC ? "." : "' '");
                // The alias is left out when the expression is the column's own name.
                codeSegment.addSourceCode(sValue.equals(sName) ? sName : sValue + " as " + sName);
                if (bGenerateAttributes)
                {
                    codeSegment.addSourceCode(" length = ").addSourceCode(String.valueOf(column.getLength()));
                    if (column.getFormat() != null && column.getFormat().length() > 0)
                    {
                        codeSegment.addSourceCode(" format = ").addSourceCode(column.getFormat());
                    }
                    if (column.getInformat() != null && column.getInformat().length() > 0)
                    {
                        codeSegment.addSourceCode(" informat = ").addSourceCode(column.getInformat());
                    }
                    if (column.getDescription() != null && column.getDescription().length() > 0)
                    {
                        // Single quotes in the label are doubled so the quoted literal stays
                        // intact; O'Brien becomes 'O''Brien'.
                        codeSegment.addSourceCode(" label = '").addSourceCode(column.getDescription().replaceAll("'", "''"))
                            .addSourceCode("'");
                    }
                }
                // A comma follows every column except the last.
                codeSegment.addSourceCode(i < lColumns.size() - 1 ? ",\n" : "\n");
            }
            codeSegment.unIndent();
            codeSegment.addSourceCode("from ").addSourceCode(sInput).addSourceCode("\n");
            if (sWhereClause != null && sWhereClause.trim().length() > 0)
            {
                String sWhere = sWhereClause.trim();
                // The prefix test ignores case, so "WHERE x > 1" is kept as is and "x > 1" becomes
                // "where x > 1".
                codeSegment.addSourceCode(sWhere.toLowerCase().startsWith("where") ? sWhere : "where " + sWhere)
                    .addSourceCode("\n");
            }
            if (groupBy != null && groupBy.getSortColumns().length > 0)
            {
                // The group-by object writes its own clause.
                groupBy.getGeneratedCode(codeSegment, false);
                codeSegment.addSourceCode("\n");
            }
            if (orderBy != null && orderBy.getSortColumns().length > 0)
            {
                orderBy.getGeneratedCode(codeSegment, false);
                codeSegment.addSourceCode("\n");
            }
            codeSegment.unIndent();
            codeSegment.addSourceCode(";\n");
            codeSegment.unIndent();
            codeSegment.addSourceCode("quit;\n\n");
        }
        else
        {
            codeSegment.addSourceCode("data ").addSourceCode(sOutput);
            if (bCreateView)
            {
                // The view name is the output name without its options.
                codeSegment.addSourceCode(" / view = ").addSourceCode(sOutputName);
            }
            codeSegment.addSourceCode(";\n");
            codeSegment.indent();
            if (bGenerateAttributes)
            {
                for (int i = 0; i < lColumns.size(); i++)
                {
                    IColumn column = (IColumn) lColumns.get(i);
                    // Character columns get a "$" before the length; numeric ones do not.
                    codeSegment.addSourceCode("attrib ").addSourceCode(column.getColumnName(bQuoting))
                        .addSourceCode(" length = ")
                        .addSourceCode(column.getType() == IColumn.TYPE_NUMERIC ? "" : "$")
                        .addSourceCode(String.valueOf(column.getLength()));
                    if (column.getFormat() != null && column.getFormat().length() > 0)
                    {
                        codeSegment.addSourceCode(" format = ").addSourceCode(column.getFormat());
                    }
                    if (column.getInformat() != null && column.getInformat().length() > 0)
                    {
                        codeSegment.addSourceCode(" informat = ").addSourceCode(column.getInformat());
                    }
                    if (column.getDescription() != null && column.getDescription().length() > 0)
                    {
                        codeSegment.addSourceCode(" label = '")
                            .addSourceCode(column.getDescription().replaceAll("'", "''")).addSourceCode("'");
                    }
                    codeSegment.addSourceCode(";\n");
                }
            }
            codeSegment.addSourceCode("set ").addSourceCode(sInput).addSourceCode(";\n");
            StringBuffer sbKeep = new StringBuffer();
            for (int i = 0; i < lColumns.size(); i++)
            {
                IColumn column = (IColumn) lColumns.get(i);
                String sName = column.getColumnName(bQuoting);
                String sExpression = (String) lExpressions.get(i);
                // No value gives a missing assignment; an expression equal to the name gives no
                // statement; anything else is assigned.
                if (sExpression == null)
                {
                    codeSegment.addSourceCode(sName).addSourceCode(" = ")
                        .addSourceCode(column.getType() == IColumn.TYPE_NUMERIC ? "." : "' '").addSourceCode(";\n");
                }
                else if (!sExpression.equals(sName))
                {
                    codeSegment.addSourceCode(sName).addSourceCode(" = ").addSourceCode(sExpression).addSourceCode(";\n");
                }
                sbKeep.append(i == 0 ? "" : " ").append(sName);
            }
            // KEEP limits the output to the target's columns in order, dropping any other source
            // column the SET statement brings.
            codeSegment.addSourceCode("keep ").addSourceCode(sbKeep.toString()).addSourceCode(";\n");
            codeSegment.unIndent();
            codeSegment.addSourceCode("run;\n\n");
        }
        if (bGenerateRCSet)
        {
            // The return code comes from &sqlrc after PROC SQL and from &syserr after a DATA step.
            codeSegment.genRCSetCall(bSQL ? "&sqlrc" : "&syserr");
            codeSegment.addSourceCode("\n");
        }
        return codeSegment;
    }

    /** Deletes the target table before it is written. */
    public ICodeSegment genTableDelete(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException,
        MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
    {
        // The code segment writes the delete.
        return codeSegment.genTableDelete(table);
    }

    /** Deletes each table of the list. */
    public ICodeSegment genTableDelete(ICodeSegment codeSegment, List lTables) throws RemoteException, MdException,
        BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
    {
        for (int i = 0; i < lTables.size(); i++)
        {
            // Each list element must be an IPhysicalTable, or the cast fails.
            codeSegment.genTableDelete((IPhysicalTable) lTables.get(i));
        }
        return codeSegment;
    }

    // ------------------------------------------------------------------ step code

    /** The step setup (LIBNAMEs of sources and targets); transforms add their code after it. */
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The protected form generates without validation.
        return getGeneratedCode(codeSegment, false);
    }

    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean bValidateCode) throws CodegenException,
        MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The superclass's code comes first, then the LIBNAMEs and &SYSLAST; bValidateCode is not
        // used here.
        super.getGeneratedCode(codeSegment);
        return genStepSetup(codeSegment);
    }

    /** User-written code reads and writes the step's tables too: their LIBNAMEs and &SYSLAST come first. */
    public ICodeSegment getBodyCode(ICodeSegment codeSegment) throws CodegenException, RemoteException,
        MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Only with user-written code is the setup added here, ahead of the superclass's body.
        if (isUsingUserWrittenCode())
        {
            genStepSetup(codeSegment);
        }
        return super.getBodyCode(codeSegment);
    }

    private ICodeSegment genStepSetup(ICodeSegment codeSegment) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Sources first, then targets.
        getTransformSetup(codeSegment, true, true);
        // &SYSLAST names the step's first source, which the step's code may read through it
        IDataObject[] aSources = getDataSources();
        // Written only when enabled and the first source is a physical table.
        if (isSYSLASTVariableGenerationEnabled() && aSources.length > 0 && aSources[0] instanceof IPhysicalTable)
        {
            codeSegment.genSyslast((IPhysicalTable) aSources[0]);
        }
        return codeSegment;
    }

    public ICodeSegment getTransformSetup(ICodeSegment codeSegment, boolean bIncludeSources, boolean bIncludeTargets)
        throws MdException, RemoteException, BadLibraryDefinitionException, BadServerDefinitionException,
        CodegenException, ServerException
    {
        if (bIncludeSources)
        {
            getGeneratedLibnameCodeForSources(codeSegment);
        }
        if (bIncludeTargets)
        {
            getGeneratedLibnameCodeForTargets(codeSegment);
        }
        return codeSegment;
    }

    public ICodeSegment getGeneratedLibnameCodeForSources(ICodeSegment codeSegment) throws MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException,
        ServerException
    {
        // Source tables that are not physical are skipped by genAccessPaths.
        return genAccessPaths(codeSegment, getSourceTables());
    }

    public ICodeSegment getGeneratedLibnameCodeForTargets(ICodeSegment codeSegment) throws MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException,
        ServerException
    {
        // getTargetTables already holds only physical tables.
        return genAccessPaths(codeSegment, getTargetTables());
    }

    private ICodeSegment genAccessPaths(ICodeSegment codeSegment, ITable[] aTables) throws MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException,
        ServerException
    {
        for (int i = 0; i < aTables.length; i++)
        {
            // only physical tables live in a library
            if (aTables[i] instanceof IPhysicalTable)
                ((IPhysicalTable) aTables[i]).genAccessPath(codeSegment);
        }
        return codeSegment;
    }

    /** The statistics macros a remote session of the step gets (null while statistics are off). */
    public Map getRuntimeStatsConnectMacros(ICodeSegment codeSegment)
    {
        // The code segment builds the macros itself and receives itself as the argument.
        return codeSegment.getRuntimeStatsConnectMacros(codeSegment);
    }

    /** With table statistics, the rows of the tables the step counts (its flags) go into etls_recnt before the stop. */
    protected ICodeSegment getRuntimeStatisticsEnd(ICodeSegment codeSegment) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        List lTables = new ArrayList();
        // Tables are gathered only when the segment has table statistics on, and each side only
        // when its flag is on.
        if (codeSegment.isRunTableStatisticsEnabled())
        {
            lTables.addAll(Arrays.asList(isCollectingSourceTableRowCounts() ? getSourceTables() : new ITable[0]));
            lTables.addAll(Arrays.asList(isCollectingTargetTableRowCounts() ? getTargetTables() : new ITable[0]));
        }
        for (int i = 0; i < lTables.size(); i++)
        {
            // Only physical tables get a row count; other source tables are skipped.
            if (lTables.get(i) instanceof IPhysicalTable)
                codeSegment.genRowsProcessedCount((IPhysicalTable) lTables.get(i), null);
        }
        // The superclass's end code follows the counts.
        return super.getRuntimeStatisticsEnd(codeSegment);
    }

    public void setCollectSourceTableRowCounts(boolean bCollect)
    {
        m_bCollectSourceRowCounts = bCollect;
    }

    public void setCollectTargetTableRowCounts(boolean bCollect)
    {
        m_bCollectTargetRowCounts = bCollect;
    }

    public boolean isCollectingSourceTableRowCounts()
    {
        return m_bCollectSourceRowCounts;
    }

    public boolean isCollectingTargetTableRowCounts()
    {
        return m_bCollectTargetRowCounts;
    }

    public IPhysicalTable[] getTablesForTransfer(IServer server)
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        // The base transform transfers no tables.
        return new IPhysicalTable[0];
    }

    public boolean isTransformPerformingDataTransfer(IServer server)
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        return false;
    }

    public boolean isTargetDataAutomaticallyMoved()
    {
        return m_bTargetDataAutomaticallyMoved;
    }

    public void setTargetDataAutomaticallyMoved(boolean bMoved)
    {
        m_bTargetDataAutomaticallyMoved = bMoved;
    }

    // ------------------------------------------------------------------ options

    public boolean isAppendForceEnabled()
    {
        return m_bAppendForce;
    }

    public void setAppendForceEnabled(boolean bEnabled)
    {
        m_bAppendForce = bEnabled;
        fireModelChangedEvent(APPEND_FORCE_CHANGED, Boolean.valueOf(bEnabled));
    }

    public boolean isColMacroVarsEnabled()
    {
        return m_bColMacroVars;
    }

    public void setColMacroVarsEnabled(boolean bEnabled)
    {
        m_bColMacroVars = bEnabled;
        fireModelChangedEvent(COL_MACRO_VARS_CHANGED, Boolean.valueOf(bEnabled));
    }

    public String getFormatInformatGeneration()
    {
        return m_sFormatInformatGeneration;
    }

    public void setFormatInformatGeneration(String sValue)
    {
        // Null is stored as empty, which means follow the job.
        m_sFormatInformatGeneration = sValue == null ? "" : sValue;
        fireModelChangedEvent(GENERATE_FORMATINFORMAT_CHANGED, m_sFormatInformatGeneration);
    }

    public String getDBIDirectExecValue()
    {
        return m_sDBIDirectExec;
    }

    public void setDBIDirectExec(String sValue)
    {
        m_sDBIDirectExec = sValue == null ? "" : sValue;
        fireModelChangedEvent("DataTransform:DBIDirectExecChanged", m_sDBIDirectExec);
    }

    public boolean isGenerateIndexesOnTargetTables()
    {
        return m_bGenerateIndexesOnTargetTables;
    }

    public void setGenerateIndexesOnTargetTables(boolean bGenerate)
    {
        m_bGenerateIndexesOnTargetTables = bGenerate;
        fireModelChangedEvent(GENERATE_INDEXES_ON_TARGET_TABLES_CHANGED, Boolean.valueOf(bGenerate));
    }

    public boolean isSYSLASTVariableGenerationEnabled()
    {
        return m_bSYSLASTGeneration;
    }

    public void setSYSLASTVariableGenerationEnabled(boolean bEnabled)
    {
        m_bSYSLASTGeneration = bEnabled;
        fireModelChangedEvent(GENERATE_SYSLAST_CHANGED, Boolean.valueOf(bEnabled));
    }

    /** Formats and informats are generated as the transform says ("YES"/"NO"), else as the job says. */
    public boolean isFormatGenerationEnabled()
    {
        // Any value other than YES or NO, empty included, defers to the job; with no job,
        // generation is on.
        if ("YES".equalsIgnoreCase(m_sFormatInformatGeneration))
        {
            return true;
        }
        if ("NO".equalsIgnoreCase(m_sFormatInformatGeneration))
        {
            return false;
        }
        return getJob() == null || getJob().isFormatInformatGenerationEnabled();
    }

    /** A work table written by the transform goes to the job's alternate temporary library, if it has one. */
    protected void updateTargetLibrary(IWorkTable table)
    {
        // Without a job or its alternate library, the table keeps its library.
        if (table != null && getJob() != null && getJob().getAlternateTemporaryLibrary() != null)
        {
            table.setLibrary(getJob().getAlternateTemporaryLibrary());
        }
    }

    public boolean isGenDefaultJobStatusUpdate()
    {
        return true;
    }

    public boolean isExplicitOn()
    {
        return m_bExplicitOn;
    }

    public void setExplicitOn(boolean bExplicitOn)
    {
        m_bExplicitOn = bExplicitOn;
        fireModelChangedEvent("DataTransform:ExplicitOnChanged", Boolean.valueOf(bExplicitOn));
    }

    public int getDBMSExecutionType()
    {
        return m_eDBMSExecutionType;
    }

    public void setDBMSExecutionType(int eType)
    {
        m_eDBMSExecutionType = eType;
    }

    public String getDBMSExecutionTypeName()
    {
        return m_sDBMSExecutionTypeName;
    }

    public void setDBMSExecutionTypeName(String sName)
    {
        m_sDBMSExecutionTypeName = sName == null ? "" : sName;
    }

    /** Explicit pass-through is off when the targets are no longer all of the execution DBMS. */
    public void updateDBMSExecutionType()
    {
        // Acts only while explicit pass-through is on.
        if (!m_bExplicitOn)
        {
            return;
        }
        IPhysicalTable[] aTargets = getTargetTables();
        for (int i = 0; i < aTargets.length; i++)
        {
            // A target with no DBMS type, or a type other than the execution one, turns
            // pass-through off and ends the scan. With no targets it stays on.
            if (aTargets[i].getDBMSType() == null
                || aTargets[i].getDBMSType().getDBMSTypeID() != m_eDBMSExecutionType)
            {
                setExplicitOn(false);
                return;
            }
        }
    }

    // ------------------------------------------------------------------ condition/action sets

    /** Loads from the repository the condition/action set templates whose ids are defined. */
    protected void loadConditionActionSetTemplatesFromOMR()
    {
        // Cleared first so a reload does not duplicate templates.
        m_lConditionActionSetTemplates.clear();
        // A model without templates leaves the list empty.
        if (getModel() instanceof IConditionActionsTemplateJobModel)
        {
            IConditionActionsTemplateJobModel model = (IConditionActionsTemplateJobModel) getModel();
            for (int i = 0; i < getDefinedConditionActionSetUniqueIds().size(); i++)
            {
                IConditionActionSet set = model.getTemplateConditionActionSet((String) getDefinedConditionActionSetUniqueIds().get(i));
                // Ids with no template are skipped.
                if (set != null)
                {
                    m_lConditionActionSetTemplates.add(set);
                }
            }
        }
    }

    /** The templates loaded for the defined unique ids. */
    public List getConditionActionSetTemplatesList()
    {
        return m_lConditionActionSetTemplates;
    }

    // ------------------------------------------------------------------ classifier map

    /** The id of the transform's classifier map, made when the transform has none yet. */
    public String getClassifierMapId()
    {
        // Made lazily, only when the transform has a model; without one the id stays null.
        if (m_sClassifierMapId == null && getModel() != null)
        {
            m_sClassifierMapId = createIDForNewObject();
        }
        return m_sClassifierMapId;
    }

    public void setClassifierMapId(String sID)
    {
        m_sClassifierMapId = sID;
    }

    protected String getClassifierMapType()
    {
        return "ClassifierMap";
    }

    /** The classifier map of the transform in the adapter's store (created there when new). */
    public ClassifierMap getClassifierMapObject(OMRAdapter omr) throws MdException, RemoteException
    {
        // Unlike getClassifierMapId, an id is made even without a model.
        if (m_sClassifierMapId == null)
        {
            m_sClassifierMapId = createIDForNewObject();
        }
        // Acquiring by id and type gives the map already in the store, or one made there.
        return (ClassifierMap) omr.acquireOMRObject(m_sClassifierMapId, getClassifierMapType());
    }

    public Map getOMRLoadTemplateMap()
    {
        // Adds Transformations to the associations loaded with the step, and loads the map's
        // sources, targets and feature maps with the map type.
        Map map = super.getOMRLoadTemplateMap();
        List lStep = (List) map.get(getOMRType());
        if (lStep != null)
        {
            lStep.add("Transformations");
        }
        List lMap = new ArrayList();
        lMap.add("ClassifierSources");
        lMap.add("ClassifierTargets");
        lMap.add("FeatureMaps");
        map.put(getClassifierMapType(), lMap);
        return map;
    }

    /** Loads the mappings kept in the feature maps of the classifier map. */
    protected void loadMappingsFromOMR(OMRAdapter omr, ClassifierMap mdoCM) throws MdException, RemoteException
    {
        // Mappings go into getMappingsList, so a subclass keeping its own list receives them; ones
        // it already holds are skipped.
        List lFeatureMaps = mdoCM.getFeatureMaps();
        for (int i = 0; i < lFeatureMaps.size(); i++)
        {
            IMapping mapping = createMapping(omr, (FeatureMap) lFeatureMaps.get(i));
            if (mapping != null && !getMappingsList().contains(mapping))
            {
                getMappingsList().add(mapping);
            }
        }
    }

    /** The mapping of a feature map of the classifier map, loaded (the one the model holds, if any). */
    protected IMapping createMapping(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException
    {
        // The model's existing object for the feature map is reused, so a mapping is not loaded
        // twice.
        IMapping mapping = (IMapping) omr.getObject(mdoFM);
        if (mapping == null)
        {
            // the factory makes the mapping of the feature map's kind (a lookup table's, say)
            mapping = (IMapping) getObjectFactory().createObjectFromOMRObject(mdoFM);
            mapping.loadFromOMR(omr);
        }
        return mapping;
    }

    /** Keeps in the feature maps of the classifier map the mappings that set columns of the target. */
    protected void saveMappingsToOMR(OMRAdapter omr, ClassifierMap mdoCM, ITable target) throws MdException, RemoteException
    {
        List lFeatureMaps = mdoCM.getFeatureMaps();
        List lMappings = getMappingsList();
        for (int i = 0; i < lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) lMappings.get(i);
            IColumn[] aTargets = mapping.getTargets();
            // A null target selects every mapping; otherwise a mapping is kept when any of its
            // target columns belongs to the table.
            boolean bForTarget = target == null;
            for (int j = 0; j < aTargets.length && !bForTarget; j++)
            {
                bForTarget = aTargets[j].getTable() == target;
            }
            if (bForTarget)
            {
                // The mapping is saved before its repository object is acquired and linked.
                mapping.saveToOMR(omr);
                Root mdoMapping = omr.acquireOMRObject(mapping);
                if (!lFeatureMaps.contains(mdoMapping))
                {
                    // Feature maps already linked are not added again.
                    lFeatureMaps.add(mdoMapping);
                }
            }
        }
    }

    /**
     * Saves the transformations of the step (null when the transform is kept in no step): one
     * classifier map with the sources, targets and mappings. Transforms keeping several maps, or
     * another transformation, save their own.
     */
    protected void saveClassifierMapToOMR(OMRAdapter omr, TransformationStep mdoStep) throws MdException, RemoteException
    {
        // Makes the map id if missing, then takes the name and role from the transform.
        ClassifierMap mdoCM = getClassifierMapObject(omr);
        mdoCM.setName(getName());
        mdoCM.setTransformRole(getTransformRole());
        if (mdoStep != null)
        {
            List lTransformations = mdoStep.getTransformations();
            // When the step does not yet hold this map, its transformations are replaced by this
            // one map alone.
            if (!lTransformations.contains(mdoCM))
            {
                lTransformations.clear();
                lTransformations.add(mdoCM);
            }
        }
        // Sources are saved as references only, as DataObjectsList is built with
        // SAVE_REFERENCES_ONLY.
        m_lSources.saveToOMR(omr, mdoCM.getClassifierSources());
        // the step's work tables are its own (the job keeps none): they are saved with it
        for (int i = 0; i < m_lTargets.size(); i++)
        {
            if (m_lTargets.get(i) instanceof IWorkTable)
            {
                ((IPersistableObject) m_lTargets.get(i)).saveToOMR(omr);
            }
        }
        // Targets are saved as references after the work tables have been written themselves.
        m_lTargets.saveToOMR(omr, mdoCM.getClassifierTargets());
        // the transform's own mappings (keys, dates, ...) join the list before it is saved
        saveMappingsToOMR(omr, mdoCM, null);
        // a transform keeping its mappings elsewhere (a query's results) has them saved by saveMappingsToOMR
        if (getMappingsList() == m_lMappings)
        {
            // The base list is saved only when it is the list in use; this saves the feature maps
            // as the owner list.
            m_lMappings.saveToOMR(omr, mdoCM.getFeatureMaps());
        }
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The superclass saves first, so the step object exists when acquired here.
        super.saveToOMR(omr);
        Root mdo = omr.acquireOMRObject(this);
        saveClassifierMapToOMR(omr, mdo instanceof TransformationStep ? (TransformationStep) mdo : null);
        // Each option object writes its own record.
        for (int i = 0; i < m_lTableOptions.size(); i++)
        {
            ((IPersistableObject) m_lTableOptions.get(i)).saveToOMR(omr);
        }
        // These option names must match those loadFromOMR reads.
        saveBooleanOptionToOMR(omr, "AppendForce", m_bAppendForce);
        saveBooleanOptionToOMR(omr, "ColMacroVars", m_bColMacroVars);
        saveBooleanOptionToOMR(omr, "GenerateIndexesOnTargetTables", m_bGenerateIndexesOnTargetTables);
        saveStringOptionToOMR(omr, "FormatInformatGeneration", m_sFormatInformatGeneration);
        saveStringOptionToOMR(omr, "DBIDirectExec", m_sDBIDirectExec);
        saveBooleanOptionToOMR(omr, IDataTransform.SYSLAST_MACRO_VARIABLE, m_bSYSLASTGeneration);
        saveCustomListToOMR(omr, "ColumnsExcludedFromMapping",
            (IPersistableObject[]) m_lColumnsExcludedFromMapping.toArray(
                new IPersistableObject[m_lColumnsExcludedFromMapping.size()]));
    }

    /**
     * Loads the sources, targets and mappings from the transformations of the step (null when
     * the transform is kept in no step): its classifier map. Transforms keeping several maps, or
     * another transformation, load their own.
     */
    protected void loadDataSourcesTargetsFromOMR(OMRAdapter omr, TransformationStep mdoStep) throws MdException,
        RemoteException
    {
        if (mdoStep != null)
        {
            List lTransformations = mdoStep.getTransformations();
            for (int i = 0; i < lTransformations.size(); i++)
            {
                if (lTransformations.get(i) instanceof ClassifierMap)
                {
                    // Takes the id of the first classifier map among the step's transformations;
                    // otherwise the current id is kept, or a new one is made below.
                    m_sClassifierMapId = ((ClassifierMap) lTransformations.get(i)).getFQID();
                    break;
                }
            }
        }
        ClassifierMap mdoCM = getClassifierMapObject(omr);
        // Sources and targets load through their lists, which registers consumer and producer
        // through the list hooks.
        m_lSources.loadFromOMR(omr, mdoCM.getClassifierSources());
        m_lTargets.loadFromOMR(omr, mdoCM.getClassifierTargets());
        loadMappingsFromOMR(omr, mdoCM);
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        Root mdo = omr.acquireOMRObject(this);
        loadDataSourcesTargetsFromOMR(omr, mdo instanceof TransformationStep ? (TransformationStep) mdo : null);

        // The table options are the property sets of their role on the step.
        List lSets = mdo.getPropertySets();
        // The step's property sets are scanned for the table-options role.
        for (int i = 0; i < lSets.size(); i++)
        {
            PropertySet set = (PropertySet) lSets.get(i);
            if (ITransformTableOptions.PROPERTY_ROLE.equals(set.getSetRole()))
            {
                Object options = omr.acquireObject(set);
                // Options already held are skipped; new ones get this transform as owner.
                if (options instanceof ITransformTableOptions && !m_lTableOptions.contains(options))
                {
                    ((ITransformTableOptions) options).setOwner(this);
                    m_lTableOptions.add(options);
                }
            }
        }
        // The defaults match the constructor's, so a transform saved without an option loads as
        // newly made.
        m_bAppendForce = loadBooleanOptionFromOMR(omr, "AppendForce", false);
        m_bColMacroVars = loadBooleanOptionFromOMR(omr, "ColMacroVars", false);
        m_bGenerateIndexesOnTargetTables = loadBooleanOptionFromOMR(omr, "GenerateIndexesOnTargetTables", false);
        m_sFormatInformatGeneration = loadStringOptionFromOMR(omr, "FormatInformatGeneration", "");
        m_sDBIDirectExec = loadStringOptionFromOMR(omr, "DBIDirectExec", "");
        m_bSYSLASTGeneration = loadBooleanOptionFromOMR(omr, IDataTransform.SYSLAST_MACRO_VARIABLE, true);
        m_lColumnsExcludedFromMapping.clear();
        // The excluded columns are replaced, not merged.
        m_lColumnsExcludedFromMapping.addAll(Arrays.asList(loadCustomListFromOMR(omr, "ColumnsExcludedFromMapping")));
        // Loading leaves the transform unchanged, so it is not saved again needlessly.
        setChanged(false);
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // A new transform has nothing stored yet; otherwise mappings, options and the map go
        // before the superclass deletes the step.
        if (!isNew())
        {
            m_lMappings.deleteFromOMR(omr);
            m_lTableOptions.deleteFromOMR(omr);
            deleteClassifierMapFromOMR(omr);
        }
        super.deleteFromOMR(omr);
    }

    /** Deletes the classifier map of the transform; transforms keeping several maps delete their own. */
    protected void deleteClassifierMapFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // With no id, no map was ever made or loaded, so there is nothing to delete.
        if (m_sClassifierMapId != null)
        {
            omr.deleteOMRObject(m_sClassifierMapId, getClassifierMapType());
        }
    }

    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        // The map id, mappings and options get their new ids along with the transform.
        m_sClassifierMapId = updateSubordinateID(m_sClassifierMapId, mapIDs);
        for (int i = 0; i < m_lMappings.size(); i++)
        {
            ((IPersistableObject) m_lMappings.get(i)).updateIDs(mapIDs);
        }
        for (int i = 0; i < m_lTableOptions.size(); i++)
        {
            ((IPersistableObject) m_lTableOptions.get(i)).updateIDs(mapIDs);
        }
    }

    public boolean isChanged()
    {
        // A change in mappings or options marks the transform changed.
        return super.isChanged() || m_lMappings.isChanged() || m_lTableOptions.isChanged();
    }

    /** Whether a transform without sources is incomplete. */
    protected boolean doesNoSourcesMeanIncomplete()
    {
        // Sources and targets are required by default, mappings are not; subclasses override
        // these.
        return true;
    }

    /** Whether a transform without targets is incomplete. */
    protected boolean doesNoTargetsMeanIncomplete()
    {
        return true;
    }

    /** Whether a transform without mappings is incomplete. */
    protected boolean doesNoMappingsMeanIncomplete()
    {
        return false;
    }

    /** Complete when it has the sources, targets and mappings it needs and the mappings are complete. */
    public boolean isComplete()
    {
        // Needs the superclass's completeness, no data reasons and complete mappings.
        return super.isComplete() && getReasonsIncompleteOfData().isEmpty() && m_lMappings.isComplete();
    }

    /** The options every data transform has (those of a transform and of a data transform), which transforms add theirs to. */
    protected com.ralnoro.etl.models.prompts.IPromptModel createOptionModel() throws java.io.IOException,
        javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException, java.io.FileNotFoundException,
        com.ralnoro.storage.exception.ServerConnectionException, com.ralnoro.services.ServiceException, MdException
    {
        // Fully qualified classes avoid imports this file does not otherwise need.
        return new com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel(getModel(), this);
    }

    public List getReasonsIncomplete()
    {
        // Reasons gather in order: the superclass's, then data, then mappings.
        List lReasons = super.getReasonsIncomplete();
        lReasons.addAll(getReasonsIncompleteOfData());
        lReasons.addAll(m_lMappings.getReasonsIncomplete());
        return lReasons;
    }

    private List getReasonsIncompleteOfData()
    {
        List lReasons = new ArrayList();
        // A missing source or target counts only when the transform allows that kind.
        if (doesNoSourcesMeanIncomplete() && isDataSourcesAllowed() && getDataSourceList().isEmpty())
        {
            lReasons.add(RB.getStringResource("AbstractDataTransform.ReasonIncomplete.NoSource.txt"));
        }
        if (doesNoTargetsMeanIncomplete() && isDataTargetsAllowed() && getDataTargetList().isEmpty())
        {
            lReasons.add(RB.getStringResource("AbstractDataTransform.ReasonIncomplete.NoTarget.txt"));
        }
        if (doesNoMappingsMeanIncomplete() && m_lMappings.isEmpty())
        {
            lReasons.add(RB.getStringResource("AbstractDataTransform.ReasonIncomplete.NoMapping.txt"));
        }
        return lReasons;
    }

    public void delete()
    {
        startCompoundUndoable();
        try
        {
            // Removes from the front until empty, so each removal runs the list's hooks and
            // mapping cleanup; then the superclass deletes the transform.
            while (!m_lSources.isEmpty())
            {
                removeDataSource((IDataObject) m_lSources.get(0));
            }
            while (!m_lTargets.isEmpty())
            {
                removeDataTarget((IDataObject) m_lTargets.get(0));
            }
            super.delete();
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** Brings a deleted port back (a table that was on it comes back by its list's own undo), and deletes it again. */
    private class DeletePortUndoable extends AbstractUndoableEdit
    {
        /**
         * Whether an input or an output port was deleted.
         */
        private final boolean m_bInput;
        /**
         * 1 for a free input port, otherwise 0, so undo and redo of a source's port leave the
         * free-port count unchanged.
         */
        private final int m_nFree;

        DeletePortUndoable(boolean bInput, boolean bFree)
        {
            m_bInput = bInput;
            m_nFree = bFree ? 1 : 0;
        }

        public void undo()
        {
            // The base undo runs first and throws when the edit cannot be undone.
            super.undo();
            m_nAddedInputs += m_nFree;
            fireModelChangedEvent(m_bInput ? INPUT_ADDED : OUTPUT_ADDED, null);
        }

        public void redo()
        {
            super.redo();
            // Redo deletes the free port again and posts the matching removal event.
            m_nAddedInputs -= m_nFree;
            fireModelChangedEvent(m_bInput ? INPUT_REMOVED : OUTPUT_REMOVED, null);
        }
    }

    /**
     * The sources or targets: the data object records the transform as its consumer or producer,
     * and the transform's hooks run.
     */
    private class DataObjectsList extends AbstractPrimaryModelList
    {
        /**
         * Chooses source or target behaviour in each callback.
         */
        private boolean m_bSources;

        DataObjectsList(boolean bSources)
        {
            // Saves references only: the data objects are written elsewhere.
            super(AbstractDataTransform.this,
                bSources ? new String[] { "DataTransform:SourceAdded", "DataTransform:SourceRemoved" }
                         : new String[] { "DataTransform:TargetAdded", "DataTransform:TargetRemoved" },
                ModelList.SAVE_REFERENCES_ONLY, IDataObject.class);
            m_bSources = bSources;
        }

        /**
         * The data object learns about the transform before the post-add hook runs.
         */
        protected void addTo(Object secondary)
        {
            IDataObject data = (IDataObject) secondary;
            if (m_bSources)
            {
                data.addConsumerTransform(AbstractDataTransform.this);
                postAddDataSource(data);
            }
            else
            {
                data.addProducerTransform(AbstractDataTransform.this);
                postAddDataTarget(data);
            }
        }

        protected void removeFrom(Object secondary)
        {
            IDataObject data = (IDataObject) secondary;
            // a table leaving the transform leaves its mappings too (not while undoing)
            boolean bMapped = data instanceof ITable && !getModel().isUndoing();
            // Unregistering, mapping cleanup and the post-remove hook run in that order.
            if (m_bSources)
            {
                data.removeConsumerTransform(AbstractDataTransform.this);
                if (bMapped)
                {
                    removeSourceTableFromMappings((ITable) data);
                }
                postRemoveDataSource(data);
            }
            else
            {
                data.removeProducerTransform(AbstractDataTransform.this);
                if (bMapped)
                {
                    removeTargetTableFromMappings((ITable) data);
                }
                postRemoveDataTarget(data);
            }
        }

        /**
         * Routes the list's pre-add callback to the source or target hook.
         */
        protected void preAdd(Object obj)
        {
            if (m_bSources)
            {
                preAddDataSource((IDataObject) obj);
            }
            else
            {
                preAddDataTarget((IDataObject) obj);
            }
        }

        /**
         * Routes the list's pre-remove callback, run before removal, to the source or target hook.
         */
        protected void preRemove(Object obj)
        {
            if (m_bSources)
            {
                preRemoveDataSource((IDataObject) obj);
            }
            else
            {
                preRemoveDataTarget((IDataObject) obj);
            }
        }
    }
}
