package com.ralnoro.wadmin.jobeditor.diagram.shapes;

import javax.swing.Icon;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;

/**
 * A node of a job diagram: it stands for a model object through its adapter, has input and
 * output ports, shows the adapter's name, title, text, tip and icons, and writes its place in
 * the diagram's layout XML.
 */
public interface IDiagramNode
{
    IObject getObject();

    IDiagramNodeAdapter getAdapter();

    /** The node's id in the layout. */
    String getId();

    /** Reads the object and adapter again and shows what changed. */
    void refresh();

    /** The node's layout XML (its id, place and object index in the job). */
    String writeToXML(IDesignTimeModel designModel);

    PFDPort getInputPort(IObject obj);

    PFDPort getOutputPort(IObject obj);

    PFDPort getInputPort(int iIndex);

    PFDPort getOutputPort(int iIndex);

    int getInputPortIndex(PFDPort port);

    int getOutputPortIndex(PFDPort port);

    void addInputPort(PFDPort port);

    void addOutputPort(PFDPort port);

    void removeAllInputPorts();

    void removeAllOutputPorts();

    void setName(String sName);

    void setTitleText(String sTitle);

    void setContentText(String sText);

    void setToolTipText(String sTip);

    void setNodeIcon(Icon icon);

    void setNodeType(String sType);

    void setNodeTypeDescription(String sDescription);

    void setNodeTypeIcon(Icon icon);
}
