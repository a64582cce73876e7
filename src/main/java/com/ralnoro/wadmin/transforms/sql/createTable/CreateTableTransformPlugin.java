/*
 * Registers the create-table transform with the job model, the diagram adapters, the
 * transformation palette and the data-object factory. Model creation and node-adapter creation are
 * keyed by type: createTransformModel builds a CreateTableTransformModel only for its own type ID,
 * and createNodeAdapter wraps such models in a CreateTableTransformAdapter. On the data-object
 * side, only the SetStatement transform role is recognised, and such objects are built from
 * metadata through createSubordinateObject rather than createDataObject.
 */
package com.ralnoro.wadmin.transforms.sql.createTable;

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
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.Icon;

/**
 * Class CreateTableTransformPlugin is a plugin collection for a create table
 * transform
 */
public class CreateTableTransformPlugin
                                       implements
                                         JobModelTransformPluginInterface,
                                         JobAdapterTransformPluginInterface,
                                         TransformationVisualsFactoryPluginInterface,
                                         DataObjectFactoryPluginInterface {
   // the resource bundle
   private static WAdminResource bundle = WAdminResource
         .getBundle(CreateTableTransformPlugin.class);

   /**
    * {@inheritDoc}
    */
   public String getName() {
      return bundle.getString("CreateTable.Name.txt"); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   public Icon getIcon() {
      // The plugin supplies no icon of its own; the CreateTableTransformationType returned by
      // getTransformationTypes carries the 16 and 24 pixel icons.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   public String getDescription() {
      return bundle.getString("CreateTable.description.txt"); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    * 
    * @see com.ralnoro.etl.models.job.JobModelTransformPluginInterface#getTransformModelTypeID()
    */
   public String getTransformModelTypeID() {
      // Equals the string that CreateTableTransformationType.getTypeID returns, and
      // createTransformModel compares incoming type IDs against it.
      return "com.ralnoro.wadmin.transforms.sql.createTable.CreateTable";
   }

   public ITransform createTransformModel(String typeID, String id, IModel model) {
      // The constant is the receiver, so a null or foreign type ID simply falls through to the
      // null return.
      if (getTransformModelTypeID().equals(typeID)) {
         return new CreateTableTransformModel(id, model);
      }
      return null;
   }

   /**
    * No adapter created here.
    */
   public IDiagramNodeAdapter createTransformAdapter(String typeID, ITransform transform) {
      // Always null; diagram nodes for this transform are built by createNodeAdapter instead.
      return null;
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationVisualsFactoryPluginInterface#dispose()
    */
   public void dispose() {
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationVisualsFactoryPluginInterface#getTransformationTypes()
    */
   public TransformationType[] getTransformationTypes() {
      return new TransformationType[] { new CreateTableTransformationType() };
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationVisualsFactoryPluginInterface#initPlugin()
    */
   public void initPlugin() {
   }

   /**
    * {@inheritDoc}
    * 
    * @see TransformationVisualsFactoryPluginInterface#createNodeAdapter(ITransform)
    */
   public IDiagramNodeAdapter createNodeAdapter(ITransform transformation) {
      // The instanceof test is false for null, so a null or any other transform type gets no
      // adapter.
      if (transformation instanceof CreateTableTransformModel) {
         return new CreateTableTransformAdapter(
               (CreateTableTransformModel)transformation);
      } else {
         return null;
      }
   }

   /**
    * {@inheritDoc}
    * 
    * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#isDataObjectSupported(java.lang.String)
    */
   public boolean isDataObjectSupported(String sPublicType) {
      // Comparing from the constant side makes a null public type answer false instead of
      // throwing.
      if (SetStatement.SET_STATEMENT_TRANSFORM_ROLE.equals(sPublicType)) {
         return true;
      }
      return false;
   }

   /**
    * {@inheritDoc}
    * 
    * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#createDataObject(java.lang.String,
    *      java.lang.String, com.ralnoro.etl.models.IModel)
    */
   public IDataObject createDataObject(String sPublicType, String sID, IModel model) {
      // no data objects are created here.
      return null;
   }

   /**
    * {@inheritDoc}
    * 
    * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#createSubordinateObject(com.ralnoro.metadata.remote.Root,
    *      com.ralnoro.etl.models.IModel)
    */
   public IPersistableObject createSubordinateObject(Root mdo, IModel model)
                                                                         throws MdException,
                                                                           RemoteException {
      // the metadata object name is used as the public type
      String sPublicType = mdo.getName();
      // The metadata object's name decides whether a SetStatement is built, and its fully
      // qualified ID becomes that statement's ID; any other name yields null.
      String sID = mdo.getFQID();
      if (SetStatement.SET_STATEMENT_TRANSFORM_ROLE.equals(sPublicType)) {
         return new SetStatement(sID, model);
      }
      return null;
   }

   /**
    * {@inheritDoc}
    * 
    * @see com.ralnoro.etl.models.impl.DataObjectFactoryPluginInterface#getLoadFromOMRTemplateMap()
    */
   public Map getLoadFromOMRTemplateMap() {
      // not used right now, so returning null.
      return null;
   }

}
