/*
 * Registers an extract transformation plugin: it supplies display data from the resource bundle,
 * the XML that creates the step, and the XML templates used when the step is removed or copied.
 * The creation XML holds exactly one source and one target table and a Select whose work table has
 * the VIEW member type. Code generation is passed to Extract, and cleanMetadata removes the
 * order-by and group-by clauses of each Select in a step.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.Extract;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.GroupByClause;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformTableMetadataCleanUpInterface;
import com.ralnoro.wadmin.plugins.TransformViewInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

/**
 * Defines a facility for the transformation plugin model
 * This class identifies the location and type of properties
 * of a plugin for an SASExtract transformation
 * 
 */
public class SASExtract extends AbstractTransform implements ClassifierMapUtilityInterface, TransformViewInterface, TransformTableMetadataCleanUpInterface {
	
	private static WAdminResource bundle = WAdminResource.getBundle(SASExtract.class);
	
	/**
	 * Instance fields, so each plugin object reads its icon, tooltip, category and name from the
	 * bundle when it is constructed.
	 */
	ImageIcon m_icon = bundle.getImageIcon("SASExtract.ViewData.image");
	String m_tooltip = bundle.getString("SASExtract.ToolTip.txt");
	String m_category = bundle.getString("SASExtract.Category.txt");
	String m_name = bundle.getString("SASExtract.Name.txt");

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

	public String getCategory() {
		return m_category;
	}

