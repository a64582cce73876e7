package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IPrePostCode;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the jobs and transforms: an object with user code run before it (pre-process) and
 * after it (post-process). Each piece of code is kept in a user-written code container that the
 * object factory creates; the container keeps its code and whether it is active in the
 * repository beside this object.
 */
public abstract class AbstractPrePostCodeContainer extends AbstractComplexPersistableObject implements IPrePostCode
{
    private static final String PREPROCESS_ROLE = "PreProcessSourceCode";
    private static final String POSTPROCESS_ROLE = "PostProcessSourceCode";

    private IUserWrittenCodeContainer m_codePreProcess;
    private IUserWrittenCodeContainer m_codePostProcess;
    private ModelList m_lConditionActionSets;
    private List m_lDefinedConditionActionSetIds = new ArrayList();

    public AbstractPrePostCodeContainer(String sID, IModel model)
    {
        super(sID, model);
        m_codePreProcess = createCodeContainer(PREPROCESS_ROLE, "IPrePostCode:preProcessActiveChanged",
            "IPrePostCode:preProcessCodeChanged");
        m_codePostProcess = createCodeContainer(POSTPROCESS_ROLE, "IPrePostCode:postProcessActiveChanged",
            "IPrePostCode:postProcessCodeChanged");
        m_lConditionActionSets = new ModelList(this,
            new String[] { "Object:ConditionActionSetAdded", "Object:ConditionActionSetRemoved" },
            ModelList.SAVE_AS_OWNER_OF_OBJECTS, IConditionActionSet.class);
    }

    /**
     * A container of code kept in a transformation of its own (its role tells which code it holds),
     * whose active state is the transformation's IsActive flag. The owner keeps the
     * transformation's id in an option, to find it again on load.
     */
    private IUserWrittenCodeContainer createCodeContainer(String sRole, String sActiveEvent, String sCodeEvent)
    {
        if (getModel() == null || getObjectFactory() == null)
        {
            return null;
        }
        IUserWrittenCodeContainer container = getObjectFactory().createUserWrittenHelper(this);
        container.setContainerRole(sRole);
        container.setActiveFlagLocation(1);
        container.setActiveEventName(sActiveEvent);
        container.setCodeChangeEventName(sCodeEvent);
        return container;
    }

    public IUserWrittenCodeContainer getPreProcessCode()
    {
        return m_codePreProcess;
    }

    public IUserWrittenCodeContainer getPostProcessCode()
    {
        return m_codePostProcess;
    }

    /** Pre-process code is used when it is active and there is code. */
    public boolean isUsingPreProcessCode()
    {
        return m_codePreProcess != null && m_codePreProcess.isActive()
            && m_codePreProcess.getUserWrittenSourceCode() != null;
    }

    public boolean isPreProcessEnabled()
    {
        return m_codePreProcess != null && m_codePreProcess.isActive();
    }

    public boolean isUsingPostProcessCode()
    {
        return m_codePostProcess != null && m_codePostProcess.isActive()
            && m_codePostProcess.getUserWrittenSourceCode() != null;
    }

    public boolean isPostProcessEnabled()
    {
        return m_codePostProcess != null && m_codePostProcess.isActive();
    }

    public void setPreProcessEnabled(boolean bEnabled)
    {
        if (m_codePreProcess != null)
        {
            m_codePreProcess.setIsActive(bEnabled);
        }
    }

    public void setPostProcessEnabled(boolean bEnabled)
    {
        if (m_codePostProcess != null)
        {
            m_codePostProcess.setIsActive(bEnabled);
        }
    }

    /** The condition/action sets of the object (IConditionActionSet). */
    public List getConditionActionSetsList()
    {
        return m_lConditionActionSets;
    }

    public IConditionActionSet[] getConditionActionSets()
    {
        return (IConditionActionSet[]) m_lConditionActionSets.toArray(
            new IConditionActionSet[m_lConditionActionSets.size()]);
    }

    /** The unique ids of the condition/action set templates the object offers. */
    public List getDefinedConditionActionSetUniqueIds()
    {
        return m_lDefinedConditionActionSetIds;
    }

    public boolean isChanged()
    {
        return super.isChanged() || (m_codePreProcess != null && m_codePreProcess.isChanged())
            || (m_codePostProcess != null && m_codePostProcess.isChanged()) || m_lConditionActionSets.isChanged();
    }

    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        if (m_codePreProcess != null)
        {
            map = m_codePreProcess.getOMRLoadTemplateMap(map);
            map = m_codePostProcess.getOMRLoadTemplateMap(map);
        }
        return map;
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        if (m_codePreProcess != null)
        {
            loadCodeContainer(omr, m_codePreProcess, PREPROCESS_ROLE);
            loadCodeContainer(omr, m_codePostProcess, POSTPROCESS_ROLE);
        }
        // The status handling: the condition/action sets kept with the transformation.
        m_lConditionActionSets.loadFromOMR(omr, ((AbstractTransformation) omr.acquireOMRObject(this)).getConditionActionSets());
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.saveToOMR(omr);
        if (m_codePreProcess != null)
        {
            saveCodeContainer(omr, m_codePreProcess, PREPROCESS_ROLE);
            saveCodeContainer(omr, m_codePostProcess, POSTPROCESS_ROLE);
        }
        m_lConditionActionSets.saveToOMR(omr, ((AbstractTransformation) omr.acquireOMRObject(this)).getConditionActionSets());
    }

    /** Saves the code and links its transformation to this object in a custom association of the role. */
    private void saveCodeContainer(OMRAdapter omr, IUserWrittenCodeContainer container, String sRole)
        throws MdException, RemoteException
    {
        container.saveToOMR(omr);
        AbstractTransformation mdoContainer = container.getOMRContainer(omr);
        if (mdoContainer != null)
        {
            CustomAssociation ca = findCustomList(omr, omr.acquireOMRObject(this), sRole);
            List lObjects = ca.getAssociatedObjects();
            lObjects.clear();
            lObjects.add(mdoContainer);
        }
    }

    /** Finds the code's transformation through the custom association of the role, and loads it. */
    private void loadCodeContainer(OMRAdapter omr, IUserWrittenCodeContainer container, String sRole)
        throws MdException, RemoteException
    {
        List lFound = findAllCustomAssociations(omr, omr.acquireOMRObject(this), sRole);
        if (lFound.isEmpty())
        {
            return;
        }
        List lObjects = ((CustomAssociation) lFound.get(0)).getAssociatedObjects();
        if (!lObjects.isEmpty())
        {
            container.setContainerId(((Root) lObjects.get(0)).getFQID());
            container.loadFromOMR(omr);
        }
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (m_codePreProcess != null && !isNew())
        {
            m_codePreProcess.deleteFromOMR(omr);
            m_codePostProcess.deleteFromOMR(omr);
        }
        super.deleteFromOMR(omr);
    }

    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        if (m_codePreProcess != null)
        {
            m_codePreProcess.updateIds(mapIDs);
            m_codePostProcess.updateIds(mapIDs);
        }
    }

    public void dispose()
    {
        if (m_codePreProcess != null)
        {
            m_codePreProcess.dispose();
            m_codePostProcess.dispose();
        }
        super.dispose();
    }

    /** Writes the object to the stream, for debugging. */
    public void dump(PrintStream strm)
    {
        strm.println("<" + getClass().getName() + " id=\"" + getID() + "\" name=\"" + getName() + "\">");
    }
}
