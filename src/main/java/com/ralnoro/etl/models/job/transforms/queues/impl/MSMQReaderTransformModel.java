package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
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

public class MSMQReaderTransformModel extends CommonQueueTransformModel {
	
	/**
	 * The full class name of the control class tool
	 */
	private static final String TRANSFORMATION_CLASS =
		"com.ralnoro.wadmin.transforms.queues.QueueReader";

	/**
	 * defines transformation role
	 */
	private static final String TRANSFORMATION_ROLE = "QueueReader:HIDE";

	/**
	 * Work name to display for the transform.
	 */
	private static final String ARM_DISPLAY_NAME = "MSMQReader";
	
	

	/**
	 * A new reader is marked as an MSMQ queue reader, with built-in row-count collection off and
	 * the three condition/action set IDs registered.
	 */
	public MSMQReaderTransformModel(final String sID, final IModel model) {
		super(sID, model);
		// Row counts are produced in getGeneratedCode instead, on the target table for table
		// messages.
		super.setCollectSourceTableRowCounts(false);
		super.setCollectTargetTableRowCounts(false);
		setReader(true);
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
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("MSMQReaderTransformModel.DisplayType.txt");
	}

	protected String getDefaultName() {
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("MSMQReaderTransformModel.Name.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IModelObject#getAbsoluteName()
	 */
	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}
	
	/**
	 * Adds a work table for the queue data and loads the condition/action
	 * set templates.
	 */
	public void addDefaultSettings() throws MdException, RemoteException {
		addNewWorkTable();
		loadConditionActionSetTemplatesFromOMR();
	}

	protected void createConditionActionSetTemplates() {
		getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
	}
	
	protected IPromptModel createMessageOptionModel()
		throws RemoteException, MdException, ServiceException,
		ServerConnectionException, ParserConfigurationException,
		FileNotFoundException, SAXException, IOException {
    	
    	BasePromptModel p = new BasePromptModel( getModel(), this );
    	// The reader option prompts come from the MSMQ reader template next to this class;
    	// getResource gives null if the file is missing.
    	p.setPromptGroup(p.createPromptGroup(this.getClass().getResource("res/Options_MSQReader_Template.xml")));
    	
		return p;
	}

	/**
	 * Loads the transform from the OMR and leaves it marked as unchanged.
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {

		super.loadFromOMR(omr);
		
		// Should still be unchanged after loading all that stuff
		setChanged(false);
	}
	
	/**
	 * Saves the transform to the OMR only if it has been changed.
	 *
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		if(!isChanged()){
			return;
		}
		super.saveToOMR(omr);
	}
	
	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
		throws 
			CodegenException, 
			MdException, 
			RemoteException,
			BadServerDefinitionException,
			BadLibraryDefinitionException,
			ServerException {

		// Need to setMSMQPromptValuesToModel for this transform.
		// The prompt definition values must be readable before code is generated from them.
		try {
			getPromptDefinitionValues();
		} catch (Exception e) {
			throw new CodegenException(e, this);
		}
		setMSMQPromptValuesToModel(loadPromptValuesToHashMap());

		// The prompt values are in the model before the superclass or the codegen runs, so both
		// use the current values.
		super.getGeneratedCode(codeSegment);
		MSMQQueueReaderCodegen cg =	new MSMQQueueReaderCodegen();

		try {
			codeSegment = cg.getGeneratedCode(codeSegment, this);

			// Rows are counted on the target, which receives the queue data, and only for table
			// messages with statistics enabled.
			if(codeSegment.isRunTableStatisticsEnabled() && isTableMessage()){
				codeSegment.genRowsProcessedCount(
					getTargetTable(),
					null);
			}

			return codeSegment;
		} catch (RemoteException e) {
			// Remote, metadata and library errors become a CodegenException naming this transform;
			// server errors pass through.
			throw new CodegenException(e, this);
		} catch (MdException e) {
			throw new CodegenException(e, this);
		} catch (BadLibraryDefinitionException e) {
			throw new CodegenException(e,this);
		}
	}
	
	/**
	 * Builds a map from upper-cased prompt name to value text. Null values map to "". Names that
	 * differ only in case collapse to one key and the later prompt wins, e.g. "Queue" then "QUEUE"
	 * leave one QUEUE entry.
	 */
	public HashMap loadPromptValuesToHashMap(){
		String sValue;
		HashMap m_hmPromptValues = new HashMap();
    
    	try
    	{
    		
    		IPromptDefinitionValue[] promptValues = getPromptDefinitionValues();
    		for (int iPrompts=0; iPrompts < promptValues.length; iPrompts++)
    		{
    			// Reset for each prompt, so a null value does not inherit the previous prompt's
    			// text.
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
    		// Each listed exception is only printed; the caller gets whatever entries were added
    		// before the failure, possibly an empty map.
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
		// toUpperCase uses the default locale. A null name throws NullPointerException, which none
		// of the catch blocks catch.
		hashMap.put(sName.toUpperCase(), sValue);
	    // Every prompt name and value goes to the debug log.
	    Workspace.getDefaultLogger().debug("Name = " + sName + "   Value = " + sValue);
	 }	
	
}
