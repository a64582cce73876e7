package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A "collection" of prompt models.
 */
public class BasePromptModelCollection 
  implements IPromptModelCollection
{
  /**
   * Constructor.
   */
  public BasePromptModelCollection()
  {
   
  }
  
  /**
   * Adds a model to the end of list.
   */
  public void addModel(IPromptModel model, String helpTopic, String title)
  {
    // Inserting at size() appends to the end.
    insertModel(m_lModels.size(), model, helpTopic, title);
  }
  
  /**
   * Inserts a model into the list.
   */
  public void insertModel(int index, IPromptModel model, String helpTopic, String title)
  {
    // The three lists run in parallel: entry i in each list belongs to the same model. Any change
    // must touch all three at the same index. An out-of-range index throws here, before any list
    // is modified.
    m_lModels.add(index, model);
    // A null help topic or title is stored as "", so the returned arrays never hold null.
    if (helpTopic == null)
    {
      helpTopic = "";
    }
    m_lHelpTopics.add(index, helpTopic);
    if (title == null)
    {
      title = "";
    }
    m_lTitles.add(index, title);
  }
  
  /**
   * @return the array of prompt models
   */
  public IPromptModel[] getModels()
  {
    // Returns a new array, so changes to it do not affect the collection.
    return (IPromptModel[])
      m_lModels.toArray(new IPromptModel[m_lModels.size()]);
  }
  
  /**
   * @return the array of help topics
   */
  public String[] getHelpTopics()
  {
    return (String[])
      m_lHelpTopics.toArray(new String[m_lHelpTopics.size()]);
  }
  
  /**
   * @return Whether or not any of the prompt models are changed
   */
  public boolean isChanged()
  {
    for (int i = 0; i < m_lModels.size(); i++)
    {
      // Stops at the first changed model.
      if (((IPromptModel) m_lModels.get(i)).isChanged()) return true;
    }
    return false;
  }


  /**
   * @return The names for each tabpage
   */
  public String[] getTitles()
  {
    return (String[])
      m_lTitles.toArray(new String[m_lTitles.size()]);
  }
  
  /**
   * @return The number of models in the collection
   */
  public int size() 
  {
    return m_lModels.size();
  }
  
  /**
   * Sets the saveValuesAsStrings property for each prompt model in the
   * collection.
   */
  public void setSaveValuesAsStrings(boolean saveAsStrings)
  {
    for (int i = 0; i < m_lModels.size(); i++)
    {
      ((IPromptModel) m_lModels.get(i)).setSaveValuesAsStrings(saveAsStrings);
    }    
  }
  
  /**
   * Loads each prompt model from its associated specification/child
   * component property in the metadata. See IPromptModel.loadFromOMR()
   */
  public void loadFromOMR(OMRAdapter omr) 
    throws MdException, RemoteException
  {
    // Models are loaded in list order. An exception from one model stops the loop, so the later
    // models are not loaded.
    for (int i = 0; i < m_lModels.size(); i++)
    {
      ((IPromptModel) m_lModels.get(i)).loadFromOMR(omr);
    }
  }
  
  /**
   * Saves each prompt model to its associated specification/child
   * component property in the metadata repository. See 
   * IPromptModel.saveToOMR().
   */
  public void saveToOMR(OMRAdapter omr)
    throws MdException, RemoteException
  {
    // Saved in list order. An exception leaves the later models unsaved.
    for (int i = 0; i < m_lModels.size(); i++)
    {
      ((IPromptModel) m_lModels.get(i)).saveToOMR(omr);
    }
  }
  
  /**
   * Calls IPromptModel.updateIDs for each prompt model in the collection.
   */
  public void updateIDs(Map mapIDs)
  {
    for (int i = 0; i < m_lModels.size(); i++)
    {
      ((IPromptModel) m_lModels.get(i)).updateIDs(mapIDs);
    }
  }
  
  /**
   * Returns the concatenated options string of all of the models.
   */
  public StringBuffer getOptionsString( ICodeSegment codeSegment )
    throws RemoteException,
      MdException,
      ServerConnectionException,
      BadLibraryDefinitionException,
      BadServerDefinitionException,
      ServiceException,
      CodegenException, ServerException
  {
    // Same as passing a null optionRole.
    return getOptionsString(codeSegment, null);
  }
  /**
   * Returns the concatenated options string of all of the models.
   */
  public StringBuffer getOptionsString( ICodeSegment codeSegment, String optionRole )
    throws RemoteException,
      MdException,
      ServerConnectionException,
      BadLibraryDefinitionException,
      BadServerDefinitionException,
      ServiceException,
      CodegenException, ServerException
  {
    // Each model's string is appended in list order, with no separator added between them.
    StringBuffer optionsString = new StringBuffer();
    for (int i = 0; i < m_lModels.size(); i++)
    {
      optionsString.append(((IPromptModel) m_lModels.get(i)).
        getOptionsString(codeSegment, optionRole));
    }
    return optionsString;
    
  }
  
  /**
   * Cleans up any resources that the this collection and its
   * models may have allocated. Will be called when the framework
   * is finished with this prompt model collection.
   */
  public void dispose() {
	  
	// iterate through each model and dispose it
    IPromptModel[] models = getModels();
    // The models stay in the collection after they are disposed.
    if (models != null) {
    	for (int i=0; i< models.length; i++) {
    		models[i].dispose();
    	}
    }
	
  }

  /**
   * Deletes any custom settings saved in the metadata. Passes the call
   * on to each prompt model.
   */
  public void deleteFromOMR(OMRAdapter omr) 
    throws RemoteException, MdException
  {
    IPromptModel[] models = getModels();
    if (models != null) {
      for (int i=0; i< models.length; i++) {
      	models[i].deleteFromOMR(omr);
      }
    }

  }

  public IPromptModelCollection copy(IObject newOwner)
    throws IOException, ParserConfigurationException,
      SAXException, FileNotFoundException,
      ServerConnectionException, ServiceException, MdException
  {

    // Each model is copied for the new owner. Help topics and titles are carried over unchanged,
    // at the same index.
    BasePromptModelCollection newCollection = 
      new BasePromptModelCollection();

    for (int i = 0; i < m_lModels.size(); i++)
    {
      IPromptModel old = (IPromptModel)m_lModels.get(i);
      newCollection.addModel(old.copy(newOwner),
        (String)m_lHelpTopics.get(i),
        (String)m_lTitles.get(i));
    }
    
    return newCollection;
  }

  
  /**
   * Parallel lists, indexed together. See insertModel.
   */
  private List m_lModels = new ArrayList();
  private List m_lHelpTopics = new ArrayList();
  private List m_lTitles = new ArrayList();
}
