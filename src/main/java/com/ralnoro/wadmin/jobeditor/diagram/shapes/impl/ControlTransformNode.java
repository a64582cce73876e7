package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.graphics.components.pfd.PFDDiamondControlNode;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.DiagramNodeAdapterFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.IControlTransformNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.ITransformNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IAdapterNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.ITransformNode;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive;

import java.awt.Point;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * This class represents a control transform node for the job editor.
 */
public class ControlTransformNode extends PFDDiamondControlNode implements ITransformNode, WsPFDPrimitive
{
	private static final WAdminResource bundle = WAdminResource.getBundle(ControlTransformNode.class);
	
	private IAdapterNode m_adapterNode;
	/**
	 * Accepts only 0 to 5; see setValidateStatus.
	 */
	private int m_eValidateStatus;
	private String[] m_eValidateStatusMessages;
	private int m_eRunStatus;
	private String[] m_eRunStatusMessages;
	/**
	 * Modes are 0 (design), 1 (run) and 2 (validation); other values are rejected by setMode.
	 */
	private int m_eMode;
	private String m_sId;
	private boolean m_bActive;
    private boolean m_bCleanUpRequired;
	
	/**
	 * Constructor.
	 */
	public ControlTransformNode(IControlTransformNodeAdapter adapter)
    {
		super();
		
		// AdapterNode calls back into this node while it is built. setNodeIcon, setContentText and
		// removeAll*Ports are no-ops here, and each added port replaces the single one. Unlike the
		// XML constructor, this path does not call this node's refresh, so the status and ghosting
		// are not applied yet.
		m_adapterNode = new AdapterNode(adapter, this);
		m_sId = GUID.newGUID();
	}
	
    
	/**
	 * Constructor that instantiates a control transform node using data that 
     * was previously read from an xml.
	 * 
	 * @param lAttributes List of attributes for this node.
     * @param lValues List of values for this node corresponding to the above
     *                attributes.
     * @param jobModel The design time job model for the the job that is being
     *                 loaded from the xml.
	 */
    protected ControlTransformNode(List lAttributes, List lValues, IDesignTimeModel jobModel)
    {
        super();
        
        int xPos = 0;
        int yPos = 0;
        // Stays -1 if no Index attribute is present. The lookup in the try then fails and the node
        // is flagged for clean-up.
        int iIndex = -1;
        
        // Parse out the values for this node.
        for(int i = 0; i < lAttributes.size(); ++i)
        {
            // lValues is read in parallel with lAttributes. A shorter lValues, or a non-numeric
            // position or index, throws out of the constructor, because this loop is outside the
            // try.
            String sAttribute = (String)lAttributes.get(i);
            String sValue = (String)lValues.get(i);
            
            // Attribute names match case-insensitively, unknown attributes are ignored, and a
            // repeated attribute keeps its last value.
            if( sAttribute.equalsIgnoreCase("NodeId") )
            {
                // This constructor generates no GUID, so without a NodeId attribute the id stays
                // null.
                setId(sValue);
            }
            else if( sAttribute.equalsIgnoreCase("PositionX") )
            {
                xPos = Integer.parseInt(sValue);
            }
            else if( sAttribute.equalsIgnoreCase("PositionY") )
            {
                yPos = Integer.parseInt(sValue);
            }
            else if( sAttribute.equalsIgnoreCase("Index") )
            {
                iIndex = Integer.parseInt(sValue);
            }
        }
        
        // spot 1 is the center spot
        setSpotLocation( 1,  
			     new Point(xPos, yPos) );
        
        // Never changes, so the ports are always forced visible on success.
        boolean bCollapsed = false;
  
        /* Write the node. Create the adapter and then the node. */
        try
        {
            IDiagramNodeAdapter adapter = 
              DiagramNodeAdapterFactory.getInstance().createAdapter(
              (IObject)jobModel.getJob().getTransformsList().get(iIndex) );
            
            // getTransform casts the object to ITransform, so any other object type is rejected
            // here.
            if(adapter.getObject() instanceof com.ralnoro.etl.models.job.ITransform)
            {
                m_adapterNode = new AdapterNode(adapter, this);
            }
            else
            {
                String message = "The wrong type of adapter was created while trying " +
                  "to create a control node with the index - " + 
                  iIndex + " in the transformation list: " + jobModel.getJob().getTransformsList().toString() +
				  " the adapter created was: " + adapter.getObject().getClass().toString();
                Workspace.getDefaultLogger().debug(message);
                
                // m_adapterNode stays null, so only the clean-up flag is usable on this node.
                // setForceShowPorts is skipped.
                this.setCleanUpRequired(true);
                return;
            }

            // Applies the design status and ghosting, which AdapterNode's constructor does not
            // set.
            refresh();
        }
        catch(Exception ex)
        {
			// Any failure while looking up the transform or building the adapter is logged, and
			// the node is flagged for clean-up instead of throwing.
			Workspace.getDefaultLogger().error("", ex);
            
            String message = "An exception occurred while trying to create a control node with the index - "
                                + iIndex + " in the transformation list: " + jobModel.getJob().getTransformsList().toString();
            Workspace.getDefaultLogger().debug(message);

            // There is probably an invalid transformation in the list.
            this.setCleanUpRequired(true);
            return;
        }
        
        // Show the ports unless the node is collapsed.
        setForceShowPorts( !bCollapsed );        
    }

