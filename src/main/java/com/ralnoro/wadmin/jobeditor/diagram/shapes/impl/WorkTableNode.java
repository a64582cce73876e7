package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.DiagramNodeAdapterFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.IDataNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IWorkTableNode;
import com.ralnoro.workspace.Workspace;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a data node corresponding to 
 * the work table datasets created by transforms. 
 */
public class WorkTableNode extends DataNode implements IWorkTableNode {
	private String m_sTransformNodeId;
	
	/**
	 * Default constructor.
	 */
	public WorkTableNode() {
	}

	/**
	 * This constructor is for us if the user just wants to create a new node.
	 */
	public WorkTableNode(IDataNodeAdapter adapter) {
		super(adapter);
	}
	
	/**
	 * This constructor creates a WorkTableNode from an xml template.
	 * 
	 * @param lAttributes List - A list of the attributes.
	 * @param lValues List - A list of the values of the attributes.
	 * @param jobModel IDesignTimeModel - This is used in case we have to create an adapter.
	 */
	protected WorkTableNode(List lAttributes, List lValues, IDesignTimeModel jobModel) {	
		int iX = 0;
		int iY = 0;
			
		// -1 means the attribute was absent. get(-1) or tables[-1] then throws, so the node ends
		// in the catch and is flagged for clean-up.
		int iTransformIndex = -1;
		int iIndex = -1;
		
		for (int iCounter = 0; iCounter < lAttributes.size(); iCounter++) {
			String sAttribute = (String) lAttributes.get(iCounter);
			String sValue = (String) lValues.get(iCounter);
	
			if (sAttribute.equalsIgnoreCase("NodeId")) {
				setId(sValue);
			} else if (sAttribute.equalsIgnoreCase("TransformNodeId")) {
				setTransformNodeId(sValue);
			} else if (sAttribute.equalsIgnoreCase("PositionX")) {
				iX = Integer.parseInt(sValue);
			} else if (sAttribute.equalsIgnoreCase("PositionY")) {
				iY = Integer.parseInt(sValue);
			} else if (sAttribute.equalsIgnoreCase("TransformIndex")) {
				iTransformIndex = Integer.parseInt(sValue);
			} else if (sAttribute.equalsIgnoreCase("Index")) {
				iIndex = Integer.parseInt(sValue);
			}
		}
		
		// Spot 1 matches what writeToXML saves.
		setSpotLocation(1, new Point(iX, iY));
		
		// This stays null if the failure happens before getDataTargets returns. That decides which
		// message the catch logs.
		IDataObject[]tables = null;
		
		try {
			// TransformIndex and Index are positions in the job's transform list and in that
			// transform's target list. They resolve correctly only while both lists keep the order
			// they had when the node was saved.
			IDataTransform transform = (IDataTransform)jobModel.getJob().getTransformsList().get(iTransformIndex);
			tables = transform.getDataTargets();
	
			IDiagramNodeAdapter adapter = DiagramNodeAdapterFactory.getInstance().createAdapter(tables[iIndex]);
			
			if (adapter.getObject() instanceof IWorkTable) {
				setAdapterNode( new AdapterNode(adapter, this) );
				
				refresh();
				
				setNodeStyleContext("NodeStyle3");
			} else {
				if (tables != null) {
					List tableList = new ArrayList();
					for (int iData = 0; iData < tables.length; iData++) {
						tableList.add(tables[iData]);
					}
					
					String message = "The wrong adapter was being created for a work table node with the index - " + iIndex + " in the transformation target list: " + tableList.toString() + " the type of adapter created was " + adapter.getObject().getClass().toString();
					
					Workspace.getDefaultLogger().debug(message);
					
				}
				// The node is flagged when the resolved target is not a work table, just as on any
				// exception below.
				setCleanUpRequired(true);
			}
		} catch (Exception ex) {	
			Workspace.getDefaultLogger().error("", ex);
			
			if (tables != null) {
				List tableList = new ArrayList();
				
				for (int iData = 0; iData < tables.length; iData++) {
					tableList.add(tables[iData]);
				}
				
				String message = "An exception occurred while trying to create a work table node with the index - " + iIndex + " in the transformation target list: " + tableList.toString();
				
				Workspace.getDefaultLogger().debug(message);
			} else {
				String message = "An exception occurred while trying to create a work table node because it could not find the transform with the index - " + iTransformIndex + " in the tranformation list " + jobModel.getJob().getTransformsList().toString();
				
				Workspace.getDefaultLogger().debug(message);
			}
			
			setCleanUpRequired(true);
		}
	}

	/**
	 * This method will return the id of the transform node that is connected to this node.
	 * @return String
	 */
	public String getTransformNodeId() {
		return m_sTransformNodeId;
	}
	
	/**
	 * This method set the id of the transform node that this node is connected to.
	 * 
	 * @param sTransformNodeId String - The transform node id.
	 */
	public void setTransformNodeId(String sTransformNodeId) {
		m_sTransformNodeId = sTransformNodeId;
	}
	
	/**
	 * This method will return an xml string for this node.
	 */
	public String writeToXML(IDesignTimeModel model) {
		StringBuffer sbXML = new StringBuffer();
		
		sbXML.append("<WorkTableNode>");
		
		sbXML.append("<NodeId>");
		sbXML.append(getId());
		sbXML.append("</NodeId>");
		
		sbXML.append("<TransformNodeId>");
		sbXML.append(getTransformNodeId());
		sbXML.append("</TransformNodeId>");
		
		sbXML.append("<TransformIndex>");
		// This assumes getObject() is an IWorkTable with at least one producer transform. Only the
		// first producer is saved.
		IDataTransform[] transforms = ((IWorkTable)getObject()).getProducerTransforms();
		int iIndex = model.getJob().getTransformsList().indexOf(transforms[0]);
		// indexOf relies on equals. When it finds nothing, the code falls back to matching IDs,
		// and since the loop does not break, the last match wins. With no match at all, -1 is
		// written and the reader flags the node for clean-up.
		if (iIndex == -1) {
 			List lTransforms = model.getJob().getTransformsList();
 			for (int iTransform = 0; iTransform < lTransforms.size(); iTransform++) {
 				ITransform transform = (ITransform)lTransforms.get(iTransform);
 				if (transform.getID().equals(transforms[0].getID())) {
 					iIndex = iTransform;
 				}
 			}
		}
		sbXML.append(iIndex);
		sbXML.append("</TransformIndex>");
		
		sbXML.append("<Index>");
		// The reader uses this value as an index into that transform's getDataTargets().
		sbXML.append(transforms[0].getTargetTableIndex((ITable)getObject()));
		sbXML.append("</Index>");
		
		Point point = getSpotLocation(1, null);
		
		sbXML.append("<PositionX>");
		sbXML.append(String.valueOf(point.x));
		sbXML.append("</PositionX>");
		
		sbXML.append("<PositionY>");
		sbXML.append(String.valueOf(point.y));
		sbXML.append("</PositionY>");
		
		sbXML.append("</WorkTableNode>");
				
		return sbXML.toString();
	}
}
