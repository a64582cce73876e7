/*
 * Pushes edited option prompt values back onto the data transform. Each event first gets the
 * inherited transform handling. Then, depending on the prompt's name, the matching setter on the
 * data transform is called, with a default substituted when the value is null.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.PromptValueChangeListener;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * Handle any data transform option value changes.
 *
 */
public class BaseDataTransformValueChangedListener extends BaseTransformValueChangedListener implements
		PromptValueChangeListener
{
	/**
	 * The same object as the inherited owner, kept with its data-transform type so the setters can
	 * be called without casting.
	 */
	private IDataTransform m_dataTransform;
	
	public BaseDataTransformValueChangedListener(IDataTransform owner, IPromptModel model)
	{
		super(owner, model);
		
		m_dataTransform = owner;
	}

	/**
	 * inherit
	 */
	public void promptValueChanged(PromptValueChangeEventInterface event)
	{
		// Events are ignored while listening is switched off, so values copied in from the
		// transform are not written back to it.
		if (!isListeningForChanges())
			return;

		// Every setter call for one event, including the inherited handling, forms a single
		// compound undo step. The step is closed in finally even if a setter throws.
		getOwner().getModel().startCompoundUndoable();
		try
		{
			super.promptValueChanged(event);
			
			// push the changed option value to the data transform
			PromptDefinitionInterface def = event.getPromptDefinition();
			if (def.getPromptName().equals("SYSLAST"))
			{
				// The value is re-read from the model. A null value counts as "YES", and any other
				// value that is not exactly "YES" turns the setting off.
				Object value = m_model.getOptionValue(def.getPromptName());
				if (value == null)
		        {
					value = "YES"; //$NON-NLS-1$
		        }
				m_dataTransform.setSYSLASTVariableGenerationEnabled(value.equals("YES"));
			}
			else if(def.getPromptName().equals("GENERATEFORMATSINFORMATS"))
			{
				Object value = m_model.getOptionValue(def.getPromptName());
				if (value == null)
		        {
					// A null value falls back to "JOB"; any other value is cast to String before
					// being set.
					value = "JOB";
		        }
				m_dataTransform.setFormatInformatGeneration(((String)value) );
			}
			else if (def.getPromptName().equals("GenerateIndexesOnTargets"))
			{
				Object value = m_model.getOptionValue(def.getPromptName());
				if (value == null)
		        {
					value = "YES"; //$NON-NLS-1$
		        }
				m_dataTransform.setGenerateIndexesOnTargetTables(value.equals("YES"));
			}
			else if ("OPTION_DBI_DIRECT_EXEC".equals(def.getPromptName()))
			{
				// Unlike the other options, this one takes the event's new value directly, and
				// null becomes an empty string.
				Object value = event.getNewValue();
				if (value == null)
		        {
					value = ""; //$NON-NLS-1$
		        }
				m_dataTransform.setDBIDirectExec((String) value);
			}
			else if ("APPENDFORCE".equals(def.getPromptName()))
			{
				Object value = m_model.getOptionValue(def.getPromptName());
				if (value == null)
		        {
					value = "YES"; //$NON-NLS-1$
		        }
				m_dataTransform.setAppendForceEnabled(value.equals("YES"));
			}
		}
		finally
		{
			getOwner().getModel().endCompoundUndoable();
		}
	}
}
