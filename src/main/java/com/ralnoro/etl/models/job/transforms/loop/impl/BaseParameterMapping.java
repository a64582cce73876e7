/*
 * Keeps one loop parameter as a metadata Property that either takes the loop's row number or reads
 * a source column through a linked Transformation. loadFromOMR rebuilds that state from the
 * Property, and saveToOMR writes it back only after a change. deleteFromOMR removes the linked
 * Transformation and the Property's owning type. Both setters record an undo edit and fire a model
 * change event, and the inner undo classes replay values through those same setters.
 */
package com.ralnoro.etl.models.job.transforms.loop.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.loop.IParameterMapping;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseParameterMapping extends AbstractPersistableObject implements IParameterMapping
{
	/**
	 * Column read through the linked Transformation; null when the mapping has no source or uses
	 * the row number.
	 */
	private IColumn m_srcColumn;
	/**
	 * ID of the linked Transformation; null until one is loaded or first created in saveToOMR.
	 */
	private String m_sTransformationID;
	private boolean m_bIsRowNumber = false;
	
	
	/**
	 * Stored as the Property's default value to mark a row-number mapping, which loadFromOMR then
	 * recognises.
	 */
	public static final String ROW_NUMBER_COLUMN = "_n_";
	
	public BaseParameterMapping(String sId, IModel model)
	{
		super(sId, model);
	}

	
	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#deleteFromOMR(OMRAdapter)
	 */
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// A new mapping has nothing stored yet, so there is nothing to delete.
		if (isNew()) return;
		
		// Removes the linked Transformation and then the Property's owning type, if it has one,
		// before the base class handles the rest.
		omr.deleteOMRObject(m_sTransformationID, "Transformation");
		Property prop = (Property)omr.acquireOMRObject(this);
		PropertyType propType = prop.getOwningType();
		if (propType != null) omr.deleteOMRObject(propType.getFQID(), propType.getCMetadataType());
			
		super.deleteFromOMR(omr);
	}


	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#updateIDs(java.util.Map)
	 */
	public void updateIDs(Map mapIDs)
	{
		super.updateIDs(mapIDs);
		// The Transformation ID is remapped together with this object's own ID, so the link still
		// resolves after IDs are replaced.
		m_sTransformationID = updateSubordinateID(m_sTransformationID, mapIDs);
	}

	
	/**
	 * @see com.ralnoro.etl.models.job.transforms.loop.IParameterMapping#isRowNumber
	 */
	public boolean isRowNumber()
	{
		return m_bIsRowNumber;
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.job.transforms.loop.IParameterMapping#setIsRowNumber
	 */
	public void setIsRowNumber(boolean isRowNumber)
	{
		// An unchanged value returns early, so it adds no undo entry and fires no event.
		if (m_bIsRowNumber == isRowNumber) return;
		if (isUndoSupported()) undoableEditHappened(new SetIsRowNumberUndoable(m_bIsRowNumber, isRowNumber));
		
		m_bIsRowNumber = isRowNumber;
		// Uses the same event name as setSourceColumn and passes the current source column.
		fireModelChangedEvent("IParameterMapping:SourceColumnChanged", m_srcColumn);
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.job.transforms.loop.IParameterMapping#setSourceColumn
	 */
	public void setSourceColumn(IColumn sourceColumn)
	{
		// Compares references, so only a different object instance counts as a change.
		if (m_srcColumn == sourceColumn) return;
		if (isUndoSupported()) undoableEditHappened(new SetSourceColumnUndoable(m_srcColumn, sourceColumn));
		
		m_srcColumn = sourceColumn;
		fireModelChangedEvent("IParameterMapping:SourceColumnChanged", m_srcColumn);
	}

	
	/**
	 * @see com.ralnoro.etl.models.job.transforms.loop.IParameterMapping#getSourceColumn
	 */
	public IColumn getSourceColumn()
	{
		return m_srcColumn;
	}

	
	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCheckOutTemplateMap()
	 */
	public Map getOMRCheckOutTemplateMap()
	{
		return null;
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCopyTemplateMap()
	 */
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRExportTemplateMap()
	 */
	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRType()
	 */
	public String getOMRType()
	{
		// Mappings are stored as metadata objects of type Property.
		return "Property";
	}
	
	
	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#loadFromOMR(OMRAdapter)
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);
		Property prop = (Property)omr.acquireOMRObject(this);
		String name = getName();
		// Strips the 7-character "OPTION." prefix, so "OPTION.COUNT" becomes "COUNT".
		if (name.startsWith("OPTION.")) setName(name.substring(7));
		
		List lstTrans = prop.getSpecTargetTransformations();
		// Cleared first so an ID from an earlier load is not kept when no Transformation is found.
		m_sTransformationID = null;
		
		// A row-number mapping skips the column lookup, which leaves the Transformation ID null.
		if (ROW_NUMBER_COLUMN.equals(prop.getDefaultValue())) setIsRowNumber(true);
		else
		{
			IColumn sourceColumn = null;
			if (!lstTrans.isEmpty())
			{
				// Only the first Transformation and its first source specification are used.
				Transformation trans = (Transformation)lstTrans.get(0);
				m_sTransformationID = trans.getFQID();
				List columns = trans.getSourceSpecifications();
				if (!columns.isEmpty()) sourceColumn = (IColumn)omr.acquireObject((Root)columns.get(0));
			}
			
			// Passes null when there is no Transformation or source, which clears any previous
			// column.
			setSourceColumn(sourceColumn);
		}
		// Cleared so the freshly loaded state does not count as an unsaved change.
		setChanged(false);
	}
	

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#saveToOMR(OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException
	{
		// Nothing is written unless the mapping changed since it was loaded or last saved.
		if (!isChanged()) return;
		super.saveToOMR(omr);
		
		Property prop = (Property)omr.acquireOMRObject(this);
		prop.setPropertyName(getName());
		prop.setPropertyRole(getName());
		
		if (isRowNumber())
		{
			prop.setDefaultValue(ROW_NUMBER_COLUMN);
			// The Transformation is deleted here only when its ID is a new object ID; otherwise
			// the ID is kept.
			if (m_sTransformationID != null && isNewObjectID(m_sTransformationID))
			{
				omr.deleteOMRObject(m_sTransformationID, "Transformation");
				m_sTransformationID = null;
			}
		}
		else
		{
			// For a column mapping, the default value is the parameter name.
			prop.setDefaultValue(getName());

			// The first save of a column mapping creates the Transformation's ID.
			if (m_sTransformationID == null) m_sTransformationID = createIDForNewObject();
			Transformation trans = (Transformation)omr.acquireOMRObject(m_sTransformationID, "Transformation");
			trans.setName(getName());
			trans.setTransformRole(getName());

			List specTargets = prop.getSpecTargetTransformations(false);
			// Replaces the Property's targets so they hold only this Transformation.
			specTargets.clear();
			specTargets.add(trans);
			
			List sourceSpecs = trans.getSourceSpecifications(false);
			sourceSpecs.clear();
			IColumn column = getSourceColumn();
			// A null column leaves the source list empty, and a later load then yields a null
			// column.
			if (column != null) sourceSpecs.add(omr.acquireOMRObject(column));
		}
		setChanged(false);
	}
	

	// ===================================================================================================
	// INNER CLASSES
	// ===================================================================================================
	private class SetSourceColumnUndoable extends AbstractUndoableEdit
	{
		private IColumn m_oldColumn;
		private IColumn m_newColumn;

		public SetSourceColumnUndoable(IColumn oldColumn, IColumn newColumn)
		{
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}
		
		public void undo()
		{
			setSourceColumn(m_oldColumn);
		}
		
		public void redo()
		{
			setSourceColumn(m_newColumn);
		}
	}
	
	/**
	 * Undo and redo call setIsRowNumber, so listeners get the same change event as a direct edit.
	 */
	private class SetIsRowNumberUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldRowNumber;
		private boolean m_newRowNumber;

		public SetIsRowNumberUndoable(boolean oldRowNumber, boolean newRowNumber)
		{
			m_oldRowNumber = oldRowNumber;
			m_newRowNumber = newRowNumber;
		}
		
		public void undo()
		{
			setIsRowNumber(m_oldRowNumber);
		}
		
		public void redo()
		{
			setIsRowNumber(m_newRowNumber);
		}
	}
}
