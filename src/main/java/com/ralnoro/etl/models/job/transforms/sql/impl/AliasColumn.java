/*
 * An alias wrapper that lets one column be referenced under a different table inside a query.
 * Almost every column property, getter and setter alike, is forwarded to the wrapped column, so
 * setters change that underlying column; the alias itself only holds the column reference and its
 * owning table. Name and description are read from the wrapped column, while setName and
 * setDescription store on the alias through the superclass. Only changing the aliased column is
 * undoable, and repository save, load and ID updates do nothing for the alias beyond clearing its
 * flag, with getOMRObject and the template maps exposing the wrapped column instead. Most
 * forwarding methods dereference the column directly, so it must be non-null.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.util.UsageVersion;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Permits a single table to be used differently in different parts of a query. 
 * <p>
 * An alias column encapsulates an {@link IColumn}.  When the column is 
 * encapsulated by an alias column, the table and column name may be used 
 * differently in different parts of the query.
**/
public class AliasColumn extends AbstractComplexPersistableObject implements IAliasColumn {

	//	Instance members
    private IColumn m_column;    // The column this alias is for
    /**
     * Table used to qualify the column name; it is not set by the constructor, so it stays null
     * until setTable, and getFullColumnName() and isComplete depend on it.
     */
    private ITable m_table;      // The parent table for this column 

    /**
     * Creates a new AliasColumn instance.
     * 
	 * @param sID the ID of the new column
	 * @param model the model that owns this column
	 * @param column the column to be referenced by this alias column
    **/
    public AliasColumn(String sID, IModel model, IColumn column) {
        super(sID, model);
        // Only the column is stored here; the owning table must be supplied later through
        // setTable.
        m_column = column;
    }

    /**
     * @inheritDoc
     */
    public void setAliasedColumn(IColumn column) {
        // No change and no event when both old and new are null or they are equal; otherwise the
        // undo edit is recorded with the old and new values before the field is overwritten, then
        // listeners are told.
        if (m_column == null) {
            if (column == null) {
                return;
            }
        }
        else if (m_column.equals(column)) {
            return;
        }
        if (isUndoSupported()) {
            undoableEditHappened(new SetAliasedColumnUndoable(m_column, column));
        }
        m_column = column;
        fireModelChangedEvent("AliasedColumn:ColumnChanged", column);
    }
    
    /**
     * @inheritDoc
     */
    public IColumn getAliasedColumn() {
        return m_column;
    }

    /**
     * @inheritDoc
     */
    public void setTable(ITable tbl) {
        m_table = tbl;
    }
    
    /**
     * @inheritDoc
     */
    public ITable getTable() {
        return m_table;
    }
    
    /**
     * Package-private so code in this package can give the alias a new ID after creation.
     */
    void setAliasColumnID(String sId) {
        setID(sId);
    }
    
	/**
	 * @inheritDoc
	 */
	public void setName(String sName) {
		super.setName(sName);
	}
	
	/**
	 * @inheritDoc
	 */
	public String getName() {
		// Reads the wrapped column's name, or "" without one, so a value stored by setName is not
		// what this returns.
		if (m_column != null) {
			return m_column.getName();
		}
		return ""; 
	}
	
	/**
	 * @inheritDoc
	 */
	public void setDescription(String sDescription) {
		super.setDescription(sDescription);
	}
	
	/**
	 * @inheritDoc
	 */
	public String getDescription() {
		if (m_column != null){
			return m_column.getDescription();
		}
		return ""; 
	}

	/**
	 * @inheritDoc
	 */
    public String getAttribStatement(boolean needQuotes, boolean isDataStep, boolean needFormats, boolean needLabels) {
        // Attribute, position, format and length calls below all act on the wrapped column, so
        // setting a value here changes it for every user of that column.
        return m_column.getAttribStatement(needQuotes, isDataStep, needFormats,needLabels);
    }

    /**
     * @inheritDoc
     */
    public String getAttribStatement(boolean needQuotes, boolean isDataStep, boolean needFormats,boolean needInformats, boolean needLabels) {
        return m_column.getAttribStatement(needQuotes, isDataStep, needFormats,needInformats,needLabels);
    }

    /**
	 * @inheritDoc
	 */
    public void setBeginPosition(int position) {
        m_column.setBeginPosition(position);
    }
    
    /**
	 * @inheritDoc
	 */
    public int getBeginPosition() {
        return m_column.getBeginPosition();
    }
    
	/**
	 * @inheritDoc
	 */
    public String getColumnName(ICodeSegment codeSegment) {
        return m_column.getColumnName(codeSegment);
    }
    
	/**
	 * @inheritDoc
	 */
    public String getColumnName(ICodeSegment codeSegment, boolean passthru) {
        return m_column.getColumnName(codeSegment, passthru);
    }

	/**
	 * @inheritDoc
	 */
    public String getColumnName(boolean quoted) {
        return m_column.getColumnName(quoted);
    }

