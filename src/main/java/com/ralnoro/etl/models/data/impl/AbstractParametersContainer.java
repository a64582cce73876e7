/*
 * Keeps a prompt group as the parameters of a repository object, stores it as XML in one property,
 * and builds a prompt model over it on demand. setPromptGroup records an undo edit, drops the
 * cached model and fires a change event, while loadFromOMR installs the parsed group through
 * setPromptGroupImpl with no edit or event. When the stored XML cannot be parsed, the raw text is
 * kept and saveToOMR leaves the stored property untouched. getPromptModel depends on getParameters
 * to create the model first.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.workspace.Workspace;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.prefs.BackingStoreException;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A repository object with parameters (a table, a transform definition ...): a prompt group whose
 * prompts are the parameters. The group is kept with the object as prompt XML, in the property
 * "PromptGroup" of its "PARAMETERS" property set.
 */
public abstract class AbstractParametersContainer extends AbstractComplexPersistableObject implements IParametersContainer
{
    private static final String PARAMETERS_SET_NAME = "PARAMETERS";
    private static final String PROMPT_GROUP_PROPERTY = "PromptGroup";

    /**
     * The current group; null means no parameters, which makes getParameters return an empty array
     * and saveToOMR skip writing XML.
     */
    private PromptGroupInterface m_promptGroup;

    /** The stored parameter XML when it could not be read; kept so that a save leaves it in place. */
    private String m_unreadParametersXML;

    /** The parameters' values over the group, made on first use. */
    private BasePromptModel m_parametersModel;

    public AbstractParametersContainer(String sID, IModel model)
    {
        super(sID, model);
    }

    public PromptGroupInterface getPromptGroup()
    {
        return m_promptGroup;
    }

    public void setPromptGroup(PromptGroupInterface promptGroup)
    {
        // The same instance returns early, with no undo edit, no event and the cached model kept.
        if (m_promptGroup == promptGroup)
            return;
        // The edit is recorded before the field changes so it captures the old group.
        if (isUndoSupported())
            undoableEditHappened(new SetPromptGroupUndoable(m_promptGroup, promptGroup));
        // After an explicit set, even to null, unreadable stored XML is no longer protected: the
        // next save writes the new group or deletes the property.
        m_unreadParametersXML = null;
        setPromptGroupImpl(promptGroup);
        fireModelChangedEvent("IParametersContainer:PromptGroupChanged", promptGroup);
    }

    private void setPromptGroupImpl(PromptGroupInterface promptGroup)
    {
        m_promptGroup = promptGroup;
        // The cached model was built over the old group, so it is disposed; the next getParameters
        // builds one for the new group.
        if (m_parametersModel != null)
            m_parametersModel.dispose();
        m_parametersModel = null;
    }

    /** The parameters: the values of the group's prompts; none without a group. */
    public IPromptDefinitionValue[] getParameters()
    {
        if (m_promptGroup == null)
            return new IPromptDefinitionValue[0];
        if (m_parametersModel == null)
        {
            try
            {
                BasePromptModel parametersModel = new BasePromptModel(getModel(), this);
                parametersModel.setPromptGroup(m_promptGroup);
                // The field is assigned only after setPromptGroup succeeds, so a failure leaves it
                // null and the next call tries again.
                m_parametersModel = parametersModel;
            }
            catch (Exception ex)
            {
                ModelLogger.getDefaultLogger().error("The parameters of " + getName() + " could not be read", ex);
                return new IPromptDefinitionValue[0];
            }
        }
        return m_parametersModel.getPromptDefinitionValues();
    }

    /** The prompt model over the parameters; null without a group. */
    public IPromptModel getPromptModel()
    {
        // Called only to build the model; the result stays null with no group or when building
        // failed.
        getParameters();
        return m_parametersModel;
    }

    public boolean hasParameters()
    {
        return m_promptGroup != null && !m_promptGroup.getPromptDefinitions(true).isEmpty();
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        // A missing property comes back as the empty default, which leaves the group null.
        String sXML = loadPropertyFromOMR(omr, PARAMETERS_SET_NAME, PROMPT_GROUP_PROPERTY, "", 1);
        PromptGroupInterface group = null;
        m_unreadParametersXML = null;
        if (sXML.length() > 0)
        {
            try
            {
                group = (PromptGroupInterface) PromptUtils.getObjectForXML(
                    Workspace.getWorkspace().getUserContext(), sXML);
            }
            catch (Exception ex)
            {
                ModelLogger.getDefaultLogger().error("The parameters of " + getName() + " could not be read", ex);
                // The group stays null, but the text is kept so that saveToOMR neither overwrites
                // nor deletes it.
                m_unreadParametersXML = sXML;
            }
        }
        // Installs the group without an undo edit or event and clears any cached model.
        setPromptGroupImpl(group);
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.saveToOMR(omr);
        // There are three cases: a group is written as XML; no group and no unread XML deletes the
        // property; no group with unread XML leaves the stored property as it is.
        if (m_promptGroup != null)
        {
            try
            {
                savePropertyToOMR(omr, PARAMETERS_SET_NAME, PROMPT_GROUP_PROPERTY, PROMPT_GROUP_PROPERTY, "",
                    PromptUtils.getXMLForObject(m_promptGroup, null).toString(), 12, 1);
            }
            catch (ParserConfigurationException ex)
            {
                // Checked exceptions from building the XML are wrapped so the method keeps its
                // MdException signature.
                throw new MdException(ex);
            }
            catch (BackingStoreException ex)
            {
                throw new MdException(ex);
            }
        }
        else if (m_unreadParametersXML == null)
            deletePropertyFromOMR(omr, PARAMETERS_SET_NAME, PROMPT_GROUP_PROPERTY);
    }

    public void dispose()
    {
        if (m_parametersModel != null)
            m_parametersModel.dispose();
        m_parametersModel = null;
        super.dispose();
    }

    /** Writes the object to the stream, for debugging. */
    public void dump(PrintStream strm)
    {
        strm.println("<" + getClass().getName() + " id=\"" + getID() + "\" name=\"" + getName() + "\">");
    }

    /**
     * Undo and redo run super first, so the Swing base class rejects a call in the wrong state,
     * then replay through setPromptGroup, which fires the same event and drops the cached model.
     */
    private class SetPromptGroupUndoable extends AbstractUndoableEdit
    {
        private PromptGroupInterface m_old;
        private PromptGroupInterface m_new;

        SetPromptGroupUndoable(PromptGroupInterface oldGroup, PromptGroupInterface newGroup)
        {
            m_old = oldGroup;
            m_new = newGroup;
        }

        public void undo()
        {
            super.undo();
            setPromptGroup(m_old);
        }

        public void redo()
        {
            super.redo();
            setPromptGroup(m_new);
        }
    }
}
