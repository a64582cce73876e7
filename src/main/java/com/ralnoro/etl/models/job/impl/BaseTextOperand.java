/*
 * Wraps at most one text expression and forwards nearly every query, edit, code-generation and
 * metadata call to it, answering with empty values ("", an empty map, an empty array) or doing
 * nothing when none is held. setTextExpression swaps the held expression: it records an undo edit,
 * moves the old and new expressions in or out of deleted-object tracking, passes on the SQL-syntax
 * flag and rewires notify listeners. Text-change events raised by the expression are fired again
 * from this operand. Saving and loading go through a FeatureMap metadata object: saving anchors
 * the expression to it, and loading rebuilds the expression from the map's source-code Text.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.RowSelector;
import com.ralnoro.metadata.remote.Text;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Default implementation of the ITextOperand interface.
 * 
 */
public class BaseTextOperand extends AbstractExpression implements ITextOperand
{

	/**
	 * Constructor
	 * 
	 * @param sID
	 *            the ID
	 * @param model
	 *            the model
	 */
	public BaseTextOperand(String sID, IModel model)
	{
		super(sID, model);
	}

	/**
	 * Returns the Expression Type.
	 * 
	 * @return the Expression Type.
	 */
	public String getExpressionType()
	{
		return "TextOperand";
	}
	

	/**
	 * Returns the default name used to create new Sources.
	 * 
	 * @return the default name.
	 */
	protected String getDefaultName()
	{
		return "TextOperand";
	}
	
	public boolean isChanged()
	{
		// Edits made inside the expression count as changes here, so saveToOMR still writes when
		// only the expression was modified.
		return super.isChanged() || (m_expression != null && m_expression.isChanged());
	}
	
	/**
	 * Indicates if the object is complete. The operand is complete if it has no
	 * expression or if its expression is complete.
	 * 
	 * @return true if complete, or false otherwise
	 */
	public boolean isComplete()
	{
		if (m_expression != null)
			return m_expression.isComplete();
		return true;
	}

	/**
	 * Returns a list of reasons why the object is not complete
	 * 
	 * @return a List of String objects of the reasons why incomplete.
	 */
	public List getReasonsIncomplete()
	{
		// The expression's reasons are appended to the list the superclass returned, so that list
		// is changed in place.
		List reasons = super.getReasonsIncomplete();
		if (m_expression != null)
			reasons.addAll(m_expression.getReasonsIncomplete());
		return reasons;
	}
	
	public boolean contentEquals(Object obj){

	   	if (obj == null) {
    		return false;
    	}
		if (!(obj instanceof ITextOperand)) {
    		return false;
    	}
		
		ITextOperand operand = (ITextOperand) obj;
		
		ITextExpression exp1 = this.getTextExpression();
		ITextExpression exp2 = operand.getTextExpression();
		
		// Two operands with no expression are equal. Otherwise the check is tried in both
		// directions, so the result is true if either expression's contentEquals accepts the
		// other.
		if ((exp1 == null) && (exp2 == null)){
			return true;
		}else if (exp1 != null && exp1.contentEquals(exp2)){
			return true;
		}else if (exp2 != null && exp2.contentEquals(exp1)){
			return true;
		}else{
			return false;
		}

	}
	
	
	/**
	 * Returns the Operand type
	 * 
	 * @return The Operand type.
	 */
	public String getOperandType()
	{
		return "TextOperand";
	}

	/**
	 * Returns the Role of all object operands
	 * 
	 * @return the role for all operands.
	 */
	public static String getRole()
	{
		// Static so every operand shares one role; saveToOMR writes it as the FeatureMap's
		// transform role.
		return "TextOperand";
	}

