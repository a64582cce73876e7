package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import MITI.util.ArrayUtil;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.TableUtil;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.visuals.common.OptionsTab;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;

/**
 * SQLMergeOptionsTab
 */
public class SQLMergeOptionsTab extends OptionsTab
{

	private static WAdminResource bundle = WAdminResource.getBundle(SQLMergeOptionsTab.class);
	
	private SQLMergeTransformModel m_merge = null;
	private IPromptModel m_mdlPrompt = null;
	
	/**
	 * Constructor
	 * 
	 * @param merge
	 * @param optionModel
	 * @param helpMapID
	 * @param showRequiredCheckbox 
	 */
	public SQLMergeOptionsTab(SQLMergeTransformModel merge, IPromptModel optionModel, 
		String helpMapID, boolean showRequiredCheckbox)
	{
		super(optionModel, helpMapID, showRequiredCheckbox);

		m_merge = merge;
		m_mdlPrompt = optionModel;
	}


	/**
	 * Validate Data
	 */
	public boolean validateData()
	{
		// Validation only applies when the OracleErrorTable option holds a physical table; any
		// other value, including none, passes.
		Object obj = m_mdlPrompt.getOptionValue("OracleErrorTable");
		if (obj == null || !(obj instanceof IPhysicalTable))
		{
			// no table associated with Oracle Error table param
			return true;
		}

		IPhysicalTable table = (IPhysicalTable)obj;
		// The DBMS type name must equal "Oracle" exactly, case included.
		if (!"Oracle".equals(table.getDBMSType().getDBMSTypeName()))
		{
			// This table isn't Oracle - we can't have a non-Oracle table
			// as an oracle error log table
			MessageUtil.displayMessage(
				bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.NotOracle.txt"), //$NON-NLS-1$
				bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.title.txt")); //$NON-NLS-1$

			return false;
		}
		
		try
		{
			// The error table is appended to the merge's source and target tables so the
			// execution-server check covers all of them in one call.
			if (TableUtil.hasEqualDeployedComponents(m_merge.getExecutionServer(),
				(IPhysicalTable[])ArrayUtil.addObject(m_merge.getSourceTargetTables(), table, IPhysicalTable.class)) == false)
			{
				// the error log table isn't part of the same server as the other tables
				MessageUtil.displayMessage(
					bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.NotSameServer.txt"), //$NON-NLS-1$
					bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.title.txt")); //$NON-NLS-1$

				return false;
			}
		}
		catch (BadLibraryDefinitionException e)
		{
			// A bad library definition fails validation silently; it is only logged at debug
			// level.
			ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException", e); //$NON-NLS-1$
			return false;
		}
		
		// The checks run in order and stop at the first failure, so the user sees at most one
		// message.
		if (m_merge.containsInDataSources(table))
		{
			// the error log table is a source in the model
			MessageUtil.displayMessage(
				bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.NotSource.txt"), //$NON-NLS-1$
				bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.title.txt")); //$NON-NLS-1$

			return false;
		}

		if (m_merge.containsInDataTargets(table))
		{
			// the error log table is a target in the model
			MessageUtil.displayMessage(
				bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.NotTarget.txt"), //$NON-NLS-1$
				bundle.getString("SQLMergeOptionsTab.InvalidOracleErrorLogTable.title.txt")); //$NON-NLS-1$

			return false;
		}

		return true;		
	}
}
