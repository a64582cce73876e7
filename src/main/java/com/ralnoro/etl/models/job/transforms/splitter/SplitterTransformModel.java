/*
 * Models a splitter step that copies rows of one source table into several target tables, with
 * each target paired to a row selector that decides which rows it receives. Adding a target
 * creates or revives a row selector, and the inner RowSelectorList keeps the classifier-map ID
 * lists in step whenever selectors come and go. getGeneratedCode walks the selectors in list order
 * to emit one data step with an output statement per target, plus mapping code for targets that
 * need it. Loading and saving go through OMRAdapter with one ClassifierMap per target, and the ID
 * lists decide which stored maps are reused or deleted.
 */
package com.ralnoro.etl.models.job.transforms.splitter;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.impl.BaseWorkTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.RowSelector;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SplitterTransformModel extends AbstractDataTransform implements IRowSelectorTransform {
    /**
     * Class and role share one identifier string; getTransformClass, getTransformRole and the
     * static getTransformTypeID all return it.
     */
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASSplitter";
    private static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.visuals.SASSplitter";
    /**
     * Fixed, non-localized name returned by getAbsoluteName, unlike the resource-based names
     * below.
     */
    private static final String ARM_DISPLAY_NAME = "Splitter"; //NOI18N

    /**
     * Row selectors in target order, built in the constructor as a RowSelectorList so that adds
     * and removes also update the two ID lists below. getGeneratedCode indexes this list in
     * parallel with its per-target arrays, so its order matters.
     */
    private List m_lRowSels;
    /**
     * IDs of classifier maps that belong to this transform; filled on load and on each selector
     * add, rebuilt on every save, and emptied by deleteClassifierMapFromOMR.
     */
    private List m_lClassifierMapIDs = new ArrayList();
    /**
     * IDs released by removed selectors; saveClassifierMapToOMR deletes each one from the
     * repository and empties the list. An ID is taken back out if a selector carrying it is added
     * again, so a removal that is undone does not delete a map still in use.
     */
    private List m_lUnusedClassifierMapIDs = new ArrayList();

    public boolean areExpressionsAllowed()
    {
        return false;
    }

    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    /** The fully qualified name of the transformation class for this transformation. */
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    /** The fully qualified name of the transformation roles for this transformation. */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    public SplitterTransformModel(String sID, IModel model)
    {
        // The selector list fires the two RowSelector events on add and remove, accepts only
        // IRowSelector items and is given persistence type 3 as passed here.
        super(sID, model);
        m_lRowSels = new RowSelectorList(this, new String[] { "RowSelector:RowSelectorAdded",
            "RowSelector:RowSelectorRemoved", }/* aEventIDs */, 3,
            IRowSelector.class);
    }

    /**
     * @return The default name for this type of object
     */
    protected String getDefaultName()
    {
        return RB.getStringResource("SplitterTranformModel.Name.txt"); //NOI18N
    }

    public String getDisplayType()
    {
        return RB.getStringResource("SplitterTransformModel.DisplayType.txt"); //NOI18N
    }

    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }

    /**
     * Starts a new splitter with two work-table targets, each with its own row selector.
     */
    public void addDefaultSettings()
    {
        addNewWorkTable();
        addNewWorkTable();
    }

    public boolean isAddWorkTableAvailable()
    {
        return true;
    }

    /**
     * Names the work table from the transform name and the target count taken before it is added,
     * e.g. a transform named Splitter that already has one target gives "Splitter 1". Creation and
     * linking share one compound undoable, so a single undo reverses both.
     */
    public IWorkTable addNewWorkTable()
    {
        startCompoundUndoable();
        try {
            IWorkTable tbl = getObjectFactory().createNewWorkTable(getID());
            tbl.setName(getName() + " " + getDataTargetsCount());
            addRowSelectorAndDataTarget(tbl);
            return tbl;
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Reuses a deleted row selector that already holds this target before making a new one, so a
     * target removed and added back keeps its expression and classifier-map ID. The target must be
     * an ITable, since both branches cast it.
     */
    public void addRowSelectorAndDataTarget(IDataObject target)
    {
        startCompoundUndoable();
        try {
            IRowSelector rowSel = null;
            List deletedObjects = getDeletedObjects();
            // The first deleted selector that holds this table is restored and the method returns
            // early; the finally block still closes the compound undoable.
            for (int i = 0; i < deletedObjects.size(); i++) {
                IPersistableObject object = (IPersistableObject) deletedObjects.get(i);
                if ((object instanceof IRowSelector) && ((IRowSelector) object).containsTable((ITable) target)) {
                    rowSel = (IRowSelector) object;
                    removeFromDeletedObjects(object);
                    m_lRowSels.add(rowSel);
                    addDataTarget(target);
                    return;
                }
            }
            // No deleted selector matched: the new selector gets the target table and a fresh
            // classifier-map ID before it is added, so RowSelectorList.addImpl keeps that ID
            // instead of making another.
            rowSel = getModel().getObjectFactory().createNewRowSelector(getID());
            rowSel.setTable((ITable) target);
            rowSel.setClassifierMapID(createIDForNewObject());

            m_lRowSels.add(rowSel);
            addDataTarget(target);
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * After a source is added, each selector expression gets replaceColumn(null, column) for every
     * column of the new source, the mirror of preRemoveDataSource. The superclass hook runs first,
     * and the source must be an ITable.
     */
    protected void postAddDataSource(IDataObject source)
    {
        startCompoundUndoable();
        try {
            super.postAddDataSource(source);
            IColumn aCols[] = ((ITable) source).getColumns();
            for (int index = 0; index < aCols.length; index++) {
                for (int rowSelIndex = 0; rowSelIndex < m_lRowSels.size(); rowSelIndex++) {
                    IRowSelector rowSel = (IRowSelector) m_lRowSels.get(rowSelIndex);
                    IExpression expr = rowSel.getExpression();
                    if (expr != null) {
                        expr.replaceColumn(null, aCols[index]);
                    }
                }
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Before a source is removed, each of its columns is replaced by null in every selector
     * expression, reversing what postAddDataSource did; all changes share one compound undoable.
     */
    protected void preRemoveDataSource(IDataObject source)
    {
        startCompoundUndoable();
        try {
            super.preRemoveDataSource(source);
            IColumn aCols[] = ((ITable) source).getColumns();
            for (int index = 0; index < aCols.length; index++) {
                for (int rowSelIndex = 0; rowSelIndex < m_lRowSels.size(); rowSelIndex++) {
                    IRowSelector rowSel = (IRowSelector) m_lRowSels.get(rowSelIndex);
                    IExpression expr = rowSel.getExpression();
                    if (expr != null) {
                        expr.replaceColumn(aCols[index], null);
                    }
                }
            }
        } finally {
            endCompoundUndoable();
        }
    }

    public void addDataTarget(int iTarget, IDataObject target)
    {
        // Ignores a target already present, so loading or re-adding cannot list the same table
        // twice.
        if (containsInDataTargets(target)) {
            return;
        }
        super.addDataTarget(iTarget, target);
    }

    /**
     * Drops only the first selector that holds the removed table and then returns; the selector
     * list's removeImpl moves that selector's classifier-map ID to the released list for deletion
     * at the next save.
     */
    protected void preRemoveDataTarget(IDataObject target)
    {
        startCompoundUndoable();
        try {
            super.preRemoveDataTarget(target);
            for (int i = 0; i < m_lRowSels.size(); i++) {
                IRowSelector rowSel = (IRowSelector) m_lRowSels.get(i);
                if (rowSel.containsTable((ITable) target)) {
                    m_lRowSels.remove(rowSel);
                    return;
                }
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * @return Maximum number of targets
     */
    protected int getMaximumDataTargetCount()
    {
        return Integer.MAX_VALUE;
    }

    public IRowSelector[] getRowSelectorObjects()
    {
        // Returns a freshly sized array in list order; getRowSelectorList instead hands back the
        // live list, whose changes pass through RowSelectorList.
        return (IRowSelector[]) m_lRowSels.toArray(new IRowSelector[m_lRowSels.size()]);
    }

    public List getRowSelectorList()
    {
        return m_lRowSels;
    }

    /**
     * Checks if the object has changed since the last time it was saved to the repository
     *
     * @return <tt>true</tt> if the object has been modified, <tt>false</tt>
     * otherwise
     */
    public boolean isChanged()
    {
        // A change inside any row selector counts as a change to the transform, even when the
        // superclass reports none.
        if (super.isChanged()) {
            return true;
        }
        for (int i = 0; i < m_lRowSels.size(); i++) {
            IRowSelector data = (IRowSelector) m_lRowSels.get(i);
            if (data.isChanged()) {
                return true;
            }
        }
        return false;
    }

    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Emits one data step that reads &SYSLAST and writes every target in a single pass. Index
        // i in the selector list, targetTables, targetMapNeeded and tempTargetTables always refers
        // to the same target. A target that needs mapping is written to a temporary work table and
        // then loaded through mapping code; any other target is written directly with its own
        // table options.
        super.getGeneratedCode(codeSegment);
        // Only the first data source is used, and it must be a physical table.
        IPhysicalTable sourceTable = (IPhysicalTable) getDataSources()[0];
        int numMaps = m_lRowSels.size();
        IPhysicalTable targetTables[] = new IPhysicalTable[numMaps];
        boolean targetMapNeeded[] = new boolean[numMaps];
        IPhysicalTable tempTargetTables[] = new IPhysicalTable[numMaps];
        for (int i = 0; i < tempTargetTables.length; i++) {
            IRowSelector rowSel = (IRowSelector) m_lRowSels.get(i);
            IPhysicalTable target = (IPhysicalTable) rowSel.getTable();
            targetTables[i] = target;
            // The inherited isMappingNeeded decides, for this source and target pair under the
            // current quoting mode, whether an intermediate table is required.
            targetMapNeeded[i] = isMappingNeeded(codeSegment.isQuoting(), sourceTable, target);
            if (targetMapNeeded[i]) {
                IModel mdl = getModel();
                // Undo is switched off while the temporary table is built, so the throwaway object
                // does not enter the undo history; the previous setting is restored in finally
                // even if creation throws.
                boolean bUndoSupported = mdl.isUndoSupported();
                mdl.setUndoSupported(false);
                try {
                    // The work table gets a fresh ID and is removed from the model and disposed at
                    // once; later steps use it only for its quoted name, its genTableDelete code
                    // and its delete call.
                    tempTargetTables[i] = new BaseWorkTable(createIDForNewObject(), getModel());
                    getModel().removeObject(tempTargetTables[i]);
                    tempTargetTables[i].dispose();
                } finally {
                    mdl.setUndoSupported(bUndoSupported);
                }
            } else {
                tempTargetTables[i] = target;
            }
        }

        // Delete code for every table the step writes, temporary or real, is emitted before the
        // data step itself.
        genTableDelete(codeSegment, Arrays.asList(tempTargetTables));

        codeSegment.addSourceCode("data ");
        // The data statement lists every output on its own line; table options are attached only
        // to direct targets, because mapped targets pass theirs to the mapping code further down.
        for (int i = 0; i < numMaps; i++) {
            codeSegment.addSourceCode("\n").addSourceCode("     ").addSourceCode(
                    tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment));
            if (!targetMapNeeded[i]) {
                ITransformTableOptions targetOptions = getTableOptionObject(targetTables[i], false);
                codeSegment.addSourceCode(" ").addSourceCode(targetOptions.getTableOptions(true, codeSegment.getCurrentServer()));
            }
        }
        codeSegment.addSourceCode(";\n");
        // The input is read through &SYSLAST rather than the source table's own name.
        codeSegment.indent().addSourceCode("set &SYSLAST");

        ITransformTableOptions sourceTableOptions = getTableOptionObject(sourceTable, true);
        // Source options are appended only when the short form is non-empty, but the text written
        // is the form returned by getTableOptions(true, ...).
        if (sourceTableOptions.getTableOptions(codeSegment.getCurrentServer()).length() > 0) {
            codeSegment.addSourceCode(sourceTableOptions.getTableOptions(true, codeSegment.getCurrentServer()));
        }
        codeSegment.addSourceCode(";\n");

        // Selector type is matched by case-insensitive prefix: "All Rows" outputs each row
        // unconditionally, "User Defined Statements" pastes the expression text as written, and
        // "Row Selection Conditions" wraps it in if/then output. A type matching none of these
        // prefixes writes nothing for that target.
        for (int i = 0; i < targetTables.length; i++) {
            IRowSelector rowSel = (IRowSelector) m_lRowSels.get(i);
            if (rowSel != null) {
                String rslType = rowSel.getRowSelectorType().toUpperCase();
                if (!rslType.startsWith("All Rows".toUpperCase())) {
                    IExpression iSel = rowSel.getExpression();
                    String expression = "";
                    if (iSel != null) {
                        // Expression text is rendered for the current server and quoting mode; a
                        // missing expression leaves it empty, which falls back to a plain output
                        // statement below.
                        expression = iSel.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting(), false);
                    }
                    if (rslType.startsWith("User Defined Statements".toUpperCase())) {
                        if (expression.length() > 0) {
                            codeSegment.addSourceCode(expression);
                            codeSegment.addSourceCode("\n");
                        } else {
                            // No expression: output every row to this selector's table
                            codeSegment.addSourceCode("output ").addSourceCode(
                                    tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment)).addSourceCode(";\n");
                        }
                    } else if (rslType.startsWith("Row Selection Conditions".toUpperCase())) {
                        if (expression.length() > 0) {
                            // For the condition x > 5 and a target named lib.t, this emits "if x >
                            // 5 then", a newline, then "   output lib.t;".
                            codeSegment.addSourceCode("if " + expression).addSourceCode(" then \n").addSourceCode(
                                    "   output "
                                    + tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment)).addSourceCode(";\n");
                        } else {
                            // No expression: output every row to this selector's table
                            codeSegment.addSourceCode("output ").addSourceCode(
                                    tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment)).addSourceCode(";\n");
                        }
                    }
                } else {
                    codeSegment.addSourceCode("output ").addSourceCode(tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment)).addSourceCode(
                            ";\n");
                }
            }
        }
        // Closes the step and passes &syserr to genRCSetCall, which emits the return-code
        // handling.
        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

        // For each mapped target, the inherited mapping code is emitted with the real target, its
        // name, the temporary table's name and the target's options; after that, the temporary
        // table's delete code is emitted and the temporary object is deleted.
        for (int i = 0; i < targetTables.length; i++) {
            IPhysicalTable targetTable = targetTables[i];
            boolean isMapGenerated = targetMapNeeded[i];
            if (isMapGenerated) {
                String sTargetOptions = "";
                ITransformTableOptions oTableOptions = getTableOptionObject(targetTable, false);
                // Options stay empty when no option object exists for the target.
                if (oTableOptions != null) {
                    sTargetOptions = oTableOptions.getTableOptions(codeSegment.getCurrentServer());
                }
                getOrdinaryMappingCode(codeSegment, sourceTable, targetTable, targetTable.getFullNameQuotedAsNeeded(codeSegment),
                        tempTargetTables[i].getFullNameQuotedAsNeeded(codeSegment), "", sTargetOptions, false, true, true);
                tempTargetTables[i].genTableDelete(codeSegment);
                tempTargetTables[i].delete();
            }
        }
        return codeSegment;
    }

    protected void loadDataSourcesTargetsFromOMR(OMRAdapter omr, TransformationStep mdoStep) throws MdException,
            RemoteException
    {
        // Rebuilds the ID list and the selector list from the stored step: each ClassifierMap
        // contributes its sources, its targets and one selector per target.
        m_lClassifierMapIDs.clear();
        m_lRowSels.clear();

        List lTransformations = mdoStep.getTransformations();
        for (int iTransformation = 0; iTransformation < lTransformations.size(); iTransformation++) {
            ClassifierMap mdoCM = (ClassifierMap) lTransformations.get(iTransformation);
            // Each map's ID is recorded before its selectors are added, so addImpl finds it
            // already present and does not add it a second time.
            m_lClassifierMapIDs.add(mdoCM.getFQID());
            List lSources = mdoCM.getClassifierSources();
            for (int iSource = 0; iSource < lSources.size(); iSource++) {
                Root mdoSource = (Root) lSources.get(iSource);
                IDataObject source = (IDataObject) omr.acquireObject(mdoSource);
                // Sources and targets shared between maps are added only once because of the
                // contains checks.
                if (!containsInDataSources(source)) {
                    addDataSource(source);
                }
            }
            List lTargets = mdoCM.getClassifierTargets();
            for (int iTarget = 0; iTarget < lTargets.size(); iTarget++) {
                Root mdoTarget = (Root) lTargets.get(iTarget);
                IDataObject target = (IDataObject) omr.acquireObject(mdoTarget);
                if (!containsInDataTargets(target)) {
                    addDataTarget(getDataTargetsCount(), target);
                }

                RowSelector mdoRS = mdoCM.getAssociatedRowSelector();
                IRowSelector rowSel = null;
                // The stored selector is reused when the map has one; otherwise a fresh selector
                // is made. In both cases it is bound to this target and to the map's ID.
                if (mdoRS != null) {
                    rowSel = (IRowSelector) omr.acquireObject(mdoRS);
                } else {
                    rowSel = getModel().getObjectFactory().createNewRowSelector(createIDForNewObject());
                }
                rowSel.setTable((ITable) target);
                rowSel.setClassifierMapID(mdoCM.getFQID());

                // The contains check keeps a selector already in the list from being added again.
                if (!m_lRowSels.contains(rowSel)) {
                    m_lRowSels.add(rowSel);
                }
            }
            loadMappingsFromOMR(omr, mdoCM);
        }
    }

    protected AbstractTransformation getUserWrittenCodeAnchor(OMRAdapter omr) throws MdException, RemoteException
    {
        // User-written code is anchored on this transform's own repository object.
        return (AbstractTransformation) omr.acquireOMRObject(this);
    }

    public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap, Integer portIndexes[])
    {
        // Selector expressions are repointed from the old to the new table before the superclass
        // swaps the source.
        for (int index = 0; index < m_lRowSels.size(); index++) {
            IRowSelector rowSelector = (IRowSelector) m_lRowSels.get(index);
            ITextExpression expression = rowSelector.getExpression();

            if (expression != null) {
                expression.replaceTableColumns(oldTable, newTable);
            }
        }

        super.replaceSourceTable(oldTable, newTable, columnsMap, portIndexes);
    }

    /**
     * Only the first selector bound to the old table, matched by identity, is moved to the new
     * table and has its expression columns repointed; this and the superclass swap share one
     * compound undoable.
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap, Integer portIndexes[])
    {
        startCompoundUndoable();
        try {
            for (int index = 0; index < m_lRowSels.size(); index++) {
                IRowSelector rowSelector = (IRowSelector) m_lRowSels.get(index);

                if (rowSelector.getTable() == oldTable) {
                    rowSelector.setTable(newTable);

                    ITextExpression expression = rowSelector.getExpression();

                    if (expression != null) {
                        expression.replaceTableColumns(oldTable, newTable);
                    }

                    break;
                }
            }

            super.replaceTargetTable(oldTable, newTable, columnsMap, portIndexes);
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Carries mappings over to a new target table. A target column found in columnsMap is replaced
     * by its mapped column; otherwise, if the column belongs to the old table, it is replaced by
     * the first new column with the same name and type whose length is not greater, e.g. old NAME
     * of length 20 moves to a new NAME of length 10 but not to one of length 30. A null columnsMap
     * skips straight to name matching.
     */
    protected void replaceTargetMappings(ITable oldTable, ITable newTable, Map columnsMap)
    {
        startCompoundUndoable();
        try {
            List lChangedMappings = new ArrayList();
            IMapping[] aMappings = getTargetTableMapping(oldTable);
            IColumn[] aNewColumns = newTable.getColumns();

            for (int iMap = 0; iMap < aMappings.length; iMap++) {
                IMapping mapping = aMappings[iMap];
                IColumn[] aColumns = mapping.getTargets();
                for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
                    IColumn column = aColumns[iColumn];
                    if (columnsMap != null && columnsMap.get(aColumns[iColumn]) != null) {
                        mapping.replaceTargetColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                        lChangedMappings.add(mapping);
                    } else if (Arrays.asList(oldTable.getColumns()).indexOf(column) != -1) {
                        for (int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++) {
                            IColumn newColumn = aNewColumns[iNewColumn];
                            if (column.getName().equals(newColumn.getName()) && column.getLength() >= newColumn.getLength()
                                    && column.getType() == newColumn.getType()) {
                                mapping.replaceTargetColumn(column, newColumn);
                                lChangedMappings.add(mapping);
                                break;
                            }
                        }
                    }
                }
            }

            // A mapping counts as changed when any of its columns was replaced; ONETOONE mappings
            // with no replaced column are removed, and other mapping types are kept unchanged.
            for (int iMap = 0; iMap < aMappings.length; iMap++) {
                IMapping mapping = aMappings[iMap];
                if (lChangedMappings.indexOf(mapping) == -1) {
                    if ("ONETOONE".equals(mapping.getType())) {
                        removeMapping(mapping);
                    }
                }
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Collects, in column order, the ordinary mapping for each column of the table and skips
     * columns without one; there is no duplicate check, so a mapping feeding two columns appears
     * twice.
     */
    protected IMapping[] getTargetTableMapping(ITable table)
    {
        List lMappings = new ArrayList();
        IColumn aCols[] = table.getColumns();
        for (int index = 0; index < aCols.length; index++) {
            IMapping mapping = getOrdinaryMappingsForTargetColumn(aCols[index]);
            if (mapping != null) {
                lMappings.add(mapping);
            }
        }
        return (IMapping[]) lMappings.toArray(new IMapping[lMappings.size()]);
    }

    /**
     * Rewrites the step's transformation list from scratch. m_lClassifierMapIDs is swapped for a
     * new list, and each ID reused is taken off the old list; whatever is left on the old list at
     * the end, plus every released ID, is deleted from the repository.
     */
    protected void saveClassifierMapToOMR(OMRAdapter omr, TransformationStep mdoStep) throws MdException, RemoteException
    {
        List lOldClassifierMapIDs = m_lClassifierMapIDs;
        m_lClassifierMapIDs = new ArrayList();

        List lTransformations = mdoStep.getTransformations(false);
        lTransformations.clear();
        IDataObject[] tables = getDataTargets();
        // With no targets, a single classifier map holding only the sources is written, under a
        // leftover ID, or a new ID if none are left.
        if (tables.length == 0) {
            String sName = getName();
            String sClassiferMapID = lOldClassifierMapIDs.size() > 0 ? (String) lOldClassifierMapIDs.remove(0)
                    : createIDForNewObject();
            m_lClassifierMapIDs.add(sClassiferMapID);

            ClassifierMap mdoCM = (ClassifierMap) omr.acquireOMRObject(sClassiferMapID, getClassifierMapType());
            mdoCM.setName(sName);

            mdoCM.getClassifierTargets(false).clear();
            mdoCM.getClassifierSources(false).clear();
            IDataObject[] sources = getDataSources();
            for (int iDataSource = 0; iDataSource < sources.length; iDataSource++) {
                Object objSource = sources[iDataSource];
                if (objSource instanceof ITable) {
                    ITable tblSource = (ITable) objSource;
                    mdoCM.getClassifierSources(false).add(omr.acquireOMRObject(tblSource));
                }
            }
            lTransformations.add(mdoCM);
        } else {
            // Writes one ClassifierMap per ITable target, named from the transform and target,
            // e.g. "Splitter:Orders".
            IDataObject[] targets = getDataTargets();

            for (int iDataTarget = 0; iDataTarget < targets.length; iDataTarget++) {
                Object objTarget = targets[iDataTarget];
                if (objTarget instanceof ITable) {
                    ITable tblTarget = (ITable) objTarget;
                    String sClassifierMapID = "";
                    ClassifierMap mdoCM = null;

                    // Every selector holding this target is saved and attached to a map, and a
                    // selector without an ID is given one first; when several selectors match,
                    // mdoCM ends as the map of the last one.
                    for (int i = 0; i < m_lRowSels.size(); i++) {
                        IRowSelector rowSel = (IRowSelector) m_lRowSels.get(i);
                        if (rowSel.containsTable(tblTarget)) {
                            sClassifierMapID = rowSel.getClassifierMapID();
                            if (sClassifierMapID == null || sClassifierMapID.length() == 0) {
                                sClassifierMapID = createIDForNewObject();
                                rowSel.setClassifierMapID(sClassifierMapID);
                            }

                            // Taking the ID off the old list keeps it from being deleted at the
                            // end of this save.
                            lOldClassifierMapIDs.remove(sClassifierMapID);
                            if (!m_lClassifierMapIDs.contains(sClassifierMapID)) {
                                m_lClassifierMapIDs.add(sClassifierMapID);
                            }
                            mdoCM = (ClassifierMap) omr.acquireOMRObject(sClassifierMapID, getClassifierMapType());

                            // Existing associations are cleared so that the map carries only the
                            // selector saved here.
                            mdoCM.getAssociatedRowSelectors(false).clear();
                            rowSel.saveToOMR(omr);

                            RowSelector mdoRS = (RowSelector) omr.acquireOMRObject(rowSel);
                            mdoCM.setAssociatedRowSelector(mdoRS);
                        }
                    }

                    // A target without any selector still gets a map, taking a leftover ID first
                    // and a new one only when none remain.
                    if (mdoCM == null) {
                        sClassifierMapID = lOldClassifierMapIDs.size() > 0 ? (String) lOldClassifierMapIDs
                                .remove(0)
                                : createIDForNewObject();
                        if (!m_lClassifierMapIDs.contains(sClassifierMapID)) {
                            m_lClassifierMapIDs.add(sClassifierMapID);
                        }
                        mdoCM = (ClassifierMap) omr.acquireOMRObject(sClassifierMapID, getClassifierMapType());
                    }

                    String sName = getName() + ":" + tblTarget.getName();
                    mdoCM.setName(sName);

                    lTransformations.add(mdoCM);

                    mdoCM.getClassifierTargets(false).clear();
                    mdoCM.getClassifierTargets(false).add(omr.acquireOMRObject(tblTarget));

                    mdoCM.getClassifierSources(false).clear();
                    IDataObject[] sources = getDataSources();
                    for (int iDataSource = 0; iDataSource < sources.length; iDataSource++) {
                        Object objSource = sources[iDataSource];
                        if (objSource instanceof ITable) {
                            ITable tblSource = (ITable) objSource;
                            mdoCM.getClassifierSources(false).add(omr.acquireOMRObject(tblSource));
                        }
                    }

                    // Feature maps are cleared so that saveMappingsToOMR writes only the current
                    // mappings for this target.
                    mdoCM.getFeatureMaps(false).clear();

                    saveMappingsToOMR(omr, mdoCM, tblTarget);
                }
            }
        }

        // Old IDs that no target claimed are deleted, then every released ID; null entries are
        // skipped and both lists end empty.
        while (!lOldClassifierMapIDs.isEmpty()) {
            String sID = (String) lOldClassifierMapIDs.remove(0);
            if (sID != null) {
                omr.deleteOMRObject(sID, getClassifierMapType());
            }
        }

        while (!m_lUnusedClassifierMapIDs.isEmpty()) {
            String sID = (String) m_lUnusedClassifierMapIDs.remove(0);
            if (sID != null) {
                omr.deleteOMRObject(sID, getClassifierMapType());
            }
        }
    }

    public void updateIDs(Map mapIDs)
    {
        // Each stored classifier-map ID is translated through updateSubordinateID, and each
        // selector then updates its own IDs from the same map.
        super.updateIDs(mapIDs);
        for (int iClassifierMapID = 0; iClassifierMapID < m_lClassifierMapIDs.size(); iClassifierMapID++) {
            String sClassifierMapID = (String) m_lClassifierMapIDs.get(iClassifierMapID);
            if (sClassifierMapID != null) {
                m_lClassifierMapIDs.set(iClassifierMapID, updateSubordinateID(sClassifierMapID, mapIDs));
            }
        }
        for (int i = 0; i < m_lRowSels.size(); i++) {
            IRowSelector rowSel = (IRowSelector) m_lRowSels.get(i);
            rowSel.updateIDs(mapIDs);
        }
    }

    protected void deleteClassifierMapFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Deletes every mapping, every classifier map on record and each selector's stored object.
        // The ID list is emptied as it goes, so a second call deletes no classifier maps.
        IMapping[] mappings = getMappings();
        for (int iMapping = 0; iMapping < mappings.length; iMapping++) {
            mappings[iMapping].deleteFromOMR(omr);
        }
        while (!m_lClassifierMapIDs.isEmpty()) {
            String sID = (String) m_lClassifierMapIDs.remove(0);
            if (sID != null) {
                omr.deleteOMRObject(sID, getClassifierMapType());
            }
        }
        for (int i = 0; i < m_lRowSels.size(); i++) {
            IRowSelector rowSel = (IRowSelector) m_lRowSels.get(i);
            rowSel.deleteFromOMR(omr);
        }
    }

    /**
     * Returns a map that is used as the template container
     * during MD loading.
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        // Adds AssociatedRowSelector to the associations loaded for classifier maps, which
        // loadDataSourcesTargetsFromOMR reads through getAssociatedRowSelector. It expects the
        // superclass map to already hold a list under the classifier-map type; a missing entry
        // would throw NullPointerException.
        List lAssociations = (List) map.get(getClassifierMapType());

        lAssociations.add("AssociatedRowSelector");
        return map;
    }

    /**
     * Selector list that keeps the outer ID lists in step; both hooks run inside a compound
     * undoable of the enclosing transform.
     */
    private class RowSelectorList extends ModelList {
        public RowSelectorList(AbstractPersistableObject owner, String[] aEventIDs, int ePersistenceType, Class clsAllowedType)
        {
            super(owner, aEventIDs, ePersistenceType, clsAllowedType);
        }

        /**
         * Gives a selector without a classifier-map ID a new one, records the ID once, and takes
         * it off the released list so that a re-added selector's map is not deleted at the next
         * save.
         */
        protected void addImpl(int iObj, Object obj)
        {
            SplitterTransformModel.this.startCompoundUndoable();
            try {
                super.addImpl(iObj, obj);

                IRowSelector rowSel = (IRowSelector) obj;
                String sClsID = rowSel.getClassifierMapID();
                if (sClsID == null || sClsID.length() == 0) {
                    sClsID = SplitterTransformModel.this.createIDForNewObject();
                    rowSel.setClassifierMapID(sClsID);
                }

                if (!m_lClassifierMapIDs.contains(sClsID)) {
                    m_lClassifierMapIDs.add(sClsID);
                }

                m_lUnusedClassifierMapIDs.remove(sClsID);
            } finally {
                SplitterTransformModel.this.endCompoundUndoable();
            }
        }

        /**
         * Moves the removed selector's non-empty ID from the in-use list to the released list,
         * where it is deleted at the next save unless a selector with that ID is added back first.
         */
        protected Object removeImpl(int iObject)
        {
            SplitterTransformModel.this.startCompoundUndoable();
            try {
                IRowSelector rowSel = (IRowSelector) super.removeImpl(iObject);
                String clsID = rowSel.getClassifierMapID();
                if (clsID != null && clsID.length() > 0) {
                    m_lClassifierMapIDs.remove(clsID);
                    m_lUnusedClassifierMapIDs.add(clsID);
                }
                return rowSel;
            } finally {
                SplitterTransformModel.this.endCompoundUndoable();
            }
        }
    }

}
