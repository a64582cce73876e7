/*
 * Models one join in a query's FROM clause as a node of a binary tree whose two sides are tables,
 * subqueries or further joins. The side, type and flag setters record undo edits when undo is
 * supported and fire model-changed events. Side changes also move parent links and reconnect the
 * transformation's sources. Query-wide questions such as source tables, subqueries, open ports and
 * remembered columns recurse through the non-null sides, so a nested tree answers as a whole.
 * getGeneratedCode writes the left side, the join keyword, the right side and the ON condition in
 * that order. saveToOMR and loadFromOMR store the sides as classifier sources, plus a "LeftSide"
 * list that tells the two apart on load.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A join of two sources of a query (tables, subqueries or other joins): the join type, the ON
 * condition (the boolean expressions of the container), and whether it is written implicitly
 * (the sources listed with a comma, the condition left to the WHERE clause) or in parentheses. It
 * is kept in the repository as a classifier map whose classifier sources are its two sides.
 */
public class Join extends AbstractSQLBooleanExpressionContainer implements IJoin
{
    private ISQLSource m_left;
    private ISQLSource m_right;
    /**
     * setJoinType turns null into INNER, so the setter never stores null here; getGeneratedCode
     * lowercases this value without a check.
     */
    private String m_sJoinType = INNER;
    /**
     * This is the repository transform role. setRole maps null to "Join", and loading keeps this
     * default when the stored role is empty.
     */
    private String m_sRole = "Join";
    private boolean m_bImplicit;
    private boolean m_bParentheses;
    /**
     * The parent clause lives in this helper rather than in a field of the join; setParent and
     * getParent only delegate to it.
     */
    private final SetSQLSourceParentHelper m_setParentHelper = new SetSQLSourceParentHelper(this);

    public Join(String sID, IModel model)
    {
        super(sID, model);
    }

    protected String getDefaultName()
    {
        return "Join";
    }

    public ClauseType getClauseType()
    {
        return ClauseType.FROM;
    }

    public String getRole()
    {
        return m_sRole;
    }

    public void setRole(String sRole)
    {
        // Unlike the other setters, this one records no undo edit and fires no event.
        m_sRole = sRole == null ? "Join" : sRole;
    }

    // ------------------------------------------------------------------ sides

    public ISQLSource getLeftSide()
    {
        return m_left;
    }

    public ISQLSource getRightSide()
    {
        return m_right;
    }

    public void setLeftSide(ISQLSource source)
    {
        setSide(true, source);
        connectSide(source);
    }

    public void setRightSide(ISQLSource source)
    {
        setSide(false, source);
        connectSide(source);
    }

    /** A side's tables are sources of the transformation, as the FROM's are, and its ports follow the join's. */
    private void connectSide(ISQLSource source)
    {
        // Sources are connected only once the join belongs to a query. The port-changed event
        // fires in every case, even when setSide returned early because the side was unchanged.
        if (source != null && getParentQuery() != null)
        {
            getParentQuery().connectToTransformModel(source);
        }
        fireNotifyEvent(BaseQuery.PORT_CHANGED);
    }

