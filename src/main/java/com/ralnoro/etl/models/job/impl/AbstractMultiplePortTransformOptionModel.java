/*
 * Builds the option prompts of a transform with ports: the data transform options plus the
 * update-table-metadata option when the option group defines it. Values go from the transform to
 * the prompts in setValuesFromModel and through the model listener, and come back through the
 * value change listener. Both listeners are made for the owning transform and this prompt model.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.job.IMultiplePortTransformModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The options of a transform with ports: the data transform options and, where the option group
 * has it, whether the metadata of the target tables is updated.
 */
public class AbstractMultiplePortTransformOptionModel extends BaseDataTransformPromptModel
{
    public AbstractMultiplePortTransformOptionModel(IModel model, IMultiplePortTransformModel owner)
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
        ServerConnectionException, ServiceException, MdException
    {
        super(model, owner);
    }

    protected void setValuesFromModel() throws RemoteException, MdException, ServerConnectionException, ServiceException
    {
        super.setValuesFromModel();
        // Only an option group that defines the prompt gets a value; without it this step is
        // skipped.
        if (getPromptDefinitionValue(IMultiplePortTransformModel.UPDATE_TABLE_METADATA_PROMPT_NAME) != null)
        {
            // The boolean is shown as the string YES or NO, the form the value change listener
            // reads back.
            setOptionValue(IMultiplePortTransformModel.UPDATE_TABLE_METADATA_PROMPT_NAME,
                ((IMultiplePortTransformModel) getOwner()).isUpdateTableMetadata() ? "YES" : "NO");
        }
    }

    protected IModelListener createModelListener()
    {
        // Carries transform changes into the prompts while the transform is edited elsewhere.
        return new AbstractMultiplePortTransformOptionModelListener((IMultiplePortTransformModel) getOwner(), this);
    }

    protected IPromptValueChangeListener createChangeListener()
    {
        // Carries prompt edits back into the transform.
        return new AbstractMultiplePortTransformOptionValueChangeListener((IMultiplePortTransformModel) getOwner(), this);
    }
}
