package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ILoaderTransform;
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

public abstract class AbstractLoaderTransform extends AbstractDataTransform implements ILoaderTransform, INotifyListener {
    private IColumn m_loadTimeColumn = null;
    /**
     * Subclasses may replace this list. setDefaultLoadTimeColumnNames stores the array reference
     * without copying it, and null is allowed.
     */
    protected String[] m_defaultLoadTimeColumns = { "_LOADTM" };

    public AbstractLoaderTransform(String sID, IModel model) {
        super(sID, model);
    }
    
    /**
     * Used to set the default column names that can be used as the load time column
     * 
     * @param names the candidate load time column names
     */
    protected void setDefaultLoadTimeColumnNames( String[] names )
    {
    	m_defaultLoadTimeColumns = names;
    }
    
    protected String[] getDefaultLoadTimeColumnNames()
    {
    	return m_defaultLoadTimeColumns;
    }
    
    protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
    	return new BaseLoaderPromptModel(getModel(),this);
    }

    /** {@inheritDoc} */
    @Override
    public ICodeSegment getGenerateTableIndexes(ICodeSegment codeSegment) {
    	//default implementation
        return codeSegment;
    }
    
	public IColumn getLoadTimeColumn()
	{
		return m_loadTimeColumn;
	}
	
	/**
	 * Invalid columns are dropped without notice. A non-null column must be type 1 and belong to
	 * the first target table's columns. With no targets, any column is accepted.
	 */
	public void setLoadTimeColumn(IColumn column)
	{
		//check to see if the column is valid
		if( m_loadTimeColumn == column ) return;
		boolean bValidValue = true;
		if( column != null )
		{
			ITable[] targets = getTargetTables();
			if( targets.length > 0 )
			{
				IColumn[] tableCols = targets[0].getColumns();
				bValidValue = ( Arrays.asList(tableCols).contains(column) && column.getType() == 1 );
			}
		}
		
		if( bValidValue )
		{
			// The edit is recorded before the field changes, so it captures the previous column as
			// the undo value.
			if( isUndoSupported() )
			{
				undoableEditHappened( new SetLoadTimeColumnUndoable( m_loadTimeColumn, column ) );
			}
			//register listener on the column to get notified of any column changes
			if( column != null )
				column.addNotifyListener(this);
			
			//remove listener from old column
			if( m_loadTimeColumn != null )
				m_loadTimeColumn.removeNotifyListener(this);
			
			// The field is assigned before the event fires, so listeners reading getLoadTimeColumn
			// see the new column.
			m_loadTimeColumn = column;
			fireModelChangedEvent( "AbstractLoaderTransform:LoadTimeColumnChanged", m_loadTimeColumn );
		}
	}
	
	/**
	 * Override to automatically null out the load time column
	 * @param target
	 */
	protected void postRemoveDataTarget( IDataObject target )
    {
    	// Removing the target and clearing the load time column form one compound undo step. The
    	// finally block closes it even if a runtime exception escapes.
    	startCompoundUndoable();
    	super.postRemoveDataTarget(target);
    	try
    	{
    		setLoadTimeColumn(null);
        	//update the option model
    	    try
    	    {
    		    IPromptModel optionModel = getOptionModel();
    		    if( optionModel != null )
    		    {
    		    	optionModel.clearOptionDefaultValue("LoadTime");
    		    }
    	    }
    	    catch(FileNotFoundException e) {ModelLogger.getDefaultLogger().error("FileNotFoundException",e);}
    	    catch(ServiceException e){ModelLogger.getDefaultLogger().error("ServiceException",e);}
    	    catch(ServerConnectionException e){ModelLogger.getDefaultLogger().error("ServerConnectionException",e);}
    	    catch(RemoteException e){ModelLogger.getDefaultLogger().error("RemoteException",e);}
    	    catch(IOException e){ModelLogger.getDefaultLogger().error("IOException",e);}
    	    catch(ParserConfigurationException e){ModelLogger.getDefaultLogger().error("ParserConfigurationException",e);}
    	    catch(SAXException e){ModelLogger.getDefaultLogger().error("SAXException",e);}
    	    catch(MdException e){ModelLogger.getDefaultLogger().error("MdException",e);}
    	}
    	finally
    	{
    		endCompoundUndoable();
    	}
    }
    
    /**
     * override to automatically set the load time column to the first found default value
     * @param target
     */
    protected void postAddDataTarget( IDataObject target )
    {
    	// Only ITable targets are handled here. Other data objects reach neither the superclass
    	// hook nor the default lookup.
    	if( target instanceof ITable )
    	{
        	startCompoundUndoable();
        	super.postAddDataTarget(target);
        	try
        	{
        		ITable table = (ITable)target;
        		
        		//set the default load time column to the first found column matching a default column name
        		IColumn defaultLoadTime = findDefaultLoadTimeColumn(table);
        		setLoadTimeColumn(defaultLoadTime);
        		
        		//update the option model
        	    try
        	    {
        		    IPromptModel optionModel = getOptionModel();
        		    if( optionModel != null )
        		    {
        		    	if( defaultLoadTime != null )
        		    	{
        		    		optionModel.setOptionDefaultValue("LoadTime", defaultLoadTime );
        		    	}
        		    	else
        		    	{
        		    		optionModel.clearOptionDefaultValue("LoadTime");
        		    	}
        		    }
        	    }
        	    catch(FileNotFoundException e) {ModelLogger.getDefaultLogger().error("FileNotFoundException",e);}
        	    catch(ServiceException e){ModelLogger.getDefaultLogger().error("ServiceException",e);}
        	    catch(ServerConnectionException e){ModelLogger.getDefaultLogger().error("ServerConnectionException",e);}
        	    catch(RemoteException e){ModelLogger.getDefaultLogger().error("RemoteException",e);}
        	    catch(IOException e){ModelLogger.getDefaultLogger().error("IOException",e);}
        	    catch(ParserConfigurationException e){ModelLogger.getDefaultLogger().error("ParserConfigurationException",e);}
        	    catch(SAXException e){ModelLogger.getDefaultLogger().error("SAXException",e);}
        	    catch(MdException e){ModelLogger.getDefaultLogger().error("MdException",e);}
        	}
        	finally
        	{
        		endCompoundUndoable();
        	}
    	}
    }
	
	/**
	 * The name match ignores case and only type 1 columns qualify. The first match in table column
	 * order is returned. For example, "_LOADTM" matches a column named "_loadtm".
	 */
	protected IColumn findColumnByName( ITable table, String name )
	{
		IColumn[] cols = table.getColumns();
		for( int j=0; j<cols.length; ++j )
		{
			IColumn column = cols[j];
			if( column.getName().equalsIgnoreCase(name) && column.getType() == 1 )
				return column;
		}
		return null;
	}
	
	/**
	 * The order of the names sets their priority: the first name with a matching column wins. A
	 * null name array yields null.
	 */
	protected IColumn findDefaultLoadTimeColumn( ITable table )
	{
		String[] names = getDefaultLoadTimeColumnNames();
		if( names != null )
		{
			for( int i=0; i<names.length; ++i )
			{
				IColumn loadTime = findColumnByName(table,names[i]);
				if( loadTime != null )
				{
					return loadTime;
				}
			}
		}
		return null;
	}
	
	protected boolean isLoadTimeColumnValid()
	{
		return isColumnValidForLoadTimeValue( getLoadTimeColumn() );
	}
	
	/**
	 * A null column, or a transform with no targets, counts as valid. Otherwise the column must be
	 * type 1 and its table must be one of the data targets, not only the first one.
	 */
	protected boolean isColumnValidForLoadTimeValue( IColumn column )
	{
		if( column == null || getDataTargetsCount() <= 0 )
			return true;
		
		return( column.getType() == 1 && Arrays.asList(getDataTargets()).contains(column.getTable()) );
	}
	
    /** {@inheritDoc} */
    @Override
    public boolean isAddWorkTableAvailable() {
    	return false;
	}
    
    /**
     * Changes to the load time column itself, or to any data target, revalidate the column. After
     * a target change, the option default is recomputed from the first target. It may become null
     * if no default name matches. The superclass is notified in every case.
     */
    public void notify( NotifyEvent ev )
    {
    	ModelEvent modelEvent = ev.getModelEvent();
    	if( modelEvent != null )
    	{
    		IObject obj = modelEvent.getModelObject();
    		IColumn loadTime = getLoadTimeColumn();
    		if( obj == loadTime )
    		{
    			if( !isLoadTimeColumnValid() )
    				setLoadTimeColumn(null);
    		}
    		else if( getDataTargetsCount() > 0 && Arrays.asList(getDataTargets()).contains(obj) )
    		{	
    			if( !isLoadTimeColumnValid() )
    				setLoadTimeColumn(null);
    		
	    		//the table may have changed, use the first found default column as the option default
	    		IColumn column = findDefaultLoadTimeColumn((ITable)getDataTargets()[0]);
	    		//update the option model
	    	    try
	    	    {
	    		    IPromptModel optionModel = getOptionModel();
	    		    if( optionModel != null )
	    		    {
	    		    	optionModel.setOptionDefaultValue("LoadTime", column );
	    		    }
	    	    }
	    	    catch(FileNotFoundException e) {ModelLogger.getDefaultLogger().error("FileNotFoundException",e);}
	    	    catch(ServiceException e){ModelLogger.getDefaultLogger().error("ServiceException",e);}
	    	    catch(ServerConnectionException e){ModelLogger.getDefaultLogger().error("ServerConnectionException",e);}
	    	    catch(RemoteException e){ModelLogger.getDefaultLogger().error("RemoteException",e);}
	    	    catch(IOException e){ModelLogger.getDefaultLogger().error("IOException",e);}
	    	    catch(ParserConfigurationException e){ModelLogger.getDefaultLogger().error("ParserConfigurationException",e);}
	    	    catch(SAXException e){ModelLogger.getDefaultLogger().error("SAXException",e);}
	    	    catch(MdException e){ModelLogger.getDefaultLogger().error("MdException",e);}
    		}
    	}
    	super.notify(ev);
    }
    /**
     * Override to automatically change the load time column if replacing the tables
     */
    public void replaceTargetTable( ITable oldTable, ITable newTable, Map columnsMap )
    {
    	startCompoundUndoable();
    	try
    	{
    		// This is captured before the superclass replaces the table, so the lookup below
    		// starts from the column that was in use.
    		IColumn loadTimeColumn = getLoadTimeColumn();
    		super.replaceTargetTable(oldTable,newTable,columnsMap);
    		// An entry in columnsMap takes priority. Otherwise the first column of the new table
    		// with an equal name that is still valid is used. If nothing matches, the current load
    		// time column is left as it is.
    		if( loadTimeColumn != null )
    		{
    			if( columnsMap != null && columnsMap.get(loadTimeColumn) != null )
    			{
    				IColumn newLoadTime = (IColumn)columnsMap.get(loadTimeColumn);
    				if( isColumnValidForLoadTimeValue(newLoadTime) )
    					setLoadTimeColumn(newLoadTime);
    			}
    			else
    			{
    				//move down new table columns and use the first one found matching the old column's name
    				IColumn[] targetColumns = newTable.getColumns();
    				for( int i=0; i<targetColumns.length; ++i )
    				{
    					IColumn column = targetColumns[i];
    					if( loadTimeColumn.equalsName(column,isQuotingNeeded()) && isColumnValidForLoadTimeValue(column) )
    					{
    						setLoadTimeColumn(column);
    						// Returning inside the try still runs the finally block, so the
    						// compound undoable is always closed.
    						return;
    					}
    				}
    			}
    		}
    	}
    	finally
    	{
    		endCompoundUndoable();
    	}
    }

    /**
     * Override to load the load time column from the metadata.
     * 
     * @param omr the OMRAdapter to be used
     * @throws MdException
     * @throws RemoteException
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);
        
        //check for the old LoadTime property
        TransformationStep step = (TransformationStep)omr.acquireOMRObject(this);
    	Property prop = this.findProperty(omr,step,"OPTIONS","LoadTime", 2);
    	if( prop != null )
    	{
    		if( prop.getSQLType() == 2000 )
    		{
				IPersistableObject[] cols = this.loadObjectListPropertyFromOMR(omr, "OPTIONS", "LoadTime", 2);
				if( cols != null && cols.length > 0 )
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
    			//the load time column is stored as a text property holding the column name,
    			//look it up by name in the first target table
    			if( getDataTargetsCount() > 0 )
    			{
    				ITable target = getTargetTables()[0];
    				String columnName = prop.getDefaultValue();
    				IColumn loadTime = findColumnByName(target,columnName);
    				setLoadTimeColumn(loadTime);
    			}
    		}
    	}
    	// Loading goes through setLoadTimeColumn, which fires a model-changed event. Resetting the
    	// flag here keeps the load itself from leaving the transform marked changed.
    	setChanged(false);
    }
    
    /**
     * Override to save the load time column to the metadata.
     * 
     * @param omr the OMRAdapter to be used
     * @throws MdException
     * @throws RemoteException
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
    	if( !isChanged() ) return;
    	super.saveToOMR(omr);
    	
    	IColumn column = getLoadTimeColumn();
    	
    	//save load time column as source column reference
    	this.saveObjectListPropertyToOMR(omr, "OPTIONS", "LoadTime","LoadTime","",
    			column!=null?new IPersistableObject[]{column}:new IPersistableObject[0],
    			2000, 2 );

		//the options property may still be the old string based property,
		//so set the new type on it
        TransformationStep step = (TransformationStep)omr.acquireOMRObject(this);
    	Property prop = this.findProperty(omr,step,"OPTIONS","LoadTime", 2 );
    	if( prop != null )
    	{
			prop.setSQLType(2000);
    	}
    	setChanged(false);
    }
    
	/**
	 * 
	 * The generated code to perform with table loader.
	 * 
	 * @param codeSegment the current generated code.
	 * 
	 * @return the generated code.
	 * 
	 * @throws CodegenException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment append( ICodeSegment codeSegment, IPhysicalTable table, boolean genJobStatus, String tableOptions) throws CodegenException, BadLibraryDefinitionException {

		codeSegment.addSectionComment(com.ralnoro.etl.models.job.transforms.RB.getStringResource("TableLoaderTransformModel.Append.msg.notrans")).genPercentPutStatement(com.ralnoro.etl.models.job.transforms.RB.getStringResource("TableLoaderTransformModel.Append.note.sasmacro.notrans")).addSourceCode("\n");

		String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
		
		StringBuffer gen_opts = new StringBuffer();
		gen_opts.append(table.getTableOptions(true, null, tableOptions));				// table options for target
		
		if (genJobStatus)
		    codeSegment.genJobStatusUpdateBefore(table);

		// The generated PROC APPEND uses FORCE, and its return code is taken from &syserr. Any job
		// status updates surround this step.
		codeSegment.addSourceCode("proc append base = ").addSourceCode(tableName).addSourceCode(gen_opts.toString()).
		 addSourceCode(" \n").
		 addSourceCode("            data = &etls_lastTable (&etls_tableOptions) force; \n").
	 	 addSourceCode("run; \n\n").genRCSetCall("&syserr");
		
		if (genJobStatus)
		    codeSegment.genJobStatusUpdateAfter(table);

      return codeSegment;
  }

    private class SetLoadTimeColumnUndoable extends AbstractUndoableEdit {
        private IColumn m_oldLoadTime;
        private IColumn m_newLoadTime;

        public SetLoadTimeColumnUndoable(IColumn oldLoadTime, IColumn newLoadTime) {
            m_oldLoadTime = oldLoadTime;
            m_newLoadTime = newLoadTime;
        }

		/**
		 * {@inheritDoc}
		 */
        public void undo() {
            super.undo();
            setLoadTimeColumn(m_oldLoadTime);
        }

		/**
		 * {@inheritDoc}
		 */
        public void redo() {
            super.redo();
            setLoadTimeColumn(m_newLoadTime);
        }
    }

    /**
     * {@inheritDoc} 
     * @return False
     */
    public boolean isGenDefaultJobStatusUpdate() { return false; }
	
}
