/*
 * Gathers the PhysicalTablePromptModel entries from the inherited model list and forwards table,
 * show and generate settings and option defaults to each of them. Read and write option strings
 * come from one private method. For each table model it takes the read or write definitions, drops
 * the transform-specific ones unless that model generates them, and renders the rest. It then
 * joins the non-empty results with single spaces. Models of other kinds are skipped by every
 * forwarding method.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.etl.models.prompts.impl.BasePromptModelCollection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The option models of a physical table (table options by DBMS, read and write options): a
 * collection of PhysicalTablePromptModel objects that shows and generates them together.
 */
public class PhysicalTablePromptModelCollection extends BasePromptModelCollection {

	public PhysicalTablePromptModelCollection() {
		super();
	}

	/**
	 * The table option models of this collection.
	 */
	public PhysicalTablePromptModel[] getTableModels() {
		// The base collection's models, which may include kinds other than
		// PhysicalTablePromptModel.
		IPromptModel[] models = getModels();
		List tableModels = new ArrayList();
		for (int i = 0; i < models.length; i++) {
			if (models[i] instanceof PhysicalTablePromptModel)
				tableModels.add(models[i]);
		}
		// A typed array of exactly the right size, so the cast holds; with no table models it is
		// empty and every forwarding loop below does nothing.
		return (PhysicalTablePromptModel[]) tableModels.toArray(new PhysicalTablePromptModel[tableModels.size()]);
	}

	/**
	 * This setter and the ones after it reach only the table models present at the call, so a
	 * table model added later does not get the setting.
	 */
	public void setTable(IPhysicalTable table) {
		PhysicalTablePromptModel[] models = getTableModels();
		for (int i = 0; i < models.length; i++)
			models[i].setTable(table);
	}

	public void setShowTableOptions() {
		PhysicalTablePromptModel[] models = getTableModels();
		for (int i = 0; i < models.length; i++)
			models[i].setShowTableOptions();
	}

	public void setShowTransformSpecificOptions() {
		PhysicalTablePromptModel[] models = getTableModels();
		for (int i = 0; i < models.length; i++)
			models[i].setShowTransformSpecificOptions();
	}

	public void setShowReadOptions() {
		PhysicalTablePromptModel[] models = getTableModels();
		for (int i = 0; i < models.length; i++)
			models[i].setShowReadOptions();
	}

	public void setShowWriteOptions() {
		PhysicalTablePromptModel[] models = getTableModels();
		for (int i = 0; i < models.length; i++)
			models[i].setShowWriteOptions();
	}

	public void setGenerateTransformSpecificOptions(boolean bGenTransformSpecific) {
		PhysicalTablePromptModel[] models = getTableModels();
		for (int i = 0; i < models.length; i++)
			models[i].setGenerateTransformSpecificOptions(bGenTransformSpecific);
	}

	/**
	 * Sets the default value of the option in every model that defines it.
	 */
	public void setDefaultValue(String optionName, Object defaultValue)
			throws RemoteException, ServerConnectionException, ServiceException, MdException {
		// A checked exception from one model stops the loop, so earlier models keep the new
		// default and later ones do not.
		PhysicalTablePromptModel[] models = getTableModels();
		for (int i = 0; i < models.length; i++)
			models[i].setOptionDefaultValue(optionName, defaultValue);
	}

	/**
	 * The options set for reading the table, e.g. "compress=yes", in parentheses when asked
	 * for and there are any.
	 */
	public StringBuffer getReadTableOptionsString(boolean parenthesis) throws RemoteException, MdException,
			BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
		return getTableOptionsString(true, parenthesis, null);
	}

	/**
	 * The options set for writing the table, followed by the additional options given, in
	 * parentheses when asked for and there are any.
	 */
	public StringBuffer getWriteTableOptionsString(boolean parenthesis, String additionalTableOptions)
			throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
			CodegenException, ServerException {
		return getTableOptionsString(false, parenthesis, additionalTableOptions);
	}

	/**
	 * The read flag picks the read or the write option definitions; read strings never get
	 * additional options, since getReadTableOptionsString passes null.
	 */
	private StringBuffer getTableOptionsString(boolean read, boolean parenthesis, String additionalTableOptions)
			throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
			CodegenException, ServerException {
		StringBuffer options = new StringBuffer();
		PhysicalTablePromptModel[] models = getTableModels();
		try {
			for (int i = 0; i < models.length; i++) {
				PhysicalTablePromptModel model = models[i];
				// Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
				// removeAll on it would throw UnsupportedOperationException.
				List defs = new ArrayList(Arrays.asList(read ? model.getAccessReadOptions() : model.getAccessWriteOptions()));
				// Unless the model generates them, the definitions returned for LOCATION user info
				// LOCATION_TRANSFORM_SPECIFIC are removed, matched by equals.
				if (!model.isGenerateTransformSpecificOptions())
					defs.removeAll(Arrays.asList(model.getPromptDefinitionsWithUserInfo(
						PhysicalTablePromptModel.LOCATION, PhysicalTablePromptModel.LOCATION_TRANSFORM_SPECIFIC)));
				// Trimmed so that an empty or blank result can be skipped and no double spaces
				// appear in the joined string.
				String modelOptions = model.getOptionsString(null, null, false, false, false, true,
					(IPromptDefinitionValue[]) defs.toArray(new IPromptDefinitionValue[defs.size()])).toString().trim();
				// Non-empty results are joined by one space: models giving "a=1", "" and "b=2"
				// yield "a=1 b=2".
				if (modelOptions.length() > 0)
					options.append(options.length() > 0 ? " " : "").append(modelOptions);
			}
		} catch (ServerConnectionException e) {
			// Both failures are wrapped in ServerException, which the signature declares, so
			// callers handle a single type.
			throw new ServerException(e);
		} catch (ServiceException e) {
			throw new ServerException(e);
		}
		// Extra options come last and trimmed; null or blank text adds nothing.
		if (additionalTableOptions != null && additionalTableOptions.trim().length() > 0)
			options.append(options.length() > 0 ? " " : "").append(additionalTableOptions.trim());
		// Parentheses wrap the whole string only when it has content: "a=1 b=2" becomes "(a=1
		// b=2)", while an empty result stays empty rather than "()".
		if (parenthesis && options.length() > 0)
			options.insert(0, '(').append(')');
		return options;
	}

	protected IPromptModelCollection copyObject(IObject newOwner) {
		return new PhysicalTablePromptModelCollection();
	}
}
