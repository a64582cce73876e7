package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.Variable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Represents a boolean expression.
 * Initial defaults:
 *     IBooleanExpression.logicalOperator = ""
 *     IBooleanExpression.leftOperand = null;
 *     IBooleanExpression.operator = "="
 *     IBooleanExpression.rightOperand = null;
 *     IBooleanExpression.openParenthesisCount = 0;
 *     IBooleanExpression.closedParenthesisCount = 0;
 *
 * Saved to the OMR as a FeatureMap whose operands are referenced through the
 * substitution variables "[1]" (left operand) and "[2]" (right operand).
 */
public class BaseBooleanExpression extends AbstractPersistableObject implements IBooleanExpression
{
    //OMR Static Data Members
    protected static final String LEFT_VARIABLE_NAME = "LeftOperand";
    /**
     * The left marker "[1]" appears in the stored text and in the left Variable's marker.
     */
    protected static final String LEFT_SUBSTITUTE_VARIABLE = "[1]";
    protected static final String RIGHT_VARIABLE_NAME = "RightOperand";
    /**
     * The right marker "[2]" appears in the stored text and in the right Variable's marker.
     */
    protected static final String RIGHT_SUBSTITUTE_VARIABLE = "[2]";
    protected static final String OPEN_PARENTHESIS = "OpenParenthesis";
    protected static final String CLOSE_PARENTHESIS = "CloseParenthesis";
    protected static final String LOGICAL_OPERATOR = "LogicalOperator";


    //Logical AND or OR operator. 
    private String m_sLogicalOperator = "";

    //IBooleanExpression.m_leftOperand
    //Relationship: Single association
    private IExpression m_leftOperand;

    /**
     * The comparison operator placed between the operands. It defaults to "=".
     */
    private String m_sOperator = "=";

    //IBooleanExpression.m_rightOperand
    //Relationship: Single association
    private IExpression m_rightOperand;

    //Open parenthesis count
    private int m_iOpenParenthesisCount = 0;

    //Closed parenthesis count
    private int m_iClosedParenthesisCount = 0;

    //IDs of the substitution variables marking the left and/or right operand, in that order.
    protected List m_lSubstituteVariablesIDs = new ArrayList();

    //ID of the TextStore holding the operator and substitution markers
    private String m_sSourceCodeID;

    /**
     * Passed down to both operands whenever it changes or an operand is set.
     */
    private boolean m_bUseSQLSyntax = false;


    /**
     * Constructor
     */
    public BaseBooleanExpression(String sID, IModel model) 
    {
        super(sID, model);
    }
    
    /**
     * Get the default name
     * @return the name of the model   (Uses SQLExpression)
     */
    protected String getDefaultName()
    {
        return "SQLExpression";
    }
    
    /**
     * Handles notification events
     */
    public void notify(NotifyEvent ev)
    {
        IObject object = (IObject) ev.getSource();

        // Type 1 events from either operand are re-fired as operand changes, with the operand as
        // the argument. Type 1 events from any other source are dropped, and all other event types
        // go to the superclass.
        if (ev.getType() == 1) 
        {
            if(object == m_leftOperand)
            {
                fireModelChangedEvent("BooleanExpression:LeftOperandChanged", m_leftOperand);
            } 
            else if(object == m_rightOperand)
            {
                fireModelChangedEvent("BooleanExpression:RightOperandChanged", m_rightOperand);
            }
        }
        else
        {
            super.notify(ev);
        }
    }

    public void setLogicalOperator(String sLogicalOperator)
    {
        if(m_sLogicalOperator.equals(sLogicalOperator))
        {
            return;
        }
        
        if(isUndoSupported())
        {
            undoableEditHappened(new SetLogicalOperatorUndoable(m_sLogicalOperator, sLogicalOperator));
        }
        m_sLogicalOperator = sLogicalOperator;
        fireModelChangedEvent("BooleanExpression:LogicalOperatorChanged", null);     
    }

    public String getLogicalOperator()
    {
        return m_sLogicalOperator;
    }
    private class SetLogicalOperatorUndoable extends AbstractUndoableEdit
    {
        private String m_oldLogicalOperator;
        private String m_newLogicalOperator;

        public SetLogicalOperatorUndoable( String oldLogicalOperator, String newLogicalOperator) 
        {
            super();
            m_oldLogicalOperator = oldLogicalOperator;
            m_newLogicalOperator = newLogicalOperator;
        }

        public void undo()
        {
            super.undo();
            setLogicalOperator(m_oldLogicalOperator);
        }

