/*
 * Holds one custom condition of a data validation record, for either the true or the false branch,
 * and moves it between this in-memory form and metadata objects reached through an OMRAdapter.
 * loadFromOMR reads a FeatureMap and fills the fields: it picks expression mode when the
 * FeatureMap yields expression text, and translation mode otherwise, where a nested translate
 * FeatureMap supplies source and target columns plus SetValueTo and TranslateException properties.
 * saveToOMR rebuilds the same structure from the fields and reuses the stored IDs, so each save
 * overwrites the same metadata objects; the target table and action property must be set before it
 * runs. The column setters register the parent record's transform model as a listener on each
 * column. isComplete and getReasonsIncomplete apply the same column rules, the first as a yes or
 * no and the second as user messages.
 */
package com.ralnoro.etl.models.job.transforms.dataValidation;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.ExpressionParser;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each record belongs to one DataValidationRecord parent, whose transform model listens to every
 * column this record holds; the parent must be set before a column setter runs with a different
 * column.
 */
public class DataValidationCustomConditionRecord extends AbstractPersistableObject {
    private DataValidationRecord m_parentRecord;
    /**
     * Compared with "TRUE", ignoring case, to tell the true branch from the false one, and also
     * used as the first name given to the custom FeatureMap on save.
     */
    private String m_sConditionType;
    private IColumn m_SetColumn;
    /**
     * ID of the outer custom FeatureMap; it starts as this record's own ID and updateIDs can remap
     * it.
     */
    private String m_FM1_Custom_ID;
    private String m_FM1_Custom_Name;
    private String m_FM1_Custom_Role;
    /**
     * ID of the nested translate FeatureMap, read from metadata or created by its getter on first
     * request.
     */
    private String m_FeatureMap3_FM1_ID;
    private String m_FeatureMap3_FM1_Name;
    private String m_FeatureMap3_FM1_TransformRole;
    private IColumn m_SourceColumn;
    private IColumn m_TargetColumn;
    /**
     * ID of the PropertyType that owns the SetValueTo and TranslateException properties; it is
     * created on the first translation save and reused after that.
     */
    private String m_PropertyType_ID;
    private String m_Property_SetValueToChkBox_ID;
    private String m_Property_SetValueToChkBox_Name;
    private String m_Property_SetValueToChkBox_Role;
    private String m_Property_SetValueToChkBox_DefVal;
    private String m_Property_SetValueToTxtFld_ID;
    private String m_Property_SetValueToTxtFld_Name;
    private String m_Property_SetValueToTxtFld_Role;
    private String m_Property_SetValueToTxtFld_DefVal;
    private String m_Property_TranslateExceptionChkBox_ID;
    private String m_Property_TranslateExceptionChkBox_Name;
    private String m_Property_TranslateExceptionChkBox_Role;
    private String m_Property_TranslateExceptionChkBox_DefVal;
    /**
     * ID of the TextStore that holds the tokenized expression; makeExpression creates it when
     * first needed, so later saves overwrite the same TextStore.
     */
    private String m_TextStore_FM1_ID;
    private String m_TextStore_FM1_Name;
    private String m_TextStore_FM1_StoredText;
    /**
     * Holds DataValidationRecord.EXPRESSION_INT or TRANSLATION_INT; it decides which branch
     * saveToOMR takes and whether isComplete needs source and target columns.
     */
    private int m_iAssign_Type;
    private String m_sExpression;
    /**
     * These two flags and m_sValue are only stored and copied in this class; no load or save step
     * here reads them.
     */
    private boolean m_bSetValueToFlag = false;
    private boolean m_bExceptionFlag = false;
    private String m_sValue;
    /**
     * Marker that is only read and written through its accessors.
     */
    private boolean bRemoveThisRecord = false;
    /**
     * Target table whose column list and quoting rule saveToOMR uses for the expression; it must
     * be set before saving.
     */
    private PhysicalTable m_TargetTable;
    /**
     * Property whose target transformations receive the custom FeatureMap on save; it must be set
     * before saveToOMR.
     */
    private Property m_ActionProperty;
    /**
     * Static, so all instances share one value; every call to getReasonsIncomplete overwrites it
     * with the current parent's model, or with null when there is no parent.
     */
    private static DataValidationTransformModel m_oDVTModel;

    /**
     * The FQID goes to the superclass as this object's ID. The parent is set first because the
     * column setters look up its transform model.
     */
    public DataValidationCustomConditionRecord(DataValidationRecord parentRecord, String sFeatureMapFQID, IModel model, String sConditionType) {
        super(sFeatureMapFQID, model);
        setParentRecord(parentRecord);
        // Set condition type (True/False)
        setConditionType(sConditionType);
        // Set FM1 Custom values
        setFM1_Custom_ID(getID());
        setFM1_Custom_Name("Custom");
        setFM1_Custom_Role("Custom");
    }

    public String getFeatureMap3_FM1_ID() {
        // Lazy creation: a null or empty ID is replaced with a fresh one on first read. Every
        // caller therefore sees a non-empty ID, and a read from updateIDs or the copy method may
        // be what creates it.
        if ((m_FeatureMap3_FM1_ID == null) || (m_FeatureMap3_FM1_ID.length() == 0)) {
            setFeatureMap3_FM1_ID(createIDForNewObject());
        }
        return m_FeatureMap3_FM1_ID;
    }

    public void setFeatureMap3_FM1_ID(String featureMap3_FM1_ID) {
        m_FeatureMap3_FM1_ID = featureMap3_FM1_ID;
    }

