package com.ralnoro.etl.models.prompts.impl;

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
 * <code>BasePromptModelCollection</code> holds a list of prompt models together
 * with their help topics and titles and delegates operations to each model.
 */
public class BasePromptModelCollection implements IPromptModelCollection {

	
	/**
	 * Three parallel lists. Index i of each list belongs to the same model. insertModel writes all
	 * three together, and copy reads them by the same index, so they must always stay equal in
	 * length and order.
	 */
	private List m_lModels = new ArrayList();
	private List m_lHelpTopics = new ArrayList();
	private List m_lTitles = new ArrayList();
	
	/**
	 * Default constructor.
	 */
	public BasePromptModelCollection()
	{
		// Starts with all three lists empty. An empty collection reports size 0, isChanged false,
		// and an empty options string.
		super();
	}



	/**
	 * Adds the specified model to the underlying collection of models.
	 *
	 * @param model The model to add
	 * @param helpTopic The help topic
	 * @param title The title
	 */

	public void addModel(
		IPromptModel model, 
		String helpTopic, 
		String title) 
	{
		// Appending is an insert at the current end, so the three lists stay aligned by the same
		// code path.
		insertModel( m_lModels.size(), model, helpTopic, title);		
	}

			

	/**
	 * Adds the specified model to the collection at the specified position.
	 *
	 * @param pos The position
	 * @param model The model to add
	 * @param helpTopic The help topic
	 * @param title The title
	 */
	public void insertModel(
		int pos, 
		IPromptModel model, 
		String helpTopic, 
		String title) 
	{
		// The model goes in first. A pos below 0 or above size makes this add throw before any
		// list changes, which keeps the three lists in step.
		m_lModels.add(pos, model);
		// A null help topic or title is stored as "", so getHelpTopics, getTitles and copy never
		// see null entries.
		if ( helpTopic == null) helpTopic = "";
		m_lHelpTopics.add( pos, helpTopic);
		if ( title == null) title = "";
		m_lTitles.add(pos, title);
	}

			

	/**
	 * Return the underlying collection of models.
	 *
	 * @return The collection of models
	 */
	public IPromptModel[] getModels() 
	{
		// Returns a new array on every call. Callers can change it without affecting the
		// collection, and loops over it do not see models added during the loop.
		return (IPromptModel[]) m_lModels.toArray(new IPromptModel[m_lModels.size()]);
	}

			

	/**
	 * Returns a List of the underlying models.
	 *
	 * @return List The list of the models
	 */
	protected List getModelsList()
	{
		// This is the live list, not a copy. A subclass that adds or removes through it must
		// change the help topic and title lists the same way.
		return m_lModels;
	}


	/**
	 * Return the collection of help topic ids.
	 *
	 * @return The array of help topic ids
	 */
	public String[] getHelpTopics()
	{
		return (String[]) m_lHelpTopics.toArray(new String[m_lHelpTopics.size()]);		
	}


	/**
	 * Returns <code>true</code> if this object is changed from what
	 * was originally loaded from the OMR.
	 *
	 */
	public boolean isChanged()
	{
		// The collection counts as changed if any one model is changed. It stops at the first one,
		// and an empty collection is unchanged.
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			if ( models[i].isChanged()) return true;
		}
		
