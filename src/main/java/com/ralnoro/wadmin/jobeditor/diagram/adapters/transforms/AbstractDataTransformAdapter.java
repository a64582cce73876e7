package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms;

import java.util.List;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractObjectAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IndicatorFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.workspace.WAdminResource;

/**
 * The base of the node adapters of data transformations. Port 0 on each side is the control
 * port; after it comes one data port for each source (inputs) or target (outputs) of the
 * transformation, and one free data port to connect a further one while the transformation
 * takes more. Connecting an object to a data port makes it a source or target of the
 * transformation; disconnecting ends that.
 */
public abstract class AbstractDataTransformAdapter extends AbstractObjectAdapter implements IDataTransformNodeAdapter
{
    private static final WAdminResource bundle = WAdminResource.getBundle(AbstractDataTransformAdapter.class);

    protected static final String[] DEFAULT_TABLE_TYPES = { "Table", "WorkTable", "ExternalTable", "Library" };

    /** The control input port (index 0 of the inputs). */
    protected static final IPortDescription DEFAULT_INPUT_CONTROL_PORT =
        PortDescriptionFactory.getInstance().createControlInputPortDescriptionForTransform();

    /** The control output port (index 0 of the outputs). */
    protected static final IPortDescription DEFAULT_OUTPUT_CONTROL_PORT =
        PortDescriptionFactory.getInstance().createControlOutputPortDescriptionForTransform();

    private final IDataTransform m_transform;
    private boolean m_bDatabasePushDown;
    /** The data ports shown; a port once there stays (free) until deleted. */
    private int m_nInputPorts;
    private int m_nOutputPorts;

    protected AbstractDataTransformAdapter(IDataTransform transform)
    {
        super(transform);
        m_transform = transform;
        m_nInputPorts = transform.getDataSourcesCount() + (transform.isAddInputAvailable() ? 1 : 0);
        m_nOutputPorts = transform.getDataTargetsCount() + (transform.isAddOutputAvailable() ? 1 : 0);
    }

    public ITransform getTransform()
    {
        return m_transform;
    }

    public String getNodeType()
    {
        return m_transform.getType();
    }

    public String getNodeTypeDescription()
    {
        return getNodeType();
    }

    public boolean isAutomaticAddToControlFlow()
    {
        return true;
    }

    /** The control port, a port for each source, and the free ones (one while more sources are taken, and those added). */
    public IPortDescription[] getInputPortDescriptions()
    {
        m_nInputPorts = Math.max(m_nInputPorts, m_transform.getDataSourcesCount() + (m_transform.isAddInputAvailable() ? 1 : 0));
        IPortDescription[] a = new IPortDescription[m_nInputPorts + 1];
        a[0] = PortDescriptionFactory.getInstance().createControlInputPortDescriptionForTransform();
        for (int i = 1; i < a.length; i++)
            a[i] = createInputPortDescription();
        return a;
    }

    public IPortDescription[] getOutputPortDescriptions()
    {
        m_nOutputPorts = Math.max(m_nOutputPorts, m_transform.getDataTargetsCount() + (m_transform.isAddOutputAvailable() ? 1 : 0));
        IPortDescription[] a = new IPortDescription[m_nOutputPorts + 1];
        a[0] = PortDescriptionFactory.getInstance().createControlOutputPortDescriptionForTransform();
        for (int i = 1; i < a.length; i++)
            a[i] = createOutputPortDescription();
        return a;
    }

    /** A data input port taking one table. */
    protected IPortDescription createInputPortDescription()
    {
        return PortDescriptionFactory.getInstance().createDataInputPortDescriptionForDataTransform(
            bundle.getString("AbstractDataTransformAdapter.Source.txt"), 1, DEFAULT_TABLE_TYPES);
    }

    protected IPortDescription createOutputPortDescription()
    {
        return PortDescriptionFactory.getInstance().createDataOutputPortDescriptionForDataTransform(
            bundle.getString("AbstractDataTransformAdapter.Target.txt"), 1, DEFAULT_TABLE_TYPES);
    }

    public int getInputPortIndex(IObject obj)
    {
        int i = m_transform.getDataSourceList().indexOf(obj);
        return i < 0 ? -1 : i + 1;
    }

    public int getOutputPortIndex(IObject obj)
    {
        int i = m_transform.getDataTargetList().indexOf(obj);
        return i < 0 ? -1 : i + 1;
    }

    public int[] getInputPortIndexes(IObject obj)
    {
        int i = getInputPortIndex(obj);
        return i < 0 ? new int[0] : new int[] { i };
    }

    public int[] getOutputPortIndexes(IObject obj)
    {
        int i = getOutputPortIndex(obj);
        return i < 0 ? new int[0] : new int[] { i };
    }

    public boolean isValidConnectToInput(IObject obj, int iPort)
    {
        return iPort > 0 && obj instanceof IDataObject && m_transform.isDataSourcesAllowed();
    }

    public boolean isValidConnectToOutput(IObject obj, int iPort)
    {
        return iPort > 0 && obj instanceof IDataObject && m_transform.isDataTargetsAllowed();
    }