    public String getFeatureMap3_FM1_Name() {
        return m_FeatureMap3_FM1_Name;
    }

    public void setFeatureMap3_FM1_Name(String sFeatureMap3_FM1_Name) {
        m_FeatureMap3_FM1_Name = sFeatureMap3_FM1_Name;
    }

    public String getFeatureMap3_FM1_Role() {
        return m_FeatureMap3_FM1_TransformRole;
    }

    public void setFeatureMap3_FM1_Role(String sFeatureMap3_FM1_Role) {
        m_FeatureMap3_FM1_TransformRole = sFeatureMap3_FM1_Role;
    }

    public String getProperty_SetValueToChkBox_DefVal() {
        return m_Property_SetValueToChkBox_DefVal;
    }

    public void setProperty_SetValueToChkBox_DefVal(String Property_SetValueToChkBox_DefVal) {
        m_Property_SetValueToChkBox_DefVal = Property_SetValueToChkBox_DefVal;
    }

    public String getProperty_SetValueToChkBox_ID() {
        return m_Property_SetValueToChkBox_ID;
    }

    public void setProperty_SetValueToChkBox_ID(String Property_SetValueToChkBox_ID) {
        m_Property_SetValueToChkBox_ID = Property_SetValueToChkBox_ID;
    }

    /**
     * Gives the checkbox property an ID only when it has none, so an ID loaded from metadata is
     * kept; saveToOMR writes this property only when the ID is non-null.
     */
    public void createProperty_SetValueToChkBox_ID() {
        if ((getProperty_SetValueToChkBox_ID() == null) || (getProperty_SetValueToChkBox_ID().length() == 0)) {
            setProperty_SetValueToChkBox_ID(createIDForNewObject());
        }
    }

    public String getProperty_SetValueToChkBox_Name() {
        return m_Property_SetValueToChkBox_Name;
    }

    public void setProperty_SetValueToChkBox_Name(String Property_SetValueToChkBox_Name) {
        m_Property_SetValueToChkBox_Name = Property_SetValueToChkBox_Name;
    }

    public String getProperty_SetValueToChkBox_Role() {
        return m_Property_SetValueToChkBox_Role;
    }

    public void setProperty_SetValueToChkBox_Role(String Property_SetValueToChkBox_Role) {
        m_Property_SetValueToChkBox_Role = Property_SetValueToChkBox_Role;
    }

    public String getProperty_SetValueToTxtFld_DefVal() {
        return m_Property_SetValueToTxtFld_DefVal;
    }

    public void setProperty_SetValueToTxtFld_DefVal(String Property_SetValueToTxtFld_DefVal) {
        m_Property_SetValueToTxtFld_DefVal = Property_SetValueToTxtFld_DefVal;
    }

    public String getProperty_SetValueToTxtFld_ID() {
        return m_Property_SetValueToTxtFld_ID;
    }

    public void setProperty_SetValueToTxtFld_ID(String Property_SetValueToTxtFld_ID) {
        m_Property_SetValueToTxtFld_ID = Property_SetValueToTxtFld_ID;
    }

    /**
     * Same rule as the checkbox ID: an existing ID is kept, and without one saveToOMR writes no
     * text field property.
     */
    public void createProperty_SetValueToTxtFld_ID() {
        if ((getProperty_SetValueToTxtFld_ID() == null) || (getProperty_SetValueToTxtFld_ID().length() == 0)) {
            setProperty_SetValueToTxtFld_ID(createIDForNewObject());
        }
    }

    public String getProperty_SetValueToTxtFld_Name() {
        return m_Property_SetValueToTxtFld_Name;
    }

    public void setProperty_SetValueToTxtFld_Name(String Property_SetValueToTxtFld_Name) {
        m_Property_SetValueToTxtFld_Name = Property_SetValueToTxtFld_Name;
    }

    public String getProperty_SetValueToTxtFld_Role() {
        return m_Property_SetValueToTxtFld_Role;
    }

    public void setProperty_SetValueToTxtFld_Role(String Property_SetValueToTxtFld_Role) {
        m_Property_SetValueToTxtFld_Role = Property_SetValueToTxtFld_Role;
    }

    public String getProperty_TranslateExceptionChkBox_DefVal() {
        return m_Property_TranslateExceptionChkBox_DefVal;
    }

    public void setProperty_TranslateExceptionChkBox_DefVal(String Property_TranslateExceptionChkBox_DefVal) {
        m_Property_TranslateExceptionChkBox_DefVal = Property_TranslateExceptionChkBox_DefVal;
    }

    public String getProperty_TranslateExceptionChkBox_ID() {
        return m_Property_TranslateExceptionChkBox_ID;
    }

    public void setProperty_TranslateExceptionChkBox_ID(String Property_TranslateExceptionChkBox_ID) {
        m_Property_TranslateExceptionChkBox_ID = Property_TranslateExceptionChkBox_ID;
    }

    /**
     * Same rule again; without an ID, saveToOMR writes no TranslateException property.
     */
    public void createProperty_TranslateExceptionChkBox_ID() {
        if ((getProperty_TranslateExceptionChkBox_ID() == null) ||
            (getProperty_TranslateExceptionChkBox_ID().length() == 0)) {
            setProperty_TranslateExceptionChkBox_ID(createIDForNewObject());
        }
    }

    public String getProperty_TranslateExceptionChkBox_Name() {
        return m_Property_TranslateExceptionChkBox_Name;
    }

    public void setProperty_TranslateExceptionChkBox_Name(String Property_TranslateExceptionChkBox_Name) {
        m_Property_TranslateExceptionChkBox_Name = Property_TranslateExceptionChkBox_Name;
    }

