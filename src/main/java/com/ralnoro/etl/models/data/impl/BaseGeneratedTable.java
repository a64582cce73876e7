package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IGeneratedTable;
import com.ralnoro.etl.models.data.IGeneratedTableColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ObjectComparator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The base implementation for a generated table, a hard-coded table that can be generated into a database.
 */
public class BaseGeneratedTable<T extends IGeneratedTableColumn> implements IGeneratedTable<T>
{
  // Local Data
  private List<T> _columns;
  private String _name;
  private String _description;
  private String m_id;
  private boolean m_allRequired;
  private String _sasName;

  /**
   * Constructor requiring an ID.
   * @param id - The ID of this instance.
   */
  public BaseGeneratedTable(String id)
  {
	setID(id);
	_columns = new ArrayList<T>();
    setName(RB.getStringResource("BaseGeneratedTable.Default.Name.txt"));
    // The SAS name comes from TableUtil.createUniqueTableName(0). The display name comes from the
    // resource bundle.
    setSASName(TableUtil.createUniqueTableName(0));
    m_allRequired = false;
  }

  /**
   * Obtain the list of available columns in this table.
   * @return The list of available column definitions
   * @see com.ralnoro.etl.models.data.IGeneratedTable#getColumns()
   */
  public List<T> getColumns()
  {
    return _columns;
  }
  
  /**
   * Count the number of columns in this table.
   * @return The number of columns in this table.
   * @see com.ralnoro.etl.models.data.IGeneratedTable#getColumnCount()
   */
  public int getColumnCount()
  {
    return _columns.size();
  }
  
  /**
   * Adds a column to this generated table.
   * @param column The column to be added to this table.
   * @see com.ralnoro.etl.models.data.IGeneratedTable#addColumn(IColumn)
   */
  public void addColumn(T column)
  {
    _columns.add(column);
  }
  
  /**
   * Adds a column to this generated table at an indexed position.
   * @param iColumn The index where to add the column to this table.
   * @param column The column to be added to this table.
   * @see com.ralnoro.etl.models.data.IGeneratedTable#addColumn(int, IColumn)
   */
  public void addColumn(int iColumn, T column)
  {
    _columns.add(iColumn, column);
  }
  
  /**
   * Removes a column from this generated table.
   * @param column The column to be removed from this table.
   * @see com.ralnoro.etl.models.data.IGeneratedTable#removeColumn(IColumn)
   */
  public void removeColumn(T column)
  {
    _columns.remove(column);
  }
  
  /**
   * Obtain the index of a given column.
   * @param column The column object
   * @return The index of the column
   * @see com.ralnoro.etl.models.data.IGeneratedTable#indexOfColumn(IColumn)
   */
  public int indexOfColumn(T column)
  {
    return _columns.indexOf(column);
  }
  
  /**
   * Check to see if the column exists.
   * @param column The column object
   * @return True if the column exists in this table
   * @see com.ralnoro.etl.models.data.IGeneratedTable#containsColumn(IColumn)
   */
  public boolean containsColumn(T column)
  {
    return _columns.contains(column);
  }

  /**
   * Determines if this table definition has a column that matches the type.
   * This implementation always returns false.
   * @param columnType - The SAS data type
   * @return True if a column of the given type exists
   * @see IGeneratedTable#containsColumnOfType(int)
   */
  public boolean containsColumnOfType(int columnType)
  {
    return false;
  }
  
  /**
   * Returns the ID of this object.
   * @return The ID of this object
   * @see com.ralnoro.etl.models.IObject#getID()
   */
  public String getID()
  {
    return m_id;
  }
  
  private void setID(String id)
  {
    m_id = id;
  }

  /**
   * Sets the name of this table.  Null or empty names are ignored.
   * @param sName - the new value
   * @see  IGeneratedTable#setName(String)
   */
  public void setName(String sName)
  {
    // Null or empty names are ignored, so the name set in the constructor stays.
    if ((sName == null) || (sName.length() == 0))
      return;
    _name = sName;
  }  

  /**
   * Sets the SAS name of this table.
   * @param sName - the new value
   * @see IGeneratedTable#setSASName(String)
   */
  public void setSASName(String sName)
  {
    _sasName = sName;
  }  
  /**
   * Obtains the SAS name of this table.
   * @return The SAS name of this table.
   * @see IGeneratedTable#getSASName()
   */
  public String getSASName()
  {
    return _sasName;
  }  

  /**
   * Obtains the name of this table.
   * @return The name of this table.
   */
  public String getName()
  {
    return _name;
  }
  
  /**
   * Sets the description of this table.
   * @param sDescription - the new value
   * @see IGeneratedTable#setDescription()
   */
  public void setDescription(String sDescription)
  {
    _description = sDescription;
  }

  /**
   * Obtains the description of this table.
   * @return The description of this table.
   * @see IGeneratedTable#getDescription()
   */
  public String getDescription()
  {
    return _description;
  }
  
  /**
   * Sets the "all required" flag.  If true, then all generated columns must match the input table.
   * @see IGeneratedTable#setAllGeneratedColumnsRequired(boolean)
   */
  public void setAllGeneratedColumnsRequired(boolean allRequired)
  {
    m_allRequired = allRequired;
  }  
  
