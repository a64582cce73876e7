package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Implementation of the {@link ICaseExpression} interface. This class
 * represents a text expression in a SQL CASE statement.
 * 
 */
public class CaseExpression extends AbstractPersistableObject implements ICaseExpression
{
	/**
	 * Either operand may be null. Every method here checks for null before using them.
	 */
	private ITextOperand m_operandWhen;
	private ITextOperand m_operandThen;
	/**
	 * The parent CASE statement. createTextOperand uses its query, so it must be non-null when
	 * loading from OMR.
	 */
	private ICaseStatement m_parent;
	
	/**
	 * Constructor.
	 * @param sID The unique object identifier for this object.
	 * @param model The model containing this object.
	 * @param parent The CASE statement containing this expression.
	 */	
	public CaseExpression(String sID, IModel model, ICaseStatement parent)
	{
		super(sID, model);
		
		m_parent = parent;
	}

	/**
	 * Indicates whether the object contains the given column, either by reference or by a 
	 * copy operation.
	 * 
	 * @param column the column to test for containment	
	 * @return true if the object references the column; false if not.
	 *  
	 * @see IColumn
	 */
	public boolean containsColumn(IColumn column)
	{
		// True if either the WHEN or the THEN operand contains the column.
		return (m_operandWhen != null && m_operandWhen.containsColumn(column)) 
 		|| (m_operandThen != null && m_operandThen.containsColumn(column));
	}

	/**
	 * Indicates whether the given table is contained in this object, either by reference or by a copy operation.
	 *
	 * @param table the table reference to test for containment
	 * @return <code>true</code> if this object uses the given table, <code>false</code> if not.
	 * 
	 * @see ITable
	 */
	public boolean containsTable(ITable table)
	{
		return (m_operandWhen != null && m_operandWhen.containsTable(table)) 
 		|| (m_operandThen != null && m_operandThen.containsTable(table));
	}

	/**
	 * Returns true if this object contains the same SQL text as the given object.
	 *
	 * @param obj the object against which to compare text
	 * @return <code>true</code> is the objects contain the same text, <code>false</code> if not.
	 */
	public boolean contentEquals(IObject obj)
	{
		if(obj == null)
			return false;
	
		// Only CaseExpression instances, including subclasses, can have equal content.
		if(!(obj instanceof CaseExpression))
			return false;

		CaseExpression expr = (CaseExpression) obj;

		// Operands are compared pairwise. Two missing operands count as equal, but one missing and
		// one present do not.
		if(m_operandWhen != null)
		{
			if(!m_operandWhen.contentEquals(expr.getWhenOperand()))
				return false;
		}
		else
		if(expr.getWhenOperand() != null)
			return false;
			
		if(m_operandThen != null)
		{
			if(!m_operandThen.contentEquals(expr.getThenOperand()))
				return false;
		}
		else
		if(expr.getThenOperand() != null)
			return false;
		
		return true;	 
	}
	
	/**
	 * Gets the THEN operand of this expression. 
	 * @return the THEN operand
	 */
	public ITextOperand getThenOperand()
	{
		return m_operandThen;
	}

	/**
	 * Gets the WHEN operand of this expression. 
	 * @return the WHEN operand
	 */
	public ITextOperand getWhenOperand()
	{
		return m_operandWhen;
	}
	
	public void replaceColumn(IColumn oldColumn, IColumn newColumn)
	{
		if(m_operandWhen!= null)
			m_operandWhen.replaceColumn(oldColumn, newColumn);
		
		if(m_operandThen!= null)
	 		m_operandThen.replaceColumn(oldColumn, newColumn);
	}

	/**
	 * True if either operand remembers the column. The THEN operand is checked first.
	 */
	public boolean containsRememberedColumn(IColumn column)
	{
		if(m_operandThen != null && m_operandThen.containsRememberedColumn(column))
			return true;
		
		if(m_operandWhen != null && m_operandWhen.containsRememberedColumn(column))
			return true;

		return false;
	}

	public void replaceTableColumns(ITable oldTable, ITable newTable)
	{
		if(m_operandWhen!= null)
			m_operandWhen.replaceTableColumns(oldTable, newTable);
		
		if(m_operandThen!= null)
	 		m_operandThen.replaceTableColumns(oldTable, newTable);
	}
	
