/*
 * Mirrors changes to a transform's system options and diagnostics flag into the prompt model's
 * SystemOptions and ETLS_DIAGNOSTICS options, and ignores events for any other model object.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.rmi.RemoteException;

public class BaseTransformModelListener
  extends BasePromptModelListener
{
  public BaseTransformModelListener(IObject modelObject,
                                    IPromptModel promptModel)
  {
    super(modelObject, promptModel);
  }
  
  
  public void modelChanged(ModelEvent ev)
  {
    if (ev.getModelObject() != getModelObject())
    {
      return;
    }
    super.modelChanged(ev);
    
    // Listening is switched off before any option write and back on in finally, for every event of
    // this object, including events that match neither branch.
    getPromptModel().setListeningForChanges(false);
    String type = ev.getType();

    try
    {
      if (type.equals("ITransform:SystemOptionsChanged"))
      {
        // The system options are copied as returned, without conversion.
        m_promptModel.setOptionValue("SystemOptions", 
          ((ITransform) ev.getModelObject()).getSystemOptions());
      }
      else if (type.equals("ITransform:CollectDiagnosticsChanged")) {
        
        // The diagnostics flag is stored as YES when true and as NO when false.
        m_promptModel.setOptionValue("ETLS_DIAGNOSTICS", 
          ((ITransform) ev.getModelObject()).isCollectingDiagnostics() ?
          "YES" : "NO");
      }
    }
    catch (RemoteException exc)
    {
      // Errors are logged, not rethrown, and the finally block still restores listening.
      ModelLogger.getDefaultLogger().error("RemoteException", exc);
    }
    catch (MdException exc)
    {
      ModelLogger.getDefaultLogger().error("MdException", exc);
    }
    catch (ServerConnectionException exc)
    {
      ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
    }
    catch (ServiceException exc)
    {
      ModelLogger.getDefaultLogger().error("ServiceException", exc);
    }
    finally
    {
      getPromptModel().setListeningForChanges(true);
    }      
  }
}
