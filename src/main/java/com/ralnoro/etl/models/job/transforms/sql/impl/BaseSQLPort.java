package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.BaseObject;
import com.ralnoro.etl.models.job.transforms.sql.ISQLPort;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Instances of this class represent a SQL port of an object such as a column or table in a join.
 * 
 */
public class BaseSQLPort extends BaseObject implements ISQLPort
{	
	/**
	 * Default constructor for this class.
	 * 
	 * @param sID the unique object identifier for this object.
	 * @param model the model containing this object.
	 */
	public BaseSQLPort(String sID, IModel model)
	{
		super(sID,model);

		// A new port allows one connection by default. The field is set directly, so construction
		// records no undo edit and fires no change event.
		m_nMaximumConnections = 1;
	}

	/**
	 * Returns the default name for this object.
	 * 
	 * @return the default name.
	 */
	@Override
	public String getDefaultName()
	{
		return RB.getStringResource("BaseSQLPort.DefaultPortName.txt");
	}

	// internal properties
	int m_nMaximumConnections;
	/**
	 * Null until setObject is called with an object. Compared by identity, not equals.
	 */
	IObject m_object;
	IObject m_objectContainer;

	/**
	 * Starts as "" and setJoinSide stores null as "", so this field is never null and line 254
	 * cannot throw.
	 */
	String m_sJoinSide = "";
	
	/**
	 * Sets the maximum number of allowed connections for this port.
	 * 
	 * @param nMaximumConnections the maximum number of connections.
	 */
	public void setMaximumConnections(int nMaximumConnections)
	{
		// Setting the current value again does nothing: no undo edit is recorded and no event is
		// fired.
		if(m_nMaximumConnections == nMaximumConnections)
			return;

		// undo
		if(isUndoSupported())
			undoableEditHappened(new SetMaximumConnectionsUndoable(m_nMaximumConnections,nMaximumConnections));

		// The undo edit above is built before this assignment so that it captures the previous
		// value.
		m_nMaximumConnections = nMaximumConnections;
	
		fireModelChangedEvent("BaseSQLPort:MaxConnectionsChanged",null);
	}

	/**
	 * Inner class to support undo edits in SQL port properties.
	 * This class is used by {@link #setMaximumConnections} to remember an
	 * old maximum connections value that can be reset in case of an undo.
	 */
	private class SetMaximumConnectionsUndoable extends AbstractUndoableEdit
	{
		private int m_oldMaximumConnections;
		private int m_newMaximumConnections;
		
		public SetMaximumConnectionsUndoable(int oldMaximumConnections, int newMaximumConnections)
		{
			this.m_oldMaximumConnections = oldMaximumConnections;
			this.m_newMaximumConnections = newMaximumConnections;
		}
		
		@Override
		public void undo()
		{
			// super.undo() throws CannotUndoException when the edit cannot be undone, so the value
			// is only restored after that check passes.
			super.undo();
			// This goes through the public setter, so listeners get the change event. While undo
			// is supported, the setter also reports an edit of its own.
			setMaximumConnections(m_oldMaximumConnections);
		}
		
		@Override
		public void redo()
		{
			super.redo();
			setMaximumConnections(m_newMaximumConnections);
		}
	}
	
	/**
	 * Returns the maximum number of allowed connections for this port.
	 * 
	 * @return the maximum number of connections.
	 */
	public int getMaximumConnections()
	{
		return m_nMaximumConnections;
	}

	/**
	 * Sets the object referenced by this port.
	 * 
	 * @param object the object referenced by this port.
	 */
	public void setObject(IObject object)
	{
		// Identity comparison, so an equal but distinct object still counts as a change.
		if(m_object == object)
			return;

		// undoable edit
		if(isUndoSupported())
			undoableEditHappened(new SetObjectUndoable(m_object,object));

		m_object = object;
		
		fireModelChangedEvent("BaseSQLPort:ObjectChanged",null);
	}

	/**
	 * Inner class to support undo edits in SQL port properties.
	 * This class is used by {@link #setObject} to remember an
	 * old object value that can be reset in case of an undo.
	 */
	private class SetObjectUndoable extends AbstractUndoableEdit
	{
		private IObject m_oldObject;
		private IObject m_newObject;
		
