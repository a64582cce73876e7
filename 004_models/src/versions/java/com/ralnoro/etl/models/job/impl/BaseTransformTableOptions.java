/*
 * Holds the read or write options that a transform applies to one physical table, by wrapping a
 * prompt model collection that the table builds and keeping that model in step with the table.
 * setOptionTable moves this object's notify registration to the new table, fetches a fresh option
 * collection through getTableOptionModel and swaps it in with setOptionModel. A
 * "PhysicalTable:OptionModelChanged" event repeats that fetch. The access flag decides whether the
 * model shows read or write options and which property set name is stored. getTableOptions renders
 * the model as text, and the OMR load, save, delete, ID-update and dispose calls forward to the
 * model after handling this object.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.data.impl.TransformTablePromptDefinitionValue;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class handles Options specified on a transform's target table. The options model is based on the options
 * for the specified table, with controls added to the collection model based on the transform's capabilities.
 *
 */
public class BaseTransformTableOptions extends AbstractPersistableObject implements ITransformTableOptions
{
   /**
    * Name of the custom list on the stored property set that holds the associated table;
    * loadFromOMR reads its first entry and saveToOMR writes zero or one entry, so both must use
    * this same name.
    */
   private static final String ASSOCIATEDOBJECT_CUSTOMLIST_NAME   = "AssociatedObject";

   /**
    * Defaults to false, so until setAccessTypeInput is called the model shows write options and
    * saving stores the set name "Write".
    */
   private boolean                      m_bIsAccessInput = false;
   private IPhysicalTable               m_table;
   private IPersistableObject           m_owner;
   /**
    * Owned by this object: setOptionModel disposes the model it replaces and dispose() disposes
    * the current one.
    */
   private PhysicalTablePromptModelCollection  m_optionModel;
   /**
    * One listener instance per object, added by getTableOptionModel to the option collection of
    * whichever table is current.
    */
   private IPromptValueChangeListener   m_promptChangeListener = new cPromptValueChangeListener();
   private String                       m_displayName;

   /**
    * Creates new TransformTableOptions
    * @param sID
    * @param model
    */

   public BaseTransformTableOptions(String sID, IModel model)
   {
      super(sID, model);

   }

   /**
    * The flag must be assigned before updateVisibleOptions runs, because that method reads it
    * through isAccessTypeInput to choose read or write options; the display name comes from the
    * Input or Output resource key.
    */
   public void setAccessTypeInput(boolean bAccessInput)
   {
      m_bIsAccessInput = bAccessInput;
      setDisplayName( m_bIsAccessInput ? RB.getStringResource("BaseTransformTableOptions.Input.txt")
                                       : RB.getStringResource("BaseTransformTableOptions.Output.txt") );
      updateVisibleOptions();
   }

   /**
    * Shows the option controls that are specific to the transform.
    */
   public void setShowTransformSpecificOptions()
   {
      PhysicalTablePromptModelCollection model = getOptionModel();
      if (model != null)
      {
         model.setShowTransformSpecificOptions();
      }
   }

   public boolean isAccessTypeInput()
   {
      return m_bIsAccessInput;
   }

   /**
    * Disposes any previous model, then binds the new one to the current table and to this owner
    * and reapplies read or write visibility; passing null only disposes the old model and leaves
    * none.
    */
   protected void setOptionModel(PhysicalTablePromptModelCollection model)
   {
      if (m_optionModel != null)
      {
         m_optionModel.dispose();
      }

      m_optionModel = model;
      if (m_optionModel != null)
      {
         m_optionModel.setTable(getOptionTable());
         m_optionModel.setOwner(this);
         updateVisibleOptions();
      }
   }

   public IPromptValueChangeListener getPromptChangeListener()
   {
      return m_promptChangeListener;
   }

   public String getTableOptions(IServer currentServer)
   {
      return getTableOptions(false, null, currentServer);
   }

   public String getTableOptions(boolean parenthesis, IServer currentServer)
   {
      return getTableOptions(parenthesis, null, currentServer);
   }

