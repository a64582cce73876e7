package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IGeneratedTransformPort;
import com.ralnoro.etl.models.job.IGeneratedTransformTemplate;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Port of a generated transform template, stored in metadata as an AssociationProperty. Each
 * setter does nothing when the value is unchanged. Otherwise it records an undoable edit if undo
 * is supported, stores the value, then fires a model-changed event.
 */
public class BaseGeneratedTransformPort
    extends AbstractPersistableObject
    implements IGeneratedTransformPort
{
    private IPhysicalTable m_dataObject = null;
    private boolean m_bInput = true; // do we read or write to the table?
    private String m_strPartnerName = "DEFAULT"; // the MACRO substition name in our REF column in the row
    private int m_intMinimum; // the minimum number
    private int m_intMaximum = 1; // the maximum number
    private boolean m_bOptional;
    private IGeneratedTransformTemplate m_owningTemplate;
    /**
     * True only while SetTableUndoable is restoring a table. TableChanged listeners can read it
     * through isInUndoOrRedo to tell an undo or redo from a direct change. The other undoable
     * edits do not set it.
     */
    private boolean m_bInUndoOrRedo; // indicate that we are undoing or redoing our table


    public BaseGeneratedTransformPort(String sID, IModel model)
    {
        super(sID, model);
        // A new port defaults to exactly one required connection: minimum 1, maximum 1, not
        // optional.
        m_intMinimum = 1;
        m_bOptional = false;
        m_bInUndoOrRedo = false;
    }


    public void setOwningTemplate(IGeneratedTransformTemplate template)
    {
        m_owningTemplate = template;
    }


    public String getDefaultName()
    {
        return RB.getStringResource("BaseGeneratedTransformPort.DefaultName.txt");
    }


    public Map getOMRLoadTemplateMap()
    {
        // we are an associationproperty on a generatedtransformtemplate, so make us a using prototype
        Map map = super.getOMRLoadTemplateMap();
        // Reuse any list the superclass already put under this type so its entries are kept.
        // "UsingPrototype" is added so the linked table is loaded with the association.
        List lAssociation = (List)map.get(getOMRType());
        if (lAssociation == null)
            lAssociation = new ArrayList();
        lAssociation.add("UsingPrototype");
        map.put(getOMRType(), lAssociation);
        return map;
    }


    public Map getOMRCheckOutTemplateMap()
    {
        // No check-out template is supplied for this type.
        return null;
    }


    public Map getOMRCopyTemplateMap()
    {
        // No copy template is supplied for this type.
        return null;
    }


    public Map getOMRExportTemplateMap()
    {
        // No export template is supplied for this type.
        return null;
    }


    public String getOMRType()
    {
        return "AssociationProperty";
    }


    public boolean isOptional()
    {
        return m_bOptional;
    }


    public void setOptional(boolean optional)
    {
        if (m_bOptional == optional)
            return;

        // The edit is recorded before the field changes so it captures the previous value.
        if (isUndoSupported())
            undoableEditHappened(new SetOptionalUndoable(m_bOptional, optional));

        m_bOptional = optional;

        // fire this change to anyone listening
        fireModelChangedEvent("IGeneratedTransformPort:OptionalChanged", null);
    }


    public boolean isInUndoOrRedo()
    {
        return m_bInUndoOrRedo;
    }


    public IPhysicalTable getTable()
    {
        return m_dataObject;
    }


    public void setTable(IPhysicalTable dataObject)
    {
        if (m_dataObject == dataObject)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetTableUndoable(m_dataObject, dataObject));

        // fire the change so that others can react
        IDataObject oldObject = m_dataObject;
        m_dataObject = dataObject;
        fireModelChangedEvent("IGeneratedTransformPort:TableChanged", dataObject, oldObject);
    }


    public boolean isDefaultTemplate()
    {
        String pName = getPartnerName();
        // The partner name may carry a ":column" suffix, so "DEFAULT:COL1" still counts as the
        // default template.
        int index = pName == null ? -1 : pName.indexOf(":"); // strip the actual column name
        if (index > -1)
            pName = pName.substring(0, index);

        return pName == null || pName.equals("DEFAULT");
    }


    /**
     * A non-default port's macro is its partner name up to the first colon, e.g. "SRC:COL1" gives
     * "SRC". A default port's macro is built from its index in the owning template, e.g. an input
     * port at index 2 gives "_INPUT2". That path needs setOwningTemplate to have been called
     * first.
     */
    public String getMacro()
    {
        String partnerName = getPartnerName();
        if (isDefaultTemplate() == false)
        {
            int iEnd = partnerName.indexOf(":");
            if (iEnd > -1)
                partnerName = partnerName.substring(0, iEnd);
        }
        else
        {
            // we are the default, at index
            if (isInputTemplate())
                partnerName = "_INPUT"  + m_owningTemplate.getPortIndex(this);
            else
                partnerName = "_OUTPUT" + m_owningTemplate.getPortIndex(this);
        }

        return partnerName;
    }


    /**
     * Find if this template is an input to the transform (a generation source) or if it is an output template.
     * @return True if this template is considered a source of input for the transform.
     */
    public boolean isInputTemplate()
    {
        return m_bInput;
    }


    /**
     * Change the input setting of this template.
     * @param input True if this template is an input template.
     */
    public void setAsInputTemplate(boolean input)
    {
        if (m_bInput == input)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetInputUndoable(m_bInput, input));

        m_bInput = input;

        // fire this change to anyone listening
        fireModelChangedEvent("IGeneratedTransformPort:InputChanged", null);
    }


    public int getMinimum()
    {
        return m_intMinimum;
    }


    public void setMinimum(int min)
    {
        if (m_intMinimum == min)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetMinimumUndoable(m_intMinimum, min));
        
        m_intMinimum = min;

        // fire this change to anyone listening
        fireModelChangedEvent("IGeneratedTransformPort:MinimumChanged", null);
    }


    public int getMaximum()
    {
        return m_intMaximum;
    }


    public void setMaximum(int max)
    {
        if (m_intMaximum == max)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetMaximumUndoable(m_intMaximum, max));
        
        m_intMaximum = max;

        // fire this change to anyone listening
        fireModelChangedEvent("IGeneratedTransformPort:MaximumChanged", null);
    }


    /**
     * This is the partner name identifier that indicates the name of the macro 
     * to search for in the xml for associating us with one or more column rows.
     */
    public void setPartnerName(String partnerName)
    {
        if (m_strPartnerName.equals(partnerName))
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetPartnerNameUndoable(m_strPartnerName, partnerName));
        
        m_strPartnerName = partnerName;

        // fire this change to anyone listening
        fireModelChangedEvent("IGeneratedTransformPort:PartnerNameChanged", null);
    }


    /**
     * This returns the partner name identifier that indicates the name of the macro 
     * to search for in the xml for associating us with one or more column rows.
     */
    public String getPartnerName()
    {
        return m_strPartnerName;
    }


    /**
     * Does the specified input generated transform port have the exact same properties as this object?
     * @param p The port to compare this port to.
     * @return Are the ports equivalent?
     */
    public boolean equals(IGeneratedTransformPort p)
    {
        // This overloads equals rather than overriding equals(Object), so hash-based collections
        // still compare ports by identity. The table is compared by reference.
        boolean equals = false;

        if (p != null)
            equals = (p.getMaximum() == getMaximum())
                && (p.getMinimum() == getMinimum())
                && (p.isOptional() == isOptional())
                && (p.isInputTemplate() == isInputTemplate())
                && (p.getName().equals(getName()))
                && (p.getPartnerName() == null ? getPartnerName() == null : p.getPartnerName().equals(getPartnerName()))
                && (p.getTable() == getTable());

        return equals;
    }


    /**
     * The new port shares this port's table reference. The owning template is not copied and must
     * be set by the caller.
     */
    public IGeneratedTransformPort copy(String containerId)
    {
        IGeneratedTransformPort port = getModel().getObjectFactory().createNewGeneratedTransformPort(containerId);
        port.setName(getName());
        port.setDescription(getDescription());
        port.setTable(getTable());
        port.setPartnerName(getPartnerName());
        port.setMinimum(getMinimum());
        port.setMaximum(getMaximum());
        port.setAsInputTemplate(isInputTemplate());
        port.setOptional(isOptional());
        return port;
    }


    public IGeneratedTransformPort copySimpleAttributes(IGeneratedTransformPort portToCopy)
    {
        // All setters run inside one compound edit so a single undo reverts the whole copy. The
        // finally block closes the compound edit even if a setter throws. The table is not copied.
        startCompoundUndoable();
        try
        {
            setName(portToCopy.getName());
            setDescription(portToCopy.getDescription());
            setPartnerName(portToCopy.getPartnerName());
            setMinimum(portToCopy.getMinimum());
            setMaximum(portToCopy.getMaximum());
            setAsInputTemplate(portToCopy.isInputTemplate());
            setOptional(portToCopy.isOptional());
        }
        finally
        {
            endCompoundUndoable();
        }

        return this;
    }


    // override to add the partner ID
    public void loadFromOMR(OMRAdapter omr)
        throws MdException, RemoteException
    {
        // The setters below fire change events like any edit. setChanged(false) at the end marks
        // the port as matching its stored metadata.
        super.loadFromOMR(omr);
        AssociationProperty associationProperty = (AssociationProperty)omr.acquireOMRObject(this);

        setPartnerName(associationProperty.getPartnerName());
        // Any metadata type other than "INPUT" loads as an output port.
        setAsInputTemplate(associationProperty.getMetadataType().equals("INPUT"));
        Root mdObj = associationProperty.getUsingPrototype();
        IPhysicalTable table = null;
        // A using prototype that is not a PhysicalTable is ignored, and the port then gets no
        // table.
        if (mdObj != null && mdObj instanceof PhysicalTable)
            table = (IPhysicalTable)omr.acquireObject(mdObj);
        setTable(table);
        setMinimum(associationProperty.getMinimum());
        setMaximum(associationProperty.getMaximum());
        setChanged(false); // we are not changed from our metadata version
    }


    public void saveToOMR(OMRAdapter omr)
        throws MdException, RemoteException
    {
        // Nothing is written unless a setter or load marked the port changed.
        if (isChanged() == false)
            return;

        super.saveToOMR(omr);
        AssociationProperty associationProperty = (AssociationProperty)omr.acquireOMRObject(this);

        associationProperty.setPartnerName(getPartnerName());
        associationProperty.setMetadataType(isInputTemplate() ? "INPUT" : "OUTPUT");
        // The association name, IsVisible and IsRequired are written as fixed values on every
        // save. The optional flag is not stored by this method.
        associationProperty.setAssociationName("ClassifierSources");

        IPhysicalTable table = getTable();
        if (table != null)
            associationProperty.setUsingPrototype(omr.acquireOMRObject(table));
        else
            associationProperty.getUsingPrototypes().clear(); // clear out the table object if we don't have one

        associationProperty.setMinimum(getMinimum());
        associationProperty.setMaximum(getMaximum());
        associationProperty.setIsVisible(1);
        associationProperty.setIsRequired(1);
        setChanged(false); // we are not changed from our metadata version
    }


    /**
     * An undoable edit allowing the partner name setting to be undone and redone.
     * @see IGeneratedTransformPort.setPartnerName()
     */
    private class SetPartnerNameUndoable
        extends AbstractUndoableEdit
    {
        private String m_oldPartnerName;
        private String m_newPartnerName;


        public SetPartnerNameUndoable(String oldPartnerName, String newPartnerName)
        {
            m_oldPartnerName = oldPartnerName;
            m_newPartnerName = newPartnerName;
        }


        /**
         * super.undo throws CannotUndoException when the edit cannot be undone, so state is only
         * changed after that check passes.
         */
        public void undo()
        {
            super.undo();
            setPartnerName(m_oldPartnerName);
        }


        public void redo()
        {
            super.redo();
            setPartnerName(m_newPartnerName);
        }
    }


    /**
     * An undoable edit allowing the optional setting to be undone and redone.
     * @see IGeneratedTransformPort.setOptional()
     */
    private class SetOptionalUndoable
        extends AbstractUndoableEdit
    {
        private boolean m_oldOptional;
        private boolean m_newOptional;


        public SetOptionalUndoable(boolean oldOptional, boolean newOptional)
        {
            m_oldOptional = oldOptional;
            m_newOptional = newOptional;
        }


        public void undo()
        {
            super.undo();
            setOptional(m_oldOptional);
        }


        public void redo()
        {
            super.redo();
            setOptional(m_newOptional);
        }
    }


    /**
     * An undoable edit allowing the input setting to be undone and redone.
     * @see IGeneratedTransformPort.setAsInputTemplate()
     */
    private class SetInputUndoable
        extends AbstractUndoableEdit
    {
        private boolean m_oldInput;
        private boolean m_newInput;


        public SetInputUndoable(boolean oldInput, boolean newInput)
        {
            m_oldInput = oldInput;
            m_newInput = newInput;
        }


        public void undo()
        {
            super.undo();
            setAsInputTemplate(m_oldInput);
        }


        public void redo()
        {
            super.redo();
            setAsInputTemplate(m_newInput);
        }
    }


    /**
     * An undoable edit allowing the minimum setting to be undone and redone.
     * @see IGeneratedTransformPort.setMinimum()
     */
    private class SetMinimumUndoable
        extends AbstractUndoableEdit
    {
        private int m_oldMinimum;
        private int m_newMinimum;


        public SetMinimumUndoable(int oldMinimum, int newMinimum)
        {
            m_oldMinimum = oldMinimum;
            m_newMinimum = newMinimum;
        }


        public void undo()
        {
            super.undo();
            setMinimum(m_oldMinimum);
        }


        public void redo()
        {
            super.redo();
            setMinimum(m_newMinimum);
        }
    }


    /**
     * An undoable edit allowing the maximum setting to be undone and redone.
     * @see IGeneratedTransformPort.setMaximum()
     */
    private class SetMaximumUndoable
        extends AbstractUndoableEdit
    {
        private int m_oldMaximum;
        private int m_newMaximum;


        public SetMaximumUndoable(int oldMaximum, int newMaximum)
        {
            m_oldMaximum = oldMaximum;
            m_newMaximum = newMaximum;
        }


        public void undo()
        {
            super.undo();
            setMaximum(m_oldMaximum);
        }


        public void redo()
        {
            super.redo();
            setMaximum(m_newMaximum);
        }
    }


    /**
     * An undoable edit allowing the table setting to be undone and redone.
     * @see IGeneratedTransformPort.setTable()
     */
    private class SetTableUndoable
        extends AbstractUndoableEdit
    {
        private IPhysicalTable m_oldTable;
        private IPhysicalTable m_newTable;


        public SetTableUndoable(IPhysicalTable oldTable, IPhysicalTable newTable)
        {
            m_oldTable = oldTable;
            m_newTable = newTable;
        }


        /**
         * The flag is raised before the table is restored and cleared in finally, so an exception
         * from setTable cannot leave it set.
         */
        public void undo()
        {
            m_bInUndoOrRedo = true;
            try
            {
                super.undo();
                setTable(m_oldTable);
            }
            finally
            {
                m_bInUndoOrRedo = false;
            }
        }


        public void redo()
        {
            m_bInUndoOrRedo = true;
            try
            {
                super.redo();
                setTable(m_newTable);
            }
            finally
            {
                m_bInUndoOrRedo = false;
            }
        }
    }
}
