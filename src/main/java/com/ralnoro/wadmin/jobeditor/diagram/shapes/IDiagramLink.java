package com.ralnoro.wadmin.jobeditor.diagram.shapes;

import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.graphics.components.pfd.PFDAbstractNode;

/** A link of a job diagram, from a node's output port to a node's input port. */
public interface IDiagramLink
{
    String getId();

    PFDAbstractNode getFromNode();

    PFDAbstractNode getToNode();

    String getFromNodeId();

    String getToNodeId();

    int getFromNodePortIndex();

    int getToNodePortIndex();

    String writeToXML(IDesignTimeModel job);
}