  /**
   * Tells if this is true or not.  If true, then all generated columns must match the input table.
   * For example, one might specify a bunch of keys in another table, and this table must contain the 
   * same keys as the other table.  Thus, if the keys match, then the table is complete, but if a key
   * in the other table is not in this table, then this one is not complete.
   * @see IGeneratedTable#isAllGeneratedColumnsRequired()
   */
  public boolean isAllGeneratedColumnsRequired()
  {
    return m_allRequired;
  }  
  
  /**
   * Checks to see that the table definition is complete, with regards to an 
   * input table's column set.
   * @param columns - The set of columns to match.
   * @return true if the table is complete, false otherwise
   * @see IGeneratedTable#isComplete()
   */
  public boolean isComplete(IColumn[] columns)
  {
    // if there are no columns, there is no point in going any further
    if(columns == null) 
      return false;

    // Every input column needs a definition with the same name, and that definition must accept
    // it. A null array is incomplete, but an empty array passes this loop.
    for(IColumn c : columns)
    {
      // try to find a definition that matches
      IGeneratedTableColumn br = findColumnByName(c);

      // no match is no good
      if(br == null)
        return false;
      
      // if not complete then say so
      if(!br.isComplete(c))
        return false;
    }
    
    // The reverse check: every definition must be matched by a column in the input array. It
    // returns at the first definition without a match.
    if(isAllGeneratedColumnsRequired())
    {
      // it has to match each column defined by this table definition.  So, if one is missing,
      // then it's not complete; stop at the first one missing
      for(IGeneratedTableColumn c : getColumns())
      {
        IColumn col = AbstractTable.getColumnWithMatchingName(columns, c.getName(), false);
        if(col == null)
          return false;
      }
    }
    
    return true;
  }
  
  /**
   * Returns list of incomplete reasons for given column list.
   * @param columns - Column list to test.
   * @return A 0-length list if complete otherwise a list of the reasons why it is not complete.
   * @see IGeneratedTable#getReasonsIncomplete()
   */
  @SuppressWarnings("unchecked")
  public List getReasonsIncomplete(IColumn[] columns)
  {
    List lst = new ArrayList();

    // Unlike isComplete, a null array gives an empty list here, that is, no reasons.
    if(columns == null)
      return lst;
    
    for(IColumn column : columns)
    {
      T br = this.findColumnByName(column);
      if(br == null)
      {
        // i don't have a column to match the given column
        lst.add(MessageFormat.format(RB.getStringResource("BaseGeneratedTable.ColumnNoMatch.fmt"), 
            new Object[] {column.getName(),getName()}));
      }
      else
      {
        // i have a column but it could be incomplete.  Find all reasons
        lst.addAll(br.getReasonsIncomplete(column));
      }
    }
    
    // Adds one reason per definition that has no matching input column. Unlike isComplete, it does
    // not stop at the first one.
    if(isAllGeneratedColumnsRequired())
    {
      for(T c : getColumns())
      {
        IColumn col = AbstractTable.getColumnWithMatchingName(columns, c.getName(), false);
        if(col == null)
          lst.add(MessageFormat.format( RB.getStringResource("BaseGeneratedTable.RequiredColumnNotFound.fmt"), new Object[] {c.getName(),getName()}));        
      }
    }
    
    return lst;
  }
  /**
   * Finds column by name.
   * @param column - Column to match by name.
   * @return the column found or null if not found.
   */
  public T findColumnByName(IColumn column)
  {
    for(T br : getColumns())
    {
      // The definition's name is compared with column.getColumnName(false). The first match in
      // list order wins.
      if(ObjectComparator.isEqual(br.getName(), column.getColumnName(false), false))
        return br;
    }
    return null;
  }
  
  /**
   * Finds the first column definition that equals this column.
   * @param column - The column to match
   * @return The column definition that matches, or null if not match was found
   */
  public T findColumnMatch(IColumn column)
  {
    for(T br : getColumns())
    {
      if(br.equals(column))
        return br;
    }
    return null;
  }
  
  /**
   * Creates a physical IWorkTable based on the definition of this table.
   * Each column definition looks for a column of the same name in the source table,
   * and uses the type and length of the discovered column if there is one.  
   * For example, this table may define a column named PERSON_ID with type INTEGER, and length = 0,
   * but the table may actually exist, be segregated by other keys, and has 15 columns in is properties.
   * <p>
   * Be sure to do a isAllGeneratedColumnsRequired before calling this, to make sure your have the
   * right type of table you want to create.
   */
  public IPhysicalTable createNewTable(IPhysicalTable sourceTable, IModel model, String containerId)
  {
    // Builds a work table in containerId with one column per definition, in list order. The
    // all-required flag is not checked here.
    IWorkTable table = model.getObjectFactory().createNewWorkTable(containerId);
    
    String name = getName();
    table.setName(name);
    table.setDescription(getDescription());
    table.setSASTableName(getSASName());
    
    for(T column : getColumns())
    {
      IColumn c = column.createNewColumn(model, containerId, sourceTable);
      table.addColumn(c);
    }
    return table;
  }  
  
  /**
   * Returns the name of this object.
   */
  public String toString()
  {
    return getName();
  }  
}
