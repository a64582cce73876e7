package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IPrePostCode;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.metadata.remote.MdException;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Base of the jobs and transforms: an object with user code run before it (pre-process) and
 * after it (post-process). Each piece of code is kept in a user-written code container that the
 * object factory creates; the container keeps its code and whether it is active in the
 * repository beside this object.
 */
public abstract class AbstractPrePostCodeContainer extends AbstractComplexPersistableObject implements IPrePostCode
{
    private IUserWrittenCodeContainer m_codePreProcess;
    private IUserWrittenCodeContainer m_codePostProcess;

    public AbstractPrePostCodeContainer(String sID, IModel model)
    {
        super(sID, model);
        m_codePreProcess = createCodeContainer(sID, "PreProcessSourceCode", 0x04, "IPrePostCode:preProcessActiveChanged",
            "IPrePostCode:preProcessCodeChanged");
        m_codePostProcess = createCodeContainer(sID, "PostProcessSourceCode", 0x08,
            "IPrePostCode:postProcessActiveChanged", "IPrePostCode:postProcessCodeChanged");
    }

    private IUserWrittenCodeContainer createCodeContainer(String sID, String sRole, int iFlag, String sActiveEvent,
        String sCodeEvent)
    {
        if (getModel() == null || getObjectFactory() == null)
        {
            return null;
        }
        IUserWrittenCodeContainer container = getObjectFactory().createUserWrittenHelper(this);
        container.setContainerId(sID);
        container.setContainerOMRType(getOMRType());
        container.setContainerRole(sRole);
        container.setActiveFlagLocation(iFlag);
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

    public boolean isChanged()
    {
        return super.isChanged() || (m_codePreProcess != null && m_codePreProcess.isChanged())
            || (m_codePostProcess != null && m_codePostProcess.isChanged());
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
            m_codePreProcess.loadFromOMR(omr);
            m_codePostProcess.loadFromOMR(omr);
        }
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.saveToOMR(omr);
        if (m_codePreProcess != null)
        {
            m_codePreProcess.saveToOMR(omr);
            m_codePostProcess.saveToOMR(omr);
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
