/*
 * Defines a loader transform that moves data from one source object into one physical table. It
 * extends AbstractTransform and supplies bundle-based display text, creation, removal and copy XML
 * templates, drop targets and a property view. executeUtility hands code generation to
 * DBMSLoader.codegen. getReplacingTransformClass names a table-loader class by its fully qualified
 * name.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.DBMSLoader;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.plugins.TransformArchiveInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformLimitTypeInterface;
import com.ralnoro.wadmin.plugins.TransformLoaderInterface;
import com.ralnoro.wadmin.plugins.TransformNoMakeWorkTableInterface;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsViewFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

public class SASLoader extends AbstractTransform implements TransformLoaderInterface, ClassifierMapUtilityInterface, TransformLimitTypeInterface, TransformArchiveInterface, TransformNoMakeWorkTableInterface
{
  private static WAdminResource bundle = WAdminResource.getBundle(SASLoader.class);
   /**
    * Each instance reads these four values from the shared static bundle when it is constructed.
    */
   ImageIcon m_icon = bundle.getImageIcon("SASLoader.Insert.image");
   String m_tooltip = bundle.getString("SASLoader.ToolTip.txt");
   String m_category = bundle.getString("SASLoader.Category.txt");
   String m_name = bundle.getString("SASLoader.Name.txt");

  @Override
  public String getName() {
    return this.m_name;
   }

  public ArrayList getNames() {
    ArrayList names = new ArrayList();
    names.add(this.m_name);
    return names;
   }

  @Override
  public Icon getIcon() {
    return this.m_icon;
   }

  @Override
  public String getToolTip() {
    return this.m_tooltip;
   }

  @Override
  public String getCategory() {
    return this.m_category;
   }

  public int getShape() {
    return 3;
   }

  @Override
  public String getXML() {
     // TransformRole is "Loader:HIDE" rather than a class name. The input accepts one object of
     // any association ("ALL") and the output exactly one PhysicalTable. Unlike SASJob, the
     // template also creates an active ClassifierMap (IsActive="1") whose name comes from the
     // bundle.
     String object = "<TransformationStep Name=\"" + bundle.getString("SASLoader.TSName.txt") + "\" TransformRole=\"Loader:HIDE\">" + "<UsingPrototype>" +
       "<Prototype Name=\"PFDTEMPLATE\" >" + "<PrototypeProperties>" + "<AssociationProperty Name=\"" + bundle.getString("SASLoader.TemplateName.txt") + "\" MetadataType=\"INPUT\" Desc=\"" + bundle.getString("SASLoader.TemplateDesc.txt") + "\" AssociationName=\"ALL\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" + "<AssociationProperty Name=\"" + bundle.getString("SASLoader.TargetTemplateName.txt") + "\" MetadataType=\"OUTPUT\" Desc=\"" + bundle.getString("SASLoader.TargetTemplateDesc.txt") + "\" AssociationName=\"PhysicalTable\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>" + "</PrototypeProperties>" +
       "</Prototype>" + "</UsingPrototype>" +
       "<Properties>" + "<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"com.ralnoro.wadmin.visuals.SASLoader\">" + "<OwningType>" + "<PropertyType Name=\"String\" SQLType=\"" + 12 + "\" />" + "</OwningType>" + "</Property>" + "</Properties>" + "<Transformations>" + "<ClassifierMap Name=\"" + bundle.getString("SASLoader.CMName.txt") + "\" IsActive=\"1\" >" + "</ClassifierMap>" + "</Transformations></TransformationStep>";

     return object; }

  @Override
  public ArrayList getValidDropTargets() {
    // Loaders drop onto an existing node, an output-only template slot or a link, not onto the
    // bare canvas as SASJob does. The capacity of 1 simply grows to hold the three entries.
    ArrayList al = new ArrayList(1);
    al.add(TransformInterface.NODE);
    al.add(TransformInterface.TEMPLATE_OUTPUT_ONLY);
    al.add(TransformInterface.LINK);
    return al; }

  @Override
  public JInternalFrame displayProperties(CMetadata metadataObject) {
    // Opens the loader-specific step view by class name and returns its frame.
    return WsViewFactory.showPropertyView(metadataObject, "com.ralnoro.wadmin.visuals.SASLoaderTransformationStepView", getClass().getClassLoader()).getFrame(); }

  @Override
  public String getTransformClass() {
     String packagename = getClass().getPackage().getName();
     // Produces "com.ralnoro.wadmin.visuals.SASLoader", matching the Class property default in
     // getXML.
     return packagename + "." + "SASLoader"; }

  @Override
  public String getDescription() {
    return bundle.getString("SASLoader.description.txt"); }

  @Override
  public void executeUtility(CodegenRequest cgReq, ClassifierMap iMeta) throws MdException, RemoteException {
    // All code generation is delegated to DBMSLoader.codegen, with the request and the classifier
    // map passed unchanged; MdException and RemoteException propagate to the caller.
    DBMSLoader.codegen(cgReq, iMeta); }

  @Override
  public String getRemoveXML() {
    StringBuffer xml = new StringBuffer();
    // Extends SASJob's removal skeleton with a Transformations/ClassifierMap branch, including
    // feature maps, source code, substitution variables and the row selector, so that the content
    // of the loader's classifier map is covered too.
    xml.append("<TransformationStep>") 
      .append("<Extensions/>") 
      .append("<UsingPrototype>") 
      .append("<Prototype>") 
      .append("<PrototypeProperties/>") 
      .append("</Prototype>") 
      .append("</UsingPrototype>")
      .append("<SuccessorDependencies/>")
      .append("<PredecessorDependencies/>")
      .append("<Notes/>")
      .append("<Documents/>")
      .append("<PropertySets>")
      .append("<PropertySet>")
      .append("<Properties/>")
      .append("<SetProperties/>")
      .append("</PropertySet>")
      .append("</PropertySets>")
      .append("<Properties/>")
      .append("<SourceCode>")
      .append("<TextStore/>")
      .append("</SourceCode>")
      .append("<Transformations>")
      .append("<ClassifierMap>")
      .append("<FeatureMaps>")
      .append("<FeatureMap>")
      .append("<SourceCode/>")
      .append("<SubstitutionVariables/>")
      .append("</FeatureMap>")
      .append("</FeatureMaps>")
      .append("<SourceCode/>")
      .append("<SubstitutionVariables/>")
      .append("<AssociatedRowSelector/>")
      .append("</ClassifierMap>")
      .append("</Transformations>")
      .append("</TransformationStep>");
    
    return xml.toString();
  }

  @Override
  public String getCopyXML() {
    // The copy skeleton has the same element structure as SASJob's.
    String object = "<TransformationStep>" +
      "<UsingPrototype><Prototype><PrototypeProperties><AssociationProperty/></PrototypeProperties></Prototype></UsingPrototype>" +
      "<Extensions><Extension/></Extensions>" +
      "<Notes/><Documents/><ComputeLocations/><PrimaryPropertyGroup><PropertyGroup><Properties><Property/></Properties></PropertyGroup></PrimaryPropertyGroup>" +
      "<SourceCode><TextStore/></SourceCode>" +
      "<Properties>" +
      "<Property>" +
      "<OwningType><PropertyType/></OwningType>" +
      "</Property>" +
      "</Properties>" +
      "<Transformations><ClassifierMap><ClassifierTargets/></ClassifierMap></Transformations>" +
      "</TransformationStep>";

    return object;
   }

  public String getReplacingTransformClass() {
    // Returned as a plain string; nothing here loads or checks that this class exists.
    return "com.ralnoro.wadmin.transforms.loader.TableLoader"; }
}
