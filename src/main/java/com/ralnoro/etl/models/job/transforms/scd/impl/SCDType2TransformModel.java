/*
 * Models a slowly changing dimension type 2 loader step: which target columns act as generated
 * key, version, current indicator, digest, type 1 and max key, kept consistent as columns or the
 * target change, stored as role-named mappings and custom lists in the repository, and turned into
 * a SAS macro that loads the dimension. Setters record an undoable edit when undo is on and fire a
 * model-changed event; setters with side effects group their edits in one compound undoable.
 * getGeneratedCode prepares the cross-reference table, digests and maximum key, then runs at most
 * one of the dates, current indicator or version number methods, each a merge step plus a target
 * update.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.impl.UserWrittenCodeContainer;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.text.SASFormat;
import java.util.Arrays;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRPCType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRType;

/**
 * Role columns are held as direct IColumn references into the target table (the max key may point
 * into another table), and every role test below compares by identity, so a same-named column of
 * another table object does not match; replaceTargetTable rebinds roles by name and type instead.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
{
    /**
     * Identifier of the transform class; getTransformClass and the static getTransformTypeID both
     * return it, so the type can be identified without an instance.
     */
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.scd.SCDType2";
    /**
     * Role string for the classifier map; getTransformRole returns it and saveToOMR writes the
     * same text as a literal.
     */
    private static final String TRANSFORMATION_ROLE = "ETLS_SCD2Loader";
    private static final String ARM_DISPLAY_NAME = "SCD2Loader";

    /**
     * Mapping role names, one per column role. loadFromOMR, saveMappingsToOMR and cleanupMappings
     * look mappings up by the same strings written as literals, so a change to a role name has to
     * be made in those literals as well or stored transforms no longer find their mappings.
     */
    private static final String DIGEST_TRANSFORMROLE =  "SCD2_DIGESTVARS";
    private static final String VERSION_TRANSFORMROLE = "SCD2_Version";
    private static final String MAXKEY_TRANSFORMROLE = "SCD2_MaxKeyGenerator";
    private static final String NEW_RECORD_GENKEY_TRANSFORMROLE = "SCD2_NewSurrogateKey";
    private static final String CHANGED_RECORD_GENKEY_TRANSFORMROLE = "SCD2_ChangeSurrogateKey";
    private static final String CURRENT_INDICATOR_TRANSFORMROLE = "SCD2_CurrentIndicator";
    private static final String TYPE1_COLUMNS_TRANSFORMROLE = "SCD2_Type1Columns";
    /**
     * Business keys and the generated key are stored as custom lists on the step rather than as
     * mappings; the generated-key list also carries the two retained-key properties.
     */
    private static final String BUSINESS_KEYS_CUSTOM_LIST_NAME = "SCD2_BusinessKeys";
    /**
     * Public so other code can address the generated-key custom list; saveToOMR writes a list of
     * zero or one column under this name and loadFromOMR reads only its first entry.
     */
    public static final String GENERATED_KEY_CUSTOM_LIST_NAME = "SCD2_GeneratedKey";

    /**
     * Name and description pairs applied when addSCDMapping creates a mapping. Only the variant
     * without a column rewrites them on an existing mapping; the other variants keep the name and
     * description first stored.
     */
    private static final String VERSION_MAP_NAME = "SCD Type 2 Version Method";
    private static final String VERSION_MAP_DESC =
            "Feature map used to identify the column that will be used in the SCD 2 as the version method field.";

    private static final String CURRENT_INDICATOR_MAP_NAME = "SCD Type 2 Current Indicator Method";
    private static final String CURRENT_INDICATOR_MAP_DESC =
            "Feature map is used to identify the column that will be used in the SCD 2 as the current indicator method field.";

    private static final String DIGEST_MAP_NAME = "SCD2 Type 2 Digest Columns";
    private static final String DIGEST_MAP_DESC =
            "Contains Slowly Changing Dimension Type 2 Digest Columns";

    private static final String MAXKEY_GENERATOR_MAP_NAME = "SCD Type 2 Max Key Generator";
    private static final String MAXKEY_GENERATOR_MAP_DESC =
            "Feature map used to identify how to generate the max key.";

    private static final String NEW_RECORD_GENKEY_MAP_NAME = "SCD Type 2 New Generated Key";
    private static final String NEW_RECORD_GENKEY_MAP_DESC =
            "Feature map used to identify the key calculation to use for a new record.";

    private static final String CHANGED_RECORD_GENKEY_MAP_NAME = "SCD Type 2 Changed Generated Key";
    private static final String CHANGED_RECORD_GENKEY_MAP_DESC =
            "Feature map used to identify the key calculation to use for an existing record that has changed.";

    private static final String TYPE1_COLUMNS_MAP_NAME = "SCD Type 1 Columns";
    private static final String TYPE1_COLUMNS_MAP_DESC="Feature map used to identify SCD Type 1 Columns";

    /**
     * Property set role and property names on the max-key feature map. Values are written as Y or
     * N; on load anything other than Y, in any case, reads back as false.
     */
    private static final String MAXKEY_GENERATOR_PROPERTYSET_ROLE = "SCD2_MaxKeyGenerator";
    private static final String MAXKEY_UPDATE_PROPERTY_NAME = "MaxKeyUpdate";
    private static final String MAXKEY_NEXTKEY_VALUE_PROPERTY_NAME = "NextKeyValue";
    /**
     * Text-store role that setMaxKeyRowSelectorExpression puts on the row selector; loadFromOMR
     * treats any other role on the max-key expression as user-written code.
     */
    private static final String MAXKEY_ROW_SELECTOR_EXPRESSION_TEXTROLE = "SCD2_FeatureMap";


    /**
     * Property set and property names for the two retained-key flags, written on the generated
     * key's custom association by saveToOMR and read back by loadFromOMR with N as default.
     */
    private static final String RETAINEDKEY_PROPERTYSET_ROLE = "SCD2_RETAINEDKEY";
    private static final String RETAINEDKEY_PROPERTY = "RetainedKey";
    private static final String UNIQUERETAINEDKEYPROPERTY = "UniqueRetainedKey";

    // private storage
	// The list of columns from which the digest is created.
	/** columns used to compute the data, or "digest," value */
	private List m_mlDigestColumns = null;
	
	// The column in the target table used to track the version number for each record.
	private IColumn m_versionColumn = null;
	
	// The column in the target table used to track whether a row is current or not.
	private IColumn m_currentIndicatorColumn = null;

	// The column in the target table used to track the generated key.
	
	/** Generated key column. */
	private IColumn m_generatedKeyColumn = null;
    /**
     * Expression for a new business key's surrogate key; its text becomes the right side of
     * NewMaxKey = ... in the merge data steps. Defaults to sum(NewMaxKey, 1): NewMaxKey is
     * retained and starts at &etls_maxkey, so with a maximum of 100 the first new row gets 101 and
     * the next 102.
     */
    private ITextExpression m_newRecordGenKeyExpression;
    /**
     * Expression for the new key of a changed record. Null while retained keys are on
     * (setGenerateRetainedKey), in which case code generation falls back to sum(NewMaxKey, 1) and
     * saveMappingsToOMR writes no changed-key mapping.
     */
    private ITextExpression m_changedRecordGenKeyExpression;
	/**
	 * True: the max key is computed by generated code from m_maxKeyColumn and the row selector.
	 * False: completeness and saving look at the user-written container instead. Code generation
	 * tests the container's active flag before this one, so active user code takes precedence over
	 * this flag.
	 */
	private boolean m_bGenerateMaxKeyCode = true;
    /**
     * Written as the MaxKeyUpdate property; code generation acts on it only when the max key
     * column lives in a lookup table other than the target, adding an update of that lookup table.
     */
    private boolean m_bUpdateTableWithMaxKey;
    /**
     * Written as the NextKeyValue property and passed to genGeneratedKeyMaxKey whenever the max
     * key is read from m_maxKeyColumn with the row selector; the fallback calls that read the
     * generated key pass false.
     */
    private boolean m_bNextKeyValueInGenKey;
    /**
     * Row selector used with a separate max key column; its text is parsed against that column's
     * table, not the target. Owned like the key expressions: its setter moves it on and off the
     * deleted-objects list and registers this model as its listener.
     */
    private ITextExpression m_maxKeyRowSelectorExpression;
	
	/**	Maximum surrogate key column for special surrogate key processing */
	private IColumn m_maxKeyColumn;
    // User written code container for max key row selector
    private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;
    // retained key support
    private boolean m_bGenerateRetainedKey=false;
    /**
     * Retained-key flags; turning dates tracking off resets both. The retained flag removes the
     * changed-record expression and adds the from date to the xref index and join, while the
     * unique flag is only stored and passed to genDateDataMergeStep.
     */
    private boolean m_bGenerateUniqueRetainedKey=false;

    /**
     * Flags for two of the three tracking methods; the dates flag is kept by the superclass.
     * loadFromOMR sets each from whether its mapping exists and switches dates on when all three
     * are off; getGeneratedCode gives dates precedence, then current indicator, then version
     * number.
     */
    private boolean m_bCurrentIndicatorTracking;
    private boolean m_bVersionNumberTracking;
    // type 1 columns
	
	// The list of columns where changes get written to every record
	// list of type I table columns for updating
	
	/** Type 1 columns */
	private List m_mlType1Columns = null;

    /**
     * Text of every default key expression; getGeneratedCode uses the same literal when a key
     * expression is null.
     */
    private static final String DEFAULT_GENKEY_EXP= "sum(NewMaxKey, 1)";

    /**
     * Names of the work tables for the sorted cross-reference and the digested source;
     * getGeneratedCode and the merge steps write the same names as literals.
     */
    private static final String WORKSORTEDXREF = "work.etls_sortedxref";
    private static final String WORKSOURCENAME = "work.etls_source";

    /**
     * Undo record for the version-number tracking flag. undo and redo reapply the stored value
     * through the public setter, so the model-changed event fires again and the completeness
     * checks see the restored value.
     */
    private class SetTrackChangesByVersionNumberUndoable extends
                AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetTrackChangesByVersionNumberUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            // AbstractUndoableEdit.undo throws CannotUndoException when the edit cannot be undone,
            // so the setter below runs only for a valid undo; redo works the same way.
            super.undo();
            setTrackChangesByVersionNumber(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setTrackChangesByVersionNumber(m_newValue);
        }

    }

    /**
     * Sets up empty digest and type 1 lists, two independent default key expressions and the
     * user-written max key container. The container must exist from here on, since
     * isMaxKeyComplete, isUseMaxKeyUserWrittenCode and deleteFromOMR call it without a null check.
     */
    public SCDType2TransformModel(String sID, IModel model)
    {
        super(sID, model);
        // Both max-key option flags start false, while m_bGenerateMaxKeyCode starts true through
        // its initializer, so a new transform uses generated max-key code reading the generated
        // key.
        m_bNextKeyValueInGenKey = false;
        m_bUpdateTableWithMaxKey = false;

        // Each list is a ModelList owned by this model, given the event names for added, removed
        // and moved entries and the IColumn element class; addDigestVar, removeDigestVar and the
        // type 1 counterparts change these lists directly.
        m_mlDigestColumns = new ModelList(this,  new String[]{"SCDType2TransformModel:DigestVarAdded",
            "SCDType2TransformModel:DigestVarRemoved",
            "SCDType2TransformModel:DigestVarMoved"},
        	0, IColumn.class);
        m_mlType1Columns = new ModelList(this, new String[]{"SCDType2TransformModel:Type1ColumnAdded",
            "SCDType2TransformModel:Type1ColumnRemoved",
            "SCDType2TransformModel:Type1ColumnMoved"},
        	0, IColumn.class);

        // Two separate objects from createDefaultGenKeyExpression, because each setter takes over
        // listener registration and deletion bookkeeping for its own expression; replacing one
        // then leaves the other untouched.
        setChangedRecordGenKeyExpression(createDefaultGenKeyExpression());
        setNewRecordGenKeyExpression(createDefaultGenKeyExpression());

		// Container typed as a FeatureMap container with a source text created up front;
		// setGenerateKeyColumn builds a replacement the same way, and loadFromOMR and
		// saveMappingsToOMR later attach it to the actual feature map under the max-key role.
		m_maxKeyUserWrittenCodeContainer = getModel().getObjectFactory().createUserWrittenHelper(this);
		m_maxKeyUserWrittenCodeContainer.setContainerOMRType("FeatureMap");
		m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
		m_maxKeyUserWrittenCodeContainer.createUserWrittenSourceCodeText();

    }

    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Static so the type can be identified without an instance; returns the same string as
     * getTransformClass.
     */
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    public String getDisplayType()
    {
        // Localized display text from the resource bundle; getAbsoluteName, by contrast, returns a
        // fixed name.
        return RB.getStringResource("SCDType2TransformModel.DisplayType.txt");
    }

    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }
    protected String getDefaultName()
    {
        return RB.getStringResource("SCDType2TransformModel.Name.txt");
    }

    /**
     * After the superclass attaches the target, a column named PROCESSED_DTTM, compared
     * case-insensitively, becomes the load time column. The target is cast to ITable, so a
     * non-table target raises ClassCastException. The loop does not stop at a match, so with
     * several matching columns the last one wins.
     */
    protected void postAddDataTarget(IDataObject target)
    {
        super.postAddDataTarget(target);
        IColumn aCols[] = ((ITable)target).getColumns();

        for (int index = 0; index < aCols.length; index++)
        {
            IColumn col = aCols[index];
            String sName = col.getColumnName(false);
            if (sName.equalsIgnoreCase("PROCESSED_DTTM"))
            {
                setLoadTimeColumn(col);
            }
        }
    }

    /**
     * All column roles refer into the target being removed, so after the superclass work every
     * role is cleared and both column lists emptied; each setter records its own undo edit.
     */
    protected void preRemoveDataTarget(IDataObject target)
    {
        super.preRemoveDataTarget(target);
        setVersionColumn(null);
        setCurrentIndicatorColumn(null);
        setMaxKeyColumn(null);
        setLoadTimeColumn(null);
        setGenerateKeyColumn(null);
        m_mlDigestColumns.clear();
        m_mlType1Columns.clear();
    }

    /**
     * Events of type 0 from a column drop that column from every role it holds; type 0 from a data
     * object that is currently a target clears the current indicator, version, max key, digest and
     * type 1 roles. Type 1 events from the owned expressions are re-fired as transform changes.
     */
    public void notify(NotifyEvent ev)
    {
        // Every event source is cast to IObject; a source of another type raises
        // ClassCastException before any branch runs.
        IObject source = (IObject) ev.getSource();
        if (ev.getType() == 0)
        {
            if (source instanceof IColumn)
            {
                IColumn column = (IColumn) ev.getSource();
                // Independent identity checks: a column holding several roles is removed from all
                // of them by one event.
                if (m_currentIndicatorColumn == column)
                {
                    setCurrentIndicatorColumn(null);
                }
                if (m_versionColumn == column)
                {
                    setVersionColumn(null);
                }

                if (m_maxKeyColumn == column)
                {
                    setMaxKeyColumn(null);
                }

                // Membership uses the list's contains, that is equals; removeDigestVar then
                // removes the first equal entry.
                if (m_mlDigestColumns.contains(column))
                {
                    removeDigestVar(column);
                }

                if(m_mlType1Columns.contains(column))
                {
                    removeType1Column(column);
                }

            }
            else if (source instanceof IDataObject)
            {
                IDataObject dataObject = (IDataObject) source;
                // Only a data object that is currently a target triggers the clearing; the
                // generated key and load time columns are not cleared in this branch.
                if (getDataTargetList().contains(dataObject))
                {
                    setCurrentIndicatorColumn(null);
                    setVersionColumn(null);
                    setMaxKeyColumn(null);
                    m_mlDigestColumns.clear();
                    m_mlType1Columns.clear();

                }
            }
        }
        // Evaluated after the type-0 handling; a type-1 event from one of the three owned
        // expressions is re-fired carrying that expression. Those expressions reach this method
        // because their setters register this model as listener.
        if (ev.getType() == 1
            && (source == m_changedRecordGenKeyExpression || source == m_maxKeyRowSelectorExpression || source == m_newRecordGenKeyExpression))
        {
            fireModelChangedEvent("SCDTransfromModel:TranformChanged", source);
        }
        // The superclass sees every event, after the local handling.
        super.notify(ev);
    }

    /**
     * Swaps the target table while rebinding each column role to the new table's column with the
     * same name and type. Role holders are captured before the superclass call so they survive any
     * clearing it triggers, and the key expressions are repointed first. Everything is one
     * compound undoable, closed in finally even if a step throws.
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable,
            Map columnsMap, Integer[] portIndexes)
    {
        startCompoundUndoable();
        try
        {
            IColumn oldCIColumn = m_currentIndicatorColumn;
            IColumn oldVersionColumn = m_versionColumn;
            IColumn oldGeneratedKey = m_generatedKeyColumn;
            IColumn oldMaxKeyColumn = m_maxKeyColumn;

            // Snapshots rather than the live lists, since the lists can be emptied during the
            // superclass call and are refilled below through addType1Column and addDigestVar.
            List lOldType1Cols = new ArrayList();
            for(int iT1Col = 0;iT1Col < m_mlType1Columns.size(); iT1Col++)
            {
                lOldType1Cols.add(m_mlType1Columns.get(iT1Col));
            }

            List lOldDigestCols = new ArrayList();
            for(int iDigestCol = 0; iDigestCol < m_mlDigestColumns.size(); iDigestCol++)
            {
                lOldDigestCols.add(m_mlDigestColumns.get(iDigestCol));
            }

            // Each expression repoints its column references from oldTable to newTable; the
            // changed-record expression is null while retained keys are on, hence the guards.
            if(m_newRecordGenKeyExpression != null)
            {
                m_newRecordGenKeyExpression.replaceTableColumns(oldTable, newTable);
            }

            if(m_changedRecordGenKeyExpression != null)
            {
                m_changedRecordGenKeyExpression.replaceTableColumns(oldTable, newTable);
            }

            if(m_maxKeyRowSelectorExpression != null)
            {
                m_maxKeyRowSelectorExpression.replaceTableColumns(oldTable, newTable);
            }

            super.replaceTargetTable(oldTable, newTable, columnsMap, portIndexes);

            // The flag passed to equalsName is true when the job quotes names or the new table is
            // quoted, so name matching is case-sensitive only in those cases.
            boolean bCaseSensitive = isQuotingNeeded() || newTable.isQuoted();

            IColumn[] newColumns = newTable.getColumns();
            for (int iCol = 0; iCol < newColumns.length; iCol++)
            {
                IColumn newColumn = newColumns[iCol];
                // A role moves only on a matching name and a matching type; a current indicator
                // column whose type differs in the new table is not rebound here.
                if (oldCIColumn != null
                    && newColumn.equalsName(oldCIColumn, bCaseSensitive)
                    && newColumn.getType() == oldCIColumn.getType())
                {
                    setCurrentIndicatorColumn(newColumn);
                }
                if (oldVersionColumn != null
                    && newColumn.equalsName(oldVersionColumn, bCaseSensitive)
                    && newColumn.getType() == oldVersionColumn.getType())
                {
                    setVersionColumn(newColumn);
                }
                if (oldGeneratedKey != null
                    && newColumn.equalsName(oldGeneratedKey, bCaseSensitive)
                    && newColumn.getType() == oldGeneratedKey.getType())
                {
                    // Only the column is swapped, so the key expressions and the max key code
                    // container are kept.
                    IColumn prevGeneratedKey = m_generatedKeyColumn;
                    setGenerateKeyColumnImpl(newColumn);
                    // If the max key role followed the generated key, it follows the new key
                    // column as well; a max key in a separate lookup table is not touched here.
                    if (prevGeneratedKey == getMaxKeyColumn())
                        setMaxKeyColumn(newColumn);
                }
                // Each new column is added at most once even when several snapshot entries match
                // (break), and the rebuilt list follows the new table's column order rather than
                // the old list order; e.g. old type 1 list [B, A] over new columns A, B becomes
                // [A, B].
                for(int iT1Col = 0; iT1Col < lOldType1Cols.size(); iT1Col++)
                {
                    IColumn oldT1Column = (IColumn)lOldType1Cols.get(iT1Col);
                    if(newColumn.equalsName(oldT1Column, bCaseSensitive)
                            && newColumn.getType() == oldT1Column.getType())
                    {
                        addType1Column(newColumn);
                        break;
                    }
                }
                for(int iDigestCol = 0; iDigestCol < lOldDigestCols.size(); iDigestCol++)
                {
                    IColumn oldDigestCol = (IColumn)lOldDigestCols.get(iDigestCol);
                    if(newColumn.equalsName(oldDigestCol, bCaseSensitive)
                            && newColumn.getType() == oldDigestCol.getType())
                    {
                        addDigestVar(newColumn);
                        break;
                    }
                }

            }

            // A max key column that belongs to a table other than the replaced one
            // keeps its link to that table.
            if(oldMaxKeyColumn != null)
            {
                // Identity comparison with oldTable: a max key column from a lookup table reports
                // a different table object and keeps its role.
                ITable maxKeyTable = oldMaxKeyColumn.getTable();
                if(maxKeyTable != oldTable)
                {
                    // A no-op if the field still holds the column; restores it if the superclass
                    // call cleared the role.
                    setMaxKeyColumn(oldMaxKeyColumn);
                }
            }
        }
        finally
        {
            // Closes the compound opened above so the whole replacement is undone as a single
            // step.
            endCompoundUndoable();
        }
    }

    /**
     * All six checks must pass, evaluated left to right with short-circuit, so later checks run
     * only when the earlier ones pass; getReasonsIncomplete mirrors these checks to explain a
     * false result.
     */
    public boolean isComplete()
    {
        return super.isComplete() &&
            isTrackChangesByCurrIndComplete() &&
            isTrackChangesByVersNumComplete() &&
            isType1ColumnsComplete() &&
            isGeneratedKeyComplete() &&
            isMaxKeyComplete();
    }

    /**
     * A type 1 column may not also be the version or current indicator column while that tracking
     * is on, the from or to date while dates tracking is on, the load time column, a business key
     * or a digest column. An empty list is complete; e.g. with version tracking off the version
     * column may be a type 1 column.
     */
    protected boolean isType1ColumnsComplete()
    {
        IColumn column;
        for (int index = 0; index < m_mlType1Columns.size(); index++)
        {
            column = (IColumn) m_mlType1Columns.get(index);
            if (column == m_versionColumn && isTrackChangesByVersionNumber())
            {
                return  false;
            }
            if (column == m_currentIndicatorColumn && isTrackChangesByCurrentIndicator())
            {
                return false;
            }
            if (column == getFromDateColumn()  && isTrackChangesByDates())
            {
                return  false;
            }
            if(column == getToDateColumn() && isTrackChangesByDates())
            {
                return  false;
            }
            if(column == getLoadTimeColumn())
            {
                return false;
            }
            IColumn [] busCols = getBusinessKeyColumns();
            for(int index2=0; index2<busCols.length; index2++)
            {
                if(column == busCols[index2])
                {
                    return false;
                }
            }
            IColumn [] digestCols = getDigestVars();
            for (int index2 = 0; index2 < digestCols.length; index2 ++)
            {
                if( column == digestCols[index2])
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Current indicator tracking needs a chosen column; with that tracking off a null column is
     * accepted.
     */
    protected boolean isTrackChangesByCurrIndComplete()
    {
        if(isTrackChangesByCurrentIndicator() && m_currentIndicatorColumn==null)
        {
            return false;
        }
        return true;
    }

    /**
     * Version tracking needs a chosen column; with that tracking off a null column is accepted.
     */
    protected boolean isTrackChangesByVersNumComplete()
    {
        if (isTrackChangesByVersionNumber() && m_versionColumn == null)
        {
            return  false;
        }
        return true;
    }
    /**
     * A generated key is required when current indicator or version tracking is on and dates
     * tracking is off. With dates on, rows can be identified by business keys plus from date,
     * which getGeneratedCode uses as index columns when there is no key. Example: version on,
     * dates off, no key gives false.
     */
    protected boolean isGeneratedKeyComplete()
    {
        if (((isTrackChangesByCurrentIndicator() || isTrackChangesByVersionNumber()) && !isTrackChangesByDates()) && m_generatedKeyColumn == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Generated-code mode: complete with no max key column, since the generated key is then read;
     * incomplete if the column has no table; otherwise the table must be complete, and the row
     * selector too when one is set. User-code mode: delegated entirely to the container, which
     * exists from construction on.
     */
    protected boolean isMaxKeyComplete()
    {
    	if(isGenerateMaxKeyCode())
    	{
            if(m_maxKeyColumn != null)
            {
                ITable table = m_maxKeyColumn.getTable();
                if(table == null)
                {
                    return false;
                }
                if(m_maxKeyRowSelectorExpression != null)
                {
                    return table.isComplete() && m_maxKeyRowSelectorExpression.isComplete();
                }
                else return table.isComplete();
            }
            return true;
    	} else
    	{
    		return m_maxKeyUserWrittenCodeContainer.isComplete();
    	}
    }

    /**
     * No load time column is valid without consulting the superclass. Otherwise it may not be the
     * generated key, the version, current indicator or date columns while their tracking is on, a
     * business key, a digest or a type 1 column; only then do the superclass rules apply.
     */
    protected boolean isLoadTimeColumnValid()
    {
        IColumn loadtime = getLoadTimeColumn();
        if(loadtime == null)
        {
            return true;
        }
        if(loadtime == m_generatedKeyColumn)
        {
            return false;
        }
        if(loadtime == m_versionColumn && isTrackChangesByVersionNumber())
        {
            return false;
        }
        if(loadtime == m_currentIndicatorColumn && isTrackChangesByCurrentIndicator())
        {
            return false;
        }
        if(loadtime == getFromDateColumn() && isTrackChangesByDates())
        {
            return false;
        }
        if(loadtime == getToDateColumn() && isTrackChangesByDates())
        {
            return false;
        }
        IColumn [] busCols = getBusinessKeyColumns();
        for(int index =0; index < busCols.length; index ++)
        {
          if(loadtime == busCols[index])
          {
          	return false;
          }
        }
        IColumn [] digestCols = getDigestVars();
        for(int index = 0; index < digestCols.length; index++)
        {
          if(loadtime == digestCols[index])
          {
            return false;
          }
        }
       IColumn [] type1Cols = getType1Columns();
       for(int index = 0; index < type1Cols.length; index++)
       {
           if(loadtime == type1Cols[index])
           {
               return false;
           }
       }
        return super.isLoadTimeColumnValid();
    }

    /**
     * Builds on the superclass list with one localized message per failed check, so one bad state
     * can yield several messages; e.g. a type 1 column that is also the load time column fails
     * both isType1ColumnsComplete and isLoadTimeColumnValid and adds two messages.
     */
    public List getReasonsIncomplete()
    {
        List lReasons = super.getReasonsIncomplete();
        if(isTrackChangesByCurrentIndicator() && m_currentIndicatorColumn==null)
        {
            lReasons.add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.NoCIColumn.txt"));
        }
        if(isTrackChangesByVersionNumber() && m_versionColumn == null)
        {
            lReasons.add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.NoVerColumn.txt"));
        }
        if( !isType1ColumnsComplete())
        {
            lReasons.add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.InvalidType1Col.txt"));
        }
        if( !isLoadTimeColumnValid())
        {
            lReasons.add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.InvalidLoadtime.txt"));
        }
        // No business keys and an incomplete business key are reported separately, the second
        // through isBusinessKeyComplete from the superclass.
        if(getBusinessKeyColumnsList().size() == 0)
        {
            lReasons.add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.NoBusKeyColumns.txt"));
        }
        if( !isBusinessKeyComplete())
        {
            lReasons.add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.InvalidBusKey.txt"));
        }
        if( !isGeneratedKeyComplete())
        {
            lReasons
                    .add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.NoGeneratedKeyColumn.txt"));
        }
        // Reached only when the max key check failed; the three sub-checks below name the cause: a
        // missing or incomplete max key table, an incomplete row selector, or an active but
        // incomplete user-written container.
        if( !isMaxKeyComplete())
        {
            // with user written max key code there may be no max key column
            if(m_maxKeyColumn != null)
            {
        	// A max key column without a table gets its own message; otherwise the table's own
        	// reasons are appended.
        	ITable table = m_maxKeyColumn.getTable();
            if(table == null){
                lReasons.add(RB.getStringResource("SCDType2TransformModel.ReasonIncomplete.MissingMaxKeyTable.txt"));
            }else{
                lReasons.addAll(table.getReasonsIncomplete());
            }
            }

            // Checked independently of the table, so an incomplete table and an incomplete
            // selector both appear in the list.
            if(m_maxKeyRowSelectorExpression != null && !m_maxKeyRowSelectorExpression.isComplete())
            {
                lReasons
                        .add(RB.getStringResource("SCDType2TransformModel.ResaonIncomplete.InvalidMaxKeyExpr.txt"));
            }
           	// The container's reasons are added only while it is active, so an inactive container
           	// never contributes messages.
           	if(m_maxKeyUserWrittenCodeContainer != null && m_maxKeyUserWrittenCodeContainer.isActive() && !m_maxKeyUserWrittenCodeContainer.isComplete())
        	{
                lReasons.addAll(m_maxKeyUserWrittenCodeContainer.getReasonsIncomplete());
        	}

        }
        return lReasons;
    }

    /**
     * Each call returns a fresh expression owned by this transform's id, with the text
     * sum(NewMaxKey, 1) and no referenced columns, so replacing one default never affects another.
     */
    public ITextExpression createDefaultGenKeyExpression()
    {
        ITextExpression expression = getObjectFactory().createNewTextExpression(getID());
        expression.setText(DEFAULT_GENKEY_EXP, new IColumn[0]);
        return expression;
    }

    /**
     * Returns early when unchanged, so a repeated call adds no undo step. Turning dates off also
     * clears both retained-key flags, since retained keys pair the generated key with the from
     * date in the xref index and join; all edits sit in one compound undoable and are undone
     * together.
     */
    public void setTrackChangesByDates(boolean bValue)
    {
    	if(isTrackChangesByDates() == bValue)
        {
            return;
        }

        getModel().startCompoundUndoable();
        try
        {
			super.setTrackChangesByDates(bValue);
			if(!bValue )
			{
				// Clearing the retained flag through setGenerateRetainedKey also installs a fresh
				// default changed-record expression.
				setGenerateRetainedKey(false);
				setGenerateUniqueRetainedKey(false);
			}
        }
        finally
        {
            getModel().endCompoundUndoable();
        }
    }

    public boolean isTrackChangesByVersionNumber()
    {
        return m_bVersionNumberTracking;
    }

    public void setTrackChangesByVersionNumber(boolean bOption)
    {
        if (m_bVersionNumberTracking == bOption)
        {
            return;
        }

        // The edit captures the old value before the field changes; the event carries no object,
        // so listeners re-read the flag.
        if (isUndoSupported())
        {
            undoableEditHappened(
                    new SetTrackChangesByVersionNumberUndoable(m_bVersionNumberTracking, bOption));
        }
        m_bVersionNumberTracking = bOption;
        fireModelChangedEvent(
        	"SCDType2TransformModel:VersionNumberTrackingChanged", null);
    }

    public IColumn getVersionColumn()
    {
        return m_versionColumn;
    }
    /**
     * Undo record for the current indicator column, replayed through the public setter.
     */
    private class SetCurrentIndicatorColumnUndoable extends AbstractUndoableEdit {

        private IColumn m_oldColumn, m_newColumn;

        public SetCurrentIndicatorColumnUndoable(IColumn oldColumn,
                IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            setCurrentIndicatorColumn(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            setCurrentIndicatorColumn(m_newColumn);
        }

        /**
         * die runs when the undo manager discards the edit; dropping both references keeps a
         * discarded edit from holding columns reachable.
         */
        @Override
        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }

    }	
    /**
     * Undo record for the generated key column. Undo and redo go through setGenerateKeyColumnImpl,
     * not the public setter, so replaying restores only the column; the expression changes made by
     * setGenerateKeyColumn have their own edits in the same compound.
     */
    private class SetGeneratedKeyColumnUndoable extends AbstractUndoableEdit 
	{
		private IColumn m_oldColumn;
		private IColumn m_newColumn;
		public SetGeneratedKeyColumnUndoable(IColumn oldColumn, 
				IColumn newColumn)
		{
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}
		public void undo() 
		{
			super.undo();
			setGenerateKeyColumnImpl(m_oldColumn);
		}
		public void redo() 
		{
			super.redo();
			setGenerateKeyColumnImpl(m_newColumn);
		}
		public void die() 
		{
			super.die();
			m_oldColumn = null;
			m_newColumn = null;
		}
	}

    /**
     * Undo record for the version column; like the other column edits it releases its references
     * in die.
     */
    private class SetVersionColumnUndoable extends AbstractUndoableEdit {

        private IColumn m_oldColumn, m_newColumn;

        public SetVersionColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            setVersionColumn(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            setVersionColumn(m_newColumn);
        }

        @Override
        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }

    }

    /**
     * Undo record for the generated-max-key-code flag, replayed through the public setter.
     */
    private class SetGenerateMaxKeyCodeUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetGenerateMaxKeyCodeUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setGenerateMaxKeyCode(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setGenerateMaxKeyCode(m_newValue);
        }

    }

    /**
     * Undo record for the next-key-value flag, replayed through the public setter.
     */
    private class SetNextKeyValueInGenKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetNextKeyValueInGenKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setNextKeyValueInGenKey(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setNextKeyValueInGenKey(m_newValue);
        }

    }

    /**
     * Undo record for the current indicator tracking flag, replayed through the public setter.
     */
    private class SetTrackChangesByCurrentIndicatorUndoable extends
                AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetTrackChangesByCurrentIndicatorUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setTrackChangesByCurrentIndicator(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setTrackChangesByCurrentIndicator(m_newValue);
        }

    }
	/**
	 * Identity no-op check, then record, assign and fire with the new column, possibly null;
	 * notify, preRemoveDataTarget and replaceTargetTable clear or rebind the role through this
	 * method.
	 */
	public void setVersionColumn(IColumn column) 
	{
		if(m_versionColumn==column)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetVersionColumnUndoable(m_versionColumn, column));
		m_versionColumn = column;
		fireModelChangedEvent("SCDType2TransformModel:VersionColumnChanged", m_versionColumn);
	}
	public boolean isTrackChangesByCurrentIndicator() {
		return m_bCurrentIndicatorTracking;
	}

	/**
	 * Same pattern as the version tracking setter: early return, undo edit with the old value,
	 * then an event with no object.
	 */
	public void setTrackChangesByCurrentIndicator(boolean bOption) 
	{
		if(m_bCurrentIndicatorTracking==bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetTrackChangesByCurrentIndicatorUndoable(m_bCurrentIndicatorTracking, bOption));
		m_bCurrentIndicatorTracking = bOption;
		fireModelChangedEvent("SCDType2TransformModel:CurrentIndicatorTrackingChanged", null);
	}
	
	public IColumn getCurrentIndicatorColumn() 
	{
		return m_currentIndicatorColumn;
	}

	// 1 is a numeric column, 0 a character column; anything else, or no column, gives ""
	public String getCurrentIndicatorYesValue()
	{
		// The returned text is pasted verbatim into generated assignments and comparisons: a
		// column of type 1 yields currind = 1, one of type 0 yields the quoted 'Y'. Without a
		// column, or with another type, the result is an empty string.
		String currentIndicatorYesValue = "'Y'";
		if(getCurrentIndicatorColumn() != null)
		{
			if(getCurrentIndicatorColumn().getType() == 1)
			{
				currentIndicatorYesValue = "1";
				return currentIndicatorYesValue;
			}
			if(getCurrentIndicatorColumn().getType() == 0)
				return currentIndicatorYesValue;
		}
		return "";
	}
	
	/**
	 * Counterpart of the yes value: 0 for a column of type 1, the quoted 'N' for type 0, and an
	 * empty string without a column or for another type.
	 */
	public String getCurrentIndicatorNoValue()
	{
		String currentIndicatorYesValue = "'N'";
		if(getCurrentIndicatorColumn() != null)
		{
			if(getCurrentIndicatorColumn().getType() == 1)
			{
				currentIndicatorYesValue = "0";
				return currentIndicatorYesValue;
			}
			if(getCurrentIndicatorColumn().getType() == 0)
				return currentIndicatorYesValue;
		}
		return "";
	}
	/**
	 * The early return needs a non-null current column, so setting null while the field is already
	 * null still records an edit and fires an event, unlike the other column setters.
	 */
	public void setCurrentIndicatorColumn(IColumn column) 
	{
		if(m_currentIndicatorColumn != null && m_currentIndicatorColumn == column)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetCurrentIndicatorColumnUndoable(m_currentIndicatorColumn, column));
		m_currentIndicatorColumn = column;
		fireModelChangedEvent("SCDType2TransformModel:CurrentIndicatiorColumnChanged", m_currentIndicatorColumn);
	}
	public IColumn getGenerateKeyColumn() 
	{
		return m_generatedKeyColumn;
	}
	/**
	 * Choosing a non-null key resets both key expressions to fresh defaults, moves the max key
	 * role along if it followed the old key, and builds a new user-written max key container
	 * without the previous code. Clearing the key with null only records the column change.
	 * Example: max key and key both on A, key set to B, max key becomes B; a max key on lookup
	 * column C stays C.
	 */
	public void setGenerateKeyColumn(IColumn column) 
	{
		if(m_generatedKeyColumn == column)
			return;
		IColumn oldGeneratedKeyColumn = m_generatedKeyColumn;
		startCompoundUndoable();
		try
		{		
			setGenerateKeyColumnImpl(column);
			if(m_generatedKeyColumn != null)
			{
				setChangedRecordGenKeyExpression(createDefaultGenKeyExpression());
				setNewRecordGenKeyExpression(createDefaultGenKeyExpression());
				if(oldGeneratedKeyColumn == getMaxKeyColumn())
					setMaxKeyColumn(m_generatedKeyColumn);
				// A new container, configured like the constructor's, replaces the old one; code
				// written into the old container is not carried over.
				m_maxKeyUserWrittenCodeContainer = getModel().getObjectFactory().createUserWrittenHelper(this);
				m_maxKeyUserWrittenCodeContainer.setContainerOMRType("FeatureMap");
				m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
				m_maxKeyUserWrittenCodeContainer.createUserWrittenSourceCodeText();
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	/**
	 * Raw setter without side effects, used by undo and redo and by replaceTargetTable, where the
	 * expressions and the container must survive the swap. It has no equality check, so every call
	 * records an edit and fires an event.
	 */
	private void setGenerateKeyColumnImpl(IColumn column) 
	{
		if (isUndoSupported())
			undoableEditHappened(new SetGeneratedKeyColumnUndoable(m_generatedKeyColumn, column));
		m_generatedKeyColumn = column;
		fireModelChangedEvent("SCDType2TransformModel:GeneratedKeyColumnChanged", 
				m_generatedKeyColumn);
	}
	public boolean isGenerateMaxKeyCode()
	{
		return m_bGenerateMaxKeyCode;
	}
	/**
	 * Same pattern as the other flag setters; the event name uses the SCDTransformModel prefix
	 * rather than the SCDType2TransformModel one.
	 */
	public void setGenerateMaxKeyCode(boolean bOption)
	{
		if(m_bGenerateMaxKeyCode == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetGenerateMaxKeyCodeUndoable(m_bGenerateMaxKeyCode, bOption));
		m_bGenerateMaxKeyCode = bOption;
		fireModelChangedEvent("SCDTransformModel:GenerateMaxKeyCodeChanged", null);
	}
	public boolean isNextKeyValueInGenKey()
	{
		return m_bNextKeyValueInGenKey;
	}
	/**
	 * Written as NextKeyValue on the max-key feature map; saveMappingsToOMR writes it only when a
	 * separate max key column is saved.
	 */
	public void setNextKeyValueInGenKey(boolean bOption)
	{
		if(m_bNextKeyValueInGenKey == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetNextKeyValueInGenKeyUndoable(m_bNextKeyValueInGenKey, bOption));
		m_bNextKeyValueInGenKey = bOption;
		fireModelChangedEvent("SCDTransformModel:NextKeyInGenKeyChanged", null);
	}
	public boolean isUpdateTableWithMaxKey()
	{
		return m_bUpdateTableWithMaxKey;
	}
	/**
	 * Written as MaxKeyUpdate; code generation acts on it only when the max key column belongs to
	 * a lookup table other than the target.
	 */
	public void setUpdateTableWithMaxKey(boolean bOption)
	{
		if(m_bUpdateTableWithMaxKey == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetUpdateTableWithMaxKeyUndoable(m_bUpdateTableWithMaxKey, bOption));
		m_bUpdateTableWithMaxKey = bOption;
		fireModelChangedEvent("SCDTransformModel:UpdateTableWithMaxKeyChanged", null);
	}
	/**
	 * The active state of user-written max key code is kept in the container, not in a field here;
	 * getGeneratedCode, saveMappingsToOMR and cleanupMappings all decide through this method.
	 */
	public boolean isUseMaxKeyUserWrittenCode()
	{
		return m_maxKeyUserWrittenCodeContainer.isActive();
	}
	/**
	 * Passes the text straight to the container, without the compound undoable that
	 * setUseMaxKeyUserWrittenCode opens.
	 */
	public void setUseMaxKeyUserWrittenExpression(String expression)
	{
		m_maxKeyUserWrittenCodeContainer.setUserWrittenCode(expression);
	}
	/**
	 * Deactivating also blanks the code, so reactivating starts from empty text; both container
	 * changes form one undo step.
	 */
	public void setUseMaxKeyUserWrittenCode(boolean bOption)
	{
		startCompoundUndoable();
		try
		{
			m_maxKeyUserWrittenCodeContainer.setIsActive(bOption);
			if(bOption==false)
			{
				m_maxKeyUserWrittenCodeContainer.setUserWrittenCode("");
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	public IUserWrittenCodeContainer getMaxKeyUserWrittenCode()
	{		
		return m_maxKeyUserWrittenCodeContainer;
	}
	/**
	 * Replaces the container's source code object; the guard makes the call do nothing if no
	 * container is present.
	 */
	public void setMaxKeyUserWrittenCode(ICodeSource code)
	{
		if(m_maxKeyUserWrittenCodeContainer != null)
			m_maxKeyUserWrittenCodeContainer.setUserWrittenSourceCode(code);
	}
	public boolean isGenerateRetainedKey() 
	{
		return m_bGenerateRetainedKey;
	}
	/**
	 * With retained keys on, the changed-record expression is dropped to null, and
	 * saveMappingsToOMR then writes no changed-key mapping; turning them off installs a fresh
	 * default. The flag and expression changes form one compound undoable.
	 */
	public void setGenerateRetainedKey(boolean bOption) 
	{
		if(m_bGenerateRetainedKey==bOption)
			return;
		startCompoundUndoable();
		try		
		{
			setGenerateRetainedKeyImpl(bOption);
			if(isGenerateRetainedKey())
			{
				setChangedRecordGenKeyExpression(null);
			}
			else
			{
				setChangedRecordGenKeyExpression(createDefaultGenKeyExpression());
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	/**
	 * Raw flag setter; the retained-key undo edit replays through it, so redo or undo flips only
	 * the flag while the expression change is replayed by its own edit.
	 */
	private void setGenerateRetainedKeyImpl(boolean bOption) 
	{
		if (isUndoSupported())
			undoableEditHappened(new GenerateRetainedKeyUndoable(m_bGenerateRetainedKey, bOption));
		m_bGenerateRetainedKey = bOption;
		fireModelChangedEvent("SCDType2TransformModel:GenerateRetainedKeyChanged", null);
	}
	public boolean isGenerateUniqueRetainedKey()
	{
		return m_bGenerateUniqueRetainedKey;
	}
	
	/**
	 * Plain flag setter with undo edit and event; the unique retained-key flag has no side effects
	 * on expressions or mappings.
	 */
	public void setGenerateUniqueRetainedKey(boolean bOption)
	{
		if(m_bGenerateUniqueRetainedKey == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new GenerateUniqueRetainedKeyUndoable(m_bGenerateUniqueRetainedKey, bOption));
		m_bGenerateUniqueRetainedKey = bOption;		
		fireModelChangedEvent("SCDType2TransformModel:GenerateUniqueRetainedKeyChanged", null);
	}
	public ITextExpression getChangedRecordGenKeyExpression()
	{
		return m_changedRecordGenKeyExpression;
	}
	
	/**
	 * Ownership handover: the outgoing expression is queued for deletion and stops notifying this
	 * model; the incoming one leaves the deletion queue, which lets undo bring back an expression
	 * queued earlier, and starts notifying, which is how notify receives its type-1 events. The
	 * early return uses equals, so passing null over a set expression clears it.
	 */
	public void setChangedRecordGenKeyExpression(ITextExpression expression)
	{
		if(m_changedRecordGenKeyExpression != null && 
				m_changedRecordGenKeyExpression.equals(expression))
			return;
		if(m_changedRecordGenKeyExpression != null)
		{
			addToDeletedObjects(m_changedRecordGenKeyExpression);
			m_changedRecordGenKeyExpression.removeNotifyListener(this);
		}
		if (isUndoSupported())
		{
			undoableEditHappened(new SetChangedRecordGenKeyExpressionUndoable(
					m_changedRecordGenKeyExpression, expression));
		}
		if(expression != null)
			removeFromDeletedObjects(expression);
		m_changedRecordGenKeyExpression = expression;
		if(m_changedRecordGenKeyExpression != null)
			m_changedRecordGenKeyExpression.addNotifyListener(this);
		fireModelChangedEvent("SCDType2TransformModel:ChgRecGenKeyExpressionChanged", 
				m_changedRecordGenKeyExpression);
	}
	
	public ITextExpression getNewRecordGenKeyExpression()
	{
		return m_newRecordGenKeyExpression;
	}
	
	/**
	 * Same handover as setChangedRecordGenKeyExpression, applied to the new-record expression,
	 * with its own undo edit and event name.
	 */
	public void setNewRecordGenKeyExpression(ITextExpression expression)
	{
		if(m_newRecordGenKeyExpression != null && 
				m_newRecordGenKeyExpression.equals(expression))
			return;
		if(m_newRecordGenKeyExpression != null)
		{
			addToDeletedObjects(m_newRecordGenKeyExpression);
			m_newRecordGenKeyExpression.removeNotifyListener(this);
		}
		if (isUndoSupported())
		{
			undoableEditHappened(new SetNewRecordGenKeyExpressionUndoable(
					m_newRecordGenKeyExpression, expression));
		}
		if(expression != null)
			removeFromDeletedObjects(expression);
		m_newRecordGenKeyExpression = expression;
		if(m_newRecordGenKeyExpression != null)
			m_newRecordGenKeyExpression.addNotifyListener(this);
		fireModelChangedEvent("SCDType2TransformModel:NewRecGenKeyExpressionChanged", 
				m_newRecordGenKeyExpression);
	}
	/**
	 * Returns null when there is no target and an empty string when there is no expression;
	 * cleanupMappings treats both as no expression. The text is rendered with no server and with
	 * quoting taken from the first target; repository, code generation and server failures are
	 * logged and returned as an empty string.
	 */
	public String getNewRecordGenKeyExpressionText() 
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return null;
		try
		{
			if(m_newRecordGenKeyExpression == null)
				return "";
			return m_newRecordGenKeyExpression.getText(null, targets[0].isQuoted());
		}
		catch (RemoteException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (CodegenException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (MdException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadServerDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadLibraryDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (ServerException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		}
	}
	/**
	 * Does nothing without a target. Creates an expression on demand through the setter, so it
	 * gets listener and undo bookkeeping, then parses the text against the first target's columns;
	 * both steps form one compound undoable.
	 */
	public void setNewRecordGenKeyExpressionText(String text)
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return;
		
		startCompoundUndoable();
		try
		{
			if(m_newRecordGenKeyExpression == null)
			{
				ITextExpression expression = createNewTextExpression();
				setNewRecordGenKeyExpression(expression);
			}
			m_newRecordGenKeyExpression.setText(text, targets[0].getColumns());
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	/**
	 * Same null and empty conventions as getNewRecordGenKeyExpressionText, applied to the
	 * changed-record expression; in retained-key mode the expression is null and the result is an
	 * empty string.
	 */
	public String getChangedRecordGenKeyExpressionText() 
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return null;
		try
		{
			if(m_changedRecordGenKeyExpression == null)
				return "";
			return m_changedRecordGenKeyExpression.getText(null, targets[0].isQuoted());
		}
		catch (RemoteException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (CodegenException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (MdException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadServerDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadLibraryDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (ServerException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		}
	}
	/**
	 * Same on-demand creation and parsing as setNewRecordGenKeyExpressionText; with retained keys
	 * on this creates a changed-record expression again.
	 */
	public void setChangedRecordGenKeyExpressionText(String text)
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return;
		
		startCompoundUndoable();
		try
		{
			if(m_changedRecordGenKeyExpression == null)
			{
				ITextExpression expression = createNewTextExpression();
				setChangedRecordGenKeyExpression(expression);
			}
			m_changedRecordGenKeyExpression.setText(text, targets[0].getColumns());
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	public ITextExpression getMaxKeyRowSelectorExpression()
	{
		return m_maxKeyRowSelectorExpression;		
	}
	/**
	 * Same handover as the key expression setters, inside a compound undoable, plus tagging the
	 * incoming expression's text-store role as SCD2_FeatureMap, which loadFromOMR reads to tell a
	 * generated row selector from user-written code. The event fires after the compound closes.
	 */
	public void setMaxKeyRowSelectorExpression(ITextExpression expression)
	{
		if(m_maxKeyRowSelectorExpression != null && 
				m_maxKeyRowSelectorExpression.equals(expression))
			return;
		getModel().startCompoundUndoable();
		try
		{
		if(m_maxKeyRowSelectorExpression != null)
		{
			addToDeletedObjects(m_maxKeyRowSelectorExpression);
			m_maxKeyRowSelectorExpression.removeNotifyListener(this);
		}
		if (isUndoSupported())
		{
			undoableEditHappened(new SetMaxKeyRowSelectorExpressionUndoable(
					m_maxKeyRowSelectorExpression, expression));
		}			
		if(expression != null)
			removeFromDeletedObjects(expression);
		m_maxKeyRowSelectorExpression = expression;
		if(m_maxKeyRowSelectorExpression != null)
			m_maxKeyRowSelectorExpression.addNotifyListener(this);
		if(m_maxKeyRowSelectorExpression != null)
		{
			m_maxKeyRowSelectorExpression.setTextStoreRole("SCD2_FeatureMap");
		}
		}
		finally
		{
			getModel().endCompoundUndoable();
		}
		fireModelChangedEvent("SCDTransformModel:MaxkeyExpressionChanged", 
				m_maxKeyRowSelectorExpression);
	}
	public IColumn getMaxKeyColumn()
	{
		return m_maxKeyColumn;
	}
	/**
	 * Identity no-op check, undo edit, assign and event; the column may belong to a lookup table
	 * rather than the target.
	 */
	public void setMaxKeyColumn(IColumn column) 
	{
		if(m_maxKeyColumn == column)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetMaxKeyColumnUndoable(m_maxKeyColumn, column));
		m_maxKeyColumn = column;
		fireModelChangedEvent("SCDTransformModel:MaxkeyColumnChanged", m_maxKeyColumn);
	}

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getMaxKeyRowSelectorExpressionText()
     */
    public String getMaxKeyRowSelectorExpressionText()
    {
        // Same conventions as the other text getters: null without a target, empty without an
        // expression; caught failures are logged and fall through to the final empty return.
        ITable[] targetTables = getTargetTables();
        if (targetTables == null || targetTables.length == 0)
            return null;

        try
        {
            if (m_maxKeyRowSelectorExpression == null)
                return "";

            return m_maxKeyRowSelectorExpression.getText(null, targetTables[0].isQuoted());
        }
        catch (RemoteException ex)
        {
            ModelLogger.getDefaultLogger().error("Exception", ex);
        }
        catch (CodegenException ex)
        {
            ModelLogger.getDefaultLogger().error("Exception", ex);
        }
        catch (MdException ex)
        {
            ModelLogger.getDefaultLogger().error("Exception", ex);
        }
        catch (BadServerDefinitionException ex)
        {
            ModelLogger.getDefaultLogger().error("Exception", ex);
        }
        catch (BadLibraryDefinitionException ex)
        {
            ModelLogger.getDefaultLogger().error("Exception", ex);
        }
        catch (ServerException ex)
        {
            ModelLogger.getDefaultLogger().error("Exception", ex);
        }

        return "";
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#setMaxKeyRowSelectorExpressionText(java.lang.String)
     */
    public void setMaxKeyRowSelectorExpressionText(String sCode)
    {
        // Unlike the key text setters there is no target guard; the expression is created on
        // demand through the setter and then parsed inside one compound undoable.
        startCompoundUndoable();

        try
        {
            if (m_maxKeyRowSelectorExpression == null)
            {
                ITextExpression expression = createNewTextExpression();
                setMaxKeyRowSelectorExpression(expression);
            }

            // Column references resolve against the max key column's own table, so m_maxKeyColumn
            // and its table must be set before this method is called.
            m_maxKeyRowSelectorExpression.setText(sCode, m_maxKeyColumn.getTable().getColumns());
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Creates a new text expression owned by this transform.
     *
     * @return the new text expression
     */
    protected ITextExpression createNewTextExpression()
    {
        // New expressions are owned by this transform's id through the model's object factory, as
        // with createDefaultGenKeyExpression.
        return getModel().getObjectFactory().createNewTextExpression(getID());
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addDigestVar(com.ralnoro.etl.models.data.IColumn)
     */
    public void addDigestVar(IColumn digestVar)
    {
        // Appends at the end; order matters because createDigestParameter concatenates the
        // selected columns in list order into the digest expression.
        m_mlDigestColumns.add(m_mlDigestColumns.size(), digestVar);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addDigestVar(int, com.ralnoro.etl.models.data.IColumn)
     */
    public void addDigestVar(int iIndex, IColumn digestVar)
    {
        // Inserts at iIndex, shifting later entries and so changing the order of the digest
        // expression.
        m_mlDigestColumns.add(iIndex, digestVar);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getDigestVarsList()
     */
    public java.util.List getDigestVarsList()
    {
        // Returns the live ModelList, not a copy; changes made through it change the model
        // directly.
        return m_mlDigestColumns;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getDigestVars()
     */
    public IColumn[] getDigestVars()
    {
        // Snapshot array; later list changes do not affect it.
        return (IColumn[]) m_mlDigestColumns.toArray(new IColumn[m_mlDigestColumns.size()]);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#removeDigestVar(com.ralnoro.etl.models.data.IColumn)
     */
    public void removeDigestVar(IColumn digestVar)
    {
        // Removes the first entry equal to the argument; an absent column leaves the list
        // unchanged.
        m_mlDigestColumns.remove(digestVar);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addType1Column(com.ralnoro.etl.models.data.IColumn)
     */
    public void addType1Column(IColumn type1Column)
    {
        // Appends at the end; order matters because createDigestType1 concatenates the type 1
        // columns in list order.
        m_mlType1Columns.add(m_mlType1Columns.size(), type1Column);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addType1Column(int, com.ralnoro.etl.models.data.IColumn)
     */
    public void addType1Column(int iIndex, IColumn type1Column)
    {
        // Inserts at iIndex, shifting later entries and so changing the concatenation order of the
        // type 1 digest.
        m_mlType1Columns.add(iIndex, type1Column);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getType1ColumnsList()
     */
    public java.util.List getType1ColumnsList()
    {
        // Returns the live ModelList, not a copy; getGeneratedCode reads it this way when building
        // the type 1 digest.
        return m_mlType1Columns;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getType1Columns()
     */
    public IColumn[] getType1Columns()
    {
        // Snapshot array; isLoadTimeColumnValid compares its entries by identity.
        return (IColumn[]) m_mlType1Columns.toArray(new IColumn[m_mlType1Columns.size()]);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#removeType1Column(com.ralnoro.etl.models.data.IColumn)
     */
    public void removeType1Column(IColumn type1Column)
    {
        // Removes the first entry equal to the argument; notify calls this when a type 1 column
        // sends a type-0 event.
        m_mlType1Columns.remove(type1Column);
    }

    /**
     * Loads the transform from the OMR.
     *
     * @param omr OMRAdapter instance open to the correct repository
     */
    @Override
    public void loadFromOMR(OMRAdapter omr) throws java.rmi.RemoteException, MdException
    {
        // Rebuilds state from the repository after the superclass load. Roles come from mappings
        // found by role name; column fields are assigned directly, so no undo edits or events
        // arise for them, while tracking flags and the row selector go through their setters.
        // setChanged(false) at the end keeps a fresh load from counting as a modification.
        super.loadFromOMR(omr);
        // The step object is needed below to find the generated-key custom association.
        TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);

        // Cleared first so a reload does not append to entries from an earlier load.
        m_mlDigestColumns.clear();
        m_mlType1Columns.clear();

        // gather the generated keys column
        IPersistableObject[] lGeneratedKey = loadCustomListFromOMR(omr, "SCD2_GeneratedKey");
        // Only the first element is used; with an empty list the field keeps its current value and
        // none of the key-related options below are read.
        if (lGeneratedKey.length > 0)
            m_generatedKeyColumn = (IColumn)lGeneratedKey[0];

        // extract max key information from feature map
        if (m_generatedKeyColumn != null)
        {
            // retained key flag
            CustomAssociation mdoCA = findCustomList(omr, mdoStep, "SCD2_GeneratedKey");
            // Read from the generated key's custom association with N as default; anything but Y,
            // in any case, becomes false.
            String sRetainedKey = loadPropertyFromOMR(omr, mdoCA, "SCD2_RETAINEDKEY", "RetainedKey", "N", 0);
            if (sRetainedKey.equalsIgnoreCase("Y"))
                m_bGenerateRetainedKey=true;
            else
                m_bGenerateRetainedKey=false;

            // unique retained key flag
            String sUniqueRetainedKey = loadPropertyFromOMR(omr, mdoCA, "SCD2_RETAINEDKEY", "UniqueRetainedKey", "N", 0);
            if (sUniqueRetainedKey.equalsIgnoreCase("Y"))
                m_bGenerateUniqueRetainedKey=true;
            else
                m_bGenerateUniqueRetainedKey=false;

            // read in the mode/expression
            IMapping newRecordKeyMapping = findTargetMapping("SCD2_NewSurrogateKey");
            // Assigned directly rather than through the setter; without a mapping the default
            // expression created by the constructor remains.
            if (newRecordKeyMapping != null)
                m_newRecordGenKeyExpression = (ITextExpression)newRecordKeyMapping.getExpression();

            // In retained-key mode no changed-key mapping is read, matching saveMappingsToOMR,
            // which does not write one then.
            if (!isGenerateRetainedKey())
            {
                IMapping chgRecordKeyMapping = findTargetMapping("SCD2_ChangeSurrogateKey");
                if (chgRecordKeyMapping != null)
                    m_changedRecordGenKeyExpression = (ITextExpression)chgRecordKeyMapping.getExpression();
            }

            // extract maximum surrogate key column and default expression if needed
            IMapping maxKeyMapping = findTargetMapping("SCD2_MaxKeyGenerator");

            if (maxKeyMapping != null)
            {
                FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(maxKeyMapping);

                // A target on the max-key mapping means a separate max key column, whose owning
                // table is acquired as well; no target means the max key is the generated key, the
                // form addSCDMapping without a column leaves behind.
                if (maxKeyMapping.getTargetCount() > 0)
                {
                    m_maxKeyColumn = maxKeyMapping.getTargets()[0];

                    Column mdoCol = (Column)omr.acquireOMRObject(m_maxKeyColumn);
                    omr.acquireObject(mdoCol.getTable());
                }
                else
                    m_maxKeyColumn = m_generatedKeyColumn;

                ITextExpression maxKeyRowSelectorExpression = (ITextExpression)maxKeyMapping.getExpression();
                if (maxKeyRowSelectorExpression != null)
                {
                    // The SCD2_FeatureMap role marks a generated row selector; any other role
                    // means the expression carries user-written code, so the container is attached
                    // to the feature map and loads it.
                    String sRole = maxKeyRowSelectorExpression.getTextStoreRole();

                    // check for generated code rather than user written code
                    if (sRole.equalsIgnoreCase("SCD2_FeatureMap"))
                    {
                        // Through the setters, so listener registration, deleted-objects
                        // bookkeeping and events apply; setGenerateMaxKeyCode returns early if the
                        // flag is already true.
                        setMaxKeyRowSelectorExpression(maxKeyRowSelectorExpression);
                        setGenerateMaxKeyCode(true);
                    }
                    else
                    {
                        // reset for user written code
                        setGenerateMaxKeyCode(false);

                        // configure the user written code container
                        m_maxKeyUserWrittenCodeContainer.setTextRole(maxKeyRowSelectorExpression.getTextStoreRole());
                        // The container is tied to the feature map under the SCD2_MaxKeyGenerator
                        // role before loading, mirroring saveMappingsToOMR; the text role read
                        // from the expression is kept so the code is found again.
                        m_maxKeyUserWrittenCodeContainer.setName(maxKeyMapping.getName());
                        m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
                        m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                        m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");
                        m_maxKeyUserWrittenCodeContainer.loadFromOMR(omr);
                    }
                }
                else
                {
                    // Without an expression, a File object as the feature map's source code also
                    // switches to user-written mode, with the container named after the file.
                    Root mdoFile = mdoFM.getSourceCode();

                    if (mdoFile != null && mdoFile.getCMetadataType().equalsIgnoreCase("File"))
                    {
                        // reset for user written code
                        setGenerateMaxKeyCode(false);
                        // Clears the mapping's expression so only the File source carries the max
                        // key code.
                        maxKeyMapping.setExpression(null);

                        // configure the user written code container
                        IFile file = (IFile)omr.acquireObject(mdoFile);

                        m_maxKeyUserWrittenCodeContainer.setName(file.getName());
                        m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
                        m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                        m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");
                        m_maxKeyUserWrittenCodeContainer.loadFromOMR(omr);
                    }
                }

                // extract Next Key Value from feature map
                String sNextKeyValueInGenKey = loadPropertyFromOMR(omr, mdoFM, "SCD2_MaxKeyGenerator", "NextKeyValue", "", 0);
                // Empty string is the default, which reads as false because only Y sets true; the
                // null test leaves the flag unchanged when no value comes back.
                if (sNextKeyValueInGenKey != null)
                {
                    if (sNextKeyValueInGenKey.equalsIgnoreCase("Y"))
                        m_bNextKeyValueInGenKey=true;
                    else
                        m_bNextKeyValueInGenKey=false;
                }

                // extract Max Key Update from feature map
                String sUpdateTableWithMaxKey = loadPropertyFromOMR(omr, mdoFM, "SCD2_MaxKeyGenerator", "MaxKeyUpdate", "", 0);
                // Same reading rule for the MaxKeyUpdate flag.
                if (sUpdateTableWithMaxKey != null)
                {
                    if (sUpdateTableWithMaxKey.equalsIgnoreCase("Y"))
                        m_bUpdateTableWithMaxKey=true;
                    else
                        m_bUpdateTableWithMaxKey=false;
                }
            }
            else
                m_maxKeyColumn = m_generatedKeyColumn;
        }

        // Digest columns are the mapping's targets, in stored order, which is the order
        // addSCDMapping wrote them.
        IMapping digestVarsMapping = findTargetMapping("SCD2_DIGESTVARS");
        if (digestVarsMapping != null)
        {
            IColumn[] lDigestVars = digestVarsMapping.getTargets();
            for (int i=0; i < lDigestVars.length; i++)
                m_mlDigestColumns.add(lDigestVars[i]);
        }

        // Type 1 columns likewise come back in the stored target order.
        IMapping type1ColumnsMapping = findTargetMapping("SCD2_Type1Columns");
        if (type1ColumnsMapping != null)
        {
            IColumn[] lType1Columns = type1ColumnsMapping.getTargets();
            for (int i=0; i < lType1Columns.length; i++)
                m_mlType1Columns.add(lType1Columns[i]);
        }

        // The presence of the version mapping switches version tracking on even if it has no
        // target column, in which case the version column stays as it was and isComplete reports
        // it; absence switches tracking off.
        IMapping versionMapping = findTargetMapping("SCD2_Version");
        if (versionMapping != null)
        {
            if (versionMapping.getTargetCount() > 0)
                m_versionColumn = versionMapping.getTargets()[0];
            setTrackChangesByVersionNumber(true);
        }
        else
            setTrackChangesByVersionNumber(false);

        // Same rule as the version mapping: presence switches current indicator tracking on,
        // absence off.
        IMapping currentIndMapping = findTargetMapping("SCD2_CurrentIndicator");
        if (currentIndMapping != null)
        {
            if (currentIndMapping.getTargetCount() > 0)
                m_currentIndicatorColumn = currentIndMapping.getTargets()[0];
            setTrackChangesByCurrentIndicator(true);
        }
        else
            setTrackChangesByCurrentIndicator(false);

        // if no solution is set, just set date solution
        if (!isTrackChangesByDates() && !isTrackChangesByCurrentIndicator() && !isTrackChangesByVersionNumber())
            setTrackChangesByDates(true);

        // Clears the changed flag raised by the setters called above.
        setChanged(false);
    }

    /**
     * Loads the business key columns from the OMR.
     *
     * @param omr OMRAdapter instance open to the correct repository
     */
    @Override
    protected void loadBusinessKeyColumns(OMRAdapter omr) throws MdException, RemoteException
    {
        // Business keys come from a custom list rather than a mapping and are added in stored
        // order through addBusinessKeyColumn.
        IPersistableObject[] lBusinessKeys = loadCustomListFromOMR(omr, "SCD2_BusinessKeys");

        for (int i=0; i < lBusinessKeys.length; i++)
            addBusinessKeyColumn((IColumn)lBusinessKeys[i]);
    }

    /**
     * Saves the transform to the OMR.
     *
     * @param omr OMRAdapter instance open to the correct repository
     */
    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Skipped entirely when nothing changed. cleanupMappings removes mappings for unused roles
        // before the superclass save runs.
        if (!isChanged())
            return;

        cleanupMappings();
        super.saveToOMR(omr);

        // gather Mdo objects
        TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);

        // save the type 2 role to the classifier map
        ClassifierMap mdoCM = getClassifierMapObject(omr);
        // The role text written here is the same as TRANSFORMATION_ROLE.
        mdoCM.setTransformRole("ETLS_SCD2Loader");

        // save the Generated Keys custom list
        IColumn[] generatedKeyColumns = null;

        // An empty array stores an empty list, so a cleared key loads back as no key and
        // loadFromOMR skips all key-related options.
        if (m_generatedKeyColumn != null)
        {
            generatedKeyColumns = new IColumn[1];
            generatedKeyColumns[0] = m_generatedKeyColumn;
        }
        else
            generatedKeyColumns = new IColumn[0];

        // Written even when empty, so the custom association exists for the properties below.
        saveCustomListToOMR(omr, "SCD2_GeneratedKey", generatedKeyColumns);

        // save generated keys properties for retained key
        CustomAssociation mdoCA = findCustomList(omr, mdoStep, "SCD2_GeneratedKey");
        // The association is re-acquired for each property; the flags are written as Y or N, which
        // loadFromOMR compares case-insensitively with Y.
        savePropertyToOMR(omr, omr.acquireOMRObject(mdoCA.getFQID(), "CustomAssociation"), "SCD2_RETAINEDKEY",
            "RetainedKey", "RetainedKey", "RetainedKey", (m_bGenerateRetainedKey ? "Y" : "N"), 12, 0);
        savePropertyToOMR(omr, omr.acquireOMRObject(mdoCA.getFQID(), "CustomAssociation"), "SCD2_RETAINEDKEY",
            "UniqueRetainedKey", "UniqueRetainedKey", "UniqueRetainedKey", (m_bGenerateUniqueRetainedKey ? "Y" : "N"), 12, 0);

        // Marks the model saved after the superclass and custom-list writes.
        setChanged(false);
    }

    /**
     * Saves the business key columns to the OMR.
     *
     * @param omr OMRAdapter instance open to the correct repository
     */
    @Override
    protected void saveBusinessKeyColumns(OMRAdapter omr) throws MdException, RemoteException
    {
        // With no business keys nothing is written.
        if (getBusinessKeyColumnsList().size() > 0)
            saveCustomListToOMR(omr, "SCD2_BusinessKeys", getBusinessKeyColumns());
    }

    /**
     * Saves the SCD type 2 mappings and feature maps to the OMR.
     *
     * @param omr       OMRAdapter instance open to the correct repository
     * @param mdoCM     classifier map of the transform
     * @param tblTarget target table
     */
    @Override
    protected void saveMappingsToOMR(OMRAdapter omr, ClassifierMap mdoCM, com.ralnoro.etl.models.data.ITable tblTarget) throws MdException, RemoteException
    {
        // save the mapping column
        if (m_mlDigestColumns.size() > 0)
            addSCDMapping("SCD2_DIGESTVARS", "SCD2 Type 2 Digest Columns", "Contains Slowly Changing Dimension Type 2 Digest Columns", m_mlDigestColumns);

        // save version feature map and mapping
        if (m_versionColumn != null && isTrackChangesByVersionNumber())
            addSCDMapping("SCD2_Version", "SCD Type 2 Version Method", "Feature map used to identify the column that will be used in the SCD 2 as the version method field.", m_versionColumn);

        // save current indicator feature map and mapping
        if (m_currentIndicatorColumn != null && isTrackChangesByCurrentIndicator())
            addSCDMapping("SCD2_CurrentIndicator", "SCD Type 2 Current Indicator Method", "Feature map is used to identify the column that will be used in the SCD 2 as the current indicator method field.", m_currentIndicatorColumn);

        // save the type 1 column mapping
        if (m_mlType1Columns.size() > 0)
            addSCDMapping("SCD2_Type1Columns", "SCD Type 1 Columns", "Feature map used to identify SCD Type 1 Columns", m_mlType1Columns);

        // save the maximum key values
        if (m_generatedKeyColumn != null)
        {
            // save the new record expression feature map and mapping
            if (m_newRecordGenKeyExpression != null)
                addSCDMapping("SCD2_NewSurrogateKey", "SCD Type 2 New Generated Key",
                    "Feature map used to identify the key calculation to use for a new record.", m_generatedKeyColumn, m_newRecordGenKeyExpression);

            // save the changed record expression feature map and mapping
            if (m_changedRecordGenKeyExpression != null && !isGenerateRetainedKey())
                addSCDMapping("SCD2_ChangeSurrogateKey", "SCD Type 2 Changed Generated Key",
                    "Feature map used to identify the key calculation to use for an existing record that has changed.", m_generatedKeyColumn, m_changedRecordGenKeyExpression);

            // save the max key Column
            if (isGenerateMaxKeyCode())
            {
                // only record mapping if we have a different column than generated key
                if (m_maxKeyColumn != null && m_maxKeyColumn != m_generatedKeyColumn)
                {
                    // Only a max key column separate from the generated key is recorded, with the
                    // row selector as expression. When both are the same column no mapping is
                    // written here and cleanupMappings removes an old one, so loadFromOMR treats
                    // the max key as the generated key.
                    IMapping mapping = addSCDMapping("SCD2_MaxKeyGenerator", "SCD Type 2 Max Key Generator",
                                "Feature map used to identify how to generate the max key.", m_maxKeyColumn, m_maxKeyRowSelectorExpression);
                    // The feature map object behind the mapping holds the two flag properties.
                    FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(mapping);

                    // write nextKeyValueInGenKey Property to feature map
                    String maxKeyUpdateFlag;
                    // The same local holds first the NextKeyValue flag, then the MaxKeyUpdate flag
                    // below.
                    if (m_bNextKeyValueInGenKey)
                        maxKeyUpdateFlag = "Y";
                    else
                        maxKeyUpdateFlag = "N";
                    savePropertyToOMR(omr, mdoFM, "SCD2_MaxKeyGenerator", "NextKeyValue",
                        "NextKeyValue", "", maxKeyUpdateFlag, 12, 0);

                    // write updateTableWithMaxKey Property to feature map
                    if (m_bUpdateTableWithMaxKey)
                        maxKeyUpdateFlag = "Y";
                    else
                        maxKeyUpdateFlag = "N";
                    savePropertyToOMR(omr, mdoFM, "SCD2_MaxKeyGenerator", "MaxKeyUpdate",
                        "MaxKeyUpdate", "", maxKeyUpdateFlag, 12, 0);

                }
            }
            else if (isUseMaxKeyUserWrittenCode())
            {
                // record the mapping and feature map
                IMapping mapping = addSCDMapping("SCD2_MaxKeyGenerator", "SCD Type 2 Max Key Generator",
                            "Feature map used to identify how to generate the max key.");
                // User-written mode stores a max-key mapping without a target column; the
                // container saves its code into that feature map under the SCD2_MaxKeyGenerator
                // role, which loadFromOMR later recognizes by a text role other than
                // SCD2_FeatureMap or by a File source.
                FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(mapping);

                // save the user written code
                m_maxKeyUserWrittenCodeContainer.setName(mapping.getName());
                m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");
                // Name, feature map and role are set before saving so the container stores its
                // code in the right place.
                m_maxKeyUserWrittenCodeContainer.saveToOMR(omr);
            }
        }

        // The superclass mappings are saved after the SCD-specific mappings were added or updated.
        super.saveMappingsToOMR(omr, mdoCM, tblTarget);
    }

    /**
     * Updates prop ids to new ids.
     *
     * @param mapIDs old id to new id map
     */
    @Override
    public void updateIDs(java.util.Map mapIDs)
    {
        // The container keeps ids of its own, so they are remapped after the superclass; the cast
        // assumes the concrete UserWrittenCodeContainer class.
        super.updateIDs(mapIDs);

        if (m_maxKeyUserWrittenCodeContainer != null)
            ((UserWrittenCodeContainer)m_maxKeyUserWrittenCodeContainer).updateIds(mapIDs);
    }

    /**
     * Removes the transform from the OMR.
     *
     * @param omr OMRAdapter instance open to the correct repository
     */
    @Override
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // A transform that was never saved has nothing stored to delete.
        if (isNew())
            return;

        // The container's stored objects are removed before the superclass deletes the transform.
        m_maxKeyUserWrittenCodeContainer.deleteFromOMR(omr);
        super.deleteFromOMR(omr);
    }

    /**
     * One mapping is required for each target.  If a mapping does not
     * exist, add it.  If it already exists, replace any existing column
     * with the new one.
     *
     * @param sMapTransformRole mapping role
     * @param sMapName mapping name
     * @param sMapDesc mapping description
     * @param mapColumn column being added
     * @param mapExpression expression being added
     *
     * @return mappings used in the transform
     */
    private IMapping addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc, IColumn mapColumn, ITextExpression mapExpression)
    {
        // A new mapping gets name, description, type, expression and one target. An existing one
        // has only its first target removed before the new column is added, its expression
        // overwritten (possibly with null), and its name and description left as stored. The
        // mapping is returned so callers can attach feature map properties.
        IMapping mapping = findTargetMapping(sMapTransformRole);
        if (mapping == null)
        {
            mapping = createNewMapping();
            mapping.setName(sMapName);
            mapping.setDescription(sMapDesc);
            mapping.setType(sMapTransformRole);
            mapping.setExpression(mapExpression);
            mapping.addTarget(mapColumn);
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();
            if (targets.length > 0)
                mapping.removeTarget(targets[0]);
            mapping.addTarget(mapColumn);
            mapping.setExpression(mapExpression);
        }

        return mapping;
    }

    /**
     * One mapping is required for each target.  If a mapping does not
     * exist, add it.  If it already exists, replace any existing columns
     * with the new ones.
     *
     * @param sMapTransformRole mapping role
     * @param sMapName mapping name
     * @param sMapDesc mapping description
     * @param mapColums columns being added
     */
    private void addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc, List mapColums)
    {
        // All old targets are removed and the list added in order, so the stored target order
        // becomes the list order that loadFromOMR reads back; an empty list leaves a mapping
        // without targets.
        IMapping mapping = findTargetMapping(sMapTransformRole);
        if (mapping == null)
        {
            mapping = createNewMapping();
            mapping.setName(sMapName);
            mapping.setDescription(sMapDesc);
            mapping.setType(sMapTransformRole);
            for(int i=0; i < mapColums.size(); i++)
                mapping.addTarget((IColumn)mapColums.get(i));
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();
            for (int i = 0; i < targets.length; i++)
                mapping.removeTarget(targets[i]);

            for(int i=0; i < mapColums.size(); i++)
                mapping.addTarget((IColumn)mapColums.get(i));
        }
    }

    /**
     * One mapping is required for each target.  If a mapping does not
     * exist, add it.  If it already exists, replace any existing column
     * with the new one.
     *
     * @param sMapTransformRole mapping role
     * @param sMapName mapping name
     * @param sMapDesc mapping description
     * @param mapColumn column being added
     */
    private void addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc, IColumn mapColumn)
    {
        // An existing mapping swaps its first target in place through replaceTargetColumn, or
        // gains one if it had none; no expression is set in either case.
        IMapping mapping = findTargetMapping(sMapTransformRole);
        if (mapping == null)
        {
            mapping = createNewMapping();
            mapping.setName(sMapName);
            mapping.setDescription(sMapDesc);
            mapping.setType(sMapTransformRole);
            mapping.addTarget(mapColumn);
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();
            if (targets.length > 0)
                mapping.replaceTargetColumn(targets[0], mapColumn);
            else
                mapping.addTarget(mapColumn);
        }
    }

    /**
     * One mapping is required for each target.  If a mapping does not
     * exist, add it.  If it already exists, clear any existing target
     * columns.
     *
     * @param sMapTransformRole mapping role
     * @param sMapName mapping name
     * @param sMapDesc mapping description
     *
     * @return mapping used in the feature map
     */
    private IMapping addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc)
    {
        // Name, type and description are applied on every call, unlike the other variants, and any
        // targets are cleared; loadFromOMR reads such a target-less max-key mapping as the max key
        // being the generated key.
        IMapping mapping = findTargetMapping(sMapTransformRole);
        if (mapping == null)
        {
            mapping = createNewMapping();
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();
            if (targets.length > 0)
                mapping.clearTargets();
        }

        mapping.setType(sMapTransformRole);
        mapping.setName(sMapName);
        mapping.setDescription(sMapDesc);
        return mapping;
    }
   
   /**
    * Generates the etls_scdloader macro that loads the target table and
    * the code that executes it.
    */
   @Override
   protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException
          , BadLibraryDefinitionException, ServerException {
     
     // The superclass code comes first; everything emitted below is the body of the etls_scdloader
     // macro, which is invoked once at the end. Only the first source and first target are used,
     // both cast to IPhysicalTable.
     super.getGeneratedCode(codeSegment);
     
     IPhysicalTable sourceTable = (IPhysicalTable) getDataSources()[0];
     IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
     String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
     ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
     IDBMSType targetTableDBMSType = targetTable.getDBMSType();

     // Indentation opened here is closed by the unIndent before the %mend line.
     codeSegment.addSourceCode("%macro etls_scdloader;\n\n").indent();
     
     targetLibrary.getEngine();
     // Pass-thru is decided from the target library and passed to the update steps of the chosen
     // method.
     boolean usePassThru = isSQLPassThruEnabled(targetLibrary);
     boolean useTempLibrary = useTempLibrary(codeSegment);
     
     //---------- setup common variables regardless of which method will be used ------

     List lSCDColumns = new ArrayList();
     
     // Without a generated key, rows are identified by business keys plus from date for the xref
     // index and join.
     boolean hasGeneratedKey = true;
     if (m_generatedKeyColumn == null) {
          hasGeneratedKey = false;
     }
     else {
          lSCDColumns.add(m_generatedKeyColumn);
     }
     
     if (isTrackChangesByDates()) {
          lSCDColumns.add(getFromDateColumn());
     }
     if (isTrackChangesByCurrentIndicator()) {
          lSCDColumns.add(m_currentIndicatorColumn);
     }
     if (isTrackChangesByVersionNumber()) {
          lSCDColumns.add(m_versionColumn);
     }
     
     // Null unless the matching tracking is on, so downstream generators receive a version or
     // current indicator column only for active methods, even if a column is still assigned.
     IColumn codegenVersionCol = null;
     if (isTrackChangesByVersionNumber()) {
          codegenVersionCol = m_versionColumn;
     }
     
     IColumn codegenCurrentIndCol = null;
     if (isTrackChangesByCurrentIndicator()) {
          codegenCurrentIndCol = m_currentIndicatorColumn;
     }
    
     // ---- by and order by column lists of the business key
     
     lSCDColumns.addAll(getBusinessKeyColumnsList());
     
     // Two renderings of the business keys: separated by spaces for by statements, and separated
     // by commas with B as prefix for order by clauses.
     String byBusinessCols = codeSegment.makeColumnList(getBusinessKeyColumnsList(), false, 
                                                        "   ", false, " ", "", 
                                                        codeSegment.isQuoting(), "", false);
     
     String orderByBusinessCols = codeSegment.makeColumnList(getBusinessKeyColumnsList(), false, 
                                                             "   ", false, ", ", "B",
                                                             codeSegment.isQuoting(), "", false);

     // -- Create Digest Value --
     String strDigestValues = createDigestParameter(codeSegment);
     
     //--------------------------
     List l_type1ColumnsList = this.getType1ColumnsList();
     
     // A type 1 digest expression, without alias, is built only when type 1 columns exist; it goes
     // to the temporary xref builder and to genDigestValue.
     boolean genType1Digest = false;
     String strDigestValuesType1 = "";
     if( l_type1ColumnsList != null && (l_type1ColumnsList.size()) > 0) {
         genType1Digest = true;
         strDigestValuesType1 = this.createDigestType1(l_type1ColumnsList, null, codeSegment);
     }
     //---------------------------
     
     List tempTblList = new ArrayList();

     // Index columns that identify one xref row: the generated key, plus the from date when
     // retained keys are on, since the index is unique and one retained key spans several rows;
     // without a key, business keys plus from date.
     List lIndexColumns = new ArrayList();

     if (hasGeneratedKey) {
          lIndexColumns.add(m_generatedKeyColumn);
          if (isGenerateRetainedKey()) {
               lIndexColumns.add(getFromDateColumn());
          }
     }
     else {
          lIndexColumns.addAll(getBusinessKeyColumnsList());
          lIndexColumns.add(getFromDateColumn());
     }
     
     boolean wasAnIndexMatchFound = false;
     
     // Arrays.equals compares element by element and needs the same length and order; e.g. an
     // existing index on (from date, key) does not match (key, from date), so a temporary index is
     // added.
     IColumn[] aCompareToIndexColumns = (IColumn[]) lIndexColumns.toArray(new IColumn[lIndexColumns.size()]);
     IIndex[] aIndexes = targetTable.getIndexes();
     for (int index = 0; index < aIndexes.length; index++) {
          IColumn[] aIndexCols = aIndexes[index].getColumns();
          if (java.util.Arrays.equals(aIndexCols, aCompareToIndexColumns)) {
               wasAnIndexMatchFound = true;
               break;
          }
     }
     
    
     // When the target table has no index on the xref columns, a temporary
     // index is added for the table create and removed again afterwards
     boolean bEventsEnabled = getModel().isModelEventsEnabled();
     // Model events and undo are switched off, and the target's changed flag remembered, so adding
     // a temporary index for code generation leaves no trace in the model; the finally block
     // restores all three.
     boolean bUndoSupported = getModel().isUndoSupported();
     
     getModel().setModelEventsEnabled(false);
     getModel().setUndoSupported(false);

     boolean bTargetTableChanged = targetTable.isChanged();
     
     IIndex xRefIndex = null;
     try {
          if (!wasAnIndexMatchFound) {
               // Temporary unique index over the identifying columns, attached to the target so
               // genCreateTargetTable includes it in the create code.
               xRefIndex = getModel().getObjectFactory().createNewIndex(getID());
               xRefIndex.setUnique(true);
               for (int index = 0; index < lIndexColumns.size(); index++) {
                    IColumn indexColumn = (IColumn) lIndexColumns.get(index);
                    xRefIndex.getColumnsList().add(indexColumn);
               }
               // A one-column index takes that column's name when the DBMS type requires matching
               // simple index names; otherwise the name is XRef followed by a unique work table
               // name.
               if ((lIndexColumns.size() == 1) 
                        && (targetTable.getDBMSType().isMatchingSimpleIndexNameRequired())) {
                    xRefIndex.setName(((IColumn) lIndexColumns.get(0)).getName());
            
               }
               else {
                    xRefIndex.setName("XRef" + codeSegment.getUniqueWorkTableName());
               }
               // The index is attached only for the duration of genCreateTargetTable.
               targetTable.getIndexesList().add(xRefIndex);
          }
          
          //---- create target table ----
          genCreateTargetTable(codeSegment);

     } finally {
          // The index only has to exist while the create code is generated; it is then detached
          // from the table, emptied and disposed, also when generation throws.
          if (xRefIndex != null) {
               // Detached, emptied and disposed even when generation throws, so the target's index
               // list is as before.
               targetTable.getIndexesList().remove(xRefIndex);
               xRefIndex.getColumnsList().clear();
               xRefIndex.dispose();
          }
          targetTable.setChanged(bTargetTableChanged);
          getModel().setModelEventsEnabled(bEventsEnabled);
          getModel().setUndoSupported(bUndoSupported);
     }
     
     targetTable.getDBMSType().genCodeConditionCheck(codeSegment, 
                                                     "DIS_CTABLECREATED", this, targetTable);
     
     // An empty configured name, after trimming, means no permanent xref table: a temporary one is
     // built from the target in the else branch.
     String sXRefTblName = getXrefTableName();
     IPhysicalTable xRefTable = null;
     String sXrefInputName = "";
     boolean isXrefPermanent = false;
     String sTargetEngine = "";
     // The engine string selects between ordering the xref in SQL and sorting it with proc sort
     // for BASE tables without index reads.
     sTargetEngine = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer()).getEngine();
     if (sXRefTblName.trim().length() > 0) {
          // permanent xref table being used
          isXrefPermanent = true;
          
          // Xref columns: the generated key, plus from date with retained keys, then business
          // keys, the version column when version tracking is on, and the from date below if
          // needed.
          List lXrefColumns = new ArrayList();
          if (hasGeneratedKey) {
               lXrefColumns.add(m_generatedKeyColumn);
               if (isGenerateRetainedKey()) {
                    lXrefColumns.add(getFromDateColumn());
               }
          }
          lXrefColumns.addAll(getBusinessKeyColumnsList());
          if (isTrackChangesByVersionNumber()) {
               lXrefColumns.add(m_versionColumn);
          }
          
          // Check to see if the fromDate already exists. It would be a mistake to add it twice.
          boolean hasfromDate = isFromDateColumnInList(lXrefColumns, getFromDateColumn());
          // The from date is added when dates tracking is on and rows are identified by it (no
          // generated key, or retained keys) and it is not already present; with retained keys it
          // was added with the key, so hasfromDate prevents a second copy.
          if (isTrackChangesByDates() && (!hasGeneratedKey || isGenerateRetainedKey()) && !hasfromDate) {
               lXrefColumns.add(getFromDateColumn());
          }

          // The permanent xref table object is built from both column lists; its quoted full name
          // replaces the configured name for use in generated code.
          xRefTable = genCreatePermanentXRefTable(codeSegment, lXrefColumns, lIndexColumns, true);
          sXRefTblName = xRefTable.getFullNameQuotedAsNeeded(codeSegment);

          
          // With dates tracking the xref is joined to the target to bring the target's dates, and
          // the type 1 digest, into work.etls_sortedxref.
          if (isTrackChangesByDates()) {
              
              String selectList = codeSegment.makeColumnList(lXrefColumns, true, "   ", false, 
                                                               ",", "A", codeSegment.isQuoting(), " ", true);
              String fromDateName = getFromDateColumn().getColumnName(codeSegment);
              String toDateName = getToDateColumn().getColumnName(codeSegment);

              codeSegment.addCommentLine("Add date to the cross reference file for " + 
                                           "detecting history records").addSourceCode("proc sql;\n").indent();

              codeSegment.addSourceCode("create table ").
                          addSourceCode("work.etls_sortedxref");

              if( m_mlType1Columns.size() > 0) {
                  // the type 1 string is only needed to compute its digest
                  codeSegment.addSourceCode(" ( drop = " + "ETLS_STR )");
              }
              
              codeSegment.addSourceCode(" as\n").indent().addSourceCode("select ").
              	  addSourceCode(selectList).addSourceCode(",\n").indent().
              	    addSourceCode("A.DIGEST_VALUE,\n");
                  
              // With a key but no retained keys the xref has no from date, so it is taken from the
              // target B; with retained keys it is already in the select list from A.
              if(hasGeneratedKey && !isGenerateRetainedKey()) {
                  codeSegment.addSourceCode("B.").addSourceCode(fromDateName).addSourceCode(",\n");
              }
              codeSegment.addSourceCode("B.").addSourceCode(toDateName);
              
              // Type 1 digest over the target's current type 1 values: the concatenation is
              // wrapped in double quotes as ETLS_STR, hashed with MD5 and rendered as 32 hex
              // characters in DIGEST_VALUE_TYPE1; ETLS_STR is removed by the drop option above.
              if(m_mlType1Columns.size() > 0) {
            	  String t1Digest = this.createDigestType1(m_mlType1Columns, "B", codeSegment);
            	  codeSegment.addSourceCode(",\n").
            	   	  addSourceCode("'\"' || ").addSourceCode(t1Digest)
            	   	      .addSourceCode(" || '\"'").addSourceCode(" as ")
            	   		  .addSourceCode("ETLS_STR").addSourceCode(",\n").
            	  	    addSourceCode("put(MD5(calculated ETLS_STR ), $hex32. ) as ")
            	  	          .addSourceCode("DIGEST_VALUE_TYPE1 format=$32.");
              }

              codeSegment.addSourceCode("\n").unIndent()
                         .addSourceCode("from ").addSourceCode(sXRefTblName)
                         .addSourceCode(" A, ");

              // Target read options go right after its name; a non-empty set gets a line break
              // before the name.
              String sTargetReadOptions = targetTable.getReadTableOptions(true);
          
              if (sTargetReadOptions.length() > 0) {
            	  codeSegment.addSourceCode("\n");
              }
              
              codeSegment.addSourceCode(targetDSName).
                          addSourceCode(" ").addSourceCode(sTargetReadOptions).
                          addSourceCode(" B\n");

              // Join on the key (plus from date with retained keys), or on business keys and from
              // date without a key. The order by is emitted unless the target is a BASE table
              // without index reads, where the proc sort below orders the result instead.
              if (hasGeneratedKey) {
                  codeSegment.addSourceCode("where ");
                  String genKeyName = m_generatedKeyColumn.getColumnName(codeSegment);
                  if (isGenerateRetainedKey()) {
                      codeSegment.addSourceCode("A.").addSourceCode(genKeyName)
                                 .addSourceCode(" = B.").addSourceCode(genKeyName)
                                 .addSourceCode("\n").indent().addSourceCode(" and A.")
                                 .addSourceCode(fromDateName).addSourceCode(" = B.")
                                 .addSourceCode(fromDateName);
                      
                      // Equivalent to not (BASE and no index reads), the exact complement of the
                      // proc sort condition below, so one of the two orders the xref.
                      if( (!sTargetEngine.equals("BASE")) || (isUseIndexIfReadingSasds() && sTargetEngine.equals("BASE")) ) {
                          codeSegment.addSourceCode(" \n").unIndent()
                                     .addSourceCode("order by ").addSourceCode(orderByBusinessCols)
                                     .addSourceCode(" , ").addSourceCode(" A.").addSourceCode(fromDateName);
                      }
                  }
                  else {
                      codeSegment.addSourceCode("A.").addSourceCode(genKeyName)
                                 .addSourceCode(" = B.").addSourceCode(genKeyName);
                      if( (!sTargetEngine.equals("BASE")) || (isUseIndexIfReadingSasds() && sTargetEngine.equals("BASE")) ) {
                          codeSegment.addSourceCode(" \n").unIndent()
                                     .addSourceCode("order by ").addSourceCode(orderByBusinessCols)
                                     .addSourceCode(" , ").addSourceCode(" B.").addSourceCode(fromDateName);
                      }
                  }
              }
              else {
                  // Join on the business key and the from date
                  String sbWhereClause = makeAnEqualJoinWhereClause(getBusinessKeyColumnsList(), false, "", 
                                                                    "A", "B", codeSegment, false);
                  codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause).indent()
                             .addSourceCode("and A.").addSourceCode(fromDateName)
                             .addSourceCode(" = B.").addSourceCode(fromDateName);
                  if( (!sTargetEngine.equals("BASE")) || (isUseIndexIfReadingSasds() && sTargetEngine.equals("BASE")) ) {
                    codeSegment.addSourceCode(" \n").unIndent()
                    .addSourceCode("order by ").addSourceCode(orderByBusinessCols)
                    .addSourceCode(" , ").addSourceCode(" A.").addSourceCode(fromDateName);
                  }
              }

              // The return code check after each step records &sqlrc or &syserr for the job.
              codeSegment.addSourceCode(";\n").unIndent().addSourceCode("quit;\n\n").
              genRCSetCall("&sqlrc");

              /*
               * A SAS dataset target without index use is not ordered by the query,
               * so the cross-reference table is sorted here.
               */
              if( (sTargetEngine.equals("BASE")) && (!isUseIndexIfReadingSasds()) ) {
                  // Sorts the joined xref in place by business keys and from date, the order the
                  // dates merge expects.
                  codeSegment.addCommentLine("Sort the cross-reference table into business key order")
                             .addSourceCode("proc sort data=").addSourceCode("work.etls_sortedxref")
                             .addSourceCode("\n").indent().addSourceCode("out=")
                             .addSourceCode("work.etls_sortedxref")
                             .addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusinessCols)
                             .addSourceCode(" ").addSourceCode(getFromDateColumn().getColumnName(codeSegment))
                             .addSourceCode(";\n").unIndent().addSourceCode("run;\n\n")
                             .genRCSetCall("&syserr");
              }
              // Later steps read the sorted copy instead of the permanent table.
              sXrefInputName = "work.etls_sortedxref";
          } // end if track by Dates
          else {
        	  // Type 1 columns without dates tracking: the same kind of join, keyed only on the
        	  // generated key and always ordered by business keys. m_generatedKeyColumn is
        	  // dereferenced, which relies on a key being set; isGeneratedKeyComplete demands one
        	  // when dates tracking is off and another method is on.
        	  if( m_mlType1Columns.size() > 0 ) {
        		  // no date columns but type 1 columns
                  
        		  // Copy the xref table with a type 1 digest added
                  String selectList = codeSegment.makeColumnList(lXrefColumns, true, "   ", false, 
                                                                    ",", "A", codeSegment.isQuoting(), " ", true);
                  codeSegment.addCommentLine("Add type 1 digest to the cross reference file for " + 
                                               "detecting history records").addSourceCode("proc sql;\n")
                                             .indent();
                  codeSegment.addSourceCode("create table ").
                              addSourceCode("work.etls_sortedxref")
                              .addSourceCode(" ( drop = " + "ETLS_STR )")
                              .addSourceCode(" as\n")
                              .indent().addSourceCode("select ").addSourceCode(selectList).addSourceCode(",\n").indent()
                  	  				   .addSourceCode("A.DIGEST_VALUE,\n");

                  String t1Digest = this.createDigestType1(m_mlType1Columns, "B", codeSegment);
      	  	      codeSegment.addSourceCode("'\"' || ").addSourceCode(t1Digest).addSourceCode(" || '\"'").addSourceCode(" as ").addSourceCode("ETLS_STR")
                  	  				   .addSourceCode(",\n").addSourceCode("put(MD5(calculated ETLS_STR ), $hex32. ) as ").addSourceCode("DIGEST_VALUE_TYPE1 format=$32.")
                  	  				   .addSourceCode("\n").unIndent().addSourceCode("from ").addSourceCode(sXRefTblName)
                  	  				   .addSourceCode(" A, ")
                                           .addSourceCode(targetDSName).addSourceCode(" B\n");
                  
                  codeSegment.addSourceCode("where ");
                  String genKeyName = m_generatedKeyColumn.getColumnName(codeSegment);

                  codeSegment.addSourceCode("A.").addSourceCode(genKeyName).addSourceCode(" = B.").addSourceCode(genKeyName);
                  codeSegment.addSourceCode(" \n").unIndent()
                             .addSourceCode("order by ").addSourceCode(orderByBusinessCols);

                  codeSegment.addSourceCode(";\n").unIndent().addSourceCode("quit;\n\n").
                              genRCSetCall("&sqlrc");
                  
                  sXrefInputName = "work.etls_sortedxref";
        	  }
        	  else {
        		  // no date columns and no type 1 columns
        		  if( (sTargetEngine.equals("BASE")) && (!isUseIndexIfReadingSasds()) ) {
        		      
        			  // Neither dates nor type 1 columns: a BASE table without index reads is
        			  // sorted into a work copy that is deleted at the end; otherwise the
        			  // permanent table is merged directly, since a by-statement merge needs input
        			  // in business key order.
        			  codeSegment.addCommentLine("Sort the cross-reference table into business key order")
        			  .addSourceCode("proc sort data=").addSourceCode(sXRefTblName)
        			  .addSourceCode("\n").indent().addSourceCode("out=")
        			  .addSourceCode("work.etls_sortedxref")
        			  .addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusinessCols)
        			  .addSourceCode(";\n").unIndent().addSourceCode("run;\n\n")
        			  .genRCSetCall("&syserr");

        			  sXrefInputName = "work.etls_sortedxref";
          			  // Added to the list of temporary tables deleted at the end of the macro.
          			  tempTblList.add(sXrefInputName);
        		  }
                  else {
                	  // Read the permanent xref table directly
                      sXrefInputName = sXRefTblName;
                  }
        	  }
          }
     } // end if XrefTbl specified
     else {
          codeSegment.addSectionComment("Temporary cross reference table being used");

          List lKeyColumns = new ArrayList();
          if (hasGeneratedKey) {
               lKeyColumns.add(m_generatedKeyColumn);
          }
          
          // The temporary xref is built from the target by genCreateTempXrefTable with the active
          // tracking columns, digest expressions and indicator values; its returned name becomes
          // the xref input and is deleted at the end.
          sXrefInputName = this.genCreateTempXrefTable(targetDSName, 
                                                       getBusinessKeyColumnsList(),
                                                       lKeyColumns,
                                                       codegenCurrentIndCol,
                                                       codegenVersionCol, 
                                                       isGenerateRetainedKey(), 
                                                       true,
                                                       strDigestValues,
                                                       "work.etls_sortedxref",
                                                       codeSegment,
                                                       sTargetEngine,
                                                       strDigestValuesType1,
                                                       this.getType1ColumnsList(),
                                                       getDigestVarsList(),
                                                       this.getCurrentIndicatorYesValue(),
                                                       this.getCurrentIndicatorNoValue());
          
          tempTblList.add(sXrefInputName);
     } // end if no permanent XRef table

     //-----------------------------------

     boolean isMappingNeeded;
     String mappingStepOutputName = "";
     // When source and target columns need mapping, a mapping step writes a work table first and
     // the digest step reads &syslast; source table options reach it through the
     // &etls_tableOptions macro variable.
     isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourceTable, targetTable);
        
     if (isMappingNeeded) {
    	 
         // Source options are only tested for presence; the mapping step refers to them through
         // the macro variable.
         ITransformTableOptions sourceTableOptions = getTableOptionObject(sourceTable, true);
         String sSrcTableOptions = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());
         
         // Do the mapping
         mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);
         getOrdinaryMappingCode(codeSegment, sourceTable, targetTable,
                                mappingStepOutputName,
                                sourceTable.getFullNameQuotedAsNeeded(codeSegment),
                                sSrcTableOptions.length() > 0 ? "&etls_tableOptions" : "",
                                null,
                                true,
                                true,
                                false,
                                null,
                                null,
                                false,
                                null,
                                null,
                                null);

         // &etls_lastTable records the mapping output, and etls_tableOptions is reset so later
         // steps do not inherit the source options.
         codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
         codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
     }

     //-----------------------------------
     codeSegment.genRCSetCall("&sqlrc");
     
     // ---- we may have to do add type 1 columns digest value
     boolean bGenType1Digest = false;
     if( !strDigestValuesType1.equals("") && (strDigestValuesType1.length() > 0) ) {
    	 bGenType1Digest = true;
     }
     
     // The digest step reads the mapping output when mapping was needed, otherwise the source
     // table itself.
     String sourceTblName;
     if( isMappingNeeded ) {
    	 sourceTblName = "&syslast";
     }
     else {
    	 sourceTblName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);
     }
     
     // genDigestValue writes work.etls_source with DIGEST_VALUE and, with type 1 columns,
     // DIGEST_VALUE_TYPE1, the names the merge steps rename to ETLS_STGDIGEST and
     // ETLS_TYPE1DIGEST.
     this.genDigestValue(strDigestValues, sourceTblName, 
                         "work.etls_source", codeSegment, genType1Digest, strDigestValuesType1);
    
     //-----------------------------------
     if (isTrackChangesByDates()) {
          // From and to date texts are rendered for the current server; each stays empty when its
          // expression is not set.
          String sFromDateExpr = "";
          if (getFromDateExpression() != null) {
               sFromDateExpr = getFromDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          String sToDateExpr = "";
          if (getToDateExpression() != null) {
               sToDateExpr = getToDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          // add the From date macro expression
          codeSegment.addCommentLine("Generate the from date expression");
          // Without a from-date expression, etls_begdate is today's date in date9. form when the
          // from-date column has a date format, else the current datetime; e.g. format DATE9.
          // gives %sysfunc(date(), date9.).
          if (sFromDateExpr.length() == 0) {
               String sFormat = getFromDateColumn().getFormat();
               SASFormat sasFormat = null;
               if (sFormat != null && sFormat.length() > 0) {
                    sasFormat = SASFormat.getInstance(sFormat);
               }
               if (sasFormat != null && sasFormat.isDateFormat()) {
                    codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = %sysfunc(date(), date9.); \n\n");
               }
               else {
                    codeSegment.addSourceCode("%let etls_begdate = %SYSFUNC(DATETIME()); \n\n");
               }
          }
          else {
               // plain date/time functions are wrapped in %SYSFUNC
               if (!(sFromDateExpr.equalsIgnoreCase("DATE()") || sFromDateExpr.equalsIgnoreCase("TODAY()")
                         || sFromDateExpr.equalsIgnoreCase("TIME()") || sFromDateExpr.equalsIgnoreCase("DATETIME()"))) {
                    // An expression equal to DATE(), TODAY(), TIME() or DATETIME(), in any case,
                    // is wrapped in %SYSFUNC so the macro processor evaluates it; anything else is
                    // assigned as written. Example: today() becomes %SYSFUNC(today()).
                    codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ").addSourceCode(sFromDateExpr)
                               .addSourceCode(";\n");
               }
               else {
                    codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ").addSourceCode("%SYSFUNC(" + sFromDateExpr + ")")
                               .addSourceCode(";\n");
               }
          }
          // add the To date macro expression
          codeSegment.addCommentLine("Generate the default to date expression");
          if (sToDateExpr.length() == 0) {
               // Without a to-date expression the default to date comes from genToDateExpression.
               genToDateExpression(codeSegment);
          }
          else {
               codeSegment.addSourceCode("%let ").addSourceCode("etls_enddate")
                          .addSourceCode(" = ").addSourceCode(sToDateExpr)
                          .addSourceCode(";\n\n");
          }
          
          // The date fix-up step uses the business keys, date format type and whether several
          // updates per day are allowed.
          String fromDateName = getFromDateColumn().getColumnName(codeSegment);
          String toDateName = getToDateColumn().getColumnName(codeSegment);
          // date fixerupper logic
          genDateFixerUpperCode(codeSegment, fromDateName, toDateName, getBusinessKeyColumnsList(),
                                getDateFormatType(), isMultiUpdatesPerDayAllowed());
    
     } // end of trackdates setup
     
     //-----------------------------------
     
     
     String sGenChgKeyExpr = "";
     String sGenNewKeyExpr = "";
    
     if (hasGeneratedKey) {
          // One max key source is emitted: active user-written code verbatim, followed by a check
          // for an old max key macro, or else generated code when enabled. With both off no max
          // key code is produced.
          codeSegment.addSectionComment("Generate the maximum generated key");
          // just run the max key code
          if ((m_maxKeyUserWrittenCodeContainer != null) && isUseMaxKeyUserWrittenCode()) {
               codeSegment.addCommentLine("Start max key user written code").
               addSourceCode(m_maxKeyUserWrittenCodeContainer.getCode()).
               addSourceCode("\n").addCommentLine("End of max key user written code");
               genCheckForOldMaxKeyMacroUsed(codeSegment);
          }
          else {
               if (isGenerateMaxKeyCode()) {
                    // Generated cases: a separate column in another table uses that lookup table
                    // with the row selector and may update it; a separate column in the target
                    // reads the generated key without selector; the same column uses the row
                    // selector; no column reads the generated key.
                    if (m_maxKeyColumn != null) {
                         if (m_maxKeyColumn != m_generatedKeyColumn) {
                              codeSegment.addSectionComment("Use a lookup table to retrieve the maximum generated key");
                              IPhysicalTable maxKeyTable = (IPhysicalTable) m_maxKeyColumn.getTable();
                              // A lookup table gets its own access path and an existence check
                              // before its maximum is read.
                              if (maxKeyTable != targetTable) {
                                   maxKeyTable.genAccessPath(codeSegment, null);
                                    
                                   codeSegment.addCommentLine("Verify that the lookup table exists");
                                   maxKeyTable.genTableExist(codeSegment);
                                   // %goto error jumps to the %error label emitted near the end of
                                   // the macro, which sets sysrc and records the return code.
                                   codeSegment.addCommentLine("if table does not exist").
                                               addSourceCode("%if &etls_tableExist = 0 %then \n%do; ").indent()
                                               .genPercentPutStatement("Generated key lookup table does not exist", "ERROR%QUOTE(:)").addSourceCode("%goto error;\n")
                                               .unIndent().addSourceCode("%end;\n\n");
                                   genGeneratedKeyMaxKey(m_maxKeyColumn,
                                                         m_maxKeyRowSelectorExpression,
                                                         isNextKeyValueInGenKey(), codeSegment);
                
                                   if (m_bUpdateTableWithMaxKey) { // update the max key lookup table
                                        // Pass-thru for the lookup update is decided from the
                                        // lookup table's own library, not the target's.
                                        ILibrary mkLibrary = maxKeyTable.getCodeGenLibrary(codeSegment.getCurrentServer());
                                        boolean usePassThruMK = this.isSQLPassThruEnabled(mkLibrary);
                       
                                        genUpdateMaxKeyLookupTable(getBusinessKeyColumnsList(), m_maxKeyColumn,
                                                             m_maxKeyRowSelectorExpression,
                                                             getFromDateColumn(), sXrefInputName,
                                                             isGenerateRetainedKey(), 
                                                             true,
                                                             strDigestValues, usePassThruMK,
                                                             "work.etls_source", codeSegment);
                                  }
                              }
                              else {
                                   genGeneratedKeyMaxKey(m_generatedKeyColumn, null, false, codeSegment);
                              }
                         }
                         else {
                              genGeneratedKeyMaxKey(m_maxKeyColumn, m_maxKeyRowSelectorExpression, isNextKeyValueInGenKey(), codeSegment);
                         }
                    }
                    else {
                         genGeneratedKeyMaxKey(m_generatedKeyColumn, null, false, codeSegment);
                    }
               }
          }
          
          // Key expressions as text; a null expression falls back to sum(NewMaxKey, 1), the same
          // text as the default. In retained-key mode the changed expression is null, so the
          // fallback is used for it. Without a generated key both texts stay empty.
          if( m_newRecordGenKeyExpression != null) {
        	  sGenNewKeyExpr = m_newRecordGenKeyExpression.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          else {
        	  sGenNewKeyExpr = "sum(NewMaxKey, 1)";
          }
          
          if( m_changedRecordGenKeyExpression != null) {
        	  sGenChgKeyExpr = m_changedRecordGenKeyExpression.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          else {
        	  sGenChgKeyExpr = "sum(NewMaxKey, 1)";
          }
     } // end if hasGeneratedKey

     // Space-separated business keys for the proc sort by statements below.
     String strBusinessKey = codeSegment.makeColumnList(getBusinessKeyColumnsList(), " ", codeSegment.isQuoting());
     List lKeyColumns = new ArrayList();
     
     if (hasGeneratedKey) {
          lKeyColumns.add(m_generatedKeyColumn);
     }
     
     // The methods exclude each other here: dates first, current indicator only without dates,
     // version number only without both. Each runs a merge step, a stats check, a target update,
     // an optional permanent xref update, then sets etls_lastTable and emits the data-modified
     // condition check.
     if (isTrackChangesByDates()) {
          codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Beginning/End Date Method");
          
          // Update data source where target table is out-dated
          genDateDataMergeStep(getBusinessKeyColumnsList(), 
                                  codegenCurrentIndCol, codegenVersionCol, isGenerateRetainedKey(), 
                                  isGenerateUniqueRetainedKey(), m_generatedKeyColumn,
                                  sGenChgKeyExpr, sGenNewKeyExpr, 
                                  true, "work.etls_source", sXrefInputName, 
                                  m_mlType1Columns, codeSegment,
                                  this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue());
          
          if (getJob().isSendJobStatusEnabled()) {
               codeSegment.genJobStatusUpdateBefore(targetTable);
          }
          // Update statistics are checked under the scdldout label name with the active tracking
          // options.
          genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), 
                  				    isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
                  				    m_mlType1Columns != null && m_mlType1Columns.size() > 0 ,
                  				    codeSegment);
          
          // ************ Update the final target table ************
          genDateUpdateTargetTable(getBusinessKeyColumnsList(), 
            usePassThru, useTempLibrary, m_generatedKeyColumn, isGenerateRetainedKey(), 
            codegenCurrentIndCol, m_mlType1Columns, codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue() );
          
          // ************ Update Xref Table ******************************
          if (isXrefPermanent) {
               
               // The permanent xref is refreshed from the updated target so the next run compares
               // against current digests.
               genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(),
                              codegenCurrentIndCol,
                              codegenVersionCol, true, usePassThru, strDigestValues, lKeyColumns,
                              codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue() );
          }

          
          // etls_lastTable names the target as the last table written.
          codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
          
          targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                       "DIS_CDATAMODIFIED", this, targetTable);
     } // end of trackdates
     
     // The current indicator and version branches sort work.etls_source by business keys first,
     // since their merge uses a by statement on those keys.
     if (isTrackChangesByCurrentIndicator() && !isTrackChangesByDates()) {
          // sort the input source table by business key
          codeSegment.addCommentLine("Sort input source table by the business key");
          codeSegment.addSourceCode("proc sort data=")
                     .addSourceCode("work.etls_source")
                     .addSourceCode(";\n").indent()
                     .addSourceCode("by ")
                     .addSourceCode(strBusinessKey)
                     .addSourceCode(";\n").unIndent()
                     .addSourceCode("run;\n\n")
                     .genRCSetCall("&syserr");
          
          codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Current Indicator Method");
          
          // Update data source where target table is out-dated
          genCurrIndDataMergeStep(getBusinessKeyColumnsList(), codegenCurrentIndCol, 
                                   codegenVersionCol, getLoadTimeColumn(), getGenerateKeyColumn(),
                                   sGenChgKeyExpr, sGenNewKeyExpr, codeSegment.isQuoting(),
                                   "work.etls_source",
                                   sXrefInputName, codeSegment);
          
          if (getJob().isSendJobStatusEnabled()) {
               codeSegment.genJobStatusUpdateBefore(targetTable);
          }
          genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), 
				  				    isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
			  				        m_mlType1Columns != null && m_mlType1Columns.size() > 0 ,
			  				        codeSegment);
          
          // Update the final target table
          genCurrIndUpdateTargetTable(usePassThru, useTempLibrary, targetTable, codeSegment);
          
          // ************ Update Xref Table ******************************
          if (isXrefPermanent) {               
               genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(), 
                                   codegenCurrentIndCol, 
                                   codegenVersionCol, true, 
                                   usePassThru, strDigestValues, lKeyColumns,
                                   codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue() );
          }
          
          codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
          
          targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, targetTable);
          
     } // end of current indicator

     // Runs only when neither dates nor current indicator tracking is on.
     if (isTrackChangesByVersionNumber() && 
         !isTrackChangesByDates() && !isTrackChangesByCurrentIndicator()) {
          
          // sort the input source table by business key
          codeSegment.addCommentLine("Sort input source table by the business key");
          codeSegment.addSourceCode("proc sort data=")
                     .addSourceCode("work.etls_source")
                     .addSourceCode(";\n").indent()
                     .addSourceCode("by ")
                     .addSourceCode(strBusinessKey)
                     .addSourceCode(";\n").unIndent()
                     .addSourceCode("run;\n\n")
                     .genRCSetCall("&syserr");
     
          codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Version Number");
          
          // Update data source where target table is out-dated
          genVersNumDataMergeStep(getBusinessKeyColumnsList(), getVersionColumn(), 
                                   getLoadTimeColumn(), getGenerateKeyColumn(),
                                   sGenChgKeyExpr, sGenNewKeyExpr, codeSegment.isQuoting(),
                                   "work.etls_source",
                                   sXrefInputName, getTempTableLibref(), codeSegment);
          
          if (getJob().isSendJobStatusEnabled()) {
               codeSegment.genJobStatusUpdateBefore(targetTable);
          }
          genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), 
				  				    isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
			  				        m_mlType1Columns != null && m_mlType1Columns.size() > 0 ,
			  				        codeSegment);
          // Update the final target table
          genVersNumUpdateTargetTable(usePassThru, useTempLibrary, targetTable, codeSegment);
          
          // ************ Update Xref Table ******************************
          if (isXrefPermanent) {               
               // The current indicator argument is null here, since this branch runs only with
               // current indicator tracking off.
               genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(), 
                                   null, codegenVersionCol, true, 
                                   usePassThru, strDigestValues, lKeyColumns,
                                   codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue());
          }
          
          codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
          
          targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                                    "DIS_CDATAMODIFIED", this, targetTable);
     } // end of version number

     //--------------------------------------- end of the major update step ----------------------------------------------------------

     tempTblList.add("work.etls_source");
     
     // temporary tables are kept when debugging
     codeSegment.addSourceCode("%if &etls_debug lt 2 %then\n").
                 addSourceCode("%do;\n\n").indent().genTableDelete(tempTblList).
                 unIndent().addSourceCode("%end;\n\n");
                 
     // Normal flow jumps over the %error block to %scdldout; errors jump to %error, which sets
     // sysrc, records it and then falls through to %scdldout.
     codeSegment.addSourceCode("%goto scdldout;\n").
                 addSourceCode("%error:\n").indent().
                 addSourceCode("%let sysrc = 9999;\n").
                 genRCSetCall("&sysrc").unIndent().
                 addSourceCode("%scdldout:\n");
                     
     // The job status update after loading runs at the %scdldout label, so it is reached on
     // success and on error.
     if (getJob().isSendJobStatusEnabled()) {
          codeSegment.indent().genJobStatusUpdateAfter(targetTable).unIndent();
     }
                                
     codeSegment.unIndent().addSourceCode("%mend etls_scdloader;\n\n");
     
     // The macro is invoked right after its definition, followed by the success, warnings and
     // errors condition checks.
     codeSegment.addCommentLine("Execute the SCD Type 2 Loader").addSourceCode("%etls_scdloader;\n\n");
     targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                               "DIS_CSUCCESSFUL", this, targetTable);
     
     targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                               "DIS_CWARNINGS", this, targetTable);
     targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                               "DIS_CERRORS", this, targetTable);
     
     // The mapping output work table is deleted after the macro has run, except when the target is
     // a view.
     if( isMappingNeeded && !targetTable.isView() ) {
     
         // the mapping output is a temporary work table
         codeSegment.genTableDelete(mappingStepOutputName);
     }
     
     return codeSegment;
    }
	
	/** This method creates the expression from which the digest value is created. The 
	 *  columns the user selects are in m_mlDigestColumns.  If the user did not select
	 *  any columns, all of the columns on the target table are used.  In both cases these are removed:
	 *  1.  Business key columns.
	 *  2.  The columns used to track the generated key, from date, to date, version number and current indicator.
	 *  3.  The type 1 columns.
	 *  4.  The load time column.
	 *     
	 * @param codeSegment The code segment used to get the column names
	 * @return A string representing the expression for the digest value
	 * @throws MdException
	 * @throws RemoteException
	 */
	public String createDigestParameter(ICodeSegment codeSegment) throws MdException, RemoteException
	{
		// Get the list of all columns from the first target table.
		IPhysicalTable table = (IPhysicalTable)getDataTargets()[0];
		// lColumns is a private copy, so the removals below never change m_mlDigestColumns or the
		// table.
		List lColumns = new ArrayList();

		// Start with all of the columns unless the user has selected certain ones
		if (m_mlDigestColumns.size() != 0)
		{
			lColumns.addAll(m_mlDigestColumns);  // The user's selections
		}
		else
		{
			IColumn[] aColumns = table.getColumns();
			for (int i = 0; i < aColumns.length; i++)
			{
				lColumns.add(aColumns[i]);  // All target table columns
			}
		}		
		
		// Remove the generated key, start date/time, and end date/time columns
		if (m_generatedKeyColumn != null) lColumns.remove(m_generatedKeyColumn);
		// The key and both date columns are removed whenever set, regardless of tracking flags,
		// while version and current indicator columns are removed only while tracked; remove drops
		// the first equal entry.
		if (getFromDateColumn() != null) lColumns.remove(getFromDateColumn());
		if (getToDateColumn() != null) lColumns.remove(getToDateColumn());
		
		// If we track by version number, remove that column from the list
		if ((m_versionColumn != null) && isTrackChangesByVersionNumber())
			lColumns.remove(m_versionColumn);

		// If we track by current indicator, remove that column from the list
		if ((m_currentIndicatorColumn != null) && isTrackChangesByCurrentIndicator())
			lColumns.remove(m_currentIndicatorColumn);

		// Remove the business key columns from the digest list
		lColumns.removeAll(getBusinessKeyColumnsList());
		
		// Remove the type 1 columns
		if (m_mlType1Columns.size() > 0) lColumns.removeAll(m_mlType1Columns);

		// Remove the load time column
		if (getLoadTimeColumn() != null) lColumns.remove(getLoadTimeColumn());
		
		// Create an string representing the list of columns for the digest 
		StringBuffer sbDigest = new StringBuffer();
		// Wrapping: when the text length plus the column name plus 16 exceeds the limit, a newline
		// with indentation is inserted and the limit grows by 60. Example: limit 60, text length
		// 50, name REGION (6) gives 72 greater than 60, so it wraps and the limit becomes 120.
		int maxLineLength = 60;
		int nSize = lColumns.size();
		for (int i = 0; i < nSize; i++)
		{
			IColumn col = (IColumn)lColumns.get(i);
			
			String colName = col.getColumnName(codeSegment);
			if (sbDigest.length() + colName.length() + 16 > maxLineLength)
			{
				sbDigest.append("\n      ");
				maxLineLength = maxLineLength + 60;
			}
			// Columns A and B give TRIM(LEFT(A)) || TRIM(LEFT(B)), with the first term lacking the
			// leading ||; an empty column list gives an empty string.
			if (sbDigest.length() == 0)
			{
				sbDigest.append("TRIM(LEFT(").append(colName).append(")) ");
			}
			else
			{
				sbDigest.append("|| TRIM(LEFT(").append(colName).append(")) ");
			}
		}
		
		return sbDigest.toString();		
	}

	/**
	 * This method creates the expression for the digest for the list of type 1 columns to enable the changes in those
	 * columns to be picked up even if there are no changes in the type 2 columns.
	 * 
	 * @param lColumns The list of type 1 columns
	 * @param sColumnAlias The target table alias or an empty string if no alias defined.
	 * @param codeSegment The code segment used to get the column names
	 * @return A string representing the SQL expression for the digest value
	 */
	public String createDigestType1(List lColumns, String sColumnAlias, ICodeSegment codeSegment) throws MdException, RemoteException
	{
		// Create an string representing the list of columns for the digest 
		StringBuffer sbDigest = new StringBuffer();
		// Same wrapping scheme as createDigestParameter, with the alias prefix counted in the name
		// length. Values are separated by ' ', and columns of type 1 are converted with PUT and
		// best32. first; e.g. AMT of type 1 and NAME with alias B give
		// TRIM(LEFT(PUT(B.AMT,best32.))) || ' ' || TRIM(LEFT(B.NAME)).
		int maxLineLength = 60;
		int nSize = lColumns.size();
		for (int i = 0; i < nSize; i++)
		{
			IColumn col = (IColumn)lColumns.get(i);
			String colName = col.getColumnName(codeSegment);
			// A null or empty alias leaves names unqualified, as in the call that passes null.
			if ((sColumnAlias != null) && (sColumnAlias.length() > 0))
			{
				colName = sColumnAlias + "." + colName;
			}
			if (sbDigest.length() + colName.length() + 16 > maxLineLength)
			{
				sbDigest.append("\n      ");
				maxLineLength = maxLineLength + 60;
			}
			int colType = col.getType();
			// Type 1 columns are converted to text with PUT before trimming
			if (colType == 1)
			{
				if (sbDigest.length() == 0)
				{
					sbDigest.append("TRIM(LEFT(PUT(").append(colName).append(",best32.))) ");
				}
				else
				{
					sbDigest.append("|| ' ' || TRIM(LEFT(PUT(").append(colName).append(",best32.))) ");
				}
			}
			else
			{
				if (sbDigest.length() == 0)
				{
					sbDigest.append("TRIM(LEFT(").append(colName).append(")) ");
				}
				else
				{
					sbDigest.append("|| ' ' || TRIM(LEFT(").append(colName).append(")) ");
				}
			}
		}
		
		return sbDigest.toString();		
	}
	
	/*
	 * Generates the data step that merges the source and cross-reference tables when tracking
	 * changes by current indicator, followed by the sorts and record count steps.
	 */
	protected void genCurrIndDataMergeStep(
	   List busKeyColumns, 
	   IColumn currIndColumn, 
	   IColumn versionColumn,
	   IColumn ldTimeColumn,
	   IColumn generatedKeyColumn, String chgRcdExp, String newRcdExp,
	   boolean needsQuotes,
	   String sourceDSName, String xrefDSName, ICodeSegment codeSegment)
					throws MdException, RemoteException
	{
		// Prepare the column names
		String currIndName = currIndColumn.getColumnName(codeSegment);
		// The last business key drives the first. and last. tests: in a by group over all keys,
		// last. of the final key marks the last row of each full key. busKeyColumns must be
		// non-empty for get(size()-1).
		IColumn lastBusKeyColumn = (IColumn)busKeyColumns.get(busKeyColumns.size()-1);
		String lastBusKey = lastBusKeyColumn.getColumnName(codeSegment);

		// Create the business key columns list for the by statement
		String strBusKeyColumns = codeSegment.makeColumnList(busKeyColumns, " ", needsQuotes);

		String ldTimeName = "";

		if (ldTimeColumn != null)
		{
			ldTimeName = ldTimeColumn.getColumnName(codeSegment);
		}

		// generatedKeyColumn is dereferenced, so this step needs a key; isGeneratedKeyComplete
		// requires one when dates tracking is off.
		String generatedKeyName = generatedKeyColumn.getColumnName(codeSegment);
		// With quoting the digest variable is written as the name literal "DIGEST_VALUE"n.
		StringBuffer digestValueName = new StringBuffer();
		if (needsQuotes)
		{
			digestValueName.append("\"").append("DIGEST_VALUE").append("\"n");
		}
		else
		{
			digestValueName.append("DIGEST_VALUE");
		}
		
		// Build the drop list and the retain clause for the maximum key variable.
		List dropList = new ArrayList();
		// NewMaxKey is retained and starts at &etls_maxkey, so each key expression such as
		// sum(NewMaxKey, 1) continues from the previous row's value; ETLS_NEWVERS is retained as
		// well when a version column is passed.
		StringBuffer retainClause = new StringBuffer();
		retainClause.append("NewMaxKey").append(" &etls_maxkey");
		
		// These are the columns we keep in the ETLS_type1 data set.
		List lKeepType1 = new ArrayList();
		// The type 1 output keeps the old key, the type 1 columns and, with a load time column,
		// ETLS_LOADTIME.
		lKeepType1.add("ETLS_KEY");
		
		// Build the column list for the drop and keep data set parameters.
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			// Keep the type 1 columns and drop the type 1 digest variables.
			lKeepType1.addAll(m_mlType1Columns);
			dropList.add("ETLS_TYPE1DIGEST");
			dropList.add("DIGEST_VALUE_TYPE1");
		}
		// Working variables dropped from the new and match outputs; the close output keeps only
		// ETLS_KEY and, with load time, ETLS_LOADTIME.
		dropList.add("ETLS_STGDIGEST");
		dropList.add("DIGEST_VALUE");
		dropList.add("NewMaxKey");
		dropList.add("ETLS_KEY");
		
		// Drop and retain the new version variable when tracking by version number.
		if (versionColumn != null)
		{
			dropList.add("ETLS_NEWVERS");
			retainClause.append(" ").append("ETLS_NEWVERS");
		}
		
		// These are the columns we keep in the ETLS_close data set.
		List keepList = new ArrayList();
		keepList.add("ETLS_KEY");
		
		// Add the load time columns
		if (ldTimeColumn != null)
		{
			dropList.add("ETLS_LOADTIME");
			keepList.add("ETLS_LOADTIME");
			lKeepType1.add("ETLS_LOADTIME");
		}
		
		String dropClause = codeSegment.makeColumnList(dropList, "            ", needsQuotes);
		String keepClause = codeSegment.makeColumnList(keepList, "            ", needsQuotes);
		String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());

		// One data step writes up to four outputs: new records, changed records with new keys
		// (match), close-outs keyed by the old key, and type 1 changes.
		codeSegment.addCommentLine("Data merge the cross-reference and source tables").addSourceCode("data ").addSourceCode("work.etls_newrcds")
			.addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n").indent()
			.addSourceCode("work.etls_match").addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n")
			.addSourceCode("work.etls_close").addSourceCode(" (keep = ").addSourceCode(keepClause).addSourceCode(")\n");

		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			// Generate the type 1 data set with its keep parameter.
			codeSegment.addSourceCode("work.etls_type1").addSourceCode("\n")
			   .indent().addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n").unIndent();		
		}
		   
		codeSegment.addSourceCode(";\n\n").addSourceCode("retain ")
				.addSourceCode(retainClause).addSourceCode(";\n\n");
		
		// The source digest is renamed ETLS_STGDIGEST so it can be compared with the xref's
		// DIGEST_VALUE, and the xref key becomes ETLS_KEY so the old key survives when the
		// generated key is reassigned below.
		codeSegment.addSourceCode("merge ").addSourceCode(sourceDSName).addSourceCode("(in=inSort ")
		    .addSourceCode("rename=(").addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST");
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			codeSegment.addSourceCode(" ").addSourceCode("DIGEST_VALUE_TYPE1")
				.addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");
		}
		codeSegment.addSourceCode("))\n")
			.indent().addSourceCode(xrefDSName).addSourceCode(" (in=inXref ")
			.addSourceCode("rename=(").addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("ETLS_KEY")
			.addSourceCode("\n").addSourceCode("));\n")
			.unIndent().addSourceCode("by " + strBusKeyColumns + ";\n\n");

		// Add the load time column
		String ldTimeFormat = "";
		String ldTimeInformat = "";
		
		// ETLS_LOADTIME takes the load time column's format and informat, with datetime20. when
		// either is empty.
		if (ldTimeColumn != null)
		{
		  codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_LOADTIME").addSourceCode(" length=8");
		  
		  ldTimeFormat = ldTimeColumn.getFormat();
		  if (ldTimeFormat.length() < 1) ldTimeFormat = "datetime20.";
		  codeSegment.addSourceCode(" format = ").addSourceCode(ldTimeFormat);
		  
		  ldTimeInformat = ldTimeColumn.getInformat();
		  if (ldTimeInformat.length() < 1) ldTimeInformat = "datetime20.";
		  codeSegment.addSourceCode(" informat = ").addSourceCode(ldTimeInformat).addSourceCode(";\n\n");

		}
		// Keys in both tables: when the digests differ, the old row is closed and a new current
		// row is written under a new key.
		codeSegment.addCommentLine("Process changes made to existing records").addSourceCode("if inSort and inXref then\n")
				.addSourceCode("do;\n\n").indent();
		// ETLS_NEWVERS is seeded from the stored version on the first row of each business key
		// group.
		if (versionColumn != null)
		{
			if (codeSegment.isQuoting())
			   codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			else
			   codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			codeSegment.addSourceCode(" then\n").indent().addSourceCode("ETLS_NEWVERS")
					.addSourceCode(" = ").addSourceCode(versionColumn.getColumnName(codeSegment)).addSourceCode(";\n\n").unIndent();
		}

		codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST").addSourceCode(" NE ").addSourceCode(digestValueName)
				.addSourceCode(" then\ndo;\n\n").indent();

		// Within a changed group only the last row gets the yes value and earlier rows the no
		// value; e.g. two source rows for one key give the first the no value and the second the
		// yes value.
		if (needsQuotes)
		{
		   codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		}
		else
		{
		   codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
		}
		codeSegment.addSourceCode(" then");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorYesValue() + ";");
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("else");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue() + ";");
		codeSegment.newLine(2);
		codeSegment.unIndent();

		// Save the load time column
		if (ldTimeName.length() > 0)
		{
		  // The same load time goes to the target column and to ETLS_LOADTIME, which the close
		  // table keeps for its update.
		  codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n")
		    .addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		    
		}
		
		// The close-out row is written before the key is replaced, so etls_close holds the old
		// key; NewMaxKey then advances through the changed-record expression and becomes the match
		// row's key. With etls_maxkey 500 and the default expression, the first change gets key
		// 501.
		codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n")
				.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(chgRcdExp).addSourceCode(";\n")
				.addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
		// DIGEST_VALUE takes the source digest so the match row carries the new digest.
		codeSegment.addCommentLine("Update the cross-reference variables to the new current values")
				.addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST")
				.addSourceCode(";\n");
		if (versionColumn != null)
		{
			genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
		}
		codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n");
		codeSegment.unIndent().addSourceCode("end;\n");
		// No type 2 change but differing type 1 digests: only the last row of the group goes to
		// etls_type1, keyed by the old key.
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
		   codeSegment.addSourceCode("else do;\n\n").indent().addCommentLine("Output to the type 1 work table");
		   codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode("DIGEST_VALUE_TYPE1")
			  .addSourceCode(" then\n").indent();
		   if (codeSegment.isQuoting())
			  codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		   else
			  codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
		   codeSegment.addSourceCode(" then\ndo;\n").indent();
		   // Add the load time column
		   if (ldTimeName.length() > 0)
		   {
			  codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n");
		   }
   		   codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n").unIndent().addSourceCode("end;\n\n").unIndent(2)
		     .addSourceCode("end; ").addCommentLine("End of no changes in type 2 columns").addSourceCode("\n");
		}
		codeSegment.unIndent().addSourceCode("end; ").addCommentLine("End of inSort and inXref").addSourceCode("\n\n");
		// Source-only keys get a key from the new-record expression; with a version column the
		// version starts at 0 on the first row of the group and is then incremented.
		codeSegment.addCommentLine("Process new records").addSourceCode("else if inSort and not inXref then \n").addSourceCode("do;\n\n").indent()
				.addSourceCode("NewMaxKey").addSourceCode(" = ")
				.addSourceCode(newRcdExp).addSourceCode(";\n").addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey")
				.addSourceCode(";\n\n");
		if (versionColumn != null)
		{
			if (codeSegment.isQuoting())
			   codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			else
			   codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			codeSegment.addSourceCode(" then \n").indent().addSourceCode("ETLS_NEWVERS").addSourceCode(" = 0;\n").unIndent();
			genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
		}

		if (codeSegment.isQuoting())
		   codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		else
		   codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
		codeSegment.addSourceCode(" then");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorYesValue() + ";");
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("else");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue() + ";");
		codeSegment.newLine(2);
		codeSegment.unIndent();
		
		// Add the load time column
		if (ldTimeName.length() > 0)
		{
		  codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		}

		codeSegment.addSourceCode("output ").addSourceCode("work.etls_newrcds").addSourceCode(";\n\n").unIndent()
				.addSourceCode("end;\n\n");
		// Optionally, keys present only in the xref are given the no value and written to
		// etls_close, so the target update closes them.
		if (isCloseRecsNotInSource())
		{
			codeSegment
					.addCommentLine("Close out any records that are in the xref table but not in the source.")
					.addSourceCode("else if inXref and not inSort then\n").indent()
					.addSourceCode("do;\n\n").indent();
			// Set the current indicator to the "no" value
			codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue() + ";");
			codeSegment.newLine(2);
			// Add the load time column
			if (ldTimeName.length() > 0)
			{
			  codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n")
				.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
			}
			codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n").unIndent()
					.addSourceCode("end;\n\n");
		}
		// proc sort with nodupkey on ETLS_KEY keeps one close row per old key; e.g. several
		// changed rows for one key give a single close-out.
		codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

		// Sort the output so that each record is unique and sorted by the xref key.
		codeSegment.addCommentLine("Sort the output from the data merge step").addSourceCode("proc sort data=").addSourceCode("work.etls_close")
				.addSourceCode(" nodupkey;\n").indent().addSourceCode("by ").addSourceCode("ETLS_KEY").addSourceCode(";\n").unIndent()
				.addSourceCode("run;\n").genRCSetCall("&syserr");
		
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			// Sort the output from type 1 so that each record is unique and sorted by the xref key.
			codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_type1")
				.addSourceCode(" nodupkey;\n").indent().addSourceCode("by ")
				.addSourceCode("ETLS_KEY").addSourceCode(";\n")
				.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
				
		}
		// Generate the steps that save the work tables to a permanent library
		genSaveWorkTableToPermanentLibref(m_mlType1Columns, codeSegment);

		// Row counts go into etls_updatecnt, etls_matchcnt, etls_newcnt and, with type 1 columns,
		// etls_type1cnt; genCurrIndUpdateTargetTable tests these before each SQL statement.
		codeSegment.addCommentLine("Save record counts into macros")
		  .genGetNumRows("work.etls_close", null, "etls_updatecnt", true).genRCSetCall("&syserr")
		  .genGetNumRows("work.etls_match", null, "etls_matchcnt", true).genRCSetCall("&syserr")
		  .genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true).genRCSetCall("&syserr");
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
		   codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true).genRCSetCall("&syserr");
		}

	}
	
	/**
	 * Updates the target table for the current indicator output format.
	 * 
	 * @param usePassThru If true, pass-thru is used in the generated code. If false, pass-thru is not used in the generated code. 
	 * @param useTempLibrary If true, the ETLS_UPLOAD libref is not used and a temporary library is created for the temporary upload tables. Otherwise, the ETLS_UPLOAD libref is used. 
	 * @param targetTable The target table for the SCD transform
	 * @param codeSegment The code segment to append the generated code to
	 * @throws RemoteException  A connection to the repository server could not be made.
	 * @throws MdException  A general metadata exception occurred..
	 * @throws CodegenException  A problem generating the code segment.
	 * @throws BadLibraryDefinitionException  The definition for the code generation library is incorrect.
	 * @throws BadServerDefinitionException  The server definition is incorrect.
	 */
	protected void genCurrIndUpdateTargetTable(boolean usePassThru, 
												boolean useTempLibrary,
												IPhysicalTable targetTable, 
												ICodeSegment codeSegment) 
												throws MdException, 
														RemoteException,
														CodegenException,
														BadLibraryDefinitionException,
														BadServerDefinitionException,
														ServerException
	{
		codeSegment.addSectionComment("Update the target table");
		
		// Quoting of work-table column names follows the code segment, independent of pass-thru.
		boolean needsQuotes = codeSegment.isQuoting();
		
		String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
		ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());		
		ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
		String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());
		IDBMSType targetTableDBMSType = targetTable.getDBMSType();
		
		// Needs both the current indicator column and the generated key; the branch in
		// getGeneratedCode runs only with current indicator tracking on.
		String currIndName = m_currentIndicatorColumn.getColumnName(codeSegment, usePassThru);
		String generatedKeyName = m_generatedKeyColumn.getColumnName(codeSegment, usePassThru);
		
		String ldTimeName = "";
		if (getLoadTimeColumn() != null)
			ldTimeName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);
			
		List delWorkTableList = new ArrayList();
		
		String engine = library.getEngine();
		
		// SAS targets, and SPDS targets with the DataStepModify technique, are updated in place by
		// a data step modify through genUpdateUsingModify; every other target gets PROC SQL
		// updates and inserts.
		if (targetTableDBMSType.getDBMSTypeName().equals("SAS") || 
				(targetTableDBMSType.getDBMSTypeName().equals("SAS SPDS") && 
					getSPDSUpdateTechnique().equals("DataStepModify")))
		{
			// Optional indexes on the temporary close and type 1 tables support the modify step.
			if (isIndexAddedToUpdateTempTable())
			{
				IWorkTable etlsCloseTable = createTempUpdateWorklTable("ETLS_CLOSE", new ArrayList(), true, false, new ArrayList());
				etlsCloseTable.getDBMSType().createIndexes2(codeSegment, etlsCloseTable, null, "");
				
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				{
					IWorkTable etlsType1Table = createTempUpdateWorklTable("ETLS_TYPE1", new ArrayList(), true, false, m_mlType1Columns);
					etlsType1Table.getDBMSType().createIndexes2(codeSegment, etlsType1Table, null, "");
				}
			}
			
			List keyColumns = new ArrayList();
			keyColumns.add(m_generatedKeyColumn);
			
			genUpdateUsingModify(keyColumns, 
									generatedKeyName,
									null,
									null,
									currIndName,
									ldTimeName,
									targetDSName,
									false,
									false,
									m_mlType1Columns,
									codeSegment,
									getCurrentIndicatorYesValue(),
									getCurrentIndicatorNoValue());
			
			delWorkTableList.add("work.etls_newrcds");
			delWorkTableList.add("work.etls_match");
			delWorkTableList.add("work.etls_close");
			
			if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				delWorkTableList.add("work.etls_type1");
			
			codeSegment.addCommentLine("Delete the work tables");
			codeSegment.addSourceCode("%if &etls_debug eq 0 %then\n");
			codeSegment.addSourceCode("%do;\n\n").indent();
			codeSegment.genTableDelete(delWorkTableList).unIndent();
			codeSegment.addSourceCode("%end;\n\n");
		}
		else 
		{	
			// Four separate work table names, one for each possible temporary upload table.
			String strWorkNew = codeSegment.getUniqueWorkTableName();
			String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
			String strWorkClose = codeSegment.getUniqueWorkTableName(60);
			String strWorkType1 = codeSegment.getUniqueWorkTableName(100);
			
			String delWorkNew = "";
			String delWorkMatch = "";
			String delWorkClose = "";
			String delWorkType1 = "";
			
			String dbmsCloseTblNameUnquoted = "";
			String dbmsMatchTblNameUnquoted = "";
			String dbmsNewRcdTblNameUnquoted = "";
			String dbmsType1TblNameUnique = "";
			
			String dbmsTempClose = "";
			String dbmsTempMatch = "";
			String dbmsTempNew = "";
			String dbmsTempType1 = "";
		
			ILibrary visualUploadLibrary = getUploadLibrary();
			ILibrary uploadLibrary = getRunTimeUploadLibrary(usePassThru, codeSegment, library);
			
			// Under pass-thru each work table is copied into the upload library as a DBMS table;
			// its name is kept unquoted, quoted for use in SQL, and quoted another way with a
			// libref for deletion, the libref being etlstmp when a temporary library stands in for
			// a missing upload library.
			if (usePassThru)
			{
				if (useTempLibrary)
					genDBMSTempTableLibname(targetTable, codeSegment);
				
				List keyColumns = new ArrayList();
				keyColumns.add(m_generatedKeyColumn);
				
				genDBMSTempCloseTable(strWorkClose, keyColumns, uploadLibrary, true, false, codeSegment);
				dbmsCloseTblNameUnquoted = strWorkClose;
				
				dbmsTempClose = dbmsCloseTblNameUnquoted;
				if (needsQuotes)
					dbmsTempClose = DBMSNamesUtil.getQuotedString(dbmsCloseTblNameUnquoted, true);
				
				strWorkClose = dbmsTempClose;
				
				String delTemp = dbmsCloseTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsCloseTblNameUnquoted, false);
				
				if (visualUploadLibrary == null && useTempLibrary)
					delWorkClose = "etlstmp." + delTemp;
				else
					delWorkClose = uploadLibrary.getLibref() + "." + delTemp; 
				
				genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
				dbmsMatchTblNameUnquoted = strWorkMatch;
				
				dbmsTempMatch = dbmsMatchTblNameUnquoted;
				if (needsQuotes)
					dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);
				
				strWorkMatch = dbmsTempMatch;
				
				delTemp = dbmsMatchTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
				
				if (visualUploadLibrary == null && useTempLibrary)
					delWorkMatch = "etlstmp." + delTemp;
				else
					delWorkMatch = uploadLibrary.getLibref() + "." + delTemp;
				
				genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
				dbmsNewRcdTblNameUnquoted = strWorkNew;
				
				dbmsTempNew = dbmsNewRcdTblNameUnquoted;
				if (needsQuotes)
					dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnquoted, true);
				
				strWorkNew = dbmsTempNew;
				
				delTemp = dbmsNewRcdTblNameUnquoted;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnquoted, false);
				
				if (visualUploadLibrary == null && useTempLibrary)
					delWorkNew = "etlstmp." + delTemp;
				else
					delWorkNew = uploadLibrary.getLibref() + "." + delTemp;
				
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				{
					genDBMSTempType1Table(strWorkType1, keyColumns, uploadLibrary, true, false, m_mlType1Columns, codeSegment);
					dbmsType1TblNameUnique = strWorkType1;
					
					dbmsTempType1 = dbmsType1TblNameUnique;
					if (needsQuotes)
						dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
					
					strWorkType1 = dbmsTempType1;
					
					delTemp = dbmsType1TblNameUnique;
					if (needsQuotes)
						delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
					
					if (visualUploadLibrary == null && useTempLibrary)
						delWorkType1 = "etlstmp." + delTemp;
					else
						delWorkType1 = uploadLibrary.getLibref() + "." + delTemp;
				}
			}
			else
			{
				// Without pass-thru the SQL reads the work tables written by the merge step
				// directly.
				strWorkClose = "work.etls_close";
				strWorkMatch = "work.etls_match";
				strWorkNew = "work.etls_newrcds";
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
					strWorkType1 = "work.etls_type1";
			}
						
			
			String tempGenKey = "";
			String tempLoadTime = "";
			
			// ETLS_KEY and ETLS_LOADTIME are quoted to match how the merge step named them when
			// quoting is on.
			if (needsQuotes)
			{
				tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
				tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", usePassThru);
			}
			else
			{
				tempGenKey = "ETLS_KEY";
				tempLoadTime = "ETLS_LOADTIME";
			}
			 
			
			// Start criteria for the where clause of the update
			StringBuffer sbWhereClause = new StringBuffer();
			
			// Join condition between a work table row and a target row: the work table's old key
			// equals the target's generated key.
			String colName2 = tempGenKey; 
			sbWhereClause.append( colName2 ).append(" = ").append(generatedKeyName);		
			// End criteria for the where clause of the update		
			
			if (usePassThru)
			{
				codeSegment.addCommentLine("Update the target table using SQL pass-thru");
				
				// Under pass-thru the names are resolved again for the target DBMS type and
				// temporary library setting.
				strWorkNew = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsNewRcdTblNameUnquoted);
				strWorkMatch = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsMatchTblNameUnquoted);
				strWorkClose = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsCloseTblNameUnquoted);
				strWorkType1 = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsType1TblNameUnique);
			}
			else
				codeSegment.addCommentLine("Update the target table");
			
			if (needsQuotes && usePassThru)
			{
				strWorkNew = DBMSNamesUtil.getQuotedString(strWorkNew, true);
				strWorkMatch = DBMSNamesUtil.getQuotedString(strWorkMatch, true);
				strWorkClose = DBMSNamesUtil.getQuotedString(strWorkClose, true);
				strWorkType1 = DBMSNamesUtil.getQuotedString(strWorkType1, true);
			}
			
			
			codeSegment.addSourceCode("proc sql ");
			codeSegment.addSourceCode(getSQLOptions());
			codeSegment.addSourceCode(";\n").indent();
			
			codeSegment.addCommentLine("Close out existing records");
			
			String uploadSchema = "";
			
			if ( usePassThru )
			{
				//libref of upload library and connect	
				IDBMSType targetTableType = targetTableDBMSType;
				
				codeSegment.addSourceCode("connect to "+uploadLibrary.getEngine()+"\n");
				codeSegment.addSourceCode("( \n").indent();
				codeSegment.addSourceCode(uploadLibrary.getConnectionOptions());
				codeSegment.unIndent().addSourceCode("); \n");
				
				// For ODBCSQLSVRType and ODBCSQLSVRPCType targets an explicit begin transaction is
				// sent; the matching commit is issued explicitly near the end.
				if (targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType)
					codeSegment.newLine().addSourceCode("execute (begin transaction) by ODBC;").newLine(2);
				
				//Execute begin
				codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();
				targetTableType.genExecuteBegin(codeSegment, targetTable, "");
				
				// A schema prefix is used only with an upload library configured on the step: its
				// libref for SPDS targets, otherwise its database schema name.
				if (visualUploadLibrary != null)
				{
					if (targetTable.getDBMSType().getDBMSTypeName().equals("SAS SPDS"))
						uploadSchema = uploadLibrary.getLibref();
					else
						uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
				}
			}
			else
				codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();

			codeSegment.indent().addSourceCode("update ").addSourceCode(targetDSName);

			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");

			codeSegment.addSourceCode("\n").indent();

			// Teradata pass-thru names the update source in a from clause
			if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
			{
				codeSegment.addSourceCode("from ");
				if ( usePassThru && visualUploadLibrary != null )
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");

				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
			}

			// Closing an existing record only sets its current indicator to the no value.
			codeSegment.addSourceCode("set ");
			codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue());
			
			codeSegment.newLine();
			
			codeSegment.addSourceCode("where ");
			
			StringBuffer sbKeySelectClause = new StringBuffer();
			// Outside the TERADATA pass-thru form the where clause is key = (select ETLS_KEY from
			// close table where ETLS_KEY = key), which yields the key itself for rows being
			// closed; e.g. target key 501 is closed when etls_close holds ETLS_KEY 501.
			if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
			{
				codeSegment.addSourceCode(sbWhereClause).addSourceCode(" \n").unIndent().unIndent();
			}
			else
			{				
				sbKeySelectClause.append(generatedKeyName).append(" = (\n").append(codeSegment.getIndentString());

				sbKeySelectClause.append("select ").append(tempGenKey).append("\n").
						append(codeSegment.getIndentString()).append(codeSegment.getIndentString()).append("from ");

				if (usePassThru && visualUploadLibrary != null)
					sbKeySelectClause.append(uploadSchema).append(".");
				else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
					sbKeySelectClause.append("SESSION.");

				sbKeySelectClause.append(strWorkClose).append("\n").append(codeSegment.getIndentString()).
						append(codeSegment.getIndentString());

				sbKeySelectClause.append("where ").append(sbWhereClause.toString());
				sbKeySelectClause.append(" )\n");

				codeSegment.addSourceCode(sbKeySelectClause).unIndent();
			}
			
			if ( usePassThru )
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else
			{
				codeSegment.addSourceCode(";\n");			
				codeSegment.unIndent().genRCSetCall("&sqlrc");
			}
			
			// Add the load time update to the proc
			if (ldTimeName.length() > 0)
			{
				// The load time comes from the close table's ETLS_LOADTIME for the same key;
				// outside the TERADATA form the outer where reuses the key subquery, so only
				// closed rows change.
				codeSegment.addCommentLine("Update the load time column");
				
				if ( usePassThru )
					targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
								
				codeSegment.addSourceCode("update ").addSourceCode(targetDSName);

				if (sTargetOptions.length() > 0 && !usePassThru)
					codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");

				codeSegment.addSourceCode("\n").indent();
				
				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
				{
					codeSegment.addSourceCode("from ");
					if ( usePassThru && visualUploadLibrary != null )
						codeSegment.addSourceCode(uploadSchema).addSourceCode(".");

					codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
				}

				codeSegment.addSourceCode("set ").addSourceCode(ldTimeName);
				
				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					codeSegment.addSourceCode(" = \n");
				else
					codeSegment.addSourceCode(" = (\n");

				codeSegment.indent();

				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					codeSegment.addSourceCode(tempLoadTime).addSourceCode("\n");
				else
				{
					codeSegment.addSourceCode("select ").addSourceCode(tempLoadTime).addSourceCode("\n").indent().
							addSourceCode("from ");			

					if ( usePassThru && visualUploadLibrary != null )
						codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
					else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
						codeSegment.addSourceCode("SESSION.");

					codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
				}

				codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
				
				if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					codeSegment.addSourceCode(" \n").unIndent().unIndent();
				else
					codeSegment.addSourceCode(" )\n").unIndent().unIndent().addSourceCode( "where ").addSourceCode(sbKeySelectClause ).unIndent();

				if ( usePassThru )
					targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				else
				{
					codeSegment.addSourceCode(";\n\n");
					codeSegment.genRCSetCall("&sqlrc");
				}
			}
			codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent();
			codeSegment.genPercentPutStatement("No target table update records were found. The target table was not modified.");
			codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
			
			// One update statement per type 1 column, each with its own execute block under
			// pass-thru; the exists clause restricts it to keys present in the type 1 table.
			if ( m_mlType1Columns != null && m_mlType1Columns.size() > 0 )
			{
				codeSegment.addCommentLine("Update the the type 1 column");
				codeSegment.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();
				
				for (int index = 0; index < m_mlType1Columns.size(); index++)
				{
					IColumn column = (IColumn)m_mlType1Columns.get(index);
					
					String sColumnName = "";
					if ( usePassThru )
					{
						targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
						sColumnName = column.getColumnName(needsQuotes, true);
					}
					else
						sColumnName = column.getColumnName(codeSegment);
					
					codeSegment.addSourceCode("update ").addSourceCode(targetDSName);

					if (sTargetOptions.length() > 0 && !usePassThru)
						codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");

					codeSegment.addSourceCode("\n").indent();

					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
					{
						codeSegment.addSourceCode("from ");
						if ( usePassThru && visualUploadLibrary != null )
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");

						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
					}

					codeSegment.addSourceCode("set ").addSourceCode(sColumnName);

					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
						codeSegment.addSourceCode(" = \n");
					else
						codeSegment.addSourceCode(" = (\n");

					codeSegment.indent();

					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
						codeSegment.addSourceCode(strWorkType1).addSourceCode(".").addSourceCode(sColumnName).addSourceCode("\n");
					else
					{
						codeSegment.addSourceCode("select ").addSourceCode(sColumnName).addSourceCode("\n").indent();

						codeSegment.addSourceCode("from ");			

						if ( usePassThru && visualUploadLibrary != null )
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
						else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
							codeSegment.addSourceCode("SESSION.");

						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
					}

					codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
					
					if ( usePassThru && engine.equalsIgnoreCase("TERADATA") )
						codeSegment.addSourceCode(" \n").unIndent().unIndent();
					else
					{
						codeSegment.addSourceCode(" )\n").unIndent().unIndent();
						codeSegment.addSourceCode("where exists ( select * \n").indent().indent().addSourceCode("from ");
												
						if ( usePassThru && visualUploadLibrary != null )	
							codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
						else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
							codeSegment.addSourceCode("SESSION.");

						codeSegment.addSourceCode(strWorkType1).addSourceCode("\n").
								addSourceCode("where ").addSourceCode(sbWhereClause).addSourceCode(")").unIndent().unIndent();
					}
						
					if ( usePassThru )
						targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
					else
					{
						codeSegment.addSourceCode(";\n\n");
						codeSegment.genRCSetCall("&sqlrc");
						
					}
				}
				
				codeSegment.unIndent().unIndent().unIndent().addSourceCode("%end;\n%else %do;\n\n").indent();
				codeSegment.genPercentPutStatement("No target table type1 records were found. The target table was not modified.");
				codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n");
			}
			
			// Column lists cover the whole target table, so the match and new work tables must
			// carry every target column.
			String selectList = codeSegment.makeColumnList(targetTable, true, "   ", usePassThru, ",", "", needsQuotes, "");
			String colList = codeSegment.makeColumnList(targetTable, false, "", usePassThru, ",", "", needsQuotes, "");
			
			// Changed records are inserted as new rows under their new keys; the closed old rows
			// stay in the target.
			codeSegment.addCommentLine("Insert the new matching records");
			codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
			
			if ( usePassThru )
				targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			
			codeSegment.addSourceCode("insert into ").addSourceCode(targetDSName).addSourceCode("\n").indent();

			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("(").addSourceCode(sTargetOptions).addSourceCode(")\n");	

			codeSegment.addSourceCode("( ");

			codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

			codeSegment.addSourceCode("Select ").addSourceCode(selectList).addSourceCode("\n").indent();

			codeSegment.addSourceCode("from ");

			if ( usePassThru && visualUploadLibrary != null )
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
				codeSegment.addSourceCode("SESSION.");

			codeSegment.addSourceCode(strWorkMatch).unIndent();		

			if ( usePassThru )
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else 
			{
				codeSegment.addSourceCode(";\n\n");	
				codeSegment.genRCSetCall("&sqlrc");
			}

			codeSegment.unIndent().addSourceCode("%end;\n\n");
			
			
			codeSegment.addCommentLine("Insert the new dimension records");
			codeSegment.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n").indent();
			
			
			if ( usePassThru )
				targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			
			
			codeSegment.addSourceCode("insert into ").addSourceCode(targetDSName).addSourceCode("\n").indent();

			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("(").addSourceCode(sTargetOptions).addSourceCode(")\n");

			codeSegment.addSourceCode("( ");

			codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

			codeSegment.addSourceCode("select ").addSourceCode(selectList).addSourceCode("\n").indent();

			codeSegment.addSourceCode("from ");

			if ( usePassThru && visualUploadLibrary != null )
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if ( usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType )
				codeSegment.addSourceCode("SESSION.");

			codeSegment.addSourceCode(strWorkNew).unIndent();

			if ( usePassThru )
				targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else 
			{
				codeSegment.addSourceCode(";\n\n");
				codeSegment.genRCSetCall("&sqlrc");
			}

			codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent();
			codeSegment.genPercentPutStatement("No new dimensions were found. The target table was not modified.");				
			codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
			
			// Pass-thru statements are committed and the connection dropped before the SQL
			// procedure ends.
			if ( usePassThru )
			{				
				if ( targetTableDBMSType instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType )
					targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, "execute (commit) by ODBC;");
				else
					targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, "");				
				
				codeSegment.newLine();
				targetTableDBMSType.genDisconnect(codeSegment, targetTable);
			}
			
			codeSegment.unIndent().addSourceCode("quit;\n\n");		
			
			// Under pass-thru the uploaded DBMS tables are deleted unconditionally, and a
			// temporary etlstmp library is cleared.
			if ( usePassThru )
			{	
				delWorkTableList.add(delWorkNew);
				delWorkTableList.add(delWorkMatch);
				delWorkTableList.add(delWorkClose);
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
					delWorkTableList.add(delWorkType1);
				
				codeSegment.addCommentLine("Delete the work tables");
				codeSegment.genTableDelete(delWorkTableList);
				
				if (visualUploadLibrary == null && useTempLibrary)
					codeSegment.addCommentLine("Clear the temporary upload library").addSourceCode("libname ").addSourceCode("etlstmp").addSourceCode(" clear;\n\n");
			}
			
			// The work tables from the merge step are deleted only when etls_debug is 0, with or
			// without pass-thru.
			delWorkTableList.clear();
			delWorkTableList.add("work.etls_newrcds");
			delWorkTableList.add("work.etls_match");
			delWorkTableList.add("work.etls_close");
			if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
				delWorkTableList.add("work.etls_type1");
			
			codeSegment.addCommentLine("Delete the work tables");
			codeSegment.addSourceCode("%if &etls_debug eq 0 %then\n");
			codeSegment.addSourceCode("%do;\n\n").indent();
			codeSegment.genTableDelete(delWorkTableList).unIndent();
			codeSegment.addSourceCode("%end;\n\n");
		}
	}
	
	
		
	/**
	 * Version-number counterpart of genCurrIndDataMergeStep: merges source and xref by business
	 * key, writes changed rows to etls_match with a new key and an incremented version, new keys
	 * to etls_newrcds with versions counted from 0, and type 1 changes to etls_type1; no close-out
	 * table is produced.
	 */
	protected void genVersNumDataMergeStep(List busKeyColumns, IColumn versionColumn, 
	                                           IColumn ldTimeColumn, IColumn generatedKeyColumn, 
	                                           String chgRcdExp, String newRcdExp, boolean needsQuotes, 
	                                           String sourceDSName, String xrefDSName, String saveToLibRef,
	                                           ICodeSegment codeSegment) throws MdException, java.rmi.RemoteException
	{
		IColumn lastBusKeyColumn = (IColumn)busKeyColumns.get(busKeyColumns.size() - 1);
		String  lastBusKey       = lastBusKeyColumn.getColumnName(codeSegment);
		
		String strBusKeyColumns = codeSegment.makeColumnList(busKeyColumns, " ", needsQuotes);
		
		String ldTimeName = "";	
		if(ldTimeColumn != null) {
			ldTimeName = ldTimeColumn.getColumnName(codeSegment);	
		}
		
		String generatedKeyName = generatedKeyColumn.getColumnName(codeSegment);
		
		StringBuffer digestValueName = new StringBuffer();
		if (needsQuotes) {
			digestValueName.append("\"").append("DIGEST_VALUE").append("\"n");
		} else {
			digestValueName.append("DIGEST_VALUE");
		}

		// Columns dropped from the match and new record output tables
		List dropList = new ArrayList();
		// ETLS_NEWVERS is always dropped and retained here, since version tracking is the method
		// this step serves.
		dropList.add("ETLS_STGDIGEST");
		dropList.add("DIGEST_VALUE");
		dropList.add("NewMaxKey");
		dropList.add("ETLS_NEWVERS");
		
		
		StringBuffer retainClause = new StringBuffer();
		retainClause.append("NewMaxKey").append(" &").append("etls_maxkey").append(" ").append("ETLS_NEWVERS");


		List lKeepType1 = new ArrayList();
		lKeepType1.add( "ETLS_KEY" );
		// With type 1 columns, ETLS_KEY and both type 1 digests are also dropped from the main
		// outputs, and only then is the xref key renamed ETLS_KEY in the merge.
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) { 
			lKeepType1.addAll(m_mlType1Columns);
			dropList.add("ETLS_KEY");
			dropList.add("ETLS_TYPE1DIGEST");
			dropList.add("DIGEST_VALUE_TYPE1");
		}
		// ETLS_LOADTIME is kept only in the type 1 output, so it is created only when both a load
		// time column and type 1 columns exist.
		if (getLoadTimeColumn() != null && m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			lKeepType1.add("ETLS_LOADTIME");
			dropList.add("ETLS_LOADTIME");
		}
		
		String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());

		String dropClause = codeSegment.makeColumnList(dropList, "            ", needsQuotes);		

		codeSegment.addCommentLine("Data merge the cross-reference and source tables")
			.addSourceCode("data ")
			.addSourceCode("work.etls_newrcds")
			.addSourceCode(" (drop = ")
			.addSourceCode(dropClause)
			.addSourceCode(")\n");
		
		codeSegment.indent().addSourceCode("work.etls_match")
			.addSourceCode(" (drop = ")
			.addSourceCode(dropClause)
			.addSourceCode(")\n");			

		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.addSourceCode("work.etls_type1").addSourceCode("\n")
						.indent()
						.addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n")
						.unIndent();
		}
		codeSegment.addSourceCode(";\n")
			.addSourceCode("retain ").addSourceCode(retainClause).addSourceCode(";\n\n");

		
		codeSegment.addSourceCode("merge ").addSourceCode(sourceDSName).addSourceCode("(in=inSort ")
			.addSourceCode("rename=(").addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST");
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			//rename so that it doesn't conflict with the type 1 digest value from the cross-reference
			codeSegment.addSourceCode(" ").addSourceCode("DIGEST_VALUE_TYPE1").addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");
		} 
		codeSegment.addSourceCode("))\n")
			.indent()
			.addSourceCode(xrefDSName).addSourceCode(" (in=inXref ");
		
		//rename the generated key column in the cross-reference to ETLS_KEY
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.addSourceCode("rename=(").addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(")\n");
		}
		codeSegment.addSourceCode(");\n")
			.unIndent()
			.addSourceCode("by " + strBusKeyColumns + ";\n\n"); 

		

		String ldTimeFormat = "";
		String ldTimeInformat = "";
		
		//Load time format and informat, defaulting to datetime20.
		if (ldTimeColumn != null) {
			ldTimeFormat = ldTimeColumn.getFormat();
			if (ldTimeFormat.length() < 1) {
				ldTimeFormat = "datetime20.";
			}
			
			ldTimeInformat = ldTimeColumn.getInformat();
			if (ldTimeInformat.length() < 1) {
				ldTimeInformat = "datetime20.";
			}
		}

		codeSegment.addCommentLine("Process changes made to existing records")
			.addSourceCode("if inSort and inXref then\n")
			.addSourceCode("do;\n\n")
			.indent();

		// The stored version seeds ETLS_NEWVERS on the first row of each business key group before
		// any increment.
		if (versionColumn != null) {
			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n"); 
			} else {
				codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			}
			codeSegment.addSourceCode(" then\n")
					.indent()
					.addSourceCode("ETLS_NEWVERS")
					.addSourceCode(" = ")
					.addSourceCode(versionColumn.getColumnName(codeSegment))
					.addSourceCode(";\n\n")
					.unIndent();

		}

		codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST")
			.addSourceCode(" NE ").addSourceCode(digestValueName)
			.addSourceCode(" then\ndo;\n\n")
			.indent();
		
		// A changed row gets the current load time and a new key from the changed-record
		// expression before it is written to etls_match.
		if (ldTimeName.length() > 0) {			

			codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		}
		
		codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(chgRcdExp).addSourceCode(";\n")
			.addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n")
			.addCommentLine("Overwrite the values to compare new records with from cross-reference ")
			.addCommentLine("variable values to the new current values from source")
			.addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST")
			.addSourceCode(";\n");

		if (versionColumn != null) {	
			genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);			
		}

		codeSegment.addSourceCode("output ")
				.addSourceCode("work.etls_match").addSourceCode(";\n\n");

		codeSegment.unIndent()
			.addSourceCode("end;\n\n");


		
		// If there was no change in the digest value (above) then it wouldn't have executed the do loop above.
		// Instead, output to the type 1 changes table if there was a change in the type 1 columns.
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			// No type 2 change but differing type 1 digests: the last row of the group goes to
			// etls_type1 under the old key.
			codeSegment.addSourceCode("else do;\n\n")
						.indent()
						.addCommentLine("Output to the type 1 work table if there are type 1 column changes")
						.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST")
								.addSourceCode(" NE ")
								.addSourceCode("DIGEST_VALUE_TYPE1")
								.addSourceCode(" then\n")
								.indent();
			
			if( codeSegment.isQuoting() ) {
				codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n"); 
			} else {
				codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
			}
			codeSegment.addSourceCode(" then\ndo;\n")
						.indent();

			if (ldTimeName.length() > 0) {			
				codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n");
			}
								
			codeSegment.addSourceCode("output ")
						.addSourceCode("work.etls_type1").addSourceCode(";\n")
						.unIndent()
						.addSourceCode("end;\n\n")
						.unIndent(2)
						.addSourceCode("end; ")
						.addCommentLine("End of no changes in type 2 columns")
						.addSourceCode("\n");
		}
	
		
		codeSegment.unIndent()
			.addSourceCode("end;").addCommentLine("End of inSort and inXref").addSourceCode("\n\n");			
			
		// New keys get a key from the new-record expression, a version reset to 0 on the first row
		// of the group, and an increment read from getVersionColumn rather than the versionColumn
		// parameter.
		codeSegment.addCommentLine("Process new records")
			.addSourceCode("else if inSort and not inXref then \n")
			.addSourceCode("do;\n\n")
			.indent()			
			.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(newRcdExp).addSourceCode(";\n")
			.addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");

		if (codeSegment.isQuoting()) {
			codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		} else {
			codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
		}
		
		codeSegment.addSourceCode(" then \n")
			.indent()
			.addSourceCode("ETLS_NEWVERS")
			.addSourceCode(" = 0;\n")
			.unIndent();
		
		

		IColumn versColumn = getVersionColumn();
		genVersionIncrement(versColumn, lastBusKeyColumn, lastBusKey, codeSegment);
		
		if (ldTimeName.length() > 0) {			
			codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		}
	
		codeSegment.addSourceCode("output ")
					.addSourceCode("work.etls_newrcds").addSourceCode(";\n\n")
					.unIndent()
					.addSourceCode("end;\n\n")
					.unIndent()
					.addSourceCode("run;\n\n")
					.genRCSetCall("&syserr");
		
		 

		
		// One type 1 row per old key remains after nodupkey.
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.addCommentLine("Sort the output from the data merge step")
						.addSourceCode("proc sort data=").addSourceCode("work.etls_type1").addSourceCode(" nodupkey;\n")
						.indent()
						.addSourceCode("by ").addSourceCode("ETLS_KEY").addSourceCode(";\n")
						.unIndent()
						.addSourceCode("run;\n")
						.genRCSetCall("&syserr");
		}

		// The same save helper as in the current indicator step, with an extra true argument.
		genSaveWorkTableToPermanentLibref(m_mlType1Columns, codeSegment, true);
		
		// Only the match, new and type 1 counts are stored; the update step guards its statements
		// with these macro variables.
		codeSegment.addCommentLine("Save record counts into macros")
					.genGetNumRows("work.etls_match", null, "etls_matchcnt", true)
					.genRCSetCall("&syserr")
					.genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true)
					.genRCSetCall("&syserr");

		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true)
					.genRCSetCall("&syserr");
		}
						
	}
	/*
 * Transform model for a slowly changing dimension type 2. Generates the
 * target table update code and removes unused mappings during cleanup.
 */
	
	
	/**
	 * Generates the code to update the target table from the work tables for
	 * a slowly changing dimension type 2.
	 * 
	 * <b>Throws:</b> MdException
	 * <br/><b>Throws:</b> RemoteException
	 * <br/><b>Throws:</b> BadServerDefinitionException
	 * <br/><b>Throws:</b> CodegenException
	 * <br/><b>Throws:</b> ServerException
	 * <br/><b>Throws:</b> BadLibraryDefinitionException
	 * @param usePassThru
	 * @param useTempLibrary
	 * @param targetTable
	 * @param codeSegment
	 */
	protected void genVersNumUpdateTargetTable(boolean usePassThru, boolean useTempLibrary, IPhysicalTable targetTable, ICodeSegment codeSegment) 
		throws MdException, RemoteException, BadServerDefinitionException, CodegenException, ServerException, BadLibraryDefinitionException {

			// Version-number target update. In the SQL path changed versions and new keys are both
			// inserted as new rows, and existing rows change only through the type 1 column
			// updates.
			codeSegment.addSectionComment("Start of target table update");

			boolean needsQuotes = codeSegment.isQuoting();
			// get the full name of the dimension table
			String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
			
			ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
						
			IDBMSType targetTableDBMSType = targetTable.getDBMSType();

			ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false); 
			String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());
			
			// get the load time name
			String ldTimeName = "";
			if (getLoadTimeColumn() != null) {
				ldTimeName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);				
			}
			
			List delWorkTableList = new ArrayList();
			String engine = library.getEngine();
			// SAS targets, and SPDS targets with DataStepModify, use genUpdateUsingModify with the
			// generated key and no current indicator.
			if (targetTableDBMSType.getDBMSTypeName().equals("SAS") || (targetTableDBMSType.getDBMSTypeName().equals("SAS SPDS") && getSPDSUpdateTechnique().equals("DataStepModify"))) {
				List keyColumns = new ArrayList();
				keyColumns.add(m_generatedKeyColumn);
				String genKeyName =m_generatedKeyColumn.getColumnName(codeSegment);
				genUpdateUsingModify(keyColumns, genKeyName, null, null, null, ldTimeName, targetDSName, false,  true, m_mlType1Columns, codeSegment, getCurrentIndicatorYesValue(),getCurrentIndicatorNoValue());
				
				delWorkTableList.add("work.etls_newrcds");
				delWorkTableList.add("work.etls_match");
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					delWorkTableList.add("work.etls_type1");
				}
		
				codeSegment.addCommentLine("Delete the work tables")
						.addSourceCode("%if &etls_debug eq 0 %then\n")
						.addSourceCode("%do;\n\n")
						.indent()
						.genTableDelete(delWorkTableList).unIndent()
						.addSourceCode("%end;\n\n");
			} else {
				//
				// Work table names for when not updating with a data step.
				//
				String strWorkNew = codeSegment.getUniqueWorkTableName();
				String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
				String strWorkType1 = codeSegment.getUniqueWorkTableName(100);
				String delWorkNew = "";	//used for removing the unique work tables
				String delWorkMatch = "";
				String delWorkType1 = "";
				String dbmsMatchTblNameUnquoted = "";
				String dbmstNewRcdTblNameUnquoted = "";
				String dbmsType1TblNameUnique = "";

				ILibrary visualUploadLibrary  = getUploadLibrary();

				// get the upload library based on step definition
				ILibrary uploadLibrary =null;
				uploadLibrary = getRunTimeUploadLibrary(usePassThru,codeSegment,library);

				// Unlike the current indicator method, the upload library's access path is
				// generated here when no temporary library is used.
				if (usePassThru) {
					//pass through version
					if (useTempLibrary(codeSegment)){
						genDBMSTempTableLibname(targetTable, codeSegment);
					} else {
						uploadLibrary.genAccessPath(codeSegment);
					}
					//first build the matching records based on new or changed
					genDBMSTempMatchOrNewRecordsTable(strWorkMatch,true,uploadLibrary, codeSegment);
					dbmsMatchTblNameUnquoted = strWorkMatch;
					String dbmsTempMatch= dbmsMatchTblNameUnquoted;
					if (needsQuotes) {
						dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);
					}
					strWorkMatch = dbmsTempMatch;
					String delTemp = dbmsMatchTblNameUnquoted;
					if (needsQuotes){
						delTemp=DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
					}
				
					if (visualUploadLibrary==null&&useTempLibrary){
						//If running temp upload lib then we will read the work table from the etlstmp library
						delWorkMatch="etlstmp."+delTemp;
					}
				 	else{
						delWorkMatch = uploadLibrary.getLibref()+"."+delTemp;
				 	}
					//now build the new records
					genDBMSTempMatchOrNewRecordsTable(strWorkNew,false,uploadLibrary, codeSegment);
					dbmstNewRcdTblNameUnquoted = strWorkNew;
					String dbmsTempNew= dbmstNewRcdTblNameUnquoted;
					if (needsQuotes) {
						dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmstNewRcdTblNameUnquoted, true);
					}
					strWorkNew = dbmsTempNew;
					delTemp = dbmstNewRcdTblNameUnquoted;
					if (needsQuotes){
						delTemp=DBMSNamesUtil.getQuotedString(dbmstNewRcdTblNameUnquoted, false);
					}
					if (visualUploadLibrary==null&&useTempLibrary){
						//If running temp upload lib then we will read the work table from the etlstmp library
						delWorkNew="etlstmp."+delTemp;
					}
					else{
						delWorkNew = uploadLibrary.getLibref()+"."+delTemp;
				 	}
	
					if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
						List keyColumns = new ArrayList();
						keyColumns.add(m_generatedKeyColumn);
						genDBMSTempType1Table(strWorkType1, keyColumns, uploadLibrary, true,false,m_mlType1Columns, codeSegment);
						dbmsType1TblNameUnique = strWorkType1;
						String dbmsTempType1= dbmsType1TblNameUnique;
						if (needsQuotes) {
							dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
						}
						strWorkType1 = dbmsTempType1;
						delTemp = dbmsType1TblNameUnique;
						if (needsQuotes){
							delTemp=DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
						}
						if (visualUploadLibrary==null&&useTempLibrary){
							//If running temp upload lib then we will read the work table from the etlstmp library
							delWorkType1="etlstmp."+delTemp;
						}
						else{
							delWorkType1 = uploadLibrary.getLibref()+"."+delTemp;
					 	}
					}

					
				}else{
					//not a pass through version
					strWorkMatch="work.etls_match";
					strWorkNew ="work.etls_newrcds";
					if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
						strWorkType1 ="work.etls_type1";
					}
				}

				if (usePassThru) {
					codeSegment.addCommentLine("Update the target table using SQL pass-thru");
					strWorkNew = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmstNewRcdTblNameUnquoted);
					strWorkMatch = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsMatchTblNameUnquoted);
					strWorkType1 = getTempTableName(usePassThru, useTempLibrary, targetTableDBMSType, dbmsType1TblNameUnique);
				} else {
					//comment that non pass thru
					codeSegment.addCommentLine("Update the target table");
				}
				if (needsQuotes && usePassThru) {
					strWorkNew = DBMSNamesUtil.getQuotedString(strWorkNew, true);
					strWorkMatch = DBMSNamesUtil.getQuotedString(strWorkMatch, true);
					strWorkType1 = DBMSNamesUtil.getQuotedString(strWorkType1, true);
				}
	

				codeSegment.addSourceCode("proc sql ")
					.addSourceCode(getSQLOptions())
					.addSourceCode(";\n")
					.indent();
					
				String uploadSchema = "";
	
				if (usePassThru) {
					if (visualUploadLibrary != null) {
						if (targetTable.getDBMSType().getDBMSTypeName().equals("SAS SPDS")) {
							uploadSchema = uploadLibrary.getLibref();
						} else {
							uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
						}
					}
					codeSegment
						.addSourceCode("connect to ")
						.addSourceCode(uploadLibrary.getEngine())
						.addSourceCode("\n").addSourceCode("( \n")
						.indent();
					codeSegment.addSourceCode(uploadLibrary.getConnectionOptions());
					codeSegment.unIndent().addSourceCode("); \n");

					if (targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
						codeSegment.newLine().addSourceCode("execute (begin transaction) by ODBC;").newLine(2);				
					}
					
					// The insert of changed records runs only when etls_matchcnt is above zero.
					codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
					
					targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
				} else {
					codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
				}

				// get the column list
				String selectList = codeSegment.makeColumnList(targetTable, true, "   ", usePassThru, ",", "",
						needsQuotes, "");
				String colList = codeSegment.makeColumnList(targetTable, false, "", usePassThru, ",", "", needsQuotes,
						"");

				//
				// Create the Insert query for the new records
				//
				codeSegment.addCommentLine("Insert the new matching records")
						.addSourceCode("insert into ").addSourceCode(targetDSName)
						.addSourceCode("\n").indent();
				
				if (sTargetOptions.length() > 0 && !usePassThru) {
				    codeSegment.addSourceCode("(").addSourceCode(sTargetOptions).addSourceCode(")\n");
				}

				codeSegment.addSourceCode("( ").addSourceCode(colList).addSourceCode(" )\n\n")
						.addSourceCode("Select ").addSourceCode(selectList)
						.addSourceCode("\n").indent()
						.addSourceCode("from ");
	
				//if user chooses pass thru from a different schema than the main table then
				//append the schema here.
				if (usePassThru && visualUploadLibrary != null) {
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				}else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
					codeSegment.addSourceCode("SESSION.");
				}
				
				codeSegment.addSourceCode(strWorkMatch)
						.unIndent(2);

				
				if (usePassThru) {
					targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				} else {
					codeSegment.addSourceCode(";\n\n");
					codeSegment.genRCSetCall("&sqlrc");
				}
				
				// Message written when there were no changed records to insert.
				codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent()
						.genPercentPutStatement("=No new dimensions were found. The target table was not modified.")
						.unIndent().addSourceCode("%end;\n\n");
	
				//
				// Create the Insert query for the new dimension members records
				//
				codeSegment.addCommentLine("Insert the new dimension records")
						.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n")
						.indent();
				
				if (usePassThru) {
					 targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
				}
					 
				codeSegment.addSourceCode("insert into ").addSourceCode(targetDSName)
						.addSourceCode("\n").indent();
					
				if (sTargetOptions.length() > 0 && !usePassThru) {
				    codeSegment.addSourceCode("(").addSourceCode(sTargetOptions).addSourceCode(")\n");
				}
					
				codeSegment.addSourceCode("( ").addSourceCode(colList).addSourceCode(" )\n\n")
						.addSourceCode("select ").addSourceCode(selectList)
						.addSourceCode("\n").indent()
						.addSourceCode("from ");
				
				//if user chooses pass thru from a different schema than the main table then
				//append the schema here.
				if (usePassThru && visualUploadLibrary != null) {
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				} else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
					codeSegment.addSourceCode("SESSION.");
				}
	
				codeSegment.addSourceCode(strWorkNew).unIndent(2);
				
				if (usePassThru) {
					targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				} else {
					codeSegment.addSourceCode(";\n\n");
					codeSegment.genRCSetCall("&sqlrc");
				}
	
				codeSegment.unIndent().addSourceCode("%end;\n%else %do;\n\n").indent()
						.genPercentPutStatement("No new dimensions were found. The target table was not modified.")
						.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
	
				//
				// Update the type one columns in the query for the work table records
				//
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					codeSegment.addCommentLine("Update the the type 1 column")
							.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n")
							.indent();
	
					// One update statement per type 1 column, limited by an exists subquery to
					// keys present in the type 1 table.
					for (int index = 0; index < m_mlType1Columns.size(); index++) {
	
						IColumn column = (IColumn) m_mlType1Columns.get(index);
		
						String sColumnName = "";
	
						if (usePassThru) {
							targetTableDBMSType.genExecuteBegin(codeSegment, targetTable, "");
							sColumnName = column.getColumnName(needsQuotes,true);
						} else {
							sColumnName = column.getColumnName(codeSegment);
						}
	
						String tempGenKey = "";
						if (needsQuotes) {
							tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
						}else{
							tempGenKey ="ETLS_KEY";
						}
						String generatedKeyName = m_generatedKeyColumn.getColumnName(codeSegment,usePassThru);
						
						StringBuffer sbWhereClause = new StringBuffer();
						sbWhereClause.append(tempGenKey).append(" = ").append(
								generatedKeyName );
		
						codeSegment.addSourceCode("update ").addSourceCode(targetDSName);
						if (sTargetOptions.length() > 0 && !usePassThru) {
						    codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
						}
						codeSegment.addSourceCode("\n").indent();
		
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode("from ");
							
							// if we're using a visual upload library, 
							// get its database schema and prepend it
							if (usePassThru && visualUploadLibrary != null) {
								codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
							}
							
							codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
						}
		
						codeSegment.addSourceCode("set ").addSourceCode(sColumnName);
		
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode(" = \n");						
						} else {
							codeSegment.addSourceCode(" = (\n");
						}
		
						codeSegment.indent();
		
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode(strWorkType1).addSourceCode(".").addSourceCode(sColumnName).addSourceCode("\n");
						} else {
							codeSegment.addSourceCode("select ").addSourceCode(sColumnName)
								.addSourceCode("\n").indent()
								.addSourceCode("from ");
							
							// if we're using a visual upload library, 
							// get its database schema and prepend it
							if (usePassThru && visualUploadLibrary != null) {
								codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
							} else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
								codeSegment.addSourceCode("SESSION.");
							}
							
							codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
						}
						codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
						
						// Teradata requires a different update syntax.
						if (usePassThru && engine.equalsIgnoreCase("TERADATA")) {
							codeSegment.addSourceCode(" \n").unIndent().unIndent();
						} else {
							codeSegment.addSourceCode(" )\n").unIndent().unIndent();
							codeSegment.addSourceCode("where exists ( select 1 \n")
							.indent().indent()
							.addSourceCode("from ");
		
							// if we're using a visual upload library, get its database schema and prepend it
							if (usePassThru && visualUploadLibrary != null) {
								codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
							}else if (usePassThru && useTempLibrary && targetTableDBMSType instanceof DB2UNXPCType) {
								codeSegment.addSourceCode("SESSION.");
							}
	
							codeSegment.addSourceCode(strWorkType1).addSourceCode("\n")
									.addSourceCode("where ").addSourceCode(sbWhereClause)
									.addSourceCode(")")
									.unIndent().unIndent();
						}
						
						if (usePassThru) {
							targetTableDBMSType.genExecuteEnd(codeSegment, targetTable, "");
						} else {
							codeSegment.addSourceCode(";\n\n");
							codeSegment.genRCSetCall("&sqlrc");
						}
					}
	
					codeSegment.unIndent().unIndent().unIndent()
							.addSourceCode("%end;\n%else %do;\n\n").indent()
							.genPercentPutStatement("No target table type1 records were found. The target table was not modified.")
							.addSourceCode("\n").unIndent().addSourceCode("%end;\n");
				}

				// ODBCSQLSVRType and ODBCSQLSVRPCType targets commit with an explicit execute
				// statement; other targets use the DBMS type's default commit.
				if (usePassThru) {
					// ODBC SQL Server connections commit with an explicit ODBC execute statement
					if (targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
						targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, "execute (commit) by ODBC;"); 
					} else {
						targetTableDBMSType.genExecuteCommit(codeSegment, targetTable, ""); 
					}
					targetTableDBMSType.genDisconnect(codeSegment, targetTable);
				}
	
				codeSegment.unIndent().addSourceCode("quit;\n\n");
				
				if (usePassThru) {
					
					delWorkTableList.add(delWorkNew);
					delWorkTableList.add(delWorkMatch);
					if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
						delWorkTableList.add(delWorkType1);
					}
					//clear out the unique work tables
	
					codeSegment.addCommentLine("Delete the work tables")
					.genTableDelete(delWorkTableList);
	
					if (visualUploadLibrary==null&&useTempLibrary){
						//clear out temp libref
						codeSegment.addCommentLine("Clear the temporary upload library")
						.addSourceCode("libname ").addSourceCode("etlstmp")
						.addSourceCode(" clear;\n\n");
					}
	
	
				}
				
				// The merge step's work tables are deleted only when etls_debug is 0.
				delWorkTableList.clear();
				
				delWorkTableList.add("work.etls_newrcds");
				delWorkTableList.add("work.etls_match");
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					delWorkTableList.add("work.etls_type1");
				}
		
				codeSegment.addCommentLine("Delete the work tables")
						.addSourceCode("%if &etls_debug eq 0 %then\n")
						.addSourceCode("%do;\n\n")
						.indent()
						.genTableDelete(delWorkTableList).unIndent()
						.addSourceCode("%end;\n\n");
				}
			}
			

	/**
	 * Performs cleanup on the mappings and removes any extra mappings that are
	 * not specified in the user interface, such as the version number and
	 * current record indicator if the user did not choose those options.
	 */
	@Override
	protected void cleanupMappings() {
		// Removes mappings whose role is no longer in use before saving: untracked current
		// indicator or version, an empty digest or type 1 list, empty key expression texts, and
		// the max-key mapping when the max key is the generated key and no user-written code is
		// active.
		super.cleanupMappings();

		// remove the current indicator target mapping if it is not tracked
		if (isTrackChangesByCurrentIndicator() == false) {
			IMapping currentIndicatorMapping = findTargetMapping("SCD2_CurrentIndicator");
			if (currentIndicatorMapping != null) {
				removeMapping(currentIndicatorMapping);
			}
		}

		// remove the version number target mapping if it is not tracked
		if (isTrackChangesByVersionNumber() == false) {
			IMapping versionNumberMapping = findTargetMapping("SCD2_Version");
			if (versionNumberMapping != null) {
				removeMapping(versionNumberMapping);
			}
		}
		
		if (m_mlDigestColumns.size() == 0) {
			//remove digest columns target mapping
			IMapping digestColumnsMapping = findTargetMapping("SCD2_DIGESTVARS");
			if (digestColumnsMapping != null) {
				removeMapping(digestColumnsMapping);
			}
		}
		
		if (m_mlType1Columns.size() == 0) {
			IMapping type1Mapping = findTargetMapping("SCD2_Type1Columns");
			if (type1Mapping != null) {
				removeMapping(type1Mapping);
			}
		}
		
		// Null, meaning no target, and empty text, meaning no expression or a logged rendering
		// failure, both remove the mapping.
		String newRecordGenKeyExpression = this.getNewRecordGenKeyExpressionText();
		// remove the new record generated key mapping if a user transform was not used
		if (newRecordGenKeyExpression == null || newRecordGenKeyExpression.length() == 0) {
			IMapping newRecordGenKeyMapping = findTargetMapping("SCD2_NewSurrogateKey");		
			if (newRecordGenKeyMapping != null) {
				removeMapping(newRecordGenKeyMapping);
			}
		}
		
		String changedRecordGenKeyExpression = this.getChangedRecordGenKeyExpressionText();
		// remove changed record generated key mapping if a user transform was not used
		if (changedRecordGenKeyExpression == null || changedRecordGenKeyExpression.length() == 0) {
			IMapping changedRecordGenKeyMapping = findTargetMapping("SCD2_ChangeSurrogateKey");		
			if (changedRecordGenKeyMapping != null) {
				removeMapping(changedRecordGenKeyMapping);
			}
		}
		
		// remove the system maxkeygenerator mapping IF:
		//	1. the maxkey and generated key columns are the same
		//	2. AND the max key generator user written code is not used
		if (m_maxKeyColumn == m_generatedKeyColumn) {
			// Also reached when both columns are null; active user-written code keeps its
			// target-less max-key mapping.
			boolean maxKeyTransformExists = isUseMaxKeyUserWrittenCode();
			if (maxKeyTransformExists == false) {
				IMapping maxKeyMapping = findTargetMapping("SCD2_MaxKeyGenerator");
				if (maxKeyMapping != null) {
					removeMapping(maxKeyMapping);
				}
			}
		}		
	}

    /**
     * Undo record for the update-table-with-max-key flag, replayed through the public setter.
     */
    private class SetUpdateTableWithMaxKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetUpdateTableWithMaxKeyUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setUpdateTableWithMaxKey(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setUpdateTableWithMaxKey(m_newValue);
        }

    }

    /**
     * Replays through setGenerateRetainedKeyImpl, so only the flag flips; the expression change
     * made by setGenerateRetainedKey has its own edit in the same compound.
     */
    private class GenerateRetainedKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public GenerateRetainedKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setGenerateRetainedKeyImpl(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setGenerateRetainedKeyImpl(m_newValue);
        }

    }

    /**
     * Undo record for the unique retained-key flag, replayed through the public setter.
     */
    private class GenerateUniqueRetainedKeyUndoable extends
                AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public GenerateUniqueRetainedKeyUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setGenerateUniqueRetainedKey(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setGenerateUniqueRetainedKey(m_newValue);
        }

    }

    /**
     * Replaying through the setter repeats the ownership handover, so an undone expression leaves
     * the deleted-objects queue again and notifies this model once more.
     */
    private class SetChangedRecordGenKeyExpressionUndoable extends
                AbstractUndoableEdit {
        private ITextExpression m_oldValue, m_newValue;

        public SetChangedRecordGenKeyExpressionUndoable(
                ITextExpression oldValue, ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setChangedRecordGenKeyExpression(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setChangedRecordGenKeyExpression(m_newValue);
        }

        @Override
        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }

    }

    /**
     * Same replay through the setter for the new-record expression; die releases both expressions.
     */
    private class SetNewRecordGenKeyExpressionUndoable extends
                AbstractUndoableEdit {
        private ITextExpression m_oldValue, m_newValue;

        public SetNewRecordGenKeyExpressionUndoable(ITextExpression oldValue,
                ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setNewRecordGenKeyExpression(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setNewRecordGenKeyExpression(m_newValue);
        }

        @Override
        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }

    }

    /**
     * Replaying through the setter also reapplies the SCD2_FeatureMap text-store role to the
     * restored row selector.
     */
    private class SetMaxKeyRowSelectorExpressionUndoable extends
                AbstractUndoableEdit {
        private ITextExpression m_oldValue, m_newValue;

        public SetMaxKeyRowSelectorExpressionUndoable(
                ITextExpression oldValue, ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setMaxKeyRowSelectorExpression(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setMaxKeyRowSelectorExpression(m_newValue);
        }

        @Override
        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }

    }

    // -- start - Max Key Generation
    // ------------------------------------------------

    private class SetMaxKeyColumnUndoable extends AbstractUndoableEdit {

        /**
         * Undo record for the max key column; like the other column edits it releases its
         * references in die.
         */
        private IColumn m_oldColumn, m_newColumn;

        public SetMaxKeyColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            setMaxKeyColumn(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            setMaxKeyColumn(m_newColumn);
        }

        @Override
        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }

    }

}
