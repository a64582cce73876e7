/*
 * Lets the user choose how the SQL delete transform removes rows: delete all rows, truncate with
 * an options string, or delete only rows matching a where condition. The radio button actions
 * write the chosen type into the transform model and then refresh which of the two editors
 * (truncate options field, where panel) accepts input. The truncate text field writes through to
 * the model on every document change. A model listener pushes undo/redo changes back into the
 * controls. initialize builds everything and registers that listener, and saveSettingsAndCleanUp
 * removes it again.
 */
package com.ralnoro.wadmin.transforms.sql.delete.visuals;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformModel;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformPlugin;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SQLDeleteSetPropertyTab extends WAPropertyTab {
   /**
    * Shared by all instances and inner actions, resolved against the plugin class, and supplies
    * every label, tooltip and message text used here.
    */
   private static WAdminResource bundle = WAdminResource.getBundle(SQLDeleteTransformPlugin.class);
   /**
    * Read once to set the controls' initial state, then written by the radio actions and the
    * truncate field listener.
    */
   private SQLDeleteTransformModel m_loader;
   private JRadioButton m_rbnDeleteAllRows;
   private JRadioButton m_rbnTruncateAllRows;
   private JRadioButton m_rbnDeleteConditionRows;
   private JLabel m_labTruncateOptions;
   private JTextField m_tfTruncateOptions;
   private WhereExpressionPanel m_whereExpressionPanel;
   /**
    * Kept so saveSettingsAndCleanUp can remove the same instance that initialize registered.
    */
   private ModelListener m_modelListener;
   
   public SQLDeleteSetPropertyTab(SQLDeleteTransformModel loader){
      m_loader = loader;
      setHelpProduct("wdb");
      setHelpTopic("sql_delete_del");
      
      initialize();
   }
   
   protected void initialize() {
      setName(bundle.getString("SQLDelete.title.txt"));
      setLayout(new BorderLayout(5,5));
      
      // The group makes the three radio buttons mutually exclusive, so selecting one clears the
      // others.
      ButtonGroup grp = new ButtonGroup();
           
      m_rbnDeleteAllRows = WsUIUtilities.createRadioButton(new DeleteAllRowsAction());
      m_rbnTruncateAllRows = WsUIUtilities.createRadioButton(new TruncateAllRowsAction());
      m_rbnDeleteConditionRows = WsUIUtilities.createRadioButton(new DeleteConditonRowsAction());
            
      grp.add(m_rbnDeleteAllRows);
      grp.add(m_rbnTruncateAllRows);
      grp.add(m_rbnDeleteConditionRows);
      
      //option choice for truncation
      m_tfTruncateOptions = new JTextField();
      m_tfTruncateOptions.setToolTipText(bundle.getString("SQLDeleteSetPropertyTab.Tooltip.TruncateOption.txt"));
      
      JPanel panelTruncateOptions = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // The blank label indents the truncate options row under the truncate radio button.
      panelTruncateOptions.add(new JLabel("  "));
      m_labTruncateOptions = WsUIUtilities.createLabelForComponent(m_tfTruncateOptions, bundle.getString("SQLDeleteSetPropertyTab.Label.TruncateOption.txt"));
      panelTruncateOptions.add(m_labTruncateOptions);
      panelTruncateOptions.add(m_tfTruncateOptions);
      m_tfTruncateOptions.setPreferredSize(new Dimension(520, 21));
      
      //all in one panel
      JPanel pnlSelectDeleteType = new JPanel(new GridLayout(4, 1));
      pnlSelectDeleteType.add(m_rbnDeleteAllRows);
      pnlSelectDeleteType.add(m_rbnTruncateAllRows);
      pnlSelectDeleteType.add(panelTruncateOptions);
      pnlSelectDeleteType.add(m_rbnDeleteConditionRows);
      
      // A delete type other than these three strings leaves no button selected, which
      // updateUIAccordingToDeleteType treats as neither editor editable.
      if (m_loader.deleteType().equals("Truncate")) {
         m_rbnTruncateAllRows.setSelected(true);
      }
      else if (m_loader.deleteType().equals("Condition")) {
         m_rbnDeleteConditionRows.setSelected(true);
      }
      else if (m_loader.deleteType().equals("AllRow")) {
         m_rbnDeleteAllRows.setSelected(true);
      }
      // The text is filled before the document listener is attached, so this initial fill does not
      // write back to the model.
      m_tfTruncateOptions.setText(m_loader.truncateOption());
      
      listenForDataChangesTo(m_rbnDeleteAllRows);
      listenForDataChangesTo(m_rbnTruncateAllRows);
      listenForDataChangesTo(m_rbnDeleteConditionRows);
      
      // Each insert, removal or attribute change copies the whole field text into the model, so
      // the model follows every keystroke.
      m_tfTruncateOptions.getDocument().addDocumentListener(new DocumentListener() {
         public void changedUpdate(DocumentEvent e) {
            m_loader.setTruncateOption(m_tfTruncateOptions.getText());
         }
          
         public void insertUpdate(DocumentEvent e) {
            m_loader.setTruncateOption(m_tfTruncateOptions.getText());
         }

         public void removeUpdate(DocumentEvent e) {
            m_loader.setTruncateOption(m_tfTruncateOptions.getText());
         }
      });
                
      m_whereExpressionPanel = new WhereExpressionPanel(m_loader);
      
      this.add(pnlSelectDeleteType, BorderLayout.NORTH);
      this.add(m_whereExpressionPanel, BorderLayout.CENTER);
      
      // Support checks run after the initial selection, so a button can end up selected yet
      // disabled. For example, type "Truncate" with truncate unsupported leaves that button
      // selected but disabled, and both editors read-only.
      if( !m_loader.isTruncateSupported() ) {
         m_rbnTruncateAllRows.setEnabled(false);
      }
      
      if( !m_loader.isDeleteAllRowsSupported() ) {
         m_rbnDeleteAllRows.setEnabled(false);
      }
      
      // This disables delete-all even when the delete-all check above passed.
      if( !m_loader.isDeleteTableSupported() ) {
         m_rbnDeleteAllRows.setEnabled(false);
         m_rbnDeleteConditionRows.setEnabled(false);
      }
      
      // the truncate option label follows the enabled state of the truncate radio button
      m_labTruncateOptions.setEnabled(m_rbnTruncateAllRows.isEnabled());
      
      // Must run after the enable checks because it tests isEnabled as well as isSelected.
      updateUIAccordingToDeleteType();
      
      m_modelListener = new ModelListener();
      m_loader.getModel().addModelListener(m_modelListener);
   }
   
   /**
    * Update the part of UI depend on the state of delete types' Radio Button.
    */
   private void updateUIAccordingToDeleteType() {
      // A mode counts only if its button is both enabled and selected; delete-all, no selection
      // and disabled selections all fall to the last branch.
      if(m_rbnTruncateAllRows.isEnabled() && m_rbnTruncateAllRows.isSelected()) {
         m_tfTruncateOptions.setEditable(true);
         m_whereExpressionPanel.setEditable(false);
      } else if(m_rbnDeleteConditionRows.isEnabled() && m_rbnDeleteConditionRows.isSelected()) {
         m_tfTruncateOptions.setEditable(false);
         m_whereExpressionPanel.setEditable(true);
      } else {
          m_tfTruncateOptions.setEditable(false);
          m_whereExpressionPanel.setEditable(false);
      }
   }
   
   /**
    * Overriding WAPropertyTab method
    * Cleans up UI, removes model listener after save
    */
   @Override
   public void saveSettingsAndCleanUp() {

      // The where panel is cleaned up after the tab itself, and the listener is removed last so no
      // later model events reach this tab.
      super.saveSettingsAndCleanUp();
      m_whereExpressionPanel.saveSettingsAndCleanUp();
      
      m_loader.getModel().removeModelListener(m_modelListener);
   }
   
   /**
    * Overriding WAPropertyTab method
    * Calls validation (of a child's)
    * 
    * @return whether the data is valid
    */
   @Override
   public boolean validateData() {
      Boolean valid = super.validateData();
      if (m_whereExpressionPanel != null) {
          // The panel is called first so its validation always runs; putting valid first would
          // skip it once the tab itself failed.
          valid = m_whereExpressionPanel.validateData() && valid;
      }

      return valid;
   }
   
   private class DeleteAllRowsAction extends WsAbstractToggleAction {
      public DeleteAllRowsAction() {
         super(bundle, "SQLDeleteSetPropertyTab.RadioButton.DeleteAllRows", 256);
      }
      
      /**
       * The model is written only when the type actually changes, so clicking the already selected
       * button does nothing.
       */
      public void actionPerformed(ActionEvent ev) {
         if (!m_loader.deleteType().equals("AllRow")) { 
            m_loader.setDeleteType("AllRow");
            updateUIAccordingToDeleteType();
         }
      }
   }
   
   private class TruncateAllRowsAction extends WsAbstractToggleAction {
      public TruncateAllRowsAction() {
         super(bundle, "SQLDeleteSetPropertyTab.RadioButton.TruncateAllRows", 256);
      }
      
      public void actionPerformed(ActionEvent ev) {
         if (!m_loader.deleteType().equals("Truncate")) {
            m_loader.setDeleteType("Truncate");
            updateUIAccordingToDeleteType();
            // Truncate needs pass-through, so it is switched on in the model and the user is told,
            // but only if it was off.
            if (!m_loader.isPassThru()) {
               m_loader.setPassThru(true);
               MessageUtil.displayMessage(bundle.getString("SQLDeleteSetPropertyTab.Information.setPassThru.txt"), JOptionPane.INFORMATION_MESSAGE);
            }
         }
      }
   }
   
   private class DeleteConditonRowsAction extends WsAbstractToggleAction {
      public DeleteConditonRowsAction() {
         super(bundle, "SQLDeleteSetPropertyTab.RadioButton.DeleteConditionRows", 256);
      }
      
      public void actionPerformed(ActionEvent ev) {
         if (!m_loader.deleteType().equals("Condition")) {
            m_loader.setDeleteType("Condition");
            updateUIAccordingToDeleteType();
         }
      }
   }
   
   /**
    * Reacts only to the two undo/redo event types below and ignores all others.
    */
   private class ModelListener implements IModelListener {
      public void modelChanged(ModelEvent ev) {
         String type = ev.getType();
         boolean bWasListeningForChanges = isListeningForChanges();
         // Inherited change listening is suspended while controls are set from the model, and the
         // finally block restores the earlier state even if an update throws.
         setListeningForChanges(false);
         try {
            if ("SQLDeleteTransform:UnodRedoDeleteType".equals(type)) {
               // setSelected does not fire the buttons' ActionEvent, so the actions do not run
               // again and the editors are refreshed explicitly afterwards.
               String dt = m_loader.deleteType();
               if (dt.equals("AllRow")) {
                  m_rbnDeleteAllRows.setSelected(true);
                  m_rbnDeleteAllRows.requestFocus();
               }
               else if (dt.equals("Truncate")) {
                  m_rbnTruncateAllRows.setSelected(true);
                  m_rbnTruncateAllRows.requestFocus();
               }
               else if (dt.equals("Condition")) {
                  m_rbnDeleteConditionRows.setSelected(true);
                  m_rbnDeleteConditionRows.requestFocus();
               }
               updateUIAccordingToDeleteType();
            }
            else if ("SQLDeleteTransform:UnodRedoTruncateOption".equals(type)) {
               // setText fires the document listener, so setTruncateOption runs again and ends
               // with the text the model already holds.
               m_tfTruncateOptions.setText(m_loader.truncateOption());
               m_tfTruncateOptions.requestFocus();
            }
         }
         finally {
            setListeningForChanges(bWasListeningForChanges);
         }
      }
   }
}