        public void redo()
        {
            super.redo();
            setLogicalOperator(m_newLogicalOperator);
        }
    }
    
    public void setOpenParenthesisCount(int iCount)
    {
        if(m_iOpenParenthesisCount == iCount)
        {
            return;
        }
        
        if(isUndoSupported())
        {
            undoableEditHappened(new SetOpenParenthesisCountUndoable(m_iOpenParenthesisCount, iCount));
        }
        m_iOpenParenthesisCount = iCount;
        fireModelChangedEvent("BooleanExpression:OpenParenthesisChanged", null);    
    }

    public int getOpenParenthesisCount()
    {
        return m_iOpenParenthesisCount;
    }
    private class SetOpenParenthesisCountUndoable extends AbstractUndoableEdit
    {
        private int m_oldOpenParenthesisCount;
        private int m_newOpenParenthesisCount;

        public SetOpenParenthesisCountUndoable( int oldOpenParenthesisCount, int newOpenParenthesisCount) 
        {
            super();
            m_oldOpenParenthesisCount = oldOpenParenthesisCount;
            m_newOpenParenthesisCount = newOpenParenthesisCount;
        }

        public void undo()
        {
            super.undo();
            setOpenParenthesisCount(m_oldOpenParenthesisCount);
        }

        public void redo()
        {
            super.redo();
            setOpenParenthesisCount(m_newOpenParenthesisCount);
        }
    }
    
    /**
     * Two null operands, or operands that are equal by equals, cause no change, no undo edit and
     * no event.
     */
    public void setLeftOperand(IExpression operand)
    {      
        if(m_leftOperand == null && operand == null)
        {
            return;
        }
        if(m_leftOperand != null && m_leftOperand.equals(operand))
        {
            return;
        }
        setLeftOperandImpl(operand);
        //propagate the current SQL syntax mode to the new operand
        if(m_leftOperand!=null)
        {
            m_leftOperand.setUseSQLSyntax(isUseSQLSyntax());
        }
    }
    
    private void setLeftOperandImpl(IExpression operand)
    {
        if(isUndoSupported())
        {
            // The edit is recorded before the field changes, so it captures the operand being
            // replaced.
            undoableEditHappened(new SetLeftOperandUndoable(m_leftOperand, operand));
        }
                
        // The old operand is queued for deletion and stops notifying this object. The incoming
        // operand is taken off the deleted list, so undoing a replacement brings back the earlier
        // operand instead of deleting it on save.
        if(m_leftOperand != null)
        {
            addToDeletedObjects(m_leftOperand);
            m_leftOperand.removeNotifyListener(this);
        }
        if(operand != null)
        {
            removeFromDeletedObjects(operand);
        }
        
        m_leftOperand = operand;
        
        if(m_leftOperand != null)
        {
            m_leftOperand.addNotifyListener(this);
        }
        fireModelChangedEvent("BooleanExpression:LeftOperandChanged", null);    
    }

    public IExpression getLeftOperand()
    {
        return m_leftOperand;
    }
    
    private class SetLeftOperandUndoable extends AbstractUndoableEdit
    {
        private IExpression m_oldLeftOperand;
        private IExpression m_newLeftOperand;

        public SetLeftOperandUndoable( IExpression oldLeftOperand, IExpression newLeftOperand) 
        {
            super();
            m_oldLeftOperand = oldLeftOperand;
            m_newLeftOperand = newLeftOperand;
        }

        public void undo()
        {
            super.undo();
            // This calls the Impl method directly, which skips the equality shortcut and the SQL
            // syntax propagation in setLeftOperand.
            setLeftOperandImpl(m_oldLeftOperand);
        }

        public void redo()
        {
            super.redo();
            setLeftOperandImpl(m_newLeftOperand);
        }

        public void die()
        {
            super.die();
            // Drops the references to both operands once the edit can no longer be undone or
            // redone.
            m_newLeftOperand = null;
            m_oldLeftOperand = null;
        }
    }
    
    public boolean isUseSQLSyntax()
    {
        return m_bUseSQLSyntax;
    }
    
    public void setUseSQLSyntax( boolean 	useSQLSyntax )
    {
        if(m_bUseSQLSyntax==useSQLSyntax)
        {
            return;
        }

        // This change records no undo edit and fires no change event. The value is not written by
        // saveToOMR.
        m_bUseSQLSyntax = useSQLSyntax;

        IExpression left = getLeftOperand();
        if(left!=null)
        {
            left.setUseSQLSyntax(m_bUseSQLSyntax);
        }
        
        IExpression right = getRightOperand();
        if(right!=null)
        {
            right.setUseSQLSyntax(m_bUseSQLSyntax);
        }
    }
    
    
    public void setOperator(String sOperator)
    {
        if(m_sOperator.equals(sOperator))
        {
            return;
        }
        
        if(isUndoSupported())
        {
            undoableEditHappened(new SetOperatorUndoable(m_sOperator, sOperator));
        }
        m_sOperator = sOperator;
        fireModelChangedEvent("BooleanExpression:OperatorChanged", null);    
    }

