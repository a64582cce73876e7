/*
 * Models a single string value that is persisted remotely as an Extension object. setValue rejects
 * null, returns early on an equal value, records an undo edit when undo is supported, and fires an
 * ExtendedAttribute:Value event. loadFromOMR reads the value through setValue and then clears the
 * changed flag, and saveToOMR writes it back only when the object is marked changed. copy pushes
 * this attribute's name, description and value onto another attribute inside one compound undo.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base implementation of an extended attribute model
 *  
 */
public class BaseExtendedAttribute extends AbstractPersistableObject implements IExtendedAttribute
{
    /**
     * Starts empty and can never become null, because setValue rejects null.
     */
    private String m_sValue = "";
    
    /**
     * Constructor
     * @param sID
     * @param model
     */
    public BaseExtendedAttribute(String sID, IModel model)
    {
        super(sID, model);
    }
    
    /**
     * @return the value
     */
    public String getValue()
    {
        return m_sValue;
    }
    
    /**
     * Sets the extended attribute value
     * @param sValue value
     */
    public void setValue(String sValue)
    {
        if(sValue == null)
        {
            throw new IllegalArgumentException("Value may not be null");
        }
        // An equal value returns early with no undo edit and no event; the edit is recorded before
        // the assignment, so it holds the old value.
        if(sValue.equals(m_sValue)) return;
        if(isUndoSupported())
        {
            undoableEditHappened(new SetValueUndoable(m_sValue, sValue));
        }
        m_sValue = sValue;
        fireModelChangedEvent("ExtendedAttribute:Value", null);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.other.IExtendedAttribute#copy(com.ralnoro.etl.models.other.IExtendedAttribute)
     */
    public void copy(IExtendedAttribute attr)
    {
        // Groups the three setter calls on the target into one compound undo; the finally block
        // ends it even if a setter throws.
        startCompoundUndoable();
        try
        {
            // Copies from this attribute onto attr, not the other way round.
            attr.setName(getName());
            attr.setDescription(getDescription());
            attr.setValue(getValue()); 
        }
        finally
        {
            endCompoundUndoable();
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void loadFromOMR(OMRAdapter omr)
        throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        Extension mdoEA = (Extension)omr.acquireOMRObject(this);
        // Goes through setValue, so a null remote value throws and, with undo supported, an edit
        // is recorded.
        setValue(mdoEA.getValue());
        // Cleared after loading so that the next saveToOMR returns early until the object is
        // changed again.
        setChanged(false);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws MdException,
        RemoteException
    {
        // An unchanged attribute skips both the superclass save and the value write.
        if(!isChanged()) return;
        super.saveToOMR(omr);
        Extension mdoEA = (Extension)omr.acquireOMRObject(this);
        mdoEA.setValue(m_sValue); 
    }
    
    /* 
     * @see com.ralnoro.etl.models.IPersistableObject#getOMRType()
     */
    public String getOMRType()
    {
        return "Extension";
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCopyTemplateMap()
     */
    public Map getOMRCopyTemplateMap()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRExportTemplateMap()
     */
    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCheckOutTemplateMap()
     */
    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }

    private class SetValueUndoable extends AbstractUndoableEdit
    {
        private String m_oldValue;
        private String m_newValue;

        public SetValueUndoable(String oldValue, String newValue)
        {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        /**
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo()
        {
            super.undo();
            // Undo and redo call setValue again, so the null check, equality check and change
            // event all apply.
            BaseExtendedAttribute.this.setValue(m_oldValue);
        }
        
        public void redo()
        {
            super.redo();
            BaseExtendedAttribute.this.setValue(m_newValue);
        }
    }
}
