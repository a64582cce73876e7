package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.job.IConditionActionsTemplateJobModel;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * The model of a job while it is designed: the job is its main object, it maps and propagates
 * columns through the job's transforms, saves the data objects edited from the job, and caches
 * the condition/action set templates the transforms share.
 */
public class DesignTimeJobModel extends BaseDesignTimeModel implements IConditionActionsTemplateJobModel
{
    private Map m_mapTemplateSets = new HashMap();

    public DesignTimeJobModel()
    {
        super();
    }

    /**
     * A model holding the job of the given id, ready to be loaded from the repository with
     * loadFromOMR.
     */
    public static DesignTimeJobModel createModelForExistingJob(String sJobID)
    {
        DesignTimeJobModel model = new DesignTimeJobModel();
        model.setDebugName(sJobID);
        IJob job = model.getObjectFactory().createJob(sJobID);
        model.setJob(job);
        model.setMainObject(job);
        return model;
    }

    /** Maps the columns of every data transform of the job included in mapping (same names, one to one). */
    public void mapColumns()
    {
        if (m_job == null)
        {
            return;
        }
        startCompoundUndoable();
        try
        {
            ITransform[] aTransforms = m_job.getTransforms();
            for (int i = 0; i < aTransforms.length; i++)
            {
                if (aTransforms[i] instanceof IDataTransform && ((IDataTransform) aTransforms[i]).isIncludedInMapping())
                {
                    ((IDataTransform) aTransforms[i]).mapColumns();
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** True when a data object of the job was changed since it was loaded or saved. */
    public boolean areAnyDataObjectsChanged()
    {
        if (m_job == null)
        {
            return false;
        }
        IDataObject[] aObjects = m_job.getDataObjects();
        for (int i = 0; i < aObjects.length; i++)
        {
            if (aObjects[i].isChanged())
            {
                return true;
            }
        }
        return false;
    }

    /** Saves to the repository each data object of the job that was changed. */
    public void saveChangedDataObjects(MdFactory factory) throws MdException, RemoteException
    {
        if (m_job == null)
        {
            return;
        }
        IDataObject[] aObjects = m_job.getDataObjects();
        for (int i = 0; i < aObjects.length; i++)
        {
            if (aObjects[i].isChanged())
            {
                saveToOMR((IPersistableObject) aObjects[i], factory);
            }
        }
    }

    public IConditionActionSet getTemplateConditionActionSet(String sUniqueId)
    {
        return (IConditionActionSet) m_mapTemplateSets.get(sUniqueId);
    }

    public void addTemplateConditionActionSet(IConditionActionSet set)
    {
        m_mapTemplateSets.put(set.getUniqueIdentifier(), set);
    }

    public void dispose()
    {
        m_mapTemplateSets.clear();
        super.dispose();
    }
}
