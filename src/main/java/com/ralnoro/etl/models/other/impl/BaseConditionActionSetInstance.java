package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IConditionActionSetInstance;
import com.ralnoro.metadata.remote.Condition;
import com.ralnoro.metadata.remote.ConditionActionSet;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base implementation of a condition action set instance model
 *
 */
public class BaseConditionActionSetInstance extends AbstractConditionActionSet implements
        IConditionActionSetInstance
{

    /**
     * @param sID the ID
     * @param model the model
     */
    public BaseConditionActionSetInstance(String sID, IModel model)
    {
        super(sID, model);
    }
    
    /**
     * @param sID the ID
     * @param model the model
     * @param sUniqueIdentifier the unique identifier
     */
    public BaseConditionActionSetInstance(String sID, IModel model,
        String sUniqueIdentifier)
    {
        super(sID, model);
        // The single-argument setter is called only after super() so that the base object exists
        // first.
        setUniqueIdentifier(sUniqueIdentifier);
    }

    protected String getDefaultName()
    {
        return "ConditionActionSetInstance";
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.other.IConditionActionSetInstance#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);

        // This is read after the base load, so shared attributes come from the same metadata
        // object.
        ConditionActionSet mdoConditionActionSet = (ConditionActionSet) omr.acquireOMRObject(this);
        
        setInstanceVersion(mdoConditionActionSet.getInstanceVersion());
        
        // An empty identifier in metadata leaves the current one in place, so a value given to the
        // constructor survives a load.
        if (mdoConditionActionSet.getUniqueIdentifier().length() != 0)
        {
            setUniqueIdentifier(mdoConditionActionSet.getUniqueIdentifier());
        }
        
        // An empty type in metadata likewise keeps the type already held.
        if (mdoConditionActionSet.getConditionActionSetType().length() != 0)
        {
            setConditionActionSetType(mdoConditionActionSet.getConditionActionSetType());
        }
        
        // acquire the owning condition action set
        // there may not be an owning condition action set if an instance is built from scratch 
        //   (as opposed to coming from an existing template)
        ConditionActionSet owningSet = mdoConditionActionSet.getPrototypeConditionActionSet();
        // An instance built from scratch has no prototype set.
        if (owningSet != null)
        {
            m_owningSet = (IConditionActionSet) omr.acquireObject(owningSet);
        }
        else
        {
            // Clearing it on each load keeps a previous owner from lingering after a reload.
            m_owningSet = null;
        }
        
        // there may not be an associated condition if an instance is built from scratch 
        //   (as opposed to coming from an existing template)
        Condition oCondition = mdoConditionActionSet.getAssociatedCondition();
        if (oCondition != null)
        {
            // Acquiring the condition does not load it, so it is loaded explicitly here.
            m_oCondition = (ICondition) omr.acquireObject(oCondition);
            m_oCondition.loadFromOMR(omr);
        }
        else
        {
            m_oCondition = null;
        }
        
        // load the actions only if there are any locally or in metadata
        if (m_lActionList.size() > 0 || (! mdoConditionActionSet.getActions().isEmpty()) )
        {
            // The local size is checked too, so a list that holds entries is reloaded even when
            // metadata has no actions.
            m_lActionList.loadFromOMR(omr, mdoConditionActionSet.getActions()); 
        }
        
        // A load leaves the object unchanged, whatever the setters above recorded.
        setChanged(false);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.other.IConditionActionSetInstance#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.saveToOMR(omr);
        
        ConditionActionSet mdo = (ConditionActionSet) omr.acquireOMRObject(this);
        
        mdo.setUniqueIdentifier(getUniqueIdentifier());
        mdo.setConditionActionSetType(getConditionActionSetType());
        mdo.setPublicType(getPublicType());
        mdo.setUsageVersion(1E06);
        
        mdo.setInstanceVersion(m_iInstanceVersion);
        
        // With no owner, no prototype link is written.
        if (m_owningSet != null)
        {
            ConditionActionSet templateSet = (ConditionActionSet) omr.acquireOMRObject(m_owningSet);
            mdo.setPrototypeConditionActionSet(templateSet);
        }
        
        // an instance built from scratch may have no condition
        if (m_oCondition != null)
        {
            // The condition writes itself; this object only links to it through metadata.
            m_oCondition.saveToOMR(omr);
            mdo.setAssociatedCondition((Condition) omr.acquireOMRObject(m_oCondition));
        }
        mdo.getActions().clear();
        
        // for actions in multiple category of instances 
        for (int i=0; i < m_lActionList.size(); i++)
        {
            // Every held action is saved on each save, changed or not.
            IConditionAction action = (IConditionAction) m_lActionList.get(i);
            action.saveToOMR(omr);
            mdo.getActions().add(omr.acquireOMRObject(action));
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.other.IConditionActionSetInstance#setActionInstance(com.ralnoro.etl.models.other.IConditionAction)
     */
    public void setActionInstance(IConditionAction oAction)
    {
        // An instance holds at most one action. The current one is the first list entry, or null
        // when the list is empty.
        IConditionAction lastAction = null;
        
        if (m_lActionList.size() > 0) 
        { 
            lastAction = (IConditionAction) m_lActionList.get(0);
            // This is an identity comparison, not equals(), so an equal but distinct action still
            // replaces the current one.
            if (lastAction == oAction) { return; }
        }
        else
        {
            // Setting null on an empty list is a no-op.
            if (oAction == lastAction) { return; }
        }
        
        // This groups the undo record, the list change and any edits fired by listeners into one
        // undoable step.
        startCompoundUndoable();
        try
        {
            if (isUndoSupported())
            {
                // The old action is null when the list was empty.
                undoableEditHappened(new SetActionInstanceUndoable(lastAction, oAction));
            }

            // Any extra entries loaded from metadata are discarded, leaving exactly the new
            // action.
            m_lActionList.clear();
            m_lActionList.add(oAction);

            fireModelChangedEvent("ConditionActionSetModel:ActionChanged", null);
        }
        finally
        {
            endCompoundUndoable();
        }
    }
        
    /**
     * Undoable object for setting action.
     */
    private class SetActionInstanceUndoable extends AbstractUndoableEdit
    {
        private IConditionAction m_oActionOld;
        private IConditionAction m_oActionNew;

        /**
         * @param oActionOld the old action
         * @param oActionNew the new action
         */
        public SetActionInstanceUndoable(IConditionAction oActionOld, IConditionAction oActionNew)
        {
            m_oActionOld = oActionOld;
            m_oActionNew = oActionNew;
        }

        @Override
        public void undo()
        {
            super.undo();
            // Undo and redo go back through the setter, so listeners get the same change event.
            setActionInstance(m_oActionOld);
        }

        @Override
        public void redo()
        {
            super.redo();
            setActionInstance(m_oActionNew);
        }
    }
    
    /*
     * @see com.ralnoro.etl.models.other.IConditionActionSetInstance#setUniqueIdentifier(java.lang.String, com.ralnoro.etl.models.other.IConditionActionSet)
     */
    public void setUniqueIdentifier(String sValue, IConditionActionSet owningSet)
    {
        // Null or empty identifiers are rejected before any state changes.
        if (sValue == null || sValue.length() == 0)
        {
            throw new IllegalArgumentException("Value may not be null or empty");
        }
        
        // maintain integrity between instance ID and owner (or template)
        if (m_owningSet == null || ! sValue.equalsIgnoreCase(m_owningSet.getUniqueIdentifier()))
        {
            // The owner is replaced when there is none or its identifier differs, ignoring case.
            // This check runs before the early return below, so the owner can change even when the
            // identifier does not.
            setOwningConditionActionSet(owningSet);
        }
        
        // This comparison is case-sensitive, so a value differing only in case is still stored.
        if (sValue.equals(m_sUniqueIdentifier))
        {
            return;
        }
        
        // This assignment records no undo and fires no event.
        m_sUniqueIdentifier = sValue;
    }
    
}