    public String getProperty_TranslateExceptionChkBox_Role() {
        return m_Property_TranslateExceptionChkBox_Role;
    }

    public void setProperty_TranslateExceptionChkBox_Role(String Property_TranslateExceptionChkBox_Role) {
        m_Property_TranslateExceptionChkBox_Role = Property_TranslateExceptionChkBox_Role;
    }

    public IColumn getSourceColumn() {
        return m_SourceColumn;
    }

    public void setSourceColumn(IColumn oSourceColumn) {
        // Setting the same column again returns early, so the listener is not removed and added
        // again.
        if (m_SourceColumn == oSourceColumn)
            return;
        // The old column stops notifying the parent's transform model before the new one is
        // registered; this needs a non-null parent record whenever either column is non-null.
        if (m_SourceColumn != null) {
            m_SourceColumn.removeNotifyListener(getParentRecord().getDataValidationTransformModel());
        }
        m_SourceColumn = oSourceColumn;
        if (m_SourceColumn != null) {
            m_SourceColumn.addNotifyListener(getParentRecord().getDataValidationTransformModel());
        }
    }

    public IColumn getTargetColumn() {
        return m_TargetColumn;
    }

    public void setTargetColumn(IColumn oTargetColumn) {
        // Same listener swap as setSourceColumn, applied to the translation target column.
        if (m_TargetColumn == oTargetColumn)
            return;

        if (m_TargetColumn != null) {
            m_TargetColumn.removeNotifyListener(getParentRecord().getDataValidationTransformModel());
        }
        m_TargetColumn = oTargetColumn;
        if (m_TargetColumn != null) {
            m_TargetColumn.addNotifyListener(getParentRecord().getDataValidationTransformModel());
        }
    }

    public int getAssign_Type() {
        return m_iAssign_Type;
    }

    public void setAssign_Type(int assign_Type) {
        m_iAssign_Type = assign_Type;
    }

    public String getExpression() {
        return m_sExpression;
    }

    public void setExpression(String expression) {
        m_sExpression = expression;
    }

    public boolean isExceptionFlag() {
        return m_bExceptionFlag;
    }

    public void setExceptionFlag(boolean exceptionFlag) {
        m_bExceptionFlag = exceptionFlag;
    }

    public boolean isSetValueToFlag() {
        return m_bSetValueToFlag;
    }

    public void setSetValueToFlag(boolean setValueToFlag) {
        m_bSetValueToFlag = setValueToFlag;
    }

    public String getValue() {
        return m_sValue;
    }

    public void setValue(String value) {
        m_sValue = value;
    }

    public String getConditionType() {
        return m_sConditionType;
    }

    public void setConditionType(String sConditionType) {
        m_sConditionType = sConditionType;
    }

    /**
     * Ignores case, so "true", "True" and "TRUE" all give true and any other text gives false; a
     * null condition type throws NullPointerException.
     */
    public boolean isConditionTypeTrue() {
        if (getConditionType().compareToIgnoreCase("TRUE") == 0) {
            return true;
        }
        return false;
    }

    public IColumn getSetColumn() {
        return m_SetColumn;
    }

    public void setSetColumn(IColumn oColumn) {
        // Same listener swap as the other column setters, applied to the column the condition
        // assigns to.
        if (m_SetColumn == oColumn)
            return;
        if (m_SetColumn != null) {
            m_SetColumn.removeNotifyListener(getParentRecord().getDataValidationTransformModel());
        }
        m_SetColumn = oColumn;
        if (m_SetColumn != null) {
            m_SetColumn.addNotifyListener(getParentRecord().getDataValidationTransformModel());
        }
    }

    /**
     * Null when no set column is chosen; saveToOMR then adds no feature target to the custom
     * FeatureMap.
     */
    public String getColumnID() {
        if (getSetColumn() != null) {
            return getSetColumn().getID();
        }
        return null;
    }

    public String getColumnName() {
        if (getSetColumn() != null) {
            return getSetColumn().getName();
        }
        return null;
    }

    public String getFM1_Custom_ID() {
        return m_FM1_Custom_ID;
    }

    public void setFM1_Custom_ID(String custom_ID) {
        m_FM1_Custom_ID = custom_ID;
    }

    public String getFM1_Custom_Name() {
        return m_FM1_Custom_Name;
    }

    public void setFM1_Custom_Name(String custom_Name) {
        m_FM1_Custom_Name = custom_Name;
    }

    public String getFM1_Custom_Role() {
        return m_FM1_Custom_Role;
    }

    public void setFM1_Custom_Role(String custom_Role) {
        m_FM1_Custom_Role = custom_Role;
    }

    /**
     * Type name under which this record is persisted.
     */
    public String getOMRType() {
        return "FeatureMap";
    }

    public String getTextStore_FM1_ID() {
        return m_TextStore_FM1_ID;
    }

    public void setTextStore_FM1_ID(String textStore_FM1_ID) {
        m_TextStore_FM1_ID = textStore_FM1_ID;
    }

    public String getTextStore_FM1_Name() {
        return m_TextStore_FM1_Name;
    }

    public void setTextStore_FM1_Name(String textStore_FM1_Name) {
        m_TextStore_FM1_Name = textStore_FM1_Name;
    }

    public String getTextStore_FM1_StoredText() {
        return m_TextStore_FM1_StoredText;
    }

    public void setTextStore_FM1_StoredText(String textStore_FM1_StoredText) {
        m_TextStore_FM1_StoredText = textStore_FM1_StoredText;
    }

