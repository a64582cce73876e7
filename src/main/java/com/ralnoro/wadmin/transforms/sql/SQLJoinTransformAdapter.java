package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.transforms.sql.ISQLPort;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.DataTransformAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The diagram node of an SQL join step: its data input ports are the ports of its query (the
 * FROM, or each side of its joins), named as they are, and a table linked to a port goes into
 * the query there; its icon, outputs and properties are the generic data transformation's.
 */
public class SQLJoinTransformAdapter extends DataTransformAdapter
{
    private final SQLJoinTransformModel m_transform;

    public SQLJoinTransformAdapter(SQLJoinTransformModel transform)
    {
        super(transform);
        m_transform = transform;
    }

    /** The control port, then a data port for each port of the query, named as it is. */
    public IPortDescription[] getInputPortDescriptions()
    {
        ISQLPort[] aPorts = m_transform.getPortDescriptions();
        IPortDescription[] a = new IPortDescription[aPorts.length + 1];
        a[0] = PortDescriptionFactory.getInstance().createControlInputPortDescriptionForTransform();
        for (int i = 0; i < aPorts.length; i++)
            a[i + 1] = PortDescriptionFactory.getInstance().createDataInputPortDescriptionForDataTransform(
                aPorts[i].getName(), 1, DEFAULT_TABLE_TYPES);
        return a;
    }

    /** The data port whose port of the query holds the table, or -1. */
    public int getInputPortIndex(IObject obj)
    {
        int i = obj instanceof IPhysicalTable ? m_transform.findInSourcePort((IPhysicalTable) obj) : -1;
        return i < 0 ? -1 : i + 1;
    }

    /** The table goes into the query at the port's place (the FROM, or its side of a join). */
    public boolean connectToInput(IObject obj, int iPort)
    {
        m_transform.addAliasedDataSource(iPort, (IDataObject) obj, "");
        return true;
    }

    /** None: the node's ports follow the query's ports as they come and go (getInputPortDescriptions). */
    public IPortDescription addInputPortDescription(Object port)
    {
        return null;
    }

    /** None, as addInputPortDescription. */
    public int deleteInputPort(Object port, int iPortIndex)
    {
        return -1;
    }

    /** A port of the query renamed: its data port and name. */
    public List updateInputPort(Object port)
    {
        int i = m_transform.getPortDescriptionList().indexOf(port);
        return i < 0 ? null : Arrays.asList(new Object[] { Integer.valueOf(i + 1), ((ISQLPort) port).getName() });
    }
}
