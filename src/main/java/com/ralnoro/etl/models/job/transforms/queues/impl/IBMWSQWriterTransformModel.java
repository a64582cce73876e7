package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * IBM queue writer transform model
 */
public class IBMWSQWriterTransformModel extends CommonQueueTransformModel {
	
	/**
	 * The full class name of the control class tool
	 */
	private static final String TRANSFORMATION_CLASS =
		"com.ralnoro.wadmin.transforms.queues.IBMWSQWriter";

	/**
	 * defines transformation role
	 */
	private static final String TRANSFORMATION_ROLE = "IBMWSQWriter:HIDE";

	/**
	 * Work name to display for the transform.
	 */
	private static final String ARM_DISPLAY_NAME = "IBMWSQWriter";

	/**
	 * A new writer is marked as an IBM queue writer, with built-in row-count collection off and
	 * the three condition/action set IDs registered.
	 */
	public IBMWSQWriterTransformModel(final String sID, final IModel model) {
		super(sID, model);
		super.setCollectSourceTableRowCounts(false);
		// Both row-count flags are off; getGeneratedCode adds its own source-table row count for
		// table messages when statistics are enabled.
		super.setCollectTargetTableRowCounts(false);
		setMQSystem("IBMWSMQ");
		setReader(false);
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
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("IBMWSQWriterTransformModel.DisplayType.txt");
	}

	protected String getDefaultName() {
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("IBMWSQWriterTransformModel.Name.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IModelObject#getAbsoluteName()
	 */
	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}
	
	protected void createConditionActionSetTemplates() {
		getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
	}
	
	/**
	 * The writer option prompts come from the writer template, resolved against this class's
	 * package; getResource gives null if the file is absent.
	 */
	protected  IPromptModel createMessageOptionModel()
		throws RemoteException, MdException, ServiceException,
		ServerConnectionException, ParserConfigurationException,
		FileNotFoundException, SAXException, IOException {
    	
    	BasePromptModel p = new BasePromptModel( getModel(), this );
    	p.setPromptGroup(p.createPromptGroup(this.getClass().getResource("res/Options_WSQWriter_Template.xml")));
    	
		return p;
	}

	/**
	 * Loads the condition/action set templates; no work table is added.
	 */
	public void addDefaultSettings() throws MdException, RemoteException {
		// No work table is added here, because addNewWorkTable always throws for this transform.
		loadConditionActionSetTemplatesFromOMR();
	}
	
	/**
	 * IBM queue writers only support real tables as
	 * source for the input tables in the model. that
	 * is no work tables are supported.
	 * 
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ITransformModel#addNewWorkTable()
	 */
	public IWorkTable addNewWorkTable(){
		// Always throws; isAddWorkTableAvailable returns false to match, so callers should check
		// that before calling this.
		throw new UnsupportedOperationException("IBM queue writer transform does not support work tables");
	}
		
	public boolean isAddWorkTableAvailable(){
		return false;
	}
	
	/**
	 * Loads the transform from the OMR and leaves it marked as unchanged.
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {

		// The changed flag is cleared after the superclass load, so a load followed straight away
		// by a save writes nothing back.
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
		// Unchanged transforms are skipped; together with loadFromOMR, only edits made after
		// loading are saved.
		if(!isChanged()){
			return;
		}
		super.saveToOMR(omr);
	}
	
	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
		throws CodegenException, MdException, RemoteException,
		BadServerDefinitionException, BadLibraryDefinitionException,
		ServerException {
	
		super.getGeneratedCode(codeSegment);
		IBMWSQWriterCodegen cg = new IBMWSQWriterCodegen();
		try {
			codeSegment = cg.getGeneratedCode(codeSegment, this);

			// A writer takes its rows from the source table, so the count is made there, and only
			// for table messages.
			if(codeSegment.isRunTableStatisticsEnabled() && isTableMessage()){
				codeSegment.genRowsProcessedCount(
					getSourceTable(),
					null);
			}

			return codeSegment;
		} catch (RemoteException e) {
			// Remote, metadata and library errors are wrapped in a CodegenException tied to this
			// transform; server errors propagate as thrown.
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
			// For non-table messages no source libnames are written, and the segment is returned
			// as it came in.
			super.getGeneratedLibnameCodeForSources(codeSegment);
		}

		return codeSegment;
	}
}
