/*
 * Registers a lookup transformation as a workspace plugin: its display name, icon, tooltip,
 * category and description come from a resource bundle, and it produces the XML template that a
 * new transformation step is built from. The template declares one source input port, a long run
 * of lookup input ports, three output ports of which only the first is visible, a single active
 * classifier map with a work-table target, and a Class property that names this plugin. Fixed XML
 * skeletons for removal and copying are returned unchanged on every call. The listener, command
 * and work-table creation hooks do nothing, return true or return null.
 */
package com.ralnoro.wadmin.transforms.lookup;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.WorkTable;
import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.wadmin.pfd.ProcessEventListener;
import com.ralnoro.wadmin.plugins.StopAutomaticMappingInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformOrderMattersInterface;
import com.ralnoro.wadmin.plugins.TransformViewInterface;
import com.ralnoro.wadmin.plugins.TransformWorkTableInterface;
import com.ralnoro.wadmin.plugins.TransformWorkTableStartUpInterface;
import com.ralnoro.wadmin.visuals.AbstractTransform;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;

/**
 * Implements many plugin interfaces at once, so a single instance answers catalogue queries (name,
 * icon, category), template queries (getXML, getRemoveXML, getCopyXML), view queries and process
 * events. Instance state is only the five display values captured in the constructor; everything
 * else is either static or rebuilt on each call.
 */