	public void setTextExpression(ITextExpression expression)
	{
		// Returns early when nothing would change: both are null, or the current expression equals
		// the new one.
		if (m_expression == null)
		{
			if (expression == null) return;
		}
		else if (m_expression.equals(expression))
		{
			return;
		}
		
		// The edit is recorded before the field is reassigned, so it captures the outgoing
		// expression; undo and redo come back through this method.
		if (isUndoSupported())
			undoableEditHappened(new SetExpressionUndoable(m_expression, expression));
		
		if (m_expression != null) 
		{
			// The outgoing expression is queued for deletion and detached so its events stop
			// reaching this operand. An incoming expression is taken off that queue, for example
			// when undo restores an earlier one.
			addToDeletedObjects(m_expression);
			m_expression.removeNotifyListener(this);
		}
		if (expression != null) 
		{
			removeFromDeletedObjects(expression);
		}
		m_expression = expression;
		if (m_expression != null)
		{
			// The new expression adopts this operand's SQL-syntax flag and starts reporting events
			// to it.
			m_expression.setUseSQLSyntax(isUseSQLSyntax());
			m_expression.addNotifyListener(this);
		}
				
		// The event carries the new expression, which is null when the expression was cleared.
		fireModelChangedEvent("BaseTextOperand:ExpressionChanged", expression);
		  
	}

	public void replaceTableColumns(ITable oldTable, ITable newTable)
	{
		if (m_expression != null)
			m_expression.replaceTableColumns(oldTable, newTable);
	}

	public void notify(NotifyEvent ev)
	{
		// Only type-1 events from the held expression are inspected. A TextExpression:TextChanged
		// event is fired again with this operand as its object, and every event still goes on to
		// the superclass.
		if (ev.getSource() == m_expression && ev.getType() == 1)
		{
			ModelEvent mdev = ev.getModelEvent();
			if (mdev != null )
			{
				String sType = mdev.getType();
				if ( "TextExpression:TextChanged".equals(sType) )
				{
					// Listen for any text changes so that this can raise the event.
					fireModelChangedEvent(
					    "TextExpression:TextChanged",
					    this);
				}
			}
		}
		super.notify(ev);
	}

	public void setUseSQLSyntax(boolean useSQLSyntax)
	{
		// Skips the update when the flag is unchanged; otherwise the held expression receives the
		// new value.
		if (isUseSQLSyntax() == useSQLSyntax) return;
		
		super.setUseSQLSyntax(useSQLSyntax);
		if ( m_expression != null )
		{
			m_expression.setUseSQLSyntax(isUseSQLSyntax());
		}		
	}
	
	public ITextExpression getTextExpression()
	{
		return m_expression;
	}

   public boolean containsColumn(IColumn column)
   {
   	return m_expression != null && m_expression.containsColumn(column);
   }

	public boolean containsTable(ITable table)
	{
		return m_expression != null && m_expression.containsTable(table);
   }

	public void replaceColumn(IColumn oldColumn, IColumn newColumn)
	{
		if (m_expression != null)
			 m_expression.replaceColumn(oldColumn, newColumn);
	}

	public boolean containsRememberedColumn(IColumn column)
	{
		return m_expression != null && m_expression.containsRememberedColumn(column);
   }

	public String getTextStoreRole()
	{
		if (m_expression != null) 
		{
			return m_expression.getTextStoreRole();
		}
		else
		{
			return "";
		}
	}

	public String getTokenizedText()
	{
		if (m_expression != null) 
		{
			return m_expression.getTokenizedText();
		}
		else
		{
			return "";
		}
	}

	public Map getTokenObjects()
	{
		// A fresh empty HashMap is returned on each call when there is no expression.
		if (m_expression != null) 
		{
			return m_expression.getTokenObjects();
		}
		else
		{
			return new HashMap();
		}
	}

	public void setExpressionAnchor(AbstractTransformation mdo) throws MdException, RemoteException
	{
		if (m_expression != null) 
		{
			m_expression.setExpressionAnchor(mdo);
		}
	}

	public void setExpressionAnchorID(String sID, String sType)
	{
		if (m_expression != null) 
		{
			m_expression.setExpressionAnchorID(sID, sType);
		}
	}

	public void setSourceCodeAnchor(RowSelector mdo) throws MdException, RemoteException
	{
		if (m_expression != null) 
		{
			m_expression.setSourceCodeAnchor(mdo);
		}

	}