   public String getTableOptions(boolean parenthesis, String optionRole, IServer currentServer)
   {
      return getTableOptions(parenthesis, optionRole, "", currentServer);
   }

   /**
    * Trimmed model options come first, then a space and additionalTableOptions, then parentheses
    * if requested and the text is non-empty. Example: model text " A=1 ", additional "B=2",
    * parenthesis true gives "(A=1 B=2)". With no model the result is "" even when
    * additionalTableOptions is given.
    */
   public String getTableOptions(boolean parenthesis, String optionRole, String additionalTableOptions, IServer currentServer)
   {
      StringBuffer options = new StringBuffer();
      PhysicalTablePromptModelCollection optionModel = getOptionModel();
      if (optionModel != null)
      {
         try
         {
            // the table's own options are left out when the table is remote to the given server
            	if ((currentServer == null) || (!m_table.isRemoteToServer(currentServer)))
            	{
            		options.append(optionModel.getOptionsString(null).toString().trim());
            	}
         }
         catch (Exception e)
         {
            ModelLogger.getDefaultLogger().error("Exception", e);
         }

         if ((additionalTableOptions != null) && (additionalTableOptions.length() > 0) )
         {
            options.append(" ").append(additionalTableOptions);
         }
         
         if ((options.length() > 0) && (parenthesis))
         {
            options.insert(0, "(").append(")");
         }
      }

      return options.toString().trim();
   }

   /**
    * Does nothing until a model exists; setOptionModel calls it again once one is attached.
    */
   private void updateVisibleOptions()
   {
      PhysicalTablePromptModelCollection model = getOptionModel();
      if (model != null)
      {
         if (isAccessTypeInput())
         {
            model.setShowReadOptions();
         }
         else
         {
            model.setShowWriteOptions();
         }
      }
   }

   public void setGenerateTransformSpecificOptions(boolean bGenTransformSpecific)
   {
      PhysicalTablePromptModelCollection model = getOptionModel();
      if (model != null)
      {
         model.setGenerateTransformSpecificOptions(bGenTransformSpecific);
      }
   }

   public PhysicalTablePromptModelCollection getOptionModel()
   {
      return m_optionModel;
   }

   /**
    * The identity check stops a repeated call with the same table from re-registering the listener
    * and rebuilding the model. If fetching the new model throws, the exception is logged and
    * setOptionModel is not reached, so the previous model stays attached while m_table already
    * points to the new table.
    */
   public void setOptionTable(IPhysicalTable table)
   {
      if (m_table == table) return;

      if (m_table != null)
         m_table.removeNotifyListener(this);

      m_table = table;
      if (m_table != null)
         m_table.addNotifyListener(this);

      try
      {
         setOptionModel( getTableOptionModel() );
      }
      catch (FileNotFoundException e)
      {
         ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
      }
      catch (RemoteException e)
      {
         ModelLogger.getDefaultLogger().error("RemoteException", e);
      }
      catch (ServerException e)
      {
         ModelLogger.getDefaultLogger().error("ServerException", e);
      }
      catch (IOException e)
      {
         ModelLogger.getDefaultLogger().error("IOException", e);
      }
      catch (ParserConfigurationException e)
      {
         ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
      }
      catch (SAXException e)
      {
         ModelLogger.getDefaultLogger().error("SAXException", e);
      }
      catch (MdException e)
      {
         ModelLogger.getDefaultLogger().error("MdException", e);
      }
   }

   public IPhysicalTable getOptionTable()
   {
      return m_table;
   }

   /**
    * Returns null when there is no table or the table has no option collection. Otherwise the
    * shared prompt listener is added to the table's own collection, so later edits there reach
    * this model, and the table is asked for a collection built for this transform table.
    */
   protected PhysicalTablePromptModelCollection getTableOptionModel() throws IOException,
      ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerException
   {
      PhysicalTablePromptModelCollection options;
      IPhysicalTable table = getOptionTable();
      if ( (table != null) && (table.getTableOptionCollection() != null) )
      {
         table.getTableOptionCollection().addChangeListener(getPromptChangeListener());
         options = table.getTableOptionCollectionForTransformTableOnly(this);
         return options;
      }
      return null;
   }

