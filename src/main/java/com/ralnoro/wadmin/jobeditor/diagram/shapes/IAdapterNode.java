package com.ralnoro.wadmin.jobeditor.diagram.shapes;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;

/** Joins a diagram node to its adapter: the node's ports from the adapter's port descriptions. */
public interface IAdapterNode
{
    IDiagramNodeAdapter getAdapter();

    IObject getObject();

    String getObjectId();

    PFDPort createPort(IPortDescription portDescription);

    PFDPort getInputPort(IObject obj);

    PFDPort getOutputPort(IObject obj);

    void refresh();
}
