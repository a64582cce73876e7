/*
 * Provides reversible edits for the settings of a type-2 slowly-changing-dimension transform
 * model, for use with Swing's undo framework. Each private inner edit records one setting's value
 * before and after a change. On undo or redo it first lets AbstractUndoableEdit check and flip its
 * done state, then writes the stored value back through a setter of the enclosing model. Edits
 * that hold column or expression references release them in die; edits that hold booleans have
 * nothing to release.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The edit classes are inner (non-static) classes, so each one is bound to the model instance that
 * created it. Undo and redo therefore always write to that same model.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel {

    /**
     * Holds the version column before and after a change. For example, with old = null and new =
     * column C, undo sets the version column back to null and redo sets it to C again.
     */
    private class SetVersionColumnUndoable extends AbstractUndoableEdit {
        private IColumn m_oldColumn;
        private IColumn m_newColumn;

        public SetVersionColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        /**
         * super.undo() throws CannotUndoException when canUndo() is false, for example after a
         * second undo or after die. Calling it first keeps the model untouched in that case. It
         * also marks the edit as not done, which is what lets a later redo succeed.
         */
        public void undo() {
            super.undo();
            setVersionColumn(m_oldColumn);
        }

        public void redo() {
            super.redo();
            setVersionColumn(m_newColumn);
        }

        /**
         * Clears the references so an edit discarded from an undo history no longer keeps the
         * columns reachable. After die, canUndo and canRedo report false, so the null fields are
         * never written back.
         */
        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }
    }

    /**
     * Same pattern as the version-column edit, applied to the current-indicator column.
     */
    private class SetCurrentIndicatorColumnUndoable extends AbstractUndoableEdit {
        private IColumn m_oldColumn;
        private IColumn m_newColumn;

        public SetCurrentIndicatorColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        public void undo() {
            super.undo();
            setCurrentIndicatorColumn(m_oldColumn);
        }

        public void redo() {
            super.redo();
            setCurrentIndicatorColumn(m_newColumn);
        }

        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }
    }

    /**
     * Undo and redo go through setGenerateKeyColumnImpl, not a setter named after this edit.
     * Changing what that method does also changes what undoing this edit does.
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
            setGenerateKeyColumnImpl(m_oldColumn);
        }

        public void redo() {
            super.redo();
            setGenerateKeyColumnImpl(m_newColumn);
        }

        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }
    }

    /**
     * Stores the changed-record key expression exactly as given, null included. If the expression
     * had never been set before the edit, undo writes null back.
     */
    private class SetChangedRecordGenKeyExpressionUndoable extends AbstractUndoableEdit {
        private ITextExpression m_oldValue;
        private ITextExpression m_newValue;

        public SetChangedRecordGenKeyExpressionUndoable(ITextExpression oldValue, ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setChangedRecordGenKeyExpression(m_oldValue);
        }

        public void redo() {
            super.redo();
            setChangedRecordGenKeyExpression(m_newValue);
        }

        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }
    }

    /**
     * Mirrors the changed-record edit for the expression used to generate keys for new records.
     */
    private class SetNewRecordGenKeyExpressionUndoable extends AbstractUndoableEdit {
        private ITextExpression m_oldValue;
        private ITextExpression m_newValue;

        public SetNewRecordGenKeyExpressionUndoable(ITextExpression oldValue, ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setNewRecordGenKeyExpression(m_oldValue);
        }

        public void redo() {
            super.redo();
            setNewRecordGenKeyExpression(m_newValue);
        }

        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }
    }

    /**
     * The values are primitives, so this edit does not override die; there are no references to
     * release. With old = false and new = true, undo sets false and redo sets true.
     */
    private class SetGenerateMaxKeyCodeUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue;
        private boolean m_newValue;

        public SetGenerateMaxKeyCodeUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setGenerateMaxKeyCode(m_oldValue);
        }

        public void redo() {
            super.redo();
            setGenerateMaxKeyCode(m_newValue);
        }
    }

    /**
     * Stores the expression that selects the maximum-key row. Its die clears both references, like
     * the other object-valued edits.
     */
    private class SetMaxKeyRowSelectorExpressionUndoable extends AbstractUndoableEdit {
        private ITextExpression m_oldValue;
        private ITextExpression m_newValue;

        public SetMaxKeyRowSelectorExpressionUndoable(ITextExpression oldValue, ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setMaxKeyRowSelectorExpression(m_oldValue);
        }

        public void redo() {
            super.redo();
            setMaxKeyRowSelectorExpression(m_newValue);
        }

        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }
    }

    /**
     * Reverses a change to the max-key column. The same null handling and die behaviour as the
     * other column edits apply.
     */
    private class SetMaxKeyColumnUndoable extends AbstractUndoableEdit {
        private IColumn m_oldColumn;
        private IColumn m_newColumn;

        public SetMaxKeyColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        public void undo() {
            super.undo();
            setMaxKeyColumn(m_oldColumn);
        }

        public void redo() {
            super.redo();
            setMaxKeyColumn(m_newColumn);
        }

        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }
    }

    /**
     * A boolean edit for the next-key-value-in-generated-key flag. Like the other boolean edits,
     * it keeps the default die.
     */
    private class SetNextKeyValueInGenKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue;
        private boolean m_newValue;

        public SetNextKeyValueInGenKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setNextKeyValueInGenKey(m_oldValue);
        }

        public void redo() {
            super.redo();
            setNextKeyValueInGenKey(m_newValue);
        }
    }

    /**
     * A boolean edit for the update-table-with-max-key flag. It replays through the public setter.
     */
    private class SetUpdateTableWithMaxKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue;
        private boolean m_newValue;

        public SetUpdateTableWithMaxKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setUpdateTableWithMaxKey(m_oldValue);
        }

        public void redo() {
            super.redo();
            setUpdateTableWithMaxKey(m_newValue);
        }
    }

    /**
     * Replays through setGenerateRetainedKeyImpl, while the unique variant below calls
     * setGenerateUniqueRetainedKey. Keep this in mind when editing either setter, because undo
     * follows whichever one each edit names.
     */
    private class GenerateRetainedKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue;
        private boolean m_newValue;

        public GenerateRetainedKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setGenerateRetainedKeyImpl(m_oldValue);
        }

        public void redo() {
            super.redo();
            setGenerateRetainedKeyImpl(m_newValue);
        }
    }

    /**
     * A boolean edit for the unique-retained-key flag. It stores both values by value, so later
     * changes to the model do not alter what undo restores.
     */
    private class GenerateUniqueRetainedKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue;
        private boolean m_newValue;

        public GenerateUniqueRetainedKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        public void undo() {
            super.undo();
            setGenerateUniqueRetainedKey(m_oldValue);
        }

        public void redo() {
            super.redo();
            setGenerateUniqueRetainedKey(m_newValue);
        }
    }

}
