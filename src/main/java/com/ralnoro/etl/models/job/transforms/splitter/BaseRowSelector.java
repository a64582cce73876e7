/*
 * Holds a row-selection setting: a type string, an optional text expression, a target table and a
 * classifier map ID, and reads and writes them in a metadata repository through an OMRAdapter. The
 * expression, table and type setters skip no-op assignments, record an undoable edit when undo is
 * supported, and then fire a model-changed event. The inner undoable edits replay changes through
 * those same setters, so replays go through the same checks and events. saveToOMR writes only when
 * isChanged reports a change, including one in the owned expression, and anchors the expression to
 * the RowSelector and ClassifierMap before saving it.
 */
package com.ralnoro.etl.models.job.transforms.splitter;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.RowSelector;
import com.ralnoro.metadata.remote.TextStore;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * @Explain A default implementation of IRowSelector interface.
 */
public class BaseRowSelector extends AbstractPersistableObject
        implements
            IRowSelector
{
    /** declaration of the underlying truth-expression object. */
    private ITextExpression m_expression;

    /** definition of the rowSelector type. */
    private String          m_sRowSelectorType = "";

    /** definition of the currect editable target table. */
    private ITable          m_targetTable;

    /** ID of the related classifier map. */
    private String          m_sClassifierMapID;

    /**
     * Creates a BaseRowSelector instance with the given ID.
     */
    public BaseRowSelector(String sID, IModel model)
    {
        super(sID, model);
    }

    /*
     * IRowSelector methods
     */

    protected String getDefaultName()
    {
        // Fixed default name, independent of the row selector type or expression.
        return "Where Clause";
    }

    /**
     * Gets the underlying text expression.
     */
    public ITextExpression getExpression()
    {
        return m_expression;
    }

    /**
     * Sets the underlying text expression.
     */
    public void setExpression(ITextExpression expression)
    {
        // Nothing is recorded or fired when both old and new are null or when the current
        // expression equals the new one; a non-null current value and a null argument fall
        // through, because equals(null) is false.
        if (m_expression == null)
        {
            if (expression == null) return;
        }
        else if (m_expression.equals(expression))
            return;

        // The edit must capture the old expression before the field is overwritten below, or undo
        // would restore the new value.
        if (isUndoSupported())
            undoableEditHappened(new SetExpressionUndoable(m_expression,
                    expression));

        // The replaced expression is queued as deleted and the incoming one is taken off that
        // list; an undo that restores a previously replaced expression therefore un-deletes it
        // again.
        if (m_expression != null)
        {
            addToDeletedObjects(m_expression);
        }

        if (expression != null)
        {
            removeFromDeletedObjects(expression);
        }

        m_expression = expression;
        fireModelChangedEvent("RowSelector:ExpressionChanged", expression);
    }

    /**
     * Creates a new text expression and sets it as the underlying expression.
     */
    public ITextExpression createNewTextExpression()
    {
        // The new expression is keyed by this selector's ID and routed through setExpression, so
        // it gets the same undo record, deleted-object bookkeeping and event as any other
        // assignment.
        ITextExpression exp = getModel().getObjectFactory()
                .createNewTextExpression(this.getID());
        setExpression(exp);
        return exp;
    }

    /**
     * Gets the row selector type, defaulting to "All Rows".
     */
    public String getRowSelectorType()
    {
        // A null or empty type is replaced with "All Rows" and stored, so later reads and
        // saveToOMR see that value rather than the empty initial one.
        if (m_sRowSelectorType == null || m_sRowSelectorType.length() == 0)
        {
            m_sRowSelectorType = "All Rows";
        }
        return m_sRowSelectorType;
    }

    /**
     * Sets the row selector type.
     */
    public void setRowSelectorType(String sRowType)
    {
        // Compares the raw field, not getRowSelectorType, so while the field still holds its
        // initial empty string a call with "All Rows" is not skipped and produces an edit and
        // event; a null argument fails with NullPointerException at the check below.
        if (m_sRowSelectorType.equals(sRowType))
        {
            return;
        }

        // Only these four strings are accepted; any other value throws before an undo edit is
        // recorded or the field changes. loadFromOMR passes the stored repository value through
        // here, so a stored value outside this set makes loading fail.
        if (!(sRowType.equals("All Rows")
                || sRowType
                        .equals("Row Selection Conditions")
                || sRowType
                        .equals("User Defined Statements") || sRowType
                .equals("1")))
        {
            throw new IllegalArgumentException(
                    "Incorrect Row Selector Type: " + sRowType);
        }

        if (isUndoSupported())
            undoableEditHappened(new SetRowSelectorTypeUndoable(
                    m_sRowSelectorType, sRowType));

        m_sRowSelectorType = sRowType;
        fireModelChangedEvent("RowSelector:RowSelectionTypeChanged", sRowType);
    }

    /**
     * Gets the target table.
     */
    public ITable getTable()
    {
        return m_targetTable;
    }

    /**
     * Sets the target table.
     */
    public void setTable(ITable table)
    {
        // Identity comparison: a different table instance with the same ID still counts as a
        // change and records an edit.
        if (m_targetTable == table) { return; }
        if (isUndoSupported())
            undoableEditHappened(new SetTableUndoable(m_targetTable, table));
        m_targetTable = table;
        fireModelChangedEvent("RowSelector:TableChanged", table);
    }

    /**
     * @See com.ralnoro.etl.models.impl.AbstractChangeableObject#isChanged
     */
    public boolean isChanged()
    {
        // A change in the owned expression makes the selector report changed, which lets saveToOMR
        // run when only the expression text was edited.
        if (super.isChanged()) return true;
        if (m_expression != null && m_expression.isChanged()) return true;
        return false;
    }

    /**
     * True if the given table has the same ID as the target table.
     */
    public boolean containsTable(ITable table)
    {
        if (m_targetTable == null) { return false; }
        // IDs match case-insensitively, e.g. "t1" matches "T1"; the argument must not be null.
        if (table.getID().equalsIgnoreCase(m_targetTable.getID())) { return true; }
        return false;
    }

    /**
     * Plain assignment: no undo edit, event or change flag, unlike the other setters.
     */
    public void setClassifierMapID(String sClassifierID)
    {
        m_sClassifierMapID = sClassifierID;
    }

    public String getClassifierMapID()
    {
        return m_sClassifierMapID;
    }

    /**
     * @see com.ralnoro.etl.models.IPersistableObject#saveToOMR(OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Unchanged selectors write nothing; the base class saves first, then the repository
        // RowSelector is acquired for this object.
        if (!isChanged()) return;
        super.saveToOMR(omr);

        RowSelector mdoRS = (RowSelector) omr.acquireOMRObject(this);
        mdoRS.setRowsSelected(getRowSelectorType());

        // The classifier map is looked up by the stored ID and type name and becomes the
        // expression's substitute-variables anchor.
        ClassifierMap cM = (ClassifierMap) omr.acquireOMRObject(
                m_sClassifierMapID, "ClassifierMap");

        if (m_expression != null)
        {
            // Anchors and the text store role must be set before the expression saves itself, so
            // it is attached to this RowSelector under that role.
            m_expression.setSubstituteVariablesAnchor(cM);
            m_expression.setSourceCodeAnchor(mdoRS);
            m_expression.setTextStoreRole("Where Source");
            m_expression.saveToOMR(omr);
        }

        // Cleared only after the selector and expression were written.
        setChanged(false);
    }

    /**
     * @see com.ralnoro.etl.models.IPersistableObject#loadFromOMR(OMRAdapter)
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);

        RowSelector mdoRS = (RowSelector) omr.acquireOMRObject(this);
        // Goes through the setter, so an unrecognized stored type throws and a recognized one
        // fires a change event.
        setRowSelectorType(mdoRS.getRowsSelected());

        ClassifierMap mdoCM = (ClassifierMap) mdoRS.getOwningClassifierMap();
        m_sClassifierMapID = mdoCM.getFQID();

        TextStore mdoTS = (TextStore) mdoRS.getSourceCode();
        if (mdoTS != null)
        {
            // An existing expression is kept and reloaded; otherwise one is created with the text
            // store's ID and assigned directly to the field, bypassing setExpression's undo and
            // event handling.
            if (m_expression != null)
                m_expression.setSubstituteVariablesAnchor(mdoCM);
            else
                m_expression = getModel().getObjectFactory()
                        .createTextExpression(mdoTS.getFQID());

            m_expression.setSubstituteVariablesAnchor(mdoCM);
            m_expression.setSourceCodeAnchor(mdoRS);
            // SQL syntax is turned off for this expression, whereas the SQL boolean containers
            // turn it on.
            m_expression.setUseSQLSyntax(false);

            m_expression.loadFromOMR(omr);
        }

        // Resets the flag so the values just loaded, including the type set through its setter, do
        // not count as unsaved.
        setChanged(false);
    }

    public String getOMRType()
    {
        return "RowSelector";
    }

    /**
     * @see com.ralnoro.etl.models.IPersistableObject#updateIDs(Map)
     */
    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        // A null or empty classifier map ID is left as is; otherwise it is remapped, and the
        // expression remaps its own IDs.
        if (m_sClassifierMapID != null && m_sClassifierMapID.length() > 0)
            m_sClassifierMapID = updateSubordinateID(m_sClassifierMapID, mapIDs);
        if (m_expression != null) m_expression.updateIDs(mapIDs);
    }

    /**
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRLoadTemplateMap()
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        // Extends the base load template so loading fetches the SourceCode and OwningClassifierMap
        // associations that loadFromOMR reads; the base map must already hold a "RowSelector"
        // list.
        List lAssociations = (List) map.get("RowSelector");
        lAssociations.add("SourceCode");
        lAssociations.add("OwningClassifierMap");
        return map;
    }

    /**
     * @see com.ralnoro.etl.models.IPersistableObject#getOMRCheckOutTemplateMap()
     */
    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }

    /**
     * @see com.ralnoro.etl.models.IPersistableObject#getOMRCopyTemplateMap()
     */
    public Map getOMRCopyTemplateMap()
    {
        return null;
    }

    /**
     * @see com.ralnoro.etl.models.IPersistableObject#getOMRExportTemplateMap()
     */
    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    public void dump(PrintStream strm)
    {
        StringBuffer sb = new StringBuffer();
        // One line of ID, name, description and the raw type field separated by colons, followed
        // by the expression's own dump; the type is printed as stored, so it may be empty.
        sb.append(this.getID()).append(":").append(this.getName()).append(":")
                .append(this.getDescription()).append(":").append(
                        m_sRowSelectorType);
        strm.println(sb.toString());
        if (m_expression != null) m_expression.dump(strm);
    }

    // Inner subclass of an undoable edit.
    private class SetRowSelectorTypeUndoable extends AbstractUndoableEdit
    {
        private String m_oldRowSelectorType;
        private String m_newRowSelectorType;

        /*
         * Constructor Creates an undoableEdit with old and new value.
         */
        public SetRowSelectorTypeUndoable(String oldRowSelectorType,
                String newRowSelectorType)
        {
            m_oldRowSelectorType = oldRowSelectorType;
            m_newRowSelectorType = newRowSelectorType;
        }

        public void undo()
        {
            super.undo();
            // super.undo() updates the edit's undo state first and throws CannotUndoException when
            // undo is not allowed; only then is the old type reapplied through the validating
            // setter.
            BaseRowSelector.this.setRowSelectorType(m_oldRowSelectorType);
        }

        public void redo()
        {
            super.redo();
            BaseRowSelector.this.setRowSelectorType(m_newRowSelectorType);
        }
    }

    // Inner subclass of an undoable edit.
    private class SetExpressionUndoable extends AbstractUndoableEdit
    {
        private ITextExpression m_oldExpression;
        private ITextExpression m_newExpression;

        /*
         * Constructor Creates an undoableEdit with old and new value.
         */
        public SetExpressionUndoable(ITextExpression oldExpression,
                ITextExpression newExpression)
        {
            m_oldExpression = oldExpression;
            m_newExpression = newExpression;
        }

        public void undo()
        {
            super.undo();
            // Restoring through setExpression also redoes the deleted-object bookkeeping and fires
            // the change event.
            BaseRowSelector.this.setExpression(m_oldExpression);
        }

        public void redo()
        {
            super.redo();
            BaseRowSelector.this.setExpression(m_newExpression);
        }
    }

    /*
     * Inner subclass of an undoable edit. Stores table, sets as new, and sets
     * old back on undo
     */
    private class SetTableUndoable extends AbstractUndoableEdit
    {
        private ITable m_oldTable;

        private ITable m_newTable;

        /**
         * Args are current table and new table
         */
        public SetTableUndoable(ITable oldTable, ITable newTable)
        {
            m_oldTable = oldTable;
            m_newTable = newTable;
        }

        public void undo()
        {
            super.undo();
            // Reapplies the old table through setTable, which fires the table-changed event.
            BaseRowSelector.this.setTable(m_oldTable);
        }

        public void redo()
        {
            super.redo();
            BaseRowSelector.this.setTable(m_newTable);
        }
    }

}
