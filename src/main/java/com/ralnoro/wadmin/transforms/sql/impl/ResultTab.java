/*
 * Result tab of the query builder, which edits the query's select results through an embedded
 * MappingsTab configured for SQL syntax, multiple source tables and set-operator specifics. The
 * constructor must run initialize before layoutWidgets, because the MappingsTab is built from the
 * configuration. Loading, validation and cleanup are all passed to the embedded tab.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

public class ResultTab extends WAPropertyTab {

	private static WAdminResource bundle = WAdminResource.getBundle(ResultTab.class);

	private IQuery query;

	// Widgets
	private MappingsTab.Configuration config;
	private MappingsTab tab;

	public ResultTab(IQuery query) {
		setName(bundle.getString("ResultTab.Title.txt"));
		this.query = query;

		// online help
		setHelpProduct("wdb");
		setHelpTopic("sql_qrybld_res");

		initialize();
		layoutWidgets();
	}

	protected void initialize() {
		config = new MappingsTab.Configuration();
		config.setDragMultipleSourceColumnsEnabled(true);
		config.setUseSQLSyntax(true);
		// Hides the sort-order and summary-role target columns and the subquery expression action;
		// settings are stored under the set-operator key prefix.
		config.setHiddenColumnsInTargetColumnsTable(new int[] { TargetColumnsTableModel.SORT_ORDER_COLUMN, TargetColumnsTableModel.SUMMARY_ROLE_COLUMN });
		config.setHiddenExpressionActions(new int[] { MappingsTab.Configuration.SUBQUERY_ACTION });
		config.setSettingsKeyPrefix("MappingsTab.SQLSetOperators");
		config.setSetOperatorSpecificsEnabled(true);
		config.setMultipleSourceTablesEnabled(true);
	}

	public void moveDataToView() throws MdException, RemoteException {
		tab.moveDataToView();
	}

	protected void layoutWidgets() {

		tab = new MappingsTab(query.getSelectResults(), config);
		setLayout(new BorderLayout());
		add(tab, BorderLayout.CENTER);
	}

	public boolean validateData() {
		return tab.validateData();
	}

	/**
	 * The inner tab is set to null here, so moveDataToView and validateData must not be called
	 * after cleanup.
	 */
	public void saveSettingsAndCleanUp() {
		super.saveSettingsAndCleanUp();
		if (tab != null) {
			tab.saveSettingsAndCleanUp();
			tab = null;
		}
	}
}
