package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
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
 * Base implementation for the prompt model of an ETLS transform.
 */
public class BaseTransformPromptModel extends BasePromptModel implements
		IPromptModel {

	/**
	 * Set each time getPromptGroup builds the combined group. Null until then.
	 */
	private PromptGroupInterface m_transformPromptGroup;

	/**
	 * Create a new prompt model for a transform.
	 */
	public BaseTransformPromptModel(IModel model, ITransform owner)
			throws IOException, ParserConfigurationException, SAXException,
			FileNotFoundException, ServerConnectionException, ServiceException,
			MdException {
		super(model, owner);
	}

	/**
	 * Create a new prompt model for a transform with the specified sources
	 * and targets.
	 */
	public BaseTransformPromptModel(IModel model, ITransform owner,
			IDataObject[] sources, IDataObject[] targets) throws IOException,
			ParserConfigurationException, SAXException,
			FileNotFoundException, ServerConnectionException, ServiceException,
			MdException {
		super(model, owner, sources, targets);
	}

	/**
	 * Set the standard transform prompt group, combined with any that satisfy
	 * the role criteria for this transform.
	 */
	protected void setTransformPromptGroup(PromptGroupInterface group) {
		m_transformPromptGroup = group;
	}

	/**
	 * Retrieve the standard transform prompt group, combined with any that
	 * satisfy the role criteria for this transform.
	 */
	protected PromptGroupInterface getTransformPromptGroup() {
		return m_transformPromptGroup;
	}

	/**
	 * Each call reads the standard template again and replaces the stored group. The template
	 * group is passed first, the inherited group second. The resource path is relative to this
	 * class's package.
	 */
	protected PromptGroupInterface getPromptGroup() throws IOException,
			ParserConfigurationException, SAXException, FileNotFoundException {

		PromptGroupInterface grp = super.getPromptGroup();
		PromptGroupInterface grp1 = createPromptGroup(BaseTransformPromptModel.class
				.getResource("res/Options_StandardTransform_Template.xml"));

		PromptGroupInterface combined = combinePromptGroups(grp1, grp);
		setTransformPromptGroup(combined);
		return combined;
	}

	/**
	 * Return an array of the transform definition values
	 */
	protected IPromptDefinitionValue[] getTransformDefinitionValues() {
		// If no combined group is stored yet, the result is an empty array.
		List defValues = new ArrayList();
		PromptGroupInterface group = getTransformPromptGroup();
		if (group != null) {
			// Definitions come in visual order. Names with no matching definition value in this
			// model are skipped.
			List definitions = PromptUtil.getVisualOrderOfDefinitions(
					new PromptValues(group), false);
			IPromptDefinitionValue defValue;

			for (int i = 0; i < definitions.size(); i++) {
				defValue = this
						.getPromptDefinitionValue(((PromptDefinitionInterface) definitions
								.get(i)).getPromptName());
				if (defValue != null)
					defValues.add(defValue);
			}
		}

		return (IPromptDefinitionValue[]) defValues
				.toArray(new IPromptDefinitionValue[defValues.size()]);
	}

	protected IPromptValueChangeListener createChangeListener() {

		// The owner is cast to ITransform. Both constructors take an ITransform owner.
		return new BaseTransformValueChangedListener((ITransform) getOwner(),
				this);
	}

	protected void setValuesFromModel() throws RemoteException, MdException,
			ServerConnectionException, ServiceException {
		// The inherited values are set first, so the transform-specific options below overwrite
		// any with the same name.
		super.setValuesFromModel();

		// get the specific values from the transform
		ITransform transform = (ITransform) getOwner();

		// These four option names and the YES/NO mapping must match BaseTransformModelListener and
		// BaseTransformValueChangedListener.
		this.setOptionValue("SystemOptions", transform.getSystemOptions());
		this.setOptionValue("ETLS_DIAGNOSTICS", (transform
				.isCollectingDiagnostics() ? "YES" : "NO"));
		this.setOptionValue("ENABLECHECKPOINT", (transform
				.isCheckpointEnabled() ? "YES" : "NO"));
		this.setOptionValue("RUN_ALWAYS", transform.isRunAlways() ? "YES"
				: "NO");
	}

	protected IModelListener createModelListener() {
		return new BaseTransformModelListener(getOwner(), this);
	}

}
