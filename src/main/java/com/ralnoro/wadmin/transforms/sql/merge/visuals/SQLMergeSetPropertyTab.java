/*
 * Adapts the update SET-clause property tab for a merge transform. Construction is left to the
 * parent tab; setName also picks a help topic from the tab's label, and the expression panel is a
 * merge-specific one built from the parent transform and the current set statement.
 */
package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformAdapter;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.wadmin.transforms.sql.update.visuals.SQLUpdateSetPropertyTab;
import com.ralnoro.wadmin.transforms.sql.update.visuals.SetExpressionPanel;
import com.ralnoro.workspace.WAdminResource;

public class SQLMergeSetPropertyTab extends SQLUpdateSetPropertyTab
{
	/**
	 * Constructor
	 * 
	 * @param merge
	 * @param setStatement
	 * @param transform
	 */
	public SQLMergeSetPropertyTab(SQLMergeTransformModel merge, SetStatement setStatement, 
		IBooleanExpressionContainer transform)
	{
		super(merge, setStatement, transform);
	}

	/**
	 * Sets the name and the matching help topic
	 */
	public void setName(String name)
	{
		super.setName(name);

		// setup the help file info
		WAdminResource bundle = WAdminResource.getBundle(SQLMergeTransformAdapter.class);
		setHelpProduct("wdb"); //$NON-NLS-1$
		// The name is matched against localized labels, so any other name keeps the help topic
		// already set; a null name throws here.
		if (name.equals(bundle.getString("SQLMergeTransformAdapter.Update.txt")))
		{
			setHelpTopic("sql_merge_update"); //$NON-NLS-1$
		}
		else if (name.equals(bundle.getString("SQLMergeTransformAdapter.Insert.txt")))
		{
			setHelpTopic("sql_merge_insert"); //$NON-NLS-1$
		}
	}

	/**
	 * @see com.ralnoro.wadmin.transforms.sql.update.visuals.SQLUpdateSetPropertyTab#createSetExpressionPanel()
	 */
	protected SetExpressionPanel createSetExpressionPanel()
	{
		// The cast requires the parent transform to be a SQLMergeTransformModel, or a
		// ClassCastException is thrown.
		MergeSetExpressionPanel panel = new MergeSetExpressionPanel((SQLMergeTransformModel)getParentTransform(),
			getSetStatement());
		return panel;
	}
}
