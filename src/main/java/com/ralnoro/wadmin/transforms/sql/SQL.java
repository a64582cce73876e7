package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.TransformationVisualsFactoryPluginInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.net.URL;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

/**
 * The SQL join transformation: a step whose query (tables, joins, where, group by, having, order
 * by) is kept in the old SQL model (com.ralnoro.wadmin.transforms.sql.model.SQLModel) and written
 * into its target with PROC SQL. Old join steps are converted into it (etl.migration.joinconversion).
 * The plug-in gives the step's metadata template and its palette type.
 */
public class SQL implements TransformInterface, TransformationVisualsFactoryPluginInterface
{
    private static final WAdminResource bundle = WAdminResource.getBundle(SQL.class);

    /** The class name the step's Class property holds, and the palette type's id. */
    public static final String TRANSFORM_CLASS = "com.ralnoro.wadmin.transforms.sql.SQL";

    public void initPlugin()
    {
    }

    public void dispose()
    {
    }

    public String getName()
    {
        return bundle.getString("SQL.Name.txt");
    }

    public Icon getIcon()
    {
        return bundle.getIcon("SQL.Icon.image");
    }

    public String getToolTip()
    {
        return bundle.getString("SQL.ToolTip.txt");
    }

    public String getCategory()
    {
        return bundle.getString("SQL.Category.txt");
    }

    public String getDescription()
    {
        return bundle.getString("SQL.Description.txt");
    }

    /**
     * The template of a new step: its Class property, its source and target ports, its options
     * and its ClassifierMap with a target work table (a view).
     */
    public String getXML()
    {
        return "<TransformationStep Name=\"" + getName() + "\" TransformRole=\"SQL\">"
            + "<Properties>"
            + "<Property Name=\"Class\" PropertyName=\"Class\" DefaultValue=\"" + TRANSFORM_CLASS + "\"/>"
            + "</Properties>"
            + "<UsingPrototype>"
            + "<Prototype Name=\"PFDTEMPLATE\">"
            + "<PrototypeProperties>"
            + "<AssociationProperty Name=\"" + bundle.getString("SQL.SourceTemplate.txt") + "\" MetadataType=\"INPUT\""
            + " AssociationName=\"ClassifierSources\" Minimum=\"1\" IsVisible=\"1\"/>"
            + "<AssociationProperty Name=\"" + bundle.getString("SQL.TargetTemplate.txt") + "\" MetadataType=\"OUTPUT\""
            + " AssociationName=\"ClassifierTargets\" Maximum=\"1\" Minimum=\"1\" IsVisible=\"1\"/>"
            + "</PrototypeProperties>"
            + "</Prototype>"
            + "</UsingPrototype>"
            + "<PropertySets><PropertySet Name=\"OPTIONS\" SetRole=\"OPTIONS\"/></PropertySets>"
            + "<Transformations>"
            + "<ClassifierMap Name=\"" + getName() + "\" TransformRole=\"SQL\" IsActive=\"1\">"
            + "<ClassifierTargets>"
            + "<WorkTable Name=\"" + bundle.getString("SQL.WorkTableName.txt") + "\" MemberType=\"VIEW\"/>"
            + "</ClassifierTargets>"
            + "</ClassifierMap>"
            + "</Transformations>"
            + "</TransformationStep>";
    }

    public String getCopyXML()
    {
        return "<TransformationStep><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype>"
            + "<Properties/><PropertySets><PropertySet><SetProperties/></PropertySet></PropertySets>"
            + "<Transformations><ClassifierMap><FeatureMaps><FeatureMap><SourceCode/><TransformationTargets/></FeatureMap></FeatureMaps>"
            + "<ClassifierTargets><WorkTable/></ClassifierTargets><TransformationSources><Select/></TransformationSources>"
            + "</ClassifierMap></Transformations></TransformationStep>";
    }

    /** The step and what goes with it: its options, its map's mappings, and its query (see SQLModel). */
    public String getRemoveXML()
    {
        return "<TransformationStep><Extensions/><UsingPrototype><Prototype><PrototypeProperties/></Prototype></UsingPrototype>"
            + "<SourceCode/><SuccessorDependencies/><PredecessorDependencies/><Properties/>"
            + "<PropertySets><PropertySet><SetProperties/></PropertySet></PropertySets>"
            + "<Transformations><ClassifierMap>"
            + "<FeatureMaps><FeatureMap><SourceCode/><SubstitutionVariables/><TransformationTargets><FeatureMap><SourceCode/></FeatureMap></TransformationTargets></FeatureMap></FeatureMaps>"
            + "<TransformationSources><Select><AssociatedRowSelectors/><GroupByForSelects/><OrderByForSelects/><SourceSpecifications/>"
            + "<TransformationSources><Join><AssociatedRowSelectors/></Join></TransformationSources></Select></TransformationSources>"
            + "</ClassifierMap></Transformations></TransformationStep>";
    }

    public ArrayList getValidDropTargets()
    {
        ArrayList targets = new ArrayList();
        targets.add(TransformInterface.CANVAS);
        targets.add(TransformInterface.LINK);
        targets.add(TransformInterface.TEMPLATE);
        return targets;
    }

    /** The step's query is edited in the job editor's SQL screens; the plug-in has no property window of its own. */
    public JInternalFrame displayProperties(CMetadata metadataObject)
    {
        return null;
    }

    public String getTransformClass()
    {
        return TRANSFORM_CLASS;
    }

    public String getXMLPopupMenu()
    {
        return null;
    }

    public void processCommand(XMLCommandEvent e)
    {
    }

    public boolean isRunnable(CMetadata step)
    {
        return true;
    }

    public boolean onBeforeDrop(MdObjectStore store)
    {
        return true;
    }

    public boolean onAfterDrop(MdObjectStore store)
    {
        return true;
    }

    public TransformationType[] getTransformationTypes()
    {
        return new TransformationType[] { new SQLTransformationType() };
    }

    /** A step of this transformation is shown with the ports of its query (its subclasses' plug-ins show theirs). */
    public IDiagramNodeAdapter createNodeAdapter(ITransform transform)
    {
        return TRANSFORM_CLASS.equals(transform.getType()) ? new SQLJoinTransformAdapter((SQLJoinTransformModel) transform) : null;
    }

    /** The palette type of the SQL join transformation. */
    private class SQLTransformationType implements TransformationType
    {
        public String getName()
        {
            return SQL.this.getName();
        }

        public String getCategory()
        {
            return SQL.this.getCategory();
        }

        public String getDescription()
        {
            return SQL.this.getDescription();
        }

        public Icon getIcon(int iSize)
        {
            return SQL.this.getIcon();
        }

        public URL getIconURL(int iSize)
        {
            return bundle.getIconURL("SQL.Icon.image");
        }

        public String getTypeID()
        {
            return TRANSFORM_CLASS;
        }
    }
}
