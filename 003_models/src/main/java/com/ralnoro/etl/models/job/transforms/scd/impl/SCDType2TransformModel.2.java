package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;

public class SCDType2TransformModel extends AbstractSCDTransformModel implements 
																		ISCDType2TransformModel 
{
	/**
	 * Holds the column pair for one change. die() drops both references once the edit is
	 * discarded.
	 */
	private class SetCurrentIndicatorColumnUndoable extends AbstractUndoableEdit 
	{
		private IColumn m_oldColumn;
		private IColumn m_newColumn;
		public SetCurrentIndicatorColumnUndoable(IColumn oldColumn, 
				IColumn newColumn)
		{
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}
		public void undo() 
		{
			super.undo();
			setCurrentIndicatorColumn(m_oldColumn);
		}
		public void redo() 
		{
			super.redo();
			setCurrentIndicatorColumn(m_newColumn);
		}
		public void die() 
		{
			super.die();
			m_oldColumn = null;
			m_newColumn = null;
		}
	}	
	/**
	 * Undo and redo go through setGenerateKeyColumnImpl, so replaying this edit does not create
	 * new expressions or a new user-written container. The other parts of the change are reverted
	 * by their own edits in the same compound.
	 */
	private class SetGeneratedKeyColumnUndoable extends AbstractUndoableEdit 
	{
		private IColumn m_oldColumn;
		private IColumn m_newColumn;
		public SetGeneratedKeyColumnUndoable(IColumn oldColumn, 
				IColumn newColumn)
		{
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}
		public void undo() 
		{
			super.undo();
			setGenerateKeyColumnImpl(m_oldColumn);
		}
		public void redo() 
		{
			super.redo();
			setGenerateKeyColumnImpl(m_newColumn);
		}
		public void die() 
		{
			super.die();
			m_oldColumn = null;
			m_newColumn = null;
		}
	}
	private class SetVersionColumnUndoable extends AbstractUndoableEdit 
	{
		private IColumn m_oldColumn;
		private IColumn m_newColumn;
		public SetVersionColumnUndoable(IColumn oldColumn, 
				IColumn newColumn)
		{
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}
		public void undo() 
		{
			super.undo();
			setVersionColumn(m_oldColumn);
		}
		public void redo() 
		{
			super.redo();
			setVersionColumn(m_newColumn);
		}
		public void die() 
		{
			super.die();
			m_oldColumn = null;
			m_newColumn = null;
		}
	}
	private class SetGenerateMaxKeyCodeUndoable extends AbstractUndoableEdit 
	{
		private boolean m_oldValue;
		private boolean m_newValue;
		public SetGenerateMaxKeyCodeUndoable(boolean oldValue, boolean newValue)
		{
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		public void undo() 
		{
			super.undo();
			setGenerateMaxKeyCode(m_oldValue);
		}
		public void redo() 
		{
			super.redo();
			setGenerateMaxKeyCode(m_newValue);
		}
	}
	private class SetNextKeyValueInGenKeyUndoable extends AbstractUndoableEdit 
	{
		private boolean m_oldValue;
		private boolean m_newValue;
		public SetNextKeyValueInGenKeyUndoable(boolean oldValue, boolean newValue)
		{
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		public void undo() 
		{
			super.undo();
			setNextKeyValueInGenKey(m_oldValue);
		}
		public void redo() 
		{
			super.redo();
			setNextKeyValueInGenKey(m_newValue);
		}
	}
	private class SetTrackChangesByCurrentIndicatorUndoable extends AbstractUndoableEdit 
	{
		private boolean m_oldValue;
		private boolean m_newValue;
		public SetTrackChangesByCurrentIndicatorUndoable(boolean oldValue, boolean newValue)
		{
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		public void undo() 
		{
			super.undo();
			setTrackChangesByCurrentIndicator(m_oldValue);
		}
		public void redo() 
		{
			super.redo();
			setTrackChangesByCurrentIndicator(m_newValue);
		}
	}
	/**
	 * Max-key code generation starts on. The retained-key options start off.
	 */
	private boolean m_bGenerateMaxKeyCode = true;
	private boolean m_bUpdateTableWithMaxKey;
	private boolean m_bNextKeyValueInGenKey;
	private ITextExpression m_maxKeyRowSelectorExpression;
	private IColumn m_maxKeyColumn;
	private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;
	private boolean m_bGenerateRetainedKey = false;
	private boolean m_bGenerateUniqueRetainedKey = false;
	private IColumn m_versionColumn;
	private boolean m_bCurrentIndicatorTracking;
	private IColumn m_currentIndicatorColumn;
	private IColumn m_generatedKeyColumn;
	private ITextExpression m_newRecordGenKeyExpression;
	private ITextExpression m_changedRecordGenKeyExpression;
	public void setVersionColumn(IColumn column) 
	{
		if(m_versionColumn==column)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetVersionColumnUndoable(m_versionColumn, column));
		m_versionColumn = column;
		fireModelChangedEvent("SCDType2TransformModel:VersionColumnChanged", m_versionColumn);
	}
	public boolean isTrackChangesByCurrentIndicator() {
		return m_bCurrentIndicatorTracking;
	}

	public void setTrackChangesByCurrentIndicator(boolean bOption) 
	{
		if(m_bCurrentIndicatorTracking==bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetTrackChangesByCurrentIndicatorUndoable(m_bCurrentIndicatorTracking, bOption));
		m_bCurrentIndicatorTracking = bOption;
		fireModelChangedEvent("SCDType2TransformModel:CurrentIndicatorTrackingChanged", null);
	}
	
	public IColumn getCurrentIndicatorColumn() 
	{
		return m_currentIndicatorColumn;
	}

	// 1 is a numeric column, 0 a character column; anything else, or no column, gives ""
	public String getCurrentIndicatorYesValue()
	{
		// The quotes are part of the returned text, so a character column yields a ready character
		// literal. A numeric column yields a bare 1.
		String currentIndicatorYesValue = "'Y'";
		if(getCurrentIndicatorColumn() != null)
		{
			if(getCurrentIndicatorColumn().getType() == 1)
			{
				currentIndicatorYesValue = "1";
				return currentIndicatorYesValue;
			}
			if(getCurrentIndicatorColumn().getType() == 0)
				return currentIndicatorYesValue;
		}
		return "";
	}
	
	/**
	 * This mirrors getCurrentIndicatorYesValue: 0 for a numeric column, the quoted 'N' for a
	 * character column, and "" otherwise.
	 */
	public String getCurrentIndicatorNoValue()
	{
		String currentIndicatorYesValue = "'N'";
		if(getCurrentIndicatorColumn() != null)
		{
			if(getCurrentIndicatorColumn().getType() == 1)
			{
				currentIndicatorYesValue = "0";
				return currentIndicatorYesValue;
			}
			if(getCurrentIndicatorColumn().getType() == 0)
				return currentIndicatorYesValue;
		}
		return "";
	}
	public void setCurrentIndicatorColumn(IColumn column) 
	{
		// Only reassigning the same non-null column is skipped. Setting null over null still
		// records an edit and fires the event.
		if(m_currentIndicatorColumn != null && m_currentIndicatorColumn == column)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetCurrentIndicatorColumnUndoable(m_currentIndicatorColumn, column));
		m_currentIndicatorColumn = column;
		fireModelChangedEvent("SCDType2TransformModel:CurrentIndicatiorColumnChanged", m_currentIndicatorColumn);
	}
	public IColumn getGenerateKeyColumn() 
	{
		return m_generatedKeyColumn;
	}
	public void setGenerateKeyColumn(IColumn column) 
	{
		if(m_generatedKeyColumn == column)
			return;
		// Capture the old key column before the Impl call replaces it, so the max-key column check
		// below can see what it used to follow.
		IColumn oldGeneratedKeyColumn = m_generatedKeyColumn;
		// All steps form one compound edit, so a single undo reverts the key column, both default
		// expressions and the max-key column together. The finally block closes the compound even
		// if a step throws.
		startCompoundUndoable();
		try
		{		
			// The Impl setter records only the column change. Calling the public setter from undo
			// or redo would rebuild the default expressions and the container.
			setGenerateKeyColumnImpl(column);
			if(m_generatedKeyColumn != null)
			{
				setChangedRecordGenKeyExpression(createDefaultGenKeyExpression());
				setNewRecordGenKeyExpression(createDefaultGenKeyExpression());
				// The max-key column moves only while it still pointed at the previous generated
				// key column (both null counts), so a max-key column chosen separately is kept.
				if(oldGeneratedKeyColumn == getMaxKeyColumn())
					setMaxKeyColumn(m_generatedKeyColumn);
				// Every non-null key column assignment builds a fresh user-written container.
				// Setting the column to null keeps the previous one.
				m_maxKeyUserWrittenCodeContainer = getModel().getObjectFactory().createUserWrittenHelper(this);
				m_maxKeyUserWrittenCodeContainer.setContainerOMRType("FeatureMap");
				m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
				m_maxKeyUserWrittenCodeContainer.createUserWrittenSourceCodeText();
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	private void setGenerateKeyColumnImpl(IColumn column) 
	{
		if (isUndoSupported())
			undoableEditHappened(new SetGeneratedKeyColumnUndoable(m_generatedKeyColumn, column));
		m_generatedKeyColumn = column;
		fireModelChangedEvent("SCDType2TransformModel:GeneratedKeyColumnChanged", 
				m_generatedKeyColumn);
	}
	public boolean isGenerateMaxKeyCode()
	{
		return m_bGenerateMaxKeyCode;
	}
	public void setGenerateMaxKeyCode(boolean bOption)
	{
		if(m_bGenerateMaxKeyCode == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetGenerateMaxKeyCodeUndoable(m_bGenerateMaxKeyCode, bOption));
		m_bGenerateMaxKeyCode = bOption;
		// The max-key and next-key events use the "SCDTransformModel:" prefix, while the others
		// use "SCDType2TransformModel:". Listeners must match the exact string.
		fireModelChangedEvent("SCDTransformModel:GenerateMaxKeyCodeChanged", null);
	}
	public boolean isNextKeyValueInGenKey()
	{
		return m_bNextKeyValueInGenKey;
	}
	public void setNextKeyValueInGenKey(boolean bOption)
	{
		if(m_bNextKeyValueInGenKey == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetNextKeyValueInGenKeyUndoable(m_bNextKeyValueInGenKey, bOption));
		m_bNextKeyValueInGenKey = bOption;
		fireModelChangedEvent("SCDTransformModel:NextKeyInGenKeyChanged", null);
	}
	public boolean isUpdateTableWithMaxKey()
	{
		return m_bUpdateTableWithMaxKey;
	}
	public void setUpdateTableWithMaxKey(boolean bOption)
	{
		if(m_bUpdateTableWithMaxKey == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetUpdateTableWithMaxKeyUndoable(m_bUpdateTableWithMaxKey, bOption));
		m_bUpdateTableWithMaxKey = bOption;
		fireModelChangedEvent("SCDTransformModel:UpdateTableWithMaxKeyChanged", null);
	}
	public boolean isUseMaxKeyUserWrittenCode()
	{
		// The container is created only in setGenerateKeyColumn with a non-null column, so this
		// method, setUseMaxKeyUserWrittenExpression and setUseMaxKeyUserWrittenCode need that to
		// have happened first.
		return m_maxKeyUserWrittenCodeContainer.isActive();
	}
	public void setUseMaxKeyUserWrittenExpression(String expression)
	{
		m_maxKeyUserWrittenCodeContainer.setUserWrittenCode(expression);
	}
	public void setUseMaxKeyUserWrittenCode(boolean bOption)
	{
		startCompoundUndoable();
		try
		{
			m_maxKeyUserWrittenCodeContainer.setIsActive(bOption);
			// Turning user-written code off also empties its text, grouped with the flag change
			// into one compound edit.
			if(bOption==false)
			{
				m_maxKeyUserWrittenCodeContainer.setUserWrittenCode("");
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	public IUserWrittenCodeContainer getMaxKeyUserWrittenCode()
	{		
		return m_maxKeyUserWrittenCodeContainer;
	}
	public void setMaxKeyUserWrittenCode(ICodeSource code)
	{
		if(m_maxKeyUserWrittenCodeContainer != null)
			m_maxKeyUserWrittenCodeContainer.setUserWrittenSourceCode(code);
	}
	public boolean isGenerateRetainedKey() 
	{
		return m_bGenerateRetainedKey;
	}
	public void setGenerateRetainedKey(boolean bOption) 
	{
		if(m_bGenerateRetainedKey==bOption)
			return;
		startCompoundUndoable();
		try		
		{
			// The flag is set first so that isGenerateRetainedKey() below reads the new value.
			setGenerateRetainedKeyImpl(bOption);
			// With a retained key, changed records get no generated-key expression. Without one, a
			// fresh default expression is created. The toggle and the expression change undo as
			// one step.
			if(isGenerateRetainedKey())
			{
				setChangedRecordGenKeyExpression(null);
			}
			else
			{
				setChangedRecordGenKeyExpression(createDefaultGenKeyExpression());
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	private void setGenerateRetainedKeyImpl(boolean bOption) 
	{
		if (isUndoSupported())
			undoableEditHappened(new GenerateRetainedKeyUndoable(m_bGenerateRetainedKey, bOption));
		m_bGenerateRetainedKey = bOption;
		fireModelChangedEvent("SCDType2TransformModel:GenerateRetainedKeyChanged", null);
	}
	public boolean isGenerateUniqueRetainedKey()
	{
		return m_bGenerateUniqueRetainedKey;
	}
	
	public void setGenerateUniqueRetainedKey(boolean bOption)
	{
		if(m_bGenerateUniqueRetainedKey == bOption)
			return;
		if (isUndoSupported())
			undoableEditHappened(new GenerateUniqueRetainedKeyUndoable(m_bGenerateUniqueRetainedKey, bOption));
		m_bGenerateUniqueRetainedKey = bOption;		
		fireModelChangedEvent("SCDType2TransformModel:GenerateUniqueRetainedKeyChanged", null);
	}
	public ITextExpression getChangedRecordGenKeyExpression()
	{
		return m_changedRecordGenKeyExpression;
	}
	
	public void setChangedRecordGenKeyExpression(ITextExpression expression)
	{
		// The equals check runs only when an expression is present, so assigning null over null
		// still records an edit and fires the event.
		if(m_changedRecordGenKeyExpression != null && 
				m_changedRecordGenKeyExpression.equals(expression))
			return;
		// The outgoing expression goes to the deleted objects and stops notifying this model
		// before the undo edit captures it.
		if(m_changedRecordGenKeyExpression != null)
		{
			addToDeletedObjects(m_changedRecordGenKeyExpression);
			m_changedRecordGenKeyExpression.removeNotifyListener(this);
		}
		if (isUndoSupported())
		{
			undoableEditHappened(new SetChangedRecordGenKeyExpressionUndoable(
					m_changedRecordGenKeyExpression, expression));
		}
		// An expression being reinstated, for example by undo, must leave the deleted objects
		// again.
		if(expression != null)
			removeFromDeletedObjects(expression);
		m_changedRecordGenKeyExpression = expression;
		if(m_changedRecordGenKeyExpression != null)
			m_changedRecordGenKeyExpression.addNotifyListener(this);
		fireModelChangedEvent("SCDType2TransformModel:ChgRecGenKeyExpressionChanged", 
				m_changedRecordGenKeyExpression);
	}
	
	public ITextExpression getNewRecordGenKeyExpression()
	{
		return m_newRecordGenKeyExpression;
	}
	
	/**
	 * This follows the same replace order as setChangedRecordGenKeyExpression: retire the old
	 * expression, record the edit, adopt and listen to the new one.
	 */
	public void setNewRecordGenKeyExpression(ITextExpression expression)
	{
		if(m_newRecordGenKeyExpression != null && 
				m_newRecordGenKeyExpression.equals(expression))
			return;
		if(m_newRecordGenKeyExpression != null)
		{
			addToDeletedObjects(m_newRecordGenKeyExpression);
			m_newRecordGenKeyExpression.removeNotifyListener(this);
		}
		if (isUndoSupported())
		{
			undoableEditHappened(new SetNewRecordGenKeyExpressionUndoable(
					m_newRecordGenKeyExpression, expression));
		}
		if(expression != null)
			removeFromDeletedObjects(expression);
		m_newRecordGenKeyExpression = expression;
		if(m_newRecordGenKeyExpression != null)
			m_newRecordGenKeyExpression.addNotifyListener(this);
		fireModelChangedEvent("SCDType2TransformModel:NewRecGenKeyExpressionChanged", 
				m_newRecordGenKeyExpression);
	}
	/**
	 * Returns null when there is no target table. Returns "" when there is no expression or the
	 * text cannot be built; the error is logged. The text uses the first target table's quoting
	 * setting.
	 */
	public String getNewRecordGenKeyExpressionText() 
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return null;
		try
		{
			if(m_newRecordGenKeyExpression == null)
				return "";
			return m_newRecordGenKeyExpression.getText(null, targets[0].isQuoted());
		}
		catch (RemoteException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (CodegenException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (MdException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadServerDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadLibraryDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (ServerException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		}
	}
	/**
	 * Without a target table the text is dropped. Otherwise it is parsed against the first target
	 * table's columns.
	 */
	public void setNewRecordGenKeyExpressionText(String text)
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return;
		
		startCompoundUndoable();
		try
		{
			if(m_newRecordGenKeyExpression == null)
			{
				// The new expression is installed through the setter before setText, so it gets
				// the listener and an undo record inside the same compound edit.
				ITextExpression expression = createNewTextExpression();
				setNewRecordGenKeyExpression(expression);
			}
			m_newRecordGenKeyExpression.setText(text, targets[0].getColumns());
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	public String getChangedRecordGenKeyExpressionText() 
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return null;
		try
		{
			if(m_changedRecordGenKeyExpression == null)
				return "";
			return m_changedRecordGenKeyExpression.getText(null, targets[0].isQuoted());
		}
		catch (RemoteException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (CodegenException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (MdException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadServerDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (BadLibraryDefinitionException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		} catch (ServerException e) {
			ModelLogger.getDefaultLogger().error("Exception", e);
			return "";
		}
	}
	public void setChangedRecordGenKeyExpressionText(String text)
	{
		ITable[] targets = getTargetTables();
		if(targets == null||targets.length == 0)
			return;
		
		startCompoundUndoable();
		try
		{
			if(m_changedRecordGenKeyExpression == null)
			{
				ITextExpression expression = createNewTextExpression();
				setChangedRecordGenKeyExpression(expression);
			}
			m_changedRecordGenKeyExpression.setText(text, targets[0].getColumns());
		}
		finally
		{
			endCompoundUndoable();
		}
	}
	public ITextExpression getMaxKeyRowSelectorExpression()
	{
		return m_maxKeyRowSelectorExpression;		
	}
	public void setMaxKeyRowSelectorExpression(ITextExpression expression)
	{
		if(m_maxKeyRowSelectorExpression != null && 
				m_maxKeyRowSelectorExpression.equals(expression))
			return;
		// This uses the model's compound edit, and the change event fires only after the compound
		// has closed.
		getModel().startCompoundUndoable();
		try
		{
		if(m_maxKeyRowSelectorExpression != null)
		{
			addToDeletedObjects(m_maxKeyRowSelectorExpression);
			m_maxKeyRowSelectorExpression.removeNotifyListener(this);
		}
		if (isUndoSupported())
		{
			undoableEditHappened(new SetMaxKeyRowSelectorExpressionUndoable(
					m_maxKeyRowSelectorExpression, expression));
		}			
		if(expression != null)
			removeFromDeletedObjects(expression);
		m_maxKeyRowSelectorExpression = expression;
		if(m_maxKeyRowSelectorExpression != null)
			m_maxKeyRowSelectorExpression.addNotifyListener(this);
		if(m_maxKeyRowSelectorExpression != null)
		{
			// Every non-null max-key row selector expression is tagged with this text store role
			// when assigned.
			m_maxKeyRowSelectorExpression.setTextStoreRole("SCD2_FeatureMap");
		}
		}
		finally
		{
			getModel().endCompoundUndoable();
		}
		fireModelChangedEvent("SCDTransformModel:MaxkeyExpressionChanged", 
				m_maxKeyRowSelectorExpression);
	}
	public IColumn getMaxKeyColumn()
	{
		return m_maxKeyColumn;
	}
	public void setMaxKeyColumn(IColumn column) 
	{
		if(m_maxKeyColumn == column)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetMaxKeyColumnUndoable(m_maxKeyColumn, column));
		m_maxKeyColumn = column;
		fireModelChangedEvent("SCDTransformModel:MaxkeyColumnChanged", m_maxKeyColumn);
	}
}
