/*
 * Models a table-loader step for the first target table: it holds the load technique,
 * row-matching, constraint and index choices and match columns, keeps them consistent, persists
 * them through OMRAdapter and generates the macro code for the load. Most public setters validate
 * and then call an Impl setter that records an undoable edit and fires a change event. Dependent
 * values are re-derived by the reset...ToDefault methods inside compound undoables. The
 * getValidValues methods compute allowed choices from the target's DBMS type and current settings
 * and also rewrite the matching default fields, so the reset methods call them before reading a
 * default. A nested prompt model mirrors two options both ways.
 */
package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.BaseLoaderModelListener;
import com.ralnoro.etl.models.job.impl.BaseLoaderPromptModel;
import com.ralnoro.etl.models.job.impl.BaseLoaderTransformValueChangedListener;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Relies on inherited members for data targets, undo support, change events and OMR property
 * helpers, all called here without qualification.
 */
public class TableLoaderTransformModel extends AbstractLoaderTransform {

    /**
     * Holds the same literal that getTransformTypeID returns; ARM_DISPLAY_NAME below is what
     * getAbsoluteName returns.
     */
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.loader.TableLoader";
    private static final String TRANSFORMATION_ROLE = "Loader:HIDE";
    private static final String ARM_DISPLAY_NAME = "Loader";

    /**
     * While true, addDataTarget returns at once without calling super or resetting defaults.
     */
    private boolean m_bInTableLoaderAdd = false;
    /**
     * While true, removeDataTarget returns at once, in the same way as the add flag above.
     */
    private boolean m_bInTableLoaderRemove = false;

    /**
     * Class name of the first target's DBMS type, recorded by saveDBMSTypeForChangeCheck and
     * compared by isDBMSTypeChanged; it stays an empty string when no target exists.
     */
    protected String m_sSaveDBMSType = "";

    /**
     * Returned by getModelVersion.
     */
    private static final UsageVersion LOADER_MODEL_VERSION = new UsageVersion(2, 1);

    /**
     * Event type names passed to fireModelChangedEvent; cLoaderModelListener compares incoming
     * event types to these strings with equals.
     */
    public static final String CONSTRAINT_AFTER_CHANGED = "TableLoaderTransformModel:ConstraintAfterChanged";
    public static final String CONSTRAINT_BEFORE_CHANGED = "TableLoaderTransformModel:ConstraintBeforeChanged";
    public static final String INDEX_AFTER_CHANGED = "TableLoaderTransformModel:IndexAfterChanged";
    public static final String INDEX_BEFORE_CHANGED = "TableLoaderTransformModel:IndexBeforeChanged";
    public static final String LOAD_STYLE_CHANGED = "TableLoaderTransformModel:LoadStyleChanged";
    public static final String REPLACETYPE_CHANGED = "TableLoaderTransformModel:ReplaceTypeChanged";
    public static final String MATCHINGROWS_CHANGED = "TableLoaderTransformModel:MatchingRowsChanged";
    public static final String NEWROWS_CHANGED = "TableLoaderTransformModel:NewRowsChanged";
    public static final String NOMISSINGCHECK_CHANGED = "TableLoaderTransformModel:NoMissingCheckChanged";
    public static final String UNMAPPEDEQMISSINGINUPDATE_CHANGED = "TableLoaderTransformModel:UnmappedMissingEQInUpdateChanged";
    public static final String MODIFYUPDATEFAILACTION_CHANGED = "TableLoaderTransformModel:ModifyUpdateFailAction";

    /**
     * The three MATCH_COLUMN names below are handed to the ModelList that holds the match columns.
     */
    public static final String MATCHCOLUMNS_CHANGED = "TableLoaderTransformModel:MatchColumnsChanged";
    public static final String MATCH_COLUMN_ADDED = "TableLoaderTransformModel:MatchColumnAdded";
    public static final String MATCH_COLUMN_REMOVED = "TableLoaderTransformModel:MatchColumnRemoved";
    public static final String MATCH_COLUMN_MOVED = "TableLoaderTransformModel:MatchColumnMoved";

    /**
     * Fired by setDataTableOptions, and read by cLoaderModelListener to refresh the prompt.
     */
    public static final String DATA_TABLE_OPTIONS_CHANGED = "TableLoaderTransformModel:DataTableOptionsChanged";
    public static final String MODIFYUSINGINDEX_CHANGED = "TableLoaderTransformModel:ModifyUsingIndexChanged";
    public static final String INDEXUNIQUEVALUE_CHANGED = "TableLoaderTransformModel:IndexUniqueValueChanged";
    // Load techniques
    public static final String LOADSTYLE_UPDATE = "Update";
    /**
     * These exact strings are what getLoadTechniques lists. isLoadStyleValid therefore matches
     * case-sensitively, while setLoadStyle's same-value test ignores case.
     */
    public static final String LOADSTYLE_APPEND_EXISTING = "AppendToExisting";
    public static final String LOADSTYLE_REPLACE = "Replace";

    /**
     * Each of these two values serves as a matching-rows value, a new-rows value and a
     * getModifyType result. Both contain the MODIFY substring, so indexOf(MODIFY) tests catch
     * either one.
     */
    public static final String MODIFYBYCOLUMN = "ModifyByColumn";
    public static final String MODIFYUSINGINDEX = "ModifyUsingIndex";
    /**
     * Condition text placed into generated modify steps, built from _iorc_ compared with %sysrc
     * return codes.
     */
    private static final String MODIFY_UPDATE_CONDITION = "_iorc_ eq %sysrc(_SOK)";
    private static final String MODIFY_UPDATE_FAIL_CONDITION = "_iorc_ ne %sysrc(_SOK)";
    /**
     * Used as the first part of the if condition in the index-based modify step whenever new rows
     * are allowed.
     */
    private static final String MODIFY_NEW_CONDITION = "_iorc_ in( %sysrc(_DSENMR),%sysrc(_DSENOM),%sysrc(_DSEMTR))";

    // Load style-specific options
    protected static final String MATCHING_ROWS_UPSERT = "Upsert";
    /**
     * SKIP is valid both for matching rows and for new rows. Skipping matching rows means no
     * updates, and skipping new rows means no inserts.
     */
    public static final String SKIP = "Skip";
    /**
     * Default matching-rows value. It always appears in getValidValuesMatchingRows, so resets to
     * it never fail validation.
     */
    public static final String MATCHING_ROWS_SQLSET = "SQLSet";
    public static final String NEW_ROWS_INSERT_SQL = "InsertSQL";
    public static final String NEW_ROWS_APPEND_PROC = "AppendProc";
    /**
     * Same text as MATCHING_ROWS_UPSERT, so genLoadStyleCode's comparison of new rows against
     * MATCHING_ROWS_UPSERT detects an upsert on either setting.
     */
    public static final String NEW_ROWS_UPSERT = "Upsert";

    /**
     * Work table created by loadWithSQLMatching to hold rows that have no match in the target.
     * genLoadStyleCode deletes it after the post-load step.
     */
    protected static final String NEWROWSTABLE = "etls_newrecords";
    
    /**
     * Before and after action values for constraints and indexes. RECREATEASIS is the only before
     * value offered while a truncate is simulated.
     */
    public static final String CI_ACTION_ASIS = "ASIS";
    public static final String CI_ACTION_ON = "ON";
    public static final String CI_ACTION_OFF = "OFF";
    /**
     * INIT is the usual default before value whenever constraints or indexes are enabled on the
     * target.
     */
    public static final String CI_ACTION_INITIAL_LOAD = "INIT";
    /**
     * Only getValidValuesConstraintBefore offers RECREATEASIS. The constraint-after list then
     * offers ASIS alone.
     */
    public static final String CI_ACTION_RECREATE_ASIS = "RECREATEASIS";
    /**
     * NONE, DROP and CREATE are results of getPostLoadCActionNeeded and getPostLoadIActionNeeded,
     * not user settings.
     */
    public static final String CI_ACTION_NEEDED_NONE = "NONE";
    public static final String CI_ACTION_NEEDED_DROP = "DROP";
    public static final String CI_ACTION_NEEDED_CREATE = "CREATE";

    /**
     * Modify failure handling. NONE emits a bare output or replace. WARNING and ERROR call
     * etls_checkModifyRC with stopOnFailure 0 or 1. CUSTOM calls %uw_checkModifyRC.
     */
    private static final String MODIFY_UPDATE_FAIL_ACTION_NONE = "NONE";
    private static final String MODIFY_UPDATE_FAIL_ACTION_WARNING = "WARNING";
    private static final String MODIFY_UPDATE_FAIL_ACTION_ERROR = "ERROR";
    private static final String MODIFY_UPDATE_FAIL_ACTION_CUSTOM = "CUSTOM";

    /**
     * Also used as the fallback when replaceTargetTable takes no snapshot because the DBMS types
     * differ.
     */
    private static final String MODIFY_UPDATE_FAIL_ACTION_DEFAULT = MODIFY_UPDATE_FAIL_ACTION_NONE;

    /**
     * Passed to %rcSetDS inside etls_checkModifyRC on the first failure that does not stop the
     * step.
     */
    private static final String MODIFY_UPDATE_FAIL_WARNING_RC = "4";

    /**
     * Name of a macro variable holding a comma-separated list of _iorc_ values that stop the
     * by-column modify step. The generated code resets it to blank after the step.
     */
    private static final String STOP_ON_IORC_MACROVAR = "etls_StopOnIORC";
    
    /**
     * Passed to genAccessPathTemporary in addGlobalToLibname.
     */
    private static final String GLOBAL = "GLOBAL";

    /**
     * Property set and property names used to store settings on the transformation's
     * ClassifierMap. saveToOMR and loadFromOMR must use the same pairs.
     */
    private static final String PROPERTY_SET_NAME_ADDITIONAL_ACTION = "AdditionalActions";
    private static final String PROPERTY_NAME_INDEX_BEFORE = "IndexActionBefore";
    private static final String PROPERTY_NAME_INDEX_AFTER = "IndexActionAfter";
    private static final String PROPERTY_NAME_CONSTRAINT_BEFORE = "ConstraintActionBefore";
    private static final String PROPERTY_NAME_CONSTRAINT_AFTER = "ConstraintActionAfter";

    /**
     * Stored as a string option rather than in a property set, and also used as the prompt name in
     * the option model.
     */
    protected static final String PROPERTY_NAME_UNMAPPED_EQ_MISSING_IN_UPDATE = "UnmappedEqMissingInUpdate";

    /**
     * Property set that groups matching rows, new rows, uniqueness, the missing check, match
     * columns and the modify index.
     */
    private static final String PROPERTY_SET_NAME_ROW_ACTIONS = "RowActions";
    private static final String PROPERTY_NAME_MATCHING_ROWS = "MatchingRows";
    private static final String PROPERTY_NAME_NEW_ROWS = "NewRows";
    private static final String PROPERTY_NAME_NOMISSINGCHECK = "nomissingcheck";
    /**
     * Stored as an object list of columns, not as a string.
     */
    private static final String PROPERTY_NAME_MATCH_COLUMNS = "MatchColumns";
    private static final String PROPERTY_NAME_UNIQUE = "unique";
    /**
     * Stored as an object list with zero or one index.
     */
    private static final String PROPERTY_NAME_MODIFY_INDEX = "ModifyIndex";

    /**
     * Used both as the property name under the OPTIONS set and as the prompt name for data table
     * options.
     */
    private static final String DATATABLE_OPTIONS = "DataTableOptions";

    /**
     * Property set that holds the load style and the replace type.
     */
    private static final String PROPERTY_SET_NAME_LOAD_STYLE = "LoadStyle";
    private static final String PROPERTY_NAME_STYLE = "Style";
    private static final String PROPERTY_NAME_REPLACE_TYPE = "ReplaceType";

    // For compiling modify logic
    protected static final String MODIFY = "Modify";

    /**
     * Constraint and index defaults. getValidValuesConstraintBefore, getValidValuesConstraintAfter
     * and their index versions overwrite these, so they reflect the last computation.
     */
    private String m_sDefaultConstraintBefore = CI_ACTION_INITIAL_LOAD;
    private String m_sDefaultConstraintAfter = CI_ACTION_ASIS;

    /**
     * Protected, unlike its siblings. getValidValuesIndexBefore rewrites it to INIT, ASIS or OFF
     * depending on the target and the load settings.
     */
    protected String m_sDefaultIndexBefore = CI_ACTION_INITIAL_LOAD;
    private String m_sDefaultIndexAfter = CI_ACTION_ASIS;

    /**
     * Returned by getDefaultLoadStyle and changeable only through setDefaultLoadStyle, which does
     * no validation.
     */
    private String m_sDefaultLoadStyle = LOADSTYLE_REPLACE;
    private String m_sDefaultMatchingRows = MATCHING_ROWS_SQLSET;
    private String m_sDefaultNewRows = NEW_ROWS_APPEND_PROC;

    /**
     * Defaults for the missing check and for index uniqueness. Neither is recomputed by any
     * getValidValues method.
     */
    private boolean m_bDefaultNoMissingCheck = true;

    private boolean m_bDefaultIndexUnique = false;

    /**
     * Fallback replace type. resetModelDefaults overwrites it with the target DBMS type's
     * preferred replace type.
     */
    private String m_sDefaultReplaceType = "EntireTable";
    private boolean m_bDefaultUnmappedEQMissingInUpdate = false;
    private String m_sDefaultModifyUpdateFailAction = MODIFY_UPDATE_FAIL_ACTION_DEFAULT;

    /**
     * Current settings. The string fields hold the exact constant texts that the getValidValues
     * lists contain.
     */
    private String m_sDataTableOptions;
    /**
     * The getValidValuesConstraintAfter list depends on the before value, so the before value is
     * always set first.
     */
    private String m_sConstraintBefore;
    private String m_sConstraintAfter;
    private String m_sIndexBefore;
    private String m_sIndexAfter;
    /**
     * Read directly by getValidValuesNewRows, getValidValuesIndexBefore and isMatchingRowsEnabled,
     * so it must be up to date before those run.
     */
    private String m_sLoadStyle;
    private String m_sMatchingRows;
    private String m_sNewRows;
    /**
     * True means blank source values may overwrite non-blank target values. The generated update
     * code skips its blank check when this is set.
     */
    private boolean m_bNoMissingCheck;
    private String m_sReplaceType;
    private boolean m_bUnmappedEqMissingInUpdate;
    /**
     * Chooses how generated modify steps react to failed output or replace.
     */
    private String m_sModifyUpdateFailAction;
    /**
     * Live ModelList of target columns used as keys for by-column modify and SQL matching. Its
     * order matters to getIndexMatchingMatchColumns.
     */
    private List m_lMatchColumns;
    /**
     * Index used for index-based modify. setModifyIndex keeps this model registered as a notify
     * listener on it, so deleting the index reaches notify.
     */
    private IIndex m_IIndexModifyIndex;
    private boolean m_bIndexUnique;

    /**
     * Undo and redo reapply the stored strings through setDataTableOptions, which skips equal
     * values and fires DATA_TABLE_OPTIONS_CHANGED.
     */
    private class SetDataTableOptionsUndoable extends AbstractUndoableEdit {
        private String m_oldValue;
        private String m_newValue;

        public SetDataTableOptionsUndoable(String oldValue, String newValue) {
            super();
            this.m_oldValue = oldValue;
            this.m_newValue = newValue;
        }

        public void undo() {
            // AbstractUndoableEdit.undo throws CannotUndoException when the edit cannot be undone,
            // so the value is restored only after that check passes.
            super.undo();
            setDataTableOptions(m_oldValue);
        }

        public void redo() {
            super.redo();
            setDataTableOptions(m_newValue);
        }

    }

    /**
     * Both directions use the Impl setter, so the restored value is not checked against the
     * current valid list.
     */
    private class SetConstraintAfterUndoable extends AbstractUndoableEdit {
        private String m_oldsConstraintAfter;
        private String m_newsConstraintAfter;

        public SetConstraintAfterUndoable(String oldsConstraint, String newsConstraint) {
            super();
            this.m_oldsConstraintAfter = oldsConstraint;
            this.m_newsConstraintAfter = newsConstraint;
        }

        public void undo() {
            super.undo();
            // Goes through setConstraintAfterValueImpl, which fires CONSTRAINT_AFTER_CHANGED.
            setConstraintAfterValueImpl(m_oldsConstraintAfter);
        }

        public void redo() {
            super.redo();
            setConstraintAfterValueImpl(m_newsConstraintAfter);
        }

    }

    /**
     * Undo uses the Impl setter, so the restored after value is kept. Redo goes through
     * setConstraintBeforeValue, which validates and also resets the after value.
     */
    private class SetConstraintBeforeUndoable extends AbstractUndoableEdit {
        private String m_oldsConstraintBefore;
        private String m_newsConstraintBefore;

        public SetConstraintBeforeUndoable(String oldsConstraint, String newsConstraint) {
            super();
            this.m_oldsConstraintBefore = oldsConstraint;
            this.m_newsConstraintBefore = newsConstraint;
        }

        public void undo() {
            super.undo();
            setConstraintBeforeValueImpl(m_oldsConstraintBefore);
        }

        public void redo() {
            super.redo();
            setConstraintBeforeValue(m_newsConstraintBefore);
        }

    }

    /**
     * Both directions use the Impl setter, so no validation runs and no other value changes.
     */
    private class SetIndexAfterUndoable extends AbstractUndoableEdit {
        private String m_oldsIndexAfter;
        private String m_newsIndexAfter;

        public SetIndexAfterUndoable(String oldsIndex, String newsIndex) {
            super();
            this.m_oldsIndexAfter = oldsIndex;
            this.m_newsIndexAfter = newsIndex;
        }

        public void undo() {
            super.undo();
            setIndexAfterValueImpl(m_oldsIndexAfter);
        }

        public void redo() {
            super.redo();
            setIndexAfterValueImpl(m_newsIndexAfter);
        }

    }

    /**
     * Undo uses the Impl setter, so the restored after value is kept. Redo goes through
     * setIndexBeforeValue, which validates and also resets the after value.
     */
    private class SetIndexBeforeUndoable extends AbstractUndoableEdit {
        private String m_oldsIndexBefore;
        private String m_newsIndexBefore;

        public SetIndexBeforeUndoable(String oldsIndex, String newsIndex) {
            super();
            this.m_oldsIndexBefore = oldsIndex;
            this.m_newsIndexBefore = newsIndex;
        }

        public void undo() {
            super.undo();
            setIndexBeforeValueImpl(m_oldsIndexBefore);
        }

        public void redo() {
            super.redo();
            setIndexBeforeValue(m_newsIndexBefore);
        }

    }

    /**
     * Undo and redo use setIndexUniqueValue, which returns early when the value is unchanged.
     */
    private class SetIndexUniqueValueUndoable extends AbstractUndoableEdit {
        private boolean m_oldbIndexUniqueValue;
        private boolean m_newbIndexUniqueValue;

        public SetIndexUniqueValueUndoable(boolean oldbIndexUniqueValue, boolean newbIndexUniqueValue) {
            super();
            this.m_oldbIndexUniqueValue = oldbIndexUniqueValue;
            this.m_newbIndexUniqueValue = newbIndexUniqueValue;
        }

        public void undo() {
            super.undo();
            // Restores the old flag and fires INDEXUNIQUEVALUE_CHANGED.
            setIndexUniqueValue(m_oldbIndexUniqueValue);
        }

        public void redo() {
            super.redo();
            setIndexUniqueValue(m_newbIndexUniqueValue);
        }

    }

    /**
     * Undo uses the Impl setter, so the restored dependent values are kept. Redo goes through
     * setLoadStyle, which also resets new rows and the constraint and index before values.
     */
    private class SetLoadStyleUndoable extends AbstractUndoableEdit {
        /**
         * Stores the load style strings exactly as they were passed to setLoadStyleImpl.
         */
        private String m_oldsLoadStyle;
        private String m_newsLoadStyle;

        public SetLoadStyleUndoable(String oldsStyle, String newsStyle) {
            super();
            this.m_oldsLoadStyle = oldsStyle;
            this.m_newsLoadStyle = newsStyle;
        }

        public void undo() {
            super.undo();
            setLoadStyleImpl(m_oldsLoadStyle);
        }

        public void redo() {
            super.redo();
            setLoadStyle(m_newsLoadStyle);
        }

    }

    /**
     * Both directions use the Impl setter, so new rows are not recomputed when matching rows is
     * undone or redone.
     */
    private class SetMatchingRowsUndoable extends AbstractUndoableEdit {
        private String m_oldMatchingRows;
        private String m_newMatchingRows;

        public SetMatchingRowsUndoable(String oldMatchingRows, String newMatchingRows) {
            super();
            this.m_oldMatchingRows = oldMatchingRows;
            this.m_newMatchingRows = newMatchingRows;
        }

        public void undo() {
            super.undo();
            setMatchingRowsImpl(m_oldMatchingRows);
        }

        public void redo() {
            super.redo();
            setMatchingRowsImpl(m_newMatchingRows);
        }

    }

    /**
     * Undo and redo go through setModifyIndex, which moves the notify listener to the restored
     * index. It throws IllegalArgumentException if that index is no longer on the target.
     */
    private class SetModifyIndexUndoable extends AbstractUndoableEdit {
        private IIndex m_oldModifyIndex;
        private IIndex m_newModifyIndex;

        public SetModifyIndexUndoable(IIndex oldModifyIndex, IIndex newModifyIndex) {
            super();
            this.m_oldModifyIndex = oldModifyIndex;
            this.m_newModifyIndex = newModifyIndex;
        }

        public void undo() {
            super.undo();
            // A null old index is allowed here, because setModifyIndex accepts null without
            // validation.
            setModifyIndex(m_oldModifyIndex);
        }

        public void redo() {
            super.redo();
            setModifyIndex(m_newModifyIndex);
        }

        /**
         * Drops the index references once the edit is discarded.
         */
        public void die() {
            super.die();
            m_newModifyIndex = null;
            m_oldModifyIndex = null;

        }
    }

    /**
     * Both directions use the Impl setter, so index before is not reset even when Upsert comes or
     * goes.
     */
    private class SetNewRowsUndoable extends AbstractUndoableEdit {
        private String m_oldNewRows;
        private String m_newNewRows;

        public SetNewRowsUndoable(String oldNewRows, String newNewRows) {
            super();
            this.m_oldNewRows = oldNewRows;
            this.m_newNewRows = newNewRows;
        }

        public void undo() {
            super.undo();
            setNewRowsImpl(m_oldNewRows);
        }

        public void redo() {
            super.redo();
            setNewRowsImpl(m_newNewRows);
        }

    }

    /**
     * Undo and redo use setNoMissingCheck, which returns early on equal values.
     */
    private class SetNoMissingCheckUndoable extends AbstractUndoableEdit {
        private boolean m_oldbNoMissingCheck;
        private boolean m_newbNoMissingCheck;

        public SetNoMissingCheckUndoable(boolean oldbNoMissingCheck, boolean newbNoMissingCheck) {
            super();
            this.m_oldbNoMissingCheck = oldbNoMissingCheck;
            this.m_newbNoMissingCheck = newbNoMissingCheck;
        }

