/*
 * Provides the case-statement editing panel for SQL delete transforms, tying the shared
 * case-statement panel to one delete transform model. The transform supplies the tables offered in
 * the expression builder and column selector. Its quoting and pass-through flags decide how
 * operand text is rendered for display. New text operands are built inside a compound undoable on
 * the case statement's model, so each operand and its text expression undo as one step.
 */
package com.ralnoro.wadmin.transforms.sql.delete.visuals;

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
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformModel;
import com.ralnoro.wadmin.transforms.sql.editor.ColumnSelectorDialog;
import com.ralnoro.wadmin.transforms.sql.impl.SQLCaseStatementPanel;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JOptionPane;

public class SQLDeleteCaseStatementPanel extends SQLCaseStatementPanel {

	/**
	 * Supplies tables and rendering flags to every dialog and text conversion in this panel, and
	 * is set once in the constructor.
	 */
	private SQLDeleteTransformModel transform;
	
	public SQLDeleteCaseStatementPanel(ICaseStatement caseStatement, SQLDeleteTransformModel transform) {
		// Null is passed as the base class's second argument, and the delete transform is held in
		// this class's own field.
		super(caseStatement, null);
        this.transform = transform;
	}

	protected String showExpressionBuilder(IClause clause, String text) {
		// The builder is opened on the where clause whatever the clause argument is, with source
		// tables first and target tables after. A cancelled dialog returns null.
		return SQLDeleteHelper.showExpressionBuilder(text, transform);

	}
	
    /**
     * Pull text from the specified Expression in the model and return it.
     */
    protected String getTextFromOperand(IExpression operand) {
        // Non-text operands, and any failure while rendering, give the empty string, and each kind
        // of failure is reported through its own message path.
        String sExpression = "";
        if (operand instanceof ITextOperand) {
            ITextExpression exp = ((ITextOperand)operand).getTextExpression();
            // SQL syntax is switched on for the expression object itself before its text is read.
            exp.setUseSQLSyntax(true);
            try {
            	// No server is passed, and quoting and pass-through follow the transform's current
            	// settings.
            	sExpression = exp.getText(null, transform.isQuotingNeeded(), transform.isPassThru());
            } catch (RemoteException e1) {
                Workspace.handleRemoteException(e1);
            } catch(CodegenException e1) {
    		    MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);            	
            } catch (MdException e1) {
                MessageUtil.displayMetadataExceptionMessage(e1, "Accessing");
            } catch (BadServerDefinitionException e1) {
    		    MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            } catch (BadLibraryDefinitionException e1) {
    		    MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            } catch (ServerException e1) {
    		    MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
        return sExpression;
    }

    protected ITextOperand createTextOperand(String text) {
        ITextOperand textOperand = null;
        // The matching endCompoundUndoable sits in the finally block, so the grouping is closed
        // even if creating the objects throws.
        m_caseStatement.getModel().startCompoundUndoable();
        try {
        	
            // The operand's ID derives from the case statement's ID, and the expression's ID
            // derives from the operand's.
            textOperand = m_caseStatement.getModel().getObjectFactory().createNewTextOperand(m_caseStatement.getID());
            ITextExpression operandExpression = m_caseStatement.getModel().getObjectFactory().createNewTextExpression(textOperand.getID());
            operandExpression.setUseSQLSyntax(true);
            
            // Create an Array of IColumns to associate with the Expression
            ArrayList alCols = new ArrayList();
            // An empty column array is passed, so this text is associated with no columns, unlike
            // in createTextOperandContainColumns.
            operandExpression.setText(text, (IColumn[])alCols.toArray(new IColumn[0]));
            textOperand.setTextExpression(operandExpression);
        } finally {
            m_caseStatement.getModel().endCompoundUndoable();
        }
        
        return textOperand;
    }
    
    /**
     * Create a TextOperand based on the specified text.
     * All columns of the source tables and of the first target table are associated with the Expression. 
     */
    protected ITextOperand createTextOperandContainColumns(String text) {
    	
        ITextOperand textOperand = null;
        m_caseStatement.getModel().startCompoundUndoable();
        try {
            textOperand = m_caseStatement.getModel().getObjectFactory().createNewTextOperand(m_caseStatement.getID());
            ITextExpression operandExpression = m_caseStatement.getModel().getObjectFactory().createNewTextExpression(textOperand.getID());
            operandExpression.setUseSQLSyntax(true);
            
            // Create an Array of IColumns to associate with the Expression
            ITable[] aSourceTables = transform.getSourceTables();
            ArrayList alCols = new ArrayList();
            for (int i = 0; i < aSourceTables.length; i++) {
				alCols.addAll(Arrays.asList(aSourceTables[i].getColumns()));
			}
            // Add columns from Target Table if it is set.
            if (transform.getTargetTables().length > 0) {
            	// Only the first target table is used, and a null entry there adds nothing.
            	ITable target = transform.getTargetTables()[0];
            	if (target != null)
            		alCols.addAll(Arrays.asList(target.getColumns()));
            }
           	operandExpression.setText(text, (IColumn[])alCols.toArray(new IColumn[0]));
            textOperand.setTextExpression(operandExpression);
        } finally {
            m_caseStatement.getModel().endCompoundUndoable();
        }
        
        return textOperand;
    }
    
	/**
	 * Display the common ColumnSelectorDialog.
	 */
	protected void onSelectColumn() {
		// Only the target tables are offered, because an empty array is passed for the source
		// side.
		TablesPaletteTreeModel mdlTableView = new TablesPaletteTreeModel(new ITable[0], transform.getTargetTables());
		ColumnSelectorDialog csDialog = new ColumnSelectorDialog(mdlTableView);
		csDialog.setResizable(true);
		csDialog.show();
		// A return value of 1 means the dialog was confirmed. Any other value leaves the operand
		// unchanged.
		if (csDialog.getReturnValue() == 1) {
			String name = csDialog.getSelectedTableColumnName();
			// Set the selected column name to the expression operand
			setOperand(name);
		}		
	}
 

}