public class Lookup extends AbstractTransform implements
        StopAutomaticMappingInterface, TransformInterface,
        ClassifierMapUtilityInterface, ProcessEventListener,
        TransformOrderMattersInterface, TransformViewInterface, TransformWorkTableInterface, TransformWorkTableStartUpInterface {
    /**
     * Shared by every instance and by getXML, which reads template labels from it on each call
     * rather than caching them, so all instances draw on the same bundle.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(Lookup.class);
    /**
     * Set once in the constructor from the bundle and never reassigned, so getIcon keeps returning
     * the icon loaded at construction.
     */
    private Icon m_icon;
    /**
     * Captured once at construction; a later change to the bundle's tooltip text is not seen by an
     * existing instance.
     */
    private String m_tooltip;
    /**
     * Category label used to group this plugin; fixed after construction like the other display
     * fields.
     */
    private String m_category;
    /**
     * Display name read once in the constructor and returned as is by getName.
     */
    private String m_name;
    /**
     * Description text read once at construction; getDescription returns this field and nothing
     * else.
     */
    private String m_desc;
    /**
     * Skeleton made only of element names with no attributes, covering the prototype,
     * dependencies, extensions, notes, documents, property groups, source code, the classifier map
     * with its work-table columns and feature maps, triggered events and physical-table targets.
     * getRemoveXML returns this exact string, so any edit here changes every caller's result at
     * once.
     */
    private static final String m_sRemoveXML = "<TransformationStep><UsingPrototype><Prototype><PrototypeProperties><AssociationProperty/></PrototypeProperties></Prototype></UsingPrototype><SuccessorDependencies/><PredecessorDependencies/><Extensions><Extension/></Extensions><Notes/><Documents/><PrimaryPropertyGroup><PropertyGroup><Properties><Property/></Properties></PropertyGroup></PrimaryPropertyGroup><SourceCode><TextStore/></SourceCode><Properties/><Transformations><ClassifierMap><FeatureMaps/><ClassifierTargets><WorkTable><Columns><Column><SourceFeatureMaps/></Column></Columns></WorkTable></ClassifierTargets>" +
            "<TriggeredEvents><Event><PropertySets><PropertySet><SetProperties><Property><TargetTransformations><FeatureMap><SubstitutionVariables/><SourceCode/><TransformationSources/></FeatureMap></TargetTransformations></Property></SetProperties></PropertySet></PropertySets><SourceTransformations><FeatureMap><SubstitutionVariables/><SourceCode/></FeatureMap><Transformation><SubstitutionVariables/><SourceCode/></Transformation></SourceTransformations></Event></TriggeredEvents><TransformationTargets><PhysicalTable><PropertySet/></PhysicalTable></TransformationTargets></ClassifierMap><TriggeredEvents/></Transformations></TransformationStep>";
    /**
     * Smaller attribute-free skeleton covering the prototype, source code, dependencies,
     * properties, property sets and a classifier map whose only target is a work table. getCopyXML
     * returns it unchanged.
     */
    private final static String m_sCopyXML = "<TransformationStep><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype><SourceCode/><SuccessorDependencies/><PredecessorDependencies/><Properties/><PropertySets><PropertySet><Properties/><SetProperties/></PropertySet></PropertySets><Transformations><ClassifierMap><ClassifierTargets><WorkTable/></ClassifierTargets></ClassifierMap></Transformations></TransformationStep>";

    /**
     * Written into the TransformRole attribute twice in getXML, once on the TransformationStep
     * element and once on its ClassifierMap, so both always carry the same role value.
     */
    private static final String ROLE = "LOOKUP";

    /**
     * Five bundle lookups fill the display fields; the keys all share the "Lookup." prefix, and an
     * icon is fetched through getImageIcon rather than getString.
     */
    public Lookup() {
        m_name = bundle.getString("Lookup.Name.txt");
        m_desc = bundle.getString("Lookup.Desc.txt");
        m_tooltip = bundle.getString("Lookup.ToolTip.txt");
        m_category = bundle.getString("Lookup.Category.txt");
        m_icon = bundle.getImageIcon("Lookup.Icon.image");
    }

    /**
     * Initialization hook left empty; the plugin needs no setup beyond what the constructor
     * already loads.
     */
    public void initPlugin() {
    }


    /**
     * Nothing to release: the instance holds only strings and an icon, and the bundle is static
     * and shared.
     */
    public void dispose() {
    }

    /**
     * Returns the name cached at construction rather than asking the bundle again.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the icon loaded at construction; it is whatever getImageIcon handed back for the
     * icon key.
     */
    public Icon getIcon() {
        return m_icon;
    }

    /**
     * Returns the tooltip captured at construction.
     */
    public String getToolTip() {
        return m_tooltip;
    }

    /**
     * Returns the category captured at construction.
     */
    public String getCategory() {
        return m_category;
    }

    /**
     * Builds the step template as a new string on every call, re-reading five bundle labels each
     * time, so bundle text changes do show up here even though the cached display fields do not.
     * Bundle values are inserted verbatim between double quotes in attribute positions.
     */
    public String getXML() {
        String sSourceName = bundle.getString("Lookup.SourceTemplateName.txt");
        String sLookupName = bundle.getString("Lookup.LookupTemplateName.txt");
        String sTargetName = bundle.getString("Lookup.TargetTemplateName.txt");
        String sDesc = bundle.getString("Lookup.TemplateDesc.txt");
        // Kept as a string because it is only ever concatenated into Maximum attributes; it sets
        // the per-port upper bound for the source port and every lookup port.
        String sMaxSources = "100";
        // Element order inside PrototypeProperties is source port first (named by sSourceName),
        // then the lookup ports that all share sLookupName, then three OUTPUT ports on
        // ClassifierTargets whose Maximum is 3 and Minimum is 1, with IsVisible 1 on the first and
        // 0 on the other two. The classifier map is marked active and holds one work table whose
        // MemberType comes from getMemberTypeTargetDefault, which returns "DATA" unless
        // overridden. The trailing Class property defaults to this class's fully qualified name,
        // and its SQLType is the java.sql.Types.VARCHAR int written in decimal.
        return "<TransformationStep Name=\""+ bundle.getString("Lookup.TSName.txt") +"\" TransformRole=\""+ROLE+"\">" +
                "<UsingPrototype>" +
                "<Prototype Name=\"PFDTEMPLATE\" >" +
                "<PrototypeProperties>" +
                "<AssociationProperty Name=\""+sSourceName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +

                // One port per lookup input after the source; every input port allows at most
                // sMaxSources and at least 2 inputs.
                "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sLookupName+"\" MetadataType=\"INPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierSources\" Maximum=\"" + sMaxSources + "\" Minimum=\"2\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sTargetName+"\" MetadataType=\"OUTPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierTargets\" Maximum=\"3\" Minimum=\"1\" IsVisible=\"1\" />" +
                    "<AssociationProperty Name=\""+sTargetName+"\" MetadataType=\"OUTPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierTargets\" Maximum=\"3\" Minimum=\"1\" IsVisible=\"0\" />" +
                    "<AssociationProperty Name=\""+sTargetName+"\" MetadataType=\"OUTPUT\" Desc=\""+sDesc+"\" AssociationName=\"ClassifierTargets\" Maximum=\"3\" Minimum=\"1\" IsVisible=\"0\" />" +
                "</PrototypeProperties>" +
                "</Prototype>" +
                "</UsingPrototype>" +
                "<Transformations>" +
                "<ClassifierMap Name=\"" + bundle.getString("Lookup.ClassifierMap.Name.txt") + "\" TransformRole=\"" + ROLE + "\" IsActive=\"1\" >" +
                "<ClassifierTargets>"+
                "<WorkTable Name=\""+bundle.getString("Lookup.WorkTableName.txt")+"\" MemberType=\""+getMemberTypeTargetDefault()+"\" />"+
                "</ClassifierTargets>"+
                "</ClassifierMap>"+
                "</Transformations>" +
                "<Properties>"+
                "<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"com.ralnoro.wadmin.transforms.lookup.Lookup\">"+
                "<OwningType>"+
                "<PropertyType Name=\"String\" SQLType=\""+Types.VARCHAR+"\" />"+
                "</OwningType>"+
                "</Property>"+
                "</Properties>"+
                "</TransformationStep>";
    }

    /**
     * Returns the shared static skeleton; no per-instance or per-step data is mixed in.
     */
    public String getRemoveXML() {
        return m_sRemoveXML;
    }

    /**
     * Returns the shared static copy skeleton without alteration.
     */
    public String getCopyXML() {
        return m_sCopyXML;
    }

    /**
     * A new list is built on every call, so a caller may modify the returned list without
     * affecting later calls. It holds exactly two entries, CANVAS and TEMPLATE; the capacity of 3
     * is only a sizing hint.
     */
    public ArrayList getValidDropTargets() {
        ArrayList al = new ArrayList(3);
        al.add(TransformInterface.CANVAS);
        al.add(TransformInterface.TEMPLATE);
        return al;
    }

    /**
     * The view class is named by a string and resolved through this plugin's own class loader, so
     * it must be reachable from that loader. The returned view is unwrapped with getFrame, so the
     * caller receives the frame rather than the view object.
     */
    public JInternalFrame displayProperties(final CMetadata metadataObject) {
        // get or create the view if it exists and show it.
        return WsViewFactory.showPropertyView
                (metadataObject, "com.ralnoro.wadmin.transforms.lookup.LookupTransformationStepView", getClass().getClassLoader()).getFrame();
    }

    /**
     * Uses the runtime class, so a subclass reports its own name here, while the Class property
     * default in getXML stays the literal Lookup class name.
     */
    public String getTransformClass() {
        return this.getClass().getName();
    }

    /**
     * Returns null rather than menu XML, so a caller has no popup definition to build from this
     * plugin.
     */
    public String getXMLPopupMenu() {
        return null;
    }


    /**
     * Every command event is ignored; nothing in the event is read.
     */
    public void processCommand(XMLCommandEvent e) {
    }

    /**
     * Returns the description cached at construction.
     */
    public String getDescription() {
        return m_desc;
    }

    /**
     * The step argument is not examined, so every step is reported runnable whatever its contents.
     */
    public boolean isRunnable(CMetadata step) {
        return true;
    }

    /**
     * Empty body: neither the request nor the classifier map is used, and neither declared
     * exception is thrown from here.
     */
    public void executeUtility(CodegenRequest cgReq, ClassifierMap iMeta) throws MdException, RemoteException {
    }


    /**
     * ProcessEventListener
     */
    public boolean onBeforeDrop(MdObjectStore store) {
        // Accepts every drop without inspecting the store.
        return true;
    }

    /**
     * ProcessEventListener
     */
    public boolean onAfterDrop(MdObjectStore store) {
        // Reports success after every drop; the store is not read or changed.
        return true;
    }

    /**
     * Change events are ignored.
     */
    public void stateChanged(ChangeEvent e) {
    }


    /**
     * Nothing happens when an object is added.
     */
    public void onAdd(ChangeEvent e) {
    }

    /**
     * Deletion is ignored; neither the event nor the deleted object is looked at.
     */
    public void onDelete(ChangeEvent e, CMetadata object) {
    }

    /**
     * 是否要全部重建worktable；这里总是返回true
     */
    public boolean recreateWorkTable(DataTable mdTable, TransformationStep mdTS) {
        // Neither mdTable nor mdTS is consulted, so the answer does not depend on which table or
        // step is passed in.
        return true;
    }

    /**
     * 不创建worktable，总是返回null
     */
    public WorkTable makeWorkTable(TransformationStep step) throws MdException, RemoteException {
        // The step is not read, and the declared MdException and RemoteException are never raised
        // by this body.
        return null;
    }

    /**
     * 不创建target worktable，总是返回null
     */
    public WorkTable makeWorkTable(DataTable table, ClassifierMap map) {
        // Both arguments are ignored; unlike the step overload, this one declares no checked
        // exceptions.
        return null;
    }

    /**
     * 这个Transformation需要支持的view数目
     */
    public int getNumberOfTargetViewsSupported() {
        // Fixed at one, independent of the three target ports declared in getXML, of which only
        // the first is visible.
        return 1;
    }

    /**
     * 创建的target view 的type
     */
    public String getMemberTypeTargetDefault() {
        // Also written into the work table's MemberType attribute by getXML, so changing this
        // value changes both the reported default and the generated template.
        return "DATA";
    }

    /**
     * view property的名称
     */
    public String getViewPropertyName() {
        // Constant property name; it is returned as is and not looked up in the bundle, unlike the
        // display texts.
        return "VIEW";
    }

}
