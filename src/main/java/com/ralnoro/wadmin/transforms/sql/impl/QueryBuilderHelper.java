/*
 * Static entry points that open the query builder and the case-statement editor as modal dialogs.
 * Each one swaps the model's undo manager for the dialog's lifetime and restores the previous
 * manager in a finally block. The query builder collects its edits in a fresh manager that is
 * either folded into the old one or undone, depending on the dialog's return value. Alongside
 * these are a helper that sets the wait cursor on a component's root pane and a filter that drops
 * repeated source tables.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.wadmin.transforms.sql.editor.CaseStatementPanel;
import com.ralnoro.wadmin.visuals.common.ModelUndoManager;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

public class QueryBuilderHelper {
  
    public QueryBuilderHelper(){
        
    }
    
    /**
     * Defaults: no alias required and, through the next overload, a default table.
     */
    public static int showDialog(IQuery object, boolean isSubquery) {
        return showDialog(object, isSubquery, false);
    }
    
    public static int showDialog(IQuery object, boolean isSubquery, boolean isAliasRequired) {
        return showDialog(object, isSubquery, isAliasRequired, true);
    }
    
    public static int showDialog(IQuery object, boolean isSubquery, boolean isAliasRequired, boolean hasDefault) {
        // Provide own undo manager to limit undo per open.
        IModel mdl = object.getModel();
        // A fresh undo manager replaces the model's one while the dialog is open (from before the
        // dialog is made, as its tabs may set up the query), so this session's edits form one
        // unit. The finally block restores the old manager even if show throws.
        UndoManager mgrOld = mdl.getUndoManager();
        UndoManager mgrNew = new ModelUndoManager();
        mdl.setUndoManager(mgrNew);

        try {
            QueryBuilderDialog dlg = new QueryBuilderDialog(object,isSubquery, isAliasRequired, hasDefault);
            dlg.setResizable(true);
            dlg.setUndoManager(mgrNew);
            dlg.show();
            // After end(), any edits are handled as one unit: on a return of 1 they are added to
            // the old manager as a single edit, but only when significant; on any other return
            // they are undone. A cancel after three column edits, for example, reverts all three
            // with one undo().
            int iRC = dlg.getReturnValue();
            mgrNew.end();
            if (mgrNew.canUndo()) {
                if (iRC == 1) {
                    if (mgrNew.isSignificant())
                        mgrOld.addEdit(mgrNew);
                }
                else {
                    mgrNew.undo();
                }
            }

            return iRC;
        }
        finally {
            mdl.setUndoManager(mgrOld);
        }
    }

    /**
     * Does nothing when com1 has no root pane; false restores the default cursor.
     */
    public static void setWaitCursor(boolean bWait, JComponent com1) {
        
        JRootPane m_rootPane = SwingUtilities.getRootPane(com1);
        java.awt.Cursor cursor = null;
        if (bWait)
            cursor = java.awt.Cursor
                    .getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR);
        else
            cursor = java.awt.Cursor.getDefaultCursor();

        if (m_rootPane != null)
            m_rootPane.setCursor(cursor);
    }

    /**
     * Keeps the first occurrence of each table, in input order. A table is dropped when it equals
     * a kept entry, or when a kept ISourceTable's aliased table equals it. Only the kept entry is
     * tested for being an ISourceTable. Arrays of length 0 or 1 are returned as they are.
     */
    public static ITable[] getNoSameSourceTables(ITable[] tempTables ){
        if(tempTables.length<=1)
            return tempTables;
        List tempList = new ArrayList();
        boolean isExisting = false;
        for(int i=0;i<tempTables.length;i++){
            ITable table = tempTables[i];
            isExisting = false;
            for(int j=0;j<tempList.size();j++){
                Object existing = tempList.get(j);
                if(table.equals(existing) || (existing instanceof ISourceTable &&
                        ((ISourceTable)existing).getAliasedTable().equals(table)) ){
                    isExisting = true;
                    break;
                }
            }
            if(!isExisting)
                tempList.add(table);
        }
        return (ITable[]) tempList.toArray(new ITable[tempList.size()]);
    }
    
    
    
    
    /**
     * Unlike showDialog, this uses the caller's undo manager and does not undo on cancel; it
     * returns true only when the return value is 1. Editability follows the case statement's
     * model.
     */
    public static boolean showCaseDialog(ICaseStatement caseStatement, IClause clause, UndoManager mgrUndo) {
    	WAdminResource bundle = WAdminResource.getBundle(CaseStatementPanel.class);
    	CaseStatementPanel   casePanel = new CustomCaseStatementPanel(caseStatement,clause);   	
        WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(),
        		bundle.getString("CaseStatementPanel.Title.txt"), true);
        dlg.setMainPanel(casePanel);
        dlg.setResizable(true);
        
        dlg.setEditable(caseStatement.getModel().isEditable());
        
        IModel mdl = caseStatement.getModel();
        UndoManager mgrOld = mdl.getUndoManager();
        dlg.setUndoManager(mgrUndo);
        mdl.setUndoManager(mgrUndo);
        
        try {
            dlg.show();
        }
        finally {
            mdl.setUndoManager(mgrOld);
        }
        return dlg.getReturnValue() == 1;
    }

    static class CustomCaseStatementPanel extends CaseStatementPanel {

		public CustomCaseStatementPanel(ICaseStatement caseStatement,
				IClause clause) {
			super(caseStatement, clause);
		}

		// Turns a double-quoted value into a single-quoted one.
		protected String changeValue(String src) {
			// "\"abc\"" becomes "'abc'"; a lone "\"" is returned unchanged because of the length >
			// 1 test, and null passes through.
			if (src != null && src.length() > 1 && src.charAt(0) == '\"'
					&& src.charAt(src.length() - 1) == '\"') {
				return "\'" + src.substring(1, src.length() - 1)
						+ "\'";
			}
			return src;
		}
    }
}
