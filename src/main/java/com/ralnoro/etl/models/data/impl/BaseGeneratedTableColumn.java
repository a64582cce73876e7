package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IGeneratedTable;
import com.ralnoro.etl.models.data.IGeneratedTableColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.ObjectComparator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a default IGeneratedTableColumn interface for a generated table.
 */
public class BaseGeneratedTableColumn implements IGeneratedTableColumn
{
  /**
   * A column definition used by a generated table. It can make a real column, taking type, length,
   * description and formats from a same-named source column when there is one.
   */
  private String _id;
  private IGeneratedTable<?> m_table;
  private String _name;
  private String _desc;
  /**
   * The type and length stay 0 until their setters are called.
   */
  private int _sasType;
  private int _sasLength;
  private String _format;
  private String _informat;
  
  /**
   * Constructor requiring an owning table and ID.
   * @param table The IGeneratedTable instance which owns this column definition.
   * @param sID The ID given to this column definition.
   */
  public BaseGeneratedTableColumn(IGeneratedTable<?> table, String sID)
  {
    setTable(table);
    setID(sID);
    // Format and informat are never null, because their setters turn null into an empty string.
    setFormat("");
    setInformat("");
  }
  
   /**
    * Sets the format name for the generated column.
    * @param format the format name.
    */
  public void setFormat(String format)
  {
    if(format == null) format = "";
    _format = format;
  }

  /**
   * Obtains the format name for the generated column.
   * @return the format name.
   */
  public String getFormat()
  {
    return _format;
  }

  /**
   * Sets the infomat name for the generated column.
   * @param informat the informat name.
   */
  public void setInformat(String informat)
  {
    if(informat == null) informat = "";
    _informat = informat;
  }

  /**
   * Obtains the informat name for the generated column.
   * @return the informat name.
   */
  public String getInformat()
  {
    return _informat;
  }
  
  /**
   * Sets the length of the column.
   * @param length - The length of the column
   */
  public void setSASLength(int length)
  {
    _sasLength = length;
  }
  
  /**
   * Obtains the length of the column.
   * @return The length of the column
   */
  public int getSASLength()
  {
    return _sasLength;
  }
 
  /**
   * Sets the column description.
   * @param desc - the new description
   * @see IGeneratedTableColumn#setDescription(String)
   */
  public void setDescription(String desc)
  {
    _desc = desc;
  }
  
  /**
   * Obtains the column description.
   * @see IGeneratedTableColumn#getDescription()
   */
  public String getDescription()
  {
    return _desc;
  }
  
  /**
   * Sets the table instance that owns this column.
   * @param tbl - the table instance
   * @see IGeneratedTableColumn#setTable(IGeneratedTable)
   */
  public void setTable(IGeneratedTable<?> tbl)
  {
    m_table = tbl;
  }
  
  /**
   * Obtains the table instance that owns this column.
   * @return The table instance.
   * @see IGeneratedTableColumn#getTable()
   */
  public IGeneratedTable<?> getTable()
  {
    return m_table;
  }
  
  private void setID(String id)
  {
    _id = id;
  }

  /**
   * Returns the ID of this object.
   * @return The ID of this object
   * @see com.ralnoro.etl.models.IObject#getID()
   */
  public String getID()
  {
    return _id;
  }
  
  /**
   * Sets the name of this column.
   * @param name - the new value
   */
  public void setName(String name)
  {
    _name = name;
  }  

  /**
   * Obtains the name of this column.
   * @return The name of this column.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Obtains the SAS type of this column.
   * @return The type of this column
   * @see com.ralnoro.etl.models.data.SASLangDefs
   */
  public int getSASType()
  {
    return _sasType;
  }
 
  /**
   * Sets the SAS type of this column.
   * @param type The type of this column
   * @see com.ralnoro.etl.models.data.SASLangDefs
   */
  public void setSASType(int type)
  {
    _sasType = type;
  }
  
  /**
   * Verifies the properties of an IColumn instance matches this definition.
   * @param column - The column instance to verify.
   * @return True if the column completes this column definition, or false otherwise.
   */
  public boolean isComplete(IColumn column)
  {
    // this is OK.  derived classes can do more specific checking
    return true;
  }
  
  /**
   * List of reasons why the passed-in IColumn does not match this definition.
   * @param column - The column instance to verify.
   * @return A 0-length list if the column completes this column definition, or contains the reasons this column does not match.
   */
  @SuppressWarnings("unchecked")
  public List getReasonsIncomplete(IColumn column)
  {
    // Always empty here, which matches isComplete returning true.
    List lst = new ArrayList();
    // derived classes can return more specific cases
    return lst;
  }
  
  /**
   * Creates a new IColumn instance based on the values of this column.
   * @param model - The model instance of this application to use
   * @param containerId - The container ID that will own the new column
   * @param sourceTable - The data source that may match this column, so its type, length, description and formats can be used.
   * @return a new IColumn instance
   */
  public IColumn createNewColumn(IModel model, String containerId, IPhysicalTable sourceTable)
  {
    IColumn c = model.getObjectFactory().createNewColumn(containerId);

    String columnName = getName();
    c.setName(columnName);
    c.setDescription(getDescription());
    
    // search for a match in the table.  If we find it, then set the
    // type, length, description and formats based on the column that exists
    IColumn sourceColumn = (sourceTable != null ? sourceTable.getColumnWithMatchingName(columnName) : null);
    // With no same-named source column, the definition's own type, formats and length are used.
    // When one is found, its type, length, description and formats replace them, including the
    // description set above.
    if(sourceColumn == null)
    {
      c.setType(getSASType());
      c.setFormat(getFormat());
      c.setInformat(getInformat());
      c.setLength(getSASLength());
    }
    else
    {
      c.setType(sourceColumn.getType());
      c.setLength(sourceColumn.getLength());
      c.setDescription(sourceColumn.getDescription());
      c.setFormat(sourceColumn.getFormat());
      c.setInformat(sourceColumn.getInformat());
    }
    return c;
  }
  
  /**
   * Determines if a passed in IColumn is equal, using a basic
   * check of name, type and length.
   * @param column - Column to use in equals operator.
   */
  public boolean equals(IColumn column)
  {
    // This overloads equals rather than overriding Object.equals. List.contains, indexOf and
    // remove, and any call with Object as the static type, therefore still compare by identity.
    // Names are compared through ObjectComparator, and type and length must be equal.
    if(column == null)
      return false;
    return (ObjectComparator.isEqual(this.getName(), column.getName()) &&
      (getSASType() == column.getType()) &&
      (getSASLength() == column.getLength()));
  }

  /**
  * Overrides the toString method.  Returns the name of this column definition.
  */
  public String toString()
  {
    return getName();
  }
}
