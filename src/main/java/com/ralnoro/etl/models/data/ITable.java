package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.other.IServer;

/** Defines the behavior for all tables, including external tables
 * 
 * 
 */
public interface ITable extends IDataObject {

	/** Event passed as argument in updateChanged to indicate addition of column. */
	public final static String COLUMN_ADDED = "Table:ColumnAdded"; 

	/** Event passed as argument in updateChanged to indicate removal of column. */
	public final static String COLUMN_REMOVED = "Table:ColumnRemoved"; 

	/** Event passed as argument in updateChanged to indicate movement of column. */
	public final static String COLUMN_MOVED = "Table:ColumnMoved"; 

	/** Event passed as argument in updateChanged to indicate the view flag changed. */
	public final static String VIEW_CHANGED = "Table:ViewChanged";

	/** Event passed as argument in updateChanged to indicate case sensitivity changed. */
	public final static String CASE_CHANGED = "Table:CaseChanged";

	/** Event passed as argument in updateChanged to indicate the special characters flag changed. */
	public final static String SPECIAL_CHARS_CHANGED = "Table:SpecialCharsChanged";

	/** Role added event. */
	public final static String ROLE_ADDED = "Table::RoleAdded";

	/** Role removed event. */
	public final static String ROLE_REMOVED= "Table::RoleRemoved";

	// methods ---------------------------------------------------------------------

	/**
	 * Returns the collection of columns for this table.
	 * 
	 * @return Returns the columns.
	 */
	public IColumn[] getColumns();

	/**
	 * Gets the number of columns defined.
	 * 
	 * @return the number of columns
	 */
	public int getColumnCount();
	
	/**
	 * Adds the given column to the table.
	 * 
	 * @param column an IColumn to add
	 */
	public void addColumn(IColumn column);

	/**
	 * Inserts a column at a specific location in the ordered column list
	 * 
	 * @param index an int value
	 * @param c a IColumn value
	 */
	public void addColumn(int index, IColumn c);

	/** 
	 * Removes a column from the table.
	 * 
	 * @param column an IColumn to remove
	 */
	public void removeColumn(IColumn column);

	/**
	 * Moves the column to a different index.
	 * 
	 * @param column a IColumn value
	 * @param index a int index
	 */
	public void moveColumn(IColumn column, int index);

	/**
	 * Returns the index of the column.
	 * 
	 * @param c a IColumn value
	 * @return the integer index.
	 */
	public int indexOfColumn(IColumn c);

	/**
	 * Returns true if the table contains the indicated column.
	 * 
	 * @param column an IColumn to validate
	 * @return true if the table contains the column
	 */
	public boolean containsColumn(IColumn column);

	/**
	 * Returns true if the table contains a column with the same datatype
	 * 
	 * @param i an int datatype to validate
	 * @return true only if the table contains the datatype
	 */
	public boolean containsColumnOfType(int i);

	/**
	 * Removes columns without mapped columns from the table.
	 */
	public void removeUnmappedColumns();

	/**
	 * Returns whether the component is case sensitive
	 * 
	 * @return value defining case sensitivity
	 */
	public boolean isCaseSensitive();

	/**
	 * Sets flag defining case sensitivity.
	 * 
	 * @param b boolean value defining case sensitivity
	 */
	public void setCaseSensitive(boolean b);

	/**
	 * Returns whether the component contains special characters in column names
	 * 
	 * @return value defining special characters
	 */
	public boolean isSpecialCharacters();

	/**
	 * Sets the flag defining special characters.
	 * 
	 * @param b boolean value defining special character
	 */
	public void setSpecialCharacters(boolean b);

	/**
	 * Returns true if this object is quoted.  If case sensitive or special
	 * characters, then isQuoted is true.
	 * 
	 * @return Returns the quoted.
	 */
	public boolean isQuoted();

	/**
	 * Set the view flag indicating that this table is a view.
	 * 
	 * @param view a boolean value
	 */
	public void setView(boolean view);

	/**
	 * Returns whether the table is a view.
	 * 
	 * @return value defining a view
	 */
	public boolean isView();

