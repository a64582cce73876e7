package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.graphics.components.pfd.interfaces.PFDLinkValidator;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.ISourceInvalidMessage;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDataPort;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.workspace.WAdminResource;

/**
 * This class represents a base link (non-control) for the job editor.
 */
public class BaseLink extends PFDLink implements IDiagramLink
{
	private static final WAdminResource bundle = WAdminResource.getBundle(BaseLink.class);
	
	/**
	 * A fresh GUID per link unless setId replaces it.
	 */
	private String m_sId;
	private int m_iFromNodePortIndex; // Index of the from node's port
	private int m_iToNodePortIndex; // Index of the to node's port
	private String m_sFromNodeId; // ID of the from node
	private String m_sToNodeId; // ID of the to node
    /**
     * When false, LinkValidator skips the adapter checks for data-to-data connections.
     */
    private boolean m_bDoLinkSupportedValidation;
	
	/**
	 * Constructor.
	 */
	public BaseLink()
    {
		super();
		m_sId = GUID.newGUID();
        
        setLinkSupportedValidation(true);
		addValidator( new LinkValidator() );
	}

	/**
	 * Constructor.
	 * 
	 * @param from
	 * @param to
	 * @param bCreateControlLink
	 */
	public BaseLink(PFDPort from, PFDPort to, boolean bCreateControlLink)
    {
		// The ports are handed to the superclass here, so the node id and port index of each end
		// are captured afterwards. They stay as fallbacks once the end is detached.
		super(from, to, bCreateControlLink);
        
        addValidator( new LinkValidator() );
        setLinkSupportedValidation(true);

		m_sId = GUID.newGUID();
		if (to != null)
        {
			m_sToNodeId = getToNodeId();
			m_iToNodePortIndex = getToNodePortIndex(to);
		}
		if (from != null)
        {
			m_sFromNodeId = getFromNodeId();
			m_iFromNodePortIndex = getFromNodePortIndex(from);
		}

	}

	/**
	 * Constructor.
	 * 
	 * @param from
	 * @param to
	 * @param bCreateControlLink
	 */
	public BaseLink(PFDPort from, PFDPort to, boolean bCreateControlLink, boolean bDoValidation)
    {
		// Passes null ports so each end can be set with the requested validation setting already
		// in place.
		super(null, null, bCreateControlLink);
		m_sId = GUID.newGUID();
        
        addValidator( new LinkValidator() );
        setLinkSupportedValidation(bDoValidation);

		// Set the ports and validate the connections, if they fail we
		// need to reset the link
		try
        {
			setFromPort(from);
			setToPort(to);
			// A null id on either end means that end has no node. Both ends are cleared so no
			// half-connected link remains, and the stored ids and indexes stay unset.
			if ((getToNodeId() == null) || (getFromNodeId() == null))
            {
				setFromPort(null);
				setToPort(null);
				return;
			}
		} finally
        {
            // Runs on every exit, including the early return and exceptions. A false bDoValidation
            // therefore affects only this initial connection.
            setLinkSupportedValidation(true);
		}

		if (to != null)
        {
			setToNodeId(getToNodeId());
			setToNodePortIndex(getToNodePortIndex(to));
		}
		if (from != null)
        {
			setFromNodeId(getFromNodeId());
			setFromNodePortIndex(getFromNodePortIndex(from));
		}
	}

	/**
	 * Accesses the id of this link.
	 * 
	 * @return
	 */
	public String getId()
    {
		return m_sId;
	}

	/**
	 * Sets link id.
	 * 
	 * @param id
	 */
	protected void setId(String sId)
    {
		m_sId = sId;
	}
    
    public void setLinkSupportedValidation(boolean bDoValidation)
    {
        m_bDoLinkSupportedValidation = bDoValidation;
    }
    
    public boolean doLinkSupportedValidation()
    {
        return m_bDoLinkSupportedValidation;
    }
	
	/**
	 * Gets the from node's port index.
	 * 
	 * @return
	 */
	public int getFromNodePortIndex()
    {
		// Asks the node about a null port; the stored index is used whenever the node answers -1.
		return getFromNodePortIndex(null);
	}
	
	/**
	 * Gets the from node's output port index that this link is attached to.
	 * 
	 * @param port
	 * @return Index number of port.
	 */
	public int getFromNodePortIndex(PFDPort port)
    {
		// The live node's answer wins; the stored index is used when the link is detached or the
		// node reports -1.
		if (getFromNode() != null)
        {
			int iPort = ((IDiagramNode) getFromNode()).getOutputPortIndex(port);
			if (iPort != -1) return iPort;
		}
		return m_iFromNodePortIndex;
	}

	/**
	 * Gets the to node's port index.
	 * 
	 * @return
	 */
	public int getToNodePortIndex()
    {
		return getToNodePortIndex(null);
	}
	
	/**
	 * Gets the to node's input port index that this link is attached to.
	 * 
	 * @param port
	 * @return Index number of port.
	 */
	public int getToNodePortIndex(PFDPort port)
    {
		if (getToNode() != null)
        {
			IDiagramNode node = (IDiagramNode) getToNode();
			int iPort = ((IDiagramNode) getToNode()).getInputPortIndex(port);
			if (iPort != -1) return iPort;
		}
		return m_iToNodePortIndex;
	}