   public String getDisplayName()
   {
      return m_displayName;
   }

   public void setDisplayName(String displayName)
   {
      m_displayName = displayName;
   }


   /**
    * Type string passed to acquireOMRObject in loadFromOMR and saveToOMR.
    */
   public String getOMRType() {
      return "PropertySet";
   }

   public void setOwner( IPersistableObject owner ) {
      if ( m_owner == owner ) return;

      m_owner = owner;
   }

   public IPersistableObject getOwner() {
      return m_owner;
   }

   public void deleteFromOMR( OMRAdapter omr ) throws MdException, RemoteException {
      super.deleteFromOMR(omr);

      PhysicalTablePromptModelCollection model = getOptionModel();
      if (model != null)
      {
         model.deleteFromOMR(omr);
      }
   }

   /**
    * Only the option-model-changed event rebuilds the model; every event, that one included, is
    * still passed on to the superclass afterwards.
    */
   public void notify( NotifyEvent ev )
   {
      ModelEvent modelEvent = ev.getModelEvent();
      if (modelEvent != null)
      {
         String type = modelEvent.getType();
         if ("PhysicalTable:OptionModelChanged".equals(type))
         {
            try
            {
               setOptionModel( getTableOptionModel() );
            }
            catch (FileNotFoundException e)
            {
               ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
            }
            catch (RemoteException e)
            {
               ModelLogger.getDefaultLogger().error("RemoteException", e);
            }
            catch (ServerException e)
            {
               ModelLogger.getDefaultLogger().error("ServerException", e);
            }
            catch (IOException e)
            {
               ModelLogger.getDefaultLogger().error("IOException", e);
            }
            catch (ParserConfigurationException e)
            {
               ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
            }
            catch (SAXException e)
            {
               ModelLogger.getDefaultLogger().error("SAXException", e);
            }
            catch (MdException e)
            {
               ModelLogger.getDefaultLogger().error("MdException", e);
            }
         }
      }

      super.notify( ev );
   }


   /**
    * setOptionTable runs before the model is loaded because it creates the model that loadFromOMR
    * then fills. Any property set name other than "Read" means write access. When no property set
    * is found, the table and model are left as they were. setChanged(false) comes last so that the
    * setters called while loading do not mark this object as edited.
    */
   public void loadFromOMR( OMRAdapter omr ) throws MdException, RemoteException {
      super.loadFromOMR(omr);

      PropertySet pSet = (PropertySet)omr.acquireOMRObject(getID(), "PropertySet");

      if (pSet != null)
      {
         IPersistableObject assocObj[] = loadCustomListFromOMR(omr, pSet, ASSOCIATEDOBJECT_CUSTOMLIST_NAME);
         // An empty custom list yields a null table, which clears the option table and model.
         IPhysicalTable table = (assocObj.length > 0) ? (IPhysicalTable) assocObj[0] : null;
         setOptionTable(table);
         setAccessTypeInput( "Read".equals( pSet.getPropertySetName() ));

         PhysicalTablePromptModelCollection optModel = getOptionModel();
         if (optModel != null)
         {
            optModel.setOwner(this);
            optModel.loadFromOMR(omr);
         }
      }

      setChanged(false);
   }

