package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.graphics.components.pfd.PFDButton;
import com.ralnoro.graphics.components.pfd.PFDCompositeNode;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.graphics.components.pfd.interfaces.PFDButtonCollection;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.DiagramNodeAdapterFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.IDataNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IAdapterNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDataNode;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.visuals.pfd.WsPFDPrimitive;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Implementation of the IDataNode Interface.
 */
public class DataNode  extends PFDCompositeNode
                          implements IDataNode, WsPFDPrimitive {

	private IAdapterNode m_adapterNode;	
    private List m_lIndicatorButtons;
    private String m_sId;
    private boolean m_bActive;
    private boolean m_showColumns;
    private boolean m_bCleanUpRequired;
    
	/**
	 * Constructor
	 */
    public DataNode() {
    	super();
        setTitleTextWrapEnabled(false);
        m_lIndicatorButtons = new ArrayList();
     }
    
    /**
     * Constructor.  This constructor does not automatically make table components
     * @param adapter the adapter for the job object
     */
	public DataNode(IDataNodeAdapter adapter){
		super();
		m_lIndicatorButtons = new ArrayList();
		m_adapterNode = new AdapterNode(adapter, this);
		setNodeStyleContext("NodeStyle3");
        setTitleTextWrapEnabled(false);        
        // m_showColumns already defaults to false, so this returns at once and no table component
        // is attached.
        setShowColumns(false);
        getIndicatorButtons();
        refreshNoteIndicator();
        // Each node built this way gets a fresh id. The XML constructor instead restores the saved
        // one.
        m_sId = GUID.newGUID();
	}
	
	/**
	 * Constructor used at creation of a data node from xml in the job.
	 * @param lAttributes - the list of xml attributes
	 * @param lValues - the list of xml values
	 * @param jobModel - the design time job model
	 */
	protected DataNode(List lAttributes, List lValues, IDesignTimeModel jobModel) {
		// Builds a node from saved job XML. lValues must be at least as long as lAttributes, with
		// matching positions. A non-numeric position or index throws NumberFormatException out of
		// this constructor, because the parsing loop is outside the try.
		super();
		m_lIndicatorButtons = new ArrayList();
        setTitleTextWrapEnabled(false);        
        int xPos = 0;
        int yPos = 0;
        // -1 means no Index attribute was read. The list lookup then throws, which the catch below
        // turns into a clean-up request.
        int iIndex = -1;
        
        // Iterate through the attribute name and value lists.
        for (int i = 0; i < lAttributes.size(); i++) {
            String sAttribute = (String) lAttributes.get(i);
            String sValue = (String) lValues.get(i);

            // Attribute names match the element names that writeToXML emits. The comparison
            // ignores case, and later duplicates overwrite earlier ones.
            if (sAttribute.equalsIgnoreCase("NodeId")) {
				setId(sValue);
			} else if (sAttribute.equalsIgnoreCase("PositionX")) {
                xPos = Integer.parseInt(sValue);
            } else if (sAttribute.equalsIgnoreCase("PositionY")) {
                yPos = Integer.parseInt(sValue);
            } else if (sAttribute.equalsIgnoreCase("Index")) {
                iIndex = Integer.parseInt(sValue);
            }
        }
        // Spot 1 is the same spot that writeToXML reads back, so positions round-trip. A missing
        // coordinate defaults to 0.
        setSpotLocation(1, new Point(xPos, yPos));
        
        try {
			// Now use the index to get the correct data object 
			// out of the design time jobs DataObjectList.
			IDiagramNodeAdapter adapter = DiagramNodeAdapterFactory.getInstance().createAdapter(
			(IObject)jobModel.getJob().getDataObjectsList().get(iIndex));
			
			// On this early return, m_adapterNode stays null and no node style is set. Anything
			// that goes through the adapter node will then fail, so the node is only flagged for
			// clean-up.
			if(!(adapter.getObject() instanceof IDataObject)){
				String message = "The wrong adapter was being created for a data node with the index - " + iIndex + " in the data objects list: " + jobModel.getJob().getDataObjectsList().toString() + " the type of adapter created was " + adapter.getObject().getClass().toString(); 
				Workspace.getDefaultLogger().debug(message);	
				setCleanUpRequired(true);
				return;
			}
			
			m_adapterNode = new AdapterNode(adapter, this);			
			
	        refresh();
	        setNodeStyleContext("NodeStyle3");
	        
        } catch (Exception ex) {
			String message = "An exception occurred while trying to create a data node with the index - " + iIndex + " in the data objects list: " + jobModel.getJob().getDataObjectsList().toString();
        	Workspace.getDefaultLogger().debug(message);			
			setCleanUpRequired(true);
        }
	}
	
	// Implementation methods for IDataNode Interface...
	
	/**
	 * Gets the IDataObject object that is represented by this node.
	 * @return IObject the IDataObject object that is represented by this node.
	 */
	public IObject getObject(){ return getAdapterNode().getObject(); };
		/**
		 * Gets the node's id string value.
		 * @return String the node's id
		 */
		public String getId(){ return m_sId ; };
		/**
		 * Retrieves the adapter node of the node.
		 * @return IAdapterNode the node's adapter node
		 */
		private IAdapterNode getAdapterNode(){ return m_adapterNode; };
		/**
		 * Sets the node's adapter node.
		 * @param adapterNode IAdapterNode adapter node
		 */
		protected void setAdapterNode(IAdapterNode adapterNode){ m_adapterNode = adapterNode; };
		/**
		 * Sets the node's id.
		 * @param sId String node's id value
		 */
		protected void setId(String sId){ m_sId = sId ; };
	
	/**
	 * Gets the nodeId or objectId of the object glyph represented by this node.
	 * @return String nodeId or objectId 
	 */
	public String getObjectId(){ return getAdapterNode().getObjectId(); };
		
	/**
	 * Retrieves the port corresponding to the input stream of the provided object. 
	 * @param objInput : Instance of the IDataObject/ILinkableObject
	 * @return PFDPort : The calculated port.
	 */
	public PFDPort getInputPort(IObject objInput) { return getAdapterNode().getInputPort(objInput); };
	
	/**
	 * Retrieves the port corresponding to the output stream of the provided object. 
	 * @param objOutput : Instance of the IDataObject/ILinkableObject
	 * @return PFDPort : The calculated port.
	 */
	public PFDPort getOutputPort(IObject objOutput){ return getAdapterNode().getOutputPort(objOutput);	};
			
	/**
	 * Adds popup menu items
	 * @param menuPopup JPopupMenu the popup menu
	 */
	public void addPopupMenuItems(JPopupMenu menuPopup) {
	}
	
	/**
	 * Data nodes never accept drops.
	 */
	public boolean drop(Point ptEvent, List lObjects){
		return false;
	}; 			
		
	public boolean isActive() { return m_bActive; }
	public void setActive(boolean bActive) { m_bActive = bActive; }
	
    /*
     * Get and updates the buttons for this node.
     */
    public PFDButtonCollection getIndicatorButtons() {
        // m_lIndicatorButtons holds the list applied last time. Comparing against it lets buttons
        // dropped by the adapter be removed, and an unchanged list skips the sync. A null list
        // leaves the collection untouched.
        List indicatorButtons = getAdapterNode().getAdapter().getIndicatorButtons();
        PFDButtonCollection buttons = super.getIndicatorButtons();
        
        if (indicatorButtons != null && !m_lIndicatorButtons.equals(indicatorButtons)) {
            // Check for incoming indicator buttons.
            for (int iButton = 0; iButton < indicatorButtons.size(); iButton++) {
                if (!buttons.containsButton((PFDButton)indicatorButtons.get(iButton)))
                    buttons.addButton((PFDButton)indicatorButtons.get(iButton));
            }
            
            // Check for existing indicator buttons that have been removed.
            for (int iButton = 0; iButton < m_lIndicatorButtons.size(); iButton++) {
                if (!indicatorButtons.contains(m_lIndicatorButtons.get(iButton)))
                    buttons.removeButton((PFDButton)m_lIndicatorButtons.get(iButton));                
            }
            
            // Update the collecction.
            m_lIndicatorButtons.clear();
            // The copy is taken only after both passes, because the removal pass needs the
            // previous contents.
            m_lIndicatorButtons.addAll(indicatorButtons);
        }
        // Check for notes updates.
        refreshNoteIndicator();
        return buttons;
    }
    public boolean isDropValid(Point ptEvent, List lObjects) {
        return false;
    }

    public boolean isCleanUpRequired() {
        return m_bCleanUpRequired;
    }
    public void setCleanUpRequired(boolean bRequired) {
        m_bCleanUpRequired = bRequired;
    }

    public void setDefaultAction(Action act) { getAdapter().setDefaultAction(act); }
    public Action getDefaultAction() { return getAdapter().getDefaultAction(); }
    
    public void setDeleteAction(Action act) { getAdapter().setDeleteAction(act); }
    public Action getDeleteAction() { return getAdapter().getDeleteAction(); }
    
    public boolean isShowColumns() {
      return m_showColumns;
    }
    
    public void setShowColumns(boolean value) {
        // Switching to the same value does nothing. Each real change fetches the adapter's table
        // component again.
        if (m_showColumns == value)
          return;
    
        m_showColumns = value;
        // The adapter must be an IDataNodeAdapter.
        IDataNodeAdapter adapter = (IDataNodeAdapter) getAdapter();
        setTable(adapter.getTableComponent());
        setTableVisible(value);
      }    
    	
	public void refresh() {
		getAdapterNode().refresh();
		// Runs after the adapter node refresh so the indicators reflect the refreshed state.
		getIndicatorButtons(); // forces rebuild of indicators
	}
	
    /**
     * Adds or removes the note indicator.
     */
    protected void refreshNoteIndicator() {
        // The adapter's object must be an IDataObject. A null or empty note removes the note.
        String sNote = ((IDataObject) m_adapterNode.getAdapter().getObject()).getPrivateNote();
        
        // If there is a note, indicate it.
        if (sNote != null && !sNote.equals("")) {
            setNoteText(sNote);
            // The note is shown read-only and cannot take focus.
            getNoteTextPane().setFocusable(false);
            getNoteTextPane().setEditable(false);
        } else {
            removeNote();
        }
    }    
    
    /**
     * Get the Node Adapter.
     * @return IDiagramNodeAdapter adapter.
     */  
    public IDiagramNodeAdapter getAdapter() {
        if (getAdapterNode() != null)
            return getAdapterNode().getAdapter();
        else
            return null;         
    }
    
    /**
     * Writes information about the node to XML.
     * @return the XML string containing node information.
     */
    public String writeToXML(IDesignTimeModel designModel) {
        // Output has the form
        // <DataNode><NodeId>id</NodeId><Index>2</Index><PositionX>10</PositionX><PositionY>20</PositionY></DataNode>.
        StringBuffer outXML = new StringBuffer();
		
        outXML.append("<DataNode>");
		
        // Node ID
        outXML.append("<NodeId>");
        outXML.append(getId());
        outXML.append("</NodeId>");
		
        // Index
        outXML.append("<Index>");
		// Checking the object passed in to make sure it is in the list of objects somewhere.
        int iIndex = designModel.getJob().getDataObjectsList().indexOf(getObject());
        // If it is not in the list as the same object then try to match IDs.
        if(iIndex == -1)
        {
        	List lDatas = designModel.getJob().getDataObjectsList();
        	for (int iData = 0; iData < lDatas.size(); iData++){
        		IDataObject data = (IDataObject)lDatas.get(iData);
				if(data.getID().equals(getObject().getID())){
					iIndex = iData;
				}
        	}
        }
        outXML.append(iIndex);
        outXML.append("</Index>");
        
        // Position X
        Point point = getSpotLocation(1, null);
        outXML.append("<PositionX>");
        outXML.append(String.valueOf(point.x));
        outXML.append("</PositionX>");
        // Position Y
        outXML.append("<PositionY>");
        outXML.append(String.valueOf(point.y));
        outXML.append("</PositionY>");
        
        outXML.append("</DataNode>");     
				
        return outXML.toString();
    }
}
