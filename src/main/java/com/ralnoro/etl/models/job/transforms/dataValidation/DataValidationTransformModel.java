package com.ralnoro.etl.models.job.transforms.dataValidation;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.BaseLoaderPromptModel;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The data validation transform: it copies its source table to its target table and checks the
 * rows on the way for missing values, invalid values (not found in a lookup table), duplicate
 * values and custom conditions. Each check is a <code>DataValidationRecord</code>, saved as an
 * Event triggered by the transform; the code comes from <code>DataValidationCodegen</code>.
 */
public class DataValidationTransformModel extends AbstractLoaderTransform
{
    private static final String TRANSFORMATION_CLASS = "DataValidation";
    private static final String TRANSFORMATION_ROLE = "DataValidation";

    /** option naming the table that receives the rows moved by a validation */
    public static final String ERROR_TABLE_OPTION = "ErrorTable";

    /** option telling whether the error table is emptied before each run (Yes/No) */
    public static final String REPLACE_ERROR_TABLE_OPTION = "ReplaceErrorTable";

    /** validation types, as stored in the Event condition of each record */
    public static final String MISSING = "Missing";
    public static final String INVALID = "Invalid";
    public static final String DUPLICATE = "Duplicate";
    public static final String CUSTOM = "Custom";

    private List m_lMissing = new ArrayList();
    private List m_lInvalid = new ArrayList();
    private List m_lDuplicate = new ArrayList();
    private List m_lCustom = new ArrayList();

    public DataValidationTransformModel(String sID, IModel model)
    {
        super(sID, model);
    }

    public String getDefaultName()
    {
        return RB.getStringResource("DataValidationTransformModel.Name.txt");
    }

    public String getDisplayType()
    {
        return RB.getStringResource("DataValidationTransformModel.Name.txt");
    }

    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    /** @return the missing values checks, in order */
    public List getDVRMissing()
    {
        return m_lMissing;
    }

    /** @return the invalid values checks, in order */
    public List getDVRInvalid()
    {
        return m_lInvalid;
    }

    /** @return the duplicate values checks, in order */
    public List getDVRDuplicate()
    {
        return m_lDuplicate;
    }

    /** @return the custom validations, in order */
    public List getDVRCustom()
    {
        return m_lCustom;
    }

    /** @return the list of checks of the given validation type; custom for any other type */
    private List getRecordList(String sValidationType)
    {
        if (MISSING.equals(sValidationType))
            return m_lMissing;
        if (INVALID.equals(sValidationType))
            return m_lInvalid;
        if (DUPLICATE.equals(sValidationType))
            return m_lDuplicate;
        return m_lCustom;
    }

    /**
     * The title of the tab that shows checks of the record's type, used to say where an
     * incomplete check is.
     * @param record
     * @return the tab title
     */
    public static String getDataValidationTabTitle(DataValidationRecord record)
    {
        return RB.getStringResource("DataValidationTransformModel.Tab." + getTabType(record) + ".txt");
    }

    /**
     * The title of the tab that shows a custom validation's true or false condition records.
     * @param record the custom validation
     * @param bConditionTrue true for the records of the true condition
     * @return the tab title
     */
    public static String getDataValidationTabTitle(DataValidationRecord record, boolean bConditionTrue)
    {
        return RB.getStringResource("DataValidationTransformModel.Tab." + getTabType(record)
                                    + (bConditionTrue ? ".True" : ".False") + ".txt");
    }

    private static String getTabType(DataValidationRecord record)
    {
        String sType = record != null ? record.getValidationType() : null;
        if (MISSING.equals(sType) || INVALID.equals(sType) || DUPLICATE.equals(sType))
            return sType;
        return CUSTOM;
    }

    /**
     * @param lColumns the columns (IColumn)
     * @return the names of the columns, separated by commas
     */
    public static String getColumnNames(List lColumns)
    {
        StringBuffer names = new StringBuffer();
        for (int i = 0; lColumns != null && i < lColumns.size(); i++)
        {
            IColumn column = (IColumn) lColumns.get(i);
            if (column == null)
                continue;
            if (names.length() > 0)
                names.append(", ");
            names.append(column.getName());
        }
        return names.toString();
    }