    /**
     * Replaces one side, unlinks the replaced source and links the new one, all inside one
     * compound undo step. Setting the same object again returns at once, with no undo edit and no
     * event.
     */
    private void setSide(boolean bLeft, ISQLSource source)
    {
        ISQLSource old = bLeft ? m_left : m_right;
        if (old == source)
        {
            return;
        }
        startCompoundUndoable();
        try
        {
            if (bLeft)
            {
                m_left = source;
            }
            else
            {
                m_right = source;
            }
            // The replaced source keeps its parent while it is still the other side of this join.
            // In a swap with left A and right B, the first call unlinks A because B is still on
            // the right. The second call puts A on the right and finds B already on the left, so B
            // stays linked and A is linked again.
            if (old != null && old.getParent() == this && old != (bLeft ? m_right : m_left))
            {
                old.setParent(null);
            }
            if (source != null)
            {
                source.setParent(this);
            }
            if (isUndoSupported())
            {
                // The edit calls back into setSide on undo and redo, so parent links and change
                // events are restored the same way as in a normal set.
                undoableEditHappened(new SetSideUndoable(bLeft, old, source));
            }
            fireModelChangedEvent(bLeft ? "Join:LeftSideChanged" : "Join:RightSideChanged", source, old);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /** The two sides change places; a left join becomes a right join and back. */
    public void swapLeftAndRightSides()
    {
        // Both side changes and the type change form one compound undo step, so a single undo
        // restores the original orientation.
        startCompoundUndoable();
        try
        {
            ISQLSource left = m_left;
            ISQLSource right = m_right;
            setSide(true, right);
            setSide(false, left);
            // Only LEFT and RIGHT, matched without regard to case, are mirrored; any other join
            // type is kept as it is.
            if (LEFT.equalsIgnoreCase(m_sJoinType))
            {
                setJoinType(RIGHT);
            }
            else if (RIGHT.equalsIgnoreCase(m_sJoinType))
            {
                setJoinType(LEFT);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public String getJoinType()
    {
        return m_sJoinType;
    }

    public void setJoinType(String sJoinType)
    {
        // The comparison is case sensitive, so setting "left" after "LEFT" counts as a change and
        // is recorded and announced.
        String sNew = sJoinType == null ? INNER : sJoinType;
        if (sNew.equals(m_sJoinType))
        {
            return;
        }
        String sOld = m_sJoinType;
        m_sJoinType = sNew;
        if (isUndoSupported())
        {
            undoableEditHappened(new SetValueUndoable("JoinType", sOld, sNew));
        }
        fireModelChangedEvent("Join:JoinTypeChanged", sNew, sOld);
    }

    public boolean useImplicit()
    {
        return m_bImplicit;
    }

    public void setImplicit(boolean bImplicit)
    {
        if (bImplicit == m_bImplicit)
        {
            return;
        }
        m_bImplicit = bImplicit;
        if (isUndoSupported())
        {
            // The old value is simply the negation of the new one, because an equal value has
            // already returned early.
            undoableEditHappened(new SetValueUndoable("Implicit", Boolean.valueOf(!bImplicit), Boolean.valueOf(bImplicit)));
        }
        fireModelChangedEvent("Join:ImplicitChanged", Boolean.valueOf(bImplicit));
    }

    /** The same as setImplicit. */
    public void setUseImplicit(boolean bImplicit)
    {
        setImplicit(bImplicit);
    }

    public boolean useParentheses()
    {
        return m_bParentheses;
    }

    public void setParentheses(boolean bParentheses)
    {
        if (bParentheses == m_bParentheses)
        {
            return;
        }
        m_bParentheses = bParentheses;
        if (isUndoSupported())
        {
            undoableEditHappened(new SetValueUndoable("Parentheses", Boolean.valueOf(!bParentheses), Boolean.valueOf(bParentheses)));
        }
        fireModelChangedEvent("Join:ParenthesesChanged", Boolean.valueOf(bParentheses));
    }

    // ------------------------------------------------------------------ the join as a source

    public void setParent(IClause clause)
    {
        m_setParentHelper.set(clause);
    }

    public IClause getParent()
    {
        return (IClause) m_setParentHelper.get();
    }

    private ISQLSource[] getSides()
    {
        // Null sides are left out, so the recursive queries below also work on a join with one
        // side or none. With no sides, the tables and subqueries come back empty, and getAllJoins
        // holds only this join.
        List lSides = new ArrayList();
        if (m_left != null)
        {
            lSides.add(m_left);
        }
        if (m_right != null)
        {
            lSides.add(m_right);
        }
        return (ISQLSource[]) lSides.toArray(new ISQLSource[lSides.size()]);
    }

    public ISourceTable[] getSQLSourceTables()
    {
        List lTables = new ArrayList();
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            lTables.addAll(Arrays.asList(aSides[i].getSQLSourceTables()));
        }
        return (ISourceTable[]) lTables.toArray(new ISourceTable[lTables.size()]);
    }

    public ITable[] getInputTables()
    {
        List lTables = new ArrayList();
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            lTables.addAll(Arrays.asList(aSides[i].getInputTables()));
        }
        return (ITable[]) lTables.toArray(new ITable[lTables.size()]);
    }

    public ISubquery[] getSQLSourceSubqueries()
    {
        List lSubqueries = new ArrayList();
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            lSubqueries.addAll(Arrays.asList(aSides[i].getSQLSourceSubqueries()));
        }
        return (ISubquery[]) lSubqueries.toArray(new ISubquery[lSubqueries.size()]);
    }

    /** This join and the joins within its sides. */
    public List getAllJoins()
    {
        List lJoins = new ArrayList();
        lJoins.add(this);
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            lJoins.addAll(aSides[i].getAllJoins());
        }
        return lJoins;
    }

    /** A join with a side missing is open; so are the open objects within its sides. */
    public boolean hasOpenPorts()
    {
        return getObjectsWithOpenPorts().length > 0;
    }

    /**
     * Example: with the right side empty, this join comes first in the array, followed by whatever
     * the left side reports. With both sides set, only the sides' own reports remain.
     */
    public ISQLSource[] getObjectsWithOpenPorts()
    {
        List lOpen = new ArrayList();
        if (m_left == null || m_right == null)
        {
            lOpen.add(this);
        }
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            lOpen.addAll(Arrays.asList(aSides[i].getObjectsWithOpenPorts()));
        }
        return (ISQLSource[]) lOpen.toArray(new ISQLSource[lOpen.size()]);
    }

