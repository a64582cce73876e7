/*
 * Describes an SPDS loader step for the process designer and supplies the XML used to create,
 * remove and copy it. Display text, icon and category come from a resource bundle when the
 * instance is built. getXML is the only creation template, and it tags both the step and its
 * classifier map with TRANSFORM_ROLE. onBeforeDelete later uses that same role to find the loader
 * maps aimed at tables being deleted, and it clears their row action properties. Code generation
 * is handed off whole to SPDSLoader.codegen.
 */
package com.ralnoro.wadmin.transforms.spdsloader;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.SPDSLoader;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.pfd.ProcessDetailEventListener;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformLimitTypeInterface;
import com.ralnoro.wadmin.plugins.TransformLoaderInterface;
import com.ralnoro.wadmin.plugins.TransformNoMakeWorkTableInterface;
import com.ralnoro.wadmin.plugins.TransformVersionInterface;
import com.ralnoro.wadmin.visuals.AbstractTransform;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;

//**************************************************************************************************
//**************************************************************************************************

public class SPDSTableLoader extends AbstractTransform
                             implements TransformLoaderInterface,
                                        ClassifierMapUtilityInterface,
                                        TransformLimitTypeInterface,
                                        ProcessDetailEventListener,
                                        TransformNoMakeWorkTableInterface,
                                        TransformVersionInterface
{
    /**
     * The bundle is static and shared, and the instance fields below read their text and image
     * keys from it each time an instance is built.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(SPDSTableLoader.class);

    private ImageIcon m_icon = bundle.getImageIcon("SPDSTableLoader.Insert.image");
    private String m_tooltip = bundle.getString("SPDSTableLoader.ToolTip.txt");
    private String m_category = bundle.getString("SPDSTableLoader.Category.txt");
    private String m_name = bundle.getString("SPDSTableLoader.Name.txt");
    /**
     * This role is written twice by getXML, once on the step and once on the classifier map, and
     * onBeforeDelete matches it exactly to recognise loader steps. If the value changes, steps
     * created with the old value are no longer cleaned up when their tables are deleted.
     */
    private static final String TRANSFORM_ROLE = "Loader:HIDE";

    /**
     * Transform XML used by the Remove Transform function.
     */
    private static final String m_removeXML = "<TransformationStep><Extensions/><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype><SuccessorDependencies/><PredecessorDependencies/><Notes/><Documents/><PropertySets><PropertySet><Properties/><SetProperties/></PropertySet></PropertySets><Properties/><SourceCode><TextStore/></SourceCode><Transformations><ClassifierMap><FeatureMaps><FeatureMap><SourceCode/><SubstitutionVariables/></FeatureMap></FeatureMaps><PropertySets><PropertySet><Properties/><SetProperties><Property><SpecTargetTransformations/></Property></SetProperties></PropertySet></PropertySets><Properties/><SourceCode/><SubstitutionVariables/><AssociatedRowSelector/></ClassifierMap></Transformations><TriggeredEvents><Event><PropertySets><PropertySet><SetProperties/><Properties/></PropertySet></PropertySets><Properties/></Event></TriggeredEvents></TransformationStep>";

    //**********************************************************************************************
    //**********************************************************************************************

    public String getName()
    {
        return m_name;
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public ArrayList getNames()
    {
        // Each call builds a new single-entry list, so callers may change it without affecting
        // this transform.
        ArrayList names = new ArrayList();
        names.add(m_name);
        return names;
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public Icon getIcon()
    {
        return m_icon;
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public String getToolTip()
    {
        return m_tooltip;
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public String getCategory()
    {
        return m_category;
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public String getXML()
    {

        // The prototype declares two associations, each with Minimum and Maximum of 1: an INPUT
        // association on ALL, and an OUTPUT association on PhysicalTable. The Class property
        // defaults to the inherited m_class. Its SQLType is the numeric value of Types.VARCHAR
        // written as text. The single classifier map is created active and carries the same role
        // as the step.
        String object = "<TransformationStep Name=\"" + bundle.getString("SPDSTableLoader.TSName.txt") + "\" TransformRole=\"" + TRANSFORM_ROLE + "\" >"
            + "<UsingPrototype>"
                + "<Prototype Name=\"PFDTEMPLATE\" >"
                    + "<PrototypeProperties>"
                        + "<AssociationProperty Name=\"" + bundle.getString("SPDSTableLoader.TemplateName.txt") + "\" MetadataType=\"INPUT\" Desc=\"" + bundle.getString("SPDSTableLoader.TemplateDesc.txt") + "\" AssociationName=\"ALL\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>"
                        + "<AssociationProperty Name=\"" + bundle.getString("SPDSTableLoader.TargetTemplateName.txt") + "\" MetadataType=\"OUTPUT\" Desc=\"" + bundle.getString("SPDSTableLoader.TargetTemplateDesc.txt") + "\" AssociationName=\"PhysicalTable\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>"
                    + "</PrototypeProperties>"
                + "</Prototype>"
            + "</UsingPrototype>"
            + "<Properties>"
                + "<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"" + m_class + "\">"
                    + "<OwningType>"
                        + "<PropertyType Name=\"String\" SQLType=\""+Types.VARCHAR+"\" />"
                    + "</OwningType>"
                + "</Property>"
            + "</Properties>"
            + "<Transformations>"
                + "<ClassifierMap Name=\"" + bundle.getString("SPDSTableLoader.CMName.txt") + "\" IsActive=\"1\" TransformRole=\"" + TRANSFORM_ROLE + "\" >"
                + "</ClassifierMap>"
            + "</Transformations>"
        + "</TransformationStep>";
        return object;
    } //getXML

    //**********************************************************************************************
    //**********************************************************************************************

    public ArrayList getValidDropTargets()
    {
        // Three kinds of drop target are accepted: a node, a template with outputs only, and a
        // link. The list grows past its initial capacity of 1.
        ArrayList al = new ArrayList(1);
        al.add(TransformInterface.NODE);
        al.add(TransformInterface.TEMPLATE_OUTPUT_ONLY);
        al.add(TransformInterface.LINK);
        return al;
    } //getValidDropTargets

    //**********************************************************************************************
    //**********************************************************************************************

    public String getDescription()
    {
        return bundle.getString("SPDSTableLoader.description.txt");
    } //getDescription

    //**********************************************************************************************
    //**********************************************************************************************

    public JInternalFrame displayProperties(CMetadata metadataObject)
    {
        // The view class name is m_class with "TransformationStepView" appended; for example, a
        // class value of "X" gives "XTransformationStepView". It is resolved through this class's
        // own class loader, so the view must be reachable from it.
        return WsViewFactory.showPropertyView(metadataObject, m_class + "TransformationStepView", getClass().getClassLoader()).getFrame();
    } //displayProperties

    //**********************************************************************************************
    //**********************************************************************************************

    public void executeUtility (CodegenRequest cgReq, ClassifierMap iMeta)
                                throws    MdException,
                                    RemoteException
    {
        // Generation is delegated entirely, and any MdException or RemoteException from the loader
        // reaches the caller unchanged.
        SPDSLoader.codegen(cgReq, iMeta);
    }

    //**********************************************************************************************
    //**********************************************************************************************

    public String getRemoveXML ()
    {
        return m_removeXML;
    } //getRemoveXML

    //**********************************************************************************************
    //**********************************************************************************************

    public String getCopyXML ()
    {
        // This is a structure-only skeleton for copying. It differs from the remove skeleton, for
        // example by listing ComputeLocations, PrimaryPropertyGroup and ClassifierTargets.
        String object = "<TransformationStep><UsingPrototype><Prototype><PrototypeProperties><AssociationProperty/></PrototypeProperties></Prototype></UsingPrototype><Extensions><Extension/></Extensions><Notes/><Documents/><ComputeLocations/><PrimaryPropertyGroup><PropertyGroup><Properties><Property/></Properties></PropertyGroup></PrimaryPropertyGroup><SourceCode><TextStore/></SourceCode><Properties><Property><OwningType><PropertyType/></OwningType></Property></Properties><Transformations><ClassifierMap><ClassifierTargets/></ClassifierMap></Transformations></TransformationStep>";
        return object;
    } //getCopyXML

    //**********************************************************************************************
    //**********************************************************************************************

    public void stateChanged(ChangeEvent e)
    {
        // don't care about state changes
    } //stateChanged

    //**********************************************************************************************
    //**********************************************************************************************

    /**
     * Clears the MatchColumns and ModifyIndex row action properties of the
     * loader classifier maps that target a table about to be deleted.
     */
    public void onBeforeDelete(ChangeEvent e)
    {
        // The event source must be a List of the objects about to be deleted; any other source
        // type fails this cast with a ClassCastException.
        List lObjects = (List)e.getSource();

        for (int iObject = 0; iObject < lObjects.size(); iObject++)
        {
            Object object = lObjects.get(iObject);

            // Only DataTable entries can be targets of loader maps, so every other deleted object
            // is skipped.
            if (object instanceof DataTable)
            {
                DataTable table = (DataTable) object;

                // The try sits inside the loop, so a metadata or remote failure on one table is
                // reported and the loop moves on to the next table.
                try
                {
                    List targetCMs = table.getTargetClassifierMaps(false);

                    for (int i = 0; i < targetCMs.size(); i++)
                    {
                        ClassifierMap cm = (ClassifierMap) targetCMs.get(i);

                        List steps = cm.getSteps(false);

                        // Maps without steps cannot be loader maps and are skipped. Only the first
                        // step is checked for the loader role.
                        if (steps.isEmpty() == false)
                        {
                            if((steps.get(0) instanceof TransformationStep) && (((TransformationStep)steps.get(0)).getTransformRole().equals(TRANSFORM_ROLE)))
                            {
                                // Row action settings live in the "RowActions" property group of
                                // the classifier map itself.
                                PropertyHandler m_phlRowActions = new PropertyHandler(cm, "RowActions", true);

                                // Each property is reset only if the map already has it.
                                // MatchColumns becomes an empty list of objects and ModifyIndex
                                // becomes a null object, both written through the map's own object
                                // store.
                                if (m_phlRowActions.getSpecificProperty("MatchColumns") != null)
                                {
                                    m_phlRowActions.setPropertyMetadataObjects((MdObjectStore)cm.getObjectStore(), "MatchColumns", new ArrayList());
                                }

                                if (m_phlRowActions.getSpecificProperty("ModifyIndex") != null)
                                {
                                    m_phlRowActions.setPropertyMetadataObject((MdObjectStore)cm.getObjectStore(), "ModifyIndex", null);
                                }

                            }
                        }

                    }
                    
                }
                catch (MdException exc)
                {
                    // The user sees a metadata error message tagged with the "Accessing" action,
                    // and deletion processing continues.
                    MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
                }
                catch (RemoteException re)
                {
                    // Remote failures go to the workspace's central handler instead of the message
                    // dialog.
                    Workspace.handleRemoteException(re);
                }
            }
            // Ignore everything else.
        }

    }

    /**
     * The version is a fixed value of 2.
     */
    public int getVersionNumber()
    {
        return 2;
    }

}
