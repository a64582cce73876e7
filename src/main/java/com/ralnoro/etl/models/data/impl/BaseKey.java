/*
 * Models a key on a physical table, made up of its keyed columns, a primary flag and an owning
 * table. setPrimary follows an undo-then-assign-then-event pattern, and the owning table is held
 * by a helper that keeps the table's key list in step. Foreign keys that point at this key are
 * left out of loadFromOMR. Instead, loadForeignKeysFromOMR reads them from the metadata server on
 * demand and merges in foreign keys that were added or removed in memory and not yet saved. Flags
 * and columns are saved to and loaded from a UniqueKey metadata object.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.AbstractSecondaryAttributeHelper;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.ForeignKey;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.UniqueKey;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseKey extends AbstractPersistableObject implements IKey
{
	private ModelList m_lColumns = new ModelList(this, new String[]{"Key:ColumnAdded", "Key:ColumnRemoved"}, ModelList.SAVE_REFERENCES_ONLY, IColumn.class);
	private boolean m_bPrimary;
	/**
	 * These two lists hold pending foreign key changes; each add method drops one matching entry
	 * from the opposite list before appending to its own.
	 */
	private List m_lAddedForeignKeys;
	private List m_lRemovedForeignKeys;
	private SetTableHelper m_helper = new SetTableHelper();

	public BaseKey(String sID, IModel model)
	{
		super(sID, model);
		
		m_lAddedForeignKeys = new ArrayList();
		m_lRemovedForeignKeys = new ArrayList();
	}
	
	public void setPrimary(boolean bPrimary)
	{
		// If already in desired state, no work to do.
		if (m_bPrimary == bPrimary)
		{
			return;	
		}
		
		// The edit is built before the assignment so it records the old value for undo.
		if (isUndoSupported())
		{
			undoableEditHappened(new SetPrimaryUndoable(m_bPrimary, bPrimary));
		}
		
		m_bPrimary = bPrimary;
		fireModelChangedEvent("Key:PrimaryChanged", null);
	}
	
	public boolean isPrimary()
	{
		return m_bPrimary;
	}
	
	public void setTable(IPhysicalTable table)
	{
		m_helper.set(table);
	}
	
	public IPhysicalTable getTable()
	{
		return (IPhysicalTable)m_helper.get();
	}

	public IColumn[] getColumns()
	{
		return (IColumn[])m_lColumns.toArray(new IColumn[m_lColumns.size()]);
	}
	
	public List getColumnsList()
	{
		return m_lColumns;
	}
	
	public void addForeignKeyToAddedList(IForeignKey fKey)
	{
		if (m_lRemovedForeignKeys.contains(fKey))
		{
			m_lRemovedForeignKeys.remove(fKey);
		}
		m_lAddedForeignKeys.add(fKey);
	}
	
	public void addForeignKeyToRemovedList(IForeignKey fKey)
	{
		if (m_lAddedForeignKeys.contains(fKey))
		{
			m_lAddedForeignKeys.remove(fKey);
		}
		m_lRemovedForeignKeys.add(fKey);
	}	
	
	public IForeignKey[] loadForeignKeysFromOMR() throws MdException, RemoteException
	{
		List lForeignKeys = new ArrayList();
		
		// A separate adapter is created here and disposed in the finally block, independent of any
		// adapter passed to loadFromOMR.
		OMRAdapter omr = new OMRAdapter(getModel(), Workspace.getMdFactory(), "loadForeignKeysFromOMR");
		try
		{
			UniqueKey mdoUK = (UniqueKey)omr.acquireOMRObject(this);
			
			List alKeys = mdoUK.getForeignKeys(true /* bFastForward */);
			
			for (int iKey=0; iKey < alKeys.size(); iKey++)
			{
				ForeignKey mdoFK = (ForeignKey)alKeys.get(iKey);
				
				// load the foreign key's table before the key itself
				DataTable mdoTable = (DataTable)mdoFK.getTable();
				// A foreign key with no table skips the template load and is still resolved.
				if (mdoTable != null)
				{
					omr.acquireObjectUsingTemplate(mdoTable);
				}
				
				IForeignKey fKey = (IForeignKey)omr.acquireObject(mdoFK);
				
				lForeignKeys.add(fKey);
			}			
		}
		finally
		{
			omr.dispose();
		}
		
		// for added keys make sure they weren't already added when resolved by load
		for (int iKey=0; iKey < m_lAddedForeignKeys.size(); iKey++)
		{
			if (!lForeignKeys.contains(m_lAddedForeignKeys.get(iKey)))
			{
				lForeignKeys.add(m_lAddedForeignKeys.get(iKey));
			}
		}
		
		// for removed keys make sure they are dropped if already added when resolved by load
		for (int iKey=0; iKey < m_lRemovedForeignKeys.size(); iKey++)
		{
			if (lForeignKeys.contains(m_lRemovedForeignKeys.get(iKey)))
			{
				// List.remove uses equals and drops only the first matching entry.
				lForeignKeys.remove(m_lRemovedForeignKeys.get(iKey));
			}
		}		
		
		return (IForeignKey[])lForeignKeys.toArray(new IForeignKey[0]);
	}
	
	public boolean isComplete()
	{
		// Needs the base checks to pass, at least one column and an owning table.
		return super.isComplete() && !m_lColumns.isEmpty() && (getTable() != null);
	}
	
	public List getReasonsIncomplete()
	{
		List lReasons = super.getReasonsIncomplete();

		// Both checks are independent, so a key missing both columns and table gets two reasons.
		if (m_lColumns.isEmpty())
		{
			lReasons.add(RB.getStringResource("BaseKey.IncompleteMissingColumns.msg.txt"));
		}
		
		if (getTable() == null)
		{
			lReasons.add(RB.getStringResource("BaseKey.IncompleteMissingTable.msg.txt"));
		}

		return lReasons;
	}

    public String getOMRType()
    {
        return "UniqueKey";
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // An unchanged key writes nothing, including its columns.
        if (!isChanged())
            return;

        super.saveToOMR(omr);

        UniqueKey mdoKey = (UniqueKey) omr.acquireOMRObject(this);
        // The metadata object stores the primary flag as the int 1 or 0.
        mdoKey.setIsPrimary(m_bPrimary ? 1 : 0);
        
        m_lColumns.saveToOMR(omr, mdoKey.getKeyedColumns(false));
    }
    
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        
        // load key information
        UniqueKey mdoKey  = (UniqueKey) omr.acquireOMRObject(this);
        // Assigned directly rather than through setPrimary, so loading records no undo edit and
        // fires no event; only the exact value 1 reads as true.
        m_bPrimary = (mdoKey.getIsPrimary() == 1);
        
		// resolve columns
        m_lColumns.loadFromOMR(omr, mdoKey.getKeyedColumns());
        
        // NOTE: leave foreign keys, which invariably come from other tables
        // unresolved until needed.  Then we need to get the ForeignKey MDO
        // object and use OMR to get the ForeignKey itself from it
                                
        setChanged(false);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRLoadTemplateMap()
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        // The superclass map must hold a list under "UniqueKey"; otherwise the add below throws
        // NullPointerException.
        List lAssociations = (List) map.get("UniqueKey");
        
        lAssociations.add("KeyedColumns"); //$NON-NLS-1$

        return map;
    }
	
	// Methods for copying attributes to a new object and notifying the model
	// of the change
	public void copy(IKey key)
	{
		// Only description, name and the primary flag are copied; finally makes sure the compound
		// edit is closed even if a setter throws.
		this.startCompoundUndoable();
		try
		{
			key.setDescription(getDescription());
			key.setName(getName());
			key.setPrimary(isPrimary());
		}
		finally
		{
			this.endCompoundUndoable();
		}
	}
	
	private class SetTableHelper extends AbstractSecondaryAttributeHelper
	{
		public SetTableHelper()
		{
			super(BaseKey.this);
		}
		
		/**
		 * These hooks keep the table's key list holding this key while the key points at that
		 * table.
		 */
		protected void addTo(IObject primary)
		{
			((IPhysicalTable)primary).getKeysList().add(BaseKey.this);
		}
		
		protected void removeFrom(IObject primary)
		{
			((IPhysicalTable)primary).getKeysList().remove(BaseKey.this);			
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
			// Restores the old value through setPrimary so the change event fires again;
			// super.undo throws if the edit cannot be undone.
			super.undo();
			BaseKey.this.setPrimary(m_oldPrimary);
		}
		
		public void redo()
		{
			super.redo();
			BaseKey.this.setPrimary(m_newPrimary);
		}
		
	}
}