    /**
     * The ports of the left side, then of the right (entries of name, object, container, join
     * side, as the query's): an empty side is an open port of this join, a table on a side is
     * connected on that side of this join, a nested join gives its own.
     */
    public List getPortDescriptions()
    {
        List lPorts = new ArrayList();
        // Unlike getSides, this array keeps null entries, so an empty side still yields a port and
        // index i lines up with aSideNames.
        ISQLSource[] aSides = { m_left, m_right };
        String[] aSideNames = { "Left", "Right" };
        for (int i = 0; i < aSides.length; i++)
        {
            if (aSides[i] == null)
            {
                // An open port carries the default port name, no object, this join as its
                // container and the name of the empty side.
                List lOpen = new ArrayList();
                lOpen.add(RB.getStringResource("BaseSQLPort.DefaultPortName.txt"));
                lOpen.add(null);
                lOpen.add(this);
                lOpen.add(aSideNames[i]);
                lPorts.add(lOpen);
                continue;
            }
            List lSide = aSides[i].getPortDescriptions();
            for (int j = 0; lSide != null && j < lSide.size(); j++)
            {
                List lPort = (List) lSide.get(j);
                // Port entries from a table are changed to name this join and the side the table
                // sits on. Entries from any other source, such as a nested join, pass through
                // unchanged and so still name their inner container.
                if (aSides[i] instanceof ISourceTable)
                {
                    lPort.set(2, this);
                    lPort.set(3, aSideNames[i]);
                }
                lPorts.add(lPort);
            }
        }
        return lPorts;
    }

