/*
 * Specializes the case-statement editing panel for an update-style transform held as an
 * ISQLSetContainer, so that expression building, operand text and column choice all draw on that
 * container. The constructor hands null to the superclass in place of a transform and keeps the
 * container itself for the overrides below. New operands are built inside a compound undoable edit
 * on the case statement's model, so the operand and its text expression undo as one step. Text is
 * generated with SQL syntax switched on, and generation failures are shown to the user rather than
 * thrown.
 */
package com.ralnoro.wadmin.transforms.sql.update.visuals;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.editor.ColumnSelectorDialog;
import com.ralnoro.wadmin.transforms.sql.impl.SQLCaseStatementPanel;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JOptionPane;

public class SQLUpdateCaseStatementPanel  extends SQLCaseStatementPanel
{
	/**
	 * Supplies the tables and the quoting and pass-through flags; when it is a merge transform
	 * model, text generation always runs in pass-through mode.
	 */
	private ISQLSetContainer transform;
	
	public SQLUpdateCaseStatementPanel(ICaseStatement caseStatement, 
    ISQLSetContainer transform) 
	{
	    super(caseStatement, null);
	    this.transform = transform;
	}

	/**
	 * The clause is ignored: the builder lists the container's source tables followed by its
	 * target tables, and the result is null when the builder dialog is not accepted.
	 */
	protected String showExpressionBuilder(IClause clause, String text) 
	{
		return SQLUpdateHelper.showExpressionBuilder(text, this.transform);
	}
	
    protected String getTextFromOperand(IExpression operand)
    {
        // Stays empty for operands that are not text operands, and also when generation fails,
        // because every caught exception is reported and swallowed.
        String sExpression = "";
        if (operand instanceof ITextOperand)
        {    	
            ITextExpression exp = ((ITextOperand)operand).getTextExpression();
            
            // The flag is set on the operand's own expression object, so it stays on after this
            // method returns.
            exp.setUseSQLSyntax(true);
            // Quoting always follows the container; pass-through is forced to true for a merge
            // transform and otherwise taken from the container.
            try
            {
				// SQL Merge	            
                if (this.transform instanceof SQLMergeTransformModel)
                    sExpression = exp.getText(null,transform.isQuotingNeeded(), 
                           true);
                else
                	// SQL Transform
                    sExpression = exp.getText(null, transform.isQuotingNeeded(),
                             transform.isPassThru());
            }
            	
            catch (RemoteException e)
            {
                Workspace.handleRemoteException(e);
            }
            catch (CodegenException e)
            {
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            }
            catch (MdException e)
            {
                MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
            }
            catch (BadServerDefinitionException e)
            {
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            }
            catch (BadLibraryDefinitionException e)
            {
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            }
            catch (ServerException e)
            {
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
        return sExpression;
    }
    
	/**
	 * Builds a text operand owned by the case statement whose expression is given no columns, so
	 * the text is stored without any column bindings.
	 */
	protected ITextOperand createTextOperand(String text)
	{
	    ITextOperand textOperand = null;
	
	    // The start and end calls must pair; the finally block closes the compound edit even when
	    // creation throws, so the model's undo grouping is not left open.
	    m_caseStatement.getModel().startCompoundUndoable();
	    try
	    {
	        textOperand = m_caseStatement.getModel().getObjectFactory().createNewTextOperand(
	            m_caseStatement.getID());
	        ITextExpression operandExpression = m_caseStatement.getModel().getObjectFactory()
	            .createNewTextExpression(textOperand.getID());
	
	        operandExpression.setUseSQLSyntax(true);
	
	        // Always empty here, so the expression receives a zero-length column array.
	        ArrayList alCols = new ArrayList();
	
	        operandExpression.setText(text, (IObject[])(IColumn[])alCols.toArray(
	                new IColumn[0]));
	        textOperand.setTextExpression(operandExpression);
	    }
	    finally
	    {
	        m_caseStatement.getModel().endCompoundUndoable();
	    }
	    return textOperand;    
	}
	
    /**
     * Same steps as createTextOperand, but the expression is given candidate columns so names in
     * the text can be tied to real columns.
     */
    protected ITextOperand createTextOperandContainColumns(String text)
    {
        ITextOperand textOperand = null;

        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
            textOperand = m_caseStatement.getModel().getObjectFactory().createNewTextOperand(
                m_caseStatement.getID());
            ITextExpression operandExpression = m_caseStatement.getModel().getObjectFactory()
                .createNewTextExpression(textOperand.getID());

            operandExpression.setUseSQLSyntax(true);

            // Columns of every source table come first, then those of the first target table. For
            // example, sources with 3 and 4 columns and a target with 5 give a 12-element array.
            ITable[] aSourceTables = transform.getSourceTables();
            ArrayList alCols = new ArrayList();
            for (int i = 0; i < aSourceTables.length; i++)
            {
                alCols.addAll(Arrays.asList(aSourceTables[i].getColumns()));
            }
            // Only the first target table is used; an empty target array or a null first entry
            // adds nothing.
            if (transform.getTargetTables().length > 0)
            {
	            ITable target = transform.getTargetTables()[0];
	            if (target != null)
	            {
	            	alCols.addAll(Arrays.asList(target.getColumns()));
	            }
            }
            operandExpression.setText(text, (IObject[])(IColumn[])alCols.toArray(
                    new IColumn[0]));
            textOperand.setTextExpression(operandExpression);
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }
        return textOperand;    
    }
	

	/**
	 * event handler
	 */
protected void onSelectColumn() 
{
    // No source tables are passed, so the dialog offers only the container's target tables.
    TablesPaletteTreeModel mdlTableView = new TablesPaletteTreeModel(new ITable[]{}, transform.getTargetTables());
    ColumnSelectorDialog csDialog = new ColumnSelectorDialog(mdlTableView);    
    csDialog.setResizable(true);
    csDialog.show();

    // 1 = OK
    if (csDialog.getReturnValue() == 1) {
		// A return value of 1 means the user accepted; on any other value the current operand is
		// left unchanged.
		String name = csDialog.getSelectedTableColumnName();
		setOperand(name);
	}   	
	
}

}
