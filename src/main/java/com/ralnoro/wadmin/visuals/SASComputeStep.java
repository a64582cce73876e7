package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsViewFactory;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;

/**
 * Defines a facility for the transformation plugin model
 * This class identifies the location and type of properties
 * of a plugin for an SASComputeStep transformation
 * 
 */
public class SASComputeStep implements TransformInterface, ClassifierMapUtilityInterface {
	/**
	 * Resources are loaded once when the class loads and are shared by all instances.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(SASComputeStep.class);
	protected static ImageIcon m_icon = bundle.getImageIcon("SASComputeStep.StepOut.image");
	protected static String m_tooltip = bundle.getString("SASComputeStep.ToolTip.txt");
	protected static String m_category = bundle.getString("SASComputeStep.Category.txt");
	protected static String m_name = bundle.getString("SASComputeStep.Name.txt");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.wadmin.plugins.TransformInterface#initPlugin
	 * ()
	 */
	public void initPlugin() {
	}

	public void dispose() {
	}

	/**
	 * Get the name for this transformation.
	 * 
	 * @return the transformation name
	 */
	public String getName() {
		return m_name;
	}
	/**
	 * The list of names associated with this transform.
	 */
	public ArrayList getNames() {
		ArrayList names = new ArrayList();
		names.add(m_name);
		return names;
	}

	/**
	 * Get the associated icon for this transformation.
	 * 
	 * @return Icon
	 */
	public Icon getIcon() {
		return m_icon;
	}

	/**
	 * Get the associated text value as the tooltip for this
	 * transformation.
	 * 
	 * @return String
	 */
	public String getToolTip() {
		return m_tooltip;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.wadmin.plugins.TransformInterface#getCategory
	 * ()
	 */
	public String getCategory() {
		return m_category;
	}

	/**
	 * Get the XML used to create the transformation.
	 * 
	 * @return the creation XML
	 */
	public String getXML() {
    	// Both template associations require at least one source and one target, set no maximum,
    	// and are hidden. The Class property's default must stay equal to getTransformClass. The
    	// SQLType attribute is the integer value of java.sql.Types.VARCHAR, which is 12.
    	String object = 
    		"<TransformationStep Name=\"" + bundle.getString("SASComputeStep.TSName.txt") + "\" TransformRole=\"SASComputeStep\" IsActive=\"1\" IsUserDefined=\"1\">" + 
            "<UsingPrototype>" +
                "<Prototype Name=\"PFDTEMPLATE\" >" +
                    "<PrototypeProperties>" +
                        // Input template
                        "<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt") +
                            "\" MetadataType=\"INPUT\" Desc=\"" + bundle.getString("SASComputeStep.TemplateDesc.txt") +
                            "\" AssociationName=\"TransformationSources\" Minimum=\"1\" IsVisible=\"0\"/>" +
                        // Output template
                        "<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt") +
                            "\" MetadataType=\"OUTPUT\" Desc=\"" + bundle.getString("SASComputeStep.TemplateDesc.txt") +
                            "\" AssociationName=\"TransformationTargets\" Minimum=\"1\" IsVisible=\"0\"/>" +
                    "</PrototypeProperties>" +
                "</Prototype>" +
            "</UsingPrototype>" +
            "<Properties>" +
               "<Property Name=\"Class\" " +
               "PropertyName=\"Class\" " +
               "DefaultValue=\"com.ralnoro.wadmin.visuals.SASComputeStep\">" +
                   "<OwningType><PropertyType Name=\"String\" " +
               "SQLType=\"" + java.sql.Types.VARCHAR + "\" /></OwningType>" +
               "</Property>" +
            "</Properties>" +
        "</TransformationStep>";

		return object;
	}
	
    /*
     *  (non-Javadoc)
     * @see com.ralnoro.wadmin.plugins.TransformInterface#onBeforeDrop(com.ralnoro.metadata.remote.MdObjectStore)
     */
	public boolean onBeforeDrop(MdObjectStore store) { return true; }
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.wadmin.plugins.TransformInterface#onAfterDrop
	 * (com.ralnoro.metadata.remote.MdObjectStore)
	 */
	public boolean onAfterDrop(MdObjectStore ostore) { return true; }

	/**
	 * Get the places in which a step may be dropped.
	 */
	public ArrayList getValidDropTargets() {
		// The capacity of 1 is only an initial size. The list grows to hold all three targets.
		ArrayList al = new ArrayList(1);
		al.add(TransformInterface.LINK);
		al.add(TransformInterface.CANVAS);
		al.add(TransformInterface.TEMPLATE);
		return al;
	}

	/**
	 * Get the properties view for this transformation plugin.
	 */
	public JInternalFrame displayProperties(CMetadata metadataObject) {
		// The view class is loaded by name through this plugin's class loader, so it must be
		// reachable from that loader.
		return WsViewFactory.showPropertyView(metadataObject, "com.ralnoro.wadmin.visuals.SASComputeStepTransformationStepView", this.getClass().getClassLoader()).getFrame();
	}

	/**
	 * Get the full java classname of this transformation
	 * plugin
	 */
	public String getTransformClass() {
		// This must match the Class DefaultValue written by getXML.
		return "com.ralnoro.wadmin.visuals.SASComputeStep";
	}
	/**
	 * Return the allowed shape as a numeric value.
	 */
	public int getShape() {
		return 3;
	}

	public String getXMLPopupMenu() {
		// No popup menu XML is supplied.
		return null;
	}

	public void executeUtility(CodegenRequest cgReq, ClassifierMap iMeta) {
		
	}

	public void processCommand(XMLCommandEvent e) {
		String command = e.getCommand();
		// Commands are only printed to standard output; nothing else happens.
		System.out.println("Command is " + command);
	}
	public String getDescription() {
		return bundle.getString("SASComputeStep.description.txt");
	}

	/**
	 * Get the XML for removing any assoociation metadata from the TransformationStep.
	 * 
	 * @return the removal XML
	 */
	public String getRemoveXML() {
    	// Each empty element names an association whose metadata is removed from the step.
    	String object = "<TransformationStep>" +
				"<UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype>" +
				"<Properties/>" +
				"<PropertySets><PropertySet><Properties/></PropertySet></PropertySets>" +
				"<SourceCode/>" +
				"<SuccessorDependencies/>" +
				"<PredecessorDependencies/>" +
				"<Properties/>" +
			"</TransformationStep>";
    	return object;
    }

	public void onDelete(ChangeEvent e, CMetadata object) {
		
	}

	public void onTemplateEvent(ChangeEvent e, CMetadata object) {
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		
	}

	public boolean isRunnable(CMetadata step) {
		// Every step is reported as runnable, and the argument is never inspected.
		return true;
	}
	
	public String getCopyXML() {
		// No copy template is supplied here, unlike SASExtract.
		return null;
	}
}
