/*
 * Models a queue reader transform for the "IBMWSMQ" queue system. The constructor switches off
 * table row counts, marks the model as a reader and registers the success, warning and error
 * condition/action set IDs. addDefaultSettings adds a work table and then loads the
 * condition/action templates. Code generation runs the base class output first, then the reader
 * codegen, then an optional rows-processed count; codegen failures are rethrown as
 * CodegenException.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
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
 * IBM queue reader transform model
 */
public class IBMWSQReaderTransformModel extends CommonQueueTransformModel {
	
	/**
	 * The full class name of the control class tool
	 */
	private static final String TRANSFORMATION_CLASS =
		"com.ralnoro.wadmin.transforms.queues.IBMWSQReader";

	/**
	 * defines transformation role
	 */
	private static final String TRANSFORMATION_ROLE = "IBMWSQReader:HIDE";

	/**
	 * Work name to display for the transform.
	 */
	private static final String ARM_DISPLAY_NAME = "IBMWSQReader";

	public IBMWSQReaderTransformModel(final String sID, final IModel model) {
		super(sID, model);
		// Row counts are switched off for both source and target tables of this transform.
		super.setCollectSourceTableRowCounts(false);
		super.setCollectTargetTableRowCounts(false);
		// The queue system and the reader flag are stored on the common queue model before the
		// condition/action IDs are registered.
		setMQSystem("IBMWSMQ");
		setReader(true);
			
		createConditionActionSetTemplates();
	}
	
	/**
	 * Returns the transformation type ID of the transform. This is the full class
	 * name of the transformation without any double quotes.
	 * @return Transform type ID
	 */	
	public static String getTransformTypeID(){
		// Static, so a caller can match the type ID without an instance; it is the same value
		// getTransformClass returns.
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
	
	protected String getDefaultName() {
		// The default name is read from the resource bundle by key, so it follows the bundle's
		// locale.
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("IBMWSQReaderTransformModel.Name.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ITransformModel#getDisplayType()
	 */
	public String getDisplayType() {
		return com.ralnoro.etl.models.job.transforms.RB.getStringResource("IBMWSQReaderTransformModel.DisplayType.txt");
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IModelObject#getAbsoluteName()
	 */
	public String getAbsoluteName() {
		// A fixed constant, unlike the display type, which comes from the resource bundle.
		return ARM_DISPLAY_NAME;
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
    	// The template is resolved relative to this class's package, in its "res" folder.
    	p.setPromptGroup(p.createPromptGroup(this.getClass().getResource("res/Options_WSQReader_Template.xml")));
    	
		return p;
	}

	/**
	 * Adds a work table for the queue data and loads the condition/action
	 * set templates.
	 */
	public void addDefaultSettings() throws MdException, RemoteException {
		addNewWorkTable();
		loadConditionActionSetTemplatesFromOMR();
	}

	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
			throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException,
			ServerException {
		// The base result is discarded, so only the changes it makes to codeSegment carry forward.
		super.getGeneratedCode(codeSegment);
		IBMWSQReaderCodegen cg = new IBMWSQReaderCodegen();
		try {
			// Reassigned because the reader codegen returns the segment used from here on.
			codeSegment = cg.getGeneratedCode(codeSegment, this);

			// The count runs only when table statistics are enabled and the message is a table
			// message; for this reader it is taken on the target table.
			if(codeSegment.isRunTableStatisticsEnabled() && isTableMessage()){
				codeSegment.genRowsProcessedCount(
					getTargetTable(),
					null);
			}

			return codeSegment;
		} catch (RemoteException e) {
			// Remote, metadata and library failures are wrapped with this transform; the other
			// declared exceptions pass through unchanged.
			throw new CodegenException(e, this);
		} catch (MdException e) {
			throw new CodegenException(e, this);
		} catch (BadLibraryDefinitionException e) {
			throw new CodegenException(e,this);
		}
	}
}