    public boolean hasImplicitJoin()
    {
        // Returns true if this join or any join nested in a side is implicit, stopping at the
        // first hit.
        if (m_bImplicit)
        {
            return true;
        }
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            if (aSides[i].hasImplicitJoin())
            {
                return true;
            }
        }
        return false;
    }

    public boolean containsRememberedColumn(IColumn column)
    {
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            if (aSides[i].containsRememberedColumn(column))
            {
                return true;
            }
        }
        return false;
    }

    public void replaceColumn(IColumn oldColumn, IColumn newColumn)
    {
        ISQLSource[] aSides = getSides();
        for (int i = 0; i < aSides.length; i++)
        {
            aSides[i].replaceColumn(oldColumn, newColumn);
        }
    }

    public boolean isComplete()
    {
        // Both sides must be set, in addition to whatever the inherited check requires.
        return m_left != null && m_right != null && super.isComplete();
    }

    public List getReasonsIncomplete()
    {
        // The inherited list is copied so the added reason does not change the list the superclass
        // returned.
        List lReasons = new ArrayList(super.getReasonsIncomplete());
        if (m_left == null || m_right == null)
        {
            lReasons.add(RB.getStringResource("Join.ReasonIncomplete.MissingSide.txt"));
        }
        return lReasons;
    }

    // ------------------------------------------------------------------ code

    /**
     * The FROM text of the join: the two sides joined by the type with the ON condition, or for an
     * implicit join the two sides separated by a comma; in parentheses when asked.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean bPassThru) throws CodegenException,
        MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Example: left table A, right table B, type "LEFT", one expression and no flags gives A,
        // then "left join", then B, then "on" with the condition indented under it. With the
        // implicit flag set, the output is A, a comma line and B.
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);
        // A non-empty description is written as a comment line ahead of the join text.
        if (getDescription() != null && getDescription().length() > 0)
        {
            codeSegment.addCommentLine(getDescription());
        }
        if (m_bParentheses)
        {
            codeSegment.addSourceCode("(\n").indent();
        }
        if (m_left != null)
        {
            m_left.getGeneratedCode(codeSegment, bPassThru);
        }
        if (m_bImplicit)
        {
            // An implicit join writes neither the type nor an ON clause, even when it has boolean
            // expressions.
            codeSegment.addSourceCode(",\n");
            if (m_right != null)
            {
                m_right.getGeneratedCode(codeSegment, bPassThru);
            }
        }
        else
        {
            codeSegment.addSourceCode("\n").addSourceCode(m_sJoinType.toLowerCase()).addSourceCode(" join\n");
            if (m_right != null)
            {
                m_right.getGeneratedCode(codeSegment, bPassThru);
            }
            // ON is written only when there are expressions or user-written code, so a join with
            // neither gets no ON keyword.
            if (getBooleanExpressions().length > 0 || isUsingUserWrittenCode())
            {
                codeSegment.addSourceCode("\non\n").indent();
                // The inherited generator writes the boolean expressions, or the user code, into
                // this same segment, one indent level under "on".
                super.getGeneratedCode(codeSegment, bPassThru);
                codeSegment.unIndent();
            }
        }
        if (m_bParentheses)
        {
            codeSegment.unIndent().addSourceCode("\n)");
        }
        return codeSegment;
    }

    // ------------------------------------------------------------------ persistence

    public Map getOMRLoadTemplateMap()
    {
        // ClassifierSources is added to the associations loaded for this type, so loadFromOMR can
        // read the sides. The map must already hold a list under getOMRType().
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List) map.get(getOMRType());
        lAssociations.add("ClassifierSources");
        return map;
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // When the join itself is unchanged, this path returns before saving its sides as well.
        if (!isChanged())
        {
            return;
        }
        super.saveToOMR(omr);
        ClassifierMap mdoCM = (ClassifierMap) omr.acquireOMRObject(this);
        mdoCM.setTransformRole(m_sRole);
        // The source list is cleared and refilled so that a replaced or removed side is not left
        // behind. Each side is saved before its repository object is added.
        List lSources = mdoCM.getClassifierSources(false);
        lSources.clear();
        ISQLSource[] aSides = new ISQLSource[] { m_left, m_right };
        for (int i = 0; i < aSides.length; i++)
        {
            if (aSides[i] != null)
            {
                aSides[i].saveToOMR(omr);
                lSources.add(omr.acquireOMRObject(aSides[i]));
            }
        }
        saveStringOptionToOMR(omr, "JoinType", m_sJoinType);
        // The left side is also stored in its own list, so that loadFromOMR can tell it apart from
        // the right side.
        saveCustomListToOMR(omr, "LeftSide", m_left == null ? new ISQLSource[0] : new ISQLSource[] { m_left });
        saveBooleanOptionToOMR(omr, "Implicit", m_bImplicit);
        saveBooleanOptionToOMR(omr, "Parentheses", m_bParentheses);
        setChanged(false);
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        ClassifierMap mdoCM = (ClassifierMap) omr.acquireOMRObject(this);
        if (mdoCM.getTransformRole() != null && mdoCM.getTransformRole().length() > 0)
        {
            m_sRole = mdoCM.getTransformRole();
        }
        // Type and flags fall back to INNER and false when no option is stored.
        m_sJoinType = loadStringOptionFromOMR(omr, "JoinType", INNER);
        m_bImplicit = loadBooleanOptionFromOMR(omr, "Implicit", false);
        m_bParentheses = loadBooleanOptionFromOMR(omr, "Parentheses", false);
        List lLeft = Arrays.asList(loadCustomListFromOMR(omr, "LeftSide"));
        List lSources = mdoCM.getClassifierSources();
        ISQLSource left = null;
        ISQLSource right = null;
        for (int i = 0; i < lSources.size(); i++)
        {
            Root mdoSide = (Root) lSources.get(i);
            ISQLSource side = (ISQLSource) omr.acquireObject(mdoSide);
            // Example: with sources [B, A] and LeftSide [A], B is not in the list and becomes the
            // right side, then A becomes the left. With an empty LeftSide list the first source is
            // left and the second is right. Any further source overwrites the right side.
            if (left == null && (lLeft.isEmpty() || lLeft.contains(side)))
            {
                left = side;
            }
            else
            {
                right = side;
            }
        }
        // Fields and parents are set directly rather than through setSide, so loading records no
        // undo edits, fires no side events and connects nothing to the query.
        m_left = left;
        m_right = right;
        if (m_left != null)
        {
            m_left.setParent(this);
        }
        if (m_right != null)
        {
            m_right.setParent(this);
        }
        // The changed flag is cleared last so the loaded values do not count as edits.
        setChanged(false);
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Only the inherited deletion runs; the sides are not deleted here.
        super.deleteFromOMR(omr);
    }

    // ------------------------------------------------------------------ undo

    private class SetSideUndoable extends AbstractUndoableEdit
    {
        /**
         * These fields record which side changed and the sources before and after the change.
         */
        private boolean m_bLeft;
        private ISQLSource m_old;
        private ISQLSource m_new;

        SetSideUndoable(boolean bLeft, ISQLSource old, ISQLSource newSource)
        {
            m_bLeft = bLeft;
            m_old = old;
            m_new = newSource;
        }

        public void undo()
        {
            super.undo();
            // After the inherited state check, the old source goes back in through setSide.
            setSide(m_bLeft, m_old);
        }

        public void redo()
        {
            super.redo();
            setSide(m_bLeft, m_new);
        }
    }

    private class SetValueUndoable extends AbstractUndoableEdit
    {
        private String m_sField;
        private Object m_old;
        private Object m_new;

        SetValueUndoable(String sField, Object old, Object newValue)
        {
            m_sField = sField;
            m_old = old;
            m_new = newValue;
        }

        /**
         * Dispatches on the field name the setter recorded; any name other than JoinType or
         * Implicit is treated as Parentheses. Going through the public setters repeats their
         * equality check and fires their events.
         */
        private void apply(Object value)
        {
            if ("JoinType".equals(m_sField))
            {
                setJoinType((String) value);
            }
            else if ("Implicit".equals(m_sField))
            {
                setImplicit(((Boolean) value).booleanValue());
            }
            else
            {
                setParentheses(((Boolean) value).booleanValue());
            }
        }

        public void undo()
        {
            super.undo();
            apply(m_old);
        }

        public void redo()
        {
            super.redo();
            apply(m_new);
        }
    }
}
