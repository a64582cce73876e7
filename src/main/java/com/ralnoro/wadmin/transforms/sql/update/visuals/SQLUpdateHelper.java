/*
 * Static helpers that open modal dialogs for the update transform editors and turn the user's
 * choice into a value: a column name, an array of column names, an accepted flag for the case
 * dialog, or an expression string. Each helper reads the dialog's return value right after show();
 * only 1 counts as accepted, and any other value gives null or false. The transform-based
 * expression builder flattens source and target tables into one array and delegates to the
 * table-based overload.
 */
package com.ralnoro.wadmin.transforms.sql.update.visuals;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.wadmin.transforms.sql.editor.ColumnSelectorDialog;
import com.ralnoro.wadmin.transforms.sql.update.SQLUpdateTransformPlugin;
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.visuals.common.ExpressionBuilderTab;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import javax.swing.undo.UndoManager;

/**
 * Helper class for common functions
 * 
 */
public class SQLUpdateHelper
{
	/**
	 * Clause name given to the expression builder tab so it edits a where-style clause.
	 */
	protected static String WHERE = "where";
	protected static String HAVING = "having";
	private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformPlugin.class);	
	
	/**
	 * Display the column selection dialog
	 * 
	 * @param viewModel the tables to get the columns from
	 * @param bUseLongNames whether long column names are shown
	 * @return String containing the chosen column name
	 */
	public static String showChooseColumnDialog(TablesPaletteTreeModel viewModel, boolean bUseLongNames)
	{
		ColumnSelectorDialog csDialog = new ColumnSelectorDialog(viewModel);
		csDialog.setUseLongName(bUseLongNames);
		csDialog.setResizable(true);
		csDialog.show();
		// Only the first selected name is returned; cancelling, a null selection or an empty
		// selection all give null.
		if (csDialog.getReturnValue() == 1) {
			String names[] = csDialog.getSelectedTableColumnNames();
			if (names != null && names.length != 0) {
				return names[0];
			}
		}
		return null;
	}

  /**
   * Multi-select variant: returns the whole selection, or null on cancel or an empty selection, so
   * callers never receive a zero-length array.
   */
  public static String[] showChooseColumnsDialog(TablesPaletteTreeModel viewModel, boolean bUseLongNames)
  {
    ColumnSelectorDialog csDialog = new ColumnSelectorDialog(viewModel);
    csDialog.allowMultipleSelection();  	
    csDialog.setUseLongName(bUseLongNames);
    csDialog.setResizable(true);
    csDialog.show();
    if (csDialog.getReturnValue() == 1) {
      String names[] = csDialog.getSelectedTableColumnNames();
      if (names != null && names.length != 0) {
        return names;
      }
    }
    return null;
  }
    
	/**
	 * Returns true only when the dialog returns 1. A null case statement gives a read-only dialog;
	 * otherwise editability follows the statement's model.
	 */
	public static boolean showCaseDialog(ICaseStatement caseStatement, UndoManager mgrUndo, ISQLSetContainer transform) 
	{
		SQLUpdateCaseStatementPanel casePanel = new SQLUpdateCaseStatementPanel(caseStatement, transform);
		WAStandardDialog dlg = new WAStandardDialog(
				Workspace.getWorkspace(),
				bundle.getString("CaseStatementPanel.Title.txt"), true); //$NON-NLS-1$

		dlg.setMainPanel(casePanel);

		dlg.setResizable(true);
		if (caseStatement == null)
		{
			dlg.setEditable(false);
		}
		else
		{
			dlg.setEditable(caseStatement.getModel().isEditable());
		}
		// During the dialog the model records edits in the caller's undo manager; its own manager
		// is saved here and put back in the finally block, even if show() throws.
		IModel mdl = (caseStatement == null) ? null : caseStatement.getModel();
		UndoManager mgrOld = (mdl == null) ? null : mdl.getUndoManager();

		dlg.setUndoManager(mgrUndo);
		if (mdl != null)
			mdl.setUndoManager(mgrUndo);
		try
		{
			dlg.show();
		}
		finally
		{
			if (mdl != null)
				mdl.setUndoManager(mgrOld);
		}

		return (dlg.getReturnValue() == 1);
    
	}	
	
	/**
	 * Sources fill the first slots and targets the rest. With 2 sources and 1 target the array has
	 * length 3, and slot 2 gets getTargetTables()[2 - 2].
	 */
	public static String showExpressionBuilder(String initialText, IDataTransform transform) 
	{
		ITable aSourceTables[] =  new ITable[transform.getSourceTables().length + transform.getTargetTables().length];
		
		for (int i = 0; i < transform.getSourceTables().length ; i++)	
		{
			aSourceTables[i] = transform.getSourceTables()[i];
		}
		for (int i = transform.getSourceTables().length; i < aSourceTables.length; i++)	
		{
			aSourceTables[i] = transform.getTargetTables()[i - transform.getSourceTables().length];
		}
		
		return showExpressionBuilder(initialText, aSourceTables);
		
	}
	
	
	public static String showExpressionBuilder(String initialText, ITable[] tables) 
	{
		ExpressionBuilderTab expressionBuilderTab = 
			new ExpressionBuilderTab(	
					null/*context*/,
					tables,
					true/*show case expressions and subqueries*/);

		expressionBuilderTab.setClause(WHERE);
		
		WAStandardDialog dialog =
			new WAStandardDialog(
					com.ralnoro.workspace.Workspace.getWorkspace(),
					bundle.getString("ExpressionBuilder.Title.txt"), //$NON-NLS-1$
					true);

		dialog.setMainPanel(expressionBuilderTab);

		dialog.setResizable(true);

		// With null initial text the builder keeps whatever expression it starts with.
		if (initialText != null)
		{
			expressionBuilderTab.setExpression(initialText);
		}
    
		dialog.show();

		// Returns the built expression only on acceptance; null otherwise, so callers can tell a
		// cancel from an empty expression.
		if (dialog.getReturnValue() == 1)
		{
			return expressionBuilderTab.getExpression();
		}
		return null;
		
	}

}