	public void setMode(int eMode)
    {
		if(	eMode != 0 &&
			eMode != 1 &&
			eMode != 2 )
		{
			throw new IllegalArgumentException("illegal mode: " + eMode );
		}
		
		// An unchanged mode skips the refresh.
		if( m_eMode == eMode ) return;
		
		m_eMode = eMode;
		refresh();
	}

	public int getMode()
    {
		return m_eMode;
	}

	public void setValidateStatusMessages(String[] messages)
    {
		m_eValidateStatusMessages = messages;
	}

	public String[] getValidateStatusMessages()
    {
		return m_eValidateStatusMessages;
	}
	
	public void setValidateStatus(int eStatus)
    {
		if( eStatus != 0 &&
			eStatus != 1 &&
			eStatus != 2 &&
			eStatus != 3 &&
			eStatus != 5 &&
			eStatus != 4 )
		{
			throw new IllegalArgumentException("validate status is invalid " + eStatus);
		}
		
		// An unchanged status skips the redraw; the new status is only displayed while in mode 2.
		if( m_eValidateStatus == eStatus ) return;
		
		m_eValidateStatus = eStatus;
		// mode 2 shows validation status
		if( m_eMode == 2 )
			refreshValidateStatus();
	}

	public int getValidateStatus()
    {
		return m_eValidateStatus;
	}

	public void setRunStatusMessages(String[] messages)
    {
		m_eRunStatusMessages = messages;
	}

	public String[] getRunStatusMessages()
    {
		return m_eRunStatusMessages;
	}

	public void setRunStatus(int eStatus)
    {
		if( eStatus != 0 &&
		eStatus != 1 &&
		eStatus != 2 &&
		eStatus != 3 &&
		eStatus != 4 )
		{
			throw new IllegalArgumentException("run status is invalid " + eStatus);
		}
		
		// An unchanged status skips the redraw; the new status is only displayed while in mode 1.
		if( m_eRunStatus == eStatus ) return;
		
		m_eRunStatus = eStatus;
		// mode 1 shows run status
		if( m_eMode == 1 )
			refreshRunStatus();
	}

	public int getRunStatus()
    {
		return m_eRunStatus;
	}

	private IAdapterNode getAdapterNode()
    {
		return m_adapterNode;
	}

	public IDiagramNodeAdapter getAdapter()
    {
		return getAdapterNode().getAdapter();
	}

	public PFDPort getInputPort(IObject obj)
    {
		return getAdapterNode().getInputPort(obj);
	}
    
    /**
     * The index is ignored; this node has exactly one port on each side.
     */
    public PFDPort getOutputPort(int index)
    {
        return super.getOutputPort();
    }
    
    public PFDPort getInputPort(int index)
    {
        return super.getInputPort();
    }
	

	public PFDPort getOutputPort(IObject obj)
    {
		return getAdapterNode().getOutputPort(obj);
	}

	public IObject getObject()
    {
		return getAdapterNode().getObject();
	}
    
	public void refresh(ModelEvent ev)
    {		
		refresh();
	}
	
	/**
	 * Mode 0 shows design status, mode 2 shows validation status, and mode 1 shows run status.
	 */
	public void refresh()
    {
		m_adapterNode.refresh();
		// mode 0 shows design status
		if( getMode() == 0 )
			refreshDesignStatus();
		else if( getMode() == 2 )
			refreshValidateStatus();
		else
			refreshRunStatus();
		
		refreshCodeIndicators();
	}
    
    /**
     * Returns the current transform adapter.
     * 
     * @return ITransformNodeAdapter for this node.
     */
    protected ITransformNodeAdapter getTransformAdapter()
    {
        // Throws ClassCastException if the adapter is not an ITransformNodeAdapter.
        return (ITransformNodeAdapter)m_adapterNode.getAdapter();
    }

	public String getId()
    {
		return m_sId;
	}

	/**
	 * Sets the node id.
	 * 
	 * @param id
	 */
	protected void setId(String sId)
    {
		m_sId = sId;
	}