    /** Makes the object a source; the control port (0) takes no data. */
    public boolean connectToInput(IObject obj, int iPort)
    {
        if (iPort == 0)
            throw new IllegalArgumentException("connect to control port not supported");
        if (!(obj instanceof IDataObject) || m_transform.containsInDataSources((IDataObject) obj))
            return false;
        m_transform.addDataSource((IDataObject) obj);
        return true;
    }

    public boolean connectToOutput(IObject obj, int iPort)
    {
        if (iPort == 0)
            throw new IllegalArgumentException("connect to control port not supported");
        if (!(obj instanceof IDataObject) || m_transform.containsInDataTargets((IDataObject) obj))
            return false;
        m_transform.addDataTarget((IDataObject) obj);
        return true;
    }

    public boolean disconnectFromInput(IObject obj, int iPort)
    {
        if (iPort == 0)
            throw new IllegalArgumentException("connect to control port not supported");
        if (!(obj instanceof IDataObject) || !m_transform.containsInDataSources((IDataObject) obj))
            return false;
        m_transform.removeDataSource((IDataObject) obj);
        return true;
    }

    public boolean disconnectFromOutput(IObject obj, int iPort)
    {
        if (iPort == 0)
            throw new IllegalArgumentException("connect to control port not supported");
        if (!(obj instanceof IDataObject) || !m_transform.containsInDataTargets((IDataObject) obj))
            return false;
        m_transform.removeDataTarget((IDataObject) obj);
        return true;
    }

    /** An input added by the transformation gets a data port (at the end). */
    public IPortDescription addInputPortDescription(Object additionalInfo)
    {
        m_nInputPorts++;
        return createInputPortDescription();
    }

    public IPortDescription addInputPortDescription(Object additionalInfo, int iPortIndex)
    {
        return addInputPortDescription(additionalInfo);
    }

    public IPortDescription addOutputPortDescription(Object additionalInfo)
    {
        m_nOutputPorts++;
        return createOutputPortDescription();
    }

    public IPortDescription addOutputPortDescription(Object additionalInfo, int iPortIndex)
    {
        return addOutputPortDescription(additionalInfo);
    }

    /** A removed input takes the last data port; -1 when only the ports in use are left. */
    public int deleteInputPort(Object additionalInfo)
    {
        if (m_nInputPorts <= m_transform.getDataSourcesCount())
            return -1;
        return m_nInputPorts--;
    }

    public int deleteInputPort(Object additionalInfo, int iPortIndex)
    {
        return deleteInputPort(additionalInfo);
    }

    public int deleteOutputPort(Object additionalInfo)
    {
        if (m_nOutputPorts <= m_transform.getDataTargetsCount())
            return -1;
        return m_nOutputPorts--;
    }

    public int deleteOutputPort(Object additionalInfo, int iPortIndex)
    {
        return deleteOutputPort(additionalInfo);
    }

    public List updateInputPort(Object additionalInfo)
    {
        return null;
    }

    public List updateOutputPort(Object additionalInfo)
    {
        return null;
    }

    /**
     * The indicators the transformation's settings call for: restart point, diagnostics collected,
     * user-written code, and the database it runs in under explicit pass-through.
     */
    public void updateIndicatorButtons()
    {
        setIndicator(IndicatorFactory.CHECKPOINT_SET, m_transform.isCheckpointEnabled(), null);
        setIndicator(IndicatorFactory.DIAGNOSTIC_MODE, m_transform.isCollectingDiagnostics(), null);
        setIndicator(IndicatorFactory.USER_WRITTEN, m_transform.isUsingUserWrittenCode(), null);
        int eExecution = m_transform.isExplicitOn() ? m_transform.getDBMSExecutionType() : -1;
        // the SQL steps give the DBMS type of their tables (1-21), the execution types' own order
        if (eExecution > 0 && eExecution < IDataTransform.DB2_DBMS_EXECUTION_TYPE)
            eExecution = eExecution == IDBMSType.DB2_DBMS_TYPE ? IDataTransform.DB2_DBMS_EXECUTION_TYPE : eExecution + 100;
        for (int i = IDataTransform.DB2_DBMS_EXECUTION_TYPE; i <= IDataTransform.GREENPLUM_DBMS_EXECUTION_TYPE; i++)
            setIndicator(i, i == eExecution, null);
    }

    /** The indicators, read again from the transformation. */
    public List getIndicatorButtons()
    {
        updateIndicatorButtons();
        return super.getIndicatorButtons();
    }

    /** Whether columns are mapped automatically into the port's table (the job's setting). */
    public boolean isMappingAutomatically(int iPortIndex)
    {
        return m_transform.getJob() != null && m_transform.getJob().isMappingAutomatically();
    }

    public boolean isPropagatingAutomatically(int iPortIndex)
    {
        return m_transform.getJob() != null && m_transform.getJob().isPropagatingAutomatically();
    }

    public boolean isDatabasePushDown()
    {
        return m_bDatabasePushDown;
    }

    public void setDatabasePushDown(boolean bPushDown)
    {
        m_bDatabasePushDown = bPushDown;
    }

    /**
     * Adds the advanced tabs of the transformation's properties to the list (after its own
     * tabs); this program has no advanced tabs to add.
     */
    protected void addAdvancedTabs(List lTabs, ITransform transform, boolean bReadOnly)
    {
    }
}
