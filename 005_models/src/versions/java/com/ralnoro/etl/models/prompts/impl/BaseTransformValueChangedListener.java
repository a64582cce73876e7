/*
 * Carries edits of the SystemOptions and ETLS_DIAGNOSTICS prompts back into the transform inside
 * one compound undoable, and does nothing while listening is off.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.PromptValueChangeListener;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public class BaseTransformValueChangedListener 
  extends BasePromptValueChangedListener
  implements PromptValueChangeListener
{

  public BaseTransformValueChangedListener(ITransform owner, IPromptModel model)
  {
    super(owner, model);
  }

  public void promptValueChanged(PromptValueChangeEventInterface event)
  {
    if (!isListeningForChanges()) return; 
    
    // Started before the parent's handling so that its edits and the ones below form one undo
    // step; ending it in finally means an exception cannot leave it open.
    getOwner().getModel().startCompoundUndoable();
    
    try
    {
      super.promptValueChanged(event);

      PromptDefinitionInterface def = event.getPromptDefinition();

      if ("SystemOptions".equals(def.getPromptName()))
      {
        Object value = m_model.getOptionValue(def.getPromptName());
        // A missing value clears the system options to an empty string.
        if (value == null) value = "";
        ((ITransform)getOwner()).setSystemOptions(value.toString());
      }
      else if ("ETLS_DIAGNOSTICS".equals((def.getPromptName())))
      {
        Object value = m_model.getOptionValue(def.getPromptName());
        // Null becomes an empty string, so diagnostics are turned off; only the exact text YES
        // turns them on.
        if (value == null) value = "";        
        ((ITransform)getOwner()).setCollectDiagnostics(value.toString().equals("YES"));
      }
    }
    finally
    {
      getOwner().getModel().endCompoundUndoable();
    }
  }

}
