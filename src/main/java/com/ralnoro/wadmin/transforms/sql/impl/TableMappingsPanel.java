/*
 * Turns a drag-and-drop between a source-column table and a target-column table into mappings in
 * an IMappingsContainer. It reads columns and existing mappings through the table models captured
 * when the source and target tables are set. Before anything changes, each drop is checked with
 * the container's isMappingAllowed against the full proposed source list; a rejected drop shows
 * the container's reason and changes nothing. Source columns added to existing mappings are
 * wrapped in a compound undoable, so a single undo reverts the whole drop.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.wadmin.visuals.common.SourceColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WsMapping;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsTableMappingsPanel;

import java.util.List;
import javax.swing.JOptionPane;

public class TableMappingsPanel extends WsTableMappingsPanel {

	private TargetColumnsTableModel m_mdlTargetColumns;
	private SourceColumnsTableModel m_mdlSourceColumns;
	private IMappingsContainer m_container;

	public TableMappingsPanel(WsTable tblSource, WsTable tblTarget, IMappingsContainer container) {
		super(tblSource, tblTarget);
		m_container = container;
	}

	/**
	 * The cast requires a SourceColumnsTableModel; onCreateMappings reads source columns through
	 * this captured model.
	 */
	public void setSourceTable(WsTable tblSource) {
		super.setSourceTable(tblSource);
		m_mdlSourceColumns = (SourceColumnsTableModel) tblSource.getModel();
	}

	/**
	 * The cast requires a TargetColumnsTableModel, which supplies target columns and their current
	 * mappings by row.
	 */
	public void setTargetTable(WsTable tblTarget) {
		super.setTargetTable(tblTarget);
		m_mdlTargetColumns = (TargetColumnsTableModel) tblTarget.getModel();
	}

	protected void onCreateMappings(List lPairings) {
		// The dragging flag is cleared first, so it is reset even for an empty or rejected drop;
		// m_bDragFromSourceToTarget is inherited.
		m_bDragging = false;

		if (lPairings.isEmpty())
			return;

		if (m_bDragFromSourceToTarget) {
			// Source columns were dropped onto a target column.
			// All dragged source columns are mapped to the target of the
			// first pairing.
			int iTarget = ((WsMapping) lPairings.get(0)).getTarget();
			IMapping mapping = m_mdlTargetColumns.getMapping(iTarget);
			IColumn[] aTargets = new IColumn[] { m_mdlTargetColumns.getTargetColumn(iTarget) };
			// For example, dropping source rows 2 and 5 onto a target that already maps s1
			// proposes [s1, s2, s5] for the check.
			IColumn[] aSources = createProposedSourceColumns(mapping, lPairings);
			if (!m_container.isMappingAllowed(aSources, aTargets)) {
				MessageUtil.displayMessage(m_container.getReasonMappingIsNotAllowed(aSources, aTargets),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (mapping == null) {
				// New mappings.
				m_container.addMapping(aSources, aTargets);
			} else {
				// Add new source columns to the already mapped sources.
				m_container.getModel().startCompoundUndoable();
				// Each addSource is a separate model change; the compound undoable groups them,
				// and finally closes it even if an add throws.
				try {
					for (int i = 0; i < lPairings.size(); i++) {
						WsMapping pairing = (WsMapping) lPairings.get(i);
						mapping.addSource(m_mdlSourceColumns.getSourceColumn(pairing.getSource()));
					}
				} finally {
					m_container.getModel().endCompoundUndoable();
				}
			}
		} else {
			// Each pairing maps its source column to its own target column.
			// All pairings are checked before any mapping is changed.
			IColumn[] aTargets = new IColumn[1];
			// Each pairing is checked against its target's current mapping only, not against other
			// pairings in the same drop; a single rejection aborts the whole drop before any
			// change.
			for (int i = 0; i < lPairings.size(); i++) {
				WsMapping pairing = (WsMapping) lPairings.get(i);
				int iTargetColumn = pairing.getTarget();
				aTargets[0] = m_mdlTargetColumns.getTargetColumn(iTargetColumn);
				IColumn[] aSources = createProposedSourceColumns(m_mdlTargetColumns.getMapping(iTargetColumn), pairing);
				if (!m_container.isMappingAllowed(aSources, aTargets)) {
					MessageUtil.displayMessage(m_container.getReasonMappingIsNotAllowed(aSources, aTargets),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// A new mapping is added through the container, while an existing one gains the source
			// column; all of it falls inside one compound undoable.
			m_container.getModel().startCompoundUndoable();
			try {
				IColumn[] aSources = new IColumn[1];
				for (int i = 0; i < lPairings.size(); i++) {
					WsMapping pairing = (WsMapping) lPairings.get(i);
					int iTarget = pairing.getTarget();
					aTargets[0] = m_mdlTargetColumns.getTargetColumn(iTarget);
					IMapping mapping = m_mdlTargetColumns.getMapping(iTarget);
					if (mapping == null) {
						// Handling for a new mapping.
						aSources[0] = m_mdlSourceColumns.getSourceColumn(pairing.getSource());
						m_container.addMapping(aSources, aTargets);
					} else {
						// Handling for an already existing mapping.
						mapping.addSource(m_mdlSourceColumns.getSourceColumn(pairing.getSource()));
					}
				}
			} finally {
				m_container.getModel().endCompoundUndoable();
			}
		}
	}

	/**
	 * Existing sources come first, followed by the dragged sources in drop order, and duplicates
	 * are kept. With 2 mapped sources and 3 pairings, the array has length 5 and the new columns
	 * fill indices 2 to 4.
	 */
	private IColumn[] createProposedSourceColumns(IMapping mapping, List lPairings) {
		IColumn[] aSources;
		int iSource;
		if (mapping != null) {
			// Add new source columns to the already mapped sources.
			int nSources = mapping.getSourceCount();
			aSources = new IColumn[nSources + lPairings.size()];
			System.arraycopy(mapping.getSources(), 0, aSources, 0, nSources);
			iSource = nSources;
		} else {
			// New mapping.
			aSources = new IColumn[lPairings.size()];
			iSource = 0;
		}
		for (int i = 0; i < lPairings.size(); i++) {
			WsMapping pairing = (WsMapping) lPairings.get(i);
			aSources[iSource++] = m_mdlSourceColumns.getSourceColumn(pairing.getSource());
		}
		return aSources;
	}

	/**
	 * Proposes the current sources plus one: for existing [a, b] and dragged c, the result is [a,
	 * b, c]; with no mapping, it is just [c].
	 */
	private IColumn[] createProposedSourceColumns(IMapping mapping, WsMapping pairing) {
		IColumn source = m_mdlSourceColumns.getSourceColumn(pairing.getSource());
		if (mapping == null)
			return new IColumn[] { source };
		int nSources = mapping.getSourceCount();
		IColumn[] aSources = new IColumn[nSources + 1];
		System.arraycopy(mapping.getSources(), 0, aSources, 0, nSources);
		aSources[nSources] = source;
		return aSources;
	}
}
