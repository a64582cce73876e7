package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IAdapterNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.workspace.WAdminResource;

/**
 * AdapterNode wraps composites PFDNode and adapter.
 * 
 * This class and its derivatives represent the glue between the entity model and PFD model for the job editor.
 */
public class AdapterNode implements IAdapterNode
{
	private static final WAdminResource bundle = WAdminResource.getBundle(AdapterNode.class);
	
	private IDiagramNodeAdapter m_adapter;
	private IDiagramNode m_node;

    /**
     * Leaves adapter and node null. Every method except getAdapter and getObject dereferences
     * them, so they throw until both are set.
     */
    public AdapterNode()
    {
    }
    
	/**
	 * Constructor.
     * 
	 * @param adapter
     * @param node The node wrapped by this class.
     * 
	 */
	public AdapterNode(IDiagramNodeAdapter adapter, IDiagramNode node)
    {
        // Assigns both fields before anything else. The node setters below and the refresh and
        // createPorts calls all read them.
        m_adapter = adapter;
		m_node = node;

		// Copy information from the adapter the node:
		m_node.setNodeIcon( m_adapter.getDecoratedIcon(24) );
		m_node.setNodeType( m_adapter.getNodeType() );
		m_node.setNodeTypeDescription( m_adapter.getNodeTypeDescription() );
		m_node.setNodeTypeIcon( m_adapter.getIcon(16) );
		
		// Name, text and icon come first, then the ports. createPorts clears both port lists
		// before adding, so calling it again rebuilds the ports instead of adding duplicates.
		refresh();
        createPorts();
    }

	/**
	 * Accesses the adapter for this node.
	 * 
	 * @return
	 */
	public IDiagramNodeAdapter getAdapter()
    {
		return m_adapter;
	}
	
    /**
     * Retrieves the IObject for this node.
     */
    public IObject getObject()
    {
        // Tolerates a null adapter, unlike getObjectId and refresh, which dereference it directly.
        return  (m_adapter != null) ? m_adapter.getObject() : null;
    }
	
	/**
	 * Gets the object id represented by this node.
	 * 
	 * @return
	 */
	public String getObjectId()
    {
		return m_adapter.getObject().getID();
	}
    
    /**
	 * Adds ports to the node from the adapter.
	 */
	protected void createPorts()
    {

		// Add input ports
		m_node.removeAllInputPorts();
		// Ports are added in the order the adapter lists them.
		m_node.removeAllOutputPorts();
		
		IPortDescription[] aPorts = m_adapter.getInputPortDescriptions();

		int iPortDisplay = 1;
        for (int iPort = 0; iPort < aPorts.length; iPort++)
        {
			PFDPort port = createPort(aPorts[iPort]);
			m_node.addInputPort(port);
			++iPortDisplay;
		}
		
		// Add output ports
		aPorts = m_adapter.getOutputPortDescriptions();

		iPortDisplay = 1;
        for (int iPort = 0; iPort < aPorts.length; iPort++)
        {
			PFDPort port = createPort(aPorts[iPort]);
			m_node.addOutputPort(port);
			++iPortDisplay;
		}
	}

	public PFDPort createPort(IPortDescription portDescription)
    {
		PFDPort port = null;

		// type 1 is a control port
		if (portDescription.getType() == 1)
        {
			port = new ControlPort();
		}
        else
        {
			port = new DataPort();
		}
		port.setToolTipText(portDescription.getText());
		port.setName(portDescription.getName());
		port.setMaxNumLinks(portDescription.getMaximumConnections());
		// The same connection types apply whether the port is used as a source or as a target.
		port.setSupportedInputTypes(portDescription.getConnectionTypes());
		port.setSupportedOutputTypes(portDescription.getConnectionTypes());

		return port;
	}

	public PFDPort getInputPort(IObject obj)
    {
		int iPort = getAdapter().getInputPortIndex(obj);

		// The adapter returns -1 when obj has no port on this node; null is returned instead of
		// indexing with -1.
		return  (iPort == -1) ? null :  m_node.getInputPort(iPort);
	}

    public PFDPort getOutputPort(IObject obj)
    {
		int iPort = getAdapter().getOutputPortIndex(obj);

		return  (iPort == -1) ? null :  m_node.getOutputPort(iPort);
	}
    
	/**
	 * Refresh the node to display the latest information.
	 */
	public void refresh()
    {
		m_node.setName(m_adapter.getName());
		m_node.setTitleText(m_adapter.getTitleText());
		m_node.setContentText(m_adapter.getObject().getDescription());
		m_node.setToolTipText(m_adapter.getToolTipText());
		m_node.setNodeIcon( m_adapter.getDecoratedIcon(24) );
	}
	
	/**
	 * Sets the adapter.
	 * @param adapter
	 */
	protected void setAdapter(IDiagramNodeAdapter adapter)
    {
		m_adapter = adapter;
	}

}
