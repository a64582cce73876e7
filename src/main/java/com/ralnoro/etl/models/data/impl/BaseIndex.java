/*
 * Models a table index as a persistable object holding four boolean flags, a column list, a
 * property list and an owning table. Each flag setter ignores a value equal to the current one.
 * Otherwise it records an undoable edit when undo is supported, stores the value and fires a
 * model-changed event. The private undoable classes replay those same setters on undo and redo.
 * The owning table is held by a helper that keeps the table's index list in step. saveToOMR and
 * loadFromOMR copy the flags and columns to and from the metadata Index object, keeping Primary as
 * a separate boolean option.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.AbstractSecondaryAttributeHelper;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.Index;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseIndex extends AbstractPersistableObject implements IIndex
{
	private boolean m_bClustered;
	private boolean m_bNoMissingValues;
	private boolean m_bUnique;
	private boolean m_bPrimary;
	/**
	 * The list is given the two index event names, is flagged SAVE_REFERENCES_ONLY and is typed to
	 * IColumn; getColumnsList hands out this same list, so callers edit the index's columns
	 * through it.
	 */
	private ModelList m_lColumns = new ModelList(this, new String[] {"Index:ColumnAdded", "Index:ColumnRemoved"}, ModelList.SAVE_REFERENCES_ONLY, IColumn.class);
	/**
	 * Filled only by loadFromOMR; getPropertyList returns this list itself rather than a copy.
	 */
	private List m_lProperties;
	/**
	 * The helper owns the table reference; its addTo and removeFrom hooks below update the table's
	 * own index list.
	 */
	private SetTableHelper m_helper = new SetTableHelper();

	public BaseIndex(String sID, IModel model)
	{
		super(sID, model);
		
		m_lProperties = new ArrayList();		
	}
	
	public void setTable(IPhysicalTable tbl)
	{
		m_helper.set(tbl);
	}
	
	public IPhysicalTable getTable()
	{
		return (IPhysicalTable)m_helper.get();
	}
	
	public void setClustered(boolean bClustered)
	{
		// If already in desired state, no work to do.
		if (m_bClustered == bClustered)
		{
			return;	
		}
		
		// The edit is built before the field is overwritten so it captures the old value:
		// switching false to true records (false, true), and undo later calls setClustered(false),
		// which passes the equality check because the field is then true.
		if (isUndoSupported())
		{
			undoableEditHappened(new SetClusteredUndoable(m_bClustered, bClustered));
		}
		
		m_bClustered = bClustered;
		// Fired only after the field is updated, so listeners reading isClustered see the new
		// value.
		fireModelChangedEvent("Index:ClusterChanged", null);
	}
	
	public boolean isClustered()
	{
		return m_bClustered;
	}

	public void setNoMissingValues(boolean bNoMissingValues)
	{
		// If already in desired state, no work to do.
		if (m_bNoMissingValues == bNoMissingValues)
		{
			return;	
		}
		
		if (isUndoSupported())
		{
			// Same order as setClustered: capture old and new, then assign, then fire the event.
			undoableEditHappened(new SetNoMissingValuesUndoable(m_bNoMissingValues, bNoMissingValues));
		}
		
		m_bNoMissingValues = bNoMissingValues;
		fireModelChangedEvent("Index:NoMissingValuesChanged", null);
	}
	
	public boolean isNoMissingValues()
	{
		return m_bNoMissingValues;
	}

	public void setUnique(boolean bUnique)
	{
		// If already in desired state, no work to do.
		if (m_bUnique == bUnique)
		{
			return;	
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetUniqueUndoable(m_bUnique, bUnique));
		}
		
		m_bUnique = bUnique;
		fireModelChangedEvent("Index:UniqueChanged", null);
	}
	
	public boolean isUnique()
	{
		return m_bUnique;
	}
	
	public void setPrimary(boolean bPrimary)
	{
		// If already in desired state, no work to do.
		if (m_bPrimary == bPrimary)
		{
			return;	
		}
		
		if (isUndoSupported())
		{
			undoableEditHappened(new SetPrimaryUndoable(m_bPrimary, bPrimary));
		}
		
		m_bPrimary = bPrimary;
		fireModelChangedEvent("Index:PrimaryChanged", null);
	}
	
	public boolean isPrimary()
	{
		return m_bPrimary;
	}
	
	/**
	 * Needs the base checks to pass, at least one column and an owning table; getReasonsIncomplete
	 * gives the matching messages.
	 */
	public boolean isComplete()
	{
		return super.isComplete() && !getColumnsList().isEmpty() && getTable() != null;
	}
	
	public List getReasonsIncomplete()
	{
		List reasons = super.getReasonsIncomplete();
		
		IPhysicalTable table = getTable();
		
		if (table == null)
		{
			// The index name fills the first placeholder of the resource message.
			reasons.add(MessageFormat.format(RB.getStringResource("BaseIndex.NoTableDefined.msg.txt"), new Object[]{getName()}));
		}
		
		// Checked only when a table exists, since this message also names the table; an index with
		// neither table nor columns therefore reports just the missing table.
		if ((table != null) && getColumnsList().isEmpty())
		{
			reasons.add(MessageFormat.format(RB.getStringResource("BaseIndex.NoColumns.msg.txt"), new Object[]{getName(), table.getName()}));
		}
		
		return reasons;
	}
	
	// Methods for copying attributes to a new object and notifying the model
	// of the change
	public void copy(IIndex index)
	{
		// Only description, name and the four flags are copied, not columns or table; the finally
		// block makes sure endCompoundUndoable runs even if a setter on the target throws.
		this.startCompoundUndoable();
		try
		{
			index.setDescription(getDescription());
			index.setName(getName());
			index.setClustered(isClustered());
			index.setNoMissingValues(isNoMissingValues());
			index.setUnique(isUnique());
			index.setPrimary(isPrimary());
		}
		finally
		{
			this.endCompoundUndoable();
		}
	}
	
	public IColumn[] getColumns()
	{
		// Returns a fresh array, so changing it does not touch the index, unlike the list from
		// getColumnsList.
		return (IColumn[])m_lColumns.toArray(new IColumn[m_lColumns.size()]);
	}
	
	public List getColumnsList()
	{
		return m_lColumns;
	}
	
    // accessor method for properties of a object
    public IProperty[] getProperties()
    {
        return (IProperty[]) m_lProperties.toArray(new IProperty[m_lProperties.size()]);
    }

    // accessor method for properties of a object
    public List getPropertyList()
    {
        return m_lProperties;
    }
	
    public String getOMRType()
    {
        return "Index";
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // An unchanged index skips the whole write, columns included.
        if (!isChanged())
            return;

        super.saveToOMR(omr);

        Index mdoIndex = (Index) omr.acquireOMRObject(this);

        mdoIndex.setIndexName(getName());
        // The metadata object stores each flag as the int 1 or 0.
        mdoIndex.setIsClustered(m_bClustered ? 1 : 0);
        mdoIndex.setIsNoMiss(m_bNoMissingValues ? 1 : 0);
        mdoIndex.setIsUnique(m_bUnique ? 1 : 0);
        // Primary has no field on the Index metadata object here, so it goes through the
        // superclass's boolean option helper.
        saveBooleanOptionToOMR(omr, "Primary", isPrimary());
        
        m_lColumns.saveToOMR(omr, mdoIndex.getColumns(false));

        // Reached only if every write above succeeded; an exception leaves the index marked as
        // changed.
        setChanged(false);
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        Index mdoIndex = (Index) omr.acquireOMRObject(this);
        // Flags are assigned directly, bypassing the setters, so no undo edit or event is
        // produced; only the exact value 1 reads as true.
        m_bClustered = (mdoIndex.getIsClustered() == 1);
        m_bNoMissingValues = (mdoIndex.getIsNoMiss() == 1);
        m_bUnique = (mdoIndex.getIsUnique() == 1);
        // Unlike the other flags, Primary goes through setPrimary, so a differing value can record
        // an undo edit and fire PrimaryChanged; false is passed as the default when the option is
        // absent.
        setPrimary(loadBooleanOptionFromOMR(omr, "Primary", false));
        
        m_lColumns.loadFromOMR(omr, mdoIndex.getColumns());

        // properties
        List options = mdoIndex.getProperties();
        int sizeOptions = options.size();
        for (int i = 0; i < sizeOptions; i++)
        {
            // Each metadata Property is resolved to its model object through the adapter and
            // appended to the property list.
            Property prop = (Property) options.get(i);
            IPersistableObject p = (IPersistableObject) omr.acquireObject(prop);
            this.m_lProperties.add(p);
        }
                
        // Cleared last so the freshly loaded index, including the setPrimary call above, reads as
        // unchanged.
        setChanged(false);
    }

    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        // The superclass map must already hold a list under "Index"; otherwise the add below
        // throws NullPointerException.
        List lAssociations = (List) map.get("Index");
        
        // Adds the column association, which loadFromOMR reads through mdoIndex.getColumns.
        lAssociations.add("Columns"); //$NON-NLS-1$

        return map;
    }

	private class SetTableHelper extends AbstractSecondaryAttributeHelper
	{
		public SetTableHelper()
		{
			super(BaseIndex.this);
		}
		
		protected void addTo(IObject primary)
		{
			((IPhysicalTable)primary).getIndexesList().add(BaseIndex.this);
		}
		
		protected void removeFrom(IObject primary)
		{
			((IPhysicalTable)primary).getIndexesList().remove(BaseIndex.this);			
		}			
	}

	private class SetClusteredUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldClustered;
		private boolean m_newClustered;
		
		public SetClusteredUndoable(boolean oldClustered, boolean newClustered)
		{
			m_oldClustered = oldClustered;
			m_newClustered = newClustered;
		}

		/**
		 * super.undo throws CannotUndoException when the edit cannot be undone; otherwise the old
		 * value is put back through the setter so the change event fires again.
		 */
		public void undo()
		{
			super.undo();
			BaseIndex.this.setClustered(m_oldClustered);
		}
		
		/**
		 * super.redo checks the edit can be redone before the new value is reapplied through the
		 * setter.
		 */
		public void redo()
		{
			super.redo();
			BaseIndex.this.setClustered(m_newClustered);
		}
		
	}
	
	private class SetNoMissingValuesUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldNoMissingValues;
		private boolean m_newNoMissingValues;
		
		public SetNoMissingValuesUndoable(boolean oldNoMissingValues, boolean newNoMissingValues)
		{
			m_oldNoMissingValues = oldNoMissingValues;
			m_newNoMissingValues = newNoMissingValues;
		}

		public void undo()
		{
			super.undo();
			BaseIndex.this.setNoMissingValues(m_oldNoMissingValues);
		}
		
		public void redo()
		{
			super.redo();
			BaseIndex.this.setNoMissingValues(m_newNoMissingValues);
		}
		
	}

	private class SetUniqueUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldUnique;
		private boolean m_newUnique;
		
		public SetUniqueUndoable(boolean oldUnique, boolean newUnique)
		{
			m_oldUnique = oldUnique;
			m_newUnique = newUnique;
		}

		public void undo()
		{
			super.undo();
			BaseIndex.this.setUnique(m_oldUnique);
		}
		
		public void redo()
		{
			super.redo();
			BaseIndex.this.setUnique(m_newUnique);
		}
		
	}

	private class SetPrimaryUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldPrimary;
		private boolean m_newPrimary;
		
		public SetPrimaryUndoable(boolean oldPrimary, boolean newPrimary)
		{
			m_oldPrimary = oldPrimary;
			m_newPrimary = newPrimary;
		}

		public void undo()
		{
			super.undo();
			BaseIndex.this.setPrimary(m_oldPrimary);
		}
		
		public void redo()
		{
			super.redo();
			BaseIndex.this.setPrimary(m_newPrimary);
		}
		
	}

}
