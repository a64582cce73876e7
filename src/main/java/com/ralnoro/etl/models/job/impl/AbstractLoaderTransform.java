/*
 * Holds the load-time column of a loader transform, which must belong to the first target table,
 * and keeps it in step as targets are added, removed, replaced or changed. It also stores that
 * column as the LoadTime option in metadata and generates a proc append step. setLoadTimeColumn is
 * the one place that validates the column, records undo, moves this object's notify listener and
 * fires the change event. postAddDataTarget, postRemoveDataTarget, notify, replaceTargetTable and
 * loadFromOMR all route their changes through it, and they also update the LoadTime default in the
 * option model.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.BaseDBMSType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base class for the table loader types
 */
public abstract class AbstractLoaderTransform extends AbstractDataTransform implements ILoaderTransform, INotifyListener
{
	/**
	 * Only setLoadTimeColumn assigns this field, and while it is non-null this transform is
	 * registered as a notify listener on it, so later edits to the column come back through
	 * notify.
	 */
	private IColumn m_loadTimeColumn = null;
	/**
	 * These names are tried in order by findDefaultLoadTimeColumn when a target table is added or
	 * changed.
	 */
	protected String [] m_defaultLoadTimeColumns = { "_LOADTM" };

	public AbstractLoaderTransform(String sID, IModel model)
	{
		super(sID, model);
	}

	/**
	 * The array is stored as given; a null array means findDefaultLoadTimeColumn never finds a
	 * default.
	 */
	protected void setDefaultLoadTimeColumnNames(String [] m_names)
	{
		m_defaultLoadTimeColumns = m_names;
	}

	protected String [] getDefaultLoadTimeColumnNames()
	{
		return m_defaultLoadTimeColumns;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#createOptionModel()
	 */
	protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		return new BaseLoaderPromptModel(getModel(), this);
	}

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.ILoaderTransform#getGenerateTableIndexes()
     */
    public ICodeSegment getGenerateTableIndexes(ICodeSegment codeSegment)
    {
        return codeSegment;
    }

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ILoaderTransform#getSourceTable()
	 */
	public IPhysicalTable getSourceTable()
	{
		// Only the first source counts, and the cast throws ClassCastException if that source is
		// not an IPhysicalTable.
		return getSourceTables().length > 0 ? (IPhysicalTable) getSourceTables()[0] : null;
	}