        public void undo() {
            super.undo();
            setNoMissingCheck(m_oldbNoMissingCheck);
        }

        public void redo() {
            super.redo();
            setNoMissingCheck(m_newbNoMissingCheck);
        }

    }

    /**
     * Both directions use the Impl setter, so the index and constraint before values are not
     * reset.
     */
    private class SetReplaceTypeUndoable extends AbstractUndoableEdit {
        private String m_oldsReplaceType;
        private String m_newsReplaceType;

        public SetReplaceTypeUndoable(String oldStyle, String newStyle) {
            super();
            this.m_oldsReplaceType = oldStyle;
            this.m_newsReplaceType = newStyle;
        }

        public void undo() {
            super.undo();
            setReplaceTypeImpl(m_oldsReplaceType);
        }

        public void redo() {
            super.redo();
            setReplaceTypeImpl(m_newsReplaceType);
        }

    }

    /**
     * Undo and redo use the public setter, which fires UNMAPPEDEQMISSINGINUPDATE_CHANGED when the
     * value differs.
     */
    private class SetUnmappedEqMissingInUpdateUndoable extends AbstractUndoableEdit {
        private boolean m_oldbUnmappedEqMissing;
        private boolean m_newbUnmappedEqMissing;

        public SetUnmappedEqMissingInUpdateUndoable(boolean oldbUnmappedEqMissing, boolean newbUnmappedEqMissing) {
            super();
            this.m_oldbUnmappedEqMissing = oldbUnmappedEqMissing;
            this.m_newbUnmappedEqMissing = newbUnmappedEqMissing;
        }

        public void undo() {
            super.undo();
            setUnmappedEqMissingInUpdate(m_oldbUnmappedEqMissing);
        }

        public void redo() {
            super.redo();
            setUnmappedEqMissingInUpdate(m_newbUnmappedEqMissing);
        }

    }

    /**
     * The constructor sets row-count collection, registers the condition/action set IDs, fills
     * every setting from its default and creates the match-column list. Target-specific defaults
     * are applied later by addDataTarget.
     */
    public TableLoaderTransformModel(String sID, IModel model) {
        super(sID, model);
        // Loader doesn't want row count gathered on source table, only on target.
        super.setCollectSourceTableRowCounts(false);
        // Only the target's row count is gathered.
        super.setCollectTargetTableRowCounts(true);

        // Writes a debug line through the default ModelLogger.
        ModelLogger.getDefaultLogger().debug("here is the loader");


        // Registers the condition/action set IDs before any setting is filled in.
        createConditionActionSetTemplates();
        // Before any target exists, load style, replace type, matching rows and new rows take
        // their field defaults: Replace, EntireTable, SQLSet and AppendProc.
        m_sLoadStyle = m_sDefaultLoadStyle;
        m_sReplaceType = m_sDefaultReplaceType;
        m_sMatchingRows = m_sDefaultMatchingRows;
        m_sNewRows = m_sDefaultNewRows;

        // All four actions start as ASIS. With no target, every getValidValues list for these four
        // contains ASIS, so the model starts in a valid state.
        m_sConstraintAfter = CI_ACTION_ASIS;
        m_sConstraintBefore = CI_ACTION_ASIS;
        m_sIndexAfter = CI_ACTION_ASIS;
        m_sIndexBefore = CI_ACTION_ASIS;

        // The missing check starts true and the unmapped-to-missing flag starts false.
        m_bNoMissingCheck = m_bDefaultNoMissingCheck;
        m_bUnmappedEqMissingInUpdate = m_bDefaultUnmappedEQMissingInUpdate;

        // The failure action starts as NONE, so generated modify steps emit a bare output or
        // replace.
        m_sModifyUpdateFailAction = m_sDefaultModifyUpdateFailAction;

        // The list is given this model and the three MATCH_COLUMN event names. Every other method
        // treats its elements as IColumn objects of the target.
        m_lMatchColumns = new ModelList(this, new String[] { MATCH_COLUMN_ADDED, MATCH_COLUMN_REMOVED, MATCH_COLUMN_MOVED }, 0, IColumn.class);

        // There is no modify index until one is chosen, so no notify listener is registered yet.
        m_IIndexModifyIndex = null;
        m_bIndexUnique = m_bDefaultIndexUnique;
        
        // Starts as an empty string rather than null, because setDataTableOptions calls equals on
        // the current value.
        m_sDataTableOptions = "";
    }

    /**
     * Returns the shared version constant, the same object on every call.
     */
    public UsageVersion getModelVersion() {
        return LOADER_MODEL_VERSION;
    }

    /**
     * Checks the condition/action set templates against OMR. It throws MdException or
     * RemoteException if that fails.
     */
    public void addDefaultSettings() throws MdException, RemoteException {
        // Verify there are valid template sets for the condition-action sets
        loadConditionActionSetTemplatesFromOMR();
    }

    /**
     * Keeps settings consistent with changes to the single target table and to the modify index.
     * It resets dependent values when indexes, constraints, library or column nullability change
     * and drops removed columns from the match list.
     */
    public void notify(NotifyEvent ev) {
        IPhysicalTable target = null;
        
        // Model-specific handling happens only with exactly one data target. With zero or several
        // targets the event goes straight to super.notify.
        if(getDataTargetsCount() == 1) {
           target = (IPhysicalTable) getDataTargets()[0];
        }
        
        
        // target stays null unless there is exactly one data target, so everything below is
        // skipped otherwise.
        if (target != null) {
            // When the modify index is deleted, clear it out
            if (ev.getType() == 0 && ev.getSource() == m_IIndexModifyIndex) {
                setModifyIndex(null);
            }

            // Type 1 events carry a ModelEvent. Only those whose model object is the target, or a
            // column of the target, are examined.
            if (ev.getType() == 1) {
                ModelEvent mdEv = ev.getModelEvent();
                // mdEv may be null, and both branches check for that before using it.
                if (mdEv != null && mdEv.getModelObject() == target) {
                    String sType = mdEv.getType();

                    // Event type strings are compared ignoring case.
                    if (sType.equalsIgnoreCase("PhysicalTable:IndexAdded")) {
                        // Added first index
                        if (target.getIndexesList().size() == 1) {

                            // Adding the first index can change getValidValuesIndexBefore, so the
                            // before value and, through the reset, the after value are recomputed.
                            resetIndexBeforeToDefault();
                        }
                    } else if (sType.equalsIgnoreCase("PhysicalTable:KeyAdded") || sType.equalsIgnoreCase("PhysicalTable:ForeignKeyAdded")) {
                        // Added first constraint
                        if (target.getDBMSType().hasSingleConstraint(target)) {

                            // Called when the target now has a single constraint, since the valid
                            // constraint before values can then change.
                            resetConstraintBeforeToDefault();
                        }
                    } else if (sType.equalsIgnoreCase("PhysicalTable:IndexRemoved")) {
                        // Removed last index
                        if (!target.hasIndexes()) {

                            // Without indexes, ModifyUsingIndex drops out of
                            // getValidValuesMatchingRows, which requires getIndexes().length > 0.
                            // An unlisted value falls back to the default through setMatchingRows,
                            // which also resets new rows.
                            if (!getValidValuesMatchingRows().contains(m_sMatchingRows)) {
                                setMatchingRows(m_sDefaultMatchingRows);
                            }


                            // Runs after the matching rows check, so the index before reset sees
                            // the final matching rows value.
                            resetIndexBeforeToDefault();
                        }
                    } else if (sType.equalsIgnoreCase("PhysicalTable:KeyRemoved") || sType.equalsIgnoreCase("PhysicalTable:ForeignKeyRemoved")) {
                        // Constraint defaults are recomputed only when the last constraint is
                        // gone.
                        if (!target.hasConstraints()) {
                            // Removed last constraint
                            resetConstraintBeforeToDefault();
                        }
                    } else if (sType.equalsIgnoreCase("PhysicalTable:LibraryChanged")) {
                        // A library change resets every setting only if the target's DBMS type
                        // class differs from the one last saved by saveDBMSTypeForChangeCheck.
                        if (isDBMSTypeChanged()) {
                            resetModelDefaults();
                        }
                    } else if (sType.equalsIgnoreCase("Table:ColumnRemoved")) {
                        // Keeps the match list limited to columns that still exist on the target.
                        // Removal goes through the ModelList, so its MATCH_COLUMN_REMOVED handling
                        // applies.
                        IColumn column = (IColumn) mdEv.getData();
                        if (m_lMatchColumns.contains(column)) {
                            m_lMatchColumns.remove(column);
                        }
                    }

                } else if (mdEv != null && mdEv.getModelObject() instanceof IColumn && Arrays.asList(target.getColumns()).contains(mdEv.getModelObject())) { // This is
                    // a column of the target
                    if (mdEv.getType().equalsIgnoreCase("Column:NullableChanged")) {
                        // Column updated to/from NULLABLE
                        if (target.getDBMSType().hasSingleConstraint(target) || !target.hasConstraints()) {
                            // A nullability change on a target column triggers the reset only when
                            // the table has exactly one constraint or none at all.
                            resetConstraintBeforeToDefault();
                        }
                    }
                }
            }
        }
        
        // Always runs, whether or not the event was handled above.
        super.notify(ev);
    }

    /**
     * Compares the class name of the first target's DBMS type with the saved name. For example, if
     * no target exists and nothing was saved, "" equals "" and the result is false.
     */
    protected boolean isDBMSTypeChanged() {
        String sDBMSType = "";
        if (getDataTargetsCount() > 0) {
            IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
            if (target != null) {
                sDBMSType = target.getDBMSType().getClass().getName();
            }
        }

        // Also reports a change when a target has been added since the last save, because its
        // class name differs from the saved empty string.
        if (sDBMSType.equals(m_sSaveDBMSType)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Records the current DBMS type class name. resetModelDefaults and loadFromOMR call it last,
     * so later LibraryChanged events compare against that state.
     */
    protected void saveDBMSTypeForChangeCheck() {
        String sDBMSType = "";
        if (getDataTargetsCount() > 0) {
            IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
            if (target != null) {
                sDBMSType = target.getDBMSType().getClass().getName();
            }
        }

        // Becomes "" when there is no target.
        m_sSaveDBMSType = sDBMSType;
    }

    /**
     * Returns the target's first index, or null when there is no target table or it has no
     * indexes.
     */
    protected IIndex getDefaultIndex() {
        IPhysicalTable dataTarget = getTargetTable();
        return dataTarget != null ? (dataTarget.getIndexes().length > 0 ? dataTarget.getIndexes()[0] : null) : null;
    }

    /**
     * Rebuilds every setting from defaults for the current target inside one compound undoable, so
     * a single undo reverts the whole reset.
     */
    public void resetModelDefaults() {
        // endCompoundUndoable sits in finally, so the compound edit is closed even if a setter
        // throws.
        startCompoundUndoable();
        try {
            IPhysicalTable dataTarget = getTargetTable();
            // Updates the fallback first, so getDefaultReplaceType and loadFromOMR later see the
            // DBMS type's preferred value. Without a target the fallback is EntireTable.
            setDefaultReplaceType(dataTarget != null ? dataTarget.getDBMSType().getPreferredReplaceType() : "EntireTable");

            // The default index may be null, and setModifyIndex accepts null.
            setModifyIndex(getDefaultIndex());
            // Load style is set before the replace type is reset, so the replace type
            // reset sees the new load style.
            setLoadStyleImpl(getDefaultLoadStyle());
            resetReplaceTypeToDefault();
            // Uses the Impl setter, so the new-rows cascade does not run early.
            // resetNewRowsToDefault on the next line derives new rows from this matching rows
            // value.
            setMatchingRowsImpl(getDefaultMatchingRows());
            resetNewRowsToDefault();

            // Constraint before is reset before index before, and each reset also resets its after
            // value. Both read the load style and replace type set above.
            resetConstraintBeforeToDefault();
            resetIndexBeforeToDefault();
            setNoMissingCheck(getDefaultNoMissingCheck());
            setUnmappedEqMissingInUpdate(getDefaultUnmappedEqMissingInUpdate());
        } finally {
            endCompoundUndoable();
        }

        // Runs after the compound edit closes and is outside undo, so undoing the reset leaves the
        // saved DBMS type name unchanged.
        saveDBMSTypeForChangeCheck();
    }

    /**
     * Replaces the target while keeping settings when the old and new DBMS types are the same
     * object. Afterwards, values whose options vanished are repaired, and match columns and the
     * modify index are remapped onto the new table's columns and indexes.
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes) {
        startCompoundUndoable();
        try {
            // Settings are kept only when the new table has the same DBMS type
            String sConstraintAfter = "";
            // Locals hold the snapshot across super.replaceTargetTable, which may alter the fields
            // in between.
            String sConstraintBefore = "";
            String sIndexAfter = "";
            String sIndexBefore = "";
            String sLoadStyle = "";
            String sMatchingRows = "";
            String sNewRows = "";
            String sReplaceType = "";
            String sDataTableOptions = "";
            boolean bNoMissingCheck = false;
            boolean bUnmappedEqMissingInUpdate = false;
            String sModifyUpdateFailAction = MODIFY_UPDATE_FAIL_ACTION_DEFAULT;
            boolean bIndexUnique = false;
            List lMatchColumns = new ArrayList();
            List lIndexColumns = new ArrayList();
            boolean bOldConstraintEnabled = false;
            boolean bOldIndexEnabled = false;
            // Both casts assume IPhysicalTable targets and throw ClassCastException otherwise.
            IDBMSType oldType = ((IPhysicalTable) oldTable).getDBMSType();
            IDBMSType newType = ((IPhysicalTable) newTable).getDBMSType();
            // DBMS types are compared by identity, not equals.
            if (oldType == newType) {
                sConstraintAfter = m_sConstraintAfter;
                sConstraintBefore = m_sConstraintBefore;
                sIndexAfter = m_sIndexAfter;
                sIndexBefore = m_sIndexBefore;
                sLoadStyle = m_sLoadStyle;
                sMatchingRows = m_sMatchingRows;
                sNewRows = m_sNewRows;
                sReplaceType = m_sReplaceType;
                sDataTableOptions = m_sDataTableOptions;
                bNoMissingCheck = m_bNoMissingCheck;
                bUnmappedEqMissingInUpdate = m_bUnmappedEqMissingInUpdate;
                sModifyUpdateFailAction = m_sModifyUpdateFailAction;
                bIndexUnique = m_bIndexUnique;
                lMatchColumns.addAll(m_lMatchColumns);
                // Only the index's column list is kept, because the index object itself belongs to
                // the old table.
                if (m_IIndexModifyIndex != null)
                    lIndexColumns.addAll(m_IIndexModifyIndex.getColumnsList());
                // Enablement is recorded before the replace so it can be compared with the new
                // table afterwards.
                bOldConstraintEnabled = isConstraintEnabled();
                bOldIndexEnabled = isIndexEnabled();
            } else
                ModelLogger.getDefaultLogger().info("The table being replaced has a different DBMS type than the old table, all attributes will reset back to the default.");

            // When the DBMS types differ, only this call runs, and none of the snapshot values are
            // reapplied afterwards.
            super.replaceTargetTable(oldTable, newTable, columnsMap, portIndexes);

            // Restores the snapshot through Impl setters. Public setters would run reset cascades
            // that overwrite values restored a moment earlier, such as index before being reset by
            // setNewRows.
            if (oldType == newType) {
                // The load style Impl setter still validates, so a snapshot value missing from
                // getLoadTechniques would throw here.
                setLoadStyleImpl(sLoadStyle);
                setReplaceTypeImpl(sReplaceType);

                setMatchingRowsImpl(sMatchingRows);
                setNewRowsImpl(sNewRows);

                setConstraintBeforeValueImpl(sConstraintBefore);
                setConstraintAfterValueImpl(sConstraintAfter);
                setIndexBeforeValueImpl(sIndexBefore);
                setIndexAfterValueImpl(sIndexAfter);

                // These setters have no cascades, so calling them directly is equivalent.
                setNoMissingCheck(bNoMissingCheck);
                setUnmappedEqMissingInUpdate(bUnmappedEqMissingInUpdate);
                setIndexUniqueValue(bIndexUnique);
                setDataTableOptions(sDataTableOptions);

                // Any change in constraint enablement, on or off, triggers the reset.
                if (bOldConstraintEnabled != isConstraintEnabled()) {
                    // Constraint availability changed, so the before value may
                    // no longer be valid
                    resetConstraintBeforeToDefault();
                }

                // Only a loss of indexing invalidates ModifyUsingIndex, so gaining indexing leaves
                // matching and new rows as they were.
                if (bOldIndexEnabled && !isIndexEnabled()) {
                    // Indexing is no longer possible, so modify using index
                    // is no longer valid for matching rows or new rows.
                    if (sMatchingRows.equals(MODIFYUSINGINDEX)) {
                        // Uses the Impl setter, so new rows is handled separately by the following
                        // check.
                        setMatchingRowsImpl(m_sDefaultMatchingRows);
                    }

                    if (sNewRows.equals(MODIFYUSINGINDEX)) {
                        resetNewRowsToDefault();
                    }
                }

                // Runs after the ModifyUsingIndex fallbacks, so the reset sees the final matching
                // and new rows values.
                if (bOldIndexEnabled != isIndexEnabled() ) { 
                    // Index availability changed, so the before value may
                    // no longer be valid
                    resetIndexBeforeToDefault();
                }
                
                // Match Columns - columns got recreated so need to map to back to columns in new table
                m_lMatchColumns.clear();
                // True when quoting is needed or the new table is quoted. It is passed to
                // equalsName in both remapping loops.
                boolean bCaseSenistive = isQuotingNeeded() || newTable.isQuoted();
                for (int iMatch = 0; iMatch < lMatchColumns.size(); iMatch++) {
                    IColumn oldMatchCol = (IColumn) lMatchColumns.get(iMatch);
                    IColumn[] aCols = newTable.getColumns();
                    for (int iCol = 0; iCol < aCols.length; iCol++) {
                        // A new column is taken when both its name and its type match an old match
                        // column. Old columns without such a partner are dropped.
                        if (aCols[iCol].equalsName(oldMatchCol, bCaseSenistive) && aCols[iCol].getType() == oldMatchCol.getType()) {
                            m_lMatchColumns.add(aCols[iCol]);
                        }
                    }
                }

                // Index - index got recreated so need to map to index in new table
                IIndex[] aIndexes = ((IPhysicalTable) newTable).getIndexes();
                // Stays false unless a new index matches the old modify index's columns.
                boolean foundIndex = false;
                for (int iIndex = 0; iIndex < aIndexes.length; iIndex++) {
                    IColumn[] aCols = aIndexes[iIndex].getColumns();
                    // Indexes are compared column by column in order. For example, old columns
                    // (ID, DATE) match a new index on ID then DATE but not one on DATE then ID.
                    if (aCols.length == lIndexColumns.size()) {
                        boolean matchFound = true;
                        for (int iCol = 0; iCol < aCols.length; iCol++) {
                            IColumn oldColumn = (IColumn) lIndexColumns.get(iCol);
                            // A mismatch clears matchFound, but the loop still checks the
                            // remaining columns.
                            if (!oldColumn.equalsName(aCols[iCol], bCaseSenistive) || oldColumn.getType() != aCols[iCol].getType()) {
                                matchFound = false;
                            }
                        }

                        // The first matching index wins, and the search stops there.
                        if (matchFound) {
                            setModifyIndex(aIndexes[iIndex]);
                            foundIndex = true;
                            break;
                        }

                    }
                }

                // Without a match the modify index is cleared, and isComplete will report the
                // index as missing if a ModifyUsingIndex setting needs it.
                if (!foundIndex) {
                    setModifyIndex(null);
                }

            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Writes every setting to the transformation step's ClassifierMap. Unchanged models are
     * skipped, and the changed flag is cleared only after every write succeeds.
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // Skips the whole save, super.saveToOMR included, when nothing changed.
        if (!isChanged())
            return;

        // Runs first, so the transformation step already exists when acquireOMRObject fetches it.
        super.saveToOMR(omr);
        // All properties are in the first transformation of the transformation step.
        TransformationStep mdoStep = (TransformationStep) omr.acquireOMRObject(this);
        // Assumes the step has at least one transformation and that the first one is a
        // ClassifierMap.
        ClassifierMap map = (ClassifierMap) mdoStep.getTransformations().get(0);

        // Each string setting is saved under its property set and name. loadFromOMR reads the same
        // pairs back.
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_LOAD_STYLE, PROPERTY_NAME_STYLE, PROPERTY_NAME_STYLE, PROPERTY_NAME_STYLE, getLoadStyle(), 2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_LOAD_STYLE, PROPERTY_NAME_REPLACE_TYPE, PROPERTY_NAME_REPLACE_TYPE, PROPERTY_NAME_REPLACE_TYPE, getReplaceType(), 2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_MATCHING_ROWS, PROPERTY_NAME_MATCHING_ROWS, PROPERTY_NAME_MATCHING_ROWS, getMatchingRows(),
                2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_NEW_ROWS, PROPERTY_NAME_NEW_ROWS, PROPERTY_NAME_NEW_ROWS, getNewRows(), 2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_UNIQUE, PROPERTY_NAME_UNIQUE, PROPERTY_NAME_UNIQUE, Boolean.toString(isIndexUniqueValue()),
                2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_NOMISSINGCHECK, PROPERTY_NAME_NOMISSINGCHECK, PROPERTY_NAME_NOMISSINGCHECK, Boolean
                .toString(isNoMissingCheck()), 2000, 0);

        IColumn[] matchingColumns = getMatchingColumns();
        // Match columns are saved as object references in list order, not as names.
        saveObjectListPropertyToOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_MATCH_COLUMNS, PROPERTY_NAME_MATCH_COLUMNS, "", matchingColumns, 2000, 0);

        // Saved as a string option through a separate helper, not in a property set.
        saveStringOptionToOMR(omr, PROPERTY_NAME_UNMAPPED_EQ_MISSING_IN_UPDATE, Boolean.toString(isUnmappedEqMissingInUpdate()));

        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_CONSTRAINT_AFTER, PROPERTY_NAME_CONSTRAINT_AFTER, PROPERTY_NAME_CONSTRAINT_AFTER,
                getConstraintAfterValue(), 2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_CONSTRAINT_BEFORE, PROPERTY_NAME_CONSTRAINT_BEFORE, PROPERTY_NAME_CONSTRAINT_BEFORE,
                getConstraintBeforeValue(), 2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_INDEX_AFTER, PROPERTY_NAME_INDEX_AFTER, PROPERTY_NAME_INDEX_AFTER, getIndexAfterValue(),
                2000, 0);
        savePropertyToOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_INDEX_BEFORE, PROPERTY_NAME_INDEX_BEFORE, PROPERTY_NAME_INDEX_BEFORE, getIndexBeforeValue(),
                2000, 0);

        // Data Table Options
        savePropertyToOMR(omr, "OPTIONS", DATATABLE_OPTIONS, DATATABLE_OPTIONS, DATATABLE_OPTIONS, getDataTableOptions(), 12, 2);

        // Modify by index
        IIndex modifyIndex = getModifyIndex();
        // The index is wrapped in a one-element array, or an empty array when there is no modify
        // index.
        IPersistableObject[] modifyIndexArr = modifyIndex != null ? new IPersistableObject[] { modifyIndex } : new IPersistableObject[] {};
        saveObjectListPropertyToOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_MODIFY_INDEX, PROPERTY_NAME_MODIFY_INDEX, "", modifyIndexArr, 2000, 0);

        // Reached only if every save above returned normally.
        setChanged(false);
    }

    /**
     * Reads settings back in dependency order, so cascades triggered by earlier setters are
     * overwritten by later saved values. Each value falls back to its default when invalid for the
     * current target, and missing match columns or indexes are repaired by name.
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);
        // The inherited state is loaded first, so the targets used by every validity check below
        // exist.
        ClassifierMap map = getClassifierMapObject(omr);

        // An absent property yields the default passed here, and an invalid value is replaced by
        // the default on the next lines.
        String loadStyle = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_LOAD_STYLE, PROPERTY_NAME_STYLE, getDefaultLoadStyle(), 0);
        if (!isLoadStyleValid(loadStyle)) {
            loadStyle = getDefaultLoadStyle();
        }
        // setLoadStyle resets new rows and both before values. That is why those properties are
        // read after it.
        setLoadStyle(loadStyle);

        // If trying to deserialize as a loader against another DBMS, we need to reset to the replace type
        // to a valid value that is persistable.
        String replaceType = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_LOAD_STYLE, PROPERTY_NAME_REPLACE_TYPE, getDefaultReplaceType(), 0);
        if (!isReplaceTypeValid(replaceType)) {
            replaceType = getDefaultReplaceType();
        }
        // setReplaceType resets index and constraint before again, and the saved values are
        // applied further down.
        setReplaceType(replaceType);

        String matchingRows = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_MATCHING_ROWS, getDefaultMatchingRows(), 0);
        if (!isMatchingRowsValid(matchingRows)) {
            matchingRows = getDefaultMatchingRows();
        }
        // Setting matching rows recomputes the new-rows default, so the saved new rows value is
        // loaded next.
        setMatchingRows(matchingRows);

        String newRows = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_NEW_ROWS, getDefaultNewRows(), 0);
        if (!isNewRowsValid(newRows)) {
            newRows = getDefaultNewRows();
        }
        // For example, with Update style and matching SQLSet, a saved value of ModifyByColumn is
        // not in [AppendProc, InsertSQL, Skip], so AppendProc is used.
        setNewRows(newRows);

        String indexUnique = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_UNIQUE, "false", 0);
        // Accepts "YES" or "true" exactly; any other text, including "false", yields false.
        setIndexUniqueValue("YES".equals(indexUnique) || "true".equals(indexUnique));

        String missingCheck = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_NOMISSINGCHECK, "true", 0);
        // Defaults to "true" when absent and accepts either the property name itself or "true" as
        // on.
        setNoMissingCheck(PROPERTY_NAME_NOMISSINGCHECK.equals(missingCheck) || "true".equals(missingCheck));

        String constraintBefore = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_CONSTRAINT_BEFORE, getDefaultConstraintBefore(), 0);
        if (!isConstraintBeforeValid(constraintBefore)) {
            constraintBefore = getDefaultConstraintBefore();
        }
        // Constraint before is set before constraint after, because setConstraintBeforeValue
        // resets the after value.
        setConstraintBeforeValue(constraintBefore);

        String constraintAfter = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_CONSTRAINT_AFTER, getDefaultConstraintAfter(), 0);
        if (!isConstraintAfterValid(constraintAfter)) {
            constraintAfter = getDefaultConstraintAfter();
        }
        setConstraintAfterValue(constraintAfter);

        String indexBefore = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_INDEX_BEFORE, getDefaultIndexBefore(), 0);
        if (!isIndexBeforeValid(indexBefore)) {
            indexBefore = getDefaultIndexBefore();
        }
        // Index before is set before index after for the same reason.
        setIndexBeforeValue(indexBefore);

        String indexAfter = loadPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ADDITIONAL_ACTION, PROPERTY_NAME_INDEX_AFTER, getDefaultIndexAfter(), 0);
        if (!isIndexAfterValid(indexAfter)) {
            indexAfter = getDefaultIndexAfter();
        }
        setIndexAfterValue(indexAfter);

        // First - clear out the current match columns
        clearMatchingColumns();

        // The list is cleared above first, so addMatchingColumn below does not add to columns from
        // earlier state.
        IPersistableObject[] aMatchCols = loadObjectListPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_MATCH_COLUMNS, 0);

        // Second - attempt to salvage anything that is bad
        boolean changed = false;
        List matchColumns = new ArrayList();
        // A saved column that is not on the target is replaced by the target column with the same
        // name, or dropped when there is none. Either case marks the model changed.
        for (int i = 0; i < aMatchCols.length; i++) {
            IColumn column = (IColumn) aMatchCols[i];
            if (!isMatchingColumnValid(column)) {
                changed = true;
                IColumn matchColumn = null;
                IPhysicalTable target = getTargetTable();
                // Without a target table no replacement can be found, so an invalid column is
                // dropped.
                matchColumn = target != null ? target.getColumnWithMatchingName(column.getName()) : null;
                if (matchColumn != null) {
                    matchColumns.add(matchColumn);
                }
            } else {
                matchColumns.add(column);
            }
        }

        // The salvaged columns are turned back into an array, then added one at a time.
        aMatchCols = (IColumn[]) matchColumns.toArray(new IColumn[matchColumns.size()]);

        // Each column passes addMatchingColumn's validity check, because it either was valid or
        // came from the target.
        for (int i = 0; i < aMatchCols.length; i++) {
            addMatchingColumn((IColumn) aMatchCols[i]);
        }

        IPersistableObject[] oList = loadObjectListPropertyFromOMR(omr, map, PROPERTY_SET_NAME_ROW_ACTIONS, PROPERTY_NAME_MODIFY_INDEX, 0);

        // With no saved index, the target's first index is used.
        IIndex index = oList.length > 0 ? (IIndex) oList[0] : getDefaultIndex();
        // An index that is not on the target is replaced by a target index of the same name, or
        // else by the default index.
        if (!isModifyIndexValid(index)) {
            changed = true;
            boolean found = false;

            IPhysicalTable target = getTargetTable();

            if (target != null) {
                IIndex[] indList = target.getIndexes();

                for (int i = 0; i < indList.length; i++) {
                    // Index names are compared with case-sensitive equals.
                    if (indList[i].getName().equals(index.getName())) {
                        index = indList[i];
                        found = true;
                        break;
                    }
                }
            }
            // getDefaultIndex may return null, which leaves the model without a modify index.
            if (!found) {
                index = getDefaultIndex();
            }
        }

        // Set through the public setter, which also moves the notify listener onto this index.
        setModifyIndex(index);

        // Data table options come from the OPTIONS set, with an empty string when absent.
        setDataTableOptions(loadPropertyFromOMR(omr, "OPTIONS", DATATABLE_OPTIONS, "", 2));

        // Boolean.valueOf(String) is true only for "true", ignoring case, so a missing option
        // reads as false.
        setUnmappedEqMissingInUpdate(Boolean.valueOf(loadStringOptionFromOMR(omr, PROPERTY_NAME_UNMAPPED_EQ_MISSING_IN_UPDATE, "false")));
        // Records the DBMS type so a later LibraryChanged event can tell whether defaults must be
        // reset.
        saveDBMSTypeForChangeCheck();
        // Stays changed only when a column or index had to be repaired, so the repair is written
        // on the next save.
        setChanged(changed);
    }

    // Do nothing since loader model does not have its own work tables
    protected void saveWorkTablesToOMR(OMRAdapter omr) throws MdException, RemoteException {
    }

    // Create a model whose prompts are the ones for Loader options.
    protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
            ServerConnectionException, ServiceException, MdException {
        // Builds the prompt model; the inner cLoaderOptionModel reaches this transform through its
        // owner and its outer instance.
        return new cLoaderOptionModel(getModel(), this);
    }

    /**
     * Called from the constructor, before any setting is filled in.
     */
    protected void createConditionActionSetTemplates() {

        // Register the condition/action sets used by the loader.
        getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETDATAMODIFIED");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLECREATED");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLEDROPPED");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLETRUNCATED");

    }

