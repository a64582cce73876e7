package com.ralnoro.wadmin.transforms.infomap;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformLimitTypeInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

/**
 *  plugin definition file
 */

public class InfoMap implements TransformInterface, TransformLimitTypeInterface, ClassifierMapUtilityInterface 
{
	// The bundle contains all resource strings for your plugin
	private static WAdminResource bundle  = new WAdminResource(InfoMap.class);


	// Data members that should have corresponding values in the resource bundle
	protected ImageIcon                         m_icon;               //icon          = <class_name>.Icon.image
	protected String                            m_tooltip;            //tool tip text = <class_name>.ToolTip.txt
	protected String                            m_description;        //description   = <class_name>.Description.txt
	protected String                            m_name;               //plugin name   = <class_name>.Name.txt
	protected String                            m_category;           //plugin Cat    = <class_name>.Category.txt
	// Data members derived from the class name
	protected String    m_fullClassName  = this.getClass().getName();
	/**
	 * Runtime class, so a subclass gets its own short name and bundle keys;
	 * "com.ralnoro.wadmin.transforms.infomap.InfoMap" gives "InfoMap", and a name without a dot is
	 * kept whole because -1 + 1 = 0.
	 */
	protected String    m_class          = m_fullClassName.substring(m_fullClassName.lastIndexOf(".")+1);
	// Other Data members
    protected String    m_stepView;    

    //m_copyXML is the default XML of the plugin, right clicking on existing plugin and select copy.
    final static String m_copyXML     =  "<TransformationStep><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype><SourceCode/><SuccessorDependencies/><PredecessorDependencies/><Properties/><PropertySets><PropertySet><Properties/><SetProperties/></PropertySet></PropertySets><Transformations><ClassifierMap><ClassifierTargets><WorkTable/></ClassifierTargets></ClassifierMap></Transformations><PropertySets><Properties><Property/></Properties></PropertySets></TransformationStep>"; 

	//m_removeXML is the default XML of the plugin, right clicking on existing plugin and select remove.
    final static String m_removeXML   =  "<TransformationStep><UsingPrototype><Prototype><PrototypeProperties><AssociationProperty/></PrototypeProperties></Prototype></UsingPrototype><SuccessorDependencies/><PredecessorDependencies/><Extensions><Extension/></Extensions><Notes/><Documents/><PrimaryPropertyGroup><PropertyGroup><Properties><Property/></Properties></PropertyGroup></PrimaryPropertyGroup><SourceCode><TextStore/></SourceCode><Properties/><PropertySets><PropertySet><Properties><Property/></Properties></PropertySet></PropertySets><Transformations><ClassifierMap><FeatureMaps/><ClassifierTargets></ClassifierTargets></ClassifierMap><TriggeredEvents/></Transformations></TransformationStep>"; 

	/**
	 * Constructor that sets data members from the resource bundle that begin
	 * with the class names.  The resource bundle keys have to be identical to
	 * these values for it to work.
	 * 
	 */
	public InfoMap() 
	{
		// Field initializers have run before this body, so m_class is already set; every key below
		// must exist in the bundle under this short-name prefix.
		m_name         = bundle.getString(m_class + ".Name.txt"         );
		m_description  = bundle.getString(m_class + ".Description.txt"  );
		m_category     = bundle.getString(m_class + ".Category.txt"     );
		m_icon         = bundle.getImageIcon(m_class + ".Icon.image"    );
		m_tooltip      = bundle.getString(m_class + ".ToolTip.txt"      );
		// The property view class name is derived, e.g.
		// "com.ralnoro.wadmin.transforms.infomap.InfoMapTransformStepView"; renaming or moving this
		// class changes which view is looked up.
		m_stepView     = m_fullClassName + "TransformStepView";	
	}

	/**
	 * The return value tells the client that it is a legal drop target.
	 */
	public ArrayList getValidDropTargets() 
	{  
		// A new list on each call, so a caller changing it does not affect later calls; a table is
		// the only drop target.
		ArrayList al = new ArrayList();
		al.add(TransformInterface.TABLE);  
		return al;
	}


	//  
	//  ClassifierMapUtilityInterface /////////////////////////////////////////////////////////////////////////
	//  

	public void executeUtility(CodegenRequest cgReq, ClassifierMap iMeta) throws MdException, RemoteException 
	{
		// Code generation for the classifier map is handed entirely to InfoMapCodeGen.
		InfoMapCodeGen.executeUtility(cgReq,iMeta);
	}

	// 
	// Implementation of TransformInterface //////////////////////////////////////////////////////////////////
	//  


