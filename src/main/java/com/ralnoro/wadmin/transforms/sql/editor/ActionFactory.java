/*
 * Builds the Swing actions offered in context menus of the SQL editor for a join clause or a
 * select-results clause, and places them into a popup menu. A caller gets the shared factory, asks
 * createClauseActions for an array that matches the clause, then passes that array to
 * addActionsToPopupMenu. There, null entries become separators and toggle actions become check box
 * items. Each action keeps a reference to the join or select container it was built for. It reads
 * that model's current state once, in its constructor, to set whether it is checked and enabled,
 * and it writes back to the model when fired.
 */
package com.ralnoro.wadmin.transforms.sql.editor;

import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IFromContainer;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLCreateStatement;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractApplicationActionsManager;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsActionContextInterface;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

public class ActionFactory {
   /**
    * Resource bundle shared by every nested action; each action passes it, together with its own
    * key, to its base constructor.
    */
   private static WAdminResource bundle = WAdminResource.getBundle(ActionFactory.class);
   private static ActionFactory s_instance;

   private ActionFactory() {
   }

   /**
    * Creates the single instance lazily on the first call and returns that same instance
    * afterwards. The factory has no instance fields, so every call to its builders is independent
    * of earlier calls.
    */
   public static ActionFactory getInstance() {
      if (s_instance == null) {
         s_instance = new ActionFactory();
      }

      return s_instance;
   }

   /**
    * Chooses the action set by the clause's runtime type: an IJoin gets the join actions and an
    * ISelectResultsContainer gets the select actions. Every other clause, including null
    * (instanceof is false for null), gets an empty array, which adds nothing to a menu. When
    * bEditable is false, every returned action is disabled.
    */
   public Action[] createClauseActions(IClause clause, boolean bEditable) {
      if (clause instanceof IJoin) {
         return this.createJoinActions((IJoin)clause, bEditable);
      } else if (clause instanceof ISelectResultsContainer) {
         return this.createSelectActions((ISelectResultsContainer)clause, bEditable);
      } else if (!(clause instanceof ISQLCreateStatement) && !(clause instanceof IFromContainer)) {
         return new Action[0];
      } else {
         return new Action[0];
      }
   }

   public Action[] createSelectActions(ISelectResultsContainer select, boolean bEditable) {
      // Both entries are toggles whose checked state mirrors the parent query's distinct and
      // implicit flags at the moment this is called.
      Action[] aActions = new Action[]{new DistinctAction(select), new SelectStarAction(select)};
      // Disabling happens after construction, so a read-only clause overrides whatever enabled
      // state the constructors set.
      if (!bEditable) {
         this.disableActions(aActions);
      }

      return aActions;
   }

   public Action[] createJoinActions(IJoin join, boolean bEditable) {
      // The order fixes the menu layout. Index 0 is the swap action and index 1 is a null for a
      // separator. Indexes 2 to 7 hold the six join-type toggles, index 8 is another null, and the
      // implicit and parentheses toggles come last. Each join-type toggle checks itself only when
      // the join's type string equals its own literal, and those literals are all different, so at
      // most one of the six starts checked.
      Action[] aActions = new Action[]{new SwapInputsAction(join), null, new InnerJoinAction(join), new FullJoinAction(join), new LeftJoinAction(join), new RightJoinAction(join), new CrossJoinAction(join), new UnionJoinAction(join), null, new ImplicitAction(join), new ParenthesesAction(join)};
      // For a read-only join, the nine non-null entries are disabled and the two nulls are
      // skipped.
      if (!bEditable) {
         this.disableActions(aActions);
      }

      return aActions;
   }

   /**
    * Adds the entries in array order. A null becomes a separator, a WsAbstractToggleAction is
    * wrapped in a check box menu item built by WsUIUtilities, and any other Action is added as a
    * plain menu item. For the join array this gives: swap, separator, six join types, separator,
    * implicit, parentheses. An empty array leaves the menu unchanged.
    */
   public static void addActionsToPopupMenu(JPopupMenu menuPopup, Action[] aActions) {
      for(int iAction = 0; iAction < aActions.length; ++iAction) {
         if (aActions[iAction] == null) {
            menuPopup.addSeparator();
         } else if (aActions[iAction] instanceof WsAbstractToggleAction) {
            menuPopup.add(WsUIUtilities.createCheckBoxMenuItem((WsAbstractToggleAction)aActions[iAction]));
         } else {
            menuPopup.add(aActions[iAction]);
         }
      }

   }

   /**
    * Null entries stand for separators and have no action to disable, so they are skipped to avoid
    * a NullPointerException.
    */
   private void disableActions(Action[] aActions) {
      for(int iAction = 0; iAction < aActions.length; ++iAction) {
         if (aActions[iAction] != null) {
            aActions[iAction].setEnabled(false);
         }
      }

   }

