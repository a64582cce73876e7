package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.impl.AbstractSecondaryModelList;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IDataTransform;

import java.io.PrintStream;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Abstract implementation of {@link IDataObject}.
 */
public abstract class AbstractDataObject extends AbstractParametersContainer implements IDataObject 
{

    /**
     * List of consumer transformations. This field is always synchronized to the list of 
     * data sources in the contained consumer transformations.
     */
    private List m_lConsumerTransforms = new ConsumerTransformsList();

    /**
     * List of producer transformations. This field is always synchronized to the list of 
     * data targets in the contained producer transformations.
     */
    private List m_lProducerTransforms = new ProducerTransformsList();

    /**
     * Null until setChangedNodeId is called. Undo and redo restore it through that same setter.
     */
    private String m_sChangedNodeId;

    public AbstractDataObject(String sID, IModel model)
    {
        super(sID, model);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#getProducerTransforms()
     */
    public IDataTransform[] getProducerTransforms()
    {
        return (IDataTransform[]) m_lProducerTransforms
            .toArray(new IDataTransform[m_lProducerTransforms.size()]);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#containsInProducerTransforms(com.ralnoro.etl.models.job.IDataTransform)
     */
    public boolean containsInProducerTransforms(IDataTransform transform)
    {
        return m_lProducerTransforms.contains(transform);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#addProducerTransform(com.ralnoro.etl.models.job.IDataTransform)
     */
    public void addProducerTransform(IDataTransform transform)
    {
        // ProducerTransformsList overrides addTo and removeFrom to call addDataTarget and
        // removeDataTarget on the transform. That keeps the transform's data targets in step with
        // this list.
        m_lProducerTransforms.add(transform);
        // The event fires after the list change, so listeners see the updated producers.
        fireNotifyEvent(1, new ModelEvent(this
            .getModel(), this, "IDataObject:ProducerAdded", transform));
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#removeProducerTransform(com.ralnoro.etl.models.job.IDataTransform)
     */
    public void removeProducerTransform(IDataTransform transform)
    {
        // The ProducerRemoved event fires even if the transform was not in the list.
        m_lProducerTransforms.remove(transform);
        fireNotifyEvent(1, new ModelEvent(this
            .getModel(), this, "IDataObject:ProducerRemoved", transform));
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#getConsumerTransforms()
     */
    public IDataTransform[] getConsumerTransforms()
    {
        return (IDataTransform[]) m_lConsumerTransforms
            .toArray(new IDataTransform[m_lConsumerTransforms.size()]);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#containsInConsumerTransforms(com.ralnoro.etl.models.job.IDataTransform)
     */
    public boolean containsInConsumerTransforms(IDataTransform transform)
    {
        return m_lConsumerTransforms.contains(transform);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#addConsumerTransform(com.ralnoro.etl.models.job.IDataTransform)
     */
    public void addConsumerTransform(IDataTransform transform)
    {
        // ConsumerTransformsList calls addDataSource on the transform. This object then appears
        // among that transform's data sources.
        m_lConsumerTransforms.add(transform);
        fireNotifyEvent(1, new ModelEvent(this
            .getModel(), this, "IDataObject:ConsumerAdded", transform));
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDataObject#removeConsumerTransform(com.ralnoro.etl.models.job.IDataTransform)
     */
    public void removeConsumerTransform(IDataTransform transform)
    {
        // The ConsumerRemoved event fires even if the transform was not in the list.
        m_lConsumerTransforms.remove(transform);
        fireNotifyEvent(1, new ModelEvent(this
            .getModel(), this, "IDataObject:ConsumerRemoved", transform));
    }
    
    
    public void dump(PrintStream strm)
    {
    		super.dump(strm);
	    	strm.println("<Producers>");
	    	// Each transform is printed with its toString. An empty list prints only the opening
	    	// and closing tags.
	    	for (int iProducer = 0; iProducer < m_lProducerTransforms.size(); iProducer++)
	    		strm.println(m_lProducerTransforms.get(iProducer));
	    	strm.println("</Producers>");
	    	strm.println("<Consumers>");
        for (int iConsumer = 0; iConsumer < m_lConsumerTransforms.size(); iConsumer++)
        	strm.println(m_lConsumerTransforms.get(iConsumer));
        strm.println("</Consumers>");
    }

    /**
     * Secondary list to manage *this* data object contained in producer transformations.
     *
     */
    private class ProducerTransformsList extends AbstractSecondaryModelList 
    {

        /* (non-Javadoc)
         * @see com.ralnoro.etl.models.impl.AbstractSecondaryModelList#addTo(java.lang.Object)
         */
        protected void addTo(Object primary) 
        {
            ((IDataTransform) primary).addDataTarget(AbstractDataObject.this);
        }

        /* (non-Javadoc)
         * @see com.ralnoro.etl.models.impl.AbstractSecondaryModelList#removeFrom(java.lang.Object)
         */
        protected void removeFrom(Object primary) 
        {
            ((IDataTransform) primary).removeDataTarget(AbstractDataObject.this);
        }
        
    }

    /**
     * Secondary list to manage *this* data object contained in consumer transformations.
     *
     */
    private class ConsumerTransformsList extends AbstractSecondaryModelList 
    {

        /* (non-Javadoc)
         * @see com.ralnoro.etl.models.impl.AbstractSecondaryModelList#addTo(java.lang.Object)
         */
        protected void addTo(Object primary) 
        {
            ((IDataTransform) primary).addDataSource(AbstractDataObject.this);
        }

        /* (non-Javadoc)
         * @see com.ralnoro.etl.models.impl.AbstractSecondaryModelList#removeFrom(java.lang.Object)
         */
        protected void removeFrom(Object primary) 
        {
            ((IDataTransform) primary).removeDataSource(AbstractDataObject.this);
        }
        
    }	
	/**
	 * Returns the ID of the changed node.
	 */
	public String getChangedNodeId()
	{
		return m_sChangedNodeId;
	}

	/**
	 * Sets the ID of the changed node.
	 * 
	 * @param sNodeId the ID of the associated node.
	 */
	public void setChangedNodeId(String sNodeId)
	{
        // Only a non-null current value equal to sNodeId returns early. When the current value is
        // null, every call goes on, including a null-to-null call.
        if (m_sChangedNodeId != null && m_sChangedNodeId.equals(sNodeId))
            return;
            
        // The edit is recorded before the field is assigned, so it still captures the old value
        // for undo.
        if (isUndoSupported())
			undoableEditHappened(new SetChangedNodeIdUndoable(m_sChangedNodeId, sNodeId));

		// No model change event is fired here, unlike the transform add and remove methods.
		m_sChangedNodeId = sNodeId;
	}


    /**
     * This class implements the undoable edits for the {@link #setChangedNodeId(String)} method.
     */
	private class SetChangedNodeIdUndoable extends AbstractUndoableEdit 
	{
		private String m_oldChangedNodeId;
		private String m_newChangedNodeId;
		
		/**
		 * Constructor.
		 */
		public SetChangedNodeIdUndoable(String oldChangedNodeId, String newChangedNodeId)
		{
			m_oldChangedNodeId = oldChangedNodeId;
			m_newChangedNodeId = newChangedNodeId;
		}

		/**
		 * Undoes the set operation.
		 */
		public void undo()
		{
			super.undo();
        // super.undo() runs first, so AbstractUndoableEdit throws CannotUndoException if undo is
        // not allowed, before the value is touched.
        AbstractDataObject.this.setChangedNodeId(m_oldChangedNodeId);
		}

		/**
		 * Redoes the set operation.
		 */
		public void redo()
		{
			super.redo();
        AbstractDataObject.this.setChangedNodeId(m_newChangedNodeId);
		}
	}	
}
