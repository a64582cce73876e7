/*
 * Copies transform property changes into the prompt model when a model event comes from the object
 * this listener watches, writing the matching option value and turning each boolean into "YES" or
 * "NO". Prompt change listening is turned off for the writes and turned back on in the finally
 * block, even when a write throws. Checked exceptions from setting a value are logged, not
 * rethrown.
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

/**
 * Implementation of BasePromptModelListener for transforms. Responds to ITransform 
 * changes by updating the prompt values in the prompt model.
 */
public class BaseTransformModelListener extends BasePromptModelListener {
  /**
   * Create a new listener with the specified transform and prompt model.
   */
  public BaseTransformModelListener(IObject modelObject, IPromptModel promptModel) { 
    super(modelObject, promptModel);
  }
  
  public void modelChanged(ModelEvent ev) { 
    // Reference comparison: events about any other object return here, before the superclass sees
    // them.
    if (ev.getModelObject()!=getModelObject()) return; // ignore that don't match
  
    // The superclass handles the event first, while prompt change listening is still on.
    super.modelChanged(ev);
    this.getPromptModel().setListeningForChanges(false);
    
    // respond by changing prompt values to match the change in the data model
    String type = ev.getType();
  
    try { 
      // Event types other than these four fall through with no option written.
      if ( type.equals("ITransform:SystemOptionsChanged") ) {
        this.m_promptModel.setOptionValue("SystemOptions", ((ITransform)ev.getModelObject()).getSystemOptions());
      } else if ( type.equals("ITransform:CollectDiagnosticsChanged") ) {
        // For example, isCollectingDiagnostics() returning true writes "YES" to ETLS_DIAGNOSTICS,
        // and false writes "NO".
        this.m_promptModel.setOptionValue("ETLS_DIAGNOSTICS", (((ITransform) ev.getModelObject()).isCollectingDiagnostics() ? "YES" : "NO"));
      } else if("ITransform:CheckpointEnabledChanged".equals(type)) {
        this.m_promptModel.setOptionValue("ENABLECHECKPOINT", (((ITransform) ev.getModelObject()).isCheckpointEnabled() ? "YES" : "NO"));
      } else if("ITransform:RunAlwaysChanged".equals(type)) {
        this.m_promptModel.setOptionValue("RUN_ALWAYS", (((ITransform) ev.getModelObject()).isRunAlways() ? "YES" : "NO"));
      }
    }
    catch (RemoteException exc) { 
      // Each failure is logged under its exception type name and the method carries on to the
      // finally block.
      ModelLogger.getDefaultLogger().error("RemoteException",exc);
    }
    catch (MdException exc) { 
      ModelLogger.getDefaultLogger().error("MdException",exc);
    }
    catch (ServerConnectionException exc) { 
      ModelLogger.getDefaultLogger().error("ServerConnectionException",exc);
    }
    catch (ServiceException exc) { 
      ModelLogger.getDefaultLogger().error("ServiceException",exc);
    }
    finally { 
      // Runs on every path past the listening switch-off, so a failed write cannot leave listening
      // turned off.
      this.getPromptModel().setListeningForChanges(true);
    }
  }
}