	public void setSourceCodeAnchorID(String sID)
	{
		if (m_expression != null) 
		{
			m_expression.setSourceCodeAnchorID(sID);
		}

	}

	public void setSubstituteVariablesAnchor(AbstractTransformation mdo) throws MdException, RemoteException
	{
		if (m_expression != null) 
		{
			m_expression.setSubstituteVariablesAnchor(mdo);
		}

	}

	public void setSubstituteVariablesAnchorID(String sID, String sType)
	{
		if (m_expression != null) 
		{
			m_expression.setSubstituteVariablesAnchorID(sID, sType);
		}
	}

	public void setText(String text, IObject[] objects)
	{
		// The lazy creation of the expression and the text change are grouped into one compound
		// undo step; the finally block closes the group even if setText throws.
		startCompoundUndoable();
		try
		{
			if (m_expression == null)
			{
				// The new expression is built by the model's object factory from this operand's
				// ID, then attached through setTextExpression so listeners and the syntax flag are
				// set up.
				ITextExpression expression = createNewTextExpression(); 
				setTextExpression(expression);
			}
			m_expression.setText(text, objects);
		}
		finally
		{
			endCompoundUndoable();
		}

	}

   protected ITextExpression createNewTextExpression()
   {
   	return getModel().getObjectFactory().createNewTextExpression(getID());
   }

	public void setTextStoreRole(String sRole)
	{
		if (m_expression != null) 
		{
			m_expression.setTextStoreRole(sRole);
		}
	}

   public void setVariablesValueType(String sValueType)
   {
		if (m_expression != null) 
		{
			m_expression.setVariablesValueType(sValueType);
		}
   }

	public void tokenizeText()
	{
		if (m_expression != null) 
		{
			m_expression.tokenizeText();
		}
	}

	public IObject[] getSources()
	{
		if (m_expression != null) 
		{
			return m_expression.getSources();
		}
		else
		{
			return new IObject[0];
		}
	}

