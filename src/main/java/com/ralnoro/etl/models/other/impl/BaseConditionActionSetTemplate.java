package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.metadata.remote.Condition;
import com.ralnoro.metadata.remote.ConditionActionSet;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * A condition/action set template (e.g. DIS_SETERROR), which the sets of jobs and steps are made
 * from, as the object factory creates it.
 */
public class BaseConditionActionSetTemplate extends AbstractConditionActionSet
{
    public BaseConditionActionSetTemplate(String sID, IModel model, String sUniqueIdentifier)
    {
        super(sID, model, sUniqueIdentifier);
    }

    protected String getDefaultName()
    {
        return "ConditionActionSetTemplate";
    }

    /** Reads the template's condition and the actions it offers from the repository. */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        ConditionActionSet mdoSet = (ConditionActionSet) omr.acquireOMRObject(this);
        Condition mdoCondition = mdoSet.getAssociatedCondition();
        if (mdoCondition != null)
        {
            m_oCondition = (ICondition) omr.acquireObject(mdoCondition);
        }
        m_lActionList.loadFromOMR(omr, mdoSet.getActions());
        setChanged(false);
    }
}
