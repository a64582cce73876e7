package com.ralnoro.wadmin.transforms.sql.delete.visuals;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformModel;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformPlugin;
import com.ralnoro.wadmin.transforms.sql.editor.ColumnSelectorDialog;
import com.ralnoro.wadmin.visuals.common.ExpressionBuilderTab;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import javax.swing.undo.UndoManager;

public class SQLDeleteHelper {

	protected static String WHERE = "where"; //$NON-NLS-1$
	protected static String HAVING = "having"; //$NON-NLS-1$
	
	private static WAdminResource bundle = WAdminResource.getBundle(SQLDeleteTransformPlugin.class);
	
	
	/**
	 * Display the Expression Builder dialog box. Passes the source and target tables of the
	 * transform on to the ExpressionBuilder.
	 */
	public static String showExpressionBuilder(String initialText, SQLDeleteTransformModel transform) {
		// Source tables first, then target tables. For example, 2 sources and 1 target fill
		// indices 0–1 with sources and index 2 with the target.
		ITable[] aExpressionTables = new ITable[transform.getSourceTables().length + transform.getTargetTables().length];
		
		for (int i = 0; i < transform.getSourceTables().length; i++) {
			aExpressionTables[i] = transform.getSourceTables()[i];
		}
		// Add the Target Tables if it is set.
		for (int i = transform.getSourceTables().length; i < aExpressionTables.length; i++) {
			aExpressionTables[i] = transform.getTargetTables()[i - transform.getSourceTables().length];
		}
		
		// Stays null when the dialog is cancelled, so callers can tell cancel apart from an empty
		// expression.
		String retval = null;

		// Create the Expression Builder Tab
		ExpressionBuilderTab expressionBuilderTab = new ExpressionBuilderTab(null, aExpressionTables, true);
		expressionBuilderTab.setClause(WHERE);

		// Create the Expression Builder Dialog
		WAStandardDialog vg = new WAStandardDialog(Workspace.getWorkspace(), bundle.getString("ExpressionBuilder.Title.txt"), true);//$NON-NLS-1$
		vg.setMainPanel(expressionBuilderTab);
		vg.setResizable(true);
		if (initialText != null) {
			expressionBuilderTab.setExpression(initialText);
		}
		
		vg.show();
		if (vg.getReturnValue() == 1)
			retval = expressionBuilderTab.getExpression();

		return retval;
	}
	
    /**
     * Returns only the first selected column name. Returns null when the dialog is cancelled or
     * nothing is selected.
     */
    public static String showChooseColumnsDialog(TablesPaletteTreeModel viewModel, boolean bUseLongNames) {

        ColumnSelectorDialog csDialog = new ColumnSelectorDialog(viewModel);
        csDialog.setUseLongName(bUseLongNames);
        csDialog.setResizable(true);
        csDialog.show();
        if (csDialog.getReturnValue() == 1) {
            String[] names = csDialog.getSelectedTableColumnNames();
            if (names == null || names.length == 0)
                return null;
            return names[0];
        }
        
        return null;
    }
    
    /**
     * Display the Case Statement Dialog and maintain undo/redo stack for the model
     * 
     * @param caseStatement the case statement to edit
     * @param mgrUndo the undo manager used while the dialog is shown
     * @param transform the delete transform
     * @return true if the dialog was closed with OK
     */
    public static boolean showCaseDialog(ICaseStatement caseStatement, UndoManager mgrUndo, SQLDeleteTransformModel transform) {
        SQLDeleteCaseStatementPanel casePanel = new SQLDeleteCaseStatementPanel(caseStatement, transform);
        WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(), bundle.getString("CaseStatementPanel.Title.txt"), true);//$NON-NLS-1$
        dlg.setMainPanel(casePanel);
        dlg.setResizable(true);
        if (caseStatement == null) {
            dlg.setEditable(false);
        }
        else {
            dlg.setEditable(caseStatement.getModel().isEditable());
        }
        
        IModel mdl = (caseStatement == null) ? null : caseStatement.getModel();
        
        // The model's undo manager is swapped for mgrUndo while the dialog is open, so dialog
        // edits land on mgrUndo. The finally block restores the old manager even if show throws.
        UndoManager mgrOld = (mdl == null) ? null : mdl.getUndoManager();
        dlg.setUndoManager(mgrUndo);
        if (mdl != null)
            mdl.setUndoManager(mgrUndo);
        try {
            dlg.show();
        }
        finally {
            // restore old manager on the model
            if (mdl != null)
                mdl.setUndoManager(mgrOld);
        }

        // Read after the model's manager is restored. 1 means OK.
        return dlg.getReturnValue() == 1;
    }


}
