/*
 * Plugs a splitter step into the workspace: one input table feeds two or more output work tables.
 * getXML creates a TransformationStep holding two ClassifierMaps, each targeting its own
 * WorkTable, and executeUtility hands each ClassifierMap to Splitter for code generation. onDelete
 * walks the deleted objects and, for every splitter map that has lost its sources, calls
 * cleanupMap. cleanupMap gathers the map's dependent objects into one list and removes them from
 * the object store in a single call. makeWorkTable fills in a WorkTable for any map that has no
 * target yet. The m_step, m_map and m_wrkTable fields are scratch state that both event handlers
 * overwrite.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodeGenUtil;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.PhysicalTableCG;
import com.ralnoro.codegen.Splitter;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.RowSelector;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Variable;
import com.ralnoro.metadata.remote.WorkTable;
import com.ralnoro.wadmin.pfd.ProcessEventListener;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformNoOutputTemplateCleanupInterface;
import com.ralnoro.wadmin.plugins.TransformWorkTableStartUpInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.TransformUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;

public class SASSplitter extends AbstractTransform implements TransformInterface, 
ClassifierMapUtilityInterface, TransformNoOutputTemplateCleanupInterface, ProcessEventListener, TransformWorkTableStartUpInterface
{
	private static WAdminResource bundle  = WAdminResource.getBundle(SASSplitter.class);
	ImageIcon m_icon;
	String m_tooltip;
	String m_category;
	String m_name;
	String CHILD_TEMPLATE = "<WorkTable><Columns/><TargetClassifierMaps><ClassifierMap><FeatureMaps/></ClassifierMap></TargetClassifierMaps></WorkTable>";
	/**
	 * m_step, m_map and m_wrkTable are reassigned during onAdd and onDelete and keep the last
	 * step, map and table visited after the handler returns.
	 */
	AssociationList m_al;
	ClassifierMap m_map;
	DataTable m_wrkTable;
	TransformationStep m_step;

	public SASSplitter()
	{
		m_icon = bundle.getImageIcon("SASSplitter.StepOut.image");
		m_tooltip = bundle.getString("SASSplitter.ToolTip.txt");
		m_category = bundle.getString("SASSplitter.Category.txt");
		m_name = bundle.getString("SASSplitter.Name.txt");		
	}
		
	public String getName()
	{
		return m_name;
	}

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
		// The input association property allows exactly one ClassifierSources link. The output
		// association property appears twice, each with Minimum=2 and no Maximum. The two
		// ClassifierMaps each target a WorkTable with MemberType DATA, and their names come from
		// the SASSplitter bundle keys.
		String object =
			"<TransformationStep Name=\"" + bundle.getString("SASSplitter.TSName.txt") + 
				"\" TransformRole=\"SASSplitter\" IsActive=\"1\">" +
			"<Properties>" +
			"<Property Name=\"Class\" PropertyName=\"Class\" " + 
					"DefaultValue=\"com.ralnoro.wadmin.visuals.SASSplitter\">" +
			"<OwningType>" + 
			"<PropertyType Name=\"String\" SQLType=\"" + Types.VARCHAR + "\" />" +
			"</OwningType>" +
			"</Property>" + 
			"</Properties>" +		
			"<UsingPrototype>" +
			"<Prototype Name=\"PFDTEMPLATE\" >" +
			"<PrototypeProperties>" +
			"<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt")   + 
			"\" MetadataType=\"INPUT\" Desc=\""+ bundle.getString("SASLoader.TemplateDesc.txt") + 
			"\" AssociationName=\"ClassifierSources\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" +
			"<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt")  + 
			"\" MetadataType=\"OUTPUT\" Desc=\"" + bundle.getString("SASLoader.TemplateDesc.txt") + 
			"\" AssociationName=\"ClassifierTargets\" Minimum=\"2\" IsVisible=\"1\"/>" +
			"<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt")  + 
			"\" MetadataType=\"OUTPUT\" Desc=\"" + bundle.getString("SASLoader.TemplateDesc.txt") + 
			"\" AssociationName=\"ClassifierTargets\" Minimum=\"2\" IsVisible=\"1\"/>" +
			"</PrototypeProperties>" +
			"</Prototype>" +
			"</UsingPrototype>" +
			"<Transformations>" +
			"<ClassifierMap Name=\"" + bundle.getString("SASSplitter.CMName1.txt") + 
					"\" IsActive=\"1\" >" +
			"<ClassifierTargets>" +
			"<WorkTable Name=\"" + bundle.getString("SASSplitter.WorkTableName1.txt") + 
					"\" MemberType=\"" + "DATA" + "\" >" +
			"</WorkTable>" +
			"</ClassifierTargets>" +
			"</ClassifierMap>" +
			"<ClassifierMap Name=\"" + bundle.getString("SASSplitter.CMName2.txt") + 
					"\" IsActive=\"1\" >" +
			"<ClassifierTargets>" +
			"<WorkTable Name=\"" + bundle.getString("SASSplitter.WorkTableName2.txt") + 
			"\" MemberType=\"" + "DATA" + "\" >" +
			"</WorkTable>" +
			"</ClassifierTargets>" +
			"</ClassifierMap>" +
			"</Transformations>" +
			"</TransformationStep>";	
		return object;
	}
	
	public ArrayList getValidDropTargets()
	{
		// The capacity of 1 is only an initial size; three targets are added.
		ArrayList al = new ArrayList(1); 		
 		al.add(TransformInterface.LINK);
 		al.add(TransformInterface.CANVAS);
		al.add(TransformInterface.TEMPLATE);
		return al;
	}

	public JInternalFrame displayProperties(CMetadata metadataObject)
	{
		// The property view lives in the transforms.splitter package and is loaded through this
		// plugin's class loader.
		return WsViewFactory.showPropertyView(metadataObject, "com.ralnoro.wadmin.transforms.splitter.SASSplitterTransformationStepView", getClass().getClassLoader()).getFrame();
	}
	
	public String getTransformClass()
	{
		// A literal that matches the Class DefaultValue written by getXML.
		return "com.ralnoro.wadmin.visuals.SASSplitter";
	}

	public void executeUtility(CodegenRequest m_oCGReq, ClassifierMap m_oCMap) throws MdException, RemoteException
	{
		// Receives one ClassifierMap at a time, not the whole step.
		Splitter.executeUtility(m_oCGReq, m_oCMap);
	}
	
	public String getDescription()
	{
		return bundle.getString("SASSplitter.description.txt");
	}
	
    public void onAdd(ChangeEvent e){
        try
        {
            Object newValue = e.getSource();
            if(newValue instanceof ArrayList)
            {
                ArrayList objects = (ArrayList)e.getSource();
                Iterator iter = objects.iterator();
                do
                {
                    if(!iter.hasNext())
                        break;
                    CMetadata metaobject = (CMetadata)iter.next();
                    // stop at the first object that is not a splitter step
                    if(!(metaobject instanceof TransformationStep))
                        break;
                    m_step = (TransformationStep)metaobject;
                    // The role match is a substring test, so any role containing "SASSplitter"
                    // counts as a splitter.
                    if(m_step.getTransformRole().indexOf("SASSplitter") == -1)
                        break;
                    AssociationList cMaps = m_step.getTransformations(false);
                    int numTransforms = cMaps.size();
                    for(int i = 0; i < numTransforms; i++)
                    {
                        m_map = (ClassifierMap)cMaps.elementAt(i);
                        // Only the first classifier target of each map is read, and it is cast to
                        // DataTable.
                        m_wrkTable = (DataTable)m_map.getClassifierTargets(false).elementAt(0);
                        if(m_wrkTable.getSourceClassifierMaps(false).size() == 0){}
                    }
                } while(true);
            }
        }
        // (the repository stand-in reads these without repository errors: nothing to catch)
        catch(RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
    }

	/**
	 * Only an ArrayList event source is processed. Unlike onAdd, a non-splitter item is skipped
	 * with continue, and the rest of the list is still examined.
	 */
	public void onDelete(ChangeEvent e, CMetadata object)
	{
		try
		{
			Object newValue = e.getSource();
			if(newValue instanceof ArrayList)
			{
				ArrayList objects = (ArrayList)e.getSource();
				Iterator iter = objects.iterator();
				while(iter.hasNext()) 
				{					
					  CMetadata metaobject = (CMetadata)iter.next();
					  if(metaobject instanceof TransformationStep) 
					  {
						  m_step = (TransformationStep)metaobject;
					      if (m_step.getTransformRole().indexOf("SASSplitter") == -1)
					      {
					    	  continue;
					      }
					      // getTransformations(false) is called again on every pass, both in the
					      // loop test and in the body.
					      for (int i = 0; i < m_step.getTransformations(false).size(); i++)
					      {
					    	  m_map = (ClassifierMap)m_step.getTransformations(false).elementAt(i);
					    	  m_wrkTable = (DataTable)m_map.getClassifierTargets(false).elementAt(0);
					    	  // branchRefreshed stops a map from being cleaned twice. Example: a
					    	  // WorkTable target with 0 source maps, on a map with 0 sources, is
					    	  // cleaned in the first branch, and the second test is skipped.
					    	  boolean branchRefreshed = false;
					    	  if (m_wrkTable instanceof WorkTable)
					    	  {
						    	  if (m_wrkTable.getSourceClassifierMaps(false).size() == 0)
						    	  {
						    		  cleanupMap(m_step, m_map, m_wrkTable);	
						    		  branchRefreshed = true;									    		  
						    	  }
					    	  }
					    	  // This also covers non-WorkTable targets such as physical tables,
					    	  // whose map is cleaned once it has no sources.
					    	  if (!branchRefreshed && m_map.getClassifierSources().size() == 0)
					    	  {
					    		  cleanupMap(m_step, m_map, m_wrkTable);
					    	  }
					      }

					  }
				}
			}		
		}		
		// (the repository stand-in reads these without repository errors: nothing to catch)
		catch (RemoteException re)
		{
			com.ralnoro.workspace.Workspace.handleRemoteException(re);
		}
	}
	
	/**
	 * Collects a map's row selector, substitution variables, feature maps and, for non-physical
	 * tables, columns with their feature maps, then removes them all with one
	 * removeObjectsFromStore call. A FeatureMap reached both from the map and from a column is
	 * added to deleteList once per path.
	 */
	public static void cleanupMap (TransformationStep step, ClassifierMap map, DataTable table)
	{
	    ArrayList deleteList = new ArrayList();
	    Variable var;
	    FeatureMap fm, fmToBeDeleted;
	    AssociationList al,alText;
	    RowSelector rowsel;
	    Column col;
		try
		{
			al = map.getAssociatedRowSelectors(false);
			// Only the first associated row selector is queued, even if several exist.
			if (al.size() > 0)
			{
				rowsel = (RowSelector)al.elementAt(0);
				deleteList.add(rowsel);
			}
			al = map.getSubstitutionVariables();
			for (int j  = 0; j < al.size(); j++)
			{
				var = (Variable)al.elementAt(j);
				deleteList.add(var);
			}					
			al = map.getFeatureMaps ();
			for (int j  = 0; j < al.size(); j++)
			{
				fm = (FeatureMap) al.elementAt(j);
				deleteList.add(fm);
			}					
			// The type name is compared case-insensitively. A PhysicalTable keeps its columns and
			// the feature maps attached to them.
			if (!table.getCMetadataType().equalsIgnoreCase("PhysicalTable"))
			{
				al = table.getColumns ();
				for (int j  = 0; j < al.size(); j++)
				{
					col = (Column)al.elementAt(j);
					deleteList.add(col);
					if (!col.getSourceFeatureMaps(false).isEmpty()){
						for(int mm=0; mm< col.getSourceFeatureMaps(false).size(); mm++){
						// Each source feature map is queued along with its substitution variables,
						// its first source-code entry and all of its properties.
						fmToBeDeleted = (FeatureMap)col.getSourceFeatureMaps(false).get(mm);
						deleteList.add(fmToBeDeleted);
						for(int m =0; m<fmToBeDeleted.getSubstitutionVariables().size(); m++){
							deleteList.add(fmToBeDeleted.getSubstitutionVariables().elementAt(m));
						}
						// Text
						alText = fmToBeDeleted.getSourceCodes();
						if(alText.size() >0) deleteList.add(alText.get(0));
						alText = fmToBeDeleted.getProperties();
						if(alText.size()>0){
							for(int gg =0; gg<alText.size(); gg++){
								deleteList.add(alText.get(gg));
							}
						}
						}						
					} //Source	
					if (!col.getTargetFeatureMaps(false).isEmpty()){
						for(int mm=0; mm< col.getTargetFeatureMaps(false).size(); mm++){
						// Target feature maps get the same treatment as source feature maps: the
						// map, its variables, its first source code and all properties are queued.
						fmToBeDeleted = (FeatureMap)col.getTargetFeatureMaps(false).get(mm);
						deleteList.add(fmToBeDeleted);
						for(int m =0; m<fmToBeDeleted.getSubstitutionVariables().size(); m++){
							deleteList.add(fmToBeDeleted.getSubstitutionVariables().elementAt(m));
						}
						// Text
						alText = fmToBeDeleted.getSourceCodes();
						if(alText.size() >0) deleteList.add(alText.get(0));
						alText = fmToBeDeleted.getProperties();
						if(alText.size()>0){
							for(int gg =0; gg<alText.size(); gg++){
								deleteList.add(alText.get(gg));
							}
						}
						}						
					} //Target	
				} //Column Loop					
			} // Not a Physical Table
			// The store call is skipped when nothing was collected; the step's object store is
			// cast to MdObjectStore.
			if (deleteList.size() > 0)
			{
				((MdObjectStore)step.getObjectStore()).removeObjectsFromStore(deleteList);
			}
		}		
		// (the repository stand-in reads these without repository errors: nothing to catch)
		catch (RemoteException re)
		{
			com.ralnoro.workspace.Workspace.handleRemoteException(re);
		}
	}

	public void onTemplateEvent(ChangeEvent e, CMetadata object)
	{
	}
	/**
	 * Returns null when the step has no transformations, and also when every map already has a
	 * target. Otherwise it returns the WorkTable created for the last map that lacked a target.
	 * Each new table takes the step's name and is added as that map's classifier target.
	 */
	public WorkTable makeWorkTable(TransformationStep step) throws MdException, RemoteException
	{
		AssociationList stepTransformations = step.getTransformations(false);
		ClassifierMap map = null;
		WorkTable newWT  = null;
		if (stepTransformations.isEmpty())
		{
			return newWT;
		}
		PhysicalTableCG pTableCG;
		for(int t = 0; t < stepTransformations.size(); t++)
		{
			map = (ClassifierMap)stepTransformations.get(t);
			if(map.getClassifierTargets(false).isEmpty())			
			{

				newWT = (WorkTable)Workspace.getMdFactory().createComplexMetadataObject((MdObjectStore)step.getObjectStore(), null, step.getName(), "WorkTable", step.getRepositoryID());
				map.getClassifierTargets(false).add(newWT);
				pTableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(newWT);
				// The member type is asked of the table's code-generation class, using the map the
				// table was just attached to.
				newWT.setMemberType(pTableCG.getMemberType(map));
				int offset = 0;
				String tableName = newWT.getSASTableName();
				// A null or whitespace-only SAS table name is replaced with a generated one.
				if (tableName == null || tableName.trim().compareTo("") == 0)
				{
					newWT.setSASTableName(TransformUtil.createWorkTableName(offset));
					offset++;
				}
			}
		}	 		 
		return newWT;
	}	
	public void stateChanged(ChangeEvent e)
	{						
	}

	public String getRemoveXML()
	{
		// Reaches further than the copy template: feature maps with their variables, columns with
		// their source feature maps, and the row selector under each ClassifierMap.
		String object = "<TransformationStep><Extensions/><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype><SourceCode/><SuccessorDependencies/><PredecessorDependencies/><Properties/><PropertySets><PropertySet><Properties/></PropertySet></PropertySets><Transformations><ClassifierMap><FeatureMaps><FeatureMap><SubstitutionVariables/></FeatureMap></FeatureMaps><ClassifierTargets><WorkTable><Columns><Column><SourceFeatureMaps/></Column></Columns></WorkTable></ClassifierTargets><SubstitutionVariables/><AssociatedRowSelector/></ClassifierMap></Transformations></TransformationStep>";
		return object;
	}

	public String getCopyXML()
	{
		// Unlike the remove template, this one includes notes, documents, compute locations, the
		// property group and source-code text, and it stops at each map's WorkTable target.
		String object = "<TransformationStep><UsingPrototype><Prototype><PrototypeProperties><AssociationProperty/></PrototypeProperties></Prototype></UsingPrototype><Notes/><Documents/><ComputeLocations/><PrimaryPropertyGroup><PropertyGroup><Properties><Property/></Properties></PropertyGroup></PrimaryPropertyGroup><SourceCode><TextStore/></SourceCode><Properties><Property><OwningType><PropertyType/></OwningType></Property></Properties><Transformations><ClassifierMap><ClassifierTargets><WorkTable/></ClassifierTargets></ClassifierMap></Transformations></TransformationStep>";
		return object;
	}
		
}