	/**
	 * This returns an internal frame to display when a transform step is
	 * double-clicked.
	 * @param metadataObject The transform step metadata object
	 * @return The internal frame to display the properties of the step
	 */
	public JInternalFrame displayProperties(CMetadata metadataObject) 
	{
		// The view is resolved through this plugin's own class loader, so the view class must be
		// reachable from it.
		return WsViewFactory.showPropertyView(metadataObject, m_stepView,this.getClass().getClassLoader()).getFrame();
	}

	/**
	 * Custom checks before this plugin is dropped; every drop is accepted.
	 * @return true if the drop is valid.
	 */
	public boolean onBeforeDrop(MdObjectStore os) 
	{
	  // Always accepts, so no drop is ever refused here.
	  return true;
	}




	/**
	 * Any merge and replace items that need to be done after the objects 
	 * are dropped happen here.
	 */
	public boolean onAfterDrop(MdObjectStore os) 
	{
	  // Nothing is merged or replaced after a drop; always reports success.
	  return true;
	}

	/**
	 * Events posted to this plugin are ignored.
	 *
	 * @param e  The XMLCommandEvent with the name of the type of event and the
	 *   source of the event.
	 */
	public void processCommand(XMLCommandEvent e) 
	{
	}

	/**
	 *@return the XML to create a new transform step.
	 */
	public String getXML() 
	{
      // The step and its ClassifierMap both carry the full class name as TransformRole, and the
      // single input association has Minimum and Maximum of 1, so exactly one PhysicalTable input
      // is declared.
      String m_XML =
        "<TransformationStep Name=\"" + m_name + "\" TransformRole=\"" + m_fullClassName + "\">" +
        "<UsingPrototype>" +
        "<Prototype Name=\"PFDTEMPLATE\" >" +
        "<PrototypeProperties>" +
        "<AssociationProperty Name=\"" + bundle.getString(m_class + ".InputTemplateDesc.txt") + "\" MetadataType=\"INPUT\" Desc=\"" +
        bundle.getString(m_class + ".InputTemplateDesc.txt") + "\" AssociationName=\"PhysicalTable\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" +
        "</PrototypeProperties>" +
        "</Prototype>" +
        "</UsingPrototype>" +
        "<Transformations>" +
          "<ClassifierMap Name=\"" + m_name + "\" TransformRole =\"" + m_fullClassName + "\" IsActive=\"1\" >" +
        "</ClassifierMap>" +
        "</Transformations>" +
        "<Properties>" +
        "<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"" + m_fullClassName + "\">" +
        "<OwningType>" +
        "<PropertyType Name=\"String\" SQLType=\"" + Types.VARCHAR + "\" />" +
        "</OwningType>" +
        "</Property>" +
        "</Properties>" +
        "</TransformationStep>";
    
      
      
      // Types.VARCHAR is concatenated as its int value, 12, not as a type name.
      return m_XML;
	}

	/**
	 *@return the XML to augment the context menu on this transform step.
	 */
	public String getXMLPopupMenu() 
	{
		// No popup menu XML is supplied for this step.
		return null;
	}

	/**
	 *@return the XML to create XML to be used on a copy operation.
	 */
	public String getCopyXML() 
	{
		// The same static constant is returned on every call.
		return m_copyXML;
	}

	/**
	 *@return the XML to create XML to be used on a remove operation.
	 */
	public String getRemoveXML() 
	{
		// The same static constant is returned on every call.
		return m_removeXML;
	}

	/**
	 * This method is called when a plugin is loaded into the client.
	 */
	public void initPlugin()
	{
	}

	/**
	 * This method is called when a plugin is unloaded from the client.  Clean up
	 * any resources here.
	 */
	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformInterface#getToolTip()
	 */
	public String getToolTip() {
		return m_tooltip;
	}
	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformInterface#getCategory()
	 */
	public String getCategory() {
		return m_category;
	}
	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformInterface#getDescription()
	 */
	public String getDescription() {
		return m_description;
	}
	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformInterface#getIcon()
	 */
	public Icon getIcon() {
		return m_icon;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformInterface#getName()
	 */
	public String getName() {
		return m_name;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformInterface#isRunnable(com.ralnoro.metadata.remote.CMetadata)
	 */
	public boolean isRunnable(CMetadata step) {
		// just hard wire to true;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformLimitTypeInterface#getTransformClass()
	 */
	public String getTransformClass() {
		// Gives the same value as m_fullClassName; a subclass reports its own name here.
		return this.getClass().getName();
	}
}
