package com.ralnoro.wadmin.transforms.sql.delete;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.JobModelTransformPluginInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.TransformationVisualsFactoryPluginInterface;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.JobAdapterTransformPluginInterface;
import com.ralnoro.wadmin.transforms.sql.delete.model.SQLDeleteWhere;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.Icon;

/**
 * The <code>SQLDeleteTransformPlugin</code> class provides plugin's for the
 * Delete Transform type.
 */
public class SQLDeleteTransformPlugin implements
		JobModelTransformPluginInterface, JobAdapterTransformPluginInterface,
		TransformationVisualsFactoryPluginInterface, DataObjectFactoryPluginInterface {
	private static WAdminResource bundle = WAdminResource
			.getBundle(SQLDeleteTransformPlugin.class);

	public SQLDeleteTransformPlugin() {
	}

	public String getName() {
		return bundle.getString("SQLDelete.Name.txt");
	}

	public Icon getIcon() {
		return null;
	}

	public String getDescription() {
		return bundle.getString("SQLDelete.description.txt");
	}

	/**
	 * Returns the transform type ID
	 */
	public String getTransformModelTypeID() {
		// This ID must equal SQLDeleteTransformationType.getTypeID(), because createTransformModel
		// only builds a model for this exact string.
		return "com.ralnoro.wadmin.transforms.sql.delete.SQLDelete";
	}

	/**
	 * Creates and returns a new instance of the specified transform implementation. Transforms typically will be registered
	 * with a series of unique ID values. Each ID will identify a specific implementation of a transform. Users can then
	 * create new instances of that implementation by passing in the correct ID. Note that many transforms will differ from
	 * each other only on the data in their various properties. Therefore, instances of the same implementation are said to
	 * be correctly typed, with multiple typeIDs if they share the same class.
	 * 
	 * @param typeID
	 *          the correct textual identifier for the transform implementation
	 * @param id
	 *          the unique textual identifier for the new transform
	 * @param model
	 *          the owning <code>IModel</code> of the new transform
	 * @return the <code>ITransform</code> implementation
	 */
	public ITransform createTransformModel(String typeID, String id,
			IModel model) {
		// Any other type ID, including null, yields null instead of a model.
		if (getTransformModelTypeID().equals(typeID)) {
			return new SQLDeleteTransformModel(id, model);
		} else
			return null;
	}

	/**
	 * Creates and returns a new node adapter corresponding to a given transformation model of the specified type.
	 * Transformations typically will be registered with a series of unique ID values. Each ID will identify a specific
	 * implementation of a transformation. Users can then create new node adapters for that implementation by passing in the
	 * correct ID. Note that many node adapters will differ from each other only on the data in their various properties.
	 * Therefore, instances of the same implementation are said to be correctly typed, with multiple typeIDs if they share the
	 * same class.
	 * 
	 * @param typeID
	 *          the correct textual identifier for the implementation
	 * @param transform
	 *          the transform model
	 * @return the node adapter, or <code>null</code> if the typeID is not supported
	 */
	public IDiagramNodeAdapter createTransformAdapter(String typeID,
			ITransform transform) {
		// Always null. Adapters for this transform come from createNodeAdapter, which checks the
		// model class instead of a type ID.
		return null;
	}

	public boolean isDataObjectSupported(String sPublicType) {
		// Only the exact public type "SQLDeleteWhere" is claimed. createDataObject still returns
		// null for it, so such objects are only built from metadata in createSubordinateObject.
		if ("SQLDeleteWhere".equals(sPublicType)) {
			return true;
		}
		return false;
	}

	public IDataObject createDataObject(String sPublicType, String sID,
			IModel model) {
		// not supported
		return null;
	}

	public IPersistableObject createSubordinateObject(Root mdo, IModel model)
			throws MdException, RemoteException {
		IPersistableObject dataObj = null;
		// The metadata object's name selects the class, and its FQID becomes the new object's ID.
		// Any name other than "SQLDeleteWhere" returns null.
		String sPublicType = mdo.getName();
		String sID = mdo.getFQID();

		if ("SQLDeleteWhere".equals(sPublicType)) {
			dataObj = new SQLDeleteWhere(sID, model);			
		}
		return dataObj;
	}

	public Map getLoadFromOMRTemplateMap() {
		return null;
	}

	public void initPlugin() {
	}

	public void dispose() {
	}

	public IDiagramNodeAdapter createNodeAdapter(ITransform transformation) {
		// Non-delete transforms return null.
		if (transformation instanceof SQLDeleteTransformModel) {
			return new SQLDeleteTransformAdapter(
					(SQLDeleteTransformModel) transformation);
		}
		return null;
	}

	public TransformationType[] getTransformationTypes() {
		// A new type object is built on every call, so its icons and strings are looked up again
		// from the bundle each time.
		return new TransformationType[] {
			new SQLDeleteTransformationType(),
			};
	}
}