	/* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.ILoaderTransform#getTargetTable()
     */
	public IPhysicalTable getTargetTable()
	{
		return getTargetTables().length > 0 ? (IPhysicalTable) getTargetTables()[0] : null;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ILoaderTransform#isSourceAndTargetSameDatabaseServer()
	 */
	public boolean isSourceAndTargetSameDatabaseServer()
	{
		IPhysicalTable source = getSourceTable();
		IPhysicalTable target = getTargetTable();

		try
		{
			// The result is false when either table is missing, when the servers differ as judged
			// against the execution server, or when the target's DBMS type is not a BaseDBMSType.
			// A library definition error is logged and also yields false.
			if (source == null || target == null || !source.equalsDatabaseServer(getExecutionServer(), target) || !(target.getDBMSType() instanceof BaseDBMSType))
				return false;
			return true;
		}
		catch (BadLibraryDefinitionException e)
		{
			ModelLogger.getDefaultLogger().error("BadLibraryDefinitionException", e);
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ILoaderTransform#getLoadTimeColumn()
	 */
	public IColumn getLoadTimeColumn()
	{
		return m_loadTimeColumn;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ILoaderTransform#setLoadTimeColumn(com.ralnoro.etl.models.data.IColumn)
	 */
	public void setLoadTimeColumn(IColumn column)
	{
		// The identity check stops a repeated set from recording an undo edit, changing listeners
		// or firing an event.
		if (m_loadTimeColumn == column)
			return;

		if (column != null)
		{
			ITable target = getTargetTable();
			// A non-null column is silently rejected unless it is among the target's columns and
			// of TYPE_NUMERIC. With no target table, any column passes. A rejected column leaves
			// the current value unchanged and fires no event.
			if (target != null && (!Arrays.asList(target.getColumns()).contains(column) || column.getType() != IColumn.TYPE_NUMERIC))
				return;
		}

		if (isUndoSupported())
		{
			// The edit is recorded before the state changes, holding both values, so that undo and
			// redo replay through this same method.
			undoableEditHappened(new SetLoadTimeColumnUndoable(m_loadTimeColumn, column));
		}

		// The new column is registered before the old one is removed; the early identity return
		// guarantees they differ, so the new registration is never undone here.
		if (column != null)
			column.addNotifyListener(this);
		if (m_loadTimeColumn != null)
			m_loadTimeColumn.removeNotifyListener(this);

		m_loadTimeColumn = column;

		fireModelChangedEvent("AbstractLoaderTransform:LoadTimeColumnChanged", m_loadTimeColumn);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#postRemoveDataTarget(com.ralnoro.etl.models.data.IDataObject)
	 */
	protected void postRemoveDataTarget(IDataObject target)
	{
		// The base removal and the load-time reset form one compound undo, so a single undo
		// restores both; the finally block closes the compound even if something throws.
		startCompoundUndoable();
		super.postRemoveDataTarget(target);

		try
		{
			// Only when the removed object is the current first target are the column and the
			// LoadTime option default cleared.
			if (target == getTargetTable())
			{
				setLoadTimeColumn(null);
				try
				{
					// Building the option model can fail in many ways; each failure is logged and
					// does not stop the removal.
					IPromptModel om = getOptionModel();
					if (om != null)
						om.clearOptionDefaultValue("LoadTime");
				}
				catch (FileNotFoundException e)
				{
					ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
				}
				catch (ServiceException e)
				{
					ModelLogger.getDefaultLogger().error("ServiceException", e);
				}
				catch (ServerConnectionException e)
				{
					ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
				}
				catch (RemoteException e)
				{
					ModelLogger.getDefaultLogger().error("RemoteException", e);
				}
				catch (IOException e)
				{
					ModelLogger.getDefaultLogger().error("IOException", e);
				}
				catch (ParserConfigurationException e)
				{
					ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
				}
				catch (SAXException e)
				{
					ModelLogger.getDefaultLogger().error("SAXException", e);
				}
				catch (MdException e)
				{
					ModelLogger.getDefaultLogger().error("MdException", e);
				}
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#postAddDataTarget(com.ralnoro.etl.models.data.IDataObject)
	 */
	protected void postAddDataTarget(IDataObject target)
	{
		// Only tables are handled, and for them the base call and the default selection share one
		// compound undo.
		if (target instanceof ITable)
		{
			startCompoundUndoable();
			super.postAddDataTarget(target);

			try
			{
				if (target == getTargetTable())
				{
					ITable table = (ITable) target;
					// For example, with the default names {"_LOADTM"}, a target holding a
					// TYPE_NUMERIC column "_loadtm" gets it as both the load-time column and the
					// LoadTime default; with no match, both are cleared.
					IColumn defaultLoadTime = findDefaultLoadTimeColumn(table);
					setLoadTimeColumn(defaultLoadTime);
					try
					{
						IPromptModel om = getOptionModel();
						if (om != null)
						{
							if (defaultLoadTime != null)
								om.setOptionDefaultValue("LoadTime", defaultLoadTime);
							else
								om.clearOptionDefaultValue("LoadTime");
						}
					}
					catch (FileNotFoundException e)
					{
						ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
					}
					catch (ServiceException e)
					{
						ModelLogger.getDefaultLogger().error("ServiceException", e);
					}
					catch (ServerConnectionException e)
					{
						ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
					}
					catch (RemoteException e)
					{
						ModelLogger.getDefaultLogger().error("RemoteException", e);
					}
					catch (IOException e)
					{
						ModelLogger.getDefaultLogger().error("IOException", e);
					}
					catch (ParserConfigurationException e)
					{
						ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
					}
					catch (SAXException e)
					{
						ModelLogger.getDefaultLogger().error("SAXException", e);
					}
					catch (MdException e)
					{
						ModelLogger.getDefaultLogger().error("MdException", e);
					}
				}
			}
			finally
			{
				endCompoundUndoable();
			}
		}
	}

	/**
	 * From the specified table, get the first column of type 1 that matches the specified name
	 * @param table the ITable
	 * @param name the column name, compared ignoring case
	 * @return the IColumn
	 */
	protected IColumn findColumnByName(ITable table, String name)
	{
		// Names are compared ignoring case and the first match in column order wins; a same-named
		// column of another type is skipped. A null name never matches, so the result is null.
		IColumn [] cols = table.getColumns();
		for (int j = 0; j < cols.length; j ++)
		{
			IColumn column = cols[j];
			if (column.getName().equalsIgnoreCase(name) && column.getType() == IColumn.TYPE_NUMERIC)
				return column;
		}
		return null;
	}

    /**
     * Get the first column that matches one of the default load time column names
     * @param table the table
     * @return the load time column
     */
    protected IColumn findDefaultLoadTimeColumn(ITable table)
    {
        String [] names = getDefaultLoadTimeColumnNames();
        if (names != null)
        {
            // Names are tried in array order, so an earlier name wins even if a later name's
            // column comes first in the table.
            for (int i = 0; i < names.length; i++)
            {
                IColumn loadTime = findColumnByName(table, names[i]);
                if (loadTime != null)
                    return loadTime;
            }
        }
        return null;
    }

    /**
     * Returns true if the load time column is valid for this transform.
     * @return true if the load time column is valid; false otherwise.
     */
    protected boolean isLoadTimeColumnValid()
    {
    	return isColumnValidForLoadTimeValue(getLoadTimeColumn());
    }

    /**
     * Returns true if the column is valid for the load time column.
     * @param column The column to validate.
     * @return true if the column is valid; false otherwise.
     */
    protected boolean isColumnValidForLoadTimeValue(IColumn column)
    {
    	// This checks the column's owning table, while setLoadTimeColumn checks membership in the
    	// target's column list.
    	if (column != null && getTargetTable() != null)
    	{
        	return column.getType() == IColumn.TYPE_NUMERIC &&
        			getTargetTable() == column.getTable();
    	}

    	// It's OK if the column is not defined or there is no target table yet.
    	return true;
    }

	/* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.IDataTransform#isAddWorkTableAvailable()
     */
    public boolean isAddWorkTableAvailable()
    {
        return false;
    }

	/**
	 * undo and redo replay through setLoadTimeColumn, so listener moves and change events happen
	 * there as well.
	 */
	private class SetLoadTimeColumnUndoable extends AbstractUndoableEdit
	{
		private IColumn m_oldLoadTime;
		private IColumn m_newLoadTime;

		public SetLoadTimeColumnUndoable(IColumn oldLoadTime, IColumn newLoadTime)
		{
			m_oldLoadTime = oldLoadTime;
			m_newLoadTime = newLoadTime;
		}

		public void undo()
		{
			// The base call enforces the undo/redo state rules and throws if the edit cannot be
			// undone, before the old column is restored.
			super.undo();
			setLoadTimeColumn(m_oldLoadTime);
		}

		public void redo()
		{
			super.redo();
			setLoadTimeColumn(m_newLoadTime);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.IObject#isGenDefaultJobStatusUpdate()
	 */
	public boolean isGenDefaultJobStatusUpdate()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.INotifyListener#notify(com.ralnoro.etl.models.NotifyEvent)
	 */
	public void notify(NotifyEvent ev)
	{
		// An event without a ModelEvent is only passed on to the base class.
		ModelEvent modelEvent = ev.getModelEvent();
		if (modelEvent != null)
		{
			IObject obj = modelEvent.getModelObject();
			IColumn loadTime = getLoadTimeColumn();

			// A change to the load-time column itself, such as a new type or owning table,
			// triggers revalidation, and the column is cleared if it no longer qualifies.
			if (obj == loadTime)
			{
                if (!isLoadTimeColumnValid())
                    setLoadTimeColumn(null);
			}
			else if (getTargetTable() != null && Arrays.asList(getDataTargets()).contains(obj))
			{
                if (!isLoadTimeColumnValid())
                    setLoadTimeColumn(null);

                IColumn column = findDefaultLoadTimeColumn(getTargetTable());
                try
                {
                    IPromptModel om = getOptionModel();
                    if (om != null)
                    {
                        om.setOptionDefaultValue("LoadTime", column);
                    }
                }
                catch (FileNotFoundException e)
                {
                    ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
                }
                catch (ServiceException e)
                {
                    ModelLogger.getDefaultLogger().error("ServiceException", e);
                }
                catch (ServerConnectionException e)
                {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
                }
                catch (RemoteException e)
                {
                    ModelLogger.getDefaultLogger().error("RemoteException", e);
                }
                catch (IOException e)
                {
                    ModelLogger.getDefaultLogger().error("IOException", e);
                }
                catch (ParserConfigurationException e)
                {
                    ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
                }
                catch (SAXException e)
                {
                    ModelLogger.getDefaultLogger().error("SAXException", e);
                }
                catch (MdException e)
                {
                    ModelLogger.getDefaultLogger().error("MdException", e);
                }
			}
		}
		// Every event reaches the base handler, whichever branch ran above.
		super.notify(ev);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#replaceTargetTable(com.ralnoro.etl.models.data.ITable, com.ralnoro.etl.models.data.ITable, java.util.Map)
	 */
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap)
	{
		// The whole replacement is one compound undo; the early returns still pass through the
		// finally block.
		startCompoundUndoable();
		try
		{
			// The column is read before the base replacement so that the old column is available
			// for mapping to the new table.
			IColumn loadTimeColumn = getLoadTimeColumn();
			super.replaceTargetTable(oldTable, newTable, columnsMap);
			if (loadTimeColumn != null)
			{
				// An explicit mapping is used first. If the mapped column fails validation, no
				// name search follows and the load time stays as the base replacement left it.
				if (columnsMap != null && columnsMap.get(loadTimeColumn) != null)
				{
					IColumn newLoadTime = (IColumn)columnsMap.get(loadTimeColumn);
					if (isColumnValidForLoadTimeValue(newLoadTime))
						setLoadTimeColumn(newLoadTime);
					return;
				}

				// As a fallback, the first column of the new table whose name equals the old one's
				// and that passes validation is used. The name comparison follows isQuotingNeeded.
				// If no column matches, nothing is set.
				IColumn [] targetColumns = newTable.getColumns();
				for (int i = 0; i < targetColumns.length; i++)
				{
					IColumn column = targetColumns[i];
					if (loadTimeColumn.equalsName(column, isQuotingNeeded()) && isColumnValidForLoadTimeValue(column))
					{
						setLoadTimeColumn(column);
						return;
					}
				}

			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);

        TransformationStep step = (TransformationStep)(omr.acquireOMRObject(this));
        Property prop = findProperty(omr, step, "OPTIONS", "LoadTime", 2);

        if (prop != null)
        {
	        // SQL type 2000 marks the list form that saveToOMR writes: the first listed column
	        // becomes the load time, and an empty list clears it. In any other form, the
	        // property's default value is taken as a column name and looked up in the target;
	        // without a target, nothing changes.
	        if (prop.getSQLType() == 2000)
	        {
		        IPersistableObject [] cols =
		            loadObjectListPropertyFromOMR(omr, "OPTIONS", "LoadTime", 2);

	            if (cols != null && cols.length > 0)
	            {
	            	setLoadTimeColumn((IColumn)cols[0]);
	            }
	            else
	            {
	            	setLoadTimeColumn(null);
	            }
	        }
	        else
	        {
	        	if (getTargetTable() != null)
	        	{
		    		ITable target = getTargetTable();
		    		String columnName = prop.getDefaultValue();
		    		IColumn loadTime = findColumnByName(target, columnName);
		    		setLoadTimeColumn(loadTime);
	        	}
	        }
        }
        // The set calls above mark the object changed, so the flag is reset to leave a freshly
        // loaded transform unmodified.
        setChanged(false);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    	// An unchanged object skips saving entirely, base fields included.
    	if (!isChanged())
    		return;

        super.saveToOMR(omr);

        IColumn loadTimeColumn = getLoadTimeColumn();

        // A null column is saved as an empty list, which loadFromOMR turns back into null.
        saveObjectListPropertyToOMR(omr, "OPTIONS", "LoadTime", "LoadTime", "",
            (loadTimeColumn != null ? new IPersistableObject [] { loadTimeColumn } : new IPersistableObject[0]), 2000, 2);

        TransformationStep step = (TransformationStep)(omr.acquireOMRObject(this));
        Property prop = findProperty(omr, step, "OPTIONS", "LoadTime", 2);

        if (prop != null)
        {
        	// The property is stamped with SQL type 2000 so that loadFromOMR reads it in the list
        	// form.
        	prop.setSQLType(2000);
        }
        setChanged(false);
    }

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ILoaderTransform#append(com.ralnoro.etl.models.job.ICodeSegment, com.ralnoro.etl.models.data.IPhysicalTable, boolean, java.lang.String)
	 */
    public ICodeSegment append(ICodeSegment codeSegment, IPhysicalTable targetTable, boolean genJobStatus, String tableOptions) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
		// The step is emitted in order: a section comment, a %put note and a blank line, then proc
		// append with base set to the target's name and table options and data set to
		// &etls_lastTable (&etls_tableOptions), then run, then a return-code update from &syserr.
		// When genJobStatus is set, job status updates wrap the step.
		codeSegment
		.addSectionComment(com.ralnoro.etl.models.job.transforms.RB.getStringResource("TableLoaderTransformModel.Append.msg.notrans"))
		.genPercentPutStatement(com.ralnoro.etl.models.job.transforms.RB.getStringResource("TableLoaderTransformModel.Append.note.sasmacro.notrans"))
		.addSourceCode("\n");

		String tableName = targetTable.getFullNameQuotedAsNeeded(codeSegment);

		StringBuffer gen_opts = new StringBuffer();
		// Get the specific table options for this table (database, lib and all)
		// and add them to the generated proc append.
		gen_opts.append(getTableOptionObject(targetTable, false).getTableOptions(true, null, tableOptions, codeSegment.getCurrentServer()));


		if (genJobStatus)
			codeSegment.genJobStatusUpdateBefore(targetTable);
		codeSegment.addSourceCode("proc append base = ").addSourceCode(tableName)
		.addSourceCode(gen_opts.toString()).addSourceCode(" \n")
		.addSourceCode("   data = &etls_lastTable (&etls_tableOptions) ");

		// The force option is added only when isAppendForceEnabled returns true.
		if (isAppendForceEnabled())
			codeSegment.addSourceCode(" force ");

		codeSegment.addSourceCode("; \n run; \n\n")
		.genRCSetCall("&syserr");
		if (genJobStatus)
			codeSegment.genJobStatusUpdateAfter(targetTable);

		return codeSegment;
	}

}
