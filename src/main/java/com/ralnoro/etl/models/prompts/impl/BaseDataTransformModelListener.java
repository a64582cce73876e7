package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.rmi.RemoteException;

/**
 * Generic listener for BaseDataTransform objects.  Call
 * this listener's modelChanged() method when the outside object has changed.
 *
 */
public class BaseDataTransformModelListener extends BaseTransformModelListener
{
	/**
	 * Create a listener for the given data transform object.   
	 * listener's and object's lifecycles should be the same.
	 * @param dt
	 * @param model
	 */
	public BaseDataTransformModelListener(IObject dt, IPromptModel model)
	{
		// The listener keeps the data transform and the prompt model, and should live exactly as
		// long as the transform it watches.
		super(dt, model);
	}

	/**
	 * inherit
	 */
	public void modelChanged(ModelEvent ev)
	{
		// The check is by object identity, so events from any other model object, even an equal
		// one, are ignored.
		if(ev.getModelObject() != getModelObject())
			return;
		
		// event from the other base, so pass it to them for common handling
		super.modelChanged(ev);
		
		// A null event type throws NullPointerException on the next comparisons, and that
		// exception is not among the ones caught below.
		String type = ev.getType();
		try
		{
			// Type strings mix "::" and "." as separators, for example
			// GenerateIndexesOnTargetsChanged uses a dot. Each must be matched exactly as the
			// transform fires it.
			if (type.equals("DataTransform::GenerateSYSLASTChanged"))
			{
				// update the prompt GenerateSYSLAST prompt
				getPromptModel().setListeningForChanges(false);
				// Listening is switched off while the value is pushed into the prompt. Otherwise
				// the value-change listener would write it straight back to the transform. The
				// finally blocks switch it back on even if setOptionValue throws.
				try
				{
					// The prompt holds upper-case "YES" or "NO", which is not
					// IPromptDefinitionValue.YES ("Yes").
					m_promptModel.setOptionValue("SYSLAST", ((IDataTransform) ev.getModelObject()).isSYSLASTVariableGenerationEnabled()?"YES":"NO");
				}
				finally
				{
					getPromptModel().setListeningForChanges(true);
				}
			}
			else if (type.equals("DataTransform::GenerateFORMATINFORMATChanged"))
			{
				// update the GENERATEFORMATSINFORMATS prompt
				getPromptModel().setListeningForChanges(false);
				try
				{
					m_promptModel.setOptionValue("GENERATEFORMATSINFORMATS", ((IDataTransform) ev.getModelObject()).getFormatInformatGeneration());
				}
				finally
				{
					getPromptModel().setListeningForChanges(true);
				}
			}
			else if (type.equals("DataTransform.GenerateIndexesOnTargetsChanged"))
			{
				// update the GenerateIndexesOnTargets prompt
				getPromptModel().setListeningForChanges(false);
				try
				{
					m_promptModel.setOptionValue("GenerateIndexesOnTargets", ((IDataTransform) ev.getModelObject()).isGenerateIndexesOnTargetTables()?"YES":"NO");
				}
				finally
				{
					getPromptModel().setListeningForChanges(true);
				}
			}
			
			else if (type.equals("DataTransform::AppendForceChanged"))
			{
				// update the APPENDFORCE prompt
				getPromptModel().setListeningForChanges(false);
				try
				{
					m_promptModel.setOptionValue("APPENDFORCE", ((IDataTransform) ev.getModelObject()).isAppendForceEnabled() ? "YES" : "NO");
				}
				finally
				{
					getPromptModel().setListeningForChanges(true);
				}
			}
			
			// This chain runs separately from the option chain above. With no data provider,
			// source and target events are dropped.
			PromptDataProvider prov = m_promptModel.getDataProvider();
			if(prov != null &&
					"DataTransform.DataSourceAdded".equals(ev.getType()))
			{
				// Each provider change is wrapped in one compound undoable, so it undoes as a
				// single step. The finally block keeps every start paired with an end.
				m_promptModel.getModel().startCompoundUndoable();
				try
				{
					// then add the source/target to the data provider
					// also add listener to the source/target
					prov.addDataSource((IDataObject) ev.getData());
				}
				finally
				{
					m_promptModel.getModel().endCompoundUndoable();
				}
			}
			else if(prov != null &&
					"DataTransform.DataSourceRemoved".equals(ev.getType()))
			{
				m_promptModel.getModel().startCompoundUndoable();
				try
				{
					// remove source from the data provider
					prov.removeDataSource((IDataObject) ev.getData());

				}
				finally
				{
					m_promptModel.getModel().endCompoundUndoable();
				}
			}
			else if(prov != null &&
					"DataTransform.DataTargetAdded".equals(ev.getType()))
			{
				m_promptModel.getModel().startCompoundUndoable();
				try
				{
					// then add the source/target to the data provider
					// also add listener to the source/target
					prov.addDataTarget((IDataObject) ev.getData());
				}
				finally
				{
					m_promptModel.getModel().endCompoundUndoable();
				}
			}
			else if(prov != null &&
					"DataTransform.DataTargetRemoved".equals(ev.getType()))
			{
				m_promptModel.getModel().startCompoundUndoable();
				try
				{
					// remove target from the data provider
					prov.removeDataTarget((IDataObject) ev.getData());
				}
				finally
				{
					m_promptModel.getModel().endCompoundUndoable();
				}
			}
			
		}
		catch (ServerConnectionException exc)
		{
			// Failures are logged and not rethrown, so whoever fired the event never learns that
			// an update failed.
			ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
		}
		catch (ServiceException exc)
		{
			ModelLogger.getDefaultLogger().error("ServiceException", exc);
		}
		catch (RemoteException exc)
		{
			ModelLogger.getDefaultLogger().error("RemoteException", exc);
		}
		catch (MdException exc)
		{
			ModelLogger.getDefaultLogger().error("MdException", exc);
		}
	}
}