	/**
	 * Return the transform.
	 * 
	 * @return
	 */
	protected ITransform getTransform()
    {
		return (ITransform) m_adapterNode.getObject();
	}

	/**
	 * @see com.ralnoro.graphics.components.pfd.PFDPopupMenuOwner#addPopupMenuItems(javax.swing.JPopupMenu)
	 */
	public void addPopupMenuItems(JPopupMenu menuPopup)
    {
	}


	/**
	 * @see com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode#drop(java.awt.Point,
	 *      java.util.List)
	 */
	public boolean drop(Point ptEvent, List lObjects)
    {
		return false;
	}

	/**
	 * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#isActive()
	 */
	public boolean isActive()
    {
		return m_bActive;
	}
    
    /**
     * Whether this node is automatically added to the control flow,
     * as decided by its transform adapter.
     * 
     * @return true if the node is added automatically
     */
    public boolean isAutomaticAddToControlFlow()
    {
        return ( (ITransformNodeAdapter)getAdapter() ).isAutomaticAddToControlFlow();
    }

	/**
	 * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#setActive(boolean)
	 */
	public void setActive(boolean bActive)
    {
		m_bActive = bActive;
	}
	
	/**
	 * @see com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode#isDropValid(java.awt.Point,
	 *      java.util.List)
	 */
	public boolean isDropValid(Point ptEvent, List lObjects)
    {
        return false;
	}

	/**
     * True if this transform is must be removed from the job which
     * this node represents in it's entirety.
     * 
	 * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#isCleanUpRequired()
	 */
	public boolean isCleanUpRequired()
    {
		return m_bCleanUpRequired;
	}
    
    /**
     * @see com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive#setCleanUpRequired(boolean)
     */
    public void setCleanUpRequired(boolean bRequired)
    {
        m_bCleanUpRequired = bRequired;
    }

    public void setDefaultAction(Action actDefault)
    {
		getAdapter().setDefaultAction(actDefault);
	}

	public Action getDefaultAction()
    {
		return getAdapter().getDefaultAction();
	}

	public void setDeleteAction(Action actDelete)
    {
		getAdapter().setDeleteAction(actDelete);
	}

	public Action getDeleteAction()
    {
		return getAdapter().getDeleteAction();
	}
	
	private void refreshDesignStatus()
	{
		int eStatus;
		String sToolTip;
		String sTitle;
		String sContent;
		ITransform transform = getTransform();
		// The incomplete state outranks warnings, and both apply only when code generation is
		// enabled. A disabled transform shows status 5 and is ghosted by refreshCodeIndicators.
		if (transform.isCodeGenerationEnabled() && !transform.isCompleteWithUserWritten())
		{
			List lMessages = getTransform().getReasonsIncomplete();
			StringBuffer sbContent = new StringBuffer(128);
			for( int iMessage = 0; iMessage < lMessages.size(); ++iMessage )
			{
				// Each message becomes one "- " line followed by "<br>". For example, reasons "a"
				// and "b" give "- a<br>- b<br>".
				sbContent.append("- ").append(lMessages.get(iMessage)).append("<br>");
			}
			// An empty list still produces content, so the status detail is never blank.
			if (lMessages.isEmpty()) 
			{
				sbContent.append("TODO: This transform needs reasons incomplete!");
			}
			eStatus = 4; // incomplete
			sToolTip = bundle.getString("ControlTransformNode.Incomplete.tip");
			sTitle = bundle.getString("ControlTransformNode.Errors.Title.txt");
			sContent = sbContent.toString();
		}
		else
		{				
			if (transform.isCodeGenerationEnabled() && transform.hasWarnings())
			{
				List lMessages = getTransform().getWarnings();
				StringBuffer sbContent = new StringBuffer(128);
				for( int iMessage = 0; iMessage < lMessages.size(); ++iMessage )
				{
					sbContent.append("- ").append(lMessages.get(iMessage)).append("<br>");
				}
				if (lMessages.isEmpty()) 
				{
					sbContent.append("TODO: This transform needs warnings!");					
				}
				sContent = sbContent.toString();
				eStatus = 1; // warnings
				sToolTip = bundle.getString("ControlTransformNode.DesignWarnings.tip");
				sTitle = bundle.getString("ControlTransformNode.DesignWarnings.Title.txt");
			}
			else
			{
				eStatus = 5; // complete
				sToolTip = bundle.getString("ControlTransformNode.Complete.tip");
				// The complete state carries no title or content.
				sTitle = null;
				sContent = null;
			}
		}
		setStatus(eStatus, sToolTip, sTitle, sContent, null);
	}
	