	/**
	 * Set the THEN operand. This call adds a model change listener to the operand if not null.
	 * It also removes the model change listener from the old operand and deletes it from the object repository.
	 * @param operand the new THEN operand
	 */
	public void setThenOperand(ITextOperand operand)
	{	
		// Clearing an operand that is already null does nothing.
		if(m_operandThen == null && operand == null)
			return;

		if(m_operandThen != null)
		{
			// Setting the same operand again does nothing. A non-null operand replacing null skips
			// this block.
			if(m_operandThen.equals(operand))
				return;
		
			// The old operand stops notifying this expression and is queued for deletion from the
			// repository.
			m_operandThen.removeNotifyListener(this);
			addToDeletedObjects(m_operandThen);
		}
		
		// An operand that was queued for deletion is taken back out of the queue. When undo
		// restores an old operand, it is therefore kept, not deleted.
		if(operand != null)
			removeFromDeletedObjects(operand);
		
		// undoable edit
		if(isUndoSupported())
			undoableEditHappened(new SetThenOperandUndoable(this.m_operandThen,operand));
		
		// The undo edit above is built before this assignment so that it captures the old operand.
		this.m_operandThen = operand;
			
		if(this.m_operandThen != null)
		{
			// Every operand set here is forced to SQL syntax and reports its changes to this
			// expression.
			this.m_operandThen.setUseSQLSyntax(true);
			this.m_operandThen.addNotifyListener(this);
		}
	
		fireModelChangedEvent("CaseExpression:ThenOperandChanged", null);
	}

	/**
	 * Inner class to support undo edits in case expressions.
	 * This class is used by {@link #setThenOperand} to remember an
	 * old then operand that can be reset in case of an undo.
	 */
	private class SetThenOperandUndoable extends AbstractUndoableEdit
	{
		private ITextOperand m_oldThenOperand;
		private ITextOperand m_newThenOperand;
		
		public SetThenOperandUndoable(ITextOperand oldThenOperand, ITextOperand newThenOperand)
		{
			this.m_oldThenOperand = oldThenOperand;
			this.m_newThenOperand = newThenOperand;
		}
		
		@Override
		public void undo()
		{
			super.undo();
			setThenOperand(m_oldThenOperand);
		}
		
		@Override
		public void redo()
		{
			super.redo();
			setThenOperand(m_newThenOperand);
		}
		
		@Override
		public void die()
		{
			super.die();
			
			m_newThenOperand = null;
			m_oldThenOperand = null;
		}
	}
	
	/**
	 * Set the WHEN operand. This call adds a model change listener to the operand if not null.
	 * It also removes the model change listener from the old operand and deletes it from the object repository.
	 * @param operand the new WHEN operand
	 */
	public void setWhenOperand(ITextOperand operand)
	{
		// Clearing an operand that is already null does nothing.
		if(m_operandWhen == null && operand == null)
			return;

		if(m_operandWhen != null)
		{
			// Setting the same operand again does nothing.
			if(m_operandWhen.equals(operand))
				return;
		
			// The old operand stops notifying this expression and is queued for deletion from the
			// repository.
			m_operandWhen.removeNotifyListener(this);
			addToDeletedObjects(m_operandWhen);
		}
		
		// A re-set operand, for example one restored by undo, is removed from the deletion queue.
		if(operand != null)
			removeFromDeletedObjects(operand);
		
		// undoable edit
		if(isUndoSupported())
			undoableEditHappened(new SetWhenOperandUndoable(this.m_operandWhen,operand));
		
		// The undo edit above is built before this assignment so that it captures the old operand.
		this.m_operandWhen = operand;
		
		if(this.m_operandWhen != null)
		{
			// Every operand set here is forced to SQL syntax and reports its changes to this
			// expression.
			this.m_operandWhen.setUseSQLSyntax(true);
			this.m_operandWhen.addNotifyListener(this);
		}
		
		fireModelChangedEvent("CaseExpression:WhenOperandChanged", null);
	}

	/**
	 * Inner class to support undo edits in case expressions.
	 * This class is used by {@link #setWhenOperand} to remember an
	 * old when operand that can be reset in case of an undo.
	 */
	private class SetWhenOperandUndoable extends AbstractUndoableEdit
	{
		private ITextOperand m_oldWhenOperand;
		private ITextOperand m_newWhenOperand;
		
		public SetWhenOperandUndoable(ITextOperand oldWhenOperand, ITextOperand newWhenOperand)
		{
			this.m_oldWhenOperand = oldWhenOperand;
			this.m_newWhenOperand = newWhenOperand;
		}
		
