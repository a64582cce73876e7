/*
 * Prompt model for a data transform: adds the standard data-transform option template on top of
 * the general transform prompts and seeds the SYSLAST and GenerateIndexesOnTargets options from
 * the transform. It also installs the data-transform listeners, which carry changes from the
 * transform into the options and from option edits back into the transform.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.job.IDataTransform;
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

public class BaseDataTransformPromptModel extends BaseTransformPromptModel
  implements IPromptModel
{
  public BaseDataTransformPromptModel(IModel model, 
                                      IDataTransform owner)
    throws IOException, ParserConfigurationException, SAXException,
    FileNotFoundException, ServerConnectionException, ServiceException,
    MdException
  {
    // Source and target tables are passed only when the matching list exists; with a null list the
    // base receives null rather than an empty array. The owner is dereferenced before the super
    // call, so it must not be null.
    super(model, owner, 
      owner.getDataSourceList() != null ?
      owner.getSourceTables() : null,
      owner.getDataTargetList() != null ?
      owner.getTargetTables() : null);
  }
  
  
  protected PromptGroupInterface getPromptGroup() throws IOException,
    ParserConfigurationException, SAXException, FileNotFoundException
  {
    PromptGroupInterface baseGroup = super.getPromptGroup();
    
    // set up data transform prompts
    String res = "res/Options_StandardDataTransform_Template.xml";
    // The template is loaded as a resource relative to this class, and combinePromptGroups
    // receives it first, with the inherited group second.
    PromptGroupInterface templateGroup = createPromptGroup(BaseDataTransformPromptModel.class.getResource(res));
    return combinePromptGroups(templateGroup, baseGroup);
  }

  
  protected IModelListener createModelListener()
  {
    return new BaseDataTransformModelListener(getOwner(), this);
  }
  
  
  protected void setValuesFromModel() throws RemoteException, MdException,
    ServerConnectionException, ServiceException
  {
    // The inherited options are set first, then the two data-transform flags, each written as YES
    // or NO.
    super.setValuesFromModel();
    
    setOptionValue("SYSLAST", 
      ((IDataTransform)getOwner()).isSYSLASTVariableGenerationEnabled() ?
      "YES" : "NO");
    
    setOptionValue("GenerateIndexesOnTargets", 
      ((IDataTransform)getOwner()).isGenerateIndexesOnTargetTables() ?
      "YES" : "NO");
  }

  protected IPromptValueChangeListener createChangeListener()
  {
    // The cast to IDataTransform holds because the constructor accepts only an IDataTransform
    // owner.
    return new BaseDataTransformValueChangedListener(
      (IDataTransform)getOwner(), this);
  }
  
}
