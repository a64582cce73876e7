package com.ralnoro.wadmin.transforms.sql.merge;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.JobModelTransformPluginInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.TransformationVisualsFactoryPluginInterface;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.JobAdapterTransformPluginInterface;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeSetStatement;
import com.ralnoro.wadmin.transforms.sql.merge.model.MergeSubquery;
import com.ralnoro.wadmin.transforms.sql.merge.model.SQLMergeWhere;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateWhere;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * The plugin class for the SQL Merge transform.
 * 
 * @see com.ralnoro.etl.models.job.JobModelTransformPluginInterface
 */
public class SQLMergeTransformPlugin 
	implements JobModelTransformPluginInterface,
			   JobAdapterTransformPluginInterface,
			   TransformationVisualsFactoryPluginInterface, 
			   DataObjectFactoryPluginInterface {

	private static final WAdminResource bundle = WAdminResource.getBundle(SQLMergeTransformPlugin.class);

    /**
     * @return the type id supported by this factory
     */
    public String getTransformModelTypeID() {
        return SQLMergeTransformModel.getTransformTypeID();
    }
    
    /**
     * @return the 16x16 icon for this transform type.
     */
    public Icon getIcon() {
        return null;
    }
    
    /**
     * Initialize resources needed by this class.
     */
    public void initPlugin() {
    }

    /**
     * Dispose resources used by this class.
     */
    public void dispose() {

    }

	/**
     * Get the short description of the plugin.
     *
     * @return the description of the plugin.
     */
    public String getDescription() {
        return bundle.getString("SQLMerge.Description.txt");
    }

    /**
     * Get the name of the plugin.
     *
     * @return the name of the plugin.
     */
    public String getName() {
        return bundle.getString("SQLMerge.Name.txt");
    }

	/**
	 * Creates a new instance of the specified transform model type.
	 * 
	 * @param transformType  The transform model type.
	 * @param id  The unique meta data id for the new transform model.
	 * @param container  The the container of the transform model.
	 * @return a new transform model instance.
	 */
	public ITransform createTransformModel(String transformType, String id, IModel container) {
	    // Only the SQL Merge type id is handled; any other id yields null.
	    if (getTransformModelTypeID().equals(transformType)) {
	        return new SQLMergeTransformModel(id, container);
	    }
	    return null;
	}
    
	/**
	 * Creates a new instance of the specified transform adapter type.
	 * 
	 * @param transformType
	 *            The transform adapter type.
	 * @param model
	 *            The transform model that an adapter is requested.
	 * @return a new transform adapter instance.
	 */
	public IDiagramNodeAdapter createTransformAdapter(String transformType, ITransform model) {
	    if (getTransformModelTypeID().equals(transformType)) {
	        // The cast assumes the model passed for this type id is a SQLMergeTransformModel. Any
	        // other model class throws ClassCastException.
	        return new SQLMergeTransformAdapter((SQLMergeTransformModel)model);
	    }
		return null;
	}
    
	/**
	 * Creates a node to display the supplied model.
	 *
	 * @param model The (transform) model to create the diagram node.
	 * @return The node, null if it cannot be created.
	 */
	public IDiagramNodeAdapter createNodeAdapter(ITransform model) {
	    // This method checks the model class rather than the type id, so a model of another class
	    // yields null instead of an exception.
	    if (model instanceof SQLMergeTransformModel) {
	        return new SQLMergeTransformAdapter((SQLMergeTransformModel)model);
	    }
	    return null;
	}

	/**
	 * Get a list of the transformation types associated with this plugin.
	 * 
	 * @return A list of the transformation types.
	 */
	public TransformationType[] getTransformationTypes() {
	    TransformationType left = new SQLMergeTransformationType();
	    // This plugin registers exactly one transformation type.
	    TransformationType trans[] = { left };
	    
	    return trans;
	}
    
    /**
     * Does this factory support creating the type of IDataObject specified.  It is possible for a single 
     * Factory to support many types of objects.
     *
     * @param sPublicType The type of IDataObject that may be supported.
     * @return True if this factory can create the specified type of object.
     */
    public boolean isDataObjectSupported(String sPublicType) {
        // Accepted types must match those that createSubordinateObject can build (the factory asks
        // this first), else the merge's query, set statements and wheres are not rebuilt on load.
        return MergeSubquery.MERGE_SUBQUERY_ROLE.equals(sPublicType)
            || MergeSetStatement.MERGE_SET_STATEMENT_ROLE.equals(sPublicType)
            || "SQLUpdateWhere".equals(sPublicType)
            || "SQLMergeWhere".equals(sPublicType);
    }
    
    /**
     * Factory method to create an IDataObject.
     *
     * @param sPublicType The type of IDataObject. 
     * @param sID The unique ID of the IDataObject. 
     * @param container The container model of the IDataObject. 
     * @return The new IDataObject, or null if it could not be created
     */
    public IDataObject createDataObject(String sPublicType, String sID, IModel container) {
        return null;
    }
    
	/**
     * Get the TypeID information for the template and sas file to use when creating model from a omr node.
     * 
	 * @return a String Map of TypeID to template and sas filename.
	 */
	public Map getLoadFromOMRTemplateMap() {
		// Null means this plugin supplies no template map for loading from metadata.
		return null;
	}

	/**
     * Create a generic object from this factory.
     * 
     * @param mdo The object the generic object is being created for.
     * @param container The container of the object.
     * @return The new object, or null if not applicable.
     * @throws MdException
     * @throws RemoteException
     */
    public IPersistableObject createSubordinateObject(Root mdo, IModel container) throws MdException, RemoteException {
     
        // The metadata object's name selects which model class to build. Its FQID becomes the new
        // object's id.
        String sType = mdo.getName();
        String sFQID = mdo.getFQID();
        
        // Does this factory support the creation of the object.
        
        // Every subquery bears the name "Subquery": only the one the merge marked as its query
        // is the merge's.
        if ("Subquery".equals(sType) && isMergeQuery(mdo)) {
            return new MergeSubquery(sFQID, container);
        }
        if (MergeSetStatement.MERGE_SET_STATEMENT_ROLE.equals(sType)) {
            return new MergeSetStatement(sFQID, container);
        }
        if ("SQLUpdateWhere".equals(sType)) {
            return new SQLUpdateWhere(sFQID, container);
        }
        if ("SQLMergeWhere".equals(sType)) {
            // Of the four types, only SQLMergeWhere is constructed with a third argument, passed
            // as null.
            return new SQLMergeWhere(sFQID, container, null);
        }
        // Names that are not recognised yield null, so the metadata object is not handled here.
        return null;
    }


    /** Whether the subquery is a merge's query: the merge gives it the user property ROLE=QUERY. */
    private static boolean isMergeQuery(Root mdo) throws RemoteException {
        List lSets = mdo.getPropertySets();
        for (int i = 0; i < lSets.size(); i++) {
            List lProperties = ((PropertySet) lSets.get(i)).getSetProperties();
            for (int j = 0; j < lProperties.size(); j++) {
                Property prop = (Property) lProperties.get(j);
                if ("ROLE".equals(prop.getPropertyName()) && "QUERY".equals(prop.getDefaultValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
