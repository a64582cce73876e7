/*
 * Models a database index as a persistable object with three boolean flags, an ordered column
 * list, a property list and a link to its owning physical table. Each flag setter ignores a no-op
 * change, records an undoable edit when undo is supported, assigns the field, then fires a
 * model-changed event; the undo classes replay through those same setters. The table link goes
 * through a secondary attribute helper that puts this index into, or takes it out of, a table's
 * index list. loadFromOMR fills flags, columns and properties from the repository Index object,
 * saveToOMR writes them back only when changed, and both end by clearing the changed flag.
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

/**
 * 
 * Base implementation of IIndex
 *
 */
public class BaseIndex extends AbstractPersistableObject implements IIndex 
{

    /**
     * Flag indicating if index is Clustered or not.
     */
    private boolean m_bClustered;

    /**
     * Flag indicating if Index includes no Missing values or not.
     */
    private boolean m_bNoMissingValues;

    /**
     * Flag indicating if Index is Unique.
     */    
    private boolean m_bUnique;

    /**
     * List of IColumn on this index.
     */
    private ModelList m_lColumns;

    /**
     * List of IProperty on this index.
     */
    private List m_lProperties;

    /**
     * Attribute helper for the table 
     */
    private SetTableHelper m_helper = new SetTableHelper();    

    /**
     * Public constructor.
     * @param sID a unique ID
     * @param model the model that this object belongs to
     */
    public BaseIndex(String sID, IModel model) 
    {
        super(sID, model);
        
        // Column additions and removals go through ModelList, which fires "Index:ColumnAdded" or
        // "Index:ColumnRemoved" on this index and is typed to IColumn.
        m_lColumns = new ModelList(this,
            new String[] {
                "Index:ColumnAdded",
                "Index:ColumnRemoved"
                }, 1, IColumn.class);
                
        // A plain ArrayList, so adding or removing properties fires no event and records no undo.
        m_lProperties = new ArrayList();
    }

    // see IIndex.java for details.
    public void setTable(IPhysicalTable tbl)
    {
    		// The helper's addTo and removeFrom, defined in SetTableHelper below, keep the table's
    		// index list in step with this attribute.
    		m_helper.set(tbl);
    }
    
