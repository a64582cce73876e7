package com.ralnoro.wadmin.transforms.sql.impl;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsUIUtilities;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class MappingsTab extends WAPropertyTab {

	private void createActions() {
		// Create the propagate actions.
		m_actPropagate = new PropagateAction();

		// The drop-menu action is created here but gets its popup only once all propagate
		// sub-actions exist.
		m_actPropagateDropMenu = new PropagateDropMenuAction();
		m_actToTargets = new ToTargetsAction();
		m_actToTargetsFromSources = new ToTargetsFromSourcesAction();
		m_actToTargetsFromBeginning = new ToTargetsFromBeginningAction();
		m_actToTargetsFromEnd = new ToTargetsFromEndAction();
		m_actToSources = new ToSourcesAction();
		m_actToSourcesFromTargets = new ToSourcesFromTargetsAction();
		m_actToSourcesFromBeginning = new ToSourcesFromBeginningAction();
		m_actToSourcesFromEnd = new ToSourcesFromEndAction();
		m_actFromTargets = new FromTargetsAction();
		m_actFromTargetsToSources = new FromTargetsToSourcesAction();
		m_actFromTargetsToBeginning = new FromTargetsToBeginningAction();
		m_actFromTargetsToEnd = new FromTargetsToEndAction();
		m_actFromSources = new FromSourcesAction();
		m_actFromSourcesToTargets = new FromSourcesToTargetsAction();
		m_actFromSourcesToBeginning = new FromSourcesToBeginningAction();
		m_actFromSourcesToEnd = new FromSourcesToEndAction();
		m_actSelectedTargetColumns = new SelectedTargetColumnsAction();
		m_actSelectedTargetColumnsToSources = new SelectedTargetColumnsToSourcesAction();
		m_actSelectedTargetColumnsToBeginning = new SelectedTargetColumnsToBeginningAction();
		m_actSelectedTargetColumnsToEnd = new SelectedTargetColumnsToEndAction();
		m_actSelectedSourceColumns = new SelectedSourceColumnsAction();
		m_actSelectedSourceColumnsToTargets = new SelectedSourceColumnsToTargetsAction();
		m_actSelectedSourceColumnsToBeginning = new SelectedSourceColumnsToBeginningAction();
		m_actSelectedSourceColumnsToEnd = new SelectedSourceColumnsToEndAction();
		m_actUpdateSelectedTargetColumns = new UpdateSelectedTargetColumnsAction();
		m_actUpdateSelectedTargetColumnsToSources = new UpdateSelectedTargetColumnsToSourcesAction();
		m_actUpdateSelectedTargetColumnsToBeginning = new UpdateSelectedTargetColumnsToBeginningAction();
		m_actUpdateSelectedTargetColumnsToEnd = new UpdateSelectedTargetColumnsToEndAction();
		m_actUpdateSelectedSourceColumns = new UpdateSelectedSourceColumnsAction();
		m_actUpdateSelectedSourceColumnsToTargets = new UpdateSelectedSourceColumnsToTargetsAction();
		m_actUpdateSelectedSourceColumnsToBeginning = new UpdateSelectedSourceColumnsToBeginningAction();
		m_actUpdateSelectedSourceColumnsToEnd = new UpdateSelectedSourceColumnsToEndAction();
		// The propagate popup reads every propagate sub-action field above, so it must be built
		// only after all of them are assigned. Moving this call up would put unassigned fields
		// into the menu.
		m_actPropagateDropMenu.setDropMenu(createPropagateDropMenu());
		// These two map actions are not in the propagate popup, so their place after it does not
		// matter.
		m_actMapAll = new MapAllAction();
		m_actMapSelected = new MapSelectedColumnsAction();

		// Create the settings actions.
		m_actSettings = new SettingsAction();
		m_actIncludeTransformationInPropagation = new IncludeTransformationInPropagationAction();
		m_actIncludeTransformationInMapping = new IncludeTransformationInMappingAction();
		m_actIncludeColumnsInPropagation = new IncludeColumnsInPropagationAction();
		m_actIncludeColumnsInMapping = new IncludeColumnsInMappingAction();
		// Built after the four toggle actions for the same reason as the propagate popup: the menu
		// reads those fields.
		m_actSettings.setDropMenu(createSettingsDropMenu());

		// Create the toolbar actions.
		m_actSaveCurrentSourceColumnOrder = new SaveCurrentSourceColumnOrderAction();
		m_actNewColumn = new NewColumnAction();
		m_actImportColumns = new ImportColumnsAction();
		m_actMoveUp = new MoveUpAction();
		m_actMoveDown = new MoveDownAction();
		m_actSaveCurrentTargetColumnOrder = new SaveCurrentTargetColumnOrderAction();

		// Create the context menu actions.
		m_actFixWarningMenu = new FixWarningAction();
		m_actFixWarningDropMenu = new FixWarningDropMenuAction();
		m_actFixSourceColumn = new FixSourceColumnAction();
		m_actFixTargetColumn = new FixTargetColumnAction();
		m_actFixExpressionMappings = new FixExpressionMappingsAction();
		// Needs the three fix actions above to be assigned first.
		m_actFixWarningDropMenu.setDropMenu(createFixWarningDropMenu());
		m_actUndo = new UndoAction();
		m_actRedo = new RedoAction();

		// Create the actions on the expression dropdown menu.
		m_actExpression = new ExpressionAction();
		m_actExpressionDropMenu = new ExpressionDropMenuAction();
		m_actChooseColumns = new ChooseColumnsAction();
		m_actCase = new CaseAction();
		m_actSubquery = new SubqueryAction();
		m_actAdvanced = new AdvancedAction();
		// This assigns m_mnuExpressionsPopup, which the next line hands to the drop-menu action.
		// Swapping the two lines would pass the popup before it exists.
		createExpressionsDropMenu();
		m_actExpressionDropMenu.setDropMenu(m_mnuExpressionsPopup);

		// Create the Set Operator Specifics actions.
		m_actAllFields = new AllFieldsToggleAction();
		m_actDistinctRows = new DistinctRowsToggleAction();

		// Create the panel related actions
		m_actExpandSourcePanel = new ExpandSourcePanelAction();
		m_actCollapseSourcePanel = new CollapseSourcePanelAction();
		m_actExpandTargetPanel = new ExpandTargetPanelAction();
		m_actCollapseTargetPanel = new CollapseTargetPanelAction();

		m_actDelete = new DeleteAction();
		m_actDeleteSourceColumns = new DeleteSourceColumnsAction();
		m_actDeleteMappings = new DeleteMappingsAction();
		m_actDeleteTargetColumns = new DeleteTargetColumnsAction();
		// Needs the three delete actions above to be assigned first.
		m_actDelete.setDropMenu(createDeleteDropMenu());

		m_actSelectAllSourceColumns = new SelectAllSourceColumnsAction();
		m_actSelectAllMappings = new SelectAllMappingsAction();
		m_actSelectAllTargetColumns = new SelectAllTargetColumnsAction();

		// Register action keys
		ActionMap mapActions = getActionMap();
		mapActions.put("delete", m_actDeleteMappings);
		mapActions.put("selectAll", m_actSelectAllMappings);

		// With this condition the keys work whenever focus is anywhere inside the tab. Swing
		// checks the focused component's own bindings first, so a child that binds the same
		// keystroke handles it before this map does.
		InputMap mapInput = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK), "selectAll");
	}

	// Propagate Actions
	private JPopupMenu createPropagateDropMenu() {
		JPopupMenu mnuDrop = new JPopupMenu();
		// Read once when the popup is built, so a later change to the configuration does not alter
		// this menu.
		int ePropagationActionsVisible = m_configuration.getPropagationActionsVisible();

		// 0 builds eight submenus in three separator groups: whole-direction moves,
		// selected-column moves, and updates of selected columns.
		if (ePropagationActionsVisible == 0) {
			JMenu mnuToTargets = WsUIUtilities.createMenu(m_actToTargets);
			mnuToTargets.add(WsUIUtilities.createMenuItem(m_actToTargetsFromSources));
			mnuToTargets.add(WsUIUtilities.createMenuItem(m_actToTargetsFromBeginning));
			mnuToTargets.add(WsUIUtilities.createMenuItem(m_actToTargetsFromEnd));

			JMenu mnuToSources = WsUIUtilities.createMenu(m_actToSources);
			mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromTargets));
			mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromBeginning));
			mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromEnd));

			JMenu mnuFromTargets = WsUIUtilities.createMenu(m_actFromTargets);
			mnuFromTargets.add(WsUIUtilities.createMenuItem(m_actFromTargetsToSources));
			mnuFromTargets.add(WsUIUtilities.createMenuItem(m_actFromTargetsToBeginning));
			mnuFromTargets.add(WsUIUtilities.createMenuItem(m_actFromTargetsToEnd));

			JMenu mnuFromSources = WsUIUtilities.createMenu(m_actFromSources);
			mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
			mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToBeginning));
			mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToEnd));

			JMenu mnuTargetColumns = WsUIUtilities.createMenu(m_actSelectedTargetColumns);
			mnuTargetColumns.add(WsUIUtilities.createMenuItem(m_actSelectedTargetColumnsToSources));
			mnuTargetColumns.add(WsUIUtilities.createMenuItem(m_actSelectedTargetColumnsToBeginning));
			mnuTargetColumns.add(WsUIUtilities.createMenuItem(m_actSelectedTargetColumnsToEnd));

			JMenu mnuSourceColumns = WsUIUtilities.createMenu(m_actSelectedSourceColumns);
			mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
			mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToBeginning));
			mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToEnd));

			JMenu mnuUpdateTargetColumns = WsUIUtilities.createMenu(m_actUpdateSelectedTargetColumns);
			mnuUpdateTargetColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedTargetColumnsToSources));
			mnuUpdateTargetColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedTargetColumnsToBeginning));
			mnuUpdateTargetColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedTargetColumnsToEnd));

			JMenu mnuUpdateSourceColumns = WsUIUtilities.createMenu(m_actUpdateSelectedSourceColumns);
			mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
			mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToBeginning));
			mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToEnd));

			mnuDrop.add(mnuToTargets);
			mnuDrop.add(mnuToSources);
			mnuDrop.add(mnuFromTargets);
			mnuDrop.add(mnuFromSources);
			mnuDrop.addSeparator();
			mnuDrop.add(mnuTargetColumns);
			mnuDrop.add(mnuSourceColumns);
			mnuDrop.addSeparator();
			mnuDrop.add(mnuUpdateTargetColumns);
			mnuDrop.add(mnuUpdateSourceColumns);
		}
		else if (ePropagationActionsVisible == 1) {
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
		}

		return mnuDrop;
	}

	// Settings Actions
	private JPopupMenu createSettingsDropMenu() {
		JPopupMenu mnuDrop = new JPopupMenu();
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeTransformationInPropagation));
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeTransformationInMapping));
		mnuDrop.addSeparator();
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeColumnsInPropagation));
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeColumnsInMapping));
		return mnuDrop;
	}

	private JPopupMenu createDeleteDropMenu() {
		JPopupMenu mnuDrop = new JPopupMenu();

		// Column deletion is offered only for a side that is editable. Deleting mappings is always
		// offered.
		if (m_configuration.isSourceTablesEditable()) {
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actDeleteSourceColumns));
		}

		mnuDrop.add(WsUIUtilities.createMenuItem(m_actDeleteMappings));

		if (m_configuration.isTargetTablesEditable()) {
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actDeleteTargetColumns));
		}

		return mnuDrop;
	}

	private JPopupMenu createFixWarningDropMenu() {
		JPopupMenu mnuDrop = new JPopupMenu();
		mnuDrop.add(WsUIUtilities.createMenuItem(m_actFixSourceColumn));
		mnuDrop.add(WsUIUtilities.createMenuItem(m_actFixTargetColumn));

		// The expression fix item appears only when this configuration flag is set. The two column
		// fixes are always present.
		if (m_configuration.m_bExpressionActionsVisible) {
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actFixExpressionMappings));
		}

		return mnuDrop;
	}

	/**
	 * Menu order is the call order below. A hidden action leaves no gap, and if all four are
	 * hidden the popup is empty but still assigned.
	 */
	private void createExpressionsDropMenu() {
		m_mnuExpressionsPopup = new JPopupMenu();

		// Add actions according to the hidden status
		addActionToMenu(0, m_actChooseColumns, m_mnuExpressionsPopup);
		addActionToMenu(1, m_actCase, m_mnuExpressionsPopup);
		addActionToMenu(2, m_actSubquery, m_mnuExpressionsPopup);
		addActionToMenu(3, m_actAdvanced, m_mnuExpressionsPopup);
	}

	/**
	 * Returns whether the item was added. The caller here ignores the result.
	 */
	private boolean addActionToMenu(int eAction, WsAbstractAction action, JComponent menu) {
		if (m_configuration.isActionHidden(eAction)) {
			return false;
		}

		menu.add(WsUIUtilities.createMenuItem(action));
		return true;
	}

	// Set operator specifics
	private void createSetOperatorSpecifics() {
		// When set operator specifics are disabled, this method creates neither check box nor the
		// panel. Code using them has to allow for that.
		if (!m_configuration.isSetOperatorSpecificsEnabled()) {
			return;
		}

		this.m_ckbAllFields = WsUIUtilities.createCheckBox(m_actAllFields);
		this.m_ckbDistinctRows = WsUIUtilities.createCheckBox(m_actDistinctRows);
		listenForDataChangesTo(m_ckbAllFields);
		listenForDataChangesTo(m_ckbDistinctRows);

		m_pnlSetOperatorSpecifics = new JPanel(new GridBagLayout());
		// Distinct rows sits in row 0 and all fields in row 1, both in column 0 with zero weight,
		// so they keep their preferred size.
		m_pnlSetOperatorSpecifics.add(m_ckbDistinctRows, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_pnlSetOperatorSpecifics.add(m_ckbAllFields, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Empty filler panels in column 1 take all extra width and height (weight 1.0, fill BOTH).
		// This keeps the check boxes pinned to the top left.
		m_pnlSetOperatorSpecifics.add(new JPanel(), new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		m_pnlSetOperatorSpecifics.add(new JPanel(), new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Draws a one-pixel line along the bottom edge only, in the system shadow color.
		m_pnlSetOperatorSpecifics.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlShadow));
	}

	/**
	 * m_actPropagate is a plain action, kept separate from m_actPropagateDropMenu, which carries
	 * the popup.
	 */
	private WsAbstractAction m_actPropagate;
	private JPopupMenu m_mnuExpressionsPopup;

	// Propagate Actions
	private WsDropMenuAction m_actPropagateDropMenu;
	private WsAbstractAction m_actToTargets;
	private WsAbstractAction m_actToTargetsFromSources;
	private WsAbstractAction m_actToTargetsFromBeginning;
	private WsAbstractAction m_actToTargetsFromEnd;
	private WsAbstractAction m_actToSources;
	private WsAbstractAction m_actToSourcesFromTargets;
	private WsAbstractAction m_actToSourcesFromBeginning;
	private WsAbstractAction m_actToSourcesFromEnd;
	private WsAbstractAction m_actFromTargets;
	private WsAbstractAction m_actFromTargetsToSources;
	private WsAbstractAction m_actFromTargetsToBeginning;
	private WsAbstractAction m_actFromTargetsToEnd;
	private WsAbstractAction m_actFromSources;
	private WsAbstractAction m_actFromSourcesToTargets;
	private WsAbstractAction m_actFromSourcesToBeginning;
	private WsAbstractAction m_actFromSourcesToEnd;
	private WsAbstractAction m_actSelectedTargetColumns;
	private WsAbstractAction m_actSelectedTargetColumnsToSources;
	private WsAbstractAction m_actSelectedTargetColumnsToBeginning;
	private WsAbstractAction m_actSelectedTargetColumnsToEnd;
	private WsAbstractAction m_actSelectedSourceColumns;
	private WsAbstractAction m_actSelectedSourceColumnsToTargets;
	private WsAbstractAction m_actSelectedSourceColumnsToBeginning;
	private WsAbstractAction m_actSelectedSourceColumnsToEnd;
	private WsAbstractAction m_actUpdateSelectedTargetColumns;
	private WsAbstractAction m_actUpdateSelectedTargetColumnsToSources;
	private WsAbstractAction m_actUpdateSelectedTargetColumnsToBeginning;
	private WsAbstractAction m_actUpdateSelectedTargetColumnsToEnd;
	private WsAbstractAction m_actUpdateSelectedSourceColumns;
	private WsAbstractAction m_actUpdateSelectedSourceColumnsToTargets;
	private WsAbstractAction m_actUpdateSelectedSourceColumnsToBeginning;
	private WsAbstractAction m_actUpdateSelectedSourceColumnsToEnd;
	private WsAbstractAction m_actMapAll;
	private WsAbstractAction m_actMapSelected;

	// Settings Actions
	private WsDropMenuAction m_actSettings;
	private WsAbstractToggleAction m_actIncludeTransformationInPropagation;
	private WsAbstractToggleAction m_actIncludeTransformationInMapping;
	private WsAbstractToggleAction m_actIncludeColumnsInPropagation;
	private WsAbstractToggleAction m_actIncludeColumnsInMapping;

	private WsAbstractAction m_actSaveCurrentSourceColumnOrder;
	private WsAbstractAction m_actNewColumn;
	private WsAbstractAction m_actImportColumns;
	private WsAbstractAction m_actMoveUp;
	private WsAbstractAction m_actMoveDown;
	private WsAbstractAction m_actSaveCurrentTargetColumnOrder;

	// Context menu actions
	private WsAbstractAction m_actFixWarningMenu;
	private WsDropMenuAction m_actFixWarningDropMenu;
	private WsAbstractAction m_actFixSourceColumn;
	private WsAbstractAction m_actFixTargetColumn;
	private WsAbstractAction m_actFixExpressionMappings;
	private WsAbstractAction m_actUndo;
	private WsAbstractAction m_actRedo;

	// Expression actions
	private WsAbstractAction m_actExpression;
	private WsDropMenuAction m_actExpressionDropMenu;
	private WsAbstractAction m_actChooseColumns;
	private WsAbstractAction m_actCase;
	private WsAbstractAction m_actSubquery;
	private WsAbstractAction m_actAdvanced;

	private WsDropMenuAction m_actDelete;
	private WsAbstractAction m_actDeleteSourceColumns;
	private WsAbstractAction m_actDeleteMappings;
	private WsAbstractAction m_actDeleteTargetColumns;

	// Panel actions
	private WsAbstractAction m_actExpandSourcePanel;
	private WsAbstractAction m_actCollapseSourcePanel;
	private WsAbstractAction m_actExpandTargetPanel;
	private WsAbstractAction m_actCollapseTargetPanel;

	// Select all actions
	private WsAbstractAction m_actSelectAllSourceColumns;
	private WsAbstractAction m_actSelectAllMappings;
	private WsAbstractAction m_actSelectAllTargetColumns;

	// Set Operator Specifics actions
	private WsAbstractToggleAction m_actAllFields;
	private WsAbstractToggleAction m_actDistinctRows;

	/**
	 * Top-level propagate action. Its icon comes from the application icon factory under the id
	 * "Actions:PropagateColumns".
	 */
	private class PropagateAction extends WsAbstractAction {
		public PropagateAction() {
			super(bundle, "MappingsTab.Action.Propagate", 256);
			setIcon(AppIconFactory.getInstance().getIconForAction("Actions:PropagateColumns"));
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}
};