	private void refreshRunStatus()
	{
		// Run status maps to node status as 0→0, 1→3, 2→5, 3→1, 4→2. Other values leave the node
		// status unchanged.
		switch (getRunStatus())
		{
		case 0:
			setStatus(0);
			break;
		case 1:
			setStatus(3);
			break;
		case 2:
			setStatus(5);
			break;
		case 3:
			setStatus(1);
			break;
		case 4:
			setStatus(2);
			break;
		}		
	}
	
	private void refreshValidateStatus()
	{
		switch (getValidateStatus())
		{
		case 0:
			setStatus(0);
			break;
		case 1:
			setStatus(3);
			break;
		case 2:
			setStatus(5);
			break;
		case 3:
			setStatus(1);
			break;
		case 4:
			setStatus(2);
			break;
		// Validate status 5 displays the same as 0.
		case 5:
			setStatus(0);
			break;
		}		
	}
	
	private void refreshCodeIndicators()
	{
		// A transform with code generation disabled is drawn ghosted.
		setGhosted(!getTransform().isCodeGenerationEnabled());
	}

    /**
     * No support for multiple ports.
     */
    public void addInputPort(PFDPort port)
    {
        // Replaces rather than adds, so when createPorts passes several descriptions only the last
        // port remains.
        super.setInputPort(port);
    }
    
    /**
     * No support for multiple ports.
     */
    public void addOutputPort(PFDPort port)
    {
        super.setOutputPort(port);
    }
    
    /**
     * No support for getting different ports.
     */
    public int getInputPortIndex(PFDPort port )
    {
        // Every port maps to index 0, so link validation and messages always use index 0 for this
        // node.
        return 0;
    }
    
    /**
     * No support for getting different ports.
     */
    public int getOutputPortIndex(PFDPort port )
    {
        return 0;
    }
    
    /**
     * No support for removing all ports.
     */
    public void removeAllInputPorts()
    {
    }

    /**
     * No support for removing all ports.
     */
    public void removeAllOutputPorts()
    {
    }
    
    /**
     * Sets the text of the node.
     * This is disabled because it is intended to be blank.
     * 
     * @param String that will be set.
     */
    public void setContentText(String text)
    {
    }
    
    /**
     * Sets the icon for the node.
     * This is disabled because it is intended to be blank.
     * 
     * @param Icon 
     */
    public void setNodeIcon(Icon icon)
    {
    }
    
    /**
     * Control transform nodes are never collapsed.
     * 
     * @return false
     */
    public boolean isCollapsed()
    {
        return false;
    }
    
    /**
     * Hides the description area of the transform
     * and the images of the ports.  This is disabled because the transform has no
     * meaningful ports.
     * 
     * @param True if the area should be 'collapsed', false otherwise.
     */
    public void setCollapsed(boolean collapsed)
    {
    }
    
	/**
	 * Writes out the xml for this node.
	 * 
	 * @param job The design time job representation of the job.
     * 
	 * @return The xml stream for this node.
	 */
	public String writeToXML(IDesignTimeModel job)
	{
		StringBuffer outXML = new StringBuffer();
		
		outXML.append("<ControlTransformNode>");
		
		outXML.append("<NodeId>");
		outXML.append(getId());
		outXML.append("</NodeId>");

		outXML.append("<Index>");
		// indexOf matches by equals, and matching by ID is the fallback. With duplicate IDs the
		// last match wins. If nothing matches, -1 is written, and reading it back flags the node
		// for clean-up.
		int iIndex = job.getJob().getTransformsList().indexOf(getObject());
		
		// Fall back to matching the transform by its ID.
		if( iIndex == -1 )
		{			
			List lTransforms = job.getJob().getTransformsList();
			for( int iTransform = 0; iTransform < lTransforms.size(); iTransform++ )
			{
				ITransform transform = (ITransform)lTransforms.get(iTransform);
				if( transform.getID().equals(getObject().getID()) )
				{
					iIndex = iTransform;
				}
			}			
		}
		
		outXML.append(iIndex);
		outXML.append("</Index>");
	
		// Spot 1 is the one the XML constructor passes to setSpotLocation, so positions
		// round-trip.
		Point point = getSpotLocation(1, null);
		outXML.append("<PositionX>");
		outXML.append( String.valueOf(point.x) );
		outXML.append("</PositionX>");
	
		outXML.append("<PositionY>");
		outXML.append( String.valueOf(point.y) );
		outXML.append("</PositionY>");
		
		// The element names match the attributes the XML constructor reads: NodeId, Index,
		// PositionX and PositionY.
		outXML.append("</ControlTransformNode>");

		return outXML.toString();
	}
	
    public int getNumInputPorts()
    {
        // Always one port per side, consistent with the single-port add methods.
        return 1;
    }
    
    public int getNumOutputPorts()
    {
        return 1;   
    }
}