   /**
    * Plain, non-toggle action that swaps the join's two inputs each time it fires; it has no
    * checked state.
    */
   private static class SwapInputsAction extends WsAbstractAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public SwapInputsAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.SwapInputs", 257);
         this.m_join = join;
      }

      public void actionPerformed(ActionEvent ev) {
         this.m_join.swapLeftAndRightSides();
      }

      /**
       * Valid when at least one selected object is an IJoin, wherever it sits in the selection; an
       * empty selection is never valid. Every join action below repeats this same rule.
       */
      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Toggle that sets the join to the Inner type. The constructor calls equals on getJoinType(),
    * so the join must already have a non-null type string. Full, Left, Right, Cross and Union
    * below follow the same pattern, each with its own type string and icon key.
    */
   private static class InnerJoinAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public InnerJoinAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.InnerJoin", 256);
         this.setIcon(JoinEditorIcons.getIcon("Inner"));
         this.setSelected(join.getJoinType().equals("Inner"));
         this.m_join = join;
      }

      /**
       * Writes the type unconditionally, so choosing the type that is already checked writes the
       * same value again. This action does not change the checked state of the sibling join-type
       * toggles.
       */
      public void actionPerformed(ActionEvent ev) {
         this.m_join.setJoinType("Inner");
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   private static class FullJoinAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public FullJoinAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.FullJoin", 256);
         this.setIcon(JoinEditorIcons.getIcon("Full"));
         this.setSelected(join.getJoinType().equals("Full"));
         this.m_join = join;
      }

      public void actionPerformed(ActionEvent ev) {
         this.m_join.setJoinType("Full");
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   private static class LeftJoinAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public LeftJoinAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.LeftJoin", 256);
         this.setIcon(JoinEditorIcons.getIcon("Left"));
         this.setSelected(join.getJoinType().equals("Left"));
         this.m_join = join;
      }

      public void actionPerformed(ActionEvent ev) {
         this.m_join.setJoinType("Left");
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   private static class RightJoinAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public RightJoinAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.RightJoin", 256);
         this.setIcon(JoinEditorIcons.getIcon("Right"));
         this.setSelected(join.getJoinType().equals("Right"));
         this.m_join = join;
      }

      public void actionPerformed(ActionEvent ev) {
         this.m_join.setJoinType("Right");
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   private static class CrossJoinAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public CrossJoinAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.CrossJoin", 256);
         this.setIcon(JoinEditorIcons.getIcon("Cross"));
         this.setSelected(join.getJoinType().equals("Cross"));
         this.m_join = join;
      }

      public void actionPerformed(ActionEvent ev) {
         this.m_join.setJoinType("Cross");
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   private static class UnionJoinAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public UnionJoinAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.UnionJoin", 256);
         this.setIcon(JoinEditorIcons.getIcon("Union"));
         this.setSelected(join.getJoinType().equals("Union"));
         this.m_join = join;
      }

      public void actionPerformed(ActionEvent ev) {
         this.m_join.setJoinType("Union");
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Toggle for the join's implicit flag. It is enabled only if the join type is Inner when the
    * action is built. The enabled state is not recomputed if another action later changes the
    * type.
    */
   private static class ImplicitAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public ImplicitAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.Implicit", 257);
         this.m_join = join;
         this.setSelected(join.useImplicit());
         this.setEnabled(join.getJoinType().equals("Inner"));
      }

      public void actionPerformed(ActionEvent ev) {
         // Copies the toggle's current selected state into the join instead of inverting the
         // model's flag, so the model follows the check box.
         this.m_join.setImplicit(this.isSelected());
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Toggle for wrapping the join in parentheses. It is disabled when the join already uses the
    * implicit form, and, like the implicit toggle, it checks this only once, in the constructor.
    */
   private static class ParenthesesAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private IJoin m_join;

      public ParenthesesAction(IJoin join) {
         super(ActionFactory.bundle, "ActionFactory.Action.Parentheses", 257);
         this.m_join = join;
         this.setSelected(join.useParentheses());
         if (this.m_join.useImplicit()) {
            this.setEnabled(false);
         }

      }

      public void actionPerformed(ActionEvent ev) {
         this.m_join.setParentheses(this.isSelected());
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof IJoin) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Toggle bound to the distinct flag of the query that owns the select container, not to the
    * container itself.
    */
   private static class DistinctAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private ISelectResultsContainer m_select;

      public DistinctAction(ISelectResultsContainer select) {
         super(ActionFactory.bundle, "ActionFactory.Action.SelectDistinct", 257);
         this.m_select = select;
         // getParentQuery() must return a non-null query here, because its flag is read
         // immediately.
         IQuery query = select.getParentQuery();
         this.setSelected(query.useDistinct());
      }

      public void actionPerformed(ActionEvent ev) {
         // The parent query is fetched again on each firing rather than cached, so the write goes
         // to whichever query owns the container at that moment.
         IQuery query = this.m_select.getParentQuery();
         query.setUseDistinct(this.isSelected());
      }

      /**
       * Valid when any selected object is an ISelectResultsContainer; a selection that holds only
       * joins does not make it valid.
       */
      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof ISelectResultsContainer) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Toggle bound to the parent query's implicit flag. It reads the flag when built and, when
    * fired, writes the toggle's selected state back to it.
    */
   private static class SelectStarAction extends WsAbstractToggleAction implements WsAbstractApplicationActionsManager.ContextualAction {
      private ISelectResultsContainer m_select;

      public SelectStarAction(ISelectResultsContainer select) {
         super(ActionFactory.bundle, "ActionFactory.Action.SelectStar", 257);
         this.m_select = select;
         IQuery query = this.m_select.getParentQuery();
         this.setSelected(query.useImplicit());
      }

      public void actionPerformed(ActionEvent ev) {
         IQuery query = this.m_select.getParentQuery();
         query.setUseImplicit(this.isSelected());
      }

      public boolean isValidForContext(WsActionContextInterface context) {
         Object[] aObjects = context.getSelectedObjects();
         if (aObjects.length == 0) {
            return false;
         } else {
            for(int i = 0; i < aObjects.length; ++i) {
               Object obj = aObjects[i];
               if (obj instanceof ISelectResultsContainer) {
                  return true;
               }
            }

            return false;
         }
      }
   }
}
