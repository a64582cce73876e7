package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MSMQWriterTransformModel extends CommonQueueTransformModel {
	
	/**
	 * The full class name of the control class tool
	 */
	private static final String TRANSFORMATION_CLASS =
		"com.ralnoro.wadmin.transforms.queues.QueueWriter";

	/**
	 * defines transformation role
	 */
	private static final String TRANSFORMATION_ROLE = "QueueWriter:HIDE";

	/**
	 * Work name to display for the transform.
	 */
	private static final String ARM_DISPLAY_NAME = "MSMQWriter";

	/**
	 * A new writer is marked as an MSMQ queue writer, with built-in row-count collection off and
	 * the three condition/action set IDs registered.
	 */
	public MSMQWriterTransformModel(final String sID, final IModel model) {
		super(sID, model);
		// Row counts are produced in getGeneratedCode instead, on the source table for table
		// messages.
		super.setCollectSourceTableRowCounts(false);
		super.setCollectTargetTableRowCounts(false);
		setReader(false);
		setMQSystem("MSMQ");
		createConditionActionSetTemplates();
	}
	
	/**
	 * Returns the transformation type ID of the transform. This is the full class
	 * name of the transformation without any double quotes.
	 * @return Transform type ID
	 */	
	public static String getTransformTypeID(){
		return TRANSFORMATION_CLASS;
	}	

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.TransformModel#getTransformRole()
	 */
	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	}
	
	/**
	 * MSMQ queue writers only support real tables as
	 * source for the input tables in the model. that
	 * is no work tables are supported.
	 * 
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ITransformModel#isAddWorkTableAvailable()
	 */
	public boolean isAddWorkTableAvailable() {
		// Returns false to match addNewWorkTable, which always throws for this transform.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.TransformModel#getTransformClass()
	 */
	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ITransformModel#getDisplayType()
	 */
	public String getDisplayType() {
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("MSMQWriterTransformModel.DisplayType.txt");
	}

	protected String getDefaultName() {
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("MSMQWriterTransformModel.Name.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IModelObject#getAbsoluteName()
	 */
	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}
	
	/**
	 * Loads the condition/action set templates; no work table is added.
	 */
	public void addDefaultSettings() throws MdException, RemoteException {
		// No work table is added, since addNewWorkTable throws here.
		loadConditionActionSetTemplatesFromOMR();
	}
	
	protected IPromptModel createMessageOptionModel()
		throws RemoteException, MdException, ServiceException,
		ServerConnectionException, ParserConfigurationException,
		FileNotFoundException, SAXException, IOException {
    	
    	BasePromptModel p = new BasePromptModel( getModel(), this );
    	// The writer option prompts come from the MSMQ writer template beside this class;
    	// getResource gives null if the file is missing.
    	p.setPromptGroup(p.createPromptGroup(this.getClass().getResource("res/Options_MSQWriter_Template.xml")));
    	
		return p;
	}
	
	/**
	 * MSMQ queue writers only support real tables as
	 * source for the input tables in the model. that
	 * is no work tables are supported.
	 * 
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ITransformModel#addNewWorkTable()
	 */
	public IWorkTable addNewWorkTable(){
		// Always throws, so callers must check isAddWorkTableAvailable first.
		throw new UnsupportedOperationException("Microsoft queue writer transform does not support work tables");
	}

	protected void createConditionActionSetTemplates() {
		getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
	}

	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
		throws CodegenException, MdException, RemoteException,
		BadServerDefinitionException, BadLibraryDefinitionException,
		ServerException {
		
		// Note: First set the Model With prompt values.
		// Need to LoadPrompValuesToHashMap() and the setMSMQPromptValuesToModel for this transform.
		// The prompt definition values must be readable before code is generated from them.
		try {
			getPromptDefinitionValues();
		} catch (Exception e) {
			throw new CodegenException(e, this);
		}
		setMSMQPromptValuesToModel(loadPromptValuesToHashMap());
		
		// Runs only after the prompt values have been placed in the model, so the superclass and
		// the writer codegen both see them.
		super.getGeneratedCode(codeSegment);

		MSMQQueueWriterCodegen cg = new MSMQQueueWriterCodegen();
		
		try {
			
			codeSegment = cg.getGeneratedCode(codeSegment, this);

			// A writer reads from its source table, so the count is made there for table messages.
			if(codeSegment.isRunTableStatisticsEnabled() && isTableMessage()){
				codeSegment.genRowsProcessedCount(
					getSourceTable(),
					null);
			}

			return codeSegment;
		} catch (RemoteException e) {
			// Remote, metadata and library errors are wrapped in a CodegenException tied to this
			// transform; server errors propagate unchanged.
			throw new CodegenException(e, this);
		} catch (MdException e) {
			throw new CodegenException(e, this);
		} catch (BadLibraryDefinitionException e) {
			throw new CodegenException(e,this);
		}
	}

	public ICodeSegment getGeneratedLibnameCodeForSources(
		ICodeSegment codeSegment)
		throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException {

		/*
		 * Only include the libnames of the source tables when the
		 * message is a table message.
		 */
		if(isTableMessage()){
			// Non-table messages need no source libnames, so the segment comes back unchanged.
			super.getGeneratedLibnameCodeForSources(codeSegment);
		}
		return codeSegment;
	}

	 /**
	  * Keys are upper-cased prompt names and null values become "". Names differing only in case
	  * share one key, and the later prompt's value is kept.
	  */
	 public HashMap loadPromptValuesToHashMap(){
			
	 	 String sValue;
		 HashMap m_hmPromptValues = new HashMap();
		 
	    	try
	    	{
	    		
	    		IPromptDefinitionValue[] promptValues = getPromptDefinitionValues();
	    		for (int iPrompts=0; iPrompts < promptValues.length; iPrompts++)
	    		{
					// Cleared for each prompt, so a null value never carries over the previous
					// prompt's text.
					sValue =  "";
					if (promptValues[iPrompts].getValue() != null)
					{
						sValue = promptValues[iPrompts].getValue().toString();
					}
					addOption(m_hmPromptValues, promptValues[iPrompts].getName(), sValue);
	    		}
	    		
	    	}
	    	catch (RemoteException e)
	    	{
	    		// Failures are printed and swallowed; the map holds only the prompts read before
	    		// the error, possibly none.
	    		e.printStackTrace();
	    	}
    		catch (ServiceException e)
    		{
    			e.printStackTrace();
    		}
    		catch (ServerConnectionException e)
    		{
    			e.printStackTrace();
    		}
    		catch (FileNotFoundException e)
    		{
    			e.printStackTrace();
    		}
    		catch (MdException e)
    		{
    			e.printStackTrace();
    		}
    		catch (ParserConfigurationException e)
    		{
    			e.printStackTrace();
    		}
    		catch (SAXException e)
    		{
    			e.printStackTrace();
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}
    
	    	return m_hmPromptValues;
	    	
	} 
	 
	 private void addOption(HashMap hashMap, String sName, String sValue)
	 {
		// toUpperCase follows the default locale. A null name throws NullPointerException, which
		// escapes the caller's catch blocks.
		hashMap.put(sName.toUpperCase(), sValue);
	    Workspace.getDefaultLogger().debug("Name = " + sName + "   Value = " + sValue);
	 }	

}
