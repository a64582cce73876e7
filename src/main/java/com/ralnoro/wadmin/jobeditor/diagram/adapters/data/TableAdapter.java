package com.ralnoro.wadmin.jobeditor.diagram.adapters.data;

import java.awt.Window;
import java.util.List;

import javax.swing.Icon;

import com.ralnoro.etl.models.IGenericObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.app.AppPropertiesDialogFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.workspace.WAPropertyTab;

/**
 * Diagram node of a table (a physical or a work table): one input port fed by one transformation,
 * one output port feeding any number; the icon of its public type; its properties through the
 * application's properties dialog.
 */
public class TableAdapter extends AbstractDataAdapter
{
    private static final IPortDescription[] INPUT_PORTS = {
        PortDescriptionFactory.getInstance().createInputPortDescriptionForDataObject("Table", 1) };
    private static final IPortDescription[] OUTPUT_PORTS = {
        PortDescriptionFactory.getInstance().createOutputPortDescriptionForDataObject("Table") };

    private final ITable m_table;

    public TableAdapter(ITable table)
    {
        super(table);
        m_table = table;
    }

    public IPortDescription[] getInputPortDescriptions()
    {
        return INPUT_PORTS;
    }

    public IPortDescription[] getOutputPortDescriptions()
    {
        return OUTPUT_PORTS;
    }

    /** The icon of the table's public type ("Table", "WorkTable" ...), 16 or 24. */
    public Icon getIcon(int iSize)
    {
        if (iSize != 16 && iSize != 24)
            throw new IllegalArgumentException("unable to load icon of size " + iSize + " for " + getName());
        String sType = m_table instanceof IGenericObject ? ((IGenericObject) m_table).getPublicType() : null;
        return AppIconFactory.getInstance().getIconForPublicType(sType != null ? sType : "Table", iSize);
    }

    /** The indicator of the table's DBMS (its library's), read again from the table. */
    public List getIndicatorButtons()
    {
        IDBMSType type = m_table instanceof IPhysicalTable ? ((IPhysicalTable) m_table).getDBMSType() : null;
        for (int i = IDBMSType.DB2_DBMS_TYPE; i <= IDBMSType.HADOOP_DBMS_TYPE; i++)
            setIndicator(i, type != null && i == type.getDBMSTypeID(), type != null ? type.getConnectionType() : null);
        return super.getIndicatorButtons();
    }

    /** Not used: the properties dialog comes from the application's factory. */
    protected WAPropertyTab[] getPropertyTabs()
    {
        throw new UnsupportedOperationException(
            "This method is not supported because this class overrides the showPropertiesDialog method");
    }

    public int showPropertiesDialog(Window wdwParent)
    {
        return AppPropertiesDialogFactory.getInstance().showPropertiesDialog(wdwParent, m_table);
    }
}
