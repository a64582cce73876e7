/*
 * Draws one data transform of a job as a group node in the job editor diagram and keeps it in step
 * with the model. A node is built either from a live adapter or from attribute and value lists
 * read back from the saved document; the second way finds the transform by its position in the
 * job's transform list, and writeToXML writes that same position and four other values back. Model
 * events add, remove or retitle ports through the adapter and then call refresh. refresh re-reads
 * the adapter, picks the design, run or validate status display from the current mode, and syncs
 * the indicator buttons, ghosting and note. Status updates pass through a setStatus override that
 * drops repeats.
 */
package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.graphics.components.pfd.PFDButton;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.graphics.components.pfd.PFDStatus;
import com.ralnoro.graphics.components.pfd.PFDWorkTableGroupNode;
import com.ralnoro.graphics.components.pfd.interfaces.PFDButtonCollection;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramPanel;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.DiagramNodeAdapterFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.IDataTransformNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.ITransformNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IAdapterNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDataTransformNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.ITransformNode;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Node class; it delegates model access to an AdapterNode wrapper and keeps run, validate and mode
 * state locally so refresh can rebuild the status display at any time.
 */
public class DataTransformNode extends PFDWorkTableGroupNode
    implements IDataTransformNode, WsPFDPrimitive {
    /**
     * Resource bundle used for every tooltip, title and overflow text shown in the status display.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(DataTransformNode.class);

    /** Adapter this node represents */
	private IAdapterNode m_adapterNode;

    /**
     * Buttons last copied from the adapter, kept so getIndicatorButtons can tell which buttons to
     * add and which to take away from the collection held by the superclass.
     */
    private List m_lIndicatorButtons;

    /**
     * Validate and run status codes, with the messages shown for the warning (3) and error (4)
     * codes; validate accepts 0 to 6 and run accepts 0 to 5.
     */
    private int m_eValidateStatus;
    private String[] m_eValidateStatusMessages;
    private int m_eRunStatus;
    private String[] m_eRunStatusMessages;

	/** Determines which set of states should be used for various methods */
    private int m_eMode;
    
    /**
     * Node id and stored position read from the document; the position also seeds spot location 1
     * in the document constructor.
     */
    private String m_sId;
    private int m_xPosition;
    private int m_yPosition;
    /**
     * Stored by setActive; drop and isDropValid return false whatever its value.
     */
    private boolean m_bActive;

    // Indicates whether this node was created with a fatal error in the RSX document
	private boolean m_bCleanUpRequired;


    /**
     * The button list must exist before getIndicatorButtons runs, since that method compares
     * against it and then fills it from the adapter.
     */
    public DataTransformNode(ITransformNodeAdapter adapter) {
        m_adapterNode = new AdapterNode(adapter, this);
        setCollapsed( DiagramPanel.isUserPreferenceToCollapse() );
        setNodeStyleContext("NodeStyle1");
        m_lIndicatorButtons = new ArrayList();
        getIndicatorButtons();

        // A fresh id, unlike the document constructor, which takes its id from the NodeId
        // attribute.
        m_sId = GUID.newGUID();
        // Starting at -1 makes sure the first status that reaches the setStatus override is
        // applied, even one whose ID is 0, because the repeat check compares against this field.
        m_eStatus = -1;
    }

	/**
     * Constructor used with XML rsx.
     * Information for data transformation is extracted from the rsx.
     *
	 */
    protected DataTransformNode(List lAttributes, List lValues, IDesignTimeModel jobModel) {
        // The Expanded element holds the collapsed flag, since writeToXML writes isCollapsed()
        // under it, so reading it into bCollapsed restores the same state.
        boolean bCollapsed = false;
        // Stays -1 when no Index attribute is present; List.get(-1) then throws inside the try
        // below, and the node is marked for clean-up.
        int iIndex = -1;

        m_lIndicatorButtons = new ArrayList();

        // lAttributes and lValues are parallel lists, read pairwise by position; names match
        // ignoring case and unknown names are skipped.
        for (int i = 0; i < lAttributes.size(); i++) {
            String sAttribute = (String)lAttributes.get(i);
            String sValue = (String)lValues.get(i);

            if (sAttribute.equalsIgnoreCase("NodeId")) {
                setId(sValue);
            }
            else if (sAttribute.equalsIgnoreCase("Expanded")) {
                // Boolean.parseBoolean gives true only for "true" in any case, so a missing or odd
                // value leaves the node expanded.
                bCollapsed = Boolean.parseBoolean(sValue);
            }
            else if (sAttribute.equalsIgnoreCase("PositionX")) {
                // A non-numeric value throws NumberFormatException here, outside the try below, so
                // it reaches the caller instead of setting the clean-up flag.
                m_xPosition = Integer.parseInt(sValue);
            }
            else if (sAttribute.equalsIgnoreCase("PositionY")) {
                m_yPosition = Integer.parseInt(sValue);
            }
            else if (sAttribute.equalsIgnoreCase("Index")) {
                iIndex = Integer.parseInt(sValue);
            }
        }

        // Set the spot location of the drag terminal to the stored position
        setSpotLocation(
            1,
            new Point(m_xPosition, m_yPosition));


        // Create the node from the transformation at the stored index
        try {
            // Builds an adapter through the shared factory from the transform at the stored index;
            // the index comes from writeToXML's Index element.
            IDiagramNodeAdapter adapter = DiagramNodeAdapterFactory.getInstance().createAdapter(
                (IObject) jobModel.getJob().getTransformsList().get(iIndex));

            // Only data transforms can be represented by this node
            if (! (adapter.getObject() instanceof IDataTransform) ) {
                // On a type mismatch the node is left without an adapter node and flagged for
                // clean-up so the caller can discard it.
                String message =
                        "The wrong type of adapter was created while trying to"
                        + " create a data transform node with the index - " + iIndex
                        + " in the transformation list: "
                        + jobModel.getJob().getTransformsList().toString()
                        + " the adapter type created was: "
                        + ((Object) adapter.getObject()).getClass().toString();
                Workspace.getDefaultLogger().debug(message);

                setCleanUpRequired(true);
                return;
            }
            
            // The adapter node has to be set before refresh, which reads the adapter, the data
            // transform and the buttons through it.
            m_adapterNode = new AdapterNode(adapter, this);

            refresh();
        }
        catch (Exception ex) {
            // Any failure, such as a bad index or a factory error, is logged and turns into the
            // clean-up flag, not an exception.
            Workspace.getDefaultLogger().error("", ex);
            String message = "An exception occurred while trying to create a data transform node with the index - " + iIndex
                   + " in the transformation list: "
                   + jobModel.getJob().getTransformsList().toString();

            Workspace.getDefaultLogger().debug(message);
            setCleanUpRequired(true);
            return;
        }

        // Reached only on success; ports are forced visible while the node is expanded.
        setCollapsed(bCollapsed);
        setForceShowPorts( ! bCollapsed );
    }

    /**
     * Syncs the superclass button collection with the adapter's current list. Example: cached [A,
     * B] and adapter [B, C] adds C, removes A and caches [B, C]; if the two lists are equal
     * nothing changes. The code indicators are refreshed every time.
     */
    @Override
    public PFDButtonCollection getIndicatorButtons() {
        List indicatorButtons =
            this.getAdapterNode().getAdapter().getIndicatorButtons();
        
        PFDButtonCollection buttons = super.getIndicatorButtons();

        // Additions first, checked against the collection, then removals, checked against the
        // adapter's list, so a button present in both lists is never removed.
        if (!m_lIndicatorButtons.equals(indicatorButtons)) {
            for (int iButton = 0; iButton < indicatorButtons.size(); iButton++) {
                if (!buttons.containsButton((PFDButton) indicatorButtons
                    .get(iButton))) {
                    buttons.addButton((PFDButton) indicatorButtons.get(iButton));
                }
            }
            for (int iButton = 0; iButton < m_lIndicatorButtons.size(); iButton++) {
                if (!indicatorButtons.contains(m_lIndicatorButtons.get(iButton))) {
                    buttons
                        .removeButton((PFDButton) m_lIndicatorButtons.get(iButton));
                }
            }
            // The cache is replaced with a copy of the elements, not the adapter's list itself, so
            // later changes in the adapter are seen as differences.
            m_lIndicatorButtons.clear();
            m_lIndicatorButtons.addAll(indicatorButtons);
        }
        this.refreshCodeIndicators();
        return buttons;
    }
	
	/**
	 * The push-down flag is owned by the adapter; both accessors assume it is an
	 * IDataTransformNodeAdapter.
	 */
	public boolean isDatabasePushDown() {
		return ( (IDataTransformNodeAdapter) getAdapter() ).isDatabasePushDown();
	}

	public void setDatabasePushDown(boolean bDatabasePushDown) {
		( (IDataTransformNodeAdapter) getAdapter() ).setDatabasePushDown(bDatabasePushDown);
	}
    
	/**
	 * Mode picks which status refresh runs: 0 design, 1 run, 2 validate. Other values throw;
	 * setting the current mode again does nothing, and a change triggers a full refresh.
	 */
	public void setMode(int eMode) {
		if (eMode != 0 && eMode != 1 && eMode != 2) {
			throw new IllegalArgumentException("illegal mode: " + eMode);
		}

		if (m_eMode == eMode) {
			return;
		}

		m_eMode = eMode;

		this.refresh();
	}

	public int getMode() {
		return m_eMode;
	}

	/**
	 * Accepts 0 to 5. The display is redrawn only in run mode (1); in other modes the value is
	 * kept and shown when the mode switches to 1.
	 */
	public void setRunStatus(int eStatus) {
        if ( eStatus != 0 &&
             eStatus != 1 && 
             eStatus != 2 &&
             eStatus != 3 &&
             eStatus != 4 &&
             eStatus != 5) {
			 throw new IllegalArgumentException("run status is invalid " + eStatus);
		} 

		if (m_eRunStatus == eStatus) {
			 return;
		}

		m_eRunStatus = eStatus;

		if (m_eMode == 1) {
            this.refreshRunStatus();
		}
	}

    /**
     * Sets the validate status; the status display is refreshed when the node
     * is in validate mode.
     */
	public void setValidateStatus(int eStatus) {
		// Accepts 0 to 6; the order of the checks has no effect on which values pass.
		if (eStatus != 0 && 
	        eStatus != 1 &&
            eStatus != 2 && 
	        eStatus != 3 &&
	        eStatus != 5 && 
	        eStatus != 4 &&
            eStatus != 6	) {
            	throw new IllegalArgumentException("validate status is invalid " + eStatus);
        }

		// An unchanged status returns early, so a new message array alone does not redraw the
		// display.
		if (m_eValidateStatus == eStatus) {
            return;
        }

        m_eValidateStatus = eStatus;

		if (m_eMode == 2) {
            refreshValidateStatus();
        }
	}
	
	public int getValidateStatus() {
		return m_eValidateStatus;
	}
	
	/**
	 * Messages are read only when the validate status is 3 or 4, and then their length is used, so
	 * an array must be set before either status is shown.
	 */
	public void setValidateStatusMessages(String[] messages) {
		m_eValidateStatusMessages = messages;
	}
	
	public String[] getValidateStatusMessages() {
		return m_eValidateStatusMessages;
	}
	
	public int getRunStatus() {
		return m_eRunStatus;
	}

	/**
	 * Same rule as the validate messages: needed before run status 3 or 4 is displayed.
	 */
	public void setRunStatusMessages(String[] messages) {
        m_eRunStatusMessages = messages;
	}
	
	public String[] getRunStatusMessages() {
		return m_eRunStatusMessages;
	}
	
	private IAdapterNode getAdapterNode() {
		return m_adapterNode;
	}
	
	public IDiagramNodeAdapter getAdapter() {
		return this.getAdapterNode().getAdapter();
	}

	
	 /**
	  * For a transform object, returns input port 0 when one of its incoming links comes from a
	  * transform node wrapping that same instance (compared with ==); every other case is answered
	  * by the adapter node.
	  */
	 public PFDPort getInputPort(IObject obj) {
		 if (obj instanceof ITransform) {
			 List links = this.getInputPort(0).getToLinks();
			 
			 for (int iLink = 0; iLink < links.size(); iLink++) {
				 IDiagramLink link = (IDiagramLink) links.get(iLink);

				 if (link.getFromNode() != null &&
				     link.getFromNode() instanceof ITransformNode && 
					 ((ITransformNode) link.getFromNode()).getObject() == obj) {
					 return this.getInputPort(0);
				 }
			 }
		 }

		 return getAdapterNode().getInputPort(obj);
     }

	 /**
	  * Mirror of getInputPort, checking the outgoing links of output port 0 for a target node
	  * holding the given transform.
	  */
	 public PFDPort getOutputPort(IObject obj) {
		 if (obj instanceof ITransform) {
			 List links = this.getOutputPort(0).getFromLinks();
			 
			 for (int iLink = 0; iLink < links.size(); iLink++) {
				 IDiagramLink link = (IDiagramLink) links.get(iLink);

				 if (link.getToNode() != null &&
	                 link.getToNode() instanceof ITransformNode &&
					 ((ITransformNode) link.getToNode()).getObject() == obj) {
					 return this.getOutputPort(0);
				 }
			 }
		 }
		 return getAdapterNode().getOutputPort(obj);
 	 }
	 
	 public IObject getObject() {
		 return getAdapterNode().getObject();
	 }
	 
	 /**
	  * Assumes the adapter is an ITransformNodeAdapter.
	  */
	 public boolean isAutomaticAddToControlFlow() {
         return ((ITransformNodeAdapter) getAdapter()).isAutomaticAddToControlFlow();
	 }

	/**
     * Overrides method from IDiagramNode.
     */
    public void refresh(ModelEvent ev) {
        // Handles the six DataTransform port event types; other types only reach the full refresh
        // at the end.
        String sType = ev.getType();
        Object additionalData = ev.getAdditionalData();

        // An Integer in the additional data gives the port position; otherwise -1 means append for
        // additions and look up by data for removals.
        int portIndex = -1;
        if (additionalData instanceof Integer)
        {
            portIndex = ((Integer) additionalData).intValue();
        }

        IPortDescription portDescription = null;
        if (sType.equals("DataTransform.InputAdded")) {
            // The adapter records the port description first; a null description means no port is
            // created in the diagram.
            if (portIndex == -1) {
                portDescription =
                    ((IDataTransformNodeAdapter) getAdapter())
                    .addInputPortDescription(ev.getData());
            }
            else {
                portDescription =
                    ((IDataTransformNodeAdapter) getAdapter())
                    .addInputPortDescription(ev.getData(), portIndex);
            }

            if ( portDescription != null) {
                // The port is built from the description by the adapter node, then placed at the
                // given index or appended.
                PFDPort port = m_adapterNode.createPort(portDescription);
                if (portIndex == -1) {
                    addInputPort(port);
                }
                else {
                    addInputPort(portIndex, port);
                }
            }
        }
        else if (sType.equals("DataTransform.InputRemoved")) {
            // The adapter returns the index it removed, or a negative value, in which case the
            // diagram port is left alone.
            int iPort = -1;

            if (portIndex == -1) {
                iPort =
                    ((IDataTransformNodeAdapter) getAdapter())
                        .deleteInputPort(ev.getData());
            }
            else {
                iPort =
                ((IDataTransformNodeAdapter) getAdapter())
                    .deleteInputPort(ev.getData(), portIndex);
            }

            if (iPort > -1) {
                removeInputPort(iPort);
            }
        }
        else if (sType.equals("DataTransform.OutputAdded")) {
            if (portIndex == -1) {
                portDescription =
                    ((IDataTransformNodeAdapter) getAdapter())
                        .addOutputPortDescription(ev.getData());
            }
            else {
                portDescription =
                    ((IDataTransformNodeAdapter) getAdapter())
                        .addOutputPortDescription(ev.getData(),
                            portIndex);
            }
            if (portDescription != null) {
                PFDPort port = m_adapterNode.createPort(portDescription);
                if (portIndex == -1) {
                    addOutputPort(port);
                }
                else {
                    addOutputPort(portIndex, port);
                }

            }
        }
        else if (sType.equals("DataTransform.OutputRemoved")) {
            int iPort = -1;
            if (portIndex == -1) {
                iPort =
                    ((IDataTransformNodeAdapter) getAdapter())
                        .deleteOutputPort(ev.getData());
            }
            else {
                iPort =
                ((IDataTransformNodeAdapter) getAdapter())
                    .deleteOutputPort(ev.getData(),
                        portIndex);
            }

            if (iPort > -1) {
                removeOutputPort(iPort);
            }
        }
        else if (sType.equals("DataTransform.InputUpdated")) {
			// The adapter returns a two-element list, the port index as an Integer and the new
			// tooltip text, or null when nothing changed.
			List lPortInfo =
                ((IDataTransformNodeAdapter) getAdapter()).updateInputPort(ev
                    .getData());
			if (lPortInfo != null) {
				int iPort = ((Integer) lPortInfo.get(0)).intValue();

                // Assumes the port at that index is a BasePort.
                BasePort port = (BasePort) this.getInputPort(iPort);
                port.setToolTipText((String)lPortInfo.get(1));
			}
		}
		else if (sType.equals("DataTransform.OutputUpdated")) {
            List lPortInfo =
                ((IDataTransformNodeAdapter) getAdapter()).updateOutputPort(ev
                    .getData());

            if (lPortInfo != null) {
				int iPort = ((Integer) lPortInfo.get(0)).intValue();

                BasePort port = (BasePort) this.getOutputPort(iPort);
                port.setToolTipText((String)lPortInfo.get(1));
			}
		}


		// Every event, handled or not, ends in a full refresh so status, buttons and note match
		// the model.
		this.refresh();
	}


	/**
	 * Refreshes the adapter node first so the status methods read current model data; any mode
	 * other than 0 or 1 is taken as validate, which setMode allows only as 2.
	 */
	public void refresh() {
        m_adapterNode.refresh();

        if (getMode() == 0) {
            refreshDesignStatus();
        }
        else if (getMode() == 1) {
            refreshRunStatus();
        }
        else { // Only other mode.
            refreshValidateStatus();
        }
        // getIndicatorButtons also calls refreshCodeIndicators, so that step runs twice per
        // refresh.
        this.getIndicatorButtons();
        refreshCodeIndicators();
	}
		
	
	
	/**
     * Retrieve the Job Editor Data Transformation Node Adapter.
     *
     * @return ITransformNodeAdapter
     */
    protected ITransformNodeAdapter getTransformAdapter() {
        // Assumes the adapter is an ITransformNodeAdapter.
        return (ITransformNodeAdapter) m_adapterNode.getAdapter();
    }
    
	/**
	 * Gets a point representing the stored location of the node in the
	 * diagram's coordinate system
	 *
	 * @return Point representing the stored location in diagram coordinates
	 */
	public Point getUpperLeftPoint() {
		// Returns the position read from the document, not the node's current spot location; for a
		// node made from an adapter it is (0, 0).
		return new Point(m_xPosition, m_yPosition);
	}

	/**
	 * Gets the id for this node
	 */
	public String getId() {
		return m_sId;
	}


	/**
	 * Called by the document constructor for the NodeId attribute.
	 */
	protected void setId(String sId) {
		m_sId = sId;
	}

    /**
     * Converts the IObject accociated with this node to a IDataTransform.
     * This assumes that the adapter is a IDataTransformNodeAdapter
     *
     * @return IDataTransform
     */
    protected IDataTransform getDataTransform() {
        // Assumes the adapter node's object is an IDataTransform.
        return (IDataTransform) m_adapterNode.getObject();
    }

    /**
     * Default and delete actions are stored by the adapter, not by the node.
     */
    public void setDefaultAction(Action actDefault) {
        this.getAdapter().setDefaultAction(actDefault);
    }

    public Action getDefaultAction() {
        return this.getAdapter().getDefaultAction();
    }

    public void setDeleteAction(Action actDelete) {
        this.getAdapter().setDeleteAction(actDelete);
    }

    public Action getDeleteAction() {
        return this.getAdapter().getDeleteAction();
    }

    /**
     * Node adds its pop up menu items. This node adds none.

     * @param menuPopup JPopupMenu
     */
    public void addPopupMenuItems(JPopupMenu menuPopup) {
    }

    /**
     * Drop some nodes/objects into this node.
     * Needed because this node implements WsPFDPrimitive.
     * Nodes cannot be dropped in Transform node
     *
     * @param ptEvent Point the location of this event
     * @param lObjects List the list of dropped objects
     * @return boolean always false
     */
    public boolean drop(Point ptEvent, List lObjects) {
        // Nodes cannot be dropped in Transform node
        return false;
    }

    /**
     * Determine if this node is active or not.  an active
     * node can receive a drop operation
     * @return boolean
     */
    public boolean isActive() {
        // Reports the flag kept by setActive.
        return m_bActive;
    }

    /**
     * Set this node active or not.    an active
     * node can receive a drop operation
     * @param bActive boolean
     */
    public void setActive(boolean bActive) {
        // Only stores the flag.
        m_bActive = bActive;
    }

    /**
     * This method is called during drag and drop. Drops are never valid on this node.
     */
    public boolean isDropValid(Point ptEvent, List lObjects) {
        // Returns false for any point and object list.
        return false;
    }

    /**
     * Determine if this node needs cleanup.    This occurs during deserialization
     * of the RSX document if an error occurs.
     *
     * @return boolean true if this node was created with fatal error
     */
    public boolean isCleanUpRequired() {
        // Set only in the document constructor's failure paths in the code shown.
        return m_bCleanUpRequired;
    }

    /**
     * Setup this node clean up.  this occurs during deserialization
     * of the RSX document if an error occurs.
     *
     * @param bRequired boolean
     */
    public void setCleanUpRequired(boolean bRequired) {
        m_bCleanUpRequired = bRequired;
    }

	/**
	 * Design status: code generation on and the transform incomplete gives status 4 with the
	 * reasons; code generation on with warnings gives status 1 with the warnings; anything else,
	 * including code generation off, gives status 5 with no content.
	 */
	private void refreshDesignStatus() {
		int eStatus;
		String sToolTip;
		String sTitle;
		String sContent;

		IDataTransform dataTransform = getDataTransform();
		if (dataTransform.isCodeGenerationEnabled() &&
		    ! dataTransform.isCompleteWithUserWritten()) {

			// Retrieve the reasons why this transform is incomplete
			// and show them in the status content.
            List lMessages = getDataTransform().getReasonsIncomplete();
            
			// Content is a small HTML-style list, one "- message<br>" line per reason; for two
			// reasons it holds two such lines.
			StringBuffer sbContent = new StringBuffer(128);

			for(int iMessage=0; iMessage < lMessages.size(); iMessage++) {
                sbContent.append("- ").append(lMessages.get(iMessage)).append("<br>");
			}
            
            if ( lMessages.isEmpty() ) {
                sbContent.append("TODO: This transform needs reasons incomplete!");
             }

			sContent = sbContent.toString();			
			eStatus = 4;
			sToolTip = bundle.getString("DataTransformNode.Incomplete.tip");
			sTitle = bundle.getString("DataTransformNode.Errors.Title.txt");
		}
		else if (dataTransform.isCodeGenerationEnabled() && dataTransform.hasWarnings()) {
            List lMessages = getDataTransform().getWarnings();

            StringBuffer sbContent = new StringBuffer(128);

            for(int iMessage=0; iMessage < lMessages.size(); iMessage++) {
               sbContent.append("- ").append(lMessages.get(iMessage)).append("<br>");
            }

            if ( lMessages.isEmpty() ) {
                sbContent.append("TODO: This transform needs warnings!");
            }

            sContent = sbContent.toString();
			eStatus = 1;
			sToolTip = bundle.getString("DataTransformNode.DesignWarnings.tip");
			sTitle = bundle.getString("DataTransformNode.DesignWarnings.Title.txt");
		}
		else {
			eStatus = 5;
			sToolTip = bundle.getString("DataTransformNode.Complete.tip");
			sContent = null;
			sTitle = null;
		}

       // Goes through the setStatus overloads of the base node; a null title and content mean no
       // detail panel.
       this.setStatus(eStatus,sToolTip,sTitle,sContent,null);
	}

    /**
     * Builds content only for warnings (3) or errors (4), then maps run status to display status:
     * 0→0, 1→3, 2 and 5→5 with the success tip, 3→1 with warnings, 4→2 with errors.
     */
    private void refreshRunStatus() {
        
        StringBuffer sbContent = new StringBuffer(128);
		
        if( getRunStatus() == 3 || 
            getRunStatus() == 4 ) {

			// Get the messages and append them to the status content.
            String[] aMessages = getRunStatusMessages();

            // Limit the number of messages added to the status content.
            int maxMessages = Workspace.getWorkspace().getAppDefaultsFile().
                getPropertyInt("WarningsAndErrorsTab.MaxMessagesPerStep",
                    20);
            // Clamps the cap to the array length. Example: cap 20 with 25 messages shows 20 lines
            // and then an overflow line; 5 messages set the cap to 5 and add no overflow line.
            if ( aMessages.length <= maxMessages ) {
                maxMessages = aMessages.length;
            }

            for(int iMessage=0; iMessage < maxMessages; iMessage++) {
				sbContent.append("- ").append(aMessages[iMessage]).append("<br>");
			}

            // If the max messages was exceeded, indicate this to the user
            if ( aMessages.length > maxMessages ) {
                sbContent.append("- ");

                if ( maxMessages == 0 ) {
                    sbContent.append(bundle.getString("DataTransformNode.TooManyMessages.None.txt"));
                }
                else if ( maxMessages == 1 ) {
                    sbContent.append(bundle.getString("DataTransformNode.TooManyMessages.One.txt"));
                }
                else {
                    sbContent.append( bundle.formatString("DataTransformNode.TooManyMessages.Many.fmt.txt",
                                                          String.valueOf(maxMessages)));
                }
            }
        }

		switch( getRunStatus() ) {
			case 0: {
				this.setStatus(0);
                break;
			}

			case 1: {
				this.setStatus(3);
                break;
			}
			case 2: {
				this.setStatus(5,
							   bundle.getString("DataTransformNode.Successful.tip"));
                break;
			}
			case 3: {
				this.setStatus(1,
							   bundle.getString("DataTransformNode.Warnings.tip"),
                               bundle.getString("DataTransformNode.Warnings.Title.txt"),
                               sbContent.toString(), null);
                break;
			}
			case 4: {
				this.setStatus(2, 
							   bundle.getString("DataTransformNode.Errors.tip"),
                               bundle.getString("DataTransformNode.Errors.Title.txt"),
                               sbContent.toString(), null);
                break;
			}
            case 5:
            {
                this.setStatus(5,
                               bundle.getString("DataTransformNode.Successful.tip"));
                break;
            }
		}
	}

    /**
     * Same content building as refreshRunStatus, but with the validate codes: 0 and 5→0, 1→3, 2
     * and 6→5 with the success tip, 3→1 with warnings, 4→2 with errors.
     */
    private void refreshValidateStatus() {
        StringBuffer sbContent = new StringBuffer(128);

        if( getValidateStatus() == 3 ||
            getValidateStatus() == 4 ) {

			// Get the messages and append them to the status content.
            String[] aMessages = getValidateStatusMessages();

            // Limit the number of messages added to the status content.
            int maxMessages = Workspace.getWorkspace().getAppDefaultsFile().
                getPropertyInt("WarningsAndErrorsTab.MaxMessagesPerStep",
                20);
            // Clamps the cap exactly as in refreshRunStatus.
            if ( aMessages.length <= maxMessages ) {
                maxMessages = aMessages.length;
        }

            for(int iMessage=0; iMessage < maxMessages; iMessage++) {
                sbContent.append("- ").append(aMessages[iMessage]).append("<br>");
            }

            // If the max messages was exceeded, indicate this to the user
            if ( aMessages.length > maxMessages ) {
                sbContent.append("- ");

                if ( maxMessages == 0 ) {
                    sbContent.append(bundle.getString("DataTransformNode.TooManyMessages.None.txt"));
                }
                else if ( maxMessages == 1 ) {
                    sbContent.append(bundle.getString("DataTransformNode.TooManyMessages.One.txt"));
                }
                else {
                    sbContent.append( bundle.formatString("DataTransformNode.TooManyMessages.Many.fmt.txt",
                                                          String.valueOf(maxMessages)));
                }
            }
        }

        // Statuses 5 and 6 are valid only here; status 5 shows the same display as 0.
        switch(getValidateStatus()) {
			case 0:
				this.setStatus(0);
                break;

			case 1:
				this.setStatus(3);
                break;

			case 2:
				this.setStatus(5,
							   bundle.getString("DataTransformNode.Successful.tip"));
                break;

			case 3:
				this.setStatus(1,
							   bundle.getString("DataTransformNode.Warnings.tip"),
                               bundle.getString("DataTransformNode.Warnings.Title.txt"),
                               sbContent.toString(), null);
                break;

			case 4:
				this.setStatus(2, 
							   bundle.getString("DataTransformNode.Errors.tip"),
                               bundle.getString("DataTransformNode.Errors.Title.txt"),
                               sbContent.toString(), null);
                break;

			case 5:
				this.setStatus(0);
                break;

			case 6:
				this.setStatus(5,
							   bundle.getString("DataTransformNode.Successful.tip"));
                break;
		}
	}
	
	/**
	 * Every status that reaches this override is compared with the last one applied; a matching ID
	 * together with equal content (both null, or equal strings) returns without calling the
	 * superclass.
	 */
	@Override
	public void setStatus(PFDStatus status ) {
		// Reads the content and ID keys from the status; the ID must be present, as its int value
		// is read.
		String sContent = (String)status.getValue("MessgeContent");
		Integer value = (Integer) status.getValue("ID");
		// Skip the update when neither the status nor its content changed
		if (value.intValue() == m_eStatus &&
			(m_sStatusContent == null && sContent == null ||
			 m_sStatusContent != null && m_sStatusContent.equals(sContent))) {
			return;
		}

		// Caches before delegating, so the next identical status is skipped.
		m_eStatus = value.intValue();
		m_sStatusContent = sContent;
        
		super.setStatus(status);
	}

    /**
     * Last applied status ID and content, used only by the repeat check in setStatus.
     */
    private int m_eStatus;
    private String m_sStatusContent;
	
    /**
     * Ghosts the node while code generation is off and shows the transform's private note
     * read-only; a null or empty note removes any shown note.
     */
    private void refreshCodeIndicators() {
        setGhosted( ! getDataTransform().isCodeGenerationEnabled() );

        String sNote = ((ITransform)m_adapterNode.getAdapter().getObject()).getPrivateNote();
              
        if ( sNote != null && (!sNote.equals("") ) ) {
            this.setNoteText( sNote );
            this.getNoteTextPane().setFocusable( false );
            this.getNoteTextPane().setEditable( false );
        }
        else {
            this.removeNote();
        }
	}

	/**
	 * Port indexes for a model object come from the data transform adapter.
	 */
	public int[] getInputPortIndexes(IObject obj) {
		return ( (IDataTransformNodeAdapter) getAdapter() ).getInputPortIndexes(obj);
	}
	
	public int[] getOutputPortIndexes(IObject obj) {
		return ( (IDataTransformNodeAdapter) getAdapter() ).getOutputPortIndexes(obj);
	}
	
	/**
	 * Writes the five elements the document constructor reads back: NodeId, Index, Expanded,
	 * PositionX and PositionY.
	 */
	public String writeToXML(IDesignTimeModel designModel) {
		StringBuffer outXML = new StringBuffer();
		outXML.append("<DataTransformNode>");

			outXML.append("<NodeId>");
			outXML.append(getId());
			outXML.append("</NodeId>");
		
			outXML.append("<Index>");
				// indexOf finds the transform by equals; if that fails the loop below matches by
				// ID, and the last match wins since the loop does not stop early. With no match -1
				// is written, and reading it back flags the node for clean-up.
				int iIndex = designModel.getJob().getTransformsList().indexOf(getObject());
				
				// Try getting the index of the transform using the object's id
				if (iIndex == -1) {
					List lTransforms = designModel.getJob().getTransformsList();
					
					for (int iTransform=0; iTransform < lTransforms.size(); iTransform++) {
						ITransform transform = (ITransform) lTransforms.get(iTransform);
						
						if (transform.getID().equals(this.getObject().getID())) {
							iIndex = iTransform;
						}
					}
				}
				
				outXML.append(iIndex);
			outXML.append("</Index>");
		
			outXML.append("<Expanded>");
			// Writes the collapsed flag under Expanded, matching how the constructor reads that
			// element.
			outXML.append(String.valueOf(isCollapsed()));
			outXML.append("</Expanded>");
		
					
			// Spot location 1 is the same spot the document constructor sets from the stored
			// position, so the node's position survives a write and read.
			Point point = this.getSpotLocation(1, null);

			outXML.append("<PositionX>");
			outXML.append(String.valueOf(point.x));
			outXML.append("</PositionX>");
			
			outXML.append("<PositionY>");
			outXML.append(String.valueOf(point.y));
			outXML.append("</PositionY>");

		outXML.append("</DataTransformNode>");
		
		return outXML.toString();
	}
}
