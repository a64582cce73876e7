/*
 * Builds the option prompts for a data transform and keeps them in step with it. The inherited
 * transform prompt group is merged with a standard data-transform template. The transform's
 * current settings are then copied into the SYSLAST, GENERATEFORMATSINFORMATS,
 * GenerateIndexesOnTargets, OPTION_DBI_DIRECT_EXEC and APPENDFORCE prompts. Changes made on the
 * transform reach the prompts through BaseDataTransformModelListener, and edits to prompt values
 * flow back to the transform through BaseDataTransformValueChangedListener.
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

public class BaseDataTransformPromptModel extends BaseTransformPromptModel implements IPromptModel
{
	/**
	 * Create the prompt model.
	 * 
	 * @param model
	 * @param owner
	 * 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws FileNotFoundException
	 * @throws ServiceException 
	 * @throws ServerConnectionException 
	 * @throws MdException
	 */
	public BaseDataTransformPromptModel(IModel model, IDataTransform owner) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		// Source and target tables are fetched only when the owner's source or target list exists.
		// Otherwise null is passed to the base constructor for that side.
		super(model, owner, (owner.getDataSourceList() != null) ? owner.getSourceTables() : null, (owner.getDataTargetList() != null) ? owner.getTargetTables() : null);
	}

	/**
	 * Combine the base data transform prompts with the base
	 * BaseTransformModel prompts by moving the existing prompt into this prompt definition. 
	 */
	protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
	{
		// The inherited group is built first so that the template group can be merged into it,
		// with the template group passed as the first argument.
		PromptGroupInterface grp = super.getPromptGroup();
		
		PromptGroupInterface grp1 = createPromptGroup(BaseDataTransformPromptModel.class.getResource("res/Options_StandardDataTransform_Template.xml"));
		
		// combine them into one large prompt group and return the result
		PromptGroupInterface combined = combinePromptGroups(grp1, grp); 
		// The merged group is stored as the transform prompt group as well as returned, so both
		// hold the same combined prompts.
		setTransformPromptGroup(combined);
		
		return combined;
	}
	
	protected IModelListener createModelListener()
	{
		// Mirrors transform setting changes into these prompts and forwards data source and target
		// additions and removals to the data provider.
		return new BaseDataTransformModelListener(getOwner(), this);
	}

	/**
	 * inherit
	 */
	protected void setValuesFromModel() throws RemoteException, MdException, ServerConnectionException, ServiceException
	{
		// Boolean settings are written as the strings "YES" or "NO", the same form the
		// value-change listener compares against.
		super.setValuesFromModel();
		// possible sub-entity values set
		setOptionValue("SYSLAST",((IDataTransform) getOwner()).isSYSLASTVariableGenerationEnabled() ? "YES" : "NO");
		setOptionValue("GENERATEFORMATSINFORMATS", ((IDataTransform) getOwner()).getFormatInformatGeneration() );
		setOptionValue("GenerateIndexesOnTargets", ((IDataTransform) getOwner()).isGenerateIndexesOnTargetTables() ? "YES" : "NO");
		// The DBI direct-exec value, like the format/informat value above, is passed through
		// unchanged as the transform returns it.
		setOptionValue("OPTION_DBI_DIRECT_EXEC", ((IDataTransform) getOwner()).getDBIDirectExecValue());
		setOptionValue("APPENDFORCE", ((IDataTransform) getOwner()).isAppendForceEnabled() ? "YES" : "NO");
	}
	
	protected IPromptValueChangeListener createChangeListener()
	{
		// The owner is cast to IDataTransform here, which holds because the constructor only
		// accepts an IDataTransform.
		return new BaseDataTransformValueChangedListener((IDataTransform) getOwner(), this);
	}

}