		return false;
	}


	/**
	 * Return the collection of titles
	 *
	 * @return The collection of titles
	 */
	public String[] getTitles()
	{
		return (String[]) m_lTitles.toArray(new String[m_lTitles.size()]);		
	}


	/**
	 * Returns the number of models in the collective.
	 *
	 * @return The number of models
	 */
	public int size()
	{
		return getModels().length;
	}

	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#setSaveValuesAsStrings(boolean)
	 */
	public void setSaveValuesAsStrings( boolean bValue )
	{
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			models[i].setSaveValuesAsStrings( bValue );
		}
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#swapValuesToDefaultValues()
	 */
	public void swapValuesToDefaultValues()
	{
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			models[i].swapValuesToDefaultValues();
		}
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#setOwner(com.ralnoro.etl.models.IObject)
	 */
	public void setOwner(IObject avm)
	{
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			models[i].setOwner(avm);
		}
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#getPromptDefinitionsWithUserInfo(String,String)
	 */
	public IPromptDefinitionValue[] getPromptDefinitionsWithUserInfo(
		String key,
		String value)
	{
		// Results are gathered in model order without removing duplicates. A model that returns
		// null adds nothing.
		List defs = new ArrayList();
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			IPromptDefinitionValue[] res = models[i].getPromptDefinitionsWithUserInfo(key, value);
			if ( res != null) defs.addAll(Arrays.asList(res));
		}
		
		return (IPromptDefinitionValue[]) defs.toArray(new IPromptDefinitionValue[defs.size()]);
	}
	

	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void loadFromOMR( OMRAdapter omr) throws MdException, RemoteException
	{
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			models[i].loadFromOMR(omr);
		}
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			models[i].saveToOMR(omr);
		}		
	}
	

	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#updateIDs(Map)
	 */
	public void updateIDs(Map mapIDs)
	{
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			models[i].updateIDs(mapIDs);
		}
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#getOptionsString(com.ralnoro.etl.models.job.ICodeSegment)
	 */
	public StringBuffer getOptionsString(ICodeSegment segment) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException
	{
		// Passes a null role through; each model decides what no role means.
		return getOptionsString(segment, null);
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#getOptionsString(ICodeSegment,String)
	 */
	public StringBuffer getOptionsString(ICodeSegment segment, String role) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException
	{
		// Each model's string is appended in model order with no separator between them.
		StringBuffer buf = new StringBuffer();
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			buf.append(models[i].getOptionsString(segment, role));
		}
		
		return buf;		
	}
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#getOptionsString(ICodeSegment,String)
	 */
	public StringBuffer getOptionsString(
			IPromptDefinitionValue[] definitions,
			ICodeSegment segment, String optionRole) throws RemoteException, MdException, ServerConnectionException, BadLibraryDefinitionException, BadServerDefinitionException, ServiceException, CodegenException, ServerException
	{
		// Each definition is rendered by its own model and limited to that one definition.
		// Defaults, hidden values and replaced-prompt exclusion are all false, and single-value
		// coercion is true. The output follows array order, and an empty array gives an empty
		// buffer.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < definitions.length; i++) {
			buf.append((definitions[i].getModel()).getOptionsString(segment, optionRole,
					false, false, false, true, new IPromptDefinitionValue[] { definitions[i] }));	
		}
		
		return buf;
	}
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#dispose()
	 */
	public void dispose()
	{
		IPromptModel[] models = getModels();
		if ( models != null) {
			for (int i = 0; i < models.length; i++) {
				models[i].dispose();
			}
		}		
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#deleteFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void deleteFromOMR(OMRAdapter omr) throws RemoteException, MdException
	{
		IPromptModel[] models = getModels();
		if ( models != null) {
			for (int i = 0; i < models.length; i++) {
				models[i].deleteFromOMR(omr);
			}
		}		
	}
	
	
	/**
	 * Creates a new collective object - to be overriden by
	 * children so that derived attributes are maintained.
	 *
	 * @param owner The owner
	 */
	protected IPromptModelCollection copyObject( IObject owner ) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		// Subclasses override this to return their own type. The base version ignores owner
		// because copy passes owner to each model instead.
		return new BasePromptModelCollection();
	}



	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#revertDefaults()
	 */
	public void revertDefaults() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServiceException, MdException, ServerConnectionException, RemoteException
	{
		IPromptModel[] models = getModels();
		if (models != null) {
			for (int i = 0; i < models.length; i++)
				models[i].revertDefaults();
		}
	}
			
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#copy(com.ralnoro.etl.models.IObject)
	 */
	public IPromptModelCollection copy(IObject owner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		// Each copied model keeps the help topic and title at its index. addModel appends, so the
		// copy keeps the original order.
		IPromptModelCollection newCollective = copyObject( owner );
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			IPromptModel old = models[i];
			newCollective.addModel( old.copy(owner), (String) m_lHelpTopics.get(i), (String) m_lTitles.get(i));
		}
		
		return newCollective;
	}
	
	/**
	 * Only models present now get the listener. A model added later does not receive it unless
	 * this is called again.
	 */
	public void addChangeListener(IPromptValueChangeListener chngLst)
	{
		IPromptModel[] models = getModels();
		if (models != null)
		{
			for (int i = 0; i < models.length; i++)
				models[i].addChangeListener(chngLst);
		}
			
	}
	
	public void removeChangeListener(IPromptValueChangeListener chngLst)
	{
		IPromptModel[] models = getModels();
		if (models != null)
		{
			for (int i = 0; i < models.length; i++)
				models[i].removeChangeListener(chngLst);
		}
	
	}

	
	/**
	 * Find the definition corresponding with the specified option.
	 *
	 * @param opt
	 * @return
	 */
	public IPromptDefinitionValue findDefinition( String opt )
	{
		// The first model that knows the option wins. If two models define the same name, later
		// ones are never reached. Returns null when no model has it.
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			IPromptDefinitionValue def = models[i].getPromptDefinitionValue(opt);
			if ( def != null) return def;
		}
		
		return null;
	}
		
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#getPromptDefinitionValues()
	 */
	public IPromptDefinitionValue[] getDefinitions()
	{
		// Definitions are concatenated in model order, with each model's own order kept inside its
		// block.
		List defs = new ArrayList();
		IPromptModel[] models = getModels();
		for (int i = 0; i < models.length; i++) {
			IPromptDefinitionValue[] ds = models[i].getPromptDefinitionValues();
			defs.addAll(Arrays.asList(ds));
		}
		
		return (IPromptDefinitionValue[]) defs.toArray(new IPromptDefinitionValue[defs.size()]);
	}
	
	
	/**
	 * This implementation searches all of the children until the definition is found.
	 * If the definition doesn't support local value setting and an attempt is made to
	 * set it locally, an exception is thrown. NOTE, this is not expected behavior
	 * of the corresponding IPromptModel, but this is a collection..so...
	 *
	 * @param optionName The name of the option to set
	 * @param value The new value
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#setOptionValue(String,Object)
	 */
	public void setOptionValue(String optionName, Object value) throws MdException, RemoteException, IllegalStateException, ServiceException, ServerConnectionException
	{
		// An unknown option name gives null here, and the next call then ignores it. No exception
		// is raised for a missing option.
		IPromptDefinitionValue definition = findDefinition(optionName);
		setOptionValue(definition, value );
	}

	
	/**
	 * Sets the value of the provided IPromptDefinitionValue; does nothing if it is
	 * <code>null</code>.
	 *
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#setOptionValue(IPromptDefinitionValue,Object)
	 */
	public void setOptionValue(IPromptDefinitionValue definition, Object value ) throws MdException, RemoteException, IllegalStateException, ServiceException, ServerConnectionException
	{
		// The value is set directly on the definition; any notification is whatever setValue does.
		if (definition != null)
			definition.setValue(value);
	}
	
	


	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#addChangeListeners(List)
	 */
	public void addChangeListeners(List lListeners)
	{
		IPromptModel[] models = getModels();
		if ( models != null)
		{
			for (int i = 0; i < models.length; i++)
				models[i].addChangeListeners(lListeners);
		}		
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#getChangeListeners()
	 */
	public List getChangeListeners()
	{
		// A listener registered on several models appears once for each of them in this list.
		List l = new ArrayList();
		IPromptModel[] models = getModels();
		if ( models != null)
		{
			for (int i = 0; i < models.length; i++) {
				l.addAll(models[i].getChangeListeners());
			}
		}
		
		return l;
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.prompts.IPromptModel#removeChangeListeners(List)
	 */
	public void removeChangeListeners(List lListeners)
	{
		IPromptModel[] models = getModels();
		if ( models != null)
		{
			for (int i = 0; i < models.length; i++)
				models[i].removeChangeListeners(lListeners);
		}		

	}
}