	/**
	 * Sets the from node's port index.
	 * 
	 * @param iFromNodePortIndex
	 */
	public void setFromNodePortIndex(int iFromNodePortIndex)
    {
		m_iFromNodePortIndex = iFromNodePortIndex;
	}

	/**
	 * Sets the to node's port index.
	 * 
	 * @param iToNodePortIndex
	 */
	public void setToNodePortIndex(int iToNodePortIndex)
    {
		m_iToNodePortIndex = iToNodePortIndex;
	}

	/**
	 * Gets the id of the from node, falling back to the stored id.
	 */
	public String getFromNodeId()
    {
		// The live node id wins; the stored id covers a detached end.
		if (getFromNode() != null)
        { return ((IDiagramNode) getFromNode()).getId(); }
        
		return m_sFromNodeId;
	}
    
	/**
	 * Gets the id of the to node, falling back to the stored id.
	 */
	public String getToNodeId()
    {
		if (getToNode() != null)
        { return ((IDiagramNode) getToNode()).getId(); }
        
		return m_sToNodeId;
	}

	/**
	 * Sets the id of the from node for this link.
	 * 
	 * @param fromNodeId
	 */
	public void setFromNodeId(String fromNodeId)
    {
		m_sFromNodeId = fromNodeId;
	}
    
	/**
	 * Sets the id of the to node for this link.
	 * 
	 * @param toNodeId
	 */
	public void setToNodeId(String toNodeId)
    {
		m_sToNodeId = toNodeId;
	}
    
    /**
     * Base implementation - every class derived from BaseLink should provide
     * it's own implementation.
     */
    public String writeToXML(IDesignTimeModel job)
    {
        // Returns null; subclasses supply their own XML.
        return null;
    }
    
    private class LinkValidator implements PFDLinkValidator
    {
        public boolean validateLink(PFDLink link, PFDPort from, PFDPort to)
		{
			// A link with a missing end passes, so a link that is not yet fully connected is not
			// rejected.
			if( (from == null) || (to == null) )
				return true;
			
			// Only data-to-data connections are checked, and only while validation is enabled; any
			// other pairing passes.
			if( (from instanceof IDataPort) && (to instanceof IDataPort) && doLinkSupportedValidation() )
			{
				IDiagramNode fromNode = (IDiagramNode)((IDataPort)from).getParentNode();
				IDiagramNode toNode = (IDiagramNode)((IDataPort)to).getParentNode();
		
				if( (fromNode != null) && (toNode != null) )
				{
					IObject objFrom = fromNode.getObject();
					IObject objTo = toNode.getObject();
							
					int portIndexFrom = fromNode.getOutputPortIndex(from);
					int portIndexTo = toNode.getInputPortIndex(to);
							
					// Both ends must agree. The target must accept the source object on its input
					// index, and the source must accept the target object on its output index.
					boolean bToSupported = toNode.getAdapter().isValidConnectToInput( objFrom, portIndexTo );
					boolean bFromSupported = fromNode.getAdapter().isValidConnectToOutput( objTo, portIndexFrom );			
		
					if( !bToSupported || !bFromSupported )
					{				
						return false;
					}
				}
			}			
		
			return true;
		}
        
        public String getInvalidLinkMessage(PFDLink link, PFDAbstractNode fromNode, PFDPort fromPort,
                        PFDAbstractNode toNode, PFDPort toPort)
		{
			// Without both nodes there is no message.
			if( (fromNode == null) || (toNode == null) )
				return null;
			
			if( (fromNode == null) || (toNode == null) || 
				 !(fromNode instanceof IDiagramNode) || !(toNode instanceof IDiagramNode) )
			{
				return null;
			}
			
			IObject objFrom = ((IDiagramNode)fromNode).getObject();
			IObject objTo = ((IDiagramNode)toNode).getObject();
											
			// Stays -1 and is passed to the adapter as -1 when the port is null.
			int portIndexFrom = -1;
			int portIndexTo = -1;
			
			// status 9: no port available
			if( getValidationStatus() == 9 )
			{
				return bundle.getString("BaseLink.NoPortAvailable.txt");			
			}
			if( fromPort != null )
			{
				portIndexFrom = ((IDiagramNode)fromNode).getOutputPortIndex( fromPort );
			}
			if( toPort != null )
			{
				portIndexTo = ((IDiagramNode)toNode).getInputPortIndex( toPort );
			}
					
			String sToMessage = ((IDiagramNode)toNode).getAdapter().getInvalidConnectInputMessage( objFrom, portIndexTo );
			String sFromMessage = ((IDiagramNode)fromNode).getAdapter().getInvalidConnectOutputMessage( objTo, portIndexFrom );
						
			// A source adapter implementing ISourceInvalidMessage has its message take priority.
			// Otherwise the target's message wins, with the source's message as fallback.
			if( (((IDiagramNode)fromNode).getAdapter() instanceof ISourceInvalidMessage) && (sFromMessage != null) )
			{
				return sFromMessage;
			}			
			else
			{
				return (sToMessage == null) ? sFromMessage  : sToMessage;
			}						
		
		}
    }

}
