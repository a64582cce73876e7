package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base implementation of the IPromptModelCollection interface.
 */
public class BasePromptModelCollection implements IPromptModelCollection 
{
  /**
   * The three lists are kept parallel: index i of the help topic and title lists belongs to model
   * i. Every insert adds to all three at the same index, and copy reads topics and titles by model
   * position.
   */
  private List m_lModels = new ArrayList();
  private List m_lHelpTopics = new ArrayList();
  private List m_lTitles = new ArrayList();
  
  /**
   * Adds the specified IPromptModel to the collection, using the specified help topic. 
   * @param model
   * @param helpTopic
   */
  public void addModel(IPromptModel model, String helpTopic, String title) { 
  	
    // Appending is an insert at the current size, so the same null handling for help topic and
    // title applies.
    insertModel(m_lModels.size(),model,helpTopic,title);

  }
  
  /**
   * Insert the specified IPromptModel at the specified index in the collection, using 
   * the specified help topic.
   */
  public void insertModel(int index, IPromptModel model, String helpTopic, String title) { 
    // The index must be from 0 to size inclusive or ArrayList throws IndexOutOfBoundsException.
    // The model list is changed first, so a bad index fails before any of the lists change.
    m_lModels.add(index, model);
    // A null help topic or title is stored as an empty string, so entries added here are never
    // null.
    if (helpTopic==null) helpTopic="";
    m_lHelpTopics.add(index, helpTopic);
    if (title==null) title="";
    m_lTitles.add(index, title);
  }
  
  /**
   * Returns a new array on each call. The loops below walk this snapshot, and changing the array
   * does not change the collection.
   */
  public IPromptModel[] getModels() { 
    return (IPromptModel[])m_lModels.toArray(new IPromptModel[m_lModels.size()]);
  }
  
  /**
   * Returns the live list. Models added through it get no help topic or title, so the three lists
   * stop lining up by index.
   */
  protected List getModelsList() { 
    return m_lModels;
  }
  
  public String[] getHelpTopics() { 
    return (String[])m_lHelpTopics.toArray(new String[m_lHelpTopics.size()]);
  }
  
  /**
   * Returns the live list, unlike getHelpTopics, which returns a copy.
   */
  public List<String> getHelpTopicsList()
  {
    return m_lHelpTopics; 
  }
  
  /**
   * True as soon as any model reports a change. An empty collection is never changed.
   */
  public boolean isChanged() { 
		IPromptModel models[] = getModels();
		for (int i=0;i<models.length;i++) { 
			 if (models[i].isChanged()) return true;
		}
	 	return false;  	
  }
  
  public String[] getTitles() { 
    return (String[])m_lTitles.toArray(new String[m_lTitles.size()]);
  }
  
  /**
   * The same as the model count. It builds a new array on each call.
   */
  public int size() { 
    return getModels().length;
  }
  
  /**
   * Set whether the collection will save its values to strings. See IPrompModel.setSaveValuesAsStrings.
   * @param saveAsStrings
   */
  public void setSaveValuesAsStrings(boolean saveAsStrings) { 
    IPromptModel[] models = this.getModels();
    for (int i=0;i<models.length;i++) { 
      models[i].setSaveValuesAsStrings(saveAsStrings);
    } 
  }

  /**
   * Swap the values the collection saves with the default values. See IPromptModel.swapValuesToDefaultValues().
   */
  public void swapValuesToDefaultValues() { 
    IPromptModel[] models = this.getModels();
    for (int i=0;i<models.length;i++) { 
      models[i].swapValuesToDefaultValues();
    }
  }

  /**
   * Set all of the models this collection contains to have the specified owner.
   */
  public void setOwner(IObject newOwner) { 
    IPromptModel[] models = this.getModels();
    for (int i=0;i<models.length;i++) { 
      models[i].setOwner(newOwner);
    }
  }

  /**
   * Set the model for all of the models this collection contains.
   */
  public void setModel(IModel model) { 
    IPromptModel[] models = this.getModels();
    for (int i=0;i<models.length;i++) { 
      models[i].setModel(model);
    }
  }
  
  /**
   * Get the definitions of all the models this collection contains that match 
   * the specified user info.
   */
  public IPromptDefinitionValue[] getPromptDefinitionsWithUserInfo(String key, String userInfo) { 
    // A model may return null for no matches; such models are skipped. Results keep the model
    // order.
    List defs = new ArrayList();
    IPromptModel models[] = this.getModels();
    for (int i=0;i<models.length;i++) { 
      IPromptDefinitionValue[] matches = models[i].getPromptDefinitionsWithUserInfo(key, userInfo);
      if (matches!=null) { defs.addAll(Arrays.asList(matches)); }
    }
    return (IPromptDefinitionValue[])defs.toArray(new IPromptDefinitionValue[defs.size()]);
  }