		@Override
		public void undo()
		{
			super.undo();
			setWhenOperand(m_oldWhenOperand);
		}
		
		@Override
		public void redo()
		{
			super.redo();
			setWhenOperand(m_newWhenOperand);
		}
		
		@Override
		public void die()
		{
			super.die();
			
			m_newWhenOperand = null;
			m_oldWhenOperand = null;
		}
	}
	
	/**
	 * Check whether this case expression is valid, that is, whether both the WHEN
	 * and the THEN operands are set and complete.
	 * @return true if valid
	 */
	public boolean validateExpression()
	{			
		// Checks only the operands. isComplete also requires the base object to be complete.
		return m_operandWhen != null && m_operandWhen.isComplete() && m_operandThen != null && m_operandThen.isComplete();
	}

	/**
	 * Returns a map containing the results of performing introspection against this object. The Map's
	 * keys are the values of OMR types (the types of the result objects) and its values are Lists
	 * containing the name of the means (attributes, associated collections, or reference association)
	 * by which the key was obtained.
	 *
	 * @return Map containing results from introspection or <code>null</code> if none
	 */
	@Override
	public Map getOMRCheckOutTemplateMap()
	{
		// No check-out template exists for this object.
		return null;
	}

	/**
	 * Returns the OMR type for this object. This corresponds to an <code>Association</code> on a
	 * given source type. 
	 *
	 * @return OMR type for this object
	 */
	public String getOMRType()
	{
		// Stored in OMR as a FeatureMap. saveToOMR and loadFromOMR cast the acquired object to
		// FeatureMap.
		return "FeatureMap";
	}
	