    /**
     * Adds a target and rebuilds defaults for its DBMS type inside one compound undoable, so one
     * undo removes both.
     */
    public void addDataTarget(IDataObject target) {
        // Make sure we don't go in circles.
        if (m_bInTableLoaderAdd) {
            return;
        }

        // Not reached while the add guard is set.
        startCompoundUndoable();
        try {
            // super runs first, so resetModelDefaults reads the new target's DBMS type and
            // indexes.
            super.addDataTarget(target);

            // Reset the code generation options defaults.
            resetModelDefaults();
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Static, so callers can get the type ID without an instance. getTransformClass returns this
     * same value.
     */
    public static String getTransformTypeID() {
        return "com.ralnoro.wadmin.transforms.loader.TableLoader";
    }

    protected String getTransformClass() {
        return getTransformTypeID();
    }

    protected String getTransformRole() {
        return "Loader:HIDE";
    }

    protected String getDefaultName() {
        return RB.getStringResource("TableLoaderTransformModel.Name.txt");
    }

    public String getDisplayType() {
        return RB.getStringResource("TableLoaderTransformModel.DisplayType.txt");
    }

    /**
     * Returns the fixed constant and does not depend on the default name or on the display type.
     */
    public String getAbsoluteName() {
        return ARM_DISPLAY_NAME;
    }

    /**
     * Pushed into the OPTION_DBI_DIRECT_EXEC prompt's default by the cLoaderOptionModel
     * constructor.
     */
    protected String getDefaultDBIDirectExecValue() {
        return "DBIDIRECTEXEC";
    }

    /**
     * The loader never offers work tables, and addNewWorkTable throws
     * UnsupportedOperationException.
     */
    public boolean isAddWorkTableAvailable() {
        return false;
    }

    public IWorkTable addNewWorkTable() {
        throw new UnsupportedOperationException("Loader doesnt support work tables");
    }

    /**
     * Removes a target, then resets defaults and clears the modify index and the match columns,
     * all within one compound undoable.
     */
    public void removeDataTarget(IDataObject target) {
        // Make sure we don't go in circles.
        if (m_bInTableLoaderRemove) {
            return;
        }
        // Keeps removal, reset and cleanup in one compound undoable.
        startCompoundUndoable();
        try {

            // Defaults are recomputed after removal, so they reflect any remaining target or the
            // no-target fallbacks.
            super.removeDataTarget(target);

            // resetModelDefaults() causes change events.
            resetModelDefaults();

            // Make sure there are no stale values still set
            setModifyIndex(null);
            // Clearing goes through the ModelList, so removal events reach listeners.
            clearMatchingColumns();
        } finally {
            endCompoundUndoable();
        }

    }

    protected void deleteWorkTablesFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        // do nothing
    }

    /**
     * Returns a new empty array on every call.
     */
    public IWorkTable[] getWorkTables() {
        return new IWorkTable[0];
    }

    /**
     * Reads getTargetTables rather than getDataTargets. It returns null when that array is empty.
     */
    public IPhysicalTable getTargetTable() {
        if (getTargetTables().length > 0)
            return (IPhysicalTable) getTargetTables()[0];
        else
            return null;
    }

    /**
     * True only with a target, Replace style and replace type EntireTable, both compared ignoring
     * case.
     */
    public boolean isReplacingEntireTable() {
        if (getDataTargetsCount() > 0) {
            // Replace with Truncate or Delete is false here, so those loads still go through table
            // creation.
            return getLoadStyle().equalsIgnoreCase(LOADSTYLE_REPLACE) && getReplaceType().equalsIgnoreCase("EntireTable");
        } else
            return false;
    }

    /**
     * Same test with replace type SimulateTruncate.
     */
    protected boolean isSimulatingTruncate() {
        if (getDataTargetsCount() > 0) {
            return getLoadStyle().equalsIgnoreCase(LOADSTYLE_REPLACE) && getReplaceType().equalsIgnoreCase("SimulateTruncate");
        } else
            return false;
    }

    /**
     * A pre-load sync is needed only when an enabled index or constraint has before value ON, and
     * never when the entire table is replaced.
     */
    public boolean isSyncCIPreLoadNeeded() {
        boolean isNeeded = false;
        if (getDataTargetsCount() > 0) {
        IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
        // Replacing the entire table wins over both ON checks.
        if (isReplacingEntireTable())
            isNeeded = false;
        else if (isIndexEnabled(dataTarget) && getIndexBeforeValue().equals(CI_ACTION_ON))
            isNeeded = true;
        else if (isConstraintEnabled(dataTarget) && getConstraintBeforeValue().equals(CI_ACTION_ON))
            isNeeded = true;
        }
            
        // Stays false without a target.
        return isNeeded;
    }

    /**
     * True if either the constraint or the index needs a post-load sync.
     */
    public boolean isSyncCIPostLoadNeeded() {
        return isSyncCPostLoadNeeded() || isSyncIPostLoadNeeded();
    }

    /**
     * For example, before ASIS and after ON gives true unless the entire table is replaced. Before
     * OFF and after ON gives false, because that case is handled as a CREATE by
     * getPostLoadIActionNeeded.
     */
    public boolean isSyncIPostLoadNeeded() {
        return !isReplacingEntireTable() && getIndexBeforeValue().equals(CI_ACTION_ASIS) && getIndexAfterValue().equals(CI_ACTION_ON);
    }

    /**
     * The constraint version of the rule above.
     */
    public boolean isSyncCPostLoadNeeded() {
        return !isReplacingEntireTable() && getConstraintBeforeValue().equals(CI_ACTION_ASIS) && getConstraintAfterValue().equals(CI_ACTION_ON);
    }

    /**
     * True when either getPostLoad...ActionNeeded returns something other than NONE.
     * updateCIPostLoad returns at once otherwise.
     */
    public boolean isCIPostLoadNeeded() {
        return !getPostLoadCActionNeeded().equals(CI_ACTION_NEEDED_NONE) || !getPostLoadIActionNeeded().equals(CI_ACTION_NEEDED_NONE);
    }

    /*
     * With constraints enabled: before ASIS & after OFF is DROP; before neither ASIS nor OFF & after OFF is DROP;
     * before ASIS or OFF & after ON or INIT is CREATE; otherwise NONE.
     */
    public String getPostLoadCActionNeeded() {
        // Worked examples: before OFF with after ON gives CREATE, before INIT with after OFF gives
        // DROP, and before INIT with after ASIS gives NONE.
        String afterActionNeeded = CI_ACTION_NEEDED_NONE;

        if(getDataTargetsCount() == 0) {
            return afterActionNeeded;
        }
        
        IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
        
        // Disabled constraints always yield NONE.
        if (!isConstraintEnabled(dataTarget)) {
            return afterActionNeeded;
        }
        

        // Before ASIS with after OFF means the constraints stayed during the load and must now be
        // dropped.
        if ((getConstraintBeforeValue().equals(CI_ACTION_ASIS)) && getConstraintAfterValue().equals(CI_ACTION_OFF)) {
            afterActionNeeded = CI_ACTION_NEEDED_DROP;

        } else if (!getConstraintBeforeValue().equals(CI_ACTION_ASIS) && !getConstraintBeforeValue().equals(CI_ACTION_OFF)) {
            // Before INIT, ON or RECREATEASIS leaves constraints present after the load, so only
            // an OFF after value asks for a drop.
            if (getConstraintAfterValue().equals(CI_ACTION_OFF)) {
                afterActionNeeded = CI_ACTION_NEEDED_DROP;
            }

        } else if (getConstraintAfterValue().equals(CI_ACTION_ON) || getConstraintAfterValue().equals(CI_ACTION_INITIAL_LOAD)) {
            // Reached only when before is ASIS or OFF; a later ON or INIT then needs the
            // constraints created.
            afterActionNeeded = CI_ACTION_NEEDED_CREATE;
        }
        return afterActionNeeded;
    }

    /**
     * Uses the same rules as the constraint version, but applied to index settings and gated by
     * isIndexEnabled.
     */
    public String getPostLoadIActionNeeded() {
        String afterActionNeeded = CI_ACTION_NEEDED_NONE;
        
        if(getDataTargetsCount() == 0) {
            return afterActionNeeded;
        }
        
        IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];

        // With indexes disabled, the result is always NONE.
        if (!isIndexEnabled(dataTarget)) {
            return afterActionNeeded;
        }

        // Before ASIS with after OFF: the indexes stayed through the load and are dropped now.
        if ((getIndexBeforeValue().equals(CI_ACTION_ASIS)) && getIndexAfterValue().equals(CI_ACTION_OFF)) {
            afterActionNeeded = CI_ACTION_NEEDED_DROP;

        } else if (!getIndexBeforeValue().equals(CI_ACTION_ASIS) && !getIndexBeforeValue().equals(CI_ACTION_OFF)) {
            if (getIndexAfterValue().equals(CI_ACTION_OFF)) {
                afterActionNeeded = CI_ACTION_NEEDED_DROP;
            }

        } else if (getIndexAfterValue().equals(CI_ACTION_ON) || getIndexAfterValue().equals(CI_ACTION_INITIAL_LOAD)) {
            // Reached only when before is ASIS or OFF; after ON or INIT then requires creating
            // indexes.
            afterActionNeeded = CI_ACTION_NEEDED_CREATE;

        }
        return afterActionNeeded;
    }

    /**
     * Resets replace type to the first target's preferred type, or to the fallback field without a
     * target. The Impl setter is used, so before values are not reset.
     */
    protected void resetReplaceTypeToDefault() {

        startCompoundUndoable();
        try {
            if (getDataTargetsCount() > 0) {
                // Uses the first data target's DBMS type.
                setReplaceTypeImpl(((IPhysicalTable) getDataTargets()[0]).getDBMSType().getPreferredReplaceType());
            } else
                setReplaceTypeImpl(getDefaultReplaceType());
        } finally {
            endCompoundUndoable();
        }

    }

    /**
     * Resets new rows to the default computed for the current load style and matching rows. When
     * that default is Upsert, index before is reset as well.
     */
    protected void resetNewRowsToDefault() {
        startCompoundUndoable();
        try {
            // Recomputes the default new rows value
            getValidValuesNewRows();
            // Uses the Impl setter, so no validation runs and setNewRows' own Upsert branch is
            // skipped. The explicit check below replaces it.
            setNewRowsImpl(getDefaultNewRows()); // This will always pass

            // Make sure the index before value is correct
            if (getDefaultNewRows().equals(NEW_ROWS_UPSERT)) {
                // Need to reset index before too. Its considered interdependent
                resetIndexBeforeToDefault();
            }
        } finally {
            endCompoundUndoable();
        }

    }

    /**
     * The valid list is recomputed on every call, so the result depends on the current target and
     * settings.
     */
    protected boolean isConstraintBeforeValid(String value) {
        return getValidValuesConstraintBefore().contains(value);
    }

    /**
     * Resets constraint before and then constraint after, in that order, because the after list
     * depends on the new before value.
     */
    protected void resetConstraintBeforeToDefault() {
        startCompoundUndoable();
        try {
            // Recomputes the default constraint before value
            getValidValuesConstraintBefore();

            // The preceding getValidValuesConstraintBefore call updates the default field;
            // skipping it would leave a stale default.
            setConstraintBeforeValueImpl(getDefaultConstraintBefore()); // This will always pass
            // Need to reset constraint after too. Its considered interdependent
            // (i.e., control A dependent on control B change)
            resetConstraintAfterToDefault();
        } finally {
            endCompoundUndoable();
        }

    }

    protected boolean isConstraintAfterValid(String value) {
        return getValidValuesConstraintAfter().contains(value);
    }

    /**
     * Recomputes the valid after list so its default field matches the current before value, then
     * sets that default.
     */
    protected void resetConstraintAfterToDefault() {
        startCompoundUndoable();
        try {
            // Recomputes the default constraint after value
            getValidValuesConstraintAfter();

            setConstraintAfterValueImpl(getDefaultConstraintAfter()); // This will always pass
        } finally {
            endCompoundUndoable();
        }

    }

    protected boolean isIndexBeforeValid(String value) {
        return getValidValuesIndexBefore().contains(value);
    }

    /**
     * Same pattern as the constraint reset: recompute, set before, then reset after, which depends
     * on it.
     */
    protected void resetIndexBeforeToDefault() {
        startCompoundUndoable();
        try {
            // Recomputes the default index before value
            getValidValuesIndexBefore();
            setIndexBeforeValueImpl(getDefaultIndexBefore()); // This will always pass
            // Must follow the before value, since getValidValuesIndexAfter reads m_sIndexBefore.
            resetIndexAfterToDefault();
        } finally {
            endCompoundUndoable();
        }

    }

    /**
     * Public, unlike its constraint counterpart.
     */
    public boolean isIndexAfterValid(String value) {
        return getValidValuesIndexAfter().contains(value);
    }

    /**
     * Recomputes and sets the default index after value; getValidValuesIndexAfter chooses it from
     * the current before value.
     */
    protected void resetIndexAfterToDefault() {
        startCompoundUndoable();
        try {
            // Recomputes the default index after value
            getValidValuesIndexAfter();
            setIndexAfterValueImpl(getDefaultIndexAfter()); // This will always pass
        } finally {
            endCompoundUndoable();
        }
    }
    
    /**
     * Classifies the modify technique from load style, matching rows and new rows, returning an
     * empty string when neither branch applies.
     */
    public String getModifyType() {
        String sType = "";

        // For example, Update with SQLSet and AppendProc returns ModifyByColumn, because this
        // branch only requires that neither value is ModifyUsingIndex.
        if (getLoadStyle().equals(LOADSTYLE_UPDATE) && !getMatchingRows().equals(MODIFYUSINGINDEX) && !getNewRows().equals(MODIFYUSINGINDEX)) {
            sType = MODIFYBYCOLUMN;
        } else if ((getLoadStyle().equals(LOADSTYLE_UPDATE) && getMatchingRows().equals(MODIFYUSINGINDEX)) || getNewRows().equals(MODIFYUSINGINDEX)) {
            // New rows set to ModifyUsingIndex counts under any load style. For example, Replace
            // with AppendProc returns "".
            sType = MODIFYUSINGINDEX;
        }
        return sType;
    }

    public String getDataTableOptions() {
        return m_sDataTableOptions;
    }

    /**
     * Stores the free-form target table options used in table creation, SQL and modify steps.
     */
    public void setDataTableOptions(String newDataTableOptions) {
        // Equal values return without an undo edit or event.
        if (getDataTableOptions().equals(newDataTableOptions))
            return;

        // The old value is captured before the field is overwritten.
        if (isUndoSupported())
            undoableEditHappened(new SetDataTableOptionsUndoable(m_sDataTableOptions, newDataTableOptions));

        m_sDataTableOptions = newDataTableOptions;

        fireModelChangedEvent(DATA_TABLE_OPTIONS_CHANGED, null);
    }