    /**
	 * @inheritDoc
	 */
    public String getColumnName(boolean quoted, boolean passthru) {
        return m_column.getColumnName(quoted, passthru);
    }
    
    /**
	 * @inheritDoc
	 */
    public void setEndPosition(int position) {
        m_column.setEndPosition(position);
    }
    
    /**
	 * @inheritDoc
	 */
    public int getEndPosition() {
        return m_column.getEndPosition();
    }

    /**
	 * @inheritDoc
	 */
    public void setFormat(String sFormat) {
        m_column.setFormat(sFormat);
    }
    
    /**
	 * @inheritDoc
	 */
    public String getFormat() {
        return m_column.getFormat();
    }

    /**
	 * @inheritDoc
	 */
    public String getFormatStatement() {
        return m_column.getFormatStatement();
    }

    /**
	 * @inheritDoc
	 */    
    public String getFullColumnName() {
        // Quoting is taken from the table's own isQuoted setting, so the table must be set before
        // this call.
        return getFullColumnName(getTable().isQuoted(), false);
    }

    /**
	 * @inheritDoc
	 */    
    public String getFullColumnName(boolean quotes) {
       return getFullColumnName(quotes, false);
    }
    
	/**
	 * @inheritDoc
	 */    
    public String getFullColumnName(boolean quotes,boolean passthru) {
        return getFullColumnName(quotes,passthru, null);
    }

	/**
	 * @inheritDoc
	 */    
    public String getFullColumnName(boolean quotes,boolean passthru, IQuery requestingQuery) {
        // Empty string unless both table and column are set. When a requesting query is given, its
        // target is not this table, and this table aliases a subquery's target table, the prefix
        // is the subquery's alias name, used only when the requester is not that subquery and the
        // subquery is aliased; otherwise there is no prefix. For example, with a subquery alias
        // "sq1" seen from an outer query the result is "sq1.col". In every other case the table
        // name is used.
        StringBuffer columnName = new StringBuffer();
        ITable table = getTable();
        if (table != null && m_column != null) {
            if (requestingQuery!=null && table != null && requestingQuery.getTargetTable()!=table && (table instanceof IAliasTable)
                    && (((IAliasTable)table).getAliasedTable() instanceof ISubqueryTargetTable)
                    && (((ISubqueryTargetTable)((IAliasTable)table).getAliasedTable()).getParentQuery()instanceof ISubquery)) {
                ISubquery sQuery=(ISubquery)((ISubqueryTargetTable)((IAliasTable)table).getAliasedTable()).getParentQuery();
                if (requestingQuery!=sQuery && sQuery.isAliased()) {
                    columnName.append(sQuery.getAliasName()).append(".");
                }
            } else {
                columnName.append(table.getTableName(quotes, passthru)).append(".");
            }
            return columnName.append(m_column.getColumnName(quotes, passthru)).toString();
        }
        return "";
    }

	/**
	 * @inheritDoc
	 */    
    public boolean isColumnNameValidSASV7() {
        return m_column.isColumnNameValidSASV7();
    }

	/**
	 * @inheritDoc
	 */
    public void setInformat(String sInformat) {
        m_column.setInformat(sInformat);
    }
    
	/**
	 * @inheritDoc
	 */
    public String getInformat() {
        return m_column.getInformat();
    }

    /**
	 * @inheritDoc
	 */
    public String getInformatStatement() {
        return m_column.getInformatStatement();
    }

    /**
	 * @inheritDoc
	 */
    public String getLabelStatement() {
        return m_column.getLabelStatement();
    }

    /**
	 * @inheritDoc
	 */
    public void setLength(int length) {
        m_column.setLength(length);
    }
    
    /**
	 * @inheritDoc
	 */
    public int getLength() {
        return m_column.getLength();
    }

    /**
	 * @inheritDoc
	 */
    public String getLevel() {
        // Not forwarded: the level is always null for an alias.
        return null;
    }

    /**
	 * @inheritDoc
	 */ 
    public String getLengthStatement(boolean isDataStep) {
        return m_column.getLengthStatement(isDataStep);
    }

    /**
	 * @inheritDoc
	 */
    public String getLengthStatement(boolean isDataStep,boolean includeLabel) {
        return m_column.getLengthStatement(isDataStep,includeLabel);
    }
    
    /**
	 * @inheritDoc
	 */
    public void setSortOrder(String sSortOrder) {
        m_column.setSortOrder(sSortOrder);
    }

    /**
	 * @inheritDoc
	 */    
    public String getSortOrder() {
        return m_column.getSortOrder();
    }
    
    /**
	 * @inheritDoc
	 */    
    public void setSummaryRole(String sSummaryRole) {
        m_column.setSummaryRole(sSummaryRole);
    }    
    
    /**
	 * @inheritDoc
	 */    
    public String getSummaryRole() {
        return m_column.getSummaryRole();
    }

    /**
	 * @inheritDoc
	 */    
    public void setType(int eType) {
        m_column.setType(eType);
    }

