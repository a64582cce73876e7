/*
 * Writes edits of the SYSLAST and GenerateIndexesOnTargets options back to the data transform as
 * booleans, after the parent's general transform handling, all inside one compound undoable on the
 * owner's model.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.PromptValueChangeListener;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public class BaseDataTransformValueChangedListener extends BaseTransformValueChangedListener
implements PromptValueChangeListener {
	/**
	 * The same object as the owner, kept with its data-transform type so the setters below need no
	 * cast.
	 */
	private IDataTransform m_dataTransform;

	public BaseDataTransformValueChangedListener(IDataTransform owner,
			IPromptModel model) {
		super(owner, model);
		m_dataTransform = owner;
	}

	public void promptValueChanged(PromptValueChangeEventInterface event) {
		if (!isListeningForChanges())
			return;

		getOwner().getModel().startCompoundUndoable();
		try {
			super.promptValueChanged(event);
			PromptDefinitionInterface def = event.getPromptDefinition();

			if (def.getPromptName().equals("SYSLAST")) {

				Object value = m_model.getOptionValue(def.getPromptName());
				// A missing option counts as YES, so a null SYSLAST value enables generation; any
				// value other than YES, such as NO, disables it.
				if (value == null) {
					value = "YES";
				}
				m_dataTransform.setSYSLASTVariableGenerationEnabled(value.equals("YES"));
			}
			else if (def.getPromptName().equals("GenerateIndexesOnTargets")){
				Object value = m_model.getOptionValue(def.getPromptName());
				if (value == null) {
					value = "YES";
				}
				m_dataTransform.setGenerateIndexesOnTargetTables(value.equals("YES"));
			}
		}
		finally {
			getOwner().getModel().endCompoundUndoable();
		}
	}

}
