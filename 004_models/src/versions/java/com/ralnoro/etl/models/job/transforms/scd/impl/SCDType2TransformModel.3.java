package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.UserWrittenCodeContainer;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model of the slowly changing dimension type 2 transform.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
{
    //Type2 digest variable columns
    private List m_mlDigestColumns = new ArrayList();

    //Version column
    private IColumn m_versionColumn;

    //Current indicator column
    private IColumn m_currentIndicatorColumn;

    //Generated key column
    private IColumn m_generatedKeyColumn;

    //New record generated key user written code info.
    private ITextExpression m_newRecordGenKeyExpression;

    //Change record generated key user written info.
    private ITextExpression m_changedRecordGenKeyExpression;

    //Whether to update the table at the end with the max key.
    private boolean m_bUpdateTableWithMaxKey;

    //Whether the key generator is part of the next key value.
    private boolean m_bNextKeyValueInGenKey;

    //Row selector expression for the max key.
    private ITextExpression m_maxKeyRowSelectorExpression;

    //Maximum generated key column
    private IColumn m_maxKeyColumn;

    //Max Key generated code info.
    private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;

    //Whether to generate a retained key.
    private boolean m_bGenerateRetainedKey = false;

    //Whether to generate a unique retained key.
    private boolean m_bGenerateUniqueRetainedKey = false;

    //SCD Type 1 columns
    private List m_mlType1Columns = new ArrayList();


    //Sets the text of the max key row selector expression, creating the expression if needed.
    public void setMaxKeyRowSelectorExpressionText(String sText)
    {
        // Creating the expression and setting its text form one compound undoable, so a single
        // undo reverts both. The finally closes the compound even when setText throws.
        startCompoundUndoable();

        try
        {
            if (m_maxKeyRowSelectorExpression == null)
            {
                ITextExpression expression = createNewTextExpression();
                setMaxKeyRowSelectorExpression(expression);
            }
            // Requires m_maxKeyColumn to be set and attached to a table, because the text is set
            // against that table's columns; calling this before a max key column exists throws a
            // NullPointerException.
            m_maxKeyRowSelectorExpression.setText(sText,m_maxKeyColumn.getTable().getColumns());
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * The new expression is created by the model's factory for this step's ID.
     */
    protected ITextExpression createNewTextExpression()
    {
        return this.getModel().getObjectFactory().createNewTextExpression(this.getID());
    }

    public void addDigestVar(IColumn col)
    {
        // Appends at the end. The indexed overload throws IndexOutOfBoundsException for an index
        // outside 0 to size.
        m_mlDigestColumns.add(m_mlDigestColumns.size(), col);
    }

    public void addDigestVar(int index, IColumn col)
    {
        m_mlDigestColumns.add(index, col);
    }

    public List getDigestVarsList()
    {
        // Returns the live list, not a copy, so changes made through it change the model directly.
        return m_mlDigestColumns;
    }

    public IColumn[] getDigestVars()
    {
        // A snapshot array; later list changes do not show in it.
        return (IColumn[])m_mlDigestColumns.toArray(new IColumn[m_mlDigestColumns.size()]);
    }

    public void removeDigestVar(IColumn col)
    {
        // Removes only the first equal entry; the add methods do not reject duplicates.
        m_mlDigestColumns.remove(col);
    }

    //Add a new column that is part of the the SCD Type1 mapping array
    public void addType1Column(IColumn col)
    {
        m_mlType1Columns.add(m_mlType1Columns.size(), col);
    }

    //Add a new column that is part of the the SCD Type1 mapping array
    //by adding to the list, you can control the position of the column.
    public void addType1Column(int index, IColumn col)
    {
        m_mlType1Columns.add(index, col);
    }

    //Get a list that contains the SCD Type1 mapping array.
    public List getType1ColumnsList()
    {
        return m_mlType1Columns;
    }

    //Get an array of columns used in SCD Type 1.
    public IColumn[] getType1Columns()
    {
        return (IColumn[])m_mlType1Columns.toArray(new IColumn[m_mlType1Columns.size()]);
    }

    //Removes a SCD Type 1 column.
    public void removeType1Column(IColumn col)
    {
        m_mlType1Columns.remove(col);
    }

    //Loads the object from persistence.
    public void loadFromOMR(OMRAdapter omr) throws RemoteException, MdException
    {
        super.loadFromOMR(omr);

        TransformationStep mdoStep = (com.ralnoro.metadata.remote.TransformationStep)omr.acquireOMRObject(this);

        // Only the two lists are cleared. The key, version and indicator columns and the key
        // expressions keep their current values when their metadata is absent, so a reload never
        // resets them to null.
        m_mlDigestColumns.clear();
        m_mlType1Columns.clear();

        // Only the first element of the stored list is used as the generated key.
        IPersistableObject [] lGeneratedKey = loadCustomListFromOMR(omr, "SCD2_GeneratedKey");
        if (lGeneratedKey.length > 0)
        {
            m_generatedKeyColumn = (IColumn)lGeneratedKey[0];
        }

        //Pull out key information if one is defined.
        if (m_generatedKeyColumn != null)
        {
            CustomAssociation mdoCA = findCustomList(omr, mdoStep, "SCD2_GeneratedKey");

            //Load the Retained key
            String sRetainedKey = loadPropertyFromOMR(omr, mdoCA, "SCD2_RETAINEDKEY", "RetainedKey",
                                                      "N", 0);
            // Any stored value other than Y, in any case, reads as false. The default N applies
            // when the property is missing.
            if (sRetainedKey.equalsIgnoreCase("Y"))
            {
                m_bGenerateRetainedKey = true;
            }
            else
            {
                m_bGenerateRetainedKey = false;
            }
            //Load the Unique Retained key
            String sUniqueRetainedKey = loadPropertyFromOMR(omr, mdoCA, "SCD2_RETAINEDKEY", "UniqueRetainedKey",
                                                      "N", 0);
            if (sUniqueRetainedKey.equalsIgnoreCase("Y"))
            {
                m_bGenerateUniqueRetainedKey = true;
            }
            else
            {
                m_bGenerateUniqueRetainedKey = false;
            }
            
            //Load New Surrogate Key
            IMapping newRecordKeyMapping = findTargetMapping("SCD2_NewSurrogateKey");
            if (newRecordKeyMapping != null)
            {
                // The stored expression must be an ITextExpression, or the cast throws.
                m_newRecordGenKeyExpression = (ITextExpression) newRecordKeyMapping.getExpression();
            }

            // Load SCD2_ChangeSurrogateKey only if we are not using the retained key
            if (!isGenerateRetainedKey())
            {
                // Load Change Surrogate Key
                IMapping chgRecordKeyMapping = findTargetMapping("SCD2_ChangeSurrogateKey");
                if (chgRecordKeyMapping != null)
                {
                    m_changedRecordGenKeyExpression = (ITextExpression) chgRecordKeyMapping.getExpression();
                } 
            }

            //Parse to see if there is a maximum key generated.
            IMapping maxKeyMapping = findTargetMapping("SCD2_MaxKeyGenerator");
            if (maxKeyMapping != null)
            {
                FeatureMap mdoFM = (com.ralnoro.metadata.remote.FeatureMap)omr.acquireOMRObject(maxKeyMapping);

                //There is a max key being generated, but were we able to identify where the key will be stored?
                if(maxKeyMapping.getTargetCount() > 0)
                {
                    m_maxKeyColumn = maxKeyMapping.getTargets()[0];

                    // The column's table is acquired because setMaxKeyRowSelectorExpressionText
                    // reads m_maxKeyColumn.getTable().getColumns().
                    Column mdoCol = (Column)omr.acquireOMRObject(m_maxKeyColumn);

                    //Load the table that owns the column
                    omr.acquireObject(mdoCol.getTable());
                }
                else
                {
                    // With no target, the max key shares the generated key column.
                    // saveMappingsToOMR skips the generated max key mapping when the two are the
                    // same object.
                    m_maxKeyColumn = m_generatedKeyColumn;
                }

                //If the user entered a max key expression than the mapping would have expression object
                //defined.
                ITextExpression maxKeyRowSelectorExpression =(ITextExpression)maxKeyMapping.getExpression();

                if (maxKeyRowSelectorExpression != null)
                {
                    //Lets make sure that the expression object is actually a generated code object of the correct type.
                    String sRole = maxKeyRowSelectorExpression.getTextStoreRole();
                    // Only an expression stored with the SCD2_FeatureMap role is kept as the row
                    // selector. Any other role means the mapping carries user-written code, so the
                    // expression is detached and the code is loaded through the container instead.
                    if (sRole.equalsIgnoreCase("SCD2_FeatureMap"))
                    {
                        //Update the table model maximum row selector expression.
                        setMaxKeyRowSelectorExpression(maxKeyRowSelectorExpression);

                        //Generate the max key generated code.
                        setGenerateMaxKeyCode(true);
                    }
                    else
                    {
                        //Do not generate the max key code.
                        setGenerateMaxKeyCode(false);

                        //Reset the old expression model.
                        maxKeyMapping.setExpression(null);

                        //Update the model's user written container for the max key code.
                        m_maxKeyUserWrittenCodeContainer.setName(maxKeyMapping.getName());

                        //Max key is stored in the maxKeyMapping
                        m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
                        // The role given here must match the one saveMappingsToOMR uses, so the
                        // saved code is found again.
                        m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                        m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");
                        m_maxKeyUserWrittenCodeContainer.loadFromOMR(omr);
                    }
                }
                else
                {
                    //Only load user written code when the source code is a file.
                    Root mdoFile = mdoFM.getSourceCode();
                    // A source code object of any other type leaves the container and the
                    // generate-max-key flag as they were.
                    if((mdoFile != null) && (mdoFile.getCMetadataType().equalsIgnoreCase("File")))

                    {
                        //Do not generate the max key code.
                        setGenerateMaxKeyCode(false);

                        //Reset the old expression model.
                        maxKeyMapping.setExpression(null);

                        //Derefence the Source Code
                        IFile file = (IFile)omr.acquireObject(mdoFile);

                        //Update the model's user written container for the key code.
                        m_maxKeyUserWrittenCodeContainer.setName(file.getName());
                        m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
                        m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                        m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");
                        m_maxKeyUserWrittenCodeContainer.loadFromOMR(omr);
                    }
                }

                //Should we include the key generator as part of the next key value?
                String sNextKeyValueInGenKey = loadPropertyFromOMR(omr, mdoFM,
                                "SCD2_MaxKeyGenerator", "NextKeyValue",
                                "", 0);

                // When no value comes back, the flag keeps its current value; an empty string
                // reads as false.
                if (sNextKeyValueInGenKey != null)
                {
                    if (sNextKeyValueInGenKey.equalsIgnoreCase("Y"))
                    {
                        m_bNextKeyValueInGenKey = true;
                    }
                    else
                    {
                        m_bNextKeyValueInGenKey = false;
                    }
                }

                //Should we update the table at the end with the max key?
                String sUpdateTableWithMaxKey =
                        loadPropertyFromOMR(omr, mdoFM, "SCD2_MaxKeyGenerator",
                                "MaxKeyUpdate", "", 0);

                if (sUpdateTableWithMaxKey != null)
                {
                    if (sUpdateTableWithMaxKey.equalsIgnoreCase("Y"))
                    {
                        m_bUpdateTableWithMaxKey = true;
                    }
                    else
                    {
                        m_bUpdateTableWithMaxKey = false;
                    }
                }
            }
            else
            {
                //There is no max key being generated, the max key will be store in the same column
                //that the generated key is stored in.
                m_maxKeyColumn = m_generatedKeyColumn;
            }
        }

        // Digest and Type 1 columns are loaded whether or not a generated key exists, in target
        // order.
        IMapping digestVarsMapping = findTargetMapping("SCD2_DIGESTVARS");
        if(digestVarsMapping != null)
        {
            IColumn[] lDigestVars = digestVarsMapping.getTargets();
            for(int i=0; i<lDigestVars.length; i++)
                m_mlDigestColumns.add(lDigestVars[i]);
        }

        IMapping type1ColumnsMapping = findTargetMapping("SCD2_Type1Columns");
        if(type1ColumnsMapping != null)
        {
            IColumn[] lType1Columns = type1ColumnsMapping.getTargets();
            for(int i=0; i<lType1Columns.length; i++)
                m_mlType1Columns.add(lType1Columns[i]);
        }

        IMapping versionMapping = findTargetMapping("SCD2_Version");
        if(versionMapping != null)
        {
             // The mapping's presence alone turns version tracking on, even without a target.
             // saveMappingsToOMR writes it back only when a version column is set.
             if(versionMapping.getTargetCount() > 0)
                m_versionColumn = versionMapping.getTargets()[0];

            //Enable the apply version number column.
            setTrackChangesByVersionNumber(true);
        }
        else
        {
            //Disable the apply version number column.
            setTrackChangesByVersionNumber(false);
        }

        IMapping currentIndMapping = findTargetMapping("SCD2_CurrentIndicator");
        if(currentIndMapping != null)
        {
            if(currentIndMapping.getTargetCount() > 0)
                m_currentIndicatorColumn = currentIndMapping.getTargets()[0];

            //Enable the apply current indicator column.
            setTrackChangesByCurrentIndicator(true);
        }
        else
        {
            //Disable the apply current indicator column.
            setTrackChangesByCurrentIndicator(false);
        }

        //Default to tracking changes by dates if none of the methods is set.
        if(!isTrackChangesByDates() && !isTrackChangesByCurrentIndicator() &&
                !isTrackChangesByVersionNumber())
        {
            setTrackChangesByDates(true);
        }

        // The changed flag is cleared last, after every setter above, so a fresh load is not
        // written back by saveToOMR.
        setChanged(false);
    }

    protected void loadBusinessKeyColumns(OMRAdapter omr) throws MdException, RemoteException
    {
        IPersistableObject [] lBusinessKeys =
                 loadCustomListFromOMR(omr, "SCD2_BusinessKeys");
        // Keys are added in stored order.
        for(int i=0; i < lBusinessKeys.length; i++)
        {
            addBusinessKeyColumn((IColumn) lBusinessKeys[i]);
        }
    }

    //Saves the object to persistence.
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // An unchanged object skips everything, including cleanupMappings and the base class save.
        if(!isChanged()) return;

        //Make sure old mappings that were removed are definitly removed.
        cleanupMappings();

        super.saveToOMR(omr);

        TransformationStep mdoStep =
                 (com.ralnoro.metadata.remote.TransformationStep)omr.acquireOMRObject(this);

        ClassifierMap mdoCM = getClassifierMapObject(omr);
        // Set on every save.
        mdoCM.setTransformRole("ETLS_SCD2Loader");

        //save the CustomList for the generated key
        IColumn[] generatedKeyColumns = new IColumn[1];
        // With no generated key column, this method writes no custom list and no retained-key
        // property.
        if (m_generatedKeyColumn != null)
        {
            generatedKeyColumns[0] = m_generatedKeyColumn;
            saveCustomListToOMR(omr, "SCD2_GeneratedKey", generatedKeyColumns);

            // The list is saved first, so its custom association exists to carry the retained-key
            // properties.
            CustomAssociation mdoCA = findCustomList(omr, mdoStep, "SCD2_GeneratedKey");

            //Save the Retained key
            savePropertyToOMR(omr, omr.acquireOMRObject(mdoCA.getFQID(), "CustomAssociation"),
                              "SCD2_RETAINEDKEY",
                              "RetainedKey",
                              "RetainedKey",
                              "RetainedKey",
                              m_bGenerateRetainedKey ? "Y" : "N",
                              12,0);
            //Save the Unique Retained key
            savePropertyToOMR(omr, omr.acquireOMRObject(mdoCA.getFQID(), "CustomAssociation"),
                              "SCD2_RETAINEDKEY",
                              "UniqueRetainedKey",
                              "UniqueRetainedKey",
                              "UniqueRetainedKey",
                              m_bGenerateUniqueRetainedKey ? "Y" : "N",
                              12,0);
        }

        setChanged(false);
    }

    protected void saveBusinessKeyColumns(OMRAdapter omr) throws MdException, RemoteException
    {
        // An empty list writes nothing here.
        if (getBusinessKeyColumnsList().size() > 0)
        {
            saveCustomListToOMR(omr, "SCD2_BusinessKeys", getBusinessKeyColumns());
        }
    }

    //saves itself to persistence
    protected void saveMappingsToOMR(OMRAdapter omr, ClassifierMap mdoCM, ITable tblTarget)
            throws MdException, RemoteException
    {
        //Save the SCD Type 2 Digest columns.
        if (m_mlDigestColumns.size() > 0)
        {
            // Only written when the list is non-empty.
            addSCDMapping("SCD2_DIGESTVARS", "SCD2 Type 2 Digest Columns",
        		"Contains Slowly Changing Dimension Type 2 Digest Columns", m_mlDigestColumns);
        }

        //**** SCD Type 2 Version Column ****
        if(m_versionColumn != null && isTrackChangesByVersionNumber())
        {
            // Both a version column and version tracking are needed.
            addSCDMapping("SCD2_Version", "SCD Type 2 Version Method",
        		"Feature map used to identify the column that will be used in the SCD 2 as the version method field.",
        		m_versionColumn);
        }

        //**** SCD Type 2 Current Indicator Column ****
        if(m_currentIndicatorColumn != null && isTrackChangesByCurrentIndicator())
        {
            addSCDMapping("SCD2_CurrentIndicator", "SCD Type 2 Current Indicator Method",
        		"Feature map is used to identify the column that will be used in the SCD 2 as the current indicator method field.",
        		m_currentIndicatorColumn);
        }

        //**** SCD TYPE 2 Type 1 Columns ****
        if (m_mlType1Columns.size() > 0)
        {
            addSCDMapping("SCD2_Type1Columns", "SCD Type 1 Columns",
                "Feature map used to identify SCD Type 1 Columns", m_mlType1Columns);
        }

        //**** SCD TYPE 2 Generated Surrogate Key Columns ****


        //If the generated key column isn't define, then skip saving keys
        if(m_generatedKeyColumn != null)
        {
            //**** Save the new record key column to mapping SCD2_NewSurrogateKey. *****
            if (m_newRecordGenKeyExpression != null)
            {
                addSCDMapping("SCD2_NewSurrogateKey", "SCD Type 2 New Generated Key",
                    "Feature map used to identify the key calculation to use for a new record.", m_generatedKeyColumn,
                    m_newRecordGenKeyExpression);
            }

            // With a retained key, change records keep the same key, so the changed
            // record key mapping is not saved.
            if ((m_changedRecordGenKeyExpression != null) && (!isGenerateRetainedKey()))
            {
                //**** Save the changed record key column to mapping SCD2_ChangeSurrogateKey. *****
                addSCDMapping("SCD2_ChangeSurrogateKey", "SCD Type 2 Changed Generated Key",
                    "Feature map used to identify the key calculation to use for an existing record that has changed.",
                    m_generatedKeyColumn,
                    m_changedRecordGenKeyExpression);
            }

            //Generating the max key is optional.
            if (isGenerateMaxKeyCode())
            {
                //If the max key column is not define or the key column and the key column for
                //max key are the same dont even both trying to generate code.
                if(m_maxKeyColumn != null && m_maxKeyColumn != m_generatedKeyColumn)
                {
                    //**** Feature map SCD2_MaxKeyGenerator needs to be added. ****
                    IMapping mapping = addSCDMapping("SCD2_MaxKeyGenerator",
                            "SCD Type 2 Max Key Generator",
                            "Feature map used to identify how to generate the max key.", m_maxKeyColumn,
                            m_maxKeyRowSelectorExpression);

                    // The next-key and table-update properties are attached to this feature map.
                    FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(mapping);

                    //Should we include the key generator as part of the next key value?
                    String maxKeyFlag;
                    if (m_bNextKeyValueInGenKey)
                    {
                        maxKeyFlag = "Y";
                    }
                    else
                    {
                        maxKeyFlag = "N";
                    }
                    // Written as Y or N; loadFromOMR reads anything but Y as false.
                    savePropertyToOMR(omr, mdoFM,
                            "SCD2_MaxKeyGenerator",
                            "NextKeyValue",
                            "NextKeyValue",
                            "", maxKeyFlag, 12, 0);

                    //Should we update the table at the end with the max key?
                    if (m_bUpdateTableWithMaxKey)
                    {
                        maxKeyFlag = "Y";
                    }
                    else
                    {
                        maxKeyFlag = "N";
                    }

                    savePropertyToOMR(omr, mdoFM,
                            "SCD2_MaxKeyGenerator",
                            "MaxKeyUpdate",
                            "MaxKeyUpdate",
                            "", maxKeyFlag, 12, 0);
                }
            }
            else if (isUseMaxKeyUserWrittenCode())
            {
                //Next, lets save the user written fields.
                IMapping mapping = addSCDMapping("SCD2_MaxKeyGenerator",
                        "SCD Type 2 Max Key Generator",
                        "Feature map used to identify how to generate the max key.");

                FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(mapping);

                // The code for this mapping lives in the container, so any row selector expression
                // on the mapping is cleared before the container is saved.
                mapping.setExpression(null);

                //Revert to using a user written code container.
                m_maxKeyUserWrittenCodeContainer.setName(mapping.getName());
                // The role must match the one loadFromOMR uses when it finds this code.
                m_maxKeyUserWrittenCodeContainer.setContainer(mdoFM);
                m_maxKeyUserWrittenCodeContainer.setContainerRole("SCD2_MaxKeyGenerator");

                //Lets persist the object.
                m_maxKeyUserWrittenCodeContainer.saveToOMR(omr);
            }
        }

        //Let the base class save its mappings.
        super.saveMappingsToOMR(omr, mdoCM, tblTarget);
    }

    public void updateIDs(Map mapIDs)
    {
        // The cast assumes the container is a UserWrittenCodeContainer; any other
        // IUserWrittenCodeContainer throws ClassCastException.
        super.updateIDs(mapIDs);

        //Update the generate max key code.
        if (m_maxKeyUserWrittenCodeContainer != null)
        {
            ((UserWrittenCodeContainer)this.m_maxKeyUserWrittenCodeContainer).updateIds(mapIDs);
        }
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // A new object was never stored, so there is nothing to delete.
        if(isNew()) return;

        //Go and remove the generated user written code associated with the max key generator.
        m_maxKeyUserWrittenCodeContainer.deleteFromOMR(omr);

        // The max key container is deleted before the step itself.
        super.deleteFromOMR(omr);
    }

    /**
     * Simple helper method that locates a mapping and binds a column and expression to it.
     *
     * @param sMapTransformRole
     * @param sMapName
     * @param sMapDesc
     * @param mapColumn - IColumn to use as mapping target.
     * @param mapExpression - ITextExpression to assign to the mapping, may be null.
     */
    private IMapping addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc,
                                    IColumn mapColumn, ITextExpression mapExpression)
    {
        IMapping mapping = this.findTargetMapping(sMapTransformRole);

        if (mapping == null)
        {
            mapping = this.createNewMapping();
            mapping.setName(sMapName);
            mapping.setDescription(sMapDesc);
            mapping.setType(sMapTransformRole);
            mapping.setExpression(mapExpression);  //Could set this to NULL - OK
            mapping.addTarget(mapColumn);

            // Add the mapping to the table model.
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();

            // Replace the first target with the new column
            if (targets.length > 0)
            {
                // Only the first target is removed and the new column is appended, so any other
                // targets stay and come before it. For example, targets [A, B] rebound to C become
                // [B, C].
                mapping.removeTarget(targets[0]);
            }

            mapping.addTarget(mapColumn);

            // The expression is always overwritten, so passing null clears an expression the
            // mapping already had.
            mapping.setExpression(mapExpression); //ensure that it passes in null value if not defined
        }

        return mapping;
    }

    /**
     * Simple helper method that locates a mapping and binds columns to it.
     *
     * @param sMapTransformRole
     * @param sMapName
     * @param sMapDesc
     * @param  mapColumns list of IColumns to use as mapping targets.
     */
    private void addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc,
                                    List mapColumns)
    {
        IMapping mapping = this.findTargetMapping(sMapTransformRole);

        if (mapping == null)
        {
            mapping = this.createNewMapping();
            mapping.setName(sMapName);
            mapping.setDescription(sMapDesc);
            mapping.setType(sMapTransformRole);

            for (int i = 0; i < mapColumns.size(); i++)
            {
                mapping.addTarget((IColumn)mapColumns.get(i));
            }

            // Add the mapping to the table model.
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();

            // Every existing target is removed before the list is added, so the targets end up
            // exactly the list, in list order. An empty list leaves the mapping with no targets.
            for (int i = 0; i < targets.length; i++)
            {
                mapping.removeTarget(targets[i]);
            }

            for (int i = 0; i < mapColumns.size(); i++)
            {
                mapping.addTarget((IColumn)mapColumns.get(i));
            }
        }
    }

    /**
     * Simple helper method that locates a mapping and binds a column to it.
     *
     * @param sMapTransformRole
     * @param sMapName
     * @param sMapDesc
     * @param mapColumn
     */
    private void addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc,
                                    IColumn mapColumn)
    {
        IMapping mapping = this.findTargetMapping(sMapTransformRole);

        if (mapping == null)
        {
            mapping = this.createNewMapping();
            mapping.setName(sMapName);
            mapping.setDescription(sMapDesc);
            mapping.setType(sMapTransformRole);
            mapping.addTarget(mapColumn);

            // Add the mapping to the table model.
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();
            if (targets.length > 0)
            {
                // Unlike the expression variant, this one replaces the first target through
                // replaceTargetColumn and never touches the mapping's expression.
                mapping.replaceTargetColumn(targets[0], mapColumn);
            }
            else
            {
                mapping.addTarget(mapColumn);
            }
        }
    }

    /**
     * Simple helper method that locates or creates a mapping without targets.
     *
     * @param sMapTransformRole
     * @param sMapName
     * @param sMapDesc
     */
    private IMapping addSCDMapping(String sMapTransformRole, String sMapName, String sMapDesc)
    {
        IMapping mapping = this.findTargetMapping(sMapTransformRole);

        if (mapping == null)
        {
            mapping = this.createNewMapping();

            // Add the mapping to the table model.
            addMapping(mapping);
        }
        else
        {
            IColumn[] targets = mapping.getTargets();
            if (targets.length > 0)
            {
                mapping.clearTargets();
            }
        }
        // Name, description and type are written on both paths, so an existing mapping found by
        // role is renamed too. The other variants leave an existing mapping's name and description
        // alone. The expression is not touched here.
        mapping.setType(sMapTransformRole);
        mapping.setName(sMapName);
        mapping.setDescription(sMapDesc);

        return mapping;
    }
}
