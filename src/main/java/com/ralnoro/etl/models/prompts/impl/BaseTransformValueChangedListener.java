/*
 * Writes prompt value edits back onto the owning transform for the SystemOptions,
 * ETLS_DIAGNOSTICS, ENABLECHECKPOINT and RUN_ALWAYS options. Each event is handled inside a
 * compound undoable on the owner's model, so the edits recorded while it is handled are grouped
 * together.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.PromptValueChangeListener;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * This class provides the base implementation of the event handler that responds 
 * to prompt's ValueChanged events by making corresponding changes to the parent 
 * transform's data model.
 */
public class BaseTransformValueChangedListener extends BasePromptValueChangedListener implements PromptValueChangeListener 
{

  /**
   * Initialize the event handler
   * @param owner
   */
  public BaseTransformValueChangedListener(ITransform owner, IPromptModel model) {
    super(owner,model);
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.prompts.PromptValueChangeListener#promptValueChanged(com.ralnoro.prompts.PromptValueChangeEventInterface)
   */
  public void promptValueChanged(PromptValueChangeEventInterface event) 
  {
    // Returning here, before the compound undoable is started, leaves no start without a matching
    // end.
    if (!isListeningForChanges()) return;
    
    getOwner().getModel().startCompoundUndoable();
    
    try
    {
      // The base handler marks the prompt model changed, records the undo edit and fires the model
      // event before the transform is updated.
      super.promptValueChanged(event);
      
      PromptDefinitionInterface def = event.getPromptDefinition();
      
      if ("SystemOptions".equals(def.getPromptName())) 
      { 
        // A null new value becomes an empty string for setSystemOptions.
        Object value = event.getNewValue();
        ((ITransform)getOwner()).setSystemOptions(value!=null ? value.toString() : "");
      }
      else if ("ETLS_DIAGNOSTICS".equals(def.getPromptName()))
      { 
        ((ITransform)getOwner()).setCollectDiagnostics("YES".equals(event.getNewValue()));
      }
      else if ("ENABLECHECKPOINT".equals(def.getPromptName()))
      {
        ((ITransform)getOwner()).setCheckpointEnabled("YES".equalsIgnoreCase((String)(event.getNewValue())));
      }
      else if ("RUN_ALWAYS".equals(def.getPromptName()))
      {
        ((ITransform)getOwner()).setRunAlways("YES".equals((String)(event.getNewValue())));
      }
    }
    finally
    {
      // Runs even when a setter throws, so every start is matched by an end.
      getOwner().getModel().endCompoundUndoable();
    }
  }
}