    public String getDefaultLoadStyle() {
        return m_sDefaultLoadStyle;
    }

    /**
     * The value is not validated and is read by resetModelDefaults and loadFromOMR.
     */
    public void setDefaultLoadStyle(String defaultLoadStyle) {
        m_sDefaultLoadStyle = defaultLoadStyle;
    }

    public String getLoadStyle() {
        return m_sLoadStyle;
    }
    
    /**
     * Builds a new list on each call, in the order Update, AppendToExisting, Replace.
     */
    public List getLoadTechniques() {
        List loadTechs = new ArrayList();
        loadTechs.add(LOADSTYLE_UPDATE);
        loadTechs.add(LOADSTYLE_APPEND_EXISTING);
        loadTechs.add(LOADSTYLE_REPLACE);

        return loadTechs;
    }

    /**
     * Exact, case-sensitive match against the three technique strings.
     */
    public boolean isLoadStyleValid(String value) {
        return getLoadTechniques().contains(value);
    }

    /**
     * Sets the load style and then recomputes new rows, constraint before and index before, all in
     * one compound undoable.
     */
    public void setLoadStyle(String sValue) {
        // The same-value test ignores case, but the Impl setter below validates case-sensitively,
        // so "replace" differing only in case from the current value is ignored while other
        // miscased values throw.
        if (sValue.equalsIgnoreCase(getLoadStyle()))
            return;

        startCompoundUndoable();
        try {
            // Throws IllegalArgumentException for an unknown style, before any reset runs.
            setLoadStyleImpl(sValue);
            // Check new rows value
            resetNewRowsToDefault();
            // Constraint before is reset before index before, and each also resets its after
            // value.
            resetConstraintBeforeToDefault();
            resetIndexBeforeToDefault();
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * The only Impl setter here that validates, so undo, redo and replaceTargetTable can throw for
     * a bad style.
     */
    protected void setLoadStyleImpl(String sValue) {
        // The exception comes before the undo edit is recorded, so a rejected value leaves no edit
        // behind.
        if (!isLoadStyleValid(sValue)) { throw new IllegalArgumentException("LoadStyle value passed in not one of the allowed types"); }

        if (isUndoSupported())
            undoableEditHappened(new SetLoadStyleUndoable(m_sLoadStyle, sValue));
        m_sLoadStyle = sValue;

        fireModelChangedEvent(LOAD_STYLE_CHANGED, null);

    }

    public String getReplaceType() {
        return m_sReplaceType;
    }

    /**
     * Validity depends on the first target's DBMS capabilities; without a target only EntireTable
     * is valid.
     */
    public boolean isReplaceTypeValid(String value) {
        return getValidValuesReplaceType().contains(value);
    }

    protected String getDefaultReplaceType() {
        return m_sDefaultReplaceType;
    }

    /**
     * Changes only the fallback read by getDefaultReplaceType and resetReplaceTypeToDefault.
     */
    protected void setDefaultReplaceType(String replaceType) {
        m_sDefaultReplaceType = replaceType;
    }

    /**
     * Validates, then sets the replace type and resets index before and constraint before, which
     * depend on it through isReplacingEntireTable and isSimulatingTruncate.
     */
    public void setReplaceType(String sValue) {
        if (getReplaceType().equals(sValue))
            return;
        // Validation runs after the same-value check, so re-setting the current value never
        // throws.
        if (!isReplaceTypeValid(sValue)) { throw new IllegalArgumentException("ReplaceType value passed in not one of the allowed types"); }

        startCompoundUndoable();
        try {
            // The field changes first, so the resets below see the new replace type.
            setReplaceTypeImpl(sValue);
            // Ensure constraint before is OK since sometimes with different replace types
            // there may be different valid constraint values
            resetIndexBeforeToDefault();
            resetConstraintBeforeToDefault();
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * No validation; callers are responsible for passing a valid replace type.
     */
    protected void setReplaceTypeImpl(String sValue) {

        if (isUndoSupported())
            undoableEditHappened(new SetReplaceTypeUndoable(m_sReplaceType, sValue));

        m_sReplaceType = sValue;

        fireModelChangedEvent(REPLACETYPE_CHANGED, null);

    }

    protected String getDefaultMatchingRows() {
        return m_sDefaultMatchingRows;
    }

    public String getMatchingRows() {
        return m_sMatchingRows;
    }

    /**
     * Validates, then sets matching rows and recomputes new rows inside one compound undoable.
     */
    public void setMatchingRows(String sValue) {
        if (getMatchingRows().equals(sValue))
            return;
        if (!isMatchingRowsValid(sValue)) { throw new IllegalArgumentException("Matching rows type passed in not allowed for this table type"); }

        startCompoundUndoable();
        try {
            // Must run before resetNewRowsToDefault, whose default depends on this value.
            setMatchingRowsImpl(sValue);
            // Check new rows value
            resetNewRowsToDefault();
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * No validation and no cascade; used by resets, undo and target replacement.
     */
    protected void setMatchingRowsImpl(String sValue) {
        if (isUndoSupported())
            undoableEditHappened(new SetMatchingRowsUndoable(m_sMatchingRows, sValue));
        m_sMatchingRows = sValue;

        fireModelChangedEvent(MATCHINGROWS_CHANGED, null);
    }

    protected String getDefaultNewRows() {
        return m_sDefaultNewRows;
    }

    /**
     * getValidValuesNewRows also rewrites the new-rows default as a side effect.
     */
    public boolean isNewRowsValid(String value) {
        return getValidValuesNewRows().contains(value);
    }

    public String getNewRows() {
        return m_sNewRows;
    }

    /**
     * Validates and sets new rows. Choosing Upsert also resets index before, whose default can
     * become OFF under Update with Upsert matching.
     */
    public void setNewRows(String sValue) {
        if (sValue.equalsIgnoreCase(getNewRows()))
            return;

        startCompoundUndoable();
        try {
            // Validation happens inside try, so a rejected value still reaches endCompoundUndoable
            // in finally.
            if (!isNewRowsValid(sValue))
                throw new IllegalArgumentException("New rows type passed in not allowed for this table type");
            setNewRowsImpl(sValue);

            // Check index before value
            if (getNewRows().equals(NEW_ROWS_UPSERT)) {
                resetIndexBeforeToDefault();
                // Fires INDEX_BEFORE_CHANGED explicitly after the reset, which has already fired
                // it through the Impl setter.
                fireModelChangedEvent(INDEX_BEFORE_CHANGED, null);
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * No validation and no cascade.
     */
    protected void setNewRowsImpl(String sValue) {
        if (isUndoSupported())
            undoableEditHappened(new SetNewRowsUndoable(m_sNewRows, sValue));
        m_sNewRows = sValue;

        fireModelChangedEvent(NEWROWS_CHANGED, null);

    }

    public String getConstraintBeforeValue() {
        return m_sConstraintBefore;
    }

    /**
     * Validates the value against the current before list, sets it, then resets constraint after
     * so it fits the new before value.
     */
    public void setConstraintBeforeValue(String sValue) {
        if (sValue.equalsIgnoreCase(m_sConstraintBefore))
            return;
        // The same-value test ignores case, but list membership is case-sensitive.
        if (!isConstraintBeforeValid(sValue)) { throw new IllegalArgumentException("Before constraint value passed in not one of the allowed types"); }

        List validValues = getValidValuesConstraintBefore();
        if (!validValues.contains(sValue)) { throw new IllegalArgumentException("ConstraintBefore value passed in not allowed for this scenario"); }

        startCompoundUndoable();
        try {
            // Set before the after reset, which reads m_sConstraintBefore.
            setConstraintBeforeValueImpl(sValue);
            // Check constraint After value -- even though it is not dependent, this will line up valid options
            // and apply any defaulting to a new before value.
            resetConstraintAfterToDefault();
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * No validation; undo, resets and target replacement use this path.
     */
    protected void setConstraintBeforeValueImpl(String sValue) {
        if (isUndoSupported())
            undoableEditHappened(new SetConstraintBeforeUndoable(m_sConstraintBefore, sValue));
        m_sConstraintBefore = sValue;
        fireModelChangedEvent(CONSTRAINT_BEFORE_CHANGED, null);
    }

    public String getConstraintAfterValue() {
        return m_sConstraintAfter;
    }

    /**
     * Validates and sets constraint after directly, since no other setting derives from it.
     */
    public void setConstraintAfterValue(String sValue) {
        if (sValue.equalsIgnoreCase(m_sConstraintAfter))
            return;
        if (!isConstraintAfterValid(sValue)) { throw new IllegalArgumentException("After constraint value passed in not one of the allowed types"); }

        List validValues = getValidValuesConstraintAfter();
        if (!validValues.contains(sValue)) { throw new IllegalArgumentException("ConstraintAfter value passed in not allowed for this scenario"); }

        // Nothing else dependent on this value

        setConstraintAfterValueImpl(sValue);
    }

    /**
     * No validation; also the undo and redo path for the after value.
     */
    protected void setConstraintAfterValueImpl(String sValue) {
        if (isUndoSupported())
            undoableEditHappened(new SetConstraintAfterUndoable(m_sConstraintAfter, sValue));
        m_sConstraintAfter = sValue;
        fireModelChangedEvent(CONSTRAINT_AFTER_CHANGED, null);
    }

    /**
     * Validates, sets index before, then resets index after to fit it.
     */
    public void setIndexBeforeValue(String sValue) {
        if (sValue.equalsIgnoreCase(m_sIndexBefore))
            return;
        if (!isIndexBeforeValid(sValue)) { throw new IllegalArgumentException("Before Index value passed in not one of the allowed types"); }

        startCompoundUndoable();
        try {
            // Runs before the after reset, which reads m_sIndexBefore.
            setIndexBeforeValueImpl(sValue);
            // Check Index After value -- even though it is not dependent, this will line up valid options
            // and apply any defaulting to a new before value.
            resetIndexAfterToDefault();
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * No validation; reset, undo and target replacement use this path.
     */
    protected void setIndexBeforeValueImpl(String sValue) {
        if (isUndoSupported())
            undoableEditHappened(new SetIndexBeforeUndoable(m_sIndexBefore, sValue));
        m_sIndexBefore = sValue;

        fireModelChangedEvent(INDEX_BEFORE_CHANGED, null);
    }

    public String getIndexBeforeValue() {
        return m_sIndexBefore;
    }

    /**
     * Validates and sets index after; nothing else is recomputed.
     */
    public void setIndexAfterValue(String sValue) {
        if (sValue.equalsIgnoreCase(m_sIndexAfter))
            return;
        if (!isIndexAfterValid(sValue)) { throw new IllegalArgumentException("After Index value passed in not one of the allowed types"); }
        setIndexAfterValueImpl(sValue);
    }

    /**
     * No validation and no cascade.
     */
    protected void setIndexAfterValueImpl(String sValue) {
        if (isUndoSupported())
            undoableEditHappened(new SetIndexAfterUndoable(m_sIndexAfter, sValue));
        m_sIndexAfter = sValue;

        fireModelChangedEvent(INDEX_AFTER_CHANGED, null);
    }

    public String getIndexAfterValue() {
        return m_sIndexAfter;
    }

    /**
     * Returns the target's index list as given by getIndexesList, or a new empty list without a
     * target.
     */
    public List getAvailableIndexes() {
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            return dataTarget.getIndexesList();
        }
        return new ArrayList();

    }

    /**
     * Lists target columns not yet chosen as match columns, as a new list each call.
     */
    public List getAvailableMatchColumns() {
        List availColumns = new ArrayList();

        if(getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            availColumns.addAll(Arrays.asList(dataTarget.getColumns()));
            // removeAll uses equals, so every chosen column is excluded regardless of its position
            // in the match list.
            availColumns.removeAll(m_lMatchColumns);
        }
        return availColumns;
    }

    public IIndex getModifyIndex() {
        return m_IIndexModifyIndex;
    }

    /**
     * Sets the modify index, moving this model's notify listener from the old index to the new one
     * so that deleting the current index reaches notify.
     */
    public void setModifyIndex(IIndex index) {
        // Compared by identity, so a different object for the same index is still treated as a
        // change.
        if (m_IIndexModifyIndex == index)
            return;

        // null is always accepted, even without a target; any other index must be in the target's
        // index list.
        if (index != null && !isModifyIndexValid(index)) { throw new IllegalArgumentException("Index must be from target table."); }

        // The edit is recorded before listeners move, so undo restores through this same method.
        if (isUndoSupported())
            undoableEditHappened(new SetModifyIndexUndoable(m_IIndexModifyIndex, index));

        // Listener removal comes before assignment, so the old index no longer notifies this
        // model.
        if (m_IIndexModifyIndex != null)
            m_IIndexModifyIndex.removeNotifyListener(this);

        m_IIndexModifyIndex = index;

        if (m_IIndexModifyIndex != null)
            m_IIndexModifyIndex.addNotifyListener(this);

        // Unlike the other setters, the event carries the new index as its data.
        fireModelChangedEvent(MODIFYUSINGINDEX_CHANGED, index);
    }

    /**
     * False without a target table; membership uses the list's contains, which relies on equals.
     */
    public boolean isModifyIndexValid(IIndex index) {
        IPhysicalTable table = getTargetTable();
        return table != null && table.getIndexesList().contains(index);
    }

    /**
     * Records an undo edit and fires NOMISSINGCHECK_CHANGED only when the flag actually changes.
     */
    public void setNoMissingCheck(boolean bValue) {
        if (bValue == m_bNoMissingCheck)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetNoMissingCheckUndoable(m_bNoMissingCheck, bValue));
        m_bNoMissingCheck = bValue;

        fireModelChangedEvent(NOMISSINGCHECK_CHANGED, null);
    }

    public boolean isNoMissingCheck() {
        return m_bNoMissingCheck;
    }

    public boolean getDefaultNoMissingCheck() {
        return m_bDefaultNoMissingCheck;
    }

    public String getDefaultConstraintBefore() {
        return m_sDefaultConstraintBefore;
    }

    public String getDefaultConstraintAfter() {
        return m_sDefaultConstraintAfter;
    }

    public String getDefaultIndexAfter() {
        return m_sDefaultIndexAfter;
    }

    public String getDefaultIndexBefore() {
        return m_sDefaultIndexBefore;
    }

    public boolean isIndexUniqueValue() {
        return m_bIndexUnique;
    }

    /**
     * Records an undo edit and fires INDEXUNIQUEVALUE_CHANGED only on a real change; the flag is
     * passed to genKeyedLookupStatement.
     */
    public void setIndexUniqueValue(boolean bValue) {
        if (bValue == m_bIndexUnique)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetIndexUniqueValueUndoable(m_bIndexUnique, bValue));
        m_bIndexUnique = bValue;

        fireModelChangedEvent(INDEXUNIQUEVALUE_CHANGED, null);
    }

    /**
     * Returns the live ModelList, not a copy, so changes through it skip addMatchingColumn's
     * check.
     */
    public List getMatchingColumnsList() {
        return m_lMatchColumns;
    }

    /**
     * Clears through the ModelList and records no undo edit of its own here.
     */
    public void clearMatchingColumns() {
        m_lMatchColumns.clear();
    }

    /**
     * Appends at the end of the current list.
     */
    public void addMatchingColumn(IColumn column) {
        addMatchingColumn(m_lMatchColumns.size(), column);
    }

    /**
     * Throws IllegalArgumentException unless the column is on the target; the index must be within
     * 0..size.
     */
    public void addMatchingColumn(int index, IColumn column) {
        if (!isMatchingColumnValid(column)) { throw new IllegalArgumentException("Matching column must be from columns of target table."); }

        m_lMatchColumns.add(index, column);
    }

    /**
     * False whenever there is no target table.
     */
    public boolean isMatchingColumnValid(IColumn column) {
        // Must be on target table.
        IPhysicalTable table = getTargetTable();
        return (table != null && table.containsColumn(column));
    }

    /**
     * Returns a snapshot array that later list changes do not affect.
     */
    public IColumn[] getMatchingColumns() {
        return (IColumn[]) m_lMatchColumns.toArray(new IColumn[m_lMatchColumns.size()]);
    }

    /**
     * Removes the first occurrence; a column not in the list is ignored by List.remove.
     */
    public void removeMatchingColumn(IColumn column) {
        m_lMatchColumns.remove(column);
    }

    public boolean isUnmappedEqMissingInUpdate() {
        return m_bUnmappedEqMissingInUpdate;
    }

    /**
     * Return whether to run validation on generated code.
     * 
     * @return boolean true if source and target are on the same database server.
     */
    public boolean isValidateAvailable() {
        return isSourceAndTargetSameDatabaseServer();
    }

    /**
     * Records an undo edit and fires UNMAPPEDEQMISSINGINUPDATE_CHANGED only on change;
     * cLoaderModelListener uses that event to refresh the prompt.
     */
    public void setUnmappedEqMissingInUpdate(boolean bValue) {
        if (bValue == m_bUnmappedEqMissingInUpdate)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetUnmappedEqMissingInUpdateUndoable(m_bUnmappedEqMissingInUpdate, bValue));

        m_bUnmappedEqMissingInUpdate = bValue;

        fireModelChangedEvent(UNMAPPEDEQMISSINGINUPDATE_CHANGED, null);
    }

    /**
     * Read by resetModelDefaults.
     */
    protected boolean getDefaultUnmappedEqMissingInUpdate() {
        return m_bDefaultUnmappedEQMissingInUpdate;
    }

    /**
     * Indicates if constraints are enabled for target table.
     * 
     * @return boolean True if the target's DBMS type supports constraints and the target has constraints.
     */
    protected boolean isConstraintEnabled() {
        // Used only when there is no data target; the method then returns false.
        boolean constraint = false;
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            return isConstraintEnabled(dataTarget);
        }

        return constraint;
    }

    /**
     * Requires both DBMS support for constraints and at least one constraint on the given table;
     * null gives false.
     */
    public boolean isConstraintEnabled(IPhysicalTable dataTarget) {
        boolean bEnabled = false;
        if (dataTarget != null)
            bEnabled = dataTarget.getDBMSType().isConstraintSupported() && dataTarget.hasConstraints();
        return bEnabled;
    }

    /**
     * Returns the reasons the transform is incomplete.
     */
    public List getReasonsIncomplete() {
        // Starts from the inherited reasons and adds at most one loader-specific reason.
        List lReasons = super.getReasonsIncomplete();

        // Handle model-specific cases
        if (getDataTargetsCount() > 0 && getLoadStyle().equalsIgnoreCase(LOADSTYLE_UPDATE)) {
            // Under Update style, a ModifyUsingIndex setting on either side needs a modify index;
            // otherwise at least one match column is needed.
            if (getNewRows().equalsIgnoreCase(MODIFYUSINGINDEX) || getMatchingRows().equalsIgnoreCase(MODIFYUSINGINDEX)) {
                if (m_IIndexModifyIndex == null) {

                    lReasons.add(RB.getStringResource("TableLoaderTransformModel.ReasonIncomplete.NoIndex.txt"));
                }
            } else {
                // For example, Update with SQLSet matching and no match columns adds the
                // NoByColumns reason.
                if (getMatchingColumnsList().isEmpty()) {
                    lReasons.add(RB.getStringResource("TableLoaderTransformModel.ReasonIncomplete.NoByColumns.txt"));
                }
            }
        }
        return lReasons;
    }

    /**
     * Mirrors getReasonsIncomplete: the inherited checks first, then under Update style either a
     * modify index or at least one match column.
     */
    public boolean isComplete() {
        // Generic transform stuff must be complete before isComplete
        if (!super.isComplete()) {
            return false;
        }

        // Here we can also run checks in the context of the specific loader logic
        boolean noByColumn = getMatchingColumnsList().isEmpty();
        // Without a target only the inherited checks count.
        if (getDataTargetsCount() > 0) {

            // Other load styles need neither match columns nor a modify index.
            if (getLoadStyle().equalsIgnoreCase(LOADSTYLE_UPDATE)) {
                // If using index and there isn't an index, not complete
                if (getNewRows().equalsIgnoreCase(MODIFYUSINGINDEX) || getMatchingRows().equalsIgnoreCase(MODIFYUSINGINDEX)) {
                    if (m_IIndexModifyIndex == null) {

                        return false;
                    }
                } else {
                    // Not modify-by-index and no matching column specified. Not complete
                    if (noByColumn) {

                        return false;
                    } else if (m_sMatchingRows.equalsIgnoreCase(MATCHING_ROWS_SQLSET) && getMatchingColumnsList().isEmpty()) { return false; }
                }
            }
        }
        return true;
    }

    /**
     * Warns when the target is replaced whole or truncation is simulated while it has foreign
     * keys.
     */
    public boolean hasWarning() {
        IPhysicalTable dataTarget = getDataTargetsCount() > 0 ? (IPhysicalTable) getDataTargets()[0] : null;

        // Both replace types count; Truncate and Delete do not.
        if (isReplacingEntireTable() || isSimulatingTruncate()) {
            if (dataTarget != null && !dataTarget.getForeignKeysList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the first data target, or returns false without one.
     */
    protected boolean isIndexEnabled() {
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            return isIndexEnabled(dataTarget);
        }

        return false;
    }

    /**
     * Indexing counts as enabled only if the DBMS supports indexes and getIndexesToCreate for the
     * table is non-empty.
     */
    public boolean isIndexEnabled(IPhysicalTable dataTarget) {
        boolean bEnabled = false;
        // A null table yields false.
        if (dataTarget != null)
            bEnabled = dataTarget.getDBMSType().isIndexSupported() && !dataTarget.getDBMSType().getIndexesToCreate(dataTarget).isEmpty();
        return bEnabled;

    }

    /**
     * The table is only checked for null; the result depends on the load style being Update.
     */
    public boolean isMatchingRowsEnabled(IPhysicalTable dataTarget) {
        boolean match = false;
        if (dataTarget != null && m_sLoadStyle.equalsIgnoreCase(LOADSTYLE_UPDATE)) {
            match = true;
        }

        return match;
    }

    /**
     * True whenever any data target exists, regardless of load style.
     */
    public boolean isNewRowsEnabled() {
        boolean value = false;
        if (getDataTargetsCount() > 0) {
            value = true;
        }
        return value;
    }

    /**
     * True only under Update style with matching SQLSet, ModifyByColumn or ModifyUsingIndex; Skip
     * and Upsert leave it disabled.
     */
    public boolean isNoMissingCheckEnabled() {
        boolean match = false;
        if (getDataTargetsCount() > 0 && m_sLoadStyle.equalsIgnoreCase(LOADSTYLE_UPDATE)
                && (m_sMatchingRows.equalsIgnoreCase(MATCHING_ROWS_SQLSET) || m_sMatchingRows.equalsIgnoreCase(MODIFYBYCOLUMN) || m_sMatchingRows.equalsIgnoreCase(MODIFYUSINGINDEX)))
            match = true;
        return match;
    }

    /**
     * Refresh is available when the DBMS type lists at least one droppable constraint type, that
     * is, a non-empty string.
     */
    protected boolean isRefreshConstraintsAvailable(IPhysicalTable dataTable) {
        boolean supported = false;
        if (dataTable != null)
            supported = !dataTable.getDBMSType().getConstraintTypesDroppable().equals("");
        return supported;
    }

    /**
     * Enabled only for a non-null table under Replace style.
     */
    public boolean isReplaceTypeEnabled(IPhysicalTable dataTable) {
        boolean enabled = false;
        if (dataTable != null && getLoadStyle().equalsIgnoreCase(LOADSTYLE_REPLACE))
            enabled = true;

        return enabled;
    }

    /**
     * Builds the allowed replace types from the first target's DBMS capabilities; EntireTable is
     * always first.
     */
    public List getValidValuesReplaceType() {
        List lValidValues = new ArrayList();
        // Present even without a target, which is why it serves as the no-target fallback.
        lValidValues.add("EntireTable");

        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            if (dataTarget.getDBMSType().isTruncateSupported())
                lValidValues.add("Truncate");
            if (dataTarget.getDBMSType().isDeleteAllRowsSupported())
                lValidValues.add("Delete");
            if (dataTarget.getDBMSType().isSimulateTruncateSupported())
                lValidValues.add("SimulateTruncate");
        }

        return lValidValues;
    }

    public boolean isMatchingRowsValid(String value) {
        return getValidValuesMatchingRows().contains(value);
    }

    /**
     * SQLSet and Skip are always valid; ModifyByColumn, ModifyUsingIndex and Upsert are added when
     * the target's DBMS supports them.
     */
    public List getValidValuesMatchingRows() {
        List lValidValues = new ArrayList();
        boolean bAddUsingIndex = false;
        boolean bAddModBy = false;
        boolean bAddUpsert = false;
        // Always present regardless of dataTarget
        lValidValues.add(MATCHING_ROWS_SQLSET);
        lValidValues.add(SKIP);
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            // Needs only DBMS index support and at least one existing index, which is less than
            // isIndexEnabled requires.
            if (dataTarget.getDBMSType().isIndexSupported() && dataTarget.getIndexes().length > 0)
                bAddUsingIndex = true;

            // ModifyByColumn needs random access support from the DBMS type.
            bAddModBy = dataTarget.getDBMSType().isRandomAccessSupported();

            bAddUpsert = dataTarget.getDBMSType().isUpsertSupported();
        }

        if (bAddModBy)
            lValidValues.add(MODIFYBYCOLUMN);
        if (bAddUsingIndex)
            lValidValues.add(MODIFYUSINGINDEX);
        if (bAddUpsert)
            lValidValues.add(MATCHING_ROWS_UPSERT);

        return lValidValues;
    }

    /**
     * Lists allowed new-rows values and rewrites m_sDefaultNewRows to the first of them. Callers
     * such as resetNewRowsToDefault run this before reading the default.
     */
    public List getValidValuesNewRows() {
        List lValidValues = new ArrayList();
        // Under any other style the list stays empty and falls through to the fallback below.
        if (m_sLoadStyle.equals(LOADSTYLE_UPDATE)) {
            // Upsert matching allows only Upsert for new rows.
            if (m_sMatchingRows.equals(MATCHING_ROWS_UPSERT)) {
                m_sDefaultNewRows = NEW_ROWS_UPSERT;
                lValidValues.add(NEW_ROWS_UPSERT);
            } else if (m_sMatchingRows.equals(MATCHING_ROWS_SQLSET)) {
                // For example, Update with SQLSet gives [AppendProc, InsertSQL, Skip] with
                // AppendProc as default.
                m_sDefaultNewRows = NEW_ROWS_APPEND_PROC;
                lValidValues.add(NEW_ROWS_APPEND_PROC);
                lValidValues.add(NEW_ROWS_INSERT_SQL);
                lValidValues.add(SKIP);
            } else if (m_sMatchingRows.equals(MODIFYBYCOLUMN)) {
                // Each modify technique pairs with itself or Skip, and it becomes the default.
                m_sDefaultNewRows = MODIFYBYCOLUMN;
                lValidValues.add(MODIFYBYCOLUMN);
                lValidValues.add(SKIP);
            } else if (m_sMatchingRows.equals(MODIFYUSINGINDEX)) {
                m_sDefaultNewRows = MODIFYUSINGINDEX;
                lValidValues.add(MODIFYUSINGINDEX);
                lValidValues.add(SKIP);
            } else if (m_sMatchingRows.equals(SKIP)) {
                // When matching rows are skipped, new rows may still be appended, inserted, or
                // written by either modify technique the target supports.
                m_sDefaultNewRows = NEW_ROWS_APPEND_PROC;
                lValidValues.add(NEW_ROWS_APPEND_PROC);
                lValidValues.add(NEW_ROWS_INSERT_SQL);

                // Same capability tests as getValidValuesMatchingRows, except that
                // ModifyUsingIndex is listed before ModifyByColumn here.
                boolean bAddUsingIndex = false;
                boolean bAddModBy = false;
                if (getDataTargetsCount() > 0) {
                    IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
                    if (dataTarget.getDBMSType().isIndexSupported() && dataTarget.getIndexes().length > 0)
                        bAddUsingIndex = true;

                    bAddModBy = dataTarget.getDBMSType().isRandomAccessSupported();
                }

                if (bAddUsingIndex)
                    lValidValues.add(MODIFYUSINGINDEX);
                if (bAddModBy)
                    lValidValues.add(MODIFYBYCOLUMN);
            }
        }
        // Covers every non-Update style and any unknown matching value: [AppendProc, InsertSQL]
        // with AppendProc as default.
        if (lValidValues.size() == 0) {
            // Protect against nothing being valid
            m_sDefaultNewRows = NEW_ROWS_APPEND_PROC;
            lValidValues.add(NEW_ROWS_APPEND_PROC);
            lValidValues.add(NEW_ROWS_INSERT_SQL);
        }

        return lValidValues;
    }

    /**
     * Lists allowed constraint before values and rewrites m_sDefaultConstraintBefore. For example,
     * enabled constraints, refresh available and no entire-table replace give [ASIS, INIT, OFF,
     * ON] with INIT as default.
     */
    public List getValidValuesConstraintBefore() {
        List lValidValues = new ArrayList();
        boolean bCanRefresh = false;
        boolean bReplacingTable = false;
        boolean bEnabled = false;
        boolean bSimmingTruncate = false;
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            bCanRefresh = isRefreshConstraintsAvailable(dataTarget);
            bReplacingTable = isReplacingEntireTable();
            bEnabled = isConstraintEnabled(dataTarget);
            // Simulated truncate counts only when the DBMS supports it and the replace settings
            // select it.
            bSimmingTruncate = dataTarget.getDBMSType().isSimulateTruncateSupported() && isSimulatingTruncate();
        }
        
        // A simulated truncate returns early with RECREATEASIS alone, which is also the default.
        if (bSimmingTruncate) {
            // This combination is all that is allowed.
            m_sDefaultConstraintBefore = CI_ACTION_RECREATE_ASIS;
            lValidValues.add(CI_ACTION_RECREATE_ASIS);
            return lValidValues;
        } 
            
            // Not simming truncate, process add logic
            lValidValues.add(CI_ACTION_ASIS);

            // INIT allowable when constraints are enabled
            if (bEnabled) {
                // INIT is currently valid and also the smart default
                m_sDefaultConstraintBefore = CI_ACTION_INITIAL_LOAD;
                // INIT is offered only when constraints are enabled; otherwise ASIS is both the
                // sole base option and the default.
                lValidValues.add(CI_ACTION_INITIAL_LOAD);
            } else {
                m_sDefaultConstraintBefore = CI_ACTION_ASIS;
            }

            // OFF and ON is allowable if is possible to refresh constraints and
            // we aren't replacing the table.
            if (bCanRefresh && !bReplacingTable) {
                // Replacing the entire table removes OFF and ON, since the table is recreated
                // anyway.
                lValidValues.add(CI_ACTION_OFF);
                lValidValues.add(CI_ACTION_ON);
            }
       

        // Without a target this is [ASIS] with default ASIS.
        return lValidValues;
    }

    /**
     * Lists allowed constraint after values for the current before value; the default is set to
     * ASIS in every branch that matches.
     */
    public List getValidValuesConstraintAfter() {
        List lValidValues = new ArrayList();
        boolean bCanRefresh = false;
        boolean bReplacingTable = false;
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            if (dataTarget != null) {
                bCanRefresh = isRefreshConstraintsAvailable(dataTarget);
                bReplacingTable = isReplacingEntireTable();
            }
        }

        // After a recreate, only ASIS is offered.
        if (m_sConstraintBefore.equals(CI_ACTION_RECREATE_ASIS)) {
            m_sDefaultConstraintAfter = CI_ACTION_ASIS;
            lValidValues.add(CI_ACTION_ASIS);
        } else if (m_sConstraintBefore.equals(CI_ACTION_INITIAL_LOAD)) {
            m_sDefaultConstraintAfter = CI_ACTION_ASIS;
            lValidValues.add(CI_ACTION_ASIS);
            // After INIT, OFF is offered only if constraints can be refreshed on this DBMS.
            if (bCanRefresh) {
                lValidValues.add(CI_ACTION_OFF);
            }
        } 
        // Else a before value can only lead to the respective value
        else if (m_sConstraintBefore.equals(CI_ACTION_OFF)) {
            // After OFF the choice is ASIS or ON; after ON it is ASIS or OFF.
            m_sDefaultConstraintAfter = CI_ACTION_ASIS;
            lValidValues.add(CI_ACTION_ASIS);
            lValidValues.add(CI_ACTION_ON);
        } else if (m_sConstraintBefore.equals(CI_ACTION_ON)) {
            m_sDefaultConstraintAfter = CI_ACTION_ASIS;
            lValidValues.add(CI_ACTION_ASIS);
            lValidValues.add(CI_ACTION_OFF);
        }
        // No before action so all can do
        else if (m_sConstraintBefore.equals(CI_ACTION_ASIS)) {
            // With no before action, INIT and ASIS are always offered, and OFF and ON need refresh
            // without an entire-table replace.
            m_sDefaultConstraintAfter = CI_ACTION_ASIS;
            lValidValues.add(CI_ACTION_INITIAL_LOAD);
            lValidValues.add(CI_ACTION_ASIS);
            if (bCanRefresh && !bReplacingTable) {
                lValidValues.add(CI_ACTION_OFF);
                lValidValues.add(CI_ACTION_ON);
            }
        }

        // A before value outside these five gives an empty list, so no after value is then valid.
        return lValidValues;
    }

    /**
     * Lists allowed index before values and rewrites m_sDefaultIndexBefore from index enablement,
     * simulated truncate and Upsert matching.
     */
    public List getValidValuesIndexBefore() {
        List lValidValues = new ArrayList();
        boolean bCanRefresh = false;
        boolean bReplacingTable = false;
        boolean bEnabled = false;
        boolean bSimmingTruncate = false;
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            bReplacingTable = isReplacingEntireTable();
            // Both refresh ability and enablement come from isIndexEnabled, so for indexes they
            // are always equal.
            bCanRefresh = isIndexEnabled(dataTarget);
            bEnabled = isIndexEnabled(dataTarget);
            bSimmingTruncate = dataTarget.getDBMSType().isSimulateTruncateSupported() && isSimulatingTruncate();
        }
        // With indexing enabled and truncate simulated, ASIS and INIT are left out and the default
        // becomes OFF.
        if (bEnabled && bSimmingTruncate) {
            // Simulated truncate is not an entire-table replace, so the block below then adds OFF
            // and ON, giving [OFF, ON].
            m_sDefaultIndexBefore = CI_ACTION_OFF;

        } else {
            // Not simming truncate, process add logic
            lValidValues.add(CI_ACTION_ASIS);

            // INIT allowable when indexes are enabled
            if (bEnabled) {
                // INIT is currently valid and also the smart default
                m_sDefaultIndexBefore = CI_ACTION_INITIAL_LOAD;
                // INIT is listed only when indexing is enabled, and then it is also the default.
                lValidValues.add(CI_ACTION_INITIAL_LOAD);
            } else {
                m_sDefaultIndexBefore = CI_ACTION_ASIS;
            }
        }
        // OFF and ON is allowable if is possible to refresh indexes and
        // we aren't replacing the table.
        if (bCanRefresh && !bReplacingTable) {
            // OFF and ON need indexing enabled and no entire-table replace.
            lValidValues.add(CI_ACTION_OFF);
            lValidValues.add(CI_ACTION_ON);

            // Update with Upsert matching makes OFF the default. For example, an indexed table
            // under Update/Upsert yields [ASIS, INIT, OFF, ON] with OFF as default.
            if (m_sLoadStyle.equalsIgnoreCase(LOADSTYLE_UPDATE) && m_sMatchingRows.equalsIgnoreCase(MATCHING_ROWS_UPSERT)) {
                m_sDefaultIndexBefore = CI_ACTION_OFF;
            }
        }

        // Without a target this is [ASIS] with default ASIS.
        return lValidValues;
    }

    /**
     * Lists allowed index after values for the current before value and rewrites
     * m_sDefaultIndexAfter; case is ignored when reading the before value.
     */
    public List getValidValuesIndexAfter() {
        List lValidValues = new ArrayList();
        boolean bCanRefresh = false;
        boolean bReplacingTable = false;
        if (getDataTargetsCount() > 0) {
            IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
            bReplacingTable = isReplacingEntireTable();
            bCanRefresh = isIndexEnabled(dataTarget);
        }

        // After INIT, ASIS is the default and OFF is offered when indexing is enabled.
        if (m_sIndexBefore.equalsIgnoreCase(CI_ACTION_INITIAL_LOAD)) {
            m_sDefaultIndexAfter = CI_ACTION_ASIS;
            lValidValues.add(CI_ACTION_ASIS);
            if (bCanRefresh) {
                lValidValues.add(CI_ACTION_OFF);
            }
        } 
        // Else a before value can only lead to the respective value
        else if (m_sIndexBefore.equalsIgnoreCase(CI_ACTION_OFF)) {
            // After OFF the default is ON, unlike the constraint version where it is ASIS.
            m_sDefaultIndexAfter = CI_ACTION_ON;
            lValidValues.add(CI_ACTION_ASIS);
            lValidValues.add(CI_ACTION_ON);
        } else if (m_sIndexBefore.equalsIgnoreCase(CI_ACTION_ON)) {
            m_sDefaultIndexAfter = CI_ACTION_ASIS;
            lValidValues.add(CI_ACTION_ASIS);
            lValidValues.add(CI_ACTION_OFF);
        }
        // No before action so all can do
        else if (m_sIndexBefore.equalsIgnoreCase(CI_ACTION_ASIS)) {
            
            // With before ASIS, the default is INIT when indexing is enabled, else ASIS.
            if(bCanRefresh) {
                m_sDefaultIndexAfter = CI_ACTION_INITIAL_LOAD;                
            }
            else {
                m_sDefaultIndexAfter = CI_ACTION_ASIS;
            }
            
            // INIT and ASIS are always offered here, even when indexing is disabled.
            lValidValues.add(CI_ACTION_INITIAL_LOAD);
            lValidValues.add(CI_ACTION_ASIS);
            if (bCanRefresh && !bReplacingTable) {
                lValidValues.add(CI_ACTION_OFF);
                lValidValues.add(CI_ACTION_ON);
            }
        }

        // An unrecognized before value gives an empty list.
        return lValidValues;
    }

    /**
     * Joins the four actions in the order constraint before, constraint after, index before, index
     * after, using ASIS for any kind that is disabled. For example, with "," and quotes and
     * indexes only: 'ASIS','ASIS','INIT','OFF'.
     */
    private String getCIActionsString(String delim, boolean useQuotes) {
        String quote = "";
        if (useQuotes) {
            quote = "'";
        }

        // Each later part starts with closing quote, delimiter and opening quote, and the last
        // part closes the final quote.
        StringBuffer code = new StringBuffer();

        // Constraint before action
        code.append(quote + (isConstraintEnabled() ? this.getConstraintBeforeValue() : CI_ACTION_ASIS));

        // Constraint after action
        code.append(quote + delim + quote + (isConstraintEnabled() ? this.getConstraintAfterValue() : CI_ACTION_ASIS));

        // Index before action
        code.append(quote + delim + quote + (isIndexEnabled() ? this.getIndexBeforeValue() : CI_ACTION_ASIS));

        // Index after action
        code.append(quote + delim + quote + (isIndexEnabled() ? this.getIndexAfterValue() : CI_ACTION_ASIS) + quote);

        // Passed to syncCISetup, and also written into the generated selection comment.
        return code.toString();
    }

    /**
     * Writes a block comment into the generated code that lists the load technique, its
     * sub-options, the constraint and index actions and the unmapped-columns flag.
     */
    protected void genParmsInSASLog(final ICodeSegment codeSegment) {

        String loadType = this.getLoadStyle();
        // Output load selections/options
        codeSegment.addSourceCode("/* --------------------------------------------------------------\n").indent().addSourceCode("Load Technique Selection: " + loadType);
        // Update lists matching rows, new rows and the missing-check flag; Replace lists the
        // replace type; any other style lists new rows.
        if (loadType.equalsIgnoreCase(LOADSTYLE_UPDATE)) {
            codeSegment.addSourceCode(" - Matching=" + getMatchingRows()).addSourceCode(", New=" + getNewRows() + "\n").addSourceCode("Blanks may replace non-blanks: " + isNoMissingCheck());
        } else if (loadType.equalsIgnoreCase(LOADSTYLE_REPLACE)) {
            codeSegment.addSourceCode(" - " + getReplaceType());
        } else {
            codeSegment.addSourceCode(" - " + getNewRows());
        }
        // Uses the quoted, comma-joined form, where disabled kinds show as ASIS.
        codeSegment.addSourceCode("\n").addSourceCode("Constraint and index action selections: " + this.getCIActionsString(",", true) + "\n");

        codeSegment.addSourceCode("Additional options selections... \n");
        // Lines use fixed spaces and do not depend on the current indent.
        codeSegment.addSourceCode("   Set unmapped to missing on updates: " + isUnmappedEqMissingInUpdate() + " \n");
        
        codeSegment.unIndent().addSourceCode("   -------------------------------------------------------------- */\n");
    }

    /**
     * Builds the whole load step: global variables and the macro start, source options, an
     * optional load-time view, the mapping step, a table-exists check, style-specific load code,
     * cleanup, then the macro end with its immediate call and the condition checks.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean validate) throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException {

        // The inherited code comes first.
        super.getGeneratedCode(codeSegment, validate);

        // Needs at least one data source and one data target, both IPhysicalTable; otherwise
        // indexing [0] or the cast throws.
        IPhysicalTable source = (IPhysicalTable) getDataSources()[0];
        IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];

        // Emits the global variables, the selection comment and the %macro line, indenting the
        // macro body.
        genBeginningMacros(codeSegment);
        
        // Generate macro variable to hold source table options, if any
        String dsOptions = getSourceTableOptions(codeSegment, source);

        // Add loadtime column
        IColumn loadTimeColumn = getAndGenerateSetOfLoadTimeColumn(codeSegment, dsOptions);
        
        // The before and after job status updates are generated only when the job enables them.
        if (getJob().isSendJobStatusEnabled()) {
            codeSegment.genJobStatusUpdateBefore(target);
        }

        // Returns an empty name when no mapping step was needed.
        String sMappingStepOutputName = genMappingStepCode(codeSegment, dsOptions, loadTimeColumn);

        // Check whether the target table exists
        codeSegment.addCommentLine(RB.getStringResource("TableLoaderTransformModel.Exist.msg.notrans"));
        // Stores the existence result in etls_tableExist, which later %if and %else blocks test.
        codeSegment.genTableExist(target.getFullNameQuotedAsNeeded(codeSegment), "etls_tableExist");

        // Runs after the existence check, whose macro variable the pre-load logic relies on.
        genLoadStyleCode(codeSegment, validate);

        // Same test genMappingStepCode used, so the name is non-empty whenever the delete is
        // emitted.
        if (isMappingNeeded(codeSegment.isQuoting(), source, target)) {
            // Drop the output of the mapping step unless the target is a view.
            if (!target.isView()) {
                codeSegment.genTableDelete(sMappingStepOutputName);
            }

        }

        if (getJob().isSendJobStatusEnabled()) {
            codeSegment.genJobStatusUpdateAfter(target);
        }

        // Closes the macro body and calls it.
        genMacroEnd(codeSegment);

        // In validate mode the condition checks after the macro are omitted.
        if (!validate) {
            // Generate code to check for macro body failures
            genCodeConditionChecks(codeSegment);
        }

        return codeSegment;

    }

    /**
     * Emits the success, warning and error condition checks, in that order, through the target's
     * DBMS type.
     */
    protected void genCodeConditionChecks(ICodeSegment codeSegment) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException,
            ServerException {

        // Requires a target table; a null result would fail on getDBMSType.
        IPhysicalTable target = getTargetTable();

        // Successful macro execution
        target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, target);

        // WARNINGS detected in macro execution
        target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, target);

        // ERRORS detected in macro execution
        target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, target);

    }

    /**
     * Declares etls_tableExist, etls_numIndex and etls_lastTable globally before the macro, with
     * -1 and &SYSLAST as starting values, so they outlive the macro call.
     */
    protected ICodeSegment genBeginningMacros(ICodeSegment codeSegment) {
        // Global macro variables for table existence, index count and the last table.
        codeSegment.addSourceCode("%global etls_tableExist;\n").addSourceCode("%global etls_numIndex;\n").addSourceCode("%global etls_lastTable;\n")
                .addSourceCode("%let etls_tableExist = -1; \n").addSourceCode("%let etls_numIndex = -1; \n").addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");

        // Start macro definition for the job step.
        codeSegment.addSectionComment(RB.getStringResource("TableLoaderTransformModel.DefineMacro.msg.notrans")).addSourceCode("\n");

        // The selection comment lands before the %macro line, outside the macro body.
        genParmsInSASLog(codeSegment);
        
        // The indent opened here is closed by genMacroEnd's unIndent.
        codeSegment.addSourceCode("%macro etls_loader;\n\n").indent();
        return codeSegment;
    }

    /**
     * The macro is invoked right after it is defined.
     */
    protected void genMacroEnd(ICodeSegment codeSegment) {
        codeSegment.unIndent().addSourceCode("%mend etls_loader;\n").addSourceCode("%etls_loader;\n\n");
    }

    /**
     * Sets etls_tableOptions to the source table options, quoted with %nrquote, or to blank, and
     * returns the raw option string.
     */
    protected String getSourceTableOptions(ICodeSegment codeSegment, IPhysicalTable source) {
        ITransformTableOptions sourceOptions = getTableOptionObject(source, true);
        String sourceTableOptions = sourceOptions.getTableOptions(codeSegment.getCurrentServer());
        // Null and empty strings both produce a blank variable.
        if (sourceTableOptions != null && sourceTableOptions.length() > 0) {
            codeSegment.addSourceCode("%let etls_tableOptions = %nrquote(").addSourceCode(sourceTableOptions).addSourceCode(");\n\n");
        } else {
            codeSegment.addSourceCode("%let etls_tableOptions = ;\n\n");
        }
        // Callers test this string's length to decide whether later steps reference
        // &etls_tableOptions.
        return sourceTableOptions;
    }

    /**
     * Emits the load for the chosen style. That covers creating the table unless it is replaced,
     * the pre-load handling, the style-specific rows step, inserting or appending new rows,
     * post-load handling and deleting the new-rows work table.
     */
    protected void genLoadStyleCode(ICodeSegment codeSegment, boolean bValidate) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {

        IPhysicalTable target = getTargetTable();

        // Constraints are created with the table when enabled and the before value is INIT, ON or
        // RECREATEASIS.
        boolean createConstraints = isConstraintEnabled(target) && !getConstraintBeforeValue().equalsIgnoreCase(CI_ACTION_OFF)
                && !getConstraintBeforeValue().equalsIgnoreCase(CI_ACTION_ASIS);
        // Indexes are created with the table when enabled and the before value is neither OFF nor
        // ASIS.
        boolean createIndexes = isIndexEnabled(target) && !(getIndexBeforeValue().equalsIgnoreCase(CI_ACTION_OFF) | getIndexBeforeValue().equalsIgnoreCase(CI_ACTION_ASIS));
        // Set only on the SQL matching path, and tells the end of this method whether to delete
        // the new-rows table.
        boolean needNewRowsTable = false;
        // Stays null outside Update style; it is passed to the post-load step as the index to
        // keep.
        IIndex modifyingIndex = null;
        // etls_hasUpdateIndex is initialized to 0 for every Update load.
        if (m_sLoadStyle.equalsIgnoreCase(LOADSTYLE_UPDATE)) {
            // Initialize the update index flag.
            codeSegment.addSourceCode("%let etls_hasUpdateIndex=0; \n\n");
        }

        // Create the table unless it is being replaced
        IDBMSType tableDBMSType = target.getDBMSType();
        // Entire-table replace and simulated truncate are handled by genReplaceEntireTable below,
        // so creation is skipped for them.
        if (!isReplacingEntireTable() && !isSimulatingTruncate()) {
            tableDBMSType.create(codeSegment, target, true, createConstraints, createIndexes, true, getDataTableOptions(), this);
        }

        // Load style options
        if (m_sLoadStyle.equalsIgnoreCase(LOADSTYLE_UPDATE)) {
            // By default the index whose columns equal the match columns is kept. When new rows
            // use ModifyUsingIndex, the chosen modify index is kept instead.
            if (!this.getNewRows().equalsIgnoreCase(MODIFYUSINGINDEX)) {
                modifyingIndex = getIndexMatchingMatchColumns(target);
            } else {
                modifyingIndex = getModifyIndex();
            }

            // Either side containing "Modify" selects the modify data step.
            if (getMatchingRows().indexOf(MODIFY) >= 0 || getNewRows().indexOf(MODIFY) >= 0) {
                updateCIPreLoad(codeSegment, target, true, modifyingIndex); // Generate pre-load code (if needed)
                loadWithMod(codeSegment, target);
            } else if (!getMatchingRows().equals(MATCHING_ROWS_UPSERT) && !getNewRows().equals(MATCHING_ROWS_UPSERT)) {
                updateCIPreLoad(codeSegment, target, true, modifyingIndex);
                // Neither side is a modify technique or Upsert, so matching is done in SQL.
                boolean skippingNewRows = getNewRows().equalsIgnoreCase(SKIP);
                boolean needSet = getMatchingRows().equalsIgnoreCase(MATCHING_ROWS_SQLSET);

                // Unless new rows are skipped, loadWithSQLMatching writes unmatched rows to
                // etls_newrecords for the insert or append that follows.
                if (!skippingNewRows) {
                    needNewRowsTable = true;
                }

                ITransformTableOptions targetOptions = getTableOptionObject(target, false);
                String targetDataOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());
                
                // The row count goes into etls_targetHasRows, and matching runs only when the
                // target has rows.
                codeSegment.genGetNumRows(target.getFullNameQuotedAsNeeded(codeSegment), targetDataOptions, "etls_targetHasRows", true, "1").addSourceCode("\n%if (&etls_targetHasRows) %then \n")
                        .addSourceCode("%do;  /* if has rows */ \n").indent();

                // allowUpdates is true only for SQLSet matching; Skip matching leaves out the
                // update statement.
                loadWithSQLMatching(codeSegment, target, needSet, needNewRowsTable);

                codeSegment.unIndent().addSourceCode("%end; /* if has rows */ \n\n");

                // With Skip new rows and an empty target, every row is appended instead, and a
                // note says so.
                if (skippingNewRows) {
                    codeSegment.addSourceCode("%else \n").addSourceCode("%do; /* else no rows */ \n").indent();
                    loadWithAppend(codeSegment, target);
                    codeSegment
                            .addSourceCode(
                                    "%put NOTE: Empty base table was found.  Skip-New was ignored and an initial load was done for this run.; \n")
                            .addSourceCode(
                                    "%put NOTE: In subsequent runs, unmatched rows will be excluded with the Skip-New option.; \n");
                    codeSegment.unIndent().addSourceCode("%end;  /* else no rows */ \n\n");
                }

            } else {
                // Upsert is delegated to the DBMS type with the match columns, the unmapped flag
                // and the unmapped columns.
                updateCIPreLoad(codeSegment, target, true, modifyingIndex);
                loadWithUpsert(codeSegment, target, getMatchingColumnsList(), isUnmappedEqMissingInUpdate(), Arrays.asList(getOrdinaryUnmappedTargetColumns(null)));
            }
        } else if (getLoadStyle().equalsIgnoreCase(LOADSTYLE_REPLACE)) {
            String replaceType = this.getReplaceType();
            // Delete and Truncate need DBMS support for deleting all rows; otherwise they fall to
            // the genReplaceEntireTable branch.
            if ((replaceType.equalsIgnoreCase("Delete") || replaceType.equalsIgnoreCase("Truncate"))
                    && tableDBMSType.isDeleteAllRowsSupported()) {
                
                // Pre-load handling comes first when an enabled constraint or index has before
                // value OFF.
                boolean droppingCorI =  (isConstraintEnabled() && getConstraintBeforeValue().equals(CI_ACTION_OFF)) 
                                    || (isIndexEnabled() && getIndexBeforeValue().equals(CI_ACTION_OFF));
                
                // The pre-load call closes its own block, so the delete block opens with a fresh
                // %if on etls_tableExist.
                if(droppingCorI) {
                    updateCIPreLoad(codeSegment, target, true, null);
                    codeSegment.addSourceCode("%if (&etls_tableExist eq 1) %then \n");
                }
                else {
                    // When nothing is dropped first, the block opens with a bare %else, so it must
                    // directly follow a %if emitted by earlier code.
                    codeSegment.addSourceCode("%else \n");
                }
                
                codeSegment.addSourceCode("%do;  /* table exists */ \n").indent();
               
                // In validate mode the delete and its condition check are left out, leaving an
                // empty %do/%end block.
                if(!bValidate){
                    // Delete or truncate all rows of the existing table.
                    tableDBMSType.deleteAllRows(codeSegment, target, replaceType.equals("Truncate"));
                    target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CTABLETRUNCATED", this, target);
                }
                codeSegment.unIndent().addSourceCode("%end; /* table exists */ \n\n");
                
                // Without drops, pre-load handling follows the delete in its own %if block rather
                // than an %else.
                if(!droppingCorI && !bValidate) {
                    updateCIPreLoad(codeSegment, target, false, null);
                }
            } else {
                // Replace entire table or simulate truncate
                boolean simTruncate = replaceType.equalsIgnoreCase("SimulateTruncate");
                // In validate mode no replace code is generated.
                if(!bValidate) {
                    tableDBMSType.genReplaceEntireTable(codeSegment, target, isConstraintEnabled(), createConstraints, createIndexes, getDataTableOptions(), simTruncate, this);
                }                
            }
        } else {
            // Append
            if(!bValidate) {
                // Append style needs only pre-load handling, placed under %else; the rows are
                // loaded by the new-rows step below.
                updateCIPreLoad(codeSegment, target, true, null);
            }            
        }

        // Insert the new rows
        if (this.getNewRows().equalsIgnoreCase(NEW_ROWS_INSERT_SQL)) {
            // New rows go in after the style-specific step under every style; Replace and Append
            // use the current new-rows value too.
            loadWithSQLInsert(codeSegment, target, bValidate);
        } else if (getNewRows().equalsIgnoreCase(NEW_ROWS_APPEND_PROC)) {
            loadWithAppend(codeSegment, target);
        }

        // Always called, but it returns at once when no post-load action is needed.
        updateCIPostLoad(codeSegment, target, modifyingIndex);

        // Clean up the intermediate new rows table.
        if (needNewRowsTable) {
            codeSegment.genTableDelete("work." + NEWROWSTABLE);
        }

    }

    /**
     * Emits the mapping from source to target into a unique work table when mapping is needed, and
     * returns that table's name, or "" when none is needed.
     */
    protected String genMappingStepCode(ICodeSegment codeSegment, String sourceDataOptions, IColumn loadTimeColumn) throws RemoteException, CodegenException, BadLibraryDefinitionException,
            MdException, BadServerDefinitionException, ServerException {

        // Exclude the load-time column from mapping since its value is assigned separately
        List columnsToExcludeFromMapping = new ArrayList();
        // The load-time column is excluded from mapping, since it gets its value separately.
        if (loadTimeColumn != null) {
            columnsToExcludeFromMapping.add(loadTimeColumn);
        }

        // Unmapped columns are set to missing unless doing a modify update
        // where the missing values would lose data.
        boolean assignUnmappedEqMissing = (!getLoadStyle().equalsIgnoreCase(LOADSTYLE_UPDATE) || (getMatchingRows().indexOf(MODIFY) < 0) || isUnmappedEqMissingInUpdate());

        IColumn[] unmappedColumns = null;

        // Unmapped target columns are passed on only for Update loads whose matching rows are a
        // Modify technique with the unmapped-to-missing flag off. For example, Update with
        // ModifyByColumn and the flag false passes them; Replace passes null.
        if (!assignUnmappedEqMissing) {
          unmappedColumns = getOrdinaryUnmappedTargetColumns((IColumn[]) columnsToExcludeFromMapping.toArray(new IColumn[columnsToExcludeFromMapping.size()]));
        }
        

        IPhysicalTable source = getSourceTable();
        IPhysicalTable target = getTargetTable();
        
        String mappingStepOutputName = "";
        // The same test decides later in getGeneratedCode whether to delete this output.
        boolean isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), source, target);
        if (isMappingNeeded) {
            // Record name of intermediate table created by the mapping step.
            mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);