    public String getOperator()
    {
        return m_sOperator;
    }
    private class SetOperatorUndoable extends AbstractUndoableEdit
    {
        private String m_oldOperator;
        private String m_newOperator;

        public SetOperatorUndoable( String oldOperator, String newOperator) 
        {
            super();
            m_oldOperator = oldOperator;
            m_newOperator = newOperator;
        }

        public void undo()
        {
            super.undo();
            setOperator(m_oldOperator);
        }

        public void redo()
        {
            super.redo();
            setOperator(m_newOperator);
        }
    }
    
    
    public void setRightOperand(IExpression operand)
    {
        if(m_rightOperand == null && operand == null)
        {
            return;
        }
        if(m_rightOperand != null && m_rightOperand.equals(operand))
        {
            return;
        }
        setRightOperandImpl(operand);
        //propagate the current SQL syntax mode to the new operand
        if(m_rightOperand!=null)
        {
            m_rightOperand.setUseSQLSyntax(isUseSQLSyntax());
        }
    }
    
    private void setRightOperandImpl(IExpression operand)
    {
        if(isUndoSupported())
        {
            undoableEditHappened(new SetRightOperandUndoable(m_rightOperand, operand));
        }
        
        if(m_rightOperand != null)
        {
            addToDeletedObjects(m_rightOperand);
            m_rightOperand.removeNotifyListener(this);
        }
        if(operand != null)
        {
            removeFromDeletedObjects(operand);
        }
        
        m_rightOperand = operand;
        
        if(m_rightOperand != null)
        {
            m_rightOperand.addNotifyListener(this);
        }
        fireModelChangedEvent("BooleanExpression:RightOperandChanged", null);
    }

    public IExpression getRightOperand()
    {
        return m_rightOperand;
    }
    
    private class SetRightOperandUndoable extends AbstractUndoableEdit
    {
        private IExpression m_oldRightOperand;
        private IExpression m_newRightOperand;

        public SetRightOperandUndoable( IExpression oldRightOperand, IExpression newRightOperand) 
        {
            super();
            m_oldRightOperand = oldRightOperand;
            m_newRightOperand = newRightOperand;
        }

        public void undo()
        {
            super.undo();
            // This calls the Impl method directly, which skips the equality shortcut and the SQL
            // syntax propagation in setRightOperand.
            setRightOperandImpl(m_oldRightOperand);
        }

        public void redo()
        {
            super.redo();
            setRightOperandImpl(m_newRightOperand);
        }

        public void die()
        {
            super.die();
            // Drops the references to both operands once the edit can no longer be undone or
            // redone.
            m_newRightOperand = null;
            m_oldRightOperand = null;
        }
    }
    
    public void setClosedParenthesisCount(int iCount)
    {
        if(m_iClosedParenthesisCount == iCount)
        {
            return;
        }

        if(isUndoSupported())
        {
            undoableEditHappened(new SetClosedParenthesisCountUndoable(m_iClosedParenthesisCount, iCount));
        }
        m_iClosedParenthesisCount = iCount;
        fireModelChangedEvent("BooleanExpression:ClosedParenthesisChanged", null);  
    }
    
    public int getClosedParenthesisCount()
    {
        return m_iClosedParenthesisCount;
    }
    private class SetClosedParenthesisCountUndoable extends AbstractUndoableEdit
    {
        private int m_oldClosedParenthesisCount;
        private int m_newClosedParenthesisCount;

        public SetClosedParenthesisCountUndoable( int oldClosedParenthesisCount, int newClosedParenthesisCount) 
        {
            super();
            m_oldClosedParenthesisCount = oldClosedParenthesisCount;
            m_newClosedParenthesisCount = newClosedParenthesisCount;
        }

        public void undo()
        {
            super.undo();
            setClosedParenthesisCount(m_oldClosedParenthesisCount);
        }

