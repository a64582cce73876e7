package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.SASType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.BaseLoaderModelListener;
import com.ralnoro.etl.models.job.impl.BaseLoaderPromptModel;
import com.ralnoro.etl.models.job.impl.BaseLoaderTransformValueChangedListener;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Random;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {  
  
	private static Random rand=new Random();
	
	private boolean m_bTempUpdateTblIndex = false; // add an index to the temp update table
	
	private IColumn m_fromDateColumn;
	private IColumn m_toDateColumn;
	
    
    	// builds a temporary update work table; model events and undo support are suspended meanwhile
		protected IWorkTable createTempUpdateWorklTable(String sTableName, List lBusKeyColumns, boolean bHasGeneratedKey, 
		                                                boolean bIsRetainedKey, List lAdditionalColumns) {  
			// The previous flags are captured before being switched off so that the finally block
			// can restore them exactly as they were, even when a step below throws.
			boolean startmodelevents = getModel().isModelEventsEnabled();
			boolean oriundotracking = getModel().isUndoSupported();
			// Model events and undo tracking stay off while the work table is built, so none of
			// its construction steps fires model events or is recorded for undo.
			getModel().setModelEventsEnabled(false);
			getModel().setUndoSupported(false);
			try {
				IWorkTable worktbl = getModel().getObjectFactory().createNewWorkTable(getID());
    		     worktbl.setCompressed(false);  //do not compress work tables

				worktbl.setEncrypted(false);  //do not encrypt work tables
              	worktbl.setSASTableName(sTableName);

          		// This requires the first data target to be an IPhysicalTable. The work table
          		// copies its case sensitivity and special-character setting so that column and
          		// table names follow the same naming rules as the target.
          		IPhysicalTable  maintbl = (IPhysicalTable)getDataTargets()[0];  
          		worktbl.setCaseSensitive(  maintbl.isCaseSensitive() );			   
          		worktbl.setSpecialCharacters(  maintbl.isSpecialCharacters() );			    

				IIndex ix = null;
				// The index is created only when the temp-update-table index option is on. It
				// receives only the key columns and ETLS_FROMDATE; the to-date, additional and
				// load time columns are never indexed.
				if( m_bTempUpdateTblIndex )
				{
					ix = getModel().getObjectFactory().createNewIndex(getID());
					worktbl.getIndexesList().add(ix);	
				}	 		    	  

        		IColumn  c;
				
        		// With a generated key, the table gets ETLS_KEY (type 1, length 8, not nullable),
        		// followed by ETLS_FROMDATE only when the key is retained. Without one, it gets
        		// copies of every business key column followed by ETLS_FROMDATE. Both paths
        		// deep-copy m_fromDateColumn when they add ETLS_FROMDATE, so that column must be
        		// set beforehand.
        		if(bHasGeneratedKey)
				{
					c =getModel().getObjectFactory().createNewColumn(getID());
					c.setName("ETLS_KEY");
					c.setLength(8);
					c.setType(1);
					c.setNullable(false);
					worktbl.addColumn(c);
					if( ix!=null ) ix.getColumnsList().add( c );
					if( bIsRetainedKey )
					{
							c =getModel().getObjectFactory().createNewColumn(getID());
							m_fromDateColumn.deepCopy(c);
							c.setName("ETLS_FROMDATE");
							worktbl.addColumn(c);   	      
				    		if( ix!=null ) ix.getColumnsList().add( c );
					}
				} 
				else
				{
					// An empty business key list leaves ETLS_FROMDATE as the only key column.
					for (int i=0 ; i<lBusKeyColumns.size() ; i++)
					{
							IColumn col=(IColumn)lBusKeyColumns.get(i);
							c = getModel().getObjectFactory().createNewColumn(getID());
							col.deepCopy(c);
							worktbl.addColumn(c);   	      
				    		if( ix!=null ) ix.getColumnsList().add( c );
					}//end-of-for

					c =getModel().getObjectFactory().createNewColumn(getID());
					m_fromDateColumn.deepCopy(c);
					c.setName("ETLS_FROMDATE");
					worktbl.addColumn(c);
					if( ix!=null ) ix.getColumnsList().add( c );
				}//end-of-if-else 		    		

if( ix!=null )
{	          		
  // For SAS tables, a one-column index takes the name of that column, and any other index is named
  // SCDIndex. For other DBMS types, the name is SCDIDX_ followed by a number, for example
  // SCDIDX_4217.
  if( ((IPhysicalTable)maintbl).getDBMSType() instanceof SASType )
  {
	  if( ix.getColumnsList().size()==1 )
	  {
	  	IColumn gixcol = ix.getColumns()[0];
	  	ix.setName( gixcol.getName() ); //propose index name from TempUpdateTable's column name
	  }
	  else ix.setName( "SCDIndex" );
  }
  else 
  {
	  StringBuffer sbIndexName = new StringBuffer();
	  // nextInt(99999) returns 0 to 99998, so adding 1 gives 1 to 99999.
	  int num = rand.nextInt(99999)+1;   //randomly numbered indexes from 1 to 99999
  	  sbIndexName.append( "SCDIDX" );
  	  sbIndexName.append( "_" ); 
  	  sbIndexName.append( num );
	  ix.setName( sbIndexName.toString() );
  }
}
  	              
        	//add the to-date as the last column for this temp update table
        	if (this.m_toDateColumn!=null && isTrackChangesByDates() && !sTableName.equalsIgnoreCase("ETLS_TYPE1"))
        	{
        		c = getModel().getObjectFactory().createNewColumn(getID());
        		m_toDateColumn.deepCopy(c);
        		if (sTableName.equalsIgnoreCase("ETLS_CLOSE")) c.setName("ETLS_CLSDATE");
        		else c.setName("ETLS_TODATE");
        		worktbl.addColumn(c);   	      
        	}
                       
			// Additional columns are deep-copied in list order. An empty list adds nothing.
			for(int i=0;i<lAdditionalColumns.size();i++)
				{
          	IColumn oricol=(IColumn)lAdditionalColumns.get(i);
					c = getModel().getObjectFactory().createNewColumn(getID());
					oricol.deepCopy(c);
					worktbl.addColumn(c);   	      
				}//end-of-for
							  		
				// The load time column, when present, is always the last column.
				if (this.getLoadTimeColumn()!=null)
				{
							//rename the load time column in the temp table to ETLS_LOADTIME always
					IColumn oricol =this.getLoadTimeColumn();  
					c = getModel().getObjectFactory().createNewColumn(getID());
					oricol.deepCopy(c);
					c.setName("ETLS_LOADTIME");
					worktbl.addColumn(c);           	      

				}//end-of-if
            
			return worktbl;
    	}
		finally {
			getModel().setModelEventsEnabled(startmodelevents);  //restore to original
			getModel().setUndoSupported( oriundotracking );      //restore to original
		}	    	  
    }//end-of-createTempUpdateWorklTable
    

	/**
	 * This does nothing when changes are tracked by dates. Each mapping is removed only if it
	 * exists, so calling this again is harmless.
	 */
	protected void cleanupMappings() {
		if(!isTrackChangesByDates())
		{	 
			//Remove the from-date and to-date mappings when not tracking changes by dates
			IMapping oracleWorkaroundMapping= this.findTargetMapping("SCD2_FROMDATE");
			if (oracleWorkaroundMapping != null)
			{
				removeMapping(oracleWorkaroundMapping);
			}

			oracleWorkaroundMapping= this.findTargetMapping("SCD2_TODATE");
			if (oracleWorkaroundMapping != null)
			{
				removeMapping(oracleWorkaroundMapping);
			}
		}                    	    

	}//end-of-cleanupMappings          	   
	
	
	protected class cSCDOptionModel extends BaseLoaderPromptModel  implements IPromptModel
	{
		public cSCDOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
		{
			super( AbstractSCDTransformModel.this.getModel(),AbstractSCDTransformModel.this );
		}
		protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
		{
			PromptGroupInterface pgi = super.getPromptGroup();
			// The template prompts are combined with the base loader prompt group rather than
			// replacing it.
			PromptGroupInterface pgrp = createPromptGroup( cSCDOptionModel.class.getResource("res/Options_SCD2Loader_Template.xml") );

			pgrp = combinePromptGroups(pgrp, pgi );
			return pgrp;
		}

		protected void setValuesFromModel() throws java.rmi.RemoteException, MdException, ServiceException, ServerConnectionException
		{
			super.setValuesFromModel();

			AbstractSCDTransformModel tr = (AbstractSCDTransformModel) getOwner();

			// The SPDS update technique prompt is shown only when isSPDS() is true.
			setPromptDefinitionHidden( getPromptDefinitionValue("SPDSUpdateTechnique"),  !AbstractSCDTransformModel.this.isSPDS() );
			
			setOptionValue("XrefTableName",tr.getXrefTableName() );
			
			setOptionValue("FMTTypeForDate",tr.getDateFormatType() );
			
			setOptionValue("SaveWorkTables",tr.getTempTableLibref() );
			// Boolean settings are passed to the prompts as the strings YES and NO.
			// promptValueChanged reads them back by comparing against YES.
			setOptionValue("CloseRecsNotInSource",tr.isCloseRecsNotInSource()?"YES":"NO" );
			setOptionValue("SQLOptions",tr.getSQLOptions() );
			setOptionValue("SQLPassThru",tr.isSQLPassthru()?"YES":"NO" );
			setOptionValue("UploadLibrary",tr.getUploadLibrary() );
			setOptionValue("MultiUpdatesPerDay",tr.isMultiUpdatesPerDayAllowed()?"YES":"NO" );
			setOptionValue("TempTblIndex",tr.isIndexAddedToUpdateTempTable()?"YES":"NO" );
			setOptionValue("UseIndexIfReadingSasds",tr.isUseIndexIfReadingSasds()?"YES":"NO" );
			setOptionValue("Bulkload",tr.isUseBulkload()?"YES":"NO" );
			setOptionValue("SortTempXref",tr.isSortTempXref()?"YES":"NO" );
			setOptionValue("TargetTblIndex",tr.isTargetTblIndexAdd()?"YES":"NO" );
			setOptionValue("XrefTblIndex",tr.isXrefTblIndexAdd()?"YES":"NO" ); 
			setOptionValue("SPDSUpdateTechnique", tr.getSPDSUpdateTechnique() );
					
		}
		protected IModelListener createModelListener()
		{
			return new cSCDModelChangeListener();
		}
		public IPromptValueChangeListener createChangeListener()
		{
			return new SCDTransformValueChangedListener((AbstractSCDTransformModel) getOwner(),this);
		}
		private class cSCDModelChangeListener extends BaseLoaderModelListener
		{
			public cSCDModelChangeListener()
			{
				super(  (ILoaderTransform) cSCDOptionModel.this.getOwner(),cSCDOptionModel.this );
			}
			public void modelChanged( ModelEvent ev )
			{
				// Events for other model objects are ignored.
				if( ev.getModelObject() != this.getModelObject() )return;
				super.modelChanged(ev);			
				// Listening is turned off while option values are pushed into the prompts.
				// Otherwise promptValueChanged would write each value straight back to the
				// transform. The finally block turns listening back on even after an exception.
				getPromptModel().setListeningForChanges(false);
				String type=ev.getType();
				try
				{
					if( type.equals( "SCDTransform:XrefTableChanged" ) )  
						cSCDOptionModel.this.setOptionValue("XrefTableName",AbstractSCDTransformModel.this.getXrefTableName() );
					else if( type.equals( "SCDTransform:DateFormatTypeChanged" ) )  
						cSCDOptionModel.this.setOptionValue("FMTTypeForDate",AbstractSCDTransformModel.this.getDateFormatType() );
					else if( type.equals( "SCDTransform:SQLOptionsChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SQLOptions",AbstractSCDTransformModel.this.getSQLOptions() );
					else if( type.equals( "SCDTransform:UseSQLPassthruChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SQLPassThru",AbstractSCDTransformModel.this.isSQLPassthru()?"YES":"NO" );
					else if( type.equals( "SCDTransform:TempTableLibrefChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SaveWorkTables",AbstractSCDTransformModel.this.getTempTableLibref() );
					else if( type.equals( "SCDTransform:CloseRecsNotInSourceChanged" ) )  
						cSCDOptionModel.this.setOptionValue("CloseRecsNotInSource",AbstractSCDTransformModel.this.isCloseRecsNotInSource()?"YES":"NO" );
				      else if( type.equals( "SCDTransformModel.UploadLibraryChanged" ) )  
		                  cSCDOptionModel.this.setOptionValue("UploadLibrary",AbstractSCDTransformModel.this.getUploadLibrary() );
					else if( type.equals( "SCDTransform:TempUpdateTableIndexChnaged" ) )  
						cSCDOptionModel.this.setOptionValue("TempTblIndex",AbstractSCDTransformModel.this.isIndexAddedToUpdateTempTable()?"YES":"NO" );
				      else if( type.equals( "SCDTransform:MultiUpdatesPerDayAllowedChanged" ) )  
		                  cSCDOptionModel.this.setOptionValue("MultiUpdatesPerDay",AbstractSCDTransformModel.this.isMultiUpdatesPerDayAllowed()?"YES":"NO" );
					else if( type.equals( "SCDTransformModel.UsePermXrefIndexIfSasdsChanged" ) )  
						cSCDOptionModel.this.setOptionValue("UseIndexIfReadingSasds",AbstractSCDTransformModel.this.isUseIndexIfReadingSasds()?"YES":"NO" );
					else if( type.equals( "SCDTransformModel.UsePermXrefIndexIfSasdsChanged" ) )  
						cSCDOptionModel.this.setOptionValue("Bulkload",AbstractSCDTransformModel.this.isUseBulkload()?"YES":"NO" );
					else if( type.equals( "SCDTransform:SortTempXrefChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SortTempXref",AbstractSCDTransformModel.this.isSortTempXref()?"YES":"NO" );
					else if( type.equals( "SCDTransform:TargetTblIndexAddChanged" ) )  
						cSCDOptionModel.this.setOptionValue("TargetTblIndex",AbstractSCDTransformModel.this.isTargetTblIndexAdd()?"YES":"NO" );
					else if( type.equals( "SCDTransform:XrefTblIndexAddChanged" ) )  
						cSCDOptionModel.this.setOptionValue("XrefTblIndex",AbstractSCDTransformModel.this.isXrefTblIndexAdd()?"YES":"NO" );								
					else if( type.equals( "SCDTransform:SPDSUpdateTechniqueChanged"))  
						cSCDOptionModel.this.setOptionValue("SPDSUpdateTechnique", AbstractSCDTransformModel.this.getSPDSUpdateTechnique() );
					}
					catch( RemoteException ex)
					{
						// Failures are logged and not rethrown, so a single bad option does not
						// interrupt event delivery.
						ModelLogger.getDefaultLogger().error("RemoteException",ex);
					}
					catch( MdException ex)
					{
						ModelLogger.getDefaultLogger().error("MdException",ex);
					}
					catch( ServerConnectionException ex)
					{
						ModelLogger.getDefaultLogger().error("ServerConnectionException",ex);
					}
					catch( ServiceException ex)
					{
						ModelLogger.getDefaultLogger().error("ServiceException",ex);
					}
					finally
					{
						getPromptModel().setListeningForChanges(true);
					}
			}
			

						
		}
		private class SCDTransformValueChangedListener extends BaseLoaderTransformValueChangedListener
		{
			public SCDTransformValueChangedListener(ILoaderTransform transformModel, IPromptModel promptModel) {
				super(transformModel, promptModel);
			}
			public void promptValueChanged(PromptValueChangeEventInterface event)
			{
				// This returns early while modelChanged is pushing model values into the prompts.
				if (!isListeningForChanges())
				{
					return;
				}
				
				// All setter calls made for one prompt change are grouped into one compound
				// undoable, so a single undo reverts them together. The finally block always
				// closes the group.
				getOwner().getModel().startCompoundUndoable();
				try
				{
					super.promptValueChanged( event );
					
					PromptDefinitionInterface def = event.getPromptDefinition();
					String optionName = def.getPromptName();
					Object value = m_model.getOptionValue(def.getPromptName());
					
					// A null value becomes an empty string so that toString and equals can be
					// called safely. An empty string counts as NO for boolean options.
					if( value==null )value = "" ;
					if( optionName.equals("XrefTableName") )
					{
						AbstractSCDTransformModel.this.setXrefTableName( value.toString() );
					}
					else if( optionName.equals("FMTTypeForDate") )
						AbstractSCDTransformModel.this.setDateFormatType( value.toString() );
					else if( optionName.equals("SQLOptions") )
						AbstractSCDTransformModel.this.setSQLOptions( value.toString() );
						else if( optionName.equals("SQLPassThru") )
							AbstractSCDTransformModel.this.setUseSQLPassthru( value.equals("YES") );
						else if( optionName.equals("SaveWorkTables") )
							AbstractSCDTransformModel.this.setTempTableLibref( value.toString() );
						else if( optionName.equals("CloseRecsNotInSource") )
							AbstractSCDTransformModel.this.setCloseRecsNotInSource( value.equals("YES") );
					      else if( optionName.equals("UploadLibrary") )
					      {
					        // Any value that is not an ILibrary clears the upload library, and
					        // that includes the empty string substituted for null.
					        if( value instanceof ILibrary)
					        {
					        	AbstractSCDTransformModel.this.setUploadLibrary((ILibrary)value);
					        }
					        else
					        {
					        	AbstractSCDTransformModel.this.setUploadLibrary(null);
					        }
					      }
					      else if( optionName.equals("MultiUpdatesPerDay") )
					      {
							AbstractSCDTransformModel.this.setMultiUpdatesPerDayAllowed(value.equals("YES"));
					      }						
					else if( optionName.equals("TempTblIndex") )                   
							AbstractSCDTransformModel.this.setIndexAddedToUpdateTempTable( value.equals("YES") );
					else if( optionName.equals("UseIndexIfReadingSasds") )                   
						AbstractSCDTransformModel.this.setUseIndexIfReadingSasds( value.equals("YES") );
					else if( optionName.equals("Bulkload") )                   
							AbstractSCDTransformModel.this.setUseBulkload( value.equals("YES") );
				    else if( optionName.equals("SortTempXref") )  
						AbstractSCDTransformModel.this.setSortTempXref(value.equals("YES"));
					else if( optionName.equals("TargetTblIndex") )  
						AbstractSCDTransformModel.this.setTargetTblIndexAdd(value.equals("YES"));
					else if( optionName.equals("XrefTblIndex") )  
						AbstractSCDTransformModel.this.setXrefTblIndexAdd(value.equals("YES"));     
				    else if( optionName.equals("SPDSUpdateTechnique") )
				    	AbstractSCDTransformModel.this.setSPDSUpdateTechnique( value.toString() );		
				
				
				}
				finally
				{
					getOwner().getModel().endCompoundUndoable(); 
				}		
			}
		}			//ends inner class SCDTransformValueChangedListener
	
		
	}//ends inner class cSCDOptionModel 
		
	
	

	public String getTempTableName(boolean isuseprestage, boolean isdbmsschemalibref, IDBMSType dbtype, String temptablenm) throws BadLibraryDefinitionException
	{
		// A null or empty name is returned unchanged.
		if (temptablenm!=null  && temptablenm.length()>0)
		{
			String temptblprfx = "";
			//set up the temp table prefix for SQL Server and SAS SPDS
			if( isuseprestage && isdbmsschemalibref)
			{
				if( dbtype.getDBMSTypeName().equals("SQL Server") ) temptblprfx = "##";
				else if( dbtype.getDBMSTypeName().equals("SAS SPDS") ) temptblprfx = "etlstmp.";
			}

			temptablenm = temptblprfx + temptablenm;
		} //deals with temptablenm
		
		return temptablenm;
		
	}//end-of-getTempTableName	
		
	
	  public ILibrary getRunTimeUploadLibrary(boolean isuseprestage
                                            , ICodeSegment cs
                                            , ILibrary dataTargetLibrary
                                             ) throws BadLibraryDefinitionException
      {
        // An explicit upload library always takes precedence. Without one, a temporary library is
        // used only when both useTempLibrary(cs) and pre-staging are true; otherwise the data
        // target library is used.
        if (getUploadLibrary()==null)
        { //Use data target library or temp library
          if (useTempLibrary(cs) && isuseprestage)
          {
        	      return new cTempLibrary(cs, dataTargetLibrary);
        	}
        	return dataTargetLibrary;
        } 
        else return getUploadLibrary();
      }//end-of-getRunTimeUploadLibrary 

      
}//end-of-AbstractSCDTransformModel
