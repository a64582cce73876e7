/*
 * Models a job transform that applies one selected mining result to a source table, stores that
 * choice in metadata, and generates data step code for it. The selected result is set through
 * undoable setMiningResult calls, written by saveToOMR as the classifier map's sole source
 * specification, and read back by loadFromOMR. getGeneratedCode either emits the result's own
 * program as-is, or wraps it in an optional mapping step and a data step that keeps the target
 * columns and fills the generated columns. createGeneratedColumnsTable builds those generated
 * columns and remembers the table, so the next changed save queues it for deletion.
 */
package com.ralnoro.etl.models.job.transforms.miningresults.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.miningresults.IMiningResult;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class MiningResultsTransformModel extends AbstractDataTransform
{

	private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.MiningResults";
	private static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.visuals.MiningResults";
	private static final String ARM_DISPLAY_NAME = "MiningResults";
	private static final String GEN_MODEL_KEY = "Generated ModelKey Column";
	private static final String GEN_DATE_TIME = "Generated DateTime Column";
	private static final String GEN_DATE = "Generated Date Column";
	public static final String MINING_RESULT_CHANGED = "MiningResultTransformModel:MiningResultChanged";
	private static final String MiningResults_OPTIONS = "MiningResults";
	private static final String CM_NAME = "MiningResults";      

	private IMiningResult m_oMiningResult; // The mining result object.
	/**
	 * Set only by createGeneratedColumnsTable; while it is non-null, every save of a changed model
	 * adds it to the deleted objects.
	 */
	private IPhysicalTable m_generatedTable;

	public MiningResultsTransformModel(String sID, IModel model)
	{
		super(sID, model);
	}

	public static String getTransformTypeID()
	{
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformRole()
	{
		return TRANSFORMATION_ROLE;
	}

	protected String getTransformClass()
	{
		return TRANSFORMATION_CLASS;
	}

	protected String getDefaultName()
	{
		return RB.getStringResource("MiningResultsTransformModel.Name.txt");
	}

	public String getDisplayType()
	{
		return RB.getStringResource("MiningResultsTransformModel.DisplayType.txt");
	}

	public String getAbsoluteName()
	{
		return ARM_DISPLAY_NAME;
	}

	public void addDefaultSettings()
	{
		// Create a new target table.
		addNewWorkTable();
	}

	public boolean isChanged()
	{
		return (super.isChanged());
	}

	/**
	 * Reports the mining result's input table, not the data targets, and casts it to a physical
	 * table. With no result or no input table, the array is empty.
	 */
	public IPhysicalTable[] getTargetTables()
	{
		if (m_oMiningResult == null)
		{
			return new IPhysicalTable[0];
		}

		ITable miningTable = m_oMiningResult.getInputTable();
		if (miningTable != null)
		{
			return new IPhysicalTable[]{(IPhysicalTable) miningTable};
		}

		return new IPhysicalTable[0];
	}

	public boolean isComplete()
	{
		// A transform with no mining result selected is never complete, whatever the base class
		// decides.
		return (super.isComplete() && (getMiningResult() != null));
	}

	public List getReasonsIncomplete()
	{
		// Adds to the list returned by the base class, so that list must accept additions.
		List lReasons = super.getReasonsIncomplete();
		if (getMiningResult() == null)
		{
			lReasons.add(RB.getStringResource("MiningResultsTransformModel.ReasonIncomplete.NoMiningResultSelected.txt"));
		}
		return lReasons;
	}

	public void saveToOMR(OMRAdapter omr) throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException
	{
		// An unchanged model skips the whole save, including queuing the generated table for
		// deletion.
		if (!isChanged())
		{
			return;
		}
		// If a generated table exists, delete it
		if (m_generatedTable != null)
		{
			getDeletedObjects().add(
				m_generatedTable);
		}

		super.saveToOMR(omr);

		ClassifierMap mdoCM = getClassifierMapObject(omr);
		mdoCM.setTransformRole(CM_NAME);
		List lSourceSpecifications = mdoCM.getSourceSpecifications(); 
		// Clearing first means the map holds at most the current result; with no result selected,
		// it ends up with no source specifications at all.
		lSourceSpecifications.clear(); // Ditch any existing mining results

		if (m_oMiningResult != null)
		{
			// The result is saved before its metadata object is acquired and attached to the map.
			m_oMiningResult.saveToOMR(omr);
			MiningResult mdoResult = (MiningResult)omr.acquireOMRObject(m_oMiningResult);
			lSourceSpecifications.add(mdoResult);
		}

		setChanged(false);
	}

	public void loadFromOMR(OMRAdapter omr) throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException
	{

		super.loadFromOMR(omr);

		// Iterate through the classifier map object, looking for the mining result
		ClassifierMap mdoCM = getClassifierMapObject(omr);
		AssociationList lSourceSpecs = mdoCM.getSourceSpecifications();
		// Each MiningResult entry overwrites the field, so with several entries the last one wins.
		// With none, the field keeps whatever value it already had.
		for (int iSource = 0; iSource < lSourceSpecs.size(); ++iSource)
		{
			if (lSourceSpecs.get(iSource) instanceof MiningResult)
			{
				// Load the mining result
				m_oMiningResult = (IMiningResult)omr.acquireObject((Root)lSourceSpecs.get(iSource)); // Read the mining result
				m_oMiningResult.loadFromOMR(omr);
			}
		}

		setChanged(false);
	}

	/**
	 * Returns the first list entry whose unqualified column name (exact, case-sensitive match),
	 * type and length all equal oColumn's. Returns null if there is none.
	 */
	private IColumn findColumnInList(List lColumns, IColumn oColumn)
	{
		int nColumns = lColumns.size();
		for (int iColumn = 0; iColumn < nColumns; ++iColumn)
		{
			IColumn oRequiredColumn = (IColumn)lColumns.get(iColumn);
			if (oColumn.getColumnName(false).equals(oRequiredColumn.getColumnName(false)) &&
			oColumn.getType() == oRequiredColumn.getType() &&
			oColumn.getLength() == oRequiredColumn.getLength())
			{
				return oRequiredColumn;
			}
		}
		return null;
	}

	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		super.getGeneratedCode(codeSegment);

		if (getMiningResult() == null)
		{
			return codeSegment;
		}

		// Any source code type other than "SAS Program" (compared ignoring case) is wrapped in
		// generated steps. A plain program is emitted unchanged in the else branch.
		if (!getMiningResult().getSourceCodeType().equalsIgnoreCase("SAS Program"))
		{

			// Generate extra mapping step if required.
			IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
			IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];

			String sourceCode = null;
			ITable mappingTarget = null;
			IMiningResult miningResult = getMiningResult();
			mappingTarget = miningResult.getInputTable();
			sourceCode = miningResult.getSourceCode();

			List lMapSourceColumns = new ArrayList();
			IColumn[] aSourceColumns = source.getColumns();

			List lTargetColumns = new ArrayList();
			lTargetColumns.addAll(Arrays.asList(target.getColumns()));
			List lRequiredSourceColumns = new ArrayList();
			if (mappingTarget != null)
			{
				lRequiredSourceColumns.addAll(Arrays.asList(mappingTarget.getColumns()));
			}

			// Find all columns which exist in the source, output, but NOT the mining results source
			for (int iSourceColumn = 0; iSourceColumn < source.getColumnCount(); iSourceColumn++)
			{
				IColumn sourceColumn = aSourceColumns[iSourceColumn];
				IColumn oTargetColumn = findColumnInList(lTargetColumns, sourceColumn);
				if (oTargetColumn != null)
				{
					IColumn oRequiredColumn = findColumnInList(lRequiredSourceColumns, sourceColumn);
					if (oRequiredColumn == null)
					{
						lMapSourceColumns.add(oTargetColumn);
					}
				}
			}

			boolean bMappingNeeded = false;
			String mappingStepOutputName = "";
			// Mapping is considered only when the mining result has an input table to map onto.
			if (source != null && mappingTarget != null)
			{
				bMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), source, mappingTarget, null, true);
			}
			if (bMappingNeeded)
			{
				// The mapping output goes to a fresh work table. The later "set &SYSLAST" reads
				// the last data set created, which is this output when mapping runs.
				mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);
				getOrdinaryMappingCode(codeSegment,
					source,
					(IPhysicalTable) mappingTarget,
					mappingStepOutputName, // Output tablename,
					"&SYSLAST", 
				getTableOptionObject(source, true).getTableOptions(
					codeSegment.getCurrentServer()), // Input table options,
				null, // Output table options
			true, // Format in?
			true, // Format out?
			true, // Order columns?
			(IColumn[])lMapSourceColumns.toArray(new IColumn[lMapSourceColumns.size()]), // Generate columns for.
			null, // password list.
			false, // Pushdownable?
			null, null, null);
			}

			IColumn[] columns = target.getColumns();
			// The keep list covers every target column, so anything else the step creates is
			// dropped.
			String keepColumns = codeSegment.makeColumnList(columns, "   ", codeSegment.isQuoting(), " ");
			StringBuffer extraColumnsList = new StringBuffer();
			for (int iColumn = 0; iColumn < columns.length; iColumn++)
			{
				IColumn column = columns[iColumn];
				String colName = column.getName();
				String colDesc = column.getDescription();
				// Generated columns are recognized by their description, the same strings
				// createGeneratedColumnsTable assigns. Example: a 32-long column named ModelKey
				// yields "length ModelKey $32;" followed by an assignment of the model key as a
				// quoted string.
				if (colDesc.equals(GEN_MODEL_KEY))
				{
					extraColumnsList.append("length ").append(colName).append(" $").append(Integer.toString(column.getLength())).append(";\n");
					extraColumnsList.append(colName).append(" = \"").append(miningResult.getModelKey()).append("\";\n");
				}
				else if (colDesc.equals(GEN_DATE_TIME))
				{
					extraColumnsList.append(colName).append(" = ").append("datetime();\n");
				}
				else if (colDesc.equals(GEN_DATE))
				{
					extraColumnsList.append(colName).append(" = ").append("date();\n");
				}
			}

			// Any existing target is deleted before the data step recreates it.
			genTableDelete(codeSegment, target);
			codeSegment.addSourceCode("data ").addSourceCode(target.getFullNameQuotedAsNeeded(codeSegment)).addSourceCode("\n")
				.addSourceCode("        (keep = ").addSourceCode(keepColumns);
			String targetTableOptions = getTableOptionObject(target, false).getTableOptions(codeSegment.getCurrentServer());
			if (targetTableOptions.length() > 0)
			{
				codeSegment.addSourceCode("\n").addSourceCode("         ").addSourceCode(targetTableOptions);
			}
			codeSegment.addSourceCode(") \n");
			// For a view target, the same name is also given as the view name.
			if (target.isView())
			{
				codeSegment.addSourceCode("    / view = ").addSourceCode(target.getFullNameQuotedAsNeeded(codeSegment));
			}
			codeSegment.addSourceCode("; \n\n").indent();
			codeSegment.addSourceCode("set &SYSLAST");
			ITransformTableOptions sourceTableOptionsObject = getTableOptionObject(source, true); 
			// The options are tested with one getTableOptions overload but emitted with the
			// overload that takes an extra true flag.
			if (sourceTableOptionsObject.getTableOptions(codeSegment.getCurrentServer()).length() > 0)
			{
				codeSegment.addSourceCode(" ").addSourceCode(sourceTableOptionsObject.getTableOptions(true, codeSegment.getCurrentServer()));
			}
			codeSegment.addSourceCode("; \n\n");

			// The generated-column assignments come before the mining result's code in the same
			// data step.
			codeSegment.addSourceCode(extraColumnsList.toString()).addSourceCode("\n");

			if (miningResult.getSourceCode() != null)
			{
				codeSegment.addSourceCode(miningResult.getSourceCode());
			}

			codeSegment.unIndent().addSourceCode("\n").addSourceCode("run; \n\n");

			if (bMappingNeeded)
			{
				// The mapping work table is dropped only for a table target. A view target still
				// reads it whenever the view is used.
				if (!target.isView())
				{
					codeSegment.genTableDelete(mappingStepOutputName);
				}
			}
		}
		else if (getMiningResult().getSourceCode() != null)
		{
			codeSegment.addSourceCode(getMiningResult().getSourceCode());
		}

		// Both code paths end by setting the return code from &syserr. The early return for a
		// missing result skips this call.
		codeSegment.genRCSetCall("&syserr");
		return codeSegment;
	}

	public IMiningResult getMiningResult()
	{
		return m_oMiningResult;
	}

	public void setMiningResult(IMiningResult miningResult)
	{
		// The undo record is built before the field changes, so its constructor captures the old
		// result through getMiningResult.
		if (isUndoSupported())
		{
			undoableEditHappened(new ChangeMiningResultUndoable(miningResult));
		}

		m_oMiningResult = miningResult;
		fireModelChangedEvent(MINING_RESULT_CHANGED, this);
	}

	/**
	 * Replaces the current target table with a new target table.  
	 *
	 * @param oldTable The current target table (will be removed)
	 * @param newTable The new target table.
	 * @param columnsMap Not used.
	 */
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap)
	{
		// Groups the removal and the addition into one undo step. The finally block closes the
		// group even if either call throws.
		startCompoundUndoable();

		try
		{
			removeDataTarget(oldTable);
			addDataTarget(newTable);
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Builds a physical table with Date, DateTime and ModelKey columns whose descriptions match
	 * what getGeneratedCode looks for. The ModelKey length of 32 agrees with its $32. format. The
	 * table is kept in m_generatedTable so that a later changed save deletes it.
	 */
	public ITable createGeneratedColumnsTable(String sModelKey)
	{
		// Create the table
		ITable oTable = getModel().getObjectFactory().createNewPhysicalTable(getID());
		oTable.setName("Generated Columns");

		// Create the date column
		IColumn oDate = getModel().getObjectFactory().createNewColumn(getID());
		oDate.setLength(8);
		oDate.setName("Date");
		oDate.setDescription(GEN_DATE);
		oDate.setType(1);
		oDate.setFormat("MMDDYY10.");

		// Create the datetime column
		IColumn oDateTime = getModel().getObjectFactory().createNewColumn(getID());
		oDateTime.setLength(8);
		oDateTime.setName("DateTime");
		oDateTime.setDescription(GEN_DATE_TIME);
		oDateTime.setType(1);
		oDateTime.setFormat("DATETIME20.");

		// Create the model key column
		IColumn oModelKey = getModel().getObjectFactory().createNewColumn(getID());
		oModelKey.setLength(32); // Default to a 32 character modelkey
		oModelKey.setName("ModelKey");
		oModelKey.setDescription(GEN_MODEL_KEY);
		oModelKey.setType(0);
		oModelKey.setFormat("$32.");

		oTable.addColumn(oDate);
		oTable.addColumn(oDateTime);
		oTable.addColumn(oModelKey);

		m_generatedTable = (IPhysicalTable)oTable;
		return oTable;
	}


	/**
	 * Undo and redo go back through setMiningResult, so listeners receive MINING_RESULT_CHANGED on
	 * each one.
	 */
	private class ChangeMiningResultUndoable extends AbstractUndoableEdit
	{
		private IMiningResult m_oldMiningResult;
		private IMiningResult m_newMiningResult;

		/**
		 * Construct an undoable mining result change.
		 */
		public ChangeMiningResultUndoable(IMiningResult MiningResult)
		{
			super();
			m_oldMiningResult = getMiningResult();
			m_newMiningResult = MiningResult;
		}

		/**
		 * Undoes the change.
		 */
		public void undo()
		{
			super.undo();
			setMiningResult(m_oldMiningResult);
		}

		/**
		 * Reapplies the change.
		 */
		public void redo()
		{
			super.redo();
			setMiningResult(m_newMiningResult);
		}

		/**
		 * Drops both references so that a discarded edit holds no mining results.
		 */
		public void die()
		{
			m_newMiningResult = null;
			m_oldMiningResult = null;
		}
	}
}