            // Get code for transferring data between source and target table objects.
            getOrdinaryMappingCode(codeSegment, source, target, mappingStepOutputName, "&etls_lastTable", sourceDataOptions.length() > 0 ? "&etls_tableOptions" : "", null, true, true, false, (IColumn[])columnsToExcludeFromMapping.toArray(new IColumn[columnsToExcludeFromMapping.size()]), unmappedColumns, false, null, null, null);
            // Later steps read from the mapping output through etls_lastTable.
            codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
            // Cleared after the mapping step, which received them as its source options.
            codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
        }

        // Empty when no mapping was generated.
        return mappingStepOutputName;

    }

    /**
     * If a LoadTime column option is set, creates a view over the last table that stamps that
     * column with the job's load time, points etls_lastTable at it and returns the column. It
     * returns null otherwise.
     */
    protected IColumn getAndGenerateSetOfLoadTimeColumn(ICodeSegment codeSegment, String sourceDataOptions) {
        IColumn loadTimeColumn = null;
        try {
            // Any failure reading the option is swallowed, leaving null, so no load-time code is
            // generated.
            loadTimeColumn = (IColumn) this.getOptionModel().getOptionValue("LoadTime");
        } catch (Exception exc) {
        }

        // Nothing is generated without a LoadTime column.
        if (loadTimeColumn != null) {
            codeSegment.addSectionComment(RB.getStringResource("TableLoaderTransformModel.SetLoadTime.msg.notrans"));
            // A unique work name is used for the view, so it cannot clash with the mapping output.
            String dsname = codeSegment.getUniqueWorkTableName();
            // The note's display format follows the job's NLS date format setting.
            String dtFormat = this.getJob().isUsingNLSDateFormat() ? "nldatm." : "datetime.";
            String loadColName = loadTimeColumn.getColumnName(codeSegment.isQuoting());

            // Sets etls_jobLoadTime and etls_loadTime from the system date and time, then writes a
            // note with the parsed value.
            codeSegment.addSourceCode("%let etls_jobLoadTime = &SYSDATE9.:&SYSTIME;\n").addSourceCode("%let etls_loadTime = &etls_jobLoadTime; \n")
                    .addSourceCode("data _null_;\n").indent().addSourceCode("_loadtime = input(\"&etls_LoadTime\",DATETIME20.);\n")
                    .genPutStatement(RB.getStringResource("TableLoaderTransformModel.LoadtimeNote.msg.notrans"), "NOTE:", "_loadtime " + dtFormat, false).unIndent()
                    .addSourceCode("run;\n\n");

            // The view reads &SYSLAST with the source table options and assigns the load time as a
            // datetime literal to the load-time column.
            codeSegment.genTableDelete(dsname).addSourceCode("data work.").addSourceCode(dsname).addSourceCode(" / view=work.").addSourceCode(dsname)
                    .addSourceCode(";\n").indent().addSourceCode("set ").addSourceCode("&SYSLAST (&etls_tableOptions)").addSourceCode(";\n").addSourceCode(
                            loadColName).addSourceCode(" = \"&etls_LoadTime\"dt;\n").unIndent().addSourceCode("run;\n\n");
            // Check the return code and point the last table at the view.
            codeSegment.genRCSetCall("&syserr").addSourceCode("%let SYSLAST = work.").addSourceCode(dsname).addSourceCode(";\n").addSourceCode(
                    "%let etls_lastTable = &SYSLAST; \n");
            // If changed the source table option
            if (sourceDataOptions.length() > 0) {
                // The view has applied the source options, so they are cleared for later steps.
                codeSegment.addSourceCode("%let etls_tableOptions = ;\n\n");
            } else {
                codeSegment.addSourceCode("\n");
            }
        }
        return loadTimeColumn;
    }

    /**
     * Generates a modify data step, either by match columns or by the chosen modify index.
     * allowUpdates and allowNew follow the Skip settings, and failure handling follows
     * m_sModifyUpdateFailAction.
     */
    protected ICodeSegment loadWithMod(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {

        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);

        // Holds the target options; they are wrapped in parentheses only in the by-column branch.
        StringBuffer gen_opts = new StringBuffer();

        ITransformTableOptions targetOptions = getTableOptionObject(table, false);
        // Combines the target table options with the data table options for the current server.
        String targetDataOptions = targetOptions.getTableOptions(false, null, getDataTableOptions(), codeSegment.getCurrentServer());
        gen_opts.append(targetDataOptions);

        List columnList = Arrays.asList(table.getColumns());

        // Skip on matching rows turns off replace logic; Skip on new rows turns off output logic.
        boolean allowUpdates = !this.getMatchingRows().equals(SKIP);
        boolean allowNew = !this.getNewRows().equals(SKIP);

        // Any action other than NONE needs the etls_checkModifyRC macro defined before the step.
        if (!m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_NONE)) {
            genCheckModifyRCMacro(codeSegment);
        }

        // For CUSTOM, the generated code writes a note when the uw_checkModifyRC macro is not
        // found in the work macro catalog.
        if (m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_CUSTOM)) {
            // Note when the custom macro is not defined
            codeSegment.addSourceCode("filename _macsrc catalog 'WORK.SASMACR.UW_CHECKMODIFYRC.MACRO';\n").addSourceCode("data _null_;\n").indent().addSourceCode(
                    "if not fexist('_macsrc') then\n").indent().genPutStatement(RB.getStringResource("TableLoaderTransformModel.ModifyFailed.CustomMacroRequired.msg.notrans"),
                    "NOTE:", false).unIndent().unIndent().addSourceCode("run;\n").addSourceCode("filename _macsrc clear;\n\n");

        }

        // The by-column technique takes precedence when either side selects it.
        if (getMatchingRows().equals(MODIFYBYCOLUMN) || getNewRows().equals(MODIFYBYCOLUMN)) {
            
            boolean noMiss = isNoMissingCheck();
            String option = "";
            // With the missing check off, the modify statement gets updatemode=nomissingcheck.
            if (noMiss) {
                option = "updatemode = nomissingcheck \n";

            }

            List keyList = this.getMatchingColumnsList();
            // Throws CodegenException when no match columns exist, the same condition isComplete
            // rejects.
            if (keyList.size() <= 0) {
                throw new CodegenException(RB.getStringResource("TableLoaderTransformModel.ReasonIncomplete.NoByColumns.txt"), this);
            }

            // By element list of names will have no quotes
            String byList = codeSegment.makeColumnList(keyList, false, "   ", false, " ", "", codeSegment.isQuoting(), "", false);

            // Matching-row preliminaries are emitted only when updates are allowed.
            if (allowUpdates) {
                table.getDBMSType().genMatchingRowsPrelim(codeSegment);
            }

            // The returned flag is passed to genLibname after the step.
            boolean resetLibname = table.getDBMSType().genRereadExposure(codeSegment, table);

            // Empty options stay empty, so no parentheses follow the table name.
            if (gen_opts.length() > 0) {
                gen_opts.insert(0, "(").append(")");
            }

            // etls_StopOnIORC is created blank if it does not exist yet.
            codeSegment.addSectionComment("Begin Modify Step")
                    .addCommentLine("Allow user to specify IORC values to trigger step to stop. Initialize if not assigned.")
                    .addSourceCode("%if NOT %symexist(" + STOP_ON_IORC_MACROVAR + ") %then %let " + STOP_ON_IORC_MACROVAR + "=;\n");
            // A DBCOMMIT option adds a fixed return code to the stop list, in front of any
            // existing codes.
            if (targetDataOptions.toUpperCase().contains("DBCOMMIT")) {
                codeSegment
                    .addSourceCode("%if &" + STOP_ON_IORC_MACROVAR + " EQ %then %let " + STOP_ON_IORC_MACROVAR + " = 5780048;\n")
                    .addSourceCode("%else %let " + STOP_ON_IORC_MACROVAR + " = 5780048, &" + STOP_ON_IORC_MACROVAR + ";\n\n");
            } else {
                codeSegment.addSourceCode(" \n");
            }

            // The step modifies the target in place from &etls_lastTable and keeps a message
            // variable it later drops.
            codeSegment
                .addSourceCode("data " + tableName + "; \n").indent()
                .addSourceCode("length etls_msg $200; \ndrop etls_msg; \n")
                .addSourceCode("modify " + tableName + gen_opts.toString() + " \n")
                .addSourceCode("       &etls_lastTable");
            if (option.length() > 0) {
                codeSegment.addSourceCode("\n       " + option);
            }

            // Rows are matched by the match columns in list order.
            codeSegment.addSourceCode("; \n\n")
                .addSourceCode("by " + byList + ";\n\n");

            // Unmatched rows, signalled by _DSENMR, are output as new rows.
            if (allowNew) {
                codeSegment
                    .addCommentLine(RB.getStringResource("TableLoaderTransformModel.RecordDoesNotExist.msg.notrans"))
                    .addSourceCode("if %sysrc(_DSENMR) eq _iorc_ then \n");
                genModifyOutputOrReplace(codeSegment, "output", allowUpdates);
            }

            // Matched rows, signalled by _SOK, are replaced; "else" joins this to the new-row test
            // when both are allowed.
            if (allowUpdates) {
                codeSegment
                    .addCommentLine(RB.getStringResource("TableLoaderTransformModel.RecordExists.msg.notrans"));

                // Without new rows this if stands alone.
                if (allowNew) {
                    codeSegment.addSourceCode("else ");
                }
                codeSegment.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n");

                genModifyOutputOrReplace(codeSegment, "replace", allowUpdates);
            }

            // At run time, if etls_StopOnIORC is non-blank, a matching _iorc_ writes its message,
            // sets the return code and stops the step.
            codeSegment
                .addSourceCode("%if &" + STOP_ON_IORC_MACROVAR + " ne %then\n")
                .addSourceCode("%do;\n")
                .indent()
                .addSourceCode("if _iorc_ in (&" + STOP_ON_IORC_MACROVAR + ") then\n")
                .addSourceCode("do;\n")
                .indent();
                // With DBCOMMIT set, the stop block also writes an error saying DBCOMMIT cannot be
                // used with this technique.
                if (targetDataOptions.toUpperCase().contains("DBCOMMIT")) {
                    codeSegment.genPutStatement("DBCOMMIT may not be used with the Modify By load technique.  Reset the DBCOMMIT output table option on the Loader.", "ERROR%QUOTE(:)");
                }
                // The message is taken from iorcmsg() before the step stops.
                codeSegment
                .addSourceCode("etls_msg = iorcmsg();\nput etls_msg; \n%rcSetDS(5)\n") 
                .addSourceCode("stop;\n")
            .unIndent().addSourceCode("end;\n")
            .unIndent().addSourceCode("%end;\n");
            // _iorc_ and _error_ are reset on every iteration, so one failed lookup does not mark
            // the step in error. etls_StopOnIORC is blanked afterwards.
            codeSegment
            .addSourceCode("_iorc_ = 0; \n")
            .addSourceCode("_error_ = 0; \n\n")
            .unIndent()
            .addSourceCode("run; \n\n").genRCSetCall("&syserr")
            .addSourceCode("%let " + STOP_ON_IORC_MACROVAR + "=; /* reset to blank */ \n\n");

            // Restores the library definition if the exposure call above changed it.
            table.getDBMSType().genLibname(codeSegment, table, resetLibname);
        } else if (getMatchingRows().equals(MODIFYUSINGINDEX) || getNewRows().equals(MODIFYUSINGINDEX)) {

            // The index-based branch uses the modify index and renames non-index columns to
            // temporary variables so their incoming values can be assigned selectively.
            IIndex modifyIndex = null;
            String indexName = "";
            modifyIndex = this.getModifyIndex();
            if (modifyIndex != null) {
                indexName = modifyIndex.getName();
            }

            List indexList = table.getIndexesList();
            // Throws CodegenException when no index is set, its name is empty, or the target has
            // no indexes.
            if (indexName == null || indexName.length() == 0 || indexList.size() <= 0) {
                throw new CodegenException(RB.getStringResource("TableLoaderTransformModel.ReasonIncomplete.NoIndex.txt"), this);
            }

            // Make a list of index columns
            List ixColumns = new ArrayList();
            // Index column names are collected using the current quoting, to match the comparison
            // below.
            List columnsList = modifyIndex.getColumnsList();
            int size = columnsList.size();
            for (int j = 0; j < size; j++) {
                String colName = ((IColumn) columnsList.get(j)).getColumnName(codeSegment.isQuoting());
                ixColumns.add(colName);
            }

            StringBuffer rename = new StringBuffer("(rename=(");
            StringBuffer assign = new StringBuffer("");
            StringBuffer unAssign = new StringBuffer("");

            // Counts only the columns actually renamed, so temporary names run etls_temp0,
            // etls_temp1 and so on without gaps.
            int counter = 0;
            // Create temporary variables for each non-index column.
            for (int i = 0; i < columnList.size(); i++) {
                IColumn col = (IColumn) columnList.get(i);
                String sasColumnName = col.getColumnName(codeSegment.isQuoting());
                // Index columns keep their names, since the keyed lookup needs them.
                if (ixColumns.indexOf(sasColumnName) < 0) {
                    // The quoted name is used in the generated statements, while the unquoted name
                    // is used for the comparison above.
                    String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);

                    // On updates, assign only mapped columns if option not on
                    if (!this.getMatchingRows().equals(SKIP) && this.getMatchingRows().indexOf(MODIFY) >= 0 && !isUnmappedEqMissingInUpdate()
                            && getOrdinaryMappingsForTargetColumn(col) == null) {
                        // When updating with a Modify technique and the unmapped flag off,
                        // unmapped columns are left out entirely, so they keep their stored
                        // values.
                        continue;
                    }

                    // For example, a target with ID, NAME and AMT indexed on ID gives rename=(NAME
                    // = etls_temp0 AMT = etls_temp1).
                    String tempColumnName = "etls_temp" + String.valueOf(counter);

                    // Entries after the first start on a new indented line.
                    if (counter > 0) {
                        rename.append("\n          ");
                    }
                    rename.append(columnName + " = " + tempColumnName);

                    // Column type 0 is character
                    if (!this.isNoMissingCheck() && allowUpdates) {
                        assign.append("if " + tempColumnName + " ne " + (col.getType() == IColumn.TYPE_CHARACTER ? "\"\"" : ".") + " then ");
                    }

                    // With the missing check on and updates allowed, the assignment is guarded by
                    // a non-missing test. For example: if etls_temp0 ne "" then NAME = etls_temp0;
                    assign.append(columnName + " = " + tempColumnName + ";\n");
                    if (!this.isNoMissingCheck()) {
                        // Values can only be equal to missing now
                        unAssign.append(columnName + " = " + (col.getType() == IColumn.TYPE_CHARACTER ? "\"\"" : ".") + ";\n");
                    }
                    // Incremented only after a column is renamed.
                    counter++;
                } 
            } 

            // Complete list of rename columns
            rename.append("))");

            // The flag is passed to genLibname after the step, as in the by-column branch.
            boolean resetLibname = table.getDBMSType().genRereadExposure(codeSegment, table);
            codeSegment.addSourceCode("data " + tableName + "; \n\n");
            // The set statement reads the last table with the rename list, before the modify
            // statement.
            codeSegment.indent().addSourceCode("set &etls_lastTable \n").indent().indent().addSourceCode(" " + rename.toString() + "\n").unIndent().unIndent().addSourceCode(
                    "; \n\n");
            codeSegment.addSourceCode("modify ").addSourceCode(tableName).addSourceCode("\n").indent();
            // Generate lookup logic and include options with it
            table.getDBMSType().genKeyedLookupStatement(codeSegment, table, modifyIndex, this.isIndexUniqueValue(), gen_opts.toString());

            // The condition is the new-row test when new rows are allowed, otherwise the update
            // test; when both are allowed the two are joined with or.
            codeSegment.unIndent().addSourceCode("if ").addSourceCode(allowNew ? MODIFY_NEW_CONDITION : MODIFY_UPDATE_CONDITION).addSourceCode(
                    (allowNew && allowUpdates) ? (" or \n   " + MODIFY_UPDATE_CONDITION) : "").addSourceCode(" then  \n").addSourceCode("do; \n").indent().addSourceCode(
                    assign);

            // When both are allowed, the _SOK test picks replace, and the else below picks output.
            if (allowNew && allowUpdates) {
                codeSegment.addSourceCode("\n").addCommentLine(RB.getStringResource("TableLoaderTransformModel.RecordExists.msg.notrans")).addSourceCode(
                        "if _iorc_ eq %sysrc(_SOK) then \n");
            }
            // Update case
            if (allowUpdates) {
                // Update case: replace the matched row.
                genModifyOutputOrReplace(codeSegment, "replace", allowUpdates);
                if (allowNew) {
                    codeSegment.addSourceCode("\n").addCommentLine(RB.getStringResource("TableLoaderTransformModel.RecordDoesNotExist.msg.notrans")).addSourceCode("else \n");
                }
            }
            // Insert case
            if (allowNew) {
                // Insert case: output the unmatched row.
                genModifyOutputOrReplace(codeSegment, "output", allowUpdates);
            }

            // Reset the columns to missing
            if (unAssign.length() != 0) {
                codeSegment.addSourceCode(unAssign);
            }

            // _iorc_ and _error_ are reset each iteration, then the step's return code is recorded
            // from &syserr.
            codeSegment.unIndent().addSourceCode("end; \n\n").addSourceCode("_iorc_ = 0; \n").addSourceCode("_error_ = 0; \n\n").unIndent().addSourceCode("run; \n\n")
                    .genRCSetCall("&syserr");

            // Restores the library definition if the exposure call changed it.
            table.getDBMSType().genLibname(codeSegment, table, resetLibname);

        }

        // Warnings detected by _IORC_
        table.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, table);

        return codeSegment;

    }

    /**
     * Writes an output or replace statement. When a failure action is set, the statement is
     * wrapped in do/end with the matching check macro call.
     */
    private ICodeSegment genModifyOutputOrReplace(ICodeSegment codeSegment, String outputOrReplaceAction, boolean allowUpdates) {

        // NONE writes the bare statement.
        if (!m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_NONE)) {

            // Output or replace
            codeSegment.addSourceCode("do; \n").indent();
            codeSegment.addSourceCode(outputOrReplaceAction + "; \n");
            // ERROR passes stopOnFailure=1, which stops at the first failure; WARNING passes 0,
            // which never equals a count of 1 or more, so it never stops.
            if (m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_ERROR) || m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_WARNING)) {

                String extraIndent = "                    ";

                // call macro
                codeSegment.addSourceCode("%etls_checkModifyRC" + "(").addSourceCode("condition=" + MODIFY_UPDATE_FAIL_CONDITION + ",\n").addSourceCode(extraIndent).addSourceCode(
                        "stopOnFailure=" + (m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_ERROR) ? "1" : "0") + "); \n");

            } else if (m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_CUSTOM)) {
                // CUSTOM calls the user's uw_checkModifyRC macro with no arguments.
                codeSegment.addSourceCode("%uw_checkModifyRC;\n");
            }

            codeSegment.unIndent().addSourceCode("end; \n");

        } else {
            // Without a failure action the statement is indented; the indent is undone only when
            // updates are allowed.
            codeSegment.indent().addSourceCode(outputOrReplaceAction + "; \n");
            // When updates are not allowed, the indent opened above stays open.
            if (allowUpdates)
                codeSegment.unIndent();
        }
        return codeSegment;

    }

    /**
     * Defines etls_checkModifyRC, which counts failures in _failCnt. When the count reaches
     * stopOnFailure it reports, sets the return code to 5 and stops. Otherwise it prints warnings
     * up to the ERROR option limit, setting return code 4 on the first failure.
     */
    private ICodeSegment genCheckModifyRCMacro(ICodeSegment codeSegment) {
        if (m_sModifyUpdateFailAction.equals(MODIFY_UPDATE_FAIL_ACTION_CUSTOM)) {
            // The CUSTOM header needs the concrete CodeSegment class; any other ICodeSegment
            // implementation throws ClassCastException here.
            CodeSegment.SASMacro macro = ((CodeSegment) codeSegment).new SASMacro("etls_checkModifyRC");
            macro.addParameter("condition").addParameter("stopOnFailure");
            codeSegment.addSourceCode(macro.getCommentHeader());
        } else {
            codeSegment.addSectionComment("Create etls_checkModifyRC macro");
        }

        // By default the macro tests the update-fail condition and stops on the first failure.
        codeSegment.addSourceCode("%macro etls_checkModifyRC(condition=" + MODIFY_UPDATE_FAIL_CONDITION + ", stopOnFailure=1); \n");
        // Messages starting with ERROR are rewritten to start with WARNING before printing, and
        // the temporary variables are dropped from the output.
        codeSegment.indent().addSourceCode("length _iorcmsg $200;\n").addSourceCode("_iorcmsg=iorcmsg();\n")
                .addSourceCode("drop _failCnt _iorcmsg;\n") 
                .addSourceCode("if (&condition) then \n").addSourceCode("do; \n").indent().addSourceCode("_failCnt+1;\n") 
                .addSourceCode("if _failCnt eq &stopOnFailure then\n").addSourceCode("do;\n")                
                    .indent()
                    .addSourceCode("if _iorcmsg=:'ERROR' then _iorcmsg=\"WARNING%QUOTE(:) \" || substr(_iorcmsg,8); put _iorcmsg;\n") 
                    .genPutStatement(RB.getStringResource("TableLoaderTransformModel.ModifyFailed.StatusSetToError.msg.notrans"), "ERROR%QUOTE(:)", "_n_= ", false) 
                    .addSourceCode("%rcSetDS(5);\n") 
                    .addSourceCode("call execute('" + RB.getStringResource("TableLoaderTransformModel.ModifyFailed.InvalidStatement.msg.notrans") + ";');\n") 
                    .addSourceCode("stop;\n")
                .unIndent().addSourceCode("end;\n") 
                .addSourceCode("else\n").addSourceCode("do;\n")
                    .indent()
                    .addSourceCode("if _failCnt le %sysfunc(getOption(ERROR)) then\n") 
                    .addSourceCode("do;\n")
                        .indent()
                        .addSourceCode("if _iorcmsg=:'ERROR' then _iorcmsg=\"WARNING%QUOTE(:) \" || substr(_iorcmsg,8); put _iorcmsg '  ' _n_=;\n")
                        .addSourceCode("if _failCnt=1 then\n") 
                        .addSourceCode("do;\n") 
                            .indent()
                            .addSourceCode("%rcSetDS(" + MODIFY_UPDATE_FAIL_WARNING_RC + ");\n") 
                        .unIndent().addSourceCode("end;\n") 
                        .addSourceCode("if _failCnt eq %sysfunc(getOption(ERROR)) then\n") 
                            .indent()
                            .genPutStatement(RB.getStringResource("TableLoaderTransformModel.ModifyFailed.LimitSetByErrorsReached.msg.notrans"), "WARNING%QUOTE(:)", false) 
                        .unIndent()
                    .unIndent()
                    .addSourceCode("end;\n")
                .unIndent()
            .addSourceCode("end;\n")
            .unIndent().addSourceCode("end;\n") 
            .unIndent().addSourceCode("%mend etls_checkModifyRC; \n\n");
        
        return codeSegment;

    }

    /**
     * Returns the target table options combined with the data table options for the current
     * server.
     */
    protected StringBuffer getSQLInsertUpdateTargetOptions(ICodeSegment codeSegment) {
        // Get target table options
        StringBuffer opts = new StringBuffer();
        ITransformTableOptions targetOptions = getTableOptionObject(getTargetTable(), false);
        opts.append(targetOptions.getTableOptions(false, null, getDataTableOptions(), codeSegment.getCurrentServer()));
        return opts;
    }

    /**
     * Generates a proc sql insert of every target column from &etls_lastTable, using noexec in
     * validate mode. The input table must therefore contain every target column name.
     */
    protected ICodeSegment loadWithSQLInsert(ICodeSegment codeSegment, IPhysicalTable table, boolean bValidate) throws CodegenException, BadLibraryDefinitionException {

        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
        List columnList = Arrays.asList(table.getColumns());
        // Both the insert list and the select list use this same list, so the columns line up by
        // name and order.
        String colList = codeSegment.makeColumnList(columnList, false, "    ", false, ",", "", codeSegment.isQuoting(), "", false);

        String inputTable = "&etls_lastTable";

        String gen_opts = getSQLInsertUpdateTargetOptions(codeSegment).toString().trim();

        codeSegment.addSourceCode("proc sql ");
        // noexec makes the statement compile without running.
        if (bValidate) {
            codeSegment.addSourceCode("noexec ");
        }
        codeSegment.addSourceCode(table.getDBMSType().getSQLInsertOptions()).addSourceCode("; \n\n").indent().addCommentLine(
                RB.getStringResource("TableLoaderTransformModel.InsertRecords.msg.notrans"));
        // Add Insert into clause
        codeSegment.addSourceCode("insert into ").addSourceCode(tableName).addSourceCode(" \n").indent().addSourceCode("(");

        // Target options, when present, go inside the parenthesized column list ahead of the
        // columns.
        if (gen_opts.length() > 0) {
            codeSegment.addSourceCode(gen_opts.toString() + ", \n  ");
        }

        // The select list repeats the insert list.
        codeSegment.addSourceCode(colList).addSourceCode(")\n").addSourceCode("select \n").addSourceCode(codeSegment.getIndentString()).addSourceCode(" ").addSourceCode(colList).addSourceCode(
                "\n").indent().addSourceCode("from " + inputTable + " \n").unIndent().unIndent().addSourceCode("; \n\n");

        // After quit, push-down code is emitted and the return code is recorded from &sqlrc.
        codeSegment.unIndent().addSourceCode("quit;\n\n").genPushDownMacroCode().genRCSetCall("&sqlrc");

        return codeSegment;

    }

    /**
     * Generates a proc sql update of matched rows followed by an insert of unmatched rows, keyed
     * on the match columns.
     */
    protected ICodeSegment loadWithSQLUpdateInsert(ICodeSegment codeSegment, IPhysicalTable targetTable, boolean bValidate) throws CodegenException, BadLibraryDefinitionException,
            RemoteException, MdException, BadServerDefinitionException, ServerException {

        // Updates are always on in this method.
        boolean allowUpdates = true;

        String tableName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
        List columnList = Arrays.asList(targetTable.getColumns());

        String colList = codeSegment.makeColumnList(columnList, false, "    ", false, ",", "", codeSegment.isQuoting(), "", false);

        String inputTable = "&etls_lastTable";
        // Indents for the generated where clauses.
        String whereMTTab1 = "                    ";
        String whereMTTab2 = whereMTTab1 + "     ";
        // Construct Where clause
        StringBuffer whereMT = new StringBuffer(whereMTTab1 + "where");
        // The second where clause correlates against alias t2 for the exists test, while the first
        // uses t.
        StringBuffer whereMT2 = new StringBuffer(whereMT);

        StringBuffer setStatement = new StringBuffer("set");

        List keyModelList = this.getMatchingColumnsList();

        // Throws when there are no match columns.
        if (keyModelList.size() <= 0) {
            throw new CodegenException(RB.getStringResource("TableLoaderTransformModel.ReasonIncomplete.NoByColumns.txt"), this);
        }

        // Key column names as compared against the target columns
        List keyColumnsXList = new ArrayList();

        List keyColNamesCGList = new ArrayList();
        List nonKeyColNamesCGList = new ArrayList();

        List nonKeyColTypesList = new ArrayList();

        // Non-key columns, kept so their types can be checked for missing-value handling
        List nonKeyColsList = new ArrayList();

        // Get the list of columns not mapped to the source
        List unmappedColumnList = Arrays.asList(this.getOrdinaryUnmappedTargetColumns(null));
        // With the unmapped flag off, unmapped columns are left out of the set list and keep their
        // values.
        boolean skipUnmapped = !isUnmappedEqMissingInUpdate();

        // Collect key columns
        for (int j = 0; j < keyModelList.size(); j++) {
            IColumn column = (IColumn) keyModelList.get(j);
            String colName = column.getColumnName(codeSegment.isQuoting());
            keyColumnsXList.add(colName);
        }

        // Look up non-key columns
        for (int i = 0; i < columnList.size(); i++) {
            IColumn col = (IColumn) columnList.get(i);
            String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
            // A target column is a key when its unquoted name is among the match column names.
            int index = keyColumnsXList.indexOf(col.getColumnName(codeSegment.isQuoting()));
            if (index < 0) {
                nonKeyColsList.add(col);
                nonKeyColNamesCGList.add(columnName);
                nonKeyColTypesList.add(new Integer(col.getType()));
            } else {
                keyColNamesCGList.add(columnName);
            }
        }

        // Also throws when no target column matched a key name.
        if (keyColNamesCGList.size() <= 0) {
            throw new CodegenException(RB.getStringResource("TableLoaderTransformModel.ReasonIncomplete.NoByColumns.txt"), this);
        }

        // Add all the keys to both where clauses
        for (int i = 0; i < keyColNamesCGList.size(); i++) {
            String key = (String) keyColNamesCGList.get(i);
            // Add 'and'
            if (i > 0) {
                whereMT.append(" and \n" + whereMTTab2);
                whereMT2.append(" and \n" + whereMTTab2);
            }
            // For keys ID and REG this builds "where m.ID=t.ID and m.REG=t.REG".
            whereMT.append(" m." + key + "=t." + key);
            whereMT2.append(" m." + key + "=t2." + key);
        }

        ILibrary targetLibrary = targetTable.getLibrary();
        // Sets up a temporary GLOBAL access path for the target library before the SQL.
        addGlobalToLibname(codeSegment, targetLibrary, targetTable);

        if (allowUpdates) {
            targetTable.getDBMSType().genMatchingRowsPrelim(codeSegment);
        }

        codeSegment.addSourceCode("proc sql ");
        if (bValidate) {
            codeSegment.addSourceCode("noexec ");
        }
        codeSegment.addSourceCode(targetTable.getDBMSType().getSQLInsertOptions()).addSourceCode("; \n").indent();
        // Add if updating
        if (allowUpdates) {
            for (int i = 0; i < nonKeyColNamesCGList.size(); i++) {
                String columnName = (String) nonKeyColNamesCGList.get(i);
                IColumn col = (IColumn) nonKeyColsList.get(i);

                // Don't do if skipping unmapped columns and col is unmapped.
                if (skipUnmapped && unmappedColumnList.contains(col)) {
                    continue;
                }

                String columnExpression = columnName;
                // Commas are added only after the first assignment, so a skipped column leaves no
                // stray separator.
                if (!setStatement.toString().equals("set")) {
                    setStatement.append(",\n      ");
                }
                // Make it conditional on non-blank (column type 0 is character)
                if (!isNoMissingCheck()) {
                    // With the missing check on, a blank incoming value keeps the old one. Type 0
                    // compares with "" and other types with a period.
                    columnExpression = "case when t." + columnName + "=" + (((Integer) nonKeyColTypesList.get(i)).intValue() == 0 ? "\"\"" : ".") + " then m."
                            + columnName + " else t." + columnName + " end";
                }

                // Each column takes the distinct value from the correlated input row.
                setStatement.append(" " + columnName + " = (select distinct " + columnExpression + " from " + inputTable + " as t \n" + whereMT + ")");
            }

            codeSegment.addCommentLine(RB.getStringResource("TableLoaderTransformModel.UpdateRecords.msg.notrans")).addSourceCode("update ").addSourceCode(tableName).addSourceCode(" as m\n")
                    .indent().addSourceCode(setStatement.toString()).addSourceCode("\n").indent().unIndent().unIndent();
            // Only rows with a match in the input are updated.
            codeSegment.addSourceCode("where exists").addSourceCode("\n").indent().indent().addSourceCode("(select 1 ").addSourceCode("from " + inputTable + " as t2").addSourceCode("\n").addSourceCode(
                    whereMT2).addSourceCode(")").addSourceCode("\n").unIndent().unIndent().addSourceCode(";\n\n");
        }

        // Add insert records comment
        codeSegment.addCommentLine(RB.getStringResource("TableLoaderTransformModel.InsertRecords.msg.notrans"));

        // Add Insert into clause
        codeSegment.addSourceCode("insert into ").addSourceCode(tableName).addSourceCode(" \n").indent().addSourceCode("(");
        
        // Inserts every target column from the input.
        codeSegment.addSourceCode(colList).addSourceCode(")\n").addSourceCode("select \n").addSourceCode(codeSegment.getIndentString()).addSourceCode(" ").addSourceCode(colList).addSourceCode(
                "\n").indent();

        // Where clause
        codeSegment.addSourceCode(" from " + inputTable + " as t \n").indent();

        // Only input rows without a matching target row are inserted, reusing the m/t key clause.
        codeSegment.addSourceCode("where not exists \n").addSourceCode("   (select 1 from ").addSourceCode(tableName).addSourceCode(" as m \n").addSourceCode(whereMT.toString()).addSourceCode(
                ")\n").unIndent().unIndent().addSourceCode("; \n\n");

        // Push-down code follows quit, and the return code is recorded from &sqlrc.
        codeSegment.unIndent().addSourceCode("quit;\n\n").genPushDownMacroCode().genRCSetCall("&sqlrc");

        return codeSegment;
    }

    /**
     * Returns whatever segment genAccessPathTemporary returns, which may not be the one passed in.
     */
    public ICodeSegment addGlobalToLibname(ICodeSegment codeSegment, ILibrary library, IPhysicalTable table) throws MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, CodegenException, ServerException {

        // Add temporary access path for the library.
        codeSegment = library.genAccessPathTemporary(table, codeSegment, GLOBAL, true);

        return codeSegment;
    }

    /**
     * Generates upsert code through the target table's DBMS type.
     */
    protected ICodeSegment loadWithUpsert(ICodeSegment codeSegment, IPhysicalTable table, List matchColumnList, boolean unmappedEqMissingInUpdate, List unmappedColumnList)
            throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

        return table.getDBMSType().loadWithUpsert(codeSegment, table, matchColumnList, unmappedEqMissingInUpdate, unmappedColumnList, getDataTableOptions(), this);

    }

    /**
     * Emits the append and then the DIS_CDATAMODIFIED condition check.
     */
    protected ICodeSegment loadWithAppend(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {

        // The data table options go to the inherited append.
        append(codeSegment, table, false, getDataTableOptions());

        // Warnings detected by _IORC_
        table.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, table);

        return codeSegment;
    }

    /**
     * Generates a proc sql update of target rows whose keys appear in the input. It can also
     * collect input rows without a match into etls_newrecords and point etls_lastTable at that
     * table for the following insert or append.
     */
    protected ICodeSegment loadWithSQLMatching(ICodeSegment codeSegment, IPhysicalTable table, boolean allowUpdates, boolean needNewRowsTable) throws CodegenException,
            BadLibraryDefinitionException, RemoteException, MdException, BadServerDefinitionException, ServerException {

        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
        List columnList = Arrays.asList(table.getColumns());

        StringBuffer gen_opts = new StringBuffer();

        ITransformTableOptions targetOptions = getTableOptionObject(table, false);

        // Combines the target options with the data table options; the result is placed after the
        // table name in the update.
        String targetDataOptions = targetOptions.getTableOptions(true, null, getDataTableOptions(), codeSegment.getCurrentServer());

        gen_opts.append(targetDataOptions);

        String inputTable = "&etls_lastTable";
        String whereMTTab1 = "                    ";
        String whereMTTab2 = whereMTTab1 + "     ";
        // Construct Where clause
        StringBuffer whereMT = new StringBuffer(whereMTTab1 + "where");
        // whereT is the standalone key filter for the update; whereMT is the correlated m/t
        // clause.
        StringBuffer whereT = new StringBuffer("where");

        StringBuffer setStatement = new StringBuffer("set");

        // The snapshot array of match columns supplies the keys.
        IColumn[] keyModelList = this.getMatchingColumns();

        if (keyModelList == null || keyModelList.length == 0) {
            throw new CodegenException(RB.getStringResource("TableLoaderTransformModel.ReasonIncomplete.NoByColumns.txt"), this);
        }

        // Key column names as compared against the target columns
        List keyColumnsXList = new ArrayList();

        List nonKeyColNamesCGList = new ArrayList();

        List nonKeyColTypesList = new ArrayList();

        // Non-key columns, kept so their types can be checked for missing-value handling
        List nonKeyColsList = new ArrayList();

        for (int j = 0; j < keyModelList.length; j++) {
            // Collect key columns
            IColumn column = keyModelList[j];
            String colName = column.getColumnName(codeSegment.isQuoting());
            keyColumnsXList.add(colName);
        }

        // Define and look up non-key columns
        for (int i = 0; i < columnList.size(); i++) {
            IColumn col = (IColumn) columnList.get(i);
            String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
            // Non-key columns are found by comparing unquoted names with the key names.
            int index = keyColumnsXList.indexOf(col.getColumnName(codeSegment.isQuoting()));
            if (index < 0) {
                nonKeyColsList.add(col);
                nonKeyColNamesCGList.add(columnName);

                nonKeyColTypesList.add(new Integer(col.getType()));
            }
        }

        // Add all the keys to both where clauses
        for (int i = 0; i < keyModelList.length; i++) {
            IColumn columnKey = keyModelList[i];
            // Keys use the quoted name form in both where clauses.
            String key = DBMSNamesUtil.getQuotedColumnName(columnKey, codeSegment.isQuoting(), false);

            // Add 'and'
            if (i > 0) {
                whereMT.append(" and \n" + whereMTTab2);
            }
            whereMT.append(" m." + key + " = t." + key);

            // Add to in clause too
            if (i > 0) {
                whereT.append(" and \n        ");
            }
            // For keys ID and REG: where ID in (select distinct ID from &etls_lastTable) and REG
            // in (...).
            whereT.append(" " + key + " in (select distinct " + key + " from " + inputTable + ")");
        }

        // Matching-row preliminaries come only when the update statement is generated.
        if (allowUpdates) {
            table.getDBMSType().genMatchingRowsPrelim(codeSegment);
        }

        // Opens one proc sql that holds the update and, when needed, the new-rows table creation.
        codeSegment.addSourceCode("proc sql ").addSourceCode(table.getDBMSType().getSQLInsertOptions()).addSourceCode("; \n").indent();

        // Add if updating
        if (allowUpdates) {
            // Computed only when updating, since nothing else here uses it.
            List unmappedColumnList = Arrays.asList(this.getOrdinaryUnmappedTargetColumns(null));
            boolean skipUnmapped = !isUnmappedEqMissingInUpdate();

            for (int i = 0; i < nonKeyColsList.size(); i++) {
                String columnName = (String) nonKeyColNamesCGList.get(i);
                IColumn col = (IColumn) nonKeyColsList.get(i);

                // Skip unmapped columns so they keep their old value.
                if (skipUnmapped && unmappedColumnList.contains(col)) {
                    continue;
                }

                String columnExpression = columnName;
                if (!setStatement.toString().equals("set")) {
                    setStatement.append(",\n      ");
                }

                // Make it conditional on non-blank (column type 0 is character)
                if (!isNoMissingCheck()) {
                    columnExpression = "case when t." + columnName + "=" + (((Integer) nonKeyColTypesList.get(i)).intValue() == 0 ? "\"\"" : ".") + " then m."
                            + columnName + " else t." + columnName + " end";
                }

                // Each column is set from a correlated subquery on the input. Unlike
                // loadWithSQLUpdateInsert, no distinct is applied.
                setStatement.append(" " + columnName + " = (select " + columnExpression + " from " + inputTable + " as t \n" + whereMT + ")");
            }

            // Target options follow the table name and precede the alias m.
            codeSegment.addCommentLine(RB.getStringResource("TableLoaderTransformModel.UpdateRecords.msg.notrans")).addSourceCode("update ").addSourceCode(tableName).addSourceCode(gen_opts
                    .toString()).addSourceCode(" as m\n").indent().addSourceCode(setStatement.toString()).addSourceCode("\n").indent().addSourceCode(whereT).addSourceCode("\n").unIndent().unIndent()
                    .addSourceCode(";\n\n");
        }

        // The new-rows table exists only when new rows are not skipped.
        if (needNewRowsTable) {
            // The target's read options apply to the target inside the not-exists subquery.
            String sTargetReadOptions = "\n" + table.getReadTableOptions(true);

            codeSegment.addCommentLine(RB.getStringResource("TableLoaderTransformModel.CreateTempTable.msg.notrans"));

            // Create the new rows table
            codeSegment.addSourceCode("create table " + NEWROWSTABLE + " as \n").indent();

            codeSegment.addSourceCode("select * \n").indent();

            // Where clause
            codeSegment.addSourceCode("from " + inputTable + " as t \n").indent();

            // etls_newrecords receives every input row that has no target row with the same keys.
            codeSegment.addSourceCode("where not exists \n").addSourceCode("   (select * from ").addSourceCode(tableName).addSourceCode(sTargetReadOptions).addSourceCode(" as m \n")
                    .addSourceCode(whereMT.toString()).addSourceCode(")\n").unIndent().unIndent().unIndent()
                    .addSourceCode("; \n\n");

            // etls_lastTable is reassigned from &SYSLAST after the create, so the following insert
            // or append reads only the unmatched rows, and the options are cleared.
            codeSegment.unIndent().addSourceCode("quit;\n\n").addSourceCode("%let etls_lastTable = &SYSLAST;\n\n")
                    .addSourceCode("%let etls_tableOptions = ; \n\n");
        } else {
            // Without a new-rows table, proc sql just ends.
            codeSegment.unIndent().addSourceCode("quit;\n\n");
        }

        // Push-down code and the &sqlrc check are emitted in both cases.
        codeSegment.genPushDownMacroCode();

        // RC Checking for the SQL step
        codeSegment.genRCSetCall("&sqlrc");

        return codeSegment;

    }

    /**
     * Returns the first target index whose columns are the match columns, in the same order and as
     * the same objects. For example, match [A, B] fits an index on (A, B) but not one on (B, A).
     * Returns null otherwise.
     */
    protected IIndex getIndexMatchingMatchColumns(IPhysicalTable target) {

        IIndex indexMatchingMatchColumns = null;
        // Loops over the list size while reading getIndexes by position, so both must list the
        // same indexes.
        int indexSize = target.getIndexesList().size();
        // Find an index whose columns match the matching columns exactly
        for (int i = 0; i < indexSize; i++) {
            IIndex index = target.getIndexes()[i];
            List colList = null;
            colList = index.getColumnsList();
            // Number of columns must be equal
            if (this.getMatchingColumnsList().size() == colList.size()) {
                int columnSize = colList.size();
                boolean matchFound = true;
                // Each column must match in the same position of the index
                for (int j = 0; j < columnSize; j++) {
                    // Columns are compared by identity, not by name.
                    if (!(colList.get(j) == this.getMatchingColumnsList().get(j))) {
                        matchFound = false;
                        break;
                    }
                }
                // The first matching index wins.
                if (matchFound) {
                    indexMatchingMatchColumns = index;
                    return indexMatchingMatchColumns;
                }
            }
        }
        return indexMatchingMatchColumns;
    }

    /**
     * Emits pre-load constraint and index handling inside a table-exists block. With a sync, it
     * emits sync setup and pre-load calls; otherwise it drops the kinds whose before value is OFF.
     * wrapInElseLogic chooses %else or an explicit %if on etls_tableExist.
     */
    protected ICodeSegment updateCIPreLoad(ICodeSegment codeSegment, IPhysicalTable table, boolean wrapInElseLogic, IIndex indexToKeep) throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException {

        IDBMSType tableDBMSType = table.getDBMSType();

        // Sync applies when an enabled index or constraint has before value ON and the table is
        // not replaced whole.
        if (isSyncCIPreLoadNeeded()) {
            // When post-load sync is also needed, setup is emitted here once, outside the block,
            // and updateCIPostLoad skips it.
            boolean bSyncPostNeeded = isSyncCIPostLoadNeeded();

            // When a post-load sync is also needed, the setup is generated outside the table-exists block
            if (bSyncPostNeeded) {
                tableDBMSType.syncCISetup(codeSegment, table, indexToKeep, getCIActionsString(",", true));
            }

            // With setup emitted in between, a bare %else could not attach to its %if, so the
            // explicit etls_tableExist test is used instead.
            if (wrapInElseLogic && !bSyncPostNeeded) {
                codeSegment.addSourceCode("%else \n");
            } else {
                codeSegment.addSourceCode("%if (&etls_tableExist = 1) %then \n");
            }
            codeSegment.addSourceCode("%do;  /* table exists */ \n\n").indent();

            // Without post-load sync, setup is emitted inside the table-exists block.
            if (!bSyncPostNeeded) {
                tableDBMSType.syncCISetup(codeSegment, table, indexToKeep, getCIActionsString(",", true));
            }

            // Pre-load handling for constraints and indexes whose before action is ON or OFF
            tableDBMSType.syncCIPreLoad(codeSegment, table, isConstraintEnabled() && getConstraintBeforeValue().equals(CI_ACTION_OFF),
                    isConstraintEnabled() && getConstraintBeforeValue().equals(CI_ACTION_ON), isIndexEnabled() && getIndexBeforeValue().equals(CI_ACTION_OFF),
                    isIndexEnabled() && getIndexBeforeValue().equals(CI_ACTION_ON));

            // Closes the table-exists block.
            codeSegment.unIndent().addSourceCode("%end;  /* table exists */ \n\n"); // End of 'table existed'
        } else if (isConstraintEnabled() && getConstraintBeforeValue().equals(CI_ACTION_OFF) || (isIndexEnabled() && getIndexBeforeValue().equals(CI_ACTION_OFF))) {

            // Same %else or %if choice for the drop block.
            if (wrapInElseLogic) {
                codeSegment.addSourceCode("%else \n");
            } else {
                codeSegment.addSourceCode("%if (&etls_tableExist = 1) %then \n");
            }

            codeSegment.addSourceCode("%do;  /* table exists */ \n\n").indent();

            // Drop constraints or indexes where action is OFF
            tableDBMSType.dropCI(codeSegment, table, isConstraintEnabled() && getConstraintBeforeValue().equals(CI_ACTION_OFF), isIndexEnabled() && getIndexBeforeValue().equals(CI_ACTION_OFF),
                    indexToKeep);

            codeSegment.unIndent().addSourceCode("%end;  /* table exists */ \n\n"); // End of 'table existed'
        }
        return codeSegment;

    }

    /**
     * Emits post-load handling, skipped in syntax-check mode, in the order index drop or create,
     * then sync, then constraint drop or create.
     */
    protected ICodeSegment updateCIPostLoad(ICodeSegment codeSegment, IPhysicalTable table, IIndex indexToKeep) throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException {

        // Nothing is emitted when neither post-load action is needed.
        if (!isCIPostLoadNeeded()) { return codeSegment; }

        // Skip in syntax check mode, otherwise proceed
        String sProceedWithCIPostLoadMsg = "proceed with any post-load constraints and indexing";

        codeSegment.addSectionComment(sProceedWithCIPostLoadMsg);
        // In syntax-check mode a note is printed instead; the real work goes in the %else %do
        // block.
        codeSegment.addSourceCode(codeSegment.getIfInSyntaxCheckMode(false, false)).addSourceCode(" %then \n");
        codeSegment.indent().genPercentPutStatement(
                RB.getStringResource("TableLoaderTransformModel.SkippedProcessingCI.note.sasmacro.notrans") + "\n\n").unIndent().addSourceCode("%else \n").addSourceCode("%do; \n").indent();

        IDBMSType tableDBMSType = table.getDBMSType();

        // Both action results are computed once here and reused below.
        boolean bSyncCIPostLoadNeeded = isSyncCIPostLoadNeeded();
        String indexActionNeeded = getPostLoadIActionNeeded();
        String constraintActionNeeded = getPostLoadCActionNeeded();

        // Drop or create indexes
        if ((!bSyncCIPostLoadNeeded && !indexActionNeeded.equals(CI_ACTION_NEEDED_NONE)) || getIndexAfterValue().equals(CI_ACTION_INITIAL_LOAD)) {
            // INIT after applies only when the table did not exist before, unless the entire table
            // is replaced, in which case the test is left out.
            boolean addPctIfLogic = getIndexAfterValue().equals(CI_ACTION_INITIAL_LOAD) && !this.isReplacingEntireTable();
            if (addPctIfLogic) {
                codeSegment.addSourceCode("%if not &etls_tableExist %then \n").addSourceCode("%do; \n").indent();
            }

            // DROP removes every index, since null is passed as the index to keep.
            if (indexActionNeeded.equals(CI_ACTION_NEEDED_DROP)) {
                tableDBMSType.dropIndexes(codeSegment, table, null);
            } else if (indexActionNeeded.equals(CI_ACTION_NEEDED_CREATE)) {
                // For example, before OFF and after ON give CREATE, so every index from
                // getIndexesToCreate is built except one named like the kept index.
                List indexList = tableDBMSType.getIndexesToCreate(table);
                if (indexToKeep != null) {
                    // The kept index is removed from the creation list only when before was OFF,
                    // because updateCIPreLoad dropped the other indexes but not that one.
                    if (getIndexBeforeValue().equals(CI_ACTION_OFF)) {
                        // The kept index was not dropped, so it is not recreated.
                        for (int i = indexList.size() - 1; i >= 0; i--) {
                            IIndex ind = (IIndex) indexList.get(i);
                            if (ind.getName().equals(indexToKeep.getName())) {
                                indexList.remove(i);
                            }
                        }
                    }
                }
                // Creates the remaining indexes.
                tableDBMSType.createIndexes2(codeSegment, table, indexList, "");
            }

            if (addPctIfLogic) {
                codeSegment.unIndent().addSourceCode("%end; \n");
            }
        }

        // Sync post-load comes after the index step and before the constraint step.
        if (bSyncCIPostLoadNeeded) {

            // If the setup was not already written during pre-load
            if (!isSyncCIPreLoadNeeded()) {
                tableDBMSType.syncCISetup(codeSegment, table, indexToKeep, getCIActionsString(",", true));
            }

            // Passes six flags: constraint before OFF, after ON, after OFF, and the same three for
            // indexes, each gated by enablement.
            tableDBMSType.syncCIPostLoad(codeSegment, table, indexToKeep, isConstraintEnabled() && getConstraintBeforeValue().equals(CI_ACTION_OFF), isConstraintEnabled()
                    && getConstraintAfterValue().equals(CI_ACTION_ON), isConstraintEnabled() && getConstraintAfterValue().equals(CI_ACTION_OFF), isIndexEnabled()
                    && getIndexBeforeValue().equals(CI_ACTION_OFF), isIndexEnabled() && getIndexAfterValue().equals(CI_ACTION_ON), isIndexEnabled() && getIndexAfterValue().equals(CI_ACTION_OFF));
        }

        // Drop or create constraints
        if ((!bSyncCIPostLoadNeeded && !constraintActionNeeded.equals(CI_ACTION_NEEDED_NONE)) || getConstraintAfterValue().equals(CI_ACTION_INITIAL_LOAD)) {
            // INIT after for constraints gets the same table-did-not-exist guard as for indexes.
            boolean addPctIfLogic = getConstraintAfterValue().equals(CI_ACTION_INITIAL_LOAD) && !this.isReplacingEntireTable();
            if (addPctIfLogic) {
                codeSegment.addSourceCode("%if not &etls_tableExist %then \n").addSourceCode("%do; /* table didn't exist */ \n").indent();
            }

            if (constraintActionNeeded.equals(CI_ACTION_NEEDED_DROP)) {
                tableDBMSType.dropConstraints(codeSegment, table);
            } else if (constraintActionNeeded.equals(CI_ACTION_NEEDED_CREATE)) {
                tableDBMSType.createConstraints(codeSegment, table);
            }

            if (addPctIfLogic) {
                codeSegment.unIndent().addSourceCode("%end; /* table didn't exist */ \n");
            }
        }
        // Closes the %do opened for the non-syntax-check branch.
        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine(sProceedWithCIPostLoadMsg).addSourceCode(" \n");

        return codeSegment;
    }

    /**
     * Converts a boolean to YES or NO for prompt values.
     */
    protected String booleanToYesNo(boolean bool) {
        return bool ? "YES" : "NO";
    }

    /**
     * True only for YES in any case; a null argument throws NullPointerException.
     */
    protected boolean yesNoToBoolean(String yesNo) {
         return yesNo.equalsIgnoreCase("YES");
     }

    /**
     * Prompt model for loader options. It combines the loader template with the base prompts and
     * mirrors data table options and the unmapped flag between prompts and model.
     */
    protected class cLoaderOptionModel extends BaseLoaderPromptModel implements IPromptModel {
        /**
         * The DBI direct exec prompt is shown and given the transform's default, if the definition
         * exists.
         */
        public cLoaderOptionModel(IModel model, ILoaderTransform owner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
            super(model, owner);

            // A missing definition is skipped without error.
            IPromptDefinitionValue dbiDefinition = getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC");

            if (dbiDefinition != null) {
                dbiDefinition.setHidden(false); // Always shown for loaders
                dbiDefinition.setDefaultValue(TableLoaderTransformModel.this.getDefaultDBIDirectExecValue());
            }
        }

        /**
         * Combines the loader-specific template with the inherited prompt group.
         */
        protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException,
                FileNotFoundException {

            PromptGroupInterface grp = super.getPromptGroup();

            // Also load the table loader specific options
            PromptGroupInterface grp1 = createPromptGroup(cLoaderOptionModel.class.getResource("res/Options_TableLoader_Template.xml"));

            // The loader group is passed first.
            return combinePromptGroups(grp1, grp);

        }

        /**
         * Model events reach the prompts through cLoaderModelListener.
         */
        protected IModelListener createModelListener() {
            return new cLoaderModelListener((TableLoaderTransformModel) getOwner());
        }

        /**
         * Loads prompt values from the owning transform after the inherited ones.
         */
        protected void setValuesFromModel() throws RemoteException, MdException, ServerConnectionException, ServiceException {
            super.setValuesFromModel();
            TableLoaderTransformModel tl = (TableLoaderTransformModel) getOwner();

            // Data Table options defaults
            setOptionValue(TableLoaderTransformModel.DATATABLE_OPTIONS, tl.getDataTableOptions());
            // The unmapped flag is stored in the prompt as YES or NO.
            setOptionValue(PROPERTY_NAME_UNMAPPED_EQ_MISSING_IN_UPDATE, tl.booleanToYesNo(tl.isUnmappedEqMissingInUpdate()));
        }

        /**
         * Prompt edits reach the model through LoaderTransformValueChangedListener.
         */
        public IPromptValueChangeListener createChangeListener() {
            return new LoaderTransformValueChangedListener((TableLoaderTransformModel) getOwner(), this);
        }

        /**
         * Copies model changes to data table options or to the unmapped flag into the prompts.
         */
        private class cLoaderModelListener extends BaseLoaderModelListener {
            public cLoaderModelListener(TableLoaderTransformModel transform) {
                super(transform, cLoaderOptionModel.this);
            }

            /**
             * Ignores events from other objects, then updates a prompt with change listening off
             * so the update does not flow back into the model.
             */
            public void modelChanged(ModelEvent ev) {
                // Events for other objects are ignored before super runs.
                if (ev.getModelObject() != getModelObject())
                    return;
                super.modelChanged(ev);

                // Listening is switched back on in finally, even when setOptionValue throws.
                getPromptModel().setListeningForChanges(false); // ignore changes
                String type = ev.getType();
                try {
                    // Only these two event types are mirrored here, and each failure is logged
                    // rather than rethrown.
                    if (type.equals(DATA_TABLE_OPTIONS_CHANGED)) {
                        cLoaderOptionModel.this.setOptionValue(DATATABLE_OPTIONS, TableLoaderTransformModel.this.getDataTableOptions());
                    }  else if (type.equals(UNMAPPEDEQMISSINGINUPDATE_CHANGED)) {
                        cLoaderOptionModel.this.setOptionValue(PROPERTY_NAME_UNMAPPED_EQ_MISSING_IN_UPDATE,
                                TableLoaderTransformModel.this.booleanToYesNo(TableLoaderTransformModel.this.isUnmappedEqMissingInUpdate()));
                    } 
                } catch (RemoteException exc) {
                    ModelLogger.getDefaultLogger().error("RemoteException", exc);
                } catch (MdException exc) {
                    ModelLogger.getDefaultLogger().error("MdException", exc);
                } catch (ServerConnectionException exc) {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
                } catch (ServiceException exc) {
                    ModelLogger.getDefaultLogger().error("ServiceException", exc);
                } finally {
                    // Listening resumes in every case.
                    getPromptModel().setListeningForChanges(true);
                }
            }
        }

        /**
         * Applies prompt edits for data table options and the unmapped flag to the transform.
         */
        private class LoaderTransformValueChangedListener extends BaseLoaderTransformValueChangedListener {
            public LoaderTransformValueChangedListener(TableLoaderTransformModel transformModel, IPromptModel promptModel) {
                super(transformModel, promptModel);
            }

            /**
             * Skips edits while listening is off, then groups the inherited handling and the
             * setter call into one compound undoable.
             */
            public void promptValueChanged(PromptValueChangeEventInterface event) {
                // This is how updates made by cLoaderModelListener avoid being written back into
                // the model.
                if (!isListeningForChanges())
                    return;

                // Group the prompt change and the resulting model changes into one undoable edit
                ((IPersistableObject)getOwner()).getModel().startCompoundUndoable();
                try {

                    // The inherited handling runs first, inside the same compound undoable.
                    super.promptValueChanged(event);

                    PromptDefinitionInterface def = event.getPromptDefinition();
                    String optionName = def.getPromptName();
                    Object value = m_model.getOptionValue(def.getPromptName());

                    // A null prompt value becomes "", so data table options never become null
                    // here.
                    if (value == null) {
                        value = "";
                    }
                    
                    // Option names are compared exactly.
                    if (optionName.equals(TableLoaderTransformModel.DATATABLE_OPTIONS)) {
                        TableLoaderTransformModel.this.setDataTableOptions(value.toString());
                    } else if (optionName.equals(TableLoaderTransformModel.PROPERTY_NAME_UNMAPPED_EQ_MISSING_IN_UPDATE)) {
                        // YES in any case sets the flag, and every other value clears it.
                        TableLoaderTransformModel.this.setUnmappedEqMissingInUpdate(((TableLoaderTransformModel) getOwner()).yesNoToBoolean(value.toString()));
                    }
                } finally {
                    ((IPersistableObject)getOwner()).getModel().endCompoundUndoable();
                }
            }

        }

    }


    
}
