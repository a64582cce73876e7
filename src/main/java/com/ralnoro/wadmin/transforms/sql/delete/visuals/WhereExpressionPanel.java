/*
 * Edits the where condition of the SQL delete transform by reusing the inherited filter panel,
 * bound to the transform's where object. The constructor loads the model into the view and reports
 * metadata or remote failures through the workspace handlers. It then refreshes the components
 * whether or not loading succeeded. The overrides send the expression, case and column dialogs to
 * SQLDeleteHelper with the transform. They also report no source or target table, so columns are
 * offered only from the transform's target tables.
 */
package com.ralnoro.wadmin.transforms.sql.delete.visuals;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformModel;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformPlugin;
import com.ralnoro.wadmin.transforms.sql.delete.model.SQLDeleteCaseStatement;
import com.ralnoro.wadmin.transforms.sql.impl.FilterPanel;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.undo.UndoManager;

public class WhereExpressionPanel extends FilterPanel {
   
   private static WAdminResource bundle = WAdminResource.getBundle(SQLDeleteTransformPlugin.class);
   
   /**
    * Panel height returned by getDefaultHeight.
    */
   private static final int DELETE_WHERE_PANE_HEIGHT = 400;   
   
   /**
    * Still null while the superclass constructor runs, so the overrides below that read it check
    * for null and fall back to the inherited behaviour.
    */
   private SQLDeleteTransformModel m_transform;
   
   public WhereExpressionPanel(SQLDeleteTransformModel transform) {
      super(transform.getWhereObject(), transform);
      m_transform = transform;
      // A load failure is reported but does not abort construction.
      try {
            moveDataToView();
      }
      catch(MdException ex) {
         MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
      }
      catch(RemoteException re) {
         Workspace.handleRemoteException(re);
      }
      updateComponents();
   
   }

   @Override
   protected boolean isQuotingNeeded() {
      if (m_transform != null) {
         return m_transform.isQuotingNeeded();
      }
      return super.isQuotingNeeded();
   }

   @Override
   protected boolean isPassThru() {
      if (m_transform != null) {
         return m_transform.isPassThru();
      }
      return super.isPassThru();
   }

   @Override
   protected String showExpressionBuilder(String oldExpression) {     
      return SQLDeleteHelper.showExpressionBuilder(oldExpression, m_transform);
   }

   protected String getTableDescribe() {
      return bundle.getString("WhereExpressionPanel.Table.Description.txt");
   }

   @Override
   protected boolean showCaseDialog(ICaseStatement caseStatement, UndoManager mgrUndo) {
      return SQLDeleteHelper.showCaseDialog(caseStatement, mgrUndo, m_transform); 
   }
   
   @Override
   protected ITextOperand createNewTextOperand(String sID) {
      // Operands and expressions come from the object factory of the model that owns the inherited
      // expression model.
      return m_expressionModel.getModel().getObjectFactory().createNewTextOperand(sID);
   }

   @Override
   protected ITextExpression createNewTextExpression(String sTextID) {
      return m_expressionModel.getModel().getObjectFactory().createNewTextExpression(sTextID);
   }
   
   @Override
   protected String chooseColumn() {            
      // The palette gets an empty source table array and the transform's target tables, so only
      // target columns can be chosen.
      TablesPaletteTreeModel mdlTableView = new TablesPaletteTreeModel(new ITable[0], m_transform.getTargetTables());      
      return SQLDeleteHelper.showChooseColumnsDialog( mdlTableView, true);
    }
   
   @Override
   protected ICaseStatement createNewCaseStatement(IBooleanExpression expression) {
      // The new case statement's ID is derived from the owning expression's ID by the expression's
      // model.
      return new SQLDeleteCaseStatement(expression.getModel().createIDForNewObject(expression.getID()), expression.getModel());
   }
   
   // No source tables for the where expression
   @Override
   protected ITable[] getSourceTables() {
      return new ITable[0];
   }
   
   // No target table for the where expression
   @Override
   protected ITable getTargetTable() {
      // Returning null here and an empty array from getSourceTables leaves the target tables
      // passed to the palette as the only column source.
      return null;
   }
   
   @Override
   protected JLabel getDefaultTableDescribeLabel() {
      return null;
   }
   
   @Override
   protected int getDefaultHeight() {
      return DELETE_WHERE_PANE_HEIGHT;
   }
   
   @Override
   protected ISubquery createNewSubquery() {
      // A subquery is built only when the transform also implements ISQLTransform; otherwise null
      // is returned.
      if( m_transform instanceof ISQLTransform ) {
         // The subquery is created under the expression model's ID, attached to the transform and
         // given the role "SUBQUERY" before it is returned.
         ISubquery subquery =m_transform.getModel().getObjectFactory().createNewSQLSubquery(m_expressionModel.getID());
         subquery.setControlDataSourceModelEvents(true);
         subquery.setTransformModel(m_transform);
         subquery.setRole("SUBQUERY");
         return subquery;
      }
      return null;
   }
}
