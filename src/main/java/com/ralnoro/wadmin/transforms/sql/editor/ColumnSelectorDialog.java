/*
 * Shows the table-and-column tree from a TablesPaletteTreeModel inside a standard workspace dialog
 * and reports what the user picked. Callers build the dialog and, before showing it, may enable
 * multiple selection or long names. Afterwards they read the chosen columns or names through the
 * getters, each of which forwards to the embedded tree panel.
 */
package com.ralnoro.wadmin.transforms.sql.editor;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreePanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ColumnSelectorDialog extends WAStandardDialog {
   protected TablesPaletteTreePanel m_tableViewerPanel;
   private Action m_defAction;
   private static WAdminResource bundle = WAdminResource.getBundle(ColumnSelectorDialog.class);

   /**
    * The dialog's owner is the current workspace and its title comes from the bundle; the tree
    * panel built from the given model becomes its main panel.
    */
   public ColumnSelectorDialog(TablesPaletteTreeModel mdlTableView) {
      super(Workspace.getWorkspace(), bundle.getString("ColumnSelectorDialog.title.txt"), true);
      this.m_tableViewerPanel = new TablesPaletteTreePanel(mdlTableView);
      this.setMainPanel(this.m_tableViewerPanel);
   }

   public void allowMultipleSelection() {
      this.m_tableViewerPanel.allowMultipleSelection();
   }

   public void setUseLongName(boolean bUseLongName) {
      this.m_tableViewerPanel.setUseLongName(bUseLongName);
   }

   public IColumn getSelectedColumn() {
      return this.m_tableViewerPanel.getSelectedColumn();
   }

   public IColumn[] getSelectedColumns() {
      return this.m_tableViewerPanel.getSelectedColumns();
   }

   public String getSelectedTableColumnName() {
      return this.m_tableViewerPanel.getSelectedTableColumnName();
   }

   public String[] getSelectedTableColumnNames() {
      return this.m_tableViewerPanel.getSelectedTableColumnNames();
   }

   /**
    * The default action is attached to the inherited main panel after the base initialization has
    * run.
    */
   protected void initialize() {
      super.initialize();
      this.m_defAction = new cDefaultAction();
      this.m_pnlMain.setDefaultAction(this.m_defAction);
   }

   private class cDefaultAction extends AbstractAction {
      public void actionPerformed(ActionEvent ev) {
         // When the OK button is the source, onOK alone decides whether the dialog closes. Any
         // other source also needs isValidNode to be true first. If it is false, onOK is not
         // called and the dialog stays open.
         if (ev.getSource() == ColumnSelectorDialog.this.m_btnOk) {
            if (ColumnSelectorDialog.this.onOK()) {
               ColumnSelectorDialog.this.dispose();
            }
         } else if (ColumnSelectorDialog.this.m_tableViewerPanel.isValidNode() && ColumnSelectorDialog.this.onOK()) {
            ColumnSelectorDialog.this.dispose();
         }

      }
   }
}
