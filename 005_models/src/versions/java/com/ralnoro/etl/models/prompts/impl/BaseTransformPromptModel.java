/*
 * Prompt model for a general transform: builds the prompt group by adding the standard transform
 * template to the inherited prompts and loads SystemOptions and ETLS_DIAGNOSTICS from the
 * transform. It also creates the listener pair that syncs model changes into the options and
 * option edits back into the transform. Subclasses extend each step by calling these methods
 * first, as the data-transform model does.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BaseTransformPromptModel extends BasePromptModel
  implements IPromptModel
{
  public BaseTransformPromptModel(IModel model, ITransform owner)
    throws IOException, ParserConfigurationException, SAXException,
    FileNotFoundException, ServerConnectionException, ServiceException,
    MdException
  {
    super(model, owner);
  }

  /**
   * This variant also hands source and target tables to the base; the data-transform subclass
   * passes null for either one when its list is absent.
   */
  public BaseTransformPromptModel(IModel model, ITransform owner,
                                  IDataObject[] sources, IDataObject[] targets)
    throws IOException, ParserConfigurationException, SAXException,
    FileNotFoundException, ServerConnectionException, ServiceException,
    MdException
  {
    super(model, owner, sources, targets);
  }
  
  
  protected PromptGroupInterface getPromptGroup() throws IOException,
    ParserConfigurationException, SAXException, FileNotFoundException
  {
    PromptGroupInterface baseGroup = super.getPromptGroup();
    
    // set up transform prompts
    String res = "res/Options_StandardTransform_Template.xml";
    // The path is relative, so Class.getResource resolves it against this class's package
    // directory.
    PromptGroupInterface templateGroup = createPromptGroup(BaseTransformPromptModel.class.getResource(res));
    // The template group goes first and the inherited group second; the data-transform subclass
    // stacks its own template on this result the same way.
    return combinePromptGroups(templateGroup, baseGroup);
  }

  protected IPromptValueChangeListener createChangeListener()
  {
    return new BaseTransformValueChangedListener(
      (ITransform)getOwner(), this);
  }
  
  protected void setValuesFromModel()
  throws RemoteException, MdException,
    ServerConnectionException, ServiceException
  {
    // Base values are set first, so the options set here are written after them.
    super.setValuesFromModel();
    
    ITransform transform = (ITransform)getOwner();
    setOptionValue("SystemOptions", transform.getSystemOptions());
    // true becomes YES and false becomes NO, the text the value-change listener compares against
    // when it reads the option back.
    setOptionValue("ETLS_DIAGNOSTICS", 
      transform.isCollectingDiagnostics() ? "YES" : "NO");
  }
  
  
  /**
   * This listener reacts only to events whose model object is this prompt model's owner.
   */
  protected IModelListener createModelListener()
  {
    return new BaseTransformModelListener(getOwner(), this);
  }
  
}