	public String getText(IServer currentServer, boolean quotes)
	    throws CodegenException, MdException, RemoteException,
	      BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		return getText(currentServer, quotes, false);
	}

	public String getText(IServer currentServer, boolean quotes, boolean passthru)
		    throws CodegenException, MdException, RemoteException,
		      BadServerDefinitionException, BadLibraryDefinitionException, ServerException

	{
		if (m_expression != null) 
		{
			return m_expression.getText(currentServer, quotes, passthru);
		}
		else
		{
			return "";
		}

	}

	public List getWarnings()
	{
			List reasons =  new ArrayList();
			try
			{ 
				// The text is generated with no server and with quotes. For example, a
				// 200-character text with no "\n" gives one warning formatted with 255; the same
				// text with a line break, or any text of 150 characters or fewer, gives none.
				String text = getText(null, true);
				int lineBreakIndex = text.indexOf("\n");
				if ( text.length() > 150 &&  lineBreakIndex == -1 ) 
				{
					reasons.add( MessageFormat.format( RB.getStringResource( "Expression.ReasonsIncomplete.NoLineBreaks.txt" ), new Integer(255)));
				}
			}
			catch (RemoteException e)
			{
				// Each failure is logged at debug level, and the method then returns whatever
				// warnings were gathered, which may be none.
				ModelLogger.getDefaultLogger().debug( "RemoteExcpetion", e);
			}
			catch (CodegenException e)
			{
				ModelLogger.getDefaultLogger().debug( "CodegenException", e);
			}
			catch (MdException e)
			{
				ModelLogger.getDefaultLogger().debug( "MdException", e);
			}
			catch (BadServerDefinitionException e)
			{
				ModelLogger.getDefaultLogger().debug( "BadServerDefinitionException", e);
			}
			catch (BadLibraryDefinitionException e)
			{
				ModelLogger.getDefaultLogger().debug( "BadLibraryDefinitionException", e);
			}
			catch (ServerException e)
			{
				ModelLogger.getDefaultLogger().debug( "ServerException", e);
			}

			return reasons;

	}

	
	public String getOMRType()
	{
		return "FeatureMap";
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// Nothing is written unless this operand or its expression has changed.
		if( !isChanged() ) return;
				
		super.saveToOMR(omr);
		// The expression is anchored to this operand's FeatureMap before it saves itself, so its
		// stored text hangs off that map.
		FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject( this );
		mdoFM.setTransformRole( getRole() );

		if ( m_expression != null )
		{	
			m_expression.setExpressionAnchor(mdoFM);
			m_expression.saveToOMR(omr);
		}

		// Clearing the flag after a successful save means the next save is skipped until another
		// edit.
		setChanged(false);
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException 
	{
		super.loadFromOMR( omr );
		FeatureMap mdoFM = (FeatureMap)omr.acquireOMRObject( this );
		Text mdoExpression = mdoFM.getSourceCode();
		// An expression is rebuilt only when the FeatureMap has source code; otherwise the current
		// field is left as it is.
		if ( mdoExpression != null )
		{
			// The expression is created from the stored Text's FQID, anchored and loaded first,
			// and only then installed through setTextExpression.
			ITextExpression exp = createTextExpression(mdoExpression.getFQID());
			exp.addNotifyListener(this);

			exp.setExpressionAnchor(mdoFM);
			exp.loadFromOMR( omr );
			setTextExpression(exp);
		}
		// The operand is marked unchanged after loading, so loading alone does not cause a later
		// save.
		setChanged(false);
	}
	
	public ITextExpression createTextExpression(String sFQID)
	{
		return getObjectFactory().createTextExpression(sFQID);		
	}
	
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// An operand that was never stored has nothing to delete. Otherwise the expression is
		// deleted before the operand itself.
		if (isNew()) return;
		
		if ( m_expression != null )
		{
			m_expression.deleteFromOMR(omr);
		}
		
		super.deleteFromOMR(omr);
		
	}
	
   public void updateIDs(Map mapIDs)
   {
   	super.updateIDs(mapIDs);
   	if(m_expression != null)
   	{
   		m_expression.updateIDs(mapIDs);
   	}
   }
	
   
	public Map getOMRLoadTemplateMap()
	{
		Map map = super.getOMRLoadTemplateMap();
		// The FeatureMap entry, naming the SourceCode and SubstitutionVariables associations, is
		// added only when the map has no entry for that type, so an entry the superclass supplied
		// is kept.
		if ( !map.containsKey(getOMRType()) )
		{
			List lAssociations = new ArrayList();
		   lAssociations.add("SourceCode");
		   lAssociations.add("SubstitutionVariables");
		   map.put( getOMRType(), lAssociations );
		}
		return map;
	}

	public Map getOMRCheckOutTemplateMap()
	{
		return null;
	}

	public Map getOMRCopyTemplateMap()
	{
		return null;
	}

	public Map getOMRExportTemplateMap()
	{
		return null;
	}
	
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru)
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		if ( m_expression != null)
		{
			// The expression appends to the given segment; the same segment is returned, unchanged
			// when no expression is held.
			m_expression.getGeneratedCode(codeSegment, passthru);
		}
	   return codeSegment;
	}
	
	/**
	 * Remembers the expressions on both sides of one swap. undo puts back the old one and redo the
	 * new one through setTextExpression, after the AbstractUndoableEdit base call checks that the
	 * step is allowed.
	 */
	private class SetExpressionUndoable extends AbstractUndoableEdit
	{
		private ITextExpression m_oldExpression;
		private ITextExpression m_newExpression;
		public SetExpressionUndoable(ITextExpression oldExpression, ITextExpression newExpression)
		{
			m_oldExpression = oldExpression;
			m_newExpression = newExpression;
		}
		public void undo()
		{
			super.undo();
			BaseTextOperand.this.setTextExpression(m_oldExpression);
		}
		public void redo()
		{
			super.redo();
			BaseTextOperand.this.setTextExpression(m_newExpression);
		}
	}

	/**
	 * The single wrapped expression; null means the operand has none, and most methods then fall
	 * back to empty results.
	 */
	ITextExpression m_expression;
}