	/**
	 * Get the XML used to create the transformation.
	 * 
	 * @return the creation XML
	 */
	public String getXML() {
    	// The Class property defaults to this class's name, and its SQLType is
    	// java.sql.Types.VARCHAR (12). Both association properties set Minimum and Maximum to 1,
    	// so the step takes exactly one input and one output. The Select gets a single WorkTable
    	// target whose MemberType is taken from getMemberTypeTargetDefault, giving "VIEW".
    	String object = 
    		"<TransformationStep Name=\"" + bundle.getString("SASExtract.TSName.txt") + "\" " +
    				"TransformRole=\"SASExtract\">" + 
            "<Properties>" +
               "<Property Name=\"Class\" " +
               "PropertyName=\"Class\" " +
               "DefaultValue=\"com.ralnoro.wadmin.visuals.SASExtract\">" +
                   "<OwningType><PropertyType Name=\"String\" " +
               "SQLType=\"" + java.sql.Types.VARCHAR + "\" /></OwningType>" +
               "</Property>" +
            "</Properties>" +
            "<UsingPrototype>" +
                "<Prototype Name=\"PFDTEMPLATE\" >" +
                    "<PrototypeProperties>" +
                        // Input template
                        "<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt") +
                            "\" MetadataType=\"INPUT\" Desc=\"" + bundle.getString("SASLoader.TemplateDesc.txt") +
                            "\" AssociationName=\"ClassifierSources\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" +
                        // Output template
                        "<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt") +
                            "\" MetadataType=\"OUTPUT\" Desc=\"" + bundle.getString("SASLoader.TemplateDesc.txt") +
                            "\" AssociationName=\"ClassifierTargets\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" +
                    "</PrototypeProperties>" +
                "</Prototype>" +
            "</UsingPrototype>" +
            "<Transformations>" +
            	"<Select Name=\"" + bundle.getString("SASExtract.Name.txt") + "\" IsActive=\"1\" >" +
            	 "<ClassifierTargets>" +
					"<WorkTable Name=\"" + bundle.getString("SASExtract.WorkTableName.txt") + "\"" +
					" MemberType=\"" + this.getMemberTypeTargetDefault() + "\" >" +
					"</WorkTable>" +
                 "</ClassifierTargets>" +
                "</Select>" +
            "</Transformations>" +
        "</TransformationStep>";

		return object;
	}

	/**
	 * Get the places in which a step may be dropped.
	 */
	public ArrayList getValidDropTargets() {
		// The capacity of 1 is only an initial size; the list grows to hold all three targets.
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
		return WsViewFactory.showPropertyView(metadataObject, "com.ralnoro.wadmin.visuals.SASExtractTransformationStepView", this.getClass().getClassLoader()).getFrame();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformTableMetadataCleanUpInterface#cleanMetadata(com.ralnoro.metadata.remote.TransformationStep)
	 */
	public void cleanMetadata(TransformationStep step) 
	throws MdException, RemoteException {
		// Every entry in the step's transformations is cast to ClassifierMap, and only Select maps
		// are cleaned. For each Select, only the first OrderByClause and the first GroupByClause
		// are removed from the step's object store. Each removal passes a template naming the
		// clause type.
		AssociationList stepTransformations = step.getTransformations(false);
		ClassifierMap map = null;		
		if (!stepTransformations.isEmpty()) {
			for (int t = 0; t < stepTransformations.size(); t++) {
				map = (ClassifierMap) stepTransformations.get(t);
				if (map instanceof Select) {
					AssociationList al = ((Select) map).getOrderByForSelects(false);
					if (!al.isEmpty()) {
						OrderByClause obc = (OrderByClause)al.get(0);
						// Skips the removal when the first list entry is null.
						if (obc != null)
							((MdObjectStore)step.getObjectStore()).removeObjectFromStore((CMetadata)obc, "<OrderByClause/>");
					}
					al = ((Select) map).getGroupByForSelects(false);
					if (!al.isEmpty()) {
						// Same rule as for the order-by clause: only the first group-by entry is
						// removed, and only when it is not null.
						GroupByClause gbc = (GroupByClause)al.get(0);
						if (gbc != null)
							((MdObjectStore)step.getObjectStore()).removeObjectFromStore((CMetadata)gbc, "<GroupByClause/>");
					}
				}
			}
		}
	}

	/**
	 * Get the full java classname of this transformation
	 * plugin
	 */
	public String getTransformClass() {
		// Matches the Class DefaultValue written by getXML, so both strings must change together.
		return "com.ralnoro.wadmin.visuals.SASExtract";
	}
	/**
	 * Return the allowed shape as a numeric value.
	 */
	public int getShape() {
		// Fixed shape code that is also used by SASComputeStep.
		return 3;
	}

	public void executeUtility(CodegenRequest m_oCGReq, ClassifierMap m_oCMap) 
	throws MdException, RemoteException {
		// Generation is passed unchanged to Extract, and its MdException and RemoteException reach
		// the caller.
		Extract.executeUtility(m_oCGReq, m_oCMap);
	}

	public String getDescription() {
		return bundle.getString("SASExtract.description.txt");
	}

	/**
	 * Template of the associations to clear when the step is removed: its prototype, sources,
	 * dependencies, properties, and the classifier map's feature maps, work table columns and row
	 * selector.
	 */
	public String getRemoveXML() {
    	String object = "<TransformationStep>" +
				"<Extensions/>" +
				"<UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype>" +
				"<SourceCode/>" +
				"<SuccessorDependencies/>" +
				"<PredecessorDependencies/>" +
				"<Properties/>" +
				"<PropertySets><PropertySet><Properties/></PropertySet></PropertySets>" +
				"<Transformations>" +
					"<ClassifierMap>" +
						"<FeatureMaps>" +
							"<FeatureMap><SourceCode/><SubstitutionVariables/></FeatureMap>"+
						"</FeatureMaps>" +
						"<ClassifierTargets><WorkTable><Columns><Column><SourceFeatureMaps/></Column></Columns></WorkTable></ClassifierTargets>" +
					"<SourceCode/><SubstitutionVariables/><AssociatedRowSelector/></ClassifierMap>" +
				"</Transformations>" +
			"</TransformationStep>";
    	return object;
    }
	
	public String getCopyXML() {
    	// Template of the associations to carry over when the step is copied, including source
    	// code text, property types and the classifier map's work table target.
    	String object = "<TransformationStep>" +
    							"<UsingPrototype><Prototype><PrototypeProperties><AssociationProperty/></PrototypeProperties></Prototype></UsingPrototype>" +
								"<Extensions><Extension/></Extensions>" +
								"<Notes/>" +
								"<Documents/>" +
								"<ComputeLocations/>" +
								"<PrimaryPropertyGroup><PropertyGroup><Properties><Property/></Properties></PropertyGroup></PrimaryPropertyGroup>" +
								"<SourceCode><TextStore/></SourceCode>" +
								"<Properties><Property><OwningType><PropertyType/></OwningType></Property></Properties>" +
								"<Transformations>" +
									"<ClassifierMap>" +
										"<ClassifierTargets><WorkTable/></ClassifierTargets>" +
									"</ClassifierMap>" +
								"</Transformations>" +
							"</TransformationStep>";
    	return object;
    }
	
	/* (non-Javadoc)
	 * @see com.ralnoro.wadmin.plugins.TransformViewInterface#getNumberOfTargetViewsSupported()
	 */
	public int getNumberOfTargetViewsSupported() {
		// The step supports one target view, which matches the single WorkTable target created in
		// getXML.
		return 1;
	}

	/**
	 * Return the default member type to used for the modeled target.
	 */
	public String getMemberTypeTargetDefault() {
		// Used by getXML as the MemberType of the work table target, so a step created by this
		// plugin targets a view.
		return "VIEW";
	}
	public String getViewPropertyName(){
		// Returns the same "VIEW" string as getMemberTypeTargetDefault.
		return "VIEW";
	}
}
