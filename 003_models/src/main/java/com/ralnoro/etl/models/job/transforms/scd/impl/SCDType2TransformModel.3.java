package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.impl.UserWrittenCodeContainer;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * SCD type 2 transform: it keeps digest, type 1, version, current indicator, generated key and max
 * key settings. Each is persisted as a mapping found by its role string, or as a custom list.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
{
    // private storage
    private List m_mlDigestColumns;
    private IColumn m_versionColumn;
    private IColumn m_currentIndicatorColumn;
    private IColumn m_generatedKeyColumn;
    private ITextExpression m_newRecordGenKeyExpression;
    private ITextExpression m_changedRecordGenKeyExpression;
    private boolean m_bUpdateTableWithMaxKey;
    private boolean m_bNextKeyValueInGenKey;
    private ITextExpression m_maxKeyRowSelectorExpression;
    private IColumn m_maxKeyColumn;

    // User written code container for max key row selector
    private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;

    // retained key support
    private boolean m_bGenerateRetainedKey = false;
    private boolean m_bGenerateUniqueRetainedKey = false;

    // type 1 columns
    private List m_mlType1Columns;

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getMaxKeyRowSelectorExpressionText()
     */
    public String getMaxKeyRowSelectorExpressionText()
    {
        // Returns null only when there is no target table. It returns "" both when no expression
        // exists and after a logged failure, so callers cannot tell those two apart.
        ITable[] targetTables = getTargetTables();
        if (targetTables == null || targetTables.length == 0)
            return null;

        try
        {
            if (m_maxKeyRowSelectorExpression == null)
                return "";

            // Quoting follows the first target table only.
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
        // Creating the expression and setting its text form one undo step. The finally block
        // closes the step even if setText throws.
        startCompoundUndoable();

        try
        {
            if (m_maxKeyRowSelectorExpression == null)
            {
                ITextExpression expression = createNewTextExpression();
                setMaxKeyRowSelectorExpression(expression);
            }

            // Requires m_maxKeyColumn to be set and to belong to a table, since its table's
            // columns are passed along with the text. loadFromOMR sets the column only when a
            // generated key column exists.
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
        // The new expression is created with this transform's ID as its owner.
        return getModel().getObjectFactory().createNewTextExpression(getID());
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addDigestVar(com.ralnoro.etl.models.data.IColumn)
     */
    public void addDigestVar(IColumn digestVar)
    {
        // Appends at the end without checking for duplicates.
        m_mlDigestColumns.add(m_mlDigestColumns.size(), digestVar);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addDigestVar(int, com.ralnoro.etl.models.data.IColumn)
     */
    public void addDigestVar(int iIndex, IColumn digestVar)
    {
        // The index must lie in 0..size, or the list throws.
        m_mlDigestColumns.add(iIndex, digestVar);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getDigestVarsList()
     */
    public java.util.List getDigestVarsList()
    {
        // Returns the internal list itself, so edits made through it change this model directly.
        return m_mlDigestColumns;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getDigestVars()
     */
    public IColumn[] getDigestVars()
    {
        // Returns a copy, so later changes to the list are not reflected in it.
        return (IColumn[]) m_mlDigestColumns.toArray(new IColumn[m_mlDigestColumns.size()]);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#removeDigestVar(com.ralnoro.etl.models.data.IColumn)
     */
    public void removeDigestVar(IColumn digestVar)
    {
        // Removes only the first equal element; an absent column is ignored.
        m_mlDigestColumns.remove(digestVar);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addType1Column(com.ralnoro.etl.models.data.IColumn)
     */
    public void addType1Column(IColumn type1Column)
    {
        // Appends at the end without checking for duplicates.
        m_mlType1Columns.add(m_mlType1Columns.size(), type1Column);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#addType1Column(int, com.ralnoro.etl.models.data.IColumn)
     */
    public void addType1Column(int iIndex, IColumn type1Column)
    {
        // The index must lie in 0..size, or the list throws.
        m_mlType1Columns.add(iIndex, type1Column);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getType1ColumnsList()
     */
    public java.util.List getType1ColumnsList()
    {
        // Returns the internal list itself, so edits made through it change this model directly.
        return m_mlType1Columns;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#getType1Columns()
     */
    public IColumn[] getType1Columns()
    {
        // Returns a copy, so later changes to the list are not reflected in it.
        return (IColumn[]) m_mlType1Columns.toArray(new IColumn[m_mlType1Columns.size()]);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel#removeType1Column(com.ralnoro.etl.models.data.IColumn)
     */
    public void removeType1Column(IColumn type1Column)
    {
        // Removes only the first equal element; an absent column is ignored.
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
        super.loadFromOMR(omr);
        TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);

        // Both lists are emptied first so that reloading does not append duplicates.
        m_mlDigestColumns.clear();
        m_mlType1Columns.clear();

        // gather the generated keys column
        IPersistableObject[] lGeneratedKey = loadCustomListFromOMR(omr, "SCD2_GeneratedKey");
        // Only the first entry of the list is used as the generated key column.
        if (lGeneratedKey.length > 0)
            m_generatedKeyColumn = (IColumn)lGeneratedKey[0];

        // extract max key information from feature map
        if (m_generatedKeyColumn != null)
        {
            // retained key flag
            CustomAssociation mdoCA = findCustomList(omr, mdoStep, "SCD2_GeneratedKey");
            // The default is "N". Any value other than "Y" (ignoring case) turns the flag off.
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
            if (newRecordKeyMapping != null)
                m_newRecordGenKeyExpression = (ITextExpression)newRecordKeyMapping.getExpression();

            // The retained key flag must already be read above, because this check decides whether
            // the changed-record expression is loaded. The save side likewise skips that mapping
            // when retained keys are on.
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

                // The first target is the max key column. A mapping without targets uses the
                // generated key column instead.
                if (maxKeyMapping.getTargetCount() > 0)
                {
                    m_maxKeyColumn = maxKeyMapping.getTargets()[0];

                    Column mdoCol = (Column)omr.acquireOMRObject(m_maxKeyColumn);
                    // This loads the max key column's table into the model.
                    // setMaxKeyRowSelectorExpressionText later reads that table's columns through
                    // m_maxKeyColumn.getTable().
                    omr.acquireObject(mdoCol.getTable());
                }
                else
                    m_maxKeyColumn = m_generatedKeyColumn;

                ITextExpression maxKeyRowSelectorExpression = (ITextExpression)maxKeyMapping.getExpression();
                if (maxKeyRowSelectorExpression != null)
                {
                    // The text store role tells generated code ("SCD2_FeatureMap") apart from user
                    // written code. Any other role is loaded into the user written code container
                    // instead of the selector expression.
                    String sRole = maxKeyRowSelectorExpression.getTextStoreRole();

                    // check for generated code rather than user written code
                    if (sRole.equalsIgnoreCase("SCD2_FeatureMap"))
                    {
                        setMaxKeyRowSelectorExpression(maxKeyRowSelectorExpression);
                        setGenerateMaxKeyCode(true);
                    }
                    else
                    {
                        // reset for user written code
                        setGenerateMaxKeyCode(false);

                        // configure the user written code container
                        m_maxKeyUserWrittenCodeContainer.setTextRole(maxKeyRowSelectorExpression.getTextStoreRole());
                        m_maxKeyUserWrittenCodeContainer.setName(maxKeyMapping.getName());
                        m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
                        m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                        m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");
                        m_maxKeyUserWrittenCodeContainer.loadFromOMR(omr);
                    }
                }
                else
                {
                    // With no expression, a File attached as the feature map's source code also
                    // marks user written code. The mapping's expression is cleared so the two
                    // forms are not both held.
                    Root mdoFile = mdoFM.getSourceCode();

                    if (mdoFile != null && mdoFile.getCMetadataType().equalsIgnoreCase("File"))
                    {
                        // reset for user written code
                        setGenerateMaxKeyCode(false);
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
                if (sNextKeyValueInGenKey != null)
                {
                    if (sNextKeyValueInGenKey.equalsIgnoreCase("Y"))
                        m_bNextKeyValueInGenKey=true;
                    else
                        m_bNextKeyValueInGenKey=false;
                }

                // extract Max Key Update from feature map
                String sUpdateTableWithMaxKey = loadPropertyFromOMR(omr, mdoFM, "SCD2_MaxKeyGenerator", "MaxKeyUpdate", "", 0);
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

        IMapping digestVarsMapping = findTargetMapping("SCD2_DIGESTVARS");
        if (digestVarsMapping != null)
        {
            IColumn[] lDigestVars = digestVarsMapping.getTargets();
            for (int i=0; i < lDigestVars.length; i++)
                m_mlDigestColumns.add(lDigestVars[i]);
        }

        IMapping type1ColumnsMapping = findTargetMapping("SCD2_Type1Columns");
        if (type1ColumnsMapping != null)
        {
            IColumn[] lType1Columns = type1ColumnsMapping.getTargets();
            for (int i=0; i < lType1Columns.length; i++)
                m_mlType1Columns.add(lType1Columns[i]);
        }

        IMapping versionMapping = findTargetMapping("SCD2_Version");
        if (versionMapping != null)
        {
            if (versionMapping.getTargetCount() > 0)
                m_versionColumn = versionMapping.getTargets()[0];
            // A version mapping turns version tracking on even when it has no target column. The
            // current indicator mapping below behaves the same way.
            setTrackChangesByVersionNumber(true);
        }
        else
            setTrackChangesByVersionNumber(false);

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

        // Marks the freshly loaded model unchanged, so the setters called above do not leave it
        // dirty. saveToOMR then writes nothing until a later edit.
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
        // Every entry of the custom list is cast to a column.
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
        // Unchanged models are not written at all.
        if (!isChanged())
            return;

        cleanupMappings();
        super.saveToOMR(omr);

        // gather Mdo objects
        TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);

        // save the type 2 role to the classifier map
        ClassifierMap mdoCM = getClassifierMapObject(omr);
        mdoCM.setTransformRole("ETLS_SCD2Loader");

        // save the Generated Keys custom list
        IColumn[] generatedKeyColumns = null;

        if (m_generatedKeyColumn != null)
        {
            generatedKeyColumns = new IColumn[1];
            generatedKeyColumns[0] = m_generatedKeyColumn;
        }
        else
            generatedKeyColumns = new IColumn[0];

        // The list is saved even when it is empty. The retained key properties below are attached
        // to this list's custom association.
        saveCustomListToOMR(omr, "SCD2_GeneratedKey", generatedKeyColumns);

        // save generated keys properties for retained key
        CustomAssociation mdoCA = findCustomList(omr, mdoStep, "SCD2_GeneratedKey");
        // The retained key flags are stored as "Y"/"N" properties on the generated key custom
        // association. loadFromOMR reads them back only when a generated key column exists; any
        // value other than "Y" (ignoring case) loads as false.
        savePropertyToOMR(omr, omr.acquireOMRObject(mdoCA.getFQID(), "CustomAssociation"), "SCD2_RETAINEDKEY",
            "RetainedKey", "RetainedKey", "RetainedKey", (m_bGenerateRetainedKey ? "Y" : "N"), 12, 0);
        savePropertyToOMR(omr, omr.acquireOMRObject(mdoCA.getFQID(), "CustomAssociation"), "SCD2_RETAINEDKEY",
            "UniqueRetainedKey", "UniqueRetainedKey", "UniqueRetainedKey", (m_bGenerateUniqueRetainedKey ? "Y" : "N"), 12, 0);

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
        // An empty business key list writes nothing.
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
                    // The max key mapping is written only when its column differs from the
                    // generated key column, compared by identity. On load, a missing mapping, or
                    // one with no target, falls back to the generated key column, so the round
                    // trip gives back the same column. The NextKeyValue and MaxKeyUpdate flags are
                    // saved only in this branch.
                    IMapping mapping = addSCDMapping("SCD2_MaxKeyGenerator", "SCD Type 2 Max Key Generator",
                                "Feature map used to identify how to generate the max key.", m_maxKeyColumn, m_maxKeyRowSelectorExpression);
                    FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(mapping);

                    // write nextKeyValueInGenKey Property to feature map
                    String maxKeyUpdateFlag;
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
                // This mapping gets no target columns, so on reload the max key column falls back
                // to the generated key column.
                FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(mapping);

                // save the user written code
                m_maxKeyUserWrittenCodeContainer.setName(mapping.getName());
                m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");
                m_maxKeyUserWrittenCodeContainer.saveToOMR(omr);
            }
        }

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
        super.updateIDs(mapIDs);

        // The cast requires the container to be a UserWrittenCodeContainer.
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
        // A transform that is still new has nothing in the repository to delete.
        if (isNew())
            return;

        // The max key user written code is removed before the transform itself.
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
        // Replaces only the first target, by removing it and adding the new column. The expression
        // is always overwritten, even with null.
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
        // All existing targets are removed, then the list is added in its own order.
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
        // Swaps only the first target in place. Any further targets are kept, and an empty mapping
        // just gets the column added.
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
        // Name, type and description are set for both new and existing mappings. Existing targets
        // are cleared. The mapping is returned so its feature map can be acquired.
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
}
