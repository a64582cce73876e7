package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsTable;
import java.awt.event.ActionEvent;

/**
 * Property tab for a mappings container. Each inner action only forwards to a method of the tab,
 * so behaviour changes belong in those methods and not in the action classes.
 */
public class MappingsTab extends WAPropertyTab {

	/**
	 * Resources are looked up through com.ralnoro.wadmin.visuals.common.MappingsTab, not this class,
	 * so every "MappingsTab.Action.*" key used below must exist in that class's bundle.
	 */
	private static final WAdminResource bundle = WAdminResource
			.getBundle(com.ralnoro.wadmin.visuals.common.MappingsTab.class);

	/**
	 * This is the container whose inclusion-in-propagation and inclusion-in-mapping flags the
	 * toggle actions write.
	 */
	private IMappingsContainer m_container;
	/**
	 * The job model supplies the compound undo used by the fix actions.
	 */
	private DesignTimeJobModel m_mdlJob;
	/**
	 * The model is indexed by model rows, so view rows from m_tblTargetColumns have to be
	 * converted before use.
	 */
	private TargetColumnsTableModel m_mdlTargetColumns;
	private Configuration m_configuration;
	/**
	 * Selections read from this table are view rows, not model rows.
	 */
	private WsTable m_tblTargetColumns;

	/**
	 * Propagate <strong>all</strong> source columns to targets (associated to this container),
	 * obeying all the propagation filtering rules.
	 */
	private class ToTargetsFromSourcesAction extends WsAbstractAction {
		public ToTargetsFromSourcesAction() {
			super(bundle, "MappingsTab.Action.ToTargetsFromSources", 256);
			// This icon key is shared with FromSourcesToTargetsAction, so both source-to-target
			// propagation actions show the same icon.
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Actions:PropagateColumns:FromSources:ToTargets"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToTargetsFromSources();
		}
	}

	/**
	 * Propagate selected source columns from the first position in the target areas's
	 * column definition.
	 */
	private class ToTargetsFromBeginningAction extends WsAbstractAction {
		public ToTargetsFromBeginningAction() {
			super(bundle, "MappingsTab.Action.ToTargetsFromBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToTargetsFromBeginning();
		}
	}

	/**
	 * Propagate selected source columns at the end of the target areas's column
	 * definition.
	 */
	private class ToTargetsFromEndAction extends WsAbstractAction {
		public ToTargetsFromEndAction() {
			super(bundle, "MappingsTab.Action.ToTargetsFromEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToTargetsFromEnd();
		}
	}