    /** @return the value of an option of the option model, or null */
    private Object getOption(String sOptionName)
    {
        try
        {
            IPromptModel options = getOptionModel();
            return options != null ? options.getOptionValue(sOptionName) : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** @return the name of the error table option, or "" when none is set */
    public String getErrorTableName()
    {
        Object value = getOption(ERROR_TABLE_OPTION);
        return value != null ? value.toString().trim() : "";
    }

    /**
     * @return the error table when it is a table of the job: the second target of the transform,
     *         or null
     */
    public IPhysicalTable getErrorTable()
    {
        IDataObject[] targets = getDataTargets();
        if (targets.length > 1 && targets[1] instanceof IPhysicalTable)
            return (IPhysicalTable) targets[1];
        return null;
    }

    /** @return the replace error table option ("Yes" empties the error table before each run) */
    public String getReplaceErrorTableOption()
    {
        Object value = getOption(REPLACE_ERROR_TABLE_OPTION);
        return value != null ? value.toString() : "";
    }

    /**
     * Follows the table downstream in the job to the next loader and returns the loader's target
     * table, against which duplicates can also be checked.
     * @param table the table to follow; null for the target of this transform
     * @return the target of the next loader, or null when no loader follows
     */
    public IPhysicalTable getNextPhysicalTable(IDataObject table) throws MdException, RemoteException
    {
        if (table == null)
            table = getTargetTable();
        IJob job = getJob();
        if (table == null || job == null)
            return null;
        ITransform[] transforms = job.getTransforms();
        for (int i = 0; i < transforms.length; i++)
        {
            if (transforms[i] == this || !(transforms[i] instanceof IDataTransform))
                continue;
            IDataTransform transform = (IDataTransform) transforms[i];
            if (!Arrays.asList(transform.getDataSources()).contains(table))
                continue;
            if (transform instanceof AbstractLoaderTransform)
                return ((AbstractLoaderTransform) transform).getTargetTable();
            // a step in between: follow its first target
            IDataObject[] targets = transform.getDataTargets();
            if (targets.length > 0 && targets[0] != table)
                return getNextPhysicalTable(targets[0]);
        }
        return null;
    }

    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException
    {
        super.getGeneratedCode(codeSegment);
        return new DataValidationCodegen(this).getGeneratedCode(codeSegment);
    }

    public boolean isChanged()
    {
        if (super.isChanged())
            return true;
        List records = getAllRecords();
        for (int i = 0; i < records.size(); i++)
        {
            if (((DataValidationRecord) records.get(i)).isChanged())
                return true;
        }
        return false;
    }

    public boolean isComplete()
    {
        if (!super.isComplete())
            return false;
        List records = getAllRecords();
        for (int i = 0; i < records.size(); i++)
        {
            if (!((DataValidationRecord) records.get(i)).isComplete())
                return false;
        }
        return true;
    }

    public List getReasonsIncomplete()
    {
        List reasons = super.getReasonsIncomplete();
        List[] lists = { m_lMissing, m_lInvalid, m_lDuplicate, m_lCustom };
        for (int l = 0; l < lists.length; l++)
        {
            for (int i = 0; i < lists[l].size(); i++)
            {
                reasons.addAll(((DataValidationRecord) lists[l].get(i)).getReasonsIncomplete(i));
            }
        }
        return reasons;
    }

    private List getAllRecords()
    {
        List records = new ArrayList();
        records.addAll(m_lMissing);
        records.addAll(m_lInvalid);
        records.addAll(m_lDuplicate);
        records.addAll(m_lCustom);
        return records;
    }

    /**
     * Saves the transform, then each check as an Event triggered by the transform's classifier
     * map; the row of a check within its type feeds the warnings of the check.
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (!isChanged())
            return;
        super.saveToOMR(omr);
        ClassifierMap classifierMap = getClassifierMapObject(omr);
        classifierMap.getTriggeredEvents(false).clear();
        List[] lists = { m_lMissing, m_lInvalid, m_lDuplicate, m_lCustom };
        for (int l = 0; l < lists.length; l++)
        {
            for (int i = 0; i < lists[l].size(); i++)
            {
                ((DataValidationRecord) lists[l].get(i)).saveToOMR(omr, classifierMap, i);
            }
        }
        setChanged(false);
    }

    /**
     * Loads the transform, then one check for each Event triggered by its classifier map, into
     * the list of the Event's validation type.
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        m_lMissing.clear();
        m_lInvalid.clear();
        m_lDuplicate.clear();
        m_lCustom.clear();
        ClassifierMap classifierMap = getClassifierMapObject(omr);
        List events = classifierMap.getTriggeredEvents();
        for (int i = 0; i < events.size(); i++)
        {
            Event event = (Event) events.get(i);
            String sType = event.getCondition();
            if (!MISSING.equals(sType) && !INVALID.equals(sType) && !DUPLICATE.equals(sType))
                sType = CUSTOM;
            List records = getRecordList(sType);
            DataValidationRecord record = new DataValidationRecord(event.getId(), this, sType);
            record.loadFromOMR(omr, this, records.size());
            records.add(record);
        }
        setChanged(false);
    }

    public void updateIDs(java.util.Map mapIDs)
    {
        super.updateIDs(mapIDs);
        List records = getAllRecords();
        for (int i = 0; i < records.size(); i++)
        {
            ((DataValidationRecord) records.get(i)).updateIDs(mapIDs);
        }
    }

    protected IPromptModel createOptionModel()
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
            ServerConnectionException, ServiceException, MdException
    {
        return new OptionModel();
    }

    /**
     * The loader options with the error table options of the transform.
     */
    protected class OptionModel extends BaseLoaderPromptModel
    {
        public OptionModel()
            throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
                ServerConnectionException, ServiceException, MdException
        {
            super(DataValidationTransformModel.this.getModel(), DataValidationTransformModel.this);
        }

        protected PromptGroupInterface getPromptGroup()
            throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
        {
            PromptGroupInterface grp = super.getPromptGroup();
            PromptGroupInterface grp1 = createPromptGroup(
                DataValidationTransformModel.class.getResource("res/Options_DataValidation_Template.xml"));
            return combinePromptGroups(grp1, grp);
        }
    }
}
