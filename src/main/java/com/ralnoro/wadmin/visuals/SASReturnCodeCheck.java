/*
 * Plugs a return-code-check step into the workspace palette and its code generation. The
 * constructor loads the icon, tooltip, category and name from the shared resource bundle, and the
 * getters hand them back unchanged. getXML builds the template for a new SyncStep that has exactly
 * one source and one target. executeUtility passes code generation to ReturnCodeCheck, with the
 * step cast to SyncStep. The remaining lifecycle and event callbacks do nothing, and the drop
 * hooks always allow the drop.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.ReturnCodeCheck;
import com.ralnoro.codegen.TransformUtilityInterface;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.wadmin.plugins.TransformControlInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;

public class SASReturnCodeCheck implements TransformControlInterface, 
	TransformUtilityInterface
{
	/**
	 * Static and shared by every instance; all display text and template names are read from it
	 * under "SASReturnCodeCheck.*" keys.
	 */
	static WAdminResource bundle = WAdminResource.getBundle(SASReturnCodeCheck.class);
	private ImageIcon m_icon;
	private String m_tooltip;
	private String m_category;
	private String m_name;
	
	public SASReturnCodeCheck()
	{
		m_icon = bundle.getImageIcon("SASReturnCodeCheck.Insert.image");
		m_tooltip = bundle.getString("SASReturnCodeCheck.ToolTip.txt");
		m_category = bundle.getString("SASReturnCodeCheck.Category.txt");
		m_name = bundle.getString("SASReturnCodeCheck.Name.txt");
	}

	public void initPlugin()
	{
	}

	public void dispose()
	{
	}
	
	public String getName()
	{
		return m_name;
	}

	/**
	 * Builds a new one-element list on each call, so a caller changing the list does not affect
	 * m_name.
	 */
	public ArrayList getNames()
	{
		ArrayList names = new ArrayList();
		names.add(m_name);
		return names;
	}
	public Icon getIcon()
	{
		return m_icon;
	}

	public String getToolTip()
	{
		return m_tooltip;
	}

	public String getCategory()
	{
		return m_category;
	}
	public String getXML()
	{		
		// Maximum=1 and Minimum=1 on both association properties mean one TransformationSources
		// input and one TransformationTargets output. The Class DefaultValue is the same string
		// getTransformClass returns. Types.VARCHAR is written as its int value.
		String object = 
			"<SyncStep Name=\"" + bundle.getString("SASReturnCodeCheck.TSName.txt") + 
				"\" TransformRole=\"SASReturnCodeCheck\">" +
			"<UsingPrototype>" +
			"<Prototype Name=\"PFDTEMPLATE\" >" +
			"<PrototypeProperties>" +
			"<AssociationProperty Name=\"" + bundle.getString("SASReturnCodeCheck.TemplateName.txt")   + 
			"\" MetadataType=\"INPUT\" Desc=\""+ bundle.getString("SASReturnCodeCheck.TemplateDesc.txt") + 
			"\" AssociationName=\"TransformationSources\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" +
			"<AssociationProperty Name=\"" + bundle.getString("SASReturnCodeCheck.TargetTemplateName.txt") + 
			"\" MetadataType=\"OUTPUT\" Desc=\"" + bundle.getString("SASReturnCodeCheck.TargetTemplateDesc.txt") + 
			"\" AssociationName=\"TransformationTargets\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" +
			"</PrototypeProperties>" +
			"</Prototype>" +
			"</UsingPrototype>" +
			"<Properties>" +
			"<Property Name=\"Class\" PropertyName=\"Class\" " + 
			"DefaultValue=\"com.ralnoro.wadmin.visuals." + "SASReturnCodeCheck" + "\">" +
			"<OwningType>" + 
			"<PropertyType Name=\"String\" SQLType=\"" + Types.VARCHAR + "\" />" +
			"</OwningType>" +
			"</Property>" + 
			"</Properties>" +
			"<PropertySets>" +
			"<PropertySet>" +
			"<SetProperties/>" +  
			"</PropertySet>" +  
			"</PropertySets>" +
			"</SyncStep>";
			return object;
	}

	public ArrayList getValidDropTargets()
	{
		// The capacity of 1 is only an initial size; the list grows to hold all three drop
		// targets.
		ArrayList al = new ArrayList(1);
		al.add(TransformControlInterface.LINK);
		al.add(TransformControlInterface.CANVAS);
		al.add(TransformControlInterface.TEMPLATE);
		return al;
	}

	public JInternalFrame displayProperties(CMetadata metadataObject)
	{
		// The view class is named by string and loaded through this plugin's class loader; the
		// caller receives that view's frame.
		return WsViewFactory.showPropertyView(metadataObject, "com.ralnoro.wadmin.visuals.SASReturnCodeCheckView", getClass().getClassLoader()).getFrame();
	}
	
	public String getTransformClass()
	{
		// Built from the runtime package, so it equals the Class DefaultValue in getXML while the
		// class stays in this package.
		String packagename = getClass().getPackage().getName();
		return packagename + "." + "SASReturnCodeCheck";
	}


	public String getXMLPopupMenu()
	{
		return null;
	}


	public int getShape()
	{
		return 3;
	}


	public void processCommand(XMLCommandEvent e)
	{
	}


	public String getDescription()
	{
		return bundle.getString("SASReturnCodeCheck.description.txt");
	}


	public void executeUtility(CodegenRequest cgReq, CMetadata iMeta) throws MdException, RemoteException
	{
		// iMeta is cast to SyncStep without a check, so any other metadata type raises
		// ClassCastException here.
		ReturnCodeCheck.executeUtility(cgReq, (SyncStep)iMeta);
	}


	public void onDelete(ChangeEvent e, CMetadata object)
	{
	}


	public void onTemplateEvent(ChangeEvent e, CMetadata object)
	{
	}


	public boolean onBeforeDrop(MdObjectStore store)
	{
		return true;
	}


	public boolean onAfterDrop(MdObjectStore store)
	{
		return true;
	}


	public void stateChanged(ChangeEvent e)
	{
	}


	public String getRemoveXML()
	{
		// Unlike the getCopyXML template, this one also lists Extensions and Transformations
		// elements.
		String object = new String("<SyncStep><Extensions/><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype><SourceCode/><SuccessorDependencies/><PredecessorDependencies/><Properties/><PropertySets><PropertySet><SetProperties/></PropertySet></PropertySets><Transformations/><TriggeredEvents><Event><PropertySets><PropertySet><SetProperties/></PropertySet><PropertySet><SetProperties/></PropertySet></PropertySets></Event></TriggeredEvents><PropertySets/></SyncStep>");
		return object;
	}


	public boolean isRunnable(CMetadata step)
	{
		return true;
	}


	public String getCopyXML()
	{
		// Same element tree as getRemoveXML, minus the Extensions and Transformations elements.
		String object = "<SyncStep><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype><SourceCode/><SuccessorDependencies/><PredecessorDependencies/><Properties/><PropertySets><PropertySet><SetProperties/></PropertySet></PropertySets><TriggeredEvents><Event><PropertySets><PropertySet><SetProperties/></PropertySet><PropertySet><SetProperties/></PropertySet></PropertySets></Event></TriggeredEvents><PropertySets/></SyncStep>";
		return object;
	}
}
