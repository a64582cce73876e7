package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base model for SCD loader transforms. Each option setter follows one pattern. It returns early
 * when the value is unchanged. It records an undoable edit holding the old and new values when
 * undo is supported. It assigns the field, then fires a model-changed event so listeners see the
 * new value.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {
    private String m_sXrefTableName;
    private String m_sDateFormatType;
	private String m_sSQLOptions;
	private boolean m_bUseSQLPassthru;
	private String m_sTempTableLibref;
	private ILibrary m_uploadLibrary;
    private boolean m_bUseBulkload;
    private boolean m_bSortTempXref;
    private boolean m_bTargetTblIndexAdd;
    private boolean m_bXrefTblIndexAdd;
    private String m_sSPDSUpdateTechnique;
    private boolean m_bCloseRecsNotInSource;
    private boolean m_bMultiUpdatesPerDay;
    private boolean m_bTempUpdateTblIndex;
    private boolean m_bUseIndexIfReadingSasds;
    
    /**
     * Undo and redo edit for the xref table name. It restores a value by calling the public
     * setter, so the unchanged check and the event run again.
     */
    private class SetXrefTableNameUndoable extends AbstractUndoableEdit {
        private String m_oldXrefTableName;
        private String m_newXrefTableName;
         
        public SetXrefTableNameUndoable(String oldXrefTableName, String newXrefTableName) {
            m_oldXrefTableName = oldXrefTableName;
            m_newXrefTableName = newXrefTableName;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            // super.undo() comes first because it throws CannotUndoException when the edit cannot
            // be undone, which leaves the value untouched.
            super.undo();
            setXrefTableName(m_oldXrefTableName);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            // super.redo() comes first because it throws CannotRedoException when the edit cannot
            // be redone, which leaves the value untouched.
            super.redo();
            setXrefTableName(m_newXrefTableName);
        }
    }

    private class SetDateFormatTypeUndoable extends AbstractUndoableEdit {
        private String m_sOldOption;
        private String m_sNewOption;
         
        public SetDateFormatTypeUndoable(String oldOption, String newOption) {
            m_sOldOption = oldOption;
            m_sNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setDateFormatType(m_sOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setDateFormatType(m_sNewOption);
        }
    }
    
    private class SetSQLOptionsUndoable extends AbstractUndoableEdit {
		private String m_sOldOption;
		private String m_sNewOption;
		 
		public SetSQLOptionsUndoable(String oldOption, String newOption) {
			m_sOldOption = oldOption;
			m_sNewOption = newOption;
		}
		
		 /*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo() {
			super.undo();
			setSQLOptions(m_sOldOption);
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo() {
			super.redo();
			setSQLOptions(m_sNewOption);
		}
	}
	
	private class SetUseSQLPassthruUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;
		 
		public SetUseSQLPassthruUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}
		
		 /*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo() {
			super.undo();
			setUseSQLPassthru(m_bOldOption);
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo() {
			super.redo();
			setUseSQLPassthru(m_bNewOption);
		}
	}
    
    private class SetUseBulkloadUndoable extends AbstractUndoableEdit {
        private boolean m_bOldOption;
        private boolean m_bNewOption;
         
        public SetUseBulkloadUndoable(boolean oldOption, boolean newOption) {
            m_bOldOption = oldOption;
            m_bNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setUseBulkload(m_bOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setUseBulkload(m_bNewOption);
        }
    }
    private class SetSortTempXrefUndoable extends AbstractUndoableEdit {
        private boolean m_bOldOption;
        private boolean m_bNewOption;
         
        public SetSortTempXrefUndoable(boolean oldOption, boolean newOption) {
            m_bOldOption = oldOption;
            m_bNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setSortTempXref(m_bOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setSortTempXref(m_bNewOption);
        }
    }
    
    private class SetTargetTblIndexAddUndoable extends AbstractUndoableEdit {
        private boolean m_bOldOption;
        private boolean m_bNewOption;
         
        public SetTargetTblIndexAddUndoable(boolean oldOption, boolean newOption) {
            m_bOldOption = oldOption;
            m_bNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setTargetTblIndexAdd(m_bOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setTargetTblIndexAdd(m_bNewOption);
        }
    }
    
    /**
     * @return Returns a new instance of SCD option model
     */
    protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
    	// Creates a new option model on every call; nothing is cached.
    	return new cSCDOptionModel();
    }

    /**
     * @return Returns the xref table name.
     */
    public String getXrefTableName() {
        return m_sXrefTableName;
    }

    /**
     * @param sOption The xref table name to set.
     */
    public void setXrefTableName(String sOption) {
        // This comparison is case-sensitive, unlike the other string options. The current name
        // must be non-null, because equals is called on it.
        if (m_sXrefTableName.equals(sOption)) {
            return;
        }
        if(isUndoSupported()){
            // The edit is built from the field before it is overwritten, so undo restores the
            // previous name.
            undoableEditHappened(new SetXrefTableNameUndoable(m_sXrefTableName, sOption));
        }
        m_sXrefTableName = sOption;
        fireModelChangedEvent("SCDTransform:XrefTableChanged", m_sXrefTableName);
    }
    
    /**
     * @return Returns the date format type option.
     */
    public String getDateFormatType() {
        return m_sDateFormatType;
    }

    /**
     * @param sOption The date format type value to set.
     */
    public void setDateFormatType(String sOption) {
        // This comparison is case-insensitive. A value that differs only in letter case counts as
        // unchanged, so it is not stored, not recorded for undo and not announced. The current
        // value must be non-null.
        if (m_sDateFormatType.equalsIgnoreCase(sOption)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetDateFormatTypeUndoable(m_sDateFormatType, sOption));
        }
        m_sDateFormatType = sOption;
        fireModelChangedEvent("SCDTransform:DateFormatTypeChanged", m_sDateFormatType);
    }
	
	public String getSQLOptions() {
		return m_sSQLOptions;
	}

	/**
	 * This method sets SQL options.
	 * 
	 * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#setSQLOptions(java.lang.String)
	 */
	public void setSQLOptions(String sOptions) {
		// Case-insensitive, as for the date format type: a change only in letter case is ignored.
		// The current value must be non-null.
		if (m_sSQLOptions.equalsIgnoreCase(sOptions)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));
        }
        m_sSQLOptions = sOptions;
        fireModelChangedEvent("SCDTransform:SQLOptionsChanged", m_sSQLOptions);
	}
	
	/**
	 * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#isSQLPassthru()
	 */
	public boolean isSQLPassthru() {
		return m_bUseSQLPassthru;
	}

	/**
	 * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#setUseSQLPassthru(boolean)
	 */
	public void setUseSQLPassthru(boolean bOption) {
		 if (m_bUseSQLPassthru==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUseSQLPassthruUndoable(m_bUseSQLPassthru, bOption));
        }
        m_bUseSQLPassthru=bOption;
        // Boolean options fire with a null payload, so listeners must read the new state through
        // the getter.
        fireModelChangedEvent("SCDTransform:UseSQLPassthruChanged", null);
	}  
    
    /**
     * @return Returns the use bulk loading option.
     */
    public boolean isUseBulkload() {
        return m_bUseBulkload;
    }
    
    /**
     * @param Specifies whether to bulk load the output table.
     */
    public void setUseBulkload(boolean bOption) {
        if (m_bUseBulkload==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUseBulkloadUndoable(m_bUseBulkload, bOption));
        }
        m_bUseBulkload=bOption;
        fireModelChangedEvent("SCDTransform:UseBulkloadChanged", null);
    }
    
    /**
     * @return Returns the sort temp xref option.
     */
    public boolean isSortTempXref() {
        return m_bSortTempXref;
    }
    
    /**
     * @param Specifies whether to sort temp xref table.
     */
    public void setSortTempXref(boolean bOption) {
        if (m_bSortTempXref==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetSortTempXrefUndoable(m_bSortTempXref, bOption));
        }
        m_bSortTempXref=bOption;
        fireModelChangedEvent("SCDTransform:SortTempXrefChanged", null);
    }
    
    /**
     * @return Returns the targeted table index add option.
     */
    public boolean isTargetTblIndexAdd() {
        return m_bTargetTblIndexAdd;
    }
    
    /**
     * @param Specifies whether to add index to targeted table.
     */
    public void setTargetTblIndexAdd(boolean bOption) {
        if (m_bTargetTblIndexAdd==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetTargetTblIndexAddUndoable(m_bTargetTblIndexAdd, bOption));
        }
        m_bTargetTblIndexAdd=bOption;
        fireModelChangedEvent("SCDTransform:TargetTblIndexAddChanged", null);
    }

    /**
     * @return Returns the xref table index add option.
     */
    public boolean isXrefTblIndexAdd() {
        return m_bXrefTblIndexAdd;
    }
    
    /**
     * @param Specifies whether to add index to xref table.
     */
    public void setXrefTblIndexAdd(boolean bOption) {
        if (m_bXrefTblIndexAdd==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetXrefTblIndexAddUndoable(m_bXrefTblIndexAdd, bOption));
        }
        m_bXrefTblIndexAdd=bOption;
        fireModelChangedEvent("SCDTransform:XrefTblIndexAddChanged", null);
    }

    /**
     * @return Returns the SPDSUpdateTechnique option.
     */
    public String getSPDSUpdateTechnique() {
        return m_sSPDSUpdateTechnique;
    }
    
    /**
     * @param Specifies SPDSUpdateTechnique.
     */
    public void setSPDSUpdateTechnique(String sOption) {
        // Case-insensitive comparison, so a change only in letter case is ignored. The current
        // value must be non-null.
        if (m_sSPDSUpdateTechnique.equalsIgnoreCase(sOption)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetSPDSUpdateTechniqueUndoable(m_sSPDSUpdateTechnique, sOption));
        }
        m_sSPDSUpdateTechnique = sOption;
        fireModelChangedEvent("SCDTransform:SPDSUpdateTechniqueChanged", m_sSPDSUpdateTechnique);
     }
    
    /**
     * @return true if the first source is a physical table and the data target is a SAS SPDS table.
     */
    public boolean isSPDS() {
        // The result is false when there are no sources, when the first source is not a physical
        // table, or when there is no target.
        boolean bSPDS = false;
        List lSources = getDataSourceList();
        if(lSources!=null){
            if(lSources.size()>0){
                Object table = lSources.get(0);
                if(table instanceof IPhysicalTable) {
                	if (getDataTarget() == null) return false;
                	// The DBMS type name must match "SAS SPDS" exactly, including case.
                	if ("SAS SPDS".equals(((IPhysicalTable)getDataTarget()).getDBMSType().getDBMSTypeName())){
                		bSPDS = true;
                	}
                	else
                	{
                		bSPDS = false;
                	}
                    
                }
            }
        }
        return bSPDS;
    }

    /**
     * @return the first data target.
     */
    public IDataObject getDataTarget() {
        // Only the first target is used. Returns null when the transform has no targets.
        if(getDataTargetsCount()>0){
            return getDataTargets()[0];
        }
        else{
            return null;
        }
    }
    

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#getTempTableLibref()
     */
    public String getTempTableLibref() {
        return m_sTempTableLibref;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#setTempTableLibref(java.lang.String)
     */
    public void setTempTableLibref(String sOption) {
       // Case-insensitive comparison, so a change only in letter case is ignored. The current
       // value must be non-null.
       if (m_sTempTableLibref.equalsIgnoreCase(sOption)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetTempTableLibrefUndoable(m_sTempTableLibref, sOption));
        }
        m_sTempTableLibref = sOption;
        fireModelChangedEvent("SCDTransform:TempTableLibrefChanged", m_sTempTableLibref);
    }

    /**
     * @return whether close records that are not in source is true
     */
    public boolean isCloseRecsNotInSource() {
        return m_bCloseRecsNotInSource;
    } 
    
    public void setCloseRecsNotInSource(boolean bOption) {
        if (m_bCloseRecsNotInSource==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetCloseRecsNotInSourceUndoable(m_bCloseRecsNotInSource, bOption));
        }
        m_bCloseRecsNotInSource = bOption;
        fireModelChangedEvent("SCDTransform:CloseRecsNotInSourceChanged", null);
    }

    /**
     * @return Returns the upload library.
     */
    public ILibrary getUploadLibrary() {
        return m_uploadLibrary;
    }

    /**
     * @param library The upload library to set.
     */
    public void setUploadLibrary(ILibrary library) {
        // Identity comparison: a distinct library object counts as a change even if it is equal.
        if (m_uploadLibrary==library) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUploadLibraryUndoable(m_uploadLibrary, library));
        }
        m_uploadLibrary = library;
        // This event name uses the "SCDTransformModel." prefix rather than "SCDTransform:", so
        // listeners must match it as written.
        fireModelChangedEvent("SCDTransformModel.UploadLibraryChanged", null);
    }

    /**
     * @return whether multiple updates per day are allowed
     */
    public boolean isMultiUpdatesPerDayAllowed() {
        return m_bMultiUpdatesPerDay;
    }

    public void setMultiUpdatesPerDayAllowed(boolean bOption) {
        if (m_bMultiUpdatesPerDay==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetMultiUpdatesPerDayAllowedUndoable(m_bMultiUpdatesPerDay, bOption));
        }
        m_bMultiUpdatesPerDay = bOption;
        fireModelChangedEvent("SCDTransform:MultiUpdatesPerDayAllowedChanged", null);
    }

    /**
     * @return whether indexed is added to the update temp table
     */
    public boolean isIndexAddedToUpdateTempTable() {
        return m_bTempUpdateTblIndex;
    }

    public void setIndexAddedToUpdateTempTable(boolean bOption) {
        if (m_bTempUpdateTblIndex==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetIndexAddedToUpdateTempTableUndoable(m_bTempUpdateTblIndex, bOption));
        }
        m_bTempUpdateTblIndex = bOption;
        // Listeners must match this event name exactly as it is spelled here.
        fireModelChangedEvent("SCDTransform:TempUpdateTableIndexChnaged", null);
    }
    
    /**
     * @return whether an index is used when reading a SAS dataset
     */
    public boolean isUseIndexIfReadingSasds() {
        return m_bUseIndexIfReadingSasds;
    }

    public void setUseIndexIfReadingSasds(boolean bOption) {
        if (m_bUseIndexIfReadingSasds==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUseIndexIfReadingSasdsUndoable(m_bUseIndexIfReadingSasds, bOption));
        }
        m_bUseIndexIfReadingSasds = bOption;
        // This event name also uses the "SCDTransformModel." prefix, and its wording differs from
        // the option name, so listeners must match it as written.
        fireModelChangedEvent("SCDTransformModel.UsePermXrefIndexIfSasdsChanged", null);
    }
	
	/**
	 * @return Returns the trackChangesByDates.
	 */
	public boolean isTrackChangesByDates() {
		return m_bTrackChangesByDates;
	}
	/**
	 * @param bValue The trackChangesByDates to set.
	 */
	public void setTrackChangesByDates(boolean bValue) {
		if (m_bTrackChangesByDates == bValue) return;
		if (isUndoSupported()) {
			this.undoableEditHappened(new SetTrackChangesByDatesUndoable(m_bTrackChangesByDates, bValue));
		}
		m_bTrackChangesByDates = bValue;
		fireModelChangedEvent("SCDTransform:TrackByDatesChanged", null);		
	}

	/**
	 * @return Returns the fromDateColumn.
	 */
	public IColumn getFromDateColumn() {
		return m_fromDateColumn;
	}
	/**
	 * @param column The fromDateColumn to set.
	 */
	public void setFromDateColumn(IColumn column) {
		// Identity comparison: a different column object always counts as a change.
		if (this.m_fromDateColumn == column) return;
		if (isUndoSupported()) {
			this.undoableEditHappened(new SetFromDateColumnUndoable(m_fromDateColumn, column));
		}
		m_fromDateColumn = column;
		fireModelChangedEvent("SCDTransform:FromDateColumnChanged", m_fromDateColumn);	
	}

	/**
	 * @return Returns the fromDateExpression.
	 */
	public ITextExpression getFromDateExpression() {
		return m_fromDateExpression;
	}
	/**
	 * @param expression The fromDateExpression to set.
	 */
	public void setFromDateExpression(ITextExpression expression) {
		 // When the current expression is null, even a null argument passes this check, so an
		 // undoable edit is recorded and an event is fired although nothing changes.
		 if ( m_fromDateExpression != null && m_fromDateExpression.equals(expression)) {
	            return;
	        }
	        // The replaced expression is marked deleted and stops notifying this model, so it is
	        // dropped later unless it is set again.
	        if ( m_fromDateExpression != null ) {
	            this.addToDeletedObjects(m_fromDateExpression);
	            m_fromDateExpression.removeNotifyListener(this);
	        }
	        if( isUndoSupported() ) {
	            this.undoableEditHappened( new SetFromDateExpressionUndoable     (
	            		m_fromDateExpression, expression ) );
	        }
	        if ( expression != null )
	        {
	            // The incoming expression may be one that was replaced earlier, for example one
	            // restored by undo. Taking it off the deleted list keeps it from being removed.
	            this.removeFromDeletedObjects(expression);
	        }
	        m_fromDateExpression = expression;
	        // Subscribe only after assigning, so that changes inside the new expression reach this
	        // model.
	        if (m_fromDateExpression != null)  m_fromDateExpression.addNotifyListener(this);
	        fireModelChangedEvent("SCDTransform:FromDateExpressionChanged", m_fromDateExpression);
	}

	/**
	 * @return Returns the toDateColumn.
	 */
	public IColumn getToDateColumn() {
		return m_toDateColumn;
	}
	/**
	 * @param column The toDateColumn to set.
	 */
	public void setToDateColumn(IColumn column) {
		// Identity comparison: a different column object always counts as a change.
		if (this.m_toDateColumn == column) return;
		if (isUndoSupported()) {
			this.undoableEditHappened(new SetToDateColumnUndoable(m_toDateColumn, column));
		}
		m_toDateColumn = column;
		fireModelChangedEvent("SCDTransform:ToDateColumnChanged", m_toDateColumn);	
	}
	/**
	 * @return Returns the toDateExpression.
	 */
	public ITextExpression getToDateExpression() {
		return m_toDateExpression;
	}
	/**
	 * @param expression The toDateExpression to set.
	 */
	public void setToDateExpression(ITextExpression expression) {
		 // Same rules as setFromDateExpression: a null current value always counts as a change,
		 // the old expression is marked deleted and detached, and the new one is revived and
		 // subscribed.
		 if ( m_toDateExpression != null && m_toDateExpression.equals(expression)) {
	            return;
	        }
	        if ( m_toDateExpression != null ) {
	            this.addToDeletedObjects(m_toDateExpression);
	            m_toDateExpression.removeNotifyListener(this);
	        }
	        if( isUndoSupported() ) {
	            this.undoableEditHappened( new SetToDateExpressionUndoable     (
	            		m_toDateExpression, expression ) );
	        }
	        if ( expression != null )
	        {
	            this.removeFromDeletedObjects(expression);
	        }
	        m_toDateExpression = expression;
	        if (m_toDateExpression != null)  m_toDateExpression.addNotifyListener(this);
	        fireModelChangedEvent("SCDTransform:ToDateExpressionChanged", m_toDateExpression);
	}
	/**
	 * Appends a business key column if it is not already present.
	 * 
	 * @param column
	 */
	public void addBusinessKeyColumn(IColumn column) {
		// Duplicates, as judged by equals, are ignored silently. Business key changes record no
		// undoable edit and fire no model-changed event.
		if (!m_mlBusinessKeyColumns.contains(column))
			m_mlBusinessKeyColumns.add(m_mlBusinessKeyColumns.size(), column);		
	}
	/**
	 * Inserts a business key column at the given index if it is not already present.
	 * 
	 * @param index
	 * @param column
	 */
	public void addBusinessKeyColumn(int index, IColumn column) {
		// A column that is already present is ignored and keeps its current position. It is not
		// moved to the given index.
		if (!m_mlBusinessKeyColumns.contains(column))
			m_mlBusinessKeyColumns.add(index, column);		
	}
	/**
	 * @return the list of business key columns
	 */
	public List getBusinessKeyColumnsList() {
		// Returns the model's own list, so changes made through it bypass the duplicate check.
		return m_mlBusinessKeyColumns;
	}
	/**
	 * @return the business key columns as an array
	 */
	public IColumn[] getBusinessKeyColumns() {
		// Returns a new array. Changing the array does not alter the model.
		return (IColumn[]) m_mlBusinessKeyColumns.toArray(new IColumn[m_mlBusinessKeyColumns.size()]);
	}
	/**
	 * @param column
	 */
	public void removeBusinessKeyColumn(IColumn column) {
		m_mlBusinessKeyColumns.remove(column);
	}
}