	/**
	 * Returns the quoted full name.
	 * 
	 * @param s IServer server to generate a quoted full name
	 * @param quoteTable true if table name is quoted.
	 * @param quoteSchema true if schema name is quoted.
	 * @param quoteColumn true if column name is quoted.
	 * @param schema String value defining the schema
	 * @return name as a String value
	 * @throws BadLibraryDefinitionException
	 */
	public String getFullNameQuotedAsNeeded(	IServer s, 
												boolean quoteTable, 
												boolean quoteSchema, 
												boolean quoteColumn,
												String schema) 
		throws BadLibraryDefinitionException;

	/**
	 * Returns the quoted full name.  First get the library for the server and
	 * it's database schema and use a full name to generate the code.
	 * 
	 * @param s IServer
	 * @param quoteTable true if want to quote the table name
	 * @param quoteSchema true if want to quote schema name
	 * @return name specified as a String value
	 * @throws BadLibraryDefinitionException
	 */
	public String getFullNameQuotedAsNeeded(	IServer s, 
												boolean quoteTable, 
												boolean quoteSchema) 
			throws BadLibraryDefinitionException;

	/**
	 * Returns the quoted full name.  First get the library for the
	 * database schema and use a full name to generate the code.
	 * 
	 * @param s ICodeSegment
	 * @return name quoted
	 * @throws BadLibraryDefinitionException
	 */
	public String getFullNameQuotedAsNeeded(	ICodeSegment s) 
			throws BadLibraryDefinitionException;

	/**
	 * Returns the quoted full name.  Does NOT alter the case characters;
	 * using the call to getFullNameQuotedAsNeeded().  Requires an available server
	 * to generate the full name.
	 * 
	 * @param s code segment to quote the name for
	 * @param addref true to include the libref
	 * @return a String value
	 * @throws BadLibraryDefinitionException
	 */
	public String getFullNameQuotedAsNeeded(	ICodeSegment s, boolean addref) 
			throws BadLibraryDefinitionException;
	
	/**
	 * Returns the table name, only.
	 * 
	 * @return String name of the table.
	 */
	public String getTableName();

	/**
	 * Returns the table name.  If the table is available from a library with a
	 * Schema and useLibref is true, then the full name will be returned.
	 * If useLibref is false, the tablename will be returned (without a
	 * schema prefix).
	 * 
	 * @param useLibref true if the libref should be included in the name
	 * @param useQuotes true if the name should be quoted
	 * @return a String value
	 */
	public String getTableName(boolean useLibref, boolean useQuotes);

	/**
	 * Returns the table name.  If the table is available from a library with a
	 * Schema and useLibref is true, then the full name will be returned.
	 * If useLibref is false, the tablename will be returned (without a
	 * schema prefix).
	 * 
	 * @param useLibref true if the libref should be included in the name
	 * @return a String value
	 */
	public String getTableName(boolean useLibref);

	/**
	 * Returns the collection of IRole objects referencing this physical table.
	 * 
	 * @return Returns the collection of roles.  
	 */
	public IRole[] getRoles();

	/**
	 * Adds a role referencing this physical table.
	 * 
	 * @param value
	 */
	public void addRole(IRole value);

	/**
	 * Inserts a role referencing this physical table at the given position.
	 * 
	 * @param pos
	 * @param role
	 */
	public void addRole(int pos, IRole role);

	/**
	 * Removes a role referencing this physical table.
	 * 
	 * @param role
	 */
	public void removeRole(IRole role);

	/**
	 * Gets the IColumn from name (as it is specified in the colum object)
	 * @param name
	 * @return the matching column
	 */
	public IColumn getColumnWithMatchingName(String name);
	
	/**
	 * @return whether component has webstream type of columns
	 */
	public boolean isWebStream();
	
	/**
	 * @return whether component has webstream type of columns defined as datasource
	 */
	public boolean isWebStreamDataSource();
	
	/**
	 * @return whether component has webstream type of columns defined as datatarget
	 */
	public boolean isWebStreamDataTarget();

	/** Whether the table's columns may be changed here (its model is editable). */
	boolean isEditable();
}