	/**
	 * Returns a map containing the results of performing introspection against this object. The Map's
	 * keys are the values of OMR types (the types of the result objects) and its values are Lists
	 * containing the name of the means (attributes, associated collections, or reference association)
	 * by which the key was obtained.
	 *
	 * <p>The difference between this method and getOMRCheckOutTemplateMap is that this is the list of
	 * associations to follow for the 'Copy & Paste' mechanism</p>
	 *
	 * @return Map containing results from introspection or <code>null</code> if none
	 */
	@Override
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}

	/**
	 * Retrieves the list of OMR types/attribute names to follow for an 'Export' operation.
	 * 
	 * <p>The difference between this method and getOMRCheckOutTemplateMap is that this is the list of
	 * associations to follow for the 'Export' mechanism</p>
	 * 
	 * @return Map containing results from introspection or <code>null</code> if none
	 */
	@Override
	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	/**
	 * Indicates whether this object has been modified since it was
	 * checked out from OMR or if it has never been checked out from
	 * OMR.
	 *
	 * @return <code>true</code> if the object has changed, <code>false</code> if not.	 
	 */
	@Override
	public boolean isChanged()
	{
		// An edit inside either operand marks the whole expression as changed. saveToOMR depends
		// on this to write operand edits.
		return super.isChanged() || (m_operandWhen != null && m_operandWhen.isChanged()) 
		|| (m_operandThen != null && m_operandThen.isChanged());
	}

	/**
	 * Indicates whether this object is has enough information for a successful OMR check-in operation.
	 *
	 * @return <code>true</code> if the object can be checked in, <code>false</code> if not.	 
	 */
	@Override
	public boolean isComplete()
	{
		return super.isComplete() 
		&& m_operandThen != null && m_operandThen.isComplete()  
		&& m_operandWhen != null && m_operandWhen.isComplete();
	}

	/**
	 * Returns a list of Strings indicating the reasons why this object 
	 * is not complete for an operation such as check-in.
	 *
	 * @return List of Strings indicating reasons for incomplete object.	 
	 */
	@Override
	public List getReasonsIncomplete()
	{
		// Reasons are appended to the list returned by the base class, so that list must be
		// mutable.
		List lReasons = super.getReasonsIncomplete();
		
		// Reasons are listed in this order: missing or incomplete THEN, then missing or incomplete
		// WHEN.
		if(m_operandThen == null)
			lReasons.add(RB.getStringResource("CaseExpression.ReasonIncomplete.MissingThen.txt"));
		
		if(m_operandThen != null && !m_operandThen.isComplete())
			lReasons.addAll(m_operandThen.getReasonsIncomplete());
		
		if(m_operandWhen == null)
			lReasons.add(RB.getStringResource("CaseExpression.ReasonIncomplete.MissingWhen.txt"));	
		
		if(m_operandWhen != null && !m_operandWhen.isComplete())
			lReasons.addAll(m_operandWhen.getReasonsIncomplete());
		
			
		return lReasons;
	}
	
	/**
	 * Method for getting the generated SQL code for this object. 
	 * @param currentServer the current IServer in context 
	 * @param quotes use double quotes around names if needed
	 * @return the generated code or an empty string
	 * 
	 * @exception CodegenException if a code generation error occurs
	 * @throws  BadServerDefinitionException the target server has been deleted from the model
	 * @throws  BadLibraryDefinitionException the target library has been deleted from the model
	 */
	public String getText(IServer currentServer, boolean quotes) 
			throws CodegenException,MdException, RemoteException,
						BadServerDefinitionException,BadLibraryDefinitionException,ServerException
	{
		return getText(currentServer,quotes, false);

	}

	/**
	 * Method for getting the generated SQL code for this object.
	 *  
	 * @param currentServer the current IServer in context
	 * @param quotes use double quotes around names if needed
	 * @param passthru use pass-through SQL generation
	 * @return the generated code or an empty string
	 * @throws CodegenException if a code generation error occurs
	 * 
	 * @throws  BadServerDefinitionException the target server has been deleted from the model
	 * @throws  BadLibraryDefinitionException the target library has been deleted from the model
	 */
	public String getText(IServer currentServer,boolean quotes, boolean passthru) 
			throws CodegenException,MdException, RemoteException,
						BadServerDefinitionException,BadLibraryDefinitionException,ServerException

	{
		// With WHEN text "x > 1" and THEN text "'big'", the result is "   when x > 1\n      then
		// 'big'\n". A missing operand leaves nothing after its keyword.
		StringBuffer sb = new StringBuffer();
		sb.append("   ").append("when ");
		sb.append(this.m_operandWhen != null ? this.m_operandWhen.getText(currentServer,quotes, passthru) : "");
		sb.append("\n");
		sb.append("   ").append("   ").append("then ");
		sb.append(this.m_operandThen != null ? this.m_operandThen.getText(currentServer,quotes, passthru) : "");
		sb.append("\n");
		return sb.toString();
	}
	
	/**
	 * Checks in this object to the OMR server.
	 * 
	 * <p>If a checked-in object contains other checked-in objects, it is only
	 * necessary for this method to check in the top-level object. It is assumed (but not necessary) that an
	 * object that needs to check in an object will also check in the objects it references.</p>
	 *
	 * @param omr OMR interface for updating this object
	 * @throws MdException 
	 * @throws RemoteException 
	 * 
	 * @see OMRAdapter
	 */
	@Override
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// Nothing is written when neither this object nor its operands have changed.
		if(!isChanged())
			return;
		
		super.saveToOMR(omr);

		FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(this);
		// Name and transform role are always "CaseWhenThen", whatever the contents.
		mdoFM.setName("CaseWhenThen");
		mdoFM.setTransformRole("CaseWhenThen");		
 
		// clear source and target associations
		AssociationList mdoSourceTrans = mdoFM.getSourceTransformations(false);
		// Both associations are emptied first so that links to operands from an earlier save do
		// not remain. WHEN goes into source transformations and THEN into target transformations,
		// the same mapping loadFromOMR reads back.
		AssociationList mdoTargetTrans = mdoFM.getTargetTransformations(false);
		mdoSourceTrans.removeAllElements();
		mdoTargetTrans.removeAllElements();
		
		if(m_operandWhen != null)
		{
			// Each operand is saved before its OMR object is linked to this FeatureMap.
			m_operandWhen.saveToOMR(omr);
			mdoSourceTrans.add(omr.acquireOMRObject(m_operandWhen));
		}

		if(m_operandThen != null)
		{
			m_operandThen.saveToOMR(omr);
			mdoTargetTrans.add(omr.acquireOMRObject(m_operandThen));
		}

		// Only this object's flag is cleared here. The operands' own saveToOMR calls handle
		// theirs.
		setChanged(false);					
	}

	/**
	 * Gets the text operand for the input Root, creating and loading it if the model
	 * does not already hold it.
	 * @param omr
	 * @param mdo
	 * @return the text operand
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected ITextOperand createTextOperand(OMRAdapter omr, Root mdo)throws MdException, RemoteException{
		// An operand the model already holds under this FQID is reused. Loading twice therefore
		// creates no duplicate.
		ITextOperand operand = (ITextOperand) getModel().getObject(mdo.getFQID());
		
		if(operand == null){
			// A new operand is bound to the parent's query and filled from OMR before it is
			// returned.
			operand = getModel().getObjectFactory().createSQLTextOperand(mdo.getFQID(), this.m_parent.getQuery());
			operand.loadFromOMR(omr);
		}
		return operand;
	}
	
	/**
	 * Loads this object's attributes from the OMR server.
	 * 
	 * <p>If a loaded object contains other loaded objects, it is only
	 * necessary for this method to check out the top-level object. It is assumed (but not necessary) that an
	 * object that needs to check out an object will also load the objects it references.</p>
	 *
	 * @param omr OMR interface for loading this object
	 * @throws MdException 
	 * @throws RemoteException 
	 * 
	 * @see OMRAdapter
	 */
	@Override
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);

		FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject(this);

		List mdoSourceTrans  = mdoFM.getSourceTransformations();
		List mdoTargetTrans  = mdoFM.getTargetTransformations();
						
		if((mdoSourceTrans != null)&& !mdoSourceTrans.isEmpty())
		{
			// Only the first source transformation is used as the WHEN operand. Any further
			// entries are ignored.
			Root mdoRoot = (Root) mdoSourceTrans.get(0);
			ITextOperand operandWhen = createTextOperand(omr,mdoRoot);
			// The setter adds the listener and sets SQL syntax on the loaded operand. It may also
			// record undo edits and fire change events.
			setWhenOperand(operandWhen);
		}

		if((mdoTargetTrans != null)&& !mdoTargetTrans.isEmpty())
		{
			// Only the first target transformation is used as the THEN operand.
			Root mdoRoot = (Root) mdoTargetTrans.get(0);
			ITextOperand operandThen = createTextOperand(omr,mdoRoot);
			setThenOperand(operandThen);
		}
		// Loading is not a user change, so the flag set by the setters is cleared. isChanged still
		// reflects the operands' own state.
		setChanged(false);
	}
	
	/**
	 * Deletes this object and any children objects from the server.
	 * 
	 * <p>If a deleted object contains other deleted objects, it is only
	 * necessary for this method to delete the top-level object. It is assumed (but not necessary) that an
	 * object that needs to delete an object will also delete the objects it references.</p>
	 *
	 * @param omr
	 * @throws MdException 
	 * @throws RemoteException 
	 * 
	 * @see OMRAdapter
	 */
	@Override
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// An object that was never saved has nothing on the server to delete.
		if(isNew())
			return;
		
		// Operands are deleted before this object itself is deleted.
		if(m_operandWhen != null)
			m_operandWhen.deleteFromOMR(omr);
		
		if(m_operandThen != null)
			m_operandThen.deleteFromOMR(omr);
		
		super.deleteFromOMR(omr);
	}

	/**
 	 * Gets the template map of OMR collections that should be loaded when executing
	 * the {@link #loadFromOMR} method to
	 * load the object from OMR. The keys of the map are the OMR types and the values
	 * are a list of association names to load.
	 *
	 * @return A Map of type List containing Strings to indicate which collections to load.
	 */
	@Override
	public Map getOMRLoadTemplateMap()
	{
	
		// The two associations are added to the base class's map. An existing FeatureMap list is
		// extended rather than replaced.
		Map map = super.getOMRLoadTemplateMap();

		List lAssociations = (List) map.get(getOMRType());
		
		if (lAssociations == null)
		{
		 	lAssociations = new ArrayList();
		 	lAssociations.add("SourceTransformations");
		 	lAssociations.add("TargetTransformations");
		 	map.put(getOMRType(), lAssociations);
		}
		else
		{
			lAssociations.add("SourceTransformations");
		 	lAssociations.add("TargetTransformations");
		}
		
		return map;
	}

	/**
	 * Update child objects of this object after saving to OMR.
	 * 
	 * @param mapIDs the map holding old and new IDs
	 * 
	 */
	@Override
	public void updateIDs(Map mapIDs)
	{
		// This object's IDs are updated first, then each operand's.
		super.updateIDs(mapIDs);
		
		if (m_operandWhen != null)
			m_operandWhen.updateIDs(mapIDs);
		
		if (m_operandThen != null)
			m_operandThen.updateIDs(mapIDs);
	}
}
