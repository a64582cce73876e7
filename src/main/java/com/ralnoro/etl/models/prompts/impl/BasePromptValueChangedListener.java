package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.prompts.PromptValueChangeEventInterface;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Base implementation of the event listener that updates the IPromprModel's  
 * owner when a prompt value changes.
 */
public class BasePromptValueChangedListener implements IPromptValueChangeListener {
  /**
   * The owner is the object whose model receives the change event. The prompt model is marked
   * changed and used for undo and redo.
   */
  protected IObject             m_owner;
  protected IPromptModel        m_model;
  private boolean                       m_bListening;
  
  /**
   * Create a new listener with the specified parent and prompt model.
   * @param owner
   * @param model
   */
  public BasePromptValueChangedListener(IObject owner, IPromptModel model) { 
    m_owner = owner;
    m_model = model;
    m_bListening = true;
  }
  
  public boolean isListeningForChanges() { 
    return m_bListening;
  }
  
  /**
   * Turn change listening on or off
   * @param isListening
   */
  public void setListeningForChanges(boolean isListening) { 
    m_bListening = isListening;
  }
  
  protected IObject getOwner() { 
    return m_owner;
  }

  /**
   * Respond to the parent prompt values changing by firing an event on the parent's IModel 
   * to indicate that object has changed.
   */
  public void promptValueChanged(PromptValueChangeEventInterface event) {
    // While listening is off, a change is not marked, recorded for undo or fired.
    if ( !isListeningForChanges() )
      return;
    // The prompt model is marked changed before the event fires, so listeners of the event already
    // see isChanged as true.
    m_model.setChanged(true);
    IModel objectModel = m_owner.getModel();
    
    //Add undoable to the model for undo/redo functionality (if undoable is supported)
    if(objectModel.isUndoSupported())
    {
      // The definition value is looked up now. Undo and redo later set the old or new value
      // through the prompt model.
      objectModel.undoableEditHappened(new cPromptValueUndoable(m_model.getPromptDefinitionValue(event.getPromptDefinition()),
                                                                event.getOldValue(), event.getNewValue()));
    }
    
    objectModel.fireModelEvent(m_owner,"IPromptModel:PromptValueChanged",event.getNewValue());
  }
  
  /**
   * Class to define undoables for prompt definition value changes.
   */
  private class cPromptValueUndoable extends AbstractUndoableEdit
  {
    private IPromptDefinitionValue m_definition;
    private Object m_oldValue;
    private Object m_newValue;
    
    public cPromptValueUndoable(IPromptDefinitionValue definition, Object oldValue, Object newValue)
    {
      super();
      m_definition = definition;
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    /**
     * super.undo throws CannotUndoException if the edit cannot be undone, before any value is set.
     * If setting the value fails, the edit is marked done again and CannotUndoException is thrown.
     */
    public void undo()
    {
      super.undo();
      
      try
      {
        m_model.setOptionValue(m_definition,m_oldValue);
      }
      catch(Exception ex)
      {
        super.redo();
        CannotUndoException cue = new CannotUndoException();
        cue.initCause(ex);
        throw cue;
      }
    }
    
    public void redo()
    {
      super.redo();
      
      try
      {
        m_model.setOptionValue(m_definition,m_newValue);
      }
      catch(Exception ex)
      {
        super.undo();
        CannotRedoException cre = new CannotRedoException();
        cre.initCause(ex);
        throw cre;
      }
    }
    
    /**
     * Drops the held definition and values.
     */
    public void die()
    {
      m_definition = null;
      m_oldValue = null;
      m_newValue = null;
    }
    
  }
}