   /**
    * isChanged also counts the option model, so a change made only in the model still gets past
    * this early return. m_owner must be set before saving, because its OMR object receives the
    * property set.
    */
   public void saveToOMR( OMRAdapter omr ) throws MdException, RemoteException {
      if ( !isChanged() ) return;

      super.saveToOMR(omr);

      Root owner = omr.acquireOMRObject( m_owner );
      PropertySet mdoSet = (PropertySet)omr.acquireOMRObject( getID(), "PropertySet" );

      mdoSet = (PropertySet) omr.acquireOMRObject(getID(), "PropertySet");
      // Name, role and the Read or Write set name written here are what loadFromOMR reads back to
      // restore the access type.
      mdoSet.setName("TransformTableOptions");
      mdoSet.setSetRole("TransformTableOptions");
      mdoSet.setPropertySetName(isAccessTypeInput() ? "Read" : "Write");

      // The contains check keeps repeated saves from adding the same property set to the owner
      // twice.
      if (!owner.getPropertySets(false).contains(mdoSet)) {
         owner.getPropertySets(false).add(mdoSet);
      }

      // Save associated object
      IPhysicalTable table = getOptionTable();
      // An empty array is written when there is no table, so a load afterwards sets the option
      // table to null.
      saveCustomListToOMR(omr, mdoSet, ASSOCIATEDOBJECT_CUSTOMLIST_NAME, table != null ?(new IPhysicalTable[] { table }) : (new IPhysicalTable[] {} ));

      //Save option model
      PhysicalTablePromptModelCollection optModel = getOptionModel();
      if (optModel != null)
      {
         // The owner is set again before saving so the model is stored under this object.
         optModel.setOwner(this);
         optModel.saveToOMR(omr);
      }

      setChanged(false);
   }

   /**
    * Either this object's own flag or the model's flag counts as a change.
    */
   public boolean isChanged()
   {
      return super.isChanged() || (getOptionModel() != null && getOptionModel().isChanged());
   }

   public void updateIDs( Map mapIDs )
   {
      super.updateIDs(mapIDs);

      // Update model
      PhysicalTablePromptModelCollection optModel = getOptionModel();
      if(optModel != null)
      {
         optModel.updateIDs(mapIDs);
      }
   }

   /**
    * The table listener is removed first so that no notify can rebuild the model while this object
    * is being disposed; the model is disposed last.
    */
   public void dispose()
   {
      if (m_table != null)
         m_table.removeNotifyListener(this);

      super.dispose();

      //Dispose option model
      PhysicalTablePromptModelCollection optModel = getOptionModel();
      if(optModel != null)
      {
         optModel.dispose();
      }
   }

   /**
    * Copies changes made in the table's own option collection into this transform's model. It
    * always reports that it is listening, and setListeningForChanges has no effect.
    */
   private class cPromptValueChangeListener implements IPromptValueChangeListener
   {
      // IPromptValueChangeListener implementation
      public boolean isListeningForChanges()
      {
         return true;
      }

      public void setListeningForChanges(boolean isListening)
      {
      }

      /**
       * The definition is found by prompt name. A valid new value becomes its default; an invalid
       * one reverts the default. Table-only definitions also take the value itself, or have it
       * cleared when invalid. Lookup and service failures are logged, not thrown.
       */
      public void promptValueChanged(PromptValueChangeEventInterface event)
      {
         PhysicalTablePromptModelCollection model = getOptionModel();
         if (model != null)
         {
            try
            {
               IPromptDefinitionValue definition = model.findDefinition(event.getPromptDefinition().getPromptName());
               if (definition != null)
               {
                  Object newValue = event.getNewValue();
                  if (definition.isValueValid(newValue))
                  {
                     definition.setDefaultValue(newValue);
                  }
                  else
                  {
                     definition.revertDefault();
                  }

                  if (definition instanceof TransformTablePromptDefinitionValue)
                  {
                     TransformTablePromptDefinitionValue def = (TransformTablePromptDefinitionValue) definition;
                     if (def.isTableOnlyDefinition())
                     {
                        if (def.isValueValid(newValue))
                           def.setValue(newValue);
                        else
                           definition.clearValue();
                     }
                  }
               }
            }
            catch (RemoteException e)
            {
               ModelLogger.getDefaultLogger().error("RemoteException", e);
            }
            catch (IllegalStateException e)
            {
               ModelLogger.getDefaultLogger().error("IllegalStateException", e);
            }
            catch (ServiceException e)
            {
               ModelLogger.getDefaultLogger().error("ServiceException", e);
            }
            catch (ServerConnectionException e)
            {
               ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
            }
            catch (MdException e)
            {
               ModelLogger.getDefaultLogger().error("MdException", e);
            }
         }
      }
   }
}
