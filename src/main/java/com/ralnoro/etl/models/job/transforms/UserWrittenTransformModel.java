package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Model class for the <b>User Written</b> transformation
 * 
 */
public class UserWrittenTransformModel extends AbstractDataTransform {
	private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASUserExit"; //$NON-NLS-1$
	private static final String TRANSFORMATION_ROLE = "SASUserExit"; //$NON-NLS-1$
	private static final String ARM_DISPLAY_NAME = "UserWritten"; //$NON-NLS-1$
	/**
	 * Constructs model class for <b>User Written</b> transformation
	 * 
	 * @param sID id from the model
	 * @param parentModel parent model from the model
	 */
	public UserWrittenTransformModel(String sID, IModel parentModel) {
		super(sID, parentModel);
		// Goes through the override below, which accepts only true, so user written code is
		// switched on from construction and can never be switched off.
		setUseUserWrittenCode(true);

		// Marks the model changed only when isNew() reports a new object, so a transform loaded
		// from metadata is not flagged as modified just by being constructed.
		setChanged(isNew());
	}
	
    /**
     * @see com.ralnoro.etl.models.job.impl.BaseTransform#addDefaultSettings()
     */
	public void addDefaultSettings() {
        // A new instance starts with a work table as its default output.
        addNewWorkTable();
    }

	/**
	 * Return the transformation type ID for this model class
	 */
	public static String getTransformTypeID() {
		return TRANSFORMATION_CLASS;
	}
	
	/**
	 * Returns the transformation role for this model class
	 */
	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	}
	
	/**
	 * Returns the transformation class for this model class
	 */
	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}
	
	/**
	 * The maximum number of targets the <b>User Written</b>
	 * transformation can have is unlimited.
	 */
	protected int getMaximumDataTargetCount() {
		// Integer.MAX_VALUE stands for no upper limit. With the minimums of 0 below, any number of
		// targets from none upward is accepted.
		return Integer.MAX_VALUE;
	}
	
	/**
	 * The maximum number of sources the <b>User Written</b>
	 * transformation can have is unlimited.
	 */
	protected int getMaximumDataSourceCount() {
		return Integer.MAX_VALUE;
	}
	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#getMinimumDataSourceCount()
	 */
	protected int getMinimumDataSourceCount() {
		return 0;
	}
	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#getMinimumDataTargetCount()
	 */
	protected int getMinimumDataTargetCount() {
		return 0;
	}
	
	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#doesNoSourcesMeanIncomplete()
	 */
	protected boolean doesNoSourcesMeanIncomplete() {
		// Having no sources, no targets or no mappings does not by itself make this transform
		// incomplete.
		return false;
	}
	
	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#doesNoTargetsMeanIncomplete()
	 */
	protected boolean doesNoTargetsMeanIncomplete() {
		return false;
	}
	
	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#doesNoMappingsMeanIncomplete()
	 */
	protected boolean doesNoMappingsMeanIncomplete() {
		return false;
	}
	
	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#isComplete()
	 */
	public boolean isComplete() {
		if(!super.isComplete()) return false;

                return true;
	}
    
    /**
     * @see com.ralnoro.etl.models.job.impl.AbstractTransform#getDefaultName()
     */
	protected String getDefaultName() {
		return RB.getStringResource("UserWrittenTransformModel.Name.txt"); //$NON-NLS-1$
	}
	
	/**
	 * Always return true for user written transformation
	 *  
	 * @see com.ralnoro.etl.models.job.impl.BaseTransform#isUsingUserWrittenCode()
	 */
	public boolean isUsingUserWrittenCode() {
		return true;
	}
	
	public void setUseUserWrittenCode(boolean bUseUserWrittenCode) {
		// Only true reaches the base class. False throws IllegalArgumentException, which keeps
		// this flag consistent with isUsingUserWrittenCode always returning true.
		if(bUseUserWrittenCode) super.setUseUserWrittenCode(bUseUserWrittenCode);
		else throw new IllegalArgumentException("cannot turn off user "
				+ "written code for the user written transform");
	}
	
	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#getDisplayType()
	 */
	public String getDisplayType() {
		return RB.getStringResource("UserWrittenTransformModel.DisplayType.txt"); //$NON-NLS-1$
	}

	/**
	 * @see com.ralnoro.etl.models.node.impl.AbstractNode#getAbsoluteName()
	 */
	public String getAbsoluteName() {
		// This is a fixed, non-localized name, unlike getDisplayType, which reads a resource
		// string.
		return ARM_DISPLAY_NAME;
	}

	/**
	 * Does this support adding a work table to the transformation
	 * 
	 * @return true if this transformation supports the adding of a 
	 * work table.
	 */
	public boolean isAddWorkTableAvailable() {
		return true;
	}
	
	protected IPromptModel createOptionModel() throws IOException,
			ParserConfigurationException, SAXException,
			FileNotFoundException, ServerConnectionException,
			ServiceException, MdException {
		IPromptModel omodel = super.createOptionModel();
		// Makes the COLMACROVARS prompt visible if the inherited option model defines it. When the
		// prompt is absent, the model is returned unchanged.
		IPromptDefinitionValue dv = omodel.getPromptDefinitionValue("COLMACROVARS");
		if(dv != null) dv.setHidden(false);
		return omodel;
	}
}