  /**
   * Load the values on the collection and the models it contains from the OMR.
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException, java.rmi.RemoteException { 
    IPromptModel models[] = this.getModels();
    for (int i=0;i<models.length;i++) { 
      models[i].loadFromOMR(omr);
    }
  }

  /**
   * Save the values on the collection and the models it contains to the OMR.
   */
  public void saveToOMR(OMRAdapter omr) throws MdException, java.rmi.RemoteException { 
    IPromptModel models[] = this.getModels();
    for (int i=0;i<models.length;i++) { 
      models[i].saveToOMR(omr);
    }
  }

  /**
   * Updates the IDs of all of the prmopts in this collection's models, based on the specified 
   * mapping of old IDs to new IDs.
   * @param mapIDs
   */
  public void updateIDs(Map mapIDs) { 
    IPromptModel[] models = getModels();
    for (int i=0;i<models.length;i++) { 
      models[i].updateIDs(mapIDs);
    }
  }

  /**
   * Gets a StringBuffer filled with the code representation of all the values of 
   * the models this collection contains.
   */
  public StringBuffer getOptionsString(ICodeSegment codeSegment) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException {
    // Same as the role-filtered variant, called with a null role.
    return getOptionsString(codeSegment, (String)null);
  }
  
  /**
   * Gets a StringBuffer filled with all the code representation of the values of the models this
   * collection contains, filtered by the specified role.
   */
  public StringBuffer getOptionsString(ICodeSegment codeSegment, String optionRole) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException { 
    // Each model's text is appended in collection order with no separator. With no models the
    // result is empty.
    StringBuffer optionsString = new StringBuffer();
    IPromptModel models[] = this.getModels();
    for (int i=0;i<models.length;i++) { 
      optionsString.append(models[i].getOptionsString(codeSegment, optionRole));
    }
    return optionsString;
  }

  /**
   * Gets a StringBuffer filled with all the code representation of the values of the definitions 
   * passed in, filtered by the specified role.
   * @param definitions
   * @param codeSegment
   * @param optionRole
   * @throws RemoteException
   * @throws MdException
   * @throws ServerConnectionException
   * @throws BadLibraryDefinitionException
   * @throws BadServerDefinitionException
   * @throws ServiceException
   * @throws CodegenException
   * @throws ServerException
   */
  public StringBuffer getOptionsString(IPromptDefinitionValue[] definitions, ICodeSegment codeSegment, String optionRole) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException { 
    // Each definition generates code through its own model, not through this collection, so the
    // definitions may come from any model. A null array throws NullPointerException.
    StringBuffer optionsString = new StringBuffer();
    IPromptModel model;
    for(int i =0; i < definitions.length; i++)
    {
      model = definitions[i].getModel();
      optionsString.append(model.getOptionsString(codeSegment, optionRole, false, false, false, true, new IPromptDefinitionValue[]{definitions[i]}));
    }
    return optionsString;
  }

  public void dispose() { 
    IPromptModel models[] = this.getModels();
  	if (models!=null) { 
      for (int i=0;i<models.length;i++) { 
        models[i].dispose();
      }
  	}
  }

  public void deleteFromOMR(OMRAdapter omr) throws RemoteException, MdException {
    IPromptModel models[] = this.getModels();
    if ( models != null ) {
      for ( int i = 0; i < models.length; i++ ) {
        models[i].deleteFromOMR(omr);
      }
    }
  }
  