	private class ToSourcesAction extends WsAbstractAction {
		public ToSourcesAction() {
			super(bundle, "MappingsTab.Action.ToSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate <strong>all</strong> target columns to sources (associated to this container),
	 * obeying all the propagation filtering rules.
	 */
	private class ToSourcesFromTargetsAction extends WsAbstractAction {
		public ToSourcesFromTargetsAction() {
			super(bundle, "MappingsTab.Action.ToSourcesFromTargets", 256);
			// This icon key is shared with FromTargetsToSourcesAction, so both target-to-source
			// propagation actions show the same icon.
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Actions:PropagateColumns:FromTargets:ToSources"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToSourcesFromTargets();
		}
	}

	/**
	 * Propagate all target columns from the first position in the source areas column
	 * definition.
	 */
	private class ToSourcesFromBeginningAction extends WsAbstractAction {
		public ToSourcesFromBeginningAction() {
			super(bundle, "MappingsTab.Action.ToSourcesFromBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToSourcesFromBeginning();
		}
	}

	/**
	 * Propagate all target columns at the end of the source areas column definition.
	 */
	private class ToSourcesFromEndAction extends WsAbstractAction {
		public ToSourcesFromEndAction() {
			super(bundle, "MappingsTab.Action.ToSourcesFromEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToSourcesFromEnd();
		}
	}

	/**
	 * See FromTargetsToSourcesAction.
	 */
	private class FromTargetsAction extends WsAbstractAction {
		public FromTargetsAction() {
			super(bundle, "MappingsTab.Action.FromTargets", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate all target columns to sources (associated to this container), obeying all
	 * the filtering rules.
	 */
	private class FromTargetsToSourcesAction extends WsAbstractAction {
		public FromTargetsToSourcesAction() {
			super(bundle, "MappingsTab.Action.FromTargetsToSources", 0);
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Actions:PropagateColumns:FromTargets:ToSources"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromTargetsToSources();
		}
	}

	/**
	 * Propagate all target columns from the first position in the source areas column
	 * definition.
	 */
	private class FromTargetsToBeginningAction extends WsAbstractAction {
		public FromTargetsToBeginningAction() {
			super(bundle, "MappingsTab.Action.FromTargetsToBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromTargetsToBeginning();
		}
	}

	/**
	 * Propagate all target columns at the end of the source areas column definition.
	 */
	private class FromTargetsToEndAction extends WsAbstractAction {
		public FromTargetsToEndAction() {
			super(bundle, "MappingsTab.Action.FromTargetsToEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromTargetsToEnd();
		}
	}

	/**
	 * See FromSourcesToTargetsAction.
	 */
	private class FromSourcesAction extends WsAbstractAction {
		public FromSourcesAction() {
			super(bundle, "MappingsTab.Action.FromSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate <strong>all</strong> source columns to targets (associated to this container),
	 * obeying all the propagation filtering rules.
	 */
	private class FromSourcesToTargetsAction extends WsAbstractAction {
		public FromSourcesToTargetsAction() {
				// This constructor reads m_configuration, so m_configuration must be assigned
				// before the action is created or it throws a NullPointerException. A value of 0
				// picks the plain label and any other value the "2" label.
				super(bundle, (m_configuration.getPropagationActionsVisible() == 0 ? "MappingsTab.Action.FromSourcesToTargets" : "MappingsTab.Action.FromSourcesToTargets2"),0);
				setIcon(AppIconFactory.getInstance().getIconForAction("Actions:PropagateColumns:FromSources:ToTargets"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromSourcesToTargets();
		}
	}

	/**
	 * Propagate all source columns from the first position in the target areas column
	 * definition.
	 */
	private class FromSourcesToBeginningAction extends WsAbstractAction {
		public FromSourcesToBeginningAction() {
			super(bundle, "MappingsTab.Action.FromSourcesToBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromSourcesToBeginning();
		}
	}

	/**
	 * Propagate all source columns at the end of the target areas column definition.
	 */
	private class FromSourcesToEndAction extends WsAbstractAction {
		public FromSourcesToEndAction() {
			super(bundle, "MappingsTab.Action.FromSourcesToEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromSourcesToEnd();
		}
	}

	/**
	 * See SelectedTargetColumnsToSourcesAction.
	 */
	private class SelectedTargetColumnsAction extends WsAbstractAction {
		public SelectedTargetColumnsAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate the selected target columns to sources (associated to this container),
	 * obeying all the filtering rules.
	 */
	private class SelectedTargetColumnsToSourcesAction extends WsAbstractAction {
		public SelectedTargetColumnsToSourcesAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumnsToSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedTargetColumnsToSources();
		}
	}

	/**
	 * Propagate the selected target columns from the first position in the source areas
	 * column definition.
	 */
	private class SelectedTargetColumnsToBeginningAction extends WsAbstractAction {
		public SelectedTargetColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedTargetColumnsToBeginning();
		}
	}

	/**
	 * Propagate the selected target columns at the end of the source areas column
	 * definition.
	 */
	private class SelectedTargetColumnsToEndAction extends WsAbstractAction {
		public SelectedTargetColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedTargetColumnsToEnd();
		}
	}

	/**
	 * See SelectedSourceColumnsToTargetsAction.
	 */
	private class SelectedSourceColumnsAction extends WsAbstractAction {
		public SelectedSourceColumnsAction() {
			super(bundle, "MappingsTab.Action.SelectedSourceColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate selected source columns to targets (associated to this container),
	 * obeying all the filtering rules.
	 */
	private class SelectedSourceColumnsToTargetsAction extends WsAbstractAction {
		public SelectedSourceColumnsToTargetsAction() {
				// Label and icon follow different tests. With 0 you get the plain label and no
				// icon, with 1 the "2" label and the icon, and with any other value the "2" label
				// and no icon. m_configuration must be set before construction.
				super(bundle, (m_configuration.getPropagationActionsVisible() == 0 ? "MappingsTab.Action.SelectedSourceColumnsToTargets" : "MappingsTab.Action.SelectedSourceColumnsToTargets2"), 257);
				if (m_configuration.getPropagationActionsVisible() != 1)
					setIcon(null);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedSourceColumnsToTargets();
		}
	}

	/**
	 * Propagate selected source columns from the first position in the target areas
	 * column definition.
	 */
	private class SelectedSourceColumnsToBeginningAction extends WsAbstractAction {
		public SelectedSourceColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.SelectedSourceColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedSourceColumnsToBeginning();
		}
	}

	/**
	 * Propagate selected source columns at the end of the target areas column definition.
	 */
	private class SelectedSourceColumnsToEndAction extends WsAbstractAction {
		public SelectedSourceColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.SelectedSourceColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedSourceColumnsToEnd();
		}
	}

	/**
	 * See UpdateSelectedTargetColumnsToSourcesAction.
	 */
	private class UpdateSelectedTargetColumnsAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Update the selected target columns to sources (associated to this container),
	 * obeying all the filtering rules.
	 */
	private class UpdateSelectedTargetColumnsToSourcesAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsToSourcesAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumnsToSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedTargetColumnsToSources();
		}
	}

	/**
	 * Update the selected target columns from the first position in the source areas
	 * column definition.
	 */
	private class UpdateSelectedTargetColumnsToBeginningAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedTargetColumnsToBeginning();
		}
	}

	/**
	 * Update the selected target columns at the end of the source areas column definition.
	 */
	private class UpdateSelectedTargetColumnsToEndAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedTargetColumnsToEnd();
		}
	}

	/**
	 * See UpdateSelectedSourceColumnsToTargetsAction.
	 */
	private class UpdateSelectedSourceColumnsAction extends WsAbstractAction {
		public UpdateSelectedSourceColumnsAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedSourceColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Update selected source columns to targets (associated to this container), obeying
	 * all the filtering rules.
	 */
	private class UpdateSelectedSourceColumnsToTargetsAction extends WsAbstractAction {
		public UpdateSelectedSourceColumnsToTargetsAction() {
				// This follows the same label and icon rule as
				// SelectedSourceColumnsToTargetsAction, and m_configuration must likewise be set
				// before construction.
				super(bundle, (m_configuration.getPropagationActionsVisible() == 0 ? "MappingsTab.Action.UpdateSelectedSourceColumnsToTargets" : "MappingsTab.Action.UpdateSelectedSourceColumnsToTargets2"), 257);
				if (m_configuration.getPropagationActionsVisible() != 1)
					setIcon(null);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedSourceColumnsToTargets();
		}
	}

	/**
	 * Update selected source columns from the first position in the target areas
	 * column definition.
	 */
	private class UpdateSelectedSourceColumnsToBeginningAction extends WsAbstractAction {
		public UpdateSelectedSourceColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedSourceColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedSourceColumnsToBeginning();
		}
	}

	/**
	 * Update selected source columns at the end of the target areas column definition.
	 */
	private class UpdateSelectedSourceColumnsToEndAction extends WsAbstractAction {
		public UpdateSelectedSourceColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedSourceColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedSourceColumnsToEnd();
		}
	}

	private class MapAllAction extends WsAbstractAction {
		public MapAllAction() {
			super(bundle, "MappingsTab.Action.MapAll",
				1);
			setIcon(AppIconFactory.getInstance().getIconForAction("Actions:MapColumns"));
		}

		public void actionPerformed(ActionEvent ev) {
			mapColumns();
		}
	}

	private class MapSelectedColumnsAction extends WsAbstractAction {
		public MapSelectedColumnsAction() {
			super(bundle, "MappingsTab.Action.MapSelectedColumns",
				1);
			setIcon(AppIconFactory.getInstance()
					.getIconForAction("MapSelectedColumns"));
		}

		public void actionPerformed(ActionEvent ev) {
			createPairingsBetweenSelectedColumns();
		}
	}

	private class SettingsAction extends WsDropMenuAction {
		public SettingsAction() {
			super(bundle, "MappingsTab.Action.Settings",
				16);
			setIcon(AppIconFactory.getInstance().getIconForAction("OptionsDropMenu"));
		}
	}

	private class IncludeTransformationInPropagationAction
		extends WsAbstractToggleAction {
		public IncludeTransformationInPropagationAction() {
			super(bundle, "MappingsTab.Action.IncludeTransformationInPropagation",
				256);
		}

		public void actionPerformed(ActionEvent ev) {
			// The toggle's checked state is written directly to the container's propagation flag.
			m_container.setIncludedInPropagation(isSelected());
		}
	}

	private class IncludeTransformationInMappingAction
		extends WsAbstractToggleAction {
		public IncludeTransformationInMappingAction() {
			super(bundle, "MappingsTab.Action.IncludeTransformationInMapping",
				256);
		}

		public void actionPerformed(ActionEvent ev) {
			// The toggle's checked state is written directly to the container's mapping flag.
			m_container.setIncludedInMapping(isSelected());
		}
	}

	private class IncludeColumnsInPropagationAction extends WsAbstractToggleAction {
		public IncludeColumnsInPropagationAction() {
			super(
					bundle,
					"MappingsTab.Action.IncludeSelectedColumnsInPropagation",
					256);
		}

		public void actionPerformed(ActionEvent ev) {
			// A checked box means included. Checking it removes the selected columns from the
			// exclude-from-propagation list, and unchecking adds them back.
			if (isSelected())
				removeSelectedColumnsFromExcludeFromPropagation();
			else
				addSelectedColumnsToExcludeFromPropagation();
		}
	}

	private class IncludeColumnsInMappingAction extends WsAbstractToggleAction {
		public IncludeColumnsInMappingAction() {
			super(bundle, "MappingsTab.Action.IncludeSelectedColumnsInMapping",
				256);
		}

		public void actionPerformed(ActionEvent ev) {
			// A checked box means included. Checking it removes the selected columns from the
			// exclude-from-mapping list, and unchecking adds them back.
			if (isSelected())
				removeSelectedColumnsFromExcludeFromMapping();
			else
				addSelectedColumnsToExcludeFromMapping();
		}
	}

	private class NewColumnAction extends WsAbstractAction {
		public NewColumnAction() {
			super(bundle, "MappingsTab.Action.NewColumn",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:NewColumn"));
		}

		public void actionPerformed(ActionEvent ev) {
			createNewTargetColumn();
		}
	}

	private class ImportColumnsAction extends WsAbstractAction {
		public ImportColumnsAction() {
			super(bundle, "MappingsTab.Action.ImportColumns",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Common:ImportColumns"));
		}

		public void actionPerformed(ActionEvent ev) {
			importColumns();
		}
	}

	private class MoveUpAction extends WsAbstractAction {
		public MoveUpAction() {
			super(bundle, "MappingsTab.Action.MoveUp",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
		}

		public void actionPerformed(ActionEvent ev) {
			// This passes 0 as the direction argument, while MoveDownAction passes 1.
			moveSelectedTargetColumns(0);
		}
	}

	private class MoveDownAction extends WsAbstractAction {
		public MoveDownAction() {
			super(bundle, "MappingsTab.Action.MoveDown",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
		}

		public void actionPerformed(ActionEvent ev) {
			moveSelectedTargetColumns(1);
		}
	}

	private class FixWarningAction extends WsAbstractAction {
		public FixWarningAction() {
			super(bundle, "MappingsTab.Action.FixWarning",
				258);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	private class FixWarningDropMenuAction extends WsDropMenuAction {
		public FixWarningDropMenuAction() {
			super(bundle, "MappingsTab.Action.FixWarningDropMenu",
				18);
		}

	}

	private class FixSourceColumnAction extends WsAbstractAction {
		public FixSourceColumnAction() {
			super(bundle, "MappingsTab.Action.FixSourceColumn",
				256);
		}

		public void actionPerformed(ActionEvent ev) {
			// The fix only acts on exactly one selected row. An empty selection or several rows
			// does nothing.
			int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();

			if (aRows.length != 1)
				return;

			// The selection gives a view row, so it is converted to the model index before asking
			// the model for the mapping. Without the conversion the wrong mapping would be fixed
			// whenever the view order differs from the model order.
			int iRow = m_tblTargetColumns.convertRowIndexToModel(aRows[0]);
			IMapping mapping = m_mdlTargetColumns.getMapping(iRow);

			IColumn[] sources = mapping.getSources();
			IColumn[] targets = mapping.getTargets();

			// only a one-to-one mapping can be fixed
			if (sources.length != 1 || targets.length != 1)
				return;

			// Both setters run inside one compound edit, so a single undo reverts type and length
			// together. The finally block ends the compound edit even if a setter throws, so later
			// edits are not merged into it.
			m_mdlJob.startCompoundUndoable();

			try {
				// Only the source column changes here: it takes the target's type and length. For
				// example, a target of type T and length 8 leaves the source with type T and
				// length 8.
				sources[0].setType(targets[0].getType());
				sources[0].setLength(targets[0].getLength());
			}
			finally {
				m_mdlJob.endCompoundUndoable();
			}
		}
	}

	private class FixTargetColumnAction extends WsAbstractAction {
		public FixTargetColumnAction() {
			super(bundle, "MappingsTab.Action.FixTargetColumn",
				256);
		}

		/**
		 * This mirrors FixSourceColumnAction with the direction reversed. It has the same
		 * single-row and one-to-one checks and the same compound undo, but the target takes the
		 * source's type and length.
		 */
		public void actionPerformed(ActionEvent ev) {
			int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();

			if (aRows.length != 1)
				return;

			int iRow = m_tblTargetColumns.convertRowIndexToModel(aRows[0]);
			IMapping mapping = m_mdlTargetColumns.getMapping(iRow);

			IColumn[] sources = mapping.getSources();
			IColumn[] targets = mapping.getTargets();

			// only a one-to-one mapping can be fixed
			if (sources.length != 1 || targets.length != 1)
				return;

			m_mdlJob.startCompoundUndoable();

			try {
				targets[0].setType(sources[0].getType());
				targets[0].setLength(sources[0].getLength());
			}
			finally {
				m_mdlJob.endCompoundUndoable();
			}
		}
	}

}