    /**
	 * @inheritDoc
	 */    
    public int getType() {
        return m_column.getType();
    }

    /**
	 * @inheritDoc
	 */    
    public String getValidFormat() {
        return m_column.getValidFormat();
    }

    /**
	 * @inheritDoc
	 */    
    public String getValidInformat() {
        return m_column.getValidInformat();
    }

    /**
	 * @inheritDoc
	 */    
    public void setNullable(boolean bNullable) {
        m_column.setNullable(bNullable);
    }

    /**
	 * @inheritDoc
	 */    
    public boolean isNullable() {
        return m_column.isNullable();
    }

	/**
	 * @inheritDoc
	 */
    public void copy(IColumn column) {
        // Copies into the wrapped column, not into a separate alias state.
        m_column.copy(column);
    }

	/**
	 * @inheritDoc
	 */
    public void deepCopy(IColumn column) {
        m_column.deepCopy(column);
    }

    /**
	 * @inheritDoc
	 */
    public boolean equalsFormat(IColumn compareColumn) {
        return m_column.equalsFormat(compareColumn);
    }

    /**
	 * @inheritDoc
	 */
    public boolean equalsInformat(IColumn compareColumn) {
        return m_column.equalsInformat(compareColumn);
    }

    /**
	 * @inheritDoc
	 */
    public boolean equalsLabel(IColumn compareColumn) {
        return m_column.equalsLabel(compareColumn);
    }

    /**
	 * @inheritDoc
	 */
    public boolean equalsName(IColumn compareColumn, boolean quotes) {
        return m_column.equalsName(compareColumn, quotes);
    }

    /**
	 * @inheritDoc
	 */
    public boolean equalsName(String compareName, boolean quotes) {
        return m_column.equalsName(compareName, quotes);
    }

    /**
	 * @inheritDoc
	 */
    public void dump(PrintStream stream) {
        m_column.dump(stream);
    }

	/**
	 * @inheritDoc
	 */
    public UsageVersion getArchitectureVersionNumber() {
        return m_column.getArchitectureVersionNumber();
    }	

	/**
	 * Creates an event with the specified type and notifies all listeners.
	 * 
	 * A string is used to define the type, because this event provider 
	 * fires a number of different ModelChangedEvent. 
     * 
     * In order to limit the number of ModelChangedEvent classes, the 
     * different types are passed in as a string.  This event is similar
     * to fireModelChangedEvent except the newObject property is null.
	 * 
	 * @param sType defines what kind of event is fired.  
	**/
	protected void fireSpecialModelChangedEvent(String sType) {
		// Fires a model event whose new object is null, so listeners get only the type string.
		fireModelChangedEvent(sType, null);
	}		

	public String getPublicType() {
		return "Embedded:Column";
	}

	public boolean isPublicObject() {
		return true;
	}

	public boolean isComplete() {
        // Complete only when the wrapped column is complete and an owning table has been set.
        return m_column.isComplete() && getTable() != null;
    }

	/**
	 * @inheritDoc
	**/
	public boolean isChanged() {
		// Reports the wrapped column's flag, so the setChanged(false) in loadFromOMR does not
		// affect what this returns.
		return m_column.isChanged();
	}

	/**	 
	 * Inner class to handle undo/redo of the setAliasedColumn method.
	**/	
	private class SetAliasedColumnUndoable extends AbstractUndoableEdit {
		private IColumn m_oldColumn;
		private IColumn m_newColumn;				
		public SetAliasedColumnUndoable (IColumn oldColumn, IColumn newColumn) {
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}
		/**
		 * Undo and redo go through setAliasedColumn, so they get its equality check and fire the
		 * same model event.
		 */
		public void undo() {
			super.undo();
			AliasColumn.this.setAliasedColumn(m_oldColumn);
		}
		public void redo() {
			super.redo();
			AliasColumn.this.setAliasedColumn(m_newColumn);
		}
		public void die() {
			super.die();
			// Drops both column references once the edit can no longer be undone or redone.
			m_newColumn = null;
			m_oldColumn = null;
		}
	}

	public IOMRPersistable getOMRObject()
	{
		// Repository work for the alias is directed at the wrapped column.
		return m_column;
	}

	public String getOMRType() {
		return "Column";
	}
	/**
	 * Nothing belonging to the alias itself is written to the repository.
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
	}

    public void updateIDs(Map mapIDs)
    {
    }

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		// Loading reads nothing and only clears the alias's own changed flag.
		setChanged(false);
	}

    public Map getOMRCheckOutTemplateMap()
    {		
       // The check-out, copy and export templates are the wrapped column's own.
       return m_column.getOMRCheckOutTemplateMap();
    }

    public Map getOMRCopyTemplateMap()
    {		
       return m_column.getOMRCopyTemplateMap();
    }

    public Map getOMRExportTemplateMap()
    {		
       return m_column.getOMRExportTemplateMap();
    }
    
}