        public void redo()
        {
            super.redo();
            setClosedParenthesisCount(m_newClosedParenthesisCount);
        }
    }
    
    
    /**
     * Returns whether all child associated objects also are complete.
     * @return boolean  true if complete, false if not.
     */
    public boolean isComplete()
    {
        // Only the operands are checked. Any operator, including an empty one, counts as complete.
        if(m_leftOperand != null && !m_leftOperand.isComplete())
        {
            return false;
        }
        if(m_rightOperand != null && !m_rightOperand.isComplete())
        {
            return false;
        }
        //At least one operand is required.
        if(m_leftOperand == null && m_rightOperand == null)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns a list of human readable Strings describing why this is not complete
     * @return List  a list of strings
     */
    public List getReasonsIncomplete()
    {
        // These checks mirror isComplete and must change along with it.
        List reasons = super.getReasonsIncomplete();
        if(m_leftOperand != null && !m_leftOperand.isComplete())
        {
            reasons.add(RB.getStringResource("BaseBooleanExpression.ReasonsIncomplete.LeftOperand.txt"));
            reasons.addAll(m_leftOperand.getReasonsIncomplete());
        }
        if(m_rightOperand != null && !m_rightOperand.isComplete())
        {
            reasons.add(RB.getStringResource("BaseBooleanExpression.ReasonsIncomplete.RightOperand.txt"));
            reasons.addAll(m_rightOperand.getReasonsIncomplete());
        }
        //At least one operand is required.
        if(m_leftOperand == null && m_rightOperand == null)
        {
            reasons.add(RB.getStringResource("BaseBooleanExpression.ReasonsIncomplete.NoOperands.txt"));
        }
        return reasons;        
    }
    
    
    /**
     * Returns whether this or any descendant objects have been modified since last save.
     * @return boolean true if changed, false if not.
     */
    public boolean isChanged()
    {
        return super.isChanged()
            ||  (m_leftOperand != null && m_leftOperand.isChanged())
            ||  (m_rightOperand != null && m_rightOperand.isChanged());        
    }


    
    
    /**
     * Appends the generated code for this expression to the given code segment.
     * Pre-conditions:
     *     expression should be valid.
     * @param codeSegment  The existing code segment to be appended to.
     * @param passthru  passed on to the operands' code generation.
     * @return codeSegment
     * @throws CodegenException  If the expression is invalid.
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws ServerException
     */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment ,boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        //Logical Operator
        if(m_sLogicalOperator != null && m_sLogicalOperator.length() > 0)
        {
            codeSegment.addSourceCode(m_sLogicalOperator).addSourceCode(" ");
        }        
        //Open parentheses
        if(m_iOpenParenthesisCount > 0)
        {
            for(int i=0; i<m_iOpenParenthesisCount; i++)
            {
                codeSegment.addSourceCode("(");
            }
        }

        //Left Operand
        if(m_leftOperand != null)
        {
            m_leftOperand.getGeneratedCode(codeSegment,passthru).addSourceCode((m_leftOperand instanceof ICaseStatement ? "\n" : " "));
        }
        
        //Operator
        if(m_sOperator != null && m_sOperator.length() > 0)
        {
            // The separator after the operator depends on the right operand. A CASE statement
            // starts on a new line, and anything else follows a space. An empty operator writes
            // neither the operator nor its separator.
            codeSegment.addSourceCode(m_sOperator).addSourceCode((m_rightOperand instanceof ICaseStatement ? "\n" : " "));
        }
        
        //Right Operand
        if(m_rightOperand != null)
        {
            m_rightOperand.getGeneratedCode(codeSegment,passthru);
        }
                        
        //Closed Parentheses
        if(m_iClosedParenthesisCount > 0)
        {
            for(int i=0; i<m_iClosedParenthesisCount; i++)
            {
                codeSegment.addSourceCode(")");
            }
        }

        return codeSegment;
    }
    
