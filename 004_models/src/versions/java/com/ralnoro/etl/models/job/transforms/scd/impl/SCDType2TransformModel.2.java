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

public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel {
	private IColumn m_versionColumn;
	private IColumn m_currentIndicatorColumn;
	private IColumn m_generatedKeyColumn;
	private ITextExpression m_newRecordGenKeyExpression;
	private ITextExpression m_changedRecordGenKeyExpression;
	/**
	 * Defaults to true, unlike the other option flags, which start false.
	 */
	private boolean m_bGenerateMaxKeyCode = true;
	private boolean m_bUpdateTableWithMaxKey;
	private boolean m_bNextKeyValueInGenKey;
	private ITextExpression m_maxKeyRowSelectorExpression;
	private IColumn m_maxKeyColumn;
	private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;
	/**
	 * A flag indicating whether a retained key for each record should/shouldn't be
	 * created.
	 * @sas.role DDust:Options
	 */
	private boolean m_bGenerateRetainedKey = false;

	/**
	 * A flag indicating whether a unique retained key for each record should/shouldn't be
	 * created.
	 * @sas.role DDust:Options
	 */
	private boolean m_bGenerateUniqueRetainedKey = false;
	/**
	 * Whether tracking changes by a current indicator flag is enabled.
	 * @sas.role DDust:Options
	 */
	private boolean m_bCurrentIndicatorTracking;

	public void setVersionColumn(IColumn column) {
		// Identity check; a different but equal column object is treated as a change.
		if (m_versionColumn == column)
			return;

		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetVersionColumnUndoable(m_versionColumn, column));

		m_versionColumn = column;

		fireModelChangedEvent("SCDType2TransformModel:VersionColumnChanged", m_versionColumn);
	}

	/**
	 * Whether changes will be tracked by a current indicator column.
	 * 
	 * @sas.role DDust:Options
	 * @return boolean
	 */
	public boolean isTrackChangesByCurrentIndicator() {
		return m_bCurrentIndicatorTracking;
	}

	/**
	 * Set whether changes will be tracked by a current indicator column.
	 * 
	 * @param bOption
	 */
	public void setTrackChangesByCurrentIndicator(boolean bOption) {
		if (m_bCurrentIndicatorTracking == bOption)
			return;

		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetTrackChangesByCurrentIndicatorUndoable(m_bCurrentIndicatorTracking, bOption));

		m_bCurrentIndicatorTracking = bOption;

		fireModelChangedEvent("SCDType2TransformModel:CurrentIndicatorTrackingChanged", null);
	}

	/**
	 * The column to populate with the current indicator
	 * 
	 * @return IColumn
	 */
	public IColumn getCurrentIndicatorColumn() {
		return m_currentIndicatorColumn;
	}

	/**
	 * Set the column to populate with the current indicator.
	 * 
	 * @param column
	 */
	public void setCurrentIndicatorColumn(IColumn column) {
		// Unlike the other column setters, this one does not skip a repeated null. Setting null
		// again still records an edit and fires the event.
		if (m_currentIndicatorColumn != null && m_currentIndicatorColumn == column)
			return;

		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetCurrentIndicatorColumnUndoable(m_currentIndicatorColumn, column));

		m_currentIndicatorColumn = column;

		fireModelChangedEvent("SCDType2TransformModel:CurrentIndicatiorColumnChanged", m_currentIndicatorColumn);
	}

	/**
	 * Gets the generated key column.
	 */
	public IColumn getGenerateKeyColumn() {
		return m_generatedKeyColumn;
	}

	/**
	 * Sets the generated key column. Also sets default expressions for the key
	 * generation expressions.
	 * 
	 * @param column
	 */
	public void setGenerateKeyColumn(IColumn column) {
		if (m_generatedKeyColumn == column)
			return;

		IColumn oldGeneratedKeyColumn = m_generatedKeyColumn;

		// Groups the column change, the two default expressions and the max-key column sync so
		// that one undo reverts them all together.
		startCompoundUndoable();

		try {

			setGenerateKeyColumnImpl(column);

			// When the column is cleared, the key expressions and the max-key container are left
			// as they were.
			if (m_generatedKeyColumn != null) {
				// Use default expressions 
				setChangedRecordGenKeyExpression(createDefaultGenKeyExpression());
				setNewRecordGenKeyExpression(createDefaultGenKeyExpression());

				// The max-key column follows the generated key column only when the two were the
				// same before this call. A max-key column the user chose separately is left as is.
				// When both were null, the max-key column also takes the new column.
				if (oldGeneratedKeyColumn == getMaxKeyColumn()) {
					// keep these in sync
					setMaxKeyColumn(m_generatedKeyColumn);
				}

				// A fresh container replaces any earlier one on every non-null assignment. The
				// container is created only here, so the max-key user-written-code methods below
				// need a generated key column to have been set first.
				m_maxKeyUserWrittenCodeContainer = getModel().getObjectFactory().createUserWrittenHelper(this);
				m_maxKeyUserWrittenCodeContainer.setContainerOMRType("FeatureMap");
				m_maxKeyUserWrittenCodeContainer.setActiveFlagLocation(2);
				m_maxKeyUserWrittenCodeContainer.createUserWrittenSourceCodeText();
			}

		} finally {
			endCompoundUndoable();
		}
	}

	/**
	 * Applies only the column change, with no default expressions, max-key sync or new container.
	 * The undoable calls this directly so undo and redo do not repeat steps that were recorded as
	 * their own edits in the same compound.
	 */
	private void setGenerateKeyColumnImpl(IColumn column) {
		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetGeneratedKeyColumnUndoable(m_generatedKeyColumn, column));

		m_generatedKeyColumn = column;

		fireModelChangedEvent("SCDType2TransformModel:GeneratedKeyColumnChanged", m_generatedKeyColumn);
	}

	public boolean isGenerateMaxKeyCode() {
		return m_bGenerateMaxKeyCode;
	}

	public void setGenerateMaxKeyCode(boolean bOption) {
		if (m_bGenerateMaxKeyCode == bOption)
			return;

		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetGenerateMaxKeyCodeUndoable(m_bGenerateMaxKeyCode, bOption));

		m_bGenerateMaxKeyCode = bOption;

		fireModelChangedEvent("SCDType2TransformModel:GenerateMaxKeyCodeChanged", null);

	}

	/**
	 * Whether the next key value is taken into the generated key.
	 * 
	 * @return boolean the next key value option.
	 */
	public boolean isNextKeyValueInGenKey() {
		return m_bNextKeyValueInGenKey;
	}

	/**
	 * Sets whether the next key value is taken into the generated key.
	 * 
	 * @param bOption
	 *            the next key value option.
	 */
	public void setNextKeyValueInGenKey(boolean bOption) {
		if (m_bNextKeyValueInGenKey == bOption)
			return;

		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetNextKeyValueInGenKeyUndoable(m_bNextKeyValueInGenKey, bOption));

		m_bNextKeyValueInGenKey = bOption;

		fireModelChangedEvent("SCDType2TransformModel:NextKeyInGenKeyChanged", null);
	}

	public boolean isUpdateTableWithMaxKey() {

		return m_bUpdateTableWithMaxKey;
	}

	public void setUpdateTableWithMaxKey(boolean bOption) {
		if (m_bUpdateTableWithMaxKey == bOption)
			return;

		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetUpdateTableWithMaxKeyUndoable(m_bUpdateTableWithMaxKey, bOption));

		m_bUpdateTableWithMaxKey = bOption;

		fireModelChangedEvent("SCDType2TransformModel:UpdateTableWithMaxKeyChanged", null);
	}

	/**
	 * Requires the container created by setGenerateKeyColumn; before a non-null generated key
	 * column is set, this dereferences null.
	 */
	public boolean isUseMaxKeyUserWrittenCode() {
		return m_maxKeyUserWrittenCodeContainer.isActive();
	}

	public void setUseMaxKeyUserWrittenExpression(String expression) {
		m_maxKeyUserWrittenCodeContainer.setUserWrittenCode(expression);
	}

	/**
	 * Not skipped when the flag is unchanged. Turning it off also empties the code, and both steps
	 * share one compound so one undo restores the flag and the text.
	 */
	public void setUseMaxKeyUserWrittenCode(boolean bOption) {
		startCompoundUndoable();

		try {

			m_maxKeyUserWrittenCodeContainer.setIsActive(bOption);

			if (!bOption) {
				m_maxKeyUserWrittenCodeContainer.setUserWrittenCode("");
			}
		} finally {
			endCompoundUndoable();
		}

	}

	public IUserWrittenCodeContainer getMaxKeyUserWrittenCode() {
		return m_maxKeyUserWrittenCodeContainer;
	}

	public void setMaxKeyUserWrittenCode(ICodeSource code) {
		// The only max-key container method here that tolerates a missing container; it does
		// nothing until a generated key column has been set.
		if (m_maxKeyUserWrittenCodeContainer != null)
			m_maxKeyUserWrittenCodeContainer.setUserWrittenSourceCode(code);
	}

	/**
	 * A flag indicating whether a retained key for each record should/shouldn't
	 * be created.
	 * 
	 * @sas.role DDust:Options
	 */

	public boolean isGenerateRetainedKey() {
		return m_bGenerateRetainedKey;
	}

	/**
	 * Set whether a retained key for each record should/shouldn't be created.
	 * 
	 * @param bOption
	 *            A flag indicating whether a retained key should be created.
	 * @sas.role DDust:Options
	 */
	public void setGenerateRetainedKey(boolean bOption) {
		if (m_bGenerateRetainedKey == bOption)
			return;

		startCompoundUndoable();

		try {

			setGenerateRetainedKeyImpl(bOption);

			// A retained key leaves the changed-record key expression empty, and turning it off
			// restores the default. The flag and the expression change are one compound, so undo
			// restores both.
			if (isGenerateRetainedKey()) {
				// Reset the changed expression
				setChangedRecordGenKeyExpression(null);
			} else {
				setChangedRecordGenKeyExpression(createDefaultGenKeyExpression());
			}
		} finally {
			endCompoundUndoable();
		}

	}

	private void setGenerateRetainedKeyImpl(boolean bOption) {
		if (isUndoSupported())
			undoableEditHappened(new GenerateRetainedKeyUndoable(m_bGenerateRetainedKey, bOption));

		m_bGenerateRetainedKey = bOption;

		fireModelChangedEvent("SCDType2TransformModel:GenerateRetainedKeyChanged", null);
	}

	/**
	 * A flag indicating whether a unique retained key for each record
	 * should/shouldn't be created.
	 * 
	 * @sas.role DDust:Options
	 */

	public boolean isGenerateUniqueRetainedKey() {
		return m_bGenerateUniqueRetainedKey;
	}

	/**
	 * Set whether a unique retained key for each record should/shouldn't be
	 * created.
	 * 
	 * @param bOption
	 *            A flag indicating whether a retained unique key should be
	 *            created.
	 * @sas.role DDust:Options
	 */
	public void setGenerateUniqueRetainedKey(boolean bOption) {
		if (m_bGenerateUniqueRetainedKey == bOption)
			return;

		if (isUndoSupported())
			undoableEditHappened(new GenerateUniqueRetainedKeyUndoable(m_bGenerateUniqueRetainedKey, bOption));

		m_bGenerateUniqueRetainedKey = bOption;

		fireModelChangedEvent("SCDType2TransformModel:GenerateUniqueRetainedKeyChanged", null);
	}

	/**
	 * The key generation expression to use in generating the key for changed
	 * records
	 * 
	 * @return ITextExpression changed record's key generation expression
	 */

	public ITextExpression getChangedRecordGenKeyExpression() {
		return m_changedRecordGenKeyExpression;
	}

	/**
	 * Set the key generation expression used in generating the key for changed
	 * records.
	 * 
	 * @param textExpression
	 */

	public void setChangedRecordGenKeyExpression(ITextExpression textExpression) {
		// Compares with equals, not identity. A null argument is never skipped: it always records
		// an edit and fires the event.
		if (m_changedRecordGenKeyExpression != null && m_changedRecordGenKeyExpression.equals(textExpression))
			return;

		// The replaced expression is marked for deletion and stops notifying this model.
		if (null != m_changedRecordGenKeyExpression) {
			addToDeletedObjects(m_changedRecordGenKeyExpression);
			m_changedRecordGenKeyExpression.removeNotifyListener(this);
		}

		// Recorded before the field is assigned so that the edit captures the outgoing expression.
		if (isUndoSupported())
			undoableEditHappened(new SetChangedRecordGenKeyExpressionUndoable(m_changedRecordGenKeyExpression, textExpression));

		// Takes the incoming expression back out of the deleted set, which matters when undo or
		// redo restores an expression that an earlier call had marked for deletion.
		if (null != textExpression) {
			removeFromDeletedObjects(textExpression);
		}

		m_changedRecordGenKeyExpression = textExpression;

		if (m_changedRecordGenKeyExpression != null) {
			m_changedRecordGenKeyExpression.addNotifyListener(this);
		}

		fireModelChangedEvent("SCDType2TransformModel:ChgRecGenKeyExpressionChanged", m_changedRecordGenKeyExpression);
	}

	/**
	 * The key generation expression to use in generating the key for new
	 * records.
	 * 
	 * @return ITextExpression new record's key generation expression
	 */

	public ITextExpression getNewRecordGenKeyExpression() {
		return m_newRecordGenKeyExpression;
	}

	/**
	 * Set the key generation expression used in generating the key for new
	 * records.
	 * 
	 * @param textExpression
	 */

	public void setNewRecordGenKeyExpression(ITextExpression textExpression) {
		// Same steps and order as setChangedRecordGenKeyExpression: release the old expression,
		// record the edit, restore the new one from deletion, then listen to it.
		if (m_newRecordGenKeyExpression != null && m_newRecordGenKeyExpression.equals(textExpression))
			return;

		if (null != m_newRecordGenKeyExpression) {
			addToDeletedObjects(m_newRecordGenKeyExpression);
			m_newRecordGenKeyExpression.removeNotifyListener(this);
		}

		if (isUndoSupported())
			undoableEditHappened(new SetNewRecordGenKeyExpressionUndoable(m_newRecordGenKeyExpression, textExpression));

		if (null != textExpression) {
			removeFromDeletedObjects(textExpression);
		}

		m_newRecordGenKeyExpression = textExpression;

		if (m_newRecordGenKeyExpression != null) {
			m_newRecordGenKeyExpression.addNotifyListener(this);
		}

		fireModelChangedEvent("SCDType2TransformModel:NewRecGenKeyExpressionChanged", m_newRecordGenKeyExpression);
	}

	/**
	 * Gets the text of the new record gen key expression.
	 * 
	 * @sas.role DDust:Options
	 */

	public String getNewRecordGenKeyExpressionText() {
		// Returns null when there is no target table, but an empty string when the expression is
		// missing or reading it fails. Callers can tell "no target" apart from "no text".
		ITable[] targets = getTargetTables();

		if (null == targets || targets.length == 0) {
			// Error case
			return null;
		}

		try {
			if (m_newRecordGenKeyExpression == null) {
				return "";
			}
			// Quoting follows the first target table only.
			return m_newRecordGenKeyExpression.getText(null, targets[0].isQuoted());
		} catch (RemoteException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (CodegenException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (MdException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (BadServerDefinitionException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (BadLibraryDefinitionException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (ServerException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		}

	}

	/**
	 * Does nothing without a target table. Otherwise, it creates the expression on first use and
	 * sets its text in the same compound, so one undo removes both.
	 */
	public void setNewRecordGenKeyExpressionText(String text) {
		ITable[] targets = getTargetTables();

		if (null == targets || targets.length == 0) {
			// Error case
			return;
		}

		startCompoundUndoable();

		try {
			if (m_newRecordGenKeyExpression == null) {
				ITextExpression textExpression = createNewTextExpression();

				setNewRecordGenKeyExpression(textExpression);
			}
			// Set the text of the expression with the column context
			m_newRecordGenKeyExpression.setText(text, targets[0].getColumns());
		} finally {
			endCompoundUndoable();
		}

	}

	/**
	 * Gets the text of the changed record gen key expression.
	 * 
	 * @sas.role DDust:Options
	 */
	public String getChangedRecordGenKeyExpressionText() {
		// Same return rules as getNewRecordGenKeyExpressionText: null with no target, an empty
		// string with no expression or on error.
		ITable[] targets = getTargetTables();

		if (null == targets || targets.length == 0) {
			// Error case
			return null;
		}

		try {
			if (m_changedRecordGenKeyExpression == null) {
				return "";
			}
			return m_changedRecordGenKeyExpression.getText(null, targets[0].isQuoted());
		} catch (RemoteException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (CodegenException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (MdException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (BadServerDefinitionException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (BadLibraryDefinitionException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (ServerException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		}

	}

	/**
	 * Same rules as setNewRecordGenKeyExpressionText, applied to the changed-record expression.
	 */
	public void setChangedRecordGenKeyExpressionText(String text) {
		ITable[] targets = getTargetTables();
		if (null == targets || targets.length == 0) {
			// Error case
			return;
		}

		startCompoundUndoable();

		try {
			if (m_changedRecordGenKeyExpression == null) {
				ITextExpression textExpression = createNewTextExpression();

				setChangedRecordGenKeyExpression(textExpression);
			}
			// Set the text of the expression with the column context
			m_changedRecordGenKeyExpression.setText(text, targets[0].getColumns());
		} finally {
			endCompoundUndoable();
		}

	}

	/**
	 * Gets the max key row selector expression used to select the maximum value
	 * to use in generating keys for the table.
	 * 
	 * @return ITextExpression maxkey generation expression
	 * @sas.role DDust:Options
	 */
	public ITextExpression getMaxKeyRowSelectorExpression() {
		return m_maxKeyRowSelectorExpression;
	}

	/**
	 * Sets the max key row selector expression used to select the maximum value
	 * to use in generating keys for the table.
	 * 
	 * @param textExpression
	 *            The max key selector expression.
	 */
	public void setMaxKeyRowSelectorExpression(ITextExpression textExpression) {
		// Unlike the other expression setters, this uses the model's compound undoable and sets
		// the text store role inside it, then fires the change event only after the compound has
		// ended.
		if (m_maxKeyRowSelectorExpression != null && m_maxKeyRowSelectorExpression.equals(textExpression))
			return;

		getModel().startCompoundUndoable();

		try {
			if (null != m_maxKeyRowSelectorExpression) {
				addToDeletedObjects(m_maxKeyRowSelectorExpression);
				m_maxKeyRowSelectorExpression.removeNotifyListener(this);
			}

			if (isUndoSupported())
				undoableEditHappened(new SetMaxKeyRowSelectorExpressionUndoable(m_maxKeyRowSelectorExpression, textExpression));

			if (null != textExpression) {
				removeFromDeletedObjects(textExpression);
			}

			m_maxKeyRowSelectorExpression = textExpression;

			if (m_maxKeyRowSelectorExpression != null) {
				m_maxKeyRowSelectorExpression.addNotifyListener(this);
			}

			if (m_maxKeyRowSelectorExpression != null) {
				// The role is set again on every assignment, including when undo or redo restores
				// an earlier expression.
				m_maxKeyRowSelectorExpression.setTextStoreRole("SCD2_FeatureMap");
			}

		} finally {
			getModel().endCompoundUndoable();
		}

		fireModelChangedEvent("SCDType2TransformModel:MaxkeyExpressionChanged", m_maxKeyRowSelectorExpression);
	}

	/**
	 * Get the column to calculate maxkey for each table.
	 * 
	 * @return IColumn
	 */
	public IColumn getMaxKeyColumn() {
		return m_maxKeyColumn;
	}

	/**
	 * Set the column to calculate maxkey for each table.
	 * 
	 * @param column
	 *            IColumn
	 * 
	 */
	public void setMaxKeyColumn(IColumn column) {
		if (m_maxKeyColumn == column)
			return;

		if (isUndoSupported()) // Create an undoable
			undoableEditHappened(new SetMaxKeyColumnUndoable(m_maxKeyColumn, column));

		m_maxKeyColumn = column;

		fireModelChangedEvent("SCDType2TransformModel:MaxkeyColumnChanged", m_maxKeyColumn);
	}

	/**
	 * Gets the text of the max key row selector expression.
	 * 
	 * @sas.role DDust:Options
	 */
	public String getMaxKeyRowSelectorExpressionText() {
		// Same return rules as the other text getters: null with no target, an empty string with
		// no expression or on error.
		ITable[] targets = getTargetTables();

		if (null == targets || targets.length == 0) {
			// Error case
			return null;
		}

		try {
			if (m_maxKeyRowSelectorExpression == null) {
				return "";
			}
			return m_maxKeyRowSelectorExpression.getText(null, targets[0].isQuoted());
		} catch (RemoteException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (CodegenException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (MdException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (BadServerDefinitionException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (BadLibraryDefinitionException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		} catch (ServerException ex) {
			ModelLogger.getDefaultLogger().error("Exception", ex); //$NON-NLS-1$
			return "";
		}

	}

	/**
	 * Undo and redo go back through the public setter, so the unchanged-value check and the change
	 * event apply again.
	 */
	private class SetTrackChangesByCurrentIndicatorUndoable extends AbstractUndoableEdit {
	    private boolean m_oldValue;
	    private boolean m_newValue;

	    public SetTrackChangesByCurrentIndicatorUndoable(boolean oldValue,
	        boolean newValue) {
	      m_oldValue = oldValue;
	      m_newValue = newValue;
	    }

	    public void undo() {
	      super.undo();
	      SCDType2TransformModel.this.setTrackChangesByCurrentIndicator(m_oldValue);
	    }

	    public void redo() {
	      super.redo();
	      SCDType2TransformModel.this.setTrackChangesByCurrentIndicator(m_newValue);
	    }
	  }

	private class SetNextKeyValueInGenKeyUndoable extends AbstractUndoableEdit {
		private boolean m_oldValue;
		private boolean m_newValue;

		public SetNextKeyValueInGenKeyUndoable(boolean oldValue, boolean newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo() {
			super.undo();
			SCDType2TransformModel.this.setNextKeyValueInGenKey(m_oldValue);
		}

		public void redo() {
			super.redo();
			SCDType2TransformModel.this.setNextKeyValueInGenKey(m_newValue);
		}
	}

	private class SetGenerateMaxKeyCodeUndoable extends AbstractUndoableEdit {
		private boolean m_oldValue;
		private boolean m_newValue;

		public SetGenerateMaxKeyCodeUndoable(boolean oldValue, boolean newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo() {
			super.undo();
			SCDType2TransformModel.this.setGenerateMaxKeyCode(m_oldValue);
		}

		public void redo() {
			super.redo();
			SCDType2TransformModel.this.setGenerateMaxKeyCode(m_newValue);
		}
	}

	private class SetVersionColumnUndoable extends AbstractUndoableEdit {

		private IColumn m_oldColumn;
		private IColumn m_newColumn;

		public SetVersionColumnUndoable(IColumn oldColumn, IColumn newColumn) {
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}

		public void undo() {
			super.undo();

			SCDType2TransformModel.this.setVersionColumn(m_oldColumn);
		}

		public void redo() {
			super.redo();

			SCDType2TransformModel.this.setVersionColumn(m_newColumn);
		}

		/**
		 * Drops the column references once the edit can no longer be undone or redone.
		 */
		public void die() {
			super.die();

			m_oldColumn = null;
			m_newColumn = null;
		}
	}

	/**
	 * Unlike the other undoables, this calls setGenerateKeyColumnImpl rather than the public
	 * setter. That way undo and redo do not reset the key expressions, sync the max-key column or
	 * replace the container.
	 */
	private class SetGeneratedKeyColumnUndoable extends AbstractUndoableEdit {

		private IColumn m_oldColumn;

		private IColumn m_newColumn;

		public SetGeneratedKeyColumnUndoable(IColumn oldColumn, IColumn newColumn) {

			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}

		public void undo() {
			super.undo();

			SCDType2TransformModel.this.setGenerateKeyColumnImpl(m_oldColumn);
		}

		public void redo() {
			super.redo();

			SCDType2TransformModel.this.setGenerateKeyColumnImpl(m_newColumn);
		}

		public void die() {
			super.die();

			m_oldColumn = null;
			m_newColumn = null;
		}
	}

	private class SetCurrentIndicatorColumnUndoable extends AbstractUndoableEdit {
		private IColumn m_oldColumn;

		private IColumn m_newColumn;

		public SetCurrentIndicatorColumnUndoable(IColumn oldColumn, IColumn newColumn) {

			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}

		public void undo() {
			super.undo();

			SCDType2TransformModel.this.setCurrentIndicatorColumn(m_oldColumn);
		}

		public void redo() {
			super.redo();

			SCDType2TransformModel.this.setCurrentIndicatorColumn(m_newColumn);
		}

		public void die() {
			super.die();

			m_oldColumn = null;
			m_newColumn = null;
		}
	}

}
