/*
 * Adapts the data-transform prompt model to a loader transform: it merges a loader options
 * definition into the inherited prompt group, drops the index-generation option, fills LoadTime
 * from the owner's load-time column, and hides several system and load-time values from the
 * definition values it reports. The listener factories and setValuesFromModel cast getOwner() to
 * ILoaderTransform, so the owner must be a loader transform.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This defines the model for user interaction for an ILoaderTransform object. 
 */

public class BaseLoaderPromptModel
  extends BaseDataTransformPromptModel
  implements IPromptModel
{
  /**
   * This creates a new instance of a loader prompt model.
   */
  public BaseLoaderPromptModel(IModel model, ILoaderTransform owner)
    throws IOException,
           ParserConfigurationException,
           SAXException,
           FileNotFoundException,
           ServerConnectionException,
           ServiceException,
           MdException
  {
    super(model, owner);
  }

  /**
   * Creates the prompt group.
   * Derived classes can override this to provide more customizations
   */
  protected PromptGroupInterface getPromptGroup()
    throws IOException,
           ParserConfigurationException,
           SAXException,
           FileNotFoundException
  {
    // The inherited group is built first so the loader options can be merged into it.
    PromptGroupInterface grp = super.getPromptGroup();
    // now combine the loader options XML definition
    PromptGroupInterface grp2 = createPromptGroup(BaseLoaderPromptModel.class.getResource("res/Options_Loader_Template.xml"));
    // The merged group replaces grp, so the removal below and the return act on the combined
    // result.
    grp = combinePromptGroups(grp2, grp); 

    // Runs after the merge, so the option is taken out of the merged group.
    removeOption("GenerateIndexesOnTargets", grp);

    return grp;
  }

  protected IModelListener createModelListener()
  {
    return new BaseLoaderModelListener((ILoaderTransform)getOwner(), this);
  } 

  protected void setValuesFromModel()
    throws RemoteException,
           MdException,
           ServerConnectionException,
           ServiceException
  {
    // Inherited values are set first, so the LoadTime value set here comes last.
    super.setValuesFromModel();

    ILoaderTransform tl = (ILoaderTransform)getOwner();
    setOptionValue("LoadTime", tl.getLoadTimeColumn());
  }

  public IPromptValueChangeListener createChangeListener()
  {
    return new BaseLoaderTransformValueChangedListener((ILoaderTransform)getOwner(), this);
  }  

  public IPromptDefinitionValue[] getPromptDefinitionValues()
  {
    IPromptDefinitionValue[] values = super.getPromptDefinitionValues();
    List promptValues = new ArrayList();
    for (int i = 0; i < values.length; i++)
    {
      String name = values[i].getName();
      // Values named SystemOptions, SYSLAST, ETLS_DIAGNOSTICS or LoadTime are skipped, so LoadTime
      // is hidden here although setValuesFromModel fills it. A value with a null name is kept,
      // since each equals call is made on the literal.
      if ("SystemOptions".equals(name) || "SYSLAST".equals(name) || "ETLS_DIAGNOSTICS".equals(name) || "LoadTime".equals(name))
        continue;
      
      promptValues.add(values[i]);
    }

    // The typed array is sized to the kept values, so it is empty when every value was skipped.
    return (IPromptDefinitionValue[])promptValues.toArray(new IPromptDefinitionValue[promptValues.size()]);
  }  
}
