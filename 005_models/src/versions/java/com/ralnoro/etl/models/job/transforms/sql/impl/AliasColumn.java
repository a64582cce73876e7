/*
 * Wraps an IColumn together with a table reference so that a query can use the column through an
 * aliased table. Most column properties, statement builders and comparisons are forwarded to the
 * wrapped column, but the name and description return an empty string when no column is set.
 * Replacing the wrapped column records an undoable edit when undo is supported and then fires a
 * model-changed event. getFullColumnName prefixes the column name with either the table name or
 * the alias of the subquery the table comes from. For persistence, the wrapped column is handed
 * out as the OMR object, and saving this wrapper writes nothing itself.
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

public class AliasColumn extends AbstractComplexPersistableObject implements IAliasColumn
{

	/**
	 * The wrapped column. Forwarding methods dereference it directly, so they need it set;
	 * getName, getDescription and getFullColumnName fall back to an empty string when it is null.
	 */
	private IColumn	   m_column;
	/**
	 * The table used to qualify the full column name; isComplete also requires it. It is set
	 * without an undo edit or a change event.
	 */
	private ITable	   m_table;

	public AliasColumn(String sID, IModel model, IColumn column)
	{
		super(sID, model);

		m_column = column;
	}

	public void setAliasedColumn(IColumn column)
	{
		// Returns early when nothing changes, either when both values are null or when the current
		// column equals the new one, so no undo edit or event is produced.
		if (m_column == null)
		{
			if (column == null)
				return;
		}
		else
		{
			if (m_column.equals(column)) return;
		}

		if (isUndoSupported())
		{
			// The edit is built before the field is overwritten so it captures the old column for
			// undo.
			undoableEditHappened(new SetAliasedColumnUndoable(m_column, column));
		}
		m_column = column;

		fireModelChangedEvent("AliasedColumn:ColumnChanged", column);
	}

	public IColumn getAliasedColumn()
	{
		return m_column;
	}

	public void setTable(ITable tbl)
	{
		m_table = tbl;
	}

	public ITable getTable()
	{
		return m_table;
	}

	/**
	 * Package-private, so only code in this package can reassign the identifier.
	 */
	void setAliasColumnID(String sId)
	{
		setID(sId);
	}

	public void setName(String sName)
	{
		super.setName(sName);
	}

	/**
	 * The name is read from the wrapped column, so a value passed to setName is not what this
	 * returns.
	 */
	public String getName()
	{
		if (m_column != null)
		{
			return m_column.getName();
		}
		return "";
	}

	public void setDescription(String sDescription)
	{
		super.setDescription(sDescription);
	}

	public String getDescription()
	{
		if (m_column != null)
		{
			return m_column.getDescription();
		}
		return "";
	}

	public String getAttribStatement(boolean needQuotes, boolean isDataStep, boolean needFormats, boolean needLabels)
	{
		return m_column.getAttribStatement(needQuotes, isDataStep, needFormats, needLabels);
	}

	public String getAttribStatement(boolean needQuotes, boolean isDataStep, boolean needFormats, boolean needInformats, boolean needLabels)
	{
		return m_column.getAttribStatement(needQuotes, isDataStep, needFormats, needInformats, needLabels);
	}

	public void setBeginPosition(int position)
	{
		m_column.setBeginPosition(position);
	}

	public int getBeginPosition()
	{
		return m_column.getBeginPosition();
	}

	public String getColumnName(ICodeSegment codeSegment)
	{
		return m_column.getColumnName(codeSegment);
	}

	public String getColumnName(ICodeSegment codeSegment, boolean passthru)
	{
		return m_column.getColumnName(codeSegment, passthru);
	}

	public String getColumnName(boolean quoted)
	{
		return m_column.getColumnName(quoted);
	}

	public String getColumnName(boolean quoted, boolean passthru)
	{
		return m_column.getColumnName(quoted, passthru);
	}

	public void setEndPosition(int position)
	{
		m_column.setEndPosition(position);
	}

	public int getEndPosition()
	{
		return m_column.getEndPosition();
	}

	public void setFormat(String sFormat)
	{
		m_column.setFormat(sFormat);
	}

	public String getFormat()
	{
		return m_column.getFormat();
	}

	public String getFormatStatement()
	{
		return m_column.getFormatStatement();
	}

	/**
	 * Quoting follows the table's own setting, so a table must be set before this is called.
	 */
	public String getFullColumnName()
	{
		return getFullColumnName(getTable().isQuoted(), false);
	}

	public String getFullColumnName(boolean quotes)
	{
		return getFullColumnName(quotes, false);
	}

	public String getFullColumnName(boolean quotes, boolean passthru)
	{
		// Passing a null requesting query skips the subquery branch, so a table-name prefix is
		// used whenever a table and column are set.
		return getFullColumnName(quotes, passthru, null);
	}

	/**
	 * @param quotes
	 * @param passthru
	 * @param requestingQuery
	 */
	public String getFullColumnName(boolean quotes, boolean passthru, IQuery requestingQuery)
	{
		StringBuffer columnName = new StringBuffer();

		// With table name T and column C the result is "T.C". If T aliases a subquery target whose
		// subquery is aliased SQ, the result is "SQ.C" instead.
		ITable table = getTable();
		if (table != null && m_column != null)
		{
			// a table aliasing a subquery's target is qualified by the subquery alias instead of the table name
			if (requestingQuery != null && table != null && requestingQuery.getTargetTable() != table && table instanceof IAliasTable
					&& ((IAliasTable) table).getAliasedTable() instanceof ISubqueryTargetTable
					&& ((ISubqueryTargetTable) ((IAliasTable) table).getAliasedTable()).getParentQuery() instanceof ISubquery)
			{
				ISubquery sQuery = (ISubquery) ((ISubqueryTargetTable) ((IAliasTable) table).getAliasedTable()).getParentQuery();
				// When the subquery itself asks for the name, or the subquery has no alias, no
				// prefix is added and the result is just "C".
				if (requestingQuery != sQuery)
				{
					// if the subquery is aliased, append it
					if (sQuery.isAliased())
					{
						columnName.append(sQuery.getAliasName()).append(".");
					}
				}
			}
			else
			{
				columnName.append(table.getTableName(quotes, passthru)).append(".");
			}

			// add the column name
			columnName.append(m_column.getColumnName(quotes, passthru));

			// The name is qualified only when both a table and a column are present; otherwise the
			// method returns an empty string.
			return columnName.toString();
		}
		return "";
	}

	public boolean isColumnNameValidSASV7()
	{
		return m_column.isColumnNameValidSASV7();
	}

	public void setInformat(String sInformat)
	{
		m_column.setInformat(sInformat);
	}

	public String getInformat()
	{
		return m_column.getInformat();
	}

	public String getInformatStatement()
	{
		return m_column.getInformatStatement();
	}

	public String getLabelStatement()
	{
		return m_column.getLabelStatement();
	}

	public void setLength(int length)
	{
		m_column.setLength(length);
	}

	public int getLength()
	{
		return m_column.getLength();
	}

	/**
	 * Unlike the neighbouring getters, this is not forwarded; an alias column reports no level.
	 */
	public String getLevel()
	{
		return null;
	}

	public String getLengthStatement(boolean isDataStep)
	{
		return m_column.getLengthStatement(isDataStep);
	}

	public void setSortOrder(String sSortOrder)
	{
		m_column.setSortOrder(sSortOrder);
	}

	public String getSortOrder()
	{
		return m_column.getSortOrder();
	}

	public void setSummaryRole(String sSummaryRole)
	{
		m_column.setSummaryRole(sSummaryRole);
	}

	public String getSummaryRole()
	{
		return m_column.getSummaryRole();
	}

	public void setType(int eType)
	{
		m_column.setType(eType);
	}

	public int getType()
	{
		return m_column.getType();
	}

	public String getValidFormat()
	{
		return m_column.getValidFormat();
	}

	public String getValidInformat()
	{
		return m_column.getValidInformat();
	}

	public void setNullable(boolean bNullable)
	{
		m_column.setNullable(bNullable);
	}

	public boolean isNullable()
	{
		return m_column.isNullable();
	}

	public void copy(IColumn column)
	{
		m_column.copy(column);
	}

	public void deepCopy(IColumn column)
	{
		m_column.deepCopy(column);
	}

	public boolean equalsFormat(IColumn compareColumn)
	{
		return m_column.equalsFormat(compareColumn);
	}

	public boolean equalsInformat(IColumn compareColumn)
	{
		return m_column.equalsInformat(compareColumn);
	}

	public boolean equalsLabel(IColumn compareColumn)
	{
		return m_column.equalsLabel(compareColumn);
	}

	public boolean equalsName(IColumn compareColumn, boolean quotes)
	{
		return m_column.equalsName(compareColumn, quotes);
	}

	public boolean equalsName(String compareName, boolean quotes)
	{
		return m_column.equalsName(compareName, quotes);
	}

	public void dump(PrintStream stream)
	{
		m_column.dump(stream);
	}

	public UsageVersion getArchitectureVersionNumber()
	{
		return m_column.getArchitectureVersionNumber();
	}

	protected void fireSpecialModelChangedEvent(String sType)
	{
		fireModelChangedEvent(sType, null);
	}

	public String getPublicType()
	{
		return "Embedded:Column";
	}

	public boolean isPublicObject()
	{
		return true;
	}

	/**
	 * Completeness needs both a complete wrapped column and an assigned table.
	 */
	public boolean isComplete()
	{
		return m_column.isComplete() && getTable() != null;
	}

	public boolean isChanged()
	{
		return m_column.isChanged();
	}

	/**
	 * Handing out the wrapped column lets persistence work on the real column rather than on this
	 * wrapper.
	 */
	public IOMRPersistable getOMRObject()
	{
		return m_column;
	}

	public String getOMRType()
	{
		return "Column";
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// intentionally does nothing
	}

	/**
	 * Loading reads nothing; it only resets the changed flag of this wrapper.
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		setChanged(false);
	}

	public Map getOMRCheckOutTemplateMap()
	{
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

	/**
	 * Undo edit for a change of the wrapped column. Undo and redo go back through
	 * setAliasedColumn, so they fire the same change event as the original edit.
	 */
	private class SetAliasedColumnUndoable extends AbstractUndoableEdit
	{
		private IColumn	m_oldColumn;
		private IColumn	m_newColumn;

		public SetAliasedColumnUndoable(IColumn oldColumn, IColumn newColumn)
		{
			m_oldColumn = oldColumn;
			m_newColumn = newColumn;
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo()
		{
			// The superclass call checks that the edit can be undone before the old column is
			// restored.
			super.undo();

			setAliasedColumn(m_oldColumn);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo()
		{
			super.redo();

			setAliasedColumn(m_newColumn);
		}

		/**
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			super.die();
			
			// Dropping both column references once the edit is discarded keeps it from holding on
			// to the columns.
			m_newColumn = null;
			m_oldColumn = null;
		}
	}
}
