/*
 * Base class that keeps a data object's producer and consumer transform lists together with a
 * changed node ID. Adding or removing a transform changes the list and fires a notify event, and
 * adding also calls an overridable post-add hook. The two list classes extend
 * AbstractSecondaryModelList with callbacks that add or remove this object as a data source or
 * data target on the transform. setChangedNodeId records an undoable edit before assigning, and
 * the inner undo class replays it.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.impl.AbstractSecondaryModelList;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IDataTransform;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base class for data objects.
 */
public abstract class AbstractDataObject extends AbstractParametersContainer implements IDataObject
{
	/**
	 * These are transforms that read from this object; the list's callbacks link this object to
	 * them as a data source.
	 */
	private List m_lConsumerTransforms = new ConsumerTransformsList();
	/**
	 * These are transforms that write to this object; the list's callbacks link this object to
	 * them as a data target.
	 */
	private List m_lProducerTransforms = new ProducerTransformsList();
	/**
	 * This stays null until setChangedNodeId is called.
	 */
	private String m_sChangedNodeId;

	
	public AbstractDataObject(String sID, IModel model)
    {
		super(sID, model);
	}


	public IDataTransform[] getProducerTransforms()
	{
		// Each call returns a fresh array, so callers can change it without touching the list.
		return (IDataTransform[]) m_lProducerTransforms.toArray(new IDataTransform[m_lProducerTransforms.size()]);
	}

	public boolean containsInProducerTransforms(IDataTransform transform)
	{
		return m_lProducerTransforms.contains(transform);
	}
	

	public void addProducerTransform(IDataTransform transform)
	{
		// A transform already in the list is ignored: no event is fired and the hook is not
		// called.
		if (!m_lProducerTransforms.contains(transform))
		{
			m_lProducerTransforms.add(transform);
			fireNotifyEvent(1, new ModelEvent(
                    getModel(), this, "IDataObject:ProducerAdded", transform));
			
			// The hook runs only after the event has fired, and only for a newly added transform.
			postAddProducerTransform(transform);
		}
	}

	/**
	 * To be overridden by subclasses.
	 */
	protected void postAddProducerTransform(IDataTransform transform)
	{
	}

	public void removeProducerTransform(IDataTransform transform)
	{
		// The removal event fires even when the transform was not in the list.
		m_lProducerTransforms.remove(transform);
		fireNotifyEvent(1, new ModelEvent(getModel(),
                this, "IDataObject:ProducerRemoved", transform));
	}

	public IDataTransform[] getConsumerTransforms()
	{
		return (IDataTransform[]) m_lConsumerTransforms.toArray(new IDataTransform[m_lConsumerTransforms.size()]);
	}
	
	public boolean containsInConsumerTransforms(IDataTransform transform)
	{
		return m_lConsumerTransforms.contains(transform);
	}

	public void addConsumerTransform(IDataTransform transform)
	{
		if (!m_lConsumerTransforms.contains(transform))
		{
			m_lConsumerTransforms.add(transform);
			fireNotifyEvent(1, new ModelEvent(
                    getModel(), this, "IDataObject:ConsumerAdded", transform));
			
			postAddConsumerTransform(transform);
		}
	}

	/**
	 * To be overridden by subclasses.
	 */
	protected void postAddConsumerTransform(IDataTransform transform)
	{
	}

	public void removeConsumerTransform(IDataTransform transform)
	{
		m_lConsumerTransforms.remove(transform);
		fireNotifyEvent(1, new ModelEvent(getModel(),
                this, "IDataObject:ConsumerRemoved", transform));
	}
	
	/**
	 * This class maintains producer-consumer relationships from the 
	 * consumer side. 
	 */
	private class ConsumerTransformsList extends AbstractSecondaryModelList
	{
		/**
		 * This makes this object a data source of the transform, pairing its entry here as a
		 * consumer.
		 */
		protected void addTo(Object primary)
		{
			((IDataTransform)primary).addDataSource(AbstractDataObject.this);
		}
	
		protected void removeFrom(Object primary)
		{
			((IDataTransform)primary).removeDataSource(AbstractDataObject.this);
		}
	}
	
	/**
	 * This class maintains producer-consumer relationships from the 
	 * producer side. 
	 */
	private class ProducerTransformsList extends AbstractSecondaryModelList
	{
		/**
		 * This makes this object a data target of the transform, pairing its entry here as a
		 * producer.
		 */
		protected void addTo(Object primary)
		{
			((IDataTransform)primary).addDataTarget(AbstractDataObject.this);
		}
	
		protected void removeFrom(Object primary)
		{
			((IDataTransform)primary).removeDataTarget(AbstractDataObject.this);
		}
	}
	
	/**
	 * The objects of this one that a refresh from the physical data replaces; a plain data object
	 * has none.
	 */
	public List getRefreshObjects()
	{
		// A new empty list is returned on each call.
		return new ArrayList();
	}

	public void dump(PrintStream strm)
	{
		super.dump(strm);
		strm.println("<Producers>");
		// Each producer is printed through its toString, one per line, inside the Producers tags.
		for (int iProducer = 0; iProducer < m_lProducerTransforms.size(); iProducer++)
		{
			strm.println(m_lProducerTransforms.get(iProducer));
		}
		strm.println("</Producers>");
		strm.println("<Consumers>");
		for (int iConsumer = 0; iConsumer < m_lConsumerTransforms.size(); iConsumer++)
		{
			strm.println(m_lConsumerTransforms.get(iConsumer));
		}
		strm.println("</Consumers>");		
	}
	
	
	public String getChangedNodeId()
	{
		return m_sChangedNodeId;
	}
	
	
	public void setChangedNodeId(String sNodeId)
	{
		// Equal non-null IDs return early. When the current ID is null the method always proceeds,
		// so setting null over null still records an undo edit.
		if (m_sChangedNodeId != null && m_sChangedNodeId.equals(sNodeId)) return;
		
		if (isUndoSupported()) 
			undoableEditHappened(new SetChangedNodeIdUndoable(m_sChangedNodeId, sNodeId));
		
		m_sChangedNodeId = sNodeId;
	}
	
	
	private class SetChangedNodeIdUndoable extends AbstractUndoableEdit
	{
		private String m_oldChangedNodeId;
		private String m_newChangedNodeId;
		
		public SetChangedNodeIdUndoable(String oldChangedNodeId, String newChangedNodeId)
		{
			m_oldChangedNodeId = oldChangedNodeId;
			m_newChangedNodeId = newChangedNodeId;
		}

		/**
		 * super.undo() validates the edit state before the old ID, possibly null, is restored
		 * through the setter.
		 */
		public void undo()
		{
			super.undo();
			AbstractDataObject.this.setChangedNodeId(m_oldChangedNodeId);
		}
		
		public void redo()
		{
			super.redo();
			AbstractDataObject.this.setChangedNodeId(m_newChangedNodeId);
		}
	}
}
