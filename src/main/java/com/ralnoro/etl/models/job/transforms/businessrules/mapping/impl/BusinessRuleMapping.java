package com.ralnoro.etl.models.job.transforms.businessrules.mapping.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowColumn;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.transforms.businessrules.mapping.IBusinessRuleMapping;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The targets of this mapping are business rule flow columns, kept in a separate list rather than
 * in the base target columns. That list is also persisted as the expression text: each column is
 * written as tableID.columnID, and entries are joined by "::".
 */
public class BusinessRuleMapping extends BaseMapping 
		implements IBusinessRuleMapping {
	private IBusinessRuleFlowTable	m_businessSourceTable;
	private List<IBusinessRuleFlowColumn> m_businessRuleColumns = new ArrayList<IBusinessRuleFlowColumn>();
	
	public BusinessRuleMapping(String sID, IModel parentModel) {
		super(sID, parentModel);
		
        this.setType("BusinessRule");
    }
	
	/**
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#getType()
	 */
    public String getType() {
        return "BusinessRule";
    }
    
	/**
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#isOrdinary()
	 */
    public boolean isOrdinary() {
        return false;
    }
	
	/**
	 * Return no columns. All columns are found in the BR columns list.
	 *
	 * @return no columns.
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#getTargets()
	 */
	public IColumn[] getTargets() {
        // Plain targets are always empty, but getTargetCount counts business rule columns, so it
        // can be nonzero while this array is empty.
        return new IColumn[0];
	}

	/**
	 * Return the number of BR columns.
	 */
	public int getTargetCount() {
		return m_businessRuleColumns.size();
	}
	
	/**
	 * Should be handled differently.
	 */
    public void addTarget(IColumn column) {
        // ignore.
    }
    
	/**
	 * Should be handled differently.
	 */
    public void addTarget(int iTarget, IColumn column) {
    	// ignore.
    }

	/**
	 * Add column to the list of BR columns 
	 */
	public void addTargetBusinessRuleColumn(final IBusinessRuleFlowColumn column) {
		addTargetBusinessRuleColumn(m_businessRuleColumns.size(), column);
	}
	
	/**
	 * Add column to specific index of BR columns.
	 */
	public void addTargetBusinessRuleColumn(final int iTarget, final IBusinessRuleFlowColumn column) {
		// Groups the list change, the event, the undo record and the expression update into one
		// undo step. The finally block closes the group even if a step throws.
		startCompoundUndoable();
		try {
			// iTarget must lie in 0..size. Otherwise List.add throws IndexOutOfBoundsException.
			m_businessRuleColumns.add(iTarget, column);
	        fireModelChangedEvent("Mapping:TargetColumnAdded", column);

	        if(isUndoSupported()) {
	        	// Records the insert index so that redo puts the column back at the same position.
	        	undoableEditHappened(new AddTargetUndoable(iTarget, column));
	        }
	        
	        if(this.isAutoType()) updateType();
	        
	        // Next need to update list of business rule columns in the expression
	        String expText = "";
	        ITextExpression expression = (ITextExpression)getExpression();
	        if(expression == null) {
	        	// When there is no expression yet, a new one is created under this mapping's ID,
	        	// holding only this column's reference.
	        	expression = getModel().getObjectFactory().createNewTextExpression(getID());
	        		        	
	        	setExpression(expression);
	        	expText = getColumnExpression(column);
	        } 
	        else {
	        	expText = expression.getTokenizedText();
	        	expText = (expText == null || expText.length() == 0) ? getColumnExpression(column) : expText + "::" + getColumnExpression(column);
	        }
	        
	        expression.setText(expText, new IObject[0]);	        
		}
		finally {
			endCompoundUndoable();
		}
	}

	private String getColumnExpression(final IBusinessRuleFlowColumn column) {
		// Gives the reference form used in the expression text, e.g. table "T1" and column "C5"
		// give "T1.C5". findBRColumn matches against this same form.
		return column.getTable().getID() + '.' + column.getID();
	}
	
    public void clearTargets() {
    	// clear BR columns
    	IBusinessRuleFlowColumn[] targets = getTargetsOfBusinessRuleColumn();
    	
    	startCompoundUndoable();
    	try {
    		for (int i=0; i<targets.length; i++) {
    			removeTargetBusinessRuleColumn(targets[i]);
    		}
    	}
    	finally {
    		endCompoundUndoable();
    	}
    }
    
	/**
	 * Should be handled differently.
	 */
    public void replaceTargetColumn(IColumn oldColumn, IColumn newColumn) {
    	//ignore
    }
    
	/**
	 * Should be handled differently.
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#removeTarget(com.ralnoro.etl.models.data.IColumn)
	 */
	public void removeTarget(IColumn column) {
        // ignore.
    }
    
    /**
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#isSourceAndTargetComplete()
	 */
    protected boolean isSourceAndTargetComplete() {
    	// Complete only with exactly one source and exactly one business rule column.
    	return (this.getSourceCount() == 1 && this.getTargetCount() == 1);
    }
    
    /**
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#isExpressionNeeded()
	 */
    protected boolean isExpressionNeeded() {
    	// because we use the expression to store our business rule columns.
    	return false;
    }

	/**
	 * Plain columns are never targets of this mapping.
	 */
    public boolean containsInTargets(IColumn column) {
    	return false;
    }

	/**
	 * @see com.ralnoro.etl.models.IObject#isComplete()
	 */
	public boolean isComplete() {
        return true;
    }
    
	/**
	 * @see com.ralnoro.etl.models.IObject#getReasonsIncomplete()
	 */
    public List<String> getReasonsIncomplete() {
        List<String> lReasons = super.getReasonsIncomplete();

        // isOrdinary always returns false here, so this reason is never added and only the base
        // class reasons are returned.
        if ((m_businessRuleColumns.size() == 0) && isOrdinary()) {
            lReasons.add(RB.getStringResource("BusinessRuleMapping.ReasonIncomplete.MissingTarget.txt")); //$NON-NLS-1$
        }
        
        return lReasons;
    }
	/**
	 * Returns a warning if the source column and the first BR column differ in type.
	 */
    public String getWarning() {
    	IBusinessRuleFlowColumn brColumn = getTargetOfBusinessRuleColumn();
    	IColumn sourceColumn = getSource();

    	// Compares only the first source with the first business rule column. If either is
    	// missing, there is no warning.
    	if (brColumn != null && sourceColumn != null && (brColumn.getSASType() != sourceColumn.getType())) {
            return MessageFormat.format(
                    RB.getStringResource("BusinessRuleMapping.Warning.OneToOne.TypeMismatch.txt"), //$NON-NLS-1$
                    new Object[] { sourceColumn.getName(), brColumn.getName() });
    	}
    	
    	return null;
    }

    public boolean hasWarnings() {
    	return (getWarning() != null);
    }

    public List getWarnings() {
    	List lst = new ArrayList();
    	String warn = getWarning();
    	if (warn != null) 
    		lst.add(warn);
    	return lst;
    }
    
	/**
	 * Is this mapping dead?  If either side has no mappings, then it has died.
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#isDead()
	 */
	public boolean isDead() {
		// The mapping is dead when it lacks either a source or a business rule column.
		return (getSourceCount() == 0 || getTargetsOfBusinessRuleColumn().length == 0);
	}
	
	/**
	 * Should be handled differently.
	 */
	protected void saveTargetsToOMR(OMRAdapter omr, FeatureMap mdoFM)
		throws MdException, RemoteException {
	    // no-op
	}
	
	/**
	 * Save source BR table which is containing the source and target columns.
	 */
	public void setBusinessRuleFlowTable(IBusinessRuleFlowTable table) {
		// Passing the same table again returns early without a rebuild. A different table, or
		// null, clears the columns and reloads them from the expression.
		if (m_businessSourceTable == table)
			return;
		
		m_businessSourceTable = table;
		loadBusinessRuleColumns();
	}
	
	
	private IBusinessRuleFlowColumn findBRColumn(String text) {
		// A null table, or null or empty text, yields null. Otherwise the first column whose
		// tableID.columnID equals the text is returned.
		if (m_businessSourceTable != null && text != null && text.length() > 0) {
			for (IBusinessRuleFlowColumn c : m_businessSourceTable.getColumns()) {
				if (ObjectComparator.isEqual(getColumnExpression(c), text))
					return c;
			}
		}
		
		return null;
	}
	
	private void loadBusinessRuleColumns() {
		// Removing and re-adding go through the public methods, so a reload fires events, records
		// undo edits and rewrites the expression text.
		// Rebuild the list of business rule columns from the expression
        String expText = "";
        List<IBusinessRuleFlowColumn> columns = new ArrayList<IBusinessRuleFlowColumn>();
        ITextExpression expression = (ITextExpression)getExpression();
        if(expression != null) {
        	expText = expression.getTokenizedText();
        	// split the expression into its columns
        	String make_it_work = "::";
        	// "::" holds no regex metacharacters, so split cuts on it literally. For example,
        	// "T1.C5::T1.C6" yields two parts. Parts that match no column of the current table are
        	// dropped.
        	String[] columnSplit = expText.split(make_it_work);
        	
        	for (String c : columnSplit) {
        		IBusinessRuleFlowColumn column = findBRColumn(c);
        		if (column != null)
        			columns.add(column);
        	}
        }

		for (IBusinessRuleFlowColumn c : getTargetsOfBusinessRuleColumn())
			removeTargetBusinessRuleColumn(c);

		if (expression != null) {
			setExpression(expression);
			expression.setText(columns.isEmpty() ? expText : "", new IObject[0]);
		}
		for (IBusinessRuleFlowColumn c : columns)
			addTargetBusinessRuleColumn(c);
	}
	
	protected void loadExpressionFromOMR(OMRAdapter omr, FeatureMap mdoFM)
		throws RemoteException, MdException {
		super.loadExpressionFromOMR(omr, mdoFM);
		
		// Columns are rebuilt only after the base class has loaded the expression. They resolve
		// only against a table already set by setBusinessRuleFlowTable; with none set, nothing
		// matches.
		loadBusinessRuleColumns();
	}

	public void dump(java.io.PrintStream strm) {
		StringBuffer sb = new StringBuffer();
		
		sb.append(getID());
		sb.append(":");
		sb.append("ONETOONE".equals(getType()) ? "1to1" : 
              	"DERIVED".equals(getType()) ? "Derived" : getType());
              	
        sb.append(":");
        for (int iSource=0; iSource < getSourceCount(); iSource++) {
        	final IColumn source = getSources()[iSource];
        	sb.append(source + ",");
        }
        // Drops the trailing comma. When there are no sources, it removes the ':' instead.
        sb.deleteCharAt(sb.length()-1);

		sb.append("->");
        for (int iTarget=0; iTarget<m_businessRuleColumns.size(); iTarget++) {
            final IBusinessRuleFlowColumn target = m_businessRuleColumns.get(iTarget);
            sb.append(target.getName() + ",");
		}
		sb.deleteCharAt(sb.length()-1);
		
		strm.println(sb.toString());		
	}
	
	/**
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#isMappingNeeded()
	 */
	public boolean isMappingNeeded(boolean quoting, ITable sourceTable) {
		// business rule columns don't have mapping columns, so we'll always need mapping
		return true;
	}	
	
	/**
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#isMappingRename()
	 */
	public boolean isMappingRename(boolean quoting, ITable sourceTable) {
		// business rule columns don't have mapping columns, rename is never an option
		return false;
	}	
	
	/**
	 * Returns the first source column of this mapping.
	 * 
	 * @return the first source column, or null if there is no source
	 */
	public IColumn getSource() {
		return (getSourceCount() > 0) ? getSources()[0] : null;
	}

	/**
	 * Accessor for single target prop.
	 * 
	 * @return the first BR column of this mapping, or null if there is none
	 */
	public IBusinessRuleFlowColumn getTargetOfBusinessRuleColumn() {
		return 	!m_businessRuleColumns.isEmpty() ? m_businessRuleColumns.get(0) : null;
	}

	/**
	 * Accessor for all target BR columns.
	 * 
	 * @return an array of each target in this Mapping.
	 */
	public IBusinessRuleFlowColumn[] getTargetsOfBusinessRuleColumn() {
		// Returns a new array, so changing it does not change the mapping.
		return m_businessRuleColumns.toArray(new IBusinessRuleFlowColumn[0]);
	}
	
	/**
	 * Try to remove the specified target column
	 * 
	 * @param column target to be removed
	 */
	public void removeTargetBusinessRuleColumn(final IBusinessRuleFlowColumn column) {
        // A column that is not present is a no-op: no event is fired and no undo record is made.
        if (!m_businessRuleColumns.contains(column)) return;
		
        startCompoundUndoable();
        
        try {
        	// The index is taken before removal so that undo reinserts the column at the same
        	// position.
        	int iTarget = m_businessRuleColumns.indexOf(column);
        	m_businessRuleColumns.remove(iTarget);

        	fireModelChangedEvent("Mapping:TargetColumnRemoved", column);
        
        	if (isUndoSupported())
        		undoableEditHappened(new RemoveTargetUndoable(iTarget, column));

        	if (isAutoType()) 
        		this.updateType();
        
        	ITextExpression expression = (ITextExpression)getExpression();
        	if(expression != null) {
        		String expText = getColumnExpression(column);
        		try {
        			String existingText = expression.getText(null, false);
        			existingText = ("::" + existingText + "::").replace("::" + expText + "::", "::");
        			if (existingText.length() > 2) existingText = existingText.substring(2, existingText.length() - 2);
        			// An expression left empty, or holding only "::", is removed entirely;
        			// otherwise the reduced text is stored back. Exceptions from reading or
        			// writing the text are swallowed, so the list removal above still stands.
        			if(existingText == null || existingText.length() == 0 || ObjectComparator.isEqual(existingText, "::"))
        				setExpression(null);
                	else
                		expression.setText(existingText, new IObject[0]);
        		} catch (Exception e) {}
        	}
        }
        finally {
        	endCompoundUndoable();
        }
	}	

	public boolean containsInTargets(IBusinessRuleFlowColumn column) {
		return m_businessRuleColumns.contains(column);
	}
	
	public int indexInTargets(IBusinessRuleFlowColumn column) {
		return m_businessRuleColumns.indexOf(column);
	}
	
    /**
     * Undoable for adding a target to the model
     * 
     */
    private class AddTargetUndoable extends AbstractUndoableEdit {
        private int m_iTarget;
        private IBusinessRuleFlowColumn m_column;
        
        /**
         * Full constructor with all data necessary.
         * 
         * @param iTarget index of the added target in the targets array
         * @param column target column reference
         */
        public AddTargetUndoable(int iTarget, IBusinessRuleFlowColumn column) {
            m_iTarget = iTarget;
            m_column = column;
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            // Undoing an add removes the column by identity, not by the stored index.
            removeTargetBusinessRuleColumn(m_column);
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            addTargetBusinessRuleColumn(m_iTarget, m_column);
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#die()
         */
        public void die() {
            super.die();
            // Releases the column reference once the edit can no longer be undone or redone.
            m_column = null;
        }
    }
    
    /**
     * Undoable event for removing a target from this object.
     * 
     */
    private class RemoveTargetUndoable extends AbstractUndoableEdit {
        private int m_iTarget;
        private IBusinessRuleFlowColumn m_column;
        
        /**
         * Full constructor with all data necessary.
         * 
         * @param iTarget index of the target in the targets array
         * @param column target column reference
         */
        public RemoveTargetUndoable(int iTarget, IBusinessRuleFlowColumn column) {
            m_iTarget = iTarget;
            m_column = column;
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            addTargetBusinessRuleColumn(m_iTarget, m_column);
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            removeTargetBusinessRuleColumn(m_column);
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#die()
         */
        public void die() {
            super.die();
            m_column = null;
        }
    }

}