    public String getText(IServer currentServer, boolean quotes) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // passthru defaults to false.
        return getText(currentServer,  quotes, false);
    }
    

    /**
     * Returns the text of this expression, terminated by a new line.
     * Pre-conditions:
     *     expression should be valid.
     * @param currentServer  the current server, passed on to the operands.
     * @param quotes  passed on to the operands.
     * @param passthru  passed on to the operands.
     * @return string  The text.
     * @throws CodegenException  If the expression is invalid.
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws ServerException
     */
    public String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Same layout as getGeneratedCode, but built as a string and ending with a newline, for
        // example "AND (a = b)\n".
        StringBuffer text = new StringBuffer();
        //Logical Operator
        if(m_sLogicalOperator != null && m_sLogicalOperator.length() > 0)
        {
            text.append(m_sLogicalOperator).append(" ");
        }        
        //Open parentheses
        if(m_iOpenParenthesisCount > 0)
        {
            for(int i=0; i<m_iOpenParenthesisCount; i++)
            {
                text.append("(");
            }
        }

        //Left Operand
        if(m_leftOperand != null)
        {
            text.append(m_leftOperand.getText(currentServer,quotes,passthru)).append(m_leftOperand instanceof ICaseStatement?"\n":" ");
        }
        
        //Operator
        if(m_sOperator != null && m_sOperator.length() > 0)
        {
            text.append(m_sOperator).append(m_rightOperand instanceof ICaseStatement?"\n":" ");
        }
        
        //Right Operand
        if(m_rightOperand != null)
        {
            text.append(m_rightOperand.getText(currentServer,quotes,passthru));
        }
                        
        //Closed Parentheses
        if(m_iClosedParenthesisCount > 0)
        {
            for(int i=0; i<m_iClosedParenthesisCount; i++)
            {
                text.append(")");
            }
        }
        
        text.append("\n");

        return text.toString();
    }

    
    /**
     * Returns whether or not referenced columns exist on this object (and it's children), and
     * whether or not they refer to the given column.  Typically, a column is referenced 
     * when an expression is generated.
     * @param IColumn column
     * @return boolean true if this object and it's children contain references, false otherwise.
     */
    public boolean containsColumn(IColumn column)
    {        
        if(m_leftOperand != null && m_leftOperand.containsColumn(column))
        {
            return true;
        }
        if(m_rightOperand != null && m_rightOperand.containsColumn(column))
        {
            return true;
        }
        return false;
    }
    

    
    /**
     * Returns whether or not a referenced table exists on this object (and it's children), and
     * whether or not it refers to the given table.
     * @param ITable table
     * @return boolean true if this object and it's children contain references, false otherwise.
     */
    public boolean containsTable(ITable table)
    {        
        if(m_leftOperand != null && m_leftOperand.containsTable(table))
        {
            return true;
        }
        if(m_rightOperand != null && m_rightOperand.containsTable(table))
        {
            return true;
        }
        return false;
    }
    
    
    /**
     * Replaces the column used in the operands, as one compound undoable edit.
     * @param oldColumn The old column to replace.
     * @param newColumn The new column to replace with.
     */
    public void replaceColumn(IColumn oldColumn, IColumn newColumn)
    {
        // Edits made by both operands undo as one step. The finally block closes the compound edit
        // even when an operand throws.
        startCompoundUndoable();
        try
        {
            if(m_leftOperand != null)
            {
                m_leftOperand.replaceColumn(oldColumn, newColumn);
            }
            if(m_rightOperand != null)
            {
                m_rightOperand.replaceColumn(oldColumn, newColumn);
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }
    
    
    /**
     * @param IColumn column
     * @return boolean true if this object and it's children contain column, false otherwise.
     */
    public boolean containsRememberedColumn(IColumn column)
    {
        // Unlike containsColumn, both operands are always asked, even once the left one matches.
        boolean bLeftContainsColumn = false;
        boolean bRightContainsColumn = false;

        if (m_leftOperand != null)
        {
            bLeftContainsColumn = m_leftOperand.containsRememberedColumn(column);
        }
        if (m_rightOperand != null)
        {
             bRightContainsColumn = m_rightOperand.containsRememberedColumn(column);
        }

        return bLeftContainsColumn || bRightContainsColumn;
    }

    /**
     * Get the role
     * @return String (Uses BooleanExpression)
     */
    public static String getRole()
    {
        return "BooleanExpression";
    }
    
    public boolean contentEquals(Object o)
    {
        IBooleanExpression expr = null;
        if(o instanceof IBooleanExpression)
        {
            expr = (IBooleanExpression) o;
        }
        else
        {
            return false;
        }
        
        // A null operator is replaced with "" on this object before the comparison. Only the
        // operator and the operands are compared, so the logical operator and the parenthesis
        // counts do not affect equality.
        if(m_sOperator == null)
        {
            m_sOperator = "";
        }
        
        boolean bLeftEquals = false;
        if(m_leftOperand == null)
        {
            IExpression left = expr.getLeftOperand();
            if(left != null)
            {
                return false;
            }
            bLeftEquals = true;
        }
        else
        {
            bLeftEquals = m_leftOperand.contentEquals(expr.getLeftOperand());
        }

        boolean bRightEquals = false;
        if(m_rightOperand == null)
        {
            IExpression right = expr.getRightOperand();
            if(right != null)
            {
                return false;
            }
            bRightEquals = true;
        }
        else
        {
            bRightEquals = m_rightOperand.contentEquals(expr.getRightOperand());
        }
        
        // If the other expression returns a null operator, it is unequal even when this operator
        // is "".
        if(bLeftEquals && bRightEquals && m_sOperator.equals(expr.getOperator()))
        {
            return true;
        }
        
        return false;
    }
    
    
    
    //OMR Stuff
    public String getOMRType()
    {
        //Is a FeatureMap
        return "FeatureMap";
    }

    
    /**
     * Saves to the OMR. 
     * Pre-condition: you have acquired one.
     * Post condition: The OMR is populated based on the attributes of this object.
     * @param OMRAdapter omr
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
       //No sense running through this if we haven't changed.
        if(!isChanged()) 
        {
            // isChanged includes both operands, so a change in either one still causes this object
            // to be saved.
            return;
        }

        super.saveToOMR(omr);

        FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(this);
        
        //Transform Role
        mdoFM.setTransformRole(getRole());

        saveLeftAndRightOperandsToOMR(omr, mdoFM);
        saveOperatorToOMR(omr,mdoFM);
        
        //Open Parentheses
        savePropertyToOMR(omr,"",OPEN_PARENTHESIS,OPEN_PARENTHESIS, OPEN_PARENTHESIS, new Integer(m_iOpenParenthesisCount).toString(), 12,1);

        //Closed Parentheses
        savePropertyToOMR(omr,"",CLOSE_PARENTHESIS,CLOSE_PARENTHESIS, CLOSE_PARENTHESIS, new Integer(m_iClosedParenthesisCount).toString(), 12,1);

        //Logical Operator
        savePropertyToOMR(omr,"",LOGICAL_OPERATOR,LOGICAL_OPERATOR, LOGICAL_OPERATOR, m_sLogicalOperator, 12,1);

        // This line is reached only if every write above succeeded. If one throws, the object
        // stays changed and the next save writes it again.
        setChanged(false);
    }

    /**
     * Saves the operands and the substitution variables that reference them.
     * @param omr
     * @param mdoFM
     * @throws MdException
     * @throws RemoteException
     */
    protected void saveLeftAndRightOperandsToOMR(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException
    {        
        Root mdoLeftOperand = null;
        Root mdoRightOperand = null;

        //First gather data for subvars
        if(m_leftOperand != null)
        {
            // Each operand is saved before it is acquired, so its metadata object exists before a
            // Variable is associated with it.
            m_leftOperand.saveToOMR(omr);
            mdoLeftOperand = omr.acquireOMRObject(m_leftOperand);
        }
        if(m_rightOperand != null)
        {
            m_rightOperand.saveToOMR(omr);
            mdoRightOperand = omr.acquireOMRObject(m_rightOperand);
        }

        // The field is swapped for a fresh list before it is refilled. Afterwards it holds exactly
        // the IDs written in this save, left before right, and the old list keeps only the IDs
        // left over to delete.
        List lOldSubstituteVariablesIDs = this.m_lSubstituteVariablesIDs;
        this.m_lSubstituteVariablesIDs = new ArrayList(2);

        List lSubVars = mdoFM.getSubstitutionVariables(false);
        // The list is rebuilt from scratch, so only the variables added below remain in it.
        lSubVars.clear();

        Variable mdoLeftVar;
        String sVariableID;
        if(mdoLeftOperand != null)
        {
            // Old variable IDs are reused in order: the left operand takes the first one, and the
            // right operand takes the next. If only a right operand exists it takes the first old
            // ID. For example, old IDs [A, B] with only a right operand present means A is reused
            // and B is deleted below.
            sVariableID =  (lOldSubstituteVariablesIDs.isEmpty() ? createIDForNewObject() : (String)lOldSubstituteVariablesIDs.remove(0));
            this.m_lSubstituteVariablesIDs.add(sVariableID);
            mdoLeftVar = (Variable)omr.acquireOMRObject(sVariableID, "Variable");
            mdoLeftVar.setName(LEFT_VARIABLE_NAME);
            mdoLeftVar.setMarker(LEFT_SUBSTITUTE_VARIABLE);
            mdoLeftVar.setAssociatedObject(mdoLeftOperand);
            mdoLeftVar.setValueType(m_leftOperand.getExpressionType());
            lSubVars.add(mdoLeftVar);
        }

        Variable mdoRightVar;
        if(mdoRightOperand != null)
        {
            sVariableID =  (lOldSubstituteVariablesIDs.isEmpty() ? createIDForNewObject() : (String)lOldSubstituteVariablesIDs.remove(0));
            this.m_lSubstituteVariablesIDs.add(sVariableID);
            mdoRightVar = (Variable)omr.acquireOMRObject(sVariableID, "Variable");
            mdoRightVar.setName(RIGHT_VARIABLE_NAME);
            mdoRightVar.setMarker(RIGHT_SUBSTITUTE_VARIABLE);
            mdoRightVar.setAssociatedObject(mdoRightOperand);
            mdoRightVar.setValueType(m_rightOperand.getExpressionType());
            lSubVars.add(mdoRightVar);
        }
        
        //var cleanup
        while (!lOldSubstituteVariablesIDs.isEmpty())
        {
          // IDs not reused above belong to operands that are gone, so their Variables are deleted.
          omr.deleteOMRObject((String)lOldSubstituteVariablesIDs.remove(0),"Variable");
        }
    }

    /**
     * Saves the operator and substitution markers to a TextStore.
     * @param omr
     * @param mdoFM
     * @throws MdException
     * @throws RemoteException
     */
    protected void  saveOperatorToOMR(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException
    {
      // The TextStore ID is created once and then reused on later saves. After a load it holds the
      // FQID read there.
      if ((this.m_sSourceCodeID == null) || (this.m_sSourceCodeID.length() == 0))
      {
        this.m_sSourceCodeID = createIDForNewObject();
      }
      TextStore mdoTS = (TextStore)omr.acquireOMRObject(this.m_sSourceCodeID, "TextStore");
      mdoTS.setName(getName());
      mdoTS.setTextRole(getName());
      //Save operator and substitution markers to OMR
      mdoTS.setStoredText(createTextStoredString());
      mdoFM.setSourceCode(mdoTS);
      

    }
    /**
     * Set text stored using substitution var markers.
     * @return the operator surrounded by the markers of the present operands
     */
    protected String createTextStoredString()
    {
      StringBuffer source = new StringBuffer();
      if(m_leftOperand != null)
      {
        // The markers are written only for operands that are present, which tells the loader where
        // the operator begins and ends. An operator whose text contains "[1]" or "[2]" would not
        // read back as it was written.
        source.append(LEFT_SUBSTITUTE_VARIABLE);
      }     
      source.append(m_sOperator);
     
      if(m_rightOperand != null)
      {
        source.append(RIGHT_SUBSTITUTE_VARIABLE);
      }
      return source.toString();
    }
    /**
     * Loads from the OMR. 
     * Pre-condition: you have acquired one.
     * Post condition: The properties, sub parts, subobjects, and so on are created, populated, etc. 
     * @param OMRAdapter omr
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(this);

        // The operator comes from the TextStore markers and the operands come from the
        // substitution variables. The two are read independently.
        loadOperatorFromOMR(omr,mdoFM);
        
        loadLeftAndRightOperandsFromOMR(omr, mdoFM);
              
        String sOpenParen = loadPropertyFromOMR(omr, "", OPEN_PARENTHESIS, new Integer(0).toString(), 33);
        // A missing property falls back to "0". A stored value that is not an integer makes new
        // Integer throw NumberFormatException.
        setOpenParenthesisCount(new Integer(sOpenParen).intValue());
        
        String sCloseParen = loadPropertyFromOMR(omr, "", CLOSE_PARENTHESIS, new Integer(0).toString(), 33);
        setClosedParenthesisCount(new Integer(sCloseParen).intValue());

        String sLogicalOp = loadPropertyFromOMR(omr, "", LOGICAL_OPERATOR, "", 33);
        setLogicalOperator(sLogicalOp);

        // The setters above report each loaded value as a change, so the loaded state is marked
        // unchanged last.
        setChanged(false);
    }

    /**
     * Load operator from TextStore
     * @param omr
     * @param mdoFM
     * @throws MdException
     * @throws RemoteException
     */
    protected void loadOperatorFromOMR(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException
    {
        //Operator
        TextStore mdoTS = (TextStore)mdoFM.getSourceCode();
        // Without a TextStore the operator and m_sSourceCodeID stay unchanged, so the next save
        // creates a new TextStore.
        if (mdoTS == null) return;
        this.m_sSourceCodeID = mdoTS.getFQID();
        String text = mdoTS.getStoredText().trim();

        // Blank stored text leaves the current operator in place, which for a new object is "=".
        if(text.length() < 1) return;
        
        int beginIndex = -1;
        int leftBeginIndex = text.indexOf(LEFT_SUBSTITUTE_VARIABLE);

        // The stored text has the form left marker, operator, right marker, and the operator is
        // whatever lies between them. For "[1]<>[2]" the start is 0 + 3 = 3 and the end is 5,
        // giving "<>". Without a left marker the operator starts at 0, and without a right marker
        // it runs to the end, so "[1]IS NULL" gives "IS NULL".
        beginIndex = (leftBeginIndex != (-1)) ? (leftBeginIndex + LEFT_SUBSTITUTE_VARIABLE.length()) : 0;
       
        int endIndex = -1;
        int rightBeginIndex = text.indexOf(RIGHT_SUBSTITUTE_VARIABLE);
        endIndex = (rightBeginIndex != (-1)) ? rightBeginIndex : text.length();
        setOperator(text.substring(beginIndex, endIndex));
    }

    /**
     * Load left and right operands from OMR
     * @param omr
     * @param mdoFM
     * @throws MdException
     * @throws RemoteException
     */
    protected void loadLeftAndRightOperandsFromOMR(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException
    {
        this.m_lSubstituteVariablesIDs.clear();
        List lVariables = mdoFM.getSubstitutionVariables();
        Root mdoLeftOperand = null;
        Root mdoRightOperand = null;
        for (int i = 0; i < lVariables.size(); i++)
        {
          Variable mdoVariable = (Variable)lVariables.get(i);
          // Every variable ID is recorded, including those with an unknown marker, so that the
          // next save can reuse or delete them.
          this.m_lSubstituteVariablesIDs.add(mdoVariable.getFQID());
          String marker = mdoVariable.getMarker();
          // These literals match LEFT_SUBSTITUTE_VARIABLE and RIGHT_SUBSTITUTE_VARIABLE and must
          // stay in step with them. If a marker repeats, the later variable wins.
          if (marker.equalsIgnoreCase("[1]"))
          {
            mdoLeftOperand = (Root)mdoVariable.getAssociatedObject();
          }
          else if (marker.equalsIgnoreCase("[2]"))
          {
            mdoRightOperand = (Root)mdoVariable.getAssociatedObject();
          }
        }

        if (mdoLeftOperand != null)
        {
          IExpression operand = (IExpression)omr.acquireObject(mdoLeftOperand);
          // Going through the public setter also passes the current SQL syntax mode on to the
          // loaded operand.
          setLeftOperand(operand);
        }
        if (mdoRightOperand != null)
        {
          IExpression operand = (IExpression)omr.acquireObject(mdoRightOperand);
          setRightOperand(operand);
        }    
    }

    /**
     * Deletes the object and its operands from the OMR. 
     * @param OMRAdapter omr
     */
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        //Called when we are deleting this object and thus its references.
        if(isNew()) return;
        // Objects that were never saved have nothing in the OMR to delete. Otherwise the operands
        // are removed before this object.
        if(m_leftOperand != null)
        {
            m_leftOperand.deleteFromOMR(omr);
        }
        if(m_rightOperand != null)
        {
            m_rightOperand.deleteFromOMR(omr);
        }

        super.deleteFromOMR(omr);
    }
    
    /**
     * Forwards updateIDs to child objects.
     * @param Map A map Of Old FQIDs to New FQIDs.
     */
    public void updateIDs(Map mapIDs)
    {
        // This object's own ID is updated first, then the operands'.
        super.updateIDs(mapIDs); //Update the FQID
        if(m_leftOperand != null)
        {
            m_leftOperand.updateIDs(mapIDs);
        }
        if(m_rightOperand != null)
        {
            m_rightOperand.updateIDs(mapIDs);
        }
    }
    
    /**
     * Gets the loadFromOMR template to use for this object.
     * Steps:
     *   Get the basic template from super
     *   Add any relevant associated roles
     * @return Map  The template for the object
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();

        // This assumes the superclass map already holds a list under "FeatureMap".
        // SubstitutionVariables and SourceCode are what the load methods read.
        List lAssociations = (List)map.get(getOMRType());
        lAssociations.add("FeatureSources");
        lAssociations.add("FeatureTargets");
        lAssociations.add("SubstitutionVariables");
        lAssociations.add("SourceCode");

        return map;
    }

    /**
     * Gets the check out template to use for this object.
     * @return Map  always null
     */
    public Map getOMRCheckOutTemplateMap() 
    {
        //No template for this object.
        return null;
    }

    
    /**
     * Gets the copy template to use for this object.
     * @return Map  always null
     */
    public Map getOMRCopyTemplateMap() 
    {
        //No template for this object.
        return null;
    }

    /**
     * Gets the export template to use for this object.
     * @return Map  always null
     */
    public Map getOMRExportTemplateMap() 
    {
        //No template for this object.
        return null;
    }
}