		public SetObjectUndoable(IObject oldObject, IObject newObject)
		{
			this.m_oldObject = oldObject;
			this.m_newObject = newObject;
		}
		
		@Override
		public void undo()
		{
			super.undo();
			setObject(m_oldObject);
		}
		
		@Override
		public void redo()
		{
			super.redo();
			setObject(m_newObject);
		}
		
		@Override
		public void die()
		{
			// Dropping both references lets the objects be collected once the edit is discarded.
			super.die();
			
			m_newObject = null;
			m_oldObject = null;
		}
	}	
	
	/**
	 * Returns the object referenced by this port.
	 * 
	 * @return the object referenced by this port.
	 */
	public IObject getObject()
	{
		return m_object;
	}

	/**
	 * Sets the container object that contains the receiver object of this port. 
	 * 
	 * @param objectContainer the object associated with this port.
	 */	
	public void setObjectContainer(IObject objectContainer)
	{
		if(m_objectContainer == objectContainer)
			return;

		// undoable edit
		if(isUndoSupported())
			undoableEditHappened(new SetObjectContainerUndoable(m_objectContainer,objectContainer));

		m_objectContainer = objectContainer;
		
		fireModelChangedEvent("BaseSQLPort:ContainerChanged",null);
	}

	/**
	 * Inner class to support undo edits in SQL port properties.
	 * This class is used by {@link #setObjectContainer} to remember an
	 * old object container value that can be reset in case of an undo.
	 */
	private class SetObjectContainerUndoable extends AbstractUndoableEdit
	{
		private IObject m_oldObjectContainer;
		private IObject m_newObjectContainer;
		
		public SetObjectContainerUndoable(IObject oldObjectContainer, IObject newObjectContainer)
		{
			this.m_oldObjectContainer = oldObjectContainer;
			this.m_newObjectContainer = newObjectContainer;
		}
		
		@Override
		public void undo()
		{
			super.undo();
			setObjectContainer(m_oldObjectContainer);
		}
		
		@Override
		public void redo()
		{
			super.redo();
			setObjectContainer(m_newObjectContainer);
		}
		
		@Override
		public void die()
		{
			super.die();
			
			m_newObjectContainer = null;
			m_oldObjectContainer = null;
		}
	}
	
	/**
	 * Returns the object container associated with this port. 
	 * 
	 * @return the object associated with this port.
	 */	
	public IObject getObjectContainer()
	{
		return m_objectContainer;
	}

	/**
	 * Sets the join direction for this port in a join. A <code>null</code> side
	 * is stored as an empty string.
	 * 
	 * @param sSide The string indicating the join direction.
	 */
	public void setJoinSide(String sSide)
	{
		// The comparison ignores case, so changing "left" to "LEFT" is treated as no change. A
		// null argument never matches here and is normalized below.
		if(m_sJoinSide.equalsIgnoreCase(sSide))
			return;

		// Null is stored as "" to keep the never-null rule for m_sJoinSide.
		if(sSide == null)
			sSide = "";

		// undoable edit
		if(isUndoSupported())
			undoableEditHappened(new SetJoinSideUndoable(m_sJoinSide,sSide));

		m_sJoinSide = sSide;
		
		fireModelChangedEvent("BaseSQLPort:JoinSideChanged",null);
	}
	
	/**
	 * Inner class to support undo edits in SQL port properties.
	 * This class is used by {@link #setJoinSide} to remember an
	 * old join side that can be reset in case of an undo.
	 */
	private class SetJoinSideUndoable extends AbstractUndoableEdit
	{
		private String m_oldJoinSide;
		private String m_newJoinSide;
		
		public SetJoinSideUndoable(String oldJoinSide, String newJoinSide)
		{
			this.m_oldJoinSide = oldJoinSide;
			this.m_newJoinSide = newJoinSide;
		}
		
		@Override
		public void undo()
		{
			super.undo();
			setJoinSide(m_oldJoinSide);
		}
		
		@Override
		public void redo()
		{
			super.redo();
			setJoinSide(m_newJoinSide);
		}
	}

	/**
	 * Gets the join direction for this port in a join.
	 * 
	 * @return The string indicating the join direction.
	 */
	public String getJoinSide()
	{
		return m_sJoinSide;
	}
}
