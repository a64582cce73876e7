/*
 * Describes a hidden "Job" transformation step to the workspace: its name, icon, tooltip and
 * description come from the resource bundle, and its XML strings serve as templates for creating,
 * removing and copying the step. displayProperties opens a property view named by class, and
 * getXMLPopupMenu points to a menu resource. The remaining hooks either do nothing (initPlugin,
 * executeUtility, the delete, template, state and hide events) or return true (the drop hooks,
 * isRunnable). All state is fixed when an instance is created.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.wadmin.plugins.TransformHiddenInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformLimitTypeInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;

public class SASJob implements TransformHiddenInterface, ClassifierMapUtilityInterface, TransformLimitTypeInterface {
    private static WAdminResource bundle = WAdminResource.getBundle(SASJob.class);
    /**
     * Instance fields are filled from the static bundle as each object is constructed; m_category
     * stays empty.
     */
    ImageIcon m_icon = bundle.getImageIcon("SASJob.Insert.image");
    String m_tooltip = bundle.getString("SASJob.ToolTip.txt");
    String m_category = "";
    String m_name = bundle.getString("SASJob.Name.txt");

    public void initPlugin() {
    }

    public void dispose() {
    }

    public String getName() {
        return this.m_name;
    }

    public ArrayList getNames() {
        ArrayList names = new ArrayList();
        names.add(this.m_name);
        return names;
    }

    public Icon getIcon() {
        return this.m_icon;
    }

    public String getToolTip() {
        return this.m_tooltip;
    }

    public String getCategory() {
        return this.m_category;
    }

    public String getXML() {
        // The template declares one input and one output association property, each requiring
        // exactly one object (Minimum and Maximum 1) of the types listed in Desc, with display
        // names taken from the bundle. It also holds a Class property whose default is this
        // class's full name, matching getTransformClass.
        String object = "<TransformationStep Name=\"Job\" TransformRole=\"com.ralnoro.wadmin.visuals.SASJob\">" + "<UsingPrototype>" + "<Prototype Name=\"PFDTEMPLATE\" >" + "<PrototypeProperties>" + "<AssociationProperty Name=\"" + bundle.getString("SASJobInput.TemplateName.txt") + "\" MetadataType=\"INPUT\" Desc=\"PhysicalTable,ExternalTable,Cube,Report,Transformation\" AssociationName=\"ClassifierSources\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" + "<AssociationProperty Name=\"" + bundle.getString("SASJobOutput.TemplateName.txt") + "\" MetadataType=\"OUTPUT\" Desc=\"PhysicalTable,ExternalTable,Cube,Report,Transformation\" AssociationName=\"ClassifierTargets\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" + "</PrototypeProperties>" + "</Prototype>" + "</UsingPrototype>" + "<Properties>" + "<Property Name=\"Class\" PropertyName=\"Class\" " + "DefaultValue=\"com.ralnoro.wadmin.visuals.SASJob\">" + "<OwningType>" + "<PropertyType Name=\"String\" SQLType=\"" + 12 + "\" />" + "</OwningType>" + "</Property>" + "</Properties>" + "</TransformationStep>";

        return object;
    }

    public ArrayList getValidDropTargets() {
        // The initial capacity is 1, but three entries are added; the list grows as needed.
        ArrayList al = new ArrayList(1);
        al.add(TransformInterface.CANVAS);
        al.add(TransformInterface.TEMPLATE);
        al.add(TransformInterface.LINK);
        return al;
    }

    public JInternalFrame displayProperties(CMetadata metadataObject) {
        // The view is looked up by class name through this class's loader, and only its frame is
        // returned.
        return WsViewFactory.showPropertyView(metadataObject, "com.ralnoro.wadmin.visuals.JobView", this.getClass().getClassLoader()).getFrame();
    }

    public ArrayList getAttributeNameList() {
        ArrayList list = new ArrayList();
        // The single attribute name; getAttrSomeAttr supplies its fixed string value.
        list.add("SomeAttr");
        return list;
    }

    public String getTransformClass() {
        // Builds "com.ralnoro.wadmin.visuals.SASJob" from the runtime package, the same text as
        // the Class default in getXML.
        String packagename = this.getClass().getPackage().getName();
        return packagename + "." + "SASJob";
    }

    public String getAttrSomeAttr() {
        return "this is a some data";
    }

    public String getXMLPopupMenu() {
        // The path is relative to this class's package, so the file is looked up as
        // com/ralnoro/wadmin/visuals/res/LoaderMenu.xml; null is returned when it is absent.
        java.net.URL url = SASJob.class.getResource("res/LoaderMenu.xml");
        return url != null ? url.toString() : null;
    }

    public void processCommand(XMLCommandEvent e) {
        String command = e.getCommand();
        // Commands are only logged at debug level; no command changes any state.
        Workspace.getDefaultLogger().debug("Command is " + command);
    }

    public String getDescription() {
        return bundle.getString("SASJob.description.txt");
    }

    public void executeUtility(CodegenRequest cgReq, ClassifierMap iMeta) throws MdException, RemoteException {
    }

    public boolean onBeforeDrop(MdObjectStore store) {
        return true;
    }

    public boolean onAfterDrop(MdObjectStore store) {
        return true;
    }

    public void onDelete(ChangeEvent e, CMetadata object) {
    }

    public void onTemplateEvent(ChangeEvent e, CMetadata tMeta) {
    }

    public void stateChanged(ChangeEvent e) {
    }

    public String getRemoveXML() {
        StringBuffer xml = new StringBuffer();
        // An attribute-free element skeleton of the step's parts. Unlike SASLoader's version, it
        // has no Transformations branch.
        xml.append("<TransformationStep>").append("<Extensions/>").append("<UsingPrototype>").append("<Prototype>").append("<PrototypeProperties/>").append("</Prototype>").append("</UsingPrototype>").append("<SuccessorDependencies/>").append("<PredecessorDependencies/>").append("<Notes/>").append("<Documents/>").append("<PropertySets>").append("<PropertySet>").append("<Properties/>").append("<SetProperties/>").append("</PropertySet>").append("</PropertySets>").append("<Properties/>").append("<SourceCode>").append("<TextStore/>").append("</SourceCode>").append("</TransformationStep>");

        return xml.toString();
    }

    public boolean isRunnable(CMetadata step) {
        return true;
    }

    public String getCopyXML() {
        // A copy skeleton of empty elements; it includes a ClassifierMap with ClassifierTargets
        // even though getXML creates no ClassifierMap for this step.
        String object = "<TransformationStep>" +
                "<UsingPrototype><Prototype><PrototypeProperties><AssociationProperty/></PrototypeProperties></Prototype></UsingPrototype>" +
                "<Extensions><Extension/></Extensions>" +
                "<Notes/><Documents/><ComputeLocations/><PrimaryPropertyGroup><PropertyGroup><Properties><Property/></Properties></PropertyGroup></PrimaryPropertyGroup>" +
                "<SourceCode><TextStore/></SourceCode>" + "<Properties>" + "<Property>" + "<OwningType><PropertyType/></OwningType>" + "</Property>" + "</Properties>" +
                "<Transformations><ClassifierMap><ClassifierTargets/></ClassifierMap></Transformations>" + "</TransformationStep>";
        return object;
    }

    public void hideTransform() {
    }

}
