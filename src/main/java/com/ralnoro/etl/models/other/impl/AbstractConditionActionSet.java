package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.AbstractPrimaryModelList;
import com.ralnoro.etl.models.impl.AbstractSecondaryAttributeHelper;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * <code>ConditionActionSet</code> provides the base implementation for all ConditionActionSet Containers.  It provides the basic
 * capabilities of saving and restoring ConditionAction definitions.
 */
public abstract class AbstractConditionActionSet extends AbstractPersistableObject implements IConditionActionSet
{
    /**
     * m_oCondition is the Condition of the ConditionActionSet
     */
    protected ICondition            m_oCondition;
    /**
     * Actions owned by this set. Adding an action points it back to this set, and removing it
     * clears that link.
     */
    protected ModelList            m_lActionList;
    
    /**
     * m_owningSet refers to the IConditionActionSet object that owns (or contains) this condition object.
     */
    protected IConditionActionSet   m_owningSet;
    
    /**
     * iInstanceVersion provides the version of the actionset.  A more recent actionset supercedes all older
     * actionsets.  A value of 1 is the most recent ActionSet.
     */
    protected int                   m_iInstanceVersion      = 1;

    /**
     * sConditionActionSetType will have a text value related to the type of ActionSet it is.
     */
    protected String                m_sConditionActionSetType    = "";

    /**
     * m_sUniqueIdentifier holds the unique ID to the action, such as infaActionSet.  
     * It is set during construction of the ActionSet.
     */
    protected String                m_sUniqueIdentifier     = "";

    /**
     * m_lConditionActionSetInstances is a list that references all of the other instances of the
     * ConditionActionSet in the model.
     */
    private ModelList     m_lConditionActionSetInstances;
    
    /**
     * m_bInstance is a boolean variable that is set through setInstance.  It determines
     * if we will export as an InstanceVersion or a Primary Attribute.
     */
    private boolean                 m_bInstance;

    /**
     * m_helperCondition is a class variable that contains an instance of the SetCondition function.
     */
    private SetConditionHelper      m_helperCondition;

    /**
     * Constructor for pure model ID.
     * @param sID is an object ID.
     */
    public AbstractConditionActionSet(String sID, IModel model)
    {
        super(sID, model);
        
        m_oCondition    = null;
        // Both constructors build the same lists and helper. The other constructor also stores the
        // unique identifier.
        m_lActionList   = new ConditionActionsList();
        m_lConditionActionSetInstances = new ConditionActionSetInstancesList();
        m_bInstance     = false;

        m_helperCondition   = new SetConditionHelper();
        
        return;
    }
    
    /**
     * Constructor for pure model ID.
     * @param sID is an object ID.
     */
    public AbstractConditionActionSet(String sID, IModel model, String sUniqueIdentifier)
    {
        super(sID, model);
        
        m_oCondition    = null;
        m_lActionList   = new ConditionActionsList();
        m_lConditionActionSetInstances = new ConditionActionSetInstancesList();
        m_bInstance     = false;

        m_helperCondition   = new SetConditionHelper();
        
        m_sUniqueIdentifier = sUniqueIdentifier;
        return;
    }

    /**
     * setInstance will set the value of the m_bInstance boolean.
     */
    public void setInstance(boolean in)
    {
        // Plain assignment. No change flag is set and no event is fired.
        m_bInstance = in;
    }

    /**
     * isInstance will return the value of the m_bInstance boolean.
     */
    public boolean isInstance()
    {
        return m_bInstance;
    }

    /**
     * The set counts as changed when its own flag is set or any one action is changed. Clearing
     * only the set's flag therefore does not make isChanged false.
     */
    public boolean isChanged()
    {
        if (super.isChanged()) return true;

        int iAction = 0;
        
        for (  ; iAction < m_lActionList.size(); iAction++)
        {
            IConditionAction action = (IConditionAction)m_lActionList.get(iAction);

            if (action.isChanged()) return true;
        }

        return false;
    }

