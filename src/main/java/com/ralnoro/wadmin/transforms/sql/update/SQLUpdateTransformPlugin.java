/*
 * Registers the SQL update transform with the platform's model, adapter, visuals and data-object
 * plugin interfaces. It names and describes the transform from the resource bundle and creates its
 * model for the matching type ID. Diagram adapters come from createNodeAdapter, while
 * createTransformAdapter returns null. Set statements and where objects are built in
 * createSubordinateObject from metadata names, and createDataObject returns null for every type.
 */
package com.ralnoro.wadmin.transforms.sql.update;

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
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateWhere;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.Icon;

public class SQLUpdateTransformPlugin implements JobModelTransformPluginInterface, JobAdapterTransformPluginInterface, TransformationVisualsFactoryPluginInterface,
        DataObjectFactoryPluginInterface {
	private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformPlugin.class);

	public String getName() {
		return bundle.getString("SQLUpdate.Name.txt");
	}

	public Icon getIcon() {
		return null;
	}

	public String getDescription() {
		return bundle.getString("SQLUpdate.description.txt");
	}

	/**
	 * The same string that SQLUpdateTransformationType.getTypeID returns; createTransformModel
	 * compares requested IDs against it.
	 */
	public String getTransformModelTypeID() {
		return "com.ralnoro.wadmin.transforms.sql.update.SQLUpdate";
	}

	/**
	 * Any other type ID yields null, so only this transform's ID produces a model.
	 */
	public ITransform createTransformModel(String typeID, String id, IModel containingModel) {
		if (getTransformModelTypeID().equals(typeID))
			return new SQLUpdateTransformModel(id, containingModel);

		return null;
	}

	public IDiagramNodeAdapter createTransformAdapter(String typeID, ITransform transform) {
		return null;
	}

	/**
	 * Accepts exactly the two public types that createSubordinateObject can build.
	 */
	public boolean isDataObjectSupported(String sPublicType) {
		// Set statements or where clauses
		if (SetStatement.SET_STATEMENT_TRANSFORM_ROLE.equals(sPublicType)) {
			return true;
		}
		else if ("SQLUpdateWhere".equals(sPublicType)) {
			return true;
		}

		return false;
	}

	public IDataObject createDataObject(String sPublicType, String sID, IModel model) {
		//IDataObjects cannot be created this way
		return null;
	}

	/**
	 * The public type comes from the metadata object's name and the ID from its fully qualified
	 * ID. A name matching neither branch yields null.
	 */
	public IPersistableObject createSubordinateObject(Root mdo, IModel model) throws MdException, RemoteException {
		String sPublicType = mdo.getName();
		String sID = mdo.getFQID();

		if (SetStatement.SET_STATEMENT_TRANSFORM_ROLE.equals(sPublicType)) {
			// Set Statements
			return new SetStatement(sID, model);
		}
		else if ("SQLUpdateWhere".equals(sPublicType)) {
			return new SQLUpdateWhere(sID, model);
		}

		return null;
	}

	public Map getLoadFromOMRTemplateMap() {
		// we have no overrides
		return null;
	}

	public void initPlugin() {
		// nothing to initialize
	}

	public void dispose() {
	}

	/**
	 * Transforms of any other model class get null.
	 */
	public IDiagramNodeAdapter createNodeAdapter(ITransform transform) {
		if (transform instanceof SQLUpdateTransformModel)
			return new SQLUpdateTransformAdapter((SQLUpdateTransformModel) transform);
		return null;
	}

	public TransformationType[] getTransformationTypes() {
		// Each call builds a new instance, whose field initializers load its icons and strings
		// from the bundle again.
		return new TransformationType[] { new SQLUpdateTransformationType() };
	}
}
