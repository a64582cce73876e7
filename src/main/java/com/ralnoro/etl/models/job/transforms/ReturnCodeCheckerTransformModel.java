/*
 * Generates a macro that checks a transformation return code and runs the chosen action for each
 * matching condition. Three condition-action set IDs are registered at construction, and adding
 * default settings loads the condition-action set templates from metadata. Code generation takes
 * the superclass output, then wraps one %do block per set that has a condition in a macro
 * definition, followed by a call to it. The step always reports itself complete, and it takes no
 * work tables: adding them throws and saving or deleting them does nothing.
 */
package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseTransformPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ReturnCodeCheckerTransformModel extends AbstractDataTransform {

	private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASReturnCodeCheck";
	private static final String TRANSFORMATION_ROLE = "SASReturnCodeCheck";
	private static final String ARM_DISPLAY_NAME = "ReturnCodeCheck";

	public ReturnCodeCheckerTransformModel(final String id, final IModel model) {
		super(id, model);
		// Only a new step starts out changed; the template IDs are registered right after.
		setChanged(isNew());
		createConditionActionSetTemplates();
	}

	public void addDefaultSettings() throws MdException, RemoteException {
		// Load the condition action set templates from OMR
		loadConditionActionSetTemplatesFromOMR();
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		super.loadFromOMR(omr);
	}

	protected void createConditionActionSetTemplates() {
	    // These three IDs are added to the superclass's list of defined condition-action sets on
	    // every construction.
	    getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
	    getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
	    getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
	}

	public static String getTransformTypeID() {
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	}

	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}

	protected String getDefaultName() {
		return RB.getStringResource("ReturnCodeCheckerTransformModel.Name.txt");
	}

	public String getDisplayType() {
		return RB.getStringResource("ReturnCodeCheckerTransformModel.DisplayType.txt");
	}

	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}

	public boolean isResetTransformationReturnCodeWhenGeneratingCode() {
		return false;
	}

	public boolean isComplete() {
		return true;
	}

	public List getReasonsIncomplete() {
		// A new, empty list is returned on each call, so callers may modify it without affecting
		// the step.
		return new ArrayList();
	}

	protected void saveWorkTablesToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// return code checker does not support work tables
		return;
	}

	public boolean isAddWorkTableAvailable() {
		return false;
	}

	public IWorkTable addNewWorkTable() {
		throw new UnsupportedOperationException(
				"RCCheck doesnt support work tables");
	}

	protected void deleteWorkTablesFromOMR(OMRAdapter omr) throws MdException, RemoteException {
	}

	public IWorkTable[] getWorkTables() {
		// Returns null rather than an empty array, so callers must check for null before
		// iterating.
		return null;
	}

	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException,
			RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
		// Superclass code comes first, and the return-code macro is appended after it.
		super.getGeneratedCode(codeSegment);

		final List lConditionActionSets = getConditionActionSetsList();
		// With no sets nothing more is written, so no empty macro is defined or called.
		if (lConditionActionSets.size() <= 0) {
			return codeSegment;
		}
		codeSegment.addSourceCode("%macro etls_rcCheck; \n\n").indent();

		for (int iSet = 0; iSet < lConditionActionSets.size(); iSet++) {
			final IConditionActionSet caSet = (IConditionActionSet) lConditionActionSets.get(iSet);
			// Null sets and sets without a condition are skipped, so the macro may hold fewer
			// blocks than the list size.
			if (caSet != null && caSet.getCondition() != null) {
				// Each condition becomes a trimmed macro call on trans_rc, opening a %do block
				// that holds that set's action code.
				codeSegment.addSourceCode(caSet.getCondition().getConditionMacroCall("trans_rc").trim());
				codeSegment.addSourceCode("\n").addSourceCode("%do; \n").indent();
				// The action code uses the job's NLS date format setting and passes null for the
				// two remaining arguments.
				codeSegment.genActionCodeConditionCheck(
					getJob().isUsingNLSDateFormat(), codeSegment, caSet, null, null);
				codeSegment.unIndent().addSourceCode("%end; \n");
			}
		}
		// Closes and then calls the macro; with two usable sets the output is %macro etls_rcCheck,
		// two condition/%do/%end groups, %mend etls_rcCheck and the call %etls_rcCheck.
		codeSegment.addSourceCode("\n").unIndent()
				.addSourceCode("%mend etls_rcCheck; \n").
				addSourceCode("%etls_rcCheck; \n\n");

		return codeSegment;
	}

	protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException,
			FileNotFoundException, ServerConnectionException, ServiceException, MdException {
		// Options use the base transform prompt model, bound to this step and its model.
		return new BaseTransformPromptModel(getModel(), this);
	}


}
