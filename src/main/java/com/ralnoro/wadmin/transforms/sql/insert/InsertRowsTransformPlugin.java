/*
 * Registers the InsertRows transform with the job editor through four plugin interfaces. It names
 * the type and builds an InsertRowsTransformModel when asked for the matching type ID. It wraps
 * such a model in an InsertRowsTransformAdapter for the diagram and offers one
 * InsertRowsTransformationType for the palette. The data-object factory methods return null or
 * false, so this plugin contributes no data objects of its own.
 */
package com.ralnoro.wadmin.transforms.sql.insert;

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
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.Icon;

/**
 * The InsertRowsTransformPlugin class is the plugin entry point for InsertRows transform.
 */
public class InsertRowsTransformPlugin implements JobModelTransformPluginInterface, JobAdapterTransformPluginInterface, TransformationVisualsFactoryPluginInterface, DataObjectFactoryPluginInterface {

	/**
	 * Static and shared by every plugin instance, so the bundle is resolved once when the class
	 * loads; it feeds the localized name and description.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(InsertRowsTransformPlugin.class);

	public InsertRowsTransformPlugin() {
		super();
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.job.JobModelTransformPluginInterface#getName()
	 */
	public String getName() {

		// Looked up from the bundle on every call rather than cached, so the text follows whatever
		// the bundle returns at that moment.
		return bundle.getString("InsertRows.Name.txt");
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.job.JobModelTransformPluginInterface#getIcon() */
	public Icon getIcon() {

		// No icon is supplied at plugin level; the palette entry returned by
		// getTransformationTypes carries its own 16 and 24 pixel icons.
		return null;
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.job.JobModelTransformPluginInterface#getDescription
	 * () */
	public String getDescription() {
		return bundle.getString("InsertRows.description.txt");
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.job.JobModelTransformPluginInterface#
	 * getTransformModelTypeID() */
	public String getTransformModelTypeID() {
		// This is the key createTransformModel compares against, and it is the same string
		// InsertRowsTransformationType.getTypeID returns; change both together or the palette type
		// and the model factory will name different transforms.
		return "com.ralnoro.wadmin.transforms.sql.insert.InsertRows";
	}

	/* (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.job.JobModelTransformPluginInterface#
	 * createTransformModel(java.lang.String, java.lang.String,
	 * com.ralnoro.etl.models.IModel) */
	public ITransform createTransformModel(String typeID, String id, IModel model) {
		// Only an exact match builds a model; any other ID gets null back. Calling equals on the
		// constant side means a null typeID simply returns false instead of throwing.
		if (getTransformModelTypeID().equals(typeID))
			return new InsertRowsTransformModel(id, model);
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.
	 * JobAdapterTransformPluginInterface
	 * #createTransformAdapter(java.lang.String,
	 * com.ralnoro.etl.models.job.ITransform)
	 */
	public IDiagramNodeAdapter createTransformAdapter(String typeID, ITransform transform) {
		return null; // not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#isDataObjectSupported(java.lang.String)
	 */
	public boolean isDataObjectSupported(String sPublicType) {
		// Returning false declares no public data object types for this plugin, which fits
		// createDataObject and createSubordinateObject both returning null.
		return false; // not used
	}

	/* (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#createDataObject
	 * (java.lang.String, java.lang.String, com.ralnoro.etl.models.IModel) */
	public IDataObject createDataObject(String sPublicType, String sID, IModel model) {
		return null; // not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#createSubordinateObject(com.ralnoro.metadata.remote.Root,
	 * com.ralnoro.etl.models.IModel)
	 */
	public IPersistableObject createSubordinateObject(Root mdo, IModel model) throws MdException, RemoteException {
		return null; // not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#getLoadFromOMRTemplateMap()
	 */
	public Map getLoadFromOMRTemplateMap() {
		return null; // not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#initPlugin()
	 */
	public void initPlugin() {
		// not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#dispose()
	 */
	public void dispose() {
		// not used
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.
	 * JobAdapterTransformPluginInterface
	 * #createNodeAdapter(com.ralnoro.etl.models.job.ITransform)
	 */
	public IDiagramNodeAdapter createNodeAdapter(ITransform transformation) {
		// The instanceof test also turns away null and models of other transform types, which
		// receive null instead of an adapter.
		if (transformation instanceof InsertRowsTransformModel) {
			return new InsertRowsTransformAdapter((InsertRowsTransformModel) transformation);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.wadmin.visuals.TransformationVisualsFactoryPluginInterface#getTransformationTypes()
	 */
	public TransformationType[] getTransformationTypes() {
		// Exactly one palette entry, and a fresh InsertRowsTransformationType is built on each
		// call, so its bundle texts and icons are loaded again every time.
		TransformationType[] types = new TransformationType[1];
		types[0] = new InsertRowsTransformationType();
		return types;
	}

}
