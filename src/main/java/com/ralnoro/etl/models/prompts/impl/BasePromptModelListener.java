package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.prompts.IPromptModel;

/**
 * Listens to the model for changes of one model object and carries them into the prompt model
 * that shows the object's options. Subclasses handle the event types of their object; this base
 * holds the object and the prompt model, and leaves the prompts as they are.
 */
public class BasePromptModelListener implements IModelListener {
  private IObject m_modelObject;
  protected IPromptModel m_promptModel;

  public BasePromptModelListener(IObject modelObject, IPromptModel promptModel) {
    m_modelObject = modelObject;
    m_promptModel = promptModel;
  }

  /** The model object whose changes this listener carries into the prompts. */
  public IObject getModelObject() {
    return m_modelObject;
  }

  public IPromptModel getPromptModel() {
    return m_promptModel;
  }

  public void modelChanged(ModelEvent ev) {
  }
}
