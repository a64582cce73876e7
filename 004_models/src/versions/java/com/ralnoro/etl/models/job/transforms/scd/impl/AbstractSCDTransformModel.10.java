/*
 * Supports slowly-changing-dimension loader transforms by building the temporary work tables their
 * update steps use, dropping date mappings when changes are not tracked by dates, and providing
 * undoable edits for the transform's options. createTempUpdateWorklTable reads the first data
 * target, the stored from-date and to-date column templates and the load-time column. It assembles
 * key, date, additional and load-time columns in a fixed order, optionally indexing the key
 * columns. Model events and undo support are switched off while the table is built and restored
 * afterwards. Each inner edit holds an old and a new value and passes one of them to the enclosing
 * transform's setter on undo or redo.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.SASType;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import java.util.List;
import java.util.Random;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {

	/**
	 * Shared by every instance and used only to draw the numeric suffix of index names for non-SAS
	 * targets.
	 */
	private static Random rand = new Random();
	
	/**
	 * When true, createTempUpdateWorklTable attaches an index that collects each key column as it
	 * is added.
	 */
	private boolean m_bTempUpdateTblIndex;
	/**
	 * Template deep-copied into every ETLS_FROMDATE column; it must be non-null whenever that
	 * column is built, or deepCopy throws NullPointerException.
	 */
	private IColumn m_fromDateColumn;
	/**
	 * Template for the to-date column; null means work tables get no to-date column at all.
	 */
	private IColumn m_toDateColumn;

	/**
	 * When dates are not tracked, removes the target mappings for SCD2_FROMDATE and SCD2_TODATE;
	 * either lookup may find nothing, and then nothing is removed for it.
	 */
	protected void cleanupMappings() {
		if (!isTrackChangesByDates()) {
			IMapping targetMapping = findTargetMapping("SCD2_FROMDATE");
			if (targetMapping != null) {
				removeMapping(targetMapping);
			}
			targetMapping = findTargetMapping("SCD2_TODATE");
			if (targetMapping != null) {
				removeMapping(targetMapping);
			}
		}
	}

	/**
	 * Create a working temporary SAS table for use by the slowly changing
	 * update transform.
	 * 
	 * @param sTableName
	 *            - SAS name of the work table.
	 * @param lBusKeyColumns
	 *            - List of business key columns.
	 * @param bHasGeneratedKey
	 *            - true to add a generated ETLS_KEY column instead of the business keys.
	 * @param bIsRetainedKey
	 *            - true to also add the from date column next to the generated key.
	 * @param lAdditionalColumns
	 *            - List of additional columns to copy into the table.
	 * @return the new work table
	 */
	protected IWorkTable createTempUpdateWorklTable(String sTableName, List lBusKeyColumns, boolean bHasGeneratedKey, boolean bIsRetainedKey, List lAdditionalColumns) {
		IColumn column;
		IColumn tempColumn;
		IIndex index = null;
		IWorkTable workTbl;
		// The current flags are saved so the finally block restores them exactly, even if building
		// throws; between the two points the model runs with events and undo support off.
		boolean bEventsEnabled = getModel().isModelEventsEnabled();
		boolean bUndoSupported = getModel().isUndoSupported();
		getModel().setModelEventsEnabled(false);
		getModel().setUndoSupported(false);
		try {
			workTbl = getModel().getObjectFactory().createNewWorkTable(getID());
			workTbl.setCompressed(false);
			workTbl.setEncrypted(false);
			workTbl.setSASTableName(sTableName);
			// The first data target is cast to IPhysicalTable, so an empty target array or a
			// target of another type fails here; its case-sensitivity and special-character
			// settings are mirrored onto the work table.
			IPhysicalTable physTbl = (IPhysicalTable) getDataTargets()[0];
			workTbl.setCaseSensitive(physTbl.isCaseSensitive());
			workTbl.setSpecialCharacters(physTbl.isSpecialCharacters());
			// Check to see if we need to create an index.
			if (m_bTempUpdateTblIndex) {
				// The index starts empty and gains columns in the same order they are added to the
				// table, which decides how it is named below.
				index = getModel().getObjectFactory().createNewIndex(getID());
				workTbl.getIndexesList().add(index);
			}

			// Key column, if used
			if (bHasGeneratedKey) {
				// A single numeric column holds the generated key.
				column = getModel().getObjectFactory().createNewColumn(getID());
				column.setName("ETLS_KEY");
				column.setLength(8);
				column.setType(1);
				column.setNullable(false); // cannot be null.
				workTbl.addColumn(column);
				if (index != null) {
					index.getColumnsList().add(column);
				}
				// For retained keys, also add the from_date column.
				if (bIsRetainedKey) {
					// With a retained key the index holds two columns, ETLS_KEY then
					// ETLS_FROMDATE, so on a SAS target it is named SCDIndex.
					tempColumn = getModel().getObjectFactory().createNewColumn(getID());
					m_fromDateColumn.deepCopy(tempColumn);
					tempColumn.setName("ETLS_FROMDATE");
					workTbl.addColumn(tempColumn);
					if (index != null) {
						index.getColumnsList().add(tempColumn);
					}
				}
			}
			else {
				// Create columns for all the business key columns.
				for (int i = 0; i < lBusKeyColumns.size(); i++) {
					tempColumn = (IColumn) lBusKeyColumns.get(i);
					column = getModel().getObjectFactory().createNewColumn(getID());
					tempColumn.deepCopy(column);
					workTbl.addColumn(column);
					if (index != null) {
						index.getColumnsList().add(column);
					}
				}
				//Add the from_date column.
				tempColumn = getModel().getObjectFactory().createNewColumn(getID());
				m_fromDateColumn.deepCopy(tempColumn);
				tempColumn.setName("ETLS_FROMDATE");
				workTbl.addColumn(tempColumn);
				if (index != null) {
					index.getColumnsList().add(tempColumn);
				}
			}

			// Naming runs after all key columns are in and before the to-date column, which is
			// never indexed. Example on SAS: a generated key without retention gives a one-column
			// index named ETLS_KEY; two business keys plus ETLS_FROMDATE give three columns and
			// the name SCDIndex.
			if (index != null) {
				// Set the name of the index based on the dbms we're using.
				// If we're using SAS, we can use the name of the only indexed
				// column as the name of the index.
				if (physTbl.getDBMSType() instanceof SASType) {
					if (index.getColumnsList().size() == 1) {
						index.setName(index.getColumns()[0].getName());
					}
					else {
						index.setName("SCDIndex");
					}
				}
				else {
					// For other dbms, build a name with a random numeric suffix.
					StringBuffer nameBuf = new StringBuffer();
					// nextInt(99999) returns 0 to 99998, so the suffix runs 1 to 99999; a draw of
					// 41 yields SCDIDX_41. The name is not checked against existing indexes.
					int iNewIndex = rand.nextInt(99999) + 1;
					nameBuf.append("SCDIDX");
					nameBuf.append("_");
					nameBuf.append(iNewIndex);
					index.setName(nameBuf.toString());
				}
			}

			// The to_date column, if used.
			if (m_toDateColumn != null && isTrackChangesByDates() && !sTableName.equalsIgnoreCase("ETLS_TYPE1")) {
				column = getModel().getObjectFactory().createNewColumn(getID());
				m_toDateColumn.deepCopy(column);
				// The close table names it ETLS_CLSDATE.
				if (sTableName.equalsIgnoreCase("ETLS_CLOSE")) {
					column.setName("ETLS_CLSDATE");
				}
				else {
					column.setName("ETLS_TODATE");
				}
				workTbl.addColumn(column);
			}

			// Any additional columns needed
			for (int i = 0; i < lAdditionalColumns.size(); i++) {
				tempColumn = (IColumn) lAdditionalColumns.get(i);
				column = getModel().getObjectFactory().createNewColumn(getID());
				tempColumn.deepCopy(column);
				workTbl.addColumn(column);
			}

			// The etls_loadtime column, if used.
			if (getLoadTimeColumn() != null) {
				tempColumn = getLoadTimeColumn();
				column = getModel().getObjectFactory().createNewColumn(getID());
				tempColumn.deepCopy(column);
				column.setName("ETLS_LOADTIME");
				workTbl.addColumn(column);
			}

		}
		finally {
			// Runs on success and on failure, so the model never stays with events or undo support
			// switched off.
			getModel().setModelEventsEnabled(bEventsEnabled);
			getModel().setUndoSupported(bUndoSupported);
		}

		return workTbl;
	}
	
	/**
	 * super.undo and super.redo come first because AbstractUndoableEdit throws CannotUndoException
	 * or CannotRedoException when the edit is in the wrong state, so the setter runs only on a
	 * legal transition and the edit flips between undone and done.
	 */
	private class SetXrefTableNameUndoable extends AbstractUndoableEdit {
		private String m_oldXrefTableName;
		private String m_newXrefTableName;

		public SetXrefTableNameUndoable(String oldXrefTableName, String newXrefTableName) {
			m_oldXrefTableName = oldXrefTableName;
			m_newXrefTableName = newXrefTableName;
		}

		public void undo() {
			super.undo();
			setXrefTableName(m_oldXrefTableName);
		}

		public void redo() {
			super.redo();
			setXrefTableName(m_newXrefTableName);
		}
	}
	
	/**
	 * Restores the date format type string through setDateFormatType, old value on undo and new
	 * value on redo.
	 */
	private class SetDateFormatTypeUndoable extends AbstractUndoableEdit {
		private String m_sOldOption;
		private String m_sNewOption;

		public SetDateFormatTypeUndoable(String oldOption, String newOption) {
			m_sOldOption = oldOption;
			m_sNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setDateFormatType(m_sOldOption);
		}

		public void redo() {
			super.redo();
			setDateFormatType(m_sNewOption);
		}
	}

	
	/**
	 * Restores the SQL options string through setSQLOptions.
	 */
	private class SetSQLOptionsUndoable extends AbstractUndoableEdit {
		private String m_sOldOption;
		private String m_sNewOption;

		public SetSQLOptionsUndoable(String oldOption, String newOption) {
			m_sOldOption = oldOption;
			m_sNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setSQLOptions(m_sOldOption);
		}

		public void redo() {
			super.redo();
			setSQLOptions(m_sNewOption);
		}
	}

	/**
	 * Toggles the SQL pass-through flag back and forth between the recorded old and new values.
	 */
	private class SetUseSQLPassthruUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;

		public SetUseSQLPassthruUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setUseSQLPassthru(m_bOldOption);
		}

		public void redo() {
			super.redo();
			setUseSQLPassthru(m_bNewOption);
		}
	}
	
	/**
	 * Toggles the bulk-load flag between the recorded old and new values.
	 */
	private class SetUseBulkloadUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;

		public SetUseBulkloadUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setUseBulkload(m_bOldOption);
		}

		public void redo() {
			super.redo();
			setUseBulkload(m_bNewOption);
		}
	}
	
	/**
	 * Restores the libref used for temporary tables.
	 */
	private class SetTempTableLibrefUndoable extends AbstractUndoableEdit {
		private String m_sOldOption;
		private String m_sNewOption;

		public SetTempTableLibrefUndoable(String oldOption, String newOption) {
			m_sOldOption = oldOption;
			m_sNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setTempTableLibref(m_sOldOption);
		}

		public void redo() {
			super.redo();
			setTempTableLibref(m_sNewOption);
		}
	}
	
	/**
	 * Toggles the flag for closing records that are not in the source.
	 */
	private class SetCloseRecsNotInSourceUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;

		public SetCloseRecsNotInSourceUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setCloseRecsNotInSource(m_bOldOption);
		}

		public void redo() {
			super.redo();
			setCloseRecsNotInSource(m_bNewOption);
		}
	}
	
	/**
	 * Holds library objects, so die below releases them once the edit is discarded.
	 */
	private class SetUploadLibraryUndoable extends AbstractUndoableEdit {
		private ILibrary m_oldUploadLibrary;
		private ILibrary m_newUploadLibrary;

		public SetUploadLibraryUndoable(ILibrary oldUploadLibrary, ILibrary newUploadLibrary) {
			m_oldUploadLibrary = oldUploadLibrary;
			m_newUploadLibrary = newUploadLibrary;
		}

		public void undo() {
			super.undo();
			setUploadLibrary(m_oldUploadLibrary);
		}

		public void redo() {
			super.redo();
			setUploadLibrary(m_newUploadLibrary);
		}

		/**
		 * Clearing both references after super.die lets a dead edit stop holding the libraries;
		 * undo or redo are refused by then anyway.
		 */
		public void die() {
			super.die();
			m_oldUploadLibrary = null;
			m_newUploadLibrary = null;
		}
	}
	
	/**
	 * Toggles whether more than one update per day is allowed.
	 */
	private class SetMultiUpdatesPerDayAllowedUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;

		public SetMultiUpdatesPerDayAllowedUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setMultiUpdatesPerDayAllowed(m_bOldOption);
		}

		public void redo() {
			super.redo();
			setMultiUpdatesPerDayAllowed(m_bNewOption);
		}
	}
	
	/**
	 * Toggles the option backed by m_bTempUpdateTblIndex only if the setter writes that field,
	 * which this class does not show.
	 */
	private class SetIndexAddedToUpdateTempTableUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;

		public SetIndexAddedToUpdateTempTableUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setIndexAddedToUpdateTempTable(m_bOldOption);
		}

		public void redo() {
			super.redo();
			setIndexAddedToUpdateTempTable(m_bNewOption);
		}
	}

	/**
	 * Toggles the use-index-if-reading-SAS-data-sets option.
	 */
	private class SetUseIndexIfReadingSasdsUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;

		public SetUseIndexIfReadingSasdsUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setUseIndexIfReadingSasds(m_bOldOption);
		}

		public void redo() {
			super.redo();
			setUseIndexIfReadingSasds(m_bNewOption);
		}
	}

	/**
	 * Restoring this flag changes which date mappings cleanupMappings removes and whether new work
	 * tables receive a to-date column.
	 */
	private class SetTrackChangesByDatesUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;

		public SetTrackChangesByDatesUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}

		public void undo() {
			super.undo();
			setTrackChangesByDates(m_bOldOption);
		}

		public void redo() {
			super.redo();
			setTrackChangesByDates(m_bNewOption);
		}
	}

	/**
	 * The column restored here is the template copied into each ETLS_FROMDATE column.
	 */
	private class SetFromDateColumnUndoable extends AbstractUndoableEdit {
		private IColumn m_oldValue;
		private IColumn m_newValue;

		public SetFromDateColumnUndoable(IColumn oldValue, IColumn newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo() {
			super.undo();
			setFromDateColumn(m_oldValue);
		}

		public void redo() {
			super.redo();
			setFromDateColumn(m_newValue);
		}

		/**
		 * Drops both column references once the edit can no longer be undone or redone.
		 */
		public void die() {
			super.die();
			m_oldValue = null;
			m_newValue = null;
		}
	}
	
	/**
	 * The column restored here is the template for ETLS_TODATE or ETLS_CLSDATE.
	 */
	private class SetToDateColumnUndoable extends AbstractUndoableEdit {
		private IColumn m_oldValue;
		private IColumn m_newValue;

		public SetToDateColumnUndoable(IColumn oldValue, IColumn newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo() {
			super.undo();
			setToDateColumn(m_oldValue);
		}

		public void redo() {
			super.redo();
			setToDateColumn(m_newValue);
		}

		public void die() {
			super.die();
			m_oldValue = null;
			m_newValue = null;
		}
	}
	
	/**
	 * Restores the from-date text expression; die releases both expressions.
	 */
	private class SetFromDateExpressionUndoable extends AbstractUndoableEdit {
		private ITextExpression m_oldValue;
		private ITextExpression m_newValue;

		public SetFromDateExpressionUndoable(ITextExpression oldValue, ITextExpression newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo() {
			super.undo();
			setFromDateExpression(m_oldValue);
		}

		public void redo() {
			super.redo();
			setFromDateExpression(m_newValue);
		}

		public void die() {
			super.die();
			m_oldValue = null;
			m_newValue = null;
		}
	}
	
	/**
	 * Restores the to-date text expression; die releases both expressions.
	 */
	private class SetToDateExpressionUndoable extends AbstractUndoableEdit {
		private ITextExpression m_oldValue;
		private ITextExpression m_newValue;

		public SetToDateExpressionUndoable(ITextExpression oldValue, ITextExpression newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo() {
			super.undo();
			setToDateExpression(m_oldValue);
		}

		public void redo() {
			super.redo();
			setToDateExpression(m_newValue);
		}

		public void die() {
			super.die();
			m_oldValue = null;
			m_newValue = null;
		}
	}

}