  /**
   * Create an empty collection of exactly the same type as this collection.
   * @param newOwner
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws FileNotFoundException
   * @throws ServerConnectionException
   * @throws ServiceException
   * @throws MdException
   */
  protected IPromptModelCollection copyObject(IObject newOwner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException { 
    // Subclasses override this to return their own type. copy then fills the result.
    return new BasePromptModelCollection();
  }
  
  /**
   * Revert all the models this collection contains to their default values.
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws FileNotFoundException
   * @throws ServiceException
   * @throws MdException
   * @throws ServerConnectionException
   * @throws RemoteException
   */
  public void revertDefaults() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServiceException, MdException, ServerConnectionException, RemoteException { 
    IPromptModel[]models = getModels();
    if (models!=null) { 
      for (int i=0;i<models.length;i++) { 
        models[i].revertDefaults();
      }
    }
  }

  /**
   * Create a new collection of models containing copies of all of the models this one contains.
   */
  public IPromptModelCollection copy(IObject newOwner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException { 
    // The help topic and title for model i are read at the same index i, which depends on the
    // three lists staying parallel.
    IPromptModelCollection newCollection = copyObject(newOwner);
    
    IPromptModel[] models = getModels();
    for (int i=0;i<models.length;i++) { 
      IPromptModel old = models[i];
      newCollection.addModel(old.copy(newOwner), (String)m_lHelpTopics.get(i), (String)m_lTitles.get(i));
    }
    
    return newCollection;
  }

  /**
   * Add a prompt value changed listener to all the models this collection contains.
   */
  public void addChangeListener(IPromptValueChangeListener list) { 
    IPromptModel[] models = this.getModels();
    if (models!=null) { 
      for (int i=0;i<models.length;i++) { 
        models[i].addChangeListener(list);
      }
    }
  }

  /**
   * Remove a prompt value changed listener from all the models this collection contains.
   */
  public void removeChangeListener(IPromptValueChangeListener list) { 
    IPromptModel[] models = this.getModels();
    if (models!=null) { 
      for (int i=0;i<models.length;i++) { 
        models[i].removeChangeListener(list);
      }
    }
  }
  
  /**
   * Attempts to find a definition value in the collection with the
   * option name specified in the parameter <p>
   * 
   * This method returns null if a definition value is not found with the
   * option name specified
   * 
   * @param optionName Option Name of the definition to look for
   * @return Definition with the specified option name, or null otherwise.
   */
  public IPromptDefinitionValue findDefinition(String optionName)
  {
    // Returns the first match in model order. A later model with the same option name is never
    // reached.
    IPromptModel[] models = getModels();
    IPromptDefinitionValue definition;
    
    for (int i=0;i<models.length;i++) 
    { 
      definition = models[i].getPromptDefinitionValue(optionName);
      if(definition != null)
        return definition;
    }
    
    return null;
  }
  
  /**
   * Return an array of all the IPromptDefinitionValue's handled by 
   * the models in this IPromptModelCollection.
   */
  public IPromptDefinitionValue[] getDefinitions()
  {
    List definitions = new ArrayList();
    IPromptModel[] models = getModels(); 
    
    for (int i=0;i<models.length;i++) 
    { 
      // Each model must return a non-null array here. Arrays.asList(null) throws
      // NullPointerException.
      definitions.addAll(Arrays.asList(models[i].getPromptDefinitionValues()));
    }
    
    return (IPromptDefinitionValue[])definitions.toArray(
                                       new IPromptDefinitionValue[definitions.size()]);
  }
  
  /**
   * Sets an option value
   * <p>
   * 
   * This method sets the option value whose option name is "optionName" to the 
   * value passed in. If there are no prompt definitions in this prompt model
   * collection that match the option name, the value is not set and nothing
   * happens.
   * 
   * @param optionName Option name corresponding to the option to be set
   * @param optionValue value of the option to be set
   * @throws MdException
   * @throws RemoteException
   * @throws IllegalStateException
   * @throws ServiceException
   * @throws ServerConnectionException
   */
  public void setOptionValue(String optionName, Object optionValue) throws MdException, RemoteException, 
      IllegalStateException, ServiceException, ServerConnectionException
  {
    IPromptDefinitionValue definition;
    
    // If no definition has this name, findDefinition returns null and the call below does nothing.
    definition = findDefinition(optionName);
    setOptionValue(definition,optionValue);
  }
  
  /**
   * Sets an option value
   * <p>
   * 
   * This method sets the value of the passed in prompt definition to the optionValue.
   * If the definition is null, this method does nothing.
   * 
   * @param definition Definition of the option to be set
   * @param optionValue value of the option to be set
   * @throws MdException
   * @throws RemoteException
   * @throws IllegalStateException
   * @throws ServiceException
   * @throws ServerConnectionException
   */
  public void setOptionValue(IPromptDefinitionValue definition, Object optionValue) throws MdException, RemoteException, 
      IllegalStateException, ServiceException, ServerConnectionException
  {
    if(definition != null) 
    {
      definition.setValue(optionValue);
    }
  }

  /**
	 * Adds the passed in listeners to each model this collection contains.
	 */
  public void addChangeListeners(List listeners)
  {
    IPromptModel[] models = this.getModels();
    
    if(models != null)
    {
      for(int i =0; i < models.length; i++)
      {
        models[i].addChangeListeners(listeners);
      }
    }
  }
  
	/**
	 * Gets the change listeners of all the models this collection contains.
	 */
  public List getChangeListeners()
  {
    List listeners = new ArrayList();
    IPromptModel[] models = this.getModels();
    
    if(models != null)
    {
      for(int i =0; i < models.length; i++)
      {
        // A listener registered on several models appears once per model. Nothing removes the
        // duplicates.
        listeners.addAll(models[i].getChangeListeners());
      }
    }
    
    return listeners;
  }
  
	/**
	 * Removes the designated listeners from each model this collection contains.
	 * @param listeners
	 */
  public void removeChangeListeners(List listeners)
  {
    IPromptModel[] models = this.getModels();
    
    if(models != null)
    {
      for(int i =0; i < models.length; i++)
      {
        models[i].removeChangeListeners(listeners);
      }
    }
  }
}
