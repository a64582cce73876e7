package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Type 2 slowly changing dimension settings. Each change can be reversed through one of the inner
 * AbstractUndoableEdit classes, which holds the before and after values and writes them back
 * through this model's setters.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements
        ISCDType2TransformModel {

    private class SetTrackChangesByVersionNumberUndoable extends
                AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetTrackChangesByVersionNumberUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            // super.undo() must run first. It throws CannotUndoException when the edit cannot be
            // undone, so the model is left untouched, and it marks the edit as ready for redo.
            super.undo();
            // The old value goes back through the same setter used for edits, so any side effects
            // of that setter run again on undo.
            setTrackChangesByVersionNumber(m_oldValue);
        }

        @Override
        public void redo() {
            // super.redo() throws CannotRedoException unless undo ran last, which stops the same
            // value from being applied twice.
            super.redo();
            setTrackChangesByVersionNumber(m_newValue);
        }

    }

    /**
     * Holds column references, so die() also clears them.
     */
    private class SetVersionColumnUndoable extends AbstractUndoableEdit {

        /**
         * Either column may be null. It is stored as given and passed back to the setter
         * unchanged.
         */
        private IColumn m_oldColumn, m_newColumn;

        public SetVersionColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            setVersionColumn(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            setVersionColumn(m_newColumn);
        }

        @Override
        public void die() {
            // Once the edit is dead it can no longer be undone or redone, so dropping the columns
            // lets them be collected while the undo history still holds this edit.
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }

    }

    private class SetTrackChangesByCurrentIndicatorUndoable extends
                AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetTrackChangesByCurrentIndicatorUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setTrackChangesByCurrentIndicator(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setTrackChangesByCurrentIndicator(m_newValue);
        }

    }

    /**
     * Same undo, redo and die pattern as the version column edit, applied to the current indicator
     * column.
     */
    private class SetCurrentIndicatorColumnUndoable extends AbstractUndoableEdit {

        private IColumn m_oldColumn, m_newColumn;

        public SetCurrentIndicatorColumnUndoable(IColumn oldColumn,
                IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            setCurrentIndicatorColumn(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            setCurrentIndicatorColumn(m_newColumn);
        }

        @Override
        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }

    }

    /**
     * Undo and redo go through setGenerateKeyColumnImpl, not a public setter. Any change here must
     * keep both directions on the same method so they stay symmetric.
     */
    private class SetGeneratedKeyColumnUndoable extends AbstractUndoableEdit {

        private IColumn m_oldColumn, m_newColumn;

        public SetGeneratedKeyColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            setGenerateKeyColumnImpl(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            setGenerateKeyColumnImpl(m_newColumn);
        }

        @Override
        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }

    }

    /**
     * Boolean edits keep only primitives, so they do not override die(). Nothing needs releasing.
     */
    private class SetGenerateMaxKeyCodeUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetGenerateMaxKeyCodeUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setGenerateMaxKeyCode(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setGenerateMaxKeyCode(m_newValue);
        }

    }

    private class SetNextKeyValueInGenKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetNextKeyValueInGenKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setNextKeyValueInGenKey(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setNextKeyValueInGenKey(m_newValue);
        }

    }

    private class SetUpdateTableWithMaxKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public SetUpdateTableWithMaxKeyUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setUpdateTableWithMaxKey(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setUpdateTableWithMaxKey(m_newValue);
        }

    }

    /**
     * Undo and redo use setGenerateRetainedKeyImpl, while the unique retained key edit below uses
     * setGenerateUniqueRetainedKey. The two flags are restored through different paths.
     */
    private class GenerateRetainedKeyUndoable extends AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public GenerateRetainedKeyUndoable(boolean oldValue, boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setGenerateRetainedKeyImpl(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setGenerateRetainedKeyImpl(m_newValue);
        }

    }

    private class GenerateUniqueRetainedKeyUndoable extends
                AbstractUndoableEdit {
        private boolean m_oldValue, m_newValue;

        public GenerateUniqueRetainedKeyUndoable(boolean oldValue,
                boolean newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setGenerateUniqueRetainedKey(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setGenerateUniqueRetainedKey(m_newValue);
        }

    }

    /**
     * Expression edits hold ITextExpression objects and release them in die(), like the column
     * edits.
     */
    private class SetChangedRecordGenKeyExpressionUndoable extends
                AbstractUndoableEdit {
        /**
         * A null expression is restored as null. Nothing is copied, so the setter receives the
         * same instance that was recorded.
         */
        private ITextExpression m_oldValue, m_newValue;

        public SetChangedRecordGenKeyExpressionUndoable(
                ITextExpression oldValue, ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setChangedRecordGenKeyExpression(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setChangedRecordGenKeyExpression(m_newValue);
        }

        @Override
        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }

    }

    private class SetNewRecordGenKeyExpressionUndoable extends
                AbstractUndoableEdit {
        private ITextExpression m_oldValue, m_newValue;

        public SetNewRecordGenKeyExpressionUndoable(ITextExpression oldValue,
                ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setNewRecordGenKeyExpression(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setNewRecordGenKeyExpression(m_newValue);
        }

        @Override
        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }

    }

    private class SetMaxKeyRowSelectorExpressionUndoable extends
                AbstractUndoableEdit {
        private ITextExpression m_oldValue, m_newValue;

        public SetMaxKeyRowSelectorExpressionUndoable(
                ITextExpression oldValue, ITextExpression newValue) {
            m_oldValue = oldValue;
            m_newValue = newValue;
        }

        @Override
        public void undo() {
            super.undo();
            setMaxKeyRowSelectorExpression(m_oldValue);
        }

        @Override
        public void redo() {
            super.redo();
            setMaxKeyRowSelectorExpression(m_newValue);
        }

        @Override
        public void die() {
            super.die();
            m_oldValue = null;
            m_newValue = null;
        }

    }

    // -- start - Max Key Generation
    // ------------------------------------------------

    private class SetMaxKeyColumnUndoable extends AbstractUndoableEdit {

        /**
         * The max key column follows the column edit pattern, and die() clears both references.
         */
        private IColumn m_oldColumn, m_newColumn;

        public SetMaxKeyColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            setMaxKeyColumn(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            setMaxKeyColumn(m_newColumn);
        }

        @Override
        public void die() {
            super.die();
            m_oldColumn = null;
            m_newColumn = null;
        }

    }
}
