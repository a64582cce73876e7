package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.DBMSSTORE;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The model of an SQL transform step. The step's first transformation is its ClassifierMap: the
 * target table is its ClassifierTarget, the column mappings its FeatureMaps, and the statement's
 * query a Select of TransformRole "CreateSelect" among its TransformationSources (see Query). The
 * step's options are the Properties of its "OPTIONS" PropertySet: SystemOptions, SYSLAST (create
 * the &SYSLAST macro variable) and PassThrough; the PROC SQL options are the ClassifierMap's
 * ADDITIONALSQLOPTIONS in its "SQLModelOptions" set, where the SQL join step reads them.
 */
public class SQLModel
{
    public static final String OPTIONS_SET_ROLE = "OPTIONS";

    protected final TransformationStep m_step;
    private CodegenRequest m_cgReq;
    private boolean m_bFireEvents = true;
    private final List m_listeners = new ArrayList();
    private final List m_undoables = new ArrayList();
    private SQLStatementInterface m_statement;
    private boolean m_bSilent;
    private boolean m_bCodeGenSelfOnly;
    private boolean m_bPassThrough;
    private String m_sSystemOptions = "";
    private String m_sSQLOptions = "";
    private boolean m_bCreateSyslast = true;

    public SQLModel(TransformationStep step)
    {
        m_step = step;
    }

    /** The step's ClassifierMap. */
    public ClassifierMap getClassifierMap() throws RemoteException
    {
        return (ClassifierMap) m_step.getTransformations().get(0);
    }

    /** The step's store (fails when the step has none). */
    public MdObjectStore getObjectStore() throws MdException, RemoteException
    {
        if (m_step.getObjectStore() == null)
            throw new MdException("The step " + m_step.getName() + " has no object store");
        return m_step.getObjectStore();
    }

    /** The repository id (the first 8 characters of the step's id). */
    public String getRepositoryId() throws RemoteException
    {
        return m_step.getFQID().substring(0, 8);
    }

    /** The transform's source tables (the ClassifierMap's ClassifierSources). */
    public List getTransformSources() throws RemoteException
    {
        return getClassifierMap().getClassifierSources();
    }

    public CodegenRequest createNewCodegenRequest()
    {
        return new CodegenRequest();
    }

    public void setCodegenRequest(CodegenRequest cgReq)
    {
        m_cgReq = cgReq;
    }

    public SQLStatementInterface getStatement()
    {
        return m_statement;
    }

    public void setFireEventsEnabled(boolean bEnabled)
    {
        m_bFireEvents = bEnabled;
    }

    public void addChangeListener(QueryChangeListener lsnr)
    {
        m_listeners.add(lsnr);
    }

    public void removeChangeListener(QueryChangeListener lsnr)
    {
        m_listeners.remove(lsnr);
    }

    /** Tells the listeners that a part of the model changed (unless events are turned off). */
    public void fireChangeEvent(Object source, String sProperty)
    {
        if (!m_bFireEvents || m_listeners.isEmpty())
            return;
        QueryChangeEvent ev = new QueryChangeEvent(source, sProperty);
        Object[] lsnrs = m_listeners.toArray();
        for (int i = 0; i < lsnrs.length; i++)
            ((QueryChangeListener) lsnrs[i]).queryChanged(ev);
    }

    /** Keeps a part removed undoably until it is added back. */
    public void addUndoableObject(Object obj)
    {
        m_undoables.add(obj);
    }

    public void removeUndoableObject(Object obj)
    {
        m_undoables.remove(obj);
    }

    /** Whether errors are printed instead of shown (batch use). */
    public boolean isSilentModeEnabled()
    {
        return m_bSilent;
    }

    public void setSilentModeEnabled(boolean bSilent)
    {
        m_bSilent = bSilent;
    }

    /** Whether code is generated for this step alone (not within its job). */
    public boolean isCodeGenSelfOnly()
    {
        return m_bCodeGenSelfOnly;
    }

    /** Whether the query runs in the source tables' database (SQL pass-through). */
    public boolean isPassThrough()
    {
        return m_bPassThrough;
    }

    /** Whether the target too is in the database of a pass-through query (the sources' library). */
    public boolean isTargetPassThru()
    {
        try
        {
            if (!m_bPassThrough || m_statement == null || m_statement.getTargetTable() == null)
                return false;
            List sources = m_statement.getSourceTables();
            Object lib = m_statement.getTargetTable().getDataTable().getTablePackage();
            return !sources.isEmpty() && lib != null && lib == ((AbstractTable) sources.get(0)).getDataTable().getTablePackage();
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
            return false;
        }
    }