    public String getPropertyType_ID() {
        return m_PropertyType_ID;
    }

    public void setPropertyType_ID(String propertyType_ID) {
        m_PropertyType_ID = propertyType_ID;
    }

    /**
     * Fills this record from the custom FeatureMap fm. iMachineRow is a zero-based row that only
     * appears in warning text, and oDVR supplies the tab title and the logging of a missing
     * column.
     */
    public void loadFromOMR(OMRAdapter omr, FeatureMap fm, ITable oTargetTable, DataValidationRecord oDVR, int iMachineRow) throws MdException,
                                                                                       RemoteException {
        // When the set column is missing, the gap is logged and loading goes on without a set
        // column, so isComplete later reports false.
        Column oColumn = DataValidationRecord.getColumn(fm);
        // the set column may be missing from the metadata
        if (oColumn == null) {
            oDVR.logMissingColumn(oColumn, iMachineRow);
        }
        IColumn oIColumn = null;
        if (oColumn != null) {
            // acquireObject turns the metadata Column into the model's IColumn, and setSetColumn
            // registers the listener on it.
            oIColumn = (IColumn)omr.acquireObject(oColumn);
            setSetColumn(oIColumn);
        }
        String text = DataValidationRecord.getExpression(fm, oTargetTable);

        // Any non-empty expression text selects expression mode; an empty result selects
        // translation, which reads the nested translate FeatureMap instead.
        if (!text.equals("")) {
            setExpression(text);
            setAssign_Type(DataValidationRecord.EXPRESSION_INT);
        } else {
            setAssign_Type(DataValidationRecord.TRANSLATION_INT);
            // The translate FeatureMap may be absent; its ID is then left as it was, and the
            // getter creates a fresh one when asked.
            FeatureMap transFM = DataValidationRecord.getTranslationFM(fm);
            if (transFM != null) {
                setFeatureMap3_FM1_ID(transFM.getId());
            }
            Column oSourceColumn = DataValidationRecord.getTranslationFromColumn(transFM);
            Column oTargetColumn = DataValidationRecord.getTranslationToColumn(transFM);
            if (oSourceColumn == null) {
                String sTab = DataValidationTransformModel.getDataValidationTabTitle(oDVR);
                String sRow = ""; // $NON-NLS$
                // The row label is added only for rows after the first: iMachineRow 2 shows row 3,
                // while row 0 leaves the label empty and the message names just the tab.
                if (iMachineRow > 0) {
                    String[] saRowNumber = {Integer.toString(iMachineRow + 1)};
                    sRow = MessageFormat.format(RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber);
                }
                String[] saTabAndColumn = {sTab, sRow};
                ModelLogger.getDefaultLogger().warn(MessageFormat.format(RB.getStringResource("DataValidationCustomConditionRecord.MissingSourceColumn.txt"),
                                                                         saTabAndColumn));
            }
            // Same warning pattern for a missing translation target column, with its own resource
            // text.
            if (oTargetColumn == null) {
                String sTab = DataValidationTransformModel.getDataValidationTabTitle(oDVR);
                String sRow = ""; // $NON-NLS$
                if (iMachineRow > 0) {
                    String[] saRowNumber = {Integer.toString(iMachineRow + 1)};
                    sRow = MessageFormat.format(RB.getStringResource("DataValidationRecord.Row.txt"), saRowNumber);
                }
                String[] saTabAndColumn = {sTab, sRow};
                ModelLogger.getDefaultLogger().warn(MessageFormat.format(RB.getStringResource("DataValidationRecord.MissingTranslationTargetColumn.txt"),
                                                                         saTabAndColumn));
            }
            IColumn oISourceColumn = null;
            IColumn oITargetColumn = null;
            ITable oISourceTable = null;
            if (oSourceColumn != null) {
                oISourceColumn = (IColumn)omr.acquireObject(oSourceColumn);
                // The source column's table is acquired too and attached to the IColumn, so the
                // model column carries its table.
                if (oSourceColumn.getTable() != null) {
                    oISourceTable = (ITable)omr.acquireObject(oSourceColumn.getTable());
                }
                oISourceColumn.setTable(oISourceTable);
                setSourceColumn(oISourceColumn);
            }
            if (oTargetColumn != null) {
                oITargetColumn = (IColumn)omr.acquireObject(oTargetColumn);
                setTargetColumn(oITargetColumn);
            }
            // Without a translate FeatureMap there are no properties to read; any columns found so
            // far stay set and the property fields keep their earlier values.
            if (transFM == null) {
                return;
            }
            // Reads the SetValueTo checkbox property of the translate FeatureMap; when it is
            // absent, every SetValueTo field keeps its earlier value.
            Property transSetValueToProp = DataValidationRecord.getTransSetValueToProperty(transFM);
            if (transSetValueToProp != null) {
                setProperty_SetValueToChkBox_ID(transSetValueToProp.getId());
                setProperty_SetValueToChkBox_Name(transSetValueToProp.getName());
                setProperty_SetValueToChkBox_DefVal(transSetValueToProp.getDefaultValue());

                // The text field property is a child of the checkbox property with role
                // SetValueTo, matched ignoring case; if several children match, the last one wins.
                AssociationList propList = transSetValueToProp.getProperties();
                for (int i = 0; i < propList.size(); i++) {
                    Property setToProp = (Property)propList.get(i);
                    if (setToProp.getPropertyRole().equalsIgnoreCase("SetValueTo")) {
                        setProperty_SetValueToTxtFld_ID(setToProp.getId());
                        setProperty_SetValueToTxtFld_Name(setToProp.getName());
                        setProperty_SetValueToTxtFld_DefVal(setToProp.getDefaultValue());
                    }
                }
            }
            // TranslateException is a direct property of the translate FeatureMap, matched
            // ignoring case; here too the last match wins.
            AssociationList propList = transFM.getProperties();
            for (int i = 0; i < propList.size(); i++) {
                Property prop = (Property)propList.get(i);
                if (prop.getPropertyRole().equalsIgnoreCase("TranslateException")) { // $NON-NLS$
                    setProperty_TranslateExceptionChkBox_ID(prop.getId());
                    setProperty_TranslateExceptionChkBox_Name(prop.getName());
                    setProperty_TranslateExceptionChkBox_DefVal(prop.getDefaultValue());
                }
            }
        }
    }