    public String getOMRType()
    {
        return "ConditionActionSet";
    }

    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }

    public Map getOMRCopyTemplateMap()
    {
        return null;
    }

    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    public String getPublicType()
    {
        return "Embedded:ConditionActionSet";
    }

    public UsageVersion getArchitectureVersionNumber()
    {
        return new UsageVersion(1, 0);
    }

    /**
     * getCondition will return the condition object corresponding to the ConditionActionSet.
     * @return  The Condition object.
     */
    public ICondition getCondition()
    {
        return m_oCondition;
    }

    /**
     * getActionList will return the list of the actions in the ConditionActionSet container.
     * @return  The ActionList.
     */
    public List getActionList()
    {
        return (List)this.m_lActionList;
    }

    /**
     * getActions will return the list of the actions in the ConditionActionSet container.
     * @return an array of zero or more actions.
     */
    public IConditionAction[] getActions()
    {
        // The array is sized to the list, so an empty list gives an empty array rather than null.
        return (IConditionAction[])m_lActionList.toArray(new IConditionAction[m_lActionList.size()]);
    }

    /**
     * Returns the first action, or null when the set has no actions.
     */
    public IConditionAction getActionInstance()
    {
        if (m_lActionList.size() > 0)
        {
            IConditionAction action = (IConditionAction)m_lActionList.get(0);
            return action;
        }

        return null; 
    }

    public String getConditionActionSetType()
    {
        return m_sConditionActionSetType;
    }

    /**
     * getConditionActionSetInstanceList will return the list of the instances of this ConditionActionSet.
     * @return  The InstancesList.
     */
    public List getConditionActionSetInstanceList()
    {
        return m_lConditionActionSetInstances;
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);

        // Only this object's flag is cleared. Actions still flagged as changed keep isChanged
        // returning true.
        setChanged(false);
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.saveToOMR(omr);
    }
    
    public String getUniqueIdentifier()
    {
        return m_sUniqueIdentifier;
    }

    public void setUniqueIdentifier(String sValue)
    {
        if (sValue == null || sValue.length() == 0)
        {
            throw new IllegalArgumentException("Value may not be null or empty");
        }

        if (sValue.equals(m_sUniqueIdentifier)) return;

        m_sUniqueIdentifier = sValue;
    }

    public void setInstanceVersion(int iVersion)
    {
        // Only 0 is rejected. Negative versions are accepted.
        if (iVersion == 0)
        {
            throw new IllegalArgumentException("Value may not be 0");
        }

        if (iVersion == m_iInstanceVersion)
        {
            return;
        }

        m_iInstanceVersion = iVersion;
    }
    
    public void setConditionActionSetType(String sValue)
    {
        // A null value throws NullPointerException here instead of IllegalArgumentException.
        if (sValue.equals(m_sConditionActionSetType)) return;
        
        m_sConditionActionSetType = sValue;
    }

    /**
     * setCondition sets the Condition for the ConditionActionSet.
     * It modifies the underlying property which serves as the primary attribute
     * for the IConditionActionSet.
     * @param condition is the condition being set.
     */
    public void setCondition(ICondition condition)
    {
        // Passing the same reference returns without recording an undo edit or firing an event.
        if (m_oCondition == condition) return;

        startCompoundUndoable();
        try
        {
            if (isUndoSupported())
            {
                // The edit captures the old condition before it is overwritten, so undo can
                // restore it.
                undoableEditHappened(new SetConditionUndoable(
                        m_oCondition, condition));
            }

            m_oCondition = condition;
            fireModelChangedEvent("ConditionActionSetModel:ConditionChanged", null);
        }
        finally
        {
            // Closing the compound edit in finally keeps it balanced even if a listener throws.
            endCompoundUndoable();
        }
    }

    /**
     * setActionInstance does nothing in this base implementation.
     * @param action is the action being implemented.
     */
    public void setActionInstance(IConditionAction action)
    {

    }

    // set the parent action set
    public void setOwningConditionActionSet(IConditionActionSet set)
    {
        // Plain assignment with no undo record or event. The instances list calls this when a set
        // is added to it or removed from it.
        m_owningSet = set;
    }

    public IConditionActionSet getOwningConditionActionSet()
    {
        return m_owningSet;
    }

    /**
     * The Action list just stores a reference back to the Action.
     */
    private class ConditionActionsList extends AbstractPrimaryModelList
    {
        public ConditionActionsList()
        {
            // Event names fired when an action is added to or removed from this set.
            super(AbstractConditionActionSet.this,
                  new String[] {"ConditionActionSet:ActionAdded", "ConditionActionSet:ActionRemoved"},
                  ModelList.SAVE_AS_OWNER_OF_OBJECTS, IConditionAction.class);
        }
        
        protected void addTo(Object secondary) 
        {
            ((IConditionAction)secondary).setConditionActionSet(AbstractConditionActionSet.this);
        }
        
        protected void removeFrom(Object secondary)
        {
            ((IConditionAction)secondary).setConditionActionSet(null);
        }
    }

    private class ConditionActionSetInstancesList extends AbstractPrimaryModelList
    {
        public ConditionActionSetInstancesList()
        {
            super(AbstractConditionActionSet.this,
                  new String[] {"ConditionActionSet:InstanceAdded", "ConditionActionSet:InstanceRemoved"},
                  ModelList.SAVE_AS_OWNER_OF_OBJECTS, IConditionActionSet.class);
        }
        
        /**
         * A set added to the instances list gets this set as its owner, and removing it clears the
         * owner to null.
         */
        protected void addTo(Object secondary) 
        {
            ((IConditionActionSet)secondary).setOwningConditionActionSet(AbstractConditionActionSet.this);
        }
        
        protected void removeFrom(Object secondary)
        {
            ((IConditionActionSet)secondary).setOwningConditionActionSet(null);
        }
    }

    /**
     * Adds this set to, or removes it from, the instance list of the given primary set.
     */
    private class SetConditionHelper extends AbstractSecondaryAttributeHelper
    {
        
        public SetConditionHelper()
        {
            super(AbstractConditionActionSet.this);
        }
        
        protected void addTo(IObject primary) 
        {
            ((IConditionActionSet)primary).getConditionActionSetInstanceList().add(AbstractConditionActionSet.this);
        }
        
        protected void removeFrom(IObject primary)
        {
            ((IConditionActionSet)primary).getConditionActionSetInstanceList().remove(AbstractConditionActionSet.this);
        }
    }

    private class SetConditionUndoable extends AbstractUndoableEdit
    {
        private ICondition    m_oConditionOld;
        private ICondition    m_oConditionNew;
        
        /**
         * Undo and redo reapply the stored condition through setCondition, so the ConditionChanged
         * event fires again each time.
         */
        public SetConditionUndoable(ICondition oConditionOld, ICondition oConditionNew)
        {
            m_oConditionOld = oConditionOld;   
            m_oConditionNew = oConditionNew;   
        }
        
        public void undo()
        {
            super.undo();
            
            AbstractConditionActionSet.this.setCondition(m_oConditionOld);
        }
        
        public void redo()
        {
            super.redo();
            
            AbstractConditionActionSet.this.setCondition(m_oConditionNew);
        }
    }

    // this update is to be used only when saving objects the very first time
    // and assigning IDs from the OMR during save completion.
    public void updateIDs(Map mapIDs)
    {
        // The base IDs are updated first, then the condition if one is set, then each action in
        // list order.
        super.updateIDs(mapIDs);

        if (m_oCondition != null)
        {
            m_oCondition.updateIDs(mapIDs);
        }

        if (m_lActionList.size() > 0)
        {
            for (int i = 0; i < m_lActionList.size(); i++)
            {
                IConditionAction action = (IConditionAction)m_lActionList.get(i);
                action.updateIDs(mapIDs);
            }
        }
    }

}
