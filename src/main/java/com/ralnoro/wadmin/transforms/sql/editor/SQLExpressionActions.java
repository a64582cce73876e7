package com.ralnoro.wadmin.transforms.sql.editor;

import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.wadmin.transforms.sql.impl.QueryBuilderHelper;
import com.ralnoro.wadmin.visuals.common.ExpressionBuilderTab;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

/**
 * The dialogs the SQL editors open from an expression: the expression builder, the case
 * statement editor and the column chooser, and the insertion of a chosen text into an
 * expression being typed.
 */
public class SQLExpressionActions
{
    private static final WAdminResource bundle = WAdminResource.getBundle(SQLExpressionActions.class);

    private SQLExpressionActions()
    {
    }

    /**
     * Puts the text into the component at its caret (in place of its selection) and returns the
     * component's whole text.
     */
    public static String modifyOperand(JTextComponent cmp, String sText)
    {
        cmp.replaceSelection(sText);
        return cmp.getText();
    }

    /**
     * Edits the case statement in a dialog, its edits going to the undo manager; true when the
     * user chose OK.
     */
    public static boolean showCaseDialog(ICaseStatement caseStatement, IClause clause, UndoManager mgrUndo)
    {
        return QueryBuilderHelper.showCaseDialog(caseStatement, clause, mgrUndo);
    }

    /** The columns chosen as "table.column" texts separated by commas, or null on Cancel. */
    public static String showChooseColumnsDialog(TablesPaletteTreeModel mdlTables)
    {
        return showChooseColumnsDialog(mdlTables, true);
    }

    /**
     * The columns chosen, separated by commas (SQL) or blanks (SAS, as in a variable list), or
     * null on Cancel.
     */
    public static String showChooseColumnsDialog(TablesPaletteTreeModel mdlTables, boolean bSQL)
    {
        ColumnSelectorDialog dlg = new ColumnSelectorDialog(mdlTables);
        dlg.allowMultipleSelection();
        dlg.setResizable(true);
        dlg.show();
        if (dlg.getReturnValue() != WAStandardDialog.OK_OPTION)
            return null;
        String[] aNames = dlg.getSelectedTableColumnNames();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < aNames.length; i++)
            sb.append(i > 0 ? (bSQL ? ", " : " ") : "").append(aNames[i]);
        return sb.toString();
    }

    /** Builds an expression of the clause over its query's tables; null on Cancel. */
    public static String showExpressionBuilder(IClause clause, String sText)
    {
        return showExpressionBuilder(clause.getParentQuery(), sText);
    }

    /** Builds a join condition over its query's tables; null on Cancel. */
    public static String showExpressionBuilder(IJoin join, String sText)
    {
        return showExpressionBuilder(join.getParentQuery(), sText);
    }

    private static String showExpressionBuilder(IQuery query, String sText)
    {
        ITable[] aTables = query != null ? QueryBuilderHelper.getNoSameSourceTables(query.getSourcesInFrom()) : new ITable[0];
        ExpressionBuilderTab tab = new ExpressionBuilderTab(null, aTables, true);
        tab.setExpression(sText);
        WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(), bundle.getString("SQLExpressionActions.ExpressionBuilder.Title.txt"),
                                                    true, tab);
        dlg.setResizable(true);
        dlg.show();
        return dlg.getReturnValue() == WAStandardDialog.OK_OPTION ? tab.getExpression() : null;
    }
}
