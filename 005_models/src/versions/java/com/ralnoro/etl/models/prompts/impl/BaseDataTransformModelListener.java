/*
 * Keeps a data transform's prompt model in step with changes made to the transform itself. After
 * the inherited handling of general transform events, it copies the SYSLAST and target-index flags
 * into the matching options as YES or NO. It also forwards added or removed sources and targets to
 * the prompt model's data provider. Option writes run with the prompt model's listening switched
 * off, and listening is restored in finally blocks even when a write throws. Provider updates run
 * inside a compound undoable, and any server, service, remote or metadata failure is logged, not
 * rethrown.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.rmi.RemoteException;

public class BaseDataTransformModelListener
  extends BaseTransformModelListener
{
  public BaseDataTransformModelListener(IObject modelObject,
                                        IPromptModel promptModel)
  {
    super(modelObject, promptModel);
  }
  
  public void modelChanged(ModelEvent ev)
  {
    // Events for other model objects are ignored; the test is identity, not equality, so only the
    // very object this listener was built for counts.
    if (ev.getModelObject() != getModelObject())
    {
      return;
    }
    // The parent handles system options and diagnostics events and repeats the same identity check
    // before doing so.
    super.modelChanged(ev);
    
    String type = ev.getType();
    try
    {
      // A true SYSLAST flag becomes the option value YES and false becomes NO; the index event
      // below is converted the same way.
      if (type.equals("DataTransform::GenerateSYSLASTChanged"))
      {
        getPromptModel().setListeningForChanges(false);  

        try
        {
          m_promptModel.setOptionValue("SYSLAST", 
            ((IDataTransform) ev.getModelObject())
            .isSYSLASTVariableGenerationEnabled() ? "YES" : "NO");
        }
        finally
        {
          getPromptModel().setListeningForChanges(true);          
        }
      }
      else if (type.equals("DataTransform.GenerateIndexesOnTargetsChanged"))
      {
        
        getPromptModel().setListeningForChanges(false);  

        try
        {
          m_promptModel.setOptionValue("GenerateIndexesOnTargets", 
            ((IDataTransform) ev.getModelObject())
            .isGenerateIndexesOnTargetTables() ? "YES" : "NO");
        }
        finally
        {
          getPromptModel().setListeningForChanges(true);          
        }
      }
      
      // The provider is fetched for every event of this object, and the source/target checks below
      // run independently of the flag branches above.
      PromptDataProvider prov = m_promptModel.getDataProvider();
      if("DataTransform.DataSourceAdded".equals(ev.getType()))
      {
        // Wrapping the provider update in a compound undoable groups its model edits into one undo
        // step; ending it in finally keeps start and end paired if the provider throws.
        m_promptModel.getModel().startCompoundUndoable();
        try
        {
          // The event data must be the IDataObject that was added; any other type fails with a
          // ClassCastException, which none of the catch blocks here handles.
          prov.addDataSource((IDataObject)ev.getData());
        }
        finally
        {
          m_promptModel.getModel().endCompoundUndoable();
        }
      }
      else if("DataTransform.DataSourceRemoved".equals(ev.getType()))
      {
        m_promptModel.getModel().startCompoundUndoable();
        try
        {
          prov.removeDataSource((IDataObject)ev.getData());
        }
        finally
        {
          m_promptModel.getModel().endCompoundUndoable();
        }
      }
      else if("DataTransform.DataTargetAdded".equals(ev.getType()))
      {
        m_promptModel.getModel().startCompoundUndoable();
        try
        {
          prov.addDataTarget((IDataObject)ev.getData());
        }
        finally
        {
          m_promptModel.getModel().endCompoundUndoable();
        }
      }
      else if("DataTransform.DataTargetRemoved".equals(ev.getType()))
      {
        m_promptModel.getModel().startCompoundUndoable();
        try
        {
          prov.removeDataTarget((IDataObject)ev.getData());
        }
        finally
        {
          m_promptModel.getModel().endCompoundUndoable();
        }
      }
    }
    catch (ServerConnectionException exc)
    {
      // Each failure is only logged and the handler returns normally, so the caller is not told
      // that the prompt model may now be out of step with the transform.
      ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
    }
    catch (ServiceException exc)
    {
      ModelLogger.getDefaultLogger().error("ServiceException", exc);
    }
    catch (RemoteException exc)
    {
      ModelLogger.getDefaultLogger().error("RemoteException", exc);
    }
    catch (MdException exc)
    {
      ModelLogger.getDefaultLogger().error("MdException", exc);
    }    
  }
}