    /**
     * Writes the record back to metadata. The custom FeatureMap is acquired by the FM1 Custom ID,
     * linked to the action property, and has its links rebuilt from the fields; getActionProperty
     * and getTargetTable must return non-null values.
     */
    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // FeatureMap (True||False, "Custom") holds either an expression
        // or a "Translate" FeatureMap
        FeatureMap fm = (FeatureMap)makeObject(getConditionType(), "FeatureMap", getFM1_Custom_ID(),
                                               omr);
        fm.setTransformRole("Custom");
        // Links the FeatureMap as a target transformation of the action property.
        AssociationList targetTrans = getActionProperty().getTargetTransformations();
        targetTrans.add(fm);
        fm.setTransformRole("Custom");
        // Replaces the condition-type name that makeObject gave the FeatureMap.
        fm.setName("Custom");
        Column column = null;
        if (getColumnID() != null) {
            column = (Column)omr.acquireOMRObject(getColumnID(), "Column");
        }
        // Targets, source code and transformation sources are cleared first, so a repeated save
        // replaces the earlier links instead of adding to them.
        fm.getFeatureTargets(false).clear();
        fm.getSourceCodes(false).clear();
        fm.getTransformationSources(false).clear();
        if (column != null) {
            fm.getFeatureTargets(false).add(column);
        }
        // Expression mode stores the expression text in a TextStore as the FeatureMap's source
        // code and writes no translate FeatureMap.
        if (getAssign_Type() == DataValidationRecord.EXPRESSION_INT) {
            makeExpression(getExpression(), getTargetTable(), getTargetTable().getColumns(), fm,
                           omr);
        } else {
            // The translate FeatureMap's ID comes from the lazy getter, so the first save creates
            // it and later saves reuse it.
            FeatureMap transFM = (FeatureMap)makeObject("Translate", "FeatureMap",
                                                        getFeatureMap3_FM1_ID(), omr);
            transFM.setTransformRole("Translate");
            transFM.setName("Translate FM");

            // Nests the translate FeatureMap as the only transformation source of the custom
            // FeatureMap, since that list was cleared above.
            fm.getTransformationSources(false).add(transFM);

            // The expression is also written in translation mode, but makeExpression skips null or
            // empty text, so nothing is stored when no expression was entered.
            String text = getExpression();
            makeExpression(text, getTargetTable(), getTargetTable().getColumns(), fm, omr);
            // Each column link is cleared and refilled with one column, so the translate
            // FeatureMap holds at most one source and one target.
            if (getSourceColumn() != null) {
                Column fromCol = (Column)omr.acquireOMRObject(getSourceColumn().getID(), "Column");
                transFM.getFeatureSources(false).clear();
                transFM.getFeatureSources(false).add(fromCol);
            }
            if (getTargetColumn() != null) {
                Column toCol = (Column)omr.acquireOMRObject(getTargetColumn().getID(), "Column");
                transFM.getFeatureTargets(false).clear();
                transFM.getFeatureTargets(false).add(toCol);
            }

            // The PropertyType ID is created once and then kept, so every save reuses one
            // PropertyType, set to VARCHAR and named "Custom".
            if (getPropertyType_ID() == null) {
                setPropertyType_ID(createIDForNewObject());
            }
            PropertyType propType =
                (PropertyType)omr.acquireOMRObject(getPropertyType_ID(), "PropertyType");
            propType.setSQLType(java.sql.Types.VARCHAR);
            propType.setName("Custom");
            // The checkbox property is written only when it has an ID; it is tied to the translate
            // FeatureMap and owned by the PropertyType, and the text field property is written
            // only beneath it.
            if (getProperty_SetValueToChkBox_ID() != null) {
                Property setValueToChkBoxProperty =
                    makeProperty("SetValueTo", propType,
                                 getProperty_SetValueToChkBox_ID(), omr);
                setValueToChkBoxProperty.setAssociatedObject(transFM);
                setValueToChkBoxProperty.setPropertyRole("SetValueTo");
                setValueToChkBoxProperty.setDefaultValue(getProperty_SetValueToChkBox_DefVal());
                if (getProperty_SetValueToTxtFld_ID() != null) {

                    Property setValueToTxtFldProperty =
                        (Property)makeObject("SetValueTo", "Property",
                                             getProperty_SetValueToTxtFld_ID(), omr);
                    setValueToTxtFldProperty.setPropertyRole("SetValueTo");
                    setValueToTxtFldProperty.setDefaultValue(getProperty_SetValueToTxtFld_DefVal());
                    // The checkbox property's child list is cleared and then holds only the text
                    // field property.
                    setValueToChkBoxProperty.getProperties(false).clear();
                    setValueToChkBoxProperty.getProperties(false).add(setValueToTxtFldProperty);
                }
            }
            // TranslateException is written as a separate property on the translate FeatureMap,
            // independent of the SetValueTo properties.
            if (getProperty_TranslateExceptionChkBox_ID() != null) {
                Property transExcpProp =
                    makeProperty("TranslateException",
                                 propType, getProperty_TranslateExceptionChkBox_ID(), omr);
                transExcpProp.setAssociatedObject(transFM);
                transExcpProp.setPropertyRole("TranslateException");
                transExcpProp.setDefaultValue(getProperty_TranslateExceptionChkBox_DefVal());
            }
        }

    }
    
    /**
     * Complete when the superclass agrees, a set column is chosen and, in translation mode, both
     * source and target columns are set; expression mode does not require expression text here.
     */
    @Override
    public boolean isComplete() {
        if (super.isComplete() == false) {
            return false;
        }
        // At a minimum, we must have a set column
        IColumn column = getSetColumn();
        if (column == null) {
            return false;
        }
        // If translation, we must have a source and target column
        if (getAssign_Type() == DataValidationRecord.TRANSLATION_INT) {
            if (getSourceColumn() == null) {
                return false;
            }
            if (getTargetColumn() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds user messages for the same gaps isComplete checks, plus an error table check. iDVRRow
     * and iConditionRecordRow are zero-based, and an empty list means no gap was found.
     */
    public List getReasonsIncomplete(int iDVRRow, int iConditionRecordRow) {
        // iUserRow is one-based, so it is positive for any non-negative row index and a row label
        // is then always built.
        int iUserRow = iConditionRecordRow + 1;
        List lReasons = new ArrayList();
        m_oDVTModel = getParentRecord() != null ? getParentRecord().getDataValidationTransformModel() : null;
        IColumn column = getSetColumn();
        if (column == null) {
            String sTab = DataValidationTransformModel.getDataValidationTabTitle(getParentRecord(),
                                                                                 isConditionTypeTrue());
            String sRow = ""; // $NON-NLS$
            if (iUserRow > 0) {
                // The set-column label joins both rows: iDVRRow 2 with iConditionRecordRow 0 gives
                // "3-1".
                String[] saRowNumber =
                { Integer.toString(iDVRRow + 1) + "-" + Integer.toString(iUserRow) }; // $NON-NLS$
                sRow = MessageFormat.format(RB.getStringResource("DataValidationRecord.Row.txt"),
                                            saRowNumber);
            }
            String[] saTabAndColumn = { sTab, sRow };
            lReasons.add(MessageFormat.format(RB.getStringResource("DataValidationRecord.MissingColumn.txt"),
                                              saTabAndColumn));
        }
        // Translation mode adds at most one of these three reasons: a missing source hides a
        // missing target, and the error table is checked only when both columns are set.
        if (getAssign_Type() == DataValidationRecord.TRANSLATION_INT) {
            if (getSourceColumn() == null) {
                String sTab =
                    DataValidationTransformModel.getDataValidationTabTitle(getParentRecord(),
                                                                           isConditionTypeTrue());
                String sRow = ""; // $NON-NLS$
                if (iUserRow > 0) {
                    // Unlike the set-column label, this one shows only the condition row, so
                    // iConditionRecordRow 0 gives "1".
                    String[] saRowNumber = { Integer.toString(iUserRow) }; // $NON-NLS$
                    sRow =
                            MessageFormat.format(RB.getStringResource("DataValidationRecord.Row.txt"),
                                                 saRowNumber);
                }
                String[] saTabAndColumn = { sTab, sRow };
                lReasons.add(MessageFormat.format(RB.getStringResource("DataValidationRecord.MissingTranslationSourceColumn.txt"),
                                                  saTabAndColumn));
            } else if (getTargetColumn() == null) {
                String sTab =
                    DataValidationTransformModel.getDataValidationTabTitle(getParentRecord(),
                                                                           isConditionTypeTrue());
                String sRow = ""; // $NON-NLS$
                if (iUserRow > 0) {
                    String[] saRowNumber = { Integer.toString(iUserRow) }; // $NON-NLS$
                    sRow =
                            MessageFormat.format(RB.getStringResource("DataValidationRecord.Row.txt"),
                                                 saRowNumber);
                }
                String[] saTabAndColumn = { sTab, sRow };
                lReasons.add(MessageFormat.format(RB.getStringResource("DataValidationRecord.MissingTranslationTargetColumn.txt"),
                                                  saTabAndColumn));
            } else if ((m_oDVTModel != null) && (m_oDVTModel.getErrorTable() == null) &&
                       "".equals(m_oDVTModel.getErrorTableName())) { // $NON-NLS$
                // This reason needs a model, no error table object, and an error table name equal
                // to the empty string; a null name does not produce it.
                lReasons.add(MessageFormat.format(RB.getStringResource("DataValidationRecord.ReqErrorTableNotDefined.txt"),
                                                  null));
            }
        }
        return lReasons;
    }
        
    /**
     * Acquires a FeatureMap named after the condition type, sets its role, and makes it the
     * owner's only target transformation. A non-empty list is cleared and reused; an empty one is
     * replaced by a new list.
     */
    public FeatureMap makeFeatureMap(String sTransformRole, Root owner, String sFQID, OMRAdapter omr) throws
                                                                                     MdException,
                                                                                     RemoteException {
        FeatureMap fm = (FeatureMap)makeObject(getConditionType(), "FeatureMap", sFQID, omr);
        fm.setTransformRole(sTransformRole);
        if (owner.getTargetTransformations().size() > 0) {
            owner.getTargetTransformations().clear();
            owner.getTargetTransformations().add(fm);
        } else {
            AssociationList targetTrans = new AssociationList("TargetTransformations");
            targetTrans.add(fm);
            owner.setTargetTransformations(targetTrans);
        }
        return fm;

    }
    
    /**
     * Each of the four type branches acquires the object by ID and type name. The name is set
     * afterwards, so a reacquired object has its name rewritten on every save.
     */
    public Root makeObject(String strName, String objectType, String sFQID, OMRAdapter omr) throws RemoteException {
        Root object = null;

        if (objectType.equals("PropertySet")) { // $NON-NLS$
            object = omr.acquireOMRObject(sFQID, objectType);
        } else if (objectType.equals("Property")) { // $NON-NLS$
            object = omr.acquireOMRObject(sFQID, objectType);
        } else if (objectType.equals("FeatureMap")) { // $NON-NLS$
            object = omr.acquireOMRObject(sFQID, objectType);
        } else if (objectType.equals("TextStore")) { // $NON-NLS$
            object = omr.acquireOMRObject(sFQID, objectType);
        }
        object.setName(strName);
        return object;
    }

    public void setTargetTable(PhysicalTable table) {
        m_TargetTable = table;
    }

    public PhysicalTable getTargetTable() {
        return m_TargetTable;
    }

    public Property getActionProperty() {
        return m_ActionProperty;
    }

    public void setActionProperty(Property actionProperty) {
        m_ActionProperty = actionProperty;
    }


    /**
     * Stores text as the owner's source code only when the text is non-empty. The text goes
     * through ExpressionParser.tokenizeString with the column list, and the quoting flag comes
     * from DBMSNamesPropertyHandler.needQuotes for the target table.
     */
    public void makeExpression(String text, PhysicalTable m_targetTable, AssociationList colList,
                               AbstractTransformation owner, OMRAdapter omr) throws MdException,
                                                         RemoteException {

        if ((text != null) && (text.length() > 0)) {
            boolean useQuotes = DBMSNamesPropertyHandler.needQuotes(m_targetTable);
            String expression =
                ExpressionParser.tokenizeString(text, colList, owner, useQuotes, useQuotes);
            // The TextStore ID is created once and then kept, so each save overwrites the same
            // TextStore named "Custom".
            if (getTextStore_FM1_ID() == null) {
                setTextStore_FM1_ID(createIDForNewObject());
            }
            TextStore ts = (TextStore)( makeObject("Custom", "TextStore", getTextStore_FM1_ID(), omr) );
            ts.setStoredText(expression);
            owner.setSourceCode(ts);
        }
    }

    /**
     * A null or empty ID returns null without acquiring anything; otherwise the property is named
     * and owned by the given PropertyType.
     */
    public Property makeProperty(String name, PropertyType propertyType, String sFQID, OMRAdapter omr) throws
                                                           RemoteException {
        if ((sFQID == null) || (sFQID.length() == 0)) {
            return null;
        }
        Property prop = (Property)makeObject(name, "Property", sFQID, omr);
        prop.setOwningType(propertyType);
        return prop;
    }

    public DataValidationRecord getParentRecord() {
        return m_parentRecord;
    }

    public void setParentRecord(DataValidationRecord record) {
        m_parentRecord = record;
    }

    /**
     * After the superclass remaps its own IDs, each stored metadata ID is replaced by its entry in
     * mapIDs, and IDs absent from the map stay unchanged. The FeatureMap3 lookup goes through the
     * lazy getter, so it can create an ID that the map then does not contain.
     */
    @Override
    public void updateIDs(Map mapIDs) {
        super.updateIDs(mapIDs);

        // FeatureMap3
        if (mapIDs.containsKey(getFeatureMap3_FM1_ID())) {
            setFeatureMap3_FM1_ID((String)mapIDs.get(getFeatureMap3_FM1_ID()));
        }

        // Custom operation
        if (mapIDs.containsKey(getFM1_Custom_ID())) {
            setFM1_Custom_ID((String)mapIDs.get(getFM1_Custom_ID()));
        }

        // SetValueToChkBox Property
        if (mapIDs.containsKey(getProperty_SetValueToChkBox_ID())) {
            setProperty_SetValueToChkBox_ID((String)mapIDs.get(getProperty_SetValueToChkBox_ID()));
        }

        
        // SetValueToTxtFld Property
        if (mapIDs.containsKey(getProperty_SetValueToTxtFld_ID())) {
            setProperty_SetValueToTxtFld_ID((String)mapIDs.get(getProperty_SetValueToTxtFld_ID()));
        }

        
        // TranslateException Property
        if (mapIDs.containsKey(getProperty_TranslateExceptionChkBox_ID())) {
            setProperty_TranslateExceptionChkBox_ID((String)mapIDs.get(getProperty_TranslateExceptionChkBox_ID()));
        }

        // PropertyType ID
        if (mapIDs.containsKey(getPropertyType_ID())) {
            setPropertyType_ID((String)mapIDs.get(getPropertyType_ID()));
        }

        // TextStore ID
        if (mapIDs.containsKey(getTextStore_FM1_ID())) {
            setTextStore_FM1_ID((String)mapIDs.get(getTextStore_FM1_ID()));
        }
    }


    /**
     * Prints the main fields to standard output, each preceded by a blank line.
     */
    public void dumpForDebug() {
    System.out.println("\ngetAssign_Type()= " + getAssign_Type()); //$NON-NLS-1$
    System.out.println("\ngetColumnID()= " + getColumnID()); //$NON-NLS-1$
    System.out.println("\ngetColumnName()= " + getColumnName()); //$NON-NLS-1$
    System.out.println("\ngetConditionType()= " + getConditionType()); //$NON-NLS-1$
    System.out.println("\ngetDefaultName()= " + getDefaultName()); //$NON-NLS-1$
    System.out.println("\ngetExpression()= " + getExpression()); //$NON-NLS-1$
    System.out.println("\ngetFeatureMap3_FM1_Name()= " + getFeatureMap3_FM1_Name()); //$NON-NLS-1$
    System.out.println("\ngetFM1_Custom_Name()= " + getFM1_Custom_Name()); //$NON-NLS-1$
    System.out.println("\ngetSetColumn()= " + getSetColumn()); //$NON-NLS-1$
    System.out.println("\ngetSourceColumn()= " + getSourceColumn()); //$NON-NLS-1$
    System.out.println("\ngetTargetColumn()= " + getTargetColumn()); //$NON-NLS-1$
    }

    public boolean isRemoveThisRecord() {
        return bRemoveThisRecord;
    }
    
    public void setRemoveThisRecord(boolean removeThisRecord) {
        this.bRemoveThisRecord = removeThisRecord;
    }

    // Creates a copy of this record under the given parent
    public DataValidationCustomConditionRecord createCopyOfDataValidationCustomConditionRecord(DataValidationRecord parent) {

        DataValidationCustomConditionRecord copyOfConditionRecord = null;

        // The copy takes this record's ID as its FQID and the new parent; the constructor derives
        // the copy's custom ID from that, and the copied custom ID below overwrites it.
        copyOfConditionRecord = new DataValidationCustomConditionRecord(parent, this.getID(), this.getModel(),getConditionType());
        copyOfConditionRecord.setConditionType(this.getConditionType());
        copyOfConditionRecord.setParentRecord(parent); 
        // The column setters on the copy register the new parent's transform model as a listener
        // on the same column objects, so the columns are shared, not duplicated.
        copyOfConditionRecord.setSetColumn(this.getSetColumn());
        copyOfConditionRecord.setFM1_Custom_ID(this.getFM1_Custom_ID());
        copyOfConditionRecord.setFM1_Custom_Name(this.getFM1_Custom_Name());
        copyOfConditionRecord.setFM1_Custom_Role(this.getFM1_Custom_Role());
        // Reading through the lazy getter gives this record a FeatureMap3 ID if it had none, and
        // the copy receives the same ID.
        copyOfConditionRecord.setFeatureMap3_FM1_ID(this.getFeatureMap3_FM1_ID());
        copyOfConditionRecord.setFeatureMap3_FM1_Name(this.getFeatureMap3_FM1_Name());
        copyOfConditionRecord.setFeatureMap3_FM1_Role(this.getFeatureMap3_FM1_Role());
        copyOfConditionRecord.setSourceColumn(this.getSourceColumn());
        copyOfConditionRecord.setTargetColumn(this.getTargetColumn());
        copyOfConditionRecord.setPropertyType_ID(this.getPropertyType_ID());
        copyOfConditionRecord.setProperty_SetValueToChkBox_ID(this.getProperty_SetValueToChkBox_ID());
        copyOfConditionRecord.setProperty_SetValueToChkBox_Name(this.getProperty_SetValueToChkBox_Name());
        copyOfConditionRecord.setProperty_SetValueToChkBox_Role(this.getProperty_SetValueToChkBox_Role());
        copyOfConditionRecord.setProperty_SetValueToChkBox_DefVal(this.getProperty_SetValueToChkBox_DefVal());
        copyOfConditionRecord.setProperty_SetValueToTxtFld_ID(this.getProperty_SetValueToTxtFld_ID());
        copyOfConditionRecord.setProperty_SetValueToTxtFld_Name(this.getProperty_SetValueToTxtFld_Name());
        copyOfConditionRecord.setProperty_SetValueToTxtFld_Role(this.getProperty_SetValueToTxtFld_Role());
        copyOfConditionRecord.setProperty_SetValueToTxtFld_DefVal(this.getProperty_SetValueToTxtFld_DefVal());
        
        copyOfConditionRecord.setProperty_TranslateExceptionChkBox_ID(this.getProperty_TranslateExceptionChkBox_ID());
        copyOfConditionRecord.setProperty_TranslateExceptionChkBox_Name(this.getProperty_TranslateExceptionChkBox_Name());
        copyOfConditionRecord.setProperty_TranslateExceptionChkBox_Role(this.getProperty_TranslateExceptionChkBox_Role());
        copyOfConditionRecord.setProperty_TranslateExceptionChkBox_DefVal(this.getProperty_TranslateExceptionChkBox_DefVal());
        
        copyOfConditionRecord.setTextStore_FM1_ID(this.getTextStore_FM1_ID());
        copyOfConditionRecord.setTextStore_FM1_Name(this.getTextStore_FM1_Name());
        copyOfConditionRecord.setTextStore_FM1_StoredText(this.getTextStore_FM1_StoredText());
        // The target table, action property and remove marker are not copied, so they must be set
        // on the copy before saveToOMR.
        copyOfConditionRecord.setAssign_Type(this.getAssign_Type());
        copyOfConditionRecord.setExpression(this.getExpression());
        
        copyOfConditionRecord.setSetValueToFlag(this.isSetValueToFlag());
        copyOfConditionRecord.setExceptionFlag(this.isExceptionFlag());
        copyOfConditionRecord.setValue(this.getValue());
        
        
        return copyOfConditionRecord;

      }
}