    /** The DBMS store of a pass-through query whose sources are all in one library, else null. */
    public DBMSSTORE getSingleSourceStore(CodegenRequest cgReq)
    {
        if (!m_bPassThrough || m_statement == null || m_statement.getSourceTables().isEmpty())
            return null;
        try
        {
            List sources = m_statement.getSourceTables();
            Object lib = ((AbstractTable) sources.get(0)).getDataTable().getTablePackage();
            for (int i = 1; i < sources.size(); i++)
                if (((AbstractTable) sources.get(i)).getDataTable().getTablePackage() != lib)
                    return null;
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
            return null;
        }
        return ((AbstractTable) m_statement.getSourceTables().get(0)).getDBMSStore(cgReq);
    }

    public void setSystemOptions(String sOptions)
    {
        m_sSystemOptions = sOptions == null ? "" : sOptions;
    }

    public void setSQLOptions(String sOptions)
    {
        m_sSQLOptions = sOptions == null ? "" : sOptions;
    }

    public void setCreateSyslast(boolean bCreate)
    {
        m_bCreateSyslast = bCreate;
    }

    /** Reads the options and the statement (a create-select of the Select into the target). */
    public void moveDataToModel() throws MdException, RemoteException
    {
        PropertyHandler options = new PropertyHandler(m_step, OPTIONS_SET_ROLE, true);
        setSystemOptions(options.getSpecificOptionValue("SystemOptions"));
        setSQLOptions(new PropertyHandler(getClassifierMap(), "SQLModelOptions", true).getSpecificOptionValue("ADDITIONALSQLOPTIONS"));
        m_bCreateSyslast = options.stringToBoolean(options.getSpecificOptionValue("SYSLAST"), true);
        m_bPassThrough = options.stringToBoolean(options.getSpecificOptionValue("PassThrough"), false);

        ClassifierMap map = getClassifierMap();
        Select select = null;
        List transSources = map.getTransformationSources();
        for (int i = 0; i < transSources.size() && select == null; i++)
            if (transSources.get(i) instanceof Select && "CreateSelect".equals(((Select) transSources.get(i)).getTransformRole()))
                select = (Select) transSources.get(i);
        List targets = map.getClassifierTargets();
        CreateSelect statement = new CreateSelect(select, targets.isEmpty() ? null : (DataTable) targets.get(0));
        statement.setSQLModel(this);
        m_statement = statement;
        statement.moveDataToModel();
    }

    /** Writes the statement and the options. */
    public void moveDataToStore() throws MdException, RemoteException
    {
        m_statement.moveDataToStore();
        setOption(m_step, OPTIONS_SET_ROLE, "SystemOptions", m_sSystemOptions);
        setOption(getClassifierMap(), "SQLModelOptions", "ADDITIONALSQLOPTIONS", m_sSQLOptions);
        setOption(m_step, OPTIONS_SET_ROLE, "SYSLAST", m_bCreateSyslast ? "1" : "0");
        setOption(m_step, OPTIONS_SET_ROLE, "PassThrough", m_bPassThrough ? "1" : "0");
    }

    /** Sets the property of the name in the owner's PropertySet of the role (made when missing). */
    void setOption(Root owner, String sSetRole, String sName, String sValue) throws MdException, RemoteException
    {
        PropertySet set = null;
        AssociationList sets = owner.getPropertySets();
        for (int i = 0; i < sets.size() && set == null; i++)
            if (sSetRole.equalsIgnoreCase(((PropertySet) sets.get(i)).getSetRole()))
                set = (PropertySet) sets.get(i);
        if (set == null)
        {
            set = (PropertySet) createObject(sSetRole, "PropertySet");
            set.setSetRole(sSetRole);
            sets.add(set);
        }
        Property property = new PropertyHandler(owner, sSetRole, true).getSpecificProperty(sName);
        if (property == null)
            set.getSetProperties().add(createProperty(sName, sValue));
        else
            property.setDefaultValue(sValue);
    }

    /** A new metadata object of the type in the step's store. */
    Root createObject(String sName, String sType) throws MdException, RemoteException
    {
        return (Root) Workspace.getMdFactory().createComplexMetadataObject(getObjectStore(), sName, sType, getRepositoryId());
    }

    /** A new property of the name (its PropertyName and PropertyRole too) and value. */
    Property createProperty(String sName, String sValue) throws MdException, RemoteException
    {
        Property property = (Property) createObject(sName, "Property");
        property.setPropertyName(sName);
        property.setPropertyRole(sName);
        property.setDefaultValue(sValue);
        return property;
    }

    /** The value of the property of the name among the properties, or null when there is none. */
    static String getValue(List properties, String sName) throws RemoteException
    {
        for (int i = 0; i < properties.size(); i++)
            if (sName.equals(((Property) properties.get(i)).getPropertyName()))
                return ((Property) properties.get(i)).getDefaultValue();
        return null;
    }
}