    // see IIndex.java for details.
    public IPhysicalTable getTable()
    {
		return (IPhysicalTable)m_helper.get();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#setClustered(boolean)
     */
    public void setClustered(boolean bClustered) 
    {
        
        // Returning on an equal value means no undoable edit and no change event are produced for
        // a no-op call.
        if (m_bClustered == bClustered)
            return;
            
        // The edit is built before the assignment below, because only then does m_bClustered still
        // hold the old value it must capture.
        if (isUndoSupported())
            undoableEditHappened(new SetClusteredUndoable(m_bClustered, bClustered));
            
        m_bClustered = bClustered;
        fireModelChangedEvent("Index:ClusterChanged", null);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#isClustered()
     */
    public boolean isClustered() 
    {
        return m_bClustered;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#setNoMissingValues(boolean)
     */
    public void setNoMissingValues(boolean bNoMissingValues) 
    {
        if (m_bNoMissingValues == bNoMissingValues)
            return;
            
        if (isUndoSupported()) 
            undoableEditHappened(new SetNoMissingValuesUndoable(m_bNoMissingValues, bNoMissingValues));
            
        m_bNoMissingValues = bNoMissingValues;
        fireModelChangedEvent("Index:NoMissingValuesChanged", null);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#isNoMissingValues()
     */
    public boolean isNoMissingValues() 
    {
        return m_bNoMissingValues;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#setUnique(boolean)
     */
    public void setUnique(boolean bUnique) 
    {
        if (m_bUnique == bUnique)
            return;
            
        if (isUndoSupported())
            undoableEditHappened(new SetUniqueUndoable(m_bUnique, bUnique));
            
        m_bUnique = bUnique;
        fireModelChangedEvent("Index:UniqueChanged", null);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#isUnique()
     */
    public boolean isUnique() 
    {
        return m_bUnique;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#isComplete()
     */
    public boolean isComplete() 
    {
        // An index is complete only when the base checks pass, it has at least one column and it
        // is attached to a table.
        return super.isComplete() && !getColumnsList().isEmpty() && 
            getTable() != null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#getReasonsIncomplete()
     */
    public List getReasonsIncomplete() 
    {
        List reasons = super.getReasonsIncomplete();
        IPhysicalTable table = getTable();
        // Without a table only this reason is reported, even when the column list is also empty.
        if (table == null) 
        {
            reasons.add(MessageFormat.format(RB.getStringResource(
            	"BaseIndex.NoTableDefined.msg.txt"), getName()));
        }
        
        // The table check here keeps the no-columns message, which names the table, from running
        // with a null table.
        if (table != null && getColumnsList().isEmpty()) 
        {
            reasons.add(MessageFormat.format(RB.getStringResource(
            	"BaseIndex.NoColumns.msg.txt"), getName(), table.getName()));
        }
        
        return reasons;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#copy(com.ralnoro.etl.models.data.IIndex)
     */
    public void copy(IIndex index) 
    {
        // The five setter calls are grouped under this object's compound undoable, and the finally
        // block closes it even if a setter throws; columns, properties and the table are not
        // copied.
        this.startCompoundUndoable();
        try 
        {
            index.setDescription(getDescription());
            index.setName(getName());
            index.setClustered(this.isClustered());
            index.setNoMissingValues(this.isNoMissingValues());
            index.setUnique(this.isUnique());
        } 
        finally 
        {
            this.endCompoundUndoable();
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#getColumns()
     */
    public IColumn[] getColumns() 
    {
        // Returns a snapshot array sized to the current list, so changing the array does not
        // change the index.
        return (IColumn[]) m_lColumns.toArray(new IColumn[m_lColumns.size()]);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IIndex#getColumnsList()
     */
    public List getColumnsList() 
    {
        // Returns the live ModelList, so additions made through it fire the column events set up
        // in the constructor.
        return m_lColumns;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.other.IParameterized#getProperties()
     */
    public IProperty[] getProperties() 
    {
        return (IProperty[]) m_lProperties.toArray(new IProperty[m_lProperties.size()]);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.other.IParameterized#getPropertyList()
     */
    public List getPropertyList()
    {
    	// Returns the live list; callers that add to it change this index directly.
    	return m_lProperties;
    }
	
	public String getOMRType()
	{
		return "Index";
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// An unchanged index is not written to the repository at all.
		if (!isChanged())
			return;
		
		super.saveToOMR(omr);
		Index mdoIndex = (Index)omr.acquireOMRObject(this);
		mdoIndex.setIndexName(this.getName());
		// Booleans are stored as 1 or 0, matching the == 1 tests in loadFromOMR.
		mdoIndex.setIsClustered(m_bClustered?1:0);
		mdoIndex.setIsNoMiss(m_bNoMissingValues?1:0);
		mdoIndex.setIsUnique(m_bUnique?1:0);
		// The column list is written against the repository index's column association.
		m_lColumns.saveToOMR(omr, mdoIndex.getColumns(false));

		setChanged(false);
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);

		Index mdoIndex = (Index)omr.acquireOMRObject(this);
		// Only a stored value of exactly 1 reads as true; 0 or any other number loads as false.
		m_bClustered = mdoIndex.getIsClustered() == 1;
		m_bNoMissingValues = mdoIndex.getIsNoMiss() == 1;
		m_bUnique = mdoIndex.getIsUnique() == 1;
		
		// Columns are loaded through the ModelList, the same list the column events and getColumns
		// use.
		m_lColumns.loadFromOMR(omr, mdoIndex.getColumns());
		
        // parameters
        List options = mdoIndex.getProperties();
        // Each repository Property is turned into a model object through acquireObject and
        // appended to the property list.
        int sizeOptions = options.size();
        for (int i = 0; i < sizeOptions; i++) 
        {
            Property prop = (Property)options.get(i);
            IPersistableObject p = (IPersistableObject)omr.acquireObject(prop);
            m_lProperties.add(p);
        }

		// Clearing the flag after loading means a freshly loaded index is skipped by saveToOMR's
		// isChanged check until something is edited.
		setChanged(false);
	}

    public Map getOMRLoadTemplateMap()
    {
        // iteratively append additional associations:
        Map map = super.getOMRLoadTemplateMap();
        // Relies on the superclass map already holding a list under the key Index, and adds
        // Columns so column associations come along when the index is loaded.
        List lAssociations = (List)map.get("Index");
        lAssociations.add("Columns");
        return map;
    }


    /**
     * This class implements the undoable edits for the
     * {@link BaseIndex#setUnique(boolean)} method.
     */
    private class SetUniqueUndoable extends AbstractUndoableEdit 
    {
        private boolean m_oldUnique;
        private boolean m_newUnique;
        
        /**
         * Constructor.
         */
        public SetUniqueUndoable(boolean oldUnique, boolean newUnique)
        {
            m_oldUnique = oldUnique;
            m_newUnique = newUnique;
        }

        /**
         * Undoes the set operation.
         */
        public void undo()
        {
            super.undo();
            // Undo goes through the public setter, so listeners get the same change event as for a
            // normal edit.
            setUnique(m_oldUnique);
        }

        /**
         * Redoes the set operation.
         */
        public void redo()
        {
            super.redo();
            setUnique(m_newUnique);
        }
    }
    
    
    /**
     * This class implements the undoable edits for the
     * {@link BaseIndex#setNoMissingValues(boolean)} method.
     */
    private class SetNoMissingValuesUndoable extends AbstractUndoableEdit 
    {
        private boolean m_oldNoMissingValues;
        private boolean m_newNoMissingValues;
        
        /**
         * Constructor.
         */
        public SetNoMissingValuesUndoable(boolean oldNoMissingValues, boolean newNoMissingValues)
        {
            m_oldNoMissingValues = oldNoMissingValues;
            m_newNoMissingValues = newNoMissingValues;
        }

        /**
         * Undoes the set operation.
         */
        public void undo()
        {
            super.undo();
            // Goes through the setter, so the equal-value check and change event apply as they do
            // in a normal edit.
            setNoMissingValues(m_oldNoMissingValues);
        }

        /**
         * Redoes the set operation.
         */
        public void redo()
        {
            super.redo();
            setNoMissingValues(m_newNoMissingValues);
        }
    }

    /**
     * This class implements the undoable edits for the
     * {@link BaseIndex#setClustered(boolean)} method.
     */
    private class SetClusteredUndoable extends AbstractUndoableEdit 
    {
        private boolean m_oldClustered;
        private boolean m_newClustered;
        
        /**
         * Constructor.
         */
        public SetClusteredUndoable(boolean oldClustered, boolean newClustered)
        {
            m_oldClustered = oldClustered;
            m_newClustered = newClustered;
        }

        /**
         * Undoes the set operation.
         */
        public void undo()
        {
            super.undo();
            // Goes through the setter, so the equal-value check and change event apply as they do
            // in a normal edit.
            setClustered(m_oldClustered);
        }

        /**
         * Redoes the set operation.
         */
        public void redo()
        {
            super.redo();
            setClustered(m_newClustered);
        }
    }
    
    /**
     * This class manages the update of the table attribute
     * 
     */
    private class SetTableHelper extends AbstractSecondaryAttributeHelper 
    {
      	public SetTableHelper()
        {
			// Binds the helper to this index as the object whose table attribute it manages.
			super(BaseIndex.this);
		}
    	/**
    	 * Adds this index to the newly set table's index list.
    	 */
    	protected void addTo(IObject primary) 
        {
      		((IPhysicalTable)primary).getIndexesList().add(BaseIndex.this);
      	}

      	/**
      	 * Removes this index from the index list of the table it is leaving.
      	 */
      	protected void removeFrom(IObject primary) 
        {
      		((IPhysicalTable)primary).getIndexesList().remove(BaseIndex.this);
      	}
    }	
}
